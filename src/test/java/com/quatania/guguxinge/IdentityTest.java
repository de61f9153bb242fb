/*
 * Drives the app's account screens end to end under Robolectric against a shared stub backend: SMS
 * and password login, setting and resetting passwords, registration, profile edits, account
 * deletion and the Me tab's figures. Each test builds a new AppDriver once the backend is up. It
 * then types into and clicks views by resource name and waits with settle. Finally it checks
 * toasts, the top activity, UserModule's current user and the backend's user records. Phone
 * numbers come from the nano clock so tests sharing the backend rarely collide. Seeded users store
 * the same password hash the app computes, so stored values compare directly.
 */
package com.quatania.guguxinge;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quatania.guguxinge.activity.MainActivity;
import com.quatania.guguxinge.activity.UserLocationChooseActivity;
import com.quatania.guguxinge.activity.MomentsFansActivity;
import com.quatania.guguxinge.activity.MyDeleteUserActivity;
import com.quatania.guguxinge.activity.MyModifyUsernameActivity;
import com.quatania.guguxinge.activity.MyModifyPasswordActivity;
import com.quatania.guguxinge.activity.MyInformationActivity;
import com.quatania.guguxinge.activity.MyForgotPasswordActivity;
import com.quatania.guguxinge.activity.MyRegisterActivity;
import com.quatania.guguxinge.activity.MeFragment;
import com.quatania.guguxinge.activity.MyLoginActivity;
import com.quatania.guguxinge.activity.MySetPasswordActivity;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.ui.activity.QrCodeActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 2-5: log in, set password, register, forgot password, profile, Me dashboard. */
@RunWith(RobolectricTestRunner.class)
public class IdentityTest {

    /**
     * Records written here are not removed between tests, which is why every test here works with
     * a newly generated phone number.
     */
    private BackendServer backend;
    private AppDriver driver;

    /** Before the first test's Application reads the host settings. */
    @BeforeClass
    public static void startBackend() throws Exception {
        // Runs before any test's Application exists, so the backend is reachable when the app
        // reads its host settings; setUp calls it again to get the backend for use.
        AppDriver.backend();
    }

    @Before
    public void setUp() throws Exception {
        backend = AppDriver.backend();
        // drops login requests left pending by an earlier test's screens (UserKit holds them weakly)
        System.gc();
        // A new driver per test; consent runs before any screen starts, because before consent
        // links only open the main screen.
        driver = new AppDriver();
        driver.consent();
    }

    /**
     * Builds an 11-digit number from the prefix plus the nano clock modulo 10^8, zero-padded to 8
     * digits; a clock ending in 00012345 gives 13900012345. The modulo wraps every 100 ms of clock
     * time, so two calls are unlikely, not certain, to differ.
     */
    private static String phone() {
        return "139" + String.format("%08d", System.nanoTime() % 100000000L);
    }

    /**
     * Linear scan of every user record the backend holds, matched on exact username; returns null
     * when none matches, which the deletion test relies on to prove removal.
     */
    private JsonObject user(String username) {
        for (JsonObject u : backend.items("/user/api/v1/users")) {
            if (username.equals(u.get("username").getAsString())) {
                return u;
            }
        }
        return null;
    }

    /**
     * Fails with the current screen's name when anything other than the main screen is on top
     * after the 3.5 s wait.
     */
    private void main() {
        driver.start(new Intent(driver.app(), MainActivity.class));
        driver.settle(3500);
        assertTrue(driver.screenName(), driver.top() instanceof MainActivity);
    }

    /** Passes the captcha stand-in's dialog, which then asks the backend to send the code. */
    private void passCaptcha() {
        // A missing dialog fails here with the message captcha rather than later on a null code;
        // the positive button starts the code request, and the 500 ms wait lets the backend record
        // the code before verifyCode reads it.
        AlertDialog captcha = (AlertDialog) driver.dialog();
        assertNotNull("captcha", captcha);
        captcha.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        driver.settle(500);
    }

