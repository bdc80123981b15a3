/*
 * Lists the app languages, each carrying its short code string.
 */
package com.calmenia.biblevip.data;

public enum LanguageType {
    CHINESE("ch"),
    CHINESE_t("TW"),
    ENGLISH("en"),
    MYANMAR("mm");

    public String code;

    LanguageType(String code) {
        this.code = code;
    }
}
