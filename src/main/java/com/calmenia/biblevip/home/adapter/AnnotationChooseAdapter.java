/*
 * Shows downloadable annotation packages in an expandable list, with one group header per title
 * and one child row per package. The data comes from the base adapter's groupTitles and
 * groupChildren. The statusTexts map, keyed by package id, decides which rows show a progress line
 * and a selected download icon. The hosting screen sets a DownLoadClick listener and updates
 * statuses through putStatusText and removeStatusText. Every bind re-reads the dark-mode flag, so
 * colours and drawables follow the current theme.
 */
package com.calmenia.biblevip.home.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseExpandAdapter;
import com.calmenia.biblevip.home.activity.AnnotationChooseActivity;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.httplib.dto.bible.BibleAnnotationDto;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The constructor casts its Activity to AnnotationChooseActivity, so passing any other activity
 * throws ClassCastException.
 */
public class AnnotationChooseAdapter extends BaseExpandAdapter<BibleAnnotationDto> {
    public AnnotationChooseActivity activity;
    public LayoutInflater inflater;
    /**
     * Maps a package id to the status line shown under its row. The presence of a key alone marks
     * the row as in progress.
     */
    public Map<String, String> statusTexts = new HashMap<>();
    public FrameLayout.LayoutParams indentedTopParams;
    public FrameLayout.LayoutParams indentedBottomParams;
    public FrameLayout.LayoutParams plainTopParams;
    public FrameLayout.LayoutParams plainBottomParams;

    /**
     * Must be set through setClickListener before a download icon is tapped, because the click
     * handler calls it without a null check.
     */
    public DownLoadClick clickListener;

