/*
 * Feeds an expandable list of font choices in which each group holds integer typeface ids. Each
 * child row shows the font's name or name image and its size, plus either download controls or
 * use/selected controls. The set of downloaded ids starts from the font files found on disk and is
 * kept current through addDownloaded and removeTypeface, while loadPercents holds progress text
 * per id. Every one of these mutators calls notifyDataSetChanged so rows are redrawn. Taps go to
 * the OnTribleItemClickListener as an action code plus group and child position, so that listener
 * must be set before any row is tapped.
 */
package com.calmenia.biblevip.home.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseExpandAdapter;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.httplib.intf.OnTribleItemClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@SuppressLint("NonConstantResourceId")
public class TextTypeAdapter extends BaseExpandAdapter<Integer> {

    public LayoutInflater inflater;

    public OnTribleItemClickListener itemClickListener;

    /**
     * Chooses dark or light resources on every row bind. The exception is the font name color,
     * which a ChildHolder fixes once when it is built.
     */
    public boolean darkMode=false;

    /**
     * Ids of typefaces whose file exists on disk; the constructor adds only ids from 1 upward.
     */
    public  List<Integer> unavailableTypes;

    /**
     * Progress text keyed by typeface id. The presence of a key alone marks that id as
     * downloading, whatever its text.
     */
    public Map<Integer,String> loadPercents;

