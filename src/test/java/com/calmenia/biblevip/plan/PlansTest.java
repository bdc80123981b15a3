package com.calmenia.biblevip.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calmenia.biblevip.AppDriver;
import com.calmenia.biblevip.function.plan.activity.PlanCenterActivity;
import com.calmenia.biblevip.utils.PersonPre;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.PlanRoutes;
import stubserver.TabRoutes;

/** Reading plans (function P1-P13), from the Discover tab's plan entry. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PlansTest {

    /** A later run (first-run screens done) with the backend up; the launcher is not started yet. */
    private static AppDriver laterRun() {
        AppDriver app = AppDriver.withServer();
        PersonPre.saveFirstStatue(true);
        return app;
    }

    /** The state a login leaves: the user's id, token and info as the app saves them. Returns the userId. */
    private static String loggedIn(AppDriver app) {
        String userId = app.server.addUser("lydia7", "purple1");
        String token = TabRoutes.of(app.server).login(userId);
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

    /** The plan centre, as the Discover tab opens it. */
    private static AppDriver planCenter(AppDriver app) {
        app.startLauncher();
        // TODO main screen layout: app.click("tab_function").click("bible_plan");
        PlanCenterActivity.launch(app.current());
        app.settle();
        assertTrue(app.current() instanceof PlanCenterActivity);
        return app;
    }

    @Test
    public void p1_myPlans() {
        try (AppDriver app = laterRun()) {
            String userId = loggedIn(app);
            PlanRoutes plans = PlanRoutes.of(app.server);
            String gospel = plans.publishPlan("马可福音十六天", "一天一章", 16, 41, null);
            plans.join(userId, gospel, System.currentTimeMillis(), 3);
            planCenter(app);
            app.waitFor("马可福音十六天", 5000);
            app.screenshot(new java.io.File("target/screens/p1.png"));
            // three of sixteen days read
            assertTrue(app.shows("共打卡3天"));
            assertTrue(app.shows("18%"));
        }
    }
}
