/*
 * Drives the user page: it switches the header between logged-in and logged-out layouts depending
 * on whether PersonPre holds a user ID, and it builds the reading statistics from server totals
 * plus locally recorded counts. Follow counts, identification status, unread feedback and reading
 * totals come from UserHttpHelper requests, whose success callbacks write straight into the views.
 * Clicks open other screens, several with request codes whose results come back to
 * onActivityResult to refresh one part of the page. EventBus messages push theme, login,
 * feedback-count and VIP-expiry changes. initWidget must run first, because it creates gson,
 * assigns mainActivity, registers for events and sets the initialized flag that the refresh
 * methods check.
 */
package com.calmenia.biblevip.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.login.PreLoginActivity;
import com.calmenia.biblevip.mine.CardShowActivity;
import com.calmenia.biblevip.mine.DownloadShareActivity;
import com.calmenia.biblevip.mine.IdeaFocusActivity;
import com.calmenia.biblevip.mine.MyCollectionActivity;
import com.calmenia.biblevip.mine.MyCollectionClassifiedActivity;
import com.calmenia.biblevip.mine.PayActivity;
import com.calmenia.biblevip.mine.ReadRecordLabelActivity;
import com.calmenia.biblevip.mine.RecommendedAppsActivity;
import com.calmenia.biblevip.mine.SettingActivity;
import com.calmenia.biblevip.mine.UserInfoActivity;
import com.calmenia.biblevip.mine.UserInfoEditActivity;
import com.calmenia.biblevip.mine.UserShareActivity;
import com.calmenia.biblevip.mine.collect.MyCollectActivity;
import com.calmenia.biblevip.mine.help.HelpActivity;
import com.calmenia.biblevip.mine.identification.IdentificationActivity;
import com.calmenia.biblevip.mine.message.MessageCenterActivity;
import com.calmenia.biblevip.mine.note.MyNoteActivity;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DeviceUuidFactory;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.dao.ExchangeMessageDao;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.biblevip.zbar.Capture2Activity;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.PayDto;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.ReadCountResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 用户页面
 */
@ContentView(R.layout.fragment_mine)
@SuppressLint("NonConstantResourceId")
public class MineFragment extends BaseFragment {
    public static String TAG = MineFragment.class.getSimpleName();

    @ViewInject(R.id.identify_text)
    public TextView identifyText;
    @ViewInject(R.id.all_back)
    public LinearLayout allBack;

    @ViewInject(R.id.invite_down_text)
    public TextView inviteDownText;

    @ViewInject(R.id.user_sign_edit)
    public ImageView userSignEdit;


    //更新
    @ViewInject(R.id.tv_update_m)
    public TextView tvUpdate;
    @ViewInject(R.id.layout_update)
    public LinearLayout layoutUpdate;

    /**
     * Host activity, assigned in initWidget and null before then; click handlers, the pay row, the
     * message badge and the hidden or resume refreshes all call through it.
     */
    public MainActivity mainActivity;
    @ViewInject(R.id.activity_sq)
    public LinearLayout activitySq;
    @ViewInject(R.id.home_right)
    public LinearLayout homeRight;
    @ViewInject(R.id.img_share)
    public ImageView imgShare;

    // 头像
    @ViewInject(R.id.person_avatar)
    public ImageView personAvatar;
    @ViewInject(R.id.login_icon)
    public ImageView loginIcon;
    @ViewInject(R.id.user_name)
    public TextView userName;

    @ViewInject(R.id.read_chapter)
    public TextView readChapter;
    @ViewInject(R.id.read_time)
    public TextView readTime;

    @ViewInject(R.id.message_num)
    public TextView messageNum;
    @ViewInject(R.id.feed_num)
    public TextView feedNum;

    @ViewInject(R.id.pay_container)
    public LinearLayout payContainer;
    @ViewInject(R.id.pay_name)
    public TextView payName;
    @ViewInject(R.id.pay_line)
    public View payLine;

    @ViewInject(R.id.load_icon)
    public ImageView loadIcon;
    @ViewInject(R.id.pay_icon)
    public ImageView payIcon;
    @ViewInject(R.id.my_idea_img)
    public ImageView myIdeaImg;
    /**
     * Unread feedback count, written by loadUnreadFeedCount or the feed_in_read event, and handed
     * to HelpActivity when the feedback row is clicked.
     */
    public int feedCount = 0;
    @ViewInject(R.id.layout_five_star)
    public LinearLayout layoutFiveStar;

    /**
     * Created in initWidget and used to parse the UserDto JSON cached in PersonPre and to write it
     * back after changes.
     */
    public Gson gson;
    public HighLightDao highLightDao;
    @ViewInject(R.id.vip_icon)
    public ImageView vipIcon;
    /**
     * One-shot guard for refreshLoggedInView: once set, the logged-in header is not rebuilt on
     * later resumes; resetLoggedOutView clears it so the next login redraws the header.
     */
    public boolean userInfoShown = false;
    @ViewInject(R.id.user_sign)
    public TextView userSign;
    @ViewInject(R.id.sign_space)
    public View signSpace;
    @ViewInject(R.id.focus_container)
    public LinearLayout focusContainer;
    @ViewInject(R.id.my_focus)
    public TextView myFocus;
    @ViewInject(R.id.focus_me)
    public TextView focusMe;
    @ViewInject(R.id.identify_bar)
    public LinearLayout identifyBar;

