/*
 * Mutable record of one competition application: ids for the entry and its competition,
 * phonenumber and matchername, footring and feathercolor text, plus matcherbh, association and
 * noteid. Fields start as null or 0 and change only through the setters, which do no checking.
 */
package com.quatania.guguxinge.entry;

public class CompetitionApplication {
    private int id;
    private int competitionid;
    private String phonenumber;
    private String matchername;
    private String footring;
    private String feathercolor;
    private String matcherbh;
    private String association;
    private int noteid;

    public int getId() {
        return id;
    }

    /**
     * The setters for id through feathercolor return this, so calls can be chained, as in new
     * CompetitionApplication().setId(1).setCompetitionid(3).
     */
    public CompetitionApplication setId(int id) {
        this.id = id;
        return this;
    }

    public int getCompetitionid() {
        return competitionid;
    }

    public CompetitionApplication setCompetitionid(int competitionid) {
        this.competitionid = competitionid;
        return this;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public CompetitionApplication setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
        return this;
    }

    public String getMatchername() {
        return matchername;
    }

    public CompetitionApplication setMatchername(String matchername) {
        this.matchername = matchername;
        return this;
    }

    public String getFootring() {
        return footring;
    }

    public CompetitionApplication setFootring(String footring) {
        this.footring = footring;
        return this;
    }

    public String getFeathercolor() {
        return feathercolor;
    }

    public CompetitionApplication setFeathercolor(String feathercolor) {
        this.feathercolor = feathercolor;
        return this;
    }

    public String getMatcherbh() {
        return matcherbh;
    }

    /**
     * This setter and the two after it return void, so a chain of the setters above must end
     * before any of them.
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

    public int getNoteid() {
        return noteid;
    }

    public void setNoteid(int noteid) {
        this.noteid = noteid;
    }
}
