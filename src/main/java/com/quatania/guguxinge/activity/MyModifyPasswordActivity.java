/*
 * Lets a logged-in user change the password in two stages from one submit tap. First a HEAD
 * request checks the user name, together with the value UserModule.getPassword returns for the
 * typed old password, against the server. Only a successful response moves on: the new password is
 * checked locally against a pattern and against its confirmation, then passed to
 * UserModule.modifyPassword. loadingView starts on the tap, and every path that ends stops it. A
 * forgot-password link opens UserKit's recovery flow.
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renvivex.application.activity.CBSActivityResultHandler;
import com.renvivex.applicationutils.Global;
import com.renvivex.applicationutils.network.ErrorResponse;
import com.renvivex.log.L;
import com.renvivex.module.user.ModuleHandler;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.module.user.ui.UserKit;
import com.renvivex.module.user.ui.activity.ModifyPasswordActivity;
import com.renvivex.network.Request;
import com.renvivex.network.Response;
import com.renvivex.network.ResponseHandler;
import com.renvivex.ui.toast.Toast;
import com.renvivex.utils.F;
import com.renvivex.widget.loadingframelayout.LoadingFrameLayout;
import com.quatania.guguxinge.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Pattern;

/**
 * 修改密码
 */
public class MyModifyPasswordActivity extends ModifyPasswordActivity {
    /**
     * Log tag for the warnings written when the modify call fails or throws.
     */
    private static final String TAG = MyModifyPasswordActivity.class.getCanonicalName();

    private EditText oldPasswordView;
    private EditText newPasswordView;
    private EditText newPasswordView2;
    private LoadingFrameLayout loadingView;
    private TextView forgetView;

    /**
     * Minimum length, matching the {8,} quantifier in the pattern.
     */
    private static final int PasswordLength = 8;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingView = (LoadingFrameLayout) findViewById(R.id.cbs_user_modifypassword_loading);
        loadingView.setLoadingAnimation(null);
        oldPasswordView = (EditText) findViewById(R.id.cbs_user_modifypassword_oldpassword);
        newPasswordView = (EditText) findViewById(R.id.cbs_user_modifypassword_newpassword);
        newPasswordView2 = (EditText) findViewById(R.id.cbs_user_modifypassword_newpassword2);
        loadingView = (LoadingFrameLayout) findViewById(R.id.cbs_user_modifypassword_loading);
        forgetView = (TextView) findViewById(R.id.cbs_user_modifypassword_forgrtpassword);
        findViewById(R.id.cbs_user_modifypassword_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The overlay starts before the old-password check and stays up across both
                // requests until one of the outcomes below stops it.
                loadingView.startLoading();

                // 先校验原密码是否正确
                Request request = new CBSUserRequest(String.format("%s/user/api/v1/users?username=%s&password=%s", Global.getServerHost(), encodeQueryValue(UserModule.getUser().getUserName()), encodeQueryValue(UserModule.getPassword(oldPasswordView.getText().toString()))))
                        .head()
                        .setResponseHandler(new ResponseHandler(){

                            @Override
                            public void onResponse(Response response) {
                                // Any successful status counts as the old password being correct;
                                // the HEAD response has no body to read.
                                if (response.isSuccessful()){
                                    String newPassword = newPasswordView.getText().toString().trim();
                                    String newPassword2 = newPasswordView2.getText().toString().trim();
                                    // 校验新密码是否符合规则
                                    String passwordRegx = "^(?![0-9]+$)(?![a-zA-Z]+$)(?![-*/+.~!@#$%^&*()]+$)[0-9a-zA-Z-*/+.~!@#$%^&*()]{8,}$";

                                    // Accepts eight or more characters drawn from digits, letters
                                    // and the symbols in the class, but not made only of digits,
                                    // only of letters or only of symbols. For example, abcd1234
                                    // passes, 12345678 and abcdefgh fail, and any space fails.
                                    Pattern patPwd = Pattern.compile(passwordRegx);
                                    // Checked first, so empty or short input stops here with the
                                    // rule message; for example, "abc12" shows this toast rather
                                    // than the length one.
                                    if (!patPwd.matcher(newPassword).matches()) {
                                        loadingView.stopLoading();
                                        Toast.show("密码长度不得小于8位，且数字/符号/字母至少包含两项");
                                        // 校验两次密码是否一致
                                    }else if (!newPassword.equals(newPassword2)) {
                                        // The confirmation must equal the new password after both
                                        // are trimmed.
                                        loadingView.stopLoading();
                                        Toast.show("两次填写的新密码不一致");
                                        // 校验字符串是否为空
                                    } else if (newPassword.equals("") || newPassword2.equals("")) {
                                        loadingView.stopLoading();
                                        Toast.show("密码不能为空");
                                        // 校验字符串长度是否满足要求
                                    } else if ((newPassword.length() < PasswordLength || newPassword2.length() < PasswordLength)) {
                                        loadingView.stopLoading();
                                        Toast.show("密码长度不能小于" + PasswordLength + "位");
                                        // 通过以上校验则提交后台校验
                                    } else {
                                        // The old password is sent trimmed and the new one is read
                                        // from its field and trimmed again; the confirmation is
                                        // not sent.
                                        UserModule.modifyPassword(oldPasswordView.getText().toString().trim(), newPasswordView.getText().toString().trim(), new ModuleHandler() {
                                            @Override
                                            public void onSuccess(Object o) {
                                                // On success the screen returns RESULT_OK and
                                                // closes.
                                                loadingView.stopLoading();
                                                setResult(RESULT_OK);
                                                Toast.show("修改成功");
                                                finish();
                                            }

                                            @Override
                                            public void onFailure(int code, String message) {
                                                loadingView.stopLoading();
                                                // Parse errors in the failure body are swallowed, so
                                                // a non-JSON message shows no toast but is still
                                                // logged below.
                                                try {
                                                    ErrorResponse error = F.getGson().fromJson(message, ErrorResponse.class);
                                                    Toast.show(error.getErrorMsg());
                                                } catch (Exception e) {

                                                }

                                                L.w(TAG, "code: " + code + "\tmessage: " + message);
                                            }

                                            @Override
                                            public void onException(Exception exception) {
                                                // Exceptions from the modify call are only logged;
                                                // no toast is shown.
                                                loadingView.stopLoading();
                                                L.w(TAG, "", exception);
                                            }
                                        });
                                    }

                                }else {

                                    // Any unsuccessful response to the check, server errors
                                    // included, is reported as a wrong old password.
                                    Toast.show("原密码不正确");
                                    loadingView.stopLoading();
                                }
                            }

                            @Override
                            public void onException(Request request, Exception exception) {

                                // A network exception during the check shows a retry message.
                                Toast.show("密码验证失败, 请重试");
                                loadingView.stopLoading();
                            }
                        });

                Global.getHttpClient().send(request);

            }
        });

        // Draws the forgot-password link underlined and anti-aliased.
        forgetView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        forgetView.getPaint().setAntiAlias(true);
        forgetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler is empty, so nothing here reacts to the outcome of the recovery
                // flow.
                UserKit.forgotPassword(MyModifyPasswordActivity.this, new CBSActivityResultHandler() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {

                    }
                });
            }
        });

    }

    /**
     * Returns null for null and otherwise percent-encodes as UTF-8 form data, so + or & in the
     * user name or password value stays inside its own parameter.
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
