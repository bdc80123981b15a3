/*
 * Single callback, pray, carrying the boolean isHide flag.
 */
package com.calmenia.biblevip.utils.inter;

public interface PrayScrollListener {
    void pray(boolean isHide);
}
