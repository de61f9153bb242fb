package com.quatania.guguxinge;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.quatania.guguxinge.activity.CompetitionSpecifiedruleActivity;
import com.quatania.guguxinge.activity.MainActivity;
import com.quatania.guguxinge.activity.NoteDetailActivity;
import com.quatania.guguxinge.activity.ScoreLiveSpecifiedActivity;
import com.quatania.guguxinge.activity.SpecifiedScoreAndApplicationActivity;
import com.quatania.guguxinge.activity.MatchLiveActivity;
import com.quatania.guguxinge.activity.ScoreLiveAndMatchActivity;
import com.quatania.guguxinge.activity.ScoreLiveDetailActivity;
import com.quatania.guguxinge.activity.CompetitionMatchUnbindActivity;
import com.quatania.guguxinge.activity.FootringSearchActivity;
import com.quatania.guguxinge.activity.FootringSearchHistoryActivity;
import com.quatania.guguxinge.activity.FootringSearchHistoryDetailActivity;
import com.quatania.guguxinge.activity.UnbindMatcherActivity;
import com.quatania.guguxinge.activity.ZhidingOrderDetailActivity;
import com.quatania.guguxinge.activity.ZhidingOrderListActivity;
import com.quatania.guguxinge.activity.ZhidingOrganizerActivity;
import com.quatania.guguxinge.activity.ZhidingRuleGroupListJoinedActivity;
import com.quatania.guguxinge.activityh5.CommonH5Activity;
import com.quatania.guguxinge.activityh5.CompetitionDetailWebActivity;
import com.quatania.guguxinge.activityh5.CompetitionFlyingAnalysisWebActivity;
import com.quatania.guguxinge.activityh5.CompetitionScoreWebActivity;
import com.quatania.guguxinge.activityh5.ScoreLiveJointliveWebActivity;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.entity.User;
import com.tencent.smtt.sdk.WebView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Group B: competitions, scores, rings, notes, score live, specified races, match live (jobs 6-16). */
/** A tall screen, so the lists lay out all their rows. */
@Config(qualifiers = "w400dp-h3000dp")
@RunWith(RobolectricTestRunner.class)
public class CompetitionTest {

    private static int serial = 0;
    private BackendServer backend;
    private AppDriver driver;
    private User user;

    /** Starts the backend before the first test's Application reads the server host setting. */
    @BeforeClass
    public static void startBackend() throws Exception {
        AppDriver.backend();
    }

    @Before
    public void setUp() throws Exception {
        backend = AppDriver.backend();
        driver = new AppDriver();
        driver.consent();
        user = driver.loginAs("b" + System.nanoTime(), "secret1");
    }

    private static String unique(String prefix) {
        return prefix + (++serial) + "-" + System.nanoTime() % 100000;
    }

    /** Starts the app and opens the competitions tab, the H5 page the bridge actions come from. */
    private void competitionTab() {
        driver.start(new Intent(driver.app(), MainActivity.class).setAction(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER));
        driver.settle(4000);
        assertTrue(driver.describe(), driver.top() instanceof MainActivity);
        driver.click("main_tab_competition", 0);
    }

    /** The page an H5 screen on top opens: its "url" extra, or else the address its class builds (CommonH5Activity.onCreate). */
    private String h5Url() throws Exception {
        String url = driver.top().getIntent().getStringExtra("url");
        if (url != null) {
            return url;
        }
        java.lang.reflect.Method getUrl = driver.top().getClass().getDeclaredMethod("getUrl");
        getUrl.setAccessible(true);
        return (String) getUrl.invoke(driver.top());
    }

