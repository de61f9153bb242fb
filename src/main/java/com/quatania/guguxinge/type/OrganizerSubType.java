/*
 * Enumerates organizer kinds (lofts and clubs by season, plus associations) with consecutive codes
 * 0 to 6 and a label for each.
 */
package com.quatania.guguxinge.type;

public enum OrganizerSubType {
    Loft_Spring("公棚-春", 0),
    Loft_Autumn("公棚-秋", 1),
    Loft_Spring_Autumn("公棚-春秋", 2),
    Club_Spring("俱乐部-春", 3),
    Club_Autumn("俱乐部-秋", 4),
    Club_Spring_Autumn("俱乐部-春秋", 5),
    Association("协会", 6);

    private String name;
    private int value;

    private OrganizerSubType(String name, int value) {
        this.name = name;
        this.value = value;
    }

    /**
     * Returns the label of the constant with the given code, or 其他 when none matches, for example
     * 7 or -1.
     */
    public static String getName(int value) {
        for (OrganizerSubType t : OrganizerSubType.values()) {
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
     * Changes the shared constant itself, so later lookups by code see the new label.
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
