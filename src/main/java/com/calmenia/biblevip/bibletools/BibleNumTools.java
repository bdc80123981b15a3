/*
 * Counts the chapters and verses a plan range covers and reads a chapter's verse texts through the
 * local Bible DAO. The count methods always query the translation currently being read, taken from
 * preferences. The chapter methods take an explicit Bible id.
 */
package com.calmenia.biblevip.bibletools;

import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.httplib.dto.PlanAddDto;
import com.calmenia.httplib.dto.PlanItemDto;
import com.calmenia.httplib.dto.bible.VersesDto;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BibleNumTools {

    public BibleReadDao bibleReadDao;

    public BibleNumTools() {
        bibleReadDao = new BibleReadDao();
    }

    /**
     * Counts distinct book/chapter pairs among the verses the DAO returns, so a chapter counts
     * once however many of its verses fall inside. No verse bounds are passed to the query.
     */
    public int countPlanChapters(PlanAddDto planAdd) {
        int fb = planAdd.getStartB();
        int fc = planAdd.getStartC();
        int tb = planAdd.getEndB();
        int tc = planAdd.getEndC();

        String bibleId = PersonPre.getReadingBibleId();
        List<VersesDto> verses = bibleReadDao.getPlanVerses(bibleId, fb, tb, fc, tc);
        Set<String> chapterSet = new HashSet<>();
        for (VersesDto v : verses) {
            chapterSet.add(v.getBid() + "_" + v.getCid());
        }
        return chapterSet.size();
    }

    /**
     * The same count for a plan item's book/chapter range.
     */
    public int countPlanChapters(PlanItemDto planItem) {
        // Copies only the start and end book and chapter; the item's verse bounds play no part.
        PlanAddDto planAdd = new PlanAddDto();
        planAdd.setStartB(planItem.getFb());
        planAdd.setStartC(planItem.getFc());
        planAdd.setEndB(planItem.getTb());
        planAdd.setEndC(planItem.getTc());
        return countPlanChapters(planAdd);
    }

    /**
     * Unlike the chapter count, this query also passes the start and end verse, and the result is
     * the number of verse rows returned.
     */
    public int countPlanVerses(PlanAddDto planAdd) {
        int fb = planAdd.getStartB();
        int fc = planAdd.getStartC();
        int fv = planAdd.getStartVerse();
        int tb = planAdd.getEndB();
        int tc = planAdd.getEndC();
        int tv = planAdd.getEndVerse();

        String bibleId = PersonPre.getReadingBibleId();
        List<VersesDto> verses = bibleReadDao.getPlanVerses(bibleId, fb, tb, fc, tc, fv, tv);
        return verses.size();
    }

    public List<String> getChapterContents(String bibleId, int bookId, int chapterId) {
        return bibleReadDao.getChapterContents(bibleId, bookId, chapterId);
    }

    /**
     * The chapter's verse texts joined into one string.
     */
    public String getChapterText(String bibleId, int bookId, int chapterId) {
        // Verse texts are joined with no separator.
        StringBuilder text = new StringBuilder();
        for (String content : getChapterContents(bibleId, bookId, chapterId)) {
            text.append(content);
        }
        return text.toString();
    }

    public int countChapterVerses(String bibleId, int bookId, int chapterId) {
        // The count is the size of the content list, so every stored entry counts.
        return getChapterContents(bibleId, bookId, chapterId).size();
    }
}
