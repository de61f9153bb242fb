/*
 * Logs a user in off the main thread. doInBackground sends a synchronous GET with the username and
 * the password passed through UserModule.getPassword, then stores the decoded User in UserModule.
 * It returns either that user or an object that shows why it stopped. onPostExecute sorts that
 * result by type on the UI thread into the ModuleHandler's success, failure or exception
 * callbacks. The LoginListener is called before the request, after the user is stored, and at the
 * end.
 */
package com.renvivex.module.user.usermodule;

import android.content.Context;
import android.os.AsyncTask;

import com.renvivex.applicationutils.Global;
import com.renvivex.applicationutils.network.ErrorResponse;
import com.renvivex.log.L;
import com.renvivex.module.user.LoginListener;
import com.renvivex.module.user.ModuleHandler;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.entity.User;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.network.HttpClient;
import com.renvivex.network.Request;
import com.renvivex.network.Response;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.runtimecache.RuntimeCache;
import com.google.gson.Gson;

public class LoginModule extends AsyncTask {
	private static final String TAG = LoginModule.class.getName();

	private static final String UrlTpl = "%s/user/api/v1/users?username=%s&password=%s";

	protected RuntimeCache runtimeCache;
	protected HttpClient httpClient;

	private LoginListener loginListener;
	private ModuleHandler<User> moduleHandler = null;

	private String username = "";
	private String password = "";

	public LoginModule(Context context, String n, String p, LoginListener loginListener,
			ModuleHandler<User> moduleHandler) {
		runtimeCache = new RuntimeCache(context, "cbs_user");
		httpClient = Global.getHttpClient().clone();
		httpClient.setDebug(UserModule.isDebug());

		username = n;
		password = p;

		// With no listener given, the login-specific default from UserModule is used, and the
		// general default is the fallback when it is null. Either way the field can still end up
		// null.
		if (loginListener == null) {
			if (UserModule.getDefaultLoginLoginListener() == null)
				this.loginListener = UserModule.getDefaultLoginListener();
			else
				this.loginListener = UserModule.getDefaultLoginLoginListener();
		} else
			this.loginListener = loginListener;

		this.moduleHandler = moduleHandler;
	}

	@Override
	protected Object doInBackground(Object... params) {
		// If the listener vetoes by returning false from beforeLogin, the task returns Boolean
		// false, which onPostExecute reports as error number 99999.
		if (loginListener != null && !loginListener.beforeLogin()) {
			return false;
		}

		User user;
		try {
			String url = String.format(UrlTpl, Global.getServerHost(), username, UserModule.getPassword(password));
			Request request = new CBSUserRequest(url).setDecoder(new GsonDecoder(User.class));
			Response response = httpClient.sendSync(request);
			// Any code other than 200 returns the Response itself, so onPostExecute can forward
			// its code and body as a failure.
			if (response.getCode() != 200) {
				return response;
			}
			user = (User) response.getResult();
		} catch (Exception e) {
			// Any exception, including one from building the URL or decoding, is returned so that
			// it reaches onException on the UI thread.
			L.e(TAG, "", e);
			return e;
		}
		// A null user is not stored, but afterLogin still runs with it, and the null return
		// reaches onPostExecute as error number 99997.
		if (user != null)
			UserModule.setUser(user);
		if (loginListener != null) {
			loginListener.afterLogin(user);
		}

		return user;
	}

	@Override
	protected void onPostExecute(Object o) {
		if (o == null) {
			ErrorResponse errorResponse = new ErrorResponse();
			errorResponse.setErrorNo(99997);
			errorResponse.setErrorMsg("未知错误, 请与客服联系");
			onFailure(999, new Gson().toJson(errorResponse));
		} else if (o.getClass().isAssignableFrom(Boolean.class)) {
			ErrorResponse errorResponse = new ErrorResponse();
			errorResponse.setErrorNo(99999);
			errorResponse.setErrorMsg("未知错误, 请与客服联系");
			onFailure(999, new Gson().toJson(errorResponse));
		} else if (o.getClass().isAssignableFrom(Response.class)) {
			Response response = (Response) o;
			onFailure(response.getCode(), response.getResult().toString());
		} else if (Exception.class.isAssignableFrom(o.getClass())) {
			onException((Exception) o);
		} else if (o.getClass().isAssignableFrom(User.class)) {
			onSuccess((User) o);
		} else {
			ErrorResponse errorResponse = new ErrorResponse();
			errorResponse.setErrorNo(99998);
			errorResponse.setErrorMsg("未知错误, 请与客服联系");
			onFailure(999, new Gson().toJson(errorResponse));
		}
	}

	private void onSuccess(User user) {
		if (loginListener != null)
			loginListener.loginFinished(user);
		if (moduleHandler != null) {
			moduleHandler.onSuccess(user);
		}
		// The push token is refreshed only after a successful login, once both callbacks have run.
		UserModule.refreshPushToken();
	}

	private void onFailure(int code, String failureResult) {
		if (moduleHandler != null) {
			moduleHandler.onFailure(code, failureResult);
		}
	}

	private void onException(Exception exception) {
		if (moduleHandler != null) {
			moduleHandler.onException(exception);
		}
	}
}
