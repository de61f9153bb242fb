package com.quatania.guguxinge.entry;

/**
 * A specified-race rule group as the competition rule list shows it.
 */
public class Specifiedrulegroup {
    /**
     * 规则组ID
     */
    private int id;
    /**
     * 标题
     */
    private String title;
    /**
     * 说明
     */
    private String remark;
    /**
     * 分赛ID
     */
    private int matchid;
    /**
     * 分赛名称
     */
    private String matchtitle;
    /**
     * 距离，单位公里
     */
    private int distance;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getRemark() {
        return remark;
    }

    public int getMatchid() {
        return matchid;
    }

    public String getMatchtitle() {
        return matchtitle;
    }

    public int getDistance() {
        return distance;
    }
}
