/*
 * Builds a shareable reading-summary card from stored preferences: total reading time, chapter
 * count, the user's avatar, a swipeable background banner and a QR code for the app download page.
 * initWidget fills the card from cached values first, and loadShareQrCode then redraws the QR only
 * if the server returns a different share URL. The click handler snapshots the card container into
 * a bitmap. For WeChat, WeChat Moments and QQ it writes that bitmap to a fixed JPEG file and
 * passes the path to ShareSDK. Saving to the gallery uses Tools.saveImg, and the "more" action
 * inserts the image into MediaStore for a system chooser. Each completed action logs a Firebase
 * event whose "target" value identifies the action.
 */
package com.calmenia.biblevip.mine;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.QRCodeUtils;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.view.ShareCardBackHolder;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.resp.CommonStringResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 我的专区--用户分享
 */
@ContentView(R.layout.activity_user_share)
public class UserShareActivity extends BaseBibleActivity {

    /**
     * Pages are the drawable ids in cardBackgrounds, paged manually. The page indicator is
     * switched to transparent around most captures and then restored.
     */
    @ViewInject(R.id.share_back)
    public ConvenientBanner<Integer> cardBanner;
    // 读了xx天
    @ViewInject(R.id.read_time)
    public TextView readTime;
    // 读了xx章
    @ViewInject(R.id.read_chapter)
    public TextView readChapter;
    //用户头像
    @ViewInject(R.id.user_avatar)
    public ImageView userAvatar;
    // 保存成图片所在区域
    @ViewInject(R.id.share_container)
    public FrameLayout shareContainer;
    /**
     * First drawn from the cached share URL in initWidget, and replaced only when loadShareQrCode
     * receives a different URL.
     */
    @ViewInject(R.id.qr_img)
    public ImageView qrImg;

    /**
     * Holds the two lines of wd_scan_word, with the second line in bold.
     */
    @ViewInject(R.id.share_show_text)
    public TextView shareShowText;
    // 分享到微信
    @ViewInject(R.id.share_we_chat)
    public TextView shareWeChat;
    // 分享到微信朋友圈
    @ViewInject(R.id.share_circle)
    public TextView shareCircle;
    // 分享到QQ
    @ViewInject(R.id.share_qq)
    public TextView shareQq;
    //最外层的layout
    @ViewInject(R.id.all_back)
    public LinearLayout allBack;

    @ViewInject(R.id.user_share_text)
    public TextView userShareText;

    /**
     * Used only in initWidget, to parse the stored user-info JSON.
     */
    public Gson gson;

