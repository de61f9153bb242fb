package com.quatania.guguxinge.entry;

/**
 * Money totals of the Activity01 event (GET /activity01/api/v1/activity01money).
 */
public class Activity01Money {
    /**
     * 奖金总额
     */
    private int money;
    /**
     * 获奖人数
     */
    private int usercount;

    public int getMoney() {
        return money;
    }

    public int getUsercount() {
        return usercount;
    }
}
