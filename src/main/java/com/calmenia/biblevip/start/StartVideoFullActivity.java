/*
 * Plays a help video full screen after first asking the server for a CDN host, then building an
 * m3u8 URL from that host and the user's language. On a 200 response onCreate stores the host and
 * calls playVideo, which sets up the SuperPlayerView and registers a callback. When playback ends,
 * that callback shows an end layout and starts a three-step handler countdown; when playing starts
 * again, it stops the countdown through the shared playEnded flag. Skipping, or letting the
 * countdown reach zero, finishes with RESULT_OK and the player progress in the "time" extra. A
 * bottom-sheet dialog keeps the seek bar, label, preset grid and player speed in step through
 * playbackSpeed.
 */
package com.calmenia.biblevip.start;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tencent.liteav.demo.superplayer.SuperPlayerDef;
import com.tencent.liteav.demo.superplayer.SuperPlayerModel;
import com.tencent.liteav.demo.superplayer.SuperPlayerView;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.video.activity.VideoBaseActivity;
import com.calmenia.biblevip.video.adapter.VideoSpeedAdapter;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.resp.CommonStringResponse;
import com.calmenia.httplib.utils.Logger;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class StartVideoFullActivity extends VideoBaseActivity {
    SuperPlayerView superPlayerView;
    TextView autoNextTv;
    LinearLayout endLayout;
    Handler handler;
    /**
     * Gates the countdown: onPlayEnd sets it and onPlaying clears it, so a tick that runs after
     * playback restarts neither updates the label nor schedules another tick.
     */
    boolean playEnded;
    /**
     * Value shown on the next tick before it is decremented; onPlayEnd resets it to 3 each time
     * playback ends.
     */
    int countdownSeconds = 3;
    private BottomSheetDialog speedDialog;
    private VideoSpeedAdapter speedAdapter;
    /**
     * Last speed sent to the player; the seek bar holds it times 100, so 1.25 is progress 125.
     */
    private float playbackSpeed = 1.0f;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        immerseMode = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_video_full);
        superPlayerView = findViewById(R.id.book_video);
        int currentLanguage = PersonPre.getSystemLanguage();
        // The language index from preferences becomes the ISO code used as a path segment of the
        // video URL.
        String lang = LanguageUtil.getNowIso(currentLanguage);
        // Playback starts only from this callback, so nothing plays unless the request succeeds
        // with code 200.
        UserHttpHelper.getInstace(this).getCdnHOST(new BaseHttpCallBack<CommonStringResponse>(CommonStringResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object in, CommonStringResponse response) {
                if (response.getCode() == 200) {
                    // The host is stored globally first, because the URL below reads it back, e.g.
                    // host + "/help/video/4.0/wd/m3u8/" + lang + "/video.m3u8".
                    AppConstants.setCdnHOST(response.getData());
                    Logger.d("test", "cdn=" + response.toString());
                    String videoUrl =AppConstants.getCdnHOST()+"/help/video/4.0/wd/m3u8/" + lang + "/video.m3u8";
                    playVideo(videoUrl);
                }
            }
        });
        findViewById(R.id.tv_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skip hands the caller the current progress as a double extra; the back button
                // below finishes without setting a result, so the caller gets the default
                // RESULT_CANCELED.
                double time = superPlayerView.getProgress();
                Intent intent = new Intent();
                intent.putExtra("time", time);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        autoNextTv = (TextView) findViewById(R.id.tv_auto_next);
        autoNextTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // Initial label uses the starting count of 3, before any tick has run.
        String text = getString(R.string.Go_to_the_next_step_after_seconds, countdownSeconds);
        autoNextTv.setText(text);
        endLayout = findViewById(R.id.layout_end);
        findViewById(R.id.layout_replay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replaying triggers onPlaying, which hides the end layout and clears playEnded,
                // so any pending tick stops the countdown.
                superPlayerView.rePlay();
            }
        });
        // 播放结束后每秒倒计时一次，归零时带上进度返回
        handler=new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // What 1 is the only countdown tick. Trace from onPlayEnd: the label shows 3, the
                // count becomes 2 and a tick is scheduled for 1 s later; then 2 and 1; then 1 and
                // 0, which finishes at once with the progress, about two seconds after the end.
                switch (msg.what){
                    case 1:
                        if (playEnded) {
                            String text = getString(R.string.Go_to_the_next_step_after_seconds, countdownSeconds);
                            autoNextTv.setText(text);
                            countdownSeconds--;
                            if (countdownSeconds == 0) {
                                double time = superPlayerView.getProgress();
                                Intent intent = new Intent();
                                intent.putExtra("time", time);
                                setResult(RESULT_OK, intent);
                                finish();
                                // Leaving the switch here skips the reschedule below, so no
                                // further tick is queued after finish.
                                break;
                            }
                            handler.sendEmptyMessageDelayed(1,1000);
                        }
                        break;
                }
                // Returning false lets the Handler also run its own handleMessage, which does
                // nothing for a plain Handler.
                return false;
            }
        });


        // The dialog is built once here and only shown later from the player's speed button
        // callback.
        initSpeedDialog();
    }
    private void initSpeedDialog() {
        // Each label must equal String.format(Locale.US, "%.2f", speed) + "x" exactly, because seek
        // bar and button values are matched against this list by string.
        final List<String> speeds =  Arrays.asList("0.25x", "0.50x", "0.75x", "1.00x", "1.25x", "1.50x", "1.75x", "2.00x", "2.25x", "2.50x", "2.75x", "3.00x");

        speedDialog = new BottomSheetDialog(this, R.style.BottomSheetDialogVideo);
        @SuppressLint("InflateParams") View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_video_speed_select, null);
        speedDialog.setContentView(contentView);
        SkinManager.getInstance().injectSkin(contentView);

        contentView.findViewById(R.id.video_speed_close_tv).setOnClickListener(v -> speedDialog.dismiss());

        TextView speedValueTv = contentView.findViewById(R.id.video_speed_value_tv);
        SeekBar speedSeekBar = contentView.findViewById(R.id.video_speed_change_sb);
        RecyclerView speedRv = contentView.findViewById(R.id.video_speed_rv);

        // Four columns put the twelve presets into three rows.
        speedRv.setLayoutManager(new GridLayoutManager(this, 4));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        // The divider colour is chosen from the dark-mode preference when the dialog is built; a
        // later theme change does not update it.
        itemDecoration.setDrawable(ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.line_divider_dark : R.drawable.line_divider_light));
        speedRv.addItemDecoration(itemDecoration);

        // 初始化进度条和选中状态
        speedSeekBar.setProgress((int) Double.valueOf(Double.valueOf(playbackSpeed)*100).doubleValue());
        speedValueTv.setText(playbackSpeed + "x");

        // Tapping a preset highlights it, sets the label, strips the trailing "x" to set the seek
        // bar ("1.25x" gives 125), then parses the speed again and applies it to the player.
        // Setting progress from code does not call onStopTrackingTouch, so the speed is applied
        // once.
        speedAdapter = new VideoSpeedAdapter(this, speeds, position -> {
            speedAdapter.setSelectedPosition(position);
            speedValueTv.setText(speeds.get(position));
            int  progress= (int) Double.valueOf(Double.valueOf( speeds.get(position).substring(0, speeds.get(position).length() - 1))*100).doubleValue();
            speedSeekBar.setProgress(progress);
            try {
                playbackSpeed=Float.parseFloat(speeds.get(position).replace("x",""));
                superPlayerView.onSpeedChange(playbackSpeed);
            }catch (Exception  ex){
                Log.e("wu",ex.toString());
            }
        });
        // Marks the preset that matches the current speed: 1.0 formats as "1.00x", which is index
        // 3.
        speedAdapter.setSelectedPosition(speeds.indexOf(String.format(Locale.US, "%.2f", playbackSpeed) + "x"));
        speedRv.setAdapter(speedAdapter);

        speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Runs only when the finger lifts, so the player changes speed once per drag. A
                // progress of 137 gives "1.37x", which is not a preset, so the grid highlight is
                // cleared.
                double selectedSpeedValue = seekBar.getProgress() / 100.0;
                Log.e("yoni ~~~~","onStopTrackingTouch: "+selectedSpeedValue);
                String selectedSpeedStr = String.format(Locale.US, "%.2f", selectedSpeedValue) + "x";
                speedValueTv.setText(selectedSpeedStr);

                if (speeds.contains(selectedSpeedStr)) {
                    int index = speeds.indexOf(selectedSpeedStr);
                    speedAdapter.setSelectedPosition(index);
                } else {
                    speedAdapter.setSelectedPosition(-1); // 未匹配到预设速度
                }
                try {
                    playbackSpeed=Float.parseFloat(selectedSpeedStr.replace("x",""));
                    superPlayerView.onSpeedChange(playbackSpeed);
                }catch (Exception  ex){
                    Log.e("wu",ex.toString());
                }
            }
        });

        // Slows by one step of 0.01x; the guard stops at progress 10, so 0.10x is the lowest speed
        // reachable with this button, e.g. 11 goes to 10 and then further taps do nothing.
        contentView.findViewById(R.id.video_speed_slow_tv).setOnClickListener(v -> {
            int currentProgress = speedSeekBar.getProgress();
            if (currentProgress > 10) {
                speedSeekBar.setProgress(currentProgress - 1);
                // The label and matching are read back from the seek bar after setProgress, so the
                // displayed value is the one the bar accepted.
                String selectedSpeedStr = String.format(Locale.US, "%.2f", speedSeekBar.getProgress() / 100.0) + "x";
                speedValueTv.setText(selectedSpeedStr);
                if (speeds.contains(selectedSpeedStr)) {
                    int index = speeds.indexOf(selectedSpeedStr);
                    speedAdapter.setSelectedPosition(index);
                } else {
                    speedAdapter.setSelectedPosition(-1); // 未匹配到预设速度
                }
                try {
                    playbackSpeed=Float.parseFloat(selectedSpeedStr.replace("x",""));
                    superPlayerView.onSpeedChange(playbackSpeed);
                }catch (Exception  ex){
                    Log.e("wu",ex.toString());
                }
            }
        });
        // Speeds up by 0.01x with a ceiling of progress 300 (3.00x), matching the largest preset.
        contentView.findViewById(R.id.video_speed_fast_tv).setOnClickListener(v -> {
            int currentProgress = speedSeekBar.getProgress();
            if (currentProgress < 300) {
                speedSeekBar.setProgress(currentProgress + 1);
                String selectedSpeedStr = String.format(Locale.US, "%.2f", speedSeekBar.getProgress() / 100.0) + "x";
                speedValueTv.setText(selectedSpeedStr);

                if (speeds.contains(selectedSpeedStr)) {
                    int index = speeds.indexOf(selectedSpeedStr);
                    speedAdapter.setSelectedPosition(index);
                } else {
                    speedAdapter.setSelectedPosition(-1); // 未匹配到预设速度
                }
                try {
                    playbackSpeed=Float.parseFloat(selectedSpeedStr.replace("x",""));
                    superPlayerView.onSpeedChange(playbackSpeed);
                }catch (Exception  ex){
                    Log.e("wu",ex.toString());
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending ticks are dropped so a queued countdown cannot touch views or call finish on a
        // destroyed activity.
        handler.removeCallbacksAndMessages(null);
        //在 onDestroy 中销毁播放器
        if (superPlayerView.getPlayerMode() != SuperPlayerDef.PlayerMode.FLOAT) {
            superPlayerView.release();
            superPlayerView.resetPlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The player resumes and pauses with the activity; onStop skips the pause while the player
        // is floating.
        superPlayerView.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (superPlayerView.getPlayerMode() != SuperPlayerDef.PlayerMode.FLOAT) {
            superPlayerView.onPause();
        }
    }

    /**
     * Builds a model with an empty title, the given URL and a placeholder image, and hides the
     * speed, top and fullscreen controls for the short-video layout. The callback is registered
     * after playWithModel and before play(), so the end and playing events of this run reach it.
     */
    private void playVideo(String localVideo) {
        SuperPlayerModel superPlayerModel = new SuperPlayerModel();
        superPlayerModel.title = "";
        superPlayerModel.url = localVideo;
        superPlayerModel.placeholderImage = R.mipmap.sop_image_video_wd;
        superPlayerView.showSeepView(false);
        superPlayerView.showTopView(false);
        superPlayerView.showFullscreen(false);
        superPlayerView.setShortVideoUI(true);
        superPlayerModel.playAction = 1;
        superPlayerView.playWithModel(superPlayerModel);
        superPlayerView.showOrHideBackBtn(false);
        superPlayerView.hideTV();
        superPlayerView.setPlayerViewCallback(new SuperPlayerView.OnSuperPlayerViewCallback() {
            @Override
            public void onStartFullScreenPlay() {
            }

            @Override
            public void onStopFullScreenPlay() {
            }

            @Override
            public void onClickFloatCloseBtn() {
                //点击悬浮窗关闭按钮
            }

            @Override
            public void onClickSmallReturnBtn() {

            }

            @Override
            public void helpVideoDiscuss() {

            }

            @Override
            public void onMoreVideo() {

            }

            @Override
            public void helpVideoShare() {

            }

            @Override
            public void helpVideoBottomSpeedClick() {
                // The player's speed button only shows the dialog built by initSpeedDialog; speed
                // changes happen inside the dialog.
                speedDialog.show();

            }

            @Override
            public void onStartFloatWindowPlay() {
                //点击触发悬浮窗
            }

            @Override
            public void onPlayEnd() {

                // Shows the end screen, arms the flag, restarts the count at 3 and sends the first
                // tick immediately, so "3" appears without delay.
                endLayout.setVisibility(View.VISIBLE);
                playEnded = true;
                countdownSeconds = 3;
                handler.sendEmptyMessage(1);

            }

            @Override
            public void onPlaying() {
                // Hiding the end layout and clearing the flag cancels a running countdown at its
                // next tick.
                endLayout.setVisibility(View.GONE);
                playEnded = false;
            }

            @Override
            public void onShareToTv() {

            }
            @Override
            public void onPicInPic() {

            }
            @Override
            public void onError(int code) {

                //失败监听
            }
        });

        superPlayerView.play();
    }
}
