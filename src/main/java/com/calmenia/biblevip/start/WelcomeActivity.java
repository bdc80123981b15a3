/*
 * Routes the app at launch and then finishes itself. It first applies a saved API host. When
 * PersonPre's first-status flag is true, it opens the main screen; otherwise it opens the language
 * chooser.
 */
package com.calmenia.biblevip.start;

import android.os.Bundle;
import android.text.TextUtils;

import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.base.BaseTranslateActivity;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.base.BaseApi;

/**
 * 启动页：先用保存的服务器地址，首次打开进入语言选择，之后直接进入首页
 */
public class WelcomeActivity extends BaseTranslateActivity {

    @Override
    public void initWidget(Bundle savedInstanceState) {
        String host = PersonPre.getApiDomain();
        // An empty saved host leaves BaseApi's current domain unchanged.
        if (!TextUtils.isEmpty(host)) {
            BaseApi.setDomain(host);
        }
        if (PersonPre.getFirstStatue()) {
            PersonPre.saveNotFirstOpen(true);
            MainActivity.start(this);
        } else {
            StartLanguageChooseActivity.launch(this, true);
        }
        // Removes the launch screen from the back stack, so Back does not return to it.
        finish();
    }
}
