package com.quatania.guguxinge.androidbridge;

/**
 * One option of the selector an H5 page opens through the bridge. itemname is shown, itemvalue is
 * sent back to the page.
 */
public class Activity01WebSeletorItem {
    private String itemname;
    private String itemvalue;

    public String getItemname() {
        return itemname;
    }

    public String getItemvalue() {
        return itemvalue;
    }
}
