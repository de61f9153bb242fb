package com.renvivex.utils;

import android.graphics.Bitmap;
import android.view.View;

import com.renvivex.android.component.graphicsutils.GraphicsUtils;

/**
 * 图片处理, 基于 {@link GraphicsUtils}
 */
public final class Graphics {

    private Graphics() {
    }

    /**
     * view转bitmap, view须已完成布局
     *
     * @param view view
     * @return 与view同尺寸的bitmap
     */
    public static Bitmap view2Bitmap(View view) {
        return GraphicsUtils.view2Bitmap(view);
    }

    /**
     * 在底图的(left, top)处绘制另一张图
     * <p/>
     * A mutable base is drawn on in place and returned. An immutable one is copied first, and the
     * copy is returned. Whatever falls outside the base is cut off.
     *
     * @param base  底图
     * @param image 要绘制的图
     * @param left  左边距, 像素
     * @param top   上边距, 像素
     * @return 绘制后的图
     */
    public static Bitmap modifyImageAddAtPosition(Bitmap base, Bitmap image, int left, int top) {
        Bitmap target = base.isMutable() ? base : base.copy(Bitmap.Config.ARGB_8888, true);
        return GraphicsUtils.drawBitmap(target, image, left, top);
    }

    /**
     * 缩放到指定尺寸
     *
     * @param bitmap    原图
     * @param newWidth  目标宽度, 像素
     * @param newHeight 目标高度, 像素
     * @return 新图
     */
    public static Bitmap zoomImage(Bitmap bitmap, int newWidth, int newHeight) {
        float scaleWidth = ((float) newWidth) / bitmap.getWidth();
        float scaleHeight = ((float) newHeight) / bitmap.getHeight();
        return GraphicsUtils.zoomBitmap(bitmap, scaleWidth, scaleHeight);
    }
}
