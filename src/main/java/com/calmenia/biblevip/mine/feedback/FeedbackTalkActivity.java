/*
 * Shows one feedback thread that arrives as a serialized FeedbackDataDto and lets the user add
 * replies to it. initWidget sets up the list with a FeedTalkAdapter wrapped in an
 * LRecyclerViewAdapter. It then reads the DTO from the launch intent, draws it with loadFeedBody
 * and sends a read receipt. The send button goes through onClick, which rejects empty input before
 * submitFeedback posts the text; on a confirmed result the reply is appended to the list without a
 * reload. Both network calls identify the user by the stored user ID, or by the device UUID when
 * no ID is stored.
 */
package com.calmenia.biblevip.mine.feedback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.DeviceUuidFactory;
import com.calmenia.biblevip.utils.InputMethodUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.FeedBodyDto;
import com.calmenia.httplib.dto.FeedbackDataDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_feed_talk)
public class FeedbackTalkActivity extends BaseBibleActivity {

    /**
     * launch writes the DTO under this key and initWidget reads it back with the same key.
     */
    public static String feedbackExtraKey = "extraFeedback";

    @ViewInject(R.id.feed_talk_list)
    public LRecyclerView feedList;

    @ViewInject(R.id.feed_input)
    public EditText feedInput;

    public LRecyclerViewAdapter recyclerAdapter;

    public FeedbackDataDto feedback;

    public FeedTalkAdapter adapter;

    @Event(value = {R.id.send_feed, R.id.activity_back})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.send_feed:
                // Empty input only shows a tip, and no request is sent.
                if (TextUtils.isEmpty(feedInput.getText())) {
                    showTipsText(getString(R.string.reply_empty));
                    return;
                }
                submitFeedback();
                break;
        }
    }

    /**
     * Sends a read receipt for this thread's ID. The result callbacks ignore the outcome, so a
     * failure leaves the screen unchanged.
     */
    public final void markFeedRead() {
        UserHttpHelper.getInstace(this)
                .feedRead(TextUtils.isEmpty(PersonPre.getUserID()) ? DeviceUuidFactory.getInstance(this).getDeviceUuid().toString() : PersonPre.getUserID(),
                        feedback.getId(),
                        new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {

                            @Override
                            public void onStarted() {
                                // Calls setShowProgress(false) before the base onStarted, so the
                                // flag is already cleared when the base handler runs.
                                setShowProgress(false);
                                super.onStarted();
                            }

                            @Override
                            public void onResultSuccess(Object o, CommonResponse response) {

                            }

                            @Override
                            public void onResultFail(Object o, CommonResponse response) {

                            }

                            @Override
                            public void onError(Throwable throwable, boolean b) {

                            }
                        });
    }

    /**
     * Turns the thread into list rows: the original content first, then one row per image URL,
     * then the stored body messages. The first rows reuse the feedback's time and differ only in
     * the last constructor argument, which is 0 for the text and 1 for each image. For content
     * with 2 images and 3 body messages, the adapter receives 6 rows, which replace whatever it
     * held.
     */
    public final void loadFeedBody() {
        List<FeedBodyDto> temp = new ArrayList<>();
        temp.add(new FeedBodyDto(0, feedback.getFeedTime(),
                feedback.getContent(), 0));
        for (String img : feedback.getImages()) {
            temp.add(new FeedBodyDto(0, feedback.getFeedTime(),
                    img, 1));
        }
        temp.addAll(feedback.getBody());
        adapter.replaceData(temp);
    }

    /**
     * Posts the current input text against this feedback's ID.
     */
    public final void submitFeedback() {
        UserHttpHelper.getInstace(this)
                .putFeedBack(TextUtils.isEmpty(PersonPre.getUserID()) ? DeviceUuidFactory.getInstance(this).getDeviceUuid().toString() : PersonPre.getUserID(),
                        feedback.getId(),
                        feedInput.getText().toString(),
                        new BaseHttpCallBack<CommonResponse>
                                (CommonResponse.class, this) {

                            @Override
                            public void onResultSuccess(Object o, CommonResponse response) {
                                // A reply is appended locally only when the response data is 1.
                                // Any other value leaves both the input and the list as they are.
                                if (response.getData() == 1) {
                                    // The row is built from the input text as it reads when the
                                    // response arrives and is stamped with the local clock. The
                                    // field is cleared only on the next line.
                                    adapter.addItem(new FeedBodyDto(0, System.currentTimeMillis(), feedInput.getText().toString(), 0));
                                    feedInput.setText("");
                                    InputMethodUtils.hide(FeedbackTalkActivity.this);
                                    // Scrolls to the index of the last adapter item so the new
                                    // reply is in view.
                                    feedList.scrollToPosition(adapter.getData2().size() - 1);
                                }
                            }

                        });
    }

    /**
     * MyFeedbackActivity calls this, and its onActivityResult reloads its list when this screen
     * finishes.
     */
    public static void launch(Activity activity, FeedbackDataDto dataDto) {
        Intent intent = new Intent(activity, FeedbackTalkActivity.class);
        intent.putExtra(feedbackExtraKey, dataDto);
        activity.startActivityForResult(intent, 1022);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        adapter = new FeedTalkAdapter(this);
        recyclerAdapter = new LRecyclerViewAdapter(adapter);
        feedList.setLayoutManager(new LinearLayoutManager(this));
        feedList.setAdapter(recyclerAdapter);
        // Refresh and load-more are turned off because the whole thread arrives in the intent
        // extra.
        feedList.setPullRefreshEnabled(false);
        feedList.setLoadMoreEnabled(false);

        // This must be read before loadFeedBody and markFeedRead, because both dereference
        // feedback. The adapter created above must also exist before loadFeedBody runs.
        feedback = (FeedbackDataDto) getIntent().getSerializableExtra(feedbackExtraKey);

        loadFeedBody();
        markFeedRead();
    }
}
