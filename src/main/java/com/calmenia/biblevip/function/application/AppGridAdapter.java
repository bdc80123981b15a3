/*
 * Renders RecommendDto items as cells in a GridView-style adapter. A cell shows the item's image
 * when it has an icon URL, and otherwise shows the name on a text badge. Each cell also has a name
 * label and a selection marker. The marker shows the "selected" drawable when the hosting
 * ApplicationCollectActivity lists the item id in getSelectedIds. Taps are reported through
 * OnViewClickListener: action 1 for the marker and action 0 for the cell background, each with the
 * cell position.
 */
package com.calmenia.biblevip.function.application;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.RecommendDto;
import com.calmenia.httplib.intf.OnViewClickListener;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AppGridAdapter extends BaseListAdapter<RecommendDto> {

    /**
     * Read once in the constructor, so a later theme change only applies to newly created
     * adapters.
     */
    public boolean dark;
    public OnViewClickListener viewClickListener;
    public LayoutInflater inflater;
    /**
     * Null when the context is not an ApplicationCollectActivity; in that case every cell shows
     * the unselected marker.
     */
    public ApplicationCollectActivity collectActivity;

    public AppGridAdapter(Context mContext) {
        this.mContext = mContext;
        if (mContext instanceof ApplicationCollectActivity) {
            collectActivity = (ApplicationCollectActivity) mContext;
        }
        inflater = LayoutInflater.from(mContext);
        dark = PersonPre.getDark();
    }

    public void setViewClickListener(OnViewClickListener viewClickListener) {
        this.viewClickListener = viewClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Recycles cells: a new view gets a ViewHolder stored in its tag, and a reused view gets
        // its holder back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_function_collect, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RecommendDto recommend = mDataList.get(position);

        // Without an icon URL the name is drawn on a themed text badge in place of the image.
        if (TextUtils.isEmpty(recommend.getIcon())) {
            holder.functionIcon.setVisibility(View.GONE);
            holder.functionTextIcon.setVisibility(View.VISIBLE);
            holder.functionTextIcon.setText(recommend.getName());
            holder.functionTextIcon.setTextColor(ContextCompat.getColor(mContext, dark ? R.color.main_text_dark : R.color.main_text_light));
            holder.functionTextIcon.setBackgroundResource(dark ? R.drawable.function_text_icon_dark : R.drawable.function_text_icon_light);
        } else {
            holder.functionIcon.setVisibility(View.VISIBLE);
            holder.functionTextIcon.setVisibility(View.GONE);
            GlideHelper.showFunctionItemImg(recommend.getIcon(),holder.functionIcon);
        }

        holder.functionSelect.setVisibility(View.VISIBLE);
        holder.functionName.setText(recommend.getName());
        holder.functionName.setTextColor(ContextCompat.getColor(mContext, dark ? R.color.main_text_dark : R.color.main_text_light));
        // Membership in the activity's selected ids decides which marker drawable is shown.
        if (collectActivity != null && collectActivity.getSelectedIds().contains(recommend.getId())) {
            holder.functionSelect.setImageResource(dark?R.drawable.function_select_dark : R.drawable.function_select_light);
        } else {
            holder.functionSelect.setImageResource(dark?R.drawable.function_choose_dark : R.drawable.function_choose_light);
        }

        // Listeners are set again on every bind, so a recycled cell reports its current position.
        // The listener must be set before the first tap.
        holder.functionSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewClickListener.onViewClick(1, position);
            }
        });
        holder.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewClickListener.onViewClick(0,position);
            }
        });

        return convertView;
    }

    /**
     * xUtils fills the annotated fields from the cell view in the constructor.
     */
    public class ViewHolder {

        @ViewInject(R.id.function_icon)
        public ImageView functionIcon;
        @ViewInject(R.id.function_text_icon)
        public TextView functionTextIcon;
        @ViewInject(R.id.function_select)
        public ImageView functionSelect;
        @ViewInject(R.id.function_name)
        public TextView functionName;
        @ViewInject(R.id.item_back)
        public FrameLayout backLayout;

        public ViewHolder(View convertView) {
            x.view().inject(this, convertView);
        }
    }
}
