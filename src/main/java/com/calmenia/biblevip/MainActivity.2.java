package com.calmenia.biblevip;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.reflect.TypeToken;
import com.yhao.floatwindow.FloatWindow;
import com.calmenia.biblevip.base.BaseTranslateActivity;
import com.calmenia.biblevip.data.entity.UnderlineEntity;
import com.calmenia.biblevip.fragment.ExchangeFragment;
import com.calmenia.biblevip.fragment.MineFragment;
import com.calmenia.biblevip.fragment.OtherHomeFragment;
import com.calmenia.biblevip.fragment.VoicePlayFragment;
import com.calmenia.biblevip.home.activity.SearchEngineActivity;
import com.calmenia.biblevip.http.HttpCallBackBean;
import com.calmenia.biblevip.http.HttpConnect;
import com.calmenia.biblevip.http.UserRequestHelper;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.read.adapter.VoiceSetDialogAdapter;
import com.calmenia.biblevip.test.DictionaryView;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DeviceUuidFactory;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FileUtil;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.LogUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Z7ExtractFile;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.biblevip.view.DragLayout;
import com.calmenia.biblevip.view.XDrawerLayout;
import com.calmenia.httplib.api.MainApi;
import com.calmenia.httplib.base.BaseApi;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.AppVersionDto;
import com.calmenia.httplib.dto.DownEventDto;
import com.calmenia.httplib.dto.PayDto;
import com.calmenia.httplib.dto.SystemNoticeItemV2Dto;
import com.calmenia.httplib.dto.ThirdRegisterDto;
import com.calmenia.httplib.dto.VideoTopDto;
import com.calmenia.httplib.dto.VoiceListItemDto;
import com.calmenia.httplib.dto.WxDataDto;
import com.calmenia.httplib.dto.WxUserDto;
import com.calmenia.httplib.dto.loginV2.UserInfoDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.VideoCommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;

public class MainActivity extends BaseTranslateActivity {
    @ViewInject(R.id.kefu_show)
    public ImageView kefuShow;
    public int firstCount;
    public int secondCount;
    @ViewInject(R.id.judge_text)
    public TextView judgeText;
    public MainActivity hostActivity;
    public boolean isReady;

    @ViewInject(R.id.dragLayout)
    public DragLayout dragLayout;
    @ViewInject(R.id.content)
    public RecyclerView contentList;
    @ViewInject(R.id.tv_drag_title)
    public TextView dragTitle;
    @ViewInject(R.id.tv_drag_show_all)
    public TextView dragShowAll;
    @ViewInject(R.id.layout_drag_body)
    public LinearLayout dragBody;

    public String currentBookName;

    @ViewInject(R.id.layout_fragment)
    public DictionaryView dictionaryView;

    public AlertDialog exchangeNoticeDialog;

    @ViewInject(R.id.layout_body_bg)
    public LinearLayout bodyBg;

    public TextView iKnowButton;

    @ViewInject(R.id.layout_poster)
    public ScrollView layoutPoster;

    public AlertDialog alertDialog;
    public VoiceSetDialogAdapter voiceSetAdapter;
    public int noteCount;
    public int selectedTab;

    public FragmentManager fragmentManager;
    public Fragment[] fragments;

    public OtherHomeFragment otherHomeFragment;
    public MineFragment mineFragment;
    public VoicePlayFragment voicePlayFragment;


    @ViewInject(R.id.tab_home)
    public LinearLayout homeTab;
    @ViewInject(R.id.tab_mine)
    public LinearLayout mineTab;


    public ExchangeFragment exchangeFragment;


    public ImageView dailyWordIcon;
    @ViewInject(R.id.tab_function)
    public LinearLayout functionTab;
    public FrameLayout bottomBarFrame;
    @ViewInject(R.id.tab_voice)
    public LinearLayout tabVoice;
    @ViewInject(R.id.tab_video)
    public LinearLayout videoTab;
    @ViewInject(R.id.tab_exchange)
    public LinearLayout tabExchange;


