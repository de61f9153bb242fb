/*
 * Lets a signed-in user move the account to a new 11-character user name confirmed by a
 * verification code. The get-code button passes through a 60-second cooldown guard and a length
 * check, then asks UserModule.checkUser whether the name is taken. Only a free name triggers
 * sendVerifyCode, starts the CountDownView and records lastVerifyCodeTimestamp. Submit sends the
 * password, the new name and the code to UserModule.modifyUsername. Success returns RESULT_OK;
 * failures stop the loading overlay or restore the countdown label.
 */
package com.renvivex.module.user.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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

public class ModifyUserNameActivity extends CBSActivity implements View.OnClickListener {
    private static final String TAG = "com.renvivex.module.user.ui.activity.ModifyUserNameActivity";
    /**
     * Seconds between verification code requests. It feeds both the click guard and the countdown
     * deadline, so the two stay in step.
     */
    private static final int VerifyCodeRetryInterval = 60;

    private EditText passwordView;
    private EditText userNameView;
    private EditText verifyCodeView;
    private CountDownView getVerifyCodeView;
    private LoadingFrameLayout loadingView;

    /**
     * Time in milliseconds of the last code request. The value 0 means there has been none, which
     * makes the remaining wait hugely negative, so the first request always goes ahead.
     */
    private long lastVerifyCodeTimestamp = 0;


    protected int getContentView() {
        return R.layout.cbs_user_modifyusername;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Default result, so any exit without a successful change reports RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);


        super.setContentView(getContentView());
        this.passwordView = (EditText) findViewById(R.id.cbs_user_modifyusername_password);
        this.userNameView = (EditText) findViewById(R.id.cbs_user_modifyusername_username);
        this.verifyCodeView = (EditText) findViewById(R.id.cbs_user_modifyusername_verifycode);
        this.loadingView = (LoadingFrameLayout) findViewById(R.id.cbs_user_modifyusername_loading);
        this.getVerifyCodeView = (CountDownView) findViewById(R.id.cbs_user_modifyusername_getverifycode);

        findViewById(R.id.cbs_user_modifyusername_back).setOnClickListener(this);
        findViewById(R.id.cbs_user_modifyusername_getverifycode).setOnClickListener(this);
        findViewById(R.id.cbs_user_modifyusername_submit).setOnClickListener(this);

        // The return skips setting up the countdown view, because the activity is already
        // finishing without a user.
        if (UserModule.getUser() == null) {
            Intent okIntent = new Intent();
            okIntent.putExtra("message", "用户尚未注册");
            setResult(Activity.RESULT_CANCELED, okIntent);
            finish();
            return;
        }

        // The CountDownView shows the formatted seconds while it runs and the final text once the
        // deadline passes.
        this.getVerifyCodeView.setTextFormat("ss秒后重试");
        this.getVerifyCodeView.setFinalText("获取验证码");
    }


    @Override
    public void setContentView(int layoutResID) {
        throw new RuntimeException("can not call this method directly, override getContentView() instead");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cbs_user_modifyusername_back) {
            finish();
        } else if (v.getId() == R.id.cbs_user_modifyusername_getverifycode) {
            // The remaining wait is 60000 ms minus the time elapsed, divided down to whole seconds
            // and truncated. Fifteen seconds (15000 ms) after a request this gives 45 and a toast;
            // 59500 ms after, it gives 500/1000 = 0 and the request goes ahead.
            int remain = (int) ((VerifyCodeRetryInterval * 1000 - (System.currentTimeMillis() - lastVerifyCodeTimestamp)) / 1000);
            if (remain > 0) {
                Toast.show("验证码已发送, 请" + remain + "秒后再发送");
                return;
            }

            String userName = this.userNameView.getText().toString().trim();

            // Only the trimmed length is checked, so any 11-character input reaches checkUser.
            if (userName.length() != 11) {
                Toast.show("手机号不足11位");
                return;
            }

            // A code is sent only when checkUser reports false for this name; a true result just
            // shows a toast and leaves the cooldown timestamp unchanged.
            UserModule.checkUser(userName, new ModuleHandler<Boolean>() {
                @Override
                public void onSuccess(Boolean obj) {
                    if (obj) {
                        //user already exist
                        Toast.show("用户已存在");
                    } else {
                        //user not exist
                        UserModule.sendVerifyCode(ModifyUserNameActivity.this.userNameView.getText().toString(),new DefaultVerifyServiceHandler());
                        // The countdown runs for the same 60 seconds as the guard. The timestamp
                        // set after it makes a second click within that window hit the
                        // remaining-wait toast.
                        ModifyUserNameActivity.this.getVerifyCodeView.setDeadline(System.currentTimeMillis() + VerifyCodeRetryInterval * 1000);
                        ModifyUserNameActivity.this.getVerifyCodeView.start();
                        Toast.show("验证码已发送, 请查收");
                        lastVerifyCodeTimestamp = System.currentTimeMillis();
                    }
                }

                @Override
                public void onFailure(int code, String message) {
                    // On a lookup failure the countdown is stopped and its idle label restored, so
                    // the button reads as available again.
                    getVerifyCodeView.stop();
                    getVerifyCodeView.setText("获取验证码");
                    L.w(TAG, "code: " + code + "\tmessage: " + message);
                }

                @Override
                public void onException(Exception e) {
                    getVerifyCodeView.stop();
                    getVerifyCodeView.setText("获取验证码");
                    L.w(TAG, "", e);
                }
            });
        } else if (v.getId() == R.id.cbs_user_modifyusername_submit) {
            // Submit checks only the user name length again. The password is trimmed, but the
            // verify code goes to modifyUsername exactly as typed.
            if (this.userNameView.getText().toString().trim().length() != 11) {
                Toast.show("手机号不足11位");
                return;
            }
            loadingView.startLoading();
            // The arguments are the current password, the new user name and the verify code, in
            // that order.
            UserModule.modifyUsername(this.passwordView.getText().toString().trim(), this.userNameView.getText().toString().trim(), this.verifyCodeView.getText().toString(), new ModuleHandler<User>() {
                @Override
                public void onSuccess(User obj) {
                    // Success reports RESULT_OK and finishes without a toast; the overlay is not
                    // stopped because the screen closes.
                    setResult(Activity.RESULT_OK);
                    finish();
                }

                @Override
                public void onFailure(int code, String message) {
                    loadingView.stopLoading();
                    // Same JSON error parsing as elsewhere. A message that cannot be parsed skips
                    // the toast, but the warning is still logged.
                    try {
                        ErrorResponse errorResponse = F.getGson().fromJson(message, ErrorResponse.class);
                        Toast.show(errorResponse.getErrorMsg());
                    } catch (Exception e) {
                    }
                    L.w(TAG, "code: " + code + "\tmessage: " + message);
                }

                @Override
                public void onException(Exception e) {
                    loadingView.stopLoading();
                    L.w(TAG, "", e);
                }
            });
        }
    }


    /**
     * Callback given to sendVerifyCode. On failure it shows the returned message and stops the
     * countdown with its idle label restored. It does not clear lastVerifyCodeTimestamp, so the
     * click guard still applies.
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
            getVerifyCodeView.stop();
            getVerifyCodeView.setText("获取验证码");
        }
    }
}
