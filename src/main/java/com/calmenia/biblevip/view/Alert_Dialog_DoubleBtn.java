/*
 * Shows a two-button confirmation dialog whose colors follow PersonPre.getDark(). The constructor
 * inflates the layout, colors the title, message and buttons, and sends clicks on the left and
 * right containers to onClick, which forwards them to the listener. The cancel side always
 * dismisses first. The confirm side dismisses only while onClickDismiss is true, so callers can
 * keep the dialog open. Title and message are set after construction.
 */
package com.calmenia.biblevip.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.PersonPre;

public class Alert_Dialog_DoubleBtn extends Dialog implements View.OnClickListener {
    private DialogDoubleBtnClickListener clickListener;
    private TextView btn_cancel, btn_finish, tv_title, tv_message;
    private LinearLayout layout_body, lin_left, lin_right;
    private View line;
    private boolean onClickDismiss=true;


    /**
     * Touching outside does not cancel the dialog. The listener is not null-checked but is called
     * on every button click, so it must be non-null.
     */
    public Alert_Dialog_DoubleBtn(Context context,
                                  DialogDoubleBtnClickListener clickListener, String cancelStr, String finishStr) {
        super(context, R.style.Dialog);
        setContentView(R.layout.dialog_prompt_double);
        setCanceledOnTouchOutside(false);
        this.clickListener = clickListener;
        btn_cancel = findViewById(R.id.btn_cancel);
        btn_finish = findViewById(R.id.btn_finish);
        layout_body = findViewById(R.id.layout_body);
        layout_body.setBackgroundResource( PersonPre.getDark() ? R.drawable.pray_back_dark : R.drawable.pray_back_light);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setTextColor(ContextCompat.getColor(context,PersonPre.getDark() ? R.color.text_333_color_dark : R.color.text_333_color_light));
        btn_cancel.setText(cancelStr);
        btn_cancel.setTextColor(ContextCompat.getColor(context,PersonPre.getDark() ? R.color.text_666_color_dark : R.color.text_666_color_light));

        btn_finish.setText(finishStr);
        btn_finish.setTextColor(ContextCompat.getColor(context,PersonPre.getDark() ? R.color.select_dark : R.color.select_light));
        lin_left = findViewById(R.id.lin_left);
        lin_right = findViewById(R.id.lin_right);
        // Clicks are handled on the LinearLayout containers, not the text views, so the whole
        // button area responds.
        lin_left.setOnClickListener(this);
        lin_right.setOnClickListener(this);

        tv_message = findViewById(R.id.tv_message);
        tv_message.setTextColor(ContextCompat.getColor(context,!PersonPre.getDark() ?  R.color.text_666_color_light:R.color.text_666_color_dark));
        line = findViewById(R.id.line);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lin_left:
                // Dismissing before the callback means the listener sees the dialog already closed
                // and can call show again.
                dismiss();
                clickListener.onCancelClick();
                break;
            case R.id.lin_right:
                // After setOnClickDismiss(false) the dialog stays open on confirm, and the
                // listener must close it.
                if(onClickDismiss) {
                    dismiss();
                }
                clickListener.onFinishClick();
                break;
            default:
                break;
        }

    }

    public void setMessageStr(String messageStr) {
        tv_message.setText(messageStr);
    }

    public void setOnClickDismiss(boolean onClickDismiss) {
        this.onClickDismiss = onClickDismiss;
    }

    public void setTitleStr(String titleStr) {
        tv_title.setText(titleStr);
    }

    public interface DialogDoubleBtnClickListener {
        public void onFinishClick();
        public void onCancelClick();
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
