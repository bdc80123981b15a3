/*
 * Lets the user type or pick a search term for audio recordings, shows a saved search history and
 * a list of hot terms, and passes the chosen term to VoiceSearchResultActivity. The history is
 * stored in PersonPre as a JSON array of strings. It is rewritten after every change to
 * historyLabel, so the label view and the stored list stay in step. Hot terms are first shown from
 * a cached JSON list kept per language, then replaced when the server's hot list arrives.
 * initWidget sets up the views and listeners, computes iso, and only then calls loadLabels, which
 * needs both gson and iso.
 */
package com.calmenia.biblevip.read;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.inter.OnLabelClickListener;
import com.calmenia.biblevip.view.ClearableEditTextWithIcon;
import com.calmenia.biblevip.view.StackLabel;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.SearchHotDto;
import com.calmenia.httplib.resp.SearchHotResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_voice_search)
public class VoiceSearchActivity extends BaseBibleActivity {

    @ViewInject(R.id.hot_label)
    public StackLabel hotLabel;
    @ViewInject(R.id.history_label)
    public StackLabel historyLabel;
    @ViewInject(R.id.search_edit)
    public ClearableEditTextWithIcon searchEdit;
    @ViewInject(R.id.delete_mode)
    public LinearLayout deleteMode;
    @ViewInject(R.id.delete_history)
    public ImageView deleteHistory;
    @ViewInject(R.id.history_search_container)
    public LinearLayout historySearchContainer;
    @ViewInject(R.id.hot_search_container)
    public LinearLayout hotSearchContainer;
    @ViewInject(R.id.search_text)
    public TextView searchText;
    /**
     * Language code derived from the system language setting. It is the key for the cached hot
     * list and the filter applied to server hot items.
     */
    public String iso;
    /**
     * Shared serializer for the history and hot-list JSON. It is created in initWidget before
     * loadLabels uses it.
     */
    public Gson gson;

