/*
 * Looks up verse relation rows in one SQLite file, bible_cbol_relation.db, kept under
 * DownloadUtils.downBeats and seeded from the app assets. The constructor creates the directory
 * and copies the asset when either is missing, then opens the file through SQLiteSingleUtil into
 * the single db field. Both queries return null when db is still null. Rows are matched on a
 * verse_index string built from book, chapter and verse numbers. When a query throws, the file and
 * directory are deleted, the asset is copied again, and db is reopened, so the next call reads a
 * fresh copy.
 */
package com.calmenia.biblevip.utils.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FileUtil;
import com.calmenia.biblevip.utils.SQLiteSingleUtil;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.httplib.dto.BibleBeatsDto;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BibleBeatsDao {
    private SQLiteDatabase db;
    /**
     * Uses the default Object string of this instance, class name plus hash, as the log tag.
     */
    private String TAG=toString();

    public BibleBeatsDao() {
        File file = new File(DownloadUtils.downBeats);
        // For a new directory the copy and open share one try, so any failure there leaves db
        // null.
        if(!file.exists()){
            file.mkdirs();
            try {
                FileUtil.copyFromAssets(ZBCache.getContext().getAssets(), "bible_cbol_relation.db", DownloadUtils.downBeats + "/bible_cbol_relation.db", true);
                db = SQLiteSingleUtil
                        .getInstance().getOpenDatabase(new File(DownloadUtils.downBeats + "/bible_cbol_relation.db"));
                // A null handle from getOpenDatabase makes this call throw, which the catch
                // prints, leaving db null.
                db.disableWriteAheadLogging();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            File dbFile = new File(DownloadUtils.downBeats + "/bible_cbol_relation.db");
            // An existing directory without the file gets the asset copied again; a copy failure
            // is only printed, and opening is still attempted below.
            if (!dbFile.exists()) {
                try {
                    FileUtil.copyFromAssets(ZBCache.getContext().getAssets(), "bible_cbol_relation.db", DownloadUtils.downBeats + "/bible_cbol_relation.db", true);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                db = SQLiteSingleUtil
                        .getInstance().getOpenDatabase(new File(DownloadUtils.downBeats + "/bible_cbol_relation.db"));
                db.disableWriteAheadLogging();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * 'verse_1_1_1'
     */
    private String verseKey(int bid, int cid, int vid) {
        // Example: bid 1, cid 2, vid 3 gives 'verse_1_2_3' with the single quotes included, so
        // several keys can be joined straight into an SQL IN list.
        return "'verse_" + bid + "_" + cid + "_" + vid + "'";
    }

    /**
     * Builds the same verse key inline. If several rows match, the last one fills the dto, and no
     * match returns a dto with default fields. null comes back only when db was never opened.
     */
    public BibleBeatsDto getBibleBeats(int bid,int cid,int vid){
        if (db == null) {
            return null;
        }
        BibleBeatsDto bibleBeatsDto = new BibleBeatsDto();
        Cursor cursor = null;
        try {
            String sql = "select bid,cid,vid,summary,content from relation where verse_index= " + "'verse_" + bid + "_" + cid + "_" + vid + "'";
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()){
                bibleBeatsDto.setBid(cursor.getInt(0));
                bibleBeatsDto.setCid(cursor.getInt(1));
                bibleBeatsDto.setVid(cursor.getInt(2));
                bibleBeatsDto.setSummary(cursor.getString(3));
                bibleBeatsDto.setContent(cursor.getString(4));
            }
            cursor.close();
        }catch (Exception e){
            if (cursor != null) {
                cursor.close();
            }
            // On a query failure, this deletes the database file and the directory, recreates it
            // and copies the asset again, then opens the new file instead of the cached handle.
            // The dto read so far is still returned.
            File file = new File(DownloadUtils.downBeats);
            if(file.exists()){
                new File(DownloadUtils.downBeats + "/bible_cbol_relation.db").delete();
                SQLiteSingleUtil.getInstance().dbMap.remove(new File(DownloadUtils.downBeats + "/bible_cbol_relation.db").getPath());
                // File.delete removes a directory only when it is empty, so the copy and reopen
                // run only if that delete succeeds; otherwise db keeps its old handle.
                boolean result=file.delete();
                if(result){
                    if(file.mkdirs()){
                        try {
                            FileUtil.copyFromAssets(ZBCache.getContext().getAssets(), "bible_cbol_relation.db", DownloadUtils.downBeats + "/bible_cbol_relation.db", true);
                            db = SQLiteSingleUtil
                                    .getInstance().getOpenDatabase(new File(DownloadUtils.downBeats + "/bible_cbol_relation.db"));
                        }catch (Exception e1){
                            e1.printStackTrace();
                        }
                    }
                }
            }
            e.printStackTrace();
        }
        return bibleBeatsDto;
    }



    /**
     * Returns the vid of each requested verse that has a relation row, e.g. bid 40, cid 5, vids
     * [1, 4] queries verse_index in ('verse_40_5_1','verse_40_5_4'). vids must be non-empty: its
     * first element is read before the try, so an empty list throws out of this method.
     */
    public ArrayList<Integer> hasTheseBeats(int bid, int cid, List<Integer> vids) {
        if(db==null){
            return null;
        }
        ArrayList<Integer> list = new ArrayList<>();
        String verse = verseKey(bid, cid, vids.get(0));
        if (vids.size() > 1) {
            for (int i = 1; i < vids.size(); i++) {
                verse += "," + verseKey(bid, cid, vids.get(i));
            }
        }
        String sql = "select vid from relation where verse_index in (" + verse + ")";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                list.add(cursor.getInt(0));
            }
            cursor.close();
        }catch (Exception e){
            if (cursor != null) {
                cursor.close();
            }
            // Same rebuild as in getBibleBeats; the vids read before the failure are still
            // returned.
            File file = new File(DownloadUtils.downBeats);
            if(file.exists()){
                new File(DownloadUtils.downBeats + "/bible_cbol_relation.db").delete();
                SQLiteSingleUtil.getInstance().dbMap.remove(new File(DownloadUtils.downBeats + "/bible_cbol_relation.db").getPath());
                boolean result=file.delete();
                if(result){
                    if(file.mkdirs()){
                        try {
                            FileUtil.copyFromAssets(ZBCache.getContext().getAssets(), "bible_cbol_relation.db", DownloadUtils.downBeats + "/bible_cbol_relation.db", true);
                            db = SQLiteSingleUtil
                                    .getInstance().getOpenDatabase(new File(DownloadUtils.downBeats + "/bible_cbol_relation.db"));
                        }catch (Exception e1){
                            e1.printStackTrace();
                        }
                    }
                }
            }
            Log.e(TAG, "hasTheseBeats: "+e.getMessage() );
        }
        return list;
    }
}
