package com.umeng.socialize.media;

/**
 * Stand-in for the Umeng share SDK: a WeChat mini-program page to share (web page URL as the
 * fallback, the mini-program's user name and the page path).
 */
public class UMMin extends BaseMedia {
    private final String url;
    private String path;
    private String userName;

    public UMMin(String url) {
        this.url = url;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String toString() {
        return "UMMin{url=" + url + ", userName=" + userName + ", path=" + path + ", " + super.toString() + "}";
    }
}
