/*
 * Dispatches StarrySky stage changes to empty hooks, like the other listener adapter. Here PLAYING
 * fires onPlaying() and then onPlayingSong() with the stage's song, and there is no SWITCH case.
 * IDLE still splits on isStop() into onStopped() or onIdleSong().
 */
package com.calmenia.biblevip.audio;

import androidx.annotation.NonNull;

import com.lzx.starrysky.OnPlayerEventListener;
import com.lzx.starrysky.SongInfo;
import com.lzx.starrysky.manager.PlaybackStage;

public class OnAudioPlayerPlanListener implements OnPlayerEventListener {

    @Override
    public void onPlaybackStageChange(@NonNull PlaybackStage stage) {
        switch (stage.getStage()) {
            //空闲中
            case "IDLE":
                if (stage.isStop()) {
                    //播放结束
                    onStopped();
                } else {
                    //播放错误
                    SongInfo songInfo = stage.getSongInfo();
                    onIdleSong(songInfo);
                }
                break;
            //播放中
            case "PLAYING":
                onPlaying();
                // onPlaying() runs before onPlayingSong(), so a subclass overriding both sees the
                // no-argument hook first.
                onPlayingSong(stage.getSongInfo());
                break;
            //暂停
            case "PAUSE":
                onPause();
                break;
        }
    }

    public void onStopped(){}

    public void onPlaying(){}

    public void onPause(){}

    public void onPlayingSong(SongInfo songInfo){}

    public void onIdleSong(SongInfo songInfo){

    }
}
