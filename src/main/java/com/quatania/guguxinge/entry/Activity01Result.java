/*
 * Records one binding between a contestant (name, number, phone) and an organizer, which is given
 * both by id and by name. Two int flags show whether open access was granted and whether messages
 * are received on the WeChat official account. organizername is stored as given and is not looked
 * up from activity01organizerid.
 */
package com.quatania.guguxinge.entry;

//公绑信息
public class Activity01Result {
    private int id;
    private int activity01organizerid;
    private String phone;
    private String matchername;
    /**
     * The contestant number is a String, so leading zeros and letters are kept.
     */
    private String matcherbh;
    private String organizername;
    /**
     * Both flags read 0 when unset, and their setters accept any int value.
     */
    private int openbinded; //开放权限是否授权
    private int mpbinded; //微信公众号是否接收消息

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getActivity01organizerid() {
        return activity01organizerid;
    }

    public void setActivity01organizerid(int activity01organizerid) {
        this.activity01organizerid = activity01organizerid;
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

    public String getOrganizername() {
        return organizername;
    }

    public void setOrganizername(String organizername) {
        this.organizername = organizername;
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
}
