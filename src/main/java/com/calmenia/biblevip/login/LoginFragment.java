/*
 * Runs the phone-and-password login page: it restores the last phone number and area code, checks
 * the input, and sends the login request through UserHttpHelper. The click handler, the captcha
 * dialog and login2 share failCount, which counts only failed attempts that come back with a 304
 * result. After three such failures a slider captcha must be passed before login2 runs again.
 * initWidget must run before any click, because it builds gson, judgeUtils, the captcha and the
 * dialog that the handlers use. On success the user data is stored through PersonPre, a "login"
 * event is posted and the host activity is closed.
 */
package com.calmenia.biblevip.login;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.luozm.captcha.Captcha;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.Md5Utils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.AreaCodeItemDto;
import com.calmenia.httplib.resp.LoginResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_login)
public class LoginFragment extends BaseFragment {

    @ViewInject(R.id.country_choose)
    public TextView countryChoose;
    @ViewInject(R.id.phone_input)
    public TextView phoneInput;
    @ViewInject(R.id.pass_input)
    public EditText passInput;
    @ViewInject(R.id.pass_can_see)
    public ImageView passCanSee;

    /**
     * Selected dialing area. initWidget fills it from the saved JSON or from a 0086/China default,
     * and its code is put in front of the phone number sent to the server.
     */
    public AreaCodeItemDto areaCode;
    public JudgeUtils judgeUtils;
    public Gson gson;
    public Captcha captcha;
    @Event({R.id.pass_can_see, R.id.forget_pass, R.id.country_choose, R.id.login_button})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.pass_can_see:
                // 129 = hidden password text, 144 = visible password text
                if (passCanSee.isSelected()) {
                    passCanSee.setSelected(false);
                    passInput.setInputType(129);
                } else {
                    passCanSee.setSelected(true);
                    passInput.setInputType(144);
                }
                break;
            case R.id.forget_pass:
                startActivityClass(FindPassActivity.class);
                break;
            case R.id.country_choose:
                // The request code 1001 must match the check in onActivityResult, which reads the
                // chosen area back from the result.
                startActivityResult(1001, CountryCodeActivity.class);
                break;
            case R.id.login_button:
                // The checks run in order and stop at the first failure: area, then an empty phone
                // field, then the phone format, then the password.
                if(areaCode == null){
                    showTips(getString(R.string.please_choose_your_area_code));
                    return;
                }
                if(TextUtils.isEmpty(phoneInput.getText())){
                    showTips(R.string.phone_not_null);
                    return;
                }
                // Only numbers with the 0086 code go through isPhoneValid. Numbers for any other
                // area only need to be non-empty.
                if(areaCode.getCode().equals("0086")) {
                    if (!judgeUtils.isPhoneValid(phoneInput.getText().toString()))
                        return;
                }

