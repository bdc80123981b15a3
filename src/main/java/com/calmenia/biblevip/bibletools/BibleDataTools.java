/*
 * Turns a JSON reading plan into an ordered list of chapter reads for one Bible translation. From
 * that list it derives audio track entries for a contrast recording and text chunks for speech
 * synthesis. The constructor parses the plan, and getPlanReads must run before buildVoiceSongs or
 * buildSpeechBags, since both walk the planReads it builds. Verse text and book names come from a
 * local read DAO keyed by bibleId. Separately, it measures shown or planned text against a limit
 * of 5000 characters or words.
 */
package com.calmenia.biblevip.bibletools;

import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzx.starrysky.SongInfo;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.httplib.dto.PlanItemDto;
import com.calmenia.httplib.dto.PlanReadDto;
import com.calmenia.httplib.dto.SpeechSynthesizeBag;
import com.calmenia.httplib.dto.VerseVoiceDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.utils.AESCBC128Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BibleDataTools {
    public BaseBibleActivity activity;

    /**
     * Text gathered by appendLimitedText; it is cleared by resetText and whenever the Bible id
     * changes.
     */
    public String accumulatedText = "";

    public String bibleId;
    public BibleReadDao bibleReadDao;
    public List<PlanItemDto> planItems;
    public List<PlanReadDto> planReads;
    public Gson gson;
    /**
     * Running counter shared across all plan items while buildPlanReads runs, so positions are
     * numbered 0, 1, 2... over the whole plan.
     */
    public int readIndex;
    /**
     * Set by buildSpeechBags from the DAO; when true, formatText decrypts verse text before
     * converting it.
     */
    public boolean encrypted;

    public BibleNumTools numTools;

    public BibleDataTools(BaseBibleActivity activity, String planData,String bibleId) {
        this.activity = activity;
        gson = new Gson();
        bibleReadDao = new BibleReadDao();
        numTools = new BibleNumTools();
        this.bibleId = bibleId ;
        parsePlanItems(planData);
    }

    /**
     * Appends the plan's text one verse at a time and returns true at the first verse that pushes
     * it over the limit. Chinese-language Bibles are measured in characters, others with
     * countWords, both against 5000. Returns false when the whole plan stays within the limit.
     */
    public boolean isOverLimit(String bibleId,List<PlanReadDto> planReads) {
        String currentText = "";
        for (PlanReadDto planRead : planReads) {
            ArrayList<Integer> vids = planRead.getVerseIds();
            for (int i = 0; i < vids.size(); i++) {
                currentText += bibleReadDao.getContents(bibleId, planRead.getBookId(), planRead.getChapterId(), vids.get(i));
                if (JudgeUtils.isChinese(bibleReadDao.getBibleSum(bibleId).getLanguage())) {
                    if (currentText.length() > 5000) {
                        return true;
                    }
                } else {
                    if (countWords(currentText) > 5000) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void appendLimitedText(TextView tvTips, String text) {
        // Text already contained in the accumulated string, even as a substring, is not added
        // again, so redrawing the same verse does not grow the count.
        if (accumulatedText.indexOf(text) == -1) {
            accumulatedText += text;
        }
        // Measured in characters; nothing here shows the tip again if the text later shrinks.
        if (accumulatedText.length() > 5000) {
            tvTips.setVisibility(View.GONE);
        }
    }
    public void resetText() {
        accumulatedText = "";
    }

    public List<PlanReadDto> getPlanReads() {
        // Rebuilds from planItems on every call, so positions restart at 0 and a new list replaces
        // the old one.
        buildPlanReads();
        return planReads;
    }

    public final String formatText(String text) {
        // Decryption depends on the flag set by the most recent buildSpeechBags call; before any
        // such call the flag is false.
        if (encrypted) {
            return TextChangeUtils.changeGodText(AESCBC128Util.decode(text));
        }
        return TextChangeUtils.changeGodText(text);
    }

    public final Map<String, ArrayList<Integer>> groupVersesByChapter(PlanItemDto planItem) {
        int fb = planItem.getFb();
        int tb = planItem.getTb();
        int fc = planItem.getFc();
        int tc = planItem.getTc();
        int fv = planItem.getFv();
        int tv = planItem.getTv();
        // A zero start verse means the first verse, and a zero or negative end verse means the
        // chapter's end, via a bound of 99999.
        if (fv == 0) {
            fv = 1;
        }
        if (tv <= 0) {
            tv = 99999;
        }

        List<VersesDto> verses = bibleReadDao.getPlanVerses(bibleId, fb, tb, fc, tc);
        Map<String, ArrayList<Integer>> chapterVersesMap = new HashMap<>();
        for (int i = 0; i < verses.size(); i++) {
            VersesDto verse = verses.get(i);
            int bid = verse.getBid();
            int cid = verse.getCid();
            int vid = verse.getId();
            // key is book id, "_" and the chapter id padded to three digits
            String chapterKey;
            // Padding the chapter to three digits gives keys such as "1_005" for book 1 chapter 5,
            // which the sort in buildPlanReadsFor relies on.
            if (cid < 10) {
                chapterKey = bid + "_00" + cid;
            } else if (cid < 100) {
                chapterKey = bid + "_0" + cid;
            } else {
                chapterKey = bid + "_" + cid;
            }
            ArrayList<Integer> chapterVerses = chapterVersesMap.get(chapterKey);
            if (chapterVerses == null) {
                chapterVerses = new ArrayList<>();
            }
            // Within a single chapter both bounds apply. Across chapters the start verse limits
            // only the first chapter and the end verse only the last, while middle chapters keep
            // every verse.
            if (fb == tb && fc == tc) {
                if (vid >= fv && vid <= tv) {
                    chapterVerses.add(vid);
                }
            } else {
                if (bid == fb && cid == fc) {
                    if (vid >= fv) {
                        chapterVerses.add(vid);
                    }
                } else if (bid == tb && cid == tc) {
                    if (vid <= tv) {
                        chapterVerses.add(vid);
                    }
                } else {
                    chapterVerses.add(vid);
                }
            }
            // The key is stored even when no verse passed the filter, so such a chapter appears
            // with an empty verse list.
            chapterVersesMap.put(chapterKey, chapterVerses);
        }
        return chapterVersesMap;
    }

    public List<SongInfo> buildVoiceSongs(VerseVoiceDto contrastVoice) {
        List<String> bookNames = new ArrayList<>();
        bookNames.addAll(bibleReadDao.getAllBookNameMin(bibleId));

        List<SongInfo> songs = new ArrayList<>();
        // songId is "readIndex_verseId", and the read and verse indexes are kept in the favorites
        // and play-count fields.
        for (int i = 0; i < planReads.size(); i++) {
            PlanReadDto readDto = planReads.get(i);
            List<String> chapterContents = bibleReadDao.getChapterContents(bibleId, readDto.getBookId(), readDto.getChapterId());
            ArrayList<Integer> verses = readDto.getVerseIds();

            for (int j = 0; j < verses.size(); j++) {
                SongInfo songInfo = new SongInfo();
                songInfo.setSongId(i + "_" + String.valueOf(readDto.getVerseIds().get(j)));
                String url = NumSetUtils.getContrastVoiceUrl(contrastVoice.getAid(),
                        contrastVoice.getIndex(), readDto.getBookId(), readDto.getChapterId(),
                        readDto.getVerseIds().get(j));
                songInfo.setSongUrl(url);
                // Book names are indexed by bookId - 1, so book ids are taken as 1-based and in
                // the DAO's list order.
                songInfo.setSongName(bookNames.get(readDto.getBookId() - 1) + " "
                        + readDto.getChapterId() + ":" + readDto.getVerseIds().get(j));
                songInfo.setArtist(contrastVoice.getAname());
                songInfo.setFavorites(i);
                songInfo.setPlayCount(j);

                // Verse text is looked up at verseId - 1; a text of "-" gets no track.
                String verseText = chapterContents.get(verses.get(j) - 1);
                if (!"-".equals(verseText)) {
                    songs.add(songInfo);
                }
            }
        }
        return songs;
    }

    public List<SpeechSynthesizeBag> buildSpeechBags(String bibleId) {
        // The argument, not the field, decides both the encryption check and the text lookup.
        this.encrypted = bibleReadDao.isNc(bibleId);

        List<SpeechSynthesizeBag> bags = new ArrayList<>();
        for (int i = 0; i < planReads.size(); i++) {
            PlanReadDto readDto = planReads.get(i);
            List<String> chapterContents = bibleReadDao.getChapterContents(bibleId, readDto.getBookId(), readDto.getChapterId());
            ArrayList<Integer> verses = readDto.getVerseIds();

            for (int j = 0; j < verses.size(); j++) {
                SpeechSynthesizeBag bag = new SpeechSynthesizeBag();
                int index = verses.get(j) - 1;
                // Verse ids beyond the chapter's content list are skipped.
                if (index < chapterContents.size()) {
                    String verseText = chapterContents.get(index);
                    bag.setText(formatText(verseText));
                    // The utterance id also carries the verse's position j; read 0, verse 16 at
                    // position 2 gives "0_16_2".
                    bag.setUtteranceId(i + "_" + String.valueOf(readDto.getVerseIds().get(j)) + "_" + j);

                    if (!"-".equals(verseText)) {
                        bags.add(bag);
                    }
                }
            }
        }
        return bags;
    }

    /**
     * Approximates words by counting spaces plus sentence ends, where a run of '.', '!' or '?'
     * counts once. "Jesus wept." gives 2. "Wait...!" gives 1, because only the first period
     * follows a non-punctuation character.
     */
    public final int countWords(String text) {
        int wordCount = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == ' ') {
                wordCount++;
            }
            if (text.charAt(i) == '.' || text.charAt(i) == '!' || text.charAt(i) == '?') {
                if (i > 0 && text.charAt(i - 1) != '.' && text.charAt(i - 1) != '?' && text.charAt(i - 1) != '!') {
                    wordCount++;
                }
            }
        }
        return wordCount;
    }

    public final void parsePlanItems(String planData) {
        Type listType = new TypeToken<List<PlanItemDto>>(){}.getType();
        // Gson returns null for null or empty input, which buildPlanReads treats as an empty plan.
        planItems = gson.fromJson(planData, listType);
    }

    public final void buildPlanReads() {
        planReads = new ArrayList<>();
        readIndex = 0;
        if (planItems != null && !planItems.isEmpty()) {
            for (PlanItemDto item : planItems) {
                List<PlanReadDto> partReads = buildPlanReadsFor(item);
                planReads.addAll(partReads);
            }
        }
    }

    public final List<PlanReadDto> buildPlanReadsFor(PlanItemDto planItem) {
        List<PlanReadDto> reads = new ArrayList<>();
        Map<String, ArrayList<Integer>> chapterVersesMap = groupVersesByChapter(planItem);
        List<Map.Entry<String, ArrayList<Integer>>> entries = new ArrayList<>(chapterVersesMap.entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<String, ArrayList<Integer>>>() {
            @Override
            public int compare(Map.Entry<String, ArrayList<Integer>> a, Map.Entry<String, ArrayList<Integer>> b) {
                // Replacing "_" with "0" yields one number per key: "1_150" becomes 10150 and
                // "2_010" becomes 20010. With the three-digit chapter padding, this orders reads
                // by book, then chapter.
                String keyA = a.getKey().replace("_", "0");
                String keyB = b.getKey().replace("_", "0");
                int diff = Integer.parseInt(keyA) - Integer.parseInt(keyB);
                if (diff > 0) {
                    return 1;
                }
                if (diff < 0) {
                    return -1;
                }
                return 0;
            }
        });

        for (Map.Entry<String, ArrayList<Integer>> entry : entries) {
            String chapterKey = entry.getKey();
            ArrayList<Integer> verseIds = entry.getValue();
            String[] parts = chapterKey.split("_");
            int bookId = Integer.parseInt(parts[0]);
            // parseInt drops the padding, so "005" becomes chapter 5.
            int chapterId = Integer.parseInt(parts[1]);

            PlanReadDto read = new PlanReadDto();
            // readIndex carries on from the previous plan item, giving each read a plan-wide
            // position.
            read.setReadPosition(readIndex);
            read.setBookId(bookId);
            read.setChapterId(chapterId);
            read.setVerseIds(verseIds);
            read.setVerseNum(verseIds.size());
            reads.add(read);
            readIndex++;
        }
        return reads;
    }

    public void setBibleId(String bibleId) {
        // Changing the Bible also clears the accumulated text, so its limit starts over.
        this.bibleId = bibleId;
        resetText();
    }
}
