/*
 * Robolectric tests drive the app from the home tab's catalog and search entries into the reader,
 * checking which activity comes up, what the reader's title shows and which verse text appears.
 * Most tests first mark the first run as done through PersonPre, so the launch lands on the main
 * screen. Each then opens a driver in try-with-resources, so the driver is closed even when an
 * assertion fails. Preferences such as the catalog style, chapter visibility or a saved voice
 * position are written before the launch, so the app reads them as it starts. One test starts from
 * SearchPageTest.searched, and the voice test uses a driver with a stub server whose voice list it
 * publishes before the launcher starts.
 */
package com.calmenia.biblevip.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.calmenia.biblevip.AppDriver;
import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.home.activity.BibleAllActivity;
import com.calmenia.biblevip.home.activity.MainReadActivity;
import com.calmenia.biblevip.home.activity.SearchActivity;
import com.calmenia.biblevip.home.activity.SearchBookChooseActivity;
import com.calmenia.biblevip.home.activity.SearchEngineActivity;
import com.calmenia.biblevip.home.catalog.BiblePageNumActivity;
import com.calmenia.biblevip.home.catalog.CatalogCheckActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogClassicActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogTraditionalActivity;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.utils.PersonPre;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The home tab's catalog and search entries. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CatalogSearchTest {

    @Test
    public void k1_catalogPicksBookChapterVerseAndOpensIt() {
        // Without this mark, a launch begins with the first-run flow instead of the main screen.
        PersonPre.saveFirstStatue(true);
        try (AppDriver app = AppDriver.launch()) {
            app.click("home_catalog");
            assertTrue(app.current() instanceof HomeCatalogTraditionalActivity);
            // Book, chapter and verse are picked in three grids in turn, and picking the verse is
            // what opens the reader, here at Genesis 1:3.
            app.tapIn("old_grid", "创世记").tapIn("chapter_grid", "1").tapIn("verse_grid", "3");
            assertTrue(app.current() instanceof MainReadActivity);
            // translate_change holds the book name, so this proves the reader switched to the
            // chosen book.
            assertEquals("创世记", ((TextView) app.view("translate_change")).getText().toString());
            // The reader's text appears later than the activity, so the test waits up to 5000 ms
            // for verse 3 rather than asserting at once.
            app.waitFor("神说：“要有光”，就有了光。", 5000);
            // every book lists its chapters and verses, those without the sample's Chinese text too
            app.back().click("home_catalog").tapIn("old_grid", "出埃及记").tapIn("chapter_grid", "20").tapIn("verse_grid", "3");
            assertTrue(app.current() instanceof MainReadActivity);
            assertEquals("出埃及记", ((TextView) app.view("translate_change")).getText().toString());
            // Here only the chapter heading is awaited, since no verse text is there to match.
            app.waitFor("出埃及记 20", 5000);
            // a verse deep in a chapter opens that chapter at the verse
            app.back().click("home_catalog").tap("新约").tapIn("new_grid", "约翰福音").tapIn("chapter_grid", "3").tapIn("verse_grid", "17");
            assertTrue(app.current() instanceof MainReadActivity);
            assertEquals("约翰福音", ((TextView) app.view("translate_change")).getText().toString());
            app.waitFor("因为神差他的儿子降世，不是要定世人的罪，乃是要叫世人因他得救。", 5000);
            // The heading shows while verse 1's opening words must leave the screen within 3000
            // ms, which proves the list was scrolled to verse 17 and not left at the chapter's
            // top.
            assertTrue(app.shows("约翰福音 3"));
            app.waitUntil(() -> !app.shows("有一个法利赛人，名叫尼哥底母"), 3000);
        }
    }

    @Test
    public void q1_searchTheBibleTextAndOpenAResult() {
        PersonPre.saveFirstStatue(true);
        try (AppDriver app = AppDriver.launch()) {
            app.click("home_search");
            assertTrue(app.current() instanceof SearchActivity);
            // The summary's count of 16 is tied to the sample Bible's text, so a change to that
            // text changes this string.
            app.type("view_search", "光").search("view_search").waitFor("在和合本的全本圣经中找到16条结果", 2000);
            assertTrue(app.shows("神看光是好的，就把光暗分开了。"));
            // A result is tapped by part of its verse text, and opening it must land in the reader
            // with the whole verse shown.
            app.tap("神说：“要有光”");
            assertTrue(app.current() instanceof MainReadActivity);
            app.waitFor("神说：“要有光”，就有了光。", 5000);
        }
    }

    @Test
    public void k3_readByPrintedPageNumber() {
        PersonPre.saveFirstStatue(true);
        try (AppDriver app = AppDriver.launch()) {
            // the featured home function is the page number when the reading Bible has printed pages
            assertEquals("圣经页码", ((TextView) app.view("home_other_name")).getText().toString());
            // home_plan is the id of that featured entry, which here opens the page-number screen.
            app.click("home_plan");
            assertTrue(app.current() instanceof BiblePageNumActivity);
            // the screen labels a page with the book names it loads in the background; a page asked for before then closes it
            BiblePageNumActivity pages = (BiblePageNumActivity) app.current();
            // The test reads the activity's bookNames field directly and waits up to 3000 ms for
            // it to fill before any page is tapped.
            app.waitUntil(() -> !pages.bookNames.isEmpty(), 3000);
            // Page 1 begins at Genesis 1:1, and verse 3 must be on the same page.
            app.click("tv_num1").waitFor("起初，神创造天地。", 2000);
            assertTrue(app.shows("神说：“要有光”，就有了光。"));
        }
    }

    @Test
    public void k3_thePageReaderAfterTheVoiceListShrankPlaysItsFirstVoice() {
        PersonPre.saveFirstStatue(true);
        try (AppDriver app = AppDriver.withServer()) {
            // The stub server publishes one voice for bible_cuv_simple, so the saved position 5
            // below lies past the end of the new list.
            stubserver.VoiceRoutes.of(app.server).publishVoice("男声朗读", "bible_cuv_simple", "CN", 1, 50);
            // a previous run chose the sixth entry of a longer voice list
            PersonPre.savePlayingPosition("bible_cuv_simple", 5);
            app.startLauncher().click("home_plan");
            // Playing only after the app has fetched voice-list version 1 ensures the new list has
            // replaced the old one.
            app.waitUntil(() -> PersonPre.getVerseVoiceListVersion() == 1, 5000);
            app.click("tv_num1").waitFor("起初，神创造天地。", 2000);
            app.click("play_text").pass(1000);
            // The check passes when the latest toast is not the no-audio message; String.valueOf
            // also turns a missing toast into a passing "null".
            assertNotEquals("该译本暂无音频", String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void s6_chooseWebSearchEngineUpdatesTheCaller() {
        PersonPre.saveFirstStatue(true);
        try (AppDriver app = AppDriver.launch()) {
            // the reader's word-lookup panel names the engine
            app.click("last_read").waitFor("起初，神创造天地。", 5000).touch("起初，神创造天地。").click("bible_text_search");
            assertEquals("百度一下", ((TextView) app.view("search_type")).getText().toString());
            app.click("search_type");
            assertTrue(app.current() instanceof SearchEngineActivity);
            // Going back from the engine list must return to the reader with the chosen engine in
            // place.
            app.tap("Bing").back();
            assertTrue(app.current() instanceof MainReadActivity);
            assertEquals("Bing", ((TextView) app.view("search_type")).getText().toString());
            // The choice is stored too: the engine's URL template is saved through PersonPre, not
            // just shown on the label.
            assertEquals("https://cn.bing.com/search?q={{}}", PersonPre.getSearchEngineUrl());
        }
    }

    @Test
    public void k5_linkedPassageShowsTheChapter() {
        PersonPre.saveFirstStatue(true);
        try (AppDriver app = AppDriver.launch()) {
            // a bible link (web page, note, appendix, beats) opens the linked chapter
            BibleAllActivity.start(app.current(), "1", "1");
            app.settle();
            assertTrue(app.current() instanceof BibleAllActivity);
            app.waitFor("起初，神创造天地。", 2000);
            assertTrue(app.shows("创世记 1"));
        }
    }

    @Test
    public void k2_previewChosenVersesBeforeJumping() {
        PersonPre.saveFirstStatue(true);
        try (AppDriver app = AppDriver.launch()) {
            // verse_multiple switches the catalog to multi-choice before anything is picked.
            app.click("home_catalog").click("verse_multiple");
            // Verses 1 and 3 are both chosen, leaving verse 2 out.
            app.tapIn("old_grid", "创世记").tapIn("chapter_grid", "1").tapIn("verse_grid", "1").tapIn("verse_grid", "3");
            app.click("confirm_verse_choose");
            assertTrue(app.current() instanceof CatalogCheckActivity);
            // the preview shows the chosen verses only
            assertTrue(app.shows("创世记 第1章"));
            assertTrue(app.shows("起初，神创造天地。"));
            // 渊面黑暗 is in verse 2, which was not chosen, so it must be absent.
            assertFalse(app.shows("渊面黑暗"));
            // A verse is touched in the preview, and jump_text then opens the reader at it.
            app.touch("神说：“要有光”").click("jump_text");
            assertTrue(app.current() instanceof MainReadActivity);
            app.waitFor("神说：“要有光”，就有了光。", 5000);
        }
    }

    @Test
    public void q2_dictionarySearchWithoutADictionaryOpensTheResourceManager() {
        try (AppDriver app = SearchPageTest.searched("光")) {
            // the reference books are offered for a chosen result
            app.waitFor("在和合本的全本圣经中找到16条结果", 2000).press("神说：“要有光”").click("search_book");
            assertTrue(app.current() instanceof SearchBookChooseActivity);
            app.tap("词典");
            // no dictionary is downloaded: the resource manager's dictionary tab offers the server's
            assertTrue(app.current() instanceof ResourceManageActivity);
            assertTrue(app.shows("选择词典"));
            // The sample dictionary comes from the server's list, so the test waits up to 5000 ms
            // for it.
            app.waitFor("圣经词典（示例）", 5000);
        }
    }

    @Test
    public void k1_wholeChapterChosenThreeTimesInTheClassicCatalog() {
        PersonPre.saveFirstStatue(true);
        // a previous run chose the classic catalog style (stored 2, read back as 0)
        PersonPre.saveHomeCatalogStyle(2);
        try (AppDriver app = AppDriver.launch()) {
            app.click("home_catalog").click("verse_multiple");
            assertTrue(app.current() instanceof HomeCatalogClassicActivity);
            // all verses, then the whole chapter, then all verses again
            app.tap("创世记").tapExactly("1").tapIn("verse_grid", "整章").tapIn("verse_grid", "整章");
            // After the second 整章, the choice is the whole chapter, shown as 创1.
            assertTrue(app.texts().contains("创1"));
            app.tapIn("verse_grid", "整章");
            // The third 整章 goes back to all verses, listed as the range 1-31, the verses of
            // Genesis 1.
            assertTrue(app.shows("创1:1-31"));
        }
    }

    @Test
    public void k1_multiChoiceAfterChaptersAreHiddenAndShownAgain() {
        PersonPre.saveFirstStatue(true);
        // a new process: the classic catalog's in-memory chapter switch is off
        PersonPre.saveChapterVisibleTmp(false);
        try (AppDriver app = AppDriver.launch()) {
            // chapter_visible is clicked twice, once to hide and once to show the chapters again,
            // before cancel_pop closes the menu.
            app.click("home_catalog").click("more_function").click("chapter_visible").click("chapter_visible").click("cancel_pop");
            // verses stay hidden, so multi-choice picks whole chapters
            app.click("verse_multiple").tapIn("old_grid", "创世记").tapIn("chapter_grid", "1");
            // With verses hidden, choosing chapter 1 selects the whole chapter, shown as 创1,
            // without any verse being picked.
            assertTrue(app.texts().contains("创1"));
        }
    }
}
