/*
 * Renders each annotation as a vertical stack of text and image views, and opens a verse dialog
 * when a scripture reference in the text is tapped. getView decodes the stored content through
 * convertContent. Shorter content is split into typed segments through TextChangeUtils, and long
 * content is shown whole in one TextView. Reference segments carry a ClickableSpan that calls
 * showVerseDialog. That method turns the reference into database keys with buildVerseKeys,
 * expandVerseRefs and extractDigits, then loads the verses through the DAO of the hosting
 * AnnotationActivity or AnnotationGuideActivity. The owner assigns the public fields; inflater
 * must be set before the first getView, and verseAdapter before any dialog with results is shown.
 */
package com.calmenia.biblevip.home.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.home.activity.AnnotationActivity;
import com.calmenia.biblevip.home.activity.AnnotationGuideActivity;
import com.calmenia.biblevip.mine.feedback.PicShowActivity;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.ToastUtil;
import com.calmenia.httplib.dto.AnnotationDto;
import com.calmenia.httplib.dto.AnnotationTextDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.utils.AESCBC128Util;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AnnotationTextAdapter extends BaseListAdapter<AnnotationDto> {

    /**
     * Adapter that fills the dialog's verse list; the same instance is reused for every dialog,
     * and its list is replaced on each call.
     */
    public VerseDataAdapter verseAdapter;
    /**
     * Optional font applied to every text view created here; when null, the platform default font
     * is kept.
     */
    public Typeface typeface;
    /**
     * When true, content is AES-decoded before the text substitution in convertContent.
     */
    public boolean aesEnabled;
    /**
     * Bold style for the whole text view, read only on the long-content path.
     */
    public boolean bold;
    public LayoutInflater inflater;
    /**
     * Layout params shared by every image view and text view this adapter creates.
     */
    public LinearLayout.LayoutParams imageLayoutParams;
    public LinearLayout.LayoutParams textLayoutParams;
    /**
     * Holds the most recently created verse dialog, so the close button's listener dismisses that
     * one.
     */
    public AlertDialog dialog;

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            // The holder is created once per inflated row and stored as its tag, so recycled rows
            // skip the view lookup.
            view = inflater.inflate(R.layout.item_annotation_text, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        AnnotationDto dto = mDataList.get(i);
        // Pending text view that collects consecutive non-image segments; it is null while none is
        // open.
        TextView annoText = null;
        String content = dto.getContent();
        content = convertContent(content);
        // Content under 5000 characters is parsed into typed segments. Anything longer skips
        // parsing and is shown as one text block.
        if (content.length() < 5000) {
            List<AnnotationTextDto> annoList = TextChangeUtils.anTextChange(content);
            // A recycled row still holds the previous item's generated views, so they are cleared
            // before rebuilding.
            if (holder.annotationLine.getChildCount() > 0) {
                holder.annotationLine.removeAllViews();
            }
            for (AnnotationTextDto annoDto : annoList) {
                // Type 4 segments carry an image URL rather than text.
                if (annoDto.getType() == 4) {
                    // The open text view is added first so the text before the image stays above
                    // it, and later text starts a new view. For example, text, image, text yields
                    // three child views.
                    if (annoText != null) {
                        holder.annotationLine.addView(annoText);
                        annoText = null;
                    }
                    ImageView img = new ImageView(mContext);
                    img.setLayoutParams(imageLayoutParams);
                    String url = annoDto.getText();
                    img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PicShowActivity.launch(mContext, url);
                        }
                    });
                    GlideHelper.showImg(mContext, url, img);
                    holder.annotationLine.addView(img);
                    continue;
                }
                // One TextView is created lazily and reused for a run of text segments, so the
                // styled pieces flow inline within it.
                if (annoText == null) {
                    annoText = new TextView(mContext);
                    annoText.setLayoutParams(textLayoutParams);
                    annoText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
                    if (typeface != null) {
                        annoText.setTypeface(typeface);
                    }
                    annoText.setTextSize(PersonPre.getBibleSize());
                    // Without LinkMovementMethod, the ClickableSpan on reference segments would
                    // not receive taps.
                    annoText.setMovementMethod(LinkMovementMethod.getInstance());
                }
                String text;
                // Type 0 is plain text, types 1 and 2 are both shown bold, and type 3 is a
                // tappable verse reference; any other type adds nothing.
                switch (annoDto.getType()) {
                    case 0:
                        SpannableString ss = new SpannableString(annoDto.getText());
                        annoText.append(ss);
                        break;
                    case 1:
                        ss = new SpannableString(annoDto.getText());
                        try {
                            ss.setSpan(new StyleSpan(Typeface.BOLD), 0,
                                    ss.length(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            annoText.append(ss);
                        } catch (Exception e) {
                            Log.e(toString(), "getView1: " + e.getMessage());
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        ss = new SpannableString(annoDto.getText());
                        try {
                            ss.setSpan(new StyleSpan(Typeface.BOLD), 0,
                                    ss.length(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            annoText.append(ss);
                        } catch (Exception e) {
                            Log.e(toString(), "getView2: " + e.getMessage());
                            e.printStackTrace();
                        }
                        break;
                    case 3:
                        text = annoDto.getText();
                        try {
                            final String verseText = text;
                            // The short form applies only inside either annotation activity and
                            // only when the reference has exactly one space. There, the first
                            // token is replaced by the short book name from the DAO for the
                            // current reading Bible, followed by a space and the second token,
                            // such as "3:16". Otherwise the raw text is shown. The click handler
                            // always receives the unchanged verseText.
                            ss = mContext instanceof AnnotationActivity ? text.split(" ").length == 2 ? new SpannableString(((AnnotationActivity) mContext).getBibleReadDao().getBookNameMin(PersonPre.getReadingBibleId(), verseText.split(" ")[0]) + " " + verseText.split(" ")[1]) : new SpannableString(verseText) : mContext instanceof AnnotationGuideActivity ? text.split(" ").length == 2 ? new SpannableString(((AnnotationGuideActivity) mContext).getBibleReadDao().getBookNameMin(PersonPre.getReadingBibleId(), verseText.split(" ")[0]) + " " + verseText.split(" ")[1]) : new SpannableString(verseText) : new SpannableString(verseText);
                            ss.setSpan(new ClickableSpan() {

                                @Override
                                public void onClick(View widget) {
                                    showVerseDialog(verseText);

                                }

                                @Override
                                public void updateDrawState(TextPaint ds) {
                                    super.updateDrawState(ds);
                                    // Draws the reference in the link color without the default
                                    // underline.
                                    ds.setUnderlineText(false);
                                    ds.setColor(ContextCompat.getColor(mContext, R.color.link_color));
                                }

                            }, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            annoText.append(ss);
                        } catch (Exception e) {
                            Log.e(toString(), "getView1: " + e.getMessage());
                            e.printStackTrace();
                        }
                        break;

                }

            }
        } else {
            if (holder.annotationLine.getChildCount() > 0) {
                holder.annotationLine.removeAllViews();
            }
            annoText = new TextView(mContext);
            annoText.setLayoutParams(textLayoutParams);
            annoText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            annoText.setTextSize(PersonPre.getBibleSize());
            if (typeface != null) {
                // The bold flag is applied only here; the segmented path sets the typeface with
                // its default style.
                annoText.setTypeface(typeface, bold ? Typeface.BOLD : Typeface.NORMAL);
            } else {
                annoText.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);

            }
            annoText.setText(TextChangeUtils.changeLongText(content));
        }
        // Adds the last open text view from the segmented path, or the single long-content view.
        if (annoText != null) {
            holder.annotationLine.addView(annoText);
        }
        return view;
    }


    /**
     * Binds annotation_line, the container for the generated views, through xUtils view injection.
     */
    public class ViewHolder {
        @ViewInject(R.id.annotation_line)
        public LinearLayout annotationLine;

        public ViewHolder(View v) {
            x.view().inject(ViewHolder.this, v);
        }

    }

    /**
     * changeGodText always runs; AES decoding comes first only when aesEnabled is true.
     */
    public String convertContent(String content) {
        String newContent;
        if (aesEnabled) {
            newContent = TextChangeUtils.changeGodText(AESCBC128Util.decode(content));
        } else {
            newContent = TextChangeUtils.changeGodText(content);
        }
        return newContent;
    }

    /**
     * Looks up the verses named by a reference and shows them in a dialog titled with the first
     * verse's book name. Only the two annotation activities supply a DAO; from any other context
     * the list stays empty. A new dialog is built on each call and stored in dialog.
     */
    public final void showVerseDialog(String verseText) {
        List<String> verseIds = buildVerseKeys(verseText);
        ArrayList<String> v = new ArrayList<>(verseIds);
        List<VersesDto> verses = new ArrayList<>();
        if (mContext instanceof AnnotationActivity) {
            verses.addAll(((AnnotationActivity) mContext).getBibleReadDao().getAllData(PersonPre.getReadingBibleId(),v));
        } else if (mContext instanceof AnnotationGuideActivity) {
            verses.addAll(((AnnotationGuideActivity) mContext).getBibleReadDao().getAllData(PersonPre.getReadingBibleId(),v));
        }
        dialog = new AlertDialog.Builder(mContext, R.style.pay_success_dialog).create();
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_bible_text, null);
        SkinManager.getInstance().injectSkin(dialogView);
        TextView verse_title = dialogView.findViewById(R.id.verse_title);
        ListView verse_text_list = dialogView.findViewById(R.id.verse_text_list);
        dialogView.findViewById(R.id.close_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setView(dialogView);
        // When no verse matches, a toast is shown and the built dialog is never displayed.
        if (verses.isEmpty()) {
            ToastUtil.showMessage(mContext, "该译本没有该章或节");
        } else {
            verse_title.setText(verses.get(0).getBn());
            verse_text_list.setAdapter(verseAdapter);
            verseAdapter.setList(verses);
            dialog.show();
        }
    }

    /**
     * Returns the input unchanged when it is all digits; otherwise it returns the digit characters
     * in order. For example, "12a" gives "12" and "v3-" gives "3".
     */
    public final String extractDigits(String input) {
        if (TextUtils.isDigitsOnly(input)) {
            return input;
        }
        String result = "";

        // split("") breaks the string into single-character strings, each tested on its own.
        String[] singleStrings = input.split("");
        for (String temp : singleStrings) {
            if (TextUtils.isDigitsOnly(temp)) {
                result += temp;
            }
        }

        return result;
    }

    /**
     * Expands one chapter:verse reference into chapter_verse keys. Without a colon, the whole
     * string is taken as the chapter and verse 1 is used, so "5" gives "5_1". With a colon,
     * comma-separated items are expanded and dash ranges are listed inclusively, so "3:1-3,7"
     * gives "3_1", "3_2", "3_3" and "3_7". The chapter is used as written, while verse numbers
     * pass through extractDigits, so "3:5a" gives "3_5".
     */
    public final List<String> expandVerseRefs(String rangeString) {
        List<String> expandedRefs = new ArrayList<>();
        if (!rangeString.contains(":")) {
            expandedRefs.add(rangeString + "_1");
        } else {
            String key = "";

            // The chapter part before the colon
            key = rangeString.split(":")[0];

            List verseList = new ArrayList();
            // Check if it has , or -
            if (rangeString.split(":")[1].contains(",") || rangeString.split(":")[1].contains("-")) {
                String temp_verse[] = rangeString.split(":")[1].split(",");
                for (int i = 0; i < temp_verse.length; i++) {
                    if (temp_verse[i].contains("-")) {
                        // A range whose end is below its start adds no verses. A piece with no
                        // digits makes parseInt throw NumberFormatException.
                        for (int start_verse = Integer.parseInt(extractDigits(temp_verse[i].split("-")[0])); start_verse <= Integer.parseInt(extractDigits(temp_verse[i].split("-")[1])); start_verse++) {
                            verseList.add(start_verse);
                        }
                    } else {
                        verseList.add(Integer.valueOf(extractDigits(temp_verse[i])));
                    }
                }
            } else {
                verseList.add(Integer.parseInt(extractDigits(rangeString.split(":")[1])));
            }

            for (Object item : verseList) {
                expandedRefs.add(key + "_" + item);
            }

        }
        return expandedRefs;
    }

    /**
     * Builds the quoted verse keys passed to getAllData. The text must contain a space. The digits
     * of the first token give the book number, and the second token holds the references, with "~"
     * separating several. For example, "40 3:1-2~4:5" gives 'verse_40_3_1', 'verse_40_3_2' and
     * 'verse_40_4_5', single quotes included.
     */
    public final List<String> buildVerseKeys(String verseText) {
        List<String> verseIds = new ArrayList<>();
        // Extract the book number
        int book_id = Integer.parseInt(extractDigits(verseText.split(" ")[0]));
        boolean ds_contains = verseText.split(" ")[1].contains("~");

        // Split the verse info by "~" and process each part
        for (String part : ds_contains ? verseText.split(" ")[1].split("~") : new String[]{verseText.split(" ")[1]}) {
            List<String> baseKeys = new ArrayList<>(expandVerseRefs(part));
            // Build the keys and add them to the result
            for (String baseKey : baseKeys) {
                String key = "'verse_" + book_id + "_" + baseKey + "'";
                verseIds.add(key);
            }
        }
        return verseIds;

    }
}
