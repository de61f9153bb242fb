package com.quatania.guguxinge.entry;

/**
 * One user's collection of an announcement.
 */
public class AnnouncementCollection {
    /**
     * 收藏ID
     */
    private int id;
    /**
     * 收藏用户ID
     */
    private int userid;

    public int getId() {
        return id;
    }

    public int getUserid() {
        return userid;
    }
}
