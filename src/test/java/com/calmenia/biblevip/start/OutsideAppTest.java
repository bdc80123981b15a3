package com.calmenia.biblevip.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.calmenia.biblevip.AppDriver;
import com.calmenia.biblevip.utils.PersonPre;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StartRoutes;
import stubserver.TabRoutes;

/** An outside app asks for the signed-in user's infos through the open service. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OutsideAppTest {
    /**
     * The id and token the service is registered with. The malformed-id test sends "short" in
     * place of this id.
     */
    private static final String OPEN_ID = "open0000service01";
    private static final String TOKEN = "token0000000000000000000000000001";

    @Test
    public void e3_outsideAppGetsMyInfosAfterIConfirm() {
        AppDriver driver = AppDriver.withServer();
        PersonPre.saveFirstStatue(true);
        // The account is created on the stub server, then its id and a fresh login token are
        // stored in PersonPre, so the app starts signed in.
        String userId = driver.server.addUser("reader", "secret12");
        PersonPre.saveUserId(userId);
        PersonPre.saveUserToken(TabRoutes.of(driver.server).login(userId));
        StartRoutes.of(driver.server).registerService(OPEN_ID, TOKEN, "Verse Notes", 0, 0);
        try (AppDriver app = driver.start(view("openId=" + OPEN_ID + "&token=" + TOKEN + "&mode=0&phone=0&login=0"))) {
            Activity jump = app.current();
            assertTrue(jump instanceof JumpActivity);
            // The service's name shows once the screen has its check answered.
            app.waitFor("Verse Notes", 5000);
            app.click("confirm_use");
            Uri result = waitForResult(app, jump);
            assertEquals("200", result.getQueryParameter("code"));
            // The data parameter holds the user's infos as JSON. The stub server names each new
            // account "user" plus its id.
            assertTrue(result.getQueryParameter("data").contains("\"nickName\":\"user" + userId + "\""));
        }
    }

    @Test
    public void e3_malformedOpenIdIsRefused() {
        AppDriver driver = AppDriver.withServer();
        PersonPre.saveFirstStatue(true);
        // refused while the screen is created: nothing is shown and the answer goes back at once
        Activity jump = Robolectric.buildActivity(JumpActivity.class, view("openId=short&token=" + TOKEN)).setup().get();
        // An openId of the wrong form is answered with code 401.
        assertEquals("401", waitForResult(driver, jump).getQueryParameter("code"));
        // No try-with-resources holds the driver here, so it is closed by hand.
        driver.close();
    }

    /** The VIEW intent an outside app sends, resolved by the manifest as Android would. */
    private static Intent view(String query) {
        // setPackage limits resolution to this app, so only its own manifest filters for the bible
        // scheme can match.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bible://service/getuserinfos?" + query))
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo found = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        // The resolved component is set on the intent, so Robolectric builds that exact activity.
        return intent.setClassName(found.activityInfo.packageName, found.activityInfo.name);
    }

    private static Uri waitForResult(AppDriver app, Activity screen) {
        long end = System.currentTimeMillis() + 5000;
        while (!screen.isFinishing() && System.currentTimeMillis() < end) app.pass(50);
        assertTrue(screen.isFinishing());
        // The result is the intent the screen set before finishing, read through its Robolectric
        // shadow.
        return shadowOf(screen).getResultIntent().getData();
    }

    @Test
    public void e3_failedServiceCheckStillAnswersTheOutsideApp() {
        AppDriver driver = AppDriver.withServer();
        PersonPre.saveFirstStatue(true);
        // The check route is replaced by an HTTP 500 with an empty body; the app still answers,
        // with code 402.
        driver.server.route("/system/get/openService/check", r -> new stubserver.BackendServer.Raw(500, "text/plain", new byte[0]));
        // the check fails at once, so the answer may go back while the screen is still being created
        Activity jump = Robolectric.buildActivity(JumpActivity.class, view("openId=" + OPEN_ID + "&token=" + TOKEN + "&mode=0&phone=0&login=0")).setup().get();
        assertEquals("402", waitForResult(driver, jump).getQueryParameter("code"));
        driver.close();
    }

    @Test
    public void e3_refusalMessageReachesTheOutsideAppWhole() {
        AppDriver driver = AppDriver.withServer();
        PersonPre.saveFirstStatue(true);
        driver.server.route("/system/get/openService/check", r -> {
            // Fail becomes an envelope with code 403 and this message at HTTP 200. The & shows the
            // message reaches the result whole, not split at the & inside the query.
            throw new stubserver.BackendServer.Fail(403, "paused & under review");
        });
        Activity jump = Robolectric.buildActivity(JumpActivity.class, view("openId=" + OPEN_ID + "&token=" + TOKEN + "&mode=0&phone=0&login=0")).setup().get();
        Uri result = waitForResult(driver, jump);
        assertEquals("403", result.getQueryParameter("code"));
        assertEquals("paused & under review", result.getQueryParameter("msg"));
        driver.close();
    }

    @Test
    public void e3_signInForTheOutsideAppUsesTheNumberTheCodeWentTo() {
        AppDriver driver = AppDriver.withServer();
        PersonPre.saveFirstStatue(true);
        StartRoutes.of(driver.server).registerService(OPEN_ID, TOKEN, "Verse Notes", 0, 0);
        try (AppDriver app = driver.start(view("openId=" + OPEN_ID + "&token=" + TOKEN + "&mode=0&phone=0&login=0"))) {
            Activity jump = app.current();
            app.waitFor("Verse Notes", 5000);
            app.click("confirm_use");
            assertTrue(app.current() instanceof JumpLoginActivity);
            // The number is typed without the area code, and the server keeps the code under 0086
            // plus the number.
            app.type("phone_input", "13912345678").click("get_code");
            app.waitUntil(() -> app.server.lastCode("008613912345678") != null, 5000);
            // the number is edited after the code came; the code still belongs to the first one
            app.type("phone_input", "13912345679");
            // lastCode(target) reads the code sent to the first number without using it up.
            app.type("code_input", app.server.lastCode("008613912345678")).click("fast_login");
            assertEquals("200", waitForResult(app, jump).getQueryParameter("code"));
            stubserver.BackendServer.User user = app.server.users.get(PersonPre.getUserID());
            // The account's area and phone together must equal the number the code went to, not
            // the edited one.
            assertEquals("008613912345678", user.area + user.phone);
        }
    }
}
