package com.calmenia.biblevip;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.BeginSignInResult;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.tauth.Tencent;
import com.yhao.floatwindow.FloatWindow;
import com.calmenia.biblevip.base.BaseTranslateActivity;
import com.calmenia.biblevip.bibletools.BibleTranslateDataTools;
import com.calmenia.biblevip.data.entity.BibleLinkEntity;
import com.calmenia.biblevip.fragment.ExchangeFragment;
import com.calmenia.biblevip.fragment.OtherHomeFragment;
import com.calmenia.biblevip.function.plan.activity.PlanCenterActivity;
import com.calmenia.biblevip.home.activity.HomeShareActivity;
import com.calmenia.biblevip.home.activity.MainReadActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogClassicActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogSingleHandActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogTraditionalActivity;
import com.calmenia.biblevip.read.HorReadActivity;
import com.calmenia.biblevip.read.VerReadActivity;
import com.calmenia.biblevip.read.VoiceReadActivity;
import com.calmenia.biblevip.read.VoiceReadService;
import com.calmenia.biblevip.read.VoiceService;
import com.calmenia.biblevip.read.adapter.VoiceSetDialogAdapter;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.PermissionUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.ToastUtil;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.WeChatLoginTools;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.view.PushDialog;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.CommonChooseDto;
import com.calmenia.httplib.dto.DailyVerseDto;
import com.calmenia.httplib.dto.ThirdRegisterDto;
import com.calmenia.httplib.dto.VoiceListItemDto;
import com.calmenia.httplib.dto.exchange.BibleGetContentDto;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ViewInject;

