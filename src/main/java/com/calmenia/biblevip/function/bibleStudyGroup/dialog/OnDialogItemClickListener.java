/*
 * Callback that reports a dialog item click as an int click type.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.dialog;

public interface OnDialogItemClickListener {
    void onItemClick(int clickType);
}
