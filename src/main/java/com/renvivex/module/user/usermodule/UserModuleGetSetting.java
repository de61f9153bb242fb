/*
 * Fetches one named setting of the logged-in user and passes it to a ModuleHandler. start first
 * checks for a stored user. Without one, it reports a local failure and sends nothing. Otherwise
 * it sends a GET request whose reply is decoded as a Setting, and httpClient delivers the outcome
 * to the handler through the response callbacks.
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

public class UserModuleGetSetting extends ModuleBase {
    /**
     * The first %s takes the server host and the second the setting name; String.format leaves the
     * "{uid}" segment as literal text.
     */
    private static final String UrlTpl = "%s/user/api/v1/users/{uid}/settings/%s";

    private String settingName;
	private ModuleHandler<Setting> moduleHandler;

	public UserModuleGetSetting(Context context, String settingName, ModuleHandler<Setting> handler) {
		super(context);
        this.settingName = settingName;
		this.moduleHandler = handler;
	}
	
	public void start() {		
		// Without a stored user no request is sent: the handler gets code 999 and a
		// JSON-serialized ErrorResponse carrying error number 99997.
		if (UserModule.getUser() == null) {
			ErrorResponse response = new ErrorResponse();
			response.setErrorNo(99997);
			response.setErrorMsg("请先登录您的账号");
			moduleHandler.onFailure(999, new Gson().toJson(response));
			return;
		}
		
		Request request = new CBSUserRequest(String.format(UrlTpl, Global.getServerHost(), settingName))
        .setDecoder(new GsonDecoder(Setting.class))
        .setResponseHandler(new ResponseHandler() {
					@Override
					public void onResponse(Response response) {
                        // Only 200 counts as success for this read; any other code, 201 included,
                        // goes to onFailure with the result's text.
                        if(response.getCode() == 200){
                            Setting setting = (Setting)response.getResult();
                            moduleHandler.onSuccess(setting);
                        }else{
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
