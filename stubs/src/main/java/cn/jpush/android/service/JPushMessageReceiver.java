package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for the JPush push SDK's message receiver (the app declares a subclass). The app
 * handles pushes in its own JPushReceiver, so this one only logs what it receives.
 */
public class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("JPushMessageReceiver", "onReceive " + intent.getAction());
    }
}
