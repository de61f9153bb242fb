/*
 * Glide hands each loaded bitmap to setResource, which wraps it in a RoundedBitmapDrawable using
 * the corner radius given to the constructor and sets that drawable on the view.
 */
package com.quatania.guguxinge.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

/**
 * Glide target that shows the bitmap with rounded corners of the given radius (px).
 */
public class MyImageViewTarget extends BitmapImageViewTarget {

    private final int radius;

    public MyImageViewTarget(ImageView view, int radius) {
        super(view);
        this.radius = radius;
    }

    @Override
    protected void setResource(Bitmap resource) {
        // A null bitmap goes to the base class unchanged, since there is nothing to round.
        if (resource == null) {
            super.setResource(null);
            return;
        }
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(view.getResources(), resource);
        drawable.setCornerRadius(radius);
        view.setImageDrawable(drawable);
    }
}
