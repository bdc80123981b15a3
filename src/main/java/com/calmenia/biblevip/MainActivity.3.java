package com.calmenia.biblevip;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.gson.Gson;
import com.mob.pushsdk.MobPush;
import com.mob.pushsdk.MobPushCustomMessage;
import com.mob.pushsdk.MobPushNotifyMessage;
import com.mob.pushsdk.MobPushReceiver;
import com.calmenia.biblevip.base.BaseTranslateActivity;
import com.calmenia.biblevip.fragment.ExchangeFragment;
import com.calmenia.biblevip.fragment.OtherHomeFragment;
import com.calmenia.biblevip.fragment.VoicePlayFragment;
import com.calmenia.biblevip.http.HttpCallBase;
import com.calmenia.biblevip.http.HttpConnect;
import com.calmenia.biblevip.http.UserRequestHelper;
import com.calmenia.biblevip.read.VoiceReadService;
import com.calmenia.biblevip.read.VoiceService;
import com.calmenia.biblevip.test.DictionaryView;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.AppUpdateUtils;
import com.calmenia.biblevip.utils.DeviceUuidFactory;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.dao.DictionaryListDao;
import com.calmenia.biblevip.view.MaxPopupWindows;
import com.calmenia.biblevip.view.PushDialog;
import com.calmenia.biblevip.view.XDrawerLayout;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.AppVersionDto;
import com.calmenia.httplib.dto.CardBodyDto;
import com.calmenia.httplib.dto.CardDataDto;
import com.calmenia.httplib.dto.LanguageBackDto;
import com.calmenia.httplib.dto.VoiceListItemDto;
import com.calmenia.httplib.resp.AppVersionResponse;
import com.calmenia.httplib.resp.CardDataResponse;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.ReadCountResponse;
import com.calmenia.httplib.utils.Logger;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import org.xutils.view.annotation.ViewInject;

public class MainActivity extends BaseTranslateActivity {
    @ViewInject(R.id.layout_body_bg)
    public LinearLayout bodyBgLayout;
    @ViewInject(R.id.slide_img)
    public ImageView slideImage;
    @ViewInject(R.id.layout_fragment)
    public DictionaryView dictionaryView;
    @ViewInject(R.id.tv_drag_title)
    public TextView dragTitle;
    @ViewInject(R.id.tv_drag_show_all)
    public TextView dragShowAll;
    @ViewInject(R.id.tab_home)
    public LinearLayout homeTab;

    @ViewInject(R.id.tab_video)
    public LinearLayout videoTab;
    @ViewInject(R.id.tab_voice)
    public LinearLayout tabVoice;
    @ViewInject(R.id.tab_exchange)
    public LinearLayout tabExchange;
    @ViewInject(R.id.tab_container)
    public LinearLayout tabContainer;
    @ViewInject(R.id.notice_show)
    public ImageView noticeShow;

    @ViewInject(R.id.drawer_container)
    public XDrawerLayout drawerLayout;
    @ViewInject(R.id.fragment_container)
    public FrameLayout fragmentContainer;
    public boolean exchangeNoticeClosable;
    public NotificationManager notificationManager;
    /**
     * Replaced in initMobPush when running in the main process.
     */
    public Handler bannerHandler = new Handler();
    public VoiceService.MyBinder voiceBinder;
    public VoiceReadService.MyBinder voiceReadBinder;


    public AlertDialog exitDialog;
    public String searchMessage;

    public AppVersionDto appVersion;
    public boolean floatInitialized;
    public OtherHomeFragment otherHomeFragment;
    public ExchangeFragment exchangeFragment;
    public FrameLayout exchangeContainer;
    public VoicePlayFragment voicePlayFragment;
    public MainActivity hostActivity;
    public MyConnection myConnection;
    public String logTag;
    public String downloadUrl;
    public String apkVersionName;
    public Map<String, VoiceListItemDto> voiceListMap = new HashMap<>();
    /**
     * Created on first use by putVoiceItems.
     */
    public Map<String, VoiceListItemDto> voiceItemMap;
    public TextView accountLoginText;

