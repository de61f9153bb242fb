/*
 * Lets Glide load QiniuUrl models by turning each model, plus the target width and height Glide
 * requests, into a URL string through build.
 */
package com.quatania.guguxinge.urlloader;

import android.content.Context;

import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader;

public class QiniuUrlLoader extends BaseGlideUrlLoader<QiniuUrl> {
    public QiniuUrlLoader(Context context) {
        super(context);
    }

    @Override
    protected String getUrl(QiniuUrl model, int width, int height) {
        return model.build(width, height);
    }
}
