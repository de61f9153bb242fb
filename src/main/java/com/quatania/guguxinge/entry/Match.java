/*
 * Mutable base record for one match: its id and organizerid, avatar and province text, the owning
 * competitionid and title, matchtype and matchstatus codes, a title, distance, several int time
 * values, an isvalid flag and a viewtype. DetailedMatch and FormalMatch extend it, so a field or
 * accessor changed here changes in both. Every setter is void and unchecked, so ints read 0 and
 * strings null until set.
 */
package com.quatania.guguxinge.entry;

public class Match {
    /**
     * id : 1
     * organizerid : 1
     * organizeravatar :
     * province : 123
     * competitionid : 321
     * competitiontitle : 标题标题
     * matchtype : 1
     * matchstatus : 2
     * title : 这里是啊明月有点吗陷入
     * distance : 32
     * timestamp : 1545889147
     */

    private int id;
    /**
     * Separate from id: id names this match, organizerid the organizer it belongs to.
     */
    private int organizerid;
    private String organizeravatar;
    private String province;
    /**
     * The same key held by CompetitionApplication, MatchLine and FootringSearchResult, so records
     * can be grouped by competition.
     */
    private int competitionid;
    private String competitiontitle;
    /**
     * matchtype and matchstatus are bare ints; this class accepts any value and gives none a
     * meaning.
     */
    private int matchtype;
    private int matchstatus;
    private String title;
    /**
     * Set directly; nothing here computes it from coordinates, including those FormalMatch adds.
     */
    private int distance;
    private int timestamp;
    /**
     * timestamp, starttime, scoreuploadtime and latestscoretimestamp are independent ints; no
     * setter keeps any order among them.
     */
    private int starttime;
    private int isvalid;
    private int scoreuploadtime;
    private int latestscoretimestamp;
    /**
     * The explicit 0 equals Java's default, so a Match built without a setViewtype call reports 0.
     */
    private int viewtype=0;

    public int getIsvalid() {
        return isvalid;
    }

    public void setIsvalid(int isvalid) {
        this.isvalid = isvalid;
    }

    public int getStarttime() {
        return starttime;
    }

    public void setStarttime(int starttime) {
        this.starttime = starttime;
    }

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

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public int getScoreuploadtime() {
        return scoreuploadtime;
    }

    public void setScoreuploadtime(int scoreuploadtime) {
        this.scoreuploadtime = scoreuploadtime;
    }

    public int getLatestscoretimestamp() {
        return latestscoretimestamp;
    }

    public void setLatestscoretimestamp(int latestscoretimestamp) {
        this.latestscoretimestamp = latestscoretimestamp;
    }

    public int getViewtype() {
        return viewtype;
    }

    public void setViewtype(int viewtype) {
        this.viewtype = viewtype;
    }
}
