package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Umeng share SDK: keeps the app keys of the share platforms. The WeChat app id
 * is what WXCallbackActivity handles WeChat intents with.
 */
public class PlatformConfig {
    static final String WEIXIN = "weixin";
    static final String QQZONE = "qqzone";

    private static final Map<String, String[]> keys = new HashMap<>();

    public static synchronized void setWeixin(String appId, String appSecret) {
        keys.put(WEIXIN, new String[]{appId, appSecret});
    }

    public static synchronized void setQQZone(String appId, String appKey) {
        keys.put(QQZONE, new String[]{appId, appKey});
    }

    /**
     * The WeChat app id set by setWeixin, or null.
     */
    public static synchronized String getWeixinAppId() {
        String[] pair = keys.get(WEIXIN);
        return pair == null ? null : pair[0];
    }
}
