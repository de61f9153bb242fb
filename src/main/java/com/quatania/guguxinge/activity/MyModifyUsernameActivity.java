/*
 * Adds a cooldown-guarded verification-code request to the inherited username-change screen. A tap
 * on the countdown view first checks a 60-second cooldown and an 11-character trimmed input. It
 * then asks UserModule whether the name is taken, and only if it is not does it ask
 * GTVerifyService to send a code. Success starts the countdown and records when the code was sent.
 * Every failure path stops the countdown, restores the button label and zeroes the timestamp, so
 * the next tap is not held back by the cooldown.
 */
package com.quatania.guguxinge.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.renvivex.applicationutils.network.ErrorResponse;
import com.renvivex.log.L;
import com.renvivex.module.user.ModuleHandler;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.ui.activity.ModifyUserNameActivity;
import com.renvivex.ui.toast.Toast;
import com.renvivex.utils.F;
import com.renvivex.verifyservice.VerifyServiceHandler;
import com.renvivex.widget.countdownview.CountDownView;
import com.renvivex.widget.loadingframelayout.LoadingFrameLayout;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.verifyservice.GTVerifyService;

public class MyModifyUsernameActivity extends ModifyUserNameActivity {

    private static final String TAG = MyModifyUsernameActivity.class.getName();

    /**
     * Cooldown in seconds; it is scaled by 1000 both for the remaining-time check and for the
     * countdown deadline, so both use the same 60,000 ms window.
     */
    private static final int VerifyCodeRetryInterval = 60;

    private GTVerifyService gtVerifyService;

    private EditText userNameView;
    private CountDownView getVerifyCodeView;

    /**
     * A value of 0 means no code is pending: elapsed time is then far beyond the window, so the
     * cooldown check passes.
     */
    private long lastVerifyCodeTimestamp = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The service is kept in a field so onDestroy can release the same instance.
        gtVerifyService = GTVerifyService.getInstance();

        userNameView = (EditText)findViewById(R.id.cbs_user_modifyusername_username);
        getVerifyCodeView = (CountDownView)findViewById(R.id.cbs_user_modifyusername_getverifycode);

        LoadingFrameLayout mainLayout = (LoadingFrameLayout)findViewById(R.id.cbs_user_modifyusername_loading);
        mainLayout.setLoadingAnimation(null);

        getVerifyCodeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Integer division truncates, so a tap 59,500 ms after sending gives (60000 -
                // 59500) / 1000 = 0 and is allowed; at 15,000 ms it gives 45 and is blocked.
                int secondsRemaining = (int)((VerifyCodeRetryInterval*1000 - (System.currentTimeMillis() - lastVerifyCodeTimestamp)) / 1000);
                if (secondsRemaining > 0) {
                    Toast.show("\u9a8c\u8bc1\u7801\u5df2\u53d1\u9001, \u8bf7\u7b49\u5f851\u5206\u949f\u540e\u518d\u6b21\u53d1\u9001");
                    return;
                }

                final String userName = userNameView.getText().toString().trim();

                // Only the length of the trimmed text is checked, not its characters.
                if (userName.length() != 11) {
                    Toast.show("\u8bf7\u8f93\u5165\u6709\u6548\u7684\u624b\u673a\u53f7\u7801");
                    return;
                }

                UserModule.checkUser(userName, new ModuleHandler<Boolean>() {
                    @Override
                    public void onSuccess(Boolean e) {

                        // True means the user already exists, so no code is sent.
                        if (e) {
                            Toast.show("\u7528\u6237\u5df2\u5b58\u5728");
                        } else {
                            gtVerifyService.sendVerifyCode(MyModifyUsernameActivity.this, userNameView.getText().toString(), new VerifyServiceHandler() {
                                @Override
                                public void onCodeReceived(String verifyData) {

                                    Toast.show("\u9a8c\u8bc1\u7801\u5df2\u53d1\u9001, \u8bf7\u67e5\u6536");

                                    getVerifyCodeView.setDeadline(System.currentTimeMillis() + VerifyCodeRetryInterval * 1000);
                                    getVerifyCodeView.start();

                                    // The timestamp is recorded only once a code is reported sent,
                                    // which is what arms the cooldown above.
                                    lastVerifyCodeTimestamp = System.currentTimeMillis();
                                }

                                @Override
                                public void onFailure(int errno, String errmsg) {

                                    getVerifyCodeView.stop();

                                    getVerifyCodeView.setText("\u83b7\u53d6\u9a8c\u8bc1\u7801");
                                    // Zeroing the timestamp lets the user retry at once instead of
                                    // waiting out the window.
                                    lastVerifyCodeTimestamp = 0;
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String errmsg) {

                        getVerifyCodeView.stop();

                        getVerifyCodeView.setText("\u83b7\u53d6\u9a8c\u8bc1\u7801");
                        lastVerifyCodeTimestamp = 0;

                        L.w(TAG, "code: " + statusCode + "\t" + "message: " + errmsg);

                        // The error message is parsed as a JSON ErrorResponse; if parsing fails,
                        // the exception is caught and only its stack trace is printed, so no toast
                        // is shown.
                        try {
                            ErrorResponse errorResponse = F.getGson().fromJson(errmsg, ErrorResponse.class);

                            Toast.show(errorResponse.getErrorMsg());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onException(Exception e) {
                        // Same reset as the other failure paths, but the exception is only logged
                        // and no message is shown to the user.
                        getVerifyCodeView.stop();

                        getVerifyCodeView.setText("\u83b7\u53d6\u9a8c\u8bc1\u7801");
                        lastVerifyCodeTimestamp = 0;

                        L.w(TAG, "", e);
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the service obtained in onCreate once the screen is destroyed.
        gtVerifyService.destory();
    }
}
