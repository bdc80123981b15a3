/*
 * Builds the four kinds of ClickableSpan that a verse's text uses: plain verse text, underlined
 * words, links and underline images. Each span takes the tools' current text color and is wired to
 * a private handler. The factory reads and writes state on the shared BibleUiTools: its listener,
 * Bible version, span builder and the longPressing flag, which decides how a verse tap is
 * reported. Both tools and verse must be set before any create method runs, since each one
 * dereferences them. Link and underline-word taps reach the listener only when the PersonPre
 * setting allows it.
 */
package com.calmenia.biblevip.bibletools;

import android.text.style.ClickableSpan;

import com.calmenia.biblevip.data.entity.BibleLinkEntity;
import com.calmenia.biblevip.data.entity.BibleReadEntity;
import com.calmenia.biblevip.data.entity.UnderlineEntity;
import com.calmenia.biblevip.utils.PersonPre;

/**
 * Creates the clickable spans for a verse and routes their clicks to the tools' listener.
 */
class BibleUiToolsFactory16 implements BibleTextSSBTools.TextClickFactory {
    public BibleUiTools tools;
    public BibleReadEntity verse;

    private void onVerseClick(BibleReadEntity verse) {
        // Key is version, book, chapter and verse joined by "&", e.g. version "v1", bid 1, cid 3,
        // vid 16 gives "v1&1&3&16".
        String bid = tools.bibleVersion + "&" + verse.getBid() + "&" + verse.getCid() + "&" + verse.getVid();
        if (tools.longPressing) {
            if (tools.clickListener != null) tools.clickListener.onVerseLongClick(verse, bid);
        }else{
            if (tools.clickListener != null) tools.clickListener.onVerseClick(verse, bid);
        }
        // Cleared after every verse tap so a long press affects only the one click that follows
        // it.
        tools.longPressing = false;
    }

    private void onUnderlineClick(UnderlineEntity entity) {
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
        // Copied to a local so the span keeps the verse it was built for, even if the factory's
        // verse field is reassigned before the tap.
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
        // Image taps skip the listener null check and the PersonPre setting, and open the
        // underline dialog directly.
        return tools.ssbClick.createTextImageClick(BibleUiTools.textColorOf(tools), () -> {
            onUnderlineClick(underline);
        });
    }

}
