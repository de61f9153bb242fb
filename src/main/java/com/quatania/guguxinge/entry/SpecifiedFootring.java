/*
 * Groups a title, matcherbh, matchername and remark with a list of FootringsBean rows, and each
 * row carries its own id, footring, names, phone and isvalid. Both the outer object and each row
 * hold matcherbh and matchername, and nothing here keeps the two levels in step.
 */
package com.quatania.guguxinge.entry;

import java.util.List;

public class SpecifiedFootring {

    private String title;
    private String matcherbh;
    private String matchername;
    private String remark;
    /**
     * The list is null until setFootrings is called; the setter stores the given list without
     * copying it, and the getter returns that same list.
     */
    private List<FootringsBean> footrings;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMatcherbh() {
        return matcherbh;
    }

    public void setMatcherbh(String matcherbh) {
        this.matcherbh = matcherbh;
    }

    public String getMatchername() {
        return matchername;
    }

    public void setMatchername(String matchername) {
        this.matchername = matchername;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public List<FootringsBean> getFootrings() {
        return footrings;
    }

    public void setFootrings(List<FootringsBean> footrings) {
        this.footrings = footrings;
    }

    /**
     * The nested class is static, so new SpecifiedFootring.FootringsBean() can be created without
     * an enclosing SpecifiedFootring instance.
     */
    public static class FootringsBean {

        /**
         * specifiedcandidateid stays 0 until set, which cannot be told apart from a real id of 0.
         */
        private int specifiedcandidateid;
        private String footring;
        private String matchername;
        private String matcherbh;
        private String phone;
        /**
         * isvalid is an int, not a boolean, so any value set is kept; each row carries its own
         * flag, separate from the other rows.
         */
        private int isvalid;

        public int getSpecifiedcandidateid() {
            return specifiedcandidateid;
        }

        public void setSpecifiedcandidateid(int specifiedcandidateid) {
            this.specifiedcandidateid = specifiedcandidateid;
        }

        public String getFootring() {
            return footring;
        }

        public void setFootring(String footring) {
            this.footring = footring;
        }

        public String getMatchername() {
            return matchername;
        }

        public void setMatchername(String matchername) {
            this.matchername = matchername;
        }

        public String getMatcherbh() {
            return matcherbh;
        }

        public void setMatcherbh(String matcherbh) {
            this.matcherbh = matcherbh;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public int getIsvalid() {
            return isvalid;
        }

        public void setIsvalid(int isvalid) {
            this.isvalid = isvalid;
        }
    }
}
