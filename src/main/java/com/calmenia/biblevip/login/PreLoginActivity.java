/*
 * Presents the login choices and carries each one through to a stored session. Phone, account and
 * email open LoginActivity with a type extra. WeChat, QQ and Google each build a ThirdRegisterDto
 * that loginWithThirdParty posts to the server. A code 200 reply gives a user id and token that
 * loginWithToken exchanges for the profile, saved through PersonPre before a "login" event is
 * posted and the screen closes; a code 203 reply opens account binding instead. WeChat and QQ are
 * gated by the agreement state in isAgree, and initWidget must run before Google sign-in because
 * it creates oneTapClient and signUpRequest.
 */
package com.calmenia.biblevip.login;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.BeginSignInResult;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.tauth.Tencent;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DeviceUuidFactory;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.ToastUtil;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.WeChatLoginTools;
import com.calmenia.httplib.api.MainApi;
import com.calmenia.httplib.base.BaseApi;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.ThirdRegisterDto;
import com.calmenia.httplib.dto.WxUserDto;
import com.calmenia.httplib.dto.loginV2.UserIdTokenDto;
import com.calmenia.httplib.dto.loginV2.UserInfoDto;
import com.calmenia.httplib.resp.VideoCommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.lang.reflect.Type;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_pre_login)
public class PreLoginActivity extends BaseBibleActivity {
    @ViewInject(R.id.back_img)
    public ImageView backImg;

    @ViewInject(R.id.radio_button)
    public ImageView protocolImg;

    @ViewInject(R.id.google_login)
    public LinearLayout googleLoginLayout;
    /**
     * Built once in initWidget and reused; shown in place of WeChat or QQ login while isAgree is
     * false.
     */
    public AlertDialog protocolDialog;
    /**
     * Agreement checkbox state; starts true, flipped by the agree view and forced back to true
     * when the dialog's confirm button is pressed.
     */
    public boolean isAgree = true;
    /**
     * Records which third-party button opened protocolDialog so the confirm button resumes that
     * same login: true for WeChat, false for QQ.
     */
    public boolean isWechatSelect = true;
    /**
     * Static handle to the most recently created screen, assigned in onCreate.
     */
    public static PreLoginActivity instance;
    /**
     * Read in onResume: a true value there makes the screen reset it and finish, so code outside
     * this screen can ask it to close while it is in the background.
     */
    public static boolean finishFlag = false;
    /**
     * Both stay null when Google Play services are unavailable; initWidget then hides the Google
     * button so signInWithGoogle is not reached from it.
     */
    public SignInClient oneTapClient;
    public BeginSignInRequest signUpRequest;


