/*
 * Shows the login screen with two modes, SMS code and password. Two tabs set loginType and switch
 * which input container is visible. Every action that contacts the server first requires the
 * agreement checkbox to be ticked. The code button asks GTVerifyService to send a code and starts
 * a 60-second countdown tracked by lastVerifyCodeTimestamp. Submit then either builds a request
 * from url or calls UserModule.login. A successful login stores the trimmed phone number in
 * runtimeCache, which onCreate reads back to prefill the field, and finishes with RESULT_OK.
 */
package com.quatania.guguxinge.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renvivex.application.activity.CBSActivityResultHandler;
import com.renvivex.applicationutils.Global;
import com.renvivex.applicationutils.network.ErrorResponse;
import com.renvivex.module.user.ModuleHandler;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.entity.User;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.module.user.ui.UserKit;
import com.renvivex.module.user.ui.activity.LoginActivity;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.runtimecache.RuntimeCache;
import com.renvivex.ui.toast.Toast;
import com.renvivex.utils.F;
import com.renvivex.verifyservice.VerifyServiceHandler;
import com.renvivex.widget.loadingframelayout.LoadingFrameLayout;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.cache.UserNameCache;
import com.quatania.guguxinge.entry.IsSetPasswordUser;
import com.quatania.guguxinge.ui.MyCountDownView;
import com.quatania.guguxinge.utils.AppUtils;
import com.quatania.guguxinge.verifyservice.GTVerifyService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 登录页
 */
public class MyLoginActivity extends LoginActivity {
    /**
     * Request code that onActivityResult compares against; a child returning RESULT_OK under it
     * makes this screen also finish with RESULT_OK.
     */
    private static final int request_code = 0x101;
    /**
     * Seconds between code requests; multiplied by 1000 both for the countdown deadline and for
     * the resend check in the code button handler.
     */
    private static final int VerifyCodeRetryInterval = 60;//获取验证码的重试间隔

    private EditText userNameView;
    private EditText codeView;
    private EditText passwordView;
    private MyCountDownView getVerifyCodeView;
    private CheckBox agreeView;
    private TextView changeCodeView, changePasswordView;
    private FrameLayout codeContainerView;
    private FrameLayout passwordContainerView;
    private LoadingFrameLayout loadingView;
    private RuntimeCache runtimeCache;

    private GTVerifyService gtVerifyService;

    /**
     * Format filled by String.format in the submit handler: server host first, then the
     * URL-encoded phone number, then the URL-encoded code.
     */
    private String url = "%s/user/api/v2/users/login?username=%s&code=%s";

    /**
     * Zero means no code is pending: the elapsed time since 0 is then far beyond the interval, so
     * the resend check lets the tap through. It is set when a code is reported sent and reset to 0
     * on failure.
     */
    private long lastVerifyCodeTimestamp = 0;//上次获取验证码的时间戳

    /**
     * Only the value 1 selects code login in the submit handler; any other value takes the
     * password branch.
     */
    private int loginType = 1; // 1 验证码登录，2 密码登录

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setStatusBarMode(this,true, Color.parseColor("#00ffffff"),true);
        gtVerifyService = GTVerifyService.getInstance();
        // Cache namespace shared by the prefill at the end of onCreate and by the writes after a
        // successful login in either branch.
        runtimeCache = new RuntimeCache(this, "username");

        loadingView = findViewById(R.id.cbs_user_login_loading);
        loadingView.setLoadingAnimation(null);

        userNameView = findViewById(R.id.cbs_user_login_username);
        codeView = findViewById(R.id.cbs_user_login_code);
        passwordView = findViewById(R.id.cbs_user_login_password);

        loadingView = findViewById(R.id.cbs_user_login_loading);
        getVerifyCodeView = findViewById(R.id.cbs_user_login_getverifycode);
        agreeView = findViewById(R.id.cbs_user_login_agree);
        changeCodeView = findViewById(R.id.cbs_user_login_changecode);
        changePasswordView = findViewById(R.id.cbs_user_login_changepassword);
        codeContainerView = findViewById(R.id.cbs_user_login_code_container);
        passwordContainerView = findViewById(R.id.cbs_user_login_password_container);
        changeCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code tab: highlights itself, dims the password tab and leaves only the code
                // input visible.
                loginType = 1;
                changeCodeView.setTextColor(getResources().getColor(R.color.white));
                changeCodeView.setBackgroundResource(0);
                changePasswordView.setTextColor(getResources().getColor(R.color.default_black_50));
                changePasswordView.setBackgroundResource(R.color.black_32090e1f);

