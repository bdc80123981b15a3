/*
 * Lists audio recordings read from a locally cached JSON file, filtered either by free-text search
 * or by language code, and opens VoiceDetailActivity for a tapped row. start passes the query and
 * a mode flag through the Intent. initWidget reads them, loads and parses the cache, keeps items
 * whose shows value is 0 that match the mode, sorts them and binds them to the adapter. If the
 * cache file is missing or cannot be parsed, a tip is shown and the activity finishes before any
 * list is built.
 */
package com.calmenia.biblevip.read;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FileUtil;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.VoiceListItemDto;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_voice_search_result)
@SuppressLint("NonConstantResourceId")
public class VoiceSearchResultActivity extends BaseBibleActivity {
    /**
     * Intent extra keys shared by start and initWidget.
     */
    public static String SEARCH_EXTRA = "extraSearch";
    public static String IS_SEARCH_EXTRA = "extraIsSearch";

    @ViewInject(R.id.title_text)
    public TextView titleText;
    @ViewInject(R.id.voice_search_list)
    public RecyclerView voiceSearchList;
    @ViewInject(R.id.no_search)
    public LinearLayout noSearchView;
    public VoiceSearchAdapter adapter;
    /**
     * Lowercased in search mode. In language mode it holds a language code that is compared as
     * given.
     */
    public String searchQuery;
    public Gson gson;
    public boolean isSearch = false;

    /**
     * The parameter named iso carries a search term when isSearch is true and a language code
     * otherwise.
     */
    public static void start(Context context, String iso, boolean isSearch) {
        Intent intent = new Intent(context, VoiceSearchResultActivity.class);
        intent.putExtra(SEARCH_EXTRA, iso);
        intent.putExtra(IS_SEARCH_EXTRA, isSearch);
        context.startActivity(intent);
    }

    @Override
    public void initWidget(Bundle bundle) {
        super.initWidget(bundle);
        gson = new Gson();
        searchQuery = getIntent().getStringExtra(SEARCH_EXTRA);
        isSearch = getIntent().getBooleanExtra(IS_SEARCH_EXTRA, false);
        // Lowercasing once here, together with lowercasing each field in matchesSearch, makes the
        // search case-insensitive.
        if (!TextUtils.isEmpty(searchQuery) && isSearch) {
            searchQuery = searchQuery.toLowerCase();
        }
        File file = new File(DownloadUtils.cacheTextSave + "/voice_data_save.json");
        if (!file.exists()) {
            showTipsText(getString(R.string.can_not_get_voice_cache));
            // The return after finish keeps the rest of setup from running without data.
            finish();
            return;
        }
        String data = FileUtil.readTxtFile(file);
        VoiceListItemDto[] voiceListItemDtos = null;
        try {
            voiceListItemDtos = gson.fromJson(data, VoiceListItemDto[].class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null here means parsing failed or produced nothing; both cases end the screen.
        if (voiceListItemDtos == null) {
            showTipsText(getString(R.string.voice_cache_file_wrong));
            finish();
            return;
        }
        List<VoiceListItemDto> items = new ArrayList<>();
        for (VoiceListItemDto t : voiceListItemDtos) {
            // Items whose shows value is not 0 are never listed in either mode.
            if (t.getShows() == 0) {
                if (isSearch) {
                    // Search mode accepts an item if any one of its three text fields contains the
                    // query.
                    if(matchesSearch(t.getTn()) || matchesSearch(t.getAname()) || matchesSearch(t.getAnamem())){
                        items.add(t);
                    }
                } else {
                    // An original-language code matches every item carrying any of the four
                    // original-language codes. For example, the query "GR" also lists an item
                    // whose iso is "HE".
                    if (isOriginalLanguage(searchQuery)) {
                        if (isOriginalLanguage(t.getIso())) {
                            items.add(t);
                        }
                    } else {
                        // Any other code needs an exact, case-sensitive match.
                        if (t.getIso().equals(searchQuery)) {
                            items.add(t);
                        }
                    }
                }
            }
        }
        // Only search mode sets the fixed title and the empty-result view. Language mode titles
        // the screen with the code's display name.
        if (isSearch) {
            titleText.setText(getString(R.string.voice_search));
            if (items.isEmpty()) {
                noSearchView.setVisibility(View.VISIBLE);
            } else {
                noSearchView.setVisibility(View.GONE);
            }
        } else {
            titleText.setText(LanguageUtil.getIsoName(searchQuery));
        }
        // Order follows VoiceListItemDto's natural ordering.
        Collections.sort(items);
        voiceSearchList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new VoiceSearchAdapter(voiceSearchList);
        voiceSearchList.setAdapter(adapter);
        adapter.setData(items);
        adapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View childView, int position) {
                VoiceDetailActivity.start(VoiceSearchResultActivity.this, adapter.getItem(position), -1);
            }
        });
    }

    @Event(R.id.activity_back)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
        }
    }

    /**
     * True for exactly four codes. lang must be non-null because equals is called on it.
     */
    public final boolean isOriginalLanguage(String lang) {
        return lang.equals("HE") || lang.equals("GR") || lang.equals("GE") || lang.equals("HEGR");
    }

    /**
     * Returns false for a null or empty field. Otherwise it does a lowercase substring test:
     * "Psalms" with query "psa" becomes "psalms", which contains "psa", giving true.
     */
    public final boolean matchesSearch(String item){
        if(TextUtils.isEmpty(item)){
            return false;
        }
        item = item.toLowerCase();
        return item.contains(searchQuery);
    }

    public class VoiceSearchAdapter extends BGARecyclerViewAdapter<VoiceListItemDto> {
        public VoiceSearchAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_voice_search);
        }

        @Override
        public void fillData(BGAViewHolderHelper helper, int position, VoiceListItemDto model) {
            ImageView voiceImg = helper.getImageView(R.id.voice_img);
            TextView voiceTitle = helper.getTextView(R.id.voice_title);
            TextView voiceLanguage = helper.getTextView(R.id.voice_language);
            View bottomLine = helper.getView(R.id.bottom_line);
            FrameLayout item_back = helper.getView(R.id.item_back);
            // Loads the icon with corner radius 5. The same theme-dependent default drawable is
            // used for the loading image and the error image.
            GlideHelper.showCornerImg(model.getIcon(), 5, voiceImg,
                    PersonPre.getDark() ? R.drawable.voice_default_dark : R.drawable.voice_default_light,
                    PersonPre.getDark() ? R.drawable.voice_default_dark : R.drawable.voice_default_light);
            voiceTitle.setText(model.getAname());
            // Shows the two fields joined by a hyphen, as "tnm-langs".
            voiceLanguage.setText(String.format("%s-%s", model.getTnm(), model.getLangs()));
            voiceTitle.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            voiceLanguage.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
            item_back.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_item_back_dark : R.drawable.common_item_back_light);
            bottomLine.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
            // Hides the divider on the last row and shows it on every other row. Both branches are
            // needed because row views are reused.
            if(position == getData().size() -1){
                bottomLine.setVisibility(View.GONE);
            }else{
                bottomLine.setVisibility(View.VISIBLE);
            }
            // Registers the row background as a child-click target, so the activity's item child
            // listener receives taps on it.
            helper.setItemChildClickListener(R.id.item_back);
        }
    }
}
