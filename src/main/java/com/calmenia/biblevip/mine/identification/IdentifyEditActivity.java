/*
 * Edits one field of an identification profile and returns the text to the caller as an activity
 * result. The type extra picks which of two edit fields is shown, along with its hint, title and
 * any length limit. The text watchers and the save handler use the same grouping: types 0, 2, 3
 * and 4 use userEditText, and types 1 and 5 use otherEditText. The save label is visible only
 * while the active field holds text; tapping it returns the text and the type with RESULT_OK,
 * while the back control finishes without a result.
 */
package com.calmenia.biblevip.mine.identification;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.InputMethodUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * xUtils inflates this layout and fills the ViewInject fields from it.
 */
@ContentView(R.layout.activity_user_edit)
public class IdentifyEditActivity extends BaseBibleActivity {

    /**
     * Extra keys written by start and read back in initWidget.
     */
    public static String EXTRA_TYPE = "extraType";
    public static String EXTRA_CONTENT = "extraContent";

    /**
     * initWidget uses these views directly, so injection must be complete before it runs.
     */
    @ViewInject(R.id.user_edit)
    public EditText userEditText;

    @ViewInject(R.id.other_edit)
    public EditText otherEditText;

    @ViewInject(R.id.top_title)
    public TextView titleView;

    @ViewInject(R.id.complete_info)
    public TextView completeInfoView;


    // 0 real name, 1 faith history, 2 church name, 3 pastor name, 4 pastor phone, 5 church background
    public int type;
    /**
     * Initial text for the field. setupInputByType calls content.length() for every type from 0 to
     * 5, so content must be non-null for those types.
     */
    public String content;

