/*
 * Shows downloadable dictionary resources grouped by language, as a RecyclerView of expandable
 * sections that each hold a nested list of BibleItemDto rows. setData builds languageOrder from
 * the wanted order, keeping only languages that have items, and gives each position a collapsed
 * flag in expandedStates. Both must be in place before the list binds. onBindViewHolder reads the
 * group at each position, builds a fresh inner adapter for it and sends clicks to the
 * OnChangeListener. moveToTop and the expand toggle keep languageOrder and expandedStates in step,
 * so each position keeps its own open or closed flag, and the order is saved through PersonPre
 * after each reorder.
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
import com.calmenia.httplib.dto.BibleItemDto;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The adapter is raw, so onBindViewHolder casts each holder to the inner ViewHolder made in
 * onCreateViewHolder.
 */
public class DictionaryLanguageAdapter extends RecyclerView.Adapter{
    public BaseBibleActivity activity;
    /**
     * The constructor copies only the map, not the lists inside it, so these lists are the
     * caller's and onBindViewHolder sorts them in place.
     */
    public Map<String, List<BibleItemDto>> itemsByLanguage;
    /**
     * Holds the language keys in display order, and its first three entries form the common-use
     * section. It is only assigned in setData and reordered by moveToTop, so setData has to run
     * before getItemCount is called.
     */
    public List<String> languageOrder;

    public LayoutInflater inflater;
    public LanguageType languageType;
    public Gson gson;
    /**
     * Keyed by BibleItemDto id: a present key marks an item as downloading, and its value is the
     * text shown next to it.
     */
    public Map<String, String> downloadingTexts;//下载中的资源
    /**
     * Keyed by adapter position, not by language, so every reorder must shift it along with
     * languageOrder. onBindViewHolder unboxes the value, so each bound position needs an entry.
     */
    public Map<Integer, Boolean> expandedStates; // 初始化展开/关闭状态的 Map，用于跟踪每个子列表的状态
    /**
     * Built once in the constructor, so the up arrow follows dark mode as it was when the adapter
     * was created.
     */
    public Drawable upArrowDrawable;
    public Drawable downArrowDrawable;
    /**
     * Ids of items already downloaded; a present id shows the delete button instead of the
     * download button. It must be set before the inner rows bind.
     */
    public Map<String,Integer> downloadedMap;

    /**
     * Returns the live map rather than a copy, so the caller can keep it and hand it back later
     * through setExpandedStates.
     */
    public Map<Integer, Boolean> getExpandedStates() {
        return expandedStates;
    }
    public DictionaryLanguageAdapter(BaseBibleActivity activity, Map<String, List<BibleItemDto>> itemsByLanguage, Map<String, String> downloadingTexts) {
        this.activity = activity;
        this.itemsByLanguage = new HashMap<>(itemsByLanguage);
        this.inflater = LayoutInflater.from(activity);
        // Resolved once here and used later to pick the group titles in onBindViewHolder.
        languageType = LanguageUtil.getType( getSystemLanguageType());
        gson = new Gson();
        this.downloadingTexts = downloadingTexts;
        expandedStates = new HashMap<>();
        Drawable sourceUpDrawable = ContextCompat.getDrawable(activity, PersonPre.getDark() ? R.drawable.icon_more_up_dark:R.drawable.icon_more_up_light);
        upArrowDrawable = sourceUpDrawable;
        // setCompoundDrawables draws a drawable at its own bounds, so the bounds are set from its
        // minimum size; without this the arrow would have no size.
        upArrowDrawable.setBounds(0, 0, sourceUpDrawable.getMinimumWidth(), sourceUpDrawable.getMinimumHeight());
        Drawable sourceDrawable = ContextCompat.getDrawable(activity, R.drawable.icon_more_down);
        downArrowDrawable = sourceDrawable;
        downArrowDrawable.setBounds(0, 0, sourceDrawable.getMinimumWidth(), sourceDrawable.getMinimumHeight());
    }
    public final int getSystemLanguageType(){
        // Any failure reading the saved language falls back to the Chinese code.
        try{
            return PersonPre.getSystemLanguage();
        }catch (Exception e){
            return LanguageType.CHINESE.getCode();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_translat_language, parent, false);
        return new ViewHolder(view);
    }
    @Override
    public int getItemCount() {
        return languageOrder.size();
    }

