/*
 * Shows the user's reading plans in a pull-to-refresh list and handles the row actions: open,
 * check in, adjust time, restart, move to history and delete. refreshPlanList is the central path.
 * It fills the adapter from PlanSaveDao. For a logged-in user it then asks the server for the plan
 * list and replaces the stored rows with the reply. After the list is filled it may open a plan
 * whose id is waiting in unLoginJumpId, loginJumpId or readGoalPlanId. showMoreMenu records
 * selectedPosition, and the later menu, dialog and network callbacks read it. Activity results,
 * EventBus messages and the local-plan upload all feed back into the list.
 */
package com.calmenia.biblevip.function.plan.fragment;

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
import com.calmenia.biblevip.function.plan.activity.AdjustPlanTimeActivity;
import com.calmenia.biblevip.function.plan.activity.HistoryPlanActivity;
import com.calmenia.biblevip.function.plan.activity.MyPlanUpActivity;
import com.calmenia.biblevip.function.plan.activity.NewPlanActivity;
import com.calmenia.biblevip.function.plan.activity.PlanCenterActivity;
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
import com.calmenia.biblevip.view.ArrowRefreshHeader;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_plan_center)
public class PlanCenterFragment extends BaseFragment {

    @ViewInject(R.id.center_list)
    public LRecyclerView centerList;
    /**
     * Holds the plan rows. Every list change goes through its replaceData, removeItem or setItem,
     * followed by wrapAdapter.notifyDataSetChanged in most paths.
     */
    public PlanCenterAdapter planAdapter;
    /**
     * LRecyclerView wrapper around planAdapter that carries the refresh header and delivers item
     * clicks. The click positions it reports are used directly as planAdapter indexes.
     */
    public LRecyclerViewAdapter wrapAdapter;
    /**
     * Banner telling a logged-in user how many plans saved while logged out are not yet uploaded.
     * refreshPlanList only ever shows it, and uploadLocalPlan hides it once every upload has
     * succeeded.
     */
    @ViewInject(R.id.un_save_container)
    public FrameLayout unSaveContainer;
    @ViewInject(R.id.un_save_num)
    public TextView unSaveNum;
    /**
     * Set from the stored user info JSON on each uploadLocalPlan call; its icon and nickname
     * become the creator fields of uploaded plans.
     */
    public UserDto currentUser;
    public PlanSaveDao planSaveDao;
    /**
     * Number of successful uploads in the current save_local run, compared with unSaveTotal to
     * decide when the batch is finished.
     */
    public int savedCount = 0;
    public int unSaveTotal = 0;
    /**
     * Empty-state view. It is shown whenever planAdapter is empty after a change and hidden
     * otherwise.
     */
    @ViewInject(R.id.no_plan_in)
    public LinearLayout noPlanIn;
    @ViewInject(R.id.no_plan_text)
    public TextView noPlanText;
    public Gson gson;
    /**
     * Id of the plan most recently opened from this list. A plan_change_other event carrying this
     * id does not trigger a refresh.
     */
    public String selectedPlanId;
    /**
     * The host must be a PlanCenterActivity, or the cast in initWidget throws ClassCastException.
     * Its selectCenterTab and finishWithResult are called from the event handler and the login
     * dialogs.
     */
    public PlanCenterActivity activity;
    /**
     * Plan id waiting to be opened once it appears in the list. openPlanById sets it, and it is
     * cleared only when the plan is actually launched.
     */
    public String readGoalPlanId;
    /**
     * Passed to MyPlanUpActivity.startWithGoal with the pending id. openPlanById sets it to true,
     * and it goes back to false after a launch.
     */
    public boolean readGoal = false;

