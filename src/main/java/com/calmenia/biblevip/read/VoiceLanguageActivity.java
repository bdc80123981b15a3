/*
 * Shows the voice languages for the audio catalog as an expandable list, in the user's saved
 * order. initData takes the map of language to voices that dataM holds under "AllList" and reads
 * the saved order as JSON from PersonPre. It passes that order through
 * LanguageUtil.sortLanguageGroup for appLanguageType and keeps only languages that have an entry
 * in the map. onCreate runs initData before building the adapter, because the adapter is handed
 * allList. The adapter reports expansion and order changes back, and a reported order change
 * becomes RESULT_OK when the user goes back.
 */
package com.calmenia.biblevip.read;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.mine.feedback.FeedbackActivity;
import com.calmenia.biblevip.read.adapter.VoiceLanguageAdapter;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.httplib.dto.VoiceListItemDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VoiceLanguageActivity extends BaseBibleActivity {
    public RecyclerView recyclerView;
    public VoiceLanguageAdapter adapter;
    /**
     * Maps each language key to its voices. It is replaced by whatever dataM returns, so it can be
     * null, and it is handed to the adapter as is.
     */
    public Map<String, List<VoiceListItemDto>> allList;
    public List<String> sortedLanguages;
    /**
     * Set only through the adapter's onLanguageOrderChanged callback, and read in onBackPressed to
     * decide whether the caller gets RESULT_OK.
     */
    public boolean hasChanged;
    /**
     * The value the next tap of openAllView writes into every group. It starts true, so the first
     * tap expands all, and it is flipped after each applied tap.
     */
    public boolean allExpanded;
    public TextView openAllView;

    public final void initData() {
        allList = new HashMap<>();
        sortedLanguages = new ArrayList<>();
        // Read before the null or empty check, which only happens after the saved order has been
        // sorted.
        allList = (Map<String, List<VoiceListItemDto>>) dataM.getData("AllList");
        String data = PersonPre.getLanguageUserVoice();
        List<String> languages = new ArrayList<>();
        //用户现在保存的顺序
        try {
            // A blank preference or a parse failure leaves languages as an empty list, which is
            // still passed to the sort.
            if (!TextUtils.isEmpty(data)) {
                languages = Tools.getJson2ArrayList(data, new TypeToken<List<String>>() {
                }.getType());
            }
        } catch (Exception e) {
        }
        languages = LanguageUtil.sortLanguageGroup(languages, appLanguageType);
        // Returning here leaves sortedLanguages empty but not null, so adapter.setData in onCreate
        // still gets a list.
        if (allList == null || allList.isEmpty()) {
            return;
        }
        // Membership is an exact key lookup in allList, so an item passes only if it is itself a key.
        String languageStr = gson.toJson(allList.keySet());
        // Walks the sorted order, not the map, so the map's own key order never matters. For
        // example, the order [en, zh, fr] with map keys {zh, en} gives [en, zh].
        for (String item : languages) {
            if (allList.containsKey(item)) {
                sortedLanguages.add(item);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (hasChanged) {
            // The result is set before super.onBackPressed finishes the activity, so the caller
            // receives it.
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translate_language);
        allExpanded = true;
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.audio_catalog);
        recyclerView = findViewById(R.id.recycler_view);
        openAllView = findViewById(R.id.tv_open_all);
        openAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label names the action of the following tap. When this tap expands
                // everything, the label switches to close_all.
                if (allExpanded) {
                    openAllView.setText(R.string.close_all);
                } else {
                    openAllView.setText(R.string.expand_all);
                }
                Map<Integer, Boolean> expandedMaps = adapter.getExpandedStates();
                // With no recorded group states the method returns here, so allExpanded is not
                // flipped.
                if (expandedMaps == null || expandedMaps.isEmpty()) {
                    return;
                }
                // put only replaces values for keys that already exist, so writing during
                // iteration over keySet does not change the map's structure.
                for (Integer key : expandedMaps.keySet()) {
                    expandedMaps.put(key, allExpanded);
                }
                allExpanded = !allExpanded;
                adapter.setExpandedStates(expandedMaps);
                adapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        initData();
        adapter = new VoiceLanguageAdapter(this, allList);
        adapter.setOnChangeListener(new VoiceLanguageAdapter.OnChangeListener() {
            @Override
            public void onExpandChanged() {
                // Keeps the label and allExpanded in step after the user toggles a single group.
                Map<Integer, Boolean> expandedMaps = adapter.getExpandedStates();
                if (expandedMaps == null || expandedMaps.isEmpty()) {
                    return;
                }
                boolean isExpand = true;
                // One collapsed group is enough to make the next tap expand all.
                for (Integer integer : expandedMaps.keySet()) {
                    if (!expandedMaps.get(integer)) {
                        isExpand = false;
                        break;
                    }
                }

                if (isExpand) {
                    openAllView.setText(R.string.close_all);
                    // When every group is open, the next tap must collapse, so this stores false.
                    allExpanded = false;
                } else {
                    openAllView.setText(R.string.expand_all);
                    allExpanded = true;
                }
            }

            @Override
            public void onLanguageOrderChanged(boolean has) {
                hasChanged = has;
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter shows groups in the order of sortedLanguages and takes their voices from
        // allList.
        adapter.setData(sortedLanguages);
        findViewById(R.id.tv_contact_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackActivity.startWithChoose(mContext, 0);
            }
        });
    }
}
