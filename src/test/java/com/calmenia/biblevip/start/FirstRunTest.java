package com.calmenia.biblevip.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calmenia.biblevip.AppDriver;
import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.language.LanguageType;
import com.calmenia.biblevip.utils.PersonPre;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** First run (job A1) and the launcher's routing of a later run. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FirstRunTest {

    @Test
    public void a1_languageChosenOnFirstRunLeadsToTheDownloadScreen() {
        try (AppDriver app = AppDriver.launch()) {
            assertTrue(app.current() instanceof StartLanguageChooseActivity);
            app.tap("English").click("next_step");
            assertTrue(app.current() instanceof StartBibleDownActivity);
            assertEquals(LanguageType.ENGLISH.getCode(), (int) PersonPre.getSystemLanguage());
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
        PersonPre.saveFirstStatue(true);
        try (AppDriver app = AppDriver.launch()) {
            assertTrue(app.current() instanceof MainActivity);
        }
    }
}