    /**
     * A number the backend has never seen logs in by SMS, becomes the current user, and is sent to
     * the set-password screen; the stored hash must then equal UserModule's hash of the typed
     * password.
     */
    @Test
    public void smsLoginFromMeTabThenSetPassword() throws Exception {
        String phone = phone();
        main();
        driver.click("main_tab_me", 0);
        assertTrue(driver.top() instanceof MyLoginActivity);

        driver.type("cbs_user_login_username", phone);
        // The terms must be agreed before the code button, or it only shows a toast and requests
        // nothing (see loginRules).
        driver.click("cbs_user_login_agree_ll", 0);
        driver.click("cbs_user_login_getverifycode", 0);
        passCaptcha();
        assertEquals("验证码已发送, 请查收", ShadowToast.getTextOfLatestToast());
        // The code is read from the backend's record for this phone, so no real SMS is needed.
        driver.type("cbs_user_login_code", backend.verifyCode(phone));
        driver.click("cbs_user_login_submit", 0);
        driver.settle(500);

        // Login success is checked on UserModule's in-memory user before the next screen is
        // inspected.
        assertEquals(phone, UserModule.getUser().getUserName());
        assertTrue(driver.screenName(), driver.top() instanceof MySetPasswordActivity);
        driver.type("cbs_user_modifypassword_newpassword", "abcd1234");
        driver.type("cbs_user_modifypassword_newpassword2", "abcd1234");
        driver.click("cbs_user_modifypassword_submit", 0);
        driver.settle(500);
        assertEquals("设置密码成功", ShadowToast.getTextOfLatestToast());
        // Comparing with UserModule.getPassword keeps the test independent of how the hash is
        // computed.
        assertEquals(UserModule.getPassword("abcd1234"), user(phone).get("password").getAsString());

        meShown();
    }

    /** A user the backend knows, with the password hash the app sends. */
    private JsonObject seedUser(String phone, String password, String nickname) {
        // The record returned by backend.put is handed back to callers, which read the
        // backend-assigned id from it.
        JsonObject u = new JsonObject();
        u.addProperty("username", phone);
        u.addProperty("nickname", nickname);
        u.addProperty("password", UserModule.getPassword(password));
        return backend.put("/user/api/v1/users", u);
    }

    private void passwordLogin(String phone, String password) {
        // Switches the login screen to password mode before typing; it does not tick the terms
        // box, so callers do that beforehand when the flow needs it.
        driver.click("cbs_user_login_changepassword", 0);
        driver.type("cbs_user_login_username", phone);
        driver.type("cbs_user_login_password", password);
        driver.click("cbs_user_login_submit", 0);
        driver.settle(500);
    }

    /**
     * The Me page after a login. The login's result opens it, unless the JVM collected the tab's
     * result handler first (UserKit holds it weakly); the user then leaves the login screen and
     * taps the tab again.
     */
    private void meShown() {
        // A login must have set the user before any screen is checked.
        assertNotNull(UserModule.getUser());
        if (driver.top() instanceof MyLoginActivity) {
            driver.back(); // the login screen's own handler (after a register) was collected
        }
        assertTrue(driver.screenName(), driver.top() instanceof MainActivity);
        // The user row is absent when the login result did not switch to the Me tab; tapping the
        // tab shows it, and find then fails if it is still missing.
        if (driver.findAll("main_me_user").isEmpty()) {
            driver.click("main_tab_me", 0);
            driver.settle(500);
        }
        driver.find("main_me_user", 0);
    }

    private String text(String id) {
        // Reads the first view with this id as a TextView; any other view type throws
        // ClassCastException.
        return ((TextView) driver.find(id, 0)).getText().toString();
    }

    @Test
    public void loginRules() throws Exception {
        String phone = phone();
        seedUser(phone, "abcd1234", "rules" + phone);
        main();
        driver.click("main_tab_me", 0);
        driver.type("cbs_user_login_username", phone);
        // not agreed to the terms: no code is asked for
        driver.click("cbs_user_login_getverifycode", 0);
        assertEquals("请先阅读并同意《用户服务协议》和《隐私政策》", ShadowToast.getTextOfLatestToast());
        // A null code proves the request never reached the backend.
        assertNull(backend.verifyCode(phone));
        driver.click("cbs_user_login_agree_ll", 0);
        // a wrong code shows the backend's message and stays
        driver.type("cbs_user_login_code", "000000");
        driver.click("cbs_user_login_submit", 0);
        driver.settle(300);
        assertEquals("验证码错误或已失效", ShadowToast.getTextOfLatestToast());
        assertNull(UserModule.getUser());
        // a wrong password too
        passwordLogin(phone, "wrong1234");
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(driver.top() instanceof MyLoginActivity);
        // the right code for a user who has a password: no set-password screen, the Me tab
        driver.click("cbs_user_login_changecode", 0);
        driver.click("cbs_user_login_getverifycode", 0);
        passCaptcha();
        driver.type("cbs_user_login_code", backend.verifyCode(phone));
        driver.click("cbs_user_login_submit", 0);
        driver.settle(500);
        assertFalse(driver.top() instanceof MySetPasswordActivity);
        meShown();
        assertEquals("rules" + phone, text("main_me_nickname"));
    }

