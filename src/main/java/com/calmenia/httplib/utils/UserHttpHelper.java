/*
 * Builds the app's HTTP requests and sends them to its backend. Each public method gets a
 * RequestParams from the inherited getRequestParams, adds form fields, and passes it with the
 * caller's callback to the inherited get or post of BaseHelper. Most URLs are BaseApi.getDomain()
 * plus a path constant from MainApi. Donation and payment calls use BaseApi.getDonateHost(), and a
 * few calls go to fixed mirror or WeChat URLs. One shared instance comes from getInstace and keeps
 * the Context it was created with, which getOs reads. Optional arguments follow a sentinel rule: a
 * -1 number or an empty or null string leaves that field out of the request.
 */
package com.calmenia.httplib.utils;

import static android.content.ContentValues.TAG;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.calmenia.httplib.api.MainApi;
import com.calmenia.httplib.base.BaseApi;
import com.calmenia.httplib.base.BaseHelper;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.CountryCityResponse;
import com.calmenia.httplib.dto.LocationDto;
import com.calmenia.httplib.dto.NewBileStudyGroupParams;
import com.calmenia.httplib.dto.ReciteArrayResponse;
import com.calmenia.httplib.resp.AliPayResponse;
import com.calmenia.httplib.resp.AnswerResponse;
import com.calmenia.httplib.resp.AppVersionResponse;
import com.calmenia.httplib.resp.AttentionResponse;
import com.calmenia.httplib.resp.AudioCarouselResponse;
import com.calmenia.httplib.resp.BibleAnnotationResponse;
import com.calmenia.httplib.resp.BibleBookResponse;
import com.calmenia.httplib.resp.BibleNoteResponse;
import com.calmenia.httplib.resp.BibleShareQrResponse;
import com.calmenia.httplib.resp.BibleStudyGroupAppleIdeasResponse;
import com.calmenia.httplib.resp.BibleStudyGroupCheckinCountResponse;
import com.calmenia.httplib.resp.BibleStudyGroupCheckinIdeasResponse;
import com.calmenia.httplib.resp.BibleStudyGroupCheckinResponse;
import com.calmenia.httplib.resp.BibleStudyGroupDailyTopicResponse;
import com.calmenia.httplib.resp.BibleStudyGroupDatacountResponse;
import com.calmenia.httplib.resp.BibleStudyGroupIdeasCommentResponse;
import com.calmenia.httplib.resp.BibleStudyGroupMembersResponse;
import com.calmenia.httplib.resp.BibleStudyGroupRankResponse;
import com.calmenia.httplib.resp.BibleStudyGroupResponse;
import com.calmenia.httplib.resp.BibleStudyGroupTodayTopicResponse;
import com.calmenia.httplib.resp.BibleStudyMemberResponse;
import com.calmenia.httplib.resp.BileStudyCalendarResponse;
import com.calmenia.httplib.resp.BileStudyFindDailyTopicResponse;
import com.calmenia.httplib.resp.BookResponse;
import com.calmenia.httplib.resp.CardDataResponse;
import com.calmenia.httplib.resp.CommonLongResponse;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.CommonStringArryResponse;
import com.calmenia.httplib.resp.CommonStringResponse;
import com.calmenia.httplib.resp.DailyVerseResponse;
import com.calmenia.httplib.resp.DailyWordHistoryResponse;
import com.calmenia.httplib.resp.DailyWordResponse;
import com.calmenia.httplib.resp.DailyWordTypesResponse;
import com.calmenia.httplib.resp.ExchangeIndexResponse;
import com.calmenia.httplib.resp.ExchangeMessageResponse;
import com.calmenia.httplib.resp.ExchangeVersionResponse;
import com.calmenia.httplib.resp.FeedbackResponse;
import com.calmenia.httplib.resp.FindCarouselResponse;
import com.calmenia.httplib.resp.FindHostsResponse;
import com.calmenia.httplib.resp.FocusResponse;
import com.calmenia.httplib.resp.GalleryResponse;
import com.calmenia.httplib.resp.GalleryTagResponse;
import com.calmenia.httplib.resp.IdeaAuditResponse;
import com.calmenia.httplib.resp.IdeaCommunicateResponse;
import com.calmenia.httplib.resp.IdeaDetailResponse;
import com.calmenia.httplib.resp.IdeaNumResponse;
import com.calmenia.httplib.resp.IdeaReplyResponse;
import com.calmenia.httplib.resp.IdeaResponse;
import com.calmenia.httplib.resp.IdeaWonderResponse;
import com.calmenia.httplib.resp.IdentifyResponse;
import com.calmenia.httplib.resp.IgnoreResponse;
import com.calmenia.httplib.resp.LabelResponse;
import com.calmenia.httplib.resp.LoginResponse;
import com.calmenia.httplib.resp.MarkNameResponse;
import com.calmenia.httplib.resp.MyBileStudyGroupFindUserjoinResponse;
import com.calmenia.httplib.resp.MyBileStudyGroupResponse;
import com.calmenia.httplib.resp.MyCollectResponse;
import com.calmenia.httplib.resp.MyIdeaListResponse;
import com.calmenia.httplib.resp.MyIdeaResponse;
import com.calmenia.httplib.resp.MyPlanResponse;
import com.calmenia.httplib.resp.MyRecommendResponse;
import com.calmenia.httplib.resp.OssResponse;
import com.calmenia.httplib.resp.PageAllNumResponse;
import com.calmenia.httplib.resp.PayBackResponse;
import com.calmenia.httplib.resp.PayLinkResponse;
import com.calmenia.httplib.resp.PayResponse;
import com.calmenia.httplib.resp.PayVipResponse;
import com.calmenia.httplib.resp.PlanCollectResponse;
import com.calmenia.httplib.resp.PlanDataResponse;
import com.calmenia.httplib.resp.PlanSortResponse;
import com.calmenia.httplib.resp.PlanSquareResponse;
import com.calmenia.httplib.resp.PrayDataResponse;
import com.calmenia.httplib.resp.PrayDiscussResponse;
import com.calmenia.httplib.resp.PrayReplyResponse;
import com.calmenia.httplib.resp.PrayResponse;
import com.calmenia.httplib.resp.QuestionDiscussResponse;
import com.calmenia.httplib.resp.QuestionResponse;
import com.calmenia.httplib.resp.ReadCountResponse;
import com.calmenia.httplib.resp.RecommendResponse;
import com.calmenia.httplib.resp.RecommendedAppsResponse;
import com.calmenia.httplib.resp.ReferenceResponse;
import com.calmenia.httplib.resp.ScheduleSpuareResponse;
import com.calmenia.httplib.resp.SearchHotResponse;
import com.calmenia.httplib.resp.ServiceCheckResponse;
import com.calmenia.httplib.resp.SpareHostResponse;
import com.calmenia.httplib.resp.StudyBookResponse;
import com.calmenia.httplib.resp.StudyNoteResponse;
import com.calmenia.httplib.resp.SystemNoticeResponse;
import com.calmenia.httplib.resp.SystemNoticeV2Response;
import com.calmenia.httplib.resp.VerseVoiceResponse;
import com.calmenia.httplib.resp.VideoImgResponse;
import com.calmenia.httplib.resp.VoiceCatalogResponse;
import com.calmenia.httplib.resp.VoiceListResponse;
import com.calmenia.httplib.resp.WeChatPayResponse;
import com.calmenia.httplib.resp.bibleStudy.BibleStudyGroupSquareResponse;
import com.calmenia.httplib.resp.function.DiscoverSpiritualVideosResponse;
import com.calmenia.httplib.resp.function.ZanMeiShiAdResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.http.body.UrlEncodedParamsBody;

/**
 * The class keeps no per-request state. Each method fills its RequestParams in a local variable,
 * so calls don't share or leak fields into one another. The only instance state is the Context
 * stored at construction, which getOs reads and getContext returns. Responses come back only
 * through the callback passed in, because every request method returns void.
 */
public class UserHttpHelper extends BaseHelper {

    /**
     * The single shared instance. It stays null until getInstace first creates it, and nothing in
     * this class clears it again, so the same helper and its stored Context serve every caller for
     * the rest of the process.
     */
    private static UserHttpHelper INSTANCE;
    /**
     * The Context set at construction and never replaced. getOs asks FileUtil.isPad about it, and
     * getContext hands it to callers. A Context passed to a later getInstace call never reaches
     * this field.
     */
    private Context context;

    /**
     * Private, so instances are made only through getInstace. It only stores the Context and sends
     * no request.
     */
    private UserHttpHelper(Context context) {
        this.context = context;
    }

    /**
     * A new instance is created only while INSTANCE is null. Once it exists, the Context argument
     * of later calls is not used, and the helper keeps working with the one it was built with.
     */
    public static UserHttpHelper getInstace(Context context) {
        if (INSTANCE == null) {
            synchronized ((UserHttpHelper.class)) {
                INSTANCE = new UserHttpHelper(context);
            }
        }
        // This runs on every call, not only the first one. Each lookup of the helper sets
        // ToastUtil's show flag back to true, even after other code has turned it off.
        ToastUtil.setIsCanShow(true);
        return INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Sends the device class as one of two fixed codes: "a200" when FileUtil.isPad reports the
     * stored Context as a tablet, otherwise "a100". register, login, loginCode, loginThird and
     * fastLogin send this as os. Other calls that carry an os field, such as getBibleDown,
     * checkUrl and feedback, take it from their caller instead.
     */
    private String getOs() {
        return FileUtil.isPad(context) ? "a200" : "a100";
    }

    /*---------------------------域名信息---------------------------*/

    /**
     * 获取主域名
     */

    public void getCdnHOST(BaseHttpCallBack<CommonStringResponse> back) {
        get(getRequestParams(BaseApi.getDomain() + MainApi.getCdnHOST), back);
    }

    /**
     * Same request shape as getCdnHOST, with no parameters, but sent to the getCdnhostDynamic path
     * on the configured domain. Both return the host as a CommonStringResponse, so a caller can
     * try either lookup with the same handling.
     */
    public void getCdnHOST2(BaseHttpCallBack<CommonStringResponse> back) {
        get(getRequestParams(BaseApi.getDomain() + MainApi.getCdnhostDynamic), back);
    }

    /**
     * 获取备用域名
     */
    public void getOtherHost(BaseHttpCallBack<SpareHostResponse> back) {
        get(getRequestParams("https://mirror-one.example/bible/appversion.json"), back);
    }

    /**
     * Like the other spare-host lookups, this ignores BaseApi.getDomain() and reads a JSON file
     * from a fixed absolute URL. The answer therefore does not depend on which main domain is
     * configured. Only the mirror host differs between the spare-host methods.
     */
    public void getOtherHost2(BaseHttpCallBack<SpareHostResponse> back) {
        get(getRequestParams("https://mirror-two.example/bible/appversion.json"), back);
    }

    /**
     * Reads the spare-host JSON from a fixed mirror URL with no parameters. It parses into the
     * same SpareHostResponse as getOtherHost and getOtherHost2, so one callback type serves all
     * three.
     */
    public void getOtherHost3(BaseHttpCallBack<SpareHostResponse> back) {
        get(getRequestParams("https://mirror-one.example/bible/appversion.json"), back);
    }

    /**
     * 获取客服域名
     */
    public void getCustomerServiceHost(BaseHttpCallBack<CommonStringResponse> back) {
        get(getRequestParams(BaseApi.getDomain() + "/system/get/host/customer/service"), back);
    }

    /**
     * 测试域名是否可用
     */
    public void testHost(String host, BaseHttpCallBack<AppVersionResponse> back) {
        // The host string is used as the whole URL, with nothing appended. getAppVersion(String,
        // ...) is different: it adds MainApi.getVersion and the app id. A caller probing a host
        // here must pass the complete URL to test.
        RequestParams params = getRequestParams(host);
        // Marks the request as cancel-fast in xUtils. A caller can then abandon a slow host probe
        // right away instead of waiting for the connection attempt to end.
        params.setCancelFast(true);
        get(params, back);
    }

    /*---------------------------域名信息---------------------------*/
    /**
     * --------------------------------账号相关------------------------------
     */

    /**
     * 注册
     */
    public void register(int type, String phone, String phoneArea, String phoneCode, String wxid, String qqid, String pwd,
                         String nickName, String icon, int sex, String country, String province, String city, BaseHttpCallBack<CommonResponse> back) {
        // type, phone, phoneCode, phoneArea, app and os are always sent. Every other field is
        // optional: strings are dropped when empty or null, and sex is dropped when -1. Example: a
        // phone signup with wxid, qqid and icon empty sends no wxid, qqid or icon keys at all,
        // rather than blank values.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.register);
        params.addParameter("type", type);
        params.addParameter("phone", phone);
        params.addParameter("phoneCode", phoneCode);
        params.addParameter("phoneArea", phoneArea);
        // app is the shared BaseApi.appId, not a caller argument, so every register request from
        // this helper carries the same application id.
        params.addParameter("app", BaseApi.appId);
        params.addParameter("os", getOs());
        if (!TextUtils.isEmpty(wxid))
            params.addParameter("wxid", wxid);
        if (!TextUtils.isEmpty(qqid))
            params.addParameter("qqid", qqid);
        if (!TextUtils.isEmpty(pwd))
            params.addParameter("pwd", pwd);
        if (!TextUtils.isEmpty(nickName))
            params.addParameter("nickName", nickName);
        if (!TextUtils.isEmpty(icon))
            params.addParameter("icon", icon);
        // sex uses -1 as its "not given" marker, so 0 is a real value and is sent. A caller that
        // wants to leave sex out must pass -1, not 0. changeInfo follows the same rule.
        if (sex != -1)
            params.addParameter("sex", sex);
        if (!TextUtils.isEmpty(country))
            params.addParameter("country", country);
        if (!TextUtils.isEmpty(province))
            params.addParameter("province", province);
        if (!TextUtils.isEmpty(city))
            params.addParameter("city", city);
        post(params, back);
    }

    /**
     * 登录
     */
    public void login(String phone, String pwd, BaseHttpCallBack<LoginResponse> back) {
        // Password login sends phone, pwd and the getOs device code. No app id is sent here, while
        // register, loginThird and fastLogin do send BaseApi.appId.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.login);
        params.addParameter("phone", phone);
        params.addParameter("pwd", pwd);
        params.addParameter("os", getOs());
        post(params, back);
    }

    /**
     * 验证码登录
     */
    public void loginCode(String phone, String code, String area, BaseHttpCallBack<LoginResponse> back) {
        // Verification-code login sends the area code under the key area. register and rebindPhone
        // send their area field under the key phoneArea, so the two key names must not be swapped.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.loginCode);
        params.addParameter("phone", phone);
        params.addParameter("code", code);
        params.addParameter("area", area);
        params.addParameter("os", getOs());
        post(params, back);
    }

    /**
     * 微信登录
     */
    public void loginWeChat(String appid, String secret, String code, Callback.CommonCallback<String> callback) {
        // Sends the request straight to the WeChat OAuth token endpoint instead of the app
        // backend. The reply arrives through a plain xUtils Callback.CommonCallback<String>, so
        // the caller receives the raw response text and does not get a parsed BaseHttpCallBack
        // object.
        RequestParams params = getRequestParams("https://api.weixin.qq.com/sns/oauth2/access_token");
        params.addParameter("appid", appid);
        params.addParameter("secret", secret);
        params.addParameter("code", code);
        // grant_type is fixed to authorization_code. This is the OAuth 2.0 grant that exchanges
        // the one-time code, together with appid and secret, for an access token. A given code can
        // only be exchanged once.
        params.addParameter("grant_type", "authorization_code");
        get(params, callback);
    }

    /**
     * 获取微信用户信息
     */
    public void loginWeChatDat(String accessToken, String openid, Callback.CommonCallback<String> callback) {
        // Must come after loginWeChat: access_token and openid are taken from that call's reply.
        // Like loginWeChat, it answers with raw text through a string callback.
        RequestParams params = getRequestParams("https://api.weixin.qq.com/sns/userinfo");
        params.addParameter("access_token", accessToken);
        params.addParameter("openid", openid);
        get(params, callback);
    }

    /**
     * 第三方登录
     */
    public void loginThird(int type, String wxid, String qqid, BaseHttpCallBack<LoginResponse> back) {
        // wxid and qqid are both sent unconditionally, even when one of them is null or empty.
        // register, by contrast, drops empty ids. type, app and os are sent as well.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.loginThird);
        params.addParameter("type", type);
        params.addParameter("app", BaseApi.appId);
        params.addParameter("wxid", wxid);
        params.addParameter("qqid", qqid);
        params.addParameter("os", getOs());
        post(params, back);
    }

    /**
     * 快速登录
     */
    public void fastLogin(String accessToken, BaseHttpCallBack<LoginResponse> back) {
        // Logs in with a previously issued accessToken instead of a phone and password. It also
        // sends app and the getOs code, like loginThird.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.tokenLogin);
        params.addParameter("accessToken", accessToken);
        params.addParameter("app", BaseApi.appId);
        params.addParameter("os", getOs());
        post(params, back);
    }

    /**
     * 找回密码
     */
    public void findPass(String phone, String code, String pwd, BaseHttpCallBack<CommonResponse> back) {
        // Takes no userId or token. The reset is keyed only on the phone and the verification
        // code, followed by the new pwd.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.retrievePwd);
        params.addParameter("phone", phone);
        params.addParameter("code", code);
        params.addParameter("pwd", pwd);
        post(params, back);
    }

    /**
     * 绑定微信
     */
    public void bindWeChat(String userId, String token, String wxid, BaseHttpCallBack<CommonResponse> back) {
        // The WeChat and QQ bind calls send userId, token and app plus the third-party id. The
        // matching unbind calls send the same fields without an id.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.bindWeChat);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("wxid", wxid);
        params.addParameter("app", BaseApi.appId);
        post(params, back);
    }

    /**
     * 绑定QQ
     */
    public void bindQQ(String userId, String token, String qqid, BaseHttpCallBack<CommonResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.bindQQ);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("qqid", qqid);
        params.addParameter("app", BaseApi.appId);
        post(params, back);
    }

