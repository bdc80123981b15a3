/*
 * Rebuilds the app's lists of Bible translations from JSON cached in PersonPre; the constructor
 * does this at once through loadBibles. allBibles is the server list, and hiddenBibles is the
 * subset whose shows flag is 0. downloadedBibles holds entries that are on the already-downloaded
 * list, present in the server list, and backed by a .db or .7z file, except the built-in
 * "bible_cuv_simple". translationBibles puts those in the saved translation order and then adds
 * the rest.
 */
package com.calmenia.biblevip.bibletools;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.httplib.dto.BibleItemDto;
import com.calmenia.httplib.dto.BibleV2ItemDto;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 圣经译本数据处理
 */
public class BibleTranslateDataTools {
    public List<BibleV2ItemDto> downloadedBibles;  //已下载的图书
    public List<BibleV2ItemDto> translationBibles; //按翻译列表排序的已下载图书
    public List<BibleV2ItemDto> allBibles;         //服务器获取的所有的图书
    public List<BibleV2ItemDto> hiddenBibles;      //服务器隐藏的图书
    /**
     * gson is used only to serialise a server entry so a separate copy can be parsed before its
     * version is changed.
     */
    public Gson gson = new Gson();

    public BibleTranslateDataTools() {
        loadBibles();
    }


    public List<BibleV2ItemDto> getAllBibles() {
        return allBibles;
    }

    public List<BibleV2ItemDto> getDownloadedBibles() {
        return downloadedBibles;
    }

    public List<BibleV2ItemDto> getTranslationBibles() {
        return translationBibles;
    }

    /**
     * 加载图书
     */
    public final void loadBibles() {
        try {
            // The LinkedHashMap keeps the order of the already-downloaded list. A repeated id
            // keeps its first position but holds the last copy stored.
            Map<String, BibleV2ItemDto> downloadBibleMap = new LinkedHashMap<>();//下载的圣经
            //服务器的图书
            String allbib = PersonPre.getAllBibleV2ListJson();
            // On this early return only allBibles is set, and the other three lists keep their
            // previous values, which are null on first construction.
            if (TextUtils.isEmpty(allbib)) {
                allBibles = new ArrayList<>();
                return;
            }
            try {
                allBibles = Tools.getJson2ArrayList(allbib, new TypeToken<List<BibleV2ItemDto>>() {
                }.getType());
            } catch (Exception ex) {
                ex.printStackTrace();
                allBibles = new ArrayList<>();
            }
            //隐藏的图书
            hiddenBibles = new ArrayList<>();
            for (BibleV2ItemDto dto : allBibles) {
                // Hidden entries stay in allBibles; they are only listed a second time here.
                if (dto.getShows() == 0)
                    hiddenBibles.add(dto);
            }
            String jsonList = PersonPre.getAlreadyDown();
            List<BibleItemDto> downloadBible = new ArrayList<>();
            if (!TextUtils.isEmpty(jsonList)) {
                downloadBible = Tools.getJson2ArrayList(jsonList, new TypeToken<List<BibleItemDto>>() {
                }.getType());
            }
            if (downloadBible != null && !downloadBible.isEmpty()) {
                for (BibleItemDto item : downloadBible) {
                    for (BibleV2ItemDto item1 : allBibles) {
                        if (item1.getId().equals(item.getId())) {
                            File file = new File(DownloadUtils.downBook + "/" + item1.getId() + ".db");
                            File file7z = new File(AppConstants.downLoadMain + "/" + item1.getId() + ".7z");
                            // An entry counts as downloaded only if its database or archive
                            // exists; "bible_cuv_simple" counts without any file.
                            if (file.exists() || file7z.exists() || "bible_cuv_simple".equals(item1.getId())) {
                                // The newer of the two version fields is kept. For example,
                                // version 3 and vers 5 give 5.
                                long ver = Math.max(item.getVersion(), item.getVers());
                                // setVers acts on the object parsed from item1's JSON, not on the
                                // allBibles entry itself.
                                BibleV2ItemDto v2ItemDto = Tools.jsonToBean(gson.toJson(item1), BibleV2ItemDto.class);
                                v2ItemDto.setVers(ver);
                                downloadBibleMap.put(v2ItemDto.getId(), v2ItemDto);
                            }
                        }
                    }
                }
            }
            String transList = PersonPre.getTransList();
            List<BibleItemDto> itemDtoList;
            try {
                itemDtoList = Tools.getJson2ArrayList(transList, new TypeToken<List<BibleItemDto>>() {
                }.getType());
            } catch (Exception ex) {
                // An unparseable saved translation list is cleared so the next load does not fail
                // on it again.
                PersonPre.saveTransList("");
                itemDtoList = new ArrayList<>();
            }

            // The saved translation order comes first, then any downloaded Bibles it lacks, in
            // download order. For example, saved [B, A] and downloaded [A, C, B] give [B, A, C].
            Map<String, BibleV2ItemDto> map = new LinkedHashMap<>();
            for (BibleItemDto item : itemDtoList) {
                // Ids in the translation list that were not found as downloaded are skipped.
                if (downloadBibleMap.containsKey(item.getId()))
                    map.put(item.getId(), downloadBibleMap.get(item.getId()));
            }
            downloadedBibles = new ArrayList<>(downloadBibleMap.values());
            if (!downloadedBibles.isEmpty()) {
                for (BibleV2ItemDto item : downloadedBibles)
                    if (!map.containsKey(item.getId())) {
                        map.put(item.getId(), item);
                    }

            }
            translationBibles = new ArrayList<>(map.values());

        } catch (Throwable ex) {
            // Any failure, including errors, leaves all four lists empty but non-null.
            allBibles = new ArrayList<>();
            hiddenBibles = new ArrayList<>();
            downloadedBibles = new ArrayList<>();
            translationBibles = new ArrayList<>();
        }

    }

}
