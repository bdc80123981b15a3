/*
 * Shows one page of verses, picked by the position argument, in a list whose rows are styled from
 * PersonPre reading settings and the host HorReadActivity. initWidget loads the verses through the
 * activity's read DAO and wires row taps to seek the activity's audio. When the verse-number size
 * differs from the verse-text size, it also builds shared layout params. The activity drives
 * highlighting through syncSelection, and ReadAdapter runs each verse through decryptVerseText
 * while binding rows. The scroll listener keeps the scrolling flag current, which stops
 * syncSelection from jumping the list while the user drags it.
 */
package com.calmenia.biblevip.read;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.utils.AESCBC128Util;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_read)
public class HorReadFragment extends BaseFragment {
    public ReadAdapter adapter;
    @ViewInject(R.id.read_list)
    public ListView listView;
    /**
     * Page index read from the arguments, defaulting to 0 when there are none; syncSelection also
     * uses it as the key that decides whether a call concerns this page.
     */
    public int position;
    /**
     * True from the start of a scroll until the list goes idle; syncSelection reads it so it never
     * calls setSelection mid-scroll.
     */
    public boolean scrolling;
    //识别码
    public String identity = this.toString();

    /**
     * Both stay null when the number and text sizes are equal, and then getView keeps the layout
     * params inflated from the row layout.
     */
    public FrameLayout.LayoutParams verseIdParams = null;
    public FrameLayout.LayoutParams verseTextParams = null;

    public HorReadActivity activity;

