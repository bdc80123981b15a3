/*
 * Receives WeChat Pay results. initWidget, inherited from BaseBibleActivity, and onNewIntent pass
 * the Intent to IWXAPI, which calls onResp. For a pay response, the error code is posted as a
 * string in a MessageEvent tagged "we_chat_pay" on the default EventBus.
 */
package com.calmenia.biblevip.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.MessageEvent;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends BaseBibleActivity implements IWXAPIEventHandler {

    public IWXAPI api;
    public Gson gson;

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the Intent that was just delivered.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // 5: pay response; the error code is posted to subscribers
        if (resp.getType() == 5) {
            EventBus.getDefault().post(new MessageEvent("we_chat_pay", String.valueOf(resp.errCode)));
            // Only pay responses close the activity; requests and other response types leave it
            // open.
            finish();
        }
    }
}
