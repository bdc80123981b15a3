/*
 * Runs a home-screen widget that shows a title, a scrolling list of text lines and
 * previous/play/next buttons. Broadcasts arrive in onReceive. The two data actions split a
 * %-separated reference, load lines through BibleReadDao, and store them in the static contents
 * list along with chosenIndex. Every placed instance is then rebuilt through updateWidgets,
 * onUpdate and updateWidget. Static fields carry the state from one broadcast to the next, and
 * playState is set before each rebuild and reset at the end of onReceive except on an early
 * return.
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
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.httplib.utils.Logger;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class ReadContentWidget extends AppWidgetProvider {
    /**
     * Kept in the form "title%type": every reader splits it and indexes [1], so any non-empty
     * value must contain at least one %.
     */
    public static String title;

    // widget将要刷新的数据
    public static ArrayList<String> contents = new ArrayList<>();

    public static int getChosenIndex() {
        return chosenIndex;
    }

    public static ArrayList<String> getContents() {
        return contents;
    }

    // widget当前跳转的数据index
    public static int chosenIndex = -1;

    /**
     * Instance field, created lazily by getBibleReadDao, so it lives only as long as the provider
     * instance that handles one broadcast, unlike the static fields.
     */
    public BibleReadDao bibleReadDao;

    /**
     * Last reference string loaded by either data action; an identical string is skipped, so the
     * same passage is not queried twice in a row. It is stored before parsing, so a string that
     * fails to parse is not retried either.
     */
    public static String lastData = "";
    // 播放按钮图标状态：0 默认，1 暂停图标，2 播放图标
    public static int playState = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass dispatches the standard widget actions to onUpdate, onEnabled and
        // onDisabled; the custom actions below are handled afterwards.
        super.onReceive(context, intent);
        if (!TextUtils.isEmpty(intent.getAction())) {
            String act = intent.getAction();
            switch (act) {
                case "com.zn.bible.DATA.SEND":
                    handleSendData(context, intent);
                    break;
                case "com.zn.bible.DATA.update":
                    // Only the icon changes: playState 1 makes each rebuilt instance show the
                    // pause image.
                    playState = 1;
                    updateWidgets(context);
                    break;
                case "com.zn.bible.content.DATA":
                     // True selects the play drawable and false the pause drawable, both through
                     // playState for the rebuild and directly at the end of this case.
                     boolean isPlay = intent.getBooleanExtra("BIBLE_VIPwidget_read", false);
                     if(isPlay){
                         playState = 2;
                     }else{
                         playState = 1;
                     }
                    String newTitle = intent.getStringExtra("BIBLE_VIPwidget_title");
                    if(!TextUtils.isEmpty(newTitle)) title = newTitle;
                    // The -1 default for a missing extra equals the initial chosenIndex.
                    int newChi = intent.getIntExtra("BIBLE_VIPwidget_choose",-1);
                    ArrayList conents = new ArrayList<>();
                    String data = intent.getStringExtra("BIBLE_VIPwidget_content");
                    // Expects two %-separated fields with an int second field; a missing field or
                    // a non-numeric value throws, the exception is caught and conents stays empty.
                    if(!TextUtils.isEmpty(data) && !lastData.equals(data)){
                       lastData = data;
                        try{
                            conents.addAll(getBibleReadDao().getPositionContents(
                                    data.split("%")[0],
                                    Integer.parseInt(data.split("%")[1])));
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    // The static views are null on the first broadcast in the process, so they are
                    // created here to give the setters below a target.
                    if(remoteViews==null){
                        this.remoteViews = new RemoteViews(context.getPackageName(),R.layout.read_content_widget);
                    }
                    Logger.d("sendDataToWidget2","title1:"+title);
                    if (!TextUtils.isEmpty(title)){
                       remoteViews.setTextViewText(R.id.read_title,title.split("%")[0]);
                       remoteViews.setTextViewText(R.id.read_type,title.split("%")[1]);
                        // 控制按钮
                        remoteViews.setOnClickPendingIntent(R.id.read_pre, createControlPendingIntent(context, 0));
                        remoteViews.setOnClickPendingIntent(R.id.read_play, createControlPendingIntent(context, 1));
                        remoteViews.setOnClickPendingIntent(R.id.read_next, createControlPendingIntent(context, 2));
                        // 打开APP
                        remoteViews.setOnClickPendingIntent(R.id.all_container,createOpenAppIntent(context));
                    }else{
                        if( PersonPre.isInitVoice()){
                            remoteViews.setOnClickPendingIntent(R.id.read_pre, createControlPendingIntent(context, 0));
                            remoteViews.setOnClickPendingIntent(R.id.read_play, createControlPendingIntent(context, 1));
                            remoteViews.setOnClickPendingIntent(R.id.read_next, createControlPendingIntent(context, 2));
                            // 打开APP
                            remoteViews.setOnClickPendingIntent(R.id.all_container,createOpenAppIntent(context));
                        }else{
                            // 所有按钮都打开APP
                            remoteViews.setOnClickPendingIntent(R.id.read_pre, createOpenAppIntent(context));
                            remoteViews.setOnClickPendingIntent(R.id.read_play, createOpenAppIntent(context));
                            remoteViews.setOnClickPendingIntent(R.id.read_next, createOpenAppIntent(context));
                            remoteViews.setOnClickPendingIntent(R.id.all_container,createOpenAppIntent(context));
                        }
                    }


                    // No new lines and the same index means nothing to redraw. Returning here also
                    // skips the playState reset after the switch, so the value set above stays in
                    // effect for later rebuilds until a broadcast reaches that reset.
                    if(conents.isEmpty() && newChi == chosenIndex){
                        return;
                    }
                    // The static list is refilled in place and the adapter rebound; the list
                    // object itself is kept, because getContents hands out this same reference.
                    if (!conents.isEmpty()) {
                        contents.clear();
                        contents.addAll(conents);
                        chosenIndex = newChi;
                        Intent serviceIntent = new Intent(context, ReadContentService.class);
                        serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, PersonPre.getLastWidgetAppId());
                        remoteViews.setRemoteAdapter(R.id.content_list, serviceIntent);
                    }else if(newChi != chosenIndex){
                        // 跳转的index和当前的不同，刷新列表
                        chosenIndex = newChi;
                        // Only the index moved, so the bound adapter is told to reload instead of
                        // being rebound. Example: with 20 lines loaded and chosenIndex 3, a
                        // broadcast that repeats the last reference with choose 4 ends here.
                        AppWidgetManager gm = AppWidgetManager.getInstance(context);
                        gm.notifyAppWidgetViewDataChanged(PersonPre.getLastWidgetAppId(), R.id.content_list);
                    }
                    remoteViews.setImageViewResource(R.id.read_play, isPlay ? R.drawable.widget_play_white : R.drawable.widget_pause_white);
                    // 刷新所有widget
                    updateWidgets(context);
                    // updateWidgets replaces the static remoteViews with a fresh build for each
                    // instance whenever any instance exists, so this update pushes whatever that
                    // field holds to all instances of the provider at once.
                    ComponentName widget = new ComponentName(context, ReadContentWidget.class);
                    AppWidgetManager.getInstance(context).updateAppWidget(widget, remoteViews);
                    break;
            }
            // Reached after any action, including unhandled ones, so a later system-triggered
            // rebuild shows the default pause icon unless a data action sets playState again.
            playState = 0;
        }
    }

    /**
     * 创建打开APP的PendingIntent
     *
     * @param context
     * @return
     */
    public final PendingIntent createOpenAppIntent(Context context) {
        // Request code 0 and an identical intent make every call resolve to the same
        // PendingIntent, so all four open-app click targets share it.
        Intent intent = new Intent(context, WelcomeActivity.class);
        intent.putExtra("bridge_type", 4);
        // From Android S on, a PendingIntent must declare mutability; below S, FLAG_UPDATE_CURRENT
        // keeps the intent usable for repeated taps.
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.S){
            return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }else{
            return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    // 刷新所有widget
    public final void updateWidgets(Context mContext) {
        // Both the manager and the component name come from the application context; onUpdate then
        // rebuilds each id in turn, and nothing happens when no instance is placed.
        appWidgetManager = AppWidgetManager.getInstance(mContext.getApplicationContext());
        ComponentName componentName = new ComponentName(mContext.getApplicationContext(), ReadContentWidget.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
        if (appWidgetIds != null && appWidgetIds.length > 0) {
            onUpdate(mContext, appWidgetManager, appWidgetIds);
        }
    }


    public BibleReadDao getBibleReadDao() {
        if (bibleReadDao == null) {
            bibleReadDao = new BibleReadDao();
        }
        return bibleReadDao;
    }

    /**
     * Follows the same flow as the content.DATA case, but for a reference of three %-separated
     * fields whose second and third are parsed as ints. Unlike that case, it returns before
     * touching titles when nothing changed, sets no click targets, and moves chosenIndex only when
     * contents already holds lines.
     */
    public final void handleSendData(Context context, Intent intent) {
        boolean isPlay = intent.getBooleanExtra("com.zn.bible.voice.read", false);
        if(isPlay){
            playState = 2;
        }else{
            playState = 1;
        }
        String newTitle = intent.getStringExtra("com.zn.bible.voice.title");
        if(!TextUtils.isEmpty(newTitle)) title = newTitle;
        Logger.d("sendDataToWidget","title:"+title);
        int newChi = intent.getIntExtra("com.zn.bible.voice.choose",-1);
        ArrayList conents = new ArrayList<>();
        String data = intent.getStringExtra("com.zn.bible.voice.data");
        if(!TextUtils.isEmpty(data) && !lastData.equals(data)){
            lastData = data;
            try{
                conents.addAll(getBibleReadDao().getBookChapterContents(
                        data.split("%")[0],
                        Integer.parseInt(data.split("%")[1]),
                        Integer.parseInt(data.split("%")[2])));
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        if(remoteViews==null){
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.read_content_widget);
        }
        if(conents.isEmpty() && newChi == chosenIndex){
            return;
        }

        if (!TextUtils.isEmpty(title)){
            remoteViews.setTextViewText(R.id.read_title,title.split("%")[0]);
            remoteViews.setTextViewText(R.id.read_type,title.split("%")[1]);
        }
        if(!conents.isEmpty()){
            contents.clear();
            contents.addAll(conents);
            chosenIndex = newChi;
            Intent serviceIntent = new Intent(context, ReadContentService.class);
            serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, PersonPre.getLastWidgetAppId());
            remoteViews.setRemoteAdapter(R.id.content_list, serviceIntent);
        }else if(newChi != chosenIndex){
            // 跳转的index和当前的不同，且数组不为空刷新UI
            if(!contents.isEmpty()){
                // With an empty list there is nothing to scroll, so the index stays unchanged
                // until a new list is loaded and sets it.
                chosenIndex = newChi;
                AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(PersonPre.getLastWidgetAppId(), R.id.content_list);
            }
        }
        // 刷新所有widget
        updateWidgets(context);
        remoteViews.setImageViewResource(R.id.read_play, isPlay ? R.drawable.widget_play_white : R.drawable.widget_pause_white);
    }

    public AppWidgetManager appWidgetManager;
    /**
     * updateWidget replaces this with a new object for each instance; the other methods create it
     * only when it is null.
     */
    public static RemoteViews remoteViews;
    /**
     * Id of the instance most recently rebuilt.
     */
    public static int appWidgetId;
    /**
     * Set to 1 by onEnabled and by every rebuild, and to -1 by onDisabled.
     */
    public static int enableState = -1;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Called by the system and by updateWidgets; each id gets its own freshly built views.
        for (int mApplicationWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, mApplicationWidgetId);
        }
    }

    /**
     * 更新Widget, 注意除了更新文字, 还要注册点击事件
     */
    public final void updateWidget(Context context, AppWidgetManager appWidgetManager, int mApplicationWidgetId) {
        // 将ID存起来
        PersonPre.saveLastWidgetAppId(mApplicationWidgetId);
        // Any rebuild marks the widget as enabled, even without a preceding onEnabled.
        enableState = 1;
        // Built from scratch on each call, so every text, adapter, click target and icon must be
        // set again below; nothing carries over from earlier updates.
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.read_content_widget);
        // 更新UI
        Logger.d("sendDataToWidget","title2:"+title);
        if (!TextUtils.isEmpty(title)) {
            remoteViews.setTextViewText(R.id.read_title, title.split("%")[0]);
            remoteViews.setTextViewText(R.id.read_type, title.split("%")[1]);
            // 控制按钮
            remoteViews.setOnClickPendingIntent(R.id.read_pre, createControlPendingIntent(context, 0));
            remoteViews.setOnClickPendingIntent(R.id.read_play, createControlPendingIntent(context, 1));
            remoteViews.setOnClickPendingIntent(R.id.read_next, createControlPendingIntent(context, 2));
            // 打开APP
            remoteViews.setOnClickPendingIntent(R.id.all_container,createOpenAppIntent(context));
        }else{
            if( PersonPre.isInitVoice()){
                remoteViews.setOnClickPendingIntent(R.id.read_pre, createControlPendingIntent(context, 0));
                remoteViews.setOnClickPendingIntent(R.id.read_play, createControlPendingIntent(context, 1));
                remoteViews.setOnClickPendingIntent(R.id.read_next, createControlPendingIntent(context, 2));
                // 打开APP
                remoteViews.setOnClickPendingIntent(R.id.all_container,createOpenAppIntent(context));
            }else{
                // 所有按钮都打开APP
                remoteViews.setOnClickPendingIntent(R.id.read_pre, createOpenAppIntent(context));
                remoteViews.setOnClickPendingIntent(R.id.read_play, createOpenAppIntent(context));
                remoteViews.setOnClickPendingIntent(R.id.read_next, createOpenAppIntent(context));
                remoteViews.setOnClickPendingIntent(R.id.all_container,createOpenAppIntent(context));
            }
        }
        remoteViews.setImageViewResource(R.id.notify_icon, R.drawable.wd_rect_radius_logo);

        // The adapter is bound only when lines exist; otherwise the list has no adapter in this
        // build.
        if (!contents.isEmpty()) {
            Intent serviceIntent = new Intent(context, ReadContentService.class);
            serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, PersonPre.getLastWidgetAppId());
            remoteViews.setRemoteAdapter(R.id.content_list, serviceIntent);
        }

        // 判断是列表首尾
        if (chosenIndex > -1) {
            // With 10 lines: index 9 or higher scrolls to the index itself, as do indexes 0 and 1,
            // while index 5 scrolls to 6, so one line past the chosen one is brought into view.
            if (chosenIndex >= contents.size() - 1) {
                remoteViews.setScrollPosition(R.id.content_list, chosenIndex);
            } else if (chosenIndex < 2) {
                remoteViews.setScrollPosition(R.id.content_list, chosenIndex);
            } else {
                remoteViews.setScrollPosition(R.id.content_list, chosenIndex + 1);
            }
        }

        // Pause is the default for playState 0; the switch overrides it only for 1 (the same
        // image) and 2 (play).
        remoteViews.setImageViewResource(R.id.read_play, R.drawable.widget_pause_white);
        switch (playState) {
            case 1:
                remoteViews.setImageViewResource(R.id.read_play, R.drawable.widget_pause_white);
                break;
            case 2:
                remoteViews.setImageViewResource(R.id.read_play, R.drawable.widget_play_white);
                break;
        }

        // 刷新Widget
        ReadContentWidget.appWidgetId = mApplicationWidgetId;
        // Exceptions from the manager are printed and swallowed, so a failure for one id does not
        // stop the loop in onUpdate.
        try {
            appWidgetManager.updateAppWidget(mApplicationWidgetId, remoteViews);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDisabled(Context context) {
        // 告知widget已失效
        enableState = -1;
    }
    @Override
    public void onEnabled(Context context) {
        // 告知widget已启用
        enableState = 1;
        // this.remoteViews is the static field, so views left by earlier broadcasts are reused
        // here rather than rebuilt.
        if(this.remoteViews==null){
            this.remoteViews = new RemoteViews(context.getPackageName(),R.layout.read_content_widget);
        }
        if (!TextUtils.isEmpty(title)){
            remoteViews.setTextViewText(R.id.read_title,title.split("%")[0]);
            remoteViews.setTextViewText(R.id.read_type,title.split("%")[1]);
        }
        if(!this.contents.isEmpty()){
            Intent serviceIntent = new Intent(context, ReadContentService.class);
            serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, PersonPre.getLastWidgetAppId());
            remoteViews.setRemoteAdapter(R.id.content_list, serviceIntent);
        }
        ComponentName widget = new ComponentName(context, ReadContentWidget.class);
        // After the push, an EventBus message tells subscribers in the same process that the
        // widget is active.
        AppWidgetManager.getInstance(context).updateAppWidget(widget, this.remoteViews);
        // 通知widget已启用
        EventBus.getDefault().post(new MessageEvent("read_widget_start"));
    }

    /**
     * codeInd 0, 1 and 2 select the previous, play and next actions; any other value leaves the
     * intent without an action.
     */
    public final PendingIntent createControlPendingIntent(Context context, int codeInd) {
        Intent clickIntent = new Intent();
        clickIntent.setClass(context, VoiceReadService.class);
        switch (codeInd) {
            case 0:
                clickIntent.setAction("com.zn.bible.content.CLICK.PRE");
                break;
            case 1:
                clickIntent.setAction("com.zn.bible.content.CLICK.PLAY");
                break;
            case 2:
                clickIntent.setAction("com.zn.bible.content.CLICK.NEXT");
                break;
        }
        // All three control intents use request code 0 but differ in action, so
        // Intent.filterEquals keeps them as separate PendingIntents. On S and later they start the
        // service as a foreground service, which the platform requires to enter the foreground
        // shortly after starting.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.S){
            return PendingIntent.getForegroundService(context, 0, clickIntent, PendingIntent.FLAG_IMMUTABLE |PendingIntent.FLAG_UPDATE_CURRENT);
        }else {
            return PendingIntent.getService(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }
}
