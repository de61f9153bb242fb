/*
 * Snapshot subtype for replies, which ReplyAddActivity fills from the launching intent's JSON,
 * updates with the typed content, and serializes back into the posted form. Its fields fall into
 * four profile groups, sender, consignee, lastconsignee and observer, each with id, nickname,
 * avatar and sex, followed by three text fields. Defaults of -1 and "" mark unset values; since
 * the class has an implicit no-argument constructor, Gson runs these initializers, so keys missing
 * from the JSON keep their defaults instead of becoming 0 or null.
 */
package com.renvivex.module.social.ui.discussion.entity;

public class ReplySnapshot extends Snapshot {

    /**
     * subjectid and commentid repeat ids that ReplyAddActivity also sends in the request URL; the
     * two are not compared anywhere.
     */
    private int subjectid = -1;
    private int commentid = -1;
    private int senderid = -1;
    private String sendernickname = "";
    private String senderavatar = "";
    private int sendersex = -1;
    /**
     * The consignee group matches the consignee fields of Reply.
     */
    private int consigneeid = -1;
    private String consigneenickname = "";
    private String consigneeavatar = "";
    private int consigneesex = -1;
    /**
     * The lastconsignee fields have the same layout and defaults as the consignee group and get
     * values only from the intent JSON or their setters.
     */
    private int lastconsigneeid = -1;
    private String lastconsigneenickname = "";
    private String lastconsigneeavatar = "";
    private int lastconsigneesex = -1;
    /**
     * The observer fields follow the same id, nickname, avatar and sex pattern.
     */
    private int observerid = -1;
    private String observernickname = "";
    private String observeravatar = "";
    private int observersex = -1;
    /**
     * Overwritten with the submitted text in ReplyAddActivity before serializing, so any content
     * in the incoming snapshot is replaced. E.g. an extra with content "old" and typed text "hi"
     * posts "hi" both in the content field and inside the snapshot.
     */
    private String content = "";
    /**
     * refcontent and ctxcontent pass through the reply flow unchanged from the incoming JSON.
     */
    private String refcontent = "";
    private String ctxcontent = "";


    public int getSubjectid() { return subjectid; }
    public ReplySnapshot setSubjectid(int subjectid) { this.subjectid = subjectid; return this; }

    public int getCommentid() { return commentid; }
    public ReplySnapshot setCommentid(int commentid) { this.commentid = commentid; return this; }

    public int getSenderid() { return senderid; }
    public ReplySnapshot setSenderid(int senderid) { this.senderid = senderid; return this; }

    public String getSendernickname() { return sendernickname; }
    public ReplySnapshot setSendernickname(String sendernickname) { this.sendernickname = sendernickname; return this; }

    public String getSenderavatar() { return senderavatar; }
    public ReplySnapshot setSenderavatar(String senderavatar) { this.senderavatar = senderavatar; return this; }

    public int getSendersex() { return sendersex; }
    public ReplySnapshot setSendersex(int sendersex) { this.sendersex = sendersex; return this; }

    public int getConsigneeid() { return consigneeid; }
    public ReplySnapshot setConsigneeid(int consigneeid) { this.consigneeid = consigneeid; return this; }

    public String getConsigneenickname() { return consigneenickname; }
    public ReplySnapshot setConsigneenickname(String consigneenickname) { this.consigneenickname = consigneenickname; return this; }

    public String getConsigneeavatar() { return consigneeavatar; }
    public ReplySnapshot setConsigneeavatar(String consigneeavatar) { this.consigneeavatar = consigneeavatar; return this; }

    public int getConsigneesex() { return consigneesex; }
    public ReplySnapshot setConsigneesex(int consigneesex) { this.consigneesex = consigneesex; return this; }

    public int getLastconsigneeid() { return lastconsigneeid; }
    public ReplySnapshot setLastconsigneeid(int lastconsigneeid) { this.lastconsigneeid = lastconsigneeid; return this; }

    public String getLastconsigneenickname() { return lastconsigneenickname; }
    public ReplySnapshot setLastconsigneenickname(String lastconsigneenickname) { this.lastconsigneenickname = lastconsigneenickname; return this; }

    public String getLastconsigneeavatar() { return lastconsigneeavatar; }
    public ReplySnapshot setLastconsigneeavatar(String lastconsigneeavatar) { this.lastconsigneeavatar = lastconsigneeavatar; return this; }

    public int getLastconsigneesex() { return lastconsigneesex; }
    public ReplySnapshot setLastconsigneesex(int lastconsigneesex) { this.lastconsigneesex = lastconsigneesex; return this; }

    public int getObserverid() { return observerid; }
    public ReplySnapshot setObserverid(int observerid) { this.observerid = observerid; return this; }

    public String getObservernickname() { return observernickname; }
    public ReplySnapshot setObservernickname(String observernickname) { this.observernickname = observernickname; return this; }

    public String getObserveravatar() { return observeravatar; }
    public ReplySnapshot setObserveravatar(String observeravatar) { this.observeravatar = observeravatar; return this; }

    public int getObserversex() { return observersex; }
    public ReplySnapshot setObserversex(int observersex) { this.observersex = observersex; return this; }

    public String getContent() { return content; }
    public ReplySnapshot setContent(String content) { this.content = content; return this; }

    public String getRefcontent() { return refcontent; }
    public ReplySnapshot setRefcontent(String refcontent) { this.refcontent = refcontent; return this; }

    public String getCtxcontent() { return ctxcontent; }
    public ReplySnapshot setCtxcontent(String ctxcontent) { this.ctxcontent = ctxcontent; return this; }

}
