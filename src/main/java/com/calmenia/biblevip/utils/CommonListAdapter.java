/*
 * List adapter for a simple dialog list of strings with one optional checked row. Rows reuse a
 * cached `ViewHolder`. Text colour and the check icon follow the dark-mode setting and the chosen
 * style colour.
 */
package com.calmenia.biblevip.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CommonListAdapter extends BaseListAdapter<String> {

    private LayoutInflater inflater;
    /**
     * -1 means no row shows the check mark.
     */
    private int selectPosition = -1;

    public CommonListAdapter(Context mContext) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_common_dialog_list, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            // Recycled rows reuse the holder stored in their tag, so the views are injected only
            // once per row view.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.listText.setText(mDataList.get(position));
        viewHolder.listText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        // In light mode the check drawable is looked up by name, for example "hook_" followed by
        // the current style colour.
        viewHolder.selectShow.setImageResource(PersonPre.getDark() ? R.drawable.hook_dark : UIUtils.getResId(mContext, "hook_" + PersonPre.getStyleColor()));
        // Visibility is set on both branches so that a recycled row never keeps the check mark
        // from another position.
        if (selectPosition == position) {
            viewHolder.selectShow.setVisibility(View.VISIBLE);
        } else {
            viewHolder.selectShow.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Only stores the position; the list does not redraw until the adapter is refreshed.
     */
    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    public class ViewHolder {
        @ViewInject(R.id.list_text)
        public TextView listText;
        @ViewInject(R.id.select_show)
        public ImageView selectShow;

        public ViewHolder(View convertView) {
            x.view().inject(this, convertView);
        }
    }
}
