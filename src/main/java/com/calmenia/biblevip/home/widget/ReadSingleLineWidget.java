/*
 * Keeps a one-line reading widget in step with VoiceReadService. Broadcasts reach onReceive, which
 * sets updateType and rebuilds every placed instance through refreshWidgets, onUpdate and
 * updateWidget. It then applies the broadcast's payload on top of those fresh views. All display
 * state is static (title, loaded lines, current line index, last payload, widget id, RemoteViews),
 * so it outlives each short-lived receiver instance and is shared by every call in the process.
 * Button taps either start VoiceReadService through PendingIntents from createControlIntent, or
 * open WelcomeActivity in states where no title is known. A line is shown as "n.text", where n is
 * the line index plus one.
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
import android.util.Log;
import android.widget.RemoteViews;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.read.VoiceReadService;
import com.calmenia.biblevip.start.WelcomeActivity;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.httplib.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 阅读小插件
 */
public class ReadSingleLineWidget extends AppWidgetProvider {
    /**
     * Tag for the error-level log line that onReceive writes for each non-empty action.
     */
    public String logTag = ReadSingleLineWidget.class.getSimpleName();
    /**
     * Shared by every call. updateWidget replaces it with a new instance, while the other paths
     * add setters to whatever instance the last rebuild left, so their changes stack on top of it.
     */
    public static RemoteViews remoteViews;
    public BibleReadDao bibleReadDao;
    /**
     * Lines of the currently loaded content, filled by handleVoiceData or by the content.DATA
     * branch of onReceive. The list is replaced only when a new payload returns a non-empty list,
     * so a failed or empty load keeps the previous lines.
     */
    public static ArrayList<String> chapterLines = new ArrayList<>();
    /**
     * Position in chapterLines that is on screen. -1 means no line has been chosen yet, and
     * updateWidget and onEnabled then leave the text untouched.
     */
    public static int currentIndex = -1;

    /**
     * Expected as '%'-separated parts. The first part goes to read_title and the second to
     * read_type, so a non-empty value needs at least one '%'. It is overwritten only by non-empty
     * incoming titles, so the last title stays shown.
     */
    public static String currentTitle;
    /**
     * The last content payload string that was handled. An identical payload is skipped, so the
     * lines are reloaded (and the index reset to 0) only when the payload changes. It starts
     * empty, so the first non-empty payload always loads.
     */
    public static String lastData = "";

    public static int widgetId; // 记住当前插件ID

    public static int widgetState = -1; // 插件的状态 1是添加了插件 -1是还未添加


    /**
     * Chooses the play icon that updateWidget draws: 1 keeps widget_pause_white, 2 switches to
     * widget_play_white, and 0 leaves the pause default. onReceive sets it before refreshing and
     * resets it to 0 after each non-empty action. An update that does not come through these
     * actions therefore normally sees 0.
     */
    public static int updateType = 0;


