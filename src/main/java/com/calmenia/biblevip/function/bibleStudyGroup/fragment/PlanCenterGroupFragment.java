/*
 * Shows the user's reading plans in a pull-to-refresh list inside PlanToGroupActivity and handles
 * the actions on them. When a user ID is stored, refreshPlans first shows the plans cached locally
 * for that user, then fetches the user's plans from the server, replaces that cache with the
 * response and re-renders. Without a user ID it lists only the plans stored before login, which
 * the save button later uploads one at a time through uploadLocalPlan. showPlanPopup records
 * selectedIndex, and the reset, restart, move-to-history and delete actions act on that row after
 * their dialogs return. Plan ids waiting to be opened arrive through openPendingPlan, the plan_add
 * event or restartPlan, and a refresh opens each one once it finds the matching row.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseAdapter;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.PlanToGroupActivity;
import com.calmenia.biblevip.function.plan.activity.AdjustPlanTimeActivity;
import com.calmenia.biblevip.function.plan.activity.HistoryPlanActivity;
import com.calmenia.biblevip.function.plan.activity.MyPlanUpActivity;
import com.calmenia.biblevip.function.plan.activity.NewPlanActivity;
import com.calmenia.biblevip.function.plan.activity.PlanCollectionActivity;
import com.calmenia.biblevip.home.widget.PlanWordWidget;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.view.PopupWindows;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.dao.PlanSaveDao;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.DayDto;
import com.calmenia.httplib.dto.MyPlanDto;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.CommonStringResponse;
import com.calmenia.httplib.resp.MyPlanResponse;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The layout comes from the ContentView annotation and the views from the ViewInject fields;
 * initWidget uses planList, noPlanText and the other views without null checks, so they must be
 * set before it runs.
 */
@ContentView(R.layout.fragment_plan_center)
public class PlanCenterGroupFragment extends BaseFragment {
    @ViewInject(R.id.center_list)
    public LRecyclerView planList;
    /**
     * Cast once in initWidget. It is used to switch to the center tab and to finish with a status
     * when login is needed.
     */
    public PlanToGroupActivity groupActivity;
    /**
     * Holds the plan rows. The list displays wrapAdapter, which wraps this adapter, so edits made
     * through planAdapter are followed by wrapAdapter.notifyDataSetChanged.
     */
    public PlanCenterAdapter planAdapter;
    public LRecyclerViewAdapter wrapAdapter;
    /**
     * Local store with two kinds of rows: plans saved without login (findAllUnLoginData) and plans
     * cached per user ID (findAllLoginData).
     */
    public PlanSaveDao planSaveDao;
    @ViewInject(R.id.un_save_container)
    public FrameLayout unSaveContainer;
    @ViewInject(R.id.un_save_num)
    public TextView unSaveNum;
    /**
     * Incremented once for each successful upload in uploadLocalPlan.
     */
    public int savedCount = 0;
    /**
     * Number of local pre-login plans shown in the unsaved banner, recounted on each logged-in
     * refresh.
     */
    public int unsavedCount = 0;
    /**
     * Shared Gson that parses the stored user info, serializes plan bodies for addPlan and turns
     * record maps into text for the bind log.
     */
    public Gson gson;
    @ViewInject(R.id.no_plan_in)
    public LinearLayout noPlanLayout;
    @ViewInject(R.id.no_plan_text)
    public TextView noPlanText;
    @ViewInject(R.id.layout_bottom)
    public LinearLayout bottomLayout;
    /**
     * Id of the plan this fragment last opened in MyPlanUpActivity; a plan_change_other event that
     * carries this id does not trigger a refresh.
     */
    public String selectedPlanId;
    /**
     * Time of the last accepted click, shared by the toolbar buttons, row taps and row action
     * buttons, so one 1500 ms debounce window covers all of them; the initial -1 lets the first
     * click through.
     */
    public long lastClickTime = -1;
    /**
     * Plan id handed in by openPendingPlan, opened with startWithGoal by the first refresh or call
     * that finds its row, then cleared.
     */
    public String pendingPlanId;
    /**
     * Id returned by addPlan in restartPlan; the next successful server refresh opens that plan
     * and clears the field.
     */
    public String pendingReadPlanId = "";
    /**
     * Id from a plan_add event; cleared once a refresh finds and opens the matching row, on either
     * the logged-in or the logged-out path.
     */
    public String pendingOpenPlanId = "";
    /**
     * Row index that the popup and its dialogs act on; set in showPlanPopup and read again when a
     * dialog is confirmed or a 1059 result arrives.
     */
    public int selectedIndex = -1;
    /**
     * Current user's profile, parsed in uploadLocalPlan and read again in its callback to fill the
     * creator icon and nickname.
     */
    public UserDto userInfo;
    /**
     * Set when the pending id carried the read_goal prefix; passed to startWithGoal and reset once
     * that plan opens.
     */
    public boolean openReadGoal = false;

