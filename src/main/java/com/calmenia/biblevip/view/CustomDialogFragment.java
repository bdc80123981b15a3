/*
 * Shows a dialog where the user writes a thought about a Bible verse. The layout and widgets are
 * bound by xUtils annotations. A caller sets the verse with setBibleText, which logs an analytics
 * event when the text is non-empty. initWidget then copies that text into the verse view, so it
 * must be set before the widgets are initialised. Submit and close taps go to the inherited
 * onDialogClick callback, and the caller reads or clears the entry through getIdeaText,
 * isEditEmpty and clearEdit.
 */
package com.calmenia.biblevip.view;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseDialogFragment;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.PersonPre;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.pop_idea_post)
@SuppressLint("NonConstantResourceId")
public class CustomDialogFragment extends BaseDialogFragment {
    @ViewInject(R.id.idea_write)
    public EditText ideaWrite;
    @ViewInject(R.id.submit_idea)
    public TextView submitIdea;
    @ViewInject(R.id.idea_bible)
    public TextView ideaBible;
    private CharSequence bibleText;

    @Override
    public void onResume() {
        super.onResume();
        // The hint colour is set again on each resume so that it follows the current dark-mode
        // setting.
        ideaWrite.setHintTextColor(ContextCompat.getColor(getContext(), PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
    }

    public void setBibleText(CharSequence bibleText) {
        this.bibleText = bibleText;
        // The event is logged only when a verse is supplied; null or empty text is stored but logs
        // nothing.
        if (!TextUtils.isEmpty(bibleText))
            new FirebaseUtils(MyApp.getContext()).doLogEvent("event_verse_thought");
    }

    @Event(value = {R.id.close_pop, R.id.submit_idea})
    private void onClick(View view) {
        // Submit is reported as 0 and close as 1; with no callback set, both taps are ignored.
        if (onDialogClick != null)
            switch (view.getId()) {
                case R.id.submit_idea:
                    onDialogClick.onClick(0);
                    break;
                case R.id.close_pop:
                    onDialogClick.onClick(1);
                    break;
            }
    }

    public void clearEdit() {
        ideaWrite.setText("");
    }

    public String getIdeaText() {
        return ideaWrite.getText().toString();
    }

    @Override
    public void initWidget(View view) {
        super.initWidget(view);
        // Taps outside the dialog don't dismiss it, so a stray touch cannot drop the draft.
        getDialog().setCanceledOnTouchOutside(false);
        ideaWrite.requestFocus();
        ideaWrite.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The submit label takes the accent colour once the entry has at least 7
                // characters, so "Amen!!!" (7) lights it up while "Amen!!" (6) stays grey.
                if (s.length() > 6) {
                    submitIdea.setTextColor(ContextCompat.getColor(getContext(), PersonPre.getDark() ? R.color.bible_color_dark : R.color.bible_color_red));
                } else {
                    submitIdea.setTextColor(ContextCompat.getColor(getContext(), PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
                }
            }
        });
        ideaBible.setText(bibleText);
    }

    public boolean isEditEmpty() {
        return TextUtils.isEmpty(ideaWrite.getText().toString());
    }
}
