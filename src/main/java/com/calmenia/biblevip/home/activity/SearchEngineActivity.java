/*
 * Shows the built-in search engines followed by the user's own, and stores which one is selected.
 * The built-in list comes from NumSetUtils.baseEngines(). User-added engines come from a JSON
 * string in PersonPre and are kept in a separate list that alone is written back. Tapping a row
 * saves its index, name and URL as the choice and sets result 2030. Adding appends to both the
 * adapter and the stored list. Long-pressing a row past index 10 deletes it after confirmation,
 * and the saved choice index is shifted to match.
 */
package com.calmenia.biblevip.home.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildLongClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.inter.EditDoubleWordListener;
import com.calmenia.httplib.dto.SearchEngineDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_search_engine)
@SuppressLint("NonConstantResourceId")
public class SearchEngineActivity extends BaseBibleActivity {

    @ViewInject(R.id.engine_list)
    public RecyclerView engineList;

    /**
     * Holds only user-added engines; it is serialized to PersonPre after each add or delete. The
     * deletion code assumes that entry i here is adapter row i + 11.
     */
    public List<SearchEngineDto> engines;

    public Gson gson;


    /**
     * Starts the screen with request code 1080; a tap on a row sets result code 2030 for the
     * caller.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, SearchEngineActivity.class);
        activity.startActivityForResult(intent, 1080);
    }

    public SearchEngineAdapter adapter;

    @Event({R.id.activity_back, R.id.new_engine})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.new_engine:
                DialogHelper.showAddEngine(SearchEngineActivity.this, new EditDoubleWordListener() {
                    @Override
                    public void editInput(String name, String url) {
                        SearchEngineDto searchEngineDto = new SearchEngineDto();
                        searchEngineDto.setName(name);
                        searchEngineDto.setUrl(url);
                        // The new engine goes to the end of both the displayed list and the stored
                        // list. Only the stored list is serialized, so built-in engines are never
                        // written to storage.
                        adapter.addLastItem(searchEngineDto);
                        engines.add(searchEngineDto);
                        PersonPre.saveSearchEngineList(gson.toJson(engines));
                        DialogHelper.dismiss();
                    }
                });
                break;
        }
    }


    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        engines = new ArrayList<>();
        // This copies the built-in list into a new list, so appending saved engines does not
        // change the list baseEngines returned.
        List<SearchEngineDto> engineDtoList = new ArrayList<>(NumSetUtils.baseEngines());
        // When nothing is stored, only built-ins are shown and engines stays empty, so the first
        // added engine becomes its entry 0.
        if (!TextUtils.isEmpty(PersonPre.getSearchEngineList())) {
            // Arrays.asList gives a fixed-size view, but addAll copies it into the ArrayList, so
            // later add and remove calls work.
            engines.addAll(Arrays.asList(gson.fromJson(PersonPre.getSearchEngineList(), SearchEngineDto[].class)));

            engineDtoList.addAll(engines);
        }


        engineList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SearchEngineAdapter(engineList);
        engineList.setAdapter(adapter);
        // Built-ins come first and saved engines after them, which is the order the stored choice
        // index and the position - 11 mapping rely on.
        adapter.setData(engineDtoList);
        adapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup viewGroup, View itemView, int position) {
                // A negative position skips saving, but the list is still redrawn and the result
                // code still set.
                if (position >= 0) {
                    // The choice is kept as a row index, and fillData compares each row position
                    // with it to place the checkmark. Name and URL are stored next to it for use
                    // without this list.
                    PersonPre.saveSearchEngineChoose(position);
                    PersonPre.saveSearchEngine(adapter.getItem(position).getName());
                    PersonPre.saveSearchEngineUrl(adapter.getItem(position).getUrl());
                }
                // A full refresh is needed because both the old and the new checkmark rows change.
                adapter.notifyDataSetChanged();
                setResult(2030);
            }
        });
        adapter.setOnItemChildLongClickListener(new BGAOnItemChildLongClickListener() {
            @Override
            public boolean onItemChildLongClick(ViewGroup viewGroup, View itemView, int position) {
                // Only user-added engines (after the built-in ones) can be deleted
                if (position > 10) {
                    // The selected row cannot be deleted; a tip is shown and the long press is
                    // consumed.
                    if (PersonPre.getSearchEngineChoose() == position) {
                        showTipsText(getString(R.string.please_delete_after_cancel_select));
                        return true;
                    }
                    DialogHelper.showEasyDialog(SearchEngineActivity.this, getString(R.string.are_you_sure_delete_this_engine), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // If the saved choice lies after the removed row, it moves down one so
                            // it still points at the same engine. Example: choice 13, delete row
                            // 12, saved choice becomes 12.
                            adapter.removeItem(position);
                            int choose = PersonPre.getSearchEngineChoose();
                            if (choose > position) {
                                PersonPre.saveSearchEngineChoose(choose - 1);
                                adapter.notifyDataSetChanged();
                            }
                            // This maps the row index to the stored list, e.g. row 11 is engines
                            // entry 0. The list is then saved again.
                            engines.remove(position - 11);
                            PersonPre.saveSearchEngineList(gson.toJson(engines));
                        }
                    });
                }

                // Returns true for every row, so built-in rows consume the long press with no
                // action.
                return true;
            }
        });


    }


    public class SearchEngineAdapter extends BGARecyclerViewAdapter<SearchEngineDto> {
        public SearchEngineAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_common_text_select);
        }

        @Override
        public void setItemChildListener(BGAViewHolderHelper helper, int viewType) {
            // Both listeners are bound to item_back, so taps and long presses on the row
            // background reach the activity's listeners.
            helper.setItemChildClickListener(R.id.item_back);
            helper.setItemChildLongClickListener(R.id.item_back);
        }


        @Override
        public void fillData(BGAViewHolderHelper helper, int position, SearchEngineDto model) {
            TextView itemText = helper.getTextView(R.id.item_text);
            ImageView itemSelect = helper.getImageView(R.id.item_select);
            View line = helper.getView(R.id.top_line);
            itemText.setText(model.getName());
            // The checkmark follows the stored index, not the engine's identity, which is why
            // deletions must shift that index.
            itemSelect.setVisibility(PersonPre.getSearchEngineChoose() == position ? View.VISIBLE : View.GONE);
            itemText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            // In light mode the check drawable is looked up by the name "hook_" plus the current
            // style colour.
            itemSelect.setImageResource(PersonPre.getDark() ? R.drawable.hook_dark : UIUtils.getResId(mContext,"hook_"+PersonPre.getStyleColor()));
            line.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
            // The first row hides its top divider, so the list does not start with a line.
            if (position == 0) {
                line.setVisibility(View.GONE);
            } else {
                line.setVisibility(View.VISIBLE);
            }
        }
    }
}
