/*
 * Opens the scanner from the Me tab through scanner() and feeds it text with
 * ScanResultPointView.pick in place of a camera read. It then checks how the app treats each kind
 * of text. The app's own share link becomes a VIEW intent sent outside, and other text is reported
 * invalid. A study-group link asks to log in first, and a host link makes the app ask that host
 * and move to it. Each test closes the driver scanner() returns.
 */
package com.calmenia.biblevip.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.calmenia.biblevip.AppDriver;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.zbar.Capture2Activity;
import com.maning.mlkitscanner.scan.view.ScanResultPointView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Scan a QR code from the Me tab; the scanner has no camera here, so the code's point is tapped. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScanQrCodeTest {

    /**
     * The first-run flag is saved before launch so the launcher goes to the main screen.
     * close_dialog dismisses the login prompt the Me tab opens with.
     */
    private static AppDriver scanner() {
        PersonPre.saveFirstStatue(true);
        AppDriver app = AppDriver.launch();
        app.click("tab_mine").click("close_dialog").click("activity_sq");
        assertTrue("shown: " + app.current(), app.current() instanceof Capture2Activity);
        return app;
    }

    @Test
    public void e4_scannedShareCodeOpensItsLink() {
        try (AppDriver app = scanner()) {
            // A query is appended to show that a link starting with the share address still
            // counts.
            String link = PersonPre.getShareQrcode() + "?from=friend";
            ((ScanResultPointView) app.view("result_point_view")).pick(link);
            app.settle();
            // The last intent the app sent outside; its data must be the scanned link unchanged.
            Intent view = app.outsideIntents().get(app.outsideIntents().size() - 1);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(Uri.parse(link), view.getData());
            // The scanner does not stay open after handing the link off.
            assertTrue("shown: " + app.current(), !(app.current() instanceof Capture2Activity));
        }
    }

    @Test
    public void e4_unknownCodeIsReportedInvalid() {
        try (AppDriver app = scanner()) {
            ((ScanResultPointView) app.view("result_point_view")).pick("some other text");
            // The invalid-code message is waited for up to 2 s, and the scanner stays open for
            // another try.
            app.settle().waitFor("无效的二维码", 2000);
            assertTrue(app.current() instanceof Capture2Activity);
        }
    }

    @Test
    public void e4_studyGroupCodeNeedsLogin() {
        try (AppDriver app = scanner()) {
            ((ScanResultPointView) app.view("result_point_view")).pick(PersonPre.getStudyGroupShareUrl() + "?gid=7");
            app.settle().waitFor("登录后才能加入", 2000);
            // While logged out, no group lookup reaches the server.
            assertTrue(app.server.requests().stream().noneMatch(r -> r.contains("/study/groups/get")));
        }
    }

    @Test
    public void e4_hostCodeWithAnEmptyTitleMovesToThatHost() {
        // A second stub server stands for the scanned host; finally stops it even when an
        // assertion fails.
        stubserver.BackendServer other = stubserver.BackendServer.start();
        try (AppDriver app = scanner()) {
            // a private host's code whose title was left empty
            ((ScanResultPointView) app.view("result_point_view")).pick(PersonPre.getStudyGroupShareUrl() + "?h=" + other.host() + "&t=");
            // the app asks the scanned host whether it may be joined
            app.settle().waitUntil(() -> other.requests().contains("GET /system/get/hosts/join"), 3000);
            // it agrees, so the app moves to it (on a fresh install no host list is saved yet)
            app.settle().waitUntil(() -> other.host().equals(com.calmenia.httplib.utils.URLPre.getOtherHost()), 3000);
            assertEquals(other.host(), com.calmenia.httplib.utils.URLPre.getOtherHost());
        } finally {
            other.stop();
        }
    }
}
