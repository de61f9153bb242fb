/*
 * Changes the logged-in user's username with a PATCH on the same user URL the password change
 * uses. The form carries the current password, transformed by UserModule.getPassword, plus the new
 * username and a verification code. On a 201 reply the decoded User replaces the stored user, then
 * the handler is notified.
 */
package com.renvivex.module.user.usermodule;

import android.content.Context;

import com.renvivex.applicationutils.Global;
import com.renvivex.applicationutils.network.ErrorResponse;
import com.renvivex.module.user.ModuleHandler;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.entity.User;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.network.Request;
import com.renvivex.network.Response;
import com.renvivex.network.ResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.google.gson.Gson;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

public class UserModuleModifyUsername extends ModuleBase {
	private static final String UrlTpl = "%s/user/api/v1/users/{uid}";

	private String username;
	private String password;
	private String verifyCode;
	private ModuleHandler<User> moduleHandler;
		
	/**
	 * The parameters come in the order password, username, verifyCode, which is not the field
	 * order; swapping the first two strings at a call site still compiles.
	 */
	public UserModuleModifyUsername(Context context, String password, String username, String verifyCode,
			ModuleHandler<User> handler) {
		super(context);
		
		this.password = password;
		this.username = username;
		this.verifyCode = verifyCode;
		this.moduleHandler = handler;
	}
	
	public void start() {
		// With no stored user the handler gets code 999 and error number 99997, and no form is
		// built.
		if (UserModule.getUser() == null) {
			ErrorResponse response = new ErrorResponse();
			response.setErrorNo(99997);
			response.setErrorMsg("请先登录您的账号");
			moduleHandler.onFailure(999, new Gson().toJson(response));
			return;
		}
		
		// Only the password is transformed; the new username and the code are sent exactly as
		// given.
		RequestBody formBody = new FormEncodingBuilder()
		        .add("oldpassword", UserModule.getPassword(password))
                .add("newusername", username)
				.add("verifycode", verifyCode)
				.build();
		Request request = new CBSUserRequest(String.format(UrlTpl, Global.getServerHost()))
		.setDecoder(new GsonDecoder(User.class))
		.patch(formBody)
		.setResponseHandler(new ResponseHandler() {
			
			@Override
			public void onResponse(Response response) {
				// Success means 201 only; on success the stored user is replaced first, so
				// onSuccess and later UserModule.getUser() calls return the same updated object.
				if (response.getCode() == 201) {
					User user = (User) response.getResult();
					UserModule.setUser(user);
					moduleHandler.onSuccess(user);
					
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
