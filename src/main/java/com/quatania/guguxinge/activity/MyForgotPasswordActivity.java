/*
 * Customizes the inherited password-reset screen. Requesting a code first looks up the typed user
 * name, and it goes on only when the response carries a non-empty count header. It then applies
 * the one-minute cooldown and an 11-character check before GTVerifyService sends the SMS.
 * Submitting checks the new password against a strength pattern and the confirmation field, then
 * PUTs the password and code to the user's password URL. A successful reset logs out, restarts
 * MainActivity in a fresh task and opens the login UI.
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.renvivex.application.activity.CBSActivityResultHandler;
import com.renvivex.applicationutils.Global;
import com.renvivex.applicationutils.network.ErrorResponse;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.entity.User;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.module.user.ui.UserModuleUI;
import com.renvivex.module.user.ui.activity.ForgotPasswordActivity;
import com.renvivex.module.user.ui.network.CBSUserUIRequest;
import com.renvivex.network.Request;
import com.renvivex.network.Response;
import com.renvivex.network.ResponseHandler;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.toast.Toast;
import com.renvivex.utils.F;
import com.renvivex.verifyservice.VerifyServiceHandler;
import com.renvivex.widget.countdownview.CountDownView;
import com.renvivex.widget.loadingframelayout.LoadingFrameLayout;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.entry.News;
import com.quatania.guguxinge.verifyservice.GTVerifyService;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

import java.util.List;
import java.util.regex.Pattern;

public class MyForgotPasswordActivity extends ForgotPasswordActivity {

    private static final String TAG = MyForgotPasswordActivity.class.getName();
    private static final int PasswordLength = 8;
    private static final int VerifyCodeRetryInterval = 60;
    private CountDownView getVerifyCodeView;
    private GTVerifyService gtVerifyService;
    private long lastVerifyCodeTimestamp = 0;
    private LoadingFrameLayout loadingView;
    private EditText passwordView;
    private EditText passwordView2;
    /**
     * Filled with the server host and the trimmed user name; the PUT sent to it carries the new
     * password and the verify code.
     */
    private static final String UrlTpl = "%s/user/api/v2/users/%s/password";
    private EditText userNameView;
    private EditText verifyCodeView;
    /**
     * Lookup URL for a user name. The response header, not the body, decides whether the name
     * exists.
     */
    private static final String url = "%s/user/api/v1/usernames/%s";

    /**
     * Returning true makes the submit handler require the confirmation field to match the first
     * password.
     */
    @Override
    protected boolean needPwd2() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gtVerifyService = GTVerifyService.getInstance();
        userNameView = (EditText) findViewById(R.id.cbs_user_forgotpassword_username);
        getVerifyCodeView = (CountDownView) findViewById(R.id.cbs_user_forgotpassword_getverifycode);

        // This and loadingView refer to the same layout id, so clearing the animation here affects
        // the overlay used for the reset request.
        LoadingFrameLayout loadingFrameLayout = (LoadingFrameLayout) findViewById(R.id.cbs_user_forgotpassword_loading);
        loadingFrameLayout.setLoadingAnimation(null);

        passwordView = (EditText) findViewById(R.id.cbs_user_forgotpassword_password);
        passwordView2 = (EditText) findViewById(R.id.cbs_user_forgotpassword_password2);
        loadingView = (LoadingFrameLayout) findViewById(R.id.cbs_user_forgotpassword_loading);
        verifyCodeView = (EditText) findViewById(R.id.cbs_user_forgotpassword_verifycode);
        getVerifyCodeView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                final String username = userNameView.getText().toString().trim();
                if (TextUtils.isEmpty(username)) {
                    Toast.show("请输入手机号");
                    return;
                }

                // The existence check runs before any SMS is sent, so an unknown name costs one
                // lookup request and no code.
                final Request request = new CBSUserUIRequest(MyForgotPasswordActivity.this, String.format(url, Global.getServerHost(), username));
                // The body is decoded as a list of News, but onResponse reads only the count
                // header.
                request.setDecoder(new GsonDecoder<List<News>>(new TypeToken<List<News>>(){}.getType()));
                request.setResponseHandler(new ResponseHandler() {
                    public void onException(Request req, Exception exception) {
                        Toast.show("获取数据失败");
                    }

                    public void onResponse(Response response) {
                        // an empty "count" header means the user name does not exist
                        String countStr = response.getHeaders().get("count");
                        if (!TextUtils.isEmpty(countStr)) {
                            long curtime = System.currentTimeMillis();
                            // Same cooldown arithmetic as on the delete screen. Thirty seconds
                            // after a successful send, (60000 - 30000) / 1000 = 30 and the send is
                            // blocked. The initial timestamp of 0 gives a negative value, so it
                            // passes.
                            int seconds = (int) ((60000L - (curtime - lastVerifyCodeTimestamp)) / 1000L);
                            if (seconds > 0) {
                                Toast.show("验证码已发送, 请等待1分钟后再次发送");
                                return;
                            }

                            // This check runs only after the lookup and the cooldown, so the name
                            // must first exist on the server. After that, only exactly 11
                            // characters go on to the SMS step.
                            if (username.length() != 11) {
                                Toast.show("请输入有效的手机号码");
                                return;
                            }

                            gtVerifyService.sendVerifyCode(MyForgotPasswordActivity.this, username, new VerifyServiceHandler() {
                                @Override
                                public void onCodeReceived(String code) {
                                    Toast.show("验证码已发送, 请查收");
                                    getVerifyCodeView.setDeadline(System.currentTimeMillis() + 60000L);
                                    getVerifyCodeView.start();
                                    // curtime was taken when the lookup response arrived, so the
                                    // cooldown counts from that moment rather than from code
                                    // receipt.
                                    lastVerifyCodeTimestamp = curtime;
                                }

                                @Override
                                public void onFailure(int statusCode, String body) {
                                    getVerifyCodeView.stop();
                                    getVerifyCodeView.setText("获取验证码");
                                    lastVerifyCodeTimestamp = 0;
                                }
                            });
                        }
                        else {
                            Toast.show("用户名不存在");
                        }
                    }
                });

                Global.getHttpClient().send(request);
            }
        });

        findViewById(R.id.cbs_user_forgotpassword_submit).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String password = passwordView.getText().toString().trim();
                String password2 = passwordView2.getText().toString().trim();

                // Matches 8 or more characters drawn only from digits, letters and the listed
                // symbols. The three lookaheads reject strings made only of digits, only of
                // letters or only of symbols. For example, "12345678" and "abcdefgh" fail and
                // "abcd1234" passes. Any other character, such as an underscore, makes the whole
                // match fail.
                String pattern = "^(?![0-9]+$)(?![a-zA-Z]+$)(?![-*/+.~!@#$%^&*()]+$)[0-9a-zA-Z-*/+.~!@#$%^&*()]{8,}$";
                Pattern p = Pattern.compile(pattern);
                java.util.regex.Matcher m = p.matcher(password);

                boolean b = m.matches();
                if (!b) {
                    Toast.show("密码长度不得小于8位，且数字/符号/字母至少包含两项");
                    return;
                }

                if (needPwd2()) {
                    if (!password.equals(password2)) {
                        Toast.show("两次密码输入不一致");
                        return;
                    } else if (password.equals("") || password2.equals("")) {
                        Toast.show("密码不能为空");
                        return;
                    } else if (password.length() < PasswordLength || password2.length() < PasswordLength) {
                        Toast.show("密码长度不得小于8位");
                        return;
                    }
                } else {
                    if (password.equals("")) {
                        Toast.show("密码不能为空");
                        return;
                    }
                    if (password.length() < PasswordLength) {
                        Toast.show("密码长度不得小于8位");
                        return;
                    }
                }

                // The overlay goes up before the request is built, and each of the three callbacks
                // removes it.
                loadingView.startLoading();
                // The new password passes through UserModule.getPassword before sending, while the
                // verify code is sent as typed, untrimmed.
                final RequestBody requestBody = new FormEncodingBuilder().add("newpassword", UserModule.getPassword(password)).add("verifycode", verifyCodeView.getText().toString()).build();
                String resetPwdUrl = String.format(UrlTpl, Global.getServerHost(), userNameView.getText().toString().trim());
                // Decodes a successful body into a User, which onSuccess receives but does not
                // read.
                Request decoder = new CBSUserRequest(resetPwdUrl).setDecoder(new GsonDecoder<User>(new TypeToken<User>(){}.getType()));
                final Request request = decoder.put(requestBody).setResponseHandler(new SimpleResponseHandler<User>() {
                    public void onSuccess(User user) {
                        loadingView.stopLoading();
                        Toast.show("重置成功");
                        // Order matters here. The screen closes, logout clears the session, and
                        // MainActivity starts with NEW_TASK and CLEAR_TASK, which replaces the
                        // existing task. The login UI then opens on top of it.
                        finish();
                        UserModule.logout();
                        Intent intent = new Intent(MyForgotPasswordActivity.this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        // The result handler is empty, so nothing is done with what the login
                        // screen returns.
                        UserModuleUI.login(MyForgotPasswordActivity.this, new CBSActivityResultHandler() {
                            @Override
                            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                            }
                        });
                    }

                    public void onFailure(int httpStatusCode, String content) {
                        loadingView.stopLoading();
                        try {
                            // Failure bodies are parsed as ErrorResponse JSON. Any exception while
                            // parsing or reading the message is swallowed, and only the overlay is
                            // removed.
                            ErrorResponse errorResponse = F.getGson().fromJson(content, ErrorResponse.class);
                            Toast.show(errorResponse.getErrorMsg());
                        } catch (Exception ignored) {
                        }
                    }

                    @Override
                    public void onException(Request req, Exception exception) {
                        // The parent handler runs first, then the overlay is removed and a generic
                        // retry message is shown.
                        super.onException(req, exception);
                        loadingView.stopLoading();
                        Toast.show("获取失败，请稍后重试");
                    }
                });
                Global.getHttpClient().send(request);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown and releases the shared verify service together with the activity.
        getVerifyCodeView.stop();
        gtVerifyService.destory();

    }
}
