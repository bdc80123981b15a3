package com.calmenia.biblevip.view;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * Full-screen popup for a reading-mode picture: it covers the whole window and closes on a tap.
 */
public class ReadModePopupWindows extends PopupWindows {

    public ReadModePopupWindows(Activity activity) {
        super(activity);
    }

    @Override
    public View initPopupWindow(int resource) {
        View contentView = super.initPopupWindow(resource);
        this.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return contentView;
    }
}
