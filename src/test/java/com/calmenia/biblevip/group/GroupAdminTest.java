/*
 * Robolectric tests of a study group's inner screens, driven through AppDriver against the stub
 * backend: the announcement, leaderboard, check-in lists, member management, statistics, topics,
 * sharing, reporting and leaving. Each test opens a driver with laterRun and makes a user with
 * loggedIn. It then seeds groups, members, topics, check-ins and reflections straight into
 * GroupRoutes' objects, and only after that opens the group with groupHome or todaysTopic, so the
 * first load already sees the seeded data. Assertions read either the screen or the same
 * GroupRoutes objects that the app's requests change. Several tests rebuild a screen from saved
 * state to check what comes back after a rotation.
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
import com.calmenia.biblevip.function.bibleStudyGroup.activity.NewBibleStudyThemeSActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.NewBibleStudyThemeSetActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupStatisticsActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupMemberActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupCalendarActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupInformationActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupShareActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupHistoryThemeActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupHistoryThemeSelectActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupClockActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupBoardActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupAnnouncementActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupAppleIdeasActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.StartReadTodayThemeDZActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.JoinInBibleStudyGroupActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.EditTextActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.fragment.BibleStudyGroupClockFragment;
import com.calmenia.biblevip.function.bibleStudyGroup.fragment.BibleStudyGroupStatisticsFragment;
import com.calmenia.biblevip.function.bibleStudyGroup.fragment.BibleStudyGroupTeamMemberFragment;
import com.calmenia.biblevip.utils.PersonPre;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.GroupRoutes;

import static com.calmenia.biblevip.group.GroupsTest.groupHome;
import static com.calmenia.biblevip.group.GroupsTest.laterRun;
import static com.calmenia.biblevip.group.GroupsTest.loggedIn;
import static com.calmenia.biblevip.group.GroupsTest.memberOfAGroup;
import static com.calmenia.biblevip.group.GroupsTest.sendFrom;
import static com.calmenia.biblevip.group.GroupsTest.todaysTopic;

/** Study groups, what members and leaders do inside a group, from the Discover tab's entry. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GroupAdminTest {

    /**
     * The leader opens the empty announcement from its placeholder, types a notice and sends it.
     * The server's group record must then hold that text, and the home page's reload must show it
     * in a pop-up before the banner line.
     */
    @Test
    public void g17_theLeaderPostsTheAnnouncement() {
        try (AppDriver app = laterRun()) {
            String me = loggedIn(app, "马大");
            long gid = GroupRoutes.of(app.server).createGroup(me, "马大", "伯大尼查经组", "每周读约翰福音", 1, 1);
            // The group is created before groupHome opens it, so the home page loads with no
            // notice and shows the 暂无公告 placeholder, which is the entry to the editor.
            groupHome(app).waitFor("暂无公告", 5000).tap("暂无公告");
            assertTrue(app.current() instanceof BibleStudyGroupAnnouncementActivity);
            app.type("edit_idea", "本周改到周四晚上");
            sendFrom(app, "tv_apple", BibleStudyGroupAnnouncementActivity.class);
            // The server is read right after sendFrom returns, so this assertion assumes the send
            // request has already landed by then.
            assertEquals("本周改到周四晚上", GroupRoutes.of(app.server).group(gid).notice);
            // the home page reloads and pops the new notice up once
            app.waitFor("新公告", 5000).tap("我知道了").waitFor("公告: 本周改到周四晚上", 5000);
        }
    }

    /**
     * The same edit in English. The notice is put on the server record directly, the language is
     * switched through the settings, and the group is reached by hand through the Discover tab's
     * group entry instead of groupHome.
     */
    @Test
    public void g17_theLeaderEditsTheAnnouncementInEnglish() {
        try (AppDriver app = laterRun()) {
            String me = loggedIn(app, "马大");
            long gid = GroupRoutes.of(app.server).createGroup(me, "马大", "伯大尼查经组", "每周读约翰福音", 1, 1);
            GroupRoutes.of(app.server).group(gid).notice = "本周在会堂";
            // startLauncher restarts from the launcher so the settings path to the language switch
            // can run. Choosing English and next_step leaves later labels in English, which is why
            // the pop-up is matched by New announcement and Got it.
            app.startLauncher().click("tab_mine").click("setting").click("language_change");
            app.tap("English").click("next_step");
            app.click("tab_function").click("bible_check").waitFor("伯大尼查经组", 5000).tap("伯大尼查经组");
            // With a notice already present, the home page pops it up first. Got it dismisses the
            // pop-up, and the banner line made of Announcement: plus the notice opens the editor.
            app.waitFor("New announcement", 5000).tap("Got it").tap("Announcement: 本周在会堂");
            assertTrue(app.current() instanceof BibleStudyGroupAnnouncementActivity);
            // "Edit" unlocks the old announcement for editing
            app.click("tv_apple").type("edit_idea", "本周改到周四晚上");
            sendFrom(app, "tv_apple", BibleStudyGroupAnnouncementActivity.class);
            // The edited text must replace the seeded notice on the server.
            assertEquals("本周改到周四晚上", GroupRoutes.of(app.server).group(gid).notice);
        }
    }

    /**
     * Leaderboard: only 马大 is given a check-in on the group's first topic. The board must list 马大
     * with a line holding both a check-in time and a time used, and must not list 彼得, the seeded
     * reflection's author, who is given none here.
     */
    @Test
    public void g15_theLeaderboard() {
        try (AppDriver app = laterRun()) {
            String me = loggedIn(app, "马大");
            long[] ids = memberOfAGroup(app, me);
            // A check-in is three longs: a leading value, the check-in instant in epoch
            // milliseconds and today's epoch day. Putting it under the user id in the first
            // topic's map makes 马大 checked in today without going through the reading screen.
            GroupRoutes.of(app.server).group(ids[0]).topics.get(0).checkins.put(me, new long[]{754, System.currentTimeMillis(), java.time.LocalDate.now().toEpochDay()});
            // The group home's first open pops up the seeded notice 周三晚上线上分享. 我知道了 closes it so
            // the ranking row underneath can be tapped.
            groupHome(app).waitFor("周三晚上线上分享", 5000).tap("我知道了");
            app.waitFor("排名:", 5000).tap("排名:");
            assertTrue(app.current() instanceof BibleStudyGroupBoardActivity);
            app.waitFor("马大", 5000);
            // app.texts() is the failure message, so a miss prints every text on screen.
            assertTrue(app.texts().toString(), app.texts().stream().anyMatch(t -> t.startsWith("打卡时间") && t.contains("用时")));
            assertFalse(app.shows("彼得"));
        }
    }

    /**
     * The topic's read count 已读1人 comes from the single seeded check-in. Tapping it opens the list
     * of who checked in, which must hold 马大 and not 彼得.
     */
    @Test
    public void g16_whoCheckedInForATopic() {
        try (AppDriver app = laterRun()) {
            String me = loggedIn(app, "马大");
            long[] ids = memberOfAGroup(app, me);
            GroupRoutes.of(app.server).group(ids[0]).topics.get(0).checkins.put(me, new long[]{120, System.currentTimeMillis(), java.time.LocalDate.now().toEpochDay()});
            todaysTopic(app).waitFor("已读1人", 5000).click("tv_chick_num");
            assertTrue(app.current() instanceof BibleStudyGroupClockActivity);
            app.waitFor("马大", 5000);
            assertFalse(app.shows("彼得"));
        }
    }

    /**
     * The check-in list must rebuild its pages from saved state with their ids and types, not from
     * anything the first instance set up at runtime.
     */
    @Test
    public void g16_whoCheckedInIsRebuiltFromItsSavedState() {
        try (AppDriver app = laterRun()) {
            String me = loggedIn(app, "马大");
            long[] ids = memberOfAGroup(app, me);
            GroupRoutes.of(app.server).group(ids[0]).topics.get(0).checkins.put(me, new long[]{120, System.currentTimeMillis(), java.time.LocalDate.now().toEpochDay()});
            todaysTopic(app).waitFor("已读1人", 5000).click("tv_chick_num").waitFor("马大", 5000);
            // Android keeps the screen's state and builds the screen again from it (a rotation, or the app's process ended in the background)
            org.robolectric.android.controller.ActivityController<BibleStudyGroupClockActivity> rebuilt = app.rebuiltFromSavedState();
            // Idling the main looper for 50 ms lets the restored fragments attach before their
            // fields are read.
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            // its two pages come back with their topic, today's first
            java.util.List<String> pages = new java.util.ArrayList<>();
            // Each fragment the rebuilt activity's manager holds is cast to the check-in page, so
            // a fragment of any other kind here fails the test with a ClassCastException.
            for (androidx.fragment.app.Fragment f : rebuilt.get().getSupportFragmentManager().getFragments()) {
                BibleStudyGroupClockFragment page = (BibleStudyGroupClockFragment) f;
                pages.add(page.groupId + "/" + page.checkinType);
            }
            // Both pages must carry the second id memberOfAGroup returned, with check-in types 0
            // then 1, in the fragment manager's list order.
            assertEquals(java.util.Arrays.asList(ids[1] + "/0", ids[1] + "/1"), pages);
            // The rebuilt instance is taken through pause, stop and destroy here, since nothing
            // else in the test ends it.
            rebuilt.pause().stop().destroy();
        }
    }

    /**
     * A plain member renames themselves in the group, and the server's member record must take the
     * new nickname. Quitting then removes the member and returns to the group list.
     */
    @Test
    public void g20_changeMyGroupNicknameThenQuit() {
        try (AppDriver app = laterRun()) {
            String me = loggedIn(app, "马大");
            long[] ids = memberOfAGroup(app, me);
            groupHome(app).waitFor("周三晚上线上分享", 5000).tap("我知道了");
            // The nickname dialog's confirm sends the change. The wait below polls the server's
            // member record rather than the screen.
            app.click("layout_set").click("layout_my_title").type("edit_name", "伯大尼的马大").click("tv_confirm");
            app.waitUntil(() -> "伯大尼的马大".equals(GroupRoutes.of(app.server).group(ids[0]).members.get(me).nickname), 5000);
            // An ordinary member gets only the confirm dialog and leaves. A leader gets a second
            // dialog instead, as g20_theLeaderCannotQuitButDisbands shows.
            app.click("layout_set").click("layout_leave_the_group").waitFor("确定退出读经组吗?", 5000).tapExactly("确定");
            app.waitUntil(() -> app.current() instanceof BibleStudyGroupActivity, 5000);
            assertFalse(GroupRoutes.of(app.server).group(ids[0]).members.containsKey(me));
            // The group list may show the group until its reload, so this is a wait rather than an
            // immediate check.
            app.waitUntil(() -> !app.shows("伯大尼查经组"), 5000);
        }
    }

    /**
     * A report needs only a reason typed into idea_write. Success is read from the toast, not from
     * the server's state.
     */
    @Test
    public void g20_reportAGroup() {
        try (AppDriver app = laterRun()) {
            String me = loggedIn(app, "马大");
            long[] ids = memberOfAGroup(app, me);
            groupHome(app).waitFor("周三晚上线上分享", 5000).tap("我知道了");
            app.click("layout_set").click("tv_report").type("idea_write", "组内有广告").click("submit_idea");
            app.waitForToast("举报成功", 5000);
        }
    }

    @Test
    public void g11_theLeaderManagesTheTopicList() {
        try (AppDriver app = laterRun()) {
            String me = loggedIn(app, "马大");
            GroupRoutes g = GroupRoutes.of(app.server);
            // Day offsets 0 and 1 put the two topics on today and tomorrow.
            long gid = g.createGroup(me, "马大", "伯大尼查经组", "每周读约翰福音", 1, 1);
            g.addTopic(gid, "约翰福音第十一章", 0);
            g.addTopic(gid, "约翰福音第十二章", 1);
            groupHome(app).waitFor("主题管理", 5000).tap("主题管理");
            assertTrue(app.current() instanceof BibleStudyGroupHistoryThemeActivity);
            app.waitFor("约翰福音第十二章", 5000);
            assertTrue(app.shows("约翰福音第十一章"));
            // the list runs from the latest day: the first row's menu is tomorrow's topic
            app.click("plan_center_more").click("layout_delete").waitFor("确定删除吗？", 5000).tapExactly("确定");
            app.waitUntil(() -> !app.shows("约翰福音第十二章"), 5000);
            // Removing the first row must delete tomorrow's topic on the server and leave today's
            // as the only one.
            assertEquals(1, g.group(gid).topics.size());
            assertEquals("约翰福音第十一章", g.group(gid).topics.get(0).title);
        }
    }

    /**
     * After a rebuild from saved state, the topic list must hold its two topics once, not a
     * restored copy plus a reloaded one.
     */
    @Test
    public void g11_theTopicListTurnedSidewaysListsEachTopicOnce() {
        try (AppDriver app = laterRun()) {
            String me = loggedIn(app, "马大");
            GroupRoutes g = GroupRoutes.of(app.server);
            long gid = g.createGroup(me, "马大", "伯大尼查经组", "每周读约翰福音", 1, 1);
            g.addTopic(gid, "约翰福音第十一章", 0);
            g.addTopic(gid, "约翰福音第十二章", 1);
            groupHome(app).waitFor("主题管理", 5000).tap("主题管理");
            app.waitFor("约翰福音第十二章", 5000);
            // the phone turns: Android builds the screen anew from its saved state
            try (org.robolectric.android.controller.ActivityController<BibleStudyGroupHistoryThemeActivity> turned = app.rebuiltFromSavedState()) {
                // The wait lets the rebuilt screen's load finish. The extra second of pass gives
                // any duplicate load time to append rows, which the exact count of 2 would then
                // catch.
                app.waitUntil(() -> turned.get().themeAdapter.getItemCount() >= 2, 5000).pass(1000);
                assertEquals(2, turned.get().themeAdapter.getItemCount());
            }
        }
    }

    @Test
    public void g11_theLeaderCanAddATopicFromTheTopicPicker() {
        try (AppDriver app = laterRun()) {
            String me = loggedIn(app, "马大");
            GroupRoutes g = GroupRoutes.of(app.server);
            long gid = g.createGroup(me, "马大", "伯大尼查经组", "每周读约翰福音", 1, 1);
            g.addTopic(gid, "约翰福音第十一章", 0);
            // The topic page opened next must offer 发表心得, and it is opened with this check-in by
            // the leader already in place.
            g.group(gid).topics.get(0).checkins.put(me, new long[]{60, System.currentTimeMillis(), java.time.LocalDate.now().toEpochDay()});
            // from a reflection, through its topic menu, into the picker of earlier topics
            groupHome(app).waitFor("约翰福音第十一章", 5000).tap("约翰福音第十一章");
            // tv_apply, yy_layout and tv_select are clicked in turn to reach the picker of earlier
            // topics.
            app.waitFor("发表心得", 5000).click("tv_apply").click("yy_layout").click("tv_select");
            assertTrue(app.current() instanceof BibleStudyGroupHistoryThemeSelectActivity);
            // the leader's add-topic bar shows under the topics
            app.waitFor("约翰福音第十一章", 5000).click("add_day");
            // The leader's add_day bar in the picker must open the single-topic editor.
            assertTrue(app.current() instanceof NewBibleStudyThemeActivity);
        }
    }

    @Test
    public void g11_theTopicListAndTopicPickerKeepMyColourStyle() {
        try (AppDriver app = laterRun()) {
            String me = loggedIn(app, "马大");
            GroupRoutes g = GroupRoutes.of(app.server);
            long gid = g.createGroup(me, "马大", "伯大尼查经组", "每周读约翰福音", 1, 1);
            g.addTopic(gid, "约翰福音第十一章", 0);
            g.group(gid).topics.get(0).checkins.put(me, new long[]{60, System.currentTimeMillis(), java.time.LocalDate.now().toEpochDay()});
            // the colour style the user chose in the settings
            PersonPre.saveStyleColor("blue");
            groupHome(app).waitFor("主题管理", 5000).tap("主题管理");
            assertTrue(app.current() instanceof BibleStudyGroupHistoryThemeActivity);
            assertEquals("blue", PersonPre.getStyleColor());
            // back returns from the topic list to the group home, where the topic itself is tapped
            // to reach the picker by the reflection path.
            app.back().waitFor("约翰福音第十一章", 5000).tap("约翰福音第十一章");
            app.waitFor("发表心得", 5000).click("tv_apply").click("yy_layout").click("tv_select");
            assertTrue(app.current() instanceof BibleStudyGroupHistoryThemeSelectActivity);
            assertEquals("blue", PersonPre.getStyleColor());
        }
    }

    /**
     * A topic with day offset 3 must show a label ending in a space and 3天后 in the topic list.
     */
    @Test
    public void g11_aTopicThreeDaysAheadShowsItsDayCount() {
        try (AppDriver app = laterRun()) {
            String me = loggedIn(app, "马大");
            GroupRoutes g = GroupRoutes.of(app.server);
            long gid = g.createGroup(me, "马大", "伯大尼查经组", "每周读约翰福音", 1, 1);
            g.addTopic(gid, "约翰福音第十三章", 3);
            groupHome(app).waitFor("主题管理", 5000).tap("主题管理");
            app.waitFor("约翰福音第十三章", 5000);
            assertTrue(app.texts().toString(), app.texts().stream().anyMatch(t -> t.endsWith(" 3天后")));
        }
    }

    @Test
    public void g18_shareAGroupInvitation() {
        try (AppDriver app = laterRun()) {
            String me = loggedIn(app, "马大");
            long[] ids = memberOfAGroup(app, me);
            groupHome(app).waitFor("周三晚上线上分享", 5000).tap("我知道了");
            app.click("layout_share");
            assertTrue(app.current() instanceof BibleStudyGroupShareActivity);
            // The share page must show 小组id: followed by the group id, which is the first id
            // memberOfAGroup returned.
            assertTrue(app.texts().toString(), app.shows("小组id:" + ids[0]));
            // The invite url is read from the activity's field and must start with the stored
            // share base, then studygroupqr.html with app=1, the group id and a time parameter.
            String url = ((BibleStudyGroupShareActivity) app.current()).url;
            // The QR image must already be set on the page.
            assertTrue(((android.widget.ImageView) app.view("scan_qr")).getDrawable() != null);
            assertTrue(url, url.startsWith(PersonPre.getStudyGroupShareUrl() + "studygroupqr.html?app=1&gid=" + ids[0] + "&time="));
            app.click("share_more");
            // outsideIntents lists the intents the app sent outside itself, and the last one is
            // the share request.
            android.content.Intent sent = app.outsideIntents().get(app.outsideIntents().size() - 1);
            // the system share sheet is asked for (Robolectric's gallery gives the picture no path to attach)
            assertEquals(android.content.Intent.ACTION_SEND, sent.getAction());
        }
    }

    /**
     * When the share picture cannot be written to the gallery, share_more must still send the
     * invite link as plain text.
     */
    @Test
    public void g18_shareMoreSendsTheLinkWhenThePictureCannotBeAttached() {
        try (AppDriver app = laterRun()) {
            String me = loggedIn(app, "马大");
            memberOfAGroup(app, me);
            groupHome(app).waitFor("周三晚上线上分享", 5000).tap("我知道了");
            app.click("layout_share");
            // the gallery takes no more pictures (the phone's storage is full): its insert gives no path
            org.robolectric.shadows.ShadowContentResolver gallery = org.robolectric.Shadows.shadowOf(app.current().getContentResolver());
            // A next insert id and a supplier that throws on the image's output stream together
            // make writing the picture into the gallery fail.
            gallery.setNextDatabaseIdForInserts(0);
            gallery.registerOutputStreamSupplier(android.net.Uri.parse(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), () -> {
                throw new IllegalStateException("no space left on device");
            });
            app.click("share_more");
            android.content.Intent sent = app.outsideIntents().get(app.outsideIntents().size() - 1);
            // the invite link goes as text instead, with a type a share target matches
            assertEquals("text/plain", sent.getType());
            // The text extra must be exactly the activity's invite url.
            assertEquals(((BibleStudyGroupShareActivity) app.current()).url, sent.getStringExtra(android.content.Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void g19_viewAMembersProfileFromTheirReflection() {
        try (AppDriver app = laterRun()) {
            String me = loggedIn(app, "马大");
            memberOfAGroup(app, me);
            groupHome(app).waitFor("周三晚上线上分享", 5000).tap("我知道了");
            // person_avatar is the avatar on the seeded reflection's row. It opens that member's
            // profile, which lists the same reflection.
            app.waitFor("拉撒路复活，主是复活和生命。", 5000).click("person_avatar");
            assertTrue(app.current() instanceof BibleStudyGroupInformationActivity);
            app.waitFor("拉撒路复活，主是复活和生命。", 5000);
            // ground_text on the profile leads to the member's groups, where the shared group
            // appears.
            app.click("ground_text").waitFor("伯大尼查经组", 5000);
        }
    }

    @Test
    public void g14_myCheckInCalendar() {
        try (AppDriver app = laterRun()) {
            String me = loggedIn(app, "马大");
            long[] ids = memberOfAGroup(app, me);
            GroupRoutes g = GroupRoutes.of(app.server);
            g.group(ids[0]).topics.get(0).checkins.put(me, new long[]{300, System.currentTimeMillis(), java.time.LocalDate.now().toEpochDay()});
            // addIdea takes the group id and the second id memberOfAGroup returned. The calendar
            // must list only 马大's own reflection and not 彼得's seeded one.
            g.addIdea(ids[0], ids[1], me, "复活在我，生命也在我。");
            groupHome(app).waitFor("周三晚上线上分享", 5000).tap("我知道了");
            app.click("layout_calendar");
            assertTrue(app.current() instanceof BibleStudyGroupCalendarActivity);
            app.waitFor("复活在我，生命也在我。", 5000);
            assertFalse(app.shows("拉撒路复活，主是复活和生命。"));
            // requests() records each request as method and path, and the calendar must have been
            // fetched from this endpoint.
            assertTrue(app.server.requests().contains("GET /study/groups/find/checkin/calendar"));
        }
    }

    @Test
    public void g8_likeAReflectionAndTakeItBack() {
        try (AppDriver app = laterRun()) {
            String me = loggedIn(app, "马大");
            long[] ids = memberOfAGroup(app, me);
            // The seeded reflection's server object is held so that its likes set can be polled
            // directly.
            GroupRoutes.Idea idea = GroupRoutes.of(app.server).group(ids[0]).ideas.get(0);
            groupHome(app).waitFor("周三晚上线上分享", 5000).tap("我知道了");
            app.waitFor("拉撒路复活，主是复活和生命。", 5000).click("tv_like");
            app.waitUntil(() -> idea.likes.contains(me), 5000);
            // After the first tap the row's count must read 1, matching the server.
            assertEquals("1", ((android.widget.TextView) app.view("tv_like")).getText().toString());
            // the row takes no second like tap until the first one's answer is back
            app.pass(500).click("tv_like");
            app.waitUntil(() -> idea.likes.isEmpty(), 5000);
            assertEquals("0", ((android.widget.TextView) app.view("tv_like")).getText().toString());
        }
    }

    @Test
    public void g8_replyToACommentDeleteItCommentAndDeleteMyReflection() {
        try (AppDriver app = laterRun()) {
            String me = loggedIn(app, "马大");
            long[] ids = memberOfAGroup(app, me);
            GroupRoutes g = GroupRoutes.of(app.server);
            GroupRoutes.Idea idea = g.group(ids[0]).ideas.get(0);
            // A comment is seeded as a map with the keys the app reads. They are rid and rrid, the
            // author's id and name (here the reflection's author, 彼得), empty reply-target fields,
            // the text, and its time in epoch milliseconds.
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("rid", 9001L);
            c.put("rrid", 0L);
            c.put("fuid", idea.userId);
            c.put("funame", "彼得");
            c.put("ruid", "");
            c.put("runame", "");
            c.put("content", "你信这话吗？");
            c.put("rtime", System.currentTimeMillis());
            idea.comments.add(c);
            g.addIdea(ids[0], ids[1], me, "我信你是基督。");
            // mine is the older one, below Peter's in the feed
            GroupRoutes.Idea mine = g.group(ids[0]).ideas.get(0);
            // Swapping the two reflections' cid values reorders the feed, so 马大's new reflection
            // sorts below 彼得's and the first comment button belongs to 彼得's.
            long older = idea.cid;
            idea.cid = mine.cid;
            mine.cid = older;
            groupHome(app).waitFor("周三晚上线上分享", 5000).tap("我知道了");
            // The feed row shows 查看全部1条评论 for the one seeded comment, and tv_comment opens the
            // comment panel.
            app.waitFor("查看全部1条评论", 5000).click("tv_comment").waitFor("你信这话吗？", 5000);
            // reply to Peter's comment, then delete the reply (only my own row offers delete)
            app.tapExactly("回复").type("write_comment", "主啊，我信。").click("post_comment");
            app.waitFor("@彼得主啊，我信。", 5000);
            // The reply is the second comment on the server, and its ruid is the id of 彼得, whom it
            // answers.
            assertEquals(idea.userId, idea.comments.get(1).get("ruid"));
            app.click("tv_delete").waitUntil(() -> !app.shows("@彼得主啊，我信。"), 5000);
            // Deleting the reply must leave only the seeded comment on the server.
            assertEquals(1, idea.comments.size());
            // a comment on the reflection itself
            app.tapExactly("评论").type("write_comment", "复活在主。").click("post_comment");
            app.waitFor("复活在主。", 5000);
            // The new comment's funame is the logged-in user's group nickname.
            assertEquals("马大", idea.comments.get(1).get("funame"));
            // close the comments; my own reflections are listed in my check-in calendar, where I delete mine
            app.click("img_close").click("layout_calendar").waitFor("我信你是基督。", 5000).click("tv_delete").waitFor("您确定要删除该数据吗？", 5000).tapExactly("确定");
            app.waitUntil(() -> !app.shows("我信你是基督。"), 5000);
            // Deleting 马大's reflection must leave only 彼得's on the server.
            assertEquals(1, g.group(ids[0]).ideas.size());
        }
    }

    /**
     * A pending application shows on the member screen with its text, and the leader's approval
     * must set the applicant's state to 1.
     */
    @Test
    public void g12_theLeaderPassesAnApplication() {
        try (AppDriver app = laterRun()) {
            String me = loggedIn(app, "马大");
            GroupRoutes g = GroupRoutes.of(app.server);
            long gid = g.createGroup(me, "马大", "伯大尼查经组", "每周读约翰福音", 1, 0);
            String other = app.server.addUser("applicant-g12", "secret1");
            // The applicant is put straight into the members map with an application text, a time
            // and rid 777, so it has an id of its own. Its state is left unset until approval.
            GroupRoutes.Member m = new GroupRoutes.Member();
            m.rid = 777;
            m.userId = other;
            m.nickname = "撒该";
            m.applybody = "我想一起读路加福音";
            m.applytime = System.currentTimeMillis();
            g.group(gid).members.put(other, m);
            // 成员1人 counts only the leader. The pending applicant is not counted but is still
            // listed on the member screen with its text.
            groupHome(app).waitFor("成员1人", 5000).tap("成员1人");
            assertTrue(app.current() instanceof BibleStudyGroupMemberActivity);
            app.waitFor("撒该", 5000);
            assertTrue(app.texts().toString(), app.texts().stream().anyMatch(t -> t.contains("我想一起读路加福音")));
            app.click("tv_yes").click("tv_confirm");
            // The wait accepts either the held Member object or whatever the server now stores
            // under the applicant's id reaching state 1. It passes whether approval updates that
            // object or replaces it.
            app.waitUntil(() -> m.state == 1 || (g.group(gid).members.get(other) != null && g.group(gid).members.get(other).state == 1), 5000);
        }
    }

    @Test
    public void g12_theLeaderUnsetsADeputyRemovesAMemberAndSetsADeputy() {
        try (AppDriver app = laterRun()) {
            String me = loggedIn(app, "马大");
            GroupRoutes g = GroupRoutes.of(app.server);
            long gid = g.createGroup(me, "马大", "伯大尼查经组", "每周读约翰福音", 1, 1);
            String lazarus = app.server.addUser("deputy-g12", "secret1");
            String zacchaeus = app.server.addUser("member-g12", "secret1");
            g.addMember(gid, lazarus, "拉撒路", 1);
            g.addMember(gid, zacchaeus, "撒该", 0);
            GroupRoutes.Member deputy = g.group(gid).members.get(lazarus);
            deputy.rid = 1; // the earliest joined: listed first among the administrators
            groupHome(app).waitFor("成员3人", 5000).tap("成员3人");
            assertTrue(app.current() instanceof BibleStudyGroupMemberActivity);
            app.waitFor("拉撒路", 5000).click("plan_center_more").tap("取消副组长");
            // Unsetting 拉撒路 must set his roles to 0 on the server.
            app.waitUntil(() -> deputy.roles == 0, 5000);
            // the list reloads with him among the ordinary members
            app.waitUntil(() -> app.texts().indexOf("拉撒路") > app.texts().indexOf("普通成员"), 5000);
            // Searching 撒该 narrows the list to him, and the row menu's 移出读经组 asks for confirmation
            // before removing him.
            app.type("search_edit", "撒该").tapExactly("搜索").waitFor("累计打卡", 5000).click("plan_center_more").tap("移出读经组");
            app.waitFor("确定移除吗？", 5000).tapExactly("确定");
            // the search's list reloads without him
            app.waitFor("暂无小组成员", 5000);
            assertFalse(g.group(gid).members.containsKey(zacchaeus));
            app.type("search_edit", "拉撒路").tapExactly("搜索").waitFor("累计打卡", 5000).click("plan_center_more").tap("设为副组长");
            // Setting a deputy from the search result must bring 拉撒路's roles back to 1.
            app.waitUntil(() -> deputy.roles == 1, 5000);
        }
    }

    @Test
    public void g12_aMemberPageThatFailedLoadsOnTheNextScrollToTheBottom() {
        try (AppDriver app = laterRun()) {
            String me = loggedIn(app, "马大");
            GroupRoutes g = GroupRoutes.of(app.server);
            long gid = g.createGroup(me, "马大", "伯大尼查经组", "每周读约翰福音", 1, 1);
            // Forty members plus the leader give 成员41人. That is more than the first page of 30
            // rows the wait below expects, so a second page is needed.
            for (int i = 0; i < 40; i++) g.addMember(gid, app.server.addUser("member-g12-" + i, "secret1"), "成员" + i, 0);
            groupHome(app).waitFor("成员41人", 5000).tap("成员41人");
            assertTrue(app.current() instanceof BibleStudyGroupMemberActivity);
            // Of the member screen's list fragments, the one whose role field is 0 is taken as the
            // ordinary members' list. Its adapter and scroll view are read directly.
            BibleStudyGroupTeamMemberFragment team = (BibleStudyGroupTeamMemberFragment) ((androidx.fragment.app.FragmentActivity) app.current()).getSupportFragmentManager()
                    .getFragments().stream().filter(f -> f instanceof BibleStudyGroupTeamMemberFragment && ((BibleStudyGroupTeamMemberFragment) f).role == 0).findFirst().get();
            app.waitUntil(() -> team.memberAdapter.getItemCount() == 30, 5000);
            // the next page fails (the group is out of reach for a moment); a later scroll to the bottom asks again
            g.group(gid).deleted = true;
            // Members requests are counted first, so the wait below can tell that the scroll sent
            // a new one.
            long asked = app.server.requests().stream().filter(r -> r.endsWith("/study/groups/find/members")).count();
            androidx.core.widget.NestedScrollView scroll = team.scrollView;
            // Scrolling to the content height less the view height reaches the bottom, which asks
            // for the next page.
            scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight());
            // pass(300) lets the failed answer be handled before the group is restored.
            app.waitUntil(() -> app.server.requests().stream().filter(r -> r.endsWith("/study/groups/find/members")).count() > asked, 5000).pass(300);
            g.group(gid).deleted = false;
            // Scrolling back to the top and down again reaches the bottom afresh. The list must
            // then load its missing 10 rows, 30 plus 10 for 40 in all.
            scroll.scrollTo(0, 0);
            scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight());
            app.waitUntil(() -> team.memberAdapter.getItemCount() == 40, 5000);
        }
    }

    @Test
    public void g20_theLeaderSearchesTheMemberToHandOverTo() {
        try (AppDriver app = laterRun()) {
            String me = loggedIn(app, "马大");
            GroupRoutes g = GroupRoutes.of(app.server);
            long gid = g.createGroup(me, "马大", "伯大尼查经组", "每周读约翰福音", 1, 1);
            String lazarus = app.server.addUser("member-g20a", "secret1");
            String zacchaeus = app.server.addUser("member-g20b", "secret1");
            g.addMember(gid, lazarus, "拉撒路", 0);
            g.addMember(gid, zacchaeus, "撒该", 0);
            groupHome(app).waitFor("暂无公告", 5000);
            app.click("layout_set").click("layout_leave_the_group").waitFor("确定退出读经组吗?", 5000).tapExactly("确定");
            // The leader's quit dialog offers 转移身份, which opens the member picker listing 拉撒路
            // before any search.
            app.waitFor("转移身份", 5000).tapExactly("转移身份").waitFor("拉撒路", 5000);
            app.type("search_edit", "撒该").tapExactly("搜索").waitFor("累计打卡", 5000);
            assertFalse(app.shows("拉撒路"));
            app.tap("撒该").waitFor("确定转移身份？", 5000).tapExactly("确定");
            // Picking 撒该 and confirming must give him roles 2 on the server.
            app.waitUntil(() -> g.group(gid).members.get(zacchaeus).roles == 2, 5000);
        }
    }

    /** The leader's group statistics, of a group whose member 拉撒路 has checked in today and whose leader 马大 has not. */
    private static void groupStatisticsWithTodaysCheckIn(AppDriver app) {
        String me = loggedIn(app, "马大");
        GroupRoutes g = GroupRoutes.of(app.server);
        long gid = g.createGroup(me, "马大", "伯大尼查经组", "每周读约翰福音", 1, 1);
        String other = app.server.addUser("member-g13", "secret1");
        g.addMember(gid, other, "拉撒路", 0);
        // Day offset 0 makes the topic today's, so the member's check-in counts for today.
        g.addTopic(gid, "约翰福音第十一章", 0);
        g.group(gid).topics.get(0).checkins.put(other, new long[]{200, System.currentTimeMillis(), java.time.LocalDate.now().toEpochDay()});
        // It waits for 统计 on the group home before opening the settings and the statistics entry.
        // Callers continue on the statistics screen.
        groupHome(app).waitFor("统计", 5000).click("layout_set").click("layout_statistics");
    }

    @Test
    public void g13_groupStatistics() {
        try (AppDriver app = laterRun()) {
            groupStatisticsWithTodaysCheckIn(app);
            assertTrue(app.current() instanceof BibleStudyGroupStatisticsActivity);
            // today's "not checked in" list holds the leader, who has not checked in, and not the member who has
            String today = java.time.LocalDate.now().format(java.time.format.DateTimeFormatter.ofPattern("MM/dd"));
            // Tapping today must show one of the two people not checked in.
            app.waitFor(today, 5000).tap(today).waitFor("未打卡(1)人", 5000);
            app.click("tv_no_chick").waitFor("马大", 5000).waitUntil(() -> !app.shows("拉撒路"), 5000);
            // the end date has its picker too
            app.click("tv_date_end");
            // The counts must have come from the datacount endpoint.
            assertTrue(app.server.requests().contains("GET /study/groups/find/datacount"));
        }
    }

    @Test
    public void g13_theEndDatePickedShowsThatDay() {
        try (AppDriver app = laterRun()) {
            String me = loggedIn(app, "马大");
            GroupRoutes.of(app.server).createGroup(me, "马大", "伯大尼查经组", "每周读约翰福音", 1, 1);
            groupHome(app).waitFor("统计", 5000).click("layout_set").click("layout_statistics");
            // this week's range ends today; the end date's calendar opens on it and closes with it picked
            String today = java.time.LocalDate.now().toString();
            // Opening the end-date picker and leaving it by cancel_button must leave today, in ISO
            // form, in the end-date field.
            app.click("tv_date_end").click("cancel_button");
            assertEquals(today, ((android.widget.TextView) app.view("tv_date_end")).getText().toString());
        }
    }

    @Test
    public void g13_aDayPickedLaterInALongerRangeGivesWayToTodaysCounts() {
        try (AppDriver app = laterRun()) {
            groupStatisticsWithTodaysCheckIn(app);
            // last week's second day, when neither had checked in; then today's one-day range
            app.tap("上周");
            // Its second day is the start date plus one, reformatted as MM/dd to match the day
            // labels.
            String second = java.time.LocalDate.parse(((android.widget.TextView) app.view("tv_date_start")).getText()).plusDays(1)
                    .format(java.time.format.DateTimeFormatter.ofPattern("MM/dd"));
            // Neither person had checked in that day, so two show as not checked in.
            app.waitFor(second, 5000).tap(second).waitFor("未打卡(2)人", 5000);
            // 今日 must replace that day's counts with today's, where only the leader has not
            // checked in.
            app.tap("今日").waitFor("未打卡(1)人", 5000);
        }
    }

    @Test
    public void g13_twoSwipesBeforeTheNextPageArrivesListEachMemberOnce() {
        try (AppDriver app = laterRun()) {
            String me = loggedIn(app, "马大");
            GroupRoutes g = GroupRoutes.of(app.server);
            long gid = g.createGroup(me, "马大", "伯大尼查经组", "每周读约翰福音", 1, 1);
            // 40 members besides the leader, none checked in today
            for (int i = 0; i < 40; i++) g.addMember(gid, app.server.addUser("member-g13-" + i, "secret1"), "成员" + i, 0);
            g.addTopic(gid, "约翰福音第十一章", 0);
            groupHome(app).waitFor("统计", 5000).click("layout_set").click("layout_statistics");
            String today = java.time.LocalDate.now().format(java.time.format.DateTimeFormatter.ofPattern("MM/dd"));
            // All 41 people, the leader included, have not checked in today.
            app.waitFor(today, 5000).tap(today).waitFor("未打卡(41)人", 5000);
            app.click("tv_no_chick");
            BibleStudyGroupStatisticsActivity screen = (BibleStudyGroupStatisticsActivity) app.current();
            // Whichever of the two statistics lists is showing its page selector is the one read
            // from here on.
            BibleStudyGroupStatisticsFragment shown = screen.fragmentWDK.startPageSelect.isShown() ? screen.fragmentWDK : screen.fragmentYDK;
            // The first page holds 30 rows.
            app.waitUntil(() -> shown.adapter.mDatas.size() == 30, 5000);
            // the second swipe stops before the page the first one asked for is back
            app.swipe(shown.startPageSelect).swipe(shown.startPageSelect);
            // After a second's pause for any duplicate page, the list must hold exactly 41: the
            // second page's 11 rows appended once.
            app.waitUntil(() -> shown.adapter.mDatas.size() >= 41, 5000).pass(1000);
            assertEquals(41, shown.adapter.mDatas.size());
        }
    }

    @Test
    public void g13_groupStatisticsTurnedSidewaysKeepItsGroupsLists() {
        try (AppDriver app = laterRun()) {
            String me = loggedIn(app, "马大");
            long gid = GroupRoutes.of(app.server).createGroup(me, "马大", "伯大尼查经组", "每周读约翰福音", 1, 1);
            groupHome(app).waitFor("统计", 5000).click("layout_set").click("layout_statistics");
            assertTrue(app.current() instanceof BibleStudyGroupStatisticsActivity);
            // the phone turns: Android builds the screen anew from its saved state, its lists too
            try (org.robolectric.android.controller.ActivityController<BibleStudyGroupStatisticsActivity> turned = app.rebuiltFromSavedState()) {
                java.util.List<androidx.fragment.app.Fragment> lists = turned.get().getSupportFragmentManager().getFragments();
                // Each statistics list restored with the rebuilt activity must still carry the
                // group's id.
                assertTrue(lists.stream().filter(f -> f instanceof BibleStudyGroupStatisticsFragment).allMatch(f -> ((BibleStudyGroupStatisticsFragment) f).groupId == gid));
            }
        }
    }

    @Test
    public void g13_groupStatisticsTurnedSidewaysHoldsItsTwoListsOnce() {
        try (AppDriver app = laterRun()) {
            String me = loggedIn(app, "马大");
            GroupRoutes.of(app.server).createGroup(me, "马大", "伯大尼查经组", "每周读约翰福音", 1, 1);
            groupHome(app).waitFor("统计", 5000).click("layout_set").click("layout_statistics");
            // the phone turns: the two lists come back once, not with new ones set up beside them
            try (org.robolectric.android.controller.ActivityController<BibleStudyGroupStatisticsActivity> turned = app.rebuiltFromSavedState()) {
                // There must be exactly two fragments, the two lists, with no extra pair made by
                // the new instance.
                assertEquals(2, turned.get().getSupportFragmentManager().getFragments().size());
            }
        }
    }

    @Test
    public void g9_theLeaderEditsATopic() {
        try (AppDriver app = laterRun()) {
            String me = loggedIn(app, "马大");
            GroupRoutes g = GroupRoutes.of(app.server);
            long gid = g.createGroup(me, "马大", "伯大尼查经组", "每周读约翰福音", 1, 1);
            long tid = g.addTopic(gid, "约翰福音第十一章", 0);
            // The topic's Bible range is a JSON list whose fb, fc, fv and tb, tc, tv fields run
            // from 1, 1, 1 to 1, 1, 3, so the editor opens with a passage set.
            g.setBibles(gid, tid, "[{\"fb\":1,\"fc\":1,\"fv\":1,\"tb\":1,\"tc\":1,\"tv\":3}]");
            groupHome(app).waitFor("主题管理", 5000).tap("主题管理");
            app.waitFor("约翰福音第十一章", 5000).click("plan_center_more").click("layout_edit");
            assertTrue(app.current() instanceof NewBibleStudyThemeActivity);
            // Typing gives the topic a new title. After sendFrom saves, the server's topic must
            // carry that title and the list must show it.
            app.type("input_group_name", "拉撒路复活");
            sendFrom(app, "tv_finish", NewBibleStudyThemeActivity.class);
            assertEquals("拉撒路复活", g.group(gid).topics.get(0).title);
            app.waitFor("拉撒路复活", 5000);
        }
    }

    @Test
    public void g9_theLeaderAddsATopicForToday() {
        try (AppDriver app = laterRun()) {
            String me = loggedIn(app, "马大");
            GroupRoutes g = GroupRoutes.of(app.server);
            long gid = g.createGroup(me, "马大", "伯大尼查经组", "每周读约翰福音", 1, 1);
            groupHome(app).waitFor("添加主题", 5000).tap("添加主题");
            assertTrue(app.current() instanceof NewBibleStudyThemeActivity);
            // start_chapter opens the chapter picker. 旧约, 创世记 and chapter 1 pick Genesis 1, which
            // the editor then shows as 创 1.
            app.type("input_group_name", "起初").click("start_chapter");
            app.tap("旧约").tap("创世记").tapExactly("1");
            app.waitUntil(() -> app.current() instanceof NewBibleStudyThemeActivity, 5000).waitFor("创 1", 5000);
            sendFrom(app, "tv_finish", NewBibleStudyThemeActivity.class);
            assertEquals(1, g.group(gid).topics.size());
            assertEquals("起初", g.group(gid).topics.get(0).title);
            // A topic added from the home page's add button is dated today, as an epoch day.
            assertEquals(java.time.LocalDate.now().toEpochDay(), g.group(gid).topics.get(0).topicDay);
            app.waitFor("起初", 5000);
        }
    }

    @Test
    public void g9_theTopicEditorsMarkdownPanelsOpenWithoutTheNotesBible() {
        try (AppDriver app = laterRun()) {
            String me = loggedIn(app, "马大");
            GroupRoutes.of(app.server).createGroup(me, "马大", "伯大尼查经组", "每周读约翰福音", 1, 1);
            groupHome(app).waitFor("添加主题", 5000).tap("添加主题");
            // the Bible being read is no longer on the phone (its database removed)
            PersonPre.saveReadingBibleId("bible_kjv");
            // layout_theme opens the text editor for the topic's content.
            app.click("layout_theme");
            assertTrue(app.current() instanceof EditTextActivity);
            // the toolbar's title panel still opens
            app.click("markdown_use").click("item_back");
            assertTrue(app.current() instanceof EditTextActivity);
            // After markdown_use and item_back, the editor must still be current and its markdown
            // grid visible.
            assertEquals(android.view.View.VISIBLE, app.view("markdown_grid").getVisibility());
        }
    }

    @Test
    public void g10_theLeaderBuildsTopicsFromAReadingPlan() {
        try (AppDriver app = laterRun()) {
            String me = loggedIn(app, "马大");
            GroupRoutes g = GroupRoutes.of(app.server);
            long gid = g.createGroup(me, "马大", "伯大尼查经组", "每周读约翰福音", 1, 1);
            stubserver.PlanRoutes plans = stubserver.PlanRoutes.of(app.server);
            // A three-day plan is published and joined by 马大 from now, so the plan picker lists
            // it.
            plans.join(me, plans.publishPlan("起初三天", "创造的开始", 3, 1, null), System.currentTimeMillis(), 0);
            groupHome(app).waitFor("主题管理", 5000).tap("主题管理");
            app.click("add_days");
            assertTrue(app.current() instanceof NewBibleStudyThemeSActivity);
            app.click("layout_plan").waitFor("起初三天", 5000).tap("起初三天");
            // the day range shows once the plan page has built its day cards: the first three days by default
            app.waitUntil(() -> app.current() instanceof com.calmenia.biblevip.function.plan.activity.MyPlanUpActivity, 5000).waitFor("第3天", 5000).click("tv_finish");
            app.waitUntil(() -> app.current() instanceof NewBibleStudyThemeSActivity, 5000).waitFor("起初三天", 5000);
            app.click("next_step");
            app.waitUntil(() -> app.current() instanceof NewBibleStudyThemeSetActivity, 5000);
            // Saving the topic set must create one topic per plan day, three in all, and return to
            // the topic list.
            sendFrom(app, "tv_finish", NewBibleStudyThemeSetActivity.class);
            app.waitUntil(() -> app.current() instanceof BibleStudyGroupHistoryThemeActivity, 5000);
            assertEquals(3, g.group(gid).topics.size());
            // one topic a day from today, each with its day's chapter of the plan
            long today = java.time.LocalDate.now().toEpochDay();
            for (GroupRoutes.Topic t : g.group(gid).topics) {
                // A topic's day offset from today plus one is the chapter it must start at:
                // today's topic holds fc 1, tomorrow's fc 2, the day after's fc 3.
                assertTrue(t.bibles, t.bibles.contains("\"fc\":" + (t.topicDay - today + 1) + ","));
            }
            app.waitFor("起初三天", 5000);
        }
    }

    @Test
    public void g20_theLeaderCannotQuitButDisbands() {
        try (AppDriver app = laterRun()) {
            String me = loggedIn(app, "马大");
            long gid = GroupRoutes.of(app.server).createGroup(me, "马大", "伯大尼查经组", "每周读约翰福音", 1, 1);
            groupHome(app).waitFor("暂无公告", 5000);
            app.click("layout_set").click("layout_leave_the_group").waitFor("确定退出读经组吗?", 5000).tapExactly("确定");
            // The leader is refused a plain quit and offered disbanding or handing over, and 解散
            // takes the disband path.
            app.waitFor("组长无法退出读经组，你可以选择 解散读经组或转移组长身份!", 5000).tapExactly("解散");
            app.waitFor("确定解散读经组吗?解散后所有资料(包括主题、心得、打卡记录等)无法找回。", 5000).tapExactly("确定");
            // Disbanding marks the server's group deleted while its record stays readable, and the
            // group list then drops it.
            app.waitUntil(() -> GroupRoutes.of(app.server).group(gid).deleted, 5000);
            app.waitUntil(() -> app.current() instanceof BibleStudyGroupActivity, 5000).waitUntil(() -> !app.shows("伯大尼查经组"), 5000);
        }
    }
}
