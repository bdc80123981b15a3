/*
 * Shows a daily verse picture sized from the screen width next to a QR area, and can capture the
 * scroll content as a Bitmap. initWidget stores the host HomeShareActivity, sizes and loads the
 * picture, and sets a default QR code and a logo. onResume and updateQrVisibility then choose
 * between the QR container and the logo. createShareBitmap re-encodes the QR code before drawing.
 */
package com.calmenia.biblevip.home.share;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.home.activity.HomeShareActivity;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.QRCodeUtils;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_share_style_zero)
public class ShareStyleZeroFragment extends BaseFragment {

    @ViewInject(R.id.share_daily_img)
    public ImageView dailyImage;

    @ViewInject(R.id.share_all)
    public ScrollView shareScroll;

    @ViewInject(R.id.qr_show)
    public ImageView qrImage;

    @ViewInject(R.id.qr_show_container)
    public LinearLayout qrContainer;

    @ViewInject(R.id.qr_dismiss_show)
    public ImageView qrDismissImage;


    /**
     * Host activity, assigned in initWidget and read for the daily verse picture and the QR
     * setting.
     */
    public HomeShareActivity activity;

    // Height of the daily image, scaled from the screen width by a fixed aspect ratio.
    public final int getImageHeight() {
        // Example: a 1080 px wide screen at density 3 gives dip2px(10) = 30, and (1080 - 30) *
        // 1.7787 = 1867.6, truncated to 1867 px.
        return (int) ((DensityUtil.getScreenWidth() - DensityUtil.dip2px(10)) * 1.7787);
    }

    /**
     * useWxShareQr picks which stored QR payload is encoded. The height is the sum of the
     * children's heights, so the whole content is drawn; a zero width or height makes
     * Bitmap.createBitmap throw, so layout must be done first.
     */
    public Bitmap createShareBitmap(boolean useWxShareQr) {
        if (useWxShareQr) {
            qrImage.setImageBitmap(QRCodeUtils.createImage(PersonPre.getWxShareQrCode(), 500, 500, null, Color.WHITE, Color.BLACK));
        } else {
            qrImage.setImageBitmap(QRCodeUtils.createImage(PersonPre.getCommQrCode(), 500, 500, null, Color.WHITE, Color.BLACK));
        }

        int hScroll = 0;
        for (int i = 0; i < shareScroll.getChildCount(); i++) {
            hScroll += shareScroll.getChildAt(i).getHeight();
        }
        Bitmap bitmap = Bitmap.createBitmap(shareScroll.getWidth(), hScroll, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        shareScroll.draw(canvas);
        return bitmap;
    }

    @Override
    public void initWidget(View rootView) {
        super.initWidget(rootView);
        activity = (HomeShareActivity) getHostActivity();

        // One drawable serves as the loading placeholder, the error image and the fallback for a
        // null model.
        RequestOptions requestOptions = new RequestOptions()
                .error(R.drawable.daily_default_vertical_word)
                .placeholder(R.drawable.daily_default_vertical_word)
                .fallback(R.drawable.daily_default_vertical_word);
        // Width fills the parent and height comes from getImageHeight, fixing the picture's size
        // before it loads.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getImageHeight());
        dailyImage.setLayoutParams(params);
        // getDailyVerse() is read without a null check, so this style needs the host to hold a
        // daily verse.
        Glide.with(this)
                .load(GlideHelper.buildGlideUrl(activity.getDailyVerse().getNsimg()))
                .apply(requestOptions)
                .into(dailyImage);

        qrImage.setImageBitmap(QRCodeUtils.createImage(PersonPre.getCommQrCode(), 500, 500, null, Color.WHITE, Color.BLACK));
        qrDismissImage.setImageResource(R.drawable.wd_note_verse_bottom_logo);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateQrVisibility();
    }

    public void updateQrVisibility() {
        // Returns without change while activity is still null, before initWidget assigned it.
        if (activity == null) {
            return;
        }
        // One of the two is shown: the QR container when enabled, otherwise the logo set in
        // initWidget.
        if (activity.isQrEnabled()) {
            qrDismissImage.setVisibility(View.GONE);
            qrContainer.setVisibility(View.VISIBLE);
        } else {
            qrDismissImage.setVisibility(View.VISIBLE);
            qrContainer.setVisibility(View.GONE);
        }
    }
}
