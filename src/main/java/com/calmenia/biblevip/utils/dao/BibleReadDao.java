package com.calmenia.biblevip.utils.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.bibletools.BibleTextTools;
import com.calmenia.biblevip.data.entity.AppendixEntity;
import com.calmenia.biblevip.data.entity.AppendixWebEntity;
import com.calmenia.biblevip.data.entity.BibleReadEntity;
import com.calmenia.biblevip.data.entity.NewBibleTextEntity;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FileUtil;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.SQLiteSingleUtil;
import com.calmenia.biblevip.utils.SQLiteTools;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.ToastUtil;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.httplib.dto.AudioDataDto;
import com.calmenia.httplib.dto.AudiosDto;
import com.calmenia.httplib.dto.BibleSearchDto;
import com.calmenia.httplib.dto.BibleSumDto;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.CatalogBookDto;
import com.calmenia.httplib.dto.CatalogVerseDto;
import com.calmenia.httplib.dto.SearchStaticDto;
import com.calmenia.httplib.dto.VoiceCopyrightDto;
import com.calmenia.httplib.dto.VoiceListItemDto;
import com.calmenia.httplib.dto.bible.BookDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.dto.exchange.ExchangeContentDto;
import com.calmenia.httplib.utils.AESCBC128Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

/**
 * dbMap is the only mutable field, and initDb clears it at the start of each query, so it holds at
 * most the version opened by the latest initDb call plus whatever initDbNo added since.
 */
public class BibleReadDao {
    private String TAG = BibleReadDao.class.getSimpleName();
    /**
     * Shared Gson instance for the voice-list JSON, the per-book chapters arrays in bible_catalog
     * and the serialized audio array built in getBibleSum.
     */
    private Gson gson = new Gson();
    /**
     * Maps a version id to the database opened by initDbNo. In this class it only serves as a
     * success flag for initDb, because the queries themselves go through SQLiteTools.getCursor;
     * showAtError removes the bundled version's entry after restoring its file.
     */
    private Map<String, SQLiteDatabase> dbMap = new HashMap<>();


    /**
     * Reads a column as text. If getString throws, it falls back to the integer value rendered as
     * a string. An empty or null result becomes a NullPointerException with a message, so callers
     * must treat that exception as bad data rather than as a missing cursor.
     */
    private String doCursorData(Cursor cursor, int start) throws NullPointerException {
        String title = "";
        try {
            title = cursor.getString(start);
        } catch (Exception e) {
            e.printStackTrace();
            title = "" + cursor.getInt(start);
        }
        if (TextUtils.isEmpty(title)) {
            throw new NullPointerException("数据错误");
        }
        return title;
    }

    /**
     * Reports whether the version-list entry marks verse content as encrypted (ncrypted == 1).
     * getAllData passes this result to getAESText to decide whether content is AES-decoded before
     * JSON parsing.
     */
    public boolean isNc(String bookId) {
        BibleV2ItemDto dto = getBibleV2ItemDto(bookId);
        if (dto == null) {
            return false;
        }
        return dto.getNcrypted() == 1;
    }

    //判断是加密 还是解密当前的
    private String getAESText(String content, boolean isE) {
        // When isE is true the stored text is AES-CBC decoded first. Both paths then pass through
        // the same changeGodText rewrite, so plain and decoded text leave here treated alike.
        if (isE) {
            return TextChangeUtils.changeGodText(AESCBC128Util.decode(content));
        }
        return TextChangeUtils.changeGodText(content);
    }

    /**
     * Returns the lang field of the version-list entry, or an empty string if the lookup yields
     * null. getNewBibleToVersesdto stores this value as the spell field of every verse it builds.
     */
    public String bibleLanguage(String bookId) {
        BibleV2ItemDto dto = getBibleV2ItemDto(bookId);
        if (dto == null) {
            return "";
        }
        return dto.getLang();
    }

    /**
     * Only checks that <downBook>/<id>.db exists. Unlike initDbNo it neither opens the file nor
     * restores the bundled version from assets, so a missing bible_cuv_simple file reports false
     * here even though initDb would recreate it.
     */
    public boolean hasBible(String bookId) {
        return new File(DownloadUtils.downBook + "/" + bookId + ".db").exists();
    }

    /**
     * True when the version-list entry has infos == 1. getChapterVerseNum and getPosition use it
     * to decide whether chapter numbering in this version includes a chapter 0.
     */
    public boolean hasSum(String bookId) {
        BibleV2ItemDto dto = getBibleV2ItemDto(bookId);
        if (dto == null) {
            return false;
        }
        return dto.getInfos() == 1;
    }

