/*
 * Shows a bottom-anchored dialog where the user can enter a search keyword and two whole-number
 * bounds, then passes them to a PlanSortClickListener. The confirm button and the keyboard's done
 * action on the search field both parse the bounds, order them and call onSortConfirm before
 * dismissing. Three text watchers share one rule that tints the confirm button whenever any of the
 * three fields holds text. Every view is looked up and wired inside initView, which the
 * constructor runs before sizing the window.
 */
package com.calmenia.biblevip.function.plan.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.view.ClearableEditTextWithIcon;
import com.zhy.changeskin.SkinManager;

public class PlanSortDialog extends Dialog {

    /**
     * Recolored by all three text watchers below, so it must be found before any text can change.
     */
    public TextView confirmButton;
    public ClearableEditTextWithIcon searchEdit;
    public EditText startTimeEdit, endTimeEdit;
    public PlanSortClickListener listener;

    /**
     * After initView has set the content, the window is stretched to full width, sized to its
     * content's height and anchored to the bottom of the screen.
     */
    public PlanSortDialog(@NonNull Context context, PlanSortClickListener listener) {
        super(context, R.style.BottomSheetDialog);
        this.listener = listener;
        initView();
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
    }

    /**
     * The confirm and editor-action handlers read searchEdit, startTimeEdit and endTimeEdit, which
     * are assigned further down; that works because the handlers only run after this method has
     * finished.
     */
    public final void initView() {
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.pop_plan_sort, null);
        setContentView(dialogView);
        SkinManager.getInstance().injectSkin(dialogView);
        confirmButton = dialogView.findViewById(R.id.confirm_button);
        confirmButton.setSelected(true);
        dialogView.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        dialogView.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm does nothing while all three fields are empty; any one field with text
                // is enough to go on, so the keyword passed on may be an empty string.
                if (TextUtils.isEmpty(startTimeEdit.getText()) && TextUtils.isEmpty(endTimeEdit.getText()) && TextUtils.isEmpty(searchEdit.getText())){
                    return;
                }
                // -1 marks a bound left empty; a filled field replaces it with its parsed value.
                int endTime = -1;
                int startTime = -1;
                if (!TextUtils.isEmpty(startTimeEdit.getText()))startTime = Integer.parseInt(startTimeEdit.getText().toString());
                if (!TextUtils.isEmpty(endTimeEdit.getText()))endTime = Integer.parseInt(endTimeEdit.getText().toString());
                // When both fields are filled, the smaller number is passed as startTime, so start
                // 9 with end 3 arrives as (3, 9). An empty field stays -1 in its own place, so
                // start 5 with an empty end arrives as (5, -1).
                if (endTime != -1 && endTime<startTime){
                    listener.onSortConfirm(searchEdit.getText().toString(),endTime,startTime);
                }else {
                    listener.onSortConfirm(searchEdit.getText().toString(),startTime,endTime);
                }
                dismiss();
            }
        });
        searchEdit = dialogView.findViewById(R.id.search_edit);
        searchEdit.setIconResource(PersonPre.getDark() ? R.drawable.home_search_default_dark : R.drawable.home_search_default_light);
        searchEdit.setDeleteImage(PersonPre.getDark() ? R.drawable.home_delete_dark : R.drawable.home_delete_light);
        // Unlike the confirm button, this path needs a non-empty keyword; filled bounds alone do
        // not trigger a search from the keyboard.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Any other editor action falls through to the final return and changes nothing.
                if (i == EditorInfo.IME_ACTION_DONE) {
                    if (TextUtils.isEmpty(searchEdit.getText())){
                        return false;
                    }
                    int endTime = -1;
                    int startTime = -1;
                    if (!TextUtils.isEmpty(startTimeEdit.getText()))startTime = Integer.parseInt(startTimeEdit.getText().toString());
                    if (!TextUtils.isEmpty(endTimeEdit.getText()))endTime = Integer.parseInt(endTimeEdit.getText().toString());
                    // Same ordering as the confirm button: start 8 and end 2 are sent as (2, 8).
                    if (endTime != -1 && endTime<startTime){
                        listener.onSortConfirm(searchEdit.getText().toString(),endTime,startTime);
                    }else {
                        listener.onSortConfirm(searchEdit.getText().toString(),startTime,endTime);
                    }
                    dismiss();
                }
                // Returning false in every case lets the text view also run its default handling
                // of the action after the dialog has been dismissed.
                return false;
            }
        });
        // Both bound fields are looked up before any watcher is attached, because each watcher
        // reads the other fields.
        startTimeEdit = dialogView.findViewById(R.id.search_start_time);
        endTimeEdit = dialogView.findViewById(R.id.search_end_time);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The button is tinted with the accent color if this field or either bound field
                // has text, and falls back to the plain text color only when all three are empty.
                if (!TextUtils.isEmpty(editable)
                        || !TextUtils.isEmpty(startTimeEdit.getText())
                        || !TextUtils.isEmpty(endTimeEdit.getText())) {
                    // In dark mode the accent is a fixed color; otherwise its resource id is
                    // looked up from a name built by appending the stored style color to
                    // "bible_color_".
                    confirmButton.setTextColor(ContextCompat.getColor(getContext(), PersonPre.getDark()?R.color.bible_color_dark:UIUtils.getColorId(getContext(),"bible_color_"+ PersonPre.getStyleColor())));
                } else {
                    confirmButton.setTextColor(ContextCompat.getColor(getContext(), PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
                }
            }
        });
        startTimeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same rule as the search watcher, checked from the start field's side.
                if (!TextUtils.isEmpty(editable)
                        || !TextUtils.isEmpty(searchEdit.getText())
                        || !TextUtils.isEmpty(endTimeEdit.getText())) {
                    confirmButton.setTextColor(ContextCompat.getColor(getContext(), PersonPre.getDark()?R.color.bible_color_dark:UIUtils.getColorId(getContext(),"bible_color_"+ PersonPre.getStyleColor())));
                } else {
                    confirmButton.setTextColor(ContextCompat.getColor(getContext(), PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
                }
            }
        });
        endTimeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same rule again, checked from the end field's side.
                if (!TextUtils.isEmpty(editable)
                        || !TextUtils.isEmpty(startTimeEdit.getText())
                        || !TextUtils.isEmpty(searchEdit.getText())) {
                    confirmButton.setTextColor(ContextCompat.getColor(getContext(), PersonPre.getDark()?R.color.bible_color_dark:UIUtils.getColorId(getContext(),"bible_color_"+ PersonPre.getStyleColor())));
                } else {
                    confirmButton.setTextColor(ContextCompat.getColor(getContext(), PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
                }
            }
        });
    }

    /**
     * Receives the keyword with startTime no greater than endTime when both are set; a bound left
     * empty arrives as -1.
     */
    public interface PlanSortClickListener{
        void onSortConfirm(String keyword,int startTime,int endTime);
    }

}
