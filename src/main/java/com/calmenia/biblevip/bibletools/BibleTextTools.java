/*
 * Parses verse text marked with <u>, <m>, <i> and <l> tags. parseUnderlines repeatedly finds the
 * earliest opening tag through minIndex and hands it to the matching extract method. Each extract
 * method appends UnderlineEntity pieces and returns the unconsumed remainder. The numeric kinds
 * are 0 for untagged text, 1 for <u>, 2 for <m>, 3 for <i> and 4 for <l>. stripTags removes tagged
 * spans and their contents, toPlainText joins the entity bodies, and parseLinks turns each <l>
 * span into a BibleLinkEntity. The substring helpers return the input unchanged for out-of-range
 * arguments instead of throwing.
 */
package com.calmenia.biblevip.bibletools;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.data.entity.BibleLinkEntity;
import com.calmenia.biblevip.data.entity.UnderlineEntity;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.httplib.dto.exchange.BibleGetContentDto;

import java.util.ArrayList;
import java.util.List;

/**
 * 圣经文本解析工具类，主要处理下划线标签的解析
 */
public class BibleTextTools {

    /**
     * 从指定位置开始截取字符串
     */
    public static String substringFrom(String content, int index) {
        // A negative index, such as from a failed indexOf, or an index past the end returns the
        // whole string.
        if (index < 0) return content;
        if (index > content.length()) return content;
        return content.substring(index);
    }

    /**
     * 截取指定范围的子字符串
     */
    public static String substringRange(String content, int start, int end) {
        // When start is negative or end is before start, the whole string is returned; end is not
        // clamped, so it must not exceed content.length().
        if (start < 0) return content;
        if ((end - start) < 0) return content;
        return content.substring(start, end);
    }

    /**
     * 去除所有标签，返回纯文本内容
     * 该方法会将 <u>、<m>、<i>、<l> 标签连同其中的内容一并去除
     */
    public static String stripTags(String content) {
        StringBuilder sb = new StringBuilder();
        // Each pass removes the earliest tagged span. For example, "a<u>b</u>c<i>d</i>" gives "a",
        // then "c", and the result is "ac".
        while (content.contains("<u>") || content.contains("<m>") || content.contains("<i>") || content.contains("<l>")) {
            int indexMin;
            int u = content.indexOf("<u>");
            int m = content.indexOf("<m>");
            int i = content.indexOf("<i>");
            int l = content.indexOf("<l>");
            // minIndex ranks absent tags (-1) last, so only a tag that is present can be chosen.
            indexMin = BibleTextTools.minIndex(u, m, i, l);

            if (indexMin == u) {
                sb.append(substringRange(content, 0, u));
                content = substringFrom(content, content.indexOf("</u>") + "</u>".length());
            } else if (indexMin == m) {
                sb.append(substringRange(content, 0, m));
                content = substringFrom(content, content.indexOf("</m>") + "</m>".length());
            } else if (indexMin == i) {
                sb.append(substringRange(content, 0, i));
                content = substringFrom(content, content.indexOf("</i>") + "</i>".length());
            } else if (indexMin == l) {
                // <l> 链接标签：完全跳过中间内容，不添加到纯文本
                sb.append(substringRange(content, 0, l));
                content = substringFrom(content, content.indexOf("</l>") + "</l>".length());
            }
        }
        sb.append(content);
        return sb.toString();
    }

    /**
     * 找出四个位置中的最小值（忽略负数）
     */
    public static int minIndex(int indexU, int indexM, int indexI, int indexL) {
        // Negative positions become Integer.MAX_VALUE. For example, (-1, 5, 2, -1) gives 2, and
        // when all four are negative the result is Integer.MAX_VALUE.
        indexU = (indexU < 0) ? Integer.MAX_VALUE : indexU;
        indexM = (indexM < 0) ? Integer.MAX_VALUE : indexM;
        indexI = (indexI < 0) ? Integer.MAX_VALUE : indexI;
        indexL = (indexL < 0) ? Integer.MAX_VALUE : indexL;
        return Math.min(Math.min(indexU, indexM), Math.min(indexI, indexL));
    }

