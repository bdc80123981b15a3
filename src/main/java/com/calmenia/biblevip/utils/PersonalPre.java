/*
 * Keeps per-user reading records, like, follow, collect and prayer toggles, stored text values and
 * timestamps in one private SharedPreferences file reached through the context ZBCache returns.
 * Each public accessor binds one fixed key to a private typed helper for strings, string sets,
 * ints, longs or booleans, so the key constant is the only link between a writer and its reader.
 * The add, remove and update methods combine these helpers as read, modify, write: they load a
 * copied set, change one id and store the whole set again with apply(). Missing keys read back as
 * an empty set, null, -1 or false, except the read count, which falls back to 0.
 */
package com.calmenia.biblevip.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Every member is static and the class has no mutable fields, so each call rereads the preferences
 * object and nothing carries over between calls apart from the stored file.
 */
public class PersonalPre {
    /**
     * Each constant is a key inside the "wei_du_" preferences file; renaming a value makes data
     * already saved under the old key unreachable, and two constants sharing a value would
     * overwrite each other's entries.
     */
    private static final String BIBLE_PERSON_READ = "bible_read_record";
    private static final String BIBLE_ALREADY_READ = "bible_already_read";
    private static final String BIBLE_READ_TIME = "bible_read_time";
    private static final String NOTE_LAST_TIME = "note_last_time";
    private static final String BIBLE_READ_ALL_TIME = "bible_read_all_time";
    private static final String BIBLE_READ_RECORD_LIST = "read_record_list";
    /**
     * Used only as a prefix: the id is appended to it, so each id gets its own boolean entry
     * rather than sharing one set.
     */
    private static final String BIBLE_STUDY_GROUP_CHECKIN_IDEAS = "bible_study_group_checkin_ideas";
    private static final String IDENTIFY_STATUS = "identify_status";
    private static final String FOLLOW_LIST = "follow_list";
    private static final String IDEA_COLLECT_LIST = "idea_collect_list";
    private static final String IDEA_LIKE_LIST = "idea_like_list";
    private static final String COMMENT_LIKE_LIST = "comment_like_list";
    private static final String JOIN_INTERCEDE_BOX = "join_intercede_box";
    private static final String USER_HAS_PRAY_LIST = "user_has_pray_list";
    private static final String TROUBLE_COLLECT_LIST = "trouble_collect_list";
    private static final String TROUBLE_RIGHT_LIST = "trouble_right_list";
    private static final String TROUBLE_COMMENT_PRAISE_LIST = "trouble_comment_praise_list";
    private static final String BIBLE_CARD_SAVE_LIST = "bible_card_list";
    private static final String BIBLE_NOTE_LIST = "bible_note_list";//笔记
    private static final String COMMUNICATE_LIST = "communicate_list";
    private static final String MARK_NAME_LIST = "mark_name_list";
    /**
     * Used as a prefix followed by the value of Tools.getNoeEpochDay(), so the same reading ids
     * are kept in a separate set for each value that call returns.
     */
    private static final String BIBLE_TODAY_PERSON_READ = "BIBLE_TODAY_PERSON_READ";
    private static final String APP_MY_COLLECT_LIST = "app_my_collect_list";
    private static final String BIBLE_CARD_LAST = "bible_card_last";
    private static final String MESSAGE_LAST_READ_TIME = "message_last_read_time";
    private static final String PRAY_PRAISE_LIST = "pray_praise_list";
    private static final String USER_HAS_PRAY_PRAISE_LIST = "USER_HAS_PRAY_PRAISE_LIST";


    /**
     * Adds one card id to the stored set; an id already present leaves the set unchanged, but the
     * set is still written back.
     */
    public static void addBibleCard(String id) {
        Set<String> ids = new HashSet<>(PersonalPre.getBibleCardList());
        ids.add(id);
        saveBibleCardList(ids);
    }

    /**
     * Relies on getStringSet returning a copy, so adding to it and saving stores a new set rather
     * than changing the instance the preferences object holds.
     */
    public static void addCommentLike(String id) {
        Set<String> likeStringSet = getCommentLikeList();
        likeStringSet.add(id);
        saveCommentLikeList(likeStringSet);
    }

    public static void addFollow(String move) {
        Set<String> likeStringSet = getFollowList();
        likeStringSet.add(move);
        saveFollowList(likeStringSet);
    }


    public static void addIdeaLike(String id) {
        Set<String> likeStringSet = getIdeaLikeList();
        likeStringSet.add(id);
        saveIdeaLikeList(likeStringSet);
    }

