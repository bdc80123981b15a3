/*
 * Does the same intent routing as BridgeActivity, without logging the incoming URI. initWidget
 * rejects intents that have no action and sends users whose first-run flag is unset to
 * WelcomeActivity. It opens MainActivity for a URI with host jump and otherwise hands off to
 * routeIntentAction. routeIntentAction depends on the bibleReadDao that initWidget creates just
 * before the hand-off, so it must not run earlier.
 */
package com.calmenia.biblevip.start;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.home.activity.AnnotationActivity;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.utils.AppManager;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.httplib.dto.bible.VersesDto;

public class BridgeVersionActivity extends BaseBibleActivity {
    public BibleReadDao bibleReadDao;

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        String action = getIntent().getAction();
        // A missing action leaves nothing to route, so the activity just closes.
        if (action == null) {
            finish();
            return;
        }
        // This path starts WelcomeActivity and returns without calling finish().
        if (!PersonPre.getFirstStatue()) {
            startActivityClass(WelcomeActivity.class);
            return;
        }
        bibleReadDao = new BibleReadDao();
        final Uri uriData = getIntent().getData();
        if (uriData != null) {
            // Only the URI host is compared; its path and query are ignored.
            if (uriData.getHost().equals("jump")) {
                if (!PersonPre.getFirstStatue()) {
                    startActivityClass(WelcomeActivity.class);
                } else {
                    MainActivity.start(BridgeVersionActivity.this);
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
        // Looked up for every action from the stored bible id and read record, but used only by
        // the annotation case for its bid and cid.
        VersesDto versesDto = bibleReadDao.getPositionData(PersonPre.getReadingBibleId(), PersonPre.getReadRecord());
        String action = getIntent().getAction();
        switch (action) {
            case "play_bible":
                MainActivity.startWithBridge(BridgeVersionActivity.this);
                finish();
                break;
            case "catalog":
                // Catalog passes type 2 and search passes type 1 to MainActivity.
                MainActivity.startWithBridgeType(BridgeVersionActivity.this, 2);
                finish();
                break;
            case "search":
                MainActivity.startWithBridgeType(BridgeVersionActivity.this, 1);
                finish();
                break;
            case "annotation":
                String saveListData = PersonPre.getAnnotationSelectList();
                // A null, empty or [] value means there is no saved annotation selection.
                if (TextUtils.isEmpty(saveListData) || "[]".equals(saveListData)) {
                    ResourceManageActivity.launch(this, false, 1);
                } else {
                    AnnotationActivity.startAnnotation(this, versesDto.getBid(), versesDto.getCid(), -1);
                }
                finish();
                break;
            case "only":
                // This case skips finish() and instead calls AppManager.finishAllActivity after
                // starting MainActivity.
                startActivityClass(MainActivity.class);
                AppManager.getAppManager().finishAllActivity();
                break;
        }
    }
}
