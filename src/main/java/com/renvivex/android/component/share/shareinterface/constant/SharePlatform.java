/*
 * Platform ids, each a distinct bit (1, 2, 4, 8), so values can be ORed together.
 */
package com.renvivex.android.component.share.shareinterface.constant;

public class SharePlatform {
    public static final int Wechat = 0x1;
    public static final int WechatMoments = 0x2;
    public static final int QQ = 0x4;
    public static final int QZone = 0x8;
}
