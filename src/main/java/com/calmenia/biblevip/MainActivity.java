/*
 * Runs the home screen. Six tab fragments live in the fragments array, and currentTab picks the
 * one updateTabSelection shows; a side drawer and a sliding drag panel hold verse links and
 * dictionary lookups. initWidget must run first, because it assigns hostActivity, gson, the DAOs,
 * the fragments and the service connections that many other methods dereference; it then fires a
 * batch of network calls whose results are cached in PersonPre, PersonalPre, local files or static
 * host fields. Listening starts in startReadingPlayback, which picks a voice from voiceListMap or
 * voiceItemMap and passes it through playVoice and openVoiceRead, fetching a voice pack or catalog
 * first when needed, before VoiceReadActivity opens. App updates flow from checkAppUpdate through
 * buildUpdateDialog and a download into showUpdateDialog and installApk, while launch extras,
 * onNewIntent and EventBus messages route outside requests into these same methods through many
 * static accessors.
 */
package com.calmenia.biblevip;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.gson.Gson;
import com.calmenia.biblevip.base.BaseTranslateActivity;
import com.calmenia.biblevip.fragment.ExchangeFragment;
import com.calmenia.biblevip.fragment.FunctionFragment;
import com.calmenia.biblevip.fragment.MineFragment;
import com.calmenia.biblevip.fragment.OtherHomeFragment;
import com.calmenia.biblevip.fragment.VideoListFragment;
import com.calmenia.biblevip.fragment.VoicePlayFragment;
import com.calmenia.biblevip.function.dictionary.DictionarySearchActivity;
import com.calmenia.biblevip.home.activity.FunctionOtherWebActivity;
import com.calmenia.biblevip.home.activity.FunctionWebActivity;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.home.activity.SearchEngineActivity;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.read.VoiceReadService;
import com.calmenia.biblevip.read.VoiceService;
import com.calmenia.biblevip.read.adapter.VoiceSetDialogAdapter;
import com.calmenia.biblevip.test.BibleLinkAdapter;
import com.calmenia.biblevip.test.DictionaryView;
import com.calmenia.biblevip.utils.AppManager;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.DictionaryListDao;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.biblevip.view.DragLayout;
import com.calmenia.biblevip.view.MaxPopupWindows;
import com.calmenia.biblevip.view.XDrawerLayout;
import com.calmenia.httplib.dto.AppVersionDto;
import com.calmenia.httplib.dto.DailyWordItemDto;
import com.calmenia.httplib.dto.PayDto;
import com.calmenia.httplib.dto.SystemNoticeItemV2Dto;
import com.calmenia.httplib.dto.ThirdRegisterDto;
import com.calmenia.httplib.dto.VoiceListItemDto;
import com.calmenia.httplib.resp.AppVersionResponse;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.AdapterView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import com.google.gson.reflect.TypeToken;
import com.yhao.floatwindow.FloatWindow;
import com.calmenia.biblevip.data.entity.UnderlineEntity;
import com.calmenia.biblevip.http.HttpCallBackBean;
import com.calmenia.biblevip.http.HttpConnect;
import com.calmenia.biblevip.http.UserRequestHelper;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DeviceUuidFactory;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FileUtil;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.LogUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.Z7ExtractFile;
import com.calmenia.httplib.api.MainApi;
import com.calmenia.httplib.base.BaseApi;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.DownEventDto;
import com.calmenia.httplib.dto.VideoTopDto;
import com.calmenia.httplib.dto.WxDataDto;
import com.calmenia.httplib.dto.WxUserDto;
import com.calmenia.httplib.dto.loginV2.UserInfoDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.VideoCommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;
import java.io.File;
import java.lang.reflect.Type;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import android.os.Build;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.WindowManager;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import com.google.android.gms.auth.api.identity.Identity;
import com.mob.pushsdk.MobPush;
import com.mob.pushsdk.MobPushCustomMessage;
import com.mob.pushsdk.MobPushNotifyMessage;
import com.mob.pushsdk.MobPushReceiver;
import com.calmenia.biblevip.http.HttpCallBase;
import com.calmenia.biblevip.utils.AppUpdateUtils;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.view.PushDialog;
import com.calmenia.httplib.dto.CardBodyDto;
import com.calmenia.httplib.dto.CardDataDto;
import com.calmenia.httplib.dto.LanguageBackDto;
import com.calmenia.httplib.resp.CardDataResponse;
import com.calmenia.httplib.resp.ReadCountResponse;
import com.calmenia.httplib.utils.Logger;
import com.zhy.changeskin.SkinManager;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.lzx.starrysky.StarrySky;
import com.yhao.floatwindow.PermissionListener;
import com.yhao.floatwindow.ViewStateListener;
import com.calmenia.biblevip.bibletools.BibleUiTools;
import com.calmenia.biblevip.data.entity.BibleLinkEntity;
import com.calmenia.biblevip.data.entity.BibleReadEntity;
import com.calmenia.biblevip.home.activity.SearchActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogClassicActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogSingleHandActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogTraditionalActivity;
import com.calmenia.biblevip.read.VoiceDetailActivity;
import com.calmenia.biblevip.read.VoiceDetailIntroActivity;
import com.calmenia.biblevip.read.VoiceLongActivity;
import com.calmenia.biblevip.read.VoiceManagerActivity;
import com.calmenia.biblevip.read.VoiceReadActivity;
import com.calmenia.biblevip.read.VoiceReadSetActivity;
import com.calmenia.biblevip.read.VoiceRecordActivity;
import com.calmenia.biblevip.read.VoiceSearchActivity;
import com.calmenia.biblevip.read.VoiceSearchResultActivity;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.PermissionUtil;
import com.calmenia.httplib.dto.ExchangeVersionDto;
import com.calmenia.httplib.resp.SpareHostResponse;
import com.calmenia.httplib.resp.VoiceCatalogResponse;
import com.calmenia.httplib.utils.URLPre;
import android.app.NotificationChannel;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import androidx.core.app.NotificationCompat;
import com.mob.MobSDK;
import com.mob.pushsdk.MobPushCallback;
import com.calmenia.biblevip.home.activity.GGWebActivity;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.dao.ExchangeMessageDao;
import com.calmenia.httplib.dto.BibleNoteDto;
import com.calmenia.httplib.dto.ExchangeMessageDto;
import com.calmenia.httplib.dto.LabelDto;
import com.calmenia.httplib.resp.BibleNoteResponse;
import com.calmenia.httplib.resp.SystemNoticeV2Response;
import java.util.ArrayList;
import com.calmenia.biblevip.login.LoginActivity;
import com.calmenia.biblevip.login.PreLoginActivity;
import com.calmenia.biblevip.mine.PayActivity;
import com.calmenia.biblevip.read.HorReadActivity;
import com.calmenia.biblevip.read.VerReadActivity;
import com.calmenia.biblevip.utils.WeChatLoginTools;
import com.calmenia.biblevip.view.headg.StickyGridHeadersGridView;
import com.calmenia.httplib.dto.BibleSumDto;
import com.calmenia.httplib.dto.MarkNameDto;
import com.calmenia.httplib.resp.LabelResponse;
import com.calmenia.httplib.resp.MarkNameResponse;
import org.xutils.x;
import android.content.pm.PackageInfo;
import com.calmenia.biblevip.bibletools.BibleTranslateDataTools;
import com.calmenia.httplib.dto.BibleBookV2Dto;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.FindfontsDto;
import com.calmenia.httplib.dto.FindfontsItemDto;
import com.calmenia.httplib.resp.BibleAnnotationResponse;
import com.calmenia.httplib.resp.BibleBookResponse;
import com.calmenia.httplib.resp.VoiceListResponse;
import java.util.Arrays;
import androidx.core.content.FileProvider;
import com.mob.pushsdk.MobPushUtils;
import com.calmenia.biblevip.function.plan.activity.PlanCenterActivity;
import com.calmenia.biblevip.home.activity.HomeShareActivity;
import com.calmenia.biblevip.home.widget.PlanWordWidget;
import com.calmenia.biblevip.http.HttpCallBackList;
import com.calmenia.httplib.dto.CarouselItemsDto;
import com.calmenia.httplib.dto.DailyVerseDto;
import com.calmenia.httplib.resp.CommonStringResponse;
import com.calmenia.httplib.resp.ExchangeMessageResponse;
import org.json.JSONArray;
import org.json.JSONException;
import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.os.Bundle;
import android.view.Gravity;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.calmenia.biblevip.bibletools.DictionaryDataTools;
import com.calmenia.biblevip.net.NetworkCallbackImpl;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.dao.VoiceRecordDao;
import com.calmenia.biblevip.view.HomeBannerHolderView;
import com.calmenia.httplib.dto.VoiceRecordSaveDto;
import com.calmenia.httplib.resp.DailyWordHistoryResponse;
import com.calmenia.httplib.resp.DailyWordResponse;
import java.util.Collections;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calmenia.biblevip.mine.message.MessageCenterActivity;
import com.calmenia.httplib.resp.CommonStringArryResponse;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import androidx.annotation.Nullable;
import com.google.android.gms.auth.api.identity.BeginSignInResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tencent.tauth.Tencent;
import com.calmenia.biblevip.home.activity.MainReadActivity;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.ToastUtil;
import com.calmenia.httplib.dto.CommonChooseDto;
import com.calmenia.httplib.dto.exchange.BibleGetContentDto;
import com.calmenia.biblevip.data.entity.HostResetEntity;
import com.calmenia.biblevip.login.AccountBindingActivity;
import com.calmenia.biblevip.login.EasyLoginActivity;
import com.calmenia.httplib.dto.loginV2.UserIdTokenDto;
import com.calmenia.httplib.resp.BibleShareQrResponse;
import com.calmenia.httplib.resp.IdeaAuditResponse;
import com.calmenia.biblevip.utils.inter.VoiceReadListener;

/**
 * 主页面
 * <p>
 * Home screen; also syncs user data, shows system notice popups, prompts for app updates and sets
 * up push.
 * <p>
 * Main screen: a drawer and bottom tabs. It also loads and syncs the voice list, Bible list,
 * fonts, dictionary, notes and annotations, and builds the update dialogs.
 * <p>
 * Main screen that hosts the tab fragments. initWidget sets it up and then acts on the
 * "bridge_type" extra it was launched with.
 * <p>
 * Main screen that starts playback of the chapter being read and pulls the user's notices,
 * highlight labels and follow list from the server.
 */
public class MainActivity extends BaseTranslateActivity {
    /**
     * 听书服务连接
     */
    public class MyConnection implements ServiceConnection {
        private MyConnection() {}

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Stores the easy-mode VoiceService binder through the static setter and only then
            // marks the voice service as bound. bindVoiceService and onDestroy both test
            // voiceBinder for null to decide whether to bind or unbind, so the binder must be
            // stored before anything else reacts to the connection.
            MainActivity.setVoiceBinder(MainActivity.this, (VoiceService.MyBinder) binder);
            MainActivity.invokeOnVoiceServiceConnected(MainActivity.this);
        }

        /**
         * Nothing is cleared on disconnect, so voiceBinder keeps the last binder it was given and
         * bindVoiceService will not bind again while it is non-null.
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {}
    }

    @ViewInject(R.id.search_view_show)
    public FrameLayout searchViewShow;
    @ViewInject(R.id.search_text)
    public TextView searchText;
    /**
     * Filled by checkAppUpdate only when the server reports a newer version code.
     * buildUpdateDialog, showDownloadDialog, showUpdateDialog and showUpdateInstaller read it
     * without a null check, so they depend on that check having found an update first.
     */
    public AppVersionDto appVersion;
    @ViewInject(R.id.kefu_show)
    public ImageView kefuShow;
    @ViewInject(R.id.slide_left_container)
    public FrameLayout slideLeftContainer;
    @ViewInject(R.id.slide_left_img)
    public ImageView slideLeftIcon;
    public int currentTabIndex;
    @ViewInject(R.id.slide_left_text)
    public TextView slideLeftText;
    @ViewInject(R.id.judge_text)
    public TextView judgeText;
    @ViewInject(R.id.search_type)
    public TextView searchTypeText;
    @ViewInject(R.id.layout_pay)
    public ScrollView payLayout;
    /**
     * 该Activity实例
     */
    public MainActivity hostActivity;
    @ViewInject(R.id.video_icon)
    public ImageView videoIcon;
    /**
     * Set by checkAppUpdate once an update with a non-zero update type has been found.
     */
    public boolean hasNewVersion;
    @ViewInject(R.id.dragLayout)
    public DragLayout dragLayout;
    @ViewInject(R.id.content)
    public RecyclerView contentList;
    public int dragState;
    @ViewInject(R.id.tv_drag_title)
    public TextView dragTitleText;
    @ViewInject(R.id.tv_drag_show_all)
    public TextView dragShowAllText;
    /**
     * Rebuilt by showBibleLinks each time a link is shown; its item count decides whether the drag
     * panel stays open or closes again right away.
     */
    public BibleLinkAdapter bibleLinkAdapter;
    @ViewInject(R.id.layout_drag_body)
    public LinearLayout dragBodyLayout;
    @ViewInject(R.id.layout_fragment)
    public DictionaryView dictionaryView;
    public boolean isDragOpen;
    public AlertDialog exchangeNoticeDialog;
    @ViewInject(R.id.img_drag_back)
    public ImageView dragBackImage;
    @ViewInject(R.id.layout_body_bg)
    public LinearLayout bodyBg;
    public TextView exchangeNoticeCheckText;
    @ViewInject(R.id.layout_poster)
    public ScrollView layoutPoster;
    public ProgressDialog loadingDialog;
    public AlertDialog voiceSetDialog;
    public VoiceSetDialogAdapter voiceSetDialogAdapter;
    public int voiceSetPosition;
    public int voiceSetType;
    /**
     * Filled lazily from getSupportFragmentManager by updateTabSelection or hideFragments,
     * whichever of them runs first.
     */
    public FragmentManager fragmentManager;
    /**
     * Indexed by currentTab: 0 home, 1 voice, 2 video, 3 function, 4 mine, 5 exchange. The order
     * is fixed in initWidget and must match the tab numbers that onClick, switchToVideoTab and the
     * EventBus handlers assign.
     */
    public Fragment[] fragments;
    /**
     * 更新
     */
    public AlertDialog updateDialog;
    /**
     * 首页Fragment
     */
    public OtherHomeFragment otherHomeFragment;
    public String noticeTitle;
    /**
     * 个人首页Fragment
     */
    public MineFragment mineFragment;
    public String noticeContent;
    /**
     * 听首页Fragment
     */
    public VoicePlayFragment voicePlayFragment;
    /**
     * Horizontal progress dialog built by initVoiceDataProgress and shown by downloadVoicePack
     * while a voice pack downloads; it stays null until initVoiceDataProgress has run.
     */
    public ProgressDialog downloadProgressDialog;
    @ViewInject(R.id.tab_home)
    public LinearLayout homeTab;
    public VideoListFragment videoListFragment;
    public AlertDialog tipsDialog;
    @ViewInject(R.id.fragment_container)
    public FrameLayout fragmentContainer;
    /**
     * 工具Fragment
     */
    public FunctionFragment functionFragment;
    public ImageView posterImage;
    @ViewInject(R.id.tab_mine)
    public LinearLayout mineTab;
    public ExchangeFragment exchangeFragment;
    public ImageView logoImage;
    @ViewInject(R.id.tab_function)
    public LinearLayout functionTab;
    public Gson gson;
    public FrameLayout posterContainer;
    @ViewInject(R.id.tab_voice)
    public LinearLayout tabVoice;
    /**
     * 日签底部弹窗
     */
    public MaxPopupWindows popupWindow;
    public ImageView videoBackImage;
    @ViewInject(R.id.tab_video)
    public LinearLayout videoTab;
    public ConvenientBanner<DailyWordItemDto> dailyBanner;
    public ImageView closeImage;
    @ViewInject(R.id.tab_exchange)
    public LinearLayout tabExchange;
    /**
     * 首页每日一句集合
     */
    public List<DailyWordItemDto> dailyWordList = new ArrayList<>();
    public FrameLayout footerContainer;
    /**
     * 底下放图标的容器
     */
    @ViewInject(R.id.tab_container)
    public LinearLayout tabContainer;
    @ViewInject(R.id.tab_container1)
    public LinearLayout tabContainerSecond;
    public LinearLayout footerLayout;
    @ViewInject(R.id.notice_show)
    public ImageView noticeShow;
    public View noGoogleGap;
    @ViewInject(R.id.drawer_container)
    public XDrawerLayout drawerLayout;
    public TextView iKnowButton;
    @ViewInject(R.id.slide_img)
    public ImageView slideImage;
    /**
     * Last donation entry accepted by checkPayInfo. It stays null until the server reports shows
     * as "1", and isPayVisible returns false while it is null.
     */
    public PayDto payDto;
    public TextView phoneLoginText;
    @ViewInject(R.id.slide_text)
    public TextView slideText;
    /**
     * 添加、保存和读取高亮数据集合
     */
    public HighLightDao highLightDao;
    public TextView shareText;
    @ViewInject(R.id.slide_container)
    public FrameLayout slideContainer;
    public AlertDialog exitDialog;
    public TextView saveText;
    @ViewInject(R.id.home_icon)
    public ImageView homeIcon;
    /**
     * Binder of the easy-mode VoiceService, set by MyConnection. The "read_stop:" and
     * "plan_to_stop" events call stopReading on it only when it is present.
     */
    public VoiceService.MyBinder voiceBinder;
    public TextView cancelText;
    @ViewInject(R.id.voice_icon)
    public ImageView voiceIcon;
    /**
     * Binder of VoiceReadService, set by VoiceConnection. startReadingPlayback, the floating voice
     * button, openReadActivity and several events read the current voice, book and chapter from
     * it, each with its own null check or none.
     */
    public VoiceReadService.MyBinder voiceReadBinder;
    /**
     * Created by initGoogleSignIn; startOneTapSignIn and the request 901 branch of
     * onActivityResult both dereference it, so the login chooser must have been built with Play
     * services available.
     */
    public SignInClient signInClient;
    @ViewInject(R.id.function_icon)
    public ImageView functionIcon;
    /**
     * Obtained in initWidget; showDownloadNotification posts APK download progress through it.
     */
    public NotificationManager notificationManager;
    public BeginSignInRequest signInRequest;
    @ViewInject(R.id.person_icon)
    public ImageView personIcon;
    /**
     * Connection for the easy-mode VoiceService, created in initWidget before either service is
     * bound and passed to unbindService in onDestroy.
     */
    public MyConnection myConnection;
    @ViewInject(R.id.exchange_icon)
    public ImageView exchangeIcon;
    /**
     * Connection for VoiceReadService, passed to bindService by bindVoiceReadService and to
     * unbindService in onDestroy.
     */
    public VoiceConnection voiceConnection;
    @ViewInject(R.id.hide_left)
    public View hideLeft;
    /**
     * 添加、保存和读取数据集合
     */
    public BibleReadDao bibleReadDao;
    @ViewInject(R.id.hide_right)
    public View hideRight;
    /**
     * Notices chosen for a popup by loadSystemNotices. showSystemNotice walks it by index, opening
     * the next dialog from the buttons of the one before.
     */
    public List<SystemNoticeItemV2Dto> noticeItems;
    @ViewInject(R.id.tab_home_text)
    public TextView homeTabText;
    public boolean isExit = false;
    /**
     * Index into fragments of the visible tab. Tab switches set it before calling
     * updateTabSelection, and onResume and updateTabSelection use it to hide the floating voice
     * button on tab 1.
     */
    public int currentTab = 0;
    public Handler handler = new Handler();
    public boolean isFirstShow = true;
    public boolean hasResumed = false;
    public long lastBackTime = 0L;
    public boolean isReady = false;
    public long lastClickTime = 0L;
    /**
     * Voice entries keyed by id, holding only entries whose shows value is 0. loadVoiceList fills
     * it from the cached JSON file and then from the server, and getAllVoiceItems prefers it over
     * voiceItemMap.
     */
    public Map<String, VoiceListItemDto> voiceListMap = new HashMap<>();
    public boolean isInitDone = false;
    /**
     * Set by onVoiceServiceConnected once either service connection has stored its binder.
     */
    public boolean isVoiceBound = false;
    public Handler noticeHandler = new Handler();
    public int selectedVoiceIndex = -1;
    public final String favoriteFoodKey;
    public boolean exchangeNoticeChecked;
    public int noticeCountdown;
    public Map<String, VoiceListItemDto> voiceCacheMap;
    public boolean isLandscape;
    public int retryCount;
    /**
     * Holds toString() of this instance, set in the constructor, so log lines from different
     * activity instances carry different tags.
     */
    protected String logTag;
    public boolean isExchangeNoticeOpen;
    public long lastNoticeTime;
    /**
     * Raised by increaseNoticeShowCount, which returns the value it had before the increase.
     */
    public int noticeShowCount;
    public int noticeIndex;

    public MainActivity() {
        favoriteFoodKey = "favorite_food";
        exchangeNoticeChecked = false;
        noticeCountdown = 5;
        voiceCacheMap = null;
        isLandscape = false;
        retryCount = 0;
        logTag = toString();
        isExchangeNoticeOpen = false;
        lastNoticeTime = 0L;
        noticeShowCount = 0;
        noticeIndex = 0;
    }

    /**
     * The static accessors and invoke methods below only read, write or forward to instance
     * members, so nested callbacks and other classes can reach them through an activity reference.
     * Setters return the value they stored, in the manner of an assignment expression.
     */
    public static PayDto payDtoOf(MainActivity activity) {
        return activity.payDto;
    }

    public static PayDto setPayDto(MainActivity activity, PayDto payDto) {
        activity.payDto = payDto;
        return payDto;
    }

    /**
     * Runs checkPayInfo, which fetches the donation entry and then chooses between the pay
     * overlay, the daily word popup and the exchange notice.
     */
    public static void invokeHandlePayResult(MainActivity activity) {
        activity.checkPayInfo();
    }

    public static boolean isFirstShowOf(MainActivity activity) {
        return activity.isFirstShow;
    }

    public static ImageView posterImageOf(MainActivity activity) {
        return activity.posterImage;
    }

    public static List dailyWordListOf(MainActivity activity) {
        return activity.dailyWordList;
    }

    public static ConvenientBanner dailyBannerOf(MainActivity activity) {
        return activity.dailyBanner;
    }

    /**
     * Has the same effect as invokeLoadDailyWords: both call loadDailyWord, which fills the daily
     * banner and shows its popup when words arrive.
     */
    public static void invokeShowDailyPopup(MainActivity activity) {
        activity.loadDailyWord();
    }

    public static MaxPopupWindows popupWindowOf(MainActivity activity) {
        return activity.popupWindow;
    }

    public static MainActivity hostActivityOf(MainActivity activity) {
        return activity.hostActivity;
    }

    public static Handler handlerOf(MainActivity activity) {
        return activity.handler;
    }

    /**
     * Binds VoiceReadService; initWidget calls this when easy-read mode is off, and the
     * "easy_change" event calls the same bind directly.
     */
    public static void invokeStartReadService(MainActivity activity) {
        activity.bindVoiceReadService();
    }

    public static void invokeStopReadService(MainActivity activity) {
        // Expects VoiceReadService to be bound already, because voiceReadBinder stays null until
        // VoiceConnection has connected.
        activity.voiceReadBinder.stopPlayback();
    }

    public static VoiceReadService.MyBinder voiceReadBinderOf(MainActivity activity) {
        return activity.voiceReadBinder;
    }

    public static VoiceReadService.MyBinder setVoiceReadBinder(MainActivity activity, VoiceReadService.MyBinder voiceReadBinder) {
        activity.voiceReadBinder = voiceReadBinder;
        return voiceReadBinder;
    }

    /**
     * Binds the easy-mode VoiceService; initWidget calls this when easy-read mode is on.
     */
    public static void invokeInitReadVoice(MainActivity activity) {
        activity.bindVoiceService();
    }

    public static AlertDialog exitDialogOf(MainActivity activity) {
        return activity.exitDialog;
    }

    /**
     * Forwards to loginThird, which posts the third-party login and continues into fetchUserInfo
     * when the server answers with code 200.
     */
    public static void invokeThirdRegister(MainActivity activity, ThirdRegisterDto dto) {
        activity.loginThird(dto);
    }

    public static void invokeThirdLogin(MainActivity activity, String first, String second) {
        activity.fetchUserInfo(first, second);
    }

    public static HighLightDao highLightDaoOf(MainActivity activity) {
        return activity.highLightDao;
    }

    /**
     * Downloads highlighted verses from the server into highLightDao through loadFavorLabels.
     */
    public static void invokeInitHighLight(MainActivity activity) {
        activity.loadFavorLabels();
    }

    public static Map voiceListMapOf(MainActivity activity) {
        return activity.voiceListMap;
    }

    /**
     * Needs voicePlayFragment to exist; VoiceConnection calls this only while tab 1 is current.
     */
    public static void invokeRefreshVoiceState(MainActivity activity) {
        activity.voicePlayFragment.refreshHeaderIfPlaying();
    }

    /**
     * Shows the popup notice at index and, through that dialog's buttons, the notices after it.
     */
    public static void invokeShowNoticeAt(MainActivity activity, int index) {
        activity.showSystemNotice(index);
    }

    public static void invokeSetNoticeVisible(MainActivity activity, boolean visible) {
        activity.noticeShow.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Each launcher below adds the same null_anim extra with the value as it stands. start carries
     * nothing else, so the activity comes up without a bridge action.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("null_anim", "1233");
        context.startActivity(intent);
    }

    public static void invokeShowNoticeDialog(MainActivity activity, int first, int second) {
        activity.showSystemNotice(first);
    }

