/*
 * Opens one Bible version's downloaded SQLite file, loads that version's metadata and reads verses
 * out of it. The constructor first calls openDatabase, which caches a handle in databases under
 * the version id, then picks the matching metadata entry from the saved JSON list or from a
 * bundled assets file. queryVerses reads from the cached handle for bibleId, and any failure there
 * goes to handleDbError, which can rebuild the bundled simplified database. listVerseKeys does not
 * use the open database; it walks the catalog of the version that PersonPre reports as being read.
 */
package com.calmenia.biblevip.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.HttpBaseActivity;
import com.calmenia.biblevip.data.entity.BibleReadEntity;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FileUtil;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.SQLiteSingleUtil;
import com.calmenia.biblevip.utils.ToastUtil;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.CatalogBookDto;
import com.calmenia.httplib.dto.CatalogVerseDto;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

/**
 * 圣经目录信息读取
 */
public class BibleV2TextDBTools {
    /**
     * Handles keyed by version id; an entry is added only when the .db file exists and the opener
     * returns non-null, so get(bibleId) can return null.
     */
    public Map<String, SQLiteDatabase> databases;
    public String bibleId;
    /**
     * Starts as an empty DTO and stays that way if no saved entry matches bibleId or parsing
     * throws.
     */
    public BibleV2ItemDto bibleItem;

    public BibleV2TextDBTools(HttpBaseActivity context, String bibleId) {
        this.bibleId = bibleId;
        databases = new HashMap<>();
        // Runs before the metadata lookup, so the database is opened even if no metadata entry is
        // found.
        openDatabase(bibleId);
        bibleItem = new BibleV2ItemDto();
        String json = PersonPre.getAllBibleV2ListJson();
        // With no saved list, the assets file is parsed as a single object and used whatever
        // bibleId is.
        if (TextUtils.isEmpty(json)) {
            String jsonStr = Tools.readAssets(context, "biblejson.txt");
            bibleItem = Tools.jsonToBean(jsonStr, BibleV2ItemDto.class);
        } else {
            try {
                // The first entry whose id equals bibleId wins; a Throwable while parsing is
                // swallowed and leaves the empty DTO in place.
                List<BibleV2ItemDto> dtoList = Tools.getJson2ArrayList(json, new TypeToken<List<BibleV2ItemDto>>() {
                }.getType());
                for (BibleV2ItemDto dto : dtoList) {
                    if (Objects.equals(bibleId, dto.getId())) {
                        bibleItem = dto;
                        break;
                    }
                }
            } catch (Throwable ignored) {
            }
        }
    }

    public int getAddi() {
        return bibleItem.getAddi();
    }

    public String getTitle() {
        return bibleItem.getTitle();
    }

    public String getAbbr() {
        return bibleItem.getAbbr();
    }

    /**
     * 按书卷和章查询经文
     */
    public List<BibleReadEntity> queryVerses(int book, int chapter) {
        List<BibleReadEntity> tempList = new ArrayList<>();
        Cursor sqlCursor = null;
        try {
            // book and chapter are ints, so plain concatenation needs no quoting; the column order
            // here fixes the getString indexes 0 to 10 below.
            String sql = "select verse_key,key_index,page_index,page_lr,bn,bnm,tab,txt,content ,cid,vid from bible where bid =" + book + " and cid=" + chapter;
            // A missing handle makes this throw a NullPointerException, which the catch below
            // sends to handleDbError.
            sqlCursor = databases.get(bibleId).rawQuery(sql, null);
            while (sqlCursor.moveToNext()) {
                BibleReadEntity entity = new BibleReadEntity();
                entity.setVerse_key(sqlCursor.getString(0));
                entity.setKey_index(sqlCursor.getString(1));
                entity.setPage_index(sqlCursor.getString(2));
                entity.setPage_lr(sqlCursor.getString(3));
                entity.setBn(sqlCursor.getString(4));
                entity.setBnm(sqlCursor.getString(5));
                entity.setTab(sqlCursor.getString(6));
                entity.setTxt(sqlCursor.getString(7));
                entity.setContent(sqlCursor.getString(8));
                entity.setCid(sqlCursor.getString(9));
                entity.setVid(sqlCursor.getString(10));
                // bid is not selected, so it is filled from the book argument as text, for example
                // book 43 gives "43".
                entity.setBid(book + "");
                tempList.add(entity);
            }
            // The cursor is closed on this path and again in the catch, so it is not left open
            // either way.
            sqlCursor.close();
        } catch (Exception e) {
            if (sqlCursor != null) {
                sqlCursor.close();
            }
            // Rows read before the failure stay in tempList and are still returned.
            handleDbError(bibleId);
        }
        return tempList;
    }

