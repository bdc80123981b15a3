/*
 * Keeps the app's open activities in one shared stack, in the order they were added, so code
 * elsewhere can find the newest one, look one up by class, or close one or all of them. The stack
 * is created together with the single instance in getAppManager, so every other method must be
 * reached through it.
 */
package com.calmenia.biblevip.utils;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * Stack of the open activities: base activities add themselves in onCreate and leave in onDestroy.
 */
public class AppManager {
    /**
     * Oldest activity at the bottom, most recent on top; each addActivity call adds one entry.
     */
    private static Stack<Activity> activityStack;
    private static AppManager instance;

    private AppManager() {
    }

    public static AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
            activityStack = new Stack<>();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    // 当前（最后压入的）Activity
    public Activity currentActivity() {
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }

    public boolean hasActivity(Activity activity) {
        return activityStack.contains(activity);
    }

    // 最近打开的该类 Activity，没有则 null
    public Activity getGoalActivity(Class<?> cls) {
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            Activity activity = activityStack.get(i);
            // Only an exact class match counts, so an instance of a subclass of cls is not
            // returned.
            if (activity.getClass().equals(cls)) {
                return activity;
            }
        }
        return null;
    }

    public void finishActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public void finishAllActivity() {
        // Loops over a copy, so removals from the stack while activities finish cannot disturb the
        // iteration.
        for (Activity activity : new Stack<Activity>() {{ addAll(activityStack); }}) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        activityStack.clear();
    }

    // 退出应用：关闭所有 Activity
    public void AppExit(Context context) {
        try {
            finishAllActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
