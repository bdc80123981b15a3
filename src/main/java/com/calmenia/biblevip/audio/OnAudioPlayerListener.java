/*
 * Adapts StarrySky playback stage changes into empty hook methods, so a subclass overrides only
 * the ones it needs. The stage string picks the hook: IDLE splits by isStop() into stopped or
 * error, PLAYING and PAUSE call no-argument hooks, and SWITCH passes the new song. Any other stage
 * string produces no callback.
 */
package com.calmenia.biblevip.audio;

import androidx.annotation.NonNull;

import com.lzx.starrysky.OnPlayerEventListener;
import com.lzx.starrysky.SongInfo;
import com.lzx.starrysky.manager.PlaybackStage;

public class OnAudioPlayerListener implements OnPlayerEventListener {
    @Override
    public void onPlaybackStageChange(@NonNull PlaybackStage stage) {
        switch (stage.getStage()) {
            //空闲中
            case "IDLE":
                // onStopped receives no song. Only the other IDLE case passes the song from
                // stage.getSongInfo().
                if (stage.isStop()) {
                    //播放结束
                    onStopped();
                } else {
                    //播放错误
                    SongInfo songInfo = stage.getSongInfo();
                    // An IDLE stage that is not a stop is treated as a playback error.
                    onIdle(songInfo);
                }
                break;
            //播放中
            case "PLAYING":
                onPlaying();
                break;
            //暂停
            case "PAUSE":
                onPause();
                break;
            //播放切歌
            case "SWITCH":
                SongInfo songInfo = stage.getSongInfo();
                onSwitch(songInfo);
                break;
        }
    }

    public void onStopped(){}

    public void onPlaying(){}

    public void onPause(){}

    public void onSwitch(SongInfo songInfo){}

    /**
     * Receives the stage's song for an IDLE stage that is not a stop.
     */
    public void onIdle(SongInfo songInfo){}
}
