/*
 * Rewrites an image URL for a target width and height in pixels.
 */
package com.renvivex.ui.glide;

public interface PreProcessType {
    String processUrl(String url, int width, int height);
}
