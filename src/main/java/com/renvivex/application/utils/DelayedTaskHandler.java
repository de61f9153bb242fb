/*
 * Runs delayed work on the handler's thread by calling the message's task with its data Bundle.
 */
package com.renvivex.application.utils;

import android.os.Handler;
import android.os.Message;

public class DelayedTaskHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
        // Every message sent here must carry a DelayedTask in obj; any other object throws
        // ClassCastException, and null throws NullPointerException.
        DelayedTask dt = (DelayedTask) msg.obj;
        dt.doDelayed(msg.getData());
    }
};
