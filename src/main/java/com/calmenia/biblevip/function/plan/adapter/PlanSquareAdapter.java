/*
 * Binds public reading plans into RecyclerView cards that show a cover, name, intro, day count and
 * user count, coloured for dark or light mode. Views are inflated from item_plan_square and filled
 * by xUtils injection in the ViewHolder. The showCancel flag shows a cancel-collect text on every
 * card. A tap on that text is passed to the OnViewClickListener with the view id and the row
 * position.
 */
package com.calmenia.biblevip.function.plan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseAdapter;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.PlanSquareDto;
import com.calmenia.httplib.intf.OnViewClickListener;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 计划的广场界面的适配器，
 * 可以通过 showCancel 控制是否显示取消收藏
 */
public class PlanSquareAdapter extends BaseAdapter<PlanSquareDto> {
    //是否显示 取消收藏
    public boolean showCancel = false;
    public LayoutInflater inflater;
    /**
     * Receives cancel-collect taps. It has to be set through setClickListener before such a tap,
     * because onClick calls it without a null check.
     */
    public OnViewClickListener clickListener;

    public PlanSquareAdapter(Context mContext) {
        this.context = mContext;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * 控制是否显示取消收藏
     *
     * @param showCancel 是否显示
     */
    public void setShowCancel(boolean showCancel) {
        // Every row must be rebound, because visibility is applied only in onBindItemViewHolder.
        this.showCancel = showCancel;
        notifyDataSetChanged();
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolder myholder = (ViewHolder) holder;
        PlanSquareDto dto = data.get(position);
        myholder.nameText.setText(dto.getName());
        myholder.daysCountText.setText(String.valueOf(dto.getDays()));
        myholder.introText.setText(dto.getIntro());
        // The themed default image is passed to GlideHelper in both image slots, together with the
        // cover URL and a corner value of 5.
        int defaultPic = PersonPre.getDark() ? R.mipmap.plan_img_default_dark : R.mipmap.plan_img_default_light;
        GlideHelper.showCornerImg(dto.getCover(), 5, myholder.coverImg, defaultPic, defaultPic);
        myholder.userCountText.setText(String.valueOf(dto.getuCount()));
        myholder.nameText.setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        myholder.introText.setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light));
        myholder.daysCountText.setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
        myholder.backLayout.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_item_back_dark : R.drawable.common_item_back_light);
        myholder.userCountText.setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
        if (showCancel) {
            myholder.cancelCollectText.setVisibility(View.VISIBLE);
        } else {
            myholder.cancelCollectText.setVisibility(View.GONE);
        }
        myholder.cancelCollectText.setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
        // A new listener is set on each bind. It reports the position captured at that bind,
        // together with R.id.cancel_collect.
        myholder.cancelCollectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onViewClick(R.id.cancel_collect, position);
            }
        });
    }


    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent but not attached to it, so RecyclerView adds the view
        // itself.
        View view = inflater.inflate(R.layout.item_plan_square, parent, false);
        return new ViewHolder(view);
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // The fields below are filled by xUtils from their @ViewInject ids during this call,
            // so they can be used only after construction.
            x.view().inject(this, itemView);
        }

        @ViewInject(R.id.plan_img)
        public ImageView coverImg;
        @ViewInject(R.id.plan_name)
        public TextView nameText;
        @ViewInject(R.id.plan_intro)
        public TextView introText;//简介
        /**
         * Shows the plan's length in days; userCountText below shows uCount.
         */
        @ViewInject(R.id.bible_study_np_count)
        public TextView daysCountText;
        @ViewInject(R.id.bible_study_com_count)
        public TextView userCountText;
        @ViewInject(R.id.back_all)
        public LinearLayout backLayout;
        @ViewInject(R.id.cancel_collect)
        public TextView cancelCollectText;
    }


    public void setClickListener(OnViewClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
