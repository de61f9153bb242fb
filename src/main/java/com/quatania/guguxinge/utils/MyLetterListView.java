/*
 * Draws the 27 index entries in equal-height slots and maps each touch's y position to a slot.
 * onTouchEvent updates the chosen slot and the background flag, and onDraw reads both on the next
 * invalidate. The listener fires only when the slot changes to a valid index.
 */
package com.quatania.guguxinge.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Letter index bar beside a name list ("#" and A-Z from top to bottom). Touching or sliding over it
 * reports the letter under the finger each time it changes.
 */
public class MyLetterListView extends View {

    private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    /**
     * Index of the highlighted letter; -1 means none, which is the state while no finger is down.
     */
    private int choose = -1;
    private boolean showBackground = false;
    private final Paint paint = new Paint();

    public MyLetterListView(Context context) {
        super(context);
    }

    public MyLetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyLetterListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showBackground) {
            canvas.drawColor(Color.parseColor("#40000000"));
        }
        int height = getHeight();
        int width = getWidth();
        if (height == 0) {
            return;
        }
        // Each slot is the height divided by 27. For example, a 540px-tall bar gives 20px slots,
        // so the text size is the smaller of 16px and 12sp and the letters fit their slots.
        float singleHeight = height / (float) LETTERS.length;
        float textSize = Math.min(singleHeight * 0.8f,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        for (int i = 0; i < LETTERS.length; i++) {
            // The shared paint is reset for every letter so the chosen letter's bold typeface and
            // color do not carry over.
            paint.reset();
            paint.setAntiAlias(true);
            paint.setTextSize(textSize);
            if (i == choose) {
                paint.setColor(Color.parseColor("#3399ff"));
                paint.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                paint.setColor(Color.parseColor("#666666"));
            }
            float xPos = width / 2f - paint.measureText(LETTERS[i]) / 2f;
            // Ascent is negative, so subtracting half of descent plus ascent moves the baseline
            // until the glyph's middle sits on the slot's middle.
            float yPos = singleHeight * i + singleHeight / 2f - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(LETTERS[i], xPos, yPos, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        // With the 540px example, y=130 gives 130/540*27=6.5, which truncates to slot 6, "F". A
        // finger dragged well past either end yields an index outside 0..26, which changeChoose
        // ignores.
        final int c = getHeight() == 0 ? -1 : (int) (y / getHeight() * LETTERS.length);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                showBackground = true;
                changeChoose(c);
                break;
            case MotionEvent.ACTION_MOVE:
                changeChoose(c);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                showBackground = false;
                choose = -1;
                invalidate();
                break;
            default:
                break;
        }
        // Returning true for every action, DOWN included, keeps the following MOVE and UP events
        // coming to this view.
        return true;
    }

    private void changeChoose(int c) {
        // Out-of-range indexes and repeats of the current letter are skipped, so the listener
        // hears each change once; invalidate still runs so the background appears.
        if (c != choose && c >= 0 && c < LETTERS.length) {
            choose = c;
            if (onTouchingLetterChangedListener != null) {
                onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[c]);
            }
        }
        invalidate();
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
