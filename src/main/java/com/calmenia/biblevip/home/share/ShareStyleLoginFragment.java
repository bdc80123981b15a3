/*
 * Builds a dark share card with verse text, a source line, the signed-in user's avatar and name,
 * and a QR code, and renders that card to a bitmap on request. initWidget fills the text from the
 * host's daily verse, or, when there is none, from its book name, share title and verse list. It
 * also reads the user from PersonPre. captureScreenshot redraws the code in place and does not
 * restore it, so the card keeps whichever code it drew last.
 */
package com.calmenia.biblevip.home.share;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.home.activity.HomeShareActivity;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.QRCodeUtils;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.dto.bible.VersesDto;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_share_style_login)
public class ShareStyleLoginFragment extends BaseFragment {

    @ViewInject(R.id.login_img)
    public ImageView imageView;
    @ViewInject(R.id.share_code)
    public ImageView codeImage;
    @ViewInject(R.id.share_all)
    public ScrollView shareImage;
    @ViewInject(R.id.focus_edit)
    public EditText focusEdit;
    @ViewInject(R.id.share_bible)
    public TextView shareBible;
    @ViewInject(R.id.share_content)
    public EditText shareContent;
    @ViewInject(R.id.login_name)
    public TextView loginNameText;

    @ViewInject(R.id.code_text)
    public TextView codeText;

    public HomeShareActivity activity;

    /**
     * When isfx is true the capture draws getWxShareQrCode, and otherwise getCommQrCode, both on
     * the same light colour.
     */
    public Bitmap captureScreenshot(boolean isfx) {
        if (isfx) {
            codeImage.setImageBitmap(QRCodeUtils.createImage(PersonPre.getWxShareQrCode(),500,500,null,0xfff3dfb8,Color.BLACK));
        } else {
            codeImage.setImageBitmap(QRCodeUtils.createImage(PersonPre.getCommQrCode(),500,500,null,0xfff3dfb8,Color.BLACK));
        }
        // Moving focus to focusEdit takes focus away from the editable verse field before the card
        // is drawn.
        focusEdit.setFocusable(true);
        focusEdit.requestFocus();
        // The height is the sum of the ScrollView's children, so the bitmap covers all of the
        // content and not just the visible part. For example, a 1080 px wide view with one 2400 px
        // child gives a 1080 by 2400 bitmap. With no children or zero heights, h stays 0 and
        // Bitmap.createBitmap throws IllegalArgumentException.
        int h = 0;
        for (int i = 0; i < shareImage.getChildCount(); i++) {
            h += shareImage.getChildAt(i).getHeight();
            // RGB_565 has no alpha channel, so each child first gets an opaque dark fill.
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
        // Starts with the common code. captureScreenshot may later replace it.
        codeImage.setImageBitmap(QRCodeUtils.createImage(PersonPre.getCommQrCode(),500,500,null,0xfff3dfb8,Color.BLACK));

        if (activity.getDailyVerse() != null) {
            // The label is get_at, a bar, then the bible string and the book name, for example "X
            // | Y Genesis".
            shareBible.setText(String.format("%s | %s %s", getString(R.string.get_at), getString(R.string.bible), activity.getDailyVerse().getBook()));
            // The verse link follows the content after a double dash, for example "text——link".
            shareContent.setText(activity.getDailyVerse().getContent() + "——" + activity.getDailyVerse().getLink());
        } else {
            shareBible.setText(String.format("%s | %s %s", getString(R.string.get_at), getString(R.string.bible), activity.getBibleName()));
            String content = "";
            // Decoded verses are joined with no separator before the share title is appended. An
            // empty list leaves only "——" and the title.
            for (VersesDto versesDto : activity.getVerses()) {
                content += activity.decodeVerseText(versesDto.getContent());
            }
            shareContent.setText(content + "——" + activity.getShareTitle());
        }

        // With no stored user ID, the default head image shows and the name is hidden.
        if (TextUtils.isEmpty(PersonPre.getUserID())) {
            imageView.setImageResource(R.drawable.me_feedback_myhead_light);
            loginNameText.setVisibility(View.GONE);
        } else {
            Gson gson = new Gson();
            // Malformed or missing user JSON makes fromJson throw or return null, and the later
            // getter call then fails. Either error is caught and logged, and the avatar and name
            // stay as the layout set them.
            try {
                UserDto userDto = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
                GlideHelper.showCircleUserAvatar(userDto.getIcon(), imageView);
                loginNameText.setText(userDto.getNickName());
                loginNameText.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshQrView();
    }


    /**
     * In this style the enabled caption is wd_text_share_notice. When QR is disabled, the app name
     * replaces it.
     */
    public void refreshQrView() {
        if (activity.isQrEnabled()) {
            codeImage.setVisibility(View.VISIBLE);
            codeText.setText(getString(R.string.wd_text_share_notice));
        } else {
            codeImage.setVisibility(View.GONE);
            codeText.setText(R.string.wd_app_name);
        }
    }
}
