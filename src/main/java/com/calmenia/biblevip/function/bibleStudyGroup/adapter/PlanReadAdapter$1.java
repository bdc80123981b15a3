/*
 * Comparator that orders strings like "4_12" by the integer after the first underscore, so "4_3"
 * sorts before "4_12".
 */
package com.calmenia.biblevip.function.bibleStudyGroup.adapter;

import java.util.Comparator;

class PlanReadAdapter$1 implements Comparator<String> {
    @Override
    public int compare(String src, String dest) {
        // Each argument must contain an underscore followed by an integer, or split or parseInt
        // throws; for "4_12" against "4_3" this returns 12 - 3 = 9, a positive result, so "4_3"
        // comes first.
        return Integer.parseInt(src.split("_")[1]) - Integer.parseInt(dest.split("_")[1]);
    }
}
