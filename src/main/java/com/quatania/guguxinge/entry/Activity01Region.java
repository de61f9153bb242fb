package com.quatania.guguxinge.entry;

/**
 * One region of the Activity01 map with its organizer count. region is an Activity01RegionType
 * code.
 */
public class Activity01Region {
    /**
     * 地区代码，见 Activity01RegionType
     */
    private int region;
    /**
     * 该地区主办方数量
     */
    private int organizercount;

    public int getRegion() {
        return region;
    }

    public int getOrganizercount() {
        return organizercount;
    }
}
