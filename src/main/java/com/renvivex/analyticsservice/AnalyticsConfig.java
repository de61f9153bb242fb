/*
 * Holds the app key and channel passed to AnalyticsService.init; each setter returns this, so
 * calls can be chained.
 */
package com.renvivex.analyticsservice;

public class AnalyticsConfig {
    private String appKey;
    private String channel;

    public String getAppKey() {
        return appKey;
    }

    public AnalyticsConfig setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    public String getChannel() {
        return channel;
    }

    public AnalyticsConfig setChannel(String channel) {
        this.channel = channel;
        return this;
    }
}
