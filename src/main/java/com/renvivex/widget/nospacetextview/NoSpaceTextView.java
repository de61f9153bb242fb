/*
 * A TextView subclass with no behavior of its own: each of its three constructors passes its
 * arguments unchanged to the matching TextView constructor.
 */
package com.renvivex.widget.nospacetextview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class NoSpaceTextView extends TextView {
    public NoSpaceTextView(Context context) {
        super(context);
    }

    public NoSpaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoSpaceTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
