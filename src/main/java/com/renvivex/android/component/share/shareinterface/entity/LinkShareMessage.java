/*
 * Link payload for sharing: a title, content text, a target URL, and an image given as a URL or a
 * Bitmap. The fields are plain nullable holders with no validation. Each setter returns this, so a
 * full message can be built in one chained expression.
 */
package com.renvivex.android.component.share.shareinterface.entity;

import android.graphics.Bitmap;

public class LinkShareMessage implements ShareMessage {
    private String title;
    private String content;
    private String url;
    private String imageUrl;
    private Bitmap imageBitmap;

    public String getTitle() {
        return title;
    }

    public LinkShareMessage setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getContent() {
        return content;
    }

    public LinkShareMessage setContent(String content) {
        this.content = content;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public LinkShareMessage setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public LinkShareMessage setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public Bitmap getImageBitmap() {
        return imageBitmap;
    }

    public LinkShareMessage setImageBitmap(Bitmap imageBitmap) {
        this.imageBitmap = imageBitmap;
        return this;
    }
}
