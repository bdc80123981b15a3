/*
 * Renders a chapter's verses as list rows, each with an optional title and links, an optional
 * comment, a verse number and the verse text, built as spannables whose clickable spans forward
 * taps to AnnotationFragment. Two id lists drive the styling: selectedIds tints the text and
 * highlightIds paints a background, and every toggle refreshes the whole list. setList reloads
 * highlightIds from HighLightDao using only the first verse's bid, cid and hid. The longPressing
 * flag is shared between a row's long-click listener and its plain-text click span, so the tap
 * that follows a long press does not also change the selection.
 */
package com.calmenia.biblevip.home.adapter;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.bibletools.BibleTextSSBClick;
import com.calmenia.biblevip.bibletools.BibleTextSSBTools;
import com.calmenia.biblevip.bibletools.BibleTextTools;
import com.calmenia.biblevip.data.entity.BibleLinkEntity;
import com.calmenia.biblevip.data.entity.UnderlineEntity;
import com.calmenia.biblevip.home.fragment.AnnotationFragment;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.utils.AESCBC128Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AnnotationMainAdapter extends BaseListAdapter<VersesDto> {
    public LayoutInflater inflater;
    public AnnotationFragment fragment;
    public boolean boldText;
    public Typeface typeface;
    /**
     * Set by a verse's long-click listener; read and reset to false by the next default-span
     * click.
     */
    public boolean longPressing;
    public boolean selectMode = false;
    /**
     * Holds verse ids (verse.getId()), not list positions; kept unsorted until getSelectedIds
     * sorts it.
     */
    public ArrayList<Integer> selectedIds = new ArrayList<>();
    public BibleTextTools bibleTextTools;

    public HighLightDao highLightDao;
    public BibleReadDao bibleReadDao;
    /**
     * Replaced whenever setList receives a non-empty list; toggled locally by toggleHighlight.
     */
    public List<Integer> highlightIds = new ArrayList<>();


    public AnnotationMainAdapter(AnnotationFragment fragment, Typeface typeface) {
        this.fragment = fragment;
        this.mContext = fragment.getContext();
        inflater = LayoutInflater.from(mContext);
        // The bold preference is read from PersonPre only here, so a later change needs a new
        // adapter or a direct write to boldText.
        boldText = PersonPre.isTextBold();
        this.typeface = typeface;
        highLightDao = new HighLightDao();
        bibleReadDao = new BibleReadDao();
        bibleTextTools = new BibleTextTools();


    }

    /**
     * Adds the id if absent and removes it if present, e.g. toggling 5 on [3, 5] gives [3], then
     * toggling 5 again gives [3, 5].
     */
    public void toggleSelect(Integer verseId) {
        if (selectedIds.contains(verseId)) {
            // verseId is an Integer, so this calls remove(Object) and removes the id value rather
            // than the element at that index.
            selectedIds.remove(verseId);
        } else {
            selectedIds.add(verseId);
        }
        notifyDataSetChanged();
    }

    public void clearSelect() {
        selectedIds.clear();
        notifyDataSetChanged();
    }

    public void toggleHighlight(Integer verseId) {
        if (highlightIds.contains(verseId)) {
            highlightIds.remove(verseId);
        } else {
            highlightIds.add(verseId);
        }
        notifyDataSetChanged();
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        notifyDataSetChanged();
    }

    /**
     * Copies the given verses into the backing list; null or empty input leaves it empty and skips
     * the highlight reload.
     */
    @Override
    public void setList(Collection<VersesDto> list) {
        this.mDataList.clear();
        if (list != null && !list.isEmpty()) {
            this.mDataList.addAll(list);
        }
        if (!mDataList.isEmpty()) {
            try {
                // Clearing happens inside the try, so if showIdData throws, the exception is
                // printed and the list shows with no highlights.
                highlightIds.clear();
                highlightIds.addAll(highLightDao.showIdData(mDataList.get(0).getBid(), mDataList.get(0).getCid(), mDataList.get(0).getHid()));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Standard view recycling: a new row is inflated and given a ViewHolder only when no
        // recycled view is offered.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_annotation_main, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        VersesDto verse = mDataList.get(position);

        // One params object is shared by the title, comment and container views; for example, a
        // left-right space of 6 gives 16 dp side margins, and the top margin is the extra verse
        // spacing in dp.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(DensityUtil.dip2px(PersonPre.getLeftRightSpace() + 10), DensityUtil.dip2px(PersonPre.getVerseSpaceExtra()), DensityUtil.dip2px(PersonPre.getLeftRightSpace() + 10), 0);
        holder.titleView.setLayoutParams(layoutParams);
        holder.commentView.setLayoutParams(layoutParams);
        holder.verseContainer.setLayoutParams(layoutParams);
        if (!TextUtils.isEmpty(verse.getComment())) {
            holder.commentView.setVisibility(View.VISIBLE);
            holder.commentView.setText(verse.getComment());
        } else {
            holder.commentView.setVisibility(View.GONE);

        }

        // The listener is set again on every bind so it captures the verse now shown in this
        // recycled row.
        holder.verseTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                longPressing = true;
                fragment.onTextSearchPressed(verse.getId());
                return true;
            }
        });


        // The content is decrypted first only when BibleReadDao reports this hid as isNc, then
        // passed through changeGodText.
        String verseText = decodeContent(bibleReadDao.isNc(verse.getHid()), verse.getContent());
        List<UnderlineEntity> underlineEntities = bibleTextTools.parseUnderlines(verseText);
        // Reference label passed to the span builder, e.g. bn "Gen", cid 1, id 3 gives "Gen 1:3".
        String refStr = verse.getBn() + " " + verse.getCid() + ":" + verse.getId();

        BibleTextSSBClick click = new BibleTextSSBClick();


        // The factory maps each span kind to a fragment callback: plain text to selection,
        // underlined words to onUnderlineClick, links to onBibleLinkClick and image marks to
        // showUnderlineDialog.
        BibleTextSSBTools mssb_tool = new BibleTextSSBTools(mContext, new BibleTextSSBTools.TextClickFactory() {
            @Override
            public ClickableSpan createDefaultSpan() {
                return click.createTextClick(getTextColor(), () -> onVerseClick(verse));
            }

            @Override
            public ClickableSpan createUnderlineSpan(UnderlineEntity ue) {
                return click.createTextWordsClick(getTextColor(), () -> onUnderlineTap(ue));
            }

            @Override
            public ClickableSpan createLinkSpan(BibleLinkEntity ble) {
                return click.createTitleTextClick(getTextColor(), () -> onLinkClick(ble));
            }

            @Override
            public ClickableSpan createImageSpan(UnderlineEntity ue) {
                return click.createTextImageClick(getTextColor(), () -> onUnderlineDialog(ue));
            }


            // Skips the selection change once right after a long press, then clears the flag so
            // the next tap selects normally.
            private void onVerseClick(VersesDto verse) {
                if (!longPressing) {
                    fragment.onVerseSelectionChanged(verse.getId());
                }
                longPressing = false;

            }

            private void onUnderlineDialog(UnderlineEntity ue) {
                fragment.showUnderlineDialog(ue);
            }

            private void onLinkClick(BibleLinkEntity ble) {
                fragment.onBibleLinkClick(ble);
            }

            private void onUnderlineTap(UnderlineEntity ue) {
                // 下划线点击：回调到 Fragment 层面
                fragment.onUnderlineClick(ue);
            }
        });


        if (!TextUtils.isEmpty(verse.getTitle())) {
            holder.titleView.setVisibility(View.VISIBLE);


            // Titles are built from their own underline markup at two points above the Bible size
            // and made bold across their whole length.
            SpannableStringBuilder titles = mssb_tool.buildUnderlineSpans(bibleTextTools.parseUnderlines(verse.getTitle()), refStr, PersonPre.getBibleSize() + 2, getTextColor());
            titles.setSpan(new StyleSpan(Typeface.BOLD), 0, titles.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.titleView.setText(titles);

            // If the links string parses to no entities, it is appended raw after a space;
            // otherwise it is appended as parenthesized clickable links.
            if (!TextUtils.isEmpty(verse.getLinks())) {
                List<BibleLinkEntity> linkEntities = bibleTextTools.parseLinks(verse.getLinks());
                if (linkEntities.isEmpty()) {
                    holder.titleView.append(" ");
                    holder.titleView.append(verse.getLinks());
                } else {


                    SpannableStringBuilder title_Link = mssb_tool.buildParenthesizedLinks(linkEntities, PersonPre.getBibleSize());

                    holder.titleView.append(" ");
                    holder.titleView.append(title_Link);
                }
            }

        } else {
            holder.titleView.setVisibility(View.GONE);
        }

        if (PersonPre.getIsVerseNumShow()) {
            holder.verseIdView.setText(String.valueOf(verse.getId()));
            int verseNumSize = 0;
            // Easy-read mode takes the verse number size from its own preference.
            if (PersonPre.isReadEasyMode()) {
                verseNumSize = PersonPre.getSimpleVerseIdSize();
            } else {
                verseNumSize = PersonPre.getVerseIdSize();
            }
            SpannableStringBuilder numBuild = mssb_tool.buildScaledTitle("", String.valueOf(verse.getId()), verseNumSize, getTextColor());
            holder.verseIdView.setText(numBuild);

            holder.verseIdView.setVisibility(View.VISIBLE);
        } else {
            holder.verseIdView.setVisibility(View.GONE);
        }

        SpannableStringBuilder verseBuilder = new SpannableStringBuilder();

        // 2. 拼接 verse idf
        if (PersonPre.getIsVerseNumShow()) {
            int verseNumSize = PersonPre.isReadEasyMode() ?
                    PersonPre.getSimpleVerseIdSize() : PersonPre.getVerseIdSize();

            SpannableStringBuilder numBuilder = mssb_tool.buildScaledTitle("", String.valueOf(verse.getId()), verseNumSize, getTextColor());
            verseBuilder.append(numBuilder);

        }

        // 3. 拼接正文内容 verse 华化
        SpannableStringBuilder contentSpan = mssb_tool.buildUnderlineSpans(underlineEntities, refStr, PersonPre.getBibleSize() + 2, getTextColor());
        // Selection and highlight can both apply: the selection sets the text color and the
        // highlight sets the background of the whole verse.
        if (selectedIds.contains(verse.getId())) {
            contentSpan.setSpan(new ForegroundColorSpan(getSelectColor()), 0, contentSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (highlightIds.contains(verse.getId())) {

            contentSpan.setSpan(new BackgroundColorSpan(getDrawColor()), 0, contentSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }

        holder.verseTextView.setText(contentSpan);


        // ClickableSpans only receive taps when the TextView has LinkMovementMethod set.
        holder.verseTextView.setMovementMethod(LinkMovementMethod.getInstance());
        holder.titleView.setMovementMethod(LinkMovementMethod.getInstance());


        // These set each view's default color; span colors set above still override it where
        // present.
        holder.verseIdView.setTextColor(getTextColor());
        holder.commentView.setTextColor(getTextColor());
        holder.titleView.setTextColor(getTextColor());
        holder.verseTextView.setTextColor(getTextColor());
        holder.verseTextView.setLineSpacing(DensityUtil.dip2px(PersonPre.getLineSpaceSave()), 1f);

        // With a custom typeface the title is always bold; without one, the title's typeface is
        // not set here.
        if (typeface != null) {
            holder.verseTextView.setTypeface(typeface, boldText ? Typeface.BOLD : Typeface.NORMAL);
            holder.titleView.setTypeface(typeface, Typeface.BOLD);
            holder.commentView.setTypeface(typeface);
            holder.verseIdView.setTypeface(typeface, boldText ? Typeface.BOLD : Typeface.NORMAL);
        } else {
            holder.verseTextView.setTypeface(boldText ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            holder.commentView.setTypeface(Typeface.DEFAULT);
            holder.verseIdView.setTypeface(boldText ? Typeface.DEFAULT_BOLD: Typeface.DEFAULT);

        }
        // Sizes are relative to the Bible size preference: the title is four points above it, the
        // comment and verse two above; the verse id uses the normal verse id size plus two,
        // whatever the reading mode.
        holder.titleView.setTextSize(PersonPre.getBibleSize() + 4);
        holder.commentView.setTextSize(PersonPre.getBibleSize() + 2);
        holder.verseTextView.setTextSize(PersonPre.getBibleSize() + 2);
        holder.verseIdView.setTextSize(PersonPre.getVerseIdSize() + 2);

        return convertView;
    }

    /**
     * Sorts the adapter's own list in place and returns it, so callers share and can change the
     * adapter's selection.
     */
    public ArrayList<Integer> getSelectedIds() {
        //按顺序排序后返回
        Collections.sort(selectedIds);
        return selectedIds;
    }

    public class ViewHolder {
        @ViewInject(R.id.verse_id)
        public TextView verseIdView;
        @ViewInject(R.id.verse_comment)
        public TextView commentView;
        @ViewInject(R.id.verse_title)
        public TextView titleView;
        @ViewInject(R.id.verse_text)
        public TextView verseTextView;
        @ViewInject(R.id.verse_container)
        public LinearLayout verseContainer;

        public ViewHolder(View view) {
            x.view().inject(this, view);
        }
    }

    /**
     * Both branches apply changeGodText; isSecret only adds an AES decode before it.
     */
    public final String decodeContent(boolean isSecret, String content) {
        if (isSecret) {
            return TextChangeUtils.changeGodText(AESCBC128Util.decode(content));
        } else {
            return TextChangeUtils.changeGodText(content);
        }
    }

    /**
     * Dark mode uses a fixed resource color; otherwise the user's chosen color from PersonPre is
     * used, and the same rule applies to the two color getters below.
     */
    public final int getDrawColor() {
        return PersonPre.getDark() ? mContext.getResources().getColor(R.color.color_draw_dark) : PersonPre.getBibleDrawColor();

    }

    public final int getTextColor() {
        return PersonPre.getDark() ? mContext.getResources().getColor(R.color.low_white) : PersonPre.getBibleTextColor();
    }

    public final int getSelectColor() {
        return PersonPre.getDark() ? mContext.getResources().getColor(R.color.select_white) : PersonPre.getBibleSelectColor();
    }

}
