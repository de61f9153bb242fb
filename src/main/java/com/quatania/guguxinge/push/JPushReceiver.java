/*
 * Receives broadcasts from the JPush client library and routes them by intent action. A
 * registration ID, a custom message or an opened notification is passed to every
 * PushServiceHandler held by the current JPushService. Received notifications, rich-push
 * callbacks, connection changes and any other action are only logged. Handlers are reached through
 * the static JPushService.getHandlers(), so a JPushService must already have been constructed or
 * those broadcasts reach no one. printBundle renders the extras for the log, reading known keys
 * with their stored types and expanding the JSON extra into one line per top-level key.
 */
package com.quatania.guguxinge.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.renvivex.pushservice.PushServiceHandler;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {
    private static final String TAG = "JPush";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // Every broadcast is logged at error level with its action and all extras before dispatch,
        // so a non-null extras bundle is expected here.
        Log.e(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
            // getHandlers() stays null until a JPushService has been constructed, and the
            // registration ID is then delivered nowhere.
            if (JPushService.getHandlers() != null) {
                for (PushServiceHandler handler : JPushService.getHandlers()) {
                    handler.onPushTokenReceived(regId);
                }
            }
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            if (JPushService.getHandlers() != null) {
                for (PushServiceHandler handler : JPushService.getHandlers()) {
                    handler.onMessageReceived(context, bundle);
                }
            }
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");

            // Bundle.getInt yields 0 when the key is absent, so a missing ID is logged as 0.
            int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            if (JPushService.getHandlers() != null) {
                for (PushServiceHandler handler : JPushService.getHandlers()) {
                    handler.onNotificationOpen(context, bundle);
                }
            }
        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));
        } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
            // Defaults to false when the extra is missing.
            boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
            Log.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else {
            Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        // Keys come in the bundle's own order. NOTIFICATION_ID and CONNECTION_CHANGE are read with
        // getInt and getBoolean because they are not stored as strings, and getString would return
        // null for them.
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:").append(key).append(", value:").append(bundle.getInt(key));
            } else if(key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:").append(key).append(", value:").append(bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                // An empty extra string is skipped with an info log and adds nothing to the
                // output.
                if (bundle.getString("cn.jpush.android.EXTRA") != null && bundle.getString("cn.jpush.android.EXTRA").isEmpty()) {
                    Log.i(TAG, "This message has no Extra data");
                    continue;
                }
                try {
                    // Each top-level JSON key becomes one line, so an extra of {"a":1,"b":"x"}
                    // gives "key:cn.jpush.android.EXTRA, value: [a - 1]" and "[b - x]". A parse
                    // failure is logged, and the remaining bundle keys are still printed.
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it =  json.keys();
                    while (it.hasNext()) {
                        String myKey = it.next();
                        sb.append("\nkey:").append(key).append(", value: [").append(myKey).append(" - ").append(json.optString(myKey)).append("]");
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "Get message extra JSON error!");
                }
            } else {
                sb.append("\nkey:").append(key).append(", value:").append(bundle.getString(key));
            }
        }
        return sb.toString();
    }
}
