package com.quatania.guguxinge.entry;

import java.util.ArrayList;
import java.util.List;

/**
 * An organizer announcement. announcementcollections lists who collected it; viewtype is a local
 * row type (-1 marks the empty placeholder row).
 */
public class Announcement {
    /**
     * 公告ID
     */
    private int id;
    /**
     * 发布主办方用户ID
     */
    private int userid;
    /**
     * 标题
     */
    private String title;
    /**
     * 内容链接
     */
    private String contenturl;
    /**
     * 阅读数
     */
    private int readcount;
    /**
     * 是否置顶 0 否 1 是
     */
    private int istop;
    /**
     * 发布时间
     */
    private int timestamp;
    /**
     * 收藏记录
     */
    private List<AnnouncementCollection> announcementcollections = new ArrayList<>();
    /**
     * 视图类型
     */
    private int viewtype;

    public int getId() {
        return id;
    }

    public int getUserid() {
        return userid;
    }

    public String getTitle() {
        return title;
    }

    public String getContenturl() {
        return contenturl;
    }

    public int getReadcount() {
        return readcount;
    }

    public int getIstop() {
        return istop;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public List<AnnouncementCollection> getAnnouncementcollections() {
        return announcementcollections;
    }

    public int getViewtype() {
        return viewtype;
    }

    public void setViewtype(int viewtype) {
        this.viewtype = viewtype;
    }
}
