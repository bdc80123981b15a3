/*
 * Looks up the verses column of bible_subtitle for a book and chapter in one of several databases
 * under DownloadUtils.downVoiceFollow. Each opened database is kept in dbMap by name, so later
 * calls reuse it.
 */
package com.calmenia.biblevip.utils.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.SQLiteSingleUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class VoiceFollowDao {
    private Map<String,SQLiteDatabase> dbMap = new HashMap<>();

    /**
     * Returns null when the database cannot be opened and an empty string when no row matches.
     * Otherwise it returns the last matching row's value.
     */
    public String getVoiceFollow(String dbName,int bid,int cid){
        String filPath = "";
        if (!initDb(dbName))return null;
        Cursor cursor = null;
        try {
            cursor = dbMap.get(dbName).rawQuery("select verses from bible_subtitle where bid ="+bid+" and cid="+cid,null);
            while (cursor.moveToNext()){
                filPath = cursor.getString(0);
            }
            cursor.close();
        }catch (Exception e){
            if (cursor != null) {
                cursor.close();
            }
            Log.e(this.toString(), "getVoiceFollow: "+e.getMessage());
        }
        return filPath;
    }

    public boolean initDb(String dbName){
        // File existence is checked before the cache, so a cached name whose file is gone now
        // gives false. Its entry still remains in dbMap.
        if (TextUtils.isEmpty(dbName))return false;
        File file = new File(DownloadUtils.downVoiceFollow+"/"+dbName+".db");
        if (!file.exists())return false;
        if (!dbMap.containsKey(dbName)){
            SQLiteDatabase db = SQLiteSingleUtil.getInstance().getOpenDatabase(file);
            if (db != null){
                db.disableWriteAheadLogging();//关闭并发
                dbMap.put(dbName,db);
                return true;
            }else return false;
        }else {
            return true;
        }
    }
}
