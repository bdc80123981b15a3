/*
 * A floating mini player bar that is shown as its own activity, placed at a height and on a side
 * chosen by the caller. It binds to VoiceReadService. Once connected, it stores the binder and the
 * current voice, fills in the title, speed and icon, slides the bar in and registers itself as the
 * read listener. After that, the service's progress, page and state callbacks update the circular
 * progress view, the title and the play button. The binder field stays null until
 * onServiceConnected, so clicks and updateView rely on the connection having been made.
 */
package com.calmenia.biblevip.read;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.king.view.circleprogressview.CircleProgressView;
import com.lzx.starrysky.StarrySky;
import com.yhao.floatwindow.FloatWindow;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseTranslateActivity;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.ImmerseModeUtils;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.inter.VoiceReadListener;
import com.calmenia.httplib.dto.VoiceListItemDto;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.activity_voice_long)
public class VoiceLongActivity extends BaseTranslateActivity implements VoiceReadListener {
    /**
     * Keys for the intent extras that start writes and initWidget reads back.
     */
    public static String EXTRA_START_Y = "extraStartY";
    public static String EXTRA_LEFT = "extraLeft";
    @ViewInject(R.id.float_container)
    public FrameLayout floatContainer;
    @ViewInject(R.id.content_container)
    public LinearLayout contentContainer;
    @ViewInject(R.id.start_white)
    public View startWhite;
    @ViewInject(R.id.voice_name)
    public TextView voiceName;
    @ViewInject(R.id.voice_intro)
    public TextView voiceIntro;
    @ViewInject(R.id.play_voice)
    public ImageView playVoiceButton;
    @ViewInject(R.id.play_icon)
    public ImageView playIcon;
    @ViewInject(R.id.play_time)
    public CircleProgressView playTimeView;

    public VoiceListItemDto currentItem;
    /**
     * Chooses which screen edge the bar attaches to and which way it slides in.
     */
    public boolean leftSide = false;
    public VoiceReadService.MyBinder binder;
    public MyConnection connection;
    /**
     * The caller's y position. initWidget offsets it by the status bar height minus 5dp, and it is
     * -1 if the extra is missing.
     */
    public int startY;

    /**
     * Starts the bar for a result with request code 1233 and also passes a "voice_float" extra.
     */
    public static void start(Activity activity, int startY, boolean leftSide) {
        Intent intent = new Intent(activity, VoiceLongActivity.class);
        intent.putExtra(EXTRA_START_Y, startY);
        intent.putExtra(EXTRA_LEFT, leftSide);
        intent.putExtra("voice_float", "1233");
        activity.startActivityForResult(intent, 1233);
    }