    /**
     * Records the id in the all-time set first and then in the set for the current day key; these
     * are two separate apply() calls, so the two stored sets change one after the other.
     */
    public static void addPersonRead(String id) {
        Set<String> ids = new HashSet<>(PersonalPre.getPersonRead());
        ids.add(id);
        PersonalPre.savePersonRead(ids);
        // Each read is also added to the day set, keyed by the value Tools.getNoeEpochDay()
        // returns at this moment.
        addPersonTodayRead(id);
    }

    /**
     * Private; within this class it is reached only through addPersonRead.
     */
    private static void addPersonTodayRead(String id) {
        Set<String> ids = new HashSet<>(PersonalPre.getPersonTodayRead());
        ids.add(id);
        PersonalPre.savePersonTodayRead(ids);
    }

    public static String getAppMyCollect() {
        return getString(APP_MY_COLLECT_LIST);
    }


    public static String getBibleCardLast() {
        return getString(BIBLE_CARD_LAST);
    }

    public static Set<String> getBibleCardList() {
        return getStringSet(BIBLE_CARD_SAVE_LIST);
    }

    /**
     * Reads the flag stored under the prefix plus the decimal id, so id 42 reads key
     * "bible_study_group_checkin_ideas42"; an id never set returns false.
     */
    public static boolean getBibleStudyGroupIdeaLikeListFlag(long id) {
        return getBoolean(BIBLE_STUDY_GROUP_CHECKIN_IDEAS + id);
    }

    /**
     * An absent key yields false, so a flag that was never saved cannot be told apart from one
     * saved as false.
     */
    private static boolean getBoolean(String data) {
        SharedPreferences sp = getSharedPreferences();
        return sp.getBoolean(data, false);
    }


    public static Set<String> getCommentLikeList() {
        return getStringSet(COMMENT_LIKE_LIST);
    }


    public static String getCommunicateList() {
        return getString(COMMUNICATE_LIST);
    }

    public static Set<String> getFollowList() {
        return getStringSet(FOLLOW_LIST);
    }

    public static Set<String> getIdeaCollectList() {
        return getStringSet(IDEA_COLLECT_LIST);
    }

    public static Set<String> getIdeaLikeList() {
        return getStringSet(IDEA_LIKE_LIST);
    }

    public static int getIdentifyStatus() {
        return getInteger(IDENTIFY_STATUS);
    }


    /**
     * Returns -1 when the key is absent, so getIdentifyStatus reports -1 until saveIdentifyStatus
     * has run once.
     */
    private static int getInteger(String data) {
        SharedPreferences sp = getSharedPreferences();
        return sp.getInt(data, -1);
    }

    public static Set<String> getIntercedeBox() {
        return getStringSet(JOIN_INTERCEDE_BOX);
    }

    /**
     * Returns -1 for an absent key, which lets callers of the time getters tell a value never
     * saved apart from a stored 0.
     */
    private static long getLong(String data) {
        SharedPreferences sp = getSharedPreferences();
        return sp.getLong(data, -1);
    }

    public static String getMarkNameList() {
        return getString(MARK_NAME_LIST);
    }

    public static long getMessageLastReadTime() {
        return getLong(MESSAGE_LAST_READ_TIME);
    }

    public static String getNoteList() {
        return getString(BIBLE_NOTE_LIST);
    }


    public static long getNoteTime() {
        return getLong(NOTE_LAST_TIME);
    }

    public static Set<String> getPersonRead() {
        return getStringSet(BIBLE_PERSON_READ);
    }

    /**
     * The key is recomputed on every call, so a read and a later save made under different values
     * of Tools.getNoeEpochDay() touch different sets.
     */
    public static Set<String> getPersonTodayRead() {
        return getStringSet(BIBLE_TODAY_PERSON_READ + Tools.getNoeEpochDay());
    }


    public static Set<String> getPrayPraiseList() {
        return getStringSet(PRAY_PRAISE_LIST);
    }

    public static long getReadAllTime() {
        return getLong(BIBLE_READ_ALL_TIME);
    }

