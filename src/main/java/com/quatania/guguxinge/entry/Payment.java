/*
 * Holds eight values for one payment row, an int id and seven strings, each behind a plain getter
 * and setter with no checks, so the strings stay null until set.
 */
package com.quatania.guguxinge.entry;

public class Payment {

    private int id;
    private String matcherbh;
    private String matchername;
    private String footring;
    private String feathercolor;
    /**
     * groupflag is free text here, not an enum, so any string is accepted.
     */
    private String groupflag;
    private String association;
    /**
     * phonenumber is kept as a String, so its format, including any leading zeros or separators,
     * is stored exactly as given; nothing here validates it.
     */
    private String phonenumber;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public String getGroupflag() {
        return groupflag;
    }

    public void setGroupflag(String groupflag) {
        this.groupflag = groupflag;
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
}
