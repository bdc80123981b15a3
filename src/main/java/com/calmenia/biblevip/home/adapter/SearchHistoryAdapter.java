/*
 * Keeps a most-recent-first list of search strings and renders it as rows. Each operation that
 * changes the list's contents (addHistory, remove, clear, setList) calls onChangeListener with a
 * null view, which lets the owner react to the new contents. Edit mode only changes each row's
 * trailing icon from upload to close. A tap on that icon always reaches UpHistoryListener with the
 * row position, so the listener decides what the tap does in each mode.
 */
package com.calmenia.biblevip.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.PersonPre;

import java.util.Collection;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SearchHistoryAdapter extends BaseListAdapter<String> {
    /**
     * Used only as a change callback and always invoked with a null view, so its implementation
     * must not rely on the view argument.
     */
    public View.OnClickListener onChangeListener;
    public UpHistoryListener listener;
    public LayoutInflater inflater;
    /**
     * Reset to false by clear, and by remove when the list becomes empty, so edit mode never stays
     * on for an empty list.
     */
    public boolean editMode = false;

    public SearchHistoryAdapter(Context context) {
        this.mContext = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * An existing entry is moved to the front instead of being duplicated: adding "b" to [a,b,c]
     * gives [b,a,c]. remove(String) drops the first equal element.
     */
    public void addHistory(String search) {
        mDataList.remove(search);
        mDataList.add(0, search);
        // Trims one element per call. Since one insert adds at most one entry, a list of seven
        // drops its oldest item at index 7.
        if (mDataList.size() > 7) {
            mDataList.remove(7);
        }
        if (onChangeListener != null) {
            onChangeListener.onClick(null);
        }
        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return editMode;
    }


    @Override
    public void clear() {
        super.clear();
        editMode = false;
        if (onChangeListener != null) {
            onChangeListener.onClick(null);
        }
    }

    public void setOnChangeListener(View.OnClickListener listener) {
        this.onChangeListener = listener;
    }

    public void setEditMode(boolean open) {
        this.editMode = open;
        notifyDataSetChanged();
    }

    public void setUpHistoryListener(UpHistoryListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_search_history, parent, false);//加载布局文件
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.searchText.setText(mDataList.get(position));
        holder.searchText.setTextColor(PersonPre.getDark() ? mContext.getResources().getColor(R.color.text_gray_dark)
                : mContext.getResources().getColor(R.color.text_gray_light));
        holder.recordIcon.setImageResource(PersonPre.getDark() ? R.drawable.home_record_dark : R.drawable.home_record_light);
        if (editMode) {
            holder.uploadIcon.setImageResource(PersonPre.getDark() ? R.drawable.search_history_close_dark : R.drawable.search_history_close_light);
        } else {
            holder.uploadIcon.setImageResource(PersonPre.getDark() ? R.drawable.history_upload_dark : R.drawable.history_upload_light);
        }
        holder.bottomLine.setBackgroundResource(
                PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
        // The divider under the last row is hidden only in dark mode. In light mode every row
        // keeps its divider.
        if (position == mDataList.size() - 1 && PersonPre.getDark()) {
            holder.bottomLine.setVisibility(View.GONE);
        } else {
            holder.bottomLine.setVisibility(View.VISIBLE);
        }
        // The click listener is replaced on every bind so a recycled view reports its current
        // position. The listener field is called without a null check, so setUpHistoryListener
        // must run before rows can be tapped.
        holder.uploadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onUpload(position);
            }
        });
        return convertView;
    }

    @Override
    public void remove(int index) {
        super.remove(index);
        if (mDataList.isEmpty()) {
            editMode = false;
        }
        if (onChangeListener != null) {
            onChangeListener.onClick(null);
        }
    }

    @Override
    public void setList(Collection<String> data) {
        // Notifies the change listener after replacing the list, the same as the other mutators.
        super.setList(data);
        if (onChangeListener != null) {
            onChangeListener.onClick(null);
        }
    }

    public class ViewHolder {
        @ViewInject(R.id.search_text)
        public TextView searchText;
        @ViewInject(R.id.record_icon)
        public ImageView recordIcon;
        @ViewInject(R.id.search_upload)
        public ImageView uploadIcon;
        @ViewInject(R.id.bottom_line)
        public View bottomLine;

        public ViewHolder(View view) {
            x.view().inject(this, view);
        }
    }

    public interface UpHistoryListener {
        void onUpload(int pos);
    }
}
