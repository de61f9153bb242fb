/*
 * Resets an account password with an SMS verification code. One button requests the code for an
 * 11-digit phone number; another validates the new password and calls UserModule.forgotPassword
 * with the number, password and code. All clicks go through the single onClick, which dispatches
 * by view id. Subclasses can change the layout by overriding getContentView and can turn on a
 * second, confirming password field with needPwd2. A countdown on the request button and
 * lastVerifyCodeTimestamp together throttle code requests, and a failed request resets both.
 */
package com.renvivex.module.user.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.applicationutils.network.ErrorResponse;
import com.renvivex.log.L;
import com.renvivex.module.user.ModuleHandler;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.ui.R;
import com.renvivex.ui.toast.Toast;
import com.renvivex.utils.F;
import com.renvivex.verifyservice.VerifyServiceHandler;
import com.renvivex.widget.countdownview.CountDownView;
import com.renvivex.widget.loadingframelayout.LoadingFrameLayout;

public class ForgotPasswordActivity extends CBSActivity implements android.view.View.OnClickListener {

	private static final String TAG = ForgotPasswordActivity.class.getName();
	/**
	 * Minimum length, after trimming, of a new password; shorter ones are rejected before any
	 * network call.
	 */
	private static final int PasswordLength = 6;
	private static final int VerifyCodeRetryInterval = 60;
	private long lastVerifyCodeTimestamp = 0;
	private EditText userNameView;
	private EditText verifyCodeView;
	private EditText passwordView;
	private EditText passwordView2;
	private LoadingFrameLayout loadingView;
	private CountDownView getVerifyCodeView;

	/**
	 * Layout hook read once in onCreate; subclasses override this instead of calling
	 * setContentView.
	 */
	protected int getContentView() {
		return R.layout.cbs_user_forgotpassword;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setResult(RESULT_CANCELED);

		// Calls the superclass method directly, because this class's own setContentView throws.
		super.setContentView(getContentView());
		userNameView = (EditText) findViewById(R.id.cbs_user_forgotpassword_username);
		verifyCodeView = (EditText) findViewById(R.id.cbs_user_forgotpassword_verifycode);
		passwordView = (EditText) findViewById(R.id.cbs_user_forgotpassword_password);
		passwordView2 = (EditText) findViewById(R.id.cbs_user_forgotpassword_password2);
		loadingView = (LoadingFrameLayout) findViewById(R.id.cbs_user_forgotpassword_loading);
		getVerifyCodeView = (CountDownView) findViewById(R.id.cbs_user_forgotpassword_getverifycode);

		findViewById(R.id.cbs_user_forgotpassword_back).setOnClickListener(this);
		findViewById(R.id.cbs_user_forgotpassword_getverifycode).setOnClickListener(this);
		findViewById(R.id.cbs_user_forgotpassword_submit).setOnClickListener(this);
		if(needPwd2()) {
			passwordView2.setVisibility(View.VISIBLE);
		}
		else {
			passwordView2.setVisibility(View.GONE);
		}

		getVerifyCodeView.setTextFormat("ss秒后重试");
		getVerifyCodeView.setFinalText("获取验证码");
	}

	@Override
	public void setContentView(int layoutResId) {
		// Any call that resolves to this override fails at run time, so layouts must come through
		// getContentView.
		throw new RuntimeException("can not call this method directly, override getContentView() instead");
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.cbs_user_forgotpassword_back) {
			finish();
		}
		else if(id == R.id.cbs_user_forgotpassword_getverifycode) {
			long now = System.currentTimeMillis();
			// Whole seconds left before another request is allowed. With a request 20000 ms ago,
			// (60000 - 20000) / 1000 = 40, so the toast reports 40 seconds.
			int dt = (int) ((VerifyCodeRetryInterval * 1000 - (now - lastVerifyCodeTimestamp)) / 1000);
			if(dt > 0) {
				Toast.show("验证码已发送, 请" + dt + "秒后再发送");
				return;
			}

			String userName = userNameView.getText().toString().trim();
			if(userName.length() != 11) {
				Toast.show("手机号不足11位");
				return;
			}

			UserModule.sendVerifyCode(userName, new VerifyServiceHandler() {

				@Override
				public void onFailure(int reason, String message) {
					// On failure the countdown is stopped and the timestamp set back to 0, so the
					// user can ask for a new code at once.
					Toast.show(message);
					getVerifyCodeView.stop();
					getVerifyCodeView.setText("获取验证码");
					lastVerifyCodeTimestamp = 0;
				}

				@Override
				public void onCodeReceived(String code) {
				}
			});
			// The countdown and the timestamp both start right after the request is issued, before
			// its outcome is known.
			getVerifyCodeView.setDeadline(System.currentTimeMillis() + VerifyCodeRetryInterval * 1000);
			getVerifyCodeView.start();
			Toast.show("验证码已发送, 请查收");
			lastVerifyCodeTimestamp = now;
		}
		else if(id == R.id.cbs_user_forgotpassword_submit) {
			String pwd = passwordView.getText().toString().trim();
			String pwd2 = passwordView2.getText().toString().trim();
			// Checks run in order: equality, then emptiness, then length. So two different
			// passwords get the mismatch message even when one of them is empty.
			if(needPwd2()) {
				if (!pwd.equals(pwd2)) {
					Toast.show("两次密码输入不一致");
					return;
				}
				if (pwd.equals("") || pwd2.equals("")) {
					Toast.show("密码不能为空");
					return;
				}

				if (pwd.length() < PasswordLength || pwd2.length() < PasswordLength) {
					Toast.show("密码长度不得小于" + PasswordLength + "位");
					return;
				}
			}
			else {
				// Without the confirming field, only the first password is checked; the second
				// field is hidden and its contents are ignored.
				if (pwd.equals("")) {
					Toast.show("密码不能为空");
					return;
				}

				if (pwd.length() < PasswordLength) {
					Toast.show("密码长度不得小于" + PasswordLength + "位");
					return;
				}
			}
			loadingView.startLoading();
			// The number and password are sent trimmed and the verification code as typed; neither
			// the number nor the code is validated on this path.
			UserModule.forgotPassword(userNameView.getText().toString().trim(), passwordView.getText().toString().trim(), verifyCodeView.getText().toString(), new ModuleHandler() {

				@Override
				public void onSuccess(Object result) {
					// The loading view is not stopped because the activity finishes, and the
					// result stays the RESULT_CANCELED set in onCreate.
					Toast.show("重置成功");
					finish();
				}

				@Override
				public void onFailure(int code, String message) {
					loadingView.stopLoading();
					try {
						// The failure message is parsed as a JSON ErrorResponse. If parsing fails,
						// nothing is shown, and only the log line below records the failure.
						Toast.show(F.getGson().fromJson(message, ErrorResponse.class).getErrorMsg());
					} catch (Exception ignored) {
					}
					L.w(TAG, "code: " + code + "\tmessage: " + message);
				}

				@Override
				public void onException(Exception e) {
					loadingView.stopLoading();
					L.w(TAG, "", e);
				}
			});
		}
	}

	/**
	 * Handler that logs code receipt and shows failure messages; the request in onClick passes its
	 * own inline handler instead.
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

	/**
	 * Hook for subclasses: returning true shows the second password field and requires it to match
	 * the first.
	 */
	protected boolean needPwd2() {
		return false;
	}
}