    /**
     * Debounce example: an accepted click at 10000 ms sets lastClickTime; a tap at 11200 ms is
     * 1200 ms later and returns without updating the field, and a tap at 11600 ms is 1600 ms later
     * and runs.
     */
    @Event(value = {R.id.collect_plan, R.id.history_plan, R.id.save_local, R.id.add_new_plan})
    private void onClick(View view) {
        if (System.currentTimeMillis() - lastClickTime < 1500) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        switch (view.getId()) {
            case R.id.save_local:
                // Starts one upload for each local pre-login plan; each upload succeeds or fails
                // on its own, and uploadLocalPlan hides the banner only after the last local row
                // is gone.
                List<MyPlanDto> unLoginData = planSaveDao.findAllUnLoginData();
                for (MyPlanDto m : unLoginData) {
                    uploadLocalPlan(m);
                }
                break;
            case R.id.collect_plan:
                // Collections and history need an account, so without a stored user ID a dialog
                // offers to leave for login instead.
                if (TextUtils.isEmpty(PersonPre.getUserID())) {
                    showLoginNotice();
                } else {
                    startActivityClass(PlanCollectionActivity.class);
                }
                break;
            case R.id.history_plan:
                if (TextUtils.isEmpty(PersonPre.getUserID())) {
                    showLoginNotice();
                } else {
                    startActivityClass(HistoryPlanActivity.class);
                }
                break;
            case R.id.add_new_plan:
                // The result returns with request code 1057; handleActivityResult refreshes the
                // list for it when the result code is 4.
                Intent addPlanIntent = new Intent(getHostActivity(), NewPlanActivity.class);
                startActivityForResult(addPlanIntent, 1057);
                break;
        }
    }

