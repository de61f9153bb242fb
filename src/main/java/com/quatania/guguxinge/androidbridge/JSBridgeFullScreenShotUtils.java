/*
 * Captures the current activity, adds a footer image scaled to the screenshot's width, shares the
 * result as an image, and reports the outcome to the page through the request's Callback.
 */
package com.quatania.guguxinge.androidbridge;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.renvivex.android.component.share.shareinterface.ShareHandler;
import com.renvivex.android.component.share.shareinterface.ShareInterface;
import com.renvivex.android.component.share.shareinterface.entity.ImageShareMessage;
import com.renvivex.android.component.share.shareinterface.entity.ShareMessage;
import com.renvivex.utils.Graphics;
import com.quatania.guguxinge.utils.ScreenCaptureHelper;

import org.json.JSONObject;

public class JSBridgeFullScreenShotUtils {
    /**
     * Example: a 1080x1920 capture with a 540x200 footer gives a scale of 2.0 and a 1080x400
     * footer. The target is 1080x2320, with the capture placed at (0,0) and the footer at y=1920.
     * The footer's aspect ratio is kept.
     */
    public static Bitmap getScreenShotWithFooter(Activity context, Bitmap bitmap, int footerBitmap){
        Bitmap imageBottom = BitmapFactory.decodeResource(context.getResources(), footerBitmap);
        int iw = imageBottom.getWidth();
        int ih = imageBottom.getHeight();

        float ib = (float)bitmap.getWidth() / iw;
        Matrix iBottomMatrix = new Matrix();
        iBottomMatrix.postScale(ib, ib);

        imageBottom = Bitmap.createBitmap(imageBottom, 0,0, iw, ih, iBottomMatrix, true);
        Bitmap target = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight() + imageBottom.getHeight(), Bitmap.Config.ARGB_8888);
        // Each modifyImageAddAtPosition call returns the bitmap that replaces target for the next
        // step.
        target = Graphics.modifyImageAddAtPosition(target, bitmap, 0, 0);
        target = Graphics.modifyImageAddAtPosition(target, imageBottom, 0, bitmap.getHeight());
        return target;
    }

    public static void screenShotWithFooterShare(final Activity context, final int res, final Callback callback) {
        ScreenCaptureHelper.captureActivity(context, new ScreenCaptureHelper.CaptureCallback() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                bitmap = getScreenShotWithFooter(context, bitmap, res);
                ShareInterface shareInterface = new JSBridgeUMengService(context);
                ShareMessage shareMessage = new ImageShareMessage().setImageBitmap(bitmap);
                // Replies with code 0 when sharing succeeds and code 1 on an exception or a
                // failure, always with an empty msg.
                shareInterface.share(context, 7, shareMessage, new ShareHandler() {
                    @Override
                    public void onSuccess() {
                        callback.reply(BridgeUtils.getJSONObject(new JSONObject(), 0, ""));
                    }

                    @Override
                    public void onException(Exception e) {
                        callback.reply(BridgeUtils.getJSONObject(new JSONObject(), 1, ""));
                    }

                    @Override
                    public void onFailure(int i, String s) {
                        callback.reply(BridgeUtils.getJSONObject(new JSONObject(), 1, ""));
                    }
                });
            }

            @Override
            public void onError(String reason) {
                //TODO 截屏失败
            }
        });
    }
}
