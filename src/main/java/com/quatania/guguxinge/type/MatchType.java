package com.quatania.guguxinge.type;

/**
 * Kinds of match in a competition: training, formal, specified races and added matches. Train and
 * Add share the training states and score sheets.
 */
public enum MatchType {
    //0.训练赛/1.竞赛/2.指定赛/3.附加赛
    Train("训练赛", 0),
    Competition("竞赛", 1),
    Rules("指定赛", 2),
    Add("附加赛", 3);

    private String name;
    private int value;

    private MatchType(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }
}
