/*
 * Shows a user's profile page: a header with avatar, name, sign, location and follow counts, a
 * follow button, and four tabbed fragment lists (idea, question, pray, answer) for that user.
 * onCreate runs initViews, which binds views and listeners, and then initData, which reads the
 * target user id, decides between own-page and other-page controls, starts the network loads and
 * adds the four fragments in one transaction. Tab clicks set tabIndex, and updateTabs mirrors that
 * choice onto both copies of the tab row and swaps the visible fragment through showFragment.
 * Follow and unfollow go through focusPerson2, which adjusts followCount locally and posts an
 * EventBus message for other screens.
 */
package com.calmenia.biblevip.exchange;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.exchange.person.AnswerFragment;
import com.calmenia.biblevip.exchange.person.IdeaFragment;
import com.calmenia.biblevip.exchange.person.PrayFragment;
import com.calmenia.biblevip.exchange.person.QuestFragment;
import com.calmenia.biblevip.mine.IdeaFocusActivity;
import com.calmenia.biblevip.mine.identification.IdentificationActivity;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.ImmerseModeUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.ExchangePostDto;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.resp.AttentionResponse;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.PageAllNumResponse;
import com.calmenia.httplib.utils.Logger;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.util.DensityUtil;

public class PersonPage2Activity extends BaseBibleActivity {
    public LRecyclerView pageList;
    public ImageView topButton;
    public LinearLayout topContainer;
    public TextView focusText;
    /**
     * Index of the selected tab as used by the select methods and updateTabs: 0 idea, 1 question,
     * 2 pray, 3 answer.
     */
    public int tabIndex  = 0;
    public FrameLayout ideaPage;
    public FrameLayout questPage;
    public FrameLayout prayPage;
    public FrameLayout answerPage;
    public TextView ideaTabText;
    public TextView questTabText;
    public TextView prayTabText;
    public TextView answerTabText;
    public LinearLayout emptyContainer;
    public TextView emptyText;
    public ImageView activityClose;
    public LinearLayout topNumContainer;
    public NestedScrollView nestedScroll;
    public ImageView pageHeadBack;
    public ImageView userAvatar;
    public TextView userName;
    public TextView userSign;
    public TextView userLocal;
    public TextView ideaFocusText;
    public TextView headIdeaText;
    public TextView headAnswerText;
    public TextView headQuestText;
    public TextView headPrayText;
    public FrameLayout headIdeaPage;
    public FrameLayout headQuestPage;
    public FrameLayout headPrayPage;
    public FrameLayout headAnswerPage;
    public TextView hisFocus;
    public TextView hisFocusEn;
    public TextView hisFocusText;
    public TextView focusHe;
    public TextView focusHeEn;
    public TextView focusHeText;
    public TextView identifyText;
    public LinearLayout identifyBar;
    public ImageView vipIcon;
    /**
     * Intent extra key that initData reads to get the id of the profile being shown.
     */
    public static String EXTRA_USER_ID_KEY = "extraUserId";
    /**
     * Signed-in user's own profile, parsed in initData from the JSON in PersonPre; its nickname
     * and icon are sent with every follow request.
     */
    public UserDto userInfo;
    /**
     * Id of the user whose page is shown; passed to every fragment and to every profile request.
     */
    public String userId;
    /**
     * Stays "" unless loadProfile receives a non-empty mark name, which then replaces it; returned
     * by getMarkName2.
     */
    public String markName = "";
    public TextView topTitle;
    public FragmentManager fragmentManager;
    /**
     * Pending transaction; the one begun in initData collects the four adds, and showFragment
     * replaces it with a fresh one on every call.
     */
    public FragmentTransaction fragmentTransaction;
    public final String ideaTag = "Tag_idea";
    public final String questTag = "Tag_quest";
    public final String prayTag = "Tag_pray";
    public final String answerTag = "Tag_answer";
    /**
     * Tag-to-fragment registry written by addFragment and read by showFragment to hide and show;
     * holds at most one entry per tag.
     */
    public Map<String,Fragment> fragments = new HashMap<>();
    /**
     * 主页面的scroll
     */
    public int scrollY = 0;
    /**
     * Count shown in focusHe, set from the type-2 followCount request and then moved by one on
     * each successful follow or unfollow, so the label updates without a refetch.
     */
    public int followCount;