    @Override
    public void initWidget(Bundle bundle) {
        super.initWidget(bundle);
        gson = new Gson();
        searchEdit.setIconResource(PersonPre.getDark() ? R.drawable.home_search_default_dark : R.drawable.home_search_default_light);
        searchEdit.setDeleteImage(PersonPre.getDark() ? R.drawable.home_delete_dark : R.drawable.home_delete_light);
        // In light mode the background drawable is looked up by name, built from the prefix
        // "label_press_" plus the current style color.
        hotLabel.setLabelBackground(PersonPre.getDark() ? R.drawable.label_press_dark : UIUtils.getResId(this, "label_press_" + PersonPre.getStyleColor()));
        historyLabel.setLabelBackground(PersonPre.getDark() ? R.drawable.label_press_dark : UIUtils.getResId(this, "label_press_" + PersonPre.getStyleColor()));
        hotLabel.setTextColor(ContextCompat.getColorStateList(this, PersonPre.getDark() ? R.color.text_color_press_common_dark : UIUtils.getColorId(this, "text_color_press_common_" + PersonPre.getStyleColor())));
        historyLabel.setTextColor(ContextCompat.getColorStateList(this, PersonPre.getDark() ? R.color.text_color_press_common_dark : UIUtils.getColorId(this, "text_color_press_common_" + PersonPre.getStyleColor())));
        // The history delete icon always uses the light drawable, whatever the theme.
        historyLabel.setDeleteButtonImage(R.drawable.home_delete_light);
        historyLabel.setOnLabelClickListener(new OnLabelClickListener() {
            @Override
            public void onClick(int index, View labelView, String labelText) {
                // In delete mode a tap removes that label instead of starting a search.
                if (historyLabel.isDeleteButton()) {
                    historyLabel.remove(labelText);
                    // Once the last label is gone, storage is set to an empty string rather than
                    // an empty JSON array. loadLabels checks for emptiness, so the history section
                    // stays hidden on the next open; delete mode is also left here.
                    if (historyLabel.getLabels().isEmpty()) {
                        PersonPre.saveVoiceHistoryList("");
                        historyLabel.setDeleteButton(false);
                        deleteMode.setVisibility(View.GONE);
                        deleteHistory.setVisibility(View.VISIBLE);
                        historySearchContainer.setVisibility(View.GONE);
                    } else {
                        // Otherwise the whole remaining list is serialized again and overwrites
                        // the stored copy.
                        PersonPre.saveVoiceHistoryList(gson.toJson(historyLabel.getLabels()));
                    }
                } else {
                    VoiceSearchResultActivity.start(VoiceSearchActivity.this, labelText, true);
                }
            }
        });

        hotLabel.setOnLabelClickListener(new OnLabelClickListener() {
            @Override
            public void onClick(int index, View labelView, String labelText) {
                VoiceSearchResultActivity.start(VoiceSearchActivity.this, labelText, true);
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The search-text button is shown only while the field holds text.
                if (TextUtils.isEmpty(s)) {
                    searchText.setVisibility(View.GONE);
                } else {
                    searchText.setVisibility(View.VISIBLE);
                }
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action triggers a search, and empty input is ignored.
                // Returning false in every case leaves the event unconsumed, so the default
                // editor-action handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (TextUtils.isEmpty(searchEdit.getText())) {
                        return false;
                    }
                    doSearch(searchEdit.getText().toString());
                }
                return false;
            }
        });
        // Must run before loadLabels, which uses iso as the cache key and the filter.
        iso = LanguageUtil.getNowIso(PersonPre.getSystemLanguage());
        loadLabels();
    }

    /**
     * Shows the stored history and the cached hot list at once, then always asks the server for a
     * fresh hot list. A parse failure is only logged, and that label set stays unfilled. An empty
     * stored history hides the history section.
     */
    public final void loadLabels() {
        if (!TextUtils.isEmpty(PersonPre.getVoiceHistoryList())) {
            try {
                historyLabel.setLabels(gson.fromJson(PersonPre.getVoiceHistoryList(), String[].class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            historySearchContainer.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(PersonPre.getVoiceHotList(iso))) {
            try {
                hotLabel.setLabels(gson.fromJson(PersonPre.getVoiceHotList(iso), String[].class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        UserHttpHelper.getInstace(this).getHotList(iso, new BaseHttpCallBack<SearchHotResponse>(SearchHotResponse.class, this) {
            @Override
            public void onStarted() {
                // The refresh runs behind the cached labels, so the progress indicator is switched
                // off before the base start handling runs.
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object tag, SearchHotResponse response) {
                updateHotList(response.getData());
            }

            // Errors and failed results are ignored, so whatever hot labels were loaded from cache
            // remain on screen.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onResultFail(Object tag, SearchHotResponse response) {

            }
        });
    }

    /**
     * Opens the results screen, then moves the key to the front of the history without duplicates
     * and saves it. For example, history [a, b, c] and a search for b gives [a, c] after the
     * removal, then [b, a, c] after addLabelHead, which is stored.
     */
    public final void doSearch(String key) {
        VoiceSearchResultActivity.start(VoiceSearchActivity.this, key, true);
        // With no current labels, a fresh one-item list is built and stored.
        if (historyLabel.getLabels() == null || historyLabel.getLabels().isEmpty()) {
            List<String> labels = new ArrayList<>();
            labels.add(key);
            historyLabel.setLabels(labels);
            PersonPre.saveVoiceHistoryList(gson.toJson(labels));
        } else {
            if (historyLabel.getLabels().contains(key)) {
                historyLabel.remove(key);
            }
            historyLabel.addLabelHead(key);
            PersonPre.saveVoiceHistoryList(gson.toJson(historyLabel.getLabels()));
        }
        // The section may have been hidden by an empty history or a clear, so it is shown again
        // once a term exists.
        historySearchContainer.setVisibility(View.VISIBLE);
        // Logs the search as an analytics event, with the term under the key "data".
        FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
        firebaseUtils.getBundle().putString("data", key);
        firebaseUtils.doLogEvent("page_audio_search");
    }

    @Event({R.id.activity_back, R.id.search_text, R.id.delete_history, R.id.delete_all, R.id.cancel_delete_mode})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.search_text:
                if (TextUtils.isEmpty(searchEdit.getText())) {
                    return;
                }
                doSearch(searchEdit.getText().toString());
                break;
            // Enters delete mode by swapping the delete icon for the delete-mode controls. Taps on
            // history labels then remove them.
            case R.id.delete_history:
                historyLabel.setDeleteButton(true);
                deleteMode.setVisibility(View.VISIBLE);
                deleteHistory.setVisibility(View.GONE);
                break;
            // Clears all history from the view and from storage, leaves delete mode and hides the
            // section.
            case R.id.delete_all:
                deleteMode.setVisibility(View.GONE);
                deleteHistory.setVisibility(View.VISIBLE);
                historyLabel.setDeleteButton(false);
                PersonPre.saveVoiceHistoryList("");
                historyLabel.setLabels(new ArrayList<String>());
                historySearchContainer.setVisibility(View.GONE);
                break;
            // Leaves delete mode and keeps the remaining labels.
            case R.id.cancel_delete_mode:
                historyLabel.setDeleteButton(false);
                deleteMode.setVisibility(View.GONE);
                deleteHistory.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Sorts the server items in place by SearchHotDto's natural order and keeps the keys whose iso
     * equals the current one. It caches the result under iso and shows it. An empty result hides
     * the hot section but still sets the empty label list.
     */
    public final void updateHotList(List<SearchHotDto> items) {
        Collections.sort(items);
        List<String> hots = new ArrayList<>();
        for (SearchHotDto dto : items) {
            if (dto.getIso().equals(iso)) {
                hots.add(dto.getKey());
            }
        }
        PersonPre.saveVoiceHotList(iso, gson.toJson(hots));
        if (hots.isEmpty()) {
            hotSearchContainer.setVisibility(View.GONE);
        }
        hotLabel.setLabels(hots);
    }
}
