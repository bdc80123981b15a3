/*
 * Drives MainActivity's two side drawers, telling them apart by view id. While a drawer is
 * dragged, onDrawerSlide resizes its container and steps its icon through fade, rotate and scale
 * bands, then swaps the icon for text. When a drawer fully opens, onDrawerOpened acts on it and
 * usually closes it again, so a full pull works as a gesture: the left one starts reading or
 * prepares voice data, the right one opens read-mode settings for a result. All state lives on the
 * shared activity, which must be assigned before any callback.
 */
package com.calmenia.biblevip;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.yhao.floatwindow.FloatWindow;
import com.calmenia.biblevip.home.activity.readmode.NReadModeActivity;
import com.calmenia.biblevip.read.HorReadActivity;
import com.calmenia.biblevip.read.VerReadActivity;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.view.XDrawerLayout;
import com.calmenia.httplib.dto.BibleSumDto;

import java.io.File;

import org.xutils.common.util.DensityUtil;

class MainActivityDrawerListener implements XDrawerLayout.DrawerListener {
	/**
	 * Set by whoever registers this listener; every callback dereferences it without a check.
	 */
	public MainActivity activity;

	@Override
	public void onDrawerClosed(View view) {
		// Only the right side's image and text are hidden here; the left icon and text keep
		// whatever onDrawerSlide last set.
		this.activity.slideImage.setVisibility(View.GONE);
		this.activity.slideText.setVisibility(View.GONE);
	}

	@Override
	public void onDrawerOpened(View view) {
		// Paths that return early leave the drawer open and log no event.
		switch (view.getId()) {
			case R.id.left_show_in:
				// Easy mode opens a reader screen; otherwise voice data is prepared inside this
				// activity.
				if (PersonPre.isReadEasyMode()) {
					BibleSumDto sumDto = MainActivity.bibleReadDaoOf(this.activity).getBibleSum(PersonPre.getReadingBibleId());
					// With no audio and a language that fails the check, only a tip is shown.
					if (sumDto.getHasAudio() == 0 && !JudgeUtils.isInLanguage(sumDto.getLanguage())) {
						this.activity.showTipsText(this.activity.getString(R.string.no_audio_can_play));
						return;
					}
					// Any existing "voice_tag" float window and current playback stop before a
					// reader activity opens.
					if(FloatWindow.get("voice_tag") != null){
						FloatWindow.destroy("voice_tag");
					}
					if (this.activity.getVoiceReadBinder() != null) {
						this.activity.getVoiceReadBinder().stopPlayback();
					}
					// The voice-mode preference selects the vertical or horizontal reader; both
					// get the same extra.
					if (PersonPre.getReadVoiceMode()) {
						Intent intent = new Intent(this.activity, VerReadActivity.class);
						intent.putExtra("read_activity", "1233");
						this.activity.startActivity(intent);
					} else {
						Intent intent = new Intent(this.activity, HorReadActivity.class);
						intent.putExtra("read_activity", "1233");
						this.activity.startActivity(intent);
					}
				} else {
					// A non-empty in-memory voice map is reused directly; otherwise the cached
					// JSON file is tried, and the list is fetched only when neither is there.
					if (MainActivity.getVoiceItemMap(this.activity) != null && !MainActivity.getVoiceItemMap(this.activity).isEmpty()) {
						this.activity.reloadReadingPosition();
					} else if (new File(DownloadUtils.cacheTextSave + "/voice_data_save.json").exists()) {
						this.activity.loadCachedVoices();
						// Loading the cache can still leave the map empty, in which case
						// reloadReadingPosition is skipped.
						if(MainActivity.getVoiceItemMap(activity).isEmpty()){
							return;
						}
						this.activity.reloadReadingPosition();
					} else {
						this.activity.loadVoiceList();
					}
				}
				this.activity.drawerLayout.closeDrawer(Gravity.START);
				new FirebaseUtils(MainActivity.hostActivityOf(this.activity)).doLogEvent("event_home_slide_left");
				// Returning here has the same effect as the break in the right case, since nothing
				// follows the switch.
				return;
			case R.id.right_show:
				if (this.activity.judgeText.getLayout() != null) {
					PersonPre.savePhoneTextHeight(this.activity.judgeText.getLayout().getLineTop(2) - this.activity.judgeText.getLayout().getLineTop(1));
				} else {
					PersonPre.savePhoneTextHeight(this.activity.judgeText.getLineHeight() - this.activity.judgeText.getPaint().getFontMetricsInt().leading);
				}
				// Request code 1030 identifies this result when it comes back to the activity.
				activity.startActivityResult(NReadModeActivity.class, 1030);
				// Unlike the left path, this one always closes the drawer and logs the event.
				this.activity.drawerLayout.closeDrawer(Gravity.END);
				new FirebaseUtils(MainActivity.hostActivityOf(this.activity)).doLogEvent("event_home_slide_right");
				break;
			default:
				break;
		}
	}

