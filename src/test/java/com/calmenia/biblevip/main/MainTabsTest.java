/*
 * Drives the launcher's main screen against a stub backend, checking what each tab shows, the
 * requests sent at start and the reading upload when the app goes to the background. Each test
 * opens a fresh AppDriver in try-with-resources, so the driver is closed when the test ends.
 * Before startLauncher, the test seeds the stub server through TabRoutes or a user's store and
 * saves preferences through PersonPre and PersonalPre, because the start's requests read them.
 * Waits poll stored preferences, server state or shown text with a timeout in milliseconds, since
 * the start's requests answer asynchronously.
 */
package com.calmenia.biblevip.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.calmenia.biblevip.AppDriver;
import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

import stubserver.TabRoutes;

/** The main screen's tabs and what it does at start and while it runs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainTabsTest {

    /** A later run (first-run screens done) with the backend up; the launcher is not started yet. */
    private static AppDriver laterRun() {
        AppDriver app = AppDriver.withServer();
        // Marking the first run as done must happen before startLauncher, because the launcher
        // reads the flag when it starts.
        PersonPre.saveFirstStatue(true);
        return app;
    }

    /** The state a login leaves: the user's id, token and info as the app saves them. */
    private static String loggedIn(AppDriver app, String nickName) {
        // Returns the id the driver reports for the new login; tests use it to reach that user's
        // record in app.server.users.
        return app.loggedIn(nickName);
    }

    @Test
    public void t8_videoTabShowsTheServersRecommendedSeries() {
        try (AppDriver app = laterRun()) {
            // The series is published before the launcher starts, so the start's fetch picks it
            // up.
            TabRoutes.of(app.server).publishVideoTop("约翰福音讲解");
            app.startLauncher();
            // The tab is opened only after the fetched data is stored, so it renders the server's
            // list rather than whatever it holds before the fetch answers.
            app.waitUntil(() -> PersonPre.geVideoTopData().contains("约翰福音讲解"), 8000);
            app.click("tab_video").waitFor("约翰福音讲解", 5000);
            // A title the server did not send must be absent, so the tab shows only the
            // recommended series.
            assertFalse(app.shows("LUMO 福音电影"));
        }
    }

    @Test
    public void t9_discoverTabShowsTheSpiritualVideos() {
        try (AppDriver app = laterRun()) {
            TabRoutes.of(app.server).publishSpiritualVideos("晨祷灵修", "https://example.org/1", "晚祷灵修", "https://example.org/2");
            app.startLauncher();
            app.click("tab_function").waitFor("晨祷灵修", 5000);
        }
    }

    @Test
    public void t9_startRaisesNo404AndDiscoverCarouselOpensAPublishedPost() {
        try (AppDriver app = laterRun()) {
            // The post's link points at this stub server, so tapping the carousel item stays
            // within the test's backend.
            TabRoutes.of(app.server).publishCarouselItem("晨光中的恩典", app.server.url() + "posts/1");
            loggedIn(app, "Phoebe");
            app.startLauncher();
            String notFound = app.current().getString(com.calmenia.biblevip.R.string.error_404);
            // Each poll of the wait below appends the latest toast text, so a 404 toast that is
            // replaced before the wait ends is still caught. List.add returns true, so recording
            // never ends the wait early.
            java.util.List<String> toasts = new java.util.ArrayList<>();
            // the start's requests have answered once the community version, the share QR links and the carousel are in
            app.waitUntil(() -> toasts.add(String.valueOf(ShadowToast.getTextOfLatestToast())) && !PersonPre.getExchangeVersionData().isEmpty()
                    && PersonPre.getCommQrCode().startsWith(app.server.url())
                    && MainActivity.functionFragmentOf((MainActivity) app.current()).carouselItems != null, 8000);
            assertFalse(toasts.contains(notFound));
            // the carousel's post opens the community
            app.click("tab_function").waitFor("晨光中的恩典", 5000).tap("晨光中的恩典");
            assertTrue(app.current() instanceof com.calmenia.biblevip.exchange.ExchangeMainActivity);
        }
    }

    @Test
    public void t10_meTabShowsTheUserAndTheReadingTheServerCounted() {
        try (AppDriver app = laterRun()) {
            String userId = loggedIn(app, "路得");
            // The count is put in the server's store before start, so the start's fetch brings 42
            // into PersonalPre.
            app.server.users.get(userId).store.put("chapter", 42L);
            app.startLauncher();
            // the main screen fetches the count at start; the Me tab shows what was fetched when it first opens
            app.waitUntil(() -> PersonalPre.getReadCount() == 42, 8000);
            // The Me tab adds a chapter suffix to the count, so 42 shows as 42章.
            app.click("tab_mine").waitFor("路得", 5000).waitFor("42章", 5000);
            assertTrue(app.shows("申请认证"));
        }
    }

    @Test
    public void t10_meTabLoggedOutOffersLogin() {
        // No login is saved, so the tab offers login, and the reading line asks for a login
        // instead of showing a count.
        try (AppDriver app = laterRun().startLauncher()) {
            app.click("tab_mine").waitFor("点击登录", 5000);
            assertTrue(app.shows("阅读章数：登录后记录"));
        }
    }

    @Test
    public void s10_tokenCheckAtStartKeepsAValidLoginAndDropsAStaleOne() {
        try (AppDriver app = laterRun()) {
            String userId = loggedIn(app, "拿俄米");
            app.startLauncher();
            // The server's request log proves the token check ran before the tab is inspected.
            app.waitUntil(() -> app.server.requests().contains("POST /user/check/token"), 8000);
            app.click("tab_mine").waitFor("拿俄米", 5000);
            // A token the server accepts leaves the saved user id unchanged.
            assertEquals(userId, PersonPre.getUserID());
        }
        try (AppDriver app = laterRun()) {
            loggedIn(app, "波阿斯");
            // Overwriting the saved token with one the stub server did not hand out makes the
            // start's check fail, and the app then clears the saved user id.
            PersonPre.saveUserToken("stale-token");
            app.startLauncher();
            app.waitUntil(() -> PersonPre.getUserID().isEmpty(), 8000);
            app.click("tab_mine").waitFor("点击登录", 5000);
        }
    }

    @Test
    public void t11_communityTabOpensForALoggedInUserOnly() {
        try (AppDriver app = laterRun().startLauncher()) {
            app.click("tab_exchange");
            // Logged out, the tab click leaves the community fragment unattached.
            assertFalse(((MainActivity) app.current()).exchangeFragment.isAdded());
        }
        try (AppDriver app = laterRun()) {
            String userId = loggedIn(app, "以斯帖");
            app.startLauncher().click("tab_exchange");
            WebView web = (WebView) app.view("exchange_web");
            assertTrue(web.isShown());
            // The loaded URL must carry the user's id. The URL is the assertion message, so a
            // failure shows what was loaded.
            assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("userId=" + userId));
        }
    }

    @Test
    public void s16_systemNoticePopsUpAtStart() {
        try (AppDriver app = laterRun()) {
            TabRoutes.of(app.server).publishNotice("停机维护通知", "周六晚服务暂停一小时", "<p>维护</p>", 1);
            app.startLauncher().waitFor("停机维护通知", 5000);
            assertTrue(app.shows("周六晚服务暂停一小时"));
            app.tap("我知道了");
            // The dialog closes asynchronously, so its absence is polled rather than asserted at
            // once.
            app.waitUntil(() -> !app.shows("停机维护通知"), 3000);
        }
    }

    @Test
    public void s15_identifyNoticeCountsDownForAnUnidentifiedUser() {
        try (AppDriver app = laterRun()) {
            loggedIn(app, "撒拉");
            // Both flags are cleared before start, so the identify notice is due at this launch.
            PersonPre.saveExchangeNoticeHasShow(false);
            PersonPre.saveHomeFirstShow(false);
            app.startLauncher().waitFor("我知道了(", 5000);
            // A click during the countdown must not dismiss the notice: the label still holds the
            // counting parenthesis.
            app.click("i_know_notice");
            assertTrue(app.shows("我知道了("));
            // Once the label loses its parenthesis the countdown is over, and only then does the
            // click dismiss the notice and record it as shown.
            app.waitFor("我知道了", 8000);
            app.waitUntil(() -> !app.shows("我知道了("), 8000);
            app.click("i_know_notice");
            assertTrue(PersonPre.isExchangeNoticeHasShow());
        }
    }

    @Test
    public void s12_readingTimeIsUploadedWhenTheAppGoesToTheBackground() {
        try (AppDriver app = laterRun()) {
            String userId = loggedIn(app, "以利亚");
            // ten chapters counted on earlier runs
            app.server.users.get(userId).store.put("chapter", 10L);
            // 90000 ms of reading time and three chapter keys stand for reading done since the
            // last upload.
            PersonalPre.saveReadTime(90000L);
            PersonalPre.savePersonRead(new HashSet<>(Arrays.asList("1_1", "1_2", "43_3")));
            // the start's login check loads the server's count over the saved one: let it come before going to the background
            app.startLauncher().waitUntil(() -> PersonalPre.getReadCount() == 10L, 8000).home();
            // readCount returns a pair: index 0 is the server's chapter total and index 1 the
            // uploaded time. The 10 stored plus the 3 read chapters gives 13.
            app.waitUntil(() -> TabRoutes.of(app.server).readCount(userId)[0] == 13, 8000);
            assertEquals(90000L, TabRoutes.of(app.server).readCount(userId)[1]);
            // the upload's answer adds the chapters read to the count, then clears them and the time
            app.waitUntil(() -> PersonalPre.getReadTime() == 0L && PersonalPre.getPersonRead().isEmpty(), 8000);
            // The local count becomes the server's 10 plus the 3 uploaded chapters, which is 13.
            assertEquals(13L, PersonalPre.getReadCount());
        }
    }
}