    @Test
    public void registerFromLogin() throws Exception {
        String phone = phone();
        main();
        driver.click("main_tab_me", 0);
        driver.click("cbs_user_login_register", 0);
        assertTrue(driver.screenName(), driver.top() instanceof MyRegisterActivity);
        driver.type("cbs_user_register_username", phone);
        driver.click("cbs_user_register_getverifycode", 0);
        passCaptcha();
        driver.type("cbs_user_register_password", "abcd1234");
        driver.type("cbs_user_register_password2", "abcd1234");
        driver.type("cbs_user_register_verifycode", backend.verifyCode(phone));
        driver.click("cbs_user_register_submit", 0);
        assertEquals("请先同意用户协议", ShadowToast.getTextOfLatestToast());
        driver.click("cbs_user_register_agree", 0);
        driver.click("cbs_user_register_submit", 0);
        driver.settle(500);

        assertEquals(UserModule.getPassword("abcd1234"), user(phone).get("password").getAsString());
        assertEquals(phone, UserModule.getUser().getUserName());
        meShown();

        // the same number again: the screen says it exists and sends no code
        UserModule.setUser(null);
        driver.start(new Intent(driver.app(), MyRegisterActivity.class));
        driver.type("cbs_user_register_username", phone);
        driver.click("cbs_user_register_getverifycode", 0);
        driver.settle(300);
        assertEquals("用户已存在", ShadowToast.getTextOfLatestToast());
        // No dialog means the captcha step never opened, so no code was sent.
        assertNull(driver.dialog());
    }

    @Test
    public void forgotPasswordThenLoginWithTheNewOne() throws Exception {
        String phone = phone();
        seedUser(phone, "abcd1234", "forgot" + phone);
        main();
        driver.click("main_tab_me", 0);
        driver.click("cbs_user_login_agree_ll", 0);
        driver.click("cbs_user_login_forgotpassword", 0);
        assertTrue(driver.screenName(), driver.top() instanceof MyForgotPasswordActivity);

        // A fresh number the backend does not know, so the code request is refused before any
        // captcha.
        driver.type("cbs_user_forgotpassword_username", phone() );
        driver.click("cbs_user_forgotpassword_getverifycode", 0);
        driver.settle(300);
        assertEquals("用户名不存在", ShadowToast.getTextOfLatestToast());

        driver.type("cbs_user_forgotpassword_username", phone);
        driver.click("cbs_user_forgotpassword_getverifycode", 0);
        passCaptcha();
        driver.type("cbs_user_forgotpassword_verifycode", backend.verifyCode(phone));
        // Digits only, which breaks the rule of at least two character kinds, so the reset is
        // refused and the backend keeps the old hash.
        driver.type("cbs_user_forgotpassword_password", "12345678");
        driver.type("cbs_user_forgotpassword_password2", "12345678");
        driver.click("cbs_user_forgotpassword_submit", 0);
        assertEquals("密码长度不得小于8位，且数字/符号/字母至少包含两项", ShadowToast.getTextOfLatestToast());
        driver.type("cbs_user_forgotpassword_password", "efgh5678");
        driver.type("cbs_user_forgotpassword_password2", "efgh5678");
        driver.click("cbs_user_forgotpassword_submit", 0);
        driver.settle(500);
        assertEquals(UserModule.getPassword("efgh5678"), user(phone).get("password").getAsString());

        // a new task, logged out; the login screen opens once the old task's login request is gone
        assertTrue(driver.screenName(), driver.top() instanceof MainActivity);
        assertNull(UserModule.getUser());
        // Collects the old task's weakly held login request so tapping the Me tab can open a new
        // login screen.
        System.gc();
        driver.click("main_tab_me", 0);
        driver.click("cbs_user_login_agree_ll", 0);
        passwordLogin(phone, "efgh5678");
        assertEquals(phone, UserModule.getUser().getUserName());
    }

    private void openProfile(String phone, String password) {
        // Password login from the Me tab, then the user row opens the profile screen; the user
        // must already exist on the backend with this password.
        main();
        driver.click("main_tab_me", 0);
        driver.click("cbs_user_login_agree_ll", 0);
        passwordLogin(phone, password);
        meShown();
        driver.click("main_me_user", 0);
        assertTrue(driver.screenName(), driver.top() instanceof MyInformationActivity);
    }