    /**
     * Asynchronously fetches the share URL. If the result is non-empty and differs from the value
     * in PersonPre, it stores the new value and regenerates the 600x600 QR bitmap with
     * "downapp.html" appended. Errors and failed results are ignored, so the QR drawn from the
     * cached URL stays on screen.
     */
    public final void loadShareQrCode() {

        UserHttpHelper.getInstace(this).getShareUrl(new BaseHttpCallBack<CommonStringResponse>(CommonStringResponse.class, this) {
            @Override
            public void onStarted() {
                // Progress display is switched off before the base onStarted runs for this
                // request.
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onResultSuccess(Object postResult, CommonStringResponse resp) {
                if (!TextUtils.isEmpty(resp.getData())) {
                    // If the URL matches the stored one, nothing is redrawn, because initWidget
                    // already built this exact QR code.
                    if (resp.getData().equals(PersonPre.getShareQrcode())){
                    } else {
                        PersonPre.saveShareQrCode(resp.getData());
                        qrImg.setImageBitmap(QRCodeUtils.createImage(resp.getData() + "downapp.html",
                                600, 600, null, Color.WHITE, Integer.MIN_VALUE));
                    }
                }
            }

            @Override
            public void onResultFail(Object postResult, CommonStringResponse resp) {

            }
        });
    }

    /**
     * Static entry point used by the QQ-installed listener to reach shareToQq on this activity.
     */
    public static void shareQqFromActivity(UserShareActivity activity) {
        activity.shareToQq();
    }

    /**
     * Returns the bitmap from the container's drawing cache, so it reflects whatever the card
     * shows at that moment, including the current banner page and indicator state.
     */
    public Bitmap captureShareBitmap() {
        shareContainer.setDrawingCacheEnabled(true);
        shareContainer.buildDrawingCache();
        return shareContainer.getDrawingCache();
    }

    /**
     * Unlike the WeChat paths, no share type is set here. Only the image path of the freshly
     * written share.jpg is passed.
     */
    public final void shareToQq() {
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        Platform.ShareParams shareParams = new Platform.ShareParams();
        shareParams.setImagePath(saveBitmapToFile(captureShareBitmap()).getPath());
        qq.share(shareParams);
    }

    /**
     * Every call writes to the same share.jpg under AppConstants.downLoadMain, overwriting the
     * previous share image at JPEG quality 100. On IOException the error is only logged and the
     * File is still returned, so the path may point to a missing or older image.
     * Try-with-resources closes the stream in both cases.
     */
    public static File saveBitmapToFile(Bitmap bitmap) {
        File file = new File(AppConstants.downLoadMain + "/share.jpg");
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * xUtils binds this handler to each listed view id. An id without a matching case in the
     * switch does nothing.
     */
    @Event({2131364811, 2131364813, R.id.activity_back, R.id.share_we_chat, R.id.share_circle, R.id.share_qq, R.id.cancel_edit, R.id.save_to_local, R.id.share_more})
    private void onClick(View v) {
        // A new FirebaseUtils is created per click. The "target" codes used below are 1 for
        // WeChat, 2 for Moments, 3 for QQ, 4 for local save and 5 for the system chooser.
        FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
        switch (v.getId()) {
            case R.id.cancel_edit:
            case R.id.activity_back:
                finish();
                break;
            case R.id.save_to_local:
                // The indicator is hidden before the permission check so it is already transparent
                // when captureShareBitmap runs.
                cardBanner.setPageIndicator(new int[]{R.color.transparent, R.color.transparent});
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
                    // Storage permissions are requested only below Android 10. When
                    // requestPermissions returns true, the indicator is restored and the handler
                    // returns without saving or logging.
                    if (getPermissionManager().requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE})){
                        cardBanner.setPageIndicator(new int[]{R.drawable.function_select, R.drawable.function_select_nor});
                        return;
                    }
                }
                // The current time in milliseconds makes each saved file name distinct, unlike the
                // fixed share.jpg used for sharing.
                String fileName = "bv" + System.currentTimeMillis() + ".jpg";
                if (Tools.saveImg(mContext, captureShareBitmap(), fileName)) {
                    showTipsText(getString(R.string.photo_save_success));
                } else {
                    showTipsText(getString(R.string.photo_save_failed));
                }
                cardBanner.setPageIndicator(new int[]{R.drawable.function_select, R.drawable.function_select_nor});

                firebaseUtils.getBundle().putString("target", "4");
                firebaseUtils.doLogEvent("event_me_statistic");
                break;
            case R.id.share_qq:
                // The QQ check reports through a listener, so the capture, share, indicator
                // restore and logging all happen inside the callback. The break below runs without
                // waiting for it.
                JudgeUtils.isQQClientAvailable(this, new JudgeUtils.QQInstalledListener() {
                    @Override
                    public void onInstalled(boolean installed) {
                        if (installed) {
                            cardBanner.setPageIndicator(new int[]{R.color.transparent, R.color.transparent});
                            shareQqFromActivity(UserShareActivity.this);
                            cardBanner.setPageIndicator(new int[]{R.drawable.function_select, R.drawable.function_select_nor});

                            firebaseUtils.getBundle().putString("target", "3");
                            firebaseUtils.doLogEvent("event_me_statistic");
                        } else {
                            showTipsId(R.string.no_qq_notice);
                        }
                    }
                });
                break;
            case R.id.share_we_chat:
                // The WeChat check is synchronous. When WeChat is absent, a tip is shown and
                // nothing is captured or logged.
                if (!JudgeUtils.isWeixinAvilible(this)) {
                    showTipsId(R.string.no_we_chat_notice);
                    return;
                }
                cardBanner.setPageIndicator(new int[]{R.color.transparent, R.color.transparent});
                Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                Platform.ShareParams weChatParams = new Platform.ShareParams();
                weChatParams.setShareType(Platform.SHARE_IMAGE);
                weChatParams.setImagePath(saveBitmapToFile(captureShareBitmap()).getPath());
                wechat.share(weChatParams);
                cardBanner.setPageIndicator(new int[]{R.drawable.function_select, R.drawable.function_select_nor});

                firebaseUtils.getBundle().putString("target", "1");
                firebaseUtils.doLogEvent("event_me_statistic");
                break;
            case R.id.share_circle:
                if (!JudgeUtils.isWeixinAvilible(this)) {
                    showTipsId(R.string.no_we_chat_notice);
                    return;
                }
                cardBanner.setPageIndicator(new int[]{R.color.transparent, R.color.transparent});
                Platform weChatMoments = ShareSDK.getPlatform(WechatMoments.NAME);
                Platform.ShareParams wechatMomentsParams = new Platform.ShareParams();
                wechatMomentsParams.setShareType(Platform.SHARE_IMAGE);
                wechatMomentsParams.setImagePath(saveBitmapToFile(captureShareBitmap()).getPath());
                weChatMoments.share(wechatMomentsParams);
                cardBanner.setPageIndicator(new int[]{R.drawable.function_select, R.drawable.function_select_nor});

                firebaseUtils.getBundle().putString("target", "2");
                firebaseUtils.doLogEvent("event_me_statistic");
                break;
            case R.id.share_more:
                try {
                    // insertImage reads the freshly written share.jpg and returns a content URL
                    // string. An empty result shows data_error instead of the chooser. The
                    // indicator is not hidden for this capture.
                    String url = MediaStore.Images.Media.insertImage(getContentResolver(),
                            saveBitmapToFile(captureShareBitmap()).getPath(), "share_User",
                            "share_img_user");
                    if (!TextUtils.isEmpty(url)) {
                        Uri uri = Uri.parse(url);
                        Intent share = new Intent(Intent.ACTION_SEND);
                        // FLAG_ACTIVITY_NEW_TASK is set on the inner send intent before it is
                        // wrapped by createChooser.
                        share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        share.setType("image/*");
                        share.putExtra(Intent.EXTRA_STREAM, uri);
                        startActivity(Intent.createChooser(share, getString(R.string.share)));
                    } else {
                        showTipsId(R.string.data_error);
                    }

                    // The event is logged whether or not the chooser opened, but is skipped when
                    // insertImage throws FileNotFoundException.
                    firebaseUtils.getBundle().putString("target", "5");
                    firebaseUtils.doLogEvent("event_me_statistic");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        // Portrait is requested, but the current configuration can still be landscape at this
        // point. The block below then limits the outer layout to the shorter screen side, centred
        // horizontally.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        gson = new Gson();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int minDimen = Math.min(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(minDimen, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            allBack.setLayoutParams(layoutParams);
        }

        try {
            // If the stored JSON is missing or unparsable, the exception is caught and the avatar
            // view keeps its layout default.
            UserDto users = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
            GlideHelper.showCircleUserAvatar(this, users.getIcon(), userAvatar);
        }catch (Exception e){
            e.printStackTrace();
        }

        readTime.setText("");
        userShareText.setText(getString(R.string.i_read_in_in_wd_bible));
        // All three parts come from the same total, getReadAllTime plus getReadTime. The day part
        // is appended when formatDate returns text, and the hour part likewise. Minutes are
        // appended only when the day part is empty. For example, day "", hour "3" and minute "20"
        // give "3" hour "20" minute followed by all_read_time. A non-empty day part drops the
        // minutes.
        if (!TextUtils.isEmpty(DateStampUtils.formatDate(PersonalPre.getReadAllTime() + PersonalPre.getReadTime()))) {

            SpannableString s = new SpannableString(DateStampUtils.formatDate(PersonalPre.getReadAllTime() + PersonalPre.getReadTime()));
            // Each number segment is styled at 30dp, bold and dark grey, while the unit strings
            // appended after it keep the view's own style.
            s.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(30)), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//设置字体大小
            s.setSpan(new StyleSpan(Typeface.BOLD), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//设置字体（BOLD,NORMAL,ITALIC）
            s.setSpan(new ForegroundColorSpan(0xFF333333), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//设置字体颜色

            readTime.append(s);
            readTime.append(getString(R.string.day));
        }
        if (!TextUtils.isEmpty(DateStampUtils.formatDateHour(PersonalPre.getReadAllTime() + PersonalPre.getReadTime()))) {
            SpannableString s = new SpannableString(DateStampUtils.formatDateHour(PersonalPre.getReadAllTime() + PersonalPre.getReadTime()));
            s.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(30)), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//设置字体大小
            s.setSpan(new ForegroundColorSpan(0xFF333333), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//设置字体颜色
            s.setSpan(new StyleSpan(Typeface.BOLD), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//设置字体（BOLD,NORMAL,ITALIC）
            readTime.append(s);
            readTime.append(getString(R.string.hour));
        }

        if (!TextUtils.isEmpty(DateStampUtils.formatDateMinus(PersonalPre.getReadAllTime() + PersonalPre.getReadTime())) && TextUtils.isEmpty(DateStampUtils.formatDate(PersonalPre.getReadAllTime() + PersonalPre.getReadTime()))) {
            SpannableString s = new SpannableString(DateStampUtils.formatDateMinus(PersonalPre.getReadAllTime() + PersonalPre.getReadTime()));
            s.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(30)), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//设置字体大小
            s.setSpan(new ForegroundColorSpan(0xFF333333), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//设置字体颜色
            s.setSpan(new StyleSpan(Typeface.BOLD), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//设置字体（BOLD,NORMAL,ITALIC）
            readTime.append(s);
            readTime.append(getString(R.string.minute));
        }
        // The all_read_time suffix is always appended, even when all three parts are empty.
        readTime.append(getString(R.string.all_read_time));

        readChapter.setText("");

        // Chapter total is getReadCount plus the size of getPersonRead. For example, 12 plus a
        // list of 3 displays "15".
        SpannableString s = new SpannableString(String.valueOf(PersonalPre.getReadCount() + PersonalPre.getPersonRead().size()));
        s.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(30)), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//设置字体大小
        s.setSpan(new ForegroundColorSpan(0xFF333333), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//设置字体颜色
        s.setSpan(new StyleSpan(Typeface.BOLD), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//设置字体（BOLD,NORMAL,ITALIC）
        readChapter.append(s);
        readChapter.append(getString(R.string.all_read_chapter));

        // cardBackgrounds is declared further down, but field initializers run during
        // construction, so the array is filled before initWidget uses it.
        cardBanner.setPages(new CBViewHolderCreator() {
            @Override
            public ShareCardBackHolder createHolder() {
                return new ShareCardBackHolder();
            }
        }, Arrays.asList(cardBackgrounds)).setManualPageable(true);
        // This is the normal indicator pair that the click handler restores after each capture.
        cardBanner.setPageIndicator(new int[]{R.drawable.function_select, R.drawable.function_select_nor});

        // The QR is drawn immediately from the cached URL so the card is complete before
        // loadShareQrCode responds.
        qrImg.setImageBitmap(QRCodeUtils.createImage(PersonPre.getShareQrcode() + "downapp.html",
                600, 600, null, Color.WHITE, Integer.MIN_VALUE));
        String text = getString(R.string.wd_scan_word);
        // wd_scan_word must contain a newline. The text before it goes on the first line, and the
        // text after it is shown in bold. Without a newline, texts[1] throws
        // ArrayIndexOutOfBoundsException.
        String[] texts = text.split("\n");
        shareShowText.setText(texts[0] + "\n");
        SpannableString s1 = new SpannableString(texts[1]);
        s1.setSpan(new StyleSpan(Typeface.BOLD), 0, s1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        shareShowText.append(s1);
        loadShareQrCode();

        // The WeChat and Moments buttons are shown only when WeChat is installed. The QQ button is
        // toggled later by its asynchronous listener.
        if (JudgeUtils.isWeixinAvilible(this)) {
            shareWeChat.setVisibility(View.VISIBLE);
            shareCircle.setVisibility(View.VISIBLE);
        }else {
            shareWeChat.setVisibility(View.GONE);
            shareCircle.setVisibility(View.GONE);
        }
        JudgeUtils.isQQClientAvailable(this, new JudgeUtils.QQInstalledListener() {
            @Override
            public void onInstalled(boolean installed) {
                if (installed) {
                    shareQq.setVisibility(View.VISIBLE);
                } else {
                    shareQq.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Applies the same shorter-side width as initWidget in landscape. In any other orientation,
     * the outer layout is reset to fill the parent in both directions.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int minDimen = Math.min(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(minDimen, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            allBack.setLayoutParams(layoutParams);
        } else {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            allBack.setLayoutParams(layoutParams);
        }
    }

    // 用户分享 卡片背景
    public Integer[] cardBackgrounds = new Integer[]{
            R.drawable.my_read_share_one, R.drawable.my_read_share_two, R.drawable.my_read_share_three, R.drawable.my_read_share_four,
            R.drawable.my_read_share_five, R.drawable.my_read_share_six, R.drawable.my_read_share_seven
    };

}
