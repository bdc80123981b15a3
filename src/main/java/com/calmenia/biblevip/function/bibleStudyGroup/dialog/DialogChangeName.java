/*
 * Dialog for entering a name: it loads its layout, sets the title, and picks backgrounds and
 * divider colors for dark or light mode. Confirm hands the typed text to the listener and closes;
 * cancel only closes.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;

public class DialogChangeName extends Dialog {
    public LinearLayout bodyLayout;
    public TextView titleView;
    public EditText nameEdit;
    public View line1;
    public View line2;
    public View line3;
    public TextView labelView, cancelView, confirmView;
    public ChangeNameListener listener;

    public DialogChangeName(@NonNull Context context, String title, ChangeNameListener listener) {
        super(context,R.style.Dialog_haveKeyBoard);
        this.listener = listener;
        setContentView(R.layout.dialog_change_name);
        bodyLayout = findViewById(R.id.layout_body);
        titleView = findViewById(R.id.tv_title);
        nameEdit = findViewById(R.id.edit_name);
        line1 = findViewById(R.id.line1);
        line2 = findViewById(R.id.line2);
        line3 = findViewById(R.id.line3);
        labelView = findViewById(R.id.tv_label);
        cancelView = findViewById(R.id.tv_cancel);
        confirmView = findViewById(R.id.tv_confirm);
        titleView.setText(title);
        // The dark-mode flag is read once here at construction for each styling choice, not again
        // while the dialog is open.
        bodyLayout.setBackgroundResource(PersonPre.getDark() ?
                R.drawable.radius_7_dark :
                R.drawable.radius_7_light);
        Tools.initTitleColor(getContext(), titleView);
        // 30 is the format argument filled into the hint string.
        nameEdit.setHint(getContext().getString(R.string.enter_up_to_characters, 30));
        Tools.initTitleColor(getContext(), nameEdit);
        line1.setBackgroundColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.line_4c_color : R.color.text_select_light));
        line2.setBackgroundColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.line_4c_color : R.color.annotation_line_light));
        // The negated test chooses the same color pair as the second divider.
        line3.setBackgroundColor(ContextCompat.getColor(context, !PersonPre.getDark() ? R.color.annotation_line_light : R.color.line_4c_color));
        Tools.initSubColor(context, labelView);
        Tools.initTitleColor(context, cancelView);
        Tools.getFocusAndKeyborad(nameEdit);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text goes to the listener exactly as typed, possibly empty or with spaces,
                // so any checks belong in the listener; the listener must be non-null because it
                // is called without a check.
                String name = nameEdit.getText().toString();
                listener.onNameConfirmed(name);
                dismiss();
            }
        });
    }

    public interface ChangeNameListener {
        void onNameConfirmed(String name);
    }
}
