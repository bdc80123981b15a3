/*
 * Click handler given to the detail screen of a not-yet-downloaded dictionary; a click closes the
 * host resource screen with that dictionary's id selected.
 */
package com.calmenia.biblevip.mine.resource;

import android.view.View;

import com.calmenia.httplib.dto.BibleItemDto;

class UnloadItemClickListener implements View.OnClickListener {
    public final UnloadListAdapter adapter;
    public final BibleItemDto dto;

    public UnloadItemClickListener(UnloadListAdapter unloadListAdapter, BibleItemDto bibleItemDto) {
        this.adapter = unloadListAdapter;
        this.dto = bibleItemDto;
    }

    @Override
    public void onClick(View view) {
        adapter.fragment.activity.finishWithDictionary(dto.getId());
    }
}
