/*
 * Mutable holder for share values: title, description, link, image URL, plus username and path. It
 * has no logic or validation, and every field stays null until its setter is called.
 */
package com.quatania.guguxinge.androidbridge;

public class ShareEntry {
    /**
     * The four cbs-prefixed fields have setters and getters only; username and path are paired the
     * same way.
     */
    private String cbssharetitle;
    private String cbssharedesc;
    private String cbsshareurl;
    private String cbsshareimgurl;
    private String username;
    private String path;

    public void setCbssharetitle(String cbssharetitle) {
        this.cbssharetitle = cbssharetitle;
    }

    public void setCbssharedesc(String cbssharedesc) {
        this.cbssharedesc = cbssharedesc;
    }

    public void setCbsshareurl(String cbsshareurl) {
        this.cbsshareurl = cbsshareurl;
    }

    public void setCbsshareimgurl(String cbsshareimgurl) {
        this.cbsshareimgurl = cbsshareimgurl;
    }

    public String getCbssharetitle() {
        return cbssharetitle;
    }

    public String getCbssharedesc() {
        return cbssharedesc;
    }

    public String getCbsshareurl() {
        return cbsshareurl;
    }

    public String getCbsshareimgurl() {
        return cbsshareimgurl;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
