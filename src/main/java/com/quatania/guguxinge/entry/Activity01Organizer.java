/*
 * Describes one organizer and its competition: contact details, route, image strings, award texts,
 * an application count, and the times and processing flags of data uploads. Every field is private
 * with a plain getter and setter, with no validation or defaults. So an unset int reads 0 and an
 * unset String reads null. Activity01Application can hold an instance of it next to its own
 * organizer id.
 */
package com.quatania.guguxinge.entry;

//主办单位信息
public class Activity01Organizer {
    private int id;
    /**
     * region is an int here, while Activity02Organizer keeps a numeric regionid and a String city
     * name separately.
     */
    private int region;
    private String name;
    private String competitionname;
    /**
     * money is kept as text, so no arithmetic or currency handling is done on it in this class.
     */
    private String money;
    private String address;
    private String phone;
    private String competitionroute;
    /**
     * avatar and homeimage are plain strings; this class neither checks nor loads them.
     */
    private String avatar;
    private String homeimage;
    /**
     * The export and upload times are ints, so epoch values stored in them must fit under 2^31−1,
     * which rules out milliseconds.
     */
    private int applicationexporttime;
    private int participationuploadtime;
    /**
     * The processed flags read 0 when never set, and their setters accept any int.
     */
    private int participationuploadprocessed;
    private int resultuploadtime;
    private int resultuploadprocessed;
    /**
     * applicationcount is a stored number. It is not computed from any list of applications here.
     */
    private int applicationcount;
    private String superviser;
    /**
     * Award values are free text, shown as given and not compared as numbers.
     */
    private String championaward;
    private String loseraward;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getRegion() {
        return region;
    }

    public void setRegion(int region) {
        this.region = region;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCompetitionname() {
        return competitionname;
    }

    public void setCompetitionname(String competitionname) {
        this.competitionname = competitionname;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCompetitionroute() {
        return competitionroute;
    }

    public void setCompetitionroute(String competitionroute) {
        this.competitionroute = competitionroute;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getHomeimage() {
        return homeimage;
    }

    public void setHomeimage(String homeimage) {
        this.homeimage = homeimage;
    }

    public int getApplicationexporttime() {
        return applicationexporttime;
    }

    public void setApplicationexporttime(int applicationexporttime) {
        this.applicationexporttime = applicationexporttime;
    }

    public int getParticipationuploadtime() {
        return participationuploadtime;
    }

    public void setParticipationuploadtime(int participationuploadtime) {
        this.participationuploadtime = participationuploadtime;
    }

    public int getParticipationuploadprocessed() {
        return participationuploadprocessed;
    }

    public void setParticipationuploadprocessed(int participationuploadprocessed) {
        this.participationuploadprocessed = participationuploadprocessed;
    }

    public int getResultuploadtime() {
        return resultuploadtime;
    }

    public void setResultuploadtime(int resultuploadtime) {
        this.resultuploadtime = resultuploadtime;
    }

    public int getResultuploadprocessed() {
        return resultuploadprocessed;
    }

    public void setResultuploadprocessed(int resultuploadprocessed) {
        this.resultuploadprocessed = resultuploadprocessed;
    }

    public int getApplicationcount() {
        return applicationcount;
    }

    public void setApplicationcount(int applicationcount) {
        this.applicationcount = applicationcount;
    }

    public String getSuperviser() {
        return superviser;
    }

    public void setSuperviser(String superviser) {
        this.superviser = superviser;
    }

    public String getChampionaward() {
        return championaward;
    }

    public void setChampionaward(String championaward) {
        this.championaward = championaward;
    }

    public String getLoseraward() {
        return loseraward;
    }

    public void setLoseraward(String loseraward) {
        this.loseraward = loseraward;
    }
}
