/*
 * Builds chapter-by-chapter reads for a reading plan in the translation currently being read. The
 * constructor looks up that translation and the DAO's hasSum flag for it, then caches per-book
 * chapter counts and a flat list of verse counts. buildPlanReads maps an item's start and end
 * chapters to position indexes, walks every position in between and attaches the verse ids for
 * each chapter. parsePlanReads and planReadsFromItems apply it to a JSON plan or an item list,
 * while toPlanItems and toPlanAdds convert between the two range DTOs.
 */
package com.calmenia.biblevip.bibletools;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.httplib.dto.CatalogBookDto;
import com.calmenia.httplib.dto.CatalogVerseDto;
import com.calmenia.httplib.dto.PlanAddDto;
import com.calmenia.httplib.dto.PlanItemDto;
import com.calmenia.httplib.dto.PlanReadDto;
import com.calmenia.httplib.dto.bible.VersesDto;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BiblePlayTools {

    public boolean hasSum = false;
    public String bibleId;
    public List<Integer> verseCounts = new ArrayList<>();
    /**
     * One entry per book in DAO order; a book whose getHasSum() is 1 is counted one chapter short.
     */
    public List<Integer> chapterCounts;
    /**
     * chapterCount - 1 for each book, in the same order as the DAO's book list.
     */
    public List<Integer> lastChapterIndexes = new ArrayList<>();

    public BibleNumTools numTools;


    /**
     * Rebuilt on each buildPlanReads call; insertion order keeps the reads in position order.
     */
    public Map<Integer, PlanReadDto> planByIndex;
    /**
     * Replaced with a new list for every position inside buildPlanReads.
     */
    public ArrayList<Integer> verseIds;
    public boolean isPlaying = false;
    public List<PlanReadDto> planReads;

    public Gson gson;
    public BibleReadDao dataSource;

    public BiblePlayTools() {
        gson = new Gson();
        dataSource = new BibleReadDao();
        bibleId = PersonPre.getReadingBibleId();
        hasSum = dataSource.hasSum(bibleId);
        numTools = new BibleNumTools();
        loadVerseCounts();
        loadChapterCounts();
    }

    public final void loadChapterCounts() {
        chapterCounts = new ArrayList<>();
        List<CatalogBookDto> books = dataSource.getAllBibleData(PersonPre.getReadingBibleId());
        for (CatalogBookDto book : books) {
            if (book.getHasSum() == 1)
                chapterCounts.add(book.getChapterCount() - 1);
            else
                chapterCounts.add(book.getChapterCount());
        }
    }

    public final List<PlanReadDto> buildPlanReads(PlanItemDto planItem){
        planByIndex = new  LinkedHashMap<>();
        planReads = new  ArrayList<>();
        // Both ends go through the same DAO lookup and NumSetUtils adjustment, and the loop then
        // covers every position from start to end inclusive.
        int startIndex = NumSetUtils.getBeforeNum(hasSum,dataSource.getPosition(
                PersonPre.getReadingBibleId(),planItem.getFb(),planItem.getFc()));
        int endIndex = NumSetUtils.getBeforeNum(hasSum,dataSource.getPosition(
                PersonPre.getReadingBibleId(),planItem.getTb(),planItem.getTc()));
        for (int readIndex = startIndex;readIndex<=endIndex;readIndex++){
            // Each position is mapped back to a verse row to get its book and chapter id.
            VersesDto data = dataSource.getPositionData(
                    PersonPre.getReadingBibleId(), NumSetUtils.getLastNum(hasSum,readIndex));
            int tempVerseSum  = numTools.countChapterVerses(bibleId, data.getBid(), data.getCid());
            verseIds = new  ArrayList<>();
            // When start and end are the same position, verses run from fv to tv clamped to the
            // chapter length, and only when both are positive. For example, fv 3 and tv 200 in a
            // 20-verse chapter give 3 to 20.
            if (startIndex == endIndex){
                int startVerse = planItem.getFv();
                int endVerse = planItem.getTv();
                if (startVerse > 0 && endVerse > 0){
                    if ( endVerse > tempVerseSum)
                        endVerse = tempVerseSum;
                    verseIds = verseRange(startVerse,endVerse);
                }
            }else{
                // The first of several positions runs from fv to the chapter's end, and only when
                // fv is nonzero.
                if (readIndex == startIndex){
                    int startVerse = planItem.getFv();
                    int endVerse;
                    if (planItem.getFb() == planItem.getTb() && planItem.getFc() == planItem.getTc()){
                        endVerse = planItem.getTv();
                    }else{
                        endVerse = tempVerseSum;
                    }
                    if (startVerse != 0){
                        if ( endVerse > tempVerseSum)
                            endVerse = tempVerseSum;
                        verseIds = verseRange(startVerse,endVerse);
                    }
                }else if (readIndex == endIndex){
                    // The last position runs from 1 to tv only when tv is nonzero and within the
                    // chapter; positions in between keep an empty list.
                    int endVerse = planItem.getTv();
                    if (endVerse != 0 && endVerse <= tempVerseSum){
                        verseIds = verseRange(1,endVerse);
                    }
                }else{
                    planItem.getTv();
                }
            }
            // The position index is passed as the read's last constructor argument.
            planByIndex.put(readIndex, new PlanReadDto(
                    data.getBid(),data.getCid(),verseIds,readIndex));
        }
        for (Integer key: planByIndex.keySet()){
            planReads.add(planByIndex.get(key));
        }
        // planReads is reassigned on every call, so each call returns its own list.
        return planReads;
    }

    public List<PlanReadDto> parsePlanReads(String planData) {
        Type listType = new TypeToken<List<PlanItemDto>>(){}.getType();
        List<PlanItemDto> planItems = gson.fromJson(planData, listType);
        return planReadsFromItems(planItems);
    }

    /**
     * Each item's reads are appended in order, and their positions are not renumbered across
     * items.
     */
    public List<PlanReadDto> planReadsFromItems(List<PlanItemDto> planItems) {
        List<PlanReadDto> reads = new ArrayList<>();
        for (PlanItemDto item : planItems) {
            reads.addAll(buildPlanReads(item));
        }
        return reads;
    }

    /**
     * Returns the ascending inclusive range, e.g. (3, 5) gives [3, 4, 5]; a start above the end
     * gives an empty list.
     */
    public final ArrayList<Integer> verseRange(int verseIdStart ,int verseIdEnd) {
        ArrayList<Integer> verseIds = new ArrayList<>();
        Set<Integer> vids = new HashSet<>();
        vids.addAll(verseIds);
        for (int i= verseIdStart;i<=verseIdEnd;i++){
            vids.add(i);
        }
        verseIds.clear();
        verseIds.addAll(vids);
        Collections.sort(verseIds);
        return verseIds;
    }


    public final void loadVerseCounts() {
        verseCounts.clear();
        lastChapterIndexes.clear();
        List<CatalogBookDto> data = dataSource.getAllBibleData(PersonPre.getReadingBibleId());
        for (int i = 0;i<data.size();i++){
            CatalogBookDto bookItem = data.get(i);
            // Each book's chapters field is a JSON array. Entries with id 0 add no verse count, so
            // verseCounts holds the remaining chapters of all books, concatenated.
            CatalogVerseDto[] verses = gson.fromJson(bookItem.getChapters(), CatalogVerseDto[].class);
            int lastIndex = bookItem.getChapterCount() - 1;
            lastChapterIndexes.add(lastIndex);
            for (CatalogVerseDto veresItem :verses){
                if (veresItem.getId() != 0) {
                    verseCounts.add(veresItem.getVerses());
                }
            }
        }
    }

    public List<PlanItemDto> toPlanItems(List<PlanAddDto> bookShortData) {
        // Null or empty input returns null, not an empty list; toPlanAdds does the same.
        if (bookShortData == null || bookShortData.isEmpty()) {
            return null;
        }
        List<PlanItemDto> planItems = new ArrayList<>();
        for (PlanAddDto short2 : bookShortData) {
            PlanItemDto planItem = new PlanItemDto();
            planItem.setFb(short2.getStartB());
            planItem.setFc(short2.getStartC());
            planItem.setFv(short2.getStartVerse());
            planItem.setTb(short2.getEndB());
            planItem.setTc(short2.getEndC());
            planItem.setTv(short2.getEndVerse());
            planItems.add(planItem);
        }
        return planItems;
    }

    public List<PlanAddDto> toPlanAdds(List<PlanItemDto> planItems) {
        if (planItems == null || planItems.isEmpty()) {
            return null;
        }
        List<PlanAddDto> adds = new ArrayList<>();
        for (PlanItemDto planItem : planItems) {
            PlanAddDto planAdd = new PlanAddDto();
            planAdd.setStartB(planItem.getFb());
            planAdd.setStartC(planItem.getFc());
            planAdd.setStartVerse(planItem.getFv());
            // hasVerse is true only for a positive start verse.
            if (planItem.getFv() > 0) {
                planAdd.setHasVerse(true);
            } else {
                planAdd.setHasVerse(false);
            }
            planAdd.setEndB(planItem.getTb());
            planAdd.setEndC(planItem.getTc());
            planAdd.setEndVerse(planItem.getTv());
            adds.add(planAdd);
        }
        return adds;
    }
}
