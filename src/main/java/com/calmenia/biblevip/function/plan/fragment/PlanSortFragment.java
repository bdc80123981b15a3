/*
 * Shows plan categories as a vertical list of group rows, each holding a horizontal list of that
 * group's plans. loadSortGroups fetches a flat list of plans, buckets them by group id, sorts the
 * plans inside each group and then the groups, and hands the result to SortAdapter. SortAdapter
 * binds each row and builds a SortInAdapter for its nested list; tapping a plan opens
 * OtherPlanActivity and tapping the show-all text opens PlanSortAfterActivity for that group. Only
 * pull-to-refresh reloads the data.
 */
package com.calmenia.biblevip.function.plan.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseAdapter;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.function.plan.activity.OtherPlanActivity;
import com.calmenia.biblevip.function.plan.activity.PlanSortAfterActivity;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.PlanSortBaseDto;
import com.calmenia.httplib.dto.PlanSortDto;
import com.calmenia.httplib.resp.PlanSortResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 分类
 */
@ContentView(R.layout.fragment_sort_plan)
public class PlanSortFragment extends BaseFragment {

    @ViewInject(R.id.sort_list)
    private LRecyclerView sortList;

    private SortAdapter sortAdapter;
    private LRecyclerViewAdapter wrapperAdapter;
    private Gson gson;

    /**
     * 适配器
     */
    public class SortAdapter extends BaseAdapter<PlanSortBaseDto>{

        LayoutInflater inflater;

