package com.calmenia.biblevip;

import java.io.File;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a person does and does what -Dlaunch.steps asks, in order (comma separated):
 * click:ID, tap:TEXT, press:TEXT, type:ID=TEXT, search:ID, back, wait:TEXT (ID = a view's id name; tap and press (a long
 * press) find the shown text; type fills a field or a search box's field, search presses the keyboard's search key in a search box). After each step it prints the
 * texts on screen and writes target/screens/step-NN.png. Not a *Test, so a plain "mvn test" leaves it out:
 *
 *   mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false -Dlaunch.steps=click:next_step
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(AppLauncher.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() {
        File dir = new File(System.getProperty("launch.out", "target/screens"));
        String steps = System.getProperty("launch.steps", "");
        try (AppDriver app = AppDriver.launch()) {
            show(app, dir, 0, "launch");
            int n = 1;
            for (String step : steps.isEmpty() ? new String[0] : steps.split(",")) {
                String[] kv = step.trim().split(":", 2);
                switch (kv[0]) {
                    case "click": app.click(kv[1]); break;
                    case "tap": app.tap(kv[1]); break;
                    case "press": app.press(kv[1]); break;
                    case "type": app.type(kv[1].split("=", 2)[0], kv[1].split("=", 2)[1]); break;
                    case "search": app.search(kv[1]); break;
                    case "back": app.back(); break;
                    case "wait": app.waitFor(kv[1], 10000); break;
                    default: throw new IllegalArgumentException("unknown step " + step);
                }
                show(app, dir, n++, step);
            }
        }
    }

    private static void show(AppDriver app, File dir, int n, String what) {
        System.out.println("== " + n + ": " + what + " -> " + app.current().getClass().getSimpleName());
        for (String t : app.texts()) System.out.println("   " + t);
        File out = new File(dir, String.format("step-%02d.png", n));
        app.screenshot(out);
        System.out.println("   screenshot " + out.getPath());
    }
}
