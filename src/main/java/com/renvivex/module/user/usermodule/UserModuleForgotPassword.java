/*
 * Resets a user's password with a verify code. start builds a form with the new password, passed
 * through UserModule.getPassword, and the code. It PUTs that form to the user's password path and
 * reports the result through the ModuleHandler asynchronously.
 */
package com.renvivex.module.user.usermodule;

import android.content.Context;

import com.renvivex.applicationutils.Global;
import com.renvivex.applicationutils.network.CBSRequest;
import com.renvivex.module.user.ModuleHandler;
import com.renvivex.module.user.UserModule;
import com.renvivex.network.Request;
import com.renvivex.network.Response;
import com.renvivex.network.ResponseHandler;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

public class UserModuleForgotPassword extends ModuleBase {
	private static final String UrlTpl = "%s/user/api/v1/users/%s/password";

	private ModuleHandler moduleHandler;
	
	private String username;
	private String password;
	private String verifyCode;

	public UserModuleForgotPassword(Context context, String username, String newPassword, String verifycode, ModuleHandler moduleHandler) {
		super(context);
		
		this.username = username;
		password = newPassword;
		verifyCode = verifycode;

		this.moduleHandler = moduleHandler;
	}

	@Override
	public void start() {
		// The new password goes through UserModule.getPassword, the same way the login and
		// register passwords do.
		RequestBody body = new FormEncodingBuilder()
				.add("newpassword", UserModule.getPassword(password))
				.add("verifycode", verifyCode)
				.build();

		Request request = new CBSRequest(String.format(UrlTpl, Global.getServerHost(), username))
				.put(body)
				.setResponseHandler(new ResponseHandler() {
					@Override
					public void onResponse(Response response) {
						// Only 201 counts as success, and no decoder is set, so the raw result
						// object is passed on as it is. Any other code sends its code and result
						// text to onFailure.
						if (response.getCode() == 201) {
							moduleHandler.onSuccess(response.getResult());
						} else {
							moduleHandler.onFailure(response.getCode(), response.getResult().toString());
						}
					}

					@Override
					public void onException(Request request, Exception e) {
						moduleHandler.onException(e);
					}
				});

		httpClient.send(request);
	}
}
