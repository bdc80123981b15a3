/*
 * Checks that texts follow the chosen language by reading everything on screen through app.texts
 * and app.shows. The checks cover the English download list, the words set in layouts, the
 * reader's verse menu, and the main screen after a change in Settings. Each assertion passes
 * app.texts as its message, so a failure prints what was shown.
 */
package com.calmenia.biblevip.start;

import static org.junit.Assert.assertTrue;

import com.calmenia.biblevip.AppDriver;
import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.utils.PersonPre;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The screens after a language choice show that language's texts (a choice on the first screen, and one in Settings). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LanguageTest {

    @Test
    public void a1_englishChosenFirstShowsEnglishOnTheDownloadScreen() {
        try (AppDriver app = AppDriver.launch()) {
            app.tap("English").click("next_step");
            assertTrue(app.current() instanceof StartBibleDownActivity);
            // Waiting for KJV makes sure the list has loaded before its headings are read.
            app.waitFor("KJV", 10000);
            assertTrue(app.texts().toString(), app.shows("Recommended"));
            assertTrue(app.texts().toString(), !app.shows("推荐使用"));
        }
    }

    @Test
    public void a1c_englishChosenFirstShowsTheLayoutsWordsInEnglish() {
        try (AppDriver app = AppDriver.launch()) {
            app.tap("English").click("next_step").waitFor("KJV", 10000);
            assertTrue(app.texts().toString(), app.shows("Download") && app.shows("More"));
            assertTrue(app.texts().toString(), !app.shows("下载") && !app.shows("更多"));
            // down_all starts the download, with up to 20 s before Genesis appears. last_read then
            // opens the reader, waited on until the first verse shows.
            app.click("down_all").waitFor("Genesis", 20000).click("last_read").waitFor("In the beginning", 5000);
            // the reader's verse menu: each button its own word, where all five said 圣经
            app.touch("In the beginning God created the heaven and the earth.");
            // Each verse-menu button must show its own English word.
            assertTrue(app.texts().toString(), app.shows("Bookmark") && app.shows("Commentary") && app.shows("Beats"));
            assertTrue(app.texts().toString(), !app.texts().contains("Bible") && !app.shows("圣经"));
        }
    }

    @Test
    public void a1b_englishChosenInSettingsShowsEnglishOnTheMainScreen() {
        AppDriver driver = AppDriver.withServer();
        PersonPre.saveFirstStatue(true);
        try (AppDriver app = driver.startLauncher()) {
            // logged out, the Me tab opens with the sign-in prompt: closed first
            app.click("tab_mine").click("close_dialog").click("setting").click("language_change");
            app.tap("English").click("next_step");
            assertTrue(app.current() instanceof MainActivity);
            // Discover and Plan center are main-screen labels, so they show only on the main
            // screen rebuilt in English.
            assertTrue(app.texts().toString(), app.shows("Discover") && app.shows("Plan center"));
            assertTrue(app.texts().toString(), !app.shows("发现"));
        }
    }
}
