/*
 * Builds the text and image sources for sharing scripture, then lets the user share them as a card
 * image, a poster image or styled text, each shown by its own fragment. initWidget reads the
 * launch extras and picks one of three sources: a daily verse, a set of verses compared across
 * several bibles, or verses from one chapter of one bible. It fills shareText, verses,
 * contrastItems and the image URLs, which the fragments read back through the public getters. The
 * shareStyle index chooses the fragment that is visible and the way each share or save button
 * behaves. isResumed, kept by onResume and onPause, gates the popup and most share actions.
 */
package com.calmenia.biblevip.home.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.luck.picture.lib.entity.LocalMedia;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.bibletools.BibleTranslateDataTools;
import com.calmenia.biblevip.function.HistoryWordActivity;
import com.calmenia.biblevip.home.share.ShareCardFragment;
import com.calmenia.biblevip.home.share.SharePosterFragment;
import com.calmenia.biblevip.home.share.ShareStyleTextFragment;
import com.calmenia.biblevip.home.widget.DailyWordShowWidget;
import com.calmenia.biblevip.home.widget.DailyWordWidget;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PictureSelectUtils;
import com.calmenia.biblevip.utils.ScriptureCopyTemplate;
import com.calmenia.biblevip.utils.ScriptureCopyUtil;
import com.calmenia.biblevip.utils.ShareWXUtils;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.view.PopupWindows;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.DailyVerseDto;
import com.calmenia.httplib.dto.ShareContrastDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.utils.AESCBC128Util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@SuppressLint("NonConstantResourceId")
@ContentView(R.layout.activity_home_share)
public class HomeShareActivity extends BaseBibleActivity {
    /**
     * Extra key for a boolean that hides the history link when true; it is read only in the
     * daily-verse branch of initWidget.
     */
    public static String historyExtraKey = "historyExtra";

    /**
     * Launches the daily-verse mode: a non-null DailyVerseDto makes initWidget take its first
     * branch, whatever other extras hold. The caller supplies the analytics "from" value.
     */
    public static void startDailyVerse(Context context, boolean history, DailyVerseDto word, String from) {
        Intent intent = new Intent(context, HomeShareActivity.class);
        intent.putExtra(historyExtraKey, history);
        intent.putExtra(dailyVerseExtraKey, word);
        intent.putExtra(fromTypeExtraKey, from);
        context.startActivity(intent);
    }

    /**
     * Despite its name, this key carries the int book id, read with a default of -1.
     */
    public static String bookNameExtraKey = "extraBookName";
    public static String chapterIdExtraKey = "extraChapterId";
    public static String bibleExtraKey = "extraBible";
    public static String verseListExtraKey = "extraVerseList";
    public static String dailyVerseExtraKey = "extraDailyVerse";
    public static String contrastListExtraKey = "extraContrastList";
    public static String fromTypeExtraKey = "fromTypeExtra";

    /**
     * Chapter-verse mode with an explicit bible id; the analytics source is fixed to "2".
     */
    public static void startWithBibleVerses(Context context, int bookId, int chapterId, String bible, ArrayList<Integer> verseIds) {
        Intent intent = new Intent(context, HomeShareActivity.class);
        intent.putExtra(bookNameExtraKey, bookId);
        intent.putExtra(chapterIdExtraKey, chapterId);
        intent.putExtra(bibleExtraKey, bible);
        intent.putIntegerArrayListExtra(verseListExtraKey, verseIds);
        intent.putExtra(fromTypeExtraKey, "2");
        context.startActivity(intent);
    }

    /**
     * Same as startWithBibleVerses but with no bible extra, so initWidget falls back to the
     * reading bible id stored in PersonPre.
     */
    public static void startWithChapterVerses(Context context, int bookId, int chapterId, ArrayList<Integer> verseIds) {
        Intent intent = new Intent(context, HomeShareActivity.class);
        intent.putExtra(bookNameExtraKey, bookId);
        intent.putExtra(chapterIdExtraKey, chapterId);
        intent.putIntegerArrayListExtra(verseListExtraKey, verseIds);
        intent.putExtra(fromTypeExtraKey, "2");
        context.startActivity(intent);
    }

