/*
 * Glide target that crops each loaded bitmap to a circle through RoundedBitmapDrawable before
 * setting it on the ImageView; a null bitmap goes to the base class.
 */
package com.quatania.guguxinge.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

/**
 * Glide target that shows the bitmap cut to a circle (avatars).
 */
public class RoundedImageViewTarget extends BitmapImageViewTarget {

    public RoundedImageViewTarget(ImageView view) {
        super(view);
    }

    @Override
    protected void setResource(Bitmap resource) {
        if (resource == null) {
            super.setResource(null);
            return;
        }
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(view.getResources(), resource);
        // setCircular makes the corner radius half of the bitmap's shorter side, so a non-square
        // image is cut to a centered circle.
        drawable.setCircular(true);
        view.setImageDrawable(drawable);
    }
}
