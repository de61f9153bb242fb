package com.quatania.guguxinge.type;

/**
 * Organizer kinds, the organizertype query parameter. The order follows OrganizerSubType (lofts,
 * clubs, associations).
 */
public enum OrganizerType {
    //0.公棚/1.俱乐部/2.协会
    Loft("公棚", 0),
    Club("俱乐部", 1),
    Association("协会", 2);

    private String name;
    private int value;

    private OrganizerType(String name, int value) {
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
