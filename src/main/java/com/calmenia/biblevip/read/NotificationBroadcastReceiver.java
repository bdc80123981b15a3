/*
 * Relays a notification action to EventBus: the "notification" string extra, null if absent,
 * becomes the payload of a MessageEvent tagged "notify", which is posted to the default bus.
 */
package com.calmenia.biblevip.read;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calmenia.biblevip.utils.MessageEvent;

import org.greenrobot.eventbus.EventBus;

public class NotificationBroadcastReceiver
        extends BroadcastReceiver {

    @Override
    public void onReceive(Context context,
                          Intent intent) {
        // 从intent获取通知类型
        String type = intent.getStringExtra("notification");

        // 创建一个消息事件对象
        MessageEvent messageEvent = new MessageEvent("notify",
                type);

        // 发送消息事件
        EventBus.getDefault()
                .post(messageEvent);
    }

}