    @Override
    public void initWidget(View root) {
        super.initWidget(root);
        // The DAO and Gson must exist before refreshPlanList runs below, because refreshPlanList
        // and the adapter's bind code both use them.
        planSaveDao = new PlanSaveDao();
        gson = new Gson();
        // Registration here is paired with unregister in onDestroy. Without that pairing EventBus
        // would keep a reference to a destroyed fragment.
        EventBus.getDefault().register(this);
        activity = (PlanCenterActivity) getHostActivity();

        planAdapter = new PlanCenterAdapter();
        wrapAdapter = new LRecyclerViewAdapter(planAdapter);
        centerList.setLayoutManager(new LinearLayoutManager(getContext()));
        centerList.setRefreshHeader(new ArrowRefreshHeader(getContext(), "", "", getString(R.string.loading), ""));
        centerList.setAdapter(wrapAdapter);
        centerList.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshPlanList();
            }
        });
        // The whole plan list arrives in one request or one database read, so only pull-to-refresh
        // is wired.
        centerList.setLoadMoreEnabled(false);
        wrapAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A 1500 ms debounce shared through lastClickTime with the row action button and
                // the bottom buttons. A second tap within 1.5 s of any of them is ignored, so one
                // plan screen does not open twice.
                if (System.currentTimeMillis() - lastClickTime < 1500) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                // Storing the id before launching lets the event handler skip refreshes for
                // changes to the plan now open.
                selectedPlanId = planAdapter.getItem2(position).getPlanid();
                MyPlanDto selectDto = planAdapter.getItem2(position);
                MyPlanUpActivity.start(getHostActivity(), selectDto);
            }
        });
        // The first load fills the list before the login notice below can appear.
        refreshPlanList();
        // The notice appears only for a logged-out user who has not disabled it, and only if the
        // last "not now" time falls on a different day from now. Choosing "not now" therefore
        // silences it for the rest of that day.
        if (TextUtils.isEmpty(PersonPre.getUserID())) {
            if (PersonPre.getPlanNoticeEnable() && DateStampUtils.isDiffDay(PersonPre.getPlanNoticeTime(), System.currentTimeMillis())) {
                showNoticeDialog();
            }
        }
        // The "no plan" heading is bolded over its whole length, and the notice text follows after
        // two line breaks.
        SpannableString spannableString = new SpannableString(getString(R.string.no_plan_now));
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        noPlanText.setText(spannableString);
        noPlanText.append("\n\n");
        // For Chinese, two fixed character ranges of the notice, 7–11 and 25–29, are bolded. The
        // Chinese string must be at least 29 characters long, or setSpan throws
        // IndexOutOfBoundsException. Other languages get the notice unstyled.
        if (LanguageUtil.getNowIso(PersonPre.getSystemLanguage()).equals("CN")) {
            SpannableString notice = new SpannableString(getString(R.string.no_plan_notice_text));
            notice.setSpan(new StyleSpan(Typeface.BOLD), 7, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            notice.setSpan(new StyleSpan(Typeface.BOLD), 25, 29, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            noPlanText.append(notice);
        } else {
            noPlanText.append(getString(R.string.no_plan_notice_text));
        }
    }


    /**
     * Adapter index of the row whose more-menu was opened last, or -1 before any menu. The menu
     * buttons, the delete, move and restart calls, and request 1059 all act on this index.
     */
    public int selectedPosition = -1;

    /**
     * Routes results by request code. 1057 is the new-plan screen started from onClick. 1060 and
     * 1059 carry delete, change or open results. Result 1 or 2 removes a plan by id, 4 sets up a
     * refresh-and-open, and anything else replaces a plan with the changed copy. Only 1057 and
     * 1060 reach the empty-state update at the end.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Trace for request 1057 with result 4: the list refreshes here, then control falls
            // into the 1060 case. There unLoginJumpId is taken from the extras and the list
            // refreshes a second time, and that refresh can open the new plan. For 1057 with any
            // other result, the 1060 handling runs as is.
            case 1057:
                if (resultCode == 4) {
                    refreshPlanList();
                }
                // fall through
            case 1060:
                // planAdapter is created in initWidget, so a result that arrives before the view
                // exists is dropped.
                if (planAdapter == null) {
                    return;
                }
                if ((resultCode == 1) || (resultCode == 2)) {
                    // 操作结果为删除
                    String idDel = data.getStringExtra("BIBLE_VIPplan_id");
                    if (TextUtils.isEmpty(idDel)) {
                        return;
                    }
                    // The scan keeps the last matching index. No match leaves -1, and then nothing
                    // is removed.
                    int delPosition = -1;
                    for (int i = 0; i < planAdapter.getData2().size(); i++) {
                        if (planAdapter.getItem2(i).getPlanid().equals(idDel)) {
                            delPosition = i;
                        }
                    }
                    if (delPosition != -1) {
                        planAdapter.removeItem(delPosition);
                        wrapAdapter.notifyDataSetChanged();
                    }
                } else if (resultCode == 4) {
                    // The id is opened by the refresh that follows, once the reloaded list
                    // contains it.
                    unLoginJumpId = data.getStringExtra("BIBLE_VIPplan_id");
                    refreshPlanList();
                } else {
                    // 操作是更改
                    if (data != null) {
                        // The changed plan is matched by plan id, not by position, so a row that
                        // has moved since the plan screen opened is still replaced correctly.
                        MyPlanDto changeData = (MyPlanDto) data.getSerializableExtra("BIBLE_VIPplan_change_data");
                        int shouldChangePosition = -1;
                        for (int i = 0; i < planAdapter.getData2().size(); i++) {
                            if (planAdapter.getItem2(i).getPlanid().equals(changeData.getPlanid())) {
                                shouldChangePosition = i;
                            }
                        }
                        if (shouldChangePosition != -1) {
                            planAdapter.setItem(changeData, shouldChangePosition);
                            wrapAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // 1059 trusts selectedPosition instead of matching an id. It returns before the
            // empty-state update because a replacement does not change the row count.
            case 1059:
                if (data != null) {
                    if (planAdapter == null) {
                        return;
                    }
                    MyPlanDto changeData = (MyPlanDto) data.getSerializableExtra("BIBLE_VIPplan_change_data");
                    planAdapter.setItem(changeData, selectedPosition);
                    wrapAdapter.notifyDataSetChanged();
                }
                return;
            default:
                return;
        }
        // Only the 1057 and 1060 paths that end with break get here. They can add or remove rows,
        // so the empty view is recomputed.
        if (planAdapter == null) {
            return;
        }
        if (planAdapter.isEmpty2()) {
            noPlanIn.setVisibility(View.VISIBLE);
        } else {
            noPlanIn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching the fragment while it is
        // being torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Id of a plan to open after the next refresh, set by a plan_add event or by result 4.
     * loginJumpId plays the same role for the id returned by restartPlan. Both are cleared once
     * the plan has been launched.
     */
    public String unLoginJumpId = "";
    public String loginJumpId = "";

    /**
     * For a logged-in user, rows stored for that user show at once. The server list is then
     * fetched, and on success it replaces both the stored rows and the list. On failure the stored
     * rows stay. A logged-out user sees only plans saved locally. The read-goal check at the end
     * runs synchronously, so it sees the list as filled before any server reply arrives.
     */
    public void refreshPlanList() {
        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
            // The unsaved count is kept in unSaveTotal so the banner text and the later upload
            // batch start from the same number.
            if (planSaveDao.findAllUnLoginData().size() > 0) {
                unSaveContainer.setVisibility(View.VISIBLE);
                unSaveTotal = planSaveDao.findAllUnLoginData().size();
                unSaveNum.setText(getString(R.string.you_have_num_plan_un_save, unSaveTotal));
            }
        }
        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
            // finalFirstEmpty is true only when the user had no stored plans when the request was
            // made. Its value goes to setShowProgress when the request starts.
            boolean firstEmpty = false;
            if (planSaveDao.findAllLoginData(PersonPre.getUserID()).isEmpty()) {
                firstEmpty = true;
            }
            planAdapter.replaceData(planSaveDao.findAllLoginData(PersonPre.getUserID()));
            boolean finalFirstEmpty = firstEmpty;
            UserHttpHelper.getInstace(getContext()).findMyPlan(PersonPre.getUserID(), PersonPre.getUserToken(), PersonPre.getLastGetPlanTime(), new BaseHttpCallBack<MyPlanResponse>(MyPlanResponse.class, getContext()) {
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // On failure the list falls back to the stored rows, and refreshComplete stops
                    // the pull-to-refresh header.
                    super.onError(ex, isOnCallback);
                    planAdapter.replaceData(planSaveDao.findAllLoginData(PersonPre.getUserID()));
                    wrapAdapter.notifyDataSetChanged();
                    centerList.refreshComplete(0);
                    if (planAdapter.isEmpty2()) {
                        noPlanIn.setVisibility(View.VISIBLE);
                    } else {
                        noPlanIn.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onStarted() {
                    setShowProgress(finalFirstEmpty);
                    super.onStarted();
                }

                @Override
                public void onResultSuccess(Object o, MyPlanResponse response) {
                    // The server reply is taken as the user's full plan list. All of the user's
                    // stored rows are deleted before the reply is saved, so plans removed on the
                    // server disappear locally as well.
                    planSaveDao.deleteAllUser(PersonPre.getUserID());
                    planSaveDao.saveOrUpdateToLocal(response.getData());
                    planAdapter.replaceData(response.getData());
                    wrapAdapter.notifyDataSetChanged();
                    centerList.refreshComplete(0);
                    if (planAdapter.isEmpty2()) {
                        noPlanIn.setVisibility(View.VISIBLE);
                    } else {
                        noPlanIn.setVisibility(View.GONE);
                    }
                    // A waiting id is launched only once its plan is present in the fresh list,
                    // then cleared so the next refresh does not open it again. If the id is
                    // missing, it stays for a later refresh.
                    if (!TextUtils.isEmpty(unLoginJumpId)) {
                        for (MyPlanDto myPlanDto : planAdapter.getData2()) {
                            if (myPlanDto.getPlanid().equals(unLoginJumpId)) {
                                selectedPlanId = unLoginJumpId;
                                MyPlanUpActivity.start(getHostActivity(), myPlanDto);
                                unLoginJumpId = "";
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(loginJumpId)) {
                        for (MyPlanDto myPlanDto : planAdapter.getData2()) {
                            if (myPlanDto.getPlanid().equals(loginJumpId)) {
                                selectedPlanId = loginJumpId;
                                MyPlanUpActivity.start(getHostActivity(), myPlanDto);
                                loginJumpId = "";
                            }
                        }
                    }
                    // The home-screen widget is told to reload only after the new list has been
                    // stored.
                    sendWidgetUpdate();
                }
            });
        } else {
            // A logged-out user has no server copy, so the local rows are the whole list.
            // loginJumpId is not checked on this path.
            List<MyPlanDto> localData = planSaveDao.findAllUnLoginData();
            if (localData != null) {
                planAdapter.replaceData(localData);
                wrapAdapter.notifyDataSetChanged();
                centerList.refreshComplete(0);
                if (!TextUtils.isEmpty(unLoginJumpId)) {
                    for (MyPlanDto myPlanDto : planAdapter.getData2()) {
                        if (myPlanDto.getPlanid().equals(unLoginJumpId)) {
                            selectedPlanId = unLoginJumpId;
                            MyPlanUpActivity.start(getHostActivity(), myPlanDto);
                            unLoginJumpId = "";
                        }
                    }
                }
            }
            sendWidgetUpdate();
            if (planAdapter.isEmpty2()) {
                noPlanIn.setVisibility(View.VISIBLE);
            } else {
                noPlanIn.setVisibility(View.GONE);
            }
        }

        // If readGoalPlanId matches a row, that plan opens in goal mode and both pending values
        // are reset. The last matching index wins. If nothing matches, the id stays for the next
        // refresh or the next openPlanById call.
        if (!planAdapter.isEmpty2() && !TextUtils.isEmpty(readGoalPlanId)) {
            int pos = -1;
            for (int i = 0; i < planAdapter.getData2().size(); i++) {
                if (planAdapter.getItem2(i).getPlanid().equals(readGoalPlanId)) {
                    pos = i;
                }
            }
            if (pos != -1) {
                readGoalPlanId = "";
                selectedPlanId = planAdapter.getItem2(pos).getPlanid();
                MyPlanUpActivity.startWithGoal(getHostActivity(), planAdapter.getItem2(pos), readGoal);
                readGoal = false;
            }
        }

    }


    /**
     * 计算补卡天数
     */
    public final int countPatchDays(Map<String, DayDto> records) {
        // Counts the record entries whose F flag equals 1. For records whose flags are 1, 0 and 1,
        // the result is 2. An empty map gives 0.
        int i = 0;
        for (String key : records.keySet()) {
            if (records.get(key).getF() == 1) {
                i++;
            }
        }
        return i;
    }

    /**
     * Integer percentage, truncated toward zero. For days = 30 and finishDay = 7, 700 / 30 gives
     * "23%". days = 0 returns "0%" instead of dividing by zero.
     */
    public final String formatPercent(int days, int finishDay) {
        if (days == 0) {
            return "0%";
        }
        return finishDay * 100 / days + "%";
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent messageEvent) {
        switch (messageEvent.getMessage()) {
            case "plan_add":
                // The event's extra value is the new plan's id, so the refresh can open it. The
                // host then switches to this fragment's tab.
                unLoginJumpId = messageEvent.getOther();
                refreshPlanList();
                activity.selectCenterTab();
                break;
            case "plan_change":
                refreshPlanList();
                break;
            case "plan_change_other":
                // selectedPlanId is assigned whenever a plan is opened from this list. Events
                // about the plan currently open do not trigger a refresh.
                if (!TextUtils.equals(selectedPlanId, messageEvent.getOther())) {
                    refreshPlanList();
                }
                break;
        }
    }


    /**
     * An inner class, so rows can read the fragment's lastClickTime, selectedPlanId and theme
     * state. It relies on the data list and context field inherited from BaseAdapter.
     */
    public class PlanCenterAdapter extends BaseAdapter<MyPlanDto> {
        public Drawable coinDrawable;
        /**
         * The initializer assigns the inherited context while creating the inflater. Field
         * initializers run before the constructor body, so context is already set when the coin
         * drawable is loaded.
         */
        public LayoutInflater inflater = LayoutInflater.from(context = getContext());

        public PlanCenterAdapter() {
            // setCompoundDrawables draws only drawables whose bounds are set, so the bounds are
            // fixed once at intrinsic size. All rows then share this single drawable instance.
            coinDrawable = ContextCompat.getDrawable(context, R.drawable.plan_coin);
            coinDrawable.setBounds(0, 0, coinDrawable.getIntrinsicWidth(), coinDrawable.getIntrinsicHeight());
        }

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the item view itself.
            View v = inflater.inflate(R.layout.item_plan_center, parent, false);
            return new ViewHolder(v);
        }

        @SuppressLint("RecyclerView")
        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            ViewHolder holder1 = (ViewHolder) holder;
            holder1.cardBack.setCardBackgroundColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.dark_default_color : R.color.white));
            holder1.titleText.setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            holder1.percentText.setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light));
            holder1.cardText.setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light));
            holder1.actionText.setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
            holder1.actionText.setBackgroundResource(PersonPre.getDark() ? R.drawable.circle_button_select_dark : R.drawable.circle_button_select_light);
            holder1.titleText.setText(data.get(position).getName());
            holder1.moreButton.setImageResource(PersonPre.getDark() ? R.drawable.plan_more_function_dark : R.drawable.plan_more_function_light);
            holder1.centerLine.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
            // The bottom spacer shows only under the last row.
            if (position == data.size() - 1) {
                holder1.bottomShow.setVisibility(View.VISIBLE);
            } else {
                holder1.bottomShow.setVisibility(View.GONE);
            }
            // A deposit value of 1 puts the coin icon after the title. Other rows clear it
            // explicitly so a reused holder does not keep it.
            if (data.get(position).getDeposit() == 1) {
                holder1.titleText.setCompoundDrawables(null, null, coinDrawable, null);
            } else {
                holder1.titleText.setCompoundDrawables(null, null, null, null);
            }
            holder1.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMoreMenu(position);
                }
            });
            // The action button opens the plan in goal mode and uses the same 1500 ms debounce as
            // row clicks.
            holder1.actionText.setOnClickListener(new View.OnClickListener() {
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
            // Three row states: logged out, which shows a login prompt with no progress; a start
            // time still in the future, which shows the start date; or in progress. The start time
            // is compared with System.currentTimeMillis, so it is in epoch milliseconds.
            if (TextUtils.isEmpty(PersonPre.getUserID())) {
                holder1.actionText.setText(getString(R.string.record_after_login));
                holder1.actionText.setSelected(false);
                holder1.rateProgress.setVisibility(View.GONE);
                holder1.cardText.setText(getString(R.string.you_can_have_record_after_login));
                holder1.percentText.setVisibility(View.GONE);
            } else if (data.get(position).getStartTime() > System.currentTimeMillis()) {
                holder1.cardText.setText(String.format("%s %s", DateStampUtils.formatUnixTime1(data.get(position).getStartTime(), "yyyy-MM-dd"), getString(R.string.start_plan)));
                holder1.percentText.setVisibility(View.GONE);
                holder1.rateProgress.setVisibility(View.GONE);
                holder1.actionText.setText(getString(R.string.ready_start));
                holder1.actionText.setSelected(false);
            } else {
                holder1.rateProgress.setVisibility(View.VISIBLE);
                holder1.percentText.setVisibility(View.VISIBLE);
                // Progress counts every record key, patch days included, against the plan length.
                // With days = 21 and 7 records, the row shows "23 %"-style truncation as "33%" and
                // the bar shows 7 of 21.
                holder1.percentText.setText(formatPercent(data.get(position).getDays(), data.get(position).getRecords().keySet().size()));
                holder1.cardText.setText(getString(R.string.all_plan_card_day,
                        data.get(position).getRecords().keySet().size()));
                // Patch days are appended only when there is at least one, using the same records
                // map as the day count.
                if (countPatchDays(data.get(position).getRecords()) > 0) {
                    holder1.cardText.append(" " + getString(R.string.all_plan_card_patch, countPatchDays(data.get(position).getRecords())));
                }
                // A plan counts as complete only when the record count equals days exactly.
                if (data.get(position).getDays() == data.get(position).getRecords().keySet().size()) {
                    holder1.actionText.setText(getString(R.string.already_complete));
                } else {
                    Log.e(logTag, "onBindViewHolder: "+data.get(position).getLastTime()+"\n"+
                            data.get(position).getName()+"\n"+
                            gson.toJson(data.get(position).getRecords())+"\n"+
                            PersonPre.getUserID());
                    // If lastTime is today, the row shows that today's check-in is done. Otherwise
                    // the button turns to the theme's accent color. Those resources are looked up
                    // by the name prefix plus PersonPre.getStyleColor(), so a resource must exist
                    // for every style value. The defaults set at the top of bind undo this color
                    // on reused holders.
                    if (DateStampUtils.isToday(data.get(position).getLastTime())) {
                        holder1.actionText.setText(getString(R.string.already_card));
                    } else {
                        holder1.actionText.setText(getString(R.string.draw_card));
                        holder1.actionText.setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.bible_color_dark : UIUtils.getColorId(context, "bible_color_" + PersonPre.getStyleColor())));
                        holder1.actionText.setBackgroundResource(PersonPre.getDark() ? R.drawable.circle_button_empty_dark : UIUtils.getResId(context, "circle_button_empty_" + PersonPre.getStyleColor()));
                    }
                }
                // The themed progress drawable takes the current drawable's bounds before it is
                // swapped in, so the bar keeps its laid-out size. If the lookup yields null, the
                // old drawable stays.
                Drawable shader = ContextCompat.getDrawable(context, PersonPre.getDark() ? R.drawable.progress_plan_shape_dark : UIUtils.getResId(context, "progress_plan_shape_" + PersonPre.getStyleColor()));
                if (shader != null) {
                    shader.setBounds(holder1.rateProgress.getProgressDrawable().getBounds());
                    holder1.rateProgress.setProgressDrawable(shader);
                }
                holder1.rateProgress.setMax(data.get(position).getDays());
                holder1.rateProgress.setProgress(data.get(position).getRecords().keySet().size());
            }

        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            @ViewInject(R.id.plan_title)
            public TextView titleText;
            @ViewInject(R.id.plan_card)
            public TextView cardText;
            @ViewInject(R.id.plan_percent)
            public TextView percentText;
            @ViewInject(R.id.card_text)
            public TextView actionText;
            @ViewInject(R.id.plan_rate_light)
            public ProgressBar rateProgress;
            @ViewInject(R.id.plan_center_more)
            public ImageView moreButton;
            @ViewInject(R.id.center_line)
            public View centerLine;
            @ViewInject(R.id.bottom_show)
            public View bottomShow;
            @ViewInject(R.id.all_back)
            public CardView cardBack;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                x.view().inject(this, itemView);
            }
        }
    }

    /**
     * A "read_goal" prefix asks for goal mode. For "read_goalABC", readGoal becomes true and the
     * id becomes "ABC". String.replace removes every occurrence of the marker, not only the
     * leading one. readGoal is never reset here, only after a launch.
     */
    public void openPlanById(String readGoalPlanId) {
        if (readGoalPlanId.startsWith("read_goal")) {
            readGoal = true;
            readGoalPlanId = readGoalPlanId.replace("read_goal", "");
        }
        // The id is stored first. If the adapter already holds the plan, it opens now and the
        // stored id is cleared. Otherwise refreshPlanList opens it once the plan shows up.
        this.readGoalPlanId = readGoalPlanId;
        if (planAdapter != null) {
            if (!planAdapter.isEmpty2() && !TextUtils.isEmpty(readGoalPlanId)) {
                int pos = -1;
                for (int i = 0; i < planAdapter.getData2().size(); i++) {
                    if (planAdapter.getItem2(i).getPlanid().equals(readGoalPlanId)) {
                        pos = i;
                    }
                }
                if (pos != -1) {
                    this.readGoalPlanId = "";
                    selectedPlanId = planAdapter.getItem2(pos).getPlanid();
                    MyPlanUpActivity.startWithGoal(getHostActivity(), planAdapter.getItem2(pos), readGoal);
                    readGoal = false;
                }
            }
        }
    }

    /**
     * Built lazily on the first logged-in menu request and reused afterwards. Its button listeners
     * read selectedPosition when clicked, so they always act on the row whose menu was opened
     * last.
     */
    public PopupWindows morePopup;
    public View popupView;

    /**
     * A logged-out user gets only a delete confirmation, which removes the plan from local storage
     * and the list without any server call. A logged-in user gets the popup. The button visibility
     * is recomputed on every call because the popup is shared by all rows.
     */
    public final void showMoreMenu(int position) {
        selectedPosition = position;
        if (TextUtils.isEmpty(PersonPre.getUserID())) {
            DialogHelper.showEasyDialog(getContext(), getString(R.string.delete_plan_confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    planSaveDao.deleteData(planAdapter.getItem2(selectedPosition).getPlanid());
                    planAdapter.removeItem(selectedPosition);
                    if (planAdapter.isEmpty2()) {
                        noPlanIn.setVisibility(View.VISIBLE);
                    } else {
                        noPlanIn.setVisibility(View.GONE);
                    }
                    wrapAdapter.notifyDataSetChanged();
                }
            });
            return;
        }
        if (morePopup == null) {
            morePopup = new PopupWindows(getHostActivity());
            popupView = morePopup.initPopupWindow(R.layout.dialog_plan_center);
            SkinManager.getInstance().injectSkin(popupView);

            popupView.findViewById(R.id.reset_plan).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A plan that has not started yet cannot have its time adjusted. The button is
                    // also hidden for such plans below, and this check repeats the rule at click
                    // time.
                    if (planAdapter.getItem2(selectedPosition).getStartTime() > System.currentTimeMillis()) {
                        showTips(getString(R.string.plan_set_start_wrong));
                        return;
                    }
                    AdjustPlanTimeActivity.launch(getHostActivity(), planAdapter.getItem2(selectedPosition));
                    morePopup.dismiss();
                }
            });
            popupView.findViewById(R.id.restart_plan).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup closes as soon as the confirm dialog is shown. restartPlan runs
                    // only if the user confirms.
                    DialogHelper.showEasyDialog(getContext(),
                            getString(R.string.are_you_sure_restart_plan), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    restartPlan(planAdapter.getItem2(selectedPosition));
                                }
                            });
                    morePopup.dismiss();
                }
            });
            popupView.findViewById(R.id.move_to_history).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    morePopup.dismiss();
                    DialogHelper.showEasyDialog(getContext(), getString(R.string.move_to_history_notice), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            movePlanToHistory();
                        }
                    });
                }
            });
            popupView.findViewById(R.id.delete_plan).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    morePopup.dismiss();
                    DialogHelper.showEasyDialog(getContext(), getString(R.string.delete_plan_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            deletePlan();
                        }
                    });
                }
            });
            popupView.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    morePopup.dismiss();
                }
            });
        }
        // Adjust-time is hidden for deposit plans and for plans that have not started.
        if (planAdapter.getItem2(selectedPosition).getDeposit() == 1 || planAdapter.getItem2(selectedPosition).getStartTime() > System.currentTimeMillis()) {
            popupView.findViewById(R.id.reset_plan).setVisibility(View.GONE);
        } else {
            popupView.findViewById(R.id.reset_plan).setVisibility(View.VISIBLE);
        }
        // A deposit plan can move to history only when it is complete: for example, 30 records for
        // a 30-day plan. Any other plan can always move.
        if (planAdapter.getItem2(selectedPosition).getDeposit() == 1) {
            if (planAdapter.getItem2(selectedPosition).getRecords().size() == planAdapter.getItem2(selectedPosition).getDays()) {
                popupView.findViewById(R.id.move_to_history).setVisibility(View.VISIBLE);
            } else {
                popupView.findViewById(R.id.move_to_history).setVisibility(View.GONE);
            }
        } else {
            popupView.findViewById(R.id.move_to_history).setVisibility(View.VISIBLE);
        }
        // Restart is offered only for completed plans, and its divider line follows the same rule.
        if (planAdapter.getItem2(selectedPosition).getRecords().size() == planAdapter.getItem2(selectedPosition).getDays()) {
            popupView.findViewById(R.id.restart_plan).setVisibility(View.VISIBLE);
            popupView.findViewById(R.id.restart_plan_line).setVisibility(View.VISIBLE);
        } else {
            popupView.findViewById(R.id.restart_plan).setVisibility(View.GONE);
            popupView.findViewById(R.id.restart_plan_line).setVisibility(View.GONE);
        }
        morePopup.showAtLocation(centerList, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Starts at -1, so the first tap always passes the 1500 ms debounce. Row taps, the action
     * button and the bottom buttons all share it.
     */
    public long lastClickTime = -1L;

    /**
     * xUtils routes clicks from these four view ids here. Every button goes through the shared
     * debounce first.
     */
    @Event({R.id.add_new_plan, R.id.save_local, R.id.history_plan, R.id.collect_plan})
    private void onClick(View v) {
        if (System.currentTimeMillis() - lastClickTime < 1500) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        switch (v.getId()) {
            case R.id.add_new_plan:
                // Request code 1057 is the case in handleActivityResult that refreshes the list
                // and then applies the 1060 handling.
                startActivityForResult(new Intent(getHostActivity(), NewPlanActivity.class), 1057);
                break;
            case R.id.save_local:
                List<MyPlanDto> allUnLoginData = planSaveDao.findAllUnLoginData();
                // Each plan is uploaded with its own request; the successes are counted in
                // uploadLocalPlan, from 0 for the plans this tap sends.
                savedCount = 0;
                unSaveTotal = allUnLoginData.size();
                for (MyPlanDto myPlanDto : allUnLoginData) {
                    uploadLocalPlan(myPlanDto);
                }
                break;
            // History and collection require login. Without it, a dialog offers login through the
            // host activity instead.
            case R.id.history_plan://历史计划
                if (TextUtils.isEmpty(PersonPre.getUserID())) {
                    showLoginNotice();
                    return;
                }
                startActivityClass(HistoryPlanActivity.class);
                break;
            case R.id.collect_plan://计划收藏
                if (TextUtils.isEmpty(PersonPre.getUserID())) {
                    showLoginNotice();
                    return;
                }
                startActivityClass(PlanCollectionActivity.class);
                break;
        }
    }


    /**
     * Three choices: login closes the host with a result, "not now" records the current time so
     * the daily check in initWidget stays quiet until another day, and "do not warn" turns the
     * notice off for good.
     */
    public final void showNoticeDialog() {
        DialogHelper.showMoreDialog(getContext(), getString(R.string.plan_un_login_notice), getString(R.string.login),
                getString(R.string.confirm), getString(R.string.do_not_warn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                //立即登录
                activity.finishWithResult();
            }
        }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        //暂不提醒
                        PersonPre.savePlanNoticeTime(System.currentTimeMillis());
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        //不再提醒
                        PersonPre.savePlanNoticeEnable(false);
                    }
                }
        );
    }

    /**
     * Single-button variant of the login prompt, used by buttons that require login.
     */
    public final void showLoginNotice() {
        DialogHelper.showEasyDialog(getContext(), getString(R.string.plan_un_login_notice), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                //立即登录
                activity.finishWithResult();
            }
        });
    }

    /**
     * Network callbacks can arrive after the fragment has detached, so the broadcast is sent only
     * while a context exists. The explicit intent targets PlanWordWidget with the update action.
     */
    public final void sendWidgetUpdate() {
        if (getContext() != null && getContext().getPackageName() != null) {
            Intent intent = new Intent(getContext(), PlanWordWidget.class);
            intent.setAction("plan_widget_update");
            getContext().sendBroadcast(intent);
        }
    }

    /**
     * The plan is captured when the request is sent, and a response value of 1 marks success. The
     * row is then found by id, so changes to selectedPosition during the request do not remove the
     * wrong row.
     */
    public final void movePlanToHistory() {
        final MyPlanDto movePlan = planAdapter.getItem2(selectedPosition);
        UserHttpHelper.getInstace(getContext()).movePlanToHistory(PersonPre.getUserID(), PersonPre.getUserToken(), movePlan.getPlanid(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
            @Override
            public void onResultSuccess(Object o, CommonResponse commonResponse) {
                super.onResultSuccess(o, commonResponse);
                if (commonResponse.getData() == 1) {
                    // Same order as in deletePlan: clear the per-day keys planid_1 to planid_days
                    // and the local row of the plan captured when the request was sent, then
                    // remove it from the list.
                    for (int j = 1; j <= movePlan.getDays(); j++) {
                        PersonPre.removeReadDy(movePlan.getPlanid() + "_" + j);
                        PersonPre.removePlanReadPosition(movePlan.getPlanid() + "_" + j);
                    }
                    planSaveDao.deleteData(movePlan.getPlanid());
                    int movePosition = findPlanPosition(movePlan.getPlanid());
                    if (movePosition != -1) {
                        planAdapter.removeItem(movePosition);
                    }
                    wrapAdapter.notifyDataSetChanged();
                    if (planAdapter.isEmpty2()) {
                        noPlanIn.setVisibility(View.VISIBLE);
                    } else {
                        noPlanIn.setVisibility(View.GONE);
                    }
                    if (planAdapter.isEmpty2()) {
                        noPlanIn.setVisibility(View.VISIBLE);
                    } else {
                        noPlanIn.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Restarting first moves the current plan to history through the same endpoint. After a
     * success it creates a new plan with the old plan's creator, content and body, passing the old
     * id as the source id. The caller passes the item at selectedPosition, and the history call
     * reads that same index.
     */
    public final void restartPlan(MyPlanDto myPlanDto) {
        UserHttpHelper.getInstace(getContext()).movePlanToHistory(PersonPre.getUserID(), PersonPre.getUserToken(), planAdapter.getItem2(selectedPosition).getPlanid(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
            @Override
            public void onResultSuccess(Object o, CommonResponse commonResponse) {
                super.onResultSuccess(o, commonResponse);
                if (commonResponse.getData() != 1) {
                    return;
                }
                // set(year, month, date) changes only the date fields, so startCalendar keeps the
                // current time of day. The new plan's start time is therefore the current moment.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                Calendar startCalendar = Calendar.getInstance();
                startCalendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
                UserHttpHelper.getInstace(PlanCenterFragment.this.getContext()).addPlan(
                        PersonPre.getUserID(),
                        PersonPre.getUserToken(),
                        LanguageUtil.getNowIso(PersonPre.getSystemLanguage()),//langues
                        2,//froms
                        myPlanDto.getPlanid(),//from_id
                        myPlanDto.getCuid(),
                        myPlanDto.getCuicon(),
                        myPlanDto.getCuname(),
                        myPlanDto.getName(), myPlanDto.getCover(), myPlanDto.getIntro(), myPlanDto.getDays(), gson.toJson(myPlanDto.getBody()),
                        startCalendar.getTimeInMillis(),
                        1,
                        new BaseHttpCallBack<CommonStringResponse>(CommonStringResponse.class, PlanCenterFragment.this.getContext()) {
                            @Override
                            public void onResultSuccess(Object o, CommonStringResponse commonStringResponse) {
                                if (!TextUtils.isEmpty(commonStringResponse.getData())) {
                                    // The new server id waits in loginJumpId, and the refresh
                                    // opens the new plan once the server list includes it.
                                    loginJumpId = commonStringResponse.getData();
                                    refreshPlanList();
                                }
                            }
                        });
            }
        });
    }


    /**
     * Deletion on the server comes first. Local cleanup runs only when the response value is 1, so
     * a failed request leaves the row and its stored progress in place.
     */
    public final void deletePlan() {
        final MyPlanDto deleteDto = planAdapter.getItem2(selectedPosition);
        UserHttpHelper.getInstace(getContext()).deletePlan(PersonPre.getUserID(), PersonPre.getUserToken(), deleteDto.getPlanid(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
            @Override
            public void onResultSuccess(Object o, CommonResponse commonResponse) {
                super.onResultSuccess(o, commonResponse);
                if (commonResponse.getData() == 1) {
                    // Per-day read keys are named planid_1 through planid_days. This cleanup and
                    // the DAO delete use the plan captured when the request was sent, and the
                    // list item is then found by its id.
                    for (int j = 1; j <= deleteDto.getDays(); j++) {
                        PersonPre.removeReadDy(deleteDto.getPlanid() + "_" + j);
                        PersonPre.removePlanReadPosition(deleteDto.getPlanid() + "_" + j);
                    }
                    planSaveDao.deleteData(deleteDto.getPlanid());
                    int deletePosition = findPlanPosition(deleteDto.getPlanid());
                    if (deletePosition != -1) {
                        planAdapter.removeItem(deletePosition);
                    }
                    wrapAdapter.notifyDataSetChanged();
                    if (planAdapter.isEmpty2()) {
                        noPlanIn.setVisibility(View.VISIBLE);
                    } else {
                        noPlanIn.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Returns the first index whose plan id equals planId, or -1 when no row matches, for example
     * when a refresh has already dropped it.
     */
    private int findPlanPosition(String planId) {
        for (int i = 0; i < planAdapter.getData2().size(); i++) {
            if (planAdapter.getItem2(i).getPlanid().equals(planId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Uploads one locally saved plan as the current user's plan. If the stored user JSON fails to
     * parse, currentUser stays the freshly created empty UserDto. A froms value of 0 takes the
     * creator fields from the current user. Any other value keeps the plan's original creator.
     */
    public final void uploadLocalPlan(MyPlanDto postPlan) {
        currentUser = new UserDto();
        try {
            currentUser = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        UserHttpHelper.getInstace(getContext()).addPlan(
                PersonPre.getUserID(),
                PersonPre.getUserToken(),
                LanguageUtil.getNowIso(PersonPre.getSystemLanguage()),
                postPlan.getFroms(),
                postPlan.getFromid(),
                postPlan.getFroms() == 0 ? PersonPre.getUserID() : postPlan.getCuid(),
                postPlan.getFroms() == 0 ? currentUser.getIcon() : postPlan.getCuicon(),
                postPlan.getFroms() == 0 ? currentUser.getNickName() : postPlan.getCuname(),
                postPlan.getName(), postPlan.getCover(), postPlan.getIntro(), postPlan.getDays(), gson.toJson(postPlan.getBody()),
                postPlan.getStartTime(),
                postPlan.getOpens(),
                new BaseHttpCallBack<CommonStringResponse>(CommonStringResponse.class, getContext()) {
                    @Override
                    public void onResultSuccess(Object o, CommonStringResponse commonStringResponse) {
                        // An empty id in the reply is not treated as a success, so savedCount does
                        // not grow for that plan.
                        if (!TextUtils.isEmpty(commonStringResponse.getData())) {
                            // The uploaded plan is rewritten as the current user's plan under the
                            // server id, so findAllLoginData picks it up below; its local copy is
                            // dropped, so a later tap does not upload it again.
                            postPlan.setUserId(PersonPre.getUserID());
                            postPlan.setCuid(PersonPre.getUserID());
                            postPlan.setCuicon(currentUser.getIcon());
                            postPlan.setCuname(currentUser.getNickName());
                            // The local row is keyed by plan id, so the delete must come before
                            // setPlanid. After that call the old id is gone, and saveOrUpdate
                            // writes a new row under the server id.
                            planSaveDao.deleteData(postPlan.getPlanid());
                            postPlan.setPlanid(commonStringResponse.getData());
                            planSaveDao.saveOrUpdate(postPlan);
                            savedCount++;
                            // The local unlogged records are dropped and the banner hidden only
                            // when the number of successful uploads reaches unSaveTotal. If any
                            // upload fails or returns an empty id, the count stays below the total
                            // and the local copies of the plans not uploaded remain for a later try.
                            if (savedCount == unSaveTotal) {
                                planSaveDao.deleteAllLocal();
                                unSaveContainer.setVisibility(View.GONE);
                                planAdapter.replaceData(planSaveDao.findAllLoginData(PersonPre.getUserID()));
                                sendWidgetUpdate();
                                if (planAdapter.isEmpty2()) {
                                    noPlanIn.setVisibility(View.VISIBLE);
                                } else {
                                    noPlanIn.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                });
    }

}
