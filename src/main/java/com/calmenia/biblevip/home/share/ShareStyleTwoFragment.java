/*
 * Builds a horizontal-style verse share card and draws it into a Bitmap. initWidget stores the
 * host HomeShareActivity and fills the header image, a combined title line, the verse text and a
 * default QR code. It uses the activity's daily verse if present and the selected verses
 * otherwise. onResume refreshes a picked header image, the QR setting and the date.
 * createShareBitmap re-encodes the QR code, refreshes the date and then draws the whole scroll
 * content. onResume, onClick, updateDate and createShareBitmap dereference activity, so initWidget
 * must have run first.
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

@ContentView(R.layout.fragment_share_style_two)
public class ShareStyleTwoFragment extends BaseFragment {

    @ViewInject(R.id.hor_code_img)
    public ImageView qrCodeImage;

    @ViewInject(R.id.top_image)
    public ImageView topImage;

    @ViewInject(R.id.top_show_img)
    public ImageView topShowImage;

    @ViewInject(R.id.share_all)
    public ScrollView shareScroll;

    @ViewInject(R.id.focus_edit)
    public EditText focusEdit;

    @ViewInject(R.id.hor_share_code_text)
    public TextView shareCodeText;

    @ViewInject(R.id.title_text)
    public EditText titleText;

    @ViewInject(R.id.share_content_text)
    public EditText shareContentText;

    @ViewInject(R.id.date_text)
    public TextView dateText;

    /**
     * Host activity, assigned in initWidget; the source of verse data, image paths and the QR and
     * date settings.
     */
    public HomeShareActivity activity;

    /**
     * xUtils delivers clicks on top_image here; the header image opens the host's popup.
     */
    @Event(value = {R.id.top_image})
    private void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.top_image) {
            activity.showPopup();
        }
    }

    /**
     * useWxShareQr chooses between the two stored QR payloads, each encoded as a 500 by 500 image.
     * The scroll view must be laid out, because a zero width or total height makes
     * Bitmap.createBitmap throw.
     */
    public Bitmap createShareBitmap(boolean useWxShareQr) {
        if (useWxShareQr) {
            qrCodeImage.setImageBitmap(QRCodeUtils.createImage(PersonPre.getWxShareQrCode(), 500, 500, null, Color.WHITE, Color.BLACK));
        } else {
            qrCodeImage.setImageBitmap(QRCodeUtils.createImage(PersonPre.getCommQrCode(), 500, 500, null, Color.WHITE, Color.BLACK));
        }
        // Refreshing here makes the stamp reflect the capture moment, or hides it if saving is no
        // longer allowed.
        updateDate();
        // Taking focus away from the editable title and content fields before drawing them.
        focusEdit.setFocusable(true);
        focusEdit.requestFocus();
        // Hidden only while drawing, so it is absent from the image, then made visible again.
        topShowImage.setVisibility(View.GONE);

        // The summed child heights give the full content height, not the viewport height. Each
        // child is also painted #f7f7f7, and that background remains afterwards.
        int hScroll = 0;
        for (int i = 0; i < shareScroll.getChildCount(); i++) {
            hScroll += shareScroll.getChildAt(i).getHeight();
            shareScroll.getChildAt(i).setBackgroundColor(Color.parseColor("#f7f7f7"));
        }
        // RGB_565 uses two bytes per pixel and has no alpha channel.
        Bitmap bitmap = Bitmap.createBitmap(shareScroll.getWidth(), hScroll, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        shareScroll.draw(canvas);
        topShowImage.setVisibility(View.VISIBLE);
        return bitmap;
    }

    /**
     * With saving allowed, the first line holds the day of month in bold at 25 dp and the weekday,
     * and the second holds month/year. Otherwise the date view is hidden.
     */
    public void updateDate() {
        if (activity.isAllowSave()) {
            long time = System.currentTimeMillis();
            SpannableString dayShow = new SpannableString(DateStampUtils.formatUnixTime1(time, "dd"));
            StyleSpan bSpan = new StyleSpan(Typeface.BOLD);
            // The span ends at the day digits and is exclusive, so the appended weekday, month and
            // year are not bolded or resized.
            dayShow.setSpan(bSpan, 0, dayShow.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(25, true);
            dayShow.setSpan(sizeSpan, 0, dayShow.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            dateText.setText(dayShow);
            dateText.append(String.format(" %s\n", DateStampUtils.formatDailyWeek(time)));
            // Languages whose ISO code is "EN" or "MM" get activity.monthAbbr of the two-digit
            // month; the rest print the number itself.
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
        shareCodeText.setText(getString(R.string.wd_share_qr_notice));

        // The title joins link and book for a daily verse, or share title and Bible name for
        // selected verses.
        if (activity.getDailyVerse() != null) {
            titleText.setText(String.format("%s %s", activity.getDailyVerse().getLink(), activity.getDailyVerse().getBook()));
            shareContentText.setText(activity.getDailyVerse().getContent());
            GlideHelper.showFunctionImg(activity.getDailyVerse().getLimg(), topImage);
        } else {
            titleText.setText(String.format("%s %s", activity.getShareTitle(), activity.getBibleName()));
            String text = "";
            // Decoded verse texts are concatenated with no separator; no verses give empty
            // content.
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
        // Reloads the header only when a non-empty picked path differs from the left image URL;
        // daily_default_horizontal shows meanwhile.
        if (!TextUtils.isEmpty(activity.getPickedImagePath()) && !activity.getPickedImagePath().equals(activity.getLeftImageUrl())) {
            GlideHelper.showImg(getContext(), activity.getPickedImagePath(), topImage, R.drawable.daily_default_horizontal);
        }
        updateQrVisibility();
        updateDate();
    }

    public void updateQrVisibility() {
        // Returns without change while activity is still null, before initWidget has assigned it.
        if (activity == null) {
            return;
        }
        // Shows either the QR image with the scan notice, or hides it and shows the app name
        // instead.
        if (activity.isQrEnabled()) {
            qrCodeImage.setVisibility(View.VISIBLE);
            shareCodeText.setText(getString(R.string.wd_share_qr_notice));
        } else {
            qrCodeImage.setVisibility(View.GONE);
            shareCodeText.setText(R.string.wd_app_name);
        }
    }
}
