/*
 * Registration screen built on the user module's RegisterActivity, adding an agreement checkbox
 * and its own verify-code button. Submit reaches the inherited onClick only when the box is
 * checked. The code button enforces a one-minute wait and checks the number's length. It then asks
 * UserModule.checkUser whether the account exists, and asks GTVerifyService to send a code only
 * for a new user. lastVerifyCodeTimestamp is set when a code arrives. It is reset to 0 on every
 * failure path, so the button works again at once.
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.renvivex.applicationutils.network.ErrorResponse;
import com.renvivex.log.L;
import com.renvivex.module.user.ModuleHandler;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.ui.activity.RegisterActivity;
import com.renvivex.ui.toast.Toast;
import com.renvivex.utils.F;
import com.renvivex.verifyservice.VerifyServiceHandler;
import com.renvivex.widget.countdownview.CountDownView;
import com.renvivex.widget.loadingframelayout.LoadingFrameLayout;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.verifyservice.GTVerifyService;

public class MyRegisterActivity extends RegisterActivity {
    private static final String TAG = MyRegisterActivity.class.getName();
    private GTVerifyService gtVerifyService;
    private CheckBox agreeView;
    private EditText userNameView;
    private CountDownView getVerifyCodeView;
    private static final int VerifyCodeRetryInterval = 60;
    /**
     * Time in milliseconds when the last code was delivered; 0 means no wait is in force.
     */
    private long lastVerifyCodeTimestamp = 0;


    @Override
    protected boolean needPwd2() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gtVerifyService = GTVerifyService.getInstance();
        userNameView = (EditText) findViewById(R.id.cbs_user_register_username);
        getVerifyCodeView = (CountDownView) findViewById(R.id.cbs_user_register_getverifycode);
        agreeView = (CheckBox) findViewById(R.id.cbs_user_register_agree);
        LoadingFrameLayout loadingFrameLayout = (LoadingFrameLayout) findViewById(R.id.cbs_user_register_loading);
        loadingFrameLayout.setLoadingAnimation(null);
        TextView agreementView = (TextView) findViewById(R.id.cbs_user_register_agreement);
        // Underlines the agreement text through its paint so it reads as a link.
        agreementView.getPaint().setUnderlineText(true);
        agreementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyRegisterActivity.this, RegisterAgreementActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.cbs_user_register_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (agreeView.isChecked()) {
                    // Passes the submit view to the superclass's onClick.
                    MyRegisterActivity.this.onClick(v);
                } else {
                    Toast.show("请先同意用户协议");
                }
            }
        });
        getVerifyCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Integer division truncates toward zero. For example, 20000 ms after a send,
                // (60000-20000)/1000 = 40, so the user is told to wait. At 59500 ms the result is
                // 0, and the send goes ahead. When the timestamp is 0, the result is large and
                // negative.
                int seconds = (int) ((60 * 1000 - (System.currentTimeMillis() - lastVerifyCodeTimestamp)) / 1000);
                if (seconds > 0) {
                    Toast.show("验证码已发送, 请等待1分钟后再次发送");
                    return;
                }
                final String mobile = userNameView.getText().toString().trim();
                // Only the length of the trimmed text is checked, so any 11 characters pass.
                if (mobile.length() != 11) {
                    Toast.show("请输入有效的手机号码");
                    return;
                }
                UserModule.checkUser(mobile, new ModuleHandler<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        // A true result means the account already exists. The countdown stops, the
                        // button text is restored and the timestamp is cleared, so the user can
                        // retry at once.
                        if (result) {
                            Toast.show("用户已存在");
                            getVerifyCodeView.stop();
                            getVerifyCodeView.setText("获取验证码");
                            lastVerifyCodeTimestamp = 0;
                        } else {
                            gtVerifyService.sendVerifyCode(MyRegisterActivity.this, userNameView.getText().toString(), new VerifyServiceHandler() {
                                @Override
                                public void onCodeReceived(String verifyCode) {
                                    Toast.show("验证码已发送, 请查收");
                                    // The countdown deadline and the timestamp both mark 60
                                    // seconds from now, so the display and the wait check run out
                                    // together.
                                    getVerifyCodeView.setDeadline(System.currentTimeMillis() + 60 * 1000);
                                    getVerifyCodeView.start();
                                    lastVerifyCodeTimestamp = System.currentTimeMillis();
                                }

                                @Override
                                public void onFailure(int statusCode, String message) {
                                    getVerifyCodeView.stop();
                                    getVerifyCodeView.setText("获取验证码");
                                    lastVerifyCodeTimestamp = 0;
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        L.w(TAG, "code: " + code + "\tmessage: " + message);
                        getVerifyCodeView.stop();
                        getVerifyCodeView.setText("获取验证码");
                        lastVerifyCodeTimestamp = 0;
                        // The failure message is read as ErrorResponse JSON; if it does not parse,
                        // the stack trace is printed and no toast appears.
                        try {
                            ErrorResponse response = F.getGson().fromJson(message, ErrorResponse.class);
                            Toast.show(response.getErrorMsg());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onException(Exception exception) {
                        L.w(TAG, "", exception);
                        getVerifyCodeView.stop();
                        getVerifyCodeView.setText("获取验证码");
                        lastVerifyCodeTimestamp = 0;
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the verify service obtained in onCreate through its destory method.
        this.gtVerifyService.destory();
    }
}
