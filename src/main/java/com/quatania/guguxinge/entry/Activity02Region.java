package com.quatania.guguxinge.entry;

/**
 * One region of the Activity02 map (GET /activity02/api/v1/activity02regions). id is the region id
 * that Activity02RegionType names.
 */
public class Activity02Region {
    /**
     * 地区ID，见 Activity02RegionType
     */
    private int id;
    /**
     * 地区名称
     */
    private String title;
    /**
     * 该地区主办方数量
     */
    private int organizercount;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getOrganizercount() {
        return organizercount;
    }
}
