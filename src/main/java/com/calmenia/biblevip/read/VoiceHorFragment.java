/*
 * Shows one chapter of the chosen Bible version as a scrolling list of verses in the voice reading
 * screen, and marks the verse being read aloud. initWidget reads the book and chapter from the
 * arguments and loads the verses through the host activity's DAO. updateLayoutParams builds shared
 * layout params, and the adapter's fillData applies them to every row while drawing the title,
 * comment and span-decorated verse text. Taps and long presses write to the host activity's verse
 * selection. updateHighlight moves the adapter's selected row only while the service is playing
 * this same book and chapter, and showUnderlineEntity opens a note in a dialog or jumps straight
 * to its single target.
 */
package com.calmenia.biblevip.read;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.bibletools.BibleTextSSBClick;
import com.calmenia.biblevip.bibletools.BibleTextSSBTools;
import com.calmenia.biblevip.bibletools.BibleTextTools;
import com.calmenia.biblevip.bibletools.OnSSBClick;
import com.calmenia.biblevip.data.entity.BibleLinkEntity;
import com.calmenia.biblevip.data.entity.UnderlineEntity;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.view.Alert_Dialog_SingleBtn;
import com.calmenia.httplib.dto.bible.VersesDto;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_voice_hor)
@SuppressLint("NonConstantResourceId")
public class VoiceHorFragment extends BaseFragment {
    @ViewInject(R.id.read_list)
    public RecyclerView readListView;
    @ViewInject(R.id.tv_sub)
    public TextView subTextView;

    /**
     * Read once in initWidget, so the verse, id and comment typefaces keep the bold setting that
     * was current when the fragment was set up.
     */
    public boolean textBold;
    public VoiceReadActivity activity;
    public int book;
    public int chapter;
    public ReadListAdapter adapter;
    public LinearLayoutManager layoutManager;
    public LinearLayout.LayoutParams verseParams;
    /**
     * Stays null until updateLayoutParams runs; fillData checks for this and leaves the rows on
     * their layout-file params until then.
     */
    public FrameLayout.LayoutParams idParams = null;
    public FrameLayout.LayoutParams textParams = null;
    public int verseSpace;
    /**
     * True while the list is being dragged or is settling; updateHighlight checks it so a user
     * scroll is not overridden by an automatic jump.
     */
    public boolean scrolling = false;

