/*
 * Shows a bottom action menu for one group member. It has four option rows that report indices 0
 * to 3 to the listener, plus a cancel row. After wiring the clicks and theme colors, the
 * constructor hides rows based on whether the member is the current user, the member's roles
 * value, and the current user's PersonPre.getGroupLeaders() value. Callers may further change the
 * menu through showDeleteAction once it is built.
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
import com.calmenia.httplib.dto.BibleStudyGroupMembersDto;

public class BibleStudyGroupMemberMenuDialog extends PopupWindows {
    /**
     * Divider views; line1 to line3 are hidden together with the rows they separate.
     */
    public View line1, line2, line3, line4;
    public TextView outTeamText, setNotesText;
    public LinearLayout editNameLayout, manageMemberLayout, setNotesLayout, outTeamLayout;
    /**
     * Kept as a field so each row's click handler can report its index.
     */
    public OnDialogItemClickListener listener;

    public BibleStudyGroupMemberMenuDialog(@NonNull Activity context, BibleStudyGroupMembersDto dto, OnDialogItemClickListener listener) {
        super(context);
        this.listener = listener;
        View view = initPopupWindow(R.layout.dialog_member_menu);
        LinearLayout bodyLayout = (LinearLayout) view.findViewById(R.id.layout_body);
        bodyLayout.setBackgroundResource(PersonPre.getDark() ? R.drawable.top_radius_rect_333_dark : R.drawable.top_radius_rect_light);
        editNameLayout = (LinearLayout) view.findViewById(R.id.layout_edit_name);
        TextView editNameText = (TextView) view.findViewById(R.id.tv_edit_name);
        line1 = (View) view.findViewById(R.id.line1);
        editNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These rows call the listener before dismissing, unlike the cancel row, which
                // only dismisses.
                listener.onItemClick(0);
                dismiss();
            }
        });

        manageMemberLayout = (LinearLayout) view.findViewById(R.id.layout_manage_member);
        TextView manageMemberText = (TextView) view.findViewById(R.id.tv_manage_member);
        line2 = (View) view.findViewById(R.id.line2);
        manageMemberLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(1);
                dismiss();
            }
        });

        setNotesLayout = (LinearLayout) view.findViewById(R.id.layout_set_notes);
        setNotesText = (TextView) view.findViewById(R.id.tv_set_notes);
        line3 = (View) view.findViewById(R.id.line3);
        setNotesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(2);
                dismiss();
            }
        });

        outTeamLayout = (LinearLayout) view.findViewById(R.id.layout_out_team);
        outTeamText = (TextView) view.findViewById(R.id.tv_out_team);
        outTeamLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(3);
                dismiss();
            }
        });
        line4 = (View) view.findViewById(R.id.line4);
        LinearLayout cancelLayout = (LinearLayout) view.findViewById(R.id.layout_cancel);
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView cancelText = (TextView) view.findViewById(R.id.tv_cancel);
        applyTextColor(editNameText);
        applyTextColor(manageMemberText);
        applyTextColor(setNotesText);
        applyTextColor(outTeamText);
        applyTextColor(cancelText);
        line4.setBackground(ContextCompat.getDrawable(getContext(), PersonPre.getDark() ? R.drawable.line_color2_dark : R.drawable.line_color2_light));
        line1.setBackgroundColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.line_dark_f2_4c : R.color.line_dark_f2));
        line2.setBackgroundColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.line_dark_f2_4c : R.color.line_dark_f2));
        line3.setBackgroundColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.line_dark_f2_4c : R.color.line_dark_f2));
        // When the menu is for the current user, only the edit-name row, line4 and cancel stay
        // visible.
        if(PersonPre.getUserID().equals(dto.getUserId())) {
            hideAllOptions();
        } else {
            // A member with roles 1 gets a different label on the manage row; the row may still be
            // hidden by the switch below.
            if(dto.getRoles() == 1) {
                manageMemberText.setText(context.getText(R.string.set_as_out_team_leader));
            }
            // Example: a viewer with value 1 looking at a member with roles 0 loses only the
            // manage row. The same viewer looking at roles 1 or 2 keeps only the edit-name row. A
            // viewer with value 2 keeps every row except out-team for a member whose roles are
            // non-zero. Values other than 0, 1 and 2 hide nothing.
            switch (PersonPre.getGroupLeaders()) {
                case 0:
                    hideAllOptions();
                    break;
                case 1:
                    if(dto.getRoles() == 0) {
                        hideManageOptions();
                    } else {
                        hideAllOptions();
                    }
                    break;
                case 2:
                    if(dto.getRoles() != 0) {
                        hideOutTeamOption();
                    }
                    break;
            }
        }
    }

    /**
     * Leaves the edit-name row, line4 and cancel visible and hides the other rows and dividers.
     */
    public final void hideAllOptions() {
        line1.setVisibility(View.GONE);
        manageMemberLayout.setVisibility(View.GONE);
        line2.setVisibility(View.GONE);
        setNotesLayout.setVisibility(View.GONE);
        outTeamLayout.setVisibility(View.GONE);
        line3.setVisibility(View.GONE);
    }

    /**
     * Hides the manage row and its divider only.
     */
    public final void hideManageOptions() {
        manageMemberLayout.setVisibility(View.GONE);
        line2.setVisibility(View.GONE);
    }

    public final void hideOutTeamOption() {
        outTeamLayout.setVisibility(View.GONE);
    }

    /**
     * Hides the manage row and relabels the out-team row with a fixed literal; that row still
     * reports index 3, and rows hidden earlier stay hidden.
     */
    public void showDeleteAction() {
        hideManageOptions();
        outTeamText.setText("删除");
    }

    /**
     * Sets the main text color for the current dark-mode setting.
     */
    public final void applyTextColor(TextView textView) {
        textView.setTextColor(ContextCompat.getColor(getContext(), PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
    }
}
