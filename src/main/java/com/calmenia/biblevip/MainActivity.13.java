package com.calmenia.biblevip;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.gson.Gson;
import com.lzx.starrysky.StarrySky;
import com.yhao.floatwindow.FloatWindow;
import com.yhao.floatwindow.PermissionListener;
import com.yhao.floatwindow.ViewStateListener;
import com.calmenia.biblevip.base.BaseTranslateActivity;
import com.calmenia.biblevip.fragment.ExchangeFragment;
import com.calmenia.biblevip.fragment.FunctionFragment;
import com.calmenia.biblevip.fragment.OtherHomeFragment;
import com.calmenia.biblevip.fragment.VoicePlayFragment;
import com.calmenia.biblevip.home.activity.FunctionOtherWebActivity;
import com.calmenia.biblevip.home.activity.FunctionWebActivity;
import com.calmenia.biblevip.home.activity.MainReadActivity;
import com.calmenia.biblevip.home.activity.SearchActivity;
import com.calmenia.biblevip.read.VoiceDetailActivity;
import com.calmenia.biblevip.read.VoiceDetailIntroActivity;
import com.calmenia.biblevip.read.VoiceLongActivity;
import com.calmenia.biblevip.read.VoiceManagerActivity;
import com.calmenia.biblevip.read.VoiceReadActivity;
import com.calmenia.biblevip.read.VoiceReadService;
import com.calmenia.biblevip.read.VoiceReadSetActivity;
import com.calmenia.biblevip.read.VoiceRecordActivity;
import com.calmenia.biblevip.read.VoiceSearchActivity;
import com.calmenia.biblevip.read.VoiceSearchResultActivity;
import com.calmenia.biblevip.read.VoiceService;
import com.calmenia.biblevip.test.BibleLinkAdapter;
import com.calmenia.biblevip.utils.AppManager;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PermissionUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.biblevip.utils.inter.VoiceReadListener;
import com.calmenia.httplib.dto.VoiceListItemDto;
import com.calmenia.httplib.dto.WxDataDto;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ViewInject;

public class MainActivity extends BaseTranslateActivity {
    @ViewInject(R.id.search_view_show)
    public FrameLayout searchViewShow;
    @ViewInject(R.id.search_text)
    public TextView searchText;



    @ViewInject(R.id.kefu_show)
    public ImageView kefuShow;
    public int currentTab = 0;
    public OtherHomeFragment otherHomeFragment;
    public Gson gson;




