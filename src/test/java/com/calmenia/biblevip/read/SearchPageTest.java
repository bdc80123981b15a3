package com.calmenia.biblevip.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.calmenia.biblevip.AppDriver;
import com.calmenia.biblevip.home.activity.SearchPageActivity;
import com.calmenia.biblevip.utils.PersonPre;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The search results' checked verses, seen in their chapter. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SearchPageTest {

    /** Bible search from the home screen, the word typed and searched. */
    static AppDriver searched(String word) {
        PersonPre.saveFirstStatue(true);
        AppDriver app = AppDriver.launch();
        app.click("home_search");
        return app.type("view_search", word).search("view_search");
    }

    @Test
    public void q3_viewTheCheckedResultsInTheirChapter() {
        try (AppDriver app = searched("光")) {
            app.waitFor("在和合本的全本圣经中找到16条结果", 2000);
            // "点击跳转" off: a tap checks a result instead of opening it
            app.click("input_search").tap("神说：“要有光”").tap("神看光是好的");
            app.tapExactly("查看");
            assertTrue(app.current() instanceof SearchPageActivity);
            assertEquals("创世记 第1章", ((TextView) app.view("top_title")).getText().toString());
            app.waitFor("神说：“要有光”，就有了光。", 2000);
            assertTrue(app.texts().toString(), app.shows("神看光是好的，就把光暗分开了。"));
        }
    }

    @Test
    public void q3_checkedResultsFromTwoChaptersHaveATabEach() {
        try (AppDriver app = searched("黑暗")) {
            app.waitFor("在和合本的全本圣经中找到3条结果", 2000);
            // checked out of Bible order: John first, then Genesis
            app.click("input_search").tap("光照在黑暗里").tap("渊面黑暗").tapExactly("查看");
            app.waitForToast("所选经文分布在多个章节，可左右滑动或点击上方的章节查看", 2000);
            app.waitFor("地是空虚混沌，渊面黑暗；神的灵运行在水面上。", 2000);
            // the second chapter's tab opens its page
            app.tap("约 1").waitFor("光照在黑暗里，黑暗却不接受光。", 2000);
            assertEquals("约翰福音 第1章", ((TextView) app.view("top_title")).getText().toString());
        }
    }

    @Test
    public void q3_cancellingTheChoiceTakesGoToAway() {
        try (AppDriver app = searched("光")) {
            app.waitFor("在和合本的全本圣经中找到16条结果", 2000).press("神说：“要有光”");
            assertTrue(app.shows("跳转到"));
            app.click("cancel_choose");
            // with nothing chosen there is no verse to go to
            assertFalse(app.texts().toString(), app.shows("跳转到"));
        }
    }
}