    @Override
    public void initWidget(View view) {
        super.initWidget(view);
        EventBus.getDefault().register(this);
        // These argument keys must match the ones put in the bundle that created the fragment;
        // getArguments() must not be null here.
        book = getArguments().getInt("BIBLE_VIPhor_read_book");
        chapter = getArguments().getInt("BIBLE_VIPhor_read_chapter");
        activity = (VoiceReadActivity) getHostActivity();
        textBold = PersonPre.isTextBold();
        layoutManager = new LinearLayoutManager(getContext());
        readListView.setLayoutManager(layoutManager);

        adapter = new ReadListAdapter(readListView);
        readListView.setAdapter(adapter);
        // With no voice item the adapter stays empty and no click or scroll listeners are
        // attached; returning here also keeps updateLayoutParams from dereferencing the missing
        // item.
        if(activity.getVoiceItem()==null){
            return;
        }
        List<VersesDto> verses = activity.getBibleReadDao().getVerse(activity.getVoiceItem().getTid(), book, chapter);
        adapter.setData(verses);
        // Must run after setData, because the verse-id column width depends on how many verses the
        // chapter has.
        updateLayoutParams();
        adapter.setOnItemChildClickListener((parent, itemView, position) -> {
            // Adapter positions are zero-based and verse numbers start at one, so position 0
            // toggles verse 1.
            activity.toggleVerseSelect(book, chapter, position + 1);
            activity.updateReadDoVisibility();
            // A full refresh is needed because the selection color of any row may have changed.
            adapter.notifyDataSetChanged();
        });
        adapter.setOnItemChildLongClickListener((parent, itemView, position) -> {
            // Long-press search only happens when the preference is on; the selection is cleared
            // first so the search covers just this verse.
            if (PersonPre.getPressToSearch()) {
                activity.clearSelection();
                activity.toggleVerseSelect(book, chapter, position + 1);
                activity.showSearchView();
            }
            return false;
        });

        readListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // State 0 is RecyclerView.SCROLL_STATE_IDLE, so both dragging and settling count
                // as scrolling.
                scrolling = newState != 0;
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent messageEvent) {
        // Only the "typeface_change" message is handled; rebinding the rows lets fillData pick up
        // the reloaded getBibleTypeface().
        if (messageEvent.getMessage().equals("typeface_change")) {
            activity.reloadTypeface();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaces the shared params objects; rows that are already bound keep the old values until
     * the adapter is notified, which refreshLayout does.
     */
    public final void updateLayoutParams() {
        verseSpace = PersonPre.getVerseSpaceExtra();
        verseParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // The verse spacing preference is in dp, so a value of 4 gives a top margin of dip2px(4)
        // pixels above each verse.
        verseParams.setMargins(
                0,
                DensityUtil.dip2px(verseSpace),
                0,
                0
        );

        // Used only to get a Paint set to the verse-id text size, so the id column width can be
        // measured in that size.
        TextView tempIdTextView = new TextView(getContext());
        tempIdTextView.setTextSize(PersonPre.isReadEasyMode() ? PersonPre.getSimpleVerseIdSize() : PersonPre.getVerseIdSize());
        Paint paint = tempIdTextView.getPaint();

        // Measures the widest possible id: three digits and a space when the chapter has more than
        // 99 verses, otherwise two, plus 5dp. A 120-verse chapter measures "666 ", a 30-verse
        // chapter "66 ".
        int idWidth = (int) paint.measureText(adapter.getData().size() > 99 ? "666 " : "66 ") + DensityUtil.dip2px(5);
        idParams = new FrameLayout.LayoutParams(
                idWidth,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        textParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        // For iso "HE", and for "HEGR" when book is below 40, the id sits at the end side and the
        // text reserves the id width at its end. Every other case mirrors this and reserves it at
        // the start.
        if (activity.getVoiceItem().getIso().equals("HE")) {
            textParams.setMarginEnd(idWidth + DensityUtil.dip2px(5));
            textParams.setMarginStart(DensityUtil.dip2px(10));
            idParams.gravity = Gravity.END;
        }else if (activity.getVoiceItem().getIso().equals("HEGR") && book<40) {
            textParams.setMarginEnd(idWidth + DensityUtil.dip2px(5));
            textParams.setMarginStart(DensityUtil.dip2px(10));
            idParams.gravity = Gravity.END;
        }else{
            textParams.setMarginStart(idWidth + DensityUtil.dip2px(5));
            textParams.setMarginEnd(DensityUtil.dip2px(10));
        }
        textParams.gravity = Gravity.CENTER_VERTICAL;
        int verseIdSize = (PersonPre.isReadEasyMode() ? PersonPre.getSimpleVerseIdSize() : PersonPre.getVerseIdSize());
        int versSize = (PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize());
        // When the id font is smaller than the verse font, the id is pushed down by the size
        // difference treated as dp. For example, id 14 and text 18 give a top margin of dip2px(4).
        if (verseIdSize < versSize) {
            int diff = versSize - verseIdSize;
            idParams.topMargin = DensityUtil.dip2px(diff);
        }
    }

    /**
     * Call this after a size, spacing or verse-count change so that every row is rebound with the
     * new params.
     */
    public void refreshLayout() {
        updateLayoutParams();
        adapter.notifyDataSetChanged();
    }

    /**
     * Binds VersesDto rows of item_voice_read. selectedPosition tracks the verse being read aloud,
     * apart from the activity's set of verses the user has selected.
     */
    public class ReadListAdapter extends BGARecyclerViewAdapter<VersesDto> {
        /**
         * -1 means that no verse is being read aloud; setSelectedPosition then skips repainting a
         * previous row.
         */
        public int selectedPosition = -1;
        public BibleTextTools textTools;
        public BibleTextSSBClick clickTools;

        public ReadListAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_voice_read);
            textTools = new BibleTextTools();
            clickTools = new BibleTextSSBClick();
        }

        @Override
        public void fillData(BGAViewHolderHelper helper, int position, VersesDto item) {
            FrameLayout verseContainer = helper.getView(R.id.verse_container);
            // Every row shares the same verseParams instance made in updateLayoutParams.
            verseContainer.setLayoutParams(verseParams);

            TextView idTextView = helper.getTextView(R.id.voice_id);
            TextView bibleTextView = helper.getTextView(R.id.voice_text);
            TextView titleTextView = helper.getTextView(R.id.voice_title);
            TextView commentTextView = helper.getTextView(R.id.voice_comment);

            idTextView.setText(String.valueOf(item.getId()));

            int selectColor;
            int textColor;
            // Two color schemes are used: the read-style background, or otherwise the dark or
            // light theme. A highlighted row gets the brighter color, or the user's chosen select
            // color in the light theme.
            if(PersonPre.getReadStyleBack()){
                idTextView.setTextColor(ContextCompat.getColor(mContext, R.color.select_white));
                // A row is highlighted if it is the read-aloud row or its key "book%chapter%verse"
                // is in the activity's selection. For book 1, chapter 3 and position 4 the key is
                // "1%3%5".
                if (selectedPosition != position && !activity.getSelectedVerses().contains(book + "%" + chapter + "%" + (position + 1))) {
                    textColor = ContextCompat.getColor(mContext, R.color.select_white);
                    // selectColor and textColor end up equal on every branch; selectColor goes to
                    // the clickable spans and the view's text color, and textColor goes to
                    // buildUnderlineSpans.
                    selectColor = textColor;
                } else {
                    textColor = ContextCompat.getColor(mContext, R.color.white);
                    selectColor = textColor;
                }
            } else {
                idTextView.setTextColor(getResources().getColor(PersonPre.getDark() ? R.color.low_white : R.color.main_text_light));
                if (selectedPosition != position && !activity.getSelectedVerses().contains(book + "%" + chapter + "%" + (position + 1))) {
                    textColor = getResources().getColor(PersonPre.getDark() ? R.color.low_white : R.color.main_text_light);
                    selectColor = textColor;
                } else if (PersonPre.getDark()) {
                    textColor = getResources().getColor(R.color.select_white);
                    selectColor = textColor;
                } else {
                    textColor = PersonPre.getBibleSelectColor();
                    selectColor = textColor;
                }
            }
            // A new span builder is made for each bind. Its factory ties each span kind to a
            // handler that captures this row's position and color: plain text toggles selection,
            // underline opens the dictionary, image opens the note dialog, and link opens the
            // passage.
            BibleTextSSBTools textSSBTools = new BibleTextSSBTools(VoiceHorFragment.this.getHostActivity(), new BibleTextSSBTools.TextClickFactory() {
                @Override
                public ClickableSpan createDefaultSpan() {
                    return clickTools.createTextClick(selectColor, () -> onVerseClick(position));
                }

                @Override
                public ClickableSpan createUnderlineSpan(UnderlineEntity underlineEntity) {
                    return clickTools.createTitleTextClick(selectColor, () -> onDictionaryClick(underlineEntity));
                }

                @Override
                public ClickableSpan createLinkSpan(BibleLinkEntity bibleLink) {
                    // Link spans always use the unhighlighted color, even when the row is
                    // selected.
                    int linkColor = PersonPre.getReadStyleBack() ? ContextCompat.getColor(mContext, R.color.select_white) : getResources().getColor(PersonPre.getDark() ? R.color.low_white : R.color.main_text_light);
                    return clickTools.createTextImageClick(linkColor, () -> onLinkClick(bibleLink));
                }

                @Override
                public ClickableSpan createImageSpan(UnderlineEntity underlineEntity) {
                    return clickTools.createTextWordsClick(selectColor, () -> onUnderlineClick(underlineEntity));
                }

                // Does the same as the row tap listener set up in initWidget.
                private void onVerseClick(int position) {
                    activity.toggleVerseSelect(book, chapter, position + 1);
                    activity.updateReadDoVisibility();
                    adapter.notifyDataSetChanged();
                }

                private void onUnderlineClick(UnderlineEntity underline) {
                    showUnderlineEntity(underline);
                }

                private void onLinkClick(BibleLinkEntity link) {
                    activity.showBibleLink(link);
                }

                private void onDictionaryClick(UnderlineEntity underline) {
                    activity.showDictionary(underline);
                }
            });
            // The title is shown only when it is non-empty and the preference allows it. It is 2
            // larger than the verse text, so text size 18 gives a title of 20.
            if (!TextUtils.isEmpty(item.getTitle()) && PersonPre.getShowVerseTitle()) {
                titleTextView.setVisibility(View.VISIBLE);
                titleTextView.setLineSpacing(DensityUtil.dip2px(PersonPre.getLineSpaceSave()), 1f);
                int fontSize = (PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize()) + 2;
                titleTextView.setTextSize(fontSize);

                int textColor1;
                if(PersonPre.getReadStyleBack()){
                    titleTextView.setTextColor(ContextCompat.getColor(mContext, R.color.select_white));
                    textColor1 = ContextCompat.getColor(mContext, R.color.select_white);
                } else {
                    titleTextView.setTextColor(getResources().getColor(PersonPre.getDark() ? R.color.low_white : R.color.main_text_light));
                    textColor1 = getResources().getColor(PersonPre.getDark() ? R.color.low_white : R.color.main_text_light);
                }

                SpannableStringBuilder title = textSSBTools.buildBoldSpan(item.getTitle(), textColor1, fontSize);
                // A bold StyleSpan over the whole title is added on top of the span from
                // buildBoldSpan.
                title.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                titleTextView.setText(title);

                if (activity.getBibleTypeface() != null) {
                    titleTextView.setTypeface(activity.getBibleTypeface(), Typeface.BOLD);
                } else {
                    titleTextView.setTypeface(Typeface.DEFAULT_BOLD);
                }

                // Cross-references are appended after the title as parenthesized clickable spans.
                // LinkMovementMethod is needed so those ClickableSpans receive taps.
                if (!TextUtils.isEmpty(item.getLinks())) {
                    List<BibleLinkEntity> links = textTools.parseLinks(item.getLinks());
                    titleTextView.append(textSSBTools.buildParenthesizedLinks(links, fontSize));
                }
                titleTextView.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                titleTextView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(item.getComment())) {
                commentTextView.setVisibility(View.VISIBLE);
                commentTextView.setText(item.getComment());
                commentTextView.setLineSpacing(DensityUtil.dip2px(PersonPre.getLineSpaceSave()), 1f);
                // The comment is 2 smaller than the verse text, so 18 gives 16.
                int commentSize = (PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize()) - 2;
                commentTextView.setTextSize(commentSize);

                if(PersonPre.getReadStyleBack()){
                    commentTextView.setTextColor(ContextCompat.getColor(mContext, R.color.select_white));
                } else {
                    commentTextView.setTextColor(getResources().getColor(PersonPre.getDark() ? R.color.low_white : R.color.main_text_light));
                }

                if (activity.getBibleTypeface() != null) {
                    commentTextView.setTypeface(activity.getBibleTypeface(), textBold ? Typeface.BOLD : Typeface.NORMAL);
                } else {
                    commentTextView.setTypeface(textBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                }
            } else {
                commentTextView.setVisibility(View.GONE);
            }

            // Skipped before updateLayoutParams has run, which leaves the row on its layout-file
            // params.
            if (idParams != null) {
                idTextView.setLayoutParams(idParams);
                bibleTextView.setLayoutParams(textParams);
            }
            // Mirrors the side chosen in updateLayoutParams, so the number is aligned toward the
            // verse text.
            if (activity.getVoiceItem().getIso().equals("HE")) {
                idTextView.setGravity(Gravity.START);
            }else if (activity.getVoiceItem().getIso().equals("HEGR") && book<40) {
                idTextView.setGravity(Gravity.START);
            }else {
                idTextView.setGravity(Gravity.END);
            }
            if (activity.getBibleTypeface() != null) {
                bibleTextView.setTypeface(activity.getBibleTypeface(), textBold ? Typeface.BOLD : Typeface.NORMAL);
                idTextView.setTypeface(activity.getBibleTypeface(), textBold ? Typeface.BOLD : Typeface.NORMAL);
            } else {
                bibleTextView.setTypeface(textBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                idTextView.setTypeface(textBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            }
            idTextView.setTextSize(PersonPre.isReadEasyMode() ? PersonPre.getSimpleVerseIdSize() : PersonPre.getVerseIdSize());
            bibleTextView.setLineSpacing(DensityUtil.dip2px(PersonPre.getLineSpaceSave()), 1f);
            int bibleTextSize = PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize();
            bibleTextView.setTextSize(bibleTextSize);
            // Forward long presses on the verse text to the adapter's item child long-click listener
            bibleTextView.setOnLongClickListener(view -> {
                // Handled by the long-click listener from initWidget, which uses only the
                // position.
                mOnItemChildLongClickListener.onItemChildLongClick(null, null, position);
                return true;
            });
            bibleTextView.setTextColor(selectColor);
            // The content is parsed into underline entities and then built into spans. The
            // reference label is getBn(), getCid() and getId() joined as "bn cid:id", for example
            // "X 2:5".
            List<UnderlineEntity> underlines = textTools.parseUnderlines(item.getContent());
            SpannableStringBuilder underlineTextContent = textSSBTools.buildUnderlineSpans(
                    underlines,
                    item.getBn() + " " + item.getCid() + ":" + item.getId(),
                    bibleTextSize,
                    textColor
            );
            bibleTextView.setText(underlineTextContent);
            bibleTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }


        public int getSelectedPosition() {
            return selectedPosition;
        }

        /**
         * Repaints both the old and the new row so only one carries the read-aloud highlight.
         */
        public void setSelectedPosition(int selectedPosition) {
            int oldSelectPosition = this.selectedPosition;
            this.selectedPosition = selectedPosition;

            if (oldSelectPosition != -1) {
                notifyItemChanged(oldSelectPosition);
            }
            notifyItemChanged(selectedPosition);
        }
    }

    /**
     * Called with the position of the verse now being spoken. The UI work is posted with
     * runOnUiThread, so callers need not be on the main thread.
     */
    public void updateHighlight(int position) {
        if (activity == null) return;
        // Only follow the chapter that is currently being read aloud
        if (activity.getServiceBinder().getCurrentBook() != book || activity.getServiceBinder().getCurrentChapter() != chapter)
            return;
        // The highlight only acts while getPlayState() returns 2.
        if (activity.getServiceBinder().getPlayState() != 2) {
            return;
        }
        // Returning early avoids rebinding rows when the same position is reported again.
        if (adapter.getSelectedPosition() == position) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                subTextView.setText("Position:" + position);
                subTextView.setVisibility(View.GONE);
                // Because the check uses < last, the last visible row counts as outside the range,
                // so reaching it also scrolls it to the top. Rows inside the range are only
                // repainted.
                if (position >= layoutManager.findFirstVisibleItemPosition() && position < layoutManager.findLastVisibleItemPosition()) {
                    if (adapter.getSelectedPosition() != position) {
                        adapter.setSelectedPosition(position);
                    }
                } else {
                    adapter.setSelectedPosition(position);
                    // No jump is made while the user is scrolling, or for -1.
                    if (!scrolling && position != -1) {
                        layoutManager.scrollToPositionWithOffset(position, 0);
                    }
                }
            }
        });
    }

    /**
     * If the note parses to a single type-1 entity, the dictionary opens directly. A single type-4
     * entity with exactly one link opens that passage. Otherwise the note is shown in a dialog.
     */
    public final void showUnderlineEntity(UnderlineEntity underline) {
        Alert_Dialog_SingleBtn dialog = new Alert_Dialog_SingleBtn(activity);
        dialog.setBtnStr(activity.getString(R.string.close));
        dialog.setTitleStr(underline.getFrom());
        dialog.setCanceledOnTouchOutside(true);

        String content = underline.getmStr();
        BibleTextTools textTools = new BibleTextTools();
        List<UnderlineEntity> underlines = textTools.parseUnderlines(content);
        if (underlines.size() == 1) {
            UnderlineEntity quickUnderline = underlines.get(0);
            if (quickUnderline.getType() == 1) {
                activity.showDictionary(quickUnderline);
                return;
            } else if (quickUnderline.getType() == 4) {
                List<BibleLinkEntity> links = textTools.parseLinks(quickUnderline.getmStr());
                if (links.size() == 1) {
                    activity.showBibleLink(links.get(0));
                    return;
                }
            }
        }

        // The dialog text uses the 666 color resource for the current dark or light setting.
        int textColor = ContextCompat.getColor(activity, PersonPre.getDark() ? R.color.text_666_color_dark : R.color.text_666_color_light);
        BibleTextSSBClick clickTools = new BibleTextSSBClick();

        // Only underline spans, which open the dictionary, and link spans, which open the passage,
        // are made. The dialog is passed to each span along with its handler, and the default and
        // image kinds return null.
        BibleTextSSBTools textSSBTools = new BibleTextSSBTools(activity, new BibleTextSSBTools.TextClickFactory() {
            @Override
            public ClickableSpan createUnderlineSpan(UnderlineEntity underlineEntity) {
                return clickTools.createTextWordsClickWithDialog(textColor, dialog, new OnSSBClick() {
                    @Override
                    public void onClick() {
                        activity.showDictionary(underlineEntity);
                    }
                });
            }

            @Override
            public ClickableSpan createLinkSpan(BibleLinkEntity bibleLink) {
                return clickTools.createTitleTextClickWithDialog(textColor, dialog, new OnSSBClick() {
                    @Override
                    public void onClick() {
                        activity.showBibleLink(bibleLink);
                    }
                });
            }

            @Override
            public ClickableSpan createDefaultSpan() {
                return null;
            }

            @Override
            public ClickableSpan createImageSpan(UnderlineEntity underlineEntity) {
                return null;
            }
        });

        // The dialog body is built at the current Bible text size, from the entities already
        // parsed above.
        SpannableStringBuilder plainSpans = textSSBTools.buildPlainSpans(
                underlines,
                PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize(),
                textColor
        );
        dialog.setMessageStr(plainSpans);
        dialog.show();
    }

}