        /**
         * Created in initWidget, when the fragment already has a context for the inflater.
         */
        public SortAdapter() {
            context = getContext();
            inflater = LayoutInflater.from(getContext());
        }

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_plan_sort, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder vhRoot, int position) {
            ViewHolder holder = (ViewHolder)vhRoot;

            final PlanSortBaseDto item = data.get(position);

            // Colors and backgrounds are set on every bind because rows are recycled and the
            // dark-mode setting is read fresh each time.
            holder.titleView.setTextColor(ContextCompat.getColor(context, PersonPre.getDark()
                    ? R.color.main_text_dark : R.color.main_text_light));
            holder.showAllView.setTextColor(ContextCompat.getColor(context, PersonPre.getDark()
                    ? R.color.text_gray_dark : R.color.text_gray_light));
            holder.itemBack.setBackgroundResource(PersonPre.getDark() ?
                    R.drawable.common_item_back_dark : R.drawable.common_item_back_light);
            holder.bottomBack.setBackgroundResource(PersonPre.getDark() ?
                    R.drawable.back_gray_dark : R.drawable.back_gray_light);
            //设置标题
            holder.titleView.setText(item.getGtitle());
            //设置嵌套
            final SortInAdapter sortInner = new SortInAdapter(holder.themeList);
            // A new inner adapter and layout manager are attached on each bind, so a recycled row
            // never keeps the previous group's plans. With nested scrolling off, the horizontal
            // list takes no part in nested scrolling with the vertical outer list.
            holder.themeList.setNestedScrollingEnabled(false);
            holder.themeList.setLayoutManager(new LinearLayoutManager(context,
                    LinearLayoutManager.HORIZONTAL,false));
            holder.themeList.setAdapter(sortInner);
            sortInner.setData(item.getDataList());
            // position is within the inner list, so it indexes the same group list that was given
            // to setData.
            sortInner.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
                @Override
                public void onItemChildClick(ViewGroup viewGroup, View view, int position) {
                    OtherPlanActivity.launch(context, item.getDataList().get(position).getPlanid(),
                            item.getDataList().get(position).getUcount());
                }
            });
            holder.showAllView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the full list for this group, identified by its gid and titled with
                    // its group title.
                    PlanSortAfterActivity.startBySort(getContext(),
                            item.getGid(),item.getGtitle());
                }
            });
        }

        /**
         * 主列表ViewHolder
         */
        public class ViewHolder extends RecyclerView.ViewHolder{

            @ViewInject(R.id.sort_name)
            TextView titleView;

            @ViewInject(R.id.show_all)
            TextView showAllView;

            @ViewInject(R.id.theme_list)
            RecyclerView themeList;

            @ViewInject(R.id.item_back)
            LinearLayout itemBack;

            @ViewInject(R.id.bottom_back)
            View bottomBack;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                x.view().inject(this,itemView);
            }
        }
    }

    /**
     * 嵌套列表适配器
     */
    public class SortInAdapter extends BGARecyclerViewAdapter<PlanSortDto>{

        /**
         * The RecyclerView goes to the BGA base class together with the layout of one plan card.
         */
        public SortInAdapter(RecyclerView view) {
            super(view,R.layout.item_plan_sort_int);
        }

        @Override
        public void setItemChildListener(BGAViewHolderHelper helper, int position) {
            super.setItemChildListener(helper, position);
            // Registers sort_in_all as the child view whose clicks reach the listener set in
            // onBindItemViewHolder.
            helper.setItemChildClickListener(R.id.sort_in_all);
        }

        @Override
        public void fillData(BGAViewHolderHelper helper, int position, PlanSortDto model) {
            TextView title = helper.getTextView(R.id.sort_in_title);
            ImageView imageView = helper.getImageView(R.id.sort_in_img);
            TextView time = helper.getTextView(R.id.sort_in_time);

            title.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ?
                    R.color.main_text_dark : R.color.main_text_light));
            // The day count stays white in both themes, unlike the title.
            time.setTextColor(ContextCompat.getColor(mContext, R.color.white));

            // Loads the cover with corner radius 5 and passes the same theme default image for
            // both placeholder arguments.
            GlideHelper.showCornerImg(model.getCover(),5,imageView,
                    PersonPre.getDark() ? R.mipmap.plan_img_default_dark :
                            R.mipmap.plan_img_default_light,
                    PersonPre.getDark() ? R.mipmap.plan_img_default_dark :
                            R.mipmap.plan_img_default_light);
            title.setText(model.getName());
            // day_num_text is a format string filled with the plan's day count.
            time.setText(getString(R.string.day_num_text,model.getDays()));
        }
    }

    @Override
    public void initWidget(View root) {
        super.initWidget(root);
        sortAdapter = new SortAdapter();
        gson = new Gson();

        wrapperAdapter = new LRecyclerViewAdapter(sortAdapter);
        sortList.setLayoutManager(new LinearLayoutManager(getContext()));
        sortList.setAdapter(wrapperAdapter);

        // All groups arrive in one response, so only refresh is offered.
        sortList.setLoadMoreEnabled(false);
        sortList.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadSortGroups();
            }
        });

        loadSortGroups();
    }

    /**
     * 获取分组数据
     */
    private void loadSortGroups(){
        UserHttpHelper.getInstace(getContext()).findPlanGroup(
                LanguageUtil.getNowIso(PersonPre.getSystemLanguage()),
                new BaseHttpCallBack<PlanSortResponse>(PlanSortResponse.class,getContext()){
                    @Override
                    public void onStarted() {
                        setShowProgress(false);// 不显示弹框
                        super.onStarted();
                    }

                    @Override
                    public void onFinished() {
                        super.onFinished();
                        // Ends the refresh header after success and failure alike.
                        sortList.refreshComplete(0);
                    }

                    @Override
                    public void onResultSuccess(Object msg, PlanSortResponse resp) {
                        List<PlanSortBaseDto> list = new ArrayList<>();
                        Map<Integer, List<PlanSortDto>> map = new HashMap<>();
                        // Buckets the flat response by gid, keeping response order within each
                        // bucket. Example: plans A (gid 2), B (gid 1), C (gid 2) give {2: [A, C],
                        // 1: [B]}.
                        for (PlanSortDto dto : resp.getData()){
                            List<PlanSortDto> temp = new ArrayList<>();
                            if (map.containsKey(dto.getGid())){
                                temp.addAll(map.get(dto.getGid()));
                            }
                            temp.add(dto);
                            map.put(dto.getGid(),temp);
                        }
                        // Each group takes its gid, sort value and title from its first plan, so
                        // plans sharing a gid are expected to carry the same group fields.
                        for (int i : map.keySet()){
                            PlanSortBaseDto base = new PlanSortBaseDto();
                            base.setGid(i);
                            base.setGsort(map.get(i).get(0).getGsorts());
                            base.setGtitle(map.get(i).get(0).getGtitle());
                            List<PlanSortDto> temp = new ArrayList<>(map.get(i));
                            // Plans inside a group are ordered by PlanSortDto's own comparison.
                            Collections.sort(temp);
                            base.setDataList(temp);
                            list.add(base);
                        }
                        // HashMap key order is not defined, so the groups are sorted by
                        // PlanSortBaseDto's own comparison to give the rows a fixed order.
                        Collections.sort(list);
                        // Replaces the whole list, so a refresh never duplicates groups.
                        sortAdapter.replaceData(list);
                        wrapperAdapter.notifyDataSetChanged();
                        sortList.refreshComplete(0);
                    }
                });
    }

}
