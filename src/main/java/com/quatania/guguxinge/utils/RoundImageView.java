/*
 * Clips the image view's normal drawing to a rounded rectangle covering the whole view. The 4dp
 * corner radius is converted to pixels once, from the display density, at construction.
 */
package com.quatania.guguxinge.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView whose picture is drawn with rounded corners (4dp), for covers and organizer images.
 */
public class RoundImageView extends AppCompatImageView {

    /**
     * Path and rect are reused on every draw so onDraw allocates nothing.
     */
    private final Path path = new Path();
    private final RectF rect = new RectF();
    private float radius;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // With no size yet there is no rectangle to round, so the image is drawn without clipping.
        if (width > 0 && height > 0) {
            path.reset();
            rect.set(0, 0, width, height);
            path.addRoundRect(rect, radius, radius, Path.Direction.CW);
            // Save and restore bracket the clip so it applies only to this view's content, not to
            // whatever is drawn on the canvas afterwards.
            canvas.save();
            canvas.clipPath(path);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }
}
