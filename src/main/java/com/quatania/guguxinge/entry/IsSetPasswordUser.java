/*
 * Extends User with an issetpassword int that starts at 2, not 0, so an instance never set reports
 * 2.
 */
package com.quatania.guguxinge.entry;

import com.renvivex.module.user.entity.User;

public class IsSetPasswordUser extends User {
    private int issetpassword = 2;

    public int getIssetpassword() {
        return issetpassword;
    }

    public void setIssetpassword(int issetpassword) {
        this.issetpassword = issetpassword;
    }
}
