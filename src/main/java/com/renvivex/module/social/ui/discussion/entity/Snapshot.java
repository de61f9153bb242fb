/*
 * Base for the snapshot types, holding a public version number that defaults to 0. setVersion
 * returns Snapshot, so calls chained after it see only the base type.
 */
package com.renvivex.module.social.ui.discussion.entity;

public class Snapshot {

    public int version = 0;

    /* 获取版本号 */
    public int getVersion() { return version; }

    /* 设置版本号 */
    public Snapshot setVersion(int version) {
        this.version = version;
        return this;
    }

}
