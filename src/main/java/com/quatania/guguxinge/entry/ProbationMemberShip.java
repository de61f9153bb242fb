package com.quatania.guguxinge.entry;

/**
 * The membership trial offer. isprobation 1 means trials are open, membershipprobation 1 that the
 * user may still take one, probationing 1 that the user is in a trial now.
 */
public class ProbationMemberShip {
    /**
     * 是否开放试用 0 否 1 是
     */
    private int isprobation;
    /**
     * 用户是否可试用 0 否 1 是
     */
    private int membershipprobation;
    /**
     * 是否试用中 0 否 1 是
     */
    private int probationing;
    /**
     * 特权图片
     */
    private String image;
    /**
     * 试用的会员等级
     */
    private MembershipBean membership;

    public int getIsprobation() {
        return isprobation;
    }

    public int getMembershipprobation() {
        return membershipprobation;
    }

    public int getProbationing() {
        return probationing;
    }

    public String getImage() {
        return image;
    }

    public MembershipBean getMembership() {
        return membership;
    }

    /**
     * The membership tier of the trial and its trial period.
     */
    public static class MembershipBean {
        /**
         * 会员等级ID，见 UserMemberType
         */
        private int id;
        /**
         * 试用开始时间
         */
        private int probationstarttime;
        /**
         * 试用结束时间
         */
        private int probationendtime;

        public int getId() {
            return id;
        }

        public int getProbationstarttime() {
            return probationstarttime;
        }

        public int getProbationendtime() {
            return probationendtime;
        }
    }
}
