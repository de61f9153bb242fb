/*
 * Registers a push token for the logged-in user by POSTing a form with the token and a fixed
 * device type. No decoder is set on the request. On a 201 reply the handler receives the token
 * string that was sent, not anything from the reply.
 */
package com.renvivex.module.user.usermodule;

import android.content.Context;

import com.renvivex.applicationutils.Global;
import com.renvivex.applicationutils.network.ErrorResponse;
import com.renvivex.module.user.ModuleHandler;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.network.Request;
import com.renvivex.network.Response;
import com.renvivex.network.ResponseHandler;
import com.google.gson.Gson;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

public class UserModuleSetPushToken extends ModuleBase {
	private static final String UrlTpl = "%s/user/api/v1/users/{uid}/pushtoken";

	private String token;

	/**
	 * The raw ModuleHandler type lets onSuccess take the plain token string without generic
	 * checks.
	 */
	private ModuleHandler moduleHandler;

	public UserModuleSetPushToken(Context context, String token, ModuleHandler handler) {
		super(context);
		this.token = token;
		this.moduleHandler = handler;
	}

	public void start() {
		// The login check comes first; without a stored user it fails with code 999 and error
		// number 99997 and posts nothing.
		if (UserModule.getUser() == null) {
			ErrorResponse response = new ErrorResponse();
			response.setErrorNo(99997);
			response.setErrorMsg("请先登录您的账号");
			moduleHandler.onFailure(999, new Gson().toJson(response));
			return;
		}

		final RequestBody formBody = new FormEncodingBuilder()
				.add("pushtoken", token).add("devicetype", "0").build();
		Request request = new CBSUserRequest(String.format(UrlTpl, Global.getServerHost()))
		.post(formBody).setResponseHandler(new ResponseHandler() {
			@Override
			public void onResponse(Response response) {
				// Only 201 counts as success, and it reports the token this object holds.
				if (response.getCode() == 201) {
					moduleHandler.onSuccess(token);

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
