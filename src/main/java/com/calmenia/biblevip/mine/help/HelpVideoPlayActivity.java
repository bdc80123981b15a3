/*
 * Plays one help video in a player set to its short-video UI and offers a bottom sheet for
 * changing playback speed. The launcher passes a video URL, a title and an HTML string as intent
 * extras. onCreate hands the URL to the player, shows the title on the bottom back label and
 * builds the speed sheet once. The speed field is shared by the preset grid, the seek bar and the
 * two step buttons, and each of them rewrites the label, the grid selection and the player speed
 * together. Playback is paused on stop and released on destroy unless the player is in float mode,
 * and the right-hand label swaps the video for a web page showing the HTML.
 */
package com.calmenia.biblevip.mine.help;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tencent.liteav.demo.superplayer.SuperPlayerDef;
import com.tencent.liteav.demo.superplayer.SuperPlayerModel;
import com.tencent.liteav.demo.superplayer.SuperPlayerView;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.video.activity.VideoBaseActivity;
import com.calmenia.biblevip.video.adapter.VideoSpeedAdapter;
import com.zhy.changeskin.SkinManager;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 视频播放界面
 */
public class HelpVideoPlayActivity extends VideoBaseActivity implements View.OnClickListener, SuperPlayerView.OnSuperPlayerViewCallback {

    /**
     * Built in onCreate with only its url filled in from the intent, then handed to playWithModel.
     */
    public SuperPlayerModel playerModel;
    public SuperPlayerView playerView;
    /**
     * Created once by initSpeedDialog during onCreate; helpVideoBottomSpeedClick only shows it,
     * and the close label inside its content dismisses it.
     */
    public BottomSheetDialog speedDialog;

    public String title;
    /**
     * HTML string passed on unchanged to the web page opened from the right-hand bottom label.
     */
    public String html;
    public VideoSpeedAdapter speedAdapter;
    /**
     * Last speed applied to the player, as a multiplier. It seeds the seek bar and the preset
     * selection when the dialog is built, and every speed control overwrites it before calling
     * onSpeedChange.
     */
    public float speed = 1.0f;


