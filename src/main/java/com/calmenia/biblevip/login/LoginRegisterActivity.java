/*
 * Hosts the login and register screens as two pages of a ViewPager and offers fast, WeChat and QQ
 * sign-in. The header buttons and onPageSelected keep the bold tab and its indicator matched to
 * the visible page. WeChat and QQ each gather a WxUserDto and pass it as a ThirdRegisterDto to
 * loginThird2, which either stores the session or opens ThirdRegisterActivity for a new account.
 * EventBus messages, LoginFragment through finishActivity, and activity results can all close the
 * screen. The QQ flow needs onActivityResult to pass the Tencent result codes to the listener held
 * by WeChatLoginTools.
 */
package com.calmenia.biblevip.login;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.tencent.tauth.Tencent;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.WeChatLoginTools;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.ThirdRegisterDto;
import com.calmenia.httplib.dto.WxUserDto;
import com.calmenia.httplib.resp.LoginResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_login_register)
public class LoginRegisterActivity extends BaseBibleActivity {
    @ViewInject(R.id.register_button)
    public TextView registerButton ;
    @ViewInject(R.id.login_button)
    public TextView loginButton ;
    @ViewInject(R.id.login_select)
    public View loginSelect ;
    @ViewInject(R.id.register_select)
    public View registerSelect ;
    @ViewInject(R.id.login_container)
    public ViewPager loginContainer ;
    @ViewInject(R.id.we_chat_login)
    public TextView weChatLogin ;
    @ViewInject(R.id.qq_login)
    public TextView qqLogin ;
    @ViewInject(R.id.login_icon)
    public ImageView loginIcon  ;
    @ViewInject(R.id.logo_a_name)
    public TextView logoAName  ;

    /**
     * Index 0 is the RegisterFragment and index 1 is the LoginFragment. PagerAdapter reads this
     * array directly, so it must be filled before the adapter is set.
     */
    public Fragment[] fragments;
    public PagerAdapter pagerAdapter;
    public Gson gson;
    @Event({R.id.activity_back,R.id.register_button,R.id.login_button,
            R.id.fast_login,R.id.we_chat_login,R.id.qq_login })
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;

            case R.id.register_button:
                // Page 0 is registration and page 1 is login. The ViewPager calls onPageSelected,
                // which updates the tab styling.
                loginContainer.setCurrentItem(0);
                break;
            case R.id.login_button:
                loginContainer.setCurrentItem(1);