    @Event({R.id.qq_login, R.id.wechat_login, R.id.phone_login, R.id.activity_back,
            R.id.email_login, R.id.agree, R.id.service_protocol,
            R.id.privacy_policy, R.id.account_login, R.id.sign_up, R.id.google_login})
    private void onClick(View view) {
        // Phone, account and email differ only in the type extra given to LoginActivity (1, 0 and
        // 2) and all use request code 2101, which onActivityResult does not single out.
        switch (view.getId()) {
            case R.id.wechat_login:
                // Without agreement the WeChat login is deferred: the flag records WeChat so the
                // dialog's confirm button restarts this flow once accepted.
                if (!isAgree){
                    isWechatSelect = true;
                    protocolDialog.show();
                    return;
                }

                // Only the WeChat path checks connectivity here; the QQ path goes straight to
                // loginWithQq.
                if (Tools.isNetworkAvailable(this))
                    loginWithWechat();
                else
                    showTipsId(R.string.no_signal);
                break;
            case R.id.phone_login:
                Intent intent = new Intent();
                intent.putExtra("type", 1);
                intent.setClass(this, LoginActivity.class);
                startActivityForResult(intent, 2101);
                break;
            case R.id.account_login:
                Intent accountIntent = new Intent();
                accountIntent.putExtra("type", 0);
                accountIntent.setClass(this, LoginActivity.class);
                startActivityForResult(accountIntent, 2101);
                break;
            case R.id.email_login:
                Intent emailIntent = new Intent();
                emailIntent.putExtra("type", 2);
                emailIntent.setClass(this, LoginActivity.class);
                startActivityForResult(emailIntent, 2101);
                break;
            case R.id.activity_back:
                finish();
                break;
            case R.id.sign_up:
                startActivityResult(SignUpActivity.class, 2101);
                break;
            case R.id.qq_login:
                // Same deferral as WeChat, but the flag is set to false so confirmation resumes QQ
                // login.
                if (!isAgree){
                    isWechatSelect = false;
                    protocolDialog.show();
                    return;
                }

                loginWithQq();
                break;
            case R.id.agree:
                // Toggles agreement and keeps the checkbox icon in step with isAgree.
                if (isAgree) {
                    protocolImg.setImageResource(R.mipmap.protocol_unselect);
                    isAgree = false;
                }else{
                    protocolImg.setImageResource(R.mipmap.protocol_select);
                    isAgree = true;
                }

                break;
            case R.id.service_protocol:
                 // The agreement page URL is built from the base host plus the ISO code for the
                 // current system language, and a Firebase event tagged from=2 records the visit.
                 PublicWebActivity.startWithHasDown(this, AppConstants.appBaseHost + "/common/Agreement_"+ LanguageUtil.getNowIso(PersonPre.getSystemLanguage()) + ".html", false);
                 FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                 firebaseUtils.getBundle().putString("from","2");
                 firebaseUtils.doLogEvent("page_privacy_service");
                break;
            case R.id.privacy_policy:
                // Logs the same policy URL that the next line opens.
                Log.e("com.biblevip.tag", "onClick: "+AppConstants.appBaseHost + "/common/Policy_"+ LanguageUtil.getNowIso(PersonPre.getSystemLanguage().intValue()) + ".html");
                 PublicWebActivity.startWithHasDown(this, AppConstants.appBaseHost + "/common/Policy_"+ LanguageUtil.getNowIso(PersonPre.getSystemLanguage()) + ".html", false);
                 FirebaseUtils privacyLog = new FirebaseUtils(mContext);
                 privacyLog.getBundle().putString("from","2");
                 privacyLog.doLogEvent("page_privacy_policy");
                break;
            case R.id.google_login:
                signInWithGoogle();
                break;
        }
    }