    /**
     * 解除QQ绑定
     */
    public void unbindQQ(String userId, String token, BaseHttpCallBack<CommonResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.unbindQQ);

        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("app", BaseApi.appId);
        post(params, back);
    }

    /**
     * 解除微信绑定
     */
    public void unbindWeChat(String userId, String token, BaseHttpCallBack<CommonResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.unbindWeChat);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("app", BaseApi.appId);
        post(params, back);
    }

    /**
     * 更改密码
     */
    public void resetPass(String userId, String token, String oldPwd, String pwd, BaseHttpCallBack<CommonResponse> back) {
        // Needs both oldPwd and the new pwd together with the login token. This is unlike
        // findPass, which goes through a phone and code and sends no token.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.resetPass);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("oldPwd", oldPwd);
        params.addParameter("pwd", pwd);
        post(params, back);
    }

    /**
     * 修改个人信息
     */
    public void changeInfo(String userId, String token, String nickName, String icon, String socialicon, int sex, String sign,
                           String country, String province, String city, BaseHttpCallBack<CommonResponse> back) {
        // Partial update. Only non-empty strings, and a sex other than -1, are added, and no blank
        // value is ever sent for the other fields. Example: nickName "Ann" with every other string
        // empty and sex -1 sends just userId, token and nickName.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.userInfo);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        if (!TextUtils.isEmpty(nickName))
            params.addParameter("nickName", nickName);
        if (!TextUtils.isEmpty(icon))
            params.addParameter("icon", icon);
        if (!TextUtils.isEmpty(socialicon))
            params.addParameter("socialicon", socialicon);
        if (!TextUtils.isEmpty(sign))
            params.addParameter("sign", sign);
        if (sex != -1)
            params.addParameter("sex", sex);
        if (!TextUtils.isEmpty(country))
            params.addParameter("country", country);
        if (!TextUtils.isEmpty(province))
            params.addParameter("province", province);
        if (!TextUtils.isEmpty(city))
            params.addParameter("city", city);
        post(params, back);
    }

    /**
     * 获取用户信息
     */
    public void getUserInfo(String userId, String token, BaseHttpCallBack<LoginResponse> back) {
        // token is optional here. With an empty or null token, only userId is sent, so the profile
        // lookup can be made with the id alone.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getUserInfo);
        params.addParameter("userId", userId);
        if (!TextUtils.isEmpty(token))
            params.addParameter("token", token);
        get(params, back);
    }

    /**
     * 获取绑定的微信
     */
    public void getWechat(String userId, String token, BaseHttpCallBack<CommonStringResponse> back) {
        // Reads the bound WeChat id for the user. getQQ below sends the same three fields to the
        // getQQ path.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getWeChat);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("app", BaseApi.appId);
        get(params, back);
    }

    /**
     * 获取绑定的QQ
     */
    public void getQQ(String userId, String token, BaseHttpCallBack<CommonStringResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getQQ);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("app", BaseApi.appId);
        get(params, back);
    }

    /**
     * 检测是否存在
     */
    public void checkExist(long id, int type, BaseHttpCallBack<CommonResponse> back) {
        // Both the numeric id and type are always sent. This call has no -1 sentinel, so callers
        // must pass real values.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.checkGet);
        params.addParameter("id", id);
        params.addParameter("type", type);
        get(params, back);
    }

    /**
     * 获取验证码
     */
    public void getCode(String userPhone, BaseHttpCallBack<CommonResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getCode);
        // The ticket is userPhone followed by a fixed suffix, passed through Md5Utils.stringToMD5
        // and then through it a second time. Example: userPhone "5551234" is formatted into
        // "5551234" plus the suffix, that text is hashed, and the resulting digest is hashed
        // again. Changing the suffix, the format string or the number of rounds changes every
        // ticket sent.
        String ticket = Md5Utils.stringToMD5(Md5Utils.stringToMD5(String.format("%sCODE_TICKET_SALT_PLACEHOLDER", userPhone)));
        params.addParameter("userPhone", userPhone);//获取 验证码手机号码
        params.addParameter("ticket", ticket);//密钥
        get(params, back);
    }

    /**
     * 验证验证码
     */
    public void checkCode(String userPhone, String code, BaseHttpCallBack<CommonResponse> back) {
        // Posts the phone and the code entered by the user. The overload below sends the same two
        // keys plus rm to the same path.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.checkCode);
        params.addParameter("userPhone", userPhone);//获取 验证码手机号码
        params.addParameter("code", code);//验证码
        post(params, back);
    }

    /**
     * 验证验证码
     */
    public void checkCode(String userPhone, String code, int rm, BaseHttpCallBack<CommonResponse> back) {
        // Same endpoint and keys as the two-argument checkCode, plus rm, an int passed through
        // unchanged. A caller picks this overload only when the rm field is needed.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.checkCode);
        params.addParameter("userPhone", userPhone);//获取 验证码手机号码
        params.addParameter("code", code);//验证码
        params.addParameter("rm", rm);
        Log.e(TAG, "checkCode: " + params);
        post(params, back);
    }

    /**
     * 修改手机绑定
     */
    public void rebindPhone(String userId, String token, String oldPhone, String oldCode, String phone,
                            String code, String phoneArea, BaseHttpCallBack<CommonResponse> back) {
        // Changing the bound phone needs two codes in one request: oldCode proves the old number
        // and code proves the new one. The area code goes with them, and every field is sent even
        // when empty.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.resetPhone);
        params.addParameter("userId", userId);//Id
        params.addParameter("token", token);//token
        params.addParameter("oldPhone", oldPhone);//原绑定手机号
        params.addParameter("oldCode", oldCode);//原绑定手机号验证码
        params.addParameter("phone", phone);//修改新手机号码
        params.addParameter("code", code);//修改新手机号码验证码
        params.addParameter("phoneArea", phoneArea);//手机区号
        post(params, back);
    }

    /**
     * Bible下载
     */
    public void getBibleDown(int type, String tid, String uid, String iso, String os, String version, BaseHttpCallBack<CommonResponse> back) {
        // Unlike the login calls, os and version come from the caller rather than getOs. Every
        // field is sent even when empty or null, because this method has no sentinel checks.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getBibleDown);
        params.addParameter("type", type);//下载类型
        params.addParameter("tid", tid);
        params.addParameter("uid", uid);
        params.addParameter("iso", iso);//语言
        params.addParameter("os", os);
        params.addParameter("version", version);//版本
        post(params, back);
    }

    /**
     * 注销登录
     */
    public void logout(String userId, BaseHttpCallBack<CommonResponse> back) {
        // Older logout form that sends only userId. logoutV2 posts to the same logout path and
        // adds uuid, target and a ticket.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.logout);
        params.addParameter("userId", userId);
        post(params, back);
    }

    /**
     * The ticket is the hash of userId, the target digit and uuid joined with no separator, and
     * target goes out as that same digit. Example: userId "42", uuid "abc" and target true give
     * "421abc". With target false the text is "420abc". Either text is hashed once by
     * Md5Utils.stringToMD5. A null uuid becomes the text "null" in this Java concatenation.
     */
    public void logoutV2(String userId, String uuid, boolean target, BaseHttpCallBack<CommonResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.logout);
        params.addParameter("userId", userId);
        params.addParameter("uuid", uuid);
        String decode;
        // The digit sent as target and the digit placed inside decode are set in the same branch,
        // so the two always agree.
        if (target) {
            params.addParameter("target", "1");
            decode = userId + "1" + (uuid);
        } else {
            params.addParameter("target", "0");
            decode = userId + "0" + (uuid);
        }
        String ticket = Md5Utils.stringToMD5(decode);
        params.addParameter("ticket", ticket);
        Log.e(TAG, "logoutV2: " + userId + ":" + uuid);
        post(params, back);
    }

    /*---------------------------------本地数据库迁移----------------------------------*/

    /**
     * 同步圣经笔记
     */
    public void addBibleNote(String userId, String token, String id, String bibleId, String bibleName, String title, String content,
                             int bookId, int chapterId, String verses, String bookName, String bible, long lastTime, BaseHttpCallBack<CommonResponse> back) {
        // Uploads one Bible note. bookId and chapterId are dropped when -1, and bookName, verses
        // and bible are dropped when empty. userId, token, id, bibleId, bibleName, title, content
        // and lastTime are always sent. lastTime is the caller's value; no clock is read here.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.addNote);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("id", id);
        params.addParameter("bibleId", bibleId);
        params.addParameter("bibleName", bibleName);
        if (bookId != -1)
            params.addParameter("bookId", bookId);
        if (!TextUtils.isEmpty(bookName))
            params.addParameter("bookName", bookName);
        if (chapterId != -1)
            params.addParameter("chapterId", chapterId);
        if (!TextUtils.isEmpty(verses))
            params.addParameter("verses", verses);
        if (!TextUtils.isEmpty(bible))
            params.addParameter("bible", bible);
        params.addParameter("title", title);
        params.addParameter("content", content);
        params.addParameter("lastTime", lastTime);
        // Logs with this object's toString() as the tag instead of the TAG constant used by most
        // other methods.
        Log.e(toString(), "addBibleNote: " + params);
        post(params, back);
    }

    public void addBibleNoteList(String userId, String token, String item, BaseHttpCallBack<CommonResponse> back) {
        // Batch note upload. item is one string that the caller has already serialized, and this
        // class does not inspect or validate its content before posting it.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.addNoteList);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("item", item);
        Log.e(toString(), "addBibleNoteList: " + params);
        post(params, back);
    }

    /**
     * 同步收藏
     */
    public void addFavorMore(String userId, String token, String item, BaseHttpCallBack<CommonResponse> back) {
        // Batch favorite sync. Like addBibleNoteList and addLabelList, it takes one prebuilt item
        // string rather than a list.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.addFavorMore);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("item", item);
        post(params, back);
    }

    /**
     * 同步圣经收藏
     */
    public void addMyFavor(String userId, String token, String id, String bibleId, String bibleName, String bookName,
                           long createTime, BaseHttpCallBack<CommonResponse> back) {
        // Single favorite upload. Every field is sent without empty checks, and createTime is sent
        // as the caller's raw long.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.addFavor);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("id", id);
        params.addParameter("bibleId", bibleId);
        params.addParameter("bibleName", bibleName);
        params.addParameter("bookName", bookName);
        params.addParameter("createTime", createTime);
        post(params, back);
    }

    /**
     * 删除圣经收藏
     */
    public void deleteFavor(String userId, String token, String item, BaseHttpCallBack<CommonResponse> back) {
        // Deletes by an item string rather than a numeric id, in the same style as the batch form
        // of addFavorMore.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.deleteBible);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("item", item);
        Log.e(toString(), "deleteFavor: " + params.toString());
        post(params, back);
    }


    /**
     * 同步圣经收藏
     */
    public void getMyFavor(String userId, String token, long startTime, BaseHttpCallBack<LabelResponse> back) {
        // startTime is always sent. Unlike getBilbeNote, there is no -1 value that drops it, so
        // callers must supply a real start time.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getFavor);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("startTime", startTime);
        get(params, back);
    }

    /**
     * 获取我的全部收藏
     */
    public void getMeAllFavors(String userId, String token, int type, int start, int rowSize, String title,
                               BaseHttpCallBack<MyCollectResponse> back) {
        // type is sent only when greater than -1, so 0 is a real filter and -1 or lower leaves the
        // filter out. title is an optional search text. Example: type -1, start 0, rowSize 20 and
        // an empty title send only userId, token, start and rowSize.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getMeAllFavors);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        if (type > -1)
            params.addParameter("type", type);
        params.addParameter("start", start);
        params.addParameter("rowSize", rowSize);
        if (!TextUtils.isEmpty(title))
            params.addParameter("title", title);
        get(params, back);
    }

    /**
     * 同步收藏
     */
    public void getCollectBook(String userId, String token, long startTime, BaseHttpCallBack<BookResponse> back) {
        // Reads the getStudy path. addCollectBook and deleteCollectBook below use addStudy and
        // deleteStudy, and clearCollectBook uses clearStudy.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getStudy);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("startTime", startTime);
        get(params, back);
    }

    /**
     * 收藏
     */
    public void addCollectBook(String userId, String token, String id, int bookId, int catalog, long createTime, BaseHttpCallBack<CommonResponse> back) {
        // bookId and catalog are always sent. Here -1 has no special meaning and would be sent as
        // is.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.addStudy);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("id", id);
        params.addParameter("bookId", bookId);
        params.addParameter("catalog", catalog);
        params.addParameter("createTime", createTime);
        post(params, back);
    }


    /**
     * 删除收藏圣经
     */
    public void deleteCollectBook(String userId, String token, String id, BaseHttpCallBack<CommonResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.deleteStudy);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("id", id);
        post(params, back);
    }

    /**
     * 清空所有收藏圣经
     */
    public void clearCollectBook(String userId, String token, BaseHttpCallBack<CommonResponse> back) {
        // Clears through clearStudy, while clearFavor below clears through clearBible. Both send
        // only userId and token.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.clearStudy);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        post(params, back);
    }

    /**
     * 清空所有收藏圣经
     */
    public void clearFavor(String userId, String token, BaseHttpCallBack<CommonResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.clearBible);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        post(params, back);
    }

    /**
     * 同步笔记
     */
    public void getStudyNote(String userId, String token, long startTime, BaseHttpCallBack<StudyNoteResponse> back) {
        // startTime is always sent, the same as the other full-sync reads for favorites, labels
        // and study books.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getStudyNote);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("startTime", startTime);
        get(params, back);

    }

    /**
     * 添加笔记
     */
    public void addStudyNote(String userId, String token, String id, int bookId, int catalog, String title, String content, long lastTime, BaseHttpCallBack<CommonResponse> back) {
        // Every field is sent as given. lastTime is the caller's modification time; this method
        // doesn't read a clock.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.addStudyNote);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("id", id);
        params.addParameter("bookId", bookId);
        params.addParameter("catalog", catalog);
        params.addParameter("title", title);
        params.addParameter("content", content);
        params.addParameter("lastTime", lastTime);
        post(params, back);
    }

    /**
     * 删除学习笔记
     */
    public void deleteStudyNote(String userId, String token, String id, BaseHttpCallBack<CommonResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.deleteStudyNote);
        params.addParameter("userId", userId);//usr_basic_info 的 id
        params.addParameter("token", token);//登录标识符
        params.addParameter("id", id);//学习笔记标识符
        post(params, back);

    }


    /**
     * 修改笔记
     */
    public void resetStudyNote(String userId, String token, String id, long lastTime, String title, String content, BaseHttpCallBack<CommonResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.resetStudyNote);
        params.addParameter("userId", userId);//user_basic_info 的 id
        params.addParameter("token", token);//登录标识符
        params.addParameter("id", id);//学习笔记标识符
        params.addParameter("lastTime", lastTime);//最后修改时间
        params.addParameter("title", title);//标题
        params.addParameter("content", content);//内容

        post(params, back);
    }


    /**
     * 同步圣经笔记
     */
    public void getBilbeNote(String userId, String token, long lastTime, BaseHttpCallBack<BibleNoteResponse> back) {
        // Defaults the page to the first 30 rows: startRow 0 and rowSize 30. A lastTime of -1
        // passed here reaches the paged overload and drops startTime there.
        getBilbeNote(userId, token, lastTime, 0, 30, back);
    }

    /**
     * 分页同步圣经笔记
     */
    public void getBilbeNote(String userId, String token, long lastTime, int startRow, int rowSize, BaseHttpCallBack<BibleNoteResponse> back) {
        // startRow and rowSize are always sent, and lastTime goes out under the key startTime only
        // when it is not -1. Example: lastTime 1700 sends startTime 1700, and lastTime -1 sends no
        // startTime at all.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getNote);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("startRow", startRow);
        params.addParameter("rowSize", rowSize);
        if (lastTime != -1)
            params.addParameter("startTime", lastTime);
        get(params, back);
    }


    /**
     * 删除某个圣经笔记
     */
    public void deleteBibleNote(String userId, String token, String id, BaseHttpCallBack<CommonResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.deleteBibleNote);
        params.addParameter("userId", userId);//user_basic_info 的 id
        params.addParameter("token", token);//登录标识符
        params.addParameter("id", id);//圣经笔记的ID
        post(params, back);
    }


    /**
     * 重置圣经笔记
     */
    public void resetBibleNote(String userId, String token, String id, long lastTime, String title, String content, String bible, BaseHttpCallBack<CommonResponse> back) {
        // Every field, bible included, is sent without empty checks. addBibleNote, in contrast,
        // drops an empty bible.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.resetNote);
        params.addParameter("userId", userId);//user_basic_info 的 id
        params.addParameter("token", token);//登录标识符
        params.addParameter("id", id);//bible笔记标识符
        params.addParameter("lastTime", lastTime);//最后修改时间
        params.addParameter("title", title);//标题
        params.addParameter("content", content);//内容
        params.addParameter("bible", bible);//绑定的圣节
        post(params, back);
    }


    /**
     * 清空圣经笔记
     */
    public void clearBibleNote(String userId, String token, BaseHttpCallBack<CommonResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.clearNote);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        post(params, back);
    }

    /**
     * 清空笔记
     */
    public void clearStudyNote(String userId, String token, BaseHttpCallBack<CommonResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.clearStudyNote);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        post(params, back);
    }

    /**
     * 同步打卡数据
     */
    public void getPunchClock(String userId, String token, long startTime, int start, int rowSize, BaseHttpCallBack<CardDataResponse> back) {
        // Three separate -1 sentinels: startTime, start and rowSize are each dropped when -1.
        // Passing all three as -1 sends only userId and token, and passing start 0 with the others
        // at -1 sends start 0 alone.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getPunchClock);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        if (startTime != -1)
            params.addParameter("startTime", startTime);
        if (start != -1)
            params.addParameter("start", start);
        if (rowSize != -1)
            params.addParameter("rowSize", rowSize);
        get(params, back);
    }

    /**
     * 打卡
     */
    public void addCard(String userId, String token, String id, long punchDate, int bookId, int chapterId, BaseHttpCallBack<CommonResponse> back) {
        // punchDate, bookId and chapterId are always sent with no -1 check, unlike the reads in
        // getPunchClock.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.addPunchClock);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("id", id);
        params.addParameter("punchDate", punchDate);
        params.addParameter("bookId", bookId);
        params.addParameter("chapterId", chapterId);
        post(params, back);
    }

    /**
     * 删除打卡记录
     */
    public void deleteDateCard(String userId, String token, String id, BaseHttpCallBack<CommonResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.deletePunchClock);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("id", id);
        post(params, back);
    }


    /**
     * 清空所有打卡记录
     */
    public void deleteDateAllCard(String userId, String token, BaseHttpCallBack<CommonResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.clearPunchClock);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        post(params, back);
    }

    /**
     * 编辑打卡记录
     */
    public void editCard(String userId, String token, String id, String body, BaseHttpCallBack<CommonResponse> back) {
        // The fields are packed into a form-encoded body built from KeyValue pairs in UTF-8 and
        // attached with setRequestBody, instead of being added one by one with addParameter as
        // most calls here do. body goes out as one field whose content the caller prepares.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.resetPunchClock);
        try {
            List<KeyValue> bodyList = new ArrayList<>();
            bodyList.add(new KeyValue("userId", userId));
            bodyList.add(new KeyValue("token", token));
            bodyList.add(new KeyValue("id", id));
            bodyList.add(new KeyValue("body", body));
            // The UrlEncodedParamsBody constructor declares IOException, which is why building the
            // body sits inside the try.
            UrlEncodedParamsBody body1 = new UrlEncodedParamsBody(bodyList, "UTF-8");
            params.setRequestBody(body1);
        } catch (IOException ignored) {

        }
        post(params, back);
    }

    /**
     * 同步书签
     */
    public void getLabel(String userId, String token, long startTime, BaseHttpCallBack<LabelResponse> back) {
        // startTime is always sent, matching getMyFavor and getStudyNote.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getBookMark);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("startTime", startTime);
        get(params, back);
    }

    /**
     * 添加书签
     */
    public void addLabel(String userId, String token, String id, String bibleId, int bookId, int chapterId, int verseId, long createTime, BaseHttpCallBack<CommonResponse> back) {
        // A bookmark names one verse: bibleId, bookId, chapterId and verseId are all sent without
        // sentinel checks, together with id and createTime from the caller.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.addBookMark);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("id", id);
        params.addParameter("bibleId", bibleId);
        params.addParameter("bookId", bookId);
        params.addParameter("chapterId", chapterId);
        params.addParameter("verseId", verseId);
        params.addParameter("createTime", createTime);
        post(params, back);
    }

    /**
     * 删除书签
     */
    public void deleteLabel(String userId, String token, String id, BaseHttpCallBack<CommonResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.deleteBookMark);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("id", id);
        post(params, back);
    }

    /**
     * 添加多个书签
     */
    public void addLabelList(String userId, String token, String item, BaseHttpCallBack<CommonResponse> back) {
        // Batch bookmark upload. item is one prebuilt string that the caller serializes, like
        // addFavorMore.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.addLabelList);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("item", item);
        post(params, back);
    }


    /**
     * 清空所有书签
     */
    public void clearLabel(String userId, String token, BaseHttpCallBack<CommonResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.clearBookMark);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        post(params, back);
    }


    /*---------------------------版本检测---------------------------*/

    /**
     * 版本检测
     */
    public void getAppVersion(BaseHttpCallBack<AppVersionResponse> back) {
        // Checks the version on the configured domain and sends BaseApi.appId. The overload below
        // runs the same check against any host given.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getVersion);
        params.addParameter("app", BaseApi.appId);
        get(params, back);
    }

    /**
     * 通过指定域名检测版本
     */
    public void getAppVersion(String host, BaseHttpCallBack<AppVersionResponse> back) {
        // host takes the place of BaseApi.getDomain(). The getVersion path and the app id are the
        // same as in the default overload, so both replies parse into AppVersionResponse.
        RequestParams params = getRequestParams(host + MainApi.getVersion);
        params.addParameter("app", BaseApi.appId);
        get(params, back);
    }

    /**
     * 检测地址
     */
    public void checkUrl(String uuid, String os, String versions, String model, BaseHttpCallBack<CommonResponse> back) {
        // The device model is sent under the short key mo. os and versions come from the caller,
        // and app is BaseApi.appId.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.checkUrl);
        params.addParameter("uuid", uuid);
        params.addParameter("os", os);
        params.addParameter("versions", versions);
        params.addParameter("mo", model);
        params.addParameter("app", BaseApi.appId);
        get(params, back);
    }

    /*---------------------------阅读统计---------------------------*/

    public void addReadCount(String userId, String token, long readTime, long chapter, BaseHttpCallBack<CommonResponse> back) {
        // Both values are longs passed through unchanged. Nothing is summed or converted here.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.addReadCount);
        params.addParameter("userId", userId);//user_basic_info 的 id
        params.addParameter("token", token);//登录标识符
        params.addParameter("readTime", readTime);//总阅读时间
        params.addParameter("chapter", chapter);//阅读章节总数
        post(params, back);
    }

    /**
     * 获取统计
     */
    public void getReadCount(String userId, String token, BaseHttpCallBack<ReadCountResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getReadCount);
        params.addParameter("userId", userId);//usr_basic_info 的 id
        params.addParameter("token", token);//登录标识符
        get(params, back);
    }

    /*---------------------------更多推荐---------------------------*/

    /**
     * 添加更多
     */
    public void addMyAppLink(String userId, String token, String name, String icon, String links, int recomm, BaseHttpCallBack<CommonLongResponse> back) {
        // icon is the only optional field; recomm and links are always sent. The reply is a
        // CommonLongResponse rather than the plain CommonResponse used by most writes.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.addMyAppLink);
        params.addParameter("userId", userId);//usr_basic_info 的 id
        params.addParameter("token", token);//登录标识符
        params.addParameter("name", name);//名称
        if (!TextUtils.isEmpty(icon))
            params.addParameter("icon", icon);//图标地址
        params.addParameter("links", links);
        params.addParameter("recomm", recomm);
        Log.e(TAG, "addMyAppLink: " + params);
        post(params, back);
    }

    /**
     * 删除更多应用中的一个
     */
    public void deleteAppLink(String userId, String token, long id, BaseHttpCallBack<CommonResponse> back) {
        // Deletes by a long id with userId and token. There are no optional fields.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.deleteAppLink);

        params.addParameter("userId", userId);//用户Id
        params.addParameter("token", token);//登录标识符
        params.addParameter("id", id);//链接主键

        post(params, back);
    }


    /**
     * 获取我的更多推荐应用
     */
    public void findMyAppLink(String userId, String token, BaseHttpCallBack<MyRecommendResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getMyAppLink);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        get(params, back);
    }

    /**
     * 发现更多应用
     */
    public void findAppLink(int version, BaseHttpCallBack<RecommendResponse> back) {
        // version is sent only when not -1. With -1, the request carries no fields at all.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.recommendAppLink);
        if (version != -1)
            params.addParameter("version", version);
        get(params, back);
    }

    /**
     * 根据下表保存更多应用的位置
     */
    public void sortAppLink(String userId, String token, String items, BaseHttpCallBack<CommonResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.sortAppLink);
        params.addParameter("userId", userId);//用户Id
        params.addParameter("token", token);//登录标识符
        params.addParameter("items", items);//下标集合
        post(params, back);
    }

    /**
     * 编辑当前我的更多推荐应用的名称
     */
    public void editAppLink(String userId, String token, long id, String remarks, BaseHttpCallBack<CommonResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.editAppLink);
        params.addParameter("userId", userId);//用户Id
        params.addParameter("token", token);//登录标识符
        params.addParameter("id", id);//链接主键
        params.addParameter("remarks", remarks);//名称
        post(params, back);
    }


    /**
     * 我加入推荐应用
     */
    public void joinAppLink(String userId, String token, long id, int flag, int type, String name, String icon,
                            String links, BaseHttpCallBack<CommonLongResponse> back) {
        // id and flag are always sent. type is dropped when -1, and name, icon and links are each
        // dropped when empty.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.joinAppLink);
        params.addParameter("userId", userId);//用户Id
        params.addParameter("token", token);//登录标识符
        params.addParameter("id", id);//链接主键
        params.addParameter("flag", flag);
        if (type != -1)
            params.addParameter("type", type);
        if (!TextUtils.isEmpty(name))
            params.addParameter("name", name);//自定义名称
        if (!TextUtils.isEmpty(icon))
            params.addParameter("icon", icon);//图标
        if (!TextUtils.isEmpty(links))
            params.addParameter("links", links);//跳转地址或下载地址

        post(params, back);
    }


    /*---------------------------读经计划---------------------------*/

    /**
     * 添加读经计划
     */
    public void addPlan(String userId, String token, String iso, int froms, String fromPlanid, String cuid, String cuicon, String cuname,
                        String name, String cover, String intro, int days, String body, long startTime, int opens, BaseHttpCallBack<CommonStringResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.addPlan);
        // The plan fields go into a form body built by hand in UTF-8. fromPlanid is the only field
        // left out when empty. cuid, cuicon, cuname, cover and intro are added even when empty,
        // and days, startTime and opens are always added.
        try {
            List<KeyValue> bodyList = new ArrayList<>();
            bodyList.add(new KeyValue("userId", userId));//用户Id
            bodyList.add(new KeyValue("token", token));//登录标识符
            bodyList.add(new KeyValue("iso", iso));//语言ISO
            bodyList.add(new KeyValue("froms", froms));//计划来源
            if (!TextUtils.isEmpty(fromPlanid))
                bodyList.add(new KeyValue("fromPlanid", fromPlanid));//原计划ID
            bodyList.add(new KeyValue("cuid", cuid));//创建者ID
            bodyList.add(new KeyValue("cuicon", cuicon));//创建者头像
            bodyList.add(new KeyValue("cuname", cuname));//创建者昵称
            bodyList.add(new KeyValue("name", name));//计划名称
            bodyList.add(new KeyValue("cover", cover));//计划封面
            bodyList.add(new KeyValue("intro", intro));//计划介绍
            bodyList.add(new KeyValue("days", days));//计划天数
            bodyList.add(new KeyValue("body", body));//计划数据JSON
            bodyList.add(new KeyValue("startTime", startTime));//计划开始时间
            bodyList.add(new KeyValue("opens", opens));//共读开关
            UrlEncodedParamsBody body1 = new UrlEncodedParamsBody(bodyList, "UTF-8");
            params.setRequestBody(body1);
        } catch (IOException ignored) {

        }
        Log.e(TAG, "addPlan: " + fromPlanid);
        Log.e(TAG, "addPlan: " + params);
        post(params, back);
    }

    /**
     * 获取我的读经计划
     */
    public void findMyPlan(String userId, String token, long lastTime, BaseHttpCallBack<MyPlanResponse> back) {
        // lastTime is sent only when not -1, so -1 reads the plans with no time filter in the
        // request.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.findPlan);
        params.addParameter("userId", userId);//usr_basic_info 的 id
        params.addParameter("token", token);//登录标识符
        if (lastTime != -1)
            params.addParameter("lastTime", lastTime);//最后修改时间
        get(params, back);
    }


    /**
     * 修改读经计划
     */
    public void changePlan(String userId, String token, String planid, String name, String cover, String intro, BaseHttpCallBack<CommonStringResponse> back) {
        // name is always sent, while cover and intro are sent only when non-empty. Passing an
        // empty cover therefore never clears the cover through this call.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.changePlan);
        params.addParameter("userId", userId);//用户Id
        params.addParameter("token", token);//登录标识符
        params.addParameter("planid", planid);//计划ID
        params.addParameter("name", name);//计划名称
        if (!TextUtils.isEmpty(cover))
            params.addParameter("cover", cover);//计划封面
        if (!TextUtils.isEmpty(intro))
            params.addParameter("intro", intro);//计划介绍
        post(params, back);
    }


    /**
     * 删除读经计划
     */
    public void deletePlan(String userId, String token, String planid, BaseHttpCallBack<CommonResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.deleteSchdule);

        params.addParameter("userId", userId);//用户Id
        params.addParameter("token", token);//登录标识符
        params.addParameter("planid", planid);//计划ID

        post(params, back);
    }


    /**
     * 重置读经计划
     */
    public void resetPlan(String userId, String token, String planid, String records, long startTime, BaseHttpCallBack<CommonResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.resetPlan);
        // records and startTime go into a UTF-8 form body the same way as in addPlan. records is a
        // string the caller builds.
        try {
            List<KeyValue> bodyList = new ArrayList<>();
            bodyList.add(new KeyValue("userId", userId));//用户Id
            bodyList.add(new KeyValue("token", token));//登录标识符
            bodyList.add(new KeyValue("planid", planid));//计划ID
            bodyList.add(new KeyValue("records", records));//完成记录
            bodyList.add(new KeyValue("startTime", startTime));//计划开始时间
            UrlEncodedParamsBody body1 = new UrlEncodedParamsBody(bodyList, "UTF-8");
            params.setRequestBody(body1);
        } catch (IOException ignored) {

        }
        post(params, back);
    }


    /**
     * 编辑读经位置
     */
    public void planEdit(String userId, String token, String planid, int days, String body, BaseHttpCallBack<CommonResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.planEdit);
        // days and body are sent in a UTF-8 form body under the same two keys addPlan uses for
        // them.
        try {
            List<KeyValue> bodyList = new ArrayList<>();
            bodyList.add(new KeyValue("userId", userId));//用户Id
            bodyList.add(new KeyValue("token", token));//登录标识符
            bodyList.add(new KeyValue("planid", planid));//计划ID
            bodyList.add(new KeyValue("days", days));//计划天数
            bodyList.add(new KeyValue("body", body));//计划数据JSON
            UrlEncodedParamsBody body1 = new UrlEncodedParamsBody(bodyList, "UTF-8");
            params.setRequestBody(body1);
        } catch (IOException ignored) {

        }
        Log.e(TAG, "planEdit: " + params);
        post(params, back);
    }


    /**
     * 开启读经计划共读
     */
    public void openPlan(String userId, String token, int opens, String planid, BaseHttpCallBack<CommonResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.openPlan);
        params.addParameter("userId", userId);//用户Id
        params.addParameter("token", token);//登录标识符
        params.addParameter("opens", opens);//共读开关
        params.addParameter("planid", planid);//计划ID
        post(params, back);
    }

    /**
     * 添加计划记录
     */
    public void addPlanRecord(String userId, String token, String planid, long day, int f, long time, BaseHttpCallBack<CommonLongResponse> back) {
        // day is the day index within the plan, as a long. f and time are passed through
        // unchanged.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.addPlanRecord);
        params.addParameter("userId", userId);//用户Id
        params.addParameter("token", token);//登录标识符
        params.addParameter("planid", planid);//计划ID
        params.addParameter("day", day);//计划的第几天
        params.addParameter("f", f);
        params.addParameter("time", time);// 时间
        Log.e(TAG, "addPlanRecord: " + params);
        post(params, back);
    }


    /**
     * 计划加入人数
     */
    public void planUcount(String planid, BaseHttpCallBack<CommonLongResponse> back) {
        // Needs only planid and no user fields, so it can be called without a login.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.planUcount);
        params.addParameter("planid", planid);//计划ID
        Log.e(TAG, "planUcount: " + params);
        get(params, back);
    }

    /**
     * 转移计划到历史
     */
    public void movePlanToHistory(String userId, String token, String planid, BaseHttpCallBack<CommonResponse> back) {

        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.movePlanToHistory);
        params.addParameter("userId", userId);//用户Id
        params.addParameter("token", token);//登录标识符
        params.addParameter("planid", planid);//计划ID
        post(params, back);
    }


    /**
     * 获取计划历史记录
     */
    public void findHistoryPlan(String userId, String token, int start, int rowSize, BaseHttpCallBack<MyPlanResponse> back) {
        // start and rowSize page the history and are always sent.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.findHistoryPlan);
        params.addParameter("userId", userId);//用户Id
        params.addParameter("token", token);//登录标识符
        params.addParameter("start", start);//开始的行
        params.addParameter("rowSize", rowSize);//行数
        get(params, back);

    }

    /**
     * 查找计划分组
     */
    public void findPlanGroup(String iso, BaseHttpCallBack<PlanSortResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.findPlanGroup);
        params.addParameter("iso", iso);//语言ISO
        get(params, back);
    }


    /**
     * 获取计划广场中指定的计划
     */
    public void getPlanById(String planid, BaseHttpCallBack<PlanDataResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getPlanById);
        params.addParameter("planid", planid);//计划的Id
        get(params, back);
    }

    /**
     * 获取计划广场
     */
    public void getPlanSquare(String userId, String token, String iso, int mode, String name, int fromDay, int toDay, int start, int rowSize,
                              BaseHttpCallBack<PlanSquareResponse> back) {
        // iso, start and rowSize always go. userId and token are added only when non-empty, mode
        // only when not -1, name only when non-empty, and fromDay and toDay only when above 0.
        // Example: mode -1, fromDay 0 and toDay 7 send toDay 7 but neither fromDay nor mode.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getPlanSquare);
        if (!TextUtils.isEmpty(userId))
            params.addParameter("userId", userId);//用户Id
        if (!TextUtils.isEmpty(token))
            params.addParameter("token", token);//登录标识符
        params.addParameter("iso", iso);//语言ISO
        if (mode != -1)
            params.addParameter("mode", mode);
        if (!TextUtils.isEmpty(name))
            params.addParameter("name", name);//计划名称
        if (fromDay > 0)
            params.addParameter("fromDay", fromDay);//开始的天数
        if (toDay > 0)
            params.addParameter("toDay", toDay);//结束的天数
        params.addParameter("start", start);//开始的行
        params.addParameter("rowSize", rowSize);//行数
        get(params, back);

    }

    /**
     * 获取指定分组的计划
     */
    public void getPlanSquareGroup(String iso, int id, int ot, int oc, int start, int rowSize, BaseHttpCallBack<PlanSquareResponse> back) {
        // ot and oc are passed through unchanged with no sentinel, as are the group id and paging
        // values.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getPlanSquareGroup);
        params.addParameter("iso", iso);//语言ISO
        params.addParameter("id", id);//分组的Id
        params.addParameter("ot", ot);
        params.addParameter("oc", oc);
        params.addParameter("start", start);//开始的行
        params.addParameter("rowSize", rowSize);//行数
        get(params, back);
    }


    /**
     * 获取读经计划共读
     */
    public void getCollectPlan(String userId, String token, int start, int rowSize, BaseHttpCallBack<PlanSquareResponse> back) {
        // Pages the co-reading plans by start and rowSize, with userId and token always sent.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getCollectPlan);
        params.addParameter("userId", userId);//用户Id
        params.addParameter("token", token);//登录标识符
        params.addParameter("start", start);//开始的行
        params.addParameter("rowSize", rowSize);//行数
        get(params, back);
    }


    /**
     * 删除读经计划共读
     */
    public void deleteCollectPlan(String userId, String token, String planid, BaseHttpCallBack<CommonResponse> back) {
        // deleteCollectPlan and addCollectPlan send the same userId, token and planid. Only the
        // path differs, so the caller decides direction by which method it calls.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.deletePlanCollect);
        params.addParameter("userId", userId);//用户Id
        params.addParameter("token", token);//登录标识符
        params.addParameter("planid", planid);//计划ID
        post(params, back);
    }


    /**
     * 添加读经计划共读
     */
    public void addCollectPlan(String userId, String token, String planid, BaseHttpCallBack<CommonResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.addPlanCollect);
        params.addParameter("userId", userId);//用户Id
        params.addParameter("token", token);//登录标识符
        params.addParameter("planid", planid);//计划ID
        post(params, back);
    }

    /**
     * 获取读经计划共读Id
     */
    public void getPlanCollectId(String userId, String token, BaseHttpCallBack<PlanCollectResponse> back) {
        // Reads only the plan ids, not full plans. The reply type is PlanCollectResponse rather
        // than PlanSquareResponse.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getCollectPlanId);
        params.addParameter("userId", userId);//用户Id
        params.addParameter("token", token);//登录标识符
        get(params, back);
    }

    /*---------------------------反馈与通知---------------------------*/

    /**
     * 反馈已读
     */
    public void feedRead(String userId, long id, BaseHttpCallBack<CommonResponse> back) {
        // Marks feedback as read using only userId and the entry id; no token is sent.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.postFeedbackRead);
        params.addParameter("userId", userId);//用户Id
        params.addParameter("id", id);//主键ID
        post(params, back);
    }

    /**
     * 清空反馈
     */
    public void clearFeedback(String userId, String token, BaseHttpCallBack<CommonResponse> back) {
        // Clears with userId and token only. There is no app field, unlike findFeedBack.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.clearFeedback);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        post(params, back);
    }

    /**
     * 获取未读的反馈
     */
    public void feedUnRead(String userId, int app, BaseHttpCallBack<CommonResponse> back) {
        // app comes from the caller here, while most other calls read BaseApi.appId themselves.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getFeedbackUnread);
        params.addParameter("userId", userId);//用户Id
        params.addParameter("app", app);
        get(params, back);
    }


    /**
     * 发送反馈
     */
    public void feedback(int type, String content, String userId, String images, String os, String contact, BaseHttpCallBack<CommonResponse> back) {
        // userId and contact are dropped when empty. type, content, images and os are always sent,
        // even when empty, and app is BaseApi.appId.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.postFeedback);
        params.addParameter("type", type);
        params.addParameter("content", content);
        if (!TextUtils.isEmpty(userId))
            params.addParameter("userId", userId);
        params.addParameter("images", images);
        params.addParameter("os", os);
        params.addParameter("app", BaseApi.appId);
        if (!TextUtils.isEmpty(contact))
            params.addParameter("contact", contact);
        Log.e(TAG, "feedback: " + params);
        post(params, back);
    }

    /**
     * 获取反馈
     */
    public void findFeedBack(String userId, String token, int start, int rowSize, BaseHttpCallBack<FeedbackResponse> back) {
        // Pages the user's feedback by start and rowSize and always adds BaseApi.appId.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.findFeedback);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("start", start);
        params.addParameter("rowSize", rowSize);
        params.addParameter("app", BaseApi.appId);
        get(params, back);
    }

    /**
     * 追加反馈
     */
    public void putFeedBack(String userId, long id, String content, BaseHttpCallBack<CommonResponse> back) {
        // Appends content to an existing feedback entry chosen by id. Like feedRead, it sends no
        // token.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.putFeedback);
        params.addParameter("userId", userId);
        params.addParameter("id", id);
        params.addParameter("content", content);
        post(params, back);
    }


    /**
     * 消息中心通知清空
     */
    public void noticeCommonDelete(String userId, String token, BaseHttpCallBack<CommonResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.noticeCommonDelete);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        post(params, back);
    }

    /**
     * 获取系统通知
     */
    public void getSystemNotice(int version, BaseHttpCallBack<SystemNoticeResponse> back) {
        // version is dropped when -1, and app is always sent. getSystemNoticeV2 below builds the
        // same fields for the findNoticeV2 path and parses a different response type.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.findNotice);
        if (version != -1)
            params.addParameter("version", version);
        params.addParameter("app", BaseApi.appId);
        get(params, back);
    }

    public void getSystemNoticeV2(int version, BaseHttpCallBack<SystemNoticeV2Response> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.findNoticeV2);
        if (version != -1)
            params.addParameter("version", version);
        params.addParameter("app", BaseApi.appId);
        get(params, back);
    }

    /**
     * 查找圣经圣经注释
     */
    public void findBibleComment(int version, BaseHttpCallBack<BibleAnnotationResponse> back) {
        // version is sent only when not -1.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.findBibleComment);
        if (version != -1)
            params.addParameter("version", version);
        // A 3000 ms connect timeout, so a host that doesn't accept the connection fails within
        // about three seconds. Other calls keep the default timeout.
        params.setConnectTimeout(3000);
        get(params, back);
    }

    /**
     * 圣经学习分享二维码链接获取
     */
    public void getShareQrUrl(BaseHttpCallBack<BibleShareQrResponse> back) {
        // Sends only the app id. getShareUrl below sends the same field to shareUrl and gets back
        // a plain string.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.shareImgUrl);
        params.addParameter("app", BaseApi.appId);
        get(params, back);
    }

    /**
     * 圣经学习分享地址获取
     */
    public void getShareUrl(BaseHttpCallBack<CommonStringResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.shareUrl);
        params.addParameter("app", BaseApi.appId);
        get(params, back);
    }

    /**
     * 获取打卡分享地址
     */
    public void getSharePunch(BaseHttpCallBack<CommonStringResponse> back) {
        get(getRequestParams(BaseApi.getDomain() + MainApi.getsharepunch), back);
    }

    /*---------------------------心得评论---------------------------*/

    /**
     * 查看评论章节数量
     */
    public void getChapterCountNum(String bibleId, int bookId, int chapterId, String uid, BaseHttpCallBack<IdeaNumResponse> back) {
        // bibleId, bookId and chapterId are always sent, and uid is added only when non-empty.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.chapterIdeaNum);
        params.addParameter("bibleId", bibleId);
        params.addParameter("bookId", bookId);
        params.addParameter("chapterId", chapterId);
        if (!TextUtils.isEmpty(uid))
            params.addParameter("uid", uid);
        get(params, back);
    }

    /**
     * 查看评论章节列表
     */
    public void getChapterIdea(String bibleId, int bookId, int chapterId, int start, int rowSize, int target, String uid, BaseHttpCallBack<IdeaResponse> back) {
        // target is always sent, and uid is added only when non-empty.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.chapterIdea);
        params.addParameter("bibleId", bibleId);
        params.addParameter("bookId", bookId);
        params.addParameter("chapterId", chapterId);
        params.addParameter("start", start);
        params.addParameter("rowSize", rowSize);
        params.addParameter("target", target);
        if (!TextUtils.isEmpty(uid))
            params.addParameter("uid", uid);
        get(params, back);
    }

    /**
     * 查看评论章节列表
     */
    public void getChapterIdea(String bibleId, int bookId, int chapterId, int start, int rowSize, BaseHttpCallBack<IdeaResponse> back) {
        // Short form with target 0 and uid null. TextUtils.isEmpty treats null as empty, so uid is
        // left out. Example: (b, 1, 3, 0, 20, cb) sends bibleId, bookId 1, chapterId 3, start 0,
        // rowSize 20 and target 0.
        getChapterIdea(bibleId, bookId, chapterId, start, rowSize, 0, null, back);
    }

    /**
     * 添加评论章节列表
     */
    public void postIdea(String bibleId, int bookId, int chapterId, String verses, String userId, String token, String bibleName,
                         String bookName, String content, String nickName, String avatar, int auditState, int auths, BaseHttpCallBack<CommonResponse> back) {
        // avatar is the only optional field. auditState and auths are always sent with the
        // caller's values, and verses is sent even when empty.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.postIdea);
        params.addParameter("bibleId", bibleId);
        params.addParameter("bookId", bookId);
        params.addParameter("chapterId", chapterId);
        params.addParameter("verses", verses);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("bibleName", bibleName);
        params.addParameter("bookName", bookName);
        params.addParameter("content", content);
        params.addParameter("nickName", nickName);
        params.addParameter("auditState", auditState);
        params.addParameter("auths", auths);
        if (!TextUtils.isEmpty(avatar))
            params.addParameter("avatar", avatar);
        post(params, back);
    }

    /**
     * 修改心得
     */
    public void editIdea(String userId, String token, long thinkId, String content, int auditState, BaseHttpCallBack<CommonResponse> back) {
        // Edits by thinkId and resends auditState with the new content, so the caller must supply
        // the audit value again on every edit.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.editIdea);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("thinkId", thinkId);
        params.addParameter("content", content);
        params.addParameter("auditState", auditState);
        post(params, back);
    }

    /**
     * 清空心得
     */
    public void clearIdea(String userId, String token, String bibleId, BaseHttpCallBack<CommonResponse> back) {
        // The clear is scoped by bibleId as well as by the user.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.clearIdea);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("bibleId", bibleId);
        post(params, back);
    }

    /**
     * 获取心得审核
     */
    public void findAudits(int version, BaseHttpCallBack<IdeaAuditResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.findAudits);
        // version is always sent here. Unlike the resource lookups, there is no -1 check.
        params.addParameter("version", version);
        get(params, back);
    }

    /**
     * 我的心得
     */
    public void myIdea(String userId, String token, BaseHttpCallBack<MyIdeaResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.myIdea);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        get(params, back);
    }

    /**
     * 我的心得列表
     */
    public void myIdeaList(String userId, String token, int start, int rowSize, String bibleId, BaseHttpCallBack<MyIdeaListResponse> back) {
        // bibleId is always sent, even when empty or null.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.myIdeaList);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("start", start);
        params.addParameter("rowSize", rowSize);
        params.addParameter("bibleId", bibleId);
        get(params, back);
    }

    /**
     * 心得历史
     */
    public void ideaHistory(String userId, int start, int rowSize, BaseHttpCallBack<MyIdeaListResponse> back) {
        // Sends no token; it reads by userId with paging only.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.ideaHistory);
        params.addParameter("userId", userId);
        params.addParameter("start", start);
        params.addParameter("rowSize", rowSize);
        get(params, back);
    }

    /**
     * 精彩评论
     */
    public void wonderIdea(long thinkId, BaseHttpCallBack<IdeaWonderResponse> back) {
        // Takes only thinkId, so no login fields are sent.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getWonderComment);
        params.addParameter("thinkId", thinkId);
        get(params, back);
    }

    /**
     * 获取评论心得
     */
    public void ideaDetail(long thinkId, int start, int rowSize, BaseHttpCallBack<IdeaDetailResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.ideaDetail);
        params.addParameter("thinkId", thinkId);
        params.addParameter("start", start);
        params.addParameter("rowSize", rowSize);
        get(params, back);
    }

    /**
     * 点赞评论心得
     */
    public void praiseIdea(long thinkId, int action, String userId, String nickName, String avatar, String token, BaseHttpCallBack<CommonResponse> back) {
        // action is sent unchanged, and avatar is dropped when empty. likeComment and the prayer
        // and question like calls use the same shape.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.praiseIdea);
        params.addParameter("thinkId", thinkId);
        params.addParameter("action", action);
        params.addParameter("userId", userId);
        params.addParameter("nickName", nickName);
        if (!TextUtils.isEmpty(avatar))
            params.addParameter("avatar", avatar);
        params.addParameter("token", token);
        post(params, back);
    }

    /**
     * 获取评论的数量
     */
    public void ideaNum(String bibleId, int bookId, int chapterId, BaseHttpCallBack<CommonResponse> back) {
        // Same three passage keys as getChapterCountNum, but sent to the ideaNum path, with no uid
        // and a plain CommonResponse reply.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.ideaNum);
        params.addParameter("bibleId", bibleId);
        params.addParameter("bookId", bookId);
        params.addParameter("chapterId", chapterId);
        get(params, back);
    }

    /**
     * 获取心得数量
     */
    public void getIdeaCount(String userId, String token, BaseHttpCallBack<CommonResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getIdeaCount);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        get(params, back);
    }

    /**
     * 收藏评论
     */
    public void collectIdea(String userId, String token, long thinkId, int action, BaseHttpCallBack<CommonResponse> back) {
        // action is sent unchanged, which lets one call both collect and uncollect.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.collectIdea);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("thinkId", thinkId);
        params.addParameter("action", action);
        post(params, back);
    }

    /**
     * 删除评论或心得
     */
    public void deleteIdea(long thinkId, String userId, String token, BaseHttpCallBack<CommonResponse> back) {
        // Takes thinkId first, before userId and token, unlike most calls here, which start with
        // userId.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.deleteIdea);
        params.addParameter("thinkId", thinkId);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        post(params, back);
    }

    /**
     * 讨论评论
     */
    public void discussIdea(long thinkId, String userId, String commentContent, String token, String nickName, String avatar, BaseHttpCallBack<CommonResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.discussIdea);
        params.addParameter("thinkId", thinkId);//心得id
        params.addParameter("userId", userId);//参与评论的用户id
        params.addParameter("commentContent", commentContent);//评论内容
        params.addParameter("token", token);//登录标识符
        params.addParameter("nickName", nickName);//参与评论的用户昵称
        if (!TextUtils.isEmpty(avatar))
            params.addParameter("avatar", avatar);         //参与评论的用户头像地址
        // Only avatar is optional; the other fields are sent even when empty.
        post(params, back);
    }

    /**
     * 删除讨论
     */
    public void deleteDiscuss(long discussId, String userId, String token, BaseHttpCallBack<CommonResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.deleteDiscuss);
        params.addParameter("discussId", discussId);        //讨论id
        params.addParameter("userId", userId);     //参与评论的用户id
        params.addParameter("token", token);//登录标识符
        post(params, back);
    }

    /**
     * 点赞讨论
     */
    public void likeComment(long discussId, int action, String userId, String nickName, String avatar, String token, BaseHttpCallBack<CommonResponse> back) {
        // Same optional-avatar rule as praiseIdea, applied to a discussion id.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.praiseDiscuss);
        params.addParameter("discussId", discussId);//讨论id
        params.addParameter("action", action);
        params.addParameter("userId", userId);//参与评论的用户id
        params.addParameter("token", token);//登录标识符
        params.addParameter("nickName", nickName);//参与评论的用户昵称
        if (!TextUtils.isEmpty(avatar))
            params.addParameter("avatar", avatar);//参与评论的用户头像地址
        post(params, back);
    }

    /**
     * 回复评论讨论
     */
    public void replyComment(long discussId, String nickName, String avatar, String content, String userId, String token, long rid, BaseHttpCallBack<CommonResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.postReply);
        params.addParameter("discussId", discussId);//讨论id
        params.addParameter("nickName", nickName);//回复人的昵称
        if (!TextUtils.isEmpty(avatar))
            params.addParameter("avatar", avatar);//回复人的头像地址
        params.addParameter("content", content);//回复评论的内容
        params.addParameter("userId", userId);//回复人的id
        params.addParameter("token", token);//登录标识符
        // rid is dropped when -1. Any other value, 0 included, is sent.
        if (rid != -1)
            params.addParameter("rid", rid);//回复的那条id
        post(params, back);
    }

    /**
     * 获取讨论的回复
     */
    public void getReplys(long discussId, int start, int rowSize, BaseHttpCallBack<IdeaReplyResponse> back) {
        // Pages the replies under one discussion; no user fields are sent.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getReplys);
        params.addParameter("discussId", discussId);
        params.addParameter("start", start);
        params.addParameter("rowSize", rowSize);
        get(params, back);
    }

    /**
     * 删除回复的评论
     */
    public void deleteReply(String userId, String token, long replyId, BaseHttpCallBack<CommonResponse> back) {
        // Deletes one reply by replyId.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.deleteReply);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("replyId", replyId);//回复的那条id
        post(params, back);
    }

    /**
     * 查看评论消息列表
     */
    public void interactionList(String userId, String token, BaseHttpCallBack<IdeaCommunicateResponse> back) {
        Log.e(TAG, "interactionList: " + userId);
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.interactionList);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        get(params, back);
    }

    /**
     * 删除评论消息
     */
    public void interactionRemove(String userId, String token, long time, BaseHttpCallBack<CommonResponse> back) {
        // Removes messages by a time value instead of an id.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.interactionRemove);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("time", time);
        post(params, back);
    }

    /**
     * 举报心得评论
     */
    public void reportIdea(long thinkId, String content, String userId, BaseHttpCallBack<CommonResponse> back) {
        // No token is sent. The report carries only thinkId, the reason text and userId.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.reportIdea);
        params.addParameter("thinkId", thinkId);//评论的id
        params.addParameter("content", content);//举报原因
        params.addParameter("userId", userId);//参与评论的用户id
        post(params, back);
    }

    /**
     * 资源上传阿里云token
     */
    public void getAliOss(BaseHttpCallBack<OssResponse> back) {
        // The ticket takes a fixed string, runs it through Md5Utils.stringToMD5All twice, and
        // keeps the first 22 characters. It uses no user, time or device value, so every call
        // sends the same ticket. substring(0, 22) throws StringIndexOutOfBoundsException if the
        // digest text is shorter than 22 characters.
        String ticket = Md5Utils.stringToMD5All(Md5Utils.stringToMD5All("OSS_TICKET_SALT_PLACEHOLDER")).substring(0, 22);
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getAliYunV2);
        params.addParameter("ticket", ticket);
        get(params, back);
    }

    /*---------------------------社交---------------------------*/

    /**
     * 关注或取消关注
     */
    public void focusPerson(String userId, String token, String nickName, String icon, String followedId, int action,
                            BaseHttpCallBack<CommonResponse> back) {
        // icon is dropped when empty. action is sent unchanged and chooses between the two
        // directions, and followedId names the other user.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.focusPerson);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("nickName", nickName);
        if (!TextUtils.isEmpty(icon))
            params.addParameter("icon", icon);
        params.addParameter("followedId", followedId);
        params.addParameter("action", action);
        post(params, back);
    }

    /**
     * 关注数量
     */
    public void followCount(String userId, String token, int action, BaseHttpCallBack<CommonResponse> back) {
        // token is optional and is dropped when empty. action is always sent.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.followCount);
        params.addParameter("userId", userId);
        if (!TextUtils.isEmpty(token))
            params.addParameter("token", token);
        params.addParameter("action", action);
        get(params, back);
    }

    /**
     * 获取关注关系
     */
    public void getAttention(String userId, String token, String followedId, BaseHttpCallBack<AttentionResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getAttention);
        // userId and token go in or out together, decided only by whether userId is empty. A
        // non-empty userId with an empty token still sends the token key.
        if (!TextUtils.isEmpty(userId)) {
            params.addParameter("userId", userId);
            params.addParameter("token", token);
        }
        params.addParameter("followedId", followedId);
        get(params, back);
    }

    /**
     * 关注我的人
     */
    public void getFocusMe(String userId, String token, int start, int rowSize, BaseHttpCallBack<FocusResponse> back) {
        // getFocusMe and getMyFocus send identical paged fields. Only the path differs, which
        // picks the direction of the follow list.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getFocusMe);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("start", start);
        params.addParameter("rowSize", rowSize);
        get(params, back);
    }

    /**
     * 我关注的人
     */
    public void getMyFocus(String userId, String token, int start, int rowSize, BaseHttpCallBack<FocusResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getMyFocus);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("start", start);
        params.addParameter("rowSize", rowSize);
        get(params, back);
    }

    /**
     * 关注列表
     */
    public void getFollowList(String userId, String token, BaseHttpCallBack<CommonStringArryResponse> back) {
        // Returns the followed ids as a string array, without paging.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getFollowList);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        get(params, back);
    }

    /**
     * 获取全部关注备注
     */
    public void getAllFollowMark(String userId, String token, BaseHttpCallBack<MarkNameResponse> back) {
        // Fetches every remark at once; there is no paging field.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getAllFollowMark);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        get(params, back);
    }

    /**
     * 设置关注备注
     */
    public void postMarks(String userId, String token, String attentionId, String markName, BaseHttpCallBack<CommonResponse> back) {
        // Always sends markName, even when empty.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.postMarks);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("attentionId", attentionId);
        params.addParameter("markName", markName);
        post(params, back);
    }

    /**
     * 屏蔽某人
     */
    public void ignoreSb(String userId, String token, String ignoreId, BaseHttpCallBack<CommonResponse> back) {
        // ignoreSb and cancelIgnore send the same userId, token and ignoreId; only the path
        // differs.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.ignoreSb);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("ignoreId", ignoreId);
        post(params, back);
    }

    /**
     * 取消屏蔽
     */
    public void cancelIgnore(String userId, String token, String ignoreId, BaseHttpCallBack<CommonResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.cancelIgnore);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("ignoreId", ignoreId);
        post(params, back);
    }

    /**
     * 获取屏蔽列表
     */
    public void getIgnorePerson(String userId, String token, BaseHttpCallBack<IgnoreResponse> back) {
        // Returns the block list in one response, without paging.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.ignorePerson);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        get(params, back);
    }

    /*---------------------------地区---------------------------*/

    /**
     * 省
     */
    public void getProvince(String appid, long id, BaseHttpCallBack<CountryCityResponse> back) {
        // getProvince, getCity and getDistrict each send the caller's appid plus an id and parse a
        // CountryCityResponse. getCountry sends appid alone.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getProvince);
        params.addParameter("appid", appid);
        params.addParameter("id", id);
        get(params, back);
    }

    /**
     * 市
     */
    public void getCity(String appid, long id, BaseHttpCallBack<CountryCityResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getCity);
        params.addParameter("appid", appid);
        params.addParameter("id", id);
        get(params, back);
    }

    /**
     * 区
     */
    public void getDistrict(String appid, long id, BaseHttpCallBack<CountryCityResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getDistrict);
        params.addParameter("appid", appid);
        params.addParameter("id", id);
        get(params, back);
    }

    /**
     * 国
     */
    public void getCountry(String appid, BaseHttpCallBack<CountryCityResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getCountry);
        params.addParameter("appid", appid);
        get(params, back);
    }

    /**
     * 获取用户身份
     */
    public void getIdentify(String userId, String token, BaseHttpCallBack<IdentifyResponse> back) {
        // Reads the current identity record for the user.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getIdentify);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        get(params, back);
    }

    /**
     * 更改用户身份
     */
    public void identifyPost(String userId, String token, long cerId, String nickName, String avatar, String userName, String phone,
                             long baptismTime, String beliefProcess, String churchName, String serveName, String address, String shepherdName,
                             String shepherdPhone, String churchBgDesc, String references, BaseHttpCallBack<CommonResponse> back) {
        // cerId is dropped when -1. Every other field, including empty strings, is always sent,
        // and baptismTime is the caller's raw long.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.identifyPost);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        if (cerId != -1)
            params.addParameter("cerId", cerId);
        params.addParameter("nickName", nickName);
        params.addParameter("avatar", avatar);
        params.addParameter("userName", userName);
        params.addParameter("phone", phone);
        params.addParameter("baptismTime", baptismTime);
        params.addParameter("beliefProcess", beliefProcess);
        params.addParameter("churchName", churchName);
        params.addParameter("serveName", serveName);
        params.addParameter("address", address);
        params.addParameter("shepherdName", shepherdName);
        params.addParameter("shepherdPhone", shepherdPhone);
        params.addParameter("churchBgDesc", churchBgDesc);
        params.addParameter("references", references);
        post(params, back);
    }

    /**
     * 获取更改用户身份
     */
    public void getIdentifyStatue(String userId, String token, BaseHttpCallBack<CommonResponse> back) {
        // Reads the status with userId and token only.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getIdentifyStatue);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        get(params, back);
    }

    /*---------------------------资源---------------------------*/

    /**
     * 圣经注释版本
     */
    public void findBibleAnnotationVersion(BaseHttpCallBack<CommonStringResponse> back) {
        // Sends no fields and returns the version as a string.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.findBibleCommentVersion);
        get(params, back);
    }

    /**
     * 圣经词条
     */
    public void getDictionary(int version, BaseHttpCallBack<BibleBookResponse> back) {
        // version is dropped when -1.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.findDictionaryV27z);
        if (version != -1)
            params.addParameter("version", version);
        // Uses the same 3000 ms connect timeout as findBibleComment.
        params.setConnectTimeout(3000);
        get(params, back);

    }

    public void findBible(int version, BaseHttpCallBack<BibleBookResponse> back) {
        // Uses the getFindV2Bible path, and version is sent only when not -1.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getFindV2Bible);
        if (version != -1)
            params.addParameter("version", version);
        get(params, back);
    }

    /**
     * 图片库标签
     */
    public void pictureLibraryTag(long version, BaseHttpCallBack<GalleryTagResponse> back) {
        // version is a long here, but -1 still means the field is left out.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.pictureLibraryTag);
        if (version != -1)
            params.addParameter("version", version);
        get(params, back);
    }


    /**
     * 图片库--老的
     */
    public void getPictureLibrary(int version, BaseHttpCallBack<GalleryResponse> back) {
        // version is dropped when -1.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.pictureLibrary);
        if (version != -1)
            params.addParameter("version", version);

        get(params, back);
    }


    /**
     * 电影和图片故事
     */
    public void getMovieAndImg(int version, BaseHttpCallBack<VideoImgResponse> back) {
        // version is dropped when -1.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.movieAndImage);
        if (version != -1)
            params.addParameter("version", version);

        get(params, back);
    }


    public void getScheduleSquare(int version, BaseHttpCallBack<ScheduleSpuareResponse> back) {
        // version is always sent, with no -1 check.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.findScheduleSquare);
        params.addParameter("version", version);

        get(params, back);
    }

    //获取分享视频域名
    public void getShareVideoHOST(BaseHttpCallBack<CommonStringResponse> back) {
        // Sends no fields and returns the share video host as a string.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getShareVideoHOST);
        get(params, back);
    }

    //发现-属灵影片
    public void getDiscoverSpiritualVideos(BaseHttpCallBack<DiscoverSpiritualVideosResponse> back) {
        // The path is written inline here rather than taken from MainApi, and no fields are sent.
        RequestParams params = getRequestParams(BaseApi.getDomain() + "/system/get/discover/spiritual-videos");
        get(params, back);
    }

    //发现-赞美诗
    public void getDiscoverHymns(BaseHttpCallBack<ZanMeiShiAdResponse> back) {
        // The path is written inline, like the spiritual-videos call above.
        RequestParams params = getRequestParams(BaseApi.getDomain() + "/system/get/discover/hymns");
        get(params, back);
    }

    /**
     * 音频数据
     */
    public void audioVerseItem(long version, BaseHttpCallBack<VerseVoiceResponse> back) {
        // version is always sent here, unlike getVoiceList, which drops -1.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.audioVerseItem);
        params.addParameter("version", version);
        get(params, back);
    }

    /**
     * 音频列表
     */
    public void getVoiceList(long version, BaseHttpCallBack<VoiceListResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getVoiceList);
        // version is dropped when -1.
        if (version != -1)
            params.addParameter("version", version);
        get(params, back);
    }

    /**
     * 音频目录
     */
    public void getVoiceCatalog(String id, BaseHttpCallBack<VoiceCatalogResponse> back) {
        // id is a string and is always sent.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getVoiceCatalog);
        params.addParameter("id", id);
        get(params, back);
    }

    /**
     * 热门搜索
     */
    public void getHotList(String iso, BaseHttpCallBack<SearchHotResponse> back) {
        // Keyed only on iso.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getHotSearch);
        params.addParameter("iso", iso);
        get(params, back);
    }

    /**
     * 分词
     */
    public void segmentation(String txt, BaseHttpCallBack<ReciteArrayResponse> back) {
        // txt is the only field and is sent with post.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.segmentation);
        params.addParameter("txt", txt);
        post(params, back);
    }

    /**
     * 通讯版本
     */
    public void getCommunityVersion(BaseHttpCallBack<ExchangeVersionResponse> back) {
        // Sends BaseApi.appId and returns the version in an ExchangeVersionResponse.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getCommunityVersion);
        params.addParameter("app", BaseApi.appId);
        get(params, back);
    }

    /**
     * 交流首页
     */
    public void exchangeIndex(long id, int type, BaseHttpCallBack<ExchangeIndexResponse> back) {
        // Both id and type are always sent.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.exchangeIndex);
        params.addParameter("id", id);
        params.addParameter("type", type);
        get(params, back);
    }


    /**
     * 获取新评论信息
     *
     * @param userId
     * @param token
     */
    public void findCommentNotice(String userId, String token, BaseHttpCallBack<ExchangeMessageResponse> back) {
        // findCommentNotice, findAuthenticationNotice, findImportNotice and findExchangeNotice all
        // send userId and token and parse an ExchangeMessageResponse. Only the path differs.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.findCommentNotice);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        get(params, back);
    }

    /**
     * 删除评论消息
     */
    public void deleteCommentNotice(String userId, String token, long idx, BaseHttpCallBack<CommonResponse> back) {
        // Deletes by idx, a long from the caller. deleteExchangeNotice sends the same three fields
        // to its own path.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.deleteCommentNotice);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("idx", idx);
        post(params, back);
    }

    /**
     * 获取新认证消息
     *
     * @param userId
     * @param token
     * @param back
     */
    public void findAuthenticationNotice(String userId, String token, BaseHttpCallBack<ExchangeMessageResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.findAuthenticationNotice);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        get(params, back);
    }

    /**
     * 获取新导入消息
     *
     * @param userId
     * @param token
     * @param back
     */
    public void findImportNotice(String userId, String token, BaseHttpCallBack<ExchangeMessageResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.findImportNotice);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        get(params, back);
    }


    /**
     * 认证消息已读
     *
     * @param userId
     * @param token
     * @param back
     */
    public void editAuthenticationNotice(String userId, String token, String id, String res, BaseHttpCallBack<CommonResponse> back) {
        // editAuthenticationNotice and noticeAuthentication send the same four fields, with id and
        // res as strings. They differ only in path.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.editAuthenticationNotice);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("id", id);
        params.addParameter("res", res);
        post(params, back);
    }

    /**
     * 处理认证消息
     */
    public void noticeAuthentication(String userId, String token, String id, String res, BaseHttpCallBack<CommonResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.noticeAuthentication);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("id", id);
        params.addParameter("res", res);
        Log.e(TAG, "noticeAuthentication: " + params);
        post(params, back);
    }

    /**
     * 导入消息已读
     *
     * @param userId
     * @param token
     * @param back
     */
    public void editImportNotice(String userId, String token, String id, BaseHttpCallBack<CommonResponse> back) {
        // Marks one import notice as read by its string id.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.editImportNotice);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("id", id);
        Log.e(TAG, "editImportNotice: " + params);
        post(params, back);
    }

    /**
     * 查看评论消息首页
     *
     * @param userId
     * @param token
     * @param back
     */
    public void findExchangeNotice(String userId, String token, BaseHttpCallBack<ExchangeMessageResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.findExchangeNotice);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        get(params, back);
    }

    /**
     * 删除交流消息
     */
    public void deleteExchangeNotice(String userId, String token, long idx, BaseHttpCallBack<CommonResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.deleteExchangeNotice);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("idx", idx);
        post(params, back);
    }

    /**
     * 获取隐藏字体
     */
    public void hideFonts(String userId, BaseHttpCallBack<CommonStringArryResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.hideFonts);
        // userId is optional and dropped when empty, so hidden fonts can be fetched without a
        // login.
        if (!TextUtils.isEmpty(userId))
            params.addParameter("userId", userId);
        get(params, back);
    }

    /**
     * 查找圣经研读
     */
    public void getStudyBook(int version, BaseHttpCallBack<StudyBookResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.findStudyBook);
        // version is always sent, with no -1 check.
        params.addParameter("version", version);
        get(params, back);
    }

    /**
     * 获取还原字典
     */
    public void findReference(String userId, String token, BaseHttpCallBack<ReferenceResponse> back) {
        // Reads the user's whole dictionary in one request.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.findReference);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        get(params, back);
    }

    /**
     * 查找指定还原字典
     */
    public void referencesByName(String userId, String token, String name, int start, int rowSize, BaseHttpCallBack<ReferenceResponse> back) {
        // name, start and rowSize are always sent, even when name is empty.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.referencesByName);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("name", name);
        params.addParameter("start", start);
        params.addParameter("rowSize", rowSize);
        Log.e(TAG, "referencesByName: " + params);
        get(params, back);
    }

    /**
     * 获取发现页轮播
     */
    public void getfindCarousel(BaseHttpCallBack<FindCarouselResponse> back) {
        // No fields; the carousel data comes back as a FindCarouselResponse.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getfindCarousel);
        get(params, back);
    }

    /**
     * 查找主播
     */
    public void getFindHosts(BaseHttpCallBack<FindHostsResponse> back) {
        // No fields are sent.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getfindhosts);
        get(params, back);
    }

    /**
     * 更多音频数据
     */
    public void getaudioCarousel(BaseHttpCallBack<AudioCarouselResponse> back) {
        // No fields are sent.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getaudioCarousel);
        get(params, back);
    }

    /*---------------------------圣经学习小组---------------------------*/

    /**
     * 查看我的圣经学习小组
     */
    public void getBibleStudyGroup(String userId, String token, int start, int rowSize, long today, BaseHttpCallBack<MyBileStudyGroupResponse> back) {
        // today is passed through from the caller; this class doesn't compute the current day.
        // start and rowSize page the group list.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getBibleStudyGroup);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("start", start);
        params.addParameter("rowSize", rowSize);
        params.addParameter("today", today);
        get(params, back);
    }

    /**
     * 查看用户已加入的圣经学习小组
     */
    public void getBibleStudyGroupFindUserjoin(String uid, int start, int rowSize, BaseHttpCallBack<MyBileStudyGroupFindUserjoinResponse> back) {
        // Takes the target user as uid and sends no token.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getBibleStudyFindUserjoin);
        params.addParameter("uid", uid);
        params.addParameter("start", start);
        params.addParameter("rowSize", rowSize);
        get(params, back);
    }

    /**
     * 圣经学习小组广场
     */
    public void getBibleStudyGroupSquare(String keyword, String iso, String country, String city, String province, int mode, int start,
                                         int rowSize, BaseHttpCallBack<BibleStudyGroupSquareResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getBibleStudyGroupSquare);
        // keyword is sent only when non-null and non-empty. mode is dropped when -1, and country,
        // city and province when empty. iso, start and rowSize always go.
        if (keyword != null && !TextUtils.isEmpty(keyword))
            params.addParameter("keyword", keyword);
        params.addParameter("iso", iso);
        if (mode != -1)
            params.addParameter("mode", mode);
        if (!TextUtils.isEmpty(country))
            params.addParameter("country", country);
        if (!TextUtils.isEmpty(city))
            params.addParameter("city", city);
        if (!TextUtils.isEmpty(province))
            params.addParameter("province", province);
        params.addParameter("start", start);
        params.addParameter("rowSize", rowSize);
        get(params, back);
    }

    /**
     * 查看圣经学习小组详情
     */
    public void getBibleStudyGroupDes(String userId, String gid, BaseHttpCallBack<BibleStudyGroupResponse> back) {
        // gid is sent as a string here. The long overload below converts its value and delegates
        // to this one.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getGet);
        params.addParameter("userId", userId);
        params.addParameter("gid", gid);
        get(params, back);
    }

    /**
     * 查看圣经学习小组详情
     */
    public void getBibleStudyGroupDes(String userId, long gid, BaseHttpCallBack<BibleStudyGroupResponse> back) {
        // Example: gid 15 becomes "15", so both overloads send identical requests.
        getBibleStudyGroupDes(userId, "" + gid, back);
    }

    /**
     * 查看小组成员信息
     */
    public void getBibleStudyMember(String userId, long gid, BaseHttpCallBack<BibleStudyMemberResponse> back) {
        // gid is sent as a long with userId, and no token is sent.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getBibleStudyMember);
        params.addParameter("userId", userId);
        params.addParameter("gid", gid);
        get(params, back);
    }

    /**
     * 查看小组成员列表
     */
    public void getBibleStudyGroupMembers(long gid, int flag, String keyword, int start, int rowSize,
                                          BaseHttpCallBack<BibleStudyGroupMembersResponse> back) {
        // keyword is always sent, even when null or empty, unlike the square search, which drops
        // it.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getFindMembers);
        params.addParameter("gid", gid);
        params.addParameter("flag", flag);
        params.addParameter("keyword", keyword);
        params.addParameter("start", start);
        params.addParameter("rowSize", rowSize);
        get(params, back);
    }

    /**
     * 小组排行
     */
    public void getBibleStudyGroupRanks(long gid, int mode, long today, BaseHttpCallBack<BibleStudyGroupRankResponse> back) {
        // gid, mode and today are all sent unchanged, and no user fields are sent.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getRanks);
        params.addParameter("gid", gid);
        params.addParameter("mode", mode);
        params.addParameter("today", today);
        get(params, back);
    }

    /**
     * 圣经小组-研讨题目查看
     */
    public void getBibleStudyFindDailyTopic(String userId, String token, long gid, int mode, int order, int start, int rowSize, long today, BaseHttpCallBack<BileStudyFindDailyTopicResponse> back) {
        // Every field, including mode and order, goes out unchanged; this call has no sentinels.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getFindDailyTopic);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("gid", gid);
        params.addParameter("mode", mode);
        params.addParameter("order", order);
        params.addParameter("start", start);
        params.addParameter("rowSize", rowSize);
        params.addParameter("today", today);
        get(params, back);
    }

    /**
     * 查看小组今日题目
     */
    public void getBibleStudyGroupTodayTopic(String userId, String token, long gid, long epochday,
                                             BaseHttpCallBack<BibleStudyGroupTodayTopicResponse> back) {
        // epochday is the day key sent as given.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getTodayTopic);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("gid", gid);
        params.addParameter("epochday", epochday);
        get(params, back);
    }

    /**
     * 圣经小组日历数据查询
     */
    public void getBibleStudyCalendar(String userId, String token, long gid, int years, int months, BaseHttpCallBack<BileStudyCalendarResponse> back) {
        // years and months are passed through without any range check.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getBibleStudyCalendar);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("gid", gid);
        params.addParameter("years", years);
        params.addParameter("months", months);
        get(params, back);
    }

    /**
     * 查看当日打卡情况
     */
    public void getBibleStudyGroupDailyCheckin(String userId, String token, String tid, int mode, int start, int rowSize, BaseHttpCallBack<BibleStudyGroupCheckinResponse> back) {
        // mode, start and rowSize are all sent unchanged together with the topic id tid.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.postBibleStudyGroupCheckin);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("tid", tid);
        params.addParameter("mode", mode);
        params.addParameter("start", start);
        params.addParameter("rowSize", rowSize);
        get(params, back);
    }

    /**
     * 检查用户是否有权限
     */
    public void getBibleStudyGroupCheck(String userId, String token, long gid, BaseHttpCallBack<CommonResponse> back) {
        // Sends userId, token and gid.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getCheck);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("gid", gid);
        get(params, back);
    }

    /**
     * 查看圣经小组日常打卡页面文章
     */
    public void getBibleStudyGroupDailyTopic(String userId, String token, String tid, int flag, BaseHttpCallBack<BibleStudyGroupDailyTopicResponse> back) {
        // flag is always sent with the topic id.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.postGroupDailyTopic);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("tid", tid);
        params.addParameter("flag", flag);
        get(params, back);
    }

    /**
     * 删除研讨题目
     */
    public void getBibleStudyGroupDelete(String userId, String token, long gid, String tid, BaseHttpCallBack<CommonResponse> back) {
        // Posts gid and tid together, naming the topic inside its group.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.postBibleStudyGroupDelete);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("gid", gid);
        params.addParameter("tid", tid);
        post(params, back);
    }

    /**
     * 查询圣经小组签到
     */
    public void getBibleStudyGroupCheckinCount(String userId, String token, long gid, long epochday, long mode, long start, int rowSize, BaseHttpCallBack<BibleStudyGroupCheckinCountResponse> back) {
        // mode and start are longs while rowSize is an int. All are sent as given.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getGroupCheckinCount);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("gid", gid);
        params.addParameter("epochday", epochday);
        params.addParameter("mode", mode);
        params.addParameter("start", start);
        params.addParameter("rowSize", rowSize);
        get(params, back);
    }

    /**
     * 小组数据统计
     */
    public void getBibleStudyGroupDatacount(String userId, String token, long gid, long start, long end,
                                            BaseHttpCallBack<BibleStudyGroupDatacountResponse> back) {
        // start and end bound the counted span, and both are sent as given.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getGroupDatacount);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("gid", gid);
        params.addParameter("start", start);
        params.addParameter("end", end);
        get(params, back);
    }

    /**
     * 查看小组打卡心得
     */
    public void getBibleStudyGroupCheckinIdeas(String userId, String token, long gid, int start, int rowSize,
                                               BaseHttpCallBack<BibleStudyGroupCheckinIdeasResponse> back) {
        // All four CheckinIdeas readers use the same getCheckinIdeas path and differ only in which
        // filters go out: this one sends gid, the next gid and uid, then gid and tid, and the last
        // sends uid with no gid.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getCheckinIdeas);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("gid", gid);
        params.addParameter("start", start);
        params.addParameter("rowSize", rowSize);
        get(params, back);
    }

    /**
     * 查看指定用户在小组中的打卡心得
     */
    public void getBibleStudyGroupCheckinIdeas(String userId, String token, long gid, String uid, int start, int rowSize,
                                               BaseHttpCallBack<BibleStudyGroupCheckinIdeasResponse> back) {
        // Adds uid to narrow the group's ideas to one member.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getCheckinIdeas);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("gid", gid);
        params.addParameter("uid", uid);
        params.addParameter("start", start);
        params.addParameter("rowSize", rowSize);
        get(params, back);
    }

    /**
     * 查看指定题目的打卡心得
     */
    public void getBibleStudyGroupCheckinIdeasTid(String userId, String token, long gid, String tid, int start, int rowSize,
                                                  BaseHttpCallBack<BibleStudyGroupCheckinIdeasResponse> back) {
        // Adds tid to narrow the group's ideas to one topic.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getCheckinIdeas);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("gid", gid);
        params.addParameter("tid", tid);
        params.addParameter("start", start);
        params.addParameter("rowSize", rowSize);
        get(params, back);
    }

    /**
     * 查看指定用户的打卡心得
     */
    public void getBibleStudyGroupCheckinIdeasUserId(String userId, String token, String uid, int start, int rowSize,
                                                     BaseHttpCallBack<BibleStudyGroupCheckinIdeasResponse> back) {
        // Sends uid without gid, so the filter is not tied to a group.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getCheckinIdeas);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("uid", uid);
        params.addParameter("start", start);
        params.addParameter("rowSize", rowSize);
        get(params, back);
    }

    /**
     * 查看心得评论
     */
    public void getBibleStudyGroupIdeasComment(String userId, String token, long cid,
                                               BaseHttpCallBack<BibleStudyGroupIdeasCommentResponse> back) {
        // Reads the comments under one idea by cid.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getComment);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("cid", cid);
        get(params, back);
    }

    /**
     * 点赞打卡心得
     */
    public void getBibleStudyGroupLikesCheckinIdeas(String userId, String token, long cid, String target,
                                                    BaseHttpCallBack<CommonStringResponse> back) {
        // target is a string here and is always sent.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getLikesCheckinIdeas);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("cid", cid);
        params.addParameter("target", target);
        post(params, back);
    }

    /**
     * 回复心得评论
     */
    public void getBibleStudyGroupReplyComment(String userId, String token, String funame, long cid, String ruid, String runame,
                                               String rrid, String content, BaseHttpCallBack<CommonResponse> back) {
        // funame, ruid, runame and rrid are all sent without empty checks alongside cid and
        // content.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.postIdeasComment);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("cid", cid);
        params.addParameter("content", content);
        params.addParameter("ruid", ruid);
        params.addParameter("runame", runame);
        params.addParameter("rrid", rrid);
        params.addParameter("funame", funame);
        post(params, back);
    }

    /**
     * 删除心得评论
     */
    public void getBibleStudyGroupdeleteComment(String userId, String token, long cid, String rid, int flag,
                                                BaseHttpCallBack<CommonResponse> back) {
        // Deletes by cid and rid, and always sends flag.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.postdeleteComment);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("cid", cid);
        params.addParameter("rid", rid);
        params.addParameter("flag", flag);
        post(params, back);
    }

    /**
     * 删除打卡心得
     */
    public void getBibleStudyGroupdeleteIdeas(String userId, String token, long cid, int flag, BaseHttpCallBack<CommonResponse> back) {
        // flag is always sent with cid.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.postdeleteIdeas);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("cid", cid);
        params.addParameter("flag", flag);
        post(params, back);
    }

    /**
     * 将成员转为管理员
     */
    public void getBibleStudyGroupMembersTogl(String userId, String token, long gid, String uid, BaseHttpCallBack<CommonResponse> back) {
        // Sends gid and the member uid.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.postGroupstogl);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("gid", gid);
        params.addParameter("uid", uid);
        post(params, back);
    }

    /**
     * 通过申请
     */
    public void getBibleStudyGroupMemberapplypass(String userId, String token, String rid, BaseHttpCallBack<CommonResponse> back) {
        // The three apply-handling calls send the same userId, token and rid and differ only by
        // path. Delete and nopass answer with CommonStringResponse, while pass answers with
        // CommonResponse.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.postGroupMemberApplypass);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("rid", rid);
        post(params, back);
    }

    /**
     * 删除申请
     */
    public void getBibleStudyGroupMemberapplyDelete(String userId, String token, String rid, BaseHttpCallBack<CommonStringResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.postGroupMemberApplydelete);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("rid", rid);
        post(params, back);
    }

    /**
     * 拒绝申请
     */
    public void getBibleStudyGroupMemberapplynopass(String userId, String token, String rid, BaseHttpCallBack<CommonStringResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.postGroupMemberApplyNopass);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("rid", rid);
        post(params, back);
    }

    /**
     * 全圣经ELT-----每日内容
     */
    public void dailyScripturesSmall(int start, int rowSize, int id, BaseHttpCallBack<CommonStringArryResponse> back) {
        // id is dropped when -1, and start and rowSize always go. dailyLarge below builds the same
        // fields for the dailyLarge path.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.dailyScripturesSmall);
        params.addParameter("start", start);
        params.addParameter("rowSize", rowSize);
        if (id != -1)
            params.addParameter("id", id);
        get(params, back);
    }

    /**
     * 全圣经-----每日内容
     */
    public void dailyLarge(int start, int rowSize, int id, BaseHttpCallBack<CommonStringArryResponse> back) {
        // Same sentinel on id as dailyScripturesSmall.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.dailyLarge);
        params.addParameter("start", start);
        params.addParameter("rowSize", rowSize);
        if (id != -1)
            params.addParameter("id", id);
        get(params, back);
    }

    /**
     * 全圣经-----每日内容-----记录数
     */
    public void dailyScripturesSize(BaseHttpCallBack<CommonLongResponse> back) {
        // Sends no fields and returns the record count as a long.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.dailyScripturesSize);
        get(params, back);
    }

    /**
     * 设置管理员
     */
    public void postmembertodgl(String userId, String token, long gid, String uid, int target, BaseHttpCallBack<CommonResponse> back) {
        // target is always sent unchanged.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.postmembertodgl);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("gid", gid);
        params.addParameter("uid", uid);
        params.addParameter("target", target);
        post(params, back);
    }

    /**
     * 推荐应用分享地址
     */
    public void getRecommendedAppsShareUrl(BaseHttpCallBack<RecommendedAppsResponse> back) {
        // Sends no fields.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getapplicationsshareUrl);
        get(params, back);
    }

    /**
     * 设置成员昵称
     */
    public void postMemberName(String userId, String token, long gid, String uid, String nickname, int flag, BaseHttpCallBack<CommonResponse> back) {
        // flag is always sent with the new nickname.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.postMemberName);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("gid", gid);
        params.addParameter("uid", uid);
        params.addParameter("nickname", nickname);
        params.addParameter("flag", flag);
        post(params, back);
    }

    /**
     * 发布每日通知 管理员
     */
    public void postMemberNotice(String userId, String token, long gid, String notice, BaseHttpCallBack<CommonStringResponse> back) {
        // The reply is a CommonStringResponse.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.postGroupDailyNotice);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("gid", gid);
        params.addParameter("notice", notice);
        post(params, back);
    }

    /**
     * 设置成员备注
     */
    public void postMemberRemarks(String userId, String token, long gid, String uid, String remarks, BaseHttpCallBack<CommonResponse> back) {
        // remarks is always sent, even when empty.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.postMemberRemarks);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("gid", gid);
        params.addParameter("uid", uid);
        params.addParameter("remarks", remarks);
        post(params, back);
    }

    /**
     * 踢出
     */
    public void postMemberRemove(String userId, String token, long gid, String uid, BaseHttpCallBack<CommonStringResponse> back) {
        // The reply is a CommonStringResponse.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.postMemberRemove);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("gid", gid);
        params.addParameter("uid", uid);
        post(params, back);
    }

    /**
     * 发布圣经学习小组
     */
    public void addStudyGroup(NewBileStudyGroupParams rs, BaseHttpCallBack<CommonResponse> back) {
        // Every field comes from the NewBileStudyGroupParams getters and is sent without empty
        // checks. gid isn't read here, while putStudyGroup also sends it.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.addStudyGroup);
        params.addParameter("userId", rs.getUserId());
        params.addParameter("token", rs.getToken());
        params.addParameter("iso", rs.getIso());
        params.addParameter("icon", rs.getIcon());
        params.addParameter("title", rs.getTitle());
        params.addParameter("summary", rs.getSummary());
        params.addParameter("country", rs.getCountry());
        params.addParameter("province", rs.getProvince());
        params.addParameter("city", rs.getCity());
        params.addParameter("opens", rs.getOpens());
        params.addParameter("opened", rs.getOpened());
        params.addParameter("nickname", rs.getNickname());
        params.addParameter("avatar", rs.getAvatar());
        post(params, back);
    }

    /**
     * 修改圣经学习小组
     */
    public void putStudyGroup(NewBileStudyGroupParams rs, BaseHttpCallBack<CommonLongResponse> back) {
        // Same fields as addStudyGroup plus gid, which picks the group to change. The reply is a
        // CommonLongResponse rather than a CommonResponse.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.putStudyGroup);
        params.addParameter("userId", rs.getUserId());
        params.addParameter("token", rs.getToken());
        params.addParameter("gid", rs.getGid());
        params.addParameter("iso", rs.getIso());
        params.addParameter("icon", rs.getIcon());
        params.addParameter("title", rs.getTitle());
        params.addParameter("summary", rs.getSummary());
        params.addParameter("country", rs.getCountry());
        params.addParameter("province", rs.getProvince());
        params.addParameter("city", rs.getCity());
        params.addParameter("opens", rs.getOpens());
        params.addParameter("opened", rs.getOpened());
        params.addParameter("nickname", rs.getNickname());
        params.addParameter("avatar", rs.getAvatar());
        post(params, back);
    }


    /**
     * 添加并申请通知笔记
     */
    public void postBibleStudyGroupApplyIdeas(String userId, String token, long gid, String nickname, String body, String tid, String title, LocationDto dto, BaseHttpCallBack<BibleStudyGroupAppleIdeasResponse> back) {
        // Sends body, tid and title unchecked. The location object becomes one JSON string.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.postApplyIdeas);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("gid", gid);
        params.addParameter("nickname", nickname);
        params.addParameter("body", body);
        params.addParameter("tid", tid);
        params.addParameter("title", title);
        // A new Gson turns dto into JSON text; a null dto is written as the text null.
        params.addParameter("location", new Gson().toJson(dto));
        post(params, back);
    }


    /**
     * 申请加入小组
     */
    public void postBibleStudyGroupApply(String userId, String token, long gid, String nickname, String body, BaseHttpCallBack<CommonStringResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.postApply);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("gid", gid);
        // nickname is always present: a null or empty value is replaced with "", so the key is
        // sent even when the caller has no nickname.
        if (TextUtils.isEmpty(nickname)) {
            params.addParameter("nickname", "");
        } else {
            params.addParameter("nickname", nickname);
        }

        params.addParameter("body", body);
        post(params, back);
    }

    /**
     * 提交每日主题
     */
    public void postDailyTopic(String userId, String token, long gid, String items, BaseHttpCallBack<CommonResponse> back) {
        // items is one prebuilt string.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.postDailyTopic);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("gid", gid);
        params.addParameter("items", items);
        post(params, back);
    }

    /**
     * 修改每日主题
     */
    public void putDailyTopic(String userId, String token, String tid, String title, String body, long topicDay, String bibles,
                              BaseHttpCallBack<CommonResponse> back) {
        // bibles and topicDay are sent with the text fields, and topicDay is the caller's long day
        // value.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.putDailyTopic);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("tid", tid);
        params.addParameter("title", title);
        params.addParameter("body", body);
        params.addParameter("bibles", bibles);
        params.addParameter("topicDay", topicDay);
        Logger.d("http", params.toString());
        post(params, back);
    }

    /**
     * 删除小组
     */
    public void postGropDelete(String userId, String token, long gid, BaseHttpCallBack<CommonResponse> back) {
        // postGropDelete and postGropQuit send the same userId, token and gid and differ only in
        // path.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.postGroupsDelete);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("gid", gid);
        post(params, back);
    }

    /**
     * 退出小组
     */
    public void postGropQuit(String userId, String token, long gid, BaseHttpCallBack<CommonResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.postGroupsQuit);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("gid", gid);
        post(params, back);
    }

    /**
     * 提交每日打卡主题
     */
    public void postCheckinDailyTopic(String userId, String token, long gid, String tid, long topicDay, long time, long today, BaseHttpCallBack<CommonResponse> back) {
        // Three separate time values go out: topicDay, time and today, all taken from the caller.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.postcheckinDailyTopic);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("gid", gid);
        params.addParameter("tid", tid);
        params.addParameter("topicDay", topicDay);
        params.addParameter("time", time);
        params.addParameter("today", today);
        post(params, back);
    }

    /**
     * 字体下载统计
     */
    public void postfontCount(String id, String userId, BaseHttpCallBack<CommonResponse> back) {
        // userId is optional and dropped when empty.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.postfontCount);
        params.addParameter("id", id);
        if (!TextUtils.isEmpty(userId))
            params.addParameter("userId", userId);
        post(params, back);
    }

    /**
     * 视频统计
     */
    public void postVideoItemDocount(String id, String target, BaseHttpCallBack<CommonStringResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.postVideoItemDocount);
        // id is joined with "" before it is sent, so a null id becomes the text "null" and the
        // field is still present.
        params.addParameter("id", "" + id);
        params.addParameter("target", target);
        post(params, back);
    }

    /*---------------------------祷告---------------------------*/

    /**
     * 获取云祷告
     */
    public void getPrayRoomData(String userId, String token, BaseHttpCallBack<PrayDataResponse> back) {
        // Sends userId and token.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getPrayRoomData);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        Log.e(TAG, "getPrayRoomData: " + params);
        get(params, back);
    }

    /**
     * 获取祷告内容
     */
    public void findPray(String userId, String token, int statue, int start, int rowSize, BaseHttpCallBack<PrayResponse> back) {
        // token is dropped when empty, and statue is dropped when -1. start and rowSize always go.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.findPray);
        params.addParameter("userId", userId);
        if (!TextUtils.isEmpty(token))
            params.addParameter("token", token);
        if (statue != -1)
            params.addParameter("statue", statue);
        params.addParameter("start", start);
        params.addParameter("rowSize", rowSize);
        get(params, back);
    }

    /**
     * 添加祷告记录
     */
    public void postPrayRecords(String userId, String token, String nickName, String avatar, String prayContent, int prayTime, BaseHttpCallBack<CommonResponse> back) {
        // postPrayRecords and postRecords send identical fields to different paths.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.postPrayRecords);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("nickName", nickName);
        params.addParameter("avatar", avatar);
        params.addParameter("prayContent", prayContent);
        params.addParameter("prayTime", prayTime);
        post(params, back);
    }

    /**
     * 添加祷告记录
     */
    public void postRecords(String userId, String token, String nickName, String avatar, String prayContent, int prayTime, BaseHttpCallBack<CommonResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.postRecords);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("nickName", nickName);
        params.addParameter("avatar", avatar);
        params.addParameter("prayContent", prayContent);
        params.addParameter("prayTime", prayTime);
        Log.e(TAG, "postRecords: " + params);
        post(params, back);
    }

    /**
     * 发布祷告
     */
    public void postRecord(String userId, String token, String avatar, String nickName, String prayId, String path, int anony, int listento,
                           int plinkLen, int tostay, int auths, BaseHttpCallBack<CommonLongResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.postRecord);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("avatar", avatar);
        params.addParameter("nickName", nickName);
        params.addParameter("prayId", prayId);
        // path and plinkLen go in together. Both are sent only when path is non-empty. Example:
        // path "" with plinkLen 12 sends neither.
        if (!TextUtils.isEmpty(path)) {
            params.addParameter("path", path);
            params.addParameter("plinkLen", plinkLen);
        }
        params.addParameter("anony", anony);
        params.addParameter("listento", listento);
        params.addParameter("tostay", tostay);
        params.addParameter("auths", auths);
        post(params, back);
    }

    /**
     * 祷告点赞
     */
    public void prayPraise(String userId, String token, long prayId, int action, BaseHttpCallBack<CommonResponse> back) {
        // action is sent unchanged.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.prayPraise);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("prayId", prayId);
        params.addParameter("action", action);
        Log.e(TAG, "prayPraise: " + params);
        post(params, back);
    }

    /**
     * 加入或移出祷告箱
     */
    public void addOrRemovePrayBox(String userId, String token, long prayId, int action, String nickName, String avatar,
                                   BaseHttpCallBack<CommonResponse> back) {
        // action picks add or remove. nickName and avatar are always sent.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.addOrRemovePrayBox);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("prayId", prayId);
        params.addParameter("action", action);
        params.addParameter("nickName", nickName);
        params.addParameter("avatar", avatar);
        post(params, back);
    }

    /**
     * 讨论点赞
     */
    public void prayDiscussPraise(String userId, String token, String nickName, String avatar, long discussId, int action, BaseHttpCallBack<CommonResponse> back) {
        // action is sent unchanged with the discussion id.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.prayDiscussPraise);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("nickName", nickName);//当前的用户昵称
        params.addParameter("avatar", avatar);//当前的用户头像
        params.addParameter("discussId", discussId);//讨论的主键
        params.addParameter("action", action);
        post(params, back);
    }

    /**
     * 获取祷告讨论
     */
    public void getPrayDiscuss(long discussId, BaseHttpCallBack<PrayDiscussResponse> back) {
        // Takes only discussId, so no user fields are sent.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getPrayDiscuss);
        params.addParameter("discussId", discussId);//讨论的主键
        get(params, back);
    }

    /**
     * 获取每日经文类型
     */
    public void getDailyTypeWord(BaseHttpCallBack<DailyWordTypesResponse> back) {
        // Sends no fields.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.dailyScripturesType);
        get(params, back);
    }

    /**
     * 获取每日经文
     */
    public void getDailyWord(BaseHttpCallBack<DailyVerseResponse> back) {
        // The no-argument getDailyWord reads dailyScriptures. The int overload below uses a
        // different path and a different response type.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.dailyScriptures);
        get(params, back);
    }

    /**
     * 获取每日一句
     */
    public void getDailyWord(int version, BaseHttpCallBack<DailyWordResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.findDailySentences);
        params.addParameter("app", BaseApi.appId);
        // version is sent only when above 0, so 0 and -1 both leave it out. This differs from the
        // -1-only checks elsewhere.
        if (version > 0)
            params.addParameter("version", version);
        get(params, back);
    }

    /**
     * 获取每日经文历史
     */
    public void getDailyWordHistory(long typeId, String link, int start, int rowSize, BaseHttpCallBack<DailyWordHistoryResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.dailyScripturesHistory);
        params.addParameter("typeId", typeId);
        // link is optional and dropped when empty.
        if (!TextUtils.isEmpty(link))
            params.addParameter("link", link);
        params.addParameter("start", start);
        params.addParameter("rowSize", rowSize);
        get(params, back);
    }

    /**
     * 获取最近7天每日经文
     */
    public void getDailyWord7day(BaseHttpCallBack<DailyWordHistoryResponse> back) {
        // Sends no fields.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.dailyScriptures7day);
        get(params, back);
    }

    /*---------------------------捐赠---------------------------*/

    /**
     * 获取捐赠入口
     */
    public void getDentrance(String appId, String ticket, BaseHttpCallBack<PayResponse> back) {
        // Donation calls use BaseApi.getDonateHost() as the base instead of getDomain(). appId and
        // ticket come from the caller.
        RequestParams params = getRequestParams(BaseApi.getDonateHost() + MainApi.getDentrance);
        params.addParameter("appId", appId);
        params.addParameter("ticket", ticket);
        get(params, back);
    }

    /**
     * 获取捐赠链接
     */
    public void deLinks(String appid, String apptoken, BaseHttpCallBack<PayLinkResponse> back) {
        // Sends the caller's appid and apptoken.
        RequestParams params = getRequestParams(BaseApi.getDonateHost() + MainApi.deLinks);
        params.addParameter("appid", appid);
        params.addParameter("apptoken", apptoken);
        get(params, back);
    }

    /**
     * 创建支付宝订单
     */
    public void createAliPay(String projectid, String appid, String idntity, String apptoken, String uid, String uuid, String phone,
                             int os, int price, String attach, BaseHttpCallBack<AliPayResponse> back) {
        // uid, uuid and phone are each dropped when empty. projectid, appid, idntity, apptoken,
        // os, price and attach always go.
        RequestParams params = getRequestParams(BaseApi.getDonateHost() + MainApi.createAliPay);
        params.addParameter("projectid", projectid);
        params.addParameter("appid", appid);
        params.addParameter("idntity", idntity);
        params.addParameter("apptoken", apptoken);
        if (!TextUtils.isEmpty(uid))
            params.addParameter("uid", uid);
        if (!TextUtils.isEmpty(uuid))
            params.addParameter("uuid", uuid);
        if (!TextUtils.isEmpty(phone))
            params.addParameter("phone", phone);
        params.addParameter("os", os);
        params.addParameter("price", price);
        params.addParameter("attach", attach);
        Log.e(TAG, "createWeChat: " + params);
        post(params, back);
    }

    /**
     * 创建微信订单
     */
    public void createWeChat(String projectid, String appid, String idntity, String apptoken, String uid, String uuid, String phone,
                             int os, int price, String attach, BaseHttpCallBack<WeChatPayResponse> back) {
        // Same fields and optional rules as createAliPay, sent to the createWeChat path. Only the
        // response type differs.
        RequestParams params = getRequestParams(BaseApi.getDonateHost() + MainApi.createWeChat);
        params.addParameter("projectid", projectid);
        params.addParameter("appid", appid);
        params.addParameter("idntity", idntity);
        params.addParameter("apptoken", apptoken);
        if (!TextUtils.isEmpty(uid))
            params.addParameter("uid", uid);
        if (!TextUtils.isEmpty(uuid))
            params.addParameter("uuid", uuid);
        if (!TextUtils.isEmpty(phone))
            params.addParameter("phone", phone);
        params.addParameter("os", os);
        params.addParameter("price", price);
        params.addParameter("attach", attach);
        Log.e(TAG, "createWeChat: " + params);
        post(params, back);
    }

    /**
     * 支付宝支付结果
     */
    public void paymentAli(String appid, String apptoken, String orderId, BaseHttpCallBack<PayBackResponse> back) {
        // paymentAli and paymentWeChat send the same three fields; they differ only in path.
        RequestParams params = getRequestParams(BaseApi.getDonateHost() + MainApi.paymentAli);
        params.addParameter("appid", appid);
        params.addParameter("apptoken", apptoken);
        params.addParameter("orderId", orderId);
        post(params, back);
    }

    /**
     * 微信支付结果
     */
    public void paymentWeChat(String appid, String apptoken, String orderId, BaseHttpCallBack<PayBackResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDonateHost() + MainApi.paymentWeChat);
        params.addParameter("appid", appid);
        params.addParameter("apptoken", apptoken);
        params.addParameter("orderId", orderId);
        post(params, back);
    }

    /**
     * 提交支付信息
     */
    public void postPayInfo(String userId, String token, String orderId, String ticket, String host, BaseHttpCallBack<PayVipResponse> back) {
        // Unlike the order calls, this goes to the main domain. host is sent as a plain field.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.postPayInfo);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("orderId", orderId);
        params.addParameter("ticket", ticket);
        params.addParameter("host", host);
        post(params, back);
    }

    /*---------------------------祷告回复---------------------------*/

    /**
     * 获取祷告讨论
     */
    public void findPrayReplyPage(String userId, String token, long discussId, int start, int rowSize, BaseHttpCallBack<PrayReplyResponse> back) {
        // Sends the discussion id with paging values.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.findPrayReplyPage);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("discussId", discussId);
        params.addParameter("start", start);
        params.addParameter("rowSize", rowSize);
        get(params, back);
    }

    /**
     * 添加祷告回复
     */
    public void postPrayReply(String userId, String token, String nickName, String avatar, long discussId, String replyContent, long rid, BaseHttpCallBack<CommonResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.postPrayReply);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("nickName", nickName);
        params.addParameter("avatar", avatar);
        params.addParameter("discussId", discussId);
        params.addParameter("replyContent", replyContent);
        // rid is dropped when -1.
        if (rid != -1)
            params.addParameter("rid", rid);
        post(params, back);
    }

    /**
     * 删除祷告评论
     */
    public void deletePrayReply(String userId, String token, long replyId, BaseHttpCallBack<CommonResponse> back) {
        // Deletes one reply by replyId.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.deletePrayReply);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("replyId", replyId);
        post(params, back);
    }

    /**
     * 删除祷告发布
     */
    public void deletePrayDiscuss(String userId, String token, long discussId, BaseHttpCallBack<CommonResponse> back) {
        // Deletes one published prayer by discussId.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.deletePrayDiscuss);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("discussId", discussId);
        post(params, back);
    }

    /**
     * 删除祷告记录
     */
    public void postRecordDel(String userId, String token, long id, BaseHttpCallBack<CommonResponse> back) {
        // Deletes one record by its long id.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.postRecordDel);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("id", id);
        post(params, back);
    }

    /**
     * 保存回复
     */
    public void saveReply(String userId, String token, String nickName, String avatar, long discussId, String replyContent, long rid,
                          BaseHttpCallBack<CommonResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.saveReply);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("nickName", nickName);
        params.addParameter("avatar", avatar);
        params.addParameter("discussId", discussId);
        params.addParameter("replyContent", replyContent);
        // rid is always sent here, -1 included, unlike postPrayReply.
        params.addParameter("rid", rid);
        post(params, back);
    }

    /**
     * 删除讨论
     */
    public void removeDiscuss(String userId, String token, long discussId, BaseHttpCallBack<CommonResponse> back) {
        // Sends userId, token and discussId.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.removeDiscuss);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("discussId", discussId);
        post(params, back);
    }

    /*---------------------------问题---------------------------*/

    /**
     * 获取问题
     */
    public void findTrouble(String userId, String token, int start, int rowSize, BaseHttpCallBack<QuestionResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.findTrouble);
        params.addParameter("userId", userId);
        // token is optional and dropped when empty.
        if (!TextUtils.isEmpty(token))
            params.addParameter("token", token);
        params.addParameter("start", start);
        params.addParameter("rowSize", rowSize);
        get(params, back);
    }

    /**
     * 获取回答
     */
    public void findAnswer(String userId, String token, int start, int rowSize, BaseHttpCallBack<AnswerResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.findAnswer);
        params.addParameter("userId", userId);
        // token is optional and dropped when empty.
        if (!TextUtils.isEmpty(token))
            params.addParameter("token", token);
        params.addParameter("start", start);
        params.addParameter("rowSize", rowSize);
        get(params, back);
    }

    /**
     * 获取问题讨论
     */
    public void getTroubleDiscuss(long discussId, BaseHttpCallBack<QuestionDiscussResponse> back) {
        // Sends only discussId.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getTroubleDiscuss);
        params.addParameter("discussId", discussId);
        get(params, back);
    }

    /**
     * 获取问题回复
     */
    public void findTroubleReplyPage(String userId, String token, long discussId, int start, int rowSize,
                                     BaseHttpCallBack<PrayReplyResponse> back) {
        // Parses into a PrayReplyResponse, the same type used for prayer replies.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.findTroubleReplyPage);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("discussId", discussId);
        params.addParameter("start", start);
        params.addParameter("rowSize", rowSize);
        get(params, back);
    }

    /**
     * 回复问题
     */
    public void postTroubleReply(String userId, String token, long discussId, String nickName, String avatar, String replyContent, long rid,
                                 BaseHttpCallBack<CommonResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.postTroubleReply);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("nickName", nickName);
        params.addParameter("avatar", avatar);
        params.addParameter("replyContent", replyContent);
        params.addParameter("discussId", discussId);
        // rid is dropped when -1.
        if (rid != -1)
            params.addParameter("rid", rid);
        post(params, back);
    }

    /**
     * 删除问题回复
     */
    public void removeTroubleReply(String userId, String token, long replyId, BaseHttpCallBack<CommonResponse> back) {
        // Deletes one reply by replyId.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.removeTroubleReply);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("replyId", replyId);
        post(params, back);
    }

    /**
     * 采纳回答
     */
    public void adoptTrouble(String userId, String token, long discussId, int action, BaseHttpCallBack<CommonResponse> back) {
        // action is sent unchanged.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.adoptTrouble);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("discussId", discussId);
        params.addParameter("action", action);
        post(params, back);
    }

    /**
     * 收藏问题
     */
    public void collectQuest(String userId, String token, long troubleId, int action, BaseHttpCallBack<CommonResponse> back) {
        // collectQuest and praiseQuest send the same four fields to different paths.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.collectQuest);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("troubleId", troubleId);
        params.addParameter("action", action);
        post(params, back);
    }

    /**
     * 点赞问题
     */
    public void praiseQuest(String userId, String token, long troubleId, int action, BaseHttpCallBack<CommonResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.praiseQuest);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("troubleId", troubleId);
        params.addParameter("action", action);
        post(params, back);
    }

    /**
     * 点赞问题讨论
     */
    public void praiseQuestDiscuss(String userId, String token, String nickName, String avatar, long discussId, int action,
                                   BaseHttpCallBack<CommonResponse> back) {
        // nickName and avatar are always sent here.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.praiseQuestDiscuss);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("nickName", nickName);
        params.addParameter("avatar", avatar);
        params.addParameter("discussId", discussId);
        params.addParameter("action", action);
        post(params, back);
    }

    /*---------------------------其他---------------------------*/

    /**
     * 对外服务检查
     */
    public void checkService(String openId, String token, BaseHttpCallBack<ServiceCheckResponse> back) {
        // Sends the caller's openId and token.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.openServiceCheck);
        params.addParameter("openId", openId);
        params.addParameter("token", token);
        get(params, back);
    }

    /**
     * 对外服务用户信息
     */
    public void openServiceUserInfos(String userId, String token, int phone, BaseHttpCallBack<ServiceCheckResponse> back) {
        // phone is an int sent unchanged.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.openServiceUserInfos);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("phone", phone);
        get(params, back);
    }

    /**
     * 查看分页
     */
    public void getPageAllNum(String userId, String token, BaseHttpCallBack<PageAllNumResponse> back) {
        // Sends userId and token.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getPageAllNum);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        get(params, back);
    }

    /**
     * 检查token是否有效
     */
    public void checktoken(String userId, String token, BaseHttpCallBack<CommonResponse> back) {
        // Posts userId and token.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.checktoken);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        Log.e(TAG, "logoutV2: " + userId);
        post(params, back);
    }
}
