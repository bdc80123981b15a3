package com.calmenia.biblevip.start;

import static org.junit.Assert.assertTrue;

import com.calmenia.biblevip.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The screens after a language choice show that language's texts (A1 on the first screen, A1b in Settings). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LanguageTest {

    @Test
    public void a1_englishChosenFirstShowsEnglishOnTheDownloadScreen() {
        try (AppDriver app = AppDriver.launch()) {
            app.tap("English").click("next_step");
            assertTrue(app.current() instanceof StartBibleDownActivity);
            app.waitFor("KJV", 10000);
            assertTrue(app.texts().toString(), app.shows("Recommended"));
            assertTrue(app.texts().toString(), !app.shows("推荐使用"));
        }
    }
}
