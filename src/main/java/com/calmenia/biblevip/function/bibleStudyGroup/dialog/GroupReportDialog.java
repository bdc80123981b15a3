/*
 * Bottom-sheet report dialog with a text field and submit and close buttons. The submit text takes
 * the accent color while the field has text and turns gray when it is empty. Submitting empty text
 * shows a tip through the owning activity; otherwise the field itself is passed to submitListener
 * and the dialog closes.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.dialog;

import android.app.Dialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.PersonPre;
import com.zhy.changeskin.SkinManager;

public class GroupReportDialog extends Dialog {
    public View.OnClickListener submitListener;
    /**
     * Typed as BaseBibleActivity so the empty-text tip can use showTipsText.
     */
    public BaseBibleActivity activity;
    public ImageView closeButton;
    public TextView submitButton;
    public EditText ideaEdit;

    public GroupReportDialog(@NonNull BaseBibleActivity context, View.OnClickListener submitListener) {
        super(context, R.style.BottomSheetDialog);
        this.activity = context;
        this.submitListener = submitListener;
        initView();
        // 设置宽度为屏宽, 靠近屏幕底部。
        final Window window = getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
    }

    public final void initView() {
        // Inflated with a null parent, so the root receives no layout params from a container.
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_bible_study_group_report, null);
        setContentView(view);
        // Applies the current skin to the new view tree before any views are looked up.
        SkinManager.getInstance().injectSkin(view);
        closeButton = view.findViewById(R.id.close_pop);
        submitButton = view.findViewById(R.id.submit_idea);
        ideaEdit = view.findViewById(R.id.idea_write);
        // The hint color follows dark mode, read once when the view is built.
        ideaEdit.setHintTextColor(ContextCompat.getColor(activity, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
        ideaEdit.requestFocus();
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String idea = ideaEdit.getText().toString();
                // Only zero-length text counts as empty, so text made only of spaces is still
                // submitted.
                if (TextUtils.isEmpty(idea)) {
                    activity.showTipsText(activity.getString(R.string.report_empty));
                } else {
                    // The EditText is the View argument, so the listener reads the report from it;
                    // the dialog closes after the callback returns.
                    submitListener.onClick(ideaEdit);
                    dismiss();
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ideaEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit: the button is recolored from the current length alone,
                // and clearing the field returns it to gray.
                if (s.length() > 0) {
                    submitButton.setTextColor(ContextCompat.getColor(activity, PersonPre.getDark() ? R.color.bible_color_dark : R.color.bible_color_red));
                } else {
                    submitButton.setTextColor(ContextCompat.getColor(activity, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
                }
            }
        });
    }

}
