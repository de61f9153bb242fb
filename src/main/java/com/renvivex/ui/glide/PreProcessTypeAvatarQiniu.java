/*
 * Appends a query naming the size twice, e.g. "a.jpg", 80, 60 gives
 * "a.jpg?imageMogr2/auto-orient/thumbnail/!80x60r/gravity/Center/crop/80x60".
 */
package com.renvivex.ui.glide;

public class PreProcessTypeAvatarQiniu implements PreProcessType {
    public PreProcessTypeAvatarQiniu() {

    }

    @Override
    public String processUrl(String originalUrl, int width, int height) {
        return String.format("%s?imageMogr2/auto-orient/thumbnail/!%dx%dr/gravity/Center/crop/%dx%d", originalUrl, width, height, width, height);
    }
}
