/*
 * Shows the detail page for one Bible translation, lets the user download, enable, use or delete
 * it, and installs a newer remote version in place of the old one. onCreate reads the item from
 * dataM, and initData sorts it into a state string from three stored lists: "1" when only the
 * remote list names it, "2" once downloaded, "3" once it is also in the translation list.
 * refreshState turns that state into visible controls, and every user action or download callback
 * changes bibleState and then calls refreshState again. Download progress arrives through xUtils
 * callbacks and through EventBus messages keyed by the item id. Any change made here sets
 * resultChanged, so the caller gets RESULT_OK on back.
 */
package com.calmenia.biblevip.mine.resource;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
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

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.bibletools.BibleTTfTools;
import com.calmenia.biblevip.bibletools.BibleTranslateDataTools;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.mine.feedback.FeedbackActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DeviceUuidFactory;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FileUtil;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.Z7ExtractFile;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.FindfontsItemDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * Reads its item from dataM under the key "BibleItemDto", so whoever starts it must put a
 * BibleV2ItemDto there first. It is registered on EventBus from onCreate to onDestroy.
 */
public class TranslateDetailActivity extends BaseBibleActivity {
    private TextView introduceText;
    private TextView copyrightText;
    private TextView topTitle;
    private TextView copyrightTitle;
    private TextView warnText;
    private FrameLayout downContainer;
    private ProgressBar downProgress;
    private TextView downWord;
    private LinearLayout transDoContainer;
    private TextView joinTranslateView;
    private TextView updateText;
    private View updateLine;
    private View bottomLine;
    private TextView deleteBibleText;
    private LinearLayout useItContainer;
    private TextView useItText;
    private LinearLayout dataContainer;
    private TextView dataProvider;
    private ImageView moreImage;
    private FrameLayout useDicContainer;
    private TextView styleText;
    private ImageView styleImage;

    /**
     * Holds the item being shown. Its id is used to key EventBus messages, the archive file name
     * and the stored lists.
     */
    private BibleV2ItemDto bibleItem;

    /**
     * Filled in initData from BibleTranslateDataTools. allBibles is the remote catalogue. The
     * other two are the downloaded list and the translation list, and the handlers below rewrite
     * both through PersonPre.
     */
    private List<BibleV2ItemDto> allBibles;
    private List<BibleV2ItemDto> alreadyDownBibles;
    private List<BibleV2ItemDto> transBibles;
    /**
     * 远程的数据版本
     */
    private long remoteVersion;
    /**
     * 升级对象
     */
    private BibleV2ItemDto updateBible;
    /**
     * Set by every user action that changes the stored lists. onBackPressed then returns
     * RESULT_OK, so the caller knows to reload.
     */
    private boolean resultChanged;
    private LinearLayout fontContainer;
    /**
     * Stops a second tap on the download button from starting another request. It is cleared when
     * the download ends, in its onSuccess or onError.
     */
    private boolean downloading;

