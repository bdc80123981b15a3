package com.calmenia.biblevip;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.lzx.starrysky.StarrySky;
import com.yhao.floatwindow.FloatWindow;
import com.yhao.floatwindow.PermissionListener;
import com.yhao.floatwindow.ViewStateListener;
import com.calmenia.biblevip.base.BaseTranslateActivity;
import com.calmenia.biblevip.bibletools.BibleUiTools;
import com.calmenia.biblevip.data.entity.BibleLinkEntity;
import com.calmenia.biblevip.data.entity.BibleReadEntity;
import com.calmenia.biblevip.data.entity.UnderlineEntity;
import com.calmenia.biblevip.fragment.ExchangeFragment;
import com.calmenia.biblevip.fragment.FunctionFragment;
import com.calmenia.biblevip.fragment.MineFragment;
import com.calmenia.biblevip.fragment.VideoListFragment;
import com.calmenia.biblevip.home.activity.FunctionOtherWebActivity;
import com.calmenia.biblevip.home.activity.FunctionWebActivity;
import com.calmenia.biblevip.home.activity.SearchActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogClassicActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogSingleHandActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogTraditionalActivity;
import com.calmenia.biblevip.http.HttpCallBackBean;
import com.calmenia.biblevip.http.HttpCallBase;
import com.calmenia.biblevip.http.HttpConnect;
import com.calmenia.biblevip.http.UserRequestHelper;
import com.calmenia.biblevip.read.VoiceDetailActivity;
import com.calmenia.biblevip.read.VoiceDetailIntroActivity;
import com.calmenia.biblevip.read.VoiceLongActivity;
import com.calmenia.biblevip.read.VoiceManagerActivity;
import com.calmenia.biblevip.read.VoiceReadActivity;
import com.calmenia.biblevip.read.VoiceReadService;
import com.calmenia.biblevip.read.VoiceReadSetActivity;
import com.calmenia.biblevip.read.VoiceRecordActivity;
import com.calmenia.biblevip.read.VoiceSearchActivity;
import com.calmenia.biblevip.read.VoiceSearchResultActivity;
import com.calmenia.biblevip.test.BibleLinkAdapter;
import com.calmenia.biblevip.test.DictionaryView;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.AppManager;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.FileUtil;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PermissionUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.Z7ExtractFile;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.biblevip.view.DragLayout;
import com.calmenia.httplib.base.BaseApi;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.ExchangeVersionDto;
import com.calmenia.httplib.dto.SystemNoticeItemV2Dto;
import com.calmenia.httplib.dto.VoiceListItemDto;
import com.calmenia.httplib.resp.SpareHostResponse;
import com.calmenia.httplib.resp.VoiceCatalogResponse;
import com.calmenia.httplib.utils.URLPre;
import com.calmenia.httplib.utils.UserHttpHelper;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ViewInject;

/**
 * APP主界面
 */
public class MainActivity extends BaseTranslateActivity {

    public TextView weChatShareView;
    @ViewInject(R.id.notice_show)
    public ImageView noticeShow;
    @ViewInject(R.id.home_icon)
    public ImageView homeIcon;
    @ViewInject(R.id.tab_home_text)
    public TextView homeTabText;
    @ViewInject(R.id.tab_home)
    public LinearLayout homeTab;
    @ViewInject(R.id.tab_function)
    public LinearLayout functionTab;
    @ViewInject(R.id.tab_voice)
    public LinearLayout tabVoice;
    @ViewInject(R.id.tab_video)
    public LinearLayout videoTab;
    @ViewInject(R.id.tab_exchange)
    public LinearLayout tabExchange;
    @ViewInject(R.id.tab_container)
    public LinearLayout tabContainer;
    @ViewInject(R.id.layout_body_bg)
    public LinearLayout layoutBodyBg;
    public ImageView toolbarIcon;
    public ImageView dailyWordIcon;
    @ViewInject(R.id.search_text)
    public TextView searchText;
    @ViewInject(R.id.search_view_show)
    public FrameLayout searchViewShow;
    public FrameLayout bottomBarFrame;

    public MineFragment mineFragment;
    public VideoListFragment videoListFragment;
    public FunctionFragment functionFragment;
    public ExchangeFragment exchangeFragment;
    public AlertDialog exitDialog;
    public VoiceReadService.MyBinder voiceReadBinder;

    public int currentTab = 0;
    public boolean compactLayout = false;
    public boolean isLandscape = false;
    public int floatWindowX;
    public int floatWindowY;
    public boolean optionFlag;
    public boolean catalogOpened;
    public String logTag;
    public long lastActionTime;

