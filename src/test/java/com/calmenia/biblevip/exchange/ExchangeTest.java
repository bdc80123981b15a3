package com.calmenia.biblevip.exchange;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calmenia.biblevip.AppDriver;
import com.calmenia.biblevip.idea.IdeasTest;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.PersonPre;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubserver.IdeaRoutes;
import stubserver.OssRoutes;

/** The community web app, from the Discover tab's community entry. The page itself runs no script
 * here, so where the page asks the app for something (its bible://service/... links) the test asks as the page does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ExchangeTest {

    /** A later run, logged in as nickName; the community opened from the Discover tab. */
    static AppDriver community(String nickName) {
        AppDriver app = AppDriver.withServer();
        PersonPre.saveFirstStatue(true);
        IdeasTest.loggedIn(app, nickName);
        app.startLauncher();
        // the Discover tab shows the community entry once the main screen's start-up community version check has
        // answered (the bundle is unpacked at start and again with a first answer)
        app.waitUntil(() -> !PersonPre.getExchangeVersionData().isEmpty(), 5000);
        app.click("tab_function").click("layout_exchange");
        assertTrue(app.current() instanceof ExchangeMainActivity);
        return app;
    }

    @Test
    public void e1_openTheCommunityFromDiscover() {
        try (AppDriver app = community("Phoebe")) {
            String page = IdeasTest.shownPage(app);
            assertTrue(page, page.startsWith("file:///" + AppConstants.downloadHomeHtml + "/community/index.html#/community/center?language="));
            assertTrue(page, page.contains("&host=" + app.server.host()) && page.endsWith("&userId=" + PersonPre.getUserID()));
            // the page loads, then keeps the app's like lists in step: a comment like is a comment like
            android.webkit.WebView web = (android.webkit.WebView) app.view("exchange_web");
            org.robolectric.Shadows.shadowOf(web).getWebViewClient().onPageFinished(web, page);
            IdeasTest.pageAsks(app, "exchange_web", "bible://service/post/through/likes/comm?id=77&callback=done");
            assertTrue(com.calmenia.biblevip.utils.PersonalPre.getCommentLikeList().contains("77"));
            assertTrue(!com.calmenia.biblevip.utils.PersonalPre.getIdeaLikeList().contains("77"));
            // the page's messages link opens the message center
            IdeasTest.pageAsks(app, "exchange_web", "bible://service/open/msgs?type=1");
            assertTrue(app.current() instanceof com.calmenia.biblevip.mine.message.MessageCenterActivity);
        }
    }

    @Test
    public void e2_aUsersProfileFollowTheirIdeasAndPrayers() {
        try (AppDriver app = community("Phoebe")) {
            String lydia = IdeasTest.writer(app, "Lydia");
            IdeaRoutes.of(app.server).post(lydia, IdeasTest.BIBLE, 1, 1, "[1]", "Purple cloth and an open heart.");
            IdeaRoutes.of(app.server).askPrayer(lydia, "For the household at Thyatira.");
            IdeasTest.pageAsks(app, "exchange_web", "bible://service/open/user/index?userId=" + lydia);
            assertTrue(app.current() instanceof PersonPage2Activity);
            app.waitFor("Lydia", 5000).waitFor("Purple cloth and an open heart.", 5000);
            app.click("idea_focus_text").waitFor("已关注", 5000);
            assertEquals(List.of(lydia), IdeaRoutes.follows(app.server.users.get(PersonPre.getUserID()), "following"));
            assertEquals("1", text(app, "focus_he"));
            // her prayers
            app.click("head_pray_page").waitFor("For the household at Thyatira.", 5000);
        }
    }

    /** A profile's four lists: each list's server path, its tab and its fragment's tag. */
    static final String[][] PROFILE_TABS = {{"/think/find/my/history/list", "head_idea_page", "Tag_idea"}, {"/trouble/me/find/page", "head_quest_page", "Tag_quest"},
            {"/pray/me/find/list", "head_pray_page", "Tag_pray"}, {"/trouble/me/discuss/find/page", "head_answer_page", "Tag_answer"}};

    /** The page a request asks for, out of 40 rows by the writer. */
    static List<Map<String, Object>> profileRows(String writer, stubserver.BackendServer.Req r) {
        int start = r.intParam("start", 0);
        List<Map<String, Object>> rows = new java.util.ArrayList<>();
        for (int i = start; i < Math.min(40, start + r.intParam("rowSize", 30)); i++)
            rows.add(Map.of("thinkId", i + 1, "troubleId", i + 1, "prayId", i + 1, "userId", writer, "nickName", "Lydia", "content", "row " + i, "verses", List.of()));
        return rows;
    }

    @Test
    public void e2_aProfileListWhosePageFailedOnceLoadsItOnTheNextScroll() {
        try (AppDriver app = community("Phoebe")) {
            String lydia = IdeasTest.writer(app, "Lydia");
            // 40 rows in each of her lists (ideas, questions, prayers, answers); each list's second page fails once
            Map<String, java.util.concurrent.atomic.AtomicInteger> asked = new java.util.concurrent.ConcurrentHashMap<>();
            for (String[] tab : PROFILE_TABS) {
                asked.put(tab[0], new java.util.concurrent.atomic.AtomicInteger());
                app.server.route(tab[0], r -> {
                    if (asked.get(tab[0]).incrementAndGet() == 2) throw new stubserver.BackendServer.Fail(500, "busy");
                    return profileRows(lydia, r);
                });
            }
            IdeasTest.pageAsks(app, "exchange_web", "bible://service/open/user/index?userId=" + lydia);
            PersonPage2Activity page = (PersonPage2Activity) app.current();
            for (String[] tab : PROFILE_TABS) {
                app.click(tab[1]);
                androidx.recyclerview.widget.RecyclerView list = page.fragments.get(tab[2]).getView().findViewById(com.calmenia.biblevip.R.id.start_page_select);
                app.waitUntil(() -> list.getAdapter().getItemCount() >= 30, 5000);
                // the scroll's page fails; the next scroll asks for it again
                list.smoothScrollBy(0, 600);
                app.waitUntil(() -> asked.get(tab[0]).get() == 2, 5000).pass(300);
                list.smoothScrollBy(0, 600);
                app.waitUntil(() -> list.getAdapter().getItemCount() >= 40, 5000);
            }
        }
    }

    @Test
    public void e2_twoSwipesBeforeAProfileListsNextPageArrivesListEachRowOnce() {
        try (AppDriver app = community("Phoebe")) {
            String lydia = IdeasTest.writer(app, "Lydia");
            // 40 rows in each of her lists (ideas, questions, prayers, answers)
            for (String[] tab : PROFILE_TABS) {
                app.server.route(tab[0], r -> profileRows(lydia, r));
            }
            IdeasTest.pageAsks(app, "exchange_web", "bible://service/open/user/index?userId=" + lydia);
            PersonPage2Activity page = (PersonPage2Activity) app.current();
            for (String[] tab : PROFILE_TABS) {
                app.click(tab[1]);
                androidx.recyclerview.widget.RecyclerView list = page.fragments.get(tab[2]).getView().findViewById(com.calmenia.biblevip.R.id.start_page_select);
                app.waitUntil(() -> list.getAdapter().getItemCount() >= 30, 5000);
                // the second swipe stops before the page the first one asked for is back
                app.swipe(list).swipe(list);
                app.waitUntil(() -> list.getAdapter().getItemCount() >= 40, 5000).pass(1000);
                assertEquals(tab[2], 40, list.getAdapter().getItemCount());
            }
        }
    }

    @Test
    public void e2_aUsersProfileTurnedSidewaysStillListsTheirPrayers() {
        try (AppDriver app = community("Phoebe")) {
            String lydia = IdeasTest.writer(app, "Lydia");
            IdeaRoutes.of(app.server).askPrayer(lydia, "For the household at Thyatira.");
            IdeasTest.pageAsks(app, "exchange_web", "bible://service/open/user/index?userId=" + lydia);
            assertTrue(app.current() instanceof PersonPage2Activity);
            // the phone turns: Android builds the screen anew from its saved state, lists and all
            try (org.robolectric.android.controller.ActivityController<PersonPage2Activity> turned = app.rebuiltFromSavedState()) {
                com.calmenia.biblevip.exchange.person.PrayFragment prayers = (com.calmenia.biblevip.exchange.person.PrayFragment) turned.get().fragments.get("Tag_pray");
                app.waitUntil(() -> prayers.adapter.getItemCount() > 0, 5000);
                assertEquals("For the household at Thyatira.", prayers.adapter.getItem2(0).getContent());
            }
        }
    }

    static String text(AppDriver app, String id) {
        return ((android.widget.TextView) app.view(id)).getText().toString();
    }

    @Test
    public void e3_e4_prayRoomRecordSubmitAndSaveThePrayerTime() {
        try (AppDriver app = community("Phoebe")) {
            IdeaRoutes prayers = IdeaRoutes.of(app.server);
            prayers.askPrayer(IdeasTest.writer(app, "Epaphras"), "Pray that we stand mature and fully assured.");
            prayers.askPrayer(IdeasTest.writer(app, "Tychicus"), "Pray for a safe journey to Colossae.");
            IdeasTest.pageAsks(app, "exchange_web", "bible://service/open/pray/room?ctime=600&ttime=5");
            assertTrue(app.current() instanceof PrayRoomActivity);
            app.waitFor("Pray that we stand mature and fully assured.", 5000);
            assertTrue(app.shows("1/2"));
            assertTrue(app.shows("Epaphras"));
            // a voice prayer for the first request (the microphone was allowed before)
            org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
            app.click("pray_text");
            byte[] voice = microphone(3000);
            app.pass(2000).click("complete_record");
            assertTrue(app.view("submit_pray").isShown());
            assertTrue(app.view("pray_container").isShown());
            // submitted: the recording goes up to the file store, the prayer to the pray box, and the next request shows
            app.pass(2000).click("submit_pray").waitFor("Pray for a safe journey to Colossae.", 5000).waitFor("2/2", 5000);
            Map<String, Object> record = prayers.prayRecords().get(0);
            String path = (String) record.get("path");
            assertTrue(path, path.startsWith(app.server.host() + "/oss/pray/audios/" + PersonPre.getUserID() + "/"));
            assertArrayEquals(voice, OssRoutes.of(app.server).object(path.substring((app.server.host() + "/oss/").length())));
            assertEquals(3, record.get("plinkLen"));
            // finish praying, save the time prayed; the community page then shows the prayer records
            app.click("quit_pray_room").tapExactly("确定");
            assertTrue(app.current().getClass() + " " + app.texts(), app.current() instanceof PrayEndActivity);
            app.click("end_pray").waitUntil(() -> !prayers.prayTimes().isEmpty(), 5000);
            Map<String, Object> saved = prayers.prayTimes().get(0);
            assertTrue(String.valueOf(saved.get("prayContent")).contains("\"prayId\":" + record.get("prayId")));
            assertTrue(((Integer) saved.get("prayTime")) > 0);
            app.waitUntil(() -> app.current() instanceof ExchangeMainActivity, 5000);
            assertEquals("javascript:nativeRouterToPrayRecords(1)", IdeasTest.shownPage(app));
        }
    }

    /** Robolectric's MediaRecorder writes nothing: the microphone's take of ms milliseconds, in the file the pray room records to. */
    static byte[] microphone(int ms) {
        String file = AppConstants.downloadHome + "/recorder/" + PersonPre.getUserID() + "_0.mp3";
        byte[] voice = ("voice prayer " + ms).getBytes();
        try {
            java.nio.file.Files.write(new File(file).toPath(), voice);
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(ms, 0));
        return voice;
    }

    @Test
    public void e1_aPrayerLikedAndAmenedKeepsBothMarks() {
        try (AppDriver app = community("Phoebe")) {
            IdeasTest.pageAsks(app, "exchange_web", "bible://service/post/pray/likes?id=41&callback=done");
            IdeasTest.pageAsks(app, "exchange_web", "bible://service/post/pray/likes/amen?id=41&callback=done");
            assertTrue(com.calmenia.biblevip.utils.PersonalPre.getUserHasPray().contains("41"));
            assertTrue(com.calmenia.biblevip.utils.PersonalPre.getUserHasPrayPraise().contains("41"));
        }
    }

    @Test
    public void e2_aQuestionsPageKeepsAnAnswerCommentLikeAsSuch() {
        try (AppDriver app = community("Phoebe")) {
            String lydia = IdeasTest.writer(app, "Lydia");
            app.server.route("/trouble/me/find/page", r -> List.of(Map.of("troubleId", 5, "userId", lydia, "nickName", "Lydia", "content", "Who is my neighbour?", "verses", List.of())));
            IdeasTest.pageAsks(app, "exchange_web", "bible://service/open/user/index?userId=" + lydia);
            app.click("head_quest_page").waitFor("Who is my neighbour?", 5000).tap("Who is my neighbour?");
            assertTrue(app.current() instanceof ExchangeWebActivity);
            // the question's page likes a comment on an answer, then takes the like back
            IdeasTest.pageAsks(app, "exchange_web", "bible://service/post/qas/likes/comm?id=88&callback=done");
            assertTrue(com.calmenia.biblevip.utils.PersonalPre.getTroubleCommentPraiseList().contains("88"));
            assertTrue(!com.calmenia.biblevip.utils.PersonalPre.getUserHasPray().contains("88"));
            IdeasTest.pageAsks(app, "exchange_web", "bible://service/delete/qas/likes/comm?id=88&callback=done");
            assertTrue(!com.calmenia.biblevip.utils.PersonalPre.getTroubleCommentPraiseList().contains("88"));
        }
    }

    @Test
    public void e1_aVerseRangeLinkShowsEveryVerseOfTheRange() {
        try (AppDriver app = community("Phoebe")) {
            // the page's link to John 1:2-3
            IdeasTest.pageAsks(app, "exchange_web", "bible://v2/openBible?bs="
                    + java.net.URLEncoder.encode("[{\"b\":43,\"c\":1,\"fv\":2,\"tv\":3}]", java.nio.charset.StandardCharsets.UTF_8));
            app.waitFor("万物是借着他造的；凡被造的，没有一样不是借着他造的。", 3000);
            assertTrue(app.texts().toString(), app.shows("这道太初与神同在。"));
        }
    }
}