    /**
     * Delivered on the main thread because every branch ends up touching views through
     * refreshPlans.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent event) {
        switch (event.getMessage()) {
            case "plan_change":
                refreshPlans();
                break;
            case "plan_change_other":
                // Skipped only when the event's id equals selectedPlanId, the plan this fragment
                // last opened; any other id triggers a refresh.
                if (!TextUtils.equals(selectedPlanId, event.getOther())) {
                    refreshPlans();
                }
                break;
            case "plan_add":
                // Stored before refreshing so that the refresh can open the new plan as soon as it
                // appears in the list; the host then shows this tab.
                pendingOpenPlanId = event.getOther();
                refreshPlans();
                groupActivity.showCenterTab();
                break;
        }
    }

    /**
     * Reloads the list and the empty-state view and opens any pending plan whose row it finds.
     * With a user ID, findMyPlan replaces both the cache and the list on success, and an error
     * shows the cache again. Without one, only pre-login local rows are listed and no request is
     * made.
     */
    public void refreshPlans() {
        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
            // This is the only place the unsaved banner is made visible; uploadLocalPlan hides it
            // again once no local rows remain.
            if (planSaveDao.findAllUnLoginData().size() > 0) {
                unSaveContainer.setVisibility(View.VISIBLE);
                unsavedCount = planSaveDao.findAllUnLoginData().size();
                unSaveNum.setText(getString(R.string.you_have_num_plan_un_save, unsavedCount));
            }
            // Cached rows are shown before the request returns, so the list has content while the
            // network call is in flight.
            planAdapter.replaceData(planSaveDao.findAllLoginData(PersonPre.getUserID()));
            // Sends the stored last-fetch time along with the user ID and token.
            UserHttpHelper.getInstace(getContext()).findMyPlan(PersonPre.getUserID(), PersonPre.getUserToken(), PersonPre.getLastGetPlanTime(), new BaseHttpCallBack<MyPlanResponse>(MyPlanResponse.class, getContext()) {
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    super.onError(ex, isOnCallback);
                    planAdapter.replaceData(planSaveDao.findAllLoginData(PersonPre.getUserID()));
                    wrapAdapter.notifyDataSetChanged();
                    planList.refreshComplete(0);
                    if (planAdapter.isEmpty2()) {
                        noPlanLayout.setVisibility(View.VISIBLE);
                    } else {
                        noPlanLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onStarted() {
                    // setShowProgress(false) comes before super.onStarted, so the base callback
                    // already has the flag when it starts.
                    setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onResultSuccess(Object o, MyPlanResponse data) {
                    // Every cached row for this user is deleted before the response is saved, so
                    // plans that the server no longer returns do not remain in the cache.
                    planSaveDao.deleteAllUser(PersonPre.getUserID());
                    planSaveDao.saveOrUpdateToLocal(data.getData());
                    planAdapter.replaceData(data.getData());
                    wrapAdapter.notifyDataSetChanged();
                    planList.refreshComplete(0);
                    if (planAdapter.isEmpty2()) {
                        noPlanLayout.setVisibility(View.VISIBLE);
                    } else {
                        noPlanLayout.setVisibility(View.GONE);
                    }
                    // Opens the plan from a plan_add event once the server list contains it; if it
                    // is absent, the id stays pending for a later refresh.
                    if (!TextUtils.isEmpty(pendingOpenPlanId)) {
                        for (MyPlanDto m : planAdapter.getData2()) {
                            if (m.getPlanid().equals(pendingOpenPlanId)) {
                                selectedPlanId = pendingOpenPlanId;
                                MyPlanUpActivity.start(getHostActivity(), m);
                                pendingOpenPlanId = "";
                            }
                        }
                    }
                    // Same handling for the plan re-added by restartPlan, which opens only after
                    // the server list includes its new id.
                    if (!TextUtils.isEmpty(pendingReadPlanId)) {
                        for (MyPlanDto m : planAdapter.getData2()) {
                            if (m.getPlanid().equals(pendingReadPlanId)) {
                                selectedPlanId = pendingReadPlanId;
                                MyPlanUpActivity.start(getHostActivity(), m);
                                pendingReadPlanId = "";
                            }
                        }
                    }
                    //刷新widget
                    updatePlanWidget();
                }
            });
        } else {
            // Logged-out path: the list comes only from local pre-login rows.
            List<MyPlanDto> data = planSaveDao.findAllUnLoginData();
            if (data != null) {
                planAdapter.replaceData(data);
                wrapAdapter.notifyDataSetChanged();
                planList.refreshComplete(0);
                // Without login, the pending id from plan_add can be matched right away against
                // the local rows.
                if (!TextUtils.isEmpty(pendingOpenPlanId)) {
                    for (MyPlanDto m : planAdapter.getData2()) {
                        if (m.getPlanid().equals(pendingOpenPlanId)) {
                            selectedPlanId = pendingOpenPlanId;
                            MyPlanUpActivity.start(getHostActivity(), m);
                            pendingOpenPlanId = "";
                        }
                    }
                }
            }
            updatePlanWidget();
            if (planAdapter.isEmpty2()) {
                noPlanLayout.setVisibility(View.VISIBLE);
            } else {
                noPlanLayout.setVisibility(View.GONE);
            }
        }
        // Runs right after the request is issued, against whatever the adapter holds at that
        // moment, which on the logged-in path are the cached rows set above. Example:
        // openPendingPlan("read_goal42") with no rows yet leaves pendingPlanId "42" and
        // openReadGoal true, and this block opens plan 42 that way once a row with that id is
        // present.
        if (!planAdapter.isEmpty2() && !TextUtils.isEmpty(pendingPlanId)) {
            int pendingIndex = -1;
            // The loop does not stop at the first match, so when ids repeat the last matching row
            // wins.
            for (int i = 0; i < planAdapter.getData2().size(); i++) {
                if (planAdapter.getItem2(i).getPlanid().equals(pendingPlanId)) {
                    pendingIndex = i;
                }
            }
            if (pendingIndex != -1) {
                pendingPlanId = "";
                selectedPlanId = planAdapter.getItem2(pendingIndex).getPlanid();
                MyPlanUpActivity.startWithGoal(getHostActivity(), planAdapter.getItem2(pendingIndex), openReadGoal);
                openReadGoal = false;
            }
        }
    }

    /**
     * Builds the list and the empty-state text, then loads data. planSaveDao and gson are created
     * before the adapter and the first refresh because both of those use them.
     */
    @Override
    public void initWidget(View parentView) {
        super.initWidget(parentView);
        planSaveDao = new PlanSaveDao();
        gson = new Gson();
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        // The fragment must be hosted by PlanToGroupActivity; otherwise this cast throws
        // ClassCastException.
        groupActivity = (PlanToGroupActivity) getHostActivity();
        planAdapter = new PlanCenterAdapter();
        wrapAdapter = new LRecyclerViewAdapter(planAdapter);
        planList.setLayoutManager(new LinearLayoutManager(getContext()));
        planList.setAdapter(wrapAdapter);
        planList.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshPlans();
            }
        });
        // Only pull-to-refresh is used, and refreshPlans always reloads the full list.
        planList.setLoadMoreEnabled(false);
        wrapAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Same 1500 ms debounce as the buttons, sharing lastClickTime with them.
                if (System.currentTimeMillis() - lastClickTime < 1500) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                MyPlanDto planDto = planAdapter.getItem2(position);
                // A row tap opens the plan with type "1" and does not record selectedPlanId.
                MyPlanUpActivity.startWithType(getHostActivity(), planAdapter.getItem2(position), "1");
            }
        });
        refreshPlans();
        // Shown while logged out when the notice is enabled and the stored notice time falls on a
        // different day from now. The dialog's confirm button stores the current time and its
        // do-not-warn button clears the flag, and those two values are what this check reads.
        if (TextUtils.isEmpty(PersonPre.getUserID()) && PersonPre.getPlanNoticeEnable() && DateStampUtils.isDiffDay(PersonPre.getPlanNoticeTime(), System.currentTimeMillis())) {
            showMoreLoginPrompt();
        }
        SpannableString spannableString = new SpannableString(getString(R.string.no_plan_now));
        // The heading is bold across its whole length.
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        noPlanText.setText(spannableString);
        // Two line breaks separate the heading from the notice.
        noPlanText.append("\n\n");
        // For CN the notice gets two bold ranges at fixed character offsets, so they only line up
        // with that language's text of the string; other languages get the notice unstyled.
        if (LanguageUtil.getNowIso(PersonPre.getSystemLanguage()).equals("CN")) {
            SpannableString notice = new SpannableString(getString(R.string.no_plan_notice_text));
            notice.setSpan(new StyleSpan(Typeface.BOLD), 7, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            notice.setSpan(new StyleSpan(Typeface.BOLD), 25, 29, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            noPlanText.append(notice);
        } else {
            noPlanText.append(getString(R.string.no_plan_notice_text));
        }
        // Hidden after setup, whatever the login state.
        bottomLayout.setVisibility(View.GONE);
    }

    /**
     * Handles results that the host passes in; this is not an override, so it runs only when
     * called. Request 1057 with result 4 refreshes and then falls through to the result-code
     * handling below, as 1060 does. Request 1059 replaces the row at selectedIndex and returns,
     * and any other request code returns at once.
     */
    public void handleActivityResult(int requestCode, int resultCode, final Intent data) {
        if (requestCode == 1057) {
            //代表新建立了一个计划，那么就获取
            if (resultCode == 4) {
                refreshPlans();
            }
        }
        if (requestCode == 1059) {
            if (data != null) {
                //代表修改了计划会传回修改后的计划，那么就修改
                if (planAdapter == null) {
                    return;
                }
                // Replaces the row at selectedIndex with the returned plan, so it relies on
                // selectedIndex still naming the row that was opened.
                MyPlanDto oldPlan = (MyPlanDto) data.getSerializableExtra("BIBLE_VIPplan_change_data");
                planAdapter.setItem(oldPlan, selectedIndex);
                wrapAdapter.notifyDataSetChanged();
            }
            return;
        } else if (requestCode != 1057 && requestCode != 1060) {
            return;
        }
        if (planAdapter == null) {
            return;
        }
        // For result codes 1 and 2, the row whose id equals the BIBLE_VIPplan_id extra is removed;
        // for any other code, the row matching the returned plan's id is replaced.
        if (resultCode == 1 || resultCode == 2) {
            // data is read here without a null check, so these result codes must arrive with an
            // Intent.
            String planId = data.getStringExtra("BIBLE_VIPplan_id");
            if (TextUtils.isEmpty(planId)) {
                return;
            }
            int pendingIndex = -1;
            for (int i = 0; i < planAdapter.getData2().size(); i++) {
                if (planAdapter.getItem2(i).getPlanid().equals(planId)) {
                    pendingIndex = i;
                }
            }
            if (pendingIndex != -1) {
                planAdapter.removeItem(pendingIndex);
                wrapAdapter.notifyDataSetChanged();
            }
        } else {
            if (data != null) {
                MyPlanDto myPlan = (MyPlanDto) data.getSerializableExtra("BIBLE_VIPplan_change_data");
                int pendingIndex = -1;
                for (int i = 0; i < planAdapter.getData2().size(); i++) {
                    if (planAdapter.getItem2(i).getPlanid().equals(myPlan.getPlanid())) {
                        pendingIndex = i;
                    }
                }
                if (pendingIndex != -1) {
                    planAdapter.setItem(myPlan, pendingIndex);
                    wrapAdapter.notifyDataSetChanged();
                }
            }
        }
        // Re-evaluated after any of the edits above so that the empty view matches the list.
        if (planAdapter.isEmpty2()) {
            noPlanLayout.setVisibility(View.VISIBLE);
        } else {
            noPlanLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Binds MyPlanDto rows using the context and data fields it inherits from BaseAdapter. As an
     * inner class, it reads the fragment's lastClickTime, gson, selectedPlanId and string
     * resources directly.
     */
    public class PlanCenterAdapter extends BaseAdapter<MyPlanDto> {
        public LayoutInflater inflater;
        public Drawable coinDrawable;

        /**
         * Needs the fragment's context, so the adapter can only be built while the fragment is
         * attached. The coin drawable gets its intrinsic bounds because setCompoundDrawables draws
         * nothing for a drawable without bounds.
         */
        public PlanCenterAdapter() {
            context = PlanCenterGroupFragment.this.getContext();
            inflater = LayoutInflater.from(context);
            coinDrawable = ContextCompat.getDrawable(context, R.drawable.plan_coin);
            coinDrawable.setBounds(0, 0, coinDrawable.getIntrinsicWidth(), coinDrawable.getIntrinsicHeight());
        }

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_plan_center, parent, false);
            return new ViewHolder(view);
        }

        @Override
        @SuppressLint("RecyclerView")
        public void onBindItemViewHolder(RecyclerView.ViewHolder parent, final int position) {
            ViewHolder h = (ViewHolder) parent;
            h.cardView.setCardBackgroundColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.dark_default_color : R.color.public_white));
            h.titleText.setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            h.percentText.setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light));
            h.cardText.setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light));
            h.actionText.setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
            h.actionText.setBackgroundResource(PersonPre.getDark() ? R.drawable.circle_button_select_dark : R.drawable.circle_button_select_light);
            h.titleText.setText(data.get(position).getName());
            h.moreButton.setImageResource(PersonPre.getDark() ? R.drawable.plan_more_function_dark : R.drawable.plan_more_function_light);
            h.divider.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
            // Only the last row shows the bottom line.
            if (position == data.size() - 1) {
                h.bottomLine.setVisibility(View.VISIBLE);
            } else {
                h.bottomLine.setVisibility(View.GONE);
            }
            if (data.get(position).getDeposit() == 1) {
                h.titleText.setCompoundDrawables(null, null, coinDrawable, null);//只放右边，0对应left，1对应top，2对应right，3对应bottom
            } else {
                h.titleText.setCompoundDrawables(null, null, null, null);
            }
            h.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPlanPopup(position);
                }
            });
            h.moreButton.setVisibility(View.GONE);
            // The action button records selectedPlanId and opens the plan through startWithGoal
            // with true; the listener uses the position captured at bind time.
            h.actionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (System.currentTimeMillis() - lastClickTime < 1500) {
                        return;
                    }
                    lastClickTime = System.currentTimeMillis();
                    selectedPlanId = planAdapter.getItem2(position).getPlanid();
                    MyPlanUpActivity.startWithGoal(getHostActivity(), planAdapter.getItem2(position), true);
                }
            });
            // There are three states: logged out shows a login hint, a start time later than now
            // shows the start date, and otherwise the progress and check-in state are shown.
            if (TextUtils.isEmpty(PersonPre.getUserID())) {
                h.actionText.setText(getString(R.string.record_after_login));
                h.actionText.setSelected(false);
                h.progressBar.setVisibility(View.GONE);
                h.cardText.setText(getString(R.string.you_can_have_record_after_login));
                h.percentText.setVisibility(View.GONE);
            } else if (data.get(position).getStartTime() > System.currentTimeMillis()) {
                // Shows the start date as yyyy-MM-dd followed by the start_plan string.
                h.cardText.setText(String.format("%s %s", DateStampUtils.formatUnixTime1(data.get(position).getStartTime(), "yyyy-MM-dd"), getString(R.string.start_plan)));
                h.percentText.setVisibility(View.GONE);
                h.progressBar.setVisibility(View.GONE);
                h.actionText.setText(getString(R.string.ready_start));
                h.actionText.setSelected(false);
            } else {
                h.progressBar.setVisibility(View.VISIBLE);
                h.percentText.setVisibility(View.VISIBLE);
                // The percent compares recorded days with the plan length. For example, 7 records
                // in a 30-day plan give 700 / 30 = 23 by integer division, shown as "23%".
                h.percentText.setText(formatPercent(data.get(position).getDays(), data.get(position).getRecords().keySet().size()));
                h.cardText.setText(getString(R.string.all_plan_card_day, data.get(position).getRecords().keySet().size()));
                // Days whose record has f equal to 1 are counted separately and appended only when
                // there is at least one.
                if (countPatchDays(data.get(position).getRecords()) > 0) {
                    h.cardText.append(" " + getString(R.string.all_plan_card_patch, countPatchDays(data.get(position).getRecords())));
                }
                // The plan is complete when the number of records equals its day count; otherwise
                // the label depends on whether lastTime falls on today.
                if (data.get(position).getDays() == data.get(position).getRecords().keySet().size()) {
                    h.actionText.setText(getString(R.string.already_complete));
                } else {
                    Log.e(logTag, "onBindViewHolder: " + data.get(position).getLastTime() + "\n" + data.get(position).getName() + "\n" + gson.toJson(data.get(position).getRecords()) + "\n" + PersonPre.getUserID());
                    if (DateStampUtils.isToday(data.get(position).getLastTime())) {
                        h.actionText.setText(getString(R.string.already_card));
                    } else {
                        h.actionText.setText(getString(R.string.draw_card));
                        // Accent colour and button resources are looked up by name from the stored
                        // style colour, so a matching colour and drawable must exist for each
                        // style value; dark mode uses fixed resources instead.
                        h.actionText.setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.bible_color_dark : UIUtils.getColorId(context, "bible_color_" + PersonPre.getStyleColor())));
                        h.actionText.setBackgroundResource(PersonPre.getDark() ? R.drawable.circle_button_empty_dark : UIUtils.getResId(context, "circle_button_empty_" + PersonPre.getStyleColor()));
                    }
                }
                // The progress drawable is chosen the same way, and it takes the old drawable's
                // bounds so that the bar keeps its size when swapped.
                Drawable progress = ContextCompat.getDrawable(context, PersonPre.getDark() ? R.drawable.progress_plan_shape_dark : UIUtils.getResId(context, "progress_plan_shape_" + PersonPre.getStyleColor()));
                if (progress != null) {
                    progress.setBounds(h.progressBar.getProgressDrawable().getBounds());
                    h.progressBar.setProgressDrawable(progress);
                }
                // Max is the plan length and progress is the count of recorded days, matching the
                // percent text.
                h.progressBar.setMax(data.get(position).getDays());
                h.progressBar.setProgress(data.get(position).getRecords().keySet().size());
            }
        }

        /**
         * The fields are filled by xUtils injection from the item layout in the constructor.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            @ViewInject(R.id.all_back)
            public CardView cardView;
            @ViewInject(R.id.plan_title)
            public TextView titleText;
            @ViewInject(R.id.plan_card)
            public TextView cardText;
            @ViewInject(R.id.plan_percent)
            public TextView percentText;
            @ViewInject(R.id.plan_rate_light)
            public ProgressBar progressBar;
            @ViewInject(R.id.card_text)
            public TextView actionText;
            @ViewInject(R.id.plan_center_more)
            public ImageView moreButton;
            @ViewInject(R.id.center_line)
            public View divider;
            @ViewInject(R.id.bottom_show)
            public View bottomLine;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                x.view().inject(this, itemView);
            }
        }
    }

    /**
     * Built on the first logged-in popup request and reused afterwards.
     */
    public PopupWindows popupWindows;
    public View popupView;

    /**
     * The row index is stored first because every dialog and popup callback reads selectedIndex
     * when clicked, not the position passed here. Logged out, a confirm dialog deletes the local
     * row and its list item; logged in, the action popup opens.
     */
    public final void showPlanPopup(final int position) {
        selectedIndex = position;
        if (TextUtils.isEmpty(PersonPre.getUserID())) {
            DialogHelper.showEasyDialog(getContext(), getString(R.string.delete_plan_confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The id is read for the DAO delete before removeItem, because after removal
                    // the same index names a different row or none.
                    planSaveDao.deleteData(planAdapter.getItem2(selectedIndex).getPlanid());
                    planAdapter.removeItem(selectedIndex);
                    if (planAdapter.isEmpty2()) {
                        noPlanLayout.setVisibility(View.VISIBLE);
                    } else {
                        noPlanLayout.setVisibility(View.GONE);
                    }
                    wrapAdapter.notifyDataSetChanged();
                }
            });
        } else {
            // Listeners are attached once; they read selectedIndex at click time, so the reused
            // popup acts on whichever row opened it last.
            if (popupWindows == null) {
                popupWindows = new PopupWindows(getHostActivity());
                popupView = popupWindows.initPopupWindow(R.layout.dialog_plan_center);
                SkinManager.getInstance().injectSkin(popupView);
                popupView.findViewById(R.id.reset_plan).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A plan that has not started yet cannot be rescheduled; a tip is shown
                        // instead.
                        if (planAdapter.getItem2(selectedIndex).getStartTime() > System.currentTimeMillis()) {
                            showTips(getString(R.string.plan_set_start_wrong));
                            return;
                        }
                        AdjustPlanTimeActivity.launch(getHostActivity(), planAdapter.getItem2(selectedIndex));
                        popupWindows.dismiss();
                    }
                });
                popupView.findViewById(R.id.restart_plan).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogHelper.showEasyDialog(getContext(), getString(R.string.are_you_sure_restart_plan), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                restartPlan(planAdapter.getItem2(selectedIndex));
                            }
                        });
                        // The popup closes right away, while the restart itself waits for the
                        // dialog's confirm.
                        popupWindows.dismiss();
                    }
                });
                popupView.findViewById(R.id.move_to_history).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindows.dismiss();
                        DialogHelper.showEasyDialog(getContext(), getString(R.string.move_to_history_notice), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                moveToHistory();
                            }
                        });
                    }
                });
                popupView.findViewById(R.id.delete_plan).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindows.dismiss();
                        DialogHelper.showEasyDialog(getContext(), getString(R.string.delete_plan_confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deletePlan2();
                            }
                        });
                    }
                });
                popupView.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindows.dismiss();
                    }
                });
            }
            // Visibility is recomputed on every show because the popup is reused across rows.
            // Reset is hidden for deposit plans and for plans that have not started.
            if (planAdapter.getItem2(selectedIndex).getDeposit() == 1 || planAdapter.getItem2(selectedIndex).getStartTime() > System.currentTimeMillis()) {
                popupView.findViewById(R.id.reset_plan).setVisibility(View.GONE);
            } else {
                popupView.findViewById(R.id.reset_plan).setVisibility(View.VISIBLE);
            }
            // A deposit plan can be moved to history only once every day is recorded; other plans
            // always can.
            if (planAdapter.getItem2(selectedIndex).getDeposit() == 1) {
                if (planAdapter.getItem2(selectedIndex).getRecords().size() == planAdapter.getItem2(selectedIndex).getDays()) {
                    popupView.findViewById(R.id.move_to_history).setVisibility(View.VISIBLE);
                } else {
                    popupView.findViewById(R.id.move_to_history).setVisibility(View.GONE);
                }
            } else {
                popupView.findViewById(R.id.move_to_history).setVisibility(View.VISIBLE);
            }
            // Restart appears only for finished plans, those with as many records as days; its
            // divider follows the same rule.
            if (planAdapter.getItem2(selectedIndex).getRecords().size() == planAdapter.getItem2(selectedIndex).getDays()) {
                popupView.findViewById(R.id.restart_plan).setVisibility(View.VISIBLE);
                popupView.findViewById(R.id.restart_plan_line).setVisibility(View.VISIBLE);
            } else {
                popupView.findViewById(R.id.restart_plan).setVisibility(View.GONE);
                popupView.findViewById(R.id.restart_plan_line).setVisibility(View.GONE);
            }
            popupWindows.showAtLocation(planList, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * 先将计划移到历史，再以今天为开始日期重新添加该计划
     */
    public final void restartPlan(final MyPlanDto s) {
        // The move uses the plan at selectedIndex, while the re-added copy is built from s; the
        // popup passes that same row for both.
        UserHttpHelper.getInstace(getContext()).movePlanToHistory(PersonPre.getUserID(), PersonPre.getUserToken(), planAdapter.getItem2(selectedIndex).getPlanid(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
            @Override
            public void onResultSuccess(Object o, CommonResponse data) {
                super.onResultSuccess(o, data);
                Calendar planCalendar = Calendar.getInstance();
                planCalendar.setTimeInMillis(System.currentTimeMillis());
                Calendar nowCalendar = Calendar.getInstance();
                // Calendar.set(year, month, day) leaves the time-of-day fields that getInstance
                // filled in, so the start passed to addPlan is the current instant on today's
                // date.
                nowCalendar.set(planCalendar.get(Calendar.YEAR), planCalendar.get(Calendar.MONTH), planCalendar.get(Calendar.DAY_OF_MONTH));
                // The copy takes the creator, content, length and Gson-serialized body from s.
                UserHttpHelper.getInstace(getContext()).addPlan(PersonPre.getUserID(), PersonPre.getUserToken(), LanguageUtil.getNowIso(PersonPre.getSystemLanguage()), 2, s.getPlanid(), s.getCuid(), s.getCuicon(), s.getCuname(), s.getName(), s.getCover(), s.getIntro(), s.getDays(), gson.toJson(s.getBody()), nowCalendar.getTimeInMillis(), 1, new BaseHttpCallBack<CommonStringResponse>(CommonStringResponse.class, getContext()) {
                    @Override
                    public void onResultSuccess(Object o, CommonStringResponse data) {
                        // A non-empty id means the copy was created. Storing it as
                        // pendingReadPlanId makes the following refresh open the new plan once the
                        // server list includes it.
                        if (!TextUtils.isEmpty(data.getData())) {
                            //成功时
                            pendingReadPlanId = data.getData();
                            refreshPlans();
                        }
                    }
                });
            }
        });
    }

    /**
     * Asks the server to delete the row at selectedIndex; local cleanup happens only when the
     * response data is 1.
     */
    public final void deletePlan2() {
        UserHttpHelper.getInstace(getContext()).deletePlan(PersonPre.getUserID(), PersonPre.getUserToken(), planAdapter.getItem2(selectedIndex).getPlanid(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
            @Override
            public void onResultSuccess(Object o, CommonResponse data) {
                super.onResultSuccess(o, data);
                if (data.getData() == 1) {
                    // Clears the per-day keys planId_1 to planId_days through removeReadDy and
                    // removePlanReadPosition; for example, plan p with 3 days clears p_1, p_2 and
                    // p_3.
                    for (int i = 1; i <= planAdapter.getItem2(selectedIndex).getDays(); i++) {
                        PersonPre.removeReadDy(planAdapter.getItem2(selectedIndex).getPlanid() + "_" + i);
                        PersonPre.removePlanReadPosition(planAdapter.getItem2(selectedIndex).getPlanid() + "_" + i);
                    }
                    //删除这条数据
                    planSaveDao.deleteData(planAdapter.getItem2(selectedIndex).getPlanid());
                    // The key cleanup and DAO delete above read this row before it is removed
                    // here; with the order reversed they would act on the next plan.
                    planAdapter.removeItem(selectedIndex);
                    wrapAdapter.notifyDataSetChanged();
                    if (planAdapter.isEmpty2()) {
                        noPlanLayout.setVisibility(View.VISIBLE);
                    } else {
                        noPlanLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Follows the same steps as deletePlan2 but goes through movePlanToHistory, so the row leaves
     * this list and its day keys and cache row are cleared.
     */
    public final void moveToHistory() {
        UserHttpHelper.getInstace(getContext()).movePlanToHistory(PersonPre.getUserID(), PersonPre.getUserToken(), planAdapter.getItem2(selectedIndex).getPlanid(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
            @Override
            public void onResultSuccess(Object o, CommonResponse data) {
                super.onResultSuccess(o, data);
                if (data.getData() == 1) {
                    for (int i = 1; i <= planAdapter.getItem2(selectedIndex).getDays(); i++) {
                        PersonPre.removeReadDy(planAdapter.getItem2(selectedIndex).getPlanid() + "_" + i);
                        PersonPre.removePlanReadPosition(planAdapter.getItem2(selectedIndex).getPlanid() + "_" + i);
                    }
                    //删除这条数据
                    planSaveDao.deleteData(planAdapter.getItem2(selectedIndex).getPlanid());
                    planAdapter.removeItem(selectedIndex);
                    wrapAdapter.notifyDataSetChanged();
                    if (planAdapter.isEmpty2()) {
                        noPlanLayout.setVisibility(View.VISIBLE);
                    } else {
                        noPlanLayout.setVisibility(View.GONE);
                    }
                    if (planAdapter.isEmpty2()) {
                        noPlanLayout.setVisibility(View.VISIBLE);
                    } else {
                        noPlanLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Counts records whose f field is 1; for example, records for days 1, 2 and 3 with f values 1,
     * 0 and 1 give 2. An empty map gives 0.
     */
    public final int countPatchDays(Map<String, DayDto> dayDtoMap) {
        int patch = 0;
        Set<String> keys = dayDtoMap.keySet();
        for (String key : keys) {
            if (dayDtoMap.get(key).getF() == 1) {
                patch += 1;
            }
        }
        return patch;
    }

    /**
     * Integer percent, truncated: total 30 with y 7 gives "23%", and y equal to total gives
     * "100%". total must be above zero because integer division by zero throws
     * ArithmeticException.
     */
    public final String formatPercent(int total, int y) {
        return (y * 100) / total + "%";
    }

    /**
     * Confirming finishes the host activity through finishWithStatus.
     */
    public final void showLoginNotice() {
        DialogHelper.showEasyDialog(getContext(), getString(R.string.plan_un_login_notice), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                groupActivity.finishWithStatus();
            }
        });
    }

    /**
     * The three listeners are passed in the same order as the labels login, confirm and
     * do-not-warn. Login finishes the host, confirm stores now as the notice time so the prompt
     * waits for another day, and do-not-warn turns the prompt off.
     */
    public final void showMoreLoginPrompt() {
        DialogHelper.showMoreDialog(getContext(), getString(R.string.plan_un_login_notice), getString(R.string.login), getString(R.string.confirm), getString(R.string.do_not_warn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                groupActivity.finishWithStatus();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PersonPre.savePlanNoticeTime(System.currentTimeMillis());
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PersonPre.savePlanNoticeEnable(false);
            }
        });
    }

    /**
     * Uploads one pre-login plan under the current account, then re-keys its local row to the id
     * the server returns.
     */
    public final void uploadLocalPlan(final MyPlanDto plan) {
        // Starts from an empty UserDto so that a parse exception still leaves an object to read
        // from.
        userInfo = new UserDto();
        try {
            userInfo = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // For froms 0, the creator id, icon and nickname come from the current user; otherwise the
        // plan's stored creator is sent. The start time and remaining fields come from the plan.
        UserHttpHelper.getInstace(getContext()).addPlan(PersonPre.getUserID(), PersonPre.getUserToken(), LanguageUtil.getNowIso(PersonPre.getSystemLanguage()), plan.getFroms(), plan.getFromid(), plan.getFroms() == 0 ? PersonPre.getUserID() : plan.getCuid(), plan.getFroms() == 0 ? userInfo.getIcon() : plan.getCuicon(), plan.getFroms() == 0 ? userInfo.getNickName() : plan.getCuname(), plan.getName(), plan.getCover(), plan.getIntro(), plan.getDays(), gson.toJson(plan.getBody()), plan.getStartTime(), plan.getOpens(), new BaseHttpCallBack<CommonStringResponse>(CommonStringResponse.class, getContext()) {
            @Override
            public void onResultSuccess(Object o, CommonStringResponse data) {
                if (!TextUtils.isEmpty(data.getData())) {
                    //成功时
                    plan.setUserId(PersonPre.getUserID());
                    plan.setCuid(PersonPre.getUserID());
                    plan.setCuicon(userInfo.getIcon());
                    plan.setCuname(userInfo.getNickName());
                    String localPlanId = plan.getPlanid();
                    plan.setPlanid(data.getData());
                    planSaveDao.saveOrUpdate(plan);
                    planSaveDao.deleteData(localPlanId);
                    savedCount += 1;
                    // Each uploaded local row is removed as soon as its upload succeeds, so a
                    // later save sends only the rows still left. The local-only rows are cleared
                    // once none remain to upload.
                    if (planSaveDao.findAllUnLoginData().isEmpty()) {
                        planSaveDao.deleteAllLocal();
                        unSaveContainer.setVisibility(View.GONE);
                        // The list then shows the user's cached plans, which now include each
                        // uploaded plan.
                        planAdapter.replaceData(planSaveDao.findAllLoginData(PersonPre.getUserID()));
                        updatePlanWidget();
                        if (planAdapter.isEmpty2()) {
                            noPlanLayout.setVisibility(View.VISIBLE);
                        } else {
                            noPlanLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Sends an explicit broadcast with action plan_widget_update to PlanWordWidget. The null check
     * skips it when the fragment is detached, because getContext returns null then.
     */
    public final void updatePlanWidget() {
        if (getContext() != null && getContext().getPackageName() != null) {
            Intent widget = new Intent(getContext(), PlanWordWidget.class);
            widget.setAction("plan_widget_update");
            getContext().sendBroadcast(widget);
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering before super stops EventBus from delivering events to the destroyed
        // fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Accepts a plan id that may carry the read_goal prefix; for example, "read_goal42" sets
     * openReadGoal and leaves "42". If the adapter is not built yet or is empty, the id is kept
     * for refreshPlans to open later.
     */
    public void openPendingPlan(String pendingPlanId) {
        if (pendingPlanId.startsWith("read_goal")) {
            openReadGoal = true;
            // replace removes every occurrence of read_goal, not only the leading one.
            pendingPlanId = pendingPlanId.replace("read_goal", "");
        }
        this.pendingPlanId = pendingPlanId;
        if (planAdapter == null || planAdapter.isEmpty2()) {
            return;
        }
        if (!planAdapter.isEmpty2() && !TextUtils.isEmpty(this.pendingPlanId)) {
            int pendingIndex = -1;
            // The last match wins, as in refreshPlans; an id not found in the list stays pending,
            // and openReadGoal stays set until it opens.
            for (int i = 0; i < planAdapter.getData2().size(); i++) {
                if (planAdapter.getItem2(i).getPlanid().equals(this.pendingPlanId)) {
                    pendingIndex = i;
                }
            }
            if (pendingIndex != -1) {
                this.pendingPlanId = "";
                selectedPlanId = planAdapter.getItem2(pendingIndex).getPlanid();
                MyPlanUpActivity.startWithGoal(getHostActivity(), planAdapter.getItem2(pendingIndex), openReadGoal);
                openReadGoal = false;
            }
        }
    }
}
