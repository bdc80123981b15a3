/*
 * Shows each string of mDataList as one text row, hiding the separator above the first row and
 * trimming the outer padding of the first and last rows so the list's top and bottom edges get 10
 * dp instead of 15 dp.
 */
package com.calmenia.biblevip.bible;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class EasyListAdapter extends BaseListAdapter<String> {

    public LayoutInflater inflater;

    public EasyListAdapter(Context mContext) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_only_text, parent, false);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.textView.setText(mDataList.get(position));
        // The separator sits above each row, so the first row hides it to keep a line off the top
        // of the list.
        vh.topLine.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        // A one-item list takes this first branch, so its only row gets 10 dp on top and 15 dp
        // below.
        if (position == 0) {
            vh.textView.setPadding(DensityUtil.dip2px(15), DensityUtil.dip2px(10), DensityUtil.dip2px(15), DensityUtil.dip2px(15));
        } else if (position == mDataList.size() - 1) {
            vh.textView.setPadding(DensityUtil.dip2px(15), DensityUtil.dip2px(15), DensityUtil.dip2px(15), DensityUtil.dip2px(10));
        } else {
            vh.textView.setPadding(DensityUtil.dip2px(15), DensityUtil.dip2px(15), DensityUtil.dip2px(15), DensityUtil.dip2px(15));
        }
        return convertView;
    }


    public class ViewHolder {
        @ViewInject(R.id.text_id)
        public TextView textView;
        @ViewInject(R.id.top_line)
        public View topLine;

        public ViewHolder(View view) {
            x.view().inject(this, view);
        }
    }
}
