package com.netease.nis.captcha;

/**
 * Stand-in for the NetEase Yidun captcha: hears what happens to the captcha window.
 * onValidate gets the outcome ("true"/"false"), the validate token the backend checks, and a
 * message.
 */
public interface CaptchaListener {

    void onReady();

    void onValidate(String result, String validate, String message);

    void onError(int code, String message);

    void onClose();

    void onCancel();
}
