/*
 * Wraps the JPush client API behind the PushService interface. The constructor initializes the
 * library and records itself as the static instance. Local notification calls are forwarded to
 * JPushInterface with the stored context. Registered handlers are kept in a list that
 * JPushReceiver reads through getHandlers().
 */
package com.quatania.guguxinge.push;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

import com.renvivex.pushservice.LocalNotification;
import com.renvivex.pushservice.PushService;
import com.renvivex.pushservice.PushServiceHandler;

import java.util.ArrayList;
import java.util.List;

public class JPushService implements PushService {
    /**
     * Overwritten by each constructor call, so only the handlers of the most recently built
     * service receive broadcasts.
     */
    private static JPushService instance;
    private Context context;
    private List<PushServiceHandler> handlers = new ArrayList<>();

    public JPushService(Context context) {
        instance = this;
        this.context = context;
        JPushInterface.init(context);
    }

    public static List<PushServiceHandler> getHandlers() {
        if (instance != null) {
            return instance.handlers;
        }
        return null;
    }

    @Override
    public void addLocalNotification(LocalNotification notification) {
        JPushLocalNotification nn = new JPushLocalNotification();
        // Builder ID 0 is fixed for every local notification. The other fields are copied one to
        // one from the LocalNotification, with its timestamp becoming the broadcast time.
        nn.setBuilderId(0L);
        nn.setNotificationId(notification.getNotificationId());
        nn.setTitle(notification.getTitle());
        nn.setContent(notification.getContent());
        nn.setExtras(notification.getExtra());
        nn.setBroadcastTime(notification.getTimestamp());
        JPushInterface.addLocalNotification(context, nn);
    }

    @Override
    public void clearLocalNotification() {
        JPushInterface.clearAllNotifications(context);
    }

    @Override
    public void removeLocalNotification(long notificationId) {
        JPushInterface.removeLocalNotification(context, notificationId);
    }

    @Override
    public void addPushServiceHandler(PushServiceHandler handler) {
        handlers.add(handler);
    }

    @Override
    public void setDebug(boolean flag) {
        JPushInterface.setDebugMode(flag);
    }
}
