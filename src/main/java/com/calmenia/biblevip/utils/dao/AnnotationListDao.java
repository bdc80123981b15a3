/*
 * Keeps the list of annotation books in memory, loaded once in the constructor from a JSON string
 * in PersonPre and written back as JSON on each save. saveAllData and saveOrUpdateData keep
 * allList and the stored string in step. deleteAll clears only the stored string and leaves
 * allList as it is.
 */
package com.calmenia.biblevip.utils.dao;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.httplib.dto.bible.BibleAnnotationDto;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AnnotationListDao {
    public List<BibleAnnotationDto> allList;
    private Gson gson ;
    private static String TAG=AnnotationListDao.class.getSimpleName();

    public AnnotationListDao() {
        gson =new Gson();
        String dadata=PersonPre.getllBibleAnnotationList();
        Type type = new TypeToken<List<BibleAnnotationDto>>() {}.getType();
        // A null parse result becomes an empty list, so later loops never see null.
        allList=Tools.getJson2ArrayList(dadata,type);
        if(allList==null){
            allList=new ArrayList<>();
        }
    }

    public void deleteAll() {
        PersonPre.saveAllBibleAnnotationList("");
    }

    public void saveAllData(List<BibleAnnotationDto> list) {
        // Emptying the old list first also empties any list that getAllData returned earlier,
        // unless that same list is passed back in.
        if (allList != list) {
            allList.clear();
        }
        allList = list;
        PersonPre.saveAllBibleAnnotationList(gson.toJson(allList));
    }

    /**
     * Returns the last item whose id equals bookId, or a new empty dto when none matches, never
     * null.
     */
    public  BibleAnnotationDto findData(String bookId) {
        BibleAnnotationDto deleteItem=new BibleAnnotationDto();
        for (BibleAnnotationDto bibleAnnotationDto:allList){
            if(bibleAnnotationDto.getId().equals(bookId)){
                deleteItem=bibleAnnotationDto;
            }
        }
        return deleteItem;
    }


    public  List<BibleAnnotationDto> getAllData() {
        return allList;
    }

    /**
     * Only replaces an entry with the same id. An item with a new id is not added. The new list is
     * saved before the old one is cleared, and clearing also empties any list that getAllData
     * returned earlier.
     */
    public void saveOrUpdateData(BibleAnnotationDto bibleItemDto) {
        List<BibleAnnotationDto> bibleItemDtos=new ArrayList<>();
        for (BibleAnnotationDto temp:allList){
            if(temp.getId().equals(bibleItemDto.getId())){
                bibleItemDtos.add(bibleItemDto);//替换数据
            }else{
                bibleItemDtos.add(temp);
            }
        }
        PersonPre.saveAllBibleAnnotationList(gson.toJson(bibleItemDtos));
        allList.clear();
        allList=bibleItemDtos;
    }
}