                codeContainerView.setVisibility(View.VISIBLE);
                passwordContainerView.setVisibility(View.GONE);

            }
        });
        changePasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Password tab: the mirror of the code tab, showing only the password input.
                loginType = 2;
                changeCodeView.setTextColor(getResources().getColor(R.color.default_black_50));
                changeCodeView.setBackgroundResource(R.color.black_32090e1f);
                changePasswordView.setTextColor(getResources().getColor(R.color.white));
                changePasswordView.setBackgroundResource(0);

                passwordContainerView.setVisibility(View.VISIBLE);
                codeContainerView.setVisibility(View.GONE);

            }
        });

        TextView agreementView = findViewById(R.id.cbs_user_login_agreement);
        agreementView.getPaint().setUnderlineText(true);
        agreementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyLoginActivity.this, RegisterAgreementActivity.class);
                startActivity(intent);

            }
        });

        TextView policyView = findViewById(R.id.cbs_user_login_policy);
        policyView.getPaint().setUnderlineText(true);
        policyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyLoginActivity.this, PolicyActivity.class);
                startActivity(intent);

            }
        });

        // The countdown displays the remaining seconds and shows the final text again once the
        // deadline passes.
        getVerifyCodeView.setTextFormat("ss秒");
        getVerifyCodeView.setFinalText("获取验证码");
        getVerifyCodeView.setDisableTextColor(R.color.default_black_50);
        getVerifyCodeView.setFinalTextColor(R.color.white);
        getVerifyCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!agreeView.isChecked() ){
                    Toast.show("请先阅读并同意《用户服务协议》和《隐私政策》");
                    return;
                }

                // 获取验证码
                int remainTime = (int) ((VerifyCodeRetryInterval * 1000 - (System.currentTimeMillis() - lastVerifyCodeTimestamp)) / 1000);
                if (remainTime > 0) {
                    Toast.show("验证码已发送, 请等待1分钟后再次发送");
                    return;
                }
                // Only the trimmed length is checked, and it must be exactly 11 characters; the
                // characters themselves are not validated here.
                if (userNameView.getText().toString().trim().length() != 11){
                    Toast.show("请输入有效的手机号码");
                    return;
                }
                gtVerifyService.sendVerifyCode(MyLoginActivity.this, userNameView.getText().toString(), new VerifyServiceHandler() {
                    @Override
                    public void onCodeReceived(String operateId) {
                        Toast.show("验证码已发送, 请查收");
                        // The countdown and the timestamp start only after the service reports the
                        // code sent, so a failed send never locks the button.
                        getVerifyCodeView.setDeadline(System.currentTimeMillis() + VerifyCodeRetryInterval * 1000);
                        getVerifyCodeView.start();
                        lastVerifyCodeTimestamp = System.currentTimeMillis();
                    }

                    @Override
                    public void onFailure(int status, String message) {
                        // Failure stops any running countdown, restores the button text and clears
                        // the timestamp, so the next tap passes the resend check at once.
                        getVerifyCodeView.stop();
                        getVerifyCodeView.setText("获取验证码");
                        lastVerifyCodeTimestamp = 0;
                    }
                });
            }
        });

        findViewById(R.id.cbs_user_login_agree_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping anywhere on the row flips the checkbox.
                agreeView.setChecked(!agreeView.isChecked());
            }
        });

        findViewById(R.id.cbs_user_login_forgotpassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!agreeView.isChecked() ){
                    Toast.show("请先阅读并同意《用户服务协议》和《隐私政策》");
                    return;
                }

                // The result handler is empty, so coming back from password recovery leaves this
                // screen unchanged.
                UserKit.forgotPassword(MyLoginActivity.this, new CBSActivityResultHandler() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {

                    }
                });
            }
        });

        findViewById(R.id.cbs_user_login_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!agreeView.isChecked() ){
                    Toast.show("请先阅读并同意《用户服务协议》和《隐私政策》");
                    return;
                }

                // Trimmed once here and shared by both branches for the empty check and for the
                // request.
                final String userName = userNameView.getText().toString().trim();

                if (loginType == 1){
                    // 验证码登录
                    final String code = codeView.getText().toString().trim();
                    if (TextUtils.isEmpty(userName)) {
                        Toast.show("请输入手机号");
                        return;
                    }
                    if (TextUtils.isEmpty(code)) {
                        Toast.show("请输入验证码");
                        return;
                    }

                    loadingView.startLoading();

                    // Both values are URL-encoded, so characters such as + or & in them stay
                    // inside their own query parameter.
                    CBSUserRequest loginRequest = new CBSUserRequest(String.format(url, Global.getServerHost(), encodeQueryValue(userName), encodeQueryValue(code)));
                    // The decoder turns the response body into the IsSetPasswordUser that
                    // onSuccess receives.
                    loginRequest.setDecoder(new GsonDecoder(IsSetPasswordUser.class));
                    loginRequest.setResponseHandler(new SimpleResponseHandler<IsSetPasswordUser>() {

                        @Override
                        public void onSuccess(IsSetPasswordUser user) {
                            // Stores the decoded user as the session user and refreshes the push
                            // token.
                            UserModule.setUser(user);
                            UserModule.refreshPushToken();
                            // Any issetpassword value other than 1 or 2 opens
                            // MySetPasswordActivity. This screen still finishes below, so the
                            // set-password screen takes its place.
                            if (user.getIssetpassword()!=1 && user.getIssetpassword()!=2){
                                // 未设置密码 引导设置密码
                                Intent intent = new Intent(MyLoginActivity.this, MySetPasswordActivity.class);
                                startActivity(intent);
                            }
                            // Saves the phone number for the next prefill. The loading overlay is
                            // not stopped here because finish follows.
                            runtimeCache.setValue(UserNameCache.class, userNameView.getText().toString().trim());
                            setResult(Activity.RESULT_OK);
                            finish();
                        }

                        @Override
                        public void onFailure(int status, String errMessage) {
                            loadingView.stopLoading();
                            try {
                                // The failure body is parsed as ErrorResponse JSON to show its
                                // message; malformed JSON falls back to the generic toast.
                                Toast.show(new Gson().fromJson(errMessage, ErrorResponse.class).getErrorMsg());
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                                Toast.show("登录失败, 请重新登录");
                            }
                        }

                        @Override
                        public void onException(Request httpRequest, Exception e) {
                            loadingView.stopLoading();
                            Toast.show("登录失败, 请重新登录");
                        }
                    });
                    // The request is dispatched only here, after its decoder and handler are
                    // attached.
                    Global.getHttpClient().send(loginRequest);

                }else {
                    // 密码登录
                    final String password = passwordView.getText().toString();
                    if (TextUtils.isEmpty(userName)) {
                        Toast.show("请输入手机号");
                        return;
                    }
                    if (TextUtils.isEmpty(password)) {
                        Toast.show("请输入密码");
                        return;
                    }

                    loadingView.startLoading();

                    // Request building is left to UserModule.login. The password was not trimmed,
                    // so spaces at its ends are part of it.
                    UserModule.login(userName, password, new ModuleHandler<User>(){

                        @Override
                        public void onSuccess(User entity) {
                            runtimeCache.setValue(UserNameCache.class, userNameView.getText().toString().trim());
                            setResult(Activity.RESULT_OK);
                            finish();
                        }

                        @Override
                        public void onFailure(int status, String message) {
                            loadingView.stopLoading();
                            // Shows the errorMsg parsed from the JSON failure body.
                            Toast.show(F.getGson().fromJson(message, ErrorResponse.class).getErrorMsg());

                        }

                        @Override
                        public void onException(Exception e) {
                            loadingView.stopLoading();
                            Toast.show("登录失败, 请重新登录");

                        }
                    });
                }
            }
        });

        // Runs after all listeners are attached. It prefills the phone field from the last
        // successful login and leaves the field empty when nothing is cached.
        String userName = (String) runtimeCache.getValue(UserNameCache.class);
        if (!TextUtils.isEmpty(userName)) {
            userNameView.setText(userName);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or result leaves this screen open.
        if (requestCode == request_code && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown and releases the verify service when the screen is destroyed.
        getVerifyCodeView.stop();
        gtVerifyService.destory();
    }

    /**
     * Returns null for null, which String.format then writes as the text null. Otherwise it
     * percent-encodes as form data, so "a b+c" becomes "a+b%2Bc". UTF-8 is a charset every JVM
     * must support, so the wrapped exception is not expected.
     */
    private static String encodeQueryValue(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

}
