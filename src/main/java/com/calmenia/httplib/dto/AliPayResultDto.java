/*
 * Wraps a status integer, a memo string and a nested AliResultDto. The doc comment's sample shows
 * resultStatus 9000 and an empty memo, and the class itself checks none of these values.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class AliPayResultDto extends BaseDto{

    /**
     * resultStatus : 9000
     * memo :
     */

    private String memo;
    /**
     * Null until set; callers must check it before reading the nested trade data or sign.
     */
    private AliResultDto result;
    private int resultStatus;

    public String getMemo() {
        return memo;
    }

    public AliResultDto getResult() {
        return result;
    }

    public int getResultStatus() {
        return resultStatus;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setResult(AliResultDto result) {
        this.result = result;
    }

    public void setResultStatus(int resultStatus) {
        this.resultStatus = resultStatus;
    }
}