    public void showShareOptions() {
        if (JudgeUtils.isWeixinAvilible(this)) {
            weChatShareView.setVisibility(View.VISIBLE);
        } else {
            weChatShareView.setVisibility(View.GONE);
        }
        // The QQ check answers through a callback, so the QQ share view may change visibility
        // after the dialog is already showing.
        JudgeUtils.isQQClientAvailable(this,new JudgeUtils.QQInstalledListener(){
                    @Override
                    public void onInstalled(boolean isInstalled) {
                        if (isInstalled){
                            getQqShareView(MainActivity.this).setVisibility(View.VISIBLE);
                        }else{
                            getQqShareView(MainActivity.this).setVisibility(View.GONE);
                        }

                    }
        });


        // Showing the dialog is guarded so it is never shown twice. Any exception from show is
        // only logged.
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
            UserHttpHelper.getInstace(MainActivity.this).getOtherHost2(new BaseHttpCallBack<SpareHostResponse>(SpareHostResponse.class, this) {

                @Override
                public void onError(Throwable error, boolean b) {
                    super.onError(error, b);
                    // If this spare host lookup fails, the next spare host lookup is tried in
                    // turn.
                    fallbackToOtherHost3(MainActivity.this);
                }

                @Override
                public void onResultSuccess(Object t, SpareHostResponse d) {
                    // Type 0 means the returned andurl becomes both the other host and the spare
                    // host. Both failure counters are reset to -1. Any other type shows the intro
                    // text, and confirming opens andurl in an external viewer.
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
        try {
            HttpConnect conn = new HttpConnect(this, false);
            UserRequestHelper helper = new UserRequestHelper();
            conn.enqueue(helper.buildCommunityVersionRequest(), new HttpCallBackBean<ExchangeVersionDto>(ExchangeVersionDto.class) {
                @Override
                public void onDataReceived(String result, ExchangeVersionDto data) {
                    try {

                        // With no stored version data this is the first run. The data is stored,
                        // the bundled community.7z is unpacked into the home html folder, and a
                        // refresh follows only if the bundled native code is older than the server
                        // code.
                        if (TextUtils.isEmpty(PersonPre.getExchangeVersionData())) {
                            PersonPre.saveExchangeVersionData(getGson(MainActivity.this).toJson(data));
                                    Z7ExtractFile.extractAsset(getMainActivity(MainActivity.this), "community.7z", AppConstants.downloadHomeHtml);

                            int versionCode = data.getCode();
                            int nativeCode = data.getNativeCode();

                            if (nativeCode < versionCode) {
                                refreshCommunityResources(MainActivity.this);
                            }
                        } else {
                            // The comparison reads both codes and the gte/lte range from the
                            // stored data, not from the new response.
                            ExchangeVersionDto oldData = getGson(MainActivity.this).
                                    fromJson(PersonPre.getExchangeVersionData(), ExchangeVersionDto.class);
                            int oldVersionCode = oldData.getNativeCode();
                            int newVersionCode = oldData.getCode();
                            long gte = oldData.getGte();
                            long lte = oldData.getLte();


                            // The app version must lie inside the inclusive range [gte, lte]. The
                            // new data is saved only when a refresh is triggered, so the stored
                            // copy stays as it was otherwise.
                            long nowVersionCode = MainActivity.this.getPackageInfo().versionCode;
                            if (oldVersionCode < newVersionCode
                                    && nowVersionCode >= gte && nowVersionCode <= lte
                            ) {
                                PersonPre.saveExchangeVersionData(getGson(MainActivity.this).toJson(data));
                                refreshCommunityResources(MainActivity.this);
                            }
                        }
                    } catch (Throwable e) {
                        Log.e(getLogTag(MainActivity.this), "initCommunity->response: ", e);
                    }
                }

                @Override
                public void onFailure(String message) {
                    super.onFailure(message);
                    Log.e(getLogTag(MainActivity.this), "getCommunityVersion->onFailure: " + message);
                    // A failed version check still refreshes the community resources, so they are
                    // not left unloaded.
                    refreshCommunityResources(MainActivity.this);
                }
            });
        } catch (Throwable e) {
            Log.e(logTag, "getCommunityVersion: ", e);
            // If the request cannot even be built or queued, this falls back to updating exchange
            // data directly.
            updateExchangeData();
        }
    }

    public final String favoriteKey;
    public List<SystemNoticeItemV2Dto> noticeItems;

    public void showFloatVoiceWindow() {
        // Nothing is built without the overlay permission or a bound voice service.
        if (!PermissionUtil.hasPermissionOnActivityResult(this)){
            return;
        }

        if (voiceReadBinder == null){
            return;
        }

        // The window is looked up by the "voice_tag" tag, so an existing window is reused. That
        // same tag is used for every later lookup and destroy.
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

            // Inside the two web activities a "voice_log_open" event is posted instead of starting
            // the long voice screen. The screen gets the window's y and whether it sits in the
            // left half. For example, with a 1080 px wide screen, x = 300 is under 540, which
            // counts as left.
            layoutView.setOnClickListener(view -> {
                if (!(AppManager.getAppManager().currentActivity() instanceof FunctionWebActivity)
                        && !(AppManager.getAppManager().currentActivity() instanceof FunctionOtherWebActivity)) {
                    VoiceLongActivity.start(MainActivity.this
                            , FloatWindow.get( "voice_tag").getY(),
                            FloatWindow.get( "voice_tag").getX() < DensityUtil.getScreenWidth() / 2);
                } else {
                    EventBus.getDefault().k(new MessageEvent("voice_log_open"));
                }
            });
            ImageView imageView = layoutView.findViewById(R.id.play_statue);
            // The play_statue image must hold an AnimationDrawable. Any other drawable makes this
            // cast throw.
            AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
            animationDrawable.start();

            // The window shows play_statue while audio is playing or the state is 2. Every other
            // state shows stop_statue.
            if (StarrySky.N().s()) {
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

            // The window is a 44dp square. Its start position is shifted from the saved
            // coordinates by 14dp left and 125dp up in landscape, or 44dp and 95dp in portrait.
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

                        @Override
                        public void onShow() {
                            // If the window appears while the service has no current voice, it is
                            // destroyed straight away.
                            if (MainActivity.getVoiceReadBinder(MainActivity.this) != null) {
                                if (MainActivity.getVoiceReadBinder(MainActivity.this).getCurrentVoice() == null) {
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

                        @Override
                        public void onMoveAnimEnd() {
                            // After a drag the window's y is kept between 20 px and screen height
                            // minus 60dp. On a 1920 px tall screen at density 3, the lower limit
                            // is 1920 − 180 = 1740.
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
            // This is called only when a new window has just been built.
            setVoicePlaying(false);
        }
    }


    /**
     * 备用 地址
     */
    public final void checkOtherHost3() {
        UserHttpHelper.getInstace(MainActivity.this).getOtherHost3(new BaseHttpCallBack<SpareHostResponse>(SpareHostResponse.class, this) {
            @Override
            public void onError(Throwable error, boolean b) {
                // This is the end of the spare host chain, so an error here triggers no further
                // lookup.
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
        try {
            HttpConnect conn = new HttpConnect(this, false);
            UserRequestHelper helper = new UserRequestHelper();
            conn.enqueue(helper.buildDonateRequest(), new HttpCallBase() {
                @Override
                public void onResult(String url, String positon) {
                    // An empty position keeps the current donate host and skips loading pay info.
                    // A failed request still loads pay info with whatever host is already set.
                    if (!TextUtils.isEmpty(positon)) {
                        BaseApi.donateHost = positon;
                        loadPayInfo(MainActivity.this);
                    }

                }

                @Override
                public void onFailure(String error) {
                    loadPayInfo(MainActivity.this);
                }
            });
        } catch (Throwable e) {
            // If the request cannot be set up, pay info is checked instead of loaded.
            checkPayInfo();
        }
    }


    /**
     * 判断公告是否满足阅读等级和系统版本的显示条件
     */
    public final boolean shouldShowNotice(int osVersion, int checkLevel, SystemNoticeItemV2Dto dto) {
        // Notices are shown only when checkLevel is non-zero. A zero checkLevel always returns
        // false, whatever the notice holds.
        boolean show = true;
        if (checkLevel != 0) {
            // Read time is turned into a level by dividing by 10000, so 35000 gives level 3. A
            // logged-in user gets the larger of the local read time and the personal read time
            // plus total read time.
            long readLevel = !TextUtils.isEmpty(PersonPre.getUserID())
                    ? Math.max(PersonPre.getReadTime(), PersonalPre.getReadTime() + PersonalPre.getReadAllTime())
                    / 10000L : PersonPre.getReadTime() / 10000L;
            // A notice level of 0 means it needs no level. The os value must be at most 1. aosgt
            // and aoslt are strict bounds where 0 means no bound. For example, aosgt 21 with aoslt
            // 30 shows only on versions 22 through 29.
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
    @ViewInject(R.id.dragLayout)
    public DragLayout dragLayout;
    @ViewInject(R.id.content)
    public RecyclerView contentList;
    @ViewInject(R.id.tv_drag_title)
    public TextView dragTitle;
    @ViewInject(R.id.tv_drag_show_all)
    public TextView dragShowAll;
    @ViewInject(R.id.layout_fragment)
    public DictionaryView dictionaryView;

    public BibleLinkAdapter bibleLinkAdapter;
    public MainActivity hostActivity;

    public void hideDragLayout() {
        dragBackIcon.setVisibility(View.GONE);
        // The back icon is hidden every time. The close animation and dictionary reset run only
        // while the drag layout is visible.
        if (dragLayout.getVisibility() == View.VISIBLE) {
            dragLayout.animateClose();
            dragLayout.setVisibility(View.GONE);
            dictionaryView.resetContent();
        }
    }

    public void showBibleLinks(BibleLinkEntity bibleLinkEntity) {
        dragLayout.setShow(true);
        dragTitle.setOnClickListener(v -> {
            catalogOpened = true;
            int type = 1;
            // Catalog styles 0, 1 and 2 are logged as analytics styles 2, 3 and 1. An unknown
            // style opens no catalog but still logs style 1.
            switch (PersonPre.getHomeCatalogStyle()) {
                case 0:
                    type = 2;
                    ZBCache.setShowFulu(false);
                    HomeCatalogClassicActivity.startCatalogWithFlag(getMainActivity(this),
                            PersonPre.getReadingBibleId(), true);
                    break;
                case 1:
                    type = 3;
                    HomeCatalogSingleHandActivity.launchWithBibleAndConfirmForResult(getMainActivity(this)
                            , PersonPre.getReadingBibleId(), true);
                    break;
                case 2:
                    type = 1;
                    HomeCatalogTraditionalActivity.launchWithConfirm(getMainActivity(this), PersonPre.getReadingBibleId(), true);
                    break;
            }
            FirebaseUtils firebaseUtils = new FirebaseUtils(getMainActivity(this));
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
                // Clicking a link inside the panel rebuilds it for the new entity and replaces the
                // adapter.
                showBibleLinks(entity);
            }
        });

        contentList.setAdapter(bibleLinkAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(hostActivity);
        contentList.setLayoutManager(layoutManager);
        // The "{{}}" markers are removed from the title. Titles longer than 19 characters are cut
        // to 19 characters plus "...", so a 25 character title shows its first 19.
        String readTitle = bibleLinkEntity.getMsg().replace("{{}}", "");
        if (readTitle.length() > 19) {
            dragTitle.setText(readTitle.substring(0, 19) + "...");
        } else {
            dragTitle.setText(readTitle);
        }
        dragShowAll.setText(getText(R.string.show_all));
        dragShowAll.setVisibility(View.VISIBLE);

        // An entity with no items hides the layout that was just shown.
        if (bibleLinkAdapter.getItemCount() == 0) {
            hideDragLayout();
        }

    }


    public final void openVoiceCatalog(VoiceListItemDto v, final int extra, final int blockIndex) {
        String voiceId = v.getId();
        UserHttpHelper.getInstace(this).getVoiceCatalog(voiceId, new BaseHttpCallBack<VoiceCatalogResponse>(VoiceCatalogResponse.class, this) {
            @Override
            public void onResultSuccess(Object t, VoiceCatalogResponse d) {
                // The catalog body is written to "/<voiceId>_catalog.json" and its version is
                // saved before the reader starts, so both are in place when the reader opens.
                FileUtil.saveLargeTxt(getGson(MainActivity.this).toJson(d.getData().getBody()), "/" + voiceId + "_catalog.json");
                PersonPre.saveVoiceCatalogVersion(v.getId(), d.getData().getVersions());

                // This compares against a localized string, so the match depends on the current
                // language.
                if (v.getAname().equals(getString(R.string.alto_play))) {
                    VoiceReadActivity.startVoiceReadWithTime(MainActivity.this, v, extra, blockIndex, 0, 2);
                } else {
                    VoiceReadActivity.startVoiceRead(MainActivity.this, v, extra, blockIndex);
                }
                // The transition animation runs after the reader activity is started.
                enterPendingLeftAnim();

            }

        });
    }
}
