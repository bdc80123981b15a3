package com.calmenia.biblevip.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calmenia.biblevip.AppDriver;
import com.calmenia.biblevip.home.contrast.ContrastActivity;
import com.calmenia.biblevip.home.contrast.ContrastColorSetActivity;
import com.calmenia.biblevip.home.contrast.ContrastTranslateChooseActivity;
import com.calmenia.biblevip.utils.NumSetUtils;
import android.widget.TextView;
import com.calmenia.biblevip.utils.PersonPre;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Side-by-side setup (D3), cross-references (R12) and the listening history (A4), from the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SideBySideTest {

    private static AppDriver openReader() {
        AppDriver app = AppDriver.withServer();
        PersonPre.saveFirstStatue(true);
        app.startLauncher();
        app.click("last_read").waitFor("起初，神创造天地。", 5000);
        return app;
    }

    // (the version download and its gate: ReaderTest.d3_*)
    @Test
    public void d3_sideBySideColourForAVersion() {
        try (AppDriver app = openReader()) {
            app.click("home_contrast").click("contrast_translate");
            assertTrue(app.current() instanceof ContrastTranslateChooseActivity);
            app.waitFor("和合本（简体）", 3000).tap("对照颜色");
            assertTrue(app.current() instanceof ContrastColorSetActivity);
            app.tap("蓝色").back();
            assertTrue(app.current() instanceof ContrastTranslateChooseActivity);
            int blue = NumSetUtils.contrastTextColor()[4];
            assertEquals(blue, ((TextView) app.view("contrast_color")).getCurrentTextColor());
            app.back();
            assertTrue(app.current() instanceof ContrastActivity);
            app.waitFor("起初，神创造天地。", 3000);
            assertEquals(blue, find(app, "起初，神创造天地。").getCurrentTextColor());
        }
    }

    private static TextView find(AppDriver app, String text) {
        java.util.ArrayDeque<android.view.View> queue = new java.util.ArrayDeque<>(java.util.List.of(app.current().getWindow().getDecorView()));
        while (!queue.isEmpty()) {
            android.view.View v = queue.poll();
            if (v instanceof android.view.ViewGroup)
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) queue.add(((android.view.ViewGroup) v).getChildAt(i));
            if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text)) return (TextView) v;
        }
        throw new AssertionError(text + " not shown");
    }
}
