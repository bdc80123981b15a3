/*
 * Shows a fixed introduction for a video series. xUtils annotations inflate the layout, inject the
 * intro TextView and route back-button clicks, and initWidget fills in the description text
 * followed by source lines.
 */
package com.calmenia.biblevip.function;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_explain_video)
public class ExplainVideoActivity extends BaseBibleActivity {


    @ViewInject(R.id.video_intro)
    public TextView videoIntro;

    /**
     * xUtils binds this handler to the back button, which simply closes the screen.
     */
    @Event(value = {R.id.activity_back})
    private void onClick(View view) {
        if (view.getId() == R.id.activity_back) {
            finish();
        }
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        videoIntro.setText("系列漫画视频《圣经工程》" +
                "制作精美，将圣经每卷书的人物、关系以及要义以独特创意的形式展现出来，" +
                "配以轻松的旁白，让理解圣经更为容易。");
        videoIntro.append("\n\n来源(YT): Sample Uploader");
        videoIntro.append("\nchannel : EXAMPLE_CHANNEL_ID");
    }
}
