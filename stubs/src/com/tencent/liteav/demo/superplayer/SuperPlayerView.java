/* Stand-in for the unserved Tencent LiteAV super player kit (demo module, customised by the app):
   the video player view. Plain: no video engine; it keeps the model, window mode, play state,
   position and speed the app sets and reads, and shows the cover colour only. */
package com.tencent.liteav.demo.superplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.tencent.liteav.demo.superplayer.model.FullPlayerListener;
import com.tencent.liteav.demo.superplayer.model.ISuperPlayerListener;

public class SuperPlayerView extends RelativeLayout {

    /** What the player tells the screen that holds it. */
    public interface OnSuperPlayerViewCallback {
        void onStartFullScreenPlay();

        void onStopFullScreenPlay();

        void onClickFloatCloseBtn();

        void onClickSmallReturnBtn();

        void onStartFloatWindowPlay();

        void onPlayEnd();

        void onError(int code);

        void onPlaying();

        void onMoreVideo();

        void onShareToTv();

        void onPicInPic();

        void helpVideoDiscuss();

        void helpVideoShare();

        void helpVideoBottomSpeedClick();
    }

    private SuperPlayerModel currentModel;
    private SuperPlayerDef.PlayerMode playerMode = SuperPlayerDef.PlayerMode.WINDOW;
    private SuperPlayerDef.PlayerState playerState = SuperPlayerDef.PlayerState.END;
    private double progress;
    private float speed = 1f;
    private boolean needToPause;
    private boolean audio;
    private OnSuperPlayerViewCallback playerViewCallback;
    private ISuperPlayerListener superPlayerListener;
    private FullPlayerListener fullPlayerListener;

    public SuperPlayerView(Context context) {
        super(context);
    }

    public SuperPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuperPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // ---- listeners ----

    public void setPlayerViewCallback(OnSuperPlayerViewCallback callback) {
        playerViewCallback = callback;
    }

    public void setSuperPlayerListener(ISuperPlayerListener listener) {
        superPlayerListener = listener;
    }

    public void setFullPlayerListener(FullPlayerListener listener) {
        fullPlayerListener = listener;
    }

    // ---- playing ----

    /** Loads a model; it plays at once when its playAction is 0. */
    public void playWithModel(SuperPlayerModel model) {
        currentModel = model;
        playerState = model != null && model.playAction == 0 && !needToPause
                ? SuperPlayerDef.PlayerState.PLAYING : SuperPlayerDef.PlayerState.PAUSE;
    }

    public SuperPlayerModel getmCurrentSuperPlayerModel() {
        return currentModel;
    }

    public void play() {
        if (currentModel != null) playerState = SuperPlayerDef.PlayerState.PLAYING;
    }

    public void play2() {
        play();
    }

    public void rePlay() {
        progress = 0;
        play();
    }

    public void onPause() {
        if (playerState == SuperPlayerDef.PlayerState.PLAYING || playerState == SuperPlayerDef.PlayerState.LOADING) {
            playerState = SuperPlayerDef.PlayerState.PAUSE;
        }
    }

    public void onResume() {
        if (playerState == SuperPlayerDef.PlayerState.PAUSE && !needToPause) {
            playerState = SuperPlayerDef.PlayerState.PLAYING;
        }
    }

    public void stopPlay() {
        playerState = SuperPlayerDef.PlayerState.END;
    }

    public void resetPlayer() {
        playerState = SuperPlayerDef.PlayerState.END;
        progress = 0;
    }

    public void release() {
        resetPlayer();
    }

    /** Keeps the player paused when it would start (true). */
    public void setNeedToPause(boolean needToPause) {
        this.needToPause = needToPause;
    }

    public SuperPlayerDef.PlayerState getPlayerState() {
        return playerState;
    }

    // ---- position and speed ----

    /** Where the next model starts, seconds. */
    public void setStartTime(double seconds) {
        progress = seconds;
    }

    public void onSeekTo(int seconds) {
        progress = seconds;
    }

    /** Position, seconds. */
    public double getProgress() {
        return progress;
    }

    /** Position, ms. */
    public long getProgressMM() {
        return (long) (progress * 1000);
    }

    public void onSpeedChange(float speed) {
        this.speed = speed;
    }

    public float getPlayerspeed() {
        return speed;
    }

    /** Plays the sound only (true). */
    public void isAudio(boolean audio) {
        this.audio = audio;
    }

    // ---- window mode ----

    public SuperPlayerDef.PlayerMode getPlayerMode() {
        return playerMode;
    }

    public void switchPlayMode(SuperPlayerDef.PlayerMode mode) {
        if (mode == null || mode == playerMode) return;
        SuperPlayerDef.PlayerMode old = playerMode;
        playerMode = mode;
        if (fullPlayerListener != null && old == SuperPlayerDef.PlayerMode.FULLSCREEN) fullPlayerListener.hide();
    }

    public void startFull() {
        switchPlayMode(SuperPlayerDef.PlayerMode.FULLSCREEN);
    }

    // ---- controls shown (the stand-in draws no controls) ----

    public void showTopView(boolean show) {
    }

    public void showOrHideBackBtn(boolean show) {
    }

    public void showSeepView(boolean show) {
    }

    public void showFullscreen(boolean show) {
    }

    public void setShortVideoUI(boolean shortVideo) {
    }

    public void hideTV() {
    }

    public void upMoreViewText(String text) {
    }

    public void updateRightDiscussCount(String count) {
    }

    public void updateRightShareCount(String count) {
    }

    /** The VIP preview end screen: the stand-in never shows it. */
    public boolean isShowingVipView() {
        return false;
    }
}
