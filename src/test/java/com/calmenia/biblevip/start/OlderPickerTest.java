/*
 * Opens StartBibleChooseActivity directly with the device locale set, then works inside its list
 * by finding a row through its text. Under an English locale the list has the King James Version.
 * That row's download button fetches the Bible from the stub server and marks the row chosen, and
 * completing saves it as the reading Bible. Under a French locale the list still has the English
 * Bibles.
 */
package com.calmenia.biblevip.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewParent;

import com.calmenia.biblevip.AppDriver;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.PersonPre;

import java.io.File;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The older translation picker lists the system language's Bibles, downloads one through the gate, completes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OlderPickerTest {

    @Test
    public void a6_pickAndDownloadATranslation() {
        AppDriver driver = AppDriver.withServer();
        // a phone whose own language is English
        org.robolectric.RuntimeEnvironment.setQualifiers("+en-rUS");
        // The JVM default locale is set to match the resource qualifier, for code that reads
        // Locale.getDefault rather than the configuration.
        Locale.setDefault(Locale.US);
        try (AppDriver app = driver.start(ExternalEntryTest.entry(StartBibleChooseActivity.class))) {
            app.waitFor("King James Version", 10000);
            clickInRow(app, "King James Version", R.id.load_img);
            long end = System.currentTimeMillis() + 10000;
            while (!new File(DownloadUtils.downBook, "bible_king_james_version.db").exists() && System.currentTimeMillis() < end) app.pass(50);
            // A short extra pass lets the screen update the row after the file appears.
            app.pass(200);
            // Exactly one download was granted, so the button fetched the Bible once.
            assertEquals(1, app.server.downloadCount("bible_king_james_version"));
            // bible_choose becoming visible in the row marks the downloaded Bible as selected.
            assertEquals(View.VISIBLE, rowOf(app, "King James Version").findViewById(R.id.bible_choose).getVisibility());
            app.click("complete_button");
            assertEquals("bible_king_james_version", PersonPre.getReadingBibleId());
            assertTrue(app.current() instanceof StartLanguageChooseActivity);
        }
    }

    /**
     * Clicks a control inside one row directly, since a row holds several controls, then settles
     * the main loop.
     */
    private static void clickInRow(AppDriver app, String text, int childId) {
        rowOf(app, text).findViewById(childId).performClick();
        app.settle();
    }

    /** The list row (a direct child of the list) that shows the text. */
    private static View rowOf(AppDriver app, String text) {
        View list = app.view("bible_trans_choose");
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        list.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        if (found.isEmpty()) throw new AssertionError(text + " not listed; shown: " + app.texts());
        View v = found.get(0);
        // Climbs from the matched text view until its parent is the list itself. For example, a
        // text view inside a layout inside a row ends with v at the row.
        for (ViewParent p = v.getParent(); p != list; p = p.getParent()) v = (View) p;
        return v;
    }

    @Test
    public void a6_aPhoneInAnotherLanguageListsTheEnglishBibles() {
        AppDriver driver = AppDriver.withServer();
        // Only the locale differs from a6_pickAndDownloadATranslation. KJV listed means a French
        // phone still gets the English Bibles.
        org.robolectric.RuntimeEnvironment.setQualifiers("+fr-rFR");
        Locale.setDefault(Locale.FRANCE);
        try (AppDriver app = driver.start(ExternalEntryTest.entry(StartBibleChooseActivity.class))) {
            app.waitFor("King James Version", 10000);
        }
    }
}
