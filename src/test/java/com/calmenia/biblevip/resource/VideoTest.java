package com.calmenia.biblevip.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.calmenia.biblevip.AppDriver;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.PersonPre;

import com.calmenia.biblevip.video.activity.SeriesDetailActivity;
import com.calmenia.biblevip.video.activity.SeriesManageActivity;
import com.calmenia.biblevip.video.activity.VideoDetailActivity;
import com.calmenia.biblevip.video.activity.VideoDownloadActivity;
import com.calmenia.biblevip.video.activity.VideoManageActivity;
import com.calmenia.biblevip.video.activity.VideoSpeakerActivity;
import com.tencent.liteav.demo.superplayer.SuperPlayerModel;
import com.tencent.liteav.demo.superplayer.SuperPlayerView;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.ResourceRoutes;
import stubserver.TabRoutes;

/** Video study (Video tab): series, speakers, the player, downloads, history. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VideoTest {

    /** A later run whose server has one recommended series container with a series of three videos. */
    private static AppDriver videoTab() {
        AppDriver driver = AppDriver.withServer();
        TabRoutes.of(driver.server).publishVideoTop("约翰福音讲解");
        PersonPre.saveFirstStatue(true);
        AppDriver app = driver.startLauncher();
        app.waitUntil(() -> PersonPre.geVideoTopData().contains("约翰福音讲解"), 8000);
        String top = PersonPre.geVideoTopData().replaceAll(".*\"id\":(\\d+).*", "$1");
        ResourceRoutes.of(app.server).addSeries(top, "生命之道", "王牧师", "W", 3);
        app.click("tab_video").waitFor("约翰福音讲解", 5000);
        return app;
    }

    @Test
    public void h1_browseAndSearchSeries() {
        try (AppDriver app = videoTab()) {
            app.tap("约翰福音讲解");
            assertTrue(app.current() instanceof SeriesDetailActivity);
            app.waitFor("生命之道", 3000);
            assertTrue(app.shows("3集"));
            app.back();
            // a search by the speaker's name finds the series too
            app.click("video_search").type("search_edit", "王牧师").click("video_search_tv");
            assertTrue(app.current() instanceof SeriesDetailActivity);
            app.waitFor("生命之道", 3000);
        }
    }

    @Test
    public void h1_bookGroupsAsFirstDrawnHaveNoOverviewGap() {
        try (AppDriver app = videoTab()) {
            // the Old Testament groups shown first are laid out as book groups (the overview's top gap is left out)
            assertEquals(View.GONE, app.view("video_space_v").getVisibility());
        }
    }

    private static String firstVideoUrl(AppDriver app) {
        SuperPlayerModel model = ((SuperPlayerView) app.view("superVodPlayerView")).getmCurrentSuperPlayerModel();
        return model == null ? "" : model.url;
    }

    @Test
    public void h3_watchAndListenToASeries() {
        try (AppDriver app = videoTab()) {
            app.tap("约翰福音讲解").waitFor("生命之道", 3000).tap("生命之道");
            assertTrue(app.current() instanceof VideoDetailActivity);
            app.waitFor("生命之道 第3集", 3000);
            assertTrue(app.shows("王牧师"));
            // the first video plays from the server's files, and its play is counted
            app.waitUntil(() -> firstVideoUrl(app).contains("/videos/"), 3000);
            assertTrue(firstVideoUrl(app), firstVideoUrl(app).startsWith(app.server.host() + "/videos/") && firstVideoUrl(app).contains("/video."));
            String first = firstVideoUrl(app).split("/videos/")[1].split("/")[0];
            app.waitUntil(() -> ResourceRoutes.of(app.server).videoCount(first, "0") == 1, 3000);
            // the share link is copied, on the share host the server names, and the share is counted
            app.click("video_share_ll").tap("复制链接");
            app.waitUntil(() -> ResourceRoutes.of(app.server).videoCount(first, "1") == 1, 3000);
            android.content.ClipboardManager clip = (android.content.ClipboardManager) app.current().getSystemService(android.content.Context.CLIPBOARD_SERVICE);
            // the link is copied when the share host's answer lands, which may come after the count's
            app.waitUntil(() -> clip.getPrimaryClip() != null, 3000);
            String link = clip.getPrimaryClip().getItemAt(0).getText().toString();
            assertTrue(link, link.startsWith(app.server.host() + "/ShareVideo.html?msg="));
            // audio mode plays the sound track instead
            app.click("ll_video_audio_switch").tapExactly("确定");
            app.waitUntil(() -> firstVideoUrl(app).contains("/audio/"), 3000);
        }
    }

    @Test
    public void h2_speakersAToZ() {
        try (AppDriver app = videoTab()) {
            app.click("video_speaker_rl");
            assertTrue(app.current() instanceof VideoSpeakerActivity);
            app.waitFor("王牧师", 3000);
            assertTrue(app.shows("W"));
            app.tap("王牧师");
            assertTrue(app.current() instanceof SeriesDetailActivity);
            app.waitFor("生命之道", 3000);
            // back on the list, the speaker is also among the recently seen ones
            app.back();
            assertEquals(1, PersonPre.getVideoSpeakerRecords().size());
            assertTrue(app.shows(app.current().getString(com.calmenia.biblevip.R.string.see_ofen)));
        }
    }

    @Test
    public void h5_watchHistoryReopensAVideo() {
        try (AppDriver app = videoTab()) {
            app.tap("约翰福音讲解").waitFor("生命之道", 3000).tap("生命之道");
            app.waitFor("生命之道 第3集", 3000);
            app.back().back();
            assertFalse(app.current() instanceof VideoDetailActivity);
            // the watch history lists the series, then its watched video, which plays again
            app.click("video_record");
            assertTrue(app.current() instanceof SeriesManageActivity);
            app.waitFor("共3集", 2000).tap("生命之道");
            assertTrue(app.current() instanceof VideoManageActivity);
            assertFalse(app.shows("暂无记录"));
            app.tap("生命之道 第1集");
            assertTrue(app.current() instanceof VideoDetailActivity);
            app.waitUntil(() -> firstVideoUrl(app).contains("/videos/"), 3000);
        }
    }

    @Test
    public void h4_downloadAVideoForOfflineUse() {
        try (AppDriver app = videoTab()) {
            app.tap("约翰福音讲解").waitFor("生命之道", 3000).tap("生命之道");
            app.waitFor("生命之道 第3集", 3000).click("video_detail_navi_right_ll");
            assertTrue(app.current() instanceof VideoDownloadActivity);
            app.waitFor("标清", 2000).tap("生命之道 第2集").click("video_download_ll");
            app.waitUntil(() -> PersonPre.getVideoDownloadRecords().size() == 1, 3000);
            File saved = new File(DownloadUtils.videoSave + "/0", PersonPre.getVideoDownloadRecords().get(0).id + ".mp4");
            app.waitUntil(saved::exists, 3000).waitUntil(() -> !app.shows("生命之道 第2集"), 3000);
            // the downloads list on the Video tab has the series and its downloaded video
            app.back().back().back();
            app.click("video_already_download_ll");
            assertTrue(app.current() instanceof SeriesManageActivity);
            app.waitFor("生命之道", 2000).tap("生命之道");
            assertTrue(app.current() instanceof VideoManageActivity);
            app.waitFor("生命之道 第2集", 2000);
            assertFalse(app.shows("生命之道 第1集"));
        }
    }

    @Test
    public void h4_aSoundTrackSizeNotPublishedStillShowsAsSound() {
        try (AppDriver app = videoTab()) {
            // a series without its standard-quality sound track
            int id = ResourceRoutes.of(app.server).addSeries("0", "晨光诗篇", "李牧师", "L", 1);
            com.google.gson.JsonObject series = com.google.gson.JsonParser.parseString("{\"id\":" + id + ",\"title\":\"晨光诗篇\",\"nickname\":\"李牧师\","
                    + "\"letter\":\"L\",\"summary\":\"\",\"icon\":\"\",\"cover\":\"\",\"total\":1,\"sorts\":1,\"tag\":0,"
                    + "\"st\":\"标清\",\"mt\":\"高清\",\"lt\":\"超清\",\"ust\":\"\",\"umt\":\"较高音质\",\"ult\":\"高音质\"}").getAsJsonObject();
            app.server.route("/system/video/study/find/items", r -> List.of(series));
            app.tap("约翰福音讲解").waitFor("晨光诗篇", 3000).tap("晨光诗篇");
            app.waitFor("晨光诗篇 第1集", 3000).click("video_more_ll").click("video_more_download_select_ll").waitFor("标清(", 2000);
            // each size's pair is a video and a sound choice, the missing one included
            String sound = app.current().getString(R.string.bible_voice);
            assertEquals(app.texts().toString(), 3, app.texts().stream().filter(sound::equals).count());
        }
    }

    @Test
    public void h4_aSecondTapOnDownloadWhileItRunsDownloadsNothingMore() {
        try (AppDriver app = videoTab()) {
            app.tap("约翰福音讲解").waitFor("生命之道", 3000).tap("生命之道");
            app.waitFor("生命之道 第3集", 3000).click("video_detail_navi_right_ll");
            app.waitFor("标清", 2000).tap("生命之道 第2集");
            // the media host answers slowly, so the download still runs at the second tap
            app.server.routePrefix("/videos/", r -> {
                Thread.sleep(3000);
                return new stubserver.BackendServer.Raw(200, "video/mp4", "video".getBytes());
            });
            app.click("video_download_ll").click("video_download_ll");
            app.waitUntil(() -> PersonPre.getVideoDownloadRecords().size() == 1, 8000).pass(4000);
            assertEquals(1, PersonPre.getVideoDownloadRecords().size());
            assertEquals(1, app.server.requests().stream().filter(q -> q.contains("/videos/")).count());
        }
    }

    @Test
    public void h4_aFailedDownloadIsNotKeptAsDownloaded() {
        try (AppDriver app = videoTab()) {
            app.tap("约翰福音讲解").waitFor("生命之道", 3000).tap("生命之道");
            app.waitFor("生命之道 第3集", 3000);
            // the media host fails every file from now on
            app.server.routePrefix("/videos/", r -> new stubserver.BackendServer.Raw(503, "text/plain", new byte[0]));
            app.click("video_more_ll").click("video_more_download_select_ll").tap("标清(");
            app.waitUntil(() -> app.server.requests().stream().anyMatch(q -> q.contains("/videos/")), 3000).pass(500);
            // the failed download leaves no record, so nothing shows as downloaded or plays from a missing file
            assertTrue(PersonPre.getVideoDownloadRecords().isEmpty());
        }
    }
}
