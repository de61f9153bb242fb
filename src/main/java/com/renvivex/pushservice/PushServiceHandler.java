package com.renvivex.pushservice;

import android.content.Context;
import android.os.Bundle;

/**
 * 推送回调
 */
public interface PushServiceHandler {
    /**
     * 收到推送令牌(注册id)
     */
    void onPushTokenReceived(String token);

    /**
     * 收到自定义消息
     */
    void onMessageReceived(Context context, Bundle bundle);

    /**
     * 用户打开了通知
     */
    void onNotificationOpen(Context context, Bundle bundle);
}
