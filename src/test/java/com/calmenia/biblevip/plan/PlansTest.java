/*
 * Drives the app's reading-plan screens end to end under Robolectric, against a stub backend whose
 * plan data is seeded and read back through PlanRoutes. Each test starts from laterRun, which
 * marks the first-run screens as done before the launcher starts. Tests that need a user then call
 * loggedIn, which writes a session straight into PersonPre instead of using the login screen.
 * planCenter opens the plan centre from the Discover tab. Tests seed plans with publishPlan and
 * join, act on views by id or text through AppDriver, then check both what the screen shows and
 * the plan JSON the server stored; frames gives pagers time to settle between tab switches.
 */
package com.calmenia.biblevip.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calmenia.biblevip.AppDriver;
import com.calmenia.biblevip.function.plan.activity.AdjustPlanTimeActivity;
import com.calmenia.biblevip.function.plan.activity.HistoryPlanActivity;
import com.calmenia.biblevip.function.plan.activity.JoinPlanStartActivity;
import com.calmenia.biblevip.function.plan.activity.MyPlanSetActivity;
import com.calmenia.biblevip.function.plan.activity.MyPlanUpActivity;
import com.calmenia.biblevip.function.plan.activity.ResetPlanAllActivity;
import com.calmenia.biblevip.function.plan.activity.ResetPlanBaseActivity;
import com.calmenia.biblevip.function.plan.CommonCatalogActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogClassicActivity;
import com.calmenia.biblevip.function.plan.activity.NewPlanActivity;
import com.calmenia.biblevip.function.plan.activity.OtherPlanActivity;
import com.calmenia.biblevip.function.plan.activity.PlanAddActivity;
import com.calmenia.biblevip.function.plan.activity.PlanOverSetActivity;
import com.calmenia.biblevip.function.plan.activity.PlanSetActivity;
import com.calmenia.biblevip.function.plan.activity.PlanCenterActivity;
import com.calmenia.biblevip.function.plan.activity.PlanCollectionActivity;
import com.calmenia.biblevip.function.plan.activity.PlanSortAfterActivity;
import com.calmenia.biblevip.function.plan.activity.StartReadPlanActivity;
import com.calmenia.biblevip.function.plan.activity.StartRecitePlanActivity;
import com.calmenia.biblevip.utils.PersonPre;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.PlanRoutes;
import stubserver.TabRoutes;

