/*
 * Registers one application-wide activity lifecycle callback per bound dialog. The callback
 * ignores every activity but the one given, and when that one is destroyed it unregisters itself
 * and dismisses the dialog if it is still showing.
 */
package com.quatania.guguxinge.permission;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;

/**
 * Ties a dialog to the activity that shows it: when that activity is destroyed, the dialog is
 * dismissed so its window does not leak.
 */
public final class WindowLifecycleManager {

    private WindowLifecycleManager() {
    }

    /**
     * 绑定 Dialog 和 Activity 的生命周期
     */
    public static void bindDialogLifecycle(final Activity activity, final Dialog dialog) {
        if (activity == null || dialog == null) {
            return;
        }
        // Lifecycle callbacks live on the Application, so this one is told about every activity.
        final Application application = activity.getApplication();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityDestroyed(Activity destroyed) {
                if (destroyed != activity) {
                    return;
                }
                // This is the only removal, so the callback and its references stay until the
                // activity is destroyed, even after the dialog was dismissed.
                application.unregisterActivityLifecycleCallbacks(this);
                // The dialog may already be closed, e.g. by the permission end callback.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }
        });
    }
}
