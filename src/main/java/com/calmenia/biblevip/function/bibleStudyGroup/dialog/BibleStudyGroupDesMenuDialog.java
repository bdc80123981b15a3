/*
 * Shows a bottom-sheet menu for a study group, with text and divider colors that follow the
 * dark-mode flag from PersonPre. The value of PersonPre.getGroupLeaders() decides what is visible:
 * 0 hides the leader section and its divider, 1 hides only the modify-information row, and any
 * other value shows both. Each row sends a fixed code from 1 to 8 to the OnDialogItemClickListener
 * and then dismisses the sheet, so the caller maps codes to actions. The listener must be set
 * through setOnDialogItemClickListener before the sheet can be tapped, because the click handlers
 * call it without a check.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.PersonPre;

public class BibleStudyGroupDesMenuDialog extends BottomSheetDialog {
    /**
     * Receives the row codes; it stays null until setOnDialogItemClickListener is called.
     */
    public OnDialogItemClickListener itemClickListener;
    public View dividerLine1, dividerLine2;
    public TextView modifyInfoText, memberManagementText, statisticsText, clockInCalendarText, myTitleText, reportText;
    public TextView inviteFriendsText, leaveGroupText;
    public TextView titleText;
    public LinearLayout leaderLayout, bodyLayout;

    public BibleStudyGroupDesMenuDialog(@NonNull Activity activity) {
        // The style argument sets the sheet's window style. setContentView must come before the
        // findViewById calls below, or they find nothing.
        super(activity, R.style.BottomSheetDialog);
        setContentView(R.layout.dialog_function_menu);
        bodyLayout = findViewById(R.id.layout_body);
        bodyLayout.setBackgroundResource(PersonPre.getDark() ? R.drawable.top_radius_rect_dark : R.drawable.top_radius_rect_light);
        titleText = findViewById(R.id.tv_title);
        titleText.setTextColor(ContextCompat.getColor(getContext(), PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        modifyInfoText = findViewById(R.id.tv_modify_information);
        memberManagementText = findViewById(R.id.tv_member_management);
        statisticsText = findViewById(R.id.tv_statistics);
        clockInCalendarText = findViewById(R.id.tv_clock_in_calendar);
        myTitleText = findViewById(R.id.tv_my_title);
        inviteFriendsText = findViewById(R.id.tv_invite_friends);
        leaveGroupText = findViewById(R.id.tv_leave_the_group);
        modifyInfoText.setTextColor(ContextCompat.getColor(getContext(), PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        memberManagementText.setTextColor(ContextCompat.getColor(getContext(), PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        statisticsText.setTextColor(ContextCompat.getColor(getContext(), PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        clockInCalendarText.setTextColor(ContextCompat.getColor(getContext(), PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        myTitleText.setTextColor(ContextCompat.getColor(getContext(), PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        inviteFriendsText.setTextColor(ContextCompat.getColor(getContext(), PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        leaveGroupText.setTextColor(ContextCompat.getColor(getContext(), PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        dividerLine1 = findViewById(R.id.view_line1);
        dividerLine1.setBackgroundColor(ContextCompat.getColor(getContext(), PersonPre.getDark() ? R.color.line_gray_4c_dark : R.color.line_gray_4c_light));
        dividerLine2 = findViewById(R.id.view_line2);
        dividerLine2.setBackgroundColor(ContextCompat.getColor(getContext(), PersonPre.getDark() ? R.color.line_gray_4c_dark : R.color.line_gray_4c_light));
        leaderLayout = findViewById(R.id.layout_leader);
        reportText = findViewById(R.id.tv_report);
        reportText.setTextColor(ContextCompat.getColor(getContext(), PersonPre.getDark() ? R.color.text_666_color_dark : R.color.text_666_color_light));
        // Visibility is decided once, at construction; a later change to the group-leader value
        // only shows in a newly created dialog.
        if (PersonPre.getGroupLeaders() == 0) {
            leaderLayout.setVisibility(View.GONE);
            dividerLine2.setVisibility(View.GONE);
        }
        LinearLayout lay_modifyInformation = findViewById(R.id.layout_modify_information);
        // With value 1 the leader section stays visible and only this row is hidden; its click
        // handler is still attached below.
        if (PersonPre.getGroupLeaders() == 1) {
            lay_modifyInformation.setVisibility(View.GONE);
        }
        lay_modifyInformation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 1 is modify information. Codes 2 to 7 below follow the rows member
                // management, statistics, clock-in calendar, my title, invite friends and leave
                // group.
                itemClickListener.onItemClick(1);
                dismiss();
            }
        });
        findViewById(R.id.layout_member_management).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(2);
                dismiss();
            }
        });
        findViewById(R.id.layout_statistics).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(3);
                dismiss();
            }
        });
        findViewById(R.id.layout_clock_in_calendar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(4);
                dismiss();
            }
        });
        findViewById(R.id.layout_my_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(5);
                dismiss();
            }
        });
        findViewById(R.id.layout_invite_friends).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(6);
                dismiss();
            }
        });
        findViewById(R.id.layout_leave_the_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(7);
                dismiss();
            }
        });
        // The report entry is a bare TextView rather than a row layout, so its listener, which
        // sends code 8, goes on the text itself.
        reportText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(8);
                dismiss();
            }
        });
    }

    /**
     * Replaces any earlier listener; all eight handlers read this field at click time, so setting
     * it after construction is enough.
     */
    public void setOnDialogItemClickListener(OnDialogItemClickListener onDialogItemClickListener) {
        this.itemClickListener = onDialogItemClickListener;
    }
}
