package com.calmenia.biblevip;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.yhao.floatwindow.FloatWindow;
import com.calmenia.biblevip.base.BaseTranslateActivity;
import com.calmenia.biblevip.fragment.MineFragment;
import com.calmenia.biblevip.login.LoginActivity;
import com.calmenia.biblevip.login.PreLoginActivity;
import com.calmenia.biblevip.mine.PayActivity;
import com.calmenia.biblevip.read.HorReadActivity;
import com.calmenia.biblevip.read.VerReadActivity;
import com.calmenia.biblevip.read.adapter.VoiceSetDialogAdapter;
import com.calmenia.biblevip.utils.AppManager;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.WeChatLoginTools;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.view.MaxPopupWindows;
import com.calmenia.biblevip.view.XDrawerLayout;
import com.calmenia.biblevip.view.headg.StickyGridHeadersGridView;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleSumDto;
import com.calmenia.httplib.dto.DailyWordItemDto;
import com.calmenia.httplib.dto.LabelDto;
import com.calmenia.httplib.dto.MarkNameDto;
import com.calmenia.httplib.dto.ThirdRegisterDto;
import com.calmenia.httplib.dto.VoiceListItemDto;
import com.calmenia.httplib.dto.WxUserDto;
import com.calmenia.httplib.resp.LabelResponse;
import com.calmenia.httplib.resp.MarkNameResponse;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MainActivity extends BaseTranslateActivity {
    @ViewInject(R.id.slide_img)
    public ImageView slideImage;
    @ViewInject(R.id.drawer_container)
    public XDrawerLayout drawerLayout;
    public BibleReadDao bibleReadDao;
    @ViewInject(R.id.tab_home)
    public LinearLayout homeTab;
    @ViewInject(R.id.tab_home_text)
    public TextView homeTabText;
    @ViewInject(R.id.layout_body_bg)
    public LinearLayout bodyBackground;
    @ViewInject(R.id.tab_video)
    public LinearLayout videoTab;
    @ViewInject(R.id.tab_voice)
    public LinearLayout tabVoice;
    @ViewInject(R.id.tab_container)
    public LinearLayout tabContainer;
    @ViewInject(R.id.layout_pay)
    public ScrollView payLayout;
    @ViewInject(R.id.fragment_container)
    public FrameLayout fragmentContainer;
    @ViewInject(R.id.search_text)
    public TextView searchText;
    @ViewInject(R.id.search_view_show)
    public FrameLayout searchViewShow;
    public int currentTabIndex;
    public boolean isInitDone = false;
    public String logTag;

    public int mainTabIndex;
    public MainActivity hostActivity;
    public boolean flagEnabled;
    public AlertDialog extraDialog;
    public TextView extraText;
    public ProgressDialog downloadProgressDialog;
    public AlertDialog alertDialog;
    public VoiceSetDialogAdapter voiceSetAdapter;
    public MineFragment mineFragment;
    public ProgressDialog downloadDialog;
    public ImageView payImage;
    public ImageView paySelectedImage;
    public FrameLayout payContainer;
    public MaxPopupWindows popupWindow;
    public ImageView posterImage;
    public ConvenientBanner<DailyWordItemDto> bannerView;
    public ImageView logoImage;
    public FrameLayout exchangeContainer;
    public LinearLayout googleLoginLayout;
    public View noGoogleGap;
    public TextView weChatLogin;
    public TextView qqLogin;
    public TextView phoneLogin;
    public TextView emailLogin;
    public TextView accountLogin;
    public AlertDialog exitDialog;
    public VoiceConnection voiceConnection;
    public long lastBackTime2 = 0L;
    public Map<String, VoiceListItemDto> voiceListMap = new HashMap<>();
    public boolean extraFlag;

    public final void showLoginDialog() {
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
            initGoogleLogin();
            noGoogleGap.setVisibility(View.GONE);
        } else {
            googleLoginLayout.setVisibility(View.GONE);
            noGoogleGap.setVisibility(View.VISIBLE);
        }
        googleLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                googleLogin();
            }
        });
        view.findViewById(R.id.more_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLoginDialog(MainActivity.this).dismiss();
                startActivityClass(PreLoginActivity.class);
            }
        });
        weChatLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLoginDialog(MainActivity.this).dismiss();
                if (!JudgeUtils.isWeixinAvilible(MainActivity.this)) {
                    showTipsId(R.string.no_we_chat_notice);
                    return;
                }
                WeChatLoginTools.getInstance()
                        .doWeChatLogin(getHostActivity(MainActivity.this), new WeChatLoginTools.OnBackDataListener() {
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
                                thirdRegister(MainActivity.this, registerDto);
                            }
                        });
            }
        });
        qqLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLoginDialog(MainActivity.this).dismiss();
                JudgeUtils.isQQClientAvailable(MainActivity.this, new JudgeUtils.QQInstalledListener() {
                    @Override
                    public void onInstalled(boolean installed) {
                        if (!installed) {
                            showTipsId(R.string.no_qq_notice);
                            return;
                        }
                        showProgress(getString(R.string.loading));
                        WeChatLoginTools.getInstance()
                                .doQQLogin(getHostActivity(MainActivity.this), new WeChatLoginTools.OnBackDataListener() {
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
                                        thirdRegister(MainActivity.this, registerDto);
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
                intent.setClass(getHostActivity(MainActivity.this), LoginActivity.class);
                startActivityForResult(intent, 2101);
                getLoginDialog(MainActivity.this).dismiss();
            }
        });
        emailLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("type", 2);
                intent.setClass(getHostActivity(MainActivity.this), LoginActivity.class);
                startActivityForResult(intent, 2101);
                getLoginDialog(MainActivity.this).dismiss();
            }
        });
        accountLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("type", 0);
                intent.setClass(getHostActivity(MainActivity.this), LoginActivity.class);
                startActivityForResult(intent, 2101);
                getLoginDialog(MainActivity.this).dismiss();
            }
        });
        view.findViewById(R.id.close_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLoginDialog(MainActivity.this).dismiss();
            }
        });
        exitDialog.setView(view);
    }

    public final void initPayPopup() {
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
                    getPayContainer(MainActivity.this).setVisibility(View.GONE);
                    payLayout.setVisibility(View.GONE);
                    PersonPre.savePayCloseDate(System.currentTimeMillis());
                    if ("YES".equals(getPaySelectedImage(MainActivity.this).getTag())) {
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
                    if ("YES".equals(getPaySelectedImage(MainActivity.this).getTag())) {
                        getPaySelectedImage(MainActivity.this).setTag("NO");
                        getPaySelectedImage(MainActivity.this).setImageResource(R.mipmap.correct_selected_no);
                    } else {
                        String message = getString(R.string.close_play);
                        DialogHelper.showEasyDialog(getHostActivity(MainActivity.this), message,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        getPaySelectedImage(MainActivity.this)
                                                .setImageResource(R.mipmap.correct_selected_yes);
                                        getPaySelectedImage(MainActivity.this).setTag("YES");
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        getPaySelectedImage(MainActivity.this).setTag("NO");
                                        getPaySelectedImage(MainActivity.this)
                                                .setImageResource(R.mipmap.correct_selected_no);
                                    }
                                });
                    }
                }
            });
            payImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getPayDto(MainActivity.this) != null) {
                        PayActivity.open(MainActivity.this, getPayDto(MainActivity.this));
                    }
                }
            });
        } catch (Throwable e) {
            Log.e(logTag, "showPayPop: ", e);
        }
    }

    public final void downloadUpdateApk(String downUrl, String newVersionName) {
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
                        int progress = (int) (current * 100L / total);
                        downloadDialog.setProgress(progress);
                        switchTab(MainActivity.this, progress);
                    }
                });
    }

    public final void initDailySharePopup() {
        popupWindow = new MaxPopupWindows(this);
        View popView = popupWindow.initPopupWindow(R.layout.pop_daily_share);
        bannerView = popView.findViewById(R.id.share_show);
        popView.findViewById(R.id.close_pop).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getPopupWindow(MainActivity.this).dismiss();
                    }
                });
    }

    public final void showVoiceChooseDialog(List<VoiceListItemDto> wholeList, int isoInt, int isolInt) {
        if (getVoiceReadBinder().getCurrentVoice() != null) {
            wholeList.add(0, getVoiceReadBinder().getCurrentVoice());
        }
        if (voiceSetAdapter == null) {
            voiceSetAdapter = new VoiceSetDialogAdapter(hostActivity);
        }
        alertDialog = new AlertDialog.Builder(AppManager.getAppManager().currentActivity(),
                R.style.voice_bottom_dialog)
                .create();
        View view1 = LayoutInflater.from(this).inflate(R.layout.dialog_contrast_choose_voice, null);
        SkinManager.f().j(view1);
        StickyGridHeadersGridView voiceList = view1.findViewById(R.id.voice_list);
        view1.findViewById(R.id.confirm_button).setVisibility(View.GONE);
        voiceList.setAdapter(voiceSetAdapter);
        voiceList.setOnItemClickListener((parent, view, position, id) -> onVoiceItemClick(isoInt, isolInt, parent, view, position, id));
        VoiceListItemDto temp = null;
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
        voiceSetAdapter.setData(wholeList);
        if (wholeList.size() > 2 && wholeList.get(wholeList.size() - 1).getAname().equals(getString(R.string.alto_play))) {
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
        view1.findViewById(R.id.cancel_button).setOnClickListener(v -> dismissVoiceDialog(v));
        alertDialog.setView(view1);
        alertDialog.show();
    }

    public void restoreHomeDrawer() {
        drawerLayout.setHomePage(true);
        drawerLayout.setDrawerLockMode(0);
    }

    public final void initVoiceDataProgress() {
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
                                        getHighLightDao(MainActivity.this)
                                                .addLabel(labelDto);
                                    }
                                }
                            }
                        });
    }

    public final void openReadFromIntent() {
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
                    getVoiceReadBinder().stopPlay();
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
        drawerLayout.setHomePage(false);
        drawerLayout.setDrawerLockMode(1);
        searchText.setText(searchContent);
        searchViewShow.setVisibility(View.VISIBLE);
    }

    public final void loadMarkNames() {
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
                                            PersonalPre.saveMarkNameList(getGson(MainActivity.this).toJson(mapMarkName));
                                        }
                                    });
                                }
                            });
        } catch (Throwable e) {
            Log.e(logTag, "getAllMarkName: ", e);
        }
    }
}
