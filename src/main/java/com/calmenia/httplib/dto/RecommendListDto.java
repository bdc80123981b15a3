/*
 * Wraps a list of RecommendDto items with a version number, and orders whole lists by ascending
 * version.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.List;

public class RecommendListDto extends BaseDto implements  Comparable<RecommendListDto>{

    private int version;

    private List<RecommendDto> item;

    public RecommendListDto() {
    }

    public RecommendListDto(int version, List<RecommendDto> item) {
        this.version = version;
        this.item = item;
    }

    public List<RecommendDto> getItem() {
        return this.item;
    }

    public int getVersion() {
        return this.version;
    }

    public void setItem(List<RecommendDto> item) {
        this.item = item;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public int compareTo(RecommendListDto o) {
        // Only version is compared. Versions 4 and 6 give -2, and two lists with the same version
        // compare as 0 even when their items differ.
        return this.version - o.getVersion();
    }
}
