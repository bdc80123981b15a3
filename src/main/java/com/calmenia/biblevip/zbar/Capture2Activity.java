/*
 * Scans QR codes and barcodes from a live camera preview or from a picked gallery image, and
 * routes the decoded text to an app action. Study-group share links open a group, host links
 * register a server, scan_login links confirm a desktop login, other share links open in a viewer,
 * and anything else shows an invalid-code dialog. Both the camera analyser callback and the
 * gallery decoder funnel into handleSingleResult or handleResultList, and from there into
 * handleScanContent. Shared state includes lastResult, which onDestroy reports as an analytics
 * event, and lightOn, which keeps the menu icon and the torch in step. The cameraManager analyze
 * flag is paused while a gallery image is decoded and resumed when results are dismissed.
 */
package com.calmenia.biblevip.zbar;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.camera.view.PreviewView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.mlkit.vision.barcode.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.maning.mlkitscanner.scan.callback.OnCameraAnalyserCallback;
import com.maning.mlkitscanner.scan.camera.CameraManager;
import com.maning.mlkitscanner.scan.model.MNScanConfig;
import com.maning.mlkitscanner.scan.utils.ImageUtils;
import com.maning.mlkitscanner.scan.utils.StatusBarUtil;
import com.maning.mlkitscanner.scan.view.ScanActionMenuView;
import com.maning.mlkitscanner.scan.view.ScanResultPointView;
import com.maning.mlkitscanner.scan.view.ViewfinderView;
import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.data.entity.HostEntity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupIntroduceActivity;
import com.calmenia.biblevip.http.HttpConnect;
import com.calmenia.biblevip.http.RequestP;
import com.calmenia.biblevip.login.LoginByScanActivity;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.ToastUtil;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.httplib.api.MainApi;
import com.calmenia.httplib.base.BaseApi;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.BibleStudyGroupDto;
import com.calmenia.httplib.dto.loginV2.DesktopLoginDto;
import com.calmenia.httplib.resp.BibleStudyGroupResponse;
import com.calmenia.httplib.resp.VideoCommonResponse;
import com.calmenia.httplib.utils.URLPre;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.xutils.http.RequestParams;

/**
 * Full-screen scanner screen; it ends either through exitScanner or by finishing itself once a
 * scanned code has been acted on.
 */
public class Capture2Activity extends BaseBibleActivity {

    private MNScanConfig scanConfig;
    private CameraManager cameraManager;
    private boolean lightOn = false;
    /**
     * Static weak handle to the current instance, read by initCamera to build the CameraManager;
     * exitScanner sets it to null.
     */
    private static WeakReference<Capture2Activity> activityRef;
    /**
     * Request codes let onRequestPermissionsResult and onActivityResult tell the camera
     * permission, the storage permission and the gallery pick apart.
     */
    private static final int REQUEST_CODE_PERMISSION_CAMERA = 10011;

    private static final int REQUEST_CODE_PERMISSION_STORAGE = 10012;
    private static final int REQUEST_CODE_CHOOSE_PICTURE = 10010;

    private Context context;
    private long startTime;
    /**
     * Stays empty until handleScanContent runs; onDestroy uses emptiness to choose the analytics
     * "target" value.
     */
    String lastResult = "";

