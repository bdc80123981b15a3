/*
 * Shows the help and feedback entries with a badge for the unread reply count. startHelpActivity
 * passes the count as an intent extra, and initWidget reads it back. For example, 3 shows "3",
 * while 0, a negative count or a missing extra hides the badge.
 */
package com.calmenia.biblevip.mine.help;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.mine.feedback.FeedbackActivity;
import com.calmenia.biblevip.mine.feedback.MyFeedbackActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The Me page's help and feedback hub: new feedback, and my feedback threads with the count of
 * unread replies that the Me page passes in.
 */
@ContentView(R.layout.activity_help)
public class HelpActivity extends BaseBibleActivity {

    public static String feedCountExtraKey = "extraFeedCount";

    @ViewInject(R.id.help_feed_num)
    public TextView feedNum;

    @Event({R.id.activity_back, R.id.help_feedback, R.id.help_my_feedback})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.help_feedback:
                // Type 0 is the general type, the same value FeedbackActivity falls back to when
                // no type is given.
                FeedbackActivity.startWithChoose(this, 0);
                break;
            case R.id.help_my_feedback:
                // Hides the badge on this screen only; the count itself is not changed here.
                feedNum.setVisibility(View.GONE);
                MyFeedbackActivity.launch(this);
                break;
        }
    }

    public static void startHelpActivity(Context context, int feedCount) {
        Intent intent = new Intent(context, HelpActivity.class);
        intent.putExtra(feedCountExtraKey, feedCount);
        context.startActivity(intent);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        int feedCount = getIntent().getIntExtra(feedCountExtraKey, 0);
        if (feedCount > 0) {
            feedNum.setVisibility(View.VISIBLE);
            feedNum.setText(String.valueOf(feedCount));
        } else {
            feedNum.setVisibility(View.GONE);
        }
    }
}
