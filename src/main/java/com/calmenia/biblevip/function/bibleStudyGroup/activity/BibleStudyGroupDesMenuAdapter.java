/*
 * Binds the menu rows of the group description screen, where each row is a label string. The first
 * four positions get a coloured background, and labels that match one of four string resources get
 * an icon and a click action. Each action puts data for the next screen into the activity's dataM
 * store (the group dto, the group id, the leaders or a starting tab) and then opens that screen.
 * Labels are matched by comparing text against localized resources, so they must come from the
 * same resources.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.base.adapter.ViewHolder;

import java.util.List;

class BibleStudyGroupDesMenuAdapter extends CommonRecyclerAdapter<String>
{
    /**
     * The owning description activity. Its groupDto and groupId are read when a row is clicked, so
     * the values sent are those current at click time.
     */
    public final BibleStudyGroupDesActivity activity;

    public BibleStudyGroupDesMenuAdapter(BibleStudyGroupDesActivity activity, Context context, List list, int layoutId) {
        super(context, list, layoutId);
        this.activity = activity;
    }

    @Override
    public void convert(ViewHolder holder, final String s, int position)
    {
        // Only positions 0 to 3 get a background here; rows at position 4 or later are not given
        // one by this method.
        switch (position)
        {
            case 0:
                holder.getView(R.id.layout_body).setBackground(ContextCompat.getDrawable(mContext, R.drawable.radius_5_green));
                break;
            case 1:
                holder.getView(R.id.layout_body).setBackground(ContextCompat.getDrawable(mContext, R.drawable.radius_5_orange));
                break;
            case 2:
                holder.getView(R.id.layout_body).setBackground(ContextCompat.getDrawable(mContext, R.drawable.radius_5_blue));
                break;
            case 3:
                holder.getView(R.id.layout_body).setBackground(ContextCompat.getDrawable(mContext, R.drawable.radius_5_pink));
                break;
        }
        // A label that matches none of the four resource strings gets neither an icon nor a click
        // listener here.
        if (s.equals(activity.getString(R.string.modify_information))) {
            holder.setImageResource2(R.id.img_flag, R.drawable.function_edit);
            holder.setItemClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    activity.dataM.putData("dto", activity.groupDto);
                    Intent intent = new Intent(mContext, NewBibleStudyGroupActivity.class);
                    // Started for a result with request code 2036, so the edit screen's result
                    // goes back to the description activity.
                    activity.startActivityForResult(intent, 2036);
                }
            });
        }
        if (s.equals(activity.getString(R.string.member_management))) {
            holder.setImageResource2(R.id.img_flag, R.drawable.function_member);
            holder.setItemClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    activity.dataM.putData("gid", activity.groupId);
                    activity.dataM.putData("Leaders", activity.groupDto.getLeaders());
                    // The member screen opens on its first tab.
                    activity.dataM.putData("chooseTab", 0);
                    activity.startActivityClass(BibleStudyGroupMemberActivity.class);
                }
            });
        }
        if (s.equals(activity.getString(R.string.statistics))) {
            holder.setImageResource2(R.id.img_flag, R.drawable.function_statistics);
            holder.setItemClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    activity.dataM.putData("dto", activity.groupDto);
                    activity.dataM.putData("Leaders", activity.groupDto.getLeaders());
                    activity.startActivityClass(BibleStudyGroupStatisticsActivity.class);
                }
            });
        }
        if (s.equals(activity.getString(R.string.invite_join))) {
            holder.setImageResource2(R.id.img_flag, R.drawable.function_invite);
            holder.setItemClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    activity.dataM.putData("dto", activity.groupDto);
                    activity.startActivityClass(BibleStudyGroupShareActivity.class);
                }
            });
        }
        // The label text is set for every row, whether or not it matched.
        holder.setText(R.id.tv_text, s);
    }
}
