/*
 * Fills a vertical share card with a title, verse text, book label, bottom image and QR code taken
 * from the host HomeShareActivity. When a daily verse exists, its book, link, content and image
 * are used. Otherwise the card uses the activity's Bible name, share title, joined verses and left
 * image URL. onResume reloads a newly picked image and reapplies the QR flag through
 * updateVisibility.
 */
package com.calmenia.biblevip.home.share;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.home.activity.HomeShareActivity;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.QRCodeUtils;
import com.calmenia.httplib.dto.bible.VersesDto;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_share_style_five)
public class ShareStyleFiveFragment extends BaseFragment {
    @ViewInject(R.id.title_text)
    public EditText titleText;
    @ViewInject(R.id.ver_code_img)
    public ImageView verCodeImg;
    @ViewInject(R.id.code_text)
    public TextView codeText;
    @ViewInject(R.id.bottom_image)
    public ImageView bottomImage;
    @ViewInject(R.id.share_content_text)
    public EditText shareContentText;
    @ViewInject(R.id.share_bible)
    public TextView shareBible;
    public HomeShareActivity shareActivity;

    @Override
    public void initWidget(View root) {
        super.initWidget(root);
        shareActivity = (HomeShareActivity) getHostActivity();
        verCodeImg.setImageBitmap(QRCodeUtils.createImage(PersonPre.getCommQrCode(), 500, 500, null, 0xFFFFFFFF, 0xFF000000));
        codeText.setText(getString(R.string.wd_share_qr_notice));

        if (shareActivity.getDailyVerse() != null) {
            shareBible.setText(shareActivity.getDailyVerse().getBook());
            titleText.setText(shareActivity.getDailyVerse().getLink());
            shareContentText.setText(shareActivity.getDailyVerse().getContent());
            GlideHelper.showFunctionImg(shareActivity.getDailyVerse().getLimg(), bottomImage);
        } else {
            shareBible.setText(shareActivity.getBibleName());
            titleText.setText(shareActivity.getShareTitle());

            // Each verse is decoded by decodeVerseText and appended with no separator, so two
            // verses appear back to back; an empty verse list leaves the text empty.
            String content = "";
            for (VersesDto verse : shareActivity.getVerses()) {
                content = content + shareActivity.decodeVerseText(verse.getContent());
            }
            shareContentText.setText(content);
            GlideHelper.showFunctionImg(shareActivity.getLeftImageUrl(), bottomImage);
        }
    }

    @Event(value = {R.id.bottom_image})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottom_image:
                shareActivity.showPopup();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the bottom image only when a picked path exists and differs from the default
        // left image.
        if (!TextUtils.isEmpty(shareActivity.getPickedImagePath()) && !shareActivity.getPickedImagePath().equals(shareActivity.getLeftImageUrl())) {
            GlideHelper.showImg(getContext(), shareActivity.getPickedImagePath(), bottomImage, R.drawable.daily_default_horizontal);
        }
        updateVisibility();
    }

    /**
     * With the QR off, the code image is removed and the notice becomes the app name text.
     */
    public void updateVisibility() {
        if (shareActivity.isQrEnabled()) {
            verCodeImg.setVisibility(View.VISIBLE);
            codeText.setText(getString(R.string.wd_share_qr_notice));
        } else {
            verCodeImg.setVisibility(View.GONE);
            codeText.setText(R.string.wd_app_name);
        }
    }
}
