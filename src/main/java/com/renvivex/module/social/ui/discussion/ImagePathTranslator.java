/*
 * Interface that maps one avatar path string to another, applied by
 * DiscussionModule.getAvatarPath.
 */
package com.renvivex.module.social.ui.discussion;

public interface ImagePathTranslator {
	public String avatarPath(final String path);
}
