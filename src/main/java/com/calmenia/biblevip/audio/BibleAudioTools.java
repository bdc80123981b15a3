package com.calmenia.biblevip.audio;

import androidx.annotation.NonNull;

import com.lzx.starrysky.OnPlayerEventListener;
import com.lzx.starrysky.SongInfo;
import com.lzx.starrysky.StarrySky;
import com.lzx.starrysky.manager.PlaybackStage;
import com.calmenia.biblevip.utils.NumSetUtils;

import java.util.List;

/**
 * Small helpers that call StarrySky for list playback, a listener tag and playback speed.
 */
public class BibleAudioTools {

    /**
     * 设置播放列表并播放
     * @param urls
     */
    public void playSongs(List<SongInfo> urls,String name) {
        // The old list is cleared before the new one is set, and the switch by name runs last,
        // once the new list is in place.
        StarrySky.with().clearPlayList();// 停止播放并清除歌曲
        StarrySky.with().updatePlayList(urls);//同步播放列表
        StarrySky.with().playMusicById(name);//切歌并播放
    }


    /**
     * 播放默认的音频，需要外部的监听器
     * @param name
     */
    public void playWithListener(String name) {
        StarrySky.with().playMusicById(name);//切歌并播放
        // The tag "123" here is the same string passed to removePlayerEventListener() just below,
        // so the two must change together.
        StarrySky.with().addPlayerEventListener(new OnPlayerEventListener() {
            @Override
            public void onPlaybackStageChange(@NonNull PlaybackStage stage) {

            }
        }, "123");
        StarrySky.with().removePlayerEventListener("123");// 设置播放ID
    }



    /**
     * 设置播放的速度
     * @param speed
     */
    public void setSpeed(int speed){
        // speed is an int setting; NumSetUtils.speedChange turns it into the float rate applied
        // here.
        float v = NumSetUtils.speedChange(speed);
        StarrySky.with().onDerailleur(false,v);
    }

}
