package com.quatania.guguxinge.utils;

import android.app.Activity;
import android.graphics.Bitmap;

import com.renvivex.android.component.share.shareinterface.entity.ImageShareMessage;
import com.renvivex.log.L;
import com.renvivex.module.social.ui.discussion.DiscussionModule;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.androidbridge.JSBridgeFullScreenShotUtils;

/**
 * Captures the whole screen of a native page, adds the app's QR footer under it and opens the
 * share panel with the image (the native counterpart of JSBridgeFullScreenShotUtils).
 */
public class FullScreenShotUtils {

    private static final String TAG = FullScreenShotUtils.class.getName();

    public static void screenShotWithFooterShare(final Activity context) {
        ScreenCaptureHelper.captureActivity(context, new ScreenCaptureHelper.CaptureCallback() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                Bitmap target = JSBridgeFullScreenShotUtils.getScreenShotWithFooter(context, bitmap,
                        R.mipmap.icon_webactivity_share_qrcode);
                ImageShareMessage shareMessage = new ImageShareMessage().setImageBitmap(target);
                DiscussionModule.getShareService().share(context, 7, shareMessage);
            }

            @Override
            public void onError(String error) {
                L.e(TAG, "截屏失败: " + error);
            }
        });
    }
}
