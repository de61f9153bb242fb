/*
 * Contract for push delivery: registered handlers get tokens, messages and opened notifications,
 * and local notifications are added, removed by id or cleared.
 */
package com.renvivex.pushservice;

/**
 * 推送服务
 */
public interface PushService {
    /**
     * 添加推送回调
     */
    void addPushServiceHandler(PushServiceHandler handler);

    void setDebug(boolean debug);

    /**
     * 添加本地通知
     */
    void addLocalNotification(LocalNotification localNotification);

    /**
     * 删除本地通知
     *
     * @param id 通知id, 即LocalNotification.getNotificationId()
     */
    void removeLocalNotification(long id);

    /**
     * 清除全部通知
     */
    void clearLocalNotification();
}
