/*
 * Shows the installed app version, asks AppUpdateUtils for the latest release, and lets the user
 * download and install the update APK. initWidget fills the views, gets the NotificationManager
 * and calls checkUpdate, whose callback sets latestVersion, downloadUrl, apkFile and the update
 * button. The update button either installs a file already on disk or, after confirmation,
 * downloads through xUtils to the path updateApkPath builds from latestVersion, so both sides see
 * the same file name. Progress goes to a dialog, or to notification id 4 once the user picks
 * background download. The ZBCache in-download flag is shared state that blocks a second download.
 */
package com.calmenia.biblevip.mine.set;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.AppUpdateUtils;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.httplib.dto.LanguageBackDto;
import com.calmenia.httplib.resp.AppVersionResponse;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_app_version)
@SuppressLint("NonConstantResourceId")
public class VersionActivity extends BaseBibleActivity {
    @ViewInject(R.id.center_logo)
    private ImageView centerLogo;
    @ViewInject(R.id.about_under)
    private TextView aboutText;

    @ViewInject(R.id.version_name)
    private TextView latestVersionText; //应用版本

    @ViewInject(R.id.version_detail)
    private TextView versionDetailText; // 介绍

    @ViewInject(R.id.update_version)
    private TextView updateStatusText; //更新按钮

    /**
     * Null until the update check returns with data; the confirm dialogs pass it to downloadApk as
     * it is.
     */
    private String downloadUrl;
    /**
     * Set only by a successful download in this activity instance; the update button and the
     * permission result install it without downloading again.
     */
    private File downloadedFile = null;  // 应用从服务器下载下来的目标文件
    private ProgressDialog progressDialog;
    /**
     * Set by the progress dialog's positive button. From then on onLoading sends progress to the
     * notification instead of the dialog.
     */
    private boolean backgroundDownload = false;
    /**
     * Starts empty, so a download begun before the check returns is saved as "bibleVipUpdate.apk".
     */
    private String latestVersion = "";
    private NotificationManager notificationManager;
    /**
     * File found at check time under the latest version's path; checked before downloadedFile when
     * the update button is tapped.
     */
    private File apkFile;


