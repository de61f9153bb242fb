/*
 * Forwards activity lifecycle events to the Umeng analytics agent. init registers two global
 * handlers on CBSActivity: one passes each resumed activity to MobclickAgent.onResume, and the
 * other passes each paused activity to onPause. setDebug switches the agent's debug mode. The
 * AnalyticsConfig argument is never read.
 */
package com.renvivex.analyticsservice.umeng;

import android.content.Context;

import com.renvivex.analyticsservice.AnalyticsConfig;
import com.renvivex.analyticsservice.AnalyticsService;
import com.renvivex.application.activity.CBSActivity;
import com.renvivex.application.activity.CBSLifeCyclerHandler;
import com.umeng.analytics.MobclickAgent;

/**
 * Umeng Service
 */

public class UmengService implements AnalyticsService{


    @Override
    public void setDebug(boolean isDebug) {
        MobclickAgent.setDebugMode(isDebug);
    }

    /**
     * Passes a null config to the two-argument init, which ignores the config anyway.
     */
    public void init(final Context context) {
        init(context, null);
    }

    @Override
    public void init(final Context context, AnalyticsConfig config) {
        CBSActivity.addGlobalResumeHandler(new CBSLifeCyclerHandler() {
            @Override
            public void handler(CBSActivity activity) {
                MobclickAgent.onResume(activity);
            }
        });

        CBSActivity.addGlobalPauseHandler(new CBSLifeCyclerHandler() {
            @Override
            public void handler(CBSActivity activity) {
                MobclickAgent.onPause(activity);
            }
        });
    }

}
