/*
 * Image payload for sharing, given as a URL, a Bitmap, or both. The fields are stored without
 * checking which one is set, and each setter returns this for chaining.
 */
package com.renvivex.android.component.share.shareinterface.entity;

import android.graphics.Bitmap;

public class ImageShareMessage implements ShareMessage {
    private String imageUrl;
    private Bitmap imageBitmap;

    public String getImageUrl() {
        return imageUrl;
    }

    public ImageShareMessage setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public Bitmap getImageBitmap() {
        return imageBitmap;
    }

    public ImageShareMessage setImageBitmap(Bitmap imageBitmap) {
        this.imageBitmap = imageBitmap;
        return this;
    }
}
