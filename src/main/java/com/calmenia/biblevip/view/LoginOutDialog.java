/*
 * Two-button confirmation dialog with a toggleable selection row. The constructor inflates the
 * layout, applies dark or light styling from PersonPre, and routes taps on the left and right
 * areas to onClick, which dismisses the dialog and forwards to the listener. Tapping the selection
 * row flips flag and the image's selected state; callers read the result through isFlag.
 */
package com.calmenia.biblevip.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.PersonPre;

/**
 * 实现功能  对话框 有取消和确定两个按钮
 */
public class LoginOutDialog extends Dialog implements View.OnClickListener {


    /**
     * When false, the right button calls onFinishClick but leaves the dialog open; the left button
     * always dismisses.
     */
    private boolean onClickDismiss = true;
    //左按钮
    private LinearLayout lin_left;
    //右按钮
    private LinearLayout lin_right;
    //左按钮文字+右按钮文字

    private TextView btn_cancel,btn_finish ;
    //内容
    private TextView tv_message;

    private DialogDoubleBtnClickListener clickListener;

    private LinearLayout layout_body;

    private View line;

    /**
     * Starts false for each new dialog and is never reset, so reusing one instance keeps the last
     * choice.
     */
    public boolean flag;

    public ImageView img_select;

    public LinearLayout  layout_select_all;
    public boolean isFlag() {
        return flag;
    }

    public LoginOutDialog(@NonNull Context context, DialogDoubleBtnClickListener clickListener) {
        super(context, R.style.Dialog);
        setContentView(R.layout.dialog_login_out_double);
        // Only outside taps are blocked; cancelability by the back key is not changed here.
        setCanceledOnTouchOutside(false);
        this.clickListener = clickListener;

        btn_cancel = findViewById(R.id.btn_cancel);
        btn_finish = findViewById(R.id.btn_finish);

        layout_body = findViewById(R.id.layout_body);
        // The theme is read once at construction, so a later dark or light switch does not restyle
        // an existing dialog.
        layout_body.setBackgroundResource(PersonPre.getDark() ? R.drawable.pray_back_dark : R.drawable.pray_back_light);

        img_select = findViewById(R.id.img_select);

        lin_left = findViewById(R.id.lin_left);
        lin_right = findViewById(R.id.lin_right);
        lin_left.setOnClickListener(this);
        lin_right.setOnClickListener(this);

        tv_message = findViewById(R.id.tv_message);
        tv_message.setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.text_666_color_dark : R.color.text_666_color_light));

        line = findViewById(R.id.line);

        layout_select_all = findViewById(R.id.layout_select_all);

        // flag is still false here, so the row always starts unselected.
        img_select.setSelected(flag);

        layout_select_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flag = !flag;
                img_select.setSelected(flag);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_left:
                // The dialog is dismissed before the callback runs; clickListener must be non-null
                // or this throws.
                dismiss();
                clickListener.onCancelClick();
                break;
            case R.id.lin_right:
                if (onClickDismiss)
                    dismiss();
                clickListener.onFinishClick();
                break;

        }

    }

    @Override
    public void show() {
        // Guards against showing a dialog that is already open.
        if (isShowing()) return;
        super.show();
    }

    public void setMessageStr(String s) {
        tv_message.setText(s);
    }

    public void setOnClickDismiss(boolean onClickDismiss) {
        this.onClickDismiss = onClickDismiss;
    }

    public interface DialogDoubleBtnClickListener {
        void onCancelClick();

        void onFinishClick();
    }
}
