package com.calmenia.biblevip.utils.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.SQLiteSingleUtil;
import com.calmenia.biblevip.utils.ToastUtil;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.httplib.dto.DictionaryHtmlDto;
import com.calmenia.httplib.dto.DictionarySearchDto;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DictionaryDao {
    private String TAG = BibleReadDao.class.getSimpleName();
    /**
     * Handles keyed by dictionary id, shared by every caller of the single instance and never
     * removed here.
     */
    private Map<String, SQLiteDatabase> dbMap;

    private DictionaryDao() {
        dbMap = new HashMap<>();
    }

    //单例模式
    private static volatile DictionaryDao INSTANCE = null;

    /**
     * Double-checked locking: the second null check inside the lock stops two threads from each
     * creating an instance, and volatile lets readers outside the lock see a fully built object.
     */
    public static DictionaryDao getInstance() {
        if (INSTANCE == null) {
            synchronized (DictionaryDao.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DictionaryDao();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Returns true for a cached id. A missing file shows the deleted-item toast and returns false,
     * and a null handle returns false with no message.
     */
    private boolean initDb(String id) {
        if (!dbMap.containsKey(id)) {
            File file = new File(DownloadUtils.downDictionary + "/" + id + ".db");
            if (!file.exists()) {
                showTips(ZBCache.getContext().getString(R.string.this_bible_has_been_delete));
                return false;
            }
            SQLiteDatabase sqLiteDatabase = SQLiteSingleUtil
                    .getInstance().getOpenDatabase(new File(DownloadUtils.downDictionary + "/" + id + ".db"));
            if (sqLiteDatabase != null) {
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

    private void showTips(String s) {
        ToastUtil.showMessage(ZBCache.getContext(), s);
    }


    /**
     * Lists every entry's id, read as a string into key, with its title, ordered by id.
     */
    public List<DictionarySearchDto> getCatalog(String base_id) {
        if (!initDb(base_id)) {
            return new ArrayList<>();
        }
        List<DictionarySearchDto> searchDtos = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase mDatabase = dbMap.get(base_id);
            String sql = "select id,title from bible_dictionary order by id";
            cursor = mDatabase.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                DictionarySearchDto dto = new DictionarySearchDto();
                dto.setKey(cursor.getString(0));
                dto.setTitle(cursor.getString(1));
                searchDtos.add(dto);
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            e.printStackTrace();
        }
        return searchDtos;
    }

    /**
     * Silent variant of initDb: a missing file or null handle returns false with no toast.
     */
    public boolean initDbNo(String id) {
        if (!dbMap.containsKey(id)) {
            File file = new File(DownloadUtils.downDictionary + "/" + id + ".db");
            if (file.exists()) {
                SQLiteDatabase mDatabase = SQLiteSingleUtil.getInstance()
                        .getOpenDatabase(new File(DownloadUtils.downDictionary + "/" + id + ".db"));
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


    /**
     * The key is trimmed and wrapped in %, so " love " searches titles containing "love" anywhere.
     * Because key is bound as a parameter, any % or _ inside it still act as LIKE wildcards. A
     * null key throws inside the try and gives an empty list.
     */
    public List<DictionarySearchDto> searchDic(String baseid, String key) {
        Log.d("wu", baseid + "-" + key);
        if (!initDb(baseid)) {
            return new ArrayList<>();
        }
        List<DictionarySearchDto> searchDtos = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase mDatabase = dbMap.get(baseid);
            String sql = "select id,title from bible_dictionary where title like ? order by id";
            cursor = mDatabase.rawQuery(sql, new String[]{"%" + key.trim() + "%"});
            while (cursor.moveToNext()) {
                DictionarySearchDto dto = new DictionarySearchDto();
                dto.setKey(cursor.getString(0));
                dto.setTitle(cursor.getString(1));
                searchDtos.add(dto);
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            e.printStackTrace();
        }
        return searchDtos;
    }

    public DictionaryHtmlDto detailDic(String baseid, String key) {
        if (!initDb(baseid)) {
            return null;
        }
        Cursor cursor = null;
        try {
            SQLiteDatabase mDatabase = dbMap.get(baseid);
            String sql = "select d.id,d.title,d.body,c.style,c.script from bible_dictionary as d " +
                    "join copyright as c on 1=1 where d.id= ?";
            cursor = mDatabase.rawQuery(sql, new String[]{key});
            DictionaryHtmlDto detailDto = new DictionaryHtmlDto();
            while (cursor.moveToNext()) {
                detailDto.setId(cursor.getString(0));
                detailDto.setTitle(cursor.getString(1));
                detailDto.setBody(cursor.getString(2));
                detailDto.setStyle(cursor.getString(3));
                detailDto.setScript(cursor.getString(4));
            }
            cursor.close();
            return detailDto;
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            e.printStackTrace();
        }
        return null;
    }

    /**
     * isHebrew true reads cbol_dict_hebrew and false reads cbol_dict_greek. Rows match when the
     * title contains key or sid equals key exactly, and key is not trimmed here.
     */
    public List<DictionarySearchDto> searchDic(String base_id, String key,boolean isHebrew) {
        if (!initDb(base_id)) {
            return new ArrayList<>();
        }
        List<DictionarySearchDto> searchDtos = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase mDatabase = dbMap.get(base_id);
            String table="cbol_dict_";
            if(isHebrew){
                table=table+"hebrew";
            }else{
                table=table+"greek";
            }
            String sql = "select id,title from "+table+" where title like ? or sid=?";
            cursor = mDatabase.rawQuery(sql, new String[]{"%" + key + "%", String.valueOf(key)});
            while (cursor.moveToNext()) {
                DictionarySearchDto dto = new DictionarySearchDto();
                dto.setKey(cursor.getString(0));
                dto.setTitle(cursor.getString(1));
                searchDtos.add(dto);
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            e.printStackTrace();
        }
        return searchDtos;
    }

}
