/*
 * Analytics backend contract: initialize it with a Context and an AnalyticsConfig, and switch
 * debug mode.
 */
package com.renvivex.analyticsservice;

import android.content.Context;

public interface AnalyticsService {
    void init(Context context, AnalyticsConfig config);
    void setDebug(boolean debug);
}
