/*
 * Shows the details of one downloadable annotation book and lets the user download, update, show
 * or hide, or delete it. initWidget looks up the record by the id from the intent and reads the
 * saved list of selected ids from PersonPre as a JSON array. It also reads the local summary from
 * AnnotationDao: an empty summary id selects the download panel, otherwise the action panel with
 * join, update and delete. Download and update both fetch a rar archive with xUtils into
 * DownloadUtils.downAnnotation, unpack it there and delete the archive. They then set result 2003
 * and post a "down_annotation_do" MessageEvent on EventBus. The static useItClickListener is state
 * shared between the launcher and this screen: set by launchWithListener, read by initWidget and
 * used once by the use-it tap.
 */
package com.calmenia.biblevip.home.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.mine.feedback.FeedbackActivity;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.RarUtil;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.dao.AnnotationDao;
import com.calmenia.biblevip.utils.dao.AnnotationListDao;
import com.calmenia.httplib.dto.AnnotationSumDto;
import com.calmenia.httplib.dto.bible.BibleAnnotationDto;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_bible_detail)
public class AnnotationBookDetailActivity extends BaseBibleActivity {

    /**
     * Intent extra key; despite its name, the value is looked up as an annotation id through
     * AnnotationListDao in initWidget.
     */
    public static String EXTRA_BIBLE_ID = "extraBibleId";

    @ViewInject(R.id.introduce_text)
    public TextView introduceText;
    @ViewInject(R.id.bible_copyright)
    public TextView bibleCopyright;
    @ViewInject(R.id.top_title)
    public TextView topTitle;
    @ViewInject(R.id.copyright_title)
    public TextView copyrightTitle;
    @ViewInject(R.id.bible_warn_text)
    public TextView warnText;

    @ViewInject(R.id.down_container)
    public FrameLayout downContainer;
    @ViewInject(R.id.down_progress)
    public ProgressBar downProgress;
    @ViewInject(R.id.down_word)
    public TextView downWord;

    @ViewInject(R.id.trans_do_container)
    public LinearLayout transDoContainer;
    @ViewInject(R.id.join_translate)
    public TextView joinTranslate;
    @ViewInject(R.id.translate_update)
    public TextView translateUpdate;
    @ViewInject(R.id.update_line)
    public View updateLine;
    @ViewInject(R.id.delete_bible)
    public TextView deleteBible;

    @ViewInject(R.id.data_provider)
    public TextView dataProvider;
    @ViewInject(R.id.data_container)
    public FrameLayout dataContainer;

    @ViewInject(R.id.use_it_container)
    public LinearLayout useItContainer;
    /**
     * Both DAOs are created fresh in initWidget: the list DAO gives the remote record, the other
     * gives the local summary of what is already downloaded.
     */
    public AnnotationListDao annotationListDao;
    public AnnotationDao annotationDao;
    /**
     * Null only if the lookup failed, in which case initWidget finishes before any tap can reach
     * onClick.
     */
    public BibleAnnotationDto annotation;
    public String annotationId;
    /**
     * Ids of annotations the user has joined, seeded from PersonPre in initWidget; its membership
     * of annotationId decides the join button's text, selection and whether delete is offered.
     */
    public List<String> selectedIds = new ArrayList<>();
    public Gson gson;

    /**
     * Static, so it outlives the screen and is shared by every instance; it is cleared either by a
     * plain launch or when the use-it tap consumes it.
     */
    public static View.OnClickListener useItClickListener;


    /**
     * Opens the screen with request code 1009; the caller receives result 2003 after a successful
     * download or update.
     */
    public static void launch(Activity activity, String bibleId) {
        Intent intent = new Intent(activity, AnnotationBookDetailActivity.class);
        intent.putExtra(EXTRA_BIBLE_ID, bibleId);
        activity.startActivityForResult(intent, 1009);
        // The listener is static and is read in initWidget to decide whether the use-it button
        // shows, so a plain launch must clear whatever an earlier launchWithListener left behind.
        useItClickListener = null;
    }

    public static void launchWithListener(Activity activity, String bibleId, View.OnClickListener onClickListener) {
        Intent intent = new Intent(activity, AnnotationBookDetailActivity.class);
        intent.putExtra(EXTRA_BIBLE_ID, bibleId);
        activity.startActivityForResult(intent, 1009);
        // Stored after starting the activity; initWidget reads it only once the new screen is
        // created.
        useItClickListener = onClickListener;
    }

