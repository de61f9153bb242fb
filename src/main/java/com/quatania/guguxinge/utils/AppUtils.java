/*
 * Static helpers used across screens: phone masking, an installed-package check, log upload,
 * status bar setup and picking an AQI colour resource. The methods share no state and can be
 * called in any order.
 */
package com.quatania.guguxinge.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.renvivex.applicationutils.Global;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.quatania.guguxinge.R;
import com.squareup.okhttp.FormEncodingBuilder;

public class AppUtils {
    /**
     * Only 11-character strings are masked, keeping the first three and last four characters, so
     * 13812345678 becomes 138****5678. Any other length is returned unchanged.
     */
    public static String PhoneHide(String phone) {
        if (phone.length() != 11) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7, 11);
    }

    /**
     * Returns true only when the package manager finds the named package; NameNotFoundException is
     * read as not installed.
     */
    public static boolean isWeixinAvilible(Context context) {
        boolean installed = false;
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mm", 256);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            // 未安装微信
        }
        return installed;
    }

    /**
     * Posts the text as form field logs to the server host's /system/logs path. The handlers
     * ignore the outcome, so callers get no result back.
     */
    public static void uploadLog(String logs) {
        Request request = new CBSUserRequest(String.format("%s/system/logs", Global.getServerHost()));
        request.post(new FormEncodingBuilder().add("logs", logs).build());
        request.setResponseHandler(new SimpleResponseHandler() {
            @Override
            public void onSuccess(Object data) {

            }

            @Override
            public void onFailure(int code, String message) {

            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
            }
        });
        Global.getHttpClient().send(request);
    }


    /**
     * The activity's content view must already be set and attached, because this reads the first
     * child of the content frame and the decor view's root insets.
     */
    public static void setStatusBarMode(Activity activity, boolean fullScreen, int statusBarColor, boolean dark) {
        Window window = activity.getWindow();

        //取消半透明状态栏
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        //绘制系统栏背景
        window.setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        //设置 状态栏背景颜色
        window.setStatusBarColor(statusBarColor);

        //布局延伸到状态栏下方，dark 时状态栏图标为黑色
        int vis = dark
                ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

        window.getDecorView().setSystemUiVisibility(vis);

        //非全屏时，给根布局留出状态栏高度的顶部间距
        View child = ((ViewGroup) window.findViewById(android.R.id.content)).getChildAt(0);
        WindowInsets insets = window.getDecorView().getRootWindowInsets();
        // Replaces any existing padding on the root view. Top padding is zero in full-screen mode,
        // so content draws under the status bar.
        child.setPadding(0, fullScreen ? 0 : insets.getSystemWindowInsetTop(), 0, 0);
    }

    /**
     * Returns a colour resource id, not a colour value. Below 100 is green, 100 up to but not
     * including 200 is yellow, and 200 or more is red, so 150 gives yellow.
     */
    public static int getAqiColor(float aqi) {
        if (aqi < 100) {
            return R.color.aqi_green;
        } else if (aqi >= 100 && aqi < 200) {
            return R.color.aqi_yellow;
        } else {
            return R.color.aqi_red;
        }
    }
}