    /**
     * Lists every book row with id > 0 but leaves both name fields empty. The positional
     * constructor takes (id, name, name_min, tag, chapter_count, has_summary, chapters), so the
     * column indexes are remapped into that order. The list is sorted by CatalogBookDto's natural
     * ordering; an unopened database or a failed query gives an empty or partial list.
     */
    public List<CatalogBookDto> getAllCatalogDataList(String bookId) {
        boolean isuse = initDb(bookId);
        if (!isuse) {
            return new ArrayList<>();
        }
        List<CatalogBookDto> catalogBookDtos = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = SQLiteTools.getInstance().getCursor(bookId).rawQuery("select id,chapter_count,has_summary,chapters,tag from bible_catalog where id>0", null);
            while (cursor.moveToNext()) {
                catalogBookDtos.add(new CatalogBookDto(cursor.getInt(0), "", "", cursor.getInt(4), cursor.getInt(1), cursor.getInt(2), cursor.getString(3)));
            }
            cursor.close();
            Collections.sort(catalogBookDtos);
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            showAtError(bookId);
            Log.e(TAG, "getAllCatalogDataList: " + e.getMessage());
        }
        return catalogBookDtos;
    }

    /**
     * Same rows as getAllCatalogDataList (id > 0), but filled through setters with name and
     * name_min and without tag, and left in database order rather than sorted.
     */
    public List<CatalogBookDto> getAllBibleData(String bookId) {
        boolean isuse = initDb(bookId);
        if (!isuse) {
            return new ArrayList<>();
        }
        List<CatalogBookDto> catalogBookDtos = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = SQLiteTools.getInstance().getCursor(bookId).rawQuery("select id,chapter_count,has_summary,name,chapters,name_min from bible_catalog where id>0", null);
            while (cursor.moveToNext()) {
                CatalogBookDto dto = new CatalogBookDto();
                dto.setId(cursor.getInt(0));
                dto.setChapterCount(cursor.getInt(1));
                dto.setHasSum(cursor.getInt(2));
                dto.setName(cursor.getString(3));
                dto.setChapters(cursor.getString(4));
                dto.setNameMin(cursor.getString(5));
                catalogBookDtos.add(dto);
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            showAtError(bookId);
            Log.e(TAG, "getAllCatalogDataList: " + e.getMessage());
        }
        return catalogBookDtos;
    }

    /**
     * Lists appendix entries ordered by id, skipping the catalog row with id 0. That row instead
     * supplies the shared style and script that getAppendixWebData joins onto every appendix body.
     */
    public List<AppendixEntity> getAppendixList(String bookId) {
        boolean isuse = initDb(bookId);
        if (!isuse) {
            return new ArrayList<>();
        }
        List<AppendixEntity> entityList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = SQLiteTools.getInstance().getCursor(bookId).rawQuery("select id,title,style,script,cs,chapters from " +
                            "bible_appendix_catalog WHERE id!=0 ORDER BY id",
                    null);
            while (cursor.moveToNext()) {
                AppendixEntity entity = new AppendixEntity();
                entity.setId(cursor.getInt(0));
                entity.setTitle(cursor.getString(1));
                entity.setStyle(cursor.getString(2));
                entity.setScript(cursor.getString(3));
                entity.setCs(cursor.getInt(4));
                entity.setChapters(cursor.getString(5));
                entityList.add(entity);
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            showAtError(bookId);
        }
        return entityList;
    }

    public AppendixWebEntity getAppendixWebData(String bookId, String appendixId) {
        boolean isuse = initDb(bookId);
        if (!isuse) {
            return new AppendixWebEntity();
        }
        Cursor cursor = null;
        try {
            // The join condition never refers to the appendix row and always picks catalog row 0,
            // so style and script are the shared ones. They come back null if that row is absent,
            // while the body is still returned. Only the first match is used, and no match, a
            // failure or an unopened database yields an empty entity.
            cursor = SQLiteTools.getInstance().getCursor(bookId).rawQuery("select a.id,a.body,c.style,c.script FROM bible_appendix a LEFT JOIN bible_appendix_catalog c ON (c.id=0) " +
                            "WHERE a.id=?",
                    new String[]{appendixId});
            if (cursor.moveToNext()) {
                AppendixWebEntity entity = new AppendixWebEntity();
                entity.setId(cursor.getInt(0));
                entity.setBody(cursor.getString(1));
                entity.setStyle(cursor.getString(2));
                entity.setScript(cursor.getString(3));
                cursor.close();
                return entity;
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            showAtError(bookId);
        }
        return new AppendixWebEntity();
    }

    /**
     * Reads chapter_count, has_audio and audios from the bible_summary row whose bible_id equals
     * the version id. If several rows match, the last one wins; with none the DTO keeps its
     * defaults.
     */
    public AudioDataDto getAudioData(String bookId) {
        boolean isuse = initDb(bookId);
        if (!isuse) {
            return new AudioDataDto();
        }
        AudioDataDto dto = new AudioDataDto();
        Cursor cursor = null;
        try {
            cursor = SQLiteTools.getInstance().getCursor(bookId).rawQuery("select chapter_count,has_audio,audios from bible_summary where bible_id = ?",
                    new String[]{bookId});
            while (cursor.moveToNext()) {
                dto.setChapterNum(cursor.getInt(0));
                dto.setHasAudio(cursor.getInt(1));
                dto.setAudios(cursor.getString(2));
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            Log.e(TAG, "getAudioData: " + e.getMessage());
            showAtError(bookId);
        }
        return dto;
    }

    /**
     * oldNew picks one side of the book-id split. True keeps id < 40, which is books 1–39 plus any
     * row with id 0 or below; false keeps id 40 and up. Book 39 lands on the true side and book 40
     * on the false side. Rows use the same positional constructor as getAllCatalogDataList and are
     * sorted.
     */
    public List<CatalogBookDto> getCatalogDataList(String bookId, boolean oldNew) {
        boolean isuse = initDb(bookId);
        if (!isuse) {
            return new ArrayList<>();
        }
        List<CatalogBookDto> catalogBookDtos = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = SQLiteTools.getInstance().getCursor(bookId).rawQuery("select id,name,name_min,tag,chapter_count,has_summary,chapters from bible_catalog where " + (oldNew ? "id<40" : "id>39"), null);
            while (cursor.moveToNext()) {
                CatalogBookDto dto = new CatalogBookDto(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3),
                        cursor.getInt(4), cursor.getInt(5), cursor.getString(6));
                catalogBookDtos.add(dto);
            }
            cursor.close();
            Collections.sort(catalogBookDtos);
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            showAtError(bookId);
            Log.e(TAG, "getCatalogDataList: " + e.getMessage());
        }
        return catalogBookDtos;
    }

    /**
     * Same id split as getCatalogDataList, but returns only id, name and name_min, in database
     * order without sorting.
     */
    public List<BookDto> getCatalogBooks(String bookId, boolean oldNew) {
        boolean isuse = initDb(bookId);
        if (!isuse) {
            return new ArrayList<>();
        }
        List<BookDto> bookDtos = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = SQLiteTools.getInstance().getCursor(bookId).rawQuery("select id,name,name_min from bible_catalog where " + (oldNew ? "id<40" : "id>39"), null);
            while (cursor.moveToNext()) {
                BookDto dto = new BookDto();
                dto.setId(cursor.getInt(0));
                dto.setName(cursor.getString(1));
                dto.setName_min(cursor.getString(2));
                bookDtos.add(dto);
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            showAtError(bookId);
            Log.e(TAG, "getCatalogBooks: " + e.getMessage());
        }
        return bookDtos;
    }

    /**
     * The id > -1 filter keeps the id 0 row that the id > 0 lists drop. Columns are selected in
     * their own order, so tag is index 6 here, and they are fed to the positional constructor and
     * sorted.
     */
    public List<CatalogBookDto> getHomeCatalogDataList(String bookId) {
        boolean isuse = initDb(bookId);
        if (!isuse) {
            return new ArrayList<>();
        }
        List<CatalogBookDto> catalogBookDtos = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = SQLiteTools.getInstance().getCursor(bookId).rawQuery("select id,name,name_min,chapter_count,has_summary,chapters,tag from bible_catalog where id >-1",
                    null);
            while (cursor.moveToNext()) {
                CatalogBookDto dto = new CatalogBookDto(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                        cursor.getInt(6), cursor.getInt(3), cursor.getInt(4), cursor.getString(5));
                catalogBookDtos.add(dto);
            }
            cursor.close();
            Collections.sort(catalogBookDtos);
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            showAtError(bookId);
            Log.e(TAG, "getHomeCatalogDataList: " + e.getMessage());
        }
        return catalogBookDtos;
    }

    /**
     * Looks up one catalog row by id. If several match, the last wins. No match, an unopened
     * database or an error gives a blank CatalogBookDto rather than null.
     */
    public CatalogBookDto getCatalogData(String bookId, int id) {
        boolean isuse = initDb(bookId);
        if (!isuse) {
            return new CatalogBookDto();
        }
        CatalogBookDto catalogBookDtos = new CatalogBookDto();
        Cursor cursor = null;
        try {
            cursor = SQLiteTools.getInstance().getCursor(bookId).rawQuery("select id,name,name_min,tag,chapter_count,has_summary,chapters from bible_catalog where id=" + id,
                    null);
            while (cursor.moveToNext()) {
                catalogBookDtos = new CatalogBookDto(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3),
                        cursor.getInt(4), cursor.getInt(5), cursor.getString(6));
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            showAtError(bookId);
            Log.e(TAG, "getCatalogData: " + e.getMessage());
        }
        return catalogBookDtos;
    }

    /**
     * Matches the search words against the txt column but builds the shown snippet from the
     * content JSON. Heading pieces (f 2) are kept and followed by a newline, and body pieces (f 0
     * and 1) are appended. toPlainText then strips markup before each result is stored.
     */
    public List<BibleSearchDto> getSearchList(String bookId, List<Integer> bookTypes, String parameter) {
        boolean isuse = initDb(bookId);
        if (!isuse) {
            return new ArrayList<>();
        }
        List<BibleSearchDto> catalogBookDtos = new ArrayList<>();
        String sql = "";
        // Words separated by spaces must all appear, so their LIKE clauses are joined with and.
        // Empty tokens from repeated spaces are skipped, and single quotes are doubled so the
        // literal stays closed. For example, the input a  b'c gives txt like '%a%' and txt like
        // '%b''c%'.
        if (parameter.contains(" ")) {
            String[] tmp = parameter.split(" ");
            for (String para : tmp) {
                if (!TextUtils.isEmpty(para)) {
                    if (!TextUtils.isEmpty(sql)) {
                        sql += " and ";
                    }
                    sql += "txt like '%" + para.replace("'", "''") + "%'";
                }
            }
        } else {
            sql = "txt like '%" + parameter.replace("'", "''") + "%'";
        }
        sql = "select bid,bn,cid,vid,content,key_index,bnm,txt from bible where " + (PersonPre.getIntroVisible() ? sql : sql + " and cid!=0");
        // Only the first element is checked for the -2 and -1 markers. Any other first value turns
        // the whole list into a set of book ids: [3, 7] appends bid in ( '3','7' ).
        if (!bookTypes.isEmpty()) {
            int bookType = bookTypes.get(0);
            // -2：新约，-1：旧约，其余为指定书卷
            if (bookType == -2) {
                sql += " and bid >39";
            } else if (bookType == -1) {
                sql += " and bid < 40";
            } else {
                sql += " and bid in ( ";
                for (int i = 0; i < bookTypes.size(); i++) {
                    if (i == 0) {
                        sql += "'" + String.valueOf(bookTypes.get(i)) + "'";
                    } else {
                        sql += ",'" + String.valueOf(bookTypes.get(i)) + "'";
                    }
                }
                sql += " )";
            }
        }
        // This appends cid!=0 whatever getIntroVisible returned above, so chapter-0 rows never
        // appear in these results.
        sql += " and cid!=0";
        Cursor cursor = null;
        try {
            cursor = SQLiteTools.getInstance().getCursor(bookId).rawQuery(sql, null);
            while (cursor.moveToNext()) {
                // Each match's content is parsed here. A row with malformed JSON throws, ends the
                // loop and goes to the catch, and the caller gets the matches gathered before it.
                List<NewBibleTextEntity> list = Tools.getJson2ArrayList(cursor.getString(4),
                        new TypeToken<List<NewBibleTextEntity>>() {
                        }.getType());
                String content = "";
                for (NewBibleTextEntity entity : list) {
                    if (entity.getF() == 2) {
                        content += entity.getD() + "\n";
                    }
                    if (entity.getF() == 0 || entity.getF() == 1) {
                        content += entity.getD();
                    }
                }
                BibleTextTools bibleTextTools = new BibleTextTools();
                content = bibleTextTools.toPlainText(content);
                // Arguments are passed in the order bn, cid, vid, plain text, bid, key_index, bnm.
                catalogBookDtos.add(new BibleSearchDto(cursor.getString(1), cursor.getInt(2), cursor.getInt(3),
                        content, cursor.getInt(0), cursor.getInt(5), cursor.getString(6)));
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            showAtError(bookId);
            Log.e(TAG, "getSearchList: " + e.getMessage());
        }
        return catalogBookDtos;
    }

    /**
     * Counts matching verses per book for a search summary. It uses the same word splitting as
     * getSearchList but on the content column, then groups by bn and orders by bid. type 1 limits
     * the search to bid < 40, type 2 to bid > 39, and any other value searches all books. Unlike
     * getSearchList, chapter-0 rows are excluded only when getIntroVisible is false.
     */
    public List<SearchStaticDto> getSearchStaticList(String bookId, String parameter, int type) {
        boolean isuse = initDb(bookId);
        if (!isuse) {
            return new ArrayList<>();
        }
        List<SearchStaticDto> catalogBookDtos = new ArrayList<>();
        String sql = "";
        if (parameter.contains(" ")) {
            String[] tmp = parameter.split(" ");
            for (String para : tmp) {
                if (!TextUtils.isEmpty(para)) {
                    if (!TextUtils.isEmpty(sql)) {
                        sql += " and ";
                    }
                    sql += "content like '%" + para.replace("'", "''") + "%'";
                }
            }
        } else {
            sql = "content like '%" + parameter.replace("'", "''") + "%'";
        }
        sql = "select bid,bn,count(*) from bible where " + (PersonPre.getIntroVisible() ? sql : sql + " and cid!=0");
        if (type == 1) {
            sql += " and bid < 40";
        } else if (type == 2) {
            sql += " and bid >39";
        }
        sql += " group by bn order by bid";
        Log.e(TAG, "getSearchStaticList: " + sql);
        Cursor cursor = null;
        try {
            cursor = SQLiteTools.getInstance().getCursor(bookId).rawQuery(sql, null);
            while (cursor.moveToNext()) {
                SearchStaticDto dto = new SearchStaticDto();
                dto.setBid(cursor.getInt(0));
                dto.setBn(cursor.getString(1));
                dto.setCound(cursor.getInt(2));
                catalogBookDtos.add(dto);
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            showAtError(bookId);
            Log.e(TAG, "getSearchList: " + e.getMessage());
        }
        return catalogBookDtos;
    }

    /**
     * Returns every verse row whose key_index equals bookKey, converted to VersesDto. initDb runs
     * inside the entity query, and an unopened database gives an empty list.
     */
    public List<VersesDto> getVerse(String bookId, int bookKey) {
        return getNewBibleToVersesdto(getBibleReadChatEntityforPosition(bookId, bookKey), bookId);
    }

    /**
     * Loads a whole chapter (bid = bookNum, cid = chapterId) as VersesDto. The database is checked
     * here and again inside getBibleReadChatEntity.
     */
    public List<VersesDto> getVerse(String bookId, int bookNum, int chapterId) {
        boolean isuse = initDb(bookId);
        if (!isuse) {
            return new ArrayList<>();
        }
        return getNewBibleToVersesdto(getBibleReadChatEntity(bookId, bookNum, chapterId), bookId);
    }

    //根据字段去获取 对应对象的数据结构
    private List<BibleReadEntity> getBibleReadChatEntityforKey(String bookId, String keys) {
        boolean isuse = initDb(bookId);
        if (!isuse) {
            return new ArrayList<>();
        }
        List<BibleReadEntity> entitys = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Matches verse_key exactly, so the key must already be in b_c_v form with any verse_
            // prefix removed, as getVersesContent does before calling.
            String sql = "select verse_key,key_index,page_index,page_lr,bn,bnm,tab,txt,content ,cid,vid,bid from bible where verse_key =?";
            cursor = SQLiteTools.getInstance().getCursor(bookId).rawQuery(
                    sql,
                    new String[]{keys});
            while (cursor.moveToNext()) {
                BibleReadEntity entity = new BibleReadEntity();
                entity.setVerse_key(cursor.getString(0));
                entity.setKey_index(cursor.getString(1));
                entity.setPage_index(cursor.getString(2));
                entity.setPage_lr(cursor.getString(3));
                entity.setBn(cursor.getString(4));
                entity.setBnm(cursor.getString(5));
                entity.setTab(cursor.getString(6));
                entity.setTxt(cursor.getString(7));
                entity.setContent(cursor.getString(8));
                entity.setCid(cursor.getString(9));
                entity.setVid(cursor.getString(10));
                entity.setBid(cursor.getString(11));
                entitys.add(entity);
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            showAtError(bookId);
        }
        return entitys;
    }

    /**
     * Returns all rows sharing one key_index. Every column is read as a string into
     * BibleReadEntity, and getNewBibleToVersesdto later parses the numeric ones back with
     * Integer.parseInt.
     */
    public List<BibleReadEntity> getBibleReadChatEntityforPosition(String bookId, int bookKey) {
        boolean isuse = initDb(bookId);
        if (!isuse) {
            return new ArrayList<>();
        }
        List<BibleReadEntity> entitys = new ArrayList<>();
        Cursor cursor = null;
        try {
            String sql = "select verse_key,key_index,page_index,page_lr,bn,bnm,tab,txt,content ,cid,vid,bid from bible where key_index =" + bookKey;
            cursor = SQLiteTools.getInstance().getCursor(bookId).rawQuery(
                    sql,
                    null);
            while (cursor.moveToNext()) {
                BibleReadEntity entity = new BibleReadEntity();
                entity.setVerse_key(cursor.getString(0));
                entity.setKey_index(cursor.getString(1));
                entity.setPage_index(cursor.getString(2));
                entity.setPage_lr(cursor.getString(3));
                entity.setBn(cursor.getString(4));
                entity.setBnm(cursor.getString(5));
                entity.setTab(cursor.getString(6));
                entity.setTxt(cursor.getString(7));
                entity.setContent(cursor.getString(8));
                entity.setCid(cursor.getString(9));
                entity.setVid(cursor.getString(10));
                entity.setBid(cursor.getString(11));
                entitys.add(entity);
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            showAtError(bookId);
        }
        return entitys;
    }

    public List<BibleReadEntity> getBibleReadChatEntityforPageNum(String bookId, String keys, int tag) {
        boolean isuse = initDb(bookId);
        if (!isuse) {
            return new ArrayList<>();
        }
        List<BibleReadEntity> entitys = new ArrayList<>();
        Cursor cursor = null;
        try {
            // page_index is bound from keys, and tag selects which pagination the page number
            // belongs to. getBiblePageNumMax takes the same value as its type argument.
            String sql = "select verse_key,key_index,page_index,page_lr,bn,bnm,tab,txt,content ,cid,vid,bid from bible where page_index =? and tag=" + tag;
            cursor = SQLiteTools.getInstance().getCursor(bookId).rawQuery(
                    sql,
                    new String[]{keys});
            while (cursor.moveToNext()) {
                BibleReadEntity entity = new BibleReadEntity();
                entity.setVerse_key(cursor.getString(0));
                entity.setKey_index(cursor.getString(1));
                entity.setPage_index(cursor.getString(2));
                entity.setPage_lr(cursor.getString(3));
                entity.setBn(cursor.getString(4));
                entity.setBnm(cursor.getString(5));
                entity.setTab(cursor.getString(6));
                entity.setTxt(cursor.getString(7));
                entity.setContent(cursor.getString(8));
                entity.setCid(cursor.getString(9));
                entity.setVid(cursor.getString(10));
                entity.setBid(cursor.getString(11));
                entitys.add(entity);
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            showAtError(bookId);
        }
        return entitys;
    }

    /**
     * Returns verses from (sbid, schapterid, sverse) through (ebid, echapterid, everse), both ends
     * inclusive, ordered by bid, cid and vid, and skipping chapter 0. The start clause admits a
     * later book, a later chapter of sbid, or the start chapter from sverse on; the end clause
     * mirrors it.
     */
    public List<VersesDto> getPlanVerses(String bookId, int sbid, int ebid, int schapterid, int echapterid,
                                         int sverse, int everse) {
        boolean isuse = initDb(bookId);
        if (!isuse) {
            return new ArrayList<>();
        }
        List<VersesDto> catalogBookDtos = new ArrayList<>();
        // Tracing a start of 1:2:5 and an end of 1:3:4: row 1:2:7 passes (cid >= 2 and vid >= 5;
        // cid < 3), and 1:3:2 passes (cid > 2; cid <= 3 and vid <= 4). Row 1:2:3 fails the start
        // clause, and 1:3:6 fails the end clause because cid is not < 3 and vid is not <= 4.
        String sql = "select content,bid,cid,vid,key_index,bn,bnm,txt from bible  where (bid > '" + sbid + "' or (bid='" + sbid + "' and cid>'" + schapterid +
                "') or (bid='" + sbid + "' and cid>='" + schapterid + "' and vid>='" + sverse + "' )) and" +
                " (bid < " + ebid + " or (bid=" + ebid + " and cid<" + echapterid + ") or (bid=" + ebid + " and cid<=" + echapterid +
                " and vid<=" + everse + " ) ) and cid!=0 order by bid,cid,vid";
        Cursor cursor = null;
        try {
            cursor = SQLiteTools.getInstance().getCursor(bookId).rawQuery(sql, null);
            while (cursor.moveToNext()) {
                VersesDto dto = new VersesDto();
                dto.setHid(bookId);
                dto.setBid(cursor.getInt(1));
                dto.setCid(cursor.getInt(2));
                dto.setId(cursor.getInt(3));
                dto.setIndex(cursor.getInt(4));
                dto.setBn(cursor.getString(5));
                dto.setBnm(cursor.getString(6));
                dto.setText(cursor.getString(7));
                List<NewBibleTextEntity> listd = Tools.getJson2ArrayList(cursor.getString(0), new TypeToken<List<NewBibleTextEntity>>() {
                }.getType());
                // Pieces are routed to title, links or content as in getNewBibleToVersesdto. Here
                // hnm and spell are not set, and hid is filled directly from the argument.
                for (NewBibleTextEntity textEntity : listd) {
                    if (textEntity.getF() == 2) {
                        dto.setTitle(textEntity.getD());
                    } else if (textEntity.getF() == 3) {
                        dto.setLinks(textEntity.getD());
                    } else {
                        dto.setContent(dto.getContent() + textEntity.getD());
                    }
                }
                catalogBookDtos.add(dto);
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            showAtError(bookId);
            Log.e(TAG, "getChapterText: " + e.getMessage());
        }
        return catalogBookDtos;
    }

    /**
     * Returns chapter_count minus has_summary for one book, so a book stored with 51 chapters and
     * has_summary 1 reports 50. It returns 0 when the database or row is missing, and a failure is
     * only logged, with no toast or restore.
     */
    public int getBookChapter(String bookId, int myBibleId) {
        boolean isuse = initDb(bookId);
        if (!isuse) {
            return 0;
        }
        int chapter = 0;
        Cursor cursor = null;
        try {
            cursor = SQLiteTools.getInstance().getCursor(bookId).rawQuery("select chapter_count,has_summary from bible_catalog where id ='" + myBibleId + "'",
                    null);
            while (cursor.moveToNext()) {
                chapter = cursor.getInt(0) - cursor.getInt(1);
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            Log.e(TAG, "getBookChapter: " + e.getMessage());
        }
        return chapter;
    }

    /**
     * Same lookup as getBibleName, returning the abbr field of the version-list entry directly.
     */
    public String getBibleAllName(String bookId) {
        BibleV2ItemDto dto = getBibleV2ItemDto(bookId);
        return dto.getAbbr();
    }

    /**
     * Returns the version-list abbr field. getNewBibleToVersesdto stores it as each verse's hnm.
     */
    public String getBibleName(String bookId) {
        BibleV2ItemDto dto = getBibleV2ItemDto(bookId);
        if (dto == null) {
            return "";
        }
        return dto.getAbbr();
    }

    public List<VersesDto> getVerseTrans(String bookId, int bookKey) {
        return getVerse(bookId, bookKey);
    }

    /**
     * Returns one chapter count per book with id > 0, in database order. When hassum is false, a
     * book whose has_summary is 1 reports chapter_count - 1; otherwise the raw count is kept. For
     * example, chapter_count 51 with has_summary 1 gives 50 for hassum false and 51 for hassum
     * true.
     */
    public List<Integer> getAllBookChapters(String bookId, boolean hassum) {
        boolean isuse = initDb(bookId);
        if (!isuse) {
            return new ArrayList<>();
        }
        List<Integer> catalogBookDtos = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = SQLiteTools.getInstance().getCursor(bookId).rawQuery("select chapter_count,has_summary from bible_catalog where id>0",
                    null);
            while (cursor.moveToNext()) {
                if (!(!hassum && cursor.getInt(1) == 1)) {
                    catalogBookDtos.add(cursor.getInt(0));
                } else {
                    //如果没有前言 需要-1
                    catalogBookDtos.add(cursor.getInt(0) - 1);
                }
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            e.printStackTrace();
        }
        return catalogBookDtos;
    }

    /**
     * Returns name_min of every book with id > 0 in database order and logs the count. Errors only
     * print the stack trace, with no toast or file restore.
     */
    public List<String> getAllBookNameMin(String bookId) {
        boolean isuse = initDb(bookId);
        if (!isuse) {
            return new ArrayList<>();
        }
        List<String> catalogBookDtos = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = SQLiteTools.getInstance().getCursor(bookId).rawQuery("select name_min from bible_catalog where id>0",
                    null);
            while (cursor.moveToNext()) {
                catalogBookDtos.add(cursor.getString(0));
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            e.printStackTrace();
        }
        Log.e(TAG, "getAllBookNameMin: " + catalogBookDtos.size());
        return catalogBookDtos;
    }

    /**
     * Returns full book names, with the same filter and error handling as getAllBookNameMin.
     */
    public List<String> getAllBookName(String bookId) {
        boolean isuse = initDb(bookId);
        if (!isuse) {
            return new ArrayList<>();
        }
        List<String> catalogBookDtos = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = SQLiteTools.getInstance().getCursor(bookId).rawQuery("select name from bible_catalog where id>0",
                    null);
            while (cursor.moveToNext()) {
                catalogBookDtos.add(cursor.getString(0));
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            e.printStackTrace();
        }
        return catalogBookDtos;
    }

    /**
     * Parses the cached voice list (voice_data_save.json under cacheTextSave) and keeps entries
     * with shows == 0. They are keyed by id, so a repeated id keeps the later entry. Any exception
     * leaves the map with whatever was collected before it, which for a parse failure is nothing.
     */
    private Map<String, VoiceListItemDto> getVoiceAllData() {
        Map<String, VoiceListItemDto> map = new HashMap<>();
        String name = FileUtil.readTxtFile(new File(DownloadUtils.cacheTextSave + "/" + "voice_data_save.json"));
        try {
            for (VoiceListItemDto dto : gson.fromJson(name, VoiceListItemDto[].class)) {
                if (dto.getShows() == 0) {
                    map.put(dto.getId(), dto);
                }
            }
        } catch (Exception e) {
            //json解析出错
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Voice entries whose tid equals bookId are sorted by VoiceListItemDto's natural order, and
     * the first becomes the default audio, serialized to JSON as a one-item array (the form the
     * readers parse). With none, the array is empty. The other fields come from the version-list
     * entry, not from the database file, so initDb is not needed.
     */
    public BibleSumDto getBibleSum(String bookId) {
        List<VoiceListItemDto> voiceAllData = new ArrayList<>();
        Map<String, VoiceListItemDto> map = getVoiceAllData();
        for (String key : map.keySet()) {
            if (map.get(key).getTid().equals(bookId)) {
                voiceAllData.add(map.get(key));
            }
        }
        Collections.sort(voiceAllData);
        AudiosDto dto = new AudiosDto();
        if (!voiceAllData.isEmpty()) {
            VoiceListItemDto v = voiceAllData.get(0);
            dto.setId(v.getId());
            dto.setName(v.getAname());
            dto.setHas_summary(v.getHasSummary());
            dto.setHas_track(v.getHasTrack());
        }
        // dto1 is used without a null check. With a stored list that has no matching id,
        // getBibleV2ItemDto returns an empty BibleV2ItemDto, so the fields below take that
        // object's defaults.
        BibleV2ItemDto dto1 = getBibleV2ItemDto(bookId);
        BibleSumDto sumDto = new BibleSumDto();
        sumDto.setAudios(gson.toJson(voiceAllData.isEmpty() ? new AudiosDto[0] : new AudiosDto[]{dto}));
        sumDto.setBibleId(bookId);
        sumDto.setBibleMin(dto1.getAbbr());
        sumDto.setBibleName(dto1.getTitle());
        sumDto.setChapterNum(dto1.getChapters());
        sumDto.setEncrypt(dto1.getNcrypted());
        sumDto.setHasAudio(dto1.getAudios());
        sumDto.setHasSum(dto1.getInfos());
        sumDto.setLanguage(dto1.getLang());
        return sumDto;
    }

    /**
     * num is a book id. The value -1 short-circuits to an empty string before any database work.
     * Otherwise bnm is read from that book's verse 1:1, so num 43 looks up verse_key 43_1_1.
     */
    public String getBookNameMin(String bookId, String num) {
        if (num.equals("-1")) {
            return "";
        }
        boolean isuse = initDb(bookId);
        if (!isuse) {
            return "";
        }
        String bnm = "";
        Cursor cursor = null;
        try {
            cursor = SQLiteTools.getInstance().getCursor(bookId).rawQuery("select bnm from bible where verse_key = ?",
                    new String[]{num + "_1_1"});
            while (cursor.moveToNext()) {
                bnm = cursor.getString(0);
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            showAtError(bookId);
            Log.e(TAG, "getBookNameMin: " + e.getMessage());
        }
        return bnm;
    }

    /**
     * Maps a key_index to its book id. It returns 1 both when the database can't be opened and
     * when no row matches; with several matching rows the last wins.
     */
    public int getBookId(String bookId, int keyIndex) {
        boolean isuse = initDb(bookId);
        if (!isuse) {
            return 1;
        }
        int result = 1;
        Cursor cursor = null;
        try {
            cursor = SQLiteTools.getInstance().getCursor(bookId).rawQuery("select bid from bible where key_index = '" + keyIndex + "'",
                    null);
            while (cursor.moveToNext()) {
                result = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            showAtError(bookId);
            Log.e(TAG, "getBookId: " + e.getMessage());
        }
        return result;
    }

    /**
     * Same lookup as getBookId, returning cid with the same fallback of 1.
     */
    public int getChapterId(String bookId, int keyIndex) {
        boolean isuse = initDb(bookId);
        if (!isuse) {
            return 1;
        }
        int result = 1;
        Cursor cursor = null;
        try {
            cursor = SQLiteTools.getInstance().getCursor(bookId).rawQuery("select cid from bible where key_index = '" + keyIndex + "'",
                    null);
            while (cursor.moveToNext()) {
                result = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            showAtError(bookId);
            Log.e(TAG, "getChapterId: " + e.getMessage());
        }
        return result;
    }

    /**
     * Accepts a verse key with or without the verse_ prefix, so verse_1_1_3 becomes 1_1_3. It
     * returns only the body pieces (f 0 and 1) as plain text, with <u> tags removed at the end;
     * headings and links are dropped.
     */
    public String getVerseContent(String bookId, String num) {
        boolean isuse = initDb(bookId);
        if (!isuse) {
            return "";
        }
        if (num.contains("verse_")) {
            num = num.replace("verse_", "");
        }
        String content = "";
        Cursor cursor = null;
        try {
            cursor = SQLiteTools.getInstance().getCursor(bookId).rawQuery("select content,txt from bible where verse_key = ?",
                    new String[]{num});
            while (cursor.moveToNext()) {
                List<NewBibleTextEntity> list = Tools.getJson2ArrayList(cursor.getString(0),
                        new TypeToken<List<NewBibleTextEntity>>() {
                        }.getType());
                StringBuilder tem = new StringBuilder();
                for (NewBibleTextEntity entity : list) {
                    if (entity.getF() == 0 || entity.getF() == 1) {
                        String text = entity.getD();
                        // <m> segments are rewritten into full-width parentheses. The bracketed
                        // variants are replaced before the bare tags so a marker that already
                        // carries a bracket is not doubled. <m>(x)</m> becomes （x）, whereas
                        // handling bare <m> first would give （(x)）.
                        if (text.contains("<m>")) {
                            //修改注释
                            text = text.replace("<m>（", "（");
                            text = text.replace("<m>(", "（");
                            text = text.replace("<m>[", "（");
                            text = text.replace("<m>［", "（");
                            text = text.replace("<m>", "（");

                            text = text.replace("）</m>", "）");
                            text = text.replace(")</m>", "）");
                            text = text.replace("]</m>", "）");
                            text = text.replace("］</m>", "）");
                            text = text.replace("</m>", "）");
                        }
                        tem.append(text);
                    }
                }
                String text = tem.toString();
                BibleTextTools bibleTextTools = new BibleTextTools();
                content = bibleTextTools.toPlainText(text);
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            showAtError(bookId);
            Log.e(TAG, "getVerseContent: " + e.getMessage());
        }
        content = content.replace("<u>", "").replace("</u>", "");
        return content;
    }

    /**
     * Selects by key_index and vid together. The body pieces are joined and toPlainText is applied
     * twice, once into text and again into content. With several rows the last one's text is
     * returned, and then <u> tags are stripped.
     */
    public String getVerseContent(String bookId, int keyIndex, int position) {
        boolean isuse = initDb(bookId);
        if (!isuse) {
            return "";
        }
        String content = "";
        Cursor cursor = null;
        try {
            cursor = SQLiteTools.getInstance().getCursor(bookId).rawQuery("select content from bible where key_index = '" + keyIndex + "' " +
                            "and vid =" + position,
                    null);
            while (cursor.moveToNext()) {
                List<NewBibleTextEntity> list = Tools.getJson2ArrayList(cursor.getString(0),
                        new TypeToken<List<NewBibleTextEntity>>() {
                        }.getType());
                String text = "";
                for (NewBibleTextEntity entity : list) {
                    if (entity.getF() == 0 || entity.getF() == 1) {
                        text += entity.getD();
                    }
                }
                BibleTextTools bibleTextTools = new BibleTextTools();
                text = bibleTextTools.toPlainText(text);
                content = new BibleTextTools().toPlainText(text);
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            showAtError(bookId);
            Log.e(TAG, "getVerseContent: " + e.getMessage());
        }
        content = content.replace("<u>", "").replace("</u>", "");
        return content;
    }

    /**
     * Chapter-range variant: returns whole chapters from schapterid of book sbid through
     * echapterid of book ebid, converted by getNewBibleToVersesdto.
     */
    public List<VersesDto> getPlanVerses(String bookId, int sbid, int ebid, int schapterid, int echapterid) {
        return getNewBibleToVersesdto(getBibleReadChatEntityforPlan(bookId, sbid, ebid, schapterid, echapterid), bookId);
    }

    /**
     * Returns the chapter-inclusive range from (sbid, schapterid) to (ebid, echapterid), excluding
     * chapter 0 and ordering rows by bid, cid and vid. For example, 1,3 to 2,1 returns book 1 from
     * chapter 3 on plus chapter 1 of book 2.
     */
    public List<BibleReadEntity> getBibleReadChatEntityforPlan(String bookId, int sbid, int ebid, int schapterid, int echapterid) {
        boolean isuse = initDb(bookId);
        if (!isuse) {
            return new ArrayList<>();
        }
        List<BibleReadEntity> entitys = new ArrayList<>();
        Cursor cursor = null;
        try {
            String sql = "select verse_key,key_index,page_index,page_lr,bn,bnm,tab,txt,content ,cid,vid,bid from bible where (bid > '"
                    + sbid
                    + "' or (bid='"
                    + sbid
                    + "' and cid>='"
                    + schapterid
                    + "')) and "
                    + "(bid < '"
                    + ebid
                    + "' or (bid='"
                    + ebid
                    + "' and cid<='"
                    + echapterid
                    + "')) and cid!=0 "
                    + "order by bid,cid,vid";
            cursor = SQLiteTools.getInstance().getCursor(bookId).rawQuery(
                    sql,
                    null);
            while (cursor.moveToNext()) {
                BibleReadEntity entity = new BibleReadEntity();
                entity.setVerse_key(cursor.getString(0));
                entity.setKey_index(cursor.getString(1));
                entity.setPage_index(cursor.getString(2));
                entity.setPage_lr(cursor.getString(3));
                entity.setBn(cursor.getString(4));
                entity.setBnm(cursor.getString(5));
                entity.setTab(cursor.getString(6));
                entity.setTxt(cursor.getString(7));
                entity.setContent(cursor.getString(8));
                entity.setCid(cursor.getString(9));
                entity.setVid(cursor.getString(10));
                entity.setBid(cursor.getString(11));
                entitys.add(entity);
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            showAtError(bookId);
        }
        return entitys;
    }

    public List<BibleReadEntity> getBibleReadChatEntityforPlan(String bookId, String sbid, String ebid, String schapterid, String echapterid) {
        boolean isuse = initDb(bookId);
        if (!isuse) {
            return new ArrayList<>();
        }
        List<BibleReadEntity> entitys = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Same range as the int overload with the six values bound as arguments; sbid and ebid
            // are each bound twice because they appear in two comparisons.
            String sql = "select verse_key,key_index,page_index,page_lr,bn,bnm,tab,txt,content ,cid,vid,bid from bible where (bid > ?"
                    + " or (bid=?"
                    + " and cid>=?"
                    + ")) and "
                    + "(bid < ?"
                    + " or (bid=?"
                    + " and cid<=?"
                    + ")) and cid!=0 "
                    + "order by bid,cid,vid";
            cursor = SQLiteTools.getInstance().getCursor(bookId).rawQuery(
                    sql,
                    new String[]{sbid, sbid, schapterid, ebid, ebid, echapterid});
            while (cursor.moveToNext()) {
                BibleReadEntity entity = new BibleReadEntity();
                entity.setVerse_key(cursor.getString(0));
                entity.setKey_index(cursor.getString(1));
                entity.setPage_index(cursor.getString(2));
                entity.setPage_lr(cursor.getString(3));
                entity.setBn(cursor.getString(4));
                entity.setBnm(cursor.getString(5));
                entity.setTab(cursor.getString(6));
                entity.setTxt(cursor.getString(7));
                entity.setContent(cursor.getString(8));
                entity.setCid(cursor.getString(9));
                entity.setVid(cursor.getString(10));
                entity.setBid(cursor.getString(11));
                entitys.add(entity);
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            showAtError(bookId);
        }
        return entitys;
    }


    //获取特定章的 特定行
    public List<BibleReadEntity> getBibleReadChatEntity(String bookId, int bid, int cid) {
        boolean isuse = initDb(bookId);
        if (!isuse) {
            return new ArrayList<>();
        }
        List<BibleReadEntity> entitys = new ArrayList<>();
        Cursor cursor = null;
        try {
            String sql = "select verse_key,key_index,page_index,page_lr,bn,bnm,tab,txt,content ,cid,vid,bid from bible where bid =" + bid + " and cid=" + cid;
            cursor = SQLiteTools.getInstance().getCursor(bookId).rawQuery(
                    sql,
                    null);
            while (cursor.moveToNext()) {
                BibleReadEntity entity = new BibleReadEntity();
                entity.setVerse_key(cursor.getString(0));
                entity.setKey_index(cursor.getString(1));
                entity.setPage_index(cursor.getString(2));
                entity.setPage_lr(cursor.getString(3));
                entity.setBn(cursor.getString(4));
                entity.setBnm(cursor.getString(5));
                entity.setTab(cursor.getString(6));
                entity.setTxt(cursor.getString(7));
                entity.setContent(cursor.getString(8));
                entity.setCid(cursor.getString(9));
                entity.setVid(cursor.getString(10));
                // bid is set from the argument rather than read from the row; the where clause
                // guarantees every row has that bid.
                entity.setBid("" + bid);
                entitys.add(entity);
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            showAtError(bookId);
        }
        return entitys;
    }


    /**
     * @param bibleid 圣经id
     * @param bid     书id
     * @param cid     章id
     * @param vid     行id
     * @return 根据参数 获取数据 ---不需要转正文
     */
    public List<BibleReadEntity> getBibleReadChatEntity(String bibleid, int bid, int cid, int vid) {
        boolean isuse = initDb(bibleid);
        if (!isuse) {
            return new ArrayList<>();
        }
        List<BibleReadEntity> entitys = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The select omits bid, so it is filled from the argument below. getBookName and
            // getBookNameAdapter call this with chapter 1, verse 1 to read a book's name.
            String sql = "select verse_key,key_index,page_index,page_lr,bn,bnm,tab,txt,content ,cid,vid from bible where bid =" + bid + " and cid=" + cid + " and vid=" + vid;
            cursor = SQLiteTools.getInstance().getCursor(bibleid).rawQuery(
                    sql,
                    null);
            while (cursor.moveToNext()) {
                BibleReadEntity entity = new BibleReadEntity();
                entity.setVerse_key(cursor.getString(0));
                entity.setKey_index(cursor.getString(1));
                entity.setPage_index(cursor.getString(2));
                entity.setPage_lr(cursor.getString(3));
                entity.setBn(cursor.getString(4));
                entity.setBnm(cursor.getString(5));
                entity.setTab(cursor.getString(6));
                entity.setTxt(cursor.getString(7));
                entity.setContent(cursor.getString(8));
                entity.setCid(cursor.getString(9));
                entity.setVid(cursor.getString(10));
                entity.setBid("" + bid);
                entitys.add(entity);
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            showAtError(bibleid);
        }
        return entitys;
    }


    /**
     * The ids arrive as strings and go through Integer.parseInt, so non-numeric input throws
     * NumberFormatException to the caller before any query. pid is used as the verse id.
     */
    public List<VersesDto> getChapterText(String bibleid, String bookid, String chapterid, String pid) {
        return getNewBibleToVersesdto(getBibleReadChatEntity(bibleid, Integer.parseInt(bookid), Integer.parseInt(chapterid), Integer.parseInt(pid)), bibleid);
    }


    /**
     * Resolves a key_index to its book and chapter. The DTO keeps its defaults when the database
     * can't be opened or no row matches.
     */
    public VersesDto getPositionBookChapter(String bookId, int bookKey) {
        VersesDto dto = new VersesDto();
        boolean isuse = initDb(bookId);
        if (!isuse) {
            return dto;
        }
        Cursor cursor = null;
        try {
            cursor = SQLiteTools.getInstance().getCursor(bookId).rawQuery("select bid,cid from bible where key_index = '" + bookKey + "'", null);
            while (cursor.moveToNext()) {
                dto.setBid(cursor.getInt(0));
                dto.setCid(cursor.getInt(1));
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            showAtError(bookId);
            Log.e(TAG, "getPositionBookChapter: " + e.getMessage());
        }
        return dto;
    }

    /**
     * Most queries call this before anything else. An empty id fails at once. dbMap is emptied
     * first so a stale entry from an earlier call can't count. The result only asks whether
     * initDbNo stored an entry for this id, and initDbNo stores it before its probe query. So a
     * successful open counts here even if that probe then throws.
     */
    public boolean initDb(String bookId) {
        if (TextUtils.isEmpty(bookId)) {
            return false;
        }
        dbMap.clear();
        initDbNo(bookId);
        return dbMap.get(bookId) != null;
    }

    /**
     * Opens <downBook>/<id>.db through SQLiteSingleUtil and records it in dbMap. It then runs a
     * probe select for book 1, chapter 1, verse 1 of the bible table, and its own return is false
     * when the open or the probe throws. When the file is missing, only bible_cuv_simple is
     * recovered, by copying the bundled asset to that path and opening it without a probe. Unlike
     * initDb, it does not clear the map.
     */
    public boolean initDbNo(String bookId) {
        if (new File(DownloadUtils.downBook + "/" + bookId + ".db").exists()) {
            SQLiteDatabase db = null;
            try {
                db = SQLiteSingleUtil.getInstance().getOpenDatabase(DownloadUtils.downBook + "/" + bookId + ".db");
            } catch (Exception e) {
                db = null;
                e.printStackTrace();
            }

            if (db != null) {
                dbMap.put(bookId, db);
                try {
                    db.rawQuery("select verse_key,key_index,page_index,page_lr,bn,bnm,tab,txt,content ,cid,vid from bible where bid = 1 and cid= 1 and vid= 1",
                            null).close();
                } catch (Exception e) {
                    db = null;
                    e.printStackTrace();
                }
                return db != null;
            }
        } else if ("bible_cuv_simple".equals(bookId)) {
            try {
                // An IOException here skips the open and falls through to return false.
                FileUtil.copyFromAssets(ZBCache.getContext().getAssets(), "bible_cuv_simple.db", DownloadUtils.downBook + "/bible_cuv_simple.db", true);
                SQLiteDatabase db = SQLiteSingleUtil.getInstance().getOpenDatabase(DownloadUtils.downBook + "/" + bookId + ".db");
                if (db != null) {
                    dbMap.put(bookId, db);
                }
                return db != null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Builds the unquoted b_c_v key: (43, 3, 16) gives 43_3_16. getManyData keys its result map
     * with it.
     */
    private String getVerseKey(int b, int c, int v) {
        return b + "_" + c + "_" + v;
    }

    /**
     * Builds the same key wrapped in single quotes for inlining into an IN list: (43, 3, 16) gives
     * '43_3_16'.
     */
    private String changeToVerseKey(int b, int c, int v) {
        return "'" + b + "_" + c + "_" + v + "'";
    }

    /**
     * Returns count comma-separated ? marks: 3 gives ?,?,? and 0 gives an empty string.
     */
    private String inPlaceholders(int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            builder.append(i == 0 ? "?" : ",?");
        }
        return builder.toString();
    }

    /**
     * Normalizes keys for binding by removing the verse_ prefix and any single quotes, so
     * 'verse_43_3_16' becomes 43_3_16, the stored verse_key form.
     */
    private String[] toVerseKeyArgs(List<String> keys) {
        String[] args = new String[keys.size()];
        for (int i = 0; i < keys.size(); i++) {
            args[i] = keys.get(i).replace("verse_", "").replace("'", "");
        }
        return args;
    }

    /**
     * Converts raw rows into VersesDto. The version name and language are looked up once for the
     * whole list. bid, cid, vid and key_index are parsed with Integer.parseInt, so a row holding a
     * non-numeric value throws out of this method.
     */
    private List<VersesDto> getNewBibleToVersesdto(List<BibleReadEntity> list, String bookId) {
        List<VersesDto> versesDto = new ArrayList<>();
        String bookName = getBibleName(bookId);
        String spell = bibleLanguage(bookId);
        for (BibleReadEntity entity : list) {
            VersesDto dto = new VersesDto();
            dto.setHnm(bookName);
            dto.setHid(bookId);
            dto.setSpell(spell);
            dto.setBid(Integer.parseInt(entity.getBid()));
            dto.setBn(entity.getBn());
            dto.setBnm(entity.getBnm());
            dto.setCid(Integer.parseInt(entity.getCid()));
            dto.setId(Integer.parseInt(entity.getVid()));
            dto.setIndex(Integer.parseInt(entity.getKey_index()));
            dto.setText(entity.getTxt());
            List<NewBibleTextEntity> listd = Tools.getJson2ArrayList(entity.getContent(), new TypeToken<List<NewBibleTextEntity>>() {
            }.getType());
            // f 2 sets the title and f 3 sets the links, and a later piece with the same flag
            // replaces an earlier one. Every other flag, including 0 and 1, is appended to content
            // in stored order.
            for (NewBibleTextEntity textEntity : listd) {
                if (textEntity.getF() == 2) {
                    dto.setTitle(textEntity.getD());
                } else if (textEntity.getF() == 3) {
                    dto.setLinks(textEntity.getD());
                } else {
                    dto.setContent(dto.getContent() + textEntity.getD());
                }
            }
            versesDto.add(dto);
        }
        return versesDto;
    }

    /**
     * Returns one plain-text string per verse row of the chapter, built from body pieces (f 0 and
     * 1) only. There is no ORDER BY, so rows come in the order SQLite returns them.
     */
    public List<String> getChapterContents(String bookId, int bid, int cid) {
        boolean isuse = initDb(bookId);
        if (!isuse) {
            return new ArrayList<>();
        }
        List<String> contents = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = SQLiteTools.getInstance().getCursor(bookId).rawQuery("select content from bible where  bid =" + bid + " and cid =" + cid,
                    null);
            while (cursor.moveToNext()) {
                List<NewBibleTextEntity> list = Tools.getJson2ArrayList(cursor.getString(0),
                        new TypeToken<List<NewBibleTextEntity>>() {
                        }.getType());
                String s = "";
                for (NewBibleTextEntity entity : list) {
                    if (entity.getF() == 0 || entity.getF() == 1) {
                        s += entity.getD();
                    }
                }
                BibleTextTools bibleTextTools = new BibleTextTools();
                s = bibleTextTools.toPlainText(s);
                contents.add(s);
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            showAtError(bookId);
            Log.e(TAG, "getChapterContents: " + e.getMessage());
        }
        return contents;
    }

    /**
     * Gives the same output as getChapterContents: a string equal to - is kept like any other, so
     * the list has one entry per row.
     */
    public List<String> getBookChapterContents(String bookId, int bid, int cid) {
        boolean isuse = initDb(bookId);
        if (!isuse) {
            return new ArrayList<>();
        }
        List<String> contents = new ArrayList<>();
        isNc(bookId);
        Cursor cursor = null;
        try {
            cursor = SQLiteTools.getInstance().getCursor(bookId).rawQuery("select content from bible where  bid =" + bid + " and cid =" + cid,
                    null);
            while (cursor.moveToNext()) {
                List<NewBibleTextEntity> list = Tools.getJson2ArrayList(cursor.getString(0),
                        new TypeToken<List<NewBibleTextEntity>>() {
                        }.getType());
                String s = "";
                for (NewBibleTextEntity entity : list) {
                    if (entity.getF() == 0 || entity.getF() == 1) {
                        s += entity.getD();
                    }
                }
                BibleTextTools bibleTextTools = new BibleTextTools();
                s = bibleTextTools.toPlainText(s);
                if (!"-".equals(s)) {
                    contents.add(s);
                } else {
                    contents.add(s);
                }
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            showAtError(bookId);
            Log.e(TAG, "getPositionContents: " + e.getMessage());
        }
        return contents;
    }

    /**
     * Verse-level variant: only rows matching vid are read, so the list holds at most as many
     * plain-text entries as rows share that b_c_v.
     */
    public List<String> getBookChapterContents(String bookId, int bid, int cid, int vid) {
        boolean isuse = initDb(bookId);
        if (!isuse) {
            return new ArrayList<>();
        }
        List<String> contents = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = SQLiteTools.getInstance().getCursor(bookId).rawQuery("select content from bible where  bid =" + bid + " and cid =" + cid + " and vid ="
                            + vid,
                    null);
            while (cursor.moveToNext()) {
                List<NewBibleTextEntity> list = Tools.getJson2ArrayList(cursor.getString(0),
                        new TypeToken<List<NewBibleTextEntity>>() {
                        }.getType());
                String s = "";
                for (NewBibleTextEntity entity : list) {
                    if (entity.getF() == 0 || entity.getF() == 1) {
                        s += entity.getD();
                    }
                }
                BibleTextTools bibleTextTools = new BibleTextTools();
                s = bibleTextTools.toPlainText(s);
                if (!"-".equals(s)) {
                    contents.add(s);
                } else {
                    contents.add(s);
                }
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            showAtError(bookId);
            Log.e(TAG, "getPositionContents: " + e.getMessage());
        }
        return contents;
    }

    /**
     * Concatenates the raw content column of matching rows without parsing, so the result is the
     * stored JSON, with several arrays back to back if more than one row matches, rather than
     * plain text.
     */
    public String getContents(String bookId, int bid, int cid, int vid) {
        boolean isuse = initDb(bookId);
        if (!isuse) {
            return "";
        }
        String content = "";
        Cursor cursor = null;
        try {
            cursor = SQLiteTools.getInstance().getCursor(bookId).rawQuery("select content from bible where  bid =" + bid + " and cid =" + cid + " and vid ="
                            + vid,
                    null);
            while (cursor.moveToNext()) {
                content += cursor.getString(0);
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            showAtError(bookId);
            Log.e(TAG, "getChapterContents: " + e.getMessage());
        }
        return content;
    }

    /**
     * Returns plain text for the listed verses of one chapter, ordered by vid. The list must not
     * be empty, because its first element starts the IN list. Keys are inlined as quoted b_c_v
     * literals built from ints.
     */
    public List<String> getContrastAllContent(String bookId, int b, int c, List<Integer> list) {
        boolean isuse = initDb(bookId);
        if (!isuse) {
            return new ArrayList<>();
        }
        String sql = "select content from bible where verse_key in (" + changeToVerseKey(b, c, list.get(0));
        if (list.size() > 1) {
            for (int i = 1; i < list.size(); i++) {
                sql += "," + changeToVerseKey(b, c, list.get(i));
            }
        }
        sql += ") order by vid";
        List<String> dtos = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = SQLiteTools.getInstance().getCursor(bookId).rawQuery(sql, null);
            while (cursor.moveToNext()) {
                List<NewBibleTextEntity> entities = Tools.getJson2ArrayList(cursor.getString(0),
                        new TypeToken<List<NewBibleTextEntity>>() {
                        }.getType());
                String s = "";
                for (NewBibleTextEntity entity : entities) {
                    if (entity.getF() == 0 || entity.getF() == 1) {
                        s += entity.getD();
                    }
                }
                BibleTextTools bibleTextTools = new BibleTextTools();
                s = bibleTextTools.toPlainText(s);
                dtos.add(s);
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            showAtError(bookId);
            Log.e(TAG, "getAllData: " + e.getMessage());
        }
        return dtos;
    }

    /**
     * Fills book id, names and chapter from one chapter's rows. All rows share these values, so
     * the last one read is kept. bid and cid are bound as strings.
     */
    public VersesDto getPositionData(String bookId, String bid, String cid) {
        boolean isuse = initDb(bookId);
        if (!isuse) {
            return new VersesDto();
        }
        VersesDto dto = new VersesDto();
        Cursor cursor = null;
        try {
            cursor = SQLiteTools.getInstance().getCursor(bookId).rawQuery("select bid,cid,bn,bnm from bible where bid =? and cid =?",
                    new String[]{bid, cid});
            while (cursor.moveToNext()) {
                dto.setBid(cursor.getInt(0));
                dto.setBn(cursor.getString(2));
                dto.setBnm(cursor.getString(3));
                dto.setCid(cursor.getInt(1));
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            showAtError(bookId);
            Log.e(TAG, "getPositionData: " + e.getMessage());
        }
        return dto;
    }

    /**
     * Returns plain text for a set of verse keys in any form toVerseKeyArgs accepts. Content is
     * decoded first when isNc reports an encrypted version. content and text both receive the same
     * plain string. Rows are ordered by vid in SQL and then re-sorted with VersesDto's natural
     * ordering.
     */
    public List<VersesDto> getAllData(String bookId, List<String> keyList) {
        boolean isuse = initDb(bookId);
        if (!isuse) {
            return new ArrayList<>();
        }
        if (keyList.isEmpty()) {
            return new ArrayList<>();
        }
        boolean vo = isNc(bookId);
        String sql = "select bn,content,bid,cid,vid,bnm from bible where verse_key in ("
                + inPlaceholders(keyList.size());
        sql += ") order by vid";
        List<VersesDto> dtos = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = SQLiteTools.getInstance().getCursor(bookId).rawQuery(sql, toVerseKeyArgs(keyList));
            while (cursor.moveToNext()) {
                List<NewBibleTextEntity> list = Tools.getJson2ArrayList(getAESText(cursor.getString(1), vo),
                        new TypeToken<List<NewBibleTextEntity>>() {
                        }.getType());
                String s = "";
                for (NewBibleTextEntity entity : list) {
                    if (entity.getF() == 0 || entity.getF() == 1) {
                        s += entity.getD();
                    }
                }
                BibleTextTools bibleTextTools = new BibleTextTools();
                s = bibleTextTools.toPlainText(s);
                VersesDto dto = new VersesDto();
                dto.setBn(cursor.getString(0));
                dto.setContent(s);
                dto.setCid(cursor.getInt(3));
                dto.setId(cursor.getInt(4));
                dto.setBnm(cursor.getString(5));
                dto.setText(s);
                dtos.add(dto);
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            showAtError(bookId);
            Log.e(TAG, "getAllData: " + e.getMessage());
        }
        Collections.sort(dtos);
        return dtos;
    }

    /**
     * Single-chapter counterpart that parses content without getAESText and sets hid to the
     * version id. The first list element must exist to start the IN list.
     */
    public List<VersesDto> getAllData(String bookId, int b, int c, List<Integer> list) {
        boolean isuse = initDb(bookId);
        if (!isuse) {
            return new ArrayList<>();
        }
        String sql = "select bn,content,bid,cid,vid,bnm from bible where verse_key in (" + changeToVerseKey(b, c, list.get(0));
        if (list.size() > 1) {
            for (int i = 1; i < list.size(); i++) {
                sql += "," + changeToVerseKey(b, c, list.get(i));
            }
        }
        sql += ")  order by vid";
        List<VersesDto> dtos = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = SQLiteTools.getInstance().getCursor(bookId).rawQuery(sql, null);
            while (cursor.moveToNext()) {
                List<NewBibleTextEntity> entities = Tools.getJson2ArrayList(cursor.getString(1),
                        new TypeToken<List<NewBibleTextEntity>>() {
                        }.getType());
                String s = "";
                for (NewBibleTextEntity entity : entities) {
                    if (entity.getF() == 0 || entity.getF() == 1) {
                        s += entity.getD();
                    }
                }
                BibleTextTools bibleTextTools = new BibleTextTools();
                s = bibleTextTools.toPlainText(s);
                VersesDto dto = new VersesDto();
                dto.setBn(cursor.getString(0));
                dto.setContent(s);
                dto.setCid(cursor.getInt(3));
                dto.setId(cursor.getInt(4));
                dto.setBnm(cursor.getString(5));
                dto.setHid(bookId);
                dtos.add(dto);
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            showAtError(bookId);
            Log.e(TAG, "getAllData: " + e.getMessage());
        }
        Collections.sort(dtos);
        return dtos;
    }

    public List<VersesDto> getNoteVerseData(String bookId, String bid, String cid, List<Integer> vids) {
        // Calls initDbNo directly, so dbMap is not cleared first. A missing bible_cuv_simple file
        // is still restored from assets.
        boolean isuse = initDbNo(bookId);
        if (!isuse) {
            return new ArrayList<>();
        }
        if (vids.isEmpty()) {
            return new ArrayList<>();
        }
        String sql = "select vid,content from bible where verse_key= ?";
        List<String> args = new ArrayList<>();
        // Keys are bound as b_c_v strings joined with or. For bid 43, cid 3 and vids [16, 17], the
        // query binds 43_3_16 and 43_3_17.
        args.add(String.format("%s_%s_%s", bid, cid, String.valueOf(vids.get(0))));

        if (vids.size() > 1) {
            for (int i = 1; i < vids.size(); i++) {
                sql += " or verse_key = ?";
                args.add(String.format("%s_%s_%s", bid, cid, String.valueOf(vids.get(i))));
            }
        }
        List<VersesDto> dtos = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = SQLiteTools.getInstance().getCursor(bookId).rawQuery(sql, args.toArray(new String[0]));
            while (cursor.moveToNext()) {
                List<NewBibleTextEntity> list = Tools.getJson2ArrayList(cursor.getString(1),
                        new TypeToken<List<NewBibleTextEntity>>() {
                        }.getType());
                String s = "";
                for (NewBibleTextEntity entity : list) {
                    if (entity.getF() == 0 || entity.getF() == 1) {
                        s += entity.getD();
                    }
                }
                BibleTextTools bibleTextTools = new BibleTextTools();
                s = bibleTextTools.toPlainText(s);
                dtos.add(new VersesDto(cursor.getInt(0), s));
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            showAtError(bookId);
            Log.e(TAG, "getNoteVerseData: " + e.getMessage());
        }
        // The or query has no ORDER BY, so results are sorted here by VersesDto's natural
        // ordering.
        Collections.sort(dtos);
        return dtos;
    }

    /**
     * Returns the highest page_index for one pagination tag. The loop keeps the largest value
     * seen, starting from 0, so the result is never negative and stays 0 on failure.
     */
    public int getBiblePageNumMax(String bookId, int type) {
        boolean isuse = initDb(bookId);
        if (!isuse) {
            return 0;
        }
        int num = 0;
        try {
            String sql = " select max(page_index) from bible where tag=" + type;
            Cursor cursor = SQLiteTools.getInstance().getCursor(bookId).rawQuery(sql, null);
            while (cursor.moveToNext()) {
                int max = cursor.getInt(0);
                if (max > num) {
                    num = max;
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return num;
    }

    /**
     * Here bid names the version database and bookId the book. It returns the largest cid stored
     * for that book, or 0 when the database can't be opened or the query fails.
     */
    public int getBookLarge(String bid, int bookId) {
        boolean isuse = initDb(bid);
        if (!isuse) {
            return 0;
        }
        int num = 0;
        Cursor cursor = null;
        try {
            String sql = "select max(cid) from bible where bid=" + bookId;
            cursor = SQLiteTools.getInstance().getCursor(bid).rawQuery(sql, null);
            while (cursor.moveToNext()) {
                num = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            e.printStackTrace();
        }
        return num;
    }

    /**
     * Reads the book's chapters JSON, an array of CatalogVerseDto, and returns the verse count at
     * the chapter's index. When hasSum is true the array is indexed by cid directly, otherwise by
     * cid - 1, so with hasSum false, cid 3 reads dtos[2]. An index outside the array throws, is
     * logged and gives 0.
     */
    public int getChapterVerseNum(String bookId, int bid, int cid) {
        boolean isuse = initDb(bookId);
        if (!isuse) {
            return 0;
        }
        int num = 0;
        boolean hasIn = hasSum(bookId);
        Cursor cursor = null;
        try {
            cursor = SQLiteTools.getInstance().getCursor(bookId).rawQuery("select chapters from bible_catalog where id = '" + bid + "'", null);
            while (cursor.moveToNext()) {
                String chapter = cursor.getString(0);
                CatalogVerseDto[] dtos = gson.fromJson(chapter, CatalogVerseDto[].class);
                int need = hasIn ? cid : cid - 1;
                num = dtos[need].getVerses();
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            Log.e(TAG, "getChapterVerseNum: " + e.getMessage());
        }
        return num;
    }

    /**
     * key may carry extra text after a space, and only the first token is parsed as the book id,
     * so 43 3:16 uses 43. A non-numeric token throws NumberFormatException. The name is bn from
     * that book's verse 1:1, or empty when no such row exists.
     */
    public String getBookName(String bookId, String key) {
        if (key.contains(" ")) {
            key = key.split(" ")[0];
        }
        List<BibleReadEntity> list = getBibleReadChatEntity(bookId, Integer.parseInt(key), 1, 1);
        if (list == null || list.isEmpty()) {
            return "";
        }
        return list.get(0).getBn();
    }

    /**
     * Same lookup without the space split or the empty check: key must be a plain number and the
     * book's verse 1:1 must exist, otherwise parseInt or get(0) throws.
     */
    public String getBookNameAdapter(String bookId, String key) {
        List<BibleReadEntity> list = getBibleReadChatEntity(bookId, Integer.parseInt(key), 1, 1);
        return list.get(0).getBn();
    }

    /**
     * Returns the chapter's verses with headings kept in title and links in links, as produced by
     * getNewBibleToVersesdto.
     */
    public List<VersesDto> getVerseAndH(String bookId, int bid, int cid) {
        boolean isuse = initDb(bookId);
        if (!isuse) {
            return new ArrayList<>();
        }
        return getNewBibleToVersesdto(getBibleReadChatEntity(bookId, bid, cid), bookId);
    }

    public List<VersesDto> getVerses(String bid, int bookNum, int chapterId) {
        return getVerse(bid, bookNum, chapterId);
    }

    /**
     * Maps book, chapter and verse to key_index. Chapter 0 is moved to 1 when the version has no
     * summary chapter, so (1, 0, 1) looks up 1_1_1 there. It returns 0 if the database can't be
     * opened and -1 if no row matches or the query fails.
     */
    public int getPosition(String bid, String bookNum, String chapterId, String index) {
        boolean isuse = initDb(bid);
        if (!isuse) {
            return 0;
        }
        if (chapterId.equals("0") && !hasSum(bid)) {
            chapterId = "1";
        }
        Cursor cursor = null;
        try {
            String sql = "select key_index from bible where verse_key = ?";
            cursor = SQLiteTools.getInstance().getCursor(bid).rawQuery(sql, new String[]{String.format("%s_%s_%s", bookNum, chapterId, index)});
            int num = -1;
            while (cursor.moveToNext()) {
                num = cursor.getInt(0);
            }
            cursor.close();
            return num;
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            showAtError(bid);
            Log.e(TAG, "getPosition: " + e.getMessage());
            return -1;
        }
    }

    /**
     * Parses the ids and delegates; non-numeric input throws NumberFormatException.
     */
    public int getPosition(String bookId, String bookNum, String chapterId) {
        return getPosition(bookId, Integer.parseInt(bookNum), Integer.parseInt(chapterId));
    }

    /**
     * Returns the key_index of verse 1 of the chapter, with the same 0 and -1 results as the
     * four-argument overload; chapter 0 is not remapped here.
     */
    public int getPosition(String bookId, int bookNum, int chapterId) {
        boolean isuse = initDb(bookId);
        if (!isuse) {
            return 0;
        }
        Cursor cursor = null;
        try {
            String sql = "select key_index from bible where verse_key = " + String.format("'%s_%s_%s'", String.valueOf(bookNum), String.valueOf(chapterId), "1");
            cursor = SQLiteTools.getInstance().getCursor(bookId).rawQuery(sql, null);
            int num = -1;
            while (cursor.moveToNext()) {
                num = cursor.getInt(0);
            }
            cursor.close();
            return num;
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            showAtError(bookId);
            Log.e(TAG, "getPosition3: " + e.getMessage());
            return -1;
        }
    }

    /**
     * Returns the chapter count from the version-list entry rather than from the database.
     */
    public int getChapterNum(String bookId) {
        BibleV2ItemDto dto = getBibleV2ItemDto(bookId);
        return dto.getChapters();
    }

    /**
     * Returns raw rows keyed by b_c_v, built with getVerseKey from the stored ids, so a key passed
     * as verse_1_2_3 comes back under 1_2_3. content keeps the stored JSON unparsed, and text
     * holds the txt column.
     */
    public Map<String, VersesDto> getManyData(String bookId, List<String> keys) {
        boolean isuse = initDb(bookId);
        if (!isuse) {
            return new HashMap<>();
        }
        // This line only checks the list: it throws IndexOutOfBoundsException on an empty list
        // before any SQL is built.
        keys.get(0);
        String key = "select bn,content,bid,cid,vid,txt from bible where verse_key in ("
                + inPlaceholders(keys.size());
        key += ") order by vid";

        Map<String, VersesDto> versesDto = new HashMap<>();
        Cursor cursor = null;
        try {
            cursor = SQLiteTools.getInstance().getCursor(bookId).rawQuery(key, toVerseKeyArgs(keys));
            while (cursor.moveToNext()) {
                VersesDto dto = new VersesDto();
                dto.setBn(cursor.getString(0));
                dto.setContent(cursor.getString(1));
                dto.setText(cursor.getString(5));
                dto.setId(cursor.getInt(4));
                versesDto.put(getVerseKey(cursor.getInt(2), cursor.getInt(3), cursor.getInt(4)), dto);
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            showAtError(bookId);
            Log.e(TAG, "getManyData: " + e.getMessage());
        }
        return versesDto;
    }

    /**
     * Returns null, not an empty list, when the database can't be opened, the key list is null or
     * empty, or the query fails. An empty list means the query ran and matched nothing. Content is
     * decoded through getAESText when getBibleSum reports encrypt == 1.
     */
    public List<ExchangeContentDto> getVerseKeyData(String bookId, List<String> verseKey) {
        boolean isuse = initDb(bookId);
        if (!isuse) {
            return null;
        }
        if (verseKey == null || verseKey.isEmpty()) {
            return null;
        }
        BibleSumDto dto = getBibleSum(bookId);
        List<ExchangeContentDto> records = new ArrayList<>();
        Cursor cursor = null;
        try {
            // A single key may name a whole chapter: verse_19_23 splits into bid 19 and cid 23 and
            // returns every verse of that chapter, while 19_23_1 adds vid 1. A key with fewer than
            // two parts throws inside the try, and the method returns null.
            if (verseKey.size() == 1) {
                String[] datas = verseKey.get(0).replace("verse_", "").replace("'", "").split("_");
                String bid = datas[0];    //书id
                String cid = datas[1];    //章id
                String vid = "";    //行索引
                if (datas.length > 2) {
                    vid = datas[2];    //行索引
                }
                String sql = "select cid,vid,content,bid,bn,bnm from bible where bid =? and cid=?";
                List<String> args = new ArrayList<>();
                args.add(bid);
                args.add(cid);
                if (!TextUtils.isEmpty(vid)) {
                    sql += " and vid=?";
                    args.add(vid);
                }
                cursor = SQLiteTools.getInstance().getCursor(bookId).rawQuery(sql, args.toArray(new String[0]));
            } else {
                // With several keys, each must be a full b_c_v key matched exactly; chapter-only
                // keys are not expanded on this path.
                String key2 = "select cid,vid,content,bid,bn,bnm from bible where verse_key in ("
                        + inPlaceholders(verseKey.size());
                key2 += ") order by vid";
                cursor = SQLiteTools.getInstance().getCursor(bookId).rawQuery(key2, toVerseKeyArgs(verseKey));
            }
            while (cursor.moveToNext()) {
                ExchangeContentDto exchangeContentDto = new ExchangeContentDto();
                exchangeContentDto.setT(bookId);
                exchangeContentDto.setC(cursor.getInt(0));
                exchangeContentDto.setV(cursor.getInt(1));
                List<NewBibleTextEntity> textEntities = Tools.getJson2ArrayList(null != dto ? getAESText(cursor.getString(2),
                        dto.getEncrypt() == 1) : getAESText(cursor.getString(2),
                        dto.getEncrypt() == 0), new TypeToken<List<NewBibleTextEntity>>() {
                }.getType());
                String text = "";
                for (NewBibleTextEntity entity : textEntities) {
                    if (entity.getF() == 0 || entity.getF() == 1) {
                        text += entity.getD();
                    }
                }
                exchangeContentDto.setContent(new BibleTextTools().toPlainText(text));
                exchangeContentDto.setB(cursor.getInt(3));
                exchangeContentDto.setBn(cursor.getString(4));
                exchangeContentDto.setBnm(cursor.getString(5));
                records.add(exchangeContentDto);
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            showAtError(bookId);
            Log.e(TAG, "getVerseKeyData: " + e.getMessage());
            return null;
        }
        return records;
    }

    /**
     * Returns the first verse whose verse_key matches once the verse_ prefix is removed. With no
     * match, get(0) throws, so the key must exist.
     */
    public VersesDto getVersesContent(String bookId, String verseKey) {
        boolean isuse = initDb(bookId);
        if (!isuse) {
            return new VersesDto();
        }
        String key = verseKey.replace("verse_", "");
        List<VersesDto> versesDtos = getNewBibleToVersesdto(getBibleReadChatEntityforKey(bookId, key), bookId);
        return versesDtos.get(0);
    }

    /**
     * bible_subtitle rows are keyed by bid_cid, so bid 40 with cid 5 reads key_index 40_5. The
     * verses column is returned as stored, or an empty string.
     */
    public String getReadVerse(String bookId, String bid, int cid) {
        boolean isuse = initDb(bookId);
        if (!isuse) {
            return "";
        }
        String key = "";
        Cursor cursor = null;
        try {
            cursor = SQLiteTools.getInstance().getCursor(bookId).rawQuery("select verses from bible_subtitle where key_index = ?"
                    , new String[]{bid + "_" + String.valueOf(cid)});
            while (cursor.moveToNext()) {
                key = cursor.getString(0);
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            showAtError(bookId);
            Log.e(TAG, "getReadVerse: " + e.getMessage());
        }
        return key;
    }

    /**
     * Uses the same bid_cid key as getReadVerse and returns track_length, or 0 when the row is
     * missing.
     */
    public int getReadTime(String bookId, String bid, int cid) {
        boolean isuse = initDb(bookId);
        if (!isuse) {
            return 0;
        }
        int key = 0;
        Cursor cursor = null;
        try {
            cursor = SQLiteTools.getInstance().getCursor(bookId).rawQuery("select track_length from bible_subtitle where key_index = ?"
                    , new String[]{bid + "_" + String.valueOf(cid)});
            while (cursor.moveToNext()) {
                key = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            showAtError(bookId);
            Log.e(TAG, "getReadTime: " + e.getMessage());
        }
        return key;
    }

    public VoiceCopyrightDto getCopyrightData(String bookId, String copyrightId) {
        boolean isuse = initDb(bookId);
        if (!isuse) {
            return new VoiceCopyrightDto();
        }
        VoiceCopyrightDto copyrightDto = new VoiceCopyrightDto();
        Cursor cursor = null;
        try {
            cursor = SQLiteTools.getInstance().getCursor(bookId).rawQuery("select summary,copyright,website,publish_time from copyright where id = ?",
                    new String[]{copyrightId});
            while (cursor.moveToNext()) {
                copyrightDto = new VoiceCopyrightDto();
                // The summary stores line breaks as a backslash followed by n, and these two
                // characters are turned into real newlines.
                copyrightDto.setSummary(cursor.getString(0).replace("\\n", "\n"));
                copyrightDto.setCopyright(cursor.getString(1));
                copyrightDto.setWebsite(cursor.getString(2));
                copyrightDto.setPublish_time(cursor.getString(3));
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            showAtError(bookId);
            Log.e(TAG, "getCopyrightData: " + e.getMessage());
        }
        return copyrightDto;
    }

    /**
     * The int argument is matched against key_index, not a book id. The method returns plain body
     * text for each row at that position.
     */
    public List<String> getPositionContents(String bookId, int bid) {
        boolean isuse = initDb(bookId);
        if (!isuse) {
            return new ArrayList<>();
        }
        List<String> contentDtos = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = SQLiteTools.getInstance().getCursor(bookId).rawQuery("select content from bible where  key_index =" + bid,
                    null);
            while (cursor.moveToNext()) {
                List<NewBibleTextEntity> list = Tools.getJson2ArrayList(cursor.getString(0),
                        new TypeToken<List<NewBibleTextEntity>>() {
                        }.getType());
                String s = "";
                for (NewBibleTextEntity entity : list) {
                    if (entity.getF() == 0 || entity.getF() == 1) {
                        s += entity.getD();
                    }
                }
                BibleTextTools bibleTextTools = new BibleTextTools();
                s = bibleTextTools.toPlainText(s);
                contentDtos.add(s);
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            showAtError(bookId);
            Log.e(TAG, "getPositionContents: " + e.getMessage());
        }
        return contentDtos;
    }

    /**
     * Joins name_min of the listed books into a short label. The first name gets a leading space,
     * and each later name is added after a comma until the label exceeds 7 characters. Then ... is
     * appended once and the remaining rows are skipped. With Gen, Exo, Lev: Gen gives " Gen" (4
     * chars), Exo gives " Gen , Exo" (10), and Lev appends .... There is no ORDER BY, so name
     * order follows SQLite's row order.
     */
    public String getManyBookName(List<Integer> bidList, String bookId) {
        boolean isuse = initDb(bookId);
        if (!isuse) {
            return "";
        }
        String sql = "select name_min from bible_catalog where id in ( ";
        for (int i = 0; i < bidList.size(); i++) {
            if (i == 0) {
                sql += "'" + String.valueOf(bidList.get(i)) + "'";
            } else {
                sql += ",'" + String.valueOf(bidList.get(i)) + "'";
            }
        }
        sql += " )";
        String s = "";
        Cursor cursor = null;
        try {
            cursor = SQLiteTools.getInstance().getCursor(bookId).rawQuery(sql,
                    null);
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                if (TextUtils.isEmpty(s)) {
                    s += " " + name;
                } else {
                    if (s.endsWith("...")) {
                        continue;
                    }
                    if (s.length() > 7) {
                        s += "...";
                    } else {
                        s += " , " + name;
                    }
                }
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            showAtError(bookId);
            Log.e(TAG, "getManyBookName: " + e.getMessage());
        }
        return s;
    }

    /**
     * Clamps negative key indexes to 0, and limit 1 reads a single row. The DTO gets that
     * position's book id, names and chapter, or stays blank.
     */
    public VersesDto getPositionData(String bookId, int keyIndex) {
        boolean isuse = initDb(bookId);
        if (!isuse) {
            return new VersesDto();
        }
        if (keyIndex < 0) {
            keyIndex = 0;
        }
        VersesDto dto = new VersesDto();
        Cursor cursor = null;
        try {
            cursor = SQLiteTools.getInstance().getCursor(bookId).rawQuery("select bid,cid,bn,bnm from bible where key_index =" + keyIndex + " limit 1",
                    null);
            while (cursor.moveToNext()) {
                dto.setBid(cursor.getInt(0));
                dto.setBn(cursor.getString(2));
                dto.setBnm(cursor.getString(3));
                dto.setCid(cursor.getInt(1));
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            showAtError(bookId);
            Log.e(TAG, "getPositionData: " + e.getMessage());
        }
        return dto;
    }

    /**
     * Reads the smallest and largest key_index of book bid and compares the cid argument with
     * them. Below the maximum it returns cid + 1; otherwise it wraps to the minimum. With min 100
     * and max 150, 120 gives 121 and 150 gives 100. If the query throws, both stay -1, and the
     * result is -1 for any cid of -1 or more.
     */
    public int getSameBookNext(String bookId, int bid, int cid) {
        boolean isuse = initDb(bookId);
        if (!isuse) {
            return 0;
        }
        int num = 0;
        int max = -1;
        int min = -1;
        Cursor cursor = null;
        try {
            String sql = "select min(key_index) AS minn,max(key_index) As maxn from bible where bid=" + bid;
            cursor = SQLiteTools.getInstance().getCursor(bookId).rawQuery(sql, null);
            while (cursor.moveToNext()) {
                min = cursor.getInt(0);
                max = cursor.getInt(1);
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            showAtError(bookId);
            Log.e(TAG, "getSameBookNext: " + e.getMessage());
        }
        num = cid < max ? cid + 1 : min;
        return num;
    }

    /**
     * Counts verses of the chapter that carry a non-empty heading (f 2) and whose vid is at most
     * vid + 1, so vid 5 counts headings on verses up to 6. Any exception stops the count and keeps
     * what was counted so far.
     */
    public int getVerseBefore(String bookId, int bid, int cid, int vid) {
        boolean isuse = initDb(bookId);
        if (!isuse) {
            return 0;
        }
        int num = 0;
        try {
            List<BibleReadEntity> entitys = getBibleReadChatEntity(bookId, bid, cid);
            for (BibleReadEntity dto : entitys) {
                int intVid = Integer.parseInt(dto.getVid());
                List<NewBibleTextEntity> textEntities = Tools.getJson2ArrayList(dto.getContent(), new TypeToken<List<NewBibleTextEntity>>() {
                }.getType());
                String h = "";
                for (NewBibleTextEntity entity : textEntities) {
                    if (entity.getF() == 2) {
                        h = entity.getD();
                    }
                }
                if (intVid < vid + 2 && !TextUtils.isEmpty(h)) {
                    num++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("text", "getVerseBefore: " + e.getMessage());
        }
        return num;
    }

    /**
     * Shows a toast through the application context.
     */
    public void showTips(String msg) {
        ToastUtil.showMessage(MyApp.getContext(), msg);
    }

    /**
     * Runs after a failed query. For the bundled bible_cuv_simple version it deletes the database
     * and its -journal file, copies the asset back, drops the dbMap entry and posts
     * error_bible_reset on the default EventBus. An IOException during these steps skips the rest.
     * Every other version only gets a toast.
     */
    private void showAtError(String bookId) {
        if ("bible_cuv_simple".equals(bookId)) {
            showTips(ZBCache.getContext().getString(R.string.db_error));
            try {
                DownloadUtils.deleteFile(DownloadUtils.downBook + "/bible_cuv_simple.db");
                DownloadUtils.deleteFile(DownloadUtils.downBook + "/bible_cuv_simple.db-journal");
                FileUtil.copyFromAssets(ZBCache.getContext().getAssets(), "bible_cuv_simple.db", DownloadUtils.downBook + "/bible_cuv_simple.db", true);
                dbMap.remove("bible_cuv_simple");
                EventBus.getDefault().post(new MessageEvent("error_bible_reset"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            showTips(ZBCache.getContext().getString(R.string.db_file_error));
        }
    }

    /**
     * Looks up the version's entry in the stored version-list JSON by exact id. If the list is
     * present but has no matching id, it returns a new empty BibleV2ItemDto, not null. If no list
     * is stored, it parses biblejson.txt from assets as a single entry and returns it whatever
     * bookId was asked for.
     */
    public BibleV2ItemDto getBibleV2ItemDto(String bookId) {
        String json = PersonPre.getAllBibleV2ListJson();
        BibleV2ItemDto dto = new BibleV2ItemDto();
        if (!TextUtils.isEmpty(json)) {
            List<BibleV2ItemDto> list = Tools.getJson2ArrayList(json, new TypeToken<List<BibleV2ItemDto>>() {
            }.getType());
            for (BibleV2ItemDto dto1 : list) {
                if (Objects.equals(bookId, dto1.getId())) {
                    return dto1;
                }
            }
        } else {
            String assets = Tools.readAssets(ZBCache.getContext(), "biblejson.txt");
            dto = Tools.jsonToBean(assets, BibleV2ItemDto.class);
        }
        return dto;
    }
}
