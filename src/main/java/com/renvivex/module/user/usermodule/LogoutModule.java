/*
 * Logs the user out synchronously. It clears the user in UserModule, calls the listener's
 * afterLogin and loginFinished with null, then calls the handler's onSuccess with null. The
 * listener's beforeLogin can stop this, and the handler then gets error number 99997 instead.
 */
package com.renvivex.module.user.usermodule;

import android.content.Context;

import com.renvivex.applicationutils.network.ErrorResponse;
import com.renvivex.module.user.LoginListener;
import com.renvivex.module.user.ModuleHandler;
import com.renvivex.module.user.UserModule;
import com.renvivex.runtimecache.RuntimeCache;
import com.google.gson.Gson;

public class LogoutModule {
	private static final String TAG = LogoutModule.class.getName();

	protected RuntimeCache runtimeCache;

	private LoginListener loginListener;
	private ModuleHandler moduleHandler = null;

	public LogoutModule(Context context, LoginListener loginListener, ModuleHandler moduleHandler) {
		runtimeCache = new RuntimeCache(context, "cbs_user");

		if (loginListener == null) {
			// The logout-specific default listener from UserModule is preferred, and the general
			// default is the fallback.
			if (UserModule.getDefaultLogoutLoginListener() == null)
				this.loginListener = UserModule.getDefaultLoginListener();
			else
				this.loginListener = UserModule.getDefaultLogoutLoginListener();
		} else
			this.loginListener = loginListener;

		this.moduleHandler = moduleHandler;
	}

	public void start() {
		if (loginListener != null && !loginListener.beforeLogin()) {
			ErrorResponse errorResponse = new ErrorResponse();
			errorResponse.setErrorNo(99997);
			errorResponse.setErrorMsg("未知错误, 请与客服联系");
			moduleHandler.onFailure(999, new Gson().toJson(errorResponse));
			return;
		}

		// The user is cleared before the listener hooks run, so they already find no user in
		// UserModule.
		UserModule.setUser(null);

		if (loginListener != null) {
			loginListener.afterLogin(null);
			loginListener.loginFinished(null);
		}

		onSuccess();
	}

	private void onSuccess() {
		if (moduleHandler != null) {
			moduleHandler.onSuccess(null);
		}
	}
}
