/*
 * Lets the user choose the format used when copying scripture, from built-in templates plus
 * user-made ones, each previewed by rendering the same sample passage. The chosen row index lives
 * in `position`, which the click listener changes and the adapter reads to draw the tick. Tapping
 * a row only marks the choice and shows the complete button; the index and the chosen template's
 * JSON reach PersonPre only on save, or at once when a delete shifts the selection. Custom
 * templates are mirrored in `customStyles` and stored as a JSON array after each add or delete,
 * and both back paths offer to save while the complete button is visible.
 */
package com.calmenia.biblevip.home.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.Example;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.ScriptureCopyTemplate;
import com.calmenia.biblevip.utils.ScriptureCopyUtil;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_copy_style)
@SuppressLint("NonConstantResourceId")
public class CopyStyleActivity extends BaseBibleActivity {

    @ViewInject(R.id.copy_style_list)
    public RecyclerView copyList;

    @ViewInject(R.id.complete_set)
    public TextView completeButton;

    public CopyAdapter adapter;
    /**
     * Adapter index of the selected template, shared by the click listener, the delete handler,
     * the back paths and fillData's tick.
     */
    public int position;
    public Gson gson;
    /**
     * Custom templates in the same order as the adapter rows that follow the built-ins; this is
     * the list persisted after an add.
     */
    public List<ScriptureCopyTemplate> customStyles;
    /**
     * Read once in initWidget, so every row is themed by the value held when the screen opened.
     */
    public boolean dark;

