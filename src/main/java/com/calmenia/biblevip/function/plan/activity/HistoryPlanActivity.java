/*
 * Shows a paged list of the plans returned by the server's history-plan query, and lets the user
 * open, delete or restart each one. initWidget builds the adapter and the refresh and load-more
 * listeners, then makes the first loadHistoryPlans call. pageOffset and pageSize are shared state
 * that decide the next page and whether more pages exist. Row buttons report to
 * OnViewClickListener, which shows a confirmation dialog before calling deletePlan3 or
 * restartPlan. restartPlan sends a copy of the plan to the server, stores the new plan through
 * PlanSaveDao and posts a "plan_add" event.
 */
package com.calmenia.biblevip.function.plan.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseAdapter;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.dao.PlanSaveDao;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.DayDto;
import com.calmenia.httplib.dto.MyPlanDto;
import com.calmenia.httplib.intf.OnViewClickListener;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.CommonStringResponse;
import com.calmenia.httplib.resp.MyPlanResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_plan_history)
public class HistoryPlanActivity extends BaseBibleActivity {
    @ViewInject(R.id.history_list)
    public LRecyclerView historyList;
    @ViewInject(R.id.no_plan_in)
    public LinearLayout emptyView;
    /**
     * Both adapters are created in initWidget; every server callback below uses them, so they must
     * exist before the first request.
     */
    public PlanHistoryAdapter planAdapter;
    public LRecyclerViewAdapter recyclerAdapter;
    public Gson gson;
    /**
     * Number of rows already loaded, sent as the server offset; it is reset to 0 on refresh and
     * after a returned result.
     */
    public int pageOffset = 0;
    /**
     * Doubles as the size of the last page received: 30 means another page may exist, fewer means
     * the end was reached, and 0 is forced after an error.
     */
    public int pageSize = 30;
    public PlanSaveDao planSaveDao;

    /**
     * Bound to the back button through xUtils event injection; any other id does nothing.
     */
    @Event({R.id.activity_back})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * Names longer than 12 characters keep their first 11 and gain "...", so a 15-character name
     * becomes 14 characters; shorter names pass through unchanged.
     */
    public final String truncateTitle(String name) {
        if (name.length() > 12) name = name.substring(0, 11) + "...";
        return name;
    }

