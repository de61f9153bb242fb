/*
 * Holds the action names used as keys in the web bridge. Each key is matched against the host part
 * of a cbsapp URL in AndroidBridgeCore. Every constant's value equals its own field name, for
 * example cbsaction_title is "cbsaction_title".
 */
package com.quatania.guguxinge.androidbridge;

/**
 * Most of these names are requests from the page to native code. cbsaction_selectorinvoke goes the
 * other way: the activity sends it to the page with the chosen item's value. Some actions, such as
 * cbsaction_tocompetition and cbsaction_finishpage, are written as literals where they are
 * registered rather than kept here.
 */
public class AndroidBridgeAction {
    /**
     * 设置title
     */
    public static final String cbsaction_title = "cbsaction_title";

    /**
     * 获取用户信息,
     *
     */
    public static final String cbsaction_getuserinfo = "cbsaction_getuserinfo";

    /**
     * 登录
     *
     */
    public static final String cbsaction_login = "cbsaction_login";

    /**
     * 分享
     *
     */
    public static final String cbsaction_share = "cbsaction_share";

    /**
     * 下拉选择框
     *
     */
    public static final String cbsaction_selector = "cbsaction_selector";

    /**
     * 分享屏幕
     *
     */
     public static final String cbsaction_sharescreen = "cbsaction_sharescreen";

    /**
     * 调起新福币
     *
     */
    public static final String cbsaction_openxfb = "cbsaction_openxfb";

    /**
     * 微信支付
     *
     */
    public static final String cbsaction_weixinpay = "cbsaction_weixinpay";

    /**
     * 微信登录
     *
     */
    public static final String cbsaction_weixinlogin = "cbsaction_weixinlogin";

    /**
     * 打开新闻页面
     *
     */
     public static final String cbsaction_opennewsdetail = "cbsaction_opennewsdetail";

    /**
     * 打开用户详情页面
     *
     */
    public static final String cbsaction_openuserdetail = "cbsaction_openuserdetail";

    /**
     * 打开个人评分详情
     *
     */
     public static final String cbsaction_openmyscore = "cbsaction_openmyscore";

    /**
     * 返回选择选项
     *
     */
     public static final String  cbsaction_selectorinvoke = "cbsaction_selectorinvoke";

    /**
     * 打开赛事详情页
     *
     */
    public static final String cbsaction_openmatchdetail = "cbsaction_openmatchdetail";
    /**
     * 获取应用app信息
     *
     */
    public static final String cbsaction_appinfo = "cbsaction_appinfo";

    /**
     * 打开直播赛事详情页
     *
     */
    public static final String cbsaction_openmatchlivedetail = "cbsaction_openmatchlivedetail";

}
