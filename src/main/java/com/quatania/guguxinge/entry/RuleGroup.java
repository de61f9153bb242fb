package com.quatania.guguxinge.entry;

/**
 * A group of specified-race rules of a competition, with its application window and the user's
 * order totals.
 */
public class RuleGroup {
    /**
     * 规则组ID
     */
    private int id;
    /**
     * 赛事ID
     */
    private int competitionid;
    /**
     * 标题
     */
    private String title;
    /**
     * 是否多鸽组 0 否 1 是
     */
    private int ismultidove;
    /**
     * 报名状态，"10" 为开放报名
     */
    private String applystatus;
    /**
     * 报名开始时间
     */
    private int applystarttime;
    /**
     * 报名结束时间
     */
    private int applyendtime;
    /**
     * 报名说明
     */
    private String applyremark;
    /**
     * 报名总数
     */
    private int totalcount;
    /**
     * 报名总金额
     */
    private String totalprice;
    /**
     * 未完成数
     */
    private int unauditedcount;

    public int getId() {
        return id;
    }

    public int getCompetitionid() {
        return competitionid;
    }

    public String getTitle() {
        return title;
    }

    public int getIsmultidove() {
        return ismultidove;
    }

    public String getApplystatus() {
        return applystatus;
    }

    public int getApplystarttime() {
        return applystarttime;
    }

    public int getApplyendtime() {
        return applyendtime;
    }

    public String getApplyremark() {
        return applyremark;
    }

    public int getTotalcount() {
        return totalcount;
    }

    public String getTotalprice() {
        return totalprice;
    }

    public int getUnauditedcount() {
        return unauditedcount;
    }
}
