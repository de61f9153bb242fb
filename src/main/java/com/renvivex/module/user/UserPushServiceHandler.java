/*
 * Receives push-service events for the user module: when a new token arrives, it saves the token
 * in the user runtime cache and then passes it to UserModule.setPushToken. Message and
 * notification events are ignored.
 */
package com.renvivex.module.user;

import android.content.Context;
import android.os.Bundle;

import com.renvivex.module.user.cache.PushTokenCache;
import com.renvivex.pushservice.PushServiceHandler;
import com.renvivex.runtimecache.RuntimeCache;

public class UserPushServiceHandler implements PushServiceHandler {
    private RuntimeCache runtimeCache;

    public UserPushServiceHandler(Context context) {
        runtimeCache = new RuntimeCache(context, UserModule.RuntimeCacheName);
    }

    @Override
    public void onPushTokenReceived(String token) {
        // Saved first, so refreshPushToken can send the token again later even if the send below
        // fails.
        runtimeCache.setValue(PushTokenCache.class, token);
        // The outcome is discarded, because the anonymous handler ignores failure, exception and
        // success alike.
        UserModule.setPushToken(token, new ModuleHandler() {
            @Override
            public void onFailure(int errorCode, String errorMessage) {

            }

            @Override
            public void onException(Exception exception) {

            }

            @Override
            public void onSuccess(Object result) {

            }
        });
    }

    @Override
    public void onMessageReceived(Context context, Bundle bundle) {

    }

    @Override
    public void onNotificationOpen(Context context, Bundle bundle) {

    }
}
