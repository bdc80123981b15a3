/*
 * Lets the user edit the prefix, body and suffix of a scripture copy template. The template is
 * received through the intent and started with request code 1045. A list of ten style entries sits
 * below the fields. Tapping an entry inserts its name into the text field that last gained focus.
 * Focus listeners record that field in focusedField, and insertText replaces the current selection
 * there. Preview renders the current text against sample data in a dialog. Complete returns a new
 * template built from the three fields as the activity result.
 */
package com.calmenia.biblevip.home.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.Example;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.ScriptureCopyTemplate;
import com.calmenia.biblevip.utils.ScriptureCopyUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_add_custom)
public class AddCustomActivity extends BaseBibleActivity {
    @ViewInject(R.id.front_edit)
    public EditText frontEdit;
    @ViewInject(R.id.body_edit)
    public EditText bodyEdit;
    @ViewInject(R.id.foot_edit)
    public EditText footEdit;
    @ViewInject(R.id.preview_copy)
    public TextView previewCopy;
    @ViewInject(R.id.copy_style_list)
    public ListView copyStyleList;

    public CopyChooseAdapter chooseAdapter;
    /**
     * Intent key under which launch passes the template to edit; initWidget expects it to be
     * present.
     */
    public static String extraCopyKey = "extraCopy";
    public ScriptureCopyTemplate template;
    //0 前缀 , 1 正文 , 2 后缀
    public int focusedField;
    public String[] styleNames;
    public String[] styleIntros;
    /**
     * Read once in initWidget and used by both the preview button and every list row to pick dark
     * or light resources.
     */
    public boolean isDark;

    public static void launch(Activity activity, ScriptureCopyTemplate template) {
        Intent intent = new Intent(activity, AddCustomActivity.class);
        intent.putExtra(extraCopyKey, template);
        activity.startActivityForResult(intent, 1045);
    }

    @Event({R.id.activity_back, R.id.preview_copy, R.id.complete_set})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.preview_copy:
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                // The preview uses what is currently typed in the fields, not the template that
                // was passed in, and fills it with example data from Example.initCopyData.
                String preview = ScriptureCopyUtil.render(Example.initCopyData(),
                        new ScriptureCopyTemplate()
                                .setBody(bodyEdit.getText().toString())
                                .setPrefix(frontEdit.getText().toString())
                                .setSuffix(footEdit.getText().toString()));
                alertDialog.setMessage(preview);
                alertDialog.show();
                break;
            case R.id.complete_set:
                Intent intent = new Intent();
                // The result holds a fresh template with only prefix, body and suffix set, under a
                // key different from extraCopyKey.
                intent.putExtra("BIBLE_VIPcopy_style_add", new ScriptureCopyTemplate()
                        .setBody(bodyEdit.getText().toString())
                        .setPrefix(frontEdit.getText().toString())
                        .setSuffix(footEdit.getText().toString()));
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
		isDark = PersonPre.getDark();
        template = (ScriptureCopyTemplate) getIntent().getSerializableExtra(extraCopyKey);
        // The caller's template only seeds the three fields; after this, all edits live in the
        // EditTexts.
        frontEdit.setText(template.getPrefix());
        bodyEdit.setText(template.getBody());
        footEdit.setText(template.getSuffix());
        previewCopy.setBackgroundResource(isDark?R.drawable.circle_button_empty_dark:R.drawable.circle_button_empty_red);
        previewCopy.setTextColor(ContextCompat.getColor(this, isDark?R.color.bible_color_dark:R.color.bible_color_red));
        // Both arrays are indexed by list position, so each needs at least as many entries as
        // CopyChooseAdapter.getCount returns.
        styleIntros = getResources().getStringArray(R.array.copy_style_intro);
        styleNames = getResources().getStringArray(R.array.copy_style);
        chooseAdapter = new CopyChooseAdapter();
        copyStyleList.setAdapter(chooseAdapter);
        copyStyleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Routes the tapped style name to the field recorded by the focus listeners below.
                switch (focusedField) {
                    case 0:
                        insertText(frontEdit,styleNames[position]);
                        break;
                    case 1:
                        insertText(bodyEdit,styleNames[position]);
                        break;
                    case 2:
                        insertText(footEdit,styleNames[position]);
                        break;
                }
            }
        });
        frontEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    focusedField = 0;
                }
            }
        });
        bodyEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    focusedField = 1;
                }
            }
        });
        footEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    focusedField = 2;
                }
            }
        });
    }

    // 利用 insertText 方法覆盖数据
    public final void insertText(EditText editText, String text) {
        // Replaces the selected range with the text, or simply inserts at the cursor when start
        // equals end. For example, with "abc", a selection 1..2 and the text "X", the result is
        // "aXc" and the cursor ends at 2, just after the inserted text.
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        String preText = editText.getText().toString();
        editText.setText(preText.substring(0, start) + text + preText.substring(end));
        // 设置指標位置
        editText.setSelection(start + text.length());
    }

    public class CopyChooseAdapter extends BaseListAdapter<Integer> {
        public LayoutInflater inflater;

        public CopyChooseAdapter() {
            mContext = AddCustomActivity.this;
            inflater = LayoutInflater.from(AddCustomActivity.this);
        }

        @Override
        public int getCount() {
            // Fixed number of style rows, independent of the array lengths read in initWidget.
            return 10;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Reuses a recycled row and its ViewHolder when one is offered; otherwise it inflates
            // a new row, injects its views and stores the holder in the view's tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_copy_style_choose, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Line drawables and text colours are set again on each bind, so recycled rows always
            // follow the current isDark value.
            holder.centerLine.setBackgroundResource(isDark ? R.drawable.line_color_dark : R.drawable.line_color_light);
            holder.leftLine.setBackgroundResource(isDark ? R.drawable.line_color_dark : R.drawable.line_color_light);
            holder.rightLine.setBackgroundResource(isDark ? R.drawable.line_color_dark : R.drawable.line_color_light);
            holder.bottomLine.setBackgroundResource(isDark ? R.drawable.line_color_dark : R.drawable.line_color_light);
            holder.styleText.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.main_text_dark : R.color.main_text_light));
            holder.styleIntro.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.main_text_dark : R.color.main_text_light));

            holder.styleText.setText(styleNames[position]);
            holder.styleIntro.setText(styleIntros[position]);
            return convertView;
        }

        public class ViewHolder {
            @ViewInject(R.id.center_line)
            public View centerLine;
            @ViewInject(R.id.left_line)
            public View leftLine;
            @ViewInject(R.id.right_line)
            public View rightLine;
            @ViewInject(R.id.bottom_line)
            public View bottomLine;

            @ViewInject(R.id.style_text)
            public TextView styleText;
            @ViewInject(R.id.style_intro)
            public TextView styleIntro;

            public ViewHolder(View view) {
                // xUtils fills the annotated fields from the row view; the holder's fields are
                // ready to use only after this call.
                x.view().inject(this, view);
            }
        }
    }
}
