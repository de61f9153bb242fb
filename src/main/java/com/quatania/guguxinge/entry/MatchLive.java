/*
 * Flat record for one live listing: live fields (url, type, description, title, time, image,
 * userid) sit beside copies of match, organizer and competition fields. It does not extend Match,
 * so matchid, title, distance, matchtype, matchstatus and viewtype are separate copies that must
 * be filled one by one. Every field has a plain getter and an unchecked void setter, so ints read
 * 0 and strings null until set.
 */
package com.quatania.guguxinge.entry;

public class MatchLive {
    /**
     * id : 0
     * liveurl :
     * isvalid : 1
     * istop : 0
     * matchstarttime : 0
     * endtime : 0
     * subsort : 0
     * matchid : 0
     * organizerid : 0
     * organizeravatar :
     * organizernickname :
     * organizersubtype : 0
     * organizerissuperior : 0
     * competitionid : 0
     * competitiontitle :
     * matchtype : 0
     * matchstatus : 0
     * title :
     * distance : 0
     * viewtype : 0
     * livetype : 0
     * livedesc :
     * livetitle :
     * livetime : 0
     * liveimage :
     * userid : 0
     */

    private int id;
    /**
     * Kept as given; no check here that the string is a well-formed URL.
     */
    private String liveurl;
    /**
     * isvalid and istop are int flags with no meaning fixed here; any int is accepted.
     */
    private int isvalid;
    private int istop;
    /**
     * matchstarttime and endtime are independent ints; no setter checks that one precedes the
     * other.
     */
    private int matchstarttime;
    private int endtime;
    /**
     * An int ordering value that this class never reads itself; any sorting by it happens in
     * callers.
     */
    private int subsort;
    private int matchid;
    /**
     * Organizer data is copied in flat form; the superior flag is named organizerissuperior here
     * but issuperior in FilterOrganizer.
     */
    private int organizerid;
    private String organizeravatar;
    private String organizernickname;
    /**
     * An int code, as in FilterOrganizer, where the same value goes in organizersubtype.
     */
    private int organizersubtype;
    private int organizerissuperior;
    /**
     * competitionid and competitiontitle mirror the same-named fields of Match.
     */
    private int competitionid;
    private String competitiontitle;
    private int matchtype;
    private int matchstatus;
    private String title;
    private int distance;
    /**
     * Same lowercase viewtype property name as Match, unlike FilterOrganizer's viewType.
     */
    private int viewtype;
    /**
     * Live fields start here; livetype is an int code with no meaning fixed in this class.
     */
    private int livetype;
    private String livedesc;
    private String livetitle;
    /**
     * An int, like the other time values, set independently of matchstarttime and endtime.
     */
    private int livetime;
    private String liveimage;
    /**
     * A user id kept apart from organizerid; nothing here links the two.
     */
    private int userid;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLiveurl() {
        return liveurl;
    }

    public void setLiveurl(String liveurl) {
        this.liveurl = liveurl;
    }

    public int getIsvalid() {
        return isvalid;
    }

    public void setIsvalid(int isvalid) {
        this.isvalid = isvalid;
    }

    public int getIstop() {
        return istop;
    }

    public void setIstop(int istop) {
        this.istop = istop;
    }

    public int getMatchstarttime() {
        return matchstarttime;
    }

    public void setMatchstarttime(int matchstarttime) {
        this.matchstarttime = matchstarttime;
    }

    public int getEndtime() {
        return endtime;
    }

    public void setEndtime(int endtime) {
        this.endtime = endtime;
    }

    public int getSubsort() {
        return subsort;
    }

    public void setSubsort(int subsort) {
        this.subsort = subsort;
    }

    public int getMatchid() {
        return matchid;
    }

    public void setMatchid(int matchid) {
        this.matchid = matchid;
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

    public String getOrganizernickname() {
        return organizernickname;
    }

    public void setOrganizernickname(String organizernickname) {
        this.organizernickname = organizernickname;
    }

    public int getOrganizersubtype() {
        return organizersubtype;
    }

    public void setOrganizersubtype(int organizersubtype) {
        this.organizersubtype = organizersubtype;
    }

    public int getOrganizerissuperior() {
        return organizerissuperior;
    }

    public void setOrganizerissuperior(int organizerissuperior) {
        this.organizerissuperior = organizerissuperior;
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

    public int getMatchtype() {
        return matchtype;
    }

    public void setMatchtype(int matchtype) {
        this.matchtype = matchtype;
    }

    public int getMatchstatus() {
        return matchstatus;
    }

    public void setMatchstatus(int matchstatus) {
        this.matchstatus = matchstatus;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getViewtype() {
        return viewtype;
    }

    public void setViewtype(int viewtype) {
        this.viewtype = viewtype;
    }

    public int getLivetype() {
        return livetype;
    }

    public void setLivetype(int livetype) {
        this.livetype = livetype;
    }

    public String getLivedesc() {
        return livedesc;
    }

    public void setLivedesc(String livedesc) {
        this.livedesc = livedesc;
    }

    public String getLivetitle() {
        return livetitle;
    }

    public void setLivetitle(String livetitle) {
        this.livetitle = livetitle;
    }

    public int getLivetime() {
        return livetime;
    }

    public void setLivetime(int livetime) {
        this.livetime = livetime;
    }

    public String getLiveimage() {
        return liveimage;
    }

    public void setLiveimage(String liveimage) {
        this.liveimage = liveimage;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }
}
