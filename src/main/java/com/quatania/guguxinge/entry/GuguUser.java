/*
 * Extends User with one int, sharereadcount, which starts at 0 and changes only through its
 * setter.
 */
package com.quatania.guguxinge.entry;

import com.renvivex.module.user.entity.User;

public class GuguUser extends User {

    /**
     * sharereadcount : 0
     */

    private int sharereadcount;

    public int getSharereadcount() {
        return sharereadcount;
    }

    public void setSharereadcount(int sharereadcount) {
        this.sharereadcount = sharereadcount;
    }

}
