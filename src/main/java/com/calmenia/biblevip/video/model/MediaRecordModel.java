/*
 * Holds one playable media record: an id, a URL, episode detail and series data, playback and
 * download progress, an audio flag and a size type. Fields are public and also have getters and
 * setters. Only getDetail adds logic, by creating an empty VideoDetailDto on first access.
 */
package com.calmenia.biblevip.video.model;

import com.calmenia.httplib.base.BaseDto;
import com.calmenia.httplib.dto.video.SeriesDetailDto;
import com.calmenia.httplib.dto.video.VideoDetailDto;

public class MediaRecordModel extends BaseDto {

    public String id;

    //视频url
    public String url;

    //剧集数据
    public VideoDetailDto detail;

    //剧集数据
    public SeriesDetailDto seriesInfo;

    //播放进度
    public float progress=0;

    //是音频还是视频
    public boolean isAudio;

    public int sizeType;

    /**
     * Starts at 0 like progress; setDownloadProgress stores the given float with no range check.
     */
    public float downloadProgress =0;

    /**
     * When detail is null, stores an empty VideoDetailDto through setDetail and returns it, so
     * this getter never returns null. Reading the public field directly skips this and can still
     * give null.
     */
    public VideoDetailDto getDetail(){
        if(detail==null){
            setDetail(new VideoDetailDto());
        }
        return detail;
    }

    public float getDownloadProgress() {
        return downloadProgress;
    }

    public String getId() {
        return id;
    }

    public float getProgress() {
        return progress;
    }

    public SeriesDetailDto getSeriesInfo() {
        return seriesInfo;
    }

    public int getSizeType() {
        return sizeType;
    }

    public String getUrl() {
        return url;
    }

    public boolean isAudio() {
        return isAudio;
    }

    public void setAudio(boolean audio) {
        isAudio = audio;
    }

    public void setDetail(VideoDetailDto detail) {
        this.detail = detail;
    }

    public void setDownloadProgress(float downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setSeriesInfo(SeriesDetailDto seriesInfo) {
        this.seriesInfo = seriesInfo;
    }

    public void setSizeType(int sizeType) {
        this.sizeType = sizeType;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
