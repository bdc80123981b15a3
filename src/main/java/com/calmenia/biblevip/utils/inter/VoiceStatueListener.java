/*
 * Adds state, page change, completion and read time callbacks to the three ReadStatueListener
 * ones.
 */
package com.calmenia.biblevip.utils.inter;

public interface VoiceStatueListener extends ReadStatueListener{
    void onReadStateChange(int play);

    void onPageChange();

    void onComplete();

    void onReadTime(int time);
}
