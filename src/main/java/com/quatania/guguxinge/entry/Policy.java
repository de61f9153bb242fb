package com.quatania.guguxinge.entry;

/**
 * The user's acceptance of the service and privacy policy, stored in PolicyCache together with the
 * app version it was accepted in.
 */
public class Policy {
    /**
     * 是否已同意
     */
    private boolean ischecked;
    /**
     * 同意时的版本号
     */
    private int versioncode;
    /**
     * 同意时的版本名称
     */
    private String versionname;

    public boolean ischecked() {
        return ischecked;
    }

    public void setIschecked(boolean ischecked) {
        this.ischecked = ischecked;
    }

    public void setVersioncode(int versioncode) {
        this.versioncode = versioncode;
    }

    public void setVersionname(String versionname) {
        this.versionname = versionname;
    }
}
