/*
 * Maps the numeric banner link codes (0, 1 and 20 to 29) to named constants, each with a display
 * label.
 */
package com.quatania.guguxinge.type;

public enum HomeBannerType {
    //0.不跳转/1.H5/20.公棚筛选器/21.直播列表/22.交鸽狂欢季/23.鸽友圈/24.推荐主办方/25.我的订单/26.新闻资讯/27.电商页面/28.比赛直播/29.联合直播
    NoneLink("不跳转", 0),
    H5("H5", 1),
    Filter("公棚筛选器", 20),
    MatchLive("直播列表", 21),
    Activity("交鸽狂欢季", 22),
    Weibo("鸽友圈", 23),
    RecommendOrganizer("推荐主办方", 24),
    MyOrder("我的订单", 25),
    News("新闻资讯", 26),
    Ds("电商页面", 27),
    ScoreLive("比赛直播", 28),
    Jointlive("联合直播", 29);

    private String name;
    private int value;

    private HomeBannerType(String name, int value) {
        this.name = name;
        this.value = value;
    }

    /**
     * Linear scan over values(): the first constant whose value equals the argument supplies its
     * label, so 26 returns 新闻资讯.
     */
    public static String getName(int value) {
        for (HomeBannerType t : HomeBannerType.values()) {
            if (t.getValue() == value) {
                return t.name;
            }
        }
        return "女";
    }

    public String getName() {
        return name;
    }

    /**
     * Enum constants are single shared instances, so setName or setValue changes the label or code
     * everywhere, including the lookups in getName(int).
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
