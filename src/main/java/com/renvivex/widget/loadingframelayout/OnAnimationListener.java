/*
 * Callbacks for a loaded drawable and for an animation's start and end.
 */
package com.renvivex.widget.loadingframelayout;

public interface OnAnimationListener {
	public void onDrawableLoaded(Object drawable);
	public void onAnimationStart();
	public void onAnimationEnd();
}
