/*
 * Builds a dark share card that has a verse title, verse text, source line and QR code, and
 * renders it to a bitmap on request. initWidget sets the code and its notice, then fills the text
 * from the host's daily verse, or else from its book name, share title and verse list. onResume
 * reapplies the host's QR switch. captureScreenshot redraws the code from isfx without restoring
 * it, then draws the whole scroll content.
 */
package com.calmenia.biblevip.home.share;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.home.activity.HomeShareActivity;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.QRCodeUtils;
import com.calmenia.httplib.dto.bible.VersesDto;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_share_style_six)
public class ShareStyleSixFragment extends BaseFragment {

    @ViewInject(R.id.three_title)
    public EditText titleText;
    @ViewInject(R.id.three_bible)
    public TextView shareBible;
    @ViewInject(R.id.three_content)
    public EditText shareContentText;
    @ViewInject(R.id.three_code_img)
    public ImageView qrImage;
    @ViewInject(R.id.code_text)
    public TextView codeText;
    @ViewInject(R.id.share_all)
    public ScrollView shareImage;
    @ViewInject(R.id.focus_edit)
    public EditText focusEdit;

    public HomeShareActivity activity;
    /**
     * isfx selects getWxShareQrCode, and otherwise getCommQrCode, for the code drawn into the
     * capture.
     */
    public Bitmap captureScreenshot(boolean isfx) {
        if (isfx) {
            qrImage.setImageBitmap(QRCodeUtils.createImage(PersonPre.getWxShareQrCode(),500,500,null,0xfff3dfb8,Color.BLACK));
        } else {
            qrImage.setImageBitmap(QRCodeUtils.createImage(PersonPre.getCommQrCode(),500,500,null,0xfff3dfb8,Color.BLACK));
        }
        // Focus goes to focusEdit so the editable verse fields lose it before drawing.
        focusEdit.setFocusable(true);
        focusEdit.requestFocus();
        // The height is the sum of the scroll children, so content beyond the visible area is
        // included. No children or zero heights give 0, which makes createBitmap throw
        // IllegalArgumentException.
        int h = 0;
        for (int i = 0; i < shareImage.getChildCount(); i++) {
            h += shareImage.getChildAt(i).getHeight();
            // Each child gets an opaque dark fill because the RGB_565 bitmap has no alpha channel.
            shareImage.getChildAt(i).setBackgroundColor(Color.parseColor("#1B1C1F"));
        }
        Bitmap bitmap = Bitmap.createBitmap(shareImage.getWidth(), h, Bitmap.Config.RGB_565);
        final Canvas canvas = new Canvas(bitmap);
        shareImage.draw(canvas);
        return bitmap;
    }

    @Override
    public void initWidget(View root) {
        super.initWidget(root);
        activity = (HomeShareActivity) getHostActivity();
        qrImage.setImageBitmap(QRCodeUtils.createImage(PersonPre.getCommQrCode(),500,500,null,0xfff3dfb8,Color.BLACK));
        // Set here and again by refreshQrView, which switches the caption to the app name when QR
        // is disabled.
        codeText.setText(getString(R.string.wd_share_qr_notice));

        if (activity.getDailyVerse() != null) {
            // The label is get_at, a bar, then the bible string and the book name.
            shareBible.setText(String.format("%s | %s %s",
                    getString(R.string.get_at),
                    getString(R.string.bible),
                    activity.getDailyVerse().getBook()));

            titleText.setText(activity.getDailyVerse().getLink());
            shareContentText.setText(activity.getDailyVerse().getContent());
        } else {
            shareBible.setText(String.format("%s | %s %s",
                    getString(R.string.get_at),
                    getString(R.string.bible),
                    activity.getBibleName()));

            titleText.setText(activity.getShareTitle());
            String content ="";
            // Decoded verse texts are joined without a separator, so "A" and "B" give "AB". An
            // empty list gives "".
            for (VersesDto versesDto : activity.getVerses()) {
                content += activity.decodeVerseText(versesDto.getContent());
            }
            shareContentText.setText(content);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        refreshQrView();
    }

    /**
     * When QR is enabled, shows the code with its notice. Otherwise hides the code and shows the
     * app name.
     */
    public void refreshQrView() {
        if (activity.isQrEnabled()) {
            qrImage.setVisibility(View.VISIBLE);
            codeText.setText(getString(R.string.wd_share_qr_notice));
        } else {
            qrImage.setVisibility(View.GONE);
            codeText.setText(R.string.wd_app_name);
        }
    }
}
