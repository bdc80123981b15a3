/* Stand-in for the unserved MobPush (Mob push messages): plain, no push service. It keeps the
   receivers and the alias; the registration id answers empty (the device is registered nowhere);
   setAlias answers the receivers' onAliasCallback (operation 0, error code 0). */
package com.mob.pushsdk;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class MobPush {
    private static final List<MobPushReceiver> receivers = new ArrayList<>();
    private static boolean clickLaunchesMainActivity = true;
    private static String alias;

    public static void addPushReceiver(MobPushReceiver receiver) {
        if (receiver != null && !receivers.contains(receiver)) receivers.add(receiver);
    }

    public static void removePushReceiver(MobPushReceiver receiver) {
        receivers.remove(receiver);
    }

    public static void getRegistrationId(MobPushCallback<String> callback) {
        if (callback != null) new Handler(Looper.getMainLooper()).post(() -> callback.onCallback(""));
    }

    /** Whether a tap on a push notification opens the app's main Activity. */
    public static void setClickNotificationToLaunchMainActivity(boolean launch) {
        clickLaunchesMainActivity = launch;
    }

    /** The push service's side: a user opened a push notification; the receivers are told on the main thread. */
    public static void notifyOpened(android.content.Context context, MobPushNotifyMessage message) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (MobPushReceiver receiver : new ArrayList<>(receivers)) {
                receiver.onNotifyMessageOpenedReceive(context, message);
            }
        });
    }

    public static void setAlias(String newAlias) {
        alias = newAlias;
        new Handler(Looper.getMainLooper()).post(() -> {
            for (MobPushReceiver receiver : new ArrayList<>(receivers)) {
                receiver.onAliasCallback(null, newAlias, 0, 0);
            }
        });
    }
}
