/*
 * Renders a list of VersesDto as single text rows, each showing the verse id and its content. The
 * content first goes through a version-dependent decode in formatVerse and then through
 * TextChangeUtils.changeGodText. Rows are recycled through a ViewHolder stored as the view's tag.
 * The caller must assign versionCode, inflater and bibleReadDao before the list is drawn, because
 * getView and formatVerse read them directly.
 */
package com.calmenia.biblevip.exchange;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.utils.AESCBC128Util;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class DialogVerseAdapter extends BaseListAdapter<VersesDto> {

    public String versionCode;
    public LayoutInflater inflater;
    public BibleReadDao bibleReadDao;

    /**
     * When bibleReadDao.isNc reports true for the version, the stored text is passed through
     * AESCBC128Util.decode before the god-text change. Otherwise the raw text is used as it is.
     */
    public final String formatVerse(String versionCode, String text) {
        if (bibleReadDao.isNc(versionCode))
            return TextChangeUtils.changeGodText(AESCBC128Util.decode(text));
        else
            return TextChangeUtils.changeGodText(text);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.item_verse_text,parent,false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The row text is the id, two tabs, then the formatted content, e.g. id 3 gives "3\t\t"
        // followed by the verse text.
        holder.verseText.setText(String.format("%s\t\t%s",String.valueOf(mDataList.get(position).getId()),
                formatVerse(versionCode,mDataList.get(position).getContent())));
        return convertView;
    }

    public class ViewHolder {
        @ViewInject(R.id.verse_text)
        public TextView verseText;

        public ViewHolder(View rootView) {
            x.view().inject(this,rootView);
        }
    }
}
