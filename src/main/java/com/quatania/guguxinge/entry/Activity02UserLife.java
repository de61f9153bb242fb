package com.quatania.guguxinge.entry;

/**
 * How many lives the current user has left in the Activity02 event.
 */
public class Activity02UserLife {
    /**
     * 剩余次数
     */
    private int lifecount;

    public int getLifecount() {
        return lifecount;
    }
}
