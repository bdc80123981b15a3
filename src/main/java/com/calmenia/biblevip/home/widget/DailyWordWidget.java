/*
 * Shows the daily verse as text (its link as the title and its content as the body) in a
 * home-screen widget that opens MainActivity when tapped. onUpdate calls updateWidget for each
 * instance. updateWidget renders the verse cached in PersonPre, pushes the views and starts a
 * static polling Timer. Once the day changes, the timer fetches a new verse, caches it and pushes
 * it to every instance. A custom broadcast redraws all instances from the cache without fetching.
 * The timer callbacks and the broadcast share the remoteViews and lastUpdateTime fields.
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

import com.google.gson.Gson;
import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.DailyVerseDto;
import com.calmenia.httplib.resp.DailyVerseResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.Timer;
import java.util.TimerTask;

public class DailyWordWidget extends AppWidgetProvider {
    public DailyWordWidget() {

    }
    /**
     * Same intent and request code 0 as DailyWordShowWidget.
     */
    private PendingIntent createOpenPendingIntent(Context context) {

        // Component, action, extras and request code all match the other widget's intent, so the
        // system treats both as one PendingIntent. FLAG_UPDATE_CURRENT then only rewrites
        // identical extras.
        Intent intent = new Intent();
        intent.setClass(context, MainActivity.class);
        intent.setAction("open_daily");
        intent.putExtra("daily", "open");
        PendingIntent pIntent ;
        if (Build.VERSION.SDK_INT >= 31) {
            pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return pIntent;
    }


    /**
     * Reads the cache before building the views. If nothing is parsed, the title and text keep the
     * layout's defaults. The remoteViews field is replaced on every call.
     */
    private void updateWidget(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId) {
        DailyVerseDto dailyVerseDto = gson.fromJson(PersonPre.getFunctionDailyWord(), DailyVerseDto.class);
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.daily_word_widget);
        if(dailyVerseDto != null){
            remoteViews.setTextViewText(R.id.daily_title, dailyVerseDto.getLink());
            remoteViews.setTextViewText(R.id.daily_text, dailyVerseDto.getContent());
        }
        // A tap anywhere on all_container opens the app.
        remoteViews.setOnClickPendingIntent(R.id.all_container, createOpenPendingIntent(context));

        // The icon is set on every build because new RemoteViews carry no earlier changes.
        remoteViews.setImageViewResource(R.id.notify_icon,R.drawable.wd_rect_radius_logo);
        lastUpdateTime = System.currentTimeMillis();
        // One Timer for the provider (a new one replaces it): first check immediately, then every
        // 20 s. It fetches only once the day differs from lastUpdateTime.
        if (timer != null) timer.cancel();
        timer = new Timer();
        // Unlike the image widget, the first check runs with no delay. It still fetches only if
        // the day already differs from the stamp set just above.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if(DateStampUtils.isDiffDay(lastUpdateTime,System.currentTimeMillis())){
                    UserHttpHelper.getInstace(context).getDailyWord(new BaseHttpCallBack<DailyVerseResponse>(DailyVerseResponse.class,context) {
                        @Override
                        public void onStarted() {
                            setShowProgress(false);
                            super.onStarted();
                        }

                        @Override
                        public void onResultSuccess(Object rawResult, DailyVerseResponse response) {
                            // Only data with non-empty content is accepted. Otherwise the old
                            // day's stamp remains, and the next tick retries.
                            if(response.getData() != null && !TextUtils.isEmpty(response.getData().getContent())){
                                PersonPre.saveFunctionDailyWord(gson.toJson(response.getData()));
                                lastUpdateTime = System.currentTimeMillis();
                                // Edits whichever views the latest updateWidget or onReceive
                                // stored, then pushes them to every instance.
                                remoteViews.setTextViewText(R.id.daily_title, response.getData().getLink());
                                remoteViews.setTextViewText(R.id.daily_text, response.getData().getContent());
                                try {
                                    appWidgetManager.updateAppWidget(new ComponentName(context, DailyWordWidget.class),remoteViews);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }
                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {}
                        @Override
                        public void onResultFail(Object rawResult, DailyVerseResponse response) {}
                    });
                }
            }
        }, 0 * 1000,// 无初始延迟
                20 * 1000);       // 重复 20秒
        try {
            // Immediate push of the cached text, so the widget is filled before any fetch
            // completes.
            appWidgetManager.updateAppWidget(appWidgetId,remoteViews);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Static, so one polling Timer serves all objects of this class; a new updateWidget call
     * cancels the previous one.
     */
    private static Timer timer;
    private long lastUpdateTime;
    private RemoteViews remoteViews;
    private Gson gson = new Gson();

    @Override
    public void onDisabled(Context context) {
        if (timer != null) timer.cancel();
        timer = null;
    }

    @Override
    public void onEnabled(Context context) {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // The custom broadcast redraws every instance from the cache and makes no network call. If
        // no views were built yet, new ones from the layout are used.
        if("com.zn.bible.DATA.READ".equals(intent.getAction())){
            if(remoteViews == null){
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.daily_word_widget);
            }
            DailyVerseDto dailyVerseDto = gson.fromJson(PersonPre.getFunctionDailyWord(), DailyVerseDto.class);
            if(dailyVerseDto != null) {
                remoteViews.setTextViewText(R.id.daily_title, dailyVerseDto.getLink());
                remoteViews.setTextViewText(R.id.daily_text, dailyVerseDto.getContent());
            }
            // Resetting the stamp makes the timer wait for the next day change before fetching.
            lastUpdateTime = System.currentTimeMillis();
            ComponentName thisWidget = new ComponentName(context, DailyWordWidget.class);
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            manager.updateAppWidget(thisWidget, remoteViews);
        }
    }
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // 遍历appWidgetIds并为每个AppWidget执行更新
        for (int appWidgetId : appWidgetIds) {
            // Each call restarts the shared timer, so only the one from the last id stays
            // scheduled.
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }
}
