package com.quatania.guguxinge.entry;

/**
 * The current Activity02 event. status follows Activity02Status and level follows Activity02Level.
 */
public class Activity02 {
    /**
     * 活动状态，见 Activity02Status
     */
    private int status;
    /**
     * 活动等级，见 Activity02Level
     */
    private int level;
    /**
     * 脚环数量
     */
    private int footringcount;
    /**
     * 活动规则
     */
    private String rule;
    /**
     * 时间规则
     */
    private String timerule;

    public int getStatus() {
        return status;
    }

    public int getLevel() {
        return level;
    }

    public int getFootringcount() {
        return footringcount;
    }

    public String getRule() {
        return rule;
    }

    public String getTimerule() {
        return timerule;
    }
}
