/*
 * Creates clickable spans for a verse's text, with its own click rules for verse taps and
 * underline images. Each span uses the text color from the shared BibleUiTools at creation and
 * forwards taps to a private handler. Verse taps ignore the tools' longPressing flag when choosing
 * the callback, but still reset it. Underline image taps show the underline dialog only while
 * CustomMethod reports a long press and Tools.isButtonDubleClick1000() returns false. Link and
 * word taps need a listener and the PersonPre option. The tools and verse fields must be set
 * before any span is created.
 */
package com.calmenia.biblevip.bibletools;

import android.text.style.ClickableSpan;

import com.calmenia.biblevip.data.entity.BibleLinkEntity;
import com.calmenia.biblevip.data.entity.BibleReadEntity;
import com.calmenia.biblevip.data.entity.UnderlineEntity;
import com.calmenia.biblevip.home.activity.readmode.CustomMethod;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;

/**
 * Creates the clickable spans for a verse; a verse click is always reported as a long click.
 */
class BibleUiToolsFactory4 implements BibleTextSSBTools.TextClickFactory {
    public BibleUiTools tools;
    public BibleReadEntity verse;

    private void onVerseClick(BibleReadEntity verse) {
        // Key format is version&bid&cid&vid, e.g. "v1&1&3&16" for version "v1", book 1, chapter 3,
        // verse 16.
        String bid = tools.bibleVersion + "&" + verse.getBid() + "&" + verse.getCid() + "&" + verse.getVid();
        if (tools.clickListener != null) tools.clickListener.onVerseLongClick(verse, bid);
        // The shared flag is cleared here too, so it is not left set after this tap.
        tools.longPressing = false;
    }

    private void onUnderlineClick(UnderlineEntity entity) {
        // Either condition ends the method early, so the dialog opens only when both guards pass.
        if (Tools.isButtonDubleClick1000() || !CustomMethod.getInstance().isLongPressed()) {
            return;
        }
        BibleUiTools.showUnderlineDialogOf(tools, entity);
    }

    private void onLinkClick(BibleLinkEntity link) {
        if (tools.clickListener != null && PersonPre.getVerseUnderlinkClick()) tools.clickListener.onLinkClick(link);
    }

    private void onUnderlineTap(UnderlineEntity underline) {
        if (tools.clickListener != null && PersonPre.getVerseUnderlinkClick()) tools.clickListener.onUnderlineClick(underline);
    }

    @Override
    public ClickableSpan createDefaultSpan() {
        // Captured locally so the span stays tied to the verse it was built for if the field
        // changes later.
        BibleReadEntity clicked = verse;
        return tools.ssbClick.createTextClick(BibleUiTools.textColorOf(tools), () -> {
            onVerseClick(clicked);
        });
    }

    @Override
    public ClickableSpan createUnderlineSpan(UnderlineEntity underline) {
        return tools.ssbClick.createTextWordsClick(BibleUiTools.textColorOf(tools), () -> {
            onUnderlineTap(underline);
        });
    }

    @Override
    public ClickableSpan createLinkSpan(BibleLinkEntity link) {
        return tools.ssbClick.createTitleTextClick(BibleUiTools.textColorOf(tools), () -> {
            onLinkClick(link);
        });
    }

    @Override
    public ClickableSpan createImageSpan(UnderlineEntity underline) {
        // Image taps go through the guarded onUnderlineClick, not the listener, so they never
        // reach clickListener.
        return tools.ssbClick.createTextImageClick(BibleUiTools.textColorOf(tools), () -> {
            onUnderlineClick(underline);
        });
    }

}
