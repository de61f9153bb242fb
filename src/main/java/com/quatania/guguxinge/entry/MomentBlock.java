package com.quatania.guguxinge.entry;

/**
 * One block entry kept in MomentBlockListCache: either a blocked user (userid) or a hidden moment
 * (momentid); the other stays 0.
 */
public class MomentBlock {
    /**
     * 屏蔽的用户ID
     */
    private int userid;
    /**
     * 屏蔽的动态ID
     */
    private int momentid;

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public int getMomentid() {
        return momentid;
    }

    public void setMomentid(int momentid) {
        this.momentid = momentid;
    }
}
