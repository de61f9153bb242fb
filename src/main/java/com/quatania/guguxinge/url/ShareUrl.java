/*
 * Builds shareable page links from a fixed base address held in this class. Unlike the other URL
 * builders, these links do not depend on the server host from Global. Each getter fills its
 * template's leading %s with that base and, where the template has one, the %d with the given id.
 */
package com.quatania.guguxinge.url;

public class ShareUrl {


    /**
     * Every template's first %s receives this base, and nothing in this class reassigns it.
     */
    private static String weixinsharebaseUrl ="https://service.share.example";

    private static String NewsUrl = "%s/dynamicpages/news/%d";                        //新闻
    /**
     * The competition link points at the constitution subpage, so id 5 yields
     * <base>/dynamicpages/competitions/5/constitution.
     */
    private static String CompetitionUrl = "%s/dynamicpages/competitions/%d/constitution";      //赛事
    private static String MatchUrl = "%s/dynamicpages/specialmatchs/%d";                        //单场比赛
    private static String AnnouncementUrl = "%s/dynamicpages/announcements/%d";         //赛事公告
    private static String MomentsUrl = "%s/dynamicpages/weibos/%d";                      //微博
    /**
     * The two activity templates have no %d, so their getters take no id.
     */
    private static String Activity01Url = "%s/dynamicpages/activity01";                     //活动1
    /**
     * Activity 2 points at a static .html page outside the dynamicpages path.
     */
    private static String Activity02Url = "%s/activity/discern-pigeon/activity02.html";       //活动2
    private static String MatchLiveUrl = "%s/dynamicpages/matchlives/%d";

    public static String getNewsUrl(int id){
        // For example, id 42 yields <base>/dynamicpages/news/42.
        return String.format(NewsUrl, weixinsharebaseUrl,id);
    }

    public static String getCompetitionUrl(int id){
        return String.format(CompetitionUrl, weixinsharebaseUrl,id);
    }

    public static String getMatchUrl(int id){
        return String.format(MatchUrl, weixinsharebaseUrl,id);
    }

    public static String getAnnouncementUrl(int id){
        return String.format(AnnouncementUrl, weixinsharebaseUrl,id);
    }

    public static String getMomentsUrl(int id){
        return String.format(MomentsUrl, weixinsharebaseUrl,id);
    }

    public static String getActivity01Url(){
        return String.format(Activity01Url, weixinsharebaseUrl);
    }

    public static String getActivity02Url(){
        return String.format(Activity02Url, weixinsharebaseUrl);
    }

    public static String getMatchLiveUrl(int id) {
        return String.format(MatchLiveUrl, weixinsharebaseUrl,id);
    }


}
