package com.quatania.guguxinge.utils;

public final class QiniuPath {
    private final static String QiniuTpl = "https://image.photo-cdn.example/%s";
    /**
     * The preview asks for the frame at offset 0 as a 480x480 PNG.
     */
    private final static String QiniuVideoPreUrl = "https://image.photo-cdn.example/%s?vframe/png/offset/0/w/480/h/480";

    /**
     * The path is inserted as is, with no encoding.
     */
    public static String getQiniuPath(String path) {
        return String.format(QiniuTpl, path);
    }

    public static String getQiniuVideoPrePath(String path) {
        return String.format(QiniuVideoPreUrl, path);
    }
}
