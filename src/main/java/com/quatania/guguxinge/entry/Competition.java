/*
 * Represents one competition: title, brochure title and link, place, status, timestamp, organizer
 * id and validity flag. It also holds the Organizer object, its Match list, the organizer's avatar
 * and the latest application time. matches starts as an empty ArrayList, so getMatches is non-null
 * until setMatches is passed null. Both accessors pass the list itself, with no copy. viewtype
 * starts at 0, and its three values are listed on the field.
 */
package com.quatania.guguxinge.entry;

import java.util.ArrayList;
import java.util.List;

/**
 * 赛事信息
 */

public class Competition {
        private int id;
        private String title;
        private String constitutiontitle;   //比赛简章标题
        private String constitutionurl;     //比赛简章互联网地址
        private String province;            //比赛地点
        /**
         * Status values are not checked, and an unset status reads 0, the normal state.
         */
        private int competitionstatus;      //状态：0：正常状态，1：赛事名称修正状态，2：赛事停用状态
        /**
         * A 32-bit int, so any epoch value stored here must fit under 2^31−1, which rules out
         * milliseconds.
         */
        private int timestamp;
        private int organizerid;
        /**
         * An int flag that reads 0 until set; the setter accepts any value.
         */
        private int isvalid;

        /**
         * The explicit 0 equals Java's default, so a Competition never given a viewtype reads as
         * the brochure-entry case.
         */
        private int viewtype = 0; //显示类型, 0：为显示赛事简章入口，1、为显示没有点击查看条目的地方，可以添加本赛事报名状态，2、为显示点击查看条目的地方，且没有赛事简章入口

        /**
         * organizer and organizerid are set separately, and nothing keeps the object's id in step
         * with the field.
         */
        private Organizer organizer;
        /**
         * Initialized here so a new Competition holds an empty list instead of null.
         */
        private List<Match> matches = new ArrayList<>();
        /**
         * Stored apart from organizer, so the avatar can be read even while organizer is null.
         */
        private String organizeravatar;
        /**
         * A stored value, not computed from matches or from any application records.
         */
        private int latestapplicationtimestamp;

    public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

    public int getOrganizerid() {
            return organizerid;
        }

    public void setOrganizerid(int organizerid) {
            this.organizerid = organizerid;
        }

    public String getOrganizeravatar() {
        return organizeravatar;
    }

    public void setOrganizeravatar(String organizeravatar) {
        this.organizeravatar = organizeravatar;
    }

    public String getProvince() {
            return province;
        }

        public void setProvince(String province) {
            this.province = province;
        }

    public int getCompetitionstatus() {
            return competitionstatus;
        }

    public void setCompetitionstatus(int competitionstatus) {
            this.competitionstatus = competitionstatus;
        }

    public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

    public String getConstitutiontitle() {
            return constitutiontitle;
        }

    public void setConstitutiontitle(String constitutiontitle) {
            this.constitutiontitle = constitutiontitle;
        }

    public String getConstitutionurl() {
            return constitutionurl;
        }

    public void setConstitutionurl(String constitutionurl) {
            this.constitutionurl = constitutionurl;
        }

    public int getTimestamp() {
            return timestamp;
        }

    public void setTimestamp(int timestamp) {
            this.timestamp = timestamp;
        }

    public Organizer getOrganizer() {
        return organizer;
    }

    public void setOrganizer(Organizer organizer) {
        this.organizer = organizer;
    }

    /**
     * Returns the stored list itself, so adding or removing through it changes this Competition.
     */
    public List<Match> getMatches() {
        return matches;
    }

    /**
     * Keeps the caller's list by reference; passing null makes getMatches return null afterwards.
     */
    public void setMatches(List<Match> matches) {
        this.matches = matches;
    }

    public int getIsvalid() {
        return isvalid;
    }

    public void setIsvalid(int isvalid) {
        this.isvalid = isvalid;
    }

    public int getViewtype() {
        return viewtype;
    }

    public void setViewtype(int viewtype) {
        this.viewtype = viewtype;
    }

    public int getLatestapplicationtimestamp() {
        return latestapplicationtimestamp;
    }

    public void setLatestapplicationtimestamp(int latestapplicationtimestamp) {
        this.latestapplicationtimestamp = latestapplicationtimestamp;
    }
}
