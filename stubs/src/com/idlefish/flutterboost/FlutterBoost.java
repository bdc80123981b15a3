/* Stand-in for the unserved FlutterBoost (Flutter pages in a native app): plain, no Flutter engine.
   setup(app, delegate, callback) sets it up, currentActivity() is the Activity on top,
   open(options) hands the route to the delegate, which opens the stand-in FlutterBoostActivity. */
package com.idlefish.flutterboost;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterBoost {
    private static final FlutterBoost INSTANCE = new FlutterBoost();

    /** Told of the engine once set up. */
    public interface Callback {
        void onStart(FlutterEngine engine);
    }

    private FlutterBoostDelegate delegate;
    private Activity topActivity;
    private boolean tracking;

    public static FlutterBoost instance() {
        return INSTANCE;
    }

    /** Sets up with the app's route delegate; the callback gets the (stand-in) engine. */
    public void setup(Application application, FlutterBoostDelegate delegate, Callback callback) {
        this.delegate = delegate;
        if (!tracking) {
            tracking = true;
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    topActivity = activity;
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    topActivity = activity;
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    if (topActivity == activity) topActivity = null;
                }
            });
        }
        if (callback != null) callback.onStart(new FlutterEngine());
    }

    /** The Activity on top (null when none). */
    public Activity currentActivity() {
        return topActivity;
    }

    /** Opens the route's Flutter page through the delegate. */
    public void open(FlutterBoostRouteOptions options) {
        if (delegate != null) delegate.pushFlutterRoute(options);
    }
}
