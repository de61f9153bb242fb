/*
 * A TextView whose focus report is controlled by a flag instead of by real focus.
 */
package com.quatania.guguxinge.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScrollAllTextView extends TextView {
    /**
     * Starts false, so the view reports itself as unfocused until setmScroll(true) is called.
     */
    private boolean scroll  = false;
    public ScrollAllTextView(Context context) {
        super(context);
    }

    public ScrollAllTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollAllTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Reports focus on demand so marquee scrolling can run without real focus
    @Override
    public boolean isFocused() {
        return scroll;
    }

    /**
     * Only stores the flag; TextView sees it on its next isFocused() check, and no redraw is
     * forced here.
     */
    public void setmScroll(boolean scroll) {
        this.scroll = scroll;
    }

}
