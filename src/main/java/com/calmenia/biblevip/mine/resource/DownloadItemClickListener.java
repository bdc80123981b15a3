/*
 * Click handler given to the detail screen of a downloaded dictionary; a click closes the host
 * resource screen with that dictionary selected through the adapter's fragment.
 */
package com.calmenia.biblevip.mine.resource;

import android.view.View;

import com.calmenia.httplib.dto.BibleItemDto;

class DownloadItemClickListener implements View.OnClickListener {
    public final DownloadListAdapter adapter;
    public final BibleItemDto dto;

    public DownloadItemClickListener(DownloadListAdapter adapter, BibleItemDto dto) {
        this.adapter = adapter;
        this.dto = dto;
    }

    @Override
    public void onClick(View view) {
        adapter.fragment.activity.finishWithDictionary(dto.getId());
    }
}
