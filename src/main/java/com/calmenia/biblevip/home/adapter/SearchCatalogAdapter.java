/*
 * Renders a list of Bible books as rows showing a short name and a full name, themed by dark mode
 * or the user's style color. The adapter keeps no selection of its own: when it is hosted by a
 * SearchCatalogActivity, a row counts as selected if its book id is in that activity's chosen ids.
 * The selected flag is set on the background and on both texts, and their color state lists switch
 * colors from that flag.
 */
package com.calmenia.biblevip.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.home.activity.SearchCatalogActivity;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.httplib.dto.bible.BookDto;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SearchCatalogAdapter extends BaseListAdapter<BookDto> {
    public LayoutInflater inflater;

    public SearchCatalogAdapter(Context context) {
        this.mContext = context;
        inflater = LayoutInflater.from(context);

    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_catalog_search, parent, false);//加载布局文件
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.miniText.setText(mDataList.get(position).getName_min());
        holder.titleText.setText(mDataList.get(position).getName());
        // Dark mode uses a fixed background. Otherwise the drawable is resolved by the name
        // "two_catalog_back_" plus the style color.
        holder.itemBack.setBackgroundResource(PersonPre.getDark() ?
                R.drawable.two_catalog_back_dark
                : UIUtils.getResId(mContext, "two_catalog_back_" + PersonPre.getStyleColor()));
        // These are color state lists rather than single colors, so setSelected below changes the
        // text color without setting it again.
        holder.miniText.setTextColor(ContextCompat.getColorStateList(mContext, PersonPre.getDark()
                ? R.color.feed_select_color_dark : R.color.feed_select_color_light));
        holder.titleText.setTextColor(ContextCompat.getColorStateList(mContext, PersonPre.getDark() ?
                R.color.feed_select_color_dark : R.color.feed_select_color_light));
        // Under any other context the selected state is not touched, so a recycled row keeps
        // whatever state it last had.
        if (mContext instanceof SearchCatalogActivity) {
            // Each id is checked against the activity's current chosen ids on every bind, so after
            // the activity changes its choices a notifyDataSetChanged is enough to refresh the
            // highlights.
            if (((SearchCatalogActivity) mContext).getChosenIds().contains(mDataList.get(position).getId())) {
                holder.itemBack.setSelected(true);
                holder.miniText.setSelected(true);
                holder.titleText.setSelected(true);
            } else {
                holder.itemBack.setSelected(false);
                holder.miniText.setSelected(false);
                holder.titleText.setSelected(false);
            }
        }
        return convertView;
    }

    public class ViewHolder {
        @ViewInject(R.id.mini_text)
        public TextView miniText;
        @ViewInject(R.id.title_text)
        public TextView titleText;
        @ViewInject(R.id.item_back)
        public LinearLayout itemBack;

        public ViewHolder(View view) {
            x.view().inject(this, view);
        }

    }
}
