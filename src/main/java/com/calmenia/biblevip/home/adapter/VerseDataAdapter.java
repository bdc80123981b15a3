/*
 * Lists verses as plain text rows, one per VersesDto, with the text color chosen on each bind from
 * the dark setting.
 */
package com.calmenia.biblevip.home.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.bible.VersesDto;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class VerseDataAdapter extends BaseListAdapter<VersesDto> {
    /**
     * Set by the caller, since this class assigns it nowhere; getView inflates every new row with
     * it.
     */
    public LayoutInflater inflater;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh=null;
        if(convertView==null){
            convertView=inflater.inflate(R.layout.item_verse_text,parent,false);
            vh=new ViewHolder(convertView);
            convertView.setTag(vh);
        }else{
            vh= (ViewHolder) convertView.getTag();
        }
        // The color is reset on every bind, so recycled rows follow a changed dark setting.
        vh.verseText.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        // Each row reads cid, then id, then content: cid 3, id 16 and content text gives 3:16
        // text.
        vh.verseText.setText(String.format("%s:%s %s", String.valueOf(mDataList.get(position).getCid()), String.valueOf(mDataList.get(position).getId()), mDataList.get(position).getContent()));
        return convertView;
    }

    public class ViewHolder {

        @ViewInject(R.id.verse_text)
        public TextView verseText;

        public ViewHolder(View view) {
            x.view().inject(this,view);
        }
    }
}
