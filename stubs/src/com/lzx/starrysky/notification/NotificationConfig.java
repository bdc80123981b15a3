/* Stand-in for the unserved StarrySky audio library: the play notification's settings, made by
   NotificationConfig.create(builder -> ...) and installed through
   StarrySky.init(app)...setNotificationConfig(config). */
package com.lzx.starrysky.notification;

import android.app.PendingIntent;
import android.os.Bundle;

import kotlin.jvm.functions.Function1;

public class NotificationConfig {
    public final String targetClass;
    public final Bundle targetClassBundle;
    public final int pendingIntentMode;
    public final PendingIntent playOrPauseIntent;
    public final PendingIntent closeIntent;
    public final PendingIntent previousIntent;
    public final PendingIntent nextIntent;
    public final int smallIconRes;

    private NotificationConfig(Builder b) {
        targetClass = b.targetClass;
        targetClassBundle = b.targetClassBundle;
        pendingIntentMode = b.pendingIntentMode;
        playOrPauseIntent = b.playOrPauseIntent;
        closeIntent = b.closeIntent;
        previousIntent = b.previousIntent;
        nextIntent = b.nextIntent;
        smallIconRes = b.smallIconRes;
    }

    /** Builds a config: the function fills in a fresh Builder. */
    public static NotificationConfig create(Function1<Builder, Builder> init) {
        Builder builder = init.invoke(new Builder());
        return new NotificationConfig(builder);
    }

    public static class Builder {
        private String targetClass;
        private Bundle targetClassBundle;
        private int pendingIntentMode;
        private PendingIntent playOrPauseIntent;
        private PendingIntent closeIntent;
        private PendingIntent previousIntent;
        private PendingIntent nextIntent;
        private int smallIconRes;

        /** The Activity (class name) a tap on the notification opens. */
        public Builder setTargetClass(String targetClass) {
            this.targetClass = targetClass;
            return this;
        }

        /** Extras for that Activity. */
        public Builder setTargetClassBundle(Bundle bundle) {
            this.targetClassBundle = bundle;
            return this;
        }

        /** Kind of PendingIntent for the tap (0: activity). */
        public Builder setPendingIntentMode(int mode) {
            this.pendingIntentMode = mode;
            return this;
        }

        /** Play/pause button. */
        public Builder setPlayOrPauseIntent(PendingIntent intent) {
            this.playOrPauseIntent = intent;
            return this;
        }

        /** Close button. */
        public Builder setCloseIntent(PendingIntent intent) {
            this.closeIntent = intent;
            return this;
        }

        /** Previous button. */
        public Builder setPreIntent(PendingIntent intent) {
            this.previousIntent = intent;
            return this;
        }

        /** Next button. */
        public Builder setNextIntent(PendingIntent intent) {
            this.nextIntent = intent;
            return this;
        }

        /** Small icon. */
        public Builder setSmallIconRes(int iconRes) {
            this.smallIconRes = iconRes;
            return this;
        }
    }
}
