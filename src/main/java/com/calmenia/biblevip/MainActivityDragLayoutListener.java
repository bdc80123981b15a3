/*
 * Sizes the drag body to follow the DragLayout: initLayout sets it to the given height minus 30dp
 * and then opens the panel, and onDrag sets it to the space below the dragged top.
 */
package com.calmenia.biblevip;

import android.widget.LinearLayout;

import com.calmenia.biblevip.view.DragLayout;
import com.calmenia.httplib.utils.Logger;

import org.xutils.common.util.DensityUtil;

class MainActivityDragLayoutListener implements DragLayout.OnDragLayoutListener {

	public MainActivity activity;

	@Override
	public void initLayout(int i) {
		int dip2px = i - DensityUtil.dip2px(30.0f);
		this.activity.dragBody.setLayoutParams(new LinearLayout.LayoutParams(-1, dip2px));
		this.activity.dragLayout.animateOpen();
		Logger.d("test", "initLayout");
	}

	@Override
	public void onOpened() {
	}

	@Override
	public void onClosed() {
	}

	@Override
	public void onDrag(int i) {
		int windowHeight = this.activity.dragLayout.getParentHeight() - DensityUtil.dip2px(30.0f);
		// Example: a parent of 1000px with 30dp as 90px and a top of 300 gives a window of 910 and
		// a body height of 610.
		int parentHeight = windowHeight - i;
		Logger.d("test", "h:" + parentHeight + ",windonHeight:" + windowHeight + ",top:" + i);
		this.activity.dragBody.setLayoutParams(new LinearLayout.LayoutParams(-1, parentHeight));
	}
}
