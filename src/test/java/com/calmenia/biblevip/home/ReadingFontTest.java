package com.calmenia.biblevip.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListView;

import com.calmenia.biblevip.AppDriver;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.home.activity.AnnotationChooseActivity;
import com.calmenia.biblevip.home.activity.TextTypeSetActivity;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.PersonPre;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.ResourceRoutes;

/** The reading fonts, from the older translations screen's font tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReadingFontTest {

    @Test
    public void d2_downloadAndChooseAReadingFont() {
        AppDriver driver = AppDriver.withServer();
        ResourceRoutes.of(driver.server).addFont("font_alibaba_puhuiti_regular", "阿里巴巴普惠体", "", 0);
        // a font the server holds back (shows 1) is left out of the list
        ResourceRoutes.of(driver.server).addFont("font_lato_regular", "Lato", "LATO", 1);
        PersonPre.saveFirstStatue(true);
        try (AppDriver app = driver.startLauncher()) {
            // the older resource screen, which nothing in the app starts, runs as Android starts it; translations, then its font tab
            app.start(new android.content.Intent(app.current(), AnnotationChooseActivity.class));
            app.click("translate").click("typeface");
            assertTrue(app.current() instanceof TextTypeSetActivity);
            app.waitUntil(() -> PersonPre.getUnShowTypeface().contains("font_lato_regular"), 3000);
            // the first Chinese font to download: its archive (RAR) is unpacked into the typeface folder
            app.click("load_container");
            java.io.File ttf = new java.io.File(DownloadUtils.textTypeSave, "font_alibaba_puhuiti_regular.ttf");
            app.waitUntil(ttf::exists, 5000);
            app.waitUntil(() -> ResourceRoutes.of(app.server).fontCount("font_alibaba_puhuiti_regular") == 1, 3000);
            // the downloaded row offers "use" (the built-in font, in use, shows its check); the screen takes
            // one tap per 1.5 s, as a person's after a download
            app.pass(1600).tap("使用");
            assertEquals(1, PersonPre.getTypeFaceChoiceCN());
            // the font screen, opened again the same way: the chosen font's row shows the check, the built-in one offers "use"
            app.start(new android.content.Intent(app.current(), AnnotationChooseActivity.class));
            app.click("translate").click("typeface");
            ExpandableListView list = (ExpandableListView) app.view("typeface_list");
            View chosen = list.getChildAt(2);
            assertTrue(chosen.findViewById(R.id.select_type).isShown());
            assertFalse(list.getChildAt(1).findViewById(R.id.select_type).isShown());
            assertTrue(app.shows("使用"));
        }
    }
}
