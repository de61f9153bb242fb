package com.quatania.guguxinge;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quatania.guguxinge.activity.MainActivity;
import com.quatania.guguxinge.activity.MeFragment;
import com.quatania.guguxinge.activity.MyLoginActivity;
import com.quatania.guguxinge.activity.MySetPasswordActivity;
import com.renvivex.module.user.UserModule;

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

/** Jobs 2-5: log in, set password, register, forgot password, profile, Me dashboard. */
@RunWith(RobolectricTestRunner.class)
public class IdentityTest {

    private BackendServer backend;
    private AppDriver driver;

    /** Before the first test's Application reads the host settings. */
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

    private static String phone() {
        return "139" + String.format("%08d", System.nanoTime() % 100000000L);
    }

    private JsonObject user(String username) {
        for (JsonObject u : backend.items("/user/api/v1/users")) {
            if (username.equals(u.get("username").getAsString())) {
                return u;
            }
        }
        return null;
    }

    private void main() {
        driver.start(new Intent(driver.app(), MainActivity.class));
        driver.settle(3500);
        assertTrue(driver.screenName(), driver.top() instanceof MainActivity);
    }

    /** Passes the captcha stand-in's dialog, which then asks the backend to send the code. */
    private void passCaptcha() {
        AlertDialog captcha = (AlertDialog) driver.dialog();
        assertNotNull("captcha", captcha);
        captcha.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        driver.settle(500);
    }

    @Test
    public void smsLoginFromMeTabThenSetPassword() throws Exception {
        String phone = phone();
        main();
        driver.click("main_tab_me", 0);
        assertTrue(driver.top() instanceof MyLoginActivity);

        driver.type("cbs_user_login_username", phone);
        driver.click("cbs_user_login_agree_ll", 0);
        driver.click("cbs_user_login_getverifycode", 0);
        passCaptcha();
        assertEquals("验证码已发送, 请查收", ShadowToast.getTextOfLatestToast());
        driver.type("cbs_user_login_code", backend.verifyCode(phone));
        driver.click("cbs_user_login_submit", 0);
        driver.settle(500);

        assertEquals(phone, UserModule.getUser().getUserName());
        assertTrue(driver.screenName(), driver.top() instanceof MySetPasswordActivity);
        driver.type("cbs_user_modifypassword_newpassword", "abcd1234");
        driver.type("cbs_user_modifypassword_newpassword2", "abcd1234");
        driver.click("cbs_user_modifypassword_submit", 0);
        driver.settle(500);
        assertEquals("设置密码成功", ShadowToast.getTextOfLatestToast());
        assertEquals(UserModule.getPassword("abcd1234"), user(phone).get("password").getAsString());

        assertTrue(driver.screenName(), driver.top() instanceof MainActivity);
        driver.find("main_me_nickname", 0);
    }
}