    @Event({R.id.activity_back, R.id.complete_set})
    private void onClick(View view){
        switch (view.getId()){
            case R.id.activity_back:
                // The complete button only becomes visible after a row tap, so visibility here
                // means the user picked a template that is not yet saved.
                if (completeButton.getVisibility() == View.VISIBLE) {
                    DialogHelper.showEasyDialog(this, getString(R.string.are_you_sure_save_before_quit), getString(R.string.save), getString(R.string.no_save), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PersonPre.saveCopySavePosition(position);
                            // Stores the whole template as JSON next to its index, so later
                            // readers need not rebuild the list.
                            PersonPre.saveCopySaveTemp(gson.toJson(adapter.getItem(position)));
                            finish();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                } else {
                    finish();
                }

                break;
            case R.id.complete_set:
                PersonPre.saveCopySavePosition(position);
                PersonPre.saveCopySaveTemp(gson.toJson(adapter.getItem(position)));
                finish();
                break;
        }
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        dark = PersonPre.getDark();
        // Restores the last saved index so the tick shows on that row when the list first binds.
        position = PersonPre.getCopySavePosition();
        adapter = new CopyAdapter(copyList);
        copyList.setLayoutManager(new LinearLayoutManager(this));
        copyList.setAdapter(adapter);

        // Built-ins come first and custom templates are appended after them, which keeps adapter
        // indices past the built-ins in step with the stored custom list.
        List<ScriptureCopyTemplate> styleList = Example.getDefaultStyle();
        customStyles = new ArrayList<>();
        try {
            // If the stored string does not parse into an array, the exception is caught and only
            // the built-ins are listed.
            customStyles.addAll(Arrays.asList(gson.fromJson(PersonPre.getCopySaveStyleList(), ScriptureCopyTemplate[].class)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!customStyles.isEmpty()) {
            styleList.addAll(customStyles);
        }
        adapter.setData(styleList);
        adapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View childView, int position) {
                // Drops a tap that follows the previous one too quickly, so one gesture cannot
                // open two screens or two dialogs.
                if (Tools.isButtonDubleClick500()) {
                    return;
                }
                switch (childView.getId()) {
                    case R.id.all_container:
                        // The listener's own `position` parameter shadows the field, so the outer
                        // class is named to store the tapped index.
                        CopyStyleActivity.this.position = position;
                        completeButton.setVisibility(View.VISIBLE);
                        // A full refresh lets the old row clear its tick and the new row draw one.
                        adapter.notifyDataSetChanged();
                        break;
                    case R.id.copy_style:
                        // Opens the editor seeded with the tapped template; a result comes back
                        // through onActivityResult as a new row.
                        AddCustomActivity.launch(CopyStyleActivity.this, adapter.getItem(position));
                        break;
                    case R.id.add_copy_style:
                        AddCustomActivity.launch(CopyStyleActivity.this, ScriptureCopyTemplate.defaultTemplate());
                        break;
                    case R.id.delete_copy:
                        DialogHelper.showEasyDialog(CopyStyleActivity.this, "确定删除该复制格式吗?", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Must run before removeItem, because getItem(position) still has
                                // to return the row being deleted.
                                customStyles.remove(adapter.getItem(position));
                                adapter.removeItem(position);
                                // Shifts the selection down when a row at or before it is removed
                                // and stores it at once. For example, with 12 rows and row 11
                                // selected, deleting leaves 11 rows and the selection becomes 10.
                                if (position <= CopyStyleActivity.this.position) {
                                    CopyStyleActivity.this.position--;
                                    // Saved at once, without the complete button: deleting the
                                    // selected row 12 moves the choice to row 11 and stores it
                                    // even if the user then leaves without saving.
                                    PersonPre.saveCopySavePosition(CopyStyleActivity.this.position);
                                    PersonPre.saveCopySaveTemp(gson.toJson(adapter.getItem(CopyStyleActivity.this.position)));
                                }
                                adapter.notifyDataSetChanged();
                                // the first 10 entries are the built-in styles, only the rest is stored
                                if (adapter.getData().size() > 9) {
                                    // With exactly 10 rows the sublist is empty and "[]" is
                                    // stored; below that an empty string is stored instead.
                                    PersonPre.saveCopySaveStyleList(gson.toJson(adapter.getData().subList(10, adapter.getData().size())));
                                } else {
                                    PersonPre.saveCopySaveStyleList("");
                                }
                            }
                        });
                        break;
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only handles a result for request code 1045 that carries an intent.
        if (requestCode == 1045 && data != null) {
            ScriptureCopyTemplate copyTemplate = (ScriptureCopyTemplate) data.getSerializableExtra("BIBLE_VIPcopy_style_add");
            // The new row becomes the last one, so fillData moves the add control onto it and
            // shows its delete button when its index is above 9.
            adapter.addLastItem(copyTemplate);
            adapter.notifyDataSetChanged();
            customStyles.add(copyTemplate);
            // Rewrites the entire stored custom list instead of appending, so it always matches
            // `customStyles`.
            PersonPre.saveCopySaveStyleList(gson.toJson(customStyles));
        }
    }

    @Override
    public void onBackPressed() {
        // Same pending-choice check as the on-screen back button; either dialog button finishes
        // the screen, only one saves first.
        if (completeButton.getVisibility() == View.VISIBLE) {
            DialogHelper.showEasyDialog(this, "是否保存后退出", getString(R.string.save), getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PersonPre.saveCopySavePosition(position);
                    PersonPre.saveCopySaveTemp(gson.toJson(adapter.getItem(position)));
                    finish();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        } else {
            // Nothing to save, so the default back handling closes the screen.
            super.onBackPressed();
        }
    }

    /**
     * Binds one row per template; reads the activity's `position` and `dark` fields directly.
     */
    public class CopyAdapter extends BGARecyclerViewAdapter<ScriptureCopyTemplate> {

        public CopyAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_copy_style);
        }

        @Override
        public void fillData(BGAViewHolderHelper helper, int position, ScriptureCopyTemplate model) {
            TextView exampleContent = helper.getTextView(R.id.example_text);
            ImageView tick = helper.getImageView(R.id.tick_show);
            TextView deleteCopy = helper.getTextView(R.id.delete_copy);
            // only custom styles (after the 10 built-in ones) can be deleted
            if (position > 9) {
                deleteCopy.setVisibility(View.VISIBLE);
            } else {
                deleteCopy.setVisibility(View.GONE);
            }
            //background
            helper.getView(R.id.center_line).setBackgroundResource(dark ? R.drawable.line_color_dark : R.drawable.line_color_light);
            helper.getView(R.id.bottom_line).setBackgroundResource(dark ? R.drawable.back_gray_dark : R.drawable.back_gray_light);
            helper.getView(R.id.all_container).setBackgroundResource(dark ? R.drawable.common_item_back_dark : R.drawable.common_item_back_light);

            exampleContent.setTextColor(ContextCompat.getColor(mContext, dark ? R.color.main_text_dark : R.color.main_text_light));
            tick.setImageResource(dark ? R.drawable.hook_dark : R.drawable.hook_red);
            // Each row renders the same sample data through its own template, so rows differ only
            // by format.
            exampleContent.setText(ScriptureCopyUtil.render(Example.initCopyData(), model));

            // Only the row matching the selected index shows the tick.
            if (CopyStyleActivity.this.position == position) {
                tick.setVisibility(View.VISIBLE);
            } else {
                tick.setVisibility(View.GONE);
            }

            FrameLayout bottomContainer = (FrameLayout) helper.getView(R.id.bottom_container);
            // Shows the bottom container holding the add button on the last row only; with 12 rows
            // that is row 11.
            bottomContainer.setVisibility(position == mData.size() - 1 ? View.VISIBLE : View.GONE);
            bottomContainer.setBackgroundResource(dark ? R.drawable.back_gray_dark : R.drawable.back_gray_light);
            TextView addCopy = helper.getTextView(R.id.add_copy_style);
            // In light mode the color and background resources are looked up by name from the
            // stored style color; dark mode uses fixed resources.
            addCopy.setTextColor(ContextCompat.getColor(mContext, dark ? R.color.bible_color_dark : UIUtils.getColorId(CopyStyleActivity.this, "bible_color_"+ PersonPre.getStyleColor())));
            addCopy.setBackgroundResource(dark ? R.drawable.circle_button_empty_dark : UIUtils.getResId(CopyStyleActivity.this,"circle_button_empty_" + PersonPre.getStyleColor()));
            // Registering these child ids is what sends their taps to the activity's
            // onItemChildClick.
            helper.setItemChildClickListener(R.id.copy_style);
            helper.setItemChildClickListener(R.id.all_container);
            helper.setItemChildClickListener(R.id.add_copy_style);
            helper.setItemChildClickListener(R.id.delete_copy);
        }
    }
}
