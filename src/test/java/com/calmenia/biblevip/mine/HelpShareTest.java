/*
 * Walks the Me tab's help, feedback and share screens against the stub backend, checking both the
 * screen each click reaches and what the server or the device received. The feedback test goes
 * through MineRoutes, which exposes the server's stored threads, so the test can answer one the
 * way the server would. The share tests read the clipboard, the intents sent outside the app or
 * the decoded QR picture. Most tests start from SettingsTest.meTab. The verse-share tests start
 * the launcher themselves and open a chapter through the last-read entry.
 */
package com.calmenia.biblevip.mine;

import static com.calmenia.biblevip.mine.SettingsTest.meTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calmenia.biblevip.AppDriver;
import com.calmenia.biblevip.mine.feedback.FeedbackActivity;
import com.calmenia.biblevip.mine.feedback.FeedbackTalkActivity;
import com.calmenia.biblevip.mine.feedback.MyFeedbackActivity;
import com.calmenia.biblevip.mine.help.HelpActivity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.MineRoutes;

/** The Me tab's feedback, help and sharing. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HelpShareTest {

    @Test
    public void d1_sendFeedbackReadTheAnswerAndReply() {
        try (AppDriver app = meTab()) {
            MineRoutes feedback = MineRoutes.of(app.server);
            app.click("feed_back");
            assertTrue(app.current() instanceof HelpActivity);
            app.click("help_feedback");
            assertTrue(app.current() instanceof FeedbackActivity);
            app.type("feedback_content", "朗读时偶尔停顿").click("feedback_submit");
            // Submitting returns to the help screen once the submit answers, so the screen change
            // is polled.
            app.waitUntil(() -> app.current() instanceof HelpActivity, 3000);
            assertEquals(1, feedback.feedback().size());
            // The thread is the server's own JSON object, so answering it changes what the app
            // fetches next, and the user's later reply can be looked for in it.
            JsonObject thread = feedback.feedback().get(0);
            feedback.answer(thread, "已修复，请更新");
            app.click("help_my_feedback");
            assertTrue(app.current() instanceof MyFeedbackActivity);
            app.waitFor("朗读时偶尔停顿", 3000);
            assertTrue(app.shows("已修复，请更新"));
            // Tapping the thread's row opens the conversation screen, which must also show the
            // server's answer.
            app.tap("朗读时偶尔停顿");
            assertTrue(app.current() instanceof FeedbackTalkActivity);
            assertTrue(app.shows("已修复，请更新"));
            app.type("feed_input", "谢谢").click("send_feed");
            app.waitFor("谢谢", 3000);
            // The reply must both show locally and reach the server's thread.
            app.waitUntil(() -> thread.toString().contains("谢谢"), 3000);
        }
    }

    @Test
    public void d2_openTheHelpPages() {
        try (AppDriver app = meTab()) {
            app.click("use_help");
            assertTrue(app.current() instanceof com.calmenia.biblevip.home.activity.PublicWebActivity);
            // the help pages of this version, in the app's language, on the app's host
            String url = org.robolectric.Shadows.shadowOf((android.webkit.WebView) app.view("web_show")).getLastLoadedUrl();
            assertTrue(url, url.endsWith("/biblehelp/3.0.0/" + com.calmenia.biblevip.utils.LanguageUtil.getNowIso(com.calmenia.biblevip.utils.PersonPre.getSystemLanguage()) + ".html"));
            // the page is there to load
            try (java.io.InputStream page = new java.net.URL(url).openStream()) {
                assertTrue(new String(page.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).contains("<h1>帮助</h1>"));
            } catch (java.io.IOException e) {
                // An IOException becomes an AssertionError carrying the URL, so the test fails
                // with the address instead of ending in an error.
                throw new AssertionError(url, e);
            }
        }
    }

    @Test
    public void e1_shareTheAppCardWithMyQrCode() {
        try (AppDriver app = AppDriver.withServer()) {
            SettingsTest.loggedIn(app);
            app.click("img_share");
            assertTrue(app.current() instanceof UserShareActivity);
            assertTrue(app.shows("阅读章数") || app.shows("章"));
            // the QR code leads to this server's download page
            app.waitUntil(() -> (app.server.url() + "share/").equals(com.calmenia.biblevip.utils.PersonPre.getShareQrcode()), 3000);
            // the card holds the QR picture (sharing it hands the picture to WeChat or QQ, which this device lacks: no share button shows)
            assertTrue(((android.widget.ImageView) app.view("qr_img")).getDrawable() != null);
            assertTrue(!app.shows("微信") && !app.shows("QQ"));
        }
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the QR picture is read back
    public void e1_aVerseShareCardCarriesTheServersQrCode() throws Exception {
        try (AppDriver app = AppDriver.withServer()) {
            com.calmenia.biblevip.utils.PersonPre.saveFirstStatue(true);
            app.startLauncher();
            // The card is opened only after the start has saved this server's community QR link.
            app.waitUntil(() -> com.calmenia.biblevip.utils.PersonPre.getCommQrCode().startsWith(app.server.url()), 5000);
            app.click("last_read").waitFor("起初，神创造天地。", 5000);
            // Touching the verse selects it, and the share action opens its card. The wait for the
            // verse text on the card ensures the card is drawn before the picture is read.
            app.touch("神说：“要有光”，就有了光。").click("bible_share").waitFor("要有光", 5000);
            // The cast requires the QR image view to hold a BitmapDrawable.
            android.graphics.Bitmap qr = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) app.view("one_code_img")).getDrawable()).getBitmap();
            int[] pixels = new int[qr.getWidth() * qr.getHeight()];
            qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
            // as the card shows it on a light page: clear pixels are light, the dark ones (half-clear black) dark
            for (int i = 0; i < pixels.length; i++) pixels[i] = pixels[i] >>> 24 == 0 ? 0xffffffff : 0xff000000;
            // HybridBinarizer turns the luminance into black and white for QRCodeReader. decode
            // throws if no code is found, which fails the test.
            String text = new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
                    new com.google.zxing.RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
            assertTrue(text, text.startsWith(app.server.url() + "share/"));
        }
    }

    @Test
    public void e1_theVerseShareCardsQrCodeShowsWhenScrolledTo() {
        try (AppDriver app = AppDriver.withServer()) {
            com.calmenia.biblevip.utils.PersonPre.saveFirstStatue(true);
            app.startLauncher().click("last_read").waitFor("起初，神创造天地。", 5000);
            app.touch("神说：“要有光”，就有了光。").click("bible_share").waitFor("要有光", 5000);
            // a finger scrolls the card down to its QR picture: all of it shows
            android.view.View qr = app.view("one_code_img");
            ((android.widget.ScrollView) app.view("share_all")).scrollTo(0, qr.getTop());
            // Settling lets layout run, so the visible rect below reflects the scroll.
            app.settle();
            android.graphics.Rect shown = new android.graphics.Rect();
            // getLocalVisibleRect returns false when no part of the view shows, and a height equal
            // to the view's means no part is clipped. The rect is the failure message.
            assertTrue(shown.toString(), qr.getLocalVisibleRect(shown) && shown.height() == qr.getHeight());
        }
    }

    @Test
    public void e2_shareTheDownloadLink() {
        try (AppDriver app = meTab()) {
            app.click("download_share");
            assertTrue(app.current() instanceof DownloadShareActivity);
            // Only the prefix up to the time parameter is checked, because the time value is not
            // known in advance.
            String link = com.calmenia.biblevip.utils.PersonPre.getShareQrcode() + "downapp.html?time=";
            app.click("share_copy");
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) app.current().getSystemService(android.content.Context.CLIPBOARD_SERVICE);
            String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
            assertTrue(copied, copied.contains(link));
            app.click("share_more");
            // The latest intent sent outside the app is the share chooser.
            android.content.Intent chooser = app.outsideIntents().get(app.outsideIntents().size() - 1);
            assertEquals(android.content.Intent.ACTION_CHOOSER, chooser.getAction());
            // The chooser wraps the actual send intent in EXTRA_INTENT, and its text must begin
            // with the download link.
            android.content.Intent send = chooser.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
            assertTrue(send.getStringExtra(android.content.Intent.EXTRA_TEXT).startsWith(link));
        }
    }

    @Test
    public void e3_recommendedAppsAndTheirShareLink() {
        try (AppDriver app = meTab()) {
            app.click("recommended_apps");
            assertTrue(app.current() instanceof RecommendedAppsActivity);
            // the share button shows once the server gives the share page
            app.waitUntil(() -> app.view("pay_function").getVisibility() == android.view.View.VISIBLE, 3000);
            app.click("pay_function").click("layout_share_copy");
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) app.current().getSystemService(android.content.Context.CLIPBOARD_SERVICE);
            // The copied text is the label followed by the server's apps share page.
            assertEquals("推荐应用:" + app.server.url() + "share/apps.html", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        }
    }
}
