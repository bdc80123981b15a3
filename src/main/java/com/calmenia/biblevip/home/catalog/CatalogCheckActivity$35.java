/*
 * Clickable text span for one chosen book and chapter. A click passes the span's start and end
 * offsets and the book and chapter ids from chooseDto to CatalogCheckActivity.onChapterSpanClick.
 * The span draws in CatalogCheckActivity.getSpanColor without the default underline, and activity
 * and chooseDto must be set before it is clicked or drawn.
 */
package com.calmenia.biblevip.home.catalog;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.calmenia.httplib.dto.CommonChooseDto;

class CatalogCheckActivity$35 extends ClickableSpan {
    public CatalogCheckActivity activity;
    public int start;
    public int end;
    public CommonChooseDto chooseDto;

    @Override
    public void onClick(@NonNull View widget) {
        CatalogCheckActivity.onChapterSpanClick(activity,start,end,chooseDto.getBid(), chooseDto.getCid());
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(CatalogCheckActivity.getSpanColor(activity));
        ds.setUnderlineText(false);

    }
}
