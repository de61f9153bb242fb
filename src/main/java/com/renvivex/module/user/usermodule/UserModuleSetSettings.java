/*
 * Creates or updates several settings of the logged-in user in one POST. The body is a JSON object
 * that maps each setting's attr to its value. start checks for a stored user, builds the map from
 * the list copied at construction, sends it, and on a 201 reply passes the result to the handler.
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
import com.google.gson.Gson;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 创建、更新设置表
 */
public class UserModuleSetSettings extends ModuleBase {
    private static final String UrlTpl = "%s/user/api/v1/users/{uid}/settings/heap";

    private List<Setting> settings;
    private ModuleHandler moduleHandler = null;

    public UserModuleSetSettings(Context context, List<Setting> settings, ModuleHandler handler) {
        super(context);
        // Copying the list means later changes to the caller's list do not change what start
        // sends; a null list throws here.
        this.settings = new ArrayList<>(settings);
        this.moduleHandler = handler;
    }

    @Override
    public void start() {
        if (UserModule.getUser() == null) {
            ErrorResponse response = new ErrorResponse();
            response.setErrorNo(99997);
            response.setErrorMsg("请先登录您的账号");
            moduleHandler.onFailure(999, new Gson().toJson(response));
            return;
        }

        // Hashtable throws NullPointerException on a null key or value, so every Setting needs a
        // non-null attr and value. With a duplicate attr the last one wins: [a=1, a=2] sends
        // {"a":"2"}. Key order in the JSON follows the Hashtable's iteration, not the list.
        Hashtable<String, String> data = new Hashtable<String, String>();
        for( Setting s : settings){
            data.put(s.getAttr(), s.getValue());
        }
        Gson gson = new Gson();
        // The body is JSON sent as application/json, where the other update modules send
        // form-encoded bodies.
        RequestBody formBody = RequestBody.create(MediaType.parse("application/json"), gson.toJson(data));

        Request request = new CBSUserRequest(String.format(UrlTpl, Global.getServerHost()))
                .post(formBody).setResponseHandler(new ResponseHandler() {
                    @Override
                    public void onResponse(Response response) {
                        // No decoder is set on this request, and whatever the response holds as
                        // its result on 201 is passed on as it is.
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
