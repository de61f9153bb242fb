/*
 * Pairs a summary string with an int timestamp, read and written through plain getters and
 * setters.
 */
package com.quatania.guguxinge.entry;

public class FlyScore {
    private String summary;
    private int timestamp;

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }
}
