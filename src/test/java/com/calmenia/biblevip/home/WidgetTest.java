package com.calmenia.biblevip.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.calmenia.biblevip.AppDriver;
import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.home.widget.DailyWordWidget;
import com.calmenia.biblevip.home.widget.PlanWordWidget;
import com.calmenia.biblevip.home.widget.ReadSingleLineWidget;
import com.calmenia.biblevip.home.widget.ReadWidget;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.dao.PlanSaveDao;
import com.calmenia.httplib.dto.MyPlanDto;
import com.calmenia.httplib.dto.VoiceListItemDto;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import stubserver.MainRoutes;
import stubserver.VoiceRoutes;

/** Home-screen widgets as the launcher hosts them: placed (the host's update broadcast), then fed by the app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WidgetTest {

    /** The plans and listening history (app databases kept across runs in one JVM) start fresh in the next run. */
    @After
    public void forgetPlansAndListening() {
        new PlanSaveDao().deleteAll();
        com.calmenia.biblevip.utils.dao.VoiceRecordDao.getInstance(RuntimeEnvironment.getApplication()).deleteAll();
    }

    private static AppDriver laterRun() {
        AppDriver app = AppDriver.withServer();
        PersonPre.saveFirstStatue(true);
        return app;
    }

    private static ShadowAppWidgetManager host() {
        return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
    }

    /** The launcher places a widget of this provider; the host has the provider draw it (its update). */
    private static int place(Class<? extends AppWidgetProvider> provider, int layout) {
        int id = host().createWidget(provider, layout);
        shadowOf(Looper.getMainLooper()).idle();
        return id;
    }

    /** The launcher removes the provider's last widget: the provider gets the disabled broadcast. */
    private static void removeLast(Class<? extends AppWidgetProvider> provider) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        provider.getDeclaredConstructor().newInstance().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setComponent(new ComponentName(app, provider)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int pictureWidth(int widget) {
        android.graphics.drawable.Drawable d = ((android.widget.ImageView) host().getViewFor(widget).findViewById(R.id.daily_img)).getDrawable();
        return d instanceof android.graphics.drawable.BitmapDrawable ? ((android.graphics.drawable.BitmapDrawable) d).getBitmap().getWidth() : -1;
    }

    /** A text of the plan widget's views as last pushed to all its widgets. */
    private static String pushed(int viewId) {
        View drawn = PlanWordWidget.remoteViews.apply(RuntimeEnvironment.getApplication(), new android.widget.FrameLayout(RuntimeEnvironment.getApplication()));
        return ((TextView) drawn.findViewById(viewId)).getText().toString();
    }

    private static String text(int widget, int viewId) {
        return ((TextView) host().getViewFor(widget).findViewById(viewId)).getText().toString();
    }

    @Test
    public void y1_dailyVerseWidgetShowsTheDaysVerse() throws Exception {
        try (AppDriver app = laterRun()) {
            MainRoutes.of(app.server).publishDailyVerse("神爱世人", "约翰福音 3:16", "43");
            app.startLauncher();
            // the app keeps the day's verse it fetched
            for (int i = 0; i < 50 && PersonPre.getFunctionDailyWord().isEmpty(); i++) app.pass(100);
            int widget = place(DailyWordWidget.class, R.layout.daily_word_widget);
            assertEquals("约翰福音 3:16", text(widget, R.id.daily_title));
            assertEquals("神爱世人", text(widget, R.id.daily_text));
            removeLast(DailyWordWidget.class);
        }
    }

    /** Two reading plans as the plan screens leave them on this device. */
    private static void twoReadingPlans() {
        for (String name : new String[]{"新约一年", "诗篇一月"}) {
            MyPlanDto plan = new MyPlanDto();
            plan.setPlanid(name.hashCode() + "");
            plan.setUserId("");
            plan.setName(name);
            plan.setDays(30);
            plan.setStartTime(System.currentTimeMillis() - 1000);
            plan.setBody(new ArrayList<>());
            plan.setRecords(new HashMap<>());
            new PlanSaveDao().saveOrUpdate(plan);
        }
    }

    @Test
    public void y3_planWidgetShowsTheReadingPlans() throws Exception {
        try (AppDriver app = laterRun()) {
            twoReadingPlans();
            app.startLauncher();
            int widget = place(PlanWordWidget.class, R.layout.plan_word_widget);
            assertEquals("新约一年", text(widget, R.id.plan_name));
            assertEquals(app.current().getString(R.string.total_num_day, 30) + " " + app.current().getString(R.string.all_plan_card_day, 0),
                    text(widget, R.id.plan_statue));
            removeLast(PlanWordWidget.class);
        }
    }

    @Test
    public void y4_audioWidgetShowsThePlayingChapter() throws Exception {
        try (AppDriver app = laterRun()) {
            String voice = VoiceRoutes.of(app.server).publishVoice("男声朗读", "bible_cuv_simple", "CN", 1, 50);
            // the audio widgets' state of an earlier run in this process is gone in a fresh one
            ReadWidget.currentTitle = null;
            ReadSingleLineWidget.currentTitle = null;
            // the start loads the server's voices
            app.startLauncher().waitUntil(() -> ((MainActivity) app.current()).getAllVoiceItems().containsKey(voice), 5000);
            int line = place(ReadSingleLineWidget.class, R.layout.read_single_line_widget);
            int widget = place(ReadWidget.class, R.layout.read_widget);
            MainActivity main = (MainActivity) app.current();
            VoiceListItemDto item = main.getAllVoiceItems().get(voice);
            PersonPre.saveVoiceDataVersion(item.getAid(), item.getVersion());
            new File(DownloadUtils.downVoiceFollow).mkdirs();
            new File(DownloadUtils.downVoiceFollow, item.getAid() + ".db").createNewFile();
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(DownloadUtils.getMusicUrl(item.getAid(), 1, 1)), new ShadowMediaPlayer.MediaInfo(60000, 0));

            // the left drawer plays the chapter being read; both widgets show it
            main.drawerLayout.openDrawer(Gravity.START, false);
            app.settle();
            for (int i = 0; i < 50 && text(line, R.id.read_title).isEmpty(); i++) app.pass(100);
            assertEquals("创世记 第1章", text(widget, R.id.read_title));
            assertEquals("和合本", text(widget, R.id.read_type));
            assertEquals("创世记 第1章", text(line, R.id.read_title));
            removeLast(ReadWidget.class);
            removeLast(ReadSingleLineWidget.class);
        }
    }
    @Test
    public void y3_planWidgetButtonsStepThroughThePlans() throws Exception {
        try (AppDriver app = laterRun()) {
            twoReadingPlans();
            app.startLauncher();
            int widget = place(PlanWordWidget.class, R.layout.plan_word_widget);
            assertEquals("新约一年", text(widget, R.id.plan_name));
            // the widget's next and previous buttons, as the home screen's finger presses them; the provider pushes its views
            // for all its widgets (AppWidgetManager.updateAppWidget(ComponentName, ...), which Robolectric's host leaves out),
            // so what the home screen draws is read from the views pushed
            host().getViewFor(widget).findViewById(R.id.next_step).performClick();
            app.pass(100);
            assertEquals("诗篇一月", pushed(R.id.plan_name));
            host().getViewFor(widget).findViewById(R.id.last_step).performClick();
            app.pass(100);
            assertEquals("新约一年", pushed(R.id.plan_name));
            removeLast(PlanWordWidget.class);
        }
    }
    @Test
    public void y3_planWidgetResizedAfterTheAppsProcessRestartedStillShowsThePlan() throws Exception {
        try (AppDriver app = laterRun()) {
            twoReadingPlans();
            app.startLauncher();
            int widget = place(PlanWordWidget.class, R.layout.plan_word_widget);
            // a fresh process: the plans and views the provider held are gone
            PlanWordWidget.remoteViews = null;
            PlanWordWidget.planId = null;
            PlanWordWidget.plans.clear();
            // the launcher resizes the widget; the provider pushes its views for all its widgets
            Context context = RuntimeEnvironment.getApplication();
            new PlanWordWidget().onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED).setComponent(new ComponentName(context, PlanWordWidget.class))
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget).putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, new android.os.Bundle()));
            assertEquals("新约一年", pushed(R.id.plan_name));
            removeLast(PlanWordWidget.class);
        }
    }
    @Test
    public void y3_planWidgetRedrawsOnceADay() throws Exception {
        try (AppDriver app = laterRun()) {
            twoReadingPlans();
            app.startLauncher();
            // a fresh process, whose day-check timer an earlier update started: the check is run here, not on the timer
            PlanWordWidget.lastCheckTime = 0;
            PlanWordWidget.timer = new java.util.Timer();
            place(PlanWordWidget.class, R.layout.plan_word_widget);
            java.lang.reflect.Constructor<?> task = Class.forName(PlanWordWidget.class.getName() + "$1").getDeclaredConstructor(PlanWordWidget.class, Context.class);
            task.setAccessible(true);
            java.util.TimerTask dayCheck = (java.util.TimerTask) task.newInstance(new PlanWordWidget(), RuntimeEnvironment.getApplication());
            // the first check draws the plan
            PlanWordWidget.remoteViews = new android.widget.RemoteViews(app.current().getPackageName(), R.layout.plan_word_widget);
            dayCheck.run();
            assertEquals("新约一年", pushed(R.id.plan_name));
            // the next check, the same day, has nothing to draw
            PlanWordWidget.remoteViews = new android.widget.RemoteViews(app.current().getPackageName(), R.layout.plan_word_widget);
            dayCheck.run();
            assertEquals("", pushed(R.id.plan_name));
            removeLast(PlanWordWidget.class);
        }
    }
    @Test
    public void y2_dailyVerseImageWidgetShowsTheVersesPicture() throws Exception {
        try (AppDriver app = laterRun()) {
            MainRoutes.of(app.server).publishDailyVerse("神爱世人", "约翰福音 3:16", "43");
            app.startLauncher();
            for (int i = 0; i < 50 && PersonPre.getFunctionDailyWord().isEmpty(); i++) app.pass(100);
            int widget = place(com.calmenia.biblevip.home.widget.DailyWordShowWidget.class, R.layout.daily_word_show_widget);
            // the wide picture the server's daily verse carries (720 px wide) is fetched and drawn into the widget in place of the default
            for (int i = 0; i < 50 && pictureWidth(widget) != 720; i++) app.pass(100);
            assertEquals(720, pictureWidth(widget));
            removeLast(com.calmenia.biblevip.home.widget.DailyWordShowWidget.class);
        }
    }
}
