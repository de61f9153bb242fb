/*
 * Holds the app key and secret for WeChat and QQ sharing, as handed to ShareService.init. Each
 * setter returns this, so all four values can be set in one chained expression.
 */
package com.renvivex.share;

/**
 * 分享平台的应用key与secret
 */
public class ShareConfig {
    /**
     * All fields start null, and nothing here checks that a platform's key and secret are both
     * set.
     */
    private String wechatAK;
    private String wechatSK;
    private String qqAK;
    private String qqSK;

    public String getWechatAK() {
        return wechatAK;
    }

    public ShareConfig setWechatAK(String wechatAK) {
        this.wechatAK = wechatAK;
        return this;
    }

    public String getWechatSK() {
        return wechatSK;
    }

    public ShareConfig setWechatSK(String wechatSK) {
        this.wechatSK = wechatSK;
        return this;
    }

    public String getQqAK() {
        return qqAK;
    }

    public ShareConfig setQqAK(String qqAK) {
        this.qqAK = qqAK;
        return this;
    }

    public String getQqSK() {
        return qqSK;
    }

    public ShareConfig setQqSK(String qqSK) {
        this.qqSK = qqSK;
        return this;
    }
}
