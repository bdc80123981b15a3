/*
 * Lists PlanItemDto reading ranges as text rows, turning 1-based book numbers into names from the
 * current reading Bible, which are loaded once in the constructor. formatRange builds each label,
 * and getView reuses row views through a tagged ViewHolder whose TextView is bound by xUtils
 * injection.
 */
package com.calmenia.biblevip.function.plan.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.httplib.dto.PlanItemDto;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PlanDataAdapter extends BaseListAdapter<PlanItemDto> {
    public Drawable drawable;
    /**
     * One flag for the whole list: when it is set, every row's text is marked selected.
     */
    public boolean selected = false;
    public LayoutInflater inflater;
    public List<String> bookNames;
    /**
     * When false, getView puts the themed drawable at the left of each row and applies selected;
     * when true, neither is touched.
     */
    public boolean useDrawables;

    public PlanDataAdapter(Context mContext, boolean useDrawables) {
        this.mContext = mContext;
        this.useDrawables = useDrawables;
        inflater = LayoutInflater.from(mContext);
        bookNames = new ArrayList<>();
        BibleReadDao bibleReadDao = new BibleReadDao();
        bookNames.addAll(bibleReadDao.getAllBookName(PersonPre.getReadingBibleId()));
        // Explicit bounds are needed because setCompoundDrawables draws a drawable only within
        // bounds set beforehand.
        drawable = ContextCompat.getDrawable(mContext, PersonPre.getDark() ? R.drawable.download_select_dark : R.drawable.download_select_red);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
    }

    /**
     * Returns an empty string when no book names are loaded or when either book number is below 1.
     * Parts equal to the start are left out of the end. Book 1, chapters 3 to 5, gives "<name> 3 -
     * 5". The same chapter with verses 2 to 7 gives "<name> 3:2 - 7". Different books give both
     * names.
     */
    public final String formatRange(PlanItemDto planItemDto) {
        if (bookNames.isEmpty()) {
            return "";
        }
        if (planItemDto.getFb() < 1 || planItemDto.getTb() < 1) {
            return "";
        }
        String formatString = "";
        //  <book-name> <chapter-number>[:<verse-number>]
        if (planItemDto.getFb() >= 1) {
            formatString = bookNames.get(planItemDto.getFb() - 1) + " " + planItemDto.getFc();
            if (planItemDto.getFv() > 0) {
                formatString = formatString + ":" + planItemDto.getFv();
            }
        }
        // [ – <from-book-name>] <from-chapter-number>[:<from-verse-number>][ – <to-book-name>] <to-chapter-number>[:<to-verse-number>]
        if (planItemDto.getFb() != planItemDto.getTb()) {
            formatString = formatString + " - " + bookNames.get(planItemDto.getTb() - 1) + " " + planItemDto.getTc();
            if (planItemDto.getTv() > 0) {
                formatString = formatString + ":" + planItemDto.getTv();
            }
        } else {// only one book
            if (planItemDto.getFc() != planItemDto.getTc()) { // chapters are different
                formatString = formatString + " - " + planItemDto.getTc();
                if (planItemDto.getTv() > 0) {
                    formatString = formatString + ":" + planItemDto.getTv();
                }
            } else {// the same chapter
                // An end verse equal to the start verse adds nothing, so a single verse reads
                // "<name> 3:2".
                if (planItemDto.getTv() > 0 && planItemDto.getTv() != planItemDto.getFv()) {
                    formatString = formatString + " - " + planItemDto.getTv();
                }
            }
        }
        return formatString;
    }


    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_plan_data, viewGroup, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.planDataText.setText(formatRange(mDataList.get(i)));
        // Views are recycled, so the drawable and selected state set here stay on a reused row
        // until it is bound again.
        if (!useDrawables) {
            holder.planDataText.setCompoundDrawables(drawable, null, null, null);
            if (selected) {
                holder.planDataText.setSelected(true);
            } else {
                holder.planDataText.setSelected(false);
            }
        }

        return convertView;
    }


    public class ViewHolder {
        @ViewInject(R.id.plan_data)
        public TextView planDataText;

        public ViewHolder(View view) {
            x.view().inject(this, view);
        }
    }

}
