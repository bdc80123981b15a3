/*
 * Robolectric tests that drive the app's Bible study group screens through AppDriver, the way a
 * person taps through them, against a stub server whose groups, topics, members and voices are
 * seeded through GroupRoutes and VoiceRoutes. The helpers build on each other: laterRun gives a
 * driver with a server but no launcher, loggedIn stores a session, groups starts the launcher and
 * opens the group list, and groupHome and todaysTopic go one and two screens deeper. Server data
 * must be seeded before groups is called, because the lists load as their screens open. Each test
 * asserts both on the screen that is showing and on what the stub server recorded.
 */
package com.calmenia.biblevip.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calmenia.biblevip.AppDriver;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupDesActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupIntroduceActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupSelectActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.NewBibleStudyGroupActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupTodayActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.NewBibleStudyThemeActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupStatisticsActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupMemberActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupCalendarActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupInformationActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupShareActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupHistoryThemeActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupClockActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupBoardActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupAnnouncementActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupAppleIdeasActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.StartReadTodayThemeDZActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.JoinInBibleStudyGroupActivity;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.lzx.starrysky.StarrySky;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;


import stubserver.GroupRoutes;
import stubserver.VoiceRoutes;

/** Bible study groups, started from the Discover tab's study-group entry as a person does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GroupsTest {

    /** A later run with the backend up; the launcher is not started yet. */
    static AppDriver laterRun() {
        // The launcher is not started here, so a test can still seed the server and the
        // preferences that startup reads.
        AppDriver app = AppDriver.withServer();
        // Stored before the launcher starts, so the app reads it as soon as it comes up.
        PersonPre.saveFirstStatue(true);
        return app;
    }

    /** The state a login leaves: the user's id, token and info as the app saves them. */
    static String loggedIn(AppDriver app, String nickName) {
        // Returns the saved user id, which the tests pass to GroupRoutes as the owner or member of
        // seeded groups.
        return app.loggedIn(nickName);
    }


    /**
     * Taps a send button until its screen closes. The app drops a tap that comes within a second of its
     * last message (ToastUtil.showMessage takes the same repeat-tap guard as these buttons, and the
     * main screen's background requests show messages); a person whose tap did nothing taps again.
     */
    static void sendFrom(AppDriver app, String button, Class<?> screen) {
        // Up to three taps, each 1100 ms after the last, just past the one-second repeat guard;
        // the loop ends early once the screen has closed.
        for (int i = 0; i < 3 && screen.isInstance(app.current()); i++) {
            app.pass(1100).click(button);
            // Waits up to 30 × 50 = 1500 ms for the screen to close before tapping again, so the
            // worst case is 3 × (1100 + 1500) = 7800 ms of app time.
            for (int k = 0; k < 30 && screen.isInstance(app.current()); k++) app.pass(50);
        }
        // Reached with the screen still current only when all three taps were dropped or failed.
        assertFalse(screen.getSimpleName() + " still shown", screen.isInstance(app.current()));
    }

    /** Opens the study groups from the Discover tab. */
    static AppDriver groups(AppDriver app) {
        app.startLauncher();
        // The Discover tab's study group entry.
        app.click("tab_function").click("bible_check");
        assertTrue(app.current() instanceof BibleStudyGroupActivity);
        // a logged-in user's list loads behind a progress dialog
        app.waitUntil(() -> !app.shows("加载中…"), 5000);
        return app;
    }

    /**
     * Groups are seeded directly on the stub server and then shown by the app, with nothing
     * created through the UI.
     */
    @Test
    public void g1_seeMyGroups() {
        try (AppDriver app = laterRun()) {
            String me = loggedIn(app, "马大");
            GroupRoutes g = GroupRoutes.of(app.server);
            long gid = g.createGroup(me, "马大", "伯大尼查经组", "每周读约翰福音", 1, 1);
            g.addTopic(gid, "约翰福音第一章", 0);
            groups(app).waitFor("伯大尼查经组", 5000);
            // The single topic added above makes the today's-topic count read 1.
            assertTrue(app.shows("今日读经主题：1"));
            app.tap("伯大尼查经组");
            assertTrue(app.current() instanceof BibleStudyGroupDesActivity);
        }
    }

    @Test
    public void g1_loggedOutSeesTheLoginPrompt() {
        try (AppDriver app = laterRun()) {
            // With no session saved, the login prompt view appears in place of the list.
            groups(app).waitUntil(() -> app.view("no_login").isShown(), 3000);
            // Checks that no request for the user's own groups was sent at all, not just that the
            // list is empty.
            assertTrue(app.server.requests().stream().noneMatch(r -> r.contains("/study/groups/find/list/my")));
        }
    }

    @Test
    public void g2_browseAndSearchTheSquare() {
        try (AppDriver app = laterRun()) {
            String me = loggedIn(app, "马大");
            String other = app.server.addUser("leader-g2", "secret1");
            GroupRoutes g = GroupRoutes.of(app.server);
            // The two groups differ only in their last two flags; the square is expected to show
            // the first and hide the second.
            g.createGroup(other, "彼得", "迦百农查经组", "一起读马可福音", 1, 1);
            g.createGroup(other, "彼得", "私人祷告组", "不公开", 0, 0);
            // ground_text switches the list to the square of groups.
            groups(app).click("ground_text").waitFor("迦百农查经组", 5000);
            assertFalse(app.shows("私人祷告组"));
            // "马可" appears only in the group's summary, not its title, so the search result shows
            // that summaries are searched.
            app.click("select").type("search_edit", "马可").click("confirm_button");
            assertTrue(app.current() instanceof BibleStudyGroupSelectActivity);
            app.waitFor("迦百农查经组", 5000).tap("迦百农查经组");
            // A group the user is not in opens its introduction page, not its home page.
            app.waitUntil(() -> app.current() instanceof BibleStudyGroupIntroduceActivity, 5000);
        }
    }

    @Test
    public void g4_createAGroupWithItsRegion() {
        try (AppDriver app = laterRun()) {
            String me = loggedIn(app, "马大");
            groups(app).click("add_new_group");
            assertTrue(app.current() instanceof NewBibleStudyGroupActivity);
            app.type("input_group_name", "以马忤斯查经组").type("input_group_introduction", "路加福音二十四章");
            // The region picker goes from country to province to city, and each level loads from
            // the server before it can be tapped.
            app.click("layout_location").waitFor("中国", 5000).tap("中国").waitFor("浙江", 5000).tap("浙江").waitFor("杭州", 5000).tap("杭州");
            assertTrue(app.current() instanceof NewBibleStudyGroupActivity);
            // The chosen levels come back to the create screen joined with hyphens.
            assertTrue(app.shows("中国-浙江-杭州"));
            app.click("public_text").click("complete_set");
            app.waitUntil(() -> app.current() instanceof BibleStudyGroupActivity, 5000).waitFor("以马忤斯查经组", 5000);
            // The server held no groups before this test, so its first group is the one just
            // created.
            GroupRoutes.Group made = GroupRoutes.of(app.server).groups.values().iterator().next();
            assertEquals("杭州", made.city);
            assertEquals(1, made.opened);
            // The creator's member record is expected to carry roles 2.
            assertEquals(2, made.members.get(me).roles);
        }
    }

    @Test
    public void g4_theLeaderEditsTheGroup() {
        try (AppDriver app = laterRun()) {
            String me = loggedIn(app, "马大");
            long gid = GroupRoutes.of(app.server).createGroup(me, "马大", "伯大尼查经组", "每周读约翰福音", 1, 1);
            // The seeded group has no notice, so "暂无公告" shows; the settings menu then reopens the
            // create screen, filled in for editing.
            groupHome(app).waitFor("暂无公告", 5000).click("layout_set").click("layout_modify_information");
            assertTrue(app.current() instanceof NewBibleStudyGroupActivity);
            // The existing summary is loaded into the form before it is edited.
            assertTrue(app.shows("每周读约翰福音"));
            app.type("input_group_name", "伯大尼读经组").type("input_group_introduction", "每周读路加福音");
            app.click("complete_set");
            // Saving returns to the group's home page and shows the new title.
            app.waitUntil(() -> app.current() instanceof BibleStudyGroupDesActivity, 5000).waitFor("伯大尼读经组", 5000);
            GroupRoutes.Group edited = GroupRoutes.of(app.server).group(gid);
            assertEquals("伯大尼读经组", edited.title);
            assertEquals("每周读路加福音", edited.summary);
        }
    }

    @Test
    public void g4_theTwelveGroupLimitIsShown() {
        try (AppDriver app = laterRun()) {
            String me = loggedIn(app, "马大");
            // Twelve groups owned by the user, which is the limit the toast below names.
            for (int i = 0; i < 12; i++) GroupRoutes.of(app.server).createGroup(me, "马大", "小组" + i, "", 0, 0);
            groups(app).click("add_new_group").type("input_group_name", "第十三组").click("complete_set");
            app.waitForToast("最多只能创建12个小组", 5000);
            // The server still holds twelve groups, so the thirteenth was refused without a create
            // call.
            assertEquals(12, GroupRoutes.of(app.server).groups.size());
        }
    }

    @Test
    public void g3_joinAnOpenGroupFoundBySearch() {
        try (AppDriver app = laterRun()) {
            String me = loggedIn(app, "马大");
            String other = app.server.addUser("leader-g3", "secret1");
            long gid = GroupRoutes.of(app.server).createGroup(other, "彼得", "迦百农查经组", "一起读马可福音", 1, 1);
            // history_plan opens the join screen, which has its own search box.
            groups(app).click("history_plan");
            assertTrue(app.current() instanceof JoinInBibleStudyGroupActivity);
            app.type("search_edit", "迦百农").tap("搜索").waitFor("迦百农查经组", 5000).tap("迦百农查经组");
            app.waitUntil(() -> app.current() instanceof BibleStudyGroupIntroduceActivity, 5000).waitFor("加入读经组", 5000);
            app.click("btn_join").waitFor("加入读经组成功", 5000).tap("进入该读经组");
            app.waitUntil(() -> app.current() instanceof BibleStudyGroupDesActivity, 5000);
            // State 1 on the member record means the user was admitted at once, with no review.
            assertEquals(1, GroupRoutes.of(app.server).group(gid).members.get(me).state);
        }
    }

    @Test
    public void g3_aClosedGroupTakesAnApplicationWithAReason() {
        try (AppDriver app = laterRun()) {
            String me = loggedIn(app, "马大");
            String other = app.server.addUser("leader-g3b", "secret1");
            // Unlike the 1, 1 groups elsewhere, this group's last flag is 0, which the test relies
            // on to route the join through an application.
            long gid = GroupRoutes.of(app.server).createGroup(other, "彼得", "拿撒勒查经组", "需审核", 1, 0);
            groups(app).click("ground_text");
            app.waitFor("拿撒勒查经组", 5000).tap("拿撒勒查经组");
            app.waitUntil(() -> app.current() instanceof BibleStudyGroupIntroduceActivity, 5000).waitFor("加入读经组", 5000);
            // Joining opens a comment box, where the reason is typed and posted.
            app.click("btn_join").type("write_comment", "想一起读经").click("post_comment");
            app.waitFor("请求发送成功，等待管理员审核", 5000);
            GroupRoutes.Member m = GroupRoutes.of(app.server).group(gid).members.get(me);
            // State 0 means the application is pending, and the typed reason is stored with it.
            assertEquals(0, m.state);
            assertEquals("想一起读经", m.applybody);
        }
    }

    /** A group led by another user, with me as a member, a topic today and one reflection on it. */
    static long[] memberOfAGroup(AppDriver app, String me) {
        GroupRoutes g = GroupRoutes.of(app.server);
        // The leader's id comes from the caller's id, so each user gets a leader of their own.
        String leader = app.server.addUser("leader-" + me, "secret1");
        long gid = g.createGroup(leader, "彼得", "伯大尼查经组", "每周读约翰福音", 1, 1);
        // The user joins with role 0, an ordinary member, unlike the leader who created the group.
        g.addMember(gid, me, "马大", 0);
        long tid = g.addTopic(gid, "约翰福音第十一章", 0);
        g.group(gid).notice = "周三晚上线上分享";
        // Timestamped now, so it is newer than any notice seen before and the home page pops it
        // up.
        g.group(gid).noticeTime = System.currentTimeMillis();
        g.addIdea(gid, tid, leader, "拉撒路复活，主是复活和生命。");
        // gid first, then tid; callers index the array in that order.
        return new long[]{gid, tid};
    }

    /** From my groups into the group's home page. */
    static AppDriver groupHome(AppDriver app) {
        groups(app).waitFor("伯大尼查经组", 5000).tap("伯大尼查经组");
        // Only a group the user belongs to opens this screen on a tap.
        assertTrue(app.current() instanceof BibleStudyGroupDesActivity);
        return app;
    }

    @Test
    public void g5_openAGroupsHomePage() {
        try (AppDriver app = laterRun()) {
            String me = loggedIn(app, "马大");
            memberOfAGroup(app, me);
            // a notice newer than the one last seen pops up first
            groupHome(app).waitFor("周三晚上线上分享", 5000).tap("我知道了");
            app.waitFor("约翰福音第十一章", 5000);
            app.waitFor("拉撒路复活，主是复活和生命。", 5000);
        }
    }

    @Test
    public void g5_aFourLineReflectionWithAShortThirdLineInEnglish() {
        try (AppDriver app = laterRun()) {
            String me = loggedIn(app, "马大");
            long[] ids = memberOfAGroup(app, me);
            // A four-line idea by the user, added after the leader's idea, so both are on the
            // topic.
            GroupRoutes.of(app.server).addIdea(ids[0], ids[1], me, "Martha served\nMary listened\nWe\nread on");
            // The language is changed through the Mine tab's settings, and the main screen
            // restarts in English.
            app.startLauncher().click("tab_mine").click("setting").click("language_change");
            app.tap("English").click("next_step");
            // The group is reopened through the same entry, now with English labels.
            app.click("tab_function").click("bible_check").waitFor("伯大尼查经组", 5000).tap("伯大尼查经组");
            app.waitFor("New announcement", 5000).tap("Got it");
            // the third line is shorter than "Expand", which takes the place of what is cut
            app.waitFor("Martha served\nMary listened\nExpand", 5000);
        }
    }

    /** From my groups into today's topic (the notice popup seen first). */
    static AppDriver todaysTopic(AppDriver app) {
        groupHome(app).waitFor("周三晚上线上分享", 5000).tap("我知道了");
        app.waitFor("约翰福音第十一章", 5000).tap("约翰福音第十一章");
        // Tapping the topic title on the home page opens today's topic.
        assertTrue(app.current() instanceof BibleStudyGroupTodayActivity);
        return app;
    }

    @Test
    public void g6_readTodaysTopicAndCheckIn() {
        try (AppDriver app = laterRun()) {
            String me = loggedIn(app, "马大");
            long[] ids = memberOfAGroup(app, me);
            // One passage entry for the topic; its reading opens on the verse "起初，神创造天地。".
            GroupRoutes.of(app.server).setBibles(ids[0], ids[1], "[{\"fb\":1,\"fc\":1,\"fv\":1,\"tb\":1,\"tc\":1,\"tv\":3}]");
            // Before any check-in the topic shows that nobody has read it.
            todaysTopic(app).waitFor("已读0人", 5000);
            app.click("tv_apply");
            assertTrue(app.current() instanceof StartReadTodayThemeDZActivity);
            // the passage is short: the complete bar shows once the page is laid out
            app.waitFor("起初，神创造天地。", 5000).waitUntil(() -> app.view("complete_button").isShown(), 3000);
            app.click("complete_button");
            // Finishing the reading returns to the topic page, which then offers to publish a
            // reflection.
            app.waitUntil(() -> app.current() instanceof BibleStudyGroupTodayActivity, 5000).waitFor("是否发布心得?", 5000);
            // The check-in is stored under the user's id on the group's first topic.
            assertTrue(GroupRoutes.of(app.server).group(ids[0]).topics.get(0).checkins.containsKey(me));
        }
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the menu's words take their width, as on a phone
    public void g6_bookmarkAVerseOfTodaysReading() {
        try (AppDriver app = laterRun()) {
            String me = loggedIn(app, "马大");
            long[] ids = memberOfAGroup(app, me);
            GroupRoutes.of(app.server).setBibles(ids[0], ids[1], "[{\"fb\":1,\"fc\":1,\"fv\":1,\"tb\":1,\"tc\":1,\"tv\":3}]");
            todaysTopic(app).waitFor("已读0人", 5000).click("tv_apply");
            // the verse menu's 书签, on the 360 dp wide screen
            app.waitFor("起初，神创造天地。", 5000).touch("起初，神创造天地。").click("bible_label");
            // Four backs return to the main screen, where the Mine tab lists the bookmarks.
            app.back().back().back().back().click("tab_mine").click("my_label");
            app.waitFor("创世记 1:1", 3000);
            // The bookmark shows the translation's name as well as the verse reference.
            assertTrue(app.shows("《和合本》"));
        }
    }

    @Test
    public void g6_pauseAndGoOnWithTodaysReading() {
        try (AppDriver app = laterRun()) {
            String me = loggedIn(app, "马大");
            long[] ids = memberOfAGroup(app, me);
            GroupRoutes.of(app.server).setBibles(ids[0], ids[1], "[{\"fb\":1,\"fc\":1,\"fv\":1,\"tb\":1,\"tc\":1,\"tv\":3}]");
            VoiceRoutes voices = VoiceRoutes.of(app.server);
            // A published voice whose id is used below to build the first verse's recording URL.
            String aid = voices.aidOf(voices.publishVoice("男声朗读", "bible_cuv_simple", "CN", 1, 1));
            todaysTopic(app).waitFor("已读0人", 5000).click("tv_apply");
            // the first verse's recording, 20 s long
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(NumSetUtils.getContrastVoiceUrl(aid, "1", 1, 1, 1)), new ShadowMediaPlayer.MediaInfo(20000, 0));
            // (the page takes a second to look for another reading's playback)
            app.waitFor("起初，神创造天地。", 5000).pass(1000).click("play_plan").waitUntil(() -> StarrySky.with().isPlaying(), 3000).pass(3000);
            // 暂停 holds the verse where it is; the next tap goes on from there
            app.click("play_plan");
            long at = StarrySky.with().getPlayingPosition();
            // The 2500 ms floor leaves room below the 3000 ms played before the pause.
            assertTrue("paused at " + at, StarrySky.with().isPaused() && at >= 2500);
            app.pass(1000).click("play_plan").pass(500);
            // After resuming, the position is not behind where playback paused.
            assertTrue("goes on at " + StarrySky.with().getPlayingPosition(), StarrySky.with().isPlaying() && StarrySky.with().getPlayingPosition() >= at);
            // the first verse's 朗读 reads it again from its beginning
            app.pass(1000).touch("起初，神创造天地。").click("bible_read").pass(500);
            // Reading from the verse menu restarts the verse, so the position falls back below the
            // paused one.
            assertTrue("reads again at " + StarrySky.with().getPlayingPosition(), StarrySky.with().isPlaying() && StarrySky.with().getPlayingPosition() < at);
        }
    }

    @Test
    public void g6_writeAnIdeaOnAVerseOfTodaysReading() {
        try (AppDriver app = laterRun()) {
            String me = loggedIn(app, "马大");
            long[] ids = memberOfAGroup(app, me);
            GroupRoutes.of(app.server).setBibles(ids[0], ids[1], "[{\"fb\":1,\"fc\":1,\"fv\":1,\"tb\":1,\"tc\":1,\"tv\":3}]");
            todaysTopic(app).waitFor("已读0人", 5000).click("tv_apply");
            // bible_idea in the verse menu opens the box for an idea on that verse.
            app.waitFor("起初，神创造天地。", 5000).touch("起初，神创造天地。").click("bible_idea");
            app.type("idea_write", "起初神创造天地。").click("submit_idea");
            app.waitUntil(() -> stubserver.ReadRoutes.of(app.server).ideas().size() == 1, 5000);
            // The idea is stored against the touched verse, its first one, as the list "[1]".
            assertEquals("[1]", stubserver.ReadRoutes.of(app.server).ideas().get(0).get("verses"));
        }
    }

    @Test
    public void g6_readTodaysTopicOffline() {
        try (AppDriver app = laterRun()) {
            String me = loggedIn(app, "马大");
            long[] ids = memberOfAGroup(app, me);
            GroupRoutes.of(app.server).setBibles(ids[0], ids[1], "[{\"fb\":1,\"fc\":1,\"fv\":1,\"tb\":1,\"tc\":1,\"tv\":3}]");
            todaysTopic(app).waitFor("已读0人", 5000);
            // the phone goes offline before the reading opens
            org.robolectric.shadows.ShadowConnectivityManager net = org.robolectric.Shadows.shadowOf(
                    (android.net.ConnectivityManager) app.current().getSystemService(android.content.Context.CONNECTIVITY_SERVICE));
            // Both calls are needed: the networks are removed and the active network info is
            // cleared, so the app sees no connection.
            net.clearAllNetworks();
            net.setActiveNetworkInfo(null);
            // The reading still opens and shows its first verse without a connection.
            app.click("tv_apply").waitFor("起初，神创造天地。", 5000);
        }
    }

    @Test
    public void g7_writeACheckInReflection() {
        try (AppDriver app = laterRun()) {
            String me = loggedIn(app, "马大");
            long[] ids = memberOfAGroup(app, me);
            // A check-in for the user dated today, so the topic page offers "发表心得" in place of the
            // reading action.
            GroupRoutes.of(app.server).group(ids[0]).topics.get(0).checkins.put(me, new long[]{60, System.currentTimeMillis(), java.time.LocalDate.now().toEpochDay()});
            todaysTopic(app).waitFor("发表心得", 5000).click("tv_apply");
            // With the check-in made, the same tv_apply button now opens the reflection editor.
            assertTrue(app.current() instanceof BibleStudyGroupAppleIdeasActivity);
            assertTrue(app.shows("约翰福音第十一章"));
            app.type("edit_idea", "主爱马大和她妹子并拉撒路。");
            // Messages on the previous screens can make the first tap on send be dropped; sendFrom
            // taps again until the editor closes.
            sendFrom(app, "tv_apple", BibleStudyGroupAppleIdeasActivity.class);

            app.waitUntil(() -> app.current() instanceof BibleStudyGroupTodayActivity, 5000).waitFor("主爱马大和她妹子并拉撒路。", 5000);
            GroupRoutes.Idea idea = GroupRoutes.of(app.server).group(ids[0]).ideas.get(0);
            assertEquals(me, idea.userId);
            // The stored idea is linked to the user and to the topic it was written on.
            assertEquals(ids[1], idea.tid);
        }
    }
}
