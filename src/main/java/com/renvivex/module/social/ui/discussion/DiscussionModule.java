/*
 * Static, process-wide settings for the discussion UI: which activity classes handle adding
 * comments and replies, the debug flag, an optional avatar path translator, the date formatter and
 * the share service. Each value is a plain static field with a getter and setter and no
 * synchronization. Activities read them when they run, as CommentAddActivity does with isDebug to
 * configure its HTTP client.
 */
package com.renvivex.module.social.ui.discussion;

import com.renvivex.module.social.ui.discussion.activity.CommentAddActivity;
import com.renvivex.module.social.ui.discussion.activity.ReplyAddActivity;
import com.renvivex.module.social.ui.discussion.extension.SimpleDateFormatter;
import com.renvivex.share.ShareService;

public class DiscussionModule {
	/**
	 * Starts as a SimpleDateFormatter; getDateFormatter returns whatever was last set, including
	 * null.
	 */
	private static DateFormatter dateFormatter = new SimpleDateFormatter();
	private static boolean debug;
	private static ShareService shareService = null;
	private static ImagePathTranslator pathTranslator;

	/**
	 * Holds a CommentAddActivity subtype that callers read back through getCommentAddClass; it
	 * defaults to the base class itself.
	 */
	private static Class<? extends CommentAddActivity> commentAddClass = CommentAddActivity.class;
	private static Class<? extends ReplyAddActivity> replyAddClass = ReplyAddActivity.class;

	public static Class<? extends CommentAddActivity> getCommentAddClass() {
		return commentAddClass;
	}

	public static void setCommentAddClass(Class<? extends CommentAddActivity> commentAddClass) {
		DiscussionModule.commentAddClass = commentAddClass;
	}

	public static Class<? extends ReplyAddActivity> getReplyAddClass() {
		return replyAddClass;
	}

	public static void setReplyAddClass(Class<? extends ReplyAddActivity> replyAddClass) {
		DiscussionModule.replyAddClass = replyAddClass;
	}

	public static boolean isDebug() {
		return debug;
	}

	public static void setDebug(boolean debug) {
		DiscussionModule.debug = debug;
	}

	/**
	 * With no translator set, the path comes back unchanged; otherwise the translator alone
	 * decides the result.
	 */
	public static String getAvatarPath(final String path) {
		if (pathTranslator == null) {
			return path;
		}
		return pathTranslator.avatarPath(path);
	}

	public static void setImagePathTranslator(final ImagePathTranslator translator) {
		DiscussionModule.pathTranslator = translator;
	}

	public static DateFormatter getDateFormatter() {
		return dateFormatter;
	}

	public static void setDateFormatter(DateFormatter dateFormatter) {
		DiscussionModule.dateFormatter = dateFormatter;
	}

	public static ShareService getShareService() {
		return shareService;
	}

	public static void setShareService(ShareService shareService) {
		DiscussionModule.shareService = shareService;
	}
}
