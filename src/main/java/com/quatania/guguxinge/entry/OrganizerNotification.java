package com.quatania.guguxinge.entry;

/**
 * A notice from an organizer. type follows OrganizerNotificationType and subjectid is the
 * announcement or competition it points to.
 */
public class OrganizerNotification {
    /**
     * 通知ID
     */
    private int id;
    /**
     * 通知类型，见 OrganizerNotificationType
     */
    private int type;
    /**
     * 关联对象ID
     */
    private int subjectid;
    /**
     * 内容
     */
    private String content;
    /**
     * 发布时间
     */
    private int timestamp;
    /**
     * 发布主办方
     */
    private Organizer organizer;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getSubjectid() {
        return subjectid;
    }

    public String getContent() {
        return content;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public Organizer getOrganizer() {
        return organizer;
    }
}
