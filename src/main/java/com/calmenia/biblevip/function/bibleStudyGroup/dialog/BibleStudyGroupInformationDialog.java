/*
 * Shows a bottom popup with one study-group member's profile: avatar, nickname, role label, total
 * check-ins, join time, last check-in and remarks. The constructor fills every view from the
 * passed member record and picks colors and backgrounds from the dark-mode flag in PersonPre. The
 * role label comes from getRoleName, which reads the leaders list stored first in the constructor.
 * The only action is the tv_select view, which closes the popup and reports index 0 to the
 * listener.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.view.PopupWindows;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.httplib.dto.BibleStudyMemberDto;
import com.calmenia.httplib.dto.LeadersDto;

import java.util.List;

public class BibleStudyGroupInformationDialog extends PopupWindows {
    public View line1;
    public LinearLayout bodyLayout;
    public TextView titleView;
    /**
     * Leader entries scanned by getRoleName; a null list makes that scan throw.
     */
    public List<LeadersDto> leaders;

    public BibleStudyGroupInformationDialog(@NonNull Activity context, List<LeadersDto> leaders, BibleStudyMemberDto dto, OnDialogItemClickListener listener) {
        super(context);
        // Must be assigned before getRoleName runs below, otherwise the scan sees no leaders.
        this.leaders = leaders;
        View view = initPopupWindow(R.layout.dialog_group_information);
        ImageView avatar = (ImageView) view.findViewById(R.id.person_avatar);
        GlideHelper.showCircleUserAvatar(getContext(), NumSetUtils.getUserIcon(dto.getUserId()), avatar);
        TextView userName = (TextView) view.findViewById(R.id.tv_user_name);
        userName.setText(dto.getNickname());
        userName.setTextColor(ContextCompat.getColor(getContext(), PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        TextView tvLabel = (TextView) view.findViewById(R.id.tv_label);
        tvLabel.setText(getRoleName(dto.getUserId()));
        // The join-time label is fed from getLasttime, formatted the same way as the last check-in
        // date.
        String joinTime = DateStampUtils.formatUnixTime2(dto.getLasttime());
        // lastday is a day count; convert it to milliseconds
        String lastCheckinTime = DateStampUtils.formatUnixTime2(dto.getLastday() * 24L * 3600L * 1000L);
        TextView tvCheckinCount = (TextView) view.findViewById(R.id.tv_checkin_count);
        tvCheckinCount.setText(context.getString(R.string.all_punches) + dto.getCheckinCount());
        TextView tvJoinday = (TextView) view.findViewById(R.id.tv_joinday);
        tvJoinday.setText(context.getString(R.string.join_time) + joinTime);
        TextView tvLastday = (TextView) view.findViewById(R.id.tv_lastday);
        // A day count of 0 shows only the label with no date, since 0 would otherwise format as
        // the epoch.
        tvLastday.setText(dto.getLastday() != 0 ? context.getString(R.string.last_checkin_time) + lastCheckinTime : context.getString(R.string.last_checkin_time));
        TextView remarks = (TextView) view.findViewById(R.id.tv_remarks);
        // Null or empty remarks leave just the label and colon, so the row never shows the text
        // "null".
        if (TextUtils.isEmpty(dto.getRemarks())) {
            remarks.setText(context.getString(R.string.add_remark) + ":");
        } else {
            remarks.setText(context.getString(R.string.add_remark) + ":" + dto.getRemarks());
        }
        bodyLayout = (LinearLayout) view.findViewById(R.id.layout_body);
        bodyLayout.setBackgroundResource(PersonPre.getDark() ? R.drawable.top_radius_rect_dark : R.drawable.top_radius_rect_light);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        titleView.setTextColor(ContextCompat.getColor(getContext(), PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        Tools.initSubColor(context, tvLabel);
        tvCheckinCount.setTextColor(ContextCompat.getColor(getContext(), PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        tvJoinday.setTextColor(ContextCompat.getColor(getContext(), PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        remarks.setTextColor(ContextCompat.getColor(getContext(), PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        tvLastday.setTextColor(ContextCompat.getColor(getContext(), PersonPre.getDark() ? R.color.main_text_dark: R.color.main_text_light));
        line1 = (View) view.findViewById(R.id.view_line1);
        line1.setBackgroundColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.line_dark_f2_4c : R.color.line_dark_f2));

        view.findViewById(R.id.tv_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before the listener runs, so the callback can open
                // another window without this one on top.
                dismiss();
                listener.onItemClick(0);
            }
        });

    }

    /**
     * Scans the leaders list for an entry with this user id and maps its roles value to a label: 2
     * gives deputy_group_leader and 1 gives deputy_head. A matching entry with any other roles
     * value is skipped and the scan goes on. With no match, the member label is returned, so a
     * user with roles 1 gets deputy_head and an unlisted user gets deputy_hteam_member. userId
     * must be non-null because equals is called on it.
     */
    public final String getRoleName(String userId) {
        for (LeadersDto leader : leaders) {
            if (userId.equals(leader.getUserId())) {
                if (leader.getRoles() == 2) {
                    return getContext().getString(R.string.deputy_group_leader);
                } else if (leader.getRoles() == 1) {
                    return getContext().getString(R.string.deputy_head);
                }
            }
        }
        return getContext().getString(R.string.deputy_hteam_member);
    }
}
