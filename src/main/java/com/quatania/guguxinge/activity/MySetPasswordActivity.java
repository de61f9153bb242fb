/*
 * Lets the user set a new password. The submit handler reads both fields, checks them locally, and
 * sends one PATCH request to the user endpoint only if every check passes. The loading overlay is
 * started on each tap, so every exit path must stop it: each early validation return and each of
 * the three response callbacks. A successful response closes the screen.
 */
package com.quatania.guguxinge.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.applicationutils.Global;
import com.renvivex.applicationutils.network.ErrorResponse;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.entity.User;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.toast.Toast;
import com.renvivex.widget.loadingframelayout.LoadingFrameLayout;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.quatania.guguxinge.R;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

import java.util.regex.Pattern;

public class MySetPasswordActivity extends CBSActivity {

    private static final String TAG = MySetPasswordActivity.class.getName();
    /**
     * Its value 8 matches the {8,} quantifier in the pattern used by the submit handler.
     */
    private static final int PasswordLength=8;

    /**
     * String.format fills only the %s with the server host; the {uid} segment stays in the text
     * passed to CBSUserRequest.
     */
    private static final String UrlTpl = "%s/user/api/v1/users/{uid}";

    private EditText newPasswordView;
    private EditText newPasswordView2;
    private LoadingFrameLayout loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setpassword);

        loadingView = (LoadingFrameLayout) findViewById(R.id.cbs_user_modifypassword_loading);

        loadingView.setLoadingAnimation(null);
        findViewById(R.id.cbs_user_modifypassword_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MySetPasswordActivity.this.finish();
            }
        });

        newPasswordView = (EditText) findViewById(R.id.cbs_user_modifypassword_newpassword);
        newPasswordView2 = (EditText) findViewById(R.id.cbs_user_modifypassword_newpassword2);

        loadingView = (LoadingFrameLayout) findViewById(R.id.cbs_user_modifypassword_loading);

        findViewById(R.id.cbs_user_modifypassword_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loading starts before validation, so each early return below calls stopLoading
                // first; leaving one out would keep the overlay on screen.
                loadingView.startLoading();
                // trim drops leading and trailing spaces, so " abcd1234 " is validated and sent as
                // "abcd1234".
                String newPassword = newPasswordView.getText().toString().trim();
                String newPassword2 = newPasswordView2.getText().toString().trim();

                //首先对输入的密码进行格式验证
                if (!Pattern.compile("^(?![0-9]+$)(?![a-zA-Z]+$)(?![-*/+.~!@#$%^&*()]+$)" +
                        //密码必须8位以上
                        "[0-9a-zA-Z-*/+.~!@#$%^&*()]{8,}$").
                        matcher(newPassword).matches()) {
                    // The lookaheads reject text made only of digits, only of letters or only of
                    // the listed symbols, and the character class needs eight or more allowed
                    // characters: "abcdefgh" fails as letters only, "abc123" fails on length, and
                    // "abcd1234" passes on to the checks below.
                    loadingView.stopLoading();
                    Toast.show("密码长度不得小于8位，且数字/符号/字母至少包含两项");
                    return;
                }

                // Both values are compared after trimming, so differing outer spaces do not count
                // as a mismatch.
                if (!newPassword.equals(newPassword2)) {
                    loadingView.stopLoading();
                    Toast.show("两次填写的新密码不一致");
                    return;
                }

                if (newPassword.equals("") || newPassword2.equals("")) {
                    loadingView.stopLoading();
                    Toast.show("密码不能为空");
                    return;
                }

                if (newPassword.length() < PasswordLength || newPassword2.length() < PasswordLength) {
                    loadingView.stopLoading();
                    Toast.show("密码长度不能小于" + PasswordLength + "位");
                    return;
                }

                // The form field newpassword carries whatever UserModule.getPassword returns for
                // the new text, not the field contents directly.
                RequestBody requestBody = new FormEncodingBuilder()
                        .add("newpassword", UserModule.getPassword(newPassword))
                        .build();

                Request request = new CBSUserRequest(String.format(UrlTpl, Global.getServerHost()));

                // A success body is decoded into a User, and the request is sent as PATCH with the
                // form body.
                request.setDecoder(new GsonDecoder(User.class));
                request.patch(requestBody);
                request.setResponseHandler(new SimpleResponseHandler<User>() {
                    @Override
                    public void onSuccess(User user) {
                        loadingView.stopLoading();
                        Toast.show("设置密码成功");
                        finish();
                    }

                    @Override
                    public void onFailure(int statusCode, String errorBody) {
                        // The error body is parsed as ErrorResponse and its message is shown; a
                        // body that is not valid JSON throws JsonSyntaxException and falls back to
                        // the generic retry message.
                        loadingView.stopLoading();
                        try {
                            Gson gson = new Gson();
                            ErrorResponse errorResponse = gson.fromJson(errorBody,
                                    ErrorResponse.class);
                            Toast.show(errorResponse.getErrorMsg());
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            Toast.show("服务出错，请稍后重试");
                        }
                    }

                    @Override
                    public void onException(Request request, Exception exception) {
                        // Transport-level errors arrive here instead of in onFailure; the overlay
                        // is stopped and the generic retry message is shown.
                        super.onException(request, exception);
                        loadingView.stopLoading();
                        Toast.show("服务出错，请稍后重试");
                    }
                });
                // The decoder, verb and handler are all set on the request before it is sent.
                Global.getHttpClient().send(request);
            }
        });
    }
}
