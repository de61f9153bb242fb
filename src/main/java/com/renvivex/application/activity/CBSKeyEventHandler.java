package com.renvivex.application.activity;

import android.view.KeyEvent;

/**
 * Asked by CBSActivity.onKeyDown before the activity's own handling.
 */
public interface CBSKeyEventHandler {
    /**
     * @return true when the key is consumed, which stops the remaining handlers and the activity
     */
    boolean keyEvent(int keyCode, KeyEvent event);
}
