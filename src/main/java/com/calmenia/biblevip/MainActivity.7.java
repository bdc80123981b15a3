package com.calmenia.biblevip;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.google.gson.Gson;
import com.calmenia.biblevip.base.BaseTranslateActivity;
import com.calmenia.biblevip.bibletools.BibleTranslateDataTools;
import com.calmenia.biblevip.fragment.ExchangeFragment;
import com.calmenia.biblevip.fragment.MineFragment;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.http.HttpCallBackBean;
import com.calmenia.biblevip.http.HttpConnect;
import com.calmenia.biblevip.http.UserRequestHelper;
import com.calmenia.biblevip.utils.DeviceUuidFactory;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FileUtil;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.dao.DictionaryListDao;
import com.calmenia.biblevip.view.XDrawerLayout;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.AppVersionDto;
import com.calmenia.httplib.dto.BibleBookV2Dto;
import com.calmenia.httplib.dto.BibleNoteDto;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.DailyWordItemDto;
import com.calmenia.httplib.dto.FindfontsDto;
import com.calmenia.httplib.dto.FindfontsItemDto;
import com.calmenia.httplib.dto.VoiceListItemDto;
import com.calmenia.httplib.resp.AppVersionResponse;
import com.calmenia.httplib.resp.BibleAnnotationResponse;
import com.calmenia.httplib.resp.BibleBookResponse;
import com.calmenia.httplib.resp.BibleNoteResponse;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.VoiceListResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ViewInject;

/**
 * Main screen: a drawer and bottom tabs. It also loads and syncs the voice list, Bible list,
 * fonts, dictionary, notes and annotations, and builds the update dialogs.
 */
public class MainActivity extends BaseTranslateActivity {

    @ViewInject(R.id.slide_img)
    public ImageView slideImage;                            // 侧滑菜单控制图标
    @ViewInject(R.id.drawer_container)
    public XDrawerLayout drawerLayout;
    @ViewInject(R.id.tab_home)
    public LinearLayout homeTab;
    @ViewInject(R.id.home_icon)
    public ImageView homeIcon;                              // 主页
    @ViewInject(R.id.tab_exchange)
    public LinearLayout tabExchange;
    @ViewInject(R.id.tab_container)
    public LinearLayout tabContainer;                       // 底部导航栏
    @ViewInject(R.id.layout_body_bg)
    public LinearLayout layoutBodyBg;
    public AlertDialog alertDialog;
    public AlertDialog alertDialog2;                  // 安装对话框

    public ExchangeFragment exchangeFragment;
    public boolean isLoadingData;
    public MineFragment mineFragment;
    public String logTag;
    public ImageView posterImage;
    public ImageView logoImage;
    public ImageView dailyWordIcon;
    public List<DailyWordItemDto> dailyWordList;      // 每日一句列表
    public Gson gson;
    public FrameLayout posterContainer;
    public FrameLayout dailyWordContainer;
    public LinearLayout contentLayout;
    public NotificationManager notificationManager;
    public String apkVersionName;
    public int currentPosition;
    public int syncOffset;

