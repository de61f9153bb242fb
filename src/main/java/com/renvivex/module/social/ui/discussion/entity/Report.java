/*
 * Plain data holder for a report record: ids for the report, forum, subject, comment and reporting
 * user, plus a timestamp. All six are ints that default to 0, and each setter returns this for
 * chaining. Like Star and Reply, it does not override equals.
 */
package com.renvivex.module.social.ui.discussion.entity;

public class Report {

    private int id;
    private int forumid;
    private int subjectid;
    private int commentid;
    private int userid;
    private int timestamp;


    public int getId() { return id; }
    public Report setId(int id) { this.id = id; return this; }

    public int getForumId() { return forumid; }
    public Report setForumId(int forumid) { this.forumid = forumid; return this; }

    public int getSubjectId() { return subjectid; }
    public Report setSubjectId(int subjectid) { this.subjectid = subjectid; return this; }

    public int getCommentId() { return commentid; }
    public Report setCommentId(int commentid) { this.commentid = commentid; return this; }

    public int getUserId() { return userid; }
    public Report setUserId(int userid) { this.userid = userid; return this; }

    public int getTimestamp() { return timestamp; }
    public Report setTimestamp(int timestamp) { this.timestamp = timestamp; return this; }

}
