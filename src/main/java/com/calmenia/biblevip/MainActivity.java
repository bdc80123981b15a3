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

/**
 * 主页面
 */
public class MainActivity extends BaseTranslateActivity {

    /**
     * 听书服务连接
     */
    public class MyConnection implements ServiceConnection {
        private MyConnection() {}

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Store the binder before the callback below runs, because onVoiceServiceConnected
            // reaches the service through voiceBinder. The cast means this connection may only be
            // bound to VoiceService; any other binder type throws ClassCastException here.
            MainActivity.setVoiceBinder(MainActivity.this, (VoiceService.MyBinder) binder);
            MainActivity.invokeOnVoiceServiceConnected(MainActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {}
    }

    @ViewInject(R.id.search_view_show)
    public FrameLayout searchViewShow;
    @ViewInject(R.id.search_text)
    public TextView searchText;
    public AppVersionDto appVersion;
    @ViewInject(R.id.kefu_show)
    public ImageView kefuShow;
    @ViewInject(R.id.slide_left_container)
    public FrameLayout slideLeftContainer;
    public int bridgeType;
    @ViewInject(R.id.slide_left_img)
    public ImageView slideLeftIcon;
    public int currentTabIndex;
    @ViewInject(R.id.slide_left_text)
    public TextView slideLeftText;
    public int mainTabIndex;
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
    public BibleLinkAdapter bibleLinkAdapter;
    @ViewInject(R.id.layout_drag_body)
    public LinearLayout dragBodyLayout;
    public String dragTitle;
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
    public FragmentManager fragmentManager;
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
    public List<DailyWordItemDto> dailyWordList;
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
    public VoiceService.MyBinder voiceBinder;
    public TextView cancelText;
    @ViewInject(R.id.voice_icon)
    public ImageView voiceIcon;
    public VoiceReadService.MyBinder voiceReadBinder;
    public SignInClient signInClient;
    @ViewInject(R.id.function_icon)
    public ImageView functionIcon;
    public NotificationManager notificationManager;
    public BeginSignInRequest signInRequest;
    @ViewInject(R.id.person_icon)
    public ImageView personIcon;
    public MyConnection myConnection;
    @ViewInject(R.id.exchange_icon)
    public ImageView exchangeIcon;
    public VoiceConnection voiceConnection;
    @ViewInject(R.id.hide_left)
    public View hideLeft;
    /**
     * 添加、保存和读取数据集合
     */
    public BibleReadDao bibleReadDao;
    @ViewInject(R.id.hide_right)
    public View hideRight;
    public List<SystemNoticeItemV2Dto> noticeItems;
    @ViewInject(R.id.tab_home_text)
    public TextView homeTabText;
    public boolean isExit = false;
    public int currentTab = 0;
    public Handler handler = new Handler();
    public boolean isFirstShow = true;
    public boolean hasResumed = false;
    public long lastBackTime = 0L;
    public boolean isReady = false;
    public long lastClickTime = 0L;
    public Map<String, VoiceListItemDto> voiceListMap = new HashMap<>();
    public boolean isInitDone = false;
    public boolean isVoiceBound = false;
    public Handler noticeHandler = new Handler();
    public int selectedVoiceIndex = -1;
    public final String favoriteFoodKey;
    public boolean exchangeNoticeChecked;
    public int noticeCountdown;
    /**
     * Starts null, unlike voiceListMap, which is created empty, so callers must handle a null map.
     */
    public Map<String, VoiceListItemDto> voiceCacheMap;
    public boolean isLandscape;
    public int retryCount;
    protected String logTag;
    public boolean isExchangeNoticeOpen;
    public long lastNoticeTime;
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
     * These static accessors and invokers let other classes, such as MyConnection, read, write or
     * call this activity's fields and private methods. Each one only forwards and adds no logic.
     */
    public static PayDto payDtoOf(MainActivity activity) {
        return activity.payDto;
    }

    /**
     * Setters return the value just stored, so a caller can assign and use it in one expression.
     */
    public static PayDto setPayDto(MainActivity activity, PayDto payDto) {
        activity.payDto = payDto;
        return payDto;
    }

