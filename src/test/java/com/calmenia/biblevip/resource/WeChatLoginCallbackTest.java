package com.calmenia.biblevip.resource;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.calmenia.biblevip.AppDriver;
import com.soldatix.biblealone.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * WeChat's callback entry for the application id (com.soldatix.biblealone.wxapi.WXEntryActivity), started as
 * the WeChat app starts it. A share result reaches it too: it asks nothing and closes. (An auth result goes on to
 * WeChat's own token host, which no stand-in serves.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WeChatLoginCallbackTest {

    @Test
    public void i_aShareResultIsTakenAndTheCallbackCloses() {
        try (AppDriver driver = AppDriver.withServer()) {
            int before = driver.server.requests().size();
            SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
            resp.errCode = 0;
            Activity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(resp)).setup().get();
            assertTrue(entry.isFinishing());
            assertFalse(driver.server.requests().size() > before);
        }
    }

    /** The intent the WeChat app sends back: the response's bundle, signed as the SDK checks it. */
    private static Intent fromWeChat(SendMessageToWX.Resp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String content = "weixin://sendresp", wechat = "com.tencent.mm";
        int sdkVersion = 0x28000000;
        return new Intent().setClassName(RuntimeEnvironment.getApplication(), WXEntryActivity.class.getName()).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", wechat)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, sdkVersion, wechat));
    }
}
