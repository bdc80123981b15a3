/*
 * Tests of playback as started from the main screen, driven through AppDriver against its test
 * server. Each test publishes a voice on the server before the launch so that MainActivity's voice
 * map holds it, then calls playable() to store that voice's follow data and register the chapter
 * audio with Robolectric's media player shadow. Playback is started from the left drawer, the
 * last-listen entry, the notification buttons or a pushed notice. assertPlaying() then checks the
 * reader screen, StarrySky's playing state and the chapter held by the voice-read binder. Shadows
 * set up before an action (media info, a player create listener, the overlay setting) decide what
 * the app can play.
 */
package com.calmenia.biblevip.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Network;
import android.view.Gravity;

import com.calmenia.biblevip.AppDriver;
import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.read.VoiceLongActivity;
import com.calmenia.biblevip.read.VoiceReadActivity;
import com.calmenia.biblevip.mine.message.MessageCenterActivity;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.dao.VoiceRecordDao;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.VoiceListItemDto;
import com.calmenia.httplib.dto.VoiceRecordSaveDto;

import com.lzx.starrysky.SongInfo;
import com.yhao.floatwindow.FloatWindow;
import com.lzx.starrysky.StarrySky;
import com.mob.pushsdk.MobPush;
import com.mob.pushsdk.MobPushNotifyMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.HashMap;

import stubserver.VoiceRoutes;

