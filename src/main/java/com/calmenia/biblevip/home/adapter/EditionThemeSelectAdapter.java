/*
 * RecyclerView adapter listing editions by abbreviation, with a tick and selected state on chosen
 * rows and resources picked by dark mode or looked up by style colour name. In multi-select mode a
 * row is selected when its id is in the adapter's own selectedIds set; in single mode it is
 * selected when its id equals selectedId. Taps on the item text are reported as child clicks to
 * the host.
 */
package com.calmenia.biblevip.home.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.httplib.dto.BibleV2ItemDto;

import java.util.HashSet;
import java.util.Set;

public class EditionThemeSelectAdapter extends BGARecyclerViewAdapter<BibleV2ItemDto> {
    /**
     * Stays -1 until fillData binds the row whose id equals selectedId.
     */
    public int selectedPosition = -1;
    public String selectedId;
    public boolean multiSelect = false;//设置是否多选状态
    public Set<String> selectedIds = new HashSet<>(); // 使用ID集合保持选中状态


    public EditionThemeSelectAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.item_audio_choose);
    }

    @Override
    public void setItemChildListener(BGAViewHolderHelper helper, int viewType) {
        // Registers the item text for child clicks so the host can change the selection.
        helper.setItemChildClickListener(R.id.voice_item);
    }

    @Override
    public void fillData(BGAViewHolderHelper helper, int position, BibleV2ItemDto model) {
        TextView itemView = helper.getTextView(R.id.voice_item);
        ImageView imageView = helper.getImageView(R.id.voice_select);
        // In light mode the name is built from the style colour, so the colour "blue" looks up
        // "voice_text_select_blue".
        itemView.setTextColor(ContextCompat.getColorStateList(mContext,
                PersonPre.getDark() ? R.color.voice_text_select_dark :
                        UIUtils.getColorId(mContext, "voice_text_select_" + PersonPre.getStyleColor())));
        itemView.setBackgroundResource(PersonPre.getDark() ?
                R.drawable.voice_select_dark :
                UIUtils.getResId(mContext, "voice_select_" + PersonPre.getStyleColor()
                ));
        imageView.setImageResource(PersonPre.getDark() ?
                R.drawable.feedback_type_select_tick_dark :
                UIUtils.getResId(mContext, "feedback_type_select_tick_" + PersonPre.getStyleColor()));
        itemView.setText(model.getAbbr());

        if (multiSelect) {
            // 多选模式
            if (selectedIds.contains(model.getId())) {
                itemView.setSelected(true);
                imageView.setVisibility(View.VISIBLE);
            } else {
                itemView.setSelected(false);
                imageView.setVisibility(View.GONE);
            }
        } else {
            // 单选模式
            if (!TextUtils.isEmpty(selectedId)) {
                if (model.getId().equals(selectedId)) {
                    itemView.setSelected(true);
                    imageView.setVisibility(View.VISIBLE);
                    // Records where the selected row was found during binding.
                    selectedPosition = position;
                } else {
                    itemView.setSelected(false);
                    imageView.setVisibility(View.GONE);
                }
            } else {
                // With an empty or null selectedId no row is selected.
                itemView.setSelected(false);
                imageView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Switches the mode and redraws every row.
     */
    public void setMultiSelect(boolean enabled) {
        multiSelect = enabled;
        notifyDataSetChanged();
    }

    /**
     * Keeps the caller's set itself, so later edits to it show on the next bind; it does not
     * redraw, so a call to notifyDataSetChanged or setMultiSelect must follow.
     */
    public void setSelectedIds(Set<String> checkedId) {
        this.selectedIds = checkedId;
    }

}
