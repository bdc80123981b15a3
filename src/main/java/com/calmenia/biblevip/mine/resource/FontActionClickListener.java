/*
 * Handles a tap on a font's action view. A font whose id is already in the activity's downloaded
 * ids is applied, and any other font starts downloading at the stored row. The activity's dialog
 * is dismissed in both cases.
 */
package com.calmenia.biblevip.mine.resource;

import android.view.View;

import com.calmenia.httplib.dto.FindfontsItemDto;

class FontActionClickListener implements View.OnClickListener {
    public FindfontsItemDto font;
    public TypefaceFindActivity activity;
    public int position;

    @Override
    public void onClick(View v) {
        if (activity.downloadedIds.contains(font.getId())) {
            TypefaceFindActivity.callChooseFont(activity, font);
        } else {
            TypefaceFindActivity.callDownloadFont(activity, font, position);
        }
        TypefaceFindActivity.getDialog(activity).dismiss();
    }
}
