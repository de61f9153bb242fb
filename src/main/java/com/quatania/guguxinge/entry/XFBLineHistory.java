package com.quatania.guguxinge.entry;

/**
 * A saved flying line of the Trainbao map. The coordinates are kept as text, as the backend stores
 * them.
 */
public class XFBLineHistory {
    /**
     * 赛线ID
     */
    private int id;
    /**
     * 放飞地
     */
    private String startaddress;
    /**
     * 放飞地纬度
     */
    private String startlatitude;
    /**
     * 放飞地经度
     */
    private String startlongitude;
    /**
     * 归巢地
     */
    private String endaddress;
    /**
     * 归巢地纬度
     */
    private String endlatitude;
    /**
     * 归巢地经度
     */
    private String endlongitude;
    /**
     * 距离，单位公里
     */
    private String distance;
    /**
     * 创建时间
     */
    private int timestamp;

    public int getId() {
        return id;
    }

    public String getStartaddress() {
        return startaddress;
    }

    public String getStartlatitude() {
        return startlatitude;
    }

    public String getStartlongitude() {
        return startlongitude;
    }

    public String getEndaddress() {
        return endaddress;
    }

    public String getEndlatitude() {
        return endlatitude;
    }

    public String getEndlongitude() {
        return endlongitude;
    }

    public String getDistance() {
        return distance;
    }

    public int getTimestamp() {
        return timestamp;
    }
}
