/*
 * Shows a group's notice and lets a group leader edit and publish it. The group data arrives
 * through the shared dataM store under "dto", and onDestroy clears that entry.
 * PersonPre.getGroupLeaders() picks the mode: role 0 sees a read-only field with a placeholder
 * when there is no notice, and other roles can type. When a notice already exists, the field
 * starts locked behind an Edit button. The single button goes from Edit to publish, and
 * publishNotice closes the screen with RESULT_OK only when the server returns "1". The group id
 * and the typed text survive recreation through the saved-state bundle.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleStudyGroupDto;
import com.calmenia.httplib.resp.CommonStringResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_bible_study_announcemen)
public class BibleStudyGroupAnnouncementActivity extends BaseBibleActivity {

    @ViewInject(R.id.edit_idea)
    public EditText noticeEditText;
    @ViewInject(R.id.tv_apple)
    public TextView publishButton;
    @ViewInject(R.id.tv_time)
    public TextView timeText;
    @ViewInject(R.id.layout_main)
    public LinearLayout mainLayout;
    @ViewInject(R.id.line_time)
    public View timeLine;
    /**
     * Taken from the dto's gid. It stays 0 when no dto was stored, and it is saved and restored
     * across recreation.
     */
    public long groupId;

    @Event(value = {R.id.activity_back, R.id.tv_apple})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.tv_apple:
                // The button serves as both Edit and Publish. The first tap on the Edit label
                // unlocks the field and hides the timestamp, then returns so nothing is published
                // on that same tap.
                if (getString(R.string.edit).equals(publishButton.getText().toString())) {
                    // Any label other than the Edit string sends the next tap to publishNotice.
                    publishButton.setText("发布");
                    noticeEditText.setEnabled(true);
                    Tools.getFocusAndKeyborad(noticeEditText);
                    // Moves the cursor to the end of the existing text.
                    int length = noticeEditText.getText().toString().length();
                    noticeEditText.setSelection(length);
                    timeText.setVisibility(View.GONE);
                    timeLine.setVisibility(View.GONE);
                    return;
                } else {
                    publishNotice();
                }
                break;
        }
    }

    public final void publishNotice() {
        String notice = noticeEditText.getText().toString();
        // Empty text is rejected here with a tip and is never sent.
        if (TextUtils.isEmpty(notice)) {
            showTipsText("请输入公告内容");
            return;
        }
        UserHttpHelper.getInstace(BibleStudyGroupAnnouncementActivity.this).postMemberNotice(PersonPre.getUserID(), PersonPre.getUserToken(), groupId, notice, new BaseHttpCallBack<CommonStringResponse>(CommonStringResponse.class, BibleStudyGroupAnnouncementActivity.this) {
            @Override
            public void onResultSuccess(Object t, CommonStringResponse response) {
                // Only the data value "1" counts as success. Any other value leaves the screen
                // open, and this code shows no message.
                if ("1".equals(response.getData())) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        int role = PersonPre.getGroupLeaders();
        mainLayout.setBackgroundColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.layout_11_bg_dark : R.color.layout_ff_bg_light));
        timeLine.setBackgroundColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.line_gray_30 : R.color.line_gray_light));
        // Group data is passed through the shared store, not the Intent. When it is null, groupId
        // stays 0 and the old notice stays empty.
        BibleStudyGroupDto dto = (BibleStudyGroupDto) dataM.getData("dto");
        // The timestamp row starts hidden and appears only when the dto has a non-zero notice
        // time.
        timeLine.setVisibility(View.GONE);
        timeText.setVisibility(View.GONE);
        String oldNotice = "";
        if (dto != null) {
            groupId = dto.getGid();
            oldNotice = dto.getNotice();
            noticeEditText.setText(oldNotice);
            // Hidden at first; the role branch or the text watcher decides whether it appears.
            publishButton.setVisibility(View.GONE);
            long noticeTime = dto.getNoticeTime();
            if (noticeTime != 0) {
                timeText.setText(DateStampUtils.formatUnixTime1(noticeTime, "yyyy-MM-dd HH:mm"));
                timeText.setVisibility(View.VISIBLE);
                timeLine.setVisibility(View.VISIBLE);
            } else {
                timeText.setVisibility(View.GONE);
                timeLine.setVisibility(View.GONE);
            }
        }
        //普通成员
        if (role == 0) {
            // Role 0 can only read. The placeholder text is set before the watcher is attached at
            // the end of this method, so it does not trigger the watcher.
            publishButton.setVisibility(View.GONE);
            noticeEditText.setEnabled(false);
            if (TextUtils.isEmpty(oldNotice)) {
                noticeEditText.setText(R.string.no_announcement_yet);
            }
        } else {
            // A leader with an existing notice starts locked behind the Edit label. With no
            // notice, the leader can type at once, and the button appears after text is entered.
            noticeEditText.setEnabled(true);
            if (!TextUtils.isEmpty(oldNotice)) {
                publishButton.setText(R.string.edit);
                noticeEditText.setEnabled(false);
                publishButton.setVisibility(View.VISIBLE);
            }
        }
        noticeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String notice = noticeEditText.getText().toString();
                // Reads the notice from the dto again, because the local oldNotice is reassigned
                // and so cannot be used inside this inner class.
                String oldNotice = dto != null ? dto.getNotice() : null;
                if (!TextUtils.isEmpty(oldNotice) && !oldNotice.equals(notice)) {
                    // Once the text differs from the stored notice, the label changes to Release.
                    publishButton.setText(R.string.release);
                    publishButton.setEnabled(true);
                }
                // Hides the button for role 0 or for empty text, so an emptied field cannot be
                // published.
                if (role != 0 && !TextUtils.isEmpty(notice)) {
                    publishButton.setVisibility(View.VISIBLE);
                } else {
                    publishButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared dto when the screen is destroyed.
        dataM.putData("dto", null);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        groupId = (long) savedInstanceState.getSerializable("gid");
        String notice = (String) savedInstanceState.getSerializable("notice");
        // The restored text replaces whatever initWidget put into the field.
        noticeEditText.setText(notice);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("gid", groupId);
        String notice = noticeEditText.getText().toString();
        outState.putSerializable("notice", notice);
    }
}
