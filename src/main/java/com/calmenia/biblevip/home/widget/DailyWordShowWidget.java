/*
 * Shows the daily verse's picture in a home-screen widget that opens MainActivity when tapped.
 * onUpdate calls updateWidget for each placed instance. updateWidget builds views from the verse
 * cached in PersonPre, starts an asynchronous Glide image load and pushes the views at once. It
 * also starts a polling Timer that fetches a new verse once the day changes, saves it to PersonPre
 * and pushes its image to every instance. The fields remoteViews, lastUpdateTime and
 * appWidgetManager are shared by these callbacks, and the static timer is shared by all objects of
 * this class. A custom broadcast reruns the update and then swaps in an image from a URL it
 * carries.
 */
package com.calmenia.biblevip.home.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.DailyVerseDto;
import com.calmenia.httplib.resp.DailyVerseResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.util.DensityUtil;

public class DailyWordShowWidget extends AppWidgetProvider {
    /**
     * Parses the cached daily-verse JSON and serializes freshly fetched data back into PersonPre.
     */
    private Gson gson = new Gson();

    public DailyWordShowWidget() {
    }
    /**
     * Tap action that opens MainActivity with action "open_daily" and the extra daily=open.
     * Request code 0 together with FLAG_UPDATE_CURRENT makes repeated calls reuse one
     * PendingIntent.
     */
    private PendingIntent createOpenPendingIntent(Context context) {

        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction("open_daily");
        intent.putExtra("daily", "open");

        PendingIntent pIntent ;
        // From API 31 a PendingIntent must declare mutability. FLAG_UPDATE_CURRENT refreshes the
        // extras of an existing matching PendingIntent. Below 31, it is used alone, and the
        // PendingIntent can be sent any number of times.
        if (Build.VERSION.SDK_INT >= 31) {
            pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return pIntent;
    }

    /**
     * Finds every placed instance of this provider and reruns onUpdate on them. It also stores the
     * manager in the appWidgetManager field. With no instances placed, nothing is redrawn.
     */
    private void updateAll(Context context) {
        // 获取AppWidgetManager实例
        appWidgetManager = AppWidgetManager.getInstance(context.getApplicationContext());
        // 创建一个ComponentName，指向您的小部件类
        ComponentName thisWidget = new ComponentName(context.getApplicationContext(), DailyWordShowWidget.class);
        // 检索所有已安装的AppWidget的ID
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

        if (allWidgetIds != null && allWidgetIds.length > 0) {
            // 如果有已安装的AppWidget，调用onUpdate来更新它们
            onUpdate(context, appWidgetManager, allWidgetIds);
        }
    }
    /**
     * Each call replaces the remoteViews field, so with several ids the field ends up holding the
     * views built for the last one. Later timer and Glide callbacks write into the object the
     * field holds at that moment.
     */
    private void updateWidget(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId, final int[] appWidgetIds) {
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.daily_word_show_widget);
        // The corner radius is 8 dp, converted to pixels for the device density.
        RoundedCorners roundedCorners = new RoundedCorners(DensityUtil.dip2px(8));
        RequestOptions options = new RequestOptions().transform(roundedCorners);
        // When nothing is parsed from the cache, an empty DTO is used instead, so getFimg can
        // still be called on it.
        DailyVerseDto dailyVerseDto = gson.fromJson(PersonPre.getFunctionDailyWord(), DailyVerseDto.class);
        if(dailyVerseDto == null){
            dailyVerseDto = new DailyVerseDto();
        }
        // The click action is set before the first push so that every later push carries it.
        remoteViews.setOnClickPendingIntent(R.id.daily_img, createOpenPendingIntent(context));
        try {
            // Glide delivers the bitmap asynchronously, usually after the immediate push at the
            // end of this method. onResourceReady therefore pushes the views again for this id.
            Glide.with(context).asBitmap().load(GlideHelper.buildGlideUrl(dailyVerseDto.getFimg())).apply(options).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    remoteViews.setImageViewBitmap(R.id.daily_img, resource);
                    try {
                        appWidgetManager.updateAppWidget(appWidgetId,remoteViews);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    // The fallback drawable is only set on remoteViews and is not pushed, so it
                    // appears only on the next push of these views.
                    remoteViews.setImageViewResource(R.id.daily_img, R.drawable.daily_default_horizontal_word);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

        // Stamping now keeps the timer from fetching until the calendar day changes.
        lastUpdateTime = System.currentTimeMillis();

        // One Timer for the provider (a new one replaces it): the first check runs after 1 s, then
        // every 20 s. The fetch runs only when lastUpdateTime falls on a different day from now. A
        // successful fetch advances lastUpdateTime, so it happens about once per day.
        if (timer != null) timer.cancel();
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if(DateStampUtils.isDiffDay(lastUpdateTime,System.currentTimeMillis())){
                    UserHttpHelper.getInstace(context).getDailyWord(new BaseHttpCallBack<DailyVerseResponse>(DailyVerseResponse.class,context) {
                        @Override
                        public void onStarted() {
                            // Turns off the callback's progress display before the base start
                            // handling runs, because a widget has no screen of its own to show
                            // progress on.
                            setShowProgress(false);
                            super.onStarted();
                        }

                        @Override
                        public void onResultSuccess(Object rawResult, DailyVerseResponse response) {
                            // A response is accepted only when it has data with non-empty content.
                            // Otherwise nothing is saved and lastUpdateTime stays on the old day,
                            // so the next 20 s tick tries again.
                            if(response.getData() != null && !TextUtils.isEmpty(response.getData().getContent())){
                                // Caches the new verse so later updateWidget calls render it
                                // without fetching.
                                PersonPre.saveFunctionDailyWord(gson.toJson(response.getData()));
                                lastUpdateTime = System.currentTimeMillis();
                                RoundedCorners roundedCorners = new RoundedCorners(DensityUtil.dip2px(8));
                                RequestOptions options = new RequestOptions().transform(roundedCorners);
                                try {
                                    Glide.with(context).asBitmap().load(GlideHelper.buildGlideUrl(response.getData().getFimg())).apply(options).into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                            remoteViews.setImageViewBitmap(R.id.daily_img, resource);
                                            try {
                                                // Pushes to every instance of this provider through
                                                // its ComponentName, not just to appWidgetId.
                                                appWidgetManager.updateAppWidget(new ComponentName(context, DailyWordShowWidget.class),remoteViews);
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                        }
                                    });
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
        }, 1 * 1000,// Initial delay of 1 second
                20 * 1000); // Repeat every 20 seconds
        try {
            // Pushes at once, before the image has arrived, so the click action is live
            // immediately. The image appears later, when the Glide callback pushes again.
            appWidgetManager.updateAppWidget(appWidgetId,remoteViews);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Assigned in updateAll. onUpdate receives its own manager as a parameter and does not use
     * this field.
     */
    AppWidgetManager appWidgetManager;
    /**
     * Static, so one Timer serves every instance and every object of this provider class; starting
     * a new one cancels the old.
     */
    private static Timer timer;
    private long lastUpdateTime;
    private RemoteViews remoteViews;

    @Override
    public void onDisabled(Context context) {
        // Runs when the last instance is removed, which stops the daily polling.
        if (timer != null) timer.cancel();
        timer = null;
    }

    @Override
    public void onEnabled(Context context) {

    }


    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // On the custom action, all instances are redrawn from the cache. Then the image at the
        // URL in the "data" extra is downloaded to a file and pushed to every instance. If
        // updateAll found no instances, remoteViews may still be null, so blank views are created
        // here.
        if("com.zn.bible.DATA.READ".equals(intent.getAction())){
            updateAll(context);
            if(remoteViews == null){
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.daily_word_show_widget);
            }
            String data = intent.getStringExtra("data");
            try {
                Glide.with(context).asFile().load(GlideHelper.buildGlideUrl(data)).into(new SimpleTarget<File>() {
                    @Override
                    public void onResourceReady(File resource, Transition<? super File> transition) {
                        // The file is decoded at full size, without the rounded-corner transform
                        // that updateWidget applies.
                        remoteViews.setImageViewBitmap(R.id.daily_img, BitmapFactory.decodeFile(resource.getPath()));
                        ComponentName thisWidget = new ComponentName(context, DailyWordShowWidget.class);
                        AppWidgetManager manager = AppWidgetManager.getInstance(context);
                        manager.updateAppWidget(thisWidget, remoteViews);
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            // Each call starts a fresh Timer and cancels the previous one, so only the timer from
            // the last id keeps running.
            updateWidget(context, appWidgetManager, appWidgetId,appWidgetIds);
        }
    }
}
