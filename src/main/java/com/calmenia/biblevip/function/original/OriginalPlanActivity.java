/*
 * Shows the introduction and licence text for one of two original-language Bible packages,
 * simplified or traditional, and lets the user download, select or delete that package. A caller
 * opens it through startFromActivity or startFromFragment with a version key in the intent.
 * initWidget resolves that key, falling back to the stored reading preference, and then picks
 * which of the download, use and delete controls to show from whether the package's database file
 * exists. Clicks either post a download message on EventBus or return a result to the caller.
 * Progress comes back through the Event subscriber, which is registered in initWidget and
 * unregistered in onDestroy.
 */
package com.calmenia.biblevip.function.original;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_original_plan)
@SuppressLint("NonConstantResourceId")
public class OriginalPlanActivity extends BaseBibleActivity {
    /**
     * Key of the package on screen, normally "CBOL_Simplified" or "CBOL_Traditional". Any other
     * value matches neither branch in initWidget, so no introduction is shown, but the licence
     * link is still appended.
     */
    public String originalVersion;
    /**
     * True only when the intent carried a non-empty key. When it is false, initWidget always shows
     * the download controls, even if the database file is already present.
     */
    public boolean hasExtra = false;
    /**
     * Set when the intent key is "show". It makes initWidget end with only the use button visible,
     * whatever the file check decided.
     */
    public boolean showOnly = false;
    /**
     * Intent extra name shared by both start helpers and by initWidget; changing it in one place
     * alone breaks the hand-off.
     */
    public static String extraIntoIdKey = "extraIntoId";
    @ViewInject(R.id.plan_text)
    public TextView planText;
    @ViewInject(R.id.plan_copyright)
    public TextView planCopyright;
    @ViewInject(R.id.use_it_container)
    public LinearLayout useItContainer;
    @ViewInject(R.id.delete_original)
    public TextView deleteOriginal;
    @ViewInject(R.id.down_container)
    public FrameLayout downContainer;

    @ViewInject(R.id.down_progress)
    public ProgressBar downProgress;

    @ViewInject(R.id.down_word)
    public TextView downWord;

