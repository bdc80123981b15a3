/* Stand-in for the unserved StarrySky audio library: one stage change of the player, as handed to
   OnPlayerEventListener. */
package com.lzx.starrysky.manager;

import com.lzx.starrysky.SongInfo;

public class PlaybackStage {
    public static final String IDLE = "IDLE";
    public static final String PLAYING = "PLAYING";
    public static final String PAUSE = "PAUSE";
    public static final String SWITCH = "SWITCH";

    private final String stage;
    private final SongInfo songInfo;
    private final boolean stop;

    public PlaybackStage(String stage, SongInfo songInfo, boolean stop) {
        this.stage = stage;
        this.songInfo = songInfo;
        this.stop = stop;
    }

    /** The song the stage is about (may be null). */
    public SongInfo getSongInfo() {
        return songInfo;
    }

    /** The stage: "IDLE", "PLAYING", "PAUSE" or "SWITCH". */
    public String getStage() {
        return stage;
    }

    /** For "IDLE": true when playback was stopped, false when a song finished (or failed). */
    public boolean isStop() {
        return stop;
    }
}
