/*
 * Shows the beats entries for the host activity's book, chapter and this fragment's page position
 * as an expandable list. initWidget reads the position and loads the BibleBeatsDto, adds a summary
 * header when there is one, creates the adapter with its link callbacks and then calls loadBeats.
 * loadBeats flattens the JSON content into one row per linked passage, prefetches every referenced
 * verse into a map handed to the adapter, and expands all rows. The host's expand/retract button
 * is kept in step with the adapter's all-checked state.
 */
package com.calmenia.biblevip.home.fragment;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.home.activity.BibleBeatsActivity;
import com.calmenia.biblevip.home.adapter.BibleBeatsAdapter;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.BeatsContentDto;
import com.calmenia.httplib.dto.BeatsLinkDto;
import com.calmenia.httplib.dto.BeatsListDto;
import com.calmenia.httplib.dto.BibleBeatsDto;
import com.calmenia.httplib.dto.bible.VersesDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_bible_beats)
public class BibleBeatsFragment extends BaseFragment {
    @ViewInject(R.id.beats_list)
    public ListView beatsList;

    public BibleBeatsDto beats;
    public BibleBeatsActivity activity;

    /**
     * Page index from the arguments; it selects which beats record is loaded and is compared in
     * onPositionChanged.
     */
    public int position;
    public BibleBeatsAdapter adapter;
    public Gson gson;

    public BibleBeatsActivity getHostActivity() {
        return activity;
    }

    private BibleBeatsAdapter getAdapter() {
        return adapter;
    }

    /**
     * 加载总结内容
     */
    public final void loadBeats() {
        // Any exception here, such as malformed JSON or a bad verse spec, is caught below and
        // skips the remaining steps, so setList is not reached.
        try {
            // content is a JSON array of entries with title t, comment c and an optional link
            // string l; l is itself a JSON array of passages with book b, chapter c and verse spec
            // vs.
            List<BeatsContentDto> beatsContentList = new ArrayList<>(Arrays.asList(gson.fromJson(beats.getContent(), BeatsContentDto[].class)));
            List<BeatsListDto> beatsListDataDtoList = new ArrayList<BeatsListDto>();
            // Each entry yields one row per link, or a single row without a passage when l is
            // empty or an empty array. For example, entry 0 with two links and entry 1 with none
            // give rows with ids 0, 0 and 1, so id groups rows from the same entry.
            for (int i = 0; i < beatsContentList.size(); i++) {
                if (!TextUtils.isEmpty(beatsContentList.get(i).getL())) {
                    List<BeatsLinkDto> linkDtoList = new ArrayList<>(Arrays.asList(gson.fromJson(beatsContentList.get(i).getL(), BeatsLinkDto[].class)));
                    if (linkDtoList.isEmpty()) {
                        BeatsListDto beatsListDto = new BeatsListDto();
                        beatsListDto.setId(i);
                        beatsListDto.setTitle(beatsContentList.get(i).getT());
                        beatsListDto.setComment(beatsContentList.get(i).getC());
                        beatsListDataDtoList.add(beatsListDto);
                    } else {
                        for (int j = 0; j < linkDtoList.size(); j++) {
                            BeatsListDto beatsListDto = new BeatsListDto();
                            beatsListDto.setId(i);
                            beatsListDto.setTitle(beatsContentList.get(i).getT());
                            beatsListDto.setComment(beatsContentList.get(i).getC());
                            beatsListDto.setB(linkDtoList.get(j).getB());
                            beatsListDto.setC(linkDtoList.get(j).getC());
                            beatsListDto.setVs(linkDtoList.get(j).getVs());
                            beatsListDataDtoList.add(beatsListDto);
                        }
                    }
                } else {
                    BeatsListDto beatsListDto = new BeatsListDto();
                    beatsListDto.setId(i);
                    beatsListDto.setTitle(beatsContentList.get(i).getT());
                    beatsListDto.setComment(beatsContentList.get(i).getC());
                    beatsListDataDtoList.add(beatsListDto);
                }
            }
            // 预取所有关联经文并缓存
            List<String> keys = new ArrayList<>();
            for (BeatsListDto item : beatsListDataDtoList) {
                // Only rows with a book above 0 carry a passage; each verse of their vs spec
                // becomes one key, added once even when several rows share it.
                if (item.getB() > 0) {
                    for (Integer vv : parseVerseNumbers(item.getVs())) {
                        if (!keys.contains(verseKey(item.getB(), item.getC(), vv))) {
                            keys.add(verseKey(item.getB(), item.getC(), vv));
                        }
                    }
                }
            }
            if (!keys.isEmpty()) {
                // One query fetches every key for the bible being read, so the adapter can show
                // verse text without per-row lookups.
                Map<String, VersesDto> cache = activity.getReadDao().getManyData(PersonPre.getReadingBibleId(), keys);
                adapter.setVerseCache(cache);
            }
            adapter.setList(beatsListDataDtoList);
            // After this toggle the button shows retract with putAwayDrawable, the same state
            // onSelect sets when all rows are checked.
            adapter.toggleCheckAll();
            activity.openAllText.setText(getString(R.string.retract));
            activity.openAllText.setCompoundDrawables(null, activity.putAwayDrawable, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public List<BeatsListDto> getDataList(){
        return adapter.getmDataList();
    }

    public int getPosition() {
        return position;
    }

    /**
     * Quoted key form: book 1, chapter 2, verse 3 gives "'1_2_3'"; these strings are the keys
     * passed to getManyData.
     */
    public final String verseKey(int b, int c, int v) {
        return "'" + b + "_" + c + "_" + v + "'";
    }

    public Map<String, VersesDto> getVerseMap(){
        return adapter.getVerseCache();
    }

    public boolean isAllExpanded(){
        return adapter.isAllChecked();
    }

    public boolean onPositionChanged(int newPosition) {
        // Only the page whose position matches toggles all rows; every page reports its own
        // all-checked state.
        if (newPosition == position) {
            adapter.toggleCheckAll();
        }
        return adapter.isAllChecked();
    }

    /**
     * Accepts comma-separated numbers and inclusive ranges: "1-3,5" gives [1, 2, 3, 5] and "7"
     * gives [7]; a non-numeric part throws NumberFormatException to the caller.
     */
    public final List<Integer> parseVerseNumbers(String verseString) {
        List<Integer> verses = new ArrayList<>();
        if (verseString.contains(",") || verseString.contains("-")) {
            String[] parts = verseString.split(",");
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].contains("-")) {
                    int start = Integer.parseInt(parts[i].split("-")[0]);
                    int end = Integer.parseInt(parts[i].split("-")[1]);
                    for (int j = start; j <= end; j++) {
                        verses.add(j);
                    }
                } else {
                    int verseNumber = Integer.parseInt(parts[i]);
                    verses.add(verseNumber);
                }
            }
        } else {
            int verseNumber = Integer.parseInt(verseString);
            verses.add(verseNumber);
        }
        return verses;
    }


