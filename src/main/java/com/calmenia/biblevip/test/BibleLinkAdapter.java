/*
 * Shows a set of Bible passages as a list, one row per group of verses from a chapter, with a
 * switch to show each whole chapter instead. The constructor resolves which Bible to read, then
 * turns each request into two matched entries: the selected verses of a chapter and all verses of
 * that chapter. Rows are bound from displayLists, which starts as the selected groups and is
 * repointed to the full chapters by showAll. Each row renders either as one styled text block or
 * as a nested list, depending on the reading mode.
 */
package com.calmenia.biblevip.test;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.HttpBaseActivity;
import com.calmenia.biblevip.base.adapter.ViewHolder;
import com.calmenia.biblevip.bibletools.BibleTTfTools;
import com.calmenia.biblevip.bibletools.BibleUiTools;
import com.calmenia.biblevip.data.BibleV2TextDBTools;
import com.calmenia.biblevip.data.entity.BibleReadEntity;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.httplib.dto.exchange.BibleGetContentDto;

import java.util.ArrayList;
import java.util.List;

public class BibleLinkAdapter extends RecyclerView.Adapter<ViewHolder> {

    public BibleUiTools uiTools;
    public HttpBaseActivity activity;
    public int textSize;
    public Typeface typeface;

    public BibleV2TextDBTools textDbTools;
    public String bibleId;

    /**
     * Parallel lists: entry i of selectedLists holds the chosen verses and entry i of chapterLists
     * the whole chapter they came from; both add methods append to them together to keep the
     * indexes matched.
     */
    public List<List<BibleReadEntity>> selectedLists = new ArrayList<>();
    public List<List<BibleReadEntity>> chapterLists = new ArrayList<>();

    /**
     * Points at one of the two lists above rather than holding a copy, so changes to that list
     * show up in the rows.
     */
    public List<List<BibleReadEntity>> displayLists = new ArrayList<>();

    public BibleLinkAdapter(HttpBaseActivity activity, String bibleId, List<BibleGetContentDto> list) {
        this.activity = activity;
        // Font size follows the easy-reading setting; titles are drawn two units larger in
        // onBindViewHolder.
        textSize = PersonPre.isReadEasyMode()?PersonPre.getSimpleBibleSize():PersonPre.getBibleSize();
        String bookId = ZBCache.getGoadId();
        // A pending goal id from the cache replaces the passed Bible id when it is set and differs
        // from the Bible currently being read.
        if (!TextUtils.isEmpty(bookId) && !PersonPre.getReadingBibleId().equals(bookId)) {
            bibleId = bookId;
        }
        // The goal id is cleared right away so it applies to this adapter only once.
        ZBCache.setGoalId("");
        this.bibleId = bibleId;
        // The typeface and both tool objects are created with the resolved id, so they must come
        // after the override above.
        typeface = BibleTTfTools.loadTypeface(bibleId);
        textDbTools = new BibleV2TextDBTools(activity,bibleId);
        uiTools = new BibleUiTools(activity,bibleId);
        for (BibleGetContentDto dto : list) {
            int b = dto.getB();
            int c = dto.getC();
            String v = dto.getV();
            // A verse string takes the parsed path; without one, the numeric from/to fields give
            // the range.
            if (!TextUtils.isEmpty(v)) {
                addParsed(b, c, v);
            } else {
                addRange(b, c, dto.getFv(), dto.getTv());
            }
        }
    }

    public final int getTextColor() {
        if (PersonPre.getDark()) {
            return activity.getResources().getColor(R.color.main_text_dark);
        } else {
            return PersonPre.getBibleTextColor();
        }
    }

    /**
     * Joins the book name and chapter id of the first verse in each non-empty group, separated by
     * commas with no space, e.g. two groups from chapters 1 and 3 of one book give "name 1,name
     * 3"; with no groups the result is empty.
     */
    public String getChapterNames() {
        String text = "";
        for (List<BibleReadEntity> list : displayLists) {
            if (list.isEmpty()) continue;
            BibleReadEntity entity = list.get(0);
            if (TextUtils.isEmpty(text))
                text += entity.getBnm() + " " + entity.getCid();
            else
                text += ","+entity.getBnm() + " " + entity.getCid();
        }
        return text;
    }

    /**
     * fv and tv are 1-based verse numbers, verse i sitting at index i - 1. A tv of zero or less
     * means through the last verse, and the upper end is capped at the chapter size; e.g. fv 3, tv
     * 5 takes indexes 2 to 4, and fv 0 skips the 0 and starts at verse 1. A negative fv selects
     * nothing, yet the empty group is still added, unlike addParsed.
     */
    public final void addRange(int b,int c, int fv, int tv) {
        List<BibleReadEntity> selectedLists = new ArrayList<>();
        List<BibleReadEntity> allLists = textDbTools.queryVerses(b,c);
        if (fv>=0) {
            if (tv > 0) {
                for (int i = fv; i <= Math.min(tv, allLists.size()); i++) {
                    if (i>0)
                        selectedLists.add(allLists.get(i - 1));
                }
            } else {
                for (int i = fv; i <= allLists.size(); i++) {
                    if (i>0)
                        selectedLists.add(allLists.get(i - 1));
                }
            }

        }
        this.selectedLists.add(selectedLists);
        chapterLists.add(allLists);
        // Repointing here keeps displayLists on the selected groups after every add.
        displayLists = this.selectedLists;

    }

