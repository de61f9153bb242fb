/*
 * Holds one result row of sixteen fields: ints for ids and ranking, and strings for the rest,
 * including speed, returntime and distance, which are stored as text and never parsed here.
 * Thirteen setters return this so calls can be chained, but setMatcherbh, setAssociation and
 * setDistance return void and must end a chain or be called on their own.
 */
package com.quatania.guguxinge.entry;

public class Score {

    private int id;
    private int competitionid;
    private int matchid;
    private String matchtitle;
    private int userid;
    private String matchername;
    private int ranking;
    private String phonenumber;
    private String footring;
    private String feathercolor;
    private String groupflag;
    /**
     * speed and returntime are text, so comparing or sorting them as strings orders them by
     * characters, not by value; for example, "9" sorts after "10".
     */
    private String speed;
    private String returntime;
    private String association;
    private String matcherbh;
    private String distance;

    public int getId() {
        return id;
    }

    /**
     * Returns the same instance, so new Score().setId(1).setRanking(3).setMatchername("a") builds
     * and fills one object in a single expression.
     */
    public Score setId(int id) {
        this.id = id;
        return this;
    }

    public int getCompetitionid() {
        return competitionid;
    }

    public Score setCompetitionid(int competitionid) {
        this.competitionid = competitionid;
        return this;
    }

    public int getMatchid() {
        return matchid;
    }

    public Score setMatchid(int matchid) {
        this.matchid = matchid;
        return this;
    }

    public String getMatchtitle() {
        return matchtitle;
    }

    public Score setMatchtitle(String matchtitle) {
        this.matchtitle = matchtitle;
        return this;
    }

    public int getUserid() {
        return userid;
    }

    public Score setUserid(int userid) {
        this.userid = userid;
        return this;
    }

    public String getMatchername() {
        return matchername;
    }

    public Score setMatchername(String matchername) {
        this.matchername = matchername;
        return this;
    }

    public int getRanking() {
        return ranking;
    }

    public Score setRanking(int ranking) {
        this.ranking = ranking;
        return this;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public Score setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
        return this;
    }

    public String getFootring() {
        return footring;
    }

    public Score setFootring(String footring) {
        this.footring = footring;
        return this;
    }

    public String getFeathercolor() {
        return feathercolor;
    }

    public Score setFeathercolor(String feathercolor) {
        this.feathercolor = feathercolor;
        return this;
    }

    public String getGroupflag() {
        return groupflag;
    }

    public Score setGroupflag(String groupflag) {
        this.groupflag = groupflag;
        return this;
    }

    public String getSpeed() {
        return speed;
    }

    public Score setSpeed(String speed) {
        this.speed = speed;
        return this;
    }

    public String getReturntime() {
        return returntime;
    }

    public Score setReturntime(String returntime) {
        this.returntime = returntime;
        return this;
    }

    public String getMatcherbh() {
        return matcherbh;
    }

    /**
     * Returns void, unlike the chained setters above, so score.setRanking(2).setMatcherbh(b)
     * compiles but score.setMatcherbh(b).setRanking(2) does not.
     */
    public void setMatcherbh(String matcherbh) {
        this.matcherbh = matcherbh;
    }

    public String getAssociation() {
        return association;
    }

    public void setAssociation(String association) {
        this.association = association;
    }

    public String getDistance() {
        return distance;
    }

    /**
     * distance is a String here; any numeric use needs parsing by the caller, and an empty or
     * non-numeric value is stored without complaint.
     */
    public void setDistance(String distance) {
        this.distance = distance;
    }
}