    /**
     * Receives EventBus messages on the main thread, keyed by the message string; keys not listed
     * below are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent event) {
        switch (event.getMessage()) {
            // "color" and "clear" run the same code: re-pick the header icon and name color for
            // the current theme and login state.
            case "color":
                if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                    loginIcon.setImageResource(PersonPre.getDark() ? R.drawable.my_share_dark : R.drawable.my_share);
                    userName.setTextColor(getResources().getColor(PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
                    imgShare.setVisibility(View.VISIBLE);
                    homeRight.setVisibility(View.GONE);
                } else {
                    loginIcon.setImageResource(PersonPre.getDark() ? R.drawable.back_dark : R.drawable.back_light);
                    userName.setTextColor(getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
                    homeRight.setVisibility(View.GONE);
                    activitySq.setVisibility(View.VISIBLE);
                    imgShare.setVisibility(View.INVISIBLE);
                }
                break;
            case "clear":
                if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                    loginIcon.setImageResource(PersonPre.getDark() ? R.drawable.my_share_dark : R.drawable.my_share);
                    userName.setTextColor(getResources().getColor(PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
                    imgShare.setVisibility(View.VISIBLE);
                    homeRight.setVisibility(View.GONE);
                } else {
                    loginIcon.setImageResource(PersonPre.getDark() ? R.drawable.back_dark : R.drawable.back_light);
                    userName.setTextColor(getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
                    homeRight.setVisibility(View.GONE);
                    activitySq.setVisibility(View.VISIBLE);
                    imgShare.setVisibility(View.INVISIBLE);
                }
                break;
            case "feed_in_read":
                // The count arrives as text in getOther; Integer.parseInt throws
                // NumberFormatException on null or non-numeric text. For example "3" shows the
                // badge with 3, and "0" hides it.
                String other = event.getOther();
                feedCount = Integer.parseInt(other);
                if (feedCount > 0) {
                    feedNum.setVisibility(View.VISIBLE);
                    feedNum.setText(String.valueOf(feedCount));
                } else {
                    feedNum.setVisibility(View.GONE);
                }
                break;
            case "login":
                // A login event only re-fetches the server reading totals; the profile itself is
                // refreshed through other paths.
                loadReadRecord();
                break;
            case "vip_time_change":
                // The payload is an expiry time compared with System.currentTimeMillis, so the VIP
                // icon shows only while that time lies in the future; any past value hides it, and
                // non-numeric text makes Long.parseLong throw.
                String vipTimeString = event.getOther();
                long vipTime = Long.parseLong(vipTimeString);
                if (vipTime > System.currentTimeMillis()) {
                    vipIcon.setVisibility(View.VISIBLE);
                } else {
                    vipIcon.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * xUtils binds this one handler to every listed view id; each case opens a screen, and some of
     * them first require a logged-in user.
     */
    @Event(value = {R.id.activity_sq, R.id.feed_back, R.id.use_help, R.id.resource_manager, R.id.my_label, R.id.my_note, R.id.my_collection,
            R.id.message_center, R.id.my_idea, R.id.pay_container, R.id.setting, R.id.person_avatar, R.id.mine_page_collection,
            R.id.my_focus, R.id.focus_me, R.id.recommended_apps, R.id.home_right, R.id.download_share, R.id.my_card, R.id.img_share, R.id.identify_bar, R.id.login_text,
            R.id.user_sign, R.id.layout_five_star})
    private void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.download_share:
                startActivityClass(DownloadShareActivity.class);
                break;
            case R.id.my_card:
                // When logged out, a hint is shown and login is opened with request 1002 instead
                // of the card screen.
                if (TextUtils.isEmpty(PersonPre.getUserID())) {
                    showTips(R.string.please_card_after_login);
                    startActivityResult(1002, PreLoginActivity.class);
                    return;
                }
                CardShowActivity.startCardShow(getHostActivity());
                break;
            case R.id.img_share:
                startActivityClass(UserShareActivity.class);
                break;
            case R.id.mine_page_collection:
                // Does nothing at all when logged out.
                if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                    startActivityClass(UserShareActivity.class);
                    FirebaseUtils firebaseUtils = new FirebaseUtils(mainActivity);
                    firebaseUtils.doLogEvent("page_me_statistic");
                }
                break;
            case R.id.use_help:
                // Help URL is appBaseHost + "/biblehelp/3.0.0/" + the ISO code of the saved
                // language + ".html".
                int language = PersonPre.getSystemLanguage();
                String system = LanguageUtil.getNowIso(language);
                String appBaseHost2 = AppConstants.appBaseHost + "/biblehelp/3.0.0/" + system + ".html";
                PublicWebActivity.startWithHasDown(getContext(), appBaseHost2, false);
                break;
            case R.id.home_right:
                if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                    startActivityClass(UserShareActivity.class);
                } else {
                    startActivityResult(1002, PreLoginActivity.class);
                }
                break;
            case R.id.user_sign:
                // The cached signature is passed as the edit screen's starting text with edit type
                // 2; request 1004 makes onActivityResult reload the profile when the result is
                // 2006.
                UserDto userDto = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
                if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                    intent = new Intent();
                    intent.setClass(getContext(), UserInfoEditActivity.class);
                    Bundle arguments = new Bundle();
                    arguments.putInt("editTypeExtra", 2);
                    arguments.putString("extraEditText", userDto.getSign());
                    intent.putExtras(arguments);
                    startActivityForResult(intent, 1004);

                }
                break;
            case R.id.activity_sq:
                // Started from the host activity rather than the fragment, so the 1030 result goes
                // to the activity's onActivityResult, not to this class.
                Intent scanIntent = new Intent(mainActivity, Capture2Activity.class);
                mainActivity.startActivityForResult(scanIntent, 1030);
                break;
            case R.id.focus_me:
                intent = new Intent();
                intent.setClass(getContext(), IdeaFocusActivity.class);
                // Same screen as my_focus but with page extra 1; request 1077 makes
                // onActivityResult reload both follow counts on return, whatever the result code.
                intent.putExtra("BIBLE_VIPfocus_in_page", 1);
                startActivityForResult(intent, 1077);
                // Declared in this case but scoped to the whole switch block, so the later cases
                // assign this same variable instead of declaring a new one.
                FirebaseUtils firebaseUtils = new FirebaseUtils(mainActivity);
                firebaseUtils.doLogEvent("page_me_followers");
                break;
            case R.id.my_focus:
                intent = new Intent();
                intent.setClass(getContext(), IdeaFocusActivity.class);
                intent.putExtra("BIBLE_VIPfocus_in_page", 0);
                startActivityForResult(intent, 1077);
                firebaseUtils = new FirebaseUtils(mainActivity);
                firebaseUtils.doLogEvent("page_me_following");
                break;
            case R.id.feed_back:
                // Passes the current unread feedback count along to the help screen.
                HelpActivity.startHelpActivity(getHostActivity(), feedCount);
                break;
            case R.id.identify_bar:
                // Request 1040 makes onActivityResult re-read the identification status from
                // PersonalPre on return.
                startActivityResult(1040, IdentificationActivity.class);
                break;
            case R.id.person_avatar:
            // Avatar and login text behave the same way: with a user ID they open the profile
            // (request 1004), otherwise login (request 1002).
            case R.id.login_text:
                if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                    startActivityResult(1004, UserInfoActivity.class);
                } else {
                    startActivityResult(1002, PreLoginActivity.class);
                }
                break;
            case R.id.resource_manager:
                ResourceManageActivity.launch(getHostActivity(), true, 0);
                firebaseUtils = new FirebaseUtils(mainActivity);
                // Analytics events here carry extra bundle keys; "from" is set to "2" before
                // logging.
                firebaseUtils.getBundle().putString("from", "2");
                firebaseUtils.doLogEvent("page_source_bible");
                break;
            case R.id.my_label:
                ReadRecordLabelActivity.launch(getHostActivity(), true);
                firebaseUtils = new FirebaseUtils(mainActivity);
                firebaseUtils.getBundle().putString("from", "2");
                firebaseUtils.getBundle().putString("target", "1");
                firebaseUtils.doLogEvent("page_me_bookmark");
                break;
            case R.id.setting:
                startActivityClass(SettingActivity.class);
                break;
            case R.id.my_note:
                startActivityClass(MyNoteActivity.class);
                firebaseUtils = new FirebaseUtils(mainActivity);
                firebaseUtils.doLogEvent("page_me_notes");
                break;
            case R.id.my_collection:
                // The collection screen variant is chosen by the saved classified flag.
                if (PersonPre.getClassified()) {
                    MyCollectionClassifiedActivity.launchForResult(getHostActivity());
                } else {
                    MyCollectionActivity.launch(getHostActivity());
                }
                break;
            case R.id.message_center:
                // Request 1023 recounts unread messages from the local DAO on return.
                startActivityResult(1023, MessageCenterActivity.class);
                break;
            case R.id.my_idea:
                if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                    startActivityClass(MyCollectActivity.class);
                    firebaseUtils = new FirebaseUtils(mainActivity);
                    firebaseUtils.doLogEvent("page_me_notes_favorite");
                } else {
                    startActivityResult(1002, PreLoginActivity.class);
                }
                break;
            case R.id.pay_container:
                // The pay screen gets the PayDto held by the host activity.
                PayActivity.launch(getContext(), mainActivity.getPayDto());
                break;
            case R.id.recommended_apps:
                startActivityClass(RecommendedAppsActivity.class);
                break;
            case R.id.layout_five_star:
                // Opens the app's store listing by package name; resolveActivity returns null when
                // no installed app handles the VIEW intent, and in that case nothing is started,
                // which avoids an ActivityNotFoundException.
                Intent storeIntent = new Intent(Intent.ACTION_VIEW);
                storeIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + mainActivity.getPackageName()));
                if (storeIntent.resolveActivity(mainActivity.getPackageManager()) != null) {
                    startActivity(storeIntent);
                }
                break;
        }
    }

    /**
     * The null check lets this be called before views are injected, in which case it does nothing.
     */
    public void updateCollectIcon() {
        if (myIdeaImg == null) {
            return;
        }
        myIdeaImg.setImageResource(PersonPre.getDark() ? R.drawable.my_collect_dark : R.drawable.my_collect_light);
    }

    /**
     * Puts the header into logged-out form: default avatar, login notice, "record after login"
     * statistics, hidden signature, VIP and follow rows, and the scanner entry shown.
     */
    public final void resetLoggedOutView() {
        userInfoShown = false;
        identifyBar.setVisibility(View.GONE);
        Glide.with(getContext()).load(PersonPre.getDark() ? R.drawable.me_feedback_myhead_dark : R.drawable.me_feedback_myhead_light).into(personAvatar);
        loginIcon.setImageResource(PersonPre.getDark() ? R.drawable.back_dark : R.drawable.back_light);
        // Each statistic line is its label followed directly by the record_after_login text, with
        // no separator between them.
        readTime.setText(String.format("%s%s", getString(R.string.read_time), getString(R.string.record_after_login)));
        readChapter.setText(String.format("%s%s", getString(R.string.read_chapter), getString(R.string.record_after_login)));
        setUnloginNotice();
        userSignEdit.setVisibility(View.GONE);
        userSign.setVisibility(View.GONE);
        signSpace.setVisibility(View.GONE);
        // 14sp multi-line for the two-line login notice; the logged-in layout uses 17sp
        // single-line with an end ellipsis instead.
        userName.setTextSize(14);
        userName.setSingleLine(false);
        vipIcon.setVisibility(View.GONE);
        focusContainer.setVisibility(View.GONE);
        userName.setTextColor(getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
        // The home fragment refresh is requested only when the host really is a MainActivity.
        if (getHostActivity() instanceof MainActivity) {
            ((MainActivity) getHostActivity()).refreshHomeFragment2();
        }
        homeRight.setVisibility(View.GONE);
        activitySq.setVisibility(View.VISIBLE);
        imgShare.setVisibility(View.INVISIBLE);
    }

    /**
     * Fetches two counts as independent requests: type 1 fills myFocus and type 2 fills focusMe.
     * Each callback writes only its own view, so their finishing order does not matter, and
     * failures or errors leave the previous text unchanged. When logged out, it only hides the
     * follow row.
     */
    public final void loadFollowCounts() {
        if (TextUtils.isEmpty(PersonPre.getUserID())) {
            focusContainer.setVisibility(View.GONE);
            return;
        }
        focusContainer.setVisibility(View.VISIBLE);
        UserHttpHelper.getInstace(getContext()).followCount(PersonPre.getUserID(), PersonPre.getUserToken(), 1, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
            @Override
            public void onResultSuccess(Object paramer, CommonResponse response) {
                // For EN the bold 18dp count comes first, followed by a space and the label; every
                // other language shows the label, a space, then the styled count.
                if (LanguageUtil.getNowIso(PersonPre.getSystemLanguage()).equals("EN")) {
                    String text = NumSetUtils.changePageNum(response.getData());
                    SpannableString ss1 = new SpannableString(text);
                    ss1.setSpan(new StyleSpan(Typeface.BOLD), 0, ss1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // AbsoluteSizeSpan with true measures the size in dip, so the number scales
                    // with screen density.
                    ss1.setSpan(new AbsoluteSizeSpan(18, true), 0, ss1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//字体大小
                    myFocus.setText(ss1);
                    myFocus.append(" ");
                    myFocus.append(getString(R.string.my_focus));
                } else {
                    myFocus.setText(getString(R.string.my_focus));
                    myFocus.append(" ");
                    String text = NumSetUtils.changePageNum(response.getData());
                    SpannableString ss1 = new SpannableString(text);
                    ss1.setSpan(new StyleSpan(Typeface.BOLD), 0, ss1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss1.setSpan(new AbsoluteSizeSpan(18, true), 0, ss1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//字体大小
                    myFocus.append(ss1);
                }

            }

            @Override
            public void onResultFail(Object paramer, CommonResponse response) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onStarted() {
                // setShowProgress(false) is called before super.onStarted(), so the base start
                // handling already sees progress switched off for this background request.
                setShowProgress(false);
                super.onStarted();
            }
        });
        // Second request, type 2, with the same layout rules as above but written into focusMe.
        UserHttpHelper.getInstace(getContext()).followCount(PersonPre.getUserID(), PersonPre.getUserToken(), 2, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
            @Override
            public void onResultSuccess(Object paramer, CommonResponse response) {
                if (LanguageUtil.getNowIso(PersonPre.getSystemLanguage()).equals("EN")) {
                    String text = NumSetUtils.changePageNum(response.getData());
                    SpannableString ss1 = new SpannableString(text);
                    ss1.setSpan(new StyleSpan(Typeface.BOLD), 0, ss1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss1.setSpan(new AbsoluteSizeSpan(18, true), 0, ss1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//字体大小
                    focusMe.setText(ss1);
                    focusMe.append(" ");
                    focusMe.append(getString(R.string.focus_me));
                } else {
                    focusMe.setText(getString(R.string.focus_me));
                    focusMe.append(" ");
                    String text = NumSetUtils.changePageNum(response.getData());
                    SpannableString ss1 = new SpannableString(text);
                    ss1.setSpan(new StyleSpan(Typeface.BOLD), 0, ss1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss1.setSpan(new AbsoluteSizeSpan(18, true), 0, ss1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//字体大小
                    focusMe.append(ss1);
                }
            }

            @Override
            public void onResultFail(Object paramer, CommonResponse response) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }
        });
    }

    /**
     * Saves the server status to PersonalPre and then mirrors it into the cached UserDto. A status
     * above 2 sets authvip to 1 and shows the already-identified label, and anything else sets 0
     * and shows the apply label. For example, 3 gives authvip 1 and 2 gives authvip 0.
     */
    public final void loadIdentifyStatus() {
        UserHttpHelper.getInstace(getContext()).getIdentifyStatue(PersonPre.getUserID(), PersonPre.getUserToken(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
            @Override
            public void onResultSuccess(Object data, CommonResponse response) {
                int status = response.getData();
                PersonalPre.saveIdentifyStatus(status);
                // Gson returns null for empty or null JSON, which is why each DTO access below is
                // guarded.
                UserDto userDto = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
                if (PersonalPre.getIdentifyStatus() > 2) {
                    identifyText.setText(R.string.already_identify);
                    if (userDto != null) {
                        userDto.setAuthvip(1);
                    }
                } else {
                    if (userDto != null) {
                        userDto.setAuthvip(0);
                    }
                    identifyText.setText(getString(R.string.apply_identification));
                }
                if (userDto != null) {
                    // The DTO is written back only when the cached JSON parsed to an object, so an
                    // empty cache stays empty.
                    PersonPre.saveUserInfo(gson.toJson(userDto));
                }
            }

            @Override
            public void onResultFail(Object data, CommonResponse response) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }
        });
    }

    /**
     * Asks for the unread feedback count; with no user ID, the device UUID is sent as the id
     * instead, so logged-out users still get a count.
     */
    public final void loadUnreadFeedCount() {
        String userId = PersonPre.getUserID();
        if (TextUtils.isEmpty(userId)) {
            userId = DeviceUuidFactory.getInstance(getContext()).getDeviceUuid().toString();
        }
        UserHttpHelper.getInstace(getContext()).feedUnRead(userId, 1, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
            @Override
            public void onResultSuccess(Object data, CommonResponse response) {
                feedCount = response.getData();
                // A count of zero or less hides the badge; a positive count shows it with the
                // number.
                if (feedCount > 0) {
                    feedNum.setVisibility(View.VISIBLE);
                    feedNum.setText(String.valueOf(feedCount));
                } else {
                    feedNum.setVisibility(View.GONE);
                }
            }

            @Override
            public void onResultFail(Object data, CommonResponse response) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }
        });
    }

    /**
     * Shows the host's verse count as the message badge; it returns early until initWidget has
     * run, because mainActivity is assigned only there.
     */
    public void updateMessageBadge() {
        if (!initialized) {
            return;
        }

        if (mainActivity.getVerseCount() > 0) {
            messageNum.setVisibility(View.VISIBLE);
            messageNum.setText(String.valueOf(mainActivity.getVerseCount()));
        } else {
            messageNum.setVisibility(View.GONE);
        }
    }

    /**
     * Set true in initWidget and never reset in this class; updateMessageBadge and
     * refreshLoggedInView check it before touching the host or the views.
     */
    public boolean initialized = false;

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * With a user ID and userInfoShown still false, it builds the logged-in header once and sets
     * the guard. Without a user ID, it runs resetLoggedOutView on every call, which also clears
     * the guard.
     */
    public void refreshLoggedInView() {
        if (!initialized) {
            return;
        }

        if (!TextUtils.isEmpty(PersonPre.getUserID()) && !userInfoShown) {
            userInfoShown = true;

            refreshUserProfile();

            loginIcon.setImageResource(PersonPre.getDark() ? R.drawable.my_share_dark : R.drawable.my_share);
            userName.setTextSize(17);
            userName.setSingleLine(true);
            identifyBar.setVisibility(View.GONE);
            userName.setEllipsize(TextUtils.TruncateAt.END);

            // Total time is local read time plus the server total from PersonalPre, formatted by
            // DateStampUtils, with today's time appended in parentheses.
            String time = "(" + getString(R.string.today) + " " + DateStampUtils.formatTodyDayRead(PersonPre.getTodayReadTime()) + ")";
            readTime.setText(String.format("%s%s%s", getString(R.string.read_time), DateStampUtils.formatDayRead(getContext(), PersonalPre.getReadTime() + PersonalPre.getReadAllTime()), time));
            String readTodays = "(" + getString(R.string.today) + " " + PersonalPre.getPersonTodayRead().size() + ")";
            // Chapters are the server count plus the size of the locally recorded list, then
            // today's list size in parentheses. For example, 10 from the server, 3 local and 1
            // today gives chapter_num_text for 13 followed by the today label and 1.
            readChapter.setText(String.format("%s%s%s", getString(R.string.read_chapter), getString(R.string.chapter_num_text, (long) (PersonalPre.getReadCount() + PersonalPre.getPersonRead().size())), readTodays));
            imgShare.setVisibility(View.VISIBLE);
            homeRight.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(PersonPre.getUserID())) {
            resetLoggedOutView();
        }
    }

    /**
     * When logged out, it erases any cached user JSON and hides the identification and follow
     * rows. When logged in, it fills the avatar, name, VIP icon and signature from the cached
     * UserDto, then starts the identification and follow-count requests.
     */
    public final void refreshUserProfile() {
        if (TextUtils.isEmpty(PersonPre.getUserID())) {
            if (!TextUtils.isEmpty(PersonPre.getUserInfo())) {
                PersonPre.saveUserInfo("");
            }
            if (identifyBar != null) {
                identifyBar.setVisibility(View.GONE);
            }
            focusContainer.setVisibility(View.GONE);
            return;
        }
        // Any exception while reading the cached DTO, including a null parse result, is caught and
        // printed, leaving the header partly filled; the follow row and both requests below still
        // run.
        try {
            UserDto userDto = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
            GlideHelper.showCircleUserAvatar(getContext(), userDto.getIcon(), personAvatar);
            userName.setText(userDto.getNickName());
            // The VIP icon stays visible only while the DTO's VIP end time lies after the current
            // time.
            vipIcon.setVisibility(userDto.getVipetime() > System.currentTimeMillis() ? View.VISIBLE : View.GONE);
            userName.setTextColor(getResources().getColor(PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            userSign.setText(userDto.getSign());
            userSignEdit.setVisibility(View.GONE);
            // An empty or null signature is replaced by fixed placeholder text and the edit icon
            // is shown; otherwise the icon stays hidden.
            if (TextUtils.isEmpty(userDto.getSign())) {
                userSign.setText("点击编辑个性签名");
                userSignEdit.setVisibility(View.VISIBLE);
            }
            userSign.setVisibility(View.VISIBLE);
            signSpace.setVisibility(View.VISIBLE);
            identifyBar.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        focusContainer.setVisibility(View.VISIBLE);
        loadIdentifyStatus();
        loadFollowCounts();
    }

    /**
     * Saves the server read time and chapter count to PersonalPre, then redraws both statistic
     * lines, combining them with the local counts as in refreshLoggedInView. A null data payload
     * changes nothing. The request sends whatever ID and token PersonPre holds.
     */
    public final void loadReadRecord() {
        UserHttpHelper.getInstace(getContext()).getReadCount(PersonPre.getUserID(), PersonPre.getUserToken(), new BaseHttpCallBack<ReadCountResponse>(ReadCountResponse.class, getContext()) {
            @Override
            public void onResultSuccess(Object data, ReadCountResponse response) {
                if (response.getData() != null) {
                    PersonalPre.saveReadAllTime(response.getData().getReadTime());
                    PersonalPre.saveReadCount(response.getData().getChapter());
                    String time = "(" + getString(R.string.today) + " " + DateStampUtils.formatTodyDayRead(PersonPre.getTodayReadTime()) + ")";
                    readTime.setText(String.format("%s%s%s", getString(R.string.read_time), DateStampUtils.formatDayRead(getContext(), PersonalPre.getReadTime() + PersonalPre.getReadAllTime()), time));
                    String readTodays = "(" + getString(R.string.today) + " " + PersonalPre.getPersonTodayRead().size() + ")";
                    readChapter.setText(String.format("%s%s%s", getString(R.string.read_chapter), getString(R.string.chapter_num_text, (long) (PersonalPre.getReadCount() + PersonalPre.getPersonRead().size())), readTodays));
                }
            }

            @Override
            public void onResultFail(Object data, ReadCountResponse response) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }
        });
    }

    /**
     * Splits unlogin_notice on a newline. Exactly two parts become a 17dp main-colored first line
     * and a 14dp gray second line. For example "A\nB" becomes two styled lines, while "A" or
     * "A\nB\nC" is shown as the raw string with no styling.
     */
    public final void setUnloginNotice() {
        String titleNotice = getString(R.string.unlogin_notice);
        String[] noticeList = titleNotice.split("\n");
        if (noticeList.length != 2) {
            userName.setText(getString(R.string.unlogin_notice));
        } else {
            SpannableString ss1 = new SpannableString(noticeList[0]);
            ss1.setSpan(new AbsoluteSizeSpan(17, true), 0, ss1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//字体大小
            ss1.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light)), 0, ss1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            userName.setText(ss1);

            userName.append("\n");

            SpannableString ss2 = new SpannableString(noticeList[1]);
            ss2.setSpan(new AbsoluteSizeSpan(14, true), 0, ss2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//字体大小
            ss2.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light)), 0, ss2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            userName.append(ss2);
        }

    }


    /**
     * Shows the pay row only when the host reports pay as visible and the DTO's stype is not 1.
     * For example, visible with stype 0 shows the row, while stype 1 hides it. A null DTO leaves
     * the row as it was, and any exception is caught and printed.
     */
    public void updatePayVisibility() {
        try {
            boolean payVisibility = mainActivity.isPayVisible();
            PayDto payDto = mainActivity.getPayDto();
            if (payDto != null) {
                boolean limit = payDto.getStype() == 1;
                if (payVisibility && !limit) {
                    payContainer.setVisibility(View.VISIBLE);
                    payName.setText(mainActivity.getPayDto().getTitle());
                    payLine.setVisibility(View.VISIBLE);
                } else {
                    payContainer.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only ever makes the update row visible, and only when the host reports its notice as shown;
     * neither method here hides the row again.
     */
    public void updateLayoutUpdateVisibility() {
        if (mainActivity != null && mainActivity.isNoticeShown()) {
            if (layoutUpdate != null) {
                layoutUpdate.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs once the views are injected. The order matters: gson and the initialized flag are set
     * before any refresh, and mainActivity is assigned before EventBus registration and before the
     * code below that calls into it.
     */
    @Override
    public void initWidget(View view) {
        super.initWidget(view);
        gson = new Gson();
        initialized = true;
        highLightDao = new HighLightDao();

        // In landscape the content column is limited to the shorter screen dimension and centered;
        // for example, a 2400 by 1080 screen gives a 1080-wide column.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏
            int screenWidth = DensityUtil.getScreenHeight() < DensityUtil.getScreenWidth() ? DensityUtil.getScreenHeight() : DensityUtil.getScreenWidth();
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(screenWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            allBack.setLayoutParams(layoutParams);
        }
        mainActivity = (MainActivity) getHostActivity();
        // Paired with unregister in onDestroy, so events keep arriving for the fragment's whole
        // life.
        EventBus.getDefault().register(this);
        inviteDownText.setText(getString(R.string.invite_install_text));

        layoutFiveStar.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
            String time = "(" + getString(R.string.today) + " " + DateStampUtils.formatTodyDayRead(PersonPre.getTodayReadTime()) + ")";
            String text = String.format("%s%s%s", getString(R.string.read_time), DateStampUtils.formatDayRead(getContext(), PersonalPre.getReadTime() + PersonalPre.getReadAllTime()), time);
            readTime.setText(text);
            String readTodays = "(" + getString(R.string.today) + " " + PersonalPre.getPersonTodayRead().size() + ")";
            readChapter.setText(String.format("%s%s%s", getString(R.string.read_chapter), getString(R.string.chapter_num_text, (long) (PersonalPre.getReadCount() + PersonalPre.getPersonRead().size())), readTodays));
            userName.setTextSize(17);
            userName.setSingleLine(true);
            loginIcon.setImageResource(PersonPre.getDark() ? R.drawable.nav_share_dark : R.drawable.nav_share_light);
            imgShare.setVisibility(View.VISIBLE);
            homeRight.setVisibility(View.GONE);
            userName.setTextColor(getResources().getColor(PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            userName.setEllipsize(TextUtils.TruncateAt.END);
            userSignEdit.setVisibility(View.VISIBLE);
            userSign.setVisibility(View.VISIBLE);
            signSpace.setVisibility(View.VISIBLE);
            focusContainer.setVisibility(View.VISIBLE);
            identifyBar.setVisibility(View.GONE);
            // Sets the identification label from the cached status right away, before the network
            // refresh started by refreshUserProfile updates it.
            if (PersonalPre.getIdentifyStatus() > 2) {
                identifyText.setText(R.string.already_identify);
            } else {
                identifyText.setText(getString(R.string.apply_identification));
            }
            refreshUserProfile();
        } else {
            readTime.setText(String.format("%s%s", getString(R.string.read_time), getString(R.string.record_after_login)));
            readChapter.setText(String.format("%s%s", getString(R.string.read_chapter), getString(R.string.record_after_login)));
            Glide.with(getContext()).load(PersonPre.getDark() ? R.drawable.me_feedback_myhead_dark : R.drawable.me_feedback_myhead_light)
                    .into(personAvatar);
            setUnloginNotice();
            userSignEdit.setVisibility(View.GONE);
            userSign.setVisibility(View.GONE);
            signSpace.setVisibility(View.GONE);
            userName.setSingleLine(false);
            focusContainer.setVisibility(View.GONE);
            loginIcon.setImageResource(PersonPre.getDark() ? R.drawable.nav_choose_skip_dark : R.drawable.nav_choose_skip_light);
            homeRight.setVisibility(View.GONE);
            activitySq.setVisibility(View.VISIBLE);
            imgShare.setVisibility(View.INVISIBLE);
            userName.setTextColor(getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
            userName.setTextSize(14);
            identifyBar.setVisibility(View.GONE);
            // Once per day while logged out: if the saved login day differs from today's
            // absDayTime, share options are shown and today is stored, so they do not appear again
            // until the day changes.
            if (PersonPre.getLoginDate() != DateStampUtils.absDayTime()) {
                mainActivity.showShareOptions();
                PersonPre.saveLoginDate(DateStampUtils.absDayTime());
            }
        }
        loadUnreadFeedCount();
        // When the host's isDownloading flag is set, login is opened with request 1002 and the
        // host's update-checking flag is cleared.
        if (mainActivity.isDownloading()) {
            startActivityResult(1002, PreLoginActivity.class);
            mainActivity.setUpdateChecking(false);
        }
        // When logged out this only hides the follow row; when logged in it starts the same two
        // count requests that refreshUserProfile started.
        loadFollowCounts();
        updateMessageBadge();
        tvUpdate.setText(R.string.wd_update);
        // The update row hands control to the host activity's installer prompt.
        layoutUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivity.showUpdateInstaller();
            }
        });
    }

    /**
     * Requests 1002 and 1004 act only on specific result codes: 2002 resets to the logged-out view
     * and 2006 reloads the profile. Requests 1077, 1023 and 1040 refresh their part of the page
     * whatever the result code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1002:
                if (resultCode == 2002) {
                    resetLoggedOutView();
                }
                break;
            case 1004:
                if (resultCode == 2006) {
                    refreshUserProfile();
                }
                break;
            case 1077:
                loadFollowCounts();
                break;
            case 1023:
                ExchangeMessageDao exchangeMessageDao = ExchangeMessageDao.getInstance(getContext());
                // The unread count comes from the local message DAO for the current user and is
                // also passed to the host through setNoticeCount.
                int count = exchangeMessageDao.getAllUnReadNum(PersonPre.getUserID()).getUnRead();
                if (count > 0) {
                    messageNum.setVisibility(View.VISIBLE);
                    messageNum.setText(String.valueOf(count));
                } else {
                    messageNum.setVisibility(View.GONE);
                }
                mainActivity.setNoticeCount(count);
                break;
            case 1040:
                // Re-reads the identification status from PersonalPre; the same above-2 rule as in
                // loadIdentifyStatus picks the label.
                if (PersonalPre.getIdentifyStatus() > 2) {
                    identifyText.setText(R.string.already_identify);
                } else {
                    identifyText.setText(getString(R.string.apply_identification));
                }
                break;
        }
    }

    /**
     * Re-applies the width rule after rotation: landscape caps and centers the column as in
     * initWidget, while portrait restores full parent width.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏
            int screenWidth = DensityUtil.getScreenHeight() < DensityUtil.getScreenWidth() ? DensityUtil.getScreenHeight() : DensityUtil.getScreenWidth();
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(screenWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            allBack.setLayoutParams(layoutParams);
        } else {
            // 竖屏
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            allBack.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onDestroy() {

        // Undoes the registration made in initWidget, so the bus no longer delivers to this
        // fragment.
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    /**
     * Only the transition to visible does work. It reloads the profile, repeats the isDownloading
     * check from initWidget, and for logged-in users redraws the statistics and the unread-message
     * badge from local data.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refreshUserProfile();
            if (mainActivity.isDownloading()) {
                startActivityResult(1002, PreLoginActivity.class);
                mainActivity.setUpdateChecking(false);
            }
            if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                String time = "(" + getString(R.string.today) + " " + DateStampUtils.formatTodyDayRead(PersonPre.getTodayReadTime()) + ")";
                String text = String.format("%s%s%s", getString(R.string.read_time), DateStampUtils.formatDayRead(getContext(), PersonalPre.getReadTime() + PersonalPre.getReadAllTime()), time);
                readTime.setText(text);
                String readTodays = "(" + getString(R.string.today) + " " + PersonalPre.getPersonTodayRead().size() + ")";
                readChapter.setText(String.format("%s%s%s", getString(R.string.read_chapter), getString(R.string.chapter_num_text, (long) (PersonalPre.getReadCount() + PersonalPre.getPersonRead().size())), readTodays));
                ExchangeMessageDao exchangeMessageDao = ExchangeMessageDao.getInstance(getContext());
                int count = exchangeMessageDao.getAllUnReadNum(PersonPre.getUserID()).getUnRead();
                // Zero hides the badge; any other value is shown as-is.
                if (count == 0) {
                    messageNum.setVisibility(View.GONE);
                } else {
                    messageNum.setVisibility(View.VISIBLE);
                    messageNum.setText(String.valueOf(count));
                }
            }
        }
    }


    /**
     * A null loadIcon means the views are not injected yet, so the whole refresh is skipped.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (loadIcon != null) {
            // Runs the one-shot logged-in header build, or the logged-out reset, before the
            // theme-dependent icons below are re-applied.
            refreshLoggedInView();

            updateLayoutUpdateVisibility();
            updatePayVisibility();

            updateCollectIcon();
            loadIcon.setImageResource(PersonPre.getDark() ? R.drawable.load_share_dark : R.drawable.load_share_light);
            payIcon.setImageResource(PersonPre.getDark() ? R.drawable.my_share_icon_dark : R.drawable.my_share_icon_light);

            // The saved hasOutLogin flag triggers a one-time post-login refresh: highlights check,
            // profile, home fragment and reading totals. The flag is then saved as false, so later
            // resumes skip this block.
            if (PersonPre.hasOutLogin()) {
                mainActivity.checkHighlightsBeforeSync();
                refreshUserProfile();
                if (getHostActivity() instanceof MainActivity) {
                    // This local variable shadows the field of the same name; both refer to the
                    // host activity.
                    MainActivity mainActivity = (MainActivity) getHostActivity();
                    mainActivity.refreshHomeFragment2();
                }
                loginIcon.setImageResource(PersonPre.getDark() ? R.drawable.my_share_dark : R.drawable.my_share);
                loadReadRecord();
                userName.setTextSize(17);
                userName.setSingleLine(true);
                userName.setEllipsize(TextUtils.TruncateAt.END);
                PersonPre.saveHasOutLogin(false);
                imgShare.setVisibility(View.VISIBLE);
                homeRight.setVisibility(View.GONE);
            }
        }
    }

}
