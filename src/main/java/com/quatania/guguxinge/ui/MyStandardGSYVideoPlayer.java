/*
 * Subclasses the GSY standard video player only to hide its controls after each state change. All
 * three constructors pass straight through to the base class.
 */
package com.quatania.guguxinge.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class MyStandardGSYVideoPlayer extends StandardGSYVideoPlayer {
    public MyStandardGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public MyStandardGSYVideoPlayer(Context context) {
        super(context);
    }

    public MyStandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Keep the player controls hidden after every state change
    @Override
    protected void setStateAndUi(int state) {
        super.setStateAndUi(state);
        // Runs after the base class has applied the UI for the new state, so the cleared layout
        // replaces whatever that state showed.
        changeUiToClear();
    }
}
