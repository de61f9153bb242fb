/*
 * Mutable record of one line within a competition: id, competitionid, title, float start and end
 * coordinates, an int distance and an int starttime. It holds the same coordinate fields as
 * FormalMatch but does not extend Match, so values move between the two only by copying each
 * field.
 */
package com.quatania.guguxinge.entry;

public class MatchLine {
    /**
     * id : 1
     * competitionid : 1
     * title : 第二轮赛程
     * starttime : 1549255835
     */

    private int id;
    private int competitionid;
    private String title;
    /**
     * Float coordinates keep about 7 significant digits, the same precision as in FormalMatch.
     */
    private float startlongitude;
    private float startlatitude;
    private float endlongitude;
    private float endlatitude;
    /**
     * Set on its own; the class never derives it from the four coordinates, so the caller must
     * keep the two in step.
     */
    private int distance;
    private int starttime;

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public float getStartlongitude() {
        return startlongitude;
    }

    public void setStartlongitude(float startlongitude) {
        this.startlongitude = startlongitude;
    }

    public float getStartlatitude() {
        return startlatitude;
    }

    public void setStartlatitude(float startlatitude) {
        this.startlatitude = startlatitude;
    }

    public float getEndlongitude() {
        return endlongitude;
    }

    public void setEndlongitude(float endlongitude) {
        this.endlongitude = endlongitude;
    }

    public float getEndlatitude() {
        return endlatitude;
    }

    public void setEndlatitude(float endlatitude) {
        this.endlatitude = endlatitude;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getStarttime() {
        return starttime;
    }

    public void setStarttime(int starttime) {
        this.starttime = starttime;
    }
}
