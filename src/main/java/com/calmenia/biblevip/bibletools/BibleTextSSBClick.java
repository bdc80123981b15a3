/*
 * Builds ClickableSpans for verse text. Each span paints its text in a given color and passes a
 * tap on to an OnSSBClick callback. TextClick and TextImageClick always forward the tap and never
 * underline. TitleTextClick and TextWordsClick underline according to
 * PersonPre.getVerseUnderlink(), and they dismiss an optional Alert_Dialog_SingleBtn after each
 * tap. TitleTextClick forwards the tap only while PersonPre.getVerseUnderlinkClick() is true.
 */
package com.calmenia.biblevip.bibletools;

import android.app.Dialog;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.view.Alert_Dialog_SingleBtn;

/**
 * 经文文字点击
 */
public class BibleTextSSBClick {

    /**
     * 普通正文注释点击
     */
    public ClickableSpan createTextClick(int color, OnSSBClick onSSBClick) {
        return new TextClick(onSSBClick, color);
    }

    /**
     * 标题正文注释点击
     */
    public ClickableSpan createTitleTextClick(int color, OnSSBClick onSSBClick) {
        // This span, unlike the text spans, forwards taps only when the verse-underline-click
        // setting is on.
        return new TitleTextClick(onSSBClick, color);
    }

    /**
     * 标题正文注释点击
     */
    public ClickableSpan createTitleTextClickWithDialog(int color,Alert_Dialog_SingleBtn dialog, OnSSBClick onSSBClick) {
        // The dialog is dismissed on every tap, even when the underline-click setting stops the
        // callback.
        return new TitleTextClick(onSSBClick, color,dialog);
    }

    /**
     * 图片注释点击
     */
    public ClickableSpan createTextImageClick(int color, OnSSBClick onSSBClick) {
        return new TextImageClick(onSSBClick, color);
    }

    /**
     * 点击正文注释
     */
    public ClickableSpan createTextWordsClick(int color, OnSSBClick onSSBClick) {
        return new TextWordsClick(onSSBClick, color);
    }

    /**
     * 点击正文注释
     */
    public ClickableSpan createTextWordsClickWithDialog(int color,Alert_Dialog_SingleBtn dialog, OnSSBClick onSSBClick) {
        // The callback always runs first, then the dialog is dismissed.
        return new TextWordsClick(onSSBClick, color,dialog);
    }

    /**
     * 正文注释，单点
     */
    public class TextClick extends ClickableSpan {
        /**
         * This callback is run on every tap, and it must be non-null because onClick calls it
         * without a check.
         */
        public OnSSBClick click;
        public int color;

        public TextClick(OnSSBClick click, int color) {
            this.click = click;
            this.color = color;
        }

        @Override
        public void onClick(@NonNull View widget) {
            click.onClick();
        }

        /**
         * super runs first so the forced color and the absence of an underline override the
         * default link styling.
         */
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(color);
            ds.setUnderlineText(false);
        }
    }

    /**
     * 正文注释，单点
     */
    public class TextImageClick extends ClickableSpan {
        public OnSSBClick click;
        public int color;

        public TextImageClick(OnSSBClick click, int color) {
            this.click = click;
            this.color = color;
        }

        @Override
        public void onClick(@NonNull View widget) {
            click.onClick();
        }

        /**
         * The order of the two setters does not matter here, because both run after super and
         * touch different properties.
         */
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.setColor(color);
        }
    }


    /**
     * 标题注释，点击
     */
    public class TitleTextClick extends ClickableSpan {
        public OnSSBClick click;
        public Alert_Dialog_SingleBtn dialog;
        public int color;

        public TitleTextClick(OnSSBClick click, int color) {
            this.click = click;
            this.color = color;
        }

        public TitleTextClick(OnSSBClick click, int color,Alert_Dialog_SingleBtn dialog) {
            this.click = click;
            this.color = color;
            this.dialog=dialog;
        }

        @Override
        public void onClick(@NonNull View widget) {
            // The setting is read on every tap, so turning it off takes effect at once without
            // recreating the span.
            if (PersonPre.getVerseUnderlinkClick())
                click.onClick();
            // The field is copied into a local of type Dialog. The null check lets spans built
            // without a dialog skip dismissal.
            Dialog dialog = this.dialog;
            if (dialog!=null){
                dialog.dismiss();
            }
        }

        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // The underline setting is read on each redraw, so a change shows up the next time the
            // text is drawn.
            ds.setUnderlineText(PersonPre.getVerseUnderlink());
            ds.setColor(color);
        }
    }

    /**
     * 正文注释，点击
     */
    public class TextWordsClick extends ClickableSpan {
        public OnSSBClick click;
        public Alert_Dialog_SingleBtn dialog;
        public int color;

        public TextWordsClick(OnSSBClick click, int color) {
            this.click = click;
            this.color = color;
        }

        public TextWordsClick(OnSSBClick click, int color,Alert_Dialog_SingleBtn dialog) {
            this.click = click;
            this.color = color;
            this.dialog=dialog;
        }

        @Override
        public void onClick(@NonNull View widget) {
            // Unlike TitleTextClick, this span forwards the tap whatever the underline-click
            // setting says.
            click.onClick();
            Dialog dialog = this.dialog;
            if (dialog!=null){
                dialog.dismiss();
            }
        }

        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(color);
            ds.setUnderlineText(PersonPre.getVerseUnderlink());
        }
    }
}
