/*
 * Turns dictionary view callbacks into changes on MainActivity's drag panel. The back flag shows
 * or hides dragBackIcon. Depth 2 tears the panel down, and any other depth only toggles that icon.
 * activity must be set before the first callback.
 */
package com.calmenia.biblevip;

import android.view.View;

import com.calmenia.biblevip.test.DictionaryView;

class MainActivityDictionaryBackListener implements DictionaryView.OnShowBackListener {

	public MainActivity activity;

	@Override
	public void onBackStateChanged(boolean showBack) {
		if (showBack) {
			this.activity.dragBackIcon.setVisibility(View.VISIBLE);
		} else {
			this.activity.dragBackIcon.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDepthChanged(int depth) {
		// Depth 2 hides the drag layout, destroys the dictionary views, then calls hideDragLayout.
		if (depth == 2) {
			this.activity.dragLayout.setVisibility(View.GONE);
			this.activity.dictionaryView.destroyViews();
			this.activity.hideDragLayout();
		} else if (depth == 1) {
			this.activity.dragBackIcon.setVisibility(View.VISIBLE);
		} else {
			this.activity.dragBackIcon.setVisibility(View.GONE);
		}
	}
}
