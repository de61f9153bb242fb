/*
 * Starts screens that no menu reaches by building their intents directly, then checks what they
 * show and what they send. Each test seeds the stub backend with JSON rows through put and logs in
 * through the driver when the screen needs a user. It then starts the activity and calls settle
 * before reading results that arrive later. Assertions look at views found by id name, at toasts
 * and dialogs, and at the items the backend has stored. The backend is started once per class
 * before the Application reads its host; setUp fetches it again, makes a fresh driver and calls
 * consent on it.
 */
package com.quatania.guguxinge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.quatania.guguxinge.activity.Activity01Activity;
import com.quatania.guguxinge.activity.Activity01ApplicationActivity;
import com.quatania.guguxinge.activity.Activity01DetailActivity;
import com.quatania.guguxinge.activity.Activity01MapActivity;
import com.quatania.guguxinge.activity.Activity01OrganizerListActivity;
import com.quatania.guguxinge.activity.Activity02Activity;
import com.quatania.guguxinge.activity.Activity02ApplicationActivity;
import com.quatania.guguxinge.activity.Activity02MapActivity;
import com.quatania.guguxinge.activity.CompetitionApplicationActivity;
import com.quatania.guguxinge.activity.CompetitionDetailActivity;
import com.quatania.guguxinge.activity.HostActivity;
import com.quatania.guguxinge.activity.MatchLiveListActivity;
import com.quatania.guguxinge.activity.MemberActivity;
import com.quatania.guguxinge.activity.MatchLiveSearchActivity;
import com.quatania.guguxinge.activity.MyPhoneNumberActivity;
import com.quatania.guguxinge.activity.PhoneAddActivity;
import com.quatania.guguxinge.activity.TrainbaoMapActivity;
import com.quatania.guguxinge.activity.ZhidingApplicationActivity;
import com.quatania.guguxinge.activity.ZhidingConfirmActivity;
import com.quatania.guguxinge.activity.ZhidingRuleGroupListActivity;
import com.quatania.guguxinge.event.PolicyMessageEvent;
import com.renvivex.applicationutils.Global;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.entity.User;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Group G: screens no menu reaches, started by the intents the code builds. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * The shared stub backend: rows put here are what the screens load, and items(path) returns
     * what was stored under a path, including what the screens posted.
     */
    private BackendServer backend;
    private AppDriver driver;

    /** Before the Application starts, so that it reads the backend's host. */
    @BeforeClass
    public static void startBackend() throws Exception {
        AppDriver.backend();
    }

    /**
     * Every test gets its own driver, with consent called before any screen is started, so no test
     * depends on another's state.
     */
    @Before
    public void setUp() throws Exception {
        backend = AppDriver.backend();
        driver = new AppDriver();
        driver.consent();
    }

    /**
     * Builds a flat JSON object from alternating key and value arguments. Numbers and booleans
     * keep their JSON type, and anything else, null included, becomes its String.valueOf text. So
     * json("status", 0, "rule", "r") gives {"status":0,"rule":"r"}, while "applystatus", "10"
     * stays the string "10". Keys must be Strings and the argument count must be even, or the cast
     * or pairs[i + 1] throws.
     */
    private static JsonObject json(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            if (v instanceof Number) {
                o.addProperty((String) pairs[i], (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty((String) pairs[i], (Boolean) v);
            } else {
                o.addProperty((String) pairs[i], String.valueOf(v));
            }
        }
        return o;
    }

    /**
     * Text of the view at index 0 for the given id name, used where the screen has a single such
     * view.
     */
    private String text(String id) {
        return ((TextView) driver.find(id, 0)).getText().toString();
    }

    /**
     * Explicit intent for an activity class in the app, built on the driver's application context.
     */
    private Intent intent(Class<?> cls) {
        return new Intent(driver.app(), cls);
    }

    /** Job 42: the event page shows the rule; a user who applied is sent on to the detail page. */
    @Test
    public void activity01ShowsRuleThenDetail() throws Exception {
        backend.put("/activity01/api/v1/activity01s/latest", json("status", 0, "rule", "rule-a01"));
        User user = driver.loginAs("a01-user", "secret1");
        // The application row under this user's id is what the event page must find to pass on to
        // the detail screen after showing the rule.
        backend.put("/activity01/api/v1/users/" + user.getId() + "/activity01applications", json("organizerid", 1));

        driver.start(intent(Activity01Activity.class));
        assertEquals("rule-a01", text("activity01_rule"));
        // The hand-over to the detail screen is checked only after this wait; the second wait lets
        // the detail screen fill its views before their visibility is read.
        driver.settle(800);
        assertTrue(driver.top() instanceof Activity01DetailActivity);
        driver.settle(500);
        // Sign-up stage: the organizer button shows, "mine" not; few applications: the "less" text.
        assertEquals(View.VISIBLE, driver.find("organizer", 0).getVisibility());
        // An empty findAll result, rather than a hidden view, is what the test treats as absent.
        assertTrue(driver.findAll("mine").isEmpty());
        assertEquals(1, driver.findAll("less").size());
        assertTrue(driver.findAll("count").isEmpty());
    }

    /** Job 43: the sign-up stage shows the foot-ring count and the user's sign-ups left; none left: a dialog. */
    @Test
    public void activity02SignUpStage() throws Exception {
        backend.put("/activity02/api/v1/activity02s/latest", json("status", 0, "level", 1, "footringcount", 4321, "rule", "rule-a02"));
        User user = driver.loginAs("a02-user", "secret1");
        // A life count of 0 is the no-sign-ups-left case: the count reads "0" with its suffix, and
        // the sign-up button opens a dialog. activity02SignUpAtOrganizer seeds 2 instead and
        // reaches the region map.
        backend.put("/activity02/api/v1/users/" + user.getId() + "/activity02userlife", json("lifecount", 0));

        driver.start(intent(Activity02Activity.class));
        driver.settle(1500);
        assertEquals("4321", text("activity02_detail_status1_footringcount"));
        assertEquals("0次", text("activity02_detail_status1_lifecount"));
        // For this seeded state only the status1 views are expected; the status2 count must not be
        // in the tree.
        assertTrue(driver.findAll("activity02_detail_status2_footringcount").isEmpty());
        driver.click("activity02_detail_status1_signup", 0);
        assertNotNull(driver.dialog());
        // describe() is passed as the message, so a failure prints the whole screen.
        assertTrue(driver.describe(), driver.describe().contains("分享活动即可增加报名次数"));

        // My sign-ups: the organizers signed up at, with the state of their intake list.
        backend.put("/activity02/api/v1/users/" + user.getId() + "/activity02applications",
                json("organizername", "loft-a02-mine", "participationuploadprocessed", 1));
        // The applications row is put before the list opens, so that the list's first load
        // includes it. Back first clears the dialog in front of the sign-up info button.
        driver.back();
        driver.click("activity02_detail_status1_mysigninfo", 0);
        driver.settle(500);
        assertEquals("loft-a02-mine", text("activity02_item_organizername"));
        assertEquals("我的收鸽", text("activity02_item_status"));
    }

    /** Job 44: the entries table of a competition (/bi) shows the seeded rows; no id: the screen refuses. */
    @Test
    public void competitionApplicationsTable() throws Exception {
        // One entries row for competition 4401; the table must show its entrant name, foot ring
        // and number.
        backend.put("/bi/api/v1/competitionapplications", json("competitionid", 4401, "matcherbh", "B-17",
                "matchername", "entrant-g44", "footring", "2024-01-0044", "feathercolor", "grey", "association", "north"));
        // The competition id travels as an int extra; the second start below leaves it out.
        Activity table = driver.start(intent(CompetitionApplicationActivity.class).putExtra("competitionid", 4401));
        driver.settle(500);
        String screen = driver.describe();
        assertTrue(screen, screen.contains("entrant-g44") && screen.contains("2024-01-0044") && screen.contains("B-17"));
        assertEquals("第1页", text("matchscore_page"));

        // Without the competitionid extra, the screen shows the error toast and does not stay on
        // top. assertSame checks by identity that top() is still the first table instance.
        driver.start(intent(CompetitionApplicationActivity.class));
        assertEquals("赛事id错误, 请重试", ShadowToast.getTextOfLatestToast());
        assertSame(table, driver.top());
    }

    /** Job 45, specified races: the rule groups with their sign-up state; an open one leads to the entry form. */
    @Test
    public void specifiedRuleGroupsToEntryForm() throws Exception {
        User user = driver.loginAs("g45-rules", "secret1");
        // Seconds since the epoch, the unit of the apply times. The open group runs from an hour
        // before now to an hour after; the closed one ended an hour ago. With now = 1000000, open
        // is 996400..1003600 and closed is 992800..996400.
        long now = System.currentTimeMillis() / 1000;
        // put returns the stored row; its id is what the entry form must receive below.
        JsonObject open = backend.put("/specified/api/v1/myspecifiedrulegroups", json("competitionid", 4501, "title", "group-open",
                "applystatus", "10", "applystarttime", now - 3600, "applyendtime", now + 3600, "ismultidove", 0, "totalcount", 3));
        backend.put("/specified/api/v1/myspecifiedrulegroups", json("competitionid", 4501, "title", "group-closed",
                "applystatus", "20", "applystarttime", now - 7200, "applyendtime", now - 3600, "ismultidove", 0, "totalcount", 5));

        driver.start(intent(ZhidingRuleGroupListActivity.class).putExtra("competitionid", 4501));
        driver.settle(500);
        // The seed does not fix the row order on screen, so titles are gathered and the open row
        // is found by its index.
        List<String> titles = new ArrayList<>();
        for (View v : driver.findAll("item_title")) {
            titles.add(((TextView) v).getText().toString());
        }
        assertTrue(titles.toString(), titles.contains("group-open") && titles.contains("group-closed"));
        int openRow = titles.indexOf("group-open");
        assertEquals("报名", ((TextView) driver.find("item_join", openRow)).getText().toString());
        // With exactly two rows, 1 - openRow is the other row: 0 gives 1, and 1 gives 0.
        assertEquals("报名已截止", ((TextView) driver.find("item_join", 1 - openRow)).getText().toString());

        ((View) driver.find("item_title", openRow).getParent()).performClick();
        // The click goes to the title's parent, the row view; this wait lets the entry form start.
        driver.settle(500);
        assertTrue(driver.top() instanceof ZhidingApplicationActivity);
        // The form must get the logged-in user's name as its phone extra and the open group's id.
        // Since 0 is the default for a missing extra, a lost id fails here.
        assertEquals(user.getUserName(), driver.top().getIntent().getStringExtra("phone"));
        assertEquals(open.get("id").getAsInt(), driver.top().getIntent().getIntExtra("specifiedrulegroupid", 0));
    }

    /** Job 45, my phone numbers: the list shows the numbers masked; adding one posts it; a long press deletes one. */
    @Test
    public void myPhoneNumbersAddAndDelete() throws Exception {
        User user = driver.loginAs("g45-phones", "secret1");
        // The path carries the user's id, so the seeded number belongs to this login and
        // items(path) later counts only that user's numbers.
        String path = "/competition/api/v1/users/" + user.getId() + "/phonenumbers";
        backend.put(path, json("phonenumber", "13800004501"));

        driver.start(intent(MyPhoneNumberActivity.class));
        driver.settle(500);
        // The mask keeps the first three and the last four digits: 13800004501 becomes
        // 138****4501.
        assertEquals("138****4501", text("item_content"));

        // phone_add_submit is both the add button on the list and the submit button on the form.
        // The second click, with no code typed, must be refused with the verification-code toast.
        driver.click("phone_add_submit", 0);
        assertTrue(driver.top() instanceof PhoneAddActivity);
        driver.click("phone_add_submit", 0);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        driver.type("phone_add_phone", "13900004502");
        driver.click("phone_add_getverifycode", 0);
        ((AlertDialog) driver.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // the captcha
        // After the captcha dialog is confirmed, the code request reaches the backend, which keeps
        // the code it issued for that number.
        driver.settle(500);
        String code = backend.verifyCode("13900004502");
        assertNotNull(code);
        // Types a code sure to differ from the real one: "111111" if the real code is "000000",
        // otherwise "000000". The add must fail with it before the real code succeeds.
        driver.type("phone_add_verifycode", code.equals("000000") ? "111111" : "000000");
        driver.click("phone_add_submit", 0);
        driver.settle(500);
        assertEquals("手机号添加失败", ShadowToast.getTextOfLatestToast());
        driver.type("phone_add_verifycode", code);
        driver.click("phone_add_submit", 0);
        driver.settle(500);
        assertEquals("手机号添加成功", ShadowToast.getTextOfLatestToast());
        // Success returns to the list, which after reloading shows both the seeded number and the
        // new one.
        assertTrue(driver.top() instanceof MyPhoneNumberActivity);
        driver.settle(500);
        assertEquals(2, driver.findAll("item_content").size());

        // A long press on the first row's view, then confirming the dialog, deletes one number
        // both on the backend and on screen, leaving one of each.
        View first = (View) driver.find("item_content", 0).getParent();
        first.performLongClick();
        driver.settle(300);
        driver.click("dialog_confirm_submit", 0);
        driver.settle(500);
        assertEquals(1, backend.items(path).size());
        assertEquals(1, driver.findAll("item_content").size());
    }

    /** Job 45, host switch: shows the current host; a pick sets the host and logs out. */
    @Test
    public void hostSwitch() throws Exception {
        driver.loginAs("g45-host", "secret1");
        driver.start(intent(HostActivity.class));
        // The screen shows the host the app currently uses, which here is the stub backend's URL.
        assertEquals(backend.url(), text("host_current"));
        driver.click("host_guguxinge", 0);
        // The server host is read through a static accessor. The finally block points it back at
        // the stub backend whether or not the checks pass, so what runs afterwards still reaches
        // the backend.
        try {
            assertNotEquals(backend.url(), Global.getServerHost());
            assertNull(UserModule.getUser());
            // After the pick, the user is logged out and the host screen is gone or finishing.
            assertTrue(driver.top() == null || driver.top().isFinishing());
        } finally {
            Global.setServerHost(backend.url());
        }
    }

    /** Job 45, match live: the list shows the lives; the search finds one by its title. */
    @Test
    public void matchLiveListAndSearch() throws Exception {
        // Two lives with distinct titles: searching for "g45-beta", a part of the second title,
        // must show only that one.
        backend.put("/matchlive/api/v1/matchlives", json("title", "live-g45-alpha", "organizernickname", "loft-g45",
                "livetype", 0, "viewtype", 0, "matchstarttime", 1700000000));
        backend.put("/matchlive/api/v1/matchlives", json("title", "live-g45-beta", "organizernickname", "club-g45",
                "livetype", 0, "viewtype", 0, "matchstarttime", 1700000000));
        driver.start(intent(MatchLiveListActivity.class));
        driver.settle(500);
        String screen = driver.describe();
        assertTrue(screen, screen.contains("live-g45-alpha") && screen.contains("live-g45-beta"));

        driver.click("search", 0);
        assertTrue(driver.top() instanceof MatchLiveSearchActivity);
        driver.type("competition_search_input", "g45-beta");
        driver.click("competition_search_submit", 0);
        driver.settle(500);
        screen = driver.describe();
        assertTrue(screen, screen.contains("live-g45-beta") && !screen.contains("live-g45-alpha"));
    }

    /** Job 45, native membership: a gold member's page offers renewal of gold and an upgrade to platinum. */
    @Test
    public void memberTiersForGoldMember() throws Exception {
        User gold = driver.loginAs("g45-member", "secret1");
        // The member page reads the stored user, so the changed membership id has to be saved back
        // through setUser before the activity starts.
        gold.setMembershipid(1);
        UserModule.setUser(gold);
        // A probation row is seeded so that the page's probation request has data; its values are
        // not asserted.
        backend.put("/membership/api/v1/probationmembership", json("isprobation", 0, "image", ""));
        driver.start(intent(MemberActivity.class));
        driver.settle(500);
        assertEquals("拥有更高", text("member_dz_bt"));
        assertFalse(driver.find("member_dz_bt", 0).isEnabled());
        assertEquals("续费会员", text("member_hj_bt"));
        assertEquals("立即开通", text("member_bj_bt"));

        // One order record; its name must appear in the record list with the prefix asserted
        // below, together with its amount.
        backend.put("/membership/api/v1/orders/myorders", json("membershipname", "gold-g45", "paymentmoney", "98.00",
                "type", 1, "createtime", 1700000000));
        driver.click("member_record", 0);
        driver.settle(500);
        assertTrue(driver.describe(), driver.describe().contains("98.00") && driver.describe().contains("开通gold-g45"));
    }

    /** Job 42, regions: the region map shows each region's organizer count and opens its organizers. */
    @Test
    public void activity01RegionsToOrganizers() throws Exception {
        User user = driver.loginAs("g42-regions", "secret1");
        // Region 0's organizer count of 42 must show in region00_tv. The organizer row carries
        // region 0, so it is listed when that region is opened.
        backend.put("/activity01/api/v1/activity01regions", json("region", 0, "organizercount", 42));
        backend.put("/activity01/api/v1/activity01organizers", json("region", 0, "name", "loft-g42-northeast",
                "competitionname", "race-g42", "money", "800", "championaward", "5000", "loseraward", "100"));
        driver.start(intent(Activity01MapActivity.class));
        driver.settle(500);
        assertEquals("42", text("region00_tv"));
        driver.click("region00_ll", 0);
        driver.settle(500);
        assertTrue(driver.top() instanceof Activity01OrganizerListActivity);
        String screen = driver.describe();
        // The organizer list shows the region's label along with the organizer's name and its
        // race.
        assertTrue(screen, screen.contains("东北地区") && screen.contains("loft-g42-northeast") && screen.contains("race-g42"));

        // Sign up at the organizer: a name is required, the confirmed application reaches the backend.
        driver.click("item_organizer_join", 0);
        driver.settle(500);
        // The application form arrives prefilled with the organizer's name from the chosen row.
        assertTrue(driver.top() instanceof Activity01ApplicationActivity);
        assertEquals("loft-g42-northeast", text("name"));
        driver.click("submit", 0);
        // Submitting without an entrant name stops at a toast, before any confirm dialog.
        assertEquals("请输入参赛名", ShadowToast.getTextOfLatestToast());
        driver.type("matchername", "entrant-g42");
        driver.click("submit", 0);
        driver.click("dialog_confirm_submit", 0);
        driver.settle(500);
        // After the confirmed submit, the app is back on the event page.
        assertTrue(driver.top() instanceof Activity01Activity);
        boolean found = false;
        // Any stored application with this entrant name and the user's id passes. userid is
        // compared as text, so a numeric field and a string field both match.
        for (JsonObject application : backend.items("/activity01/api/v1/activity01applications")) {
            found |= application.has("matchername") && "entrant-g42".equals(application.get("matchername").getAsString())
                    && String.valueOf(user.getId()).equals(application.get("userid").getAsString());
        }
        assertTrue(found);
    }

    /** Job 45, Trainbao map: the first-run guide shows once and a touch closes it; a set home loft marks the house button. */
    @Test
    public void trainbaoMapGuideAndHouse() throws Exception {
        User user = driver.loginAs("g45-trainbao", "secret1");
        EventBus.getDefault().post(new PolicyMessageEvent()); // as the consent dialog does on agree
        // Four settings rows make up the home loft: name, address, longitude and latitude. The
        // house text colour checked below is expected while such a loft is set.
        String settings = "/user/api/v1/users/" + user.getId() + "/settings";
        backend.put(settings, json("attr", "xfb_name", "value", "home-loft"));
        backend.put(settings, json("attr", "xfb_address", "value", "1 Loft Road"));
        backend.put(settings, json("attr", "xfb_longitude", "value", "116.4"));
        backend.put(settings, json("attr", "xfb_latitude", "value", "39.9"));

        driver.start(intent(TrainbaoMapActivity.class));
        driver.settle(500);
        // On first start, the guide overlay is visible above the map.
        assertEquals(View.VISIBLE, driver.find("trainbao_first_container", 0).getVisibility());
        assertEquals(driver.app().getResources().getColor(R.color.font_blue_428de1),
                ((TextView) driver.find("myhouse_text", 0)).getCurrentTextColor());
        View root = driver.find("trainbao_frame_root", 0);
        // A single ACTION_DOWN at (1, 1), with down and event times of 0, is all that is sent; no
        // UP event follows.
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(driver.findAll("trainbao_first_container").isEmpty());

        // The home loft as the homing point: the panel shows its address (a marker and the camera on the map).
        driver.click("trainbao_map_panel_end", 0);
        // Picking the home loft in the dialog sets it as the end point, and the panel then shows
        // its address.
        driver.click("dialog_myhouse", 0);
        assertEquals("1 Loft Road", text("trainbao_map_panel_end"));

        driver.back();
        // Reopening after leaving shows no guide, so the first-run state outlives the activity.
        driver.start(intent(TrainbaoMapActivity.class));
        assertTrue(driver.findAll("trainbao_first_container").isEmpty());
    }

    /** Job 45, specified-race entry: pick a race for a foot ring, see the total, confirm: the order reaches the backend. */
    @Test
    public void specifiedEntryToOrder() throws Exception {
        // The user name is phone-shaped because the form receives it as the phone extra and the
        // order is later found by that phone.
        User user = driver.loginAs("13900004560", "secret1");
        // One match with entry fee "100", nested in the rule's matches array. The footrings row
        // lists one ring with candidate id 4581, and the group row ties group 4560 to competition
        // 4501.
        JsonObject match = json("entryfee", "100", "specifiedmatchid", 4571, "specifiedruleid", 4561, "specifiedrulegroupid", 4560);
        JsonObject rule = json("specifiedrulegroupid", 4560, "title", "rule-500km");
        rule.add("matches", new com.google.gson.JsonArray());
        rule.getAsJsonArray("matches").add(match);
        backend.put("/specified/api/v1/specifiedrules", rule);
        JsonObject footrings = json("phone", user.getUserName(), "specifiedrulegroupid", 4560, "title", "group-4560",
                "matchername", "entrant-4560", "matcherbh", "B-4560", "remark", "remark-4560");
        footrings.add("footrings", new com.google.gson.JsonArray());
        footrings.getAsJsonArray("footrings").add(json("footring", "2024-01-4560", "specifiedcandidateid", 4581));
        backend.put("/specified/api/v1/footrings", footrings);
        backend.put("/specified/api/v1/specifiedrulegroups", json("id", 4560, "competitionid", 4501));

        driver.start(intent(ZhidingApplicationActivity.class).putExtra("phone", user.getUserName()).putExtra("specifiedrulegroupid", 4560));
        driver.settle(500);
        assertEquals("group-4560", text("title_name"));
        // The header joins the entrant name and the phone with one space.
        assertEquals("entrant-4560 " + user.getUserName(), text("title_matcher"));
        assertEquals("0", text("bottom_total"));
        View cell = null;
        // Among the item_content views, only a cell whose parent has a click listener can be
        // chosen. The loop keeps the last such cell, and the assertNotNull fails if there is none.
        for (View content : driver.findAll("item_content")) {
            if (((View) content.getParent()).hasOnClickListeners()) {
                cell = (View) content.getParent();
            }
        }
        assertNotNull(cell);
        cell.performClick();
        driver.settle(300);
        // One chosen match adds its fee to the total: 0 + 100 = 100.
        assertEquals("100", text("bottom_total"));

        driver.click("bottom_submit", 0);
        assertTrue(driver.top() instanceof ZhidingConfirmActivity);
        driver.click("zhiding_submit", 0);
        driver.settle(500);
        // Submitting shows a dialog. The stored order is then found by phone, and the last match
        // is kept if there are several.
        assertNotNull(driver.dialog());
        JsonObject order = null;
        for (JsonObject o : backend.items("/specified/api/v1/orders")) {
            if (o.has("phone") && user.getUserName().equals(o.get("phone").getAsString())) {
                order = o;
            }
        }
        assertNotNull(order);
        assertEquals("B-4560", order.get("matcherbh").getAsString());
        String data = order.get("data").getAsString();
        // data is checked only by substring, for the match id, the candidate id and the fee, not
        // for its format.
        assertTrue(data, data.contains("4571") && data.contains("4581") && data.contains("100"));
    }

    /** Job 44, native competition detail: title, organizer and the matches with their state. */
    @Test
    public void competitionDetailShowsMatches() throws Exception {
        driver.loginAs("g44-detail", "secret1");
        // The competition nests its organizer, which has an empty watchedlist array. The two
        // matches differ in type and status, and only the training one carries a count, 15.
        JsonObject competition = json("id", 4402, "title", "cup-g44", "organizerid", 4409);
        JsonObject organizer = json("id", 4409, "nickname", "organizer-g44");
        organizer.add("watchedlist", new com.google.gson.JsonArray());
        competition.add("organizer", organizer);
        backend.put("/competition/api/v1/competitions", competition);
        backend.put("/competition/api/v1/competitions/4402/scorecountmatchs", json("title", "training-g44",
                "matchtype", 0, "matchstatus", 2, "count", 15));
        backend.put("/competition/api/v1/competitions/4402/scorecountmatchs", json("title", "final-g44",
                "matchtype", 1, "matchstatus", 0, "starttime", 1700000000));

        driver.start(intent(CompetitionDetailActivity.class).putExtra("id", 4402));
        driver.settle(800);
        assertEquals("cup-g44", text("competition_title"));
        assertEquals("organizer-g44", text("competition_organizer"));
        // The header fills the screen: scroll the list down to its rows.
        RecyclerView list = (RecyclerView) driver.find("competition_detail_list", 0);
        // Scrolling to the last adapter position brings the match rows below the header onto the
        // screen, where findAll can reach them.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        driver.settle(200);
        List<String> rows = new ArrayList<>();
        for (View v : driver.findAll("item_title")) {
            rows.add(((TextView) v).getText().toString());
        }
        assertTrue(rows.toString(), rows.contains("training-g44") && rows.contains("final-g44"));
        // The training match's count of 15 must appear inside its row text.
        assertTrue(driver.describe(), driver.describe().contains("已归巢15羽"));
    }

    /** Job 43, sign-up: with sign-ups left, the region map leads to an organizer, whose sign-up reaches the backend. */
    @Test
    public void activity02SignUpAtOrganizer() throws Exception {
        // A life count of 2 leaves sign-ups, so the sign-up button leads to the region map instead
        // of the dialog seen in activity02SignUpStage.
        User user = driver.loginAs("13900004301", "secret1");
        backend.put("/activity02/api/v1/activity02s/latest", json("status", 0, "level", 1, "footringcount", 12, "rule", "rule-a02"));
        backend.put("/activity02/api/v1/users/" + user.getId() + "/activity02userlife", json("lifecount", 2));
        // The only region, id 1, must show its count in the first region cell; the organizer's
        // regionid 1 lists it under that region.
        backend.put("/activity02/api/v1/activity02regions", json("id", 1, "organizercount", 1));
        JsonObject organizer = backend.put("/activity02/api/v1/activity02organizers", json("regionid", 1,
                "organizername", "loft-g43", "competitionname", "race-g43", "money", "600", "phone", "01000004300"));

        driver.start(intent(Activity02Activity.class));
        driver.settle(500);
        driver.click("activity02_detail_status1_signup", 0);
        assertTrue(driver.top() instanceof Activity02MapActivity);
        driver.settle(500);
        assertEquals("1", text("region00_tv"));
        driver.click("region00_ll", 0);
        driver.settle(500);
        driver.click("item_organizer_join", 0);
        driver.settle(500);
        assertTrue(driver.top() instanceof Activity02ApplicationActivity);
        driver.type("matchername", "entrant-g43");
        driver.type("count", "20");
        driver.click("submit", 0);
        driver.click("dialog_confirm_submit", 0);
        driver.settle(500);
        assertTrue(driver.describe(), driver.describe().contains("恭喜您，本次报名成功！"));
        // The stored application is found by the user's phone, and the last match is kept if there
        // are several.
        JsonObject application = null;
        for (JsonObject a : backend.items("/activity02/api/v1/activity02applications")) {
            if (a.has("phone") && user.getUserName().equals(a.get("phone").getAsString())) {
                application = a;
            }
        }
        assertNotNull(application);
        // The ids are compared as strings, so a number and its text form count as equal, for
        // example 7 and "7".
        assertEquals(organizer.get("id").getAsString(), application.get("organizerid").getAsString());
        assertEquals("entrant-g43", application.get("matchername").getAsString());
        assertEquals("20", application.get("count").getAsString());
    }
}
