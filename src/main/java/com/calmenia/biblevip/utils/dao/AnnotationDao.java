package com.calmenia.biblevip.utils.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.SQLiteSingleUtil;
import com.calmenia.biblevip.utils.ToastUtil;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.httplib.dto.AnnotationDto;
import com.calmenia.httplib.dto.AnnotationSumDto;
import com.calmenia.httplib.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnnotationDao {
    private String TAG = BibleReadDao.class.getSimpleName();
    /**
     * Open databases keyed by annotation id; entries are added on the first successful open and
     * never removed here, so a handle stays cached for the life of this dao.
     */
    private Map<String, SQLiteDatabase> dbMap;

    public AnnotationDao() {
        dbMap = new HashMap<>();
    }

    /**
     * Returns true at once when id is already cached; otherwise opens the file and caches the
     * handle. A missing file shows the deleted-item toast and returns false, while a null handle
     * from SQLiteSingleUtil returns false with no message.
     */
    private boolean initDb(String id) {
        if (!dbMap.containsKey(id)) {
            File file = new File(DownloadUtils.downAnnotation + "/" + id + ".db");
            if (!file.exists()) {
                showTips(ZBCache.getContext().getString(R.string.this_bible_has_been_delete));
                return false;
            }
            SQLiteDatabase sqLiteDatabase = SQLiteSingleUtil
                    .getInstance().getOpenDatabase(file);
            if (sqLiteDatabase != null) {
                // Done before caching, so every handle this class stores in dbMap has write-ahead
                // logging turned off.
                sqLiteDatabase.disableWriteAheadLogging();
                dbMap.put(id, sqLiteDatabase);
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    private void showAtError() {
        showTips(ZBCache.getContext().getString(R.string.db_file_error));
    }

    private void showTips(String msg) {
        ToastUtil.showMessage(ZBCache.getContext(), msg);
    }

    /**
     * Example: bid 1, cid 3 gives "chapter_1_3", which is compared for equality with the key_index
     * column.
     */
    private String getKeyIndex(int bid, int cid) {
        return "chapter_" + bid + "_" + cid;
    }

    /**
     * Example: vid 5 gives "#5;"; the delimiters keep LIKE '%#5;%' from matching "#15;" or "#51;"
     * in the vids column.
     */
    private String getVerses(int vid) {
        return "#" + vid + ";";
    }

    //获得更新内容
    public AnnotationSumDto getAnnSum(String id) {
        AnnotationSumDto annotationSumDto = new AnnotationSumDto();
        if (initDbNo(id)) {
            Cursor cursor = null;
            try {
                SQLiteDatabase mDatabase = dbMap.get(id);
                String sql = "select id,summary,style,script,copyright,website,compiler,version,last_time from copyright where id = ?";
                cursor = mDatabase.rawQuery(sql, new String[]{id});
                while (cursor.moveToNext()) {
                    annotationSumDto.setId(cursor.getString(0));
                    annotationSumDto.setSummary(cursor.getString(1));
                    annotationSumDto.setStyle(cursor.getString(2));
                    annotationSumDto.setScript(cursor.getString(3));
                    annotationSumDto.setCopyright(cursor.getString(4));
                    annotationSumDto.setWebsite(cursor.getString(5));
                    annotationSumDto.setCompiler(cursor.getString(6));
                    annotationSumDto.setVersion(cursor.getLong(7));
                    annotationSumDto.setLast_time(cursor.getString(8));
                }
                cursor.close();
            } catch (Exception e) {
                if (cursor != null) {
                    cursor.close();
                }
                // Failures here are only printed, with no error toast, unlike the commentary
                // queries.
                e.printStackTrace();
            }
        }
        return annotationSumDto;
    }

    //单节注释
    public List<AnnotationDto> getAnnotationData(String base_id, int bid, int cid, int vid) {
        // Example: base_id "x", bid 40, cid 5, vid 3 selects rows where vids like '%#3;%' and
        // key_index='chapter_40_5'. A database that cannot be opened gives a new empty list.
        if (!initDb(base_id)) {
            return new ArrayList<>();
        }
        List<AnnotationDto> mList = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase mDatabase = dbMap.get(base_id);
            String sql = "select bid,cid,vid,content from commentaries" +
                    " where vids like '%" + getVerses(vid) + "%' and key_index='" + getKeyIndex(bid, cid) + "'";
            cursor = mDatabase.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                AnnotationDto annotationDto = new AnnotationDto();
                annotationDto.setBid(cursor.getInt(0));
                annotationDto.setCid(cursor.getInt(1));
                annotationDto.setVid(cursor.getInt(2));
                annotationDto.setContent(cursor.getString(3));
                mList.add(annotationDto);
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            // On a query error the damaged-file toast is shown and the rows read before the
            // failure are still returned.
            showAtError();
            e.printStackTrace();
        }
        return mList;
    }

    /**
     * Returns every commentary row for the chapter, whatever verses it covers, in the order SQLite
     * gives them.
     */
    public List<AnnotationDto> getAnnotationList(String base_id, int bid, int cid) {
        if (!initDb(base_id)) {
            return new ArrayList<>();
        }
        List<AnnotationDto> mList = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase mDatabase = dbMap.get(base_id);
            String sql = "select bid,cid,vid,content from commentaries" +
                    " where key_index='" + getKeyIndex(bid, cid) + "'";
            cursor = mDatabase.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                AnnotationDto annotationDto = new AnnotationDto();
                annotationDto.setBid(cursor.getInt(0));
                annotationDto.setCid(cursor.getInt(1));
                annotationDto.setVid(cursor.getInt(2));
                annotationDto.setContent(cursor.getString(3));
                mList.add(annotationDto);
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            showAtError();
            e.printStackTrace();
        }
        return mList;
    }

    //当初始化db，数据库出现问题，则不提示
    public boolean initDbNo(String id) {
        // Same open-and-cache steps as initDb, but a missing file or null handle just returns
        // false with no toast; the file size is logged before opening.
        if (!dbMap.containsKey(id)) {
            File file = new File(DownloadUtils.downAnnotation + "/" + id + ".db");
            if (file.exists()) {
                Logger.d("BD", "DBFileSize:" + file.length());
                SQLiteDatabase mDatabase = SQLiteSingleUtil
                        .getInstance().getOpenDatabase(file);
                if (mDatabase != null) {
                    mDatabase.disableWriteAheadLogging();
                    dbMap.put(id, mDatabase);
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    //多节注释
    public List<AnnotationDto> getAnnotationData(String base_id, int bid, int cid, List<Integer> vids) {
        // Builds one OR of LIKE clauses, e.g. vids [2, 4] gives "(vids like '%#2;%' or vids like
        // '%#4;%')". distinct collapses rows with identical bid, cid, vid and content.
        if (!initDb(base_id)) {
            return new ArrayList<>();
        }
        List<AnnotationDto> mList = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase mDatabase = dbMap.get(base_id);
            String allv = "";
            for (int vid : vids) {
                // The separator is added only once allv holds a clause, so the first clause has no
                // leading " or ". With an empty vids list the parentheses stay empty, the query
                // goes to the catch path, and an empty list comes back after the error toast.
                if (!TextUtils.isEmpty(allv)) {
                    allv += " or ";
                }
                allv += "vids like '%" + "#" + vid + ";%'";
            }
            String sql = "select distinct bid,cid,vid,content from commentaries" +
                    " where (" + allv + ") and key_index='" + getKeyIndex(bid, cid) + "'";
            // Logs the full generated SQL at error level on every call.
            Log.e(TAG, "getAnnotationData: " + sql);
            cursor = mDatabase.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                AnnotationDto annotationDto = new AnnotationDto();
                annotationDto.setBid(cursor.getInt(0));
                annotationDto.setCid(cursor.getInt(1));
                annotationDto.setVid(cursor.getInt(2));
                annotationDto.setContent(cursor.getString(3));
                mList.add(annotationDto);
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            showAtError();
            e.printStackTrace();
        }
        return mList;
    }
}
