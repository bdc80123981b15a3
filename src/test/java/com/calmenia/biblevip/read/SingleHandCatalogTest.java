/*
 * Drives the home catalog in the single-hand style, chosen by a preference written before the app
 * starts, and checks that picking a book, then a chapter, then a verse opens the reader at that
 * passage. The second test publishes a voice on the stub server and checks, twice in a row, that
 * the multiple-choice check page reads a chosen verse aloud with it. In both tests the preferences
 * are saved before the launcher starts.
 */
package com.calmenia.biblevip.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.calmenia.biblevip.AppDriver;
import com.calmenia.biblevip.home.activity.MainReadActivity;
import com.calmenia.biblevip.home.catalog.CatalogCheckActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogSingleHandActivity;
import com.calmenia.biblevip.utils.PersonPre;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.VoiceRoutes;

/** The home tab's catalog in its single-hand style (books, then chapters, then verses in columns). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SingleHandCatalogTest {

    @Test
    public void k1_singleHandCatalogPicksBookChapterVerseAndOpensIt() {
        PersonPre.saveFirstStatue(true);
        // Style 1 is the value that makes home_catalog open HomeCatalogSingleHandActivity, as the
        // next assertion checks.
        PersonPre.saveHomeCatalogStyle(1);
        try (AppDriver app = AppDriver.launch()) {
            app.click("home_catalog");
            assertTrue(app.current() instanceof HomeCatalogSingleHandActivity);
            // a book's chapters and a chapter's verses slide in beside the books
            app.tap("1 创世记").waitFor("1章", 1000).tapExactly("1章").waitFor("第3节", 1000).tapExactly("第3节");
            assertTrue(app.current() instanceof MainReadActivity);
            // In the reader, translate_change holds the book name picked in the catalog.
            assertEquals("创世记", ((TextView) app.view("translate_change")).getText().toString());
            app.waitFor("神说：“要有光”，就有了光。", 5000);
            // the testament button jumps the book list to the New Testament
            app.back().click("home_catalog").click("choose_book_new_old");
            app.tap("43 约翰福音").waitFor("3章", 1000).tapExactly("3章").waitFor("第2节", 1000).tapExactly("第2节");
            assertTrue(app.current() instanceof MainReadActivity);
            assertEquals("约翰福音", ((TextView) app.view("translate_change")).getText().toString());
            app.waitFor("约翰福音 3", 5000);
        }
    }

    @Test
    public void k2_chosenVersesReadAloudInAPublishedVoice() {
        // withServer is needed here so the voice can be published on the stub server before
        // startLauncher runs.
        try (AppDriver app = AppDriver.withServer()) {
            PersonPre.saveFirstStatue(true);
            PersonPre.saveHomeCatalogStyle(1);
            // Published for the bible_cuv_simple translation, so the chosen John verse can be read
            // in this voice.
            VoiceRoutes.of(app.server).publishVoice("男声朗读", "bible_cuv_simple", "CN", 43, 21);
            app.startLauncher();
            // the 多选 -> 确定 page reads a chosen verse in the voice each time it is opened
            for (int i = 0; i < 2; i++) {
                app.click("home_catalog").click("verse_multiple").click("choose_book_new_old");
                app.tap("43 约翰福音").waitFor("3章", 1000).tapExactly("3章").waitFor("第3节", 1000).tapExactly("第3节");
                app.click("confirm_verse_choose");
                assertTrue(app.current() instanceof CatalogCheckActivity);
                // touch selects the verse row so that its 朗读 action can be tapped; the voice's
                // name then shows.
                app.touch("人若不重生").tapExactly("朗读").waitFor("男声朗读", 3000);
                // Two steps back leave both the check page and the catalog, so the next pass
                // starts from home.
                app.click("activity_back").back();
            }
        }
    }
}
