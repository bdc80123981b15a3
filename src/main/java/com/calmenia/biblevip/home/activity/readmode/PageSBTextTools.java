/*
 * Turns chapter records, whose content is a JSON array of verse items, into styled text entries
 * and splits those entries into pages that fit the screen. Each build method parses the content,
 * has the BibleUiTools instance produce spanned text, and tags each entry with a type number that
 * later selects how its lines are measured. The paginate methods measure entries with StaticLayout
 * against the line budget from computeLinesPerPage. When an entry does not fit, they cut it at a
 * line boundary. The page being filled (mEntities) and the finished pages (mPages) are shared
 * fields that the cut methods close and reset during pagination.
 */
package com.calmenia.biblevip.home.activity.readmode;

import android.graphics.Typeface;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.bibletools.BibleUiTools;
import com.calmenia.biblevip.data.entity.BibleReadEntity;
import com.calmenia.biblevip.data.entity.NewBibleTextEntity;
import com.calmenia.biblevip.data.entity.ReadModeEntity;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;

public class PageSBTextTools {
    public Gson gson;
    public int pageWidth;
    public int pageHeight;
    public BibleUiTools uiTools;
    /**
     * Page currently being filled during pagination; the cut methods push it into mPages and
     * replace it with a new list.
     */
    public List<ReadModeEntity> mEntities;
    public int textSize;
    /**
     * Line budget per page, derived from pageHeight in computeLinesPerPage; resize refreshes it,
     * setTypeface does not.
     */
    public int linesPerPage;
    /**
     * Measurements lay out only the plain string, so this paint's size and typeface alone decide
     * line breaks, not any spans in the builders.
     */
    public TextPaint paint;
    /**
     * Finished pages in order; the last partial page is appended at the end of paginate or
     * paginateEntities.
     */
    public List<List<ReadModeEntity>> mPages;
    /**
     * Pixels taken off pageWidth before measuring: twice the side-spacing preference plus 20,
     * converted from dp once in the constructor.
     */
    public int horizontalPadding;
    public PageSBTextTools(BibleUiTools bibleUi,int width,int height){
        gson=new Gson();
        pageWidth=width;
        pageHeight=height;
        uiTools=bibleUi;
        // Easy reading mode uses its own size preference; the value is in dp and is converted
        // wherever pixels are needed.
        textSize= PersonPre.isReadEasyMode()?PersonPre.getSimpleBibleSize(): PersonPre.getBibleSize();
        paint=new TextPaint();
        paint.setTextSize(DensityUtil.dip2px(textSize));
        horizontalPadding= DensityUtil.dip2px(PersonPre.getLeftRightSpace()*2+20);
        // Must run after textSize is set, because the line height is derived from it.
        computeLinesPerPage();
    }


