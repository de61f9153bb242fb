/*
 * Checks a verification code for a phone number with a GET whose query carries both values. When
 * needCheckUser is set, it first requires a stored user whose username equals the phone, and fails
 * locally otherwise. Without that flag no login is needed. A SimpleResponseHandler decides success
 * or failure, and each of its callbacks is forwarded unchanged to the module handler.
 */
package com.renvivex.module.user.usermodule;

import android.content.Context;

import com.renvivex.applicationutils.Global;
import com.renvivex.applicationutils.network.CBSRequest;
import com.renvivex.applicationutils.network.ErrorResponse;
import com.renvivex.module.user.ModuleHandler;
import com.renvivex.module.user.UserModule;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.google.gson.Gson;

public class UserModuleVerifyCode extends ModuleBase {
	/**
	 * The arguments fill this template in the order host, code, phone, matching the format call
	 * below.
	 */
	private static final String UrlTpl = "%s/verify/api/v1/code?code=%s&phone=%s";

	private String phone;
	private String verifyCode;
	private boolean needCheck = false;

	private ModuleHandler moduleHandler = null;

	public UserModuleVerifyCode(Context context, String phone, String code, boolean needCheckUser,
								ModuleHandler handler) {
		super(context);

		this.phone = phone;
		this.verifyCode = code;
		this.needCheck = needCheckUser;
		this.moduleHandler = handler;

	}

	public void start() {
		// Both user checks run only when needCheck is set; with it false, the code is checked for
		// any phone.
		if (needCheck) {
			if (UserModule.getUser() == null) {
				ErrorResponse response = new ErrorResponse();
				response.setErrorNo(99997);
				response.setErrorMsg("请先登录您的账号");
				moduleHandler.onFailure(999, new Gson().toJson(response));
				return;
			}
			// The match is exact and case-sensitive; both local failures use code 999 and differ
			// only by error numbers 99997 and 99996 in the JSON.
			if (!UserModule.getUser().getUserName().equals(phone)) {
				ErrorResponse response = new ErrorResponse();
				response.setErrorNo(99996);
				response.setErrorMsg("用户名不匹配");
				moduleHandler.onFailure(999, new Gson().toJson(response));
				return;
			}
		}
		// This builds a plain CBSRequest with no decoder, not the CBSUserRequest the user modules
		// use.
		Request request = new CBSRequest(String
				.format(UrlTpl, Global.getServerHost(), verifyCode, phone))
				.setResponseHandler(new SimpleResponseHandler() {

					@Override
					public void onSuccess(Object object) {
						moduleHandler.onSuccess(object);
					}

					@Override
					public void onFailure(int code, String error) {
						moduleHandler.onFailure(code, error);
					}

					@Override
					public void onException(Request request, Exception e) {
						moduleHandler.onException(e);

					}

				});

		httpClient.send(request);
	}
}
