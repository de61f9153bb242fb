/*
 * Holds one record as an int id, seven strings and a list of footring strings, each with a plain
 * getter and setter and no validation.
 */
package com.quatania.guguxinge.entry;

import java.util.List;

public class SpecifiedApplication {

    private int id;
    private String matchername;
    /**
     * ranking and matchranking are strings, so compared as text "10" sorts before "2"; convert
     * them before any numeric use.
     */
    private String ranking;
    private String matchranking;
    private String content;
    private String awardtype;
    /**
     * money is text and is never parsed here, so amounts keep whatever format the setter was
     * given.
     */
    private String money;
    private String good;
    /**
     * footrings stays null until setFootrings runs, and the setter keeps the caller's list
     * reference without copying it.
     */
    private List<String> footrings;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMatchername() {
        return matchername;
    }

    public void setMatchername(String matchername) {
        this.matchername = matchername;
    }

    public String getRanking() {
        return ranking;
    }

    public void setRanking(String ranking) {
        this.ranking = ranking;
    }

    public String getMatchranking() {
        return matchranking;
    }

    public void setMatchranking(String matchranking) {
        this.matchranking = matchranking;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAwardtype() {
        return awardtype;
    }

    public void setAwardtype(String awardtype) {
        this.awardtype = awardtype;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getGood() {
        return good;
    }

    public void setGood(String good) {
        this.good = good;
    }

    public List<String> getFootrings() {
        return footrings;
    }

    public void setFootrings(List<String> footrings) {
        this.footrings = footrings;
    }
}