    @Test
    public void profileNicknameQrCodePasswordAndUsername() throws Exception {
        String phone = phone();
        JsonObject seeded = seedUser(phone, "abcd1234", "old" + phone);
        openProfile(phone, "abcd1234");
        assertEquals("old" + phone, text("cbs_user_information_nickname"));
        assertEquals(phone, text("cbs_user_information_extra_3_text"));

        driver.click("cbs_user_information_nicknameclick", 0);
        // A space is refused with a toast and the input screen stays, so the retry types into the
        // same field.
        driver.type("cbs_user_information_input_input", "a b");
        driver.click("cbs_user_information_input_submit", 0);
        assertEquals("昵称中不能包含空格和特殊符号哦！", ShadowToast.getTextOfLatestToast());
        driver.type("cbs_user_information_input_input", "鸽友新名字");
        driver.click("cbs_user_information_input_submit", 0);
        driver.settle(300);
        assertEquals("鸽友新名字", text("cbs_user_information_nickname"));
        assertEquals("鸽友新名字", user(phone).get("nickname").getAsString());

        driver.click("cbs_user_information_qrcodeclick", 0);
        assertTrue(driver.screenName(), driver.top() instanceof QrCodeActivity);
        driver.settle(800);
        // The QR image must have a drawable after the 800 ms wait, i.e. the code was produced.
        assertNotNull(((ImageView) driver.find("cbs_user_qrcode_code", 0)).getDrawable());
        driver.back();

        driver.click("cbs_user_information_modifypasswordclick", 0);
        assertTrue(driver.screenName(), driver.top() instanceof MyModifyPasswordActivity);
        // A wrong old password is refused; the new-password fields stay filled, so the retry only
        // retypes the old one.
        driver.type("cbs_user_modifypassword_oldpassword", "nope1234");
        driver.type("cbs_user_modifypassword_newpassword", "efgh5678");
        driver.type("cbs_user_modifypassword_newpassword2", "efgh5678");
        driver.click("cbs_user_modifypassword_submit", 0);
        driver.settle(300);
        assertEquals("原密码不正确", ShadowToast.getTextOfLatestToast());
        driver.type("cbs_user_modifypassword_oldpassword", "abcd1234");
        driver.click("cbs_user_modifypassword_submit", 0);
        driver.settle(500);
        assertEquals(UserModule.getPassword("efgh5678"), user(phone).get("password").getAsString());
        assertTrue(driver.screenName(), driver.top() instanceof MyInformationActivity);

        String newPhone = phone();
        driver.click("cbs_user_information_modifyusernameclick", 0);
        assertTrue(driver.screenName(), driver.top() instanceof MyModifyUsernameActivity);
        driver.type("cbs_user_modifyusername_username", newPhone);
        driver.click("cbs_user_modifyusername_getverifycode", 0);
        passCaptcha();
        // Must be the password set in the step above, since the seeded one no longer matches.
        driver.type("cbs_user_modifyusername_password", "efgh5678");
        driver.type("cbs_user_modifyusername_verifycode", backend.verifyCode(newPhone));
        driver.click("cbs_user_modifyusername_submit", 0);
        driver.settle(500);
        assertEquals(newPhone, user(newPhone).get("username").getAsString());
        // The same id proves the existing record was renamed, not replaced by a new one.
        assertEquals(seeded.get("id").getAsInt(), user(newPhone).get("id").getAsInt());
        assertTrue(driver.screenName(), driver.top() instanceof MyInformationActivity);
    }

    @Test
    public void deleteAccount() throws Exception {
        String phone = phone();
        seedUser(phone, "abcd1234", "del" + phone);
        openProfile(phone, "abcd1234");
        driver.click("cbs_user_information_delete", 0);
        driver.click("dialog_confirm_submit", 0);
        driver.settle(300);
        assertTrue(driver.screenName(), driver.top() instanceof MyDeleteUserActivity);

        // Another account's number is refused before any code is sent.
        driver.type("cbs_user_delete_username", phone());
        driver.click("cbs_user_delete_getverifycode", 0);
        assertEquals("请输入当前账户的手机号", ShadowToast.getTextOfLatestToast());
        driver.type("cbs_user_delete_username", phone);
        driver.click("cbs_user_delete_getverifycode", 0);
        passCaptcha();
        driver.type("cbs_user_delete_verifycode", "000000");
        driver.click("cbs_user_delete_submit", 0);
        driver.click("dialog_confirm_submit", 0);
        driver.settle(300);
        assertEquals("验证码错误或已失效", ShadowToast.getTextOfLatestToast());
        assertNotNull(user(phone));

        driver.type("cbs_user_delete_verifycode", backend.verifyCode(phone));
        driver.click("cbs_user_delete_submit", 0);
        driver.click("dialog_confirm_submit", 0);
        // The longer wait covers deletion, logout and the return to the main screen.
        driver.settle(1500);
        assertNull(user(phone));
        assertNull(UserModule.getUser());
        assertTrue(driver.screenName(), driver.top() instanceof MainActivity);
    }