    @Override
    public void initWidget(View root) {
        super.initWidget(root);
        gson = new Gson();
        activity = (BibleBeatsActivity) super.getHostActivity();
        if (getArguments()!=null) {
            position = getArguments().getInt("BIBLE_VIPsearch_page_position");
        }
        // Divider drawable follows the dark-mode preference; its height is 0.6 dp converted to
        // pixels.
        beatsList.setDivider(ContextCompat.getDrawable(getContext(), PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light));
        beatsList.setDividerHeight(DensityUtil.dip2px(0.6f));
        beats = activity.getBeatsDao().getBibleBeats(activity.getBookId(), activity.getChapterId(), position);
        // The summary header is added only when a summary exists, and before setAdapter, which
        // older ListView versions require for header views.
        if (beats!=null
                &&!TextUtils.isEmpty(beats.getSummary())) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.header_bible_beats, null);
            TextView searchHeaderTV = view.findViewById(R.id.beats_summary);
            searchHeaderTV.setText(beats.getSummary());
            if (activity.getTypeface() != null) {
                searchHeaderTV.setTypeface(activity.getTypeface());
            }
            searchHeaderTV.setTextColor(ContextCompat.getColor(getContext(), PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            searchHeaderTV.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_item_back_dark : R.drawable.common_item_back_light);
            beatsList.addHeaderView(view);
        }
        // The adapter must exist before loadBeats, which fills it; onCopy passes the row value and
        // copy key to the host's popup, and onSelect toggles one row, then updates the host's
        // button label and icon.
        adapter = new BibleBeatsAdapter(getContext(), activity.getBible(), activity.getTypeface());
        adapter.setLinkClickListener(new BibleBeatsAdapter.OnLinkClick() {
            @Override
            public void onCopy(int pos, String copyKey) {
                getHostActivity().showBeatsPopup(getAdapter().getValue(pos), copyKey);
            }

            @Override
            public void onSelect(int pos) {
                adapter.toggleChecked(pos);
                if (adapter.isAllChecked()){
                    activity.openAllText.setText(getString(R.string.retract));
                    activity.openAllText.setCompoundDrawables(null,activity.putAwayDrawable,null,null);
                }else {
                    activity.openAllText.setText(getString(R.string.expand));
                    activity.openAllText.setCompoundDrawables(null, activity.unfoldDrawable, null,  null);
                }
            }
        });
        beatsList.setAdapter(adapter);
        // loadBeats runs only when there is content, so a missing record leaves an empty list with
        // no header.
        if (beats != null && !TextUtils.isEmpty(beats.getContent())) {
            loadBeats();
        }
    }
}
