/*
 * Appends a query carrying the size, e.g. "a.jpg", 200, 100 gives
 * "a.jpg?imageMogr2/auto-orient/thumbnail/!200x100r".
 */
package com.renvivex.ui.glide;

public class PreProcessTypeDefaultQiniu implements PreProcessType {
    public PreProcessTypeDefaultQiniu() {

    }

    @Override
    public String processUrl(String originalUrl, int width, int height) {
        return String.format("%s?imageMogr2/auto-orient/thumbnail/!%dx%dr", originalUrl, width, height);
    }
}
