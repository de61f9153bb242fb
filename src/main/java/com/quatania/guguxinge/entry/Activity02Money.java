/*
 * Carries the numbers behind a balance view: foot-ring count and unit price, award count, and the
 * user's balance, with both amounts in fen.
 */
package com.quatania.guguxinge.entry;

//余额信息
public class Activity02Money {
    private int footringcount; //脚环数量
    /**
     * The class multiplies nothing itself. For example, footringcount 3 with unitmoney 500 would
     * make 1500 fen, or 15.00 yuan.
     */
    private int unitmoney; //脚环单价，单位分
    private int awardcount; //奖品数量，为1-30名的同等成绩中拥有其中的最小的名次。比如1-3名成绩中，只要有一个第一，那么奖品数就是1，依次类推
    /**
     * An int in fen tops out at 2^31−1 fen, about 21.47 million yuan. Integer division by 100
     * drops the fen, so 1999 / 100 gives 19, not 19.99.
     */
    private int usermoney; //用户账户余额，单位 分，此处需要除以100，显示单位一般人民币

    public int getFootringcount() {
        return footringcount;
    }

    public void setFootringcount(int footringcount) {
        this.footringcount = footringcount;
    }

    public int getUnitmoney() {
        return unitmoney;
    }

    public void setUnitmoney(int unitmoney) {
        this.unitmoney = unitmoney;
    }

    public int getAwardcount() {
        return awardcount;
    }

    public void setAwardcount(int awardcount) {
        this.awardcount = awardcount;
    }

    public int getUsermoney() {
        return usermoney;
    }

    public void setUsermoney(int usermoney) {
        this.usermoney = usermoney;
    }
}
