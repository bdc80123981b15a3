package com.calmenia.biblevip.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.AppDriver;
import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.adapter.BibleSetTouchHelperCallback;
import com.calmenia.biblevip.home.activity.AnnotationActivity;
import com.calmenia.biblevip.home.activity.AnnotationChooseActivity;
import com.calmenia.biblevip.home.activity.BibleBeatsActivity;
import com.calmenia.biblevip.home.activity.CopyStyleActivity;
import com.calmenia.biblevip.home.activity.GalleryPictureActivity;
import com.calmenia.biblevip.home.activity.FunctionLowWebActivity;
import com.calmenia.biblevip.home.activity.FunctionOtherWebActivity;
import com.calmenia.biblevip.home.activity.FunctionWebActivity;
import com.calmenia.biblevip.home.activity.HomeShareActivity;
import com.calmenia.biblevip.home.activity.PhotoShowActivity;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.home.activity.GGWebActivity;
import com.calmenia.biblevip.home.activity.StartPageSet2Activity;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.RecommendDto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.HomeRoutes;
import stubserver.MainRoutes;
import stubserver.StartRoutes;
import stubserver.TabRoutes;

/** The home area's tools: commentary, downloads, share pictures, web pages, home setup, copy format, beats. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeToolsTest {

    private static AppDriver laterRun() {
        PersonPre.saveFirstStatue(true);
        return AppDriver.launch();
    }

    @Test
    public void s1_reorderHomeFunctionEntries() {
        try (AppDriver app = laterRun()) {
            TextView featured = (TextView) app.view("home_other_name");
            assertEquals("圣经页码", featured.getText().toString());
            app.click("other_home_set");
            assertTrue(app.current() instanceof StartPageSet2Activity);
            app.waitFor("阅读模式", 2000);
            // a drag of the row below the featured one onto it, as ItemTouchHelper reports it
            RecyclerView list = (RecyclerView) app.view("recycler_view");
            StartPageSet2Activity set = (StartPageSet2Activity) app.current();
            new BibleSetTouchHelperCallback(set.adapter).onMove(list, list.findViewHolderForAdapterPosition(3), list.findViewHolderForAdapterPosition(2));
            app.click("activity_back");
            assertTrue(app.current() instanceof MainActivity);
            assertEquals("圣经注释", ((TextView) app.view("home_other_name")).getText().toString());
        }
    }

    @Test
    public void s5_defineACustomCopyFormat() {
        try (AppDriver app = laterRun()) {
            app.click("tab_mine").click("close_dialog").click("setting").click("read_setting").click("high_set");
            // the copy format row is at the end of the advanced settings: scrolled to
            android.view.View copyStyle = app.view("copy_style_choose");
            ((android.widget.ScrollView) copyStyle.getParent().getParent()).scrollTo(0, copyStyle.getBottom());
            app.settle().click("copy_style_choose");
            assertTrue(app.current() instanceof CopyStyleActivity);
            // the add button sits under the list's last row
            RecyclerView styles = (RecyclerView) app.view("copy_style_list");
            styles.scrollToPosition(styles.getAdapter().getItemCount() - 1);
            app.settle().tapExactly("自定义");
            app.type("front_edit", "【今日经文】");
            app.click("complete_set");
            assertTrue(app.current() instanceof CopyStyleActivity);
            styles = (RecyclerView) app.view("copy_style_list");
            styles.scrollToPosition(styles.getAdapter().getItemCount() - 1);
            app.waitFor("【今日经文】", 2000);
            app.tap("【今日经文】").click("complete_set");
            assertTrue(PersonPre.getCopySaveTemp().contains("【今日经文】"));
        }
    }

    @Test
    public void w3_readAnAnnouncement() {
        AppDriver driver = AppDriver.withServer();
        TabRoutes.of(driver.server).publishNotice("复活节聚会", "四月的安排", "<p>主日上午十点在礼堂</p>", 1);
        PersonPre.saveFirstStatue(true);
        try (AppDriver app = driver.startLauncher()) {
            app.waitFor("复活节聚会", 5000).tap("查看详情");
            assertTrue(app.current() instanceof GGWebActivity);
            String page = shadowOf((WebView) app.view("guide_web")).getLastLoadDataWithBaseURL().data;
            assertTrue(page, page.contains("复活节聚会") && page.contains("主日上午十点在礼堂"));
        }
    }

    private static AppDriver openReader() {
        AppDriver app = laterRun();
        app.click("last_read").waitFor("起初，神创造天地。", 5000);
        return app;
    }

    @Test
    public void x1_seeTheBeatsOfAVerse() {
        try (AppDriver app = openReader()) {
            app.touch("起初，神创造天地。").click("bible_beats");
            assertTrue(app.current() instanceof BibleBeatsActivity);
            app.waitFor("天地的起源", 3000);
            assertTrue(app.shows("神是万物的创造者。"));
        }
    }

    @Test
    public void h1_shareVersesAsCardAndText() {
        try (AppDriver app = openReader()) {
            app.touch("起初，神创造天地。").click("bible_share");
            assertTrue(app.current() instanceof HomeShareActivity);
            // the card shows the verse with its place (saving it goes through MediaStore's image decoder, which Robolectric's legacy graphics lack)
            app.waitFor("摘自 | 圣经 和合本", 3000);
            assertTrue(app.shows("创世记 1:1"));
            // the text style copies the verse with its place
            app.click("bible_share").click("share_download");
            ClipboardManager clipboard = (ClipboardManager) app.current().getSystemService(Context.CLIPBOARD_SERVICE);
            String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
            assertTrue(copied, copied.contains("起初，神创造天地。") && copied.contains("创世记"));
            app.waitForToast("复制成功", 3000);
        }
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the saved picture is read back
    public void h1b_saveALaterCardStyle() {
        try (AppDriver app = openReader()) {
            app.touch("起初，神创造天地。").click("bible_share");
            // the third style in the strip: the card shows the verse and its place
            RecyclerView strip = (RecyclerView) app.view("style_list");
            strip.findViewHolderForAdapterPosition(2).itemView.findViewById(com.calmenia.biblevip.R.id.share_type_img).performClick();
            app.settle();
            assertTrue(app.shows("起初，神创造天地。") && app.shows("摘自 | 圣经 和合本"));
            // the pictures folder outlives a test in one JVM: the new picture is the one the save added
            java.io.File pictures = app.current().getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
            java.util.List<java.io.File> before = java.util.Arrays.asList(pictures.listFiles());
            app.click("share_download");
            app.waitForToast("图片已保存到相册", 3000);
            java.util.List<java.io.File> saved = new java.util.ArrayList<>(java.util.Arrays.asList(pictures.listFiles()));
            saved.removeAll(before);
            assertEquals(1, saved.size());
            assertTrue(android.graphics.BitmapFactory.decodeFile(saved.get(0).getPath()).getHeight() > 200);
        }
    }

    @Test
    public void h2_pickABackgroundPictureForTheShareCard() {
        AppDriver driver = AppDriver.withServer();
        int lib = HomeRoutes.of(driver.server).addLibrary("山水风景", 3);
        String picked = "/gallery/" + lib + "-2.jpg";
        PersonPre.saveFirstStatue(true);
        try (AppDriver app = driver.startLauncher()) {
            app.click("last_read").waitFor("起初，神创造天地。", 5000);
            app.touch("起初，神创造天地。").click("bible_share");
            app.waitFor("摘自 | 圣经 和合本", 3000).click("one_image").click("choose_from_library");
            app.waitFor("山水风景", 3000).tap("山水风景");
            assertTrue(app.current() instanceof GalleryPictureActivity);
            assertEquals("山水风景", ((TextView) app.view("title_text")).getText().toString());
            android.widget.GridView grid = (android.widget.GridView) app.view("gallery_grid");
            assertEquals(3, grid.getAdapter().getCount());
            long shown = app.server.requests().stream().filter(r -> r.endsWith(picked)).count();
            grid.performItemClick(null, 1, 1);
            app.settle();
            // back on the card, which loads the picked picture
            assertTrue(app.current() instanceof HomeShareActivity);
            app.waitUntil(() -> app.server.requests().stream().filter(r -> r.endsWith(picked)).count() > shown, 3000);
        }
    }

    @Test
    public void h3_viewAChaptersPicturesFullScreen() {
        AppDriver driver = AppDriver.withServer();
        HomeRoutes.of(driver.server).addChapterPictures(1, 1, 2);
        // chapter pictures were turned on in the read settings on a previous run
        PersonPre.saveChapterImgShow(true);
        PersonPre.saveFirstStatue(true);
        try (AppDriver app = driver.startLauncher()) {
            app.click("last_read").waitFor("起初，神创造天地。", 5000);
            // the reader learns from the server how many pictures the chapter has
            app.waitUntil(() -> PersonPre.getImageInfo() != null && PersonPre.getImageInfo().contains("key_1_1"), 3000);
            app.click("chapter_img");
            assertTrue(app.current() instanceof PhotoShowActivity);
            assertEquals("1/3", ((TextView) app.view("show_title")).getText().toString());
            androidx.viewpager.widget.ViewPager pager = (androidx.viewpager.widget.ViewPager) app.view("photo_pager");
            pager.setCurrentItem(2);
            app.settle();
            assertEquals("3/3", ((TextView) app.view("show_title")).getText().toString());
            // the pages show the chapter's picture and its two large ones, from this server
            java.util.List<String> pictures = app.current().getIntent().getStringArrayListExtra(PhotoShowActivity.extraPicUrlKey);
            assertTrue(String.valueOf(pictures), pictures.stream().allMatch(u -> u.startsWith(app.server.url() + "bibleImages/1/"))
                    && pictures.stream().filter(u -> u.contains("/large/1-1-")).count() == 2);
        }
    }

    /** What a page's script gets from the bridge's getUserInfos (the call blocks its own thread until the app answers). */
    private static String pageAsksForUserInfos(AppDriver app, String openId, String token, int isLogin) throws Exception {
        Object bridge = shadowOf((WebView) app.view("web_show")).getJavascriptInterface("InHimBibleOpenService");
        java.util.concurrent.FutureTask<String> call = new java.util.concurrent.FutureTask<>(() -> (String) bridge.getClass()
                .getMethod("getUserInfos", String.class, String.class, int.class, int.class, int.class).invoke(bridge, openId, token, 1, 1, isLogin));
        new Thread(call).start();
        long end = System.currentTimeMillis() + 5000;
        while (!call.isDone() && System.currentTimeMillis() < end) app.pass(50);
        return call.get(100, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** The web view following a link of the shown page to another site: the screen's client is asked, then the new page starts. */
    private static void pageFollowsLinkTo(AppDriver app, String url) {
        WebView web = (WebView) app.view("web_show");
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
        if (!client.shouldOverrideUrlLoading(web, url)) web.loadUrl(url);
        client.onPageStarted(web, url, null);
    }

    @Test
    public void w1_webPageGetsUserInfosOnlyThroughTheOpenServiceCheck() throws Exception {
        try (AppDriver app = laterRun()) {
            StartRoutes.of(app.server).registerService("svc-help", "t-help", "帮助中心", 1, 0);
            app.click("tab_mine").click("close_dialog").click("use_help");
            assertTrue(app.current() instanceof PublicWebActivity);
            // logged out, and the page asks not to log in: it is told so
            String answer = pageAsksForUserInfos(app, "svc-help", "t-help", 1);
            assertTrue(answer, answer.contains("202") && answer.contains("用户未登录"));
            // an unknown service gets nothing
            assertTrue(pageAsksForUserInfos(app, "svc-help", "wrong", 1).contains("401"));
            // logged in: the page gets the user's infos
            String userId = app.server.addUser("reader-help", "secret1");
            PersonPre.saveUserId(userId);
            PersonPre.saveUserToken(TabRoutes.of(app.server).login(userId));
            answer = pageAsksForUserInfos(app, "svc-help", "t-help", 1);
            assertTrue(answer, answer.contains(userId));
        }
    }

    @Test
    public void w1_aSiteTheHelpPageLinksToGetsNoUserInfos() throws Exception {
        try (AppDriver app = laterRun()) {
            StartRoutes.of(app.server).registerService("svc-help", "t-help", "帮助中心", 1, 0);
            app.click("tab_mine").click("close_dialog").click("use_help");
            app.loggedIn("读者");
            pageFollowsLinkTo(app, "https://elsewhere.example/page.html");
            assertNull(pageAsksForUserInfos(app, "svc-help", "t-help", 1));
        }
    }

    @Test
    public void w2_homeMiniAppPageGetsUserInfosThroughTheOpenServiceCheck() throws Exception {
        AppDriver driver = AppDriver.withServer();
        String userId = driver.server.addUser("reader-app", "secret1");
        PersonPre.saveUserId(userId);
        PersonPre.saveUserToken(TabRoutes.of(driver.server).login(userId));
        PersonPre.saveExchangeNoticeHasShow(true); // a returning user confirmed the identify notice before
        String link = driver.server.url() + "hymns";
        MainRoutes.of(driver.server).addFavouriteApp(driver.server.users.get(userId), 0, "赞美诗集", link);
        StartRoutes.of(driver.server).registerService("svc-hymns", "t-hymns", "赞美诗集", 1, 0);
        PersonPre.saveFirstStatue(true);
        try (AppDriver app = driver.startLauncher()) {
            app.waitFor("赞美诗集", 5000).tap("赞美诗集");
            assertTrue(app.current() instanceof FunctionWebActivity);
            assertEquals(link, shadowOf((WebView) app.view("web_show")).getLastLoadedUrl());
            // the page's service is checked before it gets the logged-in user's infos
            String answer = pageAsksForUserInfos(app, "svc-hymns", "t-hymns", 1);
            assertTrue(answer, answer.contains(userId));
            assertTrue(pageAsksForUserInfos(app, "svc-hymns", "wrong", 1).contains("401"));
        }
    }

    @Test
    public void w2_aSiteAMiniAppPageLinksToGetsNoUserInfos() throws Exception {
        try (AppDriver app = laterRun()) {
            String userId = app.loggedIn("读者");
            StartRoutes.of(app.server).registerService("svc-hymns", "t-hymns", "赞美诗集", 1, 0);
            // the screen a mini-app opens in, the one for a second mini-app while one runs in the background, the one for older phones
            for (Class<?> screen : new Class<?>[]{FunctionWebActivity.class, FunctionOtherWebActivity.class, FunctionLowWebActivity.class}) {
                RecommendDto miniApp = new RecommendDto();
                miniApp.setLinks(app.server.url() + "hymns");
                miniApp.setName("赞美诗集");
                app.start(new android.content.Intent(app.current(), screen).putExtra(FunctionWebActivity.EXTRA_WEB_SITE, miniApp)); // the three read the same extra
                String answer = pageAsksForUserInfos(app, "svc-hymns", "t-hymns", 1);
                assertTrue(screen + ": " + answer, answer.contains(userId));
                pageFollowsLinkTo(app, "https://elsewhere.example/page.html");
                assertNull(screen.getName(), pageAsksForUserInfos(app, "svc-hymns", "t-hymns", 1));
            }
        }
    }

    @Test
    public void s1_favouritesShowOnHomeAfterALogin() {
        try (AppDriver app = AppDriver.withServer()) {
            PersonPre.saveFirstStatue(true);
            String userId = app.server.addUser("reader-fav", "secret1");
            MainRoutes.of(app.server).addFavouriteApp(app.server.users.get(userId), 0, "赞美诗集", app.server.url() + "hymns");
            // a guest has no favourites; the account logged in now has one
            app.startLauncher().click("tab_mine").click("account_login");
            app.type("account_input", "reader-fav").type("password_input", "secret1").click("login_button");
            app.waitFor("user" + userId, 5000).waitWhileBusy(5000);
            app.click("tab_home").waitFor("赞美诗集", 5000).tap("赞美诗集");
            assertTrue(app.current() instanceof FunctionWebActivity);
        }
    }

    private static final String COMMENTARY = "comment_cmcsjzhjd_simple";

    /** What a previous run leaves after downloading the sample commentary and choosing it. */
    private static void commentaryDownloaded() throws java.io.IOException {
        java.io.File dir = new java.io.File(DownloadUtils.downAnnotation);
        dir.mkdirs();
        java.nio.file.Files.copy(java.nio.file.Paths.get("stubs/server/data/commentary", COMMENTARY + ".db"), new java.io.File(dir, COMMENTARY + ".db").toPath());
        PersonPre.saveAllBibleAnnotationList("[{\"id\":\"" + COMMENTARY + "\",\"name\":\"圣经综合解读（示例）\",\"nameMin\":\"综合解读\",\"version\":1}]");
        PersonPre.saveAnnotationDownList("[\"" + COMMENTARY + "\"]");
        PersonPre.saveAnnotationSelectList("[\"" + COMMENTARY + "\"]");
        PersonPre.saveAnntaationReadId(COMMENTARY);
    }

    @Test
    public void c1_readTheCommentaryOfAChapter() throws Exception {
        AppDriver driver = AppDriver.withServer();
        commentaryDownloaded();
        PersonPre.saveFirstStatue(true);
        try (AppDriver app = driver.startLauncher()) {
            // the commentary among the home tab's quick functions
            app.tap("圣经注释");
            assertTrue(app.current() instanceof AnnotationActivity);
            // the commentary pages are laid out once the chosen list is read (100 ms after the screen opens)
            app.waitUntil(() -> app.current().findViewById(com.calmenia.biblevip.R.id.annotation_content) != null, 3000);
            WebView page = (WebView) app.view("annotation_content");
            app.waitUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null, 3000);
            String shown = shadowOf(page).getLastLoadDataWithBaseURL().data;
            assertTrue(shown, shown.contains("天地万物都出于神的创造") && shown.contains("光是第一日所造的"));
        }
    }

    /** The older resource screen, which nothing in the app starts, run as Android starts it, with its commentary list shown:
     * opened once the main screen's start-up sync of that list has ended (a screen opened before that shows its copy next time). */
    private static AppDriver commentaryScreen(AppDriver app) {
        app.waitUntil(() -> PersonPre.getBibleAnnotation() != -1, 3000);
        app.start(new android.content.Intent(app.current(), AnnotationChooseActivity.class));
        return app.waitFor("圣经综合解读（示例）", 3000);
    }

    @Test
    public void c2_commentaryListAndItsDownloadGate() {
        try (AppDriver app = laterRun()) {
            commentaryScreen(app);
            // the server grants this device no more downloads today: nothing is fetched
            app.server.setDownloadLimit(0);
            app.click("download_icon");
            app.waitUntil(() -> app.server.requests().stream().anyMatch(r -> r.contains("/system/post/download/record")), 3000);
            app.pass(500);
            assertEquals(0, app.server.downloadCount(COMMENTARY));
            assertTrue(app.server.requests().stream().noneMatch(r -> r.contains("/files/commentary/")));
        }
    }
    @Test
    public void c2_grantedCommentaryDownloadIsUnpackedAndOpens() {
        try (AppDriver app = laterRun()) {
            commentaryScreen(app).click("download_icon");
            java.io.File db = new java.io.File(DownloadUtils.downAnnotation, COMMENTARY + ".db");
            app.waitUntil(db::exists, 5000);
            assertEquals(1, app.server.downloadCount(COMMENTARY));
            // chosen for reading, it opens from the home tab's commentary entry
            app.tap("圣经综合解读（示例）");
            assertEquals(COMMENTARY, PersonPre.getAnnotationReadId());
            // (the tap also shows the commentary's details)
            app.click("activity_back").click("activity_back").tap("圣经注释");
            assertTrue(app.current() instanceof AnnotationActivity);
            app.waitUntil(() -> app.current().findViewById(com.calmenia.biblevip.R.id.annotation_content) != null, 3000);
            WebView page = (WebView) app.view("annotation_content");
            app.waitUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null, 3000);
            assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("天地万物都出于神的创造"));
        }
    }
    @Test
    public void c2_commentaryListOpensInEnglish() {
        try (AppDriver app = laterRun()) {
            app.click("tab_mine").click("close_dialog").click("setting").click("language_change");
            app.tap("English").click("next_step");
            // the list's footer links its last words to feedback
            assertTrue(app.texts().toString(), commentaryScreen(app).shows("tap here to tell us"));
        }
    }
    @Test
    public void d1_downloadABibleTranslationOnTheOlderScreen() {
        try (AppDriver app = laterRun()) {
            // the older resource screen, which nothing in the app starts, runs as Android starts it; its translation tab
            app.start(new android.content.Intent(app.current(), AnnotationChooseActivity.class));
            app.click("translate");
            assertTrue(app.current() instanceof com.calmenia.biblevip.home.activity.BibleTranslateActivity);
            // the server's translation list, grouped by language
            app.waitFor("English", 3000).waitFor("King James Version", 2000);
            app.click("download_icon");
            java.io.File db = new java.io.File(DownloadUtils.downBook, "bible_king_james_version.db");
            app.waitUntil(db::exists, 5000);
            assertTrue(PersonPre.getAlreadyDown().contains("bible_king_james_version"));
            assertTrue(app.shows("已下载"));
        }
    }

    @Test
    public void c1_highlightingBesideAHighlightedVerseKeepsBoth() throws Exception {
        AppDriver driver = AppDriver.withServer();
        commentaryDownloaded();
        PersonPre.saveFirstStatue(true);
        try (AppDriver app = driver.startLauncher()) {
            app.tap("圣经注释").waitFor("起初，神创造天地。", 3000);
            app.touch("起初，神创造天地。").click("bible_draw");
            // the first verse again, with the next one
            app.touch("起初，神创造天地。").touch("地是空虚混沌").click("bible_draw");
            assertTrue(highlighted(app, "起初，神创造天地。"));
            assertTrue(highlighted(app, "地是空虚混沌"));
        }
    }

    private static boolean highlighted(AppDriver app, String verse) {
        CharSequence shown = app.textView(verse).getText();
        return shown instanceof android.text.Spanned && ((android.text.Spanned) shown).getSpans(0, shown.length(), android.text.style.BackgroundColorSpan.class).length > 0;
    }
}
