/*
 * Extended view of one competition under the second activity type. It joins the organizer's data
 * (name, avatar, home image, city name) with the competition's route, contacts, awards, upload
 * times, processing states and two counters. All fields are plain private values with getter and
 * setter pairs, and nothing is derived. So the numeric regionid and the city text in region are
 * set separately and can disagree. viewtype is a tag set by callers.
 */
package com.quatania.guguxinge.entry;

//赛事扩展信息
public class Activity02Organizer {
    private int id;             //主办单位id
    private int regionid;       //城市ID
    private String competitionname; //赛事名称
    /**
     * Despite the field name, this is text and is never parsed as an amount here.
     */
    private String money;       //参赛资质
    private String address;     //联系地址
    private String phone;       //电话
    private String competitionroute; //赛事路线
    private String superviser; //本赛事监督员
    /**
     * Award values are strings, shown as given and not summed or compared as numbers.
     */
    private String championaward; //一奖价值
    private String loseraward; //二奖价值
    /**
     * Upload times are 32-bit ints, so stored epoch values must fit under 2^31−1, which
     * millisecond values do not.
     */
    private int participationuploadtime; //参赛数据上传时间
    /**
     * The setters do not enforce 0, 1 or 2. An unset flag reads 0, so a missing value looks the
     * same as unprocessed.
     */
    private int participationuploadprocessed; //数据是否已经处理，0：未处理，1：正在处理，2：已经处理
    private int resultuploadtime; //成绩上传时间
    /**
     * The same 0-default holds here: a result state never received reads as unprocessed.
     */
    private int resultuploadprocessed; //数据是否已经处理，0：未处理，1：正在处理，2：已经处理
    /**
     * applicationcount and participationcount are separate stored counts, and neither is worked
     * out from the other.
     */
    private int applicationcount; //用户参赛个数

    private String organizername;       //主办单位名称
    private String organizeravatar;     //主办单位图标
    private String organizerhomeimage;  //主办单位主图
    private String region;              // 主办单位所在城市
    private int participationcount;     //被用户参与次数
    /**
     * Starts at 0 like any unset int. Its values are given by callers and not checked here.
     */
    private int viewtype;               //查看数据时的分类标识

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getRegionid() {
        return regionid;
    }

    public void setRegionid(int regionid) {
        this.regionid = regionid;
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

    public String getOrganizername() {
        return organizername;
    }

    public void setOrganizername(String organizername) {
        this.organizername = organizername;
    }

    public String getOrganizeravatar() {
        return organizeravatar;
    }

    public void setOrganizeravatar(String organizeravatar) {
        this.organizeravatar = organizeravatar;
    }

    public String getOrganizerhomeimage() {
        return organizerhomeimage;
    }

    public void setOrganizerhomeimage(String organizerhomeimage) {
        this.organizerhomeimage = organizerhomeimage;
    }

    public String getRegion() {
        return region;
    }

    /**
     * Setting the city name does not touch regionid.
     */
    public void setRegion(String region) {
        this.region = region;
    }

    public int getParticipationcount() {
        return participationcount;
    }

    public void setParticipationcount(int participationcount) {
        this.participationcount = participationcount;
    }

    public int getViewtype() {
        return viewtype;
    }

    public void setViewtype(int viewtype) {
        this.viewtype = viewtype;
    }
}
