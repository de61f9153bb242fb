/*
 * Plain holder for the fields of one local notification; each setter stores its value as given,
 * and toString lists every field except the builder id.
 */
package cn.jpush.android.data;

/**
 * Stand-in for the JPush push SDK: a local notification as the app hands it to JPushInterface,
 * which only keeps it in memory.
 */
public class JPushLocalNotification {
    private long builderId;
    private long notificationId;
    private String title;
    private String content;
    private String extras;
    private long broadcastTime;

    public JPushLocalNotification() {
    }

    public long getBuilderId() {
        return builderId;
    }

    public void setBuilderId(long builderId) {
        this.builderId = builderId;
    }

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

    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    /**
     * When the notification is due, in epoch milliseconds.
     */
    public long getBroadcastTime() {
        return broadcastTime;
    }

    public void setBroadcastTime(long broadcastTime) {
        this.broadcastTime = broadcastTime;
    }

    @Override
    public String toString() {
        return "JPushLocalNotification{id=" + notificationId + ", title=" + title + ", content=" + content
                + ", extras=" + extras + ", broadcastTime=" + broadcastTime + "}";
    }
}
