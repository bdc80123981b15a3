/*
 * Turns the incoming intent's action string, and sometimes its data URI, into a start of another
 * screen, then closes itself. initWidget filters the intent first: an intent with no action just
 * closes the activity, and a user whose first-run flag is unset is sent to WelcomeActivity. A URI
 * whose host is jump opens MainActivity. Every other case goes through routeIntentAction, which
 * needs the bibleReadDao that initWidget creates just before it.
 */
package com.calmenia.biblevip.start;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.home.activity.AnnotationActivity;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.utils.AppManager;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.httplib.dto.bible.VersesDto;

public class BridgeActivity extends BaseBibleActivity {
    public BibleReadDao bibleReadDao;

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        String action = getIntent().getAction();
        // With no action there is nothing to route, so the activity closes at once.
        if (action == null) {
            finish();
            return;
        }
        if (!PersonPre.getFirstStatue()) {
            startActivityClass(WelcomeActivity.class);
            return;
        }
        // Must exist before routeIntentAction runs, because that method uses it on its first line.
        bibleReadDao = new BibleReadDao();
        final Uri uriData = getIntent().getData();
        Log.e("com.biblevip.tag", "initWidget: " + uriData);
        if (uriData != null) {
            // Only the URI host is compared here; its path and query are not read.
            if (uriData.getHost().equals("jump")) {
                if (!PersonPre.getFirstStatue()) {
                    startActivityClass(WelcomeActivity.class);
                } else {
                    MainActivity.start(BridgeActivity.this);
                }
                finish();
            } else {
                routeIntentAction();
            }
        } else {
            routeIntentAction();
        }
    }

    public final void routeIntentAction() {
        // The current reading position comes from the stored bible id and read record. It is
        // looked up for every action, but only the annotation case reads it.
        VersesDto versesDto = bibleReadDao.getPositionData(PersonPre.getReadingBibleId(), PersonPre.getReadRecord());
        String action = getIntent().getAction();
        // An action not listed here starts nothing and leaves this activity open.
        switch (action) {
            case "play_bible":
                MainActivity.startWithBridge(BridgeActivity.this);
                finish();
                break;
            case "catalog":
                MainActivity.startWithBridgeType(BridgeActivity.this, 2);
                finish();
                break;
            case "search":
                MainActivity.startWithBridgeType(BridgeActivity.this, 1);
                finish();
                break;
            case "annotation":
                String saveListData = PersonPre.getAnnotationSelectList();
                // A missing value and the text [] both count as no saved annotation selection,
                // which opens resource management instead.
                if (TextUtils.isEmpty(saveListData) || "[]".equals(saveListData)) {
                    ResourceManageActivity.launch(mContext, false, 1);
                } else {
                    AnnotationActivity.startAnnotation(this, versesDto.getBid(), versesDto.getCid(), -1);
                }
                finish();
                break;
            case "only":
                // This case does not call finish() itself; it calls AppManager.finishAllActivity
                // after starting MainActivity.
                startActivityClass(MainActivity.class);
                AppManager.getAppManager().finishAllActivity();
                break;
        }
    }
}
