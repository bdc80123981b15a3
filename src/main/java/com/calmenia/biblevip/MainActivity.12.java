package com.calmenia.biblevip;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.base.BaseTranslateActivity;
import com.calmenia.biblevip.data.entity.HostResetEntity;
import com.calmenia.biblevip.fragment.ExchangeFragment;
import com.calmenia.biblevip.fragment.MineFragment;
import com.calmenia.biblevip.fragment.VoicePlayFragment;
import com.calmenia.biblevip.http.HttpCallBackBean;
import com.calmenia.biblevip.http.HttpCallBase;
import com.calmenia.biblevip.http.HttpConnect;
import com.calmenia.biblevip.http.UserRequestHelper;
import com.calmenia.biblevip.login.AccountBindingActivity;
import com.calmenia.biblevip.read.VoiceReadActivity;
import com.calmenia.biblevip.read.VoiceReadService;
import com.calmenia.biblevip.read.VoiceService;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DeviceUuidFactory;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.Z7ExtractFile;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.ExchangeMessageDao;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.httplib.api.MainApi;
import com.calmenia.httplib.base.BaseApi;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.AppVersionDto;
import com.calmenia.httplib.dto.ExchangeMessageDto;
import com.calmenia.httplib.dto.PayDto;
import com.calmenia.httplib.dto.SystemNoticeItemV2Dto;
import com.calmenia.httplib.dto.ThirdRegisterDto;
import com.calmenia.httplib.dto.VoiceListItemDto;
import com.calmenia.httplib.dto.loginV2.UserIdTokenDto;
import com.calmenia.httplib.resp.BibleShareQrResponse;
import com.calmenia.httplib.resp.CommonStringResponse;
import com.calmenia.httplib.resp.ExchangeMessageResponse;
import com.calmenia.httplib.resp.IdeaAuditResponse;
import com.calmenia.httplib.resp.VideoCommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MainActivity extends BaseTranslateActivity {

    @ViewInject(R.id.tab_video)
    public LinearLayout videoTab;


    @ViewInject(R.id.tab_home)
    public LinearLayout homeTab;
    @ViewInject(R.id.tab_home_text)
    public TextView homeTabText;
    @ViewInject(R.id.tab_container1)
    public LinearLayout tabContainerSecond;
    @ViewInject(R.id.tab_container)
    public LinearLayout tabContainer;

    @ViewInject(R.id.slide_img)
    public ImageView slideImage;
    @ViewInject(R.id.layout_pay)
    public ScrollView payLayout;
    @ViewInject(R.id.layout_body_bg)
    public LinearLayout bodyBgLayout;


    @ViewInject(R.id.home_icon)
    public ImageView homeIcon;


    public Handler handler = new Handler();
    public boolean homeVisible = true;


    public MineFragment mineFragment;


    public VoicePlayFragment voicePlayFragment;

    public ExchangeFragment exchangeFragment;


    public boolean isInitDone = false;

    public AppVersionDto appVersion;
    public AlertDialog alertDialog2;
    public String apkVersionName;
    public ProgressDialog downloadProgressDialog;
    public VoiceService.MyBinder voiceBinder;
    public VoiceReadService.MyBinder voiceReadBinder;
    public TextView noticeText;


    public PayDto payDto;
    public List<SystemNoticeItemV2Dto> noticeItems;


    public Map<String, VoiceListItemDto> voiceListMap = new HashMap<>();
    public int floatWindowX, mainTabIndex;

    public boolean inMultiWindow = false;
    public boolean flagEnabled;
    public AlertDialog updateDialog;
    public ProgressDialog downloadDialog;
    public BibleReadDao bibleReadDao;
    public HighLightDao highLightDao;

    public boolean isLoadingData;
    public long lastPlanOpenTime;
    public boolean isExchangeNoticeOpen;
    public String logTag;

    public final void getHostReset() {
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
                        PersonPre.saveHostResetJson(getGson(MainActivity.this).toJson(dto));
                    }
                }
            });
        } catch (Throwable throwable) {
            Log.e(logTag, "getHostReset: ", throwable);
        }
    }

    public final void getIdeaNoWord() {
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
                nextClickCount(MainActivity.this);
                refreshExchangeNotice(MainActivity.this);
            }

            @Override
            public void onResultFail(Object tag, ExchangeMessageResponse data) {
            }
        });
    }

    public long getTotalReadTime() {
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
        try {
            HttpConnect httpConnect = new HttpConnect(this, false);
            UserRequestHelper helper = new UserRequestHelper();
            String userId = PersonPre.getUserID();
            httpConnect.enqueue(helper.buildDonateEntranceRequest("wdsj_android", NumSetUtils.ticket(), userId), new HttpCallBase() {


                @Override
                public void onResult(String tag, String content) {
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

                                PersonPre.savePayData(getGson(MainActivity.this).toJson(dto));
                                setPayDto(MainActivity.this, dto);
                                getMineFragment(MainActivity.this).updatePayVisibility();
                                getOtherHomeFragment(MainActivity.this).setPayDto(payDtoOf(MainActivity.this));
                                boolean isNeedPay = isPayVisible();
                                boolean isStype = payDtoOf(MainActivity.this).getStype() != 2;
                                boolean isTime = DateStampUtils.isDiffDay(PersonPre.getPayCloseDate(), System.currentTimeMillis());
                                boolean isDay = Tools.getNoeEpochDay() - Math.abs(PersonPre.getPayDismissDay()) > 7L;
                                Log.e("test", "isNeedPay:" + isNeedPay + ",isStype:" + isStype + ",isTime:" + isTime + ",isDay:" + isDay);
                                if (isNeedPay && isStype && isTime && isDay) {

                                    GlideHelper.showFunctionItemImg(dto.getImg(), getMiniPlayIcon(MainActivity.this));

                                    getFragmentContainer(MainActivity.this).setVisibility(View.VISIBLE);
                                    payLayout.setVisibility(View.VISIBLE);
                                } else {
                                    if (DateStampUtils.absDayTime() != PersonPre.getDailyDate()) {
                                        loadDailyWord();
                                    } else if (!PersonPre.getHomeFirst()) {
                                        isLoading(MainActivity.this);
                                    }
                                    onPayCheckDone(MainActivity.this);
                                }
                            } else {
                                onPayCheckDone(MainActivity.this);
                                if (!PersonPre.getHomeFirst()) {
                                    isLoading(MainActivity.this);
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
                            onPayCheckDone(MainActivity.this);
                            if (DateStampUtils.absDayTime() != PersonPre.getDailyDate()) { //检查每日一句
                                loadDailyWord();
                            } else if (!PersonPre.getHomeFirst()) {
                                isLoading(MainActivity.this);
                            }
                        }
                    });

                }
            });
        } catch (Exception e) {

        }
    }

    public final void getShareQrCode() {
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
                handleDownloadedFile(MainActivity.this, result);
                getOtherHomeFragment(MainActivity.this).setPayDto(null);
                ZBCache.setIsInDown(false);
                setExchangeNoticeShown(MainActivity.this, true);
                getMineFragment(MainActivity.this).updateLayoutUpdateVisibility();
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
                    downloadDialog.setProgress((int) (current * 100 / total));
                }
            }
        });
    }

    public VoiceReadService.MyBinder getVoiceReadBinder() {
        return voiceReadBinder;
    }

    public final void downloadVoicePack(VoiceListItemDto m, int book, int chapter) {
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
                    Z7ExtractFile.extractFile(getMainActivity(MainActivity.this), result.getPath(), DownloadUtils.downVoiceFollow);
                    PersonPre.saveVoiceDataVersion(m.getAid(), m.getVersion());

                    getProgressDialog(MainActivity.this).dismiss();
                    DownloadUtils.deleteFile(result.getPath());
                    String catalogJsonPath = DownloadUtils.cacheTextSave + "/" + m.getId() + "_catalog.json";
                    File file = new File(catalogJsonPath);
                    if (!file.exists()) {
                        downloadVoiceCatalog(MainActivity.this, m, book, chapter);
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
                if (getProgressDialog(MainActivity.this).isShowing()) {
                    getProgressDialog(MainActivity.this).dismiss();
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
                getProgressDialog(MainActivity.this).setProgress((int) (current * 100 / total));
            }
        });
    }

    public final void loadImportNotice() {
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
                nextClickCount(MainActivity.this);
                refreshExchangeNotice(MainActivity.this);
            }

            @Override
            public void onResultFail(Object tag, ExchangeMessageResponse data) {

            }
        });
    }


    public final void loginThird(ThirdRegisterDto dto) {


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
                BaseResponse baseResponse = getGson(MainActivity.this).fromJson(jsonMsg, BaseResponse.class);

            }

            @Override
            public void onResultSuccess(String msg) {
                super.onResultSuccess(msg);
                Log.e(getLogTag(MainActivity.this), "onResultSuccess: " + msg);
                BaseResponse baseResponse = getGson(MainActivity.this).fromJson(msg, BaseResponse.class);

                if (baseResponse.getCode() == 200) {
                    Type type = new TypeToken<VideoCommonResponse<UserIdTokenDto>>() {
                    }.getType();
                    VideoCommonResponse<UserIdTokenDto> userIdTokenDtoVideoCommonResponse = getGson(MainActivity.this).fromJson(msg, type);
                    if (userIdTokenDtoVideoCommonResponse.getData() != null) {
                        loginWithToken(MainActivity.this, userIdTokenDtoVideoCommonResponse.getData().getUserId(), userIdTokenDtoVideoCommonResponse.getData().getToken());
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
}
