/*
 * Mutable result row for a footring search: ids for the row and its competition, matcher and
 * contact fields, the footring with its origin, string, code and year values, feathercolor,
 * association, datasource, status and ranking. All fields use plain getters and void setters with
 * no validation, so each value is set on its own.
 */
package com.quatania.guguxinge.entry;

public class FootringSearchResult {
    /**
     * id : 1
     * competitionid : 1
     * matcherbh : asdfghjnkmjbih
     * matchername :
     * footring : 20斤
     * feathercolor : 空
     * association : 1
     * phonenumber :
     * footringorigin :
     * datasource : 1
     * status : 1
     * ranking : 空
     * footringstring :
     * footringcode :
     * footringyear : 20
     */

    private int id;
    /**
     * Links the row to a competition, the same key CompetitionApplication and Match carry.
     */
    private int competitionid;
    private String matcherbh;
    private String matchername;
    /**
     * The whole footring value; footringstring, footringcode and footringyear have their own
     * setters and are never derived from it here.
     */
    private String footring;
    private String feathercolor;
    /**
     * Text here, as in CompetitionApplication, even where the sample shows a number.
     */
    private String association;
    private String phonenumber;
    private String footringorigin;
    /**
     * datasource and status are numeric codes with no meaning fixed in this class; any int is
     * accepted.
     */
    private int datasource;
    private int status;
    /**
     * Text, not a number, so sorting on it is lexical: "10" comes before "9" under
     * String.compareTo.
     */
    private String ranking;
    private String footringstring;
    private String footringcode;
    /**
     * Also text; a year must be parsed, e.g. Integer.parseInt("20") gives 20, before any
     * arithmetic or numeric comparison.
     */
    private String footringyear;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCompetitionid() {
        return competitionid;
    }

    public void setCompetitionid(int competitionid) {
        this.competitionid = competitionid;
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

    public String getFootring() {
        return footring;
    }

    public void setFootring(String footring) {
        this.footring = footring;
    }

    public String getFeathercolor() {
        return feathercolor;
    }

    public void setFeathercolor(String feathercolor) {
        this.feathercolor = feathercolor;
    }

    public String getAssociation() {
        return association;
    }

    public void setAssociation(String association) {
        this.association = association;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }

    public String getFootringorigin() {
        return footringorigin;
    }

    public void setFootringorigin(String footringorigin) {
        this.footringorigin = footringorigin;
    }

    public int getDatasource() {
        return datasource;
    }

    public void setDatasource(int datasource) {
        this.datasource = datasource;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getRanking() {
        return ranking;
    }

    public void setRanking(String ranking) {
        this.ranking = ranking;
    }

    public String getFootringstring() {
        return footringstring;
    }

    public void setFootringstring(String footringstring) {
        this.footringstring = footringstring;
    }

    public String getFootringcode() {
        return footringcode;
    }

    public void setFootringcode(String footringcode) {
        this.footringcode = footringcode;
    }

    public String getFootringyear() {
        return footringyear;
    }

    public void setFootringyear(String footringyear) {
        this.footringyear = footringyear;
    }
}
