/*
 * Notification settings page that shows whether the system currently lets this app post
 * notifications, links to this app's system notification screen, and keeps an on/off preference
 * stored through PersonPre.saveOpen90Day. onCreate wires the views and the toggle once. onResume
 * re-reads the system state each time the page returns, so coming back from system settings
 * updates the label and shows dayLayout only while notifications are off.
 */
package com.calmenia.biblevip.mine.set;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.PersonPre;

public class SystemMessageSetActivity extends BaseBibleActivity {
    /**
     * Assigned in onCreate and read in onResume, which the activity lifecycle runs after onCreate.
     */
    public TextView tv_label;
    public FrameLayout dayLayout;

    /**
     * 跳转通知设置界面（适配5.0以上系统）
     */
    public static void openNotificationSettings(Context context) {
        Intent intent = new Intent();
        // Android 8.0 and above read the package from the public EXTRA_APP_PACKAGE, while 5.0 to
        // 7.1 read the "app_package" and "app_uid" extras instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0及以上
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0及以上
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
        } else {
            //4.4及以下版本/跳转所在App管理页面
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        // NEW_TASK lets this start from a non-Activity context, such as the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sys_msg_set);
        FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
        firebaseUtils.doLogEvent("page_me_set_more_push");
        tv_label = (TextView) findViewById(R.id.tv_label);
        dayLayout = (FrameLayout) findViewById(R.id.layout_day);
        ImageView img_open_time = (ImageView) findViewById(R.id.img_open_time);

        findViewById(R.id.layout_sys).setOnClickListener(v -> openNotificationSettings(mContext));
        img_open_time.setSelected(PersonPre.getOpen90Day());
        // The image's selected state holds the toggle value; each tap flips it and saves the same
        // value.
        findViewById(R.id.img_open_time).setOnClickListener(v -> {
            if (img_open_time.isSelected()) {
                img_open_time.setSelected(false);
                PersonPre.saveOpen90Day(false);
            } else {
                img_open_time.setSelected(true);
                PersonPre.saveOpen90Day(true);
            }
        });
        findViewById(R.id.activity_back).setOnClickListener(v -> finish());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Defaults to enabled if the check throws, so a failed query shows the "open" label and
        // hides dayLayout.
        boolean isOPen = true;
        try {
            isOPen = NotificationManagerCompat.from(mContext).areNotificationsEnabled();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isOPen) {
            tv_label.setText(R.string.open_to_setting_change);
            tv_label.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark() ? R.color.select_dark : R.color.select_light));
            dayLayout.setVisibility(View.GONE);
        } else {
            tv_label.setText(R.string.close_to_setting_change);
            tv_label.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
            dayLayout.setVisibility(View.VISIBLE);
        }
    }
}
