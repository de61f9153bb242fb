/*
 * Mutable holder for one local notification's id, title, content, JSON extra and show time. Each
 * field has a plain getter and setter with no checks, so any value, including null strings or a
 * zero id or timestamp, is stored as given.
 */
package com.renvivex.pushservice;

/**
 * 本地通知
 */
public class LocalNotification {
    /**
     * The id that PushService.removeLocalNotification takes to remove this notification; nothing
     * here keeps ids unique.
     */
    private long notificationId;
    private String title;
    private String content;
    /**
     * Extra data handed to the notification, as a JSON string.
     */
    private String extra;
    /**
     * When to show it, in epoch milliseconds.
     */
    private long timestamp;

    public long getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(long notificationId) {
        this.notificationId = notificationId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
