/*
 * Maps the three specified-race codes to display names; the static getName(int) scans the
 * constants in order and returns "其他" for any code without one, e.g. 3 or -1.
 */
package com.quatania.guguxinge.type;

/**
 * States of a specified-race (Rules) match, shown by name only.
 */
public enum SpecialMatchState {
    //0.未开始/1.进行中/2.已结束
    New("未开始", 0),
    Playing("进行中", 1),
    End("已结束", 2);

    private String name;
    private int value;

    private SpecialMatchState(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public static String getName(int value) {
        for (SpecialMatchState t : SpecialMatchState.values()) {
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
