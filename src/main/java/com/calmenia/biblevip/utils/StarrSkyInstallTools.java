/*
 * Configures the StarrySky audio player and a media notification whose buttons send broadcasts to
 * NotificationReceiver. A single eagerly created instance is reached through getInstallTools, and
 * initStarrSky is called with the Application. It first builds the notification config and then
 * passes it into the player's global config chain. getAudioNotification fills a Kotlin builder
 * lambda, and getPendingIntent turns each action string into a broadcast PendingIntent.
 */
package com.calmenia.biblevip.utils;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lzx.starrysky.StarrySky;
import com.lzx.starrysky.notification.NotificationConfig;
import com.lzx.starrysky.notification.imageloader.ImageLoaderCallBack;
import com.lzx.starrysky.notification.imageloader.ImageLoaderStrategy;
import com.calmenia.biblevip.NotificationReceiver;
import com.calmenia.biblevip.R;
import com.calmenia.httplib.utils.Logger;

import kotlin.jvm.functions.Function1;

public class StarrSkyInstallTools {
    public boolean isInit = true;

    /**
     * Created when the class loads; the private constructor leaves this as the only instance.
     */
    public static StarrSkyInstallTools installTools = new StarrSkyInstallTools();

    private StarrSkyInstallTools() {
    }

    public static StarrSkyInstallTools getInstallTools() {
        return installTools;
    }
    public void initStarrSky(Application app) {
        Logger.d("test", "initStarrSky");
        // The flag is only cleared, never checked, so the StarrySky setup below runs again on
        // every call.
        if (isInit) {
            isInit = false;
        }

        // Built before the chain because apply() takes the finished config; the cache limit below
        // is 512*1024*1024 = 536,870,912 bytes, kept long by the L suffix.
        NotificationConfig audioNotification = getAudioNotification(app);
        //播放器全局配置，音频缓存放在下载目录下
        StarrySky.init(app)
                .setDebug(true)
                .F(false)
                .L(true)
                .setOpenCache(false)
                .setCacheDestFileDir(AppConstants.downloadHome + "/audiocache/")
                .setCacheMaxBytes(512 * 1024 * 1024L)
                .setImageLoader(new ImageLoaderStrategy() {
                    @Override
                    public void loadImage(@NonNull Context context, @Nullable String url, @NonNull ImageLoaderCallBack callBack) {

                    }
                })
                .setNotificationSwitch(true)
                .setNotificationType(2)
                .setNotificationConfig(audioNotification)
                .apply();
    }
    //音乐通知栏展示的自定义配置
    private NotificationConfig getAudioNotification(Application app) {
        // StarrySky asks for a Function1 that fills in and returns the builder it is given; the
        // lambda captures app so each button's PendingIntent is built from the Application
        // context.
        return NotificationConfig.create(new Function1<NotificationConfig.Builder, NotificationConfig.Builder>() {
            @Override
            public NotificationConfig.Builder invoke(NotificationConfig.Builder builder) {
                String name="com.calmenia.biblevip.MainActivity";
                builder.setTargetClass(name);
                Bundle bundle = new Bundle();
                bundle.putString("bridge_type","3");
                //传递一些参数
                builder.setTargetClassBundle(bundle);
                builder.setPendingIntentMode(0);
                // All four buttons share request code 0 and differ only in action, which is enough
                // for Android to keep them as separate PendingIntents.
                builder.setPlayOrPauseIntent(getPendingIntent(app, ACTION_PLAY_OR_PAUSE));
                builder.setCloseIntent(getPendingIntent(app, ACTION_CLOSE));
                //上一首按钮
                builder.setPreIntent(getPendingIntent(app, ACTION_PRE));
                //下一首按钮
                builder.setNextIntent(getPendingIntent(app, ACTION_NEXT));
                builder.setSmallIconRes(R.drawable.wd_rect_radius_logo);
                return builder;
            }
        });
    }
    //音频通知栏上的按钮
    private PendingIntent getPendingIntent(Context context, String action) {
        Intent intent = new Intent(action);
        intent.setClass(context, NotificationReceiver.class);
        // From API 31 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is added
        // there; FLAG_CANCEL_CURRENT replaces any earlier matching intent.
        if (Build.VERSION.SDK_INT >= 31) {
            return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
    }



    /**
     * Instance fields, set when the singleton is constructed, so they already hold their values
     * when initStarrSky reaches getPendingIntent.
     */
    public final String ACTION_PLAY_OR_PAUSE = "ACTION_PLAY_OR_PAUSE";//暂停
    public final String ACTION_NEXT = "ACTION_NEXT";//下一首
    public final String ACTION_PRE = "ACTION_PRE";//上一首
    public final String ACTION_CLOSE = "ACTION_CLOSE";//关闭
    public final String ACTION_INTO = "ACTION_INTO";//面页
}