    /**
     * Each select method returns early when its tab is already current, so a repeated tap runs no
     * fragment transaction.
     */
    private void selectIdeaTab(View view) {
        if (tabIndex == 0) {
            return;
        }
        tabIndex = 0;
        updateTabs();
    }

    private void selectQuestTab(View view) {
        if (tabIndex == 1) {
            return;
        }
        tabIndex = 1;
        updateTabs();
    }

    private void selectPrayTab(View view) {
        if (tabIndex == 2) {
            return;
        }
        tabIndex = 2;
        updateTabs();
    }

    private void selectAnswerTab(View view) {
        if (tabIndex == 3) {
            return;
        }
        tabIndex = 3;
        updateTabs();
    }

    /**
     * Every tab exists twice, as the head* views and the plain views, and both copies get the same
     * selected state and bold or regular typeface so the two rows never disagree.
     */
    public final void updateTabs() {
        headIdeaPage.setSelected(tabIndex == 0);
        ideaPage.setSelected(tabIndex == 0);
        headIdeaText.setTypeface(tabIndex == 0 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        ideaTabText.setTypeface(tabIndex == 0 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);

        headQuestPage.setSelected(tabIndex == 1);
        questPage.setSelected(tabIndex == 1);
        headQuestText.setTypeface(tabIndex == 1 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        questTabText.setTypeface(tabIndex == 1 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);

        headAnswerPage.setSelected(tabIndex == 3);
        answerPage.setSelected(tabIndex == 3);
        headAnswerText.setTypeface(tabIndex == 3 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        answerTabText.setTypeface(tabIndex == 3 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);

        headPrayPage.setSelected(tabIndex == 2);
        prayPage.setSelected(tabIndex == 2);
        headPrayText.setTypeface(tabIndex == 2 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        prayTabText.setTypeface(tabIndex == 2 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);

        // Only the stored offset is reset here; the scroll view's own position is not changed by
        // this line, and the next scroll event overwrites the field.
        scrollY = 0;
        // A tabIndex outside 0 to 3 matches no case and leaves the current fragment showing.
        switch (tabIndex) {
            case 0:
                showFragment(ideaTag);
                break;
            case 1:
                showFragment(questTag);
                break;
            case 2:
                showFragment(prayTag);
                break;
            case 3:
                showFragment(answerTag);
                break;
        }
    }


    /**
     * type 1 follows and type 0 unfollows, as the click handlers pass them. With no signed-in user
     * id nothing is sent. Only the success callback is overridden, so a failed request changes no
     * view or count.
     */
    public final void focusPerson2(int type) {
        if (TextUtils.isEmpty(PersonPre.getUserID())){
            return;
        }
        UserHttpHelper.getInstace(this).focusPerson(PersonPre.getUserID(), PersonPre.getUserToken(),
                userInfo.getNickName(), userInfo.getIcon(), userId,type, new BaseHttpCallBack<CommonResponse>(CommonResponse.class,
                        this) {
                    @Override
                    public void onResultSuccess(Object tag, CommonResponse t) {
                        // Follow branch: both buttons switch to the followed text, ideaFocusText
                        // becomes selected, and the count rises by one, e.g. 9 becomes 10 and is
                        // formatted by changePageNum.
                        if (type == 1){
                            focusText.setText(getString(R.string.already_focus));
                            ideaFocusText.setSelected(true);
                            ideaFocusText.setText(getString(R.string.already_focus));
                            followCount ++;
                            // The language check picks which of the two count views gets the
                            // number; the other is hidden so exactly one shows.
                            if (LanguageUtil.getNowIso(PersonPre.getSystemLanguage()).equals("En")){
                                focusHeEn.setText(NumSetUtils.changePageNum(followCount));
                                focusHeEn.setVisibility(View.VISIBLE);
                                focusHe.setVisibility(View.GONE);
                            }else{
                                focusHe.setText(NumSetUtils.changePageNum(followCount));
                                focusHe.setVisibility(View.VISIBLE);
                                focusHeEn.setVisibility(View.GONE);
                            }
                            // The local follow list is kept in step with the server so other
                            // screens reading PersonalPre see the change.
                            PersonalPre.addFollow(userId);
                            // Posts class code 31 for a follow here and 32 for an unfollow below,
                            // with num 0 and the target user id.
                            sendExchangeEvent(3,31,0,userId);
                        }else{
                            focusText.setText(getString(R.string.focus_plus_text));
                            ideaFocusText.setSelected(false);
                            ideaFocusText.setText(getString(R.string.focus));
                            // Unfollow branch mirrors the follow branch: the count falls by one,
                            // e.g. 10 becomes 9.
                            followCount --;
                            if (LanguageUtil.getNowIso(PersonPre.getSystemLanguage()).equals("En")){
                                focusHeEn.setText(NumSetUtils.changePageNum(followCount));
                                focusHeEn.setVisibility(View.VISIBLE);
                                focusHe.setVisibility(View.GONE);
                            }else{
                                focusHe.setText(NumSetUtils.changePageNum(followCount));
                                focusHe.setVisibility(View.VISIBLE);
                                focusHeEn.setVisibility(View.GONE);
                            }
                            PersonalPre.removeFollowList(userId);
                            sendExchangeEvent(3,32,0,userId);
                        }
                    }
                });
    }


    /**
     * Packs the four values into an ExchangePostDto, serializes it with the inherited gson, and
     * posts it on the default EventBus under the key "person_exchange" for subscribers to parse.
     */
    public final void sendExchangeEvent(int type,int clz,int num,String id) {
        ExchangePostDto dto = new ExchangePostDto();
        dto.setType(type);
        dto.setClz(clz);
        dto.setNum(num);
        dto.setId(id);
        EventBus.getDefault().post(new MessageEvent("person_exchange", gson.toJson(dto)));
    }




    /**
     * Must run after initViews, since it changes visibility and listeners on views that initViews
     * binds.
     */
    public final void initData() {
        userId = getIntent().getStringExtra(EXTRA_USER_ID_KEY);
        fragmentManager = getSupportFragmentManager();
        // This transaction gathers the four fragment adds below and is committed once by
        // commitTransaction.
        fragmentTransaction = fragmentManager.beginTransaction();

        // Any exception in the parse or the view setup is printed and skipped, so the loads and
        // the fragments below still run.
        try {
            userInfo = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
            if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                // Own page: the follow buttons are hidden, the identification bar is shown, and
                // the two count labels open IdeaFocusActivity with extra 0 or 1 under request code
                // 1077.
                if (userId.equals(PersonPre.getUserID())) {
                    ideaFocusText.setVisibility(View.GONE);
                    focusText.setVisibility(View.GONE);
                    identifyBar.setVisibility(View.VISIBLE);
                    hisFocusText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(mContext, IdeaFocusActivity.class);
                            intent.putExtra("BIBLE_VIPfocus_in_page", 0);
                            startActivityForResult(intent,1077);
                            new FirebaseUtils(mContext).doLogEvent("page_me_following");
                        }
                    });
                    focusHeText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(mContext, IdeaFocusActivity.class);
                            intent.putExtra("BIBLE_VIPfocus_in_page", 1);
                            startActivityForResult(intent,1077);
                            new FirebaseUtils(mContext).doLogEvent("page_me_followers");

                        }
                    });
                }
            } else {
                // With no signed-in user the identification bar is shown and the follow buttons
                // are hidden, whatever userId is.
                identifyBar.setVisibility(View.VISIBLE);
                ideaFocusText.setVisibility(View.GONE);
                focusText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // These requests only start here; their callbacks fill the header later, after the
        // fragments are already showing.
        loadFollowCounts();
        loadProfile();
        addFragment(new IdeaFragment(userId),ideaTag);
        addFragment(new QuestFragment(userId),questTag);
        addFragment(new PrayFragment(userId),prayTag);
        addFragment(new AnswerFragment(userId),answerTag);
        // The commit has to follow all four adds and come before showFragment, which begins a new
        // transaction that hides and shows fragments from the registry.
        commitTransaction();
        // updateTabs is not called at start, so this code sets no selected or bold state on the
        // tabs for the initial idea tab.
        showFragment(ideaTag);
    }

    /**
     * Sends two followCount requests for userId with a null token: the type-1 result is written to
     * hisFocus or hisFocusEn, and the type-2 result is stored in followCount and written to
     * focusHe or focusHeEn.
     */
    public final void loadFollowCounts() {
        UserHttpHelper.getInstace(this).followCount(userId, null, 1, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                    @Override
                    public void onResultSuccess(Object tag, CommonResponse t) {
                        if (LanguageUtil.getNowIso(PersonPre.getSystemLanguage()).equals("En")){
                            String content = NumSetUtils.changePageNum(t.getData());
                            hisFocusEn.setText(content);
                            hisFocusEn.setVisibility(View.VISIBLE);
                            hisFocus.setVisibility(View.GONE);
                        }else{
                            String content = NumSetUtils.changePageNum(t.getData());
                            hisFocus.setText(content);
                            hisFocus.setVisibility(View.VISIBLE);
                            hisFocusEn.setVisibility(View.GONE);
                        }
                    }
                }
        );
        UserHttpHelper.getInstace(this).followCount(userId, null, 2, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                    @Override
                    public void onResultSuccess(Object tag, CommonResponse t) {
                        // Kept in the field so focusPerson2 can later add or subtract one from the
                        // server value.
                        followCount = t.getData();
                        if (LanguageUtil.getNowIso(PersonPre.getSystemLanguage()).equals("En")){
                            focusHeEn.setText(NumSetUtils.changePageNum(followCount));
                            focusHeEn.setVisibility(View.VISIBLE);
                            focusHe.setVisibility(View.GONE);
                        }else{
                            focusHe.setText(NumSetUtils.changePageNum(followCount));
                            focusHe.setVisibility(View.VISIBLE);
                            focusHeEn.setVisibility(View.GONE);
                        }
                    }
                }
        );
    }

    /**
     * Sends two requests: getPageAllNum supplies the four tab counts, and getAttention supplies
     * profile details and whether the signed-in user follows userId.
     */
    public final void loadProfile() {
        UserHttpHelper.getInstace(this).getPageAllNum(userId, null, new BaseHttpCallBack<PageAllNumResponse>(PageAllNumResponse.class, this) {
            @Override
            public void onStarted() {
                // Turns the callback's progress flag off before delegating to the base onStarted.
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object tag, PageAllNumResponse t) {
                // Each label is reset to its plain tab name before the styled count is appended,
                // so a repeat load does not stack counts; e.g. the idea name followed by "12" in
                // bold 11dp text.
                headIdeaText.setText(getString(R.string.idea));
                ideaTabText.setText(getString(R.string.idea));
                headIdeaText.append(buildCountText(t.getData().getThinkCount()));
                ideaTabText.append(buildCountText(t.getData().getThinkCount()));

                headAnswerText.setText(getString(R.string.answer));
                answerTabText.setText(getString(R.string.answer));
                headAnswerText.append(buildCountText(t.getData().getAnsCount()));
                answerTabText.append(buildCountText(t.getData().getAnsCount()));

                headPrayText.setText(getString(R.string.pray));
                prayTabText.setText(getString(R.string.pray));
                headPrayText.append(buildCountText(t.getData().getPrayCount()));
                prayTabText.append(buildCountText(t.getData().getPrayCount()));

                headQuestText.setText(getString(R.string.question));
                questTabText.setText(getString(R.string.question));
                headQuestText.append(buildCountText(t.getData().getTroubleCount()));
                questTabText.append(buildCountText(t.getData().getTroubleCount()));
            }
        });
        // Sends the signed-in id and token together with the target id, so hasAttention is
        // relative to the current user.
        UserHttpHelper.getInstace(this).getAttention(PersonPre.getUserID(), PersonPre.getUserToken(), userId, new BaseHttpCallBack<AttentionResponse>(AttentionResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object tag, AttentionResponse t) {
                String icon = t.getData().getIcon();
                // An empty icon falls back to the avatar that NumSetUtils.getUserIcon derives from
                // userId.
                if (!TextUtils.isEmpty(icon))
                    GlideHelper.showCircleUserAvatar(icon,userAvatar);
                else
                    GlideHelper.showCircleUserAvatar(NumSetUtils.getUserIcon(userId),userAvatar);
                // An auths value of 0 hides the VIP badge, and any other value shows it.
                if (t.getData().getAuths() == 0) {
                    vipIcon.setVisibility(View.GONE);
                } else {
                    vipIcon.setVisibility(View.VISIBLE);
                }
                // Own page uses R.string.i as the format argument; otherwise sex 0, 1 or 2 picks
                // the argument, and any other value leaves both labels unchanged.
                if (PersonPre.getUserID().equals(userId)) {
                    focusHeText.setText(getString(R.string.focus_him, getString(R.string.i)));
                    hisFocusText.setText(getString(R.string.his_focus, getString(R.string.i)));
                } else {
                    switch (t.getData().getSex()) {
                        case 0:
                            focusHeText.setText(getString(R.string.focus_him, "他(她)"));
                            hisFocusText.setText(getString(R.string.his_focus, "他(她)"));
                            break;
                        case 1:
                            focusHeText.setText(getString(R.string.focus_him, getString(R.string.he)));
                            hisFocusText.setText(getString(R.string.his_focus, getString(R.string.he)));
                            break;
                        case 2:
                            focusHeText.setText(getString(R.string.focus_him, getString(R.string.she)));
                            hisFocusText.setText(getString(R.string.his_focus, getString(R.string.she)));
                            break;
                    }
                }
                // A non-empty mark name beats the nickname for both the header and the top bar
                // title, and only then is it stored in markName.
                if (!TextUtils.isEmpty(t.getData().getMarkName())) {
                    markName = t.getData().getMarkName();
                    userName.setText(t.getData().getMarkName());
                    topTitle.setText(t.getData().getMarkName());
                } else {
                    userName.setText(t.getData().getNickName());
                    topTitle.setText(t.getData().getNickName());
                }
                userSign.setText(t.getData().getSign());
                // Church and serve names are joined by one space; a null value comes out as "null"
                // through String.format.
                userLocal.setText(String.format("%s %s", t.getData().getChurchName(), t.getData().getServeName()));
                // The header background always comes from userId, with idea_history_show_back as
                // the placeholder drawable.
                GlideHelper.showChapterImg(NumSetUtils.getUserBack(userId),pageHeadBack,R.drawable.idea_history_show_back);
                // hasAttention 1 marks the user as followed; ideaFocusText's selected flag then
                // serves as the follow state that both click handlers read.
                if (t.getData().getHasAttention() == 1) {
                    focusText.setText(getString(R.string.already_focus));
                    ideaFocusText.setSelected(true);
                    ideaFocusText.setText(getString(R.string.already_focus));
                } else {
                    focusText.setText(getString(R.string.focus_plus_text));
                    ideaFocusText.setSelected(false);
                    ideaFocusText.setText(getString(R.string.focus));
                }
            }
        });
    }

    /**
     * Returns "" until loadProfile has received a non-empty mark name.
     */
    public String getMarkName2() {
        return markName;
    }

    /**
     * Formats the count with changePageNum, then spans the whole string with an 11dp size
     * converted to pixels, bold style, and a color chosen by the dark-mode flag; the result is
     * appended after a tab name.
     */
    public final SpannableString buildCountText(int num) {
        SpannableString spannableString = new SpannableString(NumSetUtils.changePageNum(num));
        spannableString.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(11)), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light)), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Must run after setContentView, since every lookup reads from that layout; it binds views and
     * sets the click and scroll listeners.
     */
    public final void initViews() {
        topTitle = findViewById(R.id.top_title);
        pageList = findViewById(R.id.page_list);
        topButton = findViewById(R.id.top_top);
        topContainer = findViewById(R.id.top_container);
        focusText = findViewById(R.id.focus_text);
        // Reads ideaFocusText's selected state as the follow flag and unfollows at once, with no
        // confirmation dialog.
        focusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ideaFocusText.isSelected()) {
                    focusPerson2(0);
                } else {
                    focusPerson2(1);
                }
            }
        });
        ideaPage = findViewById(R.id.idea_page);
        questPage = findViewById(R.id.quest_page);
        prayPage = findViewById(R.id.pray_page);
        answerPage = findViewById(R.id.answer_page);
        ideaTabText = findViewById(R.id.idea_text);
        questTabText = findViewById(R.id.quest_text);
        prayTabText = findViewById(R.id.pray_text);
        answerTabText = findViewById(R.id.answer_text);
        emptyContainer = findViewById(R.id.no_thing_show);
        emptyText = findViewById(R.id.no_show_text);
        activityClose = findViewById(R.id.activity_close);
        activityClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        topNumContainer = findViewById(R.id.top_num_container);
        nestedScroll = findViewById(R.id.nested);
        pageHeadBack = findViewById(R.id.page_head_back);
        userAvatar = findViewById(R.id.user_avatar);
        userName = findViewById(R.id.user_name);
        vipIcon = findViewById(R.id.vip_icon);
        userSign = findViewById(R.id.user_sign);
        userLocal = findViewById(R.id.user_local);
        ideaFocusText = findViewById(R.id.idea_focus_text);
        headIdeaText = findViewById(R.id.head_idea_text);
        headAnswerText = findViewById(R.id.head_answer_text);
        headQuestText = findViewById(R.id.head_quest_text);
        headPrayText = findViewById(R.id.head_pray_text);
        headIdeaPage = findViewById(R.id.head_idea_page);
        headQuestPage = findViewById(R.id.head_quest_page);
        headPrayPage = findViewById(R.id.head_pray_page);
        headAnswerPage = findViewById(R.id.head_answer_page);
        hisFocus = findViewById(R.id.his_focus);
        hisFocusEn = findViewById(R.id.his_focus_en);
        hisFocusText = findViewById(R.id.his_focus_text);
        focusHe = findViewById(R.id.focus_he);
        focusHeEn = findViewById(R.id.focus_he_en);
        focusHeText = findViewById(R.id.focus_he_text);
        identifyText = findViewById(R.id.identify_text);
        identifyBar = findViewById(R.id.identify_bar);
        identifyBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityResult(IdentificationActivity.class, 1040);

            }
        });
        // Shows the cached identification status first; loadIdentifyStatus then refreshes it from
        // the server.
        if (PersonalPre.getIdentifyStatus() > 2){
            identifyText.setText(R.string.already_identify);
        }else{
            identifyText.setText(getString(R.string.apply_identification));
        }
        loadIdentifyStatus();
        // The scroll listener is set only on API 23 and above; below that the bar does not fade
        // and topNumContainer stays hidden.
        if (Build.VERSION.SDK_INT >= 23)
            nestedScroll.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    PersonPage2Activity.this.scrollY = scrollY;
                    Logger.d("test", "t:" + scrollY);
                    // Within the first 70dp the top bar fades in and the close button fades out;
                    // e.g. at density 3, 70dp is 210px, so a scroll of 105 gives alpha 0.5 to
                    // both. From 210px on, the bar is opaque and the close button is invisible.
                    if (PersonPage2Activity.this.scrollY < DensityUtil.dip2px(70)) {
                        topContainer.setAlpha((float) PersonPage2Activity.this.scrollY / (float) DensityUtil.dip2px(70));
                        topButton.setAlpha((float) PersonPage2Activity.this.scrollY / (float) DensityUtil.dip2px(70));
                        activityClose.setAlpha(1f - (float) PersonPage2Activity.this.scrollY / (float) DensityUtil.dip2px(70));
                    } else {
                        topContainer.setAlpha(1);
                        topButton.setAlpha(1);
                        activityClose.setAlpha(0);
                    }
                    // The tab row above appears once the scroll passes 152dp less the status bar
                    // height; e.g. 456px minus a 72px status bar means it shows from 384px.
                    if (PersonPage2Activity.this.scrollY < DensityUtil.dip2px(152) - ImmerseModeUtils.getStatusBarHeight(mContext)) {
                        topNumContainer.setVisibility(View.GONE);
                    } else {
                        topNumContainer.setVisibility(View.VISIBLE);
                    }
                }
            });
        // Hidden at start on every API level; only the scroll listener ever shows it.
        topNumContainer.setVisibility(View.GONE);
        ideaFocusText.setOnClickListener(new View.OnClickListener() {
            // Called by the confirmation dialog through the method reference below; it ignores the
            // dialog and button arguments and sends an unfollow.
            private void cancelFocus(DialogInterface dialog, int which) {
                focusPerson2(0);
            }

            @Override
            public void onClick(View v) {
                // Unfollowing from this button asks for confirmation first, while following sends
                // the request at once.
                if (ideaFocusText.isSelected()) {
                    DialogHelper.showEasyDialog(mContext, getString(R.string.are_you_sure_cancel_focus), this::cancelFocus);
                } else {
                    focusPerson2(1);
                }
            }
        });
        // Both tab rows share these four listeners, so a tap on either copy selects the same tab.
        View.OnClickListener selectIdea = v -> selectIdeaTab(v);
        View.OnClickListener selectQuest = v -> selectQuestTab(v);
        View.OnClickListener selectPray = v -> selectPrayTab(v);
        View.OnClickListener selectAnswer = v -> selectAnswerTab(v);
        headIdeaPage.setOnClickListener(selectIdea);
        headQuestPage.setOnClickListener(selectQuest);
        headAnswerPage.setOnClickListener(selectAnswer);
        headPrayPage.setOnClickListener(selectPray);
        ideaPage.setOnClickListener(selectIdea);
        questPage.setOnClickListener(selectQuest);
        answerPage.setOnClickListener(selectAnswer);
        prayPage.setOnClickListener(selectPray);
    }

    /**
     * Queues the fragment into layout_body on the pending transaction and registers it under its
     * tag for showFragment. If the fragment manager already holds a fragment with that tag, that
     * one is registered instead and nothing is queued. It must be called before commitTransaction.
     */
    public void addFragment(Fragment fragment, String fragmentTag){
        // The fragment manager restores tagged fragments when the activity is recreated; reusing
        // the restored one keeps a second copy from being added to layout_body.
        Fragment restored = fragmentManager.findFragmentByTag(fragmentTag);
        fragments.put(fragmentTag, restored != null ? restored : fragment);
        if (restored == null) {
            fragmentTransaction.add(R.id.layout_body,fragment,fragmentTag);
        }
    }

    /**
     * Fetches the signed-in user's identification status, saves it to PersonalPre, and copies it
     * into the cached user info as authvip 1 when above 2 and 0 otherwise.
     */
    public final void loadIdentifyStatus() {
        UserHttpHelper.getInstace(this).getIdentifyStatue(PersonPre.getUserID(), PersonPre.getUserToken(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object tag, CommonResponse t) {
                PersonalPre.saveIdentifyStatus(t.getData());
                // dto is null when no cached user info parses; then only the label changes and
                // nothing is saved back.
                UserDto dto = gson.fromJson(PersonPre.getUserInfo(),UserDto.class);
                if (PersonalPre.getIdentifyStatus() > 2){
                    identifyText.setText(R.string.already_identify);
                    if (dto != null) dto.setAuthvip(1);
                }else{
                    if (dto != null) dto.setAuthvip(0);
                    identifyText.setText(getString(R.string.apply_identification));
                }
                if (dto != null) PersonPre.saveUserInfo(gson.toJson(dto));
            }

            // Failures and errors are ignored, so the label keeps its cached state.
            @Override
            public void onResultFail(Object tag, CommonResponse t) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }
        });
    }
    /**
     * Commits the transaction begun in initData; it must run once, after every addFragment call.
     */
    public void commitTransaction(){
        fragmentTransaction.commit();
    }

    /**
     * Each call builds its own transaction, hides every other registered fragment and shows the
     * target. commitAllowingStateLoss lets a tap after the state is saved go through without an
     * exception. An empty tag does nothing.
     */
    public void showFragment(String fragmentTag){
        if (!TextUtils.isEmpty(fragmentTag)){
            fragmentTransaction = fragmentManager.beginTransaction();
            for (String key:fragments.keySet()){
                if (!key.equals(fragmentTag)){
                    fragmentTransaction.hide(fragments.get(key));
                }
            }
            fragmentTransaction.show(fragments.get(fragmentTag)).commitAllowingStateLoss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the identification screen's request code 1040 is handled here; the label is re-read
        // from the cached status, and request 1077 leaves the page as it is.
        if (requestCode == 1040){
            if (PersonalPre.getIdentifyStatus() > 2){
                identifyText.setText(R.string.already_identify);
            }else{
                identifyText.setText(getString(R.string.apply_identification));
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_page2);
        initViews();
        initData();
    }
}
