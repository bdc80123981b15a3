/*
 * Binds MyRecommendDto items to item_function_collect cells for plain display. A cell shows the
 * icon image, or the item name on a themed badge when there is no icon. The label shows the
 * remarks, or the name when the remarks are empty. Colors follow the dark flag, read once at
 * construction. The only child listener registered is a long click on item_back.
 */
package com.calmenia.biblevip.function.application;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.MyRecommendDto;

public class ApplicationNormalAdapter extends BGARecyclerViewAdapter<MyRecommendDto> {

    public boolean dark;

    public ApplicationNormalAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.item_function_collect);
        dark = PersonPre.getDark();
    }
    
    @Override
    public void setItemChildListener(BGAViewHolderHelper helper, int itemIndex) {
        super.setItemChildListener(helper, itemIndex);
        // Registers long clicks on the item_back child, so the host's child long-click listener
        // receives them for every row.
        helper.setItemChildLongClickListener(R.id.item_back);
    }

    @Override
    public void fillData(BGAViewHolderHelper holder, int position, MyRecommendDto recommend) {
        ImageView functionIcon = holder.getImageView(R.id.function_icon);
        TextView functionTextIcon = holder.getTextView(R.id.function_text_icon);
        TextView functionName = holder.getTextView(R.id.function_name);
        // The badge below always shows the name, even when the label under it shows the remarks.
        if (TextUtils.isEmpty(getItem(position).getIcon())) {

            functionTextIcon.setVisibility(View.VISIBLE);
            functionIcon.setVisibility(View.GONE);
            functionTextIcon.setText(getItem(position).getName());
            functionTextIcon.setTextColor(ContextCompat.getColor(mContext, dark ? R.color.main_text_dark : R.color.main_text_light));
            functionTextIcon.setBackgroundResource(dark ? R.drawable.function_text_icon_dark : R.drawable.function_text_icon_light);

        } else {

            GlideHelper.showFunctionItemImg(getItem(position).getIcon(),functionIcon);
            functionIcon.setVisibility(View.VISIBLE);
            functionTextIcon.setVisibility(View.GONE);
        }

        functionName.setText(TextUtils.isEmpty(getItem(position).getRemarks()) ? getItem(position).getName() : getItem(position).getRemarks());
        functionName.setTextColor(ContextCompat.getColor(mContext, dark ? R.color.main_text_dark : R.color.main_text_light));
    }
}
