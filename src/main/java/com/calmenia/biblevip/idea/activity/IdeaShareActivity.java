/*
 * Builds a shareable card for one idea from two DTOs passed as intent extras and lets the user
 * save it or send it to WeChat, WeChat Moments or QQ. initWidget fills the card with the author's
 * avatar and nickname, the idea text, the book and chapter title, verse text read from the local
 * Bible store, the source Bible name, the comment list and a download QR code. Each share path
 * follows the same chain: captureShareView renders the card, saveBitmapToFile writes it to one
 * fixed JPEG, and the file path goes to a ShareSDK platform. initWidget must run before any click,
 * because every share action reads the views and DTOs it sets up.
 */
package com.calmenia.biblevip.idea.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.idea.adapter.IdeaShareAdapter;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.QRCodeUtils;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.httplib.dto.IdeaAllDto;
import com.calmenia.httplib.dto.IdeaDetailDto;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_idea_share)
public class IdeaShareActivity extends BaseBibleActivity {
    /**
     * These keys are written by launch and read back in initWidget, so the two must stay in step.
     */
    public static String detailExtraKey = "extraDetail";
    public static String dataExtraKey = "extraData";

    @ViewInject(R.id.share_avatar)
    public ImageView avatarView;

    @ViewInject(R.id.share_nick)
    public TextView nickView;

    @ViewInject(R.id.share_content)
    public TextView contentView;

    @ViewInject(R.id.share_bible)
    public TextView bibleView;

    @ViewInject(R.id.share_bible_text)
    public TextView bibleTextView;

    @ViewInject(R.id.comment_num)
    public TextView commentNumView;

    @ViewInject(R.id.comment_share_list)
    public ListView commentListView;

    @ViewInject(R.id.share_all)
    public ScrollView shareScrollView;

    @ViewInject(R.id.share_qr)
    public ImageView qrView;

    @ViewInject(R.id.share_we_chat)
    public TextView weChatView;

    @ViewInject(R.id.share_circle)
    public TextView circleView;

    @ViewInject(R.id.share_qq)
    public TextView qqView;

    @ViewInject(R.id.share_all_title)
    public TextView shareTitleView;

    @ViewInject(R.id.share_press_text)
    public TextView pressTextView;


    /**
     * Both DTOs are read from the intent in initWidget and are dereferenced there without null
     * checks, so callers must pass both through launch.
     */
    public IdeaDetailDto detailDto;
    public IdeaAllDto allDto;
    public BibleReadDao bibleReadDao;
    public Gson gson;
    public IdeaShareAdapter shareAdapter;

