/*
 * Shows one community user's profile. A header (avatar, name, sign, church, follow counts and
 * follow button) sits above a single paged list, which switches among four tabs of that user's
 * content: ideas, questions, prayers and answers, at currentTab 0, 1, 2 and 3. initWidget builds
 * the four adapters, sets up scroll fading, inflates the header, selects tab 0 through updateTabs
 * and starts the profile and follow-count requests. Each tab switch wraps that tab's adapter in a
 * new LRecyclerViewAdapter, re-adds the shared header and reloads from offset 0. Row taps either
 * toggle a like, collect or prayer-box state through UserHttpHelper and post the new count on
 * EventBus, or open ExchangeWebActivity. Results with request code 1067 remove a row or refresh
 * its counts.
 */
package com.calmenia.biblevip.exchange;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.ItemDecoration.DividerDecoration;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.exchange.adapter.OnDataListener;
import com.calmenia.biblevip.exchange.adapter.PersonAnswerAdapter;
import com.calmenia.biblevip.exchange.adapter.PersonIdeaPageAdapter;
import com.calmenia.biblevip.exchange.adapter.PersonPrayAdapter;
import com.calmenia.biblevip.exchange.adapter.PersonTroubleAdapter;
import com.calmenia.biblevip.utils.AppConstants;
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
import com.calmenia.httplib.dto.IdeaAllDto;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.dto.exchange.PrayDto;
import com.calmenia.httplib.dto.exchange.QuestionDto;
import com.calmenia.httplib.intf.OnViewClickListener;
import com.calmenia.httplib.resp.AnswerResponse;
import com.calmenia.httplib.resp.AttentionResponse;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.ExchangeIndexResponse;
import com.calmenia.httplib.resp.MyIdeaListResponse;
import com.calmenia.httplib.resp.PageAllNumResponse;
import com.calmenia.httplib.resp.PrayResponse;
import com.calmenia.httplib.resp.QuestionResponse;
import com.calmenia.httplib.utils.Logger;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_person_page)
public class PersonPageActivity extends BaseBibleActivity {
    /**
     * Vertical scroll of the list in pixels, used to fade the top bar and to show the pinned tab
     * bar. onScrolled adds deltas to it, the NestedScrollView listener overwrites it with an
     * absolute value, and updateTabs resets it to 0.
     */
    private int scrollY = 0;
    /**
     * Number of items already loaded for the current tab, sent as the offset of the next page
     * request. updateTabs sets it to 0, and the success callbacks read 0 as "first page": they
     * clear the adapter before adding.
     */
    private int pageOffset = 0;
    @ViewInject(R.id.top_top)
    private ImageView topTopImage;
    @ViewInject(R.id.top_container)
    private LinearLayout topContainer;
    @ViewInject(R.id.focus_text)
    private TextView focusText;
    /**
     * Page size sent with each load. After a success it becomes the size of the page just
     * received, and after a failure or error it becomes 0. Only updateTabs sets it back to 30.
     * Example: a first page of 30 gives pageSize 30 and pageOffset 30; a next page of 12 gives
     * pageSize 12 and pageOffset 42.
     */
    private int pageSize = 30;
    @ViewInject(R.id.top_title)
    private TextView topTitle;
    /**
     * Created at the start of initWidget. It parses the stored user info and serializes every
     * event payload in sendExchangeEvent, so it must exist before any callback posts an event.
     */
    private Gson gson;
    /**
     * The ideaPage, questPage, prayPage and answerPage views form the tab bar pinned under the top
     * bar, and the click handler binds them by id. The header holds a second copy of each tab, and
     * updateTabs keeps both copies selected and styled the same way.
     */
    @ViewInject(R.id.idea_page)
    private FrameLayout ideaPage;
    @ViewInject(R.id.page_list)
    private LRecyclerView pageList;
    @ViewInject(R.id.quest_page)
    private FrameLayout questPage;
    @ViewInject(R.id.pray_page)
    private FrameLayout prayPage;
    @ViewInject(R.id.answer_page)
    private FrameLayout answerPage;
    @ViewInject(R.id.idea_text)
    private TextView ideaText;
    @ViewInject(R.id.quest_text)
    private TextView questText;
    @ViewInject(R.id.pray_text)
    private TextView prayText;
    @ViewInject(R.id.answer_text)
    private TextView answerText;
    @ViewInject(R.id.no_thing_show)
    private LinearLayout noThingLayout;
    @ViewInject(R.id.no_show_text)
    private TextView noShowText;
    @ViewInject(R.id.activity_close)
    private ImageView closeButton;
    /**
     * Holds the pinned tab bar. It is hidden in initWidget and shown by the scroll listeners only
     * after the header's own tabs have scrolled under the top bar.
     */
    @ViewInject(R.id.top_num_container)
    private LinearLayout topNumContainer;
    /**
     * Only used to attach a scroll listener on API 23 and above. That listener writes the same
     * scrollY and alpha values as the list's scroll listener.
     */
    @ViewInject(R.id.nested)
    private NestedScrollView nestedScroll;
    //列表adapter
    private LRecyclerViewAdapter listAdapter;
    /**
     * One adapter per tab, each created once in initWidget and reused on every tab switch, so a
     * tab's items stay in memory while another tab is shown. Only the LRecyclerViewAdapter wrapper
     * is replaced.
     */
    private PersonTroubleAdapter troubleAdapter;
    private PersonAnswerAdapter answerAdapter;
    private PersonIdeaPageAdapter ideaAdapter;
    private PersonPrayAdapter prayAdapter;
    //页面头部信息
    private View headerView;
    private ImageView headBackImage;
    private ImageView userAvatar;
    private TextView userNameText;
    private ImageView vipIcon;
    private TextView userSignText;
    private TextView userLocalText;
    private TextView ideaFocusText;
    private TextView headIdeaText;
    private TextView headQuestText;
    private TextView headPrayText;
    private TextView headAnswerText;
    /**
     * Header copies of the four tab buttons. initHeaderView wires them to the same tab handlers as
     * the pinned bar.
     */
    private FrameLayout headIdeaPage;
    private FrameLayout headPrayPage;
    private FrameLayout headQuestPage;
    private FrameLayout headAnswerPage;

    /**
     * Each count has two TextViews, one used when the system language ISO is "En" and one
     * otherwise. The code that fills a count makes only the matching view visible.
     */
    private TextView hisFocus;
    private TextView hisFocusEn;
    private TextView hisFocusText;
    private TextView focusHe;
    private TextView focusHeEn;
    private TextView focusHeText;


    //当前显示页，和目标用户
    private int currentTab = 0;
    /**
     * Profile owner's id, read from the launch intent under userIdExtraKey. It is sent with every
     * load and follow request and compared with the logged-in id to hide the follow buttons on
     * one's own profile.
     */
    private String targetUserId;
    /**
     * The count shown in the focusHe views. loadFollowCounts fills it from the type 2 request, and
     * focusPerson3 adds or subtracts one after a successful follow or unfollow instead of asking
     * the server again.
     */
    private int followCount;
    /**
     * Logged-in user's info, parsed from PersonPre in initWidget only when a user id is stored.
     * Its nickname and icon go out with the follow, like and prayer-box requests, and every path
     * to those requests checks for a logged-in user first.
     */
    private UserDto userDto;

    /**
     * Intent extra key for the target user id. launchPersonPage2 writes it and initWidget reads
     * it.
     */
    public static String userIdExtraKey = "extraUserId";

