/*
 * Robolectric tests for the moments feature. Each test seeds users and moments straight into the
 * backend's collections, logs in a fresh user through AppDriver, and drives the screens by view id
 * names. It then checks both the records the backend stored and what the screen shows. setUp gives
 * consent before any screen starts, and openMoments is the shared route from MainActivity to the
 * moments tab.
 */
package com.quatania.guguxinge;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quatania.guguxinge.activity.MainActivity;
import com.quatania.guguxinge.activity.MomentsAddActivity;
import com.quatania.guguxinge.activity.MomentsCommentAddActivity;
import com.quatania.guguxinge.activity.MomentsDetailActivity;
import com.quatania.guguxinge.activity.MomentsFansActivity;
import com.quatania.guguxinge.activity.UserHomeActivity;
import com.renvivex.module.user.entity.User;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 17-21: moments feed, posting, reactions, follow, home pages. */
@RunWith(RobolectricTestRunner.class)
public class MomentsTest {

    /**
     * Fetched again in each setUp from AppDriver.backend(), the same call the class hook makes.
     */
    private BackendServer backend;
    private AppDriver driver;

    /** The app reads its hosts when it is created, which is before the first test's @Before. */
    @BeforeClass
    public static void startBackend() throws Exception {
        AppDriver.backend();
    }

    @Before
    public void setUp() throws Exception {
        backend = AppDriver.backend();
        driver = new AppDriver();
        // Called in setUp so it runs before any test starts a screen.
        driver.consent();
    }

    private JsonObject user(String nickname) {
        JsonObject user = new JsonObject();
        user.addProperty("username", nickname);
        user.addProperty("nickname", nickname);
        // The returned object is what the tests read the user's id from, so put must hand back the
        // stored record.
        return backend.put("/user/api/v1/users", user);
    }

    private JsonObject moment(JsonObject author, String content) {
        JsonObject weibo = new JsonObject();
        weibo.addProperty("userid", author.get("id").getAsLong());
        weibo.addProperty("content", content);
        // The moment is marked valid, with a timestamp in seconds: currentTimeMillis divided by
        // 1000.
        weibo.addProperty("isvalid", 1);
        weibo.addProperty("timestamp", System.currentTimeMillis() / 1000);
        return backend.put("/weibo/api/v1/weibos", weibo);
    }

    private void openMoments() {
        driver.start(new Intent(driver.app(), MainActivity.class));
        // The long settle lets the main screen load before the tab is clicked; the shorter one
        // lets the feed fill.
        driver.settle(4000);
        driver.click("main_tab_moments", 0);
        driver.settle(1500);
    }

    /**
     * Returns the position among all views with this id whose text equals text, so that position
     * can address other views in the same feed row. Each match must be a TextView for the cast. A
     * missing text fails with the whole screen description.
     */
    private int indexOf(String idName, String text) {
        List<android.view.View> views = driver.findAll(idName);
        for (int i = 0; i < views.size(); i++) {
            if (text.equals(((TextView) views.get(i)).getText().toString())) {
                return i;
            }
        }
        throw new AssertionError(text + " not on " + driver.describe());
    }

    /** Job 17 and the like of job 19: the feed shows the seeded moment; a like reaches the backend. */
    @Test
    public void feedShowsMomentAndLikeIsStored() throws Exception {
        JsonObject author = user("feedauthor17");
        JsonObject weibo = moment(author, "first moment 17");
        User me = driver.loginAs("feedreader17", "pw123456");

        openMoments();
        int i = indexOf("item_nickname", "feedauthor17");
        // Before any like, the row's like label shows the word 点赞 instead of a count.
        assertEquals("点赞", ((TextView) driver.find("item_collection_text", i)).getText().toString());

        driver.click("item_collection", i);
        driver.settle(800);
        boolean stored = false;
        for (JsonObject mark : backend.items("/weibo/api/v1/weibocollections")) {
            // Ids are compared as strings, so a match holds whether the backend stored them as
            // JSON numbers or strings.
            stored |= mark.get("weiboid").getAsString().equals(weibo.get("id").getAsString())
                    && mark.get("userid").getAsString().equals("" + me.getId());
        }
        assertTrue(stored);
        // After one like the same label shows the count 1.
        assertEquals("1", ((TextView) driver.find("item_collection_text", i)).getText().toString());
    }

