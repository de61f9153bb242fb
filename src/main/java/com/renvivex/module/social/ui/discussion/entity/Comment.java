/*
 * Holds one comment's data: ids linking it to its forum, subject and sender, the sender's profile
 * fields, content, a timestamp, counters, and the lists of replies and stars attached to it. Every
 * setter returns the same instance so calls can be chained. The two lists start differently: stars
 * starts as an empty list while replies starts null, and the add methods create either list on
 * demand, so both work on a fresh object or after a setter stored null.
 */
package com.renvivex.module.social.ui.discussion.entity;

import java.util.ArrayList;
import java.util.List;

public class Comment {

    private int id;
    private int forumid;
    private int subjectid;
    private int senderid;
    private String sendernickname;
    private int sendersex;
    private String senderavatar;
    private int timestamp;
    private String content;
    /**
     * starcount and replycount are stored apart from the lists; nothing here keeps them in step
     * with stars or replies.
     */
    private int starcount;
    private int replycount;
    private List<Reply> replies;
    private List<Star> stars = new ArrayList<>();


    public int getId() { return id; }
    public Comment setId(int id) { this.id = id; return this; }

    public int getForumId() { return forumid; }
    public Comment setForumId(int forumid) { this.forumid = forumid; return this; }

    public int getSubjectId() { return subjectid; }
    public Comment setSubjectId(int subjectid) { this.subjectid = subjectid; return this; }

    public int getSenderId() { return senderid; }
    public Comment setSenderId(int senderid) { this.senderid = senderid; return this; }

    public String getSenderNickName() { return sendernickname; }
    public Comment setSenderNickName(String sendernickname) { this.sendernickname = sendernickname; return this; }

    public int getSenderSex() { return sendersex; }
    public Comment setSenderSex(int sendersex) { this.sendersex = sendersex; return this; }

    public String getSenderAvatar() { return senderavatar; }
    public Comment setSenderAvatar(String senderavatar) { this.senderavatar = senderavatar; return this; }

    public int getTimestamp() { return timestamp; }
    public Comment setTimestamp(int timestamp) { this.timestamp = timestamp; return this; }

    public String getContent() { return content; }
    public Comment setContent(String content) { this.content = content; return this; }

    public int getStarCount() { return starcount; }
    public Comment setStarCount(int starcount) { this.starcount = starcount; return this; }

    public int getReplyCount() { return replycount; }
    public Comment setReplyCount(int replycount) { this.replycount = replycount; return this; }

    /**
     * Returns the field itself, which is null until a reply is added or a list is set.
     */
    public List<Reply> getReplies() { return replies; }
    public Comment setReplies(List<Reply> replies) { this.replies = replies; return this; }

    public Comment addReply(Reply reply) {
        if (this.replies == null) this.replies = new ArrayList<>();
        this.replies.add(reply);
        return this;
    }

    public Comment removeReply(Reply reply) {
        // List.remove matches by equals, and Reply does not override it, so only the very same
        // instance is removed; nothing happens when the list is null or lacks it.
        if (this.replies != null) this.replies.remove(reply);
        return this;
    }

    public List<Star> getStars() { return stars; }
    public Comment setStars(List<Star> stars) { this.stars = stars; return this; }

    public Comment addStar(Star star) {
        if (this.stars == null) this.stars = new ArrayList<>();
        this.stars.add(star);
        return this;
    }

    public Comment removeStar(Star star) {
        // Same rule as removeReply: Star has no equals, so only the identical instance is removed.
        if (this.stars != null) this.stars.remove(star);
        return this;
    }

}
