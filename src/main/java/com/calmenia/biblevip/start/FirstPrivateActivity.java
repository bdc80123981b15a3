/*
 * Shows the first-run consent screen, with a checkbox for the service terms and privacy policy, a
 * start button and an entry to an intro video. Starting the app, either from the button or after
 * the video returns RESULT_OK, requires isAgree; without it the consent dialog built by initDialog
 * is shown, and that dialog's confirm button proceeds. doClickStartApp picks the next screen from
 * the upgrade flag and from what is already downloaded. The policy and terms links build a page
 * URL from AppConstants.appBaseHost and fetch the host once through a website request while
 * hasHost is false. The activity registers with EventBus in initWidget and unregisters in
 * onDestroy.
 */
package com.calmenia.biblevip.start;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.mob.MobSDK;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.http.HttpCallBase;
import com.calmenia.biblevip.http.HttpConnect;
import com.calmenia.biblevip.http.UserRequestHelper;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.ZBCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_first_video)
public class FirstPrivateActivity extends BaseBibleActivity {

    @ViewInject(R.id.btn_start)
    public AppCompatButton btnStart;

    @ViewInject(R.id.tv_message)
    public TextView privateView;

    @ViewInject(R.id.img_select)
    public ImageView selectImg;

    @ViewInject(R.id.layout_body)
    public RelativeLayout bodyLayout;

    @ViewInject(R.id.img_icon)
    public ImageView iconImge;

    /**
     * Starts true, so the checkbox first shows as selected and the start button proceeds without
     * the dialog until the user unticks it.
     */
    public boolean isAgree = true;
    /**
     * Created once by initDialog during initWidget. It is shown from the start button and from the
     * video result when consent is off.
     */
    public AlertDialog dialog;
    public TextView message_content, cancel_button, confirm_button;
    /**
     * Defaults to false, so the first link tap always fetches the host. A successful fetch from
     * either link sets it true, after which both links use the stored host directly.
     */
    public boolean hasHost;


