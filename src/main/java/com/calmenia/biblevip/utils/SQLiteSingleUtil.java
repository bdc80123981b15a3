/*
 * Process-wide cache of open SQLite databases keyed by file path, so each path is opened once and
 * later calls get the same handle. Both getOpenDatabase overloads share dbMap, so a File and a
 * String with the same path text reach the same entry.
 */
package com.calmenia.biblevip.utils;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

//单例
public class SQLiteSingleUtil {
    private final static SQLiteSingleUtil sqLiteSingleUtil=new SQLiteSingleUtil();
    public Map<String, SQLiteDatabase> dbMap;

    private SQLiteSingleUtil(){
        dbMap = new HashMap<>();
    }

    public static SQLiteSingleUtil getInstance(){
        return sqLiteSingleUtil;
    }

    public SQLiteDatabase getOpenDatabase(File file) {
        SQLiteDatabase sqLiteDatabase=dbMap.get(file.getPath());
        if (sqLiteDatabase==null){
            // Opens or creates the file on first request; nothing is stored if this throws.
            sqLiteDatabase=SQLiteDatabase.openOrCreateDatabase(file,null);
            dbMap.put(file.getPath(),sqLiteDatabase);
        }
        return sqLiteDatabase;
    }

    public SQLiteDatabase getOpenDatabase(String path) {
        SQLiteDatabase sqLiteDatabase=dbMap.get(path);
        if (sqLiteDatabase==null){
            sqLiteDatabase=SQLiteDatabase.openOrCreateDatabase(path,null);
            dbMap.put(path,sqLiteDatabase);
        }
        return sqLiteDatabase;
    }

}
