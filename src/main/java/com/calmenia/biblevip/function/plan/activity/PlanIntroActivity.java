/*
 * Shows a plan's creation time and introduction text, both passed as intent extras by launch;
 * initWidget reads them once and fills the two text views.
 */
package com.calmenia.biblevip.function.plan.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.DateStampUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_plan_intro)
@SuppressLint("NonConstantResourceId")
public class PlanIntroActivity extends BaseBibleActivity {

    public static String extraCreateKey = "extraCreate";
    public static String extraIntroKey = "extraIntro";

    /**
     * The extras are keyed by the public static fields, so launch and initWidget stay in step.
     */
    public static void launch(Context context, long createTime, String intro) {
        Intent intent = new Intent(context, PlanIntroActivity.class);
        intent.putExtra(extraCreateKey, createTime);
        intent.putExtra(extraIntroKey, intro);
        context.startActivity(intent);
    }

    @Event({R.id.activity_back})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;

        }
    }

    public long createTime;
    public String intro;

    @ViewInject(R.id.create_time)
    public TextView createTimeView;

    @ViewInject(R.id.plan_intro)
    public TextView introView;

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        // A missing extra gives -1, which is still formatted and shown.
        createTime = getIntent().getLongExtra(extraCreateKey, -1);
        intro = getIntent().getStringExtra(extraIntroKey);

        createTimeView.setText(String.format("%s:%s", getString(R.string.create_time),
                DateStampUtils.formatUnixTime1(createTime)));
        // When no intro was passed, the value is null and the view shows no text.
        introView.setText(intro);
    }
}
