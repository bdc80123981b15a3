package com.calmenia.biblevip.mine.help;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.mine.feedback.MyFeedbackActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Feedback hub opened by the Me page's feedback button. It shows the unread count the Me page
 * passes in and opens the user's feedback threads.
 */
@ContentView(R.layout.activity_help)
public class HelpActivity extends BaseBibleActivity {

    @ViewInject(R.id.feed_num)
    public TextView feedNum;

    @Event(value = {R.id.activity_back, R.id.my_feedback})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.my_feedback:
                MyFeedbackActivity.launch(this);
                break;
        }
    }

    public static void startHelpActivity(Context context, int feedCount) {
        Intent intent = new Intent(context, HelpActivity.class);
        intent.putExtra("feedCount", feedCount);
        context.startActivity(intent);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        int feedCount = getIntent().getIntExtra("feedCount", 0);
        if (feedCount > 0) {
            feedNum.setVisibility(View.VISIBLE);
            feedNum.setText(String.valueOf(feedCount));
        } else {
            feedNum.setVisibility(View.GONE);
        }
    }
}
