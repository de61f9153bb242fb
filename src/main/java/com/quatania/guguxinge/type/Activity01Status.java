package com.quatania.guguxinge.type;

/**
 * Stages of the Activity01 event in order. The home screen shows the second share artwork for
 * every stage after OnGoing (status > 1).
 */
public enum Activity01Status {
    //0.报名中/1.比赛中/2.成绩公布/3.奖金发放
    SignUping("报名中", 0),
    OnGoing("比赛中", 1),
    Published("成绩公布", 2),
    Handed("奖金发放", 3);

    private String name;
    private int value;

    private Activity01Status(String name, int value) {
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
