/*
 * Sets up the StarrySky playback notification. Tapping it opens MainActivity with a bundle holding
 * bridge_type "3". The play/pause, close, previous and next buttons each send a broadcast built by
 * MyApp.getActionPendingIntent with its action string. Used as a Kotlin Function1 that changes the
 * given builder and returns it.
 */
package com.calmenia.biblevip;

import android.os.Bundle;

import com.lzx.starrysky.notification.NotificationConfig;

import kotlin.jvm.functions.Function1;

class StarrySkyConfigurer implements Function1<NotificationConfig.Builder, NotificationConfig.Builder> {

    /**
     * Must be set before invoke runs, because each button's PendingIntent is created through this
     * instance.
     */
    public MyApp app;

    @Override
    public NotificationConfig.Builder invoke(NotificationConfig.Builder builder) {
        //这里设置 Activity，通知栏点击跳入应用打开的 Activity
        builder.setTargetClass("com.calmenia.biblevip.MainActivity");
        Bundle bundle = new Bundle();
        bundle.putString("bridge_type","3");
        builder.setTargetClassBundle(bundle);
        builder.setPendingIntentMode(0);

        //以下均为通知栏按钮点击事件
        //播放 和 暂停 播放之间切换
        builder.setPlayOrPauseIntent(
                MyApp.getActionPendingIntent(app,
                        MyApp.getApp(), "ACTION_PLAY_OR_PAUSE"));
        //关闭（注意是通知栏关闭按钮）
        builder.setCloseIntent(
                MyApp.getActionPendingIntent(app,
                        MyApp.getApp(), "ACTION_CLOSE"));
        //上一首
        builder.setPreIntent(
                MyApp.getActionPendingIntent(app,
                        MyApp.getApp(), "ACTION_PRE"));

        //下一首
        builder.setNextIntent(
                MyApp.getActionPendingIntent(app,
                        MyApp.getApp(), "ACTION_NEXT"));

        builder.setSmallIconRes(R.drawable.wd_rect_radius_logo);

        return builder;
    }
}
