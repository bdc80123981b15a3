/*
 * Exercises the Me tab's reading data end to end: notes, highlighted verses, bookmarks and reading
 * history. Data is seeded on the stub server through MineRoutes, pulled in by each screen's sync
 * action, and deletions are checked both on screen and in the server's store. The helpers are
 * shared by several tests: writeNote saves a note and backs out of its preview to the list, and
 * longPress calls a list's long-click listener directly. Several tests end by clearing the note
 * list through the more menu. The clear asks for one confirmation as a guest and two when logged
 * in.
 */
package com.calmenia.biblevip.mine;

import static com.calmenia.biblevip.mine.SettingsTest.loggedIn;
import static com.calmenia.biblevip.mine.SettingsTest.meTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calmenia.biblevip.AppDriver;
import com.calmenia.biblevip.mine.note.MyBibleNoteActivity;
import com.calmenia.biblevip.mine.note.MyNoteActivity;
import com.calmenia.biblevip.mine.note.NoteBibleChoiceActivity;
import com.calmenia.biblevip.mine.note.NotePreviewActivity;
import com.calmenia.biblevip.mine.note.NoteSearchActivity;

import android.widget.ListView;

import org.junit.Test;

import stubserver.BackendServer.User;
import stubserver.MineRoutes;
import stubserver.ReadRoutes;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The Me tab's reading data: notes, highlights, bookmarks, punch card. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MyDataTest {

    @Test
    public void b4_writeANoteThenEditIt() {
        try (AppDriver app = meTab()) {
            app.click("my_note");
            assertTrue(app.current() instanceof MyNoteActivity);
            // The list starts empty before any note is written.
            assertTrue(app.shows("暂无笔记"));
            app.click("add_note");
            assertTrue(app.current() instanceof MyBibleNoteActivity);
            app.type("note_title", "晨祷").type("note_content", "今天读创世记").click("save_note");
            // a new note opens in the preview
            assertTrue(app.current() instanceof NotePreviewActivity);
            assertTrue(app.shows("晨祷"));
            // Back from the preview lands on the note list, where the new note's content now
            // shows.
            app.back();
            assertTrue(app.shows("今天读创世记") && !app.shows("暂无笔记"));
            // Tapping the row opens its preview, and the edit action from there returns to the
            // editor.
            app.tap("晨祷").click("edit_note");
            assertTrue(app.current() instanceof MyBibleNoteActivity);
            app.type("note_content", "今天读出埃及记").click("save_note");
            assertTrue(app.current() instanceof NotePreviewActivity);
            app.back();
            // The edit replaces the old content; it does not add a second note.
            assertTrue(app.shows("今天读出埃及记") && !app.shows("今天读创世记"));
            // a guest's clearing asks once
            app.click("more_function").tap("清空").tapExactly("确定");
            app.waitFor("暂无笔记", 3000);
        }
    }

    /** A long press on a list's row, as the list reports it. */
    static void longPress(AppDriver app, String listId, int position) {
        ListView list = (ListView) app.view(listId);
        // getChildAt counts only the rows on screen, so the first visible position is subtracted.
        // For example, position 5 with row 3 first visible is child 2. A position off screen gives
        // a null row, which is passed on as is.
        android.view.View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // Calling the listener directly skips the touch timing of a real long press. The settle
        // afterwards lets the confirm dialog it opens come up.
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
        app.settle();
    }

    @Test
    public void b3_syncDeleteAndClearNotes() {
        try (AppDriver app = AppDriver.withServer()) {
            String userId = loggedIn(app);
            User u = app.server.users.get(userId);
            // notes written on another device
            MineRoutes.addNote(u, userId + "a1", "约翰福音读后", "神爱世人", 43, 3, 16);
            MineRoutes.addNote(u, userId + "a2", "诗篇默想", "耶和华是我的牧者", 19, 23, 1);
            // the second was written a minute after the first
            MineRoutes.notes(u).get(userId + "a2").addProperty("lastTime", MineRoutes.notes(u).get(userId + "a1").get("lastTime").getAsLong() + 60_000);
            app.click("my_note");
            // Notes on the server show only after a sync.
            assertTrue(app.shows("暂无笔记"));
            app.click("more_function").tap("同步");
            app.waitFor("约翰福音读后", 3000);
            assertTrue(app.shows("诗篇默想"));
            // the newest comes first; deleting it deletes it on the server too
            longPress(app, "note_list", 0);
            app.tapExactly("确定");
            app.waitUntil(() -> !app.shows("诗篇默想"), 3000);
            assertTrue(app.shows("约翰福音读后"));
            // The server's copy is removed by a separate request, so its absence is polled.
            app.waitUntil(() -> !MineRoutes.notes(u).containsKey(userId + "a2"), 3000);
            // clearing asks twice, then clears the server's notes and the list
            app.click("more_function").tap("清空");
            // A logged-in clear needs both confirmations before the server's notes are removed.
            app.tapExactly("确定").tapExactly("确定");
            app.waitFor("暂无笔记", 3000);
            assertTrue(MineRoutes.notes(u).isEmpty());
        }
    }

    /** Writes a note from the note list; back on the list after its preview. */
    static void writeNote(AppDriver app, String title, String content) {
        app.click("add_note").type("note_title", title).type("note_content", content).click("save_note").back();
    }

    @Test
    public void b6_searchMyNotes() {
        try (AppDriver app = meTab()) {
            app.click("my_note");
            writeNote(app, "晨祷", "起初神创造天地");
            writeNote(app, "晚祷", "神爱世人");
            app.click("search_note");
            assertTrue(app.current() instanceof NoteSearchActivity);
            app.type("view_search", "晚").search("view_search");
            // The search text matches only the second title.
            assertTrue(app.shows("晚祷") && !app.shows("晨祷"));
            // titles are searched; a found note opens in the editor
            app.tap("晚祷");
            assertTrue(app.current() instanceof MyBibleNoteActivity);
            // Two backs leave the editor and the search screen, returning to the list for the
            // clear.
            app.back().back();
            app.click("more_function").tap("清空").tapExactly("确定");
        }
    }

    @Test
    public void b1_syncMyHighlightedVersesAndOpenOne() {
        try (AppDriver app = AppDriver.withServer()) {
            String userId = loggedIn(app);
            User u = app.server.users.get(userId);
            MineRoutes.addFavourite(u, "创世记", 1, 1, 1);
            MineRoutes.addFavourite(u, "创世记", 1, 1, 3);
            app.click("my_collection");
            assertTrue(app.current() instanceof MyCollectionActivity);
            assertTrue(app.shows("暂无划线经文"));
            // The same menu that clears the highlights also holds the sync action.
            app.click("clear_collection").tap("同步数据");
            app.waitFor("创世记", 3000);
            app.tap("创世记");
            assertTrue(app.current() instanceof CollectionDetailActivity);
            app.waitFor("创世记 1:1", 2000);
            // The detail lists each synced verse by reference along with its text.
            assertTrue(app.shows("创世记 1:3") && app.shows("起初，神创造天地。"));
        }
    }

    @Test
    public void b2_bookmarksSyncDeleteAndReadingHistory() {
        try (AppDriver app = AppDriver.withServer()) {
            String userId = loggedIn(app);
            User u = app.server.users.get(userId);
            MineRoutes.addBookmark(u, "创世记", 1, 1, 1);
            MineRoutes.addBookmark(u, "创世记", 1, 1, 2);
            app.click("my_label");
            assertTrue(app.current() instanceof ReadRecordLabelActivity);
            // opened on the bookmarks, none on this device yet
            assertTrue(app.shows("暂无书签"));
            // Syncing the bookmarks pulls both seeded entries from the server.
            app.click("clear_record").tap("同步数据");
            app.waitFor("创世记 1:1", 3000);
            assertTrue(app.shows("创世记 1:2") && app.shows("起初，神创造天地。"));
            longPress(app, "label_list", 0);
            app.tapExactly("确定");
            // The bookmarks are kept under ReadRoutes. One of the two seeded entries must remain
            // on the server after the delete.
            app.waitUntil(() -> ReadRoutes.bookmarks(u).size() == 1, 3000);
            // the reading history: nothing read yet
            app.click("record_text").waitFor("暂无阅读记录", 2000);
        }
    }

    @Test
    public void b7_pickVersesForANote() {
        try (AppDriver app = meTab()) {
            app.click("my_note").click("add_note").click("add_note_verse");
            // the catalog: book, then chapter, then the chapter's verses to pick from
            app.tap("创世记").tapExactly("1");
            assertTrue(app.current() instanceof NoteBibleChoiceActivity);
            app.touch("起初，神创造天地。").touch("地是空虚混沌").click("save_note");
            assertTrue(app.current() instanceof MyBibleNoteActivity);
            // Verses 1 and 2 of one chapter join into a single range under the book's short name.
            // The empty-verse prompt is gone.
            assertTrue(app.shows("创 1:1-2") && !app.shows("还没有添加经文"));
            app.type("note_title", "起初").type("note_content", "创造").click("save_note");
            // the preview lists the verses the note is on
            assertTrue(app.current() instanceof NotePreviewActivity);
            assertTrue(app.shows("创世记 1:1-2") && app.shows("起初，神创造天地。"));
            app.back().click("more_function").tap("清空").tapExactly("确定");
        }
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the picture is saved through MediaStore's image decoder
    public void b5_previewANoteAndSaveItsPicture() {
        try (AppDriver app = meTab()) {
            app.click("my_note");
            writeNote(app, "安息日", "当记念安息日，守为圣日");
            app.tap("安息日");
            assertTrue(app.current() instanceof NotePreviewActivity);
            assertTrue(app.shows("安息日"));
            // The preview renders the note as HTML data in a web view, and the shadow keeps the
            // last loadDataWithBaseURL call.
            String page = org.robolectric.Shadows.shadowOf((android.webkit.WebView) app.view("note_content_web")).getLastLoadDataWithBaseURL().data;
            assertTrue(page, page.contains("当记念安息日，守为圣日"));
            app.click("note_share").tapExactly("保存");
            app.waitForToast("图片已保存到相册", 3000);
            // Only files whose names start with np are counted, so one save must leave exactly one
            // such picture.
            java.io.File[] pictures = app.current().getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES).listFiles((d, n) -> n.startsWith("np"));
            assertEquals(1, pictures.length);
            app.back().click("more_function").tap("清空").tapExactly("确定");
        }
    }

    @Test
    public void b9_uploadAGuestsNotesToTheAccount() {
        try (AppDriver app = meTab()) {
            // a note written before logging in
            app.click("my_note");
            writeNote(app, "迦南", "应许之地");
            app.back();
            // The returned id later shows as the nickname "user" plus that id once the login
            // completes.
            String userId = app.server.addUser("priscilla" + app.server.port(), "tentmaker");
            app.click("login_text").click("account_login");
            app.type("account_input", "priscilla" + app.server.port()).type("password_input", "tentmaker").click("login_button");
            // the app offers the upload at once; it is done later from the advanced settings
            app.waitFor("暂不同步", 5000).tapExactly("暂不同步");
            // waitWhileBusy lets the login's remaining requests finish before the test navigates
            // away.
            app.waitFor("user" + userId, 5000).waitWhileBusy(5000);
            app.click("setting").click("high_set").click("common_data");
            User u = app.server.users.get(userId);
            // The uploaded note gets an id the test does not know, so the server's notes are
            // searched by title.
            app.waitUntil(() -> MineRoutes.notes(u).values().stream().anyMatch(n -> n.get("title").getAsString().equals("迦南")), 3000);
            // the note is the account's now
            app.back().back().click("my_note");
            assertTrue(app.shows("迦南"));
            // Logged in now, the clear asks for two confirmations.
            app.click("more_function").tap("清空").tapExactly("确定").tapExactly("确定");
            app.waitFor("暂无笔记", 3000);
        }
    }

    @Test
    public void b1_deleteAMergedRowOfHighlightedVerses() {
        try (AppDriver app = AppDriver.withServer()) {
            String userId = loggedIn(app);
            User u = app.server.users.get(userId);
            MineRoutes.addFavourite(u, "创世记", 1, 1, 1);
            // The two seeded verses are adjacent, so the merged sort can show them as one row.
            MineRoutes.addFavourite(u, "创世记", 1, 1, 2);
            app.click("my_collection").click("clear_collection").tap("同步数据");
            app.waitFor("创世记", 3000).tap("创世记");
            app.click("sort_text").tap("章节排序（合并经文）");
            // the merged row stands for both verses: deleting it deletes both, on the server too
            app.waitFor("创世记 1:1-2", 2000).press("创世记 1:1-2").tapExactly("确定");
            app.waitUntil(() -> MineRoutes.favourites(u).isEmpty(), 3000);
        }
    }

    @Test
    public void b10_syncMoreThanAPageOfNotesTwice() {
        try (AppDriver app = AppDriver.withServer()) {
            String userId = loggedIn(app);
            User u = app.server.users.get(userId);
            // 31 notes from another device: the oldest comes on the sync's second page of 30
            for (int i = 1; i <= 31; i++) {
                MineRoutes.addNote(u, userId + "n" + i, i == 1 ? "最早的笔记" : "笔记" + i, "起初", 1, 1, 1);
                // lastTime 1000·i makes note 1 the oldest (1000) and note 31 the newest (31000).
                // With the newest first, note 1 is the 31st and falls on the second page of 30.
                MineRoutes.notes(u).get(userId + "n" + i).addProperty("lastTime", 1000L * i);
            }
            app.click("my_note").click("more_function").tap("同步");
            // Seeing note 31 proves only that the first page arrived. waitWhileBusy lets the
            // second page's request finish before the search.
            app.waitFor("笔记31", 3000).waitWhileBusy(5000);
            app.click("search_note").type("view_search", "最早").search("view_search");
            assertTrue(app.shows("最早的笔记"));
            // a later sync in the same visit starts from the first page again
            app.back();
            MineRoutes.addNote(u, userId + "n32", "新写的笔记", "起初", 1, 1, 1);
            app.click("more_function").tap("同步");
            // The new note is the newest, so it is on the first page. Finding it shows that the
            // second sync started from page one again instead of continuing after the first sync's
            // last page.
            app.waitFor("新写的笔记", 3000);
        }
    }
}
