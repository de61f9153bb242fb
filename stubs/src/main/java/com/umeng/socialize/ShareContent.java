package com.umeng.socialize;

import com.umeng.socialize.media.BaseMedia;

/**
 * Stand-in for the Umeng share SDK: what is shared to one platform (text, a media item, and the
 * title / target URL the older callers fill).
 */
public class ShareContent {
    public String mText;
    public BaseMedia mMedia;
    public String mTitle;
    public String mTargetUrl;

    public ShareContent() {
    }

    @Override
    public String toString() {
        return "ShareContent{text=" + mText + ", title=" + mTitle + ", targetUrl=" + mTargetUrl + ", media=" + mMedia + "}";
    }
}
