package com.quatania.guguxinge.entry;

/**
 * One row of the membership comparison table: the privilege and what the free, gold and platinum
 * tiers get.
 */
public class MemberPrivilege {
    /**
     * 特权名称
     */
    private String title;
    /**
     * 大众
     */
    private String dazhong;
    /**
     * 黄金
     */
    private String huangjin;
    /**
     * 白金
     */
    private String bojin;

    public MemberPrivilege(String title, String dazhong, String huangjin, String bojin) {
        this.title = title;
        this.dazhong = dazhong;
        this.huangjin = huangjin;
        this.bojin = bojin;
    }
}
