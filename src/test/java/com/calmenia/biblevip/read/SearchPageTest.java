package com.calmenia.biblevip.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.calmenia.biblevip.AppDriver;
import com.calmenia.biblevip.home.activity.SearchPageActivity;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.view.MySearchEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The search results' checked verses, seen in their chapter. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SearchPageTest {

    @Test
    public void q3_viewTheCheckedResultsInTheirChapter() {
        PersonPre.saveFirstStatue(true);
        try (AppDriver app = AppDriver.launch()) {
            app.click("home_search");
            EditText edit = ((MySearchEditText) app.view("view_search")).getEdit_text();
            edit.setText("光");
            edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            app.settle().waitFor("在和合本的全本圣经中找到16条结果", 2000);
            // "点击跳转" off: a tap checks a result instead of opening it
            app.click("input_search").tap("神说：“要有光”").tap("神看光是好的");
            app.tapExactly("查看");
            assertTrue(app.current() instanceof SearchPageActivity);
            assertEquals("创世记 第1章", ((TextView) app.view("top_title")).getText().toString());
            app.waitFor("神说：“要有光”，就有了光。", 2000);
            assertTrue(app.texts().toString(), app.shows("神看光是好的，就把光暗分开了。"));
        }
    }
}
