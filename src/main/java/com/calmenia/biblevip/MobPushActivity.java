/*
 * Routes taps on MobPush notifications to screens in the app. onCreate and onNewIntent both call
 * initData, which turns the current intent into a JSON array of payloads and passes each element
 * that has a "path" to handlePushPayload. handlePushPayload starts the main screen, then switches
 * on path. Each case opens a screen directly, looks up an item cached in preferences, or sends a
 * request whose callback opens the screen. The activity then finishes, so screens opened from
 * network callbacks are started after finish has already been called, using hostActivity or
 * MobPushActivity.this as the context.
 */
package com.calmenia.biblevip;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mob.pushsdk.MobPush;
import com.mob.pushsdk.MobPushUtils;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupIntroduceActivity;
import com.calmenia.biblevip.function.plan.activity.MyPlanUpActivity;
import com.calmenia.biblevip.function.plan.activity.PlanCenterActivity;
import com.calmenia.biblevip.home.activity.HomeShareActivity;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.mine.PayActivity;
import com.calmenia.biblevip.mine.feedback.MyFeedbackActivity;
import com.calmenia.biblevip.mine.identification.IdentificationActivity;
import com.calmenia.biblevip.mine.message.MessageCenterActivity;
import com.calmenia.biblevip.mine.resource.AnnotationDetailActivity;
import com.calmenia.biblevip.mine.resource.TranslateDetailActivity;
import com.calmenia.biblevip.read.VoiceDetailIntroActivity;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.video.activity.VideoDetailActivity;
import com.calmenia.httplib.api.MainApi;
import com.calmenia.httplib.base.BaseApi;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleStudyGroupDto;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.DailyVerseDto;
import com.calmenia.httplib.dto.MyPlanDto;
import com.calmenia.httplib.dto.PayDto;
import com.calmenia.httplib.dto.VoiceListItemDto;
import com.calmenia.httplib.dto.bible.BibleAnnotationDto;
import com.calmenia.httplib.dto.video.SeriesDetailDto;
import com.calmenia.httplib.resp.BibleStudyGroupResponse;
import com.calmenia.httplib.resp.MyPlanResponse;
import com.calmenia.httplib.resp.PayResponse;
import com.calmenia.httplib.resp.VideoCommonResponse;
import com.calmenia.httplib.resp.VoiceListResponse;
import com.calmenia.httplib.utils.URLPre;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.xutils.http.RequestParams;

/**
 * 使用MobPush SDK进行推送
 * 通过data标签下的字段内容定义跳转
 */
public class MobPushActivity extends AppCompatActivity {