    public AnnotationChooseAdapter(Activity activity) {
        this.activity = (AnnotationChooseActivity) activity;
        inflater = LayoutInflater.from(activity);
        // A value of -2 is ViewGroup.LayoutParams.WRAP_CONTENT in both dimensions. The four
        // parameter sets differ only in their margins: a left margin of 50 or 15 dp, and a
        // top/bottom pair of 10/15 or 35/10 dp.
        indentedTopParams = new FrameLayout.LayoutParams(-2, -2);
        indentedBottomParams = new FrameLayout.LayoutParams(-2, -2);
        plainTopParams = new FrameLayout.LayoutParams(-2, -2);
        plainBottomParams = new FrameLayout.LayoutParams(-2, -2);
        indentedTopParams.setMargins(DensityUtil.dip2px(50), DensityUtil.dip2px(10), DensityUtil.dip2px(55), DensityUtil.dip2px(15));
        indentedBottomParams.setMargins(DensityUtil.dip2px(50), DensityUtil.dip2px(35), DensityUtil.dip2px(55), DensityUtil.dip2px(10));
        plainTopParams.setMargins(DensityUtil.dip2px(15), DensityUtil.dip2px(10), DensityUtil.dip2px(55), DensityUtil.dip2px(15));
        plainBottomParams.setMargins(DensityUtil.dip2px(15), DensityUtil.dip2px(35), DensityUtil.dip2px(55), DensityUtil.dip2px(10));
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder childHolder;
        // Inflates and injects a holder only for a fresh view. A recycled view brings its holder
        // back through the tag, so every field below is reset on each bind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_un_down_bible, parent, false);
            childHolder = new ChildHolder(convertView);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildHolder) convertView.getTag();
        }
        childHolder.nameText.setText( groupChildren.get(groupPosition).get(childPosition).getName());
        childHolder.sizeText.setText( groupChildren.get(groupPosition).get(childPosition).getSize());
        // Looks up the row by its package id, not its position. The status therefore follows the
        // package even if rows move.
        if (statusTexts.containsKey(groupChildren.get(groupPosition).get(childPosition).getId())) {//下载中
            childHolder.statusText.setVisibility(View.VISIBLE);
            childHolder.statusText.setText(statusTexts.get(groupChildren.get(groupPosition).get(childPosition).getId()));
            childHolder.downloadIcon.setSelected(true);
        } else {//没下载
            childHolder.statusText.setVisibility(View.GONE);
            childHolder.downloadIcon.setSelected(false);
        }

        // The icon drawable is reapplied on every bind, while setSelected above picks the state
        // inside that drawable.
        childHolder.downloadIcon.setImageResource(PersonPre.getDark() ? R.drawable.new_bible_load_dark : R.drawable.new_bible_load_light);
        // The listener captures this bind's positions and replaces the recycled view's earlier
        // listener, so a tap reports the row currently shown.
        childHolder.downloadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onChildClick(groupPosition, childPosition);
            }
        });
        childHolder.nameText.setTextColor(activity.getResources().getColor(PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        childHolder.sizeText.setTextColor(activity.getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
        childHolder.statusText.setTextColor(UIUtils.getStyleColor(activity));
        childHolder.dividerLine.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
        // Hides the divider only under the last child of a group. In a group of 4 children,
        // childPosition 3 has none.
        if (groupChildren.get(groupPosition).size() - 1 == childPosition) {
            childHolder.dividerLine.setVisibility(View.GONE);
        } else {
            childHolder.dividerLine.setVisibility(View.VISIBLE);
        }
        childHolder.hotText.setTextColor(activity.getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
        // Only hot values from 1 to 10 map to a drawable named by number; a value of 7 loads
        // "rating_start_7". A value of 0, a negative value or one above 10 falls back to
        // rating_start_1.
        if (groupChildren.get(groupPosition).get(childPosition).getHots() > 0
                && groupChildren.get(groupPosition).get(childPosition).getHots() < 11) {
            childHolder.hotStar.setImageResource(UIUtils.getResId(activity, "rating_start_" + groupChildren.get(groupPosition).get(childPosition).getHots()));
        } else {
            childHolder.hotStar.setImageResource(R.drawable.rating_start_1);
        }
        return convertView;
    }

    /**
     * The xUtils injector fills each annotated field from the matching view id inside the inflated
     * row.
     */
    public class ChildHolder {
        @ViewInject(R.id.un_down_name)
        public TextView nameText;
        @ViewInject(R.id.bible_language)
        public TextView sizeText;
        @ViewInject(R.id.downloading_text)
        public TextView statusText;
        @ViewInject(R.id.download_icon)
        public ImageView downloadIcon;
        @ViewInject(R.id.bottom_line)
        public View dividerLine;
        @ViewInject(R.id.load_hot)
        public TextView hotText;
        @ViewInject(R.id.hot_star)
        public ImageView hotStar;
        public ChildHolder(View views) {
            x.view().inject(this, views);
        }
    }

    /**
     * Reuses recycled header views the same way as child rows, then sets the title and theme.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ParentHolder parentHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_unload_parent, parent, false);
            parentHolder = new ParentHolder(convertView);
            convertView.setTag(parentHolder);
        } else {
            parentHolder = (ParentHolder) convertView.getTag();
        }
        parentHolder.languageText.setText( groupTitles.get(groupPosition));
        // The arrow's selected state follows isExpanded, so its drawable can show the open or
        // closed state.
        parentHolder.arrowIcon.setSelected(isExpanded);
        parentHolder.languageText.setTextColor(activity.getResources().getColor(PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        parentHolder.arrowIcon.setImageResource(PersonPre.getDark() ? R.drawable.expand_arrow_dark : R.drawable.expand_arrow_light);
        parentHolder.backView.setBackgroundResource(PersonPre.getDark() ? R.drawable.back_gray_dark : R.drawable.back_gray_light);
        parentHolder.bottomLine.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
        return convertView;
    }

    public class ParentHolder {
        @ViewInject(R.id.unload_language)
        public TextView languageText;
        @ViewInject(R.id.expand_arrow)
        public ImageView arrowIcon;
        @ViewInject(R.id.divider_back)
        public View backView;
        @ViewInject(R.id.parent_bottom_line)
        public View bottomLine;
        public ParentHolder(View views) {
            x.view().inject(this, views);
        }
    }

    /**
     * Receives the group and child positions of the tapped download icon, not the item itself.
     */
    public interface DownLoadClick {
        void onChildClick(int pos, int childPos);
    }

    // 添加和删除状态文本
    public void putStatusText(String key, String statusText) {
        // Rebinds the whole list so the row with this id shows the new text at once.
        statusTexts.put(key, statusText);
        notifyDataSetChanged();
    }

    /**
     * Only drops the entry. Rows already drawn keep their status until the next bind.
     */
    public void removeStatusText(String key) {
        statusTexts.remove(key);
    }

    public void setClickListener(DownLoadClick clickListener) {
        this.clickListener = clickListener;
    }

}
