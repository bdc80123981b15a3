/* Stand-in for the unserved StarrySky audio library: the player control that StarrySky.with()
   returns. A play list played on Android's MediaPlayer, one song at a time, with the play state,
   progress, repeat mode, speed and the stage listeners the app uses. */
package com.lzx.starrysky.manager;

import android.media.MediaPlayer;
import android.media.PlaybackParams;

import com.lzx.starrysky.OnPlayerEventListener;
import com.lzx.starrysky.SongInfo;
import com.lzx.starrysky.StarrySky;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PlayerControl {
    /** Repeat mode for setRepeatMode(): go on to the next song of the list. */
    public static final int REPEAT_MODE_NONE = 100;
    /** Repeat mode for setRepeatMode(): stay on the current song. */
    public static final int REPEAT_MODE_ONE = 200;

    private final List<SongInfo> playList = new ArrayList<>();
    private final Map<String, OnPlayerEventListener> listeners = new LinkedHashMap<>();
    private MediaPlayer player;
    private SongInfo current;
    private int index = -1;
    private String state = PlaybackStage.IDLE;
    private boolean prepared;
    private long pendingSeek = -1;
    private float speed = 1f;
    private float appliedSpeed = 1f;
    private int repeatMode = REPEAT_MODE_NONE;
    private boolean loop;

    // ---- play list ----

    /** Replaces the play list (the song playing now goes on playing). */
    public void updatePlayList(List<SongInfo> songInfos) {
        playList.clear();
        if (songInfos != null) playList.addAll(songInfos);
        index = current == null ? -1 : indexOf(current.getSongId());
    }

    /** A copy of the play list. */
    public List<SongInfo> getPlayList() {
        return new ArrayList<>(playList);
    }

    /** Adds a song at the end of the list (or replaces the one with its id). */
    public void addSongInfo(SongInfo songInfo) {
        int i = indexOf(songInfo.getSongId());
        if (i >= 0) {
            playList.set(i, songInfo);
        } else {
            playList.add(songInfo);
        }
        if (current != null) index = indexOf(current.getSongId());
    }

    /** Removes the song with this id from the list. */
    public void removeSongInfo(String songId) {
        int i = indexOf(songId);
        if (i < 0) return;
        playList.remove(i);
        index = current == null ? -1 : indexOf(current.getSongId());
    }

    /** Stops playback and clears the play list. */
    public void clearPlayList() {
        stopMusic();
        playList.clear();
        current = null;
        index = -1;
    }

    // ---- playing ----

    /** Plays the song of the list with this id; the current song, when paused, goes on. */
    public void playMusicById(String songId) {
        int i = indexOf(songId);
        if (i < 0) return;
        if (current != null && current.getSongId().equals(songId) && player != null) {
            if (PlaybackStage.PAUSE.equals(state)) restoreMusic();
            return;
        }
        playAt(i);
    }

    /** Plays this song, adding it to the list when its id is not there. */
    public void playMusicByInfo(SongInfo songInfo) {
        addSongInfo(songInfo);
        playAt(indexOf(songInfo.getSongId()));
    }

    /** Pauses. */
    public void pauseMusic() {
        if (player == null || !PlaybackStage.PLAYING.equals(state)) return;
        try {
            player.pause();
        } catch (IllegalStateException ignored) {
        }
        setState(PlaybackStage.PAUSE, current, false);
    }

    /** Goes on after a pause (or plays the current song again after a stop). */
    public void restoreMusic() {
        if (player != null && prepared && PlaybackStage.PAUSE.equals(state)) {
            player.start();
            applySpeed();
            setState(PlaybackStage.PLAYING, current, false);
        } else if (player == null && index >= 0) {
            playAt(index);
        }
    }

    /** Stops playback; the list and the current song stay. */
    public void stopMusic() {
        if (player == null) return;
        releasePlayer();
        setState(PlaybackStage.IDLE, current, true);
    }

    /** Whether the list lets the player go on to another song. */
    public boolean isSkipToNextEnabled() {
        return !playList.isEmpty() && (index + 1 < playList.size() || loop);
    }

    /** Next song (the first one after the last when the list loops). */
    public void skipToNext() {
        if (index + 1 < playList.size()) {
            playAt(index + 1);
        } else if (loop && !playList.isEmpty()) {
            playAt(0);
        }
    }

    /** Previous song (the last one before the first when the list loops). */
    public void skipToPrevious() {
        if (index > 0) {
            playAt(index - 1);
        } else if (loop && !playList.isEmpty()) {
            playAt(playList.size() - 1);
        }
    }

    /** Repeat mode (REPEAT_MODE_NONE or REPEAT_MODE_ONE) and whether it starts over at the end. */
    public void setRepeatMode(int repeatMode, boolean isLoop) {
        this.repeatMode = repeatMode;
        this.loop = isLoop;
    }

    /** Playback speed: multiple, or (refer) the current speed times multiple. */
    public void onDerailleur(boolean refer, float multiple) {
        speed = refer ? speed * multiple : multiple;
        if (PlaybackStage.PLAYING.equals(state)) applySpeed();
    }

    /** Moves to a position (ms); a paused player plays on when isPlayWhenPaused. */
    public void seekTo(long position, boolean isPlayWhenPaused) {
        if (player != null && prepared) {
            player.seekTo((int) position);
            if (isPlayWhenPaused && PlaybackStage.PAUSE.equals(state)) restoreMusic();
        } else {
            pendingSeek = position;
        }
    }

    // ---- state ----

    public boolean isPlaying() {
        return PlaybackStage.PLAYING.equals(state);
    }

    public boolean isPaused() {
        return PlaybackStage.PAUSE.equals(state);
    }

    /** Position in the current song, ms. */
    public long getPlayingPosition() {
        if (player != null && prepared) {
            try {
                return Math.max(0, player.getCurrentPosition());
            } catch (IllegalStateException ignored) {
            }
        }
        return Math.max(0, pendingSeek);
    }

    /** Length of the current song, ms (0 while unknown). */
    public long getDuration() {
        if (player != null && prepared) {
            try {
                return Math.max(0, player.getDuration());
            } catch (IllegalStateException ignored) {
            }
        }
        return 0;
    }

    /** Id of the current song ("" when none). */
    public String getNowPlayingSongId() {
        return current == null ? "" : current.getSongId();
    }

    /** The current song (null when none). */
    public SongInfo getNowPlayingSongInfo() {
        return current;
    }

    /** Index of the current song in the list (-1 when none). */
    public int getNowPlayingIndex() {
        return index;
    }

    // ---- listeners ----

    public void addPlayerEventListener(OnPlayerEventListener listener, String tag) {
        if (listener == null) return;
        listeners.put(tag != null ? tag : "listener@" + System.identityHashCode(listener), listener);
    }

    public void addPlayerEventListener(OnPlayerEventListener listener) {
        addPlayerEventListener(listener, null);
    }

    /** Removes the listener added under this tag. */
    public void removePlayerEventListener(String tag) {
        listeners.remove(tag);
    }

    // ---- MediaPlayer ----

    private int indexOf(String songId) {
        if (songId == null) return -1;
        for (int i = 0; i < playList.size(); i++) {
            if (songId.equals(playList.get(i).getSongId())) return i;
        }
        return -1;
    }

    private void playAt(int i) {
        if (i < 0 || i >= playList.size()) return;
        SongInfo song = playList.get(i);
        boolean switched = current == null || !current.getSongId().equals(song.getSongId());
        releasePlayer();
        state = PlaybackStage.IDLE;
        current = song;
        index = i;
        if (switched) dispatch(new PlaybackStage(PlaybackStage.SWITCH, song, false));
        MediaPlayer mp = new MediaPlayer();
        player = mp;
        mp.setOnPreparedListener(p -> {
            if (p != player) return;
            prepared = true;
            if (pendingSeek > 0) p.seekTo((int) pendingSeek);
            pendingSeek = -1;
            p.start();
            applySpeed();
            setState(PlaybackStage.PLAYING, current, false);
        });
        mp.setOnCompletionListener(p -> {
            if (p == player) onSongEnd();
        });
        mp.setOnErrorListener((p, what, extra) -> {
            if (p == player) fail();
            return true;
        });
        try {
            mp.setDataSource(song.getSongUrl());
            mp.prepareAsync();
        } catch (Exception e) {
            fail();
        }
    }

    private void onSongEnd() {
        if (repeatMode == REPEAT_MODE_ONE) {
            if (loop) {
                player.seekTo(0);
                player.start();
                applySpeed();
                return;
            }
        } else if (index >= 0 && index + 1 < playList.size()) {
            dispatch(new PlaybackStage(PlaybackStage.IDLE, current, false));
            playAt(index + 1);
            return;
        } else if (loop && !playList.isEmpty()) {
            playAt(0);
            return;
        }
        releasePlayer();
        setState(PlaybackStage.IDLE, current, false);
    }

    private void fail() {
        releasePlayer();
        setState(PlaybackStage.IDLE, current, false);
    }

    private void applySpeed() {
        if (player == null || speed == appliedSpeed) return;
        try {
            player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
            appliedSpeed = speed;
        } catch (RuntimeException ignored) {
        }
    }

    private void releasePlayer() {
        MediaPlayer mp = player;
        player = null;
        prepared = false;
        appliedSpeed = 1f;
        if (mp != null) {
            try {
                mp.stop();
            } catch (IllegalStateException ignored) {
            }
            mp.release();
        }
    }

    private void setState(String newState, SongInfo song, boolean stop) {
        state = newState;
        StarrySky.onPlayStateChanged(song, newState);
        dispatch(new PlaybackStage(newState, song, stop));
    }

    private void dispatch(PlaybackStage stage) {
        for (OnPlayerEventListener listener : new ArrayList<>(listeners.values())) {
            listener.onPlaybackStageChange(stage);
        }
    }
}
