/*
 * Shows voice entries grouped by language as an expandable list, each row holding a nested grid of
 * that language's voices sorted by getSorts. setData must run first: it keeps only the given
 * languages that have entries in voicesByLanguage, fills languageGroups and seeds expandedStates
 * with false for each kept position, which onBindViewHolder and getItemCount then read. Rows 0 to
 * 2 sit under the common_use heading and rows from 3 under the more heading. moveLanguageToTop
 * reorders languageGroups and expandedStates together, saves the order as JSON through PersonPre
 * and reports it to OnChangeListener, which also hears about expand taps.
 */
package com.calmenia.biblevip.read.adapter;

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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.language.LanguageType;
import com.calmenia.biblevip.read.VoiceDetailActivity;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.VoiceListItemDto;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VoiceLanguageAdapter extends RecyclerView.Adapter {

    public BaseBibleActivity activity;
    /**
     * Language keys in display order; this stays null until setData assigns it, so setData must
     * run before the list is first laid out.
     */
    public List<String> languageGroups;
    public LayoutInflater inflater;
    public LanguageType languageType;
    /**
     * Keyed by the same strings that appear in languageGroups; the constructor copies the caller's
     * map, so later key changes there don't affect filtering here, though the lists themselves are
     * shared.
     */
    public Map<String, List<VoiceListItemDto>> voicesByLanguage;
    /**
     * Must be set before any row can be tapped open, since the expand handler calls it directly;
     * moveLanguageToTop checks it for null first.
     */
    public OnChangeListener changeListener;
    //上移箭头
    public Drawable upArrow;
    //下移箭头
    public Drawable downArrow;
    //记录每个item是否展开(默认都是收起的)
    public Map<Integer, Boolean> expandedStates;
    public Gson gson;

    /**
     * In this adapter moveLanguageToTop calls onLanguageOrderChanged, always with true, and
     * onExpandChanged fires after every expand or collapse tap.
     */
    public interface OnChangeListener {
        void onLanguageOrderChanged(boolean isSameType);//语序变化通知

        void onExpandChanged();//布局展开变更通知
    }

    public void setOnChangeListener(OnChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * A null map becomes an empty one, which makes setData produce no rows; the system language
     * read here picks the group titles for every row.
     */
    public VoiceLanguageAdapter(BaseBibleActivity activity, Map<String, List<VoiceListItemDto>> voices) {
        this.activity = activity;
        if (voices == null) {
            voicesByLanguage = new HashMap<>();
        } else {
            voicesByLanguage = new HashMap<>(voices);
        }
        inflater = LayoutInflater.from(activity);
        // getSystemLanguage falls back to the Chinese code if PersonPre throws, so the type lookup
        // always gets a code.
        languageType = LanguageUtil.getType(getSystemLanguage());
        gson = new Gson();
        expandedStates = new HashMap<>();
        // The up arrow is picked once here by dark mode, so rows keep this choice until a new
        // adapter is built.
        upArrow = ContextCompat.getDrawable(
                activity,
                PersonPre.getDark() ? R.drawable.icon_more_up_dark : R.drawable.icon_more_up_light
        );
        // Bounds are needed because rows attach the arrows with setCompoundDrawables, which draws
        // a drawable at its own bounds and shows nothing while they are empty.
        upArrow.setBounds(0, 0, upArrow.getMinimumWidth(), upArrow.getMinimumHeight());
        downArrow = ContextCompat.getDrawable(activity, R.drawable.icon_more_down);
        downArrow.setBounds(0, 0, downArrow.getMinimumWidth(), downArrow.getMinimumHeight());
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        //列表之前的标题文字(常用语, 其他语言)
        public TextView subTitle;
        //语种名称
        public TextView languageName;
        //点击置顶按钮, 设置为常用
        public TextView topButton;
        //点击展开或者收起
        public TextView openButton;
        //展开或者收起列表布局,默认是收起的
        public LinearLayout listLayout;
        //展开列表具体配置
        public RecyclerView recyclerView;
        //列表之间的横线
        public View divider;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            subTitle = itemView.findViewById(R.id.tv_sub);
            languageName = itemView.findViewById(R.id.tv_language_name);
            topButton = itemView.findViewById(R.id.tv_top);
            openButton = itemView.findViewById(R.id.tv_open);
            listLayout = itemView.findViewById(R.id.layout_list);
            recyclerView = itemView.findViewById(R.id.recycler_view);
            divider = itemView.findViewById(R.id.line);
        }
    }

    /**
     * The click handlers capture the position of this bind, hence the lint suppression;
     * moveLanguageToTop rebinds every row through notifyDataSetChanged, which refreshes those
     * captured positions.
     */
    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // Re-applies the skin library's current theme to the recycled row before its views are
        // set.
        SkinManager.getInstance().injectSkin(viewHolder.itemView);
        // Reset on every bind because position 3 hides the divider and a recycled view may come
        // from that row.
        viewHolder.divider.setVisibility(View.VISIBLE);
        //设置标题文本(常用 和 更多)
        if (position == 0 || position == 3) {
            if (position == 0) {
                viewHolder.subTitle.setText(activity.getString(R.string.common_use));
                viewHolder.topButton.setVisibility(View.GONE);
            }
            if (position == 3) {
                viewHolder.subTitle.setText(activity.getString(R.string.more));
                viewHolder.divider.setVisibility(View.GONE);
                viewHolder.topButton.setVisibility(View.VISIBLE);
            }
            viewHolder.subTitle.setVisibility(View.VISIBLE);
        } else {
            viewHolder.subTitle.setVisibility(View.GONE);
            viewHolder.topButton.setVisibility(View.VISIBLE);
        }
        //设置置顶按钮,(常用语置顶, 其他语置顶)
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
        //点击置顶按钮
        viewHolder.topButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //执行置顶操作
                moveLanguageToTop(position);
            }
        });
        //点击展开收起
        viewHolder.openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //切换展开/收起状态
                if (viewHolder.listLayout.getVisibility() == View.VISIBLE) {
                    //如果已展开,就收起布局
                    viewHolder.listLayout.setVisibility(View.GONE);
                    // Storing the state by position lets a later bind of this row restore it;
                    // moveLanguageToTop shifts these entries along with the languages.
                    expandedStates.put(position, false);
                    viewHolder.openButton.setText(activity.getString(R.string.open_up));
                    viewHolder.openButton.setTextColor(
                            ContextCompat.getColor(activity, PersonPre.getDark() ? R.color.text_not_dark : R.color.text_not_light)
                    );
                    viewHolder.openButton.setCompoundDrawables(null, null, downArrow, null);
                } else {
                    //否则就展开
                    viewHolder.listLayout.setVisibility(View.VISIBLE);
                    expandedStates.put(position, true);
                    viewHolder.openButton.setText(activity.getString(R.string.show_less));
                    viewHolder.openButton.setTextColor(
                            ContextCompat.getColor(activity, PersonPre.getDark() ? R.color.select_dark : R.color.select_light)
                    );
                    viewHolder.openButton.setCompoundDrawables(null, null, upArrow, null);
                }
                //通知展开状态变化
                changeListener.onExpandChanged();
            }
        });
        //每当onBindViewHolder被调用时, 检查当前位置的展开状态并相应地更新 UI
        boolean isExpand = expandedStates.get(position);
        // The stored Boolean is unboxed, so every bound position needs an entry; setData supplies
        // false for each row it keeps.
        if (isExpand) {
            viewHolder.listLayout.setVisibility(View.VISIBLE);
            viewHolder.openButton.setText(activity.getString(R.string.show_less));
            viewHolder.openButton.setTextColor(
                    ContextCompat.getColor(activity, PersonPre.getDark() ? R.color.select_dark : R.color.select_light)
            );
            viewHolder.openButton.setCompoundDrawables(null, null, upArrow, null);
        } else {
            viewHolder.listLayout.setVisibility(View.GONE);
            viewHolder.openButton.setText(activity.getString(R.string.open_up));
            viewHolder.openButton.setTextColor(
                    ContextCompat.getColor(activity, PersonPre.getDark() ? R.color.text_not_dark : R.color.text_not_light)
            );
            viewHolder.openButton.setCompoundDrawables(null, null, downArrow, null);
        }
        //创建列表适配器
        VoiceItemAdapter voiceItemAdapter = new VoiceItemAdapter(viewHolder.recyclerView);
        voiceItemAdapter.setOnChildItemClick(new OnChildItemClick() {
            @Override
            public void onItemClick(VoiceListItemDto dto) {
                VoiceDetailActivity.start(activity, dto, -1);
            }
        });
        viewHolder.recyclerView.setLayoutManager(
                new GridLayoutManager(activity, JudgeUtils.isPad(activity) ? 4 : 3)
        );
        viewHolder.recyclerView.setAdapter(voiceItemAdapter);
        viewHolder.recyclerView.setNestedScrollingEnabled(false);
        String lang = languageGroups.get(position);
        // Rows from 3 show the title fetched with true; rows 0 to 2 show the variant fetched with
        // false.
        String typeName = LanguageUtil.getLanguageGroupTitle(lang, languageType, true);
        String nickName;
        if (position < 3) {
            nickName = LanguageUtil.getLanguageGroupTitle(lang, languageType, false);
        } else {
            nickName = typeName;
        }
        viewHolder.languageName.setText(nickName);
        //获取该语种的语音列表
        List<VoiceListItemDto> currentItems = voicesByLanguage.get(lang);
        // A key that maps to null gets an empty grid instead of a failure.
        if (currentItems == null) {
            currentItems = new ArrayList<>();
        }
        //同一语种排序
        Collections.sort(currentItems, new Comparator<VoiceListItemDto>() {
            @Override
            public int compare(VoiceListItemDto o1, VoiceListItemDto o2) {
                // Ascending by getSorts, e.g. sorts 2, 0, 1 come out 0, 1, 2; equal values return
                // 0 and keep their order because Collections.sort is stable. The list held in
                // voicesByLanguage is sorted in place, so the stored list itself is reordered.
                if (o1.getSorts() > o2.getSorts()) {
                    return 1;
                } else if (o1.getSorts() < o2.getSorts()) {
                    return -1;
                }
                return 0;
            }
        });
        voiceItemAdapter.setData(currentItems);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_translat_language_voice, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return languageGroups.size();
    }

    /**
     * 数据刷新
     */
    public void setData(List<String> languages) {
        // A null argument falls back to LanguageUtil.LANGUAGE_GROUP_DEFAULT.
        if (languages == null) {
            languages = LanguageUtil.LANGUAGE_GROUP_DEFAULT;
        }
        // Only languages that are keys in voicesByLanguage are kept, in the given order, and index
        // counts only kept entries so expandedStates lines up with the new list: for [A, B, C]
        // with voices for A and C, the rows are [A, C] with states {0: false, 1: false}.
        List<String> newVoiceLanguage = new ArrayList<>();
        int index = 0;
        for (int i = 0; i < languages.size(); i++) {
            String languageItem = languages.get(i);
            if (voicesByLanguage.containsKey(languageItem)) {
                newVoiceLanguage.add(languageItem);
                expandedStates.put(index++, false);//更新语言列表时, 全部恢复为关闭的
            }
        }
        languageGroups = newVoiceLanguage;
        // The filtered order is what gets saved, so languages without voices are left out of the
        // stored JSON; this method does not call notifyDataSetChanged itself.
        PersonPre.saveLanguageUserVoice(gson.toJson(languageGroups));
    }

    /**
     * Returns the adapter's own map, so changes made through it reach later binds.
     */
    public Map<Integer, Boolean> getExpandedStates() {
        return expandedStates;
    }

    /**
     * Replaces the map onBindViewHolder reads; it needs an entry for every position that will be
     * bound.
     */
    public void setExpandedStates(Map<Integer, Boolean> expandedStates) {
        this.expandedStates = expandedStates;
    }

    /**
     * 获取语言类型
     */
    public final int getSystemLanguage() {
        try {
            return PersonPre.getSystemLanguage();
        } catch (Exception e) {
            return LanguageType.CHINESE.getCode();
        }
    }

    /**
     * 点击置顶
     */
    public final void moveLanguageToTop(int index) {
        String languageName = languageGroups.get(index);
        Boolean expanded = expandedStates.get(index);
        // Shifts the states of rows 0 to index-1 down one slot and puts the moved row's state at
        // 0, mirroring the list move: for index 2 with states {a, b, c} the loop writes slot 2 =
        // b, slot 1 = a, then slot 0 = c, giving {c, a, b}. Index 0 changes nothing but still
        // refreshes, saves and notifies.
        for (int i = index; i > 0; i--) {
            expandedStates.put(i, expandedStates.get(i - 1));
        }
        expandedStates.put(0, expanded);
        // Removing before inserting at 0 keeps index pointing at the language being moved.
        languageGroups.remove(index);//移除
        languageGroups.add(0, languageName);//添加
        // Rebinds all rows so headings, button labels and captured click positions follow the new
        // order.
        notifyDataSetChanged();//刷新列表
        PersonPre.saveLanguageUserVoice(gson.toJson(languageGroups));//保存顺序
        if (changeListener != null) {
            changeListener.onLanguageOrderChanged(true);//回调告知
        }
    }

    //具体语种列表
    public class VoiceItemAdapter extends BGARecyclerViewAdapter<VoiceListItemDto> {

        /**
         * onBindViewHolder sets this before setData fills the grid, so it is present by the time a
         * tile is clicked.
         */
        public OnChildItemClick onChildItemClick;

        public VoiceItemAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_voice_item);
        }

        @Override
        public void fillData(BGAViewHolderHelper helper, int position, VoiceListItemDto model) {
            ImageView voiceImg = helper.getImageView(R.id.voice_img);
            TextView voiceBible = helper.getTextView(R.id.voice_bible);
            TextView voiceName = helper.getTextView(R.id.voice_name);
            TextView voiceLanguage = helper.getTextView(R.id.voice_language);

            voiceBible.setText(model.getTnm());

            // Appends an image-resize query asking for 180 by 180 to the icon URL, and passes the
            // same theme-matching default drawable for all three drawable arguments.
            GlideHelper.showUrlImg(
                    model.getIcon() + "?x-oss-process=image/resize,w_180,h_180",
                    voiceImg,
                    PersonPre.getDark() ? R.drawable.voice_default_dark : R.drawable.voice_default_light,
                    PersonPre.getDark() ? R.drawable.voice_default_dark : R.drawable.voice_default_light,
                    PersonPre.getDark() ? R.drawable.voice_default_dark : R.drawable.voice_default_light
            );
            voiceName.setText(model.getAnamem());
            voiceLanguage.setText(model.getLangs());
            voiceName.setTextColor(
                    ContextCompat.getColor(activity, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light)
            );
            voiceLanguage.setTextColor(
                    ContextCompat.getColor(activity, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light)
            );
            // voiceLanguage gets its text and color but is then hidden, so a tile shows only the
            // voiceBible and voiceName text.
            voiceLanguage.setVisibility(View.GONE);
            // The listener is replaced on each fill so a recycled tile reports its current model.
            helper.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onChildItemClick.onItemClick(model);
                }
            });
        }

        public void setOnChildItemClick(OnChildItemClick onChildItemClick) {
            this.onChildItemClick = onChildItemClick;
        }
    }

    public interface OnChildItemClick {
        void onItemClick(VoiceListItemDto voiceListItem);
    }
}
