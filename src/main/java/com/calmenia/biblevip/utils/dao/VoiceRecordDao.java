/*
 * Keeps VoiceRecordSaveDto rows in an xUtils database stored under DownloadUtils.cacheSave, behind
 * one shared instance. Reads and deletes run on the caller's thread and swallow database errors,
 * returning an empty list or null instead, while writes go to the app thread pool. Two lookups
 * fall back on the voice id saved in PersonPre: one matches it against column v alone, the other
 * tries column hId first.
 */
package com.calmenia.biblevip.utils.dao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.LogUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.DayDto;
import com.calmenia.httplib.dto.VoiceRecordSaveDto;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class VoiceRecordDao {

    /**
     * Holds the Context of the first getInstance caller for the life of the process; contexts
     * passed by later callers are ignored.
     */
    @SuppressLint("StaticFieldLeak")
    private volatile static VoiceRecordDao INSTANCE;
    private static String TAG = "VoiceRecordDao";
    private DbManager dbManager;
    private Gson gson;
    private Type type = new TypeToken<Map<String, DayDto>>() {
    }.getType();
    private Context mContext;

    /**
     * Creates the cache directory first so the database file can be opened inside it; the database
     * is opened at schema version 3.
     */
    private VoiceRecordDao(Context context) {
        File dir = new File(DownloadUtils.cacheSave);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        dbManager = x.getDb(new DbManager.DaoConfig().setDbName("voice_record_data").setDbDir(new File(DownloadUtils.cacheSave)).setDbVersion(3));
        gson = new Gson();
        mContext = context;
    }

    /**
     * Double-checked locking on the volatile field builds the instance at most once, even when
     * called from several threads.
     */
    public static VoiceRecordDao getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (VoiceRecordDao.class) {
                if (INSTANCE == null) {
                    INSTANCE = new VoiceRecordDao(context);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Removes every VoiceRecordSaveDto row; a failure is only printed, so the caller cannot tell
     * whether anything was deleted.
     */
    public void deleteAll() {
        try {
            dbManager.delete(VoiceRecordSaveDto.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the row whose primary id equals hid; an id with no row leaves the table unchanged,
     * and errors are only logged.
     */
    public void deleteRecord(String hid) {
        try {
            dbManager.deleteById(VoiceRecordSaveDto.class, hid);
        } catch (DbException e) {
            e.printStackTrace();
            LogUtils.showLog(TAG, "deleteRecord: ", e.getMessage());
        }
    }

    /**
     * Any exception yields a new empty list; otherwise the library's result is passed back as is.
     */
    public List<VoiceRecordSaveDto> findAllData() {
        try {
            return dbManager.findAll(VoiceRecordSaveDto.class);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.showLog(TAG, "findAllData: ", e.getMessage());
        }
        return new ArrayList<>();
    }

    /**
     * Looks up by primary id; a DbException yields null, so callers must handle null.
     */
    public VoiceRecordSaveDto findData(String hID) {
        try {
            return dbManager.findById(VoiceRecordSaveDto.class, hID);
        } catch (DbException e) {
            e.printStackTrace();
            LogUtils.showLog(TAG, "findData: ", e.getMessage());
        }
        return null;
    }

    /**
     * Returns the first row whose v column equals the saved reading voice id; null when that id is
     * empty, nothing matches, or the query fails.
     */
    public VoiceRecordSaveDto hasReadingHistory() {
        try {
            String tempVoiceId = PersonPre.getReadingVoiceId();
            if (!TextUtils.isEmpty(tempVoiceId)) {
                List<VoiceRecordSaveDto> records =
                        dbManager.selector(VoiceRecordSaveDto.class).where("v", "=", tempVoiceId).findAll();
                if (records == null || records.isEmpty()) {
                    return null;
                }
                return records.get(0);
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.showLog(TAG, "hasTidRecord: ", e.getMessage());
        }
        return null;
    }

    /**
     * Tries rows whose hId equals the argument, and only if none come back, rows whose v equals
     * the saved reading voice id. If both give nothing, get(0) on a null or empty list throws, and
     * the catch logs it and returns null; an empty saved id skips the second query.
     */
    public VoiceRecordSaveDto hasTidRecord(String hId) {
        try {
            List<VoiceRecordSaveDto> records =
                    dbManager.selector(VoiceRecordSaveDto.class).where("hId", "=", hId).findAll();
            if (records == null || records.isEmpty()) {
                String tempVoiceId = PersonPre.getReadingVoiceId();
                if (!TextUtils.isEmpty(tempVoiceId)) {
                    records =
                            dbManager.selector(VoiceRecordSaveDto.class).where("v", "=", tempVoiceId).findAll();
                }
            }
            return records.get(0);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.showLog(TAG, "hasTidRecord: ", e.getMessage());
        }
        return null;
    }

    /**
     * Queues the write on MyApp's thread pool and returns at once, so a read made right after may
     * not see it yet; errors are only logged.
     */
    public void saveOrUpdate(final VoiceRecordSaveDto voiceRecordSaveDto) {
        MyApp.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    dbManager.saveOrUpdate(voiceRecordSaveDto);
                } catch (Exception e) {
                    LogUtils.showLog(TAG, "saveOrUpdate: ", e.getMessage());
                    e.printStackTrace();
                }
            }
        });

    }

}