    @SuppressWarnings("SpellCheckingInspection")
    @Event({R.id.activity_back, R.id.use_it_container, R.id.delete_original, R.id.down_word})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.use_it_container:
                // Anything other than the exact simplified key is saved as traditional. For
                // example, "CBOL_Simplified" stays as it is, and any other string becomes
                // "CBOL_Traditional".
                PersonPre.saveReadingOriginal(originalVersion.equals("CBOL_Simplified") ?
                        "CBOL_Simplified" : "CBOL_Traditional");
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.delete_original:
                // Nothing is deleted here. The confirmed choice only returns RESULT_OK with a
                // "delete_id" extra, and the caller is expected to remove the files.
                DialogHelper.showEasyDialog(this, getString(R.string.confirm_delete_original),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                Intent intent = new Intent();
                                intent.putExtra("delete_id", getOriginalVersion(OriginalPlanActivity.this));
                                setResult(RESULT_OK, intent);
                                deleteOriginal.setVisibility(View.GONE);
                                finish();
                            }
                        });
                break;
            case R.id.down_word:
                // Only announces the request and shows the bar. The bar moves when progress
                // messages reach Event.
                EventBus.getDefault().post(new MessageEvent("down_original", originalVersion));
                downProgress.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Static accessor the anonymous dialog listener uses to read the current key for the
     * "delete_id" extra.
     */
    public static String getOriginalVersion(OriginalPlanActivity activity) {
        return activity.originalVersion;
    }


    /**
     * Both start helpers use request code 1028, so one result handler in the caller can match
     * either. Results are RESULT_OK with no data after "use", or with "delete_id" after a delete.
     */
    public static void startFromActivity(Activity activity, String version) {
        Intent intent = new Intent(activity, OriginalPlanActivity.class);
        intent.putExtra(extraIntoIdKey, version);
        activity.startActivityForResult(intent, 1028);
    }

    /**
     * Same as startFromActivity, but the result goes to the fragment's onActivityResult instead of
     * the host activity's.
     */
    public static void startFromFragment(BaseFragment fragment, String version) {
        Intent intent = new Intent(fragment.getContext(), OriginalPlanActivity.class);
        intent.putExtra(extraIntoIdKey, version);
        fragment.startActivityForResult(intent, 1028);
    }

    @SuppressLint("SetTextI18n")
    @SuppressWarnings("SpellCheckingInspection")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent messageEvent) {
        Log.e("com.biblevip.tag", "Event: " + messageEvent.toString());
        // Handles only messages whose text is "down_ori" followed by this screen's key, for
        // example "down_oriCBOL_Simplified". Messages for other packages are ignored.
        if (messageEvent.getMessage().equals("down_ori" + originalVersion)) {
            // "done" switches the screen to its downloaded state. Any other value means getType
            // carries a percentage, so 42 shows the download label followed by "42%".
            if (messageEvent.getOther().equals("done")) {
                downContainer.setVisibility(View.GONE);
                deleteOriginal.setVisibility(View.VISIBLE);
                useItContainer.setVisibility(View.VISIBLE);
            } else {
                downProgress.setProgress(messageEvent.getType());
                downWord.setText(getString(R.string.download) + messageEvent.getType() + "%");
                // The text colour follows the theme: a fixed dark colour, or a colour resource
                // looked up by name, "bible_color_" plus the stored style.
                downWord.setTextColor(ContextCompat.getColor(mContext,
                        PersonPre.getDark() ? R.color.bible_color_dark
                                : UIUtils.getColorId(mContext, "bible_color_" +
                                PersonPre.getStyleColor())));
            }
        }

    }

    @SuppressWarnings("SpellCheckingInspection")
    @Override
    public void initWidget(Bundle bundle) {
        super.initWidget(bundle);
        // Registration happens here, so it must stay paired with the unregister in onDestroy.
        // Progress events that arrive before this point are not received.
        originalVersion = getIntent().getStringExtra(extraIntoIdKey);EventBus.getDefault().register(this);

        // Resolves the key. An empty or missing extra means the stored preference with hasExtra
        // false. "show" means the stored preference with showOnly true. Any other value is used as
        // given with hasExtra true.
        if (TextUtils.isEmpty(originalVersion)) {
            hasExtra = false;
            originalVersion = PersonPre.getReadingOriginal();
        } else {
            if (originalVersion.equals("show")) {
                originalVersion = PersonPre.getReadingOriginal();
                showOnly = true;
            }
            hasExtra = true;
        }
        // The themed progress drawable is picked by name, "shape_progress_" plus the style, unless
        // dark mode is on. It takes the old drawable's bounds so it draws in the same area after
        // the swap.
        @SuppressLint("ResourceType")
        Drawable drawable = ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.shape_progress_dark :
                UIUtils.getResId(this, "shape_progress_" + PersonPre.getStyleColor()));
        drawable.setBounds(downProgress.getProgressDrawable().getBounds());
        downProgress.setProgressDrawable(drawable);
        if (originalVersion.equals("CBOL_Simplified")) {
            // The package counts as installed only if its database file exists at
            // downOriginal/<key>/<key>.db. Both that file and an intent key are needed to show the
            // use and delete controls.
            if (hasExtra && new File(DownloadUtils.downOriginal +
                    "/CBOL_Simplified/CBOL_Simplified.db").exists()) {
                deleteOriginal.setVisibility(View.VISIBLE);
                downContainer.setVisibility(View.GONE);
                useItContainer.setVisibility(View.VISIBLE);
            } else {
                deleteOriginal.setVisibility(View.GONE);
                downContainer.setVisibility(View.VISIBLE);
                downWord.setBackground(ContextCompat.getDrawable(mContext, !PersonPre.getDark() ?
                        UIUtils.getResId(mContext, "original_word_back_r20_" + PersonPre.getStyleColor())
                        : R.drawable.original_word_back_r20_dark));
            }
            // The heading gets the 15dp size and theme colour. Only the spans on this string are
            // styled, and the body added with append stays in the view's default style. The
            // leading newline adds space above the heading.
            SpannableString textSpan = new SpannableString("\n简介");
            textSpan.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(15)), 0, textSpan.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textSpan.setSpan(new ForegroundColorSpan(PersonPre.getDark() ?
                            getResources().getColor(R.color.main_text_dark)
                            : getResources().getColor(R.color.main_text_light)), 0,
                    textSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            planText.setText(textSpan);
            planText.append("\n\n");
            planText.append("CBOL 计划是信望爱资讯中心( https://bible.fhl.net )，开源的一个计划。" +
                    "该计划由信望爱资讯中心自2000年8月启动并开源维护至今,为圣经原文的查考带来了巨大的帮助。\n " +
                    "旧约说明:\n" +
                    "资料由林小雨女士提供，技术由信望爱资讯中心的CBOL计画提供，经文使用列宁格勒抄本。\n" +
                    "校阅尚未完成，如果发现有错误，请联络CBOL计画(bible@fhl.net)或在意见反馈中提交我们将转发至CBOL计画。\n" +
                    "本旧约字汇分析著作权2016.01.01起采用：Creative Commons License\n" +
                    "新约说明:\n " +
                    "经文资料取自ByzTxt.com之Westcott-Hort Parsed Text with NA27 Variants，" +
                    "经CBOL计画程式转换，修改NA27为UBS4，并输入parsing资料而成。\n " +
                    "原文内容如果出现(韦:)表示韦斯克霍特版本[Westcott-Hort(韦斯克霍特) edition经文],(联:)表示联合圣经公会第四版。\n" +
                    "本新约字汇分析由周子和等义工校阅群负责校阅，目前尚未完全校阅完成，因此错误在所难免。" +
                    "如果发现有错误，请联络CBOL计画(bible@fhl.net)或在意见反馈中提交我们将转发至CBOL计画。\n" +
                    "CBOL计画之资料版权宣告采用GNU Free Documentation License。\n" +
                    "Unicode版本由晨光小组根据信望爱CBOL计画Unicode规则转换而成!\n");
            SpannableString copyrightSpan = new SpannableString("\n版权信息");
            copyrightSpan.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(15)), 0, copyrightSpan.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            copyrightSpan.setSpan(new ForegroundColorSpan(PersonPre.getDark() ?
                            getResources().getColor(R.color.main_text_dark)
                            : getResources().getColor(R.color.main_text_light)), 0,
                    copyrightSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            planCopyright.setText(copyrightSpan);
            planCopyright.append("\n\n");
            // The text ends with "License : " so the clickable link appended after the branches
            // follows it directly on the same line.
            planCopyright.append("CBOL由信望爱资讯中心采用 CC 开源:\nLicense : ");
        } else if (originalVersion.equals("CBOL_Traditional")) {
            if (hasExtra && new File(DownloadUtils.downOriginal +
                    "/CBOL_Traditional/CBOL_Traditional.db").exists()) {
                deleteOriginal.setVisibility(View.VISIBLE);
                downContainer.setVisibility(View.GONE);
                useItContainer.setVisibility(View.VISIBLE);
            } else {
                deleteOriginal.setVisibility(View.GONE);
                downContainer.setVisibility(View.VISIBLE);
                downWord.setBackground(ContextCompat.getDrawable(mContext, !PersonPre.getDark() ?
                        UIUtils.getResId(mContext, "original_word_back_r20_" + PersonPre.getStyleColor())
                        : R.drawable.original_word_back_r20_dark));
            }
            SpannableString textSpan = new SpannableString("\n簡介");
            textSpan.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(15)), 0, textSpan.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textSpan.setSpan(new ForegroundColorSpan(PersonPre.getDark() ?
                            getResources().getColor(R.color.main_text_dark)
                            : getResources().getColor(R.color.main_text_light)), 0,
                    textSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            planText.setText(textSpan);
            planText.append("\n\n");
            planText.append("CBOL 計劃是信望愛資訊中心( https://bible.fhl.net )，開源的一個計劃。" +
                    "該計劃由信望愛資訊中心自2000年8月啟動並開源維護至今,為聖經原文的查考帶來了巨大的幫助。\n " +
                    "舊約說明:\n" +
                    "資料由林小雨女士提供，技術由信望愛資訊中心的CBOL計畫提供，經文使用列寧格勒抄本。\n" +
                    "校閱尚未完成，如果發現有錯誤，請聯絡CBOL計畫(bible@fhl.net)或在意見反饋中提交我們將轉發至CBOL計畫。\n" +
                    "本舊約字彙分析著作權2016.01.01起採用：Creative Commons License\n" +
                    "新約說明:\n" +
                    "經文資料取自ByzTxt.com之Westcott-Hort Parsed Text with NA27 Variants，" +
                    "經CBOL計畫程式轉換，修改NA27為UBS4，並輸入parsing資料而成。\n" +
                    "原文內容如果出現(韋:)表示韋斯克霍特版本[Westcott-Hort(韋斯克霍特) edition經文],(聯:)表示聯合聖經公會第四版。\n" +
                    "本新約字彙分析由周子和等義工校閱群負責校閱，目前尚未完全校閱完成，因此錯誤在所難免。" +
                    "如果發現有錯誤，請聯絡CBOL計畫(bible@fhl.net)或在意見反饋中提交我們將轉發至CBOL計畫。\n" +
                    "CBOL計畫之資料版權宣告採用GNU Free Documentation License。\n" +
                    "Unicode版本由晨光小組根據信望愛CBOL計畫Unicode規則轉換而成!\n");
            SpannableString copyrightSpan = new SpannableString("\n版權資訊");
            copyrightSpan.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(15)), 0,
                    copyrightSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            copyrightSpan.setSpan(new ForegroundColorSpan(PersonPre.getDark() ?
                            getResources().getColor(R.color.main_text_dark)
                            : getResources().getColor(R.color.main_text_light)), 0,
                    copyrightSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            planCopyright.setText(copyrightSpan);
            planCopyright.append("\n\n");
            planCopyright.append("CBOL由信望愛資訊中心採用 CC 開源：\nLicense : ");
        }

        SpannableString spannableString = new SpannableString("creative commons 4.0");
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                // Tapping opens the licence page with an ACTION_VIEW intent, so any installed app
                // that handles web links can show it.
                Uri uri = Uri.parse("https://creativecommons.org/licenses/by-nc-sa/4.0/deed.zh");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Removes the default underline and applies the app's link colour, keeping the
                // span's other default drawing.
                ds.setUnderlineText(false);
                ds.setColor(getResources().getColor(R.color.link_color));
            }
        }, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        planCopyright.append(spannableString);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan, and the
        // link would do nothing.
        planCopyright.setMovementMethod(new LinkMovementMethod());
        // Runs last on purpose, so show-only mode overrides whatever the file check chose above.
        if (showOnly) {
            deleteOriginal.setVisibility(View.GONE);
            downContainer.setVisibility(View.GONE);
            useItContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in initWidget, so a closed screen no longer receives download
        // messages.
        EventBus.getDefault().unregister(this);
    }
}
