/*
 * Plain data holder for a star on a comment, with the same six int fields as Report and setters
 * that return this. Comment keeps these in its stars list, and because equals is not overridden,
 * removeStar removes only the identical instance.
 */
package com.renvivex.module.social.ui.discussion.entity;

public class Star {

    private int id;
    private int forumid;
    private int subjectid;
    private int commentid;
    private int userid;
    private int timestamp;


    public int getId() { return id; }
    public Star setId(int id) { this.id = id; return this; }

    public int getForumId() { return forumid; }
    public Star setForumId(int forumid) { this.forumid = forumid; return this; }

    public int getSubjectId() { return subjectid; }
    public Star setSubjectId(int subjectid) { this.subjectid = subjectid; return this; }

    public int getCommentId() { return commentid; }
    public Star setCommentId(int commentid) { this.commentid = commentid; return this; }

    public int getUserId() { return userid; }
    public Star setUserId(int userid) { this.userid = userid; return this; }

    public int getTimestamp() { return timestamp; }
    public Star setTimestamp(int timestamp) { this.timestamp = timestamp; return this; }

}
