/*
 * Horizontal search bar put together in code from a hidden left label and a single-line EditText
 * that takes the remaining width. The keyboard's search action, or an Enter key press, passes the
 * current text to the SearchClick listener, and every text change calls its onTextChanged without
 * the text. Colours come from the stored dark-mode setting at construction and can be applied
 * again through initDayNight.
 */
package com.calmenia.biblevip.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Search bar: a text on the left and the search field; the keyboard's search key reports the
 * typed words.
 */
public class MySearchEditText extends LinearLayout {

    public interface SearchClick {
        void onSearch(String text);

        /**
         * Called after every edit with no arguments; the listener reads the text through
         * getEditText.
         */
        void onTextChanged();
    }

    private final TextView tv_left;
    private final EditText edit_text;
    /**
     * Optional; both callbacks are skipped while it is null.
     */
    private SearchClick searchClick;

    public MySearchEditText(Context context) {
        this(context, null);
    }

    public MySearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        tv_left = new TextView(context);
        tv_left.setGravity(Gravity.CENTER);
        // the dictionary screens' toggle between its entries and the search history: they show it
        tv_left.setText(com.calmenia.biblevip.R.string.dictionary);
        tv_left.setVisibility(GONE);
        addView(tv_left, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        edit_text = new EditText(context);
        edit_text.setSingleLine(true);
        // Shows a search key on the soft keyboard; its action id is the first thing the editor
        // listener checks.
        edit_text.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Drops the EditText's default background so the bar's own background shows through.
        edit_text.setBackground(null);
        // Zero width with weight 1 makes the field fill whatever width the label leaves.
        addView(edit_text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // Reads the dark-mode preference once; a later theme change needs an explicit initDayNight
        // call.
        initDayNight(com.calmenia.biblevip.utils.PersonPre.getDark());
        edit_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    if (searchClick != null) {
                        searchClick.onSearch(getEditText());
                    }
                    // Returns true even with no listener, so the editor does not also run its
                    // default action.
                    return true;
                }
                return false;
            }
        });
        edit_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (searchClick != null) {
                    // Fires after every change, including one made by setEditText.
                    searchClick.onTextChanged();
                }
            }
        });
    }

    public void setSearchClick(SearchClick searchClick) {
        this.searchClick = searchClick;
    }

    // 输入的文字
    public String getEditText() {
        return edit_text.getText().toString();
    }

    public void setEditText(String text) {
        edit_text.setText(text);
        // Puts the cursor after the new text, so typing continues at its end.
        edit_text.setSelection(edit_text.getText().length());
    }

    public EditText getEdit_text() {
        return edit_text;
    }

    public TextView getTv_left() {
        return tv_left;
    }

    public void initDayNight(boolean dark) {
        // The label takes the same colour as the field text; the hint colour differs for each
        // mode.
        edit_text.setTextColor(dark ? Color.parseColor("#CCCCCC") : Color.parseColor("#333333"));
        edit_text.setHintTextColor(dark ? Color.parseColor("#888888") : Color.parseColor("#999999"));
        tv_left.setTextColor(dark ? Color.parseColor("#CCCCCC") : Color.parseColor("#333333"));
    }
}
