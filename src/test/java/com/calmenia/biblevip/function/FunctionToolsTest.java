package com.calmenia.biblevip.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.webkit.WebView;

import com.calmenia.biblevip.AppDriver;
import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.function.application.ApplicationCollectActivity;
import com.calmenia.biblevip.home.activity.FunctionWebActivity;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.home.activity.HomeShareActivity;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.mine.resource.TranslateDetailActivity;
import com.calmenia.biblevip.function.dictionary.DictionaryDetailActivity;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.PersonPre;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubserver.BackendServer;
import stubserver.FunctionRoutes;
import stubserver.HomeRoutes;
import stubserver.ResourceRoutes;
import stubserver.TabRoutes;

/** The discover tab's tools: daily-verse history, quick apps, dictionary, original text; and the verse action menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FunctionToolsTest {

    private static AppDriver withDailyHistory() {
        AppDriver driver = AppDriver.withServer();
        FunctionRoutes f = FunctionRoutes.of(driver.server);
        long comfort = f.addDailyType("安慰");
        long praise = f.addDailyType("赞美");
        f.addDailyVerse(comfort, "凡劳苦担重担的人可以到我这里来，我就使你们得安息。", "马太福音 11:28", 1);
        f.addDailyVerse(praise, "凡有气息的都要赞美耶和华！", "诗篇 150:6", 2);
        f.addDailyVerse(comfort, "你们心里不要忧愁；你们信神，也当信我。", "约翰福音 14:1", 3);
        PersonPre.saveFirstStatue(true);
        return driver.startLauncher();
    }

    @Test
    public void w1_dailyVerseHistoryByTypeAndShareOne() {
        try (AppDriver app = withDailyHistory()) {
            app.click("tab_function").click("bible_daily");
            assertTrue(app.current() instanceof HistoryWordActivity);
            // the "all" tab lists every published verse, newest first
            app.waitFor("马太福音 11:28", 3000);
            assertTrue(app.shows("诗篇 150:6"));
            // the praise type lists its own verses only
            app.tapIn("word_types", "赞美");
            // the pager slides to the type's page as frames are drawn
            app.waitUntil(() -> !app.shows("马太福音 11:28"), 3000).waitFor("诗篇 150:6", 3000);
            app.tap("诗篇 150:6");
            assertTrue(app.current() instanceof HomeShareActivity);
            // its text style copies the verse with its place
            app.click("bible_share").click("share_download");
            ClipboardManager clipboard = (ClipboardManager) app.current().getSystemService(Context.CLIPBOARD_SERVICE);
            String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
            assertTrue(copied, copied.contains("凡有气息的都要赞美耶和华！") && copied.contains("诗篇 150:6"));
        }
    }

    @Test
    public void w2_searchDailyVerseHistory() {
        try (AppDriver app = withDailyHistory()) {
            app.click("tab_function").click("bible_daily");
            app.waitWhileBusy(3000).click("history_search");
            assertTrue(app.current() instanceof HistoryWordSearchActivity);
            app.type("view_search", "忧愁").search("view_search").waitFor("约翰福音 14:1", 3000);
            assertFalse(app.shows("马太福音 11:28"));
            // a word no verse has: the earlier results go, the empty notice shows
            app.type("view_search", "葡萄").search("view_search").waitUntil(() -> app.view("layout_error").isShown(), 3000);
            assertFalse(app.shows("约翰福音 14:1"));
        }
    }

    private static AppDriver withAppCatalogue(boolean loggedIn) {
        AppDriver driver = AppDriver.withServer();
        FunctionRoutes.of(driver.server).addApp("工具", 0, "赞美诗集", driver.server.url() + "hymns");
        FunctionRoutes.of(driver.server).addApp("工具", 0, "圣经地图", driver.server.url() + "maps");
        if (loggedIn) {
            String userId = driver.server.addUser("reader-apps", "secret1");
            PersonPre.saveUserId(userId);
            PersonPre.saveUserToken(TabRoutes.of(driver.server).login(userId));
            // the community notice was read on an earlier run
            PersonPre.saveExchangeNoticeHasShow(true);
        }
        // "do not warn" was picked on the notice that the apps come from others (the driver takes a dialog
        // shown while its screen is created for one under the screen)
        PersonPre.saveAppCollectNeverShow(true);
        PersonPre.saveFirstStatue(true);
        AppDriver app = driver.startLauncher();
        app.click("tab_function").click("add_application");
        assertTrue(app.current() instanceof ApplicationCollectActivity);
        app.waitFor("圣经地图", 3000);
        return app;
    }

    @Test
    public void a1_manageMyQuickApps() {
        try (AppDriver app = withAppCatalogue(true)) {
            BackendServer.User user = app.server.users.get(PersonPre.getUserID());
            // the first catalogue app's marker adds it to my apps
            app.click("function_select");
            app.waitFor("我的应用", 3000);
            assertTrue(app.shows("赞美诗集"));
            // a link of my own
            app.click("add_app").type("add_input_name", "查经笔记").type("add_input_website", app.server.url() + "notes").click("confirm");
            app.waitFor("查经笔记", 3000);
            List<String> names = new ArrayList<>();
            for (com.google.gson.JsonObject a : FunctionRoutes.favourites(user)) names.add(a.get("name").getAsString());
            assertEquals(List.of("赞美诗集", "查经笔记"), names);
            // leaving keeps the list for the discover and home tabs
            app.click("activity_back");
            assertTrue(app.current() instanceof MainActivity);
            assertTrue(PersonalPre.getAppMyCollect(), PersonalPre.getAppMyCollect().contains("查经笔记"));
        }
    }

    @Test
    public void a2_openAQuickApp() {
        try (AppDriver app = withAppCatalogue(false)) {
            app.tap("圣经地图");
            assertTrue(app.current() instanceof FunctionWebActivity);
            assertEquals(app.server.url() + "maps", shadowOf((WebView) app.view("web_show")).getLastLoadedUrl());
        }
    }

    @Test
    public void a3_removeQuickAppsOneAfterAnother() {
        AppDriver driver = AppDriver.withServer();
        // a guest's four apps from an earlier run
        PersonPre.saveAppMyCollect("[{\"id\":1,\"name\":\"甲\"},{\"id\":2,\"name\":\"乙\"},{\"id\":3,\"name\":\"丙\"},{\"id\":4,\"name\":\"丁\"}]");
        PersonPre.saveAppCollectNeverShow(true);
        PersonPre.saveFirstStatue(true);
        try (AppDriver app = driver.startLauncher()) {
            app.click("tab_function").click("add_application");
            app.waitFor("丁", 3000).press("丁");
            // the first row's remove marker, twice: 甲, then 乙 that moved up into its place
            app.click("function_select").tapExactly("确定");
            app.click("function_select").tapExactly("确定");
            app.waitUntil(() -> !app.shows("乙"), 3000);
            assertTrue(app.shows("丙"));
        }
    }

    @Test
    public void a3_guestAddsACatalogueAppWhileEditing() {
        AppDriver driver = AppDriver.withServer();
        FunctionRoutes.of(driver.server).addApp("工具", 0, "圣经地图", driver.server.url() + "maps");
        // a guest's one app from an earlier run
        PersonPre.saveAppMyCollect("[{\"id\":1,\"name\":\"甲\"}]");
        PersonPre.saveAppCollectNeverShow(true);
        PersonPre.saveFirstStatue(true);
        try (AppDriver app = driver.startLauncher()) {
            app.click("tab_function").click("add_application");
            app.waitFor("甲", 3000).press("甲");
            // editing: 甲 removed, then the catalogue app's marker adds it
            app.click("function_select").tapExactly("确定");
            app.waitUntil(() -> !app.shows("甲"), 3000);
            app.click("function_select");
            app.click("activity_back");
            assertTrue(PersonPre.getAppMyCollect(), PersonPre.getAppMyCollect().contains("圣经地图"));
        }
    }

    @Test
    public void b2_verseActionMenu() {
        // it opens at Psalm 119, which the shipped Chinese sample leaves empty: read in the KJV, downloaded on an English first run
        try (AppDriver app = AppDriver.launch()) {
            app.tap("English").click("next_step").waitFor("KJV", 10000);
            app.click("down_all");
            app.waitUntil(() -> app.current() instanceof MainActivity, 15000);
            // the verse screen of another version, which nothing in the app starts, runs as Android starts it
            app.start(new android.content.Intent(app.current(), com.calmenia.biblevip.test.ReadBibleActivity.class));
            app.waitFor("Blessed are the undefiled in the way", 3000);
            // copy: the verse with its place
            app.touch("Blessed are the undefiled in the way").click("bible_copy");
            String copied = ((ClipboardManager) app.current().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
            assertTrue(copied, copied.contains("Blessed are the undefiled in the way, who walk in the law of the LORD.") && copied.contains("Psalms"));
            // bookmark: kept on the device for a guest
            app.touch("They also do no iniquity").click("bible_label");
            app.waitForToast(app.current().getString(com.calmenia.biblevip.R.string.label_add_success), 3000);
            assertTrue(new com.calmenia.biblevip.utils.dao.HighLightDao().hasLabel());
            // a thought on the verse needs a login: a guest is told so and keeps the selection
            app.touch("Blessed are the undefiled in the way").click("bible_idea");
            app.waitForToast(app.current().getString(com.calmenia.biblevip.R.string.please_use_function_after_login), 3000);
            assertTrue(app.view("read_do").isShown());
            app.click("close_choose");
            // original text: none is downloaded, so the resource manager offers it
            app.touch("Blessed are the undefiled in the way").click("bible_original");
            assertTrue(app.current() instanceof ResourceManageActivity);
        }
    }

    @Test
    public void b2_copiedVersesKeepTheirOrder() {
        try (AppDriver app = AppDriver.launch()) {
            app.tap("English").click("next_step").waitFor("KJV", 10000);
            app.click("down_all");
            app.waitUntil(() -> app.current() instanceof MainActivity, 15000);
            app.start(new android.content.Intent(app.current(), com.calmenia.biblevip.test.ReadBibleActivity.class));
            app.waitFor("Blessed are the undefiled in the way", 3000);
            app.touch("They also do no iniquity").touch("Blessed are the undefiled in the way").touch("Blessed are they that keep his testimonies");
            app.click("bible_copy");
            String copied = ((ClipboardManager) app.current().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
            int first = copied.indexOf("Blessed are the undefiled"), second = copied.indexOf("keep his testimonies"), third = copied.indexOf("They also do no iniquity");
            assertTrue(copied, first >= 0 && first < second && second < third);
        }
    }

    private static final String DICTIONARY = "CDROM_zh_simple";

    /** What an earlier run leaves after downloading the sample dictionary and choosing it. */
    private static void dictionaryDownloaded() throws java.io.IOException {
        java.io.File dir = new java.io.File(DownloadUtils.downDictionary);
        dir.mkdirs();
        java.nio.file.Files.copy(java.nio.file.Paths.get("stubs/server/data/dictionary", DICTIONARY + ".db"), new java.io.File(dir, DICTIONARY + ".db").toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        PersonPre.saveDictionaryRead(DICTIONARY);
    }

    @Test
    public void d1_searchTheDictionaryAndReadAnEntry() throws Exception {
        AppDriver driver = AppDriver.withServer();
        dictionaryDownloaded();
        PersonPre.saveFirstStatue(true);
        try (AppDriver app = driver.startLauncher()) {
            app.click("tab_function").click("bible_dictionary");
            assertTrue(app.current().toString(), app.current() instanceof com.calmenia.biblevip.function.dictionary.DictionarySearchActivity);
            // no search yet: the dictionary's entries
            app.waitFor("永生", 2000);
            app.type("view_search", "创").search("view_search");
            assertFalse(app.shows("永生"));
            app.tap("创造");
            assertTrue(app.current() instanceof DictionaryDetailActivity);
            assertEquals("创造", ((android.widget.TextView) app.view("top_title")).getText().toString());
            String page = shadowOf((WebView) app.view("web_show")).getLastLoadDataWithBaseURL().data;
            assertTrue(page, page.contains("神从无有中造出万物。"));
        }
    }

    @Test
    public void d3_copyAVerseAnEntryLinksInAnotherBible() throws Exception {
        AppDriver driver = AppDriver.withServer();
        dictionaryDownloaded();
        // the KJV, downloaded on an earlier run; the Chinese Bible stays the one read
        java.io.File books = new java.io.File(DownloadUtils.downBook);
        books.mkdirs();
        java.nio.file.Files.copy(java.nio.file.Paths.get("stubs/server/data/bible/bible_king_james_version.db"), new java.io.File(books, "bible_king_james_version.db").toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        PersonPre.saveFirstStatue(true);
        try (AppDriver app = driver.startLauncher()) {
            app.click("tab_function").click("bible_dictionary").waitFor("创造", 2000).tap("创造");
            // the entry's link names the KJV's Genesis 1:1
            WebView web = (WebView) app.view("web_show");
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "bible://openBible?t=bible_king_james_version&b=1&c=1&v=1");
            app.settle().waitFor("In the beginning God created the heaven and the earth.", 2000).click("copy_dialog");
            String copied = ((ClipboardManager) app.current().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
            assertTrue(copied, copied.contains("In the beginning God created the heaven and the earth."));
        }
    }

    private static final String ORIGINAL = "CBOL_Simplified";

    /** What an earlier run leaves after downloading the simplified original-language text: the server's archive unpacked where the app reads it. */
    private static void originalDownloaded(AppDriver driver) throws java.io.IOException {
        java.io.File archive = java.io.File.createTempFile(ORIGINAL, ".7z");
        try (java.io.InputStream in = new java.net.URL(driver.server.url() + "files/original/" + ORIGINAL + ".7z").openStream()) {
            java.nio.file.Files.copy(in, archive.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        com.hzy.lib7z.Z7Extractor.extractFile(archive.getPath(), DownloadUtils.downOriginal + "/" + ORIGINAL, null);
        PersonPre.saveReadingOriginal(ORIGINAL);
    }

    @Test
    public void o1_readTheOriginalText() throws Exception {
        AppDriver driver = AppDriver.withServer();
        originalDownloaded(driver);
        PersonPre.saveFirstStatue(true);
        try (AppDriver app = driver.startLauncher()) {
            app.click("tab_function").click("bible_original");
            assertTrue(app.current().toString(), app.current() instanceof com.calmenia.biblevip.function.original.OriginalActivity);
            // the first verse of the catalogue, word by word
            app.waitFor("בְּרֵאשִׁית בָּרָא אֱלֹהִים", 2000);
            assertTrue(app.shows("创世记"));
            // the analysis page: the verse with its translation
            app.click("original_analysis_tab").waitFor("起初，神创造天地。", 2000);
        }
    }

    @Test
    public void o2_searchOriginalWordsAndOpenAnEntry() throws Exception {
        AppDriver driver = AppDriver.withServer();
        originalDownloaded(driver);
        PersonPre.saveFirstStatue(true);
        try (AppDriver app = driver.startLauncher()) {
            app.click("tab_function").click("bible_original").click("search_original");
            assertTrue(app.current() instanceof com.calmenia.biblevip.function.original.OriginalSearchActivity);
            // the Strong's dictionary of the Old Testament
            app.click("dictionary_search");
            app.type("view_search", "7225").search("view_search").waitFor("共找到1条结果", 2000);
            // the entry: its word and meaning
            app.tap("07225");
            assertTrue(app.current() instanceof com.calmenia.biblevip.function.original.OriginalPointActivity);
            assertTrue(app.shows("起初，开端") && app.shows("רֵאשִׁית"));
            // its related verses open under the word
            app.click("relevant_word");
            assertTrue(app.current() instanceof com.calmenia.biblevip.function.original.RelevantActivity);
        }
    }

    /** Changes the downloaded original text's database, as another edition of it would read. */
    private static void originalSql(String sql, Object... args) {
        String path = DownloadUtils.downOriginal + "/" + ORIGINAL + "/" + ORIGINAL + ".db";
        // the app keeps the file open across runs in one JVM: a new process starts without that
        android.database.sqlite.SQLiteDatabase open = com.calmenia.biblevip.utils.SQLiteSingleUtil.getInstance().dbMap.remove(path);
        if (open != null) open.close();
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(path, null, android.database.sqlite.SQLiteDatabase.OPEN_READWRITE);
        db.execSQL(sql, args);
        db.close();
    }

    @Test
    public void o4_analyseAVerseWithoutItsOriginalLine() throws Exception {
        AppDriver driver = AppDriver.withServer();
        originalDownloaded(driver);
        originalSql("update cbol_oldt_parsing set original = ? where key = ?", "", "verse_1_1_1");
        PersonPre.saveFirstStatue(true);
        try (AppDriver app = driver.startLauncher()) {
            app.click("tab_function").click("bible_original");
            // the analysis page still shows the translation
            app.click("original_analysis_tab").waitFor("起初，神创造天地。", 2000);
        }
    }

    @Test
    public void o5_anEntryThatNamesAWholeBook() throws Exception {
        AppDriver driver = AppDriver.withServer();
        originalDownloaded(driver);
        originalSql("update cbol_dict_hebrew set content = ? where sid = ?", "起初，开端，见#创|", "07225");
        PersonPre.saveFirstStatue(true);
        try (AppDriver app = driver.startLauncher()) {
            app.click("tab_function").click("bible_original").click("search_original").click("dictionary_search");
            app.type("view_search", "7225").search("view_search").waitFor("共找到1条结果", 2000);
            app.tap("07225");
            assertTrue(app.current() instanceof com.calmenia.biblevip.function.original.OriginalPointActivity);
            // the book's link shows its first chapter
            app.touch("\t创\t").waitFor("בְּרֵאשִׁית בָּרָא אֱלֹהִים", 2000);
        }
    }

    @Test
    public void o6_aWordsRelatedVersesShowTheWholeVerse() throws Exception {
        AppDriver driver = AppDriver.withServer();
        originalDownloaded(driver);
        originalSql("update cbol_bible_sn set verse = ? where book_id = 1 and chapter_id = 1 and verse_id = 1", "בְּרֵאשִׁית <WH7225> בָּרָא אֱלֹהִים");
        PersonPre.saveFirstStatue(true);
        try (AppDriver app = driver.startLauncher()) {
            app.click("tab_function").click("bible_original").click("search_original").click("dictionary_search");
            app.type("view_search", "7225").search("view_search").waitFor("共找到1条结果", 2000);
            app.tap("07225").click("relevant_word");
            // the first verse with the word, to its last word
            app.waitFor("בָּרָא אֱלֹהִים", 2000);
        }
    }

    @Test
    public void o3_theOriginalVersionsLicence() throws Exception {
        AppDriver driver = AppDriver.withServer();
        originalDownloaded(driver);
        PersonPre.saveFirstStatue(true);
        try (AppDriver app = driver.startLauncher()) {
            app.click("tab_function").click("bible_original").click("original_set").click("original_introduce");
            assertTrue(app.current() instanceof com.calmenia.biblevip.function.original.OriginalPlanActivity);
            assertTrue(app.shows("CBOL 计划是信望爱资讯中心") && app.shows("版权信息"));
            // the licence opens outside the app
            app.touch("creative commons 4.0");
            android.content.Intent view = app.outsideIntents().get(app.outsideIntents().size() - 1);
            assertEquals(android.content.Intent.ACTION_VIEW, view.getAction());
            assertTrue(view.getDataString(), view.getDataString().startsWith("https://creativecommons.org/licenses/by-nc-sa/4.0/"));
        }
    }


    @Test
    public void b1_downloadAndApplyABiblesFont() {
        AppDriver driver = AppDriver.withServer();
        ResourceRoutes.of(driver.server).addFont("font_kai", "楷体", "KAI", 0);
        PersonPre.saveFirstStatue(true);
        try (AppDriver app = driver.startLauncher()) {
            // the reading Bible's page in the resources manager: its font follows the system
            app.click("tab_mine").click("close_dialog").click("resource_manager");
            app.waitFor("和合本（简体）", 5000).tap("和合本（简体）");
            assertTrue(app.current() instanceof TranslateDetailActivity);
            app.click("layout_font").waitFor("楷体", 3000);
            // the font's download button, then its "use" button: the choice is this Bible's
            app.click("load_container");
            File ttf = new File(DownloadUtils.textTypeSave, "font_kai.ttf");
            app.waitUntil(ttf::exists, 5000).pass(300);
            app.tap("使用");
            assertEquals("font_kai", PersonPre.getTypeFaceChoiceBible("bible_cuv_simple"));
            assertEquals("", PersonPre.getTypeFaceChoiceID());
            app.back().back().back();
            assertTrue(app.current() instanceof MainActivity);
            // the reader's text is in the font
            app.click("tab_home").click("last_read").waitFor("起初，神创造天地。", 5000);
            android.graphics.Typeface face = app.textView("起初，神创造天地。").getTypeface();
            assertEquals(ttf.getName(), shadowOf(face).getFontDescription().getFamilyName());
        }
    }

    @Test
    public void d2_downloadADictionaryFromTheDictionaryScreen() {
        PersonPre.saveFirstStatue(true);
        try (AppDriver app = AppDriver.launch()) {
            // the main screen syncs the dictionary list at start (a screen opened before that ends shows its copy next time)
            app.waitUntil(() -> PersonPre.getDictionaryVersion() != -1, 3000);
            // the dictionary list of another version, which nothing in the app starts, runs as Android starts it
            app.start(new android.content.Intent(app.current(), com.calmenia.biblevip.function.dictionary.BibleDictionaryActivity.class));
            app.waitFor("圣经词典（示例）", 5000);
            assertFalse(app.shows("已下载"));
            // the first dictionary's download button
            app.click("load_img");
            File db = new File(DownloadUtils.downDictionary, DICTIONARY + ".db");
            app.waitUntil(db::exists, 5000);
            // it moves to the downloaded group, with its "use" button, which opens it in the search screen
            // (the screen takes one tap a second)
            app.waitFor("已下载", 3000).pass(1000);
            app.tap("使用");
            assertEquals(DICTIONARY, PersonPre.getDictionaryRead());
            assertTrue(app.current() instanceof com.calmenia.biblevip.function.DictionarySearchActivity);
            app.waitFor("永生", 3000);
        }
    }

    @Test
    public void b1_aBiblesOwnFontComesWithIt() {
        AppDriver driver = AppDriver.withServer();
        ResourceRoutes.of(driver.server).addFont("font_roman", "Roman", "ROMAN", 0);
        FunctionRoutes.of(driver.server).bibleFont("bible_king_james_version", "font_roman");
        PersonPre.saveFirstStatue(true);
        try (AppDriver app = driver.startLauncher()) {
            app.click("tab_mine").click("close_dialog").click("resource_manager");
            // the list of every translation by language: the one not downloaded yet, whose catalog entry names its font
            app.waitFor("King James Version", 5000).click("tv_more_resource").waitFor("(KJV)", 3000).click("download_icon");
            File ttf = new File(DownloadUtils.textTypeSave, "font_roman.ttf");
            app.waitUntil(() -> ttf.exists() && new File(DownloadUtils.downBook, "bible_king_james_version.db").exists(), 5000);
            assertEquals("font_roman", PersonPre.getTypeFaceChoiceBible("bible_king_james_version"));
            app.back().back();
            // reading it: its text is in its font
            app.click("tab_home").click("last_read").waitFor("起初，神创造天地。", 5000);
            app.click("bible_trans_name").waitFor("KJV", 3000).tap("KJV");
            app.waitFor("In the beginning God created the heaven and the earth.", 5000);
            android.graphics.Typeface face = app.textView("In the beginning God created the heaven and the earth.").getTypeface();
            assertEquals(ttf.getName(), shadowOf(face).getFontDescription().getFamilyName());
        }
    }

    @Test
    public void v1_downloadABooksAnimationVideo() throws Exception {
        AppDriver driver = AppDriver.withServer();
        byte[] mp4 = new byte[3000];
        new java.util.Random(1).nextBytes(mp4);
        HomeRoutes.of(driver.server).addMovie(1, mp4, "05:12");
        PersonPre.saveFirstStatue(true);
        try (AppDriver app = driver.startLauncher()) {
            app.click("tab_function").click("bible_video");
            assertTrue(app.current() instanceof BibleVideoActivity);
            // Genesis is listed with its length and size
            app.waitFor("05:12 丨 3K", 5000);
            assertTrue(app.shows("创世记"));
            // its download button saves the server's file
            app.click("load_container");
            File saved = new File(DownloadUtils.videoSave, "1.mp4");
            app.waitUntil(() -> saved.length() == mp4.length, 5000);
            assertTrue(java.util.Arrays.equals(mp4, java.nio.file.Files.readAllBytes(saved.toPath())));
            // downloaded, the same button now offers to delete it
            app.settle().click("load_container").waitFor("确定删除这个视频吗？", 3000);
        }
    }

    @Test
    public void o4_aWordsAnalysisCitingAChapterAndVerse() throws Exception {
        AppDriver driver = AppDriver.withServer();
        originalDownloaded(driver);
        originalSql("update cbol_oldt_parsing set words = ? where key = ?",
                "[{\"wid\":1,\"sid\":\"07225\",\"word\":\"起初\",\"original\":\"רֵאשִׁית\",\"exp\":\"起初，开端\",\"analysis\":\"名词，参创21:12\"}]",
                "verse_1_1_1");
        PersonPre.saveFirstStatue(true);
        try (AppDriver app = driver.startLauncher()) {
            app.click("tab_function").click("bible_original");
            // the word's analysis, which names another chapter and verse, shows under the verse
            app.click("original_analysis_tab").waitFor("起初，神创造天地。", 2000).waitFor("名词，参创21:12", 2000);
        }
    }
}
