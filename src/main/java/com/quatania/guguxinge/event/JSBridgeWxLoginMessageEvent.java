package com.quatania.guguxinge.event;

/**
 * Posted by WXEntryActivity once the WeChat account is bound; the H5 pages receive it as JSON
 * (Gson), so the field names are the keys the page reads.
 */
public class JSBridgeWxLoginMessageEvent {

    private String openid;
    private String unionid;
    private String wxnickname;
    private String wxavatar;

    public JSBridgeWxLoginMessageEvent(String openid, String unionid, String wxnickname, String wxavatar) {
        this.openid = openid;
        this.unionid = unionid;
        this.wxnickname = wxnickname;
        this.wxavatar = wxavatar;
    }

    public String getOpenid() {
        return openid;
    }

    public String getUnionid() {
        return unionid;
    }

    public String getWxnickname() {
        return wxnickname;
    }

    public String getWxavatar() {
        return wxavatar;
    }
}
