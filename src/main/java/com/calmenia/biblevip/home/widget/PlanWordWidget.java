/*
 * Drives a home-screen widget that shows one reading plan at a time from the static list plans,
 * loaded through PlanSaveDao either for the stored user ID or as unlogged data. The static planId
 * picks the plan on screen: each refresh looks up its index, falls back to the first plan when the
 * id is gone, and builds new views into the static remoteViews. Update requests reach updateWidget
 * through onUpdate, while onReceive handles the plan_widget_update, plan_widget_next and
 * plan_widget_last actions, the last two being the ones the arrow buttons' broadcasts carry, and
 * then pushes remoteViews to every instance. A shared timer rebuilds the views when the day
 * changes, and onDisabled stops it.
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
import android.view.View;
import android.widget.RemoteViews;

import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.start.WelcomeActivity;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.WidgetBroadcastReceiver;
import com.calmenia.biblevip.utils.dao.PlanSaveDao;
import com.calmenia.httplib.dto.DayDto;
import com.calmenia.httplib.dto.MyPlanDto;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implementation of App Widget functionality.
 */
public class PlanWordWidget extends AppWidgetProvider {

    /**
     * Id of the plan on screen, shared by every instance, the timer task and the click intents. It
     * is null until first resolved and becomes the empty string when no plan can be shown, which
     * makes refreshViews draw the no-plan state.
     */
    public static String planId;

    /**
     * Last views built by refreshViews or updateWidget; onReceive pushes whatever this holds to
     * every widget instance after handling an action.
     */
    public static RemoteViews remoteViews;

    /**
     * Plans in the order the dao returns them; every index used for display and for the arrows is
     * a position in this list. Reloads clear and refill it while holding its lock.
     */
    public static List<MyPlanDto> plans = new ArrayList<MyPlanDto>();

    /**
     * Created on first use by getDao.
     */
    public PlanSaveDao dao;

    /**
     * Time in milliseconds of the last day-change rebuild by the timer; starting at 0, the first
     * timer run compares now against time 0.
     */
    public static long lastCheckTime = 0;

    public static long getLastCheckTime() {
        return lastCheckTime;
    }

    /**
     * Returns the raw List, which is why the timer task casts each element to MyPlanDto.
     */
    public static List getPlans() {
        return plans;
    }

    public static String getPlanId() {
        return planId;
    }

    /**
     * Stores the id and returns it, so a call can also stand for the new value.
     */
    public static String setPlanId(String pid_in) {
        planId = pid_in;
        return planId;
    }

    /**
     * Static entry the timer task uses to refresh through the provider instance it captured.
     */
    public static void refreshWidgetView(PlanWordWidget planWordWidget, Context context, int index) {
        planWordWidget.refreshViews(context, index);
    }

    /**
     * One timer per process, created by the first updateWidget while this is null and cancelled
     * and cleared by onDisabled.
     */
    public static Timer timer;

    /**
     * Counts the records whose F value is 1: for records a, b, c with F values 1, 0, 1 the result
     * is 2. Every value in the map is read, so the map must hold no null values.
     */
    public final int countCheckedDays(Map<String, DayDto> rlist) {
        int check_count = 0;
        Set<String> mset = rlist.keySet();
        for (String s : mset) {
            if (rlist.get(s).getF() == 1) {
                check_count++;
            }
        }
        return check_count;
    }

    public PlanSaveDao getDao() {
        if (dao == null) dao = new PlanSaveDao();
        return dao;
    }

