/*
 * Holds two lists of AreaCodeItemDto, staple and international, with accessors and a toString.
 * Either list stays null when unset.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.List;

public class AreaCodeDto extends BaseDto {
    /**
     * staple : [{"forName":"China","zhName":"中国大陆","code":"+86"},{"forName":"Taiwan, China","zhName":"中国台湾","code":"+886"},{"forName":"Hong Kong, China","zhName":"中国香港","code":"+852"},{"forName":"Macau, China","zhName":"中国澳门","code":"+853"}]
     * international : [{"forName":"Afghanistan","zhName":"阿富汗","code":"+93"},{"forName":"Albania","zhName":"阿尔巴尼亚","code":"+355"}, ...]
     */

    private List<AreaCodeItemDto> staple;
    private List<AreaCodeItemDto> international;

    public List<AreaCodeItemDto> getInternational() {
        return international;
    }

    public List<AreaCodeItemDto> getStaple() {
        return staple;
    }

    public void setInternational(List<AreaCodeItemDto> international) {
        this.international = international;
    }

    public void setStaple(List<AreaCodeItemDto> staple) {
        this.staple = staple;
    }

    /**
     * Prints each list through the list's own toString, which shows every item through
     * AreaCodeItemDto's toString.
     */
    @Override
    public String toString() {
        return "AreaCodeDto{" +
                "staple=" + staple +
                ", international=" + international +
                '}';
    }
}