    /**
     * Handles every tap on this screen; all branches except back and use-it work on the annotation
     * loaded in initWidget.
     */
    @Event({R.id.activity_back, R.id.down_word, R.id.join_translate, R.id.delete_bible, R.id.translate_update, R.id.use_it_container,R.id.data_provider})
    private void onClick(View view) {
        // Every branch except back and use-it dereferences annotation, which initWidget guarantees
        // non-null by finishing otherwise.
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.down_word:
                //下载
                RequestParams requestParams = new RequestParams(annotation.getDownUrl());
                requestParams.setHeader("Referer", "http://bible-app.example");
                requestParams.setSaveFilePath(DownloadUtils.downAnnotation + "/" + annotation.getId() + ".rar");
                x.http().get(requestParams, new Callback.ProgressCallback<File>() {
                    @Override
                    public void onSuccess(File result) {
                        try {
                            RarUtil.unRar(result.getPath(), DownloadUtils.downAnnotation);
                            selectedIds.add(annotation.getId());
                            PersonPre.saveAnnotationSelectList(gson.toJson(selectedIds));
                            DownloadUtils.deleteFile(result.getPath());
                            setResult(2003);

                            transDoContainer.setVisibility(View.VISIBLE);
                            downContainer.setVisibility(View.GONE);

                            // Carries the full annotation serialized as JSON with code 1, unlike
                            // the other posts, which send only the id or an empty string.
                            EventBus.getDefault().post(new MessageEvent("down_annotation_do", gson.toJson(annotation), 1));


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Failures are not reported here, so the button keeps whatever percentage
                    // onLoading last wrote.
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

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

                    @Override
                    public void onLoading(long total, long current, boolean isDownloading) {
                        // Computed in long before the cast: total 2,000,000 and current 500,000
                        // give 100*500000/2000000 = 25. An unknown or zero total shows 0 rather
                        // than dividing by zero.
                        int progress = total > 0 ? (int) (100 * current / total) : 0;
                        downProgress.setVisibility(View.VISIBLE);
                        // The download label is followed directly by the number and a percent sign
                        // with no space, e.g. the label then "25%".
                        downWord.setText(String.format("%s%s%%", getString(R.string.download), String.valueOf(progress)));
                        downWord.setTextColor(Color.WHITE);
                        downProgress.setProgress(progress);
                    }
                });
                break;
            case R.id.join_translate:
                // The join button acts as a toggle. Delete is offered only while the annotation is
                // not joined, so a joined annotation must be removed from the list before it can
                // be deleted.
                if (selectedIds.contains(annotationId)) {
                    selectedIds.remove(annotationId);
                    joinTranslate.setText(getString(R.string.join_annotation));
                    joinTranslate.setSelected(false);
                    deleteBible.setVisibility(View.VISIBLE);
                } else {
                    joinTranslate.setText(getString(R.string.annotation_invisible));
                    joinTranslate.setSelected(true);
                    selectedIds.add(annotationId);
                    deleteBible.setVisibility(View.GONE);
                }
                // Posted with code 2 and the id for both directions of the toggle; the event does
                // not say which way it went.
                EventBus.getDefault().post(new MessageEvent("down_annotation_do", annotation.getId(), 2));
                break;
            case R.id.translate_update:
                //更新
                RequestParams requestParamsLocal = new RequestParams(annotation.getDownUrl());
                requestParamsLocal.setHeader("Referer", "http://bible-app.example");
                requestParamsLocal.setSaveFilePath(DownloadUtils.downAnnotation + "/" + annotation.getId() + ".rar");
                // The Cancelable is kept so the progress dialog shown below can abort the request
                // when it is cancelled.
                Callback.Cancelable loadHttp = x.http().get(requestParamsLocal, new Callback.ProgressCallback<File>() {
                    @Override
                    public void onSuccess(File result) {
                        // The dialog is closed on success or error.
                        dismissProgress();
                        try {
                            RarUtil.unRar(result.getPath(), DownloadUtils.downAnnotation);
                            DownloadUtils.deleteFile(result.getPath());

                            setResult(2003);
                            showToast(getString(R.string.annotation_update_success));
                            translateUpdate.setVisibility(View.GONE);
                            updateLine.setVisibility(View.GONE);
                            // Code 4 is posted with an empty payload, not the annotation id.
                            EventBus.getDefault().post(new MessageEvent("down_annotation_do", "", 4));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Only the error path tells the user something failed; a successful download
                    // whose unpacking throws just closes the dialog silently.
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        dismissProgress();
                        showToast(getString(R.string.request_wrong));
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }

                    @Override
                    public void onLoading(long total, long current, boolean isDownloading) {

                    }

                    @Override
                    public void onWaiting() {

                    }

                    @Override
                    public void onStarted() {

                    }
                });
                // The dialog opens after the request has already started; cancelling it calls
                // loadHttp.cancel through the captured handle.
                showProgress(getString(R.string.loading), dialog -> {
                    loadHttp.cancel();
                });
                break;
            case R.id.delete_bible:
                // Only after the user confirms, this branch resets the screen to its
                // not-downloaded state, matching the setup in initWidget, and posts code 5 with
                // the id; it touches no files itself.
                DialogHelper.showEasyDialog(this, getString(R.string.confirm_to_delete_translate), (dialog, which) -> {
                    downContainer.setVisibility(View.VISIBLE);
                    transDoContainer.setVisibility(View.GONE);
                    deleteBible.setVisibility(View.GONE);
                    downProgress.setMax(100);
                    downProgress.setVisibility(View.GONE);
                    downWord.setText(getString(R.string.download));
                    // Uses the dark color in dark mode, otherwise the color resource named
                    // "bible_color_" plus the saved style color, the same naming scheme initWidget
                    // uses for the progress drawable.
                    downWord.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.bible_color_dark : UIUtils.getColorId(this, "bible_color_" + PersonPre.getStyleColor())));
                    downProgress.setProgress(0);
                    EventBus.getDefault().post(new MessageEvent("down_annotation_do", annotation.getId(), 5));
                    dialog.dismiss();

                });
                break;
            case R.id.use_it_container:
                // The screen finishes first; the listener is cleared before being called, so it
                // runs at most once and a later instance opened without a listener will not see
                // it.
                finish();
                if (null != useItClickListener) {
                    View.OnClickListener listener = useItClickListener;
                    useItClickListener = null;
                    listener.onClick(view);
                }
                break;
            case R.id.data_provider:
                // Same emptiness check initWidget uses to style the provider text as a link, so
                // taps on unstyled text do nothing.
                if (!TextUtils.isEmpty(annotation.getProviderLink())) {
                    PublicWebActivity.startWithHasDown(this, annotation.getProviderLink(), false);
                }
                break;
        }
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        annotationId = getIntent().getStringExtra(EXTRA_BIBLE_ID);
        annotationListDao = new AnnotationListDao();
        annotationDao = new AnnotationDao();
        // Must come before any use of annotation; a missing record closes the screen immediately.
        annotation = annotationListDao.findData(annotationId);
        // Set before the null check, so it reflects the static listener even when the screen
        // closes right away.
        if (null != useItClickListener) {
            useItContainer.setVisibility(View.VISIBLE);
        } else {
            useItContainer.setVisibility(View.GONE);
        }
        if (null == annotation) {
            finish();
            return;
        }
        try {
            // A missing or malformed saved list makes parsing or Arrays.asList throw; the
            // exception is caught and selectedIds simply stays empty.
            String allDown = PersonPre.getAnnotationSelectList();
            String[] images = gson.fromJson(allDown, String[].class);
            selectedIds.addAll(Arrays.asList(images));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty summary id means nothing is stored locally for this annotation yet.
        AnnotationSumDto sumDto = annotationDao.getAnnSum(annotationId);
        // not downloaded yet
        if (TextUtils.isEmpty(sumDto.getId())) {
            downContainer.setVisibility(View.VISIBLE);
            transDoContainer.setVisibility(View.GONE);
            deleteBible.setVisibility(View.GONE);
            downProgress.setMax(100);
            // In dark mode a fixed drawable is used, otherwise the one named "shape_progress_"
            // plus the style color. The old drawable's bounds are copied onto the new one so it is
            // drawn at the same size.
            Drawable drawable = ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.shape_progress_dark : UIUtils.getResId(this, "shape_progress_" + PersonPre.getStyleColor()));
            Rect bounds = downProgress.getProgressDrawable().getBounds();
            downProgress.setProgressDrawable(drawable);
            downProgress.getProgressDrawable().setBounds(bounds);
        } else {
            transDoContainer.setVisibility(View.VISIBLE);
            downContainer.setVisibility(View.GONE);
            if (selectedIds.contains(annotationId)) {
                joinTranslate.setText(R.string.annotation_invisible);
                deleteBible.setVisibility(View.GONE);
                joinTranslate.setSelected(true);
            } else {
                joinTranslate.setText(R.string.join_annotation);
                deleteBible.setVisibility(View.VISIBLE);
                joinTranslate.setSelected(false);
            }
            // For example, local version 2 and remote version 3 show the update button and its
            // divider; equal or newer local versions hide them.
            if (sumDto.getVersion() < annotation.getVersion()) {
                translateUpdate.setVisibility(View.VISIBLE);
                updateLine.setVisibility(View.VISIBLE);
            } else {
                translateUpdate.setVisibility(View.GONE);
                updateLine.setVisibility(View.GONE);
            }
        }

        // The provider block appears only with provider text; link color and the trailing arrow
        // are added only when a link exists too.
        if (!TextUtils.isEmpty(annotation.getProviders())) {
            dataContainer.setVisibility(View.VISIBLE);
            dataProvider.setText(annotation.getProviders());
            if (!TextUtils.isEmpty(annotation.getProviderLink())) {
                dataProvider.setTextColor(ContextCompat.getColor(this,R.color.link_color));
                Drawable drawable = ContextCompat.getDrawable(this,R.drawable.me_data_more);
                drawable.setBounds(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
                dataProvider.setCompoundDrawables(null,null,drawable,null);
            }
        }

        // Falls back to the "no" string when the summary is empty.
        introduceText.setText(!TextUtils.isEmpty(annotation.getSummary()) ? annotation.getSummary() : getString(R.string.no));

        StringBuilder stringBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(annotation.getPress())) {
            stringBuilder.append(getString(R.string.book_press, annotation.getPress()));
            stringBuilder.append("\n");
        }

        if (!TextUtils.isEmpty(annotation.getPublishTime())) {
            stringBuilder.append(getString(R.string.book_publish_time, annotation.getPublishTime()));
            stringBuilder.append("\n");
        }

        if (!TextUtils.isEmpty(annotation.getPressSite())) {
            stringBuilder.append(getString(R.string.book_publish_web, annotation.getPressSite()));
            stringBuilder.append("\n");
        }

        if (!TextUtils.isEmpty(annotation.getCopyright())) {
            stringBuilder.append(getString(R.string.book_copyright, annotation.getCopyright()));
            stringBuilder.append("\n");
        }

        copyrightTitle.setText(getString(R.string.copyright));
        if (TextUtils.isEmpty(stringBuilder)) {
            copyrightTitle.setVisibility(View.GONE);
            bibleCopyright.setVisibility(View.GONE);
        } else {
            bibleCopyright.setText(stringBuilder);
        }

        topTitle.setText(annotation.getName());

        // The notice is built as: start text, newline, a clickable permission phrase, the "or"
        // word padded with spaces, then the clickable end phrase.
        warnText.setText(getString(R.string.translate_notice_start) + "\n");
        SpannableString bibleUsePermission = new SpannableString(getString(R.string.bible_use_permission));
        bibleUsePermission.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Opens feedback with choice 8; the second span below uses 9.
                FeedbackActivity.startWithChoose(AnnotationBookDetailActivity.this, 8);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Shown as link-colored text without an underline.
                ds.setUnderlineText(false);
                ds.setColor(ContextCompat.getColor(AnnotationBookDetailActivity.this, R.color.link_color));
            }
        }, 0, bibleUsePermission.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        warnText.append(bibleUsePermission);
        warnText.append(" " + getString(R.string.or) + " ");
        SpannableString bibleOcall = new SpannableString(getString(R.string.translate_notice_end));
        bibleOcall.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                FeedbackActivity.startWithChoose(AnnotationBookDetailActivity.this, 9);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(ContextCompat.getColor(AnnotationBookDetailActivity.this, R.color.link_color));
            }
        }, 0, bibleOcall.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        warnText.append(bibleOcall);
        // Without LinkMovementMethod the ClickableSpans would draw but never receive taps.
        warnText.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
