/*
 * Tests the Me tab's resources manager against the stub backend: downloading, choosing, hiding and
 * deleting translations, commentaries, dictionaries, original text and fonts. It also covers what
 * happens when the server refuses a download, cannot be reached, or sends a broken update, and how
 * the manager is remade from saved state. Most tests open the manager through openManager on the
 * default server. Tests that need custom routes or seeded preferences call AppDriver.withServer,
 * set these up, then startLauncher. Results are checked on screen, as files under DownloadUtils
 * folders, as PersonPre values and in the server's request log.
 */
package com.calmenia.biblevip.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calmenia.biblevip.AppDriver;
import com.calmenia.biblevip.home.activity.AnnotationActivity;
import com.calmenia.biblevip.mine.resource.TranslateDetailActivity;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.PersonPre;

import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTypeface;

import stubserver.ResourceRoutes;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The resources manager (Me tab): Bible translations, commentaries, dictionaries, original text, fonts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ResourceManageTest {

    /**
     * The returned driver is owned by the caller and closed by its try-with-resources block. The
     * Me tab's dialog is dismissed before the manager entry is clicked.
     */
    private static AppDriver openManager() {
        PersonPre.saveFirstStatue(true);
        AppDriver app = AppDriver.launch();
        app.click("tab_mine").click("close_dialog").click("resource_manager");
        return app;
    }

    /**
     * The unpacked King James database. Tests poll for this file, since downloads, unpacking and
     * deletion finish later than the click that starts them.
     */
    private static final File KJV = new File(DownloadUtils.downBook, "bible_king_james_version.db");

    @Test
    public void g1_downloadChooseAndDeleteATranslation() {
        try (AppDriver app = openManager()) {
            app.waitFor("King James Version", 5000);
            // The short name shows only once the translation is on the phone.
            assertFalse(app.shows("KJV English"));
            // the one translation not downloaded yet: its download button
            app.click("download_icon");
            // Waits for the file first, then for the list to redraw with the short name.
            app.waitUntil(KJV::exists, 5000).waitFor("KJV English", 3000);
            // The server's counter shows that exactly one download was made.
            assertEquals(1, app.server.downloadCount("bible_king_james_version"));
            // a new download is added to the translations shown side by side; its page takes it out again
            assertTrue(PersonPre.getTransList().contains("bible_king_james_version"));
            app.tap("King James Version");
            assertTrue(app.current() instanceof TranslateDetailActivity);
            // join_translate removes the translation from that list, which is asserted right
            // after.
            app.click("join_translate");
            assertFalse(PersonPre.getTransList().contains("bible_king_james_version"));
            // then it can be deleted
            assertEquals("删除", ((TextView) app.view("use_it")).getText().toString());
            // The confirmation dialog's 确定 starts the deletion, which ends when the file
            // disappears.
            app.click("use_it_container").tapExactly("确定");
            app.waitUntil(() -> !KJV.exists(), 3000);
        }
    }

    @Test
    public void g1_aPullToRefreshKeepsTheTranslationsShownSideBySide() throws Exception {
        try (AppDriver app = openManager()) {
            app.waitFor("King James Version", 5000).click("download_icon");
            app.waitUntil(KJV::exists, 5000).waitFor("KJV English", 3000);
            // a finger pulls the list down from its top and lets go
            android.view.View screen = app.current().getWindow().getDecorView();
            // asked is the number of catalog requests made before the gesture, so the later wait
            // can notice the new request the refresh sends.
            long t = android.os.SystemClock.uptimeMillis(), asked = app.server.requests().stream().filter(r -> r.endsWith("/system/find/v2/bible")).count();
            // Eleven events 20 ms apart: i 0 is ACTION_DOWN, i 1 to 9 are ACTION_MOVE and i 10 is
            // ACTION_UP, at y = 400 + 60·i. The finger goes from y 400 to y 1000, a 600 px pull.
            for (int i = 0, a = android.view.MotionEvent.ACTION_DOWN; i <= 10; i++, a = i == 10 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE)
                screen.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20 * i, a, 300, 400 + 60 * i, 0));
            // the spinner's settling animation, whose end starts the refresh, is not drawn here: it ends as on a phone
            java.lang.reflect.Method ended = android.view.View.class.getDeclaredMethod("onAnimationEnd");
            // onAnimationEnd is a protected View method, so it is called through reflection on
            // main_refresh's child at index 1.
            ended.setAccessible(true);
            ended.invoke(((android.view.ViewGroup) app.view("main_refresh")).getChildAt(1));
            // The extra 500 ms lets the catalog response be handled before the assertion reads the
            // list.
            app.waitUntil(() -> app.server.requests().stream().filter(r -> r.endsWith("/system/find/v2/bible")).count() > asked, 3000).pass(500);
            // King James Version is still shown beside the Chinese Bible
            assertTrue(PersonPre.getTransList().contains("bible_king_james_version"));
        }
    }

    @Test
    public void g1_theServerRefusesTheDownload() {
        try (AppDriver app = openManager()) {
            // A limit of 0 makes the server refuse every download record that follows.
            app.server.setDownloadLimit(0);
            app.waitFor("King James Version", 5000).click("download_icon");
            // Waits for the app's record request, then pauses so that any archive request would
            // have been sent by the time of the checks.
            app.waitUntil(() -> app.server.requests().contains("POST /system/post/download/record"), 3000).pass(500);
            assertFalse(KJV.exists());
            // No archive is fetched after the refusal, and no file appears.
            assertFalse(app.server.requests().contains("GET /files/bible/bible_king_james_version.7z"));
            assertFalse(app.shows("KJV English"));
        }
    }

    @Test
    public void g2_theServerRefusesTheCommentary() {
        try (AppDriver app = openManager()) {
            // Same refusal as for translations, here for the commentary list's download button.
            app.server.setDownloadLimit(0);
            app.click("layout_annotation").waitFor("圣经综合解读（示例）", 3000).click("download_icon");
            app.waitUntil(() -> app.server.requests().contains("POST /system/post/download/record"), 3000).pass(500);
            assertFalse(new File(DownloadUtils.downAnnotation, "comment_cmcsjzhjd_simple.db").exists());
            // No request under /files/commentary/ may follow the refused record.
            assertFalse(app.server.requests().stream().anyMatch(r -> r.startsWith("GET /files/commentary/")));
            assertFalse(app.shows("综合解读 简体中文"));
        }
    }

    @Test
    public void g5_downloadAndChooseAFont() throws Exception {
        AppDriver driver = AppDriver.withServer();
        // Adds a font with id font_song; its id gives the saved file name font_song.ttf.
        ResourceRoutes.of(driver.server).addFont("font_song", "思源宋体", "SONG", 0);
        PersonPre.saveFirstStatue(true);
        try (AppDriver app = driver.startLauncher()) {
            app.click("tab_mine").click("close_dialog").click("resource_manager");
            app.click("layout_typeface").waitFor("思源宋体", 3000);
            // The default 跟随系统 row is listed beside the added font.
            assertTrue(app.shows("跟随系统"));
            // the font's download button (the default row above it has none)
            app.click("load_container");
            File ttf = new File(DownloadUtils.textTypeSave, "font_song.ttf");
            app.waitUntil(ttf::exists, 5000);
            // The server's per-font counter must reach exactly one download.
            app.waitUntil(() -> ResourceRoutes.of(app.server).fontCount("font_song") == 1, 3000);
            app.pass(300);
            // its "use" button: the rows' use buttons, the default one chosen and so hidden
            app.tap("使用");
            // The chosen font is stored by its id.
            assertEquals("font_song", PersonPre.getTypeFaceChoiceID());
            // the reader shows the verses in the face made from the unpacked file, which is a real font
            app.back().back().click("tab_home").click("last_read").waitFor("起初，神创造天地。", 5000);
            android.graphics.Typeface face = app.textView("起初，神创造天地。").getTypeface();
            // The face's family name is the ttf file's name, which shows the reader's face was
            // built from the downloaded file.
            assertEquals(ttf.getName(), ((ShadowTypeface) Shadow.extract(face)).getFontDescription().getFamilyName());
            // java.awt parses the same file as a TrueType font with at least one glyph, so the
            // download is a real font and not an empty file.
            assertTrue(java.awt.Font.createFont(java.awt.Font.TRUETYPE_FONT, ttf).getNumGlyphs() > 0);
        }
    }


    @Test
    public void g3_downloadADictionary() {
        try (AppDriver app = openManager()) {
            app.click("layout_dictionary").waitFor("圣经词典（示例）", 3000);
            // No dictionary is downloaded yet, so no row offers 使用.
            assertFalse(app.shows("使用"));
            // the first not-downloaded dictionary's download button
            app.click("load_img");
            // The test is done waiting once the dictionary database is unpacked.
            app.waitUntil(() -> new File(DownloadUtils.downDictionary, "CDROM_zh_simple.db").exists(), 5000);
            // the first download becomes the reading dictionary: its row is marked, with no "use" button
            app.waitUntil(() -> "CDROM_zh_simple".equals(PersonPre.getDictionaryRead()), 3000);
            assertTrue(app.view("select_type").isShown());
            assertFalse(app.shows("使用"));
            // The downloaded dictionary is then listed under its English name as well.
            assertTrue(app.shows("Bible Dictionary (sample)"));
        }
    }

    @Test
    public void g4_downloadAndChooseTheOriginalText() {
        try (AppDriver app = openManager()) {
            app.click("layout_original").waitFor("CBOL 圣经原文（简体）", 3000);
            assertFalse(app.shows("使用"));
            // s_unload is the download button of a text that is not yet downloaded.
            app.click("s_unload");
            // This text unpacks into its own subfolder, CBOL_Simplified, inside downOriginal.
            app.waitUntil(() -> new File(DownloadUtils.downOriginal, "CBOL_Simplified/CBOL_Simplified.db").exists(), 5000);
            assertEquals(1, app.server.downloadCount("CBOL_Simplified"));
            // once unpacked, it becomes the original text read
            app.waitUntil(() -> "CBOL_Simplified".equals(PersonPre.getReadingOriginal()), 3000);
            // the downloaded text now offers "use", which opens it and closes the manager
            app.waitFor("使用", 2000).click("s_load");
            assertFalse(app.current() instanceof com.calmenia.biblevip.mine.resource.ResourceManageActivity);
        }
    }

    @Test
    public void g4_theServerRefusesTheOriginalText() {
        try (AppDriver app = openManager()) {
            app.server.setDownloadLimit(0);
            app.click("layout_original").waitFor("CBOL 圣经原文（简体）", 3000).click("s_unload");
            app.waitUntil(() -> app.server.requests().contains("POST /system/post/download/record"), 3000).pass(500);
            // After the refusal, no request under /original/ may be made.
            assertFalse(app.server.requests().stream().anyMatch(r -> r.startsWith("GET /original/")));
            // Without a download, no 使用 button appears.
            assertFalse(app.shows("使用"));
        }
    }

    @Test
    public void g2_downloadAndOpenACommentary() {
        try (AppDriver app = openManager()) {
            app.click("layout_annotation").waitFor("圣经综合解读（示例）", 3000);
            assertFalse(app.shows("综合解读 简体中文"));
            app.click("download_icon");
            app.waitUntil(() -> new File(DownloadUtils.downAnnotation, "comment_cmcsjzhjd_simple.db").exists(), 5000);
            // One download on the server, and the database file in downAnnotation, show the
            // download finished.
            assertEquals(1, app.server.downloadCount("comment_cmcsjzhjd_simple"));
            // the downloaded commentary is listed and chosen; its open button reads it beside the Bible
            app.waitFor("综合解读 简体中文", 3000).click("see_view");
            // Opening the commentary also stores its id as the commentary being read.
            assertEquals("comment_cmcsjzhjd_simple", PersonPre.getAnnotationReadId());
            assertTrue(app.current() instanceof AnnotationActivity);
        }
    }

    @Test
    public void g5_aHiddenFontOnlyThroughItsExchangeCode() {
        // withServer is used so the hidden font can be added before launch.
        AppDriver driver = AppDriver.withServer();
        // The exchange code GOLD2026 is stored with the font; only this code unlocks it below.
        ResourceRoutes.of(driver.server).addFont("font_gold", "金色楷体", "GOLD2026", 1);
        PersonPre.saveFirstStatue(true);
        try (AppDriver app = driver.startLauncher()) {
            app.click("tab_mine").click("close_dialog").click("resource_manager");
            app.click("layout_typeface").waitFor("跟随系统", 3000);
            // Before any code is entered, the font is not listed.
            assertFalse(app.shows("金色楷体"));
            // a wrong code unlocks nothing
            app.click("read_bible").type("search_edit", "SILVER").click("video_search_tv");
            // The expected toast is read from the app's string resource, so the check follows the
            // resource and not a fixed text.
            app.waitForToast(app.current().getString(com.calmenia.biblevip.R.string.exchange_code_wrong), 3000);
            assertFalse(app.shows("金色楷体"));
            // its code shows it, to download and use; it is listed from then on
            app.click("read_bible").type("search_edit", "GOLD2026").click("video_search_tv");
            // The right code lists the font with a 下载并使用 button.
            app.waitFor("金色楷体", 2000).tap("下载并使用");
            app.waitUntil(() -> new File(DownloadUtils.textTypeSave, "font_gold.ttf").exists(), 5000);
            // After the download the font stays in the list.
            app.waitFor("金色楷体", 3000);
        }
    }

    @Test
    public void g1_theTranslationsShowWhenTheServerCannotBeReached() {
        try (AppDriver app = openManager()) {
            // Going back first makes the next opening a new load of the manager.
            app.waitFor("King James Version", 5000).back();
            // the phone is online, but the server is out of reach: the translations kept on the phone still show
            app.server.stop();
            app.click("resource_manager").waitFor("King James Version", 5000);
        }
    }

    @Test
    public void g2_hidingACommentaryLeavesTheOthersAsChosen() throws Exception {
        AppDriver driver = AppDriver.withServer();
        // an earlier run downloaded the sample commentary and another one, and hid the other
        File dir = new File(DownloadUtils.downAnnotation);
        dir.mkdirs();
        java.nio.file.Files.copy(java.nio.file.Paths.get("stubs/server/data/commentary/comment_cmcsjzhjd_simple.db"), new File(dir, "comment_cmcsjzhjd_simple.db").toPath());
        // Both commentaries count as downloaded, but the chosen list below holds only the sample,
        // so comment_other starts out hidden.
        PersonPre.saveAnnotationDownList2("[{\"id\":\"comment_cmcsjzhjd_simple\",\"name\":\"圣经综合解读（示例）\",\"nameMin\":\"综合解读\",\"version\":1},"
                + "{\"id\":\"comment_other\",\"name\":\"另一注释\",\"nameMin\":\"另一\",\"version\":1}]");
        PersonPre.saveAnnotationSelectList("[\"comment_cmcsjzhjd_simple\"]");
        PersonPre.saveFirstStatue(true);
        try (AppDriver app = driver.startLauncher()) {
            app.click("tab_mine").click("close_dialog").click("resource_manager");
            // Opens the sample commentary's detail page.
            app.click("layout_annotation").waitFor("圣经综合解读（示例）", 3000).tap("圣经综合解读（示例）");
            // its page hides it; the other stays hidden
            app.click("join_translate");
            assertFalse(PersonPre.getAnnotationSelectList().contains("comment_other"));
        }
    }

    @Test
    public void g2_theServerRefusesTheCommentaryInTheFullList() {
        try (AppDriver app = openManager()) {
            app.server.setDownloadLimit(0);
            // tv_more_resource opens the full commentary list, whose download button is then
            // refused.
            app.click("layout_annotation").waitFor("圣经综合解读（示例）", 3000).click("tv_more_resource");
            app.waitFor("圣经综合解读（示例）", 3000).click("download_icon");
            app.waitUntil(() -> app.server.requests().contains("POST /system/post/download/record"), 3000).pass(500);
            // the row is ready for another try, not left loading
            assertFalse(app.shows(app.current().getString(com.calmenia.biblevip.R.string.in_loading_list)));
        }
    }

    @Test
    public void g1_theManagerMadeAnewShowsOnePage() {
        try (AppDriver app = openManager()) {
            app.waitFor("King James Version", 5000);
            // A second manager built directly with Robolectric, apart from the driver's, so its
            // lifecycle can be stepped by hand.
            org.robolectric.android.controller.ActivityController<com.calmenia.biblevip.mine.resource.ResourceManageActivity> first =
                    org.robolectric.Robolectric.buildActivity(com.calmenia.biblevip.mine.resource.ResourceManageActivity.class).setup();
            // the screen turns: Android keeps the manager's state and makes it anew from it, with the pages it had
            android.os.Bundle state = new android.os.Bundle();
            // Pause, save state, stop and destroy, as Android does when the screen turns.
            first.pause().saveInstanceState(state).stop().destroy();
            org.robolectric.android.controller.ActivityController<com.calmenia.biblevip.mine.resource.ResourceManageActivity> again =
                    org.robolectric.Robolectric.buildActivity(com.calmenia.biblevip.mine.resource.ResourceManageActivity.class).setup(state);
            androidx.fragment.app.FragmentManager pages = again.get().getSupportFragmentManager();
            // Five pages with one shown: remaking from state must not add pages beside the
            // restored five, or show more than one.
            assertEquals(5, pages.getFragments().size());
            assertEquals(1, pages.getFragments().stream().filter(f -> !f.isHidden()).count());
            // Ends the second instance's lifecycle so it does not outlive the test.
            again.pause().stop().destroy();
        }
    }

    @Test
    public void g1_aFailedUpdateKeepsTheTranslation() throws Exception {
        try (AppDriver app = openManager()) {
            app.waitFor("King James Version", 5000).click("download_icon");
            app.waitUntil(KJV::exists, 5000).waitFor("KJV English", 3000);
            // Back to the Me tab, so reopening the manager fetches the catalog that the new route
            // serves.
            app.back();
            // a newer King James Version is listed, but its archive comes broken
            com.google.gson.JsonObject catalog = com.google.gson.JsonParser.parseString(
                    new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/server/data/catalog.json")), "UTF-8")).getAsJsonObject();
            // Every catalog request gets a deep copy of the parsed file, so edits never build up
            // in the shared object. downUrl follows the request's base address, KJV's vers becomes
            // 2, and the catalog version is raised by one.
            app.server.route("/system/find/v2/bible", r -> {
                com.google.gson.JsonArray items = catalog.getAsJsonArray("bible").deepCopy();
                for (com.google.gson.JsonElement e : items) {
                    com.google.gson.JsonObject item = e.getAsJsonObject();
                    item.addProperty("downUrl", r.base + "/files/bible/" + item.get("id").getAsString() + ".7z");
                    if (item.get("id").getAsString().equals("bible_king_james_version")) item.addProperty("vers", 2);
                }
                com.google.gson.JsonObject o = new com.google.gson.JsonObject();
                o.addProperty("version", catalog.get("bibleVersion").getAsInt() + 1);
                o.add("item", items);
                return o;
            });
            // From here on every Bible archive is answered with status 200 and bytes that are not
            // a 7z archive.
            app.server.routePrefix("/files/bible/", r -> new stubserver.BackendServer.Raw(200, "application/x-7z-compressed", "not an archive".getBytes()));
            // KJV English is shown because the earlier download is still on the phone.
            app.click("resource_manager").waitFor("KJV English", 5000).tap("King James Version");
            assertTrue(app.current() instanceof TranslateDetailActivity);
            // its page offers the update; it is taken
            app.tapExactly("更新");
            // Two archive requests: the first download, then the update. The extra second gives
            // the failed unpacking time to end.
            app.waitUntil(() -> app.server.requests().stream().filter("GET /files/bible/bible_king_james_version.7z"::equals).count() == 2, 3000).pass(1000);
            // the unpacking fails: the translation downloaded before is still there
            assertTrue(KJV.exists());
        }
    }

    @Test
    public void g1_anEmptyTranslationListIsAskedForOnce() {
        AppDriver driver = AppDriver.withServer();
        // the server lists no translation at all
        driver.server.route("/system/find/v2/bible", r -> {
            com.google.gson.JsonObject o = new com.google.gson.JsonObject();
            // The catalog has a version but an empty item array.
            o.addProperty("version", 3);
            o.add("item", new com.google.gson.JsonArray());
            return o;
        });
        PersonPre.saveFirstStatue(true);
        try (AppDriver app = driver.startLauncher()) {
            app.click("tab_mine").click("close_dialog");
            // Catalog requests made before the manager opens are counted, so that only the ones it
            // makes are measured.
            long before = app.server.requests().stream().filter(r -> r.endsWith("/system/find/v2/bible")).count();
            // A two-second pause gives any repeated requests time to arrive.
            app.click("resource_manager").pass(2000);
            long asked = app.server.requests().stream().filter(r -> r.endsWith("/system/find/v2/bible")).count() - before;
            // Up to two requests pass; an empty list must not make the manager ask for it over and
            // over.
            assertTrue("asked " + asked + " times", asked <= 2);
        }
    }

    @Test
    public void g1_hebrewAndGreekTranslationsAreListedTogether() {
        AppDriver driver = AppDriver.withServer();
        // beside the default translation, one Hebrew and one Greek one
        driver.server.route("/system/find/v2/bible", r -> {
            com.google.gson.JsonArray items = new com.google.gson.JsonArray();
            // Each row is id, title, language code and sort order, in that order; the code fills
            // both lang and iso.
            String[][] books = {{"bible_cuv_simple", "和合本（简体）", "CN", "1"}, {"bible_wlc", "Westminster Leningrad Codex", "HE", "2"},
                    {"bible_sblgnt", "SBL Greek New Testament", "GR", "3"}};
            for (String[] b : books) {
                com.google.gson.JsonObject item = new com.google.gson.JsonObject();
                item.addProperty("id", b[0]);
                item.addProperty("title", b[1]);
                item.addProperty("abbr", b[0]);
                item.addProperty("lang", b[2]);
                item.addProperty("iso", b[2]);
                item.addProperty("shows", 0);
                item.addProperty("sorts", Integer.parseInt(b[3]));
                item.addProperty("vers", 1);
                // The download address is built on the request's base, so it points back at this
                // stub server.
                item.addProperty("downUrl", r.base + "/files/bible/" + b[0] + ".7z");
                items.add(item);
            }
            com.google.gson.JsonObject o = new com.google.gson.JsonObject();
            o.addProperty("version", 3);
            o.add("item", items);
            return o;
        });
        PersonPre.saveFirstStatue(true);
        try (AppDriver app = driver.startLauncher()) {
            app.click("tab_mine").click("close_dialog").click("resource_manager");
            // Waits for the Greek row, then checks that the Hebrew row is listed in the same list.
            app.waitFor("SBL Greek New Testament", 5000);
            assertTrue(app.shows("Westminster Leningrad Codex"));
        }
    }
}
