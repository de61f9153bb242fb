/*
 * Static system helpers: the current time in whole seconds, and the app's versionCode and
 * versionName. Both version getters use one shared package lookup, which logs and returns null
 * when the package is not found; callers turn that into 0 or an empty string.
 */
package com.renvivex.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.renvivex.log.L;

/**
 * 系统相关: 当前时间、应用版本
 */
public final class S {
    private static final String TAG = S.class.getName();

    private S() {
    }

    /**
     * 当前时间戳
     *
     * @return 距1970-01-01 00:00 UTC的秒数
     */
    public static long getTimeStamp() {
        // Integer division drops the milliseconds, so 1500 ms gives 1.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * 应用的versionCode
     *
     * @param context 上下文
     * @return versionCode, 取不到时为0
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionCode : 0;
    }

    /**
     * 应用的versionName
     *
     * @param context 上下文
     * @return versionName, 取不到时为""
     */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null && info.versionName != null ? info.versionName : "";
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flag 0 asks for no extra package details; only the version fields are read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            L.e(TAG, "", e);
            return null;
        }
    }
}
