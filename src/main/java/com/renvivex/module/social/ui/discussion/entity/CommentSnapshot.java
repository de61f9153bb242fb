/*
 * Snapshot subtype carrying a comment's subject id, sender profile and content, with chainable
 * setters. Defaults of -1 and "" stand for an unset value, so a newly built instance has no null
 * strings. Accessor names keep the lowercase field spelling, unlike the camel-case accessors of
 * the entity classes.
 */
package com.renvivex.module.social.ui.discussion.entity;

public class CommentSnapshot extends Snapshot {

    private int subjectid = -1;
    private int senderid = -1;
    private String sendernickname = "";
    private String senderavatar = "";
    private int sendersex = -1;
    private String content = "";


    public int getSubjectid() { return subjectid; }
    public CommentSnapshot setSubjectid(int subjectid) { this.subjectid = subjectid; return this; }

    public int getSenderid() { return senderid; }
    public CommentSnapshot setSenderid(int senderid) { this.senderid = senderid; return this; }

    public String getSendernickname() { return sendernickname; }
    public CommentSnapshot setSendernickname(String sendernickname) { this.sendernickname = sendernickname; return this; }

    public String getSenderavatar() { return senderavatar; }
    public CommentSnapshot setSenderavatar(String senderavatar) { this.senderavatar = senderavatar; return this; }

    public int getSendersex() { return sendersex; }
    public CommentSnapshot setSendersex(int sendersex) { this.sendersex = sendersex; return this; }

    public String getContent() { return content; }
    public CommentSnapshot setContent(String content) { this.content = content; return this; }

}
