/*
 * Holds the loft-intake big-data page as read-only values: the overall and new-today counts, a
 * cut-off time, a banner image and the ranked organizer rows in the nested InjoinsBean type. There
 * are getters and no setters, so callers only read it.
 */
package com.quatania.guguxinge.entry;

import java.util.ArrayList;
import java.util.List;

/**
 * The loft-intake big-data page: totals and the ranked intake list.
 */
public class HomeBigdata {
    /**
     * 总数
     */
    private int totalcount;
    /**
     * 今日新增
     */
    private int diffcount;
    /**
     * 统计截止时间
     */
    private int currenttime;
    /**
     * 横幅图片
     */
    private String image;
    /**
     * 排行
     */
    private List<InjoinsBean> injoins = new ArrayList<>();

    public int getTotalcount() {
        return totalcount;
    }

    public int getDiffcount() {
        return diffcount;
    }

    public int getCurrenttime() {
        return currenttime;
    }

    public String getImage() {
        return image;
    }

    /**
     * Returns the live list, not a copy; it starts empty, so it is not null unless the field
     * itself is set to null.
     */
    public List<InjoinsBean> getInjoins() {
        return injoins;
    }

    /**
     * One organizer row of the ranking.
     */
    public static class InjoinsBean {
        /**
         * 主办方用户ID
         */
        private int userid;
        /**
         * 主办方名称
         */
        private String nickname;
        /**
         * 联系电话
         */
        private String phone;
        /**
         * 收鸽数
         */
        private int count;
        /**
         * 是否会员 0 否 1 是
         */
        private int isvip;

        public int getUserid() {
            return userid;
        }

        public String getNickname() {
            return nickname;
        }

        public String getPhone() {
            return phone;
        }

        public int getCount() {
            return count;
        }

        /**
         * There is no boolean accessor, so callers compare the raw int.
         */
        public int getIsvip() {
            return isvip;
        }
    }
}
