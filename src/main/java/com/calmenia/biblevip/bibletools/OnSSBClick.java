package com.calmenia.biblevip.bibletools;

/**
 * What a clickable span of the verse text does when tapped.
 */
public interface OnSSBClick {
    void onClick();
}
