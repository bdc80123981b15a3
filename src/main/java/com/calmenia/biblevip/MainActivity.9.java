package com.calmenia.biblevip;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.google.gson.Gson;
import com.calmenia.biblevip.base.BaseTranslateActivity;
import com.calmenia.biblevip.bibletools.DictionaryDataTools;
import com.calmenia.biblevip.fragment.ExchangeFragment;
import com.calmenia.biblevip.fragment.FunctionFragment;
import com.calmenia.biblevip.fragment.MineFragment;
import com.calmenia.biblevip.fragment.OtherHomeFragment;
import com.calmenia.biblevip.fragment.VideoListFragment;
import com.calmenia.biblevip.fragment.VoicePlayFragment;
import com.calmenia.biblevip.home.catalog.HomeCatalogClassicActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogSingleHandActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogTraditionalActivity;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.net.NetworkCallbackImpl;
import com.calmenia.biblevip.read.VoiceReadActivity;
import com.calmenia.biblevip.read.VoiceService;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.biblevip.utils.dao.VoiceRecordDao;
import com.calmenia.biblevip.view.DragLayout;
import com.calmenia.biblevip.view.HomeBannerHolderView;
import com.calmenia.biblevip.view.XDrawerLayout;
import com.calmenia.httplib.base.BaseApi;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.DailyWordItemDto;
import com.calmenia.httplib.dto.SystemNoticeItemV2Dto;
import com.calmenia.httplib.dto.VoiceListItemDto;
import com.calmenia.httplib.dto.VoiceRecordSaveDto;
import com.calmenia.httplib.resp.CommonStringResponse;
import com.calmenia.httplib.resp.DailyWordHistoryResponse;
import com.calmenia.httplib.resp.DailyWordResponse;
import com.calmenia.httplib.utils.Logger;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Main screen that hosts the tab fragments. initWidget sets it up and then acts on the
 * "bridge_type" extra it was launched with.
 */
public class MainActivity extends BaseTranslateActivity {
    @ViewInject(R.id.drawer_container)
    public XDrawerLayout drawerLayout;
    @ViewInject(R.id.layout_body_bg)
    public LinearLayout layoutBodyBg;

    public int currentTab = 0;
    /**
     * Indexed by currentTab in the order built in initWidget: 0 home, 1 voice, 2 video, 3
     * function, 4 mine, 5 exchange.
     */
    public Fragment[] fragments;
    public OtherHomeFragment otherHomeFragment;
    public MineFragment mineFragment;
    public VoicePlayFragment voicePlayFragment;
    public VideoListFragment videoListFragment;
    public FunctionFragment functionFragment;
    public ExchangeFragment exchangeFragment;

    @ViewInject(R.id.home_icon)
    public ImageView homeIcon;
    @ViewInject(R.id.voice_icon)
    public ImageView voiceIcon;
    @ViewInject(R.id.video_icon)
    public ImageView videoIcon;
    @ViewInject(R.id.function_icon)
    public ImageView functionIcon;
    @ViewInject(R.id.person_icon)
    public ImageView personIcon;
    @ViewInject(R.id.exchange_icon)
    public ImageView exchangeIcon;
    public TextView tab_page;
    @ViewInject(R.id.search_type)
    public TextView search_type;
    @ViewInject(R.id.tab_container)
    public LinearLayout tabContainer;
    @ViewInject(R.id.tab_container1)
    public LinearLayout tabContainer1;
    @ViewInject(R.id.fragment_container)
    public FrameLayout fragmentContainer;
    public BibleReadDao bibleReadDao;
    public Gson gson;
    public VoiceConnection voiceConnection;
    public MyConnection myConnection;
    public VoiceService.MyBinder voiceBinder;
    @ViewInject(R.id.hide_left)
    public View hide_left;
    @ViewInject(R.id.hide_right)
    public View hide_right;
    @ViewInject(R.id.dragLayout)
    public DragLayout dragLayout;
    @ViewInject(R.id.tab_home)
    public LinearLayout tab_home;
    @ViewInject(R.id.tab_function)
    public LinearLayout tab_function;
    @ViewInject(R.id.tab_voice)
    public LinearLayout tab_voice;
    @ViewInject(R.id.tab_mine)
    public LinearLayout tab_mine;
    public MainActivity mainActivity;
    public ImageView dailyWordIcon;
    public ImageView popupImage;
    public boolean is_init_done = false;

