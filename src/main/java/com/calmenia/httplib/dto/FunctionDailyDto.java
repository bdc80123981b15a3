/*
 * Pairs an optional DailyVerseDto with an optional DailyWordItemDto; both fields start null.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class FunctionDailyDto extends BaseDto {
    private DailyVerseDto dailyVerseDto = null;
    private DailyWordItemDto dailyWordItemDto = null;

    public DailyVerseDto getDailyVerseDto() {
        return dailyVerseDto;
    }

    public DailyWordItemDto getDailyWordItemDto() {
        return dailyWordItemDto;
    }

    public void setDailyVerseDto(DailyVerseDto dailyVerseDto) {
        this.dailyVerseDto = dailyVerseDto;
    }

    public void setDailyWordItemDto(DailyWordItemDto dailyWordItemDto) {
        this.dailyWordItemDto = dailyWordItemDto;
    }

    /**
     * Each single-argument constructor sets only its own field and leaves the other null, so
     * callers must null-check both getters to tell which kind this object holds.
     */
    public FunctionDailyDto(DailyVerseDto dailyVerseDto) {
        this.dailyVerseDto = dailyVerseDto;
    }
    public FunctionDailyDto(DailyWordItemDto dailyWordItemDto) {
        this.dailyWordItemDto = dailyWordItemDto;
    }

    public FunctionDailyDto() {
    }
}
