/*
 * Runs an alternative home screen. It shows a daily-verse image, a looping banner carousel,
 * shortcuts to the last read and last listened chapter, a grid of user-collected links, and a
 * configurable function list split between a header shortcut, a top grid and a horizontal menu.
 * initWidget prepares the Bible database and preference defaults once, then starts network loads;
 * onResume rebuilds the records, the collect grid and the function lists each time the page
 * returns. The function list is merged from saved preferences and NumSetUtils.homeFuncData: entry
 * 2 drives the header, and the first three entries are cut from the horizontal menu. Activity
 * results and EventBus messages come back here to reopen MainReadActivity at a position looked up
 * in the reading Bible.
 */
package com.calmenia.biblevip.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.bibletools.BibleTTfTools;
import com.calmenia.biblevip.bibletools.BibleTranslateDataTools;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupActivity;
import com.calmenia.biblevip.function.dictionary.DictionarySearchActivity;
import com.calmenia.biblevip.function.original.OriginalActivity;
import com.calmenia.biblevip.function.plan.activity.PlanCenterActivity;
import com.calmenia.biblevip.home.activity.AnnotationActivity;
import com.calmenia.biblevip.home.activity.FunctionLowWebActivity;
import com.calmenia.biblevip.home.activity.FunctionOtherWebActivity;
import com.calmenia.biblevip.home.activity.FunctionWebActivity;
import com.calmenia.biblevip.home.activity.HomeShareActivity;
import com.calmenia.biblevip.home.activity.MainReadActivity;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.home.activity.SearchActivity;
import com.calmenia.biblevip.home.activity.StartPageSet2Activity;
import com.calmenia.biblevip.home.activity.readmode.NReadModeActivity;
import com.calmenia.biblevip.home.catalog.BiblePageNumActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogClassicActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogSingleHandActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogTraditionalActivity;
import com.calmenia.biblevip.home.widget.DailyWordShowWidget;
import com.calmenia.biblevip.home.widget.DailyWordWidget;
import com.calmenia.biblevip.mine.CardShowActivity;
import com.calmenia.biblevip.mine.DownloadShareActivity;
import com.calmenia.biblevip.mine.PayActivity;
import com.calmenia.biblevip.mine.ReadRecordLabelActivity;
import com.calmenia.biblevip.mine.note.MyNoteActivity;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DeviceUuidFactory;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FileUtil;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.Md5Utils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.Z7ExtractFile;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.biblevip.utils.dao.AnnotationDao;
import com.calmenia.biblevip.utils.dao.AnnotationListDao;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.VoiceFollowDao;
import com.calmenia.biblevip.utils.dao.VoiceRecordDao;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.CatalogBookDto;
import com.calmenia.httplib.dto.DailyVerseDto;
import com.calmenia.httplib.dto.FindCarouselDto;
import com.calmenia.httplib.dto.MyRecommendDto;
import com.calmenia.httplib.dto.PayDto;
import com.calmenia.httplib.dto.RecommendDto;
import com.calmenia.httplib.dto.StartPageSetDto;
import com.calmenia.httplib.dto.VoiceFollowDto;
import com.calmenia.httplib.dto.VoiceListItemDto;
import com.calmenia.httplib.dto.VoiceRecordSaveDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.DailyVerseResponse;
import com.calmenia.httplib.resp.FindCarouselResponse;
import com.calmenia.httplib.resp.MyRecommendResponse;
import com.calmenia.httplib.utils.AESCBC128Util;
import com.calmenia.httplib.utils.Logger;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_other_home)
@SuppressLint("NonConstantResourceId")
public class OtherHomeFragment extends BaseFragment {

    @ViewInject(R.id.home_other_name)
    public TextView homeOtherName;

    @ViewInject(R.id.home_other_icon)
    public ImageView homeOtherIcon;

    /**
     * Used in portrait only: its height is subtracted from screenHeight to give contentHeight, the
     * tallest size the draggable bottom panel may reach.
     */
    @ViewInject(R.id.view_shu)
    public View verticalDivider;

    @ViewInject(R.id.common_bottom)
    public LinearLayout commonBottom;

    /**
     * Its measured height minus 20dp becomes headerHeight in the first layout pass. It is visible
     * while the bottom panel is collapsed and hidden while it is expanded.
     */
    @ViewInject(R.id.s_menu)
    public ScrollView menuScroll;

    /** 是否是横屏 */
    public boolean isLandscape = false;

    /**
     * One Gson instance serves every JSON round trip here: the saved function list, the collected
     * links, the daily verse, the Bible lists and the chapter index map.
     */
    public Gson gson;

    public AnnotationListDao annotationListDao;

    public AnnotationDao annotationDao;

    /**
     * Supplies the encrypted per-verse timing table that refreshListenRecord decrypts to find
     * which verse a saved listening position falls in.
     */
    public VoiceFollowDao voiceFollowDao;

    /** 底部小功能界面 */
    @ViewInject(R.id.fast_function)
    public GridView fastFunctionGrid;

    /**
     * Its height follows the screen width: 0.46 of the width in landscape and 1.78 of it in
     * portrait. For example, a 1080 px wide portrait screen gives (int)(1.78 × 1080) = 1922 px.
     */
    @ViewInject(R.id.daily_back)
    public ImageView dailyBackImage;

    /**
     * Filled by showPayNotice with either the pay title or a new-version text. Tapping it opens
     * PayActivity or the install dialog, depending on mainActivity.isPayVisible().
     */
    @ViewInject(R.id.pay_notice)
    public TextView payNoticeText;

    /** 阅读记录 */
    @ViewInject(R.id.last_read)
    public TextView lastReadText;

    /** 听记录 */
    @ViewInject(R.id.last_listen)
    public TextView lastListenText;

    /** 听记录 */
    @ViewInject(R.id.other_last_listen)
    public TextView otherLastListen;

    /** 阅读记录 */
    @ViewInject(R.id.other_last_read)
    public TextView otherLastRead;

    /**
     * Header of the collect grid. loadLocalCollect hides it together with the grid when nothing is
     * collected, and both load methods show it again otherwise.
     */
    @ViewInject(R.id.second_title)
    public LinearLayout secondTitle;

    /** 收藏列表 */
    @ViewInject(R.id.function_collect)
    public GridView functionCollectGrid;

    /** 其余功能按钮 */
    @ViewInject(R.id.recycle_menu)
    public RecyclerView menuRecycler;

    /** 滑动条view */
    @ViewInject(R.id.move_bar)
    public View moveBar;

    /**
     * Shown only while the bottom panel is expanded. Tapping it collapses the panel inline in
     * onClick.
     */
    @ViewInject(R.id.up_back)
    public View upBack;

    /**
     * Used only to hook the one-shot global layout listener in initWidget that measures
     * headerHeight and contentHeight.
     */
    @ViewInject(R.id.bottom_y)
    public View bottomY;

    /**
     * The expanded bottom panel. Its height is set to contentHeight minus 68dp in landscape or
     * minus 35dp in portrait, and reset to WRAP_CONTENT on collapse.
     */
    @ViewInject(R.id.up_bottom_container)
    public ScrollView upBottomContainer;

    /** 需要移动高度的布局 */
    @ViewInject(R.id.layout_move)
    public LinearLayout layoutMove;

    /** 用来测量经文行高的文字 */
    @ViewInject(R.id.judge_text)
    public TextView judgeText;

    /** 当前圣经的字体 */
    public Typeface typeface;

    /** 功能导航栏 */
    public GridFunctionListAdapter gridFuncAdapter;

    /** 功能导航栏 */
    public TopFucAdapter topFuncAdapter;

    /** 最上面的高度 */
    public float headerHeight;

    /** 内容区域高度 */
    public int contentHeight;

    /**
     * 上移的最大距离
     */
    public int scrollLimit;

    /**
     * Display height in pixels, read in initWidget and read again in onConfigurationChanged. The
     * drag handler measures the finger position upward from this bottom edge.
     */
    public int screenHeight;

    /** 用于防止快速双击 */
    public long lastClickTime;

    /** 底部布局是否已上拉展开 */
    public boolean menuHidden = true;

    /**
     * Landscape counterpart of verticalDivider: in landscape its height is subtracted from
     * screenHeight to give contentHeight.
     */
    @ViewInject(R.id.view_heng)
    public View horizontalDivider;

    /**
     * Set by casting the host in initWidget, so the fragment can only live inside MainActivity. It
     * provides the Bible DAO, the voice list, playback, dialogs and the text refresh.
     */
    public MainActivity mainActivity;

    /**
     * Gson needs this token to read the stored JSON back as Map<Integer,Integer>. With a raw Map
     * type it would not give Integer keys and values.
     */
    public final Type changedMapType = new TypeToken<Map<Integer,Integer>>(){}.getType();

    /** ----------------------------缓存----------------------------- */
    public VersesDto verses;

    /** 用户当前读的经文的id整型数据 */
    public int cachedReadRecord = -1;

    /** 用户当前阅读的圣经id */
    public String cachedBibleId = "";

    /**
     * Entry 2 of the merged function list. It sets the header name and icon, and home_plan clicks
     * open its type.
     */
    public StartPageSetDto startPageSet;

    /**
     * The horizontal RecyclerView adapter. initMenuList creates it and refreshFunctionList
     * replaces its list, so initMenuList must run first, which initWidget ensures.
     */
    public CommonRecyclerAdapter menuAdapter;

    /**
     * Set once showPayNotice has been called with null. After that, a non-null call while pay is
     * hidden still shows the new-version text instead of leaving the notice unchanged.
     */
    public boolean updateNoticePending = false;

    /**
     * The last non-null pay info given to showPayNotice. It is passed to PayActivity when the
     * notice is tapped while pay is visible.
     */
    public PayDto payDto;

    /**
     * The cached or downloaded daily verse. Its pubTime decides whether checkDailyWord refetches,
     * and it is handed to HomeShareActivity when sharing.
     */
    public DailyVerseDto dailyVerse;

    /** 最新的听记录 */
    public VoiceRecordSaveDto voiceRecord;

    /**
     * Horizontal 0–100 progress shown only while downloadVoiceBible fetches a listening Bible;
     * onLoading feeds it a percentage.
     */
    public ProgressDialog progressDialog;

    /** 听当前经文 */
    public VoiceListItemDto currentVoice;

