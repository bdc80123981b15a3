/*
 * Builds a share card for a study group and sends it out as an image or a link. The card holds the
 * current user's avatar and nickname, the group id, an invitation line and a QR code for an invite
 * URL. initWidget takes the group from the shared data messenger under "dto", builds the URL from
 * the stored base address, the gid and the current time, and fills the card. Each button press
 * renders the card to a bitmap and then sends it by intent, saves it, or gives it to ShareWXUtils.
 * Across recreation the group survives as JSON in the saved state.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.QRCodeUtils;
import com.calmenia.biblevip.utils.ShareWXUtils;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.httplib.dto.BibleStudyGroupDto;
import com.calmenia.httplib.dto.UserDto;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_bible_study_group_share)
public class BibleStudyGroupShareActivity extends BaseBibleActivity {

    @ViewInject(R.id.img_share_logo_name)
    public ImageView shareLogo;
    @ViewInject(R.id.layout_share_card)
    public FrameLayout shareCard;
    @ViewInject(R.id.img_user_heard)
    public ImageView userAvatar;
    @ViewInject(R.id.tv_group_name)
    public TextView groupName;
    @ViewInject(R.id.tv_group_id)
    public TextView groupId;
    @ViewInject(R.id.tv_share_label)
    public TextView shareLabel;
    @ViewInject(R.id.scan_qr)
    public ImageView qrImage;

    /**
     * Taken from the data messenger; when it is null initWidget returns before filling any view.
     */
    public BibleStudyGroupDto group;
    /**
     * Invite link drawn as the QR code, and sent as text when the gallery insert gives no path.
     */
    public String url;

    @SuppressLint({"StringFormatInvalid", "StringFormatMatches"})
    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        group = (BibleStudyGroupDto) dataM.getData("dto");
        if (group == null) return;
        // The time parameter is the current moment formatted by DateStampUtils, so every call to
        // initWidget yields a new URL.
        url = PersonPre.getStudyGroupShareUrl() + "studygroupqr.html?app=1&gid=" + group.getGid() + "&time=" + DateStampUtils.formatUnixTime0(System.currentTimeMillis());
        Log.d("test", url);
        shareLogo.setImageResource(R.mipmap.group_share_wd_logo);
        String icon = NumSetUtils.getUserIcon(PersonPre.getUserID());
        GlideHelper.showCircleUserAvatar(mContext, icon, userAvatar);
        UserDto dd = new Gson().fromJson(PersonPre.getUserInfo(), UserDto.class);
        // This view shows the current user's nickname, parsed from the stored user-info JSON, not
        // the group title.
        groupName.setText(dd.getNickName());
        groupId.setText("小组id:" + group.getGid());
        // Titles longer than 12 characters are cut: a 15-character title keeps its first 12 and
        // gains "...", and 12 or fewer are kept whole.
        String title = group.getTitle().length() <= 12 ?
                group.getTitle() : group.getTitle().substring(0, 12) + "...";
        // The literal text groupName in the string resource is replaced by the shortened title.
        String hint = getString(R.string.group_invite_to_join).replace("groupName", title);
        shareLabel.setText(hint);
        // The view and the QR bitmap are both 180dp square, so the code is shown at its generated
        // size.
        LinearLayout.LayoutParams aparams = new LinearLayout.LayoutParams(Tools.dip2px(this, 180), Tools.dip2px(this, 180));
        qrImage.setLayoutParams(aparams);
        qrImage.setImageBitmap(QRCodeUtils.createQRImage(url, Tools.dip2px(this, 180), Tools.dip2px(this, 180)));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Reads the card through the view drawing cache; only the share_copy path uses it.
     */
    public final Bitmap captureCard() {
        shareCard.setDrawingCacheEnabled(true);
        shareCard.buildDrawingCache();
        return shareCard.getDrawingCache();
    }

    @Event({R.id.share_more, R.id.share_circle, R.id.share_qq, R.id.share_we_chat, R.id.share_copy, R.id.activity_back})
    private void onClick(View v) {
        // The card is rendered at its current width and height on every press, the back button
        // included.
        Bitmap bitmap = Tools.layoutToBitmap(shareCard, shareCard.getWidth(), shareCard.getHeight());
        ShareWXUtils shareUtils = new ShareWXUtils(this);
        shareUtils.setImageBitmap(bitmap);
        switch (v.getId()) {
            case R.id.share_more:
                // Inserts the bitmap into the device gallery; the returned path becomes the stream
                // Uri.
                String insertedPath = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null);
                Uri u = insertedPath == null ? null : Uri.parse(insertedPath);
                Intent intent = new Intent(Intent.ACTION_SEND);
                // The card goes as the stream when the gallery insert returns a path; otherwise
                // the invite link goes as text, so the intent always has a type to match.
                if (u != null) {
                    intent.putExtra(Intent.EXTRA_STREAM, u);
                    intent.setType("image/*");
                } else {
                    intent.putExtra(Intent.EXTRA_TEXT, url);
                    intent.setType("text/plain");
                }
                startActivity(intent);
                break;
            case R.id.share_copy:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    // Before Android Q the storage permissions are requested first; when
                    // requestPermissions returns true this press ends without saving.
                    boolean b = getPermissionManager().requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
                    if (b) return;
                }
                // The file is named "bv", then the current milliseconds, then ".png".
                String nn = System.currentTimeMillis() + ".png";
                nn = "bv" + nn;
                boolean r = Tools.saveImg(this, captureCard(), nn);
                if (r) {
                    showTipsText(getString(R.string.photo_save_success));
                } else {
                    showTipsText(getString(R.string.photo_save_failed));
                }
                break;
            case R.id.share_qq:
                // The client check reports back in a callback, so the image is shared, or the
                // notice shown, after this case has already returned.
                JudgeUtils.isQQClientAvailable(this, new JudgeUtils.QQInstalledListener() {
                    @Override
                    public void onInstalled(boolean isInstalled) {
                        if (!isInstalled) {
                            showTipsText(getString(R.string.no_qq_notice));
                        } else {
                            shareUtils.shareImage(2);
                        }
                    }
                });
                break;
            case R.id.share_circle:
                // share_circle and share_we_chat run the same check and differ only in the number
                // passed to shareImage.
                if (!JudgeUtils.isWeixinAvilible(this)) {
                    showTipsText(getString(R.string.no_we_chat_notice));
                    break;
                }
                shareUtils.shareImage(1);
                break;
            case R.id.share_we_chat:
                if (!JudgeUtils.isWeixinAvilible(this)) {
                    showTipsText(getString(R.string.no_we_chat_notice));
                    break;
                }
                shareUtils.shareImage(0);
                break;
            case R.id.activity_back:
                finish();
                break;
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reads the keys written by onSaveInstanceState and puts the group back under "dto", so
        // the initWidget call below finds it; that call also rebuilds url with a new time.
        String dd = (String) savedInstanceState.getSerializable("dto");
        String u = (String) savedInstanceState.getSerializable("url");
        group = new Gson().fromJson(dd, BibleStudyGroupDto.class);
        dataM.putData("dto", group);
        initWidget(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The group is stored as a JSON string, and onRestoreInstanceState parses it back with
        // Gson.
        outState.putSerializable("dto", new Gson().toJson(group));
        outState.putSerializable("url", url);
    }
}
