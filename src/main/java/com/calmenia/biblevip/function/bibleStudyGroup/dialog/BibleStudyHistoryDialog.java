/*
 * Shows a bottom menu for a history entry with edit, delete and cancel rows. Edit reports index 1
 * and delete reports index 2 to the listener, each after the popup is dismissed; cancel only
 * dismisses. Backgrounds, dividers and text colors follow the dark-mode flag in PersonPre or the
 * matching Tools helpers. Callers can drop the edit row with hideEditOptions.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.view.PopupWindows;
import com.calmenia.biblevip.utils.Tools;

public class BibleStudyHistoryDialog extends PopupWindows {
    public LinearLayout bodyLayout, editLayout;
    public View line1, line2;

    public BibleStudyHistoryDialog(@NonNull Activity context, OnDialogItemClickListener listener) {
        super(context);
        View view = initPopupWindow(R.layout.dialog_history_menu);
        bodyLayout = (LinearLayout) view.findViewById(R.id.layout_body);
        bodyLayout.setBackgroundResource(PersonPre.getDark() ? R.drawable.top_radius_rect_333_dark : R.drawable.top_radius_rect_light);
        editLayout = (LinearLayout) view.findViewById(R.id.layout_edit);
        editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Indices start at 1 here, so listeners must not expect 0 for edit.
                listener.onItemClick(1);
            }
        });
        line1 = (View) view.findViewById(R.id.line1);
        line2 = (View) view.findViewById(R.id.line2);
        // line1 is colored through Tools, while line2 takes a drawable chosen by the theme flag.
        Tools.initLineColo2(context, line1);
        line2.setBackground(ContextCompat.getDrawable(getContext(), PersonPre.getDark() ? R.drawable.line_color2_dark : R.drawable.line_color2_light));
        view.findViewById(R.id.layout_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onItemClick(2);
            }
        });
        view.findViewById(R.id.layout_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView editText = (TextView) view.findViewById(R.id.tv_edit_name);
        // The delete row's label is looked up under the tv_manage_member id.
        TextView deleteText = (TextView) view.findViewById(R.id.tv_manage_member);
        TextView cancelText = (TextView) view.findViewById(R.id.tv_cancel);
        Tools.initTitleColor(context, editText);
        Tools.initTitleColor(context, deleteText);
        Tools.initTitleColor(context, cancelText);
    }

    /**
     * Hides the edit row and the divider beneath it, leaving delete and cancel.
     */
    public void hideEditOptions() {
        editLayout.setVisibility(View.GONE);
        line1.setVisibility(View.GONE);
    }
}
