/*
 * Shows one image card that switches between a bottom QR strip and a logo overlay according to the
 * activity's QR flag, and captures the card as a bitmap. The image comes from the daily verse's
 * getFimg when a daily verse exists, otherwise from the activity's first image URL, and the same
 * image goes into both image views. onResume and ShareCardFragment's QR toggle both call
 * updateVisibility to reapply the flag.
 */
package com.calmenia.biblevip.home.share;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.home.activity.HomeShareActivity;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.QRCodeUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_share_style_eight)
public class ShareStyleEightFragment extends BaseFragment {
    @ViewInject(R.id.share_container)
    public FrameLayout shareContainer;
    @ViewInject(R.id.single_image)
    public ImageView singleImage;
    @ViewInject(R.id.in_image)
    public ImageView inImage;
    @ViewInject(R.id.qr_no_show)
    public ImageView qrNoShow;
    @ViewInject(R.id.share_bottom)
    public LinearLayout shareBottom;
    @ViewInject(R.id.single_qr)
    public ImageView singleQr;
    @ViewInject(R.id.s_code_img)
    public ImageView sCodeImg;

    public HomeShareActivity shareActivity;

    @Override
    public void initWidget(View root) {
        super.initWidget(root);
        shareActivity = (HomeShareActivity) getHostActivity();
        singleQr.setImageBitmap(QRCodeUtils.createImage(PersonPre.getCommQrCode(), 500, 500, null, 0xFFFFFFFF, 0xFF000000));

        if (shareActivity.getDailyVerse() != null) {
            GlideHelper.showFuncEightImg(shareActivity.getDailyVerse().getFimg(), singleImage);
            GlideHelper.showFuncEightImg(shareActivity.getDailyVerse().getFimg(), inImage);
        } else {
            GlideHelper.showFuncEightImg(shareActivity.getFirstImageUrl(), singleImage);
            GlideHelper.showFuncEightImg(shareActivity.getFirstImageUrl(), inImage);
        }

        sCodeImg.setImageResource(R.drawable.wd_bible);
        qrNoShow.setImageResource(R.drawable.wd_note_verse_bottom_logo);
    }

    @Event(value = {R.id.in_image})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.in_image:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateVisibility();
    }

    /**
     * The two states exclude each other: with the QR on, shareBottom shows and singleImage and
     * qrNoShow are hidden; with it off, the reverse.
     */
    public void updateVisibility() {
        if (shareActivity.isQrEnabled()) {
            shareBottom.setVisibility(View.VISIBLE);
            singleImage.setVisibility(View.GONE);
            qrNoShow.setVisibility(View.GONE);
        } else {
            singleImage.setVisibility(View.VISIBLE);
            shareBottom.setVisibility(View.GONE);
            qrNoShow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * isWx selects the WX share payload for the QR instead of the common one, before the capture.
     */
    public Bitmap createShareBitmap(boolean isWx) {
        if (isWx) {
            singleQr.setImageBitmap(QRCodeUtils.createImage(PersonPre.getWxShareQrCode(), 500, 500, null, 0xFFFFFFFF, 0xFF000000));
        } else {
            singleQr.setImageBitmap(QRCodeUtils.createImage(PersonPre.getCommQrCode(), 500, 500, null, 0xFFFFFFFF, 0xFF000000));
        }

        // Snapshots shareContainer through its drawing cache; getDrawingCache can give null, for
        // example when the view has no size, and then null is returned.
        shareContainer.buildDrawingCache();
        Bitmap shareBitmap = shareContainer.getDrawingCache();
        if (shareBitmap == null) {
            return null;
        } else {
            // Copied before destroyDrawingCache frees the cache, so the returned bitmap outlives
            // it.
            Bitmap destBitmap = Bitmap.createBitmap(shareBitmap);
            shareContainer.destroyDrawingCache();
            return destBitmap;
        }
    }
}
