/*
 * Edits the home page's function list and its hide switch, storing the list as JSON through
 * PersonPre. On first run the defaults from NumSetUtils.homeFuncData are shown and saved. On later
 * runs the saved list is parsed. Depending on its third entry, it is either dropped for defaults
 * or merged with defaults it lacks. Rows go to a StartPageAdapter wired to an ItemTouchHelper.
 * Reset clears the stored JSON and reloads defaults. Leaving sets RESULT_OK.
 */
package com.calmenia.biblevip.home.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.adapter.BibleSetTouchHelperCallback;
import com.calmenia.biblevip.home.adapter.StartPageAdapter;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.StartPageSetDto;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_start_other_set)
public class StartPageSet2Activity extends BaseBibleActivity {

    @ViewInject(R.id.hide_open)
    public ImageView hideOpen;
    @ViewInject(R.id.recycler_view)
    public RecyclerView recyclerView;

    public StartPageAdapter adapter;
    /**
     * Starts empty so initWidget can add to it; initRecyclerView passes this list to the adapter.
     */
    public List<StartPageSetDto> pageList = new ArrayList<>();


    @Event({R.id.activity_back, R.id.hide_open, R.id.reset_setting})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                // Back sets RESULT_OK, the same as onBackPressed, so the caller gets a result
                // either way.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.hide_open:
                // Flips the stored hide flag and mirrors it in the button's selected state.
                if (PersonPre.getOtherHomeHide()) {
                    PersonPre.saveOtherHomeHide(false);
                hideOpen.setSelected(false);
                } else {
                    PersonPre.saveOtherHomeHide(true);
                    hideOpen.setSelected(true);
                }
                break;
            case R.id.reset_setting:
                DialogHelper.showEasyDialog(this, getString(R.string.want_to_restore_default_settings), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // An empty stored string makes the next initWidget take the first-run
                            // branch. The defaults are put into the adapter now but are not saved
                            // here.
                            PersonPre.saveOtherPageDate("");
                            pageList = NumSetUtils.homeFuncData(mContext);
                            adapter.cleanData();
                            adapter.addData(pageList);
                        }
                    });
                break;
        }
    }

    /**
     * pageList must already hold the rows to show, because the adapter is built from it.
     */
    public final void initRecyclerView() {

        adapter = new StartPageAdapter(this, pageList, R.layout.item_start_other_page);

        // The touch callback wraps the adapter, so gestures on rows are passed to it.
        ItemTouchHelper.Callback callback = new BibleSetTouchHelperCallback(adapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

    }


    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        // The toggle starts in the stored hide state.
        hideOpen.setSelected(PersonPre.getOtherHomeHide());
        String date = PersonPre.getOtherPageDate();
        if (TextUtils.isEmpty(date)) {
            pageList = NumSetUtils.homeFuncData(this);
            initRecyclerView();
            // The defaults are saved as JSON right away, so later launches take the parsing
            // branch.
            PersonPre.saveOtherPageDate(gson.toJson(pageList));
        } else {
            Type type = new TypeToken<List<StartPageSetDto>>(){}.getType();
            List<StartPageSetDto> list = gson.fromJson(date, type);
            List<StartPageSetDto> baseList = NumSetUtils.homeFuncData(this);
            // Reads the third saved entry, so the saved list needs at least three items. If that
            // entry has no resource id or has a name, the saved list is ignored and defaults are
            // shown.
            if (list.get(2).getNameResId() == 0 || !TextUtils.isEmpty(list.get(2).getName())) {
                pageList.addAll(baseList);
            } else {
                // Merge default entries missing from the saved order
                if (list.size() != baseList.size()) {
                    // Defaults are compared by nameResId; any default whose id is not in the saved
                    // list is appended at the end.
                    List<StartPageSetDto> addList = new ArrayList<>();
                    for (StartPageSetDto dto : baseList) {
                        // Entries of type -3 count as present, so they are never appended.
                        boolean hasValue = dto.getType() == -3;
                        for (StartPageSetDto dto2 : list) {
                            if (dto.getNameResId() == dto2.getNameResId()) {
                                hasValue = true;
                            }
                        }
                        if (!hasValue) {
                            addList.add(dto);
                        }
                    }
                    // If the saved third entry is not the page-number item, the default third
                    // entry is inserted at index 2.
                    if (R.string.bible_page_number != list.get(2).getNameResId()){
                        list.add(2, baseList.get(2));
                    }
                    if (!addList.isEmpty()) {
                        list.addAll(addList);
                    }
                }
                // When sizes already match, the saved order is used unchanged. The merged list is
                // not written back here.
                pageList.addAll(list);
            }
            initRecyclerView();

        }


    }

    @Override
    public void onBackPressed() {
        // Same result as the back button, so a hardware back press also reports RESULT_OK.
        setResult(RESULT_OK);
        super.onBackPressed();
    }
}