    @ViewInject(R.id.home_icon)
    public ImageView homeIcon;
    @ViewInject(R.id.function_icon)
    public ImageView functionIcon;
    @ViewInject(R.id.voice_icon)
    public ImageView voiceIcon;
    @ViewInject(R.id.video_icon)
    public ImageView videoIcon;
    @ViewInject(R.id.person_icon)
    public ImageView personIcon;
    @ViewInject(R.id.exchange_icon)
    public ImageView exchangeIcon;
    @ViewInject(R.id.hide_left)
    public View hideLeft;
    @ViewInject(R.id.hide_right)
    public View hideRight;
    @ViewInject(R.id.layout_body_bg)
    public LinearLayout layoutBodyBg;
    /**
     * Runs on the main thread for every posted MessageEvent. The message text picks the action and
     * getOther carries the payload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(final MessageEvent msgEvent) {
        switch (msgEvent.getMessage()) {
            case "START_GET_HOST_ERROR":
                showTipsId(R.string.error_nohost);
                break;
            case "we_chat_login":
                try {
                    // The payload is JSON for WxDataDto. A parse or login failure is only printed
                    // and the event is dropped.
                    WxDataDto data = gson.fromJson(msgEvent.getOther(),WxDataDto.class);
                    loginWithWeChat(data);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case "voice_state_has_change":
                if(!TextUtils.isEmpty(msgEvent.getOther())) {
                    String statue = msgEvent.getOther();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (FloatWindow.get("voice_tag") != null) {
                                // While StarrySky.N().s() holds, the play indicator is shown
                                // whatever the reported state is, and the icon and dark background
                                // are refreshed.
                                if(StarrySky.N().s()) {
                                    if (voiceReadBinder != null && voiceReadBinder.getReadingVoice() != null)
                                        GlideHelper.showCircleImg(voiceReadBinder.getReadingVoice().getIcon(), FloatWindow.get("voice_tag").getView().findViewById(R.id.float_voice_icon));
                                    if(PersonPre.getDark()) {
                                        FloatWindow.get("voice_tag").getView().findViewById(R.id.float_voice_back).setBackgroundResource(R.drawable.voice_float_circle_dark);
                                    }
                                    FloatWindow.get("voice_tag").getView().findViewById(R.id.play_statue).setVisibility(View.VISIBLE);
                                    FloatWindow.get("voice_tag").getView().findViewById(R.id.stop_statue).setVisibility(View.GONE);
                                }else {
                                    // Outside the StarrySky branch the payload selects the
                                    // indicator: "2" shows the play animation, "0" removes the
                                    // floating window entirely, and any other value shows the stop
                                    // icon.
                                    if(statue.equals("2")) {
                                        FloatWindow.get("voice_tag").getView().findViewById(R.id.play_statue).setVisibility(View.VISIBLE);
                                        FloatWindow.get("voice_tag").getView().findViewById(R.id.stop_statue).setVisibility(View.GONE);
                                    }else if(statue.equals("0")) {
                                        if(FloatWindow.get("voice_tag").isShowing())
                                            FloatWindow.destroy("voice_tag");
                                    }else {
                                        FloatWindow.get("voice_tag").getView().findViewById(R.id.stop_statue).setVisibility(View.VISIBLE);
                                        FloatWindow.get("voice_tag").getView().findViewById(R.id.play_statue).setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    });
                }
                break;
            case "delete_bible":
                if (voiceReadBinder != null && voiceReadBinder.getReadingVoice() != null) {
                        // The payload is compared with the reading voice's tid. Only a match stops
                        // reading.
                        if (msgEvent.getOther().equals(voiceReadBinder.getReadingVoice().getTid())) {
                            showTipsText("在读译本已被删除");
                            voiceReadBinder.stopRead();
                        }
                    }
                    break;
            case "card_read":
                // The payload must be two integers joined by an underscore, e.g. "12_3" gives
                // index 12 and from 3. Anything else throws here, since there is no try.
                int index = Integer.parseInt(msgEvent.getOther().split("_")[0]);
                int from = Integer.parseInt(msgEvent.getOther().split("_")[1]);
                otherHomeFragment.showCardRead(index, from);
                currentTab = 0;
                updateTabSelection();
                break;
            // The key includes the trailing colon, so only a message with exactly this text stops
            // both players.
            case "read_stop:":
                if (voiceBinder != null)
                    voiceBinder.stopPlay();
                if (voiceReadBinder != null)
                    voiceReadBinder.stopRead();
                break;
            case "extra_book_change":
                PersonPre.saveReadingBibleId(msgEvent.getOther());
                startActivityClass(MainReadActivity.class);
                currentTab = 0;
                updateTabSelection();
                break;
            // Both keys re-tint the tab icons. Dark mode uses fixed dark drawables; otherwise the
            // name is built from the style color, e.g. style color 3 resolves "voice_img_3".
            case "clear":
            case "color":
                homeIcon.setImageResource(PersonPre.getDark() ? R.drawable.wd_homepage_img_dark : UIUtils.getResId(this, "wd_homepage_img_" + PersonPre.getStyleColor()));
                functionIcon.setImageResource(PersonPre.getDark() ? R.drawable.function_img_dark :UIUtils.getResId(this, "function_img_" + PersonPre.getStyleColor()));
                voiceIcon.setImageResource(PersonPre.getDark() ? R.drawable.voice_img_dark : UIUtils.getResId(this, "voice_img_" + PersonPre.getStyleColor()));
                videoIcon.setImageResource(PersonPre.getDark() ? R.drawable.video_img_dark : UIUtils.getResId(this, "video_img_" + PersonPre.getStyleColor()));
                personIcon.setImageResource(PersonPre.getDark() ? R.drawable.mine_img_dark : UIUtils.getResId(this, "mine_img_" + PersonPre.getStyleColor()));
                exchangeIcon.setImageResource(PersonPre.getDark()?R.drawable.exchange_img_dark: UIUtils.getResId(this, "exchange_img_" + PersonPre.getStyleColor()));
                hideRight.setBackgroundResource(PersonPre.getDark()?R.drawable.hide_dark:R.drawable.hide_light);
                hideLeft.setBackgroundResource(!PersonPre.getDark()?R.drawable.hide_light:R.drawable.hide_dark);
                voicePlayFragment.notifyAllAdapters();
                exchangeFragment.applyThemeColor();
                break;
            case "log_out":
                tabExchange.setVisibility(View.GONE);
                otherHomeFragment.onReloadHook();
                updatePlanWidget();
                functionFragment.reloadMyCollectIfReady();
                break;
            case "feed_in_read":
                // A positive count shows the kefu icon; zero or a negative count hides it. The
                // payload must be an integer.
                if(Integer.parseInt(msgEvent.getOther())>0){
                    kefuShow.setVisibility(View.VISIBLE);
                }else {
                    kefuShow.setVisibility(View.GONE);
                }
                break;
            // Easy mode uses VoiceService and normal mode uses VoiceReadService, so the binding
            // follows the saved mode.
            case "easy_change":
                if(PersonPre.isReadEasyMode()) {
                    bindVoiceService();
                }else {
                    bindVoiceReadService();
                }
                break;
            // An in-memory list is used first. Without one, the saved JSON file is loaded. With
            // neither, the list is refreshed and no repositioning happens now.
            case "main_need_read":
                if(voiceListMap!=null&&!voiceListMap.isEmpty()){
                    reloadReadingPosition();
                }else {
                    if(!new File(DownloadUtils.cacheTextSave + "/voice_data_save.json").exists()){
                       refreshVoiceList();
                    }else {
                        loadCachedVoices();
                        // An empty cache means there is nothing to position, so the handler
                        // returns.
                        if(voiceItemMap.isEmpty())
                            return;
                        reloadReadingPosition();
                    }
                }
                break;
            case "close_main":
                // The system language is restored before finishing, so later screens do not keep
                // the in-app language.
                LanguageUtil.changeAppLanguage(this,PersonPre.getSystemLanguage());
                finish();
                break;
            // Both binders are stopped because either service may be active. The fragment is reset
            // to state 0 and the floating button removed.
            case "plan_to_stop":
                if(voiceBinder!=null)
                    voiceBinder.stopByPlan();
                if(voiceReadBinder!=null)
                    voiceReadBinder.stopByPlan();
                if(voicePlayFragment.isStarted()){
                    voicePlayFragment.onStateChange(0);
                }
                //停止播放
                if (FloatWindow.get("voice_tag") != null)
                    FloatWindow.destroy("voice_tag");
                break;
            case "screen":
                if(PersonPre.isKeepScreenOn()) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }else {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                break;
            case "login":
                // The flag stops repeated "login" events from starting overlapping syncs. It is
                // cleared after 2000 ms whether or not the loads have finished.
                if(!isLoadingData) {
                    isLoadingData = true;
                    showProgress(getString(R.string.syncing_data));
                    loadReadCount();
                    checkHighlightsBeforeSync();
                    loadPunchClock();
                    otherHomeFragment.onReloadHook();
                    functionFragment.reloadMyCollectIfReady();
                    updatePlanWidget();
                    checkLoginToken();
                    // A Handler made with no looper uses the current thread's looper. That is the
                    // main thread here, because the subscriber runs on MAIN.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                            isLoadingData = false;
                        }
                    },2000);
                }
                break;
            case "main_read_show_float":
                // voiceReadBinder or its reading voice may be null here. The resulting exception
                // is caught and printed.
                try {
                    if (FloatWindow.get("voice_tag") != null) {
                        if (FloatWindow.get("voice_tag").getView().findViewById(R.id.float_voice_icon).getContext() != null)
                            GlideHelper.showCircleImg(voiceReadBinder.getReadingVoice().getIcon(), FloatWindow.get("voice_tag").getView().findViewById(R.id.float_voice_icon));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case "voice_frag_change":
                switch (msgEvent.getOther()){
                    case "show_float":
                        showFloatVoiceWindow();
                        break;
                }
                break;
        }
    }
    public boolean isLoadingData;
    @ViewInject(R.id.tab_home)
    public LinearLayout homeTab;
    @ViewInject(R.id.tab_voice)
    public LinearLayout tabVoice;
    @ViewInject(R.id.tab_exchange)
    public LinearLayout tabExchange;
    public FunctionFragment functionFragment;
    public VoicePlayFragment voicePlayFragment;
    public ExchangeFragment exchangeFragment;
    public VoiceReadService.MyBinder voiceReadBinder;
    public VoiceService.MyBinder voiceBinder;


    // Returns src unchanged when def is set; otherwise 0 is turned into 1
    public Map<String, VoiceListItemDto> voiceListMap = new HashMap<>();public final int zeroAsOne(boolean def,int src){
        if(def){
            return src;
        }
        if (src == 0){
            src = 1;
        }
        return  src;
    }


    /**
     * Connection for VoiceService, the easy-mode player. voiceBinder is set when it connects and
     * is not cleared on disconnect.
     */
    public class MyConnection implements ServiceConnection {
        private MyConnection() {}

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            voiceBinder = (VoiceService.MyBinder) service;
           MainActivity.triggerV2(MainActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }



