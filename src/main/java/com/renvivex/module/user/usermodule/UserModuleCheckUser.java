/*
 * Asks the server whether a username exists by sending a HEAD request to the usernames path, and
 * reports a Boolean through the ModuleHandler. A reply counts only if its CBS-Service-Identifier
 * header holds the expected service value. In that case, 200 means the name exists, 404 means it
 * does not, and any other code is a failure. A reply without that header is reported as a 404
 * failure with error number 40499.
 */
package com.renvivex.module.user.usermodule;

import android.content.Context;

import com.renvivex.applicationutils.Global;
import com.renvivex.applicationutils.network.CBSRequest;
import com.renvivex.applicationutils.network.ErrorResponse;
import com.renvivex.module.user.ModuleHandler;
import com.renvivex.network.Request;
import com.renvivex.network.Response;
import com.renvivex.network.ResponseHandler;
import com.google.gson.Gson;

public class UserModuleCheckUser extends ModuleBase {
    private static final String UrlTpl = "%s/user/api/v1/usernames/%s";

    private ModuleHandler<Boolean> moduleHandler;

    private String username;

    public UserModuleCheckUser(Context context, String username, ModuleHandler<Boolean> moduleHandler) {
        super(context);

        this.username = username;

        this.moduleHandler = moduleHandler;
    }

    @Override
    public void start() {
        // A HEAD reply carries headers only, so the answer rests on the status code and the
        // header, not on a body.
        Request request = new CBSRequest(String.format(UrlTpl, Global.getServerHost(), username)).head()
                .setResponseHandler(new ResponseHandler() {
                    @Override
                    public void onResponse(Response response) {
                        // The header is checked before the status, so a 404 from anything other
                        // than the named service never reads as a free username.
                        String header = response.getHeaders().get("CBS-Service-Identifier");
                        if (header != null && header.equals("com.example.userservice")) {
                            if (response.getCode() == 200) {
                                moduleHandler.onSuccess(true);
                            } else if (response.getCode() == 404) {
                                moduleHandler.onSuccess(false);
                            } else {
                                moduleHandler.onFailure(response.getCode(), response.getResult().toString());
                            }
                        } else {
                            ErrorResponse errorResponse = new ErrorResponse();
                            errorResponse.setErrorMsg("当前网络环境不稳定，请更换网络环境后再试");
                            errorResponse.setErrorNo(40499);
                            moduleHandler.onFailure(404, new Gson().toJson(errorResponse));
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
