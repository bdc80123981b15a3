/*
 * Drives the app under Robolectric against a stub server to check the chapter-ideas feature from
 * end to end. The covered flows are listing and filtering a chapter's ideas, writing one with or
 * without quoted verses, the refusals, likes, the web detail page, the older my-ideas screens and
 * the native detail page's comments, reports, sharing, editing and deletion. `reader` and
 * `ideaDetail` both build an `AppDriver` with a server and seed it through a callback before the
 * launcher starts, so the data is there when the app first loads. Every test closes its driver
 * with try-with-resources.
 */
package com.calmenia.biblevip.idea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calmenia.biblevip.AppDriver;
import com.calmenia.biblevip.idea.activity.IdeaChoiceActivity;
import com.calmenia.biblevip.idea.activity.IdeaListActivity;
import com.calmenia.biblevip.utils.PersonPre;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.IdeaRoutes;

/** The ideas on a chapter, from the reader the main screen's "continue reading" opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class IdeasTest {
    /**
     * Bible id under which seeded ideas are posted; the my-ideas test posts one idea under a
     * different id to check that ideas stay grouped per Bible.
     */
    public static final String BIBLE = "bible_cuv_simple";

    /** A later run with a user logged in (the state a login leaves); returns the userId. */
    public static String loggedIn(AppDriver app, String nickName) {
        // Delegates to the driver, which leaves a saved login for the named user and returns that
        // user's id.
        return app.loggedIn(nickName);
    }

    /** Another user, who wrote ideas before. */
    public static String writer(AppDriver app, String nickName) {
        // The username comes from the nickname's hash, so a given nickname always maps to the same
        // username; every writer gets the same password.
        String userId = app.server.addUser("w" + Math.abs(nickName.hashCode()), "secret2");
        // The nickname is written straight onto the server's user record, so ideas posted as this
        // user show under it.
        app.server.users.get(userId).nickName = nickName;
        return userId;
    }

    /** The reader at Genesis 1, logged in as nickName (or not, when null). */
    static AppDriver reader(String nickName, java.util.function.Consumer<AppDriver> before) {
        AppDriver app = AppDriver.withServer();
        // Saved before any activity starts, so the launcher reads this flag on its first start.
        PersonPre.saveFirstStatue(true);
        if (nickName != null) loggedIn(app, nickName);
        // The callback runs after the optional login and before launch, so anything it puts on the
        // server is already there for the first load.
        before.accept(app);
        app.startLauncher();
        // Opens the reader through the main screen's last-read entry and waits up to 5000 ms for
        // the chapter's first verse.
        app.click("last_read").waitFor("起初，神创造天地。", 5000);
        return app;
    }

    /** From the reader, the chapter's ideas. */
    static void openIdeas(AppDriver app) {
        // The ideas entry is either the count or the container, depending on which the reader
        // shows, so the wait accepts either one.
        app.waitUntil(() -> app.view("idea_num").isShown() || app.view("idea_container").isShown(), 5000);
        // The click goes to whichever entry is visible at this moment.
        app.click(app.view("idea_num").isShown() ? "idea_num" : "idea_container");
        assertTrue(app.current() instanceof IdeaListActivity);
    }

    @Test
    public void i1_readTheChaptersIdeas() {
        // Seeds two ideas on chapter 1, one of them featured, and one idea on chapter 2 that must
        // not appear in this chapter's list.
        try (AppDriver app = reader("Aquila", a -> {
            IdeaRoutes ideas = IdeaRoutes.of(a.server);
            String lydia = writer(a, "Lydia");
            ideas.post(lydia, BIBLE, 1, 1, "[1]", "In the beginning: God is before all things.");
            long featured = ideas.post(lydia, BIBLE, 1, 1, "[3]", "Light comes by his word alone.");
            ideas.feature(featured);
            ideas.post(lydia, BIBLE, 1, 2, "[1]", "Another chapter, not shown here.");
        })) {
            openIdeas(app);
            app.waitFor("In the beginning: God is before all things.", 5000);
            assertTrue(app.shows("Light comes by his word alone."));
            // The "all" tab counts only chapter 1's two ideas.
            assertTrue(app.shows("全部2"));
            assertTrue(!app.shows("Another chapter, not shown here."));
            // The featured tab filters the list, so the unfeatured idea must leave while the
            // featured one stays.
            app.click("suggest_idea").waitUntil(() -> !app.shows("In the beginning: God is before all things."), 5000);
            assertTrue(app.shows("Light comes by his word alone."));
            // The logged-in user posted nothing, so the "mine" tab clears the list and its label
            // shows a count of 0.
            app.click("my_idea").waitUntil(() -> !app.shows("Light comes by his word alone."), 5000);
            assertEquals("我的0", ((android.widget.TextView) app.view("my_idea")).getText().toString());
        }
    }

    @Test
    public void i2_writeAnIdeaOnChosenVerses() {
        try (AppDriver app = reader("Aquila", a -> { })) {
            openIdeas(app);
            // Quoting verses goes through a separate chooser screen.
            app.click("write_idea").click("add_quote");
            assertTrue(app.current() instanceof IdeaChoiceActivity);
            // Touching the first verse selects it, and saving returns to the list with the quote
            // attached.
            app.waitFor("起初，神创造天地。", 5000).touch("起初，神创造天地。").click("save_note");
            assertTrue(app.current() instanceof IdeaListActivity);
            // The quote shows as its book, chapter and verse reference before the text is typed.
            app.waitFor("创世记 1:1", 3000);
            app.type("quote_write", "God speaks and it is so.").click("submit_idea");
            // The "mine" tab count rises to 1 once the submit succeeds.
            app.waitFor("我的1", 5000);
            app.waitFor("God speaks and it is so.", 5000);
            // Looks up the new idea by id 1001, the same id the refusal tests check stays empty.
            Map<String, Object> idea = IdeaRoutes.of(app.server).find(1001);
            // The chosen verse is stored as the array text "[1]".
            assertEquals("[1]", idea.get("verses"));
            // An audit state of 1 goes with an idea that shows at once in the list.
            assertEquals(1, idea.get("auditState"));
        }
    }

    /** Writes an idea from the chapter's ideas (no verses quoted) and submits it. */
    private static void submit(AppDriver app, String text) {
        openIdeas(app);
        app.click("write_idea").type("quote_write", text).click("submit_idea");
    }

    @Test
    public void i2_aMutedUserIsRefused() {
        try (AppDriver app = reader("Diotrephes", a -> { })) {
            // The mute flag is added to the saved profile after login and before the submit.
            com.google.gson.JsonObject info = com.google.gson.JsonParser.parseString(PersonPre.getUserInfo()).getAsJsonObject();
            info.addProperty("gag", 1); // the server muted this user; the app keeps it in the saved profile
            PersonPre.saveUserInfo(info.toString());
            // The refusal comes from the saved profile, so no idea may reach the server.
            submit(app, "Let me have the first place.");
            app.waitForToast("抱歉，你已被禁言", 5000);
            assertTrue(IdeaRoutes.of(app.server).find(1001) == null);
        }
    }

    @Test
    public void i2_tooFewDistinctCharactersIsRefused() {
        try (AppDriver app = reader("Aquila", a -> { })) {
            // The text repeats one word, so it has only five distinct characters (a, m, e, n and
            // the space).
            submit(app, "amen amen amen");
            app.waitForToast("感想内容不够清楚，请补充", 5000);
            assertTrue(IdeaRoutes.of(app.server).find(1001) == null);
        }
    }

    @Test
    public void i2_anIdeaWithAListedWordWaitsForReview() {
        // Registers "heresy" on the server as a listed word before the app launches.
        try (AppDriver app = reader("Aquila", a -> IdeaRoutes.of(a.server).listWord("heresy"))) {
            submit(app, "A quiet heresy of mine.");
            app.waitForToast("感想发布成功，审核通过后显示", 5000);
            // An idea containing a listed word is stored with audit state 0 and is not counted in
            // the "all" tab.
            assertEquals(0, IdeaRoutes.of(app.server).find(1001).get("auditState"));
            assertTrue(app.shows("全部0"));
        }
    }

    @Test
    public void i3_likeAnIdea() {
        // A one-element array lets the seeding lambda hand the new idea's id back to the test.
        long[] id = new long[1];
        try (AppDriver app = reader("Aquila", a -> id[0] = IdeaRoutes.of(a.server).post(writer(a, "Lydia"), BIBLE, 1, 1, "[1]", "Worth a like, surely."))) {
            openIdeas(app);
            app.waitFor("Worth a like, surely.", 5000);
            assertEquals("0", ((android.widget.TextView) app.view("idea_like")).getText().toString());
            // The first click likes the idea; the count goes from 0 to 1 and the button becomes
            // selected.
            app.click("idea_like");
            app.waitUntil(() -> "1".equals(((android.widget.TextView) app.view("idea_like")).getText().toString()), 5000);
            assertTrue(app.view("idea_like").isSelected());
            // The server's like set holds exactly the current user's id.
            assertEquals(java.util.Set.of(PersonPre.getUserID()), IdeaRoutes.of(app.server).find(id[0]).get("likes"));
            // A second click takes the like back, and the count returns to 0.
            app.click("idea_like");
            app.waitUntil(() -> "0".equals(((android.widget.TextView) app.view("idea_like")).getText().toString()), 5000);
        }
    }

    /** The page the community web view shows last. */
    public static String shownPage(AppDriver app) {
        android.webkit.WebView web = (android.webkit.WebView) app.view("exchange_web");
        // Robolectric's shadow keeps the last URL loaded into the web view.
        return org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl();
    }

    /** The community page asks the app for something, as its links do (bible://service/...). */
    public static void pageAsks(AppDriver app, String id, String url) {
        android.webkit.WebView web = (android.webkit.WebView) app.view(id);
        // Passes the URL straight to the web view's client, as a tapped link would, then lets the
        // resulting work run before returning.
        org.robolectric.Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        app.settle();
    }

    @Test
    public void i4_openAnIdeasDetailPage() {
        long[] id = new long[1];
        try (AppDriver app = reader("Aquila", a -> id[0] = IdeaRoutes.of(a.server).post(writer(a, "Lydia"), BIBLE, 1, 1, "[1]", "Open me to read on."))) {
            openIdeas(app);
            app.waitFor("Open me to read on.", 5000).tap("Open me to read on.");
            assertTrue(app.current() instanceof com.calmenia.biblevip.exchange.ExchangeWebActivity);
            // The detail page's URL is the exchange host plus a hash route that carries the idea
            // id and `reback=1`.
            assertEquals(com.calmenia.biblevip.utils.AppConstants.exchangeHost + "#/community/center/thought/details?thoughtId=" + id[0] + "&reback=1", shownPage(app));
            // The page's back link closes the web screen and returns to the ideas list.
            pageAsks(app, "exchange_web", "bible://service/open/reback");
            assertTrue(app.current() instanceof IdeaListActivity);
        }
    }

    @Test
    public void e5_aDetailPageFindsTheIdeaGoneAndTheListDropsIt() {
        try (AppDriver app = reader("Aquila", a -> {
            // Two ideas come from two different writers, so only the one later found gone should
            // leave the list.
            IdeaRoutes.of(a.server).post(writer(a, "Lydia"), BIBLE, 1, 1, "[1]", "Soon to be deleted.");
            IdeaRoutes.of(a.server).post(writer(a, "Junia"), BIBLE, 1, 1, "[2]", "Still here.");
        })) {
            openIdeas(app);
            app.waitFor("Soon to be deleted.", 5000).tap("Soon to be deleted.");
            // the community page finds the idea deleted meanwhile and says so
            pageAsks(app, "exchange_web", "bible://service/check/exists");
            assertTrue(app.current() instanceof IdeaListActivity);
            app.waitUntil(() -> !app.shows("Soon to be deleted."), 5000);
            assertTrue(app.shows("Still here."));
        }
    }

    /** The older "my ideas" screen: nothing in this version opens it, so it starts as Android would. */
    static void myIdeas(AppDriver app) {
        // Starts the screen with an explicit Intent on top of the current activity.
        app.start(new android.content.Intent(app.current(), com.calmenia.biblevip.mine.MyIdeaActivity.class));
    }

    @Test
    public void i6_myIdeasInOneBibleThenClearThem() {
        try (AppDriver app = reader("Aquila", a -> { })) {
            IdeaRoutes ideas = IdeaRoutes.of(app.server);
            String me = PersonPre.getUserID();
            // Seeding after launch works here because the my-ideas screen loads from the server
            // only when it is opened.
            ideas.post(me, BIBLE, 1, 1, "[1]", "My first thought on Genesis.");
            ideas.post(me, BIBLE, 43, 1, "[1]", "My thought on John.");
            // Posted under another Bible, so it must not be listed under the Bible chosen below,
            // nor be cleared with it.
            long other = ideas.post(me, "bible_kjv", 1, 1, "[1]", "In another Bible.");
            myIdeas(app);
            // Tapping the Bible's entry opens that Bible's ideas.
            app.waitFor("和合本", 5000).tap("和合本");
            assertTrue(app.current() instanceof com.calmenia.biblevip.idea.activity.MyIdeaListActivity);
            app.waitFor("My thought on John.", 5000);
            assertTrue(app.shows("My first thought on Genesis."));
            assertTrue(!app.shows("In another Bible."));
            // Clearing asks for confirmation twice, then returns to the my-ideas screen without
            // that Bible's entry.
            app.click("clear").tapExactly("确定").tapExactly("确定");
            app.waitUntil(() -> app.current() instanceof com.calmenia.biblevip.mine.MyIdeaActivity, 5000);
            assertTrue(!app.shows("和合本"));
            // The idea in the other Bible is never marked deleted.
            assertTrue(IdeaRoutes.of(app.server).find(other).get("deleted") == null);
        }
    }

    @Test
    public void i6_aReplyThatReachesTheServerWhileMyExchangesLoadShowsNextTime() {
        try (AppDriver app = reader("Aquila", a -> { })) {
            // the server's exchanges for me, dropped up to the time the app names once it has them
            List<Map<String, Object>> waiting = new java.util.concurrent.CopyOnWriteArrayList<>();
            waiting.add(Map.of("id", 1, "nickName", "Lydia", "content", "My thought.", "replyContent", "A reply from Lydia.", "time", System.currentTimeMillis() - 60000));
            app.server.route("/interaction/get/list", r -> {
                // The response is a snapshot taken before the second reply is added, so the first
                // load shows only the first reply.
                List<Map<String, Object>> out = new java.util.ArrayList<>(waiting);
                // Junia's reply reaches the server just after it answers the first load
                if (out.size() == 1 && out.get(0).get("id").equals(1))
                    waiting.add(Map.of("id", 2, "nickName", "Junia", "content", "My thought.", "replyContent", "A reply from Junia.", "time", System.currentTimeMillis()));
                return out;
            });
            app.server.route("/interaction/post/remove", r -> {
                // Drops every exchange whose time is at or before the time the app sends, so the
                // second, later reply survives.
                waiting.removeIf(m -> ((Number) m.get("time")).longValue() <= Long.parseLong(r.param("time")));
                return 1;
            });
            myIdeas(app);
            // The extra 500 ms gives the app time to call the remove route after the first replies
            // show.
            app.click("communicate_idea").waitFor("A reply from Lydia.", 5000).pass(500);
            app.back();
            myIdeas(app);
            // The second visit loads the reply that arrived during the first load.
            app.click("communicate_idea").waitFor("A reply from Junia.", 5000);
            // The first reply must still show on the second visit.
            assertTrue(app.shows("A reply from Lydia."));
        }
    }

    /** The native idea detail: only the older my-ideas screen's exchange list opens it, so it starts as Android would. */
    static AppDriver ideaDetail(String nickName, java.util.function.ToLongFunction<AppDriver> idea) {
        AppDriver app = AppDriver.withServer();
        PersonPre.saveFirstStatue(true);
        loggedIn(app, nickName);
        // The seeding callback runs after login, so it can post as the logged-in user.
        long id = idea.applyAsLong(app);
        app.startLauncher();
        android.content.Intent intent = new android.content.Intent(app.current(), com.calmenia.biblevip.idea.activity.IdeaDetailActivity.class);
        // The detail screen opens on top of the launcher, with the idea id passed as a long extra.
        app.start(intent.putExtra(com.calmenia.biblevip.idea.activity.IdeaDetailActivity.extraIdeaIdKey, id));
        return app;
    }

    @Test
    public void i5_commentReplyReportAndShareAnotherUsersIdea() {
        long[] id = new long[1];
        try (AppDriver app = ideaDetail("Aquila", a -> {
            IdeaRoutes ideas = IdeaRoutes.of(a.server);
            id[0] = ideas.post(writer(a, "Lydia"), BIBLE, 1, 1, "[1]", "Open my heart to listen.");
            // A comment from another user is seeded, so the page opens with one comment already
            // shown.
            ideas.comment(writer(a, "Junia"), id[0], "Amen to that.");
            return id[0];
        })) {
            app.waitFor("Open my heart to listen.", 5000).waitFor("Amen to that.", 5000);
            app.click("comment_container").type("write_comment", "Listening is a gift.").click("post_comment");
            app.waitFor("Listening is a gift.", 5000);
            // a reply to the newest comment (mine, at the top)
            app.click("reply_comment").type("write_comment", "And a discipline.").click("post_comment");
            app.waitFor("And a discipline.", 5000);
            // report the idea
            app.click("idea_more").click("report_idea").type("edit_content", "Not on topic at all.").click("submit_edit");
            app.waitUntil(() -> IdeaRoutes.of(app.server).find(id[0]).get("reports") != null, 5000);
            // The server keeps each report as the reporter's id, a colon and the reason text.
            assertEquals(List.of(PersonPre.getUserID() + ":Not on topic at all."), IdeaRoutes.of(app.server).find(id[0]).get("reports"));
            // share: the idea's card with its comments and the download QR code
            app.click("idea_more").click("share_idea");
            assertTrue(app.current() instanceof com.calmenia.biblevip.idea.activity.IdeaShareActivity);
            app.waitFor("Open my heart to listen.", 5000).waitFor("Listening is a gift.", 5000);
            // The share card shows a QR code image along with the idea and its comments.
            assertTrue(((android.widget.ImageView) app.view("share_qr")).getDrawable() != null);
        }
    }

    @Test
    public void i5_editThenDeleteMyIdea() {
        long[] id = new long[1];
        try (AppDriver app = ideaDetail("Aquila", a -> id[0] = IdeaRoutes.of(a.server).post(PersonPre.getUserID(), BIBLE, 1, 1, "[1]", "A first draft of a thought."))) {
            app.waitFor("A first draft of a thought.", 5000);
            app.click("idea_more").click("edit_idea").type("edit_content", "A better thought, rewritten.").click("submit_edit");
            // Waits for the edit to reach the server, then for the page's text to refresh.
            app.waitUntil(() -> "A better thought, rewritten.".equals(IdeaRoutes.of(app.server).find(id[0]).get("content")), 5000);
            app.waitUntil(() -> ((android.widget.TextView) app.view("idea_content")).getText().toString().contains("A better thought, rewritten."), 5000);
            app.click("idea_more").click("delete_idea").tapExactly("确定");
            app.waitUntil(() -> !(app.current() instanceof com.calmenia.biblevip.idea.activity.IdeaDetailActivity), 5000);
            // Deleting closes the detail screen and leaves the idea on the server flagged as
            // deleted.
            assertEquals(true, IdeaRoutes.of(app.server).find(id[0]).get("deleted"));
        }
    }

    @Test
    public void i5_aCommentItsWriterDeletedGoesWhenLiked() {
        long[] id = new long[1];
        try (AppDriver app = ideaDetail("Aquila", a -> {
            IdeaRoutes ideas = IdeaRoutes.of(a.server);
            id[0] = ideas.post(writer(a, "Lydia"), BIBLE, 1, 1, "[1]", "Open my heart to listen.");
            ideas.comment(writer(a, "Junia"), id[0], "Amen to that.");
            ideas.comment(writer(a, "Junia"), id[0], "On second thought, no.");
            return id[0];
        })) {
            app.waitFor("On second thought, no.", 5000).waitFor("Amen to that.", 5000);
            // Both seeded comments are counted before one of them is removed.
            assertEquals("2", ((android.widget.TextView) app.view("comment_num")).getText().toString());
            // Junia deletes her newest comment (the top row) before Aquila likes it
            ((List<?>) IdeaRoutes.of(app.server).find(id[0]).get("discusses")).remove(0);
            // Liking the missing comment gives a toast, and the app drops that row while the other
            // comment stays.
            app.click("comment_like_num").waitForToast("该评论已删除", 5000);
            app.waitUntil(() -> !app.shows("On second thought, no."), 5000);
            assertTrue(app.shows("Amen to that."));
        }
    }
}
