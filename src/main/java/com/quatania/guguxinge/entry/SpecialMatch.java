/*
 * Adds one string, resulturl, with its getter and setter, to everything inherited from Match.
 */
package com.quatania.guguxinge.entry;

public class SpecialMatch extends Match {

    private String resulturl;

    public String getResulturl() {
        return resulturl;
    }

    public void setResulturl(String resulturl) {
        this.resulturl = resulturl;
    }
}
