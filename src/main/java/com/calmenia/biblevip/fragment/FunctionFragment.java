/*
 * Builds a discovery screen from five parts: a daily-verse carousel in an endlessly swiping
 * ViewPager, a grid of collected app links, a rotating image ad, two recommendation tiles, and an
 * exchange entry with a scrolling title and an avatar row. initWidget wires the views and shows
 * the cached verse at once. It then sends requests whose callbacks rebuild the carousel, fill the
 * grid and reveal the ad sections. onResume decides from a stored version record whether the
 * exchange entry shows. Two Handlers act as timers, bannerHandler paging the carousel every 2000
 * ms and adHandler swapping ad images every 3000 ms, and onDestroyView clears both.
 */
package com.calmenia.biblevip.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.base.adapter.ViewHolder;
import com.calmenia.biblevip.bible.CarouseAvatarAdapter;
import com.calmenia.biblevip.exchange.ExchangeMainActivity;
import com.calmenia.biblevip.function.BibleVideoActivity;
import com.calmenia.biblevip.function.HistoryWordActivity;
import com.calmenia.biblevip.function.application.ApplicationCollectActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupActivity;
import com.calmenia.biblevip.function.dictionary.DictionarySearchActivity;
import com.calmenia.biblevip.function.original.OriginalActivity;
import com.calmenia.biblevip.function.plan.activity.PlanCenterActivity;
import com.calmenia.biblevip.home.activity.FunctionLowWebActivity;
import com.calmenia.biblevip.home.activity.FunctionOtherWebActivity;
import com.calmenia.biblevip.home.activity.FunctionWebActivity;
import com.calmenia.biblevip.home.activity.HomeShareActivity;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.test.TestActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.Z7ExtractFile;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.biblevip.video.activity.VideoDetailActivity;
import com.calmenia.biblevip.view.CustomTextSwitcher;
import com.calmenia.biblevip.view.PullScrollView;
import com.calmenia.biblevip.zbar.Capture2Activity;
import com.calmenia.httplib.api.MainApi;
import com.calmenia.httplib.base.BaseApi;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.CarouselItemsDto;
import com.calmenia.httplib.dto.DailyVerseDto;
import com.calmenia.httplib.dto.DailyWordItemDto;
import com.calmenia.httplib.dto.ExchangeVersionDto;
import com.calmenia.httplib.dto.FunctionDailyDto;
import com.calmenia.httplib.dto.MyRecommendDto;
import com.calmenia.httplib.dto.RecommendDto;
import com.calmenia.httplib.dto.function.DiscoverSpiritualVideosDto;
import com.calmenia.httplib.dto.function.ZanMeiShiAdDto;
import com.calmenia.httplib.dto.video.SeriesDetailDto;
import com.calmenia.httplib.resp.DailyWordHistoryResponse;
import com.calmenia.httplib.resp.MyRecommendResponse;
import com.calmenia.httplib.resp.VideoCommonResponse;
import com.calmenia.httplib.resp.function.DiscoverSpiritualVideosResponse;
import com.calmenia.httplib.resp.function.ZanMeiShiAdResponse;
import com.calmenia.httplib.utils.Logger;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_function)
@SuppressLint("NonConstantResourceId")
public class FunctionFragment extends BaseFragment {

    /**
     * Host activity cast in initWidget; it is null before that, and the click and result handlers
     * that log events through it rely on it being set.
     */
    public MainActivity mainActivity;
    public Gson gson;
    /**
     * One shared list that refreshMyCollect, its network callback and onActivityResult each clear
     * and refill before handing it to the grid adapter.
     */
    public List<MyRecommendDto> myRecommendList;
    public String language;
    /**
     * Set true at the end of view setup so reloadMyCollect, which may be called from outside, does
     * nothing before the injected views and adapter exist.
     */
    public boolean ready = false;


    @ViewInject(R.id.view_title)
    public LinearLayout viewTitle;
    /**
     * Parsed again from stored JSON on every onResume; a null result hides the exchange entry.
     */
    public ExchangeVersionDto exchangeVersion;

    //banner
    @ViewInject(R.id.scroll)
    public NestedScrollView scrollView;
    @ViewInject(R.id.tv_ex_title)
    public CustomTextSwitcher exchangeTitleSwitcher;
    @ViewInject(R.id.recycler_ex_heard)
    public RecyclerView exchangeHeaderRecycler;
    @ViewInject(R.id.layout_exchange)
    public LinearLayout layoutExchange;

    public int code = 11564;
    /**
     * Counts setupCarousel runs since the view was created, so the avatar item decoration is added
     * only on the first run; onCreateView resets it to 0.
     */
    public int carouselSetupCount = 0;
    /**
     * Supplied from outside through setCarouselItems; setupCarousel returns without doing anything
     * while this is null or empty.
     */
    public List<CarouselItemsDto> carouselItems;

    /**
     * Width in pixels of the shorter screen side, recomputed in onConfigurationChanged when
     * turning to landscape.
     */
    public int screenSize;


    //广告

    @ViewInject(R.id.function_banner)
    public ViewPager functionBanner;
    @ViewInject(R.id.function_ad_container)
    public FrameLayout adContainer;
    @ViewInject(R.id.zan_mei_shi_ad_title)
    public TextView zanMeiShiAdTitle;
    @ViewInject(R.id.zan_mei_shi_ad_img)
    public ImageSwitcher zanMeiShiAdImg;
    /**
     * Ad data kept after a successful response with shows equal to 1; the click listener and the
     * rotation runnable read its image list, title and links.
     */
    public ZanMeiShiAdDto zanMeiShiAd;

    //推荐
    @ViewInject(R.id.recommend_ad_layout)
    public FrameLayout recommendAdLayout;
    @ViewInject(R.id.recommend_link_layout)
    public FrameLayout recommendLinkLayout;
    @ViewInject(R.id.recommend_video_layout)
    public FrameLayout recommendVideoLayout;
    @ViewInject(R.id.img_recommend_link)
    public ImageView imgRecommendLink;
    @ViewInject(R.id.img_recommend_video)
    public ImageView imgRecommendVideo;
    @ViewInject(R.id.recommend_link_title)
    public TextView recommendLinkTitle;
    @ViewInject(R.id.recommend_video_title)
    public TextView recommendVideoTitle;
    @ViewInject(R.id.point_line)
    public LinearLayout pointLine;