	@Override
	public void onDrawerSlide(View view, float slideOffset) {
		float widthDp;
		int id = view.getId();
		FrameLayout.LayoutParams layoutParams;
		switch (id) {
			case R.id.left_show_in:
				// Container width is 200dp times slideOffset; for example, slideOffset = 0.2 gives 40dp.
				widthDp = 200.0f * slideOffset;
				layoutParams = new FrameLayout.LayoutParams(DensityUtil.dip2px(widthDp), FrameLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.gravity = 8388629;
				this.activity.slideLeftContainer.setLayoutParams(layoutParams);
				// Band (20,60] is slideOffset in (0.1,0.3]: rotation rises from -30 to 0 and scale/alpha
				// from 0.5 to 1.0; slideOffset = 0.2 gives -15 and 0.75.
				if (widthDp > 20.0f && widthDp <= 60.0f) {
					this.activity.slideLeftIcon.setVisibility(View.VISIBLE);
					this.activity.slideLeftIcon.setRotation(150.0f * (slideOffset - 0.1f) - 30.0f);
					this.activity.slideLeftIcon.setScaleX((2.5f * (slideOffset - 0.1f)) + 0.5f);
					this.activity.slideLeftIcon.setScaleY((2.5f * (slideOffset - 0.1f)) + 0.5f);
					this.activity.slideLeftIcon.setAlpha((2.5f * (slideOffset - 0.1f)) + 0.5f);
					this.activity.slideLeftText.setVisibility(View.GONE);
					return;
				} else if (widthDp > 60.0f && widthDp < 100.0f) {
					this.activity.slideLeftIcon.setVisibility(View.VISIBLE);
					this.activity.slideLeftIcon.setScaleY(1.0f);
					this.activity.slideLeftIcon.setAlpha(1.0f);
					this.activity.slideLeftIcon.setScaleX(1.0f);
					this.activity.slideLeftIcon.setRotation(0.0f);
					this.activity.slideLeftText.setVisibility(View.GONE);
					return;
				} else if (widthDp >= 100.0f) {
					this.activity.slideLeftText.setVisibility(View.VISIBLE);
					this.activity.slideLeftIcon.setVisibility(View.GONE);
					return;
				} else {
					this.activity.slideLeftIcon.setVisibility(View.GONE);
					this.activity.slideLeftText.setVisibility(View.GONE);
					return;
				}
			case R.id.right_show:
				widthDp = 200.0f * slideOffset;
				layoutParams = new FrameLayout.LayoutParams(DensityUtil.dip2px(widthDp), FrameLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.gravity = 16;
				this.activity.slideContainer.setLayoutParams(layoutParams);
				if (widthDp > 20.0f && widthDp <= 60.0f) {
					this.activity.slideImage.setVisibility(View.VISIBLE);
					// Mirrors the left side: rotation falls from 30 to 0 over the same band.
					this.activity.slideImage.setRotation(30.0f - (150.0f * (slideOffset - 0.1f)));
					this.activity.slideImage.setScaleX((2.5f * (slideOffset - 0.1f)) + 0.5f);
					this.activity.slideImage.setScaleY((2.5f * (slideOffset - 0.1f)) + 0.5f);
					this.activity.slideImage.setAlpha((2.5f * (slideOffset - 0.1f)) + 0.5f);
					this.activity.slideText.setVisibility(View.GONE);
					return;
				} else if (widthDp > 60.0f && widthDp < 100.0f) {
					this.activity.slideImage.setVisibility(View.VISIBLE);
					this.activity.slideImage.setScaleY(1.0f);
					this.activity.slideImage.setAlpha(1.0f);
					this.activity.slideImage.setScaleX(1.0f);
					this.activity.slideImage.setRotation(0.0f);
					this.activity.slideText.setVisibility(View.GONE);
					return;
				} else if (widthDp >= 100.0f) {
					this.activity.slideText.setVisibility(View.VISIBLE);
					this.activity.slideImage.setVisibility(View.GONE);
					return;
				} else {
					this.activity.slideImage.setVisibility(View.GONE);
					this.activity.slideText.setVisibility(View.GONE);
					return;
				}
			// Any other drawer view is ignored.
			default:
		}
	}

	@Override
	public void onDrawerStateChanged(int newState) {
	}
}
