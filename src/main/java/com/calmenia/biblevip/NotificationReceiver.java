/*
 * Turns notification button broadcasts into commands on the shared StarrySky player, choosing by
 * the intent's action string. Play/pause toggles on the current playing state. Next and previous
 * run only when the player reports skip-to-next enabled. Close posts a "voice_notification_click"
 * event on the default EventBus, then either stops playback or only closes the notification. It
 * sets ZBCache's out-close flag to true before every stop it performs.
 */
package com.calmenia.biblevip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.lzx.starrysky.StarrySky;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.ZBCache;

import org.greenrobot.eventbus.EventBus;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Intents whose action is null or empty are ignored.
        if (TextUtils.isEmpty(action)) {
            return;
        }
        Log.e(this.toString(), "onReceive: " + action);
        switch (action) {
            case "ACTION_PLAY_OR_PAUSE":
            {
                Log.e(this.toString(), "onReceive: 1");
                try {
                    // Exceptions from the toggle are caught and printed, so a player failure here
                    // does not escape onReceive.
                    if (StarrySky.with().isPlaying()) {
                        StarrySky.with().pauseMusic();
                    } else {
                        StarrySky.with().restoreMusic();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            case "ACTION_NEXT":
                if (StarrySky.with().isSkipToNextEnabled()) {
                    StarrySky.with().skipToNext();
                }
                break;

            case "ACTION_PRE":
                if (StarrySky.with().isSkipToNextEnabled()) {
                    StarrySky.with().skipToPrevious();
                }
                break;
            case "ACTION_CLOSE":
            {
                // The event is posted first, so listeners hear of the close whether playback is
                // stopped or only the notification is closed.
                EventBus.getDefault().post(new MessageEvent("voice_notification_click","close",0));
                Log.e(this.toString(), "onReceive: 1");
                // With a non-empty play list the player is stopped even when paused. With an empty
                // list it is stopped only if something is playing; otherwise only the notification
                // is closed.
                if(StarrySky.with().getPlayList().size()>0){
                    ZBCache.setIsOutClose(true);
                    StarrySky.with().stopMusic();
                }else {
                    if (StarrySky.with().isPlaying()) {
                        ZBCache.setIsOutClose(true);
                        StarrySky.with().stopMusic();
                    } else {
                        StarrySky.closeNotification();
                    }
                }
            }
            break;

        }
    }
}