    /**
     * Index of the ad image now showing; the rotation runnable advances it modulo the image count.
     */
    public int adIndex = 0;
    /**
     * Created in startAdRotation on the thread that calls it; onDestroyView removes its pending
     * runnable.
     */
    public Handler adHandler;
    public Runnable adRunnable;

    /**
     * Data for the two recommendation tiles, read both when they are drawn and when they are
     * tapped.
     */
    public DiscoverSpiritualVideosDto spiritualVideos;

    @ViewInject(R.id.second_title)
    public LinearLayout secondTitle;
    @ViewInject(R.id.grid_function_more)
    public RecyclerView gridFunctionMore;
    public GridFunctionListAdapter gridFunctionListAdapter;


    /**
     * Replaced with a new instance each time setupBanners runs; onHiddenChanged inspects its items
     * to decide whether the single cached verse has gone stale.
     */
    public FunctionPagerAdapter functionPagerAdapter;

    @ViewInject(R.id.out_back)
    public FrameLayout outBack;
    @ViewInject(R.id.activity_test)
    public LinearLayout activityTest;
    @ViewInject(R.id.online_notice)
    public TextView onlineNotice;
    @ViewInject(R.id.img_fun_bg)
    public ImageView imgFunBg;

    /**
     * Page index the carousel was last seen at, written by message 4 on every scroll callback and
     * advanced by message 1.
     */
    public int bannerPosition = 0;
    /**
     * Delay in milliseconds between automatic carousel pages.
     */
    public final long autoScrollInterval = 2000;

    /**
     * Bound by the xUtils Event annotation to every listed view id, so one method dispatches all
     * of these taps.
     */
    @Event(value = {R.id.bible_plan, R.id.bible_check, R.id.bible_dictionary,
            R.id.bible_original, R.id.bible_daily, R.id.bible_video, R.id.add_application, R.id.layout_exchange, R.id.activity_sq, R.id.online_notice, R.id.second_title_text}, type = View.OnClickListener.class)
    private void onClick(View view) {
        // A rapid second tap is dropped before any activity starts, so a screen cannot be opened
        // twice.
        if (Tools.isButtonDubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.bible_plan:
                PlanCenterActivity.launch(getHostActivity());
                new FirebaseUtils(mainActivity).doLogEvent("page_plan");
                break;
            case R.id.bible_check:
                BibleStudyGroupActivity.launch(getHostActivity());
                new FirebaseUtils(mainActivity).doLogEvent("page_study_group");
                break;
            case R.id.bible_dictionary:
                // The path is built from the stored dictionary name and is only checked for
                // existence once that name is known to be non-empty.
                File d_book = new File(DownloadUtils.downDictionary + "/" + PersonPre.getDictionaryRead() + ".db");
                if (!TextUtils.isEmpty(PersonPre.getDictionaryRead())) {
                    // A stored name whose database file has been removed is cleared below, so the
                    // next tap goes straight to the resource manager instead of probing the file
                    // again.
                    if (d_book.exists()) {
                        startActivityClass(DictionarySearchActivity.class);
                        new FirebaseUtils(mainActivity).doLogEvent("page_discover_dict");
                    } else {
                        PersonPre.saveDictionaryRead("");
                        ResourceManageActivity.launch(getContext(), false, 2);
                    }
                } else {
                    ResourceManageActivity.launch(getContext(), false, 2);
                }
                break;
            case R.id.bible_original:
                // Without a chosen original-text resource the resource manager opens instead of
                // the reader.
                if (!TextUtils.isEmpty(PersonPre.getReadingOriginal())) {
                    startActivityClass(OriginalActivity.class);
                    FirebaseUtils firebaseUtils = new FirebaseUtils(mainActivity);
                    firebaseUtils.getBundle().putString("from", "1");
                    firebaseUtils.doLogEvent("page_original");
                } else {
                    ResourceManageActivity.launchJump(getContext(), true);
                }
                break;
            case R.id.bible_daily:
                HistoryWordActivity.start(getContext());
                FirebaseUtils firebaseUtils = new FirebaseUtils(mainActivity);
                firebaseUtils.getBundle().putString("from", "1");
                firebaseUtils.doLogEvent("page_discover_daily");
                break;
            case R.id.bible_video:
                startActivityClass(BibleVideoActivity.class);
                break;
            case R.id.add_application:
                // Request code 1074 is the one onActivityResult answers by reloading the grid from
                // the stored collection.
                startActivityResult(1074, ApplicationCollectActivity.class);
                new FirebaseUtils(mainActivity).doLogEvent("page_discover_apps");
                break;
            case R.id.layout_exchange:
                openExchange();
                break;
            case R.id.activity_sq:
                Intent intent = new Intent(mainActivity, Capture2Activity.class);
                // Started from the activity rather than the fragment, so the result is delivered
                // to MainActivity's onActivityResult, not this fragment's.
                mainActivity.startActivityForResult(intent, 1030);
                break;
            case R.id.online_notice:
            case R.id.second_title_text:
                DialogHelper.showConfirmDialog(getContext(), getString(R.string.wd_application_notice), getString(R.string.i_know_that));
                break;
        }
    }

