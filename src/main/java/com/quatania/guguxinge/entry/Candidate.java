/*
 * Describes one candidate entry: competition and match ids, phone, contestant name and number,
 * foot ring, order number, timestamp, group flag, feather colour and association. Most setters
 * return this, so calls chain, as in new Candidate().setCompetitionid(5).setMatchid(7).
 * setMatcherbh and setAssociation return void, so they need their own statements or must come
 * last. The timestamp is a String here, unlike the int timestamps in the other entry classes.
 */
package com.quatania.guguxinge.entry;

public class Candidate {
    private int id;
    private int competitionid;
    private int matchid;
    private String phonenumber;
    private String matchername;
    private String footring;
    private String ordernumber;
    /**
     * Kept as text in whatever format the source gave; nothing here parses or orders it.
     */
    private String timestamp;
    private String groupflag;
    private String feathercolor;

    public String getMatcherbh() {
        return matcherbh;
    }

    /**
     * Returns void, unlike the other setters below, so it cannot be chained onward.
     */
    public void setMatcherbh(String matcherbh) {
        this.matcherbh = matcherbh;
    }

    private String matcherbh;

    public String getAssociation() {
        return association;
    }

    /**
     * Also void, so it ends any chain it is placed in.
     */
    public void setAssociation(String association) {
        this.association = association;
    }

    private String association;

    public int getId() {
        return id;
    }

    /**
     * Returns this so several setters can be joined in one expression on a new Candidate.
     */
    public Candidate setId(int id) {
        this.id = id;
        return this;
    }

    public int getCompetitionid() {
        return competitionid;
    }

    public Candidate setCompetitionid(int competitionid) {
        this.competitionid = competitionid;
        return this;
    }

    public int getMatchid() {
        return matchid;
    }

    public Candidate setMatchid(int matchid) {
        this.matchid = matchid;
        return this;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public Candidate setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
        return this;
    }

    public String getMatchername() {
        return matchername;
    }

    public Candidate setMatchername(String matchername) {
        this.matchername = matchername;
        return this;
    }

    public String getFootring() {
        return footring;
    }

    public Candidate setFootring(String footring) {
        this.footring = footring;
        return this;
    }

    public String getOrdernumber() {
        return ordernumber;
    }

    public Candidate setOrdernumber(String ordernumber) {
        this.ordernumber = ordernumber;
        return this;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public Candidate setTimestamp(String timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public String getGroupflag() {
        return groupflag;
    }

    public Candidate setGroupflag(String groupflag) {
        this.groupflag = groupflag;
        return this;
    }

    public String getFeathercolor() {
        return feathercolor;
    }

    public Candidate setFeathercolor(String feathercolor) {
        this.feathercolor = feathercolor;
        return this;
    }
}
