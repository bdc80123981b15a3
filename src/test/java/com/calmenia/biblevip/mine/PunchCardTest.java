package com.calmenia.biblevip.mine;

import static com.calmenia.biblevip.mine.SettingsTest.loggedIn;
import static org.junit.Assert.assertTrue;

import com.calmenia.biblevip.AppDriver;
import com.calmenia.biblevip.utils.DateStampUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import stubserver.ReadRoutes;

/** The Me tab's reading punch card. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PunchCardTest {

    @Test
    public void b8_punchCardShowsTodaysChapters() {
        try (AppDriver app = AppDriver.withServer()) {
            String userId = loggedIn(app);
            // today the reader checked in Genesis 1, then John 1 (on another device)
            List<String> today = new ArrayList<>();
            today.add("1%1");
            today.add("43%1");
            ReadRoutes.cards(app.server.users.get(userId)).put(String.valueOf(DateStampUtils.absDayTime()), today);
            app.click("my_card");
            assertTrue(app.current() instanceof CardShowActivity);
            app.waitFor("已抽取2张", 3000);
            // two chapters today; the shipped Bible holds all 66 books' chapters, Genesis' 50 of them
            assertTrue(app.shows("2章") && app.shows("创世记") && app.shows("1/50"));
            assertTrue(app.shows("下次打卡：约翰福音 2章"));
        }
    }
}