    public TextTypeAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        loadPercents = new HashMap<>();
        unavailableTypes = new ArrayList<>();
        // Ids are one-based: the file name at index i belongs to id i + 1. With three names where
        // only the second file exists, the list becomes [2].
        for (int i = 0; i < DownloadUtils.getTypeFaceName().length; i++) {
            if (new File(DownloadUtils.textTypeSave + "/" + DownloadUtils.getTypeFaceName()[i]).exists()) {
                unavailableTypes.add(i + 1);
            }
        }
    }

    public void setOnTribleItemClickListener(OnTribleItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * True when the id is in the downloaded list; no file check is made here.
     */
    public boolean isDownloaded(int typefaceId) {
        return unavailableTypes.contains(typefaceId);
    }

    /**
     * The duplicate check matters because removeTypeface removes only the first matching entry, so
     * one call clears the id only if it appears once.
     */
    public void addDownloaded(int typefaceId) {
        if (!unavailableTypes.contains(typefaceId)) {
            unavailableTypes.add(typefaceId);
        }
        notifyDataSetChanged();
    }

    public void removeTypeface(int typefaceId) {
        // Integer.valueOf selects List.remove(Object), which removes the id value itself.
        // List.remove(int) would treat the id as an index: with [2, 5, 7], remove(2) would delete
        // 7.
        unavailableTypes.remove(Integer.valueOf(typefaceId));
        notifyDataSetChanged();
    }

    /**
     * Returns the field itself, so changes made through it skip the redraw that setLoadingText and
     * removeLoading perform.
     */
    public Map<Integer,String> getLoadingMap() {
        return loadPercents;
    }

    public void setLoadingText(int typefaceId, String text) {
        loadPercents.put(typefaceId, text);
        notifyDataSetChanged();
    }

    public void removeLoading(int typefaceId) {
        loadPercents.remove(typefaceId);
        notifyDataSetChanged();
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
        @ViewInject(R.id.parent_back)
        public LinearLayout parentBack;

        public ParentHolder(View view) {
            x.view().inject(this,view);
        }
    }

    public class ChildHolder {

        @ViewInject(R.id.type_name)
        public TextView typeName;
        @ViewInject(R.id.type_size)
        public TextView typeSize;
        @ViewInject(R.id.load_statue)
        public ImageView loadStatus;
        @ViewInject(R.id.load_percent)
        public TextView loadPercent;
        @ViewInject(R.id.load_container)
        public FrameLayout loadContainer;
        @ViewInject(R.id.use_type)
        public TextView useType;
        @ViewInject(R.id.select_type)
        public ImageView selectType;
        @ViewInject(R.id.item_back)
        public FrameLayout itemBack;
        @ViewInject(R.id.bottom_line)
        public View bottomLine;

        @ViewInject(R.id.use_this_type)
        public FrameLayout useThisType;
        @ViewInject(R.id.img_tvpe_name)
        public ImageView imgTypeName;

        public ChildHolder(View view) {
            x.view().inject(this,view);
            // The text color is set once here, from darkMode and the style color as they are when
            // the holder is made. Rebinding a recycled row does not change it.
            typeName.setTextColor(ContextCompat.getColorStateList(context,
                    darkMode ? R.color.common_select_color_dark
                    : UIUtils.getColorId(context,"common_select_color_"+PersonPre.getStyleColor())));
        }
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder vh= null;
        if(convertView==null){
            convertView= inflater.inflate(R.layout.item_text_type_load , parent, false);
            vh=new ChildHolder(convertView);
            convertView.setTag(vh);
        }else{
            vh= (ChildHolder) convertView.getTag();
        }
        // Every visual property is reassigned on each bind, because convertView may still carry
        // another font's state.
        vh.itemBack.setBackgroundResource(darkMode ? R.drawable.common_item_back_dark : R.drawable.common_item_back_light);
        vh.bottomLine.setBackgroundResource(darkMode? R.drawable.line_color_dark : R.drawable.line_color_light);
        // The first child of a group shows its name as text from getTextTypeName, indexed by the
        // typeface id. Every later child shows an image instead, whose mipmap name is its
        // image-name entry plus dark or light; for example, entry x in dark mode looks up xdark.
        if(childPosition==0){
            String mTypeName = NumSetUtils.getTextTypeName(context)[groupChildren.get(groupPosition).get(childPosition)];
            vh.typeName.setText(mTypeName);
            vh.typeName.setVisibility(View.VISIBLE);
            vh.imgTypeName.setVisibility(View.GONE);
        }else {
            vh.typeName.setVisibility(View.GONE);
            vh.imgTypeName.setVisibility(View.VISIBLE);

            // The image suffix comes from the PersonPre dark setting, not from the darkMode field.
            String dark = PersonPre.getDark() ? "dark" : "light";
            String mTypeName = NumSetUtils.getTextTypeImageName()[groupChildren.get(groupPosition).get(childPosition)];
            vh.imgTypeName.setImageResource(UIUtils.getMipId(context,mTypeName+dark));
        }


        vh.typeSize.setTextColor(ContextCompat.getColor(context,
                darkMode ? R.color.text_color_not_dark : R.color.text_color_not_light
                ));
        // The size, name and image arrays are all indexed by the typeface id, so every id in
        // groupChildren must be a valid index into each of them.
        vh.typeSize.setText(NumSetUtils.getTextTypeSize()[groupChildren.get(groupPosition).get(childPosition)]);

        vh.loadStatus.setImageResource(darkMode ? R.drawable.new_bible_load_dark : UIUtils.getResId(context,"new_bible_load_"+PersonPre.getStyleColor()));



        vh.loadPercent.setTextColor(ContextCompat.getColorStateList(context,
                darkMode ? R.color.bible_color_dark: UIUtils.getColorId(context,"bible_color_"+PersonPre.getStyleColor())));
        vh.useType.setTextColor(ContextCompat.getColor(context,
                darkMode ?  R.color.bible_color_dark :  UIUtils.getColorId(context,"bible_color_"+PersonPre.getStyleColor())));
        vh.useType.setBackgroundResource(darkMode ? R.drawable.circle_button_empty_dark : UIUtils.getResId(context,"circle_button_empty_"+PersonPre.getStyleColor()));

        vh.selectType.setImageResource(darkMode ? R.drawable.hook_dark : UIUtils.getResId(context,"hook_"+PersonPre.getStyleColor()));

        // Action codes sent to the listener are 0 for a long press on the row, 3 for a tap on the
        // row, 1 for the use button and 2 for the download area. The listeners are replaced on
        // every bind, so they always carry the row's current positions.
        vh.itemBack.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                itemClickListener.onTribleClick(0,groupPosition,childPosition);
                return true;
            }
        });
        vh.itemBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onTribleClick(3,groupPosition,childPosition);
            }
        });
        vh.useThisType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onTribleClick(1,groupPosition,childPosition);
            }
        });
        vh.loadContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onTribleClick(2,groupPosition,childPosition);
            }
        });


        if(groupChildren.get(groupPosition).get(childPosition)==0){
            //不显示下载点击图标
            vh.loadStatus.setVisibility(View.GONE);
            vh.loadContainer.setVisibility(View.GONE);
            vh.loadPercent.setText("");
            // Group 0 is compared with getTypeFaceChoiceCN and group 1 with getTypeFaceChoiceEN. A
            // row in any other group is never marked selected.
            if((groupPosition==0 && PersonPre.getTypeFaceChoiceCN()==groupChildren.get(groupPosition).get(childPosition))
                    || (groupPosition==1 && PersonPre.getTypeFaceChoiceEN()==groupChildren.get(groupPosition).get(childPosition))){
                vh.selectType.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the use button's space in the layout while the hook is shown.
                vh.useType.setVisibility(View.INVISIBLE);
            }else {
                vh.useType.setVisibility(View.VISIBLE);
                vh.selectType.setVisibility(View.GONE);
            }
        }else {
            //显示
            vh.loadStatus.setVisibility(View.VISIBLE);
            // A downloaded font hides the download area and clears its size text. It then shows
            // the use or selected state exactly as id 0 does.
            if (unavailableTypes.contains(groupChildren.get(groupPosition).get(childPosition))){
                vh.loadContainer.setVisibility(View.GONE);
                vh.loadStatus.setSelected(false);
                vh.loadPercent.setText("");
                vh.typeSize.setText("");
                if(groupPosition==0 && PersonPre.getTypeFaceChoiceCN()==groupChildren.get(groupPosition).get(childPosition)){
                    vh.selectType.setVisibility(View.VISIBLE);
                    vh.useType.setVisibility(View.INVISIBLE);
                }else if(groupPosition==1 && PersonPre.getTypeFaceChoiceEN()==groupChildren.get(groupPosition).get(childPosition)){
                    vh.selectType.setVisibility(View.VISIBLE);
                    vh.useType.setVisibility(View.INVISIBLE);
                }else {
                    vh.useType.setVisibility(View.VISIBLE);
                    vh.selectType.setVisibility(View.GONE);
                }
            }else {
                // A font not yet downloaded always shows the download area and hides the use and
                // selected controls. The status icon is put in its selected state and shows the
                // progress text only while loadPercents has an entry for this id.
                vh.loadContainer.setVisibility(View.VISIBLE);
                vh.useType.setVisibility(View.INVISIBLE);
                vh.selectType.setVisibility(View.GONE);
                if(loadPercents.containsKey(groupChildren.get(groupPosition).get(childPosition))){
                    vh.loadStatus.setSelected(true);
                    vh.loadPercent.setText(loadPercents.get(groupChildren.get(groupPosition).get(childPosition)));
                }else {
                    vh.loadStatus.setSelected(false);
                    vh.loadPercent.setText("");
                }
            }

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
        vh.unloadLanguage.setTypeface(Typeface.DEFAULT_BOLD);
        // The arrow's selected state follows isExpanded, so expanding or collapsing a group
        // changes it.
        vh.expandArrow.setSelected(isExpanded);
        vh.unloadLanguage.setTextColor(context.getResources().getColor(darkMode ? R.color.main_text_dark : R.color.main_text_light));
        vh.expandArrow.setImageResource(darkMode ? R.drawable.expand_arrow_dark : R.drawable.expand_arrow_light);
        vh.dividerBack.setBackgroundResource(darkMode ? R.drawable.back_gray_dark : R.drawable.back_gray_light);
        vh.parentBottomLine.setBackgroundResource(darkMode ? R.drawable.line_color_dark : R.drawable.line_color_light);
        vh.parentBack.setBackgroundResource(darkMode ? R.drawable.common_item_back_dark : R.drawable.common_item_back_light);
        // The bottom line is hidden for every group, after its background has been set.
        vh.parentBottomLine.setVisibility(View.GONE);
        return convertView;
    }

}
