package com.quatania.guguxinge.type;

/**
 * Membership tiers, the membershipid of a user. A user without a membership reads 0, the free
 * tier.
 */
public enum UserMemberType {
    //0.大众/1.黄金/2.白金
    dazhong("大众", 0),
    huangjin("黄金", 1),
    bojin("白金", 2);

    private String name;
    private int value;

    private UserMemberType(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public static String getName(int value) {
        for (UserMemberType t : UserMemberType.values()) {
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
