/*
 * Fetches the logged-in user's full settings list with a GET and decodes the reply into a List of
 * Setting. It follows the single-setting fetch: check for a stored user, send, then route the
 * reply to the handler by status code.
 */
package com.renvivex.module.user.usermodule;

import android.content.Context;

import com.renvivex.applicationutils.Global;
import com.renvivex.applicationutils.network.ErrorResponse;
import com.renvivex.module.user.ModuleHandler;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.entity.Setting;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.network.Request;
import com.renvivex.network.Response;
import com.renvivex.network.ResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 获取设置表
 *
 */
public class UserModuleGetSettings extends ModuleBase {
    /**
     * %s takes the server host; "{uid}" is not a format specifier, so String.format leaves it in
     * the URL as written.
     */
    private static final String UrlTpl = "%s/user/api/v1/users/{uid}/settings";

	private ModuleHandler<List<Setting>> moduleHandler;

	public UserModuleGetSettings(Context context, ModuleHandler<List<Setting>> handler) {
		super(context);
		this.moduleHandler = handler;
	}
	
	public void start() {		
		// The login check runs before any request is built, so a missing user never reaches the
		// network and fails with code 999 and error number 99997.
		if (UserModule.getUser() == null) {
			ErrorResponse response = new ErrorResponse();
			response.setErrorNo(99997);
			response.setErrorMsg("请先登录您的账号");
			moduleHandler.onFailure(999, new Gson().toJson(response));
			return;
		}
		
		Request request = new CBSUserRequest(String.format(UrlTpl, Global.getServerHost()))
        .setDecoder(new GsonDecoder(new TypeToken<List<Setting>>(){}.getType()))
        .setResponseHandler(new ResponseHandler() {
					@Override
					public void onResponse(Response response) {
                        if(response.getCode() == 200){
                            // This unchecked cast holds only because the decoder above was given
                            // the List<Setting> type.
                            List<Setting> settings = (List<Setting>)response.getResult();
                            moduleHandler.onSuccess(settings);
                        }else {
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
