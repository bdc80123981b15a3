/*
 * Shows one verse of the original text: a speed label on top and two child pages, words and
 * analysis, stacked in one container and switched by showing one and hiding the other. initWidget
 * reads book, chapter and verse from the arguments, adds both pages with analysis hidden, and
 * fills the speed label from the host activity. Playback state and speed live on OriginalActivity;
 * this fragment only resets its own label and passes text-size changes on to registered listeners.
 */
package com.calmenia.biblevip.function.original.fragment;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.function.original.OriginalActivity;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.httplib.intf.TextSizeChangeListener;
import com.lzx.starrysky.StarrySky;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 原文的一节：顶部是播放速度，下面是原文单词和原文解析两页
 */
@SuppressLint("NonConstantResourceId")
@ContentView(R.layout.fragment_original_pager)
public class OriginalPagerFragment extends BaseFragment {
    @ViewInject(R.id.original_speed)
    public TextView speedText;
    @ViewInject(R.id.original_word_tab)
    public TextView wordTab;
    @ViewInject(R.id.original_analysis_tab)
    public TextView analysisTab;

    /**
     * Set in initWidget by casting the host, so the host must be an OriginalActivity.
     */
    public OriginalActivity activity;
    public int bookNum, chapterNum, verseNum;
    public OriginalWordFragment wordFragment;
    public OriginalAnalysisFragment analysisFragment;
    public boolean analysisShown;
    public List<TextSizeChangeListener> textSizeChangeListeners = new ArrayList<>();

    @Override
    public void initWidget(View root) {
        super.initWidget(root);
        activity = (OriginalActivity) getHostActivity();
        // The arguments bundle must be present; a missing key reads as 0.
        bookNum = getArguments().getInt("BIBLE_VIPORIGINAL_BOOK");
        chapterNum = getArguments().getInt("BIBLE_VIPORIGINAL_CHAPTER");
        verseNum = getArguments().getInt("BIBLE_VIPORIGINAL_VERSE");
        wordFragment = new OriginalWordFragment();
        analysisFragment = new OriginalAnalysisFragment();
        // Both pages stay added, so switching tabs keeps each page's state instead of recreating
        // it.
        getChildFragmentManager().beginTransaction()
                .add(R.id.original_container, wordFragment)
                .add(R.id.original_container, analysisFragment)
                .hide(analysisFragment)
                .commit();
        setHeaderText();
    }

    @Event({R.id.original_word_tab, R.id.original_analysis_tab, R.id.original_speed})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.original_word_tab:
                analysisShown = false;
                syncPageSelection();
                break;
            case R.id.original_analysis_tab:
                analysisShown = true;
                syncPageSelection();
                break;
            case R.id.original_speed:
                // The popup comes from the activity and is shown at the bottom of the window that
                // holds this label.
                activity.getSpeedPopup().showAtLocation(view, android.view.Gravity.BOTTOM, 0, 0);
                break;
        }
    }

    public int getBookNum() {
        return bookNum;
    }

    public int getChapterNum() {
        return chapterNum;
    }

    public int getVerseNum() {
        return verseNum;
    }

    public void setTextSizeChangeListener(TextSizeChangeListener listener) {
        // Listeners are only ever added, never removed; adding one twice makes it fire twice per
        // change.
        textSizeChangeListeners.add(listener);
    }

    public void notifyTextSizeChanged() {
        for (TextSizeChangeListener listener : textSizeChangeListeners) {
            listener.onSizeChange();
        }
    }

    /**
     * 显示选中的一页（原文单词或原文解析）
     */
    public void syncPageSelection() {
        // Before initWidget the child pages don't exist yet, so the call does nothing.
        if (wordFragment == null) return;
        Fragment shown = analysisShown ? analysisFragment : wordFragment;
        Fragment hidden = analysisShown ? wordFragment : analysisFragment;
        getChildFragmentManager().beginTransaction().show(shown).hide(hidden).commit();
        wordTab.setSelected(!analysisShown);
        analysisTab.setSelected(analysisShown);
    }

    public void setHeaderText() {
        // speedText is null until view injection, so calls made before then are skipped.
        if (speedText != null) speedText.setText(NumSetUtils.speedText(activity.getSpeed()));
    }

    public void stopPlayback() {
        StarrySky.with().stopMusic();
        // The player is stopped first, then the activity's playing flag is cleared and the label
        // refreshed.
        resetPlaybackUi();
    }

    public void resetPlaybackUi() {
        activity.setPlaying(false);
        setHeaderText();
    }

    /**
     * 屏幕方向改变后，按保存的位置重新摆放拖动条
     */
    public void refreshChildren() {
        // Only the word page is updated, and only once it is attached.
        if (wordFragment != null && wordFragment.isAdded()) wordFragment.updateBarPosition();
    }
}
