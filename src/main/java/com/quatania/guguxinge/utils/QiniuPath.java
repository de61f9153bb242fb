/*
 * Builds full image URLs by joining a configured host with a stored path.
 */
package com.quatania.guguxinge.utils;

public final class QiniuPath {
    /**
     * The image host is a setting read at start (system property guguxinge.imageHost).
     */
    private final static String Host = System.getProperty("guguxinge.imageHost", "https://image.photo-cdn.example");
    private final static String QiniuTpl = Host + "/%s";
    private final static String QiniuVideoPreUrl = Host + "/%s?vframe/png/offset/0/w/480/h/480";

    public static String getQiniuPath(String path) {
        return String.format(QiniuTpl, path);
    }

    public static String getQiniuVideoPrePath(String path) {
        // Same URL as getQiniuPath with a fixed processing query appended, e.g. path a.mp4 gives
        // host/a.mp4 followed by that query.
        return String.format(QiniuVideoPreUrl, path);
    }
}