    @Test
    public void meDashboard() throws Exception {
        String phone = phone();
        JsonObject me = seedUser(phone, "abcd1234", "me" + phone);
        // Membership fields go onto the returned record, which carries its id, and are put again
        // so the stored user has them.
        me.addProperty("membershipid", 1);
        me.addProperty("membershipendtime", 1893456000); // 2030-01-01 UTC
        me.addProperty("sharereadcount", 42);
        backend.put("/user/api/v1/users", me);
        long id = me.get("id").getAsLong();
        // Each pair is leftuserid then rightuserid: one pair has this user on the left and two on
        // the right, matching the expected counts of 1 and 2.
        for (long[] pair : new long[][]{{id, 900001}, {900002, id}, {900003, id}}) {
            JsonObject relation = new JsonObject();
            relation.addProperty("leftuserid", pair[0]);
            relation.addProperty("rightuserid", pair[1]);
            backend.put("/weibo/api/v1/watchrelations", relation);
        }
        // Three orders for this user give the count of 3 in the undone label.
        for (int i = 0; i < 3; i++) {
            JsonObject order = new JsonObject();
            order.addProperty("userid", id);
            order.addProperty("status", 10);
            backend.put("/specified/api/v1/orders", order);
        }

        main();
        driver.click("main_tab_me", 0);
        driver.click("cbs_user_login_agree_ll", 0);
        passwordLogin(phone, "abcd1234");
        // An extra wait for the dashboard's figures to load after login.
        driver.settle(500);
        meShown();
        assertEquals("me" + phone, text("main_me_nickname"));
        assertEquals("1", text("main_me_watch_count"));
        assertEquals("2", text("main_me_watched_count"));
        assertEquals("42", text("main_me_ranking_text"));
        assertEquals("VIP黄金", text("main_me_member_level"));
        assertTrue(text("main_me_member_time").endsWith(" 到期"));
        assertEquals("3项未完成", text("zhiding_undocount"));

        driver.click("main_me_watched", 0);
        assertTrue(driver.screenName(), driver.top() instanceof MomentsFansActivity);
    }

    @Test
    public void profileLocationAndIntro() throws Exception {
        String phone = phone();
        seedUser(phone, "abcd1234", "loc" + phone);
        // Name and code reuse the last four digits of the phone, so 13900012345 gives 省2345 and
        // code 92345, keeping runs apart.
        String province = "省" + phone.substring(7);
        JsonObject p = new JsonObject();
        p.addProperty("name", province);
        p.addProperty("code", "9" + phone.substring(7));
        backend.put("/common/api/v1/provinces", p);
        openProfile(phone, "abcd1234");
        // A new user has no location, shown as the placeholder text.
        assertEquals("未知", text("cbs_user_information_location"));

        driver.click("cbs_user_information_locationclick", 0);
        assertTrue(driver.screenName(), driver.top() instanceof UserLocationChooseActivity);
        driver.settle(300);
        // Scans all rows; with a repeated name the last match wins, and -1 fails the next
        // assertion.
        int row = -1;
        for (int i = 0; i < driver.findAll("item_location").size(); i++) {
            if (province.equals(((TextView) driver.find("item_location", i)).getText().toString())) {
                row = i;
            }
        }
        assertTrue("province listed", row >= 0);
        driver.click("item_location", row);
        driver.settle(300);
        assertTrue(driver.screenName(), driver.top() instanceof MyInformationActivity);
        assertEquals(province, text("cbs_user_information_location"));
        assertEquals(province, user(phone).get("extra_1").getAsString());

        driver.click("cbs_user_information_extra_2_click", 0);
        driver.type("cbs_user_information_input_input", "养鸽二十年");
        driver.click("cbs_user_information_input_submit", 0);
        driver.settle(300);
        assertEquals("养鸽二十年", text("cbs_user_information_extra_2_text"));
        assertEquals("养鸽二十年", user(phone).get("extra_2").getAsString());
    }
}
