/*
 * Shows annotation packs as a two-level list: each outer row is a language group named by a key in
 * languageList, with a collapsible inner RecyclerView of that group's BibleAnnotationDto entries
 * sorted by getSorts. setData must run first, because it builds languageList from the keys present
 * in the map and seeds one collapsed flag per kept group. setDownloadStatus and setChangeListener
 * must be called before rows bind, since binding and clicks use them directly. Pinning a group
 * moves its key and its expanded flag to index 0, saves the order as JSON through PersonPre and
 * reports the change.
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
import com.calmenia.httplib.dto.bible.BibleAnnotationDto;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Raw RecyclerView.Adapter, so every bound holder is cast to the inner ViewHolder that
 * onCreateViewHolder creates.
 */
public class AnnotationLanguageAdapter extends RecyclerView.Adapter {

    public BaseBibleActivity activity;
    public LayoutInflater inflater;
    /**
     * Resolved once in the constructor from the saved system language, then used to localise each
     * group title during binding.
     */
    public LanguageType languageType;

    // 存储语言组名和对应的注释列表
    public Map<String, List<BibleAnnotationDto>> annotationsByLanguage;
    // 存储语言分组语言缩写
    public List<String> languageList;
    /**
     * Up arrow shown while a group is expanded; its light or dark variant is picked once, at
     * construction.
     */
    public Drawable upDrawable;
    public Drawable downDrawable;

    /**
     * Maps an outer row position, not a group key, to whether that row's inner list is shown.
     */
    public Map<Integer, Boolean> expandedStates;

    public Gson gson;

    /**
     * Receives downloads, deletes, item taps, expand toggles and reorder events; only
     * moveItemToTop checks it for null.
     */
    public OnChangeListener changeListener;

    /**
     * 下载状态
     **/
    public Map<String, Integer> downloadStatus;

    /**
     * 正在下载的百分比
     **/
    public Map<String, String> downloadingTexts;

    public AnnotationLanguageAdapter(BaseBibleActivity activity, Map<String, List<BibleAnnotationDto>> annotationsByLanguage, Map<String, String> downloadingTexts) {
        this.activity = activity;
        // Only the map is copied, so later changes to the caller's map do not add or drop groups
        // here; the lists inside are the same objects, and binding sorts them in place.
        this.annotationsByLanguage = new HashMap<>(annotationsByLanguage);
        this.inflater = LayoutInflater.from(activity);
        this.languageType = LanguageUtil.getType(getSystemLanguage());
        this.gson = new Gson();
        // Kept by reference, so the caller can update progress text in this map and rebind to show
        // it.
        this.downloadingTexts = downloadingTexts;

        // 初始化展开状态
        expandedStates = new HashMap<>();
        upDrawable = ContextCompat.getDrawable(activity, PersonPre.getDark() ? R.drawable.icon_more_up_dark : R.drawable.icon_more_up_light);
        // setCompoundDrawables draws with the drawable's current bounds, so the bounds are set to
        // the intrinsic minimum size here; without them the arrows would have empty bounds.
        upDrawable.setBounds(0, 0, upDrawable.getMinimumWidth(), upDrawable.getMinimumHeight());
        downDrawable = ContextCompat.getDrawable(activity, R.drawable.icon_more_down);
        downDrawable.setBounds(0, 0, downDrawable.getMinimumWidth(), downDrawable.getMinimumHeight());
    }

    /**
     * Returns the live map, so edits made through it take effect on the next bind.
     */
    public Map<Integer, Boolean> getExpandedStates() {
        return expandedStates;
    }

    /**
     * Any exception while reading the saved language falls back to the Chinese code, so the
     * constructor always gets a language type.
     */
    public final int getSystemLanguage() {
        try {
            return PersonPre.getSystemLanguage();
        } catch (Exception e) {
            return LanguageType.CHINESE.getCode();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_translat_language, parent, false);
        return new ViewHolder(view);
    }

