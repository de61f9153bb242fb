package com.quatania.guguxinge.type;

/**
 * Organizer lists, passed as the popType extra. A missing extra reads 0, which is none of them.
 */
public enum OrganizerPopType {
    //1.热门/2.推荐/3.活跃
    Hot("热门主办方", 1),
    Recommend("推荐主办方", 2),
    Pop("活跃主办方", 3);

    private String name;
    private int value;

    private OrganizerPopType(String name, int value) {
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
