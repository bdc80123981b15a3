/*
 * Shows the about page. Its text is the app name, a space, and the versionName from
 * getPackageInfo. The back button finishes the screen.
 */
package com.calmenia.biblevip.mine.set;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The settings' "about" page: the app name and its version.
 */
@ContentView(R.layout.activity_about_us)
public class AboutUsActivity extends BaseBibleActivity {

    @ViewInject(R.id.about_version)
    public TextView versionText;

    @Event(value = R.id.activity_back)
    private void onClick(View view) {
        // Only one id is registered in @Event, but the check still keeps other views from closing
        // the page.
        if (view.getId() == R.id.activity_back) {
            finish();
        }
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        versionText.setText(getString(R.string.app_name) + " " + getPackageInfo().versionName);
    }
}
