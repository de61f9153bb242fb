/*
 * Sends access-log records to the server as form-encoded POSTs without waiting for a result. The
 * public entry points build a parameter map and all pass it to the private sender: type "1" for
 * startup, and type "2" plus an i1 value for the organizer home. The sender drops the record when
 * no user is logged in, and it only logs responses when the static debug flag is set.
 */
package com.quatania.guguxinge.utils;

import android.util.Log;

import com.renvivex.applicationutils.Global;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.squareup.okhttp.FormEncodingBuilder;

import java.util.HashMap;
import java.util.Map;

public class StatisticsUtils {

    private static String Tag = StatisticsUtils.class.getSimpleName();
    private static boolean isDebug = false;
    /**
     * The %s is filled with Global.getServerHost() on each send, so a host change takes effect on
     * the next record.
     */
    private static String url = "%s/logaccess/api/v1/logaccesss";

    /**
     * Passes the caller's map through unchanged, so the caller must supply every field, including
     * type.
     */
    public static void LogAccesss(Map<String, String> param) {
        _logAccesss(param);
    }

    public static void startUp() {
        Map<String, String> param = new HashMap<>();
        param.put("type", "1");

        _logAccesss(param);
    }


    public static void organizerHome(int form) {
        Map<String, String> parma = new HashMap<>();
        parma.put("type", "2");
        parma.put("i1", form + "");
        _logAccesss(parma);
    }


    private static void _logAccesss(Map<String, String> param) {
        // Nothing is sent while UserModule reports no user, so calls made before login are dropped
        // silently.
        if (UserModule.getUser() == null)
            return;
        Request request = new CBSUserRequest(String.format(url, Global.getServerHost()));
        FormEncodingBuilder builder = new FormEncodingBuilder();
        // Each map entry becomes one form field; an empty map posts an empty form.
        for (String key : param.keySet()) {
            builder.add(key, param.get(key));
        }
        request.post(builder.build());
        request.setResponseHandler(new SimpleResponseHandler() {

            @Override
            public void onSuccess(Object result) {
                if (isDebug) {
                    Log.e(Tag, "success");
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (isDebug) {
                    Log.e(Tag, "failure");
                }
            }

            @Override
            public void onException(Request request, Exception ex) {
                // Keeps the base handler's exception handling before the optional log line.
                super.onException(request, ex);
                if (isDebug) {
                    Log.e(Tag, "exception");
                }
            }
        });
        Global.getHttpClient().send(request);
    }
}
