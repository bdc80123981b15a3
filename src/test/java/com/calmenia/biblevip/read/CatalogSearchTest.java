package com.calmenia.biblevip.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.calmenia.biblevip.AppDriver;
import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.home.activity.MainReadActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogTraditionalActivity;
import com.calmenia.biblevip.utils.PersonPre;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The home tab's catalog and search entries. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CatalogSearchTest {

    @Test
    public void k1_catalogPicksBookChapterVerseAndOpensIt() {
        PersonPre.saveFirstStatue(true);
        try (AppDriver app = AppDriver.launch()) {
            app.click("home_catalog");
            assertTrue(app.current() instanceof HomeCatalogTraditionalActivity);
            app.tapIn("old_grid", "创世记").tapIn("chapter_grid", "1").tapIn("verse_grid", "3");
            assertTrue(app.current() instanceof MainReadActivity);
            assertEquals("创世记", ((TextView) app.view("translate_change")).getText().toString());
            app.waitFor("神说：“要有光”，就有了光。", 5000);
        }
    }
}
