package com.quatania.guguxinge.androidbridge;

/**
 * The data of the cbsaction_openmatchdetail bridge call: the match id and its MatchType value.
 */
public class DataExtra {
    private int id;
    private int type;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }
}
