package com.quatania.guguxinge.entry;

import java.util.ArrayList;
import java.util.List;

/**
 * The specified-race result of one foot ring in one match: its score, the specified races it
 * entered and the remarks.
 */
public class SpecifiedResult {
    /**
     * 主办方名称
     */
    private String organizername;
    /**
     * 分赛名称
     */
    private String matchtitle;
    /**
     * 成绩，未开赛时为空
     */
    private ScoreBean score;
    /**
     * 指定赛成绩
     */
    private List<SpecifiedresultsBean> specifiedresults = new ArrayList<>();
    /**
     * 备注
     */
    private List<RemarksBean> remarks = new ArrayList<>();

    public String getOrganizername() {
        return organizername;
    }

    public String getMatchtitle() {
        return matchtitle;
    }

    public ScoreBean getScore() {
        return score;
    }

    public List<SpecifiedresultsBean> getSpecifiedresults() {
        return specifiedresults;
    }

    public List<RemarksBean> getRemarks() {
        return remarks;
    }

    /**
     * The ring's score in the match.
     */
    public static class ScoreBean {
        /**
         * 名次
         */
        private int ranking;
        /**
         * 归巢时间
         */
        private String returntime;
        /**
         * 分速
         */
        private String speed;

        public int getRanking() {
            return ranking;
        }

        public String getReturntime() {
            return returntime;
        }

        public String getSpeed() {
            return speed;
        }
    }

    /**
     * One specified race the ring entered. ranking "0" means no rank.
     */
    public static class SpecifiedresultsBean {
        /**
         * 指定赛名称
         */
        private String title;
        /**
         * 报名费
         */
        private String entryfee;
        /**
         * 名次
         */
        private String ranking;
        /**
         * 奖金
         */
        private String money;
        /**
         * 奖品
         */
        private String good;

        public String getTitle() {
            return title;
        }

        public String getEntryfee() {
            return entryfee;
        }

        public String getRanking() {
            return ranking;
        }

        public String getMoney() {
            return money;
        }

        public String getGood() {
            return good;
        }
    }

    /**
     * One remark line.
     */
    public static class RemarksBean {
        /**
         * 备注
         */
        private String remark;

        public String getRemark() {
            return remark;
        }
    }
}
