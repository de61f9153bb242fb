/*
 * Carries the data of one un-star activity: a subject id and comment id, the id, nickname, avatar
 * and sex of both sender and consignee, and related content text. Each setter stores its argument
 * as given and returns the same object, so a record can be built in one chain, for example new
 * UnStarSnapshot().setSubjectid(3).setCommentid(8).setSenderid(5).
 */
package com.renvivex.module.social.ui.discussion.entity;

/**
 * Int fields start at -1 and String fields at empty text, so any field that is never set reads
 * back as -1 or empty instead of 0 or null.
 */
public class UnStarSnapshot extends Snapshot {

    private int subjectid = -1;             //主题ID
    private int commentid = -1;             //讨论ID
    private int senderid = -1;              //发件人ID
    private String sendernickname = "";     //发件人昵称
    private String senderavatar = "";       //发件人头像
    private int sendersex = -1;             //发件人性别
    private int consigneeid = -1;           //收件人ID
    private String consigneenickname = "";  //收件人昵称
    private String consigneeavatar = "";    //收件人头像
    private int consigneesex = -1;          //收件人性别
    private String refcontent = "";         //相关内容

    public int getSubjectid() {
        return subjectid;
    }

    /**
     * There is no range check: any int, including 0 or another negative number, replaces the -1
     * starting value.
     */
    public UnStarSnapshot setSubjectid(int subjectid) {
        this.subjectid = subjectid;
        return this;
    }

    public int getCommentid() {
        return commentid;
    }

    public UnStarSnapshot setCommentid(int commentid) {
        this.commentid = commentid;
        return this;
    }

    public int getSenderid() {
        return senderid;
    }

    public UnStarSnapshot setSenderid(int senderid) {
        this.senderid = senderid;
        return this;
    }

    public String getSendernickname() {
        return sendernickname;
    }

    /**
     * A null argument is stored as is, so after setSendernickname(null) the getter returns null
     * instead of the empty starting text; the other String setters behave the same way.
     */
    public UnStarSnapshot setSendernickname(String sendernickname) {
        this.sendernickname = sendernickname;
        return this;
    }

    public String getSenderavatar() {
        return senderavatar;
    }

    public UnStarSnapshot setSenderavatar(String senderavatar) {
        this.senderavatar = senderavatar;
        return this;
    }

    public int getSendersex() {
        return sendersex;
    }

    public UnStarSnapshot setSendersex(int sendersex) {
        this.sendersex = sendersex;
        return this;
    }

    public int getConsigneeid() {
        return consigneeid;
    }

    public UnStarSnapshot setConsigneeid(int consigneeid) {
        this.consigneeid = consigneeid;
        return this;
    }

    public String getConsigneenickname() {
        return consigneenickname;
    }

    public UnStarSnapshot setConsigneenickname(String consigneenickname) {
        this.consigneenickname = consigneenickname;
        return this;
    }

    public String getConsigneeavatar() {
        return consigneeavatar;
    }

    public UnStarSnapshot setConsigneeavatar(String consigneeavatar) {
        this.consigneeavatar = consigneeavatar;
        return this;
    }

    public int getConsigneesex() {
        return consigneesex;
    }

    public UnStarSnapshot setConsigneesex(int consigneesex) {
        this.consigneesex = consigneesex;
        return this;
    }

    public String getRefcontent() {
        return refcontent;
    }

    public UnStarSnapshot setRefcontent(String refcontent) {
        this.refcontent = refcontent;
        return this;
    }
}
