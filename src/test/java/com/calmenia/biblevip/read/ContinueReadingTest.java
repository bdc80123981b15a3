/*
 * Robolectric tests of the reader, opened through the main screen's last_read entry. The first
 * test checks that it opens the shipped 和合本 at Genesis 1 and can scroll to the chapter's last
 * verse. The others select verses and use the selection bar to copy or highlight them. openReader
 * gathers the shared start and returns an open driver, which each test closes in
 * try-with-resources. highlighted walks the shown view tree to find a verse and reports whether a
 * background-colour span lies over it.
 */
package com.calmenia.biblevip.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.calmenia.biblevip.AppDriver;
import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.home.activity.MainReadActivity;
import com.calmenia.biblevip.utils.PersonPre;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The reading screen, reached from the main screen's "continue reading". */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ContinueReadingTest {

    @Test
    public void r1_continueReadingOpensTheShippedBibleAtGenesisOne() {
        PersonPre.saveFirstStatue(true);
        try (AppDriver app = AppDriver.launch()) {
            assertTrue(app.current() instanceof MainActivity);
            app.click("last_read");
            assertTrue(app.current() instanceof MainReadActivity);
            assertEquals("和合本", ((TextView) app.view("bible_trans_name")).getText().toString());
            assertEquals("创世记", ((TextView) app.view("translate_change")).getText().toString());
            app.waitFor("起初，神创造天地。", 5000);
            // short swipes up to the chapter's end
            androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) app.view("read_main_list");
            // The list scrolls 300 px at a time, at most 12 times, stopping once Genesis 1:31
            // shows; settle after each scroll lets new rows lay out before shows looks again.
            for (int i = 0; i < 12 && !app.shows("神看着一切所造的都甚好。"); i++) {
                list.scrollBy(0, 300);
                app.settle();
            }
            assertTrue(app.shows("神看着一切所造的都甚好。"));
        }
    }

    /**
     * The caller owns the returned driver and closes it.
     */
    private static AppDriver openReader() {
        PersonPre.saveFirstStatue(true);
        AppDriver app = AppDriver.launch();
        app.click("last_read").waitFor("起初，神创造天地。", 5000);
        return app;
    }

    @Test
    public void r6_copySelectedVerses() {
        try (AppDriver app = openReader()) {
            app.touch("起初，神创造天地。").touch("神说：“要有光”，就有了光。");
            // The action bar read_do appears once verses are selected.
            assertEquals(View.VISIBLE, app.view("read_do").getVisibility());
            app.click("bible_copy");
            app.waitForToast("复制成功", 3000);
            ClipboardManager clipboard = (ClipboardManager) app.current().getSystemService(Context.CLIPBOARD_SERVICE);
            String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
            // The clip must hold both verses and the book name, and the copied text is the failure
            // message, so a failed run shows what was copied.
            assertTrue(copied, copied.contains("起初，神创造天地。") && copied.contains("要有光") && copied.contains("创世记"));
        }
    }

    @Test
    public void r4_highlightVerseLoggedOut() {
        try (AppDriver app = openReader()) {
            app.touch("起初，神创造天地。");
            // With nothing highlighted, the draw button reads 书卷划线; after the highlight, touching
            // the same verse turns it into 清除.
            assertEquals("书卷划线", ((TextView) app.view("bible_draw")).getText().toString());
            app.click("bible_draw");
            assertTrue(highlighted(app, "起初，神创造天地。"));
            // Verse 3 was not selected, so it must stay plain.
            assertTrue(!highlighted(app, "要有光"));
            app.touch("起初，神创造天地。");
            assertEquals("清除", ((TextView) app.view("bible_draw")).getText().toString());
        }
    }

    /** Whether the shown verse carries a highlight (a background colour under its text). */
    private static boolean highlighted(AppDriver app, String verse) {
        // Breadth-first walk from the window's decor view over every child.
        View root = app.current().getWindow().getDecorView();
        java.util.ArrayDeque<View> queue = new java.util.ArrayDeque<>(java.util.List.of(root));
        while (!queue.isEmpty()) {
            View v = queue.poll();
            if (v instanceof android.view.ViewGroup)
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) queue.add(((android.view.ViewGroup) v).getChildAt(i));
            // Views that are not TextViews give empty text, so indexOf returns -1 and they are
            // passed over.
            CharSequence text = v instanceof TextView ? ((TextView) v).getText() : "";
            int at = text.toString().indexOf(verse);
            // The first TextView holding the verse as Spanned text decides the answer; a match in
            // plain text can carry no span, so the walk goes on past it.
            if (at >= 0 && text instanceof android.text.Spanned)
                return ((android.text.Spanned) text).getSpans(at, at + verse.length(), android.text.style.BackgroundColorSpan.class).length > 0;
        }
        // Reached when no shown TextView holds the verse as Spanned text.
        throw new AssertionError(verse + " not shown");
    }
}