    /**
     * xUtils sends clicks for every listed id to this method; an id with no matching case falls
     * through to default and does nothing.
     */
    @Event(value = {R.id.close_share, R.id.share_we_chat, R.id.share_circle, R.id.share_qq, 2131364194, 2131362528, R.id.save_to_local})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_share:
                finish();
                break;
            case R.id.share_circle:
                // The WeChat check runs synchronously, so when the client is missing only a tip is
                // shown and no capture or file write happens.
                boolean isWeChat = JudgeUtils.isWeixinAvilible(IdeaShareActivity.this);
                if (!isWeChat) {
                    showTipsId(R.string.no_we_chat_notice);
                    return;
                }
                shareToMoments();
                break;
            case R.id.save_to_local:
                // Before Android 10 the image save needs storage permissions. When
                // requestPermissions returns true the method returns, so this tap does not save
                // anything.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    if (getPermissionManager().requestPermissions(
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                        return;
                    }
                }
                // The millisecond timestamp gives each gallery save its own name, bv followed by
                // the current millis and .jpg, unlike shares, which always reuse share.jpg.
                String fileName = "bv" + System.currentTimeMillis() + ".jpg";
                boolean isSave = Tools.saveImg(mContext, captureShareView(), fileName);
                if (isSave) {
                    showTipsText(getString(R.string.photo_save_success));
                } else {
                    showTipsText(getString(R.string.photo_save_failed));
                }
                break;
            case R.id.share_qq:
                // The QQ check reports back through a listener, so shareToQq runs inside the
                // callback and may run after this switch has already returned.
                JudgeUtils.isQQClientAvailable(this, new JudgeUtils.QQInstalledListener() {
                    @Override
                    public void onInstalled(boolean hasInstalled) {
                        if (hasInstalled) {
                            shareToQq();
                        } else {
                            showTipsId(R.string.no_qq_notice);
                        }
                    }
                });
                break;
            case R.id.share_we_chat:
                boolean hasWechat = JudgeUtils.isWeixinAvilible(IdeaShareActivity.this);
                if (!hasWechat) {
                    showTipsId(R.string.no_we_chat_notice);
                    return;
                }
                shareToWeChat();
                break;
            default:
                break;
        }
    }

    /**
     * Chapter id 0 maps to the introduction label; any other id is formatted into chapter_name, so
     * 3 gives chapter_name filled with 3.
     */
    public final String chapterTitle(int chapterId) {
        if (chapterId == 0) {
            return getString(R.string.introduce);
        } else {
            return getString(R.string.chapter_name, chapterId);
        }
    }

    /**
     * The caller receives the result under request code 1039. Both DTOs travel as Serializable
     * extras.
     */
    public static void launch(Activity context, IdeaDetailDto detailDto, IdeaAllDto ideaAllDto) {
        Intent intent = new Intent(context, IdeaShareActivity.class);
        intent.putExtra(dataExtraKey, ideaAllDto);
        intent.putExtra(detailExtraKey, detailDto);
        context.startActivityForResult(intent, 1039);
    }

    // Renders the whole scroll content (not just the visible part) into a bitmap
    public Bitmap captureShareView() {
        // h is the sum of the children's laid-out heights, so the bitmap covers the whole scroll
        // content. The children get an opaque background because RGB_565 has no alpha channel and
        // a fresh bitmap starts black. The colour stays on the children after the capture.
        int h = 0;
        Bitmap bitmap;
        for (int i = 0; i < shareScrollView.getChildCount(); i++) {
            h += shareScrollView.getChildAt(i).getHeight();
            shareScrollView.getChildAt(i).setBackgroundColor(Color.parseColor("#c5c4c8"));
        }
        // This runs only after layout. A width or summed height of 0 makes createBitmap throw
        // IllegalArgumentException.
        bitmap = Bitmap.createBitmap(shareScrollView.getWidth(), h, Bitmap.Config.RGB_565);
        final Canvas canvas = new Canvas(bitmap);
        shareScrollView.draw(canvas);
        return bitmap;
    }


    /**
     * Every share overwrites the same share.jpg. Write errors are printed, and null is returned
     * instead of the File.
     */
    public final File saveBitmapToFile(Bitmap bitmap) {
        // If the downLoadMain directory does not exist, the FileOutputStream constructor throws
        // and the catch returns null.
        File file = new File(AppConstants.downLoadMain + "/" + "share.jpg");
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
            // JPEG at quality 100. compress returns false when encoding fails, and that case also
            // yields null. The stream is flushed before try-with-resources closes it.
            boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            if (!written) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return file;
    }

    /**
     * Capture, write, then share. A null file stops the method with a tip and nothing is shared.
     * After share is called, the current day stamp is stored through saveDailyWordDate without
     * waiting for any share result.
     */
    public final void shareToMoments() {
        Platform wechat = ShareSDK.getPlatform(WechatMoments.NAME);
        Platform.ShareParams params = new Platform.ShareParams();
        params.setShareType(Platform.SHARE_IMAGE);
        Bitmap bitmap = captureShareView();
        File file = saveBitmapToFile(bitmap);
        if (file == null) {
            showTipsText(getString(R.string.photo_save_failed));
            return;
        }
        params.setImagePath(file.getPath());
        params.setTitle("示例应用");
        wechat.share(params);
        PersonPre.saveDailyWordDate(DateStampUtils.absDayTime());
    }

    /**
     * Same sequence as shareToMoments but for the WeChat chat platform. Here the title is set
     * before the capture, which has no effect on the result.
     */
    public final void shareToWeChat() {
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        Platform.ShareParams params = new Platform.ShareParams();
        params.setShareType(Platform.SHARE_IMAGE);
        params.setTitle("示例应用");
        Bitmap bitmap = captureShareView();
        File file = saveBitmapToFile(bitmap);
        if (file == null) {
            showTipsText(getString(R.string.photo_save_failed));
            return;
        }
        params.setImagePath(file.getPath());
        wechat.share(params);
        PersonPre.saveDailyWordDate(DateStampUtils.absDayTime());
    }

    /**
     * Unlike the two WeChat paths, no share type or title is set; only the image path goes to the
     * QQ platform.
     */
    public final void shareToQq() {
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        Platform.ShareParams params = new Platform.ShareParams();
        Bitmap bitmap = captureShareView();
        File file = saveBitmapToFile(bitmap);
        if (file == null) {
            showTipsText(getString(R.string.photo_save_failed));
            return;
        }
        params.setImagePath(file.getPath());
        qq.share(params);
        PersonPre.saveDailyWordDate(DateStampUtils.absDayTime());
    }


    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        bibleReadDao = new BibleReadDao();
        // The QR code encodes the stored share prefix followed by downapp.html, drawn at 600 by
        // 600 pixels in black.
        qrView.setImageBitmap(QRCodeUtils.createImage(PersonPre.getShareQrcode() + "downapp.html", 600, 600, null, 0, Color.BLACK));
        pressTextView.setText(getString(R.string.wd_point_to_download));
        shareTitleView.setText("样例应用·经文想法分享");
        shareAdapter = new IdeaShareAdapter(this);
        commentListView.setFocusable(false);
        commentListView.setAdapter(shareAdapter);
        // The extras must be read before any of the code below, which dereferences allDto and
        // detailDto directly.
        allDto = (IdeaAllDto) getIntent().getSerializableExtra(dataExtraKey);
        detailDto = (IdeaDetailDto) getIntent().getSerializableExtra(detailExtraKey);
        shareAdapter.setList(detailDto.getDiscusses());
        String url = allDto.getAvatar();
        // An empty or null avatar URL falls back to an icon derived from the author's user id.
        url = TextUtils.isEmpty(url) ? NumSetUtils.getUserIcon(allDto.getUserId()) : url;
        GlideHelper.showCircleUserAvatar(url, avatarView);
        nickView.setText(allDto.getNickName());
        contentView.setText(allDto.getContent());
        // The title is the book name, a space, then chapterTitle. For chapter 0 that is the book
        // name followed by the introduction label. Both spans cover the full text: 14 in dip
        // units, because the flag is true, and a colour picked by the dark-mode setting.
        SpannableString titleSp = new SpannableString(String.format("%s %s", allDto.getBookName(), chapterTitle(allDto.getChapterId())));
        titleSp.setSpan(new AbsoluteSizeSpan(14, true), 0, titleSp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleSp.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light)), 0, titleSp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        bibleView.append(titleSp);
        // Verses are added only when that Bible is stored locally and the verse list is non-empty;
        // otherwise the card shows just the title.
        if (bibleReadDao.hasBible(allDto.getBibleId()) && allDto.getVerses() != null && !allDto.getVerses().isEmpty()) {
            bibleView.append("\n");
            // A newline sized at 5dp gives a small gap between the title and the first verse.
            SpannableString space = new SpannableString("\n");
            space.setSpan(new AbsoluteSizeSpan(5, true), 0, space.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            bibleView.append(space);
            for (int i = 0; i < allDto.getVerses().size(); i++) {
                // Each verse is written as its number and a dot, followed by text looked up by the
                // key verse_bookId_chapterId_verse; book 1, chapter 3, verse 16 gives
                // verse_1_3_16. Verses are joined with no separator.
                bibleView.append(String.valueOf(allDto.getVerses().get(i)) + ".");
                bibleView.append(bibleReadDao.getVerseContent(allDto.getBibleId(), "verse_" + allDto.getBookId() + "_" + allDto.getChapterId() + "_" + String.valueOf(allDto.getVerses().get(i))));
            }
        }
        bibleTextView.append(String.format("来源：《%s》 圣经", allDto.getBibleName()));
        // A count of zero hides the counter line completely instead of showing a zero total.
        if (detailDto.getCommentCount() == 0) {
            commentNumView.setVisibility(View.GONE);
        } else {
            commentNumView.setVisibility(View.VISIBLE);
            commentNumView.setText(String.format("共%s条精彩评论", detailDto.getCommentCount()));
        }
        // The QQ button is hidden asynchronously once the check returns. The WeChat check is
        // synchronous and hides both the chat and Moments buttons, since both need the same
        // client.
        JudgeUtils.isQQClientAvailable(this, new JudgeUtils.QQInstalledListener() {
            @Override
            public void onInstalled(boolean hasInstalled) {
                if (!hasInstalled) {
                    qqView.setVisibility(View.GONE);
                }
            }
        });
        if (!JudgeUtils.isWeixinAvilible(IdeaShareActivity.this)) {
            weChatView.setVisibility(View.GONE);
            circleView.setVisibility(View.GONE);
        }
    }
}
