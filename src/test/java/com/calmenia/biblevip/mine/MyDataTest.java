package com.calmenia.biblevip.mine;

import static com.calmenia.biblevip.mine.SettingsTest.meTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calmenia.biblevip.AppDriver;
import com.calmenia.biblevip.mine.note.MyBibleNoteActivity;
import com.calmenia.biblevip.mine.note.MyNoteActivity;
import com.calmenia.biblevip.mine.note.NotePreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The Me tab's reading data (mine B1-B9): notes, highlights, bookmarks, punch card. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MyDataTest {

    @Test
    public void b4_writeANoteThenEditIt() {
        try (AppDriver app = meTab()) {
            app.click("my_note");
            assertTrue(app.current() instanceof MyNoteActivity);
            assertTrue(app.shows("暂无笔记"));
            app.click("add_note");
            assertTrue(app.current() instanceof MyBibleNoteActivity);
            app.type("note_title", "晨祷").type("note_content", "今天读创世记").click("save_note");
            // a new note opens in the preview
            assertTrue(app.current() instanceof NotePreviewActivity);
            assertTrue(app.shows("晨祷"));
            app.back();
            assertTrue(app.shows("今天读创世记") && !app.shows("暂无笔记"));
            app.tap("晨祷").click("edit_note");
            assertTrue(app.current() instanceof MyBibleNoteActivity);
            app.type("note_content", "今天读出埃及记").click("save_note");
            assertTrue(app.current() instanceof NotePreviewActivity);
            app.back();
            assertTrue(app.shows("今天读出埃及记") && !app.shows("今天读创世记"));
        }
    }
}
