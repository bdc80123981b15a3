/*
 * Fakes an install from the older version by saving its download record (a JSON list of Bible ids)
 * and creating the empty book folder. It then starts from the launcher: after language and
 * consent, Update4Activity downloads the Bibles again before the main screen opens. The second
 * test serves a broken archive and checks that Bible is left out of the saved download and
 * translation lists.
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

/** A user of the older version (its download record left behind) downloads its Bibles again, then the main screen opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class UpgradeTest {

    @Test
    public void a5_olderVersionsBiblesAreDownloadedAgain() {
        AppDriver driver = AppDriver.withServer();
        PersonPre.saveAlreadyDown("[{\"id\":\"bible_cuv_simple\"},{\"id\":\"bible_king_james_version\"}]");
        // The folder exists but holds no .db files, so the recorded Bibles have to be fetched
        // again.
        new File(DownloadUtils.downBook).mkdirs();
        try (AppDriver app = driver.startLauncher()) {
            app.tap("简体中文").click("next_step").click("btn_start");
            assertTrue(app.current() instanceof Update4Activity);
            app.waitFor("KJV", 10000);
            app.click("down_all");
            long end = System.currentTimeMillis() + 20000;
            while (!(app.current() instanceof MainActivity) && System.currentTimeMillis() < end) app.pass(50);
            assertTrue(app.texts().toString(), app.current() instanceof MainActivity);
            // KJV was fetched from the server exactly once.
            assertEquals(1, app.server.downloadCount("bible_king_james_version"));
            assertTrue(new File(DownloadUtils.downBook, "bible_king_james_version.db").exists());
            // The first-run flag is set by the end, so a later launch goes to the main screen.
            assertTrue(PersonPre.getFirstStatue());
        }
    }

    @Test
    public void a5_aBibleThatFailsToUnpackIsNotRecordedAsDownloaded() {
        AppDriver driver = AppDriver.withServer();
        PersonPre.saveAlreadyDown("[{\"id\":\"bible_cuv_simple\"},{\"id\":\"bible_king_james_version\"}]");
        new File(DownloadUtils.downBook).mkdirs();
        // the King James Version's archive comes broken
        driver.server.route("/files/bible/bible_king_james_version.7z", r -> new stubserver.BackendServer.Raw(200, "application/x-7z-compressed", "not an archive".getBytes()));
        try (AppDriver app = driver.startLauncher()) {
            app.tap("简体中文").click("next_step").click("btn_start").waitFor("KJV", 10000);
            app.click("down_all");
            // The data_error text is read from the running screen, so it is in the chosen
            // language.
            app.waitForToast(app.current().getString(com.calmenia.biblevip.R.string.data_error), 5000);
            // Setup still reaches the main screen after the error.
            app.waitUntil(() -> app.current() instanceof MainActivity, 20000);
            assertFalse(PersonPre.getAlreadyDown().contains("bible_king_james_version"));
            assertFalse(PersonPre.getTransList().contains("bible_king_james_version"));
        }
    }
}
