package com.calmenia.biblevip.main;

import com.calmenia.biblevip.AppDriver;
import com.calmenia.biblevip.utils.PersonPre;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.VoiceRoutes;

/** Listening from the main screen: the Listen tab (T7), continue listening (T6), the now-playing button (S9),
 * the notification's playback buttons (S13), resuming after reconnect (S14) and a push while the app runs (S11). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ListenTest {

    /** A later run (first-run screens done) with the backend up; the launcher is not started yet. */
    private static AppDriver laterRun() {
        AppDriver app = AppDriver.withServer();
        PersonPre.saveFirstStatue(true);
        return app;
    }

    @Test
    public void t7_listenTabShowsTheServersVoices() {
        try (AppDriver app = laterRun()) {
            VoiceRoutes.of(app.server).publishVoice("男声朗读", "cuv", "CN", 43, 21);
            app.startLauncher();
            app.click("tab_voice").waitFor("男声朗读", 5000);
        }
    }
}
