/*
 * Keeps the app's settings, cached server lists, version numbers, timestamps and per-item records
 * in one SharedPreferences store, behind static getter and setter pairs. Each public accessor
 * pairs a key constant with one private typed helper, and every helper resolves the store afresh
 * through getSharedPreferences, which falls back to a private preferences file if the shared
 * utility throws. Writes go through Editor.commit, so they run synchronously on the calling
 * thread. Missing values come back as different defaults depending on the helper ("", -1, 0, -2,
 * 2, false or true), and several getters map those sentinels to real values. Some keys are built
 * by joining a prefix with an id, day number, index or clear-version counter, so one constant
 * covers many stored entries.
 */
package com.calmenia.biblevip.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.video.model.MediaRecordModel;
import com.calmenia.httplib.dto.OssDto;
import com.calmenia.httplib.dto.video.VideoSpeakerDto;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PersonPre {
    /**
     * Held in memory only and never written to the store, so it is false again at each process
     * start; getChapterVisible reads it before the stored chapter_visible value.
     */
    private static boolean VisibleTmp = false;
    /**
     * Changes only the in-memory flag. Setting true makes getChapterVisible return true whatever
     * is stored; setting false lets the stored value decide again.
     */
    public static void saveChapterVisibleTmp(boolean visible) {
        VisibleTmp = visible;
    }

    /**
     * Returns 0 when no widget app id has been saved.
     */
    public static int getLastWidgetAppId() {
        return getIntegerZero(LAST_WIDGET_APP_ID);
    }

    public static void saveLastWidgetAppId(int id) {
        saveInteger(LAST_WIDGET_APP_ID, id);
    }

    public static void saveSearchInput(boolean input) {
        saveBoolean(SEARCH_INPUT, input);
    }

    /**
     * Defaults to true until a value is saved.
     */
    public static boolean isSearchInput() {
        return getBooleanTrue(SEARCH_INPUT);
    }

    public static void savePressToSearch(boolean search) {
        saveBoolean(PRESS_TO_SEARCH, search);
    }

    /**
     * Defaults to false until a value is saved.
     */
    public static boolean getPressToSearch() {
        return getBoolean(PRESS_TO_SEARCH);
    }

    public static void saveWifiAutoLoad(boolean auto) {
        saveBoolean(WIFI_AUTO_LOAD, auto);
    }

    /**
     * Defaults to true until a value is saved.
     */
    public static boolean getWifiAutoLoad() {
        return getBooleanTrue(WIFI_AUTO_LOAD);
    }

    public static void saveBottomClickJump(boolean click) {
        saveBoolean(CLICK_JUMP, click);
    }

    /**
     * Defaults to true until a value is saved.
     */
    public static boolean isBottomClickJump() {
        return getBooleanTrue(CLICK_JUMP);
    }

    public static void saveContrastShowName(boolean show) {
        saveBoolean(CONTRAST_SHOW_NAME, show);
    }

    /**
     * Defaults to true until a value is saved.
     */
    public static boolean isContrastShowName() {
        return getBooleanTrue(CONTRAST_SHOW_NAME);
    }

    public static void saveExchangeNoticeHasShow(boolean show) {
        saveBoolean(EXCHANGE_NOTICE_SHOW, show);
    }

    /**
     * Defaults to false, so it reads as not yet shown until saveExchangeNoticeHasShow(true) runs.
     */
    public static boolean isExchangeNoticeHasShow() {
        return getBoolean(EXCHANGE_NOTICE_SHOW);
    }

    public static void saveContrastColorMap(String colorMap) {
        saveString(CONTRAST_COLOR_MAP, colorMap);
    }

    /**
     * Returns "" when no color map has been stored; the content is stored and returned as opaque
     * text.
     */
    public static String getContrastColorMap() {
        return getString(CONTRAST_COLOR_MAP);
    }

    public static void saveScrollMax(boolean max) {
        saveBoolean(KEY_SCROLL_MAX, max);
    }

    /**
     * Defaults to true until a value is saved.
     */
    public static boolean getScrollMax() {
        return getBooleanTrue(KEY_SCROLL_MAX);
    }

    /**
     * The key is TypeFaceChoiceID followed by the bible id, so each version gets its own entry. An
     * empty bible id produces exactly TypeFaceChoiceID, the same key that saveTypeFaceChoiceID
     * writes, so the two would overwrite each other.
     */
    public static void saveTypefaceChoiceBible(String bible_id, String typeface) {
        saveString(TypeFaceChoiceID + bible_id, typeface);
    }

    public static String getTypeFaceChoiceBible(String bible_id) {
        return getString(TypeFaceChoiceID + bible_id);
    }

    /**
     * Reads the key with no bible id appended, separate from the per-version entries written by
     * saveTypefaceChoiceBible.
     */
    public static String getTypeFaceChoiceID() {
        return getString(TypeFaceChoiceID);
    }

    public static void saveTypeFaceChoiceID(String choice) {
        saveString(TypeFaceChoiceID, choice);
    }

    public static void saveTypeFaceChoiceEN(int choice) {
        saveInteger(TYPE_FACE_CHOOSE_EN, choice);
    }

    /**
     * Returns 0 when no English typeface choice has been saved.
     */
    public static int getTypeFaceChoiceEN() {
        return getIntegerZero(TYPE_FACE_CHOOSE_EN);
    }

    /**
     * Returns 0 when nothing is saved; getLineSpaceSave only enlarges spacing when this value is
     * above 0.
     */
    public static int getTypeFaceChoiceCN() {
        return getIntegerZero(TYPE_FACE_CHOOSE_CN);
    }

    public static void saveTypefaceChoiceCN(int choice) {
        saveInteger(TYPE_FACE_CHOOSE_CN, choice);
    }

    /**
     * Returns 0 when no typeface choice has been saved.
     */
    public static int getTypeFaceChoice() {
        return getIntegerZero(TYPE_FACE_CHOOSE);
    }

    public static void saveTypefaceChoice(int typeface) {
        saveInteger(TYPE_FACE_CHOOSE, typeface);
    }

    /**
     * Returns 0 when no type choice has been saved.
     */
    public static int getTypeChoice() {
        return getIntegerZero(TYPE_CHOICE);
    }

    public static void saveTypeChoice(int choice) {
        saveInteger(TYPE_CHOICE, choice);
    }

    public static void saveCopySaveStyleList(String list) {
        saveString(COPY_SAVE_STYLE_LIST, list);
    }

    /**
     * Returns "" when no style list has been stored.
     */
    public static String getCopySaveStyleList() {
        return getString(COPY_SAVE_STYLE_LIST);
    }

    public static void saveCopySaveTemp(String temp) {
        saveString(COPY_SAVE_TEMP, temp);
    }

    public static String getCopySaveTemp() {
        return getString(COPY_SAVE_TEMP);
    }

    public static void saveCopySavePosition(int position) {
        saveInteger(COPY_SAVE_POSITION, position);
    }

    /**
     * Returns 0 when no position has been saved.
     */
    public static int getCopySavePosition() {
        return getIntegerZero(COPY_SAVE_POSITION);
    }

    public static void savePhoneTextHeight(float height) {
        saveFloat(PHONE_TEXT_CACULATE_HEIGHT, height);
    }

    /**
     * Returns -1 when no height has been saved, which keeps "not measured" apart from any real
     * height of 0 or more.
     */
    public static float getPhoneTextHeight() {
        return getSharedPreferences().getFloat(PHONE_TEXT_CACULATE_HEIGHT, -1);
    }

    public static void saveHorOriginalSavedY(float y) {
        // Writes the float directly instead of through saveFloat; the effect is the same
        // synchronous commit.
        SharedPreferences sp = getSharedPreferences();
        SharedPreferences.Editor edit = sp.edit();
        edit.putFloat(HOR_ORIGINAL_SAVED_Y, y);
        edit.commit();
    }

    public static float getHorOriginalSavedY() {
        // Returns -1 when no horizontal position has been saved.
        return getSharedPreferences().getFloat(HOR_ORIGINAL_SAVED_Y, -1);
    }

    public static void saveOriginalSavedY(float y) {
        // Writes the float directly instead of through saveFloat; the effect is the same
        // synchronous commit.
        SharedPreferences sp = getSharedPreferences();
        SharedPreferences.Editor edit = sp.edit();
        edit.putFloat(ORIGINAL_SAVED_Y, y);
        edit.commit();
    }

    public static float getOriginalSavedY() {
        // Returns -1 when no position has been saved.
        return getSharedPreferences().getFloat(ORIGINAL_SAVED_Y, -1);
    }

    public static void saveReadingId(String id) {
        saveString(READING_BOOK_ID, id);
    }

    public static String getReadingId() {
        // An absent key and a stored empty string both give the fixed default id; otherwise the
        // stored id is returned. The store is read twice, once for the test and once for the
        // result.
        return TextUtils.isEmpty(getString(READING_BOOK_ID)) ? "bible_cuv_simple" : getString(READING_BOOK_ID);
    }

    public static void saveChangedMap(String map) {
        saveString(CHANGED_POSITION_MAP, map);
    }

    public static String getChangedMap() {
        // Returns "" when no map has been stored.
        return getString(CHANGED_POSITION_MAP);
    }

    public static void saveOriginalHistory(String his) {
        saveString(KEY_ORIGINAL_SEARCH_HISTORY, his);
    }

    public static String getOriginalHistory() {
        // Returns "" when no history has been stored.
        return getString(KEY_ORIGINAL_SEARCH_HISTORY);
    }

    public static void saveOriginalDicHistory(String his) {
        saveString(KEY_ORIGINAL_DIC_SEARCH_HISTORY, his);
    }

    public static String getOriginalDicHistory() {
        return getString(KEY_ORIGINAL_DIC_SEARCH_HISTORY);
    }

    public static void saveOriginalSim(String sim) {
        saveString(KEY_ORIGINAL_SIM, sim);
    }

    public static String getOriginalSim() {
        return getString(KEY_ORIGINAL_SIM);
    }

    public static void saveOriginalTextSize(int size) {
        saveInteger(KEY_ORIGINAL_TEXT_SIZE, size);
    }

    public static int getOriginalTextSize() {
        // Maps -1 to a text size of 18. That covers an absent key and also a stored -1; any other
        // stored value, such as 22, is returned as is.
        return getInteger(KEY_ORIGINAL_TEXT_SIZE) == -1 ? 18 : getInteger(KEY_ORIGINAL_TEXT_SIZE);
    }

    public static int getOriginalPage() {
        // Returns 0 when nothing has been saved; the value is written by saveOriginalReadPage
        // further down.
        return getIntegerZero(KEY_ORIGINAL_READ_PAGE);
    }

    public static void saveOriginalRead(int read) {
        saveInteger(KEY_ORIGINAL_READ, read);
    }

    public static int getOriginalRead() {
        // Maps -1 to 0, so an absent key and a stored -1 both read as 0; other values pass
        // through.
        return getInteger(KEY_ORIGINAL_READ) == -1 ? 0 : getInteger(KEY_ORIGINAL_READ);
    }

    public static void saveShowVerseTitle(boolean isShow) {
        saveBoolean(SHOW_VERSE_TITLE, isShow);
    }

    public static boolean getShowVerseTitle() {
        // Defaults to true until a value is saved.
        return getBooleanTrue(SHOW_VERSE_TITLE);
    }

    public static void saveIsVerseNumShow(boolean isShow) {
        saveBoolean(IS_VERSE_NUM_SHOW, isShow);
    }

    public static boolean getIsVerseNumShow() {
        // Defaults to true until a value is saved.
        return getBooleanTrue(IS_VERSE_NUM_SHOW);
    }

    public static void saveShowBibleSuggest(boolean isShow) {
        saveBoolean(KEY_SHOW_BIBLE_SUGGEST, isShow);
    }

    public static boolean getShowBibleSuggest() {
        // Defaults to true until a value is saved.
        return getBooleanTrue(KEY_SHOW_BIBLE_SUGGEST);
    }

    public static void saveOriginalReadPage(int page) {
        // Writes the same key that getOriginalPage reads.
        saveInteger(KEY_ORIGINAL_READ_PAGE, page);
    }

    public static void saveShowTranslate(boolean isShow) {
        saveBoolean(KEY_SHOW_TRANSLATE, isShow);
    }

    public static boolean getShowTranslate() {
        // Defaults to true until a value is saved.
        return getBooleanTrue(KEY_SHOW_TRANSLATE);
    }

    public static void saveReadingOriginal(String original) {
        saveString(KEY_READING_ORIGINAL, original);
    }

    public static String getReadingOriginal() {
        return getString(KEY_READING_ORIGINAL);
    }

    public static void saveAltoSpeed(int speed) {
        saveInteger(ALTO_READ_SPEED, speed);
    }

    public static int getAltoSpeed() {
        // Uses 75 when nothing is stored and caps the result at 275, so a stored 300 reads as 275.
        // There is no lower bound: a stored 0 or a negative value is returned unchanged.
        int i = getSharedPreferences().getInt(ALTO_READ_SPEED, 75);
        return i > 275 ? 275 : i;
    }

    public static void savePersonSpeed(int speed) {
        saveInteger(PERSON_READ_SPEED, speed);
    }

    public static int getPersonSpeed() {
        // Uses 75 when nothing is stored; unlike getAltoSpeed the value is not capped.
        return getSharedPreferences().getInt(PERSON_READ_SPEED, 75);
    }

    public static void saveAltoReadType(int read) {
        saveInteger(ALTO_READ_VOICE_TYPE, read);
    }

    public static int getAltoReadType() {
        // Returns 0 when no voice type has been saved.
        return getIntegerZero(ALTO_READ_VOICE_TYPE);
    }


    public static void saveAltoReadLoop(int loop) {
        saveInteger(ALTO_READ_LOOP_TYPE, loop);
    }

    public static int getAltoReadLoop() {
        // Returns -1 when nothing is saved, which keeps "never set" apart from a stored 0.
        return getInteger(ALTO_READ_LOOP_TYPE);
    }
    public static void savePersonReadType(String read) {
        saveString(PERSON_READ_VOICE_TYPE, read);
    }

    public static String getPersonReadVoiceType() {
        // Returns "" when no voice type has been saved; the value is kept as a string, unlike the
        // integer used for the other reader.
        return getString(PERSON_READ_VOICE_TYPE);
    }

    public static void savePersonReadLoop(int loop) {
        saveInteger(PERSON_READ_LOOP_TYPE, loop);
    }

    public static int getPersonReadLoop() {
        // Returns -1 when nothing is saved, which keeps "never set" apart from a stored 0.
        return getInteger(PERSON_READ_LOOP_TYPE);
    }

    public static void savePlanReadPosition(String key, int position) {
        // One entry per plan key, stored under the cache prefix plus the key, so different plans
        // do not overwrite each other's positions.
        saveInteger(READ_PLAN_POSITION_CACHE + key, position);
    }

    public static int getPlanReadPosition(String key) {
        // Returns -1 for a key that was never saved or has been removed through
        // removePlanReadPosition.
        return getInteger(READ_PLAN_POSITION_CACHE + key);
    }

    public static void removePlanReadPosition(String key) {
        // Deletes only the entry for this key; after this the getter returns -1 again.
        removeKey(READ_PLAN_POSITION_CACHE + key);
    }

    public static void savePlanReadLoop(boolean random) {
        saveBoolean(PLAN_READ_LOOP, random);
    }

    public static boolean getPlanReadLoop() {
        // Defaults to false until a value is saved.
        return getBoolean(PLAN_READ_LOOP);
    }

    public static void savePlanReadVoicePosition(int position) {
        saveInteger(KEY_PLAN_READ_VOICE_POSITION, position);
    }

    public static int getPlanReadVoicePosition() {
        // Returns -1 when no voice position has been saved.
        return getInteger(KEY_PLAN_READ_VOICE_POSITION);
    }

    public static int getPlanPsSpeed() {
        // Uses 75 when nothing is stored, the same starting value as the other speed getters.
        return getIntegerDefault(PLAN_PS_SPEED, 75);
    }

    public static void savePlanPsSpeed(int speed) {
        saveInteger(PLAN_PS_SPEED, speed);
    }

    public static int getPlanAiSpeed() {
        // Uses 75 when nothing is stored.
        return getIntegerDefault(PLAN_AI_SPEED, 75);
    }

    public static void savePlanAiSpeed(int speed) {
        saveInteger(PLAN_AI_SPEED, speed);
    }

    public static void savePrePhone(String phone) {
        saveString(PRE_PHONE, phone);
    }

    public static String getPrePhone() {
        // Returns "" when no phone has been stored.
        return getString(PRE_PHONE);
    }

    public static void saveArea(String area) {
        saveString(PRE_AREA, area);
    }

    public static String getArea() {
        // Returns "" when no area has been stored.
        return getString(PRE_AREA);
    }

    public static void savePayData(String pay) {
        saveString(PAY_DATA, pay);
    }

    public static String getPayData() {
        // Returns "" when no pay data has been stored.
        return getString(PAY_DATA);
    }

    public static void saveAuditVersion(int version) {
        saveInteger(AUDIT_VERSION, version);
    }

    public static int getAuditVersion() {
        // Returns 0 when no audit version has been saved.
        return getIntegerZero(AUDIT_VERSION);
    }

    public static void saveAuditList(Set<String> list) {
        // Stores the given set as the new value for the key, replacing the previous set.
        saveStringSet(AUDIT_LIST, list);
    }

    public static Set<String> getAuditList() {
        // Returns the set held by the store itself. Android requires that such a set is not
        // modified, so callers must copy it before changing it, as getReadThemeList does.
        return getStringSet(AUDIT_LIST);
    }

    public static void saveNextTime(long time) {
        saveLong(READ_TIME, time);
    }

    public static long getNextTime() {
        // Returns -1 when no time has been saved.
        return getLong(READ_TIME);
    }

    public static void saveAnntaationReadId(String id) {
        saveString(ANNOTATION_READ_ID, id);
    }

    public static String getAnnotationReadId() {
        // Returns "" when no id has been stored; the setter with the misspelled name writes the
        // same key.
        return getString(ANNOTATION_READ_ID);
    }

    public static void saveAnnotationY(float ay) {
        saveFloat(ANNOTATION_READ_Y, ay);
    }

    public static float getAnnotationY() {
        // Defaults to 0 when nothing is saved, unlike the other saved-position getters, which
        // default to -1.
        return getSharedPreferences().getFloat(ANNOTATION_READ_Y, 0);
    }

    public static void saveAllBibleAnnotationList(String list) {
        saveString(ALL_BIBLEANNOTAT_LIST, list);
    }

    public static String getllBibleAnnotationList() {
        // Reads the key written by saveAllBibleAnnotationList.
        return getString(ALL_BIBLEANNOTAT_LIST);
    }

    public static void saveAllBibleList(String list) {
        saveString(ALL_BIBLE_LIST, list);
    }

    public static String getAllBibleList() {
        return getString(ALL_BIBLE_LIST);
    }

    public static void saveAllBibleVersion(int version) {
        saveInteger(BIBLE_LIST_VERSION, version);
    }

    public static int getAllBibleVersion() {
        // Returns -1 when nothing is saved, which is below any non-negative version number.
        return getInteger(BIBLE_LIST_VERSION);
    }

    public static void saveAllBibleV2List(String list) {
        saveString(All_BibleV2, list);
    }

    public static String getAllBibleV2ListJson() {
        // Returns "" when no list has been stored.
        return getString(All_BibleV2);
    }

    public static void saveAllBibleV2Version(int version) {
        saveInteger(All_BibleV2_Version, version);
    }

    public static int getAllBibleV2Version() {
        // Returns -1 when nothing is saved, which is below any non-negative version number.
        return getInteger(All_BibleV2_Version);
    }

    public static void savePlanNoticeTime(long time) {
        saveLong(PLAN_NOTICE_TIME, time);
    }

    public static long getPlanNoticeTime() {
        // Returns -1 when no notice time has been saved.
        return getLong(PLAN_NOTICE_TIME);
    }

    public static void savePlanNoticeEnable(boolean enable) {
        saveBoolean(PLAN_NOTICE_ENABLE, enable);
    }

    public static boolean getPlanNoticeEnable() {
        // Defaults to true until a value is saved.
        return getBooleanTrue(PLAN_NOTICE_ENABLE);
    }

    public static void saveAnnotationSelectList(String list) {
        saveString(ANNOTATION_SELECT_LIST, list);
    }

    public static String getAnnotationSelectList() {
        // Returns "" when no selection has been stored.
        return getString(ANNOTATION_SELECT_LIST);
    }

    public static void saveDailyWordShow(boolean show) {
        saveBoolean(DAILY_WORD_SHOW, show);
    }

    public static boolean getDailyWordShow() {
        // Defaults to true until a value is saved.
        return getBooleanTrue(DAILY_WORD_SHOW);
    }

    public static void saveAnnotationDownList2(String list) {
        saveString(ANNOTATION_DOWN_LIST_HISTORY, list);
    }

    public static String getAnnotationDownList2() {
        // Reads the history key, which is separate from the one used by getAnnotationDownList.
        return getString(ANNOTATION_DOWN_LIST_HISTORY);
    }

    public static void saveAnnotationList(String list) {
        saveString(ANNOTATION_LIST_SAVE, list);
    }

    public static String getAnnotationList() {
        return getString(ANNOTATION_LIST_SAVE);
    }

    public static void saveAnnotationDownList(String list) {
        saveString(ANNOTATION_DOWN_LIST, list);
    }

    public static String getAnnotationDownList() {
        // Returns "" when no list has been stored.
        return getString(ANNOTATION_DOWN_LIST);
    }

    public static void saveBibleAnnotation(int version) {
        saveInteger(BIBLE_ANNOTATION_VERSION, version);
    }

    public static int getBibleAnnotation() {
        // Returns -1 when no annotation version has been saved.
        return getInteger(BIBLE_ANNOTATION_VERSION);
    }

    public static void saveContrastVoiceMap(String map) {
        saveString(CONTRAST_VOICE_MAP, map);
    }

    public static String getContrastVoiceMap() {
        return getString(CONTRAST_VOICE_MAP);
    }

    public static void savePlanCollectList(Set<String> list) {
        // Replaces the whole stored set; addOrDeletePlanCollect builds a changed copy and saves it
        // through here.
        saveStringSet(PLAN_COLLECT_LIST, list);
    }

    public static Set<String> getPlanCollectList() {
        // Returns the store's own set. Callers must copy it before changing it, as
        // addOrDeletePlanCollect does.
        return getStringSet(PLAN_COLLECT_LIST);
    }

    public static void savePayCloseDate(long date) {
        saveLong(PAY_CLOSE_DATE, date);
    }

    public static long getPayCloseDate() {
        // Returns -1 when no close date has been saved.
        return getLong(PAY_CLOSE_DATE);
    }

    public static void saveVersesVisible(boolean verses) {
        saveBoolean(VERSES_VISIBLE, verses);
    }

    public static boolean getVersesVisible() {
        // Defaults to true until a value is saved.
        return getBooleanTrue(VERSES_VISIBLE);
    }

    public static void saveVerseSpaceExtra(int space) {
        saveInteger(VERSE_SPACE_SAVE, space);
    }

    public static int getVerseSpaceExtra() {
        // Returns 0 when no extra verse spacing has been saved.
        return getSharedPreferences().getInt(VERSE_SPACE_SAVE, 0);
    }


    public static void saveHomeShowMode(boolean showMode) {
        saveBoolean(KEY_HOME_SHOW_MODE, showMode);
    }

    public static boolean getHomeShowMode() {
        // Defaults to true until a value is saved.
        return getBooleanTrue(KEY_HOME_SHOW_MODE);
    }

    public static void saveHomeNoteShow(boolean home) {
        saveBoolean(KEY_HOME_NOTE_SHOW, home);
    }

    public static boolean getHomeNoteShow() {
        // Defaults to true until a value is saved.
        return getBooleanTrue(KEY_HOME_NOTE_SHOW);
    }

    public static void saveHomeVersesVisible(boolean visible) {
        saveBoolean(HOME_VERSE_VISIBLE, visible);
    }

    public static boolean getHomeVersesVisible() {
        // Defaults to false, unlike the non-home verses setting, which defaults to true.
        return getBoolean(HOME_VERSE_VISIBLE);
    }

    public static void saveCatalogShowMode(boolean showMode) {
        saveBoolean(KEY_CATALOG_SHOW_MODE, showMode);
    }

    public static boolean getCatalogShowMode() {
        // Defaults to false until a value is saved.
        return getBoolean(KEY_CATALOG_SHOW_MODE);
    }

    public static void saveIdeaShow(boolean IdeaShow) {
        saveBoolean(IDEA_SHOW, IdeaShow);
    }

    public static boolean isReadEasyMode() {
        // Defaults to false. It also decides which text size getLineSpaceSave uses.
        return getBoolean(KEY_READING_EASY_MODE);
    }

    public static void saveReadEasyMode(boolean isEasyMode) {
        saveBoolean(KEY_READING_EASY_MODE, isEasyMode);
    }

    public static boolean isIdeaShow() {
        // Defaults to true until a value is saved.
        return getBooleanTrue(IDEA_SHOW);
    }

    public static void saveIdeaScroll(boolean IdeaScroll) {
        saveBoolean(IDEA_SHOW_SCROLL, IdeaScroll);
    }

    public static boolean isIdeaScroll() {
        // Defaults to false until a value is saved.
        return getBoolean(IDEA_SHOW_SCROLL);
    }



    public static boolean isTextBold() {
        // Defaults to false until a value is saved.
        return getBoolean(TEXT_BOLD_SET);
    }

    public static void saveTextBold(boolean b) {
        saveBoolean(TEXT_BOLD_SET, b);
    }

    public static void saveAutoHost(boolean auto) {
        saveBoolean(AUTO_HOST, auto);
    }

    public static boolean getAutoHost() {
        // Defaults to true until a value is saved.
        return getBooleanTrue(AUTO_HOST);
    }

    public static void saveLineSpaceSave(int space) {
        saveInteger(LINE_SPACE_SAVE, space);
    }

    public static int getLineSpaceTrue() {
        // Returns the raw saved spacing, 2 if absent, with no text-size growth. getLineSpaceSave
        // adds that growth when a CN typeface is chosen.
        return getIntegerSpace(LINE_SPACE_SAVE);
    }

    public static int getLineSpaceSave() {
        // A CN typeface index of 0, which is also the default, skips the growth and falls through
        // to the plain saved spacing.
        if (getTypeFaceChoiceCN() > 0) {
            int space = getIntegerDefault(LINE_SPACE_SAVE, 2);
            // In easy mode the simple size is used, and it is -1 when never saved; -1 / 4
            // truncates to 0 in Java, so the result is then just the saved spacing. Otherwise the
            // normal size is used, which defaults to 20.
            int textSize = isReadEasyMode() ? getSimpleBibleSize() : getBibleSize();
            // The growth uses integer division. Saved spacing 2 with text size 20 gives 2 + 20 / 4
            // = 7, and size 22 also gives 7.
            return space + textSize / 4;
        }
        // Without a CN typeface choice the saved spacing is returned unchanged, 2 if absent.
        return getIntegerDefault(LINE_SPACE_SAVE, 2);
    }

    public static void saveLeftRightSpace(int size) {
        saveInteger(LEFT_RIGHT_SPACE, size);
    }

    public static int getLeftRightSpace() {
        // Returns 0 when no side margin has been saved.
        return getSharedPreferences().getInt(LEFT_RIGHT_SPACE, 0);
    }

    public static void saveSearchDictionaryHistory(String text) {
        saveString(DICTIONARY_HISTORY, text);
    }

    public static String getDictionaryHistory() {
        // Returns "" when no dictionary history has been stored.
        return getString(DICTIONARY_HISTORY);
    }


    public static String getDictionaryRead() {
        return getString(BIBLE_DICTIONARY_READ);
    }

    public static void saveDictionaryRead(String id) {
        saveString(BIBLE_DICTIONARY_READ, id);
    }

    public static String getDictionary() {
        return getString(BIBLE_DICTIONARY_LIST);
    }

    public static void saveDictionaryList(String list) {
        saveString(BIBLE_DICTIONARY_LIST, list);
    }

    public static String getDictionaryLoad() {
        return getString(BIBLE_DICTIONARY_LOAD);
    }

    public static void saveDictionaryLoad(String load) {
        saveString(BIBLE_DICTIONARY_LOAD, load);
    }

    public static int getDictionaryVersion() {
        // Returns -1 when no dictionary version has been saved.
        return getInteger(BIBLE_DICTIONARY_VERSION);
    }

    public static void saveDictionaryVersion(int version) {
        saveInteger(BIBLE_DICTIONARY_VERSION, version);
    }

    public static String getDictionaryDownList() {
        return getString(DictionaryDownList);
    }

    public static void saveDictionaryDownList(String list) {
        saveString(DictionaryDownList, list);
    }

    public static void saveBibleDrawColor(int color) {
        saveInteger(COLOR_DRAW_SAVE, color);
    }

    public static int getBibleDrawColor() {
        // Reads with a -2 default because -1 is a valid color int (opaque white), so getInteger's
        // -1 could not tell an absent key from a saved white. When the key is absent, the first
        // entry of the draw palette array is returned. Otherwise the value is read again with
        // getInteger, whose default cannot apply because the key exists.
        return getIntegerTwo(COLOR_DRAW_SAVE) == -2 ? NumSetUtils.drawChoose()[0] : getInteger(COLOR_DRAW_SAVE);
    }

    public static int getBibleBackColor() {
        // Same -2 sentinel pattern as getBibleDrawColor, falling back to the first entry of the
        // background palette.
        return getIntegerTwo(COLOR_BACK_SAVE) == -2 ? NumSetUtils.backChoose()[0] : getInteger(COLOR_BACK_SAVE);
    }

    public static void saveBibleBackColor(int color) {
        saveInteger(COLOR_BACK_SAVE, color);
    }

    public static void saveBibleTextColor(int color) {
        saveInteger(COLOR_TEXT_SAVE, color);
    }

    public static int getBibleTextColor() {
        // Same -2 sentinel pattern, falling back to the first entry of the text palette.
        return getIntegerTwo(COLOR_TEXT_SAVE) == -2 ? NumSetUtils.textChoose()[0] : getInteger(COLOR_TEXT_SAVE);
    }

    public static void saveBibleSelectColor(int color) {
        saveInteger(COLOR_SELECT_SAVE, color);
    }

    public static int getBibleSelectColor() {
        // Same -2 sentinel pattern, falling back to the first entry of the selection palette.
        return getIntegerTwo(COLOR_SELECT_SAVE) == -2 ? NumSetUtils.selectChoose()[0] : getInteger(COLOR_SELECT_SAVE);
    }

    public static void saveApiDomain(String protocolAndHost) {
        saveString(API_DOMAIN, protocolAndHost);
    }

    public static String getApiDomain() {
        // Returns "" when no domain has been stored; saveApiDomain stores whatever it is given
        // without checking it.
        return getString(API_DOMAIN);
    }

    public static String getProtocolAndHostFromUrl(String url) {
        Matcher matcher = Pattern.compile("^(https?://[^/]+)").matcher(url);
        if (matcher.find()) {
            return matcher.group(1);
        }
        // No match, such as another scheme, leading spaces or a relative path, gives "" instead of
        // null.
        return "";
    }


    public static String getStartPageData() {
        // Returns "" when no start page data has been stored.
        return getString(START_PAGE_DATA);
    }

    public static void saveStartPageData(String data) {
        saveString(START_PAGE_DATA, data);
    }

    public static String getOtherPageDate() {
        return getString(OTHER_PAGE_DATE);
    }

    public static void saveOtherPageDate(String date) {
        saveString(OTHER_PAGE_DATE, date);
    }

    public static boolean getOtherHomeHide() {
        // Defaults to false until a value is saved.
        return getBoolean(OTHER_HOME_HIDE);
    }

    public static void saveOtherHomeHide(boolean data) {
        saveBoolean(OTHER_HOME_HIDE, data);
    }

    public static String getSecondPageData() {
        return getString(SECOND_PAGE_DATA);
    }

    public static void saveSecondPageData(String date) {
        saveString(SECOND_PAGE_DATA, date);
    }

    public static String getSearchHistory() {
        return getString(SEARCH_HISTORY_LIST);
    }

    public static void saveSearchHistory(String history) {
        saveString(SEARCH_HISTORY_LIST, history);
    }

    /**
     * These are compile-time constants, so declaring them in the middle of the class does not
     * affect the methods above that use them.
     */
    private final static String KEY_MESSAGE_LIST = "message_list";
    private final static String KEY_MESSAGE_READ = "key_message_read";
    private final static String KEY_MESSAGE_VERSION = "message_version";
    private final static String KEY_HAS_MESSAGE = "key_has_message";

    public static Set<String> getReadThemeList() {
        // Copies the stored set into a new HashSet, so the caller may change the result freely;
        // changes reach the store only through savReadThemeList.
        Set<String> selects = new HashSet<>(getStringSet(CONTRAST_READ_THEME_LIST));
        return selects;
    }

    public static void savReadThemeList(Set<String> list) {
        saveStringSet(CONTRAST_READ_THEME_LIST, list);
    }
    public static Set<String> getReadThemeList2() {
        // Returns a fresh copy in the same way as getReadThemeList, but under the second
        // theme-list key.
        Set<String> selects = new HashSet<>(getStringSet(CONTRAST_READ_THEME_LIST2));
        return selects;
    }
    public static void savReadThemeList2(Set<String> list) {
        saveStringSet(CONTRAST_READ_THEME_LIST2, list);
    }
    public static void saveContrastList(Set<String> list) {
        saveStringSet(CONTRAST_LIST, list);
    }

    public static Set<String> getContrastList() {
        // Returns a fresh copy, so callers can add or remove entries before passing the set back
        // to saveContrastList.
        Set<String> selects = new HashSet<>(getStringSet(CONTRAST_LIST));
        return selects;
    }


    public static void addOrDeletePlanCollect(String date) {
        // Works on a copy because Android forbids changing the set returned by getStringSet, and
        // storing back the same instance might not be written as a change.
        Set<String> list = new HashSet<>(getPlanCollectList());
        // Toggles membership. For {"a"}, passing "b" saves {"a","b"}; passing "b" again saves
        // {"a"}.
        if (list.contains(date)) {
            list.remove(date);
        } else {
            list.add(date);
        }
        savePlanCollectList(list);
    }

    public static void saveHasMessage(boolean has) {
        saveBoolean(KEY_HAS_MESSAGE, has);
    }

    public static boolean getHasMessage() {
        // Defaults to false until a value is saved.
        return getBoolean(KEY_HAS_MESSAGE);
    }

    public static void saveMessageVersion(int version) {
        saveInteger(KEY_MESSAGE_VERSION, version);
    }

    public static int getMessageVersion() {
        // Returns -1 when no message version has been saved.
        return getInteger(KEY_MESSAGE_VERSION);
    }

    public static void saveMessageList(String list) {
        saveString(KEY_MESSAGE_LIST, list);
    }

    public static String getMessageList() {
        return getString(KEY_MESSAGE_LIST);
    }

    public static void saveMessageRead(Set<String> set) {
        saveStringSet(KEY_MESSAGE_READ, set);
    }

    public static Set<String> getMessageRead() {
        // Returns the store's own set; copy it before changing it.
        return getStringSet(KEY_MESSAGE_READ);
    }

    public static void saveMessageSetNoticeShow(String show) {
        saveString(MESSAGE_SET_NOTICE_SHOW, show);
    }

    public static String getMessageSetNoticeShow() {
        // Returns "" when no value has been stored; the setting is kept as a string rather than a
        // boolean.
        return getString(MESSAGE_SET_NOTICE_SHOW);
    }

    private static final String SEARCH_ENGINE_LIST = "search_engine_list";
    private static final String SEARCH_ENGINE_CHOOSE = "search_engine_choose";
    private static final String SEARCH_ENGINE_NAME = "search_engine_name";
    private static final String SEARCH_ENGINE_URL = "search_engine_url";

    public static String getSearchEngine() {
        // Falls back to a fixed default engine name when no name is stored; an empty stored string
        // is returned as is, because only an absent key uses the default.
        return getString(SEARCH_ENGINE_NAME, "百度一下");
    }

    public static void saveSearchEngine(String name) {
        saveString(SEARCH_ENGINE_NAME, name);
    }


    public static String getSearchEngineUrl() {
        // Falls back to a fixed default URL template containing a "{{}}" marker when no URL has
        // been stored.
        return getString(SEARCH_ENGINE_URL, "https://m.baidu.com/s?word={{}}");
    }

    public static void saveSearchEngineUrl(String url) {
        saveString(SEARCH_ENGINE_URL, url);
    }

    public static void saveSearchEngineList(String list) {
        saveString(SEARCH_ENGINE_LIST, list);
    }

    public static String getSearchEngineList() {
        // Returns "" when no engine list has been stored.
        return getString(SEARCH_ENGINE_LIST);
    }

    public static void saveSearchEngineChoose(int choose) {
        saveInteger(SEARCH_ENGINE_CHOOSE, choose);
    }

    public static int getSearchEngineChoose() {
        // Returns 0 when no engine choice has been saved.
        return getIntegerZero(SEARCH_ENGINE_CHOOSE);
    }

    public static String getShareQrcode() {
        // An absent or empty stored value gives the fixed fallback address; the store is read
        // twice.
        return TextUtils.isEmpty(getString(SHARE_QR_CODE)) ? "https://home.example/" : getString(SHARE_QR_CODE);
    }

    public static void saveShareQrCode(String url) {
        saveString(SHARE_QR_CODE, url);
    }

    public static String getStudyGroupShareUrl() {
        // A constant that is not read from the store, so saving has no effect on it.
        return "http://group.example/";
    }

    public static int getBibleChoose() {
        // Maps -1, whether absent or stored, to 0; other values pass through.
        return getInteger(KEY_BIBLE_CHOOSE) == -1 ? 0 : getInteger(KEY_BIBLE_CHOOSE);
    }

    public static void saveBibleChoose(int choose) {
        saveInteger(KEY_BIBLE_CHOOSE, choose);
    }

    public static int getChangeGod() {
        // Returns 0 when nothing has been saved.
        return getIntegerZero(CHANGE_GOD);
    }

    public static void saveChangeGod(int god) {
        saveInteger(CHANGE_GOD, god);
    }

    public static String getReadingBibleId() {
        // Returns "" when no reading bible id has been saved; the voice id keys below are built
        // from this value.
        return getString(KEY_READING_BIBLE_ID);
    }

    public static void saveReadingBibleId(String id) {
        saveString(KEY_READING_BIBLE_ID, id);
    }

    public static String getReadingVoiceId() {
        // The key is the current reading bible id plus a suffix, so each bible version keeps its
        // own voice id. Changing the reading bible id changes which entry is read. With no bible
        // id saved, the key is just the suffix.
        return getString(getReadingBibleId() + KEY_READING_VOICE_ID);
    }

    public static void saveReadingVoiceId(String id) {
        // Writes under the key for the current reading bible id, so saveReadingBibleId must run
        // first for the voice id to attach to the new version.
        saveString(getReadingBibleId() + KEY_READING_VOICE_ID, id);
    }

    public static String getReadingPlanBibleId() {
        // Uses a literal key, not one of the constants, and falls back to the reading bible id
        // when this value is empty or absent.
        String id = getString("KEY_READING_VOICE_ID_PLAN");
        return TextUtils.isEmpty(id) ? getReadingBibleId() : id;
    }

    public static void saveReadingPlanBibleId(String id) {
        // Storing an empty string makes getReadingPlanBibleId follow the reading bible id again.
        saveString("KEY_READING_VOICE_ID_PLAN", id);
    }

    public static boolean isInitVoice() {
        // Defaults to false until a value is saved.
        return getBoolean(IsInitVoice);
    }

    public static void saveIsInitVoice(boolean initVoice) {
        saveBoolean(IsInitVoice, initVoice);
    }

    public static boolean getIsNeedVerse() {
        // Defaults to false until a value is saved.
        return getBoolean(Is_needVerse);
    }

    public static void saveIsNeedVerse(boolean needVerse) {
        saveBoolean(Is_needVerse, needVerse);
    }

    public static void saveChapterImgShow(boolean show) {
        saveBoolean(CHAPTER_IMG_SHOW, show);
    }

    public static boolean getChapterImgShow() {
        // Defaults to false until a value is saved.
        return getBoolean(CHAPTER_IMG_SHOW);
    }

    public static void saveHomeFirstShow(boolean isShow) {
        saveBoolean(HOME_FIRST_SHOW, isShow);
    }

    public static boolean getHomeFirst() {
        // Defaults to true until a value is saved.
        return getBooleanTrue(HOME_FIRST_SHOW);
    }

    public static void saveHomeCatalogStyle(int style) {
        saveInteger(HOR_STYLE_HOME_CATALOG, style);
    }

    public static int getHomeCatalogStyle() {
        // Swaps codes 0 and 2 on read. An absent key or a stored 0 gives 2, a stored 2 gives 0,
        // and 1 stays 1. saveHomeCatalogStyle stores values unchanged, so saving 2 reads back as
        // 0.
        int getint = getIntegerZero(HOR_STYLE_HOME_CATALOG);
        return getint == 2 ? 0 : getint == 0 ? 2 : getint;
    }

    public static boolean getMemoryFoot() {
        // Defaults to false until a value is saved.
        return getBoolean(MEMORY_FOOTPRINT);
    }

    public static void saveMemoryFoot(boolean isShow) {
        saveBoolean(MEMORY_FOOTPRINT, isShow);
    }

    public static String getMemoryFootData() {
        // Returns "" when no footprint data has been stored.
        return getString(MEMORY_FOOT_DATA);
    }

    public static void saveMemoryFootData(String data) {
        saveString(MEMORY_FOOT_DATA, data);
    }

    public static void saveReadRecord(int type) {
        saveInteger(READ_RECORD, type);
    }

    public static int getReadRecord() {
        // Uses 1 when nothing has been saved.
        return getIntegerDefault(READ_RECORD, 1);
    }

    public static void saveLastReadRecord(String read) {
        saveString(LAST_READ_LISTEN_RECORD, read);
    }

    public static String getLastReadRecord() {
        // Returns "" when no record has been stored.
        return getString(LAST_READ_LISTEN_RECORD);
    }

    public static void saveReadRecordList(String record) {
        saveString(BIBLE_READ_RECORD_LIST, record);
    }

    public static String getReadRecordList() {
        return getString(BIBLE_READ_RECORD_LIST);
    }

    public static void saveLastReadTestament(boolean read) {
        saveBoolean(LAST_READ_TESTAMENT, read);
    }

    public static boolean getLastReadTestament() {
        // Defaults to false until a value is saved.
        return getBoolean(LAST_READ_TESTAMENT);
    }

    public static void saveAlreadyDown(String data) {
        saveString(ALREADY_DOWNLOAD_LIST, data);
    }

    public static void saveIgnoreUpdateVersion(int version) {
        saveInteger(IGNORE_UPDATE_VERSION, version);
    }

    public static String getAlreadyDown() {
        // Returns "" when no download list has been stored.
        return getString(ALREADY_DOWNLOAD_LIST);
    }

    public static int getIgnoreUpdateVersion() {
        // Returns -1 when no ignored version has been saved.
        return getInteger(IGNORE_UPDATE_VERSION);
    }

    public static void saveBibleStudyGroupDto(String jsonStr) {
        saveString(BIBLE_STUDY_GROUPDTO, jsonStr);
    }

    public static String getBibleStudyGroupDto() {
        // Returns "" when no group JSON has been stored; the JSON is not parsed here.
        return getString(BIBLE_STUDY_GROUPDTO);
    }

    public static void saveBibleBookJson(String jsonStr) {
        saveString(KEY_BIBLE_BOOK_JSON, jsonStr);
    }

    public static String getBibleBookJson() {
        // Returns "" when no book JSON has been stored.
        return getString(KEY_BIBLE_BOOK_JSON);
    }

    public static void saveHomeShowPopupType(long day, String type) {
        // One entry per day: the key is the prefix followed by the day number, so each day's type
        // is kept separately and entries for earlier days stay in the store.
        saveString(HOME_SHOW_POPUP_TYPE + day, type);
    }

    public static String isHomeShowPopupType(long day) {
        // Returns the stored type text for that day, or "" when none was saved, despite the
        // boolean-style name.
        return getString(HOME_SHOW_POPUP_TYPE + day);
    }

    /**
     * Declared next to its methods; as a compile-time constant its place in the class does not
     * matter.
     */
    private final static String HOME_SHOW_POPUP_DAY = "HOME_SHOW_POPUP_DAY";

    public static void savePopupNpochDay(long epochDay) {
        saveLong(HOME_SHOW_POPUP_DAY, epochDay);
    }

    public static long getPopupNpochDay() {
        // Returns -1 when no day has been saved.
        return getLong(HOME_SHOW_POPUP_DAY);
    }

    private final static String KEY_GROUP_LEADERS = "KEY_GROUP_LEADERS";

    public static void saveGroupLeaders(int type) {
        saveInteger(KEY_GROUP_LEADERS, type);
    }

    public static int getGroupLeaders() {
        // Returns -1 when nothing has been saved.
        return getInteger(KEY_GROUP_LEADERS);
    }

    private final static String KEY_GROUP_NOTICETIME = "KEY_GROUP_NOTICETIME";

    public static void saveGroupNoticeTime(long groupId, long time) {
        // One entry per group id, built by appending the numeric id to the prefix.
        saveLong(KEY_GROUP_NOTICETIME + groupId, time);
    }

    public static long getGroupNoticeTime(long groupId) {
        // Returns -1 for a group whose notice time was never saved.
        return getLong(KEY_GROUP_NOTICETIME + groupId);
    }

    private final static String KEY_GROUP_REMAKENAME = "KEY_GROUP_REMAKENAME";

    public static void saveGroupNickname(String nickName) {
        saveString(KEY_GROUP_REMAKENAME, nickName);
    }

    public static String getGroupNickname() {
        // Returns "" when no nickname has been stored; the value is not keyed by group.
        return getString(KEY_GROUP_REMAKENAME);
    }


    public static void saveHostResetJson(String host) {
        saveString(HOST_RESET, host);
    }

    public static String getHostResetJson() {
        // Returns "" when no reset JSON has been stored.
        return getString(HOST_RESET);
    }

    public static void saveHostResetVersion(int version) {
        saveInteger(HOST_RESET_VERSION, version);
    }

    public static int getHostResetVersion() {
        // Returns 0 when no reset version has been saved.
        return getIntegerZero(HOST_RESET_VERSION);
    }

    public static void saveHostJson(String host) {
        saveString(HOST_JSON, host);
    }

    public static String getHostJson() {
        // Returns "" when no host JSON has been stored.
        return getString(HOST_JSON);
    }

    public static void saveJson2ArrayList(String host) {
        // Writes the key that getInputHostJson reads.
        saveString(INPUT_HOST_JSON, host);
    }

    public static String getInputHostJson() {
        return getString(INPUT_HOST_JSON);
    }

    public static void saveQRHostJson(String host) {
        saveString(QR_HOST, host);
    }

    public static String getQRHostJson() {
        // Returns "" when no QR host JSON has been stored.
        return getString(QR_HOST);
    }

    public static void saveChangeHost(boolean isChange) {
        saveBoolean(CHANGE_HOST, isChange);
    }

    public static void saveGoneChangeHost(boolean isgoneChange) {
        saveBoolean(GONE_CHANGE_HOST, isgoneChange);
    }

    public static boolean getGoneChangeHost() {
        // Defaults to false until a value is saved.
        return getBoolean(GONE_CHANGE_HOST);
    }

    public static boolean getChangeHost() {
        // Defaults to false until a value is saved.
        return getBoolean(CHANGE_HOST);
    }

    public static void saveCatalogReadData(String bible_id, String data) {
        // One entry per bible id, built by appending the id to the prefix; getCatalogReadData must
        // be given the same id.
        saveString(CATALOG_READ_DATA + bible_id, data);
    }

    public static String getCatalogReadData(String bible_id) {
        return getString(CATALOG_READ_DATA + bible_id);
    }

    public static boolean getVoiceNeedShow() {
        // Defaults to true until a value is saved.
        return getBooleanTrue(VOICE_NEED_SHOW);
    }

    public static void saveVoiceNeedShow(boolean need) {
        saveBoolean(VOICE_NEED_SHOW, need);
    }

    public static void saveVoiceShowDate(long date) {
        saveLong(VOICE_SHOW_DATE, date);
    }

    public static long getVoiceShowDate() {
        // Returns -1 when no date has been saved.
        return getLong(VOICE_SHOW_DATE);
    }

    public static String getVideoInfo() {
        // Returns "" when no video info has been stored.
        return getString(TOP_VIDEO_INFO_LIST);
    }

    public static void saveVideoInfo(String videoJson) {
        saveString(TOP_VIDEO_INFO_LIST, videoJson);
    }

    public static void savePayDismissDay(long day) {
        saveLong(KEY_PAY_DISMISS_DAY, day);
    }

    /**
     * Declared after savePayDismissDay uses it; this is legal because a compile-time constant does
     * not depend on declaration order.
     */
    private final static String KEY_PAY_DISMISS_DAY = "KEY_PAY_DISMISS_DAY";

    public static long getPayDismissDay() {
        // Returns -1 when no dismiss day has been saved.
        return getLong(KEY_PAY_DISMISS_DAY);
    }

    public static long getOpenAppTime() {
        // Returns -1 when no open time has been saved.
        return getLong(OPEN_APP_TIME);
    }

    public static void saveOpenAppTime(long openAppTime) {
        saveLong(OPEN_APP_TIME, openAppTime);
    }

    public static String getTopVideoNoList() {
        return getString(TOP_VIDEO_NO_LIST);
    }

    public static void saveTopVideoNoList(String videoNoList) {
        saveString(TOP_VIDEO_NO_LIST, videoNoList);
    }

    public static String getTopImageNoList() {
        return getString(TOP_IMAGE_NO_LIST);
    }

    public static void saveTopImageNoList(String videoNoList) {
        saveString(TOP_IMAGE_NO_LIST, videoNoList);
    }

    public static void saveCodeGetTime(long time) {
        saveLong(CODE_GET_TIME, time);
    }

    public static long getCodeGetTime() {
        // Returns -1 when no time has been saved.
        return getLong(CODE_GET_TIME);
    }

    public static void saveEmailCodeGetTime(long time) {
        saveLong(EMAIL_CODE_GET_TIME, time);
    }

    public static long getEmailCodeGetTime() {
        // Returns -1 when no time has been saved.
        return getLong(EMAIL_CODE_GET_TIME);
    }

    public static void saveLastUseCode(int code) {
        saveInteger(LAST_USE_CODE, code);
    }

    public static int getLastUseCode() {
        // Returns -1 when no code has been saved.
        return getInteger(LAST_USE_CODE);
    }

    public static void saveLastTime(long code) {
        saveLong(LAST_SUBMIT_TIME, code);
    }

    public static long getLastTime() {
        // Returns -1 when no submit time has been saved.
        return getLong(LAST_SUBMIT_TIME);
    }

    public static void saveCollectionSort(int sort) {
        saveInteger(COLLECTION_SORT, sort);
    }

    public static int getCollectionSort() {
        // Returns 0 when no sort order has been saved.
        return getIntegerZero(COLLECTION_SORT);
    }

    public static void saveUUid(String uuid) {
        saveString(UN_USE_UUID, uuid);
    }

    public static String getUUid() {
        // Returns "" when no id has been stored.
        return getString(UN_USE_UUID);
    }

    public static void saveImageInfos(String imageInfo) {
        saveString(IMAGE_INFO, imageInfo);
    }

    public static String getImageInfo() {
        return getString(IMAGE_INFO);
    }

    public static void saveImageUpload(OssDto dto) {
        // Serializes the DTO to JSON with a new Gson instance and stores the text, replacing the
        // previous value.
        saveString(KEY_IMAGE_UPLOAD, new Gson().toJson(dto));
    }

    public static OssDto getImageUpload() {
        Gson gson = new Gson();
        String json = getString(KEY_IMAGE_UPLOAD);
        try {
            // When nothing is stored, the input is "", and Gson returns null for empty input, so
            // callers must handle null as well as a populated object.
            return gson.fromJson(json, OssDto.class);
        } catch (Exception e) {
            e.printStackTrace();
            // Malformed stored JSON is not passed on: the exception is printed and a new empty
            // OssDto is returned.
            return new OssDto();
        }
    }

    public static void saveReadMode(boolean show) {
        saveBoolean(READ_MODE, show);
    }

    public static boolean getReadMode() {
        // Defaults to false until a value is saved.
        return getBoolean(READ_MODE);
    }

    public static void saveReadModeId(String id) {
        saveString(SAVED_READ_MODE_ID, id);
    }

    public static String getReadModeId() {
        // Returns "" when no mode id has been stored; the landscape id is kept under a separate
        // key.
        return getString(SAVED_READ_MODE_ID);
    }

    public static void saveReadModeList(String list) {
        saveString(CACHE_READ_MODE_LIST, list);
    }

    public static String getReadModeList() {
        return getString(CACHE_READ_MODE_LIST);
    }

    public static void saveLandReadModeId(String id) {
        saveString(LAND_SAVED_READ_MODE_ID, id);
    }

    public static String getLandReadModeId() {
        // Returns "" when no landscape mode id has been stored.
        return getString(LAND_SAVED_READ_MODE_ID);
    }

    public static void saveLandReadModeList(String list) {
        saveString(LAND_CACHE_READ_MODE_LIST, list);
    }

    public static String getLandReadModeList() {
        return getString(LAND_CACHE_READ_MODE_LIST);
    }

    public static void saveReadScrollMode(boolean scroll) {
        saveBoolean(READ_SCROLL_MODE, scroll);
    }

    public static boolean getReadScrollMode() {
        // Defaults to false until a value is saved.
        return getBoolean(READ_SCROLL_MODE);
    }

    public static void saveCardMode(boolean show) {
        saveBoolean(KEY_CARD_MODE, show);
    }

    public static boolean getCardMode() {
        // Defaults to true until a value is saved.
        return getBooleanTrue(KEY_CARD_MODE);
    }

    public static void saveUnShowTypeface(Set<String> list) {
        saveStringSet(UN_SHOW_TYPEFACE, list);
    }

    public static Set<String> getUnShowTypeface() {
        // Returns the store's own set; copy it before changing it.
        return getStringSet(UN_SHOW_TYPEFACE);
    }

    public static void savePagingVolume(boolean paging) {
        saveBoolean(PAGING_VOLUME, paging);
    }

    public static boolean getPagingVolume() {
        // Defaults to false until a value is saved.
        return getBoolean(PAGING_VOLUME);
    }


    public static void saveImageVideoVersion(int version) {
        saveInteger(TOP_IMAGE_VIDEO_VERSION, version);
    }

    public static int getImageVideoVersion() {
        // Returns -1 when no version has been saved.
        return getInteger(TOP_IMAGE_VIDEO_VERSION);
    }

    public static void saveBibleSize(int size) {
        saveInteger(BIBLE_TEXT_SIZE, size);
    }

    public static int getBibleSize() {
        SharedPreferences sp = getSharedPreferences();
        // Defaults to 20. getLineSpaceSave uses this value outside easy mode.
        return sp.getInt(BIBLE_TEXT_SIZE, 20);
    }


    public static void saveSimpleBibleSize(int size) {
        saveInteger(SIMPLE_BIBLE_TEXT_SIZE, size);
    }

    public static int getSimpleBibleSize() {
        // Returns -1 when nothing is saved, unlike getBibleSize's default of 20; getLineSpaceSave
        // depends on this difference in easy mode.
        return getInteger(SIMPLE_BIBLE_TEXT_SIZE);
    }

    public static void saveSimpleVerseIdSize(int size) {
        saveInteger(SIMPLE_VERSE_ID_SIZE, size);
    }

    public static int getSimpleVerseIdSize() {
        // Returns 0 when no size has been saved.
        return getIntegerZero(SIMPLE_VERSE_ID_SIZE);
    }

    public static void saveVerseIdSize(int size) {
        saveInteger(VERSE_ID_SIZE, size);
    }

    public static int getVerseIdSize() {
        // Returns 0 when no size has been saved.
        return getIntegerZero(VERSE_ID_SIZE);
    }


    public static void saveVerseVoiceListVersion(long listVersion) {
        saveLong(VERSE_VOICE_LIST_VERSION, listVersion);
    }

    public static long getVerseVoiceListVersion() {
        // Returns -1 when no list version has been saved.
        return getLong(VERSE_VOICE_LIST_VERSION);
    }

    public static void saveVoiceListVersion(long version) {
        saveLong(VOICE_LIST_VERSION, version);
    }

    public static long getVoiceListVersion() {
        // Returns -1 when no version has been saved.
        return getLong(VOICE_LIST_VERSION);
    }

    public static void saveDailyWordTypeDate(long date) {
        saveLong(DAILY_WORD_TYPE_DATE, date);
    }

    public static long getDailyWordTypeDate() {
        // Returns -1 when no date has been saved.
        return getLong(DAILY_WORD_TYPE_DATE);
    }

    public static void saveDailyWordTypes(String types) {
        saveString(DAILY_WORD_TYPES, types);
    }

    public static String getDailyWordTypes() {
        return getString(DAILY_WORD_TYPES);
    }

    public static void saveDailyWordDate(long date) {
        saveLong(DAILY_WORD_DATE, date);
    }

    public static long getDailyWordDate() {
        // Returns -1 when no date has been saved.
        return getLong(DAILY_WORD_DATE);
    }

    public static void saveFunctionDailyWordList(String list) {
        // Writes the same key as saveFunctionDailyWord, so whichever of the two runs last decides
        // what getFunctionDailyWord returns.
        saveString(SAVED_FUNCTION_DAILY_WORD, list);
    }

    public static void saveFunctionDailyWord(String word) {
        // Shares its key with saveFunctionDailyWordList.
        saveString(SAVED_FUNCTION_DAILY_WORD, word);
    }

    public static String getFunctionDailyWord() {
        return getString(SAVED_FUNCTION_DAILY_WORD);
    }

    public static void saveFunctionList(String list) {
        saveString(FUNCTION_LIST_SAVE, list);
    }

    public static String getFunctionList() {
        return getString(FUNCTION_LIST_SAVE);
    }

    public static void saveFunctionGetVersion(int version) {
        saveInteger(FUNCTION_GET_VERSION, version);
    }

    public static int getFunctionGetVersion() {
        // Returns -1 when no version has been saved.
        return getInteger(FUNCTION_GET_VERSION);
    }

    public static void saveFunctionHideList(Set<String> list) {
        saveStringSet(KEY_FUNCTION_HIDE_LIST, list);
    }

    public static Set<String> getFunctionHideList() {
        // Returns the store's own set; copy it before changing it.
        return getStringSet(KEY_FUNCTION_HIDE_LIST);
    }

    public static void saveLocalLevels(Integer levels) {
        // The Integer is unboxed for saveInteger, so passing null throws NullPointerException
        // before anything is written.
        saveInteger(LOCAL_LEVELS, levels);
    }

    public static int getLocalLevels() {
        int levels = getInteger(LOCAL_LEVELS);
        // Zero, negative values and the -1 of an absent key all read as 0. For example, nothing
        // stored gives 0 and a stored 3 gives 3.
        return levels > 0 ? levels : 0;
    }

    public static void saveLastLevelsTime(long time) {
        saveLong(LAST_LEVELS_TIME, time);
    }

    public static long getLastLevelsTime() {
        long time = getLong(LAST_LEVELS_TIME);
        // Clamps to 0 in the same way, so an absent key reads as 0 rather than -1.
        return time > 0 ? time : 0;
    }

    public static int getReadDy(String plan) {
        // One entry per plan, built from the prefix plus the plan string; it defaults to 0.
        return getIntegerZero(READ_DY_START + plan);
    }

    public static void saveReadDy(String plan, int readDy) {
        saveInteger(READ_DY_START + plan, readDy);
    }

    public static void removeReadDy(String plan) {
        // Deletes only this plan's entry; getReadDy then returns 0 again.
        removeKey(READ_DY_START + plan);
    }

    public static int getGalleryVersion() {
        // Returns -1 when no gallery version has been saved.
        return getInteger(KEY_GALLERY_VERSION);
    }

    public static void saveGalleryVersion(int version) {
        saveInteger(KEY_GALLERY_VERSION, version);
    }

    public static String getGalleryList() {
        return getString(KEY_GALLERY_LIST);
    }

    public static void saveGalleryList(String list) {
        saveString(KEY_GALLERY_LIST, list);
    }

    public static String getGalleryTagList() {
        return getString(GALLERY_TAG_LIST);
    }

    public static void saveGalleryTagList(String list) {
        saveString(GALLERY_TAG_LIST, list);
    }

    public static long getGalleryTagVersion() {
        // Returns -1 when no tag version has been saved.
        return getLong(GALLERY_TAG_VERSION);
    }

    public static void saveGalleryTagVersion(long version) {
        saveLong(GALLERY_TAG_VERSION, version);
    }

    public static String getExchangeVersionData() {
        return getString(EXCHANGE_VERSION_DATA);
    }

    public static void saveExchangeVersionData(String data) {
        saveString(EXCHANGE_VERSION_DATA, data);
    }

    public static int getViedoTopVersion() {
        // Returns 0 when no version has been saved.
        return getIntegerZero(ViedoTopVersion);
    }

    public static void saveVideoTopVersion(int version) {
        saveInteger(ViedoTopVersion, version);
    }

    public static String geVideoTopData() {
        return getString(VideoTopData);
    }

    public static void saveVideoTopData(String data) {
        saveString(VideoTopData, data);
    }

    public static boolean getIntroVideoShow() {
        // Defaults to false until a value is saved.
        return getBoolean(INTRO_VIDEO_SHOW);
    }

    public static void saveIntroVideoShow(boolean show) {
        saveBoolean(INTRO_VIDEO_SHOW, show);
    }

    public static boolean getVerseUnderlinkClick() {
        // Defaults to true until a value is saved.
        return getBooleanTrue(Verse_Underlink_click);
    }

    public static void saveVerseUnderlinkClick(boolean link) {
        saveBoolean(Verse_Underlink_click, link);
    }

    public static boolean getVerseUnderlink() {
        // Defaults to true until a value is saved.
        return getBooleanTrue(Verse_Underlink);
    }

    public static void saveVerseUnderlink(boolean link) {
        saveBoolean(Verse_Underlink, link);
    }

    public static boolean getVerseImg() {
        // Defaults to true until a value is saved.
        return getBooleanTrue(Verse_Img);
    }

    public static void saveVerseImg(boolean img) {
        saveBoolean(Verse_Img, img);
    }

    public static boolean isFirstReadMode() {
        // Defaults to true until a value is saved.
        return getBooleanTrue(IS_FIRST_READ_MODE);
    }

    public static void saveFirstReadMode(boolean mode) {
        saveBoolean(IS_FIRST_READ_MODE, mode);
    }

    public static void saveIntroVisibleIn(boolean visible) {
        saveBoolean(INTRO_VISIBLE_IN, visible);
    }

    public static boolean getIntroVisible() {
        // Defaults to false until a value is saved.
        return getBoolean(INTRO_VISIBLE_IN);
    }

    public static boolean isKeepScreenOn() {
        // Defaults to false until a value is saved.
        return getBoolean(KEEP_SCREEN_ON);
    }

    public static void saveKeepScreenOn(boolean on) {
        saveBoolean(KEEP_SCREEN_ON, on);
    }


    public static void saveChapterVisible(boolean visible) {
        saveBoolean(CHAPTER_VISIBLE, visible);
    }

    public static boolean getChapterVisible() {
        // When the in-memory flag is true, the store is not read at all and true is returned. When
        // it is false, the stored value decides, and that value defaults to true.
        if (VisibleTmp) {
            return VisibleTmp;
        }
        return getBooleanTrue(CHAPTER_VISIBLE);
    }

    public static void saveReadStyleBack(boolean back) {
        saveBoolean(READ_STYLE_BACK, back);
    }

    public static boolean getReadStyleBack() {
        // Defaults to false until a value is saved.
        return getBoolean(READ_STYLE_BACK);
    }

    public static boolean getMainReadNeedDark() {
        // Defaults to true until a value is saved.
        return getBooleanTrue(MAIN_READ_NEED_DARK);
    }

    public static void saveMainReadNeedDark(boolean need) {
        saveBoolean(MAIN_READ_NEED_DARK, need);
    }

    public static void saveReadVoiceMode(boolean read) {
        saveBoolean(READ_VOICE_MODE, read);
    }

    public static boolean getReadVoiceMode() {
        // Defaults to false until a value is saved.
        return getBoolean(READ_VOICE_MODE);
    }

    public static void saveVoiceToNext(boolean next) {
        saveBoolean(VOICE_CARD_TO_NEXT, next);
    }

    public static boolean getVoiceToNext() {
        // Defaults to false until a value is saved.
        return getBoolean(VOICE_CARD_TO_NEXT);
    }

    public static void saveCardToNext(boolean next) {
        saveBoolean(KEY_CARD_TO_NEXT, next);
    }

    public static boolean getCardToNext() {
        // Defaults to false until a value is saved.
        return getBoolean(KEY_CARD_TO_NEXT);
    }

    public static void saveCatalogLayout(boolean layout) {
        saveBoolean(CATALOG_LAYOUT, layout);
    }

    public static boolean getCatalogLayout() {
        // Defaults to false until a value is saved.
        return getBoolean(CATALOG_LAYOUT);
    }

    public static void saveCatalogFirstIn(boolean first) {
        saveBoolean(CATALOG_FIRST_READ, first);
    }

    public static boolean getCatalogFirstIn() {
        // Defaults to true until a value is saved.
        return getBooleanTrue(CATALOG_FIRST_READ);
    }

    private final static String INTRO_NUM_SET = "intro_num_set";

    public static Set<String> getIntroNumSet() {
        // Returns the store's own set, or a new empty set when absent; copy it before changing it.
        return getStringSet(INTRO_NUM_SET);
    }

    public static void saveIntroNumSet(Set<String> set) {
        saveStringSet(INTRO_NUM_SET, set);
    }

    public static boolean getFirstStatue() {
        // Defaults to false until a value is saved.
        return getBoolean(FIRST_PRIVATE_STATUE);
    }

    public static void saveFirstStatue(boolean statue) {
        saveBoolean(FIRST_PRIVATE_STATUE, statue);
    }

    public static boolean getFirstStartDown() {
        // Defaults to true until a value is saved.
        return getBooleanTrue(FIRST_START_DOWN);
    }

    public static void saveFirstStartDown(boolean first) {
        saveBoolean(FIRST_START_DOWN, first);
    }

    private final static String STYLE_COLOR = "style_color";

    public static String getStyleColor() {
        // An absent or empty value gives "red"; otherwise the stored color name is returned.
        return TextUtils.isEmpty(getString(STYLE_COLOR)) ? "red" : getString(STYLE_COLOR);
    }

    public static void saveStyleColor(String color) {
        saveString(STYLE_COLOR, color);
    }

    public static void saveLanguageUserVoice(String language) {
        saveString(KEY_LANGUAGE_USER, language);
    }

    public static String getLanguageUserVoice() {
        // Returns "" when nothing has been stored.
        return getString(KEY_LANGUAGE_USER);
    }

    private static final String KEY_LANGUAGE_USER_Translate = "KEY_LANGUAGE_USER_Translate1";

    public static void saveLanguageUserTranslate(String language) {
        saveString(KEY_LANGUAGE_USER_Translate, language);
    }

    public static String getLanguageUserTranslate() {
        // Returns "" when nothing has been stored.
        return getString(KEY_LANGUAGE_USER_Translate);
    }

    private static final String KEY_LANGUAGE_USER_Annotation = "KEY_LANGUAGE_USER_Annotation";

    public static void saveLanguageUserAnnotation(String language) {
        // The text "[]" is never stored, so the earlier value survives. Any other text overwrites
        // it, and null goes to putString, which Android treats as removing the key.
        if (!"[]".equals(language)) {
            saveString(KEY_LANGUAGE_USER_Annotation, language);
        }
    }

    public static String getLanguageUserAnnotation() {
        String string = getString(KEY_LANGUAGE_USER_Annotation);

        // A stored "[]" reads as "", the same as an absent key, so callers see one empty case.
        if ("[]".equals(string)) {
            return "";
        }
        return string;
    }

    private static final String KEY_LANGUAGE_USER_DICTIONARY = "KEY_LANGUAGE_USER_DICTIONARY";

    public static void saveLanguageUserDictionary(String language) {
        // Same rule as the annotation language: "[]" is skipped, so the previously stored value
        // stays.
        if (!"[]".equals(language)) {
            saveString(KEY_LANGUAGE_USER_DICTIONARY, language);
        }
    }

    public static String getLanguageUserDictionary() {
        String string = getString(KEY_LANGUAGE_USER_DICTIONARY);

        // A stored "[]" reads as "", matching an absent key.
        if ("[]".equals(string)) {
            return "";
        }
        return string;
    }

    private final static String KEY_LANGUAGE_OPEN = "key_language_open";

    public static void saveSystemLanguage(int language) {
        saveInteger(KEY_LANGUAGE_OPEN, language);
    }

    public static Integer getSystemLanguage() {
        // Returns a boxed Integer, -1 when nothing has been saved; the value is never null.
        return getInteger(KEY_LANGUAGE_OPEN);
    }


    public static boolean getReadingMode() {
        // Defaults to true until a value is saved.
        return getBooleanTrue(EKY_READING_MODE);
    }

    public static void saveReadingMode(boolean open) {
        saveBoolean(EKY_READING_MODE, open);
    }

    public static boolean getSystemDark() {
        // Reads the same key as getDark, so the two always agree.
        return getBoolean(DARK_MODE_KEY);
    }

    public static void saveAppCollectNeverShow(boolean isShow) {
        saveBoolean(APP_COLLECT_NEVER_SHOW, isShow);
    }

    public static void saveAppCollectList(String list) {
        saveString(APP_COLLECT_LIST, list);
    }

    public static String getAppCollectList() {
        return getString(APP_COLLECT_LIST);
    }

    public static boolean getAppCollectNeverShow() {
        // Defaults to false until a value is saved.
        return getBoolean(APP_COLLECT_NEVER_SHOW);
    }

    public static void saveSaveInUrl(String plan, String url) {
        // The key joins the prefix, the current clear version, "_" and the plan. For example, with
        // no clear version saved and plan "p", the key is "save_in_url0_p".
        saveString(SAVE_IN_URL + getClearVersion() + "_" + plan, url);
    }

    public static String getSaveInUrl(String plan) {
        // Uses the current clear version, so after onClearVersionUp, URLs saved under the old
        // version are no longer found and "" is returned.
        return getString(SAVE_IN_URL + getClearVersion() + "_" + plan);
    }

    public static boolean getDark() {
        return getBoolean(DARK_MODE_KEY);
    }

    public static void saveDark(boolean show) {
        saveBoolean(DARK_MODE_KEY, show);
    }

    private static int getClearVersion() {
        // An absent key gives -1, and any negative value is treated as 0, so counting starts at 0.
        int version = getInteger(KEY_CLEAR_VERSION);
        return version < 0 ? 0 : version;
    }

    public static void onClearVersionUp() {
        // Raises the counter by one, for example from 0 to 1. This retires every earlier
        // saveSaveInUrl entry without deleting it from the store.
        saveClearVersion(getClearVersion() + 1);
    }

    private static void saveClearVersion(int version) {
        saveInteger(KEY_CLEAR_VERSION, version);
    }

    public static float getVideoPlayerSpeed(int i) {
        SharedPreferences sp = getSharedPreferences();
        // Speed is kept per index under the key plus "_" plus the index, and defaults to 1.0 when
        // not saved.
        return sp.getFloat(VIDEO_PLAYER_SPEED + "_" + i, 1);
    }

    public static void saveVideoPlayerSpeed(int i, float speed) {
        saveFloat(VIDEO_PLAYER_SPEED + "_" + i, speed);
    }

    public static List<MediaRecordModel> getVideoDownloadRecords() {
        // With no value stored, the default empty string is returned and a new empty list results;
        // otherwise the JSON is parsed through Tools.getJson2ArrayList.
        String json = getString(KEY_VIDEO_DOWNLOAD_LIST);
        return json != "" ? Tools.getJson2ArrayList(json, new TypeToken<List<MediaRecordModel>>() {}.getType())
                : new ArrayList<>();
    }

    public static void saveVideoDownloadRecords(List<MediaRecordModel> list) {
        // Serializes the whole list each time, so a save replaces all earlier records.
        saveString(KEY_VIDEO_DOWNLOAD_LIST, new Gson().toJson(list));
    }

    public static List<MediaRecordModel> getVideoPlayRecords() {
        // Same pattern as getVideoDownloadRecords, under the play-list key.
        String json = getString(KEY_VIDEO_PLAY_LIST);
        return json != "" ? Tools.getJson2ArrayList(json, new TypeToken<List<MediaRecordModel>>() {}.getType())
                : new ArrayList<>();
    }

    public static void saveVideoPlayRecords(List<MediaRecordModel> list) {
        // Replaces the whole stored play list with the serialized list.
        saveString(KEY_VIDEO_PLAY_LIST, new Gson().toJson(list));
    }

    public static List<VideoSpeakerDto> getVideoSpeakerRecords() {
        // Same parsing pattern, for speaker DTOs.
        String json = getString(KEY_VIDEO_SPEAKER_LIST);
        return json != "" ? Tools.getJson2ArrayList(json, new TypeToken<List<VideoSpeakerDto>>() {}.getType())
                : new ArrayList<>();
    }

    public static void saveVideoSpeakerRecords(List<VideoSpeakerDto> list) {
        // Replaces the whole stored speaker list.
        saveString(KEY_VIDEO_SPEAKER_LIST, new Gson().toJson(list));
    }

    public static boolean getNotFirstOpen() {
        // Defaults to false, so it reads as a first open until saveNotFirstOpen(true) is called.
        return getBoolean(FIRST_OPEN);
    }

    public static void saveNotFirstOpen(boolean first) {
        saveBoolean(FIRST_OPEN, first);
    }

    public static void saveLastReadModeRecord(String lastReadMode) {
        saveString(LAST_READ_MODE_RECORD, lastReadMode);
    }

    public static String getLastReadModeRecord() {
        // Returns "" when no record has been stored.
        return getString(LAST_READ_MODE_RECORD);
    }

    public static void saveFirstDown(boolean first) {
        saveBoolean(FIRST_DOWN, first);
    }

    public static boolean getFirstDown() {
        // Defaults to false until a value is saved.
        return getBoolean(FIRST_DOWN);
    }

    public static long getTodayReadTime() {
        long epochDay = Tools.getNoeEpochDay();
        // The key includes today's epoch day, so each day starts from -1 and earlier days' totals
        // are not carried over; old day entries stay in the store.
        return getLong(KEY_TODAY_READ_TIME + epochDay);
    }

    public static void saveTodayReadTime(long time) {
        long epochDay = Tools.getNoeEpochDay();
        // A failure while saving is printed and swallowed, so the caller is not told that the
        // day's time was not stored.
        try {
            saveLong(KEY_TODAY_READ_TIME + epochDay, time);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static long getReadTime() {
        // Returns -1 when no total has been saved.
        return getLong(KEY_READ_TIME);
    }

    public static void saveReadTime(long time) {
        saveLong(KEY_READ_TIME, time);
    }

    // A saved history value is only used for 7 days after it was stored
    public static int getReadHistoryOffset(String key) {
        String dayKey = "day" + key;
        // The stored value lasts from the day it was saved through six days later. Saved on day
        // 100, it is still returned on day 106 (106 - 7 = 99 < 100), and on day 107 it reads as 0.
        // If nothing was ever saved, the day is -1 and the result is always 0.
        if (Tools.getNoeEpochDay() - 7L >= getLong(dayKey)) {
            return 0;
        }
        return getInteger(KEY_READ_HISTORY_OFFSET + key);
    }

    public static void saveReadHistoryOffset(String key, int offset) {
        // The day stamp is shared with saveReadHistoryPosition, so saving either value renews the
        // seven-day window for both.
        saveLong("day" + key, Tools.getNoeEpochDay());
        saveInteger(KEY_READ_HISTORY_OFFSET + key, offset);
    }

    public static int getReadHistoryPosition(String key) {
        String dayKey = "day" + key;
        // Same seven-day rule as the offset, using the same day stamp.
        if (Tools.getNoeEpochDay() - 7L >= getLong(dayKey)) {
            return 0;
        }
        return getInteger(KEY_READ_HISTORY_POSITION + key);
    }

    public static void saveReadHistoryPosition(String key, int position) {
        // Renews the shared day stamp and then stores the position.
        saveLong("day" + key, Tools.getNoeEpochDay());
        saveInteger(KEY_READ_HISTORY_POSITION + key, position);
    }


    public static void saveCommQrCode(String url) {
        saveString(SHARE_COMM_QR_CODE, url);
    }

    public static String getCommQrCode() {
        // An empty or absent value uses the fixed fallback address; a time parameter is then
        // added, so each call returns a different string.
        String url = !TextUtils.isEmpty(getString(SHARE_COMM_QR_CODE)) ?
                getString(SHARE_COMM_QR_CODE) : "https://share.example/Bibles/phone.html";
        return addTimestampToUrl(url);
    }

    public static void saveWxShareQrCode(String url) {
        saveString(SHARE_WX_QR_CODE, url);
    }

    public static String getWxShareQrCode() {
        // Same fallback and timestamp handling as getCommQrCode, under the share QR key.
        String url = !TextUtils.isEmpty(getString(SHARE_WX_QR_CODE)) ?
                getString(SHARE_WX_QR_CODE) : "https://share.example/Bibles/phone.html";
        return addTimestampToUrl(url);
    }

    /**
     * 为URL添加时间戳参数
     */
    public static String addTimestampToUrl(String url) {
        // The time text comes from DateStampUtils.formatUnixTime0 for the current millisecond
        // clock.
        long time = System.currentTimeMillis();
        String timestamp = DateStampUtils.formatUnixTime0(time);
        // Uses "&" when a "?" is already present, otherwise "?". For example, "x" becomes
        // "x?time=T" and "x?a=1" becomes "x?a=1&time=T".
        String separator = url.contains("?") ? "&" : "?";
        return url + separator + "time=" + timestamp;
    }
    public static int getAppCollectVersion() {
        // Returns -1 when no version has been saved.
        return getInteger(APP_COLLECT_VERSION);
    }

    public static void saveAppCollectVersion(int version) {
        saveInteger(APP_COLLECT_VERSION, version);
    }

    public static String getAppMyCollect() {
        // Returns "" when no collection has been stored.
        return getString(APP_MY_COLLECT_LIST);
    }

    public static void saveAppMyCollect(String list) {
        saveString(APP_MY_COLLECT_LIST, list);
    }


    public static String getDailyHistory() {
        return getString(SAVED_DAILY_HISTORY);
    }

    public static String getDailyData() {
        return getString(SAVED_DAILY_DATA);
    }

    public static void saveDailyHistory(String data) {
        saveString(SAVED_DAILY_HISTORY, data);
    }

    public static void saveDailyData(String daily) {
        saveString(SAVED_DAILY_DATA, daily);
    }

    public static long getDailyDate() {
        // Returns -1 when no date has been saved.
        return getLong(SHARE_DAILY_DATE);
    }

    public static void saveDailyDate(long date) {
        saveLong(SHARE_DAILY_DATE, date);
    }

    public static boolean getVoiceShowOutside() {
        // Defaults to true until a value is saved.
        return getBooleanTrue(VOICE_SHOW_OUTSIDE);
    }

    public static void saveVoiceShowOutside(boolean outside) {
        saveBoolean(VOICE_SHOW_OUTSIDE, outside);
    }

    public static void saveTransList(String list) {
        saveString(TRANS_BOOK_LIST, list);
    }

    public static String getTransList() {
        return getString(TRANS_BOOK_LIST);
    }

    public static String getVoiceHotList(String id) {
        // One entry per id, built from the prefix plus the id.
        return getString(VOICE_HOT_SEARCH_LIST + id);
    }

    public static void saveVoiceHotList(String id, String list) {
        saveString(VOICE_HOT_SEARCH_LIST + id, list);
    }

    public static String getVoiceHistoryList() {
        return getString(VOICE_HISTORY_LIST);
    }

    public static void saveVoiceHistoryList(String list) {
        saveString(VOICE_HISTORY_LIST, list);
    }

    public static long getVoiceDataVersion(String id) {
        // Returns -1 for an id whose data version was never saved.
        return getLong(VOICE_DATA_VERSION + id);
    }

    public static void saveVoiceDataVersion(String id, long version) {
        saveLong(VOICE_DATA_VERSION + id, version);
    }

    public static long getVoiceCatalogVersion(String id) {
        // Returns -1 for an id whose catalog version was never saved.
        return getLong(VOICE_CATALOG_VERSION + id);
    }

    public static void saveVoiceCatalogVersion(String id, long version) {
        saveLong(VOICE_CATALOG_VERSION + id, version);
    }

    public static void savePlayingPosition(String path, int positon) {
        // One entry per path, built from the prefix plus the path string.
        saveInteger(KEY_READ_PLAYING_POSITION + path, positon);
    }

    public static int getPlayingPosition(String path) {
        // Negative values, including the -1 of an absent key, read as 0, so playback starts from
        // the beginning.
        int last = getInteger(KEY_READ_PLAYING_POSITION + path);
        return last < 0 ? 0 : last;
    }

    public static int getVoiceCutMode() {
        // Returns -1 when no mode has been saved.
        return getInteger(VOICE_TIME_CUT_MODE);
    }

    public static void saveVoiceCutMode(int mode) {
        saveInteger(VOICE_TIME_CUT_MODE, mode);
    }

    public static long getAppInitTime() {
        // Returns -1 when no init time has been saved.
        return getLong(KEY_APP_INIT_TIME);
    }

    public static void saveAppInitTime(long time) {
        saveLong(KEY_APP_INIT_TIME, time);
    }

    public static String getAudioSaveUrl() {
        // Falls back to the CDN host from AppConstants only when the key is absent. A "/" is
        // always appended, and saveAudioSaveUrl stores its argument without adding one.
        return getString(AUDIO_SAVE_URL, AppConstants.getCdnHOST()) + "/";
    }

    public static void saveAudioSaveUrl(String url) {
        saveString(AUDIO_SAVE_URL, url);
    }

    public static boolean getClassified() {
        // Defaults to false until a value is saved.
        return getBoolean(Classified);
    }

    public static void saveClassified(boolean classified) {
        saveBoolean(Classified, classified);
    }

    public static boolean getEveryBibleHigh() {
        // Defaults to false until a value is saved.
        return getBoolean(EVERY_BIBLE_HIGH);
    }

    public static void saveEveryBibleHigh(boolean high) {
        saveBoolean(EVERY_BIBLE_HIGH, high);
    }

    public static String getFindfontsListJson() {
        return getString(Find_fonts_List);
    }

    public static void saveFindfontsList(String list) {
        saveString(Find_fonts_List, list);
    }

    public static int getFindfontsVersion() {
        // Returns -1 when no fonts version has been saved.
        return getInteger(Find_fonts_Version);
    }

    public static void saveFindfontsVersion(int version) {
        saveInteger(Find_fonts_Version, version);
    }

    public static long getGoogle1Click() {
        // Returns -1 when no click time has been saved.
        return getLong(Google_1_Click);
    }

    public static void setGoogle1Click(long time) {
        saveLong(Google_1_Click, time);
    }

    public static int getGoogleCanceledNum() {
        // Returns -1 when no count has been saved, so a caller that adds to it must treat -1 as
        // zero.
        return getInteger(Google_Canceled_Num);
    }

    public static void setGoogleCanceledNum(int num) {
        saveInteger(Google_Canceled_Num, num);
    }

    public static boolean getLanguageChage() {
        // Defaults to false until a value is saved.
        return getBoolean(LANGUAGE_IS_CHANGE);
    }

    public static void saveLanguageChage(boolean change) {
        saveBoolean(LANGUAGE_IS_CHANGE, change);
    }

    public static long getLastGetPlanTime() {
        // Returns -1 when no time has been saved.
        return getLong(LAST_GET_PLAN_TIME);
    }

    public static void saveLastGetPlanTime(long time) {
        saveLong(LAST_GET_PLAN_TIME, time);
    }

    public static String getLastPlayWidgetId() {
        return getString(LAST_PLAY_WIDGET_ID);
    }

    public static void saveLastPlayWidgetId(String id) {
        saveString(LAST_PLAY_WIDGET_ID, id);
    }

    public static int getLastPlayWidgetPosition() {
        // Returns -1 when no position has been saved.
        return getInteger(LAST_PLAY_WIDGET_POSITION);
    }

    public static void saveLastPlayWidgetPosition(int position) {
        saveInteger(LAST_PLAY_WIDGET_POSITION, position);
    }

    public static String getLastPlayWidgetType() {
        return getString(LAST_PLAY_WIDGET_TYPE);
    }

    public static void saveLastPlayWidgetType(String type) {
        saveString(LAST_PLAY_WIDGET_TYPE, type);
    }

    public static long getLoginDate() {
        // Returns -1 when no date has been saved.
        return getLong(LOGIN_MINE_DATE);
    }

    public static void saveLoginDate(long date) {
        saveLong(LOGIN_MINE_DATE, date);
    }

    public static long getNoHttpDay() {
        // Returns -1 when no day has been saved.
        return getLong(KEY_NO_HTTP_DAY);
    }

    public static void saveNoHttpDay(long day) {
        saveLong(KEY_NO_HTTP_DAY, day);
    }

    public static long getNotiticationShowTime() {
        // Returns -1 when no time has been saved.
        return getLong(NotiticationShowTime);
    }

    public static void saveNotiticationShowTime(long time) {
        saveLong(NotiticationShowTime, time);
    }

    public static boolean getOpen90Day() {
        // Defaults to false until a value is saved.
        return getBoolean(Open90Day);
    }

    public static void saveOpen90Day(boolean open) {
        saveBoolean(Open90Day, open);
    }

    public static boolean isInCustom() {
        // Defaults to false until a value is saved.
        return getBoolean(IS_IN_CUSTOM_TIME);
    }

    public static void saveIsInCustom(boolean inCustom) {
        saveBoolean(IS_IN_CUSTOM_TIME, inCustom);
    }

    public static boolean isUpdat4() {
        // Defaults to true until a value is saved.
        return getBooleanTrue(isUpdat4);
    }

    public static void saveisUpdat4(boolean update) {
        saveBoolean(isUpdat4, update);
    }

    public static boolean hasOutLogin() {
        // Defaults to false until a value is saved.
        return getBoolean(HAS_OUT_LOGIN);
    }

    public static void saveHasOutLogin(boolean outLogin) {
        saveBoolean(HAS_OUT_LOGIN, outLogin);
    }

    public static String getUserID() {
        // Returns "" when no account id is stored, for example after clear().
        return getString(USER_ACCOUNT_KEY);
    }

    public static void saveUserId(String id) {
        saveString(USER_ACCOUNT_KEY, id);
    }

    public static String getUserInfo() {
        return getString(USER_INFO);
    }

    public static void saveUserInfo(String info) {
        saveString(USER_INFO, info);
    }

    public static String getUserToken() {
        // Returns "" when no token is stored; the token is kept as plain preference text like
        // every other value here.
        return getString(USER_TOKEN);
    }

    public static void saveUserToken(String token) {
        saveString(USER_TOKEN, token);
    }

    /**
     * These strings are the names under which values are kept on disk, so renaming one leaves the
     * old data unread under its old name. Several are prefixes that methods extend with ids, days
     * or versions, so a new key equal to such a prefix plus a suffix would share an entry. The
     * public constants can be used from other classes.
     */
    private static final String ALL_BIBLEANNOTAT_LIST = "ALL_BIBLEANNOTAT_LIST";
    private static final String ALL_BIBLE_LIST = "all_bible_list";
    private static final String ALREADY_DOWNLOAD_LIST = "already_down_list";
    private static final String ALTO_NEW_READ_SPEED = "alto_new_read_speed";
    private static final String ALTO_READ_LOOP_TYPE = "alto_read_loop_type";
    private static final String ALTO_READ_SPEED = "alto_read_speed_new";
    private static final String ALTO_READ_VOICE_TYPE = "alto_read_voice_type";
    private static final String ANNOTATION_DOWN_LIST = "annotation_down_list";
    private static final String ANNOTATION_DOWN_LIST_HISTORY = "annotation_down_list_history";
    private static final String ANNOTATION_LIST_SAVE = "annotation_save";
    private static final String ANNOTATION_READ_ID = "annotation_read_id";
    private static final String ANNOTATION_READ_Y = "annotation_read_y2";
    private static final String ANNOTATION_SELECT_LIST = "annotation_select_list";
    private static final String API_DOMAIN = "API_HOST_DOMAIN";
    private static final String APPWIDGET_ID_DATE = "APPWIDGET_ID_DATE";
    private static final String APP_COLLECT_LIST = "app_collect_list";
    private static final String APP_COLLECT_NEVER_SHOW = "app_collect_never_show";
    private static final String APP_COLLECT_VERSION = "app_collect_version";
    private static final String APP_MY_COLLECT_LIST = "app_my_collect_list";
    private static final String AUDIO_SAVE_URL = "audio_save_url";
    private static final String AUDIT_LIST = "audit_list";
    private static final String AUDIT_VERSION = "audit_version";
    private static final String AUTO_HOST = "AUTO_HOST1";
    public static final String All_BibleV2 = "All_BibleV2";
    public static final String All_BibleV2_Version = "All_BibleV2_Version";
    private static final String BIBLE_ANNOTATION_VERSION = "bible_annotation_version2";
    private static final String BIBLE_DICTIONARY_LIST = "bible_dictionary_list";
    private static final String BIBLE_DICTIONARY_LOAD = "bible_dictionary_load_v2";
    private static final String BIBLE_DICTIONARY_READ = "bible_dictionary_read_v2";
    private static final String BIBLE_DICTIONARY_VERSION = "bible_dictionary_version_v2";
    private static final String BIBLE_LIST_VERSION = "bible_list_version";
    private static final String BIBLE_READ_RECORD_LIST = "read_record_list";
    private static final String BIBLE_STUDY_GROUPDTO = "BIBLE_STUDY_GROUPDTO";
    private static final String BIBLE_TEXT_SIZE = "bible_text_size";
    private static final String CACHE_READ_MODE_LIST = "cache_read_mode_list";
    private static final String CATALOG_FIRST_READ = "catalog_first_in";
    private static final String CATALOG_LAYOUT = "catalog_layout";
    private static final String CATALOG_READ_DATA = "catalog_read_data";
    private static final String CHANGED_POSITION_MAP = "changed_position_map";
    private static final String CHANGE_GOD = "change_god_int";
    private static final String CHANGE_HOST = "CHANGE_HOST";
    private static final String CHAPTER_IMG_SHOW = "chapter_img_show";
    private static final String CHAPTER_VISIBLE = "chapter_visible";
    private static final String CLICK_JUMP = "CLICK_JUMP";
    private static final String CODE_GET_TIME = "code_get_time";
    private static final String COLLECTION_SORT = "collection_sort";
    private static final String COLOR_BACK_SAVE = "color_back_save";
    private static final String COLOR_DRAW_SAVE = "color_draw_save";
    private static final String COLOR_SELECT_SAVE = "color_select_save";
    private static final String COLOR_TEXT_SAVE = "color_text_save";
    private static final String CONTRAST_COLOR_MAP = "contrast_color_map";
    private static final String CONTRAST_LIST = "contrast_list1";
    private static final String CONTRAST_READ_THEME_LIST = "CONTRAST_READ_THEME_LIST";
    private static final String CONTRAST_READ_THEME_LIST2 = "CONTRAST_READ_THEME_LIST2";
    private static final String CONTRAST_SHOW_NAME = "contrast_show_name";
    private static final String CONTRAST_VOICE_MAP = "contrast_voice_map";
    private static final String COPY_SAVE_POSITION = "copy_save_position";
    private static final String COPY_SAVE_STYLE_LIST = "copy_save_style_list";
    private static final String COPY_SAVE_TEMP = "copy_save_temp";
    public static final String Classified = "Classified";
    private static final String DAILY_WORD_DATE = "daily_word_date";
    private static final String DAILY_WORD_SHOW = "daily_word_show";
    private static final String DAILY_WORD_TYPES = "daily_word_types";
    private static final String DAILY_WORD_TYPE_DATE = "daily_word_type_date";
    private static final String DARK_MODE_KEY = "dark_mode_key";
    private static final String DICTIONARY_HISTORY = "dictionary_history";
    public static final String DictionaryDownList = "DictionaryDownList";
    private static final String EKY_READING_MODE = "key_reading_mode";
    private static final String EMAIL_CODE_GET_TIME = "email_code_get_time";
    private static final String EVERY_BIBLE_HIGH = "every_bible_high";
    private static final String EXCHANGE_NOTICE_SHOW = "exchange_notice_show";
    private static final String EXCHANGE_VERSION_DATA = "exchange_version_data3";
    private static final String FIRST_DOWN = "first_down";
    private static final String FIRST_OPEN = "first_open";
    private static final String FIRST_PRIVATE_STATUE = "first_private_statue";
    private static final String FIRST_START_DOWN = "first_start_down";
    private static final String FUNCTION_GET_VERSION = "function_get_version";
    private static final String FUNCTION_LIST_SAVE = "function_list_save";
    public static final String Find_fonts_List = "Find_fonts_List";
    public static final String Find_fonts_Version = "Find_fonts_Version";
    private static final String GALLERY_TAG_LIST = "gallery_tag_list";
    private static final String GALLERY_TAG_VERSION = "gallery_tag_version";
    private static final String GONE_CHANGE_HOST = "GONE_CHANGE_HOST";
    private static final String Google_1_Click = "Google_1_Click";
    private static final String Google_Canceled_Num = "Google_Canceled_Num";
    private static final String HAS_OUT_LOGIN = "has_out_login";
    private static final String HOME_FIRST_SHOW = "home_first_show";
    private static final String HOME_SHOW_POPUP_TYPE = "HOME_SHOW_POPUP_TYPE_s";
    private static final String HOME_VERSE_VISIBLE = "home_verse_visible";
    private static final String HOR_ORIGINAL_SAVED_Y = "hor_original_saved_y";
    private static final String HOR_STYLE_HOME_CATALOG = "hor_style_home_catalog";
    private static final String HOST_JSON = "HOST_JSON";
    private static final String HOST_RESET = "HOST_RESET";
    private static final String HOST_RESET_VERSION = "HOST_RESET_VERSION";
    private static final String IDEA_SHOW = "idea_show";
    private static final String IDEA_SHOW_SCROLL = "idea_show_scroll";
    private static final String IGNORE_UPDATE_VERSION = "ignore_update_version";
    private static final String IMAGE_INFO = "image_info";
    private static final String INPUT_HOST_JSON = "INPUT_HOST_JSON";
    private static final String INTRO_VIDEO_SHOW = "intro_video_show";
    private static final String INTRO_VISIBLE_IN = "intro_visible_in";
    private static final String IS_FIRST_READ_MODE = "is_first_read_mode";
    private static final String IS_IN_CUSTOM_TIME = "is_in_custom_time";
    private static final String IS_VERSE_NUM_SHOW = "is_verse_num_show";
    public static final String IsInitVoice = "IsInitVoice";
    public static final String Is_needVerse = "Is_needVerse";
    private static final String KEEP_SCREEN_ON = "keep_screen_on";
    private static final String KEY_APP_INIT_TIME = "KEY_APP_INIT_TIME";
    private static final String KEY_BIBLE_BOOK_JSON = "KEY_BIBLE_BOOK_JSON";
    private static final String KEY_BIBLE_CHOOSE = "key_bible_choose";
    private static final String KEY_CARD_MODE = "card_mode";
    private static final String KEY_CARD_TO_NEXT = "card_to_next";
    private static final String KEY_CATALOG_SHOW_MODE = "key_catalog_show_mode";
    private static final String KEY_CLEAR_VERSION = "KEY_CLEAR_VERSION";
    private static final String KEY_FUNCTION_HIDE_LIST = "key_function_hide_list";
    private static final String KEY_GALLERY_LIST = "key_gallery_list";
    private static final String KEY_GALLERY_VERSION = "key_gallery_version";
    private static final String KEY_HOME_NOTE_SHOW = "key_home_note_show";
    private static final String KEY_HOME_SHOW_MODE = "key_home_show_mode";
    private static final String KEY_IMAGE_UPLOAD = "image_upload";
    private static final String KEY_LANGUAGE_USER = "KEY_LANGUAGE_USER";
    private static final String KEY_NO_HTTP_DAY = "KEY_NO_HTTP_DAY";
    private static final String KEY_ORIGINAL_DIC_SEARCH_HISTORY = "key_original_dic_search_history";
    private static final String KEY_ORIGINAL_READ = "key_original_read";
    private static final String KEY_ORIGINAL_READ_PAGE = "key_original_read_page";
    private static final String KEY_ORIGINAL_SEARCH_HISTORY = "key_original_search_history";
    private static final String KEY_ORIGINAL_SIM = "key_original_sim";
    private static final String KEY_ORIGINAL_TEXT_SIZE = "key_original_text_size";
    private static final String KEY_PLAN_READ_VOICE_POSITION = "KEY_PLAN_READ_VOICE_POSITION";
    private static final String KEY_READING_BIBLE_ID = "key_reading_bible_id";
    private static final String KEY_READING_EASY_MODE = "key_read_easy_mode";
    private static final String KEY_READING_ORIGINAL = "key_reading_original";
    private static final String KEY_READING_VOICE_ID = "KEY_READING_VOICE_ID";
    private static final String KEY_READ_HISTORY_OFFSET = "KEY_READ_HISTORY_OFFSET";
    private static final String KEY_READ_HISTORY_POSITION = "KEY_READ_HISTORY_POSITION";
    private static final String KEY_READ_PLAYING_POSITION = "KEY_READ_PLAYING_POSITION";
    private static final String KEY_READ_TIME = "READ_ALL_TIME";
    private static final String KEY_SCROLL_MAX = "key_scroll_max_new";
    private static final String KEY_SHOW_BIBLE_SUGGEST = "key_show_bible_suggest";
    private static final String KEY_SHOW_TRANSLATE = "key_show_translate";
    private static final String KEY_TODAY_READ_TIME = "KEY_TODAY_READ_TIME";
    private static final String KEY_VIDEO_DOWNLOAD_LIST = "KEY_VIDEO_DOWNLOAD_LIST";
    private static final String KEY_VIDEO_PLAY_LIST = "KEY_VIDEO_PLAY_LIST";
    private static final String KEY_VIDEO_SPEAKER_LIST = "KEY_VIDEO_SPEAKER_LIST";
    private static final String LAND_CACHE_READ_MODE_LIST = "land_cache_read_mode_list_4";
    private static final String LAND_SAVED_READ_MODE_ID = "land_cache_read_mode_id";
    private static final String LANGUAGE_IS_CHANGE = "LANGUAGE_IS_CHANGE";
    private static final String LAST_GET_PLAN_TIME = "last_get_plan_time";
    private static final String LAST_LEVELS_TIME = "LAST_LEVELS_TIME";
    private static final String LAST_PLAY_WIDGET_ID = "last_play_widget_id";
    private static final String LAST_PLAY_WIDGET_POSITION = "last_play_widget_position";
    private static final String LAST_PLAY_WIDGET_TYPE = "last_play_widget_type";
    private static final String LAST_READ_LISTEN_RECORD = "last_read_listen_record";
    private static final String LAST_READ_MODE_RECORD = "last_read_mode_record";
    private static final String LAST_READ_TESTAMENT = "last_read_testament";
    private static final String LAST_SUBMIT_TIME = "last_submit_time";
    private static final String LAST_USE_CODE = "last_use_code";
    private static final String LAST_WIDGET_APP_ID = "last_widget_app_id";
    private static final String LEFT_RIGHT_SPACE = "left_right_space";
    private static final String LINE_SPACE_SAVE = "line_space_save";
    private static final String LOCAL_LEVELS = "LOCAL_LEVELS";
    private static final String LOGIN_MINE_DATE = "login_mine_date";
    private static final String MAIN_READ_NEED_DARK = "main_read_need_dark";
    private static final String MEMORY_FOOTPRINT = "memory_footprint";
    private static final String MEMORY_FOOT_DATA = "memory_foot_data";
    private static final String MESSAGE_SET_NOTICE_SHOW = "message_set_notice_show";
    public static final String NotiticationShowTime = "NotiticationShowTime";
    private static final String OPEN_APP_TIME = "OPEN_APP_TIME1";
    private static final String ORIGINAL_SAVED_Y = "original_saved_y";
    private static final String OTHER_HOME_HIDE = "OTHER_HOME_HIDE";
    private static final String OTHER_PAGE_DATE = "OTHER_PAGE_DATE1";
    public static final String Open90Day = "Open90Day";
    private static final String PAGING_VOLUME = "paging_volume";
    private static final String PAY_CLOSE_DATE = "pay_close_date";
    private static final String PAY_DATA = "pay_data";
    private static final String PERSON_READ_LOOP_TYPE = "person_read_loop_type";
    private static final String PERSON_READ_SPEED = "person_read_speed_new";
    private static final String PERSON_READ_VOICE_TYPE = "person_read_voice_type";
    private static final String PHONE_TEXT_CACULATE_HEIGHT = "phone_text_height";
    private static final String PLAN_AI_SPEED = "plan_ai_speed";
    private static final String PLAN_COLLECT_LIST = "plan_collect_list";
    private static final String PLAN_NOTICE_ENABLE = "plan_notice_enable";
    private static final String PLAN_NOTICE_TIME = "plan_notice_time";
    private static final String PLAN_PS_SPEED = "plan_ps_speed";
    private static final String PLAN_READ_LOOP = "plan_read_loop";
    private static final String PLAN_READ_SPEED = "plan_read_speed";
    private static final String PLAN_READ_TYPE = "plan_read_type";
    private static final String PRESS_TO_SEARCH = "PRESS_TO_SEARCH";
    private static final String PRE_AREA = "pre_area";
    private static final String PRE_PHONE = "pre_phone";
    private static final String QR_HOST = "QR_HOST";
    private static final String READING_BOOK_ID = "reading_book_id";
    private static final String READ_DY_START = "read_dy_start";
    private static final String READ_MODE = "read_mode";
    private static final String READ_PLAN_POSITION_CACHE = "read_play_position_cache";
    private static final String READ_RECORD = "read_record";
    private static final String READ_SCROLL_MODE = "read_scroll_mode";
    private static final String READ_STYLE_BACK = "read_style_back";
    private static final String READ_TIME = "read_last_time";
    private static final String READ_VOICE_MODE = "read_voice_mode";
    private static final String SAVED_DAILY_DATA = "saved_daily_data";
    private static final String SAVED_DAILY_HISTORY = "saved_daily_history";
    private static final String SAVED_FUNCTION_DAILY_WORD = "saved_function_daily_word";
    private static final String SAVED_READ_MODE_ID = "cache_read_mode_id";
    private static final String SAVE_IN_URL = "save_in_url";
    private static final String SEARCH_HISTORY_LIST = "search_history_list";
    private static final String SEARCH_INPUT = "SEARCH_INPUT";
    private static final String SECOND_PAGE_DATA = "second_page_data";
    private static final String SHARE_COMM_QR_CODE = "share_comm_qr_code";
    private static final String SHARE_DAILY_DATE = "share_daily_date";
    private static final String SHARE_QR_CODE = "share_qr_code";
    private static final String SHARE_WX_QR_CODE = "share_wx_qr_code";
    private static final String SHOW_VERSE_TITLE = "show_verse_title";
    private static final String SIMPLE_BIBLE_TEXT_SIZE = "simple_bible_size";
    private static final String SIMPLE_VERSE_ID_SIZE = "simple_verse_id_size";
    private static final String START_PAGE_DATA = "start_page_data";
    private static final String SYSTEM_ALL_DARK = "system_all_dark";
    private static final String TEXT_BOLD_SET = "text_bold_set";
    private static final String TOP_IMAGE_NO_LIST = "top_image_no_list";
    private static final String TOP_IMAGE_VIDEO_VERSION = "top_image_video_version";
    private static final String TOP_VIDEO_INFO_LIST = "top_video_info_list";
    private static final String TOP_VIDEO_NO_LIST = "top_video_no_list";
    private static final String TRANS_BOOK_LIST = "trans_book_list";
    private static final String TYPE_CHOICE = "type_choice";
    private static final String TYPE_FACE_CHOOSE = "typeface_choose";
    private static final String TYPE_FACE_CHOOSE_CN = "typeface_choose_cn";
    private static final String TYPE_FACE_CHOOSE_EN = "typeface_choose_en";
    public static final String TypeFaceChoiceID = "TypeFaceChoiceID";
    private static final String UN_SHOW_TYPEFACE = "un_show_typeface";
    private static final String UN_USE_UUID = "un_use_uuid";
    private static final String USER_ACCOUNT_KEY = "user_account_key";
    private static final String USER_INFO = "user_info";
    private static final String USER_TOKEN = "user_token_key";
    private static final String VERSES_VISIBLE = "verses_visible";
    private static final String VERSE_ID_SIZE = "verse_id_size";
    private static final String VERSE_SPACE_SAVE = "verse_space_save";
    private static final String VERSE_VOICE_LIST_VERSION = "verse_voice_list_version";
    private static final String VIDEO_PLAYER_SPEED = "VIDEO_PLAYER_SPEED";
    private static final String VOICE_CARD_TO_NEXT = "voice_to_next";
    private static final String VOICE_CATALOG_VERSION = "voice_catalog_version";
    private static final String VOICE_DATA_VERSION = "voice_data_version";
    private static final String VOICE_HISTORY_LIST = "voice_history_list";
    private static final String VOICE_HOT_SEARCH_LIST = "voice_hot_search_list";
    private static final String VOICE_LIST_VERSION = "voice_list_version";
    private static final String VOICE_NEED_SHOW = "voice_need_show";
    private static final String VOICE_SHOW_DATE = "voice_show_date";
    private static final String VOICE_SHOW_OUTSIDE = "voice_show_outside";
    private static final String VOICE_TIME_CUT_MODE = "voice_time_cut_mode";
    public static final String Verse_Img = "Verse_Img";
    public static final String Verse_Underlink = "Verse_Underlink";
    public static final String Verse_Underlink_click = "Verse_Underlink_click";
    public static final String VideoTopData = "VideoTopData";
    public static final String ViedoTopVersion = "ViedoTopVersion";
    private static final String WIFI_AUTO_LOAD = "wifi_auto_load";
    public static final String isUpdat4 = "isUpdat4";


    private static Set<String> getStringSet(String key) {
        // When the key is absent, a new empty HashSet is created on every call; when present, the
        // store's own set is returned and must not be changed.
        return getSharedPreferences().getStringSet(key, new HashSet<>());
    }

    private static void saveStringSet(String key, Set<String> list) {
        // Stores the given set and commits synchronously; the commit's success flag is not
        // checked.
        SharedPreferences sp = getSharedPreferences();
        SharedPreferences.Editor edit = sp.edit();
        edit.putStringSet(key, list);
        edit.commit();
    }

    private static boolean getBoolean(String key) {
        // The false-default boolean read used by most getX and isX flags.
        return (getSharedPreferences()).getBoolean(key, false);
    }

    private static boolean getBooleanTrue(String key) {
        // The true-default variant, so features read through it count as on until explicitly saved
        // off.
        return (getSharedPreferences()).getBoolean(key, true);
    }

    private static void saveBoolean(String key, boolean value) {
        // commit writes to disk before returning, so the calling thread waits for the write; a
        // failed write is not reported, because the return value is dropped.
        SharedPreferences sp = getSharedPreferences();
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    private static void saveLong(String key, long value) {
        // Synchronous write of a long, used for times, days and version numbers.
        SharedPreferences sp = getSharedPreferences();
        SharedPreferences.Editor edit = sp.edit();
        edit.putLong(key, value);
        edit.commit();
    }

    private static long getLong(String key) {
        // Absent longs read as -1, which the getters above use to mean "never saved".
        return getSharedPreferences().getLong(key, -1);
    }

    private static void saveFloat(String key, float value) {
        // Synchronous write of a float, used for positions, heights and player speeds.
        SharedPreferences sp = getSharedPreferences();
        SharedPreferences.Editor edit = sp.edit();
        edit.putFloat(key, value);
        edit.commit();
    }

    /**
     * Public, so other classes can write integers under any key, including keys not declared here.
     */
    public static void saveInteger(String key, int value) {
        SharedPreferences sp = getSharedPreferences();
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt(key, value);
        edit.commit();
    }

    private static int getIntegerDefault(String key, int def) {
        // Lets each getter choose its own default, such as the 75 used for speeds and the 2 used
        // for line spacing.
        SharedPreferences sp = getSharedPreferences();
        return sp.getInt(key, def);
    }

    private static int getIntegerTwo(String key) {
        // Returns -2 for an absent key, a sentinel that cannot be confused with a stored -1 color.
        SharedPreferences sp = getSharedPreferences();
        return sp.getInt(key, -2);
    }

    private static int getIntegerSpace(String key) {
        // Returns a default of 2, matching the default line spacing.
        SharedPreferences sp = getSharedPreferences();
        return sp.getInt(key, 2);
    }

    private static int getIntegerZero(String key) {
        // Returns a default of 0 for counters, indices and choices.
        SharedPreferences sp = getSharedPreferences();
        return sp.getInt(key, 0);
    }

    public static int getInteger(String key) {
        // Public, with a -1 default, so callers elsewhere can check whether a key was ever saved.
        return getSharedPreferences().getInt(key, -1);
    }

    private static void saveString(String key, String value) {
        // Synchronous write; on Android, a null value removes the key instead of storing null.
        SharedPreferences sp = getSharedPreferences();
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(key, value);
        edit.commit();
    }

    private static String getString(String key) {
        // Absent strings read as "", so callers test for emptiness rather than null.
        SharedPreferences sp = getSharedPreferences();
        return sp.getString(key, "");
    }

    private static String getString(String key, String def) {
        // Uses the caller's default only when the key is absent; a stored empty string is returned
        // as is.
        SharedPreferences sp = getSharedPreferences();
        return sp.getString(key, def);
    }

    private static SharedPreferences getSharedPreferences() {
        // The store is looked up again on every access. If the shared utility throws, the error is
        // printed and the private preferences file with this fixed name is opened through the
        // application instance.
        try {
            return SharedPreferencesUtils.getInstance().getSP();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return MyApp.getAppInstance().getSharedPreferences("wei_du_save_data", Context.MODE_PRIVATE);
    }

    public static void clear() {
        // Removes every key in the store, including settings, caches and login data; the in-memory
        // chapter visibility flag is not reset.
        SharedPreferences sp = getSharedPreferences();
        SharedPreferences.Editor edit = sp.edit();
        edit.clear();
        edit.commit();
    }

    public static void removeKey(String key) {
        // Public removal of any single key; the per-key remove methods above build their composite
        // key before calling this.
        SharedPreferences sp = getSharedPreferences();
        SharedPreferences.Editor edit = sp.edit();
        edit.remove(key);
        edit.commit();
    }
}
