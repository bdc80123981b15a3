/*
 * Exercises the Me tab's account flows under Robolectric against a stub server: profile nickname
 * and signature edits, a phone change, church-member identification, and logging out. Each test
 * starts at the Me tab through `LoginTest.meTab`, logs in, walks the screens, and then checks both
 * what the app shows and the server's user record. Older screens that nothing opens are started
 * with explicit Intents. The identification screen is reached through a push-notice payload.
 * `edit` handles the round trip to the shared field-edit page that the identification form uses
 * for each field.
 */
package com.calmenia.biblevip.login;

import static com.calmenia.biblevip.login.LoginTest.leaves;
import static com.calmenia.biblevip.login.LoginTest.loggedIn;
import static com.calmenia.biblevip.login.LoginTest.meTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calmenia.biblevip.AppDriver;
import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.mine.SettingActivity;
import com.calmenia.biblevip.mine.UserInfoActivity;
import com.calmenia.biblevip.mine.UserInfoEditActivity;
import com.calmenia.biblevip.utils.PersonPre;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The Me tab's account jobs, for a user logged in from the Me tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountTest {

    @Test
    public void a1_editTheProfileNickname() {
        try (AppDriver app = meTab()) {
            // The login helper returns the server's id for this user, which the asserts use to
            // read the user record.
            String userId = loggedIn(app, "prisca21", "tentmaker");
            app.click("person_avatar");
            assertTrue(app.current() instanceof UserInfoActivity);
            // The profile screen shows the label "user" followed by the user id.
            app.waitFor("user" + userId, 5000);
            app.click("nick_container");
            assertTrue(app.current() instanceof UserInfoEditActivity);
            app.type("user_edit", "Priscilla").click("complete_info");
            // Completing the edit returns to the profile screen, where saving sends the nickname
            // and goes back to the Me tab.
            app.waitFor("Priscilla", 2000).click("save_edit");
            leaves(app, UserInfoActivity.class);
            app.waitFor("Priscilla", 5000);
            assertTrue(app.current() instanceof MainActivity);
            // The nickname must be on the server's record, not only on screen.
            assertEquals("Priscilla", app.server.users.get(userId).nickName);
        }
    }

    @Test
    public void a2_editTheSignatureFromTheMeTab() {
        try (AppDriver app = meTab()) {
            String userId = loggedIn(app, "barnabas3", "encourage");
            app.click("user_sign");
            assertTrue(app.current() instanceof UserInfoEditActivity);
            app.type("dis_edit", "Son of encouragement").click("complete_info");
            // The signature edit returns straight to the Me tab.
            leaves(app, UserInfoEditActivity.class);
            app.waitFor("Son of encouragement", 5000);
            assertEquals("Son of encouragement", app.server.users.get(userId).sign);
        }
    }

    @Test
    public void a4_accountSafetyChangesThePhone() {
        try (AppDriver app = meTab()) {
            // the older screens go together: the quick code log-in keeps the phone in the saved profile
            app.start(new android.content.Intent(app.current(), EasyLoginActivity.class));
            app.type("phone_input", "13812345678").click("get_code");
            // The code is looked up under the number with the 0086 prefix, the form the login
            // screen sends it in.
            app.type("code_input", LoginTest.code(app, "008613812345678")).click("fast_login");
            leaves(app, EasyLoginActivity.class);
            String userId = PersonPre.getUserID();
            // the older account-safety screen: nothing in this version opens it, so it starts as Android would
            app.start(new android.content.Intent(app.current(), com.calmenia.biblevip.mine.set.AccountSafeActivity.class));
            // Shows the stored phone masked in the middle.
            app.waitFor("138123****5678", 2000);
            app.click("change_phone");
            assertTrue(app.current() instanceof com.calmenia.biblevip.mine.set.ChangePhoneActivity);
            app.click("get_code");
            // The verify step sends the bare number, so its code is looked up without the prefix.
            app.type("code_input", LoginTest.code(app, "13812345678")).click("next_step");
            leaves(app, com.calmenia.biblevip.mine.set.ChangePhoneActivity.class);
            // Verifying the old number leads on to the new-number screen.
            assertTrue(app.current() instanceof com.calmenia.biblevip.mine.set.ChangeNewPhoneActivity);
            app.type("phone_show", "13987654321").click("get_code");
            app.type("code_input", LoginTest.code(app, "008613987654321")).click("complete_change");
            leaves(app, com.calmenia.biblevip.mine.set.ChangeNewPhoneActivity.class);
            // The screen shows the new number masked with its 0086 prefix, while the server keeps
            // the bare number.
            app.waitFor("008613****4321", 5000);
            assertTrue(app.current() instanceof com.calmenia.biblevip.mine.set.AccountSafeActivity);
            assertEquals("13987654321", app.server.users.get(userId).phone);
        }
    }

    @Test
    public void a3_applyForChurchMemberIdentification() {
        try (AppDriver app = meTab()) {
            String userId = loggedIn(app, "apollos5", "corinth12");
            // the Me tab keeps its identify bar hidden in this version; a tapped "ca_pass" push notice opens the screen
            app.start(new android.content.Intent(app.current(), com.calmenia.biblevip.MobPushActivity.class)
                    .putExtra(com.mob.pushsdk.MobPushUtils.EXTRA_PAYLOADS, "[{\"path\":\"ca_pass\",\"id\":\"\"}]"));
            assertTrue("shown: " + app.current(), app.current() instanceof com.calmenia.biblevip.mine.identification.IdentificationActivity);
            // a user the server knows no record of (status 0) first sees the introduction
            if (app.shows("确定")) app.tapExactly("确定");
            edit(app, "real_name", "user_edit", "Apollos Alexandrinus");
            app.click("communicate_way");
            app.type("phone_input", "13700001111").click("get_code");
            app.type("code_input", LoginTest.code(app, "008613700001111")).click("confirm_button");
            // the dialog closes once the server accepts the code, and the page shows the number
            app.waitUntil(() -> "13700001111".equals(((android.widget.TextView) app.view("phone_num")).getText().toString()), 5000);
            app.click("wash_time");
            android.app.DatePickerDialog picker = null;
            // Finds the date picker among every dialog Robolectric has recorded, keeping the last
            // one still showing.
            for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
                if (d instanceof android.app.DatePickerDialog && d.isShowing()) picker = (android.app.DatePickerDialog) d;
            // DatePicker months are zero-based, so the month argument is one less than the
            // calendar month.
            picker.getDatePicker().updateDate(2001, 4, 20);
            picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            app.settle();
            edit(app, "faith_history", "other_edit", "Taught by Priscilla and Aquila");
            edit(app, "church_name", "user_edit", "Church in Corinth");
            // The serve choice comes from a list; tapping its label picks it.
            app.click("serve_part").tap("讲道");
            app.click("church_local");
            app.type("local_input", "Corinth").click("confirm_button");
            edit(app, "pastor_name", "user_edit", "Paul");
            edit(app, "pastor_phone", "user_edit", "13700002222");
            edit(app, "church_back", "other_edit", "A house church");
            app.click("support_apply");
            app.waitFor("关闭", 5000);
            // The application is stored in the user's server store under "certifi".
            java.util.Map<?, ?> record = (java.util.Map<?, ?>) app.server.users.get(userId).store.get("certifi");
            assertEquals("Apollos Alexandrinus", record.get("userName"));
            assertEquals("Church in Corinth", record.get("churchName"));
            assertEquals("讲道", record.get("serveName"));
            // Submitting sets the record's status to 1, the waiting state that the last test seeds
            // directly.
            assertEquals(1, record.get("status"));
        }
    }

    /** Opens a field's edit page from the identification form, types the text and comes back. */
    private static void edit(AppDriver app, String row, String input, String text) {
        app.click(row);
        assertTrue(app.current() instanceof com.calmenia.biblevip.mine.identification.IdentifyEditActivity);
        app.type(input, text).click("complete_info");
        leaves(app, com.calmenia.biblevip.mine.identification.IdentifyEditActivity.class);
        // The typed text must show on the form after the edit screen closes.
        app.waitFor(text, 2000);
    }

    @Test
    public void a5_logOut() {
        try (AppDriver app = meTab()) {
            String userId = loggedIn(app, "silas044", "prison12");
            app.click("setting");
            assertTrue(app.current() instanceof SettingActivity);
            // The confirm button appears only after the logout tap.
            app.click("logout").click("lin_right");
            leaves(app, SettingActivity.class);
            assertEquals("", PersonPre.getUserID());
            // Logging out empties the saved user id and the token on the server's record.
            assertEquals("", app.server.users.get(userId).token);
            app.waitFor("点击登录", 5000);
        }
    }

    @Test
    public void a6_changeOnlyTheServeOfAWaitingIdentification() {
        try (AppDriver app = meTab()) {
            // The user exists only on the server; the app logs in as this user later.
            String userId = app.server.addUser("aquila71", "tentmaker");
            // an application sent from another device, waiting for review (status 1)
            java.util.Map<String, Object> record = new java.util.LinkedHashMap<>();
            // Flat key/value pairs: each even index is a key and the following index is its value.
            String[] fields = {"userName", "Aquila", "phone", "13700003333", "beliefProcess", "Taught by Paul", "churchName", "Church in Rome",
                    "serveName", "敬拜", "address", "Rome", "shepherdName", "Paul", "shepherdPhone", "13700004444", "churchBgDesc", "A house church"};
            for (int i = 0; i < fields.length; i += 2) record.put(fields[i], fields[i + 1]);
            record.put("references", new java.util.ArrayList<>());
            // The baptism time is stored in epoch milliseconds.
            record.put("baptismTime", 988329600000L);
            // The record's id is the numeric form of the user id.
            record.put("cerId", Long.parseLong(userId));
            record.put("status", 1);
            record.put("msg", "");
            app.server.users.get(userId).store.put("certifi", record);
            // The store also keeps this user's identify value of 1 alongside the record.
            app.server.users.get(userId).store.put("identify", 1);
            app.click("account_login").type("account_input", "aquila71").type("password_input", "tentmaker").click("login_button");
            // Waits until the logged-in Me tab shows and has stopped loading, before the push
            // notice is opened.
            app.waitFor("user" + userId, 5000).waitWhileBusy(5000);
            app.start(new android.content.Intent(app.current(), com.calmenia.biblevip.MobPushActivity.class)
                    .putExtra(com.mob.pushsdk.MobPushUtils.EXTRA_PAYLOADS, "[{\"path\":\"ca_pass\",\"id\":\"\"}]"));
            // The form is filled in from the record already on the server.
            app.waitFor("Church in Rome", 5000);
            // changing only the serve part offers the submit again
            app.click("serve_part").tap("讲道");
            app.click("support_apply");
            leaves(app, com.calmenia.biblevip.mine.identification.IdentificationActivity.class);
            // The server's record now holds the new serve choice.
            assertEquals("讲道", ((java.util.Map<?, ?>) app.server.users.get(userId).store.get("certifi")).get("serveName"));
        }
    }
}
