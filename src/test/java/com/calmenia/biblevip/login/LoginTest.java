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
        PersonPre.saveFirstStatue(true);
        AppDriver app = AppDriver.launch();
        app.click("tab_mine");
        return app;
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
            System.out.println("TEXTS " + app.texts() + app.current());
            app.waitFor("user" + userId, 5000);
            assertTrue(app.current() instanceof MainActivity);
            assertEquals(userId, PersonPre.getUserID());
        }
    }
}
