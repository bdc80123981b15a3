/*
 * Lists audio choices in a RecyclerView and marks one as selected, styled for dark mode or the
 * current style color. The selection is held either as a position or as an item id.
 * selectByPosition and selectById each set one, clear the other and redraw all rows, and fillData
 * then applies whichever is set.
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
import com.calmenia.httplib.dto.AudiosDto;

public class AudioSelectAdapter extends BGARecyclerViewAdapter<AudiosDto> {

    /**
     * Id of the selected item; when empty or null, the id check in fillData is skipped.
     */
    public String selectedId;
    /**
     * -1 means no position-based selection.
     */
    public int selectedPosition = -1;

    public AudioSelectAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.item_audio_choose);
    }

    @Override
    public void setItemChildListener(BGAViewHolderHelper helper, int position) {
        // Registers voice_item as a child click target, so the adapter's item-child click listener
        // receives taps on it.
        helper.setItemChildClickListener(R.id.voice_item);
    }

    @Override
    public void fillData(BGAViewHolderHelper helper, int position, AudiosDto model) {
        TextView audio_item = helper.getTextView(R.id.voice_item);
        ImageView audio_select = helper.getImageView(R.id.voice_select);
        // Colors and drawables come from the dark resources, or from resources named with the
        // current style color as a suffix.
        audio_item.setTextColor(ContextCompat.getColorStateList(mContext,PersonPre.getDark() ? R.color.voice_text_select_dark : UIUtils.getColorId(mContext, "voice_text_select_" + PersonPre.getStyleColor())));
        audio_item.setBackgroundResource(PersonPre.getDark() ? R.drawable.voice_select_dark : UIUtils.getResId(mContext, "voice_select_" + PersonPre.getStyleColor()));
        audio_select.setImageResource(PersonPre.getDark()?R.drawable.feedback_type_select_tick_dark:UIUtils.getResId(mContext, "feedback_type_select_tick_" + PersonPre.getStyleColor()));
        audio_item.setText(model.getName());
        // When neither selection is set, the selected state and tick visibility stay as the
        // recycled view last had them.
        if (selectedPosition!=-1){
            if (position==selectedPosition){
                audio_item.setSelected(true);
                audio_select.setVisibility(View.VISIBLE);
            }else {
                audio_item.setSelected(false);
                audio_select.setVisibility(View.GONE);
            }
        }

        // This check runs after the position check, so if both public fields are set directly, the
        // id decides.
        if (!TextUtils.isEmpty(selectedId)) {
            if (model.getId().equals(selectedId)) {
                audio_item.setSelected(true);
                audio_select.setVisibility(View.VISIBLE);
            } else {
                audio_item.setSelected(false);
                audio_select.setVisibility(View.GONE);
            }
        }
    }

    public void selectByPosition(int position) {
        selectedPosition = position;
        selectedId = "";
        notifyDataSetChanged();
    }

    public void selectById(String id) {
        selectedId = id;
        selectedPosition = -1;
        notifyDataSetChanged();
    }

}
