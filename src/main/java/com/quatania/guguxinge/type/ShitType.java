/*
 * Names the red-dot badge kinds by numeric code, grouped by tens: 10 to 16 for competitions, 20
 * and 21 for the Weibo entries, 30 to 37 for notifications, and 40 and 41 for the personal center.
 */
package com.quatania.guguxinge.type;

public enum ShitType {
    //10.我的赛事红点/11.关注的赛事红点/12.赛事红点/13.分赛红点/14.上笼清单红点/15.成绩单红点/16.比赛照片红点/20.鸽友圈红点/21.微博我的关注红点/30.消息红点/40.个人中心红点/41.粉丝红点
    Competition_My("我的赛事红点",10),
    Competition_Watch("关注的赛事红点",11),
    Competition("赛事红点",12),
    Match("分赛红点",13),
    Candidates("上笼清单红点",14),
    Score("成绩单红点",15),
    Competition_Photo("比赛照片红点",16),
    Weibo("鸽友圈红点",20),
    Weibo_Watch("微博我的关注红点",21),
    Notification("消息红点",30),
    Notification_Official("官方消息红点",31),
    Notification_Official_Detail("官方消息内容红点",32),
    Notification_Comment("评论通知红点",33),
    Notification_Forward("转发通知红点",34),
    Notification_At("@通知红点",35),
    Notification_Organizer("主办方消息红点",36),
    Notification_Organizer_Detail("主办方消息内容红点",37),
    Me("个人中心红点",40),
    Watched("粉丝红点",41);

    private String name;
    private int value;

    private ShitType(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public static String getName(int value) {
        for (ShitType t : ShitType.values()) {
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
     * Mutates a shared constant, which changes the result of getName(int) for all callers.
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