    /**
     * Sets up the views, shows any cached verse at once, then starts the network loads; the ready
     * flag is set partway through, after the fields that reloadMyCollect depends on exist.
     */
    @Override
    public void initWidget(View root) {
        super.initWidget(root);
        gson = new Gson();
        myRecommendList = new ArrayList<>();
        // Later handlers assume the host is a MainActivity; any other host fails at this cast.
        mainActivity = (MainActivity) getHostActivity();
        // Both ad sections stay hidden until their responses arrive and the show methods make them
        // visible.
        adContainer.setVisibility(View.GONE);
        recommendAdLayout.setVisibility(View.GONE);
        // In landscape the content and the title bar are limited to the shorter screen side and
        // centred; for a 2340x1080 screen both become 1080 px wide.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int size = Math.min(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            outBack.setLayoutParams(layoutParams);
            viewTitle.setLayoutParams(layoutParams);
        }
        ready = true;
        // An empty language suffix falls back to the default background; otherwise the mipmap
        // named icon_function_ plus the suffix is looked up by name.
        language = LanguageUtil.getNowMip(getString(R.string.Applanguage));
        if (TextUtils.isEmpty(language)) {
            imgFunBg.setImageResource(R.mipmap.icon_function_cn);
        } else {
            int disId = UIUtils.getMipId(getContext(), "icon_function_" + language);
            imgFunBg.setImageResource(disId);
        }
        secondTitle.setVisibility(View.GONE);
        gridFunctionMore.setVisibility(View.GONE);
        gridFunctionListAdapter = new GridFunctionListAdapter(getContext());
        gridFunctionMore.setAdapter(gridFunctionListAdapter);
        // Tablets get 6 columns, phones 5.
        gridFunctionMore.setLayoutManager(new GridLayoutManager(getContext(), JudgeUtils.isPad(getContext()) ? 6 : 5));
        gridFunctionListAdapter.setOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                MyRecommendDto recommend = gridFunctionListAdapter.getItem(position);
                // The link is read before the double-tap check; the event is then logged with the
                // item's title and link before the item type is switched on.
                String links = recommend.getLinks();
                if (Tools.isButtonDubleClick()) {
                    return;
                }
                FirebaseUtils firebaseUtils = new FirebaseUtils(mainActivity);
                firebaseUtils.getBundle().putString("title", recommend.getName());
                firebaseUtils.getBundle().putString("links", links);
                firebaseUtils.doLogEvent("event_discover_apps");
                // Type 0 opens an in-app web page, type 1 a WeChat mini program, and type 2 hands
                // the link to the system as a VIEW intent.
                switch (recommend.getType()) {
                    case 0:
                        RecommendDto recommendDto = new RecommendDto();
                        recommendDto.setLinks(recommend.getLinks());
                        recommendDto.setIcon(recommend.getIcon());
                        recommendDto.setId(recommend.getId());
                        recommendDto.setName(recommend.getName());
                        recommendDto.setType(recommend.getType());
                        // Below API 23 a separate low-version web activity is always used,
                        // whatever ZBCache records.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            FunctionLowWebActivity.start(getContext(), recommendDto);
                        } else {
                            // With a remembered web item, a tap on the same id returns to the
                            // activity matching the remembered web type, while a different id
                            // starts the other kind: a remembered id 7 with type 1 and a tapped id
                            // 9 lead to FunctionOtherWebActivity.start.
                            if (ZBCache.getRecommendDto() == null) {
                                FunctionWebActivity.launch(getContext(), recommendDto);
                            } else {
                                if (ZBCache.getRecommendDto().getId() == recommendDto.getId()) {
                                    if (ZBCache.getNowWebType() == 1) {
                                        startActivityClass(FunctionWebActivity.class);
                                    } else {
                                        startActivityClass(FunctionOtherWebActivity.class);
                                    }
                                } else {
                                    if (ZBCache.getNowWebType() == 1) {
                                        FunctionOtherWebActivity.start(getContext(), recommendDto);
                                    } else {
                                        FunctionWebActivity.launch(getContext(), recommendDto);
                                    }
                                }
                            }
                        }
                        break;
                    case 1:
                        // The link holds the user name and page path joined by an ampersand; for
                        // example, abc&pages/index gives user name abc and path pages/index.
                        launchMiniProgram(links.split("&")[0], links.split("&")[1]);
                        break;
                    case 2:
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(links));
                        startActivity(intent);
                        break;
                }
            }
        });
        //缓存的每日经文
        if (!TextUtils.isEmpty(PersonPre.getFunctionDailyWord())) {
            try {
                String dailyVerseDtoStr = PersonPre.getFunctionDailyWord();
                DailyVerseDto dailyVerseDto = gson.fromJson(dailyVerseDtoStr, DailyVerseDto.class);
                dailyVerses = new ArrayList<>();
                dailyVerses.add(dailyVerseDto);
                setupBanners();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Requested regardless of the language check below, so the carousel refreshes in every
        // language.
        loadDailyWords();

        // The collection grid, the ad requests and the scroll effect are skipped when the language
        // setting equals 4, or when it is below 1 and the device locale language is my.
        if (PersonPre.getSystemLanguage() != 4 && !(PersonPre.getSystemLanguage() < 1 && Locale.getDefault().getLanguage().equals("my"))) {
            refreshMyCollect();
            loadDiscoverData();
            setupScrollListener();
            // The test entry stays hidden even though its click listener is attached.
            activityTest.setVisibility(View.GONE);
            onlineNotice.setText("/ " + getString(R.string.notice));
            activityTest.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startActivityClass(TestActivity.class);
                }
            });
        }
    }

    /**
     * Sends two independent requests; either one may finish first, and each success handler
     * reveals only its own section.
     */
    public final void loadDiscoverData() {
        //加载广告
        UserHttpHelper.getInstace(getContext()).getDiscoverHymns(new BaseHttpCallBack<ZanMeiShiAdResponse>(ZanMeiShiAdResponse.class, getContext()) {
            @Override
            public void onStarted() {
                // The progress flag is turned off before the base start logic runs, so these
                // background loads show no progress.
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object rawResult, ZanMeiShiAdResponse result) {
                // The ad is shown only when data is present and shows equals 1; any other value
                // leaves the container hidden.
                if (result.getData() != null && result.getData().getShows() == 1) {
                    zanMeiShiAd = result.getData();
                    showZanMeiShiAd();
                }
            }
        });
        UserHttpHelper.getInstace(getContext()).getDiscoverSpiritualVideos(new BaseHttpCallBack<DiscoverSpiritualVideosResponse>(DiscoverSpiritualVideosResponse.class, getContext()) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object rawResult, DiscoverSpiritualVideosResponse result) {
                if (result.getData() != null) {
                    spiritualVideos = result.getData();
                    showSpiritualVideos();
                }
            }
        });
    }

    /**
     * 刷新我的收藏
     */
    public final void refreshMyCollect() {
        // Read once and captured by the callback, so type-1 mini-program entries are dropped
        // whenever WeChat is not installed at this moment.
        boolean isHave = JudgeUtils.isWeixinAvilible(getContext());
        String appMyCollect = PersonalPre.getAppMyCollect();
        if (TextUtils.isEmpty(PersonPre.getUserID())) {
            myRecommendList.clear();
            // When the personal store is empty, the general store's copy is used instead.
            if (TextUtils.isEmpty(appMyCollect)) {
                appMyCollect = PersonPre.getAppMyCollect();
            }
            try {
                // Any parse failure is caught and printed; the list then stays empty or partly
                // filled, and the adapter is still given it.
                List<MyRecommendDto> defMys = Arrays.asList(gson.fromJson(appMyCollect, MyRecommendDto[].class));
                for (MyRecommendDto dto : defMys) {
                    if (dto.getType() == 1 && !isHave) {
                        continue;
                    }
                    myRecommendList.add(dto);
                }
                // Sorting uses MyRecommendDto's own natural ordering, so the grid order comes from
                // that class and not from the stored order.
                Collections.sort(myRecommendList);
            } catch (Exception e) {
                e.printStackTrace();
            }
            gridFunctionListAdapter.setList(myRecommendList);
            return;
        }
        if (!TextUtils.isEmpty(appMyCollect)) {
            myRecommendList.clear();
            try {
                List<MyRecommendDto> defMys = Arrays.asList(gson.fromJson(appMyCollect, MyRecommendDto[].class));
                for (MyRecommendDto dto : defMys
                ) {
                    if (dto.getType() == 1 && !isHave) {
                        continue;
                    }
                    myRecommendList.add(dto);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Here sorting and setting the list sit outside the try, so the grid updates even
            // after a parse failure.
            Collections.sort(myRecommendList);
            gridFunctionListAdapter.setList(myRecommendList);
        }

        UserHttpHelper.getInstace(getContext()).findMyAppLink(PersonPre.getUserID(), PersonPre.getUserToken(),
                new BaseHttpCallBack<MyRecommendResponse>(MyRecommendResponse.class, getContext()) {
                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object rawResult, MyRecommendResponse result) {
                        // Cleared first so the server list replaces the cached entries instead of
                        // being appended to them.
                        myRecommendList.clear();
                        for (MyRecommendDto dto : result.getData()
                        ) {
                            if (dto.getType() == 1 && !isHave) {
                                continue;
                            }
                            myRecommendList.add(dto);
                        }
                        Collections.sort(myRecommendList);
                        // The filtered, sorted list is what gets saved, so entries skipped for a
                        // missing WeChat are also missing from the cache.
                        PersonalPre.saveAppMyCollect(gson.toJson(myRecommendList));
                        gridFunctionListAdapter.setList(myRecommendList);
                    }

                    // Both failure callbacks are empty, so a failed request leaves the cached grid
                    // as it was.
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                    }

                    @Override
                    public void onResultFail(Object rawResult, MyRecommendResponse result) {
                    }
                });
    }

    /**
     * Verses for the carousel, taken from the cached JSON or from the latest successful daily-word
     * response; setupBanners iterates it.
     */
    public List<DailyVerseDto> dailyVerses;

    /**
     * Public entry that runs refreshMyCollect only after view setup has finished.
     */
    public void reloadMyCollect() {
        if (ready) {
            refreshMyCollect();
        }

    }

    /**
     * 打开微信小程序
     *
     * @param userName 小程序原始id
     * @param path     页面路径
     */
    public final void launchMiniProgram(String userName, String path) {
        if (!JudgeUtils.isWeixinAvilible(getContext())) {
            showTips(getString(R.string.no_we_chat_notice));
            return;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName;
        req.path = path;
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        api.sendReq(req);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && functionPagerAdapter != null && gridFunctionListAdapter != null) {
            if (functionPagerAdapter.getItems() != null) {
                //刷新数据
                gridFunctionListAdapter.notifyDataSetChanged();
                // A size of 1 means only one entry was loaded, such as the cached verse alone;
                // larger lists are left as they are.
                if (functionPagerAdapter.getItems().size() == 1) {
                    if (functionPagerAdapter.getItems().get(0) != null
                            && functionPagerAdapter.getItems().get(0).getDailyVerseDto() != null
                            && DateStampUtils.absDayTime() != DateStampUtils.absDayTime(functionPagerAdapter.getItems().get(0).getDailyVerseDto().getPubTime())) {
                        if (!TextUtils.isEmpty(PersonPre.getFunctionDailyWord())) {
                            try {
                                // loadDailyWords overwrites this stored verse on success, so the
                                // rebuild picks up a newer verse if one has arrived.
                                String dailyVerseDtoStr = PersonPre.getFunctionDailyWord();
                                DailyVerseDto dailyVerseDto = gson.fromJson(dailyVerseDtoStr, DailyVerseDto.class);
                                dailyVerses = new ArrayList<>();
                                dailyVerses.add(dailyVerseDto);
                                List<FunctionDailyDto> list = new ArrayList<>();
                                list.add(new FunctionDailyDto(dailyVerses.get(0)));
                                // Only the adapter is replaced; the dot row and the page listener
                                // set up by setupBanners stay in place.
                                functionPagerAdapter = new FunctionPagerAdapter(list);
                                functionBanner.setAdapter(functionPagerAdapter);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Makes the ad visible, gives the switcher its two image views, shows the first image and
     * starts the 3000 ms rotation.
     */
    public final void showZanMeiShiAd() {
        adContainer.setVisibility(View.VISIBLE);
        // The factory must be set before showAdImage, which loads into the switcher's next view.
        zanMeiShiAdImg.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                return new ImageView(getContext());
            }
        });
        zanMeiShiAdImg.setInAnimation(getContext(), android.R.anim.slide_in_left);
        zanMeiShiAdImg.setOutAnimation(getContext(), android.R.anim.slide_out_right);
        showAdImage((String) zanMeiShiAd.getImg().get(0), zanMeiShiAd.getTitle());
        adContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Tools.isButtonDubleClick()) {
                    return;
                }
                if (!TextUtils.isEmpty(zanMeiShiAd.getLinks())) {
                    // Id -1 marks the ad link so that openRecommendLink's id comparison with
                    // ZBCache can tell it apart from grid items and the -2 tile.
                    openRecommendLink(zanMeiShiAd.getLinks(), -1, zanMeiShiAd.getIcon());
                }
            }
        });
        startAdRotation();
    }

    /**
     * Loads the image into the hidden view of the switcher and then flips to it, so the slide
     * animation reveals the new picture.
     */
    public final void showAdImage(String imageUrl, final String title) {
        Glide.with(getContext()).load(imageUrl).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                zanMeiShiAdTitle.setVisibility(View.VISIBLE);
                zanMeiShiAdTitle.setText(title);
                // Returning true stops Glide from applying its own failure handling to the target,
                // and the title text is shown in place of the image.
                return true;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                zanMeiShiAdTitle.setVisibility(View.GONE);
                // Returning false lets Glide put the drawable into the view as usual; the fallback
                // title is hidden again.
                return false;
            }
        }).into((ImageView) zanMeiShiAdImg.getNextView());
        zanMeiShiAdImg.showNext();
    }

    /**
     * Schedules a self-reposting runnable; with three images the index runs 0, 1, 2, 0, and with
     * one image the same picture is reloaded every 3000 ms.
     */
    public final void startAdRotation() {
        adHandler = new Handler();
        adRunnable = new Runnable() {
            @Override
            public void run() {
                // The modulo keeps the index inside the current image list.
                adIndex = (adIndex + 1) % zanMeiShiAd.getImg().size();
                showAdImage((String) zanMeiShiAd.getImg().get(adIndex), zanMeiShiAd.getTitle());
                adHandler.postDelayed(this, 3000);
            }
        };
        adHandler.postDelayed(adRunnable, 3000);
    }

    /**
     * Shows both recommendation tiles, each an image that falls back to its title text when
     * loading fails, and attaches their tap actions.
     */
    public void showSpiritualVideos() {
        recommendAdLayout.setVisibility(View.VISIBLE);
        Glide.with(getContext()).load(spiritualVideos.getImg1()).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                recommendLinkTitle.setVisibility(View.VISIBLE);
                recommendLinkTitle.setText(spiritualVideos.getTitle1());
                imgRecommendLink.setVisibility(View.GONE);
                // On failure the image is hidden and the title shown; on success the reverse, so
                // exactly one of the two is visible per tile.
                return true;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                recommendLinkTitle.setVisibility(View.GONE);
                imgRecommendLink.setVisibility(View.VISIBLE);
                return false;
            }
        }).into(imgRecommendLink);
        Glide.with(getContext()).load(spiritualVideos.getImg2()).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                recommendVideoTitle.setVisibility(View.VISIBLE);
                recommendVideoTitle.setText(spiritualVideos.getTitle2());
                imgRecommendVideo.setVisibility(View.GONE);
                return true;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                recommendVideoTitle.setVisibility(View.GONE);
                imgRecommendVideo.setVisibility(View.VISIBLE);
                return false;
            }
        }).into(imgRecommendVideo);

        recommendLinkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Id -2 marks this tile's link for the ZBCache comparison in openRecommendLink.
                openRecommendLink(spiritualVideos.getLink1(), -2, spiritualVideos.getIcon1());
            }
        });
        recommendVideoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second link is treated as a numeric series id, not as a URL.
                openVideoSeries(getContext(), spiritualVideos.getLink2());
            }
        });
    }

    /**
     * 打开跳转的URL
     *
     * @param links
     */
    public final void openRecommendLink(String links, int id, String icon) {
        if (!TextUtils.isEmpty(links)) {
            RecommendDto recommendDto = new RecommendDto();
            // Whitespace around the link is trimmed before it is stored in the item passed to the
            // web activity.
            recommendDto.setLinks(links.trim());
            recommendDto.setId(id);
            Log.e("link==", links);
            recommendDto.setIcon(icon);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                FunctionLowWebActivity.start(getContext(), recommendDto);
            } else {
                if (ZBCache.getRecommendDto() == null) {
                    FunctionWebActivity.launch(getContext(), recommendDto);
                } else {
                    // The same id as the remembered web item reopens the matching activity; a
                    // different id starts the other kind.
                    if (ZBCache.getRecommendDto().getId() == recommendDto.getId()) {
                        if (ZBCache.getNowWebType() == 1) {
                            startActivityClass(FunctionWebActivity.class);
                        } else {
                            startActivityClass(FunctionOtherWebActivity.class);
                        }
                    } else {
                        if (ZBCache.getNowWebType() == 1) {
                            FunctionOtherWebActivity.start(getContext(), recommendDto);
                        } else {
                            FunctionWebActivity.launch(getContext(), recommendDto);
                        }
                    }
                }
            }
        } else {
            Log.e(logTag, "链接为空，请检查链接");
        }
    }

    /**
     * Fetches one video series by id and opens the detail screen for its first entry; an id that
     * is not a number, such as abc, returns before any request is sent.
     */
    public final void openVideoSeries(Context context, String id) {
        RequestParams params = UserHttpHelper.getInstace(context).getRequestParams(BaseApi.getDomain() + MainApi.getVideoSeries);
        // Parameter target is sent as 0 together with the parsed id, for example 42 becoming the
        // long 42.
        params.addParameter("target", 0);
        long seriesId;
        try {
            seriesId = Long.parseLong(id);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        params.addParameter("id", seriesId);
        UserHttpHelper.getInstace(context).get(params, new BaseHttpCallBack(context) {
            @Override
            public void onResultError(String result) {
                super.onResultError(result);
            }

            @Override
            public void onResultSuccess(String data) {
                super.onResultSuccess(data);
                // A TypeToken keeps the nested generic type at runtime, which Gson needs to build
                // the SeriesDetailDto list.
                Type type = new TypeToken<VideoCommonResponse<List<SeriesDetailDto>>>() {
                }.getType();
                VideoCommonResponse<List<SeriesDetailDto>> listVideoCommonResponse = new Gson().fromJson(data, type);

                List<SeriesDetailDto> value = listVideoCommonResponse.getData();
                List<SeriesDetailDto> list = new ArrayList<>();
                list.addAll(value);
                // An empty series list opens nothing.
                if (!list.isEmpty()) {
                    VideoDetailActivity.startWithSeries(mainActivity, list.get(0));
                }
            }
        });
    }

    /**
     * Message 1 moves one page on and re-posts itself, 2 cancels pending moves, 3 schedules a
     * move, and 4 records the page index passed in arg1.
     */
    @SuppressLint("HandlerLeak")
    public Handler bannerHandler = new Handler() {// 轮播切换
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Counts up from the position last recorded by message 4, so after a manual
                    // swipe auto-scrolling continues from where the user stopped.
                    bannerPosition++;
                    functionBanner.setCurrentItem(bannerPosition);
                    // Drops any other pending move before scheduling the next one, collapsing the
                    // extra moves queued when scrolling goes idle into one.
                    if (hasMessages(1)) {
                        removeMessages(1);
                    }
                    sendEmptyMessageDelayed(1, autoScrollInterval);
                    break;
                case 2:
                    removeMessages(1);
                    break;
                case 3:
                    bannerHandler.sendEmptyMessageDelayed(1, autoScrollInterval);
                    break;
                case 4:
                    bannerPosition = msg.arg1;
                    break;
            }
        }
    };

    /**
     * Builds the carousel from dailyVerses followed by the saved daily word items, then resets the
     * dots and starts paging when there are two or more pages.
     */
    public void setupBanners() {
        int childCount;
        try {
            List<DailyWordItemDto> sqlItems = new ArrayList<>();
            // Daily word items come from a stored JSON array and are appended after the verses.
            if (!TextUtils.isEmpty(PersonPre.getDailyData())) {
                sqlItems.addAll(Arrays.asList(gson.fromJson(PersonPre.getDailyData(), DailyWordItemDto[].class)));
            }
            List<FunctionDailyDto> functionDailies = new ArrayList<>();
            for (DailyVerseDto verseDto1 : dailyVerses
            ) {
                functionDailies.add(new FunctionDailyDto(verseDto1));
            }
            for (DailyWordItemDto wordDto : sqlItems) {
                functionDailies.add(new FunctionDailyDto(wordDto));
            }
            // An empty list gets one blank word item, so the adapter always has at least one page.
            if (functionDailies.isEmpty()) {
                functionDailies.add(new FunctionDailyDto(new DailyWordItemDto()));
            }
            childCount = functionDailies.size();
            functionPagerAdapter = new FunctionPagerAdapter(functionDailies);
        } catch (Exception e) {
            List<FunctionDailyDto> functionDailies = new ArrayList<>();
            functionDailies.add(new FunctionDailyDto(new DailyVerseDto()));
            functionPagerAdapter = new FunctionPagerAdapter(functionDailies);
            childCount = functionDailies.size();
            e.printStackTrace();
        }
        functionBanner.setAdapter(functionPagerAdapter);
        // Three pages on each side stay attached, and pages are 10 dp apart.
        functionBanner.setOffscreenPageLimit(3);
        functionBanner.setPageMargin(DensityUtil.dip2px(10));
        //多页面的时候就调到1000中间位置
        functionBanner.setCurrentItem(childCount == 1 ? 0 : childCount * 1000);
        //小圆点
        pointLine.removeAllViews();
        if (childCount > 1) {
            // Each dot is 10 by 2 dp, with 5 px margins on each side.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(10), DensityUtil.dip2px(2));
            params.setMargins(5, 0, 5, 0);
            for (int i = 0; i < childCount; i++) {
                View view = new View(getContext());
                view.setLayoutParams(params);
                view.setBackgroundResource(R.drawable.point_select_view);
                pointLine.addView(view);
            }
            //刚进行刷新的时候，选中第一个
            pointLine.getChildAt(0).setSelected(true);
            pointLine.setVisibility(View.VISIBLE);
        } else {
            pointLine.setVisibility(View.GONE);
        }

        functionBanner.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // 记录当前位置
                bannerHandler.sendMessage(Message.obtain(bannerHandler, 4, position, 0));
            }

            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < pointLine.getChildCount(); i++) {
                    // The dot for a page is its position modulo the dot count; position 3001 with
                    // 3 dots selects dot 1.
                    if (position % pointLine.getChildCount() == i) {
                        pointLine.getChildAt(i).setSelected(true);
                    } else {
                        pointLine.getChildAt(i).setSelected(false);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        // Each time scrolling settles the next automatic move is scheduled;
                        // dragging cancels pending moves so it does not fight the user's swipe.
                        bannerHandler.sendEmptyMessageDelayed(1, autoScrollInterval);
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        // 拖拽中
                        bannerHandler.sendEmptyMessage(2);
                        break;
                }
            }
        });
        // 开始启动
        if (childCount > 1) {
            bannerHandler.sendEmptyMessageDelayed(1, autoScrollInterval);
        }
    }

    /**
     * Opens the exchange pages from local HTML, first unpacking them if the index file is absent.
     * A stored version with a native code lower than its code triggers a download of the 7z
     * archive, and otherwise the bundled asset archive is extracted.
     */
    public final void openExchange() {
        String exPath = AppConstants.downloadHomeHtml;
        File fileExchangeMain = new File(exPath + "/community/index.html");
        if (fileExchangeMain.exists()) {
            //存在已解压的社区的文件
            startActivityClass(ExchangeMainActivity.class);
        } else {
            // The decision compares two numbers from the stored version JSON: a native code of 3
            // against a code of 5 downloads, and equal values use the bundled archive.
            ExchangeVersionDto versionDto = gson.fromJson(PersonPre.getExchangeVersionData(), ExchangeVersionDto.class);
            //压缩包
            if (versionDto.getNativeCode() < versionDto.getCode()) {
                RequestParams requestParams = new RequestParams(versionDto.getZ7());
                requestParams.setHeader("Referer", "http://app.example");
                // The archive is saved under the download home directory before it is unpacked.
                requestParams.setSaveFilePath(AppConstants.downloadHome + "/Exchange.7z");
                x.http().get(requestParams, new Callback.ProgressCallback<File>() {
                    @Override
                    public void onSuccess(final File result) {
                        //删除所有文件
                        Tools.deleteAllFiles(new File(AppConstants.downloadHomeHtml));
                        // Extraction and the start of the exchange screen run 2000 ms after the
                        // delete.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Z7ExtractFile.extractFile(mainActivity, result.getPath(), AppConstants.downloadHomeHtml);
                                startActivityClass(ExchangeMainActivity.class);
                            }
                        }, 2000);
                    }

                    // Download errors, cancels and progress are all ignored, so a failed download
                    // opens nothing.
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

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
                    }
                });
            } else {
                // Extraction happens before the activity starts, so the index file is in place
                // when the exchange screen loads.
                Z7ExtractFile.extractAsset(mainActivity, "community.7z", AppConstants.downloadHomeHtml);
                startActivityClass(ExchangeMainActivity.class);
            }
        }
    }

    /**
     * Only stores the list; setupCarousel, called from onResume, is what shows it.
     */
    public void setCarouselItems(List<CarouselItemsDto> items) {
        carouselItems = items;
    }

    /**
     * Asks for the daily words and rebuilds the carousel when the first entry has content; an
     * empty or contentless reply leaves the current carousel and cache as they are.
     */
    public final void loadDailyWords() {
        UserHttpHelper.getInstace(getContext()).getDailyWord7day(
                new BaseHttpCallBack<DailyWordHistoryResponse>(DailyWordHistoryResponse.class, getContext()) {
                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object rawResult, DailyWordHistoryResponse result) {
                        if (result.getData() == null || result.getData().isEmpty() || TextUtils.isEmpty(((DailyVerseDto) result.getData().get(0)).getContent())) {
                            return;
                        }
                        dailyVerses = result.getData();
                        // Only the first verse is cached, which is what initWidget and
                        // onHiddenChanged later show on their own.
                        PersonPre.saveFunctionDailyWord(gson.toJson(result.getData().get(0)));
                        setupBanners();
                    }
                }
        );
    }

    /**
     * Makes the title bar background opaque once the page scrolls more than 100 px and transparent
     * otherwise, picking the dark or light colour.
     */
    public final void setupScrollListener() {
        ColorDrawable colorDrawableWhite = new ColorDrawable(Color.WHITE);
        ColorDrawable colorDrawableDark = new ColorDrawable(ContextCompat.getColor(getContext(), R.color.main_text_light));
        PullScrollView.ScrollStateListener scrollStateListener = new PullScrollView.ScrollStateListener() {
            @Override
            public void scrollState(float x) {
                // The non-short-circuit OR reads both flags; either one being set selects the dark
                // colour.
                if (PersonPre.getSystemDark() | PersonPre.getDark()) {
                    colorDrawableDark.setAlpha((int) (255 * x));
                    viewTitle.setBackground(colorDrawableDark);
                } else {
                    colorDrawableWhite.setAlpha((int) (255 * x));
                    viewTitle.setBackground(colorDrawableWhite);
                }
            }

            @Override
            public void changedState(boolean updown) {

            }
        };
        // View.setOnScrollChangeListener exists only from API 23, so on older versions the title
        // bar keeps its starting background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    int headViewHeight = viewTitle.getMeasuredHeight() / 2;
                    Logger.d("test", "t:" + scrollY);
                    Logger.d("test", "headView_height:" + headViewHeight);
                    // The alpha is either 0 or 1, never a fraction: a scrollY of 101 gives 1 and
                    // of 100 gives 0.
                    float alpha = scrollY > 100 ? 1f : 0f;
                    scrollStateListener.scrollState(alpha);
                }
            });
        }
    }

    /**
     * On each resume the exchange entry is re-evaluated: hidden when no version is stored or no
     * user is signed in, and shown with its carousel only when showc equals 0.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The null check skips this work when the injected layout does not exist.
        if (layoutExchange != null) {
            exchangeVersion = gson.fromJson(PersonPre.getExchangeVersionData(), ExchangeVersionDto.class);
            if (exchangeVersion == null) {
                layoutExchange.setVisibility(View.GONE);
                return;
            }
            if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                if (exchangeVersion.getShowc() == 0) {
                    layoutExchange.setVisibility(View.VISIBLE);
                    setupCarousel();
                } else {
                    layoutExchange.setVisibility(View.GONE);
                }
            } else {
                layoutExchange.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Starts the title switcher on a 2000 ms cycle and fills the avatar row, which is laid out in
     * reverse so the first avatar sits at the right end.
     */
    public final void setupCarousel() {
        if (carouselItems == null || carouselItems.isEmpty()) {
            return;
        }
        List<String> titles = new ArrayList<>();
        for (CarouselItemsDto dto : carouselItems) {
            titles.add(Tools.trim(dto.getTitle()));
        }
        exchangeTitleSwitcher.setInAnimation(R.anim.animation_down_up_in_animation)
                .setOutAnimation(R.anim.animation_down_up_out_animation)
                .bindData(titles).startSwitch(2000);
        final CarouseAvatarAdapter ca = new CarouseAvatarAdapter(exchangeHeaderRecycler);
        ca.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View view, int position) {
                openExchange();
            }
        });
        exchangeTitleSwitcher.setOnTextClick(new CustomTextSwitcher.OnTextClick() {
            @Override
            public void onClick(int position) {
                openExchange();
            }
        });
        exchangeHeaderRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, true));
        exchangeHeaderRecycler.setAdapter(ca);
        // RecyclerView adds together the offsets from every decoration, so adding one on each
        // resume would deepen the overlap; the counter keeps it to one per view.
        if (carouselSetupCount == 0) {
            exchangeHeaderRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    // A negative left offset of 15 px pulls each avatar over its neighbour.
                    outRect.left = -15;
                }
            });
        }
        carouselSetupCount++;
        ca.setEditable(false);
        ca.setData(carouselItems);
        ca.setSelectedIndex(0);
        exchangeTitleSwitcher.setCustomTextListener(new CustomTextSwitcher.CustomTextListener() {
            @Override
            public void onChangPosition(int isNowPosition) {
                ca.setEditable(true);
                if (carouselItems.size() > 4) {
                    int ti = ca.getSelectedIndex();
                    // With 6 items, a selected index of 3 gives 7, which is past the end, so the
                    // index wraps to 1; a selected index of 1 gives 5.
                    if (ti + 4 > carouselItems.size() - 1) {
                        ti = (ti + 4) - carouselItems.size();
                    } else {
                        ti += 4;
                    }
                    // Clamps the index to the last item in case the wrapped value is still out of
                    // range.
                    if (ti >= carouselItems.size()) ti = carouselItems.size() - 1;
                    ca.setItem(ca.getItemCount() - 1, carouselItems.get(ti));
                    int si = ca.getSelectedIndex();
                    if (si != carouselItems.size() - 1) {
                        si++;
                    } else {
                        si = 0;
                    }
                    ca.setSelectedIndex(si);
                } else {
                    // With 4 or fewer items the last slot is set to the item it already holds, and
                    // only the selection advances.
                    CarouselItemsDto lastItem = (CarouselItemsDto) ca.getLastItem();
                    ca.setItem(ca.getItemCount() - 1, lastItem);
                    int i = ca.getSelectedIndex();
                    if (i == carouselItems.size() - 1) {
                        Logger.d("test", "2i:" + 0);
                        ca.setSelectedIndex(0);
                    } else {
                        Logger.d("test", "2i:" + i + 1);
                        ca.setSelectedIndex(i + 1);
                    }
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new view hierarchy brings a new RecyclerView without decorations, so the counter
        // starts again at 0.
        carouselSetupCount = 0;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Pending ad and carousel callbacks are removed so none of them touches views after they
        // are destroyed.
        if (adHandler != null) {
            adHandler.removeCallbacksAndMessages(null);
        }
        bannerHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape limits both views to the shorter screen side and centres them; portrait
        // restores full width.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenSize = Math.min(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(screenSize, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            outBack.setLayoutParams(layoutParams);
            viewTitle.setLayoutParams(layoutParams);
        } else {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            outBack.setLayoutParams(layoutParams);
            viewTitle.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1074 comes from the add-application screen; the grid is reloaded from the personal
        // store when signed in and from the general store otherwise.
        if (requestCode == 1074) {
            myRecommendList.clear();
            boolean isHave = JudgeUtils.isWeixinAvilible(getContext());
            try {
                List<MyRecommendDto> defMys = new ArrayList<>();
                if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                    defMys.addAll(Arrays.asList(gson.fromJson(PersonalPre.getAppMyCollect(), MyRecommendDto[].class)));
                } else {
                    defMys.addAll(Arrays.asList(gson.fromJson(PersonPre.getAppMyCollect(), MyRecommendDto[].class)));
                }
                for (MyRecommendDto dto : defMys
                ) {
                    if (dto.getType() == 1 && !isHave) {
                        continue;
                    }
                    myRecommendList.add(dto);
                }
                Collections.sort(myRecommendList);
                // setList sits inside the try, so after a parse failure the list is already
                // cleared but the adapter is not updated.
                gridFunctionListAdapter.setList(myRecommendList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Draws each collected link as an icon or a text badge with a label; its colours follow only
     * the app's own dark flag.
     */
    public class GridFunctionListAdapter extends CommonRecyclerAdapter<MyRecommendDto> {
        public GridFunctionListAdapter(Context context) {
            super(context, R.layout.item_grid_function_more);
        }

        @Override
        public void convert(ViewHolder holder, MyRecommendDto item, int position) {
            ImageView img = (ImageView) holder.getView(R.id.function_grid_img);
            TextView text = (TextView) holder.getView(R.id.function_grid_text);
            TextView iconText = (TextView) holder.getView(R.id.function_text_icon);
            // Without an icon the badge shows the remarks, or the name when remarks are empty;
            // otherwise the icon loads with a dark or light placeholder.
            if (TextUtils.isEmpty(item.getIcon())) {
                iconText.setVisibility(View.VISIBLE);
                img.setVisibility(View.GONE);
                iconText.setBackgroundResource(PersonPre.getDark() ? R.drawable.function_text_icon_dark : R.drawable.function_text_icon_light);
                iconText.setTextColor(ContextCompat.getColor(FunctionFragment.this.getContext(), PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
                iconText.setText(TextUtils.isEmpty(item.getRemarks()) ? item.getName() : item.getRemarks());
            } else {
                img.setVisibility(View.VISIBLE);
                iconText.setVisibility(View.GONE);
                GlideHelper.showFunctionItemImg(item.getIcon(), img, PersonPre.getDark() ? R.drawable.function_default_icon_dark : R.drawable.function_default_icon_light);
            }
            text.setText(TextUtils.isEmpty(item.getRemarks()) ? item.getName() : item.getRemarks());
            text.setTextColor(ContextCompat.getColor(FunctionFragment.this.getContext(), PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        }
    }

    /**
     * Pager for the daily carousel; items are copied into its own list, and a null list leaves it
     * empty.
     */
    public class FunctionPagerAdapter extends PagerAdapter {
        public List<FunctionDailyDto> items = new ArrayList<>();
        public LayoutInflater inflater;

        public FunctionPagerAdapter(List<FunctionDailyDto> items) {
            inflater = LayoutInflater.from(getContext());
            if (items != null) {
                this.items.addAll(items);
            }
        }

        public List<FunctionDailyDto> getItems() {
            return items;
        }

        @Override
        public int getCount() {
            // Zero or one item gives a count of 0 or 1; two or more give Integer.MAX_VALUE, so
            // swiping never reaches an end, and positions map back to items by modulo.
            return items.size() < 2 ? items.size() : Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so the object and the view are the
            // same instance.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = inflater.inflate(R.layout.item_function_top, container, false);
            // Each page is inflated anew; views are not recycled, and destroyItem removes them
            // from the container.
            view.setTag(position);
            final ViewHolder holder = new ViewHolder(view);
            // Position modulo size picks the item, so with 3 items position 3001 shows item 1.
            if (items.get(position % items.size()).getDailyVerseDto() != null) {
                GlideHelper.showCornerImg(items.get(position % items.size()).getDailyVerseDto().getFimg(), 5, holder.image, R.drawable.daily_default_horizontal_word_round, R.drawable.daily_default_horizontal_word_round);
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Tools.isButtonDubleClick()) {
                            return;
                        }
                        HomeShareActivity.startDailyVerse(getContext(), false, items.get(position % items.size()).getDailyVerseDto(), "1");
                    }
                });
                // Verse pages open the share screen when tapped and show the share area; word
                // pages open their link only when it is not empty and hide it.
                holder.shareLayout.setVisibility(View.VISIBLE);
            } else if (items.get(position % items.size()).getDailyWordItemDto() != null) {
                GlideHelper.showCornerImg(items.get(position % items.size()).getDailyWordItemDto().getWimg(), 5, holder.image, R.drawable.daily_default_horizontal_word_round, R.drawable.daily_default_horizontal_word_round);
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Tools.isButtonDubleClick()) {
                            return;
                        }
                        if (!TextUtils.isEmpty(items.get(position % items.size()).getDailyWordItemDto().getLink())) {
                            PublicWebActivity.startWithHasDown(getContext(), items.get(position % items.size()).getDailyWordItemDto().getLink(), false);
                        }
                    }
                });
                holder.shareLayout.setVisibility(View.GONE);
            } else {
                holder.shareLayout.setVisibility(View.GONE);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }

        public class ViewHolder {
            @ViewInject(R.id.show_img)
            public ImageView image;
            @ViewInject(R.id.function_share)
            public LinearLayout shareLayout;

            public ViewHolder(View root) {
                // Fills the annotated fields by looking up their ids in the inflated page.
                x.view().inject(this, root);
            }
        }
    }
}
