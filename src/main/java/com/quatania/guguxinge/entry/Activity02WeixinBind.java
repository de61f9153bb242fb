package com.quatania.guguxinge.entry;

/**
 * Whether the user has bound the WeChat open platform account and the mini program. 1 means bound.
 */
public class Activity02WeixinBind {
    /**
     * 是否绑定微信开放平台 0 否 1 是
     */
    private int openbinded;
    /**
     * 是否绑定小程序 0 否 1 是
     */
    private int mpbinded;

    public int getOpenbinded() {
        return openbinded;
    }

    public int getMpbinded() {
        return mpbinded;
    }
}
