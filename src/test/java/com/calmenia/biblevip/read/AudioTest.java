package com.calmenia.biblevip.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SeekBar;

import com.calmenia.biblevip.AppDriver;
import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.dao.VoiceRecordDao;
import com.calmenia.httplib.dto.VoiceListItemDto;
import com.calmenia.httplib.dto.VoiceRecordSaveDto;

import com.lzx.starrysky.StarrySky;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubserver.VoiceRoutes;

/** The Listen tab's voice screens: a program's chapters and their download, finding voices, history and
 * downloaded programs, the voice reader's settings, the floating mini-player. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AudioTest {

    /** The listening history (an app database kept across runs in one JVM) and the player's speed start fresh in the next run. */
    @After
    public void forgetListening() {
        VoiceRecordDao.getInstance(RuntimeEnvironment.getApplication()).deleteAll();
        StarrySky.with().onDerailleur(false, 1f);
        // so is the floating player, which its library keeps in a static
        if (com.yhao.floatwindow.FloatWindow.get("voice_tag") != null) com.yhao.floatwindow.FloatWindow.destroy("voice_tag");
    }

    /** A later run with the backend up and one published voice of Genesis (3 chapters); the launcher is not started yet. */
    private static AppDriver laterRun() {
        AppDriver app = AppDriver.withServer();
        PersonPre.saveFirstStatue(true);
        return app;
    }

    /** The voice's follow data as an earlier download leaves it. */
    private static void followData(VoiceListItemDto item) throws Exception {
        PersonPre.saveVoiceDataVersion(item.getAid(), item.getVersion());
        new File(DownloadUtils.downVoiceFollow).mkdirs();
        new File(DownloadUtils.downVoiceFollow, item.getAid() + ".db").createNewFile();
    }

    /** Whether the player plays, waiting up to 3 s for it to start. */
    private static boolean playing(AppDriver app) {
        for (int i = 0; i < 30 && !StarrySky.with().isPlaying(); i++) app.pass(100);
        return StarrySky.with().isPlaying();
    }

    @Test
    public void a2_voiceProgramDownloadsItsBook() throws Exception {
        try (AppDriver app = laterRun()) {
            String voice = VoiceRoutes.of(app.server).publishVoice("男声朗读", "bible_cuv_simple", "CN", 1, 3);
            // the start loads the server's voices
            app.startLauncher().waitUntil(() -> ((MainActivity) app.current()).getAllVoiceItems().containsKey(voice), 5000);
            VoiceListItemDto item = ((MainActivity) app.current()).getAllVoiceItems().get(voice);
            followData(item);
            app.click("tab_voice").waitFor("男声朗读", 5000).tap("男声朗读");
            assertEquals(VoiceDetailActivity.class, app.current().getClass());
            app.waitFor("第1章", 5000).click("load_all").waitFor("全部删除", 5000);
            for (int c = 1; c <= 3; c++) assertTrue(new File(DownloadUtils.getMusicDownPath(1, c, item.getAid())).exists());
        }
    }

    @Test
    public void a3_searchFindsTheVoice() throws Exception {
        try (AppDriver app = laterRun()) {
            VoiceRoutes.of(app.server).publishVoice("男声朗读", "bible_cuv_simple", "CN", 1, 3);
            VoiceRoutes.of(app.server).publishVoice("女声朗读", "bible_cuv_simple", "CN", 1, 3);
            VoiceRoutes.of(app.server).publishHotKeyword("CN", "女声");
            app.startLauncher().click("tab_voice").waitFor("男声朗读", 5000).click("voice_search");
            assertEquals(VoiceSearchActivity.class, app.current().getClass());
            app.waitFor("女声", 3000).tap("女声");
            assertEquals(VoiceSearchResultActivity.class, app.current().getClass());
            app.waitFor("女声朗读", 3000);
            assertFalse(app.shows("男声朗读"));
            app.tap("女声朗读");
            assertEquals(VoiceDetailActivity.class, app.current().getClass());
        }
    }

    @Test
    public void a3_languageListShowsTheVoices() throws Exception {
        try (AppDriver app = laterRun()) {
            VoiceRoutes.of(app.server).publishVoice("男声朗读", "bible_cuv_simple", "CN", 1, 3);
            app.startLauncher().click("tab_voice").waitFor("男声朗读", 5000).click("tv_more_list");
            assertEquals(VoiceLanguageActivity.class, app.current().getClass());
            app.waitFor("简体中文", 3000).tap("展开").tap("男声朗读");
            assertEquals(VoiceDetailActivity.class, app.current().getClass());
        }
    }

    @Test
    public void a4_historyReopensTheRecord() throws Exception {
        try (AppDriver app = laterRun()) {
            String voice = VoiceRoutes.of(app.server).publishVoice("男声朗读", "bible_cuv_simple", "CN", 1, 50);
            // an earlier run listened to Genesis 5 with this voice
            VoiceRecordSaveDto record = new VoiceRecordSaveDto();
            record.sethId("bible_cuv_simple");
            record.setV(voice);
            record.setBn("创世记");
            record.setB(1);
            record.setC(5);
            record.setAllTime(60000);
            record.setRecordTime(System.currentTimeMillis());
            VoiceRecordDao.getInstance(RuntimeEnvironment.getApplication()).saveOrUpdate(record);
            app.startLauncher().click("tab_voice").waitFor("男声朗读", 5000);
            VoiceListItemDto item = ((MainActivity) app.current()).getAllVoiceItems().get(voice);
            followData(item);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(DownloadUtils.getMusicUrl(item.getAid(), 1, 5)), new ShadowMediaPlayer.MediaInfo(60000, 0));

            app.click("more_record");
            assertEquals(VoiceRecordActivity.class, app.current().getClass());
            app.waitFor("创世记 第5章", 3000).tap("创世记 第5章");
            assertEquals(VoiceReadActivity.class, app.current().getClass());
            app.waitFor("创世记 第5章", 3000);
        }
    }

    @Test
    public void a4_downloadedProgramsListsTheVoice() throws Exception {
        try (AppDriver app = laterRun()) {
            String voice = VoiceRoutes.of(app.server).publishVoice("男声朗读", "bible_cuv_simple", "CN", 1, 1);
            VoiceRoutes.of(app.server).publishVoice("女声朗读", "bible_cuv_simple", "CN", 1, 1);
            app.startLauncher().click("tab_voice").waitFor("男声朗读", 5000);
            VoiceListItemDto item = ((MainActivity) app.current()).getAllVoiceItems().get(voice);
            // an earlier run downloaded Genesis 1 of this voice
            File chapter = new File(DownloadUtils.getMusicDownPath(1, 1, item.getAid()));
            chapter.getParentFile().mkdirs();
            java.nio.file.Files.write(chapter.toPath(), new byte[]{1, 2, 3});

            app.click("voice_load");
            assertEquals(VoiceManagerActivity.class, app.current().getClass());
            app.waitFor("男声朗读", 3000);
            assertFalse(app.shows("女声朗读"));
            app.tap("男声朗读");
            assertEquals(VoiceDetailActivity.class, app.current().getClass());
        }
    }

    @Test
    public void a2_anotherVoicePlaysItsChosenChapter() throws Exception {
        try (AppDriver app = laterRun()) {
            String a = VoiceRoutes.of(app.server).publishVoice("男声朗读", "bible_cuv_simple", "CN", 1, 6);
            String b = VoiceRoutes.of(app.server).publishVoice("女声朗读", "bible_cuv_simple", "CN", 1, 6);
            app.startLauncher().click("tab_voice").waitFor("女声朗读", 5000);
            MainActivity main = (MainActivity) app.current();
            // voice A's chapter 5, then voice B's chapter 3, each from its program's chapter list
            for (String[] pick : new String[][]{{a, "男声朗读", "5"}, {b, "女声朗读", "3"}}) {
                openFromTheProgram(app, main, pick, 60000);
                assertTrue(playing(app));
                assertEquals(pick[0] + "%1%" + pick[2], StarrySky.with().getNowPlayingSongInfo().getSongId());
                while (!(app.current() instanceof MainActivity)) app.back();
            }
            // the history keeps each voice's chapter
            app.click("more_record");
            app.waitFor(" 第5章", 3000).waitFor(" 第3章", 3000);
        }
    }

    @Test
    public void a4_historyResumesTheOtherVoicesRecordOnItsChapter() throws Exception {
        try (AppDriver app = laterRun()) {
            String a = VoiceRoutes.of(app.server).publishVoice("男声朗读", "bible_cuv_simple", "CN", 1, 6);
            String b = VoiceRoutes.of(app.server).publishVoice("女声朗读", "bible_cuv_simple", "CN", 1, 3);
            app.startLauncher().click("tab_voice").waitFor("女声朗读", 5000);
            MainActivity main = (MainActivity) app.current();
            // voice A's chapter 5, then voice B's chapter 2 (B holds chapters 1-3), each played a moment from its program's chapter list
            for (String[] pick : new String[][]{{a, "男声朗读", "5"}, {b, "女声朗读", "2"}}) {
                openFromTheProgram(app, main, pick, 600000);
                app.waitUntil(() -> playing(app) && StarrySky.with().getPlayingPosition() >= 1000, 3000);
                while (!(app.current() instanceof MainActivity)) app.back();
            }
            // A's record in the history: the reader shows the chapter the player resumes
            app.click("more_record").waitFor("创世记 第5章", 3000).tap("创世记 第5章");
            assertEquals(VoiceReadActivity.class, app.current().getClass());
            app.waitFor("创世记 第5章", 3000);
            assertEquals(a + "%1%5", StarrySky.with().getNowPlayingSongInfo().getSongId());
            assertEquals(5, ((VoiceReadActivity) app.current()).getServiceBinder().getCurrentChapter());
        }
    }

    /** Opens a voice's chapter (pick: voice id, its name, the chapter) from its program's chapter list, with media of the given
     *  length for it: the voice reader shows the chapter's title. */
    private static void openFromTheProgram(AppDriver app, MainActivity main, String[] pick, int mediaMillis) throws Exception {
        VoiceListItemDto item = main.getAllVoiceItems().get(pick[0]);
        followData(item);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(DownloadUtils.getMusicUrl(item.getAid(), 1, Integer.parseInt(pick[2]))), new ShadowMediaPlayer.MediaInfo(mediaMillis, 0));
        app.tap(pick[1]).waitFor("第" + pick[2] + "章", 5000).tap("第" + pick[2] + "章");
        app.waitUntil(() -> app.current() instanceof VoiceReadActivity, 5000);
        if (app.shows("暂不开启")) app.tap("暂不开启");
        app.waitFor("创世记 第" + pick[2] + "章", 3000);
    }

    /** The phone's speech engine as slow as a phone's: it takes the texts and ends none within a test (Robolectric's ends
     *  each at once, and the reader would go round its chapters without end). */
    @Implements(TextToSpeech.class)
    public static class SlowSpeech extends ShadowTextToSpeech {
        static final List<String> spoken = new ArrayList<>();

        @Implementation
        @Override
        protected int speak(CharSequence text, int queueMode, Bundle params, String utteranceId) {
            spoken.add(text.toString());
            return TextToSpeech.SUCCESS;
        }
    }

    @Test
    @Config(shadows = SlowSpeech.class)
    public void r15_a1_machineReadingFromTheReadersVoicePopup() throws Exception {
        SlowSpeech.spoken.clear();
        try (AppDriver app = laterRun()) {
            String voice = VoiceRoutes.of(app.server).publishVoice("男声朗读", "bible_cuv_simple", "CN", 1, 3);
            // the start loads the server's voices
            app.startLauncher().waitUntil(() -> ((MainActivity) app.current()).getAllVoiceItems().containsKey(voice), 5000);
            VoiceListItemDto item = ((MainActivity) app.current()).getAllVoiceItems().get(voice);
            followData(item);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(DownloadUtils.getMusicUrl(item.getAid(), 1, 1)), new ShadowMediaPlayer.MediaInfo(600000, 0));
            app.click("last_read").waitFor("起初，神创造天地。", 5000);
            app.click("home_voice").waitFor("男声朗读", 3000);
            tapMachineReading(app);
            app.waitUntil(() -> app.current() instanceof VoiceReadActivity, 5000);
            if (app.shows("暂不开启")) app.tap("暂不开启");
            // the speech engine reads Genesis 1, under the app's own play notification; the recording stays silent
            app.waitFor("创世记 第1章", 3000);
            assertTrue(SlowSpeech.spoken.get(0).contains("起初"));
            assertFalse(StarrySky.with().isPlaying());
            NotificationManager notifications = (NotificationManager) app.current().getSystemService(Context.NOTIFICATION_SERVICE);
            assertEquals(app.current().getPackageName(), shadowOf(notifications).getNotification(2).contentView.getPackage());
            // pause, and play on
            assertTrue(app.click("play_voice").view("play_voice").isSelected());
            int said = SlowSpeech.spoken.size();
            assertFalse(app.click("play_voice").view("play_voice").isSelected());
            assertTrue(SlowSpeech.spoken.size() > said);
            // back to the person's voice, in the reader's settings
            app.click("voice_set").click("person_read");
            assertEquals(VoiceReadActivity.class, app.current().getClass());
            assertTrue(playing(app));
        }
    }

    /** Taps the voice popup's machine-reading cell (a man's icon; it shows no name), through its grid as a finger's tap goes. */
    private static void tapMachineReading(AppDriver app) {
        AdapterView<?> grid = (AdapterView<?>) app.view("voice_list");
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i), ai = cell.findViewById(R.id.ai_con);
            if (ai == null || !ai.isShown()) continue;
            int position = grid.getPositionForView(cell);
            grid.performItemClick(cell, position, grid.getItemIdAtPosition(position));
            app.settle();
            return;
        }
        throw new AssertionError("no machine-reading cell shown");
    }

    /** A published voice's first chapter, started from the main screen's drawer: the voice reader opens and plays it. */
    private static void playFromTheDrawer(AppDriver app) throws Exception {
        String voice = VoiceRoutes.of(app.server).publishVoice("男声朗读", "bible_cuv_simple", "CN", 1, 50);
        // the start loads the server's voices
        app.startLauncher().waitUntil(() -> ((MainActivity) app.current()).getAllVoiceItems().containsKey(voice), 5000);
        MainActivity main = (MainActivity) app.current();
        VoiceListItemDto item = main.getAllVoiceItems().get(voice);
        followData(item);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(DownloadUtils.getMusicUrl(item.getAid(), 1, 1)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        main.drawerLayout.openDrawer(Gravity.START, false);
        app.settle().pass(1000);
        app.waitUntil(() -> app.current() instanceof VoiceReadActivity, 3000);
        assertTrue(playing(app));
    }

    @Test
    public void a5_speedSetInTheReaderReachesThePlayer() throws Exception {
        try (AppDriver app = laterRun()) {
            playFromTheDrawer(app);
            // the reader offers its floating player once a day; not now
            app.waitFor("暂不开启", 3000).tap("暂不开启");

            app.click("voice_set");
            assertEquals(VoiceReadSetActivity.class, app.current().getClass());
            app.waitFor("1.00x", 1000).click("voice_speed");
            // the speed bar, dragged to 1.5x
            SeekBar bar = find(((VoiceReadSetActivity) app.current()).speedPopup.getContentView(), SeekBar.class);
            bar.setProgress(125);
            shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 125, true);
            app.settle().waitFor("1.50x", 1000);
            ((VoiceReadSetActivity) app.current()).speedPopup.dismiss();
            app.back();
            // the reader's player goes on at the new speed, which the Listen tab shows
            assertEquals(VoiceReadActivity.class, app.current().getClass());
            assertTrue(playing(app));
            app.back().click("tab_voice").waitFor("男声朗读 1.50x", 3000);
        }
    }

    @Test
    public void a6_floatingPlayerOpensTheMiniPlayer() throws Exception {
        try (AppDriver app = laterRun()) {
            // an earlier run chose the floating player and allowed it over other apps
            PersonPre.saveVoiceShowOutside(true);
            org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
            playFromTheDrawer(app);
            // back on the main screen the floating player shows; a tap opens the mini-player bar
            app.back().click("float_voice");
            assertEquals(VoiceLongActivity.class, app.current().getClass());
            app.waitFor("男声朗读 1.0x", 3000);
            assertTrue(app.shows("创 第1章"));
            // closing it (once the bar has slid in) stops the playing and takes the floating player away
            app.waitFor("关闭", 3000).tap("关闭").tapExactly("确定");
            // the dialog's button runs its listener from a message, which a pending frame may hold back a moment
            app.waitUntil(() -> !StarrySky.with().isPlaying(), 3000);
            assertEquals(null, com.yhao.floatwindow.FloatWindow.get("voice_tag"));
        }
    }

    @Test
    public void r15_a1_listenToTheChapterFromTheReaderWithItsFollowText() throws Exception {
        try (AppDriver app = laterRun()) {
            VoiceRoutes.of(app.server).publishVoice("男声朗读", "bible_cuv_simple", "CN", 1, 3);
            String voice = VoiceRoutes.of(app.server).publishVoice("女声朗读", "bible_cuv_simple", "CN", 1, 3);
            app.startLauncher().click("last_read").waitFor("起初，神创造天地。", 5000);
            app.click("home_voice").waitFor("女声朗读", 3000).tap("女声朗读");
            // the voice's follow text is downloaded first, then the voice reader opens on the chapter
            app.waitUntil(() -> app.current() instanceof VoiceReadActivity, 5000);
            app.waitFor("暂不开启", 3000).tap("暂不开启");
            app.waitFor("创世记 第1章", 3000);
            assertTrue(app.shows("起初，神创造天地。"));
            String aid = VoiceRoutes.of(app.server).aidOf(voice);
            assertTrue(new File(DownloadUtils.downVoiceFollow, aid + ".db").exists());
            assertEquals(1, PersonPre.getVoiceDataVersion(aid) > 0 ? 1 : 0);
        }
    }

    @Test
    public void a7_easyModeOpensTheReadAlong() throws Exception {
        try (AppDriver app = laterRun()) {
            VoiceRoutes.of(app.server).publishVoice("男声朗读", "bible_cuv_simple", "CN", 1, 3);
            // easy mode was chosen on an earlier run; the main screen binds the easy reader's service, which runs as Android runs it
            PersonPre.saveReadEasyMode(true);
            app.runService(VoiceService.class);
            app.startLauncher();
            MainActivity main = (MainActivity) app.current();
            main.drawerLayout.openDrawer(Gravity.START, false);
            app.settle();
            assertEquals(HorReadActivity.class, app.current().getClass());
            app.waitFor("起初，神创造天地。", 3000);
            assertTrue(app.shows("创世记 第1章"));
        }
    }

    /** The line-by-line reader from the drawer, on a Bible with audio: with the network gone its chapter download ends, the
     *  chapter no longer registered as loading. */
    @Test
    public void a7_lineReadersChapterDownloadWithoutNetworkEnds() throws Exception {
        try (AppDriver app = laterRun()) {
            VoiceRoutes.of(app.server).publishVoice("男声朗读", "bible_cuv_simple", "CN", 1, 3);
            VoiceRoutes.of(app.server).bibleAudio("bible_cuv_simple");
            PersonPre.saveReadEasyMode(true);
            PersonPre.saveReadVoiceMode(true);
            app.runService(VoiceService.class);
            app.startLauncher();
            ((MainActivity) app.current()).drawerLayout.openDrawer(Gravity.START, false);
            app.settle().waitUntil(() -> app.current() instanceof VerReadActivity, 3000);
            String key = ((VerReadActivity) app.current()).buildCacheKey(1);
            int loading = java.util.Collections.frequency(com.calmenia.biblevip.utils.ZBCache.getLoadList(), key);
            app.server.stop();
            app.click("down_container").waitUntil(() -> java.util.Collections.frequency(com.calmenia.biblevip.utils.ZBCache.getLoadList(), key) == loading, 3000);
        }
    }

    private static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) return cls.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), cls);
                if (found != null) return found;
            }
        return null;
    }

    /** A chapter's download from its program's list while the voice's follow text is still missing: the follow text is fetched
     *  and unpacked first, then the chapter downloads, and nothing plays (the user asked for a download only). */
    @Test
    public void a2_chapterDownloadFetchesTheFollowTextAndPlaysNothing() throws Exception {
        try (AppDriver app = laterRun()) {
            String voice = VoiceRoutes.of(app.server).publishVoice("男声朗读", "bible_cuv_simple", "CN", 1, 3);
            app.startLauncher().waitUntil(() -> ((MainActivity) app.current()).getAllVoiceItems().containsKey(voice), 5000);
            VoiceListItemDto item = ((MainActivity) app.current()).getAllVoiceItems().get(voice);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(DownloadUtils.getMusicUrl(item.getAid(), 1, 1)), new ShadowMediaPlayer.MediaInfo(600000, 0));
            app.click("tab_voice").waitFor("男声朗读", 5000).tap("男声朗读");
            app.waitFor("第1章", 5000).click("download_img");
            File chapter = new File(DownloadUtils.getMusicDownPath(1, 1, item.getAid()));
            app.waitUntil(chapter::exists, 5000);
            assertTrue(new File(DownloadUtils.downVoiceFollow, item.getAid() + ".db").exists());
            assertEquals(VoiceDetailActivity.class, app.current().getClass());
            assertFalse(playing(app));
        }
    }

    /** Deleting all of a program's audio after its book was downloaded: the files go and the book's button offers the download again. */
    @Test
    public void a2_deletingAllAudioOffersTheBookDownloadAgain() throws Exception {
        try (AppDriver app = laterRun()) {
            String voice = VoiceRoutes.of(app.server).publishVoice("男声朗读", "bible_cuv_simple", "CN", 1, 3);
            app.startLauncher().waitUntil(() -> ((MainActivity) app.current()).getAllVoiceItems().containsKey(voice), 5000);
            VoiceListItemDto item = ((MainActivity) app.current()).getAllVoiceItems().get(voice);
            followData(item);
            app.click("tab_voice").waitFor("男声朗读", 5000).tap("男声朗读");
            app.waitFor("第1章", 5000).click("load_all").waitFor("全部删除", 5000);
            app.click("delete_all").tapExactly("确定").waitFor("全部下载", 3000);
            assertFalse(app.shows("全部删除"));
            assertFalse(new File(DownloadUtils.getMusicDownPath(1, 1, item.getAid())).exists());
        }
    }

    /** The downloaded programs' clear-all: shown while a program is downloaded, it removes every downloaded chapter. */
    @Test
    public void a4_downloadedProgramsAreAllCleared() throws Exception {
        try (AppDriver app = laterRun()) {
            String voice = VoiceRoutes.of(app.server).publishVoice("男声朗读", "bible_cuv_simple", "CN", 1, 1);
            app.startLauncher().click("tab_voice").waitFor("男声朗读", 5000);
            VoiceListItemDto item = ((MainActivity) app.current()).getAllVoiceItems().get(voice);
            // an earlier run downloaded Genesis 1 of this voice
            File chapter = new File(DownloadUtils.getMusicDownPath(1, 1, item.getAid()));
            chapter.getParentFile().mkdirs();
            java.nio.file.Files.write(chapter.toPath(), new byte[]{1, 2, 3});

            app.click("voice_load").waitFor("男声朗读", 3000).click("clear_all").tapExactly("确定");
            assertFalse(chapter.exists());
            assertFalse(app.shows("男声朗读"));
        }
    }

    /** Clearing the listening history while a voice plays: the playing voice's record stays, the history shows it again. */
    @Test
    public void a4_clearingTheHistoryKeepsThePlayingVoicesRecord() throws Exception {
        try (AppDriver app = laterRun()) {
            String voice = VoiceRoutes.of(app.server).publishVoice("男声朗读", "bible_cuv_simple", "CN", 1, 6);
            app.startLauncher().click("tab_voice").waitFor("男声朗读", 5000);
            MainActivity main = (MainActivity) app.current();
            openFromTheProgram(app, main, new String[]{voice, "男声朗读", "5"}, 600000);
            assertTrue(playing(app));
            while (!(app.current() instanceof MainActivity)) app.back();
            app.click("more_record").waitFor("创世记 第5章", 3000).click("clear_all").tapExactly("确定");
            app.waitUntil(() -> app.current() instanceof MainActivity, 3000);
            app.click("more_record");
            assertEquals(VoiceRecordActivity.class, app.current().getClass());
            app.waitFor("创世记 第5章", 3000);
        }
    }

    /** Machine reading of a chapter, started from the reader's voice popup on that chapter (the last one read). */
    private static void machineReading(AppDriver app, int book, int chapter, String title) throws Exception {
        String voice = VoiceRoutes.of(app.server).publishVoice("男声朗读", "bible_cuv_simple", "CN", book, chapter);
        app.startLauncher().waitUntil(() -> ((MainActivity) app.current()).getAllVoiceItems().containsKey(voice), 5000);
        followData(((MainActivity) app.current()).getAllVoiceItems().get(voice));
        PersonPre.saveReadRecord(new com.calmenia.biblevip.utils.dao.BibleReadDao().getPosition("bible_cuv_simple", book, chapter));
        app.click("last_read").waitUntil(() -> app.current() instanceof com.calmenia.biblevip.home.activity.MainReadActivity, 5000);
        app.click("home_voice").waitFor("男声朗读", 3000);
        tapMachineReading(app);
        app.waitUntil(() -> app.current() instanceof VoiceReadActivity, 5000);
        if (app.shows("暂不开启")) app.tap("暂不开启");
        app.waitFor(title, 3000);
    }

    @Test
    @Config(shadows = SlowSpeech.class)
    public void a1_machineReadingGivesTheSpeechEngineEveryVerseOfALongChapter() throws Exception {
        SlowSpeech.spoken.clear();
        try (AppDriver app = laterRun()) {
            // Psalm 119 has 176 verses (the sample Bible's are empty, read as their numbers)
            machineReading(app, 19, 119, "诗篇 第119章");
            app.waitUntil(() -> !SlowSpeech.spoken.isEmpty(), 3000);
            assertEquals("176", SlowSpeech.spoken.get(SlowSpeech.spoken.size() - 1));
        }
    }

    @Test
    @Config(shadows = SlowSpeech.class)
    public void a1_theMachineReadingNotificationsPlayButtonPauses() throws Exception {
        SlowSpeech.spoken.clear();
        try (AppDriver app = laterRun()) {
            machineReading(app, 1, 1, "创世记 第1章");
            assertFalse(app.view("play_voice").isSelected());
            // in the shade, the play notification's play/pause button: the reading pauses and the notification stays
            NotificationManager notifications = (NotificationManager) app.current().getSystemService(Context.NOTIFICATION_SERVICE);
            tapNotificationButton(shadowOf(notifications).getNotification(2).contentView, R.id.img_notifyPlayOrPause);
            app.settle().pass(300);
            assertTrue(app.view("play_voice").isSelected());
            assertTrue(shadowOf(notifications).getNotification(2) != null);
        }
    }

    /** A tap on a button of a notification's own layout: the shade sends what the app set on that button's click. */
    private static void tapNotificationButton(android.widget.RemoteViews views, int viewId) throws Exception {
        java.lang.reflect.Field actions = android.widget.RemoteViews.class.getDeclaredField("mActions");
        actions.setAccessible(true);
        for (Object action : (List<?>) actions.get(views)) {
            if (!action.getClass().getSimpleName().equals("SetOnClickResponse")) continue;
            java.lang.reflect.Field id = action.getClass().getSuperclass().getDeclaredField("mViewId");
            id.setAccessible(true);
            if (id.getInt(action) != viewId) continue;
            java.lang.reflect.Field response = action.getClass().getDeclaredField("mResponse");
            response.setAccessible(true);
            Object clicked = response.get(action);
            java.lang.reflect.Field intent = clicked.getClass().getDeclaredField("mPendingIntent");
            intent.setAccessible(true);
            ((android.app.PendingIntent) intent.get(clicked)).send();
            return;
        }
        throw new AssertionError("nothing set on that button's click");
    }
}