    @Event({R.id.activity_back, R.id.center_logo, R.id.version_name, R.id.version_introduce, R.id.update_version})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.center_logo:
                showDebugDialog();
                break;
            case R.id.version_name:
                // Selection state and detail visibility move together; initWidget starts them
                // selected and visible, so the first tap collapses the intro.
                if (latestVersionText.isSelected()) {
                    latestVersionText.setSelected(false);
                    versionDetailText.setVisibility(View.GONE);
                } else {
                    latestVersionText.setSelected(true);
                    versionDetailText.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.version_introduce: // 更新内容
                PublicWebActivity.startWithHasDown(VersionActivity.this,
                        AppConstants.appBaseHost + "/common/Version_" + LanguageUtil.getNowIso(PersonPre.getSystemLanguage()) + ".html", false);
                break;
            case R.id.update_version:
                // Order matters: a file from an earlier download wins, then this session's
                // download, then the in-progress flag refuses a parallel download, and only
                // otherwise is the user asked to confirm.
                if (apkFile != null && apkFile.exists()) {
                    installApk(apkFile);   // 文件已下载，直接调起安装
                } else if (downloadedFile != null) {
                    installApk(downloadedFile);  // 下载已完成，直接调起安装
                } else if (ZBCache.isIsInDown()) {
                    showTipsId(R.string.wait_to_download);
                } else {
                    DialogHelper.showEasyDialog(this, getString(R.string.confirm_update_to_new), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            downloadApk(downloadUrl);
                        }
                    });
                }
                break;
        }
    }

    /**
     * Shows a progress dialog, marks the download as running in ZBCache and fetches the URL into
     * updateApkPath(latestVersion); on success it installs the file.
     */
    private void downloadApk(String downloadUrl) {
        // The dialog is built once and reused on later downloads, themed dark when the dark
        // setting is on.
        if (progressDialog == null) {
            if (PersonPre.getDark()) {
                progressDialog = new ProgressDialog(VersionActivity.this, AlertDialog.THEME_HOLO_DARK);
            } else {
                progressDialog = new ProgressDialog(VersionActivity.this);
            }
            // 设置水平进度条样式
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Back cannot close it; only the positive button hides it, and the download keeps
            // running.
            progressDialog.setCancelable(false); // 设置ProgressDialog 是否可以按退回键取消
            progressDialog.setMessage(getString(R.string.loading_now));
            progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "后台下载", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    backgroundDownload = true;
                    progressDialog.dismiss();
                    dialog.dismiss();
                }
            });
        }
        // 让ProgressDialog显示
        progressDialog.show();
        // Set before the request starts; onSuccess, onError and onCancelled each clear it.
        ZBCache.setIsInDown(true);
        RequestParams params = new RequestParams(downloadUrl);
        params.setSaveFilePath(updateApkPath(latestVersion));
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                if (backgroundDownload) {
                    // Long arithmetic keeps current * 100 from overflowing: total 20,000,000 and
                    // current 5,000,000 give 25. A total of zero or less shows 0.
                    showProgressNotification(total > 0 ? (int) (current * 100 / total) : 0);
                } else {
                    progressDialog.setProgress(total > 0 ? (int) ((current * 100) / total) : 0);
                }
            }

            @Override
            public void onSuccess(final File file) {
                updateStatusText.setText(getString(R.string.update_file_already_load));
                ZBCache.setIsInDown(false);
                progressDialog.dismiss();
                // Kept so later taps and the permission result install without downloading again.
                downloadedFile = file;
                // Removes the background progress notification, which uses the same id 4.
                notificationManager.cancel(4);
                // The installer is opened 500 ms later through a Handler post.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        installApk(file);
                    }
                }, 500);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Clears the flag so the button can start a new download, then hides the dialog
                // and shows a failure tip.
                ZBCache.setIsInDown(false);
                progressDialog.dismiss();
                showTipsId(R.string.load_failed);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                // Only the flag is cleared here; the dialog is left as it is.
                ZBCache.setIsInDown(false);
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onWaiting() {
            }
        });
    }

    /**
     * Time of the first tap in the current burst and the taps counted since it.
     */
    private long lastClickTime = 0;
    private int clickCount = 0;

    /**
     * Shows the signature MD5 after five logo taps within 2 seconds of the first tap.
     * lastClickTime moves only on a reset, so taps at 0, 300, 600, 900 and 1200 ms reach 5 and
     * open the dialog, while a tap at 2100 ms starts over at 1. Each further tap inside the window
     * opens it again.
     */
    private void showDebugDialog() {
        long curTime = System.currentTimeMillis();
        if ((curTime - lastClickTime) > 2000) {
            // 两次点击超过2秒, 重新开始
            lastClickTime = curTime;
            clickCount = 1;
            return;
        }
        if (++clickCount >= 5) {
            DialogHelper.showEasyDialog(this, getSignatureMd5(), false,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }
    }

    //获取签名MD5
    private String getSignatureMd5() {
        // Stays empty if any step throws, and the dialog then shows an empty message.
        String appMd5Json = "";
        try {
            @SuppressLint("PackageManagerGetSignatures")
            Signature[] signs = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            // Only the first signing certificate is hashed.
            Signature sign = signs[0];
            appMd5Json = md5Hex(sign.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appMd5Json;
    }

    /**
     * 把一个byte数组换成md5字符串
     */
    private static String md5Hex(byte[] digest) {
        // Hashes the given bytes with MD5 and returns 32 lowercase hex characters, or an empty
        // string if MD5 is not available.
        StringBuffer sb = new StringBuffer();
        try {
            //指定摘要算法
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.reset();
            //计算摘要
            md5.update(digest);
            //获取摘要后的数据
            byte[] d = md5.digest();
            //把数据变成16进制
            for (int i = 0; i < d.length; i++) {
                // Masking turns a signed byte into 0 to 255, so -1 becomes 255 and prints as "ff"
                // instead of a sign-extended value.
                int v = d[i] & 0xFF;
                // Single-digit values get a leading zero: 10 gives "a", so "0a" is appended and
                // every byte uses two characters.
                if (Integer.toHexString(v).length() == 1) {
                    sb.append("0");
                    sb.append(Integer.toHexString(v));
                } else {
                    sb.append(Integer.toHexString(v));
                }
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    private void checkUpdate() {
        AppUpdateUtils appUpdateUtils = new AppUpdateUtils(this, new AppUpdateUtils.OnResultListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResultSuccess(AppVersionResponse response) {
                // With no data nothing on screen changes and the button stays as the layout set
                // it.
                if (response.getData() != null) {
                    setLatestVersion(response.getData().getVersion());
                    latestVersionText.setText(getString(R.string.latest_version, (TextUtils.isEmpty(response.getData().getVersion()) ? getString(R.string.no) : response.getData().getVersion())));
                    int versionCode = getPackageInfo().versionCode;
                    // ltcode above the installed versionCode selects the ltintros and ltintro
                    // texts; otherwise the intros and intro texts are used.
                    boolean available = response.getData().getLtcode() > versionCode;
                    // The language comes from a string resource, so it follows the resource set in
                    // use; only "en", "MM", "TW" and "TH" pick a localized text.
                    String lang = getString(R.string.Applanguage);
                    String text = "";
                    // A null dto throws inside this block and is swallowed, leaving text empty so
                    // the fallback below runs.
                    try {
                        LanguageBackDto dto;
                        if (available) {
                            dto = response.getData().getLtintros();
                        } else {
                            dto = response.getData().getIntros();
                        }
                        if ("en".equals(lang)) {
                            text = dto.getEN();
                        }
                        if ("MM".equals(lang)) {
                            text = dto.getMM();
                        }
                        if ("TW".equals(lang)) {
                            text = dto.getTW();
                        }
                        if ("TH".equals(lang)) {
                            text = dto.getTH();
                        }
                    } catch (Exception e) {
                    }
                    // Any language that is not matched, or a localized text that is empty, falls
                    // back to the plain intro.
                    if (TextUtils.isEmpty(text)) {
                        String intro;
                        if (available) {
                            intro = response.getData().getLtintro();
                        } else {
                            intro = response.getData().getIntro();
                        }
                        text = intro;
                    }

                    versionDetailText.setText(text);
                    downloadUrl = response.getData().getDownUrl();
                    // The button is shown only when code is above the installed versionCode:
                    // installed 12 and code 13 show it, while 13 and 13 hide it with an up-to-date
                    // tip.
                    if (versionCode < response.getData().getCode()) {
                        updateStatusText.setVisibility(View.VISIBLE);
                        // Same path the download writes to, so an APK saved on an earlier visit is
                        // found and installed directly.
                        apkFile = new File(updateApkPath(getLatestVersion()));
                        if (apkFile.exists()) {
                            updateStatusText.setText(getString(R.string.update_file_already_load));
                            // The auto-download notice is shown only when the Wi-Fi auto-load
                            // setting is on.
                            if (PersonPre.getWifiAutoLoad()) {
                                showTipsText(getString(R.string.has_down_update_file_auto_notice));
                            }
                        }
                    } else {
                        showTipsText(getString(R.string.almost_latest_version));
                        updateStatusText.setVisibility(View.GONE);
                    }
                }
            }
        });
        // The result arrives through onResultSuccess above.
        appUpdateUtils.doCheck();
    }

    /**
     * 在这里判断了API版本
     * 安装apk文件
     */
    public void installApk(File apkFile) {
        Uri fileUri;
        Intent install = new Intent();
        install.setAction(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= 24) {
            fileUri = FileProvider.getUriForFile(this, "com.soldatix.biblealone.provider", apkFile);
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            install.setDataAndType(fileUri, "application/vnd.android.package-archive");
        } else {
            // Below API 24 the raw file URI works, and the intent is started in a new task.
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            fileUri = Uri.fromFile(apkFile);
            install.setDataAndType(fileUri, "application/vnd.android.package-archive");
        }
        // The result comes back to onActivityResult, which only calls super.
        startActivityForResult(install, 10086);
    }

    private void showProgressNotification(int progress) {
        NotificationCompat.Builder notification = new NotificationCompat.Builder(this);
        // From Android O a notification needs a channel, so channel "4" is created before each
        // post.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "4";
            String channelName = getString(R.string.wd_app_name);
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            notificationManager.createNotificationChannel(notificationChannel);
            notification.setChannelId(channelId);
        }
        notification.setContentTitle(getString(R.string.wd_app_name));
        notification.setSmallIcon(R.drawable.wd_rect_radius_logo);
        // Shown as, for example, "25/100", next to a determinate bar out of 100.
        notification.setContentText(progress + "/100");
        notification.setProgress(100, progress, false);
        // Fixed id 4, so each update replaces the previous notification, and onSuccess cancels it.
        notificationManager.notify(4, notification.build());
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        // Shows the app name with the installed versionName, such as "Name v2.1.0".
        aboutText.setText(String.format("%s v%s", getString(R.string.wd_app_name), getPackageInfo().versionName));
        centerLogo.setImageResource(R.drawable.wd_rect_radius_logo);
        versionDetailText.setVisibility(View.VISIBLE);
        latestVersionText.setSelected(true);
        // Must be set before checkUpdate, because the download callbacks use it.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        checkUpdate();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Requests the permission manager handles stop here; any other result installs the
        // downloaded file or asks to start a download.
        if (getPermissionManager().onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            return;
        }
        if (downloadedFile != null) {
            installApk(downloadedFile);
        } else {
            DialogHelper.showEasyDialog(this, getString(R.string.confirm_update_to_new), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    downloadApk(downloadUrl);
                }
            });
        }
    }

    private String getLatestVersion() {
        return latestVersion;
    }

    private static String updateApkPath(String version) {
        // getName keeps only the last path segment, so version "2.1.0" gives
        // "bibleVipUpdate2.1.0.apk" under the app storage path, and a version with a slash keeps
        // only what follows the last slash.
        String fileName = new File("bibleVipUpdate" + version + ".apk").getName();
        return MyApp.getStoragePath() + "/" + fileName;
    }

    private void setLatestVersion(String latestVersion) {
        this.latestVersion = latestVersion;
    }

}
