package com.renvivex.android.component.log;

/**
 * Log facade of the android.component modules; it hands every message to
 * {@link com.renvivex.log.L}, so levels and handlers set there apply here too.
 */
public final class L {

    private L() {
    }

    public static void e(String TAG, String msg, Throwable tr) {
        com.renvivex.log.L.e(TAG, msg, tr);
    }
}
