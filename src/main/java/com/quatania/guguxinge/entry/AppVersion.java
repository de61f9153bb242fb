package com.quatania.guguxinge.entry;

/**
 * The latest app version as the backend reports it. url is the storage key of the package, isforce
 * 1 forces the update.
 */
public class AppVersion {
    /**
     * 版本号
     */
    private int versioncode;
    /**
     * 版本名称
     */
    private String versionname;
    /**
     * 更新说明
     */
    private String sumarry;
    /**
     * 安装包地址
     */
    private String url;
    /**
     * 是否强制更新 0 否 1 是
     */
    private int isforce;

    public int getVersioncode() {
        return versioncode;
    }

    public String getVersionname() {
        return versionname;
    }

    public String getSumarry() {
        return sumarry;
    }

    public String getUrl() {
        return url;
    }

    public int getIsforce() {
        return isforce;
    }
}