    /**
     * Connection for VoiceReadService. It stores the binder, installs a read listener that keeps
     * the floating button in sync, and then builds that button if a voice is being read.
     */
    public class VoiceConnection implements ServiceConnection {
        private VoiceConnection() {}

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            voiceReadBinder = (VoiceReadService.MyBinder) service;
            // The voice state is refreshed right away only when tab 3 is current.
            if (MainActivity.getCurrentTab(MainActivity.this) == 3){
                MainActivity.refreshVoiceState(MainActivity.this);
            }
            // Only onReadStateChange acts; the other callbacks are left empty.
            voiceReadBinder.setReadListener(new VoiceReadListener() {
                @Override
                public void onReadStart() {

                }

                @Override
                public void onPageChange() {

                }

                @Override
                public void onReadStateChange(final int statue) {
                    try {
                        if (FloatWindow.get("voice_tag") != null) {
                            if (FloatWindow.get("voice_tag").getView().findViewById(R.id.float_voice_icon).getContext() != null)
                                GlideHelper.showCircleImg(voiceReadBinder.getReadingVoice().getIcon(), FloatWindow.get("voice_tag").getView().findViewById(R.id.float_voice_icon));
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (FloatWindow.get("voice_tag") != null) {
                                    if(StarrySky.N().s()){
                                        if (voiceReadBinder != null && voiceReadBinder.getReadingVoice() != null)
                                            GlideHelper.showCircleImg(voiceReadBinder.getReadingVoice().getIcon(), FloatWindow.get("voice_tag").getView().findViewById(R.id.float_voice_icon));
                                        if(PersonPre.getDark()) {
                                            FloatWindow.get("voice_tag").getView().findViewById(R.id.float_voice_back).setBackgroundResource(R.drawable.voice_float_circle_dark);
                                        }
                                        FloatWindow.get("voice_tag").getView().findViewById(R.id.play_statue).setVisibility(View.VISIBLE);
                                        FloatWindow.get("voice_tag").getView().findViewById(R.id.stop_statue).setVisibility(View.GONE);
                                    }else {
                                        // Unlike the "voice_state_has_change" event, a state of 0
                                        // here keeps the window and shows the stop icon. Only 2
                                        // shows the play animation.
                                        if (statue == 2) {
                                            FloatWindow.get("voice_tag").getView().findViewById(R.id.play_statue).setVisibility(View.VISIBLE);
                                            FloatWindow.get("voice_tag").getView().findViewById(R.id.stop_statue).setVisibility(View.GONE);
                                        } else if (statue == 0) {
                                            FloatWindow.get("voice_tag").getView().findViewById(R.id.play_statue).setVisibility(View.GONE);
                                            FloatWindow.get("voice_tag").getView().findViewById(R.id.stop_statue).setVisibility(View.VISIBLE);
                                        } else {
                                            FloatWindow.get("voice_tag").getView().findViewById(R.id.play_statue).setVisibility(View.GONE);
                                            FloatWindow.get("voice_tag").getView().findViewById(R.id.stop_statue).setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onReadTime(int currentTime) {
                }

                @Override
                public void onCutTime(long time) {

                }

                @Override
                public void onReadComplete() {

                }

                @Override
                public void onComplete() {

                }
            });
            MainActivity.triggerV2(MainActivity.this);
            // Below API 23 the method ends here, after the listener is set and triggerV2 has run,
            // so no floating window is built.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return;
            }
            //如果正在阅读中，显示悬浮窗
            try {
                // Any existing window is removed first so it is rebuilt with the current icon and
                // theme. The try keeps a failure here from skipping the rebuild.
                FloatWindow.destroy("voice_tag");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (voiceReadBinder.getReadingVoice() != null) {
                // Without overlay permission nothing is shown and no request is made from here.
                if (!PermissionUtil.hasPermissionOnActivityResult(MainActivity.this)) {
                } else {
                    // This keeps a single "voice_tag" window if one already exists at this point.
                    if (FloatWindow.get("voice_tag") != null) {
                        return;
                    }
                    View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.float_voice, null);
                    GlideHelper.showCircleImg(voiceReadBinder.getReadingVoice().getIcon(), view.findViewById(R.id.float_voice_icon));
                    ((AnimationDrawable) ((ImageView) view.findViewById(R.id.play_statue)).getDrawable()).start();
                    if(PersonPre.getDark()) {
                        view.findViewById(R.id.float_voice_back).setBackgroundResource(R.drawable.voice_float_circle_dark);
                    }
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // On the two web function screens, a "voice_log_open" event is posted
                            // instead of opening VoiceLongActivity. Otherwise the second argument
                            // is true when the button sits on the left half, e.g. x = 300 on a
                            // 1080 px wide screen gives true.
                            if(AppManager.getAppManager().currentActivity() instanceof FunctionWebActivity||AppManager.getAppManager().currentActivity() instanceof FunctionOtherWebActivity) {
                                Log.e(MainActivity.getLogTag(MainActivity.this), "onClick: 1");
                                EventBus.getDefault().k(new MessageEvent("voice_log_open"));
                            }else
                                VoiceLongActivity.start(MainActivity.this, FloatWindow.get("voice_tag").getY(),FloatWindow.get("voice_tag").getX()<DensityUtil.getScreenWidth()/2);
                        }
                    });


                    // The button is a 44dp square. The x offset is 14dp when isTtsEnabled holds
                    // and 44dp otherwise; the y offset is 125dp or 95dp. Passing false to
                    // setFilter hides the button on the listed voice and search screens, and
                    // setDesktopShow keeps it visible outside the app.
                    FloatWindow
                            .with(getApplicationContext())
                            .setView(view)
                            .setWidth(DensityUtil.dip2px(44))
                            .setHeight(DensityUtil.dip2px(44))
                            .setDesktopShow(true)
                            .setTag("voice_tag")
                            .setX(MainActivity.getPendingCount(MainActivity.this) - DensityUtil.dip2px(MainActivity.isTtsEnabled(MainActivity.this)?14:44))
                            .setY(MainActivity.getTabIndex(MainActivity.this) - DensityUtil.dip2px(MainActivity.isTtsEnabled(MainActivity.this)?125:95))
                            .setFilter(false, VoiceReadActivity.class, VoiceLongActivity.class, VoiceReadSetActivity.class,
                                    VoiceSearchActivity.class, VoiceManagerActivity.class, VoiceDetailActivity.class, VoiceDetailIntroActivity.class,
                                    VoiceRecordActivity.class, VoiceSearchResultActivity.class,SearchActivity.class)
                            .setPermissionListener(new PermissionListener() {
                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onFail() {
                                    // If the overlay permission is refused, the half-built window
                                    // is removed so a later rebuild starts clean.
                                    FloatWindow.destroy("voice_tag");
                                }
                            })
                            .setViewStateListener(new ViewStateListener() {
                                @Override
                                public void onPositionUpdate(int x, int y) {
                                }

                                @Override
                                public void onShow() {
                                }

                                @Override
                                public void onHide() {
                                }

                                @Override
                                public void onDismiss() {
                                }

                                @Override
                                public void onMoveAnimStart() {
                                }

                                @Override
                                public void onMoveAnimEnd() {
                                    // keep the floating button inside the visible screen area
                                    if (FloatWindow.get("voice_tag").getY() < 20) {
                                        FloatWindow.get("voice_tag").updateY(20);
                                    } else if (FloatWindow.get("voice_tag").getY() > DensityUtil.getScreenHeight() - DensityUtil.dip2px(60f)) {
                                        FloatWindow.get("voice_tag").updateY(DensityUtil.getScreenHeight() - DensityUtil.dip2px(60f));
                                    }
                                }

                                @Override
                                public void onBackToDesktop() {
                                }
                            })
                            .build();
                    // The window is created hidden by build and appears only after this call.
                    FloatWindow.get("voice_tag").show();
                }
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }


    public Map<String, VoiceListItemDto> voiceItemMap;
    public boolean floatInitialized;
    public int mainTabIndex;
    public int floatWindowY;
    public int savedIndex;
    public String savedText;
    public String currentKey;

    @ViewInject(R.id.tv_drag_show_all)
    public TextView tvDragShowAll;
    @ViewInject(R.id.img_drag_back)
    public ImageView imgDragBack;
    public BibleLinkAdapter bibleLinkAdapter;
    public AlertDialog alertDialog;
    public HighLightDao highLightDao;
    public TextView titleText;
    public TextView contentText;
    public SignInClient signInClient;
    public BeginSignInRequest signInRequest;

}