    /**
     * Click handler bound by xUtils for the toolbar and pinned-tab views. Back and close finish
     * the activity. Each pinned tab sets currentTab (idea 0, question 1, prayer 2, answer 3) and
     * calls updateTabs, unless that tab is already showing. The toolbar follow button follows or
     * unfollows straight away, with no confirmation dialog.
     */
    @SuppressLint("NonConstantResourceId")
    @Event(value = {R.id.activity_back, R.id.activity_close, R.id.idea_page, R.id.quest_page, R.id.pray_page, R.id.answer_page, R.id.focus_text})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
            case R.id.activity_close: {
                finish();
                break;
            }
            case R.id.idea_page: {
                // Returning early avoids a reload, because updateTabs would reset paging and fetch
                // the first page of the same tab again.
                if (currentTab == 0) {
                    return;
                }
                currentTab = 0;
                updateTabs();
                break;
            }
            case R.id.quest_page: {
                if (currentTab == 1) {
                    return;
                }
                currentTab = 1;
                updateTabs();
                break;
            }
            case R.id.answer_page: {
                if (currentTab == 3) {
                    return;
                }
                currentTab = 3;
                updateTabs();
                break;
            }
            case R.id.pray_page: {
                if (currentTab == 2) {
                    return;
                }
                currentTab = 2;
                updateTabs();
                break;
            }
            case R.id.focus_text: {
                // The toolbar button has no follow state of its own. It reads the selected flag of
                // the header button, which loadProfile and focusPerson3 keep in step with the
                // server's follow state.
                if (ideaFocusText.isSelected()) {
                    focusPerson3(0);
                } else {
                    focusPerson3(1);
                }
                break;
            }
        }
    }

    /**
     * Starts PersonPage2Activity, not this class, passing the user id under this class's
     * userIdExtraKey.
     */
    public static void launchPersonPage2(Context context, String userId) {
        Intent intent = new Intent(context, PersonPage2Activity.class);
        intent.putExtra(userIdExtraKey, userId);
        context.startActivity(intent);
    }

    /**
     * Inflates the header with no parent so it can be added to each new LRecyclerViewAdapter as
     * its header, then looks up every header view. It must run before the first updateTabs, which
     * styles the head tab views and adds headerView to the list.
     */
    private void initHeaderView() {
        headerView = LayoutInflater.from(PersonPageActivity.this).inflate(R.layout.header_person_page, null);
        // The header is inflated outside the activity's content view, so the skin is applied to it
        // directly.
        SkinManager.getInstance().injectSkin(headerView);

        headBackImage = headerView.findViewById(R.id.page_head_back);
        userAvatar = headerView.findViewById(R.id.user_avatar);
        userNameText = headerView.findViewById(R.id.user_name);
        vipIcon = headerView.findViewById(R.id.vip_icon);
        userSignText = headerView.findViewById(R.id.user_sign);
        userLocalText = headerView.findViewById(R.id.user_local);
        ideaFocusText = headerView.findViewById(R.id.idea_focus_text);
        headIdeaText = headerView.findViewById(R.id.head_idea_text);
        headAnswerText = headerView.findViewById(R.id.head_answer_text);
        headQuestText = headerView.findViewById(R.id.head_quest_text);
        headPrayText = headerView.findViewById(R.id.head_pray_text);
        headIdeaPage = headerView.findViewById(R.id.head_idea_page);
        headQuestPage = headerView.findViewById(R.id.head_quest_page);
        headPrayPage = headerView.findViewById(R.id.head_pray_page);
        headAnswerPage = headerView.findViewById(R.id.head_answer_page);
        hisFocus = headerView.findViewById(R.id.his_focus);
        hisFocusEn = headerView.findViewById(R.id.his_focus_en);
        hisFocusText = headerView.findViewById(R.id.his_focus_text);
        focusHe = headerView.findViewById(R.id.focus_he);
        focusHeEn = headerView.findViewById(R.id.focus_he_en);
        focusHeText = headerView.findViewById(R.id.focus_he_text);

        // Header follow button. When it is selected (already following), a DialogHelper
        // confirmation runs first and a positive answer calls focusPerson3(0). Otherwise
        // focusPerson3(1) follows at once.
        ideaFocusText.setOnClickListener(new View.OnClickListener() {
            // Passes the dialog callback through to unfollow; the dialog and button index are not
            // used.
            private void cancelFocus(DialogInterface dialog, int which) {
                focusPerson3(0);
            }

            @Override
            public void onClick(View v) {
                if (ideaFocusText.isSelected()) {
                    DialogHelper.showEasyDialog(PersonPageActivity.this, getString(R.string.are_you_sure_cancel_focus), (dialog, which) -> cancelFocus(dialog, which));
                } else {
                    focusPerson3(1);
                }
            }
        });

        // The header tabs share handlers with the pinned bar, so a switch from either bar goes
        // through updateTabs and restyles both.
        headIdeaPage.setOnClickListener(this::onIdeaTabClick);
        headQuestPage.setOnClickListener(this::onQuestTabClick);
        headAnswerPage.setOnClickListener(this::onAnswerTabClick);
        headPrayPage.setOnClickListener(this::onPrayTabClick);
    }

    /**
     * The four handlers follow one pattern: ignore a tap on the current tab, otherwise store the
     * tab index and rebuild the list through updateTabs. The same indices appear in onClick.
     */
    private void onIdeaTabClick(View view) {
        if (currentTab == 0) {
            return;
        }
        currentTab = 0;
        updateTabs();
    }

    /**
     * Question tab, index 1.
     */
    private void onQuestTabClick(View view) {
        if (currentTab == 1) {
            return;
        }
        currentTab = 1;
        updateTabs();
    }

    /**
     * Prayer tab, index 2.
     */
    private void onPrayTabClick(View view) {
        if (currentTab == 2) {
            return;
        }
        currentTab = 2;
        updateTabs();
    }

    /**
     * Answer tab, index 3.
     */
    private void onAnswerTabClick(View view) {
        if (currentTab == 3) {
            return;
        }
        currentTab = 3;
        updateTabs();
    }

    /**
     * Switches the list to currentTab. It resets paging, marks the current tab selected and bold
     * in both tab bars while clearing the other three, then wraps the tab's adapter in a new
     * LRecyclerViewAdapter, re-adds the shared header and loads the first page. The header belongs
     * to the wrapper, so every new wrapper needs addHeaderView after setAdapter.
     */
    private void updateTabs() {
        // Resetting before the load makes the request ask for 30 items from offset 0. Seeing
        // pageOffset 0, the success callback then clears the items left from an earlier visit to
        // this tab.
        pageOffset = 0;
        pageSize = 30;
        if (currentTab == 0) {
            headIdeaPage.setSelected(true);
            ideaPage.setSelected(true);
            headIdeaText.setTypeface(Typeface.DEFAULT_BOLD);
            ideaText.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            headIdeaPage.setSelected(false);
            ideaPage.setSelected(false);
            headIdeaText.setTypeface(Typeface.DEFAULT);
            ideaText.setTypeface(Typeface.DEFAULT);
        }
        if (currentTab == 1) {
            headQuestPage.setSelected(true);
            questPage.setSelected(true);
            headQuestText.setTypeface(Typeface.DEFAULT_BOLD);
            questText.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            headQuestPage.setSelected(false);
            questPage.setSelected(false);
            headQuestText.setTypeface(Typeface.DEFAULT);
            questText.setTypeface(Typeface.DEFAULT);
        }
        if (currentTab == 3) {
            headAnswerPage.setSelected(true);
            answerPage.setSelected(true);
            headAnswerText.setTypeface(Typeface.DEFAULT_BOLD);
            answerText.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            headAnswerPage.setSelected(false);
            answerPage.setSelected(false);
            headAnswerText.setTypeface(Typeface.DEFAULT);
            answerText.setTypeface(Typeface.DEFAULT);
        }
        if (currentTab == 2) {
            headPrayPage.setSelected(true);
            prayPage.setSelected(true);
            headPrayText.setTypeface(Typeface.DEFAULT_BOLD);
            prayText.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            headPrayPage.setSelected(false);
            prayPage.setSelected(false);
            headPrayText.setTypeface(Typeface.DEFAULT);
            prayText.setTypeface(Typeface.DEFAULT);
        }
        // The new adapter starts at the top, so the accumulated scroll is reset. Without this, the
        // fade and pinned-bar checks would keep using the old tab's scroll distance.
        scrollY = 0;
        switch (currentTab) {
            case 0: {
                // The existing ideaAdapter items stay in place; loadIdeas replaces them once its
                // first page arrives.
                listAdapter = new LRecyclerViewAdapter(ideaAdapter);
                pageList.setAdapter(listAdapter);
                listAdapter.addHeaderView(headerView);
                loadIdeas();
                break;
            }
            case 1: {
                listAdapter = new LRecyclerViewAdapter(troubleAdapter);
                pageList.setAdapter(listAdapter);
                listAdapter.addHeaderView(headerView);
                loadQuestions();
                break;
            }
            case 3: {
                listAdapter = new LRecyclerViewAdapter(answerAdapter);
                pageList.setAdapter(listAdapter);
                listAdapter.addHeaderView(headerView);
                loadAnswers();
                break;
            }
            case 2: {
                listAdapter = new LRecyclerViewAdapter(prayAdapter);
                pageList.setAdapter(listAdapter);
                listAdapter.addHeaderView(headerView);
                loadPrays();
                break;
            }
        }
    }

    /**
     * Adds or removes a prayer from the user's prayer box. The order is chosen by whether the
     * prayer id string is in the local PersonalPre box: absent gives 1, present gives 0. On
     * success it records the id locally, redraws the row and posts an event with clz 12 - order:
     * 11 after adding, 12 after removing.
     */
    private void togglePrayBox(int itemIndex) {
        int order;
        // PersonalPre keeps ids as strings, so the numeric prayer id is converted before the
        // lookup.
        if (!PersonalPre.getIntercedeBox().contains(String.valueOf(prayAdapter.getItem2(itemIndex).getPrayId()))) {
            order = 1;
        } else {
            order = 0;
        }
        UserHttpHelper.getInstace(PersonPageActivity.this).addOrRemovePrayBox(PersonPre.getUserID(), PersonPre.getUserToken(),
                prayAdapter.getItem2(itemIndex).getPrayId(), order,
                userDto.getNickName(), userDto.getIcon(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {

                    @Override
                    public void onResultSuccess(Object o, CommonResponse data) {
                        PersonalPre.updateIntercedeBox(String.valueOf(prayAdapter.getItem2(itemIndex).getPrayId()));
                        prayAdapter.notifyItemChanged(itemIndex);
                        sendExchangeEvent(1, 12 - order, data.getData(), String.valueOf(prayAdapter.getItem2(itemIndex).getPrayId()));
                    }
                });
    }

    /**
     * Collects or uncollects an idea. Order 1 if the id is not in the local collect list, 0 if it
     * is. On success it records the id, stores the server's returned count as the idea's favour
     * count, replaces the row and posts clz 2 - order: 1 after collecting, 2 after uncollecting.
     */
    private void collectIdeaItem(int itemIndex) {
        int order;
        if (!PersonalPre.getIdeaCollectList().contains(String.valueOf(ideaAdapter.getItem2(itemIndex).getThinkId()))) {
            order = 1;
        } else {
            order = 0;
        }
        UserHttpHelper.getInstace(PersonPageActivity.this).collectIdea(PersonPre.getUserID(),
                PersonPre.getUserToken(), ideaAdapter.getItem2(itemIndex).getThinkId(), order, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                    @Override
                    public void onResultSuccess(Object o, CommonResponse data) {
                        PersonalPre.updateIdeaCollectList(String.valueOf(ideaAdapter.getItem2(itemIndex).getThinkId()));
                        IdeaAllDto temp = ideaAdapter.getItem2(itemIndex);
                        temp.setFavourCount(data.getData());
                        ideaAdapter.setItem(temp, itemIndex);
                        sendExchangeEvent(0, 2 - order, data.getData(), String.valueOf(ideaAdapter.getItem2(itemIndex).getThinkId()));
                    }
                });
    }

    /**
     * Same collect pattern for questions, using the trouble collect list. The returned count
     * becomes the favor count and the event is type 2 with clz 22 - order: 21 after collecting, 22
     * after uncollecting.
     */
    private void collectQuestItem(int itemIndex) {
        int order;
        if (!PersonalPre.getTroubleCollectList().contains(String.valueOf(troubleAdapter.getItem2(itemIndex).getTroubleId()))) {
            order = 1;
        } else {
            order = 0;
        }
        UserHttpHelper.getInstace(PersonPageActivity.this).collectQuest(PersonPre.getUserID(), PersonPre.getUserToken(), troubleAdapter.getItem2(itemIndex).getTroubleId(), order, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onResultSuccess(Object o, CommonResponse data) {
                PersonalPre.updateTroubleCollectList(String.valueOf(troubleAdapter.getItem2(itemIndex).getTroubleId()));
                QuestionDto temp = troubleAdapter.getItem2(itemIndex);
                temp.setFavorCount(data.getData());
                troubleAdapter.setItem(temp, itemIndex);
                sendExchangeEvent(2, 22 - order, data.getData(), String.valueOf(troubleAdapter.getItem2(itemIndex).getTroubleId()));
            }
        });
    }

    /**
     * Follows (order 1) or unfollows (order 0) the target user, and does nothing when no one is
     * logged in. It logs a Firebase event whose "target" is "1" for follow and "2" for unfollow.
     * On success it sets both follow buttons' text and selected state, changes followCount by one,
     * updates the local follow list and posts a type 3 event: clz 31 for follow, 32 for unfollow,
     * num 0.
     */
    private void focusPerson3(int order) {
        if (TextUtils.isEmpty(PersonPre.getUserID())) {
            return;
        }
        FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
        if (order == 0) {
            firebaseUtils.getBundle().putString("target", "2");//取消
        } else {
            firebaseUtils.getBundle().putString("target", "1");//关注
        }
        firebaseUtils.doLogEvent("page_community_profile_follow");
        // userDto is only filled when a user id is stored, and the check above makes sure one is,
        // so its nickname and icon are available here.
        UserHttpHelper.getInstace(PersonPageActivity.this).focusPerson(PersonPre.getUserID(), PersonPre.getUserToken(), userDto.getNickName(), userDto.getIcon(), targetUserId, order, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onResultSuccess(Object o, CommonResponse data) {
                if (order == 1) {
                    focusText.setText(getString(R.string.already_focus));
                    ideaFocusText.setSelected(true);
                    ideaFocusText.setText(getString(R.string.already_focus));
                    // The count is changed locally instead of fetched again. Example: 9 becomes 10
                    // and is shown through NumSetUtils.changePageNum.
                    followCount++;
                    // The language ISO decides which of the two focusHe views shows the count. The
                    // other is hidden so only one is ever visible.
                    if (LanguageUtil.getNowIso(PersonPre.getSystemLanguage()).equals("En")) {
                        focusHeEn.setText(NumSetUtils.changePageNum(followCount));
                        focusHeEn.setVisibility(View.VISIBLE);
                        focusHe.setVisibility(View.GONE);
                    } else {
                        focusHe.setText(NumSetUtils.changePageNum(followCount));
                        focusHe.setVisibility(View.VISIBLE);
                        focusHeEn.setVisibility(View.GONE);
                    }
                    PersonalPre.addFollow(targetUserId);
                    sendExchangeEvent(3, 31, 0, targetUserId);
                } else {
                    focusText.setText(getString(R.string.focus_plus_text));
                    ideaFocusText.setSelected(false);
                    ideaFocusText.setText(getString(R.string.focus));
                    followCount--;
                    if (LanguageUtil.getNowIso(PersonPre.getSystemLanguage()).equals("En")) {
                        focusHeEn.setText(NumSetUtils.changePageNum(followCount));
                        focusHeEn.setVisibility(View.VISIBLE);
                        focusHe.setVisibility(View.GONE);
                    } else {
                        focusHe.setText(NumSetUtils.changePageNum(followCount));
                        focusHe.setVisibility(View.VISIBLE);
                        focusHeEn.setVisibility(View.GONE);
                    }
                    PersonalPre.removeFollowList(targetUserId);
                    sendExchangeEvent(3, 32, 0, targetUserId);
                }
            }
        });
    }

    /**
     * Connects each adapter's (clickType, itemIndex) callbacks. Every listener first requires a
     * logged-in user and shows a tip otherwise. Ideas: 0 collects, 2 likes, 1 and 3 open the
     * thought page. Questions: 0 collects, 2 likes, 1 and 3 open the question page. Answers: only
     * 1 opens the question page. Prayers: 0, 1 and 4 open the prayer page, 2 praises and 3 toggles
     * the prayer box.
     */
    private void initClickListeners() {
        ideaAdapter.setClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(int clickType, int itemIndex) {
                if (TextUtils.isEmpty(PersonPre.getUserID())) {
                    showTipsText("请登录后体验该功能");
                    return;
                }
                switch (clickType) {
                    case 0: {
                        collectIdeaItem(itemIndex);
                        break;
                    }
                    case 1:
                    case 3:
                        IdeaAllDto dto = ideaAdapter.getItem2(itemIndex);
                        // A missing item gives an empty id string, so the thought path is still
                        // built, just with no id.
                        String id = dto != null ? Long.toString(dto.getThinkId()) : "";
                        // The row position goes along with the URL so a later result can name
                        // which row to remove or refresh.
                        ExchangeWebActivity.launch(PersonPageActivity.this, AppConstants.exchangeHost + AppConstants.communityGetThoughtPath(id), itemIndex);
                        break;
                    case 2: {
                        praiseIdea2(itemIndex);
                        break;
                    }
                }
            }
        });
        troubleAdapter.setViewClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(int clickType, int itemIndex) {
                if (TextUtils.isEmpty(PersonPre.getUserID())) {
                    showTipsText("请登录后体验该功能");
                    return;
                }
                switch (clickType) {
                    case 0: {
                        collectQuestItem(itemIndex);
                        break;
                    }
                    case 2: {
                        praiseQuest2(itemIndex);
                        break;
                    }
                    case 3:
                    case 1: {
                        // The question id is put into the hash route with reback=1. Click types 1
                        // and 3 open the same URL.
                        ExchangeWebActivity.launch(PersonPageActivity.this, AppConstants.exchangeHost + String.format("#/community/center/qas/details?troubleId=%s&reback=1", troubleAdapter.getItem2(itemIndex).getTroubleId()), itemIndex);
                        break;
                    }
                }
            }
        });
        answerAdapter.setClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(int clickType, int itemIndex) {
                if (TextUtils.isEmpty(PersonPre.getUserID())) {
                    showTipsText("请登录后体验该功能");
                    return;
                }
                switch (clickType) {
                    case 1: {
                        // An answer row opens the question it belongs to, using the answer's
                        // troubleId, not an answer id.
                        ExchangeWebActivity.launch(PersonPageActivity.this, AppConstants.exchangeHost + String.format("#/community/center/qas/details?troubleId=%s&reback=1", answerAdapter.getItem2(itemIndex).getTroubleId()), itemIndex);
                        break;
                    }
                }
            }
        });
        prayAdapter.setViewClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(int clickType, int itemIndex) {
                if (TextUtils.isEmpty(PersonPre.getUserID())) {
                    showTipsText("请登录后体验该功能");
                    return;
                }
                switch (clickType) {
                    case 0: {
                        // Click type 0 opens the prayer details with active=1; types 1 and 4 use
                        // active=0.
                        ExchangeWebActivity.launch(PersonPageActivity.this, AppConstants.exchangeHost + String.format("#/community/center/pray/details?prayId=%s&active=1&reback=1", prayAdapter.getItem2(itemIndex).getPrayId()), itemIndex);
                        break;
                    }
                    case 1:
                    case 4: {
                        ExchangeWebActivity.launch(PersonPageActivity.this, AppConstants.exchangeHost + String.format("#/community/center/pray/details?prayId=%s&active=0&reback=1", prayAdapter.getItem2(itemIndex).getPrayId()), itemIndex);
                        break;
                    }
                    //点赞代祷
                    case 2: {
                        togglePrayPraise(itemIndex);
                        break;
                    }
                    //添加代祷盒
                    case 3: {
                        togglePrayBox(itemIndex);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Starts two independent requests for the header, each with the progress indicator turned off.
     * getPageAllNum writes the four tab labels with their counts into both tab bars. getAttention
     * fills the avatar, VIP icon, pronoun labels, display name, sign, church line, background
     * image and follow state, then redraws the current tab.
     */
    private void loadProfile() {
        UserHttpHelper.getInstace(this).getPageAllNum(targetUserId, null, new BaseHttpCallBack<PageAllNumResponse>(PageAllNumResponse.class, this) {
            @Override
            public void onStarted() {
                // The flag is set before super.onStarted runs, so the base callback starts with
                // progress display already off.
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object o, PageAllNumResponse data) {
                headIdeaText.setText(getString(R.string.idea));
                ideaText.setText(getString(R.string.idea));
                // Each label is first reset with setText and then gets the styled count appended.
                // Calling this again therefore replaces the count instead of adding a second one.
                headIdeaText.append(buildCountSpan(data.getData().getThinkCount()));
                ideaText.append(buildCountSpan(data.getData().getThinkCount()));

                headAnswerText.setText(getString(R.string.answer));
                answerText.setText(getString(R.string.answer));
                headAnswerText.append(buildCountSpan(data.getData().getAnsCount()));
                answerText.append(buildCountSpan(data.getData().getAnsCount()));

                headPrayText.setText(getString(R.string.pray));
                prayText.setText(getString(R.string.pray));
                headPrayText.append(buildCountSpan(data.getData().getPrayCount()));
                prayText.append(buildCountSpan(data.getData().getPrayCount()));

                headQuestText.setText(getString(R.string.question));
                questText.setText(getString(R.string.question));
                headQuestText.append(buildCountSpan(data.getData().getTroubleCount()));
                questText.append(buildCountSpan(data.getData().getTroubleCount()));
            }
        });
        UserHttpHelper.getInstace(this).getAttention(PersonPre.getUserID(), PersonPre.getUserToken(), targetUserId
                , new BaseHttpCallBack<AttentionResponse>(AttentionResponse.class, this) {
                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object o, AttentionResponse data) {
                        GlideHelper.showCircleUserAvatar(data.getData().getIcon(), userAvatar);
                        // An auths value of 0 hides the VIP icon; any other value shows it.
                        if (data.getData().getAuths() == 0) {
                            vipIcon.setVisibility(View.GONE);
                        } else {
                            vipIcon.setVisibility(View.VISIBLE);
                        }
                        // On one's own profile both labels use the "i" string. Otherwise sex 0
                        // uses the literal "他(她)", 1 the "he" string and 2 the "she" string. Any
                        // other value leaves the labels as they were.
                        if (PersonPre.getUserID().equals(targetUserId)) {
                            focusHeText.setText(getString(R.string.focus_him, getString(R.string.i)));
                            hisFocusText.setText(getString(R.string.his_focus, getString(R.string.i)));
                        } else {
                            switch (data.getData().getSex()) {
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
                        // A non-empty markName is stored in the field and handed to ideaAdapter
                        // through an OnDataListener, so idea rows can fetch it as the display
                        // name. It also replaces the nickname in the header and the top title.
                        if (!TextUtils.isEmpty(data.getData().getMarkName())) {
                            markName = data.getData().getMarkName();
                            ideaAdapter.setDataListener(new OnDataListener() {
                                        @Override
                                        public String getDisplayName() {
                                            return markName;
                                        }
                                    }
                            );
                            userNameText.setText(data.getData().getMarkName());
                            topTitle.setText(data.getData().getMarkName());
                        } else {
                            userNameText.setText(data.getData().getNickName());
                            topTitle.setText(data.getData().getNickName());
                        }
                        // Redraws the current tab's rows so they pick up the name set above. Only
                        // ideaAdapter gets the listener; the other tabs just redraw.
                        switch (currentTab) {
                            case 0: {
                                ideaAdapter.notifyDataSetChanged();
                                break;
                            }
                            case 1: {
                                troubleAdapter.notifyDataSetChanged();
                                break;
                            }
                            case 2: {
                                prayAdapter.notifyDataSetChanged();
                                break;
                            }
                            case 3: {
                                answerAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                        userSignText.setText(data.getData().getSign());
                        // The church name and the serve name are joined by one space.
                        userLocalText.setText(String.format("%s %s", data.getData().getChurchName(), data.getData().getServeName()));
                        // The background image comes from NumSetUtils.getUserBack for the target
                        // id, with the history drawable passed to GlideHelper as the default.
                        GlideHelper.showChapterImg(NumSetUtils.getUserBack(targetUserId), headBackImage, R.drawable.idea_history_show_back);
                        // A hasAttention of 1 puts both buttons in the followed state and selects
                        // ideaFocusText. That selected flag is what the two follow handlers later
                        // read to choose between follow and unfollow. Any other value puts them in
                        // the unfollowed state.
                        if (data.getData().getHasAttention() == 1) {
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
     * Makes two followCount requests for the target user. The type 1 result is shown in the
     * hisFocus pair. The type 2 result is stored in followCount, so focusPerson3 can adjust it,
     * and shown in the focusHe pair. Each pair shows only the view that matches the language.
     */
    private void loadFollowCounts() {
        UserHttpHelper.getInstace(PersonPageActivity.this).followCount(targetUserId, null, 1, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {

            @Override
            public void onResultSuccess(Object o, CommonResponse data) {
                if (LanguageUtil.getNowIso(PersonPre.getSystemLanguage()).equals("En")) {
                    String result = NumSetUtils.changePageNum(data.getData());
                    hisFocusEn.setText(result);
                    hisFocusEn.setVisibility(View.VISIBLE);
                    hisFocus.setVisibility(View.GONE);
                } else {
                    String result = NumSetUtils.changePageNum(data.getData());
                    hisFocus.setText(result);
                    hisFocus.setVisibility(View.VISIBLE);
                    hisFocusEn.setVisibility(View.GONE);
                }
            }
        });
        UserHttpHelper.getInstace(PersonPageActivity.this).followCount(targetUserId, null, 2, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {

            @Override
            public void onResultSuccess(Object o, CommonResponse data) {
                followCount = data.getData();
                if (LanguageUtil.getNowIso(PersonPre.getSystemLanguage()).equals("En")) {
                    focusHeEn.setText(NumSetUtils.changePageNum(followCount));
                    focusHeEn.setVisibility(View.VISIBLE);
                    focusHe.setVisibility(View.GONE);
                } else {
                    focusHe.setText(NumSetUtils.changePageNum(followCount));
                    focusHe.setVisibility(View.VISIBLE);
                    focusHeEn.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Formats the count with NumSetUtils.changePageNum and styles the whole string: 11dp absolute
     * size, bold, and a color chosen by the stored dark-mode flag. SPAN_EXCLUSIVE_EXCLUSIVE keeps
     * text added after the span from taking its style.
     */
    private SpannableString buildCountSpan(int count) {
        SpannableString countString = new SpannableString(NumSetUtils.changePageNum(count));
        countString.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(11)), 0, countString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        countString.setSpan(new StyleSpan(Typeface.BOLD), 0, countString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        countString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light)), 0, countString
                .length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return countString;
    }

    /**
     * 加载圣经想法
     */
    private void loadIdeas() {
        // Loads one page of the target user's ideas at pageOffset and pageSize, with the progress
        // indicator off. All three outcomes finish the list's loading state and show the "no idea"
        // layout when the adapter ends up empty.
        UserHttpHelper.getInstace(PersonPageActivity.this).ideaHistory(targetUserId, pageOffset, pageSize, new BaseHttpCallBack<MyIdeaListResponse>(MyIdeaListResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultFail(Object o, MyIdeaListResponse data) {
                // On a failed result, pageSize becomes 0 and the existing rows stay. The list is
                // redrawn, and the empty layout shows only if there are no rows at all.
                super.onResultFail(o, data);
                pageSize = 0;
                listAdapter.notifyDataSetChanged();
                pageList.refreshComplete(0);
                if (ideaAdapter.isEmpty2()) {
                    noThingLayout.setVisibility(View.VISIBLE);
                    noShowText.setText(getString(R.string.this_user_has_no_idea));
                } else {
                    noThingLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onResultSuccess(Object o, MyIdeaListResponse data) {
                // A null data list leaves the rows and paging unchanged, but the empty-state check
                // below still runs.
                if (data.getData() != null) {
                    // Offset 0 means the first page after a tab switch, so rows from an earlier
                    // visit are dropped. Later pages are appended.
                    if (pageOffset == 0) {
                        ideaAdapter.clear();
                    }
                    ideaAdapter.addAllItems(data.getData());
                    // The page size becomes the count just received and the offset moves past it.
                    // Example: offset 30 plus a page of 12 gives offset 42 and pageSize 12.
                    pageSize = data.getData().size();
                    pageOffset += pageSize;
                }
                listAdapter.notifyDataSetChanged();
                pageList.refreshComplete(0);
                if (ideaAdapter.isEmpty2()) {
                    noThingLayout.setVisibility(View.VISIBLE);
                    noShowText.setText(getString(R.string.this_user_has_no_idea));
                } else {
                    noThingLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onResultError(String errorMessage) {
                // A transport error is handled the same way as a failed result: pageSize 0,
                // refresh finished and the empty layout checked.
                super.onResultError(errorMessage);
                pageSize = 0;
                listAdapter.notifyDataSetChanged();
                pageList.refreshComplete(0);
                if (ideaAdapter.isEmpty2()) {
                    noThingLayout.setVisibility(View.VISIBLE);
                    noShowText.setText(getString(R.string.this_user_has_no_idea));
                } else {
                    noThingLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 对其圣经点赞
     */
    private void praiseIdea2(int itemIndex) {
        // Likes or unlikes an idea. Order 1 if the id is not in the local like list, 0 if it is.
        // On success it adds or removes the id explicitly and posts type 0 with clz 4 after a like
        // or 5 after an unlike. The server's returned count becomes the idea's praiser count
        // before the row is replaced.
        int order;
        if (!PersonalPre.getIdeaLikeList().contains(String.valueOf(ideaAdapter.getItem2(itemIndex).getThinkId()))) {
            order = 1;
        } else {
            order = 0;
        }
        UserHttpHelper.getInstace(this).praiseIdea(ideaAdapter.getItem2(itemIndex).getThinkId(), order, PersonPre.getUserID(), userDto.getNickName(), userDto.getIcon(), PersonPre.getUserToken(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onResultSuccess(Object o, CommonResponse data) {
                if (order == 1) {
                    PersonalPre.addIdeaLike(String.valueOf(ideaAdapter.getItem2(itemIndex).getThinkId()));
                    sendExchangeEvent(0, 4, data.getData(), String.valueOf(ideaAdapter.getItem2(itemIndex).getThinkId()));
                } else {
                    PersonalPre.removeIdeaLike(String.valueOf(ideaAdapter.getItem2(itemIndex).getThinkId()));
                    sendExchangeEvent(0, 5, data.getData(), String.valueOf(ideaAdapter.getItem2(itemIndex).getThinkId()));
                }
                IdeaAllDto temp = ideaAdapter.getItem2(itemIndex);
                temp.setPraiserCount(data.getData());
                ideaAdapter.setItem(temp, itemIndex);
            }
        });
    }

    /**
     * Same paging pattern as loadIdeas for the user's questions, with null as the second argument.
     * It does not override onStarted, so the base callback's own progress behaviour applies.
     */
    private void loadQuestions() {
        UserHttpHelper.getInstace(this).findTrouble(targetUserId, null, pageOffset, pageSize, new BaseHttpCallBack<QuestionResponse>(QuestionResponse.class, this) {
            @Override
            public void onResultFail(Object o, QuestionResponse data) {
                super.onResultFail(o, data);
                pageSize = 0;
                listAdapter.notifyDataSetChanged();
                pageList.refreshComplete(0);
                if (troubleAdapter.isEmpty2()) {
                    noThingLayout.setVisibility(View.VISIBLE);
                    noShowText.setText(R.string.this_user_has_no_question);
                } else {
                    noThingLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onResultSuccess(Object o, QuestionResponse data) {
                // As for ideas: offset 0 clears the old rows, then the page is appended and offset
                // and size are advanced by the page's length.
                if (data.getData() != null) {
                    if (pageOffset == 0) {
                        troubleAdapter.clear();
                    }
                    troubleAdapter.addAllItems(data.getData());
                    pageSize = data.getData().size();
                    pageOffset += pageSize;
                }
                listAdapter.notifyDataSetChanged();
                pageList.refreshComplete(0);
                if (troubleAdapter.isEmpty2()) {
                    noThingLayout.setVisibility(View.VISIBLE);
                    noShowText.setText(R.string.this_user_has_no_question);
                } else {
                    noThingLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onResultError(String errorMessage) {
                super.onResultError(errorMessage);
                pageSize = 0;
                listAdapter.notifyDataSetChanged();
                pageList.refreshComplete(0);
                if (troubleAdapter.isEmpty2()) {
                    noThingLayout.setVisibility(View.VISIBLE);
                    noShowText.setText(R.string.this_user_has_no_question);
                } else {
                    noThingLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Likes or unlikes a question, based on the local trouble "right" list. On success it records
     * the id, stores the returned praiser count and posts type 2 with clz 25 - order: 24 after a
     * like, 25 after an unlike.
     */
    private void praiseQuest2(int itemIndex) {
        int order;
        if (!PersonalPre.getTroubleRightList().contains(String.valueOf(troubleAdapter.getItem2(itemIndex).getTroubleId()))) {
            order = 1;
        } else {
            order = 0;
        }
        UserHttpHelper.getInstace(PersonPageActivity.this).praiseQuest(PersonPre.getUserID(), PersonPre.getUserToken(), troubleAdapter.getItem2(itemIndex).getTroubleId(), order, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onResultSuccess(Object o, CommonResponse data) {
                PersonalPre.updateTroubleRightList(String.valueOf(troubleAdapter.getItem2(itemIndex).getTroubleId()));
                QuestionDto temp = troubleAdapter.getItem2(itemIndex);
                temp.setPraiserCount(data.getData());
                troubleAdapter.setItem(temp, itemIndex);
                sendExchangeEvent(2, 25 - order, data.getData(), String.valueOf(troubleAdapter.getItem2(itemIndex).getTroubleId()));
            }
        });
    }

    /**
     * Praises or unpraises a prayer, based on the local "user has pray" list. On success it
     * records the id, stores the returned praiser count and posts type 1 with clz 15 - order: 14
     * after praising, 15 after undoing it.
     */
    private void togglePrayPraise(int itemIndex) {
        int order;
        if (!PersonalPre.getUserHasPray().contains(String.valueOf(prayAdapter.getItem2(itemIndex).getPrayId()))) {
            order = 1;
        } else {
            order = 0;
        }
        UserHttpHelper.getInstace(this).prayPraise(PersonPre.getUserID(), PersonPre.getUserToken(), prayAdapter.getItem2(itemIndex).getPrayId(), order, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onResultSuccess(Object o, CommonResponse data) {
                PersonalPre.updateUserHasPray(String.valueOf(prayAdapter.getItem2(itemIndex).getPrayId()));
                PrayDto temp = prayAdapter.getItem2(itemIndex);
                temp.setPraiserCount(data.getData());
                prayAdapter.setItem(temp, itemIndex);
                sendExchangeEvent(1, 15 - order, data.getData(), String.valueOf(prayAdapter.getItem2(itemIndex).getPrayId()));
            }
        });
    }

    /**
     * Same paging pattern for the user's answers, with null as the second argument. It fills
     * answerAdapter and shows the "no answer" text when that adapter is empty.
     */
    private void loadAnswers() {
        UserHttpHelper.getInstace(PersonPageActivity.this).findAnswer(targetUserId, null, pageOffset, pageSize, new BaseHttpCallBack<AnswerResponse>(AnswerResponse.class, PersonPageActivity.this) {
            @Override
            public void onResultFail(Object o, AnswerResponse data) {
                super.onResultFail(o, data);
                pageSize = 0;
                listAdapter.notifyDataSetChanged();
                pageList.refreshComplete(0);
                if (answerAdapter.isEmpty2()) {
                    noThingLayout.setVisibility(View.VISIBLE);
                    noShowText.setText(R.string.this_user_has_no_answer);
                } else {
                    noThingLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onResultError(String errorMessage) {
                super.onResultError(errorMessage);
                pageSize = 0;
                listAdapter.notifyDataSetChanged();
                pageList.refreshComplete(0);
                if (answerAdapter.isEmpty2()) {
                    noThingLayout.setVisibility(View.VISIBLE);
                    noShowText.setText(R.string.this_user_has_no_answer);
                } else {
                    noThingLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onResultSuccess(Object o, AnswerResponse data) {
                // Offset 0 clears the answers left from an earlier visit; later pages are appended
                // and paging advances by the page's length.
                if (data.getData() != null) {
                    if (pageOffset == 0) {
                        answerAdapter.clear();
                    }
                    answerAdapter.addAllItems(data.getData());
                    pageSize = data.getData().size();
                    pageOffset += pageSize;
                }
                listAdapter.notifyDataSetChanged();
                pageList.refreshComplete(0);
                if (answerAdapter.isEmpty2()) {
                    noThingLayout.setVisibility(View.VISIBLE);
                    noShowText.setText(R.string.this_user_has_no_answer);
                } else {
                    noThingLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Same paging pattern for the user's prayers, with null and -1 as the second and third
     * arguments. It fills prayAdapter and shows the "no pray" text when that adapter is empty.
     */
    private void loadPrays() {
        UserHttpHelper.getInstace(PersonPageActivity.this).findPray(targetUserId, null, -1, pageOffset, pageSize, new BaseHttpCallBack<PrayResponse>(PrayResponse.class, PersonPageActivity.this) {
            @Override
            public void onResultFail(Object o, PrayResponse data) {
                super.onResultFail(o, data);
                pageSize = 0;
                listAdapter.notifyDataSetChanged();
                pageList.refreshComplete(0);
                if (prayAdapter.isEmpty2()) {
                    noThingLayout.setVisibility(View.VISIBLE);
                    noShowText.setText(R.string.this_user_have_no_pray);
                } else {
                    noThingLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onResultError(String errorMessage) {
                super.onResultError(errorMessage);
                pageSize = 0;
                listAdapter.notifyDataSetChanged();
                pageList.refreshComplete(0);
                if (prayAdapter.isEmpty2()) {
                    noThingLayout.setVisibility(View.VISIBLE);
                    noShowText.setText(R.string.this_user_have_no_pray);
                } else {
                    noThingLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onResultSuccess(Object o, PrayResponse data) {
                // Offset 0 clears the old prayer rows; otherwise the page is appended and paging
                // advances by the page's length.
                if (data.getData() != null) {
                    if (pageOffset == 0) {
                        prayAdapter.clear();
                    }
                    prayAdapter.addAllItems(data.getData());
                    pageSize = data.getData().size();
                    pageOffset += pageSize;
                }
                listAdapter.notifyDataSetChanged();
                pageList.refreshComplete(0);
                if (prayAdapter.isEmpty2()) {
                    noThingLayout.setVisibility(View.VISIBLE);
                    noShowText.setText(R.string.this_user_have_no_pray);
                } else {
                    noThingLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Fetches fresh counts for one row of the current tab. The position comes from
     * onActivityResult's result code, which calls this only for tabs 0 to 2. The request type is 0
     * for an idea, 2 for a question and 1 for a prayer, the same values used as the event type.
     * Error and fail callbacks are left empty, so a failed refresh leaves the row unchanged.
     */
    private void refreshExchangeItem(int itemIndex) {
        long id = 0;
        int type = 0;

        switch (currentTab) {
            case 0:
                id = ideaAdapter.getItem2(itemIndex).getThinkId();
                type = 0;
                break;
            case 1:
                id = troubleAdapter.getItem2(itemIndex).getTroubleId();
                type = 2;
                break;
            case 2:
                id = prayAdapter.getItem2(itemIndex).getPrayId();
                type = 1;
                break;
        }
        UserHttpHelper.getInstace(this).exchangeIndex(id, type, new BaseHttpCallBack<ExchangeIndexResponse>(ExchangeIndexResponse.class, this) {
            @Override
            public void onStarted() {
                // Progress display is turned off because this refresh runs in the background after
                // returning from the web page.
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onError(Throwable t, boolean isOnCallback) {

            }

            @Override
            public void onResultFail(Object o, ExchangeIndexResponse data) {

            }

            @Override
            public void onResultSuccess(Object o, ExchangeIndexResponse data) {
                // currentTab is read again when the response arrives and picks which adapter's row
                // at itemIndex gets the new counts.
                switch (currentTab) {
                    case 0: {
                        IdeaAllDto temp = ideaAdapter.getItem2(itemIndex);
                        temp.setFavourCount(data.getData().getFavorCount());
                        // The clz mirrors the local collect state. A collected idea posts 1 and an
                        // uncollected one 2, the same pair collectIdeaItem posts through 2 -
                        // order. The like event likewise uses 4 or 5.
                        sendExchangeEvent(0, PersonalPre.getIdeaCollectList().contains(String.valueOf(temp.getThinkId())) ? 1 : 2, data.getData().getFavorCount(), String.valueOf(temp.getThinkId()));
                        temp.setPraiserCount(data.getData().getPraiseCount());
                        sendExchangeEvent(0, PersonalPre.getIdeaLikeList().contains(String.valueOf(temp.getThinkId())) ? 4 : 5, data.getData().getPraiseCount(), String.valueOf(temp.getThinkId()));
                        // For ideas and questions, a comment-count event goes out only when the
                        // count changed, which avoids posting an event that changes nothing.
                        if (temp.getCommentCount() != data.getData().getCommentCount()) {
                            temp.setCommentCount(data.getData().getCommentCount());
                            sendExchangeEvent(0, 3, data.getData().getCommentCount(), String.valueOf(temp.getThinkId()));
                        }
                        ideaAdapter.setItem(temp, itemIndex);
                        break;
                    }
                    case 1: {
                        QuestionDto temp = troubleAdapter.getItem2(itemIndex);
                        temp.setFavorCount(data.getData().getFavorCount());
                        // Question events use the 21/22 pair for collect state and 24/25 for
                        // likes, matching collectQuestItem and praiseQuest2. Clz 23 carries a
                        // changed comment count.
                        sendExchangeEvent(2, PersonalPre.getTroubleCollectList().contains(String.valueOf(temp.getTroubleId())) ? 21 : 22, data.getData().getFavorCount(), String.valueOf(temp.getTroubleId()));
                        temp.setPraiserCount(data.getData().getPraiseCount());
                        sendExchangeEvent(2, PersonalPre.getTroubleRightList().contains(String.valueOf(temp.getTroubleId())) ? 24 : 25, data.getData().getPraiseCount(), String.valueOf(temp.getTroubleId()));
                        if (temp.getCommentCount() != data.getData().getCommentCount()) {
                            temp.setCommentCount(data.getData().getCommentCount());
                            sendExchangeEvent(2, 23, data.getData().getCommentCount(), String.valueOf(temp.getTroubleId()));
                        }
                        troubleAdapter.setItem(temp, itemIndex);
                        break;
                    }
                    case 2: {
                        PrayDto temp = prayAdapter.getItem2(itemIndex);
                        // For prayers, the server's favor count is stored as the prayer count. The
                        // comment count is written and posted with clz 13 every time, not only
                        // when it changed.
                        temp.setPrayCount(data.getData().getFavorCount());
                        temp.setPraiserCount(data.getData().getPraiseCount());
                        sendExchangeEvent(1, PersonalPre.getUserHasPray().contains(String.valueOf(temp.getPrayId())) ? 14 : 15, data.getData().getPraiseCount(), String.valueOf(temp.getPrayId()));
                        temp.setCommentCount(data.getData().getCommentCount());
                        sendExchangeEvent(1, 13, data.getData().getCommentCount(), String.valueOf(temp.getPrayId()));
                        prayAdapter.setItem(temp, itemIndex);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Last non-empty mark name from getAttention, read by the OnDataListener given to ideaAdapter.
     * It stays empty until such a response arrives.
     */
    private String markName = "";

    /**
     * Packs a change into an ExchangePostDto, serializes it with gson and posts it on the default
     * EventBus as a "person_exchange" MessageEvent. From the callers: type is 0 for ideas, 1 for
     * prayers, 2 for questions and 3 for follows. Clz picks the kind of change, num carries the
     * new count (0 for follows) and id is the item or user id as a string.
     */
    private void sendExchangeEvent(int type, int clz, int num, String id) {
        ExchangePostDto dto = new ExchangePostDto();
        dto.setType(type);
        dto.setClz(clz);
        dto.setNum(num);
        dto.setId(id);
        EventBus.getDefault().post(new MessageEvent("person_exchange", gson.toJson(dto)));
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        // The steps below depend on their order. gson must exist before any parsing or event. The
        // adapters must exist before initHeaderView, updateTabs and initClickListeners. The header
        // must exist before updateTabs adds it to the list.
        super.initWidget(savedInstanceState);
        // A minimum height equal to the status bar height sizes the top image to cover the status
        // bar area.
        topTopImage.setMinimumHeight(ImmerseModeUtils.getStatusBarHeight(PersonPageActivity.this));
        gson = new Gson();
        targetUserId = getIntent().getStringExtra(userIdExtraKey);
        troubleAdapter = new PersonTroubleAdapter(PersonPageActivity.this);
        answerAdapter = new PersonAnswerAdapter(PersonPageActivity.this);
        ideaAdapter = new PersonIdeaPageAdapter(PersonPageActivity.this);
        prayAdapter = new PersonPrayAdapter(PersonPageActivity.this);
        // A first wrapper so the list has an adapter during setup. updateTabs replaces it with a
        // fresh one that carries the header.
        listAdapter = new LRecyclerViewAdapter(ideaAdapter);
        DividerDecoration decoration = new DividerDecoration.Builder(PersonPageActivity.this)
                .setHeight(R.dimen.image_padding)
                .setColorResource(R.color.transparent).build();
        pageList.addItemDecoration(decoration);
        pageList.setLayoutManager(new LinearLayoutManager(PersonPageActivity.this));
        pageList.setAdapter(listAdapter);
        // Pull-to-refresh is off, so loads happen only through updateTabs.
        pageList.setPullRefreshEnabled(false);
        // The pinned bar starts hidden and appears through the scroll listeners once its threshold
        // is passed.
        topNumContainer.setVisibility(View.GONE);
        pageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // RecyclerView reports only deltas, so the position is summed here. Over the first
                // 70dp the top bar fades in from 0 to 1 and the close button fades out. Example:
                // at density 3, 70dp is 210px, and a scrollY of 105 gives top alpha 0.5 and close
                // alpha 0.5.
                scrollY += dy;
                if (scrollY < DensityUtil.dip2px(70)) {
                    topContainer.setAlpha(scrollY / (float) DensityUtil.dip2px(70));
                    topTopImage.setAlpha(scrollY / (float) DensityUtil.dip2px(70));
                    closeButton.setAlpha(1.0f - scrollY / (float) DensityUtil.dip2px(70));
                } else {
                    topContainer.setAlpha(1.0f);
                    topTopImage.setAlpha(1.0f);
                    closeButton.setAlpha(0.0f);
                }
                // The pinned tab bar appears once scrollY reaches 152dp minus the status bar
                // height. Example: at density 3 with a 72px status bar, the threshold is 456 - 72
                // = 384px.
                if (scrollY < DensityUtil.dip2px(152) - ImmerseModeUtils.getStatusBarHeight(PersonPageActivity.this)) {
                    topNumContainer.setVisibility(View.GONE);
                } else {
                    topNumContainer.setVisibility(View.VISIBLE);
                }
            }
        });
        // View.setOnScrollChangeListener exists only from API 23. This listener sets scrollY to
        // the absolute offset t instead of adding deltas, then applies the same fade and threshold
        // rules.
        if (Build.VERSION.SDK_INT >= 23) {
            nestedScroll.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int scrollX, int t, int oldScrollX, int oldScrollY) {
                    scrollY = t;
                    Logger.d("test", "t:" + t);
                    if (scrollY < DensityUtil.dip2px(70)) {
                        topContainer.setAlpha(scrollY / (float) DensityUtil.dip2px(70));
                        topTopImage.setAlpha(scrollY / (float) DensityUtil.dip2px(70));
                        closeButton.setAlpha(1.0f - scrollY / (float) DensityUtil.dip2px(70));
                    } else {
                        topContainer.setAlpha(1.0f);
                        topTopImage.setAlpha(1.0f);
                        closeButton.setAlpha(0.0f);
                    }
                    if (scrollY < DensityUtil.dip2px(152) - ImmerseModeUtils.getStatusBarHeight(PersonPageActivity.this)) {
                        topNumContainer.setVisibility(View.GONE);
                    } else {
                        topNumContainer.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        initHeaderView();
        updateTabs();
        initClickListeners();
        loadProfile();
        // When logged in, the stored user info is parsed; if parsing throws, the trace is printed
        // and userDto stays null. Both follow buttons are hidden on one's own profile, and also
        // whenever no one is logged in.
        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
            try {
                userDto = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (targetUserId.equals(PersonPre.getUserID())) {
                ideaFocusText.setVisibility(View.GONE);
                focusText.setVisibility(View.GONE);
            }
        } else {
            ideaFocusText.setVisibility(View.GONE);
            focusText.setVisibility(View.GONE);
        }
        // The follow counts load last, after the header views exist and the follow buttons are
        // configured.
        loadFollowCounts();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1067) {
            if (data != null) {
                int index = data.getIntExtra("BIBLE_VIPmessage_result", -1);
                if (index == -1) {
                    return;
                }
                switch (currentTab) {
                    case 0: {
                        ideaAdapter.removeItem(index);
                        // Only the idea tab moves pageOffset back by one after a removal, so the
                        // next idea page request starts one item earlier to make up for the
                        // removed row.
                        pageOffset--;
                        break;
                    }
                    case 1: {
                        troubleAdapter.removeItem(index);
                        break;
                    }
                    case 2: {
                        prayAdapter.removeItem(index);
                        break;
                    }
                    case 3: {
                        answerAdapter.removeItem(index);
                        break;
                    }
                }
            } else {
                // the result code carries the changed item's position, or RESULT_OK for a full refresh
                switch (currentTab) {
                    case 0: {
                        if (resultCode == Activity.RESULT_OK) {
                            ideaAdapter.notifyDataSetChanged();
                        } else {
                            // For ideas, questions and prayers, a non-OK result code is treated as
                            // a row position whose counts are fetched again through
                            // refreshExchangeItem.
                            refreshExchangeItem(resultCode);
                        }
                        break;
                    }
                    case 1: {
                        if (resultCode == Activity.RESULT_OK) {
                            troubleAdapter.notifyDataSetChanged();
                        } else {
                            refreshExchangeItem(resultCode);
                        }
                        break;
                    }
                    case 2: {
                        if (resultCode == Activity.RESULT_OK) {
                            prayAdapter.notifyDataSetChanged();
                        } else {
                            refreshExchangeItem(resultCode);
                        }
                        break;
                    }
                    case 3: {
                        if (resultCode == Activity.RESULT_OK) {
                            answerAdapter.notifyDataSetChanged();
                        } else {
                            // The answer tab only redraws the row at that position and fetches
                            // nothing, because refreshExchangeItem has no case for answers.
                            answerAdapter.notifyItemChanged(resultCode);
                        }
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After a 100 ms delay the list gets a new wrapper around the current tab's adapter, and
        // the header is added back.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The nested conditional picks the current tab's adapter, and any value other than
                // 1, 2 or 3 falls back to ideaAdapter. The adapters are reused, so their rows
                // survive and nothing is reloaded.
                listAdapter = new LRecyclerViewAdapter(currentTab == 1 ? troubleAdapter : currentTab == 2 ? prayAdapter : currentTab == 3 ? answerAdapter : ideaAdapter);
                pageList.setAdapter(listAdapter);
                listAdapter.addHeaderView(headerView);
            }
        }, 100);

    }
}
