/*
 * Builds in-app WebView page addresses by joining the server host from Global, a fixed page path
 * and a caller-supplied string identifier.
 */
package com.quatania.guguxinge.url;

import com.renvivex.applicationutils.Global;

public class WebViewUrl {

    private static String NewsUrl = "%s/pages/news/%s";
    private static String CompetitionUrl = "%s/pages/competition/%s";
    private static String MatchUrl = "%s/pages/match/%s";
    /**
     * The template is identical to MatchUrl, so a transcript link and a match link with the same
     * id are the same address.
     */
    private static String SpecifiedTranscriptUrl = "%s/pages/match/%s";
    private static String AnnouncementUrl = "%s/pages/announcement/%s";
    private static String OfficalUrl = "%s/pages/officialnotification/%s";
    private static String WeibotopicRuleUrl = "%s/pages/weibotopicrule/%s";

    public static String getNewsUrl(String url){
        // The argument is inserted verbatim after the page path, so abc yields
        // <host>/pages/news/abc, and a null argument becomes the text null.
        return String.format(NewsUrl, Global.getServerHost(),url);
    }

    public static String getCompetitionUrl(String url){
        return String.format(CompetitionUrl, Global.getServerHost(),url);
    }

    public static String getMatchUrl(String url){
        return String.format(MatchUrl, Global.getServerHost(),url);
    }

    public static String getSpecifiedTranscriptUrl(String matchId){
        return String.format(SpecifiedTranscriptUrl, Global.getServerHost(),matchId);
    }
    public static String getAnnouncementUrl(String url){
        return String.format(AnnouncementUrl, Global.getServerHost(),url);
    }
    public static String getOfficalUrl(String url){
        return String.format(OfficalUrl, Global.getServerHost(),url);
    }
    public static String getWeibotopicRuleUrl(String url){
        return String.format(WeibotopicRuleUrl, Global.getServerHost(),url);
    }




}
