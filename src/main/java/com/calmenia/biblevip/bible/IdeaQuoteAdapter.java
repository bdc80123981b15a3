/*
 * Binds quoted verse notes to list rows. Each row shows the book name, chapter and verse range as
 * "name chapter:verses", plus a delete icon. Clicks on that icon go through the adapter's
 * child-click listener, and its image follows the dark-mode preference.
 */
package com.calmenia.biblevip.bible;

import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.NoteBibleDto;

import java.util.Collections;
import java.util.List;

public class IdeaQuoteAdapter extends BGARecyclerViewAdapter<NoteBibleDto> {

    public IdeaQuoteAdapter(RecyclerView rc) {
        super(rc, R.layout.item_idea_quote);
    }

    @Override
    public void fillData(BGAViewHolderHelper helper, int position, NoteBibleDto model) {
        // The chapter and verses come from the two formatters below, e.g. book name "John", cid 3
        // and vids [16] give "John 3:16".
        helper.getTextView(R.id.quote_name).setText(String.format("%s %s:%s" ,model.getbName() ,
                formatChapter(model.getCid()),formatVerseRange(model.getVids())));
        helper.setItemChildClickListener(R.id.delete_quote);
        helper.getImageView(R.id.delete_quote).setImageResource(PersonPre.getDark()? R.mipmap.idea_closure_dark: R.mipmap.idea_closure_light);
    }

    public final String formatChapter(int cid) {
        if (cid == 0) {
            // Chapter id 0 is shown as the localized introduction label instead of "0".
            return mContext.getString(R.string.introduce);
        }
        return String.valueOf(cid);
    }

    public final String formatVerseRange(List<Integer> vids) {
        // Sorts the caller's list in place, so the model's verse order changes as well; [5, 2, 3]
        // becomes "2-5". At least one verse id is expected.
        if (vids.size() > 1) {
            Collections.sort(vids);
            return String.valueOf(vids.get(0)) + "-" + String.valueOf(vids.get(vids.size() - 1));
        }
        return String.valueOf(vids.get(0));
    }
}
