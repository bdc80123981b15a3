/*
 * Turns the app's tagged and marked-up text into display pieces. anTextChange, strongChange and
 * wordChange walk a string one char at a time and cut it into runs, doAfterChange splits on a pair
 * of markers, and resetVerse and resetVerseText convert between verse-number lists and range
 * strings such as "1-3,5". The other helpers strip the same <b>, <v>, <l> and <img> tags that
 * anTextChange recognises, swap divine-name wording by PersonPre.getChangeGod(), shorten text with
 * an ellipsis, and build markdown verse links or an HTML page from asset JavaScript and CSS. All
 * methods are static and keep no state between calls.
 */
package com.calmenia.biblevip.utils;

import android.content.Context;
import android.text.TextUtils;

import com.calmenia.httplib.dto.AnnotationTextDto;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TextChangeUtils {

    private static String TAG = TextChangeUtils.class.getSimpleName();

    //注释文字整理
    public static List<AnnotationTextDto> anTextChange(String markedText) {

        // Cuts markedText into runs tagged with a rule code: 0 plain, 1 inside <b>, 2 inside <v>,
        // 3 inside <l>, 4 inside <img>. Tag chars collect in thisKey from a '<' up to the next
        // '>', and all other chars collect in thisTemp. An opening tag flushes pending plain text,
        // and a closing tag flushes the tagged run and returns to rule 0. For "a<b>x</b>c" the
        // result is (0,"a"), (1,"x"), (0,"c").
        List<AnnotationTextDto> endList = new ArrayList<>();

        // Splitting on the empty string yields one element per char, with no leading empty
        // element.
        String[] strings = markedText.split("");

        String thisTemp = "";
        String thisKey = "";

        int thisRule = 0;

        for (String keyItem : strings) {

            // A second '<' before the '>' is also appended to thisKey, so "<<b>" matches no tag
            // and ends up in thisTemp as text.
            if (keyItem.equals("<")) {
                thisKey += keyItem;
            } else if (keyItem.equals(">")) {
                thisKey += keyItem;
                switch (thisKey) {
                    case "<v>":

                        // Plain text is flushed only when no tag is open, so an opening tag inside
                        // another tagged run does not split it; the pending text carries on under
                        // the new rule. The flush also happens when thisTemp is empty, giving
                        // (0,"") for text that starts with a tag.
                        if (thisRule == 0) {
                            endList.add(new AnnotationTextDto(thisRule, thisTemp));
                            thisTemp = "";
                        }
                        thisRule = 2;

                        break;

                    case "</v>":


                        // Closing tags flush with whatever rule is current, without checking that
                        // it matches the tag's name.
                        endList.add(new AnnotationTextDto(thisRule, thisTemp));
                        thisTemp = "";
                        thisRule = 0;

                        break;

                    case "<l>":
                        if (thisRule == 0) {
                            endList.add(new AnnotationTextDto(thisRule, thisTemp));
                            thisTemp = "";
                        }

                        thisRule = 3;

                        break;

                    case "</l>":

                        endList.add(new AnnotationTextDto(thisRule, thisTemp));
                        thisTemp = "";
                        thisRule = 0;

                        break;


                    case "<img>":
                        if (thisRule == 0) {
                            endList.add(new AnnotationTextDto(thisRule, thisTemp));
                            thisTemp = "";
                        }

                        thisRule = 4;


                        break;

                    case "</img>":

                        endList.add(new AnnotationTextDto(thisRule, thisTemp));
                        thisTemp = "";
                        thisRule = 0;

                        break;

                    case "<b>":

                        if (thisRule == 0) {
                            endList.add(new AnnotationTextDto(thisRule, thisTemp));
                            thisTemp = "";
                        }
                        thisRule = 1;

                        break;

                    case "</b>":
                        endList.add(new AnnotationTextDto(thisRule, thisTemp));
                        thisTemp = "";
                        thisRule = 0;

                        break;

                    // An unrecognised tag, or a '>' with no '<' before it, is kept as literal
                    // text.
                    default:
                        thisTemp += thisKey;
                        break;
                }

                thisKey = "";

            } else {
                // Chars go into thisKey only while a tag is open, that is after a '<'.
                if (!TextUtils.isEmpty(thisKey)) {
                    thisKey += keyItem;
                } else {
                    thisTemp += keyItem;
                }

            }


        }

        // The trailing plain run is always appended, even when empty, so the list always ends with
        // a rule-0 entry.
        endList.add(new AnnotationTextDto(0, thisTemp));

        return endList;
    }


    public static String changeGodText(String originStr) {
        if (originStr == null) {

            return "";
        }

        int thisInt = PersonPre.getChangeGod();

        String bibleCutStr;

        switch (thisInt) {

            case 1:

                bibleCutStr = originStr.replace("　神","上帝").replace("天主", "上帝");

                break;

            case 2:

                bibleCutStr = originStr.replace("上帝","　神");

                if (bibleCutStr.startsWith("　")) {
                    bibleCutStr = bibleCutStr.substring(1);
                }

                break;

            default:

                bibleCutStr = originStr;

                if (bibleCutStr.startsWith("　")) {
                    bibleCutStr = bibleCutStr.substring(1);
                }


                break;
        }

        return bibleCutStr;
    }

    //变更长句
    public static String changeLongText(String preStr) {

        // Removes the same eight tag markers that anTextChange recognises and keeps their inner
        // text; any other angle-bracket text stays.
        String newStr = preStr.replace("<b>", "").replace("</b>", "").replace("<v>", "").replace("</v>", "").replace("<l>", "").replace("</l>", "")
                .replace("</img>", "").replace("<img>", "");

        return newStr;
    }

    public static String changeReadGod(String preStr) {

        // Drops only one leading full-width space (U+3000), as changeGodText does; preStr must not
        // be null.
        if (preStr.startsWith("　")) {
            preStr = preStr.substring(1);
        }
        return preStr;
    }

    //变更长句
    public static String changeTextReturn(String preStr, int num) {
        String newStr;

        // Text shorter than num with no line break comes back unchanged; everything else gets
        // "..." appended, including text of exactly num chars. With num 12, "abc\ndef" becomes
        // "abc...", and a 13-char line keeps its first 12 chars plus "...".
        if (preStr.length() < num && !preStr.contains("\n")) {
            return preStr;
        }

        newStr = preStr.substring(0, Math.min(num, preStr.length()));

        // Only the part before the first line break in the cut text is kept.
        if (newStr.contains("\n")) {

            newStr = newStr.split("\n")[0];
        }

        newStr = newStr + "...";

        return newStr;

    }

    public static String changeTitleText(String title) {

        // Titles are cut at 12 chars or at the first line break.
        return changeTextReturn(title, 12);
    }

    //转换成经文链接
    public static String changeToBibleLink(String bookName, int book, int chap, List<Integer> num) {

        String returnStr;

        returnStr = "[" + bookName + " " + chap + ":" + resetVerse(num) + "](bible://openBible?b=" + book + "&c=" + chap + "&v=" + resetVerse(num) + ")";


        return returnStr;
    }

    public static String changeToHtml(String origin) {

        // Puts a backslash before each backtick and turns "</script>" into "<\/script>";
        // contentToHtml and contentToHtmlNoDark repeat the same two replacements inline.
        return origin.replace("`", "\\`").replace("</script>", "<\\/script>");
    }

    public static String contentToHtml(Context context, String origin) {

        // The escaped text, the marked.min.js asset and a stylesheet asset chosen by
        // PersonPre.getDark() are combined by AppConstants.webBaseText; a missing asset arrives as
        // "" from readTextFromSDCard.
        origin = origin.replace("`", "\\`").replace("</script>", "<\\/script>");


        String js = readTextFromSDCard(context, "marked.min.js");
        String css = readTextFromSDCard(context, PersonPre.getDark()?"marked.night.min.css":"marked.min.css");

        String html = AppConstants.webBaseText(js, css, origin);

        return html;
    }

    public static String contentToHtmlNoDark(Context context, String origin) {

        origin = origin.replace("`", "\\`").replace("</script>", "<\\/script>");


        String js = readTextFromSDCard(context, "marked.min.js");
        // Always uses the light stylesheet, whatever the dark setting is.
        String css = readTextFromSDCard(context, "marked.min.css");

        String html = AppConstants.webBaseText(js, css, origin);

        return html;
    }

    //整理文字后续
    public static List<String> doAfterChange(String oldStr,String startStr,String endStr) {
        // Splits oldStr around each startStr...endStr pair. The list alternates the text before a
        // pair with the pair's inner text, which has both markers removed and "cboltext" appended,
        // and it ends with the text after the last pair. With "[" and "]", "a[x]b" gives "a",
        // "xcboltext", "b", and "[x]" gives "", "xcboltext", "". If either marker is absent, the
        // list holds oldStr alone.
        List<String> endList = new ArrayList<>();

        if (oldStr.contains(startStr) && oldStr.contains(endStr)) {
            int newEndNum = 0;
            int stopIndex = 0;
            // The loop stops at the first start marker that has no end marker at or after it; that
            // start marker and everything after it stay in the final tail element.
            while (oldStr.indexOf(startStr,stopIndex) != -1 && oldStr.indexOf(endStr,oldStr.indexOf(startStr,stopIndex)) != -1) {
                int firstIndex = oldStr.indexOf(startStr,stopIndex);//获取开始标记的下标

                if (newEndNum == 0 && firstIndex == 0) {
                    endList.add(oldStr.substring(0, firstIndex));//加开始标记前字符串
                } else {
                    endList.add(oldStr.substring(newEndNum, firstIndex));//加开始标记前字符串
                }

                // lastIndex points just past the end marker, and newEndNum and stopIndex both move
                // there so the next search starts after this pair.
                int lastIndex = oldStr.indexOf(endStr,firstIndex) + endStr.length(); //获取结束标记之后的下标

                //此时标记间的字符串
                String tempStr = oldStr.substring(firstIndex, lastIndex);

                // replace removes every copy of either marker inside the pair, not only the outer
                // ones.
                tempStr = tempStr.replace(startStr,"").replace(endStr,"") + "cboltext";

                endList.add(tempStr);
                newEndNum = lastIndex;
                stopIndex = lastIndex;
            }
            //结束标记之后的结果添加到list
            String tempEnd = oldStr.substring(newEndNum);
            endList.add(tempEnd);
        } else {
            endList.add(oldStr);
        }



        return endList;
    }

    public static String getSearchUrl(String seachType,String searchText) {

        // Every "{{}}" in the template is replaced by searchText as given, with no URL encoding.
        return seachType.replace("{{}}",searchText);
    }

    /***
     * 读取assets中的文件
     */
    public static String readTextFromSDCard(Context context, String fileName) {
        // Reads a file from the app's assets as UTF-8 and rebuilds it line by line with "\n" after
        // each line, so non-empty content always ends with a newline. Any failure, such as a
        // missing asset, is printed and gives ""; try-with-resources closes the streams.
        String tag = "";

        try (InputStream is = context.getAssets().open(fileName);

             InputStreamReader isr = new InputStreamReader(is, "UTF-8");

             BufferedReader br = new BufferedReader(isr)) {

            String line;
            StringBuffer buffer = new StringBuffer("");
            while ((line = br.readLine()) != null) {

                buffer.append(line);
                buffer.append("\n");

            }
            tag = buffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return tag;
    }

    public static String resetVerse(List<Integer> num) {
        // Formats verse numbers as ranges: [1,2,3,5,7,8] gives "1-3,5,7-8", [1,3] gives "1,3", and
        // an empty list gives "". The list is sorted in place first. lastJNum tracks the previous
        // number and firstJNum the start of the current run, and a run is closed with "-last" only
        // when it holds more than one number. A repeated number is written again, so [2,2] gives
        // "2,2".
        if (num.isEmpty()) {
            return "";
        }
        Collections.sort(num);
        String returnStr = String.valueOf(num.get(0));

        if (num.size() == 1) {
            return returnStr;
        } else {
            int lastJNum = num.get(0);
            int firstJNum = num.get(0);
            for (int i = 1; i < num.size(); i++) {
                // The final element is handled separately because no later element can close its
                // run. A step of exactly 1 joins it with "-"; otherwise the open run is closed and
                // the element is written after a comma.
                if (i == num.size() - 1) {
                    if (num.get(i) - lastJNum == 1) {

                        returnStr += "-";
                    } else {
                        if (lastJNum != firstJNum) {

                            returnStr += "-" + lastJNum;
                        }
                        returnStr += ",";
                    }

                    returnStr += String.valueOf(num.get(i));

                } else {
                    if (num.get(i) - lastJNum > 1) {
                        if (lastJNum != firstJNum) {

                            returnStr += "-" + lastJNum;
                        }
                        returnStr += "," + String.valueOf(num.get(i));


                        firstJNum = num.get(i);
                    }

                    lastJNum = num.get(i);

                }
            }
        }

        return returnStr;
    }


    public static List<Integer> resetVerseText(String verseText) {
        // Parses a verse string such as "1-3,5" into the sorted, duplicate-free list [1,2,3,5];
        // null or empty input gives an empty list. If any item is neither digits nor a two-part
        // digit range, the whole result is empty.
        if (TextUtils.isEmpty(verseText)) {
            return new ArrayList<>();
        }

        Set<Integer> intList = new HashSet<>();

        boolean isError = false;

        String[] firtArray = verseText.split(",");

        for (String item : firtArray) {

            if (item.contains("-")) {

                String[] startEnd = item.split("-");

                String start = startEnd.length > 0 ? startEnd[0] : "";
                String end = startEnd.length > 1 ? startEnd[1] : "";


                // A range with one empty side keeps only the other side: "-5" and "5-" both add 5,
                // since split drops the trailing empty part of "5-".
                if (TextUtils.isEmpty(start) || TextUtils.isEmpty(end)) {


                    if (!TextUtils.isEmpty(start)) {
                        intList.add(Integer.parseInt(start));
                    } else if (!TextUtils.isEmpty(end)) {
                        intList.add(Integer.parseInt(end));
                    }


                } else {
                    // A reversed range such as "5-3" passes these checks but adds no numbers;
                    // "1-2-3" splits into three parts and is rejected.
                    if (startEnd.length == 2 && TextUtils.isDigitsOnly(startEnd[0]) && TextUtils.isDigitsOnly(startEnd[1])) {
                        int startI = Integer.parseInt(start);
                        int endI = Integer.parseInt(end);

                        for (int i = startI; i <= endI; i++) {
                            intList.add(i);
                        }
                    } else {
                        isError = true;
                        break;
                    }
                }

            } else {

                if (TextUtils.isDigitsOnly(item)) {

                    // An empty item, as between two commas, passes the digits test and is skipped
                    // here.
                    if (!TextUtils.isEmpty(item)) {
                        intList.add(Integer.parseInt(item));
                    }

                } else {
                    isError = true;
                    break;
                }

            }

        }

        if (isError) {

            return new ArrayList<>();
        }

        List<Integer> endInt = new ArrayList<>(intList);

        Collections.sort(endInt);

        return endInt;
    }


    //strong标记拆分
    public static List<String> strongChange(String strongStr) {

        // Cuts a string into pieces at '#' markers. A '#' starts a new piece, and a '|' closes the
        // current piece, bar included. A ')' inside a piece that holds '#' is turned into '|' to
        // close that piece, and the next piece then starts with ")". So "ab#123|cd" gives "ab",
        // "#123|", "cd", and "x#12)y" gives "x", "#12|", ")y". Text that starts with '#' first
        // yields an empty piece.
        List<String> endList = new ArrayList<>();

        String[] strings = strongStr.split("");

        String thisTemp = "";

        for (String keyItem : strings) {

            if (keyItem.equals("#")) {

                endList.add(thisTemp);
                thisTemp = "#";
            } else {
                thisTemp = String.format("%s%s", thisTemp, keyItem);

                if (keyItem.equals("|")) {

                    endList.add(thisTemp);
                    thisTemp = "";
                } else if (keyItem.equals(")") && thisTemp.contains("#")) {
                    thisTemp = thisTemp.replace(")", "|");
                    endList.add(thisTemp);
                    thisTemp = ")";
                }
            }
        }

        if (!TextUtils.isEmpty(thisTemp)) {

            endList.add(thisTemp);
        }

        return endList;
    }

    //变更标红
    public static List<String> wordChange(String wordStr) {

        // Cuts text into plain runs, "{...}" groups and "<...>" groups: "a{b}c<d>e" gives "a",
        // "{b}", "c", "<d>", "e". A '{' or '<' flushes the pending text first, except right after
        // a lone '{', so "{<x>}" stays one group. The '>' check skips pieces that start with '{',
        // so such a group ends only at '}'. Any leftover text is added at the end.
        List<String> endList = new ArrayList<>();

        String[] strings = wordStr.split("");

        String thisTemp = "";

        for (String keyItem : strings) {

            if (keyItem.equals("{") || keyItem.equals("<")) {

                if (!TextUtils.isEmpty(thisTemp) && !thisTemp.equals("{")) {

                    endList.add(thisTemp);
                    thisTemp = "";
                }

                thisTemp = String.format("%s%s", thisTemp, keyItem);
            } else {

                thisTemp = String.format("%s%s", thisTemp, keyItem);

                if ((keyItem.equals(">") && !thisTemp.startsWith("{")) || keyItem.equals("}")) {
                    endList.add(thisTemp);
                    thisTemp = "";
                }

            }
        }

        if (!TextUtils.isEmpty(thisTemp)) {

            endList.add(thisTemp);
        }

        return endList;
    }

}
