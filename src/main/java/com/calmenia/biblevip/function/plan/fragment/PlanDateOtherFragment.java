/*
 * Shows one page of a numbered day picker for a plan, listing up to 30 consecutive day numbers in
 * a six-column grid. initWidget reads the page index and the plan's total day count from
 * arguments, builds that page's numbers with buildDayNumbers, and forwards a tapped number to
 * OtherPlanActivity.selectDay. The highlighted cell is decided by comparing each number with the
 * activity's getSelectedIndex, so the activity holds the selection, while setSelectedItem stores a
 * value on this fragment and redraws.
 */
package com.calmenia.biblevip.function.plan.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.function.plan.activity.OtherPlanActivity;
import com.calmenia.biblevip.utils.PersonPre;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_plan_date)
public class PlanDateOtherFragment extends BaseFragment {

    @ViewInject(R.id.date_grid)
    public GridView dateGrid;

    public int pageNum;
    public int selectedItem = -1; // 选中的item的index
    public int totalNum;
    public DateGridAdapter dateAdapter;
    public OtherPlanActivity activity;

    /**
     * Page p covers days 30p + 1 to 30p + 30, cut off at totalNum: with totalNum 45, page 0 gives
     * 1 to 30 and page 1 gives 31 to 45. A page at or past the end yields an empty list.
     */
    public final List<Integer> buildDayNumbers() {
        List<Integer> dataList = new ArrayList<>();
        if ((pageNum + 1) * 30 > totalNum) {
            for (int i = pageNum * 30 + 1; i <= totalNum; i++) {
                dataList.add(i);
            }
        } else {
            for (int i = pageNum * 30 + 1; i <= (pageNum + 1) * 30; i++) {
                dataList.add(i);
            }
        }
        return dataList;
    }

    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
        // Rebinds every visible cell so the highlight follows the activity's current selection.
        dateAdapter.notifyDataSetChanged();
    }

    @Override
    public void initWidget(View view) {
        super.initWidget(view);
        if (getArguments() != null) {
            pageNum = getArguments().getInt("pageNum", 0);
            totalNum = getArguments().getInt("totalNum", 0);
        }
        activity = (OtherPlanActivity) getHostActivity();
        // Six columns give five full rows for a 30-day page.
        dateGrid.setNumColumns(6);
        dateAdapter = new DateGridAdapter();
        dateGrid.setAdapter(dateAdapter);
        dateAdapter.setList(buildDayNumbers());
        dateGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the day number stored at that cell, not the grid position.
                activity.selectDay(dateAdapter.getValue(position));
            }
        });

    }

    public class DateGridAdapter extends BaseListAdapter<Integer> {

        public LayoutInflater inflater;

        public DateGridAdapter() {
            // The adapter takes its context from the enclosing fragment, so it must be created
            // after the fragment is attached.
            mContext = PlanDateOtherFragment.this.getContext();
            inflater = LayoutInflater.from(mContext);
        }

        public class ViewHolder {

            @ViewInject(R.id.date_text)
            public TextView dateText;

            public ViewHolder(View view) {
                x.view().inject(this, view);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_date_grid, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.dateText.setText(String.valueOf(mDataList.get(position)));
            holder.dateText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            // Highlights by day number, the same value passed to selectDay; the ring drawable
            // follows the dark-mode setting.
            if (activity.getSelectedIndex() == mDataList.get(position).intValue()) {
                holder.dateText.setBackgroundResource(PersonPre.getDark() ? R.drawable.circle_button_empty_dark : R.drawable.circle_button_empty_red);
            } else {
                // Reset explicitly because recycled views may still carry a previous highlight.
                holder.dateText.setBackgroundResource(R.color.transparent);
            }

            return convertView;
        }
    }
}