    public void setDownloadedMap(Map<String, Integer> downloadedMap) {
        this.downloadedMap = downloadedMap;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView subtitleView;
        public TextView languageNameView;
        public TextView topView;
        public TextView openView;
        public LinearLayout listLayout;
        public RecyclerView recyclerView;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            subtitleView = itemView.findViewById(R.id.tv_sub);
            languageNameView = itemView.findViewById(R.id.tv_language_name);
            topView = itemView.findViewById(R.id.tv_top);
            openView = itemView.findViewById(R.id.tv_open);
            listLayout = itemView.findViewById(R.id.layout_list);
            recyclerView = itemView.findViewById(R.id.recycler_view);
        }
    }
    // 移动到列表顶部
    public final void moveToTop(int position) {
        // Takes the language at position out and puts it first, so every row above it moves down
        // by one.
        String languageToMove = languageOrder.get(position);
        languageOrder.remove(position);
        languageOrder.add(0, languageToMove);
        // The expanded flags shift the same way as the languages. For position 2 with flags
        // {0:a,1:b,2:c}, movedState is c, the loop sets 2 to b and 1 to a, then 0 gets c, giving
        // {c,a,b}.
        Boolean movedState = expandedStates.get(position);
        for (int i = position; i > 0; i--) {
            expandedStates.put(i, expandedStates.get(i - 1));
        }
        expandedStates.put(0, movedState);
        // Redraws every row so the click handlers pick up their new positions; the new order is
        // then saved and onOrderChanged(true) goes to the listener if one is set.
        notifyDataSetChanged();
        PersonPre.saveLanguageUserDictionary(gson.toJson(languageOrder));
        OnChangeListener listener = this.changeListener;
        if (listener != null) {
            listener.onOrderChanged(true);
        }
    }



    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder holder1 = (ViewHolder) holder;
        SkinManager.getInstance().injectSkin(holder1.itemView);
        // Position 0 heads the common-use section and position 3 heads the more section, and only
        // these two rows show a subtitle. The first row is already on top, so its top button is
        // hidden.
        if(position == 0 || position == 3){
            if(position == 0){
                holder1.subtitleView.setText(activity.getString(R.string.common_use));
                holder1.topView.setVisibility(View.GONE);
            }
            if(position == 3){
                holder1.subtitleView.setText(activity.getString(R.string.more));
                holder1.topView.setVisibility(View.VISIBLE);
            }
            holder1.subtitleView.setVisibility(View.VISIBLE);
        }else{
            holder1.subtitleView.setVisibility(View.GONE);
            holder1.topView.setVisibility(View.VISIBLE);
        }
        // Rows 0 to 2 are the common-use section and get the hot-top label and icon; later rows
        // offer to be set as common.
        if (position < 3) {
            holder1.topView.setText(activity.getString(R.string.hot_top));
            Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.list_top);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder1.topView.setCompoundDrawables(null, null, drawable, null);
        } else {
            holder1.topView.setText(activity.getString(R.string.set_as_common));
            Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.list_commonly_used);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder1.topView.setCompoundDrawables(null, null, drawable, null);
        }
        // 点击后将该语言置顶
        holder1.topView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured at bind time; moveToTop redraws the whole list, so
                // the captured values are refreshed on the next bind.
                moveToTop(position);
            }
        });
        holder1.openView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Flips the section and stores the new flag under this position, so a later rebind
                // shows the same state.
                if (holder1.listLayout.getVisibility() == View.VISIBLE) {
                    holder1.listLayout.setVisibility(View.GONE);
                    expandedStates.put(position, false); // 当前展开项变为关闭状态
                    holder1.openView.setText(activity.getString(R.string.open_up));
                    holder1.openView.setTextColor(ContextCompat.getColor(activity,PersonPre.getDark() ? R.color.text_not_dark:R.color.text_not_light));
                    holder1.openView.setCompoundDrawables( null, null,  downArrowDrawable, null);
                } else {
                    holder1.listLayout.setVisibility(View.VISIBLE);
                    expandedStates.put(position, true); // 将当前项设置为展开状态
                    holder1.openView.setText(activity.getString(R.string.show_less));
                    holder1.openView.setTextColor(ContextCompat.getColor(activity,PersonPre.getDark() ? R.color.select_dark:R.color.select_light));
                    holder1.openView.setCompoundDrawables( null, null, upArrowDrawable, null);
                }
                // Called without a null check, so a listener must be set before the user can tap
                // the toggle; it lets the host react to the changed row height.
                changeListener.onLayoutChanged();
            }
        });
        // Restores the open or closed look from the stored flag on every bind, because a recycled
        // holder still shows the state of the row it last held.
        if (expandedStates.get(position)) {
            holder1.listLayout.setVisibility(View.VISIBLE);
            holder1.openView.setText(activity.getString(R.string.show_less));
            holder1.openView.setTextColor(ContextCompat.getColor(activity,PersonPre.getDark() ? R.color.select_dark:R.color.select_light));
            holder1.openView.setCompoundDrawables( null, null, upArrowDrawable, null);
        } else {
            holder1.listLayout.setVisibility(View.GONE);
            holder1.openView.setText(activity.getString(R.string.open_up));
            holder1.openView.setTextColor(ContextCompat.getColor(activity,PersonPre.getDark() ? R.color.text_not_dark:R.color.text_not_light));
            holder1.openView.setCompoundDrawables( null, null,  downArrowDrawable, null);
        }

        // A new inner adapter is made on every bind, so the nested rows always read the current
        // downloadingTexts and downloadedMap.
        CommonRecyclerAdapter<BibleItemDto> commonRecyclerAdapter = new CommonRecyclerAdapter<BibleItemDto>(activity, R.layout.item_translat_undown) {
            @Override
            public void convert(com.calmenia.biblevip.base.adapter.ViewHolder holder, BibleItemDto dto, int position) {
                SkinManager.getInstance().injectSkin(holder.itemView);
                TextView tvNameView = holder.getView(R.id.un_down_name);
                TextView tvNameMinView = holder.getView(R.id.un_down_label_name);
                ImageView downView = holder.getView(R.id.download_icon);
                TextView tvDownloading = holder.getView(R.id.downloading_text);
                TextView bibleLanguageView = holder.getView(R.id.bible_language);
                View bottomLineView = holder.getView(R.id.bottom_line);
                TextView loadHot = holder.getView(R.id.load_hot);
                ImageView hotStar = holder.getView(R.id.hot_star);
                ImageView hasVoice = holder.getView(R.id.has_voice);
                // In light mode the download icon is looked up by resource name built from the
                // current style color.
                downView.setImageResource(PersonPre.getDark() ? R.drawable.new_bible_load_dark : UIUtils.getResId(mContext, "new_bible_load_" + PersonPre.getStyleColor()));
                int colorId = PersonPre.getDark()?R.color.main_text_dark:R.color.main_text_light;
                int colorId1 = PersonPre.getDark()?R.color.text_gray_dark:R.color.text_gray_light;
                int colorId2 = !PersonPre.getDark()?R.color.text_gray_light:R.color.text_gray_dark;
                tvNameView.setTextColor(mContext.getResources().getColor(colorId));
                tvNameMinView.setTextColor(mContext.getResources().getColor(colorId1));
                bibleLanguageView.setTextColor(mContext.getResources().getColor(colorId1));
                bottomLineView.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
                loadHot.setTextColor(mContext.getResources().getColor(colorId2));
                ImageView imgDeleteView = holder.getView(R.id.img_delete_view); //删除
                SkinManager.getInstance().injectSkin(holder.itemView);
                // 直接使用数据绑定到控件上
                tvNameView.setText(dto.getName());
                tvNameMinView.setText(String.format("(%s)",dto.getNameMin()));
                bibleLanguageView.setText(String.format("(%s)", dto.getSize()));
                // An item with an entry in downloadingTexts shows its progress text and a selected
                // download icon.
                if (downloadingTexts.containsKey(dto.getId())) {
                    tvDownloading.setVisibility(View.VISIBLE);
                    tvDownloading.setText(downloadingTexts.get(dto.getId()));
                    downView.setSelected(true);
                } else {
                    tvDownloading.setVisibility(View.GONE);
                    downView.setSelected(false);
                }
                // downloadedMap is read without a null check, so setDownloadedMap must have been
                // called before any group is expanded and bound.
                Integer downloadItem= downloadedMap.get(dto.getId());
                if(downloadItem!=null){
                    downView.setVisibility(View.GONE);
                    imgDeleteView.setVisibility(View.VISIBLE);
                }else{
                    downView.setVisibility(View.VISIBLE);
                    imgDeleteView.setVisibility(View.GONE);
                }
                downView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes the item, the inner adapter and the inner row position to the
                        // host, so it can refresh just that row.
                        changeListener.onDownloadClick(dto,getAdapter(), position);
                    }
                });
                imgDeleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        changeListener.onDeleteClick(dto, getAdapter(), position);
                    }
                });
                tvDownloading.setTextColor(UIUtils.getStyleColor(mContext));
                // The last row of a group has no divider line.
                if (position == mDatas.size()-1) {
                    bottomLineView.setVisibility(View.GONE);
                } else {
                    bottomLineView.setVisibility(View.VISIBLE);
                }
                // Hot values 1 to 10 pick the matching rating image, so a hots value of 4 gives
                // rating_start_4; 0, negative values and anything above 10 all fall back to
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
        holder1.recyclerView.setAdapter(commonRecyclerAdapter);
        holder1.recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // Groups in the common-use section get their title from getLanguageGroupTitle with false,
        // and all other groups with true.
        String lan = languageOrder.get(position);
        String tt = LanguageUtil.getLanguageGroupTitle(lan, languageType,true);
        String titleTop = tt;
        if(position < 3){
            titleTop = LanguageUtil.getLanguageGroupTitle(lan, languageType,false);
        }
        holder1.languageNameView.setText(titleTop);
        List<BibleItemDto> data = itemsByLanguage.get(lan);
        // A language in languageOrder that has no item list shows an empty nested list.
        if(data == null){
            data = new ArrayList<>();
        }
        // Sorts ascending by getSorts before the items are added. Items with equal values keep
        // their relative order, since Collections.sort is stable.
        Collections.sort(data, new Comparator<BibleItemDto>() {
            @Override
            public int compare(BibleItemDto o1, BibleItemDto o2) {
                return o1.getSorts()>o2.getSorts()?1:(o1.getSorts()<o2.getSorts()?-1:0);
            }
        });
        commonRecyclerAdapter.addData(data);
    }

    /**
     * A null order falls back to LanguageUtil.LANGUAGE_GROUP_DEFAULT. Languages with no entry in
     * itemsByLanguage are dropped, the rest keep their order, and each new index gets a collapsed
     * flag. For example, order [a,b,c] with items only for a and c gives [a,c] and flags
     * {0:false,1:false}. The filtered order is saved, but nothing is notified here, so the caller
     * must refresh the list.
     */
    public void setData(List<String> order) {
        if (order == null) {
            order = LanguageUtil.LANGUAGE_GROUP_DEFAULT;
        }
        List<String> newOrder = new ArrayList<>();
        int newIndex = 0;
        for (int i = 0; i < order.size(); i++) {
            String type = order.get(i);
            if (itemsByLanguage.containsKey(type)) {
                newOrder.add(type);
                expandedStates.put(newIndex, false);//为每一个都初始化一下，标识收起
                newIndex++;
            }
        }
        languageOrder = newOrder;
        PersonPre.saveLanguageUserDictionary(gson.toJson(newOrder));
    }
    public void setOnChangeListener(OnChangeListener changeListener) {
        this.changeListener = changeListener;
    }
    /**
     * Replaces the map outright, so it needs an entry for every position the list will bind.
     */
    public void setExpandedStates(Map<Integer, Boolean> expandedStates) {
        this.expandedStates = expandedStates;
    }

    /**
     * Inner rows read this map when their group binds, so a new map shows after the next refresh.
     */
    public void setDownloadingTexts(Map<String, String> downloadingTexts) {
        this.downloadingTexts = downloadingTexts;
    }

    /**
     * Set through setOnChangeListener; only moveToTop checks it for null before calling it.
     */
    public DictionaryLanguageAdapter.OnChangeListener changeListener;

    /**
     * onOrderChanged comes from moveToTop and onLayoutChanged from the expand toggle. The other
     * three come from rows of the nested lists, and the position they pass is the row index inside
     * that group.
     */
    public interface OnChangeListener {
        void onOrderChanged(boolean isUpdatePre);
        void onLayoutChanged();
        void onDeleteClick(BibleItemDto item, CommonRecyclerAdapter dictAdapter,int position);
        void onItemClick(BibleItemDto header);
        void onDownloadClick(BibleItemDto bibleItemDto, CommonRecyclerAdapter dictAdapter, int position);
    }
}
