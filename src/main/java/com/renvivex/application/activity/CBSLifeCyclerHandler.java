/*
 * Callback given the CBSActivity whose resume, pause or destroy event fired.
 */
package com.renvivex.application.activity;

public interface CBSLifeCyclerHandler {

	public void handler(CBSActivity activity);
}