                break;
            case R.id.fast_login:
                // Fast login replaces this screen instead of stacking on top of it.
                startActivityClass(EasyLoginActivity.class);
                finish();
                break;
            case R.id.we_chat_login:
                if(!JudgeUtils.isWeixinAvilible(this)){
                    showTipsId(R.string.no_we_chat_notice);
                    return;
                }
                WeChatLoginTools.getInstance().doWeChatLogin(mContext, new WeChatLoginTools.OnBackDataListener() {
                    @Override
                    public void onBackData(WxUserDto userInfo) {

                        // Type 1 marks a WeChat account. loginThird2 uses the type to decide which
                        // request argument receives the openid.
                        ThirdRegisterDto thirdRegisterDto = new ThirdRegisterDto();
                        thirdRegisterDto.setType(1);
                        thirdRegisterDto.setName(userInfo.getNickname());
                        thirdRegisterDto.setId(userInfo.getOpenid());
                        thirdRegisterDto.setIcon(userInfo.getHeadimgurl());
                        thirdRegisterDto.setCountry(userInfo.getCountry());
                        thirdRegisterDto.setProvince(userInfo.getProvince());
                        thirdRegisterDto.setCity(userInfo.getCity());
                        thirdRegisterDto.setSex(userInfo.getSex());

                        loginThird2(thirdRegisterDto);
                    }
                });
                break;
            case R.id.qq_login:
                if(!JudgeUtils.isWeixinAvilible(this)){
                    showTipsId(R.string.no_qq_notice);
                    return;
                }
                // The progress shown here is cleared either in the QQ callback or when the Tencent
                // result arrives in onActivityResult.
                showProgress(getString(R.string.loading));
                WeChatLoginTools.getInstance().doQQLogin(mContext, new WeChatLoginTools.OnBackDataListener() {
                    @Override
                    public void onBackData(WxUserDto userInfo) {
                        dismissProgress();
                        ThirdRegisterDto thirdRegisterDto = new ThirdRegisterDto();
                        // Type 2 marks a QQ account, so its openid goes in the third loginThird2
                        // argument.
                        thirdRegisterDto.setType(2);
                        thirdRegisterDto.setName(userInfo.getNickname());
                        thirdRegisterDto.setId(userInfo.getOpenid());
                        thirdRegisterDto.setIcon(userInfo.getHeadimgurl());
                        thirdRegisterDto.setCountry(userInfo.getCountry());
                        thirdRegisterDto.setProvince(userInfo.getProvince());
                        thirdRegisterDto.setCity(userInfo.getCity());
                        thirdRegisterDto.setSex(userInfo.getSex());

                        loginThird2(thirdRegisterDto);
                    }
                });
                break;
        }
    }

    public String tag = this.toString();
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent event) {
        switch (event.getMessage()) {
            case "home_has_login":
            case "we_chat_login":
                finish();
                break;
        }
    }
    /**
     * Public entry point that lets LoginFragment close its host after a successful password login.
     */
    public void finishActivity(){
        finish();
    }

    /**
     * Inner class so it can read the activity's fragments array. Its page count is always that
     * array's length.
     */
    public class PagerAdapter extends FragmentPagerAdapter {

        public  PagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);

        gson = new Gson();
        // Paired with the unregister in onDestroy. Without it, the Event subscriber would never
        // receive the close messages.
        EventBus.getDefault().register(this);

        loginIcon.setImageResource(R.drawable.wd_rect_radius_logo);
        logoAName.setText(getString(R.string.wd_app_name));

        RegisterFragment  registerFragment = new RegisterFragment();
        LoginFragment loginFragment = new LoginFragment();
        // Built before the adapter, because getCount and getItem read this array as soon as the
        // adapter is attached.
        fragments =  new Fragment[]{registerFragment, loginFragment};
        pagerAdapter = new PagerAdapter(getSupportFragmentManager());

        loginContainer.setAdapter(pagerAdapter);

        // Opens on the login page. The page listener is added afterwards, so it does not fire for
        // this first selection.
        loginContainer.setCurrentItem(1);

        loginContainer.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only two pages exist, so any position other than 0 is treated as the login page.
                if(position == 0) {
                    registerButton.setTypeface(Typeface.DEFAULT_BOLD);
                    loginButton.setTypeface(Typeface.DEFAULT);
                    registerSelect.setVisibility(View.VISIBLE);
                    loginSelect.setVisibility(View.INVISIBLE);
                }else{
                    registerButton.setTypeface(Typeface.DEFAULT);
                    loginButton.setTypeface(Typeface.DEFAULT_BOLD);
                    registerSelect.setVisibility(View.INVISIBLE);
                    loginSelect.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Hides WeChat sign-in when the check fails. The QQ button is hidden from the callback
        // below, which reports whether the client is installed.
        if(!JudgeUtils.isWeixinAvilible(this)) {
            weChatLogin.setVisibility(View.GONE);
        }
        JudgeUtils.isQQClientAvailable(this, installed -> {
            if(!installed){
                qqLogin.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A 2001 result from request 1014 is passed on to this activity's caller with the same
        // code before closing.
        if(requestCode == 1014 ){
            if(resultCode == 2001){
                setResult(2001);
                finish();
            }
        }else if(requestCode == 11101 || requestCode == 10102){
            // results of the Tencent QQ login flow
            dismissProgress();
            // Gives the result to the QQ listener in WeChatLoginTools, which then calls the
            // onBackData set up in the qq_login branch.
            Tencent.onActivityResultData(requestCode,  resultCode, data, WeChatLoginTools.getInstance().getQQLoginListener());
        }
    }

    /**
     * 第三方登录
     */
    public void loginThird2(ThirdRegisterDto thirdRegisterDto) {
        // The openid goes in the second argument for type 1 and in the third for any other type,
        // with an empty string in the unused slot.
        UserHttpHelper.getInstace(this).loginThird(thirdRegisterDto.getType()
                , thirdRegisterDto.getType()  == 1 ? thirdRegisterDto.getId() : ""
                , thirdRegisterDto.getType()  != 1 ? thirdRegisterDto.getId() : "", new BaseHttpCallBack<LoginResponse>(LoginResponse.class, this) {
                    @Override
                    public void onResultFail(Object o, LoginResponse resp) {
                        // A 203 code opens ThirdRegisterActivity with the collected profile so the
                        // account can be created. Other failures use the default handling.
                        if(resp.getCode() == 203){
                            ThirdRegisterActivity.launch(LoginRegisterActivity.this, thirdRegisterDto);
                        }else{
                            super.onResultFail(o, resp);
                        }
                    }

                    @Override
                    public void onResultSuccess(Object o, LoginResponse resp) {
                        // Stores the session only when data is present. Unlike LoginFragment, it
                        // saves no phone or area.
                        if(resp.getData() != null) {
                            PersonPre.saveUserToken(resp.getData().getToken());
                            PersonPre.saveUserId(resp.getData().getUserId());
                            String userJson = gson.toJson(resp.getData());
                            PersonPre.saveUserInfo(userJson);
                            EventBus.getDefault().post(new MessageEvent("login"));
                            LoginRegisterActivity.this.finish();
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy so EventBus drops this subscriber while the activity
        // is still being torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
