/*
 * Back button for the dictionary view: web mode refreshes its back state, while other modes go
 * back one step.
 */
package com.calmenia.biblevip;

import android.view.View;

import com.calmenia.biblevip.utils.Tools;

class MainActivityDragBackListener implements View.OnClickListener {

	public MainActivity activity;

	@Override
	public void onClick(View view) {
		// Clicks that Tools flags as a quick double click are ignored.
		if (Tools.isButtonDubleClick500()) {
			return;
		}
		if (this.activity.dictionaryView.isWebMode()) {
			this.activity.dictionaryView.refreshBackState();
		} else {
			this.activity.dictionaryView.goBack();
		}
	}
}
