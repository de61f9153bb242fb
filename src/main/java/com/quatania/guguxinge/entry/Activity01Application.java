/*
 * Holds one sign-up record: the applying user, the organizer it belongs to by id, the contestant's
 * name and phone, and an int timestamp. It is a plain mutable bean with no checks, and it can also
 * carry the whole Activity01Organizer object next to the id.
 */
package com.quatania.guguxinge.entry;

//报名信息
public class Activity01Application {
    private int id;
    private int userid;
    private int activity01organizerid;
    private String matchername;
    private String phone;
    /**
     * As a 32-bit int this cannot hold millisecond epoch values, which are above 2^31−1 (about 2.1
     * billion). Any epoch time stored here must be in coarser units.
     */
    private int timestamp;

    /**
     * Nothing keeps this object and activity01organizerid in step: setting one leaves the other
     * unchanged, and it may stay null while the id is set.
     */
    private Activity01Organizer activity01organizer;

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

    public int getActivity01organizerid() {
        return activity01organizerid;
    }

    public void setActivity01organizerid(int activity01organizerid) {
        this.activity01organizerid = activity01organizerid;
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

    public Activity01Organizer getActivity01organizer() {
        return activity01organizer;
    }

    public void setActivity01organizer(Activity01Organizer activity01organizer) {
        this.activity01organizer = activity01organizer;
    }
}
