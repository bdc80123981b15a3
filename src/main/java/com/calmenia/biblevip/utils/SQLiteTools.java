/*
 * Returns the database of one Bible translation and remembers the last one opened, so repeated
 * calls with the same id skip the lookup. Files live under DownloadUtils.downBook as "<id>.db" and
 * are opened through SQLiteSingleUtil.
 */
package com.calmenia.biblevip.utils;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;

public class SQLiteTools {
    private final static SQLiteTools sqLiteTools=new SQLiteTools();
    public SQLiteDatabase db;
    public String nowReadId;

    private SQLiteTools(){
    }

    public static SQLiteTools getInstance(){
        return sqLiteTools;
    }

    private SQLiteDatabase getSQLite(String bibleId) {
        // Only bible_cuv_simple is copied from the app assets when its file is missing; on an
        // IOException the partly written file is deleted and null is returned.
        if(!new File(DownloadUtils.downBook+"/"+bibleId+".db").exists()&&"bible_cuv_simple".equals(bibleId)){
            try {
                FileUtil.copyFromAssets(ZBCache.getContext().getAssets(),"bible_cuv_simple.db",DownloadUtils.downBook+"/bible_cuv_simple.db",true);
                SQLiteDatabase db=SQLiteSingleUtil.getInstance().getOpenDatabase(DownloadUtils.downBook+"/bible_cuv_simple.db");
                if(db!=null) {
                    db.disableWriteAheadLogging();
                    return db;
                }
            } catch (IOException e) {
                e.printStackTrace();
                new File(DownloadUtils.downBook+"/bible_cuv_simple.db").delete();
                return null;
            }
        }

        SQLiteDatabase db=null;
        try {
            db=SQLiteSingleUtil.getInstance().getOpenDatabase(DownloadUtils.downBook+"/"+bibleId+".db");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(db!=null) {
            db.disableWriteAheadLogging();
            return db;
        }
        return null;
    }

    public SQLiteDatabase getCursor(String bibleId) {
        // A different id reopens the database and records the id; the same id returns the cached
        // db unchanged.
        if (!bibleId.equals(nowReadId)) { // 翻译改变
            db = getSQLite(bibleId);
            nowReadId = bibleId;
        }
        return db;
    }


}
