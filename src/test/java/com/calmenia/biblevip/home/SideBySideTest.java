/*
 * Robolectric tests that drive the app through AppDriver against a stub server. They cover
 * side-by-side reading setup (a version's colour, verse voice and speed) and the Listen tab's
 * history card. Each test publishes its voices on the stub server and sets the first-run flag
 * before the launcher starts, so that start loads them. Voice checks read the StarrySky player's
 * now-playing song, and the listening records a test saves are deleted after every test.
 */
package com.calmenia.biblevip.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calmenia.biblevip.AppDriver;
import com.calmenia.biblevip.home.contrast.ContrastActivity;
import com.calmenia.biblevip.home.contrast.ContrastColorSetActivity;
import com.calmenia.biblevip.home.contrast.ContrastTranslateChooseActivity;
import android.graphics.Color;
import com.calmenia.biblevip.utils.NumSetUtils;
import android.widget.TextView;
import com.calmenia.biblevip.utils.PersonPre;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import android.view.Gravity;
import java.io.File;
import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.read.VoiceReadActivity;
import com.calmenia.biblevip.read.VoiceRecordActivity;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.dao.VoiceRecordDao;
import com.calmenia.httplib.dto.VoiceListItemDto;
import com.calmenia.httplib.dto.VoiceRecordSaveDto;
import com.lzx.starrysky.StarrySky;
import stubserver.VoiceRoutes;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Side-by-side setup and the Listen tab's history, from the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SideBySideTest {

    /**
     * Starts the launcher on the stub server and opens the last-read chapter, waiting up to 5000
     * ms for Genesis 1:1; the caller owns the returned driver and must close it, as the tests do
     * with try-with-resources.
     */
    private static AppDriver openReader() {
        AppDriver app = AppDriver.withServer();
        // Stored before startLauncher so the start already sees it.
        PersonPre.saveFirstStatue(true);
        app.startLauncher();
        app.click("last_read").waitFor("起初，神创造天地。", 5000);
        return app;
    }

    // (the version download and its gate: ReaderTest.d3_*)
    @Test
    public void d3_sideBySideColourForAVersion() {
        try (AppDriver app = openReader()) {
            app.click("home_contrast").click("contrast_translate");
            assertTrue(app.current() instanceof ContrastTranslateChooseActivity);
            app.waitFor("和合本（简体）", 3000).tap("对照颜色");
            assertTrue(app.current() instanceof ContrastColorSetActivity);
            app.tap("绿色").back();
            assertTrue(app.current() instanceof ContrastTranslateChooseActivity);
            // The chosen colour is read back from the chooser's own label rather than pinned to an
            // exact value.
            int green = ((TextView) app.view("contrast_color")).getCurrentTextColor();
            // Only "green wins over red and blue" is required, so any shade of green passes.
            assertTrue(Color.green(green) > Color.red(green) && Color.green(green) > Color.blue(green));
            app.back();
            assertTrue(app.current() instanceof ContrastActivity);
            app.waitFor("起初，神创造天地。", 3000);
            // The verse in the side-by-side screen must use exactly the colour the label showed.
            assertEquals(green, app.textView("起初，神创造天地。").getCurrentTextColor());
        }
    }

    @Test
    public void d3_verseVoiceAndSpeedForAVersion() {
        try (AppDriver app = AppDriver.withServer()) {
            PersonPre.saveFirstStatue(true);
            VoiceRoutes voices = VoiceRoutes.of(app.server);
            voices.publishVoice("男声朗读", "bible_cuv_simple", "CN", 1, 50);
            // Both voices share one version; only the second one's aid is kept, because the
            // expected play URL is built from it.
            String sister = voices.aidOf(voices.publishVoice("女声朗读", "bible_cuv_simple", "CN", 1, 50));
            app.startLauncher();
            // the page-number screen keeps the verse-voice list that side-by-side reading offers
            app.click("home_plan").waitUntil(() -> PersonPre.getVerseVoiceListVersion() == 2, 5000);
            // (the home buttons ignore a second tap within 1.5 s)
            app.back().pass(1600).click("last_read").waitFor("起初，神创造天地。", 5000);
            app.click("home_contrast").click("contrast_translate").waitFor("男声朗读", 3000);
            app.click("contrast_voice").waitFor("女声朗读", 3000).tap("女声朗读");
            app.waitFor("女声朗读", 3000).click("contrast_voice_speed");
            // The SeekBar is the third child (index 2) of the speed popup's content view, so a
            // change in that layout's child order breaks this cast.
            android.widget.SeekBar bar = (android.widget.SeekBar) ((android.view.ViewGroup) ((ContrastTranslateChooseActivity) app.current()).speedPopup.getContentView()).getChildAt(2);
            bar.setProgress(125);
            // The listener is called by hand with fromUser true, as a drag would report it;
            // progress 125 must show as 语速：1.50x below.
            org.robolectric.Shadows.shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 125, true);
            ((ContrastTranslateChooseActivity) app.current()).speedPopup.dismiss();
            // Settling lets the dismissed popup's update reach the label before it is checked.
            app.settle().waitFor("语速：1.50x", 3000).back();
            // a verse played side by side speaks in her voice
            assertTrue(app.current() instanceof ContrastActivity);
            // Plays Genesis 1:1 side by side, which loads a song into StarrySky for the URL check.
            app.waitFor("起初，神创造天地。", 3000).click("contrast_read");
            // (her place in the verse-voice list is 2)
            assertEquals(NumSetUtils.getContrastVoiceUrl(sister, "2", 1, 1, 1), StarrySky.with().getNowPlayingSongInfo().getSongUrl());
            app.waitFor("女声朗读", 3000);
        }
    }

    @Test
    public void a4_historyRecordOfTheHeldVoicePlaysItsChapter() throws Exception {
        try (AppDriver app = AppDriver.withServer()) {
            PersonPre.saveFirstStatue(true);
            // The returned id is the key the record's voice and MainActivity's voice map both use.
            String voice = VoiceRoutes.of(app.server).publishVoice("男声朗读", "bible_cuv_simple", "CN", 1, 50);
            // an earlier run listened to Genesis 5 with this voice
            VoiceRecordSaveDto record = new VoiceRecordSaveDto();
            record.sethId("bible_cuv_simple");
            record.setV(voice);
            record.setBn("创世记");
            record.setBm("创");
            record.setB(1);
            // The history card looked for later, 创 第5章, matches the 创 and chapter 5 stored in this
            // record.
            record.setC(5);
            record.setAllTime(60000);
            record.setRecordTime(System.currentTimeMillis());
            // Saved before the launcher starts, so the Listen tab finds it on its first load.
            VoiceRecordDao.getInstance(RuntimeEnvironment.getApplication()).saveOrUpdate(record);
            // the start loads the server's voices
            app.startLauncher().waitUntil(() -> ((MainActivity) app.current()).getAllVoiceItems().containsKey(voice), 5000);
            MainActivity main = (MainActivity) app.current();
            VoiceListItemDto item = main.getAllVoiceItems().get(voice);
            // the voice's follow data, as an earlier download leaves it
            PersonPre.saveVoiceDataVersion(item.getAid(), item.getVersion());
            new File(DownloadUtils.downVoiceFollow).mkdirs();
            new File(DownloadUtils.downVoiceFollow, item.getAid() + ".db").createNewFile();
            // ShadowMediaPlayer must know a data source before it can prepare it, so chapters 1
            // and 5 each get a 60000 ms entry.
            for (int c : new int[]{1, 5})
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(DownloadUtils.getMusicUrl(item.getAid(), 1, c)), new ShadowMediaPlayer.MediaInfo(60000, 0));
            // the Listen tab's history card opens the voice reader on the record's chapter
            app.click("tab_voice").waitFor("男声朗读", 5000).waitFor("创 第5章", 3000).tap("创 第5章");
            // (its chapter list is fetched first)
            app.waitUntil(() -> app.current() instanceof VoiceReadActivity, 3000);
            // The prompt must be dismissed before the title and playback are checked.
            app.waitFor("暂不开启", 3000).tap("暂不开启");
            app.waitFor("创世记 第5章", 3000);
            app.waitUntil(() -> playsChapter(5), 3000);
            // back on the Listen tab a moment later (the card ignores a second tap within 1.5 s)
            app.back().pass(1600);
            // again, now that the service holds the voice
            app.waitFor("创 第5章", 3000).tap("创 第5章");
            // An exact class match, so a subclass of the reader would fail.
            assertEquals(VoiceReadActivity.class, app.current().getClass());
            app.waitFor("创世记 第5章", 3000).waitUntil(() -> playsChapter(5), 3000);
        }
    }

    private static boolean playsChapter(int chapter) {
        // Checks that a song is loaded first, then compares its album id as text with the chapter,
        // then requires the player to be playing; any failed step returns false.
        return StarrySky.with().getNowPlayingSongInfo() != null && String.valueOf(chapter).equals(StarrySky.with().getNowPlayingSongInfo().getAlbumId()) && StarrySky.with().isPlaying();
    }

    @After
    public void forgetListening() {
        // Clears the listening history so the record saved in a4 cannot show up in a later test.
        VoiceRecordDao.getInstance(RuntimeEnvironment.getApplication()).deleteAll();
    }
}
