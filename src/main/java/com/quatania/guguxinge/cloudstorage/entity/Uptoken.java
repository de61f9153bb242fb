/*
 * Holds one upload token string, set and read through a plain setter and getter.
 */
package com.quatania.guguxinge.cloudstorage.entity;

public class Uptoken {

    private String uptoken;

    public void setUptoken(String uptoken) {
        this.uptoken = uptoken;
    }

    public String getUptoken() {
        return uptoken;
    }
}
