package com.calmenia.biblevip.home.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.mine.feedback.FeedbackActivity;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.httplib.dto.BibleItemDto;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_bible_detail)
public class BibleBookDetailActivity extends BaseBibleActivity {
    /**
     * Intent extra keys shared by start() and initWidget; they must stay identical on both sides
     * or the extras read back as null.
     */
    public static String bibleIdKey = "extraBibleId";
    public static String translateKey = "extraIsTranslate";
    public static String oldItemKey = "extraOldItem";

    /**
     * Launches the detail screen with request code 1009, so the result set by showDeleteDialog or
     * the "contrast_done" event returns to the calling activity.
     */
    public static void start(Activity activity, BibleItemDto bibleItemDto, BibleItemDto oldItemDto,
                             String isTranslate, View.OnClickListener clickListener) {
        Intent intent = new Intent(activity, BibleBookDetailActivity.class);
        intent.putExtra(bibleIdKey, bibleItemDto);
        intent.putExtra(oldItemKey, oldItemDto);
        intent.putExtra(translateKey, isTranslate);
        activity.startActivityForResult(intent, 1009);
        // Activity launch is asynchronous, so assigning the listener after startActivityForResult
        // still happens before the new instance's initWidget reads it.
        useClickListener = clickListener;
    }

    /**
     * Static, so it is shared by every instance and outlives the caller; a non-null value both
     * makes the use_dic button visible and is invoked when a use button is tapped.
     */
    public static View.OnClickListener useClickListener;
    @ViewInject(R.id.introduce_text)
    public TextView introduceText;
    @ViewInject(R.id.bible_copyright)
    public TextView bibleCopyrightText;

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
    @ViewInject(R.id.bottom_line)
    public View bottomLine;
    @ViewInject(R.id.delete_bible)
    public TextView deleteBible;
    @ViewInject(R.id.use_it)
    public TextView useIt;
    @ViewInject(R.id.data_container)
    public LinearLayout dataContainer;
    @ViewInject(R.id.data_provider)
    public TextView dataProvider;
    @ViewInject(R.id.img_more)
    public ImageView imgMore;
    @ViewInject(R.id.use_dic)
    public FrameLayout useDic;
    @ViewInject(R.id.layout_font)
    public LinearLayout layoutFont;

    /**
     * The currently installed copy of the item; null means nothing is installed, which selects the
     * download branch for type "2".
     */
    public BibleItemDto oldBibleItem;

    /**
     * Used to serialize bibleItem as the payload of the download request event and for the
     * in-progress log line.
     */
    public Gson gson;
    /**
     * 传入的BibleItem
     */
    public BibleItemDto bibleItem;

    /**
     * 词典是否已下载
     */
    public int dictionaryInstalled = 0;//是否已安装过词典用于处理点击了取消下载后 下载成功后通知刷新页面

    /**
     * 是翻译还是词典
     */
    public String bibleType = "";

    @SuppressLint("StringFormatInvalid")
    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        // Registered before the null check below; onDestroy unregisters even when the activity
        // finishes immediately.
        EventBus.getDefault().register(this);

        oldBibleItem = (BibleItemDto) getIntent().getSerializableExtra(oldItemKey);
        bibleItem = (BibleItemDto) getIntent().getSerializableExtra(bibleIdKey);
        bibleType = getIntent().getStringExtra(translateKey);
        // Font and provider sections start hidden; the provider one is shown later only when
        // provider text exists.
        layoutFont.setVisibility(View.GONE);
        dataContainer.setVisibility(View.GONE);

        // Without an item every later line would dereference null, so the screen closes at once.
        if (bibleItem == null) {
            finish();
            return;
        }