    private WebView findWeb(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWeb(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }


    /** Clicks the clickable view that holds the visible text (a list row or button). */
    private void clickText(String text) {
        View view = findText(driver.dialog() != null ? driver.dialog().getWindow().getDecorView()
                : driver.top().getWindow().getDecorView(), text);
        assertTrue("no text '" + text + "' on\n" + driver.describe(), view != null);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        driver.settle(500);
    }

    private View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private String text(String id) {
        return ((android.widget.TextView) driver.find(id, 0)).getText().toString();
    }

    private boolean shows(String text) {
        return driver.describe().contains(text);
    }

    private com.google.gson.JsonArray arr(Object... items) {
        com.google.gson.JsonArray a = new com.google.gson.JsonArray();
        for (Object item : items) {
            if (item instanceof com.google.gson.JsonElement) {
                a.add((com.google.gson.JsonElement) item);
            } else {
                a.add(String.valueOf(item));
            }
        }
        return a;
    }

    private JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof Number) {
                o.addProperty((String) kv[i], (Number) v);
            } else if (v instanceof com.google.gson.JsonElement) {
                o.add((String) kv[i], (com.google.gson.JsonElement) v);
            } else {
                o.addProperty((String) kv[i], String.valueOf(v));
            }
        }
        return o;
    }

    /** Job 6: the competitions tab shows #/comp; openmatchdetl opens the competition detail page. */
    @Test
    public void competitionTabAndDetail() throws Exception {
        competitionTab();
        assertTrue(findWeb(driver.top().getWindow().getDecorView()) != null);
        driver.bridge("cbsaction_openmatchdetl", "{\"competitionid\":42}");
        assertTrue(driver.describe(), driver.top() instanceof CompetitionDetailWebActivity);
        assertTrue(h5Url(), h5Url().endsWith("#/compdetl?isroot=1&id=42"));
    }

    /** Job 7: my score opens the score page when I have entry names there, else the page to match one. */
    @Test
    public void myScore() throws Exception {
        int mine = 7000 + serial++;
        backend.put("/competition/api/v1/users/" + user.getId() + "/competitions/" + mine + "/matchers",
                obj("matchername", unique("name")));
        competitionTab();
        driver.bridge("cbsaction_openmyscore", "{\"competitionid\":" + mine + ",\"userid\":" + user.getId() + "}");
        assertTrue(driver.describe(), driver.top() instanceof CompetitionScoreWebActivity);
        assertTrue(h5Url(), h5Url().endsWith("#/myscore?isroot=1&id=" + mine + "&userid=" + user.getId()));

        driver.back();
        driver.bridge("cbsaction_openmyscore", "{\"competitionid\":" + (mine + 500) + "}");
        assertTrue(driver.describe(), driver.top() instanceof CommonH5Activity);
        assertTrue(h5Url(), h5Url().endsWith("#/compmatch?isroot=1&competitionid=" + (mine + 500)));
    }

    /** Job 8: the bound competitions by year; pick an entry name, see it with its rings, unbind it. */
    @Test
    public void unbindMatcher() throws Exception {
        String title = unique("unbind-race");
        JsonObject competition = backend.put("/competition/api/v1/users/" + user.getId() + "/competitions",
                obj("isbinded", 1, "title", title, "province", "Hebei", "timestamp", 1625097600,
                        "organizer", obj("nickname", "Loft Eight")));
        int cid = competition.get("id").getAsInt();
        String keep = unique("keep");
        String drop = unique("drop");
        backend.put("/competition/api/v1/users/" + user.getId() + "/competitions/" + cid + "/matchers",
                obj("matchername", keep, "matcherbh", "B1"));
        int dropId = backend.put("/competition/api/v1/users/" + user.getId() + "/competitions/" + cid + "/matchers",
                obj("matchername", drop, "matcherbh", "B2")).get("id").getAsInt();
        backend.put("/bi/api/v1/competitionapplications",
                obj("competitionid", cid, "matcherbh", "B2", "matchername", drop, "footring", "2021-01-12345"));

        competitionTab();
        driver.bridge("cbsaction_opendismatch", "");
        assertTrue(driver.describe(), driver.top() instanceof UnbindMatcherActivity);
        assertTrue(driver.describe(), shows("2021年赛事") && shows(title) && shows("Loft Eight"));

        driver.click("item_select", 0);
        assertTrue(driver.describe(), shows("请选择要解除的参赛名"));
        clickText(drop);
        assertTrue(driver.describe(), driver.top() instanceof CompetitionMatchUnbindActivity);
        assertEquals(drop, text("match_info_matchername"));
        assertEquals(title, text("match_info_title"));
        assertEquals("2021-01-12345", text("match_info_footring"));

        driver.click("submitView", 0);
        assertTrue(driver.describe(), driver.top() instanceof UnbindMatcherActivity);
        for (JsonObject m : backend.items("/competition/api/v1/users/" + user.getId() + "/competitions/" + cid + "/matchers")) {
            assertTrue(m.get("id").getAsInt() != dropId);
        }
        assertEquals(1, backend.items("/competition/api/v1/users/" + user.getId() + "/competitions/" + cid + "/matchers").size());
    }

    /** Job 9: search a ring, open its flying line, find the search in the history, delete it. */
    @Test
    public void footringSearchAndHistory() throws Exception {
        String ring = String.valueOf(5000000 + serial++ * 1000 + System.nanoTime() % 1000);
        backend.put("/footring/api/v1/footrings", obj("year", "2021", "code", "01", "footring", ring,
                "matchername", "Ring Owner", "matcherbh", "A7", "ranking", "3", "competitionid", 901));
        competitionTab();
        driver.bridge("cbsaction_opencgb", "");
        assertTrue(driver.describe(), driver.top() instanceof FootringSearchActivity);

        driver.type("footringsearch_footring_et", "123");
        driver.click("footringsearch_normal", 0);
        assertTrue(driver.describe(), shows("输入足环号错误"));
        driver.click("dialog_confirm_submit", 0);

        driver.type("footringsearch_year_et", "2021");
        driver.type("footringsearch_code_et", "01");
        driver.type("footringsearch_footring_et", ring);
        driver.click("footringsearch_normal", 0);
        assertEquals("Ring Owner", text("item_name"));
        assertEquals("3", text("item_rank"));
        driver.click("item_flying", 0);
        assertTrue(driver.describe(), driver.top() instanceof CompetitionFlyingAnalysisWebActivity);
        assertTrue(h5Url(), h5Url().endsWith("#/flyline?isroot=1&matchername=Ring Owner&matcherbh=A7&competitionid=901&footring=" + ring));
        driver.back();

        driver.click("footringsearch_history", 0);
        assertTrue(driver.describe(), driver.top() instanceof FootringSearchHistoryActivity);
        clickText("2021-01-" + ring);
        assertTrue(driver.describe(), driver.top() instanceof FootringSearchHistoryDetailActivity);
        assertEquals("Ring Owner", text("item_name"));
        driver.back();
        driver.click("item_delete", 0);
        driver.click("dialog_confirm_submit", 0);
        assertTrue(driver.describe(), shows("您暂无历史查询记录"));
    }

    /** Job 9: the member search is offered, not run, for a user without membership; an unknown ring shows so. */
    @Test
    public void footringSearchGateAndNoResult() {
        competitionTab();
        driver.bridge("cbsaction_opencgb", "");
        driver.type("footringsearch_footring_et", "99999" + serial++);
        driver.click("footringsearch_member", 0);
        assertTrue(driver.describe(), shows("开通会员即可查看名次及飞行曲线"));
        driver.back();
        driver.click("footringsearch_normal", 0);
        assertTrue(driver.describe(), shows("您搜索的足环号暂无内容"));
    }

    /** Job 10: the flying-line analysis page for a pigeon. */
    @Test
    public void flyingLine() throws Exception {
        competitionTab();
        driver.bridge("cbsaction_openflyline", "{\"competitionid\":77,\"footring\":\"2021-01-7654321\",\"matchername\":\"Lin\",\"matcherbh\":\"B9\"}");
        assertTrue(driver.describe(), driver.top() instanceof CompetitionFlyingAnalysisWebActivity);
        assertTrue(h5Url(), h5Url().endsWith("#/flyline?isroot=1&matchername=Lin&matcherbh=B9&competitionid=77&footring=2021-01-7654321"));
    }

    private static boolean refreshSeeded = false;

    /** The refresh cadence the score-live screens ask for (no reload while a test runs). */
    private void seedRefresh() {
        if (!refreshSeeded) {
            for (String key : new String[]{"scorelivelist", "scorelivedetail"}) {
                backend.put("/scorelive/api/v1/scorelives/scores/refreshno",
                        obj("key", key, "value", 60, "refreshno", 61, "delaytime", 60));
            }
            refreshSeeded = true;
        }
    }

    private void score(int liveId, int ranking, String name, String ring) {
        backend.put("/scorelive/api/v1/scorelives/" + liveId + "/scores", obj("ranking", ranking, "matchername", name,
                "footring", ring, "speed", "1234.5", "returntime", "2024-05-01 10:0" + ranking + ":00", "specifiedcount", 0));
    }

    /** Job 12: the live list and competitions by province; a live's ranked scores, searched and sorted. */
    @Test
    public void scoreLiveAndProvinceMatches() throws Exception {
        seedRefresh();
        String live = unique("Live");
        int liveId = backend.put("/scorelive/api/v1/scorelives", obj("livetitle", live, "title", live + " race",
                "organizernickname", "Loft Twelve", "competitionid", 1201, "returncount", 2, "candidatecount", 8,
                "championspeed", "1350.25", "latestspeed", "1300.5",
                "starttime", 1714528800)).get("id").getAsInt();
        score(liveId, 2, "Second Flyer", "2024-01-0000002");
        score(liveId, 1, "First Flyer", "2024-01-0000001");
        score(liveId, 4, "Fourth Flyer", "2024-01-0000004");
        String match = unique("Province race");
        backend.put("/competition/api/v1/detailedmatchs", obj("title", match, "provincecode", "13", "province", "Hebei",
                "competitionid", 1202, "isvalid", 1, "starttime", 1714528800, "organizer", obj("nickname", "Hebei Loft")));

        competitionTab();
        driver.bridge("cbsaction_openalllives", "");
        assertTrue(driver.describe(), driver.top() instanceof ScoreLiveAndMatchActivity);
        driver.settle(500);
        assertTrue(driver.describe(), shows(live) && shows("Loft Twelve"));
        driver.click("title_match", 0);
        assertTrue(driver.describe(), shows(match) && shows("全国"));
        driver.click("title_scorelive", 0);

        clickText(live);
        assertTrue(driver.describe(), driver.top() instanceof ScoreLiveDetailActivity);
        driver.settle(500);
        assertEquals(live + " race", text("scorelive_matchname"));
        assertEquals("First Flyer", ((android.widget.TextView) driver.find("item_matchername", 0)).getText().toString());
        assertEquals("Fourth Flyer", ((android.widget.TextView) driver.find("item_matchername", 2)).getText().toString());
        assertEquals("4", text("item_rank"));
        driver.click("scorelive_down", 0);
        assertEquals("Fourth Flyer", text("item_matchername"));

        driver.type("scorelive_search_et", "0000002");
        driver.click("scorelive_search_submit", 0);
        driver.settle(500);
        assertEquals(1, driver.findAll("item_matchername").size());
        assertEquals("Second Flyer", text("item_matchername"));
        driver.type("scorelive_search_et", "nobody");
        driver.click("scorelive_search_submit", 0);
        driver.settle(500);
        assertTrue(driver.describe(), shows("暂无成绩数据"));
    }

    /** Job 13: a joint-live league opens its table page, from the bridge and from the live list's header. */
    @Test
    public void jointLiveLeague() throws Exception {
        seedRefresh();
        int league = backend.put("/jointlive/api/v1/jointlives", obj("title", unique("League"), "image", "league.png"))
                .get("id").getAsInt();
        competitionTab();
        driver.bridge("cbsaction_openleague", "{\"liveid\":\"" + league + "\"}");
        assertTrue(driver.describe(), driver.top() instanceof ScoreLiveJointliveWebActivity);
        assertTrue(h5Url(), h5Url().endsWith("#/league?isroot=1&id=" + league));
        driver.back();

        driver.bridge("cbsaction_openalllives", "");
        driver.settle(500);
        ((View) driver.find("item_image", 0).getParent()).performClick();
        driver.settle(300);
        assertTrue(driver.describe(), driver.top() instanceof ScoreLiveJointliveWebActivity);
        assertTrue(h5Url(), h5Url().endsWith("#/league?isroot=1&id=" + league));
    }

    /** Job 16: a match live shows its title and page, and shares. */
    @Test
    public void matchLive() {
        String title = unique("Match live");
        int live = backend.put("/matchlive/api/v1/matchlives", obj("livetype", 0, "title", title,
                "liveurl", "https://live.example/stream1", "organizernickname", "Loft Sixteen")).get("id").getAsInt();
        competitionTab();
        driver.bridge("cbsaction_openmatchlivedetail", String.valueOf(live));
        assertTrue(driver.describe(), driver.top() instanceof MatchLiveActivity);
        assertEquals(title, text("webview_title"));
        assertEquals("https://live.example/stream1", ((android.webkit.WebView) driver.find("webview_webview", 0)).getUrl());
        driver.click("webview_share", 0);
        assertTrue(driver.describe(), driver.dialog() != null);
    }

    /** Job 14: a competition's specified-race rule groups, a group's results and entries, one ring's awards. */
    @Test
    public void specifiedRaces() throws Exception {
        seedRefresh();
        int cid = 1400 + serial++;
        String group = unique("Group");
        int matchid = backend.put("/scorelive/api/v1/scorelives", obj("title", "Match 14", "competitionid", cid, "latestspeed", "1200.5")).get("id").getAsInt();
        score(matchid, 1, "Skill Flyer", "2024-14-0000001");
        int groupId = backend.put("/specified/api/v1/specifiedrulegroups", obj("competitionid", cid, "title", group,
                "distance", 500, "matchid", matchid, "matchtitle", "Final 500", "remark", "Pay before the race")).get("id").getAsInt();
        int smatch = backend.put("/specified/api/v1/specifiedmatches", obj("specifiedrulegroupid", groupId,
                "specifiedruletitle", "Top ten", "entryfee", "100")).get("id").getAsInt();
        backend.put("/specified/api/v1/specifiedapplications", obj("specifiedmatchid", smatch, "matchername", "Entry One",
                "ranking", "2", "matchranking", "5", "money", "800", "good", "Cup", "footrings", arr("2024-14-0000001")));
        backend.put("/specified/api/v1/specifiedresults", obj("matchid", matchid, "footring", "2024-14-0000001",
                "matchername", "Skill Flyer", "organizername", "Loft Fourteen", "matchtitle", "Final 500",
                "score", obj("ranking", 1, "returntime", "10:01:00.250", "speed", "1400.5"),
                "specifiedresults", arr(obj("title", "Top ten", "entryfee", "100", "ranking", "2", "money", "300", "good", "Cup"),
                        obj("title", "Top three", "entryfee", "50", "ranking", "0", "money", "200", "good", "")),
                "remarks", arr(obj("remark", "Paid on site"))));

        competitionTab();
        driver.bridge("cbsaction_openjiaofeiscore", "{\"competitionid\":" + cid + "}");
        assertTrue(driver.describe(), driver.top() instanceof CompetitionSpecifiedruleActivity);
        assertEquals(group, text("item_title"));
        assertEquals("500 公里", text("item_distance"));
        clickText(group);
        assertTrue(driver.describe(), driver.top() instanceof SpecifiedScoreAndApplicationActivity);
        driver.settle(500);
        assertEquals("Final 500", text("title"));
        assertEquals("Skill Flyer", text("item_matchername"));
        driver.click("title_match", 0);
        assertEquals("Top ten (100)", text("specifiedapplication_select_tv"));
        assertTrue(driver.describe(), shows("Entry One") && shows("800") && shows("Pay before the race"));
        driver.back();
        driver.back();

        driver.bridge("cbsaction_openzdreward", "{\"matchid\":" + matchid + ",\"matchername\":\"Skill Flyer\",\"footring\":\"2024-14-0000001\"}");
        assertTrue(driver.describe(), driver.top() instanceof ScoreLiveSpecifiedActivity);
        assertEquals("第1名", text("specified_rank"));
        assertEquals("10:01:00", text("specified_returntime"));
        assertEquals("500\nCup", text("specified_award"));
        assertTrue(driver.describe(), shows("Top ten 100") && shows("Paid on site"));
    }

    /** Job 14: entering a specified race needs the organizer to have opened it. */
    @Test
    public void specifiedEntryNeedsOpenGroups() throws Exception {
        int open = 1450 + serial++;
        int closed = open + 100;
        backend.put("/specified/api/v1/specifiedstatus", obj("competitionid", open, "groupcount", 2, "ordercount", 0));
        backend.put("/specified/api/v1/specifiedstatus", obj("competitionid", closed, "groupcount", 0, "ordercount", 0));
        competitionTab();
        driver.bridge("cbsaction_openjiaofei", "{\"competitionid\":" + closed + "}");
        assertEquals("当前主办方尚未开放技能报名", ShadowToast.getTextOfLatestToast());
        assertTrue(driver.top() instanceof MainActivity);
        driver.bridge("cbsaction_openjiaofei", "{\"competitionid\":" + open + "}");
        assertTrue(driver.describe(), driver.top() instanceof CommonH5Activity);
        assertTrue(h5Url(), h5Url().endsWith("#/zdlist1?isroot=1&competitionid=" + open));
    }

    /** Job 15: from Me, my specified-race competitions by year, a joined group, its orders, one order. */
    @Test
    public void mySpecifiedOrders() throws Exception {
        int cid = 1500 + serial++;
        String race = unique("Joined race");
        backend.put("/specified/api/v1/orders/joinedcompetitions", obj("competitionid", cid, "title", race, "year", "2024",
                "organizernickname", "Loft Fifteen", "unauditedcount", 1));
        backend.put("/specified/api/v1/myspecifiedrulegroups", obj("competitionid", cid, "isjoined", 1,
                "title", "Group 15", "totalprice", 300, "totalcount", 2, "unauditedcount", 1, "ismultidove", 0));
        int groupId = backend.items("/specified/api/v1/myspecifiedrulegroups?competitionid=" + cid).get(0).get("id").getAsInt();
        String orderno = unique("NO");
        backend.put("/specified/api/v1/orders", obj("userid", user.getId(), "specifiedrulegroupid", groupId, "orderno", orderno,
                "specifiedrulegrouptitle", "Group 15", "matcherbh", "C3", "matchername", "Order Owner", "phone", "13800000015",
                "status", 10, "totalprice", "300", "createtime", 1714528800,
                "details", arr(obj("footring", "2024-15-0000001", "specifiedmatchid", 1, "specifiedruletitle", "Top ten", "entryfee", "100"),
                        obj("footring", "2024-15-0000002", "specifiedmatchid", 1, "specifiedruletitle", "Top ten", "entryfee", "200"))));

        competitionTab();
        driver.click("main_tab_me", 0);
        assertEquals("1项未完成", text("zhiding_undocount"));
        driver.click("main_me_zhiding", 0);
        assertTrue(driver.describe(), driver.top() instanceof ZhidingOrganizerActivity);
        assertTrue(driver.describe(), shows("2024年") && shows(race) && shows("Loft Fifteen"));
        clickText(race);
        assertTrue(driver.describe(), driver.top() instanceof ZhidingRuleGroupListJoinedActivity);
        assertEquals("Group 15", text("item_title"));
        assertEquals("300", text("item_totalprice"));
        clickText("Group 15");
        assertTrue(driver.describe(), driver.top() instanceof ZhidingOrderListActivity);
        assertEquals("Order Owner", text("item_matchername"));
        clickText(orderno);
        assertTrue(driver.describe(), driver.top() instanceof ZhidingOrderDetailActivity);
        assertEquals(orderno, text("zhiding_order_orderno"));
        assertEquals("2羽", text("zhiding_order_footringcount"));
        assertEquals("未交费确认", text("zhiding_order_state"));
    }

    /** Job 11: pigeon notes are for members; a member writes a ring's note and finds it again to edit. */
    @Test
    public void pigeonNote() throws Exception {
        String title = unique("Notes race");
        int cid = backend.put("/competition/api/v1/competitions", obj("title", title)).get("id").getAsInt();
        String ring = "2024-11-" + (1000000 + serial++);
        String open = "{\"competitionid\":" + cid + ",\"matchername\":\"Note Owner\",\"footring\":\"" + ring + "\"}";
        competitionTab();
        driver.bridge("cbsaction_openpignmanager", open);
        assertTrue(driver.describe(), shows("开通会员即可使用赛鸽管家"));
        driver.click("dialog_close", 0);
        assertTrue(driver.dialog() == null);

        User member = UserModule.getUser();
        member.setMembershipid(2);
        UserModule.setUser(member);
        driver.bridge("cbsaction_openpignmanager", open);
        assertTrue(driver.describe(), driver.top() instanceof NoteDetailActivity);
        assertEquals(title, text("note_competitionname"));
        assertEquals(ring, text("note_footring"));
        driver.type("note_fu_year", "2022");
        driver.type("note_fu_code", "01");
        driver.type("note_fu_footring", "1111111");
        driver.type("note_remark", "Fast on the last leg");
        driver.click("note_submit", 0);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(driver.top() instanceof MainActivity);
        JsonObject note = backend.items("/note/api/v1/notes?footring=" + ring).get(0);
        assertEquals("2022-01-1111111", note.get("fatherfootring").getAsString());

        driver.bridge("cbsaction_openpignmanager", open);
        assertTrue(driver.describe(), driver.top() instanceof NoteDetailActivity);
        assertEquals("Fast on the last leg", text("note_remark"));
        assertEquals("1111111", text("note_fu_footring"));
        driver.type("note_remark", "Rested");
        driver.click("note_submit", 0);
        assertEquals("Rested", backend.items("/note/api/v1/notes?footring=" + ring).get(0).get("remark").getAsString());
        assertEquals(1, backend.items("/note/api/v1/notes?footring=" + ring).size());
    }
}