    /**
     * 将指定语言分组置顶
     **/
    public final void moveItemToTop(int position) {
        // Removing and reinserting at 0 shifts every earlier key down by one place and leaves
        // later keys where they were.
        String item = languageList.get(position);
        languageList.remove(position);
        languageList.add(0, item);
        // The flags are shifted the same way so each group keeps its own state: keys [A,B,C,D],
        // flags {0:false,1:true,2:true} and position 2 give [C,A,B,D] and {0:true,1:false,2:true}.
        Boolean movedState = expandedStates.get(position);
        for (int i = position; i > 0; i--) {
            expandedStates.put(i, expandedStates.get(i - 1));
        }
        expandedStates.put(0, movedState);
        // A full refresh rebinds every row, which also renews the position each click listener
        // captured.
        notifyDataSetChanged();

        // The new order is saved as a JSON array of group keys.
        PersonPre.saveLanguageUserAnnotation(gson.toJson(languageList));
        if (changeListener != null) changeListener.onListChanged(true);
    }


    @Override
    public int getItemCount() {
        // languageList stays null until setData runs, so setData must be called before the adapter
        // is attached.
        return languageList.size();
    }

    /**
     * Keyed by annotation id; inner rows only check whether a value is present, and any non-null
     * value shows the delete icon instead of the download icon.
     */
    public void setDownloadStatus(Map<String, Integer> downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public void setChangeListener(AnnotationLanguageAdapter.OnChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * Callbacks from the outer rows and the inner annotation rows; the delete and download
     * callbacks also get the inner adapter and the item's index within it.
     */
    public interface OnChangeListener {
        /**
         * 点击列表删除按钮
         **/
        void onDeleteClick(BibleAnnotationDto dto, CommonRecyclerAdapter<BibleAnnotationDto> adapter, int position);

        /**
         * 点击列表下载按钮
         **/
        void onDownloadClick(BibleAnnotationDto dto, CommonRecyclerAdapter<BibleAnnotationDto> adapter, int position);

        /**
         * 注释点击事件
         **/
        void onItemClick(BibleAnnotationDto dto);

        /**
         * 展开收起事件变化回调
         **/
        void onExpandChanged();

        /**
         * 语言分组排序列表发生改变
         **/
        void onListChanged(boolean isChange);
    }

    /**
     * Replaces the map reference; it needs an entry for every row position, because binding
     * unboxes the flag.
     */
    public void setExpandedStates(Map<Integer, Boolean> expandedStates) {
        this.expandedStates = expandedStates;
    }

    public void setDownloadingTexts(Map<String, String> downloadingTexts) {
        this.downloadingTexts = downloadingTexts;
    }

    /**
     * The lint check is suppressed because the click listeners capture the bind-time position,
     * which moveItemToTop's full refresh renews.
     */
    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder holder1 = (ViewHolder) holder;
        SkinManager.getInstance().injectSkin(holder1.itemView);
        // 处理顶部标题和置顶按钮
        if (position == 0 || position == 3) {
            if (position == 0) {
                holder1.subTitle.setText(activity.getString(R.string.common_use));
                holder1.topButton.setVisibility(View.GONE);
            }
            if (position == 3) {
                holder1.subTitle.setText(activity.getString(R.string.more));
                holder1.topButton.setVisibility(View.VISIBLE);
            }
            holder1.subTitle.setVisibility(View.VISIBLE);
        } else {
            holder1.subTitle.setVisibility(View.GONE);
            holder1.topButton.setVisibility(View.VISIBLE);
        }

        // Rows already in the common section get the move-to-top label and icon, and later rows
        // get set-as-common; both buttons call moveItemToTop.
        if (position < 3) {
            holder1.topButton.setText(activity.getString(R.string.hot_top));
            Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.list_top);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder1.topButton.setCompoundDrawables(null, null, drawable, null);
        } else {
            holder1.topButton.setText(activity.getString(R.string.set_as_common));
            Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.list_commonly_used);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder1.topButton.setCompoundDrawables(null, null, drawable, null);
        }

