/*
 * Shows dictionaries in an expandable list, one group per title, where each row has a name, a
 * download or delete icon with a progress text, a use button and a check mark. Group 0, when
 * titled as the downloaded group, gets its own header with delete and cancel controls. In edit
 * mode its rows act on local copies: in delete mode they offer deletion, otherwise they offer a
 * use button and mark the dictionary currently being read. Download progress lives in
 * loadPercents, keyed by dictionary id, and every change to it redraws the whole list. Taps are
 * passed to OnDicClickListener with a click type, so a listener must be set before any row is
 * tapped.
 */
package com.calmenia.biblevip.function.dictionary;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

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

public class DictionaryDownloadAdapter extends BaseExpandAdapter<BibleItemDto> {

    /**
     * Maps a dictionary id to the progress text shown in its row. Having a key at all means that
     * dictionary is downloading: its icon is drawn selected and further load taps on it are
     * ignored.
     */
    public Map<String,String> loadPercents=new HashMap<>();

    /**
     * A repeated id overwrites the old text. Each call redraws every visible row, so each progress
     * update triggers a full rebind.
     */
    public void putLoadPercent(String dictionaryId, String percent) {
        loadPercents.put(dictionaryId, percent);
        notifyDataSetChanged();
    }
    public boolean isInEditMode(){
        return editMode;
    }

    /**
     * Removing an id that is not present leaves the map unchanged, but the list is still redrawn.
     */
    public void removeLoadPercent(String dictionaryId) {
        loadPercents.remove(dictionaryId);
        notifyDataSetChanged();
    }

    public LayoutInflater inflater;
    public OnDicClickListener clickListener;