    @ViewInject(R.id.tab_container)
    public LinearLayout tabContainer;
    @ViewInject(R.id.tab_container1)
    public LinearLayout tabContainerSecond;

    @ViewInject(R.id.notice_show)
    public ImageView noticeShow;

    @ViewInject(R.id.drawer_container)
    public XDrawerLayout drawerLayout;


    public PayDto payDto;
    public HighLightDao highLightDao;

    @ViewInject(R.id.home_icon)
    public ImageView homeIcon;

    public MyConnection connCompat;
    public VoiceConnection connLargerThan;
    public BibleReadDao bibleReadDao;
    public List<SystemNoticeItemV2Dto> noticeItems;

    @ViewInject(R.id.tab_home_text)
    public TextView homeTabText;

    public int currentTab = 0;

    public Handler handler = new Handler();

    public long lastBackTime = 0L;

    public boolean isInitDone = false;

    public long lastBackTime2 = 0L;

    public boolean isLandscape = false;

    public Map<String, VoiceListItemDto> voiceItemMap;

    public int thirdCount;
    public String logTag;
    public boolean hasChecked;
    public long lastTime;
    public int clickCountOne;
    public int clickCountTwo;


    private void onBookSelected(int tabIndex, int secondIndex, AdapterView<?> parent, View view, int position, long id) {
        if (TextUtils.isEmpty(voiceSetAdapter.getItem(position).getAname())) {
            return;
        }
        boolean isTurboVoice = voiceSetAdapter.getItem(position).getAname()
                .equals(getString(R.string.alto_play));
        if (isTurboVoice) {
            if (voiceSetAdapter.getItem(position).getSorts() == 1) {
                voiceSetAdapter.setSelectedIndex(position - 1);
                noteCount = tabIndex;
                try {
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
        activity.handleAppVersion(dto);
    }

    public static int getSecondCount(MainActivity activity) {
        return activity.secondCount;
    }

    private void dismissVoiceDialog(View view) {
        alertDialog.dismiss();
    }

    public static void accessApplyIndex(MainActivity activity, int i) {
        activity.applyIndex(i);
    }

    public static boolean getLandscapeState(MainActivity activity) {
        return activity.isLandscape;
    }

    private void hidePoster(View view) {
        layoutPoster.setVisibility(View.GONE);
    }

    public static void accessHandleDownloadedFile(MainActivity activity, File file) {
        activity.handleDownloadedFile(file);
    }

    public static int getFirstCount(MainActivity activity) {
        return activity.firstCount;
    }

    public static FrameLayout getBottomBarFrame(MainActivity activity) {
        return activity.bottomBarFrame;
    }

    public static void accessRefreshMainState(MainActivity activity) {
        activity.refreshMainState();
    }

    public static ImageView getDailyWordIcon(MainActivity activity) {
        return activity.dailyWordIcon;
    }

    public static Map getVoiceItemMap(MainActivity activity) {
        return activity.voiceItemMap;
    }

    public void applyBodyBackground() {
        Drawable drawable = new ColorDrawable(PersonPre.getBibleBackColor());
        drawable.setBounds(new Rect(20, 20, 20, 20));
        bodyBg.setBackground(drawable);
    }

    public final void loadUnreadFeedStatus() {
        try {
            String userId = !TextUtils.isEmpty(PersonPre.getUserID()) ? PersonPre.getUserID()
                    : DeviceUuidFactory.getInstance(this).getDeviceUuid().toString();
            UserHttpHelper.getInstace(MainActivity.this).feedUnRead(userId, 1, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, MainActivity.this) {
                @Override
                public void onStarted() {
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
            otherHomeFragment.onSettingsHook();
        }
    }


    public int getVerseCount() {
        return clickCountTwo;
    }


    public void showDictionaryPanel(UnderlineEntity item) {
        dictionaryView.destroyViews();
        dragLayout.setShow(true);
        dragTitle.setOnClickListener(v -> {
            if (dragTitle.getText().equals(PersonPre.getSearchEngine())) {
                SearchEngineActivity.launch(getMainActivity(this));
            } else {
                ResourceManageActivity.launch(getMainActivity(this), false, 2);
            }
            dragLayout.setVisibility(View.GONE);
            dictionaryView.destroyViews();
        });
        File resFile = new File(DownloadUtils.downDictionary + "/" + PersonPre.getDictionaryRead() + ".db");
        if (!TextUtils.isEmpty(PersonPre.getDictionaryRead())) {
            if (!resFile.exists()) {
                DialogHelper.showEasyDialog(hostActivity, getString(R.string.download_and_use_a_dictionary_first), (dialog, which) -> {
                    PersonPre.saveDictionaryRead("");
                    ResourceManageActivity.launch(getMainActivity(MainActivity.this), false, 2);
                });
            } else {
                dragLayout.setVisibility(View.VISIBLE);
                contentList.setVisibility(View.GONE);
                dictionaryView.setVisibility(View.VISIBLE);
                dragShowAll.setVisibility(View.VISIBLE);
                this.currentBookName = item.getBody();
                refreshSearchView();
            }

        } else {
            DialogHelper.showEasyDialog(hostActivity, getString(R.string.download_and_use_a_dictionary_first), (dialog, which) -> {
                ResourceManageActivity.launch(getMainActivity(MainActivity.this), false, 2);
            });
        }
    }


    public void refreshBibleText() {
        judgeText.setTextSize(PersonPre.isReadEasyMode() ? (PersonPre.getSimpleBibleSize()) : PersonPre.getBibleSize());
        judgeText.setLineSpacing(DensityUtil.dip2px(PersonPre.getLineSpaceSave()), 1f);
        String l = bibleReadDao.bibleLanguage(PersonPre.getReadingBibleId());
        String llu = JudgeUtils.languageChangeISO(l);
        if (llu.equals("CN") || TextUtils.isEmpty(PersonPre.getReadingBibleId())) {
            judgeText.setText("你\n你\n你");
            if (otherHomeFragment.getTypeface() != null) {
                judgeText.setTypeface(otherHomeFragment.getTypeface(), PersonPre.isTextBold() ? Typeface.BOLD : Typeface.NORMAL);
            } else {
                judgeText.setTypeface(PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            }
        } else if (llu.equals("EN")) {
            judgeText.setText("j\nj\nj");
            if (otherHomeFragment.getTypeface() != null) {
                judgeText.setTypeface(otherHomeFragment.getTypeface(), PersonPre.isTextBold() ? Typeface.BOLD : Typeface.NORMAL);
            } else {
                judgeText.setTypeface(PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            }
        } else {
            String text = bibleReadDao.getVerseContent(PersonPre.getReadingBibleId(), 1, 1);
            String tx2 = String.format("%s\n%s\n%s", text, text, text);
            judgeText.setText(tx2);
            judgeText.setTypeface(PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
    }


    /**
     * 使用微信的access_token获取用户信息
     */
    public final void loginWithWeChat(WxDataDto data) {

        UserHttpHelper.getInstace(this).loginWeChatDat(data.getAccess_token(), data.getOpenid(), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.showLog(getLogTag(MainActivity.this), "getUserData_onSuccess", result);
                WxUserDto userDto = getGson(MainActivity.this).fromJson(result, WxUserDto.class);
                ThirdRegisterDto registerDto = new ThirdRegisterDto();
                registerDto.setType(1);
                registerDto.setName(userDto.getNickname());
                registerDto.setId(userDto.getOpenid());
                registerDto.setIcon(userDto.getHeadimgurl());
                registerDto.setSex(userDto.getSex());
                thirdPartyLogin(MainActivity.this, registerDto);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.showLog(getLogTag(MainActivity.this), "getUserData_onError", ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                LogUtils.showLog(getLogTag(MainActivity.this), "getUserData_onCancelled", cex.getMessage());
            }

            @Override
            public void onFinished() {

            }
        });

    }


    public void switchToVideoTab() {
        if (currentTab == 2) return;
        if (tabContainer.getVisibility() == View.GONE) return;
        updateExchangeTab();
        otherHomeFragment.onLanguageHook();
        currentTab = 2;
        updateTabSelection();
    }


    public void showTabContainer() {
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
        String url = BaseApi.getDomain() + MainApi.getV2Info;
        RequestParams params = UserHttpHelper.getInstace(this).getRequestParams(url);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        UserHttpHelper.getInstace(this).get(params, new BaseHttpCallBack(MainActivity.this) {

            @Override
            public void onResultSuccess(String result) {
                super.onResultSuccess(result);
                Log.e(getLogTag(MainActivity.this), "onResultSuccess: " + result);
                BaseResponse response = getGson(MainActivity.this).fromJson(result, BaseResponse.class);
                if (response.getCode() == 200) {
                    Type type = new TypeToken<VideoCommonResponse<UserInfoDto>>() {
                    }.getType();
                    VideoCommonResponse<UserInfoDto> commonResponse = getGson(MainActivity.this).fromJson(result, type);
                    if (commonResponse.getData() != null) {
                        PersonPre.saveUserToken(commonResponse.getData().getToken());
                        PersonPre.saveUserId(commonResponse.getData().getUserId());
                        PersonPre.saveUserInfo(getGson(MainActivity.this).toJson(commonResponse.getData()));

                        refreshLoginState(MainActivity.this);

                        MainActivity.this.checkHighlightsBeforeSync();

                        syncLoginData(MainActivity.this);

                        getOtherHomeFragment(MainActivity.this).onReloadHook();

                        if (getMineFragment(MainActivity.this).isInitialized()) {
                            getMineFragment(MainActivity.this).refreshLoggedInView();
                        }
                        showTipsText(getString(R.string.login_success));
                        EventBus.getDefault().post(new MessageEvent("login"));
                        MainActivity.getExitDialog(MainActivity.this).dismiss();
                    }
                }
            }

            @Override
            public void onResultError(String result) {
                super.onResultError(result);
                BaseResponse response = getGson(MainActivity.this).fromJson(result, BaseResponse.class);
            }

        });
    }


    public final void updateTabSelection() {
        try {
            if (currentTab == 0) {
                drawerLayout.setHomePage(true);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            } else {
                if (dragLayout.getVisibility() == View.VISIBLE) {
                    applyKeepScreenOn(false);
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
            if (list == null || !list.contains(fragments[currentTab])) {
                transaction.add(R.id.fragment_container, fragments[currentTab]);
            }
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
        try {
            String readDire = AppConstants.downloadHomeHtml;
            String community = readDire + "/community/index.html";
            File file2 = new File(community + ".22");
            if (!file2.exists()) {
                File community_file = new File(readDire + "/community/");
                FileUtil.deleteFolder(community_file);
                Z7ExtractFile.extractAsset(hostActivity, "community.7z", readDire);
            }
        } catch (Throwable e) {
            Log.e(logTag, "checkAndGenCommunity: ", e);
        }
    }


    public final void fetchVideoTops() {
        try {
            HttpConnect connect = new HttpConnect(this, false);
            connect.enqueue(new UserRequestHelper()
                    .buildVideoTopsRequest(PersonPre.getViedoTopVersion()), new HttpCallBackBean<VideoTopDto>(VideoTopDto.class) {

                @Override
                public void onDataReceived(String url, VideoTopDto data) {
                    if (data.getVersion() > PersonPre.getViedoTopVersion()) {
                        PersonPre.saveVideoTopVersion((int) data.getVersion());
                        PersonPre.saveVideoTopData(getGson(MainActivity.this).toJson(data.getItem()));
                    }
                }
            });
        } catch (Throwable e) {
            Log.e(logTag, "getVideoTopsDate: ", e);
        }
    }


    public void setVoicePlaying(boolean isInitDone) {
        this.isInitDone = isInitDone;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(DownEventDto event) {
        if (event.isHasDone()) {
            ZBCache.removeLoad(event.getId());
            ZBCache.removeCancel(event.getId());
        }
    }

}
