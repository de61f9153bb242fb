/*
 * Mutable bean for one organizer entry: numeric id, organizerid, type, subtype, issuperior flag
 * and money, text avatar, nickname, award, ranking, tollgate, filtertype, region, province and
 * canvisit values, and a viewType. Every field has a plain getter and a void setter with no
 * checks, so ints read 0 and strings null until set.
 */
package com.quatania.guguxinge.entry;

public class FilterOrganizer {

    /**
     * id : 0
     * organizerid : 0
     * organizertype : 0
     * organizeravatar :
     * organizernickname :
     * organizersubtype : 0
     * issuperior : 0
     * money : 0
     * allaward :
     * loseraward :
     * loserranking :
     * tollgate :
     * region :
     * province :
     * canvisit :
     */

    private int id;
    /**
     * Kept apart from id, so a record's own id and the organizer it describes can differ.
     */
    private int organizerid;
    private int organizertype;
    private String organizeravatar;
    private String organizernickname;
    private int organizersubtype;
    /**
     * An int, not a boolean, so any number is accepted; the class gives no meaning to its values.
     */
    private int issuperior;
    /**
     * Holds whole numbers only; a fractional amount must be converted before it can be stored in
     * this int.
     */
    private int money;
    /**
     * Award, ranking and tollgate values are kept as free text with no parsing here.
     */
    private String allaward;
    private String loseraward;
    private String loserranking;
    private String tollgate;
    /**
     * Not among the sample fields in the comment above, so examples taken from that listing will
     * not show it.
     */
    private String filtertype;
    private String region;
    private String province;
    private String canvisit;
    /**
     * The explicit 0 matches Java's default; the accessors are getViewType and setViewType, so the
     * bean property is viewType, while Match and MatchLive use viewtype.
     */
    private int viewType=0;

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

    public int getOrganizertype() {
        return organizertype;
    }

    public void setOrganizertype(int organizertype) {
        this.organizertype = organizertype;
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

    public int getIssuperior() {
        return issuperior;
    }

    public void setIssuperior(int issuperior) {
        this.issuperior = issuperior;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public String getAllaward() {
        return allaward;
    }

    public void setAllaward(String allaward) {
        this.allaward = allaward;
    }

    public String getLoseraward() {
        return loseraward;
    }

    public void setLoseraward(String loseraward) {
        this.loseraward = loseraward;
    }

    public String getLoserranking() {
        return loserranking;
    }

    public void setLoserranking(String loserranking) {
        this.loserranking = loserranking;
    }

    public String getTollgate() {
        return tollgate;
    }

    public void setTollgate(String tollgate) {
        this.tollgate = tollgate;
    }

    public String getFiltertype() {
        return filtertype;
    }

    public void setFiltertype(String filtertype) {
        this.filtertype = filtertype;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCanvisit() {
        return canvisit;
    }

    public void setCanvisit(String canvisit) {
        this.canvisit = canvisit;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
