/*
 * Lists string options and marks one as chosen, with text color, background and tick image picked
 * by dark mode or by the saved style color. selectedPosition starts at 0, so the first option is
 * marked until setSelectedPosition changes it and refreshes the list.
 */
package com.calmenia.biblevip.read.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class VoiceSetGirdAdapter
			extends BaseListAdapter<String> {
    public LayoutInflater inflater;
	public int selectedPosition = 0;

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
		notifyDataSetChanged();
	}

	public VoiceSetGirdAdapter(Context mContext) {
		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_voice_set, parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Outside dark mode the color, background and tick resources are looked up by name, a
		// fixed prefix plus PersonPre.getStyleColor, so one adapter serves every style color.
		viewHolder.itemText.setTextColor(ContextCompat.getColorStateList(mContext,
				PersonPre.getDark() ?
						R.color.voice_text_select_dark :
						UIUtils.getColorId(mContext, "voice_text_select_" + PersonPre.getStyleColor())));
		viewHolder.itemText.setBackgroundResource(PersonPre.getDark() ?
				R.drawable.voice_select_dark :
				UIUtils.getResId(mContext, "voice_select_" + PersonPre.getStyleColor()));
		viewHolder.selectImage.setImageResource(PersonPre.getDark() ?
				R.drawable.feedback_type_select_tick_dark :
				UIUtils.getResId(mContext, "feedback_type_select_tick_" + PersonPre.getStyleColor()));
		viewHolder.itemText.setText(mDataList.get(position));
		// setSelected sets the view's selected state, which the color state list and background
		// can react to, while the tick shows only on the chosen row; both branches set every value
		// because views are reused.
		if (position == selectedPosition) {
			viewHolder.itemText.setSelected(true);
			viewHolder.selectImage.setVisibility(View.VISIBLE);
		} else {
			viewHolder.itemText.setSelected(false);
			viewHolder.selectImage.setVisibility(View.GONE);
		}
		return convertView;
	}

	public class ViewHolder {
		@ViewInject(R.id.voice_item)
		public TextView itemText;
		@ViewInject(R.id.voice_select)
		public ImageView selectImage;

		public ViewHolder(View root) {
			x.view().inject(this, root);
		}
	}
}