    /**
     * v may be a comma list whose items are single verses or a-b ranges, a single range, "0" for
     * the whole chapter, a single number, or a JSON array of numbers; each number is 1-based.
     */
    public final void addParsed(int b,int c, String v) {
        int num;
        List<BibleReadEntity> chapterList = new ArrayList<>();
        // This local list of all verses in the chapter shadows the field of the same name until
        // the end of the method.
        List<BibleReadEntity> chapterLists = textDbTools.queryVerses(b,c);
        if (v.contains(",")) {
            String[] vs = v.split(",");
            for (String vStr : vs) {
                if (vStr.contains("-")) {
                    String[] vsf = vStr.split("-");
                    String from = vsf[0];
                    String to = vsf[1];
                    int fFrom = Integer.parseInt(from);
                    int fTo = Integer.parseInt(to);
                    if (fFrom>0)
                        for (int f = fFrom; f <= Math.min(fTo, chapterLists.size()); f++) {
                            chapterList.add(chapterLists.get(f - 1));
                        }
                } else {
                    // Characters other than digits and dots are removed before parsing, so an item
                    // such as 5a reads as 5.
                    num = Integer.parseInt(vStr.replaceAll("[^0-9.]",""));
                    if (num>0)
                        if (num>chapterLists.size()-1) {
                            chapterList.add(chapterLists.get(chapterLists.size()-1));
                        } else {
                            chapterList.add(chapterLists.get(num-1));
                        }
                }
            }
        } else if (v.contains("-")) {
            String[] vsf = v.split("-");
            String from = vsf[0];
            String to = vsf[1];
            int fFrom = Integer.parseInt(from);
            int fTo = Integer.parseInt(to);
            // The upper end is capped at the chapter size; e.g. 28-40 in a 30-verse chapter adds
            // verses 28 to 30.
            if (fFrom>0 && !chapterLists.isEmpty())
                for (int f = fFrom; f <= Math.min(fTo, chapterLists.size()); f++) {
                    chapterList.add(chapterLists.get(f - 1));
                }
        } else if ("0".equals(v)) {
            chapterList.addAll(chapterLists);
        } else {
            boolean single = false;
            try {
                num = Integer.parseInt(v);
                single = true;
                // A number past the chapter size throws inside this try and is caught below;
                // single is already true, so the JSON path is skipped and nothing is selected for
                // this request.
                if (num>0)
                    chapterList.add(chapterLists.get(num-1));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // a JSON array of verse numbers; if it cannot be read, the whole chapter is used
            if (!single) {
                try {
                    List<Integer> nums = Tools.getJson2ArrayList(v,new TypeToken<List<Integer>>() {}.getType());
                    for (Integer num1 : nums) {
                        if (num1>0)
                            chapterList.add(chapterLists.get(num1-1));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    chapterList.addAll(chapterLists);
                }
            }

        }
        // Groups that came out empty are dropped, and the two lists are appended together so their
        // indexes stay matched.
        if (!chapterList.isEmpty()) {
            this.selectedLists.add(chapterList);
            this.chapterLists.add(chapterLists);
            displayLists = this.selectedLists;
        }
    }

    @Override
    public int getItemCount() {
        return displayLists.size();
    }

    public void setClickListener(BibleUiTools.BibleClickListener clickListener) {
        uiTools.setClickListener(clickListener);
    }

    /**
     * displayLists aliases selectedLists at this point, so clear empties the selected groups
     * before the view switches to full chapters; a second call finds them equal and skips the
     * clear.
     */
    public void showAll() {
        if (displayLists != chapterLists)
            displayLists.clear();
        displayLists = chapterLists;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        TextView titleView = (TextView) viewHolder.getView(R.id.tv_title);
        TextView bodyView = (TextView) viewHolder.getView(R.id.tv_body);
        View bottomView = viewHolder.getView(R.id.view_bottom);
        RecyclerView recyclerView = (RecyclerView) viewHolder.getView(R.id.recycler_view);

        titleView.setTextSize(textSize + 2);
        titleView.setTextColor(getTextColor());

        if (displayLists != null && !displayLists.isEmpty()) {
            List<BibleReadEntity> d = displayLists.get(position);
            // A chapter heading is shown only when more than one group is listed; its number is
            // parsed from the cid of the group's first verse.
            if (getItemCount() > 1 && !d.isEmpty()) {
                titleView.setVisibility(View.VISIBLE);
                int chapterNum = Integer.parseInt(d.get(0).getCid());
                titleView.setText(activity.getString(R.string.chapter_name, chapterNum));
            } else {
                titleView.setVisibility(View.GONE);
            }
            uiTools.setTypeface(typeface);
            // Read mode draws the verses as one text block; otherwise the nested list is shown and
            // the text view hidden.
            if (PersonPre.getReadMode()) {
                uiTools.bindTextView(bodyView, d);
                bodyView.setTextSize(textSize);
                bodyView.setTextColor(getTextColor());
                recyclerView.setVisibility(View.GONE);
                bodyView.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                bodyView.setVisibility(View.GONE);
                uiTools.bindRecyclerView(recyclerView, d);
            }
        }
        // Only the last row shows the bottom spacer view.
        if (position == displayLists.size() - 1) {
            bottomView.setVisibility(View.VISIBLE);
        } else {
            bottomView.setVisibility(View.GONE);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The parent is passed for layout params only; false leaves attaching to the RecyclerView.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_bible_title_and_text, viewGroup, false);
        return new TextViewHolder(view);
    }

    public class TextViewHolder extends ViewHolder {
        public TextView body;

        public TextViewHolder(View itemView) {
            super(itemView);
            body = itemView.findViewById(R.id.tv_body);
        }
    }
}
