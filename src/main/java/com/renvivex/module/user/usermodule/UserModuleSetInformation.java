/*
 * Updates the logged-in user's profile with a PATCH form holding only the fields that are set on
 * the given User. The decoded User reply replaces the stored user, but the stored user's token is
 * copied onto it first. The handler then receives the reply. As with the other user modules, a
 * missing stored user fails locally before anything is built.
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

public class UserModuleSetInformation extends ModuleBase {
	private static final String UrlTpl = "%s/user/api/v1/users/{uid}/information";

	/**
	 * The User acts as a partial update: fields that count as unset are left out of the form, not
	 * sent as blanks.
	 */
	private User user;

	private ModuleHandler<User> moduleHandler;

	public UserModuleSetInformation(Context context, User user, ModuleHandler<User> handler) {
		super(context);
		this.user = user;
		this.moduleHandler = handler;
	}

	public void start() {
		if (UserModule.getUser() == null) {
			ErrorResponse response = new ErrorResponse();
			response.setErrorNo(99997);
			response.setErrorMsg("请先登录您的账号");
			moduleHandler.onFailure(999, new Gson().toJson(response));
			return;
		}

		FormEncodingBuilder builder = new FormEncodingBuilder();
		// Nickname, realname, avatar and homeimage are each sent only when non-null and non-empty,
		// so none of them can be cleared to "" through this class.
		if(user.getNickName() != null && !user.getNickName().equals("")) {
            builder.add("nickname", user.getNickName());
        }
		if(user.getRealName() != null && !user.getRealName().equals("")) {
            builder.add("realname", user.getRealName());
        }
        // -1 marks sex as unset; any other value is sent as its decimal text, so 1 becomes "1".
        if(user.getSex() != -1) {
            builder.add("sex", user.getSex() + "");
        }
        // Birthday is checked only for null, so an empty string is still sent.
        if(user.getBirthday() != null) {
            builder.add("birthday", user.getBirthday());
        }
        if(user.getAvatar() != null && !user.getAvatar().equals("")) {
            builder.add("avatar", user.getAvatar());
        }
        if(user.getHomeImage() != null && !user.getHomeImage().equals("")) {
            builder.add("homeimage", user.getHomeImage());
        }
        // The five extra fields are checked only for null, so an empty extra is sent as an empty
        // form value.
        if(user.getExtra_1() != null){
            builder.add("extra_1", user.getExtra_1());
        }
        if(user.getExtra_2() != null){
            builder.add("extra_2", user.getExtra_2());
        }
        if(user.getExtra_3() != null){
            builder.add("extra_3", user.getExtra_3());
        }
        if(user.getExtra_4() != null){
            builder.add("extra_4", user.getExtra_4());
        }
        if(user.getExtra_5() != null){
            builder.add("extra_5", user.getExtra_5());
        }

		// If no field passes its check, the form is empty but the PATCH is still sent.
		final RequestBody formBody = builder.build();
		
		Request request =
				new CBSUserRequest(String
				.format(UrlTpl, Global.getServerHost())).setDecoder(new GsonDecoder(User.class))
				.patch(formBody).setResponseHandler(new ResponseHandler() {
					@Override
					public void onResponse(Response response) {
						if (response.getCode() == 201) {
							User aUser = (User) response.getResult();
							// The token is copied from the stored user onto the reply before the
							// swap, so the stored user keeps its token across the update; if no
							// user is stored by then, the reply is stored as decoded.
							if (UserModule.getUser() != null) {
								aUser.setToken(UserModule.getUser().getToken());
							}
							UserModule.setUser(aUser);

							moduleHandler.onSuccess(aUser);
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
