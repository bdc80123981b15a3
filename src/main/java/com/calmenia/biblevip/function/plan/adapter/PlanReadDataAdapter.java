/*
 * Shows each PlanReadDto of one plan day as a text row with a left mark for read or still to read.
 * setSelectedDay loads the read position per plan and day. The not-started and finished flags
 * override it: noDrawables hides all marks, and otherwise forceFirstDrawable marks every row as
 * read. Each setter calls notifyDataSetChanged so the list rebinds at once.
 */
package com.calmenia.biblevip.function.plan.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.StudyThemeUtils;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.httplib.dto.PlanReadDto;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 计划中读书范围的适配器
 */
public class PlanReadDataAdapter extends BaseListAdapter<PlanReadDto> {
    /**
     * inflater, mContext and the drawables are set by the constructor. Drawables also need bounds
     * for setCompoundDrawables to show them.
     */
    public LayoutInflater inflater;
    public Drawable drawableBefore;
    public Drawable drawableAfter;
    /**
     * Index of the last row counted as read; rows with a higher index use drawableAfter.
     */
    public int pivotIndex;
    public boolean forceFirstDrawable;
    public boolean noDrawables;
    /**
     * Part of the saved-position key, so it must be set before setSelectedDay is called.
     */
    public String planId;

    /**
     * Rows up to the read position saved under "planId_day" show as read (drawableBefore), later
     * rows as still to read (drawableAfter).
     */
    public PlanReadDataAdapter(Context context, int day, String planId) {
        this.mContext = context;
        // planId is assigned before setSelectedDay below; otherwise Java string concatenation
        // would build the key with "null".
        this.planId = planId;
        inflater = LayoutInflater.from(context);
        drawableBefore = ContextCompat.getDrawable(context, PersonPre.getDark() ? R.drawable.home_correct_selected_dark : UIUtils.getResId(context, "home_correct_selected_" + PersonPre.getStyleColor()));
        drawableAfter = ContextCompat.getDrawable(context, PersonPre.getDark() ? R.drawable.home_correct_nodark : R.drawable.home_correct_selected);
        if (drawableBefore != null) {
            drawableBefore.setBounds(0, 0, drawableBefore.getIntrinsicWidth(), drawableBefore.getIntrinsicHeight());
        }
        if (drawableAfter != null) {
            drawableAfter.setBounds(0, 0, drawableAfter.getIntrinsicWidth(), drawableAfter.getIntrinsicHeight());
        }
        setSelectedDay(day);
    }

    public void setSelectedDay(int day) {
        // With pivotIndex 2, rows 0, 1 and 2 show drawableBefore, and row 3 onward shows
        // drawableAfter.
        pivotIndex = PersonPre.getPlanReadPosition(planId + "_" + day);
        notifyDataSetChanged();
    }

    /**
     * A finished day shows every row as read.
     */
    public void setFinished(boolean finished) {
        forceFirstDrawable = finished;
        notifyDataSetChanged();
    }

    public boolean isFinished() {
        return forceFirstDrawable;
    }

    /**
     * A day not started yet shows no marks.
     */
    public void setNotStarted(boolean notStarted) {
        noDrawables = notStarted;
        notifyDataSetChanged();
    }

    /**
     * Only rebinds the rows. pivotIndex is not read again, so a newly saved position needs
     * setSelectedDay.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        PlanReadDataAdapter.ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_plan_data, viewGroup, false);
            holder = new PlanReadDataAdapter.ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PlanReadDataAdapter.ViewHolder) convertView.getTag();
        }
        // Row text comes from StudyThemeUtils.changeText, with a new helper made on each bind.
        StudyThemeUtils studyThemeUtils = new StudyThemeUtils();
        String date = studyThemeUtils.changeText(mDataList.get(i));
        holder.planDataText.setText(date);
        holder.planDataText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light));
        // Every branch sets the left drawable, clearing it when marks are off, so a recycled row
        // never keeps a mark from another row or state.
        if (!noDrawables) {
            if (forceFirstDrawable) {
                holder.planDataText.setCompoundDrawables(drawableBefore, null, null, null);
            } else {
                if (i > pivotIndex) {
                    holder.planDataText.setCompoundDrawables(drawableAfter, null, null, null);
                } else {
                    holder.planDataText.setCompoundDrawables(drawableBefore, null, null, null);
                }
            }
        } else {
            holder.planDataText.setCompoundDrawables(null, null, null, null);
        }
        return convertView;
    }

    public class ViewHolder {
        @ViewInject(R.id.plan_data)
        public TextView planDataText;

        public ViewHolder(View view) {
            x.view().inject(this, view);
        }
    }
}
