package com.quatania.guguxinge.entry;

/**
 * One past foot-ring search. year, code and footring are the parts of the searched ring.
 */
public class FootringSearchHistory {
    /**
     * 记录ID
     */
    private int id;
    /**
     * 年份
     */
    private String year;
    /**
     * 地区代码
     */
    private String code;
    /**
     * 足环号
     */
    private String footring;

    public int getId() {
        return id;
    }

    public String getYear() {
        return year;
    }

    public String getCode() {
        return code;
    }

    public String getFootring() {
        return footring;
    }
}
