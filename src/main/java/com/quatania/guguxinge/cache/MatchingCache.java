package com.quatania.guguxinge.cache;

/**
 * Result of a successful entry-name match, kept in memory by ProjectGlobal (setMatchingCache /
 * getMatchingCache / resetMatchingCache) so the competition screens can pick it up on return.
 */
public class MatchingCache {

    // 赛事id
    private int competitionid;
    // 是否匹配成功
    private boolean success;
    // 是否从成绩页发起
    private boolean score;
    // 用户id
    private int id;
    // 匹配的参赛名
    private String matchername;

    public int getCompetitionid() {
        return competitionid;
    }

    public void setCompetitionid(int competitionid) {
        this.competitionid = competitionid;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isScore() {
        return score;
    }

    public void setScore(boolean score) {
        this.score = score;
    }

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
}
