package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng share SDK: the share platforms the app offers, with the label the share
 * panel shows for each.
 */
public enum SHARE_MEDIA {
    WEIXIN("微信"),
    WEIXIN_CIRCLE("朋友圈"),
    QQ("QQ"),
    QZONE("QQ空间");

    private final String label;

    SHARE_MEDIA(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
