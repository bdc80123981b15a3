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

/** Sign-in and account jobs (C1-C14), started from the Me tab as a person does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LoginTest {

    /** A later run, on the Me tab, logged out: the sign-in prompt (C1) shows. */
    private static AppDriver meTab() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        AppDriver app = AppDriver.withServer();
        PersonPre.saveFirstStatue(true);
        app.startLauncher().click("tab_mine");
        return app;
    }

    /** The code the server "sent" to a phone (area+phone) or mail address, once the app's request arrived. */
    static String code(AppDriver app, String target) {
        for (int i = 0; i < 100 && app.server.lastCode(target) == null; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            app.settle();
        }
        return app.server.lastCode(target);
    }

    @Test
    public void c1_c2_signInPromptThenAccountAndPassword() {
        try (AppDriver app = meTab()) {
            String userId = app.server.addUser("walker01", "secret77");
            app.click("account_login");
            assertTrue(app.current() instanceof LoginActivity);
            app.type("account_input", "walker01").type("password_input", "wrong777").click("login_button");
            app.waitFor("account or password wrong", 5000);
            app.type("account_input", "walker01").type("password_input", "secret77").click("login_button");
            app.waitFor("user" + userId, 5000);
            assertTrue(app.current() instanceof MainActivity);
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
            assertEquals("00852", ((android.widget.TextView) app.view("country_choose")).getText().toString());
            app.type("account_input", "91234567").click("get_code");
            String code = code(app, "0085291234567");
            String wrong = code.equals("1111") ? "2222" : "1111";
            app.type("password_input", wrong).click("login_button");
            app.waitFor("code wrong", 5000);
            app.type("password_input", code).click("login_button");
            app.waitFor("user", 5000);
            assertTrue(app.current() instanceof MainActivity);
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
}
