/*
 * Holds seven values for one ranked line, three ints (ranking, specifiedcount, competitionid) and
 * four strings (matchername, footring, speed, returntime), each through a plain getter and setter.
 */
package com.quatania.guguxinge.entry;

public class ScoreLiveDetail {

    /**
     * ranking is an int here but a String in SpecifiedApplication, so values passed between the
     * two need conversion.
     */
    private int ranking;
    private String matchername;
    private String footring;
    private int specifiedcount;
    private String speed;

    /**
     * competitionid is the only tie to a competition and is not checked against any other field;
     * returntime, like speed, is text that is never parsed here.
     */
    private int competitionid;
    private String returntime;
    public int getRanking() {
        return ranking;
    }

    public void setRanking(int ranking) {
        this.ranking = ranking;
    }

    public String getMatchername() {
        return matchername;
    }

    public void setMatchername(String matchername) {
        this.matchername = matchername;
    }

    public String getFootring() {
        return footring;
    }

    public void setFootring(String footring) {
        this.footring = footring;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public int getSpecifiedcount() {
        return specifiedcount;
    }

    public void setSpecifiedcount(int specifiedcount) {
        this.specifiedcount = specifiedcount;
    }

    public int getCompetitionid() {
        return competitionid;
    }

    public void setCompetitionid(int competitionid) {
        this.competitionid = competitionid;
    }

    public String getReturntime() {
        return returntime;
    }

    public void setReturntime(String returntime) {
        this.returntime = returntime;
    }
}
