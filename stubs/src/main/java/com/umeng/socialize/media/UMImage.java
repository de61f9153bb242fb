package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stand-in for the Umeng share SDK: an image to share, from a resource, a bitmap, a file, a URL
 * or raw bytes. toByte/asBinImage give its encoded bytes (bitmaps and resources as PNG); an image
 * given by URL is not downloaded, so it gives null.
 */
public class UMImage extends BaseMedia {
    private final Context context;
    private int resId;
    private Bitmap bitmap;
    private File file;
    private String url;
    private byte[] data;

    public UMImage(Context context, int resId) {
        this.context = context;
        this.resId = resId;
    }

    public UMImage(Context context, Bitmap bitmap) {
        this.context = context;
        this.bitmap = bitmap;
    }

    public UMImage(Context context, File file) {
        this.context = context;
        this.file = file;
    }

    public UMImage(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public UMImage(Context context, byte[] data) {
        this.context = context;
        this.data = data;
    }

    public byte[] toByte() {
        return encoded();
    }

    public byte[] asBinImage() {
        return encoded();
    }

    private byte[] encoded() {
        if (data != null) {
            return data;
        }
        if (bitmap != null) {
            return png(bitmap);
        }
        if (file != null) {
            try {
                return Files.readAllBytes(file.toPath());
            } catch (IOException e) {
                return null;
            }
        }
        if (resId != 0 && context != null) {
            Bitmap decoded = BitmapFactory.decodeResource(context.getResources(), resId);
            return decoded == null ? null : png(decoded);
        }
        return null;
    }

    private static byte[] png(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Override
    public String toString() {
        String source = data != null ? data.length + " bytes"
                : bitmap != null ? "bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight()
                : file != null ? "file " + file
                : url != null ? "url " + url
                : "resource " + resId;
        return "UMImage{" + source + ", " + super.toString() + "}";
    }
}
