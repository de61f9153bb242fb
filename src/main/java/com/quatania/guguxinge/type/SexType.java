package com.quatania.guguxinge.type;

/**
 * User sex codes, as in WatchRelation: 0 unknown, 1 male, 2 female.
 */
public enum SexType {
    //0.未知/1.男/2.女
    Unknown("未知", 0),
    Male("男", 1),
    Female("女", 2);

    private String name;
    private int value;

    private SexType(String name, int value) {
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
