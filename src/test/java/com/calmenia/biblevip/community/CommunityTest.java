/*
 * Drives the Me tab of a logged-in user against a stub backend, checking that its screens show the
 * server's state and that taps change that state. Each test sets up writers, follows, favourites,
 * blocks, ideas and comments through IdeaRoutes in meTab's before callback, which runs before the
 * launcher starts, so the first screens load that state. Ids created in the callback leave it
 * through one-element arrays, since a lambda can only capture effectively final locals. The tests
 * then move by view ids and shown texts, and poll the server's record of the user with waitUntil;
 * try-with-resources closes each AppDriver.
 */
package com.calmenia.biblevip.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calmenia.biblevip.AppDriver;
import com.calmenia.biblevip.idea.IdeasTest;
import com.calmenia.biblevip.mine.IdeaFocusActivity;
import com.calmenia.biblevip.utils.PersonPre;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.BackendServer.User;
import stubserver.IdeaRoutes;

/** The Me tab's community jobs, for a logged-in user. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CommunityTest {

    /** A later run, logged in as nickName, on the Me tab; before runs first (the server's state then). */
    static AppDriver meTab(String nickName, java.util.function.Consumer<AppDriver> before) {
        AppDriver app = AppDriver.withServer();
        PersonPre.saveFirstStatue(true);
        IdeasTest.loggedIn(app, nickName);
        // the app's message store outlives a test in one JVM: an earlier test's messages to a user of the same id go
        com.calmenia.biblevip.utils.dao.ExchangeMessageDao.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).deleteAllExChange(PersonPre.getUserID());
        // Runs after the login, so PersonPre.getUserID() in the callback is the logged-in user,
        // and before the launcher, so the start-up loads already see this state.
        before.accept(app);
        app.startLauncher().click("tab_mine");
        return app;
    }

    /**
     * The stub server's record of the logged-in user, found by PersonPre's id; the tests read its
     * follows, remark names, blocks and notices.
     */
    static User me(AppDriver app) {
        return app.server.users.get(PersonPre.getUserID());
    }

    @Test
    public void c1_followingAndFollowers() {
        String[] ids = new String[2];
        try (AppDriver app = meTab("Phoebe", a -> {
            ids[0] = IdeasTest.writer(a, "Lydia");
            ids[1] = IdeasTest.writer(a, "Junia");
            // Phoebe follows Lydia and Junia follows Phoebe, so each of the two lists starts with
            // exactly one person.
            IdeaRoutes.of(a.server).follow(PersonPre.getUserID(), ids[0], true);
            IdeaRoutes.of(a.server).follow(ids[1], PersonPre.getUserID(), true);
        })) {
            app.click("my_focus");
            assertTrue(app.current() instanceof IdeaFocusActivity);
            // The header counts the one person followed.
            app.waitFor("Lydia", 5000).waitFor("我关注的人（1）", 5000);
            // a remark name for Lydia
            app.click("focus_name_container").type("dialog_edit", "Seller of purple").click("confirm_button");
            app.waitFor("Seller of purple", 5000);
            // The remark name is kept on the server under Lydia's id.
            assertEquals("Seller of purple", IdeaRoutes.marks(me(app)).get(ids[0]));
            // stop following Lydia
            app.tapIn("focus_list", "已关注").tapExactly("确定");
            // Polling stops once the server's following list is empty, e.g. after the unfollow
            // request has been answered.
            app.waitUntil(() -> IdeaRoutes.follows(me(app), "following").isEmpty(), 5000);
            // the people who follow me: follow Junia back
            app.back().click("focus_me").waitFor("Junia", 5000).tapExactly("关注");
            app.waitUntil(() -> IdeaRoutes.follows(me(app), "following").contains(ids[1]), 5000);
            app.waitFor("已关注", 5000);
            // The only person followed is now Junia; Lydia stays unfollowed.
            assertEquals(List.of(ids[1]), IdeaRoutes.follows(me(app), "following"));
        }
    }

    @Test
    public void c2_blockedUsers() {
        String[] id = new String[1];
        try (AppDriver app = meTab("Phoebe", a -> {
            id[0] = IdeasTest.writer(a, "Alexander");
            // A block is stored as the blocked id mapped to the time it was made.
            IdeaRoutes.ignored(me(a)).put(id[0], System.currentTimeMillis());
        })) {
            app.click("my_focus").waitFor("屏蔽", 5000).click("shield_man");
            assertTrue(app.current() instanceof com.calmenia.biblevip.mine.ShieldActivity);
            app.waitFor("Alexander", 5000).tapExactly("取消屏蔽");
            // Both the server and the screen must show the unblock before the button is used
            // again.
            app.waitUntil(() -> IdeaRoutes.ignored(me(app)).isEmpty(), 5000).waitUntil(() -> !app.shows("取消屏蔽"), 5000);
            app.tapExactly("屏蔽");
            // Tapping the block button again puts Alexander's id back in the server's blocked map.
            app.waitUntil(() -> IdeaRoutes.ignored(me(app)).containsKey(id[0]), 5000).waitFor("取消屏蔽", 5000);
        }
    }

    @Test
    public void c3_e5_favouriteIdeasOpenTheirCommunityPage() {
        long[] id = new long[1];
        try (AppDriver app = meTab("Phoebe", a -> {
            IdeaRoutes ideas = IdeaRoutes.of(a.server);
            id[0] = ideas.post(IdeasTest.writer(a, "Lydia"), IdeasTest.BIBLE, 1, 1, "[1,2]", "Kept for a rainy day.");
            ideas.post(IdeasTest.writer(a, "Demas"), IdeasTest.BIBLE, 1, 1, "[3]", "Not a favourite.");
            // Only Lydia's idea is made a favourite, so Demas's idea must not appear in the list.
            ideas.favour(PersonPre.getUserID(), id[0]);
        })) {
            app.click("my_idea");
            assertTrue(app.current() instanceof com.calmenia.biblevip.mine.collect.MyCollectActivity);
            app.waitFor("Kept for a rainy day.", 5000);
            assertTrue(!app.shows("Not a favourite."));
            // the community page of the idea
            app.tap("Kept for a rainy day.");
            assertTrue(app.current() instanceof com.calmenia.biblevip.exchange.ExchangeWebActivity);
            // The community page's address carries the idea's id and reback=1.
            assertEquals(com.calmenia.biblevip.utils.AppConstants.exchangeHost + "#/community/center/thought/details?thoughtId=" + id[0] + "&reback=1", IdeasTest.shownPage(app));
            // the page's back link returns to the favourites
            IdeasTest.pageAsks(app, "exchange_web", "bible://service/open/reback");
            assertTrue(app.current() instanceof com.calmenia.biblevip.mine.collect.MyCollectActivity);
        }
    }

    @Test
    public void c3_removeAFavouriteByLongPress() {
        long[] id = new long[1];
        try (AppDriver app = meTab("Phoebe", a -> {
            IdeaRoutes ideas = IdeaRoutes.of(a.server);
            id[0] = ideas.post(IdeasTest.writer(a, "Lydia"), IdeasTest.BIBLE, 1, 1, "[1,2]", "Kept no longer.");
            ideas.favour(PersonPre.getUserID(), id[0]);
        })) {
            app.click("my_idea").waitFor("Kept no longer.", 5000);
            // A long press asks for confirmation before the favourite is removed.
            app.press("Kept no longer.").waitFor("确定取消收藏吗？", 5000).tapExactly("确定");
            app.waitUntil(() -> !app.shows("Kept no longer."), 5000);
            // The idea's favors set on the server is empty once the removal has reached it.
            assertTrue(((java.util.Set<?>) IdeaRoutes.of(app.server).find(id[0]).get("favors")).isEmpty());
        }
    }

    @Test
    public void c4_aCommentFromSomeoneIFollowShowsThemFollowed() {
        try (AppDriver app = meTab("Phoebe", a -> {
            IdeaRoutes ideas = IdeaRoutes.of(a.server);
            String lydia = IdeasTest.writer(a, "Lydia");
            ideas.follow(PersonPre.getUserID(), lydia, true);
            // Lydia comments on an idea that Phoebe posted, which puts a notice in Phoebe's
            // message center.
            ideas.comment(lydia, ideas.post(PersonPre.getUserID(), IdeasTest.BIBLE, 1, 1, "[1]", "A servant of the church."), "She has been a help to many.");
        })) {
            // the start loads the people the user follows
            app.waitUntil(() -> !com.calmenia.biblevip.utils.PersonalPre.getFollowList().isEmpty(), 5000);
            app.click("message_center").waitFor("She has been a help to many.", 5000);
            // her row offers no "follow"
            assertTrue(app.texts().toString(), !app.shows("关注"));
        }
    }

    @Test
    public void c4_theHeaderCountsTheUnreadAndAllMessages() {
        try (AppDriver app = meTab("Phoebe", a -> {
            IdeaRoutes ideas = IdeaRoutes.of(a.server);
            String lydia = IdeasTest.writer(a, "Lydia");
            // Lydia follows Phoebe and both Lydia and Demas comment on one of Phoebe's ideas,
            // giving two messages, both unread.
            ideas.follow(lydia, PersonPre.getUserID(), true);
            long idea = ideas.post(PersonPre.getUserID(), IdeasTest.BIBLE, 1, 1, "[1]", "A servant of the church.");
            ideas.comment(lydia, idea, "She has been a help to many.");
            ideas.comment(IdeasTest.writer(a, "Demas"), idea, "I was here too.");
        })) {
            app.click("message_center").waitFor("She has been a help to many.", 5000).waitFor("I was here too.", 5000);
            // both new since the user last looked: two unread of two
            assertTrue(app.texts().toString(), app.shows("2条未读，共2条消息"));
        }
    }

    @Test
    public void c4_c5_aCommentOnMyIdeaAndMyReply() {
        long[] discuss = new long[1];
        try (AppDriver app = meTab("Phoebe", a -> {
            IdeaRoutes ideas = IdeaRoutes.of(a.server);
            long idea = ideas.post(PersonPre.getUserID(), IdeasTest.BIBLE, 1, 1, "[1]", "A servant of the church at Cenchreae.");
            // The comment's id is kept in discuss.
            discuss[0] = ideas.comment(IdeasTest.writer(a, "Lydia"), idea, "She has been a help to many.");
        })) {
            app.click("message_center");
            assertTrue(app.current() instanceof com.calmenia.biblevip.mine.message.MessageCenterActivity);
            app.waitFor("She has been a help to many.", 5000);
            assertTrue(app.shows("Lydia"));
            assertTrue(app.shows("A servant of the church at Cenchreae."));
            // the server's notice is kept by the app, then cleared there
            app.waitUntil(() -> IdeaRoutes.commentNotices(me(app)).isEmpty(), 5000);
            // the thread, and a reply to it
            app.click("reply_container");
            assertTrue(app.current() instanceof com.calmenia.biblevip.mine.message.MessageReplyActivity);
            app.waitFor("She has been a help to many.", 5000);
            // Opens the reply box, types a reply into write_comment and posts it; the reply then
            // shows in the thread.
            app.click("reply_container").type("write_comment", "Thank you, Lydia.").click("post_comment");
            app.waitFor("Thank you, Lydia.", 5000);
        }
    }
}