    /**
     * Started for a result with request code 1067, which the caller must match in onActivityResult
     * to read the returned extras.
     */
    public static void start(Activity activity, int type, String content) {
        Intent intent = new Intent(activity, IdentifyEditActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_CONTENT, content);
        activity.startActivityForResult(intent, 1067);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        // A missing type extra gives -1, which no case in setupInputByType and neither watcher
        // handles, so neither field is set up and the save label keeps its visibility from
        // content.
        type = getIntent().getIntExtra(EXTRA_TYPE, -1);
        content = getIntent().getStringExtra(EXTRA_CONTENT);
        // The save label starts visible only when there is existing content; an empty or null
        // value hides it until the user types.
        if (!TextUtils.isEmpty(content))
            completeInfoView.setVisibility(View.VISIBLE);
        else
            completeInfoView.setVisibility(View.GONE);
        // Runs before the watchers are attached, so its setText calls do not trigger the
        // visibility toggling below.
        setupInputByType();
        completeInfoView.setText(getString(R.string.save));

        userEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reacts only for the types that use userEditText, so typing in the hidden field
                // never changes the save label.
                if (type == 0 || type == 2 || type == 3 || type == 4) {
                    if (TextUtils.isEmpty(userEditText.getText())) {
                        completeInfoView.setVisibility(View.GONE);
                    } else {
                        completeInfoView.setVisibility(View.VISIBLE);
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        otherEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same visibility rule, applied to the types that use otherEditText.
                if (type == 1 || type == 5) {
                    if (TextUtils.isEmpty(otherEditText.getText())) {
                        completeInfoView.setVisibility(View.GONE);
                    } else {
                        completeInfoView.setVisibility(View.VISIBLE);
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Bound by the xUtils Event annotation to the save and back views.
     */
    @Event({R.id.complete_info, R.id.activity_back})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.complete_info:
                Intent intent = new Intent();
                // Uses the same type grouping as setupInputByType, so the returned text comes from
                // the field that was visible.
                if (type == 0 || type == 2 || type == 3 || type == 4) {
                    intent.putExtra("BIBLE_VIPidentify_content_result", userEditText.getText().toString());
                } else {
                    intent.putExtra("BIBLE_VIPidentify_content_result", otherEditText.getText().toString());
                }
                // The type is echoed back so the caller can tell which profile field the text
                // belongs to.
                intent.putExtra("BIBLE_VIPidentify_type_result", type);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.activity_back:
                // Finishing without setResult gives the caller RESULT_CANCELED and no extras.
                finish();
                break;
        }
    }

    /**
     * Each case shows one field and hides the other, then sets the hint, the prefilled text, the
     * cursor at the end and the title. Types 2, 3 and 4 also get a maximum length of 250, 40 and
     * 30 characters; types 0, 1 and 5 get no length filter here.
     */
    public final void setupInputByType() {
        switch (type) {
            case 0:
                userEditText.setVisibility(View.VISIBLE);
                otherEditText.setVisibility(View.GONE);
                userEditText.setHint(R.string.please_input_your_real_name);
                userEditText.setText(content);
                userEditText.setSelection(content.length());
                titleView.setText(getString(R.string.real_name));
                // Focus and the keyboard are deferred by 200 ms through the xUtils task handler,
                // so they run after initWidget has returned. Every other case repeats this for its
                // own field.
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        userEditText.setFocusable(true);
                        userEditText.requestFocus();
                        InputMethodUtils.show(IdentifyEditActivity.this, userEditText);
                    }
                }, 200);
                break;
            case 2:
                userEditText.setVisibility(View.VISIBLE);
                otherEditText.setVisibility(View.GONE);
                userEditText.setHint(R.string.please_input_your_church_name);
                // The filter is set before setText, so the limit is already in place when the
                // prefilled text is applied.
                userEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(250)});
                userEditText.setText(content);
                userEditText.setSelection(content.length());
                titleView.setText(getString(R.string.church_name));
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        userEditText.setFocusable(true);
                        userEditText.requestFocus();
                        InputMethodUtils.show(IdentifyEditActivity.this, userEditText);
                    }
                }, 200);
                break;
            // Faith history is edited in otherEditText and has no length filter.
            case 1:
                userEditText.setVisibility(View.GONE);
                otherEditText.setVisibility(View.VISIBLE);
                otherEditText.setHint(R.string.please_input_your_faith_history);
                otherEditText.setText(content);
                otherEditText.setSelection(content.length());
                titleView.setText(getString(R.string.faith_history));
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        otherEditText.setFocusable(true);
                        otherEditText.requestFocus();
                        InputMethodUtils.show(IdentifyEditActivity.this, otherEditText);
                    }
                }, 200);
                break;
            case 3:
                userEditText.setVisibility(View.VISIBLE);
                otherEditText.setVisibility(View.GONE);
                userEditText.setHint(R.string.please_input_your_pastor_name);
                userEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});
                userEditText.setText(content);
                userEditText.setSelection(content.length());
                titleView.setText(getString(R.string.pastor_name));
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        userEditText.setFocusable(true);
                        userEditText.requestFocus();
                        InputMethodUtils.show(IdentifyEditActivity.this, userEditText);
                    }
                }, 200);
                break;
            case 4:
                userEditText.setVisibility(View.VISIBLE);
                otherEditText.setVisibility(View.GONE);
                userEditText.setHint(R.string.please_input_your_pastor_phone);
                userEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
                userEditText.setText(content);
                userEditText.setSelection(content.length());
                titleView.setText(getString(R.string.pastor_phone));
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        userEditText.setFocusable(true);
                        userEditText.requestFocus();
                        InputMethodUtils.show(IdentifyEditActivity.this, userEditText);
                    }
                }, 200);
                break;
            // Church background also uses otherEditText. The two visibility calls come in the
            // opposite order from case 1, with the same result.
            case 5:
                otherEditText.setVisibility(View.VISIBLE);
                userEditText.setVisibility(View.GONE);
                otherEditText.setHint(R.string.please_input_your_church_back);
                otherEditText.setText(content);
                otherEditText.setSelection(content.length());
                titleView.setText(getString(R.string.church_back_intro));
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        otherEditText.setFocusable(true);
                        otherEditText.requestFocus();
                        InputMethodUtils.show(IdentifyEditActivity.this, otherEditText);
                    }
                }, 200);
                break;
        }
    }
}
