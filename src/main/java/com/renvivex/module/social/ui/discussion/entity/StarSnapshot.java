/*
 * Snapshot subtype for a star: the subject and comment ids, a sender profile and a consignee
 * profile (id, nickname, avatar, sex each), and a refcontent text, all with chainable setters. It
 * uses the same field names and -1 / "" defaults as the matching fields of ReplySnapshot, but has
 * no content, lastconsignee, observer or ctxcontent fields.
 */
package com.renvivex.module.social.ui.discussion.entity;

public class StarSnapshot extends Snapshot {

    private int subjectid = -1;
    private int commentid = -1;
    private int senderid = -1;
    private String sendernickname = "";
    private String senderavatar = "";
    private int sendersex = -1;
    /**
     * The consignee group repeats the layout of the sender group; a -1 id and sex with empty
     * strings mean that no consignee was set.
     */
    private int consigneeid = -1;
    private String consigneenickname = "";
    private String consigneeavatar = "";
    private int consigneesex = -1;
    /**
     * refcontent is the only text field here, and it defaults to "" rather than null.
     */
    private String refcontent = "";


    public int getSubjectid() { return subjectid; }
    public StarSnapshot setSubjectid(int subjectid) { this.subjectid = subjectid; return this; }

    public int getCommentid() { return commentid; }
    public StarSnapshot setCommentid(int commentid) { this.commentid = commentid; return this; }

    public int getSenderid() { return senderid; }
    public StarSnapshot setSenderid(int senderid) { this.senderid = senderid; return this; }

    public String getSendernickname() { return sendernickname; }
    public StarSnapshot setSendernickname(String sendernickname) { this.sendernickname = sendernickname; return this; }

    public String getSenderavatar() { return senderavatar; }
    public StarSnapshot setSenderavatar(String senderavatar) { this.senderavatar = senderavatar; return this; }

    public int getSendersex() { return sendersex; }
    public StarSnapshot setSendersex(int sendersex) { this.sendersex = sendersex; return this; }

    public int getConsigneeid() { return consigneeid; }
    public StarSnapshot setConsigneeid(int consigneeid) { this.consigneeid = consigneeid; return this; }

    public String getConsigneenickname() { return consigneenickname; }
    public StarSnapshot setConsigneenickname(String consigneenickname) { this.consigneenickname = consigneenickname; return this; }

    public String getConsigneeavatar() { return consigneeavatar; }
    public StarSnapshot setConsigneeavatar(String consigneeavatar) { this.consigneeavatar = consigneeavatar; return this; }

    public int getConsigneesex() { return consigneesex; }
    public StarSnapshot setConsigneesex(int consigneesex) { this.consigneesex = consigneesex; return this; }

    public String getRefcontent() { return refcontent; }
    public StarSnapshot setRefcontent(String refcontent) { this.refcontent = refcontent; return this; }

}