    /**
     * Unlike the other long getters, the default here is 0, so before saveReadCount has ever run
     * the count reads as 0 rather than -1.
     */
    public static long getReadCount() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getLong(BIBLE_ALREADY_READ, 0);//默认是0
    }

    public static String getReadRecordList() {
        return getString(BIBLE_READ_RECORD_LIST);
    }

    public static long getReadTime() {
        return getLong(BIBLE_READ_TIME);
    }

    /**
     * Opens the file in MODE_PRIVATE on every call; ZBCache.getContext() must already return a
     * non-null context, or any method in this class throws when it reaches this line.
     */
    public static SharedPreferences getSharedPreferences() {
        return ZBCache.getContext().getSharedPreferences("wei_du_", Context.MODE_PRIVATE);
    }

    /**
     * Absent keys return null, so callers of the string getters such as getNoteList and
     * getReadRecordList must handle null.
     */
    private static String getString(String data) {
        SharedPreferences sp = getSharedPreferences();
        return sp.getString(data, null);
    }

    // Returns a copy: the set held by SharedPreferences must not be modified in place
    private static Set<String> getStringSet(String data) {
        // An absent key falls back to a new empty set, so set getters never return null and the
        // toggles below can add to the result directly.
        SharedPreferences sp = getSharedPreferences();
        return new HashSet<>(sp.getStringSet(data, new HashSet<>()));
    }

    public static Set<String> getTroubleCollectList() {
        return getStringSet(TROUBLE_COLLECT_LIST);
    }

    public static Set<String> getTroubleCommentPraiseList() {
        return getStringSet(TROUBLE_COMMENT_PRAISE_LIST);
    }

    public static Set<String> getTroubleRightList() {
        return getStringSet(TROUBLE_RIGHT_LIST);
    }

    public static Set<String> getUserHasPray() {
        return getStringSet(USER_HAS_PRAY_LIST);
    }

    public static Set<String> getUserHasPrayPraise() {
        return getStringSet(USER_HAS_PRAY_PRAISE_LIST);
    }

    /**
     * Removing an id that is not in the set leaves it unchanged, but the set is still written.
     */
    public static void removeCommentLike(String id) {
        Set<String> likeStringSet = getCommentLikeList();
        likeStringSet.remove(id);
        saveCommentLikeList(likeStringSet);
    }

    public static void removeFollowList(String move) {
        Set<String> likeStringSet = getFollowList();
        likeStringSet.remove(move);
        saveFollowList(likeStringSet);
    }

    public static void removeIdeaLike(String id) {
        Set<String> likeStringSet = getIdeaLikeList();
        likeStringSet.remove(id);
        saveIdeaLikeList(likeStringSet);
    }

    public static void saveAppMyCollect(String notes) {
        saveString(APP_MY_COLLECT_LIST, notes);
    }

    public static void saveBibleCardLast(String ids) {
        saveString(BIBLE_CARD_LAST, ids);
    }

    public static void saveBibleCardList(Set<String> ids) {
        saveStringSet(BIBLE_CARD_SAVE_LIST, ids);
    }

    /**
     * Each writer opens a fresh editor per call and ends with apply(), which updates the in-memory
     * values at once and writes to disk in the background without reporting a failure to the
     * caller.
     */
    private static void saveBoolean(String data, boolean status) {
        SharedPreferences sp = getSharedPreferences();
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(data, status);
        editor.apply();
    }

    public static void saveCommentLikeList(Set<String> likeStringSet) {
        saveStringSet(COMMENT_LIKE_LIST, likeStringSet);
    }

    public static void saveCommunicateList(String ids) {
        saveString(COMMUNICATE_LIST, ids);
    }

    public static void saveFollowList(Set<String> likeStringSet) {
        saveStringSet(FOLLOW_LIST, likeStringSet);
    }


    public static void saveIdeaCollectList(Set<String> likeStringSet) {
        saveStringSet(IDEA_COLLECT_LIST, likeStringSet);
    }

    public static void saveIdeaLikeList(Set<String> likeStringSet) {
        saveStringSet(IDEA_LIKE_LIST, likeStringSet);
    }

    public static void saveIdentifyStatus(int status) {
        saveInteger(IDENTIFY_STATUS, status);
    }

    private static void saveInteger(String data, int value) {
        SharedPreferences sp = getSharedPreferences();
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(data, value);
        editor.apply();
    }

    public static void saveIntercedeBox(Set<String> likeStringSet) {
        saveStringSet(JOIN_INTERCEDE_BOX, likeStringSet);
    }


    private static void saveLong(String data, long value) {
        SharedPreferences sp = getSharedPreferences();
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(data, value);
        editor.apply();
    }

    public static void saveMarkNameList(String books) {
        saveString(MARK_NAME_LIST, books);
    }

    public static void saveMessageLastReadTime(long last) {
        saveLong(MESSAGE_LAST_READ_TIME, last);
    }

    public static void saveNoteList(String s) {
        saveString(BIBLE_NOTE_LIST, s);
    }


    public static void saveNoteTime(long currentTime) {
        saveLong(NOTE_LAST_TIME, currentTime);
    }

    public static void savePersonRead(Set<String> ids) {
        saveStringSet(BIBLE_PERSON_READ, ids);
    }

    public static void savePersonTodayRead(Set<String> ids) {
        // Must build the same key as getPersonTodayRead; if the day value changes between the read
        // and this save inside addPersonTodayRead, the set read for one day is written under the
        // next day's key.
        saveStringSet(BIBLE_TODAY_PERSON_READ + Tools.getNoeEpochDay(), ids);
    }

    public static void savePrayPraiseList(Set<String> likeStringSet) {
        saveStringSet(PRAY_PRAISE_LIST, likeStringSet);
    }

    public static void saveReadAllTime(long currentTime) {
        saveLong(BIBLE_READ_ALL_TIME, currentTime);
    }

    public static void saveReadCount(long readCount) {
        saveLong(BIBLE_ALREADY_READ, readCount);
    }

    public static void saveReadRecordList(String record) {
        saveString(BIBLE_READ_RECORD_LIST, record);
    }

    public static void saveReadTime(long currentTime) {
        saveLong(BIBLE_READ_TIME, currentTime);
    }

    /**
     * Under the SharedPreferences Editor contract a null value removes the key, after which
     * getString returns null again.
     */
    private static void saveString(String data, String readCount) {
        SharedPreferences sp = getSharedPreferences();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(data, readCount);
        editor.apply();
    }

    /**
     * The add, remove and update methods here pass sets that came from getStringSet, which are
     * copies, so the stored set is never the same instance the preferences object handed out.
     */
    private static void saveStringSet(String data, Set<String> ids) {
        SharedPreferences sp = getSharedPreferences();
        SharedPreferences.Editor editor = sp.edit();
        editor.putStringSet(data, ids);
        editor.apply();
    }

    public static void saveTroubleCollectList(Set<String> likeStringSet) {
        saveStringSet(TROUBLE_COLLECT_LIST, likeStringSet);
    }

    public static void saveTroubleCommentPraiseList(Set<String> likeStringSet) {
        saveStringSet(TROUBLE_COMMENT_PRAISE_LIST, likeStringSet);
    }

    public static void saveTroubleRightList(Set<String> likeStringSet) {
        saveStringSet(TROUBLE_RIGHT_LIST, likeStringSet);
    }

    public static void saveUserHasPray(Set<String> likeStringSet) {
        saveStringSet(USER_HAS_PRAY_LIST, likeStringSet);
    }

    public static void saveUserHasPrayPraise(Set<String> likeStringSet) {
        saveStringSet(USER_HAS_PRAY_PRAISE_LIST, likeStringSet);
    }

    /**
     * Writes the key that getBibleStudyGroupIdeaLikeListFlag reads for the same id, e.g. id 42
     * with flag true stores true under "bible_study_group_checkin_ideas42".
     */
    public static void setBibleStudyGroupIdeaLikeListFlag(long id, boolean flag) {
        saveBoolean(BIBLE_STUDY_GROUP_CHECKIN_IDEAS + id, flag);
    }


    /**
     * Flips membership: a present id is removed, an absent one added, and the set is saved either
     * way; it returns nothing, so callers must reread the set to learn the new state.
     */
    public static void updateCommentLike(String id) {
        Set<String> likeStringSet = getCommentLikeList();
        if (likeStringSet.contains(id)) {
            likeStringSet.remove(id);
        } else {
            likeStringSet.add(id);
        }
        saveCommentLikeList(likeStringSet);
    }

    /**
     * Toggle that reports the new state: with {"7"} stored, id "7" saves an empty set and returns
     * false, while id "9" saves {"7","9"} and returns true.
     */
    public static boolean updateIdeaCollectList(String id) {
        Set<String> likeStringSet = getIdeaCollectList();
        if (likeStringSet.contains(id)) {
            likeStringSet.remove(id);
            saveIdeaCollectList(likeStringSet);
            return false;
        } else {
            likeStringSet.add(id);
            saveIdeaCollectList(likeStringSet);
            return true;
        }
    }

    public static void updateIdeaLike(String id) {
        Set<String> likeStringSet = getIdeaLikeList();
        if (likeStringSet.contains(id)) {
            likeStringSet.remove(id);
        } else {
            likeStringSet.add(id);
        }
        saveIdeaLikeList(likeStringSet);
    }

    /**
     * Same toggle pattern on the intercede set; true means the id is now stored, false that it was
     * removed.
     */
    public static boolean updateIntercedeBox(String id) {
        Set<String> likeStringSet = getIntercedeBox();
        if (likeStringSet.contains(id)) {
            likeStringSet.remove(id);
            saveIntercedeBox(likeStringSet);
            return false;
        } else {
            likeStringSet.add(id);
            saveIntercedeBox(likeStringSet);
            return true;
        }
    }

    /**
     * True after the call means the id is now in the praise set, false that it has just been
     * removed.
     */
    public static boolean updatePrayPraiseList(String id) {
        Set<String> likeStringSet = getPrayPraiseList();
        if (likeStringSet.contains(id)) {
            likeStringSet.remove(id);
            savePrayPraiseList(likeStringSet);
            return false;
        } else {
            likeStringSet.add(id);
            savePrayPraiseList(likeStringSet);
            return true;
        }
    }

    public static boolean updateTroubleCollectList(String id) {
        Set<String> likeStringSet = getTroubleCollectList();
        if (likeStringSet.contains(id)) {
            likeStringSet.remove(id);
            saveTroubleCollectList(likeStringSet);
            return false;
        } else {
            likeStringSet.add(id);
            saveTroubleCollectList(likeStringSet);
            return true;
        }
    }

    public static boolean updateTroubleCommentPraiseList(String id) {
        Set<String> likeStringSet = getTroubleCommentPraiseList();
        if (likeStringSet.contains(id)) {
            likeStringSet.remove(id);
            saveTroubleCommentPraiseList(likeStringSet);
            return false;
        } else {
            likeStringSet.add(id);
            saveTroubleCommentPraiseList(likeStringSet);
            return true;
        }
    }

    public static boolean updateTroubleRightList(String id) {
        Set<String> likeStringSet = getTroubleRightList();
        if (likeStringSet.contains(id)) {
            likeStringSet.remove(id);
            saveTroubleRightList(likeStringSet);
            return false;
        } else {
            likeStringSet.add(id);
            saveTroubleRightList(likeStringSet);
            return true;
        }
    }

    public static boolean updateUserHasPray(String id) {
        Set<String> likeStringSet = getUserHasPray();
        if (likeStringSet.contains(id)) {
            likeStringSet.remove(id);
            saveUserHasPray(likeStringSet);
            return false;
        } else {
            likeStringSet.add(id);
            saveUserHasPray(likeStringSet);
            return true;
        }
    }

    /**
     * Edits the set under USER_HAS_PRAY_PRAISE_LIST, which is separate from the one
     * updateUserHasPray changes; true means the id was added.
     */
    public static boolean updateUserHasPrayPraise(String id) {
        Set<String> likeStringSet = getUserHasPrayPraise();
        if (likeStringSet.contains(id)) {
            likeStringSet.remove(id);
            saveUserHasPrayPraise(likeStringSet);
            return false;
        } else {
            likeStringSet.add(id);
            saveUserHasPrayPraise(likeStringSet);
            return true;
        }
    }

    /**
     * Sets membership from the flag instead of toggling: delete true removes the id and returns
     * false even if it was absent, and delete false adds it and returns true even if it was
     * already present.
     */
    public static boolean updateIdeaCollectList(String id, boolean delete) {
        Set<String> likeStringSet = getIdeaCollectList();
        if (delete) {
            likeStringSet.remove(id);
            saveIdeaCollectList(likeStringSet);
            return false;
        } else {
            likeStringSet.add(id);
            saveIdeaCollectList(likeStringSet);
            return true;
        }
    }

    /**
     * Same explicit form for the trouble collect set, so two calls with delete false leave the id
     * stored once, while two calls to the one-argument toggle would add and then remove it.
     */
    public static boolean updateTroubleCollectList(String id, boolean delete) {
        Set<String> likeStringSet = getTroubleCollectList();
        if (delete) {
            likeStringSet.remove(id);
            saveTroubleCollectList(likeStringSet);
            return false;
        } else {
            likeStringSet.add(id);
            saveTroubleCollectList(likeStringSet);
            return true;
        }
    }
}
