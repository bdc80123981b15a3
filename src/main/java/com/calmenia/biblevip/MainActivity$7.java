/*
 * Click listener with an empty onClick, so a click triggers no action.
 */
package com.calmenia.biblevip;

import android.view.View;

class MainActivity$7 implements View.OnClickListener {

	@Override
	public void onClick(View view) {
	}
}