    public boolean isExchangeNoticeOpen;
    public int mainTabIndex;
    public int floatWindowX;
    public int floatWindowY;
    public AlertDialog alertDialog;
    public String pendingText;
    public ProgressDialog progressDialog;
    public HighLightDao highLightDao;
    public NotificationManager notificationManager;
    public List<SystemNoticeItemV2Dto> systemNotices;
    public Handler handler = new Handler();
    public Handler delayHandler = new Handler();
    public boolean inMultiWindow = false;
    public boolean isLandscape = false;
    /**
     * Stays -1 when neither the int extra nor "bundleInfo" supplies a bridge type. Only 1, 2, 4
     * and 5 trigger an action.
     */
    public int bridgeType = -1;
    public boolean isNoticeShown;
    public String logTag;
    public long lastClickTime;

    /**
     * Each block sits in its own try so a failure only logs and skips the rest of that block. The
     * calls between the blocks still run.
     */
    @SuppressLint("InvalidWakeLockTag")
    @Override
    public void initWidget(Bundle bundle) {
        super.initWidget(bundle);
        try {
            PersonPre.saveisUpdat4(false);
            ZBCache.setIsAlready(true);
            // When this is false the activity finishes and nothing below runs.
            if (!PersonPre.getFirstStatue()) {
                finish();
                return;
            }
            // Values below 3 are reset to 15. A stored 2 becomes 15, and a stored 3 is kept.
            if (PersonPre.getVerseIdSize() < 3) {
                PersonPre.saveVerseIdSize(15);
            }
            new DictionaryDataTools().filterLoadedDictionaries();
            // 获取7天的每日一言.
            UserHttpHelper.getInstace(this).getDailyWord7day(new BaseHttpCallBack<DailyWordHistoryResponse>(DailyWordHistoryResponse.class, this) {
                @Override
                public void onStarted() {
                    // Turns the progress display off before super.onStarted so this background
                    // fetch shows no progress.
                    setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onResultSuccess(Object tData, DailyWordHistoryResponse response) {
                    // Only the first entry is stored, and only if its content is non-empty.
                    // Otherwise the earlier saved daily word stays.
                    if (response.getData() != null) {
                        if (!TextUtils.isEmpty(response.getData().get(0).getContent())) {
                            PersonPre.saveFunctionDailyWord(getGson(MainActivity.this).toJson(response.getData().get(0)));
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
            mainActivity = this;
            // The int extra wins. The fallback reads bridge_type from "bundleInfo" as a String. A
            // non-numeric value throws there, and the rest of this block is skipped, including
            // fragment creation.
            bridgeType = intent.getIntExtra("bridge_type", -1);
            if (bridgeType == -1) {
                Bundle bundle2 = intent.getBundleExtra("bundleInfo");
                if (bundle2 != null) {
                    bridgeType = Integer.parseInt((String) bundle2.get("bridge_type"));
                }
            }

            // isInMultiWindowMode needs API 24. On older devices the flag stays false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                inMultiWindow = isInMultiWindowMode();
            }
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                isLandscape = true;
                // Integer division runs before the multiply. For a 1080x2340 screen in landscape:
                // 1080 / 5 * 3 = 648. In portrait: 2340 / 4 * 3 = 1755. The float window takes the
                // long side as X in landscape and as Y in portrait.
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
            search_type.setText(PersonPre.getSearchEngine());
            EventBus.getDefault().register(this);
            // Easy read mode hides both tab bars.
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
            // This order fixes the tab indices used with currentTab.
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
            x.task().postDelayed(()->refreshDelayedViews(),500);
        } catch (Throwable e) {
            Log.e(logTag, "init bridge: ", e);
        }
        loadVoiceList();
        // Set before updateTabSelection, and set even if the block above failed.
        is_init_done = true;
        currentTab = 0;
        updateTabSelection();
        reportAppStart();
        fetchCdnHost();
        fetchCdnHost2();
        loadCustomerServiceHost();
        fetchHostReset();
        loadDonateHost();
        fetchShareQrCodes();
        fetchAuditList();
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
        fetchAppBaseHost();
        initPayPopup();
        initPosterPopup();
        // 检查更新.
        try {
            // The first home show only clears the flag. The update check starts from the next
            // launch.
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
                    x.task().postDelayed(()->refreshDelayedSkin(),1000);
                }
            }

            initVoiceDataProgress();

            if (bridgeType == 1) {
                otherHomeFragment.setSearchPending();
            } else if (bridgeType == 2) {
                // Returning here leaves initWidget, not just this branch. checkLoginToken,
                // loadMarkNames, the start_resource check, the network callback, initMobPush2 and
                // loadUnreadFeedStatus are all skipped.
                if (Tools.isButtonDubleClick500()) {
                    return;
                }
                // Catalog styles 0 to 2 each open their own screen, and any other value opens
                // nothing. Only style 0 also clears the fulu flag first.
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
                            List<VoiceRecordSaveDto>  list= VoiceRecordDao.getInstance(getMainActivity(MainActivity.this)).findAllData();
                            if (list==null||list.isEmpty()){
                                Logger.d("test","开始2:");
                                if (getVoiceItemMap(MainActivity.this) == null||getVoiceItemMap(MainActivity.this).isEmpty()){
                                    File file = new File(DownloadUtils.cacheTextSave + "/voice_data_save.json");
                                    if (!file.exists()){
                                        fetchVoiceData(MainActivity.this);
                                    }else {
                                        restoreLastTab(MainActivity.this);
                                        if (getVoiceItemMap2(MainActivity.this).isEmpty()){
                                            // Leaves only this Runnable. It does not return from
                                            // initWidget.
                                            return;
                                        }
                                        startDefaultVoice(MainActivity.this);
                                    }
                                }else {
                                    startDefaultVoice(MainActivity.this);
                                }
                            }else {
                                // Reversed in place so the last record returned by findAllData is
                                // at index 0.
                                Collections.reverse(list);
                                VoiceRecordSaveDto listen=list.get(0);
                                // More than 1000 gives type 1, so 1500 gives 1. A value of 1000 or
                                // less gives 2.
                                int type=listen.getAllTime()>1000? 1:2;
                                VoiceListItemDto itemDto=getVoiceListItems().get(listen.getV());
                                VoiceReadActivity.startVoiceReadWithTime(getMainActivity(MainActivity.this), itemDto, listen.getB(), listen.getC(),listen.getListenTime(), type);
                            }
                    }
                }, 2000);
            } else if (bridgeType == 5) {
                // Missing int extras become -1, and goalId or the verse list may be null. All are
                // passed on unchanged to openReadPosition after 1000 ms.
                String goalId = intent.getStringExtra("BIBLE_VIPBIBLE_GOAL_ID");
                int book_result_id = intent.getIntExtra("BIBLE_VIPhome_book_result_id", -1);
                int chapter_result_id = intent.getIntExtra("BIBLE_VIPhome_chapter_result_id", -1);
                ArrayList verse_result_id = intent.getIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getOtherHomeFragment(MainActivity.this).openReadPosition(goalId, book_result_id, chapter_result_id, verse_result_id);
                    }
                }, 1000);
            }
        } catch (Throwable e) {
            Log.e(logTag, "init BuidgeType: ", e);
        }
        checkLoginToken();
        loadMarkNames();

        try {
            if (getIntent().getStringExtra("start_resource") != null) {
                // Opens resource management only when the extra equals "start_resource" exactly.
                if ("start_resource".equals(getIntent().getStringExtra("start_resource"))) {
                    ResourceManageActivity.launch(this, true, 0);
                }
            }
            // registerNetworkCallback needs API 21. The default NetworkRequest matches any
            // network.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                NetworkCallbackImpl networkCallback = new NetworkCallbackImpl();
                NetworkRequest request = new NetworkRequest.Builder().build();
                ConnectivityManager connManager =
                        (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                if (connManager != null) {
                    connManager.registerNetworkCallback(request, networkCallback);
                }
            }
            initMobPush2();
            // The drag layout is hidden only if every step above in this block succeeded.
            dragLayout.setVisibility(View.GONE);
        } catch (Throwable e) {
            Log.e(logTag, "init start_resource: ", e);

        }
        loadUnreadFeedStatus();
    }





    /**
     * Replaces BaseApi.CUSTOMER_HOST only on code 200 with a non-empty host. Any other reply keeps
     * the current host.
     */
    public final void loadCustomerServiceHost() {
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

    /**
     * Plays from the book and chapter of the home fragment's current verse.
     */
    public final void reloadReadingPosition() {
        startReadingPlayback(otherHomeFragment.getCurrentVerse().getBid(), otherHomeFragment.getCurrentVerse().getCid());
    }


    /**
     * Loads the daily words into the banner and shows the daily-word popup. Failures and errors
     * are ignored, so the banner keeps whatever it already had.
     */
    public void loadDailyWord() {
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
                                // The date is saved only when the response has at least one item.
                                PersonPre.saveDailyDate(DateStampUtils.absDayTime());
                                getDailyWordList(MainActivity.this).clear();
                                for (int i = 0; i < response.getData().getItem().size(); i++) {
                                    // Items with show == 3 are left out of both the banner and the
                                    // saved data.
                                    if (response.getData().getItem().get(i).getShow() != 3)
                                        getDailyWordList(MainActivity.this).add(response.getData().getItem().get(i));
                                }
                                Collections.sort(getDailyWordList(MainActivity.this));
                                // Saved before the placeholder is added. If every item was
                                // filtered out, an empty list is stored while the banner gets one
                                // empty DailyWordItemDto.
                                PersonPre.saveDailyData(getGson(MainActivity.this).toJson(getDailyWordList(MainActivity.this)));
                                if (getDailyWordList(MainActivity.this).isEmpty()){
                                    getDailyWordList(MainActivity.this).add(new DailyWordItemDto());
                                }
                                getBannerView(MainActivity.this).setPages(
                                        new CBViewHolderCreator() {
                                            @Override
                                            public Object createHolder() {
                                                return new HomeBannerHolderView();
                                            }
                                        },getDailyWordList(MainActivity.this)).setCanLoop(true);
                                // The placeholder above keeps the list non-empty, so the popup is
                                // scheduled 500 ms later whenever there were items.
                                if  (!getDailyWordList(MainActivity.this).isEmpty()) {
                                    getHandler(MainActivity.this).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            initDailyWordPopup(MainActivity.this);
                                            getPopupWindow(MainActivity.this).showAtLocation(fragmentContainer, Gravity.CENTER, 0, 0);
                                        }
                                    }, 500);
                                }

                            }
                        }
                        if (getDailyWordList(MainActivity.this) != null&&getDailyWordList(MainActivity.this).isEmpty()) {
                        }

                            // Runs on every successful reply, even when data is null. Paging and
                            // the indicator are enabled only for two or more items, and a single
                            // item, placeholder included, turns manual paging off.
                            if (getBannerView(MainActivity.this) != null){
                                if (!getDailyWordList(MainActivity.this).isEmpty()&&getDailyWordList(MainActivity.this).size()!=1){
                                    getBannerView(MainActivity.this).setPageIndicator(new int[]{R.drawable.function_select_nor, R.drawable.function_select});
                                    getBannerView(MainActivity.this).setManualPageable(true);
                                }else {
                                    getBannerView(MainActivity.this).setManualPageable(false);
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

    /**
     * Receives the voice service binder. The binder must be a VoiceService.MyBinder or the cast
     * throws. On disconnect nothing is cleared, so the stored binder remains.
     */
    public class MyConnection implements ServiceConnection {
        private MyConnection() {
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            setVoiceBinder(MainActivity.this, (VoiceService.MyBinder) iBinder);
            onVoiceServiceBound(MainActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    }
}
