/*
 * Lists the languages the app offers, each with the code matched by LanguageMyUtil.localeOf, a
 * title written in that language and a numeric code.
 */
package com.calmenia.biblevip.language;

public enum LanguageType {
    CHINESE("CN", "简体中文", 0),
    CHINESE_TRADITIONAL("TW", "繁體中文", 1),
    ENGLISH("EN", "English", 2),
    BURMESE("MM", "\u1019\u103c\u1014\u103a\u1019\u102c\u101a\u1030\u1014\u102e\u1000\u102f\u1010\u103a", 3),
    THAI("TH", "ภาษาไทย", 4);


    public String languageCode;
    public String title;
    public int code;


    LanguageType(String languageCode, String title, int lastCode) {
        this.languageCode = languageCode;
        this.title = title;
        this.code = lastCode;
    }

    /**
     * Returns a new array on each call, in the same order as the constants are declared.
     */
    public static LanguageType[] allValues() {
        return new LanguageType[]{CHINESE, CHINESE_TRADITIONAL, ENGLISH, BURMESE, THAI};
    }

    public int getCode() {
        return code;
    }

    /**
     * Falls back to the CHINESE code if this constant's public field has been set to null.
     */
    public String getLanguageCode() {
        return languageCode != null ? languageCode : CHINESE.languageCode;
    }

    public String getTitle() {
        return title != null ? title : CHINESE.title;
    }

    @Override
    public String toString() {
        return "LanguageType{" +
                "language='" + languageCode + '\'' +
                ", title='" + title + '\'' +
                ", code=" + code +
                '}';
    }
}
