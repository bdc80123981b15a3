/*
 * Confirms a font deletion from a dialog. It removes the extracted "<id>.ttf" from the font
 * folder, drops the id from the activity's downloaded ids and redraws every row.
 */
package com.calmenia.biblevip.mine.resource;

import android.content.DialogInterface;

import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.httplib.dto.FindfontsItemDto;

class FontDeleteClickListener implements DialogInterface.OnClickListener {

    public FindfontsItemDto font;
    public TypefaceFindActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DownloadUtils.deleteFile(DownloadUtils.textTypeSave + "/" + font.getId() + ".ttf");
        activity.downloadedIds.remove(font.getId());
        activity.adapter.setSelectedIds(activity.downloadedIds);
        activity.adapter.notifyDataSetChanged();
    }
}
