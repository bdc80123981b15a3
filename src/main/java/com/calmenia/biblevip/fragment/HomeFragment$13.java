/*
 * Receives the daily-verse response for HomeFragment, fills its share panel, saves the verse, and
 * draws a QR code and images. It also pushes the new image to both home-screen widget classes. The
 * fragment field must be set before a response arrives, since every step goes through it. Failures
 * and errors are ignored, so the panel keeps its previous state.
 */
package com.calmenia.biblevip.fragment;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.home.widget.DailyWordShowWidget;
import com.calmenia.biblevip.home.widget.DailyWordWidget;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.QRCodeUtils;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.resp.DailyVerseResponse;

class HomeFragment$13 extends BaseHttpCallBack<DailyVerseResponse> {
    public HomeFragment fragment;
    @Override
    public void onStarted() {
        // Turns off the progress display before the base class handles the start.
        this.setShowProgress(false);
        super.onStarted();
    }

    @Override
    @SuppressLint({"CheckResult"})
    public void onResultSuccess(Object tag, DailyVerseResponse response) {
        // A response with no data or empty content changes nothing.
        if (response.getData() != null && !TextUtils.isEmpty(response.getData().getContent())) {
            HomeFragment.setPlaying(this.fragment, false);
            HomeFragment.setReadyToPost(this.fragment, false);
            this.fragment.shareClose.setText(fragment.getString(R.string.close));
            HomeFragment.setDailyVerse(this.fragment, response.getData());
            // 0 is View.VISIBLE, which reveals the share panel filled in below.
            this.fragment.shareContainer.setVisibility(0);
            String text = this.fragment.getFragmentContext().getString(R.string.today_word);
            this.fragment.shareTitle.setText(text + " | " + response.getData().getLink());
            this.fragment.shareContent.setText(response.getData().getContent());
            // Saves the verse as JSON so it can be read back later.
            PersonPre.saveFunctionDailyWord(HomeFragment.getGson(this.fragment).toJson(response.getData()));
            GlideHelper.showHomeDailyImg(response.getData().getNsimg(), this.fragment.dailyImg);
            GlideHelper.showHomeDailyImg(response.getData().getNsimg(), this.fragment.shareDailyImg);
            // Draws a 500 by 500 QR image from the stored code.
            this.fragment.qrShow.setImageBitmap(QRCodeUtils.createImage(PersonPre.getCommQrCode(), 500, 500, null, -1, -16777216));
            // Sends the same image to both widget classes.
            HomeFragment.openPage(this.fragment, response.getData().getFimg(), DailyWordWidget.class);
            HomeFragment.openPage(this.fragment, response.getData().getFimg(), DailyWordShowWidget.class);
        }
    }

    @Override
    public void onResultFail(Object tag, DailyVerseResponse response) {
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
    }

    protected HomeFragment$13() {
        // Passes null to the base constructor; the fragment is set on the field after
        // construction.
        super(null);
    }
}