    /**
     * Handles progress that other components post for this item. Two message keys are accepted,
     * "down_dic_percent" + id and "down_percent" + id. The other field is "done", "contrast_done"
     * (second key only) or a whole-number percent string. Any other text would make
     * Integer.parseInt throw.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent event) {

        // The message is matched against the id of this item, so progress for other translations
        // is ignored. For example, for id "kjv" only "down_dic_percent" + "kjv" matches.
        if (event.getMessage().equals("down_dic_percent" + bibleItem.getId())) {
            // On completion the item is stored as downloaded and in translation, and the state
            // jumps straight to "3".
            if (event.getOther().equals("done")) {
                saveDownloaded(bibleItem);
                bibleState = "3";
                refreshState();
            } else {
                int downPercent = Integer.parseInt(event.getOther() );
                downProgress.setVisibility(View.VISIBLE);
                downWord.setText(getString(R.string.download) + downPercent + "%");
                downWord.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.bible_color_dark : UIUtils.getColorId(mContext, "bible_color_" + PersonPre.getStyleColor())));
                downProgress.setProgress(downPercent);
            }
        } else if (event.getMessage().equals("down_percent" + bibleItem.getId())) {
            if (event.getOther().equals("done")) {
                if (bibleItem.getOwning() == 0) {
                    copyrightText.append("\n" + getString(R.string.owing_notice));
                }
                saveDownloaded(bibleItem);
                bibleState = "3";
                refreshState();
            } else if (event.getOther().equals("contrast_done")) {
                Intent intent = new Intent();
                intent.putExtra("BIBLE_VIPmessage_result", bibleItem.getId());
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                // For example, other "42" sets the label to the download text plus "42%" and moves
                // the bar to 42 of 100.
                int downPercent = Integer.parseInt(event.getOther() );
                downProgress.setVisibility(View.VISIBLE);
                downWord.setText(getString(R.string.download) + downPercent + "%");
                downWord.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.bible_color_dark : UIUtils.getColorId(mContext, "bible_color_" + PersonPre.getStyleColor())));
                downProgress.setProgress(downPercent);
            }
        }
    }

    /**
     * 所执行的动作：1，未下载；2，已下载；3，已排版翻译
     */
    private String bibleState = "";
    /**
     * Request code passed with the typeface screen's intent to startActivityForResult.
     */
    private final int fontRequestCode = 512341;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers before any view exists. Main-thread events can only be delivered after
        // onCreate returns, when bibleItem and the views are set.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_bible_detail);
        // initViews must run before initData, because initData may show the update link and
        // dialog.
        bibleItem = (BibleV2ItemDto) dataM.getData("BibleItemDto");
        initViews();
        // Both rows start hidden. onResume shows the font row for states other than "1", and
        // bindDetails shows the data row only when providers text exists.
        fontContainer.setVisibility(View.GONE);
        dataContainer.setVisibility(View.GONE);
        initData();
        bindDetails();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return from the typeface screen, so a new font choice shows at once. Items
        // not yet downloaded ("1") get no font row.
        if(!"1".equals(bibleState)){
            fontContainer.setVisibility(View.VISIBLE);
            String bibleId = bibleItem.getId();
            String typeface = PersonPre.getTypeFaceChoiceBible(bibleId);
            FindfontsItemDto ttfBean = BibleTTfTools.findFontById(typeface);
            // The font is looked up before the empty check. An empty choice shows the "follow
            // system" text, and ttfBean is used only when a choice is stored.
            if (TextUtils.isEmpty(typeface)) {
                styleText.setText(R.string.follow_system);
                styleText.setVisibility(View.VISIBLE);
                styleImage.setVisibility(View.GONE);
            } else {
                styleText.setVisibility(View.GONE);
                styleImage.setVisibility(View.VISIBLE);
                String showUrl;
                // In dark mode "/night" goes between host and image path. For example, host "h"
                // and img "/a.png" give "h/night/a.png", and light mode gives "h/a.png".
                if (PersonPre.getDark()) {
                    showUrl = ttfBean.getHost() + "/night" + ttfBean.getImg();
                } else {
                    showUrl = ttfBean.getHost() + ttfBean.getImg();
                }
                GlideHelper.showTalkImg(mContext, showUrl, styleImage);
            }
        }
    }

    private void initViews() {
        introduceText = findViewById(R.id.introduce_text);
        copyrightText = findViewById(R.id.bible_copyright);
        topTitle = findViewById(R.id.top_title);
        copyrightTitle = findViewById(R.id.copyright_title);
        warnText = findViewById(R.id.bible_warn_text);
        downContainer = findViewById(R.id.down_container);
        downProgress = findViewById(R.id.down_progress);
        downWord = findViewById(R.id.down_word);
        transDoContainer = findViewById(R.id.trans_do_container);
        joinTranslateView = findViewById(R.id.join_translate);
        updateText = findViewById(R.id.translate_update);
        updateLine = findViewById(R.id.update_line);
        bottomLine = findViewById(R.id.bottom_line);
        deleteBibleText = findViewById(R.id.delete_bible);
        useItContainer = findViewById(R.id.use_it_container);
        useItText = findViewById(R.id.use_it);
        dataContainer = findViewById(R.id.data_container);
        dataProvider = findViewById(R.id.data_provider);
        moreImage = findViewById(R.id.img_more);
        useDicContainer = findViewById(R.id.use_dic);
        styleText = findViewById(R.id.tv_style);
        styleImage = findViewById(R.id.img_style);
        findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The download label doubles as the download button. confirmDownload ignores taps while a
        // download is running.
        downWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultChanged = true;
                TranslateDetailActivity.this.confirmDownload();
            }
        });
        // Toggles between "2" and "3". Going to "3" appends the item to the translation list.
        // Going to "2" rebuilds the list without any entry with this id, so duplicates are removed
        // too. Either way the list is saved before refreshState redraws.
        joinTranslateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultChanged = true;
                if (bibleState.equals("2")) {
                    bibleState = "3";
                    transBibles.add(bibleItem);
                    PersonPre.saveTransList(gson.toJson(transBibles));
                } else {
                    bibleState = "2";
                    List<BibleV2ItemDto> ts = new ArrayList<>();
                    for (BibleV2ItemDto code : transBibles) {
                        if (!code.getId().equals(bibleItem.getId())) {
                            ts.add(code);
                        }
                    }
                    PersonPre.saveTransList(gson.toJson(ts));
                    transBibles = ts;
                }
                TranslateDetailActivity.this.refreshState();
            }
        });
        // In state "2" the label reads "delete" (see refreshState), so the tap deletes. In state
        // "3" it reads "use": the id is broadcast as "extra_book_change" and also returned with
        // result code 2028.
        useItContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bibleState.equals("2")) {
                    resultChanged = true;
                    confirmDelete();
                } else {
                    EventBus.getDefault().post(new MessageEvent("extra_book_change", bibleItem.getId()));
                    Intent intent = new Intent();
                    intent.putExtra("extra_book", bibleItem.getId());
                    setResult(2028, intent);
                    finish();
                }
            }
        });
        // Opens the typeface picker for this item's id. The result is picked up in onResume
        // through the stored choice.
        fontContainer = findViewById(R.id.layout_font);
        fontContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TypefaceActivity.class);
                intent.putExtra("BIBLEID", bibleItem.getId());
                startActivityForResult(intent, fontRequestCode);
            }
        });
    }

    /**
     * Works out bibleState and whether a newer remote version exists. The later checks override
     * the earlier ones, so the final state is the furthest step reached.
     */
    private void initData() {
        BibleTranslateDataTools tools = new BibleTranslateDataTools();
        /**
         * 添加远程的数据
         */
        this.allBibles = tools.getAllBibles();
        /**
         * 添加已经下载解压的
         */
        this.alreadyDownBibles = tools.getDownloadedBibles();
        /**
         * 提取正在翻译的
         */
        this.transBibles = tools.getTranslationBibles();
        // Local JSON text of all remote Bible entries. It shadows the field of the same name and
        // is used only for the substring check below.
        String allBibles = PersonPre.getAllBibleV2ListJson();
        // A null bibleItem makes getId throw here, and the page closes before any further use.
        try {
            bibleItem.getId();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }
        // A plain substring test on the JSON text: state "1" is set when the id appears anywhere
        // in it.
        if (allBibles.contains(bibleItem.getId())) {
            bibleState = "1";
        }
        for (BibleV2ItemDto code : alreadyDownBibles) {
            if (code.getId().equals(bibleItem.getId())) {
                bibleState = "2";
            }
        }
        // The translation list is checked only for downloaded items, so "3" always implies "2" was
        // reached first.
        if ("2".equals(bibleState)) {
            for (BibleV2ItemDto code : transBibles) {
                if (code.getId().equals(bibleItem.getId())) {
                    bibleState = "3";
                }
            }
        }

        // Maps each remote id to its version so the item can be compared with the catalogue.
        Map<String, Long> allItems = new HashMap<>();
        for (BibleV2ItemDto code : this.allBibles) {
            allItems.put(code.getId(), code.getVers());
        }
        remoteVersion = -1;
        // Map.get returns null for an id not in the catalogue, and unboxing that null into a long
        // throws. The catch leaves remoteVersion at -1, which means there is no update.
        try {
            remoteVersion = allItems.get(bibleItem.getId());
        } catch (Exception e) {
            e.printStackTrace();
            remoteVersion = -1;
        }
        boolean haveNew;
        // For example, local vers 3 and remote 5 show the update link and the dialog. Remote -1 or
        // 0 never does, whatever the local version.
        haveNew = remoteVersion > 0 && bibleItem.getVers() < remoteVersion;
        if (haveNew) {
            updateText.setVisibility(View.VISIBLE);
            updateText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadUpdate();
                }
            });
            showUpdateDialog();
        }

    }

    /**
     * Fills the static texts. It runs after initData, and its final refreshState call gives the
     * controls their first state.
     */
    private void bindDetails() {
        copyrightTitle.setText(getString(R.string.copyright));
        if (bibleItem == null) {
            finish();
            return;
        }
        String owningText = getOwningText(bibleItem.getOwning());
        SpannableString sp = new SpannableString(owningText);
        sp.setSpan(new AbsoluteSizeSpan(14, true), 0, sp.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        copyrightTitle.append(sp);
        // An empty summary shows the "no" string instead of a blank.
        introduceText.setText(!TextUtils.isEmpty(bibleItem.getSummary()) ? bibleItem.getSummary() : getString(R.string.no));
        if (!TextUtils.isEmpty(bibleItem.getProviders())) {
            dataContainer.setVisibility(View.VISIBLE);
            dataProvider.setText(bibleItem.getProviders());
            if (!TextUtils.isEmpty(bibleItem.getProviderLink())) {
                moreImage.setVisibility(View.VISIBLE);
            }
            dataContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(bibleItem.getProviderLink())) {
                        PublicWebActivity.startWithHasDown(mContext, bibleItem.getProviderLink(),false);
                    }
                }
            });
        }
        if (TextUtils.isEmpty(bibleItem.getCopyright())) {
            copyrightText.setVisibility(View.GONE);
        } else {
            copyrightText.setText(bibleItem.getCopyright());
        }
        topTitle.setText(bibleItem.getTitle());
        // Builds one text from the start notice, a line break, a tappable permission link, " or ",
        // and a tappable end notice.
        warnText.setText(getString(R.string.translate_notice_start) + "\n");
        SpannableString spp = new SpannableString(getString(R.string.bible_use_permission));
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Both links return early when Tools.isButtonDubleClick500() is true, so quick
                // repeat taps do not open several feedback screens. They differ only in the choice
                // passed, 8 or 9.
                if (Tools.isButtonDubleClick500()) {
                    return;
                }
                FeedbackActivity.startWithChoose(mContext,8);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(ContextCompat.getColor(mContext, R.color.link_color));
            }
        };
        // The span covers the whole link text. updateDrawState drops the underline and uses
        // link_color.
        spp.setSpan(clickableSpan, 0, spp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        warnText.append(spp);
        warnText.append(" " + getString(R.string.or) + " ");
        SpannableString sppp = new SpannableString(getString(R.string.translate_notice_end));
        ClickableSpan clickableSpans = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (Tools.isButtonDubleClick500()) {
                    return;
                }
                FeedbackActivity.startWithChoose(mContext,9);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(ContextCompat.getColor(mContext, R.color.link_color));
            }
        };
        sppp.setSpan(clickableSpans, 0, sppp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        warnText.append(sppp);
        // Without LinkMovementMethod the ClickableSpans would draw but not react to taps.
        warnText.setMovementMethod(LinkMovementMethod.getInstance());
        refreshState();
    }

    /**
     * Maps the owning code to a label. 1 is authorized, 2 is public, and any other value,
     * including 0, is unauthorized.
     */
    private String getOwningText(int owning) {
        switch (owning) {
            case 1:
                return getString(R.string.authorized);
            case 2:
                return getString(R.string.public_version);
            default:
                return getString(R.string.unauthorized);
        }
    }

    /**
     * Does nothing while a download is running. With tips text on the item, the download starts
     * only after the user confirms the dialog. Cancelling does nothing.
     */
    private void confirmDownload() {
        if (!downloading) {
            String downTip = bibleItem.getTips();
            if(TextUtils.isEmpty(downTip)){
                doDown();
            }else{
                DialogHelper.showEasyDialog(mContext, downTip, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doDown();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
            }
        }
    }

    /**
     * Sends a download report and starts the file download at once, without waiting for the
     * report's reply.
     */
    private void doDown(){
        // The user is identified by the stored user id or, when empty, the device UUID. "a200"
        // marks a tablet and "a100" anything else, and the app version gets "/b" appended. A reply
        // whose data is not 1 only shows a tip.
        UserHttpHelper.getInstace(TranslateDetailActivity.this).getBibleDown(1, bibleItem.getId(), TextUtils.isEmpty(PersonPre.getUserID()) ? DeviceUuidFactory.getInstance(TranslateDetailActivity.this).getDeviceUuid().toString() : PersonPre.getUserID(), LanguageUtil.getNowIso(PersonPre.getSystemLanguage()), JudgeUtils.isPad(TranslateDetailActivity.this) ? "a200" : "a100", getPackageInfo().versionName + "/b", new BaseHttpCallBack<CommonResponse>(CommonResponse.class, TranslateDetailActivity.this) {
            @Override
            public void onResultSuccess(Object o, CommonResponse data) {
                if (data.getData() != 1) {
                    showTipsText(getString(R.string.request_wrong));
                }
            }
        });
        // downloading is set after the request is queued. The xUtils callbacks run later and clear
        // it in onSuccess or onError.
        downloadFile();
        downloading = true;
    }

    /**
     * Stores the item as both downloaded and in translation, which is why callers set bibleState
     * to "3" afterwards. Entries with the same id are replaced by the given object and any other
     * item is appended.
     */
    private void saveDownloaded(BibleV2ItemDto code) {
        resultChanged = true;
        List<BibleV2ItemDto> allDownload = new ArrayList<>();
        List<BibleV2ItemDto> transBible = new ArrayList<>();
        boolean exist = false, existTrans = false;
        // For example, downloaded [A, B] with code B' becomes [A, B'], and with code C becomes [A,
        // B, C]. A null or empty list becomes [code].
        if (alreadyDownBibles != null && !alreadyDownBibles.isEmpty()) {
            for (BibleV2ItemDto itemV2Dto : alreadyDownBibles) {
                if (itemV2Dto.getId().equals(code.getId())) {
                    allDownload.add(code);
                    exist = true;
                } else {
                    allDownload.add(itemV2Dto);
                }
            }
        } else {
            allDownload.add(code);
            exist = true;
        }
        // Same replace-or-append pass for the translation list, so saving an update swaps in the
        // newer object there too.
        if (transBibles != null && !transBibles.isEmpty()) {

            for (BibleV2ItemDto itemV2Dto : transBibles) {
                if (itemV2Dto.getId().equals(code.getId())) {
                    transBible.add(code);
                    existTrans = true;
                } else {
                    transBible.add(itemV2Dto);
                }
            }
        } else {
            transBible.add(code);
            existTrans = true;
        }
        if (!exist) {
            allDownload.add(code);
        }
        if (!existTrans) {
            transBible.add(code);
        }
        PersonPre.saveAlreadyDown(gson.toJson(allDownload));
        PersonPre.saveTransList(gson.toJson(transBible));
    }

    /**
     * Downloads the archive to downLoadMain as id + ".7z". For example, id "kjv" is saved as
     * ".../kjv.7z", and the label and bar are reset to 0% first.
     */
    private void downloadFile() {
        RequestParams requestParams = new RequestParams(bibleItem.getDownUrl());
        requestParams.setHeader("Referer", "http://app-host.example");
        requestParams.setSaveFilePath(AppConstants.downLoadMain + "/" + bibleItem.getId() + ".7z");
        downProgress.setVisibility(View.VISIBLE);
        downWord.setText(getString(R.string.download) + 0 + "%");
        downWord.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.bible_color_dark : UIUtils.getColorId(mContext, "bible_color_" + PersonPre.getStyleColor())));
        downProgress.setProgress(0);
        // The Referer header goes with each request. Progress comes through onLoading and the
        // result through onSuccess or onError.
        org.xutils.x.http().get(requestParams, new org.xutils.common.Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
                Log.e("com.biblevip.tag", "onWaiting: 1");
            }

            @Override
            public void onStarted() {
                Log.e("com.biblevip.tag", "onStarted: 1");
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // The long product is computed before the int cast. For example, current 500000 of
                // total 2000000 gives 25. An unknown total (0 or below) shows 0 instead of
                // dividing by zero.
                int downPercent = total > 0 ? (int) (current * 100 / total) : 0;
                downProgress.setVisibility(View.VISIBLE);
                downWord.setText(getString(R.string.download) + downPercent + "%");
                downWord.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.bible_color_dark : UIUtils.getColorId(mContext, "bible_color_" + PersonPre.getStyleColor())));
                downProgress.setProgress(downPercent);
            }

            @Override
            public void onSuccess(final File result) {
                downloading = false;
                // The archive is unpacked into the book folder first. The stored lists and
                // state are updated only after that, so a failed extraction leaves the item
                // shown as not downloaded. The archive is removed either way.
                Z7ExtractFile.extractFile(mContext, result.getPath(), DownloadUtils.downBook, new Z7ExtractFile.ExtractFileListener() {
                    @Override
                    public void onSucceed() {
                        DownloadUtils.deleteFile(result.getPath());
                        try {
                            FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                            firebaseUtils.getBundle().putString("dataid", TranslateDetailActivity.this.bibleItem.getId());
                            firebaseUtils.getBundle().putString("title", TranslateDetailActivity.this.bibleItem.getTitle());
                            firebaseUtils.doLogEvent("event_source_bible_down");
                            TranslateDetailActivity.this.saveDownloaded(TranslateDetailActivity.this.bibleItem);
                            TranslateDetailActivity.this.bibleState = "3";
                            TranslateDetailActivity.this.refreshState();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError() {
                        DownloadUtils.deleteFile(result.getPath());
                        downProgress.setProgress(0);
                        downWord.setText(getString(R.string.download));
                        showTipsId(R.string.data_error);
                    }
                });
            }

            // A failed transfer clears downloading and resets the button to the plain download
            // label, so the user can tap again.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                downloading = false;
                downProgress.setProgress(0);
                downWord.setText(getString(R.string.download));
                showTipsId(R.string.data_error);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Both containers are hidden first, and the matching one is shown again. Any other value, such
     * as "" for an item in no list, leaves both hidden.
     */
    private void refreshState() {
        transDoContainer.setVisibility(View.GONE);
        downContainer.setVisibility(View.GONE);
        // State "1" shows the download button recoloured for dark mode or the current style
        // colour. States "2" and "3" show the translation toggle and the use/delete label.
        switch (bibleState) {
            case "1":
                downContainer.setVisibility(View.VISIBLE);
                downProgress.setMax(100);
                Drawable progressDrawable = ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.shape_progress_dark : UIUtils.getResId(this, "shape_progress_" + PersonPre.getStyleColor()));
                // The new drawable takes the bounds of the current one, so the bar keeps its size
                // after the swap.
                progressDrawable.setBounds(downProgress.getProgressDrawable().getBounds());
                downProgress.setProgressDrawable(progressDrawable);
                Drawable downWordBack = ContextCompat.getDrawable(mContext, PersonPre.getDark() ? R.drawable.original_word_back_r20_dark : UIUtils.getResId(mContext, "original_word_back_r20_" + PersonPre.getStyleColor()));
                downWord.setBackground(downWordBack);
                break;
            case "2":
                transDoContainer.setVisibility(View.VISIBLE);
                joinTranslateView.setSelected(false);
                joinTranslateView.setText(getString(R.string.join_translate));
                useItText.setText(R.string.delete);
                break;
            case "3":
                transDoContainer.setVisibility(View.VISIBLE);
                joinTranslateView.setSelected(true);
                joinTranslateView.setText(getString(R.string.translate_invisible));
                useItText.setText(R.string.use);
                break;
        }
    }

    /**
     * Two paths. The bundled "bible_cuv_simple" database is reset from assets and the page stays
     * open. Any other item is removed from the downloaded list and the page closes.
     */
    private void confirmDelete() {
        // For the bundled item, the database and its journal are deleted before the asset copy, so
        // the fresh file does not meet an old journal.
        if ("bible_cuv_simple".equals(bibleItem.getId())) {
            DialogHelper.showEasyDialog(this, getString(R.string.are_you_sure_reset_default_bible), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        File msg = new File(DownloadUtils.downBook + "/bible_cuv_simple.db");
                        File msg2 = new File(DownloadUtils.downBook + "/bible_cuv_simple.db-journal");
                        if (msg.exists()) {
                            msg.delete();
                        }
                        if (msg2.exists()) {
                            msg2.delete();
                        }
                        // The last argument is passed as true. An IOException from the copy shows
                        // request_wrong instead of reset_success.
                        FileUtil.copyFromAssets(mContext.getAssets(), "bible_cuv_simple.db", DownloadUtils.downBook + "/bible_cuv_simple.db", true);
                        showTipsId(R.string.reset_success);
                    } catch (IOException e) {
                        e.printStackTrace();
                        showTipsId(R.string.request_wrong);
                    }
                }
            });
        } else {
            DialogHelper.showEasyDialog(this, getString(R.string.confirm_to_delete_translate), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Posts "down_detail_do" with code 5 and the id, then saves the downloaded
                    // list without this id. The translation list is not changed here.
                    EventBus.getDefault().post(new MessageEvent("down_detail_do", bibleItem.getId(), 5));
                    List<BibleV2ItemDto> ts = new ArrayList<>();
                    for (BibleV2ItemDto code : alreadyDownBibles) {
                        if (!code.getId().equals(bibleItem.getId())) {
                            ts.add(code);
                        }
                    }
                    // Back press returns RESULT_OK here, because the tap handler set resultChanged
                    // before the dialog opened.
                    PersonPre.saveAlreadyDown(gson.toJson(ts));
                    dialog.dismiss();
                    onBackPressed();
                }
            });
        }
    }

    /**
     * Called from initData when a newer remote version exists. Confirming runs the same
     * downloadUpdate as the update link.
     */
    private void showUpdateDialog() {
        DialogHelper.showTitleDialog(this, getString(R.string.resource_update), getString(R.string.update_resource_in_notice), getString(R.string.update), getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                downloadUpdate();
                dialog.dismiss();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 更新
     */
    private void downloadUpdate() {
        // The label starts at the download text plus "0%". The format "%s%s%%" joins label and
        // number, then adds a literal percent sign.
        updateText.setText(String.format("%s%s%%", getString(R.string.download), String.valueOf(0)));
        for (BibleV2ItemDto doc : allBibles) {
            if (doc.getId().equals(bibleItem.getId())) {
                updateBible = doc;
            }
        }
        // updateBible is taken from the remote catalogue, not from bibleItem, so the newer version
        // and download URL are used. With no catalogue match, a tip is shown and nothing is
        // downloaded.
        if (updateBible == null) {
            showTipsText("该译本不能更新");
            return;
        }
        RequestParams requestParams = new RequestParams(updateBible.getDownUrl());
        requestParams.setHeader("Referer", "http://app-host.example");
        // An older archive with the same name is deleted first, so the download writes a fresh
        // file.
        requestParams.setSaveFilePath(AppConstants.downLoadMain + "/" + updateBible.getId() + ".7z");
        File file = new File(AppConstants.downLoadMain + "/" + updateBible.getId() + ".7z");
        if (file.exists()) {
            file.delete();
        }
        org.xutils.x.http().get(requestParams, new org.xutils.common.Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // For example, current 3 of total 4 gives 75, so the label shows the download text
                // plus "75%". An unknown total shows 0.
                long downPercent = total > 0 ? current * 100 / total : 0;
                updateText.setText(String.format("%s%s%%", getString(R.string.download), String.valueOf(downPercent)));
            }

            @Override
            public void onSuccess(File file) {
                try {
                    // The old database is moved aside and its journal deleted before extraction, so
                    // the new file is not mixed with a stale rollback journal. A failed extraction
                    // puts the old database back.
                    final File olddb = new File(DownloadUtils.downBook + "/" + updateBible.getId() + ".db");
                    File oldjournal = new File(DownloadUtils.downBook + "/" + updateBible.getId() + ".db-journal");
                    final File backup = new File(DownloadUtils.downBook + "/" + updateBible.getId() + ".db.bak");
                    if (olddb.exists()) {
                        olddb.renameTo(backup);
                    }
                    if (oldjournal.exists()) {
                        oldjournal.delete();
                    }
                    Z7ExtractFile.extractFile(mContext, file.getPath(), DownloadUtils.downBook, new Z7ExtractFile.ExtractFileListener() {
                        @Override
                        public void onSucceed() {
                            showTipsText(getString(R.string.update_success_open_again));
                            Intent intent = new Intent();
                            intent.putExtra("BIBLE_VIPdownload_return", updateBible);
                            EventBus.getDefault().post(new MessageEvent("down_detail_do", gson.toJson(updateBible), 4));
                            updateText.setVisibility(View.GONE);
                            updateLine.setVisibility(View.GONE);
                            saveDownloaded(updateBible);
                            backup.delete();
                        }

                        @Override
                        public void onError() {
                            // Removes whatever the failed extraction left at the database path,
                            // then renames the backup back into place.
                            olddb.delete();
                            backup.renameTo(olddb);
                            updateText.setText(getString(R.string.update));
                            showTipsId(R.string.data_error);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A failed transfer only resets the label to "update" and shows a tip. The old
            // database has not been touched yet at this point.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                updateText.setText(getString(R.string.update));
                showTipsId(R.string.data_error);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Returns RESULT_OK only when something changed. Otherwise the result is left as it was.
     */
    @Override
    public void onBackPressed() {
        if (resultChanged) {
            setResult(Activity.RESULT_OK);
        }
        super.onBackPressed();
    }

}