    /**
     * Puts daily=open, which openPlanFromIntent and onNewIntent look for before opening the stored
     * daily verse in HomeShareActivity.
     */
    public static void startWithDaily(Context context, boolean openDaily) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("daily", "open");
        intent.putExtra("null_anim", "1233");
        context.startActivity(intent);
    }

    /**
     * Forwards to shouldShowNotice; loadSystemNotices passes the app's version code first and the
     * notice list version second.
     */
    public static boolean invokeShouldShowNotice(MainActivity activity, int first, int second, SystemNoticeItemV2Dto dto) {
        return activity.shouldShowNotice(first, second, dto);
    }

    /**
     * Puts main_bridge=open, which openReadFromIntent checks before starting the read screen or
     * listening.
     */
    public static void startWithBridge(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("main_bridge", "open");
        intent.putExtra("null_anim", "1233");
        context.startActivity(intent);
    }

    public static AlertDialog voiceSetDialogOf(MainActivity activity) {
        return activity.voiceSetDialog;
    }

    /**
     * Forwards to shouldShowPopup, which applies the notice's popup frequency rule.
     */
    public static boolean invokeIsNoticeValid(MainActivity activity, SystemNoticeItemV2Dto dto) {
        return activity.shouldShowPopup(dto);
    }

    /**
     * initWidget reads bridge_type and acts on 1 (home search), 2 (catalog), 4 (resume the last
     * voice after 2 seconds) and 5 (jump to verses after 1 second); other values start no extra
     * action.
     */
    public static void startWithBridgeType(Context context, int bridgeType) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("bridge_type", bridgeType);
        intent.putExtra("null_anim", "1233");
        context.startActivity(intent);
    }

    public static Gson gsonOf(MainActivity activity) {
        return activity.gson;
    }

    /**
     * Post-increment, so the old count is returned: with noticeShowCount at 0 the call returns 0
     * and leaves 1 in the field.
     */
    public static int increaseNoticeShowCount(MainActivity activity) {
        return activity.noticeShowCount++;
    }

    public static OtherHomeFragment otherHomeFragmentOf(MainActivity activity) {
        return activity.otherHomeFragment;
    }

    public static void invokeInitNotice(MainActivity activity) {
        activity.loadSystemNotices();
    }

    /**
     * Registers the drag panel's listeners again; initWidget already does this once during setup.
     */
    public static void invokeInitDragLayout(MainActivity activity) {
        activity.initDragLayout();
    }

    /**
     * Same as setNoticeCount and accessApplyIndex: stores the unread count and toggles the notice
     * badge.
     */
    public static void invokeUpdateNoticeCount(MainActivity activity, int count) {
        activity.setMessage(count);
    }

    public static void invokeLoadDailyWords(MainActivity activity) {
        activity.loadDailyWord();
    }

    public static Handler noticeHandlerOf(MainActivity activity) {
        return activity.noticeHandler;
    }

    public static String logTagOf(MainActivity activity) {
        return activity.logTag;
    }

    /**
     * Starts the paged comment-notice download that fetchCommentNotice and deleteCommentNotice
     * keep going between them.
     */
    public static void invokeLoadNotice(MainActivity activity) {
        activity.fetchCommentNotice();
    }

    public static TextView exchangeNoticeCheckTextOf(MainActivity activity) {
        return activity.exchangeNoticeCheckText;
    }

    /**
     * Recomputes the unread badge, but updateUnReadState acts only when clickCount has reached 5.
     */
    public static void invokeRefreshNotice(MainActivity activity) {
        activity.updateUnReadState();
    }

    public static boolean setExchangeNoticeChecked(MainActivity activity, boolean checked) {
        activity.exchangeNoticeChecked = checked;
        return checked;
    }

    public static void invokeInitSlideMenu(MainActivity activity) {
        activity.initSlideMenu();
    }

    public static BibleReadDao bibleReadDaoOf(MainActivity activity) {
        return activity.bibleReadDao;
    }

    /**
     * Passes push true, so local highlights, labels and notes are uploaded instead of only
     * downloaded.
     */
    public static void invokeSyncUserData(MainActivity activity) {
        activity.syncUserData(true);
    }

    /**
     * Adds entries to voiceItemMap, not voiceListMap, and keeps only entries with shows 0.
     */
    public static void invokeUpdateVoiceList(MainActivity activity, List list) {
        activity.putVoiceItems(list);
    }

    public static void invokeInitHomeData(MainActivity activity) {
        activity.initData();
    }

    public static ProgressDialog loadingDialogOf(MainActivity activity) {
        return activity.loadingDialog;
    }

    /**
     * Refreshes the dictionary title and the show-all text and passes searchMessage on to the
     * dictionary view.
     */
    public static void invokeInitSearchView(MainActivity activity) {
        activity.initDragView();
    }

    /**
     * first is passed to playVoice as the book and second as the chapter.
     */
    public static void invokePlayVoiceItem(MainActivity activity, VoiceListItemDto dto, int first, int second) {
        activity.playVoice(dto, first, second);
    }

    /**
     * Rebuilds the sign-in client and request, both of which startOneTapSignIn needs.
     */
    public static void invokeInitGoogleSignIn(MainActivity activity) {
        activity.initGoogleSignIn();
    }

    /**
     * 忽略此版本更新
     */
    private void onIgnoreUpdateClick(AppVersionResponse response, View view) {
        // Saving the code makes later runs of checkAppUpdate return early while the server still
        // offers this same code; any newer code prompts again. Example: code 130 ignored, a later
        // check that returns 130 shows nothing, one that returns 131 prompts.
        PersonPre.saveIgnoreUpdateVersion(response.getData().getCode());
        updateDialog.dismiss();
    }

    public static TextView phoneLoginTextOf(MainActivity activity) {
        return activity.phoneLoginText;
    }

    public static FunctionFragment functionFragmentOf(MainActivity activity) {
        return activity.functionFragment;
    }

    /**
     * 更新弹窗按钮，type 为 2 时退出应用
     */
    private void onUpdateClick(AppVersionResponse response, int type, View view) {
        // Handler of the cancel button built by buildUpdateDialog, with type being the chosen
        // update type. For target 0, type 2 exits the whole app, and any other type starts
        // downloadUpdate in the background only on Wi-Fi with auto-load on. Other targets only
        // dismiss. Example: target 0, type 1, Wi-Fi and auto-load on start the download, then the
        // dialog closes.
        if (response.getData().getTarget() == 0) {
            if (type == 2) {
                AppManager.getAppManager().AppExit(hostActivity);
            } else if (PersonPre.getWifiAutoLoad() && Tools.isWifiConnected(hostActivity)) {
                downloadUpdate(response.getData());
            }
        }
        updateDialog.dismiss();
    }

    public static void invokeRefreshLoginState(MainActivity activity) {
        activity.checkExchangeTab();
    }

    public static void invokeUpdateReadProgress(MainActivity activity, long progress, boolean flag) {
        activity.deleteCommentNotice(progress, flag);
    }

    private void openRead() {
        if (PersonPre.isReadEasyMode()) {
            openReadActivity();
        } else {
            openReadActivity();
        }
    }

    /**
     * 底部标签及划词搜索的点击事件
     */
    @Event({R.id.tab_home, R.id.tab_mine, R.id.tab_function, R.id.close_pop, R.id.search_bai, R.id.search_dictionary, R.id.search_type, R.id.tab_voice, R.id.tab_exchange,
            R.id.search_text, R.id.tab_video})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_pop:
                // 8 is View.GONE, so this closes the selected-text search bar that
                // showSearchResult opened.
                searchViewShow.setVisibility(8);
                break;
            case R.id.search_bai:
                // Selection ends can come in either order when the user drags backwards, so min
                // and max give a valid substring: start 10 and end 4 give substring(4, 10).
                if (searchText.hasSelection()) {
                    String text = searchText.getText().toString();
                    int min = Math.min(searchText.getSelectionEnd(), searchText.getSelectionStart());
                    int max = Math.max(searchText.getSelectionEnd(), searchText.getSelectionStart());
                    PublicWebActivity.startWithHasDown(this,
                            TextChangeUtils.getSearchUrl(PersonPre.getSearchEngineUrl(), text.substring(min, max)), true);
                    break;
                }
                // Reached when nothing is selected in the search bar.
                showTipsText(getString(R.string.please_long_press_first));
                break;
            case R.id.search_dictionary:
                if (searchText.hasSelection()) {
                    // With no stored Bible book JSON, the selected text goes to the resource
                    // manager instead of a dictionary lookup.
                    if (TextUtils.isEmpty(PersonPre.getBibleBookJson())) {
                        showTipsText(getString(R.string.please_download_the_dictionary_first));
                        ResourceManageActivity.launchWithSearchText(this,
                                searchText.getText().toString()
                                .substring(Math.min(searchText.getSelectionEnd(), searchText.getSelectionStart()),
                                Math.max(searchText.getSelectionEnd(), searchText.getSelectionStart())));
                        return;
                    }
                    // findData or getNameMin may throw when no dictionary record matches the saved
                    // id; the exception is only printed and the click does nothing more.
                    try {
                        String nameMin = DictionaryListDao.getInstance().findData(PersonPre.getDictionaryRead())
                                .getNameMin();
                        String text = searchText.getText().toString();
                        int min = Math.min(searchText.getSelectionEnd(), searchText.getSelectionStart());
                        int max = Math.max(searchText.getSelectionEnd(), searchText.getSelectionStart());
                        // A dictionary with a short name opens the dictionary search screen; one
                        // without a short name opens the resource manager with the selected text.
                        if (!TextUtils.isEmpty(nameMin)) {
                            DictionarySearchActivity.launch(this, text.substring(min, max));
                            break;
                        }
                        ResourceManageActivity.launchWithSearchText(this, text.substring(min, max));
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }
                showTipsText(getString(R.string.please_long_press_first));
                break;
            case R.id.search_type:
                {
                    Log.e(logTag, "search11==");
                    SearchEngineActivity.launch(this);
                    break;
                }
            case R.id.tab_exchange:
                if (currentTab == 5) {
                    return;
                }
                // 8 is View.GONE; the tab bar is gone in easy-read mode or after
                // setTabsHidden(true), and tab taps are then ignored.
                if (tabContainer.getVisibility() == 8) {
                    return;
                }
                // Without a user ID the fragments are hidden, but currentTab and updateTabSelection
                // are left untouched.
                if (TextUtils.isEmpty(PersonPre.getUserID())) {
                    hideFragments();
                    return;
                }
                hideFragments();
                // refreshHomeState is called each time the user moves from home to another tab.
                otherHomeFragment.refreshHomeState();
                currentTab = 5;
                // In every tab branch, updateTabSelection runs only after currentTab has been updated.
                updateTabSelection();
                break;
            case R.id.tab_function:
                if (currentTab == 3) {
                    return;
                }
                if (tabContainer.getVisibility() == 8) {
                    return;
                }
                hideFragments();
                otherHomeFragment.refreshHomeState();
                currentTab = 3;
                updateTabSelection();
                break;
            case R.id.tab_home:
                // Home has no already-current check, so tapping it again hides the fragments and
                // shows tab 0 again. This branch also does not call refreshHomeState.
                if (tabContainer.getVisibility() == 8) {
                    return;
                }
                hideFragments();
                currentTab = 0;
                updateTabSelection();
                break;
            case R.id.tab_mine:
                if (currentTab == 4) {
                    return;
                }
                if (tabContainer.getVisibility() == 8) {
                    return;
                }
                hideFragments();
                otherHomeFragment.refreshHomeState();
                currentTab = 4;
                updateTabSelection();
                break;
            case R.id.tab_video:
                // Handled entirely by switchToVideoTab, without the current-tab or tab-bar checks that
                // the other tabs use.
                switchToVideoTab();
                break;
            case R.id.tab_voice:
                if (currentTab == 1) {
                    return;
                }
                if (tabContainer.getVisibility() == 8) {
                    return;
                }
                hideFragments();
                otherHomeFragment.refreshHomeState();
                currentTab = 1;
                updateTabSelection();
                break;
            default:
                break;
        }
    }

    /**
     * Uses the stored user id and token, the same pair fetchUserInfo receives after a fresh login.
     */
    public static void invokeLoadUserInfo(MainActivity activity) {
        activity.fetchUserInfo(PersonPre.getUserID(), PersonPre.getUserToken());
    }

    /**
     * Forwards to deleteExchangeNotice, with progress sent to the server as the notice index.
     */
    public static void invokeUpdateVoiceProgress(MainActivity activity, long progress, boolean flag) {
        activity.deleteExchangeNotice(progress, flag);
    }

    private void reopenMain() {
        start(this);
    }

    public static MineFragment mineFragmentOf(MainActivity activity) {
        return activity.mineFragment;
    }

    /**
     * MyConnection calls this before invokeOnVoiceServiceConnected, so isVoiceBound becomes true
     * only after the binder is stored.
     */
    public static VoiceService.MyBinder setVoiceBinder(MainActivity activity, VoiceService.MyBinder voiceBinder) {
        activity.voiceBinder = voiceBinder;
        return voiceBinder;
    }

    private void onReadVoiceSelected(int position, int voiceType, DialogInterface dialog, int which) {
        // Uses the voice that is currently playing in the read service rather than a list item. A
        // hasSummary value of 1 is passed to zeroAsOne as true.
        playVoice(getVoiceReadBinder().getCurrentVoice(), position,
                zeroAsOne(getVoiceReadBinder().getCurrentVoice().getHasSummary() == 1, voiceType));
    }

    public static AppVersionDto appVersionOf(MainActivity activity) {
        return activity.appVersion;
    }

    public static void invokeCheckAppVersion(MainActivity activity) {
        activity.checkAppUpdate();
    }

    private void onVoiceSelected(VoiceListItemDto dto, int position, int voiceType, DialogInterface dialog, int which) {
        // hasSummary 1 keeps the chapter as given; otherwise zeroAsOne turns chapter 0 into 1, so
        // hasSummary 0 with chapter 0 plays chapter 1.
        playVoice(dto, position, zeroAsOne(dto.getHasSummary() == 1, voiceType));
    }

    public static AppVersionDto setAppVersion(MainActivity activity, AppVersionDto dto) {
        activity.appVersion = dto;
        return dto;
    }

    public static void invokeOnVoiceServiceConnected(MainActivity activity) {
        activity.onVoiceServiceConnected();
    }

    /**
     * 按当前网页类型打开功能页
     */
    private void openFunctionWeb(View view) {
        // Set as the click listener of the default floating window in onResume. Web type 1 opens
        // FunctionWebActivity, 2 opens FunctionOtherWebActivity, and any other value does nothing.
        int nowWebType = ZBCache.getNowWebType();
        if (nowWebType != 1) {
            if (nowWebType == 2) {
                startActivityClass(FunctionOtherWebActivity.class);
            }
        } else {
            startActivityClass(FunctionWebActivity.class);
        }
    }

    public static boolean setHasNewVersion(MainActivity activity, boolean hasNewVersion) {
        activity.hasNewVersion = hasNewVersion;
        return hasNewVersion;
    }

    public static int selectedVoiceIndexOf(MainActivity activity) {
        return activity.selectedVoiceIndex;
    }

    private void onExchangeNoticeConfirm(View view) {
        // exchangeNoticeChecked turns true only when the countdown in showExchangeNotice ends, so
        // taps before then leave the dialog open; saving the shown flag keeps showExchangeNotice
        // from building the dialog again.
        if (exchangeNoticeChecked) {
            PersonPre.saveExchangeNoticeHasShow(true);
            exchangeNoticeDialog.dismiss();
        }
    }

    public static void invokeShowUpdateDialog(MainActivity activity, AppVersionResponse response, String text) {
        // The dialog is built with text as its message but not shown here; checkAppUpdate and
        // showUpdateInstaller show updateDialog later.
        activity.buildUpdateDialog(response, text);
    }

    public static void invokeUpdateTabIcons(MainActivity activity) {
        activity.updateTabSelection();
    }

    public int firstCount;
    public int secondCount;
    @ViewInject(R.id.tv_drag_title)
    public TextView dragTitle;
    @ViewInject(R.id.tv_drag_show_all)
    public TextView dragShowAll;
    @ViewInject(R.id.layout_drag_body)
    public LinearLayout dragBody;

    public String currentBookName;

    /**
     * Voice chooser built by showVoiceChooseDialog; onBookSelected and dismissVoiceDialog close
     * it.
     */
    public AlertDialog alertDialog;
    /**
     * Created once and reused by each showVoiceChooseDialog call. The 1078 branch of
     * onActivityResult reads its selected voice after the TTS settings screen returns.
     */
    public VoiceSetDialogAdapter voiceSetAdapter;
    /**
     * Book kept by onBookSelected across the TTS settings round trip and read back in
     * onActivityResult.
     */
    public int noteCount;
    /**
     * Chapter kept with noteCount for the same round trip, already passed through zeroAsOne.
     */
    public int selectedTab;


    public ImageView dailyWordIcon;
    public FrameLayout bottomBarFrame;

    public MyConnection connCompat;
    public VoiceConnection connLargerThan;

    public long lastBackTime2 = 0L;

    /**
     * Second voice map, filled by putVoiceItems from the server list or the cache file.
     * getAllVoiceItems falls back to it when voiceListMap is empty, and loadCachedVoices reads the
     * file only while it is null.
     */
    public Map<String, VoiceListItemDto> voiceItemMap;

    public int thirdCount;
    public boolean hasChecked;
    public long lastTime;
    public int clickCountOne;
    /**
     * Unread message count written by updateUnReadState and returned by getVerseCount.
     */
    public int clickCountTwo;


    /**
     * Click handler of the voice chooser: tabIndex is the book and secondIndex the chapter. Items
     * with an empty aname, such as the blank padding item, do nothing. The two appended alto_play
     * items share one voice: sorts 1 first opens the TTS settings (request 1078) and plays on
     * return, while sorts 0 opens playback at time 0 in mode 2. Any other item goes through
     * playVoice.
     */
    private void onBookSelected(int tabIndex, int secondIndex, AdapterView<?> parent, View view, int position, long id) {
        if (TextUtils.isEmpty(voiceSetAdapter.getItems().get(position).getAname())) {
            return;
        }
        boolean isTurboVoice = voiceSetAdapter.getItems().get(position).getAname()
                .equals(getString(R.string.alto_play));
        if (isTurboVoice) {
            if (voiceSetAdapter.getItems().get(position).getSorts() == 1) {
                // position - 1 is the sorts 0 copy that showVoiceChooseDialog adds just before the
                // sorts 1 copy, so the adapter's selection sits on the entry onActivityResult
                // later reads.
                voiceSetAdapter.setSelectedIndex(position - 1);
                noteCount = tabIndex;
                try {
                    // An exception here is printed and selectedTab keeps its previous value.
                    selectedTab = zeroAsOne(
                            voiceSetAdapter.getSelectedVoice().getHasSummary() == 1,
                            secondIndex
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // let the user pick a system TTS engine first
                startActivityForResult(new Intent("com.android.settings.TTS_SETTINGS"), 1078);
                alertDialog.dismiss();
                return;
            }

            // Time 0 with mode 2 is the same start that openVoiceCatalog and downloadVoicePack use
            // for alto_play voices.
            voiceSetAdapter.setSelectedIndex(position);
            openVoiceRead(voiceSetAdapter.getSelectedVoice(),
                    tabIndex,
                    zeroAsOne(voiceSetAdapter.getSelectedVoice().getHasSummary() == 1, secondIndex),
                    0L,
                    2);
        } else {
            voiceSetAdapter.setSelectedIndex(position);
            playVoice(voiceSetAdapter.getSelectedVoice(),
                    tabIndex,
                    zeroAsOne(voiceSetAdapter.getSelectedVoice().getHasSummary() == 1, secondIndex));
        }

        alertDialog.dismiss();
    }

    public static void accessHandleAppVersion(MainActivity activity, AppVersionDto dto) {
        activity.downloadUpdate(dto);
    }

    public static int getSecondCount(MainActivity activity) {
        return activity.secondCount;
    }

    private void dismissVoiceDialog(View view) {
        alertDialog.dismiss();
    }

    public static void accessApplyIndex(MainActivity activity, int i) {
        activity.setMessage(i);
    }

    public static boolean getLandscapeState(MainActivity activity) {
        return activity.isLandscape;
    }

    private void hidePoster(View view) {
        layoutPoster.setVisibility(View.GONE);
    }

    public static void accessHandleDownloadedFile(MainActivity activity, File file) {
        activity.showUpdateDialog(file);
    }

    public static int getFirstCount(MainActivity activity) {
        return activity.firstCount;
    }

    public static FrameLayout getBottomBarFrame(MainActivity activity) {
        return activity.bottomBarFrame;
    }

    public static void accessRefreshMainState(MainActivity activity) {
        activity.refreshHomeView();
    }

    public static ImageView getDailyWordIcon(MainActivity activity) {
        return activity.dailyWordIcon;
    }

    public static Map getVoiceItemMap(MainActivity activity) {
        return activity.voiceItemMap;
    }

    /**
     * Builds the background from the Bible background colour preference each time it runs;
     * initWidget calls it 500 ms after setup through x.task().
     */
    public void applyBodyBackground() {
        Drawable drawable = new ColorDrawable(PersonPre.getBibleBackColor());
        drawable.setBounds(new Rect(20, 20, 20, 20));
        bodyBg.setBackground(drawable);
    }

    public final void loadUnreadFeedStatus() {
        // Asks for unread feedback using the user id, or the device UUID when signed out, and
        // shows kefuShow only for a count above 0; errors and failures leave the icon as it was.
        // The try only catches failures while the request is being set up.
        try {
            String userId = !TextUtils.isEmpty(PersonPre.getUserID()) ? PersonPre.getUserID()
                    : DeviceUuidFactory.getInstance(this).getDeviceUuid().toString();
            UserHttpHelper.getInstace(MainActivity.this).feedUnRead(userId, 1, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, MainActivity.this) {
                @Override
                public void onStarted() {
                    // setShowProgress(false) is set before super.onStarted runs, so the flag
                    // already holds when the base callback starts; the same pair recurs in the
                    // callbacks below.
                    setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onResultSuccess(Object dataType, CommonResponse bean) {
                    if (bean.getData() > 0) {
                        kefuShow.setVisibility(View.VISIBLE);
                    } else {
                        kefuShow.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                }

                @Override
                public void onResultFail(Object dataType, CommonResponse bean) {
                }

            });
        } catch (Throwable e) {
            Log.e(logTag, "getUnReadFeed: ", e);
        }
    }


    public void setTabVisibility(int visibility) {
        // In easy-read mode both bars are hidden whatever visibility is passed.
        if (!PersonPre.isReadEasyMode()) {//普通版
            tabContainer.setVisibility(visibility);
            tabContainerSecond.setVisibility(visibility);
        } else {
            tabContainer.setVisibility(View.GONE);
            tabContainerSecond.setVisibility(View.GONE);
        }
    }


    public void refreshHomeFragment() {
        if (null != otherHomeFragment) {
            otherHomeFragment.refreshHomeViews();
        }
    }


    public int getVerseCount() {
        // Returns clickCountTwo, which updateUnReadState fills with the unread message count.
        return clickCountTwo;
    }


    public void showDictionaryPanel(UnderlineEntity item) {
        // Three outcomes: with no dictionary chosen, a dialog leads to the resource manager; with
        // a chosen dictionary whose downDictionary/<id>.db file is missing, the dialog also clears
        // the choice; with the file present, the panel switches from the link list to the
        // dictionary view and looks up the underlined text.
        dictionaryView.destroyViews();
        dragLayout.setShow(true);
        dragTitle.setOnClickListener(v -> {
            // The title shows either the search engine name or the dictionary name set by
            // initDragView, so the comparison decides whether a tap picks a search engine or a
            // dictionary.
            if (dragTitle.getText().equals(PersonPre.getSearchEngine())) {
                SearchEngineActivity.launch(hostActivityOf(this));
            } else {
                ResourceManageActivity.launch(hostActivityOf(this), false, 2);
            }
            dragLayout.setVisibility(View.GONE);
            dictionaryView.destroyViews();
        });
        File resFile = new File(DownloadUtils.downDictionary + "/" + PersonPre.getDictionaryRead() + ".db");
        if (!TextUtils.isEmpty(PersonPre.getDictionaryRead())) {
            if (!resFile.exists()) {
                DialogHelper.showEasyDialog(hostActivity, getString(R.string.download_and_use_a_dictionary_first), (dialog, which) -> {
                    // Clearing the saved dictionary makes the next lookup take the no-dictionary
                    // branch until one is chosen again.
                    PersonPre.saveDictionaryRead("");
                    ResourceManageActivity.launch(hostActivityOf(MainActivity.this), false, 2);
                });
            } else {
                dragLayout.setVisibility(View.VISIBLE);
                contentList.setVisibility(View.GONE);
                dictionaryView.setVisibility(View.VISIBLE);
                dragShowAll.setVisibility(View.VISIBLE);
                // searchMessage must be set before initDragView, which hands it to the dictionary
                // view.
                this.searchMessage = item.getBody();
                initDragView();
            }

        } else {
            DialogHelper.showEasyDialog(hostActivity, getString(R.string.download_and_use_a_dictionary_first), (dialog, which) -> {
                ResourceManageActivity.launch(hostActivityOf(MainActivity.this), false, 2);
            });
        }
    }


    public void refreshBibleText() {
        // Fills judgeText with three lines of sample text in the current Bible size and line
        // spacing: "你" lines for Chinese or when no reading Bible is set, "j" lines for English,
        // and otherwise verse 1 of book 1, chapter 1 repeated three times. Only the first two
        // cases use the home fragment's Bible typeface when it has one.
        judgeText.setTextSize(PersonPre.isReadEasyMode() ? (PersonPre.getSimpleBibleSize()) : PersonPre.getBibleSize());
        judgeText.setLineSpacing(DensityUtil.dip2px(PersonPre.getLineSpaceSave()), 1f);
        String l = bibleReadDao.bibleLanguage(PersonPre.getReadingBibleId());
        String llu = JudgeUtils.languageChangeISO(l);
        // An empty reading Bible id also takes this branch, whatever language the lookup returned.
        if (llu.equals("CN") || TextUtils.isEmpty(PersonPre.getReadingBibleId())) {
            judgeText.setText("你\n你\n你");
            if (otherHomeFragment.getBibleTypeface() != null) {
                judgeText.setTypeface(otherHomeFragment.getBibleTypeface(), PersonPre.isTextBold() ? Typeface.BOLD : Typeface.NORMAL);
            } else {
                judgeText.setTypeface(PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            }
        } else if (llu.equals("EN")) {
            judgeText.setText("j\nj\nj");
            if (otherHomeFragment.getBibleTypeface() != null) {
                judgeText.setTypeface(otherHomeFragment.getBibleTypeface(), PersonPre.isTextBold() ? Typeface.BOLD : Typeface.NORMAL);
            } else {
                judgeText.setTypeface(PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            }
        } else {
            String text = bibleReadDao.getVerseContent(PersonPre.getReadingBibleId(), 1, 1);
            // A verse text V becomes "V\nV\nV", three identical lines.
            String tx2 = String.format("%s\n%s\n%s", text, text, text);
            judgeText.setText(tx2);
            judgeText.setTypeface(PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
    }


    /**
     * 使用微信的access_token获取用户信息
     */
    public final void loginWithWeChat(WxDataDto data) {

        // The user info callback builds a type 1 ThirdRegisterDto from nickname, openid, head
        // image and sex and hands it to loginThird; errors and cancels are only logged.
        UserHttpHelper.getInstace(this).loginWeChatDat(data.getAccess_token(), data.getOpenid(), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.showLog(logTagOf(MainActivity.this), "getUserData_onSuccess", result);
                WxUserDto userDto = gsonOf(MainActivity.this).fromJson(result, WxUserDto.class);
                ThirdRegisterDto registerDto = new ThirdRegisterDto();
                registerDto.setType(1);
                registerDto.setName(userDto.getNickname());
                registerDto.setId(userDto.getOpenid());
                registerDto.setIcon(userDto.getHeadimgurl());
                registerDto.setSex(userDto.getSex());
                loginThird(registerDto);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.showLog(logTagOf(MainActivity.this), "getUserData_onError", ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                LogUtils.showLog(logTagOf(MainActivity.this), "getUserData_onCancelled", cex.getMessage());
            }

            @Override
            public void onFinished() {

            }
        });

    }


    public void switchToVideoTab() {
        // Unlike the other tabs this does not call hideFragments; updateTabSelection shows
        // fragment 2 and hides the rest by itself, and checkExchangeTab hides the exchange tab
        // when nobody is signed in.
        if (currentTab == 2) return;
        if (tabContainer.getVisibility() == View.GONE) return;
        checkExchangeTab();
        otherHomeFragment.refreshHomeState();
        currentTab = 2;
        updateTabSelection();
    }


    public void showTabContainer() {
        // Easy-read mode hides both bars and also returns to tab 0.
        if (!PersonPre.isReadEasyMode()) {
            tabContainer.setVisibility(View.VISIBLE);
            tabContainerSecond.setVisibility(View.VISIBLE);
        } else {
            tabContainer.setVisibility(View.GONE);
            tabContainerSecond.setVisibility(View.GONE);
            currentTab = 0;
            updateTabSelection();
        }
    }


    public final void fetchUserInfo(String userId, String token) {
        // Runs after loginThird has an id and token. On code 200 with data it saves token, id and
        // info JSON, then in order re-checks the exchange tab, prompts about local data, loads
        // mark names and the follow list, refreshes home, refreshes the mine view when
        // initialised, shows a toast, posts "login" and closes the login chooser. The "login"
        // event also reaches this activity's own subscriber, which reloads read count and punch
        // clock and checks the token again.
        String url = BaseApi.getDomain() + MainApi.getV2Info;
        RequestParams params = UserHttpHelper.getInstace(this).getRequestParams(url);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        UserHttpHelper.getInstace(this).get(params, new BaseHttpCallBack(MainActivity.this) {

            @Override
            public void onResultSuccess(String result) {
                super.onResultSuccess(result);
                Log.e(logTagOf(MainActivity.this), "onResultSuccess: " + result);
                BaseResponse response = gsonOf(MainActivity.this).fromJson(result, BaseResponse.class);
                // The body is parsed twice: first as BaseResponse to read the code, then with a
                // TypeToken so Gson can fill the generic UserInfoDto.
                if (response.getCode() == 200) {
                    Type type = new TypeToken<VideoCommonResponse<UserInfoDto>>() {
                    }.getType();
                    VideoCommonResponse<UserInfoDto> commonResponse = gsonOf(MainActivity.this).fromJson(result, type);
                    if (commonResponse.getData() != null) {
                        PersonPre.saveUserToken(commonResponse.getData().getToken());
                        PersonPre.saveUserId(commonResponse.getData().getUserId());
                        PersonPre.saveUserInfo(gsonOf(MainActivity.this).toJson(commonResponse.getData()));

                        invokeRefreshLoginState(MainActivity.this);

                        MainActivity.this.checkHighlightsBeforeSync();

                        loadMarkNames();
                        loadFollowList();

                        otherHomeFragmentOf(MainActivity.this).refreshHomeData();

                        if (mineFragmentOf(MainActivity.this).isInitialized()) {
                            mineFragmentOf(MainActivity.this).refreshLoggedInView();
                        }
                        showTipsText(getString(R.string.login_success));
                        EventBus.getDefault().post(new MessageEvent("login"));
                        // exitDialog is the login chooser built by showLoginDialog in initWidget;
                        // reaching this before that build would throw.
                        MainActivity.exitDialogOf(MainActivity.this).dismiss();
                    }
                }
            }

            @Override
            public void onResultError(String result) {
                super.onResultError(result);
                BaseResponse response = gsonOf(MainActivity.this).fromJson(result, BaseResponse.class);
            }

        });
    }


    public final void updateTabSelection() {
        // Applies currentTab to the screen. Only tab 0 unlocks the drawer, and leaving home closes
        // an open drag panel. Tabs 1 to 4 log a page event, each tab view's selected state follows
        // the index, and one fragment transaction shows fragments[currentTab], hides the other
        // added fragments and adds the target the first time. The floating voice button hides on
        // tab 1 and shows elsewhere. Any exception, such as fragments not being built yet, is only
        // logged.
        try {
            if (currentTab == 0) {
                drawerLayout.setHomePage(true);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            } else {
                if (dragLayout.getVisibility() == View.VISIBLE) {
                    setHomePageMode(false);
                    hideDragLayout();
                }
                drawerLayout.setHomePage(false);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }

            if (currentTab == 1) {
                new FirebaseUtils(hostActivity).doLogEvent("page_audio");
            }
            if (currentTab == 2) {
                new FirebaseUtils(hostActivity).doLogEvent("page_video");
            }
            if (currentTab == 3) {
                new FirebaseUtils(hostActivity).doLogEvent("page_discover");
            }
            if (currentTab == 4) {
                new FirebaseUtils(hostActivity).doLogEvent("page_me");
            }
            homeTab.setSelected(currentTab == 0);
            tabVoice.setSelected(currentTab == 1);
            videoTab.setSelected(currentTab == 2);
            functionTab.setSelected(currentTab == 3);
            mineTab.setSelected(currentTab == 4);

            homeTabText.setText(getString(R.string.web_homepage));

            if (fragmentManager == null) {
                fragmentManager = getSupportFragmentManager();
            }
            List<Fragment> list = fragmentManager.getFragments();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (list != null) {
                for (Fragment fragment : list) {
                    if (fragment.equals(fragments[currentTab])) {
                        transaction.show(fragment);
                    } else {
                        transaction.hide(fragment);
                    }
                }
            }
            // Adds a fragment the first time its tab is chosen; for example, the first tap on tab
            // 3 adds FunctionFragment to fragment_container, and later taps only show it.
            if (list == null || !list.contains(fragments[currentTab])) {
                transaction.add(R.id.fragment_container, fragments[currentTab]);
            }
            // commitAllowingStateLoss does not throw when the activity state has already been
            // saved.
            transaction.commitAllowingStateLoss();

            if (FloatWindow.get("voice_tag") != null) {
                if (currentTab == 1) {
                    FloatWindow.get("voice_tag").hide();
                } else {
                    FloatWindow.get("voice_tag").show();
                }
            }
        } catch (Throwable e) {
            Log.e(logTag, "selectTab: ", e);
        }
    }

    public final void ensureCommunityExtracted() {
        // Extracts the bundled community.7z into the home HTML folder when the marker file
        // community/index.html.22 is absent, deleting the old community folder first; while the
        // marker exists the call does nothing.
        try {
            String readDire = AppConstants.downloadHomeHtml;
            String community = readDire + "/community/index.html";
            File versionMarker = new File(community + ".22");
            if (!versionMarker.exists()) {
                File community_file = new File(readDire + "/community/");
                FileUtil.deleteFolder(community_file);
                Z7ExtractFile.extractAsset(hostActivity, "community.7z", readDire);
            }
        } catch (Throwable e) {
            Log.e(logTag, "checkAndGenCommunity: ", e);
        }
    }


    public final void fetchVideoTops() {
        // Keeps the cached video tops only when the server version is newer, storing the version
        // narrowed to int and the items as JSON.
        try {
            HttpConnect connect = new HttpConnect(this, false);
            connect.enqueue(new UserRequestHelper()
                    .buildVideoTopsRequest(PersonPre.getViedoTopVersion()), new HttpCallBackBean<VideoTopDto>(VideoTopDto.class) {

                @Override
                public void onDataReceived(String url, VideoTopDto data) {
                    if (data.getVersion() > PersonPre.getViedoTopVersion()) {
                        PersonPre.saveVideoTopVersion((int) data.getVersion());
                        PersonPre.saveVideoTopData(gsonOf(MainActivity.this).toJson(data.getItem()));
                    }
                }
            });
        } catch (Throwable e) {
            Log.e(logTag, "getVideoTopsDate: ", e);
        }
    }


    public void setVoicePlaying(boolean isInitDone) {
        // Stores into isInitDone; showFloatVoiceWindow sets it to false after building the button.
        this.isInitDone = isInitDone;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(DownEventDto event) {
        // A finished download is removed by its id from both of ZBCache's load and cancel records;
        // unfinished events change nothing.
        if (event.isHasDone()) {
            ZBCache.removeLoad(event.getId());
            ZBCache.removeCancel(event.getId());
        }
    }

    @ViewInject(R.id.layout_body_bg)
    public LinearLayout bodyBgLayout;
    public boolean exchangeNoticeClosable;
    /**
     * Replaced in initMobPush with a Handler whose callback sends message 1 on to
     * handlePushMessage.
     */
    public Handler bannerHandler = new Handler();
    /**
     * Text looked up in the dictionary panel; showDictionaryPanel sets it and initDragView reads
     * it.
     */
    public String searchMessage;
    public boolean floatInitialized;
    public FrameLayout exchangeContainer;
    /**
     * Set by checkAppUpdate; checkDownloadStatus downloads from it.
     */
    public String downloadUrl;
    /**
     * Set by checkAppUpdate; the downloaded APK file name and showInstallDialog's lookup both use
     * it.
     */
    public String apkVersionName;
    public TextView accountLoginText;

    /**
     * Set when the drag panel's title opens the catalog; onActivityResult request 1034 checks it
     * and clears it.
     */
    public boolean catalogOpened;
    /**
     * Cleared by downloadUpdate when a download starts and set by setUpdateChecking; isDownloading
     * and isFlagEnabled return it.
     */
    public boolean flagEnabled;
    public int screenOrientation;
    public ImageView toolbarIcon;
    /**
     * Progress dialog built by showDownloadDialog; the APK downloads update it and downloadUpdate
     * dismisses it when it is showing.
     */
    public ProgressDialog downloadDialog;
    /**
     * Notices counted as read here by the two delete calls; updateNoticeBadge subtracts it from
     * unreadNoticeCount.
     */
    public int readNoticeCount;
    public int unreadNoticeCount;
    /**
     * Countdown value of the exchange notice's confirm button, reset to 5 each time the notice is
     * built.
     */
    public int count;

    public final void checkNotificationPermission() {
        // With notifications off, asks again only after an interval of days since the last prompt:
        // 90 when getOpen90Day is set, else 7. Example: last prompt on epoch day 100, today 107,
        // interval 7 gives 7 >= 7, so day 107 is saved and the prompt runs. From API 33 it
        // requests POST_NOTIFICATIONS with code 123214, handled in onRequestPermissionsResult;
        // earlier versions show PushDialog straight away.
        boolean notificationsEnabled;
        try {
            notificationsEnabled = NotificationManagerCompat.from(hostActivity).areNotificationsEnabled();
        } catch (Exception e) {
            e.printStackTrace();
            // If the check itself throws, notifications count as enabled and no prompt appears.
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
                if (Build.VERSION.SDK_INT >= 33) {
                    requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 123214);
                } else {
                    new PushDialog(hostActivity).show();
                }
            }
        }
    }

    public final Map<String, VoiceListItemDto> getAllVoiceItems() {
        // Prefers voiceListMap, then voiceItemMap, and falls back to a new empty map, so callers
        // can iterate the result without a null check.
        if (voiceListMap != null && !voiceListMap.isEmpty()) return voiceListMap;
        if (voiceItemMap != null && !voiceItemMap.isEmpty()) return voiceItemMap;
        return new HashMap<>();
    }

    public void refreshHomeView() {
        otherHomeFragment.refreshHomeViews();
    }

    public final void checkAppUpdate() {
        // For a server code above the installed one, stores appVersion and builds, without
        // showing, updateDialog. An ltcode above the installed code switches the type and intros
        // to the lt fields: installed 120, code 130, ltcode 125 uses lttype, while ltcode 110 uses
        // type. An update type of 0 stops before any prompt, and a code equal to the ignored one
        // sets isNewApp and returns.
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
                    // Target 0 later makes the dialog's confirm button download in the app; other
                    // targets make it open getHost in a browser.
                    int target = appVersionOf(MainActivity.this).getTarget();
                    // a newer "lt" version brings its own update type and intro
                    boolean useLtVersion = response.getData().getLtcode() > versionCode;
                    AppVersionDto data = response.getData();
                    int updateType = useLtVersion ? data.getLttype() : data.getType();
                    if (updateType == 0) {
                        return;
                    }
                    setHasNewVersion(MainActivity.this, true);
                    // Applanguage is a string resource, so the intro language follows the app's
                    // resource locale; the four checks compare against distinct values, so at most
                    // one matches.
                    String language = MainActivity.this.getString(R.string.Applanguage);
                    String intro = "";
                    try {
                        LanguageBackDto intros = useLtVersion
                                ? appVersionOf(MainActivity.this).getLtintros()
                                : appVersionOf(MainActivity.this).getIntros();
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
                    // A language without a translated intro, or a missing intros object caught
                    // above, falls back to the plain intro.
                    if (TextUtils.isEmpty(intro)) {
                        intro = useLtVersion
                                ? appVersionOf(MainActivity.this).getLtintro()
                                : appVersionOf(MainActivity.this).getIntro();
                    }
                    invokeShowUpdateDialog(MainActivity.this, response, intro);
                    // Kept for checkDownloadStatus and for the APK file name that
                    // showInstallDialog looks for.
                    downloadUrl = response.getData().getDownUrl();
                    apkVersionName = response.getData().getVersion();
                    if (updateType > 0) {
                        if (target == 0) {
                            // With target 0, an APK already in the download folder goes straight
                            // to the update dialog. Otherwise it downloads silently only on Wi-Fi
                            // with auto-load on. Any other target shows the dialog built by
                            // buildUpdateDialog above.
                            if (new File(MyApp.getStoragePath() + "/bibleVipUpdate" + apkVersionName + ".apk").exists()) {
                                otherHomeFragmentOf(MainActivity.this).showPayNotice(null);
                            } else if (Tools.isWifiConnected(hostActivityOf(MainActivity.this))
                                    && PersonPre.getWifiAutoLoad()) {
                                downloadUpdate(response.getData());
                            } else {
                                otherHomeFragmentOf(MainActivity.this).showPayNotice(null);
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
        // Replaces AppConstants.appBaseHost only with a non-empty answer; failures keep the
        // current host and are logged.
        try {
            new HttpConnect(this, false).enqueue(new UserRequestHelper().buildWebsiteRequest("1"), new HttpCallBase() {
                @Override
                public void onResult(String s, String appBaseHost) {
                    if (appBaseHost != null && !appBaseHost.isEmpty()) {
                        AppConstants.appBaseHost = appBaseHost;
                    }
                }

                @Override
                public void onFailure(String s) {
                    Log.e(logTagOf(MainActivity.this), "getWebsite() onFailure: " + s);
                }
            });
        } catch (Throwable e) {
            Log.e(logTag, "getWebsite: ", e);
        }
    }

    public void setCatalogOpened(boolean catalogOpened) {
        this.catalogOpened = catalogOpened;
    }

    public final void checkUrl() {
        // Pings the server with the device UUID, a200 for a pad or a100 otherwise, and a client
        // version built as versionName + "/a/b", with "j" in place of "b" in easy-read mode. An
        // error stores today's epoch day on the first failure; once more than 6 days have passed
        // since then, checkOtherHost2 looks for a spare host. Example: first failure on day 200, a
        // failure on day 207 gives 7 > 6. A success resets the day to -1.
        try {
            if (Tools.isNetworkAvailable(this)) {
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
                            checkOtherHost2();
                        }
                    }

                    @Override
                    public void onStarted() {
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
        // Hiding calls restoreHomeDrawer before the tabs disappear. Showing also leaves home page mode
        // and sets drawer lock mode 1.
        if (hidden) {
            restoreHomeDrawer();
            tabContainer.setVisibility(View.GONE);
        } else {
            tabContainer.setVisibility(View.VISIBLE);
            drawerLayout.setHomePage(false);
            // Lock mode 1 is DrawerLayout.LOCK_MODE_LOCKED_CLOSED, the same value setHomePageMode
            // and showSearchResult pass.
            drawerLayout.setDrawerLockMode(1);
        }
    }

    public final void loadReadCount() {
        // Saves the server's read time and chapter count into PersonalPre, where getTotalReadTime
        // and shouldShowNotice read them, then refreshes the signed-in mine view.
        UserHttpHelper.getInstace(this).getReadCount(PersonPre.getUserID(), PersonPre.getUserToken(),
                new BaseHttpCallBack<ReadCountResponse>(ReadCountResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object result, ReadCountResponse httpResponseBase) {
                if (httpResponseBase.getData() != null) {
                    PersonalPre.saveReadAllTime(httpResponseBase.getData().getReadTime());
                    PersonalPre.saveReadCount(httpResponseBase.getData().getChapter());
                    mineFragment.refreshLoggedInView();
                }
            }
        });
    }

    public void setHomePageMode(boolean isHome) {
        // Both branches add the keep-screen-on flag when that preference is on; only leaving home
        // locks the drawer closed. Within this class the flag is cleared only by the "screen"
        // event.
        if (isHome) {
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
        // Signs out any earlier session, then builds a request for Google ID tokens from any
        // account on the device with auto-select on; startOneTapSignIn sends it and
        // onActivityResult reads the answer as request 901.
        signInClient = Identity.getSignInClient(this);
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
        // The count is kept as unreadNoticeCount so updateNoticeBadge can later subtract the
        // notices read here.
        unreadNoticeCount = messageCount;
        if (messageCount > 0) {
            noticeShow.setVisibility(View.VISIBLE);
        } else {
            noticeShow.setVisibility(View.GONE);
        }
    }

    /**
     * Kept so onDestroy can remove exactly this receiver.
     */
    private MobPushReceiver pushReceiver;
    /**
     * Kept so onDestroy can unregister the callback that initWidget registered.
     */
    private NetworkCallbackImpl networkCallback;

    public final void initMobPush() {
        // Registers push callbacks only in the app's main process, judged by comparing the current
        // process name with the package name. Opening a notification forwards its pushData extra
        // as message 1 to bannerHandler, whose callback passes it to handlePushMessage.
        String currentProcessName = UIUtils.getProcessName(this);
        if (getPackageName().equals(currentProcessName)) {
            MobPush.addPushReceiver(pushReceiver = new MobPushReceiver() {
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
                    msg.obj = mobPushNotifyMessage.getExtrasMap().get("pushData");
                    // bannerHandler is read when the callback fires, so it reaches the Handler
                    // assigned below rather than the field's initial plain Handler.
                    bannerHandler.sendMessage(msg);
                }


                @Override
                public void onTagsCallback(Context context, String[] tags, int operation, int errorCode) {
                    System.out.println("onTagsCallback:" + operation + "  " + errorCode);
                }

                @Override
                public void onAliasCallback(Context context, String alias, int operation, int errorCode) {
                    System.out.println("onAliasCallback:" + alias + "  " + operation + "  " + errorCode);
                }
            });

            bannerHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (msg.what == 1) {
                        System.out.println("Callback Data:" + msg.obj);
                        handlePushMessage(msg.obj.toString());
                    }
                    // Returning false lets the Handler's own handleMessage run too, which in a
                    // plain Handler does nothing.
                    return false;
                }
            });

        }
    }

    public void checkExchangeTab() {
        // Only hides: a signed-in user leaves the tab's visibility as it was.
        if (TextUtils.isEmpty(PersonPre.getUserID())) {
            tabExchange.setVisibility(View.GONE);
        }
    }

    public final void putVoiceItems(List<VoiceListItemDto> list) {
        // Creates voiceItemMap on first use; entries with a non-zero shows value are skipped, and
        // a repeated id replaces the earlier entry.
        if (voiceItemMap == null) {
            voiceItemMap = new HashMap<>();
        }
        for (VoiceListItemDto item : list) {
            if (item.getShows() == 0) {
                voiceItemMap.put(item.getId(), item);
            }
        }
    }

    public final void deleteCommentNotice(long noticeId, boolean reloadOnSuccess) {
        // Acknowledges comment notices up to noticeId on the server. fetchCommentNotice passes
        // true after a page of 50 or more so the loop fetches again; a shorter page passes false
        // and counts one notice as read locally first. Example: pages of 50 then 12 give
        // delete(true), fetch, delete(false), leaving readNoticeCount one higher.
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
                    fetchCommentNotice();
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
        // Uses the search engine name as the show-all text and the chosen dictionary's short name
        // as the panel title, falling back to an empty title when the lookup throws.
        dragShowAll.setText(PersonPre.getSearchEngine());
        dragShowAll.setVisibility(View.VISIBLE);
        String nameMin;
        try {
            nameMin = DictionaryListDao.getInstance().findData(PersonPre.getDictionaryRead()).getNameMin();
        } catch (Exception e) {
            e.printStackTrace();
            nameMin = "";
        }
        dragTitle.setText(nameMin);
        dictionaryView.setSerMessage(searchMessage);
    }

    public final void showDownloadDialog() {
        // Dark mode passes theme 2, ProgressDialog.THEME_HOLO_DARK. A max of 100 matches the
        // percentages that downloadUpdateApk and downloadUpdate report, and appVersion must
        // already have been set by checkAppUpdate.
        if (PersonPre.getDark()) {
            downloadDialog = new ProgressDialog(this, 2);
        } else {
            downloadDialog = new ProgressDialog(this);
        }
        downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downloadDialog.setCancelable(false);
        downloadDialog.setCanceledOnTouchOutside(false);
        downloadDialog.setMax(100);
        downloadDialog.setMessage(getString(R.string.loading_now));
        int versionCode = getPackageInfo().versionCode;
        boolean useLtVersion = appVersion.getLtcode() > versionCode;
        int updateType = useLtVersion ? appVersion.getLttype() : appVersion.getType();
        // type 2 updates cannot continue in the background
        if (updateType != 2) {
            // The positive button only dismisses the dialog; nothing here cancels the running
            // download.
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
                    loadExchangeNotices();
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
        // Downloads all punch-clock records (the -1 arguments) and replaces the saved set in
        // PersonalPre with one entry per book and chapter per punch date; errors and failures
        // leave the saved set unchanged.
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
                    for (CardDataDto card : httpResponseBase.getData()) {
                        for (CardBodyDto body : card.getBody()) {
                            // For example, bid 43, cid 3 and punch date D give "43%3%D"; a second
                            // body with the same values adds nothing to the set.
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
        // Built only for a signed-in user whose identify status is below 3 and who has not
        // confirmed it before. The dialog cannot be cancelled by back or by outside touches, so
        // the countdown below gates the only way to close it.
        if (!TextUtils.isEmpty(PersonPre.getUserID()) && PersonalPre.getIdentifyStatus() < 3
                && !PersonPre.isExchangeNoticeHasShow()) {
            exchangeNoticeClosable = false;
            exchangeNoticeDialog = new AlertDialog.Builder(this, R.style.pay_success_dialog).create();
            exchangeNoticeDialog.setCanceledOnTouchOutside(false);
            exchangeNoticeDialog.setCancelable(false);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_exchange_notice, null);
            SkinManager.getInstance().injectSkin(view);
            iKnowButton = (TextView) view.findViewById(R.id.i_know_notice);
            iKnowButton.setOnClickListener(v -> onExchangeNoticeConfirm(v));
            exchangeNoticeDialog.setView(view);
            exchangeNoticeDialog.show();
            // The first tick runs at once and shows 5. Each tick shows count and then lowers it,
            // so the sixth tick, about five seconds in, briefly shows 0 and then reaches -1. Only
            // then do the label reset, the colour change and closing become possible, and the
            // timer stops; a tick already queued on a busy UI thread resets the label again.
            count = 5;
            // Timer ticks run on the timer's own thread, so each tick moves its view changes onto
            // the UI thread.
            Timer timer = new Timer();
            // count down once a second before the notice can be confirmed
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(() -> {
                    iKnowButton.setText(String.format("%s(%ss)",
                            getString(R.string.i_know_that), count));
                    if (--count < 0) {
                        iKnowButton.setText(getString(R.string.i_know_that));
                        iKnowButton.setTextColor(ContextCompat.getColor(MainActivity.this,
                                PersonPre.getDark() ? R.color.bible_color_dark
                                        : UIUtils.getColorId(MainActivity.this, "bible_color_" + PersonPre.getStyleColor())));
                        setExchangeNoticeChecked(MainActivity.this, true);
                        timer.cancel();
                    }
                    });
                }
            }, 0L, 1000L);
        }
    }

    public TextView weChatShareView;
    @ViewInject(R.id.layout_body_bg)
    public LinearLayout layoutBodyBg;
    public boolean compactLayout = false;
    public int floatWindowY;
    public boolean optionFlag;
    public long lastActionTime;

    public void showShareOptions() {
        // Shows the login chooser built by showLoginDialog, setting its WeChat row at once and its
        // QQ row when the asynchronous install check answers; an exception from show is only
        // printed.
        if (JudgeUtils.isWeixinAvilible(this)) {
            weChatLogin.setVisibility(View.VISIBLE);
        } else {
            weChatLogin.setVisibility(View.GONE);
        }
        JudgeUtils.isQQClientAvailable(this,new JudgeUtils.QQInstalledListener(){
                    @Override
                    public void onInstalled(boolean isInstalled) {
                        if (isInstalled){
                            qqLogin.setVisibility(View.VISIBLE);
                        }else{
                            qqLogin.setVisibility(View.GONE);
                        }

                    }
        });


        try {
            if (!exitDialog.isShowing()){
                exitDialog.show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * 备用 地址
     */
    public final void checkOtherHost2() {
            // First spare-host lookup; an error falls through to checkOtherHost3. Type 0 saves
            // andurl as both the other and the spare host and resets both failure markers to -1;
            // any other type shows the intro with a confirm button that opens andurl in a browser.
            UserHttpHelper.getInstace(MainActivity.this).getOtherHost2(new BaseHttpCallBack<SpareHostResponse>(SpareHostResponse.class, this) {

                @Override
                public void onError(Throwable error, boolean b) {
                    super.onError(error, b);
                    checkOtherHost3();
                }

                @Override
                public void onResultSuccess(Object t, SpareHostResponse d) {
                    if (d.getData().getType() == 0) {
                        URLPre.saveFailedTime(-1);
                        URLPre.saveFailDateTime(-1);
                        URLPre.saveOtherHost(d.getData().getAndurl());
                        URLPre.saveSpareHost(d.getData().getAndurl());
                    } else {
                        DialogHelper.showConfirmDialog(MainActivity.this,
                                d.getData().getIntro(), getString(R.string.confirm),
                                (dialog, which) ->
                                {
                                    Uri uri = Uri.parse(d.getData().getAndurl());
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(intent);

                                });
                    }
                }
            });
    }

    public final void checkCommunityVersion() {
        // With nothing stored, the response is saved, the bundled asset extracted, and a download
        // starts if nativeCode is below code. Otherwise a download starts only when the new code
        // beats the stored one and the installed version code lies in gte..lte inclusive: old 5,
        // new 6, gte 100, lte 200, installed 150 updates; installed 90 does not. Request failures
        // and enqueue errors fall back to updateExchangeData with what is stored.
        try {
            HttpConnect conn = new HttpConnect(this, false);
            UserRequestHelper helper = new UserRequestHelper();
            conn.enqueue(helper.buildCommunityVersionRequest(), new HttpCallBackBean<ExchangeVersionDto>(ExchangeVersionDto.class) {
                @Override
                public void onDataReceived(String result, ExchangeVersionDto data) {
                    try {

                        if (TextUtils.isEmpty(PersonPre.getExchangeVersionData())) {
                            PersonPre.saveExchangeVersionData(gsonOf(MainActivity.this).toJson(data));
                                    Z7ExtractFile.extractAsset(hostActivityOf(MainActivity.this), "community.7z", AppConstants.downloadHomeHtml);

                            long versionCode = data.getCode();
                            int nativeCode = data.getNativeCode();

                            if (nativeCode < versionCode) {
                                updateExchangeData();
                            }
                        } else {
                            // The comparison checks the stored code against the new response's
                            // code, within the new response's gte/lte range.
                            ExchangeVersionDto oldData = gsonOf(MainActivity.this).
                                    fromJson(PersonPre.getExchangeVersionData(), ExchangeVersionDto.class);
                            long oldVersionCode = oldData.getCode();
                            long newVersionCode = data.getCode();
                            long gte = data.getGte();
                            long lte = data.getLte();


                            long nowVersionCode = MainActivity.this.getPackageInfo().versionCode;
                            if (oldVersionCode < newVersionCode
                                    && nowVersionCode >= gte && nowVersionCode <= lte
                            ) {
                                PersonPre.saveExchangeVersionData(gsonOf(MainActivity.this).toJson(data));
                                updateExchangeData();
                            }
                        }
                    } catch (Throwable e) {
                        Log.e(logTagOf(MainActivity.this), "initCommunity->response: ", e);
                    }
                }

                @Override
                public void onFailure(String message) {
                    super.onFailure(message);
                    Log.e(logTagOf(MainActivity.this), "getCommunityVersion->onFailure: " + message);
                    updateExchangeData();
                }
            });
        } catch (Throwable e) {
            Log.e(logTag, "getCommunityVersion: ", e);
            updateExchangeData();
        }
    }

    public final String favoriteKey = "favorite_food";

    public void showFloatVoiceWindow() {
        // Builds the floating voice button once: it needs overlay permission and a bound read
        // service, and returns while a button tagged voice_tag exists. Its icon shows the current
        // voice, a tap opens VoiceLongActivity or posts voice_log_open from the function web
        // screens, and the play indicator shows while StarrySky is playing or the read state is 2.
        if (!PermissionUtil.hasPermissionOnActivityResult(this)){
            return;
        }

        if (voiceReadBinder == null){
            return;
        }

        if (FloatWindow.get( "voice_tag") != null) {
            //如果已存在的话，不再进行重建
        } else {
            View layoutView = LayoutInflater.from(this).inflate(R.layout.float_voice, null);
            if (voiceReadBinder != null) {

                if (voiceReadBinder.getCurrentVoice() != null) {
                    GlideHelper.showCircleImg(voiceReadBinder.getCurrentVoice().getIcon(), layoutView.findViewById(R.id.float_voice_icon));

                }
            }
            if (PersonPre.getDark()) {
                layoutView.findViewById(R.id.float_voice_back).setBackgroundResource(R.drawable.voice_float_circle_dark);
            }

            layoutView.setOnClickListener(view -> {
                if (!(AppManager.getAppManager().currentActivity() instanceof FunctionWebActivity)
                        && !(AppManager.getAppManager().currentActivity() instanceof FunctionOtherWebActivity)) {
                    VoiceLongActivity.start(MainActivity.this
                            , FloatWindow.get( "voice_tag").getY(),
                            FloatWindow.get( "voice_tag").getX() < DensityUtil.getScreenWidth() / 2);
                } else {
                    EventBus.getDefault().post(new MessageEvent("voice_log_open"));
                }
            });
            ImageView imageView = layoutView.findViewById(R.id.play_statue);
            // The play_statue drawable must be an AnimationDrawable for this cast to succeed.
            AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
            animationDrawable.start();

            if (StarrySky.with().isPlaying()) {
                //播音中
                if (voiceReadBinder != null) {
                    if (voiceReadBinder.getCurrentVoice() != null) {
                        GlideHelper.showCircleImg(voiceReadBinder.getCurrentVoice().getIcon(), layoutView.findViewById(R.id.float_voice_icon));
                    }
                }
                if (PersonPre.getDark()) {
                    layoutView.findViewById(R.id.float_voice_back).setBackgroundResource(R.drawable.voice_float_circle_dark);
                }

                layoutView.findViewById(R.id.play_statue).setVisibility(View.VISIBLE);
                layoutView.findViewById(R.id.stop_statue).setVisibility(View.GONE);

            } else {
                // 2: 暂停状态
                if (voiceReadBinder.getPlayState() == 2) {
                    layoutView.findViewById(R.id.play_statue).setVisibility(View.VISIBLE);
                    layoutView.findViewById(R.id.stop_statue).setVisibility(View.GONE);
                } else {
                    layoutView.findViewById(R.id.play_statue).setVisibility(View.GONE);
                    layoutView.findViewById(R.id.stop_statue).setVisibility(View.VISIBLE);
                }
            }

            // Uses the same size, offsets and screen filter as the button built in
            // VoiceConnection; floatWindowX and floatWindowY hold the screen width and height for
            // the current orientation.
            FloatWindow.with(getApplicationContext()).setView(layoutView)
                    .setWidth(DensityUtil.dip2px(44))
                    .setHeight(DensityUtil.dip2px(44))
                    .setDesktopShow(true)
                    .setTag( "voice_tag")
                    .setX(floatWindowX - DensityUtil.dip2px(isLandscape ? 14 : 44))
                    .setY(floatWindowY - DensityUtil.dip2px(isLandscape ? 125 : 95))
                    .setFilter(false, VoiceReadActivity.class,
                            VoiceLongActivity.class, VoiceReadSetActivity.class,
                            VoiceSearchActivity.class, VoiceManagerActivity.class,
                            VoiceDetailActivity.class, VoiceDetailIntroActivity.class,
                            VoiceRecordActivity.class, VoiceSearchResultActivity.class, SearchActivity.class)

                    .setPermissionListener(new PermissionListener() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onFail() {
                        }
                    })
                    .setViewStateListener(new ViewStateListener() {
                        @Override
                        public void onPositionUpdate(int x, int y) {


                        }

                        // A button that appears while the read service has no current voice is
                        // removed straight away.
                        @Override
                        public void onShow() {
                            if (MainActivity.voiceReadBinderOf(MainActivity.this) != null) {
                                if (MainActivity.voiceReadBinderOf(MainActivity.this).getCurrentVoice() == null) {
                                    //没有播音，则移除
                                    if (FloatWindow.get( "voice_tag") != null) {
                                        FloatWindow.destroy("voice_tag");
                                    }
                                }
                            }

                        }

                        @Override
                        public void onHide() {
                        }

                        @Override
                        public void onDismiss() {

                        }

                        @Override
                        public void onMoveAnimStart() {
                        }

                        // After a drag, y is clamped to at least 20 px and at most the screen
                        // height minus 60dp; on a 2340 px screen at density 3 the ceiling is 2340
                        // - 180 = 2160.
                        @Override
                        public void onMoveAnimEnd() {
                            try {
                                if (FloatWindow.get( "voice_tag") != null) {
                                    if (FloatWindow.get( "voice_tag").getY() < 20) {
                                        FloatWindow.get( "voice_tag").updateY(20);
                                    } else if (FloatWindow.get( "voice_tag").getY() >
                                            DensityUtil.getScreenHeight() - DensityUtil.dip2px(60)) {
                                        FloatWindow.get( "voice_tag").updateY(DensityUtil.getScreenHeight() - DensityUtil.dip2px(60));
                                    }
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onBackToDesktop() {

                        }
                    })
                    .build();
            // isInitDone is reset through setVoicePlaying once the window has been built.
            setVoicePlaying(false);
        }
    }


    /**
     * 备用 地址
     */
    public final void checkOtherHost3() {
        // Last spare-host lookup, reached from checkOtherHost2's error path. The same type 0 and
        // dialog rules apply, and its own error only runs the base handler.
        UserHttpHelper.getInstace(MainActivity.this).getOtherHost3(new BaseHttpCallBack<SpareHostResponse>(SpareHostResponse.class, this) {
            @Override
            public void onError(Throwable error, boolean b) {
                super.onError(error, b);

            }

            @Override
            public void onResultSuccess(Object t, SpareHostResponse d) {
                if (d.getData().getType() == 0) {
                    URLPre.saveFailedTime(-1);
                    URLPre.saveFailDateTime(-1);
                    URLPre.saveOtherHost(d.getData().getAndurl());
                    URLPre.saveSpareHost(d.getData().getAndurl());
                } else {
                    DialogHelper.showConfirmDialog(MainActivity.this,
                            d.getData().getIntro(), getString(R.string.confirm),
                            (dialog, which) ->
                            {
                                Uri uri = Uri.parse(d.getData().getAndurl());
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);

                            });
                }
            }
        });
    }

    /**
     * 获取捐赠地址
     */
    public final void loadDonateHost() {
        // Sets BaseApi.donateHost from a non-empty answer and then runs checkPayInfo. A failed
        // request or an enqueue error runs checkPayInfo with the current host, while an empty
        // answer runs neither.
        try {
            HttpConnect conn = new HttpConnect(this, false);
            UserRequestHelper helper = new UserRequestHelper();
            conn.enqueue(helper.buildDonateRequest(), new HttpCallBase() {
                @Override
                public void onResult(String url, String positon) {
                    if (!TextUtils.isEmpty(positon)) {
                        BaseApi.donateHost = positon;
                        checkPayInfo();
                    }

                }

                @Override
                public void onFailure(String error) {
                    checkPayInfo();
                }
            });
        } catch (Throwable e) {
            checkPayInfo();
        }
    }


    /**
     * 判断公告是否满足阅读等级和系统版本的显示条件
     */
    public final boolean shouldShowNotice(int osVersion, int checkLevel, SystemNoticeItemV2Dto dto) {
        boolean show = true;
        // checkLevel is the notice list version from loadSystemNotices and osVersion the app's
        // version code; a checkLevel of 0 hides every notice.
        if (checkLevel != 0) {
            // Read level is read time divided by 10000, taking for a signed-in user the larger of
            // the local time and the server's two values: 250000 gives level 25, which hides a
            // level 30 notice and shows a level 20 one. aosgt and aoslt are exclusive bounds on
            // the version, each ignored when 0, and os values above 1 are refused.
            long readLevel = !TextUtils.isEmpty(PersonPre.getUserID())
                    ? Math.max(PersonPre.getReadTime(), PersonalPre.getReadTime() + PersonalPre.getReadAllTime())
                    / 10000L : PersonPre.getReadTime() / 10000L;
            if ((dto.getLevel() == 0 || dto.getLevel() <= readLevel) && dto.getOs() <= 1
                    && (dto.getAosgt() == 0 || osVersion > dto.getAosgt())
                    && (dto.getAoslt() == 0 || osVersion < dto.getAoslt())) {
                return show;
            }
        }
        return false;
    }


    @ViewInject(R.id.img_drag_back)
    public ImageView dragBackIcon;

    public void hideDragLayout() {
        // The back icon is hidden every time; the panel itself is closed and its dictionary views
        // torn down only when it is visible.
        dragBackIcon.setVisibility(View.GONE);
        if (dragLayout.getVisibility() == View.VISIBLE) {
            dragLayout.animateClose();
            dragLayout.setVisibility(View.GONE);
            dictionaryView.destroyViews();
        }
    }

    public void showBibleLinks(BibleLinkEntity bibleLinkEntity) {
        // Fills the drag panel with the verses of a Bible link. A tap on the title opens the
        // catalog in the saved style with confirmation and sets catalogOpened, so request 1034 in
        // onActivityResult turns the chosen verses into a new link; style 0 also turns the
        // appendix off. Underlined words open the dictionary panel and nested links replace the
        // panel's content.
        dragLayout.setShow(true);
        dragTitle.setOnClickListener(v -> {
            catalogOpened = true;
            int type = 1;
            switch (PersonPre.getHomeCatalogStyle()) {
                case 0:
                    type = 2;
                    ZBCache.setShowFulu(false);
                    HomeCatalogClassicActivity.startCatalogWithFlag(hostActivityOf(this),
                            PersonPre.getReadingBibleId(), true);
                    break;
                case 1:
                    type = 3;
                    HomeCatalogSingleHandActivity.launchWithBibleAndConfirm(hostActivityOf(this)
                            , PersonPre.getReadingBibleId(), true);
                    break;
                case 2:
                    type = 1;
                    HomeCatalogTraditionalActivity.launchWithConfirm(hostActivityOf(this), PersonPre.getReadingBibleId(), true);
                    break;
            }
            // The logged style number differs from the catalog style preference: preference 0 logs
            // 2, 1 logs 3 and 2 logs 1.
            FirebaseUtils firebaseUtils = new FirebaseUtils(hostActivityOf(this));
            firebaseUtils.getBundle().putString("from", "3");
            firebaseUtils.getBundle().putString("style", type + "");
            firebaseUtils.doLogEvent("page_catalog");
        });
        dragLayout.setVisibility(View.VISIBLE);

        contentList.setVisibility(View.VISIBLE);
        dictionaryView.setVisibility(View.GONE);
        bibleLinkAdapter = new BibleLinkAdapter(hostActivity, PersonPre.getReadingBibleId(), bibleLinkEntity.getDtos());
        bibleLinkAdapter.setClickListener(new BibleUiTools.BibleClickListener() {
            @Override
            public void onVerseLongClick(BibleReadEntity entry, String title) {

            }

            @Override
            public void onVerseClick(BibleReadEntity entry, String title) {

            }

            @Override
            public void onUnderlineClick(UnderlineEntity content) {
                showDictionaryPanel(content);
            }

            @Override
            public void onLinkClick(BibleLinkEntity entity) {
                showBibleLinks(entity);
            }
        });

        contentList.setAdapter(bibleLinkAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(hostActivity);
        contentList.setLayoutManager(layoutManager);
        // "{{}}" markers are removed, and a title longer than 19 characters is cut to its first 19
        // plus "...", so a 25-character title shows 19 characters and the dots.
        String readTitle = bibleLinkEntity.getMsg().replace("{{}}", "");
        if (readTitle.length() > 19) {
            dragTitle.setText(readTitle.substring(0, 19) + "...");
        } else {
            dragTitle.setText(readTitle);
        }
        dragShowAll.setText(getText(R.string.show_all));
        dragShowAll.setVisibility(View.VISIBLE);

        // With no verses to show, the panel closes again right away.
        if (bibleLinkAdapter.getItemCount() == 0) {
            hideDragLayout();
        }

    }


    public final void openVoiceCatalog(VoiceListItemDto v, final int extra, final int blockIndex) {
        // Fetches the voice's catalog, saves it as <id>_catalog.json through FileUtil and records
        // its version, then opens VoiceReadActivity: alto_play voices start at time 0 in mode 2,
        // others use the plain start. extra is the book and blockIndex the chapter.
        String voiceId = v.getId();
        UserHttpHelper.getInstace(this).getVoiceCatalog(voiceId, new BaseHttpCallBack<VoiceCatalogResponse>(VoiceCatalogResponse.class, this) {
            @Override
            public void onResultSuccess(Object t, VoiceCatalogResponse d) {
                FileUtil.saveLargeTxt(gsonOf(MainActivity.this).toJson(d.getData().getBody()), "/" + voiceId + "_catalog.json");
                PersonPre.saveVoiceCatalogVersion(v.getId(), d.getData().getVersions());

                if (v.getAname().equals(getString(R.string.alto_play))) {
                    VoiceReadActivity.startVoiceReadWithTime(MainActivity.this, v, extra, blockIndex, 0, 2);
                } else {
                    VoiceReadActivity.startVoiceRead(MainActivity.this, v, extra, blockIndex);
                }
                enterPendingLeftAnim();

            }

        });
    }

    /**
     * Page counter for loadBibleNotePage; syncBibleNotes resets it to 0 before requesting the
     * first extra page.
     */
    public int floatBaseY;

    /**
     * Install dialog built by showUpdateDialog; showInstallDialog reuses it when it already
     * exists.
     */
    public AlertDialog alertDialog2;


    public final void syncUserData(boolean push) {
        // push true uploads local highlights, labels and notes; each upload answered with 1 clears
        // those local copies, and highlights and labels are then downloaded again. Labels and
        // notes get new ids from NumSetUtils.id(user id, time) before upload, and notes are also
        // saved locally under the new ids. push false only downloads highlights, notes and labels.
        if (push) {
            UserHttpHelper.getInstace(this).addFavorMore(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(highLightDao.getHighFavor()), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {

                @Override
                public void onStarted() {
                    setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onResultSuccess(Object tag, CommonResponse resInfo) {
                    if (resInfo.getData() == 1) {
                        highLightDaoOf(MainActivity.this).clearHigh();
                        loadFavorLabels();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                }
            });
            List<LabelDto> labelDtoList = highLightDao.getLabelList("");
            for (int i = 0; i < labelDtoList.size(); i++) {
                LabelDto dto = labelDtoList.get(i);
                dto.setId(NumSetUtils.id(PersonPre.getUserID(), dto.getCreateTime()));
                labelDtoList.set(i, dto);
            }
            UserHttpHelper.getInstace(this).addLabelList(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(labelDtoList), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Log.e(toString(), "onError: 1");
                }

                @Override
                public void onStarted() {
                    setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onResultSuccess(Object tag, CommonResponse resInfo) {
                    if (resInfo.getData() == 1) {
                        highLightDaoOf(MainActivity.this).clearLabel("");
                        loadLabels();
                    }
                }
            });
            List<BibleNoteDto> noteDtoList = new ArrayList<>(highLightDao.getNoteList(""));
            for (int i = 0; i < noteDtoList.size(); i++) {
                BibleNoteDto dto = noteDtoList.get(i);
                dto.setId(NumSetUtils.id(PersonPre.getUserID(), dto.getLastTime()));
                noteDtoList.set(i, dto);
                highLightDao.addNote(dto);
            }
            UserHttpHelper.getInstace(this).addBibleNoteList(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(noteDtoList), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Log.e(toString(), "onError: 2");
                }

                @Override
                public void onStarted() {
                    setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onResultSuccess(Object tag, CommonResponse resInfo) {
                    if (resInfo.getData() == 1) {
                        highLightDaoOf(MainActivity.this).clearNote("");
                    }
                }
            });
        } else {
            loadFavorLabels();
            syncBibleNotes();
            loadLabels();
        }
    }


    public final boolean shouldShowPopup(SystemNoticeItemV2Dto data) {
        // Popup 1 shows a notice until loadSystemNotices marks its id; 2 shows at most once per
        // epoch day by comparing with the last popup day; 3 shows every time; any other value
        // never pops up.
        switch (data.getPopup()) {
            case 1:
                return PersonPre.isHomeShowPopupType(data.getId()).equals("");
            case 2:
                return Tools.getNoeEpochDay() > PersonPre.getPopupNpochDay();
            case 3:
                return true;
            default:
                return false;
        }
    }

    public final void loadBibleNotePage(int page) {
        // Loads the next 30 notes. start counts from the first page size: syncBibleNotes gets 30
        // notes and calls with page 30 and floatBaseY 0, so start is 30 and floatBaseY becomes 1;
        // a second full page calls with 30 again, giving 30 + 1 × 30 = 60. A page shorter than 30
        // ends the chain.
        int limt = 30;
        int start = page + floatBaseY * limt;
        floatBaseY += 1;
        UserHttpHelper.getInstace(this).getBilbeNote(PersonPre.getUserID(), PersonPre.getUserToken(), -1L, start, limt, new BaseHttpCallBack<BibleNoteResponse>(BibleNoteResponse.class, this) {

            @Override
            public void onResultSuccess(Object tag, BibleNoteResponse resInfo) {
                if (resInfo.getData() != null) {
                    for (BibleNoteDto dto : resInfo.getData()) {
                        highLightDaoOf(MainActivity.this).addNote(dto);
                    }
                    if (resInfo.getData().size() >= limt) {
                        loadBibleNotePage(resInfo.getData().size());
                    }
                }
            }
        });
    }


    public final void loadSystemNotices() {
        // Deletes all stored system messages, then saves each notice not marked os 2 as a type 5
        // message when shouldShowNotice accepts it. Accepted notices that also pass
        // shouldShowPopup are marked as shown and queued in noticeItems before any dialog appears,
        // and showSystemNotice(0) starts the chain unless the double-click guard trips. A response
        // with data adds one to clickCount toward updateUnReadState's threshold of 5.
        int version = PersonPre.getMessageVersion();
        UserHttpHelper.getInstace(this).getSystemNoticeV2(version, new BaseHttpCallBack<SystemNoticeV2Response>(SystemNoticeV2Response.class, this) {

            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object tag, SystemNoticeV2Response resInfo) {
                ExchangeMessageDao.getInstance(MainActivity.this).deleteAllSystem();
                noticeItems = new ArrayList<>();
                if (resInfo.getData() != null) {
                    for (SystemNoticeItemV2Dto dto : resInfo.getData().getBody()) {
                        if (dto.getOs() != 2) {
                            ExchangeMessageDto data = new ExchangeMessageDto();
                            data.setId(String.valueOf(dto.getId()));
                            data.setType(5);
                            data.setContent(dto.getSummary());
                            data.setBody(dto.getBody());
                            data.setFsum(dto.getTitle());
                            data.setClz(dto.getLevel());
                            data.setUid(DeviceUuidFactory.getInstance(getApplicationContext()).getDeviceUuid());
                            data.setFuname(dto.getLinks());
                            data.setCtime(dto.getPubTime());

                            int os = dto.getOs();
                            int popup = dto.getPopup();
                            int aosg = dto.getAosgt();
                            int aoslt = dto.getAoslt();
                            int type = dto.getType();
                            data.setOs(os);
                            data.setPopup(popup);
                            data.setAosgt(aosg);
                            data.setAoslt(aoslt);
                            data.setMessagetype(type);

                            // The app's version code is passed where shouldShowNotice expects
                            // osVersion.
                            int version = Tools.getVersionCode(hostActivityOf(MainActivity.this));
                            boolean checkSimple = MainActivity.invokeShouldShowNotice(MainActivity.this, version, resInfo.getData().getVersion(), dto);
                            if (checkSimple) {
                                ExchangeMessageDao.getInstance(MainActivity.this).saveOrUpdate(data);
                                ExchangeMessageDao.getInstance(MainActivity.this).findData(data.getId());
                                boolean checkNotice = invokeIsNoticeValid(MainActivity.this, dto);
                                if (checkNotice) {
                                    // Marks are written when a notice is queued, so one skipped by
                                    // the double-click guard is not offered again that day under
                                    // popup 2, or at all under popup 1.
                                    PersonPre.saveHomeShowPopupType(dto.getId(), "1");
                                    PersonPre.savePopupNpochDay(Tools.getNoeEpochDay());
                                    noticeItems.add(dto);
                                }
                            }
                        }
                    }

                    clickCount++;
                    updateUnReadState();
                }
                if (!Tools.isButtonDubleClick()) {
                    showSystemNotice(0);
                }
            }
        });
    }

    public final void showUpdateDialog(File file) {
        // Builds the install dialog for a downloaded APK into alertDialog2 without showing it.
        // Type 2 blocks the back key and makes the cancel button exit the app, and a version intro
        // link appears only for type 1 with an intro URL. The message prefers the en, MM or TW
        // translation and falls back to the plain intro.
        int vercode = getPackageInfo().versionCode;
        boolean updateex = appVersion.getLtcode() > vercode;
        int type = updateex ? appVersion.getLttype() : appVersion.getType();
        String infoUrl = "";
        if (!TextUtils.isEmpty(appVersion.getIntroUrl()) && type == 1) {
            infoUrl = getString(R.string.version_intro);
        }
        alertDialog2 = new AlertDialog.Builder(this, R.style.pay_success_dialog).create();
        if (type == 2) {
            alertDialog2.setCanceledOnTouchOutside(true);
            alertDialog2.setCancelable(false);
        } else {
            alertDialog2.setCanceledOnTouchOutside(false);
        }
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_ios_style, null);

        TextView btnOk = view.findViewById(R.id.confirm_button);
        TextView btnCancel = view.findViewById(R.id.cancel_button);
        TextView titleContent = view.findViewById(R.id.message_title);
        TextView messageContent = view.findViewById(R.id.message_content);
        messageContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        titleContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleContent.setTypeface(Typeface.DEFAULT_BOLD);
        messageContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        TextView bottomItem = view.findViewById(R.id.bottom_item);
        btnOk.setText(getString(R.string.update_with_out_line));
        btnCancel.setText(getString(R.string.now_no_download));

        btnOk.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        titleContent.setText(getString(R.string.wd_app_name) + " " + appVersion.getVersion());
        if (!TextUtils.isEmpty(infoUrl)) {
            bottomItem.setText(infoUrl);
            bottomItem.setVisibility(View.VISIBLE);
        } else {
            bottomItem.setVisibility(View.GONE);
        }

        String lan = getString(R.string.Applanguage);
        LanguageBackDto llag = updateex ? appVersion.getLtintros() : appVersion.getIntros();
        String message = "";
        if ("en".equals(lan)) {
            message = llag.getEN();
        }
        if ("MM".equals(lan)) {
            message = llag.getMM();
        }
        if ("TW".equals(lan)) {
            message = llag.getTW();
        }

        if (TextUtils.isEmpty(message)) {
            if (updateex) {
                message = appVersion.getLtintro();
            } else {
                message = appVersion.getIntro();
            }
        }
        messageContent.setText(message);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                installApk(file);
                alertDialog2.dismiss();
            }
        });
        int finalType = type;
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finalType == 2) {
                    AppManager.getAppManager().AppExit(hostActivityOf(MainActivity.this));
                }
                alertDialog2.dismiss();
            }
        });
        bottomItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PublicWebActivity.startWithHasDown(MainActivity.this, appVersionOf(MainActivity.this).getIntroUrl(), false);
            }
        });
        alertDialog2.setView(view);
    }

    public final void showSystemNotice(int index) {
        // Shows noticeItems[index] unless it has expired; an endtime of null or 0 never expires.
        // Without a poster, a title dialog offers details by type: 0 opens the body in
        // GGWebActivity, 1 opens the link in PublicWebActivity, others hand the link to
        // ACTION_VIEW. Either button then moves to index + 1, so with three items the chain stops
        // after index 2. A poster notice shows the poster layout instead and does not continue the
        // chain.
        if (noticeItems != null && !noticeItems.isEmpty() && index < noticeItems.size()) {
            SystemNoticeItemV2Dto data = noticeItems.get(index);
            long currentTime = System.currentTimeMillis();
            long endTime = data.getEndtime() == null ? 0 : data.getEndtime(); // 毫秒
            if (endTime == 0 || endTime > currentTime) {
                String poster = data.getPoster();
                if (TextUtils.isEmpty(poster)) {
                    DialogHelper.showTitleDialog(hostActivity, data.getTitle(), data.getSummary(), getString(R.string.check_detail), getString(R.string.i_know_that), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (data.getType() == 0) {
                                GGWebActivity.start(MainActivity.this, data.getBody(), data.getTitle());
                            } else if (data.getType() == 1) {
                                PublicWebActivity.startWithHasDown(MainActivity.this, data.getLinks(), false);
                            } else {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                Uri link = Uri.parse(data.getLinks()); // 需要跳转的链接地址
                                intent.setData(link);
                                startActivity(intent);
                            }
                            showSystemNotice(index + 1);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showSystemNotice(index + 1);
                        }
                    }, false);
                } else {
                    layoutPoster.setVisibility(View.VISIBLE);
                    GlideHelper.showImg(hostActivity, poster, posterImage);
                }
            }
        }
    }

    public final void initMobPush2() {
        // Reports privacy consent, logs the registration id and sets the push alias to the user
        // id, or to the device UUID when signed out. initMobPush runs even when one of these
        // throws.
        try {
            // 提交用户隐私授权结果
            MobSDK.submitPolicyGrantResult(true);
            MobPush.getRegistrationId(new MobPushCallback<String>() {
                @Override
                public void onCallback(String s) {
                    Log.i(logTagOf(MainActivity.this), "RegistrationId: " + s);
                }
            });
            MobPush.setClickNotificationToLaunchMainActivity(false);
            String alias = TextUtils.isEmpty(PersonPre.getUserID()) ? DeviceUuidFactory.getInstance(this).getDeviceUuid() : PersonPre.getUserID();
            MobPush.setAlias(alias);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("test", "mob奔溃：" + e.toString());
        }
        initMobPush();
    }

    public final void showDownloadNotification(int progress) {
        //创建一个通知对象
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "4";
            NotificationChannel channel = new NotificationChannel(channelId, getString(R.string.wd_app_name), NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
            builder.setChannelId(channelId);
        }
        builder.setContentTitle(getString(R.string.wd_app_name));
        builder.setSmallIcon(R.drawable.wd_rect_radius_logo);  //设置小图标
        builder.setContentText(progress + "/100");       //设置内容
        builder.setProgress(100, progress, false);
        notificationManager.notify(4, builder.build());
    }

    public void checkDownloadStatus() {
        // The dialog appears even when a download is already running; that download keeps updating
        // the same downloadDialog field from its onLoading, and no second one starts.
        showDownloadDialog();
        if (ZBCache.isIsInDown()) return;
        downloadUpdateApk(downloadUrl, apkVersionName);
    }

    @ViewInject(R.id.layout_body_bg)
    public LinearLayout bodyBackground;
    public AlertDialog extraDialog;
    public TextView extraText;
    public ImageView payImage;
    public ImageView paySelectedImage;
    public FrameLayout payContainer;
    public ConvenientBanner<DailyWordItemDto> bannerView;
    public LinearLayout googleLoginLayout;
    /**
     * Row of the login chooser looked up by showLoginDialog; showShareOptions toggles it again by
     * whether WeChat is installed.
     */
    public TextView weChatLogin;
    public TextView qqLogin;
    public TextView phoneLogin;
    public TextView emailLogin;
    public TextView accountLogin;
    public boolean extraFlag;

    public final void showLoginDialog() {
        // Builds the login chooser into exitDialog without showing it; showShareOptions shows it
        // later. An installed WeChat decides between the WeChat and QQ rows or the phone and email
        // rows, and the Google row needs Play services. Each login button closes the dialog first.
        // Third-party logins pass type 1 (WeChat) or 2 (QQ) to loginThird, and the LoginActivity
        // rows pass type 0, 1 or 2 with request 2101.
        exitDialog = new AlertDialog.Builder(this, R.style.pay_success_dialog).create();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_login_out, null);
        googleLoginLayout = view.findViewById(R.id.google_login);
        noGoogleGap = view.findViewById(R.id.no_google_gap);
        weChatLogin = view.findViewById(R.id.we_chat_login);
        qqLogin = view.findViewById(R.id.qq_login);
        phoneLogin = view.findViewById(R.id.phone_login);
        emailLogin = view.findViewById(R.id.email_login);
        accountLogin = view.findViewById(R.id.account_login);
        if (!JudgeUtils.isWeixinAvilible(this)) {
            weChatLogin.setVisibility(View.GONE);
            qqLogin.setVisibility(View.GONE);
            phoneLogin.setVisibility(View.VISIBLE);
            emailLogin.setVisibility(View.VISIBLE);
        } else {
            phoneLogin.setVisibility(View.GONE);
            emailLogin.setVisibility(View.GONE);
            weChatLogin.setVisibility(View.VISIBLE);
            qqLogin.setVisibility(View.VISIBLE);
        }
        if (JudgeUtils.isGooglePlayServicesAvailable(this)) {
            initGoogleSignIn();
            noGoogleGap.setVisibility(View.GONE);
        } else {
            googleLoginLayout.setVisibility(View.GONE);
            noGoogleGap.setVisibility(View.VISIBLE);
        }
        googleLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startOneTapSignIn();
            }
        });
        view.findViewById(R.id.more_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialogOf(MainActivity.this).dismiss();
                startActivityClass(PreLoginActivity.class);
            }
        });
        weChatLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialogOf(MainActivity.this).dismiss();
                if (!JudgeUtils.isWeixinAvilible(MainActivity.this)) {
                    showTipsId(R.string.no_we_chat_notice);
                    return;
                }
                WeChatLoginTools.getInstance()
                        .doWeChatLogin(hostActivityOf(MainActivity.this), new WeChatLoginTools.OnBackDataListener() {
                            @Override
                            public void onBackData(WxUserDto wxUserDto) {
                                ThirdRegisterDto registerDto = new ThirdRegisterDto();
                                registerDto.setType(1);
                                registerDto.setName(wxUserDto.getNickname());
                                registerDto.setId(wxUserDto.getOpenid());
                                registerDto.setIcon(wxUserDto.getHeadimgurl());
                                registerDto.setCountry(wxUserDto.getCountry());
                                registerDto.setProvince(wxUserDto.getProvince());
                                registerDto.setCity(wxUserDto.getCity());
                                registerDto.setSex(wxUserDto.getSex());
                                loginThird(registerDto);
                            }
                        });
            }
        });
        qqLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialogOf(MainActivity.this).dismiss();
                JudgeUtils.isQQClientAvailable(MainActivity.this, new JudgeUtils.QQInstalledListener() {
                    @Override
                    public void onInstalled(boolean installed) {
                        if (!installed) {
                            showTipsId(R.string.no_qq_notice);
                            return;
                        }
                        // The progress shown before the QQ login is dismissed by onActivityResult
                        // when the QQ result arrives.
                        showProgress(getString(R.string.loading));
                        WeChatLoginTools.getInstance()
                                .doQQLogin(hostActivityOf(MainActivity.this), new WeChatLoginTools.OnBackDataListener() {
                                    @Override
                                    public void onBackData(WxUserDto wxUserDto) {
                                        ThirdRegisterDto registerDto = new ThirdRegisterDto();
                                        registerDto.setType(2);
                                        registerDto.setName(wxUserDto.getNickname());
                                        registerDto.setId(wxUserDto.getOpenid());
                                        registerDto.setIcon(wxUserDto.getHeadimgurl());
                                        registerDto.setCountry(wxUserDto.getCountry());
                                        registerDto.setProvince(wxUserDto.getProvince());
                                        registerDto.setCity(wxUserDto.getCity());
                                        registerDto.setSex(wxUserDto.getSex());
                                        loginThird(registerDto);
                                    }
                                });
                    }
                });
            }
        });
        phoneLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("type", 1);
                intent.setClass(hostActivityOf(MainActivity.this), LoginActivity.class);
                startActivityForResult(intent, 2101);
                exitDialogOf(MainActivity.this).dismiss();
            }
        });
        emailLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("type", 2);
                intent.setClass(hostActivityOf(MainActivity.this), LoginActivity.class);
                startActivityForResult(intent, 2101);
                exitDialogOf(MainActivity.this).dismiss();
            }
        });
        accountLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("type", 0);
                intent.setClass(hostActivityOf(MainActivity.this), LoginActivity.class);
                startActivityForResult(intent, 2101);
                exitDialogOf(MainActivity.this).dismiss();
            }
        });
        view.findViewById(R.id.close_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialogOf(MainActivity.this).dismiss();
            }
        });
        exitDialog.setView(view);
    }

    public final void initPayPopup() {
        // Sets up the pay overlay inside ll_pay: the image opens PayActivity with the current
        // payDto, the tick toggles "YES" or "NO" in paySelectedImage's tag, asking for
        // confirmation before ticking, and closing records the close time plus today's epoch day
        // or -1 for checkPayInfo's seven-day rule. A missing view is only logged.
        try {
            payContainer = findViewById(R.id.ll_pay);
            // swallows clicks so they do not reach the views below the overlay
            payContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            payImage = payContainer.findViewById(R.id.pay_img);
            payContainer.findViewById(R.id.close_pop).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    payContainer.setVisibility(View.GONE);
                    payLayout.setVisibility(View.GONE);
                    PersonPre.savePayCloseDate(System.currentTimeMillis());
                    // Ticked on epoch day 19000 saves 19000; unticked saves -1, which checkPayInfo
                    // reads as day 1 through Math.abs.
                    if ("YES".equals(paySelectedImage.getTag())) {
                        PersonPre.savePayDismissDay(Tools.getNoeEpochDay());
                    } else {
                        PersonPre.savePayDismissDay(-1L);
                    }
                }
            });
            paySelectedImage = payContainer.findViewById(R.id.pay_selected);
            payContainer.findViewById(R.id.layout_select).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("YES".equals(paySelectedImage.getTag())) {
                        paySelectedImage.setTag("NO");
                        paySelectedImage.setImageResource(R.mipmap.correct_selected_no);
                    } else {
                        String message = getString(R.string.close_play);
                        DialogHelper.showEasyDialog(hostActivityOf(MainActivity.this), message,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        paySelectedImage
                                                .setImageResource(R.mipmap.correct_selected_yes);
                                        paySelectedImage.setTag("YES");
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        paySelectedImage.setTag("NO");
                                        paySelectedImage
                                                .setImageResource(R.mipmap.correct_selected_no);
                                    }
                                });
                    }
                }
            });
            payImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (payDtoOf(MainActivity.this) != null) {
                        PayActivity.launch(MainActivity.this, payDtoOf(MainActivity.this));
                    }
                }
            });
        } catch (Throwable e) {
            Log.e(logTag, "showPayPop: ", e);
        }
    }

    public final void downloadUpdateApk(String downUrl, String newVersionName) {
        // Downloads the APK to storage path + "/bibleVipUpdate" + version + ".apk", the name
        // checkAppUpdate and showInstallDialog look for. The in-download flag is set first and
        // cleared on success, error or cancel; success closes the progress dialog and starts the
        // install.
        ZBCache.setIsInDown(true);
        RequestParams requestParams = new RequestParams(downUrl);
        requestParams.setSaveFilePath(MyApp.getStoragePath() + "/bibleVipUpdate" + newVersionName + ".apk");
        x.http().get(requestParams,
                new Callback.ProgressCallback<File>() {
                    @Override
                    public void onSuccess(File result) {
                        downloadDialog.dismiss();
                        installApk(result);
                        ZBCache.setIsInDown(false);
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ZBCache.setIsInDown(false);
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        ZBCache.setIsInDown(false);
                    }

                    @Override
                    public void onFinished() {
                    }

                    @Override
                    public void onWaiting() {
                    }

                    @Override
                    public void onStarted() {
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isDownloading) {
                        // The percentage is computed in long before the cast: total 2,000,000 and
                        // current 500,000 give 25.
                        int progress = (int) (current * 100L / total);
                        downloadDialog.setProgress(progress);
                        showDownloadNotification(progress);
                    }
                });
    }

    public final void initDailySharePopup() {
        // Creates the daily-word popup and its banner; loadDailyWord fills the banner and shows
        // the popup later, so this must run first.
        popupWindow = new MaxPopupWindows(this);
        View popView = popupWindow.initPopupWindow(R.layout.pop_daily_share);
        bannerView = popView.findViewById(R.id.share_show);
        popView.findViewById(R.id.close_pop).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindowOf(MainActivity.this).dismiss();
                    }
                });
    }

    public final void showVoiceChooseDialog(List<VoiceListItemDto> wholeList, int isoInt, int isolInt) {
        // Shows a voice chooser and changes the given list in place: the current voice goes first,
        // and if that voice's iso passes JudgeUtils.isInIso the list is padded to an even size
        // with a blank entry and two alto_play copies of the first voice, sorts 0 and 1, are
        // appended. isoInt is the book and isolInt the chapter handed on to onBookSelected.
        // getVoiceReadBinder must be non-null.
        if (getVoiceReadBinder().getCurrentVoice() != null) {
            wholeList.add(0, getVoiceReadBinder().getCurrentVoice());
        }
        if (voiceSetAdapter == null) {
            voiceSetAdapter = new VoiceSetDialogAdapter(hostActivity);
        }
        alertDialog = new AlertDialog.Builder(AppManager.getAppManager().currentActivity(),
                R.style.voice_bottom_dialog)
                .create();
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_contrast_choose_voice, null);
        SkinManager.getInstance().injectSkin(dialogView);
        StickyGridHeadersGridView voiceList = dialogView.findViewById(R.id.voice_list);
        dialogView.findViewById(R.id.confirm_button).setVisibility(View.GONE);
        voiceList.setAdapter(voiceSetAdapter);
        voiceList.setOnItemClickListener((parent, view, position, id) -> onBookSelected(isoInt, isolInt, parent, view, position, id));
        VoiceListItemDto temp = null;
        // get(0) needs a non-empty list; startReadingPlayback passes lists only after an isEmpty
        // check, and a current voice is inserted above when there is one.
        if (JudgeUtils.isInIso(wholeList.get(0).getIso())) {
            if (wholeList.size() % 2 == 1) {
                wholeList.add(new VoiceListItemDto());
            }
            temp = wholeList.isEmpty() ? null : wholeList.get(0);
            for (int i = 0; i < 2; i++) {
                if (temp != null) {
                    VoiceListItemDto voiceListItemDto = new VoiceListItemDto(temp);
                    voiceListItemDto.setSorts(i);
                    voiceListItemDto.setAname(getString(R.string.alto_play));
                    wholeList.add(voiceListItemDto);
                }
            }
        }
        voiceSetAdapter.setItems(wholeList);
        if (wholeList.size() > 2 && wholeList.get(wholeList.size() - 1).getAname().equals(getString(R.string.alto_play))) {
            // Height allows one 70dp row per two items plus 60dp, capped at mainTabIndex: 6 items
            // give 3 × 70 + 60 = 270dp in pixels. A two-item alto list gets 170dp and other lists
            // 120dp.
            int value = wholeList.size() / 2 * DensityUtil.dip2px(70) + DensityUtil.dip2px(60);
            int maxHeight = mainTabIndex;
            int realHeight = Math.min(value, maxHeight);
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, realHeight);
            linearParams.setMargins(DensityUtil.dip2px(10), 0, DensityUtil.dip2px(10), 0);
            voiceList.setLayoutParams(linearParams);
        } else if (wholeList.size() == 2 && wholeList.get(wholeList.size() - 1).getAname().equals(getString(R.string.alto_play))) {
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(170));
            linearParams.setMargins(DensityUtil.dip2px(10), 0, DensityUtil.dip2px(10), 0);
            voiceList.setLayoutParams(linearParams);
        } else {
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(120));
            linearParams.setMargins(DensityUtil.dip2px(10), 0, DensityUtil.dip2px(10), 0);
            voiceList.setLayoutParams(linearParams);
        }
        dialogView.findViewById(R.id.cancel_button).setOnClickListener(v -> dismissVoiceDialog(v));
        alertDialog.setView(dialogView);
        alertDialog.show();
    }

    public void restoreHomeDrawer() {
        // Lock mode 0 is DrawerLayout.LOCK_MODE_UNLOCKED, so the drawer opens again by swipe.
        drawerLayout.setHomePage(true);
        drawerLayout.setDrawerLockMode(0);
    }

    public final void initVoiceDataProgress() {
        // Must run before downloadVoicePack, which shows this dialog and sets its progress without
        // a null check; initWidget calls it.
        if (PersonPre.getDark()) {
            downloadProgressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_DARK);
        } else {
            downloadProgressDialog = new ProgressDialog(this);
        }
        downloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downloadProgressDialog.setCancelable(false);
        downloadProgressDialog.setMax(100);
        downloadProgressDialog.setMessage(getString(R.string.setting_voice_word_data));
        downloadProgressDialog.setCanceledOnTouchOutside(false);
    }

    public final void initPosterPopup() {
        // Looks up the poster views that showSystemNotice fills; the close icon hides the poster
        // layout. A missing view is only logged.
        try {
            exchangeContainer = findViewById(R.id.ll_poster);
            posterImage = exchangeContainer.findViewById(R.id.img_poster);
            logoImage = exchangeContainer.findViewById(R.id.img_poster_close);
            logoImage.setOnClickListener(v -> hidePoster(v));
        } catch (Throwable e) {
            Log.e(logTag, "showPoster: ", e);
        }
    }

    public final void loadLabels() {
        // Downloads all labels (-1) and adds each to highLightDao; errors and failures add
        // nothing.
        UserHttpHelper.getInstace(this)
                .getLabel(PersonPre.getUserID(), PersonPre.getUserToken(), -1L,
                        new BaseHttpCallBack<LabelResponse>(LabelResponse.class, this) {

                            @Override
                            public void onStarted() {
                                setShowProgress(false);
                                super.onStarted();
                            }

                            @Override
                            public void onResultSuccess(Object data, LabelResponse labelResponse) {
                                if (labelResponse.getData() != null) {
                                    for (LabelDto labelDto : labelResponse.getData()) {
                                        highLightDaoOf(MainActivity.this)
                                                .addLabel(labelDto);
                                    }
                                }
                            }
                        });
    }

    public final void openReadFromIntent() {
        // Acts only on main_bridge=open. In easy-read mode a reading Bible with no audio whose
        // language fails JudgeUtils.isInLanguage gets a toast; otherwise the floating button is
        // removed, read playback stops and the vertical or horizontal read screen opens. Normal
        // mode starts listening at the current reading position.
        String mainBridge = getIntent().getStringExtra("main_bridge");
        if (!TextUtils.isEmpty(mainBridge) && mainBridge.equals("open")) {
            if (PersonPre.isReadEasyMode()) {
                BibleSumDto bibleSumDto = bibleReadDao.getBibleSum(PersonPre.getReadingBibleId());
                if (bibleSumDto.getHasAudio() == 0 && !JudgeUtils.isInLanguage(bibleSumDto.getLanguage())) {
                    showTipsText(getString(R.string.no_audio_can_play));
                    return;
                }
                if (FloatWindow.get("voice_tag") != null) {
                    FloatWindow.destroy("voice_tag");
                }
                if (getVoiceReadBinder() != null) {
                    getVoiceReadBinder().stopPlayback();
                }
                if (PersonPre.getReadVoiceMode()) {
                    Intent intent = new Intent(this, VerReadActivity.class);
                    intent.putExtra("read_activity", "1233");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, HorReadActivity.class);
                    intent.putExtra("read_activity", "1233");
                    startActivity(intent);
                }
            } else {
                reloadReadingPosition();
            }
        }
    }

    public void showSearchResult(String searchContent) {
        // Locks the drawer closed while the selected-text search bar is open; onBackPressed or the
        // close button hide the bar again.
        drawerLayout.setHomePage(false);
        drawerLayout.setDrawerLockMode(1);
        searchText.setText(searchContent);
        searchViewShow.setVisibility(View.VISIBLE);
    }

    public final void loadMarkNames() {
        // Runs only when signed in. The userId-to-markName map is built and saved as JSON on the
        // app thread pool rather than in the callback itself.
        try {
            if (TextUtils.isEmpty(PersonPre.getUserID())) {
                return;
            }
            UserHttpHelper.getInstace(this)
                    .getAllFollowMark(PersonPre.getUserID(), PersonPre.getUserToken(),
                            new BaseHttpCallBack<MarkNameResponse>(MarkNameResponse.class, this) {
                                @Override
                                public void onStarted() {
                                    setShowProgress(false);
                                    super.onStarted();
                                }

                                @Override
                                public void onResultSuccess(Object data, final MarkNameResponse baseVo) {
                                    MyApp.getThreadPool().execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            Map<Object, Object> mapMarkName = new HashMap<>();
                                            for (MarkNameDto tempDto : baseVo.getData()) {
                                                mapMarkName.put(tempDto.getUserId(), tempDto.getMarkName());
                                            }
                                            PersonalPre.saveMarkNameList(gsonOf(MainActivity.this).toJson(mapMarkName));
                                        }
                                    });
                                }
                            });
        } catch (Throwable e) {
            Log.e(logTag, "getAllMarkName: ", e);
        }
    }

    /**
     * Guards the "login" event handler during the 2 seconds its syncing progress is shown.
     */
    public boolean isLoadingData;
    public FrameLayout dailyWordContainer;
    public LinearLayout contentLayout;
    public int currentPosition;
    public int syncOffset;

    public final void loadVoiceList() {
        // Loads the cached voice list into voiceListMap when a version is stored, then asks the
        // server for anything newer. A stored version without the cache file, or an unreadable
        // file, resets the version to -1 (deleting the broken file), so the server sends the full
        // list. Each newer response replaces the file, saves its version and rebuilds voiceListMap
        // with only shows 0 entries.
        if (PersonPre.getVoiceListVersion() != -1L) {
            File voiceFile = new File(DownloadUtils.cacheTextSave + "/voice_data_save.json");
            if (!voiceFile.exists()) {
                PersonPre.saveVoiceListVersion(-1L);
            } else {
                String content = FileUtil.readTxtFile(voiceFile);
                try {
                    VoiceListItemDto[] voices =
                            gson.fromJson(content, VoiceListItemDto[].class);
                    for (VoiceListItemDto voice : voices) {
                        if (voice.getShows() == 0) {
                            voiceListMap.put(voice.getId(), voice);
                        }
                    }
                } catch (Exception e) {
                    PersonPre.saveVoiceListVersion(-1L);
                    DownloadUtils.deleteFile(voiceFile.getPath());
                    e.printStackTrace();
                }
            }
        }

        // 获取听读版本信息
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
                                    gsonOf(MainActivity.this).toJson(voiceListResponse.getData().getItem()),
                                    "/voice_data_save.json");
                            PersonPre.saveVoiceListVersion(voiceListResponse.getData().getVersion());

                            // Clearing first drops voices that the new list no longer contains.
                            voiceListMap.clear();
                            for (VoiceListItemDto voice : voiceListResponse.getData().getItem()) {
                                if (voice.getShows() == 0) {
                                    voiceListMap.put(voice.getId(), voice);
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
                                    gsonOf(MainActivity.this).toJson(voiceListResponse.getData().getItem()),
                                    "/voice_data_save.json");
                            PersonPre.saveVoiceListVersion(voiceListResponse.getData().getVersion());

                            voiceListMap.clear();
                            for (VoiceListItemDto voice : voiceListResponse.getData().getItem()) {
                                if (voice.getShows() == 0) {
                                    voiceListMap.put(voice.getId(), voice);
                                }
                            }
                        }
                    }

                    @Override
                    public void onResultFail(Object callbackObj, VoiceListResponse voiceListResponse) {
                    }
                });
    }

    // 显示安装版本更新
    public void showUpdateInstaller() {
        // Taps within 500 ms of the last one are ignored. A downloaded APK for appVersion's
        // version opens the install dialog; otherwise updateDialog, which checkAppUpdate must
        // already have built, is shown again.
        if (Tools.isButtonDubleClick500()) return;

        File file = new File(MyApp.getStoragePath() + "/bibleVipUpdate" + appVersion.getVersion() + ".apk");
        if (file.exists()) {
            showUpdateDialog(file);
            alertDialog2.show();   // 显示安装对话框
        } else {
            updateDialog.show();
        }
    }

    // 检查用户登录 token 状态
    public void checkLoginToken() {
        // Called from initWidget and from the "login" event. The carousel loads on every call; for
        // a signed-in user the token check treats data 1 as valid in both the success and the fail
        // callback and then loads read count, highlights, labels, notes and punch clock. Any other
        // value clears this user's local data and credentials and posts "log_out".
        try {
            // The Handler uses the looper of the calling thread. The ready flag is handled at most
            // once, because it is cleared right after loadSystemNotices.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (MyApp.isAppReady()) {
                        loadSystemNotices();
                        MyApp.setAppReady(false);
                    }
                }
            }, 1000L);

            loadCarousel();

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
                                    Log.e(logTagOf(MainActivity.this), "logoutV2: ");
                                }

                                @Override
                                public void onResultFail(Object callbackObj, CommonResponse commonResponse) {
                                    super.onResultFail(callbackObj, commonResponse);
                                    if (commonResponse.getData() == 1) {
                                        // token 有效
                                        loadReadCount();
                                        loadFavorLabels();
                                        loadLabels();
                                        syncBibleNotes();
                                        loadPunchClock();
                                    } else {
                                        // The user-specific clears must run before the id is
                                        // blanked, because each of them reads
                                        // PersonPre.getUserID().
                                        highLightDaoOf(MainActivity.this).clearHigh(PersonPre.getUserID());
                                        highLightDaoOf(MainActivity.this).clearLabel(PersonPre.getUserID());
                                        highLightDaoOf(MainActivity.this).clearNote(PersonPre.getUserID());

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
                                        loadReadCount();
                                        loadFavorLabels();
                                        loadLabels();
                                        syncBibleNotes();
                                        loadPunchClock();
                                    } else {
                                        highLightDaoOf(MainActivity.this).clearHigh(PersonPre.getUserID());
                                        highLightDaoOf(MainActivity.this).clearLabel(PersonPre.getUserID());
                                        highLightDaoOf(MainActivity.this).clearNote(PersonPre.getUserID());

                                        PersonPre.saveUserId("");
                                        PersonPre.saveUserToken("");
                                        PersonPre.saveUserInfo("");
                                        // 通知外面更新
                                        EventBus.getDefault().post(new MessageEvent("log_out"));
                                    }
                                }
                            });
        } catch (Throwable e) {
            Log.e(logTag, "getAllMessageDetail: ", e);
        }
    }

    // 弹框提示用户更新版本
    public final void buildUpdateDialog(final AppVersionResponse appVersionResponse, String apkName) {
        // apkName carries the intro text, which becomes the dialog message. Target 1 labels
        // confirm "go to update", and any non-zero target makes confirm open getHost in a browser;
        // target 0 shows download progress through checkDownloadStatus. The ignore button appears
        // only below API 23, cancel goes to onUpdateClick with the chosen type, and the dialog is
        // built but not shown here.
        int type;
        PackageInfo packageInfo = getPackageInfo();
        if (appVersion.getLtcode() > packageInfo.versionCode) {
            //低版本类型
            type = appVersion.getLttype();
        } else {
            //高版本类型
            type = appVersion.getType();
        }
        final int chooseType = type;

        String url = "";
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
            ignoreUpdate1.setOnClickListener(view -> onIgnoreUpdateClick(appVersionResponse, view));
        }

        cancel.setText(getString(R.string.cancel));
        confirm.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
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
            onUpdateClick(appVersionResponse, chooseType, view);
        });

        bottomItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PublicWebActivity.startWithHasDown(MainActivity.this, appVersionResponse.getData().getIntroUrl(), false);
            }
        });
        updateDialog.setView(v);
    }

    // 显示安装对话框
    public void showInstallDialog() {
        // Reuses alertDialog2 when an install dialog was already built; otherwise it builds one
        // only when the APK named after apkVersionName exists on disk, and logs the path when it
        // does not.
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
        // Downloads all notes (-1) into highLightDao.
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
                                highLightDaoOf(MainActivity.this).addNote(bibleNote);
                            }
                            // A result of 30 or more is treated as a full page, so loadBibleNotePage
                            // continues from that count. Fewer than 30 ends the sync.
                            if (bibleNoteResponse.getData().size() >= 30) {
                                floatBaseY = 0;
                                loadBibleNotePage(bibleNoteResponse.getData().size());
                            }
                        }
                    }
                });
    }

    // 同步译本、字体、未读反馈与词典数据
    public final void syncAllData() {
        // Runs four independent syncs, each in its own try so a failure while setting one up does
        // not stop the others. The Bible list is fetched from version -1 when no Bibles are stored
        // locally; fonts and the dictionary list are replaced when the server version is newer;
        // the unread feedback count is posted as feed_in_read, which Event turns into the kefuShow
        // icon.
        HttpConnect httpCommon = new HttpConnect(this, false);
        UserRequestHelper mCmdServices = new UserRequestHelper();

        try {
            BibleTranslateDataTools bibleTranslateDataTools = new BibleTranslateDataTools();
            if (bibleTranslateDataTools.getAllBibles().isEmpty()) {
                PersonPre.saveAllBibleV2Version(-1);    // 获取所有圣经
            }
            httpCommon.enqueue(mCmdServices.buildFindBibleRequest(PersonPre.getAllBibleV2Version()),
                    new HttpCallBackBean<BibleBookV2Dto>(BibleBookV2Dto.class) {
                @Override
                public void onDataReceived(String tag, BibleBookV2Dto obj) {
                    if (obj.getVersion() > PersonPre.getAllBibleV2Version()) {
                        List<BibleV2ItemDto> allBible = obj.getItem();
                        PersonPre.saveAllBibleV2List(gsonOf(MainActivity.this).toJson(allBible));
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
                        PersonPre.saveFindfontsList(gsonOf(MainActivity.this).toJson(allBible));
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
                                if (bibleBookResponse.getData().getVersion() > PersonPre.getDictionaryVersion()
                                ) {
                                    // 更新版本与数据库  词典版本
                                    PersonPre.saveDictionaryVersion(bibleBookResponse.getData().getVersion());
                                    // The table is emptied before the new list is written, so old
                                    // entries are not kept beside the new ones.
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
        // Asks for the whole list (-1) and rewrites the cache file, but does not save the list's
        // version.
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

                            FileUtil.saveLargeTxt(gsonOf(MainActivity.this).toJson(voiceListResponse.getData().getItem()),
                                    "/voice_data_save.json");

                            // The voice map is filled and the reading position played only after
                            // the new file has been written.
                            putVoiceItems(voiceListResponse.getData().getItem());
                            reloadReadingPosition();
                        }
                    }

                    @Override
                    public void onResultFail(Object callbackObj, VoiceListResponse voiceListResponse) {
                    }
                });
    }

    // 加载缓存的听读列表
    public final void loadCachedVoices() {
        // Returns at once when voiceItemMap exists, even empty, so the file is read at most once
        // while the map is set; callers check isEmpty afterwards. A parse failure leaves the new
        // map empty.
        if (voiceItemMap != null) return;

        voiceItemMap = new HashMap<>();
        File voiceFile = new File(DownloadUtils.cacheTextSave + "/voice_data_save.json");

        if (voiceFile.exists()) {
            String content = FileUtil.readTxtFile(voiceFile);
            try {
                VoiceListItemDto[] voices =
                        gson.fromJson(content, VoiceListItemDto[].class);
                putVoiceItems(Arrays.asList(voices));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 同步圣经注解
    public final void syncBibleAnnotations() {
        // Fetches all annotations (-1) and stores their version and items; initWidget calls this
        // only while the stored list is empty.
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
                        PersonPre.saveAllBibleAnnotationList(gsonOf(MainActivity.this).toJson(bibleAnnotationResponse.getData().getItem()));
                    }
                });
    }

    public TextView qqLoginText;


    /**
     * Counts finished loads from loadSystemNotices, loadAuthenticationNotice and loadImportNotice;
     * updateUnReadState acts only when it equals 5.
     */
    public int clickCount;
    /**
     * Read once in initWidget on API 24 and later and not updated afterwards.
     */
    public boolean inMultiWindow = false;
    /**
     * Stays -1 until initWidget reads the launch extras; getBridgeType returns it.
     */
    public int bridgeType = -1;
    /**
     * Time of the last plan-center launch, used by the 3.5-second guard in openPlanFromIntent and
     * onNewIntent.
     */
    public long lastPlanOpenTime;

    public final void updateUnReadState() {
        // When five loads have finished, counts the signed-in user's unread messages (0 when
        // signed out), resets the counter, refreshes the mine badge and shows noticeShow for a
        // positive count; this method never hides the badge. Example: at a count of 4 the next
        // load makes 5 and the count runs, after which five more loads are needed.
        if (clickCount == 5) {
            if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                clickCountTwo = ExchangeMessageDao.getInstance(MainActivity.this).getAllUnReadNum(PersonPre.getUserID()).getUnRead();
            } else {
                clickCountTwo = 0;
            }
            clickCount = 0;
            mineFragment.updateMessageBadge();
            if (clickCountTwo > 0)
                noticeShow.setVisibility(View.VISIBLE);
        }
    }

    public final void loadCarousel() {
        // Hands the carousel items to the function fragment when they arrive.
        new HttpConnect(this, false)
                .enqueue(new UserRequestHelper().buildCarouselRequest(),
                        new HttpCallBackList<CarouselItemsDto>(CarouselItemsDto.class) {
                            @Override
                            public void onDataReceived(String flag, List<CarouselItemsDto> responseData) {
                                functionFragmentOf(MainActivity.this).setCarouselItems(responseData);
                            }
                        });
    }

    public final void fetchCdnHost() {
        // Stores the CDN host only from code 200 responses; failures while setting up the request
        // are logged.
        try {
            UserHttpHelper.getInstace(this).getCdnHOST(new BaseHttpCallBack<CommonStringResponse>(CommonStringResponse.class, this) {
                @Override
                public void onStarted() {
                    setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onResultSuccess(Object flag, CommonStringResponse responseData) {
                    if (responseData.getCode() == 200) {
                        AppConstants.setCdnHOST(responseData.getData());
                    }
                }
            });
        } catch (Throwable throwable) {
            Log.e(logTag,"getCdnHOST: ",throwable );
        }
    }

    public final void fetchCdnHost2() {
        // Same as fetchCdnHost, for the second CDN host.
        try {
            UserHttpHelper.getInstace(this).getCdnHOST2(new BaseHttpCallBack<CommonStringResponse>(CommonStringResponse.class, this) {
                @Override
                public void onStarted() {
                    setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onResultSuccess(Object flag, CommonStringResponse responseData) {
                    if (responseData.getCode() == 200) {
                        AppConstants.setCdnHOST2(responseData.getData());
                    }
                }
            });
        } catch (Throwable throwable) {
            Log.e(logTag,"getCdnHOST2: ",throwable );
        }
    }

    public final void fetchCommentNotice() {
        // Saves each comment notice as a type 1 message and passes the largest idx to
        // deleteCommentNotice; a page of 50 or more asks for another round. An empty page sends
        // idx 0 and ends the loop.
        UserHttpHelper.getInstace(this).findCommentNotice(PersonPre.getUserID(), PersonPre.getUserToken(),
                new BaseHttpCallBack<ExchangeMessageResponse>(ExchangeMessageResponse.class, this) {
                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object flag, ExchangeMessageResponse responseData) {
                        long idx = 0;
                        for (ExchangeMessageDto dto : responseData.getData()) {
                            dto.setType(1);
                            ExchangeMessageDao.getInstance(MainActivity.this).saveOrUpdate(dto);
                            idx = dto.getIdx() > idx ? dto.getIdx() : idx;
                        }
                        deleteCommentNotice(idx, responseData.getData().size() >= 50);
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {

                    }

                    @Override
                    public void onResultFail(Object flag, ExchangeMessageResponse responseData) {

                    }
                });
    }

    public final void updateExchangeData() {
        // Downloads the community archive from the stored z7 URL to downloadHome/Exchange.7z. On
        // success the home HTML folder is emptied and the archive extracted into it 2 seconds
        // later. With no stored version data, ensureCommunityExtracted uses the bundled asset
        // instead.
        if (!TextUtils.isEmpty(PersonPre.getExchangeVersionData())) {
            final ExchangeVersionDto exchangeVersionDto = gson.fromJson(PersonPre.getExchangeVersionData(), ExchangeVersionDto.class);
            {
                RequestParams params = new RequestParams(exchangeVersionDto.getZ7());
                // 设置请求头参数
                params.setHeader("Referer", "http://bibleapp.example");
                params.setSaveFilePath(AppConstants.downloadHome + "/Exchange.7z");
                x.http().get(params, new Callback.ProgressCallback<File>() {
                    @Override
                    public void onSuccess(final File file) {
                        Tools.deleteAllFiles(new File(AppConstants.downloadHomeHtml));
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Z7ExtractFile.extractFile(hostActivityOf(MainActivity.this), file.getPath(), AppConstants.downloadHomeHtml);
                            }
                        }, 2000);
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {

                    }

                    @Override
                    public void onCancelled(Callback.CancelledException e) {

                    }

                    @Override
                    public void onFinished() {

                    }

                    @Override
                    public void onWaiting() {

                    }

                    @Override
                    public void onStarted() {

                    }

                    @Override
                    public void onLoading(long l, long l1, boolean b) {

                    }
                });
            }
        } else {
            ensureCommunityExtracted();
        }
    }

    public final void updatePlanWidget(){
        // Broadcasts the plan_widget_update action to PlanWordWidget; login and logout both send
        // it.
        Intent widgetIntent = new Intent(this, PlanWordWidget.class);
        widgetIntent.setAction("plan_widget_update");
        sendBroadcast(widgetIntent);
    }

    public final void openPlanFromIntent(){
        // daily=open opens the stored daily verse. A plan_open extra, or failing that an action
        // starting with open_plan, opens the plan center: "only" opens it plain, and anything else
        // is passed as a plan id, so action open_plan42 passes "42". Calls within 3.5 seconds of
        // the last plan launch are ignored.
        if (!(getIntent().getStringExtra("daily") == null ||
                !"open".equals(getIntent().getStringExtra("daily")))) {
            if (!TextUtils.isEmpty(PersonPre.getFunctionDailyWord())) {
                try {
                    HomeShareActivity.startDailyVerse(this, false,
                            gson.fromJson(PersonPre.getFunctionDailyWord(), DailyVerseDto.class), "3");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (!TextUtils.isEmpty(getIntent().getStringExtra("plan_open"))) {
            if (System.currentTimeMillis() - lastPlanOpenTime < 3500) {
                return;
            }
            lastPlanOpenTime = System.currentTimeMillis();
            String type = getIntent().getStringExtra("plan_open");
            if (type.equals("only")) {
                PlanCenterActivity.launch(this);
            } else {
                PlanCenterActivity.launchWithPlan(this, type);
            }
        } else if (!TextUtils.isEmpty(getIntent().getAction())
                && getIntent().getAction().startsWith("open_plan")) {
            if (System.currentTimeMillis() - lastPlanOpenTime < 3500) {
                return;
            }
            lastPlanOpenTime = System.currentTimeMillis();
            String type = getIntent().getAction().replace("open_plan", "");
            if (type.equals("only")) {
                PlanCenterActivity.launch(this);
            } else {
                PlanCenterActivity.launchWithPlan(this, type);
            }
        }
    }

    public final void bindVoiceService() {
        // Starts the service, in the foreground from API 26, before binding it, so it stays
        // started after an unbind; nothing happens once voiceBinder is set.
        if (voiceBinder != null) return;
        Intent intent = new Intent(this, VoiceService.class);
        if (Build.VERSION.SDK_INT >= 26)
            startForegroundService(intent);
        else
            startService(intent);
        bindService(intent, myConnection, Context.BIND_AUTO_CREATE);
    }

    public final void bindVoiceReadService() {
        // Starts and binds only while the app is in the foreground; otherwise nothing happens and
        // voiceReadBinder stays null.
        if (voiceReadBinder != null) return;
        if (Tools.isOnForground(this)) {
            Intent intent = new Intent(hostActivity, VoiceReadService.class);
            if (Build.VERSION.SDK_INT >= 26) {
                startForegroundService(intent);
            } else
                startService(intent);
            bindService(intent, voiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * 开启诵读页面
     */
    public final void openReadActivity() {
        // Easy-read mode picks the vertical or horizontal read screen; normal mode needs a bound
        // read service with a current voice and otherwise returns without the transition.
        if (PersonPre.isReadEasyMode()) {
            if (PersonPre.getReadVoiceMode()) {
                Intent startAc = new Intent(this, VerReadActivity.class);
                startAc.putExtra("read_activity", "1233");
                startActivity(startAc);
            } else {
                Intent startAc = new Intent(this, HorReadActivity.class);
                startAc.putExtra("read_activity", "1233");
                startActivity(startAc);
            }
        } else {
            if (voiceReadBinder == null) {
                return;
            }
            if (voiceReadBinder.getCurrentVoice() == null) {
                return;
            }
            Intent startAc = new Intent(this, VoiceReadActivity.class);
            startAc.putExtra("read_activity", "1233");
            startActivity(startAc);
        }
        enterPendingLeftAnim();
    }

    public void playVoice(VoiceListItemDto voiceListItemDto,int book,int chapter) {
        // Saves the voice as the one being read and opens it from the start, position -1.
        PersonPre.saveReadingVoiceId(voiceListItemDto.getId());
        openVoiceRead(voiceListItemDto,book,chapter,-1,-1);
    }

    public final String getChapterTitle(int chapter) {
        // Chapter 0 is the book introduction; other numbers fill the chapter_name format, so 3
        // gives that string with 3.
        return chapter == 0? getString(R.string.introduce) :getString(R.string.chapter_name, chapter);
    }

    public boolean isPayVisible() {
        // All four conditions must hold: shows 1, the installed version code strictly between osgt
        // and oslt, and a read level of at least level. Example: code 150, osgt 100, oslt 200,
        // level 20 and read level 25 give true; code 200 gives false.
        if (payDto == null) {
            return false;
        }
        boolean shows = payDto.getShows() == 1;
        boolean versionGT = payDto.getOsgt() < getPackageInfo().versionCode;
        boolean versionLT = payDto.getOslt() > getPackageInfo().versionCode;
        boolean readEnough = getTotalReadTime() >= payDto.getLevel();
        return shows && versionGT && versionLT && readEnough;
    }

    public BibleReadDao getBibleReadDao() {
        // Creates the DAO on first use when initWidget has not done so yet.
        if (bibleReadDao == null) {
            bibleReadDao = new BibleReadDao();
        }
        return bibleReadDao;
    }

    public void installApk(File file) {
        // From API 24 the file is shared through a FileProvider content URI with read permission;
        // earlier versions use a file URI in a new task. The whole app then exits and this
        // activity finishes after handing off to the installer.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        if (Build.VERSION.SDK_INT >= 24) {
            Uri uriForFile = FileProvider.getUriForFile(this, "com.soldatix.biblealone.provider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uriForFile, "application/vnd.android.package-archive");
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        startActivityForResult(intent, 10086);
        AppManager.getAppManager().AppExit(hostActivity);
        finish();
    }

    public int getBridgeType() {
        return bridgeType;
    }

    public boolean isInMultiWindow() {
        return inMultiWindow;
    }

    public boolean isFloatInitialized() {
        return floatInitialized;
    }

    public boolean isFlagEnabled() {
        return flagEnabled;
    }

    /**
     * Opens a voice for a book and chapter. position -1 starts fresh, while any other position
     * resumes with the given mode; the follow-data download and catalog fetch below come first
     * when they are needed.
     */
    public void openVoiceRead(VoiceListItemDto voiceListItemDto, int book, int chapter, long position, int mode) {
        // 有跟读数据但本地版本过旧或文件缺失时先下载
        if (voiceListItemDto.getHasPeo() == 1 && (PersonPre.getVoiceDataVersion(voiceListItemDto.getAid()) < voiceListItemDto.getVersion()
                || !FileUtil.fileExit(DownloadUtils.downVoiceFollow + "/" + voiceListItemDto.getAid() + ".db"))) {
            downloadVoicePack(voiceListItemDto, book, chapter);
            return;
        }
        // A voice with follow data also needs its catalog file; openVoiceCatalog fetches it and
        // then opens playback itself.
        if (!new File(DownloadUtils.cacheTextSave + "/" + voiceListItemDto.getId() + "_catalog.json").exists() && voiceListItemDto.getHasPeo() > 0) {
            openVoiceCatalog(voiceListItemDto, book, chapter);
            return;
        }
        // With no saved position, alto_play voices start at 0 in mode 2 and others start plainly.
        if (position == -1L) {
            if (voiceListItemDto.getAname().equals(getString(R.string.alto_play))) {
                VoiceReadActivity.startVoiceReadWithTime(this, voiceListItemDto, book, chapter, 0L, 2);
            } else {
                VoiceReadActivity.startVoiceRead(this, voiceListItemDto, book, chapter);
            }
        } else {
            VoiceReadActivity.startVoiceReadWithTime(this, voiceListItemDto, book, chapter, position, mode);
        }
        enterPendingLeftAnim();
    }

    public void confirmSyncLocalData() {
        // With no local highlights, labels or notes it only downloads; otherwise the user chooses
        // between uploading them (push true) and downloading only (push false).
        if (!highLightDao.hasLabel() && !highLightDao.hasNote() && !highLightDao.hasHigh()) {
            syncUserData(false);
        } else {
            DialogHelper.showDialog(this, getString(R.string.you_have_high_set),
                    getString(R.string.s_data), getString(R.string.n_s_data),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            syncUserData(true);
                            dialog.dismiss();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            syncUserData(false);
                            dialog.dismiss();
                        }
                    });
        }
    }

    public final void initData() {
        // Handles a push-plugin intent: each parsed JSON entry with a path goes to
        // handlePushMessage.
        Uri data = getIntent().getData();
        int i = 0;
        MobPush.setClickNotificationToLaunchMainActivity(false);
        if (data != null) {
            new StringBuilder().append(" scheme:").append(data.getScheme()).append("\n");
            new StringBuilder().append(" host:").append(data.getHost()).append("\n");
            new StringBuilder().append(" port:").append(data.getPort()).append("\n");
            new StringBuilder().append(" query:").append(data.getQuery()).append("\n");
        }
        JSONArray array = MobPushUtils.parseSchemePluginPushIntent(getIntent());
        // The parse above has already read the old intent; replacing it with an empty one means
        // later getIntent calls in this activity find no extras or data.
        setIntent(new Intent());
        for (; i < array.length(); i++) {
            try {
                if ((String) array.getJSONObject(i).get("path") != null) {
                    handlePushMessage(array.getJSONObject(i).toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public TextView tab_page;
    @ViewInject(R.id.search_type)
    public TextView search_type;
    @ViewInject(R.id.tab_container1)
    public LinearLayout tabContainer1;
    @ViewInject(R.id.hide_left)
    public View hide_left;
    @ViewInject(R.id.hide_right)
    public View hide_right;
    @ViewInject(R.id.tab_home)
    public LinearLayout tab_home;
    @ViewInject(R.id.tab_function)
    public LinearLayout tab_function;
    @ViewInject(R.id.tab_voice)
    public LinearLayout tab_voice;
    @ViewInject(R.id.tab_mine)
    public LinearLayout tab_mine;
    public MainActivity mainActivity;
    public ImageView popupImage;
    public boolean is_init_done = false;
    public String pendingText;
    public ProgressDialog progressDialog;
    public List<SystemNoticeItemV2Dto> systemNotices;
    public Handler delayHandler = new Handler();
    public boolean isNoticeShown;

    /**
     * Sets the home screen up in order: launch checks, the daily word request, fields, drawers and
     * bridge type, screen metrics, service binding, tab fragments and icons, then a long batch of
     * network syncs, popup setup, the update check, the login chooser, plan and dark-mode
     * handling, the bridge action, the token check, network and push registration, and the
     * unread-feedback check.
     */
    @SuppressLint("InvalidWakeLockTag")
    @Override
    public void initWidget(Bundle bundle) {
        super.initWidget(bundle);
        try {
            PersonPre.saveisUpdat4(false);
            ZBCache.setIsAlready(true);
            // When PersonPre.getFirstStatue() is false the activity finishes before any setup.
            if (!PersonPre.getFirstStatue()) {
                finish();
                return;
            }
            // A stored verse id size below 3 is raised to 15.
            if (PersonPre.getVerseIdSize() < 3) {
                PersonPre.saveVerseIdSize(15);
            }
            new DictionaryDataTools().filterLoadedDictionaries();
            // 获取7天的每日一言.
            UserHttpHelper.getInstace(this).getDailyWord7day(new BaseHttpCallBack<DailyWordHistoryResponse>(DailyWordHistoryResponse.class, this) {
                @Override
                public void onStarted() {
                    setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onResultSuccess(Object tData, DailyWordHistoryResponse response) {
                    // Only the first of the seven days is kept, and only when its content is
                    // non-empty.
                    if (response.getData() != null) {
                        if (!TextUtils.isEmpty(response.getData().get(0).getContent())) {
                            PersonPre.saveFunctionDailyWord(gsonOf(MainActivity.this).toJson(response.getData().get(0)));
                        }
                    }
                }
            });
        } catch (Throwable e) {
            Log.e(logTag, "getDailyWord7day: ", e);
        }
        Intent intent = getIntent();
        try {
            gson = new Gson();
            voiceConnection = new VoiceConnection();
            bibleReadDao = new BibleReadDao();
            // hostActivity, mainActivity and self become this here; code below and many callbacks
            // use them as context.
            mainActivity = hostActivity = self = this;
            initDragLayout();
            initSlideMenu();
            // bridge_type comes from the int extra, or from a "bridge_type" string in the
            // bundleInfo bundle when the int is absent; a non-number makes parseInt throw and
            // skips the rest of this block to the catch.
            bridgeType = intent.getIntExtra("bridge_type", -1);
            if (bridgeType == -1) {
                Bundle bundleInfo = intent.getBundleExtra("bundleInfo");
                if (bundleInfo != null) {
                    bridgeType = Integer.parseInt((String) bundleInfo.get("bridge_type"));
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                inMultiWindow = isInMultiWindowMode();
            }
            // mainTabIndex caps the voice chooser height: three fifths of the short side in
            // landscape, three quarters of the long side in portrait. On a 1080 × 2340 screen,
            // portrait gives 2340 / 4 × 3 = 1755 and landscape 1080 / 5 × 3 = 648. floatWindowX
            // and floatWindowY are the current width and height.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                isLandscape = true;
                mainTabIndex = Math.min(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth()) / 5 * 3;
                floatWindowX = Math.max(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth());
                floatWindowY = Math.min(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth());
            } else {
                isLandscape = false;
                mainTabIndex = Math.max(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth()) / 4 * 3;
                floatWindowX = Math.min(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth());
                floatWindowY = Math.max(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth());
            }
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            highLightDao = new HighLightDao();
            myConnection = new MyConnection();
            voiceConnection = new VoiceConnection();
            // Easy-read mode binds VoiceService; normal mode binds VoiceReadService.
            if (PersonPre.isReadEasyMode()) {
                invokeInitReadVoice(this);
            } else {
                invokeStartReadService(this);
            }
            search_type.setText(PersonPre.getSearchEngine());
            EventBus.getDefault().register(this);
            if (!PersonPre.isReadEasyMode()) {
                tabContainer.setVisibility(View.VISIBLE);
                tabContainer1.setVisibility(View.VISIBLE);
            } else {
                tabContainer.setVisibility(View.GONE);
                tabContainer1.setVisibility(View.GONE);
            }

            otherHomeFragment = new OtherHomeFragment();
            mineFragment = new MineFragment();
            voicePlayFragment = new VoicePlayFragment();
            videoListFragment = new VideoListFragment();
            functionFragment = new FunctionFragment();
            exchangeFragment = new ExchangeFragment();
            // The array order must match the tab indexes used by onClick and updateTabSelection.
            fragments = new Fragment[]{otherHomeFragment, voicePlayFragment, videoListFragment, functionFragment, mineFragment, exchangeFragment};
            // 设置图标
            homeIcon.setImageResource(PersonPre.getDark() ? R.drawable.homepage_img_dark : UIUtils.getResId(this, "homepage_img_" + PersonPre.getStyleColor()));
            voiceIcon.setImageResource(PersonPre.getDark() ? R.drawable.voice_img_dark : UIUtils.getResId(this, "voice_img_" + PersonPre.getStyleColor()));
            videoIcon.setImageResource(PersonPre.getDark() ? R.drawable.video_img_dark : UIUtils.getResId(this, "video_img_" + PersonPre.getStyleColor()));
            functionIcon.setImageResource(PersonPre.getDark() ? R.drawable.function_img_dark : UIUtils.getResId(this, "function_img_" + PersonPre.getStyleColor()));
            personIcon.setImageResource(PersonPre.getDark() ? R.drawable.mine_img_dark : UIUtils.getResId(this, "mine_img_" + PersonPre.getStyleColor()));
            exchangeIcon.setImageResource(PersonPre.getDark() ? R.drawable.exchange_img_dark : UIUtils.getResId(this, "exchange_img_" + PersonPre.getStyleColor()));
            hide_left.setBackgroundResource(PersonPre.getDark() ? R.drawable.hide_dark : R.drawable.hide_light);
            hide_right.setBackgroundResource(PersonPre.getDark() ? R.drawable.hide_dark : R.drawable.hide_light);
            // Runs 500 ms later through x.task(), after the layout is in place.
            x.task().postDelayed(()->applyBodyBackground(),500);
        } catch (Throwable e) {
            Log.e(logTag, "init bridge: ", e);
        }
        // The calls from here on run even when the setup block above threw; updateTabSelection
        // then logs its own exception if fragments is still missing.
        loadVoiceList();
        is_init_done = true;
        currentTab = 0;
        // Shows the home tab, adding OtherHomeFragment the first time.
        updateTabSelection();
        checkUrl();
        fetchCdnHost();
        fetchCdnHost2();
        loadCustomerServiceHost();
        getHostReset();
        loadDonateHost();
        getShareQrCode();
        getIdeaNoWord();
        syncAllData();
        checkCommunityVersion();
        ensureCommunityExtracted();
        fetchVideoTops();
        try {
            if (TextUtils.isEmpty(PersonPre.getllBibleAnnotationList())) {
                syncBibleAnnotations();
            }
        } catch (Throwable e) {
            Log.e(logTag, "getBibleAnnotationData: ", e);
        }
        getWebsite();
        initPayPopup();
        initPosterPopup();
        initDailySharePopup();
        // 检查更新.
        try {
            // The first home run only clears the first-run flag; later runs check for an update.
            if (PersonPre.getHomeFirst()) {
                PersonPre.saveHomeFirstShow(false);
            } else {
                Logger.d("test", "checkUpdate()");
                checkAppUpdate();
            }
        } catch (Throwable e) {
            Log.e(logTag, "checkUpdate: ", e);
        }
        try {
            showLoginDialog();
            openPlanFromIntent();
            // 判断系统暗黑模式和本地暗黑模式是否一致
            if (PersonPre.getMainReadNeedDark() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                boolean isSysNeedDark = UIUtils.isDarkMode(this);
                // On API 28 and later, when the system dark setting differs from the saved one,
                // the saved setting follows it, the skin switches and the home fragment refreshes
                // one second later.
                if (isSysNeedDark != PersonPre.getDark()) {
                    PersonPre.saveDark(isSysNeedDark);
                    if (isSysNeedDark) {
                        showTipsText(getString(R.string.change_to_night_show));
                    }
                    if (PersonPre.getDark()) {
                        SkinManager.getInstance().changeSkin("dark");
                    } else {
                        SkinManager.getInstance().changeSkin(PersonPre.getStyleColor());

                    }
                    x.task().postDelayed(()->refreshHomeFragment(),1000);
                }
            }

            initVoiceDataProgress();

            // Bridge actions: 1 asks the home fragment to search, 2 opens the catalog in the saved
            // style, 4 resumes listening after 2 seconds, 5 jumps to verses after 1 second.
            if (bridgeType == 1) {
                otherHomeFragment.requestSearch();
            } else if (bridgeType == 2) {
                if (Tools.isButtonDubleClick500()) {
                    // A repeat tap within 500 ms returns from initWidget here, skipping the token
                    // check, mark names, follow list, network callback and push setup below.
                    return;
                }
                switch (PersonPre.getHomeCatalogStyle()) {
                    case 0:
                        ZBCache.setShowFulu(false);
                        HomeCatalogClassicActivity.startCatalog(this, PersonPre.getReadingBibleId());
                        break;
                    case 1:
                        HomeCatalogSingleHandActivity.launchWithBible(this, PersonPre.getReadingBibleId());
                        break;
                    case 2:
                        HomeCatalogTraditionalActivity.launch(this, PersonPre.getReadingBibleId());
                        break;
                }
            } else if (bridgeType == 4) {
                Logger.d("test","开始:");
                // 一开始进去判断是不是播放过有声音
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                            // With no listening history, playback starts at the reading position,
                            // loading the cache or the server list first when voiceItemMap is
                            // empty. Otherwise the record that is first after reversing the list
                            // resumes at its listen time, in mode 1 when its allTime exceeds 1000
                            // and mode 2 otherwise, using its getV() value as the key into
                            // voiceListMap.
                            List<VoiceRecordSaveDto>  list= VoiceRecordDao.getInstance(hostActivityOf(MainActivity.this)).findAllData();
                            if (list==null||list.isEmpty()){
                                Logger.d("test","开始2:");
                                if (getVoiceItemMap(MainActivity.this) == null||getVoiceItemMap(MainActivity.this).isEmpty()){
                                    File file = new File(DownloadUtils.cacheTextSave + "/voice_data_save.json");
                                    if (!file.exists()){
                                        // loadVoiceList fills voiceListMap from the server but
                                        // starts no playback here.
                                        loadVoiceList();
                                    }else {
                                        loadCachedVoices();
                                        if (getVoiceItemMap(MainActivity.this).isEmpty()){
                                            return;
                                        }
                                        reloadReadingPosition();
                                    }
                                }else {
                                    reloadReadingPosition();
                                }
                            }else {
                                Collections.reverse(list);
                                VoiceRecordSaveDto listen=list.get(0);
                                int type=listen.getAllTime()>1000? 1:2;
                                VoiceListItemDto itemDto=getVoiceListItems().get(listen.getV());
                                VoiceReadActivity.startVoiceReadWithTime(hostActivityOf(MainActivity.this), itemDto, listen.getB(), listen.getC(),listen.getListenTime(), type);
                            }
                    }
                }, 2000);
            } else if (bridgeType == 5) {
                // Missing int extras become -1, and goalId or the verse list may be null. All are
                // passed on unchanged to jumpToVerses after 1000 ms.
                String goalId = intent.getStringExtra("BIBLE_VIPBIBLE_GOAL_ID");
                int book_result_id = intent.getIntExtra("BIBLE_VIPhome_book_result_id", -1);
                int chapter_result_id = intent.getIntExtra("BIBLE_VIPhome_chapter_result_id", -1);
                ArrayList verse_result_id = intent.getIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        otherHomeFragmentOf(MainActivity.this).jumpToVerses(goalId, book_result_id, chapter_result_id, verse_result_id);
                    }
                }, 1000);
            }
        } catch (Throwable e) {
            Log.e(logTag, "init BuidgeType: ", e);
        }
        checkLoginToken();
        loadMarkNames();
        loadFollowList();

        try {
            if (getIntent().getStringExtra("start_resource") != null) {
                if ("start_resource".equals(getIntent().getStringExtra("start_resource"))) {
                    ResourceManageActivity.launch(this, true, 0);
                }
            }
            // The callback is stored so onDestroy can unregister it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                NetworkCallbackImpl networkCallback = new NetworkCallbackImpl();
                NetworkRequest request = new NetworkRequest.Builder().build();
                ConnectivityManager connManager =
                        (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                if (connManager != null) {
                    connManager.registerNetworkCallback(request, networkCallback);
                    this.networkCallback = networkCallback;
                }
            }
            initMobPush2();
            dragLayout.setVisibility(View.GONE);
        } catch (Throwable e) {
            Log.e(logTag, "init start_resource: ", e);

        }
        // Runs last, after push and network setup, whatever happened in the blocks above.
        loadUnreadFeedStatus();
    }





    public final void loadCustomerServiceHost() {
        // Replaces BaseApi.CUSTOMER_HOST only with a non-empty host from a code 200 response.
        try {
            UserHttpHelper.getInstace(this)
                    .getCustomerServiceHost(new BaseHttpCallBack<CommonStringResponse>(CommonStringResponse.class, this) {
                        @Override
                        public void onStarted() {
                            setShowProgress(false);
                            super.onStarted();
                        }

                        @Override
                        public void onResultSuccess(Object tData, CommonStringResponse response) {
                            if (response.getCode() == 200) {
                                String host = response.getData();
                                if (host != null && !host.isEmpty()) {
                                    BaseApi.CUSTOMER_HOST = host;
                                }
                            }
                        }
                    });
        } catch (Throwable e) {
            Log.e(logTag, "getCustomerServiceHost: ", e);
        }
    }

    public final void reloadReadingPosition() {
        // Uses the book and chapter the home fragment currently shows.
        startReadingPlayback(otherHomeFragment.getCurrentVerses().getBid(), otherHomeFragment.getCurrentVerses().getCid());
    }


    public void loadDailyWord() {
        // Fetches today's words. With items, it saves the date, keeps only items whose show value
        // is not 3, sorts and saves them, adds a blank item when none remain so the banner has a
        // page, and shows the popup centred over the fragments after 500 ms. Paging and the
        // indicator turn on only with two or more pages.
        UserHttpHelper.getInstace(this)
                .getDailyWord(-1, new BaseHttpCallBack<DailyWordResponse>(DailyWordResponse.class, this) {
                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object tData, DailyWordResponse response) {
                        if (response.getData() != null) {
                            if (response.getData().getItem() != null && !response.getData().getItem().isEmpty()) {
                                // Saving today's date makes checkPayInfo skip loadDailyWord for
                                // the rest of the day.
                                PersonPre.saveDailyDate(DateStampUtils.absDayTime());
                                dailyWordListOf(MainActivity.this).clear();
                                for (int i = 0; i < response.getData().getItem().size(); i++) {
                                    if (response.getData().getItem().get(i).getShow() != 3)
                                        dailyWordListOf(MainActivity.this).add(response.getData().getItem().get(i));
                                }
                                Collections.sort(dailyWordListOf(MainActivity.this));
                                PersonPre.saveDailyData(gsonOf(MainActivity.this).toJson(dailyWordListOf(MainActivity.this)));
                                if (dailyWordListOf(MainActivity.this).isEmpty()){
                                    dailyWordListOf(MainActivity.this).add(new DailyWordItemDto());
                                }
                                bannerView.setPages(
                                        new CBViewHolderCreator() {
                                            @Override
                                            public Object createHolder() {
                                                return new HomeBannerHolderView();
                                            }
                                        },dailyWordListOf(MainActivity.this)).setCanLoop(true);
                                if  (!dailyWordListOf(MainActivity.this).isEmpty()) {
                                    handlerOf(MainActivity.this).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            popupWindowOf(MainActivity.this).showAtLocation(fragmentContainer, Gravity.CENTER, 0, 0);
                                        }
                                    }, 500);
                                }

                            }
                        }
                        if (dailyWordListOf(MainActivity.this) != null&&dailyWordListOf(MainActivity.this).isEmpty()) {
                        }

                            if (bannerView != null){
                                if (!dailyWordListOf(MainActivity.this).isEmpty()&&dailyWordListOf(MainActivity.this).size()!=1){
                                    bannerView.setPageIndicator(new int[]{R.drawable.function_select_nor, R.drawable.function_select});
                                    bannerView.setManualPageable(true);
                                }else {
                                    bannerView.setManualPageable(false);
                                }
                            }

                    }

                    @Override
                    public void onError(Throwable e, boolean isOnCallback) {
                    }

                    @Override
                    public void onResultFail(Object tData, DailyWordResponse response) {
                    }
                });
    }

    public TextView noticeText;

    public final void startReadingPlayback(int book, int chapter) {
        // Picks what to play for the book and chapter being read, case by case: the current
        // voice's translation matches the reading Bible; it differs and a history record exists
        // for the reading Bible; it differs and none exists; or nothing is loaded. Candidates for
        // a translation are the voices whose tid equals the reading Bible id; one candidate asks
        // or plays directly, several open the chooser, and none shows a toast.
        if (getVoiceReadBinder() == null) {
            showTipsText("音频配置错误，请重试");
            return;
        }
        if (getVoiceReadBinder().getCurrentVoice() != null) {
            if (getVoiceReadBinder().getCurrentVoice().getTid().equals(PersonPre.getReadingBibleId())) {// 正在播放的译本即当前阅读的译本
                // A current book of 0, or the same book and chapter, plays at once; a different
                // book or chapter asks before switching.
                if (getVoiceReadBinder().getCurrentBook() == 0
                || (getVoiceReadBinder().getCurrentBook() == book
                    && getVoiceReadBinder().getCurrentChapter() == zeroAsOne(getVoiceReadBinder().getCurrentVoice().getHasSummary() == 1, chapter))) {
                    // zeroAsOne is applied twice but gives the same value: with hasSummary 0,
                    // chapter 0 becomes 1 and stays 1.
                    playVoice(getVoiceReadBinder().getCurrentVoice(), book,
                            zeroAsOne(getVoiceReadBinder().getCurrentVoice().getHasSummary() == 1,
                                    zeroAsOne(getVoiceReadBinder().getCurrentVoice().getHasSummary() == 1, chapter)));
                } else {
                    DialogHelper.showEasyDialog(AppManager.getAppManager().currentActivity(),
                        getString(R.string.right_slide_notice, getVoiceReadBinder().getCurrentBookName() + getChapterTitle(getVoiceReadBinder().getCurrentChapter()),
                        otherHomeFragment.getCurrentVerses().getBnm() + getChapterTitle(zeroAsOne(getVoiceReadBinder().getCurrentVoice().getHasSummary() == 1, chapter))),
                        (di, which) -> onReadVoiceSelected(book, chapter, di, which));
                }
            } else {
                String bibleId = PersonPre.getReadingBibleId();
                VoiceRecordSaveDto record = VoiceRecordDao.getInstance(this).hasTidRecord(bibleId);
                if (record != null) {
                    Map<String, VoiceListItemDto> maps = getAllVoiceItems();
                    if (maps == null) {
                        return;
                    }
                    VoiceListItemDto dto = maps.get(record.getV());
                    if (dto == null) {
                        return;
                    }
                    playVoice(dto, book, zeroAsOne(dto.getHasSummary() == 1, chapter));
                } else {
                    List<VoiceListItemDto> test = new ArrayList<>();
                    String id = PersonPre.getReadingBibleId();
                    // The reading id bible_cuvs_simple is matched against voices as
                    // bible_cuv_simple.
                    if ("bible_cuvs_simple".equals(id)) {
                        id = "bible_cuv_simple";
                    }
                    for (String key : getAllVoiceItems().keySet()) {
                        if (getAllVoiceItems().get(key).getTid().equals(id)) {
                            test.add(getAllVoiceItems().get(key));
                        }
                    }
                    Collections.sort(test);
                    if (!test.isEmpty()) {
                        if (test.size() == 1) {
                            VoiceListItemDto dto = test.get(0);
                            DialogHelper.showEasyDialog(AppManager.getAppManager().currentActivity(),
                                getString(R.string.right_slide_notice, getVoiceReadBinder().getCurrentVoice().getTnm() + " " + getVoiceReadBinder().getCurrentBookName() + getChapterTitle(getVoiceReadBinder().getCurrentChapter()),
                                bibleReadDao.getBibleName(PersonPre.getReadingBibleId()) + " " +
                                    otherHomeFragment.getCurrentVerses().getBnm() + getChapterTitle(zeroAsOne(dto.getHasSummary() == 1, chapter))),
                                    (di, which) -> onVoiceSelected(dto, book, chapter, di, which));
                        } else {
                            showVoiceChooseDialog(test, book, chapter);
                        }
                    } else {
                        showTipsText(getString(R.string.can_not_find_goal_voice));
                    }
                }
            }
        } else {
            // Resumes the last record only when its voice is known; its listen time is used only
            // for the same book and chapter, and -1 starts afresh otherwise. allTime above 1000
            // gives mode 1, otherwise 2.
            VoiceRecordSaveDto record = VoiceRecordDao.getInstance(this).hasReadingHistory();
            if (record != null && getAllVoiceItems().get(record.getV()) != null) {
                VoiceListItemDto dto = getAllVoiceItems().get(record.getV());
                int playMode = 2;
                if (record.getAllTime() > 1000) {
                    playMode = 1;
                }
                long playTime = -1;
                if (record.getB() == book
                    && record.getC() == zeroAsOne(dto.getHasSummary() == 1, chapter)) {
                    playTime = record.getListenTime();
                }
                openVoiceRead(dto, book, zeroAsOne(dto.getHasSummary() == 1, chapter), playTime, playMode);
            } else {
                List<VoiceListItemDto> test = new ArrayList<>();
                String id = PersonPre.getReadingBibleId();
                if ("bible_cuvs_simple".equals(id)) {
                    id = "bible_cuv_simple";
                }
                Map<String, VoiceListItemDto> maps = getAllVoiceItems();
                for (String key : maps.keySet()) {
                    if (maps.get(key).getTid().equals(id)) {
                        test.add(maps.get(key));
                    }
                }
                Collections.sort(test);
                if (!test.isEmpty()) {
                    if (test.size() == 1) {
                        VoiceListItemDto dto = test.get(0);
                        playVoice(dto, book, zeroAsOne(dto.getHasSummary() == 1, chapter));
                    } else {
                        showVoiceChooseDialog(test, book, chapter);
                    }
                } else {
                    showTipsText(getString(R.string.can_not_find_goal_voice));
                }
            }
        }
    }

    public void handlePushMessage(String pushMsg) {
        // Parses the payload with fastjson: path "notice" opens the message center, "links" opens
        // id as a web URL, and other paths do nothing. A read failure leaves path null, which also
        // does nothing.
        JSONObject json = JSON.parseObject(pushMsg);
        String path = null;
        String id = null;
        try {
            path = json.getString("path");
            id = json.getString("id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (path != null) {
            if (path.equals("notice")) {
                MessageCenterActivity.start2(this, 0);
            } else if (path.equals("links")) {
                PublicWebActivity.startWithHasDown(this, id, false);
            }
        }
    }

    public Map<String, VoiceListItemDto> getVoiceListItems() {
        // Returns the live map, not a copy.
        return voiceListMap;
    }

    public final void loadExchangeNotices() {
        // Same paging as fetchCommentNotice for exchange notices, which are saved as type 0 and
        // acknowledged through deleteExchangeNotice.
        UserHttpHelper.getInstace(MainActivity.this)
                .findExchangeNotice(PersonPre.getUserID(), PersonPre.getUserToken(), new BaseHttpCallBack<ExchangeMessageResponse>(ExchangeMessageResponse.class, MainActivity.this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object tag, ExchangeMessageResponse response) {
                long maxIdx = 0;
                for (ExchangeMessageDto dto : response.getData()) {
                    dto.setType(0);
                    ExchangeMessageDao.getInstance(MainActivity.this).saveOrUpdate(dto);
                    if (dto.getIdx() > maxIdx) {
                        maxIdx = dto.getIdx();
                    }
                }
                deleteExchangeNotice(maxIdx, response.getData().size() >= 50);
            }

            @Override
            public void onResultFail(Object tag, ExchangeMessageResponse response) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }
        });
    }

    public final void loadFavorLabels() {
        // Downloads all highlights and derives book, chapter and verse from each id split on "&".
        // Five parts use parts 2 to 4: "a&b&1&2&3" gives 1, 2, 3. Otherwise the first all-digit
        // part must start a three-number tail that ends the id: "x&12&4&7" gives 12, 4, 7. Other
        // shapes keep book, chapter and verse as received. Each is stored under the current user.
        UserHttpHelper.getInstace(MainActivity.this).getMyFavor(PersonPre.getUserID(), PersonPre.getUserToken(),
                -1L, new BaseHttpCallBack<LabelResponse>(LabelResponse.class, MainActivity.this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object tag, LabelResponse response) {
                if (response.getData() != null) {
                    for (LabelDto dto : response.getData()) {
                        dto.setUserId(PersonPre.getUserID());
                        if (dto.getId().split("&").length != 5) {
                            int start = -1;
                            for (int i = 0; i < dto.getId().split("&").length; i++) {
                                if (TextUtils.isDigitsOnly(dto.getId().split("&")[i])) {
                                    start = i;
                                    break;
                                }
                            }
                            if (start != -1 && dto.getId().split("&").length == start + 3) {
                                dto.setBookId(Integer.parseInt(dto.getId().split("&")[start]));
                                dto.setChapterId(Integer.parseInt(dto.getId().split("&")[start + 1]));
                                dto.setVerseId(Integer.parseInt(dto.getId().split("&")[start + 2]));
                            }
                        } else {
                            dto.setBookId(Integer.parseInt(dto.getId().split("&")[2]));
                            dto.setChapterId(Integer.parseInt(dto.getId().split("&")[3]));
                            dto.setVerseId(Integer.parseInt(dto.getId().split("&")[4]));
                        }
                        highLightDaoOf(MainActivity.this).addHigh(dto);
                    }
                }
            }
        });
    }

    public final void loadFollowList() {
        // Replaces the saved follow list with the server's, as a set, so duplicate ids collapse.
        UserHttpHelper.getInstace(MainActivity.this).getFollowList(PersonPre.getUserID(), PersonPre.getUserToken(),
                new BaseHttpCallBack<CommonStringArryResponse>(CommonStringArryResponse.class, MainActivity.this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object tag, CommonStringArryResponse response) {
                PersonalPre.saveFollowList(new HashSet<>(response.getData()));
            }

            @Override
            public void onResultFail(Object tag, CommonStringArryResponse response) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }
        });
    }

    public MainActivity self;
    @ViewInject(R.id.layout_body_bg)
    public LinearLayout layout_body_bg;
    public int currentBookId;
    public int currentChapterId;
    public String shareVoiceId;
    public AlertDialog versionDialog;
    public VoiceService.MyBinder myBinder;
    public TextView userNameTxt;
    /**
     * Set false by onStop and true by onBackPressed before the app moves to the background.
     */
    public boolean homeVisible = true;

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // QQ results 11101 and 10102 go to the Tencent SDK listener and skip everything else.
        if (requestCode == 11101 || requestCode == 10102) {
            //注意：这段代码一定要写，否则可能无法回调监听回来的信息
            dismissProgress();
            Tencent.onActivityResultData(requestCode, resultCode, data, WeChatLoginTools.getInstance().getQQLoginListener());
            return;
        }
        // Result 2025 belongs to the exchange fragment and also skips the home fragment.
        if (resultCode == 2025) {
            exchangeFragment.handleCommonResult(requestCode, resultCode, data);
            return;
        }
        // Every other result reaches the home fragment before the cases below.
        otherHomeFragment.handleActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 11:
                // Request 11 returns from the overlay permission screen; with permission granted
                // the floating voice button is built.
                if (PermissionUtil.hasPermissionOnActivityResult(this)) {
                    showFloatVoiceWindow();
                } else {
                    showTipsId(R.string.open_allow_top_fail);
                    return;
                }
                break;
            case 901:
                String payloadJson;
                try {
                    // Request 901 is the One Tap result. The ID token is a three-part JWT whose
                    // middle part is base64-decoded to JSON, and sub, name and picture become a
                    // type 4 third-party login.
                    String idToken = signInClient.getSignInCredentialFromIntent(data).getGoogleIdToken();
                    if (idToken == null) {
                        return;
                    }
                    String[] tokenParts = idToken.split("\\.");
                    if (tokenParts.length != 3) {
                        ToastUtil.showMessage(this, getString(R.string.request_wrong));
                        return;
                    }
                    payloadJson = new String(Tools.doBase64(tokenParts[1]));
                } catch (ApiException e) {
                    Log.e(logTag, "ApiException:" + e.getMessage());
                    if (e.getStatusCode() == CommonStatusCodes.CANCELED) {
                        // The user canceled the sign-in flow using the Back button.
                        DialogHelper.showConfirmDialog(self, getString(R.string.google_more_canceled));
                    }
                    return;
                }
                try {
                    org.json.JSONObject jsonObject = new org.json.JSONObject(payloadJson);
                    String userId = jsonObject.optString("sub");
                    String userName = jsonObject.optString("name");
                    String iconUrl = jsonObject.optString("picture");
                    ThirdRegisterDto thirdRegisterDto = new ThirdRegisterDto();
                    thirdRegisterDto.setType(4);
                    thirdRegisterDto.setName(userName);
                    thirdRegisterDto.setId(userId);
                    thirdRegisterDto.setIcon(iconUrl);
                    loginThird(thirdRegisterDto);
                } catch (Exception e) {
                    ToastUtil.showMessage(this, getString(R.string.request_wrong));
                }
                break;
            case 1015:
            case 1020:
                // Requests 1015 and 1020 return home on RESULT_OK (-1) or 2012; 2007 also plays
                // the returned book and chapter after 600 ms, defaulting to 1 and 1.
                if (data != null) {
                    if (resultCode == -1 || resultCode == 2012) {
                        currentTab = 0;
                        updateTabSelection();
                    } else if (resultCode == 2007) {
                        currentTab = 0;
                        updateTabSelection();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startReadingPlayback(data.getIntExtra("BIBLE_VIPBACK_BOOK_ID", 1), data.getIntExtra("BIBLE_VIPBACK_CHAPTER_ID", 1));
                            }
                        }, 600);

                    }

                }
                break;
            case 1030:
            case 1033:
            case 1077:
                // Result 2022 here, or 2001 for request 1044, shows the login chooser again.
                if (resultCode == 2022) {
                    showShareOptions();
                }
                break;
            case 1044:
                if (resultCode == 2001) {
                    showShareOptions();
                }
                break;
            case 1080:
                // On 2030 the search type label is refreshed from the saved engine.
                if (resultCode == 2030) {
                    searchTypeText.setText(PersonPre.getSearchEngine());
                }
                break;
            case 1034:
                // catalogOpened is set only by the drag panel's title tap, so this result becomes
                // a new verse link; other 1034 results with code 2007 reopen the catalog for the
                // returned Bible.
                if (catalogOpened) {
                    catalogOpened = false;
                    //这个是经文链接
                    try {
                        String bibleId = data.getStringExtra("BIBLE_VIPBIBLE_GOAL_ID");
                        if (!PersonPre.getReadingBibleId().equals(bibleId)) {
                            ZBCache.setGoalId(bibleId);
                        } else {
                            ZBCache.setGoalId(PersonPre.getReadingBibleId());
                        }
                        String chooseResult = data.getStringExtra("BIBLE_VIPhome_book_result_list");
                        List<BibleGetContentDto> dtoList = new ArrayList<>();
                        BibleLinkEntity bibleLinkEntity = new BibleLinkEntity();
                        // Several chosen passages arrive as a JSON list; each becomes a content
                        // request and extends the link title.
                        if (!TextUtils.isEmpty(chooseResult)) {
                            Type type = new TypeToken<List<CommonChooseDto>>() {
                            }.getType();
                            List<CommonChooseDto> list = Tools.getJson2ArrayList(chooseResult, type);
                            for (CommonChooseDto chooseDto : list) {
                                BibleGetContentDto dto = Tools.doChooseDtoToBibleDto(chooseDto);
                                String result = Tools.doChooseDtoToResult(chooseDto);
                                String bookName = bibleReadDao.getBookNameAdapter(PersonPre.getReadingBibleId(), chooseDto.getBid() + "");
                                bibleLinkEntity.setMsg(Tools.getChooseMsg(bibleLinkEntity.getMsg(), result, bookName, chooseDto));
                                dtoList.add(dto);
                            }
                        } else {
                            //单章的
                            int bookId = data.getIntExtra("BIBLE_VIPhome_book_result_id", -1);
                            int searchChapterId = data.getIntExtra("BIBLE_VIPhome_chapter_result_id", -1);
                            BibleGetContentDto temp = new BibleGetContentDto();
                            temp.setB(bookId);
                            temp.setC(searchChapterId);
                            ArrayList<Integer> verseArray = data.getIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id");
                            // The loop below turns [3, 4, 5, 8] into "3-5,8": 3 sees 4 next and
                            // writes "3-", 4 writes nothing, 5 sees 8 and writes "5,", and 8 is
                            // last and written alone. Values of 0 or below are skipped.
                            Collections.sort(verseArray);
                            int point = 0;
                            String mulRead = "";
                            // 连续的经节合并为 a-b，不连续的用逗号分隔
                            for (int i = 0; i < verseArray.size(); i++) {
                                if (i == verseArray.size() - 1) {
                                    point = 2;
                                }
                                if (verseArray.get(i) > 0) {
                                    if (point == 0) {
                                        if (verseArray.get(i + 1) == verseArray.get(i) + 1) {
                                            mulRead += verseArray.get(i);
                                            mulRead += "-";
                                            point = 1;
                                        } else {
                                            mulRead += verseArray.get(i);
                                            mulRead += ",";
                                        }
                                    } else if (point == 1) {
                                        if (verseArray.get(i + 1) != verseArray.get(i) + 1) {
                                            mulRead += verseArray.get(i);
                                            mulRead += ",";
                                            point = 0;
                                        }

                                    } else {
                                        mulRead += verseArray.get(i);
                                    }
                                }
                            }
                            String v = gson.toJson(verseArray);
                            // A list holding only -1 is stored as "0"; any other list keeps its
                            // JSON form.
                            temp.setV("[-1]".equals(v) ? "0" : v);
                            dtoList.add(temp);
                            String bookName = bibleReadDao.getBookNameAdapter(PersonPre.getReadingBibleId(), bookId + "");
                            // Without verse numbers the title is the book name followed by the
                            // chapter, such as name + "3"; with them ":3-5,8" is appended.
                            if (TextUtils.isEmpty(mulRead)) {
                                bibleLinkEntity.setMsg(bookName + searchChapterId);
                            } else {
                                bibleLinkEntity.setMsg(bookName + searchChapterId + ":" + mulRead);
                            }
                        }
                        bibleLinkEntity.setDtos(dtoList);
                        showBibleLinks(bibleLinkEntity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (resultCode == 2007) {
                    String bibleCodeId = PersonPre.getReadingBibleId();
                    if (data != null) {
                        bibleCodeId = data.getStringExtra("BIBLE_VIPBIBLE_GOAL_ID");
                    }
                    switch (PersonPre.getHomeCatalogStyle()) {
                        case 0:
                            ZBCache.setShowFulu(true);
                            HomeCatalogClassicActivity.startCatalog(this, bibleCodeId);
                            break;
                        case 1:
                            HomeCatalogSingleHandActivity.launchWithBible(this, bibleCodeId);
                            break;
                        case 2:
                            HomeCatalogTraditionalActivity.launch(this, bibleCodeId);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 1078:
                //播放
                try {
                    // Returns from the TTS settings opened by onBookSelected and plays the
                    // selected voice with the book and chapter it saved, at time 0 in mode 2.
                    VoiceListItemDto voiceListItemDto = voiceSetAdapter.getSelectedVoice();
                    openVoiceRead(voiceListItemDto, noteCount, selectedTab, 0L, 2);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(logTag, e.toString());
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the search bar first; otherwise the app moves to the background and this
        // activity is not finished.
        if (searchViewShow.getVisibility() == View.VISIBLE) {
            searchViewShow.setVisibility(View.GONE);
        } else {
            homeVisible = true;
            moveTaskToBack(true);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Dismisses a showing update dialog 800 ms after the change, recomputes the chooser cap
        // and screen size for the new orientation, and moves the floating voice button to the
        // offsets used when it is built.
        super.onConfigurationChanged(newConfig);
        screenOrientation = newConfig.orientation;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (updateDialog != null && updateDialog.isShowing()) {
                        updateDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 800);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mainTabIndex = Math.min(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth()) / 5 * 3;
            isLandscape = true;
            floatWindowX = Math.max(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth());
            floatWindowY = Math.min(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth());
            try {
                if (FloatWindow.get("voice_tag") != null) {
                    FloatWindow.get("voice_tag").updateX(floatWindowX - DensityUtil.dip2px(14));
                    FloatWindow.get("voice_tag").updateY(floatWindowY - DensityUtil.dip2px(125));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mainTabIndex = Math.max(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth()) / 4 * 3;
            isLandscape = false;
            floatWindowX = Math.min(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth());
            floatWindowY = Math.max(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth());
            try {
                if (FloatWindow.get("voice_tag") != null) {
                    FloatWindow.get("voice_tag").updateX(floatWindowX - DensityUtil.dip2px(44));
                    FloatWindow.get("voice_tag").updateY(floatWindowY - DensityUtil.dip2px(95));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and analytics then tags the user with the
        // signed-in id or, when signed out, the stored UUID.
        setContentView(R.layout.activity_main_wd);
        super.onCreate(savedInstanceState);
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setUserId(TextUtils.isEmpty(PersonPre.getUserID()) ? PersonPre.getUUid() : PersonPre.getUserID());
    }

    @Override
    public void onDestroy() {
        // Closes dialogs, EventBus, the push receiver, the network callback and each bound
        // service; the floating button is removed only when the read service was bound.
        DialogHelper.dismiss();
        EventBus.getDefault().unregister(this);
        if (pushReceiver != null) {
            MobPush.removePushReceiver(pushReceiver);
        }
        if (networkCallback != null) {
            ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            if (connManager != null) {
                connManager.unregisterNetworkCallback(networkCallback);
            }
        }
        if (voiceBinder != null) {
            unbindService(myConnection);
        }
        if (voiceReadBinder != null) {
            voiceReadBinder.updateWidgetPlayIcons();
            unbindService(voiceConnection);
            try {
                FloatWindow.destroy("voice_tag");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onNewIntent(Intent intent) {
        // The branches read the intent parameter, not getIntent, so they still see its extras
        // after initData swaps in an empty intent. open_in_data goes home, makes sure the reading
        // Bible is among the translations (otherwise the first one) and opens MainReadActivity;
        // the other branches handle notification, daily and plan entries as openPlanFromIntent
        // does.
        super.onNewIntent(intent);
        //intent获取数据在这里
        setIntent(intent);
        initData();
        if (intent.getBooleanExtra("open_in_data", false)) {
            currentTab = 0;
            updateTabSelection();
            try {
                List<BibleV2ItemDto> list = new BibleTranslateDataTools().getTranslationBibles();
                boolean has = false;
                for (BibleV2ItemDto itemDto : list) {
                    if (itemDto.getId().equals(PersonPre.getReadingBibleId())) {
                        has = true;
                    }
                }
                if (!has) {
                    // get(0) throws on an empty list; the catch then leaves the id unchanged and
                    // MainReadActivity still opens.
                    PersonPre.saveReadingBibleId(list.get(0).getId());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            startActivityClass(MainReadActivity.class);
        } else if ("com.lzx.starrysky.EXTRY_NOTIFICATION_TO_MAINACTIVITY".equals(intent.getStringExtra("notification_entry"))) {
            openReadActivity();
        } else if (intent.getStringExtra("notification") != null && "open".equals(intent.getStringExtra("notification"))) {
            if (PersonPre.isReadEasyMode()) {
                if (PersonPre.getReadVoiceMode()) {
                    Intent readIntent = new Intent(this, VerReadActivity.class);
                    readIntent.putExtra("read_activity", "1233");
                    startActivity(readIntent);
                } else {
                    Intent readIntent = new Intent(this, HorReadActivity.class);
                    readIntent.putExtra("read_activity", "1233");
                    startActivity(readIntent);
                }
            } else {
                if (voiceReadBinder == null || voiceReadBinder.getCurrentVoice() == null) {
                    return;
                }
                Intent readIntent = new Intent(this, VoiceReadActivity.class);
                readIntent.putExtra("read_activity", "1233");
                startActivity(readIntent);
            }
        } else if (intent.getStringExtra("daily") != null && "open".equals(intent.getStringExtra("daily"))) {
            if (!TextUtils.isEmpty(PersonPre.getFunctionDailyWord())) {
                try {
                    HomeShareActivity.startDailyVerse(this, false, gson.fromJson(PersonPre.getFunctionDailyWord(), DailyVerseDto.class), "3");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (!TextUtils.isEmpty(intent.getStringExtra("plan_open"))) {
            if (System.currentTimeMillis() - lastPlanOpenTime < 3500) {
                return;
            } else {
                lastPlanOpenTime = System.currentTimeMillis();
            }
            String output = intent.getStringExtra("plan_open");
            if (output.equals("only")) {
                PlanCenterActivity.launch(this);
            } else {
                PlanCenterActivity.launchWithPlan(this, output);
            }
        } else if (!TextUtils.isEmpty(intent.getAction()) && intent.getAction().startsWith("open_plan")) {
            if (System.currentTimeMillis() - lastPlanOpenTime < 3500) {
                return;
            } else {
                lastPlanOpenTime = System.currentTimeMillis();
            }
            String output = intent.getAction().replace("open_plan", "");
            if (output.equals("only")) {
                PlanCenterActivity.launch(this);
            } else {
                PlanCenterActivity.launchWithPlan(this, output);
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 123214 comes from checkNotificationPermission; a denial or an empty result shows
        // PushDialog instead.
        switch (requestCode) {
            case 123214:
                if (grantResults.length < 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    PushDialog pushDialog = new PushDialog(self);
                    pushDialog.show();
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onResume() {
        // Reapplies the saved language each time the activity resumes. The action "only"
        // relaunches through start, the default floating window gets openFunctionWeb as its click
        // handler, and the voice button hides on tab 1.
        super.onResume();
        LanguageUtil.changeAppLanguage(this, PersonPre.getSystemLanguage());
        if(!TextUtils.isEmpty(getIntent().getAction())&&getIntent().getAction().equals("only")){
            start(this);
        }
        if (FloatWindow.get() != null) {
            FloatWindow.get().getView().setOnClickListener(this::openFunctionWeb);
        }

        if (FloatWindow.get("voice_tag") != null) {
            if (currentTab == 1) {
                FloatWindow.get("voice_tag").hide();
            } else {
                FloatWindow.get("voice_tag").show();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        homeVisible = false;
    }

    // 展示google的登录框
    public void startOneTapSignIn() {
        // Needs initGoogleSignIn to have run; success launches the One Tap UI as request 901, and
        // failure shows an error dialog.
        signInClient.beginSignIn(signInRequest)
                .addOnSuccessListener(this, new OnSuccessListener<BeginSignInResult>() {
                    @Override
                    public void onSuccess(BeginSignInResult result) {
                        try {
                            startIntentSenderForResult(
                                    result.getPendingIntent().getIntentSender(), 901, null, 0, 0, 0);
                        } catch (IntentSender.SendIntentException e) {
                            Log.e(logTagOf(MainActivity.this), "Couldn't start One Tap UI: " + e.getLocalizedMessage());
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        DialogHelper.showConfirmDialog(hostActivityOf(MainActivity.this),
                                MainActivity.this.getString(R.string.google_24error));
                        Log.e(logTagOf(MainActivity.this), "onFailure:" + e.getLocalizedMessage());
                    }
                });
    }

    /**
     * Set in initWidget and onConfigurationChanged: mainTabIndex caps the voice chooser height and
     * floatWindowX is the current screen width.
     */
    public int floatWindowX, mainTabIndex;

    public final void getHostReset() {
        // A stored reset entry is cleared when the stored reset version is below the installed
        // code; a new one is saved only with reset 1 and a code above the installed version code.
        // Example: installed 150, code 160 with reset 1 is saved; code 150 is not.
        try {
            final int versionCode = getPackageInfo().versionCode;
            if (PersonPre.getHostResetVersion() < versionCode) {
                PersonPre.saveHostResetJson("");
            }
            HttpConnect connect = new HttpConnect(this, false);
            connect.enqueue(new UserRequestHelper().buildHostResetRequest(), new HttpCallBackBean<HostResetEntity>(HostResetEntity.class) {
                @Override
                public void onDataReceived(String tag, HostResetEntity dto) {
                    if (dto != null && dto.getReset() == 1 && dto.getCode() > versionCode) {
                        PersonPre.saveHostResetJson(gsonOf(MainActivity.this).toJson(dto));
                    }
                }
            });
        } catch (Throwable throwable) {
            Log.e(logTag, "getHostReset: ", throwable);
        }
    }

    public final void getIdeaNoWord() {
        // Saves the audit version and list only when the response has items, so an empty answer
        // keeps the previous list.
        try {
            UserHttpHelper.getInstace(this).findAudits(PersonPre.getAuditVersion(), new BaseHttpCallBack<IdeaAuditResponse>(IdeaAuditResponse.class, this) {
                @Override
                public void onStarted() {
                    setShowProgress(false);
                    super.onStarted();
                }


                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onResultSuccess(Object tag, IdeaAuditResponse data) {
                    if (data.getData() != null && !data.getData().getItem().isEmpty()) {
                        PersonPre.saveAuditVersion(data.getData().getVersion());
                        PersonPre.saveAuditList(new HashSet<>(data.getData().getItem()));
                    }
                }
            });
        } catch (Throwable throwable) {
            Log.e(logTag, "getIdeaNoWord: ", throwable);
        }
    }

    public final void loadAuthenticationNotice() {
        // Saves authentication notices as type 2 messages and counts this load toward
        // updateUnReadState's threshold of 5.
        UserHttpHelper.getInstace(this).findAuthenticationNotice(PersonPre.getUserID(), PersonPre.getUserToken(), new BaseHttpCallBack<ExchangeMessageResponse>(ExchangeMessageResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }


            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onResultSuccess(Object tag, ExchangeMessageResponse data) {
                for (ExchangeMessageDto datum : data.getData()) {
                    datum.setType(2);
                    ExchangeMessageDao.getInstance(MainActivity.this).saveOrUpdate(datum);
                }
                clickCount++;
                updateUnReadState();
            }

            @Override
            public void onResultFail(Object tag, ExchangeMessageResponse data) {
            }
        });
    }

    public long getTotalReadTime() {
        // Read level used by isPayVisible: read time in units of 10000, taking for a signed-in
        // user the larger of the local time and the sum of the two server values. Example: local
        // 300000 against 100000 + 150000 gives 30.
        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
            return Math.max(PersonPre.getReadTime(), PersonalPre.getReadTime() + PersonalPre.getReadAllTime()) / 10000;
        }
        return PersonPre.getReadTime() / 10000;
    }

    public VoiceService.MyBinder getVoiceBinder() {
        return voiceBinder;
    }

    public PayDto getPayDto() {
        return payDto;
    }

    public final void checkPayInfo() {
        // When shows is "1" it stores and applies payDto, then shows the pay overlay if
        // isPayVisible holds, stype is not 2, isDiffDay holds for the last close time and more
        // than 7 days passed since the dismiss day. Otherwise it loads the daily word if not
        // loaded today, or shows the exchange notice after the first home run, and checks
        // notification permission. Other answers and failures also reach the permission check and
        // exchange notice.
        try {
            HttpConnect httpConnect = new HttpConnect(this, false);
            UserRequestHelper helper = new UserRequestHelper();
            String userId = PersonPre.getUserID();
            httpConnect.enqueue(helper.buildDonateEntranceRequest("wdsj_android", NumSetUtils.ticket(), userId), new HttpCallBase() {


                @Override
                public void onResult(String tag, String content) {
                    // Both callbacks switch to the UI thread before touching views.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("testhttp", "getPayInfo:onResultSuccess");
                            String shows;
                            try {
                                shows = JSON.parseObject(content).getString("shows");
                            } catch (Exception e) {
                                e.printStackTrace();
                                shows = "";
                            }
                            if ("1".equals(shows)) {
                                PayDto dto = Tools.jsonToBean(content, PayDto.class);

                                PersonPre.savePayData(gsonOf(MainActivity.this).toJson(dto));
                                setPayDto(MainActivity.this, dto);
                                mineFragmentOf(MainActivity.this).updatePayVisibility();
                                otherHomeFragmentOf(MainActivity.this).showPayNotice(payDtoOf(MainActivity.this));
                                boolean isNeedPay = isPayVisible();
                                boolean isStype = payDtoOf(MainActivity.this).getStype() != 2;
                                boolean isTime = DateStampUtils.isDiffDay(PersonPre.getPayCloseDate(), System.currentTimeMillis());
                                // Dismiss day 19000 with today 19008 gives 8 > 7; a -1 dismiss day
                                // counts as day 1, so the check passes at once.
                                boolean isDay = Tools.getNoeEpochDay() - Math.abs(PersonPre.getPayDismissDay()) > 7L;
                                Log.e("test", "isNeedPay:" + isNeedPay + ",isStype:" + isStype + ",isTime:" + isTime + ",isDay:" + isDay);
                                if (isNeedPay && isStype && isTime && isDay) {

                                    GlideHelper.showFunctionItemImg(dto.getImg(), payImage);

                                    payContainer.setVisibility(View.VISIBLE);
                                    payLayout.setVisibility(View.VISIBLE);
                                } else {
                                    if (DateStampUtils.absDayTime() != PersonPre.getDailyDate()) {
                                        loadDailyWord();
                                    } else if (!PersonPre.getHomeFirst()) {
                                        showExchangeNotice();
                                    }
                                    checkNotificationPermission();
                                }
                            } else {
                                checkNotificationPermission();
                                if (!PersonPre.getHomeFirst()) {
                                    showExchangeNotice();
                                }
                            }

                        }
                    });
                }

                @Override
                public void onFailure(String errorMsg) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("testhttp", "getPayInfo:onFailure：" + errorMsg);
                            checkNotificationPermission();
                            if (DateStampUtils.absDayTime() != PersonPre.getDailyDate()) { //检查每日一句
                                loadDailyWord();
                            } else if (!PersonPre.getHomeFirst()) {
                                showExchangeNotice();
                            }
                        }
                    });

                }
            });
        } catch (Exception e) {

        }
    }

    public final void getShareQrCode() {
        // Two separate requests: the share URL is saved when non-empty and different from the
        // stored one, and the WeChat and community QR codes are saved when the second response has
        // data.
        try {
            UserHttpHelper.getInstace(this).getShareUrl(new BaseHttpCallBack<CommonStringResponse>(CommonStringResponse.class, this) {
                @Override
                public void onStarted() {
                    setShowProgress(false);
                    super.onStarted();
                }


                @Override
                public void onResultSuccess(Object tag, CommonStringResponse data) {
                    if (!TextUtils.isEmpty(data.getData()) && !data.getData().equals(PersonPre.getShareQrcode())) {
                        PersonPre.saveShareQrCode(data.getData());

                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onResultFail(Object tag, CommonStringResponse data) {

                }

            });
        } catch (Throwable throwable) {
            Log.e(logTag, "getShareUrl: ", throwable);
        }


        try {
            UserHttpHelper.getInstace(this).getShareQrUrl(new BaseHttpCallBack<BibleShareQrResponse>(BibleShareQrResponse.class, this) {
                @Override
                public void onStarted() {
                    setShowProgress(false);
                    super.onStarted();
                }


                @Override
                public void onResultSuccess(Object tag, BibleShareQrResponse data) {
                    if (data.getData() != null) {
                        PersonPre.saveWxShareQrCode(data.getData().getWx());
                        PersonPre.saveCommQrCode(data.getData().getComm());
                    }


                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onResultFail(Object tag, BibleShareQrResponse data) {

                }

            });
        } catch (Throwable throwable) {
            Log.e(logTag, "getShareQrUrl: ", throwable);
        }
    }


    public final void downloadUpdate(AppVersionDto versionDto) { //下载更新包
        // Starts a background APK download unless one is running, saving to the same
        // bibleVipUpdate<version>.apk name. On success it closes any showing progress and update
        // dialogs, builds the install dialog without showing it, calls showPayNotice(null) on
        // home, sets isNoticeShown and refreshes the mine layout. Error and cancel only clear the
        // in-download flag. updateDialog must already exist.
        if (ZBCache.isIsInDown()) {
            return;
        }
        flagEnabled = false;
        mineFragment.updateLayoutUpdateVisibility();

        ZBCache.setIsInDown(true);
        RequestParams params = new RequestParams(versionDto.getDownUrl());

        params.setSaveFilePath(MyApp.getStoragePath() + "/bibleVipUpdate" + versionDto.getVersion() + ".apk");

        x.http().get(params, new Callback.ProgressCallback<File>() {

            @Override
            public void onSuccess(File result) {
                if (downloadDialog != null && downloadDialog.isShowing()) {
                    downloadDialog.dismiss();
                }
                if (updateDialog.isShowing()) {
                    updateDialog.dismiss();
                }
                showUpdateDialog(result);
                otherHomeFragmentOf(MainActivity.this).showPayNotice(null);
                ZBCache.setIsInDown(false);
                isNoticeShown = true;
                mineFragmentOf(MainActivity.this).updateLayoutUpdateVisibility();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ZBCache.setIsInDown(false);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                ZBCache.setIsInDown(false);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {

                if (downloadDialog != null && downloadDialog.isShowing()) {
                    // Progress reaches only a showing dialog; 3 MB of 12 MB sets 25.
                    downloadDialog.setProgress((int) (current * 100 / total));
                }
            }
        });
    }

    public VoiceReadService.MyBinder getVoiceReadBinder() {
        return voiceReadBinder;
    }

    public final void downloadVoicePack(VoiceListItemDto m, int book, int chapter) {
        // Downloads the voice pack archive from the voice URL plus "?version=", extracts it into
        // downVoiceFollow, records the version and deletes the archive, then fetches the catalog
        // first when its JSON file is missing or opens playback. A network error shows a toast and
        // closes the progress dialog.
        String zUrl = DownloadUtils.getVoiceUrl(m.getAid()) + "?version=" + m.getVersion();
        String filePath = AppConstants.downLoadMain + "/" + m.getAid() + ".7z";
        downloadProgressDialog.show();
        RequestParams params = new RequestParams(zUrl);
        params.setHeader("Referer", "http://referer.example");
        params.setSaveFilePath(filePath);
        x.http().get(params, new Callback.ProgressCallback<File>() {

            @Override
            public void onSuccess(File result) {
                try {
                    Z7ExtractFile.extractFile(hostActivityOf(MainActivity.this), result.getPath(), DownloadUtils.downVoiceFollow);
                    PersonPre.saveVoiceDataVersion(m.getAid(), m.getVersion());

                    downloadProgressDialog.dismiss();
                    DownloadUtils.deleteFile(result.getPath());
                    String catalogJsonPath = DownloadUtils.cacheTextSave + "/" + m.getId() + "_catalog.json";
                    File file = new File(catalogJsonPath);
                    if (!file.exists()) {
                        openVoiceCatalog(m, book, chapter);
                        return;
                    }
                    if (m.getAname().equals(getString(R.string.alto_play))) {
                        VoiceReadActivity.startVoiceReadWithTime(MainActivity.this, m, book, chapter, 0L, 2);
                    } else {
                        VoiceReadActivity.startVoiceRead(MainActivity.this, m, book, chapter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
                enterPendingLeftAnim();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showTipsText(getString(R.string.network_error));
                if (downloadProgressDialog.isShowing()) {
                    downloadProgressDialog.dismiss();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Same percentage formula as the APK downloads.
                downloadProgressDialog.setProgress((int) (current * 100 / total));
            }
        });
    }

    public final void loadImportNotice() {
        // Saves import notices as type 3 messages and counts this load toward updateUnReadState's
        // threshold of 5.
        UserHttpHelper.getInstace(this).findImportNotice(PersonPre.getUserID(), PersonPre.getUserToken(), new BaseHttpCallBack<ExchangeMessageResponse>(ExchangeMessageResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }


            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onResultSuccess(Object tag, ExchangeMessageResponse data) {

                for (ExchangeMessageDto datum : data.getData()) {
                    datum.setType(3);
                    ExchangeMessageDao.getInstance(MainActivity.this).saveOrUpdate(datum);
                }
                clickCount++;
                updateUnReadState();
            }

            @Override
            public void onResultFail(Object tag, ExchangeMessageResponse data) {

            }
        });
    }


    public final void loginThird(ThirdRegisterDto dto) {


        // Posts the third-party id as token together with device and app details. Code 200
        // continues into fetchUserInfo with the returned id and token; code 203 opens
        // AccountBindingActivity with the dto as JSON; other codes do nothing further.
        RequestParams requestParams = UserHttpHelper.getInstace(this).getRequestParams(BaseApi.getDomain() + MainApi.getPostV2ThirdLogin);
        requestParams.addParameter("type", dto.getType());
        requestParams.addParameter("token", dto.getId());

        requestParams.addParameter("app", 1);
        requestParams.addParameter("uuid", DeviceUuidFactory.getInstance(this).getDeviceUuid().toString());
        requestParams.addParameter("model", Build.MODEL);
        requestParams.addParameter("os", JudgeUtils.isPad(this) ? "a200" : "a100");
        requestParams.addParameter("version", getPackageInfo().versionName);
        requestParams.addParameter("target", 0);
        UserHttpHelper.getInstace(this).post(requestParams, new BaseHttpCallBack(this) {
            @Override
            public void onResultError(String jsonMsg) {
                super.onResultError(jsonMsg);
                BaseResponse baseResponse = gsonOf(MainActivity.this).fromJson(jsonMsg, BaseResponse.class);

            }

            @Override
            public void onResultSuccess(String msg) {
                super.onResultSuccess(msg);
                Log.e(logTagOf(MainActivity.this), "onResultSuccess: " + msg);
                BaseResponse baseResponse = gsonOf(MainActivity.this).fromJson(msg, BaseResponse.class);

                if (baseResponse.getCode() == 200) {
                    Type type = new TypeToken<VideoCommonResponse<UserIdTokenDto>>() {
                    }.getType();
                    VideoCommonResponse<UserIdTokenDto> userIdTokenDtoVideoCommonResponse = gsonOf(MainActivity.this).fromJson(msg, type);
                    if (userIdTokenDtoVideoCommonResponse.getData() != null) {
                        fetchUserInfo(userIdTokenDtoVideoCommonResponse.getData().getUserId(), userIdTokenDtoVideoCommonResponse.getData().getToken());
                    }
                } else if (baseResponse.getCode() == 203) {//进入账号绑定页面
                    Intent intent = new Intent();
                    intent.putExtra("thirdRegisterDto", new Gson().toJson(dto));
                    intent.setClass(MainActivity.this, AccountBindingActivity.class);
                    startActivity(intent);
                }


            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(final MessageEvent msgEvent) {
        // Routes EventBus messages on the main thread; message strings must match exactly,
        // including the trailing colon in "read_stop:".
        switch (msgEvent.getMessage()) {
            case "START_GET_HOST_ERROR":
                showTipsId(R.string.error_nohost);
                break;
            case "we_chat_login":
                try {
                    // we_chat_login carries the token data as JSON in other; a parse error is
                    // printed and nothing else happens.
                    WxDataDto data = gson.fromJson(msgEvent.getOther(),WxDataDto.class);
                    loginWithWeChat(data);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case "voice_state_has_change":
                // The floating button changes only when a state string came with the event.
                if(!TextUtils.isEmpty(msgEvent.getOther())) {
                    String statue = msgEvent.getOther();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (FloatWindow.get("voice_tag") != null) {
                                // While StarrySky.with().isPlaying() holds, the play indicator is shown
                                // whatever the reported state is, and the icon and dark background
                                // are refreshed.
                                if(StarrySky.with().isPlaying()) {
                                    if (voiceReadBinder != null && voiceReadBinder.getCurrentVoice() != null)
                                        GlideHelper.showCircleImg(voiceReadBinder.getCurrentVoice().getIcon(), FloatWindow.get("voice_tag").getView().findViewById(R.id.float_voice_icon));
                                    if(PersonPre.getDark()) {
                                        FloatWindow.get("voice_tag").getView().findViewById(R.id.float_voice_back).setBackgroundResource(R.drawable.voice_float_circle_dark);
                                    }
                                    FloatWindow.get("voice_tag").getView().findViewById(R.id.play_statue).setVisibility(View.VISIBLE);
                                    FloatWindow.get("voice_tag").getView().findViewById(R.id.stop_statue).setVisibility(View.GONE);
                                }else {
                                    if(statue.equals("2")) {
                                        FloatWindow.get("voice_tag").getView().findViewById(R.id.play_statue).setVisibility(View.VISIBLE);
                                        FloatWindow.get("voice_tag").getView().findViewById(R.id.stop_statue).setVisibility(View.GONE);
                                    }else if(statue.equals("0")) {
                                        if(FloatWindow.get("voice_tag").isShowing())
                                            FloatWindow.destroy("voice_tag");
                                    }else {
                                        FloatWindow.get("voice_tag").getView().findViewById(R.id.stop_statue).setVisibility(View.VISIBLE);
                                        FloatWindow.get("voice_tag").getView().findViewById(R.id.play_statue).setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    });
                }
                break;
            case "delete_bible":
                // Stops playback when the deleted Bible id matches the current voice's tid.
                if (voiceReadBinder != null && voiceReadBinder.getCurrentVoice() != null) {
                        if (msgEvent.getOther().equals(voiceReadBinder.getCurrentVoice().getTid())) {
                            showTipsText("在读译本已被删除");
                            voiceReadBinder.stopPlayback();
                        }
                    }
                    break;
            case "card_read":
                // other has the form "index_from", so "3_1" gives index 3 and from 1, and the home
                // tab is then shown.
                int index = Integer.parseInt(msgEvent.getOther().split("_")[0]);
                int from = Integer.parseInt(msgEvent.getOther().split("_")[1]);
                otherHomeFragment.showCardRead(index, from);
                currentTab = 0;
                updateTabSelection();
                break;
            case "read_stop:":
                if (voiceBinder != null)
                    voiceBinder.stopReading();
                if (voiceReadBinder != null)
                    voiceReadBinder.stopPlayback();
                break;
            case "extra_book_change":
                // Switches the reading Bible to other, opens MainReadActivity and shows the home
                // tab.
                PersonPre.saveReadingBibleId(msgEvent.getOther());
                startActivityClass(MainReadActivity.class);
                currentTab = 0;
                updateTabSelection();
                break;
            case "clear":
            case "color":
                // Reapplies the tab icons and side backgrounds for the new dark or colour setting
                // and lets the voice and exchange fragments restyle.
                homeIcon.setImageResource(PersonPre.getDark() ? R.drawable.wd_homepage_img_dark : UIUtils.getResId(this, "wd_homepage_img_" + PersonPre.getStyleColor()));
                functionIcon.setImageResource(PersonPre.getDark() ? R.drawable.function_img_dark :UIUtils.getResId(this, "function_img_" + PersonPre.getStyleColor()));
                voiceIcon.setImageResource(PersonPre.getDark() ? R.drawable.voice_img_dark : UIUtils.getResId(this, "voice_img_" + PersonPre.getStyleColor()));
                videoIcon.setImageResource(PersonPre.getDark() ? R.drawable.video_img_dark : UIUtils.getResId(this, "video_img_" + PersonPre.getStyleColor()));
                personIcon.setImageResource(PersonPre.getDark() ? R.drawable.mine_img_dark : UIUtils.getResId(this, "mine_img_" + PersonPre.getStyleColor()));
                exchangeIcon.setImageResource(PersonPre.getDark()?R.drawable.exchange_img_dark: UIUtils.getResId(this, "exchange_img_" + PersonPre.getStyleColor()));
                hideRight.setBackgroundResource(PersonPre.getDark()?R.drawable.hide_dark:R.drawable.hide_light);
                hideLeft.setBackgroundResource(!PersonPre.getDark()?R.drawable.hide_light:R.drawable.hide_dark);
                voicePlayFragment.refreshAdapters();
                exchangeFragment.applyThemeColor();
                break;
            case "log_out":
                // After sign-out the exchange tab is hidden, and home, the plan widget and saved
                // collections refresh.
                tabExchange.setVisibility(View.GONE);
                otherHomeFragment.refreshHomeData();
                updatePlanWidget();
                functionFragment.reloadMyCollect();
                break;
            case "feed_in_read":
                if(Integer.parseInt(msgEvent.getOther())>0){
                    kefuShow.setVisibility(View.VISIBLE);
                }else {
                    kefuShow.setVisibility(View.GONE);
                }
                break;
            case "easy_change":
                if(PersonPre.isReadEasyMode()) {
                    bindVoiceService();
                }else {
                    bindVoiceReadService();
                }
                break;
            case "main_need_read":
                // Plays at once when voiceListMap has entries; otherwise reads the cached file
                // into voiceItemMap, or fetches the full list when no file exists, and
                // refreshVoiceList starts playback itself.
                if(voiceListMap!=null&&!voiceListMap.isEmpty()){
                    reloadReadingPosition();
                }else {
                    if(!new File(DownloadUtils.cacheTextSave + "/voice_data_save.json").exists()){
                       refreshVoiceList();
                    }else {
                        loadCachedVoices();
                        if(voiceItemMap.isEmpty())
                            return;
                        reloadReadingPosition();
                    }
                }
                break;
            case "close_main":
                LanguageUtil.changeAppLanguage(this,PersonPre.getSystemLanguage());
                finish();
                break;
            case "plan_to_stop":
                // Stops both services when bound, resets the voice tab's state if it has started
                // and removes the floating button.
                if(voiceBinder!=null)
                    voiceBinder.stopReading();
                if(voiceReadBinder!=null)
                    voiceReadBinder.stopPlayback();
                if(voicePlayFragment.isStarted()){
                    voicePlayFragment.onStateChange(0);
                }
                //停止播放
                if (FloatWindow.get("voice_tag") != null)
                    FloatWindow.destroy("voice_tag");
                break;
            case "screen":
                if(PersonPre.isKeepScreenOn()) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }else {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                break;
            case "login":
                // isLoadingData stops a second "login" event within 2 seconds from starting the
                // same syncs again; the progress closes and the guard lifts after the delay.
                if(!isLoadingData) {
                    isLoadingData = true;
                    showProgress(getString(R.string.syncing_data));
                    loadReadCount();
                    checkHighlightsBeforeSync();
                    loadPunchClock();
                    otherHomeFragment.refreshHomeData();
                    functionFragment.reloadMyCollect();
                    updatePlanWidget();
                    checkLoginToken();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                            isLoadingData = false;
                        }
                    },2000);
                }
                break;
            case "main_read_show_float":
                try {
                    // Refreshes the floating button's icon; a missing binder or voice throws, and
                    // the exception is only printed.
                    if (FloatWindow.get("voice_tag") != null) {
                        if (FloatWindow.get("voice_tag").getView().findViewById(R.id.float_voice_icon).getContext() != null)
                            GlideHelper.showCircleImg(voiceReadBinder.getCurrentVoice().getIcon(), FloatWindow.get("voice_tag").getView().findViewById(R.id.float_voice_icon));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case "voice_frag_change":
                // Only "show_float" is acted on.
                switch (msgEvent.getOther()){
                    case "show_float":
                        showFloatVoiceWindow();
                        break;
                }
                break;
        }
    }
    // Returns src unchanged when def is set; otherwise 0 is turned into 1
    public final int zeroAsOne(boolean def,int src){
        // Callers pass hasSummary == 1 as def, so for a voice without a summary chapter 0 maps to
        // 1 and 5 stays 5, while with a summary 0 stays 0.
        if(def){
            return src;
        }
        if (src == 0){
            src = 1;
        }
        return  src;
    }



    /**
     * Connection for VoiceReadService. On connect it stores the binder, refreshes the voice tab
     * when that tab is shown, and installs a listener that keeps the floating button's icon and
     * indicator in step with the read state, then runs onVoiceServiceConnected and may rebuild the
     * floating button.
     */
    public class VoiceConnection implements ServiceConnection {
        private VoiceConnection() {}

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            voiceReadBinder = (VoiceReadService.MyBinder) service;
            // The voice state is refreshed right away only when tab 1 is current.
            if (currentTab == 1){
                MainActivity.invokeRefreshVoiceState(MainActivity.this);
            }
            voiceReadBinder.setReadListener(new VoiceReadListener() {
                @Override
                public void onReadStart() {

                }

                @Override
                public void onPageChange() {

                }

                // View changes are posted to the UI thread with runOnUiThread; only the first icon
                // refresh runs on the calling thread.
                @Override
                public void onReadStateChange(final int statue) {
                    try {
                        if (FloatWindow.get("voice_tag") != null) {
                            if (FloatWindow.get("voice_tag").getView().findViewById(R.id.float_voice_icon).getContext() != null)
                                GlideHelper.showCircleImg(voiceReadBinder.getCurrentVoice().getIcon(), FloatWindow.get("voice_tag").getView().findViewById(R.id.float_voice_icon));
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (FloatWindow.get("voice_tag") != null) {
                                    if(StarrySky.with().isPlaying()){
                                        if (voiceReadBinder != null && voiceReadBinder.getCurrentVoice() != null)
                                            GlideHelper.showCircleImg(voiceReadBinder.getCurrentVoice().getIcon(), FloatWindow.get("voice_tag").getView().findViewById(R.id.float_voice_icon));
                                        if(PersonPre.getDark()) {
                                            FloatWindow.get("voice_tag").getView().findViewById(R.id.float_voice_back).setBackgroundResource(R.drawable.voice_float_circle_dark);
                                        }
                                        FloatWindow.get("voice_tag").getView().findViewById(R.id.play_statue).setVisibility(View.VISIBLE);
                                        FloatWindow.get("voice_tag").getView().findViewById(R.id.stop_statue).setVisibility(View.GONE);
                                    }else {
                                        if (statue == 2) {
                                            FloatWindow.get("voice_tag").getView().findViewById(R.id.play_statue).setVisibility(View.VISIBLE);
                                            FloatWindow.get("voice_tag").getView().findViewById(R.id.stop_statue).setVisibility(View.GONE);
                                        } else if (statue == 0) {
                                            FloatWindow.get("voice_tag").getView().findViewById(R.id.play_statue).setVisibility(View.GONE);
                                            FloatWindow.get("voice_tag").getView().findViewById(R.id.stop_statue).setVisibility(View.VISIBLE);
                                        } else {
                                            FloatWindow.get("voice_tag").getView().findViewById(R.id.play_statue).setVisibility(View.GONE);
                                            FloatWindow.get("voice_tag").getView().findViewById(R.id.stop_statue).setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onReadTime(int currentTime) {
                }

                @Override
                public void onCutTime(long time) {

                }

                @Override
                public void onReadComplete() {

                }

                @Override
                public void onComplete() {

                }
            });
            MainActivity.invokeOnVoiceServiceConnected(MainActivity.this);
            // Below API 23 the method ends here, after the listener is set and onVoiceServiceConnected has run,
            // so no floating window is built.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return;
            }
            //如果正在阅读中，显示悬浮窗
            try {
                // Any old button is destroyed first, so a new one reflects the current voice;
                // failures are printed.
                FloatWindow.destroy("voice_tag");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (voiceReadBinder.getCurrentVoice() != null) {
                // Without overlay permission no button is built.
                if (!PermissionUtil.hasPermissionOnActivityResult(MainActivity.this)) {
                } else {
                    if (FloatWindow.get("voice_tag") != null) {
                        return;
                    }
                    View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.float_voice, null);
                    GlideHelper.showCircleImg(voiceReadBinder.getCurrentVoice().getIcon(), view.findViewById(R.id.float_voice_icon));
                    ((AnimationDrawable) ((ImageView) view.findViewById(R.id.play_statue)).getDrawable()).start();
                    if(PersonPre.getDark()) {
                        view.findViewById(R.id.float_voice_back).setBackgroundResource(R.drawable.voice_float_circle_dark);
                    }
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Inside the function web screens a tap posts voice_log_open instead
                            // of opening VoiceLongActivity.
                            if(AppManager.getAppManager().currentActivity() instanceof FunctionWebActivity||AppManager.getAppManager().currentActivity() instanceof FunctionOtherWebActivity) {
                                Log.e(MainActivity.logTagOf(MainActivity.this), "onClick: 1");
                                EventBus.getDefault().post(new MessageEvent("voice_log_open"));
                            }else
                                VoiceLongActivity.start(MainActivity.this, FloatWindow.get("voice_tag").getY(),FloatWindow.get("voice_tag").getX()<DensityUtil.getScreenWidth()/2);
                        }
                    });


                    // The button is a 44dp square. The x offset is 14dp in landscape
                    // and 44dp otherwise; the y offset is 125dp or 95dp. Passing false to
                    // setFilter hides the button on the listed voice and search screens, and
                    // setDesktopShow keeps it visible outside the app.
                    FloatWindow
                            .with(getApplicationContext())
                            .setView(view)
                            .setWidth(DensityUtil.dip2px(44))
                            .setHeight(DensityUtil.dip2px(44))
                            .setDesktopShow(true)
                            .setTag("voice_tag")
                            .setX(floatWindowX - DensityUtil.dip2px(isLandscape?14:44))
                            .setY(floatWindowY - DensityUtil.dip2px(isLandscape?125:95))
                            .setFilter(false, VoiceReadActivity.class, VoiceLongActivity.class, VoiceReadSetActivity.class,
                                    VoiceSearchActivity.class, VoiceManagerActivity.class, VoiceDetailActivity.class, VoiceDetailIntroActivity.class,
                                    VoiceRecordActivity.class, VoiceSearchResultActivity.class,SearchActivity.class)
                            .setPermissionListener(new PermissionListener() {
                                @Override
                                public void onSuccess() {
                                }

                                // A failed permission request removes the button again.
                                @Override
                                public void onFail() {
                                    FloatWindow.destroy("voice_tag");
                                }
                            })
                            .setViewStateListener(new ViewStateListener() {
                                @Override
                                public void onPositionUpdate(int x, int y) {
                                }

                                @Override
                                public void onShow() {
                                }

                                @Override
                                public void onHide() {
                                }

                                @Override
                                public void onDismiss() {
                                }

                                @Override
                                public void onMoveAnimStart() {
                                }

                                @Override
                                public void onMoveAnimEnd() {
                                    // keep the floating button inside the visible screen area
                                    if (FloatWindow.get("voice_tag").getY() < 20) {
                                        FloatWindow.get("voice_tag").updateY(20);
                                    } else if (FloatWindow.get("voice_tag").getY() > DensityUtil.getScreenHeight() - DensityUtil.dip2px(60f)) {
                                        FloatWindow.get("voice_tag").updateY(DensityUtil.getScreenHeight() - DensityUtil.dip2px(60f));
                                    }
                                }

                                @Override
                                public void onBackToDesktop() {
                                }
                            })
                            .build();
                    // The new button is shown right after it is built.
                    FloatWindow.get("voice_tag").show();
                }
            }

        }

        /**
         * Nothing is cleared on disconnect, so voiceReadBinder keeps its old value and
         * bindVoiceReadService will not bind again.
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }
    public int savedIndex;
    public String savedText;
    public String currentKey;

    @ViewInject(R.id.tv_drag_show_all)
    public TextView tvDragShowAll;
    @ViewInject(R.id.img_drag_back)
    public ImageView imgDragBack;
    public TextView titleText;
    public TextView contentText;

    /**
     * Called by both service connections once the binder is stored.
     */
    public void onVoiceServiceConnected() {
        isVoiceBound = true;
    }

    /**
     * Hides every tab fragment; the community tab without a user shows none.
     */
    public void hideFragments() {
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment fragment : fragmentManager.getFragments()) {
            transaction.hide(fragment);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Shows the notice badge while unread notices outnumber the ones read here.
     */
    public void updateNoticeBadge() {
        // Example: setMessage(4) after three notices read here gives 1 and shows the badge; with
        // four read it gives 0 and hides it.
        noticeShow.setVisibility(unreadNoticeCount - readNoticeCount > 0 ? View.VISIBLE : View.GONE);
    }

    public void checkHighlightsBeforeSync() {
        // Forwards to confirmSyncLocalData, which asks before uploading when local highlights,
        // labels or notes exist.
        confirmSyncLocalData();
    }

    public boolean isDownloading() {
        // Reads flagEnabled, which downloadUpdate clears when a download starts and
        // setUpdateChecking sets.
        return flagEnabled;
    }

    public void setUpdateChecking(boolean updateChecking) {
        flagEnabled = updateChecking;
    }

    public boolean isNoticeShown() {
        // True once downloadUpdate has finished a download in this activity.
        return isNoticeShown;
    }

    /**
     * 听书页的资讯条：点它与点当前标题相同
     */
    public void showAudioNews() {
        voicePlayFragment.exTitleSwitcher.performClick();
    }

    public void openEasyLogin() {
        startActivityClass(EasyLoginActivity.class);
    }

    public void refreshHomeFragment2() {
        refreshHomeFragment();
    }

    public void setNoticeCount(int count) {
        setMessage(count);
    }

    /**
     * Registers the drag panel's listeners: its layout callbacks, the "show all" and back taps,
     * and the dictionary's back state.
     */
    public void initDragLayout() {
        // Each listener receives the activity through its public activity field, which is set
        // before the listener is registered and can fire.
        MainActivityDragLayoutListener dragLayoutListener = new MainActivityDragLayoutListener();
        dragLayoutListener.activity = this;
        dragLayout.setOnDragLayoutListener(dragLayoutListener);
        MainActivityDragShowAllListener showAllListener = new MainActivityDragShowAllListener();
        showAllListener.activity = this;
        dragShowAll.setOnClickListener(showAllListener);
        MainActivityDragBackListener backListener = new MainActivityDragBackListener();
        backListener.activity = this;
        dragBackIcon.setOnClickListener(backListener);
        MainActivityDictionaryBackListener dictionaryBackListener = new MainActivityDictionaryBackListener();
        dictionaryBackListener.activity = this;
        dictionaryView.setListener(dictionaryBackListener);
    }

    /**
     * Registers the side drawers' listener (left: listen to the chapter, right: read mode).
     */
    public void initSlideMenu() {
        MainActivityDrawerListener drawerListener = new MainActivityDrawerListener();
        drawerListener.activity = this;
        drawerLayout.addDrawerListener(drawerListener);
    }
}
