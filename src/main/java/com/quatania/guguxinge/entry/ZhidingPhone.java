package com.quatania.guguxinge.entry;

/**
 * A phone number the user has used for specified-race orders.
 */
public class ZhidingPhone {
    /**
     * 手机号
     */
    private String phone;

    public String getPhone() {
        return phone;
    }
}