    /**
     * Packs url, title and html under the same extra keys that onCreate reads back, so the key
     * strings in both places must stay in step.
     */
    public static void start(Context context, String url, String title, String html) {
        Intent intent = new Intent(context, HelpVideoPlayActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("html", html);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already in place while the base class
        // sets itself up.
        immerseMode = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_video_play);
        html = getIntent().getStringExtra("html");
        title = getIntent().getStringExtra("title");
        playerModel = new SuperPlayerModel();
        playerModel.url = getIntent().getStringExtra("url");

        playerView = (SuperPlayerView) findViewById(R.id.help_video_play_view);

        TextView backTitle = (TextView) findViewById(R.id.help_video_bottom_back);
        backTitle.setText(title);
        backTitle.setOnClickListener(this);

        TextView rightTv = (TextView) findViewById(R.id.help_video_bottom_right_text);
        rightTv.setOnClickListener(this);
        // The back button is hidden, the callback is registered and the short-video UI is switched
        // on before playWithModel, so playback begins with this configuration already applied.
        playerView.showOrHideBackBtn(false);
        playerView.setPlayerViewCallback(this);
        playerView.setShortVideoUI(true);
        playerView.playWithModel(playerModel);
        //设置底部评论数与分享数逻辑
        playerView.updateRightDiscussCount("999+");
        playerView.updateRightShareCount("99+");

        // Built here so speedDialog is non-null by the time the player's speed button calls
        // helpVideoBottomSpeedClick.
        initSpeedDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //非Pip模式时,返回要把当前的播放实例销毁。
        if (playerView.getPlayerMode() != SuperPlayerDef.PlayerMode.FLOAT) {
            // In float mode release and resetPlayer are both skipped, leaving the player instance
            // untouched when the activity is destroyed.
            playerView.release();
            playerView.resetPlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // pip模式退后台的不能暂停
        if (playerView.getPlayerMode() != SuperPlayerDef.PlayerMode.FLOAT) {
            playerView.onPause();
        }
    }

    @Override
    public void helpVideoShare() {
        // The share and discuss callbacks only write a log line; no share or discussion action
        // happens here.
        Log.d("wu","helpVideoShare");
    }

    @Override
    public void helpVideoBottomSpeedClick() {
        Log.d("wu","helpVideoBottomSpeedClick");
        // Depends on initSpeedDialog having already run in onCreate.
        speedDialog.show();
    }

    @Override
    public void helpVideoDiscuss() {
        Log.d("wu","helpVideoDiscuss");
    }

    /**
     * This and the remaining player callbacks through onMoreVideo have empty bodies, so those
     * player events cause no action in this activity.
     */
    @Override
    public void onStartFullScreenPlay() {

    }

    @Override
    public void onStopFullScreenPlay() {

    }

    @Override
    public void onClickSmallReturnBtn() {

    }

    @Override
    public void onStartFloatWindowPlay() {

    }

    @Override
    public void onClickFloatCloseBtn() {

    }

    @Override
    public void onPlayEnd() {

    }

    @Override
    public void onError(int errCode) {

    }

    @Override
    public void onShareToTv() {

    }

    @Override
    public void onPlaying() {

    }

    @Override
    public void onPicInPic() {

    }

    @Override
    public void onMoreVideo() {

    }

    /**
     * Builds the speed sheet and wires its four speed controls, the preset grid, the seek bar and
     * the slower and faster buttons, to the same update: set speed, refresh the label, sync the
     * grid selection and call playerView.onSpeedChange. The seek bar works in hundredths, so
     * progress equals speed times 100, for example 1.25x and 125.
     */
    public final void initSpeedDialog() {

        // Twelve presets in 0.25 steps from 0.25x to 3.00x. The labels use two decimals so that a
        // String.format("%.2f") result plus "x" can be matched against them with indexOf and
        // contains.
        List<String> speedArray = Arrays.asList("0.25x", "0.50x", "0.75x", "1.00x", "1.25x", "1.50x", "1.75x", "2.00x", "2.25x", "2.50x", "2.75x", "3.00x");

        speedDialog = new BottomSheetDialog(this, R.style.BottomSheetDialogVideo);

        View playLiveView = LayoutInflater.from(this).inflate(R.layout.dialog_video_speed_select, null);
        speedDialog.setContentView(playLiveView);
        SkinManager.getInstance().injectSkin(playLiveView);

        playLiveView.findViewById(R.id.video_speed_close_tv).setOnClickListener(this);
        TextView value = (TextView) playLiveView.findViewById(R.id.video_speed_value_tv);

        SeekBar discrete = (SeekBar) playLiveView.findViewById(R.id.video_speed_change_sb);

        RecyclerView recyclerView = (RecyclerView) playLiveView.findViewById(R.id.video_speed_rv);
        // Four columns lay the twelve presets out in three rows.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(layoutManager);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        // The dark or light divider is chosen from PersonPre.getDark() once, when the dialog is
        // built.
        Drawable drawable = ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.line_divider_dark : R.drawable.line_divider_light);
        itemDecoration.setDrawable(drawable);
        recyclerView.addItemDecoration(itemDecoration);

        // The default speed of 1.0 gives progress 100.
        discrete.setProgress((int) Double.valueOf((Double.valueOf(speed) * 100)).doubleValue());
        // This first label uses the float's own string form, for example 1.0x, while every later
        // update writes the two-decimal form, such as 1.00x.
        value.setText(speed + "x");

        speedAdapter = new VideoSpeedAdapter(this, speedArray, new VideoSpeedAdapter.OnItemListener() {
            @Override
            public void onClick(int position) {
                speedAdapter.setSelectedPosition(position);
                value.setText(speedArray.get(position));
                // Strips the trailing x and scales to hundredths, for example "1.25x" gives 1.25
                // and then 125.
                int progressToSet = (int) Double.valueOf((Double.valueOf(speedArray.get(position).substring(0, speedArray.get(position).length() - 1)) * 100)).doubleValue();
                discrete.setProgress(progressToSet);
                try {
                    // A parse failure is caught and logged before speed is assigned, so the field
                    // and the player keep their previous speed.
                    speed = Float.parseFloat(speedArray.get(position).replace("x", ""));
                    playerView.onSpeedChange(speed);
                } catch (Exception e) {
                    Log.e("wu", e.toString());
                }
            }
        });
        // Marks the preset that matches the current speed: 1.0 formats to "1.00x", which is index
        // 3. A speed with no preset gives indexOf -1.
        speedAdapter.setSelectedPosition(speedArray.indexOf(String.format(Locale.US, "%.2f", speed) + "x"));
        recyclerView.setAdapter(speedAdapter);

        // Only the end of a drag applies a speed. onProgressChanged is empty, so dragging leaves
        // the label and the player unchanged until the touch is released.
        discrete.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                double progress = (double) seekBar.getProgress() / 100;
                Log.e("yoni ~~~~", "onStopTrackingTouch: " + progress);
                // For example, progress 137 becomes 1.37 and "1.37x", which matches no preset, so
                // the grid selection is set to -1. Progress 150 gives "1.50x", which is index 5.
                String speedString = String.format(Locale.US, "%.2f", progress) + "x";
                value.setText(speedString);
                if (speedArray.contains(speedString)) {
                    int selectedPosition = speedArray.indexOf(speedString);
                    speedAdapter.setSelectedPosition(selectedPosition);
                } else {
                    speedAdapter.setSelectedPosition(-1);
                }
                try {
                    speed = Float.parseFloat(speedString.replace("x", ""));
                    playerView.onSpeedChange(speed);
                } catch (Exception e) {
                    Log.e("wu", e.toString());
                }
            }
        });

        playLiveView.findViewById(R.id.video_speed_slow_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps down by 0.01x only while progress is above 10, so this button stops at
                // 0.10x (11 to 10).
                int max = discrete.getProgress();
                if (max > 10) {
                    discrete.setProgress(max - 1);
                    double progress = (double) discrete.getProgress() / 100;
                    String speedString = String.format(Locale.US, "%.2f", progress) + "x";
                    value.setText(speedString);
                    if (speedArray.contains(speedString)) {
                        int selectedPosition = speedArray.indexOf(speedString);
                        speedAdapter.setSelectedPosition(selectedPosition);
                    } else {
                        speedAdapter.setSelectedPosition(-1);
                    }
                    try {
                        speed = Float.parseFloat(speedString.replace("x", ""));
                        playerView.onSpeedChange(speed);
                    } catch (Exception e) {
                        Log.e("wu", e.toString());
                    }
                }
            }
        });

        playLiveView.findViewById(R.id.video_speed_fast_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int max = discrete.getProgress();
                // Steps up by 0.01x only while progress is below 300, so this button stops at
                // 3.00x.
                if (max < 300) {
                    discrete.setProgress(max + 1);
                    double progress = (double) discrete.getProgress() / 100;
                    String speedString = String.format(Locale.US, "%.2f", progress) + "x";
                    value.setText(speedString);
                    if (speedArray.contains(speedString)) {
                        int selectedPosition = speedArray.indexOf(speedString);
                        speedAdapter.setSelectedPosition(selectedPosition);
                    } else {
                        speedAdapter.setSelectedPosition(-1);
                    }
                    try {
                        speed = Float.parseFloat(speedString.replace("x", ""));
                        playerView.onSpeedChange(speed);
                    } catch (Exception e) {
                        Log.e("wu", e.toString());
                    }
                }
            }
        });

    }

    /**
     * Handles the two bottom labels and also the close label inside the speed sheet, which
     * initSpeedDialog registers with this same listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.help_video_bottom_back:
                finish();
                break;
            case R.id.help_video_bottom_right_text:
                // Playback is stopped before the web page opens, and an analytics event tagged
                // with the video title is logged after the launch.
                playerView.stopPlay();
                PublicWebActivity.startWithNeedOver(HelpVideoPlayActivity.this, html, true, false);
                FirebaseUtils firebaseUtils = new FirebaseUtils(HelpVideoPlayActivity.this);
                firebaseUtils.getBundle().putString("title", title);
                firebaseUtils.doLogEvent("event_me_help_video_html");
                break;
            case R.id.video_speed_close_tv:
                speedDialog.dismiss();
                break;
        }
    }

}
