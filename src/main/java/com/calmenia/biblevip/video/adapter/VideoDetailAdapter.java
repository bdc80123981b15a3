/*
 * Fills a list of video episodes, each row with a rounded cover, a duration, a size for the chosen
 * quality, a title, and markers for play progress and download. The adapter holds the playing
 * position and state, the quality index, the audio mode, and the play and download records read
 * from PersonPre. getView combines all of these for every row. setDetails, setPlayRecords,
 * setAudioMode and reloadDownloadRecords redraw at once, while setPlaying, setPlayingPosition and
 * setQualityIndex only store the value and need a later notifyDataSetChanged to show.
 */
package com.calmenia.biblevip.video.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.video.model.MediaRecordModel;
import com.calmenia.httplib.dto.video.VideoDetailDto;
import com.zhy.changeskin.SkinManager;

import java.util.List;

public class VideoDetailAdapter extends BaseAdapter {
    public Context context;
    public List<VideoDetailDto> details;
    /**
     * Decides whether the play animation on the playing row is started or stopped.
     */
    public boolean playing=false;//播放中或暂停
    public int playingPosition;//正在播放列表的位置
    /**
     * Picks which pair of size getters feeds the size text; any other value sets no size text.
     */
    public int qualityIndex=0;//码率选项 0、1、2
    /**
     * Switches the size text to the audio getters and limits matching play and download records to
     * those whose isAudio equals it.
     */
    public boolean audioMode =false;//是否是广播模式
    public List<MediaRecordModel> playRecords;//播放记录
    public List<MediaRecordModel> downloadRecords;//下载记录

    /**
     * Both record lists are read once here and are refreshed later only by setPlayRecords,
     * setAudioMode or reloadDownloadRecords.
     */
    public VideoDetailAdapter(Context context, List<VideoDetailDto> details,int playingPosition) {
        this.context=context;
        this.details=details;
        this.playingPosition=playingPosition;
        playRecords=PersonPre.getVideoPlayRecords();
        downloadRecords=PersonPre.getVideoDownloadRecords();
    }

    /**
     * Reloads download records and redraws, so the size text and the download markers switch to
     * the new mode together.
     */
    public void setAudioMode(boolean audioMode) {
        this.audioMode = audioMode;
        reloadDownloadRecords();
    }

    //重新加载下载记录
    public void reloadDownloadRecords(){
        downloadRecords=PersonPre.getVideoDownloadRecords();
        notifyDataSetChanged();
    }
    /**
     * Only stores the value; the caller must refresh the list before the animation starts or
     * stops.
     */
    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
    public void setPlayRecords(List<MediaRecordModel> playRecords) {
        this.playRecords = playRecords;
        notifyDataSetChanged();
    }

    public void setPlayingPosition(int playingPosition) {
        this.playingPosition = playingPosition;
    }

    public void setDetails(List<VideoDetailDto> details) {
        this.details = details;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return details.size();
    }

    @Override
    public Object getItem(int position) {
        return details.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView==null){
            convertView= LayoutInflater.from(context).inflate(R.layout.item_video_detail,parent,false);
            holder=new ViewHolder();
            holder.container=convertView.findViewById(R.id.video_detail_ll);
            holder.icon=convertView.findViewById(R.id.video_detail_iv);
            holder.playIcon=convertView.findViewById(R.id.video_detail_iv_play);
            holder.timeText=convertView.findViewById(R.id.video_detail_time_tv);
            holder.sizeText=convertView.findViewById(R.id.video_detail_size_tv);
            holder.titleText=convertView.findViewById(R.id.video_detail_title_tv);
            holder.rateText=convertView.findViewById(R.id.video_detail_rate_tv);
            holder.lastLine=convertView.findViewById(R.id.video_last_line);
            holder.divider=convertView.findViewById(R.id.item_video_divider);
            // A failure while skinning is printed, and the row is still tagged and used.
            try {
                SkinManager.getInstance().injectSkin(convertView);
            }catch (Exception e){
                e.printStackTrace();
            }
            convertView.setTag(holder);
        }else {
            holder=(ViewHolder)convertView.getTag();
        }
        GlideHelper.showCornerImg(details.get(position).getIcon(), 2, holder.icon
                ,PersonPre.getDark()?R.mipmap.wd_tv_default_banner_dark:R.mipmap.wd_tv_default_banner_light
                ,PersonPre.getDark()?R.mipmap.wd_tv_default_banner_dark:R.mipmap.wd_tv_default_banner_light);
        holder.timeText.setText(details.get(position).getLen());
        // Example: qualityIndex 1 in audio mode shows the value of getUmw() followed by M.
        if (qualityIndex==0)
            holder.sizeText.setText((audioMode ?details.get(position).getUsw():details.get(position).getSw())+"M");
        else if (qualityIndex==1)
            holder.sizeText.setText((audioMode ?details.get(position).getUmw():details.get(position).getMw())+"M");
        else if (qualityIndex==2)
            holder.sizeText.setText((audioMode ?details.get(position).getUlw():details.get(position).getLw())+"M");