public class MainActivity extends BaseTranslateActivity {
    @ViewInject(R.id.search_view_show)
    public FrameLayout searchViewShow;
    public int z;
    public int x;
    public int y;
    @ViewInject(R.id.search_type)
    public TextView searchTypeText;
    public MainActivity self;
    public boolean isLoadingData;
    public int screenOrientation;
    public boolean catalogOpened;
    @ViewInject(R.id.layout_body_bg)
    public LinearLayout layout_body_bg;
    @ViewInject(R.id.layout_poster)
    public ScrollView layoutPoster;
    public VoiceSetDialogAdapter voiceSetAdapter;
    public int currentBookId;
    public int currentChapterId;
    public OtherHomeFragment otherHomeFragment;
    public String shareVoiceId;
    public ProgressDialog progressDialog;
    @ViewInject(R.id.tab_home)
    public LinearLayout tab_home;
    public AlertDialog versionDialog;
    public ImageView toolbarIcon;
    public ExchangeFragment exchangeFragment;
    public Gson gson;
    @ViewInject(R.id.tab_voice)
    public LinearLayout tabVoice;
    @ViewInject(R.id.home_icon)
    public ImageView homeIcon;
    public VoiceService.MyBinder myBinder;
    public TextView userNameTxt;
    public VoiceReadService.MyBinder voiceReadBinder;
    public SignInClient signInClient;
    public BeginSignInRequest signInRequest;
    public MyConnection myConnection;
    public VoiceConnection voiceConnection;
    public BibleReadDao bibleReadDao;
    public int currentTab = 0;
    public boolean homeVisible = true;
    public boolean isLand = false;
    public Map<String, VoiceListItemDto> voiceItemMap;
    public boolean flagEnabled;
    public String logTag;
    public long lastPlanOpenTime;

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 11101 || requestCode == 10102) {
            //注意：这段代码一定要写，否则可能无法回调监听回来的信息
            dismissProgress();
            Tencent.onActivityResultData(requestCode, resultCode, data, WeChatLoginTools.getInstance().getQQLoginListener());
            return;
        }
        if (resultCode == 2025) {
            exchangeFragment.handleCommonResult(requestCode, resultCode, data);
            return;
        }
        otherHomeFragment.handleActivityResultCode(requestCode, resultCode, data);
        switch (requestCode) {
            case 11:
                if (PermissionUtil.hasPermissionOnActivityResult(this)) {
                    showFloatVoiceWindow();
                } else {
                    showTipsId(R.string.open_allow_top_fail);
                    return;
                }
                break;
            case 901:
                String str;
                try {
                    String idToken = signInClient.getSignInCredentialFromIntent(data).getGoogleIdToken();
                    if (idToken == null) {
                        return;
                    }
                    String[] tokenParts = idToken.split("\\.");
                    if (tokenParts.length != 3) {
                        ToastUtil.showMessage(this, getString(R.string.request_wrong));
                        return;
                    }
                    str = new String(Tools.doBase64(tokenParts[1]));
                } catch (ApiException e) {
                    Log.e(logTag, "ApiException:" + e.getMessage());
                    if (e.getStatusCode() == CommonStatusCodes.CANCELED) {
                        // The user canceled the sign-in flow using the Back button.
                        DialogHelper.showConfirmDialog(self, getString(R.string.google_more_canceled));
                    }
                    return;
                }
                try {
                    org.json.JSONObject jsonObject = new org.json.JSONObject(str);
                    String userId = jsonObject.optString("sub");
                    String userName = jsonObject.optString("name");
                    String iconUrl = jsonObject.optString("picture");
                    ThirdRegisterDto thirdRegisterDto = new ThirdRegisterDto();
                    thirdRegisterDto.setType(4);
                    thirdRegisterDto.setName(userName);
                    thirdRegisterDto.setId(userId);
                    thirdRegisterDto.setIcon(iconUrl);
                    loginThirdParty(thirdRegisterDto);
                } catch (Exception e) {
                    ToastUtil.showMessage(this, getString(R.string.request_wrong));
                }
                break;
            case 1015:
            case 1020:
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
                                triggerK3(MainActivity.this, data.getIntExtra("BIBLE_VIPBACK_BOOK_ID", 1), data.getIntExtra("BIBLE_VIPBACK_CHAPTER_ID", 1));
                            }
                        }, 600);

                    }

                }
                break;
            case 1030:
            case 1033:
            case 1077:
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
                if (resultCode == 2030) {
                    searchTypeText.setText(PersonPre.getSearchEngine());
                }
                break;
            case 1034:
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
                            temp.setV("[-1]".equals(v) ? "0" : v);
                            dtoList.add(temp);
                            String bookName = bibleReadDao.getBookNameAdapter(PersonPre.getReadingBibleId(), bookId + "");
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
                    VoiceListItemDto voiceListItemDto = voiceSetAdapter.getSelectedVoice();
                    openVoiceRead(voiceListItemDto, currentBookId, currentChapterId, 0L, 2);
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
        if (searchViewShow.getVisibility() == View.VISIBLE) {
            searchViewShow.setVisibility(View.GONE);
        } else {
            homeVisible = true;
            moveTaskToBack(true);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        screenOrientation = newConfig.orientation;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getVersionDialog(MainActivity.this) != null && getVersionDialog(MainActivity.this).isShowing()) {
                        getVersionDialog(MainActivity.this).dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 800);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            z = Math.min(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth()) / 5 * 3;
            isLand = true;
            x = Math.max(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth());
            y = Math.min(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth());
            try {
                if (FloatWindow.get("voice_tag") != null) {
                    FloatWindow.get("voice_tag").updateX(x - DensityUtil.dip2px(14));
                    FloatWindow.get("voice_tag").updateY(y - DensityUtil.dip2px(125));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            z = Math.max(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth()) / 4 * 3;
            isLand = false;
            x = Math.min(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth());
            y = Math.max(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth());
            try {
                if (FloatWindow.get("voice_tag") != null) {
                    FloatWindow.get("voice_tag").updateX(x - DensityUtil.dip2px(44));
                    FloatWindow.get("voice_tag").updateY(y - DensityUtil.dip2px(95));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_main_wd);
        super.onCreate(savedInstanceState);
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setUserId(TextUtils.isEmpty(PersonPre.getUserID()) ? PersonPre.getUUid() : PersonPre.getUserID());
    }

    @Override
    public void onDestroy() {
        DialogHelper.dismiss();
        EventBus.c().q(this);
        if (myBinder != null) {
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
                    Intent intent1 = new Intent(this, VerReadActivity.class);
                    intent1.putExtra("read_activity", "1233");
                    startActivity(intent1);
                } else {
                    Intent intent1 = new Intent(this, HorReadActivity.class);
                    intent1.putExtra("read_activity", "1233");
                    startActivity(intent1);
                }
            } else {
                if (voiceReadBinder == null || voiceReadBinder.getCurrentVoice() == null) {
                    return;
                }
                Intent intent1 = new Intent(this, VoiceReadActivity.class);
                intent1.putExtra("read_activity", "1233");
                startActivity(intent1);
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
        super.onResume();
        LanguageUtil.changeAppLanguage(this, PersonPre.getSystemLanguage());
        if(!TextUtils.isEmpty(getIntent().getAction())&&getIntent().getAction().equals("only")){
            startMainActivity(this);
        }
        if (FloatWindow.get() != null) {
            FloatWindow.get().getView().setOnClickListener(this::openWebByType);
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
        signInClient.beginSignIn(signInRequest)
                .addOnSuccessListener(this, new OnSuccessListener<BeginSignInResult>() {
                    @Override
                    public void onSuccess(BeginSignInResult result) {
                        try {
                            startIntentSenderForResult(
                                    result.getPendingIntent().getIntentSender(), 901, null, 0, 0, 0);
                        } catch (IntentSender.SendIntentException e) {
                            Log.e(getLogTag(MainActivity.this), "Couldn't start One Tap UI: " + e.getLocalizedMessage());
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        DialogHelper.showConfirmDialog(getMainActivity(MainActivity.this),
                                MainActivity.this.getString(R.string.google_24error));
                        Log.e(getLogTag(MainActivity.this), "onFailure:" + e.getLocalizedMessage());
                    }
                });
    }

}
