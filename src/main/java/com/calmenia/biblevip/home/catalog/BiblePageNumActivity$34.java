/*
 * Runnable that, when run, scrolls the held BiblePageNumActivity's bibleRecycler to its
 * headerCount position through BiblePageNumActivity.scrollToPosition.
 */
package com.calmenia.biblevip.home.catalog;

class BiblePageNumActivity$34 implements Runnable {
    public final com.calmenia.biblevip.home.catalog.BiblePageNumActivity this$0;

    public BiblePageNumActivity$34(com.calmenia.biblevip.home.catalog.BiblePageNumActivity activity) {
        this.this$0 = activity;
    }

    @Override
    public void run() {
        BiblePageNumActivity.scrollToPosition(this.this$0, this.this$0.bibleRecycler, this.this$0.headerCount);
    }
}
