/*
 * Handles the drag panel's show-all button. With the content list visible it expands the link list
 * to all items, hides the button and sets the title to the chapter names.
 */
package com.calmenia.biblevip;

import android.view.View;

import com.calmenia.biblevip.utils.PersonPre;

class MainActivityDragShowAllListener implements View.OnClickListener {

	public MainActivity activity;

	@Override
	public void onClick(View view) {
		if (this.activity.contentList.getVisibility() == View.VISIBLE) {
			this.activity.bibleLinkAdapter.showAll();
			this.activity.dragShowAll.setVisibility(View.GONE);
			this.activity.dragTitle.setText(this.activity.bibleLinkAdapter.getChapterNames());
		}else{
			// Otherwise the title and button texts trade places with the search engine name, and
			// the dictionary view either goes back or opens its web page with the back icon
			// hidden.
			if (this.activity.dictionaryView.isWebMode()) {
				String s = this.activity.dragShowAll.getText().toString();
				this.activity.dragTitle.setText(s);
				this.activity.dragShowAll.setText(PersonPre.getSearchEngine());
				this.activity.dictionaryView.goBack();
			}else{
				String s = this.activity.dragTitle.getText().toString();
				this.activity.dragShowAll.setText(s);
				this.activity.dragTitle.setText(PersonPre.getSearchEngine());
				this.activity.dragBackIcon.setVisibility(View.GONE);
				this.activity.dictionaryView.showWebPage();
			}
		}

	}
}