    /**
     * Contrast mode. The int `from` is stored under the chapter key, so initWidget treats it as
     * chapterId. Each contrast string is split on '%': field 0 groups entries by bible id and
     * field 3 must parse as the verse number.
     */
    public static void startWithContrast(Context context, int bookId, ArrayList<String> contrasts, int from) {
        Intent intent = new Intent(context, HomeShareActivity.class);
        intent.putStringArrayListExtra(contrastListExtraKey, contrasts);
        intent.putExtra(bookNameExtraKey, bookId);
        intent.putExtra(chapterIdExtraKey, from);
        intent.putExtra(fromTypeExtraKey, "2");
        context.startActivity(intent);
    }

    @ViewInject(R.id.bible_share)
    public TextView bibleShare;
    @ViewInject(R.id.card_share)
    public TextView cardShare;
    @ViewInject(R.id.poster_share)
    public TextView posterShare;
    @ViewInject(R.id.history_text)
    public TextView historyText;
    @ViewInject(R.id.share_pager)
    public FrameLayout sharePager;
    @ViewInject(R.id.share_qq)
    public TextView qq;
    @ViewInject(R.id.share_circle)
    public TextView circle;
    @ViewInject(R.id.share_we_chat)
    public TextView weChat;
    @ViewInject(R.id.share_down)
    public LinearLayout bibleDown;
    @ViewInject(R.id.share_download)
    public TextView bibleDownload;

    /**
     * Icons for the bottom action button; initWidget gives them explicit bounds, and
     * refreshShareTabs swaps them between the text style and the image styles.
     */
    public Drawable copyDrawable;
    public Drawable downloadDrawable;

    public int bookId;
    public int chapterId;
    public String bibleName;
    public String bibleId;
    public BibleReadDao readDao;
    public List<VersesDto> verses;
    public List<BibleV2ItemDto> bibleItems;
    public ArrayList<Integer> verseIds;
    /**
     * True exactly when the contrast list extra is present, even if that list is empty.
     */
    public boolean isContrastShare = false;
    public ArrayList<String> contrastList;
    public String fromType;
    public boolean fromHistory = false;
    public DailyVerseDto dailyVerse;
    public String shareText;
    public String shareTitle;
    /**
     * Both flags start true and change only through setQrEnabled and setAllowSave; the QR flag
     * also feeds the "qr" analytics field.
     */
    public boolean qrCodeEnable = true;
    public boolean saveEnable = true;
    public boolean isDailyWord = false;
    public List<ShareContrastDto> contrastItems;
    /**
     * 0 is card, 1 is poster, 2 is text. It indexes shareFragments, so the text style is also
     * shareFragments.length - 1, which onClick tests.
     */
    public int shareStyle = 0;
    /**
     * -1 means not yet looked up; decodeVerseText fills it lazily from bibleItems.
     */
    public int encryptType = -1;
    public PopupWindows popupWindows;
    /**
     * Set true in onResume and false in onPause, so clicks and popups that arrive while the
     * activity is not in front are ignored.
     */
    public boolean isResumed = false;

    public ShareCardFragment cardFragment;
    public ShareStyleTextFragment textFragment;
    public SharePosterFragment posterFragment;
    public String leftImageUrl;
    public String firstImageUrl;
    public String nextImageUrl;

    /**
     * Set by the local picker callback or by the gallery result, and read through
     * getPickedImagePath; null until a photo is chosen.
     */
    public String chosenPhotoUrl;
    public FragmentManager fragmentManager;
    public Fragment[] shareFragments;
    public Gson gson;
    /**
     * Together with lastCardId this lets shareWithMode hand back the path from the previous image
     * share when the same card is shared again; -1 means no card is recorded.
     */
    public String sharePath;
    public int lastCardId = -1;

