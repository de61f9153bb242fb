package com.quatania.guguxinge.entry;

/**
 * The current Activity01 event (GET /activity01/api/v1/activity01s/latest). status follows
 * Activity01Status; rule and timerule are the texts shown in the rule dialogs.
 */
public class Activity01 {
    /**
     * 活动状态，见 Activity01Status
     */
    private int status;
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

    public String getRule() {
        return rule;
    }

    public String getTimerule() {
        return timerule;
    }
}
