/*
 * Inflates every layout XML file under src/main/res's layout folders in a themed AppCompat
 * activity and collects each failure instead of stopping at the first. A file name found in
 * several layout-* folders is taken once, looked up in R.layout by name and inflated into a new
 * FrameLayout, attached only when its text contains a merge tag. Failures are reported together
 * with their deepest cause, after the preferences are reset.
 */
package com.calmenia.biblevip;

import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Every layout of the app (src/main/res/layout*) inflates in an AppCompat Activity with the app's theme. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ResourcesTest {

    @Test
    public void everyLayoutInflates() throws IOException {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).get();
        // The theme is set before any inflation so the theme attributes that AppCompat widgets
        // read can resolve.
        activity.setTheme(R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(activity);
        TreeSet<String> names = new TreeSet<>();
        List<File> files = new ArrayList<>();
        for (File dir : new File("src/main/res").listFiles((d, n) -> n.equals("layout") || n.startsWith("layout-")))
            for (File f : dir.listFiles((d, n) -> n.endsWith(".xml"))) {
                // TreeSet.add returns false for a name already seen, so main.xml in both layout
                // and layout-land inflates once; the resource system then picks the variant
                // matching the test's qualifiers.
                if (names.add(f.getName())) files.add(f);
            }
        List<String> failed = new ArrayList<>();
        for (File f : files) {
            // Strips the ".xml" suffix, e.g. "item_row.xml" becomes "item_row", the name R.layout
            // uses.
            String name = f.getName().substring(0, f.getName().length() - 4);
            int id = activity.getResources().getIdentifier(name, "layout", activity.getPackageName());
            // A merge root has no view of its own, so inflate needs a parent and attachToRoot true
            // or it throws.
            boolean merge = new String(Files.readAllBytes(f.toPath()), "UTF-8").contains("<merge");
            try {
                if (id == 0) throw new IllegalStateException("not in R.layout");
                inflater.inflate(id, new FrameLayout(activity), merge);
            } catch (RuntimeException | LinkageError e) {
                // Inflation errors arrive wrapped; walking to the last cause reports the
                // underlying exception.
                Throwable cause = e;
                while (cause.getCause() != null) cause = cause.getCause();
                failed.add(name + ": " + cause);
            }
        }
        // Project views read the preferences while inflating: the next test starts from a fresh install.
        AppDriver.resetPreferences();
        // Fails the test when the scan finds 500 or fewer files, so a scan of almost nothing
        // cannot pass.
        assertTrue(files.size() > 500);
        assertTrue(failed.size() + " of " + files.size() + " layouts fail:\n" + String.join("\n", failed), failed.isEmpty());
    }
}