    /**
     * 解析 <m> 标签
     */
    public final String extractMTag(List<UnderlineEntity> underList, int indexM, String content) {
        // The text before <m> is stored inside the same kind-2 entity instead of as a separate
        // kind-0 entity. For example, "ab<m>cd</m>ef" stores ("ab", 2, "cd") and returns "ef".
        String prefix = substringRange(content, 0, indexM);
        content = substringFrom(content, prefix.length() + "<m>".length());
        if (content.contains("</m>")) {
            int endIndex = content.indexOf("</m>");
            String mContent = substringRange(content, 0, endIndex);
            underList.add(new UnderlineEntity(prefix, 2, mContent));
            return substringFrom(content, endIndex + "</m>".length());
        }
        // With no </m>, only the "<m>" marker is dropped, which lets the parse loop move past it.
        return prefix + content;
    }

    /**
     * 解析 <i> 标签
     */
    public final String extractITag(List<UnderlineEntity> underList, int indexI, String content) {
        String prefix = substringRange(content, 0, indexI);
        // A kind-0 entity is added even when the prefix is empty. For example, "x<i>y</i>z" gives
        // ("x",0) and ("y",3) and returns "z".
        underList.add(new UnderlineEntity(prefix, 0));
        content = substringFrom(content, prefix.length() + "<i>".length());
        int endIndex = content.indexOf("</i>");
        String iContent = substringRange(content, 0, endIndex);
        underList.add(new UnderlineEntity(iContent, 3));
        return substringFrom(content, endIndex + "</i>".length());
    }

    /**
     * 解析 <l> 标签，前缀文本与整个链接标签一起保存到 underList
     */
    public final String extractLTag(List<UnderlineEntity> underList, int indexL, String content) {
        String prefix = substringRange(content, 0, indexL);
        content = substringFrom(content, prefix.length());
        int endIndex = content.indexOf("</l>");
        // The stored link text keeps the tags themselves, from "<l>" through "</l>". For example,
        // "see<l>t</l>." stores ("see", 4, "<l>t</l>") and returns ".".
        String lContent = substringRange(content, 0, endIndex + "</l>".length());
        underList.add(new UnderlineEntity(prefix, 4, lContent));
        String rest = substringFrom(content, endIndex + "</l>".length());
        (prefix + rest).replace("()", "").replace("（）", "");
        return rest;
    }

    /**
     * 解析 <u> 标签
     */
    public final String extractUTag(List<UnderlineEntity> underList, int indexU, String content) {
        // With no "</u>" at all, the text after "<u>" is type 1 up to the end; with a close tag
        // before the open tag, the text up to the close tag is type 0 and the text up to the next
        // "<u>" is type 1.
        if (content.contains("</u>") && content.indexOf("</u>") < indexU) {
            // Example: "x</u>y<u>z" gives ("x",0) and ("y",1) and returns "z".
            int endIndex = content.indexOf("</u>");
            String prefix = substringRange(content, 0, endIndex);
            underList.add(new UnderlineEntity(prefix, 0));
            content = substringFrom(content, prefix.length() + "</u>".length());
            int startIndex = content.indexOf("<u>");
            String uContent = substringRange(content, 0, startIndex);
            underList.add(new UnderlineEntity(uContent, 1));
            return substringFrom(content, startIndex + "<u>".length());
        } else {
            // Example: "a<u>b</u>c" gives ("a",0) and ("b",1) and returns "c".
            String prefix = substringRange(content, 0, indexU);
            underList.add(new UnderlineEntity(prefix, 0));
            content = substringFrom(content, prefix.length() + "<u>".length());
            int endIndex = content.indexOf("</u>");
            String uContent = substringRange(content, 0, endIndex);
            underList.add(new UnderlineEntity(uContent, 1));
            // Returning "" when there is no </u> ends the parse loop in parseUnderlines.
            return endIndex < 0 ? "" : substringFrom(content, endIndex + "</u>".length());
        }
    }

