/*
 * Tests of sign-in and account jobs that drive the running app through AppDriver and check the
 * results on the driver's test server and in PersonPre. Most tests begin with meTab(), which marks
 * the first run as done, launches the app and opens the Me tab. The other helpers build on that
 * state: loggedIn() creates a server account and signs in through the login screen, code() reads
 * the verification code the server recorded for a phone or mail target, and leaves() waits for a
 * screen to close. Each test opens its driver in a try-with-resources block, so the driver is
 * closed even when an assertion fails.
 */
package com.calmenia.biblevip.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calmenia.biblevip.AppDriver;
import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.utils.PersonPre;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Sign-in and account jobs, started from the Me tab as a person does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LoginTest {

    /** A later run, on the Me tab, logged out: the sign-in prompt shows. */
    static AppDriver meTab() {
        // The first-run flag is saved before startLauncher, so the launch already sees it; tapping
        // tab_mine then leaves the Me tab on screen for every caller.
        AppDriver app = AppDriver.withServer();
        PersonPre.saveFirstStatue(true);
        app.startLauncher().click("tab_mine");
        return app;
    }

    /** Logs in from the Me tab's prompt with a new account; the Me tab is shown after. Returns the userId. */
    static String loggedIn(AppDriver app, String uid, String password) {
        // addUser returns the server's id for the new account, and the Me tab shows it after
        // "user", so an id of "17" makes the wait look for "user17".
        String userId = app.server.addUser(uid, password);
        app.click("account_login");
        app.type("account_input", uid).type("password_input", password).click("login_button");
        app.waitFor("user" + userId, 5000);
        // the data sync and loads after a login hold progress dialogs over the screen until they end
        app.waitWhileBusy(5000);
        return userId;
    }

    /** Waits (up to 5 s, stretched on a loaded machine) until the shown screen is no longer of the given class. */
    static void leaves(AppDriver app, Class<?> screen) {
        // isInstance also matches subclasses of the given screen, so the wait ends only once a
        // screen of an unrelated class is current.
        app.waitUntil(() -> !screen.isInstance(app.current()), 5000);
    }

    /** The code the server "sent" to a phone (area+phone) or mail address, once the app's request arrived. */
    static String code(AppDriver app, String target) {
        // The code exists only after the app's request has reached the server, so this polls
        // first; the second lastCode call then reads the same recorded value. A phone target joins
        // the area code and the number, as "00852" + "91234567" gives "0085291234567".
        app.waitUntil(() -> app.server.lastCode(target) != null, 5000);
        return app.server.lastCode(target);
    }

    @Test
    public void c1_c2_signInPromptThenAccountAndPassword() {
        // Closing the driver ends the app and its server before the next test starts.
        try (AppDriver app = meTab()) {
            String userId = app.server.addUser("walker01", "secret77");
            app.click("account_login");
            assertTrue(app.current() instanceof LoginActivity);
            // The wrong password must fail with a message while LoginActivity stays open, so the
            // retry below types into the same fields.
            app.type("account_input", "walker01").type("password_input", "wrong777").click("login_button");
            app.waitFor("account or password wrong", 5000);
            app.type("account_input", "walker01").type("password_input", "secret77").click("login_button");
            app.waitFor("user" + userId, 5000);
            assertTrue(app.current() instanceof MainActivity);
            // PersonPre holds the id of the signed-in account, so a matching id shows that the
            // login was stored and not only displayed.
            assertEquals(userId, PersonPre.getUserID());
        }
    }

    @Test
    public void c3_c11_phoneAndSmsCodeWithACountryCode() {
        try (AppDriver app = meTab()) {
            app.click("phone_login");
            app.click("country_choose");
            assertTrue(app.current() instanceof CountryCodeActivity);
            app.tap("Hong Kong");
            // Tapping Hong Kong in the country list writes its area code into the country_choose
            // field of the login screen.
            assertEquals("00852", ((android.widget.TextView) app.view("country_choose")).getText().toString());
            app.type("account_input", "91234567").click("get_code");
            String code = code(app, "0085291234567");
            // The wrong code is picked so it can never equal the real one: a real code of "1111"
            // gives "2222", and any other code gives "1111".
            String wrong = code.equals("1111") ? "2222" : "1111";
            app.type("password_input", wrong).click("login_button");
            app.waitFor("code wrong", 5000);
            app.type("password_input", code).click("login_button");
            app.waitFor("user", 5000);
            assertTrue(app.current() instanceof MainActivity);
            // The server stores the phone number without its area code.
            assertEquals("91234567", app.server.users.get(PersonPre.getUserID()).phone);
        }
    }

    @Test
    public void c4_emailAndCode() {
        try (AppDriver app = meTab()) {
            app.click("email_login");
            app.type("account_input", "ruth@example.org").click("get_code");
            app.type("password_input", code(app, "ruth@example.org")).click("login_button");
            app.waitFor("user", 5000);
            assertTrue(app.current() instanceof MainActivity);
            assertEquals("ruth@example.org", app.server.users.get(PersonPre.getUserID()).email);
        }
    }

    @Test
    public void c7_signUp() {
        try (AppDriver app = meTab()) {
            // This account exists beforehand, so the first sign-up with the same name must be
            // refused as a duplicate.
            app.server.addUser("taken01", "whatever1");
            app.click("more_login");
            assertTrue(app.current() instanceof PreLoginActivity);
            app.click("sign_up");
            assertTrue(app.current() instanceof SignUpActivity);
            app.type("account_input", "taken01").type("password_input", "pass1234").click("sign_up_tv");
            app.waitFor("account already exists", 5000);
            app.type("account_input", "newbie09").type("password_input", "pass1234").click("sign_up_tv");
            app.waitFor("user", 5000);
            assertTrue(app.current() instanceof MainActivity);
            // findUser looks the new account up by its uid, and its id must be the one PersonPre
            // stored after sign-up.
            assertEquals(app.server.findUser("uid", "newbie09").userId, PersonPre.getUserID());
        }
    }

    @Test
    public void c8_resetAForgottenPasswordByMail() {
        try (AppDriver app = meTab()) {
            String userId = app.server.addUser("martha7", "oldpass1");
            // The address is set directly on the server record, because the reset by mail needs an
            // account that already has one.
            app.server.users.get(userId).email = "martha@example.org";
            app.click("account_login").click("forget_password_tv");
            assertTrue(app.current() instanceof FindPassActivity);
            // After this switch the phone_input field takes a mail address, which is why the
            // address is typed into it.
            app.click("change_password_method");
            app.type("phone_input", "martha@example.org").click("get_code");
            app.type("code_input", code(app, "martha@example.org")).type("new_pass", "newpass2").click("find_back");
            leaves(app, FindPassActivity.class);
            // After the reset the app returns to the login screen, where the new password must
            // work and the old one is no longer used.
            assertTrue(app.current() instanceof LoginActivity);
            app.type("account_input", "martha7").type("password_input", "newpass2").click("login_button");
            app.waitFor("user" + userId, 5000);
        }
    }

    @Test
    public void c9_changePassword() {
        try (AppDriver app = meTab()) {
            String userId = loggedIn(app, "jonah05", "whale123");
            app.click("setting").click("account_safe");
            assertTrue(app.current() instanceof AccountSetsActivity);
            // Waiting for the account name makes sure the account screen has loaded its data
            // before its rows are tapped.
            app.waitFor("jonah05", 5000);
            app.click("change_password_ll");
            app.type("old_pass", "whale123").type("new_pass", "ninevah9").click("confirm_change");
            leaves(app, ChangePassActivity.class);
            app.waitForToast("修改成功", 1000);
            // The server keeps the MD5 hex of the password in pwd, so the expected value is built
            // with md5() below.
            assertEquals(app.server.users.get(userId).pwd, md5("ninevah9"));
        }
    }

    @Test
    public void c10_bindAMailAddress() {
        try (AppDriver app = meTab()) {
            String userId = loggedIn(app, "lydia11", "purple12");
            app.click("setting").click("account_safe");
            app.waitFor("lydia11", 5000);
            app.click("email_ll");
            assertTrue(app.current() instanceof BindUnbindActivity);
            app.type("account_input", "lydia@example.org").click("get_code");
            app.type("password_input", code(app, "lydia@example.org")).click("bind_button");
            app.waitFor("ly*ia@example.org", 5000);
            assertEquals("lydia@example.org", app.server.users.get(userId).email);
        }
    }

    @Test
    public void c12_deleteTheAccountThenCancel() {
        try (AppDriver app = meTab()) {
            String userId = loggedIn(app, "demas13", "world123");
            app.click("setting").click("account_safe");
            app.waitFor("demas13", 5000);
            app.click("delete_account_ll");
            assertTrue(app.current() instanceof AccountDeleteActivity);
            app.click("account_delete_check").click("delete_button");
            // The confirm dialog's button text is matched exactly, and the wait gives the dialog
            // time to appear first.
            app.waitFor("确定", 5000).tapExactly("确定");
            app.waitFor("撤销申请", 5000);
            // While a deletion request is pending, the server account's store holds a "destroy"
            // entry.
            assertTrue(app.server.users.get(userId).store.containsKey("destroy"));
            app.click("delete_button");
            app.waitFor("确定", 5000).tapExactly("确定");
            // The same button now withdraws the request, and the screen returns to its first
            // label.
            app.waitFor("注销账号", 5000);
            assertTrue(!app.server.users.get(userId).store.containsKey("destroy"));
        }
    }

    @Test
    public void c5_weChatAndQqAnswerNotInstalled() {
        try (AppDriver app = meTab()) {
            app.click("account_login").click("wechat_login");
            app.waitForToast("未安装微信", 1000);
            // The Google sign-in button is hidden on this screen.
            assertEquals(android.view.View.GONE, app.view("google_login").getVisibility());
            app.click("qq_login");
            assertTrue(app.current() instanceof LoginActivity);
            // The QQ tap leaves the login screen up and stores no user id.
            assertEquals("", PersonPre.getUserID());
        }
    }

    @Test
    public void c6_bindAQqIdToAnAccountAfterCode203() {
        try (AppDriver app = meTab()) {
            String userId = app.server.addUser("eunice07", "faithful1");
            // the QQ sign-in can't be had here: the app's answer to code 203 opens the binding screen with the id
            com.calmenia.httplib.dto.ThirdRegisterDto dto = new com.calmenia.httplib.dto.ThirdRegisterDto();
            // Type 2 is the key under which the test later reads the linked id from the account's
            // third map.
            dto.setType(2);
            dto.setId("QQ-OPENID-4711");
            dto.setName("Eunice");
            // The binding screen reads the DTO from the "thirdRegisterDto" extra as Gson JSON, so
            // it is serialized the same way here.
            app.start(new android.content.Intent(app.current(), AccountBindingActivity.class)
                    .putExtra("thirdRegisterDto", new com.google.gson.Gson().toJson(dto)));
            app.click("bind_account_button");
            app.type("account_input", "eunice07").type("password_input", "faithful1").click("associate");
            leaves(app, AccountBindingActivity.class);
            // Binding with eunice07's own password stores the QQ id on that account under type 2.
            assertEquals("QQ-OPENID-4711", app.server.users.get(userId).third.get(2));
            assertEquals(userId, PersonPre.getUserID());
            app.waitFor("user" + userId, 5000);
        }
    }

    @Test
    public void c13_confirmADesktopLoginByQr() {
        try (AppDriver app = meTab()) {
            String userId = loggedIn(app, "timothy1", "ephesus1");
            // LoginRoutes opens a pending desktop login on the server and returns its id, which
            // the scanned text must carry.
            stubserver.LoginRoutes desk = stubserver.LoginRoutes.of(app.server);
            String id = desk.openDesktopLogin();
            app.click("activity_sq");
            assertTrue(app.current() instanceof com.calmenia.biblevip.zbar.Capture2Activity);
            ((com.maning.mlkitscanner.scan.view.ScanResultPointView) app.view("result_point_view")).pick(PersonPre.getStudyGroupShareUrl() + "?scan_login&id=" + id);
            app.settle();
            app.waitFor("Windows", 5000);
            assertTrue(app.current() instanceof LoginByScanActivity);
            app.click("confirm_button");
            leaves(app, LoginByScanActivity.class);
            // After confirming, the server shows this desktop login in state 1 and bound to the
            // signed-in user.
            assertEquals(1, desk.desktopState(id));
            assertEquals(userId, desk.desktopUser(id));
        }
    }

    @Test
    public void c14_olderQuickLoginScreen() {
        try (AppDriver app = meTab()) {
            // nothing in this version opens it but the community page's request: started as Android would
            app.start(new android.content.Intent(app.current(), EasyLoginActivity.class));
            app.type("phone_input", "13912345678").click("get_code");
            app.type("code_input", code(app, "008613912345678")).click("fast_login");
            leaves(app, EasyLoginActivity.class);
            assertTrue(app.current() instanceof MainActivity);
            assertTrue(!PersonPre.getUserID().isEmpty());
            assertEquals("008613912345678", app.server.users.get(PersonPre.getUserID()).area + app.server.users.get(PersonPre.getUserID()).phone);
        }
    }

    /**
     * Returns lowercase hex with two digits per byte, so the 16-byte MD5 digest becomes a
     * 32-character string.
     */
    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(java.nio.charset.StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            // MessageDigest.getInstance throws a checked exception, so it is rethrown as an
            // AssertionError and callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    @Test
    public void c16_accountSafetyShowsAOneLetterMailName() {
        try (AppDriver app = meTab()) {
            String userId = loggedIn(app, "judas001", "brother1");
            // The address changes on the server after login, so the screen must show what it loads
            // when it is opened; a one-letter name is expected in full, with no mask.
            app.server.users.get(userId).email = "j@example.org";
            app.click("setting").click("account_safe");
            app.waitFor("judas001", 5000);
            assertTrue(app.shows("j@example.org"));
        }
    }

    @Test
    public void c17_agreeingInTheNoticeGoesOnWithTheChosenSignIn() {
        try (AppDriver app = meTab()) {
            app.click("more_login");
            assertTrue(app.current() instanceof PreLoginActivity);
            // with the agreement unticked the notice comes first; agreeing there goes on with WeChat
            app.click("agree").click("wechat_login").click("agree_confirm");
            app.waitForToast("未安装微信", 1000);
        }
    }
}
