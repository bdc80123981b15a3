/*
 * Shows one series' episode list and plays the chosen episode in a SuperPlayerView. The series and
 * starting episode come from the launch intent, from the in-memory record in MyApp, or from a
 * download record. The episode list is fetched from the server and each episode is handed to
 * loadVideo, which plays a downloaded file if one exists and streams otherwise. A one-second Timer
 * runs the next-episode countdown held in timeLeft. The player listener advances playIndex when an
 * episode ends and saves progress through savePlayRecord into PersonPre. When the page stops in
 * audio mode, playback moves to the StarrySky background player, whose song ids are list
 * positions, and restorePlaybackPosition takes it back on return; inner callbacks share playIndex,
 * selectedIndex, isAudio and sizeTypeIndex directly and through the static accessor pairs.
 */
package com.calmenia.biblevip.video.activity;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Icon;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Rational;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alibaba.fastjson.JSONObject;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.FlutterBoostRouteOptions;
import com.lzx.starrysky.SongInfo;
import com.lzx.starrysky.StarrySky;
import com.lzx.starrysky.manager.PlayerControl;
import com.tencent.liteav.basic.log.TXCLog;
import com.tencent.liteav.demo.superplayer.SuperPlayerDef;
import com.tencent.liteav.demo.superplayer.SuperPlayerModel;
import com.tencent.liteav.demo.superplayer.SuperPlayerView;
import com.tencent.liteav.demo.superplayer.model.FullPlayerListener;
import com.tencent.liteav.demo.superplayer.model.ISuperPlayerListener;
import com.tencent.liteav.demo.superplayer.ui.view.BatteryView;
import com.tencent.liteav.demo.superplayer.utils.IntentUtils;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.thumbplayer.utils.TPLogUtil;
import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.audio.OnAudioPlayerPlanListener;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.utils.AppManager;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.ToastUtil;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.Util;
import com.calmenia.biblevip.video.adapter.VideoDefinitionAdapter;
import com.calmenia.biblevip.video.adapter.VideoDetailAdapter;
import com.calmenia.biblevip.video.adapter.VideoDownloadAdapter;
import com.calmenia.biblevip.video.adapter.VideoSectionAdapter;
import com.calmenia.biblevip.video.adapter.VideoSpeedAdapter;
import com.calmenia.biblevip.video.model.MediaRecordModel;
import com.calmenia.biblevip.video.model.VideoDownloadSelectModel;
import com.calmenia.biblevip.view.ImageFilterView;
import com.calmenia.httplib.api.MainApi;
import com.calmenia.httplib.base.BaseApi;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.video.SeriesDetailDto;
import com.calmenia.httplib.dto.video.VideoDetailDto;
import com.calmenia.httplib.resp.CommonStringResponse;
import com.calmenia.httplib.resp.VideoCommonResponse;
import com.calmenia.httplib.utils.Logger;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Serves as the click listener for the page controls and most dialog buttons, so onClick
 * dispatches on the view id. It is also the player view's callback, through which the
 * SuperPlayerView calls onPicInPic, onStartFullScreenPlay, onStopFullScreenPlay and the
 * float-window hooks.
 */
public class VideoDetailActivity extends VideoBaseActivity implements View.OnClickListener, SuperPlayerView.OnSuperPlayerViewCallback {
    /**
     * Maps sizeTypeIndex 0, 1 and 2 to the suffix passed to Util.getMediaUrl. Other methods repeat
     * the same mapping as an inline ternary, so the two must stay in step. An index above 2 throws
     * here, while the ternaries fall back to l.
     */
    public static final List<String> SIZE_SUFFIXES = Arrays.asList(new String[]{"s", "m", "l"});
    /**
     * Static, so the 2000 ms throttle in savePlayRecord spans every instance in the process. It is
     * stamped only when the persisted play-record list is actually rewritten.
     */
    public static volatile long lastSaveTime = 0L;
    public static Locale mLocaleM = new Locale("my", "");
    /**
     * Last playing state seen by the VOD event listener. A change flips the middle
     * picture-in-picture action between pause and play.
     */
    public boolean wasPlaying;
    /**
     * Container around the player. It is resized to 16:9, to the full window or to wrap-content as
     * the page moves between window, fullscreen, picture-in-picture and rotation.
     */
    public RelativeLayout playerPage;
    /**
     * Replaced in onCreate by the per-series value stored in PersonPre, or 1.0 if reading it
     * throws. The speed dialog writes it back and pushes it to the player, and onResume applies it
     * again.
     */
    public float playbackSpeed = 1.0F; // 默认倍速为1
    public BottomSheetDialog shareDialog;
    /**
     * Rebuilt by syncSongInfosAfterReload with one entry per episode, each song id being the list
     * position as a decimal string. onStop hands this list to StarrySky.
     */
    public List<SongInfo> songInfos;
    public LinearLayout audioSwitchLayout;
    public TextView audioSwitchText, moreAudioSwitchText;
    public ImageView audioSwitchImg, moreAudioSwitchImg;

    /**
     * Built on the first refreshDownloadSelect call: six entries for tag 0, three for tag 1 or 2.
     * Later refreshes keep the entries and only update their URL, size text and selection.
     */
    public List<VideoDownloadSelectModel> downloadSelectModels;
    public VideoDownloadAdapter downloadAdapter;
    /**
     * Each sheet is created once during onCreate and is shown or dismissed from onClick or from
     * the rows of the more dialog.
     */
    public BottomSheetDialog speedDialog, sectionDialog, definitionDialog, downloadDialog, moreDialog;
    public VideoSpeedAdapter speedAdapter;
    public VideoSectionAdapter sectionAdapter;
    public VideoDefinitionAdapter definitionAdapter;
    /**
     * speedText sits on the page and speedValueText inside the more dialog. Every speed change in
     * the speed dialog writes both, together with the dialog's own value label.
     */
    public TextView speedText;
    /**
     * definitionText lives in the more dialog and definitionTopText on the page. Both show the
     * label at sizeTypeIndex whenever the list loads or a definition is picked.
     */
    public TextView definitionText;
    public TextView definitionTopText;
    public TextView speedValueText;
    /**
     * leftColumn and rightColumn sit side by side in landscape and are stacked in portrait,
     * through applyLandscapeLayout and applyPortraitLayout.
     */
    public LinearLayout sectionLayout, leftColumn, rightColumn, controlList, bodyLayout;
    public View divideLine;
    public FrameLayout historyTop;
    public TextView seriesTitleText, speakerText;
    public TextView titleText, delayTimeText;

    public ImageView speakerAvatar;
    public View listTopView;
    public Gson gson;
    /**
     * Set to this in onCreate. It serves as the Context for HTTP callbacks, dialogs and
     * picture-in-picture icons created inside anonymous classes.
     */
    public VideoDetailActivity activityRef;

    public ImageFilterView backButton;
    public ListView detailListView;
    public VideoDetailAdapter detailAdapter;
    /**
     * Created on demand by refreshSectionList. The section adapter is built in onCreate before the
     * list exists, so it first receives null and gets the list later through setSections.
     */
    public List<VideoDetailDto.Fms> sections;

    public boolean isReady = false;

    public LinearLayout nextPageLayout;
    public TextView nextDelayText;
    /**
     * Picture-in-picture actions in the order previous, play or pause, next. After the first
     * build, updatePipActions replaces only position 1.
     */
    public ArrayList<RemoteAction> pipActions;
    /**
     * Registered in onPause when the page is in picture-in-picture, and unregistered on a normal
     * pause or in onDestroy. Null means it is not registered.
     */
    public PiPBroadcastReceiver pipReceiver;
    public TextView fullscreenReplayText, fullscreenShareWeChat, fullscreenShareCircle, nextVideoTitle, currentVideoTitle;
    public ImageView nextVideoImg, currentVideoImg;
    public RelativeLayout windowPlayControls, fullscreenPlayControls;
    /**
     * Episodes of the current series. It is filled from the server, or from a single download
     * record when offline. selectedIndex and playIndex are positions in it.
     */
    public List<VideoDetailDto> detailDtos;
    public SuperPlayerView playerView;
    /**
     * Set by initFromRecord. It makes startProgressTimer zero the countdown, so the resumed
     * episode starts on the first tick.
     */
    public boolean startedFromRecord = false;
    /**
     * While true, the next onRestart leaves the player alone. shareToPlatform and
     * restorePlaybackPosition set it; onRestart and the delayed restore clear it.
     */
    public boolean skipRestart = false;
    /**
     * Set when onDestroy runs in picture-in-picture and cleared in onResume. While set, onStop
     * skips the audio handoff.
     */
    public boolean destroyedInPip = false;
    /**
     * Captured in onPause from whether the player was already paused. onResume resumes the player
     * only when it is false.
     */
    public boolean pausedByUser = false;

    /**
     * Set when an episode ends on the last position and playIndex wraps to 0, so the end screen
     * still offers a next episode.
     */
    public boolean wrappedAround = false;
    /**
     * Position of the episode to play next. It runs one ahead of selectedIndex during the
     * end-of-episode countdown, and it is also the StarrySky song id used in onStop and
     * restorePlaybackPosition.
     */
    public int playIndex = 0;

    /**
     * The record this page was opened from, either MyApp's in-memory record or the intent extra.
     * Its id picks the episode once the list has loaded.
     */
    public MediaRecordModel recordModel;
    /**
     * Series being shown. Its tag controls the download options: tag 0 offers both the St, Mt, Lt
     * entries and the Ust, Umt, Ult entries, tag 1 only the first group and tag 2 only the second.
     * Tag 2 starts in audio mode, and the audio or video switch appears only for tag 0.
     */
    public SeriesDetailDto seriesDetail;
    /**
     * Position of the episode loaded in the player. Saving, sharing, sections and download options
     * all read the current episode through it.
     */
    public int selectedIndex = 0;
    //视频全屏时的时间文字
    public TextView pipTimeText;
    //视频全屏时的电量文字
    public TextView fullscreenTitleText;
    //播放下一条视频时的倒计时
    public int timeLeft = 3;
    //播放参数
    public SuperPlayerModel playerModel = new SuperPlayerModel();
    //画质/音质下标
    public int sizeTypeIndex = 0;
    //是否音频模式
    public boolean isAudio = true;
    //是否从播放记录播放
    public boolean isLocalPlayback = false;
    /**
     * Created in onCreate only on API 26 and later. Each use shown here sits behind the same
     * version check or inside an API 26 method.
     */
    public PictureInPictureParams.Builder pipParamsBuilder;
    /**
     * Set by shareToPlatform for the Wechat and QQ targets; stays null for copy-link and the
     * system share sheet.
     */
    public Platform sharePlatform = null;

    //全屏时的电池显示
    public BatteryView batteryView;
    //电量百分比
    public int batteryLevel;
    //全屏时电池handler
    @SuppressLint("HandlerLeak")
    public Handler batteryHandler = new Handler() {
        // Message 0 refreshes the clock, battery percent and battery icon in the fullscreen top
        // bar, then posts itself again after 1000 ms. The loop ends only when the full-player
        // listener's hide removes all messages.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                pipTimeText.setText(DateStampUtils.formatUnixTime4(System.currentTimeMillis()));
                fullscreenTitleText.setText(batteryLevel + "%");
                batteryView.setPower(batteryLevel);
                batteryHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };
    /**
     * Registered in setupPlayerListeners and unregistered in onDestroy. It only stores
     * batteryLevel, which the battery handler loop reads each second.
     */
    public BatteryReceiver batteryReceiver = null;
    /**
     * Set in onDestroy before the final savePlayRecord call. That lets the call bypass both the
     * 2000 ms throttle and the multiple-of-ten rule.
     */
    public boolean isDestroyed = false;
    /**
     * Single in-memory snapshot, reused across calls and handed to MyApp on every savePlayRecord
     * that passes the throttle.
     */
    public MediaRecordModel currentRecord;
    //当前视频id
    public String lastDocountId = "";

