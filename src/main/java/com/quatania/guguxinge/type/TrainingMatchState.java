package com.quatania.guguxinge.type;

/**
 * States of a training (Train or Add) match. The score sheet opens only in Report.
 */
public enum TrainingMatchState {
    //0.未开始/1.已上笼/2.已归巢
    New("未开始", 0),
    SL("已上笼", 1),
    Report("已归巢", 2);

    private String name;
    private int value;

    private TrainingMatchState(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public static String getName(int value) {
        for (TrainingMatchState t : TrainingMatchState.values()) {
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
