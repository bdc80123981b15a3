/*
 * On click, passes the first dictionary's id in dtoList to outerFragment's host activity; both
 * fields must be set and dtoList non-empty.
 */
package com.calmenia.biblevip.mine.resource;

import android.view.View;

import com.calmenia.httplib.dto.BibleItemDto;

import java.util.List;

class FirstDictionaryFallbackClickListener implements View.OnClickListener {
    public List<BibleItemDto> dtoList;
    public DictionaryRFragment outerFragment;

    @Override
    public void onClick(View v) {
        outerFragment.resourceActivity.finishWithDictionary(dtoList.get(0).getId());
    }
}
