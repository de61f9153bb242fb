/*
 * Maps user role codes (0 to 3) and VIP tier codes (100, 110, 120) to constants with display
 * labels.
 */
package com.quatania.guguxinge.type;

public enum UserRoleidType {
    //0.普通用户/1.主办方用户/2.认证主办方用户/3.管理员用户/100.黄金VIP/110.铂金VIP/120.钻石VIP
    nomal("普通用户",0),
    organizer("主办方用户",1),
    verifiorganizer("认证主办方用户",2),
    admin("管理员用户",3),
    gold("黄金VIP",100),
    pt("铂金VIP",110),
    diamond("钻石VIP",120);

    private String name;
    private int value;

    private UserRoleidType(String name, int value) {
        this.name = name;
        this.value = value;
    }

    /**
     * The first constant whose code matches gives the label, so a code between tiers such as 105
     * gives 其他.
     */
    public static String getName(int value) {
        for (UserRoleidType t : UserRoleidType.values()) {
            if (t.getValue() == value) {
                return t.name;
            }
        }
        return "其他";
    }

    public String getName() {
        return name;
    }

    /**
     * The setters change the single shared constant, so new values affect every lookup.
     */
    public void setName(String name) {
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
