/*
 * Holds process-wide static state shared across screens: the storage and push services, several
 * named RuntimeCache instances, the matching cache, a list of open activities, a competition flag
 * and a set of web host strings. Most members are plain getters and setters, and the init methods
 * must run before their getters return anything but null. initOrganizerHomePageType fetches a
 * server setting asynchronously and rewrites the organizer page type and host when the reply
 * arrives. isPolicyPass reads stored policies to tell whether any was accepted.
 */
package com.quatania.guguxinge.utils;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.renvivex.applicationutils.Global;
import com.renvivex.cloudstorage.StoreService;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.pushservice.PushService;
import com.renvivex.runtimecache.RuntimeCache;
import com.renvivex.utils.S;
import com.quatania.guguxinge.cache.MatchingCache;
import com.quatania.guguxinge.cache.PolicyCache;
import com.quatania.guguxinge.cloudstorage.QiniuService;
import com.quatania.guguxinge.entry.Policy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProjectGlobal {

    /**
     * Null until initStoreService runs; built against the server host that Global reports at that
     * moment.
     */
    private static StoreService storeService;

    /**
     * Set only from outside through setPushService; there is no init method for it.
     */
    private static PushService pushService;

    // location runtime cache
    private static RuntimeCache locationRuntimeCache;
    /**
     * Separate from locationRuntimeCache and stored under its own cache name.
     */
    private static RuntimeCache bigDatalocationRuntimeCache;
    // emoji runtime cache
    private static RuntimeCache emojiRuntimeCache;

    // 赛队信息缓存
    private static MatchingCache matchingCache;

    // Activities
    private static List<FragmentActivity> activities = new ArrayList<>();

    // 标识是否是要去竞赛
    private static boolean toCompetiton = false;

    // 政策RuntimeCache
    private static RuntimeCache policyRuntimeCache;

    // Host
    private static String webHost = "";

    // web matchLine host
    private static String webMatchLineHost = "";

    // web mainPageHost
    private static String webMainPageHost = "";

    // web OrganizerHomePageType
    private static String OrganizerHomePageType = "cbs";

    // web OrganizerPage Host
    private static String webOrganizerPageHost = "";

    // web h5App host
    private static String webH5AppHost = "";

    public static void initStoreService() {
        storeService = new QiniuService(Global.getServerHost());
    }

    public static StoreService getStoreService() {
        return storeService;
    }

    public static PushService getPushService() {
        return pushService;
    }

    public static void setPushService(PushService pushService) {
        ProjectGlobal.pushService = pushService;
    }

    public static void initLocationRuntimeCache(Context context) {
        locationRuntimeCache = new RuntimeCache(context, "province");
    }

    public static RuntimeCache getLocationRuntimeCache() {
        return locationRuntimeCache;
    }

    public static void initBigDataLocationRuntimeCache(Context context) {
        bigDatalocationRuntimeCache = new RuntimeCache(context, "bigdata_province");
    }

    public static RuntimeCache getBigDataLocationRuntimeCache() {
        return bigDatalocationRuntimeCache;
    }

    public static void initEmojiRuntimeCache(Context context) {
        emojiRuntimeCache = new RuntimeCache(context, "emoji");
    }

    public static RuntimeCache getEmojiRuntimeCache() {
        return emojiRuntimeCache;
    }

    public static MatchingCache getMatchingCache() {
        return matchingCache;
    }

    public static void setMatchingCache(MatchingCache matchingCache) {
        ProjectGlobal.matchingCache = matchingCache;
    }

    public static void resetMatchingCache() {
    	matchingCache = null;
    }

    /**
     * The list holds strong references until removeActivity runs; adding the same activity twice
     * stores it twice, and one removeActivity drops only one copy.
     */
    public static void addActivity(FragmentActivity activity) {
        activities.add(activity);
    }

    public static void removeActivity(FragmentActivity activity) {
        activities.remove(activity);
    }

    public static void finishAll() {
        // Calls finish on each registered activity but does not clear the list; entries leave only
        // through removeActivity.
        for (FragmentActivity activity : activities) {
            if (activity != null)
                activity.finish();
        }
    }

    public static boolean isToCompetiton() {
        return toCompetiton;
    }

    public static void setToCompetiton(boolean toCompetiton) {
        ProjectGlobal.toCompetiton = toCompetiton;
    }

    public static void initPolicyRuntimeCache(Context context) {
        policyRuntimeCache = new RuntimeCache(context, "policy");
    }

    public static boolean isPolicyPass(Context context) {
        // Returns false until initPolicyRuntimeCache has run; after that, each call builds a fresh
        // cache from the given context and reads it.
        if (policyRuntimeCache == null) return false;
        boolean res = false;
        policyRuntimeCache = new RuntimeCache(context, "policy");
        List<Policy> policies = (List<Policy>)policyRuntimeCache.getValue(PolicyCache.class);
        S.getVersionName(context);
        S.getVersionCode(context);

        // A null or empty stored list yields false. The loop returns true at the first checked
        // policy, e.g. [unchecked, checked] returns true on the second entry.
        if (policies != null) {
            for (Policy policy : policies) {
                // 是否允许？
                if (policy.ischecked()) {
                    res = true;
                    break;
                }
            }
        }

        return res;
    }

    public static String getWebHost() {
        return webHost;
    }

    public static void setWebHost(String webHost) {
        ProjectGlobal.webHost = webHost;
    }

    public static String getWebOrganizerPageHost(){
        return webOrganizerPageHost;
    }

    public static void setWebOrganizerPageHost(String webOrganizerPageHost){
        ProjectGlobal.webOrganizerPageHost = webOrganizerPageHost;
    }

    public static String getWebMatchLineHost() {
        return webMatchLineHost;
    }

    public static void setWebMatchLineHost(String webMatchLineHost) {
        ProjectGlobal.webMatchLineHost = webMatchLineHost;
    }

    public static String getWebMainPageHost() {
        return webMainPageHost;
    }

    public static void setWebMainPageHost(String webMainPageHost) {
        ProjectGlobal.webMainPageHost = webMainPageHost;
    }
    /**
     * 初始化赛事主办方是否使用CBS后台的页面
     */

    public static void initOrganizerHomePageType(){
        // The request is asynchronous, so OrganizerHomePageType keeps its previous value, cbs by
        // default, until the reply is handled.
        Request req = new CBSUserRequest(String.format("%s/app/api/v1/settings?key=orghomepage", Global.getServerHost()));
        req.setDecoder(new GsonDecoder(HashMap.class));
        req.setResponseHandler(new SimpleResponseHandler<HashMap<String, Object>>() {
            @Override
            public void onSuccess(HashMap<String, Object> result) {
                // A reply without a value key changes nothing.
                if(result.containsKey("value")){
                    String key = (String) result.get("value");
                    // A null value is treated as 0, the cbs case.
                    if(key==null){
                        key = "0";
                    }

                    if(key.equals("0")){
                        setOrganizerHomePageType("cbs");
                    }else if(key.equals("1")){
                        setOrganizerHomePageType("zhikai");
                        String url = (String)result.get("url");
                        setWebOrganizerPageHost(url);
                    }

                }
            }
            // Exceptions and HTTP failures are not retried, so the current type and host stay in
            // place.
            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
            }
            @Override
            public void onFailure(int httpStatusCode, String message) {
            }
        });
        Global.getHttpClient().send(req);
    }

    public static String getOrganizerHomePageType() {
        return OrganizerHomePageType;
    }

    public  static void setOrganizerHomePageType(String organizerHomePageType) {
        OrganizerHomePageType = organizerHomePageType;
    }

    public static String getWebH5AppHost() {
        return webH5AppHost;
    }

    public static void setWebH5AppHost(String webH5AppHost) {
        ProjectGlobal.webH5AppHost = webH5AppHost;
    }
}
