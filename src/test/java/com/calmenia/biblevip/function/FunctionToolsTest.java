package com.calmenia.biblevip.function;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.calmenia.biblevip.AppDriver;
import com.calmenia.biblevip.home.activity.HomeShareActivity;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.view.MySearchEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.FunctionRoutes;

/** The discover tab's tools: daily-verse history, quick apps, dictionary, original text, videos, fonts, the verse menu. */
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
            // the pager slides to the type's page as frames are drawn (the driver draws none itself)
            java.io.File frame = new java.io.File("target/screens/w1-frame.png");
            app.waitUntil(() -> {
                app.screenshot(frame);
                return !app.shows("马太福音 11:28");
            }, 3000).waitFor("诗篇 150:6", 3000);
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
            app.click("tab_function").click("bible_daily").click("history_search");
            assertTrue(app.current() instanceof HistoryWordSearchActivity);
            EditText edit = ((MySearchEditText) app.view("view_search")).getEdit_text();
            edit.setText("忧愁");
            edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            app.settle().waitFor("约翰福音 14:1", 3000);
            assertFalse(app.shows("马太福音 11:28"));
        }
    }
}
