package com.quatania.guguxinge.type;

/**
 * States of a competition. The lists ask for competitionstatus=2 for running competitions and
 * competitionstatus=3 for past ones; New, SG and Playing all count as current.
 */
public enum CompetitionState {
    //0.未开始/1.收鸽中/2.比赛中/3.已结束
    New("未开始", 0),
    SG("收鸽中", 1),
    Playing("比赛中", 2),
    End("已结束", 3);

    private String name;
    private int value;

    private CompetitionState(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public static String getName(int value) {
        for (CompetitionState t : CompetitionState.values()) {
            if (t.getValue() == value) {
                return t.name;
            }
        }
        return "其他";
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }
}
