package com.quatania.guguxinge.type;

/**
 * Stages of the Activity02 event in order; the detail screen has one layout per stage (status1 to
 * status4).
 */
public enum Activity02Status {
    //0.报名中/1.比赛中/2.成绩公布/3.奖金发放
    SignUping("报名中", 0),
    OnGoing("比赛中", 1),
    Published("成绩公布", 2),
    Handed("奖金发放", 3);

    private String name;
    private int value;

    private Activity02Status(String name, int value) {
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
