/*
 * Builds a Bible verse share card and can draw it into a Bitmap. initWidget takes the host
 * HomeShareActivity and fills the header image, the editable title, the source line, the verse
 * text and a default QR code. It uses the activity's daily verse when there is one and the
 * selected verses otherwise. onResume then reapplies a newly picked header image, the QR setting
 * and the date. onClick, onResume, updateDate and updateQrVisibility read the activity field, so
 * initWidget must run before them.
 */
package com.calmenia.biblevip.home.share;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.home.activity.HomeShareActivity;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.QRCodeUtils;
import com.calmenia.httplib.dto.bible.VersesDto;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_share_style_three)
public class ShareStyleThreeFragment extends BaseFragment {

    @ViewInject(R.id.ver_code_img)
    public ImageView qrCodeImage;

    @ViewInject(R.id.top_image)
    public ImageView topImage;

    @ViewInject(R.id.top_show_img)
    public ImageView topShowImage;

    @ViewInject(R.id.share_all)
    public ScrollView shareScroll;

    @ViewInject(R.id.focus_edit)
    public EditText focusEdit;

    @ViewInject(R.id.code_text)
    public TextView codeText;

    @ViewInject(R.id.title_text)
    public EditText titleText;

    @ViewInject(R.id.share_bible)
    public TextView shareBibleText;

    @ViewInject(R.id.share_content_text)
    public EditText shareContentText;

    @ViewInject(R.id.date_text)
    public TextView dateText;

    /**
     * Host activity, cast from getHostActivity in initWidget; it supplies verse data, image paths
     * and the QR and date settings.
     */
    public HomeShareActivity activity;

    /**
     * xUtils sends clicks on top_image here; tapping the header image asks the host to show its
     * popup.
     */
    @Event(value = {R.id.top_image})
    private void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.top_image) {
            activity.showPopup();
        }
    }

    /**
     * useWxShareQr picks which stored QR payload is encoded into a fresh 500 by 500 image. The
     * scroll view must already be laid out, since a zero width or summed height makes
     * Bitmap.createBitmap throw.
     */
    public Bitmap createShareBitmap(boolean useWxShareQr) {
        if (useWxShareQr) {
            qrCodeImage.setImageBitmap(QRCodeUtils.createImage(PersonPre.getWxShareQrCode(), 500, 500, null, Color.WHITE, Color.BLACK));
        } else {
            qrCodeImage.setImageBitmap(QRCodeUtils.createImage(PersonPre.getCommQrCode(), 500, 500, null, Color.WHITE, Color.BLACK));
        }
        // Moving focus here takes it away from the editable title and verse fields before they are
        // drawn.
        focusEdit.setFocusable(true);
        focusEdit.requestFocus();
        // Hidden only for the draw, so it stays out of the captured image; it is shown again right
        // after.
        topShowImage.setVisibility(View.GONE);

        // The bitmap height is the sum of the children's heights, so it spans the whole content
        // rather than the visible viewport. Each child also gets the #f7f7f7 background, which
        // stays set after the capture.
        int hScroll = 0;
        for (int i = 0; i < shareScroll.getChildCount(); i++) {
            hScroll += shareScroll.getChildAt(i).getHeight();
            shareScroll.getChildAt(i).setBackgroundColor(Color.parseColor("#f7f7f7"));
        }
        // RGB_565 stores two bytes per pixel with no alpha channel.
        Bitmap bitmap = Bitmap.createBitmap(shareScroll.getWidth(), hScroll, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        shareScroll.draw(canvas);
        topShowImage.setVisibility(View.VISIBLE);
        return bitmap;
    }

    /**
     * If the host allows saving, this builds a two-line stamp: the bold 25 dp day of month plus
     * the weekday, then month and year joined by a slash. Otherwise the date view is hidden.
     */
    public void updateDate() {
        if (activity.isAllowSave()) {
            long time = System.currentTimeMillis();
            SpannableString dayShow = new SpannableString(DateStampUtils.formatUnixTime1(time, "dd"));
            StyleSpan bSpan = new StyleSpan(Typeface.BOLD);
            // EXCLUSIVE_EXCLUSIVE spans cover just the day digits, so text appended later keeps
            // the view's normal style.
            dayShow.setSpan(bSpan, 0, dayShow.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(25, true);
            dayShow.setSpan(sizeSpan, 0, dayShow.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            dateText.setText(dayShow);
            dateText.append(String.format(" %s\n", DateStampUtils.formatDailyWeek(time)));
            // For the ISO codes "EN" and "MM", the two-digit month goes through
            // activity.monthAbbr; other languages print the numeric month.
            if (!LanguageUtil.getNowIso(PersonPre.getSystemLanguage()).equals("EN") && !LanguageUtil.getNowIso(PersonPre.getSystemLanguage()).equals("MM")) {
                dateText.append(DateStampUtils.formatUnixTime1(time, "MM"));
            } else {
                dateText.append(activity.monthAbbr(DateStampUtils.formatUnixTime1(time, "MM")));
            }
            dateText.append("/");
            dateText.append(DateStampUtils.formatUnixTime1(time, "yyyy"));
            dateText.setVisibility(View.VISIBLE);
        } else {
            dateText.setVisibility(View.GONE);
        }
    }

    @Override
    public void initWidget(View rootView) {
        super.initWidget(rootView);
        activity = (HomeShareActivity) getHostActivity();
        qrCodeImage.setImageBitmap(QRCodeUtils.createImage(PersonPre.getCommQrCode(), 500, 500, null, Color.WHITE, Color.BLACK));
        codeText.setText(getString(R.string.wd_share_qr_notice));

        // A daily verse takes priority; without one, the book name, share title and selected
        // verses come from the activity.
        if (activity.getDailyVerse() != null) {
            shareBibleText.setText(String.format("%s | %s %s", getString(R.string.get_at), getString(R.string.bible), activity.getDailyVerse().getBook()));
            titleText.setText(activity.getDailyVerse().getLink());
            shareContentText.setText(activity.getDailyVerse().getContent());
            GlideHelper.showFunctionImg(activity.getDailyVerse().getLimg(), topImage);
        } else {
            shareBibleText.setText(String.format("%s | %s %s", getString(R.string.get_at), getString(R.string.bible), activity.getBibleName()));
            titleText.setText(activity.getShareTitle());
            String text = "";
            // Decoded verse texts are joined with no separator; an empty list leaves the content
            // empty.
            for (VersesDto versesDto : activity.getVerses()) {
                text = text + activity.decodeVerseText(versesDto.getContent());
            }
            shareContentText.setText(text);
            GlideHelper.showFunctionImg(activity.getLeftImageUrl(), topImage);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The header is reloaded only when a non-empty picked path differs from the left image
        // URL, with daily_default_horizontal as placeholder.
        if (!TextUtils.isEmpty(activity.getPickedImagePath()) && !activity.getPickedImagePath().equals(activity.getLeftImageUrl())) {
            GlideHelper.showImg(getContext(), activity.getPickedImagePath(), topImage, R.drawable.daily_default_horizontal);
        }
        updateQrVisibility();
        updateDate();
    }

    /**
     * Switches between two states: QR shown with the scan notice, or QR hidden and the app name
     * shown in its place.
     */
    public void updateQrVisibility() {
        if (activity.isQrEnabled()) {
            qrCodeImage.setVisibility(View.VISIBLE);
            codeText.setText(getString(R.string.wd_share_qr_notice));
        } else {
            qrCodeImage.setVisibility(View.GONE);
            codeText.setText(R.string.wd_app_name);
        }
    }
}
