/*
 * Shows a searchable list of country calling codes loaded from a bundled JSON asset and returns
 * the chosen entry to the caller. initWidget wires the views. initData builds internationalCodes
 * by putting a common-use group, with the device's country first, ahead of the full international
 * list, and fillLetters supplies the A to Z side index. Scrolling the list highlights the letter
 * of the first visible entry, tapping a letter jumps to the first entry with that key, and typing
 * digits switches the list to filtered results from searchSource. Tapping an entry calls
 * finishWithResult.
 */
package com.calmenia.biblevip.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.view.MySearchEditText;
import com.calmenia.httplib.dto.AreaCodeDto;
import com.calmenia.httplib.dto.AreaCodeItemDto;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 国家码选择
 */
@ContentView(value = R.layout.activity_country_code)
public class CountryCodeActivity extends BaseBibleActivity {
    @ViewInject(R.id.all_code)
    public RecyclerView allCodeView;
    @ViewInject(R.id.view_search)
    public MySearchEditText searchView;
    @ViewInject(R.id.letter_list)
    public ListView letterListView;
    @ViewInject(R.id.no_search)
    public TextView noSearchView;

    public AreaCodeAdapter areaCodeAdapter;
    public LetterAdapter letterAdapter;
    public Gson gson;
    public LinearLayoutManager layoutManager;
    /**
     * Side-index entries, A to Z; a click position in letterListView maps straight into this list.
     */
    public List<String> letters = new ArrayList<>();
    /**
     * The full display list: common-use entries followed by the international ones. It is handed
     * back to the adapter whenever the search box is cleared.
     */
    public List<AreaCodeItemDto> internationalCodes = new ArrayList<>();
    /**
     * Holds international entries only, so search results never include the common-use copies.
     */
    public List<AreaCodeItemDto> searchSource = new ArrayList<>();

    @Event(value = {R.id.activity_back}, type = View.OnClickListener.class)
    private void onClick(View v){
        switch (v.getId()){
            case R.id.activity_back:
                finish();
                break;
        }
    }

