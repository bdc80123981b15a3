/*
 * Click listener that hides the activity's drag layout; activity must be set first.
 */
package com.calmenia.biblevip;

import android.view.View;

class MainActivity$5 implements View.OnClickListener {

	public MainActivity activity;

	@Override
	public void onClick(View view) {
		this.activity.hideDragLayout();
	}
}
