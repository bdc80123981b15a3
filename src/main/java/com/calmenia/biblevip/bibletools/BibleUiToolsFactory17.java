/*
 * Produces the clickable spans for a single verse's text: the verse body, underlined words, links
 * and underline images. Every span is colored with the tools' text color at creation time and
 * calls back into a private handler. State is shared through the BibleUiTools instance, whose
 * longPressing flag turns the next verse tap into a long-click report and is then reset. The tools
 * and verse fields must be assigned before the create methods are called. Link and word taps are
 * forwarded only if a listener exists and the PersonPre option is enabled.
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
class BibleUiToolsFactory17 implements BibleTextSSBTools.TextClickFactory {
    public BibleUiTools tools;
    public BibleReadEntity verse;

    private void onVerseClick(BibleReadEntity verse) {
        // The listener receives the verse together with this "&"-joined key, e.g. "v1&1&3&16" for
        // version "v1", bid 1, cid 3, vid 16.
        String bid = tools.bibleVersion + "&" + verse.getBid() + "&" + verse.getCid() + "&" + verse.getVid();
        if (tools.longPressing) {
            if (tools.clickListener != null) tools.clickListener.onVerseLongClick(verse, bid);
        }else{
            if (tools.clickListener != null) tools.clickListener.onVerseClick(verse, bid);
        }
        // Reset after either branch, so a stale long-press flag cannot turn a later ordinary tap
        // into a long click.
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
        // The lambda captures this local rather than the field, binding the span to the verse
        // current at creation.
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
        // The link span routes to onLinkClick, which does nothing when there is no listener or the
        // PersonPre option is off.
        return tools.ssbClick.createTitleTextClick(BibleUiTools.textColorOf(tools), () -> {
            onLinkClick(link);
        });
    }

    @Override
    public ClickableSpan createImageSpan(UnderlineEntity underline) {
        // Unlike word taps, image taps ignore the PersonPre option and go straight to the
        // underline dialog.
        return tools.ssbClick.createTextImageClick(BibleUiTools.textColorOf(tools), () -> {
            onUnderlineClick(underline);
        });
    }

}
