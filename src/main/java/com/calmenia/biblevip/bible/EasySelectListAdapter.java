/*
 * Shows mDataList strings as text rows with the same separator and padding rules as a plain text
 * list, and adds a check icon to each row whose text equals selectedItem. The selection comes from
 * the constructor and is read on every bind, so changing the public field takes effect once the
 * list is redrawn.
 */
package com.calmenia.biblevip.bible;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.PersonPre;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class EasySelectListAdapter extends BaseListAdapter<String> {

    public LayoutInflater inflater;
    public boolean darkMode = false;
    /**
     * Must not be null, since getView calls equals on it; rows equal to it by string content get
     * the icon, so duplicate strings are all marked.
     */
    public String selectedItem;

    public EasySelectListAdapter(Context mContext,String selectedItem) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
        darkMode = PersonPre.getDark();
        this.selectedItem = selectedItem;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_only_text_select, parent, false);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.textView.setText(mDataList.get(position));
        vh.topLine.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        // First row gets 10 dp top padding, last row 10 dp bottom padding, the rest 15 dp all
        // round; a single row counts as the first.
        if (position == 0) {
            vh.textView.setPadding(DensityUtil.dip2px(15), DensityUtil.dip2px(10), DensityUtil.dip2px(15), DensityUtil.dip2px(15));
        } else if (position == mDataList.size() - 1) {
            vh.textView.setPadding(DensityUtil.dip2px(15), DensityUtil.dip2px(15), DensityUtil.dip2px(15), DensityUtil.dip2px(10));
        } else {
            vh.textView.setPadding(DensityUtil.dip2px(15), DensityUtil.dip2px(15), DensityUtil.dip2px(15), DensityUtil.dip2px(15));
        }
        if (selectedItem.equals(mDataList.get(position))) {
            vh.selectIcon.setVisibility(View.VISIBLE);
        } else {
            vh.selectIcon.setVisibility(View.GONE);
        }
        return convertView;
    }


    public class ViewHolder {
        @ViewInject(R.id.text_id)
        public TextView textView;
        @ViewInject(R.id.text_select)
        public ImageView selectIcon;
        @ViewInject(R.id.top_line)
        public View topLine;

        public ViewHolder(View view) {
            x.view().inject(this, view);
        }

    }
}
