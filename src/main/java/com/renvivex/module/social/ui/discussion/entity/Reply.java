/*
 * Plain data holder for one reply to a comment: ids tying it to its forum, subject, comment,
 * sender and consignee, profile fields for the sender and the consignee, content and a timestamp.
 * Setters return this for chaining. Fields have no initializers, so unset ints read 0 and unset
 * strings read null, unlike the snapshot classes, which use -1 and "".
 */
package com.renvivex.module.social.ui.discussion.entity;

/**
 * Does not override equals or hashCode, so Comment.removeReply and other list lookups compare by
 * identity.
 */
public class Reply {

    private int id;
    private int forumid;
    private int subjectid;
    private int commentid;
    private int senderid;
    /**
     * consigneeid and the consignee profile fields below describe a second user besides the
     * sender, matching the consignee fields in ReplySnapshot.
     */
    private int consigneeid;
    private String consigneenickname;
    private int consigneesex;
    private String consigneeavatar;
    private String sendernickname;
    private int sendersex;
    private String senderavatar;
    /**
     * Stored as an int, as in Comment, Report and Star.
     */
    private int timestamp;
    private String content;


    public int getId() { return id; }
    public Reply setId(int id) { this.id = id; return this; }

    public int getForumId() { return forumid; }
    public Reply setForumId(int forumid) { this.forumid = forumid; return this; }

    public int getSubjectId() { return subjectid; }
    public Reply setSubjectId(int subjectid) { this.subjectid = subjectid; return this; }

    public int getCommentId() { return commentid; }
    public Reply setCommentId(int commentid) { this.commentid = commentid; return this; }

    public int getSenderId() { return senderid; }
    public Reply setSenderId(int senderid) { this.senderid = senderid; return this; }

    public String getSenderNickName() { return sendernickname; }
    public Reply setSenderNickName(String sendernickname) { this.sendernickname = sendernickname; return this; }

    public int getSenderSex() { return sendersex; }
    public Reply setSenderSex(int sendersex) { this.sendersex = sendersex; return this; }

    public String getSenderAvatar() { return senderavatar; }
    public Reply setSenderAvatar(String senderavatar) { this.senderavatar = senderavatar; return this; }

    public int getConsigneeId() { return consigneeid; }
    public Reply setConsigneeId(int consigneeid) { this.consigneeid = consigneeid; return this; }

    public String getConsigneeNickName() { return consigneenickname; }
    public Reply setConsigneeNickName(String consigneenickname) { this.consigneenickname = consigneenickname; return this; }

    public int getConsigneeSex() { return consigneesex; }
    public Reply setConsigneeSex(int consigneesex) { this.consigneesex = consigneesex; return this; }

    public String getConsigneeAvatar() { return consigneeavatar; }
    public Reply setConsigneeAvatar(String consigneeavatar) { this.consigneeavatar = consigneeavatar; return this; }

    public int getTimestamp() { return timestamp; }
    public Reply setTimestamp(int timestamp) { this.timestamp = timestamp; return this; }

    public String getContent() { return content; }
    public Reply setContent(String content) { this.content = content; return this; }

}
