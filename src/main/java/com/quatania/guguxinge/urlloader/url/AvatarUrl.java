/*
 * Auto-orients, thumbnails and centre-crops to exactly the requested size. For example, width 200
 * and height 100 append ?imageMogr2/auto-orient/thumbnail/!200x100r/gravity/Center/crop/200x100 to
 * the URL.
 */
package com.quatania.guguxinge.urlloader.url;

import com.quatania.guguxinge.urlloader.QiniuUrl;

public class AvatarUrl extends QiniuUrl {
    public AvatarUrl(String url) {
        super(url);
    }

    public AvatarUrl(String url, boolean debug) {
        super(url, debug);
    }

    @Override
    protected String buildUrl(String url, int width, int height) {
        return String.format(
                "%s?imageMogr2/auto-orient/thumbnail/!%dx%dr/gravity/Center/crop/%dx%d",
                url, width, height, width, height);
    }
}
