/*
 * Extends User with an int viewtype that is 0 until its setter runs.
 */
package com.quatania.guguxinge.entry;

import com.renvivex.module.user.entity.User;

public class LoaclUser extends User {

    /**
     * "viewtype":""
     */
    private int viewtype;

    public int getViewtype() {
        return viewtype;
    }

    public void setViewtype(int viewtype) {
        this.viewtype = viewtype;
    }
}
