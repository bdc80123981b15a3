/*
 * Shows Bible translations grouped by language in a RecyclerView, where each row is one language
 * group with a section header, a pin button, an expand toggle and a nested list of translations.
 * setData filters the requested language order down to the groups that have data, marks each kept
 * row collapsed and saves that order through PersonPre. It has to run before the list is shown,
 * because the item count and binding read the order it builds. Rows 0 to 2 form the common group
 * and later rows the rest; moveToTop reorders rows and carries their expanded flags along. Clicks
 * on downloads, deletes, items and toggles go to the OnChangeListener, and download progress and
 * downloaded state come from maps keyed by translation id.
 */
package com.calmenia.biblevip.mine.resource.adapter;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.language.LanguageType;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TranslateLanguageAdapter extends RecyclerView.Adapter {
    public BaseBibleActivity activity;
    /**
     * Copy of the constructor's map, keyed by language group; setData keeps only languages that
     * appear as keys here, and binding reads each group's list from it.
     */
    public Map<String, List<BibleV2ItemDto>> bibleGroups;
    /**
     * Display order of language groups, where an index is the row position; it stays null until
     * setData runs.
     */
    public List<String> languages;
    public LayoutInflater inflater;
    public LanguageType languageType;
    public Gson gson;
    public OnChangeListener changeListener;
    /**
     * Download progress text keyed by translation id; a present key shows the text and marks the
     * download icon selected.
     */
    public Map<String, String> downloadTexts;
    /**
     * Keyed by translation id; any non-null value shows the translation as downloaded, with the
     * delete button in place of the download icon.
     */
    public Map<String, Integer> downloadedVersions;
    /**
     * Expanded flag per row position, read on every bind to restore the nested list's visibility,
     * since holders are recycled between rows.
     */
    public Map<Integer, Boolean> expandedStates;
    /**
     * Arrow icons for the expand toggle; their bounds are set in the constructor because
     * setCompoundDrawables draws nothing without bounds.
     */
    public Drawable arrowUp;
    public Drawable arrowDown;

    /**
     * Callbacks to the hosting screen; the adapter argument of the download and delete callbacks
     * is the nested list adapter of the clicked row.
     */
    public interface OnChangeListener {
        void onDownloadClick(BibleV2ItemDto itemDto, CommonRecyclerAdapter adapter, int groupPosition);

        void onDeleteClick(BibleV2ItemDto itemDto, CommonRecyclerAdapter adapter, int groupPosition);

        /**
         * Called with true after moveToTop changes the order, while onDataChanged follows each
         * expand or collapse.
         */
        void onOrderChanged(boolean isTranslate);
        void onDataChanged();
        void onItemClick(BibleV2ItemDto itemDto);
    }

    public void setDownloadedVersions(Map<String, Integer> downloadedVersions) {
        this.downloadedVersions = downloadedVersions;
    }

    public void setOnChangeListener(OnChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public TranslateLanguageAdapter(BaseBibleActivity context, Map<String, List<BibleV2ItemDto>> bibleGroups, Map<String, String> downloadTexts) {
        this.activity = context;
        // Copies the map so later key changes in the caller's map do not change which groups exist
        // here; the lists inside are still shared, as the copy is shallow.
        this.bibleGroups = new HashMap<>(bibleGroups);
        this.inflater = LayoutInflater.from(context);
        // Resolved once, so group titles use this language for the adapter's lifetime.
        languageType = LanguageUtil.getType(getSystemLanguage());
        this.gson = new Gson();
        this.downloadTexts = downloadTexts;
        this.expandedStates = new HashMap<>();
        // The up arrow follows the dark-mode setting at construction, while the down arrow uses
        // one drawable for both themes.
        arrowUp = ContextCompat.getDrawable(context, PersonPre.getDark() ? R.drawable.icon_more_up_dark : R.drawable.icon_more_up_light);
        arrowUp.setBounds(0, 0, arrowUp.getMinimumWidth(), arrowUp.getMinimumHeight());
        arrowDown = ContextCompat.getDrawable(context, R.drawable.icon_more_down);
        arrowDown.setBounds(0, 0, arrowDown.getMinimumWidth(), arrowDown.getMinimumHeight());
    }

    public Map<Integer, Boolean> getExpandedStates() {
        return expandedStates;
    }

    public void setExpandedStates(Map<Integer, Boolean> expandedStates) {
        this.expandedStates = expandedStates;
    }

    public final int getSystemLanguage() {
        // Any exception while reading the preference falls back to the Chinese code, so
        // construction still gets a language.
        try {
            return PersonPre.getSystemLanguage();
        } catch (Exception e) {
            return LanguageType.CHINESE.getCode();
        }
    }

    /**
     * Expanded flags are keyed by position, so they are shifted along with the languages on the
     * move. Example: moving index 5 gives the order [5,
     * 0, 1, 2, 3, 4, 6, ...], and the former index 2 drops out of the common group to index 3.
     */
    public final void moveToTop(int position) {
        String moveLanguage = languages.get(position);
        languages.remove(position);
        languages.add(0, moveLanguage);
        // Read before the loop, which overwrites this index with its predecessor's flag.
        Boolean moveExpanded = expandedStates.get(position);
        for (int i = position; i > 0; i--) {
            expandedStates.put(i, expandedStates.get(i - 1));
        }
        expandedStates.put(0, moveExpanded);
        // A full refresh rebinds every row, so click listeners that captured old positions are
        // replaced.
        notifyDataSetChanged();
        // Persists the new order as a JSON array of language keys, the same form setData writes.
        PersonPre.saveLanguageUserTranslate(gson.toJson(languages));
        if (changeListener != null) {
            changeListener.onOrderChanged(true);
        }
    }

    @Override
    public int getItemCount() {
        // Depends on setData having run, since languages is null until then.
        return languages.size();
    }

    public void setDownloadTexts(Map<String, String> downloadTexts) {
        this.downloadTexts = downloadTexts;
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // Reapplies the current skin to a holder that may have been styled for another row.
        SkinManager.getInstance().injectSkin(viewHolder.itemView);

        // Section headers: the common group starts at 0, the remaining groups at 3
        if (position == 0 || position == 3) {
            if (position == 0) {
                viewHolder.subTitle.setText(activity.getString(R.string.common_use));
                viewHolder.topButton.setVisibility(View.GONE);
            }
            if (position == 3) {
                viewHolder.subTitle.setText(activity.getString(R.string.more));
                viewHolder.topButton.setVisibility(View.VISIBLE);
            }
            viewHolder.subTitle.setVisibility(View.VISIBLE);
        } else {
            viewHolder.subTitle.setVisibility(View.GONE);
            viewHolder.topButton.setVisibility(View.VISIBLE);
        }
        // Common-group rows offer pinning to the very top, and later rows offer joining the common
        // group; both call moveToTop, which places the row at index 0.
        if (position < 3) {
            viewHolder.topButton.setText(activity.getString(R.string.hot_top));
            Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.list_top);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            viewHolder.topButton.setCompoundDrawables(null, null, drawable, null);
        } else {
            viewHolder.topButton.setText(activity.getString(R.string.set_as_common));
            Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.list_commonly_used);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            viewHolder.topButton.setCompoundDrawables(null, null, drawable, null);
        }
        // Captures the bound position, which stays current because moveToTop refreshes all rows.
        viewHolder.topButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToTop(position);
            }
        });

        // Toggles the nested list in place without rebinding and stores the new flag, so the state
        // survives recycling.
        viewHolder.openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewHolder.listLayout.getVisibility() == View.VISIBLE) {
                    viewHolder.listLayout.setVisibility(View.GONE);
                    expandedStates.put(position, false);
                    viewHolder.openButton.setText(activity.getString(R.string.open_up));
                    viewHolder.openButton.setTextColor(ContextCompat.getColor(activity, PersonPre.getDark() ? R.color.text_not_dark : R.color.text_not_light));
                    viewHolder.openButton.setCompoundDrawables(null, null, arrowDown, null);
                } else {
                    viewHolder.listLayout.setVisibility(View.VISIBLE);
                    expandedStates.put(position, true);
                    viewHolder.openButton.setText(activity.getString(R.string.show_less));
                    viewHolder.openButton.setTextColor(ContextCompat.getColor(activity, PersonPre.getDark() ? R.color.select_dark : R.color.select_light));
                    viewHolder.openButton.setCompoundDrawables(null, null, arrowUp, null);
                }
                changeListener.onDataChanged();
            }
        });


        // Restores the stored state; this needs a flag for every row position, which setData and
        // moveToTop supply.
        if (expandedStates.get(position)) {
            viewHolder.listLayout.setVisibility(View.VISIBLE);
            viewHolder.openButton.setText(activity.getString(R.string.show_less));
            viewHolder.openButton.setTextColor(ContextCompat.getColor(activity, PersonPre.getDark() ? R.color.select_dark : R.color.select_light));
            viewHolder.openButton.setCompoundDrawables(null, null, arrowUp, null);
        } else {
            viewHolder.listLayout.setVisibility(View.GONE);
            viewHolder.openButton.setText(activity.getString(R.string.open_up));
            viewHolder.openButton.setTextColor(ContextCompat.getColor(activity, PersonPre.getDark() ? R.color.text_not_dark : R.color.text_not_light));
            viewHolder.openButton.setCompoundDrawables(null, null, arrowDown, null);
        }

        // A fresh nested adapter is built on each bind and filled with this row's translations.
        CommonRecyclerAdapter adapter = new CommonRecyclerAdapter<BibleV2ItemDto>(activity, R.layout.item_translat_undown) {
            @Override
            public void convert(com.calmenia.biblevip.base.adapter.ViewHolder holder, BibleV2ItemDto dto, int position) {
                SkinManager.getInstance().injectSkin(holder.itemView);

                TextView nameText = (TextView) holder.getView(R.id.un_down_name);
                TextView labelName = (TextView) holder.getView(R.id.un_down_label_name);
                ImageView downloadIcon = (ImageView) holder.getView(R.id.download_icon);
                TextView downloadingText = (TextView) holder.getView(R.id.downloading_text);
                TextView languageText = (TextView) holder.getView(R.id.bible_language);
                View bottomLine = holder.getView(R.id.bottom_line);
                TextView loadHot = (TextView) holder.getView(R.id.load_hot);
                ImageView hotStar = (ImageView) holder.getView(R.id.hot_star);
                ImageView hasVoice = (ImageView) holder.getView(R.id.has_voice);
                // In light mode the icon is looked up by name from the current style color.
                downloadIcon.setImageResource(PersonPre.getDark()?R.drawable.new_bible_load_dark:UIUtils.getResId(mContext,"new_bible_load_"+PersonPre.getStyleColor()));
                nameText.setTextColor(mContext.getResources().getColor(PersonPre.getDark()?R.color.main_text_dark:R.color.main_text_light));
                labelName.setTextColor(mContext.getResources().getColor(PersonPre.getDark()?R.color.text_gray_dark:R.color.text_gray_light));
                languageText.setTextColor(mContext.getResources().getColor(PersonPre.getDark()?R.color.text_gray_dark:R.color.text_gray_light));
                bottomLine.setBackgroundResource(PersonPre.getDark()?R.drawable.line_color_dark:R.drawable.line_color_light);
                loadHot.setTextColor(mContext.getResources().getColor(PersonPre.getDark()?R.color.text_gray_dark:R.color.text_gray_light));
                ImageView deleteView = (ImageView) holder.getView(R.id.img_delete_view);
                SkinManager.getInstance().injectSkin(holder.itemView);

                nameText.setText(dto.getTitle());
                labelName.setText(String.format("(%s)", dto.getAbbr()));
                languageText.setText(String.format("(%s)", dto.getSize()));
                // Progress text shows only while downloadTexts has an entry for this id, and the
                // selected state changes the icon's look.
                if (downloadTexts.containsKey(dto.getId())) {
                    downloadingText.setVisibility(View.VISIBLE);
                    downloadingText.setText(downloadTexts.get(dto.getId()));
                    downloadIcon.setSelected(true);
                } else {
                    downloadingText.setVisibility(View.GONE);
                    downloadIcon.setSelected(false);
                }

                // Only presence matters; the stored Integer value is not read here.
                if (downloadedVersions.get(dto.getId()) != null) {
                    downloadIcon.setVisibility(View.GONE);
                    deleteView.setVisibility(View.VISIBLE);
                } else {
                    downloadIcon.setVisibility(View.VISIBLE);
                    deleteView.setVisibility(View.GONE);
                }
                downloadIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeListener.onDownloadClick(dto, getAdapter(), position);
                    }
                });
                deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeListener.onDeleteClick(dto, getAdapter(), position);
                    }
                });
                downloadingText.setTextColor(UIUtils.getStyleColor(mContext));
                // Hides the divider under the last translation of the group.
                if (position == mDatas.size() - 1) {
                    bottomLine.setVisibility(View.GONE);
                } else {
                    bottomLine.setVisibility(View.VISIBLE);
                }
                // Only an audios value of exactly 1 shows the voice icon.
                if (dto.getAudios() == 1) {
                    hasVoice.setVisibility(View.VISIBLE);
                } else {
                    hasVoice.setVisibility(View.GONE);
                }
                // Ratings 1 to 10 pick the drawable named by the count, so 4 selects
                // rating_start_4, while 0, negatives and values above 10 fall back to
                // rating_start_1.
                if (dto.getHots() > 0 && dto.getHots() < 11) {
                    hotStar.setImageResource(UIUtils.getResId(mContext, "rating_start_" + dto.getHots()));
                } else {
                    hotStar.setImageResource(R.drawable.rating_start_1);
                }

                holder.setItemClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        changeListener.onItemClick(dto);
                    }
                });
            }
        };
        viewHolder.recyclerView.setAdapter(adapter);
        viewHolder.recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        List<BibleV2ItemDto> list;
        String languageGroup = languages.get(position);
        list = bibleGroups.get(languageGroup);
        // A language with no list shows an empty group.
        if (list == null) {
            list = new ArrayList<>();
        }
        // Sorts the group's stored list in place by ascending sorts value, so 2 comes before 5;
        // equal values compare as 0 and keep their order, as Collections.sort is stable.
        Collections.sort(list, new Comparator<BibleV2ItemDto>() {
            @Override
            public int compare(BibleV2ItemDto o1, BibleV2ItemDto o2) {
                if (o1.getSorts() == o2.getSorts()) {
                    return 0;
                }
                return o1.getSorts() > o2.getSorts() ? 1 : -1;
            }
        });
        adapter.addData(list);
        // Common-group rows use the title variant with the last argument false, and other rows
        // keep the true variant computed here.
        String tags = LanguageUtil.getLanguageGroupTitle(languageGroup, languageType, true);
        if (position < 3) {
            tags = LanguageUtil.getLanguageGroupTitle(languageGroup, languageType, false);
            viewHolder.languageName.setText(tags);
        } else {
            viewHolder.languageName.setText(tags);
        }
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // There is only one view type, so every row inflates the same layout.
        View view = inflater.inflate(R.layout.item_translat_language, parent, false);
        return new ViewHolder(view);
    }

    public void setData(List<String> languages) {
        if (languages == null) {
            // A null order falls back to the default group list.
            languages = LanguageUtil.LANGUAGE_GROUP_DEFAULT;
        }
        List<String> newOrderLanguages = new ArrayList<>();
        // i walks the requested order and j counts kept languages, so flags are keyed by the new
        // row index. For example, requested [A, B, C] with only A and C in bibleGroups gives rows
        // [A, C], with flags 0 and 1 set to false.
        for (int i = 0, j = 0; i < languages.size(); i++) {
            String languageKey = languages.get(i);
            if (bibleGroups.containsKey(languageKey)) {
                newOrderLanguages.add(languageKey);
                expandedStates.put(j, false);
                j++;
            }
        }
        this.languages = newOrderLanguages;
        // Saves the filtered order, so dropped languages are no longer stored.
        PersonPre.saveLanguageUserTranslate(gson.toJson(newOrderLanguages));
    }

    /**
     * Holds the row views, looked up once per inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView subTitle;
        public TextView languageName;
        public TextView topButton;
        public TextView openButton;
        public LinearLayout listLayout;
        public RecyclerView recyclerView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            subTitle = itemView.findViewById(R.id.tv_sub);
            languageName = itemView.findViewById(R.id.tv_language_name);
            topButton = itemView.findViewById(R.id.tv_top);
            openButton = itemView.findViewById(R.id.tv_open);
            listLayout = itemView.findViewById(R.id.layout_list);
            recyclerView = itemView.findViewById(R.id.recycler_view);
        }
    }
}