    /** Jobs 21 and 20: the author's home page from the feed; follow it; the fans list shows the follower. */
    @Test
    public void homePageFollowAndFans() throws Exception {
        JsonObject author = user("homeauthor21");
        moment(author, "home moment 21");
        User me = driver.loginAs("follower20", "pw123456");

        openMoments();
        driver.click("item_user", indexOf("item_nickname", "homeauthor21"));
        driver.settle(1500);
        assertTrue(driver.describe(), driver.top() instanceof UserHomeActivity);
        indexOf("item_home_header_nickname", "homeauthor21");

        // A home page shows a single follow button, hence index 0.
        driver.click("item_watch", 0);
        driver.settle(800);
        boolean stored = false;
        for (JsonObject relation : backend.items("/weibo/api/v1/watchrelations")) {
            stored |= relation.get("leftuserid").getAsString().equals("" + me.getId())
                    && relation.get("rightuserid").getAsString().equals(author.get("id").getAsString());
        }
        // On failure the message lists every stored relation.
        assertTrue(backend.items("/weibo/api/v1/watchrelations").toString(), stored);

        driver.click("item_home_header_tofanslist", 0);
        driver.settle(1500);
        assertTrue(driver.describe(), driver.top() instanceof MomentsFansActivity);
        assertTrue(driver.describe(), driver.describe().contains("follower20"));
    }

    /** Job 18: a text moment posted from the tab reaches the backend and heads the feed. */
    @Test
    public void postTextMoment() throws Exception {
        User me = driver.loginAs("poster18", "pw123456");
        openMoments();
        driver.click("main_moments_add", 0);
        // The tab's add button followed by publish_img leads to MomentsAddActivity, as the next
        // assertion checks.
        driver.click("publish_img", 0);
        driver.settle(500);
        assertTrue(driver.describe(), driver.top() instanceof MomentsAddActivity);
        // A text with a sensitive word is refused before anything is sent.
        driver.type("moments_add_input", "赌博 18");
        driver.click("moments_add_submit", 0);
        // Asserted with no settle: the sensitive word is rejected right away, and the screen stays
        // on MomentsAddActivity.
        assertEquals("内容包含敏感词: 赌博", ShadowToast.getTextOfLatestToast());
        assertTrue(driver.top() instanceof MomentsAddActivity);

        driver.type("moments_add_input", "posted moment 18");
        driver.click("moments_add_submit", 0);
        driver.settle(1500);

        boolean stored = false;
        for (JsonObject weibo : backend.items("/weibo/api/v1/weibos")) {
            stored |= weibo.get("content").getAsString().equals("posted moment 18")
                    && weibo.get("userid").getAsString().equals("" + me.getId());
        }
        assertTrue(stored);
        // A successful post returns to MainActivity, and indexOf then requires the poster's row in
        // the feed.
        assertTrue(driver.describe(), driver.top() instanceof MainActivity);
        indexOf("item_nickname", "poster18");
    }

    /** Job 19: a comment written from the feed is stored and shown on the moment's detail page. */
    @Test
    public void commentShowsOnDetail() throws Exception {
        JsonObject weibo = moment(user("commentauthor19"), "commented moment 19");
        driver.loginAs("commenter19", "pw123456");
        openMoments();
        int i = indexOf("item_nickname", "commentauthor19");
        driver.click("item_comment", i);
        driver.settle(500);
        assertTrue(driver.describe(), driver.top() instanceof MomentsCommentAddActivity);
        driver.type("moments_add_input", "a comment 19");
        driver.click("moments_add_submit", 0);
        driver.settle(1000);

        boolean stored = false;
        for (JsonObject comment : backend.items("/weibo/api/v1/weibocomments")) {
            stored |= comment.get("content").getAsString().equals("a comment 19")
                    && comment.get("weiboid").getAsString().equals(weibo.get("id").getAsString());
        }
        assertTrue(stored);

        // The detail screen is opened directly with the moment id as an int subjectId extra.
        driver.start(new Intent(driver.app(), MomentsDetailActivity.class).putExtra("subjectId", weibo.get("id").getAsInt()));
        driver.settle(1500);
        // The comment tag shows a count of 1 for the single comment written above.
        assertEquals("评论 1", ((TextView) driver.find("item_tag_comment", 0)).getText().toString());
        android.widget.ListView list = (android.widget.ListView) driver.find("moments_detail_list", 0);
        // At least two rows are needed: the header plus at least one comment.
        assertTrue("header and the comment row", list.getCount() >= 2);
    }
}
