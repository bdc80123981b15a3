/*
 * Shows downloadable Bible translations as an expandable list of groups. Each child is a
 * BibleItemDto shown with its name, short name, size, audio marker, popularity stars and a
 * download icon. Download progress lives in downloadTexts, keyed by item id. setLoadingText and
 * removeLoading update that map and redraw, and a row with an entry shows its text and a selected
 * icon. Tapping the icon hands the row's item to the OnDownClickListener, which must be set first.
 */
package com.calmenia.biblevip.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseExpandAdapter;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.httplib.dto.BibleItemDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class TranslateUnloadAdapter extends BaseExpandAdapter<BibleItemDto> {

    public interface OnDownClickListener{
        public void onDownClick(BibleItemDto bibleV2ItemDto);
    }

    public LayoutInflater inflater;

    /**
     * Progress text keyed by translation id; the presence of a key is what isLoading reports.
     */
    public Map<String,String> downloadTexts;

    public OnDownClickListener downClickListener;

    public TranslateUnloadAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        downloadTexts = new HashMap<>();
    }

    public void setOnDownClickListener(OnDownClickListener downClickListener) {
        this.downClickListener = downClickListener;
    }

    /**
     * Builds a fresh list from the group's current children plus the item and passes it to
     * setChildren, leaving the old list object unchanged. groupIndex must name an existing group.
     */
    public void addChild(BibleItemDto item, int groupIndex) {
        List<BibleItemDto> children = new ArrayList<>(groupChildren.get(groupIndex));
        children.add(item);
        setChildren(groupIndex, children);
    }

    public boolean isLoading(String id) {
        return downloadTexts.containsKey(id);
    }

    public void setLoadingText(String id, String text) {
        downloadTexts.put(id, text);
        notifyDataSetChanged();
    }

    public void removeLoading(String id) {
        downloadTexts.remove(id);
        notifyDataSetChanged();
    }

    public class ChildHolder {

        @ViewInject(R.id.un_down_name)
        public TextView unDownName;
        @ViewInject(R.id.un_down_label_name)
        public TextView unDownLabelName;
        @ViewInject(R.id.download_icon)
        public ImageView downloadIcon;
        @ViewInject(R.id.downloading_text)
        public TextView downloadingText;
        @ViewInject(R.id.bible_language)
        public TextView bibleLanguage;
        @ViewInject(R.id.bottom_line)
        public View bottomLine;
        @ViewInject(R.id.load_hot)
        public TextView loadHot;
        @ViewInject(R.id.hot_star)
        public ImageView hotStar;
        @ViewInject(R.id.has_voice)
        public ImageView hasVoice;

        /**
         * Theme colors and the download icon are applied once, when the holder is created, from
         * the PersonPre dark setting and style color at that moment. They are not reapplied when a
         * row is rebound.
         */
        public ChildHolder(View view) {
            x.view().inject(this,view);

            downloadIcon.setImageResource(PersonPre.getDark() ? R.drawable.new_bible_load_dark
                    :  UIUtils.getResId(context,"new_bible_load_"+PersonPre.getStyleColor()));

            unDownName.setTextColor(context.getResources().getColor(PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));

            unDownLabelName.setTextColor(context.getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
            bibleLanguage.setTextColor(context.getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
            bottomLine.setBackgroundResource( PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);

            loadHot.setTextColor(context.getResources().getColor( PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));

        }
    }

    public class ParentHolder {

        @ViewInject(R.id.unload_language)
        public TextView unloadLanguage;
        @ViewInject(R.id.expand_arrow)
        public ImageView expandArrow;
        @ViewInject(R.id.divider_back)
        public View dividerBack;
        @ViewInject(R.id.parent_bottom_line)
        public View parentBottomLine;


        /**
         * As with the child holder, colors are fixed here at creation, and getGroupView only sets
         * the title and arrow state.
         */
        public ParentHolder(View view) {
            x.view().inject(this,view);

            unloadLanguage.setTextColor(context.getResources().getColor(PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));

            expandArrow.setImageResource(PersonPre.getDark()? R.drawable.expand_arrow_dark : R.drawable.expand_arrow_light);

            dividerBack.setBackgroundResource(PersonPre.getDark() ? R.drawable.back_gray_dark : R.drawable.back_gray_light);

            parentBottomLine.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);

        }
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder vh=null;
        if(convertView==null){
            convertView=inflater.inflate(R.layout.item_un_down_bible,parent,false);
            vh=new ChildHolder(convertView);
            convertView.setTag(vh);
        }else{
            vh= (ChildHolder) convertView.getTag();
        }
        BibleItemDto bibleItem= groupChildren.get(groupPosition).get(childPosition);
        vh.unDownName.setText(bibleItem.getName());
        // The short name and the size are each wrapped in parentheses; for example, a size of 2MB
        // shows as (2MB).
        vh.unDownLabelName.setText(String.format("(%s)",bibleItem.getNameMin()));

        vh.bibleLanguage.setText(String.format("(%s)",bibleItem.getSize()));

        // Both branches set the icon's selected state and the text's visibility, because a
        // recycled row may still hold another item's progress.
        if(downloadTexts.containsKey(bibleItem.getId())){
            vh.downloadingText.setVisibility(View.VISIBLE);
            vh.downloadingText.setText(downloadTexts.get(bibleItem.getId()));
            vh.downloadIcon.setSelected(true);
        }else{
            vh.downloadingText.setVisibility(View.GONE);
            vh.downloadIcon.setSelected(false);
        }
        // The listener captures this row's item, so a tap reports the translation bound now, not a
        // position.
        vh.downloadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downClickListener.onDownClick(bibleItem);
            }
        });
        vh.downloadingText.setTextColor(UIUtils.getStyleColor(context));
        // The separator is hidden only under the last child of each group.
        if(isLastChild){
            vh.bottomLine.setVisibility(View.GONE);
        }else{
            vh.bottomLine.setVisibility(View.VISIBLE);
        }

        // Only an audios value of exactly 1 shows the voice icon.
        if(groupChildren.get(groupPosition).get(childPosition).getAudios()==1){
            vh.hasVoice.setVisibility(View.VISIBLE);
        }else {
            vh.hasVoice.setVisibility(View.GONE);
        }

        // A popularity value from 1 to 10 selects the drawable named rating_start_ plus that
        // number, so 4 gives rating_start_4. Zero, negative values and values above 10 fall back
        // to rating_start_1.
        if(bibleItem.getHots()>0 && bibleItem.getHots()<11){
            vh.hotStar.setImageResource(UIUtils.getResId(context,"rating_start_"+bibleItem.getHots()));
        }else {
            vh.hotStar.setImageResource(R.drawable.rating_start_1);
        }


        return convertView;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ParentHolder vh=null;
        if(convertView==null){
            convertView=inflater.inflate(R.layout.item_unload_parent,parent,false);
            vh=new ParentHolder(convertView);
            convertView.setTag(vh);
        }else{
            vh= (ParentHolder) convertView.getTag();
        }
        vh.unloadLanguage.setText(groupTitles.get(groupPosition));
        // The arrow's selected state follows isExpanded, so expanding or collapsing a group
        // changes its drawable state.
        vh.expandArrow.setSelected(isExpanded);
        return convertView;
    }
}