    @Override
    public void initWidget(View root) {
        super.initWidget(root);
        Bundle bundle = getArguments();
        if (bundle != null) {
            position = bundle.getInt("BIBLE_VIPreading_position", 0);
        }
        adapter = new ReadAdapter();
        // The host must be a HorReadActivity; it is assigned before setList because getView, which
        // runs once rows are laid out, dereferences activity.
        activity = (HorReadActivity) getHostActivity();
        listView.setAdapter(adapter);
        adapter.setList(activity.getReadDao()
                .getVerse(activity.getBibleId(),
                        position));
        // Taps count only when the current audio has a track; in voice mode a playback state of 0
        // ignores the tap; otherwise a confirm dialog seeks the audio to the tapped row and
        // highlights it.
        listView.setOnItemClickListener((parent, view, selectPosition, id) -> {
            if (activity.getCurrentAudio() != null
                    && activity.getCurrentAudio().getHas_track() != 0) {
                if (activity.isInVoiceMode()
                        && activity.voiceBinder.getPlaybackState()
                        == 0) {
                    return;
                }
                DialogHelper.showEasyDialog(getContext(),
                        getString(R.string.play_begin_verse), (dialog, which) -> {
                    activity.seekAudioTo(selectPosition);
                    adapter.setSelectPosition(selectPosition);
                    dialog.dismiss();
                });
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView,
                                             int scrollState) {
                scrolling = scrollState != SCROLL_STATE_IDLE;
            }

            @Override
            public void onScroll(AbsListView absListView,
                                 int firstVisibleItem,
                                 int visibleItemCount,
                                 int totalItemCount) {

            }
        });
        // Custom params are built only when the two sizes differ; each size comes from the simple
        // or the normal setting depending on easy mode.
        if ((PersonPre.isReadEasyMode() ? PersonPre.getSimpleVerseIdSize() : PersonPre.getVerseIdSize())
                != (PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize())) {
            TextView textView = new TextView(getContext());
            textView.setTextSize(PersonPre.isReadEasyMode() ? PersonPre.getSimpleVerseIdSize() : PersonPre.getVerseIdSize());
            // Width of the number column is the measured width of a three-digit sample when the
            // page has more than 99 verses, or a two-digit one otherwise, plus 5dp; for example, a
            // page of 120 verses reserves room for "666 ".
            int size = (int) textView.getPaint()
                    .measureText(adapter.getmDataList()
                            .size() > 99 ? "666 "
                            : "66 ")
                    + DensityUtil.dip2px(5);
            verseIdParams = new FrameLayout.LayoutParams(size,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            verseTextParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The text starts 5dp past the number column, so number and text do not overlap.
            verseTextParams.setMarginStart(size + DensityUtil.dip2px(5));
            verseTextParams.gravity = 16;
            // When the number font is smaller, it is pushed down by the size difference, converted
            // as dp; for example, text 20 and number 14 give a 6dp top margin.
            if ((PersonPre.isReadEasyMode() ? PersonPre.getSimpleVerseIdSize() : PersonPre.getVerseIdSize())
                    < (PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize())) {
                int topMar2 = (PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize())
                        - (PersonPre.isReadEasyMode() ? PersonPre.getSimpleVerseIdSize() : PersonPre.getVerseIdSize());
                verseIdParams.topMargin
                        = DensityUtil.dip2px(topMar2);
            }
            // Rebinds rows that may already be laid out so they pick up the new params.
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Strips one leading ideographic space, then AES-decodes the rest only when the current
     * bible's encrypt flag is 1; any other flag returns the text unchanged. getView calls it for
     * every row it binds.
     */
    public final String decryptVerseText(String verseText) {
        if (verseText.startsWith("　")) {
            verseText = verseText.substring(1);
        }
        if (activity
                .getBibleSum()
                .getEncrypt() == 1) {
            return AESCBC128Util.decode(verseText);
        } else {
            return verseText;
        }
    }


    /**
     * 刷新列表
     */
    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    /**
     * 同步选中位置
     */
    public void syncSelection(int identity,
                              int selectedPosition) {
        // The identity argument is a page index, and calls meant for any other page return at
        // once.
        if (identity != this.position) {
            return;
        }
        // Runs on the UI thread because it changes the adapter and the list view.
        activity.runOnUiThread(() -> {
            // -1 means no selection: the highlight is cleared unless it is already clear, and the
            // list jumps to the top if the user is not scrolling.
            if (selectedPosition == -1) {
                if (selectedPosition == adapter.getSelectPosition()) {
                    return;
                }
                adapter.setSelectPosition(selectedPosition);
                if (!scrolling) {
                    listView.setSelection(0);
                }
            } else {
                // A target from the first visible row up to, but not including, the last visible
                // row only moves the highlight; any other target also scrolls the list to it when
                // idle. For example, with rows 10 to 20 visible, 15 just highlights, while 25
                // highlights and jumps.
                if (selectedPosition >= listView.getFirstVisiblePosition()
                        && selectedPosition < listView.getLastVisiblePosition()) {
                    if (adapter.getSelectPosition() != selectedPosition) {
                        adapter.setSelectPosition(selectedPosition);
                    }
                } else {
                    adapter.setSelectPosition(selectedPosition);
                    if (!scrolling) {
                        listView.setSelection(selectedPosition);
                    }
                }
            }
        });
    }

    /**
     * Binds VersesDto rows; selectPosition holds the highlighted row, or -1 for none.
     */
    public class ReadAdapter extends BaseListAdapter<VersesDto> {

        public int selectPosition = -1;
        public LayoutInflater inflater;

        /**
         * Takes the fragment's context, so the adapter must be created after the fragment is
         * attached.
         */
        public ReadAdapter() {
            mContext = getContext();
            inflater = LayoutInflater.from(getContext());
        }

        public int getSelectPosition() {
            return selectPosition;
        }

        @Override
        public View getView(final int position,
                            View convertView,
                            ViewGroup parent) {
            ViewHolder holder;
            // A fresh row is inflated and tagged with its holder, and a recycled row reuses the
            // holder from its tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_voice_read, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // With the read-style background, the number is select_white and the text is white
            // when selected. Otherwise colors follow dark mode, and a selected row takes
            // select_white in dark mode or the user's chosen select color in light mode.
            if (PersonPre.getReadStyleBack()) {
                holder.idView
                        .setTextColor(ContextCompat.getColor(mContext,
                                R.color.select_white));
                if (selectPosition == position) {
                    holder.textView
                            .setTextColor(ContextCompat.getColor(mContext,
                                    R.color.white));
                } else {
                    holder.textView
                            .setTextColor(ContextCompat.getColor(mContext,
                                    R.color.select_white));
                }
            } else {
                Resources resources = getResources();
                holder.idView.setTextColor(resources.
                        getColor(PersonPre.getDark() ?
                                R.color.low_white :
                                R.color.main_text_light));
                if (selectPosition == position) {
                    if (PersonPre.getDark()) {
                        holder.textView
                                .setTextColor(getResources()
                                        .getColor(R.color.select_white));
                    } else {
                        holder.textView.setTextColor(PersonPre.getBibleSelectColor());
                    }
                } else {
                    holder.textView
                            .setTextColor(getResources().getColor(PersonPre.getDark() ?
                                    R.color.low_white :
                                    R.color.main_text_light));
                }
            }

            // Every property is reset on each bind because a recycled row keeps the values of the
            // verse it last showed.
            holder.idView.setText(String.valueOf(mDataList.get(position).getId()));
            holder.idView.setTextSize(PersonPre.isReadEasyMode() ? PersonPre.getSimpleVerseIdSize() : PersonPre.getVerseIdSize());
            holder.textView.setLineSpacing(DensityUtil.dip2px(PersonPre.getLineSpaceSave()), 1f);
            holder.textView.setTextSize(PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize());
            holder.textView.setText(decryptVerseText(mDataList.get(position).getContent()));
            // Applied only when initWidget built them, and all rows share the same two params
            // objects.
            if (verseIdParams != null) {
                holder.idView.setLayoutParams(verseIdParams);
                holder.textView.setLayoutParams(verseTextParams);
            }

            // The activity's typeface, when one is set, applies to both text views.
            if (activity.getTypeface() != null) {
                holder.textView.setTypeface(activity.getTypeface());
                holder.idView.setTypeface(activity.getTypeface());
            }

            return convertView;
        }

        public class ViewHolder {
            @ViewInject(R.id.voice_text)
            public TextView textView;
            @ViewInject(R.id.voice_id)
            public TextView idView;

            public ViewHolder(View root) {
                x.view().inject(this, root);
            }
        }

        /**
         * Redraws all rows so the old highlight clears and the new one shows.
         */
        public void setSelectPosition(int selectPosition) {
            this.selectPosition = selectPosition;
            notifyDataSetChanged();
        }
    }

}
