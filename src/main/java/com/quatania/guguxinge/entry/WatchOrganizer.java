package com.quatania.guguxinge.entry;

/**
 * An organizer in the popular/recommended lists with its follower count. viewType is a local row
 * type (-1 marks the empty placeholder row).
 */
public class WatchOrganizer {
    /**
     * 主办方用户ID
     */
    private int id;
    /**
     * 主办方名称
     */
    private String nickname;
    /**
     * 头像
     */
    private String avatar;
    /**
     * 主办方子类型，见 OrganizerSubType
     */
    private int organizersubtype;
    /**
     * 是否优质主办方，见 OrganizerSuperiorType
     */
    private int issuperior;
    /**
     * 最近动态时间，0 为没有
     */
    private int lastactiontime;
    /**
     * 粉丝数
     */
    private int watchedlistcount;
    /**
     * 视图类型
     */
    private int viewType;

    public int getId() {
        return id;
    }

    public String getNickName() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getOrganizersubtype() {
        return organizersubtype;
    }

    public int getIssuperior() {
        return issuperior;
    }

    public int getLastactiontime() {
        return lastactiontime;
    }

    public int getWatchedlistcount() {
        return watchedlistcount;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
