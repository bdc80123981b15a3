/*
 * RecyclerView list of search history that also saves itself: addHistory writes the whole list as
 * JSON through PersonPre, and clear saves an empty string. setList loads entries without saving
 * them, which makes it the way to restore a saved list. Row taps go to itemClickListener and
 * trailing-icon taps go to upListener, each with the position captured at bind time. The list is
 * kept most-recent-first and holds at most seven entries after each addHistory.
 */
package com.calmenia.biblevip.home.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.utils.PersonPre;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SearchHistoryRecyclerAdapter extends RecyclerView.Adapter {
    /**
     * addHistory and setList never add empty strings. getHistory returns this live list, so
     * changes made through it skip both saving and notification.
     */
    public List<String> history;
    public Context context;
    public LayoutInflater inflater;
    /**
     * Read only in onBindViewHolder to pick the trailing icon, so a change shows after the next
     * rebind.
     */
    public boolean editMode = false;
    public UpHistoryListener upListener;
    public CommonRecyclerAdapter.OnItemClickListener itemClickListener;

    public SearchHistoryRecyclerAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        history = new ArrayList<>();
    }

    public void clear() {
        history.clear();
        // Clearing stores an empty string rather than an empty JSON array.
        PersonPre.saveSearchDictionaryHistory("");
        notifyDataSetChanged();
    }


    public void addHistory(String search) {
        // Null or empty input is ignored, so nothing is saved or redrawn.
        if (TextUtils.isEmpty(search)) {
            return;
        }
        history.remove(search);
        history.add(0, search);
        // Trims one entry per call, so a list of seven drops its oldest entry at index 7 when an
        // eighth is added.
        if (history.size() > 7) {
            history.remove(7);
        }
        // The list is serialized after trimming, so the saved copy matches what is shown.
        PersonPre.saveSearchDictionaryHistory(new Gson().toJson(getHistory()));
        notifyDataSetChanged();
    }

    public String getItem(int pos) {
        return history.get(pos);
    }

    public List<String> getHistory() {
        return history;
    }

    @Override
    public int getItemCount() {
        return history.size();
    }


    public void setUpListener(UpHistoryListener upListener) {
        this.upListener = upListener;
    }


    @Override
    @SuppressLint("RecyclerView")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.searchText.setText(history.get(position));
        viewHolder.searchText.setTextColor(PersonPre.getDark() ? context.getResources().getColor(R.color.text_gray_dark)
                : context.getResources().getColor(R.color.text_gray_light));
        viewHolder.recordIcon.setImageResource(PersonPre.getDark() ? R.drawable.home_record_dark : R.drawable.home_record_light);
        if (editMode) {
            viewHolder.uploadIcon.setImageResource(PersonPre.getDark() ? R.drawable.search_history_close_dark : R.drawable.search_history_close_light);
        } else {
            viewHolder.uploadIcon.setImageResource(PersonPre.getDark() ? R.drawable.history_upload_dark : R.drawable.history_upload_light);
        }
        viewHolder.bottomLine.setBackgroundResource(
                PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
        if (position == history.size() - 1 && PersonPre.getDark()) {
            viewHolder.bottomLine.setVisibility(View.GONE);
        } else {
            viewHolder.bottomLine.setVisibility(View.VISIBLE);
        }
        // itemClickListener and upListener are called without null checks, so both must be set
        // before rows can be tapped.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(position);
            }
        });
        viewHolder.uploadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upListener.onUpload(position);
            }
        });

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_search_history, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Clears first and then copies the non-empty strings. Passing the adapter's own list (from
     * getHistory) therefore leaves it empty.
     */
    public void setList(List<String> history) {
        this.history.clear();
        for (String s : history) {
            if (!TextUtils.isEmpty(s)) {
                this.history.add(s);
            }
        }
        notifyDataSetChanged();
    }


    public void setOnItemClickListener(CommonRecyclerAdapter.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.search_text)
        public TextView searchText;
        @ViewInject(R.id.record_icon)
        public ImageView recordIcon;
        @ViewInject(R.id.search_upload)
        public ImageView uploadIcon;
        @ViewInject(R.id.bottom_line)
        public View bottomLine;


        public ViewHolder(View view) {
            super(view);
            x.view().inject(this, view);
        }
    }

    public interface UpHistoryListener {
        void onUpload(int pos);
    }
}