    /**
     * Runs on the main thread once initWidget has registered. Only the host-error message is
     * handled, by showing a tip; every other message is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent event) {
        if ("START_GET_HOST_ERROR".equals(event.getMessage())) {
            showTipsId(R.string.error_nohost);
        }
    }

    public final CharSequence getPrivateString() {
        // The whole string becomes one link, because the span covers index 0 to its length.
        // Appending it to a SpannableStringBuilder carries the span along.
        SpannableString str = new SpannableString(getString(R.string.privacy_policy));
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                doClickPrivate();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Removes the default underline and sets a fixed link colour that does not follow
                // the surrounding text colour.
                ds.setUnderlineText(false);
                int c = 0xFF2A82E4;
                ds.setColor(c);
            }
        };
        str.setSpan(span, 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return str;
    }

    public final CharSequence getServiceString() {
        SpannableString str = new SpannableString(getString(R.string.terms_of_service));
        // Built the same way as getPrivateString, but a tap opens the terms page.
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                doClickService();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                int c = 0xFF2A82E4;
                ds.setColor(c);
            }
        };
        str.setSpan(span, 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return str;
    }


    public final void initDialog() {
        // Builds the dialog once. The consent text with both links goes into the title view, and
        // the separate message view is hidden.
        dialog = new AlertDialog.Builder(this, R.style.pay_success_dialog).create();
        dialog.setCanceledOnTouchOutside(false);
        View layout = LayoutInflater.from(this).inflate(R.layout.dialog_ios_style, null);
        message_content = layout.findViewById(R.id.message_content);
        cancel_button = layout.findViewById(R.id.cancel_button);
        confirm_button = layout.findViewById(R.id.confirm_button);
        confirm_button.setText(getString(R.string.agree_and_use));
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(getString(R.string.have_read_and_understand));
        builder.append("\n");
        builder.append(getServiceString());
        builder.append(getString(R.string.and));
        builder.append(getPrivateString());
        // Background, divider and title colours follow PersonPre.getDark() as read at build time,
        // so a later theme change does not reach this dialog.
        layout.findViewById(R.id.layout_main).setBackground(ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.rect_radius_8_dark : R.drawable.rect_radius_8_white));
        layout.findViewById(R.id.line1).setBackgroundColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.line_gray_4c_dark : R.color.line_gray_4c_light));
        TextView message_title = layout.findViewById(R.id.message_title);
        message_title.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        message_title.setText(builder);
        // Without LinkMovementMethod, the clickable spans in the title would not receive taps.
        message_title.setMovementMethod(LinkMovementMethod.getInstance());
        message_title.setGravity(Gravity.CENTER);
        message_content.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        message_content.setVisibility(View.GONE);
        // Cancel only closes the dialog; isAgree keeps its value.
        cancel_button.setOnClickListener(v -> dialog.dismiss());
        // Confirm logs the same target-2 event as the start button and proceeds, without changing
        // isAgree.
        confirm_button.setOnClickListener(v -> {
            dialog.dismiss();
            FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
            firebaseUtils.getBundle().putString("target", "2");
            firebaseUtils.doLogEvent("page_guide_video");
            doClickStartApp();
        });
        dialog.setView(layout);
    }

    public final void doClickPrivate() {

        if (hasHost) {
            // Example: with appBaseHost H and getNowIso returning en, the URL is H followed by
            // /common/Policy_en.html.
            final String url = AppConstants.appBaseHost + "/common/Policy_" + LanguageUtil.getNowIso(PersonPre.getSystemLanguage()) + ".html";
            PublicWebActivity.startWithHasDown(FirstPrivateActivity.this, url, false);
            FirebaseUtils firebase = new FirebaseUtils(mContext);
            firebase.getBundle().putString("from", "3");
            firebase.doLogEvent("page_privacy_policy");
        } else {
            // Fetch the host first, then open the page
            HttpConnect connect = new HttpConnect(this, true);
            connect.enqueue(new UserRequestHelper().buildWebsiteRequest("1"), new HttpCallBase() {
                @Override
                public void onResult(String result, String response) {
                    // Set even when the response is empty; in that case the previous appBaseHost
                    // is kept and used for the URL.
                    hasHost = true;
                    if (response != null && !response.isEmpty()) {
                        // appBaseHost is a shared static, so any code that reads it afterwards
                        // sees the fetched host.
                        AppConstants.appBaseHost = response;
                    }
                    final String url = AppConstants.appBaseHost + "/common/Policy_" + LanguageUtil.getNowIso(PersonPre.getSystemLanguage()) + ".html";
                    PublicWebActivity.startWithHasDown(FirstPrivateActivity.this.mContext, url, false);

                    FirebaseUtils firebase = new FirebaseUtils(mContext);
                    firebase.getBundle().putString("from", "3");
                    firebase.doLogEvent("page_privacy_policy");
                }

                @Override
                public void onFailure(String response) {

                }
            });
        }
    }

    public final void doClickService() {

        if (hasHost) {
            // Follows the policy link's pattern with Agreement_ in place of Policy_, and logs
            // page_privacy_service instead.
            final String url = AppConstants.appBaseHost + "/common/Agreement_" + LanguageUtil.getNowIso(PersonPre.getSystemLanguage()) + ".html";
            PublicWebActivity.startWithHasDown(mContext, url, false);
            FirebaseUtils firebase = new FirebaseUtils(mContext);
            firebase.getBundle().putString("from", "3");
            firebase.doLogEvent("page_privacy_service");
        } else {
            // Fetch the host first, then open the page
            HttpConnect connect = new HttpConnect(this, true);
            connect.enqueue(new UserRequestHelper().buildWebsiteRequest("1"), new HttpCallBase() {
                @Override
                public void onResult(String result, String response) {
                    hasHost = true;
                    if (response != null && !response.isEmpty()) {
                        AppConstants.appBaseHost = response;
                    }
                    final String url = AppConstants.appBaseHost + "/common/Agreement_" + LanguageUtil.getNowIso(PersonPre.getSystemLanguage()) + ".html";
                    PublicWebActivity.startWithHasDown(FirstPrivateActivity.this.mContext, url, false);

                    FirebaseUtils firebase = new FirebaseUtils(mContext);
                    firebase.getBundle().putString("from", "3");
                    firebase.doLogEvent("page_privacy_service");
                }

                @Override
                public void onFailure(String response) {

                }
            });
        }
    }

    public final void doClickStartApp() {
        // Set before the next screen is chosen, so every path below has it set.
        ZBCache.setIsAlready(true);
        // On the upgrade path, no downloaded-record string and no files under downBook means
        // nothing usable is stored, so both download folders are cleared and the download screen
        // opens. Any record or file leads to Update4Activity instead.
        if (PersonPre.isUpdat4()) {
            String readStr = PersonPre.getAlreadyDown();
            List<String> lstDoc = new ArrayList<>();
            lstDoc = Tools.getFileNames(new File(DownloadUtils.downBook + ""), lstDoc);
            if (TextUtils.isEmpty(readStr) && lstDoc.isEmpty()) {
                Tools.doDeletePath(new File(DownloadUtils.downBook));
                Tools.doDeletePath(new File(AppConstants.downLoadMain));
                startActivityClass(StartBibleDownActivity.class);
            } else {
                Log.e("test", "升级");
                startActivityClass(Update4Activity.class);
            }
        } else {
            Log.e("test", "推荐下载");
            // The policy grant is reported to MobSDK before its init, and both happen only on this
            // path.
            MobSDK.submitPolicyGrantResult(true);
            MobSDK.init(this, "YOUR_MOB_APP_KEY", "YOUR_MOB_APP_SECRET");
            startActivityClass(StartBibleDownActivity.class);
        }
    }


    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        bodyLayout.setBackgroundResource(R.mipmap.sop_image_wd_bg);
        iconImge.setImageResource(R.mipmap.sop_image_wd);
        // The icon and the video button both go through doClickVideo.
        iconImge.setOnClickListener(v -> doClickVideo(v));
        String admsg = getString(R.string.get_started_wd);
        // The localized label has App appended directly, with no space inserted.
        btnStart.setText(admsg + "App");
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(getString(R.string.understand_and_agree));
        builder.append(getServiceString());
        builder.append(getString(R.string.and));
        builder.append(getPrivateString());
        privateView.setText(builder);
        privateView.setMovementMethod(LinkMovementMethod.getInstance());
        // Sets the checkbox image from the initial isAgree. The listener below flips the flag and
        // swaps the image together on each tap.
        if (isAgree) {
            selectImg.setImageResource(R.mipmap.protocol_select);
        } else {
            selectImg.setImageResource(R.mipmap.protocol_unselect);
        }
        selectImg.setOnClickListener(v -> {
            isAgree = !isAgree;
            if (isAgree) {
                selectImg.setImageResource(R.mipmap.protocol_select);
            } else {
                selectImg.setImageResource(R.mipmap.protocol_unselect);
            }
        });
        // Attaches to the same id as the injected btnStart, looked up through findViewById.
        findViewById(R.id.btn_start).setOnClickListener(v -> {
            if (isAgree) {
                FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                firebaseUtils.getBundle().putString("target", "2");
                firebaseUtils.doLogEvent("page_guide_video");
                doClickStartApp();
            } else {
                dialog.show();
            }

        });
        findViewById(R.id.btn_start_video).setOnClickListener(v -> doClickVideo(v));
        // Runs during initWidget so that dialog exists before any click handler or activity result
        // calls dialog.show().
        initDialog();
        new FirebaseUtils(FirstPrivateActivity.this).doLogEvent("page_guide");
        // Ask for the notification permission on Android 13 and later
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (android.os.Build.VERSION.SDK_INT >= 33) {
                    requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 123214);
                }
            }
        }, 200);
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    private void doClickVideo(View v) {
        FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
        firebaseUtils.getBundle().putString("target", "1");
        firebaseUtils.doLogEvent("page_guide_video");
        // 15613 is the request code that onActivityResult checks for.
        startActivityResult(StartVideoFullActivity.class, 15613);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and a video that did not return RESULT_OK do nothing here.
        if (requestCode == 15613 && resultCode == Activity.RESULT_OK) {
            if (isAgree) {
                // The watched time arrives as a double extra, 0.0 if absent, and is logged in
                // string form; for example, 12.5 becomes "12.5".
                double time = data.getDoubleExtra("time", 0.0);
                FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                firebaseUtils.getBundle().putString("time", time + "");
                firebaseUtils.doLogEvent("page_guide_video_skip");
                doClickStartApp();
            } else {
                dialog.show();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