    public static void invokeHandlePayResult(MainActivity activity) {
        activity.handlePayResult();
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

    public static void invokeShowDailyPopup(MainActivity activity) {
        activity.showDailyPopup();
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

    public static void invokeStartReadService(MainActivity activity) {
        activity.startReadService();
    }

    public static void invokeStopReadService(MainActivity activity) {
        activity.stopReadService();
    }

    public static VoiceReadService.MyBinder voiceReadBinderOf(MainActivity activity) {
        return activity.voiceReadBinder;
    }

    public static VoiceReadService.MyBinder setVoiceReadBinder(MainActivity activity, VoiceReadService.MyBinder voiceReadBinder) {
        activity.voiceReadBinder = voiceReadBinder;
        return voiceReadBinder;
    }

    public static void invokeInitReadVoice(MainActivity activity) {
        activity.initReadVoice();
    }

    public static AlertDialog exitDialogOf(MainActivity activity) {
        return activity.exitDialog;
    }

    public static void invokeThirdRegister(MainActivity activity, ThirdRegisterDto dto) {
        activity.thirdRegister(dto);
    }

    public static void invokeThirdLogin(MainActivity activity, String first, String second) {
        activity.thirdLogin(first, second);
    }

    public static HighLightDao highLightDaoOf(MainActivity activity) {
        return activity.highLightDao;
    }

    public static void invokeInitHighLight(MainActivity activity) {
        activity.initHighLight();
    }

    public static Map voiceListMapOf(MainActivity activity) {
        return activity.voiceListMap;
    }

    public static void invokeRefreshVoiceState(MainActivity activity) {
        activity.refreshVoiceState();
    }

    public static void invokeShowNoticeAt(MainActivity activity, int index) {
        activity.showNoticeAt(index);
    }

    public static void invokeSetNoticeVisible(MainActivity activity, boolean visible) {
        activity.setNoticeVisible(visible);
    }

    /**
     * Every launch helper adds the same null_anim extra. Keep it on any new entry point so all
     * starts of this screen carry the same extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("null_anim", "1233");
        context.startActivity(intent);
    }

    public static void invokeShowNoticeDialog(MainActivity activity, int first, int second) {
        activity.showNoticeDialog(first, second);
    }

    /**
     * Adds daily=open on top of the extras used by a plain start.
     */
    public static void startWithDaily(Context context, boolean openDaily) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("daily", "open");
        intent.putExtra("null_anim", "1233");
        context.startActivity(intent);
    }

    public static boolean invokeShouldShowNotice(MainActivity activity, int first, int second, SystemNoticeItemV2Dto dto) {
        return activity.shouldShowNotice(first, second, dto);
    }

    /**
     * Adds main_bridge=open on top of the extras used by a plain start.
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

    public static boolean invokeIsNoticeValid(MainActivity activity, SystemNoticeItemV2Dto dto) {
        return activity.isNoticeValid(dto);
    }

    public static void startWithBridgeType(Context context, int bridgeType) {
        Intent intent = new Intent(context, MainActivity.class);
        // Sent as an int extra, so the receiving side must read it with getIntExtra.
        intent.putExtra("bridge_type", bridgeType);
        intent.putExtra("null_anim", "1233");
        context.startActivity(intent);
    }

    public static Gson gsonOf(MainActivity activity) {
        return activity.gson;
    }

    public static int increaseNoticeShowCount(MainActivity activity) {
        // Post-increment returns the count from before this call. For example, a count of 2
        // becomes 3, and 2 is returned.
        return activity.noticeShowCount++;
    }

    public static OtherHomeFragment otherHomeFragmentOf(MainActivity activity) {
        return activity.otherHomeFragment;
    }

    public static void invokeInitNotice(MainActivity activity) {
        activity.initNotice();
    }

    public static void invokeInitDragLayout(MainActivity activity) {
        activity.initDragLayout();
    }

    public static void invokeUpdateNoticeCount(MainActivity activity, int count) {
        activity.updateNoticeCount(count);
    }

    public static void invokeLoadDailyWords(MainActivity activity) {
        activity.loadDailyWords();
    }

    public static Handler noticeHandlerOf(MainActivity activity) {
        return activity.noticeHandler;
    }

    public static String logTagOf(MainActivity activity) {
        return activity.logTag;
    }

    public static void invokeLoadNotice(MainActivity activity) {
        activity.loadNotice();
    }

    public static TextView exchangeNoticeCheckTextOf(MainActivity activity) {
        return activity.exchangeNoticeCheckText;
    }

    public static void invokeRefreshNotice(MainActivity activity) {
        activity.refreshNotice();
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

    public static void invokeSyncUserData(MainActivity activity) {
        activity.syncUserData();
    }

    public static void invokeUpdateVoiceList(MainActivity activity, List list) {
        activity.updateVoiceList(list);
    }

    public static void invokeInitHomeData(MainActivity activity) {
        activity.initHomeData();
    }

    public static ProgressDialog loadingDialogOf(MainActivity activity) {
        return activity.loadingDialog;
    }

    public static void invokeInitSearchView(MainActivity activity) {
        activity.initSearchView();
    }

    public static void invokePlayVoiceItem(MainActivity activity, VoiceListItemDto dto, int first, int second) {
        activity.playVoiceItem(dto, first, second);
    }

    public static void invokeInitGoogleSignIn(MainActivity activity) {
        activity.initGoogleSignIn();
    }

    /**
     * 忽略此版本更新
     */
    private void onIgnoreUpdateClick(AppVersionResponse response, View view) {
        // Saves the offered version's code in preferences before the dialog closes.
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
        // The buttons act only when target is 0; for any other target the click just closes the
        // dialog. Type 2 exits the whole app through AppManager. Other types start a download only
        // when Wi-Fi auto-load is on and Wi-Fi is connected; otherwise nothing is downloaded.
        if (response.getData().getTarget() == 0) {
            if (type == 2) {
                AppManager.getAppManager().AppExit(hostActivity);
            } else if (PersonPre.getWifiAutoLoad() && Tools.isWifiConnected(hostActivity)) {
                downloadUpdate(response.getData());
            }
        }
        // Runs on every path, including right after AppExit.
        updateDialog.dismiss();
    }

    public static void invokeRefreshLoginState(MainActivity activity) {
        activity.refreshLoginState();
    }

    public static void invokeUpdateReadProgress(MainActivity activity, long progress, boolean flag) {
        activity.updateReadProgress(progress, flag);
    }

    private void openRead() {
        // Easy mode in preferences picks the easy reader; every other case opens the normal
        // reader.
        if (PersonPre.isReadEasyMode()) {
            openEasyRead();
        } else {
            openNormalRead();
        }
    }

    /**
     * 底部标签及划词搜索的点击事件
     */
    @Event({2131364675, 2131364677, 2131364674, 2131362326, 2131364270, 2131364280, 2131364303, 2131364680, 2131364673,
            2131364299, 2131364678})
    private void onClick(View view) {
        // Cases are matched on R.id values, while the annotation lists raw ids. The two must stay
        // in step, or a click never reaches its case.
        switch (view.getId()) {
            case R.id.close_pop:
                // 8 is View.GONE.
                searchViewShow.setVisibility(8);
                break;
            case R.id.search_bai:
                if (searchText.hasSelection()) {
                    String text = searchText.getText().toString();
                    // The selection start can be after the end when the user selects backwards, so
                    // order the two before substring. For example, start 7 and end 3 give
                    // substring(3, 7).
                    int min = Math.min(searchText.getSelectionEnd(), searchText.getSelectionStart());
                    int max = Math.max(searchText.getSelectionEnd(), searchText.getSelectionStart());
                    PublicWebActivity.open(this,
                            TextChangeUtils.getSearchUrl(PersonPre.getSearchEngineUrl(), text.substring(min, max)), true);
                    break;
                }
                showTipsText(getString(R.string.please_long_press_first));
                break;
            case R.id.search_dictionary:
                if (searchText.hasSelection()) {
                    // With no book JSON stored, the click goes to resource management with the
                    // selected text and never reaches the dictionary lookup below.
                    if (TextUtils.isEmpty(PersonPre.getBibleBookJson())) {
                        showTipsText(getString(R.string.please_download_the_dictionary_first));
                        ResourceManageActivity.openWithSearch(this,
                                searchText.getText().toString()
                                .substring(Math.min(searchText.getSelectionEnd(), searchText.getSelectionStart()),
                                Math.max(searchText.getSelectionEnd(), searchText.getSelectionStart())));
                        return;
                    }
                    // Any exception from the lookup is printed, and the click ends with no tip
                    // shown.
                    try {
                        String nameMin = DictionaryListDao.getInstance().findData(PersonPre.getDictionaryRead())
                                .getNameMin();
                        String text = searchText.getText().toString();
                        int min = Math.min(searchText.getSelectionEnd(), searchText.getSelectionStart());
                        int max = Math.max(searchText.getSelectionEnd(), searchText.getSelectionStart());
                        // A dictionary with a non-empty short name opens the dictionary search;
                        // otherwise the selected word is handed to resource management.
                        if (!TextUtils.isEmpty(nameMin)) {
                            DictionarySearchActivity.startSearch(this, text.substring(min, max));
                            break;
                        }
                        ResourceManageActivity.openWithSearch(this, text.substring(min, max));
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }
                // Reached only when there is no selection.
                showTipsText(getString(R.string.please_long_press_first));
                break;
            case R.id.search_type:
                {
                    Log.e(logTag, "search11==");
                    SearchEngineActivity.start(this);
                    break;
                }
            case R.id.tab_exchange:
                // A tab click is ignored when that tab is already current or when the tab bar is
                // gone, since 8 is View.GONE.
                if (currentTab == 4) {
                    return;
                }
                if (tabContainer.getVisibility() == 8) {
                    return;
                }
                // Without a user ID the fragments are hidden, but currentTab and showCurrentTab
                // are left untouched.
                if (TextUtils.isEmpty(PersonPre.getUserID())) {
                    hideFragments();
                    return;
                }
                showExchangeFragment();
                // onLeaveHome is called each time the user moves from home to another tab.
                otherHomeFragment.onLeaveHome();
                currentTab = 4;
                // In every tab branch, showCurrentTab runs only after currentTab has been updated.
                showCurrentTab();
                break;
            case R.id.tab_function:
                if (currentTab == 3) {
                    return;
                }
                if (tabContainer.getVisibility() == 8) {
                    return;
                }
                hideFragments();
                otherHomeFragment.onLeaveHome();
                currentTab = 3;
                showCurrentTab();
                break;
            case R.id.tab_home:
                // Home has no already-current check, so tapping it again hides the fragments and
                // shows tab 0 again. This branch also does not call onLeaveHome.
                if (tabContainer.getVisibility() == 8) {
                    return;
                }
                hideFragments();
                currentTab = 0;
                showCurrentTab();
                break;
            case R.id.tab_mine:
                if (currentTab == 4) {
                    return;
                }
                if (tabContainer.getVisibility() == 8) {
                    return;
                }
                hideFragments();
                otherHomeFragment.onLeaveHome();
                currentTab = 4;
                showCurrentTab();
                break;
            case R.id.tab_video:
                // Handled entirely by openVideoTab, without the current-tab or tab-bar checks that
                // the other tabs use.
                openVideoTab();
                break;
            case R.id.tab_voice:
                if (currentTab == 1) {
                    return;
                }
                if (tabContainer.getVisibility() == 8) {
                    return;
                }
                hideFragments();
                otherHomeFragment.onLeaveHome();
                currentTab = 1;
                showCurrentTab();
                break;
            default:
                break;
        }
    }

    public static void invokeLoadUserInfo(MainActivity activity) {
        activity.loadUserInfo();
    }

    public static void invokeUpdateVoiceProgress(MainActivity activity, long progress, boolean flag) {
        activity.updateVoiceProgress(progress, flag);
    }

    private void reopenMain() {
        // Starts a new MainActivity through start, so it carries the same null_anim extra.
        start(this);
    }

    public static MineFragment mineFragmentOf(MainActivity activity) {
        return activity.mineFragment;
    }

    public static VoiceService.MyBinder setVoiceBinder(MainActivity activity, VoiceService.MyBinder voiceBinder) {
        activity.voiceBinder = voiceBinder;
        return voiceBinder;
    }

    private void onReadVoiceSelected(int position, int voiceType, DialogInterface dialog, int which) {
        // Uses the voice that is currently playing in the read service rather than a list item. A
        // hasSummary value of 1 is passed to resolveVoiceType as true.
        startVoicePlay(getReadBinder().getPlayingVoice(), position,
                resolveVoiceType(getReadBinder().getPlayingVoice().getHasSummary() == 1, voiceType));
    }

    public static AppVersionDto appVersionOf(MainActivity activity) {
        return activity.appVersion;
    }

    public static void invokeCheckAppVersion(MainActivity activity) {
        activity.checkAppVersion();
    }

    private void onVoiceSelected(VoiceListItemDto dto, int position, int voiceType, DialogInterface dialog, int which) {
        // Uses the chosen list item's own hasSummary flag, where 1 means true.
        startVoicePlay(dto, position, resolveVoiceType(dto.getHasSummary() == 1, voiceType));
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
        // Type 1 opens FunctionWebActivity and type 2 opens FunctionOtherWebActivity; any other
        // type does nothing.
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
        // The dialog stays open until the box is checked. Only then is the shown flag saved and
        // the dialog dismissed.
        if (exchangeNoticeChecked) {
            PersonPre.saveExchangeNoticeHasShow(true);
            exchangeNoticeDialog.dismiss();
        }
    }

    public static void invokeShowUpdateDialog(MainActivity activity, AppVersionResponse response, String text) {
        activity.showUpdateDialog(response, text);
    }

    public static void invokeUpdateTabIcons(MainActivity activity) {
        activity.updateTabIcons();
    }
}
