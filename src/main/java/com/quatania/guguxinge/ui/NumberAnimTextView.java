/*
 * setNumberString parses the text as a BigDecimal and runs a ValueAnimator from 0 to 1. Each frame
 * shows the end value times the current fraction, cut to the end's scale, and the last frame shows
 * the given string itself. The animator field is shared, so a new call and detaching both cancel
 * the running count.
 */
package com.quatania.guguxinge.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * TextView that counts up from 0 to a number given as text, keeping the number of decimals of that
 * text (e.g. "1250.0000" counts with four decimals). Text that is not a number is shown at once.
 */
public class NumberAnimTextView extends AppCompatTextView {

    private long duration = 1000;
    private ValueAnimator animator;

    public NumberAnimTextView(Context context) {
        super(context);
    }

    public NumberAnimTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberAnimTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Length of the count in milliseconds.
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setNumberString(final String numberEnd) {
        if (animator != null) {
            animator.cancel();
        }
        final BigDecimal end;
        try {
            // Surrounding blanks are trimmed for parsing only; the last frame still shows the
            // untrimmed string. Null is caught and set as the text.
            end = new BigDecimal(numberEnd.trim());
        } catch (NumberFormatException | NullPointerException e) {
            setText(numberEnd);
            return;
        }
        // Negative scales, as in "1E+3", count as 0 decimals.
        final int scale = Math.max(end.scale(), 0);
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (Float) animation.getAnimatedValue();
                if (fraction >= 1f) {
                    setText(numberEnd);
                } else {
                    // Float.toString keeps the fraction's short decimal form; e.g. end 1250.0000
                    // at fraction 0.5 gives 625.00000, cut DOWN (toward zero) to 625.0000.
                    BigDecimal value = end.multiply(new BigDecimal(Float.toString(fraction)))
                            .setScale(scale, RoundingMode.DOWN);
                    setText(value.toPlainString());
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops further frames from setting text on a detached view.
        if (animator != null) {
            animator.cancel();
        }
    }
}
