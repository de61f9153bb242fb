/*
 * Holds one organizer row as plain mutable state: each of the thirteen private fields has a getter
 * and setter that pass the value through unchanged, with no validation and no derived values. With
 * no declared constructor, ints start at 0 and Strings at null. The organizerid,
 * organizernickname, competitionid and isvalid fields use the same names and types as the matching
 * fields of ZhidingOrder.
 */
package com.quatania.guguxinge.entry;

public class ZhidingOrganizer {

    private int competitionid;
    private int organizerid;
    private String organizeravatar;
    private String province;
    private int competitionstatus;
    private String title;
    /**
     * The int timestamp and the String year are set separately, and this class does nothing to
     * keep them consistent.
     */
    private int timestamp;
    private int isvalid;
    private String organizernickname;
    private String year;
    /**
     * Int flag fields such as this one accept any value, not only 0 and 1.
     */
    private int issuperior;
    private int organizersubtype;
    /**
     * The value is stored as the setter receives it and nothing here counts entries, so it stays 0
     * until set.
     */
    private int unauditedcount;
    public int getCompetitionid() {
        return competitionid;
    }

    public void setCompetitionid(int competitionid) {
        this.competitionid = competitionid;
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

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public int getIsvalid() {
        return isvalid;
    }

    public void setIsvalid(int isvalid) {
        this.isvalid = isvalid;
    }

    public String getOrganizernickname() {
        return organizernickname;
    }

    public void setOrganizernickname(String organizernickname) {
        this.organizernickname = organizernickname;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public int getIssuperior() {
        return issuperior;
    }

    public void setIssuperior(int issuperior) {
        this.issuperior = issuperior;
    }

    public int getOrganizersubtype() {
        return organizersubtype;
    }

    public void setOrganizersubtype(int organizersubtype) {
        this.organizersubtype = organizersubtype;
    }

    public int getUnauditedcount() {
        return unauditedcount;
    }

    public void setUnauditedcount(int unauditedcount) {
        this.unauditedcount = unauditedcount;
    }
}
