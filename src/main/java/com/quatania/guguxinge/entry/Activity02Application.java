/*
 * Sign-up record for the second activity type: user id, organizer id, contestant name, phone and
 * timestamp. Unlike Activity01Application it holds no organizer object. Instead it keeps the
 * organizer's name, avatar, home image and upload-processing flag as flat fields, so they can be
 * read from the application alone. Nothing keeps these copies in step with the organizer that
 * organizerid points to.
 */
package com.quatania.guguxinge.entry;

//赛事信息
public class Activity02Application {
    private int id;
    private int userid;
    private int organizerid;
    private String matchername;
    private String phone;
    /**
     * A 32-bit int, so any epoch value stored must be in units coarser than milliseconds to stay
     * under 2^31−1.
     */
    private int timestamp;

    /**
     * These four fields repeat values that belong to the organizer. Changing them here changes
     * nothing on any Activity02Organizer.
     */
    private String organizername;
    private String organizeravatar;
    private String organizerhomeimage;
    /**
     * Same name as the flag on Activity02Organizer, where 0, 1 and 2 are listed. This class does
     * not check the range, and an unset value reads 0.
     */
    private int participationuploadprocessed;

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

    public int getOrganizerid() {
        return organizerid;
    }

    public void setOrganizerid(int organizerid) {
        this.organizerid = organizerid;
    }

    public String getMatchername() {
        return matchername;
    }

    public void setMatchername(String matchername) {
        this.matchername = matchername;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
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

    public int getParticipationuploadprocessed() {
        return participationuploadprocessed;
    }

    public void setParticipationuploadprocessed(int participationuploadprocessed) {
        this.participationuploadprocessed = participationuploadprocessed;
    }
}