    /**
     * xUtils routes clicks on these view ids here. All playback actions go through binder.
     */
    @Event(value = {R.id.play_voice, R.id.all_container, R.id.play_last, R.id.play_next, R.id.play_icon, R.id.close_voice})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.play_voice:
                // The selected flag is set from the service's play state (anything other than 2)
                // in updateView and onReadStateChange.
                if (playVoiceButton.isSelected()) {
                    binder.togglePlayPause();
                } else {
                    binder.pausePlayback();
                }
                break;
            case R.id.all_container:
                finish();
                break;
            case R.id.play_last:
                binder.playPreviousChapter();
                break;
            case R.id.play_next:
                binder.playNextChapter();
                break;
            case R.id.play_icon:
                // Opens the full reader screen and closes this floating bar.
                startActivityClass(VoiceReadActivity.class);
                finish();
                break;
            case R.id.close_voice:
                DialogHelper.showEasyDialog(this, getString(R.string.are_you_sure_stop_play), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only after the user confirms, this removes the floating window tagged
                        // "voice_tag" and stops the service's playback before closing.
                        FloatWindow.destroy("voice_tag");
                        binder.stopPlayback();
                        finish();
                    }
                });
                break;
        }
    }

    /**
     * Chapter 0 is the book's introduction. Any other number is formatted into chapter_name, so 3
     * gives that string filled with 3.
     */
    public final String getChapterTitle(int chapter) {
        if (chapter == 0) {
            return getString(R.string.introduce);
        } else {
            return getString(R.string.chapter_name, chapter);
        }
    }

    /**
     * The AI speaker and the human voice each keep their own saved speed. The matching one is
     * passed through NumSetUtils.speedChange.
     */
    public final float getSpeed(boolean isAi) {
        if (isAi) {
            return NumSetUtils.speedChange(PersonPre.getAltoSpeed());
        } else {
            return NumSetUtils.speedChange(PersonPre.getPersonSpeed());
        }
    }

    public final void updateView() {
        // Without a current voice there is nothing to show, so the bar closes itself.
        if (currentItem == null) {
            finish();
            return;
        }
        // Shows the voice name followed by the speed and "x". A speed of 1.25 appears as "1.25x".
        voiceIntro.setText(String.format("%s %sx", currentItem.getAnamem(), getSpeed(binder.isUseAiSpeaker())));
        voiceName.setText(String.format("%s %s", binder.getCurrentBookMeta(), getChapterTitle(binder.getCurrentChapter())));
        GlideHelper.showCircleImg(currentItem.getIcon(), playIcon);
        playVoiceButton.setSelected(binder.getPlayState() != 2);

        // slide the floating bar in from the screen edge
        ValueAnimator valueAnimator = ValueAnimator.ofInt(DensityUtil.getScreenWidth(), 0);
        valueAnimator.setDuration(400);
        valueAnimator.setRepeatCount(0);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // On the right side translationX runs from the screen width down to 0. On the left
                // it runs from minus the width to 0. This matches the offsets that initWidget
                // sets.
                if (!leftSide) {
                    floatContainer.setTranslationX((Integer) animator.getAnimatedValue());
                } else {
                    floatContainer.setTranslationX(-(Integer) animator.getAnimatedValue());
                }
            }
        });
        valueAnimator.start();
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        // Reads the caller's height and side before any layout params are built from them.
        startY = getIntent().getIntExtra(EXTRA_START_Y, -1);
        leftSide = getIntent().getBooleanExtra(EXTRA_LEFT, false);
        // The bar is 54dp tall. The white start block is 50dp wide, and the content container gets
        // a 10dp margin on its attached side.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(54));
        FrameLayout.LayoutParams startParams = new FrameLayout.LayoutParams(DensityUtil.dip2px(50), DensityUtil.dip2px(54));
        FrameLayout.LayoutParams floatParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(54));
        startWhite.setVisibility(View.VISIBLE);
        if (leftSide) {
            startParams.gravity = Gravity.START;
            floatParams.gravity = Gravity.START;
            layoutParams.setMargins(DensityUtil.dip2px(10), 0, 0, 0);
            // Starts the bar a full screen width off its edge, so it stays hidden until updateView
            // runs the slide-in animation.
            floatContainer.setTranslationX(-DensityUtil.getScreenWidth());
        } else {
            startParams.gravity = Gravity.END;
            floatParams.gravity = Gravity.END;
            layoutParams.setMargins(0, 0, DensityUtil.dip2px(10), 0);
            floatContainer.setTranslationX(DensityUtil.getScreenWidth());
        }
        startWhite.setLayoutParams(startParams);
        contentContainer.setLayoutParams(layoutParams);
        // Example: startY 300, a 60px status bar and 5dp as 15px give y = 345.
        floatContainer.setY(startY + ImmerseModeUtils.getStatusBarHeight(this) - DensityUtil.dip2px(5));
        floatContainer.setLayoutParams(floatParams);

        connection = new MyConnection();
        Intent intent = new Intent(this, VoiceReadService.class);
        // BIND_AUTO_CREATE creates the service if it is not running. The connection is kept so
        // onDestroy can unbind it.
        bindService(intent, connection, Context.BIND_AUTO_CREATE);
        playTimeView.setNormalColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.dark_default_color : R.color.annotation_line_light));
        // In light mode the progress colour is looked up by name as "bible_color_" plus the stored
        // style colour.
        playTimeView.setProgressColorResource(PersonPre.getDark() ? R.color.bible_color_dark : UIUtils.getColorId(this, "bible_color_" + PersonPre.getStyleColor()));
    }

    @Override
    public void onDestroy() {
        // Unbinds the connection that initWidget created before the base class tears the activity
        // down.
        unbindService(connection);
        super.onDestroy();
    }

    /**
     * These static accessors let MyConnection and the callback runnables read and write the
     * activity's fields.
     */
    public static VoiceReadService.MyBinder getBinder(VoiceLongActivity activity) {
        return activity.binder;
    }

    public static VoiceReadService.MyBinder setBinder(VoiceLongActivity activity, VoiceReadService.MyBinder mBinder) {
        activity.binder = mBinder;
        return mBinder;
    }

    public static boolean isLeftSide(VoiceLongActivity model) {
        return model.leftSide;
    }

    public static VoiceListItemDto setCurrentItem(VoiceLongActivity activity, VoiceListItemDto currentItem) {
        activity.currentItem = currentItem;
        return currentItem;
    }

    public static void refreshUi(VoiceLongActivity activity) {
        activity.updateView();
    }

    public class MyConnection implements ServiceConnection {
        private MyConnection() {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            setBinder(VoiceLongActivity.this, (VoiceReadService.MyBinder) service);
            // The stored voice is replaced only when the service has one. If neither has a voice,
            // updateView closes the bar.
            if (getBinder(VoiceLongActivity.this).getCurrentVoice() != null) {
                setCurrentItem(VoiceLongActivity.this, getBinder(VoiceLongActivity.this).getCurrentVoice());
            }
            refreshUi(VoiceLongActivity.this);
            // The listener is registered after the first refresh, so later callbacks find binder
            // and the views already filled.
            getBinder(VoiceLongActivity.this).setReadListener(VoiceLongActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }

    @Override
    public void onReadStart() {

    }

    @Override
    public void onReadComplete() {

    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onCutTime(long time) {

    }

    @Override
    public void onReadTime(int time) {
        // The work is posted to the main thread because it changes views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getBinder(VoiceLongActivity.this).isUseAiSpeaker()) {
                    // For the AI speaker the maximum is the length of the speech queue, so time is
                    // measured in queue entries.
                    playTimeView.setMax(getBinder(VoiceLongActivity.this).getSpeechQueue().size());
                    playTimeView.setProgress(time);
                } else {
                    // Otherwise the maximum is StarrySky's duration divided by 1000, so 185000
                    // gives 185 and time is compared against that.
                    playTimeView.setMax((int) (StarrySky.with().getDuration() / 1000));
                    playTimeView.setProgress(time);
                }
            }
        });
    }

    @Override
    public void onPageChange() {
        if (currentItem == null) {
            return;
        }
        // A new page means a new chapter, so the title is rebuilt and the progress restarts at 0.
        voiceName.setText(String.format("%s %s", binder.getCurrentBookMeta(), getChapterTitle(binder.getCurrentChapter())));
        playTimeView.setProgress(0);
    }

    @Override
    public void onReadStateChange(int state) {
        playVoiceButton.setSelected(state != 2);
    }
}
