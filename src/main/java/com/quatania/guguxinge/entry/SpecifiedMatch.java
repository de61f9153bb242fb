/*
 * Holds an id, an entryfee string and a rule reference given both as specifiedruleid and as
 * specifiedruletitle, each through plain accessors.
 */
package com.quatania.guguxinge.entry;

public class SpecifiedMatch {

    private int id;
    /**
     * entryfee is text, so its amount is not parsed or checked here.
     */
    private String entryfee;
    /**
     * The rule id and the rule title are set independently, so nothing stops them from naming
     * different rules.
     */
    private int specifiedruleid;
    private String specifiedruletitle;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEntryfee() {
        return entryfee;
    }

    public void setEntryfee(String entryfee) {
        this.entryfee = entryfee;
    }

    public int getSpecifiedruleid() {
        return specifiedruleid;
    }

    public void setSpecifiedruleid(int specifiedruleid) {
        this.specifiedruleid = specifiedruleid;
    }

    public String getSpecifiedruletitle() {
        return specifiedruletitle;
    }

    public void setSpecifiedruletitle(String specifiedruletitle) {
        this.specifiedruletitle = specifiedruletitle;
    }
}
