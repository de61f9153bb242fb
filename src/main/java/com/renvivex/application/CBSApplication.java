/*
 * Application base class that tracks whether any activity is started and can skip normal startup
 * in a ":mini" process. The activity count and foreground flag are static and are updated by
 * lifecycle callbacks registered in onCreate. When a subclass enables multiDexEnabled, a process
 * whose name contains ":mini" returns from onCreate before onAppCreate and before the callbacks
 * are registered. The other helpers compare the SHA1 digest of classes2.dex in the APK manifest
 * with a value stored by installFinish. They can also launch CBSLoadResActivity while polling that
 * comparison.
 */
package com.renvivex.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.renvivex.application.activity.CBSLoadResActivity;
import com.renvivex.application.recevier.HomeWatcher;
import com.renvivex.log.L;

import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.apache.commons.lang3.StringUtils;

public class CBSApplication extends Application {

    private final static String TAG = CBSApplication.class.getName();
    private static final String KEY_DEX2_SHA1 = "dex2-SHA1-Digest";

    /**
     * Counts activities that are started and not yet stopped; onActivityStopped keeps it from
     * going below zero.
     */
    private static int activityCount = 0;
    /**
     * This class only ever sets this false, when the count reaches zero. Setting it true is left
     * to callers of setIsForeground.
     */
    private static boolean isForeground = false;

    private HomeWatcher homeWatcher = null;

    public static boolean isForeground() {
        return isForeground;
    }


    protected static OnEnterForegroundListener listener = null;

    public static OnEnterForegroundListener getListener() {
        return listener;
    }

    public static void setListener(OnEnterForegroundListener listener) {
        CBSApplication.listener = listener;
    }


    public static void setIsForeground(boolean isForeground) {
        CBSApplication.isForeground = isForeground;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        L.d(TAG, "on create");

        // multiDexEnabled returns false here, so the early return only happens in subclasses that
        // override it.
        if (multiDexEnabled() && quickStart()) {
            // 如果是小进程，提前退出
            return;
        }

        // Subclass startup hook. It runs after super.onCreate and before the lifecycle callbacks
        // are registered.
        onAppCreate();

        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {


            }

            @Override
            public void onActivityStarted(Activity activity) {
                activityCount++;

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

                activityCount--;
                if (activityCount < 0) {
                    activityCount = 0;
                }

                //判断当前是否退到后台
                if (activityCount == 0) {
                    CBSApplication.setIsForeground(false);
                }

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    public void onAppCreate() {

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        if (multiDexEnabled()) {
            L.d(TAG, "App attachBaseContext");
            // The result is discarded, so here quickStart only logs when running in a ":mini"
            // process.
            quickStart();
        }
    }


    private boolean quickStart() {

        // getCurProcessName can return null, which StringUtils.contains treats as no match.
        if (StringUtils.contains(getCurProcessName(this), ":mini")) {
            L.d(TAG, ":mini start!");
            return true;
        }
        return false;
    }

    private boolean needWait(Context context) {

        String dex2sha1 = get2ndDexSHA1(context);

        L.d(TAG, "dex2-sha1" + dex2sha1);
        // The preferences file is named by versionName, so a new version has no stored digest
        // until installFinish runs again. MODE_MULTI_PROCESS makes reads reload the file that
        // another process may have written.
        SharedPreferences sp = context.getSharedPreferences(getPackageInfo(context).versionName, MODE_MULTI_PROCESS);
        String actualSHA1 = sp.getString(KEY_DEX2_SHA1, "");

        // Example: a digest "abc" with nothing stored is compared with the default "", so this
        // returns true.
        return !StringUtils.equals(dex2sha1, actualSHA1);
    }

    /**
     * Subclasses override this to turn on the ":mini" checks in attachBaseContext and onCreate.
     */
    protected boolean multiDexEnabled() {
        return false;
    }

    private String get2ndDexSHA1(Context context) {

        ApplicationInfo ai = context.getApplicationInfo();
        String source = ai.sourceDir;

        try {
            JarFile jar = new JarFile(source);
            Manifest mf = jar.getManifest();
            Map<String, Attributes> map = mf.getEntries();
            // Reads the per-entry attributes of the APK's JAR manifest. Returns null when
            // classes2.dex has no entry or the APK cannot be read.
            Attributes a = map.get("classes2.dex");
            if (a != null) {
                return a.getValue("SHA1-Digest");
            }
        } catch (Exception e) {
            L.d(TAG, "", e);
        }

        return null;
    }

    private static String getCurProcessName(Context context) {

        try {
            int pid = android.os.Process.myPid();
            ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Compares the current pid with each running app process. Returns null if none matches
            // or the lookup throws.
            for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        } catch (Exception e) {
            L.d(TAG, "", e);
        }

        return null;
    }

    private void waitForDexopt(Context base) {
        Intent intent = new Intent();
        PackageInfo packageInfo = getPackageInfo(base);
        ComponentName componentName = new ComponentName(packageInfo.packageName, CBSLoadResActivity.class.getName());
        intent.setComponent(componentName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        base.startActivity(intent);
        long startWait = System.currentTimeMillis();
        long waitTime = 10 * 1000;
        // Polls every 200 ms until the digests match or about 10 s have passed; with a constant
        // mismatch, the check at roughly 10 000 ms returns. An interrupt is logged and polling
        // continues.
        while (needWait(base)) {
            try {

                long nowWait = System.currentTimeMillis() - startWait;
                L.d(TAG, "wait ms: " + nowWait);
                if (nowWait >= waitTime) {
                    return;
                }

                Thread.sleep(200);
            } catch (InterruptedException e) {
                L.d(TAG, "", e);
            }
        }
    }

    private PackageInfo getPackageInfo(Context base) {
        PackageManager manager = base.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(base.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            L.d(TAG, "", e);
            // Falls back to an empty PackageInfo, so callers get an object instead of an
            // exception.
            info = new PackageInfo();
        }

        return info;
    }

    public void installFinish(Context context) {
        // Stores the current classes2.dex digest, after which needWait compares equal for this
        // version.
        context.getSharedPreferences(getPackageInfo(context).versionName, MODE_MULTI_PROCESS)
                .edit().putString(KEY_DEX2_SHA1, get2ndDexSHA1(context)).apply();
    }
}
