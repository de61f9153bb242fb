package com.renvivex.application;

import com.renvivex.application.activity.CBSActivity;

/**
 * Called by the first CBSActivity that resumes while the app counts as in the background (see
 * CBSApplication.setListener).
 */
public interface OnEnterForegroundListener {
    /**
     * @param activity the activity that brought the app to the foreground
     */
    void onEnterForeground(CBSActivity activity);
}
