/*
 * Describes one dialling-code entry as five strings: forName, zhName, code, key and iso.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class AreaCodeItemDto extends BaseDto {
    /**
     * forName : China
     * zhName : 中国大陆
     * code : +86
     */

    private String forName;
    private String zhName;
    /**
     * Kept as text with its leading plus sign, e.g. "+86" in the doc comment's sample, so it is
     * never treated as a number.
     */
    private String code;
    private String key;
    private String iso;

    public String getCode() {
        return code;
    }

    public String getForName() {
        return forName;
    }

    public String getIso() {
        return iso;
    }

    public String getKey() {
        return key;
    }

    public String getZhName() {
        return zhName;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setForName(String forName) {
        this.forName = forName;
    }

    public void setIso(String iso) {
        this.iso = iso;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setZhName(String zhName) {
        this.zhName = zhName;
    }

    /**
     * Prints only forName, zhName and code; key and iso are left out, so two entries that differ
     * only in those fields print the same.
     */
    @Override
    public String toString() {
        return "AreaCodeItemDto{" +
                "forName='" + forName + '\'' +
                ", zhName='" + zhName + '\'' +
                ", code='" + code + '\'' +
                '}';
    }
}
