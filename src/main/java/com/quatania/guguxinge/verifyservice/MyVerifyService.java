/*
 * Implements VerifyService by posting the phone number straight to the v1 send endpoint, with no
 * captcha step, and passing the result to the caller's handler. Debug logging is on by default and
 * can be changed with setDebug.
 */
package com.quatania.guguxinge.verifyservice;

import android.content.Context;

import com.renvivex.applicationutils.Global;
import com.renvivex.log.L;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.verifyservice.VerifyService;
import com.renvivex.verifyservice.VerifyServiceHandler;
import com.squareup.okhttp.FormEncodingBuilder;

public class MyVerifyService implements VerifyService {

    private static final String TAG = MyVerifyService.class.getName();
    /**
     * The %s is replaced with the server host on every getVerifyCode call.
     */
    private String url = "%s/verifycode/api/v1/verifycode/send";
    private boolean debug = true;

    public MyVerifyService(Context context) {
    }

    @Override
    public void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    @Override
    public void getVerifyCode(String phone, final VerifyServiceHandler handler) {
        Request request = new CBSUserRequest(String.format(url, Global.getServerHost()));

        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("phone", phone);
        request.post(builder.build());
        request.setResponseHandler(new SimpleResponseHandler() {
            @Override
            public void onSuccess(Object result) {
                if (debug)
                    L.d(TAG, "verifycode send success!");
                // The response body is ignored; the handler receives an empty string as the code.
                handler.onCodeReceived("");
            }

            @Override
            public void onFailure(int code, String message) {
                if (debug)
                    L.d(TAG, "verifycode send failed: code: " + code + " message: " + message);
                // Passes the server's code and message through unchanged.
                handler.onFailure(code, message);
            }

            @Override
            public void onException(Request request, Exception ex) {
                super.onException(request, ex);
                if (debug)
                    L.d(TAG, "verifycode send failed: message:" + ex.getMessage());
                // 99999 marks a transport exception rather than a server status; the message is
                // whatever the exception carries.
                handler.onFailure(99999, ex.getMessage());
            }
        });
        Global.getHttpClient().send(request);
    }
}
