/*
 * Builds image URLs with size-dependent query strings. Subclasses supply the format through
 * buildUrl, and build wraps it. When the debug flag is set at construction, build also logs the
 * result.
 */
package com.quatania.guguxinge.urlloader;

import com.renvivex.log.L;

public abstract class QiniuUrl {
    private final static String TAG = QiniuUrl.class.getCanonicalName();

    private String url;
    private boolean debug;

    public QiniuUrl(String url) {
        this.debug = false;
        this.url = url;
    }

    public QiniuUrl(String url, boolean debug) {
        this.url = url;
        this.debug = debug;
    }

    public String build(int width, int height) {
        String qiniuUrl = buildUrl(this.url, width, height);
        if (this.debug) {
            L.e(TAG, "QiniuUrl: " + qiniuUrl);
        }
        return qiniuUrl;
    }

    protected abstract String buildUrl(String url, int width, int height);
}
