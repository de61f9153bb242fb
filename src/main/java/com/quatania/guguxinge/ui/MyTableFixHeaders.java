/*
 * Steers the parent's interception from dispatchTouchEvent. On down it forbids the parent to
 * intercept; on a move past the touch slop that is more vertical than horizontal it allows it
 * again; on any other action it also allows it. Each gesture therefore starts out owned by the
 * table.
 */
package com.quatania.guguxinge.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import com.inqbarna.tablefixheaders.TableFixHeaders;

/**
 * Score table placed inside a vertical scroll view: it takes the horizontal drags for itself and
 * leaves the vertical ones to the scroll view around it.
 */
public class MyTableFixHeaders extends TableFixHeaders {

    private final int touchSlop;
    private float downX;
    private float downY;

    public MyTableFixHeaders(Context context) {
        this(context, null);
    }

    public MyTableFixHeaders(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Without a parent the events pass through unchanged.
        ViewParent parent = getParent();
        if (parent != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    parent.requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = Math.abs(ev.getX() - downX);
                    float dy = Math.abs(ev.getY() - downY);
                    if (dy > touchSlop && dy > dx) {
                        // Once allowed, the scroll view can take the gesture on the next move, and
                        // the table then gets a cancel. E.g. with a slop of 8, 4 px across and 20
                        // down hands it over.
                        parent.requestDisallowInterceptTouchEvent(false);
                    }
                    break;
                default:
                    parent.requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
