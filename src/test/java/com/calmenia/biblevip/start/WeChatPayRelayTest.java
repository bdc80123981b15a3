/*
 * Starts WXPayEntryActivity with an intent shaped like the one the WeChat app sends back and
 * listens on the default EventBus for what it relays. The test registers itself before building
 * the activity and unregisters in finally, so a failed test leaves no subscriber behind. onEvent
 * keeps, in order, the other field of each we_chat_pay message.
 */
package com.calmenia.biblevip.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.calmenia.biblevip.AppDriver;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** WeChat hands the pay result to the app's pay entry, which relays its code to the pay screen and closes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WeChatPayRelayTest {
    /**
     * Filled by onEvent while the activity is set up, and read right after setup.
     */
    private final List<String> relayed = new ArrayList<>();

    @Subscribe
    public void onEvent(MessageEvent event) {
        // Other messages on the bus are ignored, so only the relayed pay code is kept.
        if ("we_chat_pay".equals(event.getMessage())) relayed.add(event.getOther());
    }

    @Test
    public void e4b_payResultIsRelayed() {
        AppDriver driver = AppDriver.withServer();
        EventBus.getDefault().register(this);
        try {
            Activity entry = Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat(0)).setup().get();
            // errCode 0 is relayed as the string "0", once, and the entry screen finishes by
            // itself.
            assertEquals(List.of("0"), relayed);
            assertTrue(entry.isFinishing());
        } finally {
            EventBus.getDefault().unregister(this);
            driver.close();
        }
    }

    /** The intent the WeChat app sends back after a payment: the response's bundle, signed as the SDK checks it. */
    private static Intent fromWeChat(int errCode) {
        // errCode is the only field set; toBundle writes the response into the extras.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String content = "weixin://sendresp", wechat = "com.tencent.mm";
        int sdkVersion = 0x28000000;
        // The _mmessage_checksum extra takes the same content, SDK version and package strings
        // that the other _mmessage extras carry.
        return ExternalEntryTest.entry(WXPayEntryActivity.class).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", wechat)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, sdkVersion, wechat));
    }
}