/** Reading plans, from the Discover tab's plan entry. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PlansTest {

    /** A later run (first-run screens done) with the backend up; the launcher is not started yet. */
    private static AppDriver laterRun() {
        AppDriver app = AppDriver.withServer();
        // The first-run flag must be saved before startLauncher runs; this helper leaves starting
        // the launcher to the caller, so anything else a test seeds can also be in place first.
        PersonPre.saveFirstStatue(true);
        return app;
    }

    /** The state a login leaves: the user's id, token and info as the app saves them. Returns the userId. */
    private static String loggedIn(AppDriver app) {
        String userId = app.server.addUser("lydia7", "purple1");
        // The token comes from the stub server's own login route, so requests the app signs with
        // it are accepted as this user's.
        String token = TabRoutes.of(app.server).login(userId);
        // A LinkedHashMap keeps the keys in insertion order, so Gson writes userId, token and
        // nickName in that order into the saved user info.
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("userId", userId);
        info.put("token", token);
        info.put("nickName", "Lydia");
        PersonPre.saveUserId(userId);
        PersonPre.saveUserToken(token);
        PersonPre.saveUserInfo(new com.google.gson.Gson().toJson(info));
        PersonPre.saveExchangeNoticeHasShow(true); // the identify notice was seen on an earlier run
        return userId;
    }

    /** Lets the screen draw its frames for a while, as a display does: a pager's page change scrolls while it draws. */
    static AppDriver frames(AppDriver app) {
        // Twelve calls of pass(50) in a row; the driver is returned so a call can be wrapped, as
        // in frames(app.click(...)).waitFor(...).
        for (int i = 0; i < 12; i++) app.pass(50);
        return app;
    }

    /** The plan centre, as the Discover tab opens it. */
    private static AppDriver planCenter(AppDriver app) {
        app.startLauncher().click("tab_function").click("bible_plan");
        // Asserting the screen here makes a broken entry path fail at this point rather than in a
        // later timed wait.
        assertTrue(app.current() instanceof PlanCenterActivity);
        return app;
    }

    @Test
    public void p1_myPlans() {
        try (AppDriver app = laterRun()) {
            String userId = loggedIn(app);
            PlanRoutes plans = PlanRoutes.of(app.server);
            // Sixteen days of one chapter each; the last argument is the category, which p2 shows
            // under the categories tab, left null here.
            String gospel = plans.publishPlan("马可福音十六天", "一天一章", 16, 1, null);
            // The user joins from today with three days already read, so the centre's card is the
            // one this user owns.
            plans.join(userId, gospel, System.currentTimeMillis(), 3);
            planCenter(app);
            app.waitFor("马可福音十六天", 5000);
            // three of sixteen days read
            assertTrue(app.shows("共打卡3天"));
            // The percentage 3/16 is 18.75, so the expected text 18% means the shown value is
            // truncated rather than rounded to 19.
            assertTrue(app.shows("18%"));
        }
    }

    @Test
    public void p2_browseThePlanSquare() {
        try (AppDriver app = laterRun()) {
            PlanRoutes plans = PlanRoutes.of(app.server);
            plans.publishPlan("创世记五十天", "从起初读起", 50, 1, "旧约通读");
            String psalms = plans.publishPlan("诗篇一百五十天", "每天一篇诗", 150, 1, "诗歌智慧");
            // Another account joins the psalms plan with nothing read, giving it one reader and
            // the Genesis plan none, which drives the hot ordering checked below.
            plans.join(app.server.addUser("joanna2", "ointment"), psalms, System.currentTimeMillis(), 0);
            // a guest is asked once a day to log in; "not now"
            planCenter(app).waitFor("请先登录后再使用读经计划", 2000).tapExactly("确定");
            // ground_text switches to the square tab; frames lets the pager finish scrolling
            // before the plan titles are looked for.
            frames(app.click("ground_text")).waitFor("创世记五十天", 5000);
            assertTrue(app.shows("诗篇一百五十天"));
            // the categories, each with its plans
            frames(app.click("sort_plan")).waitFor("旧约通读", 5000);
            assertTrue(app.shows("诗歌智慧"));
            // hot: the plan someone reads comes first
            frames(app.click("hot_group")).waitFor("诗篇一百五十天", 5000);
            // texts() lists the screen's texts in order, and the list is passed as the assertion
            // message so a failure shows what was on screen. If the Genesis plan were missing,
            // indexOf would give -1 and the comparison would fail.
            java.util.List<String> shown = app.texts();
            assertTrue(shown.toString(), shown.indexOf("诗篇一百五十天") < shown.indexOf("创世记五十天"));
        }
    }

    /** The square tab of the plan centre, for a guest who said "not now" to the login notice. */
    private static AppDriver square(AppDriver app) {
        // Only guests get the login prompt waited for here, so tests with a session open the
        // square through planCenter and ground_text directly instead of through this helper.
        planCenter(app).waitFor("请先登录后再使用读经计划", 2000).tapExactly("确定");
        return frames(app.click("ground_text"));
    }

    @Test
    public void p4_lookAtASquarePlan() {
        try (AppDriver app = laterRun()) {
            // No one has joined this 21-day plan, which is why the detail screen is expected to
            // read 0人在用.
            PlanRoutes.of(app.server).publishPlan("起初二十一天", "从创造读起", 21, 1, null);
            square(app).waitFor("起初二十一天", 5000).tap("起初二十一天");
            assertTrue(app.current() instanceof OtherPlanActivity);
            app.waitFor("共21天 | 0人在用", 5000);
            assertTrue(app.shows("从创造读起"));
            // a day of the strip shows that day's passage
            frames(app.tapIn("date_simple_list", "第2天")).waitFor("第2天:", 2000);
            assertTrue(app.shows("创世记 2"));
        }
    }

    @Test
    public void p6_joinAPlanOnThePickedStartDate() {
        try (AppDriver app = laterRun()) {
            String userId = loggedIn(app);
            String square = PlanRoutes.of(app.server).publishPlan("起初七天", "创造的七日", 7, 1, null);
            planCenter(app);
            // A logged-in user gets no login prompt, so the square tab is opened straight away.
            frames(app.click("ground_text")).waitFor("起初七天", 5000).tap("起初七天");
            app.waitFor("共7天 | 0人在用", 5000).click("start_plan");
            assertTrue(app.current() instanceof JoinPlanStartActivity);
            // two days from today; late in a month (where the grid's first row repeats the last month's days), the next month's 5th
            java.util.Calendar day = java.util.Calendar.getInstance();
            // after counts the days from today to the day tapped, and the expected start label is
            // built from it.
            int month = day.get(java.util.Calendar.MONTH), after = 2;
            day.add(java.util.Calendar.DAY_OF_MONTH, 2);
            // Example: on the 25th of a 30-day month, two days on is the 27th, which is at least
            // 23 in the same month. The loop steps to the 5th of the next month (28, 29, 30, 1, 2,
            // 3, 4, 5), adding eight, so after ends at 10.
            if (day.get(java.util.Calendar.MONTH) == month && day.get(java.util.Calendar.DAY_OF_MONTH) >= 23) {
                // The loop keeps going while still in the starting month or before the 5th, so it
                // stops exactly on the next month's 5th.
                while (day.get(java.util.Calendar.MONTH) == month || day.get(java.util.Calendar.DAY_OF_MONTH) < 5) {
                    day.add(java.util.Calendar.DAY_OF_MONTH, 1);
                    after++;
                }
            }
            // The grid is paged forward only when the chosen day lies in another month, which
            // covers both the 5th chosen above and a plain two-day step across a month end.
            if (day.get(java.util.Calendar.MONTH) != month) frames(app.click("to_next_page"));
            app.tapIn("date_grid", String.valueOf(day.get(java.util.Calendar.DAY_OF_MONTH)));
            app.waitFor("开始时间: " + after + "天后", 2000).click("complete_button");
            // The join is sent in the background, so this waits until the server holds a plan for
            // the user before reading it.
            app.waitUntil(() -> !PlanRoutes.of(app.server).plansOf(userId).isEmpty(), 5000);
            com.google.gson.JsonObject joined = PlanRoutes.of(app.server).plansOf(userId).get(0);
            // fromPlanid of the user's plan points back at the square plan it was joined from.
            assertEquals(square, joined.get("fromPlanid").getAsString());
            java.util.Calendar start = java.util.Calendar.getInstance();
            start.setTimeInMillis(joined.get("startTime").getAsLong());
            // Only the day of the year is compared, so the time of day stored in startTime does
            // not matter.
            assertEquals(day.get(java.util.Calendar.DAY_OF_YEAR), start.get(java.util.Calendar.DAY_OF_YEAR));
            // the joined plan opens
            app.waitUntil(() -> app.current() instanceof MyPlanUpActivity, 5000).waitFor("起初七天", 2000);
        }
    }

    @Test
    public void p8_readTodaysPassageAndTheDayIsRecorded() {
        try (AppDriver app = laterRun()) {
            String userId = loggedIn(app);
            // The plan is joined with no days read, so today's passage is day one.
            myPlanPage(app, userId, "起初七天", 0);
            app.waitFor("今日经文", 2000).click("start_plan_button");
            assertTrue(app.current() instanceof StartReadPlanActivity);
            // The first verse of Genesis 1 must show before completing, which ties the page to day
            // one's passage.
            app.waitFor("起初，神创造天地。", 2000).click("complete_button");
            app.waitUntil(() -> app.current() instanceof MyPlanUpActivity, 5000).waitFor("共打卡1天", 2000);
            // The server's records object gains a d1 entry for day one, whose f field is expected
            // to be 0.
            assertEquals(0, PlanRoutes.of(app.server).plansOf(userId).get(0).getAsJsonObject("records").getAsJsonObject("d1").get("f").getAsInt());
            // One step back, the page is expected to list 已打卡 among its texts and to keep the
            // one-day count.
            assertTrue(app.texts().toString(), app.back().waitFor("共打卡1天", 2000).texts().contains("已打卡"));
        }
    }

    @Test
    public void p5_collectAPlanListItAndUncollectIt() {
        try (AppDriver app = laterRun()) {
            String userId = loggedIn(app);
            String plan = PlanRoutes.of(app.server).publishPlan("起初七天", "创造的七日", 7, 1, null);
            planCenter(app);
            frames(app.click("ground_text")).waitFor("起初七天", 5000).tap("起初七天");
            // Collecting is seen on screen when the button text turns to 取消收藏, and on the server
            // in the user's favourites, which hold exactly this plan's id.
            app.waitFor("共7天 | 0人在用", 5000).click("collect_plan").waitFor("取消收藏", 2000);
            assertEquals(java.util.List.of(plan), PlanRoutes.of(app.server).favoritesOf(userId));
            // the collected plans, from the plan centre
            app.click("activity_back").click("center_text");
            // The plan centre's page switch needs its frames before the collect_plan entry can be
            // clicked.
            frames(app).click("collect_plan");
            assertTrue(app.current() instanceof PlanCollectionActivity);
            // Uncollecting asks for confirmation first; the emptied list then shows the no-plans
            // text and the server's favourites are empty.
            app.waitFor("起初七天", 5000).click("cancel_collect").waitFor("确定取消收藏这个计划吗？", 2000).tapExactly("确定");
            app.waitFor("你还没有读经计划", 2000);
            assertTrue(PlanRoutes.of(app.server).favoritesOf(userId).isEmpty());
        }
    }

    @Test
    public void p5_aRefreshAnsweredWithNoDataEmptiesTheCollectedPlansAndEnds() {
        try (AppDriver app = laterRun()) {
            loggedIn(app);
            // one collected plan; later the server answers with no data at all
            java.util.concurrent.atomic.AtomicBoolean none = new java.util.concurrent.atomic.AtomicBoolean();
            app.server.route("/plan/find/favorite", r -> {
                // Returning null makes the stub answer with no data; otherwise the route answers
                // with a list of one plan.
                if (none.get()) return null;
                com.google.gson.JsonObject p = new com.google.gson.JsonObject();
                p.addProperty("planid", "plan-1");
                p.addProperty("name", "起初七天");
                p.addProperty("intro", "创造的七日");
                p.addProperty("days", 7);
                return java.util.List.of(p);
            });
            planCenter(app).click("center_text");
            frames(app).click("collect_plan");
            app.waitFor("起初七天", 5000);
            none.set(true);
            // refresh() on the LRecyclerView starts the same refresh a pull would.
            com.github.jdsjlzx.recyclerview.LRecyclerView list = (com.github.jdsjlzx.recyclerview.LRecyclerView) app.view("collect_list");
            list.refresh();
            app.waitFor("你还没有读经计划", 2000);
            assertFalse(app.shows("起初七天"));
            // the refresh ended: a next pull asks the server again
            long asked = app.server.requests().stream().filter(r -> r.endsWith("/plan/find/favorite")).count();
            list.refresh();
            app.waitUntil(() -> app.server.requests().stream().filter(r -> r.endsWith("/plan/find/favorite")).count() > asked, 2000);
        }
    }

    @Test
    public void p3_searchTheSquareByKeywordAndDays() {
        try (AppDriver app = laterRun()) {
            PlanRoutes plans = PlanRoutes.of(app.server);
            plans.publishPlan("创世记七天", "一周读完开头", 7, 1, null);
            plans.publishPlan("创世记五十天", "从起初读起", 50, 1, null);
            plans.publishPlan("诗篇三十天", "每天一篇诗", 30, 1, null);
            square(app).waitFor("诗篇三十天", 5000).click("screen_plan");
            // Keyword 创世记 with 30 to 60 days: the 50-day Genesis plan matches, the 7-day one is
            // too short, and the 30-day psalms plan is within range but lacks the keyword.
            app.type("search_edit", "创世记").type("search_start_time", "30").type("search_end_time", "60").click("confirm_button");
            assertTrue(app.current() instanceof PlanSortAfterActivity);
            app.waitFor("创世记五十天", 5000);
            assertFalse(app.shows("创世记七天"));
            assertFalse(app.shows("诗篇三十天"));
        }
    }

    @Test
    public void p3_searchTheSquareByMinimumDaysOnly() {
        try (AppDriver app = laterRun()) {
            PlanRoutes plans = PlanRoutes.of(app.server);
            plans.publishPlan("创世记七天", "一周读完开头", 7, 1, null);
            plans.publishPlan("创世记五十天", "从起初读起", 50, 1, null);
            square(app).waitFor("创世记五十天", 5000).click("screen_plan");
            // With only the 30-day minimum given, the 50-day plan passes and the 7-day plan is
            // left out.
            app.type("search_start_time", "30").click("confirm_button");
            assertTrue(app.current() instanceof PlanSortAfterActivity);
            app.waitFor("创世记五十天", 5000);
            assertFalse(app.shows("创世记七天"));
        }
    }

    @Test
    public void p7_createAPlanBySmartEntryWithTheCatalogPicker() {
        try (AppDriver app = laterRun()) {
            String userId = loggedIn(app);
            planCenter(app).click("add_new_plan");
            assertTrue(app.current() instanceof NewPlanActivity);
            // alto_in picks the smart entry, where a start and end chapter plus a per-day count
            // make the plan.
            app.type("input_plan_name", "起初一章").click("alto_in");
            // from Genesis 1 (the default start) to the end chapter picked in the catalog (the shipped Bible has Genesis 1 only), one chapter a day
            app.click("end_chapter");
            assertTrue(app.current() instanceof CommonCatalogActivity);
            // tapIn restricts the match to chapter_grid, so the book's title or other texts
            // reading 1 are not tapped; picking the chapter returns to NewPlanActivity.
            app.waitFor("创世记", 2000).tap("创世记").tapIn("chapter_grid", "1");
            assertTrue(app.current() instanceof NewPlanActivity);
            // One chapter a day from Genesis 1 to Genesis 1 gives the single day checked below.
            app.type("chapter_num_input", "1").click("confirm_button");
            app.click("next_step");
            assertTrue(app.current() instanceof PlanOverSetActivity);
            app.click("complete_button");
            app.waitUntil(() -> !PlanRoutes.of(app.server).plansOf(userId).isEmpty(), 5000);
            com.google.gson.JsonObject made = PlanRoutes.of(app.server).plansOf(userId).get(0);
            assertEquals("起初一章", made.get("name").getAsString());
            assertEquals(1, made.get("days").getAsInt());
            // The plan's body holds a list of days, each with items; the first item of day one is
            // expected to carry fb and tc of 1.
            com.google.gson.JsonObject day1 = made.getAsJsonArray("body").get(0).getAsJsonObject().getAsJsonArray("items").get(0).getAsJsonObject();
            assertEquals(1, day1.get("fb").getAsInt());
            assertEquals(1, day1.get("tc").getAsInt());
            // the new plan opens
            app.waitUntil(() -> app.current() instanceof MyPlanUpActivity, 5000).waitFor("起初一章", 2000);
        }
    }

    @Test
    public void p7_aPerDayCountChangedToZeroIsRefused() {
        try (AppDriver app = laterRun()) {
            loggedIn(app);
            planCenter(app).click("add_new_plan");
            app.type("input_plan_name", "起初一章").click("alto_in");
            // The per-day count is first set to 1 and then replaced by 0; the app is expected to
            // refuse it with the toast text it shows for a bad chapter range.
            app.type("chapter_num_input", "1").type("chapter_num_input", "0").click("confirm_button");
            app.waitForToast("结束章节不能小于开始章节", 2000);
        }
    }

    @Test
    public void p7_createAPlanByHandWithADayRowsChapterPicker() {
        try (AppDriver app = laterRun()) {
            loggedIn(app);
            planCenter(app).click("add_new_plan");
            // seven_day sets the plan length to seven before next_step opens the day-by-day
            // editor.
            app.type("input_plan_name", "手排七天").click("seven_day").click("next_step");
            assertTrue(app.current() instanceof PlanSetActivity);
            // one passage for all seven days: the editor opens with its day row, whose chapter picker shows at once
            app.click("alto_set_in_word");
            assertTrue(app.current() instanceof PlanAddActivity);
            app.click("start_chapter");
            assertTrue(app.current() instanceof HomeCatalogClassicActivity);
            // tapExactly matches the whole text, so chapter 1 is picked and not a chapter such as
            // 10 whose label only contains 1.
            app.tap("创世记").tapExactly("1");
            // The editor's day row shows the picked passage as 创 1, while the day list below shows
            // it as 创1.
            app.waitUntil(() -> app.current() instanceof PlanAddActivity, 2000).waitFor("创 1", 2000);
            // the picked chapter shows the labelled finish button, which hands the passage to the day list
            app.tap("完成").waitUntil(() -> app.current() instanceof PlanSetActivity, 2000).waitFor("创1", 2000);
        }
    }

    /** A logged-in user's plan page, for a plan joined on another device; returns the plan's id. */
    private static String myPlanPage(AppDriver app, String userId, String name, int read) {
        PlanRoutes plans = PlanRoutes.of(app.server);
        // join returns the id of the user's own plan; read gives the number of days already
        // counted as read.
        String mine = plans.join(userId, plans.publishPlan(name, "创造的七日", 7, 1, null), System.currentTimeMillis(), read);
        planCenter(app).waitFor(name, 5000).tap(name);
        assertTrue(app.current() instanceof MyPlanUpActivity);
        // the page drops taps in its first second and a half
        app.waitFor(name, 2000).pass(1500);
        return mine;
    }

    @Test
    public void p9_renameAPlanInItsSettings() {
        try (AppDriver app = laterRun()) {
            String userId = loggedIn(app);
            myPlanPage(app, userId, "起初七天", 0);
            app.click("plan_set");
            assertTrue(app.current() instanceof MyPlanSetActivity);
            app.click("set_plan_base_info");
            assertTrue(app.current() instanceof ResetPlanBaseActivity);
            app.type("input_plan_name", "我的创造七日").click("next_step");
            app.waitUntil(() -> app.current() instanceof MyPlanSetActivity, 5000);
            // The new name is checked on the server's copy of the user's plan, not only on screen.
            assertEquals("我的创造七日", PlanRoutes.of(app.server).plansOf(userId).get(0).get("name").getAsString());
            // Back from the settings, the plan page must show the new name as well.
            app.click("activity_back").waitFor("我的创造七日", 2000);
            assertTrue(app.current() instanceof MyPlanUpActivity);
        }
    }

    @Test
    public void p10_restartAFinishedPlan() {
        try (AppDriver app = laterRun()) {
            String userId = loggedIn(app);
            PlanRoutes plans = PlanRoutes.of(app.server);
            // Started eight days ago with all seven days read, the plan is finished, so the centre
            // shows 已完成 and its menu offers a restart.
            String done = plans.join(userId, plans.publishPlan("起初七天", "创造的七日", 7, 1, null), System.currentTimeMillis() - 8 * 86_400_000L, 7);
            planCenter(app).waitFor("已完成", 5000).click("plan_center_more");
            app.tapExactly("重新开始计划").waitFor("确定重新开始这个计划吗？", 2000).tapExactly("确定");
            // the finished plan goes to history and a new one starts today, and opens
            app.waitUntil(() -> app.current() instanceof MyPlanUpActivity, 5000).waitFor("起初七天", 2000);
            java.util.List<com.google.gson.JsonObject> mine = plans.plansOf(userId);
            assertEquals(2, mine.size());
            // The server keeps two plans: the finished one, marked by its zip field, and a new one
            // made from it.
            assertTrue(mine.get(0).get("zip").getAsBoolean());
            // The new plan's fromPlanid is the finished plan's id, and its empty records mean it
            // starts with no day read.
            assertEquals(done, mine.get(1).get("fromPlanid").getAsString());
            assertEquals(0, mine.get(1).getAsJsonObject("records").size());
        }
    }

    @Test
    public void p11_historyPlansDeleteOneRestartAnother() {
        try (AppDriver app = laterRun()) {
            String userId = loggedIn(app);
            PlanRoutes plans = PlanRoutes.of(app.server);
            // Both plans started ten days ago with all seven days read, then were moved to
            // history, so the centre shows no current plans.
            long start = System.currentTimeMillis() - 10 * 86_400_000L;
            String old = plans.join(userId, plans.publishPlan("旧的七天", "创造的七日", 7, 1, null), start, 7);
            String kept = plans.join(userId, plans.publishPlan("再读七天", "创造的七日", 7, 1, null), start, 7);
            plans.moveToHistory(old);
            plans.moveToHistory(kept);
            planCenter(app).waitFor("你还没有读经计划", 5000).click("history_plan");
            assertTrue(app.current() instanceof HistoryPlanActivity);
            app.waitFor("旧的七天", 5000).click("delete_history").waitFor("确定删除这个历史计划吗？", 2000).tapExactly("确定");
            app.waitUntil(() -> !app.shows("旧的七天"), 5000);
            // Deleting the first history row removes that plan from the server, leaving only the
            // kept one.
            assertEquals(1, plans.plansOf(userId).size());
            // restarting the other starts it anew today, and it opens
            app.click("card_text").waitFor("确定重新开始这个历史计划吗？", 2000).tapExactly("确定");
            app.waitUntil(() -> app.current() instanceof MyPlanUpActivity, 5000).waitFor("再读七天", 2000);
            // The restart adds a second plan, at index 1, made from the kept history plan.
            assertEquals(kept, plans.plansOf(userId).get(1).get("fromPlanid").getAsString());
            // deleting that history row afterwards deletes the history plan, not the new one
            app.back().waitFor("再读七天", 2000).click("delete_history").waitFor("确定删除这个历史计划吗？", 2000).tapExactly("确定");
            // After the second delete one plan is left, and its fromPlanid equal to kept shows
            // that the survivor is the restarted plan while the history plan was removed.
            app.waitUntil(() -> plans.plansOf(userId).size() == 1, 5000);
            assertEquals(kept, plans.plansOf(userId).get(0).get("fromPlanid").getAsString());
        }
    }

    @Test
    public void p12_uploadAPlanJoinedAsAGuestAfterLogin() {
        try (AppDriver app = laterRun()) {
            String square = PlanRoutes.of(app.server).publishPlan("起初七天", "创造的七日", 7, 1, null);
            // a guest joins: the plan is kept on the device
            square(app).waitFor("起初七天", 5000).tap("起初七天");
            // A guest's join is confirmed on the start screen without a date change; the plan is
            // held on the device.
            app.waitFor("共7天 | 0人在用", 5000).click("start_plan").click("complete_button");
            app.waitUntil(() -> app.current() instanceof MyPlanUpActivity, 5000);
            // Leaving the plan page and the plan centre brings back the tab bar, needed for
            // tab_mine.
            app.back().waitFor("起初七天", 2000).click("activity_back");
            // logs in from the Me tab, and comes back to the plan centre
            String userId = app.server.addUser("phoebe5", "servant9");
            app.click("tab_mine").click("account_login");
            app.type("account_input", "phoebe5").type("password_input", "servant9").click("login_button");
            app.waitFor("user" + userId, 5000);
            // the data sync after a login holds a progress dialog over the screen until it ends
            app.waitWhileBusy(5000);
            // After login the plan centre reports the one plan kept on the device, and save_local
            // uploads it.
            app.click("tab_function").click("bible_plan").waitFor("你有1个计划未保存", 5000).click("save_local");
            app.waitUntil(() -> !app.shows("你有1个计划未保存"), 5000).waitFor("起初七天", 2000);
            // The uploaded plan on the server points back at the square plan the guest joined.
            assertEquals(square, PlanRoutes.of(app.server).plansOf(userId).get(0).get("fromPlanid").getAsString());
        }
    }

    @Test
    public void p12_aSecondSaveAfterAFailedUploadSendsOnlyThePlanLeft() {
        try (AppDriver app = laterRun()) {
            String userId = loggedIn(app);
            // two plans kept on the device while logged out
            for (String name : new String[]{"起初七天", "诗篇一月"}) {
                com.calmenia.httplib.dto.MyPlanDto plan = new com.calmenia.httplib.dto.MyPlanDto();
                // The plan's name hash serves as a distinct id for each of the two plans; the
                // empty userId marks them as saved while logged out.
                plan.setPlanid(name.hashCode() + "");
                plan.setUserId("");
                plan.setName(name);
                plan.setDays(7);
                plan.setBody(new java.util.ArrayList<>());
                plan.setRecords(new java.util.HashMap<>());
                new com.calmenia.biblevip.utils.dao.PlanSaveDao().saveOrUpdate(plan);
            }
            // the server fails the first upload of one of them
            java.util.concurrent.atomic.AtomicInteger posted = new java.util.concurrent.atomic.AtomicInteger();
            app.server.route("/plan/post", r -> {
                // Among the first two uploads only the psalms plan is refused, so the first save
                // stores 起初七天 and leaves 诗篇一月 behind.
                if (posted.incrementAndGet() <= 2 && r.param("name").equals("诗篇一月")) throw new stubserver.BackendServer.Fail(500, "busy");
                return "plan-" + posted.get();
            });
            planCenter(app).waitFor("你有2个计划未保存", 5000).click("save_local");
            // The second save starts only once both first-round uploads have reached the server.
            app.waitUntil(() -> posted.get() == 2, 5000).pass(1500).click("save_local");
            // the second save sends only the plan not yet saved, and the notice goes
            app.waitUntil(() -> !app.shows("你有2个计划未保存"), 5000).pass(500);
            // Three uploads in all means the second save sent the psalms plan alone and did not
            // resend the stored one.
            assertEquals(3, posted.get());
            // Both plans on the device now belong to the logged-in user.
            assertEquals(2, new com.calmenia.biblevip.utils.dao.PlanSaveDao().findAllLoginData(userId).size());
        }
    }

    @Test
    public void p13_reciteAVerseWordByWord() {
        try (AppDriver app = laterRun()) {
            // a verse picked in a linked chapter (a bible link of a note, web page or beats opens it) goes to the recite drill
            com.calmenia.biblevip.home.activity.BibleAllActivity.start(app.startLauncher().current(), "1", "1");
            app.settle().waitFor("起初，神创造天地。", 2000).touch("起初，神创造天地。").click("bible_recite");
            assertTrue(app.current() instanceof StartRecitePlanActivity);
            // the words come shuffled in a grid; tapped in order, each is marked right and the drill completes
            app.waitFor("神创", 5000);
            // tapIn looks only inside the word grid, so each word is found there and not in the
            // verse text above it; the words are tapped in the verse's order.
            for (String word : new String[]{"起初，", "神创", "造天", "地。"}) app.tapIn("recite_select_grid", word);
            // After the drill, recite_text is expected to begin with the verse's first word.
            assertTrue(((android.widget.TextView) app.view("recite_text")).getText().toString().startsWith("起初，"));
            app.click("complete_button");
            assertFalse(app.current() instanceof StartRecitePlanActivity);
        }
    }

    @Test
    public void p9_shortenThePlanContentThenLengthenItAgain() {
        try (AppDriver app = laterRun()) {
            String userId = loggedIn(app);
            myPlanPage(app, userId, "起初七天", 0);
            app.click("plan_set").click("set_plan_base");
            assertTrue(app.current() instanceof ResetPlanAllActivity);
            // The content is cut to three days, which opens the day list for those three days.
            app.type("plan_day_input", "3").click("next_step");
            assertTrue(app.current() instanceof PlanSetActivity);
            // back to the day count, and all seven days after all
            app.back().tapExactly("确定");
            // Setting seven days again must bring back the later days, seen by day four's 创4.
            app.type("plan_day_input", "7").click("next_step").waitFor("创4", 2000);
        }
    }

    @Test
    public void p9_aDepositPlanCannotHaveItsProgressOrContentChanged() {
        try (AppDriver app = laterRun()) {
            String userId = loggedIn(app);
            PlanRoutes plans = PlanRoutes.of(app.server);
            // setDeposit takes the user's joined plan id, so the deposit flag is set on the user's
            // own plan, two days into it.
            plans.setDeposit(plans.join(userId, plans.publishPlan("押金七天", "创造的七日", 7, 1, null), System.currentTimeMillis(), 2));
            planCenter(app).waitFor("押金七天", 5000).tap("押金七天");
            app.waitFor("押金七天", 2000).pass(1500).click("plan_set");
            assertTrue(app.current() instanceof MyPlanSetActivity);
            assertTrue(app.shows("基本信息"));
            assertFalse(app.shows("调整进度"));
            // The settings still offer basic info, but neither progress adjustment nor content
            // editing.
            assertFalse(app.shows("编辑计划内容"));
        }
    }

    @Test
    public void p11_historyAndCollectedPlansNeedALogin() {
        try (AppDriver app = laterRun()) {
            planCenter(app).waitFor("请先登录后再使用读经计划", 2000).tapExactly("确定");
            // For a guest the history entry brings the login prompt back and stays on the plan
            // centre.
            app.click("history_plan").waitFor("请先登录后再使用读经计划", 2000);
            assertTrue(app.current() instanceof PlanCenterActivity);
        }
    }

    @Test
    public void p9_adjustProgressFromThePlanCentreMenu() {
        try (AppDriver app = laterRun()) {
            String userId = loggedIn(app);
            PlanRoutes plans = PlanRoutes.of(app.server);
            plans.join(userId, plans.publishPlan("起初七天", "创造的七日", 7, 1, null), System.currentTimeMillis(), 0);
            // a plan with no day read offers 打卡
            assertTrue(app.texts().toString(), planCenter(app).waitFor("共打卡0天", 5000).texts().contains("打卡"));
            app.click("plan_center_more");
            app.tapExactly("调整进度");
            assertTrue(app.current() instanceof AdjustPlanTimeActivity);
            // today becomes day 3: days 1 and 2 count as read
            app.click("plus_day").click("plus_day").waitFor("创世记 3", 2000).click("complete_button");
            app.waitUntil(() -> app.current() instanceof PlanCenterActivity, 5000).waitFor("共打卡2天", 5000);
            com.google.gson.JsonObject plan = plans.plansOf(userId).get(0);
            // Days 1 and 2 are now recorded as read, so the records object holds two entries.
            assertEquals(2, plan.getAsJsonObject("records").size());
            // The start is moved two days back: the elapsed milliseconds divided by 86,400,000
            // truncate to 2.
            assertEquals(2, (System.currentTimeMillis() - plan.get("startTime").getAsLong()) / 86_400_000L);
        }
    }

    @Test
    public void p9_aPlanStartingLaterCannotBeAdjusted() {
        try (AppDriver app = laterRun()) {
            String userId = loggedIn(app);
            PlanRoutes plans = PlanRoutes.of(app.server);
            // The plan starts two days from now, so the centre is expected to label it with a
            // start text, matched by its leading space.
            plans.join(userId, plans.publishPlan("起初七天", "创造的七日", 7, 1, null), System.currentTimeMillis() + 2 * 86_400_000L, 0);
            planCenter(app).waitFor(" 开始", 5000).click("plan_center_more");
            app.waitFor("删除计划", 2000);
            // For a plan not yet started, the menu offers deletion but not progress adjustment.
            assertFalse(app.shows("调整进度"));
        }
    }
}
