/*
 * Runs the account-deletion screen for the logged-in user. The user types the phone number that
 * matches the current account's user name and requests an SMS code through the shared
 * GTVerifyService. After confirming a dialog, deleteUser sends a DELETE request carrying that
 * code. lastVerifyCodeTimestamp and the CountDownView together limit code requests to one per
 * minute. On success the activity returns RESULT_OK and closes, and onDestroy stops the countdown
 * and releases the verify service.
 */
package com.quatania.guguxinge.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.application.activity.CBSDialogFragment;
import com.renvivex.applicationutils.Global;
import com.renvivex.applicationutils.network.ErrorResponse;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.ui.toast.Toast;
import com.renvivex.utils.F;
import com.renvivex.verifyservice.VerifyServiceHandler;
import com.renvivex.widget.countdownview.CountDownView;
import com.renvivex.widget.loadingframelayout.LoadingFrameLayout;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.dialog.ConfirmDialogFragment;
import com.quatania.guguxinge.verifyservice.GTVerifyService;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

public class MyDeleteUserActivity extends CBSActivity {

    private static final int VerifyCodeRetryInterval = 60;
    private CountDownView getVerifyCodeView;
    private GTVerifyService gtVerifyService;
    private long lastVerifyCodeTimestamp = 0;
    private LoadingFrameLayout loadingView;
    private EditText userNameView;
    private EditText verifyCodeView;

    /**
     * String.format fills only the leading %s with the server host; the {uid} token stays in the
     * URL text as written.
     */
    private static final String Url_delete = "%s/user/api/v1/users/{uid}/delete";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cbs_user_delete);

        findViewById(R.id.cbs_user_delete_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });

        // The verify service is fetched here, before any click handler can use it; onDestroy calls
        // destory on this same instance.
        gtVerifyService = GTVerifyService.getInstance();
        userNameView = (EditText) findViewById(R.id.cbs_user_delete_username);
        verifyCodeView = (EditText) findViewById(R.id.cbs_user_delete_verifycode);
        getVerifyCodeView = (CountDownView) findViewById(R.id.cbs_user_delete_getverifycode);
        // This uses the same layout id as loadingView below, so clearing the animation here
        // affects the overlay shown during deletion.
        LoadingFrameLayout loadingFrameLayout = (LoadingFrameLayout) findViewById(R.id.cbs_user_delete_loading);
        loadingFrameLayout.setLoadingAnimation(null);

        loadingView = (LoadingFrameLayout) findViewById(R.id.cbs_user_delete_loading);
        getVerifyCodeView.setTextFormat("ss秒后重试");
        getVerifyCodeView.setFinalText("获取验证码");
        getVerifyCodeView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String userName = userNameView.getText().toString().trim();
                if (TextUtils.isEmpty(userName)) {
                    Toast.show("请输入手机号");
                    return;
                }
                // Only the number of the logged-in account is accepted, so this screen cannot
                // request a code for another number.
                if (!userName.equals(UserModule.getUser().getUserName())) {
                    Toast.show("请输入当前账户的手机号");
                    return;
                }

                // The cooldown counts from the last successful send. If the timestamp is 20000 ms
                // old, seconds = (60000 - 20000) / 1000 = 40 and the request is refused. At 59500
                // ms the division truncates to 0 and the request is allowed. The initial timestamp
                // of 0 gives a large negative value, so the first click always passes.
                long curtime = System.currentTimeMillis();
                int seconds = (int) ((60000L - (curtime - lastVerifyCodeTimestamp)) / 1000L);

                if (seconds > 0) {
                    Toast.show("验证码已发送, 请等待1分钟后再次发送");
                    return;
                }

                gtVerifyService.sendVerifyCode(MyDeleteUserActivity.this, userName, new VerifyServiceHandler() {
                    @Override
                    public void onCodeReceived(String code) {
                        Toast.show("验证码已发送, 请查收");
                        // The visible deadline starts when the code is received, but the cooldown
                        // starts at curtime, taken at the click. The button countdown can
                        // therefore run a little past the moment another request is allowed.
                        getVerifyCodeView.setDeadline(System.currentTimeMillis() + 60000L);
                        getVerifyCodeView.start();
                        lastVerifyCodeTimestamp = curtime;
                    }

                    @Override
                    public void onFailure(int statusCode, String body) {
                        getVerifyCodeView.stop();
                        getVerifyCodeView.setText("获取验证码");
                        // Resetting the timestamp to 0 lets the user retry at once after a failed
                        // send.
                        lastVerifyCodeTimestamp = 0;
                    }
                });
            }
        });

        findViewById(R.id.cbs_user_delete_submit).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                final String userName = userNameView.getText().toString().trim();
                final String verifyCode = verifyCodeView.getText().toString().trim();

                if (TextUtils.isEmpty(userName)) {
                    Toast.show("请输入手机号");
                    return;
                }

                if (!userName.equals(UserModule.getUser().getUserName())) {
                    Toast.show("请输入当前账户的手机号");
                    return;
                }

                if (TextUtils.isEmpty(verifyCode)) {
                    Toast.show("请输入短信验证码");
                    return;
                }

                // The dialog warns that data cannot be recovered, and deleteUser runs only from
                // its confirm listener; cancelling sends nothing.
                final ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();

                confirmDialogFragment.setTitle("确认注销帐号").setContent("即将注销您的账号和相关数据，注销后数据不可恢复，是否确认注销？").setsubmitMsg("确定").setCancel(true).setOnConfirmListener(new ConfirmDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConfirm(CBSDialogFragment dialog) {
                        confirmDialogFragment.dismiss();
                        deleteUser();
                    }
                });

                confirmDialogFragment.show(getSupportFragmentManager(), "confirm");
            }
        });
    }

    /**
     * Sends the deletion request asynchronously through the global HTTP client. The loading
     * overlay stays up until one of the three handler callbacks stops it.
     */
    private void deleteUser() {
        loadingView.startLoading();

        // The code is read from the field again at send time, without the trim applied in the
        // submit check.
        final RequestBody requestBody = new FormEncodingBuilder().add("code", verifyCodeView.getText().toString()).build();

        final Request request = new CBSUserRequest(String.format(Url_delete, Global.getServerHost())).delete(requestBody).setResponseHandler(new SimpleResponseHandler() {
            public void onSuccess(Object object) {
                loadingView.stopLoading();
                // RESULT_OK tells the calling activity the account was deleted, and it is set
                // before this screen closes.
                setResult(RESULT_OK);
                finish();
            }

            public void onFailure(int httpStatusCode, String content) {
                loadingView.stopLoading();
                try {
                    // Error bodies are parsed as ErrorResponse JSON. If parsing or reading the
                    // message throws, the exception is swallowed and no toast appears.
                    ErrorResponse errorResponse = F.getGson().fromJson(content, ErrorResponse.class);
                    Toast.show(errorResponse.getErrorMsg());
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onException(Request req, Exception exception) {
                super.onException(req, exception);
                loadingView.stopLoading();
                Toast.show("获取失败，请稍后重试");
            }
        });

        Global.getHttpClient().send(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown and releases the verify service together with the activity.
        getVerifyCodeView.stop();
        gtVerifyService.destory();

    }
}
