/*
 * Checks that the user owns a phone number before continuing to ZhidingApplicationActivity.
 * onCreate needs a nonzero specifiedrulegroupid extra. It then wires the back button, a countdown
 * button that asks GTVerifyService to send a code, and a submit button that PATCHes the phone and
 * code as a form to the checkphone endpoint. The send button and its callbacks share
 * lastVerifyCodeTimestamp to keep sends at least 60 seconds apart. onDestroy stops the countdown
 * and releases the verify service.
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.renvivex.applicationutils.Global;
import com.renvivex.applicationutils.network.ErrorResponse;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.ui.toast.Toast;
import com.renvivex.utils.F;
import com.renvivex.verifyservice.VerifyServiceHandler;
import com.renvivex.widget.countdownview.CountDownView;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.verifyservice.GTVerifyService;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

public class ZhidingVerifyPhoneActivity  extends BaseBindActivity {
    private EditText userNameView;
    private EditText verifyCodeView;
    private CountDownView getVerifyCodeView;
    /**
     * Group id read from the launching intent and passed unchanged to ZhidingApplicationActivity
     * after a successful check; 0 means the extra was missing.
     */
    private int specifiedrulegroupid;
    final private static String  url = "%s/specified/api/v1/checkphone";
    private GTVerifyService gtVerifyService;
    /**
     * Minimum gap in seconds between two code requests. The countdown deadline in onCodeReceived
     * uses a literal 60 * 1000 ms, so both must change together.
     */
    private final static int VerifyCodeRetryInterval = 60;
    /**
     * Click time in milliseconds of the last send that reached onCodeReceived. 0 means no send is
     * pending, which makes the wait check pass.
     */
    private long lastVerifyCodeTimestamp = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhiding_verifyphone);

        //参数判断
        specifiedrulegroupid =  getIntent().getIntExtra("specifiedrulegroupid", 0);
        // getIntExtra returns 0 when the extra is absent, so a missing id ends the activity here
        // before any view or listener is set up.
        if (specifiedrulegroupid == 0){
            Toast.show("参数错误");
            finish();
            return;
        }

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZhidingVerifyPhoneActivity.this.finish();

            }
        });

        gtVerifyService = GTVerifyService.getInstance();
        userNameView = (EditText) findViewById(R.id.verify_phone);
        verifyCodeView =  (EditText) findViewById(R.id.verify_verifycode);
        getVerifyCodeView = (CountDownView)findViewById(R.id.verify_getverifycode);
        getVerifyCodeView.setTextFormat("ss秒后重试");
        getVerifyCodeView.setFinalText("获取验证码");
        getVerifyCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String phone = userNameView.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    Toast.show("请输入手机号");
                    return;
                }
                // Captured once per click and stored later by onCodeReceived, so the recorded time
                // is the click time, not the moment the code arrives.
                final long curtime = System.currentTimeMillis();
                // Remaining wait in whole seconds, truncated by integer division. At 15,000 ms
                // after the last send, (60,000 - 15,000) / 1000 = 45, so the click is refused. At
                // 59,500 ms it is 500 / 1000 = 0, so the click is allowed. With the timestamp at 0
                // the result is negative.
                int retrySeconds = (int) ((VerifyCodeRetryInterval * 1000 - (curtime - lastVerifyCodeTimestamp)) / 1000);
                if (retrySeconds > 0){
                    Toast.show("验证码已发送, 请等待1分钟后再次发送");
                    return;
                }
                // Only the length is checked, and only after the empty and wait checks.
                if (phone.length() != 11){
                    Toast.show("请输入有效的手机号码");
                    return;
                }
                gtVerifyService.sendVerifyCode(ZhidingVerifyPhoneActivity.this, phone, new VerifyServiceHandler() {
                    @Override
                    public void onCodeReceived(String verifyCode) {
                        Toast.show("验证码已发送, 请查收");
                        // The deadline counts from the callback time, and the timestamp below is
                        // set only on success, so a failed send never blocks the next attempt.
                        getVerifyCodeView.setDeadline(System.currentTimeMillis() + 60 * 1000);
                        getVerifyCodeView.start();
                        lastVerifyCodeTimestamp = curtime;
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // The countdown is stopped, the label is restored by hand and the
                        // timestamp is cleared, so a new code can be requested at once.
                        getVerifyCodeView.stop();
                        getVerifyCodeView.setText("获取验证码");
                        lastVerifyCodeTimestamp = 0;
                    }

                });
            }
        });
        findViewById(R.id.verify_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submit repeats the empty-phone check but not the 11-character check, and does
                // not look at lastVerifyCodeTimestamp.
                final String username = userNameView.getText().toString().trim();
                if (TextUtils.isEmpty(username)) {
                    Toast.show("请输入手机号");
                    return;
                }
                String verifycode = verifyCodeView.getText().toString().trim();
                if (TextUtils.isEmpty(verifycode)) {
                    Toast.show("请输入验证码");
                    return;
                }

                RequestBody bodyBuilder = new FormEncodingBuilder()
                        .add("phone", username)
                        .add("code", verifycode)
                        .build();
                Request request = new CBSUserRequest(String.format(url, Global.getServerHost())).patch(bodyBuilder)
                        .setResponseHandler(new SimpleResponseHandler() {
                            @Override
                            public void onSuccess(Object response) {
                                // The phone goes on with the group id; this activity is not
                                // finished, so going back returns here.
                                Intent intent = new Intent(ZhidingVerifyPhoneActivity.this, ZhidingApplicationActivity.class);
                                intent.putExtra("phone", username);
                                intent.putExtra("specifiedrulegroupid",  specifiedrulegroupid);
                                startActivity(intent);
                            }

                            @Override
                            public void onFailure(int errno, String errBody) {
                                try{
                                    // errBody is parsed as JSON into ErrorResponse and its message
                                    // is shown. If parsing or showing throws, the exception is
                                    // caught and no message appears.
                                    ErrorResponse errorResponse = F.getGson().fromJson(errBody, ErrorResponse.class);
                                    Toast.show(errorResponse.getErrorMsg());
                                } catch (Exception e){

                                }
                            }
                            @Override
                                public void onException(Request request, Exception e) {
                                super.onException(request, e);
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
        // 参数错误时 onCreate 提前返回，控件未初始化
        if (getVerifyCodeView != null) {
            getVerifyCodeView.stop();
        }
        if (gtVerifyService != null) {
            gtVerifyService.destory();
        }
    }

}
