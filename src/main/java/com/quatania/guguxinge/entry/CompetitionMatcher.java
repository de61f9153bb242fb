/*
 * Pairs a matcherbh with a matchername, both null until their void setters run; the same two
 * fields appear in CompetitionApplication and FootringSearchResult.
 */
package com.quatania.guguxinge.entry;

public class CompetitionMatcher {
    private String matcherbh;
    private String matchername;

    public String getMatcherbh() {
        return matcherbh;
    }

    public void setMatcherbh(String matcherbh) {
        this.matcherbh = matcherbh;
    }

    public String getMatchername() {
        return matchername;
    }

    public void setMatchername(String matchername) {
        this.matchername = matchername;
    }
}
