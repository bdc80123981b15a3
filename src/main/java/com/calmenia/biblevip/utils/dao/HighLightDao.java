/*
 * Keeps a user's verse highlights, verse labels and notes in one local SQLite file under
 * DownloadUtils.cacheSave. The constructor opens that file through SQLiteSingleUtil and creates
 * the high_light, label_save and note_save tables when they are absent; every other method then
 * reads or writes through the shared db field. Each row is keyed by a text id, and the add methods
 * update a row when its id already exists and insert one otherwise. Rows stored with an empty
 * userId belong to no signed-in user, and several methods treat them apart. Highlight ids join
 * user, bible, book, chapter and verse with "&", and the hasData overloads rebuild that form to
 * look rows up.
 */
package com.calmenia.biblevip.utils.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.SQLiteSingleUtil;
import com.calmenia.httplib.dto.BibleNoteDto;
import com.calmenia.httplib.dto.FavorDto;
import com.calmenia.httplib.dto.LabelDto;
import com.calmenia.httplib.dto.NoteBibleDto;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 高亮笔记标签数据库
 */
public class HighLightDao {
    private static String TAG = "HighLightDao";
    /**
     * Stays null if no open attempt in the constructor succeeds; only getChapterNoteNum and
     * getLabelList check for that, and the other methods expect an open database.
     */
    private SQLiteDatabase db;
    /**
     * One Gson instance serves every method, turning verse lists and bible lists into JSON text
     * for the verses and bible columns and back again.
     */
    private Gson gson = new Gson();
    /**
     * Set when DownloadUtils reports too little free space; the constructor still goes on to open
     * the database.
     */
    private boolean isFull = false;

