/*
 * Holds one record as fifteen private fields, each read and written only through its own public
 * getter and setter pair, with no validation and no logic linking one field to another. Numeric
 * fields start at 0 and text fields at null until a setter runs, so a new instance cannot be told
 * apart from one explicitly set to those values.
 */
package com.quatania.guguxinge.entry;

public class Note {
    private int id;
    private int userid;
    private int competitionid;
    private int injoinid;
    private String matcherbh;
    private String matchername;
    /**
     * footring, fatherfootring and motherfootring are three independent strings; nothing here
     * checks that they differ from each other or are non-null.
     */
    private String footring;
    private String fatherfootring;
    private String motherfootring;
    /**
     * sex is held as a plain int, and the setter accepts any value, so the allowed codes are kept
     * only by whatever writes it.
     */
    private int sex;
    private String feathercolor;
    /**
     * outshelltime and injointime are ints with no unit or range enforced here; the setters store
     * whatever number they receive.
     */
    private int outshelltime;
    private int injointime;
    private String remark;
    /**
     * isvalid is an int rather than a boolean, so values other than 0 and 1 are accepted and
     * stored unchanged.
     */
    private int isvalid;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public int getCompetitionid() {
        return competitionid;
    }

    public void setCompetitionid(int competitionid) {
        this.competitionid = competitionid;
    }

    public int getInjoinid() {
        return injoinid;
    }

    public void setInjoinid(int injoinid) {
        this.injoinid = injoinid;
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

    public String getFatherfootring() {
        return fatherfootring;
    }

    public void setFatherfootring(String fatherfootring) {
        this.fatherfootring = fatherfootring;
    }

    public String getMotherfootring() {
        return motherfootring;
    }

    public void setMotherfootring(String motherfootring) {
        this.motherfootring = motherfootring;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getFeathercolor() {
        return feathercolor;
    }

    public void setFeathercolor(String feathercolor) {
        this.feathercolor = feathercolor;
    }

    public int getOutshelltime() {
        return outshelltime;
    }

    public void setOutshelltime(int outshelltime) {
        this.outshelltime = outshelltime;
    }

    public int getInjointime() {
        return injointime;
    }

    public void setInjointime(int injointime) {
        this.injointime = injointime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getIsvalid() {
        return isvalid;
    }

    public void setIsvalid(int isvalid) {
        this.isvalid = isvalid;
    }
}
