package com.calmenia.biblevip.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.calmenia.biblevip.AppDriver;
import com.calmenia.biblevip.mine.PayActivity;
import com.calmenia.biblevip.home.activity.PayWebActivity;
import com.calmenia.biblevip.utils.PersonPre;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.MainRoutes;
import stubserver.ResourceRoutes;

/** Donation (Me tab's support entry) and the VIP badge the server reports. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DonationTest {

    /** A later run on the Me tab; the user logs in there with an account the server keeps with the given VIP end. */
    private static AppDriver logInOnTheMeTab(AppDriver app, long vipetime) {
        String userId = app.server.addUser("donor01", "secret11");
        app.server.users.get(userId).vipetime = vipetime;
        PersonPre.saveFirstStatue(true);
        app.startLauncher().click("tab_mine");
        app.click("account_login");
        app.type("account_input", "donor01").type("password_input", "secret11").click("login_button");
        app.waitFor("user" + userId, 5000);
        return app;
    }

    @Test
    public void a6_donateWithTheVipBadgeAsTheServerReportsIt() {
        AppDriver driver = AppDriver.withServer();
        MainRoutes.of(driver.server).openDonation("支持我们", 0, 100000, 0);
        ResourceRoutes.of(driver.server).addPayLink("捐助说明", driver.server.host() + "/donate/about", 1);
        try (AppDriver app = logInOnTheMeTab(driver, System.currentTimeMillis() + 30L * 86400000L)) {
            assertTrue(app.view("vip_icon").isShown());
            // after the login the app syncs the user's data under a progress dialog
            app.waitWhileBusy(5000);
            app.waitFor("支持我们", 3000).click("pay_container");
            assertTrue(app.current() instanceof PayActivity);
            // the page the donation entrance names, and the function list the donate host keeps
            assertEquals(app.server.host() + "/donate", shadowOf((WebView) app.view("pay_web")).getLastLoadedUrl());
            app.waitUntil(() -> !app.shows("加载中"), 3000).click("pay_function").waitFor("捐助说明", 3000).tap("捐助说明");
            assertTrue(app.current() instanceof PayWebActivity);
        }
    }

    @Test
    public void a6_theDonationPagesWeChatLinkReachesTheWeChatLaunch() throws Exception {
        AppDriver driver = AppDriver.withServer();
        MainRoutes.of(driver.server).openDonation("支持我们", 0, 100000, 0);
        try (AppDriver app = logInOnTheMeTab(driver, 0)) {
            app.waitWhileBusy(5000);
            app.waitFor("支持我们", 3000).click("pay_container");
            // the page offers the WeChat mini-program; its link goes to the page client
            String url = shadowOf((WebView) app.view("pay_web")).getLastLoadedUrl(), page;
            try (java.io.InputStream in = new java.net.URL(url).openStream()) {
                page = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            }
            java.util.regex.Matcher wx = java.util.regex.Pattern.compile("href=\"(zhuneiopenservice://openminiprogramwx)\"").matcher(page);
            assertTrue(page, wx.find());
            com.calmenia.biblevip.idea.IdeasTest.pageAsks(app, "pay_web", wx.group(1));
            // the WeChat SDK is asked to launch it and finds no WeChat on this phone: nothing is paid, no badge given
            assertTrue(org.robolectric.shadows.ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                    .anyMatch(l -> l.msg.startsWith("sendReq failed")));
            app.back();
            assertFalse(app.view("vip_icon").isShown());
        }
    }

    @Test
    public void a6_noBadgeWithoutAVipTimeLeft() {
        AppDriver driver = AppDriver.withServer();
        try (AppDriver app = logInOnTheMeTab(driver, System.currentTimeMillis() - 86400000L)) {
            assertFalse(app.view("vip_icon").isShown());
        }
    }
}
