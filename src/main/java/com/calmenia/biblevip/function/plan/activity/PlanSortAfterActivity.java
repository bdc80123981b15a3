/*
 * Shows a paged list of plans in one of two modes chosen by the launch extras. In category mode
 * (sort set) it queries the grouped plan endpoint and shows a bar with two sort popups. In key
 * mode (sort left at -1) it queries the user plan endpoint with a key and a from/to range, and the
 * sort bar is hidden. Both modes share offset and pageSize as the paging cursor: a refresh or a
 * sort change resets them to 0 and 30, and each successful response moves offset forward and
 * stores the size of the page received in pageSize. Load-more stops once a page shorter than 30
 * has arrived, and tapping a row opens that plan for result.
 */
package com.calmenia.biblevip.function.plan.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.jdsjlzx.ItemDecoration.DividerDecoration;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.function.plan.adapter.PlanSquareAdapter;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.view.CommonFunctionPop;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.resp.PlanSquareResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_sort_plan)
@SuppressLint("NonConstantResourceId")
public class PlanSortAfterActivity extends BaseBibleActivity  {

    @ViewInject(R.id.sort_title)
    public TextView sortTitle;
    @ViewInject(R.id.no_plan_in)
    public LinearLayout noPlanLayout;
    @ViewInject(R.id.sort_container)
    public LinearLayout sortContainer;
    @ViewInject(R.id.plan_list)
    public LRecyclerView planList;
    @ViewInject(R.id.sort_time)
    public TextView sortTimeView;
    @ViewInject(R.id.sort_use_time)
    public TextView sortUseTimeView;

    public PlanSquareAdapter planAdapter;
    public LRecyclerViewAdapter recyclerAdapter;

    public CommonFunctionPop sortTimePop;
    public CommonFunctionPop sortUseTimePop;
    public Drawable selectedDrawable;
    public Drawable unselectedDrawable;

    public String sortName;
    /**
     * Number of items already loaded; it is sent as the start index of the next request.
     */
    public int offset = 0;
    /**
     * Holds both the page size requested and the size of the last page received, which is how
     * load-more detects the end of the list.
     */
    public int pageSize = 30;
    /**
     * -1 selects key mode in loadPlans; any other value is the category id sent to the grouped
     * endpoint.
     */
    public int sort = -1;
    public String planKey;
    public int from;
    public int to;
    /**
     * Read from the launch extras in initWidget, where an incoming 1 is stored as 2.
     */
    public int sortMode = 0;//默认排序方式
    /**
     * Position picked in the time popup: 0 is default order, and 1 and 2 are the next two entries
     * in that popup's list. The value is sent to the grouped endpoint.
     */
    public int sortTimeMode = 0;
    public int sortUseTimeMode = 0;

    public static String sortNameExtra = "extraSortName";
    public static String sortModeExtra = "extraSortMode";
    public static String keyExtra = "extraKey";
    public static String fromExtra = "extraFrom";
    public static String toExtra = "extraTo";
    public static String sortExtra = "extraSort";


