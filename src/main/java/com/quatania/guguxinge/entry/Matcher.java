package com.quatania.guguxinge.entry;

/**
 * One entry name (参赛名) bound in a competition.
 */
public class Matcher {
    /**
     * 参赛名ID
     */
    private int id;
    /**
     * 参赛名
     */
    private String matchername;

    public int getId() {
        return id;
    }

    public String getMatchername() {
        return matchername;
    }
}
