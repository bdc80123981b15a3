/*
 * Binds study-group check-in records into rows that show the member's avatar, nickname and a
 * subtitle. The subtitle shows the check-in count, or a remarks label when the count is zero. The
 * last row hides its divider and, when showFooter is set, shows the footer layout with the divider
 * again. Tapping a row passes its record to itemClickListener.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.base.adapter.ViewHolder;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.httplib.dto.BibleStudyGroupCheckin;

public class StudyGroupStatisticsAdapter extends CommonRecyclerAdapter<BibleStudyGroupCheckin> {
    public boolean showFooter;
    public OnItemClickListener itemClickListener;

    /**
     * The listener is called on every row tap without a null check, so a non-null one is expected
     * here.
     */
    public StudyGroupStatisticsAdapter(Context context, int layoutItemId, OnItemClickListener itemClickListener) {
        super(context, layoutItemId);
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void convert(ViewHolder holder, final BibleStudyGroupCheckin item, int position) {
        LinearLayout layout_body = (LinearLayout) holder.getView(R.id.layout_body);
        Tools.initMainWhiteLayout(mContext, layout_body);

        final ImageView img_head = (ImageView) holder.getView(R.id.img_head);
        // The avatar address is derived from the user id and loaded as a circle.
        String icon = NumSetUtils.getUserIcon(item.getUserId());
        GlideHelper.showCircleUserAvatar(mContext,icon,img_head);
        holder.setText(R.id.tv_name, item.getNickname());

        View line = holder.getView(R.id.line_bottom);
        Tools.initLineColo2(mContext, line);
        // The divider is hidden only on the last row, though the footer check below can turn it
        // back on.
        if (position == mDatas.size() - 1) {
            line.setVisibility(View.GONE);
        } else {
            line.setVisibility(View.VISIBLE);
        }

        // A zero count shows the remarks label, with the remark text appended when present; any
        // other count shows the check-in count label.
        if (item.getCheckinCount() == 0) {
            //如果过remarks不为空就显示备注
            if (TextUtils.isEmpty(item.getRemarks())) {
                holder.setText(R.id.tv_sub, "备注:");
            }else {
                holder.setText(R.id.tv_sub, "备注:" + item.getRemarks());
            }
        } else {
            holder.setText(R.id.tv_sub, "打卡次数:" + item.getCheckinCount());
        }
        Tools.initTitleColor(mContext, (TextView) holder.getView(R.id.tv_name));
        Tools.initSubColor(mContext, (TextView) holder.getView(R.id.tv_sub));

        holder.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(item);
            }
        });

        // This must run after the divider setting above, because it overrides that setting on the
        // last row when the footer is shown.
        if (position == mDatas.size() - 1 && showFooter) {
            line.setVisibility(View.VISIBLE);
            holder.setVisibility2(R.id.layout_bottom, View.VISIBLE);
        } else {
            holder.setVisibility2(R.id.layout_bottom, View.GONE);
        }
    }

    /**
     * Only stores the flag and triggers no rebind, so rows pick it up the next time they are
     * bound.
     */
    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }

    public interface OnItemClickListener {
        void onItemClick(BibleStudyGroupCheckin item);
    }
}