    @Override
    public void initWidget(Bundle savedInstanceState) {
        // The base class runs first, so the ViewInject fields are bound before the code below
        // touches historyText and the share buttons.
        super.initWidget(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        gson = new Gson();
        readDao = new BibleReadDao();
        // Missing ids become -1; nothing here rejects that value before it is used in queries.
        bookId = getIntent().getIntExtra(bookNameExtraKey, -1);
        chapterId = getIntent().getIntExtra(chapterIdExtraKey, -1);
        bibleId = getIntent().getStringExtra(bibleExtraKey);
        // An empty or absent bible extra falls back to the reading bible id stored in PersonPre.
        if (TextUtils.isEmpty(bibleId)) {
            bibleId = PersonPre.getReadingBibleId();
        }
        fromType = getIntent().getStringExtra(fromTypeExtraKey);
        FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
        firebaseUtils.getBundle().putString("from", fromType);
        firebaseUtils.doLogEvent("page_bible_share");

        // The field always gets its own list, empty when the extra is absent, so later checks and
        // the sort never meet null.
        if (getIntent().getIntegerArrayListExtra(verseListExtraKey) != null)
            verseIds = new ArrayList<>(getIntent().getIntegerArrayListExtra(verseListExtraKey));
        else verseIds = new ArrayList<>();

        // A null result is replaced by an empty list, so getEncryptType then returns 0 and
        // decodeVerseText treats text as plain. If the call throws instead, the field stays unset.
        try {
            BibleTranslateDataTools dataTools = new BibleTranslateDataTools();
            bibleItems = dataTools.getDownloadedBibles();
            if (bibleItems == null)
                bibleItems = new ArrayList<>();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // setCompoundDrawables draws using each drawable's own bounds, so the bounds must be set
        // first or the icon has zero size.
        copyDrawable = ContextCompat.getDrawable(this, R.drawable.card_share_copy);
        copyDrawable.setBounds(0, 0, copyDrawable.getMinimumWidth(), copyDrawable.getMinimumHeight());
        downloadDrawable = ContextCompat.getDrawable(this, R.drawable.card_share_down);
        downloadDrawable.setBounds(0, 0, downloadDrawable.getMinimumWidth(), downloadDrawable.getMinimumHeight());

        contrastList = getIntent().getStringArrayListExtra(contrastListExtraKey);
        fromHistory = getIntent().getBooleanExtra(historyExtraKey, false);
        dailyVerse = (DailyVerseDto) getIntent().getSerializableExtra(dailyVerseExtraKey);
        // Full bible name for display; the literal marker text is removed from it wherever it
        // occurs.
        bibleName = readDao.getBibleAllName(bibleId);
        if (bibleName.contains("圣经"))
            bibleName = bibleName.replace("圣经", "");
        isContrastShare = contrastList != null;
        // Source priority is daily verse first, then the contrast list, then chapter verses. The
        // history link is shown only for a daily verse not opened from history.
        if (dailyVerse != null) {
            isDailyWord = true;
            if (!fromHistory) {
                historyText.setVisibility(View.VISIBLE);
            }
            // Plain share text is three lines: link, book, then content.
            shareText = dailyVerse.getLink() +
                    "\n" + dailyVerse.getBook() +
                    "\n" + dailyVerse.getContent();
        } else if (isContrastShare) {
            isDailyWord = false;
            // An empty contrast list shows an error and calls finish(); finish() does not stop
            // this method, so the code below still runs.
            if (contrastList.isEmpty()) {
                showTipsText("分享数据错误，请重试");
                finish();
            }
            // Groups the contrast strings by bible id (field 0). For example "a%…%…%5", "b%…%…%5"
            // and "a%…%…%7" give a → two entries and b → one. HashMap iteration order is
            // unspecified, so bibles may not come out in input order.
            Map<String, List<String>> map = new HashMap<>();
            for (String contrast : contrastList) {
                if (map.containsKey(contrast.split("%")[0])) {
                    List<String> contrasts = map.get(contrast.split("%")[0]);
                    if (contrasts != null) {
                        contrasts.add(contrast);
                        map.put(contrast.split("%")[0], contrasts);
                    }
                } else {
                    List<String> contrasts = new ArrayList<>();
                    contrasts.add(contrast);
                    map.put(contrast.split("%")[0], contrasts);
                }
            }
            contrastItems = new ArrayList<>();
            shareText = "";
            for (String id : map.keySet()) {
                // This local list shadows the verseIds field, which stays untouched in contrast
                // mode. Verse numbers are taken from field 3 and sorted so the range text reads in
                // ascending order.
                List<Integer> verseIds = new ArrayList<>();
                for (String verseId : map.get(id)) {
                    verseIds.add(Integer.parseInt(verseId.split("%")[3]));
                }
                Collections.sort(verseIds);
                ShareContrastDto itemsBean = new ShareContrastDto();
                String bibleName1 = readDao.getBibleName(id);
                itemsBean.setBible(bibleName1);
                // Title in the form "(chapter:range)". With chapter 3 and verses [1, 2, 3, 5] this
                // gives "(3:1-3,5)".
                itemsBean.setTitle("(" + getChapterTitle(chapterId) + ":" + formatVerseRange(verseIds) + ")");
                List<String> items = readDao.getContrastAllContent(id, bookId, chapterId, verseIds);
                List<String> content = new ArrayList<>(items);
                List<String> strings = new ArrayList<>();
                for (String s : content) {
                    // Each bible's text is AES-decoded only when its downloaded entry reports type
                    // 1; every line then goes through changeGodText.
                    if (getEncryptType(id) == 1) {
                        strings.add(TextChangeUtils.changeGodText(AESCBC128Util.decode(s)));
                    } else {
                        strings.add(TextChangeUtils.changeGodText(s));
                    }
                }
                itemsBean.setContents(strings);
                contrastItems.add(itemsBean);
                ScriptureCopyTemplate template;
                try {
                    // The saved copy template is parsed on every pass of the loop. A parse failure
                    // passes null as the template to the renderer.
                    template = gson.fromJson(PersonPre.getCopySaveTemp(), ScriptureCopyTemplate.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    template = null;
                }
                List<VersesDto> verses = readDao.getAllData(id, bookId, chapterId, verseIds);
                // Each bible's rendered block is appended with a trailing newline, so shareText
                // holds all bibles one after another.
                String content1 = ScriptureCopyUtil.renderByMore(verses, verseIds, bibleName1, readDao.getBibleName(id), template);
                shareText += content1;
                shareText += "\n";
            }
        } else {
            isDailyWord = false;
            // Same as in the contrast branch: an empty list shows an error and finishes, but the
            // code below still runs.
            if (verseIds.isEmpty()) {
                showTipsText("分享数据错误，请重试");
                finish();
            }

            // Builds quoted row keys for the query; book 1, chapter 3, verse 16 becomes
            // 'verse_1_3_16'.
            List<String> list = new ArrayList<>();
            for (Integer verseId : verseIds) {
                list.add("'verse_" + bookId + "_" + chapterId + "_" + verseId + "'");
            }
            verses = readDao.getAllData(bibleId, list);
            // Both lists are sorted so the rendered verses and the range text follow the same
            // ascending order; VersesDto must be Comparable.
            Collections.sort(verses);
            Collections.sort(verseIds);
            ScriptureCopyTemplate template;
            try {
                template = gson.fromJson(PersonPre.getCopySaveTemp(), ScriptureCopyTemplate.class);
            } catch (Exception e) {
                e.printStackTrace();
                template = null;
            }
            // shareTitle is set only in this branch and stays null for a daily verse or a contrast
            // share. For example "<book name> 3:16-18".
            shareTitle = readDao.getBookName(bibleId, String.valueOf(bookId)) + " " + getChapterTitle(chapterId) + ":" + formatVerseRange(verseIds);
            shareText = ScriptureCopyUtil.renderByMore(verses, verseIds, bibleName, readDao.getBibleName(bibleId), template);
        }
        // Image URLs come from the daily verse itself, otherwise from the daily-word JSON stored
        // in PersonPre. In that second case its first image is also broadcast to both widget
        // classes. A parse failure leaves all three URLs null.
        if (dailyVerse != null) {
            leftImageUrl = dailyVerse.getLimg();
            firstImageUrl = dailyVerse.getFimg();
            nextImageUrl = dailyVerse.getNimg();
        } else {
            if (!TextUtils.isEmpty(PersonPre.getFunctionDailyWord())) {
                try {
                    DailyVerseDto word = gson.fromJson(PersonPre.getFunctionDailyWord(), DailyVerseDto.class);
                    sendDailyWordBroadcast(word.getFimg(), DailyWordWidget.class);
                    sendDailyWordBroadcast(word.getFimg(), DailyWordShowWidget.class);
                    leftImageUrl = word.getLimg();
                    firstImageUrl = word.getFimg();
                    nextImageUrl = word.getNimg();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The QQ check answers through a listener, so the QQ button's visibility may be set after
        // the WeChat buttons below.
        JudgeUtils.isQQClientAvailable(this, new JudgeUtils.QQInstalledListener() {
            @Override
            public void onInstalled(boolean isInstalled) {
                if (isInstalled)
                    qq.setVisibility(View.VISIBLE);
                else
                    qq.setVisibility(View.GONE);
            }
        });
        if (JudgeUtils.isWeixinAvilible(this)) {
            weChat.setVisibility(View.VISIBLE);
            circle.setVisibility(View.VISIBLE);
        } else {
            circle.setVisibility(View.GONE);
            weChat.setVisibility(View.GONE);
        }
        // The popup is prepared before any fragment exists so showPopup can be called once a
        // fragment is visible. The array order card, poster, text must match the shareStyle
        // values.
        setupPopup();
        cardFragment = new ShareCardFragment();
        textFragment = new ShareStyleTextFragment();
        posterFragment = new SharePosterFragment();
        posterShare.setVisibility(View.VISIBLE);
        shareFragments = new Fragment[]{cardFragment, posterFragment, textFragment};
        // shareStyle is still 0 here, so the card fragment is added and shown first.
        refreshShareTabs();
    }

    /**
     * Fragments pull their content through these getters after initWidget has filled the fields;
     * which ones are non-null depends on the source branch taken.
     */
    public String getShareText() {
        return shareText;
    }

    public DailyVerseDto getDailyVerse() {
        return dailyVerse;
    }

    public String getLeftImageUrl() {
        return leftImageUrl;
    }

    public List<VersesDto> getVerses() {
        return verses;
    }

    public String getFirstImageUrl() {
        return firstImageUrl;
    }

    public String getNextImageUrl() {
        return nextImageUrl;
    }

    public List<ShareContrastDto> getContrastItems() {
        return contrastItems;
    }

    public String getBibleName() {
        return bibleName;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    /**
     * Wires the three popup buttons. The library option starts the gallery with request code 1024,
     * and onActivityResult answers that code. Each option closes the popup after acting.
     */
    public final void setupPopup() {
        popupWindows = new PopupWindows(this);
        View pcView = popupWindows.initPopupWindow(R.layout.pop_share_choose_pic);
        pcView.findViewById(R.id.choose_from_local).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPhoto();
                popupWindows.dismiss();
            }
        });
        pcView.findViewById(R.id.choose_from_library).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap within the double-click guard window is ignored, so the gallery
                // does not open twice.
                if (Tools.isButtonDubleClick500())
                    return;
                startActivityResult(GalleryActivity.class, 1024);
                popupWindows.dismiss();
            }
        });
        pcView.findViewById(R.id.close_pop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindows.dismiss();
            }
        });
    }

    /**
     * Does nothing while paused; otherwise the popup is anchored to the bottom of the fragment
     * container.
     */
    public void showPopup() {
        if (!isResumed)
            return;
        popupWindows.showAtLocation(sharePager, Gravity.BOTTOM, 0, 0);
    }

    public boolean isQrEnabled() {
        return qrCodeEnable;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The gallery path is read from the "BIBLE_VIPGALLERY_PIC" extra whenever data is
        // non-null; resultCode is not checked.
        if (requestCode == 1024) {
            if (data != null)
                setChosenPhotoUrl(data.getStringExtra("BIBLE_VIPGALLERY_PIC"));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
    }

    @Event({R.id.activity_back, R.id.card_share, R.id.poster_share, R.id.bible_share, R.id.history_text, R.id.share_circle, R.id.share_download, R.id.share_we_chat,
            R.id.share_qq, R.id.share_more, R.id.card_share, 2131362336, R.id.poster_share, 2131364827})
    private void onClick(View view) {
        // Tab clicks only change shareStyle and refresh. Share targets map to mode and analytics
        // values: WeChat is mode 0 with "1", moments is mode 1 with "2", QQ is mode 2 with "3",
        // save is "4" and more is "5".
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.card_share:
                shareStyle = 0;
                refreshShareTabs();
                break;
            case R.id.poster_share:
                shareStyle = 1;
                refreshShareTabs();
                break;
            case R.id.bible_share:
                shareStyle = 2;
                refreshShareTabs();
                break;
            case R.id.share_we_chat:
                // WeChat install is checked again on click, since the app may have changed since
                // initWidget. For a daily verse, today's day stamp is saved after the share call.
                if (!JudgeUtils.isWeixinAvilible(this)) {
                    showTipsText(getString(R.string.no_we_chat_notice));
                    return;
                }
                if (!isResumed)
                    return;
                shareWithMode(0);
                logShareEvent("1");
                if (dailyVerse != null)
                    PersonPre.saveDailyWordDate(DateStampUtils.absDayTime());
                break;
            case R.id.share_circle:
                if (!JudgeUtils.isWeixinAvilible(this)) {
                    showTipsText(getString(R.string.no_we_chat_notice));
                    return;
                }
                if (!isResumed) {
                    Log.e("com.biblevip.tag", "onClick: 123");
                    return;
                }
                shareWithMode(1);
                logShareEvent("2");
                if (dailyVerse != null)
                    PersonPre.saveDailyWordDate(DateStampUtils.absDayTime());

                break;
            case R.id.history_text:
                //历史每日一句
                if (!isResumed)
                    return;
                if (Tools.isButtonDubleClick500())
                    return;
                startActivityClass(HistoryWordActivity.class);
                FirebaseUtils utils = new FirebaseUtils(mContext);
                utils.getBundle().putString("from", "2");
                utils.doLogEvent("page_discover_daily");
                break;
            case R.id.share_more:
                showTipsId(R.string.loading);
                if (shareStyle == shareFragments.length - 1) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, textFragment.getShareText());
                    startActivity(Intent.createChooser(intent, "经文分享"));
                } else {
                    try {
                        String path;
                        Bitmap bitmap;
                        if (shareStyle == 0) {
                            bitmap = cardFragment.getShareBitmap(false);
                            path = saveBitmapToFile(bitmap).getPath();
                        } else {
                            bitmap = posterFragment.captureBitmap(false);
                            path = saveBitmapToFile(bitmap).getPath();
                        }
                        Uri uriToImage = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), path, "share_Card", "share_img"));
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        shareIntent.setType("image/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uriToImage);
                        startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                logShareEvent("5");
                break;
            case R.id.share_qq:
                // The QQ check is asynchronous, so the resumed test and the permission request run
                // inside the callback. Below Android O, a true result from requestPermissions ends
                // this tap without sharing.
                JudgeUtils.isQQClientAvailable(this, new JudgeUtils.QQInstalledListener() {
                    @Override
                    public void onInstalled(boolean isInstalled) {
                        if (isInstalled) {
                            if (!isResumed)
                                return;
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                                boolean isIn = getPermissionManager().requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE});
                                if (isIn)
                                    return;
                            }
                            shareWithMode(2);
                            logShareEvent("3");
                            if (dailyVerse != null)
                                PersonPre.saveDailyWordDate(DateStampUtils.absDayTime());

                        } else {
                            showTipsText(getString(R.string.no_qq_notice));
                        }
                    }
                });
                break;
            case R.id.share_download:
                if (!isResumed)
                    return;
                // The text style copies to the clipboard; the image styles save to the gallery.
                // Below Android Q storage permissions are requested first, and a true result ends
                // this tap.
                if (shareStyle == shareFragments.length - 1) {
                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setText(textFragment.getShareText());
                    showTipsId(R.string.copy_success);
                } else {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        boolean isIn = getPermissionManager().requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE});
                        if (isIn)
                            return;
                    }
                    Bitmap bitmap;
                    if (shareStyle == 0) {
                        bitmap = cardFragment.getShareBitmap(false);
                    } else {
                        bitmap = posterFragment.captureBitmap(false);
                    }
                    if (bitmap == null)
                        return;
                    // "bv" plus the current millisecond count gives each saved image a distinct
                    // name. The daily-word date is recorded before the save, whether or not the
                    // save succeeds.
                    String fileName = "bv" + System.currentTimeMillis() + ".jpg";
                    if (dailyVerse != null)
                        PersonPre.saveDailyWordDate(DateStampUtils.absDayTime());
                    if (Tools.saveImg(this, bitmap, fileName)) {
                        showTipsText(getString(R.string.photo_save_success));
                    } else {
                        showTipsText(getString(R.string.photo_save_failed));
                    }
                    logShareEvent("4");
                }
                break;
        }
    }

    /**
     * Sends an explicit broadcast to the given widget class, carrying the image URL under "data".
     */
    public final void sendDailyWordBroadcast(String url, Class<?> cls) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        intent.setAction("com.zn.bible.DATA.READ");
        intent.putExtra("data", url);
        sendBroadcast(intent);
    }

    /**
     * Double taps within the guard window are dropped before any bitmap is built. Style 1 shares
     * the poster fragment's bitmap, and style 0 shares the card fragment's bitmap.
     */
    public final void shareWithMode(int mode) {
        // The guard runs before ShareWXUtils is created, so an ignored tap builds nothing.
        if (Tools.isButtonDubleClick500())
            return;
        ShareWXUtils shareWXUtils = new ShareWXUtils(this);
        // Style 2 shares the text fragment's text; any other style goes the image route.
        if (shareStyle != 2) {
            // If the card position is unchanged since the last image share, the path saved from
            // that share is handed back to the util. Otherwise only the new position is recorded,
            // and the util starts without a path. A poster share clears the recorded position.
            if (shareStyle == 1) {
                lastCardId = -1;
            } else if (lastCardId == cardFragment.getCurrentPosition()) {
                shareWXUtils.setSharePath(sharePath);
            } else {
                lastCardId = cardFragment.getCurrentPosition();
            }
            // Mode 2 asks the fragment for its bitmap with false; modes 0 and 1 pass true.
            shareWXUtils.setImageBitmap(shareStyle == 1 ? posterFragment.captureBitmap(mode != 2) : cardFragment.getShareBitmap(mode != 2));
            shareWXUtils.shareImage(mode);
            // The path produced by this share is kept so that sharing the same card position again
            // can reuse it.
            sharePath = shareWXUtils.getSharePath();
        } else {
            shareWXUtils.setText(textFragment.getShareText());
            shareWXUtils.shareText(mode);
        }
    }

    /**
     * Style is sent 1-based (card 1, poster 2, text 3), qr as "1" for enabled and "2" for
     * disabled. Card is the card fragment's position plus one, logged even when another style is
     * active.
     */
    public final void logShareEvent(String target) {
        int style = shareStyle + 1;
        FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
        firebaseUtils.getBundle().putString("target", target);
        firebaseUtils.getBundle().putString("from", fromType);
        firebaseUtils.getBundle().putString("style", "" + style);
        firebaseUtils.getBundle().putString("qr", isQrEnabled() ? "1" : "2");
        int index = cardFragment.getCurrentPosition() + 1;
        firebaseUtils.getBundle().putString("card", "" + index);
        firebaseUtils.doLogEvent("event_bible_share");
    }

    /**
     * Linear scan of the downloaded bibles; the last entry with a matching id wins, and 0 is
     * returned when none matches.
     */
    public final int getEncryptType(String id) {
        int type = 0;
        for (BibleV2ItemDto bibleItem : bibleItems) {
            if (bibleItem.getId().equals(id))
                type = bibleItem.getNcrypted();
        }
        return type;
    }

    /**
     * Callers pass chapterId here. 0 becomes the localized introduction label; any other value
     * becomes its decimal text.
     */
    public String getChapterTitle(int bookId) {
        if (bookId == 0) {
            return getString(R.string.introduce);
        }
        return String.valueOf(bookId);
    }

    /**
     * Expects an ascending list. [1, 2, 3, 5] gives "1-3,5", [1, 3, 4] gives "1,3-4", [1, 2] gives
     * "1-2", and an empty list gives "". Equal neighbours are not merged: [2, 2] gives "2,2".
     */
    public static String formatVerseRange(List<Integer> nums) {
        if (nums.isEmpty())
            return "";
        String range = nums.get(0) + "";
        if (nums.size() == 1) {
            return range;
        }
        int pre = nums.get(0);
        int start = nums.get(0);
        for (int i = 1; i < nums.size(); i++) {
            // The last element either extends the current run with "-" or closes it ("-pre" when
            // the run is longer than one) and starts a new item with ",".
            if (i == nums.size() - 1) {
                if (nums.get(i) - pre == 1) {
                    range += "-";
                } else {
                    if (pre != start) {
                        range += "-" + pre;
                    }

                    range += ",";
                }
                range += nums.get(i);
            } else {
                // A gap larger than one closes the current run and starts a new one at this
                // number; consecutive numbers only advance pre.
                if (nums.get(i) - pre > 1) {
                    if (pre != start) {
                        range += "-" + pre;
                    }

                    range += "," + nums.get(i);
                    start = nums.get(i);
                }
                pre = nums.get(i);
            }
        }
        return range;
    }

    /**
     * 月份缩写
     */
    public String monthAbbr(String month) {
        // Accepts "1" to "12" without leading zeros; "01" or any other text returns "".
        switch (month) {
            case "1":
                return "Jan";
            case "2":
                return "Feb";
            case "3":
                return "Mar";
            case "4":
                return "Apr";
            case "5":
                return "May";
            case "6":
                return "Jun";
            case "7":
                return "Jul";
            case "8":
                return "Aug";
            case "9":
                return "Sep";
            case "10":
                return "Oct";
            case "11":
                return "Nov";
            case "12":
                return "Dec";
            default:
                return "";
        }
    }

    public String decodeVerseText(String code) {
        // The type is cached on first use. If bibleId matches no downloaded bible it stays -1, the
        // scan repeats on every call, and the text is treated as plain.
        if (encryptType == -1) {
            for (BibleV2ItemDto bibleItem : bibleItems) {
                if (bibleItem.getId().equals(bibleId))
                    encryptType = bibleItem.getNcrypted();
            }
        }
        if (encryptType == 1) {
            return TextChangeUtils.changeGodText(AESCBC128Util.decode(code));
        }
        return TextChangeUtils.changeGodText(code);
    }

    public BibleReadDao getReadDao() {
        return readDao;
    }

    public int getBookId() {
        return bookId;
    }

    public final void pickPhoto() {
        // Opens the picker for one image with a crop frame at a 2:1 ratio; the chosen path
        // replaces chosenPhotoUrl.
        PictureSelectUtils utils = new PictureSelectUtils(mContext);
        utils.setCropFrame(true);
        utils.setSelectNum(1);
        utils.withAspectRatio(2, 1);
        utils.startPictureSelector(new PictureSelectUtils.OnPictureCallbackListener() {
            @Override
            public void onResult(ArrayList<LocalMedia> list) {
                String url = chosenPhotoUrl(list);
                setChosenPhotoUrl(url);
            }
        });
    }

    public void setChosenPhotoUrl(String chosenPhotoUrl) {
        this.chosenPhotoUrl = chosenPhotoUrl;
    }

    public final File saveBitmapToFile(Bitmap bitmap) {
        // Always writes the same share.jpg under downLoadMain, overwriting the previous share
        // image. A write failure is only printed and the File is still returned.
        File f = new File(AppConstants.downLoadMain + "/share" + ".jpg");

        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(f));
            // JPEG quality 100; the stream is closed here and closed again in finally.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return f;
    }

    public final void refreshShareTabs() {
        // Exactly one tab is selected. The save/copy row is hidden for the poster style, and its
        // label and icon switch to copy for the text style.
        cardShare.setSelected(shareStyle == 0);
        posterShare.setSelected(shareStyle == 1);
        bibleShare.setSelected(shareStyle == 2);

        if (shareStyle == 1) {
            bibleDown.setVisibility(View.GONE);
        } else {
            bibleDown.setVisibility(View.VISIBLE);
        }

        bibleDownload.setText(getString(shareStyle == 2 ? R.string.copy : R.string.save_image));
        bibleDownload.setCompoundDrawables(null, shareStyle == 2 ? copyDrawable : downloadDrawable, null, null);

        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }

        // Shows the fragment for the current style and hides every other fragment already in the
        // manager. The current one is added to the container the first time its style is chosen.
        List<Fragment> sFragments = fragmentManager.getFragments();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment sFragment : sFragments) {
            if (sFragment.equals(shareFragments[shareStyle])) {
                transaction.show(sFragment);
            } else {
                transaction.hide(sFragment);
            }
        }

        if (sFragments.isEmpty() || !sFragments.contains(shareFragments[shareStyle]))
            transaction.add(R.id.share_pager, shareFragments[shareStyle]);
        // commitAllowingStateLoss lets the switch go through even after state has been saved,
        // where a plain commit would throw IllegalStateException.
        transaction.commitAllowingStateLoss();

    }

    /**
     * Returns the last path chosen from either the picker or the gallery, or null if none.
     */
    public String getPickedImagePath() {
        return chosenPhotoUrl;
    }

    public ArrayList<String> getContrastList() {
        return contrastList;
    }

    public boolean isAllowSave() {
        return saveEnable;
    }

    /**
     * Fragments use these setters to flip the QR and save flags that the getters and logShareEvent
     * read.
     */
    public void setQrEnabled(boolean qrCodeEnable) {
        this.qrCodeEnable = qrCodeEnable;
    }

    public void setAllowSave(boolean saveEnable) {
        this.saveEnable = saveEnable;
    }
}
