/*
 * Groups a start and an end ExchangeContentDto with two TextView references, tv_theme_start and
 * tv_theme_end, so they can be passed around as one object. The fields are public and are also
 * reached through getters and setters. Unlike most beans here, this class does not extend BaseDto.
 */
package com.calmenia.httplib.dto;

import android.widget.TextView;

import com.calmenia.httplib.dto.exchange.ExchangeContentDto;

public class NewBibleStudyThemeClickDto {
    public ExchangeContentDto startDto;
    public ExchangeContentDto endDto;
    public TextView tv_theme_start;
    public TextView tv_theme_end;

    /**
     * Leaves all four references null; callers fill them through the setters or the public fields.
     */
    public NewBibleStudyThemeClickDto() {

    }

    public ExchangeContentDto getEndDto() {
        return endDto;
    }

    public ExchangeContentDto getStartDto() {
        return startDto;
    }

    public TextView getTv_theme_end() {
        return tv_theme_end;
    }

    public TextView getTv_theme_start() {
        return tv_theme_start;
    }

    public void setEndDto(ExchangeContentDto endDto) {
        this.endDto = endDto;
    }

    public void setStartDto(ExchangeContentDto startDto) {
        this.startDto = startDto;
    }

    public void setTv_theme_end(TextView tv_theme_end) {
        this.tv_theme_end = tv_theme_end;
    }

    public void setTv_theme_start(TextView tv_theme_start) {
        this.tv_theme_start = tv_theme_start;
    }
}
