/*
 * One contestant's entry in a competition: organizer id, phone, name, contestant number and
 * foot-ring number, plus two int states about results. It is a plain bean whose setters store any
 * value given.
 */
package com.quatania.guguxinge.entry;

//参赛信息
public class Activity02Participation {
    private int id;
    private int organizerid;
    private String phone;       //手机号
    private String matchername; //选手名字
    /**
     * Contestant and ring numbers are Strings, so leading zeros and letters are kept exactly as
     * supplied.
     */
    private String matcherbh;   //选手编号
    private String footring;    //脚环号
    /**
     * Reads 0 when never set, and the setter does not limit the range.
     */
    private int resultuploadprocessed; //此条参与信息用户获奖状态标识
    /**
     * Stored as an int rather than a boolean. The setter accepts any value, and an unset field
     * reads 0.
     */
    private int isinresult; //是否存在于成绩中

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

    public int getResultuploadprocessed() {
        return resultuploadprocessed;
    }

    public void setResultuploadprocessed(int resultuploadprocessed) {
        this.resultuploadprocessed = resultuploadprocessed;
    }

    public int getIsinresult() {
        return isinresult;
    }

    public void setIsinresult(int isinresult) {
        this.isinresult = isinresult;
    }
}
