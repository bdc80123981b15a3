/*
 * Shows the host's share text in a single view and gives the text back through getShareText.
 */
package com.calmenia.biblevip.home.share;

import android.view.View;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.home.activity.HomeShareActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_share_style_text)
public class ShareStyleTextFragment extends BaseFragment {

    @ViewInject(R.id.share_text)
    public TextView shareText;

    public HomeShareActivity activity;

    @Override
    public void initWidget(View root) {
        super.initWidget(root);
        activity = (HomeShareActivity) getHostActivity();
        // The text is copied from the host once, when the widget is set up.
        shareText.setText(activity.getShareText());
    }

    /**
     * Reads the view and not the host, so it returns whatever the view holds at call time.
     */
    public String getShareText() {
        return shareText.getText().toString();
    }
}
