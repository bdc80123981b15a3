/*
 * Fills a list of playback speed labels, drawing divider lines by cell position and marking the
 * entry at selectPosition with the theme accent color and a marker view. setSelectPosition changes
 * the choice and redraws every cell.
 */
package com.calmenia.biblevip.home.contrast;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SpeedAdapter extends BaseListAdapter<String>{

    public LayoutInflater inflater;
    /**
     * -1 means no entry is selected, so every cell shows normal text color.
     */
    public int selectPosition = -1;
    public SpeedAdapter(Context mContext){
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A view is inflated only when none is passed in for reuse, and its holder is kept as the
        // view tag so recycled cells skip the injection.
        if (convertView == null){
            convertView = inflater.inflate(R.layout.item_contrast_speed,parent,false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        viewHolder.speedText.setText(mDataList.get(position));

        // Backgrounds are reset on every call because a recycled cell may carry colors from an
        // earlier theme.
        viewHolder.selectView.setBackgroundResource(PersonPre.getDark()?R.drawable.button_main_dark: UIUtils.getResId(mContext,"button_main_"+PersonPre.getStyleColor()));

        viewHolder.bottomLine.setBackgroundResource(PersonPre.getDark()?R.drawable.line_color_dark:R.drawable.line_color_light);

        viewHolder.bottomStartLine.setBackgroundResource(!PersonPre.getDark()?R.drawable.line_color_light:R.drawable.line_color_dark);
        // Positions 8 and above get no line. Among 0 to 7, positions 0 and 4 show only the start
        // line and the rest only the bottom line. So position 4 gets the start line, 5 the bottom
        // line and 9 neither.
        if (position > 7){
            viewHolder.bottomLine.setVisibility(View.GONE);
            viewHolder.bottomStartLine.setVisibility(View.GONE);
        }else if (position%4 == 0){
            viewHolder.bottomLine.setVisibility(View.GONE);
            viewHolder.bottomStartLine.setVisibility(View.VISIBLE);
        }else {
            viewHolder.bottomLine.setVisibility(View.VISIBLE);
            viewHolder.bottomStartLine.setVisibility(View.GONE);
        }

        // Both branches set text color and marker visibility, so a recycled cell never keeps
        // another cell's selection.
        if (selectPosition == position){
            viewHolder.speedText.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark()? R.color.bible_color_dark: UIUtils.getColorId(mContext,"bible_color_"+PersonPre.getStyleColor())));
            viewHolder.selectView.setVisibility(View.VISIBLE);
        }else {
            viewHolder.selectView.setVisibility(View.GONE);
            viewHolder.speedText.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark()? R.color.main_text_dark: R.color.main_text_light));
        }
        return convertView;
    }

    public void setSelectPosition(int position) {
        this.selectPosition = position;
        notifyDataSetChanged();
    }

    public class ViewHolder{
        @ViewInject(R.id.speed_text)
        public TextView speedText;

        @ViewInject(R.id.speed_select)
        public View selectView;

        @ViewInject(R.id.bottom_line)
        public View bottomLine;

        @ViewInject(R.id.bottom_start_line)
        public View bottomStartLine;

        public ViewHolder(View itemView){
            x.view().inject(this,itemView);
        }
    }
}
