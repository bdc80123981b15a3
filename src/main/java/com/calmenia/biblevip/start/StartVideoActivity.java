/*
 * Shows an intro video step and then decides which first-run screen follows. Tapping the image or
 * the play label opens StartVideoFullActivity for a result. Either a RESULT_OK return or a tap on
 * preview calls routeNextScreen, which picks StartBibleDownActivity or Update4Activity from
 * PersonPre.isUpdat4 and what is already downloaded, then finishes this screen.
 */
package com.calmenia.biblevip.start;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.mob.MobSDK;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StartVideoActivity extends BaseBibleActivity {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_video_well);

        ImageView vidoeImage = findViewById(R.id.img_video);
        vidoeImage.setImageResource(R.mipmap.sop_image_video_wd);
        vidoeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onActivityResult checks this same request code.
                startActivityResult(StartVideoFullActivity.class, 15613);
            }
        });

        findViewById(R.id.tv_play_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityResult(StartVideoFullActivity.class, 15613);
            }
        });

        findViewById(R.id.preview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                routeNextScreen();
            }
        });

        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void routeNextScreen() {
        // When isUpdat4 is true, the screen checks two things: the recorded download value and the
        // file names found under downBook. If both are empty, the leftover download directories
        // are deleted and the fresh download screen opens. Otherwise Update4Activity opens.
        if (PersonPre.isUpdat4()) {
            String alResult = PersonPre.getAlreadyDown();
            File oldFile = new File(DownloadUtils.downBook + "");
            List<String> filesList = Tools.getFileNames(oldFile, new ArrayList<String>());
            if (TextUtils.isEmpty(alResult) && filesList.isEmpty()) {
                Tools.doDeletePath(new File(DownloadUtils.downBook));
                Tools.doDeletePath(new File(AppConstants.downLoadMain));
                startActivityClass(StartBibleDownActivity.class);
            } else {
                Log.e("test", "升级");
                startActivityClass(Update4Activity.class);
            }
        } else {
            Log.e("test", "推荐下载");
            // On the other path, the MobSDK policy grant is submitted and the SDK is initialised
            // before the download screen opens.
            MobSDK.submitPolicyGrantResult(true);
            MobSDK.init(this, "YOUR_MOB_APP_KEY", "YOUR_MOB_APP_SECRET");
            startActivityClass(StartBibleDownActivity.class);
        }
        // Runs after every branch, so this screen never stays on the back stack once routing has
        // happened.
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return for the video request routes on. Any other result leaves the
        // user on this screen.
        if (requestCode == 15613 && resultCode == RESULT_OK) {
            routeNextScreen();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen without routing to a next step.
        finish();
    }
}
