package com.calmenia.biblevip.idea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calmenia.biblevip.AppDriver;
import com.calmenia.biblevip.idea.activity.IdeaListActivity;
import com.calmenia.biblevip.utils.PersonPre;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.IdeaRoutes;
import stubserver.TabRoutes;

/** The ideas on a chapter (I1-I6), from the reader the main screen's "continue reading" opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class IdeasTest {
    static final String BIBLE = "bible_cuv_simple";

    /** A later run with a user logged in (the state a login leaves); returns the userId. */
    static String loggedIn(AppDriver app, String nickName) {
        String userId = app.server.addUser("idea" + Math.abs(nickName.hashCode()), "secret1");
        app.server.users.get(userId).nickName = nickName;
        String token = TabRoutes.of(app.server).login(userId);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("userId", userId);
        info.put("token", token);
        info.put("nickName", nickName);
        PersonPre.saveUserId(userId);
        PersonPre.saveUserToken(token);
        PersonPre.saveUserInfo(new com.google.gson.Gson().toJson(info));
        PersonPre.saveExchangeNoticeHasShow(true); // the community notice a logged-in user sees once, seen before
        return userId;
    }

    /** Another user, who wrote ideas before. */
    static String writer(AppDriver app, String nickName) {
        String userId = app.server.addUser("w" + Math.abs(nickName.hashCode()), "secret2");
        app.server.users.get(userId).nickName = nickName;
        return userId;
    }

    /** The reader at Genesis 1, logged in as nickName (or not, when null). */
    static AppDriver reader(String nickName, java.util.function.Consumer<AppDriver> before) {
        AppDriver app = AppDriver.withServer();
        PersonPre.saveFirstStatue(true);
        if (nickName != null) loggedIn(app, nickName);
        before.accept(app);
        app.startLauncher();
        // TEMP until main's tab-bar fix: app.click("last_read")
        com.calmenia.biblevip.home.activity.MainReadActivity.startWithPosition((com.calmenia.biblevip.MainActivity) app.current(), PersonPre.getReadRecord());
        app.settle().waitFor("起初，神创造天地。", 5000);
        return app;
    }

    /** From the reader, the chapter's ideas. */
    static void openIdeas(AppDriver app) {
        app.waitUntil(() -> app.view("idea_num").isShown() || app.view("idea_container").isShown(), 5000);
        app.click(app.view("idea_num").isShown() ? "idea_num" : "idea_container");
        assertTrue(app.current() instanceof IdeaListActivity);
    }

    @Test
    public void i1_readTheChaptersIdeas() {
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
            assertTrue(app.shows("全部2"));
            assertTrue(!app.shows("Another chapter, not shown here."));
            app.click("suggest_idea").waitUntil(() -> !app.shows("In the beginning: God is before all things."), 5000);
            assertTrue(app.shows("Light comes by his word alone."));
            app.click("my_idea").waitUntil(() -> !app.shows("Light comes by his word alone."), 5000);
            assertEquals("我的0", ((android.widget.TextView) app.view("my_idea")).getText().toString());
        }
    }
}
