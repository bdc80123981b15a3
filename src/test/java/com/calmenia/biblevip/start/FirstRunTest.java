/*
 * Drives the first-run flow from AppDriver.launch. It starts at the language screen, then goes by
 * the language chosen either to the download screen (English) or to the privacy screen (Chinese).
 * From there it covers the policy and terms links, the consent check and the intro video. Other
 * tests save the first-run flag before startLauncher, which routes straight to MainActivity, and
 * from there change the language in Settings. Each choice is checked through the language code
 * PersonPre saved as well as the next screen.
 */
package com.calmenia.biblevip.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.calmenia.biblevip.AppDriver;
import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.mine.SettingActivity;
import com.calmenia.biblevip.language.LanguageType;
import com.calmenia.biblevip.utils.PersonPre;
import com.tencent.liteav.demo.superplayer.SuperPlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** First run and the launcher's routing of a later run. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FirstRunTest {

    @Test
    public void a1_languageChosenOnFirstRunLeadsToTheDownloadScreen() {
        try (AppDriver app = AppDriver.launch()) {
            assertTrue(app.current() instanceof StartLanguageChooseActivity);
            app.tap("English").click("next_step");
            assertTrue(app.current() instanceof StartBibleDownActivity);
            // The choice is already saved as the language's code on arriving at the download
            // screen, before any Bible is downloaded.
            assertEquals(LanguageType.ENGLISH.getCode(), (int) PersonPre.getSystemLanguage());
            // KJV appearing means the English download list has loaded from the stub server; up to
            // 10 s is allowed for that.
            app.waitFor("KJV", 10000);
        }
    }

    @Test
    public void a1_chineseGoesThroughThePrivacyScreen() {
        try (AppDriver app = AppDriver.launch()) {
            app.tap("繁體中文").click("next_step");
            assertTrue(app.current() instanceof FirstPrivateActivity);
            assertEquals(LanguageType.CHINESE_TRADITIONAL.getCode(), (int) PersonPre.getSystemLanguage());
        }
    }

    @Test
    public void laterRunOpensTheMainScreen() {
        AppDriver driver = AppDriver.withServer();
        PersonPre.saveFirstStatue(true);
        try (AppDriver app = driver.startLauncher()) {
            assertTrue(app.current() instanceof MainActivity);
        }
    }

    @Test
    public void a1b_languageChangedLaterFromSettings() {
        AppDriver driver = AppDriver.withServer();
        PersonPre.saveFirstStatue(true);
        try (AppDriver app = driver.startLauncher()) {
            android.app.Activity oldMain = app.current();
            app.click("tab_mine").click("close_dialog"); // past the once-a-day login prompt
            app.click("setting");
            assertTrue(app.current() instanceof SettingActivity);
            // Settings shows Simplified Chinese before any change, since this run never chose a
            // language.
            assertEquals("简体中文", ((TextView) app.view("language_choose")).getText().toString());
            app.click("language_change");
            assertTrue(app.current() instanceof StartLanguageChooseActivity);
            app.tap("English");
            app.click("next_step");
            assertTrue(app.current() instanceof MainActivity);
            // The old main screen is destroyed and a new one shown, so no screen from before the
            // change is left under it.
            assertTrue(oldMain.isDestroyed());
            assertEquals(LanguageType.ENGLISH.getCode(), (int) PersonPre.getSystemLanguage());
        }
    }

    @Test
    public void a2_policyAndTermsOpenThenConsentStartsSetup() {
        try (AppDriver app = AppDriver.launch()) {
            app.tap("简体中文").click("next_step");
            assertTrue(app.current() instanceof FirstPrivateActivity);
            app.touch("《隐私政策》");
            DownloadRecommendedTest.waitForScreen(app, PublicWebActivity.class, 5000);
            // The link opens the in-app web screen on the Chinese policy page of the stub server.
            // startsWith allows for anything appended after the page name.
            assertTrue(app.current().getIntent().getStringExtra(PublicWebActivity.websiteExtra)
                    .startsWith(app.server.host() + "/common/Policy_CN.html"));
            // Back returns to the privacy screen so the second link can be touched.
            app.back();
            app.touch("《服务协议》");
            assertTrue(app.current().getIntent().getStringExtra(PublicWebActivity.websiteExtra)
                    .startsWith(app.server.host() + "/common/Agreement_CN.html"));
            app.back();
            app.click("btn_start");
            assertTrue(app.current() instanceof StartBibleDownActivity);
        }
    }

    @Test
    public void a2_startWithoutConsentAsksFirst() {
        try (AppDriver app = AppDriver.launch()) {
            app.tap("简体中文").click("next_step");
            // Clicking img_select leaves consent not given, so btn_start shows the 同意并使用 dialog
            // instead of moving on.
            app.click("img_select").click("btn_start");
            assertTrue(app.current() instanceof FirstPrivateActivity);
            assertTrue(app.shows("同意并使用"));
            // Cancel closes the dialog and stays on the privacy screen.
            app.click("cancel_button");
            assertFalse(app.shows("同意并使用"));
            assertTrue(app.current() instanceof FirstPrivateActivity);
            // Confirming in the dialog counts as consent and continues to the download screen.
            app.click("btn_start").click("confirm_button");
            assertTrue(app.current() instanceof StartBibleDownActivity);
        }
    }

    @Test
    public void a3_introVideoPlaysAndSkipContinuesSetup() {
        try (AppDriver app = AppDriver.launch()) {
            app.tap("简体中文").click("next_step").click("btn_start_video");
            assertTrue(app.current() instanceof StartVideoFullActivity);
            SuperPlayerView player = (SuperPlayerView) app.view("book_video");
            // The player's model may still be null right after the screen opens, so it is polled
            // for up to 5 s rather than read once.
            long end = System.currentTimeMillis() + 5000;
            while (player.getmCurrentSuperPlayerModel() == null && System.currentTimeMillis() < end) DownloadRecommendedTest.sleep(app);
            // The intro video URL is the server host plus the Chinese (CN) video path.
            assertEquals(app.server.host() + "/help/video/4.0/wd/m3u8/CN/video.m3u8", player.getmCurrentSuperPlayerModel().url);
            app.click("tv_skip");
            assertTrue(app.current() instanceof StartBibleDownActivity);
        }
    }


}