    /**
     * 解析 <l> 链接标签，返回独立的 BibleLinkEntity 列表（只返回链接数据，不包含主正文）
     */
    public List<BibleLinkEntity> parseLinks(String content) {
        List<BibleLinkEntity> linkList = new ArrayList<>();

        List<String> links = new ArrayList<>();

        // This collects the inner text of each <l>…</l> pair in order of appearance.
        while (content.contains("<l>")) {
            links.add(substringRange(content, content.indexOf("<l>"), content.indexOf("</l>"))
                    .replace("<l>", ""));
            content = substringFrom(content, content.indexOf("</l>") + 3);
        }

        for (String link : links) {
            String jsonStr = link;
            // The JSON is the text between "{{" and "}}", and without both markers the whole link
            // is parsed as JSON. linkText is the link with the JSON removed, so "Gen{{[…]}}" gives
            // msg "Gen{{}}".
            if (link.contains("{{") && link.contains("}}")) {
                jsonStr = substringRange(link, link.indexOf("{{") + 2, link.indexOf("}}"));
            }
            String linkText = link.replace(jsonStr, "");
            List<BibleGetContentDto> dtos = Tools.getJson2ArrayList(jsonStr, new TypeToken<List<BibleGetContentDto>>() {
            }.getType());

            // 每个 <l> 标签创建独立的 BibleLinkEntity
            BibleLinkEntity linkEntity = new BibleLinkEntity();
            linkEntity.setMsg(linkText);
            linkEntity.setDtos(dtos);
            linkEntity.setJson(jsonStr);
            linkList.add(linkEntity);
        }
        return linkList;
    }

    /**
     * 解析下划线标签，该方法根据圣经文本中的 <u>、<m>、<i>、<l> 标签
     * 将内容拆分为多个 UnderlineEntity 对象
     */
    public List<UnderlineEntity> parseUnderlines(String content) {
        List<UnderlineEntity> underList = new ArrayList<>();

        while (content.contains("<u>") || content.contains("<m>") || content.contains("<i>") || content.contains("<l>")) {
            int indexU = content.indexOf("<u>");
            int indexM = content.indexOf("<m>");
            int indexI = content.indexOf("<i>");
            int indexL = content.indexOf("<l>");

            if (indexU < 0 && indexM < 0 && indexI < 0 && indexL < 0) continue;

            // When tags share no position, the order of the checks below decides which one wins:
            // u, then m, then i, then l.
            int indexMin = minIndex(indexU, indexM, indexI, indexL);

            if (indexMin == indexU) {
                content = extractUTag(underList, indexU, content);
            } else if (indexMin == indexM) {
                content = extractMTag(underList, indexM, content);
            } else if (indexMin == indexI) {
                content = extractITag(underList, indexI, content);
            } else if (indexMin == indexL) {
                content = extractLTag(underList, indexL, content);
            }
        }

        // Close tags left without a matching open tag are removed so they do not reach the final
        // plain entity.
        if (content.contains("</u>") || content.contains("</m>") || content.contains("</i>") || content.contains("</l>")) {
            content = content.replace("</u>", "")
                    .replace("</m>", "")
                    .replace("</i>", "")
                    .replace("</l>", "");
        }

        // An empty remainder adds nothing, so empty or fully tagged input can produce an empty
        // list.
        if (!TextUtils.isEmpty(content)) {
            underList.add(new UnderlineEntity(content, 0));
        }
        return underList;
    }

    /**
     * 将圣经文本转换为纯文本
     * <p>
     * 此方法通过解析圣经文本中的下划线标签，将所有 UnderlineEntity 的内容
     * 拼接起来，并去除其中的 <u>、</u> 标签。
     *
     * @param text 包含标签的圣经文本
     * @return 拼接后的文本
     */
    public String toPlainText(String text) {
        List<UnderlineEntity> entities = new BibleTextTools().parseUnderlines(text);
        String plainText = "";
        for (UnderlineEntity entity : entities) {
            // The bodies are joined in parse order. Any <u> or </u> markers left in the result are
            // removed afterwards.
            plainText += entity.getBody();
        }
        plainText = plainText.replace("<u>", "");
        plainText = plainText.replace("</u>", "");
        return plainText;
    }
}
