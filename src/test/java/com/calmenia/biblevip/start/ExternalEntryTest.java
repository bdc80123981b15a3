/*
 * Starts the app through entry points other than the launcher and checks which screen comes up: a
 * widget bridge activity given an action, and the push activity given a MobPush payload. Each test
 * builds an explicit intent with entry(). The tests that expect a set-up app save the first-run
 * flag before the driver starts that intent.
 */
package com.calmenia.biblevip.start;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.calmenia.biblevip.AppDriver;
import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.MobPushActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogTraditionalActivity;
import com.calmenia.biblevip.mine.message.MessageCenterActivity;
import com.calmenia.biblevip.utils.PersonPre;
import com.mob.pushsdk.MobPushUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Ways into the app from outside: widgets and shortcuts, push notifications. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ExternalEntryTest {

    @Test
    public void e1_widgetCatalogActionOpensTheCatalog() {
        AppDriver driver = AppDriver.withServer();
        // The flag is saved before start. Without it, as in the next test, the bridge leads to the
        // language choice instead.
        PersonPre.saveFirstStatue(true);
        try (AppDriver app = driver.start(entry(BridgeActivity.class).setAction("catalog"))) {
            DownloadRecommendedTest.waitForScreen(app, HomeCatalogTraditionalActivity.class, 5000);
        }
    }

    @Test
    public void e1_widgetBeforeTheFirstRunLeadsToTheFirstRun() {
        try (AppDriver app = AppDriver.withServer().start(entry(BridgeVersionActivity.class).setAction("play_bible"))) {
            assertTrue(app.current() instanceof StartLanguageChooseActivity);
        }
    }

    @Test
    public void e2_pushNotificationOpensItsScreen() {
        AppDriver driver = AppDriver.withServer();
        PersonPre.saveFirstStatue(true);
        // The payload is a JSON array under the SDK's payload extra, and its path "notice" routes
        // to the message center.
        Intent push = entry(MobPushActivity.class).putExtra(MobPushUtils.EXTRA_PAYLOADS, "[{\"path\":\"notice\"}]");
        try (AppDriver app = driver.start(push)) {
            assertTrue(app.current() instanceof MessageCenterActivity);
            // Back reaches MainActivity, so the push opened the message center on top of the main
            // screen rather than alone.
            app.back();
            assertTrue(app.current() instanceof MainActivity);
        }
    }

    /**
     * An explicit intent by class name within the app's own package. It has no action or extras
     * until the caller adds them.
     */
    static Intent entry(Class<?> screen) {
        return new Intent().setClassName(RuntimeEnvironment.getApplication().getPackageName(), screen.getName());
    }
}
