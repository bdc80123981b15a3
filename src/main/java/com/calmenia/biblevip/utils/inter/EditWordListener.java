package com.calmenia.biblevip.utils.inter;

/**
 * Carries the text typed into the dialog's one field (a search word or an exchange code).
 */
public interface EditWordListener {
    void editInput(String text);
}
