/*
 * Base activity that applies immersive status bar mode, joins the AppManager activity list and the
 * skin manager, and adds slide animations to starting and finishing. Registration done in onCreate
 * is undone in onDestroy, and the status bar icon mode is refreshed in onStart from the dark theme
 * flag.
 */
package com.calmenia.biblevip.video.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.AppManager;
import com.calmenia.biblevip.utils.ImmerseModeUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.zhy.changeskin.SkinManager;

public class VideoBaseActivity extends AppCompatActivity {
    /**
     * Read in onCreate and onStart; a subclass must change it in a field initializer or before
     * calling super.onCreate for the change to take effect.
     */
    protected boolean immerseMode = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (immerseMode) {
            ImmerseModeUtils.open(this);
            ImmerseModeUtils.closeImmerseNavigationBar(this);
        }
        AppManager.getAppManager().addActivity(this);
        SkinManager.getInstance().register(this);
    }

    public void enterPendingAnim() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.anim_normal);
    }

    public void exitPendingAnim() {
        overridePendingTransition(R.anim.anim_normal, R.anim.slide_out_right);
    }

    @Override
    protected void onDestroy() {
        SkinManager.getInstance().unregister(this);
        AppManager.getAppManager().finishActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

    }

    @Override
    protected void onStart() {
        super.onStart();
        if (immerseMode) {
            // A light theme gets dark status bar icons and a dark theme light ones; this is
            // checked again on each start, so a theme change applies on return.
            if (!PersonPre.getDark()) {
                ImmerseModeUtils.openStatusBarDarkMode(this);
            } else {
                ImmerseModeUtils.closeStatusBarDarkMode(this);
            }
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        enterPendingAnim();
    }

    @Override
    public void finish() {
        super.finish();
        exitPendingAnim();
    }
}
