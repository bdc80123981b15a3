/*
 * Shows up to four avatar images in a RecyclerView, using a default head image when an item has no
 * icon and a circular image loaded through GlideHelper otherwise. A tap on an avatar is forwarded
 * to the item-child click listener with only the position. selectedIndex and editable are only
 * stored and read back here.
 */
package com.calmenia.biblevip.bible;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.CarouselItemsDto;

import java.util.ArrayList;
import java.util.List;

public class CarouseAvatarAdapter extends BGARecyclerViewAdapter<CarouselItemsDto> {
    public int selectedIndex = -1;
    public boolean editable;

    public CarouseAvatarAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.item_carouse_avatar);
        editable = false;
    }

    @Override
    public void setOnItemChildClickListener(BGAOnItemChildClickListener itemChildClickListener) {
        super.setOnItemChildClickListener(itemChildClickListener);
    }

    @Override
    public void setData(List<CarouselItemsDto> data) {
        // Only the first four items are kept; shorter lists pass through whole, so 6 items show 4
        // and 3 show 3.
        List<CarouselItemsDto> displayList=new ArrayList<>();
        if(data.size()>=4){
            for(int i=0;i<4;i++){
                displayList.add(data.get(i));
            }
        }else {
            displayList.addAll(data);
        }
        super.setData(displayList);
    }

    @Override
    public void fillData(BGAViewHolderHelper helper, final int position, CarouselItemsDto model) {
        ImageView imageView = helper.getImageView(R.id.idea_avatar);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parent and child view are passed as null, so the listener must work from the
                // position alone, and it must be set before a tap.
                mOnItemChildClickListener.onItemChildClick(null, null, position);
            }
        });
        // A null or empty icon falls back to a default head picked by dark mode.
        if(TextUtils.isEmpty(model.getIcon()))
            imageView.setImageResource(PersonPre.getDark()?R.drawable.me_feedback_myhead_dark:R.drawable.me_feedback_myhead_light);
        else
            GlideHelper.showCircleUserAvatar(mContext,model.getIcon(),imageView);
        // The last displayed row's view is given a fixed tag string.
        if (position == mData.size() - 1) {
            helper.getConvertView().setTag("1_0_3");
        }
    }

    @Override
    public CarouselItemsDto getItem(int position) {
        return super.getItem(position);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void replaceItem(int position, CarouselItemsDto model) {
        // The old item is removed and the new one appended, so the replacement ends up last rather
        // than at position.
        removeItem(position);
        addLastItem(model);
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
}
