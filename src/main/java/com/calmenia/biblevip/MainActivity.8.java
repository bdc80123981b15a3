package com.calmenia.biblevip;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.content.FileProvider;
import com.google.gson.Gson;
import com.mob.pushsdk.MobPush;
import com.mob.pushsdk.MobPushUtils;
import com.calmenia.biblevip.base.BaseTranslateActivity;
import com.calmenia.biblevip.fragment.MineFragment;
import com.calmenia.biblevip.function.plan.activity.PlanCenterActivity;
import com.calmenia.biblevip.home.activity.HomeShareActivity;
import com.calmenia.biblevip.home.widget.PlanWordWidget;
import com.calmenia.biblevip.http.HttpCallBackList;
import com.calmenia.biblevip.http.HttpConnect;
import com.calmenia.biblevip.http.UserRequestHelper;
import com.calmenia.biblevip.read.HorReadActivity;
import com.calmenia.biblevip.read.VerReadActivity;
import com.calmenia.biblevip.read.VoiceReadActivity;
import com.calmenia.biblevip.read.VoiceReadService;
import com.calmenia.biblevip.read.VoiceService;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.AppManager;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FileUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.Z7ExtractFile;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.ExchangeMessageDao;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.CarouselItemsDto;
import com.calmenia.httplib.dto.DailyVerseDto;
import com.calmenia.httplib.dto.ExchangeMessageDto;
import com.calmenia.httplib.dto.ExchangeVersionDto;
import com.calmenia.httplib.dto.PayDto;
import com.calmenia.httplib.dto.VoiceListItemDto;
import com.calmenia.httplib.resp.CommonStringResponse;
import com.calmenia.httplib.resp.ExchangeMessageResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.io.File;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MainActivity extends BaseTranslateActivity {

    @ViewInject(R.id.tab_home)
    public LinearLayout homeTab;
    @ViewInject(R.id.tab_function)
    public LinearLayout functionTab;
    @ViewInject(R.id.home_icon)
    public ImageView homeIcon;
    @ViewInject(R.id.notice_show)
    public ImageView noticeShow;
    @ViewInject(R.id.tab_container)
    public LinearLayout tabContainer;
    @ViewInject(R.id.tab_home_text)
    public TextView homeTabText;
    @ViewInject(R.id.layout_body_bg)
    public LinearLayout bodyBgLayout;

    public View noGoogleGap;
    public TextView qqLoginText;

    public int selectedTab;
    public MineFragment mineFragment;


    public int clickCount;
    public int clickCountTwo;
    public boolean flagEnabled;

    public HighLightDao highLightDao;
    public BibleReadDao bibleReadDao;

    public PayDto payDto;
    public Gson gson;
    public MainActivity hostActivity;
    public boolean compactLayout = false;
    public boolean inMultiWindow = false;
    public int bridgeType = -1;
    public MyConnection myConnection;
    public VoiceService.MyBinder voiceBinder;
    public VoiceReadService.MyBinder voiceReadBinder;
    public VoiceConnection voiceConnection;
    public String logTag;
    public boolean floatInitialized;
    public long lastPlanOpenTime;

    public final void updateUnReadState() {
        if (clickCount == 5) {
            if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                clickCountTwo = ExchangeMessageDao.getInstance(MainActivity.this).getAllUnReadNum(PersonPre.getUserID()).getUnRead();
            } else {
                clickCountTwo = 0;
            }
            clickCount = 0;
            mineFragment.refreshUnread();
            if (clickCountTwo > 0)
                noticeShow.setVisibility(View.VISIBLE);
        }
    }

    public final void loadCarousel() {
        new HttpConnect(this, false)
                .requestList(new UserRequestHelper().getCarouselParams(),
                        new HttpCallBackList<CarouselItemsDto>(CarouselItemsDto.class) {
                            @Override
                            public void onDataReceived(String flag, List<CarouselItemsDto> responseData) {
                                getFunctionFragment(MainActivity.this).setCarouselData(responseData);
                            }
                        });
    }

    public final void fetchCdnHost() {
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
                        updateLongBoolean(MainActivity.this, idx, responseData.getData().size() >= 50);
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
                                Z7ExtractFile.extractFile(getMainActivity(MainActivity.this), file.getPath(), AppConstants.downloadHomeHtml);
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
        Intent widgetIntent = new Intent(this, PlanWordWidget.class);
        widgetIntent.setAction("plan_widget_update");
        sendBroadcast(widgetIntent);
    }

    public final void openPlanFromIntent(){
        if (!(getIntent().getStringExtra("daily") == null ||
                !"open".equals(getIntent().getStringExtra("daily")))) {
            if (!TextUtils.isEmpty(PersonPre.getFunctionDailyWord())) {
                try {
                    HomeShareActivity.startShare(this, false,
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
                PlanCenterActivity.start(this);
            } else {
                PlanCenterActivity.startWithPlan(this, type);
            }
        } else if (!TextUtils.isEmpty(getIntent().getAction())
                && getIntent().getAction().startsWith("open_plan")) {
            if (System.currentTimeMillis() - lastPlanOpenTime < 3500) {
                return;
            }
            lastPlanOpenTime = System.currentTimeMillis();
            String type = getIntent().getAction().replace("open_plan", "");
            if (type.equals("only")) {
                PlanCenterActivity.start(this);
            } else {
                PlanCenterActivity.startWithPlan(this, type);
            }
        }
    }

    public final void bindVoiceService() {
        if (voiceBinder != null) return;
        Intent intent = new Intent(this, VoiceService.class);
        if (Build.VERSION.SDK_INT >= 26)
            startForegroundService(intent);
        else
            startService(intent);
        bindService(intent, myConnection, Context.BIND_AUTO_CREATE);
    }

    public final void bindVoiceReadService() {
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
        PersonPre.saveReadingVoiceId(voiceListItemDto.getId());
        openVoiceRead(voiceListItemDto,book,chapter,-1,-1);
    }

    public final String getChapterTitle(int chapter) {
        return chapter == 0? getString(R.string.introduce) :getString(R.string.chapter_name, chapter);
    }

    public boolean isPayVisible() {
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
        if (bibleReadDao == null) {
            bibleReadDao = new BibleReadDao();
        }
        return bibleReadDao;
    }

    public void installApk(File file) {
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

    public void openVoiceRead(VoiceListItemDto voiceListItemDto, int book, int chapter, long position, int mode) {
        // 有跟读数据但本地版本过旧或文件缺失时先下载
        if (voiceListItemDto.getHasPeo() == 1 && (PersonPre.getVoiceDataVersion(voiceListItemDto.getAid()) < voiceListItemDto.getVersion()
                || !FileUtil.fileExit(DownloadUtils.downVoiceFollow + "/" + voiceListItemDto.getAid() + ".db"))) {
            downloadVoiceFollow(voiceListItemDto, book, chapter);
            return;
        }
        if (!new File(DownloadUtils.cacheTextSave + "/" + voiceListItemDto.getId() + "_catalog.json").exists() && voiceListItemDto.getHasPeo() > 0) {
            downloadVoiceCatalog(voiceListItemDto, book, chapter);
            return;
        }
        if (position == -1L) {
            if (voiceListItemDto.getAname().equals(getString(R.string.alto_play))) {
                VoiceReadActivity.startFrom(this, voiceListItemDto, book, chapter, 0L, 2);
            } else {
                VoiceReadActivity.start(this, voiceListItemDto, book, chapter);
            }
        } else {
            VoiceReadActivity.startFrom(this, voiceListItemDto, book, chapter, position, mode);
        }
        enterPendingLeftAnim();
    }

    public void confirmSyncLocalData() {
        if (!highLightDao.hasLabel() && !highLightDao.hasNote() && !highLightDao.hasHigh()) {
            handleLocalData(false);
        } else {
            DialogHelper.showDialog(this, getString(R.string.you_have_high_set),
                    getString(R.string.s_data), getString(R.string.n_s_data),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onSyncChoice(MainActivity.this, true);
                            dialog.dismiss();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onSyncChoice(MainActivity.this, false);
                            dialog.dismiss();
                        }
                    });
        }
    }

    public final void initData() {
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
        setIntent(new Intent());
        for (; i < array.length(); i++) {
            try {
                if ((String) array.getJSONObject(i).get("path") != null) {
                    handlePushData(array.getJSONObject(i).toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
