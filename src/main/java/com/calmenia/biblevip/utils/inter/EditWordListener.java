package com.calmenia.biblevip.utils.inter;

/**
 * Carries only the chosen color string, with no word.
 */
public interface EditWordListener {
    void editInput(String color);
}
