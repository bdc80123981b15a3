/*
 * Robolectric tests of the reader's functions open it through AppDriver, most with a stub backend.
 * They assert on the screens reached, on view text and colours, and on the requests and records
 * the stub server keeps. The openReader overloads set the state a previous run would leave (first
 * run done, optionally a read record and a login) after the driver is made but before
 * startLauncher, so the app reads it as it starts. Tests that need a dictionary or commentary copy
 * its database from stubs/server/data into the app's download folders first. Helpers find views by
 * text, read colours under a view, and poll conditions for up to 8000 ms, reporting the shown
 * texts on timeout.
 */
package com.calmenia.biblevip.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.calmenia.biblevip.AppDriver;
import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.home.activity.HomeShareActivity;
import com.calmenia.biblevip.home.activity.MainReadActivity;
import com.calmenia.biblevip.home.activity.ReadSettingActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogClassicActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogTraditionalActivity;
import com.calmenia.biblevip.utils.PersonPre;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;
import stubserver.ReadRoutes;
import stubserver.VoiceRoutes;

/** The reading screen's jobs, from the main screen's "continue reading". */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReaderTest {

    /** A later run, optionally logged in (the state a login leaves), in the reader at Genesis 1. */
    private static AppDriver openReader(String nickName) {
        // -1 leaves the read record unsaved, so the reader opens at Genesis 1:1, the verse
        // awaited.
        return openReader(nickName, -1, "起初，神创造天地。");
    }

    /** The same, resuming at a chapter position (the read record a previous run left), showing the given verse. */
    private static AppDriver openReader(String nickName, int readRecord, String verse) {
        AppDriver app = AppDriver.withServer();
        PersonPre.saveFirstStatue(true);
        // A negative record is not saved; 998, for example, resumes at John 1, as the tests
        // waiting for 太初有道 show.
        if (readRecord >= 0) PersonPre.saveReadRecord(readRecord);
        // A null nickname leaves the app logged out.
        if (nickName != null) loggedIn(app, nickName);
        app.startLauncher();
        app.click("last_read").waitFor(verse, 5000);
        return app;
    }

    /**
     * The returned string is used as the key into the stub server's users in
     * r10_checkInFromTheCommentaryPage.
     */
    private static String loggedIn(AppDriver app, String nickName) {
        return app.loggedIn(nickName);
    }

    private static String text(AppDriver app, String id) {
        return ((TextView) app.view(id)).getText().toString();
    }

    private static void waitUntil(AppDriver app, BooleanSupplier condition, String what) {
        // The limit is wall-clock time, while each round lets the driver run for 50 ms; on
        // timeout, the message lists what was on screen.
        long end = System.currentTimeMillis() + 8000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError(what + "; shown: " + app.texts());
            app.pass(50);
        }
    }

    @Test
    public void r2_switchTranslationWhileReading() {
        try (AppDriver app = AppDriver.launch()) {
            // No first-run mark is saved here, so the launch begins with the language choice;
            // English lists KJV among its versions.
            app.tap("English").click("next_step").waitFor("KJV", 10000);
            app.click("down_all");
            // The app returns to the main screen after down_all, and only then is last_read
            // available.
            waitUntil(app, () -> app.current() instanceof MainActivity, "main screen after the download");
            app.click("last_read").waitFor("In the beginning God created the heaven and the earth.", 5000);
            app.click("bible_trans_name").waitFor("和合本", 3000);
            app.tap("和合本");
            app.waitFor("起初，神创造天地。", 5000);
            assertEquals("和合本", text(app, "bible_trans_name"));
            // Switching the translation also stores the reading Bible's id, not only the label.
            assertEquals("bible_cuv_simple", PersonPre.getReadingBibleId());
        }
    }

    // The shipped Bible is short: on a small screen the jump must scroll to the chosen chapter
    @Test
    @Config(qualifiers = "w300dp-h320dp-xhdpi")
    public void r3_jumpToBookChapterVerseFromTheCatalog() {
        try (AppDriver app = openReader(null)) {
            app.click("home_catalog");
            assertTrue(app.current() instanceof HomeCatalogTraditionalActivity);
            app.tap("新约").tapIn("new_grid", "约翰福音").tapIn("chapter_grid", "1").tapIn("verse_grid", "3");
            assertTrue(app.current() instanceof MainReadActivity);
            // 万物是借着他造的 belongs to John 1:3, the chosen verse.
            app.waitFor("万物是借着他造的", 5000);
            // The title is polled apart from the text because it may change after the verses show.
            waitUntil(app, () -> text(app, "translate_change").equals("约翰福音"), "John shown");
        }
    }

    @Test
    @Config(qualifiers = "w300dp-h320dp-xhdpi")
    public void r3_jumpWithTheClassicCatalogStyle() {
        // a previous run chose the classic catalog style (stored 2, read back as 0)
        PersonPre.saveHomeCatalogStyle(2);
        // The reader resumes at John 1, so this jump to Genesis 1 goes backwards.
        try (AppDriver app = openReader(null, 998, "太初有道")) {
            app.click("home_catalog");
            assertTrue(app.current() instanceof HomeCatalogClassicActivity);
            // the pager slides to the tab's page as the screen draws (the driver draws only for a picture)
            app.tap("旧约").pass(600).screenshot(new java.io.File("target/screens/r3_old_testament_tab.png"));
            // tapExactly picks chapter 1 alone, not chapters whose labels merely contain a 1.
            app.tap("创世记").tapExactly("1").tapIn("verse_grid", "3");
            waitUntil(app, () -> app.current() instanceof MainReadActivity, "back in the reader");
            waitUntil(app, () -> text(app, "translate_change").equals("创世记"), "Genesis shown");
        }
    }

    @Test
    public void r5_bookmarkVersesLoggedInUploadsThem() {
        try (AppDriver app = openReader("Lydia")) {
            // The server-side user is looked up by the id the login stored, so its bookmarks can
            // be read later.
            BackendServer.User user = app.server.users.get(PersonPre.getUserID());
            app.touch("起初，神创造天地。").click("bible_label");
            app.waitForToast("书签添加成功", 3000);
            waitUntil(app, () -> ReadRoutes.bookmarks(user).size() == 1, "bookmark uploaded");
            // Exactly one bookmark arrives, and its body holds verseId 1, the touched Genesis 1:1.
            assertTrue(ReadRoutes.bookmarks(user).values().iterator().next().toString().contains("\"verseId\":1"));
        }
    }

    @Test
    public void r7_shareSelectedVersesOpensTheShareScreen() {
        try (AppDriver app = openReader(null)) {
            app.touch("神说：“要有光”，就有了光。").click("bible_share");
            assertTrue(app.current() instanceof HomeShareActivity);
            app.waitFor("要有光", 5000);
        }
    }

    @Test
    public void r8_postIdeaLoggedOutAsksForLogin() {
        try (AppDriver app = openReader(null)) {
            app.touch("起初，神创造天地。").click("bible_idea");
            // Logged out, the idea button returns to the main screen with the
            // please_retry_after_login toast.
            assertTrue(app.current() instanceof MainActivity);
            app.waitForToast(app.current().getString(com.calmenia.biblevip.R.string.please_retry_after_login), 3000);
        }
    }

    @Test
    public void r8_postIdeaLoggedInPublishesIt() {
        try (AppDriver app = openReader("Priscilla")) {
            app.touch("起初，神创造天地。").click("bible_idea");
            // The idea editor names the book of the chosen verse.
            app.waitFor("创世记", 3000);
            app.type("idea_write", "起初神创造天地，万物有了开始。");
            app.click("submit_idea");
            waitUntil(app, () -> ReadRoutes.of(app.server).ideas().size() == 1, "idea posted");
            Map<String, Object> idea = ReadRoutes.of(app.server).ideas().get(0);
            assertEquals("起初神创造天地，万物有了开始。", idea.get("content"));
            // verses is the list of chosen verse ids, [1] for Genesis 1:1.
            assertEquals("[1]", idea.get("verses"));
            // startsWith lets the success toast carry more text after its opening words.
            waitUntil(app, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("感想发布成功"), "success tip");
        }
    }

    @Test
    public void r8_ideaOnALinkedChapterQuotesItsBookAndChapter() {
        try (AppDriver app = AppDriver.withServer()) {
            PersonPre.saveFirstStatue(true);
            loggedIn(app, "Priscilla");
            // a bible link (web page, note, appendix, beats) opens the linked chapter
            com.calmenia.biblevip.home.activity.BibleAllActivity.start(app.startLauncher().current(), "1", "1");
            app.settle().waitFor("起初，神创造天地。", 2000).touch("起初，神创造天地。").click("bible_idea");
            // The editor quotes the book and chapter, then on a new line the numbered verse text.
            app.waitFor("创世记 第1章\n1.起初", 3000);
        }
    }

    @Test
    public void k5_linkedChapterAfterTheVoiceListShrankPlaysItsFirstVoice() {
        try (AppDriver app = AppDriver.withServer()) {
            PersonPre.saveFirstStatue(true);
            // As in the page-number test, one voice is published, so the saved position 5 lies
            // past the end of the new list.
            VoiceRoutes.of(app.server).publishVoice("男声朗读", "bible_cuv_simple", "CN", 1, 50);
            // a previous run chose the sixth entry of a longer voice list
            PersonPre.savePlayingPosition("bible_cuv_simple", 5);
            com.calmenia.biblevip.home.activity.BibleAllActivity.start(app.startLauncher().current(), "1", "1");
            app.settle().waitUntil(() -> PersonPre.getVerseVoiceListVersion() == 1, 5000);
            // The single published voice's name appears once play starts.
            app.click("play_text").waitFor("男声朗读", 3000);
        }
    }

    @Test
    public void r10_dailyReadingCheckIn() {
        // John 1: short swipes on (each a little back, which shows the bars a swipe on hides) until its end and the
        // next chapter are on screen
        try (AppDriver app = openReader("Tabitha", 998, "太初有道")) {
            BackendServer.User user = app.server.users.get(PersonPre.getUserID());
            androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) app.view("read_main_list");
            // At most 40 rounds, each a net 150 px down, stopping once the check-in card is shown.
            for (int i = 0; i < 40 && !app.view("card_draw").isShown(); i++) {
                list.scrollBy(0, 300);
                app.settle();
                list.scrollBy(0, -150);
                app.settle();
            }
            waitUntil(app, () -> app.view("card_draw").isShown(), "check-in card shown");
            app.click("card_draw");
            waitUntil(app, () -> app.view("card_tick").isShown(), "check-in tick shown");
            // Exactly one check-in is recorded for this user on the server.
            assertEquals(1, ReadRoutes.cards(user).size());
        }
    }

    @Test
    public void r10_checkInFromTheCommentaryPage() throws Exception {
        // the reader's 注释 on Psalm 15 (short: the commentary page's footer shows without a scroll)
        AppDriver driver = AppDriver.withServer();
        sampleCommentaryChosen();
        PersonPre.saveFirstStatue(true);
        // Read record 493 resumes at Psalm 15, which the wait for 第15章 confirms.
        PersonPre.saveReadRecord(493);
        String userId = loggedIn(driver, "Tabitha");
        try (AppDriver app = driver.startLauncher()) {
            app.click("last_read").waitFor("第15章", 5000).click("home_note");
            app.waitFor("诗篇 第15章", 3000).tap("打卡");
            // The count in 打卡（1） must rise to one on the commentary page itself.
            waitUntil(app, () -> app.shows("打卡（1）"), "check-in counted on the commentary page");
            assertEquals(1, ReadRoutes.cards(app.server.users.get(userId)).size());
        }
    }

    @Test
    public void r10_checkInCardNeedsLogin() {
        try (AppDriver app = openReader(null)) {
            // A short pause gives the card time to appear; logged out, it must stay hidden.
            app.pass(300);
            assertTrue(!app.view("card_draw").isShown());
        }
    }

    @Test
    public void r17_largerTextSizeIsAppliedInTheReader() {
        try (AppDriver app = openReader(null)) {
            // getTextSize is in pixels, and find returns the first TextView holding the verse.
            float before = ((TextView) find(app, "起初，神创造天地。")).getTextSize();
            app.click("home_set");
            assertTrue(app.current() instanceof ReadSettingActivity);
            // Two presses of plus_size, then back, so the reader must re-apply the size when it
            // resumes.
            app.click("plus_size").click("plus_size").back();
            assertTrue(app.current() instanceof MainReadActivity);
            float after = ((TextView) find(app, "起初，神创造天地。")).getTextSize();
            assertTrue(before + " -> " + after, after > before);
        }
    }

    @Test
    public void r17_nightModeFromTheReadersSettingsDarkensThePageAndDayBringsItBack() {
        try (AppDriver app = openReader(null)) {
            app.click("home_set").click("night_mode_set").back();
            TextView verse = (TextView) find(app, "起初，神创造天地。");
            // Brightness is the integer mean of red, green and blue, from 0 to 255: above 160
            // counts as light, below 96 as dark.
            assertTrue("verse light", brightness(verse.getCurrentTextColor()) > 160);
            assertTrue("page dark", brightness(colourUnder(verse)) < 96);
            app.click("home_set").click("night_mode_set").back();
            verse = (TextView) find(app, "起初，神创造天地。");
            assertTrue("verse dark", brightness(verse.getCurrentTextColor()) < 96);
            // Back in day mode, the colour under the verse must equal the stored Bible background
            // colour exactly.
            assertEquals(PersonPre.getBibleBackColor(), colourUnder(verse));
        }
    }

    /** The colour a view's words are drawn on: the first plain background among the view and its parents. */
    private static int colourUnder(android.view.View view) {
        // The walk climbs through parents and stops when a parent is no longer a View, as happens
        // at the top of the window.
        for (android.view.View v = view; v != null; v = v.getParent() instanceof android.view.View ? (android.view.View) v.getParent() : null) {
            // Only a ColorDrawable with nonzero alpha counts, so transparent and non-colour
            // backgrounds are skipped and the colour actually seen is found.
            if (v.getBackground() instanceof android.graphics.drawable.ColorDrawable && android.graphics.Color.alpha(((android.graphics.drawable.ColorDrawable) v.getBackground()).getColor()) > 0) {
                return ((android.graphics.drawable.ColorDrawable) v.getBackground()).getColor();
            }
        }
        throw new AssertionError("nothing under " + view);
    }

    private static int brightness(int colour) {
        // For example, (255 + 128 + 0) / 3 gives 127, between the dark and light limits used
        // above.
        return (android.graphics.Color.red(colour) + android.graphics.Color.green(colour) + android.graphics.Color.blue(colour)) / 3;
    }

    @Test
    @Config(qualifiers = "w300dp-h320dp-xhdpi")
    public void r18_searchFromTheReaderRelocatesToTheResult() {
        try (AppDriver app = openReader(null)) {
            app.click("home_search");
            app.type("view_search", "太初有道").search("view_search");
            // The result list heads each hit with its reference, here 约翰福音 1:1.
            app.waitFor("约翰福音 1:1", 5000);
            app.tap("太初有道，道与神同在");
            waitUntil(app, () -> app.current() instanceof MainReadActivity, "back in the reader");
            waitUntil(app, () -> text(app, "translate_change").equals("约翰福音"), "John shown");
        }
    }

    @Test
    public void r11_lookUpAWordOnTheWeb() {
        try (AppDriver app = openReader(null)) {
            app.touch("起初，神创造天地。").click("bible_text_search");
            // a long press selects a word of the verse in the lookup panel
            TextView panel = (TextView) app.view("search_text");
            int at = panel.getText().toString().indexOf("创造");
            // Selecting 创造 sets a two-character selection on the panel's Spannable text, as a long
            // press would.
            android.text.Selection.setSelection((android.text.Spannable) panel.getText(), at, at + 2);
            app.click("search_bai");
            assertTrue(app.current() instanceof com.calmenia.biblevip.home.activity.PublicWebActivity);
            // The web screen's WebView must have loaded a URL that holds the selected word.
            String url = org.robolectric.Shadows.shadowOf((android.webkit.WebView) app.view("web_show")).getLastLoadedUrl();
            assertTrue(url, url.contains("创造"));
        }
    }

    @Test
    public void r11_dictionaryLookupWithoutADictionaryOffersOne() {
        try (AppDriver app = openReader(null)) {
            app.touch("起初，神创造天地。").click("bible_text_search");
            TextView panel = (TextView) app.view("search_text");
            int at = panel.getText().toString().indexOf("创造");
            android.text.Selection.setSelection((android.text.Spannable) panel.getText(), at, at + 2);
            // With no dictionary downloaded, the dictionary button leads to the resource manager,
            // which offers the sample one.
            app.click("search_dictionary");
            assertTrue(app.current() instanceof com.calmenia.biblevip.mine.resource.ResourceManageActivity);
            app.waitFor("圣经词典（示例）", 3000);
        }
    }

    @Test
    public void r11_dictionaryPanelSearchedWithATrailingSpaceListsTheEntries() throws Exception {
        AppDriver driver = AppDriver.withServer();
        // a previous run downloaded the sample dictionary and chose it
        java.io.File dir = new java.io.File(com.calmenia.biblevip.utils.DownloadUtils.downDictionary);
        dir.mkdirs();
        java.nio.file.Files.copy(java.nio.file.Paths.get("stubs/server/data/dictionary/CDROM_zh_simple.db"), new java.io.File(dir, "CDROM_zh_simple.db").toPath());
        // The copied file's base name is saved as the dictionary to read, as a previous download
        // and choice would leave it.
        PersonPre.saveDictionaryRead("CDROM_zh_simple");
        PersonPre.saveFirstStatue(true);
        PersonPre.saveReadRecord(998);
        try (AppDriver app = driver.startLauncher()) {
            app.click("last_read").waitFor("太初有道", 5000);
            // John 1:1's underlined word opens the dictionary panel on its entries
            app.touch("道，道与神同在").waitFor("道成肉身", 3000);
            // the search trims the space, the title doesn't hold "道 "
            app.type("view_search", "道 ").search("view_search");
            // The same entry must be found even though the query ends in a space.
            app.waitFor("道成肉身", 3000);
        }
    }

    @Test
    public void r12_followACrossReference() {
        try (AppDriver app = openReader(null)) {
            // under Genesis 1's heading, a link to John 1:1-3
            // (the reader puts its bottom panel away 100 ms after it opens, before a finger comes)
            app.pass(200).touch("约1:1-3");
            app.waitFor("太初有道，道与神同在，道就是神。", 3000);
            app.waitFor("万物是借着他造的；凡被造的，没有一样不是借着他造的。", 1000);
            // The floating panel's title is the reference that was followed.
            assertEquals("约1:1-3", text(app, "tv_drag_title"));
        }
    }

    /** What a previous run leaves after downloading the sample commentary and choosing it. */
    private static void sampleCommentaryChosen() throws java.io.IOException {
        String commentary = "comment_cmcsjzhjd_simple";
        java.io.File dir = new java.io.File(com.calmenia.biblevip.utils.DownloadUtils.downAnnotation);
        dir.mkdirs();
        java.nio.file.Files.copy(java.nio.file.Paths.get("stubs/server/data/commentary", commentary + ".db"), new java.io.File(dir, commentary + ".db").toPath());
        // The same id goes into the full commentary list (with its names and version), the
        // downloaded list, the selected list and the one to read, so all four agree.
        PersonPre.saveAllBibleAnnotationList("[{\"id\":\"" + commentary + "\",\"name\":\"圣经综合解读（示例）\",\"nameMin\":\"综合解读\",\"version\":1}]");
        PersonPre.saveAnnotationDownList("[\"" + commentary + "\"]");
        PersonPre.saveAnnotationSelectList("[\"" + commentary + "\"]");
        PersonPre.saveAnntaationReadId(commentary);
    }

    @Test
    public void r13_chosenVerseHandsOffToCommentaryAndNotes() throws Exception {
        AppDriver driver = AppDriver.withServer();
        sampleCommentaryChosen();
        PersonPre.saveFirstStatue(true);
        try (AppDriver app = driver.startLauncher()) {
            app.click("last_read").waitFor("起初，神创造天地。", 5000);
            // bible_annotation opens the commentary at the selected verse, Genesis 1:1.
            app.touch("起初，神创造天地。").click("bible_annotation");
            assertTrue(app.current() instanceof com.calmenia.biblevip.home.activity.AnnotationActivity);
            app.waitFor("创世记 第1章:1", 3000);
            // The content WebView appears later than the activity, so the test waits for it, then
            // for the data passed to loadDataWithBaseURL.
            app.waitUntil(() -> app.current().findViewById(com.calmenia.biblevip.R.id.annotation_content) != null, 3000);
            android.webkit.WebView page = (android.webkit.WebView) app.view("annotation_content");
            app.waitUntil(() -> org.robolectric.Shadows.shadowOf(page).getLastLoadDataWithBaseURL() != null, 3000);
            assertTrue(org.robolectric.Shadows.shadowOf(page).getLastLoadDataWithBaseURL().data.contains("天地万物都出于神的创造"));
            app.back();
            // Back in the reader, bible_note opens the notes screen at the same verse, written 创
            // 1:1.
            app.touch("起初，神创造天地。").click("bible_note");
            assertTrue(app.current() instanceof com.calmenia.biblevip.mine.note.MyBibleNoteActivity);
            app.waitFor("创 1:1", 3000);
        }
    }

    @Test
    public void r14_sideBySideTranslations() {
        try (AppDriver app = AppDriver.launch()) {
            app.tap("English").click("next_step").waitFor("KJV", 10000);
            app.click("down_all");
            waitUntil(app, () -> app.current() instanceof MainActivity, "main screen after the download");
            app.click("last_read").waitFor("In the beginning God created the heaven and the earth.", 5000);
            app.click("home_contrast");
            assertTrue(app.current() instanceof com.calmenia.biblevip.home.contrast.ContrastActivity);
            // The side-by-side screen must show the English verse next to the Chinese one.
            app.waitFor("In the beginning God created the heaven and the earth.", 3000);
            assertTrue(app.shows("起初，神创造天地。"));
        }
    }

    /** From the reader, the side-by-side screen's version setup, showing the English versions not yet downloaded. */
    private static AppDriver versionSetup() {
        // The caller owns the returned driver and closes it; tapping English lists its versions,
        // among them King James Version, the one the d3 tests fetch.
        AppDriver app = openReader(null);
        app.click("home_contrast").click("contrast_translate");
        assertTrue(app.current() instanceof com.calmenia.biblevip.home.contrast.ContrastTranslateChooseActivity);
        app.tap("English").waitFor("King James Version", 3000);
        return app;
    }

    @Test
    public void d3_sideBySideSetupDownloadsAVersion() {
        try (AppDriver app = versionSetup()) {
            app.click("download_icon");
            // The download is done once the database file exists in the DownloadUtils.downBook
            // folder.
            app.waitUntil(() -> new java.io.File(com.calmenia.biblevip.utils.DownloadUtils.downBook, "bible_king_james_version.db").exists(), 5000);
            // it joins the downloaded versions, and the side-by-side screen shows it beside the Chinese
            app.waitFor("King James Version", 3000).back();
            assertTrue(app.current() instanceof com.calmenia.biblevip.home.contrast.ContrastActivity);
            app.waitFor("In the beginning God created the heaven and the earth.", 3000);
            assertTrue(app.shows("起初，神创造天地。"));
        }
    }

    @Test
    public void d3_aRefusedDownloadFetchesNothing() {
        try (AppDriver app = versionSetup()) {
            // A download limit of 0 makes the server refuse; the app still posts its download
            // record first, which is awaited.
            app.server.setDownloadLimit(0);
            app.click("download_icon");
            app.waitUntil(() -> app.server.requests().stream().anyMatch(r -> r.contains("/system/post/download/record")), 3000);
            app.pass(500);
            // 500 ms after that record, no archive request may have gone out and no database may
            // exist.
            assertTrue(app.server.requests().stream().noneMatch(r -> r.contains("bible_king_james_version.7z")));
            assertTrue(!new java.io.File(com.calmenia.biblevip.utils.DownloadUtils.downBook, "bible_king_james_version.db").exists());
        }
    }

    @Test
    public void r16_pagedReadMode() {
        try (AppDriver app = openReader(null)) {
            // a swipe from the right edge opens the read mode
            ((MainReadActivity) app.current()).drawerLayout.openDrawer(android.view.Gravity.END, false);
            app.settle();
            assertTrue(app.current() instanceof com.calmenia.biblevip.home.activity.readmode.NReadModeActivity);
            app.waitFor("起初，神创造天地。", 3000);
            assertTrue(app.shows("创世记 1"));
        }
    }

    @Test
    public void r16_readModesLastReadLinkReturnsToThatChapter() {
        try (AppDriver app = openReader(null, 998, "太初有道")) {
            ((MainReadActivity) app.current()).drawerLayout.openDrawer(android.view.Gravity.END, false);
            // read mode's first-use help is put away for good, then read mode is left at John 1
            app.settle().waitFor("约翰福音 1", 3000).tap("不再提醒").back();
            // the reader moves on to Genesis 1, where read mode offers its last place as a link
            app.click("home_catalog").tap("旧约").tapIn("old_grid", "创世记").tapIn("chapter_grid", "1").tapIn("verse_grid", "1");
            app.waitFor("起初，神创造天地。", 5000);
            ((MainReadActivity) app.current()).drawerLayout.openDrawer(android.view.Gravity.END, false);
            app.settle().waitFor("创世记 1", 3000).click("read_last_record");
            // page_chapter must name the last-read chapter after the link is followed.
            assertEquals("约翰福音 1", text(app, "page_chapter"));
            app.waitFor("太初有道", 3000);
        }
    }

    @Test
    public void k4_readTheAppendix() {
        // a previous run chose the classic catalog style, whose appendix tab shows for a Bible with appendices
        PersonPre.saveHomeCatalogStyle(2);
        try (AppDriver app = openReader(null)) {
            app.click("home_catalog");
            assertTrue(app.current() instanceof HomeCatalogClassicActivity);
            // the pager slides to the tab's page as the screen draws (the driver draws only for a picture)
            app.tap("附录").pass(600).screenshot(new java.io.File("target/screens/k4_appendix_tab.png"));
            // The appendix is reached through its 地图 section, then the 保罗行程 entry.
            app.waitFor("地图", 2000).tap("地图").waitFor("保罗行程", 2000).tap("保罗行程");
            assertTrue(app.current() instanceof com.calmenia.biblevip.home.catalog.AppendixActivity);
            // The title combines the entry and its section.
            assertEquals("保罗行程 地图", text(app, "top_title"));
            // The page is HTML passed to loadDataWithBaseURL, so the check reads that data instead
            // of a URL.
            String page = org.robolectric.Shadows.shadowOf((android.webkit.WebView) app.view("web_show")).getLastLoadDataWithBaseURL().data;
            assertTrue(page, page.contains("保罗三次旅行传道"));
        }
    }

    private static android.view.View find(AppDriver app, String text) {
        // Breadth-first from the decor view, returning the first TextView whose text contains the
        // given text, or failing if none does.
        java.util.ArrayDeque<android.view.View> queue = new java.util.ArrayDeque<>(java.util.List.of(app.current().getWindow().getDecorView()));
        while (!queue.isEmpty()) {
            android.view.View v = queue.poll();
            if (v instanceof android.view.ViewGroup)
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) queue.add(((android.view.ViewGroup) v).getChildAt(i));
            if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return v;
        }
        throw new AssertionError(text + " not shown");
    }

    @Test
    public void d3_aFailedVersionDownloadCanBeTriedAgain() {
        try (AppDriver app = versionSetup()) {
            // the archive does not come this time
            app.server.route("/files/bible/bible_king_james_version.7z", r -> new BackendServer.Raw(500, "text/plain", new byte[0]));
            app.click("download_icon");
            // the row stops loading, and a second tap tries again
            app.waitUntil(() -> archiveRequests(app) == 1 && !app.shows("排队中"), 3000);
            app.click("download_icon");
            app.waitUntil(() -> archiveRequests(app) == 2, 3000);
        }
    }

    private static long archiveRequests(AppDriver app) {
        // Counts the server's recorded requests that name the archive file.
        return app.server.requests().stream().filter(r -> r.contains("bible_king_james_version.7z")).count();
    }
}
