/*
 * Holds string key names for a snapshot, a subject, forum, consignee and comment id, and a
 * show-input flag, so every reader and writer spells them the same way.
 */
package com.renvivex.module.social.ui.discussion.utils;

public class Constants {
    public static final String Snapshot = "snapshot";
    public static final String SubjectId = "subjectId";
    public static final String ForumId = "forumId";
    public static final String ConsigneeId = "consigneeId";
    public static final String CommentId = "commentId";
    public static final String ShowInput = "showInput";
}
