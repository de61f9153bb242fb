/*
 * Binding record for the second activity type. It ties a contestant's phone, name, number and
 * foot-ring number to an organizer by id, and keeps the competition name as copied text. Two int
 * flags hold open-access authorization and whether WeChat official account messages are received.
 * Compared with Activity01Result it adds the foot ring and calls the organizer key organizerid.
 */
package com.quatania.guguxinge.entry;

//公绑信息
public class Activity02Result {
    private int id;
    private int organizerid;
    private String phone;
    private String matchername;
    private String matcherbh;
    private String footring;    //脚环号
    /**
     * Copied text, not looked up from organizerid, so the two can disagree if only one is updated.
     */
    private String organizername;   //赛事名称
    /**
     * Both flags read 0 when never set, and the setters accept any int.
     */
    private int openbinded; //开放权限是否授权
    private int mpbinded; //微信公众号是否接收消息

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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMatchername() {
        return matchername;
    }

    public void setMatchername(String matchername) {
        this.matchername = matchername;
    }

    public String getMatcherbh() {
        return matcherbh;
    }

    public void setMatcherbh(String matcherbh) {
        this.matcherbh = matcherbh;
    }

    public String getFootring() {
        return footring;
    }

    public void setFootring(String footring) {
        this.footring = footring;
    }

    public int getOpenbinded() {
        return openbinded;
    }

    public void setOpenbinded(int openbinded) {
        this.openbinded = openbinded;
    }

    public int getMpbinded() {
        return mpbinded;
    }

    public void setMpbinded(int mpbinded) {
        this.mpbinded = mpbinded;
    }

    public String getOrganizername() {
        return organizername;
    }

    public void setOrganizername(String organizername) {
        this.organizername = organizername;
    }
}
