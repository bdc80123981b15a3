package com.calmenia.biblevip.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.calmenia.biblevip.AppDriver;
import com.calmenia.biblevip.home.activity.ReadSettingActivity;
import com.calmenia.biblevip.mine.set.AboutUsActivity;
import com.calmenia.biblevip.mine.set.HostSet2Activity;
import com.calmenia.biblevip.mine.set.StyleColorActivity;
import com.calmenia.httplib.base.BaseApi;

import stubserver.BackendServer;
import com.calmenia.biblevip.utils.PersonPre;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The Me tab's settings, for a later run, logged out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsTest {

    /** A later run on the Me tab, logged out: the sign-in prompt shows and is closed. */
    static AppDriver meTab(AppDriver driver) {
        PersonPre.saveFirstStatue(true);
        driver.startLauncher().click("tab_mine").click("close_dialog");
        return driver;
    }

    static AppDriver meTab() {
        return meTab(AppDriver.withServer());
    }

    /** A later run on the Me tab, logged in from the sign-in prompt with a new account; returns its userId. */
    static String loggedIn(AppDriver app) {
        String userId = app.server.addUser("lydia" + app.server.port(), "purple12");
        PersonPre.saveFirstStatue(true);
        app.startLauncher().click("tab_mine").click("account_login");
        app.type("account_input", "lydia" + app.server.port()).type("password_input", "purple12").click("login_button");
        // with guest data on the device the app first offers to upload it; not now
        app.waitUntil(() -> app.shows("user" + userId) || app.shows("暂不同步"), 5000);
        if (app.shows("暂不同步")) app.tapExactly("暂不同步");
        app.waitFor("user" + userId, 5000);
        // the data sync after a login holds a progress dialog over the screen until it ends
        app.waitWhileBusy(5000);
        return userId;
    }

    @Test
    public void f1_settingsHubClearsTheCacheAndOpensAbout() {
        try (AppDriver app = meTab()) {
            app.click("setting");
            assertTrue(app.current() instanceof SettingActivity);
            assertTrue(app.shows("当前版本：1.0"));
            assertTrue(app.shows("简体中文"));
            app.click("clear_cache").tapExactly("确定");
            app.waitUntil(() -> "0B".equals(((TextView) app.view("cache_num")).getText().toString()), 3000);
            app.click("about_us");
            assertTrue(app.current() instanceof AboutUsActivity);
            assertTrue(app.shows("圣经 1.0"));
        }
    }

    @Test
    public void f3_addAPrivateHostAndChooseIt() {
        BackendServer other = BackendServer.start();
        try (AppDriver app = meTab()) {
            app.click("setting").click("host_set");
            assertTrue(app.current() instanceof HostSet2Activity);
            // automatic choice is on at first; turned off, the hosts the app was given are listed
            app.click("night_mode_follow").waitFor("127.0.0.1:" + app.server.port(), 2000);
            String typed = "bibles://127.0.0.1:" + other.port();
            app.click("tv_add_host").type("search_edit", typed).click("video_search_tv");
            // the private host is listed once it answers its join check
            app.waitFor(typed, 3000).tap(typed).back();
            assertEquals(other.host(), BaseApi.getDomain());
            assertTrue(other.requests().contains("GET /system/get/hosts/join"));
        } finally {
            other.stop();
        }
    }

    @Test
    public void f4_pickAThemeColourThenNightMode() {
        try (AppDriver app = meTab()) {
            app.click("setting").click("style_color_choose");
            assertTrue(app.current() instanceof StyleColorActivity);
            app.click("blue_color");
            assertTrue(app.current() instanceof SettingActivity);
            assertEquals("蓝色风格", ((TextView) app.view("style_show")).getText().toString());
            assertEquals("blue", PersonPre.getStyleColor());
            // at night the colours are put away
            app.click("style_color_choose").click("layout_item_dark");
            assertTrue(app.shows("夜间模式下不可选择主题颜色") && !app.shows("蓝色风格"));
            app.back();
            assertEquals("夜间模式", ((TextView) app.view("style_show")).getText().toString());
            assertTrue(PersonPre.getDark());
        }
    }

    @Test
    public void f2_checkForAnUpdateDownloadAndInstall() {
        AppDriver driver = AppDriver.withServer();
        driver.server.publishAppVersion(2, "9.9.9", 1);
        try (AppDriver app = meTab(driver)) {
            app.click("setting").click("check_update");
            assertTrue(app.current() instanceof com.calmenia.biblevip.mine.set.VersionActivity);
            app.waitFor("最新版本：9.9.9", 3000);
            app.click("update_version").tapExactly("确定");
            app.waitFor("新版本已下载完成", 5000);
            app.click("update_version");
            android.content.Intent install = app.outsideIntents().get(app.outsideIntents().size() - 1);
            assertEquals(android.content.Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
        }
    }

    @Test
    public void f5_advancedSettingsDeleteAudioSwitchWifiAndTestMode() throws Exception {
        AppDriver driver = AppDriver.withServer();
        // a chapter's audio downloaded on an earlier run
        java.io.File audio = new java.io.File(com.calmenia.biblevip.utils.DownloadUtils.musicDownDir, "1_1.mp3");
        audio.getParentFile().mkdirs();
        java.nio.file.Files.write(audio.toPath(), new byte[2048]);
        try (AppDriver app = meTab(driver)) {
            app.click("setting").click("high_set");
            assertTrue(app.current() instanceof com.calmenia.biblevip.mine.set.HighSetActivity);
            assertEquals("2.00KB", ((TextView) app.view("radio_size")).getText().toString());
            app.click("delete_all_voice").tapExactly("确定");
            app.waitUntil(() -> "0B".equals(((TextView) app.view("radio_size")).getText().toString()), 3000);
            assertTrue(!audio.exists());
            boolean wifi = PersonPre.getWifiAutoLoad();
            app.click("wifi_auto");
            assertEquals(!wifi, PersonPre.getWifiAutoLoad());
            // six taps on the title within ten seconds open the test tools
            for (int i = 0; i < 6; i++) app.click("test_mode_open");
            assertTrue(app.shows("查看日志"));
            app.click("close_test_mode");
            assertTrue(!app.shows("查看日志"));
        }
    }

    @Test
    public void f6_switchOffAMessageType() {
        try (AppDriver app = meTab()) {
            app.click("message_center").click("message_set");
            assertTrue(app.current() instanceof com.calmenia.biblevip.mine.message.MessageSetActivity);
            // all types are on at first; comments are switched off and the choice is kept
            app.click("comment_show").click("activity_back");
            assertTrue(app.current() instanceof com.calmenia.biblevip.mine.message.MessageCenterActivity);
            assertEquals("[\"1\",\"0\",\"1\",\"1\",\"1\",\"1\",\"1\",\"1\",\"1\",\"1\",\"1\",\"1\",\"1\",\"1\",\"1\",\"1\",\"1\"]", PersonPre.getMessageSetNoticeShow());
            app.click("message_set");
            assertTrue(!app.view("comment_show").isSelected() && app.view("like_show").isSelected());
        }
    }

    @Test
    public void f1_readingSettingsOpenedFromSettingsTwice() {
        try (AppDriver app = meTab()) {
            // 阅读设置 opened from 设置 shows no link back to 设置, and 设置 keeps listing it afterwards
            for (int i = 0; i < 2; i++) {
                app.click("setting");
                assertTrue(app.shows("阅读设置"));
                app.click("read_setting");
                assertTrue(app.current() instanceof ReadSettingActivity);
                assertFalse(app.view("setting").isShown());
                app.back().back();
            }
        }
    }

    @Test
    public void f2_aFailedUpdateDownloadLeavesTheScreenUsable() {
        AppDriver driver = AppDriver.withServer();
        driver.server.publishAppVersion(2, "9.9.9", 1);
        try (AppDriver app = meTab(driver)) {
            app.click("setting").click("check_update");
            app.waitFor("最新版本：9.9.9", 3000);
            // a newer build replaces it meanwhile, so the package the screen names is gone
            app.server.publishAppVersion(3, "9.9.10", 1);
            app.click("update_version").tapExactly("确定");
            app.waitForToast("下载失败", 5000);
            assertFalse(app.shows("正在下载"));
        }
    }
}
