/*
 * Shows the details of one audio reading passed in through the intent, and makes sure two
 * downloaded data sets exist before playback: the bible text for the item's tid and, when hasPeo
 * is 1, the follow-along voice data for its aid. Tapping the title play button checks each set,
 * and each missing one goes through requestDownloadAuth, whose success callback starts
 * downloadBook (type 1) or downloadVoice (type 3). Each download saves a .7z archive, extracts it,
 * deletes the archive, and then either chains to the voice download or opens VoiceReadActivity and
 * finishes. One progressDialog, built in initWidget, is shared by both downloads, and onDestroy
 * cancels pending requests and closes it.
 */
package com.calmenia.biblevip.read;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lzx.starrysky.StarrySky;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.bibletools.BibleTTfTools;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.mine.feedback.FeedbackActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DeviceUuidFactory;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FileUtil;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Z7ExtractFile;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.VoiceListItemDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_voice_detail_intro)
public class VoiceDetailIntroActivity extends BaseBibleActivity {

    /**
     * Intent extra key: start stores the VoiceListItemDto under it and initWidget reads it back
     * with getSerializableExtra.
     */
    public static String EXTRA_DATA = "extraData";

    @ViewInject(R.id.data_provider)
    public TextView dataProviderText;

    @ViewInject(R.id.voice_intro)
    public TextView voiceIntroText;

    @ViewInject(R.id.voice_copyright)
    public TextView voiceCopyrightText;

    @ViewInject(R.id.intro_show_container)
    public LinearLayout introContainer;

    @ViewInject(R.id.copyright_container)
    public LinearLayout copyrightContainer;

    @ViewInject(R.id.bible_warn_text)
    public TextView bibleWarnText;

    @ViewInject(R.id.voice_img)
    public ImageView voiceImage;

    @ViewInject(R.id.voice_name)
    public TextView voiceNameText;

    @ViewInject(R.id.voice_bible)
    public TextView voiceBibleText;


    @ViewInject(R.id.title_play)
    public LinearLayout titlePlayContainer;

    /**
     * Read from the intent in initWidget; every click handler and download reads it, so the
     * activity must be launched with the extra, as start does.
     */
    public VoiceListItemDto voiceItem;

    /**
     * Created by initProgressDialog at the end of initWidget; both downloads call show on it, so
     * no download can begin before initWidget has run.
     */
    public ProgressDialog progressDialog;


    //下载状态
    public Callback.Cancelable bookDownloadCallback, voiceDownloadCallback;

    /**
     * The item travels as a Serializable extra, matching the cast in initWidget.
     */
    public static void start(Context context, VoiceListItemDto itemDto) {
        Intent intent = new Intent(context, VoiceDetailIntroActivity.class);
        intent.putExtra(EXTRA_DATA, itemDto);
        context.startActivity(intent);
    }

    @Event({R.id.activity_back, R.id.data_provider, R.id.title_play})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.data_provider:
                // With no provider link the tap does nothing, which matches initWidget drawing the
                // arrow only when a link exists.
                if (!TextUtils.isEmpty(voiceItem.getProviderLink())) {
                    PublicWebActivity.startWithHasDown(this, voiceItem.getProviderLink(), false);
                }
                break;
            case R.id.title_play:
                BibleReadDao dao = new BibleReadDao();
                // When the local bible for tid is not ready, this asks for download rights with
                // type 1. downloadBook checks the voice data again after extracting, so one tap
                // can chain both downloads.
                boolean isInitBible = dao.initDbNo(voiceItem.getTid());
                if (!isInitBible) {
                    requestDownloadAuth(1, 1);
                    return;
                }
                // Voice data matters only when hasPeo is 1. It counts as outdated when the saved
                // version is below the item's version or the <aid>.db file is missing; for
                // example, saved 2 against item 3 gives 2 < 3, so it downloads again even if the
                // file exists.
                if (voiceItem.getHasPeo() == 1
                        && (PersonPre.getVoiceDataVersion(voiceItem.getAid()) < voiceItem.getVersion() || !FileUtil.fileExit(DownloadUtils.downVoiceFollow + "/" + voiceItem.getAid() + ".db"))) {
                    requestDownloadAuth(1, 3);
                    return;
                }
                // setResult(RESULT_OK) happens only on this direct path; the download paths open
                // the reader and finish without setting a result.
                VoiceReadActivity.startVoiceRead(mContext, voiceItem, 1, 1);
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    /**
     * The dark preference picks the Holo dark theme. The dialog cannot be cancelled by back or
     * outside taps, and its max of 100 matches the percentage that onLoading computes.
     */
    public final void initProgressDialog() {
        if (PersonPre.getDark()) {
            progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_DARK);
        } else {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.setMax(100);
        progressDialog.setMessage(getString(R.string.setting_voice_word_data));
        progressDialog.setCanceledOnTouchOutside(false);
    }

