/*
 * Click handler for the drag panel's title that opens either the search-engine picker or the
 * resource manager, then closes the panel; its activity field must be set before any click
 * arrives.
 */
package com.calmenia.biblevip.home.activity.readmode;

import android.view.View;

import com.calmenia.biblevip.home.activity.SearchEngineActivity;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.utils.PersonPre;

class NReadModeActivity$10 implements View.OnClickListener{
    public NReadModeActivity activity;

    @Override
    public void onClick(View v) {
        // A title equal to the current search-engine name means the panel shows the engine label,
        // so the tap opens engine selection; any other title opens resource management.
        if (activity.dragTitleView.getText().equals(PersonPre.getSearchEngine())) {
            SearchEngineActivity.launch(activity.mContext);
        } else {
            ResourceManageActivity.launch(activity.mContext, false, 2);
        }
        // Hiding the layout and resetting the dictionary fragment together leave the panel empty
        // for the next lookup.
        activity.dragLayout.setVisibility(View.GONE);
        activity.dictionaryFragment.reset();
    }
}
