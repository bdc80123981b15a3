/*
 * Opens a font's info page in a web screen when its info view is tapped, but ignores a tap that
 * the double-click guard rejects.
 */
package com.calmenia.biblevip.mine.resource;

import android.view.View;

import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.httplib.dto.FindfontsItemDto;

class FontInfoClickListener implements View.OnClickListener {
    public FindfontsItemDto font;
    public TypefaceFindActivity activity;

    @Override
    public void onClick(View v) {
        if (Tools.isButtonDubleClick500()) return;
        PublicWebActivity.startWithHasDown(activity.mContext, font.getInfos(), false);
    }
}
