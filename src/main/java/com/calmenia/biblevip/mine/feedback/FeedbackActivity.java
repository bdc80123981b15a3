/*
 * Collects a feedback message and an optional contact text, and posts them with the type chosen by
 * the caller. startWithChoose puts the type into the intent under chooseExtraKey. initWidget reads
 * it back into feedType, which is 0 when the extra is absent. The submit click runs postFeedback,
 * which sends the message through UserHttpHelper and closes the screen only when the server
 * answers 1.
 */
package com.calmenia.biblevip.mine.feedback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.DeviceUuidFactory;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Sends a new feedback message. The caller chooses its type (0 general, 6 missing word,
 * 8 and 9 the copyright/contact links of the resource details).
 */
@ContentView(R.layout.activity_feedback)
public class FeedbackActivity extends BaseBibleActivity {

    /**
     * Intent extra key shared by startWithChoose and initWidget; if they used different keys,
     * feedType would fall back to 0.
     */
    public static String chooseExtraKey = "extraChooseType";

    @ViewInject(R.id.feedback_content)
    public EditText contentEdit;

    @ViewInject(R.id.feedback_contact)
    public EditText contactEdit;

    /**
     * Set once in initWidget and sent unchanged with every submit of this screen.
     */
    public int feedType;

    @Event({R.id.activity_back, R.id.feedback_submit})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.feedback_submit:
                postFeedback();
                break;
        }
    }

    public static void startWithChoose(Context context, int type) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        intent.putExtra(chooseExtraKey, type);
        context.startActivity(intent);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        feedType = getIntent().getIntExtra(chooseExtraKey, 0);
    }

    public final void postFeedback() {
        String content = contentEdit.getText().toString().trim();
        // An empty or whitespace-only message is dropped silently: no request is sent and no tip
        // is shown.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // Sent as "model/SDK level/app version", as the group report does.
        String os = android.os.Build.MODEL + "/" + android.os.Build.VERSION.SDK_INT + "/" + getPackageInfo().versionName;
        // A user who is not signed in is identified by the device UUID instead of a user id.
        String userId = !TextUtils.isEmpty(PersonPre.getUserID()) ? PersonPre.getUserID() : DeviceUuidFactory.getInstance(this).getDeviceUuid().toString();
        // The fourth argument is passed as null. The contact is trimmed like the content but is
        // sent even when empty.
        UserHttpHelper.getInstace(this).feedback(feedType, content, userId, null, os, contactEdit.getText().toString().trim(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onResultSuccess(Object object, CommonResponse data) {
                // Only a data value of 1 counts as success. Any other value shows the generic
                // error tip and keeps the screen open, so the text is still there to send again.
                if (data.getData() == 1) {
                    showTipsId(R.string.operation_success);
                    finish();
                } else {
                    showTipsId(R.string.error_1000);
                }
            }
        });
    }
}