    //画中画失败提示
    @SuppressLint("HandlerLeak")
    public Handler pipHandler = new Handler() {
        // onPicInPic posts message 0 with a 200 ms delay and onPause removes it. The error dialog
        // therefore appears only if the activity did not pause within that time, as a switch into
        // picture-in-picture would make it do.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                String message = getString(R.string.picinpic_error);
                DialogHelper.showConfirmDialog(activityRef, message, getString(R.string.i_know_that));
            }
        }
    };
    /**
     * Both labels are replaced by localized strings in onCreate. They become the title of the
     * middle picture-in-picture action.
     */
    public String playLabel = "1";
    public String pauseLabel = "2";

    /**
     * Last progress the player listener saved. A new save happens only when the player's progress
     * differs from this value.
     */
    public double progressValue1 = 0.0;
    /**
     * Recreated by startProgressTimer, and cancelled in finish, on the back button and in
     * onDestroy.
     */
    public TimerTask progressTask;
    public Timer progressTimer;
    /**
     * Set by the share buttons on the end screen. While it is set, each timer tick pauses the
     * player and hides the countdown; a playing or loading state clears it.
     */
    public boolean countdownPaused = false;
    /**
     * Set by the replay buttons. When the replayed episode ends, playIndex is first reset to
     * selectedIndex so the end-of-episode logic runs again. Any counting tick clears it.
     */
    public boolean replayPending = false;

    /**
     * Static accessors let inner classes reach the activity's fields through the class. Each
     * getter returns the field, and each setter assigns the field and returns the value it was
     * given.
     */
    public static RelativeLayout getFullscreenPlayControls(VideoDetailActivity activity) {
        return activity.fullscreenPlayControls;
    }

    public static RelativeLayout getWindowPlayControls(VideoDetailActivity activity) {
        return activity.windowPlayControls;
    }

    public static ImageView getNextVideoImg(VideoDetailActivity activity) {
        return activity.nextVideoImg;
    }

    public static TextView getNextVideoTitle(VideoDetailActivity activity) {
        return activity.nextVideoTitle;
    }

    public static TextView getCurrentVideoTitle(VideoDetailActivity activity) {
        return activity.currentVideoTitle;
    }

    public static ImageView getCurrentVideoImg(VideoDetailActivity activity) {
        return activity.currentVideoImg;
    }

    public static TextView getDelayTimeText(VideoDetailActivity activity) {
        return activity.delayTimeText;
    }

    public static VideoSpeedAdapter getSpeedAdapter(VideoDetailActivity activity) {
        return activity.speedAdapter;
    }

    public static Gson getGson(VideoDetailActivity activity) {
        return activity.gson;
    }

    public static void syncSongInfosOf(VideoDetailActivity activity) {
        activity.syncSongInfosAfterReload();
    }

    public static boolean isLocalPlayback(VideoDetailActivity activity) {
        return activity.isLocalPlayback;
    }

    public static MediaRecordModel getRecordModel(VideoDetailActivity activity) {
        return activity.recordModel;
    }

    public static boolean isAudio(VideoDetailActivity activity) {
        return activity.isAudio;
    }

    public static boolean setAudio(VideoDetailActivity activity, boolean value) {
        activity.isAudio = value;
        return value;
    }

    /**
     * Finishes any running detail page first, so at most one is open, then starts a new one
     * carrying the record. If MyApp's record is active but belongs to a different series id, it is
     * deactivated, because initFromIntent reuses a record only while it is active.
     */
    public static void startWithRecord(Context context, MediaRecordModel mediaRecordModel) {
        VideoDetailActivity activity = MyApp.getCurrentVideoActivity();
        if (activity != null) {
            activity.finish();
        }
        Intent intent = new Intent(context, VideoDetailActivity.class);
        intent.putExtra("mediaRecordModel", mediaRecordModel);
        context.startActivity(intent);
        MediaRecordModel oldRecordModel = MyApp.getMediaRecordModel();
        if (oldRecordModel != null && MyApp.isMediaRecordActive()) {
            SeriesDetailDto oldSeries = oldRecordModel.seriesInfo;
            if (mediaRecordModel.seriesInfo.getId() != oldSeries.getId()) {
                MyApp.setMediaRecordActive(false);
            }
        }
    }

    public static void applyAudioModeOf(VideoDetailActivity activity, boolean audio) {
        activity.applyAudioMode(audio);
    }

    /**
     * Same launch pattern as startWithRecord, but passes the series. initFromIntent then resumes
     * MyApp's record only if it is still active and matches this series.
     */
    public static void startWithSeries(Context context, SeriesDetailDto seriesDetailDto) {
        VideoDetailActivity activity = MyApp.getCurrentVideoActivity();
        if (activity != null) {
            activity.finish();
        }
        Intent intent = new Intent(context, VideoDetailActivity.class);
        intent.putExtra("seriesDetailDto", seriesDetailDto);
        context.startActivity(intent);
        MediaRecordModel mediaRecordModel = MyApp.getMediaRecordModel();
        if (mediaRecordModel != null && MyApp.isMediaRecordActive()) {
            SeriesDetailDto oldseries = mediaRecordModel.seriesInfo;
            if (seriesDetailDto.getId() != oldseries.getId()) {
                MyApp.setMediaRecordActive(false);
            }
        }
    }

    public static int getPlayIndex(VideoDetailActivity activity) {
        return activity.playIndex;
    }

    public static void startProgressTimerOf(VideoDetailActivity activity) {
        activity.startProgressTimer();
    }

    public static int setPlayIndex(VideoDetailActivity activity, int val) {
        activity.playIndex = val;
        return val;
    }

    public static List<String> getDefinitionLabelsOf(VideoDetailActivity activity, boolean parmfrom) {
        return activity.getDefinitionLabels(parmfrom);
    }

    /**
     * Post-increment, so it returns the old value: with playIndex 2 it returns 2 and leaves 3. The
     * end-of-episode listener ignores the result.
     */
    public static int incrementPlayIndex(VideoDetailActivity activity) {
        return activity.playIndex++;
    }

    public static void refreshSectionListOf(VideoDetailActivity activity) {
        activity.refreshSectionList();
    }

    public static void playIndexOf(VideoDetailActivity activity, int index, boolean isPlay) {
        activity.playIndex(index, isPlay);
    }

    public static TextView getSpeedText(VideoDetailActivity activity) {
        return activity.speedText;
    }

    public static TextView getDefinitionTopText(VideoDetailActivity activity) {
        return activity.definitionTopText;
    }

    public static boolean setPausedByUser(VideoDetailActivity activity, boolean value) {
        activity.pausedByUser = value;
        return value;
    }

    public static TextView getDefinitionText(VideoDetailActivity activity) {
        return activity.definitionText;
    }

    public static void playPreviousOf(VideoDetailActivity activity) {
        activity.playPreviousVideo();
    }

    public static int getSizeTypeIndex(VideoDetailActivity activity) {
        return activity.sizeTypeIndex;
    }

    public static void restorePlaybackPositionOf(VideoDetailActivity activity) {
        activity.restorePlaybackPosition();
    }

    public static int setSizeTypeIndex(VideoDetailActivity activity, int value) {
        activity.sizeTypeIndex = value;
        return value;
    }

    public static TextView getSpeedValueText(VideoDetailActivity activity) {
        return activity.speedValueText;
    }

    public static VideoDetailAdapter getDetailAdapter(VideoDetailActivity activity) {
        return activity.detailAdapter;
    }

    public static float getPlaybackSpeed(VideoDetailActivity activity) {
        return activity.playbackSpeed;
    }

    public static int getSelectedIndex(VideoDetailActivity activity) {
        return activity.selectedIndex;
    }

    public static float setPlaybackSpeed(VideoDetailActivity activity, float value) {
        activity.playbackSpeed = value;
        return value;
    }

    public static int setSelectedIndex(VideoDetailActivity activity, int index) {
        activity.selectedIndex = index;
        return index;
    }

    public static SeriesDetailDto getSeriesDetail(VideoDetailActivity activity) {
        return activity.seriesDetail;
    }

    public static List<VideoDetailDto> getDetailDtos(VideoDetailActivity activity) {
        return activity.detailDtos;
    }

    public static VideoDefinitionAdapter getDefinitionAdapter(VideoDetailActivity activity) {
        return activity.definitionAdapter;
    }

    public static void loadVideoOf(VideoDetailActivity activity, VideoDetailDto detailDto, boolean autoPlay, boolean isContinuePlay) {
        activity.loadVideo(detailDto, autoPlay, isContinuePlay);
    }

    public static List<VideoDownloadSelectModel> getDownloadSelectModels(VideoDetailActivity activity) {
        return activity.downloadSelectModels;
    }

    public static void deleteDownloadRecordOf(VideoDetailActivity activity, String id, int index, boolean isDownloaded) {
        activity.deleteDownloadRecord(id, index, isDownloaded);
    }

    public static void downloadVideoOf(VideoDetailActivity activity, MediaRecordModel model, TextView textView) {
        activity.downloadVideo(model, textView);
    }

    public static SuperPlayerView getPlayerView(VideoDetailActivity activity) {
        return activity.playerView;
    }

    public static void saveDownloadRecordOf(VideoDetailActivity activity, MediaRecordModel model) {
        activity.saveDownloadRecord(model);
    }

    public static void refreshDownloadSelectOf(VideoDetailActivity activity) {
        activity.refreshDownloadSelect();
    }

    public static void shareToPlatformOf(VideoDetailActivity activity, int p) {
        activity.shareToPlatform(p);
    }

    public static BottomSheetDialog getShareDialog(VideoDetailActivity activity) {
        return activity.shareDialog;
    }

    public static double getProgressValue1(VideoDetailActivity activity) {
        return activity.progressValue1;
    }

    public static double setProgressValue1(VideoDetailActivity activity, double value) {
        activity.progressValue1 = value;
        return value;
    }

    public static void savePlayRecordOf(VideoDetailActivity activity, float tmpDuration) {
        activity.savePlayRecord(tmpDuration);
    }

    public static void playNextOf(VideoDetailActivity activity) {
        activity.playNextVideo();
    }

    public static boolean isReplayPending(VideoDetailActivity activity) {
        return activity.replayPending;
    }

    public static boolean setReplayPending(VideoDetailActivity activity, boolean value) {
        activity.replayPending = value;
        return value;
    }

    public static int getTimeLeft(VideoDetailActivity activity) {
        return activity.timeLeft;
    }

    public static int setTimeLeft(VideoDetailActivity activity, int value) {
        activity.timeLeft = value;
        return value;
    }

    /**
     * Post-decrement, returning the old value: with timeLeft 3 it returns 3 and leaves 2.
     */
    public static int decrementTimeLeft(VideoDetailActivity activity) {
        return activity.timeLeft--;
    }

    public static boolean isWrappedAround(VideoDetailActivity activity) {
        return activity.wrappedAround;
    }

    public static boolean setWrappedAround(VideoDetailActivity activity, boolean value) {
        activity.wrappedAround = value;
        return value;
    }

    public static LinearLayout getNextPageLayout(VideoDetailActivity activity) {
        return activity.nextPageLayout;
    }

    public static boolean setSkipRestart(VideoDetailActivity activity, boolean value) {
        activity.skipRestart = value;
        return value;
    }

    public static TextView getNextDelayText(VideoDetailActivity activity) {
        return activity.nextDelayText;
    }

    public static boolean isCountdownPaused(VideoDetailActivity activity) {
        return activity.countdownPaused;
    }

    public static boolean setCountdownPaused(VideoDetailActivity activity, boolean value) {
        activity.countdownPaused = value;
        return value;
    }

    //保存当前播放的记录
    public final void saveCurrentRecord(float progress) {
        // Does nothing when selectedIndex is outside the list. The record's URL uses the
        // non-streaming flag and the s, m or l suffix for sizeTypeIndex. The same object is
        // updated in place and handed to MyApp each time, and initFromRecord later reads the
        // series, size and audio mode back from it.
        if (selectedIndex < detailDtos.size()) {
            VideoDetailDto detailDto = detailDtos.get(selectedIndex);
            if (currentRecord == null) {
                currentRecord = new MediaRecordModel();
            }
            // sizeTypeIndex 0 gives s and 1 gives m; every other value gives l.
            String indexSuffix = sizeTypeIndex == 0 ? "s" : (sizeTypeIndex == 1 ? "m" : "l");
            currentRecord.url = Util.getMediaUrl(detailDto.getId(), detailDto.getVpath(), detailDto.getIndex(), indexSuffix, isAudio, false);
            currentRecord.seriesInfo = seriesDetail;
            currentRecord.detail = detailDtos.get(selectedIndex);
            currentRecord.id = detailDtos.get(selectedIndex).getId();
            currentRecord.sizeType = sizeTypeIndex;
            currentRecord.progress = progress;
            currentRecord.isAudio = isAudio;
            MyApp.setMediaRecordModel(currentRecord);
        }
    }

    //保存播放记录
    public final void savePlayRecord(float progress) {
        // Calls made within 2000 ms of the last write of the persisted list (lastSaveTime) return
        // before anything is stored, including the in-memory record; the save from onDestroy
        // always goes through.
        if (!isDestroyed && System.currentTimeMillis() - lastSaveTime < 2000L) {
            return;
        }
        // An empty list or an out-of-range selectedIndex skips both the in-memory and the
        // persisted update.
        if (detailDtos.size() != 0 && selectedIndex < detailDtos.size()) {
            // The in-memory record is refreshed on every call that passes the throttle, even when
            // the persisted list below is left alone.
            saveCurrentRecord(progress);
            // Outside onDestroy, only nonzero whole multiples of ten are persisted: progress 30
            // writes, while 0, 31.5 or 35 return here. The check runs before lastSaveTime is
            // stamped, so skipped calls do not delay later ones.
            if (!isDestroyed && (progress == 0.0F || progress % 10.0F != 0.0F)) {
                return;
            }
            lastSaveTime = System.currentTimeMillis();
            Log.d("kai savePlayRecord", "tmpDuration==" + progress);
            List<MediaRecordModel> playRecords = PersonPre.getVideoPlayRecords();
            MediaRecordModel oldRecord = null;
            // Finds the first stored entry for this episode id and audio mode and removes it. The
            // new entry is then put at the front, which keeps the list newest first.
            for (MediaRecordModel record : playRecords) {
                if (Objects.equals(record.id, detailDtos.get(selectedIndex).getId()) && record.isAudio == isAudio) {
                    oldRecord = record;
                    break;
                }
            }
            if (oldRecord != null) {
                playRecords.remove(oldRecord);
            }
            VideoDetailDto detailDto = detailDtos.get(selectedIndex);
            MediaRecordModel newRecord = new MediaRecordModel();
            String indexSuffix = sizeTypeIndex == 0 ? "s" : (sizeTypeIndex == 1 ? "m" : "l");
            newRecord.url = Util.getMediaUrl(detailDto.getId(), detailDto.getVpath(), detailDto.getIndex(), indexSuffix, isAudio, false);
            newRecord.seriesInfo = seriesDetail;
            newRecord.detail = detailDtos.get(selectedIndex);
            newRecord.id = detailDtos.get(selectedIndex).getId();
            newRecord.sizeType = sizeTypeIndex;
            Log.d("kai", "save record sizeTypeIndex=" + sizeTypeIndex);
            newRecord.progress = progress;
            newRecord.isAudio = isAudio;
            playRecords.add(0, newRecord);
            // Copies the same progress into the matching download records. Both lists are then
            // saved, and the list adapter receives the updated play records.
            updateDownloadProgress(newRecord.id, newRecord.progress);
            PersonPre.saveVideoPlayRecords(playRecords);
            detailAdapter.setPlayRecords(playRecords);
        }
    }

    //同步下载记录中的播放进度
    public final void updateDownloadProgress(String id, float progress) {
        // Compares each record against the id of the episode at selectedIndex, which is the id
        // savePlayRecord passes in. A null or empty record id compares as the empty string. The
        // download list is saved back whether or not anything matched.
        List<MediaRecordModel> downloadRecords = PersonPre.getVideoDownloadRecords();
        for (MediaRecordModel record : downloadRecords) {
            if (Objects.equals(TextUtils.isEmpty(record.getId()) ? "" : record.getId(), detailDtos.get(selectedIndex).getId())
                    && record.isAudio == isAudio) {
                record.progress = progress;
            }
        }
        PersonPre.saveVideoDownloadRecords(downloadRecords);
    }

    public final void syncSongInfosAfterReload() {
        // Rebuilt from scratch so it always matches detailDtos in order and size. Each URL asks
        // for the audio variant at the current size suffix. Song id i is the list position, which
        // onStop plays by id and restorePlaybackPosition parses back into playIndex.
        songInfos = new ArrayList<>();
        for (int i = 0; i < detailDtos.size(); i++) {
            VideoDetailDto detailDto = detailDtos.get(i);
            String indexSuffix = sizeTypeIndex == 0 ? "s" : (sizeTypeIndex == 1 ? "m" : "l");
            String mediaUrl = Util.getMediaUrl(detailDto.getId(), detailDto.getVpath(), detailDto.getIndex(), indexSuffix, true, false);
            SongInfo songInfo = new SongInfo();
            songInfo.setSongId("" + i);
            songInfo.setSongUrl(mediaUrl);
            songInfo.setSongName(detailDto.getTitle());
            songInfos.add(songInfo);
        }
    }

    public final void refreshDownloadSelect() {
        // The entries are built only on the first call. For tag 0 the order is St, Ust, Mt, Umt,
        // Lt, Ult, alternating the audio flag between false and true with size index 0, 0, 1, 1,
        // 2, 2. An empty label builds its entry with the last constructor flag false instead of
        // true.
        if (downloadSelectModels == null) {
            downloadSelectModels = new ArrayList<>();
            if (seriesDetail.getTag() == 0 || seriesDetail.getTag() == 1) {
                if (!TextUtils.isEmpty(seriesDetail.getSt())) {
                    downloadSelectModels.add(new VideoDownloadSelectModel(seriesDetail.getSt(), 0, false, false, true));
                } else {
                    downloadSelectModels.add(new VideoDownloadSelectModel("", 0, false, false, false));
                }
            }
            if (seriesDetail.getTag() == 0 || seriesDetail.getTag() == 2) {
                if (!TextUtils.isEmpty(seriesDetail.getUst())) {
                    downloadSelectModels.add(new VideoDownloadSelectModel(seriesDetail.getUst(), 0, true, false, true));
                } else {
                    downloadSelectModels.add(new VideoDownloadSelectModel("", 0, true, false, false));
                }
            }
            if (seriesDetail.getTag() == 0 || seriesDetail.getTag() == 1) {
                if (!TextUtils.isEmpty(seriesDetail.getMt())) {
                    downloadSelectModels.add(new VideoDownloadSelectModel(seriesDetail.getMt(), 1, false, false, true));
                } else {
                    downloadSelectModels.add(new VideoDownloadSelectModel("", 1, false, false, false));
                }
            }
            if (seriesDetail.getTag() == 0 || seriesDetail.getTag() == 2) {
                if (!TextUtils.isEmpty(seriesDetail.getUmt())) {
                    downloadSelectModels.add(new VideoDownloadSelectModel(seriesDetail.getUmt(), 1, true, false, true));
                } else {
                    downloadSelectModels.add(new VideoDownloadSelectModel("", 1, true, false, false));
                }
            }
            if (seriesDetail.getTag() == 0 || seriesDetail.getTag() == 1) {
                if (!TextUtils.isEmpty(seriesDetail.getLt())) {
                    downloadSelectModels.add(new VideoDownloadSelectModel(seriesDetail.getLt(), 2, false, false, true));
                } else {
                    downloadSelectModels.add(new VideoDownloadSelectModel("", 2, false, false, false));
                }
            }
            if (seriesDetail.getTag() == 0 || seriesDetail.getTag() == 2) {
                if (!TextUtils.isEmpty(seriesDetail.getUlt())) {
                    downloadSelectModels.add(new VideoDownloadSelectModel(seriesDetail.getUlt(), 2, true, false, true));
                } else {
                    downloadSelectModels.add(new VideoDownloadSelectModel("", 2, true, false, false));
                }
            }
        }
        // Per-episode refresh for tag 0, matching the build order: positions 0, 2 and 4 take the
        // Sw, Mw and Lw values with an M suffix, and positions 1, 3 and 5 take Usw, Umw and Ulw.
        // Each enabled entry stores the current episode id as its URL and is marked selected when
        // a download record exists for that id, size index and audio flag.
        if (seriesDetail.getTag() == 0 && downloadSelectModels.size() == 6 && detailDtos.size() > 0) {
            VideoDetailDto videoDetailDto = detailDtos.get(selectedIndex);
            if (downloadSelectModels.get(0).isEnabled()) {
                downloadSelectModels.get(0).setUrl(videoDetailDto.getId());
                downloadSelectModels.get(0).setSizeText(videoDetailDto.getSw() + "M");
                if (findDownloadRecord(videoDetailDto.getId(), downloadSelectModels.get(0).getIndex(), downloadSelectModels.get(0).isDownloaded()) != null) {
                    downloadSelectModels.get(0).setSelected(true);
                } else {
                    downloadSelectModels.get(0).setSelected(false);
                }
            }
            if (downloadSelectModels.get(2).isEnabled()) {
                downloadSelectModels.get(2).setUrl(videoDetailDto.getId());
                downloadSelectModels.get(2).setSizeText(videoDetailDto.getMw() + "M");
                if (findDownloadRecord(videoDetailDto.getId(), downloadSelectModels.get(2).getIndex(), downloadSelectModels.get(2).isDownloaded()) != null) {
                    downloadSelectModels.get(2).setSelected(true);
                } else {
                    downloadSelectModels.get(2).setSelected(false);
                }
            }
            if (downloadSelectModels.get(4).isEnabled()) {
                downloadSelectModels.get(4).setUrl(videoDetailDto.getId());
                downloadSelectModels.get(4).setSizeText(videoDetailDto.getLw() + "M");
                if (findDownloadRecord(videoDetailDto.getId(), downloadSelectModels.get(4).getIndex(), downloadSelectModels.get(4).isDownloaded()) != null) {
                    downloadSelectModels.get(4).setSelected(true);
                } else {
                    downloadSelectModels.get(4).setSelected(false);
                }
            }
            if (downloadSelectModels.get(1).isEnabled()) {
                downloadSelectModels.get(1).setUrl(videoDetailDto.getId());
                downloadSelectModels.get(1).setSizeText(videoDetailDto.getUsw() + "M");
                if (findDownloadRecord(videoDetailDto.getId(), downloadSelectModels.get(1).getIndex(), downloadSelectModels.get(1).isDownloaded()) != null) {
                    downloadSelectModels.get(1).setSelected(true);
                } else {
                    downloadSelectModels.get(1).setSelected(false);
                }
            }
            if (downloadSelectModels.get(3).isEnabled()) {
                downloadSelectModels.get(3).setUrl(videoDetailDto.getId());
                downloadSelectModels.get(3).setSizeText(videoDetailDto.getUmw() + "M");
                if (findDownloadRecord(videoDetailDto.getId(), downloadSelectModels.get(3).getIndex(), downloadSelectModels.get(3).isDownloaded()) != null) {
                    downloadSelectModels.get(3).setSelected(true);
                } else {
                    downloadSelectModels.get(3).setSelected(false);
                }
            }
            if (downloadSelectModels.get(5).isEnabled()) {
                downloadSelectModels.get(5).setUrl(videoDetailDto.getId());
                downloadSelectModels.get(5).setSizeText(videoDetailDto.getUlw() + "M");
                if (findDownloadRecord(videoDetailDto.getId(), downloadSelectModels.get(5).getIndex(), downloadSelectModels.get(5).isDownloaded()) != null) {
                    downloadSelectModels.get(5).setSelected(true);
                } else {
                    downloadSelectModels.get(5).setSelected(false);
                }
            }
        }
        // Tag 1 has three entries in size order 0, 1, 2, filled from Sw, Mw and Lw.
        if (seriesDetail.getTag() == 1 && downloadSelectModels.size() == 3 && detailDtos.size() > 0) {
            VideoDetailDto videoDetailDto = detailDtos.get(selectedIndex);
            if (downloadSelectModels.get(0).isEnabled()) {
                downloadSelectModels.get(0).setUrl(videoDetailDto.getId());
                downloadSelectModels.get(0).setSizeText(videoDetailDto.getSw() + "M");
                if (findDownloadRecord(videoDetailDto.getId(), downloadSelectModels.get(0).getIndex(), downloadSelectModels.get(0).isDownloaded()) != null) {
                    downloadSelectModels.get(0).setSelected(true);
                } else {
                    downloadSelectModels.get(0).setSelected(false);
                }
            }

            if (downloadSelectModels.get(1).isEnabled()) {
                downloadSelectModels.get(1).setUrl(videoDetailDto.getId());
                downloadSelectModels.get(1).setSizeText(videoDetailDto.getMw() + "M");
                if (findDownloadRecord(videoDetailDto.getId(), downloadSelectModels.get(1).getIndex(), downloadSelectModels.get(1).isDownloaded()) != null) {
                    downloadSelectModels.get(1).setSelected(true);
                } else {
                    downloadSelectModels.get(1).setSelected(false);
                }
            }

            if (downloadSelectModels.get(2).isEnabled()) {
                downloadSelectModels.get(2).setUrl(videoDetailDto.getId());
                downloadSelectModels.get(2).setSizeText(videoDetailDto.getLw() + "M");
                if (findDownloadRecord(videoDetailDto.getId(), downloadSelectModels.get(2).getIndex(), downloadSelectModels.get(2).isDownloaded()) != null) {
                    downloadSelectModels.get(2).setSelected(true);
                } else {
                    downloadSelectModels.get(2).setSelected(false);
                }
            }
        }
        // Tag 2 has three entries in size order 0, 1, 2, filled from Usw, Umw and Ulw.
        if (seriesDetail.getTag() == 2 && downloadSelectModels.size() == 3 && detailDtos.size() > 0) {
            VideoDetailDto videoDetailDto = detailDtos.get(selectedIndex);
            if (downloadSelectModels.get(0).isEnabled()) {
                downloadSelectModels.get(0).setUrl(videoDetailDto.getId());
                downloadSelectModels.get(0).setSizeText(videoDetailDto.getUsw() + "M");
                if (findDownloadRecord(videoDetailDto.getId(), downloadSelectModels.get(0).getIndex(), downloadSelectModels.get(0).isDownloaded()) != null) {
                    downloadSelectModels.get(0).setSelected(true);
                } else {
                    downloadSelectModels.get(0).setSelected(false);
                }
            }

            if (downloadSelectModels.get(1).isEnabled()) {
                downloadSelectModels.get(1).setUrl(videoDetailDto.getId());
                downloadSelectModels.get(1).setSizeText(videoDetailDto.getUmw() + "M");
                if (findDownloadRecord(videoDetailDto.getId(), downloadSelectModels.get(1).getIndex(), downloadSelectModels.get(1).isDownloaded()) != null) {
                    downloadSelectModels.get(1).setSelected(true);
                } else {
                    downloadSelectModels.get(1).setSelected(false);
                }
            }

            if (downloadSelectModels.get(2).isEnabled()) {
                downloadSelectModels.get(2).setUrl(videoDetailDto.getId());
                downloadSelectModels.get(2).setSizeText(videoDetailDto.getUlw() + "M");
                if (findDownloadRecord(videoDetailDto.getId(), downloadSelectModels.get(2).getIndex(), downloadSelectModels.get(2).isDownloaded()) != null) {
                    downloadSelectModels.get(2).setSelected(true);
                } else {
                    downloadSelectModels.get(2).setSelected(false);
                }
            }
        }
        // downloadAdapter is still null during the first call from initDownloadDialog, which
        // builds the list before it creates the adapter.
        if (downloadAdapter != null) {
            downloadAdapter.setModels(downloadSelectModels);
        }
    }

    public final MediaRecordModel findDownloadRecord(String id, int sizeType, boolean isAudio) {
        // Linear scan of the persisted download list by episode id, size index and audio flag;
        // returns the first match or null. Each call reads the list from PersonPre again, so one
        // refreshDownloadSelect can read it up to six times.
        for (MediaRecordModel m : PersonPre.getVideoDownloadRecords()) {
            if (Objects.equals(id, m.getDetail().getId()) && m.sizeType == sizeType && m.isAudio == isAudio) {
                return m;
            }
        }
        return null;
    }

    //画中画控制广播
    public class PiPBroadcastReceiver extends BroadcastReceiver {
        /**
         * control_type 1 plays, 2 pauses, 3 goes to the next episode and 4 to the previous one,
         * matching the extras updatePipActions puts on its PendingIntents. Other actions and
         * values are ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || !"media_control".equals(intent.getAction())) {
                return;
            }
            int controlType = intent.getIntExtra("control_type", 0);
            switch (controlType) {
                case 1:
                    playerView.play();
                    break;
                case 2:
                    playerView.onPause();
                    break;
                case 3:
                    playNextVideo();
                    break;
                case 4:
                    playPreviousVideo();
                    break;
            }
        }
    }

    /**
     * Called when the SDK player starts playing: the middle picture-in-picture button becomes
     * pause, sending control 2 with request code 2. Below API 26 it does nothing.
     */
    public void showPauseAction() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            updatePipActions(R.drawable.ic_pause_24dp, this.pauseLabel, 2, 2);
        }
    }

    /**
     * Called when the SDK player stops playing: the middle button becomes play, sending control 1
     * with request code 1.
     */
    public void showPlayAction() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            updatePipActions(R.drawable.ic_play_arrow_24dp, this.playLabel, 1, 1);
        }
    }

    public final void initFromRecord() {
        // Marks the page as local playback, so that loadVideoDetail selects the record's episode
        // once the list arrives. It also copies the series, size index and audio mode from MyApp's
        // record; if that record is null, those fields keep their current values.
        isLocalPlayback = true;
        startedFromRecord = true;
        recordModel = MyApp.getMediaRecordModel();
        if (recordModel != null) {
            seriesDetail = recordModel.seriesInfo;
            sizeTypeIndex = recordModel.sizeType;
            isAudio = recordModel.isAudio;
        }
    }

    public final void initFromIntent() {
        //*** 列表页面传过来的 seriesDetailDto ***
        try {
            // A missing extra leaves seriesDetail null. The next try then throws on the null and
            // is caught, so isAudio keeps its value.
            seriesDetail = (SeriesDetailDto) this.getIntent().getSerializableExtra("seriesDetailDto");
        } catch (Exception exception) { exception.printStackTrace(); }
        Log.d("kai", "seriesDetailDto=" + seriesDetail);

        try {
            // Tag 2 starts in audio mode; any other tag starts in video mode.
            this.isAudio = this.seriesDetail.getTag() == 2;
        } catch (Exception exception) { exception.printStackTrace(); }
        // With no series extra, the page falls back to the record extra that startWithRecord puts
        // on the intent.
        if (this.seriesDetail == null) {
            this.initFromMediaRecord();
        } else {
            MediaRecordModel mediaRecordModel = MyApp.getMediaRecordModel();
            // If an active in-memory record has the same title, nickname and id, the page resumes
            // it. That also overrides isAudio and sizeTypeIndex with the record's values.
            if (mediaRecordModel != null && MyApp.isMediaRecordActive()) {
                SeriesDetailDto oldseries = mediaRecordModel.seriesInfo;
                SeriesDetailDto newseries = this.seriesDetail;
                if (Objects.equals(newseries.getTitle(), oldseries.getTitle()) && Objects.equals(newseries.getNickname(), oldseries.getNickname())
                        && newseries.getId() == oldseries.getId()) {
                    this.initFromRecord();
                }
            }
        }
    }

    //播放视频
    public final void loadVideo(VideoDetailDto detailDto, boolean autoPlay, boolean isContinuePlay) {
        // The song list is rebuilt first so it follows the current sizeTypeIndex.
        syncSongInfosAfterReload();
        List<MediaRecordModel> downloadRecords = PersonPre.getVideoDownloadRecords();
        boolean isPlayingLocalFile = false;
        Log.d("kai", "record file len==" + downloadRecords.size());
        // A downloaded copy of this episode in the current audio mode takes priority over
        // streaming. Its path is videoSave/sizeType/id with .mp3 or .mp4, the path downloadVideo
        // writes. It uses the record's own size, which may differ from sizeTypeIndex.
        for (MediaRecordModel record : downloadRecords) {
            Log.d("kai", "record file id==" + record.id);
            if (Objects.equals(record.id, detailDto.getId()) && this.isAudio == record.isAudio) {
                isPlayingLocalFile = true;
                playerModel.url = "file://" + DownloadUtils.videoSave + "/" + record.sizeType + "/" + record.id + (record.isAudio ? ".mp3" : ".mp4");
                Log.d("kai", "local file==" + playerModel.url);
                break;
            }
        }
        if (!isPlayingLocalFile) {
            // The streaming URL passes true as the last flag, unlike the record and song URLs,
            // which pass false.
            playerModel.url = Util.getMediaUrl(detailDto.getId(), detailDto.getVpath(), detailDto.getIndex(), SIZE_SUFFIXES.get(this.sizeTypeIndex), this.isAudio, true);
        }
        playerModel.coverPictureUrl = detailDto.getIcon();
        playerModel.title = detailDto.getTitle();
        FirebaseUtils firebaseUtils = new FirebaseUtils(this);

        firebaseUtils.getBundle().putString("dataid", "" + detailDto.getId());
        firebaseUtils.getBundle().putString("title", "" + detailDto.getTitle());
        // The logged size label is looked up at sizeTypeIndex, so the label list needs an entry at
        // that position.
        firebaseUtils.getBundle().putString("size", "" + getDefinitionLabels(false).get(this.sizeTypeIndex));
        firebaseUtils.doLogEvent("event_video_play");
        playerModel.placeholderImage = PersonPre.getDark() ? R.drawable.wd_bible_logo_dark : R.drawable.wd_bible_logo_light;
        // autoPlay false sets playAction 1 and true sets 0; the player view decides what each
        // value means.
        if (!autoPlay) {
            playerModel.playAction = 1;
        } else {
            playerModel.playAction = 0;
        }
        double startPosition = 0.0;
        // On a fresh load, the start time comes from the play record for this episode and mode. If
        // 10 or fewer units remain before getLenss(), playback starts from 0: with getLenss() 600,
        // progress 595 starts at 0 and progress 300 starts at 300. A continue-play load, used when
        // switching definition, keeps the player's current position instead.
        if (!isContinuePlay) {
            List<MediaRecordModel> playRecords = PersonPre.getVideoPlayRecords();
            for (MediaRecordModel record : playRecords) {
                if (Objects.equals(record.id, detailDto.getId()) && this.isAudio == record.isAudio) {
                    if (record.getDetail().getLenss() - record.progress <= 10.0F) {
                        startPosition = 0.0;
                    } else {
                        startPosition = record.progress;
                    }
                    break;
                }
            }
        } else {
            startPosition = playerView.getProgress();
        }
        // The episode title set above is replaced by the series title before the model is played.
        playerModel.title = seriesDetail.getTitle();
        playerView.setStartTime(startPosition);
        playerView.playWithModel(playerModel);
        // postVideoItemDocount with type 0 is sent only when the episode id changes, so reloading
        // the same episode for a definition or mode switch does not send it again. shareToPlatform
        // also reuses lastDocountId.
        if (!Objects.equals(detailDto.getId(), lastDocountId)) {
            lastDocountId = detailDto.getId();
            UserHttpHelper.getInstace(activityRef).postVideoItemDocount(lastDocountId, "0", new BaseHttpCallBack<CommonStringResponse>(CommonStringResponse.class, activityRef) {
                @Override
                public void onStarted() {
                    // Turns off the progress display for this request before the base class's
                    // onStarted runs.
                    setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onResultSuccess(Object rawResponse, CommonStringResponse resultObject0) {
                    if (resultObject0.getCode() == 200) {
                        Logger.d("test", resultObject0.toString());
                    }
                }
            });
        }
    }

    //分享到各平台
    public final void shareToPlatform(int p) {
        // skipRestart keeps onRestart from resuming or resetting the player when the user returns
        // from the share target.
        skipRestart = true;
        sharePlatform = null;
        // p selects the target: 0 and 1 are the Wechat platforms, 2 is QQ, 3 copies the link and 4
        // opens the system share sheet. Without Wechat installed, targets 0 and 1 show a toast and
        // return before anything is logged or requested.
        switch (p) {
            case 0:
                if (!JudgeUtils.isWeixinAvilible(getBaseContext())) {
                    ToastUtil.showMessage(getBaseContext(), getResources().getString(R.string.no_we_chat_notice));
                    return;
                }
                sharePlatform = ShareSDK.getPlatform(Wechat.NAME);
                break;
            case 1:
                if (!JudgeUtils.isWeixinAvilible(getBaseContext())) {
                    ToastUtil.showMessage(getBaseContext(), getResources().getString(R.string.no_we_chat_notice));
                    return;
                }
                sharePlatform = ShareSDK.getPlatform(WechatMoments.NAME);
                break;
            case 2:
                // When QQ is not installed, a toast is shown and sharePlatform stays null.
                JudgeUtils.isQQClientAvailable(getBaseContext(), new JudgeUtils.QQInstalledListener() {
                    @Override
                    public void onInstalled(boolean installed) {
                        if (installed) {
                            sharePlatform = ShareSDK.getPlatform(QQ.NAME);
                        } else {
                            ToastUtil.showMessage(getBaseContext(), getResources().getString(R.string.no_qq_notice));
                        }
                    }
                });
                break;
        }
        // The analytics target is p + 1, so Wechat logs 1 and the system share sheet logs 5.
        int pResult = p + 1;
        FirebaseUtils firebaseUtils = new FirebaseUtils(this);
        firebaseUtils.getBundle().putString("dataid", "" + seriesDetail.getId());
        firebaseUtils.getBundle().putString("title", "" + seriesDetail.getTitle());
        firebaseUtils.getBundle().putString("target", "" + pResult);
        firebaseUtils.doLogEvent("event_video_share");
        Platform.ShareParams sp = new Platform.ShareParams();
        // Share type 4 is set only for the two Wechat targets.
        if (p < 2) {
            sp.setShareType(4);
        }
        sp.setTitle(detailDtos.get(selectedIndex).getTitle());
        sp.setText(seriesDetail.getTitle());
        // Falls back to a bundled banner bitmap when the episode icon is not a valid value.
        if (Tools.isValid(detailDtos.get(selectedIndex).getIcon())) {
            sp.setImageUrl(detailDtos.get(selectedIndex).getIcon());
        } else {
            sp.setImageData(BitmapFactory.decodeResource(getResources(), R.mipmap.wd_tv_default_banner_light));
        }
        VideoDetailDto item = detailDtos.get(selectedIndex);
        // The payload holds f as a constant 1, t the title, i the icon and l a streaming URL at
        // the s size. It is serialized to JSON, encoded as UTF-8, then Base64 encoded with the
        // URL-safe alphabet and no line wrapping, so it can go straight into the msg query
        // parameter.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("f", 1);
        jsonObject.put("t", item.getTitle());
        jsonObject.put("i", item.getIcon());
        jsonObject.put("l", Util.getMediaUrl(item.getId(), item.getVpath(), item.getIndex(), "s", isAudio, true));
        String msg = "";
        try {
            Log.d("kai", "params=" + jsonObject);
            byte[] bytes = jsonObject.toString().getBytes("UTF-8");
            msg = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP);
            Log.d("kai", "msg=" + msg);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }
        String finalMsg1 = msg;
        Platform finalSharePlatform = sharePlatform;
        // The share host comes from the server. The link is built and shared only when that
        // request returns code 200, and the share dialog is dismissed only in that case.
        UserHttpHelper.getInstace(this).getShareVideoHOST(new BaseHttpCallBack<CommonStringResponse>(CommonStringResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(true);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object rawResponse, CommonStringResponse resultObject0) {
                if (resultObject0.getCode() == 200) {
                    Log.d("kai", "shareVideoHost=" + resultObject0.toString());
                    // Link form: the returned host, then /ShareVideo.html, the msg payload and a
                    // time parameter formatted from the current time.
                    String shareVideoUrl = resultObject0.getData() + "/ShareVideo.html?msg=" + finalMsg1 + "&time=" + DateStampUtils.formatUnixTime0(System.currentTimeMillis());
                    Log.d("kai", "shareVideoUrl=" + shareVideoUrl);
                    // Wechat targets take the link as the share URL and QQ takes it as the title
                    // URL. Copy-link puts it on the clipboard and the share sheet sends it as
                    // plain text.
                    if (p < 2) {
                        sp.setUrl(shareVideoUrl);
                        finalSharePlatform.share(sp);
                    } else if (p == 2) {
                        sp.setTitleUrl(shareVideoUrl);
                        finalSharePlatform.share(sp);
                    } else if (p == 3) {
                        ClipboardManager cbm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        cbm.setText(shareVideoUrl);
                        ToastUtil.showMessage(getBaseContext(), getResources().getString(R.string.copy_link_success));
                    } else if (p == 4) {
                        Intent mySharedIntent = new Intent();
                        mySharedIntent.setAction(Intent.ACTION_SEND);
                        mySharedIntent.setType("text/plain");
                        mySharedIntent.putExtra(Intent.EXTRA_TEXT, shareVideoUrl);
                        startActivity(Intent.createChooser(mySharedIntent, item.getTitle()));
                    }
                    getShareDialog(VideoDetailActivity.this).dismiss();
                }
            }
        });
        // Sent with type 1 immediately, alongside the host request and before the share completes,
        // using the id of the last loaded episode.
        UserHttpHelper.getInstace(activityRef).postVideoItemDocount(lastDocountId, "1", new BaseHttpCallBack<CommonStringResponse>(CommonStringResponse.class, activityRef) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object rawResponse, CommonStringResponse resultObject0) {
                if (resultObject0.getCode() == 200) {
                    Logger.d("test", resultObject0.toString());
                }
            }
        });
    }

    //重新加载视屏信息（可能更新）放入上次进度处理
    public final void loadVideoDetail(int id) {
        // Offline while resuming a local record, the list is built from the download store instead
        // of the server. Only the download matching recordModel's id and the current audio mode is
        // used, and that single episode is appended to the list.
        boolean offlineLoadBlocked = !Tools.isNetworkAvailable(this) && this.isLocalPlayback;
        if (offlineLoadBlocked) {
            List<MediaRecordModel> downloadRecords = PersonPre.getVideoDownloadRecords();
            if (downloadRecords == null) {
                downloadRecords = new ArrayList<MediaRecordModel>();
            }
            Log.d("kai", "record file len==" + downloadRecords.size());
            for (MediaRecordModel record : downloadRecords) {
                if (Objects.equals(record.id, this.recordModel.id) && this.isAudio == record.isAudio) {
                    // The same videoSave/sizeType/id path as loadVideo, which recomputes it when
                    // this episode is loaded below.
                    this.playerModel.url = "file://" + DownloadUtils.videoSave + "/" + record.sizeType + "/" + record.id + (record.isAudio ? ".mp3" : ".mp4");
                    Log.d("kai", "local file==" + this.playerModel.url);
                    this.detailDtos.add(record.getDetail());
                    this.syncSongInfosAfterReload();
                    this.detailAdapter.setDetails(this.detailDtos);
                    if (this.detailDtos.size() <= 0) continue;
                    if (this.isLocalPlayback) {
                        // Selects the appended episode by the record's id, restores the record's
                        // size index and loads it without autoplay.
                        for (int i = 0; i < this.detailDtos.size(); ++i) {
                            if (!Objects.equals(this.detailDtos.get(i).getId(), this.recordModel.id)) continue;

                            this.sizeTypeIndex = this.recordModel.sizeType;
                            this.selectedIndex = i;
                            this.playIndex = i;
                            this.detailAdapter.setPlayingPosition(i);
                            this.loadVideo(this.detailDtos.get(i), false, false);
                            break;
                        }
                    } else {
                        this.loadVideo(this.detailDtos.get(0), false, false);
                    }
                    // Same follow-up as the online path. The mode is applied, the countdown timer
                    // started, and the size index pushed to the list adapter, the definition
                    // dialog and both labels. The download options and sections are then refreshed
                    // for the selected episode.
                    this.applyAudioMode(this.isAudio);
                    this.startProgressTimer();
                    this.detailAdapter.setQualityIndex(this.sizeTypeIndex);
                    this.definitionAdapter.setSelectedIndex(this.sizeTypeIndex);
                    List<String> definitions = getDefinitionLabels(false);
                    this.definitionTopText.setText(definitions.get(this.sizeTypeIndex));
                    this.definitionText.setText(definitions.get(this.sizeTypeIndex));
                    this.refreshDownloadSelect();
                    this.refreshSectionList();
                    return;
                }
            }
            // No matching download: nothing loads and the list stays as it was.
            return;
        }
        // Online path: fetches the episode list for the series id.
        RequestParams requestParams = UserHttpHelper.getInstace(this).getRequestParams(BaseApi.getDomain() + MainApi.getVideoDetail);
        requestParams.addParameter("id", id);
        UserHttpHelper.getInstace(this).get(requestParams, new BaseHttpCallBack(this) {
            @Override
            public void onResultError(String error) {
                super.onResultError(error);
            }

            @Override
            public void onResultSuccess(String ret) {
                super.onResultSuccess(ret);
                //*** 解析json结果 ***
                Type videoCommonType = new TypeToken<VideoCommonResponse<List<VideoDetailDto>>>() {
                }.getType();
                // Parses into a VideoCommonResponse holding a list. Episodes are appended, not
                // replaced, so a reload must clear detailDtos first, as onNewIntent does through
                // resetPlayerState. A null data field leaves the page without a list.
                VideoCommonResponse<List<VideoDetailDto>> response = gson.fromJson(ret, videoCommonType);

                if (response.getData() != null) {
                    if (response.getData() instanceof ArrayList<?>) {
                        List<VideoDetailDto> list = (List<VideoDetailDto>) response.getData();
                        detailDtos.addAll(list);
                        syncSongInfosAfterReload();
                        detailAdapter.setDetails(detailDtos);
                        //直接播放
                        if (detailDtos.size() > 0) {
                            // Resuming a record selects the episode with the record's id and
                            // applies the record's size. If no episode matches, nothing is loaded
                            // here.
                            if (isLocalPlayback) {
                                for (int i = 0; i < detailDtos.size(); i++) {
                                    if (Objects.equals(detailDtos.get(i).getId(), recordModel.id)) {
                                        setSelectedIndex(VideoDetailActivity.this, i);
                                        setSizeTypeIndex(VideoDetailActivity.this, recordModel.sizeType);
                                        setPlayIndex(VideoDetailActivity.this, i);
                                        getDetailAdapter(VideoDetailActivity.this).setPlayingPosition(getSelectedIndex(VideoDetailActivity.this));
                                        loadVideoOf(VideoDetailActivity.this, detailDtos.get(i), false, false);
                                        break;
                                    }
                                }
                            } else {
                                // Otherwise the play history is walked against the list. When a
                                // record's id matches an episode, that episode is selected and
                                // loaded with the record's audio mode and size, and found is
                                // cleared. With no match at all, the first episode loads.
                                boolean found = true;
                                for (MediaRecordModel record : PersonPre.getVideoPlayRecords()) {
                                    for (int i = 0; i < detailDtos.size(); i++) {
                                        if (Objects.equals(record.id, detailDtos.get(i).getId())) {
                                            setSelectedIndex(VideoDetailActivity.this, i);
                                            setPlayIndex(VideoDetailActivity.this, i);
                                            getDetailAdapter(VideoDetailActivity.this).setPlayingPosition(getSelectedIndex(VideoDetailActivity.this));
                                            setAudio(VideoDetailActivity.this, record.isAudio);
                                            setSizeTypeIndex(VideoDetailActivity.this, record.sizeType);
                                            loadVideoOf(VideoDetailActivity.this, detailDtos.get(i), false, false);
                                            found = false;
                                            break;
                                        }
                                    }
                                }
                                if (found) {
                                    loadVideoOf(VideoDetailActivity.this, detailDtos.get(0), false, false);
                                }

                            }
                            // Applies the mode and starts the countdown timer, then pushes the
                            // size index to the list adapter, the definition dialog and both
                            // labels. The label list needs an entry at sizeTypeIndex.
                            applyAudioModeOf(VideoDetailActivity.this, isAudio(VideoDetailActivity.this));
                            startProgressTimerOf(VideoDetailActivity.this);
                            getDetailAdapter(VideoDetailActivity.this).setQualityIndex(getSizeTypeIndex(VideoDetailActivity.this));
                            Log.d("kai", "record sizeTypeIndex==" + getSizeTypeIndex(VideoDetailActivity.this));
                            getDefinitionAdapter(VideoDetailActivity.this).setSelectedIndex(getSizeTypeIndex(VideoDetailActivity.this));
                            List<String> definitions = getDefinitionLabelsOf(VideoDetailActivity.this, false);
                            getDefinitionTopText(VideoDetailActivity.this).setText(definitions.get(getSizeTypeIndex(VideoDetailActivity.this)));
                            getDefinitionText(VideoDetailActivity.this).setText(definitions.get(getSizeTypeIndex(VideoDetailActivity.this)));
                            refreshDownloadSelectOf(VideoDetailActivity.this);
                            refreshSectionListOf(VideoDetailActivity.this);
                        }

                    }
                }
            }
        });
    }

    //开启定时任务
    public final void startProgressTimer() {
        // Cancels any earlier timer so only one countdown runs. The new task ticks every second
        // and does its work on the UI thread.
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        progressTimer = new Timer();
        progressTask = new TimerTask() {
            @Override
            public void run() {
                VideoDetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("kai", playerView.getPlayerState() + " timeLeft=" + timeLeft);
                        // While countdownPaused is set, such as after a share from the end screen,
                        // each tick pauses the player and hides the countdown instead of counting.
                        if (countdownPaused) {
                            setPausedByUser(VideoDetailActivity.this, true);
                            playerView.onPause();
                            Tools.doViewVisibility(nextDelayText, View.INVISIBLE);
                            return;
                        }
                        isAudio(VideoDetailActivity.this);
                        // timeLeft 0 is the moment to switch. The end screen is hidden, playIndex
                        // is played unless the player is already playing, and the count drops to
                        // -1, so this branch runs once.
                        if (timeLeft == 0) {
                            Tools.doViewVisibility(nextPageLayout, View.INVISIBLE);
                            Tools.doViewVisibility(delayTimeText, View.GONE);
                            playerView.showTopView(true);
                            if (playerView.getPlayerState() != SuperPlayerDef.PlayerState.PLAYING) {
                                playIndex(playIndex, true);
                            }
                            decrementTimeLeft(VideoDetailActivity.this);
                        } else if (timeLeft <= 0) {
                            Tools.doViewVisibility(delayTimeText, View.GONE);
                            if (playerView.getPlayerState() == SuperPlayerDef.PlayerState.PAUSE && playerView.getPlayerMode() == SuperPlayerDef.PlayerMode.FLOAT) {
                                playerView.onResume();
                            }
                        } else {
                            // A positive value counts down: 3 shows 3, then 2, then 1, and the
                            // fourth tick finds 0 and switches. The inline countdown text becomes
                            // visible only when playIndex is 0.
                            if (playIndex == 0) {
                                Tools.doViewVisibility(delayTimeText, View.VISIBLE);
                            }
                            delayTimeText.setText(timeLeft + getString(R.string.play_after_seconds));
                            nextDelayText.setText(timeLeft + getString(R.string.play_after_seconds));
                            decrementTimeLeft(VideoDetailActivity.this);
                            replayPending = false;
                            playerView.showTopView(false);
                        }
                    }
                });
            }
        };
        // In picture-in-picture the countdown is skipped: playback starts now, timeLeft becomes -1
        // and no tick is scheduled. Outside it, a page started from a record sets timeLeft to 0,
        // so the first tick starts playing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Log.d("videoTest", " isInPictureInPictureMode=" + isInPictureInPictureMode());
            if (isInPictureInPictureMode()) {
                Log.d("videoTest", startedFromRecord + " in pip mode2 *** " + timeLeft);
                if (playerView.getPlayerState() != SuperPlayerDef.PlayerState.PLAYING) {
                    playIndex(playIndex, true);
                }
                timeLeft = -1;
            } else {
                Log.d("videoTest", startedFromRecord + " not pip mode3 ***" + timeLeft);
                if (startedFromRecord) {
                    timeLeft = 0;
                }
                progressTimer.schedule(progressTask, 0, 1000);
            }
        } else {
            progressTimer.schedule(progressTask, 0, 1000);
        }
    }

    //切换音频/视频模式
    public final void applyAudioMode(boolean p) {
        // The player and list adapter switch together. Audio mode shows the video_watch icon with
        // no text, and video mode shows video_audio with a small left padding and the text.
        playerView.isAudio(p);
        detailAdapter.setAudioMode(p);
        if (p) {
            if (audioSwitchImg != null) {
                audioSwitchImg.setPadding(0, 0, 0, 0);
                audioSwitchImg.setImageResource(R.mipmap.video_watch);
            }
            if (moreAudioSwitchImg != null) {
                moreAudioSwitchImg.setPadding(0, 0, 0, 0);
                moreAudioSwitchImg.setImageResource(R.mipmap.video_watch);
            }
            Tools.doViewVisibility(audioSwitchText, View.GONE);
            Tools.doViewVisibility(moreAudioSwitchText, View.GONE);
        } else {
            if (audioSwitchImg != null) {
                audioSwitchImg.setPadding(6, 0, 0, 0);
                audioSwitchImg.setImageResource(R.mipmap.video_audio);
            }
            if (moreAudioSwitchImg != null) {
                moreAudioSwitchImg.setPadding(6, 0, 0, 0);
                moreAudioSwitchImg.setImageResource(R.mipmap.video_audio);
            }
            Tools.doViewVisibility(audioSwitchText, View.VISIBLE);
            Tools.doViewVisibility(moreAudioSwitchText, View.VISIBLE);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Reloads the current episode with autoplay only when no countdown is pending, that is
        // when timeLeft is 0 or less. During a countdown, loading is left to the tick.
        if (timeLeft <= 0) {
            loadVideo(detailDtos.get(selectedIndex), true, false);
        }

        // Rebuilds the definition labels for the new mode, and both labels show the first entry.
        List<String> definitions = getDefinitionLabels(false);
        this.definitionTopText.setText(definitions.get(0));
        this.definitionText.setText(definitions.get(0));
        definitionAdapter.setDefinitions(definitions);
    }

    //按后台音频播放器的进度恢复播放
    public final void restorePlaybackPosition() {
        // Integer division drops the remainder, so 65432 becomes 65. The string from getNowPlayingSongId() is read
        // as a list position, because syncSongInfosAfterReload and onStop use decimal playIndex
        // strings as song ids.
        int currentSeconds = (int) StarrySky.with().getPlayingPosition() / 1000;
        String currentSongIdStr = StarrySky.with().getNowPlayingSongId();
        boolean validNumber = false;
        try {
            Integer.parseInt(currentSongIdStr);
            validNumber = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // No usable song id: the background player is stopped after 200 ms and the video player
        // seeks to its position.
        if (TextUtils.isEmpty(currentSongIdStr) || !validNumber) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    StarrySky.with().stopMusic();
                }
            }, 200);
            playerView.onSeekTo(currentSeconds);
            return;
        }
        int currentSongId = Integer.parseInt(currentSongIdStr);
        // Background playback moved to another episode. The page loads that episode and pauses it.
        // After 500 ms it stops background audio, seeks one second past its position, and resumes,
        // or resets in float mode. skipRestart stays true until then, so onRestart does not resume
        // the player first.
        if (playIndex != currentSongId) {
            playIndex = currentSongId;
            playIndex(currentSongId, true);
            playerView.onPause();
            skipRestart = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    StarrySky.with().stopMusic();
                    playerView.onSeekTo(currentSeconds + 1);
                    if (playerView.getPlayerMode() != SuperPlayerDef.PlayerMode.FLOAT) {
                        playerView.onResume();
                    } else {
                        playerView.resetPlayer();
                    }
                    setSkipRestart(VideoDetailActivity.this, false);
                }
            }, 500);
        } else {
            // Same episode: background audio is stopped after 200 ms and the video player seeks to
            // its position.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    StarrySky.with().stopMusic();
                }
            }, 200);
            playerView.onSeekTo(currentSeconds);
        }
    }

    /**
     * 更新画中画窗口的操作按钮
     *
     * @param iconResId 中间按钮的图标
     * @param text 中间按钮的文字
     * @param actionType 中间按钮发送的 control_type
     * @param requestCode 中间按钮的请求码
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public final void updatePipActions(@DrawableRes int iconResId, String text, int actionType, int requestCode) {
        // The first call builds all three actions. Previous and next use the fixed request codes 4
        // and 3, so the middle action's requestCode must differ from them to keep its
        // PendingIntent separate under FLAG_UPDATE_CURRENT. Later calls rebuild only the middle
        // action.
        if (pipActions == null) {
            pipActions = new ArrayList<RemoteAction>();

            Intent intent = new Intent();
            intent.setAction("media_control");
            intent.putExtra("control_type", 4);
            PendingIntent pendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getBroadcast(this, 4, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                pendingIntent = PendingIntent.getBroadcast(this, 4, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            Icon icon = Icon.createWithResource(activityRef, R.drawable.ic_fast_rewind_64dp);
            RemoteAction remoteAction = new RemoteAction(icon, "上一首", "上一首", pendingIntent);
            pipActions.add(remoteAction);

            intent = new Intent();
            intent.setAction("media_control");
            intent.putExtra("control_type", actionType);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getBroadcast(this, requestCode, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                pendingIntent = PendingIntent.getBroadcast(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            icon = Icon.createWithResource(activityRef, iconResId);
            remoteAction = new RemoteAction(icon, text, text, pendingIntent);
            pipActions.add(remoteAction);

            intent = new Intent();
            intent.setAction("media_control");
            intent.putExtra("control_type", 3);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getBroadcast(this, 3, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                pendingIntent = PendingIntent.getBroadcast(this, 3, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            }
            icon = Icon.createWithResource(activityRef, R.drawable.ic_fast_forward_64dp);
            remoteAction = new RemoteAction(icon, "下一首", "下一首", pendingIntent);
            pipActions.add(remoteAction);
        } else {
            Intent intent = new Intent();
            intent.setAction("media_control");
            intent.putExtra("control_type", actionType);
            PendingIntent pendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getBroadcast(this, requestCode, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                pendingIntent = PendingIntent.getBroadcast(this, requestCode, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            }
            Icon icon = Icon.createWithResource(activityRef, iconResId);
            RemoteAction remoteAction = new RemoteAction(icon, text, text, pendingIntent);
            pipActions.set(1, remoteAction);
        }
        // The builder keeps the actions, and the rebuilt parameters are applied to the window at
        // once.
        pipParamsBuilder.setActions(pipActions);
        setPictureInPictureParams(pipParamsBuilder.build());
    }

    //按16:9调整播放器高度
    public final void adjustPlayerHeight() {
        // Uses the shorter display side as the width, so the 16:9 height is the portrait one in
        // either orientation. A 1080 by 2340 display gives 1080 * 9 / 16 = 607.
        int screenWidth = Math.min(getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight());
        ViewGroup.LayoutParams layoutParams = playerView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = (int) (screenWidth * 9.0f / 16.0f);
        playerView.setLayoutParams(layoutParams);
    }

    //小窗
    public final void enterFloatWindow() {
        // Only a playing or paused player switches to float mode; in any other state nothing
        // changes.
        if (playerView.getPlayerState() == SuperPlayerDef.PlayerState.PLAYING || playerView.getPlayerState() == SuperPlayerDef.PlayerState.PAUSE) {
            //切换为悬浮窗模式
            playerView.switchPlayMode(SuperPlayerDef.PlayerMode.FLOAT);
            Log.i("kai", "floatWindow state :" + playerView.getPlayerState());
        }
    }

    /**
     * On API 26 and later, enters picture-in-picture at the player view's current aspect ratio and
     * queues the failure dialog, which onPause cancels. Older versions fall back to the player's
     * own float window.
     */
    @Override
    public void onPicInPic() {
        Log.d("kai", "videoDetailActivity pic in pic");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Rational aspectRatio = new Rational(playerView.getWidth(), playerView.getHeight());
            pipParamsBuilder.setAspectRatio(aspectRatio).build();
            try {
                enterPictureInPictureMode(pipParamsBuilder.build());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            pipHandler.sendEmptyMessageDelayed(0, 200);
        } else {
            enterFloatWindow();
        }
    }

    /**
     * Shows the player's top bar whenever playback starts.
     */
    @Override
    public void onPlaying() {
        playerView.showTopView(true);
    }

    /**
     * Opens the Flutter page shareToTvPage through FlutterBoost. It passes a title and the
     * streaming URL for the current episode, size and mode.
     */
    @Override
    public void onShareToTv() {
        Log.d("kai", "videoDetailActivity share to tv");
        Map<String, Object> params1 = new HashMap<String, Object>();
        VideoDetailDto item = detailDtos.get(selectedIndex);
        params1.put("title", getString(R.string.share_to_tv));
        params1.put("url", Util.getMediaUrl(item.getId(), item.getVpath(), item.getIndex(), SIZE_SUFFIXES.get(sizeTypeIndex), isAudio, true));
        FlutterBoostRouteOptions options1 = new FlutterBoostRouteOptions.Builder().pageName("shareToTvPage").arguments(params1).build();
        FlutterBoost.instance().open(options1);
    }

    /**
     * Starts the home screen as a new task, which moves this page to the background while the
     * float player is up.
     */
    @Override
    public void onStartFloatWindowPlay() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        IntentUtils.safeStartActivity(this, intent);
    }

    //初始化播放器
    public final void initPlayerView() {
        // Applies playbackSpeed while it still holds the default, because onCreate reads the
        // per-series speed later; onResume applies the stored value. Then sets log levels for the
        // player SDKs, sizes the view to 16:9 and attaches the listeners.
        playerView = findViewById(R.id.superVodPlayerView);
        playerView.showOrHideBackBtn(false);
        playerView.setPlayerViewCallback(this);
        playerView.onSpeedChange(playbackSpeed);
        TXCLog.setLevel(4);
        TPLogUtil.setLogPrintLevel(10);
        adjustPlayerHeight();
        setupPlayerListeners();
    }

    public final void setupPlayerListeners() {
        // 监听状态变化
        wasPlaying = SuperPlayerDef.PlayerState.PLAYING.equals(playerView.getPlayerState());
        playerView.setSuperPlayerListener(new ISuperPlayerListener() {
            // Live-stream callbacks are left empty; only the VOD event callback acts.
            @Override
            public void onLivePlayEvent(int i, Bundle bundle) {
            }

            @Override
            public void onLiveNetStatus(Bundle bundle) {
            }

            @Override
            public void onVodNetStatus(TXVodPlayer tXVodPlayer, Bundle bundle) {
            }

            @Override
            public void onVodPlayEvent(TXVodPlayer tXVodPlayer, int i, Bundle bundle) {
                // At END while in picture-in-picture, progress is saved and the next episode
                // starts at once, with no countdown.
                if (getPlayerView(VideoDetailActivity.this).getPlayerState() == SuperPlayerDef.PlayerState.END) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInPictureInPictureMode()) {
                        if (progressValue1 != getPlayerView(VideoDetailActivity.this).getProgress()) {
                            progressValue1 = getPlayerView(VideoDetailActivity.this).getProgress();
                            savePlayRecordOf(VideoDetailActivity.this, (float) progressValue1);
                        }
                        playNextOf(VideoDetailActivity.this);
                        return;
                    }
                    if (replayPending) {
                        playIndex = selectedIndex;
                    }
                    // Runs once per ending, because playIndex equals selectedIndex only until it
                    // is advanced here. Going past the last episode wraps to 0 and sets
                    // wrappedAround: with 5 episodes ending on position 4, playIndex becomes 5 and
                    // then 0.
                    if (playIndex < detailDtos.size() && playIndex == selectedIndex) {
                        timeLeft = 3;
                        incrementPlayIndex(VideoDetailActivity.this);
                        if (playIndex == detailDtos.size()) {
                            wrappedAround = true;
                            playIndex = 0;
                        } else {
                            wrappedAround = false;
                        }
                        if (playIndex > 0 || wrappedAround) {
                            Tools.doViewVisibility(getNextPageLayout(VideoDetailActivity.this), View.VISIBLE);
                            Tools.doViewVisibility(getNextDelayText(VideoDetailActivity.this), View.VISIBLE);
                            // Opens the end screen with the countdown running.
                            countdownPaused = false;
                            WindowManager wm = VideoDetailActivity.this.getWindow().getWindowManager();
                            Point outSize = new Point();
                            // 通过Display 获取分辨率
                            wm.getDefaultDisplay().getRealSize(outSize);
                            int width = outSize.x;
                            int height = outSize.y;
                            ViewGroup.LayoutParams layout = getNextPageLayout(VideoDetailActivity.this).getLayoutParams();
                            Log.d("kai", "width=" + width);
                            float density = VideoDetailActivity.this.getResources().getDisplayMetrics().density;
                            // In window mode the end screen takes a 16:9 height of the shorter
                            // real screen side, with a 110 by 62 dp thumbnail. In fullscreen it
                            // fills the screen with a 165 by 93 dp thumbnail, and each mode uses
                            // its own control row.
                            if (getPlayerView(VideoDetailActivity.this).getPlayerMode() == SuperPlayerDef.PlayerMode.WINDOW) {
                                if (layout != null) {
                                    layout.height = Math.min(width, height) * 9 / 16;
                                    layout.width = -1;
                                    getNextPageLayout(VideoDetailActivity.this).setLayoutParams(layout);
                                }
                                Tools.doViewVisibility(getFullscreenPlayControls(VideoDetailActivity.this), View.GONE);
                                Tools.doViewVisibility(getWindowPlayControls(VideoDetailActivity.this), View.VISIBLE);
                                LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams((int) (110 * density), (int) (density * 62));
                                getNextVideoImg(VideoDetailActivity.this).setLayoutParams(imgParams);
                            } else {
                                if (layout != null) {
                                    layout.height = -1;
                                    layout.width = -1;
                                    getNextPageLayout(VideoDetailActivity.this).setLayoutParams(layout);
                                }
                                Tools.doViewVisibility(getFullscreenPlayControls(VideoDetailActivity.this), View.VISIBLE);
                                Tools.doViewVisibility(getWindowPlayControls(VideoDetailActivity.this), View.GONE);
                                LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams((int) (165 * density), (int) (density * 93));
                                getNextVideoImg(VideoDetailActivity.this).setLayoutParams(imgParams);
                            }
                            // The next card shows the episode at playIndex and the current card
                            // the episode at selectedIndex.
                            getNextVideoTitle(VideoDetailActivity.this).setText(getDetailDtos(VideoDetailActivity.this).get(getPlayIndex(VideoDetailActivity.this)).getTitle());
                            getCurrentVideoTitle(VideoDetailActivity.this).setText(getDetailDtos(VideoDetailActivity.this).get(getSelectedIndex(VideoDetailActivity.this)).getTitle());
                            GlideHelper.showCornerImg(getDetailDtos(VideoDetailActivity.this).get(getPlayIndex(VideoDetailActivity.this)).getIcon(), 2, getNextVideoImg(VideoDetailActivity.this), PersonPre.getDark() ? R.mipmap.wd_tv_default_banner_dark : R.mipmap.wd_tv_default_banner_light, PersonPre.getDark() ? R.mipmap.wd_tv_default_banner_dark : R.mipmap.wd_tv_default_banner_light);
                            GlideHelper.showCornerImg(getDetailDtos(VideoDetailActivity.this).get(getSelectedIndex(VideoDetailActivity.this)).getIcon(), 2, getCurrentVideoImg(VideoDetailActivity.this), PersonPre.getDark() ? R.mipmap.wd_tv_default_banner_dark : R.mipmap.wd_tv_default_banner_light, PersonPre.getDark() ? R.mipmap.wd_tv_default_banner_dark : R.mipmap.wd_tv_default_banner_light);
                        }
                    }
                    // Saves whenever the progress differs from the last saved value.
                    // savePlayRecord's throttle and multiple-of-ten rule then limit what reaches
                    // storage.
                    if (progressValue1 != getPlayerView(VideoDetailActivity.this).getProgress()) {
                        progressValue1 = getPlayerView(VideoDetailActivity.this).getProgress();
                        savePlayRecordOf(VideoDetailActivity.this, (float) progressValue1);
                    }
                } else if (getPlayerView(VideoDetailActivity.this).getPlayerState() == SuperPlayerDef.PlayerState.PAUSE
                        && progressValue1 != getPlayerView(VideoDetailActivity.this).getProgress()) {
                    progressValue1 = getPlayerView(VideoDetailActivity.this).getProgress();
                    savePlayRecordOf(VideoDetailActivity.this, (float) progressValue1);
                }
                // Runs for every VOD event, so ordinary progress updates also pass through
                // savePlayRecord.
                if (progressValue1 != getPlayerView(VideoDetailActivity.this).getProgress()) {
                    progressValue1 = getPlayerView(VideoDetailActivity.this).getProgress();
                    savePlayRecordOf(VideoDetailActivity.this, (float) progressValue1);
                }

                // Playing or loading cancels any countdown by setting timeLeft to -1 and hides the
                // end screen. The adapter receives the playing flag and redraws on every event.
                SuperPlayerDef.PlayerState state = getPlayerView(VideoDetailActivity.this).getPlayerState();
                boolean playing = state == SuperPlayerDef.PlayerState.PLAYING || state == SuperPlayerDef.PlayerState.LOADING;
                if (playing) {
                    timeLeft = -1;
                    countdownPaused = false;
                    getDetailAdapter(VideoDetailActivity.this).setPlaying(true);
                    getNextPageLayout(VideoDetailActivity.this).setVisibility(View.INVISIBLE);
                    getDelayTimeText(VideoDetailActivity.this).setVisibility(View.INVISIBLE);
                } else {
                    getDetailAdapter(VideoDetailActivity.this).setPlaying(false);
                }
                getDetailAdapter(VideoDetailActivity.this).notifyDataSetChanged();

                // The middle picture-in-picture action follows the SDK player's own isPlaying, and
                // is updated only when that value changes.
                if (wasPlaying != tXVodPlayer.isPlaying()) {
                    if (tXVodPlayer.isPlaying()) {
                        showPauseAction();
                    } else {
                        showPlayAction();
                    }
                    wasPlaying = tXVodPlayer.isPlaying();
                }
            }
        });
        // 全屏时显示时间和电量
        playerView.setFullPlayerListener(new FullPlayerListener() {
            // Stops the clock and battery loop when the fullscreen top bar hides.
            @Override
            public void hide() {
                batteryHandler.removeCallbacksAndMessages(null);
            }

            // Takes over the bar's time, percent and battery views and starts the one-second
            // refresh loop.
            @Override
            public void show(TextView chapterTitleView, TextView titleView, BatteryView battery) {
                pipTimeText = chapterTitleView;
                fullscreenTitleText = titleView;
                batteryView = battery;
                batteryHandler.sendEmptyMessage(0);
            }
        });
        // Registered once per setupPlayerListeners call and unregistered in onDestroy. On API 33
        // and later it is registered as not exported.
        batteryReceiver = new BatteryReceiver();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(batteryReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(batteryReceiver, intentFilter);
        }
    }

    /**
     * Inner class so it can write batteryLevel; the private constructor means only this activity
     * creates it.
     */
    public class BatteryReceiver extends BroadcastReceiver {
        private BatteryReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Converts level and scale to a percentage with integer division: level 45 of 100
            // gives 45, and level 3 of 4 gives 75.
            int level = intent.getExtras().getInt("level"); // 获得当前电量
            int scale = intent.getExtras().getInt("scale"); // 获得电量的最大值
            batteryLevel = level * 100 / scale;
        }
    }

    public void initBaseViews() {
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    public final void resetPlayerState() {
        // Used before reloading for a new intent. It clears the list, so loadVideoDetail's append
        // starts from empty.
        playerView.resetPlayer();
        detailDtos.clear();
        playIndex = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        immerseMode = false;
        super.onCreate(savedInstanceState);
        initBaseViews();
        // Registers this instance as current, so the static start methods can finish it before
        // launching another.
        MyApp.setCurrentVideoActivity(this);
        Logger.d("videoTest", "onCreate");
        timeLeft = 3;
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        setupStatusBar();
        setContentView(R.layout.activity_video_detail);
        detailDtos = new ArrayList<VideoDetailDto>();
        gson = new Gson();
        bodyLayout = (LinearLayout) findViewById(R.id.layout_body);
        leftColumn = (LinearLayout) findViewById(R.id.layout_c1);
        rightColumn = (LinearLayout) findViewById(R.id.layout_c2);
        activityRef = this;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.pipParamsBuilder = new PictureInPictureParams.Builder();
        }
        this.playLabel = getString(R.string.play);
        this.pauseLabel = getString(R.string.pause);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //初始化播放器
        initPlayerView();
        RelativeLayout seriesInfoLayout = (RelativeLayout) findViewById(R.id.series_info_ll);
        seriesTitleText = (TextView) findViewById(R.id.series_title_tv);
        speakerText = (TextView) findViewById(R.id.video_detail_speaker_tv);
        speakerAvatar = findViewById(R.id.video_detail_speaker_iv);

        LinearLayout navRightLayout = (LinearLayout) findViewById(R.id.video_detail_navi_right_ll);
        historyTop = (FrameLayout) findViewById(R.id.history_top);
        titleText = (TextView) findViewById(R.id.video_detail_tv);
        delayTimeText = (TextView) findViewById(R.id.text_delay_time);
        LinearLayout speedLayout = (LinearLayout) findViewById(R.id.video_speed_ll);
        audioSwitchLayout = findViewById(R.id.ll_video_audio_switch);
        audioSwitchImg = findViewById(R.id.video_audio_switch_img);
        audioSwitchText = findViewById(R.id.video_audio_switch_text);
        nextVideoImg = (ImageView) findViewById(R.id.next_video_img);
        nextVideoTitle = (TextView) findViewById(R.id.next_video_title);
        nextDelayText = (TextView) findViewById(R.id.next_delay_time_text);
        nextPageLayout = (LinearLayout) findViewById(R.id.ll_next_page);
        playerPage = (RelativeLayout) findViewById(R.id.rl_player_page);
        divideLine = (View) findViewById(R.id.divide_line);
        windowPlayControls = (RelativeLayout) findViewById(R.id.rl_windows_play_replay_share);
        fullscreenPlayControls = (RelativeLayout) findViewById(R.id.rl_fullscreen_play_replay_share);
        currentVideoImg = (ImageView) findViewById(R.id.current_video_img);
        currentVideoTitle = (TextView) findViewById(R.id.current_video_title);
        fullscreenReplayText = (TextView) findViewById(R.id.fullscreen_replay_current_video);
        fullscreenShareWeChat = (TextView) findViewById(R.id.fullscreen_share_current_video_to_we_chat);
        fullscreenShareCircle = (TextView) findViewById(R.id.fullscreen_share_current_video_to_circle);
        fullscreenReplayText.setOnClickListener(this);
        fullscreenShareWeChat.setOnClickListener(this);
        fullscreenShareCircle.setOnClickListener(this);
        speedLayout.setOnClickListener(this);
        audioSwitchLayout.setOnClickListener(this);
        speakerText.setOnClickListener(this);
        speakerAvatar.setOnClickListener(this);
        sectionLayout = (LinearLayout) findViewById(R.id.video_section_ll);
        sectionLayout.setOnClickListener(this);
        controlList = (LinearLayout) findViewById(R.id.video_detail_control_list);
        LinearLayout definitionLayout = (LinearLayout) findViewById(R.id.video_definition_ll);
        TextView nextNowView = (TextView) findViewById(R.id.play_next_video_now);
        TextView replayView = (TextView) findViewById(R.id.replay_current_video);
        ImageView shareWeChatView = (ImageView) findViewById(R.id.share_current_video_to_we_chat);
        ImageView shareCircleView = (ImageView) findViewById(R.id.share_current_video_to_circle);
        definitionLayout.setOnClickListener(this);
        nextNowView.setOnClickListener(this);
        replayView.setOnClickListener(this);
        shareWeChatView.setOnClickListener(this);
        shareCircleView.setOnClickListener(this);

        LinearLayout downloadSelectLayout = (LinearLayout) findViewById(R.id.video_download_select_ll);
        downloadSelectLayout.setOnClickListener(this);
        LinearLayout shareLayout = (LinearLayout) findViewById(R.id.video_share_ll);
        shareLayout.setOnClickListener(this);
        LinearLayout moreLayout = (LinearLayout) findViewById(R.id.video_more_ll);
        moreLayout.setOnClickListener(this);
        listTopView = (View) findViewById(R.id.view_list_top);
        definitionTopText = (TextView) findViewById(R.id.video_definition_tv);

        Tools.doViewVisibility(definitionLayout, View.GONE);
        Tools.doViewVisibility(downloadSelectLayout, View.GONE);
        Tools.doViewVisibility(moreLayout, View.VISIBLE);
        backButton = (ImageFilterView) findViewById(R.id.activity_back);
        backButton.setOnClickListener(this);
        seriesInfoLayout.setOnClickListener(this);
        navRightLayout.setOnClickListener(this);
        // The adapter holds the same detailDtos object the activity fills later. Updates arrive
        // through setDetails and notifyDataSetChanged.
        detailAdapter = new VideoDetailAdapter(this, detailDtos, selectedIndex);
        detailListView = (ListView) findViewById(R.id.video_detail_lv);
        detailListView.setAdapter(detailAdapter);
        // Tapping an episode plays it immediately; playIndex saves the outgoing episode's progress
        // first.
        detailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> p1, View p2, int position, long p4) {
                Log.d("kai", "click videoList=" + position);
                playIndex = position;
                playIndexOf(VideoDetailActivity.this, position, true);
            }
        });
        // Created while in picture-in-picture, the page resumes MyApp's record; otherwise the
        // intent decides the series.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (isInPictureInPictureMode()) {
                initFromRecord();
            } else {
                initFromIntent();
            }
        } else {
            initFromIntent();
        }
        if (seriesDetail == null) {
            finish();
        }
        initMoreDialog();
        // Speed is stored per series id. Any failure, including a null series, falls back to 1.0.
        try {
            playbackSpeed = PersonPre.getVideoPlayerSpeed(seriesDetail.getId());
        } catch (Exception ex) {
            playbackSpeed = 1.0F;
        }
        bindSeriesInfo();
        initDefinitionDialog();
        initSectionDialog();
        initSpeedDialog();
        initDownloadDialog();
        initShareDialog();

        ((AudioManager) this.getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(new AudioManager.OnAudioFocusChangeListener() {
            // Acts only while the player is PLAYING. Each listed focus change, AUDIOFOCUS_GAIN
            // included, pauses it.
            @Override
            public void onAudioFocusChange(int focusChange) {
                if (getPlayerView(VideoDetailActivity.this).getPlayerState() != SuperPlayerDef.PlayerState.PLAYING) {
                    return;
                }
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_LOSS:
                        getPlayerView(VideoDetailActivity.this).onPause();
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        getPlayerView(VideoDetailActivity.this).onPause();
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        getPlayerView(VideoDetailActivity.this).onPause();
                        break;
                    case AudioManager.AUDIOFOCUS_GAIN:
                        getPlayerView(VideoDetailActivity.this).onPause();
                        break;
                }
            }
        }, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        // The starting orientation picks the column layout; onConfigurationChanged repeats the
        // choice on rotation.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            applyLandscapeLayout();
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            applyPortraitLayout();
        }
        // Registered under the tag VideoDetailActivity, which onDestroy uses to remove it.
        StarrySky.with().addPlayerEventListener(new OnAudioPlayerPlanListener() {
            @Override
            public void onPlayingSong(SongInfo songInfo) {
                super.onPlayingSong(songInfo);
            }
        }, "VideoDetailActivity");
        // Loads the episode list. Playback, the timer and the label updates all run in its
        // callback.
        loadVideoDetail(seriesDetail.getId());
    }

    public final void applyLandscapeLayout() {
        // Two columns of equal weight out of 2, each full height, with the left one centred. The
        // list-top spacer is hidden.
        bodyLayout.setOrientation(LinearLayout.HORIZONTAL);
        bodyLayout.setWeightSum(2f);
        LinearLayout.LayoutParams c1Params = (LinearLayout.LayoutParams) leftColumn.getLayoutParams();
        c1Params.weight = 1f;
        c1Params.height = LinearLayout.LayoutParams.MATCH_PARENT;
        leftColumn.setLayoutParams(c1Params);
        leftColumn.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams c2Params = (LinearLayout.LayoutParams) rightColumn.getLayoutParams();
        c2Params.weight = 1f;
        c2Params.height = LinearLayout.LayoutParams.MATCH_PARENT;
        rightColumn.setLayoutParams(c2Params);
        Tools.doViewVisibility(listTopView, View.GONE);
    }

    public final void applyPortraitLayout() {
        // Stacks both columns at full width with wrap-content height and no weights, and shows the
        // list-top spacer.
        bodyLayout.setOrientation(LinearLayout.VERTICAL);
        bodyLayout.setWeightSum(0f);
        LinearLayout.LayoutParams c1Params = (LinearLayout.LayoutParams) leftColumn.getLayoutParams();
        c1Params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        c1Params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        c1Params.weight = 0f;
        leftColumn.setLayoutParams(c1Params);
        LinearLayout.LayoutParams c2Params = (LinearLayout.LayoutParams) rightColumn.getLayoutParams();
        c2Params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        c2Params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        c2Params.weight = 0f;
        rightColumn.setLayoutParams(c2Params);
        Tools.doViewVisibility(listTopView, View.VISIBLE);
    }

    public final void initMoreDialog() {
        moreDialog = new BottomSheetDialog(this, R.style.BottomSheetDialogVideo);
        View childView = LayoutInflater.from(this).inflate(R.layout.dialog_video_more_select, null);
        moreDialog.setContentView(childView);
        // Applies the current skin to the inflated sheet, as each dialog here does.
        SkinManager.getInstance().injectSkin(childView);
        moreAudioSwitchImg = childView.findViewById(R.id.video_more_audio_switch_img);
        moreAudioSwitchText = childView.findViewById(R.id.video_more_audio_switch_text);
        definitionText = childView.findViewById(R.id.video_more_definition_tv);
        // Flag true always returns the Ust, Umt, Ult labels, and the first one is shown. An empty
        // list throws and is caught, leaving the text unset.
        try {
            List<String> definitions = getDefinitionLabels(true);
            definitionText.setText(definitions.get(0));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Audio mode at creation hides the mode switch and the section rows of this sheet.
        if (this.isAudio) {
            Tools.doViewVisibility(childView.findViewById(R.id.video_more_audio_switch), View.GONE);
            Tools.doViewVisibility(childView.findViewById(R.id.video_more_section_ll), View.GONE);
        }
        childView.findViewById(R.id.video_more_close_tv).setOnClickListener(this);
        childView.findViewById(R.id.video_more_audio_switch).setOnClickListener(this);
        childView.findViewById(R.id.video_more_speed_ll).setOnClickListener(this);
        childView.findViewById(R.id.video_more_section_ll).setOnClickListener(this);
        childView.findViewById(R.id.video_more_definition_ll).setOnClickListener(this);
        childView.findViewById(R.id.video_more_download_select_ll).setOnClickListener(this);
        speedValueText = (TextView) childView.findViewById(R.id.video_more_speed_tv);
        // Locale.US with two decimals matches the speed dialog's labels, so 1.5 shows as 1.50x.
        speedValueText.setText(String.format(Locale.US, "%.2f", playbackSpeed) + "x");
        ImageView shareWeChatView = (ImageView) childView.findViewById(R.id.img_share_we_chat);
        ImageView shareCircleView = (ImageView) childView.findViewById(R.id.img_share_circle);
        ImageView shareQqView = (ImageView) childView.findViewById(R.id.img_share_qq);
        ImageView shareCopyView = (ImageView) childView.findViewById(R.id.img_share_copy);
        ImageView shareMoreView = (ImageView) childView.findViewById(R.id.img_share_more);
        shareWeChatView.setImageResource(PersonPre.getDark() ? R.mipmap.mine_share_weixin_dark : R.mipmap.mine_share_weixin_light);
        shareCircleView.setImageResource(PersonPre.getDark() ? R.mipmap.mine_share_circle_dark : R.mipmap.mine_share_circle_light);
        shareQqView.setImageResource(PersonPre.getDark() ? R.mipmap.mine_share_qq_dark : R.mipmap.mine_share_qq_light);
        shareCopyView.setImageResource(PersonPre.getDark() ? R.mipmap.mine_share_link_dark : R.mipmap.mine_share_link_light);
        shareMoreView.setImageResource(PersonPre.getDark() ? R.mipmap.mine_share_more_dark : R.mipmap.mine_share_more_light);
        View shareWeChatBodyView = (View) childView.findViewById(R.id.share_we_chat);
        View shareCircleBodyView = (View) childView.findViewById(R.id.share_circle);
        View shareQqBodyView = (View) childView.findViewById(R.id.share_qq);
        View shareCopyBodyView = (View) childView.findViewById(R.id.share_copy);
        View shareMoreBodyView = (View) childView.findViewById(R.id.share_more);

        // The share row in this sheet maps to the same targets 0 to 4 as the share dialog.
        shareWeChatBodyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p1) {
                shareToPlatform(0);
            }
        });
        shareCircleBodyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p1) {
                shareToPlatform(1);
            }
        });
        shareQqBodyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p1) {
                shareToPlatform(2);
            }
        });
        shareCopyBodyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p1) {
                shareToPlatform(3);
            }
        });
        shareMoreBodyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p1) {
                shareToPlatform(4);
            }
        });
    }

    public final void initFromMediaRecord() {
        // Reads the record put on the intent by startWithRecord. If the record is absent,
        // seriesDetail stays null.
        isLocalPlayback = true;
        MediaRecordModel mrm = (MediaRecordModel) this.getIntent().getSerializableExtra("mediaRecordModel");
        recordModel = mrm;
        if (recordModel != null) {
            seriesDetail = recordModel.seriesInfo;
            sizeTypeIndex = recordModel.sizeType;
            isAudio = recordModel.isAudio;
            Log.d("kai", "mediaRecordModel=" + recordModel.isAudio);
            Log.d("kai", "mediaRecordModel=" + recordModel.seriesInfo.getTag());
        }
    }

    public final void initSpeedDialog() {
        speedText = findViewById(R.id.video_speed_tv);
        speedText.setText(String.format(Locale.US, "%.2f", playbackSpeed) + "x");
        // Twelve presets from 0.25x to 3.00x in steps of 0.25, laid out four per row.
        List<String> speedLabels = Arrays.asList("0.25x", "0.50x", "0.75x", "1.00x", "1.25x", "1.50x", "1.75x", "2.00x", "2.25x", "2.50x", "2.75x", "3.00x");
        speedDialog = new BottomSheetDialog(this, R.style.BottomSheetDialogVideo);
        View childView = LayoutInflater.from(this).inflate(R.layout.dialog_video_speed_select, null);
        speedDialog.setContentView(childView);
        SkinManager.getInstance().injectSkin(childView);
        childView.findViewById(R.id.video_speed_close_tv).setOnClickListener(this);
        TextView speedValueTextInpup = (TextView) childView.findViewById(R.id.video_speed_value_tv);
        SeekBar speedSeekBar = (SeekBar) childView.findViewById(R.id.video_speed_change_sb);
        RecyclerView speedRecyclerView = (RecyclerView) childView.findViewById(R.id.video_speed_rv);
        speedRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.line_divider_dark : R.drawable.line_divider_light));
        speedRecyclerView.addItemDecoration(divider);

        // 将progress值转换为对应的整数值
        int progress = (int) Double.valueOf((Double.valueOf(playbackSpeed) * 100)).doubleValue();
        // The seek bar works in hundredths: a speed of 1.25 gives progress 125.
        speedSeekBar.setProgress(progress);
        speedValueTextInpup.setText(playbackSpeed + "x");
        // A preset tap updates all three speed labels and moves the seek bar. It then parses the
        // label without its x, saves the speed for this series and applies it to the player.
        speedAdapter = new VideoSpeedAdapter(this, speedLabels, new VideoSpeedAdapter.OnItemListener() {
            @Override
            public void onClick(int p) {
                getSpeedAdapter(VideoDetailActivity.this).setSelectedPosition(p);
                speedText.setText(speedLabels.get(p));
                speedValueText.setText(speedLabels.get(p));
                speedValueTextInpup.setText(speedLabels.get(p));

                // 将progress值转换为对应的整数值
                String speedString = speedLabels.get(p);
                // Strips the trailing x: 1.75x becomes 1.75, which gives progress 175.
                speedString = speedString.substring(0, speedString.length() - 1);
                int progress = (int) Double.valueOf((Double.valueOf(speedString) * 100)).doubleValue();
                speedSeekBar.setProgress(progress);
                try {
                    // 设置播放速度倍率
                    String s = speedLabels.get(p);
                    playbackSpeed = Float.parseFloat(s.replace("x", ""));
                } catch (Exception ex) {
                    Log.e("kai", ex.toString());
                }
                PersonPre.saveVideoPlayerSpeed(getSeriesDetail(VideoDetailActivity.this).getId(), getPlaybackSpeed(VideoDetailActivity.this));
                // 设置播放器播放速度
                getPlayerView(VideoDetailActivity.this).onSpeedChange(getPlaybackSpeed(VideoDetailActivity.this));
            }
        });
        // Preselects the preset that matches the current speed. A speed between presets gives
        // indexOf -1, so nothing is selected.
        speedAdapter.setSelectedPosition(speedLabels.indexOf(String.format(Locale.US, "%.2f", playbackSpeed) + "x"));
        speedRecyclerView.setAdapter(speedAdapter);

        // 设置SeekBar监听器
        speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Only the final drag position applies. Progress 137 gives 1.37 and the text 1.37x,
            // which matches no preset, so the selection clears; progress 150 selects 1.50x.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // 当用户停止拖动SeekBar时进行的操作
                double speed = (double) seekBar.getProgress() / 100;
                Log.e("mira ~~~~", "onStopTrackingTouch: " + speed);
                String speedString = String.format(Locale.US, "%.2f", speed) + "x";
                speedValueTextInpup.setText(speedString);
                speedText.setText(speedString);
                speedValueText.setText(speedString);
                if (speedLabels.contains(speedString)) {
                    int position = speedLabels.indexOf(speedString);
                    getSpeedAdapter(VideoDetailActivity.this).setSelectedPosition(position);
                } else {
                    getSpeedAdapter(VideoDetailActivity.this).setSelectedPosition(-1);
                }

                try {
                    // 设置播放速度倍率
                    playbackSpeed = Float.parseFloat(speedString.replace("x", ""));
                } catch (Exception ex) {
                    Log.e("kai", ex.toString());
                }
                PersonPre.saveVideoPlayerSpeed(getSeriesDetail(VideoDetailActivity.this).getId(), getPlaybackSpeed(VideoDetailActivity.this));
                // 设置播放器播放速度
                getPlayerView(VideoDetailActivity.this).onSpeedChange(getPlaybackSpeed(VideoDetailActivity.this));
            }
        });

        // Steps down by 0.01x per tap and stops at progress 10, which is 0.10x. Labels, preset
        // selection, the stored speed and the player are updated as for a drag.
        childView.findViewById(R.id.video_speed_slow_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p11) {
                int progress = speedSeekBar.getProgress();

                if (progress > 10) {
                    speedSeekBar.setProgress(progress - 1);
                    double speed = (double) speedSeekBar.getProgress() / 100;
                    String speedString = String.format(Locale.US, "%.2f", speed) + "x";

                    speedValueTextInpup.setText(speedString);
                    speedText.setText(speedString);
                    speedValueText.setText(speedString);
                    if (speedLabels.contains(speedString)) {
                        int position = speedLabels.indexOf(speedString);
                        getSpeedAdapter(VideoDetailActivity.this).setSelectedPosition(position);
                    } else {
                        getSpeedAdapter(VideoDetailActivity.this).setSelectedPosition(-1);
                    }
                    try {
                        // 设置播放速度倍率
                        playbackSpeed = Float.parseFloat(speedString.replace("x", ""));
                    } catch (Exception ex) {
                        Log.e("kai", ex.toString());
                    }
                    PersonPre.saveVideoPlayerSpeed(getSeriesDetail(VideoDetailActivity.this).getId(), getPlaybackSpeed(VideoDetailActivity.this));
                    // 设置播放器播放速度
                    getPlayerView(VideoDetailActivity.this).onSpeedChange(getPlaybackSpeed(VideoDetailActivity.this));
                }
            }
        });
        // Steps up by 0.01x per tap and stops at progress 300, which is 3.00x.
        childView.findViewById(R.id.video_speed_fast_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p11) {
                int progress = speedSeekBar.getProgress();

                if (progress < 300) {
                    speedSeekBar.setProgress(progress + 1);
                    double speed = (double) speedSeekBar.getProgress() / 100;
                    String speedString = String.format(Locale.US, "%.2f", speed) + "x";

                    speedValueTextInpup.setText(speedString);
                    speedText.setText(speedString);
                    speedValueText.setText(speedString);
                    if (speedLabels.contains(speedString)) {
                        int position = speedLabels.indexOf(speedString);
                        getSpeedAdapter(VideoDetailActivity.this).setSelectedPosition(position);
                    } else {
                        getSpeedAdapter(VideoDetailActivity.this).setSelectedPosition(-1);
                    }

                    try {
                        // 设置播放速度倍率
                        playbackSpeed = Float.parseFloat(speedString.replace("x", ""));
                    } catch (Exception ex) {
                        Log.e("kai", ex.toString());
                    }
                    PersonPre.saveVideoPlayerSpeed(getSeriesDetail(VideoDetailActivity.this).getId(), getPlaybackSpeed(VideoDetailActivity.this));
                    // 设置播放器播放速度
                    getPlayerView(VideoDetailActivity.this).onSpeedChange(getPlaybackSpeed(VideoDetailActivity.this));
                }
            }
        });
    }

    public final void initDownloadDialog() {
        // Builds the option list before the adapter exists. The grid then shows two columns for
        // tag 0, pairing the plain and audio entries of each size, and one column otherwise.
        refreshDownloadSelect();
        downloadDialog = new BottomSheetDialog(this, R.style.BottomSheetDialogVideo);
        View childView = LayoutInflater.from(this).inflate(R.layout.dialog_video_download_select, null);
        downloadDialog.setContentView(childView);
        SkinManager.getInstance().injectSkin(childView);
        childView.findViewById(R.id.video_download_close_tv).setOnClickListener(this);
        RecyclerView downloadRecyclerView = (RecyclerView) childView.findViewById(R.id.video_download_select_rv);
        TextView titleStatusView = (TextView) childView.findViewById(R.id.video_download_title_status);
        downloadRecyclerView.setLayoutManager(new GridLayoutManager(this, seriesDetail.getTag() == 0 ? 2 : 1));
        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.line_divider_dark : R.drawable.line_divider_light));
        downloadRecyclerView.addItemDecoration(divider);

        downloadRecyclerView.setAdapter(downloadAdapter = new VideoDownloadAdapter(this, downloadSelectModels, new VideoDownloadAdapter.OnItemListener() {
            @Override
            public void onClick(int p) {
                // Disabled options only show a toast. Tapping an unselected option downloads the
                // episode whose id is stored as the option's URL. The option's audio flag becomes
                // the record's isAudio, and progress starts at 0.
                VideoDownloadSelectModel selectModel = getDownloadSelectModels(VideoDetailActivity.this).get(p);
                if (selectModel.isEnabled()) {
                    if (!selectModel.isSelected()) {
                        MediaRecordModel recordModel = new MediaRecordModel();
                        recordModel.seriesInfo = getSeriesDetail(VideoDetailActivity.this);
                        for (VideoDetailDto i : getDetailDtos(VideoDetailActivity.this)) {
                            if (Objects.equals(i.getId(), selectModel.getUrl())) {
                                recordModel.detail = i;
                                recordModel.sizeType = selectModel.getIndex();
                                recordModel.isAudio = selectModel.isDownloaded();
                                recordModel.progress = 0;
                                // With too little free space, a toast is shown and the method
                                // returns before any record is touched.
                                if (DownloadUtils.hasEnoughSpace()) {
                                    recordModel.id = selectModel.getUrl();
                                    String indexSuffix = recordModel.sizeType == 0 ? "s" : (recordModel.sizeType == 1 ? "m" : "l");
                                    recordModel.url = Util.getMediaUrl(i.getId(), i.getVpath(), i.getIndex(), indexSuffix, recordModel.isAudio, false);

                                    downloadVideoOf(VideoDetailActivity.this, recordModel, titleStatusView);
                                    break;
                                } else {
                                    ToastUtil.showMessage(VideoDetailActivity.this, VideoDetailActivity.this.getResources().getString(R.string.your_space_full));
                                    return;
                                }
                            }
                        }
                        // Removes the other two sizes of the same episode and mode, files
                        // included, so one size is kept per episode and mode. The new record is
                        // then saved before the download finishes.
                        for (int index : Arrays.asList(0, 1, 2)) {
                            if (index != selectModel.getIndex()) {
                                deleteDownloadRecordOf(VideoDetailActivity.this, selectModel.getUrl(), index, selectModel.isDownloaded());
                            }
                        }
                        saveDownloadRecordOf(VideoDetailActivity.this, recordModel);
                    } else {
                        // Tapping a selected option deletes its record and its file.
                        deleteDownloadRecordOf(VideoDetailActivity.this, selectModel.getUrl(), selectModel.getIndex(), selectModel.isDownloaded());
                    }

                    refreshDownloadSelectOf(VideoDetailActivity.this);
                } else {
                    ToastUtil.showMessage(activityRef, VideoDetailActivity.this.getString(R.string.no_resource));
                }
            }
        }));
    }

    public final void refreshSectionList() {
        // Sections come from getFms() of the current episode, and the section entry point hides
        // when there are none. An empty episode list leaves everything as it was.
        if (sections == null) {
            sections = new ArrayList<>();
        }
        if (detailDtos.size() > 0) {
            sections.clear();
            VideoDetailDto detailDto = detailDtos.get(selectedIndex);
            sections.addAll(detailDto.getFms());
            if (sections.size() == 0) {
                Tools.doViewVisibility(sectionLayout, View.GONE);
            } else {
                Tools.doViewVisibility(sectionLayout, View.VISIBLE);
            }
            sectionAdapter.setSections(sections);
        }
    }

    public final void initSectionDialog() {
        sectionDialog = new BottomSheetDialog(this, R.style.BottomSheetDialogVideo);
        View childView = LayoutInflater.from(this).inflate(R.layout.dialog_video_section_select, null);
        sectionDialog.setContentView(childView);
        SkinManager.getInstance().injectSkin(childView);
        childView.findViewById(R.id.video_section_close_iv).setOnClickListener(this);
        RecyclerView sectionRecyclerView = (RecyclerView) childView.findViewById(R.id.video_section_select_rv);
        // Item taps do nothing, so the section list is display only.
        sectionRecyclerView.setAdapter(sectionAdapter = new VideoSectionAdapter(this, sections, new VideoSectionAdapter.OnItemListener() {
            @Override
            public void onClick(int p) {
            }
        }));
        sectionRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.line_divider_dark : R.drawable.line_divider_light));
        sectionRecyclerView.addItemDecoration(divider);
    }

    public final void bindSeriesInfo() {
        playerView.isAudio(isAudio);
        // Falls back to the record extra when no series is set yet.
        if (seriesDetail == null) {
            initFromMediaRecord();
        }
        // The audio or video switch is offered only for tag 0.
        if (seriesDetail.getTag() == 0) {
            Tools.doViewVisibility(audioSwitchLayout, View.VISIBLE);
        } else {
            Tools.doViewVisibility(audioSwitchLayout, View.GONE);
        }
        titleText.setText(seriesDetail.getTitle());
        seriesTitleText.setText(seriesDetail.getTitle());
        speakerText.setText(seriesDetail.getNickname());
        if (seriesDetail.getNickname() != null && seriesDetail.getNickname() != "") {
            GlideHelper.showCircleUserAvatar(seriesDetail.getCover(), speakerAvatar);
        }
    }

    /**
     * Runs on the main thread. Only the voice_notification_click message whose other field is
     * close finishes the page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent messageEvent) {
        if (Objects.equals(messageEvent.getMessage(), "voice_notification_click")) {
            String other = messageEvent.getOther();
            switch (other) {
                case "close":
                    finish();
                    break;
            }
        }
    }

    public final void setupStatusBar() {
        // The status bar follows the dark setting. Dark uses the dark background with flags 0;
        // light uses white with SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, so the icons stay readable.
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (PersonPre.getDark()) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.layout_11_bg_dark));
        } else {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.white));
        }

        if (PersonPre.getDark()) {
            getWindow().getDecorView().setSystemUiVisibility(0);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public final void initDefinitionDialog() {
        definitionDialog = new BottomSheetDialog(this, R.style.BottomSheetDialogVideo);
        View childView = LayoutInflater.from(this).inflate(R.layout.dialog_video_definition_select, null);
        definitionDialog.setContentView(childView);
        SkinManager.getInstance().injectSkin(childView);
        childView.findViewById(R.id.video_definition_close_tv).setOnClickListener(this);
        RecyclerView definitionRecyclerView = (RecyclerView) childView.findViewById(R.id.video_definition_select_rv);
        // Starts with an empty label list, which applyAudioMode fills. Picking a different entry
        // sets sizeTypeIndex to the tapped position and reloads the current episode with autoplay
        // from the player's current position. Picking the same entry only updates the labels.
        definitionRecyclerView.setAdapter(definitionAdapter = new VideoDefinitionAdapter(this, new ArrayList<>(), new VideoDefinitionAdapter.OnItemListener() {
            @Override
            public void onDefinitionClick(int p, String label) {
                getDefinitionAdapter(VideoDetailActivity.this).setSelectedIndex(p);
                definitionTopText.setText(label);
                definitionText.setText(label);
                if (p != getSizeTypeIndex(VideoDetailActivity.this)) {
                    setSizeTypeIndex(VideoDetailActivity.this, p);
                    getDetailAdapter(VideoDetailActivity.this).setQualityIndex(getSizeTypeIndex(VideoDetailActivity.this));
                    VideoDetailDto i = detailDtos.get(selectedIndex);
                    loadVideo(i, true, true);
                }
            }
        }, false));
        definitionRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.line_divider_dark : R.drawable.line_divider_light));
        definitionRecyclerView.addItemDecoration(divider);
    }

    public final void initShareDialog() {
        // Same targets 0 to 4 as the row in the more dialog. Each icon picks its dark or light
        // variant from the current setting.
        shareDialog = new BottomSheetDialog(this, R.style.BottomSheetDialogVideo);
        View childView = LayoutInflater.from(this).inflate(R.layout.dialog_video_share_select, null);
        shareDialog.setContentView(childView);
        SkinManager.getInstance().injectSkin(childView);
        ImageView shareWeChatView = (ImageView) childView.findViewById(R.id.img_share_we_chat);
        ImageView shareCircleView = (ImageView) childView.findViewById(R.id.img_share_circle);
        ImageView shareQqView = (ImageView) childView.findViewById(R.id.img_share_qq);
        ImageView shareCopyView = (ImageView) childView.findViewById(R.id.img_share_copy);
        ImageView shareMoreView = (ImageView) childView.findViewById(R.id.img_share_more);
        shareWeChatView.setImageResource(PersonPre.getDark() ? R.mipmap.mine_share_weixin_dark : R.mipmap.mine_share_weixin_light);
        shareCircleView.setImageResource(PersonPre.getDark() ? R.mipmap.mine_share_circle_dark : R.mipmap.mine_share_circle_light);
        shareQqView.setImageResource(PersonPre.getDark() ? R.mipmap.mine_share_qq_dark : R.mipmap.mine_share_qq_light);
        shareCopyView.setImageResource(PersonPre.getDark() ? R.mipmap.mine_share_link_dark : R.mipmap.mine_share_link_light);
        shareMoreView.setImageResource(PersonPre.getDark() ? R.mipmap.mine_share_more_dark : R.mipmap.mine_share_more_light);
        View shareWeChatBodyView = (View) childView.findViewById(R.id.share_we_chat);
        View shareCircleBodyView = (View) childView.findViewById(R.id.share_circle);
        View shareQqBodyView = (View) childView.findViewById(R.id.share_qq);
        View shareCopyBodyView = (View) childView.findViewById(R.id.share_copy);
        View shareMoreBodyView = (View) childView.findViewById(R.id.share_more);

        shareWeChatBodyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p1) {
                shareToPlatform(0);
            }
        });
        shareCircleBodyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p1) {
                shareToPlatform(1);
            }
        });
        shareQqBodyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p1) {
                shareToPlatform(2);
            }
        });
        shareCopyBodyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p1) {
                shareToPlatform(3);
            }
        });
        shareMoreBodyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p1) {
                shareToPlatform(4);
            }
        });
    }

    public final List<String> getDefinitionLabels(boolean flag) {
        // Flag or isAudio selects the Ust, Umt, Ult group; otherwise the St, Mt, Lt group is used.
        // A null series gives an empty list. Positions in the returned list are compared with
        // sizeTypeIndex by callers.
        List<String> definitions = new ArrayList<>();
        if (seriesDetail != null) {
            if (flag | isAudio) {
                if (seriesDetail.getUst() != "") {
                    definitions.add(seriesDetail.getUst());
                }
                if (seriesDetail.getUmt() != "") {
                    definitions.add(seriesDetail.getUmt());
                }
                if (seriesDetail.getUlt() != "") {
                    definitions.add(seriesDetail.getUlt());
                }
            } else {
                if (seriesDetail.getSt() != "") {
                    definitions.add(seriesDetail.getSt());
                }
                if (seriesDetail.getMt() != "") {
                    definitions.add(seriesDetail.getMt());
                }
                if (seriesDetail.getLt() != "") {
                    definitions.add(seriesDetail.getLt());
                }
            }
        }
        return definitions;
    }

    @Override
    public void finish() {
        // Stops the countdown timer and clears keep-screen-on as soon as finishing is requested,
        // ahead of onDestroy.
        super.finish();
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
            progressTask.cancel();
            progressTask = null;
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Landscape gives the player container full width and wrap-content height, while portrait
        // fills both. The two columns are then rearranged for the new orientation.
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ViewGroup.LayoutParams layout = playerPage.getLayoutParams();
            if (layout != null) {
                layout.width = -1;
                layout.height = -2;
                playerPage.setLayoutParams(layout);
            }
        } else {
            try {
                ViewGroup.LayoutParams layout = playerPage.getLayoutParams();
                if (layout != null) {
                    layout.width = -1;
                    layout.height = -1;
                    playerPage.setLayoutParams(layout);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            applyLandscapeLayout();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            applyPortraitLayout();
        }
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public void onClick(View view) {
        // Handles every view registered with this listener, dispatching on the view id.
        switch (view.getId()) {
            case R.id.video_more_download_select_ll:
                moreDialog.dismiss();
                downloadDialog.show();
                break;
            // Saves progress under the current mode before flipping it, so each mode keeps its own
            // play record.
            case R.id.video_more_audio_switch:
                savePlayRecord((float) playerView.getProgress());
                moreDialog.dismiss();
                this.isAudio = !this.isAudio;
                applyAudioMode(this.isAudio);
                break;
            case R.id.video_more_close_tv:
                moreDialog.dismiss();
                break;
            case R.id.video_more_definition_ll:
                moreDialog.dismiss();
                definitionDialog.show();
                break;
            case R.id.video_more_section_ll:
                moreDialog.dismiss();
                sectionDialog.show();
                break;
            case R.id.video_more_speed_ll:
                moreDialog.dismiss();
                speedDialog.show();
                break;
            case R.id.video_more_ll:
                moreDialog.show();
                break;
            // Back stops playback and cancels the timer before finishing.
            case R.id.activity_back:
                playerView.resetPlayer();
                if (progressTimer != null) {
                    progressTimer.cancel();
                    progressTimer = null; // 释放资源
                    progressTask.cancel();
                    progressTask = null;
                }
                finish();
                break;
            case R.id.video_detail_speaker_iv:
            case R.id.video_detail_speaker_tv:
                if (seriesDetail.getNickname() != null && seriesDetail.getNickname() != "") {
                    SeriesDetailActivity.launch(this, seriesDetail.getNickname(), "", seriesDetail.getNickname(), 1);
                }
                break;
            case R.id.ll_video_audio_switch:
                // The on-page switch asks for confirmation first, with texts chosen by the current
                // mode. Confirming saves progress and flips the mode, like the switch in the more
                // dialog.
                String title0 = this.isAudio ? getString(R.string.are_you_sure_to_switch_to_video) : getString(R.string.are_you_sure_to_switch_to_audio);
                String description0 = this.isAudio ? getString(R.string.current_audio_not_complete) : getString(R.string.current_video_not_complete);
                String confirm0 = getString(R.string.confirm);
                String cancel0 = getString(R.string.cancel);
                DialogHelper.showTitleDialog(this, title0, description0, confirm0, cancel0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        savePlayRecordOf(VideoDetailActivity.this, (float) getPlayerView(VideoDetailActivity.this).getProgress());
                        setAudio(VideoDetailActivity.this, !isAudio(VideoDetailActivity.this));
                        applyAudioModeOf(VideoDetailActivity.this, isAudio(VideoDetailActivity.this));
                        dialogInterface.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                break;
            case R.id.video_speed_ll:
                speedDialog.show();
                break;
            case R.id.video_section_ll:
                sectionDialog.show();
                break;
            case R.id.video_definition_ll:
                definitionDialog.show();
                break;
            case R.id.series_info_ll:
                // Opens the series info content in the web page activity.
                PublicWebActivity.startWithMode(this, seriesDetail.getInfos(), 0);
                break;
            case R.id.video_download_select_ll:
                downloadDialog.show();
                break;
            case R.id.video_speed_close_tv:
                speedDialog.dismiss();
                break;
            case R.id.video_section_close_iv:
                sectionDialog.dismiss();
                break;
            case R.id.video_download_close_tv:
                downloadDialog.dismiss();
                break;
            case R.id.video_definition_close_tv:
                definitionDialog.dismiss();
                break;
            case R.id.video_detail_navi_right_ll:
                // Opens the download page with the full episode list, the series and the current
                // mode, and logs a page event.
                VideoDownloadActivity.start(this, (ArrayList<VideoDetailDto>) detailDtos, seriesDetail, isAudio);
                FirebaseUtils firebaseUtils = new FirebaseUtils(activityRef);
                firebaseUtils.getBundle().putString("dataid", "" + seriesDetail.getId());
                firebaseUtils.getBundle().putString("title", "" + seriesDetail.getTitle());
                firebaseUtils.doLogEvent("page_video_down");
                break;
            // Sets timeLeft to 0, so the next tick plays playIndex at once and resumes a paused
            // countdown.
            case R.id.play_next_video_now:
                timeLeft = 0;
                countdownPaused = false;
                break;
            // Pauses the countdown before sharing from the end screen.
            case R.id.share_current_video_to_we_chat:
                countdownPaused = true;
                shareToPlatform(0);
                break;
            case R.id.share_current_video_to_circle:
                countdownPaused = true;
                shareToPlatform(1);
                break;
            // Hides the end screen and restarts the current episode. replayPending lets its next
            // END be treated as a fresh ending.
            case R.id.replay_current_video:
            case R.id.fullscreen_replay_current_video:
                Tools.doViewVisibility(nextPageLayout, View.GONE);
                replayPending = true;
                playerView.rePlay();
                break;
            case R.id.fullscreen_share_current_video_to_we_chat:
                countdownPaused = true;
                shareToPlatform(0);
                break;
            case R.id.fullscreen_share_current_video_to_circle:
                countdownPaused = true;
                shareToPlatform(1);
                break;
            case R.id.video_share_ll:
                shareDialog.show();
                break;
            default:
                break;
        }
    }

    public final void playNextVideo() {
        // Wraps around: next after the last episode is position 0. With 5 episodes, next from 4
        // gives 0.
        if (playIndex < detailDtos.size() - 1) {
            playIndex++;
        } else {
            playIndex = 0;
        }
        playIndex(playIndex, true);
    }

    public final void playPreviousVideo() {
        // Wraps around: previous from position 0 gives the last episode, so with 5 episodes it
        // gives 4.
        if (playIndex > 0) {
            playIndex--;
        } else {
            playIndex = detailDtos.size() - 1;
        }
        playIndex(playIndex, true);
    }

    public final void playIndex(int index, boolean isPlay) {
        // Saves the outgoing episode's progress before switching, then selects and scrolls to the
        // new position. An index past the end of the list only moves the selection. Any exception
        // is caught and ignored.
        try {
            savePlayRecord((float) playerView.getProgress());
            selectedIndex = index;
            detailAdapter.setPlayingPosition(index);
            detailListView.setSelection(selectedIndex);
            if (detailDtos.size() > index) {
                loadVideo(detailDtos.get(index), isPlay, false);
                detailListView.smoothScrollToPosition(index);
                detailAdapter.notifyDataSetChanged();
                // Download options are refreshed for the newly selected episode.
                refreshDownloadSelect();
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onClickSmallReturnBtn() {
        enterFloatWindow();
    }

    /**
     * Closing the float window resets the player and finishes the page.
     */
    @Override
    public void onClickFloatCloseBtn() {
        playerView.resetPlayer();
        finish();
    }

    @Override
    public void onStartFullScreenPlay() {
        // Hides everything but the player and makes its container fill the window.
        Tools.doViewVisibility(historyTop, View.GONE);
        Tools.doViewVisibility(divideLine, View.GONE);
        Tools.doViewVisibility(rightColumn, View.GONE);
        Tools.doViewVisibility(controlList, View.GONE);
        playerView.showOrHideBackBtn(false);
        try {
            ViewGroup.LayoutParams layout = playerPage.getLayoutParams();
            if (layout != null) {
                layout.height = -1;
                layout.width = -1;
                playerPage.setLayoutParams(layout);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void helpVideoShare() {
    }

    @Override
    public void helpVideoDiscuss() {
    }

    @Override
    public void helpVideoBottomSpeedClick() {
    }

    @Override
    public void onError(int code) {
    }

    @Override
    public void onMoreVideo() {
    }

    @Override
    public void onPlayEnd() {
    }

    @Override
    public void onStopFullScreenPlay() {
        // Shows the hidden views again, restores the status bar for the current theme and sets the
        // container back to a 16:9 height. Then the system may choose the orientation again.
        historyTop.setVisibility(View.VISIBLE);
        divideLine.setVisibility(View.VISIBLE);
        rightColumn.setVisibility(View.VISIBLE);
        controlList.setVisibility(View.VISIBLE);
        Tools.doViewVisibility(historyTop, View.VISIBLE);
        Tools.doViewVisibility(divideLine, View.VISIBLE);
        Tools.doViewVisibility(rightColumn, View.VISIBLE);
        Tools.doViewVisibility(controlList, View.VISIBLE);
        if (!PersonPre.getDark()) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            if (Build.VERSION.SDK_INT >= 21) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.white));
            }
        } else {
            if (Build.VERSION.SDK_INT >= 21) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.layout_11_bg_dark));
            }
        }
        try {
            int screenWidth = Math.min(getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight());
            ViewGroup.LayoutParams layout = playerPage.getLayoutParams();
            if (layout != null) {
                layout.width = -1;
                layout.height = (int) (screenWidth * 9.0f / 16.0f);
                playerPage.setLayoutParams(layout);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Reuses this instance for a new launch. The player and list are reset, the series is
        // resolved again from the new intent, and the list is reloaded.
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent.getExtras() != null) {
            this.setupStatusBar();
            this.resetPlayerState();
            this.initFromIntent();
            this.bindSeriesInfo();
            this.loadVideoDetail(this.seriesDetail.getId());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("kai", "onPause state :" + playerView.getPlayerState());
        // All views are shown by default and hidden again below only in picture-in-picture.
        Tools.doViewVisibility(historyTop, View.VISIBLE);
        Tools.doViewVisibility(divideLine, View.VISIBLE);
        Tools.doViewVisibility(rightColumn, View.VISIBLE);
        Tools.doViewVisibility(controlList, View.VISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Entering picture-in-picture: the player fills the small window and the control
            // receiver is registered once. The record is marked active, so a new launch of the
            // same series resumes it.
            if (isInPictureInPictureMode()) {
                Tools.doViewVisibility(historyTop, View.GONE);
                Tools.doViewVisibility(divideLine, View.GONE);
                Tools.doViewVisibility(rightColumn, View.GONE);
                Tools.doViewVisibility(controlList, View.GONE);
                try {
                    ViewGroup.LayoutParams layout = playerPage.getLayoutParams();
                    if (layout != null) {
                        layout.width = -2;
                        layout.height = -2;
                        playerPage.setLayoutParams(layout);
                    }
                    ViewGroup.LayoutParams playerLayout = playerView.getLayoutParams();
                    playerLayout.width = -1;
                    playerLayout.height = -1;
                    playerView.setLayoutParams(playerLayout);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (pipReceiver == null) {
                    pipReceiver = new PiPBroadcastReceiver();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        registerReceiver(pipReceiver, new IntentFilter("media_control"), Context.RECEIVER_NOT_EXPORTED);
                    } else {
                        registerReceiver(pipReceiver, new IntentFilter("media_control"));
                    }
                }
                MyApp.setMediaRecordActive(true);
            } else {
                // Normal pause: restores the 16:9 sizes and records whether the user had already
                // paused. Video pauses now, while audio keeps playing until onStop hands it over.
                // The picture-in-picture receiver is dropped and the record deactivated.
                adjustPlayerHeight();
                try {
                    int screenWidth = Math.min(getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight());
                    ViewGroup.LayoutParams layout = playerPage.getLayoutParams();
                    if (layout != null) {
                        layout.width = -1;
                        layout.height = (int) (screenWidth * 9.0f / 16.0f);
                        playerPage.setLayoutParams(layout);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (playerView.getPlayerMode() != SuperPlayerDef.PlayerMode.FLOAT) {
                    if (playerView.getPlayerState() == SuperPlayerDef.PlayerState.PAUSE) {
                        pausedByUser = true;
                    } else {
                        pausedByUser = false;
                    }
                    if (!isAudio) {
                        playerView.onPause();
                        playerView.setNeedToPause(true);
                    }
                }
                if (pipReceiver != null) {
                    unregisterReceiver(pipReceiver);
                    pipReceiver = null;
                }
                MyApp.setMediaRecordActive(false);
            }
        } else if (playerView.getPlayerMode() != SuperPlayerDef.PlayerMode.FLOAT) {
            if (playerView.getPlayerState() == SuperPlayerDef.PlayerState.PAUSE) {
                pausedByUser = true;
            } else {
                pausedByUser = false;
            }
            if (!isAudio) {
                playerView.onPause();
                playerView.setNeedToPause(true);
            }
        }
        // Cancels the pending picture-in-picture failure dialog, since reaching onPause means the
        // window left the foreground.
        pipHandler.removeMessages(0);
        Log.i("kai", "after onPause state :" + playerView.getPlayerState());
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Logger.d("videoTest", "onRestart");
        // Coming back in audio mode, the position is taken from the background player.
        if (isAudio) {
            restorePlaybackPosition();
        }
        setupStatusBar();
        Tools.doViewVisibility(historyTop, View.VISIBLE);
        Tools.doViewVisibility(divideLine, View.VISIBLE);
        Tools.doViewVisibility(controlList, View.VISIBLE);
        try {
            int screenWidth = Math.min(getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight());
            ViewGroup.LayoutParams layout = playerPage.getLayoutParams();
            if (layout != null) {
                layout.width = -1;
                layout.height = (int) (screenWidth * 9.0f / 16.0f);
                playerPage.setLayoutParams(layout);
            }
            adjustPlayerHeight();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Unless a share or restore asked to skip, the window player resumes and a float player is
        // reset. The flag is cleared either way.
        if (!skipRestart) {
            if (playerView.getPlayerMode() != SuperPlayerDef.PlayerMode.FLOAT) {
                playerView.onResume();
            } else {
                playerView.resetPlayer();
            }
        }
        skipRestart = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        destroyedInPip = false;
        Logger.d("videoTest", "onResume");
        if (Build.VERSION.SDK_INT >= 24) {
            // Back in picture-in-picture, after 500 ms the position is taken from the background
            // player if it is still playing. Outside picture-in-picture the background playlist is
            // cleared and stopped.
            if (isInPictureInPictureMode()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d("videoTest", "onResume1");
                        if (StarrySky.with().isPlaying()) {
                            restorePlaybackPositionOf(VideoDetailActivity.this);
                        }
                    }
                }, 500);
            } else {
                Logger.d("videoTest", "onResume4");
                StarrySky.with().clearPlayList();
                StarrySky.with().stopMusic();
            }
        } else {
            Logger.d("videoTest", "onResume3");
            if (StarrySky.with().isPlaying()) {
                StarrySky.with().clearPlayList();
                StarrySky.with().stopMusic();
            }
        }
        if (Tools.isButtonDubleClick1000()) {
            StarrySky.with().stopMusic();
            Logger.d("videoTest", "onResume2");
        }

        // A playing or paused player resumes unless the VIP view is showing or the user had
        // paused, and a float player returns to window mode.
        if (playerView.getPlayerState() == SuperPlayerDef.PlayerState.PLAYING || playerView.getPlayerState() == SuperPlayerDef.PlayerState.PAUSE) {
            Log.i("kai", "onResume state :" + playerView.getPlayerState());
            if (!playerView.isShowingVipView() && !pausedByUser) {
                playerView.onResume();
            }
            if (playerView.getPlayerMode() == SuperPlayerDef.PlayerMode.FLOAT) {
                playerView.switchPlayMode(SuperPlayerDef.PlayerMode.WINDOW);
            }
        }
        if (playerView.getPlayerState() == SuperPlayerDef.PlayerState.PLAYING || playerView.getPlayerState() == SuperPlayerDef.PlayerState.PAUSE) {
            if (!playerView.isShowingVipView() && !pausedByUser) {
                playerView.onResume();
            }
            if (playerView.getPlayerMode() == SuperPlayerDef.PlayerMode.FLOAT) {
                playerView.switchPlayMode(SuperPlayerDef.PlayerMode.WINDOW);
            }
        }
        if (!PersonPre.getDark()) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            if (Build.VERSION.SDK_INT >= 21) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.white));
            }
        } else {
            if (Build.VERSION.SDK_INT >= 21) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.layout_11_bg_dark));
            }
        }
        // Clears the need-to-pause flag set in onPause, refreshes the list and reapplies the
        // stored speed.
        playerView.setNeedToPause(false);

        detailAdapter.notifyDataSetChanged();
        playerView.onSpeedChange(playbackSpeed);
    }

    /**
     * Saves to videoSave/<sizeType>/<id>.mp3 or .mp4, the path loadVideo plays locally and
     * deleteDownloadRecord removes. Progress goes to the text view and out as down_percent<id>
     * events. An error removes the saved record and partial file; cancellation changes nothing on
     * screen.
     */
    @SuppressLint("ResourceAsColor")
    public final void downloadVideo(final MediaRecordModel model, TextView textView) {
        RequestParams params = new RequestParams(model.url);
        params.setHeader("Referer", "http://media.example");
        //下载目录
        params.setSaveFilePath(DownloadUtils.videoSave + "/" + model.sizeType + "/" + model.id + (model.isAudio ? ".mp3" : ".mp4"));
        // The download is saved directly to the save path set above, and progress, success and
        // failure are reported through this callback.
        x.http().get(params, new Callback.ProgressCallback<File>() {

            @Override
            public void onWaiting() {
                Log.e("kai", "onWaiting: 1");
            }

            @Override
            public void onStarted() {
                Log.e("kai", "onStarted: 1");
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Integer percent: 5,000,000 of 20,000,000 bytes gives 25. An unknown total
                // (0 or less) shows 0.
                EventBus.getDefault().post(new MessageEvent("down_percent" + model.id, String.valueOf(total > 0 ? current * 100 / total : 0)));
                textView.setText(getString(R.string.downloading) + (total > 0 ? current * 100 / total : 0) + "%");
                if (PersonPre.getDark()) {
                    textView.setTextColor(getResources().getColor(R.color.select_dark));
                } else {
                    textView.setTextColor(getResources().getColor(R.color.select_light));
                }
            }

            @Override
            public void onSuccess(File result) {
                // Posts done instead of a percent and restores the label colour. The options are
                // then refreshed, so the entry shows as selected.
                EventBus.getDefault().post(new MessageEvent("down_percent" + model.id, "done"));
                textView.setText(getString(R.string.download));
                if (PersonPre.getDark()) {
                    textView.setTextColor(getResources().getColor(R.color.text_333_color_dark));
                } else {
                    textView.setTextColor(getResources().getColor(R.color.text_333_color_light));
                }
                Log.d("kai download file==", DownloadUtils.videoSave + "/" + model.sizeType + "/" + model.id + (model.isAudio ? ".mp3" : ".mp4"));
                refreshDownloadSelectOf(VideoDetailActivity.this);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                deleteDownloadRecordOf(VideoDetailActivity.this, model.id, model.sizeType, model.isAudio);
                refreshDownloadSelectOf(VideoDetailActivity.this);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    public final void saveDownloadRecord(MediaRecordModel selectModel) {
        // Inserts at the front without checking for an existing entry; the download dialog removes
        // the other sizes first.
        List<MediaRecordModel> recordModels = PersonPre.getVideoDownloadRecords();
        recordModels.add(0, selectModel);
        PersonPre.saveVideoDownloadRecords(recordModels);
    }

    public final void deleteDownloadRecord(String id, int index, boolean isDownloaded) {
        // Removes the first record that matches the id, size and audio flag, and deletes its file.
        // Breaking right after the removal means the for-each iterator is not used after the
        // change. The list is saved whether or not anything matched.
        List<MediaRecordModel> recordModels = PersonPre.getVideoDownloadRecords();
        for (MediaRecordModel m : recordModels) {
            if (Objects.equals(id, m.getDetail().getId()) && m.sizeType == index && m.isAudio == isDownloaded) {
                recordModels.remove(m);
                DownloadUtils.deleteFile(DownloadUtils.videoSave + "/" + m.sizeType + "/" + m.id + (m.isAudio ? ".mp3" : ".mp4"));
                break;
            }
        }
        PersonPre.saveVideoDownloadRecords(recordModels);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Destroyed while in picture-in-picture: the background player is left alone, and
        // destroyedInPip stops onStop's handoff. Otherwise background playback is cleared and its
        // listener removed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (isInPictureInPictureMode()) {
                destroyedInPip = true;
            } else {
                StarrySky.with().clearPlayList();
                StarrySky.with().stopMusic();
                StarrySky.with().removePlayerEventListener("VideoDetailActivity");
            }
        } else {
            StarrySky.with().clearPlayList();
            StarrySky.with().stopMusic();
            StarrySky.with().removePlayerEventListener("VideoDetailActivity");
        }
        Logger.d("videoTest", "onDestroy");
        // Clears the current-instance slot only if it still points here, since a newer instance
        // may already have registered.
        if (MyApp.getCurrentVideoActivity() == this) {
            MyApp.setCurrentVideoActivity(null);
        }
        // Must be set before the savePlayRecord call below, so the final save skips the throttle
        // and the multiple-of-ten rule.
        isDestroyed = true;
        SkinManager.getInstance().unregister(VideoDetailActivity.this);
        AppManager.getAppManager().finishActivity(VideoDetailActivity.this);
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        // A float player is left running. Otherwise the final progress is saved and the player is
        // released and reset.
        if (playerView.getPlayerMode() != SuperPlayerDef.PlayerMode.FLOAT) {
            savePlayRecord((float) playerView.getProgress());
            playerView.release();
            playerView.resetPlayer();
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        overridePendingTransition(R.anim.anim_normal, R.anim.slide_out_right);
        unregisterReceiver(batteryReceiver);
        if (pipReceiver != null) {
            unregisterReceiver(pipReceiver);
            pipReceiver = null;
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in fullscreen only returns the player to window mode. super is not called, so the
        // page stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK && playerView.getPlayerMode() == SuperPlayerDef.PlayerMode.FULLSCREEN) {
            playerView.switchPlayMode(SuperPlayerDef.PlayerMode.WINDOW);
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.d("videoTest", "onStop");
        // In audio mode with a playing player, and not destroyed in picture-in-picture, playback
        // moves to StarrySky. The video player is paused unless floating. The song list is loaded,
        // the song whose id is playIndex starts with no repeat at the player's position in
        // milliseconds, and the current speed is applied.
        if (isAudio && !destroyedInPip) {
            if (playerView.getPlayerState() == SuperPlayerDef.PlayerState.PLAYING) {
                StarrySky.openNotification();
                if (playerView.getPlayerMode() != SuperPlayerDef.PlayerMode.FLOAT) {
                    playerView.onPause();
                }
                long currentProgress = playerView.getProgressMM();

                // 交给后台音频播放器继续播放
                if (songInfos != null && !songInfos.isEmpty()) {
                    StarrySky.with().clearPlayList();
                    StarrySky.with().updatePlayList(songInfos);
                    StarrySky.with().playMusicById("" + playIndex);
                    StarrySky.with().setRepeatMode(PlayerControl.REPEAT_MODE_NONE, true);
                    StarrySky.with().seekTo(currentProgress, true);
                    StarrySky.with().onDerailleur(false, playbackSpeed);
                }
            }
        } else {
            // In video mode the player pauses unless it is in float mode.
            if (playerView.getPlayerMode() != SuperPlayerDef.PlayerMode.FLOAT) {
                playerView.onPause();
            }
        }
    }
}