        holder1.topButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveItemToTop(position);
            }
        });

        // 处理展开/收起按钮
        holder1.openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current visibility, not expandedStates, decides the toggle; the new state is
                // then written to expandedStates so a later rebind restores it.
                boolean isExpanded = holder1.listLayout.getVisibility() == View.VISIBLE;
                if (isExpanded) {
                    holder1.listLayout.setVisibility(View.GONE);
                    expandedStates.put(position, false);
                    holder1.openButton.setText(activity.getString(R.string.open_up));
                    holder1.openButton.setTextColor(ContextCompat.getColor(activity, PersonPre.getDark() ? R.color.text_not_dark : R.color.text_not_light));
                    holder1.openButton.setCompoundDrawables(null, null, downDrawable, null);
                } else {
                    holder1.listLayout.setVisibility(View.VISIBLE);
                    expandedStates.put(position, true);
                    holder1.openButton.setText(activity.getString(R.string.show_less));
                    holder1.openButton.setTextColor(ContextCompat.getColor(activity, PersonPre.getDark() ? R.color.select_dark : R.color.select_light));
                    holder1.openButton.setCompoundDrawables(null, null, upDrawable, null);
                }
                // Called without a null check, so a listener must be set before a user can tap.
                changeListener.onExpandChanged();
            }
        });

        // Every position needs an entry here, because the Boolean is unboxed directly. setData
        // puts one false for each kept group, so groups start collapsed. The state is keyed by
        // position, and moveItemToTop shifts it along with the groups.
        if (expandedStates.get(position)) {
            holder1.listLayout.setVisibility(View.VISIBLE);
            holder1.openButton.setText(activity.getString(R.string.show_less));
            holder1.openButton.setTextColor(ContextCompat.getColor(activity, PersonPre.getDark() ? R.color.select_dark : R.color.select_light));
            holder1.openButton.setCompoundDrawables(null, null, upDrawable, null);
        } else {
            holder1.listLayout.setVisibility(View.GONE);
            holder1.openButton.setText(activity.getString(R.string.open_up));
            holder1.openButton.setTextColor(ContextCompat.getColor(activity, PersonPre.getDark() ? R.color.text_not_dark : R.color.text_not_light));
            holder1.openButton.setCompoundDrawables(null, null, downDrawable, null);
        }

        // 创建内部 RecyclerView 的适配器
        CommonRecyclerAdapter adapter = new CommonRecyclerAdapter<BibleAnnotationDto>(activity, R.layout.item_translat_undown) {
            @Override
            public void convert(com.calmenia.biblevip.base.adapter.ViewHolder holder, final BibleAnnotationDto dto, int position) {
                SkinManager.getInstance().injectSkin(holder.itemView);
                TextView name = (TextView) holder.getView(R.id.un_down_name);
                TextView labelName = (TextView) holder.getView(R.id.un_down_label_name);
                ImageView download = (ImageView) holder.getView(R.id.download_icon);
                TextView downloadingText = (TextView) holder.getView(R.id.downloading_text);
                TextView language = (TextView) holder.getView(R.id.bible_language);
                View bottomLine = holder.getView(R.id.bottom_line);
                TextView loadHot = (TextView) holder.getView(R.id.load_hot);
                ImageView hotStar = (ImageView) holder.getView(R.id.hot_star);
                ImageView hasVoice = (ImageView) holder.getView(R.id.has_voice);

                // 设置下载按钮图标
                download.setImageResource(PersonPre.getDark() ? R.drawable.new_bible_load_dark : UIUtils.getResId(mContext, "new_bible_load_" + PersonPre.getStyleColor()));

                // 设置文本颜色
                name.setTextColor(mContext.getResources().getColor(PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
                labelName.setTextColor(mContext.getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
                language.setTextColor(mContext.getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
                bottomLine.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
                loadHot.setTextColor(mContext.getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));


                ImageView deleteView = (ImageView) holder.getView(R.id.img_delete_view);

                // 设置样式
                SkinManager.getInstance().injectSkin(holder.itemView);

                // 显示名称
                name.setText(dto.getName());
                labelName.setText(String.format("(%s)", dto.getNameMin()));
                language.setText(String.format("(%s)", dto.getSize()));
                // 处理下载中状态
                if (downloadingTexts.containsKey(dto.getId())) {
                    downloadingText.setVisibility(View.VISIBLE);
                    downloadingText.setText(downloadingTexts.get(dto.getId()));
                    download.setSelected(true);
                } else {
                    downloadingText.setVisibility(View.GONE);
                    download.setSelected(false);
                }

                // 处理已下载状态
                if (downloadStatus.get(dto.getId()) != null) {
                    download.setVisibility(View.GONE);
                    deleteView.setVisibility(View.VISIBLE);
                } else {
                    download.setVisibility(View.VISIBLE);
                    deleteView.setVisibility(View.GONE);
                }

                download.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position passed on is the item's index inside the inner adapter, not
                        // the outer group row.
                        changeListener.onDownloadClick(dto, getAdapter(), position);
                    }
                });

                deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        changeListener.onDeleteClick(dto, getAdapter(), position);
                    }
                });

                downloadingText.setTextColor(UIUtils.getStyleColor(mContext));
                // 处理底部分隔线
                if (position == mDatas.size() - 1) bottomLine.setVisibility(View.GONE);
                else bottomLine.setVisibility(View.VISIBLE);

                // Hot values 1 to 10 pick the rating image by name, so 4 gives rating_start_4; 0,
                // negative values or values above 10 fall back to rating_start_1.
                if (dto.getHots() > 0 && dto.getHots() < 11) {
                    hotStar.setImageResource(UIUtils.getResId(mContext, "rating_start_" + dto.getHots()));
                } else {
                    hotStar.setImageResource(R.drawable.rating_start_1);
                }

                holder.setItemClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeListener.onItemClick(dto);
                    }
                });
            }
        };

        // 设置内部 RecyclerView 的适配器和布局管理器
        holder1.recyclerView.setAdapter(adapter);
        holder1.recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        // 获取当前语言组的注释列表
        String stringKey = languageList.get(position);
        List<BibleAnnotationDto> annotations = annotationsByLanguage.get(stringKey);
        // A key with no map entry yields an empty inner list instead of null.
        if (annotations == null) {
            annotations = new ArrayList<>();
        }
        // 对列表进行排序
        Collections.sort(annotations, new Comparator<BibleAnnotationDto>() {
            @Override
            public int compare(BibleAnnotationDto o1, BibleAnnotationDto o2) {
                if (o1.getSorts() > o2.getSorts()) return 1;
                else if (o1.getSorts() < o2.getSorts()) return -1;
                else return 0;
            }
        });

        // 设置数据
        adapter.addData(annotations);
        String title = LanguageUtil.getLanguageGroupTitle(stringKey, languageType, true);
        if (position < 3) title = LanguageUtil.getLanguageGroupTitle(stringKey, languageType, true);
        holder1.languageName.setText(title);

    }

    /**
     * Holds the views of item_translat_language, looked up once for each created row.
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

    /**
     * Keeps only keys that have a group in annotationsByLanguage, in the order given, and sets the
     * flag for each kept index to collapsed. For example, data [A,B,C] with groups for A and C
     * gives languageList [A,C] and flags {0:false,1:false}. A null list falls back to the default
     * group order.
     */
    public void setData(List<String> data) {
        if (data == null) data = LanguageUtil.LANGUAGE_GROUP_DEFAULT;
        List<String> data1 = new ArrayList<>();
        int index = 0;
        for (int i = 0; i < data.size(); i++) {
            String key = data.get(i);
            if (annotationsByLanguage.containsKey(key)) {
                data1.add(key);
                expandedStates.put(index, false);
                index++;
            }
        }

        languageList = data1;
        // Saves the filtered order. No change notification is sent here, so the caller refreshes
        // the adapter.
        PersonPre.saveLanguageUserAnnotation(gson.toJson(languageList));
    }
}
