/*
 * Shows the start page options held by the hosting StartPageSetActivity as a list and lets the
 * user pick one, marking the current pick with a check mark. The page_num argument picks the slot
 * in the activity. When it is 0 the fragment reads and writes the second page data. Any other
 * value uses the start page data. Tapping a row's main_back area stores that row's item back into
 * the same slot and redraws the list. Each row is styled for light or dark mode according to
 * PersonPre.
 */
package com.calmenia.biblevip.home.fragment;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.home.activity.StartPageSetActivity;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.httplib.dto.StartPageSetDto;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 启动页设置
 */
@ContentView(R.layout.fragment_only_recycleview)
public class StartPageFragment extends BaseFragment {

    public StartPageSetAdapter adapter;
    public StartPageSetActivity activity;
    public int pageNum;
    /**
     * The item whose row shows the check mark. It is seeded from the activity in initWidget and
     * replaced on each tap.
     */
    public StartPageSetDto selectedDto;


    @ViewInject(R.id.start_page_select)
    public RecyclerView pageList;

    @Override
    public void initWidget(View parentView) {
        super.initWidget(parentView);
        // The host must be a StartPageSetActivity, or this cast throws.
        activity= (StartPageSetActivity) getHostActivity();
        // Arguments must be set. A missing key gives 0, which selects the second page slot.
        pageNum=getArguments().getInt("page_num",0);
        if (pageNum==0){
            selectedDto=activity.getSecondPageData();
        }else{
            selectedDto=activity.getStartPageData();
        }

        adapter=new StartPageSetAdapter(pageList);
        pageList.setLayoutManager(new LinearLayoutManager(getContext()));
        pageList.setAdapter(adapter);
        adapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View childView, int position) {
                // Writes to the same activity slot that initWidget read, so the fragment and the
                // activity keep the same selection.
                selectedDto=adapter.getItem(position);
                if (pageNum==0){
                    activity.setSecondPageData(selectedDto);
                }else{
                    activity.setStartPageData(selectedDto);
                }
                // Redraws every row, because both the old and the new selected rows must change
                // their check mark visibility.
                adapter.notifyDataSetChanged();
            }
        });
        refreshData();
    }

    /**
     * Reloads the list from the activity. Before initWidget has built the adapter, calling this
     * does nothing.
     */
    public void refreshData(){
        if (adapter != null) {
            adapter.setData(activity.getDtoList());
        }
    }

    public class StartPageSetAdapter extends BGARecyclerViewAdapter<StartPageSetDto>{

        public StartPageSetAdapter(RecyclerView recyclerView){
            super(recyclerView, R.layout.item_start_page);
        }

        @Override
        public void setItemChildListener(BGAViewHolderHelper helper, int position) {
            super.setItemChildListener(helper, position);
            // Only the main_back frame is registered, so only taps on it reach the click listener
            // that changes the selection.
            helper.setItemChildClickListener(R.id.main_back);
        }

        @Override
        public void fillData(BGAViewHolderHelper helper, int position, StartPageSetDto item) {
            TextView textView=helper.getTextView(R.id.title_text);
            TextView nameView=helper.getTextView(R.id.page_name);
            ImageView imageView=helper.getImageView(R.id.page_icon);
            FrameLayout frameLayout=(FrameLayout) helper.getView(R.id.main_back);
            View lineView = helper.getView(R.id.bottom_line);
            View emptyView=helper.getView(R.id.center_empty);
            ImageView selectView=helper.getImageView(R.id.page_select);
            textView.setText(getString(item.getTitleResId()));
            nameView.setText(getString(item.getNameResId()));
            // The icon resource name is the item's icon name plus a theme suffix. For example,
            // icon "abc" in dark mode resolves "abc_dark".
            String end="_light";
            if (PersonPre.getDark()) {
                end="_dark";
            }
            imageView.setImageResource(UIUtils.getResId(mContext, item.getIcon()+end));
            frameLayout.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_item_back_dark : R.drawable.common_item_back_light);
            lineView.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
            nameView.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark()?R.color.main_text_dark : R.color.main_text_light));
            textView.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark()?R.color.text_color_not_dark : R.color.text_color_not_light));
            textView.setBackgroundResource(PersonPre.getDark() ? R.drawable.back_gray_dark : R.drawable.back_gray_light);
            // In light mode the check mark drawable is looked up by name as "hook_" followed by
            // the user's style color.
            selectView.setImageResource(PersonPre.getDark()?R.drawable.hook_dark:UIUtils.getResId(mContext,"hook_"+ PersonPre.getStyleColor()));
            // The title label is hidden when its resolved string is empty.
            if (!TextUtils.isEmpty(getString(item.getTitleResId()))){
                textView.setVisibility(View.VISIBLE);
            }else {
                textView.setVisibility(View.GONE);
            }
            // Type 2 rows always show the spacer. Other rows show it only from position 3 on, when
            // the row has a recommend entry and the row above has none. For example, if rows 0 to
            // 4 have none and row 5 has one, row 5 gets the spacer.
            if (item.getType()== 2){
                    emptyView.setVisibility(View.VISIBLE);
            }else{
                if (position>2&&mData.get(position-1).getRecommendDto()==null&&item.getRecommendDto()!=null){
                    emptyView.setVisibility(View.VISIBLE);
                }
                else {
                    emptyView.setVisibility(View.GONE);
                }
            }
            // The divider is hidden on the last row and at the fixed positions 3 and 7. It is
            // shown everywhere else.
            if (position==mData.size()-1){
                lineView.setVisibility(View.GONE);
            }else{
                if (position==3 || position==7){
                    lineView.setVisibility(View.GONE);
                }else{
                    lineView.setVisibility(View.VISIBLE);
                }
            }
            // The check mark needs matching types. For types 6 to 8, several rows can share a
            // type, so both recommend entries must also exist and have equal ids. Otherwise the
            // mark is hidden.
            if (selectedDto!=null && selectedDto.getType()==item.getType()) {
                if (selectedDto.getType()>5 && selectedDto.getType()<9) {
                    if (selectedDto.getRecommendDto()!=null && item.getRecommendDto()!=null){
                        if (selectedDto.getRecommendDto().getId()==item.getRecommendDto().getId()){
                            selectView.setVisibility(View.VISIBLE);
                        }else{
                            selectView.setVisibility(View.GONE);
                        }
                    }else{
                        selectView.setVisibility(View.GONE);
                    }
                }
                else{
                    if (item.getType()==selectedDto.getType()){
                        selectView.setVisibility(View.VISIBLE);
                    }
                    else{
                        selectView.setVisibility(View.GONE);
                    }
                }
            }
            else{
                selectView.setVisibility(View.GONE);
            }
        }
    }

}
