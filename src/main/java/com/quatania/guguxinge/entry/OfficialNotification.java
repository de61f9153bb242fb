/*
 * Holds one official notice's id, title, publisher, content link and publish time as read-only
 * values, plus a viewtype that callers may set afterwards to pick how its list row is drawn.
 */
package com.quatania.guguxinge.entry;

/**
 * An official notice. viewtype is a local row type.
 */
public class OfficialNotification {
    /**
     * 通知ID
     */
    private int id;
    /**
     * 标题
     */
    private String title;
    /**
     * 发布者
     */
    private String publisher;
    /**
     * 内容链接
     */
    private String contenturl;
    /**
     * 发布时间
     */
    private int timestamp;
    /**
     * 视图类型
     */
    private int viewtype;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getContenturl() {
        return contenturl;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public int getViewtype() {
        return viewtype;
    }

    /**
     * This is the class's only setter, so viewtype is the one field that can change after the
     * object is filled.
     */
    public void setViewtype(int viewtype) {
        this.viewtype = viewtype;
    }
}
