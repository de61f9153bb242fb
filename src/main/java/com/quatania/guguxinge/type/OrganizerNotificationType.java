package com.quatania.guguxinge.type;

/**
 * What an organizer notice points to: an announcement or a competition.
 */
public enum OrganizerNotificationType {
    //1.公告/2.赛事
    Announcement("公告", 1),
    Competition("赛事", 2);

    private String name;
    private int value;

    private OrganizerNotificationType(String name, int value) {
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
