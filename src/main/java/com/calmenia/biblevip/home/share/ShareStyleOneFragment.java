/*
 * Builds a light share card with a picture, verse title and text, a source line, a date block and
 * a QR code, and renders it to a bitmap on request. initWidget fills the card from the host's
 * daily verse, or else from its book name, share title and verse list. onResume swaps in a picked
 * picture, reapplies the QR switch and redraws the date. Tapping the picture asks the host to open
 * its popup. captureScreenshot briefly hides showImage so that it is left out of the bitmap.
 */
package com.calmenia.biblevip.home.share;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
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

@ContentView(R.layout.fragment_share_style_one)
public class ShareStyleOneFragment extends BaseFragment {

    @ViewInject(R.id.one_image)
    public ImageView oneImage;
    @ViewInject(R.id.one_title)
    public EditText oneTitle;
    @ViewInject(R.id.one_content)
    public EditText oneContent;
    @ViewInject(R.id.one_bible)
    public TextView oneBible;
    @ViewInject(R.id.one_code_img)
    public ImageView codeImage;
    @ViewInject(R.id.one_show_img)
    public ImageView showImage;
    @ViewInject(R.id.focus_edit)
    public EditText focusEdit;
    @ViewInject(R.id.share_all)
    public ScrollView shareImage;
    @ViewInject(R.id.code_text)
    public TextView codeText;
    @ViewInject(R.id.s_code_img)
    public ImageView sDailyDate;
    @ViewInject(R.id.date_text)
    public TextView dateText;

    public HomeShareActivity activity;

    /**
     * xUtils binds this handler to the picture only, so the id check always matches here.
     */
    @Event(R.id.one_image)
    private void onClick(View view) {
        if (view.getId() == R.id.one_image) {
            activity.showPopup();
        }
    }

    /**
     * isfx picks the code source. This style uses createQRImage with black instead of the colour
     * pair used by the dark styles.
     */
    public Bitmap captureScreenshot(boolean isfx) {
        if (isfx) {
            codeImage.setImageBitmap(QRCodeUtils.createQRImage(PersonPre.getWxShareQrCode(),500,500,Color.BLACK));
        } else {
            codeImage.setImageBitmap(QRCodeUtils.createQRImage(PersonPre.getCommQrCode(),500,500,Color.BLACK));
        }
        focusEdit.setFocusable(true);
        focusEdit.requestFocus();
        // showImage is hidden while drawing and shown again afterwards. Skipping the hide puts it
        // into the bitmap, and skipping the restore leaves it hidden on screen.
        showImage.setVisibility(View.GONE);
        // Summing the child heights captures the full scroll content. The light #f7f7f7 fill gives
        // the RGB_565 bitmap, which has no alpha, an opaque background.
        int h = 0;
        for (int i = 0; i < shareImage.getChildCount(); i++) {
            h += shareImage.getChildAt(i).getHeight();
            shareImage.getChildAt(i).setBackgroundColor(Color.parseColor("#f7f7f7"));
        }
        // A zero width or zero summed height makes createBitmap throw IllegalArgumentException. In
        // that case showImage is not made visible again.
        Bitmap bitmap = Bitmap.createBitmap(shareImage.getWidth(), h, Bitmap.Config.RGB_565);
        final Canvas canvas = new Canvas(bitmap);
        shareImage.draw(canvas);
        showImage.setVisibility(View.VISIBLE);
        return bitmap;
    }

    @Override
    public void initWidget(View root) {
        super.initWidget(root);
        activity = (HomeShareActivity) getHostActivity();
        codeImage.setImageBitmap(QRCodeUtils.createQRImage(PersonPre.getCommQrCode(),500,500,Color.BLACK));
        if (activity.getDailyVerse() != null) {
            // The label is get_at, a bar, then the bible string and the book name.
            oneBible.setText(String.format("%s | %s %s",getString(R.string.get_at), getString(R.string.bible),activity.getDailyVerse().getBook()));
            oneTitle.setText(activity.getDailyVerse().getLink());
            oneContent.setText(activity.getDailyVerse().getContent());
            GlideHelper.showFunctionImg(activity.getDailyVerse().getLimg(), oneImage);
        } else {
            oneBible.setText(String.format("%s | %s %s",getString(R.string.get_at), getString(R.string.bible),activity.getBibleName()));
            oneTitle.setText(activity.getShareTitle());
            String content = "";
            // Decoded verse texts are joined with no separator. An empty list gives empty content.
            for (VersesDto versesDto : activity.getVerses()) {
                content += activity.decodeVerseText(versesDto.getContent());
            }
            oneContent.setText(content);
            GlideHelper.showFunctionImg(activity.getLeftImageUrl(), oneImage);
        }
        // The small image always shows the wd_bible drawable, whatever the verse source.
        sDailyDate.setImageResource(R.drawable.wd_bible);

    }

    @Override
    public void onResume() {
        super.onResume();
        // A picked path replaces the picture only when it is non-empty and differs from the left
        // image URL loaded in initWidget.
        if (!TextUtils.isEmpty(activity.getPickedImagePath()) && !activity.getPickedImagePath().equals(activity.getLeftImageUrl())) {
            GlideHelper.showImg(getContext(), activity.getPickedImagePath(), oneImage, R.drawable.daily_default_horizontal);
        }
        refreshQrView();
        // Runs on every resume, so the date follows the current clock and the host's isAllowSave
        // flag.
        updateDateText();
    }

    /**
     * When the host allows saving, builds the text as "dd weekday", a line break, then
     * "month/yyyy", and shows it. Otherwise the whole date view is hidden.
     */
    public void updateDateText() {
        if (activity.isAllowSave()) {
            long nowTime = System.currentTimeMillis();
            // The day comes first so that the bold and size spans cover only those characters. The
            // later appends are added after them and keep plain style.
            SpannableString light = new SpannableString(DateStampUtils.formatUnixTime1(nowTime, "dd"));
            light.setSpan(new StyleSpan(Typeface.BOLD), 0, light.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // AbsoluteSizeSpan with dip true makes the day 25 dp, so it scales with screen
            // density.
            light.setSpan(new AbsoluteSizeSpan(25, true), 0, light.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            dateText.setText(light);
            dateText.append(String.format(" %s\n", DateStampUtils.formatDailyWeek(nowTime)));
            // When the ISO code is EN or MM, the two-digit month goes through activity.monthAbbr.
            // Otherwise the two-digit month is appended as it is.
            if (!LanguageUtil.getNowIso(PersonPre.getSystemLanguage()).equals("EN") && !LanguageUtil.getNowIso(PersonPre.getSystemLanguage()).equals("MM")) {
                dateText.append(DateStampUtils.formatUnixTime1(nowTime, "MM"));
            } else {
                dateText.append(activity.monthAbbr(DateStampUtils.formatUnixTime1(nowTime, "MM")));
            }
            dateText.append("/");
            dateText.append(DateStampUtils.formatUnixTime1(nowTime, "yyyy"));
            dateText.setVisibility(View.VISIBLE);
        } else {
            dateText.setVisibility(View.GONE);
        }
    }

    /**
     * When QR is enabled, the caption is read_qr_code. When QR is disabled, the code is hidden and
     * the app name shows.
     */
    public void refreshQrView() {
        if (activity.isQrEnabled()) {
            codeImage.setVisibility(View.VISIBLE);
            codeText.setText(R.string.read_qr_code);
        } else {
            codeImage.setVisibility(View.GONE);
            codeText.setText(R.string.wd_app_name);
        }
    }
}
