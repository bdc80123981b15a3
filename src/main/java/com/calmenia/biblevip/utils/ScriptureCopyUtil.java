/*
 * Builds a plain-text copy of one or more Bible verses by filling a template's prefix, body and
 * suffix with the values of ScriptureCopyModel objects. Three entry points turn different verse
 * sources (VersesDto lists, BibleReadEntity lists, or plain strings with explicit verse numbers)
 * into models and then call render, which joins the pieces. Each piece goes through replace, which
 * swaps #…# tokens for model fields, with decorate turning any null field into an empty string.
 */
package com.calmenia.biblevip.utils;

import com.calmenia.biblevip.bibletools.BibleTextTools;
import com.calmenia.biblevip.data.entity.BibleReadEntity;
import com.calmenia.httplib.dto.bible.VersesDto;

import java.util.ArrayList;
import java.util.List;

    public class ScriptureCopyUtil {
        private static String TAG = "ScriptureCopyUtil";
        /**
         * Writes the prefix once from the first model, one body for every model, and the suffix
         * once from the last model. For three models the result is prefix(m0) + body(m0) +
         * body(m1) + body(m2) + suffix(m2); with one model all three pieces come from it. A null
         * or empty list gives "", and a null template falls back to the default template.
         */
        public static String render(List<ScriptureCopyModel> dataList, ScriptureCopyTemplate template) {
            if (dataList == null || dataList.size() == 0) {
                return "";
            }
            if (template == null) {
                template = ScriptureCopyTemplate.defaultTemplate();
            }
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < dataList.size(); i++) {
                ScriptureCopyModel model = dataList.get(i);
                if (i == 0) {
                    builder.append(replace(model, template.getPrefix(), false, true));
                    builder.append(replace(model, template.getBody(), true, true));
                } else {
                    // Bodies after the first are not boundaries, so their #fn# becomes a newline
                    // that separates them from the previous verse, while the first body starts
                    // without one.
                    builder.append(replace(model, template.getBody(), true, false));
                }
                if (i == dataList.size() - 1) {
                    builder.append(replace(model, template.getSuffix(), false, true));
                }
            }
            return builder.toString();
        }
        /**
         * Converts each VersesDto's content to plain text with BibleTextTools, passes it through
         * changeGodText, and wraps it in a model with the shared translation and book names. The
         * verse-link string is computed once from the whole verses list and handed to every model.
         * A null dataList throws in the loop before render's own empty check is reached.
         */
        public static String renderByMore(List<VersesDto> dataList, List<Integer> verses,String transName,String bnName, ScriptureCopyTemplate template) {
            List<ScriptureCopyModel> models=new ArrayList<>();
            String resetVerse = TextChangeUtils.resetVerse(verses);

            for (VersesDto versesDto:dataList){
                String s = versesDto.getContent();
                String htmlToText = new BibleTextTools().toPlainText(s);
                String s1 = TextChangeUtils.changeGodText(htmlToText);
                ScriptureCopyModel model = new ScriptureCopyModel(
                        transName,
                        bnName,
                        versesDto.getBn(),
                        versesDto.getBnm(),
                        resetVerse,
                        String.valueOf(versesDto.getCid()),
                        String.valueOf(versesDto.getId()),
                        s1
                );
                models.add(model);
            }
            return render(models,template);
        }
        /**
         * Works like renderByMore with VersesDto, but the entity text is used without a
         * toPlainText step and getVid supplies each model's verse number.
         */
        public static String renderByMoreV2(List<BibleReadEntity> dataList, List<Integer> verses, String transName, String bnName, ScriptureCopyTemplate template) {
            List<ScriptureCopyModel> models=new ArrayList<>();
            String resetVerse = TextChangeUtils.resetVerse(verses);

            for (BibleReadEntity versesDto:dataList){
                String s1 = TextChangeUtils.changeGodText(versesDto.getTxt());
                ScriptureCopyModel model = new ScriptureCopyModel(
                        transName,
                        bnName,
                        versesDto.getBn(),
                        versesDto.getBnm(),
                        resetVerse,
                        String.valueOf(versesDto.getCid()),
                        String.valueOf(versesDto.getVid()),
                        s1
                );
                models.add(model);
            }
            return render(models,template);
        }
        /**
         * Prefix and suffix are passed needContent false, so #v# and #s# are blanked there and
         * only bodies carry a verse number and text. Because #v# and #s# are filled first, any
         * later token that appears inside the verse text is replaced as well.
         */
        private static String replace(ScriptureCopyModel model, String template, boolean needContent, boolean isBoundary) {
            template = decorate(template);
            if (needContent) {
                template = template.replace("#v#", decorate(model.getVerse()));
                template = template.replace("#s#", decorate(model.getContent()));
            } else {
                template = template.replace("#v#", "");
                template = template.replace("#s#", "");
            }
            if (isBoundary) {
                template = template.replace("#fn#", ""); //注释
            } else {
                template = template.replace("#fn#", "\n"); //注释
            }

            template = template.replace("#n#", "\n"); //空一行
            template = template.replace("#t#", decorate(model.getTranslation())); // 圣经译本名称
            template = template.replace("#tm#", decorate(model.getTranslationMin())); // 圣经译本名称
            template = template.replace("#b#", decorate(model.getBook())); // 书卷名
            template = template.replace("#bm#", decorate(model.getBookMin())); // 书卷名
            template = template.replace("#vl#", decorate(model.getVerseLinks())); // 经文链接(章节)
            String chapter=model.getChapter();
            // The chapter string must be numeric or parseInt throws NumberFormatException. A
            // positive chapter is written back as its number, so "07" becomes "7"; zero or a
            // negative value becomes a fixed label instead.
            int chapterNumber = Integer.parseInt(chapter);
            if(chapterNumber>0){
                chapter=""+chapterNumber;
            }else{
                chapter="简介";
            }
            template = template.replace("#c#",  decorate(chapter)); // 章节
            return template;
        }
        //经文多段处理
        public static String renderByMore(List<String> dataList, List<Integer> verses, String translation,String translationMin, ScriptureCopyTemplate template,String book,String bookMin,int chapter) {
            List<ScriptureCopyModel> models=new ArrayList<>();
            String resetVerse = TextChangeUtils.resetVerse(verses);
            for (int i=0;i<dataList.size();i++){
                String null2Len0 = TextChangeUtils.changeGodText(dataList.get(i));
                ScriptureCopyModel model = new ScriptureCopyModel(
                        translation,
                        translationMin,
                        book,
                        bookMin,
                        resetVerse,
                        String.valueOf(chapter),
                        String.valueOf(verses.get(i)),
                        null2Len0
                );
                models.add(model);
            }
            return render(models,template);
        }

        private static String decorate(String value) {
            return value == null ? "" : value;
        }
    }
