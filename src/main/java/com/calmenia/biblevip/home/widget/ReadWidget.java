/*
 * Drives a reading widget that shows a title, a type and play controls but no line text. onReceive
 * sets updateType and rebuilds each instance through refreshWidgets, onUpdate and updateWidget. It
 * then applies the broadcast's title and play state to the shared static RemoteViews and pushes
 * them to widgetId. Title, views, widget id, status and updateType are static, so they persist
 * across receiver instances. Control taps start VoiceReadService with com.zn.bible.CLICK.*
 * actions, which differ from the com.zn.bible.content.CLICK.* actions used by
 * ReadSingleLineWidget.
 */
package com.calmenia.biblevip.home.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.read.VoiceReadService;
import com.calmenia.biblevip.start.WelcomeActivity;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;

import org.greenrobot.eventbus.EventBus;

public class ReadWidget extends AppWidgetProvider {
    public String className = ReadWidget.class.getSimpleName();
    /**
     * Shared by every call. updateWidget replaces it, while handleVoiceData, onEnabled and the
     * DATA branch add setters to the current instance.
     */
    public static RemoteViews remoteViews;
    public static int widgetId; // 记住当前插件ID
    public static int widgetStatus = -1; // 插件的状态 1是添加了插件 -1是还未添加

    /**
     * Set by refreshWidgets. It is a per-instance field, so it lives only as long as this receiver
     * object.
     */
    public AppWidgetManager appWidgetManager;

    /**
     * 1 after DATA.update, and 2 after DATA.SEND or DATA. updateWidget maps 2 to widget_play_white
     * and any other value to widget_pause_white. onReceive resets it to 0 after each non-empty
     * action.
     */
    public static int updateType;

    /**
     * Expected as '%'-separated parts. read_title gets the first part and read_type the second, so
     * a non-empty title needs at least one '%'. Only non-empty incoming titles replace it.
     */
    public static String currentTitle;


    /**
     * Launches WelcomeActivity with bridge_type 4. From Android 12 a PendingIntent must declare
     * its mutability, hence FLAG_IMMUTABLE. Below that, FLAG_UPDATE_CURRENT lets it be sent repeatedly.
     */
    public final PendingIntent createOpenAppIntent(Context context) {
        Intent launchIntent = new Intent(context, WelcomeActivity.class);
        launchIntent.putExtra("bridge_type", 4);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return PendingIntent.getActivity(
                    context,
                    0,
                    launchIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
        } else {
            return PendingIntent.getActivity(
                    context,
                    0,
                    launchIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );
        }
    }

