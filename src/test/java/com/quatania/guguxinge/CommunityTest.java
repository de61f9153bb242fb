/*
 * Runs community screens end to end under Robolectric against one shared local backend. Each test
 * seeds records with item or put and logs in when a screen needs a user. It then opens the home
 * screen and reaches the screen under test through an H5 bridge action or an entry of the me tab.
 * Assertions read view texts by id name through the driver and, for writes, check what the backend
 * stored. Every helper relies on the driver built fresh in setUp.
 */
package com.quatania.guguxinge;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quatania.guguxinge.activity.FilterActivity;
import com.quatania.guguxinge.activity.GuguCommentAddActivity;
import com.quatania.guguxinge.activity.MomentsShareActivity;
import com.quatania.guguxinge.activity.MyCollectionActivity;
import com.quatania.guguxinge.activity.NotificationActivity;
import com.quatania.guguxinge.activity.ShareRankingActivity;
import com.quatania.guguxinge.activity.HomeBigDataActivity;
import com.quatania.guguxinge.activity.OrganizerAnnouncementActivity;
import com.quatania.guguxinge.activity.MainActivity;
import com.quatania.guguxinge.activity.NewsDiscussionListActivity;
import com.quatania.guguxinge.activity.NewsInformationActivity;
import com.quatania.guguxinge.activity.MainSearchActivity;
import com.quatania.guguxinge.activity.OrganizerListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 22-31: organizers, loft filter, announcements, news, comment threads, search, big data, messages, collections, share. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

    /**
     * Replaced in setUp for each test; backend is the same running server every time, because
     * AppDriver starts it only once.
     */
    private BackendServer backend;
    private AppDriver driver;

    /** The app reads its hosts when the Application starts, before @Before. */
    @org.junit.BeforeClass
    public static void startBackend() throws Exception {
        AppDriver.backend();
    }

    @Before
    public void setUp() throws Exception {
        // Returns the server already started in startBackend and points the host properties at it
        // again.
        backend = AppDriver.backend();
        // A new driver clears the logged-in user, so any loginAs call must come after this line.
        driver = new AppDriver();
        driver.consent();
    }

    /**
     * Starts MainActivity with the launcher action, then waits in 500 ms steps, at most 16 more
     * times (about 8 s), until MainActivity is on top. If it never gets there, the loop just ends
     * and later assertions report the screen.
     */
    private void home() {
        driver.start(new Intent(driver.app(), MainActivity.class).setAction(Intent.ACTION_MAIN));
        driver.settle(500);
        for (int i = 0; i < 16 && !(driver.top() instanceof MainActivity); i++) {
            driver.settle(500); // the splash closes itself
        }
    }

    /**
     * Collects the visible views with this id, dialog first; each one must be a TextView or the
     * cast throws.
     */
    private List<String> texts(String id) {
        List<String> out = new ArrayList<>();
        for (android.view.View v : driver.findAll(id)) {
            out.add(((TextView) v).getText().toString());
        }
        return out;
    }

    /**
     * Puts a JSON object built from alternating key and value arguments and returns what the
     * backend stored, which is where tests read the id. Numbers stay numeric; any other value goes
     * in as its String.valueOf text, so 1 stays 1 but true becomes "true". An odd argument count
     * runs off the array's end.
     */
    private JsonObject item(String path, Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] instanceof Number) {
                o.addProperty((String) kv[i], (Number) kv[i + 1]);
            } else {
                o.addProperty((String) kv[i], String.valueOf(kv[i + 1]));
            }
        }
        return backend.put(path, o);
    }

    /** Taps the list row (the RecyclerView child) that holds the view with this id and text. */
    private void tapRow(String id, String text) {
        // Only the first visible match is used, and it must sit inside a RecyclerView, because the
        // climb stops at the child whose parent is the list.
        for (android.view.View v : driver.findAll(id)) {
            if (((TextView) v).getText().toString().equals(text)) {
                android.view.View row = v;
                while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
                    row = (android.view.View) row.getParent();
                }
                // Clicks the row directly rather than through driver.click, then waits 800 ms for
                // the next screen.
                row.performClick();
                driver.settle(800);
                return;
            }
        }
        throw new AssertionError("no row " + text + "\n" + driver.describe());
    }

    /** The texts of the views with this id in every row of the list, scrolling it row by row. */
    private List<String> listTexts(String listId, String id) {
        androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) driver.find(listId, 0);
        java.util.Set<String> out = new java.util.LinkedHashSet<>();
        // Scrolling to each position makes off-screen rows get laid out, and the set drops texts
        // seen again in overlapping windows. With three rows and two on screen, positions 0, 1 and
        // 2 give [a, b], [a, b], [b, c], so the result is [a, b, c]. Two rows with equal text
        // collapse into one.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            driver.settle(50);
            out.addAll(texts(id));
        }
        return new ArrayList<>(out);
    }

    /** Jobs 25, 26: news list, the news page with its comments, a new comment through the comment screen. */
    @Test
    public void newsAndComments() throws Exception {
        // News comments live under forum 11 with the news id as the subject; both the seed and the
        // stored-comment check use this path.
        JsonObject news = item("/news/api/v1/news", "title", "News25Title", "type", 1, "publisher", "Pub25", "commentcount", 1);
        int id = news.get("id").getAsInt();
        String comments = "/social/api/v1/forums/11/subjects/" + id + "/comments";
        item(comments, "sendernickname", "Reader25", "content", "Seeded25 comment", "subjectid", id);
        // Logged in before home, so the comment screen finds a user.
        driver.loginAs("writer25", "pw25pw25");
        home();
        driver.bridge("cbsaction_opennews", "{}");
        assertTrue(driver.describe(), driver.top() instanceof NewsInformationActivity);
        driver.settle(500);

        tapRow("titleView", "News25Title");
        assertTrue(driver.describe(), driver.top() instanceof NewsDiscussionListActivity);
        driver.settle(800);
        assertTrue(driver.describe(), texts("organizerView").contains("Pub25"));
        assertTrue(listTexts("cbs_discussion_list_list", "cbs_discussion_list_item_content").contains("Seeded25 comment"));

        driver.click("cbs_discussion_list_comment", 0);
        assertTrue(driver.describe(), driver.top() instanceof GuguCommentAddActivity);
        driver.type("cbs_discussion_commentadd_content", "Posted25 text");
        driver.click("cbs_discussion_commentadd_submit", 0);
        driver.settle(800);
        assertTrue(driver.describe(), driver.top() instanceof NewsDiscussionListActivity);
        boolean stored = false;
        // The content test comes first, so the seeded comment, put without a type, never reaches
        // the type read. A match needs both the posted text and the news-comment type.
        for (JsonObject c : backend.items(comments)) {
            stored |= "Posted25 text".equals(c.get("content").getAsString()) && c.get("type").getAsString().equals("11_comment");
        }
        assertTrue(backend.items(comments).toString(), stored);
        // The list must reload after the return to show the new comment, hence the wait before
        // reading it again.
        driver.settle(800);
        assertTrue(listTexts("cbs_discussion_list_list", "cbs_discussion_list_item_content").contains("Posted25 text"));
    }

    /** Job 22: the H5 page opens the recommended organizers. */
    @Test
    public void recommendedOrganizers() {
        // One recommended and one plain organizer: the list must show only the first, with the
        // watched count 7 inside its formatted label.
        item("/user/api/v1/organizers", "nickname", "Loft22Rec", "isrecommend", 1, "watchedlistcount", 7);
        item("/user/api/v1/organizers", "nickname", "Loft22Plain", "isrecommend", 0);
        home();
        driver.bridge("cbsaction_toorganizer", "{}");
        driver.settle(800);
        assertTrue(driver.describe(), driver.top() instanceof OrganizerListActivity);
        List<String> names = texts("item_origanizer_name");
        assertTrue(driver.describe(), names.contains("Loft22Rec"));
        assertTrue(!names.contains("Loft22Plain"));
        assertTrue(texts("item_origanizer_watchedNum").contains("7 鸽友已关注"));
    }

    /** Job 27: global search by key, organizers tab then news tab. */
    @Test
    public void globalSearch() {
        item("/user/api/v1/organizers", "nickname", "Zq27Loft");
        item("/news/api/v1/news", "title", "Zq27News", "type", 1);
        home();
        driver.bridge("cbsaction_keysearch", "{}");
        assertTrue(driver.describe(), driver.top() instanceof MainSearchActivity);
        driver.type("newssearchEditText", "Zq27");
        driver.click("searchTextView", 0);
        driver.settle(800);
        System.out.println(driver.describe());
        assertTrue(driver.describe(), texts("item_origanizer_name").contains("Zq27Loft"));
    }

    /** Job 24: an announcement with its organizer and comment count. */
    @Test
    public void announcement() {
        // Announcement comments use forum 21 with the announcement id as subject; the two seeded
        // comments make the expected count 2. The organizer name is reached through the
        // announcement's userid.
        JsonObject org = item("/user/api/v1/organizers", "nickname", "Org24Name");
        JsonObject ann = item("/announcement/api/v1/announcements", "title", "Ann24Title", "userid", org.get("id").getAsInt(), "readcount", 5);
        int id = ann.get("id").getAsInt();
        item("/social/api/v1/forums/21/subjects/" + id + "/comments", "content", "c1");
        item("/social/api/v1/forums/21/subjects/" + id + "/comments", "content", "c2");
        home();
        driver.bridge("cbsaction_openannouncement", "{\"announcementid\":" + id + "}");
        driver.settle(800);
        assertTrue(driver.describe(), driver.top() instanceof OrganizerAnnouncementActivity);
        assertEquals("Ann24Title", texts("item_title").get(0));
        assertEquals("Org24Name", texts("item_name").get(0));
        assertEquals("2", texts("commentsnumView").get(0));
    }

    /** Job 28: national intake ranking, login required. */
    @Test
    public void bigDataRanking() throws Exception {
        // First round without a user: the bridge must lead to the login screen, and back leaves it
        // before the data is seeded.
        home();
        driver.bridge("cbsaction_openbigdata", "{}");
        assertTrue(driver.describe(), driver.top() instanceof com.renvivex.module.user.ui.activity.LoginActivity);
        driver.back();

        JsonObject data = new JsonObject();
        data.addProperty("type", 0);
        data.addProperty("totalcount", 2828);
        data.addProperty("diffcount", 28);
        com.google.gson.JsonArray injoins = new com.google.gson.JsonArray();
        JsonObject loft = new JsonObject();
        loft.addProperty("nickname", "Loft28Top");
        loft.addProperty("count", 1200);
        injoins.add(loft);
        data.add("injoins", injoins);
        backend.put("/injoinbigdata/api/v1/injoinbigdatatypes", data);
        // After login, home starts MainActivity again on top of the stack, and the same action now
        // reaches the ranking.
        driver.loginAs("user28", "pw28pw28");
        home();
        driver.bridge("cbsaction_openbigdata", "{}");
        driver.settle(800);
        assertTrue(driver.describe(), driver.top() instanceof HomeBigDataActivity);
        assertEquals("2828", texts("bigdata_allcount").get(0));
        assertTrue(driver.describe(), texts("item_bigdata_organizername").contains("Loft28Top"));
    }

    /** Job 23: the loft filter lists what the filter service finds. */
    @Test
    public void loftFilter() {
        item("/filter/api/v1/filterorganizers", "organizernickname", "Filter23Loft", "money", 500, "allaward", "A23");
        home();
        driver.bridge("cbsaction_openorgfilter", "{}");
        driver.settle(800);
        assertTrue(driver.describe(), driver.top() instanceof FilterActivity);
        assertTrue(driver.describe(), texts("item_origanizer_name").contains("Filter23Loft"));
        assertTrue(texts("money").contains("500 元"));
    }

    /**
     * Opens the me tab and then one of its entries; driver.click already waits 300 ms, and the
     * extra waits let each next screen load.
     */
    private void meEntry(String id) {
        home();
        driver.click("main_tab_me", 0);
        driver.settle(500);
        driver.click(id, 0);
        driver.settle(800);
    }

    /** Job 29: the messages screen shows the newest official notice and the newest comment on my moments. */
    @Test
    public void messages() throws Exception {
        // The login's user id builds the per-user notification path, so login comes first. No @
        // notification is seeded, so that row must show its empty text.
        int uid = driver.loginAs("user29", "pw29pw29").getId();
        item("/officialnotification/api/v1/officialnotifications", "title", "Official29");
        JsonObject note = new JsonObject();
        JsonObject comment = new JsonObject();
        comment.addProperty("content", "Comment29 on you");
        note.add("weibocomment", comment);
        backend.put("/weibo/api/v1/users/" + uid + "/weibonotificationcomments", note);
        meEntry("main_me_moment_notification");
        assertTrue(driver.describe(), driver.top() instanceof NotificationActivity);
        assertEquals("Official29", texts("item_main_notification_offical").get(0));
        assertEquals("Comment29 on you", texts("item_main_notification_comment").get(0));
        assertEquals("暂无@通知", texts("item_main_notification_at").get(0));
    }

    /** Job 30: my collected news. */
    @Test
    public void myCollections() throws Exception {
        int uid = driver.loginAs("user30", "pw30pw30").getId();
        item("/news/api/v1/users/" + uid + "/news", "title", "Liked30News");
        meEntry("main_me_collection");
        assertTrue(driver.describe(), driver.top() instanceof MyCollectionActivity);
        assertTrue(driver.describe(), texts("titleView").contains("Liked30News"));
    }

    /** Job 31: the share ranking lists the users by share reads. */
    @Test
    public void shareRanking() throws Exception {
        driver.loginAs("user31", "pw31pw31");
        item("/user/api/v1/users/shareranking", "nickname", "Sharer31", "sharereadcount", 310);
        meEntry("main_me_ranking");
        assertTrue(driver.describe(), driver.top() instanceof ShareRankingActivity);
        assertTrue(driver.describe(), texts("name").contains("Sharer31"));
        assertTrue(texts("count").contains("310"));
    }

    /** Job 31: sharing a news item offers the platforms and "share to moments", which opens the moment form with the news. */
    @Test
    public void shareNewsToMoments() throws Exception {
        // find throws if share_wechat is missing, so it acts as an assertion that the platforms
        // show. The moment form's intent must carry the news id; -1 means the extra is absent.
        JsonObject news = item("/news/api/v1/news", "title", "Share31News", "type", 3, "image", "news31.png");
        driver.loginAs("user31s", "pw31pw31");
        home();
        driver.bridge("cbsaction_opennewsdetail", "{\"newsid\":" + news.get("id").getAsInt() + "}");
        driver.settle(800);
        assertTrue(driver.describe(), driver.top() instanceof NewsDiscussionListActivity);
        driver.click("cbs_discussion_list_share", 0);
        driver.find("share_wechat", 0);
        driver.click("share_moment", 0);
        assertTrue(driver.describe(), driver.top() instanceof MomentsShareActivity);
        assertEquals(news.get("id").getAsInt(), driver.top().getIntent().getIntExtra("newsid", -1));
    }

    /** Job 29: a moments red dot the server holds for the user shows on the moments tab (the poller asks every 30 s). */
    @Test
    public void momentsRedDot() throws Exception {
        // Each round opens search and goes back so MainActivity resumes, moving the looper clock
        // about 1.1 s (300 + 300 + 500 ms). 40 rounds give about 44 s, past one 30 s poll.
        int uid = driver.loginAs("user29dot", "pw29pw29").getId();
        item("/shit/api/v1/users/" + uid + "/shits", "userid", uid, "shittype", 20, "subjectid", 0);
        home();
        // Looked up once on the MainActivity that home left on top.
        android.view.View dot = driver.top().findViewById(R.id.main_tab_moments_point);
        for (int i = 0; i < 40 && dot.getVisibility() != android.view.View.VISIBLE; i++) {
            driver.bridge("cbsaction_keysearch", "{}");
            driver.back(); // MainActivity resumes and shows its dots
            driver.settle(500);
        }
        assertEquals(android.view.View.VISIBLE, dot.getVisibility());
    }
}
