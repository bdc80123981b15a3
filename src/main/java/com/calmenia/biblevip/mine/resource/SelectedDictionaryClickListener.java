/*
 * On click, passes outerFragment's selectedId to its host activity; outerFragment must be set
 * first.
 */
package com.calmenia.biblevip.mine.resource;

import android.view.View;

class SelectedDictionaryClickListener implements View.OnClickListener {
    public DictionaryRFragment outerFragment;

    @Override
    public void onClick(View v) {
        outerFragment.resourceActivity.finishWithDictionary(outerFragment.selectedId);
    }
}
