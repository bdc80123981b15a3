/*
 * Runs the first-run flow of picking English, opening the recommended list and tapping
 * download-all, then checks what the server counted, what is on disk and what the preferences
 * hold. Each test launches its own app against a stub server and may first change one server
 * answer: a zero download limit, a missing archive, or bytes that are not an archive. The two
 * static helpers poll in 50 ms steps and let the app settle between checks, so background work and
 * the main looper move forward while the test waits.
 */
package com.calmenia.biblevip.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calmenia.biblevip.AppDriver;
import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.PersonPre;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The first run's recommended downloads, each granted by the server's download gate. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DownloadRecommendedTest {

    @Test
    public void a4_downloadAllOpensTheMainScreenWithTheBibles() {
        try (AppDriver app = AppDriver.launch()) {
            app.tap("English").click("next_step").waitFor("KJV", 10000);
            app.click("down_all");
            waitForScreen(app, MainActivity.class, 20000);
            assertEquals(1, app.server.downloadCount("bible_king_james_version"));
            assertTrue(new File(DownloadUtils.downBook, "bible_king_james_version.db").exists());
            assertTrue(PersonPre.getFirstStatue());
            assertEquals("bible_king_james_version", PersonPre.getReadingBibleId());
        }
    }

    @Test
    public void a4_refusedDownloadIsNotMade() {
        try (AppDriver app = AppDriver.launch()) {
            app.server.setDownloadLimit(0);
            app.tap("English").click("next_step").waitFor("KJV", 10000);
            app.click("down_all");
            // First waits up to 10 s for the download-record POST to reach the server. Then it
            // settles 20 more rounds, about one second at 50 ms each, so a download the refusal
            // failed to stop would have time to show up.
            long end = System.currentTimeMillis() + 10000;
            while (!app.server.requests().contains("POST /system/post/download/record") && System.currentTimeMillis() < end) sleep(app);
            for (int i = 0; i < 20; i++) sleep(app);
            assertEquals(0, app.server.downloadCount("bible_king_james_version"));
            assertFalse(new File(DownloadUtils.downBook, "bible_king_james_version.db").exists());
            assertTrue(app.current() instanceof StartBibleDownActivity);
            app.waitForToast(app.current().getString(com.calmenia.biblevip.R.string.request_wrong), 3000);
        }
    }

    /**
     * The screen is checked before the deadline, so one already shown returns at once without
     * sleeping. Once the deadline passes, the error names the expected screen, the one shown and
     * its texts.
     */
    static void waitForScreen(AppDriver app, Class<?> screen, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!screen.isInstance(app.current())) {
            if (System.currentTimeMillis() > end) throw new AssertionError(screen.getSimpleName() + " not shown; on " + app.current().getClass().getSimpleName() + ": " + app.texts());
            sleep(app);
        }
    }

    /**
     * Restores the interrupt flag rather than swallowing it, and settles the app even when the
     * sleep was cut short.
     */
    static void sleep(AppDriver app) {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        app.settle();
    }

    @Test
    public void a4_failedDownloadStillFinishesTheSetup() {
        try (AppDriver app = AppDriver.launch()) {
            app.server.route("/files/bible/bible_king_james_version.7z", r -> stubserver.BackendServer.Raw.notFound(r.path));
            app.tap("English").click("next_step").waitFor("KJV", 10000);
            app.click("down_all");
            waitForScreen(app, MainActivity.class, 10000);
            assertTrue(PersonPre.getFirstStatue());
            // Setup still marks the first run done, but the Bible whose archive was missing must
            // not become the reading Bible.
            assertFalse("bible_king_james_version".equals(PersonPre.getReadingBibleId()));
        }
    }

    @Test
    public void a4_aBibleThatFailsToUnpackIsNotKeptAsDownloaded() {
        try (AppDriver app = AppDriver.launch()) {
            app.server.route("/files/bible/bible_king_james_version.7z", r -> new stubserver.BackendServer.Raw(200, "application/x-7z-compressed", "not an archive".getBytes()));
            app.tap("English").click("next_step").waitFor("KJV", 10000);
            app.click("down_all");
            waitForScreen(app, MainActivity.class, 10000);
            // Checks both the stored translation list and the list the Bible tools report, so the
            // bad archive counts as downloaded in neither.
            assertFalse(PersonPre.getTransList().contains("bible_king_james_version"));
            assertFalse(new com.calmenia.biblevip.bibletools.BibleTranslateDataTools().getDownloadedBibles().stream().anyMatch(b -> "bible_king_james_version".equals(b.getId())));
        }
    }
}