                if (!judgeUtils.isPwdValid(passInput.getText().toString()))
                    return;
                // after repeated wrong passwords a slider captcha must be passed first
                if(failCount > 2) {
                    // Math.random() is below 1, so the product stays below 6.9 and the cast gives
                    // an index from 0 to 6 over the seven captchaImages. On this path login2 is
                    // called from the captcha's onAccess, not here.
                    captcha.setBitmap(captchaImages[(int) (Math.random() * 6.9)]);
                    captcha.reset(false);
                    dialog.show();
                }else{
                    Tools.getCloseAndKeyborad(getActivity());
                    login2();
                }
                break;

        }
    }

    /**
     * The account string is the area code followed by the phone number, so "0086" plus "123456" is
     * sent as "0086123456". The password goes through Md5Utils.stringToMD5 before it is sent.
     */
    public final void login2(){
            UserHttpHelper.getInstace(getContext()).login(areaCode.getCode() + phoneInput.getText().toString(), Md5Utils.stringToMD5(passInput.getText().toString()), new BaseHttpCallBack<LoginResponse>(LoginResponse.class, getContext()) {
                @Override
                public void onResultFail(Object o, LoginResponse resp) {
                    // A 304 code is shown as wrong phone or password. Because failCount is read
                    // before it is incremented, the first six such failures show a tip, and the
                    // seventh and later show a confirm dialog.
                    if (resp.getCode() == 304) {
                        if (failCount > 5) {
                            DialogHelper.showConfirmDialog(LoginFragment.this.getContext(), getString(R.string.error_phone_and_pass));
                        } else {
                            showTips(R.string.error_phone_and_pass);
                        }
                        // After the third 304 failCount is 3, so the next login click opens the
                        // captcha instead of calling login2.
                        failCount++;
                    } else {
                        // Every other failure code is handled by the default BaseHttpCallBack
                        // behaviour.
                        super.onResultFail(o, resp);
                    }
                }

                @Override
                public void onResultSuccess(Object o, LoginResponse resp) {
                    // Stores the token, the user id, the full user data as JSON, and the phone and
                    // area, so initWidget can fill them in on the next visit.
                    PersonPre.saveUserToken(resp.getData().getToken());
                    PersonPre.saveUserId(resp.getData().getUserId());
                    String userJson = gson.toJson(resp.getData());
                    PersonPre.saveUserInfo(userJson);
                    PersonPre.savePrePhone(phoneInput.getText().toString());
                    PersonPre.saveArea(gson.toJson(areaCode));
                    EventBus.getDefault().post(new MessageEvent("login"));
                    // The host is closed only when it is a LoginRegisterActivity. Under any other
                    // host the fragment stays open after posting the event.
                    if(getActivity() instanceof LoginRegisterActivity) {
                        ((LoginRegisterActivity) getActivity()).finishActivity();
                    }
                }
            });
    }

    /**
     * Failed logins with a 304 result. This count decides when the captcha and the confirm dialog
     * appear, and nothing shown here resets it.
     */
    public int failCount = 0;
    public int[] captchaImages = {R.drawable.signin_slidingphoto, R.drawable.signin_slidingphoto_beach,R.drawable.signin_slidingphoto_look,
            R.drawable.signin_slidingphoto_bible,R.drawable.signin_slidingphoto_children,R.drawable.signin_slidingphoto_car,R.drawable.signin_slidingphoto_book};
    public AlertDialog dialog;
    /**
     * Builds the captcha dialog once. The login click reuses it, resetting the captcha and
     * choosing a new image each time before dialog.show().
     */
    public final void initCaptcha(){
        // 构造AlertDialog对象，设置自定义的View
        dialog = new AlertDialog.Builder(getActivity()).create();
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_image_code, null);
        captcha = view.findViewById(R.id.pic_code);

        // Allows three failed slides. Each failure resets the puzzle with a new random image, and
        // the tip reports failures so far and 3 - count left, so count 1 gives "1 failed, 2 left".
        captcha.setMaxFailedCount(3);
        captcha.setSeekBarStyle(R.drawable.signin_verifyingtext, R.drawable.signin_slidingbutton);
        captcha.setBitmap(captchaImages[(int) (Math.random() * 6.9)]);
        captcha.setCaptchaListener(new Captcha.CaptchaListener() {
            @Override
            public String onFailed(int count) {
                captcha.reset(false);
                captcha.setBitmap(captchaImages[(int) (Math.random() * 6.9)]);
                showTips("验证失败,已失败" + String.valueOf(count) + "次,还剩" + (3 - count) + "次");
                return null;
            }

            @Override
            public String onMaxFailed() {
                return "失败次数过多，无法通过验证";
            }

            @Override
            public String onAccess(long step) {
                // The dialog is dismissed before login2, so a failed request afterwards shows its
                // tip without the captcha covering it.
                dialog.dismiss();
                login2();
                return "验证通过,耗时" + step / 1000f + "毫秒";
            }
        });
        dialog.setView(view);
    }

    @Override
    public void initWidget(View root) {
        super.initWidget(root);
        gson = new Gson();
        judgeUtils = new JudgeUtils(getContext());
        String phone = PersonPre.getPrePhone();
        if(!TextUtils.isEmpty(phone)){
            phoneInput.setText(phone);
        }
        String area = PersonPre.getArea();
        if(!TextUtils.isEmpty(area)){
            // A saved area string that Gson cannot parse is logged and skipped, and the 0086
            // default below is used instead.
            try{
                areaCode = gson.fromJson(PersonPre.getArea(), AreaCodeItemDto.class);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // Guarantees a non-null area after setup, so the login checks can read areaCode.getCode().
        if(areaCode == null){
            areaCode = new AreaCodeItemDto();
            areaCode.setCode("0086");
            areaCode.setForName("China");
            areaCode.setZhName("中国大陆");
        }
        countryChoose.setText(areaCode.getCode());


        // Must run here, because the login click uses captcha and dialog once failCount passes 2.
        initCaptcha();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Accepts any result code as long as data is present, and takes the area from the
        // "BIBLE_VIPCOUNTRY_CODE" serializable extra.
        if(requestCode == 1001  && data != null){
            areaCode = (AreaCodeItemDto) data.getSerializableExtra("BIBLE_VIPCOUNTRY_CODE");
            countryChoose.setText(areaCode.getCode());
        }
    }
}