    /**
     * Opens MainActivity with plan_open set to only. Every activity intent here uses request code
     * 0, so they stay distinct PendingIntents only through their different actions, and
     * FLAG_UPDATE_CURRENT then replaces the extras of an existing one.
     */
    public final PendingIntent openPlanOnlyIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, MainActivity.class);
        intent.setAction("open_planonly");
        intent.putExtra("plan_open", "only");
        // From API 31 a mutability flag is mandatory. Below it FLAG_UPDATE_CURRENT lets the intent
        // fire repeatedly.
        if (Build.VERSION.SDK_INT >= 31) {
            return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    /**
     * Action and extra both carry planId, so each plan gets its own PendingIntent; for planId p7
     * the action is open_planp7 and plan_open is p7. planId is read at call time, so it must be
     * set before this is built.
     */
    public final PendingIntent openPlanIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, MainActivity.class);
        intent.setAction("open_plan" + planId);
        intent.putExtra("plan_open", planId);
        if (Build.VERSION.SDK_INT >= 31) {
            return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    /**
     * 打开目标阅读页
     */
    public final PendingIntent openPlanReadGoalIntent(Context context) {
        // For planId p7 the action is open_planread_goalp7 and plan_open is read_goalp7; the
        // read_goal prefix is what sets this extra apart from the one openPlanIntent sends for the
        // same plan.
        Intent intent = new Intent();
        intent.setClass(context, MainActivity.class);
        intent.setAction("open_planread_goal" + planId);
        intent.putExtra("plan_open", "read_goal" + planId);
        if (Build.VERSION.SDK_INT >= 31) {
            return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    /**
     * Opens WelcomeActivity with no action or extras; refreshViews uses it before the first-open
     * flag is set.
     */
    public final PendingIntent welcomeIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, WelcomeActivity.class);
        if (Build.VERSION.SDK_INT >= 31) {
            return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    /**
     * Broadcast to WidgetBroadcastReceiver with action plan_widget_last, the action onReceive
     * handles to step back one plan. Broadcast and activity PendingIntents are told apart by type,
     * so sharing request code 0 with the activity ones does not merge them.
     */
    public final PendingIntent lastStepIntent(Context context) {
        Intent intentLast = new Intent(context, WidgetBroadcastReceiver.class);
        intentLast.setAction("plan_widget_last");
        if (Build.VERSION.SDK_INT >= 31) {
            return PendingIntent.getBroadcast(context, 0, intentLast,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            return PendingIntent.getBroadcast(context, 0, intentLast,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    /**
     * Same as lastStepIntent but with action plan_widget_next, which onReceive handles to step
     * forward one plan.
     */
    public final PendingIntent nextStepIntent(Context context) {
        Intent intentNext = new Intent(context, WidgetBroadcastReceiver.class);
        intentNext.setAction("plan_widget_next");
        if (Build.VERSION.SDK_INT >= 31) {
            return PendingIntent.getBroadcast(context, 0, intentNext,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            return PendingIntent.getBroadcast(context, 0, intentNext,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    /**
     * Builds fresh views and publishes them in remoteViews once filled, so the actions of earlier
     * refreshes don't pile up in the views pushed, and views being pushed are never changed from
     * the timer's thread. Click targets read the static planId, not plans.get(index), so callers
     * set planId to the plan at index first. An index outside plans only sets the arrows.
     */
    public final void refreshViews(Context context, int index) {
        // This local name hides the static field, so every line below changes only the new object
        // until the last line publishes it.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.plan_word_widget);

        // Arrow targets are set in every state; only their visibility changes.
        remoteViews.setOnClickPendingIntent(R.id.last_step, lastStepIntent(context));
        remoteViews.setOnClickPendingIntent(R.id.next_step, nextStepIntent(context));

        // A null or empty planId is the no-plan state: card, coin and both arrows are hidden and
        // the status text is cleared.
        if (TextUtils.isEmpty(planId)) {
            remoteViews.setTextViewText(R.id.plan_name, context.getString(R.string.no_plan_now));
            remoteViews.setViewVisibility(R.id.plan_coin, View.GONE);
            remoteViews.setViewVisibility(R.id.draw_card, View.GONE);
            remoteViews.setViewVisibility(R.id.was_card, View.GONE);
            remoteViews.setViewVisibility(R.id.next_step, View.INVISIBLE);
            remoteViews.setViewVisibility(R.id.last_step, View.INVISIBLE);
            remoteViews.setTextViewText(R.id.plan_statue, "");
            // Before the first open every tap leads to WelcomeActivity; after it, taps open the
            // plan screen without a plan id.
            if (PersonPre.getNotFirstOpen()) {
                remoteViews.setOnClickPendingIntent(R.id.into_plan, openPlanOnlyIntent(context));
                remoteViews.setOnClickPendingIntent(R.id.draw_card, openPlanOnlyIntent(context));
                remoteViews.setOnClickPendingIntent(R.id.plan_title_container, openPlanOnlyIntent(context));
                remoteViews.setOnClickPendingIntent(R.id.plan_statue, openPlanOnlyIntent(context));
            } else {
                remoteViews.setOnClickPendingIntent(R.id.into_plan, welcomeIntent(context));
                remoteViews.setOnClickPendingIntent(R.id.draw_card, welcomeIntent(context));
                remoteViews.setOnClickPendingIntent(R.id.plan_title_container, welcomeIntent(context));
                remoteViews.setOnClickPendingIntent(R.id.plan_statue, welcomeIntent(context));
            }
        } else {
            // Arrow visibility follows the index alone: with 3 plans, index 2 hides next and shows
            // last, and index 0 hides last. An index of -1 shows both arrows when plans is not
            // empty.
            if (index == plans.size() - 1) {
                remoteViews.setViewVisibility(R.id.next_step, View.INVISIBLE);
            } else {
                remoteViews.setViewVisibility(R.id.next_step, View.VISIBLE);
            }
            if (index == 0) {
                remoteViews.setViewVisibility(R.id.last_step, View.INVISIBLE);
            } else {
                remoteViews.setViewVisibility(R.id.last_step, View.VISIBLE);
            }
            // The order of checks decides the label: not started wins over complete, and complete
            // wins over the last-time-is-today check; only when none hold is the draw button shown
            // instead.
            if (index >= 0 && index <= plans.size() - 1) {
                if (plans.get(index).getStartTime() > System.currentTimeMillis()) {
                    remoteViews.setTextViewText(R.id.was_card, context.getString(R.string.ready_start));
                    remoteViews.setViewVisibility(R.id.was_card, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.draw_card, View.GONE);
                } else if (plans.get(index).getDays() == plans.get(index).getRecords().keySet().size()) {
                    remoteViews.setTextViewText(R.id.was_card, context.getString(R.string.already_complete));
                    remoteViews.setViewVisibility(R.id.was_card, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.draw_card, View.GONE);
                } else if (DateStampUtils.isToday(plans.get(index).getLastTime())) {
                    remoteViews.setTextViewText(R.id.was_card, context.getString(R.string.already_card));
                    remoteViews.setViewVisibility(R.id.was_card, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.draw_card, View.GONE);
                } else {
                    remoteViews.setViewVisibility(R.id.was_card, View.GONE);
                    remoteViews.setViewVisibility(R.id.draw_card, View.VISIBLE);
                }
                remoteViews.setTextViewText(R.id.plan_name, plans.get(index).getName());
                // The coin shows only when deposit is 1.
                remoteViews.setViewVisibility(R.id.plan_coin, plans.get(index).getDeposit() == 1 ? View.VISIBLE : View.GONE);

                // Status joins up to three parts with spaces: for 30 days, 12 records and 2
                // records with F equal to 1, all three string resources are filled in order; with
                // no such records the third part is left out.
                String statusText = context.getString(R.string.total_num_day, plans.get(index).getDays());
                statusText += " " + context.getString(R.string.all_plan_card_day, plans.get(index).getRecords().keySet().size());
                int patchCard = countCheckedDays(plans.get(index).getRecords());
                if (patchCard > 0) {
                    statusText += " " + context.getString(R.string.all_plan_card_patch, countCheckedDays(plans.get(index).getRecords()));
                }
                remoteViews.setTextViewText(R.id.plan_statue, statusText);
                // Title and status open the plan itself, both card views open its reading goal,
                // and into_plan opens the plan screen without an id; all of these read planId, not
                // index.
                remoteViews.setOnClickPendingIntent(R.id.into_plan, openPlanOnlyIntent(context));
                remoteViews.setOnClickPendingIntent(R.id.draw_card, openPlanReadGoalIntent(context));
                remoteViews.setOnClickPendingIntent(R.id.was_card, openPlanReadGoalIntent(context));
                remoteViews.setOnClickPendingIntent(R.id.plan_title_container, openPlanIntent(context));
                remoteViews.setOnClickPendingIntent(R.id.plan_statue, openPlanIntent(context));
            }
        }
        PlanWordWidget.remoteViews = remoteViews;
    }

    /**
     * Reloads plans, resolves planId to an index and pushes the result to one widget id; onUpdate
     * calls it once per id.
     */
    public final void updateWidget(Context context, AppWidgetManager widgetManager, int appWidgetId) {
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.plan_word_widget);
        synchronized (plans) {
            plans.clear();
            // Before the first open nothing is loaded, so plans stays empty, planId becomes empty
            // and the views get the welcome taps.
            if (PersonPre.getNotFirstOpen()) {
                if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                    plans.addAll(getDao().findAllLoginData(PersonPre.getUserID()));
                } else {
                    plans.addAll(getDao().findAllUnLoginData());
                }
            }
        }
        // Finds the last plan whose id equals planId; a null planId matches none. When nothing
        // matches, planId falls back to the first plan at index 0.
        int indexOfAll = -1;
        if (!plans.isEmpty()) {
            for (int i = 0; i < plans.size(); i++) {
                if (plans.get(i).getPlanid().equals(planId)) {
                    indexOfAll = i;
                }
            }
            if (indexOfAll == -1) {
                setPlanId("");
            }
            if (TextUtils.isEmpty(planId)) {
                setPlanId(plans.get(0).getPlanid());
                indexOfAll = 0;
            }
        } else {
            setPlanId("");
        }

        // The timer is static, so only the first update after process start or after onDisabled
        // creates it, and its task keeps this instance and this context.
        if (timer == null) {
            timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {

                    // Work is done only when DateStampUtils.isDiffDay reports lastCheckTime and
                    // now as different, so the date-based labels can change without an update
                    // request.
                    if (DateStampUtils.isDiffDay(getLastCheckTime(), System.currentTimeMillis())) {
                        lastCheckTime = System.currentTimeMillis();
                        synchronized (plans) {
                            // Same index resolution as updateWidget, repeated under the plans lock
                            // because the task runs on the timer thread.
                            int index = -1;
                            if (!getPlans().isEmpty()) {
                                for (int i = 0; i < getPlans().size(); i++) {
                                    if (((MyPlanDto) getPlans().get(i)).getPlanid()
                                            .equals(getPlanId())) {
                                        index = i;
                                    }
                                }
                                if (index == -1) {
                                    setPlanId("");
                                }
                                if (TextUtils.isEmpty(getPlanId())) {
                                    setPlanId(((MyPlanDto) getPlans().get(0)).getPlanid());
                                    index = 0;
                                }
                            } else {
                                setPlanId("");
                            }
                            try {
                                // This only replaces the static remoteViews; the host sees the
                                // change at the next updateAppWidget call.
                                PlanWordWidget.refreshWidgetView(PlanWordWidget.this, context, index);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            };
            // First run at once, then every 20,000 ms.
            timer.scheduleAtFixedRate(timerTask, 0, 20 * 1000);
        }
        try {
            // Caught so a failing refresh still pushes the views made above.
            refreshViews(context, indexOfAll);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Pushes the static remoteViews, which refreshViews has replaced with filled views if it
        // finished.
        try {
            widgetManager.updateAppWidget(appWidgetId, remoteViews);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * AppWidgetProvider's onReceive runs first and dispatches the standard widget broadcasts to
     * onUpdate, onDisabled and the rest; then any intent with a non-empty action is handled below
     * and ends with a push.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
            // Ensures there is something to push at the end even when no views have been built in
            // this process yet.
            if (remoteViews == null) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.plan_word_widget);
            }
            // Position of planId in the list as it stands before any reload below, or -1 if not
            // found.
            int chooseIndex = -1;
            for (int i = 0; i < plans.size(); i++) {
                if (planId.equals(plans.get(i).getPlanid())) {
                    chooseIndex = i;
                }
            }
            switch (intent.getAction()) {
                case "plan_widget_update":
                    // Unlike updateWidget, this reload does not check the first-open flag.
                    synchronized (plans) {
                        plans.clear();
                        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                            plans.addAll(getDao().findAllLoginData(PersonPre.getUserID()));
                        } else {
                            plans.addAll(getDao().findAllUnLoginData());
                        }
                    }
                    int indexOfAll = -1;
                    if (!plans.isEmpty()) {
                        for (int i = 0; i < plans.size(); i++) {
                            if (plans.get(i).getPlanid()
                                    .equals(planId)) {
                                indexOfAll = i;
                            }
                        }
                        if (indexOfAll == -1) {
                            setPlanId("");
                        }
                        if (TextUtils.isEmpty(planId)) {
                            setPlanId(plans.get(0).getPlanid());
                            indexOfAll = 0;
                        }
                    } else {
                        setPlanId("");
                    }
                    refreshViews(context, indexOfAll);
                    break;
                case "plan_widget_next":
                    // With nothing loaded and no plan chosen, the first tap loads the list and
                    // shows the first plan, or the no-plan state when the list is still empty.
                    if (TextUtils.isEmpty(planId) && plans.isEmpty()) {
                        synchronized (plans) {
                            if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                                plans.addAll(getDao().findAllLoginData(PersonPre.getUserID()));
                            } else {
                                plans.addAll(getDao().findAllUnLoginData());
                            }
                        }
                        if (!plans.isEmpty()) {
                            setPlanId(plans.get(0).getPlanid());
                            refreshViews(context, 0);
                        } else {
                            refreshViews(context, -1);
                        }
                    } else {
                        // Steps forward and stops at the end: with 3 plans, chooseIndex 1 moves to
                        // 2, while 2 changes nothing and the old views are pushed again. A
                        // chooseIndex of -1 moves to the first plan.
                        if (chooseIndex < plans.size() - 1) {
                            setPlanId(plans.get(chooseIndex + 1).getPlanid());
                            refreshViews(context, chooseIndex + 1);
                        }
                    }
                    break;
                case "plan_widget_last":
                    if (TextUtils.isEmpty(planId) && plans.isEmpty()) {
                        synchronized (plans) {
                            if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                                plans.addAll(getDao().findAllLoginData(PersonPre.getUserID()));
                            } else {
                                plans.addAll(getDao().findAllUnLoginData());
                            }
                        }
                        if (!plans.isEmpty()) {
                            setPlanId(plans.get(0).getPlanid());
                            refreshViews(context, 0);
                        } else {
                            refreshViews(context, -1);
                        }
                    } else {
                        // Steps back and stops at the first plan; at 0 or -1 nothing changes and
                        // the old views are pushed again.
                        if (chooseIndex > 0) {
                            setPlanId(plans.get(chooseIndex - 1).getPlanid());
                            refreshViews(context, chooseIndex - 1);
                        }
                    }
                    break;
                default:
                    // A resize or delete after the process restarts: nothing is loaded yet
                    // (planId is still null), so the views made above are filled as an update
                    // fills them, or the push below would blank every widget.
                    if (planId == null) {
                        AppWidgetManager manager = AppWidgetManager.getInstance(context);
                        onUpdate(context, manager, manager.getAppWidgetIds(new ComponentName(context, PlanWordWidget.class)));
                    }
                    break;
            }

            // 重新绑定远程视图
            ComponentName componentName = new ComponentName(context, PlanWordWidget.class);
            try {
                // Unlike updateWidget, this sends the same views to every instance of this
                // provider at once.
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                appWidgetManager.updateAppWidget(componentName, remoteViews);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each id gets its own updateWidget call, and each call reloads plans and rebuilds the views.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onEnabled(Context context) {
    }

    /**
     * Runs when the last instance is removed; clearing timer lets the next updateWidget start a
     * new one.
     */
    @Override
    public void onDisabled(Context context) {
        if (timer != null) timer.cancel();
        timer = null;
    }
}
