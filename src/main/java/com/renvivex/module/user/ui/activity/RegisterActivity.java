/*
 * Registers a new account from an 11-character user name, a password and a verification code. The
 * get-code button applies a 60-second cooldown, checks the length, and asks UserModule.checkUser
 * whether the name is taken; only a free name triggers sendVerifyCode and starts the countdown.
 * Every failure path stops the countdown and clears lastVerifyCodeTimestamp so the user can retry
 * at once. Submit checks the password in one of two ways depending on needPwd2, then calls
 * UserModule.register and returns RESULT_OK on success.
 */
package com.renvivex.module.user.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.applicationutils.network.ErrorResponse;
import com.renvivex.log.L;
import com.renvivex.module.user.ModuleHandler;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.entity.User;
import com.renvivex.module.user.ui.R;
import com.renvivex.ui.toast.Toast;
import com.renvivex.utils.F;
import com.renvivex.verifyservice.VerifyServiceHandler;
import com.renvivex.widget.countdownview.CountDownView;
import com.renvivex.widget.loadingframelayout.LoadingFrameLayout;

public class RegisterActivity extends CBSActivity implements
        View.OnClickListener {
    private static final String TAG = "com.renvivex.module.user.ui.activity.RegisterActivity";
    /**
     * Cooldown in seconds between code requests; it is used both by the click guard and by the
     * countdown deadline.
     */
    private static final int VerifyCodeRetryInterval = 60;
    /**
     * Minimum trimmed password length, applied to one or both entries depending on needPwd2.
     */
    private static final int PasswordLength = 6;

    private EditText userNameView;
    private EditText passwordView;
    private EditText passwordView2;
    private EditText verifyCodeView;
    private CountDownView getVerifyCodeView;
    private LoadingFrameLayout loadingView;
    /**
     * Milliseconds of the last code request. The value 0 means none or reset, and makes the
     * remaining wait negative.
     */
    private long lastVerifyCodeTimestamp = 0;

    protected int getContentView() {
        return R.layout.cbs_user_register;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Default result, so any exit without a successful registration reports RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);

        super.setContentView(getContentView());
        this.userNameView = (EditText) findViewById(R.id.cbs_user_register_username);
        this.passwordView = (EditText) findViewById(R.id.cbs_user_register_password);
        this.passwordView2 = (EditText) findViewById(R.id.cbs_user_register_password2);
        this.verifyCodeView = (EditText) findViewById(R.id.cbs_user_register_verifycode);
        this.loadingView = (LoadingFrameLayout) findViewById(R.id.cbs_user_register_loading);
        this.getVerifyCodeView = (CountDownView) findViewById(R.id.cbs_user_register_getverifycode);

        findViewById(R.id.cbs_user_register_back).setOnClickListener(this);
        findViewById(R.id.cbs_user_register_getverifycode).setOnClickListener(this);
        findViewById(R.id.cbs_user_register_submit).setOnClickListener(this);

        // The second password field is shown only when needPwd2 returns true, matching the branch
        // that submit uses for validation.
        if (needPwd2()) {
            this.passwordView2.setVisibility(View.VISIBLE);
        } else {
            this.passwordView2.setVisibility(View.GONE);
        }

        this.getVerifyCodeView.setTextFormat("ss秒后重试");
        this.getVerifyCodeView.setFinalText("获取验证码");
        // This is the reverse of the other screens: an existing user means registration is not
        // needed, so the activity finishes with a cancelled result and a "message" extra.
        if (UserModule.getUser() != null) {
            Intent okIntent = new Intent();
            okIntent.putExtra("message", "用户已经注册");
            setResult(Activity.RESULT_CANCELED, okIntent);
            finish();
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        throw new RuntimeException("can not call this method directly, override getContentView() instead");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cbs_user_register_back) {
            finish();
        } else if (v.getId() == R.id.cbs_user_register_getverifycode) {
            // Example: 30000 ms after a request the value is (60000 - 30000) / 1000 = 30, and the
            // toast asks the user to wait 30 seconds.
            int remain = (int) ((VerifyCodeRetryInterval * 1000 - (System.currentTimeMillis() - lastVerifyCodeTimestamp)) / 1000);
            if (remain > 0) {
                Toast.show("验证码已发送, 请" + remain + "秒后再发送");
                return;
            }

            String userName = this.userNameView.getText().toString().trim();

            if (userName.length() != 11) {
                Toast.show("手机号不足11位");
                return;
            }

            UserModule.checkUser(userName, new ModuleHandler<Boolean>() {
                @Override
                public void onSuccess(Boolean obj) {
                    if (obj) {
                        //user already exist
                        Toast.show("用户已存在");
                        // A taken name stops the countdown and clears the timestamp, so a
                        // corrected name can be tried immediately.
                        getVerifyCodeView.stop();
                        getVerifyCodeView.setText("获取验证码");
                        lastVerifyCodeTimestamp = 0;
                    } else {
                        //user not exist
                        UserModule.sendVerifyCode(RegisterActivity.this.userNameView.getText().toString(), new VerifyServiceHandler() {
                            @Override
                            public void onCodeReceived(String s) {

                            }

                            @Override
                            public void onFailure(int i, String s) {
                                Toast.show(s);
                                getVerifyCodeView.stop();
                                getVerifyCodeView.setText("获取验证码");
                                lastVerifyCodeTimestamp = 0;
                            }
                        });
                        // Deadline and timestamp are both set relative to now, so the button
                        // countdown and the click guard expire together after 60 seconds.
                        getVerifyCodeView.setDeadline(System.currentTimeMillis() + VerifyCodeRetryInterval * 1000);
                        getVerifyCodeView.start();
                        Toast.show("验证码已发送, 请查收");
                        lastVerifyCodeTimestamp = System.currentTimeMillis();
                    }
                }

                @Override
                public void onFailure(int code, String message) {
                    // Lookup failure and lookup exception both log and then fully reset the button
                    // and the cooldown.
                    L.w(TAG, "code: " + code + "\tmessage: " + message);
                    getVerifyCodeView.stop();
                    getVerifyCodeView.setText("获取验证码");
                    lastVerifyCodeTimestamp = 0;
                }

                @Override
                public void onException(Exception e) {
                    L.w(TAG, "", e);
                    getVerifyCodeView.stop();
                    getVerifyCodeView.setText("获取验证码");
                    lastVerifyCodeTimestamp = 0;
                }
            });
        } else if (v.getId() == R.id.cbs_user_register_submit) {
            if (this.userNameView.getText().toString().trim().length() != 11) {
                Toast.show("手机号不足11位");
                return;
            }

            String password = this.passwordView.getText().toString().trim();
            String password2 = this.passwordView2.getText().toString().trim();
            // Example with needPwd2 false: the entry "12345" is not empty but has length 5 < 6, so
            // the too-short toast appears. With needPwd2 true, the two entries must match before
            // the empty and length checks run.
            if (needPwd2()) {
                if (!password.equals(password2)) {
                    Toast.show("两次密码输入不一致");
                    return;
                }
                if (password.equals("") || password2.equals("")) {
                    Toast.show("密码不能为空");
                    return;
                }
                if (password.length() < PasswordLength || password2.length() < PasswordLength) {
                    Toast.show("密码长度不能小于" + PasswordLength + "位");
                    return;
                }
            } else {
                if (password.equals("")) {
                    Toast.show("密码不能为空");
                    return;
                }
                if (password.length() < PasswordLength) {
                    Toast.show("密码长度不能小于" + PasswordLength + "位");
                    return;
                }
            }

            // The overlay stays up until register calls back; failure and exception stop it, and
            // success finishes the activity.
            loadingView.startLoading();
            // The fields are read again here, so the trimmed name and password match what was
            // checked; the verify code is sent as typed.
            UserModule.register(this.userNameView.getText().toString().trim(), this.passwordView.getText().toString().trim(), this.verifyCodeView.getText().toString(), new ModuleHandler<User>() {
                @Override
                public void onSuccess(User obj) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }

                @Override
                public void onFailure(int code, String message) {
                    // The failure message is parsed as a JSON ErrorResponse for the toast. A body
                    // that cannot be parsed is skipped, but the overlay is still stopped and the
                    // warning logged.
                    try {
                        ErrorResponse errorResponse = F.getGson().fromJson(message, ErrorResponse.class);
                        Toast.show(errorResponse.getErrorMsg());
                    } catch (Exception ignored) {
                    }
                    loadingView.stopLoading();
                    L.w(TAG, "code: " + code + "\tmessage: " + message);
                }

                @Override
                public void onException(Exception e) {
                    loadingView.stopLoading();
                    // An exception shows a fixed toast instead of the exception text.
                    String error = "注册错误, 请重启应用后重试";
                    Toast.show(error);
                    L.w(TAG, "", e);
                }
            });
        }
    }

    /**
     * Handler whose failure path only shows the message; it leaves the countdown and
     * lastVerifyCodeTimestamp unchanged.
     */
    protected class DefaultVerifyServiceHandler implements
            VerifyServiceHandler {

        @Override
        public void onCodeReceived(String verifyCode) {
            // the code itself is a credential and is not written to the log
            L.e(TAG, "verify code received");
        }

        @Override
        public void onFailure(int errCode, String errMsg) {
            Toast.show(errMsg);
        }
    }

    /**
     * Hook for subclasses: returning true shows the second password field and switches submit to
     * the two-entry checks.
     */
    protected boolean needPwd2() {
        return false;
    }

    /**
     * Passes every message to Handler's default handling.
     */
    private static class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }
}