    /**
     * Opens the database and makes sure its three tables exist; the file name is built the same
     * way on both branches, so both branches open the same file.
     */
    public HighLightDao() {
        File path = new File(DownloadUtils.cacheSave + "/cache_save.db");
        if (!DownloadUtils.hasEnoughSpace()) {
            //警告不够空间了
            isFull = true;
        }
        // The missing-file branch first makes the folder so that opening a file inside it has
        // somewhere to go.
        if (!path.exists()) {
            //不存在的时候进入
            File dirFirstFolder = new File(DownloadUtils.cacheSave);//新建一个File，传入文件夹目录
            if (!dirFirstFolder.exists()) {//判断文件夹是否存在，如果不存在就新建一个
                dirFirstFolder.mkdirs();//创建文件夹
            }
            File file = new File(DownloadUtils.cacheSave + "/cache_save.db");//创建数据库文件
            try {
                db = SQLiteSingleUtil.getInstance().getOpenDatabase(file);//数据库文件在该处打开数据库
                db.disableWriteAheadLogging();//数据库求写方式
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If the first open did not leave a file on disk, the file is created by hand and
            // opened a second time; a failure in either step is printed and leaves db as it was.
            if (!file.exists()) {
                try {
                    if (file.createNewFile()) {//创建文件
                        db = SQLiteSingleUtil.getInstance().getOpenDatabase(file);    //再次赋值打开该文件
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            //存在的时候进入
            try {
                db = SQLiteSingleUtil.getInstance().getOpenDatabase(path);
                db.disableWriteAheadLogging();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // With no open database no table can be checked or created, so the constructor stops here
        // and db stays null.
        if (db == null) {
            return;
        }
        //如果不存在则创建相应的数据库表
        if (!tabIsExist(db, "high_light")) {
            // high_light and label_save share the same columns: one row per verse, with bookId,
            // chapterId and verseId as integers and createTime as a long.
            db.execSQL(" create table high_light (id text primary key, bibleId text, bibleName text, bookId integer, bookName text, chapterId integer, verseId integer, createTime bigint, userId text)");
        }
        if (!tabIsExist(db, "note_save")) {
            // Unlike the other two tables, note_save keeps verses and bible as JSON text written
            // by addNote and updateNote, and tracks lastTime instead of createTime.
            db.execSQL(" create table note_save (id text primary key, bibleId text, bibleName text, bookId integer, bookName text, chapterId integer, verses text, title text, content text, bible text, lastTime bigint, userId text)");
        }
        if (!tabIsExist(db, "label_save")) {
            db.execSQL(" create table label_save (id text primary key, bibleId text, bibleName text, bookId integer, bookName text, chapterId integer, verseId integer, createTime bigint, userId text)");
        }
    }

    //判定本地数据库是否具有id等于id的数据
    private boolean hasGoalHigh(String id) {
        // The loop runs at most once because of limit 1, so any row makes the result true;
        // String.valueOf turns a null id into the text "null".
        Cursor cursorFromSQLite = db.rawQuery("select * from high_light where id=? limit 1", new String[]{String.valueOf(id)});
        boolean hasData = false;
        while (cursorFromSQLite.moveToNext()) {
            hasData = true;
        }
        cursorFromSQLite.close();
        return hasData;
    }

    //判定标签表是否具有id等于id的数据
    private boolean hasGoalLabel(String id) {
        Cursor cursorFromSQLite = db.rawQuery("select * from label_save where id=? limit 1", new String[]{String.valueOf(id)});
        boolean hasData = false;
        while (cursorFromSQLite.moveToNext()) {
            hasData = true;
        }
        cursorFromSQLite.close();
        return hasData;
    }

    //查找note表中id相同的数据是否存在
    private boolean hasGoalNote(String id) {
        Cursor cursorFromSQLite = db.rawQuery("select * from note_save where id=? limit 1", new String[]{String.valueOf(id)});
        boolean hasData = false;
        while (cursorFromSQLite.moveToNext()) {
            hasData = true;
        }
        cursorFromSQLite.close();
        return hasData;
    }

    /**
     * 存储高亮内容
     *
     * @param labelInfo
     */
    public void addHigh(LabelDto labelInfo) {
        // The update-or-insert choice rests on a lookup by id first, so calling this twice with
        // one id leaves a single row holding the latest values.
        ContentValues values = new ContentValues();
        values.put("id", labelInfo.getId());
        values.put("bibleId", labelInfo.getBibleId());
        values.put("bibleName", labelInfo.getBibleName());
        values.put("bookId", labelInfo.getBookId());
        values.put("bookName", labelInfo.getBookName());
        values.put("chapterId", labelInfo.getChapterId());
        values.put("verseId", labelInfo.getVerseId());
        values.put("createTime", labelInfo.getCreateTime());
        // The userId comes from the DTO here, while addLabel and addNote stamp the signed-in user
        // from PersonPre instead.
        values.put("userId", labelInfo.getUserId());
        if (hasGoalHigh(labelInfo.getId())) {
            //存在更新
            db.update("high_light", values, "id=?", new String[]{String.valueOf(labelInfo.getId())});
        } else {
            //不存在添加
            db.insert("high_light", null, values);
        }


    }

    /**
     * 添加label存储标签内容
     *
     * @param labelInfo
     */
    public void addLabel(LabelDto labelInfo) {
        ContentValues values = new ContentValues();
        values.put("id", labelInfo.getId());
        values.put("bibleId", labelInfo.getBibleId());
        values.put("bibleName", labelInfo.getBibleName());
        values.put("bookId", labelInfo.getBookId());
        values.put("bookName", labelInfo.getBookName());
        values.put("chapterId", labelInfo.getChapterId());
        values.put("verseId", labelInfo.getVerseId());
        values.put("createTime", labelInfo.getCreateTime());
        // The owner is always the current signed-in user, whatever userId the DTO carries.
        values.put("userId", PersonPre.getUserID());
        if (hasGoalLabel(labelInfo.getId())) {
            //存在更新
            db.update("label_save", values, "id=?", new String[]{String.valueOf(labelInfo.getId())});
        } else {
            //不存在添加
            db.insert("label_save", null, values);
        }
    }

    /**
     * 添加一条note数据
     *
     * @param noteDto
     */
    public void addNote(BibleNoteDto noteDto) {
        ContentValues values = new ContentValues();
        values.put("id", noteDto.getId());
        values.put("bibleId", noteDto.getBibleId());
        // bible and verses are put only when present; on update, a column left out of
        // ContentValues keeps its stored value, and on insert it stays null.
        if (noteDto.getBible() != null) {
            values.put("bible", gson.toJson(noteDto.getBible()));
        }
        values.put("bookId", noteDto.getBookId());
        values.put("bookName", noteDto.getBookName());
        values.put("chapterId", noteDto.getChapterId());
        if (noteDto.getVerses() != null) {
            values.put("verses", gson.toJson(noteDto.getVerses()));
        }
        values.put("lastTime", noteDto.getLastTime());
        values.put("title", noteDto.getTitle());
        values.put("content", noteDto.getContent());
        values.put("bibleName", noteDto.getBibleName());
        values.put("userId", PersonPre.getUserID());
        if (hasGoalNote(noteDto.getId())) {
            //存在更新
            db.update("note_save", values, "id=?", new String[]{String.valueOf(noteDto.getId())});
        } else {
            //不存在添加
            db.insert("note_save", null, values);
        }
    }

    //清除没有用户ID的高亮
    public void clearHigh() {
        // Deletes only rows saved with an empty userId, the same rows hasHigh and getHighFavor
        // look at.
        db.delete("high_light", "userId=''", null);
    }

    //清除指定用户ID的标签
    public void clearLabel(String userId) {
        // A null userId is bound as the text "null", so it matches only rows stored with that
        // literal value.
        db.delete("label_save", "userId=?", new String[]{String.valueOf(userId)});
    }

    //清除数据哭note_save指定userId的数据
    public void clearNote(String userId) {
        db.delete("note_save", "userId=?", new String[]{String.valueOf(userId)});
    }

    //高亮数据库清除与id相同的数据
    public void deleteHigh(String id) {
        Log.e(TAG, "deleteHigh: " + id);
        // Removes at most one row, since id is the primary key of high_light.
        db.delete("high_light", "id=?", new String[]{String.valueOf(id)});
    }

    //删除标签数据表id相同的数据
    public void deleteLabel(String id) {
        db.delete("label_save", "id=?", new String[]{String.valueOf(id)});
    }

    //清除数据库指定id的note的数据
    public void deleteNote(String id) {
        db.delete("note_save", "id=?", new String[]{String.valueOf(id)});
    }

    /**
     * 获取当前书籍所有的高亮信息
     *
     * @param bookId
     * @return
     */
    public List<LabelDto> getBookHigh(int bookId) {
        // Limited to the current signed-in user; the column order matches the LabelDto constructor
        // arguments, read back by position 0 to 8.
        Cursor cursorFromSQLite = db.rawQuery("select id,bibleId,bibleName,bookId,bookName,chapterId,verseId,createTime,userId from high_light" +
                " where userId=? and bookId=?", new String[]{String.valueOf(PersonPre.getUserID()), String.valueOf(bookId)});
        List<LabelDto> arrayList = new ArrayList<>();
        while (cursorFromSQLite.moveToNext()) {
            arrayList.add(new LabelDto(cursorFromSQLite.getString(0), cursorFromSQLite.getString(1), cursorFromSQLite.getString(2),
                    cursorFromSQLite.getInt(3), cursorFromSQLite.getString(4), cursorFromSQLite.getInt(5),
                    cursorFromSQLite.getInt(6), cursorFromSQLite.getLong(7), cursorFromSQLite.getString(8)));
        }
        cursorFromSQLite.close();
        return arrayList;
    }

    /**
     * 获取当前章节的笔记的数量
     *
     * @param bibleId
     * @param bookId
     * @param chapterId
     * @return
     */
    public int getChapterNoteNum(String bibleId, int bookId, int chapterId, String userId) {
        // Returns 0 without a database, so callers can use it before setup succeeds.
        if (db == null) {
            return 0;
        }
        int mNum = 0;
        Cursor cursorFromSQLite = null;
        try {
            // TextUtils.isEmpty covers both null and "", so either signed-out value matches rows
            // stored with an empty userId.
            cursorFromSQLite = db.rawQuery("select id from note_save where userId=? and bibleId =? and bookId =? and chapterId =?",
                    new String[]{TextUtils.isEmpty(userId) ? "" : userId, bibleId, String.valueOf(bookId), String.valueOf(chapterId)});
            // Counts by stepping through the rows; if a step throws, the count reached so far is
            // returned.
            while (cursorFromSQLite.moveToNext()) {
                mNum++;
            }
            cursorFromSQLite.close();
        } catch (Exception e) {
            if (cursorFromSQLite != null) {
                cursorFromSQLite.close();
            }
            e.printStackTrace();
        }
        return mNum;
    }

    /**
     * 查找Notes表并转为BibleNoteDto类
     *
     * @param bibleId
     * @param bookId
     * @param chapterId
     * @return
     */
    public List<BibleNoteDto> getChapterNotes(String bibleId, int bookId, int chapterId, String userId) {
        Cursor cursorFromSQLite;
        // A bookId of 0 or less skips the chapter filter and returns every note of the user; that
        // branch binds userId as is, so a null becomes "null" rather than "".
        if (bookId > 0) {
            cursorFromSQLite = db.rawQuery("select id,bibleName,bookName,chapterId,verses,lastTime,title,content,bookId from note_save where userId=? and bibleId =? and bookId =? and chapterId =?",
                    new String[]{TextUtils.isEmpty(userId) ? "" : userId, bibleId, String.valueOf(bookId), String.valueOf(chapterId)});
        } else {
            cursorFromSQLite = db.rawQuery("select id,bibleName,bookName,chapterId,verses,lastTime,title,content,bookId from note_save" +
                    " where userId=?", new String[]{String.valueOf(userId)});
        }
        List<BibleNoteDto> arrayList = new ArrayList<>();
        while (cursorFromSQLite.moveToNext()) {
            BibleNoteDto noteInfo = new BibleNoteDto();
            noteInfo.setId(cursorFromSQLite.getString(0));
            noteInfo.setBibleName(cursorFromSQLite.getString(1));
            noteInfo.setBookName(cursorFromSQLite.getString(2));
            noteInfo.setChapterId(cursorFromSQLite.getInt(3));
            // Verses are JSON such as "[3,4,5]", parsed into the list [3,4,5]; text that fails to
            // parse is printed and the note keeps no verses.
            if (!TextUtils.isEmpty(cursorFromSQLite.getString(4))) {
                try {
                    noteInfo.setVerses(Arrays.asList(gson.fromJson(cursorFromSQLite.getString(4), Integer[].class)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // bookId sits at index 8 because it comes last in the select list; bibleId and bible
            // are not read here.
            noteInfo.setBookId(cursorFromSQLite.getInt(8));
            noteInfo.setLastTime(cursorFromSQLite.getLong(5));
            noteInfo.setTitle(cursorFromSQLite.getString(6));
            noteInfo.setContent(cursorFromSQLite.getString(7));
            arrayList.add(noteInfo);
        }
        cursorFromSQLite.close();
        return arrayList;
    }

    /**
     * 获取本地用户所有的高亮数据
     *
     * @return
     */
    public Map<Integer, Integer> getHighDatas() {
        // Builds a count of highlights per book for the current user; rows with bookIds 1, 1 and
        // 40 give {1=2, 40=1}.
        Map<Integer, Integer> arrayList = new HashMap<>();
        Cursor cursorFromSQLite = db.rawQuery("select bookId from high_light" +
                " where userId=?", new String[]{String.valueOf(PersonPre.getUserID())});
        while (cursorFromSQLite.moveToNext()) {
            if (arrayList.containsKey(cursorFromSQLite.getInt(0))) {
                int num = arrayList.get(cursorFromSQLite.getInt(0));
                arrayList.put(cursorFromSQLite.getInt(0), num + 1);
            } else {
                arrayList.put(cursorFromSQLite.getInt(0), 1);
            }
        }
        cursorFromSQLite.close();
        return arrayList;
    }

    /**
     * 获取本地收藏
     *
     * @return
     */
    public List<FavorDto> getHighFavor() {
        // Reads only rows saved with an empty userId and gives each FavorDto an id led by the
        // current user; with user "u1", stored id "b2&1&3&16" becomes "u1&b2&1&3&16".
        Cursor cursorFromSQLite = db.rawQuery("select id,bibleId,bibleName,bookName,createTime from high_light where userId = ''", null);
        List<FavorDto> arrayList = new ArrayList<>();
        while (cursorFromSQLite.moveToNext()) {
            arrayList.add(new FavorDto(PersonPre.getUserID() + "&" + cursorFromSQLite.getString(0), cursorFromSQLite.getString(1), cursorFromSQLite.getString(2), cursorFromSQLite.getString(3), cursorFromSQLite.getLong(4)));
        }
        cursorFromSQLite.close();
        return arrayList;
    }

    /**
     * 获取当前书籍的高亮id
     *
     * @param bookId
     * @return
     */
    public List<String> getHighIds(int bookId) {
        List<String> arrayList = new ArrayList<>();
        Cursor cursorFromSQLite = db.rawQuery("select id from high_light" +
                " where userId=? and bookId=?", new String[]{String.valueOf(PersonPre.getUserID()), String.valueOf(bookId)});
        while (cursorFromSQLite.moveToNext()) {
            arrayList.add(cursorFromSQLite.getString(0));
        }
        cursorFromSQLite.close();
        return arrayList;
    }

    //用用户ID找标签列表
    public List<LabelDto> getLabelList(String userId) {
        // An empty list stands in for the missing database, so callers can iterate without a null
        // check.
        if (db == null) {
            return new ArrayList<>();
        }
        Cursor cursorFromSQLite = db.rawQuery("select id,bibleId,bibleName,bookId,bookName,chapterId,verseId,createTime,userId from label_save" +
                " where userId=?", new String[]{String.valueOf(userId)});
        List<LabelDto> arrayList = new ArrayList<>();
        while (cursorFromSQLite.moveToNext()) {
            arrayList.add(new LabelDto(cursorFromSQLite.getString(0), cursorFromSQLite.getString(1), cursorFromSQLite.getString(2),
                    cursorFromSQLite.getInt(3), cursorFromSQLite.getString(4), cursorFromSQLite.getInt(5),
                    cursorFromSQLite.getInt(6), cursorFromSQLite.getLong(7), cursorFromSQLite.getString(8)));
        }
        cursorFromSQLite.close();
        // Order comes from LabelDto's own compareTo.
        Collections.sort(arrayList);
        return arrayList;
    }

    /*
    获取Note
     */
    public BibleNoteDto getNote(String id) {
        // With no matching row the blank DTO built below is returned, not null; a verses or bible
        // value that fails to parse throws out of this method, since no catch is here.
        Cursor cursorFromSQLite = db.rawQuery("select id,bibleId,bibleName,bookId,bookName,chapterId,verses,bible,lastTime,title,content from note_save" +
                " where id=?", new String[]{String.valueOf(id)});
        BibleNoteDto note = new BibleNoteDto();
        while (cursorFromSQLite.moveToNext()) {
            note.setId(cursorFromSQLite.getString(0));
            note.setBibleId(cursorFromSQLite.getString(1));
            note.setBibleName(cursorFromSQLite.getString(2));
            note.setBookId(cursorFromSQLite.getInt(3));
            note.setBookName(cursorFromSQLite.getString(4));
            note.setChapterId(cursorFromSQLite.getInt(5));
            if (!TextUtils.isEmpty(cursorFromSQLite.getString(6))) {
                note.setVerses(Arrays.asList(gson.fromJson(cursorFromSQLite.getString(6), Integer[].class)));
            }
            if (!TextUtils.isEmpty(cursorFromSQLite.getString(7))) {
                note.setBible(Arrays.asList(gson.fromJson(cursorFromSQLite.getString(7), NoteBibleDto[].class)));
            }
            note.setLastTime(cursorFromSQLite.getLong(8));
            note.setTitle(cursorFromSQLite.getString(9));
            note.setContent(cursorFromSQLite.getString(10));
        }
        cursorFromSQLite.close();
        return note;
    }

    /***
     * 查找笔记表
     * @param userId
     * @return
     */
    public List<BibleNoteDto> getNoteList(String userId) {
        // Reads the same note data as getNotes but in a different column order and leaves the list
        // unsorted.
        Cursor cursorFromSQLite = db.rawQuery("select id,bibleName,bookName,chapterId,verses,lastTime,title,content,bookId,bibleId,bible from note_save" +
                " where userId=?", new String[]{String.valueOf(userId)});
        List<BibleNoteDto> arrayList = new ArrayList<>();
        while (cursorFromSQLite.moveToNext()) {
            BibleNoteDto noteInfo = new BibleNoteDto();
            noteInfo.setId(cursorFromSQLite.getString(0));
            noteInfo.setBibleName(cursorFromSQLite.getString(1));
            noteInfo.setBookName(cursorFromSQLite.getString(2));
            noteInfo.setChapterId(cursorFromSQLite.getInt(3));
            if (!TextUtils.isEmpty(cursorFromSQLite.getString(4))) {
                noteInfo.setVerses(Arrays.asList(gson.fromJson(cursorFromSQLite.getString(4), Integer[].class)));
            }
            noteInfo.setLastTime(cursorFromSQLite.getLong(5));
            noteInfo.setTitle(cursorFromSQLite.getString(6));
            noteInfo.setContent(cursorFromSQLite.getString(7));
            noteInfo.setBookId(cursorFromSQLite.getInt(8));
            noteInfo.setBibleId(cursorFromSQLite.getString(9));
            if (!TextUtils.isEmpty(cursorFromSQLite.getString(10))) {
                noteInfo.setBible(Arrays.asList(gson.fromJson(cursorFromSQLite.getString(10), NoteBibleDto[].class)));
            }
            arrayList.add(noteInfo);
        }
        cursorFromSQLite.close();
        return arrayList;
    }

    /*
    获取笔记
     */
    public List<BibleNoteDto> getNotes(String userId) {
        Cursor cursorFromSQLite = db.rawQuery("select id,bibleId,bibleName,bookId,bookName,chapterId,verses,bible,lastTime,title,content from note_save" +
                " where userId=?", new String[]{String.valueOf(userId)});
        List<BibleNoteDto> arrayList = new ArrayList<>();
        while (cursorFromSQLite.moveToNext()) {
            BibleNoteDto noteInfo = new BibleNoteDto();
            noteInfo.setId(cursorFromSQLite.getString(0));
            noteInfo.setBibleId(cursorFromSQLite.getString(1));
            noteInfo.setBibleName(cursorFromSQLite.getString(2));
            noteInfo.setBookId(cursorFromSQLite.getInt(3));
            noteInfo.setBookName(cursorFromSQLite.getString(4));
            noteInfo.setChapterId(cursorFromSQLite.getInt(5));
            if (!TextUtils.isEmpty(cursorFromSQLite.getString(6))) {
                noteInfo.setVerses(Arrays.asList(gson.fromJson(cursorFromSQLite.getString(6), Integer[].class)));
            }
            if (!TextUtils.isEmpty(cursorFromSQLite.getString(7))) {
                noteInfo.setBible(Arrays.asList(gson.fromJson(cursorFromSQLite.getString(7), NoteBibleDto[].class)));
            }
            noteInfo.setLastTime(cursorFromSQLite.getLong(8));
            noteInfo.setTitle(cursorFromSQLite.getString(9));
            noteInfo.setContent(cursorFromSQLite.getString(10));
            arrayList.add(noteInfo);
        }
        cursorFromSQLite.close();
        // Order comes from BibleNoteDto's own compareTo.
        Collections.sort(arrayList);
        return arrayList;
    }

    //查询数据表中数据
    public boolean hasData(String id) {
        boolean hasData = false;
        // The setting decides between matching a verse in any bible version and matching the exact
        // id.
        if (PersonPre.getEveryBibleHigh()) {
            //查询所有版本
            String findList[] = id.split("&");
            // The first "&" segment is replaced with the LIKE wildcard "%", so a stored id with
            // any leading part matches. For example "b2&1&3&16" becomes "%&1&3&16", which matches
            // "u1&b2&1&3&16" and "u1&b7&1&3&16". Only the leading segment is swapped, not later
            // occurrences of the same text. The userId column, not the id prefix, limits the
            // match to one user.
            String idKey = "%" + id.substring(findList[0].length());
            // The userId filter is always bound: an empty string when nobody is signed in, so only
            // rows saved signed out can match.
            String userId = "";
            if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                userId = PersonPre.getUserID();
            }
            Cursor cursorFromSQLite = null;
            try {
                // Any exception while querying makes the method answer false rather than throw.
                cursorFromSQLite = db.rawQuery("select * from high_light where userId = ? and id like ?", new String[]{userId, idKey});
                while (cursorFromSQLite.moveToNext()) {
                    hasData = true;
                }
                cursorFromSQLite.close();
            } catch (Exception e) {
                if (cursorFromSQLite != null) {
                    cursorFromSQLite.close();
                }
                e.printStackTrace();
                return false;
            }
        } else {
            // Signed in, the id gains the user prefix: user "u1" and id "b2&1&3&16" look up
            // "u1&b2&1&3&16"; signed out, the id is used unchanged.
            if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                id = PersonPre.getUserID() + "&" + id;
            }
            Cursor cursorFromSQLite = null;
            try {
                cursorFromSQLite = db.rawQuery("select * from high_light where id=?", new String[]{String.valueOf(id)});
                while (cursorFromSQLite.moveToNext()) {
                    hasData = true;
                }
                cursorFromSQLite.close();
            } catch (Exception e) {
                if (cursorFromSQLite != null) {
                    cursorFromSQLite.close();
                }
                e.printStackTrace();
                return false;
            }
        }
        return hasData;
    }

    //用于判定是否存在高亮
    public boolean hasHigh() {
        // True when at least one highlight was saved with an empty userId; hasLabel and hasNote
        // ask the same of their tables.
        Cursor cursorFromSQLite = db.rawQuery("select * from high_light where userId='' limit 1", null);
        boolean hasData = false;
        while (cursorFromSQLite.moveToNext()) {
            hasData = true;
        }
        cursorFromSQLite.close();
        return hasData;
    }

    public boolean hasLabel() {
        Cursor cursorFromSQLite = db.rawQuery("select * from label_save where userId='' limit 1", null);
        boolean hasData = false;
        while (cursorFromSQLite.moveToNext()) {
            hasData = true;
        }
        cursorFromSQLite.close();
        return hasData;
    }

    public boolean hasNote() {
        Cursor cursorFromSQLite = db.rawQuery("select * from note_save where userId='' limit 1", null);
        boolean hasData = false;
        while (cursorFromSQLite.moveToNext()) {
            hasData = true;
        }
        cursorFromSQLite.close();
        return hasData;
    }

    /**
     * 搜索笔记
     *
     * @param matcherKey
     * @return
     */
    public List<BibleNoteDto> searchNote(String matcherKey) {
        // matcherKey goes between two % signs, so any % or _ inside it also act as LIKE wildcards;
        // the search covers titles only, never note content.
        Cursor cursorFromSQLite = db.rawQuery("select id,bibleName,bookName,chapterId,verses,lastTime,title,content,userId" +
                        " from note_save where title like ? and userId = ?",
                new String[]{"%" + matcherKey + "%", TextUtils.isEmpty(PersonPre.getUserID()) ? "" : PersonPre.getUserID()});
        List<BibleNoteDto> arrayList = new ArrayList<>();
        while (cursorFromSQLite.moveToNext()) {
            BibleNoteDto noteInfo = new BibleNoteDto();
            noteInfo.setId(cursorFromSQLite.getString(0));
            noteInfo.setBibleName(cursorFromSQLite.getString(1));
            noteInfo.setBookName(cursorFromSQLite.getString(2));
            noteInfo.setChapterId(cursorFromSQLite.getInt(3));
            if (!TextUtils.isEmpty(cursorFromSQLite.getString(4))) {
                noteInfo.setVerses(Arrays.asList(gson.fromJson(cursorFromSQLite.getString(4), Integer[].class)));
            }
            noteInfo.setLastTime(cursorFromSQLite.getLong(5));
            noteInfo.setTitle(cursorFromSQLite.getString(6));
            noteInfo.setContent(cursorFromSQLite.getString(7));
            // The userId column is only logged, never set on the returned DTO.
            Log.e(TAG, "searchNote: " + cursorFromSQLite.getString(8));
            arrayList.add(noteInfo);
        }
        cursorFromSQLite.close();
        return arrayList;
    }

    //获取当前用户在指定章节中高亮的节id
    public List<Integer> showIdData(int num, int num2, String bibleId) {
        // num is bound as bookId and num2 as chapterId.
        List<Integer> idList = new ArrayList<>();
        String userId = "";
        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
            userId = PersonPre.getUserID();
        }
        // With the setting on, bibleId is ignored, so a verse highlighted in two bible versions
        // appears twice in the list.
        if (PersonPre.getEveryBibleHigh()) {

            Cursor cursorFromSQLite = db.rawQuery("select verseId from high_light where userId = ? and bookId = ? and chapterId = ?",
                    new String[]{userId, String.valueOf(num), String.valueOf(num2)});
            while (cursorFromSQLite.moveToNext()) {
                idList.add(cursorFromSQLite.getInt(0));
            }
            cursorFromSQLite.close();
        } else {

            Cursor cursorFromSQLite = db.rawQuery("select verseId from high_light where userId = ? and bookId = ? and chapterId = ? and bibleId = ?",
                    new String[]{userId, String.valueOf(num), String.valueOf(num2), String.valueOf(bibleId)});
            while (cursorFromSQLite.moveToNext()) {
                idList.add(cursorFromSQLite.getInt(0));
            }
            cursorFromSQLite.close();
        }
        return idList;
    }

    //判定表是否存在
    public boolean tabIsExist(SQLiteDatabase db, String tableName) {
        // Any failure gives false, which in the constructor leads to a create table attempt.
        boolean result = false;
        Cursor cursor = null;
        try {
            String sql = "select count(*) asc from sqlite_master where type ='table' and name =?";
            // The name is trimmed first, so " note_save " still finds note_save.
            cursor = db.rawQuery(sql, new String[]{tableName.trim()});
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * 刷新note
     *
     * @param id
     * @param noteDto
     */
    public void updateNote(String id, BibleNoteDto noteDto) {
        ContentValues values = new ContentValues();
        // The id column is taken from noteDto while the row is found by the id parameter, so a
        // different noteDto id renames the row; when no row matches, nothing is written.
        values.put("id", noteDto.getId());
        values.put("bibleId", noteDto.getBibleId());
        if (noteDto.getBible() != null) {
            values.put("bible", gson.toJson(noteDto.getBible()));
        }
        values.put("bookId", noteDto.getBookId());
        values.put("bookName", noteDto.getBookName());
        values.put("chapterId", noteDto.getChapterId());
        if (noteDto.getVerses() != null) {
            values.put("verses", gson.toJson(noteDto.getVerses()));
        }
        values.put("lastTime", noteDto.getLastTime());
        values.put("title", noteDto.getTitle());
        values.put("content", noteDto.getContent());
        values.put("bibleName", noteDto.getBibleName());
        values.put("userId", PersonPre.getUserID());
        db.update("note_save", values, "id=?", new String[]{String.valueOf(id)});
    }

    /**
     * Removes every highlight of one user; a null userId is bound as the text "null".
     */
    public void clearHigh(String userId) {
        db.delete("high_light", "userId=?", new String[]{String.valueOf(userId)});
    }

    public void deleteHigh(int bookId) {
        // No userId filter is applied, so highlights of every user in that book are removed.
        db.delete("high_light", "bookId=?", new String[]{String.valueOf(bookId)});
    }

    public boolean hasData(List<String> ids) {
        // One ? placeholder is added per id: three ids give "select * from high_light where id in
        // (?,?,?)".
        String sql = "select * from high_light where id in (";
        String[] args = new String[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            // Each id gains the current user prefix when someone is signed in, the same form
            // addHigh rows carry.
            if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                args[i] = PersonPre.getUserID() + "&" + ids.get(i);
            } else {
                args[i] = String.valueOf(ids.get(i));
            }
            sql += "?";
            if (i < ids.size() - 1) {
                sql += ",";
            }
        }
        sql += ")";
        int num = 0;
        Cursor cursorFromSQLite = null;
        try {
            cursorFromSQLite = db.rawQuery(sql, args);
            while (cursorFromSQLite.moveToNext()) {
                num++;
            }
            cursorFromSQLite.close();
        } catch (Exception e) {
            if (cursorFromSQLite != null) {
                cursorFromSQLite.close();
            }
        }
        // True only when every id has a row; ids are primary keys, so a repeated id in the list
        // counts once and gives false. An empty list gives true, as both counts are 0.
        return num == ids.size();
    }

    public boolean hasData(int bookId, int chapterId, List<Integer> ids) {
        // Uses the bible the reader has open.
        return hasData(bookId, chapterId, ids, PersonPre.getReadingBibleId());
    }

    /**
     * Builds ids as [user&]bible&book&chapter&verse: user "u1", bible "b2", book 1, chapter 3 and
     * verses [16, 17] give "u1&b2&1&3&16" and "u1&b2&1&3&17".
     */
    public boolean hasData(int bookId, int chapterId, List<Integer> ids, String bibleId) {
        String sql = "select * from high_light where id in (";
        String[] args = new String[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                args[i] = PersonPre.getUserID() + "&" + bibleId + "&" + bookId + "&" + chapterId + "&" + String.valueOf(ids.get(i));
            } else {
                args[i] = bibleId + "&" + bookId + "&" + chapterId + "&" + String.valueOf(ids.get(i));
            }
            sql += "?";
            if (i < ids.size() - 1) {
                sql += ",";
            }
        }
        sql += ")";
        // Unlike the List<String> overload, query errors are not caught here and reach the caller.
        Cursor cursorFromSQLite = db.rawQuery(sql, args);
        int num = 0;
        while (cursorFromSQLite.moveToNext()) {
            num++;
        }
        cursorFromSQLite.close();
        // Returns true only if every verse in ids has a highlight row.
        return num == ids.size();
    }

    /**
     * bookId and chapterId are joined as given, so "01" stays "01" and will not match an id built
     * from the int 1.
     */
    public boolean hasData(String bookId, String chapterId, List<Integer> ids, String bibleId) {
        String sql = "select * from high_light where id in (";
        String[] args = new String[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                args[i] = PersonPre.getUserID() + "&" + bibleId + "&" + bookId + "&" + chapterId + "&" + String.valueOf(ids.get(i));
            } else {
                args[i] = bibleId + "&" + bookId + "&" + chapterId + "&" + String.valueOf(ids.get(i));
            }
            sql += "?";
            if (i < ids.size() - 1) {
                sql += ",";
            }
        }
        sql += ")";
        Cursor cursorFromSQLite = db.rawQuery(sql, args);
        int num = 0;
        while (cursorFromSQLite.moveToNext()) {
            num++;
        }
        cursorFromSQLite.close();
        // Returns true only if every verse in ids has a highlight row.
        return num == ids.size();
    }
}