    // 控制器交互事件
    public final PendingIntent createControlIntent(Context context, int actionType) {
        // All three buttons use request code 0. PendingIntent matching compares the action, so
        // each button keeps its own PendingIntent. An unknown actionType leaves the intent with no
        // action.
        Intent intent = new Intent();
        intent.setClass(context, VoiceReadService.class);
        switch (actionType) {
            case 0: // 上一篇
                intent.setAction("com.zn.bible.CLICK.PRE");
                break;
            case 1: // 播放/暂停
                intent.setAction("com.zn.bible.CLICK.PLAY");
                break;
            case 2: // 下一篇
                intent.setAction("com.zn.bible.CLICK.NEXT");
                break;
        }

        // From Android 12 the service is started as a foreground service, which must call
        // startForeground promptly. Earlier versions start it as a plain service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return PendingIntent.getForegroundService(
                    context,
                    0,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
        } else {
            return PendingIntent.getService(
                    context,
                    0,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );
        }
    }

    /**
     * Looks up all ids of this provider and rebuilds them through onUpdate, doing nothing when
     * none are placed. Unlike ReadSingleLineWidget, exceptions here are not caught and propagate
     * to onReceive.
     */
    public final void refreshWidgets(Context context) {
        appWidgetManager = AppWidgetManager.getInstance(context.getApplicationContext());
        ComponentName thisWidget = new ComponentName(
                context.getApplicationContext(),
                ReadWidget.class
        );
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        if (appWidgetIds != null && appWidgetIds.length > 0) {
            onUpdate(context, appWidgetManager, appWidgetIds);
        }
    }

    /**
     * Handles DATA.SEND. It uses only the title and play-state extras, wires the buttons, sets the
     * play icon and pushes the views to widgetId.
     */
    public final void handleVoiceData(Context context, Intent intent) {
        boolean playState = intent.getBooleanExtra("com.zn.bible.voice.read", false);
        String data = intent.getStringExtra("com.zn.bible.voice.title");
        if (!TextUtils.isEmpty(data)) {
            currentTitle = data;
        }

        // The refresh that onReceive performs first normally sets this already. It is created here
        // only when no instance exists.
        if (remoteViews == null) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.read_widget);
        }


        // 设置点击事件
        if (!TextUtils.isEmpty(currentTitle)) {
            remoteViews.setTextViewText(R.id.read_title, currentTitle.split("%")[0]);
            remoteViews.setTextViewText(R.id.read_type, currentTitle.split("%")[1]);

            remoteViews.setOnClickPendingIntent(R.id.read_pre,
                    createControlIntent(context, 0));
            remoteViews.setOnClickPendingIntent(R.id.read_play,
                    createControlIntent(context, 1));
            remoteViews.setOnClickPendingIntent(R.id.read_next,
                    createControlIntent(context, 2));
            remoteViews.setOnClickPendingIntent(R.id.all_container, createOpenAppIntent(context));
        } else {
            // Without a title, the controls are wired only once PersonPre reports that voice is
            // initialised. Otherwise every target opens the app.
            if (PersonPre.isInitVoice()) {
                remoteViews.setOnClickPendingIntent(R.id.read_pre,
                        createControlIntent(context, 0));
                remoteViews.setOnClickPendingIntent(R.id.read_play,
                        createControlIntent(context, 1));
                remoteViews.setOnClickPendingIntent(R.id.read_next,
                        createControlIntent(context, 2));
                remoteViews.setOnClickPendingIntent(R.id.all_container, createOpenAppIntent(context));
            } else {
                // 设置点击事件
                remoteViews.setOnClickPendingIntent(R.id.read_pre, createOpenAppIntent(context));
                remoteViews.setOnClickPendingIntent(R.id.read_play, createOpenAppIntent(context));
                remoteViews.setOnClickPendingIntent(R.id.read_next, createOpenAppIntent(context));
                remoteViews.setOnClickPendingIntent(R.id.all_container, createOpenAppIntent(context));
            }
        }

        // true shows widget_play_white and false shows widget_pause_white. This replaces the icon
        // that updateWidget picked from updateType.
        remoteViews.setImageViewResource(R.id.read_play,
                playState ? R.drawable.widget_play_white : R.drawable.widget_pause_white);

        // update
        try {
            // Only the id stored in widgetId is updated, which is the last id that updateWidget
            // saw.
            AppWidgetManager.getInstance(context).updateAppWidget(widgetId, remoteViews);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public final void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        widgetStatus = 1;
        // Fresh views drop earlier setters, so title, targets and icons are all reapplied from
        // static state below.
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.read_widget);

        // 设置点击事件
        if (!TextUtils.isEmpty(currentTitle)) {
            remoteViews.setTextViewText(R.id.read_title, currentTitle.split("%")[0]);
            remoteViews.setTextViewText(R.id.read_type, currentTitle.split("%")[1]);

            remoteViews.setOnClickPendingIntent(R.id.read_pre, createControlIntent(context, 0));
            remoteViews.setOnClickPendingIntent(R.id.read_play, createControlIntent(context, 1));
            remoteViews.setOnClickPendingIntent(R.id.read_next, createControlIntent(context, 2));
            remoteViews.setOnClickPendingIntent(R.id.all_container, createOpenAppIntent(context));
        } else {
            // Unlike ReadSingleLineWidget.updateWidget, this path also checks PersonPre when there
            // is no title.
            if (PersonPre.isInitVoice()) {
                remoteViews.setOnClickPendingIntent(R.id.read_pre, createControlIntent(context, 0));
                remoteViews.setOnClickPendingIntent(R.id.read_play, createControlIntent(context, 1));
                remoteViews.setOnClickPendingIntent(R.id.read_next, createControlIntent(context, 2));
                remoteViews.setOnClickPendingIntent(R.id.all_container, createOpenAppIntent(context));
            } else {
                // 设置点击事件
                remoteViews.setOnClickPendingIntent(R.id.read_pre, createOpenAppIntent(context));
                remoteViews.setOnClickPendingIntent(R.id.read_play, createOpenAppIntent(context));
                remoteViews.setOnClickPendingIntent(R.id.read_next, createOpenAppIntent(context));
                remoteViews.setOnClickPendingIntent(R.id.all_container, createOpenAppIntent(context));
            }
        }


        // Pause is the default icon. Only updateType 2 switches it to play.
        remoteViews.setImageViewResource(R.id.read_play, R.drawable.widget_pause_white);
        // 点击播放/暂停按钮的更新
        switch (updateType) {
            case 1:
                remoteViews.setImageViewResource(R.id.read_play, R.drawable.widget_pause_white);
                break;
            case 2:
                remoteViews.setImageViewResource(R.id.read_play, R.drawable.widget_play_white);
                break;
        }

        remoteViews.setImageViewResource(R.id.notify_icon, R.drawable.wd_rect_radius_logo);
        // Overwritten for each id in an onUpdate loop, so it ends as the last id, which the other
        // paths push to.
        widgetId = appWidgetId;
        // update
        try {
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does not call super. Only the status flag changes, and the static title stays.
     */
    @Override
    public void onDisabled(Context context) {
        // 插件全部被删除时调用
        widgetStatus = -1;
    }

    /**
     * Reuses the static views and pushes them to widgetId, which is the id last stored by
     * updateWidget and 0 if none has run yet in this process. It then marks the widget present and
     * posts read_widget_start.
     */
    @Override
    public void onEnabled(Context context) {
        // 当该 Widget 第一次添加到桌面时调用
        if (remoteViews == null) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.read_widget);
        }

        if (!TextUtils.isEmpty(currentTitle)) {
            remoteViews.setTextViewText(R.id.read_title, currentTitle.split("%")[0]);
            remoteViews.setTextViewText(R.id.read_type, currentTitle.split("%")[1]);

            remoteViews.setOnClickPendingIntent(R.id.read_pre,
                    createControlIntent(context, 0));
            remoteViews.setOnClickPendingIntent(R.id.read_play,
                    createControlIntent(context, 1));
            remoteViews.setOnClickPendingIntent(R.id.read_next,
                    createControlIntent(context, 2));
            remoteViews.setOnClickPendingIntent(R.id.all_container, createOpenAppIntent(context));
        } else {
            if (PersonPre.isInitVoice()) {
                remoteViews.setOnClickPendingIntent(R.id.read_pre,
                        createControlIntent(context, 0));
                remoteViews.setOnClickPendingIntent(R.id.read_play,
                        createControlIntent(context, 1));
                remoteViews.setOnClickPendingIntent(R.id.read_next,
                        createControlIntent(context, 2));
                remoteViews.setOnClickPendingIntent(R.id.all_container, createOpenAppIntent(context));
            } else {
                // 设置点击事件
                remoteViews.setOnClickPendingIntent(R.id.read_pre, createOpenAppIntent(context));
                remoteViews.setOnClickPendingIntent(R.id.read_play, createOpenAppIntent(context));
                remoteViews.setOnClickPendingIntent(R.id.read_next, createOpenAppIntent(context));
                remoteViews.setOnClickPendingIntent(R.id.all_container, createOpenAppIntent(context));
            }
        }

        AppWidgetManager.getInstance(context).updateAppWidget(widgetId, remoteViews);
        widgetStatus = 1;

        // Posts "read_widget_start" on the default EventBus so that subscribers learn the widget
        // was added.
        EventBus.getDefault().post(new MessageEvent("read_widget_start"));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super dispatches the standard widget broadcasts to onUpdate, onEnabled and onDisabled
        // before the custom actions are checked.
        super.onReceive(context, intent);
        if (intent.getAction() != null) {
            switch (intent.getAction()) {
                // Each custom action sets updateType and refreshes all instances first, so the
                // handling that follows edits the views just rebuilt.
                case "com.zn.bible.DATA.update":
                    updateType = 1;
                    refreshWidgets(context);
                    break;
                case "com.zn.bible.DATA.SEND":
                    updateType = 2;
                    refreshWidgets(context);
                    handleVoiceData(context, intent);
                    break;
                // Inline counterpart of handleVoiceData that reads BIBLE_VIPwidget_ extras. Only
                // the title and play state are used.
                case "com.zn.bible.DATA":
                    updateType = 2;
                    refreshWidgets(context);

                    boolean playState = intent.getBooleanExtra("BIBLE_VIPwidget_read", false);
                    String data = intent.getStringExtra("BIBLE_VIPwidget_title");
                    if (!TextUtils.isEmpty(data)) {
                        currentTitle = data;
                    }
                    if (remoteViews == null) {
                        remoteViews = new RemoteViews(context.getPackageName(), R.layout.read_widget);
                    }

                    // 设置点击事件
                    if (!TextUtils.isEmpty(currentTitle)) {
                        remoteViews.setTextViewText(R.id.read_title, currentTitle.split("%")[0]);
                        remoteViews.setTextViewText(R.id.read_type, currentTitle.split("%")[1]);

                        remoteViews.setOnClickPendingIntent(R.id.read_pre,
                                createControlIntent(context, 0));
                        remoteViews.setOnClickPendingIntent(R.id.read_play,
                                createControlIntent(context, 1));
                        remoteViews.setOnClickPendingIntent(R.id.read_next,
                                createControlIntent(context, 2));
                        remoteViews.setOnClickPendingIntent(R.id.all_container, createOpenAppIntent(context));
                    } else {
                        if (PersonPre.isInitVoice()) {
                            remoteViews.setOnClickPendingIntent(R.id.read_pre,
                                    createControlIntent(context, 0));
                            remoteViews.setOnClickPendingIntent(R.id.read_play,
                                    createControlIntent(context, 1));
                            remoteViews.setOnClickPendingIntent(R.id.read_next,
                                    createControlIntent(context, 2));
                            remoteViews.setOnClickPendingIntent(R.id.all_container, createOpenAppIntent(context));
                        } else {
                            // 设置点击事件
                            remoteViews.setOnClickPendingIntent(R.id.read_pre, createOpenAppIntent(context));
                            remoteViews.setOnClickPendingIntent(R.id.read_play, createOpenAppIntent(context));
                            remoteViews.setOnClickPendingIntent(R.id.read_next, createOpenAppIntent(context));
                            remoteViews.setOnClickPendingIntent(R.id.all_container, createOpenAppIntent(context));
                        }

                    }

                    // Play-state mapping is the same as in handleVoiceData, and it overrides the
                    // icon chosen during the refresh.
                    remoteViews.setImageViewResource(R.id.read_play,
                            playState ? R.drawable.widget_play_white : R.drawable.widget_pause_white);

                    // update
                    try {
                        AppWidgetManager.getInstance(context).updateAppWidget(widgetId, remoteViews);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
            // Reset after each non-empty action, so updateType only affects the refresh triggered
            // inside this call.
            updateType = 0;
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // 更新全部插件，一次可能存在多个插件，逐个更新
        for (int appWidgetId : appWidgetIds) {
            // Called by the system and by refreshWidgets. Each id is rebuilt from the same static
            // state.
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }
}