    /**
     * On success the pending intent from One Tap is launched with request code 901, read back in
     * onActivityResult; on failure a confirm dialog shows the Google error text and the message is
     * logged.
     */
    public void signInWithGoogle(){
        oneTapClient.beginSignIn(signUpRequest).addOnSuccessListener(this, new OnSuccessListener<BeginSignInResult>() {
            @Override
            public void onSuccess(BeginSignInResult result) {
                try {
                    // The null fill-in intent and zero flags launch the sender unchanged.
                    startIntentSenderForResult(
                            result.getPendingIntent().getIntentSender(), 901,
                            null, 0, 0, 0);
                } catch (IntentSender.SendIntentException e) {
                    Log.e("com.biblevip.tag", "Couldn't start One Tap UI: " + e.getLocalizedMessage());
                }
            }
        }).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                DialogHelper.showConfirmDialog(mContext, getString(R.string.google_24error));
                Log.e("com.biblevip.tag", "onFailure"+e.getLocalizedMessage());
            }
        });
    }

    /**
     * Second login step: trades the user id and token returned by loginWithThirdParty for the full
     * profile.
     */
    public final void loginWithToken(String UserId,String token) {
        RequestParams param = UserHttpHelper.getInstace(this)
                .getRequestParams(BaseApi.getDomain() + MainApi.getV2Info);
        param.addParameter("userId", UserId);
        param.addParameter("token", token);

        UserHttpHelper.getInstace(this)
                .get(param, new BaseHttpCallBack(this) {
                    @Override
                    public void onResultError(String resultStr) {
                        super.onResultError(resultStr);
                    }

                    @Override
                    public void onResultSuccess(String resultStr) {
                        super.onResultSuccess(resultStr);
                        Log.e("com.biblevip.tag", "onResultSuccess");
                        // The body is parsed twice: first as BaseResponse to read the code, then
                        // through a TypeToken so Gson can fill the generic data field with
                        // UserInfoDto.
                        BaseResponse res = PreLoginActivity.this.gson.fromJson(resultStr, BaseResponse.class);
                        if (res.getCode() == 200) {
                            Type type = new TypeToken<VideoCommonResponse<UserInfoDto>>() {
                            }.getType();
                            VideoCommonResponse<UserInfoDto> videoCommonResponse = PreLoginActivity.this.gson.fromJson(resultStr, type);

                            // Token, id and serialized profile are stored, the "login" event
                            // posted and the screen closed only when data is present; any other
                            // code or empty data leaves the screen open with nothing shown here.
                            if (videoCommonResponse.getData() != null) {
                                PersonPre.saveUserToken(videoCommonResponse.getData().getToken());
                                PersonPre.saveUserId(videoCommonResponse.getData().getUserId());
                                PersonPre.saveUserInfo(PreLoginActivity.this.gson.toJson(videoCommonResponse.getData()));
                                EventBus.getDefault().post(new MessageEvent("login"));
                                PreLoginActivity.this.finish();
                            }
                        }
                    }
                });
    }

    /**
     * Called from initWidget only when Play services are present; signOut runs before the request
     * is built, clearing the client's earlier sign-in state.
     */
    public final void initGoogleSignIn(){
        // Initialize sign in client
        oneTapClient = Identity.getSignInClient(this);
        oneTapClient.signOut();
        // With authorized-account filtering off, the request offers every Google account on the
        // device, and auto-select lets a single matching credential sign in without a chooser.
        signUpRequest = BeginSignInRequest.builder()
                .setGoogleIdTokenRequestOptions(BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                        .setSupported(true)
                        // Your server's client ID, not your Android client ID.
                        .setServerClientId("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                        .setFilterByAuthorizedAccounts(false)//false为显示更多的
                        .build())
                .setAutoSelectEnabled(true)
                .build();
    }

    /**
     * The installed check answers through a callback; the progress shown before QQ login starts is
     * dismissed in onActivityResult when the QQ result arrives.
     */
    public final void loginWithQq() {

        JudgeUtils.isQQClientAvailable(this, new JudgeUtils.QQInstalledListener() {
            @Override
            public void onInstalled(boolean installed) {
                if (installed) {
                    showProgress(getString(R.string.loading));
                    WeChatLoginTools.getInstance().doQQLogin(mContext, new WeChatLoginTools.OnBackDataListener() {
                         @Override
                         public void onBackData(WxUserDto dto) {
                            // QQ profile fields are copied into the DTO with type 2, the openid
                            // serving as the third-party id.
                            ThirdRegisterDto thirdRegisterDto = new ThirdRegisterDto();
                            thirdRegisterDto.setType(2);
                            thirdRegisterDto.setName(dto.getNickname());
                            thirdRegisterDto.setId(dto.getOpenid());
                            thirdRegisterDto.setIcon(dto.getHeadimgurl());
                            thirdRegisterDto.setCountry(dto.getCountry());
                            thirdRegisterDto.setProvince(dto.getProvince());
                            thirdRegisterDto.setCity(dto.getCity());
                            thirdRegisterDto.setSex(dto.getSex());
                            loginWithThirdParty(thirdRegisterDto);
                         }
                     });
                } else {
                    showTipsId(R.string.no_qq_notice);
                }
            }
        });
    }

    /**
     * Posts the third-party id as the token along with device fields: app 1, the device UUID,
     * model name, an os code chosen by whether the device is a pad, app version name and target 0.
     */
    public void loginWithThirdParty(final ThirdRegisterDto thirdRegisterDto) {

        RequestParams param = UserHttpHelper.getInstace(this)
                .getRequestParams(BaseApi.getDomain() + MainApi.getPostV2ThirdLogin);
        param.addParameter("type", thirdRegisterDto.getType());
        param.addParameter("token", thirdRegisterDto.getId());
        param.addParameter("app", 1);
        param.addParameter("uuid", DeviceUuidFactory.getInstance(this).getDeviceUuid().toString());
        param.addParameter("model",Build.MODEL);
        param.addParameter("os", JudgeUtils.isPad(this) ? "a200" : "a100");
        param.addParameter("version", getPackageInfo().versionName);
        param.addParameter("target", 0);

        UserHttpHelper.getInstace(this)
                .post(param, new BaseHttpCallBack(this) {
                    @Override
                    public void onResultError(String resultStr) {
                        super.onResultError(resultStr);

                        BaseResponse res = PreLoginActivity.this.gson.fromJson(resultStr, BaseResponse.class);
                    }

                    @Override
                    public void onResultSuccess(String resultStr) {
                        super.onResultSuccess(resultStr);
                        Log.e("com.biblevip.tag", "onResultSuccess");
                        BaseResponse res = PreLoginActivity.this.gson.fromJson(resultStr, BaseResponse.class);
                        if (res.getCode() == 200) {
                            // On code 200 the reply carries only a user id and token, so the
                            // profile is fetched through loginWithToken before anything is saved.
                            Type type = new TypeToken<VideoCommonResponse<UserIdTokenDto>>() {
                            }.getType();
                            VideoCommonResponse<UserIdTokenDto> videoCommonResponse = PreLoginActivity.this.gson.fromJson(resultStr, type);

                            if (videoCommonResponse.getData() != null)
                                loginWithToken(videoCommonResponse.getData().getUserId(),videoCommonResponse.getData().getToken());
                        } else if (res.getCode() == 203) {
                            Intent intent = new Intent();
                            intent.putExtra("thirdRegisterDto",new Gson().toJson(thirdRegisterDto));
                            intent.setClass(appContext, AccountBindingActivity.class);
                            startActivity(intent);
                        }
                    }
                });
    }

    /**
     * Checks that WeChat is installed before starting; the callback maps the WeChat profile into a
     * DTO with type 1.
     */
    public final void loginWithWechat() {
        if (!JudgeUtils.isWeixinAvilible(this)) {
            showTipsId(R.string.no_we_chat_notice);
            return;
        }
        WeChatLoginTools.getInstance().doWeChatLogin(mContext, new WeChatLoginTools.OnBackDataListener() {
            @Override
            public void onBackData(WxUserDto dto) {
                ThirdRegisterDto thirdRegisterDto = new ThirdRegisterDto();
                thirdRegisterDto.setType(1);
                thirdRegisterDto.setName(dto.getNickname());
                thirdRegisterDto.setId(dto.getOpenid());
                thirdRegisterDto.setIcon(dto.getHeadimgurl());
                thirdRegisterDto.setCountry(dto.getCountry());
                thirdRegisterDto.setProvince(dto.getProvince());
                thirdRegisterDto.setCity(dto.getCity());
                thirdRegisterDto.setSex(dto.getSex());
                 loginWithThirdParty(thirdRegisterDto);
            }
        });
    }


    /**
     * Holds the activity itself so anonymous listeners can pass it where the activity is needed.
     */
    public Context appContext;

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        // Tells the QQ SDK that permission is granted before any QQ login can start.
        Tencent.setIsPermissionGranted(true);
        appContext = this;
        backImg.setImageResource(R.mipmap.wd_bg);
        // The dialog uses a custom layout whose buttons are wired below; it is created once and
        // reused by both WeChat and QQ.
        protocolDialog = new AlertDialog.Builder(this, R.style.pay_success_dialog).create();
        final View view = LayoutInflater.from(this).inflate(R.layout.dialog_agree_protocol, null);

        protocolDialog.setView(view);

        view.findViewById(R.id.agree_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                protocolDialog.dismiss();
                // The stored choice decides which login resumes; confirming also counts as
                // agreeing, so isAgree and the icon are updated before the login starts.
                boolean wechatSelected = isWechatSelect;
                isAgree = true;
                protocolImg.setImageResource(R.mipmap.protocol_select);
                if (!wechatSelected)
                    loginWithQq();
                else if (Tools.isNetworkAvailable(PreLoginActivity.this))
                    loginWithWechat();
                else
                    showTipsId(R.string.no_signal);
            }
        });

        // Closing the dialog leaves isAgree false, so the next WeChat or QQ tap shows it again.
        view.findViewById(R.id.close_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                protocolDialog.dismiss();
             }
        });

        view.findViewById(R.id.terms_of_service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same agreement page and Firebase event as the service_protocol button, using
                // appContext because this is inside an anonymous listener.
                PublicWebActivity.startWithHasDown(appContext, AppConstants.appBaseHost + "/common/Agreement_"+ LanguageUtil.getNowIso(PersonPre.getSystemLanguage()) + ".html", false);
                FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                firebaseUtils.getBundle().putString("from","2");
                firebaseUtils.doLogEvent("page_privacy_service");
            }
        });

        view.findViewById(R.id.privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same policy page and Firebase event as the main screen's privacy_policy button.
                PublicWebActivity.startWithHasDown(appContext, AppConstants.appBaseHost + "/common/Policy_"+ LanguageUtil.getNowIso(PersonPre.getSystemLanguage()) + ".html", false);
                FirebaseUtils privacyLog = new FirebaseUtils(mContext);
                privacyLog.getBundle().putString("from","2");
                privacyLog.doLogEvent("page_privacy_policy");
            }
        });

        // Google sign-in is set up only when Play services are available; otherwise its button is
        // hidden.
        if (JudgeUtils.isGooglePlayServicesAvailable(this)){
            initGoogleSignIn();
        } else{
            googleLoginLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The two QQ request codes send the result to the Tencent SDK with the listener held by
        // WeChatLoginTools, after dismissing the progress shown in loginWithQq.
        if (requestCode == 11101 || requestCode == 10102) {
            dismissProgress();
            Tencent.onActivityResultData(requestCode, resultCode, data, WeChatLoginTools.getInstance().getQQLoginListener());
        }else if(requestCode == 901){  //Google
            try {
                // Throws ApiException when no credential can be read, such as when the user
                // dismisses the One Tap UI.
                SignInCredential credential = oneTapClient.getSignInCredentialFromIntent(data);
                String idToken = credential.getGoogleIdToken();
                if (idToken != null) {
                    //解析 ID token 的 payload 部分
                    String[] tokenPartList = idToken.split("\\.");
                    if (tokenPartList.length == 3){
                        final String payloadString = Tools.doBase64(tokenPartList[1]);
                        if (payloadString != null){
                            try {
                                JSONObject jsonObject = new JSONObject(payloadString);
                                // optString returns an empty string for a missing key rather than
                                // throwing; "sub" becomes the third-party id with type 4,
                                // alongside the name and picture.
                                String subValue = jsonObject.optString("sub");
                                String name = jsonObject.optString("name");
                                String pic = jsonObject.optString("picture");

                                ThirdRegisterDto thirdRegisterDto = new ThirdRegisterDto();
                                thirdRegisterDto.setType(4);
                                thirdRegisterDto.setName(name);
                                thirdRegisterDto.setId(subValue);
                                thirdRegisterDto.setIcon(pic);
                                loginWithThirdParty(thirdRegisterDto);
                                // Returning here skips the error toast below, which is reached
                                // only when decoding or parsing did not produce a DTO.
                                return;
                            }catch (Exception e){

                            }
                        }
                    }
                    // Shown for a token without three parts, a null decoded payload, or a payload
                    // that fails JSON parsing; a null idToken shows nothing.
                    ToastUtil.showMessage(appContext, getString(R.string.request_wrong));
                }
            } catch (ApiException e) {
                Log.e("com.biblevip.tag", "ApiException:"+e.getMessage());
                // Only a cancelled sign-in gets a dialog; other status codes are just logged
                // above.
                switch (e.getStatusCode()) {
                    case CommonStatusCodes.CANCELED:
                        DialogHelper.showConfirmDialog(mContext, getString(R.string.google_more_canceled));
                        break;
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clearing the flag on creation keeps a value left over from an earlier screen from
        // closing this new one on its first resume.
        instance = this;
        finishFlag = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is reset before finishing so it does not close a later instance.
        if (finishFlag){
            finishFlag = false;
            finish();
        }
    }
}
