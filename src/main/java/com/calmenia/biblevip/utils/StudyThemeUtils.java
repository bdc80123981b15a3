/*
 * Turns Bible reading-plan ranges into display text and collapses duplicate ranges, using book and
 * chapter data for the current reading Bible. The constructor loads book short names, full names,
 * a flat per-chapter verse-count table and last-chapter indexes, then resets the working lists.
 * setPlanList and setPlanItemList each make two passes over their input. Both passes load a
 * range's bounds into the shared sb..ev and psb..pev fields before isExactMatch and the merge
 * methods read them, so those assignments must come first. Ranges are compared as packed integers
 * from getBCV2Int.
 */
package com.calmenia.biblevip.utils;

import com.google.gson.Gson;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.httplib.dto.CatalogBookDto;
import com.calmenia.httplib.dto.CatalogVerseDto;
import com.calmenia.httplib.dto.PlanAddDto;
import com.calmenia.httplib.dto.PlanItemDto;
import com.calmenia.httplib.dto.PlanReadDto;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class StudyThemeUtils {
    /**
     * Field initializers run before this body, so bibleReadDao and the lists are ready here even
     * though they are declared below it.
     */
    public StudyThemeUtils() {
        List<CatalogBookDto> catalogBookDtos = bibleReadDao.getAllBibleData(PersonPre.getReadingBibleId());
        bookNameMinList = new ArrayList<>();
        for (CatalogBookDto catalogBookDto : catalogBookDtos) {
            bookNameMinList.add(catalogBookDto.getNameMin());
        }
        nameList.addAll(bibleReadDao.getAllBookName(PersonPre.getReadingBibleId()));
        initVerseArray();
        initQcList();
    }
    public BibleReadDao bibleReadDao = new BibleReadDao();
    /**
     * Indexed by book number minus one; getBibleText and planToText append the chapter directly to
     * these names with no space.
     */
    private List<String> bookNameMinList;
    private List<String> nameList = new ArrayList<>();
    /**
     * One verse count per chapter, with all books laid end to end in book order; getVerse indexes
     * it through a position from the dao.
     */
    private List<Integer> verseArrays = new ArrayList<>();
    /**
     * Holds chapterCount - 1 for each book, in book order.
     */
    private List<Integer> chapterArrays = new ArrayList<>();
    public List<PlanAddDto> qcList;
    public List<PlanItemDto> planItemDto;
    /**
     * Input indices already appended by onAddNewItem during the current pass; initQcList empties
     * it.
     */
    private List<Integer> keyList;
    public Gson gson = new Gson();
    /**
     * Scratch bounds of the range being placed (s) and of the stored range it is compared with
     * (p); isExactMatch and the merge methods take no arguments and read these fields instead.
     */
    public int sb, sc, sv;
    public int eb, ec, ev;
    public int psb, psc, psv;
    public int peb, pec, pev;
    /**
     * Returns the current list as it stands, without rebuilding it from qcList as getPlanList
     * does.
     */
    public List<PlanItemDto> getIosPlanList() {
        return planItemDto;
    }
    public List<PlanItemDto> getPlanList() {
        // Replaces the field, copying start bounds to F and end bounds to T for each qcList entry.
        planItemDto = new ArrayList<>();
        for (PlanAddDto qcListCl : qcList) {
            int startBook = qcListCl.getStartB();
            int startChapter = qcListCl.getStartC();
            int startVerse = qcListCl.getStartVerse();
            int endBook = qcListCl.getEndB();
            int endChapter = qcListCl.getEndC();
            int endVerse = qcListCl.getEndVerse();
            PlanItemDto planItemDto_temp = new PlanItemDto();
            planItemDto_temp.setFb(startBook);
            planItemDto_temp.setFc(startChapter);
            planItemDto_temp.setFv(startVerse);
            planItemDto_temp.setTb(endBook);
            planItemDto_temp.setTc(endChapter);
            planItemDto_temp.setTv(endVerse);
            planItemDto.add(planItemDto_temp);
        }
        return planItemDto;
    }
    public List<PlanAddDto> getQcList() {
        return qcList;
    }
    /**
     * 拼起来的经文
     */
    public String changeText(PlanReadDto planReadDto) {
        String bookName = "";
        // Returns an empty string when no names are loaded or the book id is below 1.
        if (!nameList.isEmpty()) {
            if (planReadDto.getBookId() >= 1) {
                bookName = nameList.get(planReadDto.getBookId() - 1) + " " + planReadDto.getChapterId();
                if (planReadDto.getVerseIds() != null && !planReadDto.getVerseIds().isEmpty()) {
                    // The set drops repeated verse ids before they are formatted, e.g. [5, 5, 7]
                    // becomes two ids; HashSet gives no ordering.
                    HashSet<Integer> concentratedDate = new HashSet<>(planReadDto.getVerseIds());
                    List<Integer> List_verseIds = new ArrayList<>(concentratedDate);
                    String verseText=TextChangeUtils.resetVerse(List_verseIds);
                    bookName += ":" + verseText;
                }
            }
        }
        return bookName;
    }
    public String getBibleText(PlanAddDto cl) {
        String name = "";
        if (cl.isHasVerse()) {
            // An end verse of 0 or below means the chapter's last verse, and a start of 0 or below
            // means verse 1. With book 1, chapter 2 and both verses 0, a chapter of 25 verses
            // gives the short name + "2:1-25".
            int endVerse = cl.getEndVerse() > 0 ? cl.getEndVerse() : getVerse(cl.getEndB(), cl.getEndC());
            int startVerse = cl.getStartVerse() > 0 ? cl.getStartVerse() : 1;
            if (cl.getStartB() == cl.getEndB()) {
                if (cl.getStartC() == cl.getEndC()) {
                    if (startVerse == endVerse) {
                        name = bookNameMinList.get(cl.getStartB() - 1) + cl.getStartC() + ":" + startVerse;
                    } else {
                        name = bookNameMinList.get(cl.getStartB() - 1) + cl.getStartC() + ":" + startVerse + "-" + endVerse;
                    }
                } else {
                    name = bookNameMinList.get(cl.getStartB() - 1) + cl.getStartC() + ":" + startVerse + "-" + cl.getEndC() + ":" + endVerse;
                }
            } else {
                // An end book of 0 in the verse case keeps only the start reference.
                if (cl.getEndB() == 0){
                    name = bookNameMinList.get(cl.getStartB() - 1) + cl.getStartC() + ":" + startVerse;
                }else {
                    String name1 = bookNameMinList.get(cl.getStartB() - 1) + cl.getStartC() + ":" + startVerse;
                    String name2 = bookNameMinList.get(cl.getEndB() - 1) + cl.getEndC() + ":" + endVerse;
                    name = name1 + "-" + name2;
                }
            }
        }else{
            // Without verses the text shows chapters only, e.g. the same book for chapters 3 to 5
            // gives the short name + "3-5".
            if (cl.getStartB() == cl.getEndB()) {
                if (cl.getStartC() == cl.getEndC()) {
                    name = bookNameMinList.get(cl.getStartB() - 1) + cl.getStartC();
                } else {
                    name = bookNameMinList.get(cl.getStartB() - 1) + cl.getStartC() + "-" + cl.getEndC() ;
                }
            } else {
                String name1 = bookNameMinList.get(cl.getStartB() - 1) + cl.getStartC();
                String name2 = bookNameMinList.get(cl.getEndB() - 1) + cl.getEndC();
                name = name1 + "-" + name2 ;
            }

        }
        return name;
    }
    public int getVerse(int bookNumber, int chapterNumber) {//获取最大节数
        int position = bibleReadDao.getPosition(PersonPre.getReadingBibleId(), bookNumber, chapterNumber);
        // Returns 0 when no valid index is found.
        int index = NumSetUtils.getBeforeNum(true, position);
        if (index >= 0) {
            return verseArrays.get(index);
        } else {
            return 0;
        }
    }
    private void initVerseArray() {
        verseArrays.clear();
        List<CatalogBookDto> books = bibleReadDao.getAllBibleData(PersonPre.getReadingBibleId());
        for (int i = 0; i < books.size(); i++) {
            CatalogBookDto catalogBookDto = books.get(i);
            // Each book's chapters are stored as a JSON array; entries with id 0 are skipped, so
            // they add nothing to verseArrays.
            CatalogVerseDto[] verseDTOList = gson.fromJson(catalogBookDto.getChapters(), CatalogVerseDto[].class);
            int chapterIndex = catalogBookDto.getChapterCount() - 1;
            chapterArrays.add(chapterIndex);
            for (CatalogVerseDto verseDTO : verseDTOList) {
                int id = verseDTO.getId();
                if (id != 0) {
                    verseArrays.add(verseDTO.getVerses());
                }
            }
        }
    }

    public void initQcList(){
        // Also replaces planItemDto, so running either dedup pass clears the results of the other
        // list type.
        qcList = new ArrayList<>();
        keyList = new ArrayList<>();
        planItemDto = new ArrayList<>();
    }
    /**
     * Entries are placed one by one. An input whose start and end both equal those of a stored
     * range is merged into it; any other input is appended. keyList is not cleared on entry, so
     * after an earlier call, inputs whose index it still records are not appended.
     */
    public void setPlanList(List<PlanAddDto> plan) {
        for (int i = 0; i < plan.size(); i++) {
            PlanAddDto values = plan.get(i);
            sb = values.getStartB();
            sc = values.getStartC();
            sv = values.getStartVerse();
            eb = values.getEndB();
            ec = values.getEndC();
            ev = values.getEndVerse();
            if (qcList.isEmpty()) {//最开始添加这些
                onAddNewItem(i, values);
            } else {
                boolean isAdd = false;
                for (int j = 0; j < qcList.size(); j++) {//看看有没有重合的
                    PlanAddDto qc = qcList.get(j);
                    psb = qc.getStartB();
                    psc = qc.getStartC();
                    psv = qc.getStartVerse();
                    peb = qc.getEndB();
                    pec = qc.getEndC();
                    pev = qc.getEndVerse();
                    // Every stored range is checked, so a duplicate of several stored ranges is
                    // merged into each of them.
                    if (isExactMatch()) {
                        mergePlanAddRange(qc);
                        isAdd = true;
                    }
                }
                if (!isAdd) {
                    onAddNewItem(i, values);
                }
            }
        }
        // The second pass re-runs the same placement over the first pass's output with fresh
        // lists.
        doDQcList();
    }

    /**
     * Works like setPlanList on PlanItemDto fields, with F as the start and T as the end, filling
     * planItemDto.
     */
    public void setPlanItemList(List<PlanItemDto> plan) {
        for (int i = 0; i < plan.size(); i++) {
            PlanItemDto values = plan.get(i);
            sb = values.getFb();
            sc = values.getFc();
            sv = values.getFv();
            eb = values.getTb();
            ec = values.getTc();
            ev = values.getTv();
            if (planItemDto.isEmpty()) {//最开始添加这些
                onAddNewItem(i, values);
            } else {
                boolean isAdd = false;
                for (int j = 0; j < planItemDto.size(); j++) {//看看有没有重合的
                    PlanItemDto qc = planItemDto.get(j);
                    psb = qc.getFb();
                    psc = qc.getFc();
                    psv = qc.getFv();
                    peb = qc.getTb();
                    pec = qc.getTc();
                    pev = qc.getTv();
                    if (isExactMatch()) {
                        mergePlanItemRange(qc);
                        isAdd = true;
                    }
                }
                if (!isAdd) {
                    onAddNewItem(i, values);
                }
            }
        }
        deduplicatePlanItems();
    }

    private void doDQcList(){//第二步，在去重复
        List<PlanAddDto> list=new ArrayList<>(qcList);
        // The copy keeps the first-pass results alive while initQcList empties the lists they came
        // from.
        initQcList();
        for (int i = 0; i < list.size(); i++) {
            PlanAddDto values = list.get(i);
            sb = values.getStartB();
            sc = values.getStartC();
            sv = values.getStartVerse();
            eb = values.getEndB();
            ec = values.getEndC();
            ev = values.getEndVerse();
            if (qcList.isEmpty()) {//最开始添加这些
                onAddNewItem(i, values);
            } else {
                boolean isAdd = false;
                for (int j = 0; j < qcList.size(); j++) {//看看有没有重合的
                    PlanAddDto qc = qcList.get(j);
                    psb = qc.getStartB();
                    psc = qc.getStartC();
                    psv = qc.getStartVerse();
                    peb = qc.getEndB();
                    pec = qc.getEndC();
                    pev = qc.getEndVerse();
                    if (isExactMatch()) {
                        mergePlanAddRange(qc);
                        isAdd = true;
                    }
                }
                if (!isAdd) {
                    onAddNewItem(i, values);
                }
            }
        }
    }
    private void deduplicatePlanItems(){//第二步，在去重复
        List<PlanItemDto> list=new ArrayList<>(planItemDto);
        initQcList();
        for (int i = 0; i < list.size(); i++) {
            PlanItemDto values = list.get(i);
            sb = values.getFb();
            sc = values.getFc();
            sv = values.getFv();
            eb = values.getTb();
            ec = values.getTc();
            ev = values.getTv();
            if (planItemDto.isEmpty()) {//最开始添加这些
                onAddNewItem(i, values);
            } else {
                boolean isAdd = false;
                for (int j = 0; j < planItemDto.size(); j++) {//看看有没有重合的
                    PlanItemDto qc = planItemDto.get(j);
                    psb = qc.getFb();
                    psc = qc.getFc();
                    psv = qc.getFv();
                    peb = qc.getTb();
                    pec = qc.getTc();
                    pev = qc.getTv();
                    if (isExactMatch()) {
                        mergePlanItemRange(qc);
                        isAdd = true;
                    }
                }
                if (!isAdd) {
                    onAddNewItem(i, values);
                }
            }
        }
    }
    /**
     * Widens the stored range to cover both ranges by comparing packed positions: stored
     * 1:2:5-1:2:10 merged with 1:2:3-1:2:12 becomes 1:2:3-1:2:12. On a tie the same bounds are
     * written back, and the stored object itself is changed.
     */
    private void mergePlanAddRange(PlanAddDto qc) {
        int qcStart = getBCV2Int(psb, psc, psv);
        int qcEnd = getBCV2Int(peb, pec, pev);
        int start = getBCV2Int(sb, sc, sv);
        int end = getBCV2Int(eb, ec, ev);
        if (Math.min(qcStart, start) == start) {
            qc.setStartB(sb);
            qc.setStartC(sc);
            qc.setStartVerse(sv);
        }
        if (Math.max(qcEnd, end) == end) {
            qc.setEndB(eb);
            qc.setEndC(ec);
            qc.setEndVerse(ev);
        }
    }
    private void mergePlanItemRange(PlanItemDto qc) {
        int qcStart = getBCV2Int(psb, psc, psv);
        int qcEnd = getBCV2Int(peb, pec, pev);
        int start = getBCV2Int(sb, sc, sv);
        int end = getBCV2Int(eb, ec, ev);
        if (Math.min(qcStart, start) == start) {
            qc.setFb(sb);
            qc.setFc(sc);
            qc.setFv(sv);
        }
        if (Math.max(qcEnd, end) == end) {
            qc.setTb(eb);
            qc.setTc(ec);
            qc.setTv(ev);
        }
    }
    /**
     * keyList check skips an index already recorded in this pass, so one input is appended at most
     * once.
     */
    private void onAddNewItem(int i, PlanAddDto values) {
        if (keyList.isEmpty()) {//如果为空，就保存
            keyList.add(i);
            qcList.add(values);
        } else {//添加非相同的点
            boolean isAdd = false;
            for (int key : keyList) {
                if (key == i) {
                    isAdd = true;
                }
            }
            if (!isAdd) {
                keyList.add(i);
                qcList.add(values);
            }
        }
    }
    private void onAddNewItem(int i, PlanItemDto values) {
        if (keyList.isEmpty()) {//如果为空，就保存
            keyList.add(i);
            planItemDto.add(values);
        } else {//添加非相同的点
            boolean isAdd = false;
            for (int key : keyList) {
                if (key == i) {
                    isAdd = true;
                }
            }
            if (!isAdd) {
                keyList.add(i);
                planItemDto.add(values);
            }
        }
    }

    private boolean isOverlapping() {
        int pStart = getBCV2Int(psb, psc, psv);
        int pEnd = getBCV2Int(peb, pec, pev);
        int start = getBCV2Int(sb, sc, sv);
        int end = getBCV2Int(eb, ec, ev);
        if (peb == 0 && pec == 0 && pev == 0) {
            return false;
        }

        boolean isStartInRange = start >= pStart && start <= pEnd;
        boolean isEndInRange = end >= pStart && end <= pEnd;
        boolean isRangeInRange = end <= pStart && end >= pEnd;
        boolean isRangeInRange2 = start <= pStart && end >= pEnd;
        boolean isyuanjvIn = (peb == 0 && pec == 0 && pev == 0) &&
                (start >= pStart || start <= pStart);
        return isStartInRange || isEndInRange || isRangeInRange || isRangeInRange2 || isyuanjvIn;
    }
    /**
     * Matches only when both packed start and packed end are equal. A stored range whose end book,
     * chapter and verse are all 0 never matches, so such entries stay separate.
     */
    private boolean isExactMatch() {
        int pStart = getBCV2Int(psb, psc, psv);
        int pEnd = getBCV2Int(peb, pec, pev);
        int start = getBCV2Int(sb, sc, sv);
        int end = getBCV2Int(eb, ec, ev);
        if (peb == 0 && pec == 0 && pev == 0) {
            return false;
        }
        boolean isRangeInRange = start == pStart && end == pEnd;

        return isRangeInRange;
    }
    private boolean isAdjacent() {
        int MaxVerseCount=getVerse(peb, pec);
        if (peb == 0 && pec == 0 && pev == 0) {
            return false;
        }
        if (sv==0&&ev==0&&psv==0&&pev==0){
            if (sb == peb){
                if (sc==psc-1){
                    return true;
                }else if (sc==psc+1){
                    return true;
                }
            }else{
                if (chapterArrays.get(peb-1)==pec){
                    if ((sb==peb+1)||(sb==peb-1)){
                        return true;
                    }
                }
            }
        }else if (pev<0||pev==MaxVerseCount){
            if (sb==peb){
                if (sc==pec+1&&sv==1){
                    return true;
                }
            }else{
                if (chapterArrays.get(peb-1)==pec){
                    if ((sb==peb+1)&&(sc==1)&&(sv==1)){
                        return true;
                    }
                }
            }
        }else {
            if (sb==peb){
                if (sc==pec) {
                    if (sv == pev + 1) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Packs the position as book digits, then a 3-digit chapter, then a 3-digit verse. Book 1,
     * chapter 2, verse 5 gives 1002005, and book 40, chapter 12, verse 130 gives 40012130. Packed
     * values keep reading order while chapter and verse stay below 1000.
     */
    private int getBCV2Int(int book, int chapter, int verse) {
        String all = "";
        all += book;
        String bookChangeString;
        if (chapter < 10) {
            bookChangeString = "00" + chapter;
        } else if (chapter < 100) {
            bookChangeString = "0" + chapter;
        } else {
            bookChangeString = chapter + "";
        }
        all += bookChangeString;
        String verseChange;
        // A negative verse stands for the chapter's last verse, so it is replaced by the count
        // from getVerse before packing.
        if (verse < 0) {
            verse = getVerse(book, chapter);
        }
        if (verse < 10) {
            verseChange = "00" + verse;
        } else if (verse < 100) {
            verseChange = "0" + verse;
        } else {
            verseChange = verse + "";
        }
        all += verseChange;
        return Integer.parseInt(all);
    }

    public String planToText(PlanItemDto plan){
        String finalText;
        int startB, startC, startVerse;
        int endB, endC, endVerse;
        startB = plan.getFb();
        startC = plan.getFc();
        startVerse = plan.getFv();
        endB = plan.getTb();
        endC = plan.getTc();
        endVerse = plan.getTv();
        // Verses are shown only when both are positive; if either is 0 or negative the text falls
        // back to chapters.
        boolean outByChapter = startVerse > 0 && endVerse > 0;
        if (outByChapter) {
            if (startB == endB) {
                // Within one book the chapter is repeated even when start and end share it, e.g.
                // chapter 2 verses 1 to 5 gives the short name + "2:1-2:5".
                finalText = bookNameMinList.get(startB - 1) + startC + ":" + startVerse + "-" + endC + ":" + endVerse;

            } else {
                String name1 = bookNameMinList.get(startB - 1) + startC + ":" + startVerse;
                String name2 = bookNameMinList.get(endB - 1) + endC + ":" + endVerse;
                finalText = name1 + "-" + name2;
            }
        } else {
            if (startB == endB) {
                if (startC == endC) {
                    finalText = bookNameMinList.get(startB - 1) + startC;
                } else {
                    finalText = bookNameMinList.get(startB - 1) + startC + "-" + endC;
                }
            } else {
                String name1 = bookNameMinList.get(startB - 1) + startC;
                String name2 = bookNameMinList.get(endB - 1) + endC;
                finalText = name1 + "-" + name2;
            }
        }
        return finalText;
    }
}
