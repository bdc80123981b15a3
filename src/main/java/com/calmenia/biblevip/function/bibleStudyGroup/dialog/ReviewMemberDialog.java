/*
 * Builds a themed dialog that shows one member's request to join the group: avatar, nickname,
 * formatted request time and request message, with cancel and confirm buttons. Callers wire the
 * buttons through setCancelListener and setConfirmListener. Each of these dismisses the dialog
 * before calling the given listener.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.httplib.dto.BibleStudyGroupMembersDto;

public class ReviewMemberDialog extends Dialog {
    /**
     * The buttons are public so callers can reach them. Only the cancel button's text has a setter
     * here.
     */
    public TextView cancelButton, confirmButton;
    public View line2, line3;

    public ReviewMemberDialog(Activity context, BibleStudyGroupMembersDto dto) {
        super(context);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);//设置自定义背景色，默认白色背景
        setContentView(R.layout.dialog_review_member);

        LinearLayout bodyLayout = findViewById(R.id.layout_body);
        bodyLayout.setBackground(ContextCompat.getDrawable(context,
                PersonPre.getDark() ? R.drawable.radius_7_dark : R.drawable.radius_7_light));
        ImageView userIcon = findViewById(R.id.person_avatar);
        // The avatar comes from the user id through NumSetUtils, not from an image field of the
        // dto.
        GlideHelper.showCircleUserAvatar(getContext(), NumSetUtils.getUserIcon(dto.getUserId()), userIcon);
        TextView tvUserName = findViewById(R.id.tv_user_name);
        tvUserName.setText(dto.getNickname());
        Tools.initTitleColor(context, tvUserName);
        // The request time is formatted by DateStampUtils and shown in the tv_checkin_count view.
        String time= DateStampUtils.formatUnixTime2(dto.getApplytime());
        TextView tvCheckinCount = findViewById(R.id.tv_checkin_count);
        tvCheckinCount.setText(time);
        Tools.initSubColor(context, tvCheckinCount);
        TextView tvLastDay = findViewById(R.id.tv_lastday);
        // The request message is shown after a fixed label prefix.
        tvLastDay.setText("申请信息："+dto.getApplybody());
        Tools.initSubColor(context, tvLastDay);
        cancelButton = findViewById(R.id.tv_cancel);
        Tools.initTitleColor(context, cancelButton);
        confirmButton = findViewById(R.id.tv_confirm);
        line2 = findViewById(R.id.line2);
        line3 = findViewById(R.id.line3);
        // Both divider lines take the dark or light line colour.
        line2.setBackgroundColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.line_c_color_dark : R.color.annotation_line_light));
        line3.setBackgroundColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.line_c_color_dark : R.color.annotation_line_light));
    }

    /**
     * 设置取消按钮文本
     *
     * @param text 文本内容
     */
    public void setCancelText(String text) {
        cancelButton.setText(text);
    }

    /**
     * 确定按钮监听
     */
    public void setConfirmListener(final View.OnClickListener listener) {
        // Dismisses first, then forwards the click. The listener is called without a null check.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onClick(v);
            }
        });
    }

    /**
     * 取消按钮监听
     */
    public void setCancelListener(final View.OnClickListener listener) {
        // Same order as the confirm button. This replaces any click listener set on the cancel
        // button earlier.
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onClick(v);
            }
        });
    }

}
