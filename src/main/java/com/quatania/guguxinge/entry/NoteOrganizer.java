/*
 * Holds sixteen scalar and text fields, a list of CompetitionApplication entries and a separate
 * isExpand flag, each reached through a getter and setter. The list is the only field created up
 * front, as an empty ArrayList, so a new instance returns an empty list rather than null. Nothing
 * here validates values or keeps fields consistent with each other; for example, the list size and
 * latestapplicationtimestamp are set independently.
 */
package com.quatania.guguxinge.entry;

import java.util.ArrayList;
import java.util.List;

public class NoteOrganizer {

    private int organizerid;
    private String organizeravatar;
    private int competitionstatus;
    private String title;
    private String constitutiontitle;
    private String constitutionurl;
    /**
     * timestamp, latestapplicationtimestamp and latestpaymenttimestamp are stored as int, with no
     * unit and no ordering between them enforced here.
     */
    private int timestamp;
    private int userid;
    private int isvalid;
    /**
     * uploading and paymentuploading, like isvalid and deletetype, are ints rather than booleans,
     * so any number set is kept as is.
     */
    private int uploading;
    private String organizernickname;
    private int latestapplicationtimestamp;
    private int deletetype;
    private int deleteuserid;
    /**
     * The list starts as an empty ArrayList, so getCompetitionapplications returns a usable list
     * until setCompetitionapplications is called with null.
     */
    private List<CompetitionApplication> competitionapplications = new ArrayList<>();
    private int paymentuploading;
    private int latestpaymenttimestamp;

    /**
     * isExpand stands apart from the other fields and is changed only through setExpand; with
     * isExpand as its getter, JavaBeans naming exposes it as the boolean property expand.
     */
    private boolean isExpand;

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
    }

    /**
     * Returns the stored list itself, so adding to or removing from the result changes this
     * object's contents.
     */
    public List<CompetitionApplication> getCompetitionapplications() {
        return competitionapplications;
    }

    /**
     * Keeps the caller's list reference without copying it, so later changes made through either
     * side are seen by both; passing null replaces the initial empty list.
     */
    public void setCompetitionapplications(List<CompetitionApplication> competitionapplications) {
        this.competitionapplications = competitionapplications;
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

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public int getIsvalid() {
        return isvalid;
    }

    public void setIsvalid(int isvalid) {
        this.isvalid = isvalid;
    }

    public int getUploading() {
        return uploading;
    }

    public void setUploading(int uploading) {
        this.uploading = uploading;
    }

    public String getOrganizernickname() {
        return organizernickname;
    }

    public void setOrganizernickname(String organizernickname) {
        this.organizernickname = organizernickname;
    }

    public int getLatestapplicationtimestamp() {
        return latestapplicationtimestamp;
    }

    public void setLatestapplicationtimestamp(int latestapplicationtimestamp) {
        this.latestapplicationtimestamp = latestapplicationtimestamp;
    }

    public int getDeletetype() {
        return deletetype;
    }

    public void setDeletetype(int deletetype) {
        this.deletetype = deletetype;
    }

    public int getDeleteuserid() {
        return deleteuserid;
    }

    public void setDeleteuserid(int deleteuserid) {
        this.deleteuserid = deleteuserid;
    }

    public int getPaymentuploading() {
        return paymentuploading;
    }

    public void setPaymentuploading(int paymentuploading) {
        this.paymentuploading = paymentuploading;
    }

    public int getLatestpaymenttimestamp() {
        return latestpaymenttimestamp;
    }

    public void setLatestpaymenttimestamp(int latestpaymenttimestamp) {
        this.latestpaymenttimestamp = latestpaymenttimestamp;
    }
}
