package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import cn.jpush.android.data.JPushLocalNotification;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the JPush push SDK. It connects to no push server and delivers nothing by itself:
 * init gives this install a registration id and local notifications are kept in memory (by id).
 * Pushes reach the app as the broadcasts named below, which the app's JPushReceiver reads; whoever
 * plays the push server sends them (action ACTION_*, extras EXTRA_*).
 */
public class JPushInterface {
    private static final String TAG = "JPushInterface";

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

    /** String: the registration id (with ACTION_REGISTRATION_ID). */
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    /** int: the notification id (with ACTION_NOTIFICATION_RECEIVED). */
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    /** String: a JSON object of the push's extra fields. */
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    /** boolean: the connection state (with ACTION_CONNECTION_CHANGE). */
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    private static boolean debug;
    private static String registrationId;
    private static final Map<Long, JPushLocalNotification> localNotifications = new LinkedHashMap<>();

    public static synchronized void init(Context context) {
        if (registrationId == null) {
            registrationId = UUID.randomUUID().toString().replace("-", "");
        }
        if (debug) {
            Log.d(TAG, "init, registration id " + registrationId);
        }
    }

    public static synchronized void setDebugMode(boolean flag) {
        debug = flag;
    }

    /**
     * The id init gave this install; null before init.
     */
    public static synchronized String getRegistrationID(Context context) {
        return registrationId;
    }

    /**
     * Keeps the notification; one with the same id replaces it.
     */
    public static synchronized void addLocalNotification(Context context, JPushLocalNotification notification) {
        localNotifications.put(notification.getNotificationId(), notification);
        if (debug) {
            Log.d(TAG, "addLocalNotification " + notification);
        }
    }

    public static synchronized void removeLocalNotification(Context context, long notificationId) {
        localNotifications.remove(notificationId);
    }

    public static synchronized void clearAllNotifications(Context context) {
        localNotifications.clear();
    }

    /**
     * The kept local notifications, in the order they were added.
     */
    public static synchronized List<JPushLocalNotification> getLocalNotifications() {
        return new ArrayList<>(localNotifications.values());
    }
}