    View fakeStatusBar;
    RelativeLayout rootLayout;
    PreviewView previewView;
    ViewfinderView viewfinderView;
    ScanActionMenuView actionMenuView;
    ScanResultPointView resultPointView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_scan_preview);
        context = this;
        // Must be set before initCamera, which passes activityRef.get() to
        // CameraManager.getInstance.
        activityRef = new WeakReference<>(this);
        startTime = System.currentTimeMillis();

        // Order matters: the config is needed by the views, initViews must find previewView before
        // initCamera uses it, and it must find fakeStatusBar before initStatusBar sizes it. The
        // permission check comes last because it may call startCamera, which needs cameraManager.
        initScanConfig();
        initViews();
        initCamera();
        initStatusBar();
        checkCameraPermission();
    }


    @Override
    public void onDestroy() {
        // Releases the camera on every destroy path, including when the system ends the activity
        // without exitScanner.
        cameraManager.releaseCamera();

        FirebaseUtils firebaseUtils = new FirebaseUtils(context);
        // Logs "target" as "2" when nothing was scanned, or "1" plus the raw "data" otherwise,
        // with start and end as millisecond timestamps in string form.
        if (TextUtils.isEmpty(lastResult)) {
            firebaseUtils.getBundle().putString("target", "2");
        } else {
            firebaseUtils.getBundle().putString("target", "1");
            firebaseUtils.getBundle().putString("data", lastResult);
        }
        firebaseUtils.getBundle().putString("start", startTime + "");
        firebaseUtils.getBundle().putString("end", System.currentTimeMillis() + "");
        firebaseUtils.doLogEvent("event_discover_scan");

        super.onDestroy();
    }

    private void initScanConfig() {
        //获取配置
        scanConfig = (MNScanConfig) getIntent().getSerializableExtra("INTENT_KEY_CONFIG_MODEL");
        if (scanConfig == null) {
            scanConfig = new MNScanConfig.Builder().builder();
        }
    }

    private void initStatusBar() {
        //4.4以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The window draws under the status bar, so fakeStatusBar is stretched to the bar's
            // height to fill that gap with the configured colour.
            StatusBarUtil.setTransparentForWindow(this);
            //获取状态栏高度
            int statusBarHeight = StatusBarUtil.getStatusBarHeight(context);
            Log.e("======", "statusBarHeight--" + statusBarHeight);
            ViewGroup.LayoutParams layoutParams = fakeStatusBar.getLayoutParams();
            layoutParams.height = statusBarHeight;
            fakeStatusBar.setLayoutParams(layoutParams);
            //是否是亮色状态栏
            if (scanConfig.isStatusBarDarkMode()) {
                StatusBarUtil.setDarkMode(this);
            }
            String statusBarColor = scanConfig.getStatusBarColor();
            // The config's colour string must be in a form Color.parseColor accepts, such as
            // "#RRGGBB", or parseColor throws IllegalArgumentException.
            fakeStatusBar.setBackgroundColor(Color.parseColor(statusBarColor));
        } else {
            // Below KitKat the window is not made transparent, so the placeholder collapses to
            // zero height.
            ViewGroup.LayoutParams layoutParams = fakeStatusBar.getLayoutParams();
            layoutParams.height = 0;
            fakeStatusBar.setLayoutParams(layoutParams);
        }
    }

    private void checkCameraPermission() {
        // Runtime permissions exist only from Android 6 on. Below that the camera starts directly;
        // otherwise a missing grant is requested and startCamera runs later from
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_PERMISSION_CAMERA);
            } else {
                startCamera();
            }
        } else {
            startCamera();
        }
    }

    private void initViews() {
        rootLayout = findViewById(R.id.rl_act_root);
        previewView = findViewById(R.id.previewView);
        previewView.setScaleType(PreviewView.ScaleType.FILL_CENTER);
        fakeStatusBar = findViewById(R.id.fakeStatusBar);
        viewfinderView = findViewById(R.id.viewfinderView);
        actionMenuView = findViewById(R.id.action_menu_view);
        resultPointView = findViewById(R.id.result_point_view);
        //设置监听
        actionMenuView.setOnScanActionMenuListener(new ScanActionMenuView.OnScanActionMenuListener() {
            @Override
            public void onPhoto() {
                pickImage();
            }

            @Override
            public void onLight() {
                // The menu button and tv_light both toggle through the guarded turnOn/turnOff
                // methods, so lightOn, the menu icon and the torch cannot drift apart.
                if (lightOn) {
                    turnOffLightState();
                } else {
                    turnOnLightState();
                }
            }

            @Override
            public void onClose() {
                onCloseClicked();
            }
        });
        findViewById(R.id.tv_light).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lightOn) {
                    turnOffLightState();
                } else {
                    turnOnLightState();
                }
            }
        });
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseClicked();
            }
        });
        findViewById(R.id.tv_form_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage();
            }
        });

        resultPointView.setOnResultPointClickListener(new ScanResultPointView.OnResultPointClickListener() {
            @Override
            public void onPointClick(String content) {
                handleSingleResult(content);
            }

            // Dismissing the multi-code overlay clears its points and resumes frame analysis so
            // scanning continues.
            @Override
            public void onCancel() {
                cameraManager.setAnalyze(true);
                resultPointView.removeAllPoints();
                resultPointView.setVisibility(View.GONE);
            }
        });

        //设置配置
        viewfinderView.setScanConfig(scanConfig);
        resultPointView.setScanConfig(scanConfig);
        // The custom-view callback is a static field on MNScanConfig; exitScanner clears it when
        // leaving.
        actionMenuView.setScanConfig(scanConfig, MNScanConfig.mCustomViewBindCallback);
    }

    private void initCamera() {
        try {
            // If getInstance throws, the exception is only printed and cameraManager stays null
            // for the calls below.
            cameraManager = CameraManager.getInstance(activityRef.get(), previewView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        cameraManager.setScanConfig(scanConfig);
        // Every detection is drawn as tappable points over the frame bitmap. With exactly one code
        // it is handled at once; with two or more the user picks one, which arrives through
        // onPointClick.
        cameraManager.setOnCameraAnalyserCallback(new OnCameraAnalyserCallback() {
            @Override
            public void onSuccess(Bitmap bitmap, List<Barcode> barcodes) {
                resultPointView.setDatas(barcodes, bitmap);
                resultPointView.setVisibility(View.VISIBLE);

                if (barcodes.size() == 1) {
                    handleSingleResult(barcodes.get(0).getRawValue());
                }

            }
        });

    }

    @Override
    public void onBackPressed() {
        // With the result overlay showing, back only dismisses it and resumes analysis; a second
        // back exits through onCloseClicked.
        if (resultPointView.getVisibility() == View.VISIBLE) {
            cameraManager.setAnalyze(true);
            resultPointView.removeAllPoints();
            resultPointView.setVisibility(View.GONE);
            return;
        }
        onCloseClicked();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted permission request delivers empty result arrays, so nothing is done.
        if (grantResults.length == 0) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_CAMERA:
                // Only the first grant result is read. For the storage request that is
                // WRITE_EXTERNAL_STORAGE, the first permission asked. A denial does nothing
                // further, so the user must tap again to retry.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startCamera();
                }
                break;
            case REQUEST_CODE_PERMISSION_STORAGE:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Re-running pickImage after a grant passes its permission check this time and
                    // opens the picker.
                    pickImage();
                }
                break;
            default:
                break;
        }
    }

    @SuppressLint("MissingPermission")
    private void startCamera() {
        cameraManager.startCamera();
    }


    /**
     * 处理扫描结果
     *
     */

    private void handleSingleResult(String result) {
        // Wraps the single value so camera taps and single detections share the list path used by
        // gallery decoding.
        ArrayList<String> results = new ArrayList<>();
        results.add(result);
        handleResultList(results);
    }


    private void handleResultList(ArrayList<String> results) {
        // Only the first value is acted on. For example, a gallery image with three codes handles
        // just barcodes.get(0). The list is never empty here, because the gallery path returns
        // early on zero codes.
        handleScanContent(results.get(0));
    }

    /**
     * 关闭事件
     */
    private void onCloseClicked() {
        exitScanner();
    }

    /**
     * 退出扫描
     */
    private void exitScanner() {
        // The torch is turned off while the camera is still open, before releaseCamera. Static
        // references are cleared, the preview views are detached, and the activity finishes.
        turnOffLightState();
        MNScanConfig.mCustomViewBindCallback = null;
        activityRef = null;
        viewfinderView.destroyView();
        cameraManager.releaseCamera();
        rootLayout.removeView(viewfinderView);
        rootLayout.removeView(previewView);
        rootLayout.removeView(actionMenuView);
        finish();
        // An exit animation id of 0 in the config means none was set, so the library's bottom-out
        // animation is used.
        overridePendingTransition(0, scanConfig.getActivityExitAnime() == 0 ? R.anim.mn_scan_activity_bottom_out : scanConfig.getActivityExitAnime());
    }


    /**
     * 选择图片
     */
    public void pickImage() {
        // When the permission is missing, checkStoragePermission has already started the request;
        // the picker is then opened from onRequestPermissionsResult instead.
        if (!checkStoragePermission()) {
            return;
        }
        //获取相册
        Intent intent = new Intent();
        // The picked image returns to onActivityResult under REQUEST_CODE_CHOOSE_PICTURE.
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_CHOOSE_PICTURE);

    }

    private boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only the write permission is checked, but both write and read are requested
            // together.
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_PERMISSION_STORAGE);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_CHOOSE_PICTURE:
                if (resultCode == RESULT_OK) {
                    // A cancelled pick or a missing intent leaves camera analysis running, because
                    // it has not been paused yet.
                    if (data == null) {
                        return;
                    }
                    //处理照片
                    Uri uri = data.getData();
                    // A null bitmap means the picked URI could not be decoded, and the pick is
                    // dropped with only a log line.
                    final Bitmap bitmap = ImageUtils.getBitmap(context, uri);
                    if (bitmap == null) {
                        Log.e("======", "decodeAbleBitmap == null");
                        return;
                    }
                    //停止预览
                    cameraManager.setAnalyze(false);
                    //解析照片
                    MyApp.getThreadPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            // Rotation 0 means the bitmap is scanned as it is, using the same ML
                            // Kit barcode scanner the camera analyser holds.
                            InputImage image = InputImage.fromBitmap(bitmap, 0);
                            cameraManager.getBarcodeAnalyser().getBarcodeScanner().process(image)
                                    .addOnSuccessListener(new OnSuccessListener<List<Barcode>>() {
                                        @Override
                                        public void onSuccess(@NonNull List<Barcode> barcodes) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Log.e("======", "barcodes.size():" + barcodes.size());
                                                    // With no code found, preview analysis is resumed
                                                    // and a short toast says nothing was found; the
                                                    // scanner stays open.
                                                    if (barcodes.size() == 0) {
                                                        //开启预览
                                                        cameraManager.setAnalyze(true);
                                                        Toast.makeText(context, "未找到二维码或者条形码", Toast.LENGTH_SHORT).show();
                                                        return;
                                                    }
                                                    ArrayList<String> results = new ArrayList<>();
                                                    // Raw values are collected in ML Kit's result order,
                                                    // and handleResultList then uses only the first.
                                                    for (Barcode barcode : barcodes) {
                                                        String value = barcode.getRawValue();
                                                        Log.e("======", "value:" + value);
                                                        results.add(value);
                                                    }
                                                    handleResultList(results);
                                                    //开启预览
                                                    cameraManager.setAnalyze(true);
                                                }
                                            });
                                        }
                                    })
                                    .addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            //开启预览
                                            cameraManager.setAnalyze(true);
                                        }
                                    });
                        }
                    });
                }
                break;
        }

    }

    /**
     * 开灯
     */
    private void turnOnLightState() {
        // The guard makes repeated calls harmless. For example, exitScanner calling
        // turnOffLightState with the light already off changes nothing.
        if (!lightOn) {
            lightOn = true;
            actionMenuView.openLight();
            cameraManager.openLight();
        }
    }

    /**
     * 关灯
     */
    private void turnOffLightState() {
        if (lightOn) {
            lightOn = false;
            actionMenuView.closeLight();
            cameraManager.closeLight();
        }
    }

    /**
     * 处理二维码扫描结果
     *
     */
    private void handleScanContent(String content) {
        // Recorded before the finishing check so onDestroy's analytics still reports the content
        // even if the activity is already closing.
        lastResult = content;
        if (isFinishing()) {
            return;
        }
        // Routing is by substring. Content holding the stored study-group share URL is parsed for
        // the query parameters gid, h and t. Priority is gid first, then h, then a "scan_login"
        // marker, and otherwise an invalid-code dialog.
        if (content.contains(PersonPre.getStudyGroupShareUrl())) {
            String groupId = Tools.getParamByUrlNum(content, "gid");
            String host = Tools.getParamByUrlStr(content, "h");
            // The title arrives URL-encoded in the t parameter and is decoded before being stored
            // as the host entry's title.
            String title = Uri.decode(Tools.getParamByUrlStr(content, "t"));
            if (!TextUtils.isEmpty(groupId)) {
                try {
                    // Long.parseLong throws on non-digits or values beyond the long range. That
                    // exception is caught, and an invalid-code dialog that closes the scanner is
                    // shown instead.
                    long gid = Long.parseLong(groupId);
                    joinStudyGroup(gid);
                } catch (Exception e) {
                    e.printStackTrace();
                    showInvalidQrDialog();
                }
            } else if (!TextUtils.isEmpty(host)) {
                joinHost(host, title);
            } else if (content.contains("scan_login")) {
                // Scan login needs a signed-in user; without one, a notice is shown, result code
                // 2022 is set and the scanner closes.
                if (TextUtils.isEmpty(PersonPre.getUserID())) { //未登录不能进行扫码登录
                    ToastUtil.showMessage(this, getString(R.string.login_then_scan_notice));
                    setResult(2022);
                    finish();
                } else {
                    String loginScanId = Tools.getParamByUrlNum(content, "id");
                    // With no id parameter, no request is sent and the scanner simply stays open.
                    if (!TextUtils.isEmpty(loginScanId)) {
                        final RequestParams requestParams = UserHttpHelper.getInstace(this).getRequestParams(BaseApi.getDomain() + MainApi.getLoginQrCodeScanResult);
                        requestParams.addParameter("id", loginScanId);
                        // Asks the server for the login-scan state of this id, and the answer is
                        // parsed as a VideoCommonResponse wrapping a DesktopLoginDto.
                        UserHttpHelper.getInstace(this).get(requestParams, new BaseHttpCallBack<BaseResponse>(this) {
                            @Override
                            public void onResultError(String error) {
                                super.onResultError(error);
                                BaseResponse baseResponse = gson.fromJson(error, BaseResponse.class);
                                Log.e("test", "onResultError: "+error );
                            }

                            @Override
                            public void onResultSuccess(String results) {
                                super.onResultSuccess(results);
                                Log.e("com.biblevip.tag", "onResultSuccess: " + results);
                                Type type = new TypeToken<VideoCommonResponse<DesktopLoginDto>>() {
                                }.getType();
                                VideoCommonResponse<DesktopLoginDto> videoCommonResponse = gson.fromJson(results, type);
                                // With data present, LoginByScanActivity opens. The scanner itself
                                // is finished unless the returned state equals 2, in which case it
                                // stays behind the login screen.
                                if (videoCommonResponse.getData() != null && videoCommonResponse.getData() instanceof DesktopLoginDto) {
                                    DesktopLoginDto desktopLoginDto = videoCommonResponse.getData();
                                    LoginByScanActivity.start(context, desktopLoginDto);
                                    if (desktopLoginDto.getState() != 2) {
                                       finish();
                                    }
                                }
                            }
                        });
                    }
                    Log.e("test", "扫码登录 ");
                }
            } else {
                showInvalidQrDialog();
            }
        } else if (content.contains(PersonPre.getShareQrcode())) {
            // Content matching the stored share-QR prefix is handed to whatever app handles
            // ACTION_VIEW for that URI, and the scanner closes.
            Uri uri = Uri.parse(content);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
            finish();
        } else {
            // Unmatched content gets a dialog whose button handler is empty, so unlike
            // showInvalidQrDialog the scanner stays open for another scan.
            DialogHelper.showConfirmDialog(this, "无效的二维码", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        }
    }


    /**
     * Confirm dialog used for malformed study-group links; pressing its button closes the scanner.
     */
    private void showInvalidQrDialog() {
        DialogHelper.showConfirmDialog(this, "无效的二维码", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Capture2Activity.this.finish();
            }
        });
    }

    private void joinHost(final String host, String title) {
        // The join endpoint path is appended to the scanned host as given, so the h parameter must
        // carry scheme and authority.
        String url = host + "/system/get/hosts/join";
        RequestP requestP = new RequestP();
        HttpConnect httpConnect = new HttpConnect(this, true);
        // Both callbacks dismiss the loading indicator first, so it clears on network failure and
        // on every response branch.
        httpConnect.enqueueRaw(requestP.buildRequest(url), new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dismissLoading();
                showInvalidServiceTip();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                dismissLoading();
                // The body can be read only once, so it is kept in a string before parsing.
                String responseBody = response.body().string();
                JSONObject jo;
                try {
                    // Non-JSON bodies make parseObject throw, and an empty body can yield null;
                    // both cases show the invalid-service tip.
                    jo = JSON.parseObject(responseBody);
                } catch (Exception e) {
                    showInvalidServiceTip();
                    return;
                }
                if (jo == null) {
                    showInvalidServiceTip();
                    return;
                }
                String msg = jo.getString("msg");
                // Success requires a "code" of "200". The host is then added to the QR host list
                // and saved as the active other host, automatic host choice is turned off, and the
                // scanner closes.
                if ("200".equals(jo.getString("code"))) {
                    addQrHostEntry(host, title);
                    URLPre.saveOtherHost(host);
                    PersonPre.saveAutoHost(false);
                    showTipsId(R.string.change_host_success);
                    finish();
                } else {
                    showInvalidServiceTip();
                }

            }
        });
    }

    /**
     * Adds the host to the saved QR host list unless it is already known, and reports whether it
     * was added. It is known if it appears in the main host list, appears as a substring of the
     * manually entered host JSON, or appears in the QR list itself.
     */
    private boolean addQrHostEntry(String host, String title) {
        String hostJson = PersonPre.getHostJson();
        List<HostEntity> hostEntityArrayList1 = Tools.getJson2ArrayList(hostJson, new TypeToken<List<HostEntity>>() {
        }.getType());
        if (hostEntityArrayList1 == null) hostEntityArrayList1 = new ArrayList<>(); // no host list saved yet
        for (HostEntity he: hostEntityArrayList1) {
            if (he.getHost().equals(host)) {
                return false;
            }
        }
        String inputHostJson = PersonPre.getInputHostJson();
        // This is a plain substring test on raw JSON, so any stored entry whose text contains this
        // host string counts as a duplicate.
        if (!TextUtils.isEmpty(inputHostJson) && inputHostJson.contains(host)) {
            return false;
        }
        String qrHostJson = PersonPre.getQRHostJson();
        List<HostEntity> hostEntityArrayList;
        // With no QR list saved yet, a new list is started. For example, an empty store plus host
        // A saves a one-element list [A]; a later host B then saves [A, B].
        if (!TextUtils.isEmpty(qrHostJson)) {
            hostEntityArrayList = Tools.getJson2ArrayList(qrHostJson, new TypeToken<List<HostEntity>>() {
            }.getType());
            for (HostEntity he: hostEntityArrayList) {
                if (he.getHost().equals(host)) {
                    return false;
                }
            }
        } else {
            hostEntityArrayList = new ArrayList<>();
        }
        final HostEntity he = new HostEntity();
        he.setTitle(title);
        he.setHost(host);
        hostEntityArrayList.add(he);
        // The whole list is rewritten as Gson JSON each time, replacing the previous stored
        // string.
        PersonPre.saveQRHostJson(new Gson().toJson(hostEntityArrayList));
        return true;
    }

    private void showInvalidServiceTip() {
        showTipsId(R.string.invalid_service);
    }


    /**
     * 加入学习小组
     */
    private void joinStudyGroup(final long groupId) {
        // Joining a group needs a signed-in user. The dialog's button sets result code 2022 and
        // closes the scanner.
        if (TextUtils.isEmpty(PersonPre.getUserID())) {
            DialogHelper.showEasyDialog(this, getString(R.string.plan_not_login_notice), (dialog, which) -> {
                setResult(2022);
                finish();
                dialog.dismiss();
            });
            return;
        }
        // Fetches the group's description for this user. The intro screen opens only on success;
        // on failure the base callback's default handling applies and the scanner stays open.
        UserHttpHelper.getInstace(this).getBibleStudyGroupDes(PersonPre.getUserID(),
                groupId, new BaseHttpCallBack<BibleStudyGroupResponse>(BibleStudyGroupResponse.class, this) {

            @Override
            public void onStarted() {
                // Turning progress display off before calling super means no progress indicator
                // appears for this request.
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object requestTag, BibleStudyGroupResponse object) {
                BibleStudyGroupDto dto = object.getData();
                // The group DTO and a flag of 2 are handed to BibleStudyGroupIntroduceActivity
                // through the app's data messenger, not through intent extras, so they must be
                // stored before startActivity.
                MyApp.getDataMessenger().putData("BibleStudyGroupDto",dto);
                MyApp.getDataMessenger().putData("flag",2);
                Intent intent = new Intent(context, BibleStudyGroupIntroduceActivity.class);
                startActivity(intent);
                FirebaseUtils firebaseUtils = new FirebaseUtils(context);
                // Logs the join event with source "2" and the group's title, then closes the
                // scanner.
                firebaseUtils.getBundle().putString("from","2");
                firebaseUtils.getBundle().putString("title",dto.getTitle());
                firebaseUtils.doLogEvent("event_study_group_join");
                finish();
            }
        });
    }


}