    /**
     * Unlike the header's delete and cancel controls, this does not redraw, so the caller has to
     * refresh the list for the change to show.
     */
    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
    }

    /**
     * Only affects rows of group 0 and the click type they report; the other groups draw the same
     * way in either mode.
     */
    public boolean editMode=false;
    /**
     * Set from outside through setDeleteMode and also flipped by the group 0 header's delete icon
     * and cancel text.
     */
    public boolean deleteMode=false;

    /**
     * Does not call notifyDataSetChanged; the caller triggers the redraw.
     */
    public void setEditMode(boolean editMode) {
        this.editMode=editMode;
    }

    public DictionaryDownloadAdapter(Context context) {
        this.context=context;
        inflater= LayoutInflater.from(context);
    }

    /**
     * clickType is 0 for a load tap, 1 for the use button, and 2 for a delete tap on group 0 while
     * both edit and delete mode are on.
     */
    public interface OnDicClickListener{

        void onDicClick(int group,int child,int clickType);

    }

    public void setClickListener(OnDicClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Whether group 0 is the "already downloaded" group; the list screens keep it in step as they
     * add or remove that group.
     */
    public boolean hasDownloaded = false;

    public boolean hasDownloaded() {
        return hasDownloaded;
    }

    public void setHasDownloaded(boolean hasDownloaded) {
        this.hasDownloaded = hasDownloaded;
    }

    /**
     * Titles and children are index-aligned; set the titles first, setChildList redraws.
     */
    public void setGroupList(List<String> groupList) {
        // This is a shallow copy, so later changes to the caller's list do not change the titles.
        // It does not redraw.
        groupTitles = new ArrayList<>(groupList);
    }

    public void setChildList(List<List<BibleItemDto>> childList) {
        // Only the outer list is copied; the inner per-group lists stay the caller's objects, so
        // changing them changes what the rows show.
        groupChildren = new ArrayList<>(childList);
        notifyDataSetChanged();
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;
        // Holders are created once per inflated row and kept in its tag. Every visibility below is
        // set explicitly because a recycled row may still carry another row's state.
        if(convertView==null){
            convertView=inflater.inflate(R.layout.item_dictionary_unload,parent,false);
            holder=new ChildHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder= (ChildHolder) convertView.getTag();
        }
        boolean dark= PersonPre.getDark();
        final BibleItemDto dto=groupChildren.get(groupPosition).get(childPosition);
        holder.nameText.setText(groupChildren.get(groupPosition).get(childPosition).getName());
        holder.nameText.setTextColor(ContextCompat.getColor(context,dark?R.color.main_text_dark:R.color.main_text_light));
        // The drawable is looked up by name from the style colour; a style value s gives
        // "new_bible_load_" followed by s. Dark mode overrides it on the next line.
        int loadResId= UIUtils.getResId(context,"new_bible_load_"+ PersonPre.getStyleColor());
        holder.loadImage.setImageResource(dark?R.drawable.new_bible_load_dark:loadResId);
        holder.percentText.setTextColor(UIUtils.getStyleColor(context));
        holder.bottomLine.setBackgroundResource(PersonPre.getDark()?R.drawable.line_color_dark:R.drawable.line_color_light);
        holder.selectImage.setVisibility(View.GONE);
        // Edit mode is tied to position 0 only; it does not check hasDownloaded or the group's
        // title.
        if(editMode&&groupPosition==0){
            if(deleteMode){
                holder.loadImage.setVisibility(View.VISIBLE);
                holder.loadImage.setImageResource(PersonPre.getDark()?R.drawable.dl_home_delete_dark:R.drawable.dl_home_delete_light);
                holder.useButton.setVisibility(View.GONE);
            }else{
                //查看有没有选择的
				
				holder.useButton.setVisibility(View.VISIBLE);
                holder.loadImage.setVisibility(View.GONE);
                holder.selectImage.setVisibility(View.GONE);
                // The dictionary currently being read gets the check mark and the accent name
                // colour. Its use button becomes INVISIBLE rather than GONE so the row keeps its
                // width.
                String bibleId = PersonPre.getDictionaryRead();
                if (bibleId.equals(dto.getId())) {
                    holder.selectImage.setImageResource(dark ? R.drawable.hook_dark : UIUtils.getResId(context, "hook_" + PersonPre.getStyleColor()));
                    holder.selectImage.setVisibility(View.VISIBLE);
					holder.useButton.setVisibility(View.INVISIBLE);
                    holder.nameText.setTextColor(ContextCompat.getColor(context,PersonPre.getDark() ? R.color.read_main_dark : UIUtils.getColorId(context, "bible_color_" + PersonPre.getStyleColor())));
                }
            }
			// Both edit sub-modes hide the progress text and the divider on every row of group 0.
			holder.percentText.setVisibility(View.GONE);
			holder.bottomLine.setVisibility(View.GONE);
        }else{
            // The last child of a group gets no bottom divider; with 3 children, positions 0 and 1
            // show it and position 2 hides it.
            if(groupChildren.get(groupPosition).size()-1==childPosition){
				holder.bottomLine.setVisibility(View.GONE);
			}else{
				holder.bottomLine.setVisibility(View.VISIBLE);
			}
            holder.loadImage.setVisibility(View.VISIBLE);
            holder.percentText.setVisibility(View.VISIBLE);
            holder.useButton.setVisibility(View.INVISIBLE);
            // Row state follows loadPercents. Clearing the text when the id is absent stops a
            // recycled row from showing another dictionary's percent.
            if(loadPercents.containsKey(dto.getId())){
                holder.loadImage.setSelected(true);
             	holder.percentText.setText(loadPercents.get(dto.getId()));
            }else{
                holder.loadImage.setSelected(false);
                holder.percentText.setText("");
            }
        }
        holder.loadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While a dictionary is downloading, taps on its icon are dropped unless delete
                // mode is on, so the same download cannot be started twice.
                if(!deleteMode&&loadPercents.containsKey(dto.getId())){
                    return;
                }
                // Click type 2 needs edit mode, delete mode and group 0 together; any other
                // combination reports 0, including a delete-mode tap in another group.
                clickListener.onDicClick(groupPosition,childPosition,editMode&&deleteMode&&groupPosition==0?2:0);
            }
        });
        holder.useButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onDicClick(groupPosition,childPosition,1);
            }
        });
        return convertView;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ParentHolder holder;
        if(convertView==null){
            convertView=inflater.inflate(R.layout.item_unload_parent,parent,false);
            holder=new ParentHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder= (ParentHolder) convertView.getTag();
        }
        holder.languageText.setText(groupTitles.get(groupPosition));
        holder.arrowImage.setSelected(isExpanded);

        holder.languageText.setTextColor(context.getResources().getColor(PersonPre.getDark()?R.color.main_text_dark:R.color.main_text_light));
        holder.arrowImage.setImageResource(PersonPre.getDark()? R.drawable.expand_arrow_dark:R.drawable.expand_arrow_light);
        holder.dividerBack.setBackgroundResource(PersonPre.getDark() ? R.drawable.back_gray_dark : R.drawable.back_gray_light);
        holder.bottomLine.setBackgroundResource(PersonPre.getDark()?R.drawable.line_color_dark:R.drawable.line_color_light);
		// The downloaded group is recognised by comparing its text with the localised string, so
		// it gets bold text and no divider at any position.
		if(groupTitles.get(groupPosition).equals(context.getString(R.string.already_download))){
			holder.languageText.setTypeface(Typeface.DEFAULT_BOLD);
			holder.dividerBack.setVisibility(View.GONE);
		}else{
			holder.dividerBack.setVisibility(View.VISIBLE);
			holder.languageText.setTypeface(Typeface.DEFAULT);
		}
        // The delete and cancel controls only appear when that title is also at position 0,
        // matching the rows that getChildView treats as downloaded.
        if(groupPosition==0&&groupTitles.get(groupPosition).equals(context.getString(R.string.already_download))){
			holder.backLayout.setBackgroundResource(PersonPre.getDark()?R.drawable.back_gray_dark:R.drawable.back_gray_light);
			holder.bottomLine.setVisibility(View.GONE);
            // In delete mode the header offers cancel; otherwise it offers the delete icon. Both
            // switch deleteMode and redraw themselves.
            if(deleteMode){
                holder.deleteImage.setVisibility(View.GONE);
                holder.cancelDeleteText.setVisibility(View.VISIBLE);
                holder.cancelDeleteText.setTextColor(UIUtils.getStyleColor(context));
                holder.cancelDeleteText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        deleteMode=false;
                        notifyDataSetChanged();
                    }
                });
            }else{
                holder.deleteImage.setImageResource(PersonPre.getDark()?R.drawable.delete_comments_dark:R.drawable.delete_comments_light);
                holder.deleteImage.setVisibility(View.VISIBLE);
                holder.cancelDeleteText.setVisibility(View.GONE);
                holder.deleteImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        deleteMode=true;
                        notifyDataSetChanged();
                    }
                });
            }
        }else{
            // Other groups hide both controls, because a recycled header view may have shown them.
            holder.bottomLine.setVisibility(View.VISIBLE);
            holder.backLayout.setBackgroundResource(PersonPre.getDark() ?
                    R.drawable.common_item_back_dark : R.drawable.common_item_back_light);
            holder.deleteImage.setVisibility(View.GONE);
            holder.cancelDeleteText.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Views are injected by id through xUtils. The use button's colours are set only when the
     * holder is created, so a recycled row keeps the theme it was inflated with.
     */
    public class ChildHolder {
        @ViewInject(R.id.dictionary_name)
        public TextView nameText;
        @ViewInject(R.id.use_dic)
        public TextView useButton;
        @ViewInject(R.id.load_img)
        public ImageView loadImage;
        @ViewInject(R.id.load_percent)
        public TextView percentText;
        @ViewInject(R.id.child_bottom_line)
        public View bottomLine;
        @ViewInject(R.id.select_type)
        public ImageView selectImage;

        public ChildHolder(View convertView) {
            x.view().inject(this, convertView);
            useButton.setBackgroundResource(PersonPre.getDark() ? R.drawable.circle_button_empty_dark : R.drawable.circle_button_empty_red);
            useButton.setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.bible_color_dark : R.color.bible_color_red));
        }
    }

    public class ParentHolder {
        @ViewInject(R.id.unload_language)
        public TextView languageText;
        @ViewInject(R.id.expand_arrow)
        public ImageView arrowImage;
        @ViewInject(R.id.divider_back)
        public View dividerBack;
        @ViewInject(R.id.delete_mode)
        public ImageView deleteImage;
        @ViewInject(R.id.cancel_delete_mode)
        public TextView cancelDeleteText;
        @ViewInject(R.id.parent_bottom_line)
        public View bottomLine;
		@ViewInject(R.id.parent_back)
		public LinearLayout backLayout;

        public ParentHolder(View convertView) {
            x.view().inject(this, convertView);
        }
    }

}
