/*
 * Shows one custom centered toast at a time through a process-wide singleton. init stores the
 * first context. show packs the text and duration into a Message and posts it to a static handler,
 * whose handleMessage builds and shows the toast after cancelling the previous one.
 */
package com.quatania.guguxinge.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quatania.guguxinge.R;

public class MyToast {

    private static MyToast instance = null;
    private Context context;

    /**
     * Created with the no-argument Handler constructor when the class is initialized, so it runs
     * on that thread's Looper; every toast is built there whichever thread calls show.
     */
    private static final MyHandler handler = new MyHandler();
    private static class MyHandler extends Handler {
        public void handleMessage(Message msg) {
            MyToast instance = (MyToast)msg.obj;
            Bundle bundle = msg.getData();
            String message = bundle.getString("message");
            int duration = bundle.getInt("duration");
            instance._show(message, duration);
        }
    }

    private Toast toast = null;

    private MyToast(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        // Later calls are ignored, so the first context passed is kept for the life of the
        // process.
        if (instance == null) {
            instance = new MyToast(context);
        }
    }

    private void _show(String msg, int duration) {
        // Cancelling first keeps at most one of these toasts on screen; a new message replaces the
        // old one at once.
        if (toast != null) {
            toast.cancel();
            toast = null;
        }

        toast = Toast.makeText(context, msg, duration);
        View toastRoot = LayoutInflater.from(this.context).inflate(R.layout.toast, null);
        TextView toastContent = toastRoot.findViewById(R.id.toast_content);
        toastContent.setText(msg);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(toastRoot);
        toast.show();
    }

    public static void show(String msg, int duration) {
        if (instance == null) {
            // Calling show before init fails immediately, on the caller's thread.
            throw new NullPointerException("didn't inited");
        }

        Bundle bundle = new Bundle();
        bundle.putString("message", msg);
        bundle.putInt("duration", duration);
        Message message = handler.obtainMessage(0, instance);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    public static void show(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

}