    @Override
    public void initWidget(Bundle bundle) {
        super.initWidget(bundle);
        gson = new Gson();
        // Search matches against the numeric code, so the keyboard is limited to numbers.
        searchView.getEdit_text().setInputType(InputType.TYPE_CLASS_NUMBER);
        areaCodeAdapter = new AreaCodeAdapter(allCodeView);
        letterAdapter = new LetterAdapter();
        layoutManager = new LinearLayoutManager(this);
        allCodeView.setLayoutManager(layoutManager);
        allCodeView.setAdapter(areaCodeAdapter);
        letterListView.setAdapter(letterAdapter);
        // initData runs after the adapters exist, since it hands its result to areaCodeAdapter.
        initData();
        fillLetters();
        areaCodeAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View childView, int position) {
                finishWithResult(areaCodeAdapter.getItem(position));
            }
        });
        allCodeView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only while the index is shown, that is, outside a search, the key of the first
                // visible item becomes the selected letter. setSelectedLetter skips the redraw
                // when that letter is unchanged.
                if(letterListView.getVisibility() == View.VISIBLE) {
                    letterAdapter.setSelectedLetter(areaCodeAdapter.getItem(layoutManager.findFirstVisibleItemPosition()).getKey());
                }
            }
        });
        letterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Scrolls so that the first entry whose key equals the tapped letter sits at the
                // top; indexOfKey finds that entry.
                layoutManager.scrollToPositionWithOffset(indexOfKey(letters.get(position)) , 0);
                letterAdapter.setSelectedLetter(letters.get(position));
            }
        });
        searchView.setSearchClick(new MySearchEditText.SearchClick() {
            @Override
            public void onSearch(String key) {
                filterBySearch();
            }

            @Override
            public void onTextChanged() {
                // When the box is emptied, the full list and side index come back, but only if
                // setHideHeaders(false) returns true. Any other text re-runs the filter on each
                // change.
                if (TextUtils.isEmpty(searchView.getEditText())) {
                    if(areaCodeAdapter.setHideHeaders(false)) {
                        areaCodeAdapter.setData(internationalCodes);
                        letterListView.setVisibility(View.VISIBLE);
                        noSearchView.setVisibility(View.GONE);
                    }
                } else {
                    filterBySearch();
                }
            }
        });
    }

    public final void initData() {
        try {
            // 读取json文件的内容
            String jsonStr = readStream(this.getAssets().open("area_code_android.json"));
            AreaCodeDto areaCodeDto = gson.fromJson(jsonStr, AreaCodeDto.class);
            // 国际常用
            List<AreaCodeItemDto> staples = new ArrayList<>();
            // The international list is added to both lists here; common-use entries are prepended
            // to internationalCodes only later.
            internationalCodes.addAll(areaCodeDto.getInternational());
            searchSource.addAll(areaCodeDto.getInternational());
            //填充国际常用数据
            Locale locale = Locale.getDefault();
            // With no device country there is nothing to promote, so hasAdd starts true and both
            // promotion steps are skipped.
            boolean hasAdd = TextUtils.isEmpty(locale.getCountry());
            for(AreaCodeItemDto staple:areaCodeDto.getStaple()){
                // Every common-use entry gets the common_use string as its key, which groups them
                // under one heading.
                staple.setKey(getString(R.string.common_use));
                //将常用语种的国家置顶
                if(!hasAdd){
                    // The first entry whose ISO code equals the device country goes to index 0,
                    // and the rest keep their order. For example, staples [X, Y, Z] with Y
                    // matching become [Y, X, Z].
                    if(staple.getIso().equals(locale.getCountry())){
                        hasAdd = true;
                        staples.add(0, staple);
                        continue;
                    }
                }
                staples.add(staple);
            }
            if(!hasAdd){
                //如果常用语种中未找到当前的语种，则将国际中同步的置顶
                AreaCodeItemDto topStaple = null;
                for(AreaCodeItemDto staple:internationalCodes){
                    if(staple.getIso().equals(locale.getCountry())){
                        // Copied through a Gson round trip so that setting the key changes the
                        // copy, not the object shared with internationalCodes and searchSource.
                        topStaple = gson.fromJson(gson.toJson(staple), AreaCodeItemDto.class);
                        topStaple.setKey(getString(R.string.common_use));
                        break;
                    }
                }
                if(topStaple != null){
                    staples.add(0, topStaple);
                }
            }
            // Prepends the whole group, so positions 0 to staples.size()-1 hold the common-use
            // entries.
            internationalCodes.addAll(0, staples);
            areaCodeAdapter.setData(internationalCodes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回选中国家码
     */
    public final void finishWithResult(AreaCodeItemDto uploadDto){
        Intent intent = new Intent();
        // The caller reads the chosen entry from this extra when the result is RESULT_OK.
        intent.putExtra("BIBLE_VIPCOUNTRY_CODE", uploadDto);
        setResult(RESULT_OK, intent);
        finish();
    }

    public class LetterAdapter extends BaseListAdapter<String> {
        public LayoutInflater inflater;
        /**
         * Starts empty, so no letter is highlighted until the first scroll or tap.
         */
        public String selectedLetter = "";

        public LetterAdapter(){
            mContext = CountryCodeActivity.this;
            inflater = LayoutInflater.from(CountryCodeActivity.this);
        }

        public void setSelectedLetter(String selectedLetter) {
            // Refreshes only on an actual change, since onScrolled calls this on every scroll
            // step.
            if(!this.selectedLetter.equals(selectedLetter)){
                this.selectedLetter = selectedLetter;
                notifyDataSetChanged();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if(convertView == null){
                convertView = inflater.inflate(R.layout.item_letter,parent,false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.letterText.setText(mDataList.get(position));
            // Set in both branches because a recycled view may still carry the previous row's
            // selected state.
            if(selectedLetter.equals(mDataList.get(position))){
                viewHolder.letterText.setSelected(true);
            }else{
                viewHolder.letterText.setSelected(false);
            }
            return convertView;
        }

        public class ViewHolder{
            @ViewInject(R.id.letter_text)
            public TextView letterText;
            public ViewHolder(View view){
                x.view().inject(this,view);
            }
        }
    }

    /**
     * A linear scan over the adapter's current data that returns the first index whose key equals
     * the given one, or -1 when none does.
     */
    public final int indexOfKey(String key) {
        int index = -1;
        for(int i=0;i<areaCodeAdapter.getData().size();i++){
            if(key.equals(areaCodeAdapter.getItem(i).getKey())){
                index = i;
                break;
            }
        }
        Log.e(this.toString(),"getGoalP: " + index);
        return index;
    }

    /**
     * 获取字母表
     */
    public final void fillLetters() {
        // Character codes 65 to 90 give the 26 letters A through Z.
        for (int i = 65; i < 91; i++) {
            letters.add(String.valueOf((char)i));
        }
        letterAdapter.setList(letters);
    }

    /**
     * 将输入流转化成字符串
     */
    public final String readStream(InputStream is) throws Exception {

        InputStreamReader isr;
        String result = "";
        String line = "";
        isr = new InputStreamReader(is, "UTF-8");
        BufferedReader br = new BufferedReader(isr);
        try {
            // Each line gets a newline appended back because readLine strips it. The reader is
            // closed even if reading fails.
            while ((line = br.readLine()) != null) {
                result += line;
                result += "\n";
            }
        } finally {
            br.close();
        }
        return result;
    }

    public final void filterBySearch() {
        // Called from both onSearch and text changes, so an empty box is ignored here and is
        // handled by onTextChanged instead.
        if(TextUtils.isEmpty(searchView.getEditText())) return;
        String key = searchView.getEditText();
        List<AreaCodeItemDto> afterSearch = new ArrayList<>();
        for(AreaCodeItemDto item:searchSource){
            // A substring match on the code: for the key 4, any code containing the digit 4 is
            // kept, in searchSource order.
            if(item.getCode().contains(key)){
                afterSearch.add(item);
            }
        }
        // setHideHeaders(true) is applied and the side index is hidden, since its letters no
        // longer map to positions in the filtered list. The empty-result notice shows only when
        // nothing matched.
        areaCodeAdapter.setHideHeaders(true);
        areaCodeAdapter.setData(afterSearch);
        letterListView.setVisibility(View.GONE);
        if(afterSearch.isEmpty()){
            noSearchView.setVisibility(View.VISIBLE);
        }else{
            noSearchView.setVisibility(View.GONE);
        }
    }
}