    public final void downloadVoice(final int readStyle) {
        DownloadUtils.getVoiceUrl(voiceItem.getAid());
        String zip = voiceItem.getVersion() + "";
        String downLoadMain = AppConstants.downLoadMain;
        String readInFile = voiceItem.getAid();
        progressDialog.setMessage(getString(R.string.initialization_word_file));
        progressDialog.show();
        // The version number goes into the query string, so each data version is requested under
        // its own URL.
        RequestParams params = new RequestParams(DownloadUtils.getVoiceUrl(voiceItem.getAid()) + "?version=" + voiceItem.getVersion());
        params.setHeader("Referer", "http://app.example");
        // Saved as <aid>.7z under downLoadMain; onSuccess extracts this file and then deletes it.
        params.setSaveFilePath(downLoadMain + "/" + voiceItem.getAid() + ".7z");
        voiceDownloadCallback = x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Converts bytes to a percentage: total 2,000,000 and current 500,000 give
                // 500,000*100/2,000,000 = 50. An unknown or zero total shows 0 and avoids dividing
                // by zero.
                progressDialog.setProgress(total > 0 ? (int) (current * 100 / total) : 0);
            }

            @Override
            public void onSuccess(File result) {
                // Cleared so onDestroy does not cancel a request that has already finished.
                voiceDownloadCallback = null;
                // Extracts into downVoiceFollow, the folder where onClick and downloadBook look
                // for <aid>.db.
                Z7ExtractFile.extractFile(mContext, result.getPath(), DownloadUtils.downVoiceFollow, new Z7ExtractFile.ExtractFileListener() {
                    @Override
                    public void onSucceed() {
                        // The version is saved only after extraction succeeds. A failed
                        // extraction skips this, so the next onClick still sees the data as
                        // outdated.
                        PersonPre.saveVoiceDataVersion(voiceItem.getAid(), voiceItem.getVersion());
                        progressDialog.dismiss();
                        DownloadUtils.deleteFile(result.getPath());
                        // readStyle is passed through from requestDownloadAuth, so a chain started
                        // from downloadBook keeps its reading mode.
                        VoiceReadActivity.startVoiceRead(mContext, voiceItem, 1, readStyle);
                        finish();
                    }

                    @Override
                    public void onError() {
                        // The archive is removed on failure too. The saved version stays
                        // unchanged, so the next tap tries the download again.
                        DownloadUtils.deleteFile(result.getPath());
                        progressDialog.dismiss();
                        showTipsText(getString(R.string.data_error));
                    }
                });
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure only shows a tip and closes the dialog; the user must tap play
                // again to retry.
                showTipsText(getString(R.string.network_error));
                progressDialog.dismiss();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }
        });

    }

    /**
     * @param readStyle 阅读模式
     */
    public final void downloadBook(final int readStyle) {
        // Looks up the bible entry for tid, which supplies the archive URL and an optional font.
        BibleReadDao dao = new BibleReadDao();
        BibleV2ItemDto bibleV2ItemDto = dao.getBibleV2ItemDto(voiceItem.getTid());
        // The typeface download starts only when the entry names a font file.
        if (!TextUtils.isEmpty(bibleV2ItemDto.getTtf())) {
            BibleTTfTools.downloadBibleTypeface(bibleV2ItemDto);
        }
        RequestParams params = new RequestParams(bibleV2ItemDto.getDownUrl());
        params.setHeader("Referer", "http://app.example");
        // Saved as <tid>.7z in the same folder as voice archives; the different id keeps the two
        // names apart.
        params.setSaveFilePath(AppConstants.downLoadMain + "/" + voiceItem.getTid() + ".7z");
        progressDialog.setMessage(getString(R.string.setting_voice_word_data));
        progressDialog.show();
        bookDownloadCallback = x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                progressDialog.setProgress(total > 0 ? (int) (current * 100 / total) : 0);
            }

            @Override
            public void onSuccess(File result) {
                bookDownloadCallback = null;
                // Extracts into downBook, the bible text folder.
                Z7ExtractFile.extractFile(mContext, result.getPath(), DownloadUtils.downBook, new Z7ExtractFile.ExtractFileListener() {
                    @Override
                    public void onSucceed() {
                        DownloadUtils.deleteFile(result.getPath());
                        // Resetting to 0 matters because the same dialog is reused by
                        // downloadVoice, which does not reset it before showing.
                        progressDialog.setProgress(0);
                        progressDialog.dismiss();
                        // The same voice-data test as in onClick. When the voice data is still
                        // needed, this chains into the type 3 request with the same readStyle
                        // instead of opening the reader.
                        if (voiceItem.getHasPeo() == 1
                                && (PersonPre.getVoiceDataVersion(voiceItem.getAid()) < voiceItem.getVersion()
                                || !FileUtil.fileExit(DownloadUtils.downVoiceFollow + "/" + voiceItem.getAid() + ".db"))) {
                            requestDownloadAuth(readStyle, 3);
                            return;
                        }
                        VoiceReadActivity.startVoiceRead(mContext, voiceItem, 1, readStyle);
                        finish();
                    }

                    @Override
                    public void onError() {
                        // On extraction failure the archive is deleted and the bible stays
                        // uninitialized, so the next tap starts from the type 1 request again.
                        DownloadUtils.deleteFile(result.getPath());
                        progressDialog.setProgress(0);
                        progressDialog.dismiss();
                        showTipsText(getString(R.string.data_error));
                    }
                });
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showTipsText(getString(R.string.network_error));
                progressDialog.dismiss();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }
        });
    }

    /**
     * @param readStyle 阅读模式
     * @param type      1 圣经；3 录音
     */
    public final void requestDownloadAuth(final int readStyle, final int type) {
        // Identifies the caller by user ID when logged in, else by device UUID. It also sends the
        // current language ISO code, "a200" for tablets or "a100" otherwise, and the app version
        // name with "/b" appended. The aid is sent for both types.
        UserHttpHelper.getInstace(this).getBibleDown(type, voiceItem.getAid(), !TextUtils.isEmpty(PersonPre.getUserID()) ? PersonPre.getUserID() : DeviceUuidFactory.getInstance(this).getDeviceUuid(),
                LanguageUtil.getNowIso(PersonPre.getSystemLanguage()), JudgeUtils.isPad(this) ? "a200" : "a100", getPackageInfo().versionName + "/b", new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                    @Override
                    public void onResultSuccess(Object result, CommonResponse response) {
                        // Only success is handled here. Type picks the download, and any value
                        // other than 1 or 3 does nothing.
                        if (type == 1) {
                            //去下载圣经
                            downloadBook(readStyle);
                        } else if (type == 3) {
                            //去下载音频
                            downloadVoice(readStyle);
                        }
                    }
                });
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        voiceItem = (VoiceListItemDto) getIntent().getSerializableExtra(EXTRA_DATA);
        dataProviderText.setText(voiceItem.getProviders());
        if (!TextUtils.isEmpty(voiceItem.getProviderLink())) {
            // setCompoundDrawables uses the drawable's own bounds, so they are set to its
            // intrinsic size first; without this the arrow would not be drawn at its intended
            // size.
            Drawable rightDrawable = ContextCompat.getDrawable(this, R.drawable.me_data_more);
            rightDrawable.setBounds(0, 0,
                    rightDrawable.getIntrinsicWidth(), rightDrawable.getIntrinsicHeight());
            dataProviderText.setCompoundDrawables(null, null, rightDrawable, null);
        }
        if (TextUtils.isEmpty(voiceItem.getSummary())) {
            introContainer.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(voiceItem.getCopyright())) {
            copyrightContainer.setVisibility(View.GONE);
        }
        // Logs a page-view analytics event carrying the item's id and name.
        FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
        firebaseUtils.getBundle().putString("dataid", voiceItem.getId());
        firebaseUtils.getBundle().putString("title", voiceItem.getAname());
        firebaseUtils.doLogEvent("page_audio_details_infos");

        // Loads the icon with a corner radius of 5.
        GlideHelper.showCornerImg(voiceItem.getIcon(), 5, voiceImage, 0, 0);
        voiceNameText.setText(voiceItem.getAname());
        voiceBibleText.setText(voiceItem.getTn());
        voiceIntroText.setText(voiceItem.getSummary());
        voiceCopyrightText.setText(voiceItem.getCopyright());
        // The notice is built as: start text, a newline, a tappable permission link, " or ", then
        // a tappable closing link.
        bibleWarnText.setText(getString(R.string.translate_notice_start) + "\n");
        SpannableString sbUrl = new SpannableString(getString(R.string.bible_use_permission));
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // Opens feedback preselected with choice 8; the second link below uses choice 9.
                FeedbackActivity.startWithChoose(VoiceDetailIntroActivity.this, 8);
            }

            @Override
            public void updateDrawState(TextPaint textPaint) {
                super.updateDrawState(textPaint);
                // Drops the default underline and uses the app's link colour so the spans look
                // like inline links.
                textPaint.setUnderlineText(false);
                textPaint.setColor(ContextCompat.getColor(VoiceDetailIntroActivity.this, R.color.link_color));
            }
        };
        sbUrl.setSpan(clickableSpan, 0, sbUrl.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        bibleWarnText.append(sbUrl);
        bibleWarnText.append(" " + getString(R.string.or) + " ");
        SpannableString sbEmail = new SpannableString(getString(R.string.translate_notice_end));
        sbEmail.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                FeedbackActivity.startWithChoose(VoiceDetailIntroActivity.this, 9);
            }

            @Override
            public void updateDrawState(TextPaint textPaint) {
                super.updateDrawState(textPaint);
                textPaint.setUnderlineText(false);
                textPaint.setColor(ContextCompat.getColor(VoiceDetailIntroActivity.this, R.color.link_color));
            }
        }, 0, sbEmail.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        bibleWarnText.append(sbEmail);
        // ClickableSpan only receives taps when the TextView has a LinkMovementMethod.
        bibleWarnText.setMovementMethod(LinkMovementMethod.getInstance());
        // The play button in the title is hidden when StarrySky.with().isPlaying() returns true.
        if (StarrySky.with().isPlaying()) {
            titlePlayContainer.setVisibility(View.GONE);
        }
        // Runs last so the dialog exists before any click can start a download.
        initProgressDialog();
    }

    @Override
    public void onDestroy() {
        // Cancels unfinished downloads so their callbacks do not touch the dialog or start
        // activities after this screen is gone.
        if (bookDownloadCallback != null) {
            bookDownloadCallback.cancel();
            bookDownloadCallback = null;
        }
        if (voiceDownloadCallback != null) {
            voiceDownloadCallback.cancel();
            voiceDownloadCallback = null;
        }
        // Dismissing a dialog that is still showing avoids leaking its window when the activity is
        // destroyed mid-download.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }


}
