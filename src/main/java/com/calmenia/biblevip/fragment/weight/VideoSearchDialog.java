/*
 * Shows a full-width dialog pinned to the bottom of the screen that collects a search word and
 * passes it to an EditWordListener. The constructor builds and wires the views before it sizes the
 * window. The word can be submitted two ways: by tapping the search button or by the keyboard's
 * search action. Both paths dismiss the dialog first and then pass the current text to the
 * listener, even when that text is empty. The button text turns gray while the field is empty and
 * red once it has text.
 */
package com.calmenia.biblevip.fragment.weight;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.inter.EditWordListener;
import com.calmenia.biblevip.view.ClearableEditTextWithIcon;
import com.zhy.changeskin.SkinManager;

public class VideoSearchDialog extends Dialog {


    public TextView titleView;
    public TextView searchButton;
    public ClearableEditTextWithIcon searchEdit;
    public EditWordListener wordListener;
    public Activity activity;

    public VideoSearchDialog(Activity context, EditWordListener wordListener) {
        super(context, R.style.BottomSheetDialog);
        this.wordListener = wordListener;
        this.activity = context;
        initView();
        // The window is sized after initView has set the content view, so the dialog spans the
        // full width and wraps its content height at the bottom.
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
    }

    public ClearableEditTextWithIcon getSearchEdit() {
        return searchEdit;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getSearchButton() {
        return searchButton;
    }

    public final void initView() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_video_search, null);
        setContentView(rootView);
        SkinManager.getInstance().injectSkin(rootView);
        rootView.findViewById(R.id.video_search_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        searchButton = rootView.findViewById(R.id.video_search_tv);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // An empty field still reaches the listener as "", because the gray color only
                // hints at the empty state and does not block the tap.
                wordListener.editInput(searchEdit.getText().toString());
            }
        });
        titleView = rootView.findViewById(R.id.tv_title);
        searchEdit = rootView.findViewById(R.id.search_edit);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The color is recomputed after every edit, so clearing the field turns the button
                // back to gray straight away.
                if (TextUtils.isEmpty(s)) {
                    searchButton.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray_light));
                } else {
                    searchButton.setTextColor(ContextCompat.getColor(getContext(), R.color.bible_color_red));
                }
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action submits, so other editor actions such as Done leave the
                // dialog open.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    dismiss();
                    wordListener.editInput(searchEdit.getText().toString());
                }
                // Returning false leaves the event unconsumed, so the default editor action
                // handling still runs after the dialog is dismissed.
                return false;
            }
        });
    }
}