        holder.titleText.setText(details.get(position).getTitle());
        // Only the playing row gets the animated icon and highlight colors. Both branches set the
        // background and title color, so a recycled row never keeps the highlight.
        if (playingPosition==position){
            holder.playIcon.setVisibility(View.VISIBLE);
            holder.container.setBackgroundColor(ContextCompat.getColor(context,PersonPre.getDark() ? R.color.dark_default_color : R.color.tag_gray));
            holder.playIcon.setImageResource(R.drawable.video_list_play_anim);
            if (playing)
                ((AnimationDrawable) holder.playIcon.getDrawable()).start();
            else
                ((AnimationDrawable) holder.playIcon.getDrawable()).stop();
            holder.titleText.setTextColor(ContextCompat.getColor(context,PersonPre.getDark() ? R.color.play_confirm_dark : R.color.play_confirm_light));
        } else {
            holder.titleText.setTextColor(ContextCompat.getColor(context,PersonPre.getDark() ? R.color.text_select_light : R.color.play_confirm_light));
            holder.playIcon.setVisibility(View.GONE);
            holder.container.setBackgroundColor(ContextCompat.getColor(context,PersonPre.getDark() ? R.color.layout_title_dark : R.color.layout_title_light));
        }

        // The download markers are hidden first and shown again only when a matching download
        // record is found below.
        holder.lastLine.setVisibility(View.GONE);
        holder.rateText.setVisibility(View.GONE);

        //查看播放记录
        String id = details.get(position).getId();
        // A record matches when the episode id is non-empty, equals the record's id and the
        // record's isAudio equals audioMode. The time text then becomes formatted
        // progress/duration (rate%), where rate is the progress as a rounded percentage of
        // getLenss(). If several records match, the last one wins.
        for(MediaRecordModel record :playRecords){
            if(!TextUtils.isEmpty(id)&&id.equals(record.id)&&record.isAudio==audioMode){
                int rate = Math.round(record.progress / details.get(position).getLenss() *100.0F);
                holder.timeText.setText(formatTime((long)record.progress)+"/"+details.get(position).getLen()+" ("+rate+"%)");
            }
        }

        //查看下载记录
        for(MediaRecordModel download :downloadRecords){
            if(!TextUtils.isEmpty(id)&&id.equals(download.id)&&download.isAudio==audioMode){
                holder.lastLine.setVisibility(View.VISIBLE);
                holder.rateText.setVisibility(View.VISIBLE);
            }
        }
        // The last row hides its divider; the visibility is set either way because rows are
        // recycled.
        if(position==details.size()-1)
            holder.divider.setVisibility(View.GONE);
        else
            holder.divider.setVisibility(View.VISIBLE);
        return convertView;
    }

    public void setQualityIndex(int qualityIndex) {
        this.qualityIndex = qualityIndex;
    }
    /**
     * Zero or negative input gives 00:00. Below an hour the result is minutes and seconds, so 125
     * gives 2 and 5. From an hour on it is hours, minutes and seconds: 3725 gives 62 minutes,
     * which is hour 1 and minute 2, and second 3725 - 3600 - 120 = 5. Each part goes through
     * Tools.unitFormat.
     */
    public String formatTime(long time){
        if(time<=0)
            return "00:00";
        long minute = time / 60;
        String hourMinuteSecond = "";
        // 分钟在0~60
        if (minute < 60) {
            long second = time % 60;
            hourMinuteSecond = Tools.unitFormat(minute) + ":" + Tools
                    .unitFormat(second);
        } else {
            // 小时在0~99
            long hour = minute / 60;
            // From 100 hours, that is 360000 seconds, the text is capped at 99:59:59.
            if (hour > 99) {
                return "99:59:59";
            }
            minute = minute % 60;
            long second = time - hour * 3600 - minute * 60;
            hourMinuteSecond = Tools.unitFormat(hour) + ":" + Tools
                    .unitFormat(minute) + ":" + Tools.unitFormat(second);
        }
        return hourMinuteSecond;
    }
    public class ViewHolder{
        public LinearLayout container;
        public ImageView icon;
        public ImageView playIcon;
        public TextView timeText,sizeText,titleText,rateText;
        public View lastLine;
        public View divider;//分割线
    }
}