    /**
     * 返回当前版本下所有的章节ID；
     */
    public List<String> listVerseKeys(boolean isIntroduce) {
        List<String> stringList = new ArrayList<>();
        BibleReadDao bibleReadDao = new BibleReadDao();
        // Uses PersonPre's reading id rather than this.bibleId, so keys can come from a different
        // version than the open database.
        List<CatalogBookDto> allBibleData = bibleReadDao.getAllBibleData(PersonPre.getReadingBibleId());

        for (int i = 0; i < allBibleData.size(); i++) {
            CatalogBookDto dto = allBibleData.get(i);
            String chapters = dto.getChapters();
            // Each book stores its chapters as a JSON array string; for example book 1 with
            // chapter ids 0, 1 and 2 yields "1&0", "1&1", "1&2" when isIntroduce is true, and only
            // "1&1", "1&2" when false.
            CatalogVerseDto[] catalogVerseDtos = new Gson().fromJson(chapters, CatalogVerseDto[].class);
            for (CatalogVerseDto verseDto : catalogVerseDtos) {
                int id = verseDto.getId();
                if (isIntroduce) {
                    //包含了第0章
                    stringList.add(dto.getId() + "&" + id);
                } else {
                    if (id != 0) {//不包含第0章
                        stringList.add(dto.getId() + "&" + id);
                    }
                }
            }
        }
        return stringList;
    }

    public int getNdir() {
        return bibleItem.getNdir();
    }

    public int getOdir() {
        return bibleItem.getOdir();
    }

    public void openDatabase(String bible) {
        // Expected location is downBook/<id>.db, the same path that handleDbError deletes and
        // recopies.
        File file = new File(DownloadUtils.downBook + "/" + bible + ".db");
        if (!file.exists()) {
            // Only while the first-download flag is set: the bundled version is copied from assets
            // and any other id gets a deleted-Bible toast; neither branch adds a handle, so the
            // map stays empty for this id until openDatabase is called again.
            if (PersonPre.getFirstDown()) {
                if ("bible_cuv_simple".equals(bible)) {
                    try {
                        FileUtil.copyFromAssets(ZBCache.getContext().getAssets(), "bible_cuv_simple.db", DownloadUtils.downBook + "/bible_cuv_simple.db", true);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.showMessage(ZBCache.getContext(), ZBCache.getContext().getString(R.string.this_bible_has_been_delete));
                }
            }
        } else if (!databases.containsKey(bible)) {
            SQLiteDatabase dbRead = SQLiteSingleUtil.getInstance().getOpenDatabase(file);
            if (dbRead != null) {
                databases.put(bible, dbRead);
            }
        }
    }

    /**
     * 处理查询异常
     */
    public final void handleDbError(String bibleId) {
        // Only the bundled simplified version is repaired: its file and rollback journal are
        // deleted, a fresh copy comes from assets, and the cached handle is dropped so the next
        // openDatabase opens the new file. Other ids just get a toast.
        if ("bible_cuv_simple".equals(bibleId)) {
            ToastUtil.showMessage(ZBCache.getContext(), ZBCache.getContext().getString(R.string.db_error));
            try {
                DownloadUtils.deleteFile(DownloadUtils.downBook + "/bible_cuv_simple.db");
                // The journal is deleted too, because SQLite would otherwise try to replay a
                // leftover journal against the fresh copy.
                DownloadUtils.deleteFile(DownloadUtils.downBook + "/bible_cuv_simple.db-journal");
                FileUtil.copyFromAssets(ZBCache.getContext().getAssets(), "bible_cuv_simple.db", DownloadUtils.downBook + "/bible_cuv_simple.db", true);
                // Runs after the copy succeeds; if the copy throws IOException, the old handle
                // stays cached and no reset event is posted.
                databases.remove("bible_cuv_simple");
                EventBus.getDefault().post(new MessageEvent("error_bible_reset"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            ToastUtil.showMessage(ZBCache.getContext(), ZBCache.getContext().getString(R.string.db_file_error));
        }
    }

}