    public boolean catalogOpened;
    public boolean flagEnabled;
    public int screenOrientation;
    public ImageView posterImage;
    public ImageView logoImage;
    public ImageView toolbarIcon;
    public Gson gson;
    public ProgressDialog downloadDialog;
    public AlertDialog updateDialog;

    public SignInClient signInClient;
    public BeginSignInRequest signInRequest;
    public int readNoticeCount;
    public int unreadNoticeCount;
    public MaxPopupWindows popupWindow;
    public AlertDialog exchangeNoticeDialog;
    public TextView iKnowButton;
    @ViewInject(R.id.home_icon)
    public ImageView homeIcon;
    public int count;

    public final void checkNotificationPermission() {
        boolean notificationsEnabled;
        try {
            notificationsEnabled = NotificationManagerCompat.from(hostActivity).areNotificationsEnabled();
        } catch (Exception e) {
            e.printStackTrace();
            notificationsEnabled = true;
        }
        if (!notificationsEnabled) {
            // ask again after 90 days when that option is on, otherwise after 7 days
            long interval = PersonPre.getOpen90Day() ? 90L : 7L;
            long today = Tools.getNoeEpochDay();
            boolean showRequest = false;
            if (today - PersonPre.getNotiticationShowTime() >= interval) {
                PersonPre.saveNotiticationShowTime(today);
                showRequest = true;
            }
            if (showRequest) {
                // From API 33 this is a runtime permission, requested with code 123214. Older
                // versions show PushDialog instead.
                if (Build.VERSION.SDK_INT >= 33) {
                    requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 123214);
                } else {
                    new PushDialog(hostActivity).show();
                }
            }
        }
    }

    /**
     * voiceListMap wins when non-empty, then voiceItemMap. Never returns null, but the empty
     * fallback map is not stored, so entries put into it are lost.
     */
    public final Map<String, VoiceListItemDto> getAllVoiceItems() {
        if (voiceListMap != null && !voiceListMap.isEmpty()) return voiceListMap;
        if (voiceItemMap != null && !voiceItemMap.isEmpty()) return voiceItemMap;
        return new HashMap<>();
    }

    public void refreshHomeView() {
        otherHomeFragment.refreshView();
    }

    /**
     * Runs an update check and stops early in three cases: the server code is the one the user
     * chose to ignore, it is not newer than the installed code, or the chosen update type is 0.
     * Only past those checks is the version stored and the update flagged.
     */
    public final void checkAppUpdate() {
        new AppUpdateUtils(this, new AppUpdateUtils.OnResultListener() {
            @Override
            public void onResultSuccess(AppVersionResponse response) {
                int ignoreUpdateVersion = PersonPre.getIgnoreUpdateVersion();
                if (ignoreUpdateVersion == response.getData().getCode()) {
                    AppConstants.isNewApp = true;
                    return;
                }
                int versionCode = MainActivity.this.getPackageInfo().versionCode;
                if (response.getData().getCode() > versionCode) {
                    AppConstants.isNewApp = false;
                    setAppVersion(MainActivity.this, response.getData());
                    int target = getAppVersion(MainActivity.this).getTarget();
                    // a newer "lt" version brings its own update type and intro
                    boolean useLtVersion = response.getData().getLtcode() > versionCode;
                    AppVersionDto data = response.getData();
                    int updateType = useLtVersion ? data.getLttype() : data.getType();
                    if (updateType == 0) {
                        return;
                    }
                    setUpdateFound(MainActivity.this, true);
                    String language = MainActivity.this.getString(R.string.Applanguage);
                    String intro = "";
                    try {
                        LanguageBackDto intros = useLtVersion
                                ? getAppVersion(MainActivity.this).getLtintros()
                                : getAppVersion(MainActivity.this).getIntros();
                        // Only these four language values select a translated intro. Any other
                        // value, a null intros object, or an empty translation falls back to the
                        // default intro below.
                        if ("en".equals(language)) {
                            intro = intros.getEN();
                        }
                        if ("MM".equals(language)) {
                            intro = intros.getMM();
                        }
                        if ("TW".equals(language)) {
                            intro = intros.getTW();
                        }
                        if ("TH".equals(language)) {
                            intro = intros.getTH();
                        }
                    } catch (Exception e) {
                        // without translated intros the default intro is used
                    }
                    if (TextUtils.isEmpty(intro)) {
                        intro = useLtVersion
                                ? getAppVersion(MainActivity.this).getLtintro()
                                : getAppVersion(MainActivity.this).getIntro();
                    }
                    initUpdateDialog(MainActivity.this, response, intro);
                    downloadUrl = response.getData().getDownUrl();
                    // These two must be set before the file check below, which builds the APK name
                    // from apkVersionName.
                    apkVersionName = response.getData().getVersion();
                    // A negative type still marks the update as found but shows nothing. Zero
                    // already returned above.
                    if (updateType > 0) {
                        if (target == 0) {
                            // With target 0, an APK already in the download folder goes straight
                            // to the update dialog. Otherwise it downloads silently only on Wi-Fi
                            // with auto-load on. Any other target shows the dialog built by
                            // initUpdateDialog above.
                            if (new File(MyApp.getDownloadDir() + "/bibleVipUpdate" + apkVersionName + ".apk").exists()) {
                                getOtherHomeFragment(MainActivity.this).showUpdateDialog(null);
                            } else if (Tools.isWifiConnected(getHostActivity(MainActivity.this))
                                    && PersonPre.getWifiAutoLoad()) {
                                downloadApk(MainActivity.this, response.getData());
                            } else {
                                getOtherHomeFragment(MainActivity.this).showUpdateDialog(null);
                            }
                        } else {
                            updateDialog.show();
                        }
                    }
                }
            }
        }).doCheck();
    }

    public final void getWebsite() {
        try {
            new HttpConnect(this, false).request(new UserRequestHelper().buildWebsiteRequest("1"), new HttpCallBase() {
                @Override
                public void onSuccess(String s, String appBaseHost) {
                    // A null or empty host keeps the previous base host. Failures are only logged.
                    if (appBaseHost != null && !appBaseHost.isEmpty()) {
                        AppConstants.appBaseHost = appBaseHost;
                    }
                }

                @Override
                public void onFailure(String s) {
                    Log.e(getLogTag(MainActivity.this), "getWebsite() onFailure: " + s);
                }
            });
        } catch (Throwable e) {
            Log.e(logTag, "getWebsite: ", e);
        }
    }

    public void setCatalogOpened(boolean catalogOpened) {
        this.catalogOpened = catalogOpened;
    }

    /**
     * Runs only when a network is available. Any error thrown while sending is logged and not
     * passed on.
     */
    public final void checkUrl() {
        try {
            if (Tools.isNetworkAvailable(this)) {
                // For example, versionName "3.2.1" gives "3.2.1/a/j" in easy read mode and
                // "3.2.1/a/b" otherwise.
                String clientVersion = getPackageInfo().versionName + "/a/" + (PersonPre.isReadEasyMode() ? "j" : "b");
                UserHttpHelper.getInstace(this).checkUrl(DeviceUuidFactory.getInstance(this).getDeviceUuid().toString(),
                        JudgeUtils.isPad(this) ? "a200" : "a100", clientVersion, Build.MODEL,
                        new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        Logger.d("test", "\u6ca1\u7f51\u7edc");
                        long today = Tools.getNoeEpochDay();
                        long noHttpDay = PersonPre.getNoHttpDay();
                        if (noHttpDay == -1L) {
                            PersonPre.saveNoHttpDay(today);
                        } else if (today - noHttpDay > 6L) {
                            onOfflineTooLong(MainActivity.this);
                        }
                    }

                    @Override
                    public void onStarted() {
                        // This is turned off before super.onStarted() runs, so this background
                        // call starts with progress display disabled.
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object result, CommonResponse httpResponseBase) {
                        Logger.d("test", "\u6709\u7f51\u7edc");
                        PersonPre.saveNoHttpDay(-1L);
                    }
                });
            }
        } catch (Throwable e) {
            Log.e(logTag, "checkUrl: ", e);
        }
    }

    public void setTabsHidden(boolean hidden) {
        // Hiding calls onTabsHidden before the tabs disappear. Showing also leaves home page mode
        // and sets drawer lock mode 1.
        if (hidden) {
            onTabsHidden();
            tabContainer.setVisibility(View.GONE);
        } else {
            tabContainer.setVisibility(View.VISIBLE);
            drawerLayout.setHomePage(false);
            drawerLayout.setDrawerLockMode(1);
        }
    }

    public final void loadReadCount() {
        UserHttpHelper.getInstace(this).getReadCount(PersonPre.getUserID(), PersonPre.getUserToken(),
                new BaseHttpCallBack<ReadCountResponse>(ReadCountResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object result, ReadCountResponse httpResponseBase) {
                // Nothing is saved or refreshed when the response has no data.
                if (httpResponseBase.getData() != null) {
                    PersonalPre.saveReadAllTime(httpResponseBase.getData().getReadTime());
                    PersonalPre.saveReadCount(httpResponseBase.getData().getChapter());
                    refreshReadCount(MainActivity.this);
                }
            }
        });
    }

    public void setHomePageMode(boolean isHome) {
        if (isHome) {
            // Both branches only add the keep-screen-on flag. This method never clears it.
            if (PersonPre.isKeepScreenOn()) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } else {
            drawerLayout.setHomePage(false);
            drawerLayout.setDrawerLockMode(1);
            if (PersonPre.isKeepScreenOn()) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    public final void initGoogleSignIn() {
        signInClient = Identity.getSignInClient(this);
        // Any earlier sign-in session is signed out before the request is built. Accounts are not
        // filtered to earlier authorized ones, and auto-select is on.
        signInClient.signOut();
        signInRequest = BeginSignInRequest.builder()
                .setGoogleIdTokenRequestOptions(BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                        .setSupported(true)
                        .setServerClientId("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                        .setFilterByAuthorizedAccounts(false)
                        .build())
                .setAutoSelectEnabled(true)
                .build();
    }

    public void setMessage(int messageCount) {
        unreadNoticeCount = messageCount;
        // Zero or a negative count hides the badge.
        if (messageCount > 0) {
            noticeShow.setVisibility(View.VISIBLE);
        } else {
            noticeShow.setVisibility(View.GONE);
        }
    }

    public final void initMobPush() {
        String currentProcessName = UIUtils.getProcessName(this);
        // Registers the receiver and replaces bannerHandler only in the main process, whose name
        // equals the package name. Other processes keep the default handler.
        if (getPackageName().equals(currentProcessName)) {
            MobPush.addPushReceiver(new MobPushReceiver() {
                @Override
                public void onCustomMessageReceive(Context context, MobPushCustomMessage mobPushCustomMessage) {
                    System.out.println("onCustomMessageReceive:" + mobPushCustomMessage.toString());
                }

                @Override
                public void onNotifyMessageReceive(Context context, MobPushNotifyMessage mobPushNotifyMessage) {
                    System.out.println("MobPush onNotifyMessageReceive:" + mobPushNotifyMessage.toString());
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = "Message Receive:" + mobPushNotifyMessage.toString();
                }

                @Override
                public void onNotifyMessageOpenedReceive(Context context, MobPushNotifyMessage mobPushNotifyMessage) {
                    System.out.println("MobPush onNotifyMessageOpenedReceive:" + mobPushNotifyMessage.toString());

                    Message msg = new Message();
                    msg.what = 1;
                    // Forwards the "pushData" extra of an opened notification to the delay handler
                    // as message 1.
                    msg.obj = mobPushNotifyMessage.getExtrasMap().get("pushData");
                    getDelayHandler(MainActivity.this).sendMessage(msg);
                }


                @Override
                public void onTagsCallback(Context context, String[] strings, int i, int i1) {
                    System.out.println("onTagsCallback:" + i + "  " + i1);
                }

                @Override
                public void onAliasCallback(Context context, String s, int i, int i1) {
                    System.out.println("onAliasCallback:" + s + "  " + i + "  " + i1);
                }
            });

            bannerHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (msg.what == 1) {
                        System.out.println("Callback Data:" + msg.obj);
                        handlePushMessage(msg.obj.toString());
                    }
                    // Returning false lets the Handler's own handleMessage run after this
                    // callback.
                    return false;
                }
            });

        }
    }

    public void checkExchangeTab() {
        // Only hides the tab when there is no user id. Nothing here shows it again.
        if (TextUtils.isEmpty(PersonPre.getUserID())) {
            tabExchange.setVisibility(View.GONE);
        }
    }

    public final void putVoiceItems(List<VoiceListItemDto> list) {
        if (voiceItemMap == null) {
            voiceItemMap = new HashMap<>();
        }
        // Only items with shows == 0 are kept, keyed by id, so a repeated id replaces the earlier
        // item. Existing entries stay.
        for (VoiceListItemDto item : list) {
            if (item.getShows() == 0) {
                voiceItemMap.put(item.getId(), item);
            }
        }
    }

    public final void deleteCommentNotice(long noticeId, boolean reloadOnSuccess) {
        // Without a reload, the notice counts as read locally right away, before the request.
        // Errors are ignored, so the badge is never rolled back. With a reload, the badge waits
        // for the reload after success.
        if (!reloadOnSuccess) {
            readNoticeCount++;
            updateNoticeBadge();
        }
        UserHttpHelper.getInstace(this).deleteCommentNotice(PersonPre.getUserID(), PersonPre.getUserToken(), noticeId,
                new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object result, CommonResponse httpResponseBase) {
                if (reloadOnSuccess) {
                    reloadCommentNotices(MainActivity.this);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onResultFail(Object result, CommonResponse httpResponseBase) {
            }
        });
    }

    public final void initDragView() {
        dragShowAll.setText(PersonPre.getSearchEngine());
        dragShowAll.setVisibility(View.VISIBLE);
        String nameMin;
        try {
            // Any lookup failure leaves the title empty.
            nameMin = DictionaryListDao.getInstance().findData(PersonPre.getDictionaryRead()).getNameMin();
        } catch (Exception e) {
            e.printStackTrace();
            nameMin = "";
        }
        dragTitle.setText(nameMin);
        dictionaryView.setSerMessage(searchMessage);
    }

    public final void showDownloadDialog() {
        if (PersonPre.getDark()) {
            downloadDialog = new ProgressDialog(this, 2);
        } else {
            downloadDialog = new ProgressDialog(this);
        }
        downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downloadDialog.setCancelable(false);
        downloadDialog.setCanceledOnTouchOutside(false);
        // Progress runs from 0 to 100.
        downloadDialog.setMax(100);
        downloadDialog.setMessage(getString(R.string.loading_now));
        int versionCode = getPackageInfo().versionCode;
        // appVersion must be set before this runs.
        boolean useLtVersion = appVersion.getLtcode() > versionCode;
        int updateType = useLtVersion ? appVersion.getLttype() : appVersion.getType();
        // type 2 updates cannot continue in the background
        if (updateType != 2) {
            downloadDialog.setButton(DialogInterface.BUTTON_POSITIVE, "\u540e\u53f0\u4e0b\u8f7d", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    downloadDialog.dismiss();
                    dialog.dismiss();
                }
            });
        }
        downloadDialog.show();
    }

    public final void deleteExchangeNotice(long noticeId, boolean reloadOnSuccess) {
        // Same rule as comment notices: local count first when not reloading, and failures are
        // ignored.
        if (!reloadOnSuccess) {
            readNoticeCount++;
            updateNoticeBadge();
        }
        UserHttpHelper.getInstace(this).deleteExchangeNotice(PersonPre.getUserID(), PersonPre.getUserToken(), noticeId,
                new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object result, CommonResponse httpResponseBase) {
                if (reloadOnSuccess) {
                    reloadExchangeNotices(MainActivity.this);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onResultFail(Object result, CommonResponse httpResponseBase) {
            }
        });
    }

    public final void loadPunchClock() {
        UserHttpHelper.getInstace(this).getPunchClock(PersonPre.getUserID(), PersonPre.getUserToken(), -1L, -1, -1,
                new BaseHttpCallBack<CardDataResponse>(CardDataResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object result, CardDataResponse httpResponseBase) {
                if (httpResponseBase.getData() != null) {
                    // entries are stored as "bookId%chapterId%punchDate"
                    Set<String> cardSet = new HashSet<>();
                    // The set replaces the stored list as a whole, so duplicate entries collapse
                    // and an empty response clears it.
                    for (CardDataDto card : httpResponseBase.getData()) {
                        for (CardBodyDto body : card.getBody()) {
                            cardSet.add(body.getBid() + "%" + body.getCid() + "%" + card.getPunchDate());
                        }
                    }
                    PersonalPre.saveBibleCardList(cardSet);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onResultFail(Object result, CardDataResponse httpResponseBase) {
            }
        });
    }

    public final void showExchangeNotice() {
        // Shown only to a signed-in user whose identify status is below 3 and who has not seen the
        // notice yet.
        if (!TextUtils.isEmpty(PersonPre.getUserID()) && PersonalPre.getIdentifyStatus() < 3
                && !PersonPre.isExchangeNoticeHasShow()) {
            // The dialog cannot be cancelled by back or by an outside touch, and this flag stays
            // false until the countdown ends.
            exchangeNoticeClosable = false;
            exchangeNoticeDialog = new AlertDialog.Builder(this, R.style.pay_success_dialog).create();
            exchangeNoticeDialog.setCanceledOnTouchOutside(false);
            exchangeNoticeDialog.setCancelable(false);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_exchange_notice, null);
            SkinManager.getInstance().injectSkin(view);
            iKnowButton = (TextView) view.findViewById(R.id.i_know_notice);
            iKnowButton.setOnClickListener(v -> dismissExchangeNotice(v));
            exchangeNoticeDialog.setView(view);
            exchangeNoticeDialog.show();
            // The first tick runs at once and shows 5. Each tick shows count and then lowers it,
            // so the sixth tick, about five seconds in, briefly shows 0 and then reaches -1. Only
            // then do the label reset, the colour change and closing become possible, and the
            // timer stops.
            count = 5;
            Timer timer = new Timer();
            // count down once a second before the notice can be confirmed
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    getIKnowButton(MainActivity.this).setText(String.format("%s(%ss)",
                            getString(R.string.i_know_that), count));
                    if (--count == -1) {
                        getIKnowButton(MainActivity.this).setText(getString(R.string.i_know_that));
                        getIKnowButton(MainActivity.this).setTextColor(ContextCompat.getColor(MainActivity.this,
                                PersonPre.getDark() ? R.color.bible_color_dark
                                        : UIUtils.getColorId(MainActivity.this, "bible_color_" + PersonPre.getStyleColor())));
                        setExchangeNoticeClosable(MainActivity.this, true);
                        timer.cancel();
                    }
                }
            }, 0L, 1000L);
        }
    }

}