    /**
     * Deletes on the server by the row's plan id and only removes the row locally once the server
     * reports success, then updates the empty view.
     */
    public final void deletePlan3(int pos) {
        UserHttpHelper.getInstace(this).deletePlan(PersonPre.getUserID(),PersonPre.getUserToken(),planAdapter.getItem2(pos).getPlanid(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onResultSuccess(Object result, CommonResponse resp) {
                planAdapter.removeItem(pos);
                if (planAdapter.isEmpty2()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                recyclerAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Requests one page at the current offset. On success, a first page of 30 moves the offset to
     * 30 and keeps pageSize at 30, so load-more fetches again. A next page of 12 moves the offset
     * to 42 and sets pageSize to 12, so the following load-more marks the list as finished.
     */
    public final void loadHistoryPlans() {
        UserHttpHelper.getInstace(this).findHistoryPlan(PersonPre.getUserID(),PersonPre.getUserToken(),pageOffset, pageSize, new BaseHttpCallBack<MyPlanResponse>(MyPlanResponse.class, this) {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // Zeroing pageSize makes the next load-more report no more data instead of
                // repeating the failed request.
                pageSize = 0;
                recyclerAdapter.notifyDataSetChanged();
                // Ends the pull-to-refresh or load-more spinner whatever the outcome.
                historyList.refreshComplete(0);
                if (planAdapter.isEmpty2()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onResultFail(Object result, MyPlanResponse resp) {
                super.onResultFail(result, resp);
                // A failed result is handled like an error: paging stops and the spinner ends.
                pageSize = 0;
                recyclerAdapter.notifyDataSetChanged();
                historyList.refreshComplete(0);
                if (planAdapter.isEmpty2()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onResultSuccess(Object result, MyPlanResponse resp) {
                // Offset 0 means a first load or a refresh, so old rows are replaced instead of
                // having the page appended after them.
                if (pageOffset == 0) {
                    planAdapter.clear();
                }
                planAdapter.addAllItems(resp.getData());
                pageSize = resp.getData().size();
                pageOffset += pageSize;
                recyclerAdapter.notifyDataSetChanged();
                historyList.refreshComplete(0);
                if (planAdapter.isEmpty2()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Walks every record key and counts the days whose F value equals 1.
     */
    public final int countCompletedDays(Map<String, DayDto> record) {
        Iterator<String> keys = record.keySet().iterator();
        int completeDays = 0;
        while (keys.hasNext()) {
            DayDto dayDto = record.get(keys.next());
            if (dayDto.getF() == 1) {
                completeDays++;
            }
        }
        return completeDays;
    }

    /**
     * Integer division truncates: 7 out of 30 gives 700 / 30 = 23, shown as "23%".
     */
    public final String formatPercent(int total, int complete) {
        int percent = (complete * 100) / total;
        return percent + "%";
    }

    public final void restartPlan(int pos) {
        // Round-tripping the row through Gson produces a separate object, so the later setters do
        // not alter the item the adapter shows.
        MyPlanDto myPlanDto = gson.fromJson(gson.toJson(planAdapter.getItem2(pos)), MyPlanDto.class);
        Calendar now = Calendar.getInstance();//当前时间
        now.setTimeInMillis(System.currentTimeMillis());
        final Calendar startTime = Calendar.getInstance();
        // Only the year, month and day are set; the time of day stays as Calendar.getInstance left
        // it.
        startTime.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        // Sends the copy's owner, name, cover, intro and day count, its body serialized to JSON,
        // and startTime in milliseconds; the new plan's id comes back in the response data.
        UserHttpHelper.getInstace(this).addPlan(PersonPre.getUserID(),PersonPre.getUserToken(), LanguageUtil.getNowIso(PersonPre.getSystemLanguage()), 2, myPlanDto.getPlanid(), myPlanDto.getCuid(), myPlanDto.getCuicon(), myPlanDto.getCuname(), myPlanDto.getName(), myPlanDto.getCover(), myPlanDto.getIntro(), myPlanDto.getDays(), gson.toJson(myPlanDto.getBody()), startTime.getTimeInMillis()  , 1, new BaseHttpCallBack<CommonStringResponse>(CommonStringResponse.class, this) {
            @Override
            public void onResultSuccess(Object result, CommonStringResponse resp) {
                // Nothing is saved or announced unless the server returned a non-empty id.
                if (!TextUtils.isEmpty(resp.getData())) {
                    if (planAdapter.isEmpty2()) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                    String newPlanId = resp.getData();
                    // A copy of the row's DTO is reused as the new plan: the old id becomes its source, and
                    // records start empty so progress restarts from zero.
                    myPlanDto.setFromid(myPlanDto.getPlanid());
                    myPlanDto.setPlanid(newPlanId);
                    myPlanDto.setFroms(2);
                    myPlanDto.setStartTime(System.currentTimeMillis());
                    myPlanDto.setRecords(new HashMap<>());
                    // Stores the rebuilt plan locally, so later restart taps find it through
                    // findData or hasThisPlan.
                    planSaveDao.saveOrUpdate(myPlanDto);
                    // Posts the new id on the default EventBus under "plan_add".
                    EventBus.getDefault().post(new MessageEvent("plan_add", newPlanId));
                }
            }
        });
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        planSaveDao = new PlanSaveDao();
        planAdapter = new PlanHistoryAdapter();
        historyList.setLayoutManager(new LinearLayoutManager(this));
        new FirebaseUtils(mContext).doLogEvent("page_plan_history");
        recyclerAdapter = new LRecyclerViewAdapter(planAdapter);
        historyList.setAdapter(recyclerAdapter);
        // Load-more only fetches when the last page was full; a short or failed page sets the
        // footer to no more.
        historyList.setOnLoadMoreListener(() -> {
            if (pageSize < 30) {
                historyList.setNoMore(true);
            } else {
                loadHistoryPlans();
            }
        });
        // Pull-to-refresh restores the first-page state so the success callback clears the list
        // before adding rows.
        historyList.setOnRefreshListener(() -> {
            pageOffset = 0;
            pageSize = 30;
            loadHistoryPlans();
        });
        planAdapter.setClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(int viewId, int pos) {
                switch (viewId) {
                    case R.id.card_text:
                        // If the plan already exists locally, the user sees a warning that a
                        // matching plan is running; otherwise the user sees an ordinary
                        // confirmation. Both paths restart the plan on confirm.
                        if (planSaveDao.findData(planAdapter.getItem2(pos).getPlanid()) != null || planSaveDao.hasThisPlan(planAdapter.getItem2(pos).getPlanid())) {
                            DialogHelper.showEasyDialog(HistoryPlanActivity.this, getString(R.string.you_have_same_plan_now), (dialog, which) -> {
                                restartPlan(pos);
                                dialog.dismiss();
                            });
                        } else {
                            DialogHelper.showEasyDialog(HistoryPlanActivity.this, getString(R.string.are_you_sure_restart_this_history_plan), (dialog, which) -> {
                                restartPlan(pos);
                            });
                        }
                        break;
                    case R.id.delete_history:
                        // Deleting needs confirmation; the server call only starts from the
                        // dialog's positive callback.
                        DialogHelper.showEasyDialog(HistoryPlanActivity.this, getString(R.string.are_you_sure_delete_this_history_plan), (dialog, which) -> {
                            deletePlan3(pos);
                        });
                        break;
                }
            }
        });
        // Tapping the row outside its buttons opens MyPlanUpActivity with the history flag set to
        // true and the row's plan.
        recyclerAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                MyPlanUpActivity.startWithHistory(HistoryPlanActivity.this, true, planAdapter.getItem2(pos));
            }
        });
        loadHistoryPlans();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This request and result code pair triggers a reload from the first page, which the
        // refresh state reset makes possible.
        if (requestCode == 1060 && resultCode == 2) {
            pageOffset = 0;
            pageSize = 30;
            loadHistoryPlans();
        }
    }

    /**
     * Inner class, so rows can use the activity's getString, truncateTitle, formatPercent and
     * countCompletedDays directly.
     */
    public class PlanHistoryAdapter extends BaseAdapter<MyPlanDto> {
        public LayoutInflater inflater;
        public OnViewClickListener clickListener;
        public Drawable coinDrawable;

        public PlanHistoryAdapter() {
            context = HistoryPlanActivity.this;
            inflater = LayoutInflater.from(HistoryPlanActivity.this);
            // Bounds are set once here because setCompoundDrawables draws nothing for a drawable
            // without bounds.
            coinDrawable = ContextCompat.getDrawable(context, R.drawable.plan_coin);
            coinDrawable.setBounds(0, 0, coinDrawable.getIntrinsicWidth(), coinDrawable.getIntrinsicHeight());
        }


        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_plan_history, parent, false);
            return new ViewHolder(view);
        }

        /**
         * Must be set before rows are clicked, since both row buttons call clickListener without a
         * null check.
         */
        public void setClickListener(OnViewClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder1, @SuppressLint("RecyclerView") int pos) {
            ViewHolder holder = (ViewHolder) holder1;
            MyPlanDto myPlanDto = data.get(pos);
            holder.planTitle.setText(HistoryPlanActivity.this.truncateTitle(myPlanDto.getName()));
            // A plan with deposit 1 shows the coin icon beside its title and hides its delete
            // button; any other value clears the icon and shows delete.
            if (data.get(pos).getDeposit() == 1) {
                holder.planTitle.setCompoundDrawables(null, null, coinDrawable, null); // Set right drawable
                holder.deleteHistory.setVisibility(View.GONE);
            } else {
                holder.planTitle.setCompoundDrawables(null, null, null, null); // Set no drawable
                holder.deleteHistory.setVisibility(View.VISIBLE);
            }
            // The end date is start plus (days - 1) whole days, so a 7-day plan starting on the
            // 1st shows 1st to 7th.
            holder.planHistoryTime.setText(String.format("%s%s-%s", getString(R.string.time_day), DateStampUtils.formatUnixTime2(myPlanDto.getStartTime()), DateStampUtils.formatUnixTime2(myPlanDto.getStartTime() + (myPlanDto.getDays() - 1) * (24 * 60 * 60 * 1000L))));
            // The percentage uses the number of record entries, not only completed ones, against
            // the plan's day count: 3 records in a 10-day plan shows "30%".
            holder.planPercent.setText(HistoryPlanActivity.this.formatPercent(myPlanDto.getDays(), myPlanDto.getRecords().keySet().size()));
            holder.planCard.setText(getString(R.string.all_plan_card_day, myPlanDto.getRecords().keySet().size()));
            // The completed-day count is appended only when at least one record has F equal to 1.
            if (HistoryPlanActivity.this.countCompletedDays(myPlanDto.getRecords()) > 0) {
                holder.planCard.append(" " + getString(R.string.all_plan_card_patch, HistoryPlanActivity.this.countCompletedDays(myPlanDto.getRecords())));
            }
            holder.cardText.setText(HistoryPlanActivity.this.getString(R.string.restart));
            holder.planTitle.setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            holder.planHistoryTime.setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
            holder.planPercent.setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light));
            holder.planCard.setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light));
            // In the light theme, the text color and background come from names built from the
            // stored style color and looked up at runtime.
            holder.cardText.setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.bible_color_dark : UIUtils.getColorId(context, "bible_color_" + PersonPre.getStyleColor())));
            holder.cardText.setBackgroundResource(PersonPre.getDark() ? R.drawable.circle_button_empty_dark : UIUtils.getResId(context, "circle_button_empty_" + PersonPre.getStyleColor()));
            holder.centerLine.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
            // Both buttons forward a fixed view id and the position captured at bind time, so
            // initWidget's switch can tell delete from restart.
            holder.deleteHistory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onViewClick(R.id.delete_history, pos);
                }
            });
            holder.cardText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onViewClick(R.id.card_text, pos);
                }
            });
            // Card background and delete text color follow the same dark/light preference as the
            // other views.
            holder.allBack.setCardBackgroundColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.dark_default_color : R.color.white));
            holder.deleteHistory.setTextColor(ContextCompat.getColor(context, !PersonPre.getDark() ? R.color.text_gray_light : R.color.text_gray_dark));
        }


        /**
         * The view fields are filled by xUtils injection in the constructor, matching the ids in
         * item_plan_history.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            @ViewInject(R.id.all_back)
            public CardView allBack;
            @ViewInject(R.id.plan_title)
            public TextView planTitle;
            @ViewInject(R.id.plan_card)
            public TextView planCard;
            @ViewInject(R.id.plan_percent)
            public TextView planPercent;
            @ViewInject(R.id.card_text)
            public TextView cardText;
            @ViewInject(R.id.plan_history_time)
            public TextView planHistoryTime;
            @ViewInject(R.id.delete_history)
            public TextView deleteHistory;
            @ViewInject(R.id.center_line)
            public View centerLine;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                x.view().inject(this, itemView);
            }
        }
    }
}
