/*
 * Shows the configurable start-page entries as a draggable list and saves their order. Positions 0
 * and 1 are locked: moveItem ignores any move from or to them, and their rows show a lock icon
 * instead of a sort handle. Each row's touch listener sets dragEnabled on ACTION_DOWN, to false on
 * locked rows and true on the others, and the touch-helper callback reads it through
 * isDragEnabled. After each accepted swap the list is saved as JSON and both positions are
 * remembered so refreshMovedItems can rebind those two rows.
 */
package com.calmenia.biblevip.home.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.base.adapter.ViewHolder;
import com.calmenia.biblevip.function.bibleStudyGroup.adapter.BibleSetTouchHelperCallback;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.httplib.dto.StartPageSetDto;

import java.util.Collections;
import java.util.List;

public class StartPageAdapter extends CommonRecyclerAdapter<StartPageSetDto> implements BibleSetTouchHelperCallback.AdapterItemTouch {
    /**
     * Updated by the row touch listeners on ACTION_DOWN, so it reflects the row touched most
     * recently.
     */
    public boolean dragEnabled = true;
    /**
     * movedFrom and movedTo keep the positions of the last accepted swap. Rejected moves leave
     * them unchanged.
     */
    public int movedFrom;
    public int movedTo;

    public StartPageAdapter(Context context, List<StartPageSetDto> datas, int mLayoutId) {
        super(context, datas, mLayoutId);
    }


    @Override
    public void refreshMovedItems() {
        // Rebinds both rows of the last swap so each picks up the icon and touch listener for its
        // new position.
        notifyItemChanged(movedFrom);
        notifyItemChanged(movedTo);
    }

    @Override
    public boolean isDragEnabled() {
        return dragEnabled;
    }

    @Override
    public void moveItem(int fromPosition, int toPosition) {
        // Moves touching either locked position are dropped, so the first two entries stay in
        // place.
        if (toPosition == 0 || toPosition == 1
                || fromPosition == 0 || fromPosition == 1) {
            return;
        }
        Collections.swap(mDatas, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        // Saves the whole list after every swap, so the stored order follows the list during a
        // drag.
        PersonPre.saveOtherPageDate(new Gson().toJson(mDatas));
        movedFrom = fromPosition;
        movedTo = toPosition;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void convert(ViewHolder holder, StartPageSetDto startPageSet, int position) {
        RelativeLayout layout = (RelativeLayout) holder.getView(R.id.layout_body);
        ImageView bibleImg = (ImageView) holder.getView(R.id.img_logo);
        TextView typeText = (TextView) holder.getView(R.id.tv_name);
        ImageView imgMove = (ImageView) holder.getView(R.id.img_move);

        // The name comes from nameResId when it is non-zero, otherwise from the raw name.
        // getPageTitle then replaces it for known type codes.
        typeText.setText(getPageTitle(startPageSet.getType(), startPageSet.getNameResId() == 0 ? startPageSet.getName() : mContext.getString(startPageSet.getNameResId())));

        // The icon resource is resolved by name at runtime: icon "plan" in light mode looks up
        // "plan_light".
        String icon = PersonPre.getDark() ? "_dark" : "_light";
        icon = startPageSet.getIcon() + icon;

        bibleImg.setImageResource(UIUtils.getResId(mContext, icon));

        if (PersonPre.getDark()) {
            layout.setBackgroundResource(R.drawable.common_bg_dark);
        } else {
            layout.setBackgroundResource(R.drawable.common_bg_light);
        }

        typeText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));

        // The first two rows are bound as locked, matching the positions that moveItem rejects.
        if (position == 0 || position == 1) {
            imgMove.setImageResource(PersonPre.getDark() ? R.drawable.home_lock_dack : R.drawable.home_lock_light);
            holder.itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        dragEnabled = false;
                    }
                    // Returning true consumes the touch, so the row's own onTouchEvent, including
                    // standard click handling, does not run.
                    return true;
                }
            });
        } else {
            imgMove.setImageResource(PersonPre.getDark() ? R.drawable.home_sort_dark : R.drawable.home_sort_light);
            holder.itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        dragEnabled = true;
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Maps the listed type codes to localized titles: type 3 gives the bible_dictionary string.
     * Any unlisted type returns nameResStr unchanged.
     */
    public final String getPageTitle(int type, String nameResStr) {
        switch (type) {
            case -2:
                nameResStr = getResString(R.string.new_testament_list);
                break;
            case -1:
                nameResStr = getResString(R.string.old_testament_list);
                break;
            case 0:
                nameResStr = getResString(R.string.bible_annotation);
                break;
            case 1:
                nameResStr = getResString(R.string.read_mode);
                break;
            case 2:
                nameResStr = getResString(R.string.plan_center);
                break;
            case 3:
                nameResStr = getResString(R.string.bible_dictionary);
                break;
            case 4:
                nameResStr = getResString(R.string.bible_original);
                break;
            case 5:
                nameResStr = getResString(R.string.my_write_card);
                break;
            case 10:
                nameResStr = getResString(R.string.history_record);
                break;
            case 11:
                nameResStr = getResString(R.string.my_label);
                break;
            case 12:
                nameResStr = getResString(R.string.bible_group);
                break;
            case 13:
                nameResStr = getResString(R.string.my_note);
                break;
            case -3:
                nameResStr = getResString(R.string.bible_page_number);
                break;
        }
        return nameResStr;
    }

    public final String getResString(int id) {
        return mContext.getString(id);
    }
}
