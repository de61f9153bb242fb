package com.quatania.guguxinge.type;

/**
 * States of a formal (Competition) match. Candidates open from SL on; the score sheet only in
 * Report.
 */
public enum FormalMatchState {
    //0.未开始/1.已上笼/2.已归巢
    New("未开始", 0),
    SL("已上笼", 1),
    Report("已归巢", 2);

    private String name;
    private int value;

    private FormalMatchState(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public static String getName(int value) {
        for (FormalMatchState t : FormalMatchState.values()) {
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
