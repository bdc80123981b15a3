/* Stand-in for the unserved StarrySky audio library: the entry point. with() gives the one player
   (manager.PlayerControl, a play list on Android's MediaPlayer); init(app)...apply() installs it with
   its notification settings; setIsOpenNotification/closeNotification/openNotification switch, close
   and open the play notification. */
package com.lzx.starrysky;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lzx.starrysky.manager.PlaybackStage;
import com.lzx.starrysky.manager.PlayerControl;
import com.lzx.starrysky.notification.NotificationConfig;

public final class StarrySky {
    private static final String CHANNEL_ID = "starrysky_play";
    private static final int NOTIFICATION_ID = 0x5157;

    /** The app's one player; an install (once per app process) starts a new one. */
    static PlayerControl player = new PlayerControl();
    static Application app;
    static NotificationConfig notificationConfig;
    /** The install's notification switch, and the screens' switch (setIsOpenNotification). */
    static boolean notificationEnabled;
    private static boolean notificationAllowed = true;
    private static SongInfo notifiedSong;
    private static String notifiedState = PlaybackStage.IDLE;

    private StarrySky() {
    }

    /** The player. */
    public static PlayerControl with() {
        return player;
    }

    /** Starts the install of the player for this application; apply() at the end of the chain applies it. */
    public static StarrySkyInstall init(Application application) {
        return new StarrySkyInstall(application);
    }

    /** Lets the play notification show (true) or hides it and keeps it hidden (false). */
    public static void setIsOpenNotification(boolean allowed) {
        notificationAllowed = allowed;
        if (allowed) {
            showNotification();
        } else {
            cancelNotification();
        }
    }

    /** Closes the play notification. */
    public static void closeNotification() {
        cancelNotification();
    }

    /** Opens the play notification for the current song. */
    public static void openNotification() {
        showNotification();
    }

    /** Called by the player at every state change: keeps the notification in step. */
    public static void onPlayStateChanged(SongInfo song, String state) {
        notifiedSong = song;
        notifiedState = state;
        if (PlaybackStage.IDLE.equals(state)) {
            cancelNotification();
        } else {
            showNotification();
        }
    }

    private static void showNotification() {
        if (app == null || notificationConfig == null || !notificationEnabled || !notificationAllowed
                || notifiedSong == null || PlaybackStage.IDLE.equals(notifiedState)) {
            return;
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) return;
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Audio", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(app, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(app);
        }
        NotificationConfig config = notificationConfig;
        builder.setSmallIcon(config.smallIconRes != 0 ? config.smallIconRes : android.R.drawable.ic_media_play)
                .setContentTitle(notifiedSong.getSongName())
                .setContentText(notifiedSong.getArtist())
                .setOngoing(PlaybackStage.PLAYING.equals(notifiedState));
        if (config.targetClass != null) {
            Intent intent = new Intent().setClassName(app, config.targetClass);
            if (config.targetClassBundle != null) intent.putExtras(config.targetClassBundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            builder.setContentIntent(PendingIntent.getActivity(app, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        addAction(builder, android.R.drawable.ic_media_previous, "Previous", config.previousIntent);
        boolean playing = PlaybackStage.PLAYING.equals(notifiedState);
        addAction(builder, playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play,
                playing ? "Pause" : "Play", config.playOrPauseIntent);
        addAction(builder, android.R.drawable.ic_media_next, "Next", config.nextIntent);
        addAction(builder, android.R.drawable.ic_menu_close_clear_cancel, "Close", config.closeIntent);
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    @SuppressWarnings("deprecation")
    private static void addAction(Notification.Builder builder, int icon, String title, PendingIntent intent) {
        if (intent != null) builder.addAction(icon, title, intent);
    }

    private static void cancelNotification() {
        if (app == null) return;
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) manager.cancel(NOTIFICATION_ID);
    }
}
