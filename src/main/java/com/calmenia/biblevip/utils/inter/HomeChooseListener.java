/*
 * Two callbacks carrying bId, cId and a verseS to verseE range, with content text or a highlight
 * color.
 */
package com.calmenia.biblevip.utils.inter;

public interface HomeChooseListener {
    void onChoose(String content, int bId, int cId, int verseS, int verseE);

    void onPress(String highLightColor, int bId, int cId, int verseS, int verseE);
}
