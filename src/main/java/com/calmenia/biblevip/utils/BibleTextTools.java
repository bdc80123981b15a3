/*
 * Turns reading-plan ranges (start and end book, chapter and verse) into per-chapter PlanReadDto
 * entries that hold verse-number lists, using BibleReadDao lookups for the Bible id stored in
 * PersonPre. The constructor reads that id, records the DAO's hasSum flag, and builds per-book
 * chapter counts and per-chapter verse counts from the catalog. Callers set subList with
 * initAdapterData before calling getReadList, getReadListAll or checkReadNum, each of which
 * expands items through getReadPlanData. In non-segmented mode, subReadPosition picks the single
 * item to read. The class also estimates text length to decide on paging, and converts between
 * PlanItemDto and PlanAddDto.
 */
package com.calmenia.biblevip.utils;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.bibletools.BibleNumTools;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.httplib.dto.CatalogBookDto;
import com.calmenia.httplib.dto.CatalogVerseDto;
import com.calmenia.httplib.dto.PlanAddDto;
import com.calmenia.httplib.dto.PlanItemDto;
import com.calmenia.httplib.dto.PlanReadDto;
import com.calmenia.httplib.dto.bible.VersesDto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BibleTextTools {


    /**
     * Result of bibleReadDao.hasSum for the Bible id read at construction; getReadPlanDataS passes
     * it to NumSetUtils when converting positions.
     */
    private boolean hasSum = false;
    /**
     * Verse count of each catalog chapter whose id is non-zero, in catalog order; filled by
     * initVerseArray.
     */
    private List<Integer> verseArrays =  new ArrayList<>();
    /**
     * One entry per book, holding its chapter count minus one; initVerseArray appends to it.
     */
    private List<Integer> chapterArrays =  new ArrayList<>();
    /**
     * Per-book chapter count, reduced by one when the book's hasSum flag is 1.
     */
    private List<Integer> bookChapters;//得到所有章节的大小和顺序。
    /**
     * Plan items being read; the read methods iterate it without a null check, so initAdapterData
     * must run first.
     */
    public List<PlanItemDto> subList;
    public List<PlanReadDto> readDtos;
    /**
     * When true, getReadList expands every item in subList; otherwise it expands only the item at
     * subReadPosition.
     */
    public boolean isDuan = false;
    public Gson gson = new Gson();
    /**
     * getReadPlanDataS replaces this for each chapter, so it holds the last verse list built.
     */
    public ArrayList<Integer> verse;
    public BibleReadDao bibleReadDao = new BibleReadDao();
    public String bibleid;

    public BibleTextTools() {
        // The id is cached here, but several methods below call PersonPre.getReadingBibleId()
        // again on each use, so they follow a later change of the id while the catalog arrays
        // built here do not.
        bibleid = PersonPre.getReadingBibleId();
        hasSum = bibleReadDao.hasSum(bibleid);//判断是否是统总计数据库
        numTools = new BibleNumTools();
        getAllCalculateData();
        initVerseArray();
    }

    private void getAllCalculateData(){
        bookChapters = new ArrayList<>();
        List<CatalogBookDto>  catalogs =  bibleReadDao.getAllBibleData(PersonPre.getReadingBibleId()) ;
        for(CatalogBookDto b : catalogs) {
            // Example: a book with chapter count 51 and hasSum 1 contributes 50; with hasSum 0 it
            // contributes 51.
            if(b.getHasSum() == 1){
                bookChapters.add(b.getChapterCount()-1);
            }else bookChapters.add(b.getChapterCount());
        }
    }

    public BibleNumTools numTools ;

    /**
     * Delegates to a new BibleNumTools; the result is the number of consecutive chapter positions
     * getReadPlanData walks for the item.
     */
    private int getAllChapterOrVerse(PlanItemDto dto){
        BibleNumTools tools = new BibleNumTools();
        return tools.countPlanChapters(dto);
    }

    // 按空格和句末标点粗略统计词数
    private int getWord(String text){
        int a = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if(c==' ')a++;
            // A run of end marks counts once, and a mark at index 0 is never counted. Example: in
            // "Hi!! ok." the first '!' adds 1, the second is skipped because it follows '!', the
            // space adds 1 and the final '.' adds 1, giving 3.
            if((c == '.' || c == '!' || c=='?') && i>0){
                if(text.charAt(i-1) != '.' && text.charAt(i-1) != '?'&& text.charAt(i-1) != '!')a++;
            }
        }
        return a;
    }

    /**
     * Concatenates chapter text for every read entry of every plan item. It returns true once the
     * total passes 5000 characters for a Chinese-language Bible, or 5000 counted words for any
     * other language.
     */
    public boolean checkReadNum(){
        boolean needPage = false;
        String bibleId = PersonPre.getReadingBibleId();
        bibleReadDao.isNc(bibleId);
        String textB = "";
        for(PlanItemDto d : subList){
            List<PlanReadDto> readList = getReadPlanData(d);
            for (PlanReadDto pd : readList){
                // textB keeps growing across all items, so the limit applies to the whole plan
                // rather than to one chapter; the language check below runs once per chapter.
                textB += numTools.getChapterText(bibleId,pd.getBookId(),pd.getChapterId());
                boolean j =JudgeUtils.isChinese(bibleReadDao.getBibleSum(bibleId).getLanguage());
                if(j){
                    //中文
                    if(textB.length() > 5000){
                        needPage = true;
                        // Leaves only the inner loop; the outer loop goes on to the next item, and
                        // needPage stays true.
                        break;
                    }
                }else {
                    if(getWord(textB) > 5000){
                        needPage = true;
                        break;
                    }
                }
            }
        }
        return needPage;
    }

    public List<PlanReadDto> getReadList(){
        List<PlanReadDto> list = new ArrayList<>();
        if(isDuan){
            for(PlanItemDto d : subList){
                list.addAll(getReadPlanData(d));
            }
        }else {
            // A subReadPosition at or past the end gives an empty list instead of an exception.
            if (subReadPosition < subList.size()) {
                list.addAll(getReadPlanData(subList.get(subReadPosition)));
            }
        }
        return list;
    }

    /**
     * Unlike getReadListAll, this overload sorts the merged result by PlanReadDto's natural
     * ordering.
     */
    public List<PlanReadDto> getReadPlanData(List<PlanItemDto> data){
        List<PlanReadDto> list = new ArrayList<>();
        for(PlanItemDto d : data){
            list.addAll(getReadPlanData(d));
        }
        Collections.sort(list);
        return list;
    }

    public Map<Integer,PlanReadDto> map;
    public int subReadPosition = 0;

    private List<PlanReadDto> getLongReadList(){
        List<PlanReadDto> list = new ArrayList<>();
        if (subReadPosition < subList.size()) {
            list = getReadPlanData(subList.get(subReadPosition));
        }
        return list;
    }

    /**
     * When the last visible index plus one equals the visible item count, it advances
     * subReadPosition by one and fetches that item's entries.
     */
    public void onScrolledListener(BGARecyclerViewAdapter<PlanReadDto> adapter,int lastVisibleItem,int visibleItemCount){
        if (lastVisibleItem + 1 == visibleItemCount) {
            subReadPosition++;
            List<PlanReadDto> list = getLongReadList();
            if(list != null && !list.isEmpty()) {
                for(PlanReadDto d : list){
                }
            }
        }
    }


    /**
     * Maps one plan item's start and end book/chapter to DAO positions, adjusted through
     * NumSetUtils with hasSum, and builds an entry for every position between them, inclusive.
     * Verse lists are filled only at the edges. A single chapter gets Fv..Tv, capped at its verse
     * count. The first chapter gets Fv to its end, or to Tv when start and end book/chapter match.
     * The last chapter gets 1..Tv only when Tv is below its verse count. Middle chapters, and
     * edges whose bound is zero, keep an empty list.
     */
    private List<PlanReadDto> getReadPlanDataS(PlanItemDto dto) {
        // Both fields are replaced on every call, so after getReadPlanDataShow they hold only the
        // last item's results.
        map = new LinkedHashMap<>();
        readDtos = new ArrayList<>();

        int f = NumSetUtils.getBeforeNum(hasSum,bibleReadDao.getPosition(PersonPre.getReadingBibleId(), dto.getFb(), dto.getFc()));
        int t = NumSetUtils.getBeforeNum(hasSum,bibleReadDao.getPosition(PersonPre.getReadingBibleId(), dto.getTb(), dto.getTc()));
        for (int i = f; i <= t; i++){
            VersesDto ver = bibleReadDao.getPositionData(PersonPre.getReadingBibleId(), NumSetUtils.getLastNum(hasSum,i));
            int vs = numTools.countChapterVerses(bibleid,ver.getBid(),ver.getCid());
            verse = new ArrayList<>();
            if (f==t){
                int t1 = dto.getFv();
                int t2 = dto.getTv();
                if(t1>0 && t2>0){
                    // Example: Fv 3 and Tv 40 in a 31-verse chapter gives verses 3..31, while Tv
                    // 10 gives 3..10.
                    verse = t2 >vs ? getVerseList(t1,vs) : getVerseList(t1,t2);
                }
            }else if(i==f){
                int t1 = dto.getFv();
                int t2;

                if(dto.getFb() == dto.getTb() && dto.getFc() == dto.getTc()) t2 = dto.getTv();
                else t2 = vs;
                if (t1 != 0) {
                    verse = t2 >vs ? getVerseList(t1,vs) : getVerseList(t1,t2);
                }
            }else if(i==t){
                int t2 = dto.getTv();
                if (t2 != 0 && t2 < vs) {
                    verse = getVerseList(1,t2);
                }
            }else {
                dto.getTv();
            }
            // Keyed by absolute position, so the insertion-ordered map returns entries in
            // ascending position order.
            map.put(i, new PlanReadDto(ver.getBid(), ver.getCid(),verse,i));
        }
        for (Integer i : map.keySet()){
            readDtos.add(map.get(i));
        }
        return readDtos;
    }

    /**
     * Parses a JSON array of plan items with Gson, then delegates to the list overload.
     */
    public List<PlanReadDto> getReadPlanDataShow(String json){
        List<PlanItemDto> readDetail = gson.fromJson(json, new TypeToken<List<PlanItemDto>>() {
        }.getType());
        return getReadPlanDataShow(readDetail);
    }

    public List<PlanReadDto> getReadPlanDataShow(List<PlanItemDto> datas) {
        List<PlanReadDto> list = new ArrayList<>();
        for(PlanItemDto d : datas){
            list.addAll(getReadPlanDataS(d));
        }
        // Sorting runs after all items are merged, so entries from overlapping items are kept side
        // by side rather than combined.
        Collections.sort(list);
        return list;
    }

    /**
     * Same expansion as getReadList in segmented mode, but it ignores isDuan and does not sort.
     */
    public List<PlanReadDto> getReadListAll() {
        List<PlanReadDto> list = new ArrayList<>();
        for(PlanItemDto d : subList){
            list.addAll(getReadPlanData(d));
        }
        return list;
    }

    /**
     * Expands one plan item into consecutive chapter entries, starting at the DAO position of its
     * start book/chapter and stepping one position per entry, for the count from
     * countPlanChapters. The first entry starts at Fv, or at verse 1 when Fv is 0. The last entry
     * ends at Tv, or at the chapter's verse count when Tv is 0. Every other entry spans its full
     * chapter. A count of zero or less gives an empty list.
     */
    public List<PlanReadDto> getReadPlanData(PlanItemDto dto) {
        List<PlanReadDto> list = new ArrayList<>();

        Map<Integer,PlanReadDto> map = new LinkedHashMap<>();

        int all = getAllChapterOrVerse(dto);
        int ffffff = bibleReadDao.getPosition(PersonPre.getReadingBibleId(),dto.getFb(),dto.getFc());

        for (int i = 0; i < all ;i++, ffffff++){
            VersesDto ver = bibleReadDao.getPositionBookChapter(PersonPre.getReadingBibleId(), ffffff);
            int t1;
            int t2;
            if(i == 0){
                int top = dto.getFv();
                if(top == 0){
                    t1 = 1;
                }
                else {
                    t1 = top;
                }
            }else {
                t1 = 1;
            }
            // Example: a count of 2 with Fv 5 and Tv 0 gives the start chapter from verse 5 to its
            // end, then the next chapter in full; with a count of 1, both rules apply to one
            // entry, giving Fv..Tv.
            if(i == all-1){
                int bom = dto.getTv();
                if(bom == 0){
                    t2 = numTools.countChapterVerses(bibleid,ver.getBid(),ver.getCid());
                }
                else {
                    t2 = bom;
                }
            }else {
                t2 = numTools.countChapterVerses(bibleid,ver.getBid(),ver.getCid());
            }
            // The loop index i is both the map key and the entry's fourth argument, so it restarts
            // at 0 for each item, unlike getReadPlanDataS, which uses the absolute position.
            map.put(i,new PlanReadDto(ver.getBid(), ver.getCid(),getVerseList(t1,t2),i));
        }
        for (Integer i : map.keySet()){
            list.add(map.get(i));
        }
        return list;
    }

    /**
     * Copies the element references into a new list, so later changes to the caller's list do not
     * affect subList; subReadPosition is left unchanged.
     */
    public void initAdapterData(List<PlanItemDto> data){
        subList = new ArrayList<>();
        for (int i = 0; i<data.size() ; i++){
            PlanItemDto d = data.get(i);
            subList.add(d);
        }
    }

    /**
     * verseArrays is cleared first, but chapterArrays is only appended to, so repeated calls add
     * another entry per book.
     */
    private void initVerseArray() {
        verseArrays.clear();
        List<CatalogBookDto>  catalogs =  bibleReadDao.getAllBibleData(PersonPre.getReadingBibleId()) ;
        for(CatalogBookDto c : catalogs){
            // Each book's chapters value is a JSON array of chapter records carrying an id and a
            // verse count.
            CatalogVerseDto[] chapter = gson.fromJson(c.getChapters(),CatalogVerseDto[].class);
            int p = c.getChapterCount()-1;
            chapterArrays.add(p);
            for (CatalogVerseDto ch : chapter){
                if(ch.getId() != 0){
                    verseArrays.add(ch.getVerses());
                }
            }
        }
    }

    /**
     * Returns the inclusive ascending range count..max, or an empty list when count exceeds max.
     * Example: (3, 6) gives [3, 4, 5, 6].
     */
    private ArrayList<Integer> getVerseList(int count,int max){
        ArrayList<Integer> a = new ArrayList<>();
        Set<Integer> sc = new HashSet<>();
        sc.addAll(a);
        for (int i =count; i<=max;i++){
            sc.add(i);
        }
        a.clear();
        a.addAll(sc);
        Collections.sort(a);
        return a;
    }

    public void setSubReadPosition(int subReadPosition){
        this.subReadPosition = subReadPosition;
    }

    /**
     * Copies each item's from/to fields into start/end fields and sets hasVerse only when the
     * start verse is positive; null or empty input returns null, not an empty list.
     */
    public List<PlanAddDto> onPlanItemToPlanAdd(List<PlanItemDto> data){
        List<PlanAddDto> list = null;
        if(data != null && !data.isEmpty()){
            list = new ArrayList<>();
            for(PlanItemDto d : data){
                PlanAddDto plan = new PlanAddDto();
                plan.setStartB(d.getFb());
                plan.setStartC(d.getFc());
                plan.setStartVerse(d.getFv());
                if(d.getFv()>0){
                    plan.setHasVerse(true);
                }else plan.setHasVerse(false);
                plan.setEndB(d.getTb());
                plan.setEndC(d.getTc());
                plan.setEndVerse(d.getTv());
                list.add(plan);
            }
        }
        return list;
    }

    /**
     * Reverse of onPlanItemToPlanAdd: hasVerse is not carried back, and null or empty input again
     * returns null.
     */
    public List<PlanItemDto> onPlanAddToPlanItem(List<PlanAddDto> data){
        List<PlanItemDto> list = null;
        if(data != null && !data.isEmpty()){
            list = new ArrayList<>();
            for(PlanAddDto d : data){
                PlanItemDto plan = new PlanItemDto();
                plan.setFb(d.getStartB());
                plan.setFc(d.getStartC());
                plan.setFv(d.getStartVerse());
                plan.setTb(d.getEndB());
                plan.setTc(d.getEndC());
                plan.setTv(d.getEndVerse());
                list.add(plan);
            }
        }
        return list;
    }

}