    /**
     * A stored voice-list version of -1 means there is no usable local copy. The request below
     * then asks the server for the whole list instead of changes.
     */
    public final void loadVoiceList() {
        if (PersonPre.getVoiceListVersion() != -1L) {
            File voiceFile = new File(DownloadUtils.cacheTextSave + "/voice_data_save.json");
            if (!voiceFile.exists()) {
                // The cache file is gone, so drop the stored version. Otherwise the server would
                // only send entries newer than a copy that no longer exists.
                PersonPre.saveVoiceListVersion(-1L);
            } else {
                String content = FileUtil.readTxtFile(voiceFile);
                try {
                    VoiceListItemDto[] voices =
                            gson.fromJson(content, VoiceListItemDto[].class);
                    for (VoiceListItemDto voice : voices) {
                        // Only entries whose shows value is 0 go into the map. All other entries
                        // are read and ignored.
                        if (voice.getShows() == 0) {
                            voiceListMap.put(voice.getId(), voice);
                        }
                    }
                } catch (Exception e) {
                    // An unreadable cache is treated like a missing one: reset the version and
                    // remove the file so the next request brings a full list.
                    PersonPre.saveVoiceListVersion(-1L);
                    DownloadUtils.deleteFile(voiceFile.getName());
                    e.printStackTrace();
                }
            }
        }

        // 获取听读版本信息
        UserHttpHelper.getInstace(this).getVoiceList(PersonPre.getVoiceListVersion(),
                new BaseHttpCallBack<VoiceListResponse>(VoiceListResponse.class, this) {
                    @Override
                    public void onStarted() {
                        // This runs in the background, so the progress indicator is turned off
                        // before the base callback starts.
                        setShowProgress(false);
                        super.onStarted();
                    }

                    // Errors are ignored on purpose, and whatever is already cached stays in use.
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                    }

                    @Override
                    public void onResultSuccess(Object callbackObj, VoiceListResponse voiceListResponse) {
                        // Only a strictly newer version replaces the cache. For example, stored 12
                        // and received 12 changes nothing.
                        if (voiceListResponse.getData() != null &&
                                voiceListResponse.getData().getVersion() > PersonPre.getVoiceListVersion()) {
                            File file = new File(DownloadUtils.cacheTextSave + "/voice_data_save.json");
                            if (file.exists()) {
                                DownloadUtils.deleteFile(DownloadUtils.cacheTextSave + "/voice_data_save.json");
                            }
                            // The file is written before the new version is stored. If the app
                            // stops between the two steps, the old version remains, and the next
                            // launch downloads the list again.
                            FileUtil.saveLargeTxt(
                                    getGson(MainActivity.this).toJson(voiceListResponse.getData().getItem()),
                                    "/voice_data_save.json");
                            PersonPre.saveVoiceListVersion(voiceListResponse.getData().getVersion());

                            // The map is rebuilt from the new list, again keeping only entries
                            // whose shows value is 0.
                            getVoiceItemMap(MainActivity.this).clear();
                            for (VoiceListItemDto voice : voiceListResponse.getData().getItem()) {
                                if (voice.getShows() == 0) {
                                    getVoiceItemMap(MainActivity.this).put(voice.getId(), voice);
                                }
                            }
                        }
                    }

                    @Override
                    public void onResultFail(Object callbackObj, VoiceListResponse voiceListResponse) {
                    }
                });

