/*
 * Drives the launch path from the launcher intent. WelcomeActivity shows the consent dialog first,
 * then a splash advert chosen from the backend's adverts by their start and end times. It hands
 * over to MainActivity and its tabs. The tests also cover declining consent and a stored token
 * that leads to logout. Each test gets a new driver, and the stub backend is started before the
 * Application reads its host.
 */
package com.quatania.guguxinge;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.quatania.guguxinge.activity.MainActivity;
import com.quatania.guguxinge.activity.WelcomeActivity;
import com.quatania.guguxinge.utils.ProjectGlobal;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.entity.User;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 1: launch, consent, splash advert, the tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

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
    }

    private Intent launcher() {
        return new Intent(driver.app(), MainActivity.class).setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /**
     * Seeds one advert whose window is given in seconds from now. (-60, 3600) began a minute ago
     * and runs for an hour, so it is current; (-7200, -3600) ended an hour ago.
     */
    private void advert(String image, long startOffset, long endOffset) {
        long now = System.currentTimeMillis() / 1000;
        JsonObject advert = new JsonObject();
        advert.addProperty("image", image);
        advert.addProperty("starttime", now + startOffset);
        advert.addProperty("endtime", now + endOffset);
        backend.put("/welcomeadvert/api/v1/welcomeadverts", advert);
    }

    @Test
    public void consentThenCurrentAdvertThenTabs() throws Exception {
        // A real 8 by 8 PNG, encoded in memory and served under the advert's file name, so that
        // the splash image can decode into a BitmapDrawable.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        backend.putFile("ad-current.png", png.toByteArray());
        advert("ad-current.png", -60, 3600);

        driver.start(launcher());
        assertTrue(driver.top() instanceof WelcomeActivity);
        assertNotNull("consent dialog", driver.dialog());
        // Until the user agrees, the policy flag stays false.
        assertFalse(ProjectGlobal.isPolicyPass(driver.app()));

        driver.click("dialog_confirm_submit", 0);
        assertTrue(ProjectGlobal.isPolicyPass(driver.app()));
        assertNull(driver.dialog());
        // After the first wait the splash is still up and showing the advert and the skip control;
        // MainActivity is expected only after the longer wait below.
        driver.settle(1500);
        assertTrue(driver.top() instanceof WelcomeActivity);
        assertTrue(((ImageView) driver.find("welcome_iv_ad", 0)).getDrawable() instanceof BitmapDrawable);
        assertEquals(View.VISIBLE, driver.find("welcome_ll_skip", 0).getVisibility());

        driver.settle(4500);
        assertTrue(driver.top() instanceof MainActivity);
        for (String tab : new String[]{"main_tab_main", "main_tab_competition", "main_tab_moments", "main_tab_notification", "main_tab_me"}) {
            driver.find(tab, 0);
        }

        // A second start asks no more.
        driver.back();
        driver.back();
        driver.start(launcher());
        assertNull(driver.dialog());
    }

    @Test
    public void expiredAdvertIsNotShown() {
        advert("ad-old.png", -7200, -3600);
        driver.start(launcher());
        driver.click("dialog_confirm_submit", 0);
        driver.settle(1500);
        // The expired advert leaves the splash image empty, and MainActivity follows after a
        // shorter total wait.
        assertNull(((ImageView) driver.find("welcome_iv_ad", 0)).getDrawable());
        driver.settle(2000);
        assertTrue(driver.top() instanceof MainActivity);
    }

    @Test
    public void declineExits() {
        driver.start(launcher());
        driver.click("dialog_confirm_cancel", 0);
        assertTrue(driver.isExited());
    }

    @Test
    public void unknownTokenLogsOut() {
        // User 1234 is stored with a token the backend does not know. After launch, either a
        // cleared user or a cleared token counts as logged out.
        UserModule.setUser(new User().setId(1234).setToken("expired"));
        driver.start(launcher());
        driver.click("dialog_confirm_submit", 0);
        driver.settle(1000);
        assertTrue(UserModule.getUser() == null || UserModule.getUser().getToken() == null);
    }
}
