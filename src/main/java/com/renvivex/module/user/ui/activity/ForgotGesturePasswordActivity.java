/*
 * Lets a user who forgot the gesture password prove ownership of a phone number. The get-code
 * button requests an SMS verification code, and the submit button sends the number and code to
 * UserModule.verifyCode. On success it opens ForgotModifyGesturePasswordActivity and closes this
 * screen; failures only show a toast. The only state kept between clicks is the time of the last
 * code request, which throttles resends.
 */
package com.renvivex.module.user.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.log.L;
import com.renvivex.module.user.ModuleHandler;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.ui.R;
import com.renvivex.ui.toast.Toast;
import com.renvivex.verifyservice.VerifyServiceHandler;
import com.renvivex.widget.loadingframelayout.LoadingFrameLayout;

public class ForgotGesturePasswordActivity extends CBSActivity {

	private static final String TAG = ForgotGesturePasswordActivity.class.getName();
	/**
	 * Seconds a user must wait between code requests; it is multiplied by 1000 wherever it is
	 * compared with millisecond timestamps.
	 */
	private static final int VerifyCodeRetryInterval = 60;
	/**
	 * Starts at 0 so the first request always passes, because the elapsed time then far exceeds
	 * the interval and the remaining wait comes out negative.
	 */
	private long lastVerifyCodeTimestamp = 0;
	private EditText usernameView;
	private EditText verifyCodeView;
	private LoadingFrameLayout loadingView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cbs_user_forgotgesturepassword);
		loadingView = (LoadingFrameLayout) findViewById(R.id.forgotgesturepassword_loading);
		usernameView = (EditText) findViewById(R.id.forgotgesturepassword_username);
		verifyCodeView = (EditText) findViewById(R.id.forgotgesturepassword_verifycode);

		findViewById(R.id.forgotgesturepassword_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.forgotgesturepassword_getcode).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Whole seconds left in the wait, truncated toward zero. With the last request
				// 15000 ms ago, (60000 - 15000) / 1000 = 45; at 59500 ms it gives 0 and the
				// request goes through.
				int dt = (int) ((VerifyCodeRetryInterval * 1000 - (System.currentTimeMillis() - lastVerifyCodeTimestamp)) / 1000);
				if(dt > 0) {
					Toast.show("验证码已发送, 请" + dt + "秒后再发送");
					return;
				}
				if(usernameView.getText().toString().trim().length() != 11) {
					Toast.show("手机号不足11位");
					return;

				}
				UserModule.sendVerifyCode(usernameView.getText().toString(), new DefaultVerifyServiceHandler());
				Toast.show("验证码已发送, 请查收");
				// The timestamp is set as soon as the request is issued, before any reply, and
				// DefaultVerifyServiceHandler never resets it, so a failed send still blocks
				// retries for the full interval.
				lastVerifyCodeTimestamp = System.currentTimeMillis();
			}
		});

		findViewById(R.id.forgotgesturepassword_submit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String username = usernameView.getText().toString().trim();
				if(username.length() != 11) {
					Toast.show("手机号不足11位");
					return;
				}
				String verifyCode = verifyCodeView.getText().toString().trim();
				if(verifyCode.length() < 1) {
					Toast.show("请填写验证码");
					return;
				}
				// Every callback below stops the loading view; on success the next screen takes
				// over and this one finishes.
				loadingView.startLoading();
				UserModule.verifyCode(username, verifyCode, new ModuleHandler() {

					@Override
					public void onSuccess(Object object) {
						loadingView.stopLoading();
						Intent intent = new Intent(ForgotGesturePasswordActivity.this, ForgotModifyGesturePasswordActivity.class);
						startActivity(intent);
						finish();
					}

					@Override
					public void onFailure(int code, String text) {
						// For code 999 the server text is shown as is; any other code gets a
						// generic retry message.
						if(code == 999) {
							Toast.show(text);
						}
						else {
							Toast.show("验证失败，请重试");
						}
						loadingView.stopLoading();
					}

					@Override
					public void onException(Exception e) {
						Toast.show("验证失败，请重试");
						loadingView.stopLoading();
					}
				});
			}
		});
	}

	/**
	 * Callback for code requests: receipt is only logged, and a failure shows the service's
	 * message.
	 */
	protected class DefaultVerifyServiceHandler implements VerifyServiceHandler {

		@Override
		public void onCodeReceived(String code) {
			L.e(TAG, "verify code received");
		}

		@Override
		public void onFailure(int code, String message) {
			Toast.show(message);
		}

	}
}
