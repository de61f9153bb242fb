/*
 * Adds a phone number to the user's account in two steps: request a verification code for the
 * number, then submit the number together with the code. The code button checks the number, blocks
 * a new request within 60 seconds of the last code, and asks gtVerifyService to send one; a
 * reported code starts the countdown and records the time. The submit button form-posts the number
 * and code and closes the screen on success. The shared GTVerifyService instance is released in
 * onDestroy.
 */
package com.quatania.guguxinge.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.applicationutils.Global;
import com.renvivex.module.user.ui.network.CBSUserUIRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.ui.toast.Toast;
import com.renvivex.verifyservice.VerifyServiceHandler;
import com.renvivex.widget.countdownview.CountDownView;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.verifyservice.GTVerifyService;
import com.squareup.okhttp.FormEncodingBuilder;
import com.umeng.analytics.MobclickAgent;

public class PhoneAddActivity extends CBSActivity {

    private EditText phoneView;
    private EditText verifycodeView;
    private CountDownView verifyView;
    private Button submitView;
    /**
     * Only the host is filled in by String.format; "{uid}" is left in the string passed to the
     * request.
     */
    private String url = "%s/competition/api/v1/users/{uid}/phonenumbers";
    private static final int VerifyCodeRetryInterval = 60;
    private GTVerifyService gtVerifyService;

    /**
     * Time of the last code reported by the verify service; 0 means none yet, or that the last
     * request failed, so a new request is allowed at once.
     */
    private long lastVerifyCodeTimestamp = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_add);
        gtVerifyService = GTVerifyService.getInstance();
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        phoneView = (EditText) findViewById(R.id.phone_add_phone);
        verifycodeView = (EditText) findViewById(R.id.phone_add_verifycode);
        verifyView = (CountDownView) findViewById(R.id.phone_add_getverifycode);
        submitView = (Button) findViewById(R.id.phone_add_submit);
        verifyView.setTextFormat("ss秒后重试");
        verifyView.setFinalText("获取验证码");
        verifyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneView.getText().toString();
                if (phone.equals("")) {
                    Toast.show( "请输入手机号");
                    return;
                }
                // Numbers shorter than 11 characters are rejected; longer ones are accepted here.
                if (phone.length() < 11) {
                    Toast.show("请输入有效的手机号码");
                    return;
                }
                // Seconds left in the 60-second wait. With a code received 20 s ago, (60000 -
                // 20000) / 1000 = 40, so the request is blocked; with the timestamp at 0 the
                // result is far below zero and the request goes ahead.
                int timeDiff = (int) ((VerifyCodeRetryInterval * 1000 - (System.currentTimeMillis() - lastVerifyCodeTimestamp)) / 1000);
                if (timeDiff > 0) {
                    Toast.show("验证码已发送, 请等待1分钟后再次发送");
                    return;
                }
                gtVerifyService.sendVerifyCode(PhoneAddActivity.this, phone, new VerifyServiceHandler() {

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        verifyView.stop();
                        verifyView.setText("获取验证码");
                        // Resetting the timestamp lets the user ask again straight away after a
                        // failure.
                        lastVerifyCodeTimestamp = 0;
                    }

                    @Override
                    public void onCodeReceived(String verifyCode) {
                        Toast.show("验证码已发送, 请查收");
                        // The countdown ends at the same moment the retry check above starts
                        // allowing a new request, since both use VerifyCodeRetryInterval from now.
                        verifyView.setDeadline(System.currentTimeMillis() + VerifyCodeRetryInterval * 1000);
                        verifyView.start();
                        lastVerifyCodeTimestamp = System.currentTimeMillis();
                    }
                });
                hideSoftInput();
            }
        });
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The analytics event is logged on every tap, before the code is checked.
                MobclickAgent.onEvent(PhoneAddActivity.this, "NewCompCellDone");
                String phone = phoneView.getText().toString();
                String verifycode = verifycodeView.getText().toString();
                if (verifycode.equals("")) {
                    Toast.show("请输入验证码");
                    return;
                }
                CBSUserUIRequest userUIRequest = new CBSUserUIRequest(PhoneAddActivity.this,String.format(url, Global.getServerHost()));
                // Sends the number and code as form fields; the response handler is set before
                // send(), so it is in place when the reply arrives.
                FormEncodingBuilder builder = new FormEncodingBuilder()
                        .add("phonenumber", phone)
                        .add("verifycode", verifycode);
                userUIRequest.post(builder.build());
                userUIRequest.setResponseHandler(new SimpleResponseHandler() {
                    @Override
                    public void onSuccess(Object object) {
                        Toast.show("手机号添加成功");
                        finish();
                    }

                    @Override
                    public void onFailure(int statusCode, String content) {
                        Toast.show("手机号添加失败");
                    }

                    @Override
                    public void onException(Request request, Exception error) {
                        super.onException(request, error);
                        Toast.show("手机号添加失败");
                    }
                });
                Global.getHttpClient().send(userUIRequest);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the verify service instance obtained in onCreate once this screen is destroyed.
        gtVerifyService.destory();
    }
}
