package com.quatania.guguxinge.entry;

/**
 * The current user's status in the Activity02 event, read by the Status3/Status4 handlers.
 */
public class Activity02UserStatus {
    /**
     * 用户状态
     */
    private int status;

    public int getStatus() {
        return status;
    }
}
