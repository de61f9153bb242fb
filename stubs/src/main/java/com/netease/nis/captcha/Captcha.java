package com.netease.nis.captcha;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;

import java.util.UUID;

/**
 * Stand-in for the NetEase Yidun captcha. Nothing remote is loaded: validate() shows a plain local
 * dialog. Confirming it passes the check: the listener gets onValidate("true", token, "") with a
 * fresh random token (which the app hands on to its backend), then onClose. Cancelling gives
 * onCancel then onClose. Without an activity to show it on, the listener gets onError.
 */
public class Captcha {
    private static final String TAG = "Captcha";

    public static final int ERROR_NO_WINDOW = 1;

    private static Captcha instance;

    private CaptchaConfiguration configuration;
    private Dialog dialog;

    private Captcha() {
    }

    public static synchronized Captcha getInstance() {
        if (instance == null) {
            instance = new Captcha();
        }
        return instance;
    }

    public Captcha init(CaptchaConfiguration configuration) {
        this.configuration = configuration;
        return this;
    }

    public void validate() {
        if (configuration == null) {
            Log.w(TAG, "validate before init");
            return;
        }
        final CaptchaListener listener = configuration.listener;
        if (!(configuration.context instanceof Activity) || ((Activity) configuration.context).isFinishing()) {
            if (listener != null) {
                listener.onError(ERROR_NO_WINDOW, "no window to show the captcha in");
            }
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        Log.d(TAG, "validate, captcha id " + configuration.captchaId);
        // Tells which button closed the dialog, so onDismiss knows whether it was a cancel.
        final boolean[] passed = {false};
        AlertDialog shown = new AlertDialog.Builder(configuration.context)
                .setTitle("安全验证")
                .setMessage("请点击“验证”完成安全验证")
                .setPositiveButton("验证", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        passed[0] = true;
                        if (listener != null) {
                            listener.onValidate("true", UUID.randomUUID().toString().replace("-", ""), "");
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .create();
        shown.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (listener != null) {
                    if (!passed[0]) {
                        listener.onCancel();
                    }
                    listener.onClose();
                }
            }
        });
        dialog = shown;
        shown.show();
        if (listener != null) {
            listener.onReady();
        }
    }

    public void destroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        configuration = null;
    }
}
