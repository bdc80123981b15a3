package com.calmenia.biblevip.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.calmenia.biblevip.AppDriver;
import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.home.activity.MainReadActivity;
import com.calmenia.biblevip.utils.PersonPre;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The reading screen, reached from the main screen's "continue reading". */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ContinueReadingTest {

    @Test
    public void r1_continueReadingOpensTheShippedBibleAtGenesisOne() {
        PersonPre.saveFirstStatue(true);
        try (AppDriver app = AppDriver.launch()) {
            assertTrue(app.current() instanceof MainActivity);
            app.click("last_read");
            assertTrue(app.current() instanceof MainReadActivity);
            assertEquals("和合本", ((TextView) app.view("bible_trans_name")).getText().toString());
            assertEquals("创世记", ((TextView) app.view("translate_change")).getText().toString());
            app.waitFor("起初，神创造天地。", 5000);
            app.waitFor("神看着一切所造的都甚好。", 5000);
        }
    }
}
