/*
 * Process-wide static settings shared by network code: server host, app and version ids, open id,
 * authorization string and one HttpClient. Callers set these before building requests, since
 * request classes read them when they are constructed. init must run before getHttpClient returns
 * a usable client.
 */
package com.renvivex.applicationutils;

import android.content.Context;

import com.renvivex.network.HttpClient;

public class Global {
    /**
     * Starts as an empty string rather than null, so callers can concatenate or compare it without
     * a null check.
     */
    private static String serverHost = "";
    /**
     * Left at 0 until setAppId is called, and that 0 is what requests send.
     */
    private static int appId;
    private static int versionId;
    private static int openId;
    private static String openAuthorization = "";
    private static HttpClient httpClient;

    public static String getServerHost() {
        return serverHost;
    }

    public static void setServerHost(String serverHost) {
        Global.serverHost = serverHost;
    }

    public static int getAppId() {
        return appId;
    }

    public static void setAppId(int appId) {
        Global.appId = appId;
    }

    public static int getVersionId() {
        return versionId;
    }

    public static void setVersionId(int versionId) {
        Global.versionId = versionId;
    }

    public static int getOpenId() {
        return openId;
    }

    public static void setOpenId(int openId) {
        Global.openId = openId;
    }

    public static String getOpenAuthorization() {
        return openAuthorization;
    }

    public static void setOpenAuthorization(String openAuthorization) {
        Global.openAuthorization = openAuthorization;
    }

    public static HttpClient getHttpClient() {
        return httpClient;
    }

    public static void setHttpClient(HttpClient httpClient) {
        Global.httpClient = httpClient;
    }

    public static void init(Context context) {
        // Replaces any client set earlier through setHttpClient, so calling init later discards
        // that client.
        httpClient = new HttpClient(context, "cbshttp");
    }

}
