/*
 * Single shared instance that stores the dictionary item list as one JSON string through
 * PersonPre's saveBibleBookJson and getBibleBookJson. getAllData parses that string again on every
 * call, so no copy is kept in memory. saveOrUpdateData reads the list, drops any item with the
 * same id, appends the new item and writes the whole list back. findData instead searches the list
 * returned by DictionaryDataTools.getDownloadedList.
 */
package com.calmenia.biblevip.utils.dao;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.bibletools.DictionaryDataTools;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.BibleItemDto;
import com.calmenia.httplib.dto.DayDto;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.xutils.DbManager;

/**
 * 字典管理
 */
public class DictionaryListDao {
    private DbManager dbManager;
    public List<BibleItemDto> data;
    private Type type = new TypeToken<Map<String, DayDto>>() {
    }.getType();
    private Gson gson;
    private static String TAG = DictionaryListDao.class.getSimpleName();

    //单例模式
    private static volatile DictionaryListDao INSTANCE = null;

    public static DictionaryListDao getInstance() {
        if (INSTANCE == null) {
            synchronized (DictionaryListDao.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DictionaryListDao();
                }
            }
        }
        return INSTANCE;
    }

    private DictionaryListDao() {
        gson = new Gson();
    }

    /**
     * 获取存储的下载数据
     *
     * @return
     */
    private List<String> getDownData() {
        // A missing value or parse failure is printed and yields an empty list, so callers never
        // get null.
        List<String> downData = new ArrayList<>();
        try {
            String datak = PersonPre.getDictionaryLoad();
            downData.addAll(Arrays.asList(gson.fromJson(datak, String[].class)));//添加已经下载的数据
        } catch (Exception e) {
            e.printStackTrace();
        }
        return downData;
    }

    /**
     * Writes an empty string; Gson then parses it to null, so getAllData returns null, which
     * saveOrUpdateData handles.
     */
    public void deleteAll() {
        PersonPre.saveBibleBookJson("");
    }

    public void saveAllData(List<BibleItemDto> list) {
        PersonPre.saveBibleBookJson(gson.toJson(list));
    }

    /**
     * Replaces the stored item with the same id, or appends it when there is none.
     */
    public void saveOrUpdateData(BibleItemDto dto) {
        List<BibleItemDto> list = new ArrayList<>();
        List<BibleItemDto> stored = getAllData();
        if (stored != null) {
            for (BibleItemDto item : stored) {
                // The new item is always appended last, so an update moves it to the end, e.g.
                // stored [a, b, c] updated with b gives [a, c, b].
                if (!dto.getId().equals(item.getId())) {
                    list.add(item);
                }
            }
        }
        list.add(dto);
        saveAllData(list);
    }

    /**
     * Returns the last downloaded item whose id equals bookId, or a new empty dto when none
     * matches; bookId must be non-null.
     */
    public  BibleItemDto findData(String bookId) {
        BibleItemDto deleteItem=new BibleItemDto();
        for (BibleItemDto bibleItemDto:new DictionaryDataTools().getDownloadedList()){
            if(bookId.equals(bibleItemDto.getId())){
                deleteItem=bibleItemDto;
            }
        }
        return deleteItem;
    }


    /**
     * Parses a fresh list on each call, so changes to the returned list are not stored until it is
     * passed to saveAllData.
     */
    public  List<BibleItemDto> getAllData() {
        String dadata=PersonPre.getBibleBookJson();
      return  gson.fromJson(dadata,new TypeToken<List<BibleItemDto>>(){}.getType());
    }
}
