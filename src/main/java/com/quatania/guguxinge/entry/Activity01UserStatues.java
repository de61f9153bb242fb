package com.quatania.guguxinge.entry;

/**
 * The current user's progress in the Activity01 event (GET
 * /activity01/api/v1/activity01userstatus). The screens switch on the numeric status.
 */
public class Activity01UserStatues {
    /**
     * 用户状态
     */
    private int status;

    public int getStatus() {
        return status;
    }
}