    /**
     * Bound in initViews; no other code here reads or writes it.
     */
    public TextView tvTitle;
    /**
     * Set to this in onCreate so that the anonymous HTTP callbacks below have the activity as
     * their launch context.
     */
    public Activity hostActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mob_push);
        hostActivity = this;

        //设置推送通知点击事件为不打开APP主界面
        MobPush.setClickNotificationToLaunchMainActivity(false);

        initViews();
        initListeners();

        //点击截获跳转意图，按需进行处理
        initData();
    }

    public final void initViews() {
        tvTitle = findViewById(R.id.tv);
    }

    public final void initListeners() {
    }

    @Override
    public void onNewIntent(Intent intent) {
        // setIntent makes the new tap's intent the one that initData reads through getIntent;
        // without it, a reused activity would parse the intent that first created it.
        super.onNewIntent(intent);
        setIntent(intent);
        initData();
    }

    public final void initData() {
        Intent intent = getIntent();
        Uri uri = intent.getData();
        // Prints the whole intent as an intent-scheme URI to standard output.
        System.out.println("MobPush linkone intent---"+intent.toUri(Intent.URI_INTENT_SCHEME));
        if (uri != null) {
            String scheme = " scheme:" + uri.getScheme() + "\n";
            String host = " host:" + uri.getHost() + "\n";
            String port = " port:" + uri.getPort() + "\n";
            String query = " query:" + uri.getQuery() + "\n";
        }
        // MobPushUtils extracts the push data carried by the intent as a JSON array of objects,
        // one per payload.
        JSONArray jsonArray = MobPushUtils.parseSchemePluginPushIntent(getIntent());
        // Replaces the handled intent with an empty one, so a later initData call reads an intent
        // with no push data instead of routing the same payload twice.
        setIntent(new Intent());

            // If "path" is absent, org.json's get throws JSONException, which is caught per
            // element so the loop goes on to the next one. A kept element is serialized back to a
            // string and parsed again with fastjson in handlePushPayload.
            for (int i=0;i<jsonArray.length();i++)
                try {
                    org.json.JSONObject object =  jsonArray.getJSONObject(i);
                    String data = (String) object.get("path");
                    if (data != null) {
                        handlePushPayload(jsonArray.getJSONObject(i).toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
    }

    /**
     * 进行跳转的业务代码
     */
    public void handlePushPayload(String payload) {
        // Runs for every payload before the switch, so each route starts after the main screen has
        // been launched; the home and new_version cases start it once more.
        MainActivity.start(this);
        JSONObject jsonObject = JSON.parseObject(payload);
        String path = null;
        String id = null;
        // fastjson's getString yields null for a missing key, so id may be null here and later
        // cases must cope with it.
        try {
            path = jsonObject.getString("path");
            id = jsonObject.getString("id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A payload without a path opens only the main screen started above.
        if (path == null) {
            finish();
            return;
        }
        // A path with no matching case falls through to the finish call after the switch.
        switch (path) {
            case "new_bible":
                // new_bible: deserializes the cached bible-version list from preferences. The
                // first item whose id equals the payload id is stored in the DataMessenger under
                // "BibleAnnotationDto", and the translation detail screen is opened. The
                // new_exegesis case uses the same key.
                List<BibleV2ItemDto> allItems = Tools.getJson2ArrayList(PersonPre.getAllBibleV2ListJson(), new TypeToken<List<BibleV2ItemDto>>() {
                }.getType());
                for (BibleV2ItemDto item : allItems) {
                    if (id.equals(item.getId())) {
                        MyApp.getDataMessenger().putData("BibleAnnotationDto", item);
                        startActivity(new Intent(this, TranslateDetailActivity.class));
                        break;
                    }
                }
                break;
            case "tithes":
                // tithes: requests the payment entrance data. Only a successful response whose
                // shows value is 1 is cached as JSON and opens PayActivity. Errors and failures
                // are ignored, so nothing opens.
                UserHttpHelper.getInstace(this).getDentrance("wdsj_android", NumSetUtils.ticket(), new BaseHttpCallBack<PayResponse>(PayResponse.class, this) {
                    @Override
                    public void onStarted() {
                        // The progress flag is cleared before super.onStarted() runs, so it is
                        // already false when the base handler starts. The other callbacks here use
                        // the same order.
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                    }

                    @Override
                    public void onResultSuccess(Object object, PayResponse data) {
                        if (data.getData() != null && data.getData().getShows() == 1) {
                            PersonPre.savePayData(new Gson().toJson(data.getData()));
                            PayDto payDto = data.getData();
                            PayActivity.launch(hostActivity, payDto);
                        }
                    }

                    @Override
                    public void onResultFail(Object object, PayResponse data) {
                    }
                });
                break;
            case "home":
                MainActivity.start(this);
                break;
            case "feedback":
                MyFeedbackActivity.launch(this);
                break;
            case "new_audio":
                // id is assigned inside the try block and so is not effectively final; the
                // anonymous callback needs this final copy.
                String finalId = id;
                // new_audio: fetches the voice list and, on success, opens the entry matching
                // finalId through openVoiceDetail. A null data field opens nothing.
                UserHttpHelper.getInstace(this).getVoiceList(-1L, new BaseHttpCallBack<VoiceListResponse>(VoiceListResponse.class, this) {
                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                    }

                    @Override
                    public void onResultSuccess(Object object, VoiceListResponse data) {
                        if (data.getData() != null) {
                            openVoiceDetail(MobPushActivity.this, data.getData().getItem(), finalId);
                        }
                    }

                    @Override
                    public void onResultFail(Object object, VoiceListResponse data) {
                    }
                });
                break;
            case "new_exegesis":
                // new_exegesis: same lookup as new_bible, but it uses the cached annotation list
                // and compares with item.getId() as the receiver of equals.
                List<BibleAnnotationDto> allExegesis = Tools.getJson2ArrayList(PersonPre.getllBibleAnnotationList(), new TypeToken<List<BibleAnnotationDto>>() {
                }.getType());
                for (BibleAnnotationDto item : allExegesis) {
                    if (item.getId().equals(id)) {
                        MyApp.getDataMessenger().putData("BibleAnnotationDto", item);
                        startActivity(new Intent(this, AnnotationDetailActivity.class));
                        break;
                    }
                }
                break;
            case "new_video":
                // new_video: builds a request to the video-series endpoint with target "0" and the
                // id as a long. The id must be a decimal string, because Long.parseLong throws on
                // null or non-numeric text.
                RequestParams requestParams = UserHttpHelper.getInstace(this).getRequestParams(BaseApi.getDomain() + MainApi.getVideoSeries);
                requestParams.addParameter("target", "0");
                requestParams.addParameter("id", Long.parseLong(id));
                UserHttpHelper.getInstace(this).get(requestParams, new BaseHttpCallBack(this) {
                    @Override
                    public void onResultError(String data) {
                        super.onResultError(data);
                    }

                    @Override
                    public void onResultSuccess(String data) {
                        super.onResultSuccess(data);
                        // The TypeToken keeps the nested generic type, so Gson builds
                        // SeriesDetailDto elements rather than maps. Only the first series in the
                        // list is opened, and an empty list opens nothing.
                        Type listType = new TypeToken<VideoCommonResponse<List<SeriesDetailDto>>>() {
                        }.getType();
                        VideoCommonResponse<List<SeriesDetailDto>> dto2 = new Gson().fromJson(data, listType);
                        List<SeriesDetailDto> fromJson = dto2.getData();
                        List<SeriesDetailDto> dtoList2 = new ArrayList<>();
                        dtoList2.addAll(fromJson);
                        if (!dtoList2.isEmpty()) {
                            VideoDetailActivity.startWithSeries(hostActivity, dtoList2.get(0));
                        }
                    }
                });
                break;
            case "new_version":
                MainActivity.start(this);
                break;
            case "daily_bible":
                // daily_bible: opens the share screen only when a daily-verse JSON is cached. A
                // parse or launch exception is caught and printed, leaving just the main screen.
                if (!TextUtils.isEmpty(PersonPre.getFunctionDailyWord())) {
                    try {
                        HomeShareActivity.startDailyVerse(this, false, new Gson().fromJson(PersonPre.getFunctionDailyWord(), DailyVerseDto.class), "3");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case "plan":
                // plan: with no id the plan center opens. With an id, a request is sent only when
                // a user id is stored; otherwise nothing beyond the main screen opens.
                if (TextUtils.isEmpty(id)) {
                    //如果没有填，进入计划推荐列表
                    PlanCenterActivity.launch(this);
                } else {
                    if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                        // Effectively final copy of id for use inside the callback.
                        String finalId1 = id;
                        UserHttpHelper.getInstace(hostActivity).findMyPlan(PersonPre.getUserID(), PersonPre.getUserToken(), PersonPre.getLastGetPlanTime(), new BaseHttpCallBack<MyPlanResponse>(MyPlanResponse.class, hostActivity) {
                            @Override
                            public void onStarted() {
                                setShowProgress(false);
                                super.onStarted();
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                super.onError(ex, isOnCallback);
                            }

                            @Override
                            public void onResultSuccess(Object objType, MyPlanResponse data) {
                                List<MyPlanDto> planDtoList = data.getData();
                                // There is no break, so every plan whose planid equals the id
                                // opens its own MyPlanUpActivity; if two plans match, two screens
                                // start.
                                for (MyPlanDto planDto : planDtoList) {
                                    if (finalId1.equals(planDto.getPlanid())) {
                                        MyPlanUpActivity.start(hostActivity, planDto);
                                    }
                                }
                            }
                        });
                    }
                }
                break;
            case "ca_pass":
                Intent intentCa = new Intent(this, IdentificationActivity.class);
                // Starts identification with request code 1040.
                startActivityForResult(intentCa, 1040);
                break;
            case "links":
                // links: the payload id is passed as the web target, with false as the second
                // flag.
                PublicWebActivity.startWithHasDown(this,id,false);
                break;
            case "update_host":
                // update_host: stores the payload id through URLPre.saveOtherHost and opens no
                // screen of its own.
                URLPre.saveOtherHost(id);
                break;
            case "study_group":
                // study_group: with no id the group list opens. With an id and a stored user id,
                // the group details are fetched.
                if (TextUtils.isEmpty(id)) {
                    BibleStudyGroupActivity.launch(this);
                } else {
                    if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                        UserHttpHelper.getInstace(hostActivity).getBibleStudyGroupDes(PersonPre.getUserID(), id, new BaseHttpCallBack<BibleStudyGroupResponse>(BibleStudyGroupResponse.class, hostActivity) {

                            @Override
                            public void onStarted() {
                                setShowProgress(false);
                                super.onStarted();
                            }

                            @Override
                            public void onResultSuccess(Object objType, BibleStudyGroupResponse data) {
                                try {
                                    // A null group ends the callback without opening anything.
                                    // Otherwise the group and flag 2 are placed in the
                                    // DataMessenger before the introduce screen starts.
                                    BibleStudyGroupDto dto = data.getData();
                                    if (dto == null)
                                        return;
                                    MyApp.getDataMessenger().putData("BibleStudyGroupDto", dto);
                                    MyApp.getDataMessenger().putData("flag", 2);
                                    Intent intent = new Intent(hostActivity, BibleStudyGroupIntroduceActivity.class);
                                    MobPushActivity.this.startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                }
                break;
            case "notice":
                // notice: opens the message center, passing 0.
                MessageCenterActivity.start2(this, 0);
                break;
        }
        // Called for every path, including those still waiting on a request, so this activity
        // never stays on screen after dispatching.
        finish();
    }

    /**
     * Static entry used by the new_audio callback; it forwards to the instance method on the given
     * activity.
     */
    public static void openVoiceDetail(MobPushActivity activity, List<VoiceListItemDto> data, String id) {
        activity.openMatchingVoice(data, id);
    }

    public final void openMatchingVoice(List<VoiceListItemDto> data, String id) {

        // id is the receiver of equals, so it must not be null. There is no break, so every voice
        // with that id opens a detail screen, and no match opens none.
        for (VoiceListItemDto voice : data) {
            if (id.equals(voice.getId())) {
                VoiceDetailIntroActivity.start(MobPushActivity.this, voice);
            }
        }
    }
}
