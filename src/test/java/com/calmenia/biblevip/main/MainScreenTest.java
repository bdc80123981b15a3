/*
 * Tests of MainActivity's tabs, drawers, popups and home content, each starting from a later run
 * that laterRun() launches on a driver with its test server. Tests that need server data (donation
 * settings, carousel links, mini apps, daily verses, an app update) create the driver first,
 * publish that data through the route helpers and only then launch, so the app's startup requests
 * see it. The local waitUntil and hasView helpers poll the UI and treat a missing view as not yet
 * shown. Checks read the shown activity, its intent extras, the fragment manager and the outside
 * intents the driver records.
 */
package com.calmenia.biblevip.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Selection;
import android.text.Spannable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.calmenia.biblevip.AppDriver;
import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.data.entity.BibleLinkEntity;
import com.calmenia.biblevip.fragment.OtherHomeFragment;
import com.calmenia.biblevip.home.activity.FunctionWebActivity;
import com.calmenia.biblevip.home.activity.HomeShareActivity;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.home.activity.readmode.NReadModeActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogTraditionalActivity;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.exchange.BibleGetContentDto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.MainRoutes;
import stubserver.TabRoutes;

/** The main screen (MainActivity) and its tabs, reached as a later run opens the app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainScreenTest {

    /** A later run: the first run's download screen has been passed. */
    private static AppDriver laterRun() {
        return laterRun(AppDriver.withServer());
    }

    /**
     * The first-run flag must be saved before startLauncher, so that the launch opens MainActivity
     * directly.
     */
    private static AppDriver laterRun(AppDriver driver) {
        PersonPre.saveFirstStatue(true);
        return driver.startLauncher();
    }

    private static MainActivity main(AppDriver app) {
        // The message names the activity actually shown, so a failure reports where the launch
        // ended.
        assertTrue("shown: " + app.current(), app.current() instanceof MainActivity);
        return (MainActivity) app.current();
    }

    /**
     * This is polled on wall-clock time in 50 ms steps, with a settle() after each sleep so queued
     * UI work runs before the condition is checked again. On timeout the error lists the texts on
     * screen.
     */
    private static void waitUntil(AppDriver app, java.util.function.BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out; shown: " + app.texts());
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // The interrupt flag is set again so that it is not lost; the loop still goes on
                // until the condition holds or time runs out.
                Thread.currentThread().interrupt();
            }
            app.settle();
        }
    }

    private static boolean hasView(AppDriver app, String idName) {
        try {
            // isShown is true only when the view and all its ancestors are visible.
            return app.view(idName).isShown();
        } catch (AssertionError e) {
            // app.view signals a missing id with an AssertionError, which counts here as not
            // shown.
            return false;
        }
    }

    private static boolean shown(MainActivity main, Class<? extends Fragment> cls) {
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (cls.isInstance(f)) return f.isVisible();
        return false;
    }

    @Test
    public void s2_bottomTabsShowTheirFragments() {
        try (AppDriver app = laterRun()) {
            MainActivity main = main(app);
            app.click("tab_voice");
            assertTrue(shown(main, com.calmenia.biblevip.fragment.VoicePlayFragment.class));
            app.click("tab_mine");
            assertTrue(shown(main, com.calmenia.biblevip.fragment.MineFragment.class));
            // The login offer dialog is dismissed here so that the tab switch below is not
            // blocked.
            app.click("close_dialog"); // the Me tab offers a logged-out user to log in once a day
            assertFalse(shown(main, com.calmenia.biblevip.fragment.VoicePlayFragment.class));
            app.click("tab_home");
            assertTrue(shown(main, com.calmenia.biblevip.fragment.OtherHomeFragment.class));
            assertFalse(shown(main, com.calmenia.biblevip.fragment.MineFragment.class));
        }
    }

    @Test
    public void s1_openMainScreenWithBackgroundSync() {
        try (AppDriver app = laterRun()) {
            MainActivity main = main(app);
            assertTrue(shown(main, OtherHomeFragment.class));
            app.waitFor("创世记第1章", 5000);
            // The three requests are the background sync that the launch starts, and they may
            // arrive in any order after the home tab shows.
            waitUntil(app, () -> app.server.requests().contains("GET /system/get/checkService")
                    && app.server.requests().contains("GET /system/find/v2/bible")
                    && app.server.requests().contains("GET /app/get/dentrance"), 5000);
        }
    }

    @Test
    public void s3_updateFoundDownloadedAndInstalled() {
        AppDriver driver = AppDriver.withServer();
        PersonPre.saveHomeFirstShow(false);
        // The update is published and Wi-Fi is reported connected before the launch, so the
        // startup check finds a newer version and downloads it at once.
        driver.server.publishAppVersion(2, "9.9.9", 1);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        try (AppDriver app = laterRun(driver)) {
            main(app);
            // on Wi-Fi the package downloads by itself; then Home and Me offer to install it
            app.waitFor("有新版本安装包", 10000);
            app.click("tab_mine").click("close_dialog").click("layout_update");
            app.waitFor("9.9.9", 2000);
            app.click("confirm_button");
            // The install request is the last intent the app sent outside itself: ACTION_VIEW with
            // the APK MIME type.
            Intent install = app.outsideIntents().get(app.outsideIntents().size() - 1);
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
        }
    }

    @Test
    public void s4_donationPromptShownOnlyAsTheEntranceSays() {
        AppDriver driver = AppDriver.withServer();
        MainRoutes.of(driver.server).openDonation("Support us", 0, 100, 0);
        try (AppDriver app = laterRun(driver)) {
            MainActivity main = main(app);
            waitUntil(app, () -> app.view("layout_pay").getVisibility() == View.VISIBLE, 5000);
            assertTrue(main.isPayVisible());
            // The close button is looked up inside the ll_pay container, because other layouts
            // also use the close_pop id.
            main.findViewById(R.id.ll_pay).findViewById(R.id.close_pop).performClick();
            assertEquals(View.GONE, app.view("layout_pay").getVisibility());
        }
    }

    @Test
    public void s4_donationPromptHiddenBelowTheReadingLevel() {
        AppDriver driver = AppDriver.withServer();
        // This differs from the previous test only in the last openDonation argument, 0 there and
        // 1000 here; with 1000 the pay data still arrives but the prompt stays hidden.
        MainRoutes.of(driver.server).openDonation("Support us", 0, 100, 1000);
        try (AppDriver app = laterRun(driver)) {
            MainActivity main = main(app);
            // Waiting for the pay data makes the hidden state a result of that data, not of it
            // being still unloaded.
            waitUntil(app, () -> main.getPayDto() != null, 5000);
            assertFalse(main.isPayVisible());
            assertEquals(View.GONE, app.view("layout_pay").getVisibility());
        }
    }

    @Test
    public void s7_openReadModeFromTheRightDrawer() {
        try (AppDriver app = laterRun()) {
            main(app);
            ((DrawerLayout) app.view("drawer_container")).openDrawer(Gravity.END, false);
            app.settle();
            assertTrue("shown: " + app.current(), app.current() instanceof NReadModeActivity);
        }
    }

    @Test
    public void s8_lookUpSelectedText() {
        try (AppDriver app = laterRun()) {
            MainActivity main = main(app);
            main.showSearchResult("In the beginning God created the heaven");
            app.settle();
            TextView text = (TextView) app.view("search_text");
            // Offsets 17 to 20 select "God" in "In the beginning God created the heaven", which
            // the search link must then carry.
            Selection.setSelection((Spannable) text.getText(), 17, 20);
            app.click("search_bai");
            assertTrue("shown: " + app.current(), app.current() instanceof PublicWebActivity);
            assertTrue(app.current().getIntent().getStringExtra(PublicWebActivity.websiteExtra).contains("God"));
        }
    }

    @Test
    public void t3_carouselOpensItsLink() {
        AppDriver driver = AppDriver.withServer();
        // The link points at the test server, and the carousel image must open it unchanged in
        // PublicWebActivity.
        String link = driver.server.url() + "news";
        MainRoutes.of(driver.server).addCarousel(0, link);
        try (AppDriver app = laterRun(driver)) {
            main(app);
            waitUntil(app, () -> hasView(app, "img_view"), 5000);
            app.click("img_view");
            assertTrue("shown: " + app.current(), app.current() instanceof PublicWebActivity);
            assertEquals(link, app.current().getIntent().getStringExtra(PublicWebActivity.websiteExtra));
        }
    }

    @Test
    public void t3_carouselOfTwoTurnsToItsSecond() {
        AppDriver driver = AppDriver.withServer();
        MainRoutes.of(driver.server).addCarousel(0, driver.server.url() + "first");
        MainRoutes.of(driver.server).addCarousel(0, driver.server.url() + "second");
        try (AppDriver app = laterRun(driver)) {
            waitUntil(app, () -> hasView(app, "img_view"), 5000);
            // the auto-advance moves on after two seconds, scrolling the second page in
            androidx.viewpager.widget.ViewPager pager = (androidx.viewpager.widget.ViewPager) app.view("bottom_banner");
            // The wait needs both the page index and a fully scrolled pager, so that the click
            // lands on the second page's image and not on the first one during the scroll.
            app.waitUntil(() -> pager.getCurrentItem() == 1 && pager.getScrollX() == pager.getWidth(), 5000);
            app.click("img_view");
            assertTrue("shown: " + app.current(), app.current() instanceof PublicWebActivity);
            assertEquals(app.server.url() + "second", app.current().getIntent().getStringExtra(PublicWebActivity.websiteExtra));
        }
    }

    @Test
    public void s8_bibleLinkPanelShowsTheVersesAndOpensTheCatalog() {
        try (AppDriver app = laterRun()) {
            MainActivity main = main(app);
            BibleGetContentDto verse = new BibleGetContentDto();
            verse.setB(1);
            verse.setC(1);
            verse.setFv(1);
            verse.setTv(1);
            BibleLinkEntity link = new BibleLinkEntity();
            link.setMsg("创世记1:1");
            link.setDtos(java.util.Collections.singletonList(verse));
            // With one DTO for Genesis 1:1 to 1:1, only the first verse may appear.
            main.showBibleLinks(link);
            app.settle().waitFor("起初，神创造天地。", 2000);
            assertFalse(app.shows("地是空虚混沌，渊面黑暗；神的灵运行在水面上。"));
            // The panel's title opens the catalog screen.
            app.click("tv_drag_title");
            assertTrue("shown: " + app.current(), app.current() instanceof HomeCatalogTraditionalActivity);
        }
    }

    @Test
    public void t5_quickFunctionOpensTheCatalog() {
        try (AppDriver app = laterRun()) {
            main(app);
            app.click("home_catalog");
            assertTrue("shown: " + app.current(), app.current() instanceof HomeCatalogTraditionalActivity);
        }
    }

    @Test
    public void t4_favouriteMiniAppsGridOpensTheApp() {
        AppDriver driver = AppDriver.withServer();
        String userId = driver.server.addUser("reader", "secret1");
        // The user id and token are stored directly, so the launch runs as a signed-in user with
        // no login screens.
        PersonPre.saveUserId(userId);
        PersonPre.saveUserToken(TabRoutes.of(driver.server).login(userId));
        PersonPre.saveExchangeNoticeHasShow(true); // a returning user confirmed the identify notice before
        String link = driver.server.url() + "hymns";
        // The favourite app is added to this user's server record, so it appears only for the
        // signed-in user.
        MainRoutes.of(driver.server).addFavouriteApp(driver.server.users.get(userId), 0, "Hymn book", link);
        try (AppDriver app = laterRun(driver)) {
            main(app);
            app.waitFor("Hymn book", 5000).tap("Hymn book");
            assertTrue("shown: " + app.current(), app.current() instanceof FunctionWebActivity);
            com.calmenia.httplib.dto.RecommendDto opened = (com.calmenia.httplib.dto.RecommendDto)
                    app.current().getIntent().getSerializableExtra(FunctionWebActivity.EXTRA_WEB_SITE);
            assertEquals(link, opened.getLinks());
        }
    }

    @Test
    public void s5_dailyWordPopupShownAndClosed() {
        AppDriver driver = AppDriver.withServer();
        // The same donation setting that keeps the pay prompt hidden in the test above is used
        // here as well.
        MainRoutes.of(driver.server).openDonation("Support us", 0, 100, 1000);
        MainRoutes.of(driver.server).publishDailySentence(driver.server.url() + "sentence");
        try (AppDriver app = laterRun(driver)) {
            MainActivity main = main(app);
            waitUntil(app, () -> !MainActivity.dailyWordListOf(main).isEmpty(), 5000);
            // The popup appears a moment after the daily words load, hence the extra 600 ms before
            // checking it.
            app.pass(600);
            assertTrue(MainActivity.popupWindowOf(main).isShowing());
            assertEquals(1, MainActivity.dailyWordListOf(main).size());
            MainActivity.popupWindowOf(main).getContentView().findViewById(R.id.close_pop).performClick();
            assertFalse(MainActivity.popupWindowOf(main).isShowing());
        }
    }

    @Test
    public void t2_dailyVersePictureOpensItsShare() {
        AppDriver driver = AppDriver.withServer();
        MainRoutes.of(driver.server).publishDailyVerse("起初神创造天地", driver.server.url() + "verse", "创世记1:1");
        try (AppDriver app = laterRun(driver)) {
            MainActivity main = main(app);
            // the home tab shows the verse its own request fetched (the saved one may come from the main screen's)
            waitUntil(app, () -> main.otherHomeFragment.dailyVerse != null, 5000);
            // upright, it shows the verse's tall picture
            waitUntil(app, () -> ((ImageView) app.view("daily_back")).getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) ((ImageView) app.view("daily_back")).getDrawable()).getBitmap().getHeight() > 1000, 5000);
            app.click("daily_back");
            assertTrue("shown: " + app.current(), app.current() instanceof HomeShareActivity);
            app.click("bible_share").click("share_more");
            Intent chooser = app.outsideIntents().get(app.outsideIntents().size() - 1);
            // The last outside intent is the share chooser, and the text sent is wrapped inside it
            // as EXTRA_INTENT.
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("起初神创造天地"));
        }
    }

    @Test
    public void s8_bibleLinkPanelShowsARangeRunningPastTheChaptersEnd() {
        try (AppDriver app = laterRun()) {
            MainActivity main = main(app);
            BibleGetContentDto verses = new BibleGetContentDto();
            verses.setB(1);
            verses.setC(1);
            verses.setFv(1);
            // Verses 1 to 40 are asked for, and both of the first two verses must appear, unlike
            // the single-verse test above where the second must not.
            verses.setTv(40);
            BibleLinkEntity link = new BibleLinkEntity();
            link.setMsg("创世记1:1-40");
            link.setDtos(java.util.Collections.singletonList(verses));
            main.showBibleLinks(link);
            // the range stops at the chapter's last verse
            app.settle().waitFor("起初，神创造天地。", 2000).waitFor("地是空虚混沌，渊面黑暗；神的灵运行在水面上。", 2000);
        }
    }
}
