/*
 * Exercises the app's outward-facing features under Robolectric: membership pages, payment
 * results, the e-shop tab, H5 bridge actions, deep links, messages from the WeChat SDK, push token
 * and settings, and the update check. Tests send bridge actions as a page would. They read back
 * what the web views loaded, including javascript: calls, from PageLoads.LOADS, which setUp
 * empties so lastPage and lastReply see only this test's loads. Most tests log in a new user
 * first. Update tests put a version on the shared backend, and tearDown deletes it so later
 * classes see no update offer.
 */
package com.quatania.guguxinge;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quatania.guguxinge.activity.ConfigActivity;
import com.quatania.guguxinge.activity.DsActivity;
import com.quatania.guguxinge.activity.MainActivity;
import com.quatania.guguxinge.activity.MyOrderActivity;
import com.quatania.guguxinge.activity.OrganizerAndUserHomeActivity;
import com.quatania.guguxinge.activity.ScoreLiveSpecifiedActivity;
import com.quatania.guguxinge.activity.WebActivityActivity;
import com.quatania.guguxinge.activityh5.CommonH5Activity;
import com.quatania.guguxinge.activityh5.CompetitionFlyingAnalysisWebActivity;
import com.quatania.guguxinge.activityh5.MemberWebActivity;
import com.quatania.guguxinge.activityh5.TrainbaoMapWebActivity;
import com.quatania.guguxinge.type.MatchType;
import com.quatania.guguxinge.type.UserMemberType;
import com.quatania.guguxinge.utils.ProjectGlobal;
import com.quatania.guguxinge.push.JPushService;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.UserPushServiceHandler;
import com.renvivex.module.user.entity.User;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 32-41: membership, payment, e-shop, Trainbao, match line, H5 device helpers, deep links, WeChat, push, update. */
@RunWith(RobolectricTestRunner.class)
public class IntegrationTest {

    /**
     * Path of the latest-version resource; version writes to it and tearDown deletes it.
     */
    private static final String UPDATES = "/autoupdate/api/v1/appversions/latest";
    /**
     * Static and never reset, so login names stay distinct even if two logins read the same nano
     * clock value.
     */
    private static int serial = 0;

    private BackendServer backend;
    private AppDriver driver;

    @BeforeClass
    public static void backendFirst() throws Exception {
        // The app reads the host settings when its Application starts, which is before @Before.
        AppDriver.backend();
    }

    @Before
    public void setUp() throws Exception {
        backend = AppDriver.backend();
        driver = new AppDriver();
        driver.consent();
        // The list is static and outlives each test; emptying it keeps earlier loads out of
        // lastPage and lastReply.
        PageLoads.LOADS.clear();
    }

