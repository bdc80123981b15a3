/* Stand-in for the unserved StarrySky audio library: the install chain StarrySky.init(app)...apply().
   The stand-in uses the notification settings and keeps the other switches as given; F and L keep
   the short names the app calls them by, as its use does not show what they switch. */
package com.lzx.starrysky;

import android.app.Application;

import com.lzx.starrysky.manager.PlayerControl;
import com.lzx.starrysky.notification.NotificationConfig;
import com.lzx.starrysky.notification.imageloader.ImageLoaderStrategy;

public class StarrySkyInstall {
    private final Application application;
    private boolean debug;
    private boolean switchF;
    private boolean switchL;
    private boolean cacheEnabled;
    private String cacheDir;
    private long cacheMaxBytes;
    private ImageLoaderStrategy imageLoader;
    private boolean notificationSwitch;
    private int notificationType;
    private NotificationConfig notificationConfig;

    StarrySkyInstall(Application application) {
        this.application = application;
    }

    /** Debug log switch. */
    public StarrySkyInstall setDebug(boolean on) {
        debug = on;
        return this;
    }

    public StarrySkyInstall F(boolean on) {
        switchF = on;
        return this;
    }

    public StarrySkyInstall L(boolean on) {
        switchL = on;
        return this;
    }

    /** Audio cache switch. */
    public StarrySkyInstall setOpenCache(boolean on) {
        cacheEnabled = on;
        return this;
    }

    /** Audio cache folder. */
    public StarrySkyInstall setCacheDestFileDir(String dir) {
        cacheDir = dir;
        return this;
    }

    /** Audio cache size, bytes. */
    public StarrySkyInstall setCacheMaxBytes(long maxBytes) {
        cacheMaxBytes = maxBytes;
        return this;
    }

    /** Cover image loader for the notification. */
    public StarrySkyInstall setImageLoader(ImageLoaderStrategy loader) {
        imageLoader = loader;
        return this;
    }

    /** Play notification switch. */
    public StarrySkyInstall setNotificationSwitch(boolean on) {
        notificationSwitch = on;
        return this;
    }

    /** Kind of play notification. */
    public StarrySkyInstall setNotificationType(int type) {
        notificationType = type;
        return this;
    }

    /** Play notification settings. */
    public StarrySkyInstall setNotificationConfig(NotificationConfig config) {
        notificationConfig = config;
        return this;
    }

    /** Applies the install. */
    public void apply() {
        StarrySky.app = application;
        StarrySky.player = new PlayerControl();
        StarrySky.notificationConfig = notificationConfig;
        StarrySky.notificationEnabled = notificationSwitch;
    }
}
