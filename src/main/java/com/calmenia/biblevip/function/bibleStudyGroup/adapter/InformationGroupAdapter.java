/*
 * Binds group entries into list rows that show the title, summary, three counts and a rounded
 * icon, and hands the tapped item to an OnItemClickListener. Theme colours and backgrounds are
 * applied on every bind, so each row follows the current dark-mode setting. When a row is recycled
 * its image request is cleared, so the reused view does not get a late image from a previous item.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseAdapter;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.MyBileStudyGroupFindUserjoinDto;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class InformationGroupAdapter extends BaseAdapter<MyBileStudyGroupFindUserjoinDto> {

    public LayoutInflater inflater;
    public BaseBibleActivity activity;
    /**
     * Receives the whole item when a row is tapped.
     */
    public OnItemClickListener listener;


    /**
     * Sets the inherited context as well, since binding reads colours through it.
     */
    public InformationGroupAdapter(BaseBibleActivity context, OnItemClickListener listener) {
        super();
        this.activity = context;
        this.listener = listener;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Safe only because onCreateItemViewHolder always returns this ViewHolder type.
        ViewHolder viewHolder = (ViewHolder) holder;
        MyBileStudyGroupFindUserjoinDto item = this.data.get(position);
        viewHolder.planName.setText(item.getTitle());
        // The counts are numbers, so they go through String.valueOf; passing an int straight to
        // setText would be taken as a string resource id.
        viewHolder.npCount.setText(String.valueOf(item.getNpCount()));
        viewHolder.comCount.setText(String.valueOf(item.getComCount()));
        viewHolder.planIntro.setText(item.getSummary());
        // 设置 ImageView 的默认图片和错误图片
        GlideHelper.showCornerImg(item.getIcon(),5,viewHolder.icon,R.drawable.bible_study_img_default,R.drawable.bible_study_img_default);

        viewHolder.topCount.setText(String.valueOf(item.getTopCount()));


        // Dark mode is read on every bind, unlike holders that apply theme colours only when
        // created.
        viewHolder.planName.setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        viewHolder.planIntro.setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light));
        viewHolder.npCount.setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
        viewHolder.backLayout.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_item_back_dark : R.drawable.common_item_back_light);
        viewHolder.topCount.setTextColor(ContextCompat.getColor(context,!PersonPre.getDark()? R.color.text_gray_light : R.color.text_gray_dark));
        viewHolder.line.setBackground(ContextCompat.getDrawable(context, PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light));

        // The listener is set again on each bind so the reused row reports its current item.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(item);
            }
        });
    }


    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_bible_study_group_square, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // 确保加载的图片在视图回收时清理资源
        ViewHolder viewHolder = (ViewHolder) holder;
        // Clearing the Glide request cancels any pending load and releases the image tied to this
        // view.
        if (viewHolder.icon != null) {
            Glide.with(activity).clear(viewHolder.icon);  // 强制清除 Glide 的加载
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.bible_study_icon)
        public ImageView icon;

        @ViewInject(R.id.plan_name)
        public TextView planName;

        @ViewInject(R.id.plan_intro)
        public TextView planIntro;

        @ViewInject(R.id.bible_study_np_count)
        public TextView npCount;

        @ViewInject(R.id.bible_study_top_count)
        public TextView topCount;

        @ViewInject(R.id.bible_study_com_count)
        public TextView comCount;

        @ViewInject(R.id.back_all)
        public LinearLayout backLayout;

        @ViewInject(R.id.line)
        public View line;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // Fills the annotated fields from the row layout; they stay null until this runs.
            x.view().inject(this, itemView);
        }
    }

    /**
     * Implemented by the host to react to a tapped group row.
     */
    public interface OnItemClickListener {
        void onItemClick(MyBileStudyGroupFindUserjoinDto item);
    }
}