/** Listening from the main screen: the Listen tab, continue listening, the now-playing button,
 * the notification's playback buttons, resuming after reconnect and a push while the app runs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ListenTest {

    /** A later run (first-run screens done) with the backend up; the launcher is not started yet. */
    private static AppDriver laterRun() {
        // Unlike the login helper, this leaves the launch to each test, so server data can be
        // published before the app starts.
        AppDriver app = AppDriver.withServer();
        PersonPre.saveFirstStatue(true);
        return app;
    }

    @Test
    public void t7_listenTabShowsTheServersVoices() {
        try (AppDriver app = laterRun()) {
            // The voice is published before startLauncher, because the Listen tab shows what the
            // launch loads from the server.
            VoiceRoutes.of(app.server).publishVoice("男声朗读", "cuv", "CN", 43, 21);
            app.startLauncher();
            app.click("tab_voice").waitFor("男声朗读", 5000);
        }
    }

    @Test
    public void s6_leftDrawerPlaysTheChapterBeingRead() throws Exception {
        try (AppDriver app = laterRun()) {
            String voice = VoiceRoutes.of(app.server).publishVoice("男声朗读", "bible_cuv_simple", "CN", 1, 50);
            // the start loads the server's voices
            app.startLauncher().waitUntil(() -> ((MainActivity) app.current()).getAllVoiceItems().containsKey(voice), 5000);
            MainActivity main = (MainActivity) app.current();
            // This must run before the drawer opens, because opening it starts playback of chapter
            // 1.
            playable(app, main.getAllVoiceItems().get(voice), 1);

            // the home tab reads Genesis 1; the left drawer is the listen entry
            main.drawerLayout.openDrawer(Gravity.START, false);
            app.settle().pass(1000);
            assertPlaying(app, main, 1);
        }
    }

    @Test
    public void s6_leftDrawerPlaysTheChapterWhenTheLastListenedVoiceIsGone() throws Exception {
        try (AppDriver app = laterRun()) {
            String voice = VoiceRoutes.of(app.server).publishVoice("男声朗读", "bible_cuv_simple", "CN", 1, 50);
            // an earlier run listened with a voice the server no longer offers
            VoiceRecordSaveDto record = new VoiceRecordSaveDto();
            record.sethId("bible_cuv_simple");
            // "withdrawn" is a voice id the server does not publish, so the saved record and
            // reading voice point at a voice the app cannot find.
            record.setV("withdrawn");
            record.setB(1);
            record.setC(5);
            VoiceRecordDao.getInstance(RuntimeEnvironment.getApplication()).saveOrUpdate(record);
            PersonPre.saveReadingBibleId("bible_cuv_simple");
            PersonPre.saveReadingVoiceId("withdrawn");
            app.startLauncher().waitUntil(() -> ((MainActivity) app.current()).getAllVoiceItems().containsKey(voice), 5000);
            MainActivity main = (MainActivity) app.current();
            playable(app, main.getAllVoiceItems().get(voice), 1);

            main.drawerLayout.openDrawer(Gravity.START, false);
            app.settle().pass(1000);
            assertPlaying(app, main, 1);
        }
    }

    @Test
    public void t6_continueListeningPlaysTheLastListenedChapter() throws Exception {
        try (AppDriver app = laterRun()) {
            String voice = VoiceRoutes.of(app.server).publishVoice("男声朗读", "bible_cuv_simple", "CN", 1, 50);
            // an earlier run listened to Genesis 5 with this voice
            VoiceRecordSaveDto record = new VoiceRecordSaveDto();
            record.sethId("bible_cuv_simple");
            record.setV(voice);
            record.setBn("创世记");
            record.setB(1);
            record.setC(5);
            record.setRecordTime(System.currentTimeMillis());
            VoiceRecordDao.getInstance(RuntimeEnvironment.getApplication()).saveOrUpdate(record);
            app.pass(300);
            // The last-listen entry joins the record's book name and chapter, so "创世记" with
            // chapter 5 shows as "创世记第5章".
            app.startLauncher().waitFor("创世记第5章", 3000);
            MainActivity main = (MainActivity) app.current();
            // Only chapter 5 is registered for playback here, because the last-listen entry
            // resumes that chapter.
            playable(app, main.getAllVoiceItems().get(voice), 5);

            app.click("last_listen").pass(1000);
            assertPlaying(app, main, 5);
        }
    }

    @Test
    public void s9_nowPlayingButtonOpensTheVoicePanel() throws Exception {
        try (AppDriver app = laterRun()) {
            // With overlays allowed, the reader can put up the now-playing button that this test
            // needs.
            ShadowSettings.setCanDrawOverlays(true);
            String voice = VoiceRoutes.of(app.server).publishVoice("男声朗读", "bible_cuv_simple", "CN", 1, 50);
            // the start loads the server's voices
            app.startLauncher().waitUntil(() -> ((MainActivity) app.current()).getAllVoiceItems().containsKey(voice), 5000);
            MainActivity main = (MainActivity) app.current();
            playable(app, main.getAllVoiceItems().get(voice), 1);
            main.drawerLayout.openDrawer(Gravity.START, false);
            app.settle().pass(1000);
            // Playback leaves VoiceReadActivity on screen, and going back from it must return to
            // MainActivity with the button showing.
            app.waitUntil(() -> app.current() instanceof VoiceReadActivity, 3000);

            // with the overlay allowed the reader puts up the now-playing button; it shows once back on the main screen
            app.back();
            assertEquals(MainActivity.class, app.current().getClass());
            assertTrue(FloatWindow.get("voice_tag").isShowing());
            FloatWindow.get("voice_tag").getView().performClick();
            app.settle();
            assertEquals(VoiceLongActivity.class, app.current().getClass());
            // The voice panel shows the voice name and the chapter as "创 第1章".
            app.waitFor("男声朗读", 3000).waitFor("创 第1章", 3000);
        } finally {
            FloatWindow.destroy("voice_tag"); // the stand-in keeps its windows in a static map
        }
    }

    @Test
    public void s14_playbackResumesWhenTheNetworkReturns() throws Exception {
        try (AppDriver app = laterRun()) {
            String voice = VoiceRoutes.of(app.server).publishVoice("男声朗读", "bible_cuv_simple", "CN", 1, 50);
            // the start loads the server's voices
            app.startLauncher().waitUntil(() -> ((MainActivity) app.current()).getAllVoiceItems().containsKey(voice), 5000);
            MainActivity main = (MainActivity) app.current();
            VoiceListItemDto item = main.getAllVoiceItems().get(voice);
            playable(app, item, 1);
            // A one-element array lets the create listener below hand the shadow out of the
            // lambda.
            ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
            // The listener is set before the drawer opens, so it captures the player that the
            // playback creates.
            ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = shadow);
            main.drawerLayout.openDrawer(Gravity.START, false);
            app.settle().pass(1000);
            assertPlaying(app, main, 1);

            // the network goes while playing and the stream breaks with it
            ConnectivityManager cm = (ConnectivityManager) app.current().getSystemService(Context.CONNECTIVITY_SERVICE);
            Network network = cm.getActiveNetwork();
            // Every registered network callback hears the loss, as the app's own callback would.
            for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) callback.onLost(network);
            // An IO error on the player stands for the broken stream, and after it the player is
            // expected to stop.
            player[0].invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            app.settle();
            assertFalse(StarrySky.with().isPlaying());

            // When the network returns, playback must resume on the same chapter and not start
            // over elsewhere.
            for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) callback.onAvailable(network);
            app.pass(1000);
            assertTrue(StarrySky.with().isPlaying());
            assertEquals(1, main.getVoiceReadBinder().getCurrentChapter());
        }
    }

    @Test
    public void s13_notificationButtonsPauseAndResumePlayback() {
        try (AppDriver app = laterRun().startLauncher()) {
            // A chapter playing, as the app's voice player leaves it (a server audio file).
            String url = app.server.host() + "/audios/a1/43/c/1.mp3";
            // The URL is registered with a 60 s duration and no preparation delay; the media
            // player shadow prepares only registered sources.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
            SongInfo song = new SongInfo();
            song.setSongId("43-1");
            song.setSongUrl(url);
            song.setSongName("约翰福音 第1章");
            // Playback is started through StarrySky directly, with no reader screen, so only its
            // notification controls it.
            StarrySky.with().playMusicByInfo(song);
            app.pass(500);
            assertTrue(StarrySky.with().isPlaying());

            // The notification buttons are found by title, and the play state is checked after
            // each tap.
            press(app, "Pause");
            assertFalse(StarrySky.with().isPlaying());
            press(app, "Play");
            assertTrue(StarrySky.with().isPlaying());
        }
    }

    @Test
    public void s11_openedPushNoticeShowsTheMessageCenter() {
        try (AppDriver app = laterRun().startLauncher()) {
            HashMap<String, String> extras = new HashMap<>();
            // pushData is JSON whose path "notice" must lead to the message center when the notice
            // is opened.
            extras.put("pushData", "{\"path\":\"notice\",\"id\":\"7\"}");
            MobPush.notifyOpened(app.current(), new MobPushNotifyMessage("通知", "新的系统通知", extras));
            app.pass(500);
            assertEquals(MessageCenterActivity.class, app.current().getClass());
        }
    }

    /** The voice's follow data as an earlier download leaves it, and its Genesis chapter audio on the server. */
    private static void playable(AppDriver app, VoiceListItemDto item, int chapter) throws Exception {
        // The stored data version is set to the item's version, and an empty <aid>.db file is
        // created in the follow folder.
        PersonPre.saveVoiceDataVersion(item.getAid(), item.getVersion());
        new File(DownloadUtils.downVoiceFollow).mkdirs();
        new File(DownloadUtils.downVoiceFollow, item.getAid() + ".db").createNewFile();
        // The URL is built for book 1 and the given chapter, so only that Genesis chapter can be
        // prepared by the player shadow.
        String url = DownloadUtils.getMusicUrl(item.getAid(), 1, chapter);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /** The voice reader shows and plays this chapter of Genesis. */
    private static void assertPlaying(AppDriver app, MainActivity main, int chapter) {
        // Each wait polls up to 3 s, and the order matters: the reader must open and show the
        // chapter title before the playing state is checked.
        app.waitUntil(() -> app.current() instanceof VoiceReadActivity, 3000);
        app.waitFor("创世记 第" + chapter + "章", 3000);
        app.waitUntil(() -> StarrySky.with().isPlaying(), 3000);
        // The binder's book must be 1, which is Genesis, whatever the chapter.
        assertEquals(1, main.getVoiceReadBinder().getCurrentBook());
        assertEquals(chapter, main.getVoiceReadBinder().getCurrentChapter());
    }

    /** Taps the play notification's button with this title. */
    private static void press(AppDriver app, String title) {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Every posted notification is searched, and those without actions are skipped.
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (n.actions == null) continue;
            for (Notification.Action a : n.actions) {
                // contentEquals compares the text of the CharSequence title, whatever its span
                // type.
                if (title.contentEquals(a.title)) {
                    try {
                        // Sending the button's PendingIntent has the same effect as tapping it.
                        a.actionIntent.send();
                    } catch (android.app.PendingIntent.CanceledException e) {
                        throw new AssertionError(e);
                    }
                    // Only the first matching button is pressed, then 300 ms pass so the player
                    // can react before the caller checks it.
                    app.pass(300);
                    return;
                }
            }
        }
        // Reached only when no notification has a button with this title.
        throw new AssertionError("no notification button " + title);
    }
}
