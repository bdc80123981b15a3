/*
 * Shows a one-button notice dialog that reuses the two-button layout with the left button and
 * divider hidden. Colors follow PersonPre.getDark(). Button label, title and message are set after
 * construction. A click on the right area dismisses the dialog and then calls onFinishClick if
 * clickListener is not null.
 */
package com.calmenia.biblevip.view;

import android.app.Dialog;
import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.PersonPre;

public class Alert_Dialog_SingleBtn extends Dialog implements View.OnClickListener {
    private DialogSingleBtnClickListener clickListener;
    private TextView btn_cancel, btn_finish, tv_title, tv_message;
    private LinearLayout layout_body, lin_left, lin_right;
    private View line,line_bottom;

    public Alert_Dialog_SingleBtn(Context context) {
        super(context, R.style.Dialog);
        setContentView(R.layout.dialog_prompt_double);
        setCanceledOnTouchOutside(false);
        btn_cancel = findViewById(R.id.btn_cancel);
        btn_finish = findViewById(R.id.btn_finish);
        layout_body = findViewById(R.id.layout_body);
        layout_body.setBackgroundResource(PersonPre.getDark() ? R.drawable.pray_back_dark : R.drawable.pray_back_light);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.text_333_color_dark : R.color.text_333_color_light));
        lin_left = findViewById(R.id.lin_left);
        lin_right = findViewById(R.id.lin_right);
        lin_left.setOnClickListener(this);
        // Hiding the left container, and the divider below it, turns the two-button layout into a
        // single button.
        lin_left.setVisibility(View.GONE);
        lin_right.setOnClickListener(this);

        tv_message = findViewById(R.id.tv_message);
        tv_message.setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.text_666_color_dark : R.color.text_666_color_light));
        line = findViewById(R.id.line);
        line.setVisibility(View.GONE);
        line_bottom = findViewById(R.id.line_bottom);
        // The bottom divider is colored here by theme; the two-button dialog does not color it.
        line_bottom.setBackgroundColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.line_e_color_dark : R.color.line_e_color_light));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.lin_right) {
            dismiss();
            // With a null listener the click still dismisses the dialog.
            if (clickListener != null) {
                clickListener.onFinishClick();
            }
        }

    }

    /**
     * Both the label and its theme color are applied here, not in the constructor.
     */
    public void setBtnStr(String btnStr) {
        btn_finish.setText(btnStr);
        btn_finish.setTextColor(ContextCompat.getColor(getContext(), PersonPre.getDark() ? R.color.select_dark : R.color.select_light));
    }

    public void setMessageStr(CharSequence messageStr) {
        tv_message.setText(messageStr);
        // LinkMovementMethod makes link spans in the given CharSequence respond to taps.
        tv_message.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setTitleStr(String titleStr) {
        tv_title.setText(titleStr);
    }

    public interface DialogSingleBtnClickListener {
        public void onFinishClick();
    }

    @Override
    public void show() {
        // Calling show while the dialog is already visible returns early, so repeated calls do not
        // show it twice.
        if (isShowing()) {
            return;
        }
        super.show();
    }
}
