/*
 * Keeps two lists of dictionary items decoded from preference JSON: the full catalog and the
 * downloaded entries. Each change to the downloaded list is written back as JSON and then
 * reloaded, so the field matches what is stored. Reloading replaces the list object, so a list
 * obtained from getDownloadedList goes stale after a save or remove. filterLoadedDictionaries
 * turns the separate load preference into the downloaded list and then clears that preference.
 */
package com.calmenia.biblevip.bibletools;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.BibleItemDto;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DictionaryDataTools {

    public final Gson gson = new Gson();

    public List<BibleItemDto> bibleBookList;
    //已下载的词典列表

    public List<BibleItemDto> downloadedList;


    public DictionaryDataTools() {
        initLists();
    }

    /**
     * Replaces items with a matching ID in their current position and appends the item when none
     * match. For example, with [A, B], saving a new B gives [A, B'], and saving C gives [A, B, C].
     */
    public void saveDownloaded(BibleItemDto bibleItemDto) {
        List<BibleItemDto> itemDtos = new ArrayList<>();
        if (downloadedList.isEmpty()) {
            itemDtos.add(bibleItemDto);
        } else {
            //已经存在，覆盖
            boolean isExist = false;
            for (BibleItemDto item : downloadedList) {
                if (bibleItemDto.getId().equals(item.getId())) {
                    isExist = true;
                    itemDtos.add(bibleItemDto);
                } else {
                    itemDtos.add(item);
                }
            }
            if (!isExist) {
                //不存在，添加
                itemDtos.add(bibleItemDto);
            }
        }
        PersonPre.saveDictionaryDownList(gson.toJson(itemDtos));
        loadDownloadedList();
    }

    /**
     * Drops every item whose ID matches and keeps the rest in order. An unknown ID leaves the list
     * unchanged, but the list is still rewritten and reloaded.
     */
    public void removeDownloaded(BibleItemDto bibleItemDto) {
        List<BibleItemDto> itemDtos = new ArrayList<>();
        for (BibleItemDto item : downloadedList) {
            if (!item.getId().equals(bibleItemDto.getId())) {
                itemDtos.add(item);
            }
        }
        PersonPre.saveDictionaryDownList(gson.toJson(itemDtos));
        loadDownloadedList();
    }

    public List<BibleItemDto> getBibleBookList() {
        return bibleBookList;
    }

    public List<BibleItemDto> getDownloadedList() {
        return downloadedList;
    }

    /**
     * 加载词典列表
     */
    public final void loadBibleBookList() {
        // An empty preference leaves an empty list here rather than null.
        bibleBookList = new ArrayList<>();
        String json = PersonPre.getBibleBookJson();
        if (!TextUtils.isEmpty(json)) {
            Type type = new TypeToken<List<BibleItemDto>>() {
            }.getType();
            bibleBookList = gson.fromJson(json, type);
        }

    }

    public final void initLists() {
        loadBibleBookList();
        loadDownloadedList();

    }

    /**
     * 加载已下载的词典列表
     */
    public final void loadDownloadedList() {
        downloadedList = new ArrayList<>();
        String json = PersonPre.getDictionaryDownList();
        if (!TextUtils.isEmpty(json)) {
            Type type = new TypeToken<List<BibleItemDto>>() {
            }.getType();
            downloadedList = gson.fromJson(json, type);
        }
    }

    /**
     * The load preference may hold either an array of ID strings or an array of items. It is first
     * read as strings; when that fails or yields nothing, it is read as items and matched by ID.
     * Matches keep catalog order.
     */
    public void filterLoadedDictionaries() {
        String json = PersonPre.getBibleBookJson();
        List<BibleItemDto> list = gson.fromJson(json, new TypeToken<List<BibleItemDto>>() {
        }.getType());
        String dictionaryLoad = PersonPre.getDictionaryLoad();
        if (TextUtils.isEmpty(dictionaryLoad) || list == null || list.isEmpty()) return;
        List<String> loadDict = new ArrayList<>();
        try {
            String[] datas = gson.fromJson(dictionaryLoad, String[].class);
            loadDict.addAll(Arrays.asList(datas));
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<BibleItemDto> result = new ArrayList<>();
        if (loadDict.isEmpty()) {
            try {
                Type type = new TypeToken<List<BibleItemDto>>() {
                }.getType();
                List<BibleItemDto> dataList = gson.fromJson(dictionaryLoad, type);
                for (BibleItemDto item : list) {
                    for (BibleItemDto data : dataList) {
                        if (data.getId().equals(item.getId())) {
                            result.add(item);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            for (BibleItemDto item : list) {
                for (String data : loadDict) {
                    if (data.equals(item.getId())) {
                        result.add(item);
                    }
                }
            }
        }
        // The downloaded list is overwritten and the load preference cleared only when something
        // matched, so an unmatched value stays for a later call.
        if (!result.isEmpty()) {
            PersonPre.saveDictionaryDownList(gson.toJson(result));
            PersonPre.saveDictionaryLoad("");
            loadDownloadedList();
        }
    }
}
