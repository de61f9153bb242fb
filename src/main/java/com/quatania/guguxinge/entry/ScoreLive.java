/*
 * Holds twenty-seven fields combining competition, organizer and live-status values, each with a
 * plain getter and setter and no checks. The declarations fall into blocks separated by blank
 * lines, but each method touches only one field. Any relation between fields, such as a start
 * coming before an end, is therefore kept only by the code that fills the object.
 */
package com.quatania.guguxinge.entry;

public class ScoreLive {

    private int id;
    private String title;
    private int competitionid;
    private String competitiontitle;
    /**
     * distance is an int here, while Score keeps distance as a String, so copying a value between
     * the two needs parsing or formatting.
     */
    private int distance;

    private int organizerid;
    private int matchtype;
    private int livestatus;
    /**
     * livestarttime, liveendtime and starttime are separate ints; nothing here requires
     * liveendtime to come after livestarttime or ties starttime to either of them.
     */
    private int livestarttime;
    private int liveendtime;
    /**
     * livesort is a plain int with no range, so ties and negative values are stored as given.
     */
    private int livesort;
    /**
     * istop, isvalid and, further down, ismatched are ints rather than booleans, so values other
     * than 0 and 1 are accepted.
     */
    private int istop;
    private int isvalid;

    private String organizernickname;
    /**
     * championspeed and latestspeed are strings that are never parsed here, while returncount is
     * an int with no link to them or to candidatecount.
     */
    private String championspeed;
    private int returncount;
    private String avatar;
    private int viewtype;
    private int starttime;

    private String livetitle;
    /**
     * candidatecount and specifiedcount are independent ints; nothing checks that either is
     * non-negative or that one bounds the other.
     */
    private int candidatecount;
    private int specifiedcount;
    private String latestspeed;

    /**
     * liveurl, avatar and organizeravatar are stored as given text with no format check, and they
     * stay null until set.
     */
    private String liveurl;
    private String organizeravatar;
    private int matchlineid;
    /**
     * ismatched and matchlineid are set separately, so a nonzero ismatched with matchlineid left
     * at 0 is possible.
     */
    private int ismatched;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCompetitionid() {
        return competitionid;
    }

    public void setCompetitionid(int competitionid) {
        this.competitionid = competitionid;
    }

    public String getCompetitiontitle() {
        return competitiontitle;
    }

    public void setCompetitiontitle(String competitiontitle) {
        this.competitiontitle = competitiontitle;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getOrganizerid() {
        return organizerid;
    }

    public void setOrganizerid(int organizerid) {
        this.organizerid = organizerid;
    }

    public int getMatchtype() {
        return matchtype;
    }

    public void setMatchtype(int matchtype) {
        this.matchtype = matchtype;
    }

    public int getLivestatus() {
        return livestatus;
    }

    public void setLivestatus(int livestatus) {
        this.livestatus = livestatus;
    }

    public int getLivestarttime() {
        return livestarttime;
    }

    public void setLivestarttime(int livestarttime) {
        this.livestarttime = livestarttime;
    }

    public int getLiveendtime() {
        return liveendtime;
    }

    public void setLiveendtime(int liveendtime) {
        this.liveendtime = liveendtime;
    }

    public int getLivesort() {
        return livesort;
    }

    public void setLivesort(int livesort) {
        this.livesort = livesort;
    }

    public int getIstop() {
        return istop;
    }

    public void setIstop(int istop) {
        this.istop = istop;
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

    public String getChampionspeed() {
        return championspeed;
    }

    public void setChampionspeed(String championspeed) {
        this.championspeed = championspeed;
    }

    public int getReturncount() {
        return returncount;
    }

    public void setReturncount(int returncount) {
        this.returncount = returncount;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getViewtype() {
        return viewtype;
    }

    public void setViewtype(int viewtype) {
        this.viewtype = viewtype;
    }

    public int getStarttime() {
        return starttime;
    }

    public void setStarttime(int starttime) {
        this.starttime = starttime;
    }

    public String getLivetitle() {
        return livetitle;
    }

    public void setLivetitle(String livetitle) {
        this.livetitle = livetitle;
    }

    public int getCandidatecount() {
        return candidatecount;
    }

    public void setCandidatecount(int candidatecount) {
        this.candidatecount = candidatecount;
    }

    public int getSpecifiedcount() {
        return specifiedcount;
    }

    public void setSpecifiedcount(int specifiedcount) {
        this.specifiedcount = specifiedcount;
    }

    public String getLatestspeed() {
        return latestspeed;
    }

    public void setLatestspeed(String latestspeed) {
        this.latestspeed = latestspeed;
    }

    public String getLiveurl() {
        return liveurl;
    }

    public void setLiveurl(String liveurl) {
        this.liveurl = liveurl;
    }

    public String getOrganizeravatar() {
        return organizeravatar;
    }

    public void setOrganizeravatar(String organizeravatar) {
        this.organizeravatar = organizeravatar;
    }

    public int getMatchlineid() {
        return matchlineid;
    }

    public void setMatchlineid(int matchlineid) {
        this.matchlineid = matchlineid;
    }

    public int getIsmatched() {
        return ismatched;
    }

    public void setIsmatched(int ismatched) {
        this.ismatched = ismatched;
    }
}
