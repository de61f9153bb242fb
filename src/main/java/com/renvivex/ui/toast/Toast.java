package com.renvivex.ui.toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.renvivex.log.L;

/**
 * 全局提示
 * <p/>
 * One short system toast at a time: a new message cancels the one still showing. show may be
 * called from any thread; the toast is shown on the main thread. init must run first (the
 * Application does it); before that, show only logs the message.
 */
public final class Toast {
    private static final String TAG = Toast.class.getName();

    private static Context context = null;
    private static android.widget.Toast toast = null;
    private static Handler handler = null;

    private Toast() {
    }

    /**
     * @param context 上下文, 只保留其ApplicationContext
     */
    public static void init(Context context) {
        Context app = context.getApplicationContext();
        Toast.context = app != null ? app : context;
        Toast.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * 显示提示
     *
     * @param message 内容
     */
    public static void show(final String message) {
        if (context == null) {
            L.e(TAG, "not initialized, message: " + message);
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showNow(message);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showNow(message);
                }
            });
        }
    }

    private static void showNow(String message) {
        if (toast != null) {
            toast.cancel();
        }
        toast = android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_SHORT);
        toast.show();
    }
}
