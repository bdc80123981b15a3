/*
 * Builds a share card that shows a Bible verse, its book and title, a bottom picture and a QR
 * code, all taken from the host HomeShareActivity. initWidget uses the host's daily verse when
 * there is one, and otherwise its book name, share title and verse list. onResume then swaps in a
 * newly picked picture and reapplies the host's QR switch. Tapping the bottom picture asks the
 * host to open its popup, so the host owns both the data and the choice of picture.
 */
package com.calmenia.biblevip.home.share;

import android.graphics.Color;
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

@ContentView(R.layout.fragment_share_style_four)
public class ShareStyleFourFragment extends BaseFragment {

    @ViewInject(R.id.title_text)
    public EditText titleText;
    @ViewInject(R.id.share_bible)
    public TextView shareBible;
    @ViewInject(R.id.share_content_text)
    public EditText shareContentText;
    @ViewInject(R.id.hor_code_img)
    public ImageView codeImage;
    @ViewInject(R.id.bottom_image)
    public ImageView bottomImage;
    @ViewInject(R.id.hor_share_code_text)
    public TextView codeText;

    public HomeShareActivity activity;

    /**
     * xUtils binds this handler to the bottom picture only, so the id check always matches here.
     */
    @Event(R.id.bottom_image)
    private void onClick(View view) {
        if (view.getId() == R.id.bottom_image) {
            activity.showPopup();
        }
    }

    @Override
    public void initWidget(View root) {
        super.initWidget(root);
        activity = (HomeShareActivity) getHostActivity();

        // Draws the PersonPre code string into a 500 by 500 bitmap, passing white and black.
        // refreshQrView can later hide this code or replace the caption set on the next line.
        codeImage.setImageBitmap(QRCodeUtils.createImage(PersonPre.getCommQrCode(),500,500,null,Color.WHITE,Color.BLACK));
        codeText.setText(getString(R.string.wd_share_qr_notice));
        if (activity.getDailyVerse() != null) {
            shareBible.setText(activity.getDailyVerse().getBook());
            titleText.setText(activity.getDailyVerse().getLink());
            shareContentText.setText(activity.getDailyVerse().getContent());
            GlideHelper.showFunctionImg(activity.getDailyVerse().getLimg(), bottomImage);
        } else {
            shareBible.setText(activity.getBibleName());
            titleText.setText(activity.getShareTitle());
            // Decoded verse texts are joined with no separator, so verses "A" and "B" give "AB".
            // An empty verse list leaves the content as an empty string.
            String content ="";
            for (VersesDto versesDto : activity.getVerses()) {
                content += activity.decodeVerseText(versesDto.getContent());
            }
            shareContentText.setText(content);
            GlideHelper.showFunctionImg(activity.getLeftImageUrl(), bottomImage);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A picked path replaces the picture only when it is non-empty and differs from the left
        // image URL loaded in initWidget. Otherwise the picture loaded there stays.
        if (!TextUtils.isEmpty(activity.getPickedImagePath()) && !activity.getPickedImagePath().equals(activity.getLeftImageUrl())) {
            GlideHelper.showImg(getContext(), activity.getPickedImagePath(), bottomImage, R.drawable.daily_default_horizontal);
        }
        refreshQrView();
    }

    /**
     * When the host enables QR, shows the code with its notice caption. Otherwise hides the code
     * and shows the app name, so the caption never refers to a hidden code.
     */
    public void refreshQrView() {
        if (activity.isQrEnabled()) {
            codeImage.setVisibility(View.VISIBLE);
            codeText.setText(getString(R.string.wd_share_qr_notice));
        } else {
            codeImage.setVisibility(View.GONE);
            codeText.setText(R.string.wd_app_name);
        }
    }
}
