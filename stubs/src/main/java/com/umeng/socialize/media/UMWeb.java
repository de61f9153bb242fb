package com.umeng.socialize.media;

/**
 * Stand-in for the Umeng share SDK: a web page to share, by its URL.
 */
public class UMWeb extends BaseMedia {
    private final String url;

    public UMWeb(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "UMWeb{url=" + url + ", " + super.toString() + "}";
    }
}
