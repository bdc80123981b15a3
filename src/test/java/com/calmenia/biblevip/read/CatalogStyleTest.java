/*
 * A Robolectric test cycles the catalog through its three styles from more_function, checking that
 * each choice replaces the open catalog with the matching activity. It also checks that the choice
 * persists: reopening the catalog from the home tab brings up the style chosen last.
 */
package com.calmenia.biblevip.read;

import static org.junit.Assert.assertTrue;

import com.calmenia.biblevip.AppDriver;
import com.calmenia.biblevip.home.catalog.HomeCatalogClassicActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogSingleHandActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogTraditionalActivity;
import com.calmenia.biblevip.utils.PersonPre;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The catalog's 更多 changes its style: the chosen catalog opens in its place, and opens again next time. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CatalogStyleTest {

    @Test
    public void k6_catalogStyleChosenByFingerOpensThatCatalog() {
        PersonPre.saveFirstStatue(true);
        try (AppDriver app = AppDriver.launch()) {
            app.click("home_catalog");
            assertTrue(app.current() instanceof HomeCatalogTraditionalActivity);
            app.click("more_function").tap("单手目录");
            assertTrue(app.current() instanceof HomeCatalogSingleHandActivity);
            // The single-hand catalog labels books with their number before the name.
            assertTrue(app.shows("1 创世记"));
            app.click("more_function").tap("经典目录");
            assertTrue(app.current() instanceof HomeCatalogClassicActivity);
            assertTrue(app.shows("圣经页码"));
            // the choice stays: the home tab's catalog opens in it
            app.back().click("home_catalog");
            assertTrue(app.current() instanceof HomeCatalogClassicActivity);
            // The last switch returns from classic to traditional, so each of the three styles is
            // both chosen and shown.
            app.click("more_function").tap("传统目录");
            assertTrue(app.current() instanceof HomeCatalogTraditionalActivity);
        }
    }
}