    /**
     * Opens the screen in category mode, with sortName used as the title.
     */
    public static void startBySort(Context context, int sort,String sortName){
        Intent intent = new Intent(context, PlanSortAfterActivity.class);
        intent.putExtra(sortExtra,sort);
        intent.putExtra(sortNameExtra,sortName);
        context.startActivity(intent);
    }
    /**
     * 按 key 及起止范围查看计划
     */
    public static void startByKey(Context context, String key, int from, int to, int sortMode){
        // No sort extra is put here, so initWidget reads sort as -1 and the screen runs in key
        // mode.
        Intent intent = new Intent(context, PlanSortAfterActivity.class);
        intent.putExtra(keyExtra,key);
        intent.putExtra(toExtra,to);
        intent.putExtra(fromExtra,from);
        intent.putExtra(sortModeExtra,sortMode);
        context.startActivity(intent);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        // Missing extras fall back to -1 (sort, from, to) or 0 (sortMode).
        sort = getIntent().getIntExtra(sortExtra,-1);
        from = getIntent().getIntExtra(fromExtra,-1);
        to = getIntent().getIntExtra(toExtra,-1);
        sortMode = getIntent().getIntExtra(sortModeExtra,0);
        // Only the value 1 is remapped; every other sortMode is kept as passed.
        if(sortMode == 1){
            sortMode = 2;
        }
        planKey = getIntent().getStringExtra(keyExtra);
        sortName = getIntent().getStringExtra(sortNameExtra);
        planAdapter = new PlanSquareAdapter(this);
        recyclerAdapter = new LRecyclerViewAdapter(planAdapter);

        planList.setLayoutManager(new LinearLayoutManager(this));
        planList.setAdapter(recyclerAdapter);
        int lineId = PersonPre.getDark()?R.color.line_dark:R.color.line_gray;
        DividerDecoration divider = new DividerDecoration.Builder(this)
                .setHeight(R.dimen.line_width)
                .setColorResource(lineId)
                .build();

        planList.addItemDecoration(divider);

        //添加下拉刷新监听器
        planList.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Restarts from the first page. pageSize goes back to 30 so the full-page test in
                // load-more passes again.
                offset = 0;
                pageSize = 30;
                loadPlans();
            }
        });

        //添加上拉加载更多监听器
        planList.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A page shorter than 30, or 0 after a failed request, means no more data. For
                // example, pages of 30 then 12 leave pageSize at 12, so the next load-more marks
                // the list as ended.
                if(pageSize < 30){
                    planList.setNoMore(true);
                    return;
                }
                loadPlans();
            }
        });
        recyclerAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tapped position is passed straight to getItem2. The plan id and its count
                // are handed to the detail screen.
                OtherPlanActivity.launchForResult(PlanSortAfterActivity.this,planAdapter.getItem2(position).getPlanid(),planAdapter.getItem2(position).getuCount());
            }
        });


        // Key mode shows a generic results title, and category mode shows the name passed at
        // launch.
        if(sort ==-1){
            sortTitle.setText(getString(R.string.sort_result));
        }else {
            sortTitle.setText(sortName);
        }
        selectedDrawable = ContextCompat.getDrawable(this, PersonPre.getDark() ?R.drawable.open_select_dark :R.drawable.open_select_light);
        unselectedDrawable = ContextCompat.getDrawable(this, !PersonPre.getDark() ?R.drawable.open_select_light :R.drawable.open_select_dark);
        // setCompoundDrawables draws with the bounds already set on the drawable, so the bounds
        // must be set before the drawables are attached.
        selectedDrawable.setBounds(0, 0, selectedDrawable.getMinimumWidth(), selectedDrawable.getMinimumHeight());//需要设置
        unselectedDrawable.setBounds(0, 0, unselectedDrawable.getMinimumWidth(), unselectedDrawable.getMinimumHeight());//需要设置

        // No arrow is shown until a non-default order is picked in a popup.
        sortTimeView.setCompoundDrawables(null,null,null,null);
        sortUseTimeView.setCompoundDrawables(null,null,null,null);
        // The first page is requested with both sort modes at 0.
        loadPlans();
        initSortPops();
   }

    /**
     * Builds the two sort popups. Each selection stores the chosen position, updates the arrow on
     * its label, resets paging to the first page, reloads and dismisses the popup.
     */
    public final void initSortPops() {
        List<String> sorts = new ArrayList<>();
        sorts.add(getString(R.string.default_sort));
        sorts.add(getString(R.string.sort_in_time));
        sorts.add(getString(R.string.reverse_in_time));

        sortTimePop = new CommonFunctionPop(this, sorts);
        sortTimePop.setSelectPosition(sortTimeMode);
        sortTimePop.setItemClickListener(new CommonFunctionPop.BottomItemClickListener() {
            @Override
            public void itemClick(int position) {
                sortTimeMode = position;
                if(sortTimeMode==0){
                    sortTimeView.setCompoundDrawables(null,null,null,null);
                }else {
                    // The selected state marks position 1 against position 2, so the arrow
                    // drawable can show a different state for each direction.
                    sortTimeView.setCompoundDrawables(null,null,selectedDrawable,null);
                    sortTimeView.setSelected(sortTimeMode==1);
                }
                offset = 0;
                pageSize = 30;
                loadPlans();
                sortTimePop.dismiss();
            }
        });


        // A new list is needed because the first one is now held by sortTimePop.
        sorts = new ArrayList<>();
        sorts.add(getString(R.string.default_sort));
        sorts.add(getString(R.string.sort_in_use));
        sorts.add(getString(R.string.reverse_in_use));
        sortUseTimePop = new CommonFunctionPop(this, sorts);
        sortUseTimePop.setSelectPosition(sortUseTimeMode);
        sortUseTimePop.setItemClickListener(new CommonFunctionPop.BottomItemClickListener() {
            @Override
            public void itemClick(int position) {
                sortUseTimeMode = position;
                if(sortUseTimeMode==0){
                    sortUseTimeView.setCompoundDrawables(null,null,null,null);
                }else {
                    // Here the selected state marks position 2 rather than 1.
                    sortUseTimeView.setCompoundDrawables(null,null,unselectedDrawable,null);
                    sortUseTimeView.setSelected(sortUseTimeMode==2);
                }
                offset = 0;
                pageSize = 30;
                loadPlans();
                sortUseTimePop.dismiss();
            }
        });
    }

    /**
     * Routes to the endpoint that matches the mode. The sort bar is visible only in category mode.
     */
    public final void loadPlans() {
        if(sort == -1){
            sortContainer.setVisibility(View.GONE);
            loadUserPlans();
        }else {
            sortContainer.setVisibility(View.VISIBLE);
            loadGroupPlans();
        }

    }

    public final void loadGroupPlans() {
        // Sends language, category, both sort modes and the paging cursor.
        UserHttpHelper.getInstace(this).getPlanSquareGroup(LanguageUtil.getNowIso(PersonPre.getSystemLanguage()), sort,sortTimeMode,sortUseTimeMode, offset, pageSize, new BaseHttpCallBack<PlanSquareResponse>(PlanSquareResponse.class, this) {
            @Override
            public void onResultSuccess(Object id, PlanSquareResponse obj) {
                if (obj.getData() != null ) {
                    // offset 0 means a first page after a start, refresh or sort change, so the
                    // old rows are replaced rather than appended.
                    if(offset == 0){
                        planAdapter.clear();
                    }
                    // Example: with offset 30, a page of 30 sets pageSize to 30 and offset to 60,
                    // while a page of 8 sets offset to 38 and ends paging.
                    pageSize = obj.getData().size();
                    offset += pageSize;
                    planAdapter.addAllItems(obj.getData());
                }
                recyclerAdapter.notifyDataSetChanged();
                // Ends the list's refresh or load-more indicator whether or not data arrived.
                planList.refreshComplete(0);
                // The empty view depends on the rows held by the adapter, not on the size of this
                // page.
                if (planAdapter.isEmpty2()) {
                    noPlanLayout.setVisibility(View.VISIBLE);
                } else {
                    noPlanLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onResultFail(Object id, PlanSquareResponse obj) {
                super.onResultFail(id, obj);
                // Keeps the current rows and offset, but the zero pageSize makes the next
                // load-more stop.
                pageSize = 0;
                recyclerAdapter.notifyDataSetChanged();
                planList.refreshComplete(0);
                if (planAdapter.isEmpty2()) {
                    noPlanLayout.setVisibility(View.VISIBLE);
                } else {
                    noPlanLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                pageSize = 0;
                recyclerAdapter.notifyDataSetChanged();
                planList.refreshComplete(0);
                if (planAdapter.isEmpty2()) {
                    noPlanLayout.setVisibility(View.VISIBLE);
                } else {
                    noPlanLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    public final void loadUserPlans() {
       // Sends the user's id and token, language, -1, the key and the from/to range with the
       // shared paging cursor. The handling matches loadGroupPlans, except that rows are added
       // before pageSize is updated.
       UserHttpHelper.getInstace(this).getPlanSquare(PersonPre.getUserID(), PersonPre.getUserToken(), LanguageUtil.getNowIso(PersonPre.getSystemLanguage()), -1, planKey,from,to, offset, pageSize, new BaseHttpCallBack<PlanSquareResponse>(PlanSquareResponse.class, this) {
            @Override
            public void onResultSuccess(Object id, PlanSquareResponse obj) {
                if (obj.getData() != null ) {
                    if(offset == 0){
                        planAdapter.clear();
                    }
                    planAdapter.addAllItems(obj.getData());
                    pageSize = obj.getData().size();
                    offset += pageSize;
                }
                recyclerAdapter.notifyDataSetChanged();
                planList.refreshComplete(0);
                if (planAdapter.isEmpty2()) {
                    noPlanLayout.setVisibility(View.VISIBLE);
                } else {
                    noPlanLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onResultFail(Object id, PlanSquareResponse obj) {
                super.onResultFail(id, obj);
               // A failure ends paging in the same way as in loadGroupPlans.
               pageSize = 0;
                recyclerAdapter.notifyDataSetChanged();
                planList.refreshComplete(0);
                if (planAdapter.isEmpty2()) {
                    noPlanLayout.setVisibility(View.VISIBLE);
                } else {
                    noPlanLayout.setVisibility(View.GONE);

                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                pageSize = 0;
                recyclerAdapter.notifyDataSetChanged();
                planList.refreshComplete(0);
                if (planAdapter.isEmpty2()) {
                    noPlanLayout.setVisibility(View.VISIBLE);
                } else {
                    noPlanLayout.setVisibility(View.GONE);
                }
            }
        });
    }



    @Event({R.id.activity_back,R.id.sort_use_time,R.id.sort_time})
    private void onClick(View view) {
        // The sort labels open their popups at the bottom of the screen, and the back control
        // closes the activity.
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.sort_time:
                sortTimePop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.sort_use_time:
                sortUseTimePop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                break;
            default:break;
        }
    }

}