    /**
     * A new typeface changes line breaks in later measurements, so it should be set before
     * paginating.
     */
    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
    }


    /**
     * Only page size and line budget are refreshed; text size and horizontal padding keep their
     * constructor values. Width is read at measurement time, so the next pagination uses it.
     */
    public void resize(int w, int h) {
        pageWidth = w;
        pageHeight = h;
        computeLinesPerPage();
    }


    /**
     * Builds one entry for each chapter's section spans when non-empty, then one entry per verse
     * item. A verse item whose getT() is positive becomes type 1 and others type 0;
     * paginateEntities measures type 1 with countLinesForVerse. Text size is pushed into uiTools
     * before each chapter's spans are built.
     */
    public final List<ReadModeEntity> buildEntitiesWithFlags(List<BibleReadEntity> entities) {
        List<ReadModeEntity> readModes = new ArrayList<>();
        for (int index=0;index<entities.size();index++) {
            BibleReadEntity entity=entities.get(index);
            List<NewBibleTextEntity> textEntities=Tools.getJson2ArrayList(entity.getContent(),new TypeToken<List<NewBibleTextEntity>>(){}.getType());
            entity.getVid();
            uiTools.setTextSize(textSize);
            uiTools.setVerseNumSize(textSize);
            SpannableStringBuilder subtitle = uiTools.buildSectionSpans(entity, textEntities);
            if (!TextUtils.isEmpty(subtitle)) {
                readModes.add(createEntity(0, subtitle));
            }
            for(NewBibleTextEntity te:textEntities){
                boolean endOfSegment = te.getT() > 0;
                // Each verse is wrapped in a one-element list so buildCollectSpans yields a
                // separate entry that can be measured and cut on its own.
                List<NewBibleTextEntity> single = new ArrayList<>();
                single.add(te);
                SpannableStringBuilder verse = uiTools.buildCollectSpans(entity, single);
                if (!TextUtils.isEmpty(verse)) {
                    if (endOfSegment) {
                        readModes.add(createEntity(1, verse));
                    } else {
                        readModes.add(createEntity(0, verse));
                    }
                }
            }
        }
        return readModes;
    }

    /**
     * Same shape as buildEntitiesWithFlags, but the subtitle spans become a type 3 entry and every
     * verse is type 0 regardless of getT().
     */
    public final List<ReadModeEntity> buildPlainEntities(List<BibleReadEntity> entities) {
        List<ReadModeEntity> readModes = new ArrayList<>();
        for (int index=0;index<entities.size();index++) {
            BibleReadEntity entity=entities.get(index);
            List<NewBibleTextEntity> textEntities=Tools.getJson2ArrayList(entity.getContent(),new TypeToken<List<NewBibleTextEntity>>(){}.getType());
            entity.getVid();
            uiTools.setTextSize(textSize);
            uiTools.setVerseNumSize(textSize);
            SpannableStringBuilder subtitle = uiTools.buildSubtitleSpans(entity, textEntities);
            if (!TextUtils.isEmpty(subtitle)) {
                readModes.add(createEntity(3, subtitle));
            }
            for(NewBibleTextEntity te:textEntities){
                List<NewBibleTextEntity> single = new ArrayList<>();
                single.add(te);
                SpannableStringBuilder verse = uiTools.buildCollectSpans(entity, single);
                if (!TextUtils.isEmpty(verse)) {
                    readModes.add(createEntity(0, verse));
                }
            }
        }
        return readModes;
    }

    /**
     * Builds one or more entries per chapter, using flags scanned across its verse items. The
     * flags passed to uiTools are the values left after the scan's last non-empty item, not
     * per-item values. Chapters whose cid is "0" produce no entries, yet they still run the scan,
     * so their last item can set lastEndsWithSameVerse for the next chapter.
     */
    public final List<ReadModeEntity> buildVerseEntities(List<BibleReadEntity> entities) {
        List<ReadModeEntity> readModes = new ArrayList<>();
        // carried over between chapters: whether the last non-empty text ended inside a verse
        boolean lastEndsWithSameVerse = false;
        for (int index=0;index<entities.size();index++) {
            BibleReadEntity entity=entities.get(index);
            List<NewBibleTextEntity> textEntities=Tools.getJson2ArrayList(entity.getContent(),new TypeToken<List<NewBibleTextEntity>>(){}.getType());
            String vid=entity.getVid();
            // The next chapter's first item is consulted when the scan reaches this chapter's last
            // item, to see whether the text runs into a heading item.
            List<NewBibleTextEntity> nextTextEntities = null;
            if (index < entities.size() - 1) {
                nextTextEntities = Tools.getJson2ArrayList(entities.get(index + 1).getContent(), new TypeToken<List<NewBibleTextEntity>>() {
                }.getType());
            }
            boolean hasInternalHeading = false;
            boolean continuesFromPrevious = false;
            boolean endIsStandardVerse = true;
            for (int ti = 0; ti < textEntities.size(); ti++) {
                NewBibleTextEntity te = textEntities.get(ti);
                // Items with empty getD() are skipped entirely and do not touch
                // lastEndsWithSameVerse or the other flags.
                if (TextUtils.isEmpty(te.getD())) continue;
                NewBibleTextEntity next = ti < textEntities.size() - 1 ? textEntities.get(ti + 1) : null;
                NewBibleTextEntity prev = ti > 0 ? textEntities.get(ti - 1) : null;
                // Evaluated before lastEndsWithSameVerse is overwritten, so it reflects the
                // preceding non-empty item, which may belong to the previous chapter.
                if (lastEndsWithSameVerse) {
                    continuesFromPrevious = true;
                }
                lastEndsWithSameVerse = te.getB() > 0;
                // When the following item is a heading (getF() == 1), the end is not standard and
                // continuation is reset to whether the preceding item has getF() == 2. For items
                // with F = 2, 0, 1, the middle item sees prev F 2 and next F 1, giving
                // endIsStandardVerse false and continuesFromPrevious true.
                if (next != null) {
                    if (next.getF() != 1) {
                        endIsStandardVerse = true;
                    } else {
                        endIsStandardVerse = false;
                        continuesFromPrevious = prev != null && prev.getF() == 2;
                    }
                } else {
                    // At the chapter's last item the next chapter's first item decides instead;
                    // with no next chapter or an empty one, the end counts as standard.
                    NewBibleTextEntity nextFirst = nextTextEntities != null && nextTextEntities.size() > 0 ? nextTextEntities.get(0) : null;
                    if (nextFirst == null || nextFirst.getF() != 1) {
                        endIsStandardVerse = true;
                    } else {
                        endIsStandardVerse = false;
                        continuesFromPrevious = false;
                    }
                }
                // A heading item itself forces a standard end and marks the chapter for the
                // heading handling below.
                if (te.getF() == 1) {
                    hasInternalHeading = true;
                    endIsStandardVerse = true;
                }
            }
            // A cid of "0" stops this chapter here; neither its subtitle nor its text is emitted.
            if (entity.getCid().equals("0")) continue;
            SpannableStringBuilder subtitle = uiTools.buildSubtitleSpans(entity, textEntities);
            if (!TextUtils.isEmpty(subtitle)) {
                ReadModeEntity e = new ReadModeEntity();
                e.setBuilder(subtitle);
                // Subtitle entries are type 1 here, which paginateEntities measures with
                // countLinesForVerse.
                e.setType(1);
                readModes.add(e);
            }
            // With headings and more than one item, runs of non-heading items become type 0
            // entries and every heading item is gathered into one type 2 entry placed after the
            // chapter's text. A single-item chapter goes to buildTailSpans whole.
            if (hasInternalHeading) {
                if (textEntities.size() > 1) {
                    List<NewBibleTextEntity> tempList = new ArrayList<>();
                    List<NewBibleTextEntity> headingList = new ArrayList<>();
                    for(int i = 0; i < textEntities.size(); i++){
                        NewBibleTextEntity te = textEntities.get(i);
                        if (te.getF() == 1) {
                            if (!tempList.isEmpty()) {
                                // Runs that precede a heading use clickable spans, while the
                                // trailing run below uses plain spans.
                                SpannableStringBuilder built = uiTools.buildClickableSpans(entity, tempList, continuesFromPrevious, endIsStandardVerse);
                                ReadModeEntity e = new ReadModeEntity();
                                e.setType(0);
                                e.setVid(vid);
                                e.setBuilder(built);
                                readModes.add(e);
                                tempList.clear();
                                // Only the first entry emitted for a chapter keeps the chapter's
                                // vid; later ones get "0".
                                vid = "0";
                            }
                            headingList.add(te);
                        } else {
                            tempList.add(te);
                        }
                    }
                    if (!tempList.isEmpty()) {
                        SpannableStringBuilder built = uiTools.buildPlainSpans(entity, tempList, continuesFromPrevious, endIsStandardVerse);
                        ReadModeEntity e = new ReadModeEntity();
                        e.setType(0);
                        e.setVid(vid);
                        e.setBuilder(built);
                        readModes.add(e);
                        vid = "0";
                    }
                    // Headings go into one entry after every run; its vid is "0" if any run was
                    // emitted, otherwise the chapter's vid.
                    SpannableStringBuilder headingBuilder = uiTools.buildTailSpans(entity, headingList, continuesFromPrevious, endIsStandardVerse);
                    if (!TextUtils.isEmpty(headingBuilder)) {
                        ReadModeEntity e = new ReadModeEntity();
                        e.setType(2);
                        e.setVid(vid);
                        e.setBuilder(headingBuilder);
                        readModes.add(e);
                    }
                } else {
                    SpannableStringBuilder built = uiTools.buildTailSpans(entity, textEntities, continuesFromPrevious, endIsStandardVerse);
                    if (!TextUtils.isEmpty(built)) {
                        ReadModeEntity e = new ReadModeEntity();
                        e.setType(2);
                        e.setVid(vid);
                        e.setBuilder(built);
                        readModes.add(e);
                    }
                }
            } else {
                // Without heading items the whole chapter becomes a single type 0 entry.
                SpannableStringBuilder built = uiTools.buildPlainSpans(entity, textEntities, continuesFromPrevious, endIsStandardVerse);
                if (!TextUtils.isEmpty(built)) {
                    ReadModeEntity e = new ReadModeEntity();
                    e.setType(0);
                    e.setVid(vid);
                    e.setBuilder(built);
                    readModes.add(e);
                }
            }
        }
        return readModes;
    }

    /**
     * Emits per chapter a type 3 subtitle entry and one type 0 entry holding all verses together
     * with the keys uiTools reports after building them. Chapters whose cid is "0" are skipped.
     */
    public final List<ReadModeEntity> buildInalicEntities(List<BibleReadEntity> entities) {
        List<ReadModeEntity> readModes = new ArrayList<>();
        for (int index=0;index<entities.size();index++) {
            BibleReadEntity entity=entities.get(index);
            List<NewBibleTextEntity> textEntities=Tools.getJson2ArrayList(entity.getContent(),new TypeToken<List<NewBibleTextEntity>>(){}.getType());
            String vid=entity.getVid();
            if (entity.getCid().equals("0")) continue;
            SpannableStringBuilder subtitle = uiTools.buildSubtitleSpans(entity, textEntities);
            if (!TextUtils.isEmpty(subtitle)) {
                ReadModeEntity e = new ReadModeEntity();
                e.setBuilder(subtitle);
                e.setType(3);
                readModes.add(e);
            }
            SpannableStringBuilder verse = uiTools.buildCollectSpans(entity, textEntities);
            // Read right after buildCollectSpans for this chapter, before the next chapter's build
            // runs.
            List<String> inalicKeys = uiTools.getCollectedKeys();
            SpannableStringBuilder end = new SpannableStringBuilder();
            // A space is appended after the last verse and is included when the entry's lines are
            // measured.
            end.append(" ");
            verse.append(end);
            if (!TextUtils.isEmpty(verse)) {
                ReadModeEntity e = new ReadModeEntity();
                e.setType(0);
                e.setVid(vid);
                e.setBuilder(verse);
                e.setInalicList(inalicKeys);
                readModes.add(e);
            }
        }
        return readModes;
    }



    /**
     * Chooses the plain or collected build by the first chapter's cid and returns mPages; an empty
     * list throws IndexOutOfBoundsException at get(0). An entry fits only while used lines plus
     * its lines stay strictly below linesPerPage. Example with 20 lines per page, 17 used and a
     * 3-line entry: 20 > 20 fails, remain is 3, all three lines close the page, the remainder is
     * empty and usedLines becomes 0.
     */
    public List<List<ReadModeEntity>> paginate(List<BibleReadEntity> entities) {
        mEntities = new ArrayList<>();
        mPages = new ArrayList<>();
        int usedLines = 0;
        String cid=entities.get(0).getCid();
        List<ReadModeEntity> ems;
        if(cid.equals("0")){
            ems=buildPlainEntities(entities);
        }else{
            ems=buildInalicEntities(entities);
        }
        for(ReadModeEntity entity: ems){
            SpannableStringBuilder builder=entity.getBuilder();
            int type=entity.getType();
            String vid=entity.getVid();
            // Both count methods use the same width, so type only changes which method is called,
            // not the result.
            int linesNeeded=type==0? countLinesForTitle(builder):countLinesForText(builder);
            int maxLines=linesPerPage;
            if (maxLines > usedLines + linesNeeded) {
                mEntities.add(entity);
                usedLines += linesNeeded;
            } else {
                int remain = maxLines - usedLines;
                SpannableStringBuilder cur=new SpannableStringBuilder();
                cur.append(builder);
                SpannableStringBuilder left;
                // split the entry over as many pages as needed
                do {
                    // Each pass closes one page: the first pass fills only the lines left on the
                    // current page, later passes a full page, until the remainder fits. A 50-line
                    // entry with remain 3 and 20 lines per page leaves 47, then 27, then 7, which
                    // ends the loop.
                    left = cutPageByLine(remain, cur,type,vid);
                    // Only the first cut piece carries the entry's vid; later pieces and the final
                    // remainder get an empty vid.
                    vid="";
                    if (!TextUtils.isEmpty(left)) {
                        // The remainder is remeasured on its own, and its count becomes the usage
                        // of the page it will start.
                        usedLines = type==0?countLinesForTitle(left):countLinesForText(left);
                    } else {
                        usedLines = 0;
                    }
                    cur.clear();
                    cur.append(left);
                    remain = linesPerPage;
                } while (usedLines > maxLines);
                if (!TextUtils.isEmpty(left)) {
                    mEntities.add(createEntityWithVid(type, left,""));
                }
            }
        }
        // Entries still on the current page form the final page; with no entries at all, the
        // result is an empty list.
        if (!mEntities.isEmpty()) {
            mPages.add(mEntities);
        }
        return mPages;
    }



    /**
     * Like paginate, but for cid "0" it uses buildEntitiesWithFlags and otherwise
     * buildVerseEntities, measures each type at its own width and keeps the entry's vid on every
     * cut piece. The verse branch allows two lines beyond linesPerPage.
     */
    public List<List<ReadModeEntity>> paginateEntities(List<BibleReadEntity> entities) {
        mEntities = new ArrayList<>();
        mPages = new ArrayList<>();
        int usedLines = 0;
        String cid=entities.get(0).getCid();
        List<ReadModeEntity> ems;
        if(cid.equals("0")){
            ems=buildEntitiesWithFlags(entities);
            for(ReadModeEntity entity: ems){
                SpannableStringBuilder builder=entity.getBuilder();
                int type=entity.getType();
                String vid=entity.getVid();
                // Types 0 and 1 measure at the normal width; other types measure at a width
                // narrowed by one more text size, so they wrap into more lines.
                int linesNeeded=type==0?countLinesForText(builder):type==1?countLinesForVerse(builder):countLinesWide(builder);
                int maxLines=linesPerPage;
                if (maxLines > usedLines + linesNeeded) {
                    mEntities.add(entity);
                    usedLines += linesNeeded;
                } else {
                    int remain = maxLines - usedLines;
                    SpannableStringBuilder cur=new SpannableStringBuilder();
                    cur.append(builder);
                    SpannableStringBuilder left;
                    do {
                        // Unlike paginate, vid is not cleared, so every piece of a split entry,
                        // including the one added after the loop, carries the same vid.
                        left = cutPage(remain, cur,type,vid);
                        if (!TextUtils.isEmpty(left)) {
                            usedLines = type==0?countLinesForText(left):type==1?countLinesForVerse(left):countLinesWide(left);
                        } else {
                            usedLines = 0;
                        }
                        cur.clear();
                        cur.append(left);
                        // Later pages here get linesPerPage lines, the same limit the fit test
                        // uses.
                        remain = linesPerPage;
                    } while (usedLines > maxLines);
                    if (!TextUtils.isEmpty(left)) {
                        mEntities.add(createEntityWithVid(type, left,vid));
                    }
                }
            }
        }else{
            ems=buildVerseEntities(entities);
            SpannableStringBuilder cur=new SpannableStringBuilder();
            for(ReadModeEntity entity: ems){
                SpannableStringBuilder builder=entity.getBuilder();
                int type=entity.getType();
                String vid=entity.getVid();

                cur.append(builder);
                int linesNeeded=type==0?countLinesForText(builder):type==1?countLinesForVerse(builder):countLinesWide(builder);
                // this mode allows two lines more per page
                int maxLines=linesPerPage+2;
                if (maxLines > usedLines + linesNeeded) {
                    mEntities.add(entity);
                    usedLines += linesNeeded;
                } else {
                    int remain = maxLines - usedLines;
                    SpannableStringBuilder cur1=new SpannableStringBuilder();
                    cur1.append(builder);
                    SpannableStringBuilder left;
                    do {
                        left = cutPage(remain, cur1,type,vid);
                        if (!TextUtils.isEmpty(left)) {
                            usedLines = type==0?countLinesForText(left):type==1?countLinesForVerse(left):countLinesWide(left);
                        } else {
                            usedLines = 0;
                        }
                        cur1.clear();
                        cur1.append(left);
                        // Later pages in this branch are filled up to maxLines, two above
                        // linesPerPage, matching this branch's fit test.
                        remain = maxLines;
                    } while (usedLines > maxLines);
                    if (!TextUtils.isEmpty(left)) {
                        mEntities.add(createEntityWithVid(type, left,vid));
                        cur=new SpannableStringBuilder();
                        cur.append(left);
                    }
                }
            }
        }
        if (!mEntities.isEmpty()) {
            mPages.add(mEntities);
        }
        return mPages;
    }


    // closes the current page with the first `remain` lines and returns the rest of the text
    public final SpannableStringBuilder cutPageByLine(int remain, SpannableStringBuilder cut,int type,String vid) {
        // Callers pass remain from 0 up to the text's line count, because they cut only entries
        // that do not fit. Type 0 and other types are measured at the same width.
        int maxLines;
        if(type==0){
            maxLines=getLineStartForTitle(cut, remain);
        }else{
            maxLines=getLineStartForRead(cut,remain);
        }
        SpannableStringBuilder left = new SpannableStringBuilder();
        left.append(cut);
        // maxLines holds a character offset, not a line count: text before it stays on the closing
        // page and text from it onward is returned.
        left.delete(maxLines, left.length());
        mEntities.add(createEntityWithVid(type, left,vid));
        // Closes the current page as a side effect; callers go on adding entries to the fresh
        // mEntities list.
        mPages.add(mEntities);
        mEntities = new ArrayList<>();
        SpannableStringBuilder right = new SpannableStringBuilder();
        right.append(cut);
        right.delete(0, maxLines);
        return right;
    }

    // closes the current page with the first `remain` lines and returns the rest of the text
    public final SpannableStringBuilder cutPage(int remain, SpannableStringBuilder cut,int type,String vid) {
        // Same cut as cutPageByLine, but type 1 and other types each pick the measuring width used
        // for them in paginateEntities.
        int maxLines;
        if(type==0){
            maxLines=getLineStartForTitle(cut, remain);
        }else if(type==1){
            maxLines=getLineStartForVerse(cut,remain);
        }else{
            maxLines=getLineStartWide(cut,remain);
        }
        SpannableStringBuilder left = new SpannableStringBuilder();
        left.append(cut);
        left.delete(maxLines, left.length());
        mEntities.add(createEntityWithVid(type, left,vid));
        mPages.add(mEntities);
        mEntities = new ArrayList<>();
        SpannableStringBuilder right = new SpannableStringBuilder();
        right.append(cut);
        right.delete(0, maxLines);
        return right;
    }


    /**
     * Returns the character offset where zero-based line remain begins, i.e. the length of the
     * first remain lines. For lines starting at 0, 18 and 37, remain 2 gives 37; remain equal to
     * the line count gives the text length. Width is page width minus padding and one text size,
     * with the saved line space added between lines.
     */
    public final int getLineStartForRead(SpannableStringBuilder cut, int remain) {
        int usableWidth = pageWidth - horizontalPadding - DensityUtil.dip2px(textSize);
        StaticLayout layout = new StaticLayout(cut.toString(), paint, usableWidth,
                Layout.Alignment.ALIGN_NORMAL, 1.f, DensityUtil.dip2px(PersonPre.getLineSpaceSave()), true);
        return layout.getLineStart(remain);
    }

    /**
     * Same width and spacing as getLineStartForRead.
     */
    public final int getLineStartForVerse(SpannableStringBuilder cut, int remain) {
        int usableWidth = pageWidth - horizontalPadding - DensityUtil.dip2px(textSize);
        StaticLayout layout = new StaticLayout(cut.toString(), paint, usableWidth,
                Layout.Alignment.ALIGN_NORMAL, 1.f, DensityUtil.dip2px(PersonPre.getLineSpaceSave()), true);
        return layout.getLineStart(remain);
    }

    /**
     * Width is narrower by a second text size, matching countLinesWide so cuts line up with the
     * counts for those types.
     */
    public final int getLineStartWide(SpannableStringBuilder cut, int remain) {
        int usableWidth = pageWidth - horizontalPadding - DensityUtil.dip2px(textSize)-DensityUtil.dip2px(textSize);
        StaticLayout layout = new StaticLayout(cut.toString(), paint, usableWidth,
                Layout.Alignment.ALIGN_NORMAL, 1.f, DensityUtil.dip2px(PersonPre.getLineSpaceSave()), true);
        return layout.getLineStart(remain);
    }

    /**
     * Same width and spacing as getLineStartForRead.
     */
    public final int getLineStartForTitle(SpannableStringBuilder cut, int remain) {
        int usableWidth = pageWidth - horizontalPadding - DensityUtil.dip2px(textSize);
        StaticLayout layout = new StaticLayout(cut.toString(), paint, usableWidth,
                Layout.Alignment.ALIGN_NORMAL, 1.f, DensityUtil.dip2px(PersonPre.getLineSpaceSave()), true);
        return layout.getLineStart(remain);
    }


    /**
     * Counts lines at the narrow width used for entries whose type is neither 0 nor 1 in
     * paginateEntities.
     */
    public final int countLinesWide(SpannableStringBuilder chunk) {
        int usableWidth = pageWidth - horizontalPadding - DensityUtil.dip2px(textSize)-DensityUtil.dip2px(textSize);
        StaticLayout layout = new StaticLayout(chunk.toString(), paint, usableWidth,
                Layout.Alignment.ALIGN_NORMAL, 1.f, DensityUtil.dip2px(PersonPre.getLineSpaceSave()), true);
        return layout.getLineCount();
    }

    /**
     * Line height and gap differ by read mode: read mode uses 1.4 times the text size with the
     * line space as gap, otherwise 1.34 times plus line space, with the verse spacing as gap.
     * Example: if dip2px gives 54 for the text size, 12 for line space and 90 for 30 dp, read mode
     * gives 75 + 12 = 87 per line, and a 2000-pixel page gets 1910 / 87 = 21 lines.
     */
    public void computeLinesPerPage() {
        int lineH;
        int spacing;
        if (PersonPre.getReadMode()) {
            lineH = (int)(DensityUtil.dip2px(textSize) * 1.4);
            spacing = DensityUtil.dip2px(PersonPre.getLineSpaceSave());
        } else {
            lineH = (int)(DensityUtil.dip2px(textSize) * 1.34) + DensityUtil.dip2px(PersonPre.getLineSpaceSave());
            spacing = DensityUtil.dip2px(PersonPre.getVerseSpaceExtra());
        }
        int lineWithSpace = lineH + spacing;
        // The division happens between ints before the cast, so the floor is already done; 30 dp
        // of page height is kept out of the budget.
        linesPerPage = (int) Math.floor((float)((pageHeight - DensityUtil.dip2px(30F))/ lineWithSpace));
    }

    /**
     * Entries from this method carry no vid.
     */
    public final ReadModeEntity createEntity(int type, SpannableStringBuilder chunk) {
        ReadModeEntity e = new ReadModeEntity();
        e.setType(type);
        e.setBuilder(chunk);
        return e;
    }

    /**
     * Used for every piece produced by cutting, so the caller decides which vid each piece keeps.
     */
    public final ReadModeEntity createEntityWithVid(int type, SpannableStringBuilder chunk, String vid) {
        ReadModeEntity e = new ReadModeEntity();
        e.setType(type);
        e.setBuilder(chunk);
        e.setVid(vid);
        return e;
    }

    /**
     * toString drops spans, so styled parts are measured with the paint's size; the width matches
     * countLinesForText.
     */
    public final int countLinesForVerse(SpannableStringBuilder chunk) {
        int usableWidth = pageWidth - horizontalPadding - DensityUtil.dip2px(textSize);
        StaticLayout layout = new StaticLayout(chunk.toString(), paint, usableWidth,
                Layout.Alignment.ALIGN_NORMAL, 1.f, DensityUtil.dip2px(PersonPre.getLineSpaceSave()), true);
        return layout.getLineCount();
    }

    /**
     * Counts wrapped lines at the standard width: page width minus padding minus one text size.
     */
    public final int countLinesForText(SpannableStringBuilder chunk) {
        int usableWidth = pageWidth - horizontalPadding - DensityUtil.dip2px(textSize);
        StaticLayout layout = new StaticLayout(chunk.toString(), paint, usableWidth,
                Layout.Alignment.ALIGN_NORMAL, 1.f, DensityUtil.dip2px(PersonPre.getLineSpaceSave()), true);
        return layout.getLineCount();
    }

    /**
     * Same width and spacing as countLinesForText, so titles and text wrap identically when
     * measured.
     */
    public final int countLinesForTitle(SpannableStringBuilder chunk) {
        int usableWidth = pageWidth - horizontalPadding - DensityUtil.dip2px(textSize);
        StaticLayout layout = new StaticLayout(chunk.toString(), paint, usableWidth,
                Layout.Alignment.ALIGN_NORMAL, 1.f, DensityUtil.dip2px(PersonPre.getLineSpaceSave()), true);
        return layout.getLineCount();
    }

}
