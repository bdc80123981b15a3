/*
 * Stores message-centre rows of ExchangeMessageDto in an xUtils SQLite database in the
 * DownloadUtils.cacheSave folder, behind one lazily built instance. Messages are saved or replaced
 * by id, listed per user together with the shared notices, counted for unread imports, and deleted
 * singly or by user and type group. Database errors are printed and give an empty list, a zero
 * count or null.
 */
package com.calmenia.biblevip.utils.dao;

import android.annotation.SuppressLint;
import android.content.Context;

import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.httplib.dto.ExchangeMessageDto;
import com.calmenia.httplib.dto.UnReadNumDto;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * Local store of the message centre. Rows by type: 0/1 community, 2/3 imports, 4 the user's
 * system messages, 5 notices for every user of the device. Errors are printed and give empty
 * results.
 */
public class ExchangeMessageDao {

    @SuppressLint("StaticFieldLeak")
    private volatile static ExchangeMessageDao INSTANCE;
    private DbManager dbManager;

    private ExchangeMessageDao(Context context) {
        // The folder is created first so the database file has a place to go.
        File dir = new File(DownloadUtils.cacheSave);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        dbManager = x.getDb(new DbManager.DaoConfig().setDbName("exchange_message").setDbDir(dir).setDbVersion(1));
    }

    public static ExchangeMessageDao getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (ExchangeMessageDao.class) {
                if (INSTANCE == null) {
                    // Double-checked under the class lock, with the volatile field, so concurrent
                    // first calls build only one database manager.
                    INSTANCE = new ExchangeMessageDao(context);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Inserts a new row, or replaces the row with the same id.
     */
    public void saveOrUpdate(ExchangeMessageDto dto) {
        try {
            dbManager.saveOrUpdate(dto);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when no row has that id or the query fails.
     */
    public ExchangeMessageDto findData(String id) {
        try {
            return dbManager.findById(ExchangeMessageDto.class, id);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void deleteMessage(String id) {
        try {
            dbManager.deleteById(ExchangeMessageDto.class, id);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    // 全部公告（所有用户共用）
    public void deleteAllSystem() {
        // There is no uid condition, so notices are removed for every user of the device.
        delete(WhereBuilder.b("type", "=", 5));
    }

    // 该用户的交流消息
    public void deleteAllExChange(String userId) {
        delete(WhereBuilder.b("uid", "=", userId).and("type", "in", new int[]{0, 1}));
    }

    // 该用户的系统消息
    public void deleteAllDoSystem(String userId) {
        delete(WhereBuilder.b("uid", "=", userId).and("type", "=", 4));
    }

    // 该用户的导入消息
    public void deleteAllDoImport(String userId) {
        delete(WhereBuilder.b("uid", "=", userId).and("type", "in", new int[]{2, 3}));
    }

    private void delete(WhereBuilder where) {
        try {
            dbManager.delete(ExchangeMessageDto.class, where);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * The user's messages and the device's notices, newest first.
     */
    public List<ExchangeMessageDto> findPersonAllData(String userId) {
        List<ExchangeMessageDto> list = null;
        try {
            // The or makes the filter uid = userId OR type = 5, so notices come back whatever
            // their uid; true sorts ctime in descending order.
            list = dbManager.selector(ExchangeMessageDto.class)
                    .where("uid", "=", userId)
                    .or("type", "=", 5)
                    .orderBy("ctime", true)
                    .findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        // A null from findAll and a failed query both end as an empty list, so callers can iterate
        // without a check.
        return list == null ? new ArrayList<>() : list;
    }

    /**
     * Unread imports of the user: unread import messages (type 3, read 0) and unanswered requests
     * (type 2, res 0), as the message centre counts them.
     */
    public UnReadNumDto getAllUnReadNum(String userId) {
        UnReadNumDto dto = new UnReadNumDto();
        int count = 0;
        try {
            List<ExchangeMessageDto> list = dbManager.selector(ExchangeMessageDto.class)
                    .where("uid", "=", userId)
                    .and("type", "in", new int[]{2, 3})
                    .findAll();
            if (list != null) {
                for (ExchangeMessageDto message : list) {
                    // For example, rows of type 3 with read 0, type 3 with read 1, and type 2 with
                    // res 0 give a count of 2.
                    if ((message.getType() == 3 && message.getRead() == 0)
                            || (message.getType() == 2 && message.getRes() == 0)) {
                        count++;
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Both totals carry the same number, because only import messages are counted here.
        dto.setUnRead(count);
        dto.setUnReadImport(count);
        return dto;
    }
}
