/*
 * Lists the push notification kinds by numeric code, 0 and 1 followed by 10 to 17, each with a
 * label.
 */
package com.quatania.guguxinge.type;

public enum PushType {
    //0.官方通知/1.比赛前两天通知/10.app首页/11.文章详情/12.微博活动详情/13.主办方主页/14.分赛详情/15.分赛成绩单/16.比赛直播/17.直播赛事
    Official("官方通知", 0),
    Matchstart("比赛前两天通知", 1),
    Apphome("app首页", 10),
    Newsdetail("文章详情", 11),
    WeiboTopicdetail("微博活动详情", 12),
    Organizerhome("主办方主页", 13),
    Matchdetail("分赛详情", 14),
    Matchscore("分赛成绩单", 15),
    Matchlive("比赛直播", 16),
    Scorelive("直播赛事", 17);

    private String name;
    private int value;

    private PushType(String name, int value) {
        this.name = name;
        this.value = value;
    }

    /**
     * Scans all constants for a matching code, so 13 returns 主办方主页, while codes in the gap such as
     * 2 to 9 return 其他.
     */
    public static String getName(int value) {
        for (PushType t : PushType.values()) {
            if (t.getValue() == value) {
                return t.name;
            }
        }
        return "其他";
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    /**
     * Because constants are shared singletons, changing a value here alters what getName(int)
     * matches for every caller.
     */
    public void setValue(int value) {
        this.value = value;
    }
}
