/* Stand-in for the unserved StarrySky audio library: the progress timer. setUpdateProgressTask(Runnable)
   sets the task, startToUpdateProgress(long) runs it every period ms on the main thread,
   stopToUpdateProgress() stops it. */
package com.lzx.starrysky.utils;

import android.os.Handler;
import android.os.Looper;

public class TimerTaskManager {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable task;
    private long period;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) return;
            if (task != null) task.run();
            if (running) handler.postDelayed(this, period);
        }
    };

    /** Sets the task run at each tick. */
    public void setUpdateProgressTask(Runnable task) {
        this.task = task;
    }

    /** Starts (or restarts) the ticks, one every period ms; the first comes after one period. */
    public void startToUpdateProgress(long period) {
        handler.removeCallbacks(tick);
        this.period = Math.max(1, period);
        running = true;
        handler.postDelayed(tick, this.period);
    }

    /** Stops the ticks. */
    public void stopToUpdateProgress() {
        running = false;
        handler.removeCallbacks(tick);
    }
}