    @After
    public void tearDown() throws Exception {
        // Other test classes share the backend: leave no newer version behind.
        HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + UPDATES).openConnection();
        c.setRequestMethod("DELETE");
        c.getResponseCode();
        c.disconnect();
    }

    private User login() throws Exception {
        // Unique username per call; the returned User lets tests change membership or read the id.
        return driver.loginAs("def-user-" + System.nanoTime() + "-" + (serial++), "secret1");
    }

    private void startMain() {
        // Started as the launcher intent, then a 4 s wait before MainActivity must be on top.
        driver.start(new Intent(driver.app(), MainActivity.class).setAction(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER));
        driver.settle(4000);
        assertTrue(driver.screenName(), driver.top() instanceof MainActivity);
    }

    private String lastPage() {
        // Scans backwards so the newest page wins; javascript: entries are calls into a page, not
        // pages. Returns null if nothing was loaded since setUp.
        for (int i = PageLoads.LOADS.size() - 1; i >= 0; i--) {
            if (!PageLoads.LOADS.get(i).startsWith("javascript:")) {
                return PageLoads.LOADS.get(i);
            }
        }
        return null;
    }

    /** The last bridge reply the page got. */
    private String lastReply() {
        // Only callback replies to bridge requests count, matched by their prefix; returns null
        // when none arrived.
        for (int i = PageLoads.LOADS.size() - 1; i >= 0; i--) {
            if (PageLoads.LOADS.get(i).startsWith("javascript:cbsJsBridgeCallback(")) {
                return PageLoads.LOADS.get(i);
            }
        }
        return null;
    }

    private String text(String id) {
        return ((TextView) driver.find(id, 0)).getText().toString();
    }

    private boolean loginShown() {
        // Matches by simple class name, so any activity whose name contains Login counts.
        return driver.top().getClass().getSimpleName().contains("Login");
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = new android.content.pm.Signature[]{new android.content.pm.Signature("0102")};
        // Registers the package with Robolectric's package manager so the app's installed-app
        // checks find it.
        shadowOf(driver.app().getPackageManager()).installPackage(info);
    }

    // ------------------------------------------------------------------ 32 membership

    @Test
    public void membershipPageAndMemberGate() throws Exception {
        login();
        startMain();
        driver.bridge("cbsaction_openmembership", "{}");
        assertTrue(driver.screenName(), driver.top() instanceof MemberWebActivity);
        assertEquals(ProjectGlobal.getWebH5AppHost() + "#/membership?isroot=1", lastPage());
        driver.back();

        driver.bridge("cbsaction_openmembershiptip", "{\"title\":\"开通会员查看历史\"}");
        assertEquals("开通会员查看历史", text("dialog_title"));
        driver.click("dialog_confirm", 0);
        assertTrue(driver.screenName(), driver.top() instanceof MemberWebActivity);
    }

    @Test
    public void matchHistoryIsForPlatinumMembers() throws Exception {
        User user = login();
        user.setMembershipid(UserMemberType.huangjin.getValue());
        // setUser is called after each level change, since the app reads the level from
        // UserModule's current user.
        UserModule.setUser(user);
        startMain();
        driver.bridge("cbsaction_openmatchhistory", "{\"userid\":5,\"nickname\":\"Li\"}");
        assertEquals("请开通【铂金会员】，查看历史比赛", text("dialog_confirm_content"));
        driver.click("dialog_confirm_submit", 0);
        assertTrue(driver.screenName(), driver.top() instanceof MemberWebActivity);
        driver.back();

        user.setMembershipid(UserMemberType.bojin.getValue());
        UserModule.setUser(user);
        driver.bridge("cbsaction_openmatchhistory", "{\"userid\":5,\"nickname\":\"Li\"}");
        assertTrue(driver.screenName(), driver.top() instanceof CommonH5Activity);
        assertEquals(ProjectGlobal.getWebH5AppHost() + "#/comphis?isroot=1&userid=5&nickname=Li", lastPage());
    }

    @Test
    public void membershipNeedsLogin() {
        startMain();
        driver.bridge("cbsaction_openmembership", "{}");
        assertTrue(driver.screenName(), loginShown());
        driver.back();
        assertTrue(driver.top() instanceof MainActivity);
    }

    // ------------------------------------------------------------------ 33 payment

    @Test
    public void paymentsWithoutPaymentAppsReportNotInstalled() throws Exception {
        login();
        startMain();
        // The notification tab opens a web page for the bridge replies to be sent into.
        driver.click("main_tab_notification", 0);
        driver.bridge("cbsaction_weixinpay", "{\"appid\":\"wxapp\",\"prepayid\":\"p1\",\"noncestr\":\"n\"}");
        assertTrue(lastReply(), lastReply().contains("\"code\":-3,\"msg\":\"微信未安装\""));
        driver.bridge("cbsaction_cumsweixinpay", "{\"prepayid\":\"p2\"}");
        assertTrue(lastReply(), lastReply().contains("\"code\":-3,\"msg\":\"微信未安装\""));
        driver.bridge("cbsaction_cumsalipay", "{\"qrCode\":\"q\"}");
        assertTrue(lastReply(), lastReply().contains("\"code\":-3,\"msg\":\"支付宝未安装\""));
        driver.bridge("cbsaction_cumsunionpay", "{\"tn\":\"t1\"}");
        assertTrue(lastReply(), lastReply().contains("\"code\":-3,\"msg\":\"云闪付未安装\""));
    }

    @Test
    public void paymentsReportUnpaid() throws Exception {
        login();
        install("com.tencent.mm");
        install("com.unionpay");
        install("com.eg.android.AlipayGphone");
        startMain();
        driver.click("main_tab_notification", 0);

        driver.bridge("cbsaction_cumsunionpay", "{\"tn\":\"t2\"}");
        driver.settle(500);
        assertTrue(driver.top() instanceof MainActivity);
        assertTrue(lastReply(), lastReply().contains("\"code\":-1,\"msg\":\"未知错误\""));

        driver.bridge("cbsaction_cumsweixinpay", "{\"prepayid\":\"p3\"}");
        assertTrue(lastReply(), lastReply().contains("\"code\":-2,\"msg\":\"未知错误\""));

        // Alipay hands the result back to the app by its callback link.
        driver.bridge("cbsaction_cumsalipay", "{\"qrCode\":\"q2\"}");
        // Cleared so lastReply can only find a reply caused by the callback link.
        PageLoads.LOADS.clear();
        driver.link("guguxingealipaymini://pay?errCode=2000&errStr=fail");
        assertTrue(driver.top() instanceof MainActivity);
        assertTrue(String.valueOf(lastReply()), lastReply().contains("\"code\":-1,\"msg\":\"未知错误\""));

        // WeChat Pay: WeChat answers the app's pay screen; here the user cancelled.
        driver.bridge("cbsaction_weixinpay", "{\"appid\":\"wxapp\",\"prepayid\":\"p4\",\"noncestr\":\"n\"}");
        // Cleared so the only reply found comes from the entry screen started below.
        PageLoads.LOADS.clear();
        // A cancel response is written into a Bundle, wrapped by fromWeChat and retargeted at the
        // pay entry screen, as the SDK would deliver it.
        com.tencent.mm.opensdk.modelpay.PayResp cancelled = new com.tencent.mm.opensdk.modelpay.PayResp();
        cancelled.errCode = com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode.ERR_USER_CANCEL;
        android.os.Bundle bundle = new android.os.Bundle();
        cancelled.toBundle(bundle);
        driver.start(fromWeChat(bundle).setClass(driver.app(), com.quatania.guguxinge.wxapi.WXPayEntryActivity.class));
        driver.settle(500);
        assertTrue(driver.top() instanceof MainActivity);
        assertTrue(String.valueOf(lastReply()), lastReply().contains("\"code\":-2,\"msg\":\"用户取消\""));
    }

    // ------------------------------------------------------------------ 34 e-shop

    @Test
    public void eshopTabLinksAndMyOrders() throws Exception {
        login();
        startMain();
        driver.click("main_tab_notification", 0);
        assertEquals(backend.url() + "/eshop/entrance", lastPage());

        String goods = backend.url() + "/eshop/goods?id=7";
        driver.bridge("cbsaction_openlink", "{\"functionid\":21,\"url\":\"" + goods + "\"}");
        assertTrue(driver.screenName(), driver.top() instanceof DsActivity);
        assertEquals(goods, lastPage());
        driver.back();

        // Calls the web view client directly, as a tap on a tel: link in the page would.
        driver.webView().getWebViewClient().shouldOverrideUrlLoading(driver.webView(), "tel:075512345678");
        driver.settle(200);
        assertTrue(driver.drainLog().toString().contains("android.intent.action.DIAL"));

        driver.click("main_tab_me", 0);
        driver.click("main_me_order", 0);
        assertTrue(driver.screenName(), driver.top() instanceof MyOrderActivity);
        assertEquals(backend.url() + "/eshop/my", lastPage());
    }

    @Test
    public void eshopNeedsLogin() {
        startMain();
        driver.click("main_tab_notification", 0);
        assertTrue(driver.screenName(), loginShown());
        driver.back();
    }

    // ------------------------------------------------------------------ 35 Trainbao, 36 match line

    @Test
    public void trainbaoMap() throws Exception {
        login();
        startMain();
        driver.bridge("cbsaction_openxfb", "{}");
        assertTrue(driver.screenName(), driver.top() instanceof TrainbaoMapWebActivity);
        assertEquals(ProjectGlobal.getWebH5AppHost() + "#/xfb?isroot=1", lastPage());
    }

    @Test
    public void matchLinePreview() {
        startMain();
        driver.link("guguxinge://matchline?id=12");
        assertTrue(driver.screenName(), driver.top() instanceof WebActivityActivity);
        assertEquals(ProjectGlobal.getWebMatchLineHost() + "?id=12&pt=android", lastPage());
        // The preview page has its own navigation: no title bar.
        assertTrue(driver.findAll("title").isEmpty());
        assertTrue(driver.findAll("back").isEmpty());
    }

    // ------------------------------------------------------------------ 37 device helpers

    @Test
    public void pageHelpersTitleSelectorUserAppInfoFinish() throws Exception {
        User user = login();
        startMain();
        driver.bridge("cbsaction_openxfb", "{}");
        driver.bridge("cbsaction_title", "训放宝地图");
        assertEquals("训放宝地图", text("title"));

        driver.bridge("cbsaction_getuserinfo", "{}");
        assertTrue(lastReply(), lastReply().contains(user.getUserName()) && lastReply().contains("\"code\":0"));
        driver.bridge("cbsaction_appinfo", "{}");
        assertTrue(lastReply(), lastReply().contains("\"cbsplatform\":\"android\""));

        driver.bridge("cbsaction_selector", "[{\"itemname\":\"全部鸽舍\",\"itemvalue\":\"all\"}]");
        // more opens the selector menu; its item shows under the id page.
        driver.click("more", 0);
        assertEquals("全部鸽舍", text("page"));
        driver.click("page", 0);
        // The newest load must be the page-side request carrying the chosen itemvalue.
        assertTrue(PageLoads.LOADS.get(PageLoads.LOADS.size() - 1),
                PageLoads.LOADS.get(PageLoads.LOADS.size() - 1).contains("cbsJsBridgeRequset('cbsaction_selectorinvoke', 'all')"));

        driver.bridge("cbsaction_finishpage", "{}");
        assertTrue(driver.screenName(), driver.top() instanceof MainActivity);
    }

    @Test
    public void pageHelpersPermissionsNavigationDownload() throws Exception {
        login();
        startMain();
        driver.bridge("cbsaction_openxfb", "{}");
        shadowOf(driver.app()).grantPermissions(android.Manifest.permission.CAMERA);
        driver.bridge("cbsaction_requestcameraauth", "{}");
        assertTrue(String.valueOf(lastReply()), lastReply().contains("\"code\":0"));

        // Empties the log so the next check sees only the navigation intent.
        driver.drainLog();
        driver.bridge("cbsaction_openmapnavi", "{\"destination\":{\"latitude\":30.5,\"longitude\":114.3}}");
        assertTrue(driver.drainLog().toString().contains("androidamap://navi"));

        backend.putFile("def-notice.txt", "比赛规程".getBytes("UTF-8"));
        shadowOf(driver.app()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        driver.bridge("cbsaction_downloadfile", "{\"url\":\"" + backend.url() + "/files/def-notice.txt\",\"filenamewithsuffix\":\"def-notice.txt\"}");
        driver.settle(1500);
        assertTrue(PageLoads.LOADS.toString(), PageLoads.LOADS.contains(
                "javascript:cbsJsBridgeRequset('file_download_result', '{\"result\":\"0\",\"filenamewithsuffix\":\"def-notice.txt\"}');"));
    }

    // ------------------------------------------------------------------ 38 deep links

    @Test
    public void deepLinksOpenTheirScreens() throws Exception {
        login();
        startMain();
        driver.link("guguxinge://zdreward?matchid=31&matchername=Li&footring=2024-01-0001&entry=auc");
        Activity top = driver.top();
        assertTrue(driver.screenName(), top instanceof ScoreLiveSpecifiedActivity);
        assertEquals(31, top.getIntent().getIntExtra("matchid", 0));
        assertTrue(top.getIntent().getBooleanExtra("isFromAuction", false));
        assertTrue(top.getIntent().getStringExtra("scorelivedetail").contains("2024-01-0001"));
        driver.back();

        driver.link("guguxinge://compscores?matchid=34&type=trainingmatchscores");
        assertTrue(driver.screenName(), driver.top() instanceof CommonH5Activity);
        assertEquals(ProjectGlobal.getWebH5AppHost() + "#/matchdetl?isroot=1&matchid=34&type=" + MatchType.Train.getValue(), lastPage());
        driver.back();

        // The organizer/user router looks the user up; an unknown one gets the backend's message.
        driver.link("guguxinge://org?userid=999999");
        driver.settle(500);
        assertEquals("数据不存在", ShadowToast.getTextOfLatestToast());
        assertTrue(driver.screenName(), driver.top() instanceof MainActivity);

        driver.link("guguxinge://flyline?competitionid=5&footring=2024-01-0002");
        assertTrue(driver.screenName(), driver.top() instanceof CompetitionFlyingAnalysisWebActivity);
    }

    @Test
    public void deepLinkRules() {
        // Before consent a link only opens the main screen.
        new com.renvivex.runtimecache.RuntimeCache(driver.app(), "policy").setValue(com.quatania.guguxinge.cache.PolicyCache.class, null);
        driver.link("guguxinge://org?userid=8");
        assertFalse(driver.top() instanceof OrganizerAndUserHomeActivity);
        driver.consent();
        // The flying-line analysis needs a login.
        startMain();
        driver.link("guguxinge://flyline?competitionid=5&footring=2024-01-0002");
        assertTrue(driver.screenName(), loginShown());
        driver.back();
        // The login's result went to the link screen, which had closed: let the login module's
        // weakly held handler go, as it would in time, so that later logins are not refused.
        System.gc();
    }

    // ------------------------------------------------------------------ 39 WeChat

    @Test
    public void wechatLoginWithoutWechat() throws Exception {
        login();
        startMain();
        driver.click("main_tab_notification", 0);
        driver.bridge("cbsaction_weixinlogin", "{}");
        assertEquals("微信未安装", ShadowToast.getTextOfLatestToast());
        driver.bridge("cbsaction_weixinminiapp", "{\"username\":\"gh_123\",\"path\":\"pages/pay\",\"envversion\":\"trial\"}");
        assertTrue(driver.drainLog().isEmpty());
        driver.start(new Intent(driver.app(), com.quatania.guguxinge.wxapi.WXEntryActivity.class));
        assertTrue(driver.screenName(), driver.top() instanceof MainActivity);
    }

    /** The intent WeChat starts the app's WeChat screen with, signed as the WeChat SDK checks it. */
    private Intent fromWeChat(android.os.Bundle message) {
        String content = "weixin://def";
        int sdk = com.tencent.mm.opensdk.constants.Build.SDK_INT;
        // Carries the SDK message plus the sender extras the SDK checks; the content, SDK level
        // and package must agree with the checksum extra.
        return new Intent(driver.app(), com.quatania.guguxinge.wxapi.WXEntryActivity.class).putExtras(message)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", sdk)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, sdk, "com.tencent.mm"));
    }

    @Test
    public void wechatMessageOpensItsLink() throws Exception {
        startMain();
        com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX.Req shown = new com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX.Req();
        shown.message = new com.tencent.mm.opensdk.modelmsg.WXMediaMessage();
        shown.message.messageExt = "matchline?id=21";
        android.os.Bundle bundle = new android.os.Bundle();
        shown.toBundle(bundle);
        driver.start(fromWeChat(bundle));
        assertTrue(driver.screenName(), driver.top() instanceof WebActivityActivity);
        assertEquals(ProjectGlobal.getWebMatchLineHost() + "?id=21&pt=android", lastPage());
    }

    // ------------------------------------------------------------------ 40 push, push settings

    @Test
    public void pushTokenReachesTheBackend() throws Exception {
        User user = login();
        startMain();
        if (JPushService.getHandlers().isEmpty()) {
            // UserModule keeps its push handler from the first Application this test JVM made;
            // in a run of the app there is one Application, whose JPushService holds it.
            JPushService.getHandlers().add(new UserPushServiceHandler(driver.app()));
        }
        String token = "def-push-" + System.nanoTime();
        // A registration broadcast shaped as the push SDK sends it, aimed at this app's package;
        // the handler uploads the id to the user's pushtoken resource.
        driver.app().sendBroadcast(new Intent("cn.jpush.android.intent.REGISTRATION")
                .setPackage(driver.app().getPackageName()).putExtra("cn.jpush.android.REGISTRATION_ID", token));
        driver.settle(800);
        List<JsonObject> tokens = backend.items("/user/api/v1/users/" + user.getId() + "/pushtoken");
        // Exactly one token record exists for this new user.
        assertEquals(1, tokens.size());
        assertEquals(token, tokens.get(0).get("pushtoken").getAsString());
    }

    @Test
    public void pushSettingsAndCacheClearing() throws Exception {
        User user = login();
        JsonObject official = new JsonObject();
        official.addProperty("attr", "push_official");
        official.addProperty("value", "1");
        backend.put("/user/api/v1/users/" + user.getId() + "/settings", official);
        File cached = new File(driver.app().getCacheDir(), "def-cached.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[4096]);
        }
        startMain();
        driver.click("main_tab_me", 0);
        driver.click("main_me_config", 0);
        assertTrue(driver.screenName(), driver.top() instanceof ConfigActivity);
        driver.settle(500);
        assertTrue(((CheckBox) driver.find("config_notification_official", 0)).isChecked());
        assertFalse(((CheckBox) driver.find("config_moment_at", 0)).isChecked());

        driver.click("config_moment_at", 0);
        driver.settle(500);
        boolean stored = false;
        for (JsonObject s : backend.items("/user/api/v1/users/" + user.getId() + "/settings")) {
            // Looks for a push_weibo_at record with value 1 among all this user's settings.
            stored |= s.get("attr").getAsString().equals("push_weibo_at") && s.get("value").getAsString().equals("1");
        }
        assertTrue(stored);

        // The seeded file keeps the cache size above zero before clearing.
        assertFalse(text("config_cache").equals("0B"));
        driver.click("config_cache_click", 0);
        assertFalse(cached.exists());
    }

    // ------------------------------------------------------------------ 41 update

    private void version(int code, int force) {
        // Builds version name 9.<code>, e.g. 1000 gives 9.1000 in the dialog title; the apk name
        // matches the file forcedUpdateHasNoCancel stores.
        JsonObject v = new JsonObject();
        v.addProperty("versioncode", code);
        v.addProperty("versionname", "9." + code);
        v.addProperty("sumarry", "修复成绩显示");
        v.addProperty("url", "guguxinge-" + code + ".apk");
        v.addProperty("isforce", force);
        backend.put(UPDATES, v);
    }

    /** Me → "check update" with this version the latest on the backend. */
    private void checkFromMe(int code, int force) throws Exception {
        // The version is put only after the main screen has started, so the dialog comes from the
        // Me button's check.
        login();
        startMain();
        version(code, force);
        driver.click("main_tab_me", 0);
        driver.click("main_me_update", 0);
        driver.settle(800);
    }

    @Test
    public void updateOfferedForNewerVersion() throws Exception {
        // 1000 is newer, so an offer appears; back leaves it open and only cancel closes it.
        checkFromMe(1000, 0);
        assertNotNull(driver.dialog());
        assertEquals("发现新版本 9.1000", text("dialog_confirm_title"));
        assertEquals("修复成绩显示", text("dialog_confirm_content"));
        driver.back();
        assertNotNull("back does not close it", driver.dialog());
        driver.click("dialog_confirm_cancel", 0);
        assertNull(driver.dialog());
    }

    @Test
    public void updateOfferedAtStartOnceTheWelcomeScreenCloses() {
        version(1002, 0);
        new com.renvivex.runtimecache.RuntimeCache(driver.app(), "policy").setValue(com.quatania.guguxinge.cache.PolicyCache.class, null);
        driver.start(new Intent(driver.app(), MainActivity.class).setAction(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER));
        driver.settle(800);
        driver.click("dialog_confirm_submit", 0);
        driver.settle(4000);
        assertTrue(driver.screenName(), driver.top() instanceof MainActivity);
        assertEquals("发现新版本 9.1002", text("dialog_confirm_title"));
    }

    @Test
    public void noUpdateForTheSameVersion() throws Exception {
        // Version code 1 counts as current: no dialog, only the up-to-date toast.
        checkFromMe(1, 0);
        assertNull(driver.dialog());
        assertEquals("当前已经是最新版本，无需更新", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forcedUpdateHasNoCancel() throws Exception {
        checkFromMe(1001, 1);
        assertNotNull(driver.dialog());
        assertTrue(driver.findAll("dialog_confirm_cancel").isEmpty());

        // "Update now" downloads the package from the file host and hands it to the installer.
        backend.putFile("guguxinge-1001.apk", new byte[2048]);
        driver.drainLog();
        driver.click("dialog_confirm_submit", 0);
        driver.settle(1500);
        assertTrue(driver.drainLog().toString().contains("application/vnd.android.package-archive"));
    }
}
