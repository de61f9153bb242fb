/*
 * Holds one order record as plain mutable state: each of the fifteen private fields is read and
 * written only through its own getter and setter, which pass the value straight through with no
 * checks, conversions or side effects. No constructor is declared, so a new instance starts with
 * every int at 0 and every String at null until a setter runs. Callers that read a field before
 * setting it get those defaults.
 */
package com.quatania.guguxinge.entry;

public class ZhidingOrder {

    private int id;
    private int competitionid;
    private String matcherbh;
    private String matchername;
    private String orderno;
    private String phone;
    /**
     * Any int is accepted here, because this class enforces no range of status codes.
     */
    private int status;
    private int userid;
    private int organizerid;
    /**
     * Kept as a String, so the price must be parsed before any arithmetic, and it is null until
     * set.
     */
    private String totalprice;
    private int specifiedrulegroupid;
    /**
     * Both time fields are int, so a value above 2147483647 cannot be stored and must be narrowed
     * by the caller before the setter is called.
     */
    private int createtime;
    private int confirmtime;
    /**
     * This is an int rather than a boolean, so values other than 0 and 1 are stored as given.
     */
    private int isvalid;
    private String organizernickname;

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

    public String getOrderno() {
        return orderno;
    }

    public void setOrderno(String orderno) {
        this.orderno = orderno;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public int getOrganizerid() {
        return organizerid;
    }

    public void setOrganizerid(int organizerid) {
        this.organizerid = organizerid;
    }

    public String getTotalprice() {
        return totalprice;
    }

    public void setTotalprice(String totalprice) {
        this.totalprice = totalprice;
    }

    public int getSpecifiedrulegroupid() {
        return specifiedrulegroupid;
    }

    public void setSpecifiedrulegroupid(int specifiedrulegroupid) {
        this.specifiedrulegroupid = specifiedrulegroupid;
    }

    public int getCreatetime() {
        return createtime;
    }

    public void setCreatetime(int createtime) {
        this.createtime = createtime;
    }

    public int getConfirmtime() {
        return confirmtime;
    }

    public void setConfirmtime(int confirmtime) {
        this.confirmtime = confirmtime;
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
}