    /**
     * Tap target that launches WelcomeActivity with bridge_type 4. From Android 12 a PendingIntent
     * must declare its mutability, hence FLAG_IMMUTABLE there. Below that, FLAG_UPDATE_CURRENT lets
     * the intent be sent repeatedly.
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

    // get dao
    public BibleReadDao getBibleReadDao() {
        // Created lazily on first use. The cache is an instance field, not static, so it lasts
        // only as long as this receiver object.
        if (bibleReadDao == null) {
            bibleReadDao = new BibleReadDao();
        }
        return bibleReadDao;
    }

    // 控制器交互事件
    public final PendingIntent createControlIntent(Context context, int actionType) {
        // All three buttons use request code 0. PendingIntent matching compares the Intent action,
        // so each button still gets its own PendingIntent, and FLAG_UPDATE_CURRENT only refreshes
        // the one with the same action. Any other actionType leaves the intent with no action.
        Intent intent = new Intent();
        intent.setClass(context, VoiceReadService.class);
        switch (actionType) {
            case 0: // 上一篇
                intent.setAction("com.zn.bible.content.CLICK.PRE");
                break;
            case 1: // 播放/暂停
                intent.setAction("com.zn.bible.content.CLICK.PLAY");
                break;
            case 2: // 下一篇
                intent.setAction("com.zn.bible.content.CLICK.NEXT");
                break;
        }

        // From Android 12 the service is started as a foreground service, which must then call
        // startForeground promptly. Earlier versions start it as a plain service. FLAG_IMMUTABLE
        // is required from Android 12.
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
     * Re-renders every placed instance by looking up this provider's ids and routing them through
     * onUpdate. With no instances nothing runs. Any exception is printed rather than thrown, so
     * onReceive carries on with its payload handling.
     */
    public final void refreshWidgets(Context context) {
        try {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context.getApplicationContext());
            ComponentName thisWidget = new ComponentName(
                    context.getApplicationContext(),
                    ReadSingleLineWidget.class
            );
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            if (appWidgetIds != null && appWidgetIds.length > 0) {
                onUpdate(context, appWidgetManager, appWidgetIds);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles DATA.SEND. It reads title, content payload, chosen line and play state from the
     * extras, merges them into the static state, and pushes the result to the single id held in
     * widgetId.
     */
    public final void handleVoiceData(Context context, Intent intent) {
        boolean playState = intent.getBooleanExtra("com.zn.bible.voice.read", false);
        String data = intent.getStringExtra("com.zn.bible.voice.title");
        // This is -1 when the extra is absent, which below means "do not move the line".
        int index1 = intent.getIntExtra("com.zn.bible.voice.choose", -1);
        String indexData = intent.getStringExtra("com.zn.bible.voice.data");

        if (!TextUtils.isEmpty(data)) {
            currentTitle = data;
        }

        List<String> contents = new ArrayList<>();
        // The payload has three '%'-separated parts: the first is passed as a string, the second
        // and third are parsed as ints, so "x%3%5" gives ("x", 3, 5). lastData is recorded before
        // parsing, so a payload that fails to parse is not retried. The failure is printed and
        // contents stays empty.
        if (!TextUtils.isEmpty(indexData) && !lastData.equals(indexData)) {
            lastData = indexData;
            try {
                contents.addAll(getBibleReadDao().getBookChapterContents(
                        indexData.split("%")[0],
                        Integer.parseInt(indexData.split("%")[1]),
                        Integer.parseInt(indexData.split("%")[2])
                ));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The refreshWidgets call that onReceive makes first normally sets this already. It is
        // created here only when no widget instance exists.
        if (remoteViews == null) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.read_single_line_widget);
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

        // A freshly loaded list always restarts at its first line, shown as "1." plus the line,
        // and index1 is ignored on this pass.
        if (!contents.isEmpty()) {
            chapterLines.clear();
            chapterLines.addAll(contents);
            currentIndex = 0;
            String content = chapterLines.get(0);
            String contentWithNumber = "1." + content;
            remoteViews.setTextViewText(R.id.read_show_text, contentWithNumber);
        } else {
            // Only an index that is valid and has changed moves the display. An index past the end
            // is clamped to the last line: with 10 lines, index1 12 sets currentIndex to 9 and
            // shows "10.<line>".
            if (!chapterLines.isEmpty() && index1 != currentIndex && index1 > -1) {
                currentIndex = index1;
                if (index1 >= chapterLines.size()) {
                    currentIndex = chapterLines.size() - 1;
                }
                String content = chapterLines.get(currentIndex);
                String indexNumber = currentIndex + 1 + "";
                String contentWithNumber = indexNumber + "." + content;
                remoteViews.setTextViewText(R.id.read_show_text, contentWithNumber);
            }
        }

        // true shows widget_play_white and false shows widget_pause_white. This replaces the icon
        // that updateWidget picked from updateType during the preceding refresh.
        remoteViews.setImageViewResource(R.id.read_play,
                playState ? R.drawable.widget_play_white : R.drawable.widget_pause_white);

        // update
        try {
            // Only widgetId is updated, which is the last id passed to updateWidget. With several
            // instances, the others keep the refreshed views without this payload.
            AppWidgetManager.getInstance(context).updateAppWidget(widgetId, remoteViews);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public final void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        widgetState = 1;
        // A new RemoteViews drops the setters made by earlier broadcasts, so everything that
        // should stay visible must be reapplied below from static state.
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.read_single_line_widget);

        // 设置点击事件
        if (!TextUtils.isEmpty(currentTitle)) {
            remoteViews.setTextViewText(R.id.read_title, currentTitle.split("%")[0]);
            remoteViews.setTextViewText(R.id.read_type, currentTitle.split("%")[1]);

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


        remoteViews.setImageViewResource(R.id.notify_icon, R.drawable.wd_rect_radius_logo);

        if (!chapterLines.isEmpty()) {
            if (currentIndex != -1) {
                // When currentIndex is within the list, the text is "n.line". If it is beyond the
                // end, only the number is shown: index 4 with 3 lines gives "5".
                String content = currentIndex < chapterLines.size() ? "." + chapterLines.get(currentIndex) : "";
                String indexNumber = currentIndex + 1 + "";
                String contentWithNumber = indexNumber + content;
                remoteViews.setTextViewText(R.id.read_show_text, contentWithNumber);
            }
        }

        // Pause is the default icon. The switch below changes it only when updateType is 2.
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

        // During an onUpdate loop this is overwritten for each id, so it ends as the last id,
        // which handleVoiceData later targets.
        widgetId = appWidgetId;
        // update
        try {
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDisabled(Context context) {
        // Runs when the last instance is removed. Only the state flag changes here, and the static
        // title and lines remain.
        super.onDisabled(context);
        // 插件全部被删除时调用
        widgetState = -1;
    }

    @Override
    public void onEnabled(Context context) {
        // 当该 Widget 第一次添加到桌面时调用
        super.onEnabled(context);
        // Marks the widget as present and paints it from whatever static state survives in the
        // process.
        widgetState = 1;
        if (remoteViews == null) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.read_single_line_widget);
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

        // Shows the remembered line as "n.line", using the same numbering as the other paths.
        if (!chapterLines.isEmpty() && currentIndex != -1) {
            String content = chapterLines.get(currentIndex);
            String indexNumber = currentIndex + 1 + "";
            String contentWithNumber = indexNumber + "." + content;
            remoteViews.setTextViewText(R.id.read_show_text, contentWithNumber);
        }

        // Updates every instance of this provider through its ComponentName rather than through
        // widgetId.
        ComponentName thisWidget = new ComponentName(context, ReadSingleLineWidget.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(thisWidget, remoteViews);
        // Posts "read_widget_start" on the default EventBus so that subscribers learn the widget
        // was added.
        EventBus.getDefault().post(new MessageEvent("read_widget_start"));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super dispatches the standard widget broadcasts to onUpdate, onEnabled and onDisabled
        // before the custom actions below are checked.
        super.onReceive(context, intent);
        Logger.d("test", "onReceive: " + intent.getAction());
        if (!TextUtils.isEmpty(intent.getAction())) {
            Log.e(logTag, "onReceive: " + intent.getAction());
            switch (intent.getAction()) {
                // Each custom action first sets updateType and refreshes all instances, so the
                // payload handling that follows writes into the views just rebuilt.
                case "com.zn.bible.DATA.update":
                    updateType = 1;
                    refreshWidgets(context);
                    break;
                case "com.zn.bible.DATA.SEND":
                    updateType = 2;
                    refreshWidgets(context);
                    handleVoiceData(context, intent);
                    break;
                // Same flow as handleVoiceData, but it reads BIBLE_VIPwidget_ extras, uses a
                // two-part payload with getPositionContents, and pushes to every instance via
                // ComponentName instead of widgetId.
                case "com.zn.bible.content.DATA":
                    updateType = 2;
                    refreshWidgets(context);

                    boolean playState = intent.getBooleanExtra("BIBLE_VIPwidget_read", false);
                    String data = intent.getStringExtra("BIBLE_VIPwidget_title");
                    if (!TextUtils.isEmpty(data)) {
                        currentTitle = data;
                    }
                    int index1 = intent.getIntExtra("BIBLE_VIPwidget_choose", -1);
                    String indexData = intent.getStringExtra("BIBLE_VIPwidget_content");

                    List<String> contents = new ArrayList<>();
                    // The payload has the form "s%n": the first part is passed as a string and the
                    // second is parsed as an int. Duplicates are skipped through lastData just as
                    // in handleVoiceData.
                    if (!TextUtils.isEmpty(indexData) && !lastData.equals(indexData)) {
                        lastData = indexData;
                        try {
                            contents.addAll(getBibleReadDao().getPositionContents(
                                    indexData.split("%")[0], Integer.parseInt(indexData.split("%")[1])
                            ));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (remoteViews == null) {
                        remoteViews = new RemoteViews(context.getPackageName(), R.layout.read_single_line_widget);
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

                        // 设置点击事件
                        remoteViews.setOnClickPendingIntent(R.id.read_pre, createOpenAppIntent(context));
                        remoteViews.setOnClickPendingIntent(R.id.read_play, createOpenAppIntent(context));
                        remoteViews.setOnClickPendingIntent(R.id.read_next, createOpenAppIntent(context));
                        remoteViews.setOnClickPendingIntent(R.id.all_container, createOpenAppIntent(context));
                    }

                    if (!contents.isEmpty()) {
                        chapterLines.clear();
                        chapterLines.addAll(contents);
                        currentIndex = 0;
                        String content = chapterLines.get(0);
                        String contentWithNumber = "1." + content;
                        remoteViews.setTextViewText(R.id.read_show_text, contentWithNumber);
                    } else {
                        // Any index other than -1 that differs from currentIndex is applied, and
                        // it is clamped to the last line when too large.
                        if (!chapterLines.isEmpty() && index1 != currentIndex && index1 != -1) {
                            currentIndex = index1;
                            if (index1 >= chapterLines.size()) {
                                currentIndex = chapterLines.size() - 1;
                            }
                            String content = chapterLines.get(currentIndex);
                            String indexNumber = currentIndex + 1 + "";
                            String contentWithNumber = indexNumber + "." + content;
                            remoteViews.setTextViewText(R.id.read_show_text, contentWithNumber);
                        }
                    }

                    remoteViews.setImageViewResource(R.id.read_play,
                            playState ? R.drawable.widget_play_white : R.drawable.widget_pause_white);
                    // update
                    try {
                        AppWidgetManager.getInstance(context).updateAppWidget(
                                new ComponentName(context, ReadSingleLineWidget.class), remoteViews);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
            // Runs after every non-empty action, matched or not, so updateType only affects the
            // refreshes triggered inside this call.
            updateType = 0;
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // 更新全部插件，一次可能存在多个插件，逐个更新
        for (int appWidgetId : appWidgetIds) {
            // Called both by the system and by refreshWidgets. Each id is rebuilt independently
            // from the same static state.
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }


}
