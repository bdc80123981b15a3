/*
 * Keeps the verse selection for one chapter in a shared singleton and runs actions on it.
 * `addVerse` toggles verse ids under a bible/book/chapter key and clears the selection whenever
 * that key changes. Annotation, copy and share all work from the sorted selection. Copy and share
 * then call `clearIds`, which resets the key and the chapter fields.
 */
package com.calmenia.biblevip.utils;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.home.activity.AnnotationActivity;
import com.calmenia.biblevip.home.activity.HomeShareActivity;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.HighLightDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BibleTextEditUtils {

    private Activity mContext;
    private BibleReadDao bibleReadDao;
    private HighLightDao highLightDao;
    private static BibleTextEditUtils INSTANCE;
    private Gson gson;

    /**
     * Key of the chapter the selection belongs to, built by `getKeys`; an empty string means no
     * chapter.
     */
    private String keyId = "";
    //选择更多
    private ArrayList<Integer> chooseIds = new ArrayList<>();

    private String mBible = "";
    private int mBook;
    private int mChapter;


    /**
     * Keeps the Activity passed in the most recent call.
     */
    public static BibleTextEditUtils getInstance(Activity context) {
        // The instance is created without any synchronization check. The stored Activity is
        // replaced on every call, so dialogs and launches use the caller that called last.
        if (INSTANCE == null) {
            synchronized (BibleTextEditUtils.class) {
                INSTANCE = new BibleTextEditUtils(context);
            }
        }
        INSTANCE.mContext = context;
        return INSTANCE;
    }

    private BibleTextEditUtils(Activity context) {
        this.mContext = context;
        this.bibleReadDao = new BibleReadDao();
        this.highLightDao = new HighLightDao();
        this.gson = new Gson();
    }

    /**
     * 记录当前选择项
     */
    public boolean addVerse(String bibleKey, int book, int chapter, Integer verseId) {
        // Example: moving from key "x%1%3" to "x%1%4" drops every verse selected in chapter 3
        // before the new verse is added.
        if (!keyId.equals(getKeys(bibleKey, book, chapter))) {
            mBible = bibleKey;
            mBook = book;
            mChapter = chapter;
            keyId = getKeys(bibleKey, book, chapter);
            chooseIds.clear();
        }
        if (chooseIds.contains(verseId)) {
            // `verseId` is an `Integer`, so this overload removes by value rather than by index.
            chooseIds.remove(verseId);
        } else {
            chooseIds.add(verseId);
        }
        // True while at least one verse stays selected, so the caller can show or hide its action
        // UI.
        return !chooseIds.isEmpty();
    }

    private void showTips(int transId) {
        ToastUtil.showMessage(mContext, mContext.getString(transId));
    }


    private String getKeys(String s, int i, int j) {
        return s + "%" + i + "%" + j;
    }

    public void initAnnotation() {
        if (chooseIds.isEmpty()) return;
        Collections.sort(chooseIds);
        String selectList = PersonPre.getAnnotationSelectList();
        // If no annotation resource has been chosen yet, the user is sent to resource management
        // instead of to annotations.
        if (TextUtils.isEmpty(selectList) || "[]".equals(selectList)) {
            ResourceManageActivity.launch(mContext, false, 1);
        } else {
            // More than one verse opens the multi-verse annotation screen; otherwise the single
            // verse at index 0 is used.
            if (!chooseIds.isEmpty() && chooseIds.size() > 1) {
                AnnotationActivity.startAnnotationWithVerses(mContext, mBook, mChapter, chooseIds);
            } else {
                AnnotationActivity.startAnnotation(mContext, mBook, mChapter, chooseIds.get(0));
            }
        }
    }

    public void initBeats() {

    }

    public void initOriginal() {

    }

    public void addLabel() {

    }

    public void addHighLight() {

    }


    public void addNote() {

    }

    public void copy() {
        if (chooseIds.isEmpty()) return;

        Collections.sort(chooseIds);
        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        List<String> strings = new ArrayList<>();
        List nums = new ArrayList<>();
        for (int id : chooseIds) {
            // Builds quoted keys such as 'verse_1_3_5' for book 1, chapter 3, verse 5, and passes
            // them to `getAllData`.
            strings.add("'verse_" + mBook + "_" + mChapter + "_" + id + "'");
        }
        List data = bibleReadDao.getAllData(mBible, strings);
        Collections.sort(data);
        Collections.sort(nums);
        ScriptureCopyTemplate entity = null;
        try {
            // If the saved copy template is missing or fails to parse, `entity` stays null and is
            // passed to the renderer as null.
            entity = gson.fromJson(PersonPre.getCopySaveTemp(), ScriptureCopyTemplate.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        String s = ScriptureCopyUtil.renderByMore(data, nums,
                bibleReadDao.getBibleAllName(mBible), bibleReadDao.getBibleName(mBible), entity);
        clipboard.setText(s);
        ToastUtil.showMessage(mContext, R.string.copy_success);
        clearIds();
    }

    public void share() {
        if (chooseIds.isEmpty()) return;
        HomeShareActivity.startWithChapterVerses(mContext, mBook, mChapter, chooseIds);
        clearIds();
    }

    public void clearIds() {
        mBible = "";
        // -1 marks book and chapter as unset; `getmBook` and `getmChapter` return it after a copy
        // or share.
        mBook = -1;
        mChapter = -1;
        keyId = "";
        chooseIds.clear();
    }


    /**
     * Returns the live list, so changes made by the caller change the selection.
     */
    public ArrayList<Integer> getChooseIds() {
        return chooseIds;
    }


    public String getmBible() {
        return mBible;
    }

    public int getmBook() {
        return mBook;
    }

    public int getmChapter() {
        return mChapter;
    }
}
