package com.quatania.guguxinge.type;

/**
 * The issuperior flag of an organizer; Superior shows the recommend badge.
 */
public enum OrganizerSuperiorType {
    //0.普通/1.优质
    Normal("普通", 0),
    Superior("优质", 1);

    private String name;
    private int value;

    private OrganizerSuperiorType(String name, int value) {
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
