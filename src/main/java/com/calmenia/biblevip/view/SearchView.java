/*
 * Builds a horizontal row holding a single-line text field, weighted to take the spare width, and
 * a text button beside it. A button tap and the keyboard's search or Enter action both end in the
 * one listener held in onSearchClick, which is read at click time, so it may be set or changed
 * after construction; getText gives callers the trimmed query.
 */
package com.calmenia.biblevip.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmenia.biblevip.R;

/**
 * Search field with a search button; the button and the keyboard's search key both call the
 * search click listener.
 */
public class SearchView extends LinearLayout {

    private final EditText search_edit;
    private final TextView search_button;
    private View.OnClickListener onSearchClick;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        search_edit = new EditText(context);
        search_edit.setSingleLine(true);
        // Makes the keyboard show a search key, whose action the editor listener below catches.
        search_edit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        search_edit.setId(R.id.search_edit);
        addView(search_edit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        search_button = new TextView(context);
        search_button.setText(R.string.search);
        search_button.setGravity(Gravity.CENTER);
        addView(search_button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        search_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSearchClick != null) {
                    onSearchClick.onClick(v);
                }
            }
        });
        search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the IME search action or a hardware Enter key-down, while an Enter
                // key-up returns false. Either way the listener is given search_button as its
                // view, so it sees the same view as for a tap, and returning true keeps the
                // editor's default action from running.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    if (onSearchClick != null) {
                        onSearchClick.onClick(search_button);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    public EditText getSearch_edit() {
        return search_edit;
    }

    /** The typed text, trimmed. */
    public String getText() {
        return search_edit.getText().toString().trim();
    }

    public void setHint(String hint) {
        search_edit.setHint(hint);
    }

    public void setOnSearchClick(View.OnClickListener listener) {
        onSearchClick = listener;
    }
}
