/*
 * Fetches every plan for the current language in one request, groups the plans into sections by
 * group id, and shows each section as a row with its own horizontal list of plan cards. loadGroups
 * feeds the grouped and sorted sections to SortAdapter. SortAdapter builds a SortInAdapter for
 * each row it binds, and that inner adapter draws the plan cards. Tapping a card opens that plan,
 * and the show-all text opens the whole group. The list has no paging, and pull-to-refresh simply
 * repeats the full request.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.fragment;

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

@ContentView(R.layout.fragment_sort_plan)
public class PlanSortGroupFragment extends BaseFragment  {

    @ViewInject(R.id.sort_list)
    public LRecyclerView sortList;

    /**
     * Outer adapter with one row per group; it is wrapped by wrapperAdapter so LRecyclerView can
     * add its header and footer.
     */
    public SortAdapter sortAdapter;

    public LRecyclerViewAdapter wrapperAdapter;

    public Gson gson;

    @Override
    public void initWidget(View view) {
        super.initWidget(view);
        sortAdapter = new SortAdapter();
        gson = new Gson();
        wrapperAdapter = new LRecyclerViewAdapter(sortAdapter);
        sortList.setLayoutManager(new LinearLayoutManager(getContext()));
        sortList.setAdapter(wrapperAdapter);
        // The whole result arrives in one response, so only pull-to-refresh is enabled.
        sortList.setLoadMoreEnabled(false);

        sortList.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadGroups();
            }
        });

        // The first load is called directly rather than through the refresh listener.
        loadGroups();

    }

    public final void loadGroups() {
        UserHttpHelper.getInstace(getContext()).findPlanGroup(LanguageUtil.getNowIso(PersonPre.getSystemLanguage()),
                new BaseHttpCallBack<PlanSortResponse>(PlanSortResponse.class, getContext()) {

                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onFinished() {
                        super.onFinished();
                        // Runs after success and failure alike, so the refresh header always stops.
                        sortList.refreshComplete(0);
                    }

                    @Override
                    public void onResultSuccess(Object data, PlanSortResponse response) {
                        List<PlanSortBaseDto> allDta = new ArrayList<>();
                        Map<Integer, List<PlanSortDto>> allSortMap = new HashMap<>();
                        // group the plans by their group id
                        for (PlanSortDto dto : response.getData()) {
                            List<PlanSortDto> tempList = new ArrayList<>();
                            if (allSortMap.containsKey(dto.getGid())) {
                                tempList.addAll(allSortMap.get(dto.getGid()));
                            }
                            tempList.add(dto);
                            allSortMap.put(dto.getGid(), tempList);
                        }

                        // HashMap key order is arbitrary, so the display order comes only from the
                        // sort on allDta further down.
                        for (Integer sort : allSortMap.keySet()) {
                            PlanSortBaseDto dto = new PlanSortBaseDto();
                            dto.setGid(sort);
                            // The group's sort value and title are taken from its first plan in
                            // response order, A in the example above.
                            dto.setGsort(allSortMap.get(sort).get(0).getGsorts());
                            dto.setGtitle(allSortMap.get(sort).get(0).getGtitle());
                            // Inside this loop, sortList is this local list and hides the
                            // LRecyclerView field. The field is used again after the loop.
                            List<PlanSortDto> sortList = new ArrayList<>(allSortMap.get(sort));
                            // Plans within a group are ordered by PlanSortDto's own natural
                            // ordering.
                            Collections.sort(sortList);
                            dto.setDataList(sortList);
                            allDta.add(dto);
                        }
                        // Sections are ordered by PlanSortBaseDto's natural ordering.
                        Collections.sort(allDta);
                        sortAdapter.replaceData(allDta);
                        wrapperAdapter.notifyDataSetChanged();
                        sortList.refreshComplete(0);

                    }
                });
    }

    /**
     * Adapter for the group rows. Each row shows a title, a show-all link and a nested horizontal
     * list of that group's plans.
     */
    public class SortAdapter extends BaseAdapter<PlanSortBaseDto> {

        public LayoutInflater inflater;

        public SortAdapter() {
            // Takes the fragment's context when the adapter is built, so it must be built while
            // the fragment is attached, as it is in initWidget. Binding later uses this context to
            // resolve colors.
            context = PlanSortGroupFragment.this.getContext();
            inflater = LayoutInflater.from(PlanSortGroupFragment.this.getContext());
        }

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View root = inflater.inflate(R.layout.item_plan_sort, parent, false);
            ViewHolder viewHolder = new ViewHolder(root);
            return viewHolder;
        }

        @Override
        public void onBindItemViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ViewHolder viewHolder = (ViewHolder) holder;
            final PlanSortBaseDto item = data.get(position);
            // Colors and backgrounds are set again on every bind, so recycled rows pick up the
            // current dark-mode setting.
            viewHolder.sortName.setTextColor(ContextCompat.getColor(context, PersonPre.getDark()?R.color.main_text_dark:R.color.main_text_light));
            viewHolder.showAll.setTextColor(ContextCompat.getColor(context, PersonPre.getDark()?R.color.text_gray_dark:R.color.text_gray_light));
            viewHolder.itemBack.setBackgroundResource(PersonPre.getDark()? R.drawable.common_item_back_dark :R.drawable.common_item_back_light);
            viewHolder.bottomBack.setBackgroundResource(PersonPre.getDark()?R.drawable.back_gray_dark:R.drawable.back_gray_light);
            viewHolder.sortName.setText(item.getGtitle());
            // A new inner adapter is created on every bind, so a recycled row never keeps the
            // previous group's cards or click listener.
            SortInAdapter sortInAdapter = new SortInAdapter(viewHolder.themeList);
            // Keeps the horizontal inner list from taking part in the outer list's nested
            // scrolling.
            viewHolder.themeList.setNestedScrollingEnabled(false);
            viewHolder.themeList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            viewHolder.themeList.setAdapter(sortInAdapter);
            sortInAdapter.setData(item.getDataList());
            sortInAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
                @Override
                public void onItemChildClick(ViewGroup viewGroup, View view, int i) {
                    // Index i is a position in the inner adapter, which was given
                    // item.getDataList(), so it indexes that same list.
                    OtherPlanActivity.launchWithType(PlanSortGroupFragment.this.getHostActivity(), item.getDataList().get(i).getPlanid(),
                            item.getDataList().get(i).getUcount(), "1");
                }
            });

            viewHolder.showAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the full listing for this group, passing its gid and title.
                    PlanSortAfterActivity.startBySort(PlanSortGroupFragment.this.getContext(), item.getGid(), item.getGtitle());
                }
            });
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            @ViewInject(R.id.sort_name)
            public TextView sortName;

            @ViewInject(R.id.show_all)
            public TextView showAll;

            @ViewInject(R.id.theme_list)
            public RecyclerView themeList;

            @ViewInject(R.id.item_back)
            public LinearLayout itemBack;

            @ViewInject(R.id.bottom_back)
            public View bottomBack;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                // Must run before any field is read, because the fields stay null until injection
                // binds them to views inside itemView.
                x.view().inject(this, itemView);
            }
        }
    }

    /**
     * Draws one plan card inside a group row, with a cover image, a name and a day count.
     */
    public class SortInAdapter extends BGARecyclerViewAdapter<PlanSortDto> {

        public SortInAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_plan_sort_int);
        }

        @Override
        public void setItemChildListener(BGAViewHolderHelper helper, int viewType) {
            super.setItemChildListener(helper, viewType);
            // Registers the sort_in_all view as a clickable child, which is what makes the row's
            // onItemChildClick fire.
            helper.setItemChildClickListener(R.id.sort_in_all);
        }

        @Override
        public void fillData(BGAViewHolderHelper helper, int position, PlanSortDto model) {
            TextView title = helper.getTextView(R.id.sort_in_title);
            ImageView image = helper.getImageView(R.id.sort_in_img);
            TextView time = helper.getTextView(R.id.sort_in_time);
            title.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark()?R.color.main_text_dark:R.color.main_text_light));

            // The day-count text stays white in both themes, unlike the title.
            time.setTextColor(ContextCompat.getColor(mContext, R.color.white));

            // Cover image with corner radius 5. The default image is passed for both image slots
            // the helper takes.
            GlideHelper.showCornerImg(model.getCover(), 5, image, R.mipmap.plan_img_default_light, R.mipmap.plan_img_default_light);
            title.setText(model.getName());
            // The day count is formatted with the day_num_text string resource.
            time.setText(PlanSortGroupFragment.this.getString(R.string.day_num_text, model.getDays()));
        }
    }


}
