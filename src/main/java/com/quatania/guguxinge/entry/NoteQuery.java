/*
 * Carries two query values, a competition title string and a note id int, through plain getter and
 * setter pairs, with null and 0 as their starting values.
 */
package com.quatania.guguxinge.entry;

public class NoteQuery {

    private String competitiontitle;
    private int noteid;

    public String getCompetitiontitle() {
        return competitiontitle;
    }

    public void setCompetitiontitle(String competitiontitle) {
        this.competitiontitle = competitiontitle;
    }

    public int getNoteid() {
        return noteid;
    }

    public void setNoteid(int noteid) {
        this.noteid = noteid;
    }
}