        // For type "2", use_dic is shown only when the item id appears in the stored JSON list of
        // loaded dictionaries; the branch further down can override this choice.
        if ("2".equals(bibleType)) {
            deleteBible.setVisibility(View.VISIBLE);
            List<String> arrId = new ArrayList<>();
            String ids = PersonPre.getDictionaryLoad();
            // An empty stored string skips parsing and a parse failure is only printed, so in both
            // cases the list stays empty and use_dic is hidden.
            if (!TextUtils.isEmpty(ids))
                try {
                    arrId = Tools.getJson2ArrayList(ids, new TypeToken<List<String>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            if (arrId.contains(bibleItem.getId())) {
                useDic.setVisibility(View.VISIBLE);
            } else {
                useDic.setVisibility(View.GONE);
            }
        }


        copyrightTitle.setText(getString(R.string.copyright));
        // The permission label is appended after the title at 14 dp, because the true argument
        // makes the size device-independent.
        SpannableString spanCopyrightString = new SpannableString(getPermissionText(bibleItem.getOwning()));
        spanCopyrightString.setSpan(new AbsoluteSizeSpan(14, true), 0, spanCopyrightString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        copyrightTitle.append(spanCopyrightString);


        introduceText.setText(!TextUtils.isEmpty(bibleItem.getSummary()) ? bibleItem.getSummary() : getString(R.string.no));

        // Each non-empty field adds one formatted line ending in "\n", so the text always ends
        // with a newline when at least one field is present.
        StringBuilder copyBuilder = new StringBuilder();


        if (!TextUtils.isEmpty(bibleItem.getPress())) {
            copyBuilder.append(getString(R.string.book_press, bibleItem.getPress())).append("\n");
        }
        if (!TextUtils.isEmpty(bibleItem.getPublishTime())) {
            copyBuilder.append(getString(R.string.book_publish_time, bibleItem.getPublishTime())).append("\n");
        }
        if (!TextUtils.isEmpty(bibleItem.getPressSite())) {
            copyBuilder.append(getString(R.string.book_publish_web, bibleItem.getPressSite())).append("\n");
        }
        if (!TextUtils.isEmpty(bibleItem.getCopyright())) {
            copyBuilder.append(getString(R.string.book_copyright, bibleItem.getCopyright())).append("\n");
        }

        // The provider row appears only with provider text, and the more arrow only when a link
        // also exists, which matches the data_container click that opens that link.
        if (!TextUtils.isEmpty(bibleItem.getProviders())) {
            dataProvider.setText(bibleItem.getProviders());
            dataContainer.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(bibleItem.getProviderLink())) {
                imgMore.setVisibility(View.VISIBLE);
            }
        }

        if (TextUtils.isEmpty(copyBuilder)) {
            bibleCopyrightText.setVisibility(View.GONE);
        } else {
            bibleCopyrightText.setText(copyBuilder);
        }


        topTitle.setText(bibleItem.getName());
        // The notice is assembled as: start text, newline, first link, " or ", second link.
        warnText.setText(getString(R.string.translate_notice_start) + "\n");

        SpannableString spannableString = new SpannableString(getString(R.string.bible_use_permission));
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Each link is debounced so a fast double tap cannot open the feedback screen
                // twice.
                if (Tools.isButtonDubleClick500()) {
                    return;
                }
                FeedbackActivity.startWithChoose(BibleBookDetailActivity.this, 8);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Links are drawn in link_color with no underline, overriding the default span
                // styling.
                ds.setUnderlineText(false);
                ds.setColor(ContextCompat.getColor(BibleBookDetailActivity.this, R.color.link_color));
            }
        }, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        warnText.append(spannableString);
        warnText.append(" " + getString(R.string.or) + " ");
        SpannableString endString = new SpannableString(getString(R.string.translate_notice_end));
        endString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (Tools.isButtonDubleClick500()) {
                    return;
                }
                // The two links differ only in the choice value given to the feedback screen, 8
                // for the first and 9 for this one.
                FeedbackActivity.startWithChoose(BibleBookDetailActivity.this, 9);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(ContextCompat.getColor(BibleBookDetailActivity.this, R.color.link_color));
            }
        }, 0, endString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        warnText.append(endString);

        // Without LinkMovementMethod, the ClickableSpans would render but never receive taps.
        warnText.setMovementMethod(LinkMovementMethod.getInstance());


        if ("2".equals(bibleType)) {//词典
            // An old copy counts as installed, so the download row is hidden and use_dic depends
            // only on whether a listener was supplied.
            if (oldBibleItem != null) {//有旧版
                //判断版本号 是否需要升级
                bottomLine.setVisibility(View.GONE);
                downContainer.setVisibility(View.GONE);
                deleteBible.setVisibility(View.VISIBLE);
                dictionaryInstalled = 1;//不用刷新
                if (useClickListener != null) {
                    useDic.setVisibility(View.VISIBLE);
                } else {
                    useDic.setVisibility(View.GONE);
                }
                // The update row shows only for a strictly newer version, for example 3 over 2;
                // equal versions leave it hidden.
                if (bibleItem.getVersion() > oldBibleItem.getVersion()) {
                    downContainer.setVisibility(View.VISIBLE);
                    downWord.setText(R.string.dictionary_update);
                    // In light mode the progress drawable is looked up by name from the style
                    // color ("shape_progress_" plus that value), and in dark mode a fixed drawable
                    // is used; the old bounds are copied so the new drawable draws at the same
                    // size.
                    Drawable seekbarDrawable = ContextCompat.getDrawable(this,
                            !PersonPre.getDark() ? UIUtils.getResId(this, "shape_progress_" + PersonPre.getStyleColor()) : R.drawable.shape_progress_dark);
                    seekbarDrawable.setBounds(downProgress.getProgressDrawable().getBounds());
                    downProgress.setProgressDrawable(seekbarDrawable);
                    downContainer.setVisibility(View.VISIBLE);
                    bottomLine.setVisibility(View.VISIBLE);
                }
            } else {//没有旧版 显示下载
                // Nothing installed yet, so the download row is always shown with the themed
                // progress drawable.
                Drawable seekbarDrawable = ContextCompat.getDrawable(this,
                        !PersonPre.getDark() ? UIUtils.getResId(this, "shape_progress_" + PersonPre.getStyleColor()) : R.drawable.shape_progress_dark);
                seekbarDrawable.setBounds(downProgress.getProgressDrawable().getBounds());
                downProgress.setProgressDrawable(seekbarDrawable);
                downContainer.setVisibility(View.VISIBLE);
                bottomLine.setVisibility(View.VISIBLE);
            }
        }


    }

    /**
     * Any owning value other than 1 or 2, including 0 and negatives, falls through to the
     * unauthorized text.
     */
    public final String getPermissionText(int owning) {
        switch (owning) {
            default:
                return getString(R.string.unauthorized);
            case 1:
                return getString(R.string.authorized);
            case 2:
                return getString(R.string.public_version);
        }
    }


    /**
     * xUtils binds this handler to every listed id; one shared debounce at the top guards all of
     * them.
     */
    @Event({R.id.activity_back, R.id.delete_bible, R.id.down_word, R.id.use_it_container, R.id.use_dic, R.id.data_container, 2131363184, R.id.translate_update})
    private void onClick(View view) {
        if (Tools.isButtonDubleClick500()) {
            return;
        }
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.delete_bible:
                showDeleteDialog();
                break;
            case R.id.down_word:
                //如果已经在下载不用管
                if (downProgress.getVisibility() == View.VISIBLE) {
                    Log.e("com.biblevip.tag", "onClick: " + gson.toJson(bibleItem));
                    return;
                }
                if ("2".equals(bibleType)) {
                    // The download itself is requested by posting the serialized item; this screen
                    // only waits for the progress events.
                    EventBus.getDefault().post(new MessageEvent("down_no_detail_do", gson.toJson(bibleItem)));
                }
                break;
            case R.id.use_it_container:
            case R.id.use_dic:
                // The screen finishes before the static listener runs, and the listener receives
                // the tapped view.
                finish();
                if (useClickListener != null) {
                    useClickListener.onClick(view);
                }
                break;
            case R.id.data_container:
                if (!TextUtils.isEmpty(bibleItem.getProviderLink())) {
                    // Opens the provider link; a missing link makes the tap do nothing.
                    PublicWebActivity.startWithHasDown(BibleBookDetailActivity.this, bibleItem.getProviderLink(), false);
                }
                break;
        }
    }

    /**
     * Runs on the main thread so it can touch views. Messages are matched against the prefix plus
     * this item's id, so progress for other items is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent event) {
        //这里是翻译还是词典
        if (event.getMessage().equals("down_percent" + bibleItem.getId())) {
            if (event.getOther().equals("done")) {
                if (bibleItem.getOwning() == 0) {
                    bibleCopyrightText.append("\n" + getString(R.string.owing_notice));
                }
                if ("2".equals(bibleType)) {
                    downContainer.setVisibility(View.GONE);
                    bottomLine.setVisibility(View.GONE);
                    deleteBible.setVisibility(View.VISIBLE);
                    if (useClickListener != null) {
                        useDic.setVisibility(View.VISIBLE);
                    } else {
                        useDic.setVisibility(View.GONE);
                    }
                }
            } else if (event.getOther().equals("contrast_done")) {
                Intent data = new Intent();
                data.putExtra("BIBLE_VIPmessage_result", bibleItem.getId());
                setResult(-1, data);
                finish();
            } else {
                downProgress.setVisibility(View.VISIBLE);
                downWord.setText(getString(R.string.download) + event.getOther() + "%");
                downWord.setTextColor(ContextCompat.getColor(mContext, !PersonPre.getDark() ?
                        UIUtils.getColorId(mContext, "bible_color_" + PersonPre.getStyleColor()) : R.color.bible_color_dark));
                downProgress.setProgress(Integer.parseInt(event.getOther()));
            }
        } else if (event.getMessage().equals("down_dic_percent" + bibleItem.getId())) {//词典下载
            if (event.getOther().equals("done")) {
                downContainer.setVisibility(View.GONE);
                bottomLine.setVisibility(View.GONE);
                // Marks the dictionary as installed and relabels useIt, mirroring what the
                // confirmed delete reverses.
                useIt.setText(R.string.delete);
                dictionaryInstalled = 1;
                if ("2".equals(bibleType)) {
                    deleteBible.setVisibility(View.VISIBLE);
                    if (useClickListener != null) {
                        useDic.setVisibility(View.VISIBLE);
                    } else {
                        useDic.setVisibility(View.GONE);
                    }
                }
            } else {
                downProgress.setVisibility(View.VISIBLE);
                downWord.setText(getString(R.string.download) + event.getType() + "%");
                downWord.setTextColor(ContextCompat.getColor(mContext, !PersonPre.getDark() ?
                        UIUtils.getColorId(mContext, "bible_color_" + PersonPre.getStyleColor()) : R.color.bible_color_dark));
                downProgress.setProgress(event.getType());
            }
        }
    }

    /**
     * Only type "2" shows the dialog; for any other type, tapping delete does nothing.
     */
    public final void showDeleteDialog() {
        if ("2".equals(bibleType)) {
            DialogHelper.showEasyDialog(this,
                    getString(R.string.confirm_delete_dictionary),
                    (dialog, which) -> {

                        // On confirm the installed state is reset and only the id is handed back
                        // as "delete_id" with RESULT_OK; this screen removes nothing itself.
                        useIt.setText(R.string.use);
                        dictionaryInstalled = 0;
                        Intent intent = new Intent();
                        intent.putExtra("delete_id", getBibleItem(BibleBookDetailActivity.this).getId());
                        setResult(RESULT_OK, intent);
                        dialog.dismiss();
                        finish();
                    });
        }
    }


    /**
     * Static accessor used from the dialog lambda; it returns the field as is, which stays
     * non-null once initWidget has passed its check.
     */
    public static BibleItemDto getBibleItem(BibleBookDetailActivity activity) {
        return activity.bibleItem;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initWidget so no further events reach a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }


}
