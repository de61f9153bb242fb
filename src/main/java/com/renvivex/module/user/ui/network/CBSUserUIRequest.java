/*
 * Extends the user request with the activity that created it, and wraps every response handler set
 * on it. A 412 reply carrying error number 4123 then starts a login through UserKit instead of
 * reaching the caller. After a successful login, a copy of the request is resent on a fresh clone
 * of the global client; if login is cancelled, the original 412 response goes to the caller's
 * handler. The copy constructor keeps the activity, and clone depends on it.
 */
package com.renvivex.module.user.ui.network;

import android.content.Intent;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.application.activity.CBSSimpleActivityResultHandler;
import com.renvivex.applicationutils.Global;
import com.renvivex.applicationutils.network.ErrorResponse;
import com.renvivex.log.L;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.module.user.ui.UserKit;
import com.renvivex.network.HttpClient;
import com.renvivex.network.Request;
import com.renvivex.network.Response;
import com.renvivex.network.ResponseHandler;
import com.google.gson.Gson;

public class CBSUserUIRequest<T> extends CBSUserRequest<T> {
    private static final String TAG = CBSUserUIRequest.class.getName();
    private CBSActivity context;

    public CBSUserUIRequest(CBSActivity context, String reqURL) {
        super(reqURL);
        this.context = context;
    }

    public CBSUserUIRequest(CBSUserUIRequest request) {
        super(request);
        context = request.context;
    }

    public CBSActivity getContext() {
        return context;
    }

    @Override
    public Request setResponseHandler(ResponseHandler handler) {
        // Every handler is wrapped in UserUIResponseHandler, so the caller sees the 412/4123 case
        // only when the login is cancelled.
        return super.setResponseHandler(new UserUIResponseHandler(handler));
    }

    @Override
    protected Request clone() throws CloneNotSupportedException {
        return new CBSUserUIRequest(this);
    }

    class UserUIResponseHandler implements ResponseHandler {
        private ResponseHandler outHandler;

        public UserUIResponseHandler(ResponseHandler outHandler) {
            this.outHandler = outHandler;
        }

        @Override
        public void onResponse(final Response response) {
            // Only a 412 has its result text parsed as ErrorResponse JSON. Any other code, or a
            // 412 with a different error number, is passed straight to the outer handler.
            if (response.getCode() == 412) {
                ErrorResponse errorResponse = new Gson().fromJson(response.getResult().toString(),
                        ErrorResponse.class);
                if (errorResponse.getErrorNo() == 4123) {
                    UserKit.login(context, new CBSSimpleActivityResultHandler() {
                        @Override
                        public void onSuccess(int requestCode, Intent data) {
                            // The retry goes through a clone of the global client, with its debug
                            // flag taken from UserKit.
                            HttpClient httpClient = Global.getHttpClient().clone();
                            httpClient.setDebug(UserKit.isDebug());
                            try {
                                // Resends a copy built by the copy constructor. If clone fails,
                                // the error is only logged and the outer handler gets no callback.
                                httpClient.send(CBSUserUIRequest.this.clone());
                            } catch (CloneNotSupportedException e) {
                                L.e(TAG, "", e);
                            }
                        }

                        @Override
                        public void onCancel(int requestCode, Intent data) {
                            outHandler.onResponse(response);
                        }
                    });
                } else {
                    outHandler.onResponse(response);
                }
            } else {
                outHandler.onResponse(response);
            }
        }

        @Override
        public void onException(Request request, Exception e) {
            outHandler.onException(request, e);
        }
    }
}
