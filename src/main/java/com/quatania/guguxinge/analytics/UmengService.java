/*
 * Connects Umeng analytics to the app's activity lifecycle. init adds global resume and pause
 * handlers on CBSActivity that pass each activity to MobclickAgent.onResume and onPause. setDebug
 * switches the agent's debug mode and the SDK's log output together.
 */
package com.quatania.guguxinge.analytics;

import android.content.Context;

import com.renvivex.analyticsservice.AnalyticsConfig;
import com.renvivex.analyticsservice.AnalyticsService;
import com.renvivex.application.activity.CBSActivity;
import com.renvivex.application.activity.CBSLifeCyclerHandler;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class UmengService implements AnalyticsService{

    @Override
    public void setDebug(boolean isDebug) {
        MobclickAgent.setDebugMode(isDebug);
        UMConfigure.setLogEnabled(isDebug);
    }

    /**
     * Delegates to the two-argument form with a null config.
     */
    public void init(Context context){
        init(context,null);
    }

    @Override
    public void init(Context context, AnalyticsConfig config) {
        // Registering through CBSActivity's global hooks reports session timing from one place, so
        // individual activities make no MobclickAgent calls of their own.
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