    /**
     * Setup runs once, and its order matters. checkBibleData fixes the reading Bible id before
     * anything queries it. initMenuList creates menuAdapter before initFunctionGrids calls
     * refreshFunctionList, which updates that adapter. The layout listener fills headerHeight and
     * contentHeight that the drag bar and panel sizing read later.
     */
    @Override
    public void initWidget(View view) {
        super.initWidget(view);
        // Every host-dependent call below (DAO, voice list, playback, dialogs) goes through this
        // cast. A host of another type fails here with ClassCastException.
        mainActivity = (MainActivity) getHostActivity();

        gson = new Gson();
        voiceFollowDao = new VoiceFollowDao();
        annotationListDao = new AnnotationListDao();
        annotationDao = new AnnotationDao();
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        // Registers for the MessageEvent subscriber at the end of the class; onDestroy
        // unregisters, so the two must stay paired.
        EventBus.getDefault().register(this);
        // A true flag here opens the panel expanded. The expansion is posted 500 ms later because
        // expandBottomLayout sizes upBottomContainer from contentHeight, which stays 0 until the
        // global layout listener below has run.
        menuHidden = PersonPre.getOtherHomeHide();
        if (menuHidden) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    expandBottomLayout();
                }
            }, 500);
        }

        // Logs a home page view each time the widget is initialised.
        new FirebaseUtils(mainActivity).doLogEvent("page_home");

        // Built up front so downloadVoiceBible can show it without creating a dialog mid-download.
        initProgressDialog();

        // 防止进入的时候找不到数据库
        checkBibleData();

        // Shows the cached verse at once when it is from today, otherwise fetches a new one;
        // widgets are updated from the cache either way.
        showDailyWord();

        // Builds the chapter index map and intro set in preferences when they are missing or
        // unreadable.
        checkChangedMap();

        // Sets the header shortcut from entry 2 of the merged list; the grids are filled later by
        // initFunctionGrids.
        initTopFunction();

        dailyBackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares lastClickTime with onClick, so a tap on any debounced view blocks the
                // others for 1500 ms.
                if (System.currentTimeMillis() - lastClickTime < 1500) return;
                lastClickTime = System.currentTimeMillis();
                HomeShareActivity.startDailyVerse(getContext(), false, dailyVerse,"3");
            }
        });
        // Returning true marks the long press as handled, so a long press neither triggers the
        // share click nor passes further.
        dailyBackImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        // Must run before initFunctionGrids, because refreshFunctionList calls
        // menuAdapter.setList, and menuAdapter is created here.
        initMenuList();

        // Creates both grid adapters, fills them, and wires their item clicks to openFunction or
        // to the link handlers.
        initFunctionGrids();

        // Opens search once if requestSearch set the flag, then clears it so it does not reopen;
        // the 1010 result is handled in onActivityResult.
        if (pendingSearch) {
            startActivityResult(1010, SearchActivity.class);
            pendingSearch = false;
        }

        // Sizes are only known after layout, so this listener computes them once and then removes
        // itself. With menuScroll 762 px tall at density 3, headerHeight = 762 − 60 = 702; on a
        // 2340 px screen, scrollLimit = 702 + 1104 − 2340 = −534.
        bottomY.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                headerHeight = menuScroll.getHeight() - DensityUtil.dip2px(20);
                scrollLimit = (int) (headerHeight + DensityUtil.dip2px(368) - screenHeight);

                /** 内容区域高度 */
                contentHeight = screenHeight - verticalDivider.getHeight();
                // Removing the listener keeps later relayouts (for example during a drag) from
                // overwriting the values that onConfigurationChanged recomputes.
                bottomY.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // Attaches the touch handler that drags the bottom panel between the collapsed and
        // expanded states.
        initMoveBar();

        // Falls back to a single placeholder page when offline or when the request fails.
        loadCarousel();
    }

    /** 初始化时打开搜索界面 */
    public void requestSearch() {
        // Read and cleared only in initWidget. Setting it afterwards has no effect until the
        // widget is initialised again.
        pendingSearch = true;
    }

    /**
     * A null argument marks an update as pending and shows the update text unless pay is visible.
     * A non-null argument is stored: its title is shown when pay is visible, otherwise the update
     * text is shown only if an earlier null call set the pending flag. Calling first with null and
     * then with a DTO while pay is hidden therefore keeps the update text.
     */
    public void showPayNotice(PayDto dto) {
        if (dto != null) {
            payDto = dto;
            if (mainActivity.isPayVisible()) {
                payNoticeText.setVisibility(View.VISIBLE);
                payNoticeText.setText(dto.getTitle());
            } else if (updateNoticePending) {
                payNoticeText.setVisibility(View.VISIBLE);
                payNoticeText.setText("有新版本安装包");
            }
        } else {
            updateNoticePending = true;
            if (!mainActivity.isPayVisible()) {
                payNoticeText.setVisibility(View.VISIBLE);
                payNoticeText.setText("有新版本安装包");
            }
        }
    }

    /**
     * Set by requestSearch and consumed in initWidget.
     */
    public boolean pendingSearch = false;

    /**
     * 主页的滚动
     */
    @SuppressLint("HandlerLeak")
    public Handler bannerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The index only grows. Looping works because the adapter reports
                    // Integer.MAX_VALUE pages and maps each position back to an item with a
                    // modulo.
                    bannerIndex++;
                    // 设置当前页
                    bannerPager.setCurrentItem(bannerIndex);
                    // Both pagers share one adapter and one index, so they always show the same
                    // carousel item.
                    bannerPager2.setCurrentItem(bannerIndex);
                    // 是否存在未处理消息, 有就先删除
                    if (bannerHandler.hasMessages(1)) {
                        bannerHandler.removeMessages(1);
                    }
                    // 开始发送消息
                    bannerHandler.sendEmptyMessageDelayed(1, bannerDelay);
                    break;
                case 3:
                    // 开始发送消息
                    bannerHandler.sendEmptyMessageDelayed(1, bannerDelay);
                    break;
                case 4:
                    // 保持最新数据
                    bannerIndex = msg.arg1;
                    break;
                default:
                    break;
            }
        }
    };

    /** 每次界面停留时间 */
    public final long bannerDelay = 2000L;

    /**
     * 当前轮播页面处于位置
     */
    public int bannerIndex = 0;

    /**
     * 界面轮播
     */
    public final PagerAdapter createBannerAdapter(List<FindCarouselDto> carouselDtos) {
        // setupBanner hands this one adapter instance to both pagers.
        return new BannerAdapter(carouselDtos);
    }

    /**
     * 填充界面的 item
     */
    public class BannerAdapter extends PagerAdapter {
        /**
         * Built from the fragment context in the constructor; inflates one banner page per
         * instantiateItem call.
         */
        public LayoutInflater inflater;

        /**
         * Never empty when built by setupBanner, which inserts a placeholder with types 999 when
         * nothing qualifies.
         */
        public List<FindCarouselDto> carousels;

        public BannerAdapter(List<FindCarouselDto> carousels) {
            this.carousels = carousels;
            inflater = LayoutInflater.from(getContext());
        }

        @Override
        public int getCount() {
            // Zero or one item reports the real count, so no looping happens. Two or more report
            // Integer.MAX_VALUE so swiping never reaches an end; instantiateItem folds each
            // position back with a modulo.
            int count = carousels.size();
            if (count < 2) return count;
            // ViewPager 循环查看
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(@NonNull View arg0, @NonNull Object arg1) {
            // instantiateItem returns the page view itself as the key object, so identity
            // comparison is enough.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Pairs with the addView in instantiateItem; the key object is the page view itself.
            container.removeView((View) object);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Inflated without attaching, because the view is added to the container explicitly at
            // the end of this method.
            View view = inflater.inflate(R.layout.item_home_bottom_banner, container, false);
            view.setTag(position);
            ViewHolder holder = new ViewHolder(view);

            // Maps the virtual position onto the real list: with 3 items, position 7 gives 7 % 3 =
            // 1, the second carousel.
            final FindCarouselDto carousel = carousels.get(position % carousels.size());
            // The default artwork shows until Glide replaces it, and it stays if the load fails.
            holder.imageView.setImageResource(R.drawable.hp_invite_back);

            // The static bottom banner image is hidden as soon as any page is built, so the pager
            // takes its place.
            bottomBannerImage.setVisibility(View.GONE);
            // 999 is the placeholder that setupBanner creates. It gets the default image and no
            // click listener.
            if (carousel.getTypes() == 999) {
                holder.imageView.setImageResource(R.drawable.hp_invite_back);
                Logger.d("test","默认图片");
            } else {
                Logger.d("test","网络图片");
                GlideHelper.showCornerImg2(carousels.get(position % carousels.size()).getUrl(), 0,
                        holder.imageView, R.drawable.hp_invite_back, R.drawable.hp_invite_back);
                // The click action depends on types: 0 opens the link in PublicWebActivity, 1
                // hands it to the system through ACTION_VIEW, 2 launches a mini program. Any other
                // value does nothing.
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 需要跳转web
                        if (carousel.getTypes() == 0) {
                            PublicWebActivity.startWithHasDown(getHostActivity(), carousel.getLinks(), false);
                        }
                        // 用系统浏览器打开
                        if (carousel.getTypes() == 1) {
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse(carousel.getLinks());
                            intent.setData(content_url);
                            startActivity(intent);
                        }
                        // 跳转到小程序
                        if (carousel.getTypes() == 2) {
                            // For type 2 the app's own name string is passed as the mini program
                            // user name and the link as its path.
                            String appName = getString(R.string.wd_app_name);
                            launchMiniProgram(appName, carousel.getLinks());
                        }
                    }
                });
            }

            // The page must be in the container before it is returned as the key, or
            // isViewFromObject would match a view that is not displayed.
            container.addView(view);
            return view;
        }

        public class ViewHolder {
            @ViewInject(R.id.img_view)
            public ImageView imageView;

            public ViewHolder(View view) {x.view().inject(this, view);}
        }
    }

    /**
     * Requests the carousel list only when a network is available. Errors and the offline case
     * both call setupBanner(null), which shows the placeholder.
     */
    public final void loadCarousel() {

        // 检测网络是否连接
        boolean link = Tools.isNetworkAvailable(getHostActivity());

        if (link) {
            UserHttpHelper.getInstace(getContext())
                    .getfindCarousel(new BaseHttpCallBack<FindCarouselResponse>(FindCarouselResponse.class,
                            getContext()) {
                        @Override
                        public void onStarted() {
                            // The progress flag is switched off before super.onStarted() so it is
                            // already off when the base class handles the start.
                            setShowProgress(false);
                            super.onStarted();
                        }

                        @Override
                        public void onResultError(String msg) {
                            super.onResultError(msg);
                            setupBanner(null);
                        }

                        @Override
                        public void onResultSuccess(Object tag, FindCarouselResponse obj) {
                            // Only the data list is passed on; version filtering and the
                            // placeholder are handled in setupBanner.
                            setupBanner(obj.getData());
                        }
                    });
        } else {
            // 网络出错的情况下直接显示默认的
            setupBanner(null);
        }
    }

    /**
     * Shares its adapter, page listener and index with bannerPager2; the autoplay handler advances
     * both together.
     */
    @ViewInject(R.id.bottom_banner)
    public ViewPager bannerPager;

    @ViewInject(R.id.bottom_banner2)
    public ViewPager bannerPager2;

    /**
     * Hidden by instantiateItem as soon as the pager builds a page.
     */
    @ViewInject(R.id.img_bottom_banner)
    public ImageView bottomBannerImage;

    /**
     * Keeps a carousel only when versionCode > aosgt or versionCode < aoslt, so items whose range
     * [aoslt, aosgt] contains the app version are dropped. With aoslt 100 and aosgt 200, version
     * 150 is dropped and version 250 is kept.
     */
    public final void setupBanner(List<FindCarouselDto> carousels) {
        List<FindCarouselDto> findCarouselDtos = new ArrayList<>();
        if (carousels != null && !carousels.isEmpty()) {
            int versionCode = Tools.getVersionCode(getHostActivity());
            for (FindCarouselDto carousel : carousels) {
                // 版本号在区间内的不显示
                if (versionCode > carousel.getAosgt() || versionCode < carousel.getAoslt()) {
                    findCarouselDtos.add(carousel);
                }
            }
        }

        // An empty result, whether from no data, an error or everything being filtered out,
        // becomes one placeholder item, so the adapter never sees an empty list.
        if (findCarouselDtos.isEmpty()) {
            FindCarouselDto dto = new FindCarouselDto();
            dto.setTypes(999);
            findCarouselDtos.add(dto);
        }

        // The same adapter instance goes to both pagers, so both show the same items at the same
        // indices.
        PagerAdapter adapter = createBannerAdapter(findCarouselDtos);
        bannerPager.setAdapter(adapter);
        bannerPager2.setAdapter(adapter);

        // One listener instance serves both pagers, so scroll events from either one update the
        // shared index and schedule ticks.
        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
                // 0 and 1 are ViewPager's idle and dragging states. Idle schedules the next
                // autoplay tick; dragging sends message 2, which the handler ignores.
                switch (arg0) {
                    case 0://什么都没做
                        // 开始发送消息
                        bannerHandler.sendEmptyMessageDelayed(1, bannerDelay);
                        break;
                    case 1://刚开始滚动
                        bannerHandler.sendEmptyMessage(2);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // 保持最新数据
                Message message = Message.obtain(bannerHandler, 4);
                message.arg1 = arg0;
                bannerHandler.sendMessage(message);
            }

            @Override
            public void onPageSelected(int arg0) {

            }
        };

        bannerPager.addOnPageChangeListener(pageChangeListener);

        bannerPager2.addOnPageChangeListener(pageChangeListener);

        // The first tick is queued only for two or more items; later ticks come from the handler
        // itself and from idle-state callbacks.
        if (findCarouselDtos.size() > 1) {
            // 开始发送消息
            bannerHandler.sendEmptyMessageDelayed(1, bannerDelay);
        }
    }


    /**
     * Sends an explicit broadcast aimed at the given widget class, carrying the action string and
     * the daily image URL in the "data" extra. It is used for both daily-word widgets.
     */
    public final void sendWidgetBroadcast(String type, Class<?> cls) {
        Intent intent = new Intent();
        intent.setClass(getContext(), cls);
        intent.setAction("com.zn.bible.DATA.READ");
        intent.putExtra("data", type);
        mainActivity.sendBroadcast(intent);
    }

    /**
     * Builds the header shortcut. An empty saved list uses the defaults. When the sizes differ,
     * defaults whose nameResId is missing from the saved list are appended, the page-number entry
     * (type -3) is skipped there and instead inserted at index 2 when missing, and page-number is
     * removed again if the reading Bible has no page data. The saved list must hold at least three
     * entries, because index 2 is read directly.
     */
    public final void initTopFunction() {
        /** 合并 */
        String dates = PersonPre.getOtherPageDate();

        List<StartPageSetDto> startPageSetDtos = new ArrayList<>();
        // Gson returns null for a null or empty preference string, which falls into the defaults
        // branch below.
        List<StartPageSetDto> olds = gson.fromJson(dates, new TypeToken<List<StartPageSetDto>>(){}.getType());
        List<StartPageSetDto> newDates = NumSetUtils.homeFuncData(getHostActivity());
        if (olds == null || olds.isEmpty()) {
            startPageSetDtos.addAll(newDates);
        } else {
            // Equal sizes are taken as already up to date, so the saved order, including any user
            // reordering, is kept unchanged.
            if (olds .size() != newDates.size()) {
                List<StartPageSetDto> temp = new ArrayList<>();
                for (StartPageSetDto newDate : newDates) {
                    int type = newDate.getType();
                    boolean b = false;
                    // Type -3 counts as already present so the loop never appends it; its place is
                    // handled by the index-2 insertion below.
                    if (type != -3) {
                        for (StartPageSetDto old : olds) {
                            if (newDate.getNameResId() == old.getNameResId()) {
                                b = true;
                            }
                        }
                    } else {
                        b = true;
                    }
                    if (!b) temp.add(newDate);
                }
                // Puts the default entry 2 (page number) at index 2 when the saved list lacks it
                // there, which shifts the user's later entries back by one.
                if (R.string.bible_page_number != olds.get(2).getNameResId()) {
                    olds.add(2, newDates.get(2));
                }
                if (!temp.isEmpty()) olds.addAll(temp);
            }
            startPageSetDtos.addAll(olds);
        }

        BibleReadDao bibleReadDao = new BibleReadDao();
        // A maximum of 0 means the reading Bible has no page-number data, so the page-number
        // function is removed from the list.
        int biblePageNumMax = bibleReadDao.getBiblePageNumMax(PersonPre.getReadingBibleId(), 0);

        if (biblePageNumMax ==0) {
            List<StartPageSetDto> temp = new ArrayList<>();
            for (StartPageSetDto startPageSetDto : startPageSetDtos) {
                if (R.string.bible_page_number != startPageSetDto.getNameResId()) {
                    temp.add(startPageSetDto);
                }
            }
            startPageSetDtos.clear();
            startPageSetDtos.addAll(temp);
        }

        // Index 2 is read after filtering, so on a Bible without page numbers the header shows
        // whatever entry moved into that slot.
        startPageSet = startPageSetDtos.get(2);

        int type = startPageSet.getType();
        // A nameResId of 0 means the entry holds a literal name; getFunctionName then replaces the
        // text for all known types.
        String pageNoticeText = startPageSet.getNameResId() == 0 ? startPageSet.getName() : getString(startPageSet.getNameResId());
        homeOtherName.setText(getFunctionName(type, pageNoticeText));

        // Icon resources are looked up by name: outIcon plus "_dark" or "_light", matching the
        // current theme.
        String ex = PersonPre.getDark() ? "_dark" : "_light";
        homeOtherIcon.setImageResource(UIUtils.getResId(getHostActivity(), startPageSet.getOutIcon() + ex));
    }

    /**
     * @return 获取每一项名字
     */
    public final String getFunctionName(int type, String superName) {
        // Known types always get a fixed string, whatever the stored name; unknown types fall back
        // to superName. For example, type 2 gives plan_center, and type 6 returns the stored name.
        switch (type) {
            case -3:
                return getString(R.string.bible_page_number);
            case -2:
                return getString(R.string.new_testament_list);
            case -1:
                return getString(R.string.old_testament_list);
            case 0:
                return getString(R.string.bible_annotation);
            case 1:
                return getString(R.string.read_mode);
            case 2:
                return getString(R.string.plan_center);
            case 3:
                return getString(R.string.bible_dictionary);
            case 4:
                return getString(R.string.bible_original);
            case 5:
                return getString(R.string.my_write_card);
            case 10:
                return getString(R.string.history_record);
            case 11:
                return getString(R.string.my_label);
            case 12:
                return getString(R.string.bible_group);
            case 13:
                return getString(R.string.my_note);
        }
        return superName;
    }

    /**
     * Used when no user is logged in and reads PersonPre's collect list. Empty or "[]" hides the
     * grid and its title. Otherwise entries are parsed, type 1 entries are dropped when WeChat is
     * not installed, the rest are sorted by MyRecommendDto's own ordering, and the grid is filled.
     * A parse failure leaves the grid visible but empty.
     */
    public final void loadLocalCollect() {
        if (TextUtils.isEmpty(PersonPre.getAppMyCollect()) || PersonPre.getAppMyCollect().equals("[]")) {
            functionCollectGrid.setVisibility(View.GONE);
            secondTitle.setVisibility(View.GONE);
            // Only while the panel is collapsed is layoutMove reset to WRAP_CONTENT, so it refits
            // the changed grid. An expanded panel keeps the size expandBottomLayout gave it.
            if (!menuHidden) {
                ViewGroup.LayoutParams params = layoutMove.getLayoutParams();
                params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                layoutMove.setLayoutParams(params);
            }
        } else {
            functionCollectGrid.setVisibility(View.VISIBLE);
            secondTitle.setVisibility(View.VISIBLE);
            // Type 1 entries are mini programs, which can only be launched through WeChat, so they
            // are hidden when it is missing.
            boolean b = JudgeUtils.isWeixinAvilible(getContext());
            List<MyRecommendDto> objs = new ArrayList<>();
            try {
                MyRecommendDto[] recommendDto = gson.fromJson(PersonPre.getAppMyCollect(), MyRecommendDto[].class);
                for (MyRecommendDto dto : recommendDto) {
                    if (dto.getType() == 1 && !b) continue;
                    objs.add(dto);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Collections.sort(objs);
            gridFuncAdapter.setList(objs);
            if (!menuHidden) {
                ViewGroup.LayoutParams params = layoutMove.getLayoutParams();
                params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                layoutMove.setLayoutParams(params);
            }
        }
    }

    /**
     * Used for logged-in users and reads PersonalPre's cache, not PersonPre. The server is asked
     * only when that cache is empty. The raw response, including type 1 entries, is cached before
     * filtering, so a later WeChat install shows them without another request. Failures are
     * silently ignored and leave the grid empty.
     */
    public final void loadMyCollect(){
        /** 没有微信时不显示小程序类型 */
        boolean isWeiXinAvilible = JudgeUtils.isWeixinAvilible(getContext());
        functionCollectGrid.setVisibility(View.VISIBLE);
        secondTitle.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(PersonalPre.getAppMyCollect())) {
            UserHttpHelper.getInstace(getContext())
                    .findMyAppLink(PersonPre.getUserID(), PersonPre.getUserToken(),
                            new BaseHttpCallBack<MyRecommendResponse>(MyRecommendResponse.class, getContext()) {
                                @Override
                                public void onStarted() {
                                    setShowProgress(false);
                                    super.onStarted();
                                }

                                @Override
                                public void onResultSuccess(Object tag, MyRecommendResponse obj) {
                                    List<MyRecommendDto> objs = new ArrayList<>();
                                    /** 更新缓存的收藏列表 */
                                    PersonalPre.saveAppMyCollect(gson.toJson(obj.getData()));
                                    // 更新数据
                                    for (MyRecommendDto dto : obj.getData()) {
                                        // Filtering happens after caching, so the cached list
                                        // stays complete and only the display omits mini programs.
                                        if (dto.getType() == 1 && !isWeiXinAvilible) continue;
                                        objs.add(dto);
                                    }
                                    Collections.sort(objs);
                                    gridFuncAdapter.setList(objs);
                                    if (!menuHidden) {
                                        ViewGroup.LayoutParams params = layoutMove.getLayoutParams();
                                        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                                        layoutMove.setLayoutParams(params);
                                    }
                                }

                                @Override
                                public void onError(Throwable ex, boolean isOnCallback) {
                                }

                                @Override
                                public void onResultFail(Object tag, MyRecommendResponse obj) {
                                }
                            });
        } else {
            List<MyRecommendDto> objectList = new ArrayList<>();
            try {
                // A malformed cache is caught below and shows an empty grid; the cache itself is
                // not cleared, so the server is not asked again.
                MyRecommendDto[] recommendDtos = gson.fromJson(PersonalPre.getAppMyCollect(), MyRecommendDto[].class);
                for (MyRecommendDto recommendDto : recommendDtos) {
                    if (recommendDto.getType() == 1 && !isWeiXinAvilible) continue;
                    objectList.add(recommendDto);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Collections.sort(objectList);
            gridFuncAdapter.setList(objectList);
            if (!menuHidden) {
                ViewGroup.LayoutParams params = layoutMove.getLayoutParams();
                params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                layoutMove.setLayoutParams(params);
            }
        }
    }

    /**
     * A cached verse is always parsed and pushed to both widgets, even when it is stale. Only a
     * verse published today is drawn here; any other, or none, triggers loadDailyWord. Landscape
     * uses fimg at 0.46 × width, portrait uses wdimg at 1.78 × width; a 2340 px landscape width
     * gives (int)(0.46 × 2340) = 1076 px.
     */
    public final void showDailyWord() {
        // 有缓存就先显示缓存
        if (!TextUtils.isEmpty(PersonPre.getFunctionDailyWord())) {
            dailyVerse = gson.fromJson(PersonPre.getFunctionDailyWord(), DailyVerseDto.class);
            // 更新小挂件
            sendWidgetBroadcast(dailyVerse.getFimg(), DailyWordWidget.class);
            sendWidgetBroadcast(dailyVerse.getFimg(), DailyWordShowWidget.class);
        }

        // 缓存不是当天的就重新获取
        if (dailyVerse != null && !DateStampUtils.isDiffDate(dailyVerse.getPubTime(), System.currentTimeMillis())) {

            int width = getResources().getDisplayMetrics().widthPixels;
            // 如果是横屏
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // The image height is fixed from the width so the picture keeps its aspect ratio
                // in each orientation.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (0.46f * width));
                dailyBackImage.setLayoutParams(params);
                if (dailyVerse != null)
                    GlideHelper.showWdHomeDailyImg(dailyVerse.getFimg(), dailyBackImage,
                            !PersonPre.getDark() ? R.drawable.wd_default_home_back_light
                                    : R.drawable.wd_default_home_back_dark);
            } else {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (1.78f * width));
                dailyBackImage.setLayoutParams(params);
                if (dailyVerse != null)
                    GlideHelper.showWdHomeDailyImg(dailyVerse.getWdimg(), dailyBackImage,
                            !PersonPre.getDark() ? R.drawable.wd_default_home_back_light
                                    : R.drawable.wd_default_home_back_dark);
            }
        } else {
            loadDailyWord();
        }
    }

    /** 从网络上获取每日一句 */
    public final void loadDailyWord() {

        UserHttpHelper.getInstace(getContext())
                .getDailyWord(new BaseHttpCallBack<DailyVerseResponse>(DailyVerseResponse.class,
                        getContext()) {
                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                    }

                    @Override
                    public void onResultFail(Object tag, DailyVerseResponse obj) {
                    }

                    @SuppressLint("CheckResult")
                    @Override
                    public void onResultSuccess(Object tag, DailyVerseResponse obj) {
                        // Returning early keeps the existing cached verse and image instead of
                        // overwriting them with nothing.
                        if (obj.getData() == null) return;
                        dailyVerse = obj.getData();
                        // Saved before drawing so the next launch can show it at once through
                        // showDailyWord.
                        PersonPre.saveFunctionDailyWord(gson.toJson(obj.getData()));

                        // 更新小挂件
                        sendWidgetBroadcast(obj.getData().getFimg(), DailyWordWidget.class);
                        sendWidgetBroadcast(obj.getData().getFimg(), DailyWordShowWidget.class);

                        int width = getResources().getDisplayMetrics().widthPixels;
                        // 如果是横屏
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (0.46f * width));
                            dailyBackImage.setLayoutParams(params);
                            if (dailyVerse != null)
                                GlideHelper.showWdHomeDailyImg(dailyVerse.getFimg(), dailyBackImage,
                                        !PersonPre.getDark() ? R.drawable.wd_default_home_back_light
                                                : R.drawable.wd_default_home_back_dark);
                        } else {
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (1.78f * width));
                            dailyBackImage.setLayoutParams(params);
                            if (dailyVerse != null)
                                GlideHelper.showWdHomeDailyImg(dailyVerse.getWdimg(), dailyBackImage,
                                        !PersonPre.getDark() ? R.drawable.wd_default_home_back_light
                                                : R.drawable.wd_default_home_back_dark);
                        }
                    }
                });
    }

    /**
     * 检查当前阅读的圣经和默认圣经数据库是否存在
     */
    public final void checkBibleData() {
        List<BibleV2ItemDto> bibleInfoDtos = new ArrayList<>();

        /** 没有选择圣经时使用中文简体 */
        if (TextUtils.isEmpty(PersonPre.getReadingBibleId())) {
            // A first run also seeds the contrast set with the default Bible, so comparison views
            // start with one entry.
            PersonPre.saveReadingBibleId("bible_cuv_simple");
            Set<String> set = new LinkedHashSet<>();
            set.add("bible_cuv_simple");
            PersonPre.saveContrastList(set);
        } else {
            // 当前读的圣经文件不存在时换回中文简体
            File ybleBibleFile = new File(DownloadUtils.downBook + "/" + PersonPre.getReadingBibleId() + ".db");
            if (!ybleBibleFile.exists()) {
                PersonPre.saveReadingBibleId("bible_cuv_simple");
            }
        }

        /** 默认圣经不存在时从assets复制 */
        File bibleFile = new File(DownloadUtils.downBook + "/bible_cuv_simple.db");
        // The assets copy runs only when the default database is missing. The relation database is
        // copied with it, so both arrive together on a fresh install.
        if (!bibleFile.exists()) {

            File dateBook = new File(DownloadUtils.downBook);
            // The beats and cache folders are created only together with a missing book folder; if
            // the book folder already exists they are assumed present.
            if (!dateBook.exists()) {
                dateBook.mkdirs();
                new File(DownloadUtils.downBeats).mkdirs();
                new File(DownloadUtils.cacheSave).mkdirs();
            }
            try {
                // An IOException is only logged, so a failed copy leaves the default file missing
                // and the checks below decide what happens next.
                FileUtil.copyFromAssets(ZBCache.getContext().getAssets(), "bible_cuv_simple.db",
                        DownloadUtils.downBook + "/bible_cuv_simple.db", true);
                FileUtil.copyFromAssets(ZBCache.getContext().getAssets(), "bible_cbol_relation.db",
                        DownloadUtils.downBeats + "/bible_cbol_relation.db", true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(PersonPre.getReadingBibleId())) {
            // Clearing the id on a failed open lets the next statement fall back to the default
            // Bible.
            boolean inDate = mainActivity.getBibleReadDao().initDbNo(PersonPre.getReadingBibleId());
            if (!inDate) {
                PersonPre.saveReadingBibleId("");
            }
        }

        if (TextUtils.isEmpty(PersonPre.getReadingBibleId())) PersonPre.saveReadingBibleId("bible_cuv_simple");

        BibleTranslateDataTools tranlateTools = new BibleTranslateDataTools();
        // A null list is turned into an empty one so a single check handles both "no data" and
        // "nothing installed".
        bibleInfoDtos = tranlateTools.getTranslationBibles();
        if (bibleInfoDtos == null) bibleInfoDtos = new ArrayList<>();
        // 当没有圣经的时候 从assets重新载入
        if (bibleInfoDtos.isEmpty()) {
            // With no translations on record, the default Bible's metadata is read from
            // biblejson.txt in assets and written to all three Bible list preferences, so the
            // lists agree again.
            PersonPre.saveReadingBibleId("bible_cuv_simple");
            BibleV2ItemDto infoDto = Tools.jsonToBean(Tools.readAssets(mainActivity, "biblejson.txt"),
                    BibleV2ItemDto.class);
            bibleInfoDtos.add(infoDto);
            PersonPre.saveTransList(gson.toJson(bibleInfoDtos));
            PersonPre.saveAlreadyDown(gson.toJson(bibleInfoDtos));
            PersonPre.saveAllBibleV2List(gson.toJson(bibleInfoDtos));
        }

        boolean contains = false;
        // Compares ids exactly, so the reading id must match a list entry's id character for
        // character.
        for (BibleV2ItemDto info : bibleInfoDtos) {
            if (info.getId().equals(PersonPre.getReadingBibleId())) {
                contains = true;
            }
        }

        // The list is never empty here, because the branch above adds the default entry.
        if (!contains) PersonPre.saveReadingBibleId(bibleInfoDtos.get(0).getId());
    }

    /**
     * Loads the font for the reading Bible into typeface. The assignment to
     * AppConstants.AllBibleId sits inside the log argument, so the global id is updated on every
     * call whether or not logging outputs anything.
     */
    public final void loadBibleTypeface() {
        typeface = BibleTTfTools.loadTypeface(PersonPre.getReadingBibleId());
        Logger.d("test",AppConstants.AllBibleId = PersonPre.getReadingBibleId());
    }

    /** 上拉展开底部布局 */
    public final void expandBottomLayout() {
        // layoutMove goes back to WRAP_CONTENT, dropping any height left by a drag, and the
        // expanded container gets a fixed height instead. menuHidden = true records the expanded
        // state. With contentHeight 2300 at density 3, portrait gives 2300 − 105 = 2195 px and
        // landscape gives 2300 − 204 = 2096 px.
        ViewGroup.LayoutParams params = layoutMove.getLayoutParams();
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        layoutMove.setLayoutParams(params);
        commonBottom.setVisibility(View.GONE);
        menuScroll.setVisibility(View.GONE);
        upBottomContainer.setVisibility(View.VISIBLE);
        upBack.setVisibility(View.VISIBLE);
        menuHidden = true;

        if (isLandscape) {
            ViewGroup.LayoutParams params1 = upBottomContainer.getLayoutParams();
            params1.height = contentHeight - DensityUtil.dip2px(68);
            upBottomContainer.setLayoutParams(params1);
        } else {
            ViewGroup.LayoutParams params1 = upBottomContainer.getLayoutParams();
            params1.height = contentHeight - DensityUtil.dip2px(35);
            upBottomContainer.setLayoutParams(params1);
        }
    }

    /** 收回底部布局 */
    public final void collapseBottomLayout() {
        // Clears both layoutMove and the expanded container back to WRAP_CONTENT, so a later drag
        // or expand starts from natural sizes, and sets menuHidden false.
        ViewGroup.LayoutParams params = layoutMove.getLayoutParams();
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        layoutMove.setLayoutParams(params);
        upBottomContainer.setVisibility(View.GONE);
        menuScroll.setVisibility(View.VISIBLE);
        upBack.setVisibility(View.GONE);
        commonBottom.setVisibility(View.VISIBLE);
        menuHidden = false;

        ViewGroup.LayoutParams params1 = upBottomContainer.getLayoutParams();
        params1.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        upBottomContainer.setLayoutParams(params1);
    }

    /**
     * Returns the verses at the saved reading position, reading the DAO only when nothing is
     * cached or when the record or Bible id has changed. For example, a reading record that moves
     * from 120 to 121 triggers one new lookup and updates both cache keys.
     */
    public VersesDto getCurrentVerses() {
        /** 缓存 */
        if (verses == null) {
            verses = mainActivity.getBibleReadDao()
                    .getPositionData(PersonPre.getReadingBibleId(), PersonPre.getReadRecord());
            cachedReadRecord = PersonPre.getReadRecord();
            cachedBibleId = PersonPre.getReadingBibleId();
        }

        /** 阅读记录或圣经变了就更新 */
        if (cachedReadRecord != PersonPre.getReadRecord() || !PersonPre.getReadingBibleId().equals(cachedBibleId)) {
            verses = mainActivity.getBibleReadDao()
                    .getPositionData(PersonPre.getReadingBibleId(), PersonPre.getReadRecord());
            cachedReadRecord = PersonPre.getReadRecord();
            cachedBibleId = PersonPre.getReadingBibleId();
        }

        return verses;
    }

    /**
     * Null until loadBibleTypeface has run; onResume calls it through refreshJudgeText.
     */
    public Typeface getBibleTypeface() {
        return typeface;
    }

    /**
     * Looks up the chapter's first verse position in the reading Bible from preferences. It opens
     * MainReadActivity highlighting one verse, several verses, or just the position when the list
     * is null or empty.
     */
    public void jumpToVerses(String bibleId, int bookId, int chapterId, ArrayList<Integer> verseList) {
        int position = mainActivity.getBibleReadDao().getPosition(PersonPre.getReadingBibleId(),
                String.valueOf(bookId), String.valueOf(chapterId), "1");
        if (verseList != null && !verseList.isEmpty()) {
            if (verseList.size() == 1) {
                MainReadActivity.startWithVerse(mainActivity, position, verseList.get(0));
            } else {
                MainReadActivity.startWithVerses(mainActivity, position, verseList);
            }
        } else {
            MainReadActivity.startWithPosition(mainActivity, position);
        }
    }

    /**
     * Renders collected links. An item without an icon URL shows a text badge with its remarks, or
     * its name when remarks are empty; an item with a URL loads that image through Glide. The
     * label underneath follows the same remarks-then-name rule.
     */
    public class GridFunctionListAdapter extends BaseListAdapter<MyRecommendDto> {

        public final LayoutInflater inflater;

        public GridFunctionListAdapter() {
            inflater = LayoutInflater.from(getContext());
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Standard view-holder reuse: views are inflated once and later calls only rebind
            // data, so every branch below must set both visibilities.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_grid_function_more, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (TextUtils.isEmpty(mDataList.get(position).getIcon())) {
                holder.iconTextView.setVisibility(View.VISIBLE);
                holder.imageView.setVisibility(View.GONE);
                holder.iconTextView.setBackgroundResource(
                        PersonPre.getDark() ? R.drawable.function_text_icon_dark : R.drawable.function_text_icon_light);
                holder.iconTextView.setTextColor(
                        ContextCompat.getColor(getContext(), PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
                holder.iconTextView.setText(
                        TextUtils.isEmpty(
                                mDataList.get(position).getRemarks()
                        ) ? mDataList.get(position).getName() : mDataList.get(position).getRemarks()
                );
            } else {
                holder.imageView.setVisibility(View.VISIBLE);
                holder.iconTextView.setVisibility(View.GONE);
                GlideHelper.showFunctionItemImg(mDataList.get(position).getIcon(), holder.imageView,
                        PersonPre.getDark() ? R.drawable.function_default_icon_dark : R.drawable.function_default_icon_light);
            }

            holder.textView.setText(!TextUtils.isEmpty(
                    mDataList.get(position).getRemarks()
            ) ? mDataList.get(position).getRemarks() : mDataList.get(position).getName());
            holder.textView.setTextColor(ContextCompat.getColor(getContext(), PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));

            return convertView;
        }

        public class ViewHolder {
            @ViewInject(R.id.function_grid_img)
            public ImageView imageView;

            @ViewInject(R.id.function_grid_text)
            public TextView textView;

            @ViewInject(R.id.function_text_icon)
            public TextView iconTextView;

            public ViewHolder(View view) {x.view().inject(this, view);}
        }
    }

    /**
     * Renders the top function grid. Name and icon use the same rules as the header, and the
     * divider under the last partial row of three is hidden. With 14 items, 14 % 3 = 2, so
     * positions 12 and 13 lose their line. When the count is a multiple of three, the line's
     * visibility is left as the recycled view had it.
     */
    public class TopFucAdapter extends BaseListAdapter<StartPageSetDto> {
        public final LayoutInflater inflater;

        public TopFucAdapter() {
            // mContext is set here because getView reads colours through it.
            mContext = getContext();
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_home_top, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            StartPageSetDto setDto = mDataList.get(position);
            String ex = PersonPre.getDark() ? "_dark" : "_light";
            holder.iconView.setImageResource(UIUtils.getResId(getHostActivity(), setDto.getOutIcon() + ex));
            String pageText = getFunctionName(setDto.getType(), setDto.getNameResId() == 0 ? setDto.getName() : getString(setDto.getNameResId()));
            holder.nameView.setText(pageText);

            holder.nameView.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));

            holder.lineView.setBackgroundResource(
                    PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light
            );
            if (mDataList.size() % 3 > 0) {
                // 如果是最后一行 隐藏
                if (position >= mDataList.size() - mDataList.size() % 3) {
                    holder.lineView.setVisibility(View.GONE);
                } else {
                    holder.lineView.setVisibility(View.VISIBLE);
                }
            }
            return convertView;
        }

        public class ViewHolder {
            @ViewInject(R.id.top_img)
            public ImageView iconView;

            @ViewInject(R.id.top_name)
            public TextView nameView;

            @ViewInject(R.id.bottom_line)
            public View lineView;

            public ViewHolder(View view) {x.view().inject(this, view);}
        }
    }

    /** 初始化横向功能菜单 */
    public final void initMenuList() {
        List<StartPageSetDto> startPageSetDtos = new ArrayList<>();
        String dates = PersonPre.getOtherPageDate();
        if (TextUtils.isEmpty(dates)) {
            startPageSetDtos = NumSetUtils.homeFuncData(mainActivity);
            PersonPre.saveOtherPageDate(gson.toJson(startPageSetDtos));
        } else {
            List<StartPageSetDto> olds = gson.fromJson(dates, new TypeToken<List<StartPageSetDto>>(){}.getType());
            List<StartPageSetDto> newDates = NumSetUtils.homeFuncData(mainActivity);
            // Reads index 2 directly, so a saved list must hold at least three entries.
            if (olds.get(2).getNameResId() != 0 && TextUtils.isEmpty(olds.get(2).getName())) {
                if (olds.size() != newDates.size()) {
                    List<StartPageSetDto> temp = new ArrayList<>();
                    for (StartPageSetDto newDate : newDates) {
                        int type = newDate.getType();
                        boolean b = false;
                        if (type != -3) {
                            for (StartPageSetDto old : olds) {
                                if (newDate.getNameResId() == old.getNameResId()) {
                                    b = true;
                                }
                            }
                        } else {
                            b = true;
                        }
                        if (!b) temp.add(newDate);
                    }
                    if (R.string.bible_page_number != olds.get(2).getNameResId()) {
                        olds.add(2, newDates.get(2));
                    }
                    if (!temp.isEmpty()) olds.addAll(temp);
                }
                startPageSetDtos.addAll(olds);
            } else {
                Log.d("OtherHome", "老版本的缓存里有首页小功能数据");
                startPageSetDtos.addAll(newDates);
                PersonPre.saveOtherPageDate(gson.toJson(startPageSetDtos));
            }
        }

        // 不存在页码功能的话过滤
        if (new BibleReadDao().getBiblePageNumMax(PersonPre.getReadingBibleId(), 0) == 0) {
            List<StartPageSetDto> temp = new ArrayList<>();
            for (StartPageSetDto startPageSetDto : startPageSetDtos) {
                if (R.string.bible_page_number != startPageSetDto.getNameResId()) {
                    temp.add(startPageSetDto);
                }
            }
            startPageSetDtos.clear();
            startPageSetDtos.addAll(temp);
        }

        // The first three entries belong to the header and top area, so the horizontal menu starts
        // at the fourth. The list must hold at least three entries after filtering.
        startPageSetDtos.remove(0);
        startPageSetDtos.remove(0);
        startPageSetDtos.remove(0);

        menuAdapter = new CommonRecyclerAdapter<StartPageSetDto>(getContext(), startPageSetDtos, R.layout.item_home_menu) {
            @Override
            public void convert(com.calmenia.biblevip.base.adapter.ViewHolder holder, final StartPageSetDto item, int position) {
                String ex = PersonPre.getDark() ? "_dark" : "_light";
                // Icons are resolved by name with the theme suffix, as in the header and the top
                // grid.
                holder.setImageResource2(R.id.img_icon, UIUtils.getResId(getHostActivity(), item.getOutIcon() + ex));
                holder.setText(R.id.tv_name, getFunctionName(item.getType(),
                        item.getNameResId() == 0 ? item.getName() : getString(item.getNameResId())));
                holder.setTextColor2(R.id.tv_name, ContextCompat.getColor(mContext,
                        PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Menu taps go through the same openFunction switch as the top grid.
                        openFunction(item.getType());
                    }
                });
            }
        };
        menuRecycler.setAdapter(menuAdapter);
        // A horizontal LinearLayoutManager makes the menu scroll sideways instead of stacking.
        menuRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
    }

    /** 刷新最新的听记录 */
    public final void refreshListenRecord() {
        List<VoiceRecordSaveDto> svDtos = VoiceRecordDao.getInstance(getContext()).findAllData();
        if (svDtos == null || svDtos.isEmpty()) {
            voiceRecord = new VoiceRecordSaveDto();
            voiceRecord.sethId(PersonPre.getReadingBibleId());
            voiceRecord.setBn("创世纪");
            voiceRecord.setC(1);
            voiceRecord.setB(1);
        } else {
            Collections.reverse(svDtos);
            voiceRecord = svDtos.get(0);
        }
        /** 设置听记录文字 */
        lastListenText.setText(R.string.listen);
        otherLastListen.setText(R.string.listen);
        lastListenText.append("\n");
        otherLastListen.append("\n");
        StringBuilder builder = new StringBuilder();
        // Chapter 0 is rendered as the introduction label by getChapterName.
        builder.append(getString(R.string.book_and_chapter, voiceRecord.getBn(), getChapterName(voiceRecord.getC())));

        // When allTime is above 300, the timing table decides the verse; otherwise the listenTime
        // value itself is appended as the verse number.
        if (voiceRecord.getListenTime() > 0 && !TextUtils.isEmpty(voiceRecord.getV())) {
            if (voiceRecord.getAllTime() > 300) {
                // The voice map may lack the id, which gives an empty result, so no verse is
                // added.
                VoiceListItemDto itemDto = mainActivity.getVoiceListItems().get(voiceRecord.getV());
                String result = itemDto != null ? voiceFollowDao.getVoiceFollow(itemDto.getAid(), voiceRecord.getB(), voiceRecord.getC()) : "";

                if (!TextUtils.isEmpty(result)) {
                    try {
                        // The voice's aid is both the DAO key and the decryption key. A failed
                        // decryption returns "", Gson yields null, and the catch below leaves the
                        // text without a verse.
                        VoiceFollowDto[] listVoiceFollowDtos = gson.fromJson(decryptText(result, itemDto.getAid()),
                                VoiceFollowDto[].class);
                        List<VoiceFollowDto> voiceFollowDtos = new ArrayList<>(Arrays.asList(listVoiceFollowDtos));

                        // 当前听到的是第几节
                        int currentVerse = -1;

                        for (int i = 0; i < voiceFollowDtos.size(); i++) {
                            // listenTime is in milliseconds and the entries use seconds. For
                            // example, 45500 ms gives 45 s, which matches an entry with s = 40 and
                            // e = 52. When ranges overlap, the last matching entry wins.
                            if (voiceFollowDtos.get(i).getS() <= (voiceRecord.getListenTime() / 1000)
                                    && voiceFollowDtos.get(i).getE() > (voiceRecord.getListenTime() / 1000)) {
                                currentVerse = voiceFollowDtos.get(i).getId();
                            }
                        }

                        if (currentVerse > 0) {
                            builder.append(currentVerse + getString(R.string.verse_text_show));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                builder.append(voiceRecord.getListenTime() + getString(R.string.verse_text_show));
            }
        }
        // The span covers only the location text, so the "listen" label keeps its normal colour.
        SpannableString location = new SpannableString(builder.toString());
        location.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light))
                , 0, location.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        lastListenText.append(location);
        otherLastListen.append(location);

    }

    /**
     * Derives the key by hashing the given key with MD5 twice; the first 16 characters become the
     * IV and the rest the secret for AESCBC128Util.decode. Empty input returns "" directly, and
     * any decode failure is logged and also returns "".
     */
    public final String decryptText(String text, String key) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        //解密密钥
        String key2 = Md5Utils.stringToMD5(Md5Utils.stringToMD5(key));
        String iv = key2.substring(0, 16);
        String seret = key2.substring(16);
        // 解密
        String result = "";
        try {
            result = AESCBC128Util.decode(text, iv, seret);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /** 章的名字 0 为简介 */
    public final String getChapterName(int chapter) {
        if (chapter == 0) {
            return getString(R.string.introduce);
        } else {
            String s = getString(R.string.chapter_name, chapter);
            return s;
        }
    }

    /**
     * Handles two request codes. 1010 (search) stores the chosen Bible id and opens the hit's
     * verse at the position of its chapter's first verse, with -1 used for any missing extra. 1075
     * (the start-page settings screen) rebuilds the function lists.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1010) {
            if (data != null) {
                PersonPre.saveReadingBibleId(data.getStringExtra("BIBLE_VIPBIBLE_GOAL_ID"));
                // 搜索结果 跳转经文位置
                int positional = mainActivity.getBibleReadDao().getPosition(PersonPre.getReadingBibleId(),
                        String.valueOf(data.getIntExtra("BIBLE_VIPBACK_BOOK_ID", -1)),
                        String.valueOf(data.getIntExtra("BIBLE_VIPBACK_CHAPTER_ID", -1)), "1");
                MainReadActivity.startWithVerse(mainActivity, positional, data.getIntExtra("BIBLE_VIPBACK_VERSE_ID", -1));
            }
        } else if (requestCode == 1075) {
            refreshFunctionList();
        }
    }

    /**
     * Handles reading-related results. 1015 opens one verse on RESULT_OK (-1); with 2012 it parses
     * ranges. 1020 opens a chapter unless the result is 2007. 1034 opens a verse list. 2105, the
     * page-number screen started by openFunction, does the same. When the target Bible differs it
     * is stored first, so the position is looked up in the right database.
     */
    public void handleActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == 1015) {
            if (data == null) return;
            if (resultCode == -1) {
                if (!PersonPre.getReadingBibleId().equals(data.getStringExtra("BIBLE_VIPBIBLE_GOAL_ID"))) {
                    PersonPre.saveReadingBibleId(data.getStringExtra("BIBLE_VIPBIBLE_GOAL_ID"));
                }
                int position = mainActivity.getBibleReadDao().getPosition(PersonPre.getReadingBibleId(),
                        String.valueOf(data.getIntExtra("BIBLE_VIPBACK_BOOK_ID", -1)),
                        String.valueOf(data.getIntExtra("BIBLE_VIPBACK_CHAPTER_ID", -1)), "1");
                MainReadActivity.startWithVerse(mainActivity, position, data.getIntExtra("BIBLE_VIPBACK_VERSE_ID", -1));
            } else if (resultCode == 2012) {
                if (!PersonPre.getReadingBibleId().equals(data.getStringExtra("BIBLE_VIPBIBLE_GOAL_ID"))) {
                    PersonPre.saveReadingBibleId(data.getStringExtra("BIBLE_VIPBIBLE_GOAL_ID"));
                }
                int position = mainActivity.getBibleReadDao().getPosition(PersonPre.getReadingBibleId(),
                        String.valueOf(data.getIntExtra("BIBLE_VIPBACK_BOOK_ID", -1)),
                        String.valueOf(data.getIntExtra("BIBLE_VIPBACK_CHAPTER_ID", -1)), "1");
                String verseText = data.getStringExtra("BIBLE_VIPBACK_VERSE_ID");
                // 节数可能是 "1-3,5" 这样的范围
                if (verseText.contains("-") && !verseText.equals("-1") || verseText.contains(",")) {
                    ArrayList<Integer> verseList = new ArrayList<>();
                    String[] parts = verseText.split(",");
                    // "1-3,5" splits into "1-3" and "5", which expand to 1, 2, 3 and 5. Sorting
                    // afterwards orders input such as "5,1-2" as 1, 2, 5.
                    for (int i = 0; i < parts.length; i++) {
                        if (parts[i].contains("-")) {
                            for (int verse = Integer.parseInt(parts[i].split("-")[0]);
                                 verse <= Integer.parseInt(parts[i].split("-")[1]); verse++) {
                                verseList.add(verse);
                            }
                        } else {
                            verseList.add(Integer.parseInt(parts[i]));
                        }
                    }
                    Collections.sort(verseList);
                    MainReadActivity.startWithVerses(mainActivity, position, verseList);
                } else {
                    MainReadActivity.startWithVerse(mainActivity, position, Integer.parseInt(verseText));
                }
            }
        } else if (requestCode == 1020) {
            if (data == null) return;
            // 2007 leaves the home screen where it is, without opening the reader.
            if (resultCode == 2007) return;
            int position = mainActivity.getBibleReadDao().getPosition(PersonPre.getReadingBibleId(),
                    String.valueOf(data.getIntExtra("BIBLE_VIPBACK_BOOK_ID", -1)),
                    String.valueOf(data.getIntExtra("BIBLE_VIPBACK_CHAPTER_ID", -1)), "1");
            MainReadActivity.startWithPosition(mainActivity, position);
        } else if (requestCode == 1034) {
            if (resultCode == -1) {
                if (data != null) {
                    String goalId = data.getStringExtra("BIBLE_VIPBIBLE_GOAL_ID");
                    if (!TextUtils.isEmpty(goalId) && !PersonPre.getReadingBibleId().equals(goalId)) {
                        PersonPre.saveReadingBibleId(goalId);
                    }
                    int position = mainActivity.getBibleReadDao().getPosition(PersonPre.getReadingBibleId(),
                            String.valueOf(data.getIntExtra("BIBLE_VIPhome_book_result_id", -1)),
                            String.valueOf(data.getIntExtra("BIBLE_VIPhome_chapter_result_id", -1)), "1");
                    ArrayList<Integer> verseList = data.getIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id");
                    if (verseList != null && !verseList.isEmpty()) {
                        if (verseList.size() == 1) {
                            MainReadActivity.startWithVerse(mainActivity, position, verseList.get(0));
                        } else {
                            MainReadActivity.startWithVerses(mainActivity, position, verseList);
                        }
                    } else {
                        MainReadActivity.startWithPosition(mainActivity, position);
                    }
                }
            } else if (resultCode == 2014) {
                if (data != null) {
                    String goalId = data.getStringExtra("BIBLE_VIPBIBLE_GOAL_ID");
                    if (!TextUtils.isEmpty(goalId) && !PersonPre.getReadingBibleId().equals(goalId)) {
                        PersonPre.saveReadingBibleId(goalId);
                    }
                    int position = mainActivity.getBibleReadDao().getPosition(PersonPre.getReadingBibleId(),
                            String.valueOf(data.getIntExtra("BIBLE_VIPhome_book_result_id", -1)),
                            String.valueOf(data.getIntExtra("BIBLE_VIPhome_chapter_result_id", -1)), "1");
                    ArrayList<Integer> verseList = data.getIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id");
                    if (verseList == null || verseList.isEmpty()) {
                        MainReadActivity.startWithPosition(mainActivity, position);
                    } else if (verseList.size() == 1) {
                        MainReadActivity.startWithVerse(mainActivity, position, verseList.get(0));
                    } else {
                        MainReadActivity.startWithVerses(mainActivity, position, verseList);
                    }
                } else {
                    // Returned without data, the reading Bible may have been removed. The id falls
                    // back to the first installed translation if needed, and the read shortcut is
                    // refreshed.
                    List<BibleV2ItemDto> bibleInfoDtos = new BibleTranslateDataTools().getTranslationBibles();
                    if (bibleInfoDtos == null) bibleInfoDtos = new ArrayList<>();
                    boolean contains = false;
                    for (int i = 0; i < bibleInfoDtos.size(); i++) {
                        if (bibleInfoDtos.get(i).getId().equals(PersonPre.getReadingBibleId())) {
                            contains = true;
                        }
                    }
                    if (!contains && !bibleInfoDtos.isEmpty()) PersonPre.saveReadingBibleId(bibleInfoDtos.get(0).getId());
                    refreshReadRecord();
                }
            }
        } else if (requestCode == 2105 && resultCode == -1) {
            // Unlike the other branches, data is used without a null check.
            String goalId = data.getStringExtra("BIBLE_VIPBIBLE_GOAL_ID");
            if (!TextUtils.isEmpty(goalId) && !PersonPre.getReadingBibleId().equals(goalId)) {
                PersonPre.saveReadingBibleId(goalId);
            }
            int position = mainActivity.getBibleReadDao().getPosition(PersonPre.getReadingBibleId(),
                    String.valueOf(data.getIntExtra("BIBLE_VIPhome_book_result_id", -1)),
                    String.valueOf(data.getIntExtra("BIBLE_VIPhome_chapter_result_id", -1)), "1");
            ArrayList<Integer> verseList = data.getIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id");
            if (verseList != null && !verseList.isEmpty()) {
                if (verseList.size() == 1) {
                    MainReadActivity.startWithVerse(mainActivity, position, verseList.get(0));
                } else {
                    MainReadActivity.startWithVerses(mainActivity, position, verseList);
                }
            } else {
                MainReadActivity.startWithPosition(mainActivity, position);
            }
        }
    }

    /**
     * Rebuilds the top grid, the header and the horizontal menu from one merged list. The defaults
     * are used when the saved list is empty or when its entry 2 has no resource id or has a
     * literal name. Otherwise it merges like initTopFunction and drops page-number when the Bible
     * has none. Index 2 sets the header, and the list minus its first three entries goes to
     * menuAdapter, so topFuncAdapter and menuAdapter must both exist first.
     */
    public final void refreshFunctionList() {
        String dates = PersonPre.getOtherPageDate();
        // 合并新增的功能
        List<StartPageSetDto> startPageSetDtos = new ArrayList<>();
        List<StartPageSetDto> olds = gson.fromJson(dates, new TypeToken<List<StartPageSetDto>>(){}.getType());
        List<StartPageSetDto> newDates = NumSetUtils.homeFuncData(getHostActivity());
        // The olds.get(2) checks only run when the list is not empty, thanks to short-circuit
        // evaluation; a saved list of one or two entries still reaches index 2.
        if (olds == null || olds.isEmpty() || olds.get(2).getNameResId() == 0 || !TextUtils.isEmpty(olds.get(2).getName())) {
            startPageSetDtos.addAll(newDates);
        } else {
            if (olds.size() != newDates.size()) {
                List<StartPageSetDto> temp = new ArrayList<>();
                for (StartPageSetDto newDate : newDates) {
                    int type = newDate.getType();
                    boolean b = false;
                    if (type != -3) {
                        for (StartPageSetDto old : olds) {
                            if (newDate.getNameResId() == old.getNameResId()) {
                                b = true;
                            }
                        }
                    } else {
                        b = true;
                    }
                    if (!b) temp.add(newDate);
                }
                // 没有页码功能的时候 要补齐
                if (R.string.bible_page_number != olds.get(2).getNameResId()) {
                    olds.add(2, newDates.get(2));
                }
                if (!temp.isEmpty()) olds.addAll(temp);
            }
            startPageSetDtos.addAll(olds);
        }

        // 不存在页码功能的话过滤
        BibleReadDao bibleReadDao = new BibleReadDao();
        int biblePageNumMax = bibleReadDao.getBiblePageNumMax(PersonPre.getReadingBibleId(), 0);
        if (biblePageNumMax ==0) {
            List<StartPageSetDto> temp = new ArrayList<>();
            for (StartPageSetDto startPageSetDto : startPageSetDtos) {
                if (R.string.bible_page_number != startPageSetDto.getNameResId()) {
                    temp.add(startPageSetDto);
                }
            }
            startPageSetDtos.clear();
            startPageSetDtos.addAll(temp);
        }

        // The top grid gets the list before the three removals below.
        topFuncAdapter.setList(startPageSetDtos);

        startPageSet = startPageSetDtos.get(2);
        String b0 = startPageSet.getNameResId() == 0 ? startPageSet.getName() :getString(startPageSet.getNameResId());
        homeOtherName.setText(getFunctionName(startPageSet.getType(),b0));

        String ex = PersonPre.getDark() ? "_dark" : "_light";
        homeOtherIcon.setImageResource(UIUtils.getResId(getHostActivity(), startPageSet.getOutIcon() + ex));

        // The three removals shift the list each time, so they drop the original entries 0, 1 and
        // 2; the menu starts at the fourth.
        startPageSetDtos.remove(0);
        startPageSetDtos.remove(0);
        startPageSetDtos.remove(0);
        menuAdapter.setList(startPageSetDtos);
    }

    /**
     * Both adapters must exist before refreshFunctionList runs, because it fills topFuncAdapter
     * and reads from the list; the collect grid is filled later by the collect loaders.
     */
    public final void initFunctionGrids() {
        gridFuncAdapter = new GridFunctionListAdapter();
        topFuncAdapter = new TopFucAdapter();

        refreshFunctionList();

        fastFunctionGrid.setAdapter(topFuncAdapter);
        functionCollectGrid.setAdapter(gridFuncAdapter);

        fastFunctionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped entry's type goes to openFunction, the same dispatch the menu and
                // header use.
                StartPageSetDto startPageSetDto = topFuncAdapter.getmDataList().get(position);
                openFunction(startPageSetDto.getType());
            }
        });

        functionCollectGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Collected links act by type: 0 opens a web page, 1 a mini program, 2 the system
                // browser; other types are ignored.
                String links = gridFuncAdapter.getValue(position).getLinks();
                switch (gridFuncAdapter.getValue(position).getType()) {
                    case 0:
                        MyRecommendDto dto0 = gridFuncAdapter.getValue(position);
                        RecommendDto recommendDto = new RecommendDto();
                        recommendDto.setLinks(dto0.getLinks());
                        recommendDto.setIcon(dto0.getIcon());
                        recommendDto.setId(dto0.getId());
                        recommendDto.setName(dto0.getName());
                        recommendDto.setType(dto0.getType());
                        // Devices older than Android 6.0 always get the low-level web screen,
                        // whatever is cached.
                        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.M) {
                            //如果当前手机版本<安卓6.0时使用低级webView
                            FunctionLowWebActivity.start(getContext(), recommendDto);
                        } else {
                            // ZBCache keeps the currently open link and which of the two web
                            // activities shows it. The same link brings that activity forward
                            // without reloading; a different link opens in the other activity, so
                            // the current page survives.
                            if (ZBCache.getRecommendDto() == null) {
                                FunctionWebActivity.launch(getContext(), recommendDto);
                            } else {
                                if (ZBCache.getRecommendDto().getId() == recommendDto.getId()) {
                                    if (ZBCache.getNowWebType()==1) {
                                        startActivityClass(FunctionWebActivity.class);
                                    } else {
                                        startActivityClass(FunctionOtherWebActivity.class);
                                    }
                                } else {
                                    if (ZBCache.getNowWebType()==1) {
                                        //切换不同页面的时候web进行切换
                                        FunctionOtherWebActivity.start(getContext(), recommendDto);
                                    } else {
                                        FunctionWebActivity.launch(getContext(), recommendDto);
                                    }
                                }
                            }
                        }
                        break;
                    case 1:
                        // Links must look like "userName&path": "a&b" gives userName "a" and path
                        // "b". A link without '&' throws ArrayIndexOutOfBoundsException here.
                        launchMiniProgram(links.split("&")[0], links.split("&")[1]);
                        break;
                    case 2:
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(links);
                        intent.setData(content_url);
                        // Hands the link to whichever app handles ACTION_VIEW for that URI.
                        startActivity(intent);
                        break;
                }
            }
        });
    }

    /** 拉起微信小程序 */
    public final void launchMiniProgram(String userName, String path) {
        // Launches a mini program through the WeChat Open SDK only when WeChat is installed,
        // always requesting the release build; otherwise it shows a tip.
        if (JudgeUtils.isWeixinAvilible(getContext())) {
            IWXAPI apiMiniProgram = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID");
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = userName;
            //拉起小程序页面的可带参路径，不填默认拉起小程序首页
            req.path = path;
            //正式版:MINIPTOGRAM_TYPE_RELEASE，测试版:MINIPROGRAM_TYPE_TEST，体验版:MINIPROGRAM_TYPE_PREVIEW
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
            apiMiniProgram.sendReq(req);
        } else {
            showTips(getString(R.string.no_we_chat_notice));
        }
    }

    /**
     * Drags the bottom panel with the bar and snaps it on release. Between headerHeight and
     * contentHeight from the bottom, layoutMove follows the finger and the expanded views show; at
     * or below headerHeight, the collapsed views return. Returning true consumes every event, so
     * the bar keeps receiving MOVE and UP.
     */
    public final void initMoveBar() {
        moveBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_MOVE:
                        /** 当前滑动的y 距离屏幕顶部的距离*/
                        float nowY = v.getY() + event.getY();

                        /** 当前移动的的y距离屏幕底部的距离 */
                        int moveY = screenHeight - (int) nowY;

                        // The exclusive bounds keep the panel from shrinking below the header or
                        // growing past the content area. Above contentHeight nothing changes, so
                        // the panel stays at its last height.
                        if (moveY > headerHeight && moveY < contentHeight) {
                            ViewGroup.LayoutParams params = layoutMove.getLayoutParams();
                            params.height = moveY;
                            layoutMove.setLayoutParams(params);

                            commonBottom.setVisibility(View.GONE);
                            menuScroll.setVisibility(View.GONE);
                            upBottomContainer.setVisibility(View.VISIBLE);
                            upBack.setVisibility(View.VISIBLE);
                        } else if (moveY <= headerHeight) {
                            upBottomContainer.setVisibility(View.GONE);
                            menuScroll.setVisibility(View.VISIBLE);
                            upBack.setVisibility(View.GONE);
                            commonBottom.setVisibility(View.VISIBLE);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        /** 手指离开后 根据滑动条的位置决定展开还是收回 */
                        float height;
                        float stop;
                        // The snap threshold is the bar's top offset in its parent. In portrait,
                        // with contentHeight 2200 and headerHeight 700, (2200 − 700) / 5 = 300, so
                        // stop = 1000; landscape uses a third of the range plus half the header. A
                        // bar above stop expands, otherwise the panel collapses.
                        if (isLandscape) {
                            height = (contentHeight - headerHeight) / 3;
                            stop = height + headerHeight / 2;
                        } else {
                            height = (contentHeight - headerHeight) / 5;
                            stop = height + headerHeight;
                        }
                        float upy = v.getY();
                        Logger.d("test","upy:"+upy+",upMove:"+stop);
                        if (upy < stop) {
                            expandBottomLayout();
                        } else {
                            Logger.d("test","isHide:false");
                            collapseBottomLayout();
                        }
                        break;
                }
                return true;
            }
        });
    }


    /**
     * Rebuilds the map when the preference is empty, when it parses to an empty map, or when
     * parsing fails. A null parse result makes the HashMap copy throw, which the catch also turns
     * into a rebuild.
     */
    public final void checkChangedMap() {
        if ( TextUtils.isEmpty(PersonPre.getChangedMap())) {
            buildChangedMap();
        } else {
            try {
                Map<Integer,Integer> changeMap =  new HashMap<>(gson.fromJson(PersonPre.getChangedMap(), changedMapType));
                if (changeMap.isEmpty()) {
                    buildChangedMap();
                }
            } catch (Exception e) {
                buildChangedMap();
                e.printStackTrace();
            }
        }
    }

    /**
     * Walks the default Bible's books, where each book spans getChapterCount slots, slot 0 being
     * its introduction. Slot indexes that are introductions go into introNumSet; every other slot
     * i + j is stored under key i + j − book id. With books of id 1 and 2 and 3 and 2 slots,
     * intros are 0 and 3, and the map is 0→1, 1→2, 2→4.
     */
    public final void buildChangedMap() {
        Map<Integer,Integer>  bibleChangedMap = new HashMap<>();

        Set<String> introNumSet = new HashSet<>();

        // 所有章
        int i = 0;

        List<CatalogBookDto> dtos = mainActivity.getBibleReadDao().getAllCatalogDataList("bible_cuv_simple");
        for (CatalogBookDto dto : dtos) {
            for (int j =0; j < dto.getChapterCount (); j ++) {
                if (j > 0) {
                    bibleChangedMap.put(i + j - dto.getId(),i+j);
                }else {
                    introNumSet.add(String.valueOf(i));
                }
            }
            i += dto.getChapterCount();
        }

        PersonPre.saveChangedMap(gson.toJson(bibleChangedMap));

        PersonPre.saveIntroNumSet(introNumSet);
    }

    /** 刷新阅读记录 */
    public final void refreshReadRecord() {
        // Reads the saved reading position and updates both read-shortcut texts with the book and
        // chapter in grey.
        VersesDto dtos = mainActivity.getBibleReadDao().getPositionData(PersonPre.getReadingBibleId(), PersonPre.getReadRecord());
        // When introductions are hidden, chapter 0 is shown as chapter 1. Only the display copy is
        // changed; the stored record stays the same.
        if (dtos.getCid()==0 && !PersonPre.getIntroVisible()) dtos.setCid(1);
        lastReadText.setText(R.string.read_action);
        otherLastRead.setText(R.string.read_action);
        lastReadText.append("\n");
        otherLastRead.append("\n");
        SpannableString spannableString = new SpannableString(getString(R.string.book_and_chapter, dtos.getBn(), getChapterName(dtos.getCid())));
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(),
                        PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light)), 0,
                spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        lastReadText.append(spannableString);
        otherLastRead.append(spannableString);
    }

    /**
     * Every click here except the first within 1500 ms of the last one is dropped, sharing
     * lastClickTime with the daily image listener.
     */
    @Event({
            R.id.last_read, R.id.last_listen, R.id.invite_text, R.id.new_directory, R.id.home_catalog,
            R.id.home_search, R.id.home_share, R.id.home_plan, R.id.other_last_read, R.id.pay_notice,
            R.id.online_notice,
            R.id.other_invite_text, R.id.other_last_listen, R.id.other_home_search, R.id.other_home_set,
            R.id.up_back, R.id.daily_back
    }) private void onClick(View v) {

        /** 防止快速双击 如果在 1.5秒内有两次点击退出此函数 */
        if (System.currentTimeMillis() - lastClickTime < 1500) return;

        lastClickTime = System.currentTimeMillis();

        switch (v.getId()) {
            case R.id.last_read:
            case R.id.other_last_read:
                // Opens the reader at the raw saved position, without any verse highlight.
                MainReadActivity.startWithPosition(mainActivity, PersonPre.getReadRecord());
                break;
            case R.id.last_listen:
            case R.id.other_last_listen:
                /** 当前听的圣经数据库不存在时先下载 */
                if (!mainActivity.getBibleReadDao().initDbNo(voiceRecord.gethId())) {
                    downloadVoiceData();
                    return;
                }
                currentVoice = mainActivity.getVoiceListItems().get(voiceRecord.getV());
                startListen();
                break;
            case R.id.pay_notice:
                if (mainActivity.isPayVisible()) {
                    PayActivity.launch(getContext(), payDto);
                } else {
                    mainActivity.showInstallDialog();
                }
                break;
            case R.id.online_notice:
                String yes = getString(R.string.i_know_that);
                DialogHelper.showConfirmDialog(getContext(), getString(R.string.wd_application_notice), yes);
                break;
            case R.id.new_directory:
                openFunction(-2);
                break;
            case R.id.home_catalog:
                openFunction(-1);
                break;
            case R.id.other_home_search:
            case R.id.home_search:
                startActivityResult(1010, SearchActivity.class);
                break;
            case R.id.home_share:
                HomeShareActivity.startDailyVerse(getContext(), false, dailyVerse,"3");
                break;
            case R.id.home_plan:
                // The header shortcut opens whatever function sits at entry 2 of the merged list.
                openFunction(startPageSet.getType());
                break;
            case R.id.invite_text:
            case R.id.other_invite_text:
                startActivityClass(DownloadShareActivity.class);
                break;
            case R.id.up_back:
                // Collapses inline like collapseBottomLayout, but menuHidden is restored from the
                // saved preference instead of being forced to false.
                ViewGroup.LayoutParams params = layoutMove.getLayoutParams();
                params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                layoutMove.setLayoutParams(params);
                upBottomContainer.setVisibility(View.GONE);
                menuScroll.setVisibility(View.VISIBLE);
                upBack.setVisibility(View.GONE);
                commonBottom.setVisibility(View.VISIBLE);
                menuHidden = PersonPre.getOtherHomeHide();
                break;
            case R.id.other_home_set:
                // The 1075 result is handled in onActivityResult and rebuilds the function lists
                // after the settings change.
                startActivityResult(1075, StartPageSet2Activity.class);
                break;
        }
    }

    /**
     * Plays the given chapter with the record's voice. When the record has no voice id, the first
     * voice (in sorted order) of the reading Bible is used instead, so at least one such voice
     * must exist or get(0) throws.
     */
    public void playChapterVoice(int bookId, int chapterId) {
        currentVoice = mainActivity.getVoiceListItems().get(voiceRecord.getV());

        /** 没有听记录时使用当前圣经的第一个语音 */
        if (TextUtils.isEmpty(voiceRecord.getV())) {
            List<VoiceListItemDto> objectList = new ArrayList<>();
            for (String vId : mainActivity.getVoiceListItems().keySet()) {
                if (mainActivity.getVoiceListItems().get(vId).getTid().equals(PersonPre.getReadingBibleId())) {
                    objectList.add(mainActivity.getVoiceListItems().get(vId));
                }
            }
            Collections.sort(objectList);
            currentVoice = objectList.get(0);
        }
        // Book and chapter come from the caller, not from voiceRecord, so only the voice choice
        // depends on the listening history.
        mainActivity.playVoice(currentVoice, bookId, chapterId);
    }

    /** 每日一句不是当天的就重新获取 */
    public final void checkDailyWord() {
        if (dailyVerse ==null || DateStampUtils.isDiffDate(dailyVerse.getPubTime(), System.currentTimeMillis()))
            loadDailyWord();
    }

    /**
     * Creates the dialog once: dark mode uses the constructor that takes a theme, it cannot be
     * dismissed by back or outside taps, and its maximum of 100 matches the percentage computed in
     * onLoading.
     */
    public final void initProgressDialog() {
        if (PersonPre.getDark()) {
            progressDialog = new ProgressDialog(getContext(), 2);
        } else {
            progressDialog = new ProgressDialog(getContext());
        }
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.setMax(100);
        progressDialog.setMessage(getString(R.string.setting_voice_word_data));
        progressDialog.setCanceledOnTouchOutside(false);
    }

        /**
         * Re-reads the screen size and switches dividers and menuScroll height (130dp in
         * landscape, 254dp in portrait). A collapsed panel also refreshes the collect grid. Sizes
         * that depend on the new layout are recomputed 600 ms later, and the daily image is
         * resized with the same 0.46 and 1.78 width ratios.
         */
        @Override
        public void onConfigurationChanged(@NonNull Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            int width = getResources().getDisplayMetrics().widthPixels;
            screenHeight = getResources().getDisplayMetrics().heightPixels;

            if (!menuHidden) {
                if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                    loadMyCollect();
                } else {
                    loadLocalCollect();
                }
            }

            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
                //当前为横屏
                //横屏内容区域高度
                contentHeight = screenHeight - horizontalDivider.getHeight();
                horizontalDivider.setVisibility(View.VISIBLE);
                verticalDivider.setVisibility(View.GONE);
                isLandscape = true;
                ViewGroup.LayoutParams layoutParams = menuScroll.getLayoutParams();
                layoutParams.height =  DensityUtil.dip2px(130);
                menuScroll.setLayoutParams(layoutParams);
            }else {
                //当前为竖屏
                isLandscape = false;
                horizontalDivider.setVisibility(View.GONE);
                verticalDivider.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams layoutParams = menuScroll.getLayoutParams();
                layoutParams.height =  DensityUtil.dip2px(254);
                menuScroll.setLayoutParams(layoutParams);
            }

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // headerHeight is fixed at 130dp − 20dp in both orientations after a rotation;
                    // at density 3 that is 390 − 60 = 330 px.
                    headerHeight = DensityUtil.dip2px(130) - DensityUtil.dip2px(20);
                    if (isLandscape) {
                        contentHeight = screenHeight - horizontalDivider.getHeight();
                    }else {
                        contentHeight = screenHeight - verticalDivider.getHeight();
                    }
                    if (isLandscape) {
                        // Only an expanded panel is resized; a collapsed one keeps WRAP_CONTENT.
                        if (menuHidden) {
                            ViewGroup.LayoutParams params1 = upBottomContainer.getLayoutParams();
                            params1.height = contentHeight - DensityUtil.dip2px(68);
                            upBottomContainer.setLayoutParams(params1);
                        }
                    }else {
                        if (menuHidden) {
                            ViewGroup.LayoutParams params1 = upBottomContainer.getLayoutParams();
                            params1.height = contentHeight - DensityUtil.dip2px(35);
                            upBottomContainer.setLayoutParams(params1);
                        }
                    }
                }
            },600);

            /** 如果是横屏 */
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (0.46f * width));
                dailyBackImage.setLayoutParams(params);
                if (dailyVerse!=null) GlideHelper.showWdHomeDailyImg(dailyVerse.getFimg(), dailyBackImage,
                        !PersonPre.getDark() ? R.drawable.wd_default_home_back_light : R.drawable.wd_default_home_back_dark);
            } else {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (1.78f * width));
                dailyBackImage.setLayoutParams(params);
                if (dailyVerse!=null) GlideHelper.showWdHomeDailyImg(dailyVerse.getWdimg(), dailyBackImage,
                        !PersonPre.getDark() ? R.drawable.wd_default_home_back_light : R.drawable.wd_default_home_back_dark);
            }
        }

    /**
     * Sends the download request for the record's Bible, identified by user id or, when logged
     * out, the device UUID, plus a device-class code picked by JudgeUtils.isPad. Its callbacks
     * ignore every outcome, and the file download starts right after without waiting.
     */
    public final void downloadVoiceData() {
        UserHttpHelper.getInstace(getContext())
                .getBibleDown(1, voiceRecord.gethId(),
                        !TextUtils.isEmpty(PersonPre.getUserID()) ? PersonPre.getUserID()
                                : DeviceUuidFactory.getInstance(getContext()).getDeviceUuid(),
                        LanguageUtil.getNowIso(PersonPre.getSystemLanguage()),
                        JudgeUtils.isPad(getContext()) ? "a200" : "a100",
                        getPackageInfo2().versionName + "/b",
                        new BaseHttpCallBack<CommonResponse>(CommonResponse.class,
                                getContext()) {
                            @Override
                            public void onResultFail(Object tag, CommonResponse obj) {
                            }

                            @Override
                            public void onResultSuccess(Object tag, CommonResponse obj) {
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {

                            }
                        });
        downloadVoiceBible();
    }

    /** 下载听的圣经数据 */
    public final void downloadVoiceBible() {

        currentVoice = mainActivity.getVoiceListItems().get(voiceRecord.getV());
        if (currentVoice == null) return;

        BibleReadDao readDao = new BibleReadDao();
        BibleV2ItemDto itemDto = readDao.getBibleV2ItemDto(currentVoice.getTid());
        if (!TextUtils.isEmpty(itemDto.getTtf())) {
            BibleTTfTools.downloadBibleTypeface(itemDto);
        }

        RequestParams params = new RequestParams(itemDto.getDownUrl());
        params.setHeader("Referer", "http://bible-app.example");
        params.setSaveFilePath(AppConstants.downLoadMain + "/" + currentVoice.getTid() + ".7z");
        progressDialog.setMessage(getString(R.string.setting_voice_word_data));
        progressDialog.show();

        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {}

            @Override
            public void onStarted() {}

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Converts bytes to a percentage, guarding a zero total: 500,000 of 2,000,000
                // bytes gives 25. The product is computed in long, so large files do not overflow
                // before the division.
                progressDialog.setProgress(total > 0 ? (int) ((current * 100) / total) : 0);
            }

            @Override
            public void onSuccess(File pdfFile) {
                try {
                    // Listening starts only after extraction succeeds; an extraction error just
                    // closes the dialog.
                    Z7ExtractFile.extractFile(mainActivity, pdfFile.getPath(), DownloadUtils.downBook);
                    progressDialog.setProgress(0);
                    progressDialog.dismiss();

                    startListen();
                } catch (Exception e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network failures show a tip and close the dialog; nothing is retried.
                showTips(getString(R.string.network_error));
                progressDialog.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {}

            @Override
            public void onFinished() {}
        });
    }

    /** 开始听 */
    public final void startListen() {
        if (TextUtils.isEmpty(voiceRecord.getV())) {
            List<VoiceListItemDto> objectList = new ArrayList<>();
            for (String vId : mainActivity.getVoiceListItems().keySet()) {
                if (mainActivity.getVoiceListItems().get(vId).getTid().equals(PersonPre.getReadingBibleId())) {
                    objectList.add(mainActivity.getVoiceListItems().get(vId));
                }
            }
            if (objectList.isEmpty()) return;

            Collections.sort(objectList);

            currentVoice = objectList.get(0);
            voiceRecord.setV(currentVoice.getId());
        }

        // A listening time of 0 plays the book and chapter from the start. Otherwise the reader
        // opens at the saved time, with isExpand 1 when allTime is above 1000 and 2 when it is
        // not.
        if (voiceRecord.getListenTime() == 0) {
            mainActivity.playVoice(currentVoice, voiceRecord.getB(), voiceRecord.getC());
        } else {
            int isExpand = voiceRecord.getAllTime() > (1000) ? 1 : 2;
            mainActivity.openVoiceRead(currentVoice, voiceRecord.getB(), voiceRecord.getC(),
                    voiceRecord.getListenTime(), isExpand);
        }
    }


    /**
     * Runs on the main thread because it touches views and preferences. "recover" re-runs the
     * Bible checks and "clear" reloads the font and asks the host to redraw Bible text; other
     * messages are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN) public void Event(MessageEvent event) {
        switch (event.getMessage()) {
            case "recover":
                checkBibleData();
                break;
            case "clear":
                loadBibleTypeface();
                mainActivity.refreshBibleText();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears every queued banner message, which stops the self-rescheduling autoplay loop from
        // touching pagers after destruction.
        bannerHandler.removeCallbacksAndMessages(null);
        // Pairs with the register call in initWidget.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on every return to the page. refreshJudgeText loads the font first, refreshListenRecord
     * sets voiceRecord, which the listen click needs, and the collect and function lists are
     * rebuilt so changes made in other screens appear.
     */
    @Override
    public void onResume() {
        super.onResume();

        refreshJudgeText();

        refreshListenRecord();

        refreshReadRecord();

        checkDailyWord();

        // The logged-in state decides the source: the server-backed cache for users, local
        // preferences otherwise.
        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
            loadMyCollect();
        } else {
            loadLocalCollect();
        }

        topFuncAdapter.notifyDataSetChanged();

        refreshFunctionList();

    }

    /** 按当前圣经的语言和字体设置测量行高用的文字 */
    public final void refreshJudgeText() {

        // Loading the font here means typeface is current before the measuring text below uses it.
        loadBibleTypeface();

        // Size and line spacing come from the reader's preferences, so the measured line height in
        // openFunction matches what the reader will draw.
        judgeText.setTextSize(PersonPre.getBibleSize());
        judgeText.setLineSpacing(DensityUtil.dip2px(PersonPre.getLineSpaceSave()),1);

        String languageIso = JudgeUtils.languageChangeISO(mainActivity.getBibleReadDao().bibleLanguage(PersonPre.getReadingBibleId()));
        // Three lines of identical text give openFunction two line tops to subtract. Chinese or an
        // empty Bible id uses "你", English uses "j", and other languages use verse 1 of book 1,
        // chapter 1 in the default font.
        if (!languageIso.equals("CN") && !TextUtils.isEmpty(PersonPre.getReadingBibleId())) {
            /** 英文设置j */
            if (languageIso.equals("EN")) {
                judgeText.setText("j\nj\nj");
                if (typeface != null) {
                    judgeText.setTypeface(typeface,
                            PersonPre.isTextBold() ? Typeface.BOLD : Typeface.NORMAL);
                } else {
                    judgeText.setTypeface(PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                }
            } else {
                /** 其余语言使用第一节经文 */
                String word = mainActivity.getBibleReadDao().getVerseContent(PersonPre.getReadingBibleId(), 1, 1);
                judgeText.setText(word + "\n" + word + "\n" + word);
                judgeText.setTypeface(
                        PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            }
        } else {
            judgeText.setText("你\n你\n你");
            if (typeface !=null) {
                judgeText.setTypeface(typeface,PersonPre.isTextBold() ? Typeface.BOLD : Typeface.NORMAL);
            }else {
                judgeText.setTypeface(
                        PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            }
        }
    }

    /**
     -3 页码
     -2 新约目录
     -1 旧约目录
     0 圣经批注
     1 读经模式
     2 阅读计划
     3 圣经字典
     4 圣经原文
     5 书写卡片
     10 历史记录
     11 我的标签
     12 查经小组
     13 我的笔记
     */
    public final void openFunction(int result) {
        // Dispatches a function type to its screen. Several types check preconditions first:
        // annotations need a selection, the dictionary needs its database file, original text
        // needs a chosen source and cards need a login. When a check fails, the user goes to the
        // resource manager or the share options instead.
        File ttcDic;
        switch (result) {
            case -3:
                mainActivity.startActivityResult(BiblePageNumActivity.class, 2105);
                break;
            //新约目录
            case -2:
                // The saved catalog style picks one of three catalog screens; the final argument 1
                // requests the New Testament. A style other than 0–2 opens nothing.
                switch (PersonPre.getHomeCatalogStyle()) {
                    case 0:
                        ZBCache.setShowFulu(true);
                        HomeCatalogClassicActivity.startCatalogWithType(getHostActivity(), PersonPre.getReadingBibleId(), 1);
                        break;

                    case 1:
                        HomeCatalogSingleHandActivity.launchWithBibleAndType(getHostActivity(), PersonPre.getReadingBibleId(), 1);
                        break;
                    case 2:
                        HomeCatalogTraditionalActivity.launchWithType(getHostActivity(), PersonPre.getReadingBibleId(), 1);
                        break;
                }
                break;
            case -1:
                switch (PersonPre.getHomeCatalogStyle()) {
                    case 0:
                        ZBCache.setShowFulu(true);
                        HomeCatalogClassicActivity.startCatalogWithType(getHostActivity(), PersonPre.getReadingBibleId(), 0);
                        break;

                    case 1:
                        HomeCatalogSingleHandActivity.launchWithBibleAndType(getHostActivity(), PersonPre.getReadingBibleId(), 0);
                        break;

                    case 2:
                        HomeCatalogTraditionalActivity.launchWithType(getHostActivity(), PersonPre.getReadingBibleId(), 0);
                        break;
                }
                break;
            case 0: {
                // Refreshes the cached verses from the saved position, so the annotation screen
                // opens at the current book and chapter.
                verses = mainActivity.getBibleReadDao().getPositionData(PersonPre.getReadingBibleId(),
                        PersonPre.getReadRecord());
                String annotation = PersonPre.getAnnotationSelectList();

                if (!TextUtils.isEmpty(annotation) && !"[]".equals(annotation)) {
                    AnnotationActivity.startAnnotation(getHostActivity(), verses.getBid(), verses.getCid(), -1);
                } else {
                    ResourceManageActivity.launch(getContext(), false, 1);
                }
            }
            break;
            case 1:
                // With a layout, the line height is the distance between two line tops: lineTop(2)
                // = 120 and lineTop(1) = 60 gives 60. Without one, it falls back to getLineHeight
                // minus the font's leading.
                if (judgeText.getLayout() != null) {
                    /** 两行顶部的距离就是行高 */
                    PersonPre.savePhoneTextHeight(judgeText.getLayout().getLineTop(2) - judgeText.getLayout().getLineTop(1));
                } else {
                    PersonPre.savePhoneTextHeight(
                            judgeText.getLineHeight() - judgeText.getPaint().getFontMetricsInt().leading);
                }
                startActivityResult(1030, NReadModeActivity.class);
                break;
            case 2:
                PlanCenterActivity.launch(getHostActivity());
                break;
            case 3:
                ttcDic = new File(DownloadUtils.downDictionary + "/" + PersonPre.getDictionaryRead() + ".db");
                // A remembered dictionary whose file has gone is forgotten, and the user is sent
                // to the resource manager to download one.
                if (!TextUtils.isEmpty(PersonPre.getDictionaryRead())) {
                    if (!ttcDic.exists()) {
                        PersonPre.saveDictionaryRead("");
                        ResourceManageActivity.launch(getHostActivity(), false, 2);
                    } else {
                        startActivityClass(DictionarySearchActivity.class);
                    }
                } else {
                    ResourceManageActivity.launch(getHostActivity(), false, 2);
                }
                break;
            case 4:
                if (!TextUtils.isEmpty(PersonPre.getReadingOriginal())) {
                    startActivityClass(OriginalActivity.class);
                } else {
                    ResourceManageActivity.launchJump(getContext(), true);
                }
                break;
            case 5:
                // Cards need a login, so logged-out users get the share options and nothing is
                // opened.
                if (TextUtils.isEmpty(PersonPre.getUserID())) {
                    mainActivity.showShareOptions();
                    return;
                }
                CardShowActivity.startCardShow(getHostActivity());
                break;
            case 10:
                ReadRecordLabelActivity.launch(getHostActivity(), false);
                // Both bookmark entries log the same event, told apart only by the "target" value.
                FirebaseUtils firebaseUtils = new FirebaseUtils(mainActivity);
                firebaseUtils.getBundle().putString("from", "1");
                firebaseUtils.getBundle().putString("target", "2");//历史
                firebaseUtils.doLogEvent("page_me_bookmark");
                break;
            case 11:
                ReadRecordLabelActivity.launch(getHostActivity(), true);
                FirebaseUtils bookmarkLog = new FirebaseUtils(mainActivity);
                bookmarkLog.getBundle().putString("from", "1");
                bookmarkLog.getBundle().putString("target", "1");//标签
                bookmarkLog.doLogEvent("page_me_bookmark");
                break;
            case 12:
                BibleStudyGroupActivity.launch(getHostActivity());
                break;
            case 13:
                startActivityClass(MyNoteActivity.class);
                break;
        }
    }

    public void refreshHomeData() {
    }

    public void refreshHomeState() {
    }

    public void refreshHomeViews() {
    }

    /**
     * 打卡阅读：打开打卡页，选中的书卷和章从 1020 的结果回到首页
     */
    public void showCardRead(int index, int from) {
        CardShowActivity.startCardShow(getHostActivity());
    }
}
