/*
 * Copies the on-screen pixels of an activity window into a new ARGB_8888 bitmap with PixelCopy,
 * either the whole content area or one view's region. Both entry points reject devices below API
 * 26 and wait for the view's queue through View.post. They then compute the source rectangle in
 * window coordinates and deliver the result through CaptureCallback on the main thread. On success
 * the bitmap goes to the callback and the caller owns it; on a failed copy it is recycled here.
 */
package com.quatania.guguxinge.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.View;

public class ScreenCaptureHelper {

    /**
     * At most one of these two methods is called per capture request.
     */
    public interface CaptureCallback {
        void onSuccess(Bitmap bitmap);
        void onError(String error);
    }

    /**
     * 使用 PixelCopy 截取整个 Activity（推荐，API >= 26）
     * @param activity 要截取的 Activity
     * @param callback 结果回调
     */
    public static void captureActivity(final Activity activity, final CaptureCallback callback) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (callback != null) callback.onError("PixelCopy 需要 Android 8.0+");
            return;
        }

        View rootView = activity.findViewById(android.R.id.content);
        if (rootView == null) {
            if (callback != null) callback.onError("无法获取 Activity 内容视图");
            return;
        }

        // Posting runs the measurement from the view's message queue, after a pending layout pass,
        // so width and height reflect the laid-out size.
        rootView.post(() -> {
            int width = rootView.getWidth();
            int height = rootView.getHeight();
            if (width <= 0 || height <= 0) {
                if (callback != null) callback.onError("内容视图尺寸为 0，无法截图");
                return;
            }

            int[] location = new int[2];
            // The content view may be offset within the window, so its position is added: at
            // location (0, 63) with size 1080x1794 the source rect is (0, 63, 1080, 1857).
            rootView.getLocationInWindow(location);
            Rect srcRect = new Rect(
                    location[0],
                    location[1],
                    location[0] + width,
                    location[1] + height
            );

            // Sized exactly to the source rect, so the copy maps pixels one to one.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            PixelCopy.request(activity.getWindow(), srcRect, bitmap,
                    result -> {
                        if (result == PixelCopy.SUCCESS) {
                            if (callback != null) callback.onSuccess(bitmap);
                        } else {
                            String msg = getErrorMessage(result);
                            if (callback != null) callback.onError(msg);
                            // A failed copy leaves the bitmap unused, so it is freed here; the
                            // callback never receives it.
                            if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
                        }
                    },
                    new Handler(Looper.getMainLooper())
            );
        });
    }

    /**
     * 截取特定 View（基于 PixelCopy，API >= 26）
     * @param activity 所属 Activity
     * @param targetView 目标 View
     * @param callback 结果回调
     */
    public static void captureViewRegion(final Activity activity, final View targetView, final CaptureCallback callback) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (callback != null) callback.onError("PixelCopy 需要 Android 8.0+");
            return;
        }

        targetView.post(() -> {
            int[] location = new int[2];
            targetView.getLocationInWindow(location);
            Rect srcRect = new Rect(
                    location[0],
                    location[1],
                    location[0] + targetView.getWidth(),
                    location[1] + targetView.getHeight()
            );

            // Width and height come from the rect, which equals the view's current size; a zero
            // size ends with an error before any bitmap is allocated.
            int width = srcRect.width();
            int height = srcRect.height();
            if (width <= 0 || height <= 0) {
                if (callback != null) callback.onError("View 尺寸为 0，无法截图");
                return;
            }

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            PixelCopy.request(activity.getWindow(), srcRect, bitmap,
                    result -> {
                        if (result == PixelCopy.SUCCESS) {
                            callback.onSuccess(bitmap);
                        } else {
                            callback.onError(getErrorMessage(result));
                            if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
                        }
                    },
                    new Handler(Looper.getMainLooper())
            );
        });
    }

    /**
     * Maps PixelCopy result codes to user-facing messages; codes it does not list fall through to
     * a generic message that carries the number.
     */
    private static String getErrorMessage(int result) {
        switch (result) {
            case PixelCopy.ERROR_TIMEOUT:
                return "截图超时";
            case PixelCopy.ERROR_SOURCE_INVALID:
                return "源窗口无效";
            case PixelCopy.ERROR_SOURCE_NO_DATA:
                return "源无数据（可能窗口未就绪）";
            case PixelCopy.ERROR_DESTINATION_INVALID:
                return "目标 Bitmap 无效";
            default:
                return "未知错误，错误码：" + result;
        }
    }
}
