/*
 * Binds a RecyclerView of idea authors' round avatars through the BGA adapter base, falling back
 * to a generated icon when an item has no avatar. Taps on the avatar go to the base adapter's
 * item-child click listener. The selection and multi-select fields are only stored and returned
 * here; fillData does not read them.
 */
package com.calmenia.biblevip.bible;

import android.text.TextUtils;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.httplib.dto.IdeaAllDto;

public class IdeaAvatarAdapter extends BGARecyclerViewAdapter<IdeaAllDto> {

    public int selectedPosition = -1;
    public long selectedId= -1;
    public boolean multiSelect=false;

    public IdeaAvatarAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.item_idea_avatar);
    }
    public void setSelectedId(long selectedId) {
        this.selectedId = selectedId;
    }

    @Override
    public void fillData(BGAViewHolderHelper helper, int position, IdeaAllDto model) {
        ImageView logo = helper.getImageView(R.id.idea_avatar);
        String avatar=model.getAvatar();
        // A null or empty avatar falls back to NumSetUtils.getUserIcon for the item's user id.
        if(TextUtils.isEmpty(avatar)){
            avatar= NumSetUtils.getUserIcon(model.getUserId());
        }
        GlideHelper.showCircleUserAvatar(mContext, avatar, logo);
        // Only the last item's root view is tagged, with '1_0_' + 3, which concatenates to
        // '1_0_3'.
        if(position==mData.size()-1){
            helper.getConvertView().setTag("1_0_"+3);
        }
        helper.setItemChildClickListener(R.id.idea_avatar);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public long getSelectedId() {
        return selectedId;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    /**
     * Delegates to the base adapter's setItem for the given position.
     */
    public void replaceItemAt(int position,IdeaAllDto dto){
        setItem(position, dto);
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
}
