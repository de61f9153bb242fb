/*
 * Interface that turns an int time value into a display string.
 */
package com.renvivex.module.social.ui.discussion;

public interface DateFormatter {
	String format(int time);
}
