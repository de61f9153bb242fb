package com.quatania.guguxinge;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quatania.guguxinge.activity.Activity01Activity;
import com.quatania.guguxinge.activity.Activity01DetailActivity;
import com.quatania.guguxinge.activity.Activity02Activity;
import com.renvivex.module.user.entity.User;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Group G: screens no menu reaches, started by the intents the code builds. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private BackendServer backend;
    private AppDriver driver;

    /** Before the Application starts, so that it reads the backend's host. */
    @BeforeClass
    public static void startBackend() throws Exception {
        AppDriver.backend();
    }

    @Before
    public void setUp() throws Exception {
        backend = AppDriver.backend();
        driver = new AppDriver();
        driver.consent();
    }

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

    private String text(String id) {
        return ((TextView) driver.find(id, 0)).getText().toString();
    }

    private Intent intent(Class<?> cls) {
        return new Intent(driver.app(), cls);
    }

    /** Job 42: the event page shows the rule; a user who applied is sent on to the detail page. */
    @Test
    public void activity01ShowsRuleThenDetail() throws Exception {
        backend.put("/activity01/api/v1/activity01s/latest", json("status", 0, "rule", "rule-a01"));
        User user = driver.loginAs("a01-user", "secret1");
        backend.put("/activity01/api/v1/users/" + user.getId() + "/activity01applications", json("organizerid", 1));

        driver.start(intent(Activity01Activity.class));
        assertEquals("rule-a01", text("activity01_rule"));
        driver.settle(800);
        assertTrue(driver.top() instanceof Activity01DetailActivity);
        driver.settle(500);
        // Sign-up stage: the organizer button shows, "mine" not; few applications: the "less" text.
        assertEquals(View.VISIBLE, driver.find("organizer", 0).getVisibility());
        assertTrue(driver.findAll("mine").isEmpty());
        assertEquals(1, driver.findAll("less").size());
    }

    /** Job 43: the sign-up stage shows the foot-ring count and the user's sign-ups left; none left: a dialog. */
    @Test
    public void activity02SignUpStage() throws Exception {
        backend.put("/activity02/api/v1/activity02s/latest", json("status", 0, "level", 1, "footringcount", 4321, "rule", "rule-a02"));
        User user = driver.loginAs("a02-user", "secret1");
        backend.put("/activity02/api/v1/users/" + user.getId() + "/activity02userlife", json("lifecount", 0));

        driver.start(intent(Activity02Activity.class));
        driver.settle(1500);
        assertEquals("4321", text("activity02_detail_status1_footringcount"));
        assertEquals("0次", text("activity02_detail_status1_lifecount"));
        driver.click("activity02_detail_status1_signup", 0);
        assertNotNull(driver.dialog());
        assertTrue(driver.describe(), driver.describe().contains("分享活动即可增加报名次数"));
    }
}