        // 再次获取听读版本信息
        UserHttpHelper.getInstace(this).getVoiceList(PersonPre.getVoiceListVersion(),
                new BaseHttpCallBack<VoiceListResponse>(VoiceListResponse.class, this) {
                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                    }

                    @Override
                    public void onResultSuccess(Object callbackObj, VoiceListResponse voiceListResponse) {
                        if (voiceListResponse.getData() != null &&
                                voiceListResponse.getData().getVersion() > PersonPre.getVoiceListVersion()) {
                            File file = new File(DownloadUtils.cacheTextSave + "/voice_data_save.json");
                            if (file.exists()) {
                                DownloadUtils.deleteFile(DownloadUtils.cacheTextSave + "/voice_data_save.json");
                            }

                            FileUtil.saveLargeTxt(
                                    getGson(MainActivity.this).toJson(voiceListResponse.getData().getItem()),
                                    "/voice_data_save.json");
                            PersonPre.saveVoiceListVersion(voiceListResponse.getData().getVersion());

                            getVoiceItemMap(MainActivity.this).clear();
                            for (VoiceListItemDto voice : voiceListResponse.getData().getItem()) {
                                if (voice.getShows() == 0) {
                                    getVoiceItemMap(MainActivity.this).put(voice.getId(), voice);
                                }
                            }
                        }
                    }

                    @Override
                    public void onResultFail(Object callbackObj, VoiceListResponse voiceListResponse) {
                    }
                });
    }

    // 版本信息
    public AppVersionDto appVersion;
    public AlertDialog updateDialog;

    // 显示安装版本更新
    public void showUpdateInstaller() {
        // A repeated tap, as judged by Tools.isButtonDubleClick500, is dropped so only one dialog
        // opens.
        if (Tools.isButtonDubleClick500()) return;

        // The file name must match the one used by the download. Version "3.1" gives
        // <storage>/bibleVipUpdate3.1.apk. showInstallDialog builds the same name from
        // apkVersionName, so both must hold the same string.
        File file = new File(MyApp.getStoragePath() + "/bibleVipUpdate" + appVersion.getVersion() + ".apk");
        if (file.exists()) {
            // showUpdateDialog is expected to assign alertDialog2, which is shown on the next
            // line.
            showUpdateDialog(file);
            alertDialog2.show();   // 显示安装对话框
        } else {
            // updateDialog exists only after buildUpdateDialog has run.
            updateDialog.show();
        }
    }

    // 检查用户登录 token 状态
    public void checkLoginToken() {
        try {
            // The Handler uses the looper of the calling thread. The ready flag is handled at most
            // once, because it is cleared right after handleAppReady.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (MyApp.isAppReady()) {
                        handleAppReady(MainActivity.this);
                        MyApp.setAppReady(false);
                    }
                }
            }, 1000L);

            // This runs before the user check, so the carousel also loads for users who are not
            // logged in.
            loadCarousel();

            // Without a user ID there is no token to check.
            if (TextUtils.isEmpty(PersonPre.getUserID())) {
                return;
            }

            UserHttpHelper.getInstace(this)
                    .checktoken(PersonPre.getUserID(), PersonPre.getUserToken(),
                            new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                                @Override
                                public void onStarted() {
                                    setShowProgress(false);
                                    super.onStarted();
                                }

                                @Override
                                public void onError(Throwable ex, boolean isOnCallback) {
                                    Log.e(getLogTag(MainActivity.this), "logoutV2: ");
                                }

                                @Override
                                public void onResultFail(Object callbackObj, CommonResponse commonResponse) {
                                    // Both the fail and the success callbacks use the same rule:
                                    // data == 1 means the token is valid.
                                    super.onResultFail(callbackObj, commonResponse);
                                    if (commonResponse.getData() == 1) {
                                        // token 有效
                                        refreshUserInfo(MainActivity.this);
                                        syncUserHighLights(MainActivity.this);
                                        syncUserLabels(MainActivity.this);
                                        syncUserNotes(MainActivity.this);
                                        syncUserPlans(MainActivity.this);
                                    } else {
                                        // Local highlights, labels and notes are cleared before
                                        // the user ID is blanked. These calls read
                                        // PersonPre.getUserID(), so reversing the order would
                                        // clear them under "".
                                        getHighLightDao(MainActivity.this).clearHigh(PersonPre.getUserID());
                                        getHighLightDao(MainActivity.this).clearLabel(PersonPre.getUserID());
                                        getHighLightDao(MainActivity.this).clearNote(PersonPre.getUserID());

                                        PersonPre.saveUserId("");
                                        PersonPre.saveUserToken("");
                                        PersonPre.saveUserInfo("");
                                        // 通知外面更新
                                        EventBus.getDefault().post(new MessageEvent("log_out"));
                                    }
                                }

                                @Override
                                public void onResultSuccess(Object callbackObj, CommonResponse commonResponse) {
                                    super.onResultSuccess(callbackObj, commonResponse);
                                    if (commonResponse.getData() == 1) {
                                        // token 有效
                                        refreshUserInfo(MainActivity.this);
                                        syncUserHighLights(MainActivity.this);
                                        syncUserLabels(MainActivity.this);
                                        syncUserNotes(MainActivity.this);
                                        syncUserPlans(MainActivity.this);
                                    } else {
                                        getHighLightDao(MainActivity.this).clearHigh(PersonPre.getUserID());
                                        getHighLightDao(MainActivity.this).clearLabel(PersonPre.getUserID());
                                        getHighLightDao(MainActivity.this).clearNote(PersonPre.getUserID());

                                        PersonPre.saveUserId("");
                                        PersonPre.saveUserToken("");
                                        PersonPre.saveUserInfo("");
                                        // 通知外面更新
                                        EventBus.getDefault().post(new MessageEvent("log_out"));
                                    }
                                }
                            });
        } catch (Throwable e) {
            // Any failure while scheduling or sending is logged here and never rethrown.
            Log.e(logTag, "getAllMessageDetail: ", e);
        }
    }

    // 弹框提示用户更新版本
    public final void buildUpdateDialog(final AppVersionResponse appVersionResponse, String apkName) {
        int type;
        PackageInfo packageInfo = getPackageInfo();
        // If the minimum code (ltcode) is above the installed versionCode, lttype decides the
        // dialog type. Example: ltcode 120 with installed 110 uses lttype, while installed 120
        // uses type.
        if (appVersion.getLtcode() > packageInfo.versionCode) {
            //低版本类型
            type = appVersion.getLttype();
        } else {
            //高版本类型
            type = appVersion.getType();
        }
        // A final copy, so the cancel lambda can capture it.
        final int chooseType = type;

        String url = "";
        // The intro link appears only when introUrl is non-empty and the type is 1.
        if (!TextUtils.isEmpty(appVersionResponse.getData().getIntroUrl()) && type == 1) {
            url = getString(R.string.version_intro);
        }

        //先实例化Builder
        updateDialog = new AlertDialog.Builder(this, R.style.pay_success_dialog).create();
        updateDialog.setCanceledOnTouchOutside(false);
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_ios_style, null);
        final TextView confirm = v.findViewById(R.id.confirm_button);
        final TextView cancel = v.findViewById(R.id.cancel_button);
        final TextView title = v.findViewById(R.id.message_title);
        final TextView getContent = v.findViewById(R.id.message_content);
        final TextView ignoreUpdate1 = v.findViewById(R.id.t_button);

        getContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        getContent.setMovementMethod(ScrollingMovementMethod.getInstance());

        final TextView bottomItem = v.findViewById(R.id.bottom_item);

        if (appVersionResponse.getData().getTarget() == 1) {
            // 跳转外部链接更新
            confirm.setText(getString(R.string.go_to_update));
        } else {
            confirm.setText(getString(R.string.update));
        }

        // 低版本系统显示忽略更新按钮
        if (Build.VERSION.SDK_INT < 23) {
            ignoreUpdate1.setText(R.string.ignore_update);
            ignoreUpdate1.setVisibility(View.VISIBLE);
            v.findViewById(R.id.t_line).setVisibility(View.VISIBLE);
            ignoreUpdate1.setOnClickListener(view -> ignoreUpdate(appVersionResponse, view));
        }

        cancel.setText(getString(R.string.cancel));
        confirm.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // Two values joined by a space, e.g. "<app name> 3.1".
        title.setText(String.format("%s %s", getString(R.string.wd_app_name), appVersionResponse.getData().getVersion()));

        if (!TextUtils.isEmpty(url)) {
            bottomItem.setText(url);
            bottomItem.setVisibility(View.VISIBLE);
        } else {
            bottomItem.setVisibility(View.GONE);
        }
        getContent.setText(apkName);    // 显示公告

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Target 0 means in-app download, and the dialog closes. Any other target opens
                // the host URL in an outside app and leaves the dialog open.
                if (appVersionResponse.getData().getTarget() == 0) {
                    checkDownloadStatus();
                    updateDialog.dismiss();
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(appVersionResponse.getData().getHost()));
                    startActivity(intent);
                }
            }
        });
        cancel.setOnClickListener(view -> {
            handleUpdateChoice(appVersionResponse, chooseType, view);
        });

        bottomItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PublicWebActivity.launch(MainActivity.this, appVersionResponse.getData().getIntroUrl(), false);
            }
        });
        updateDialog.setView(v);
    }

    // 显示安装对话框
    public void showInstallDialog() {
        // A dialog that was already built is reused. Otherwise one is built only if the APK named
        // from apkVersionName is on disk. If it is not, nothing is shown and the path is just
        // logged.
        if (alertDialog2 == null) {
            Log.d("wu", "alertDialog == null");
            File file = new File(MyApp.getStoragePath() + "/bibleVipUpdate" + apkVersionName + ".apk");
            if (file.exists()) {
                Log.d("wu", "file.exists() == true");
                showUpdateDialog(file);
                alertDialog2.show();
            } else {
                Log.d("wu", "file.exists() == false + " + file.getPath());
            }
        } else {
            alertDialog2.show();
        }
    }

    // 同步圣经笔记
    public final void syncBibleNotes() {
        // Starting from -1 fetches notes from the beginning.
        UserHttpHelper.getInstace(this).getBilbeNote(PersonPre.getUserID(), PersonPre.getUserToken(), -1L,
                new BaseHttpCallBack<BibleNoteResponse>(BibleNoteResponse.class, this) {
                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object callbackObj, BibleNoteResponse bibleNoteResponse) {
                        if (bibleNoteResponse.getData() != null) {
                            for (BibleNoteDto bibleNote : bibleNoteResponse.getData()) {
                                getHighLightDao(MainActivity.this).addNote(bibleNote);
                            }
                            // A result of 30 or more is treated as a full page, so syncMoreNotes
                            // continues from that count. Fewer than 30 ends the sync.
                            if (bibleNoteResponse.getData().size() >= 30) {
                                syncMoreNotes(MainActivity.this, bibleNoteResponse.getData().size());
                            }
                        }
                    }
                });
    }

    // 同步译本、字体、未读反馈与词典数据
    public final void syncAllData() {
        // Each request below has its own try block, so a failure in one does not stop the others.
        HttpConnect httpCommon = new HttpConnect(this, false);
        UserRequestHelper mCmdServices = new UserRequestHelper();

        try {
            BibleTranslateDataTools bibleTranslateDataTools = new BibleTranslateDataTools();
            // With no Bibles stored locally, the version is reset to -1 so the server returns the
            // full list.
            if (bibleTranslateDataTools.getAllBibles().isEmpty()) {
                PersonPre.saveAllBibleV2Version(-1);    // 获取所有圣经
            }
            httpCommon.enqueue(mCmdServices.buildFindBibleRequest(PersonPre.getAllBibleV2Version()),
                    new HttpCallBackBean<BibleBookV2Dto>(BibleBookV2Dto.class) {
                @Override
                public void onDataReceived(String tag, BibleBookV2Dto obj) {
                    // The saved list and version change only when the server version is strictly
                    // higher.
                    if (obj.getVersion() > PersonPre.getAllBibleV2Version()) {
                        List<BibleV2ItemDto> allBible = obj.getItem();
                        PersonPre.saveAllBibleV2List(getGson(MainActivity.this).toJson(allBible));
                        PersonPre.saveAllBibleV2Version(obj.getVersion());
                    }
                }
            });
        } catch (Throwable e) {
            Log.e(logTag, "getfindV2Bible: ", e);
        }

        try {
            // 获取所有字体
            httpCommon.enqueue(mCmdServices.buildFontsRequest(PersonPre.getFindfontsVersion()),
                    new HttpCallBackBean<FindfontsDto>(FindfontsDto.class) {
                @Override
                public void onDataReceived(String tag, FindfontsDto obj) {
                    if (obj.getVersion() > PersonPre.getFindfontsVersion()) {
                        List<FindfontsItemDto> allBible = obj.getItem();
                        PersonPre.saveFindfontsVersion(obj.getVersion());
                        PersonPre.saveFindfontsList(getGson(MainActivity.this).toJson(allBible));
                    }
                }
            });
        } catch (Throwable e) {
            Log.e(logTag, "getFindfonts: ", e);
        }


        try {
            // 获取未读的反馈记录
            UserHttpHelper.getInstace(this)
                    .feedUnRead(TextUtils.isEmpty(PersonPre.getUserID()) ? DeviceUuidFactory.getInstance(this).getDeviceUuid().toString() : PersonPre.getUserID(), 1,
                            new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                                @Override
                                public void onStarted() {
                                    setShowProgress(false);
                                    super.onStarted();
                                }

                                @Override
                                public void onError(Throwable ex, boolean isOnCallback) {
                                }

                                @Override
                                public void onResultSuccess(Object callbackObj, CommonResponse commonResponse) {
                                    int feedInfoCount = commonResponse.getData();
                                    // The unread count is posted as a string under the event name
                                    // "feed_in_read".
                                    EventBus.getDefault().post(new MessageEvent("feed_in_read", String.valueOf(feedInfoCount)));
                                }

                                @Override
                                public void onResultFail(Object callbackObj, CommonResponse commonResponse) {

                                }
                            });
        } catch (Throwable e) {
            Log.e(logTag, "feedUnRead: ", e);
        }


        try {
            int dictionaryVersion = PersonPre.getDictionaryVersion();
            // 获取词典版本信息
            UserHttpHelper.getInstace(this).getDictionary(dictionaryVersion,
                    new BaseHttpCallBack<BibleBookResponse>(BibleBookResponse.class, this) {
                        @Override
                        public void onStarted() {
                            setShowProgress(false);
                            super.onStarted();
                        }

                        @Override
                        public void onResultSuccess(Object callbackObj, BibleBookResponse bibleBookResponse) {
                            if (bibleBookResponse.getData() != null) {
                                // The dictionary is replaced as a whole: all rows are deleted and
                                // then the received items are saved.
                                if (bibleBookResponse.getData().getVersion() > PersonPre.getDictionaryVersion()
                                ) {
                                    // 更新版本与数据库  词典版本
                                    PersonPre.saveDictionaryVersion(bibleBookResponse.getData().getVersion());
                                    DictionaryListDao.getInstance().deleteAll();
                                    DictionaryListDao.getInstance().saveAllData(bibleBookResponse.getData().getItem());
                                }
                            }
                        }
                    });
        } catch (Throwable e) {
            Log.e(logTag, "getDictionary: ", e);
        }
    }

    // 重新获取听读列表
    public final void refreshVoiceList() {
        // -1 asks for the full list, and there is no version check here. Whatever the server
        // returns replaces the cache file.
        UserHttpHelper.getInstace(this).getVoiceList(-1L,
                new BaseHttpCallBack<VoiceListResponse>(VoiceListResponse.class, this) {
                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                    }

                    @Override
                    public void onResultSuccess(Object callbackObj, VoiceListResponse voiceListResponse) {
                        if (voiceListResponse.getData() != null) {
                            File file = new File(DownloadUtils.cacheTextSave + "/voice_data_save.json");
                            if (file.exists()) {
                                DownloadUtils.deleteFile(DownloadUtils.cacheTextSave + "/voice_data_save.json");
                            }

                            FileUtil.saveLargeTxt(getGson(MainActivity.this).toJson(voiceListResponse.getData().getItem()),
                                    "/voice_data_save.json");

                            // The daily-word list and listeners are updated only after the new
                            // file has been written.
                            setDailyWordList(MainActivity.this, voiceListResponse.getData().getItem());
                            onVoiceListRefreshed(MainActivity.this);
                        }
                    }

                    @Override
                    public void onResultFail(Object callbackObj, VoiceListResponse voiceListResponse) {
                    }
                });
    }

    /**
     * Created up front, so loadVoiceList can add entries without a null check.
     */
    public Map<String, VoiceListItemDto> voiceListMap = new HashMap<>();
    /**
     * null means "not loaded yet". After loadCachedVoices runs, it is never null again.
     */
    public Map<String, VoiceListItemDto> voiceItemMap;

    // 加载缓存的听读列表
    public final void loadCachedVoices() {
        // The cache is loaded only once per activity instance.
        if (voiceItemMap != null) return;

        // The map is created before the file is read. A missing or unreadable file therefore
        // leaves an empty map, and there is no retry on the next call.
        voiceItemMap = new HashMap<>();
        File voiceFile = new File(DownloadUtils.cacheTextSave + "/voice_data_save.json");

        if (voiceFile.exists()) {
            String content = FileUtil.readTxtFile(voiceFile);
            try {
                VoiceListItemDto[] voices =
                        gson.fromJson(content, VoiceListItemDto[].class);
                buildVoiceMap(Arrays.asList(voices));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 同步圣经注解
    public final void syncBibleAnnotations() {
        // -1 requests all annotations. The version and list are stored as they come back, with no
        // comparison against the saved version.
        UserHttpHelper.getInstace(this).findBibleComment(-1,
                new BaseHttpCallBack<BibleAnnotationResponse>(BibleAnnotationResponse.class, this) {
                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object callbackObj, BibleAnnotationResponse bibleAnnotationResponse) {
                        PersonPre.saveBibleAnnotation(bibleAnnotationResponse.getData().getVersion());
                        PersonPre.saveAllBibleAnnotationList(getGson(MainActivity.this).toJson(bibleAnnotationResponse.getData().getItem()));
                    }
                });
    }

}
