/*
 * Declares two string-to-string path mappings, avatarPath and homeImagePath, with behaviour left
 * to implementers.
 */
package com.renvivex.module.user.ui;

public interface ImagePathTranslator {
	String avatarPath(String path);
	String homeImagePath(String path);
}
