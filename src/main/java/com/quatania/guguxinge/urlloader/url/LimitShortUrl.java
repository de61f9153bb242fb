/*
 * Uses the same thumbnail query as AvatarUrl but without the crop step. For example, width 200 and
 * height 100 append ?imageMogr2/auto-orient/thumbnail/!200x100r to the URL.
 */
package com.quatania.guguxinge.urlloader.url;

import com.quatania.guguxinge.urlloader.QiniuUrl;

public class LimitShortUrl extends QiniuUrl {
    public LimitShortUrl(String url) {
        super(url);
    }

    public LimitShortUrl(String url, boolean debug) {
        super(url, debug);
    }

    @Override
    protected String buildUrl(String url, int width, int height) {
        return String.format(
                "%s?imageMogr2/auto-orient/thumbnail/!%dx%dr",
                url, width, height);
    }
}
