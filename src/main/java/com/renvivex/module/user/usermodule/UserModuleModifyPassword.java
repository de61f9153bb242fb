/*
 * Changes the logged-in user's password by sending a PATCH with the old and new passwords, each
 * first passed through UserModule.getPassword. On a 201 reply the decoded User replaces the stored
 * user before the handler hears of it. Callers that read UserModule.getUser() inside onSuccess
 * therefore already see the updated user.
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

public class UserModuleModifyPassword extends ModuleBase {
	/**
	 * The username change uses this same URL and method; only the form fields sent tell the two
	 * requests apart.
	 */
	private static final String UrlTpl = "%s/user/api/v1/users/{uid}";

	private String oldPassword;
	private String newPassword;
	private ModuleHandler<User> moduleHandler;

	public UserModuleModifyPassword(Context context, String oldPassword, String newPassword,
			ModuleHandler<User> handler) {
		super(context);
		
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
		this.moduleHandler = handler;
	}
	
	public void start() {
		// A missing stored user ends start here with code 999 and error number 99997, before
		// either password is transformed.
		if (UserModule.getUser() == null) {
			ErrorResponse response = new ErrorResponse();
			response.setErrorNo(99997);
			response.setErrorMsg("请先登录您的账号");
			moduleHandler.onFailure(999, new Gson().toJson(response));
			return;
		}
		
		// Both values go through the same UserModule.getPassword call, so old and new passwords
		// are sent in the same form.
		RequestBody formBody = new FormEncodingBuilder()
				.add("oldpassword", UserModule.getPassword(oldPassword))
				.add("newpassword", UserModule.getPassword(newPassword))
				.build();
		Request request = new CBSUserRequest(String.format(UrlTpl, Global.getServerHost()))
		.setDecoder(new GsonDecoder(User.class))
		.patch(formBody)
		.setResponseHandler(new ResponseHandler() {
			
			@Override
			public void onResponse(Response response) {
				// Only 201 counts as success: a 200 reply would reach onFailure even if it carried
				// a user.
				if (response.getCode() == 201) {
					User user = (User) response.getResult();
					// The stored user is replaced before onSuccess runs, so the handler never sees
					// the old stored user.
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
