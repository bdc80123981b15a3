/*
 * Shows a bottom sheet with four equal share targets in a row and a cancel line below, coloured
 * for the dark or light theme read from PersonPre.getDark at construction. The constructor builds
 * the views in code; addTarget makes each target and wires its click to dismiss the dialog and
 * then pass the target's index to OnShareClick. Finally the window is made transparent, pinned to
 * the bottom and stretched to full width.
 */
package com.calmenia.biblevip.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.PersonPre;

import org.xutils.common.util.DensityUtil;

/**
 * Bottom sheet of share targets. A tap closes it and reports the target: 0 WeChat, 1 WeChat
 * Moments, 2 QQ, 3 copy the link.
 */
public class ShareBottomDialog extends Dialog {

    /**
     * Receives the index of the tapped target, 0 to 3 in the order the targets are added.
     */
    public interface OnShareClick {
        void share(int i);
    }

    private final OnShareClick onShareClick;
    private final TextView share_copy;

    public ShareBottomDialog(Context context, OnShareClick onShareClick) {
        super(context);
        this.onShareClick = onShareClick;
        // Must run before setContentView, as Android rejects window features requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        boolean dark = PersonPre.getDark();
        int textColor = ContextCompat.getColor(context, dark ? R.color.main_text_dark : R.color.main_text_light);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(dark ? Color.rgb(0x22, 0x22, 0x22) : Color.WHITE);
        LinearLayout targets = new LinearLayout(context);
        targets.setOrientation(LinearLayout.HORIZONTAL);
        int padding = DensityUtil.dip2px(15);
        targets.setPadding(0, padding, 0, padding);
        root.addView(targets, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        addTarget(targets, context.getString(R.string.we_chat), dark ? R.mipmap.mine_share_weixin_dark : R.mipmap.mine_share_weixin_light, 0, textColor);
        // The second target reuses the first one's icon; only its label and index differ.
        addTarget(targets, "Moments", dark ? R.mipmap.mine_share_weixin_dark : R.mipmap.mine_share_weixin_light, 1, textColor);
        addTarget(targets, "QQ", dark ? R.mipmap.mine_share_qq_dark : R.mipmap.mine_share_qq_light, 2, textColor);
        // The copy target's icon is the same in both themes; its view is kept so getShare_copy can
        // return it.
        share_copy = addTarget(targets, context.getString(R.string.copy_website), R.drawable.copy_website, 3, textColor);

        TextView cancel = new TextView(context);
        cancel.setText(R.string.cancel);
        cancel.setTextColor(textColor);
        cancel.setGravity(Gravity.CENTER);
        cancel.setPadding(0, padding, 0, padding);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        Window window = getWindow();
        if (window != null) {
            // A transparent window background leaves only the root's colour visible, and the
            // MATCH_PARENT width lets the sheet span the screen instead of the dialog's default
            // width.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private TextView addTarget(LinearLayout targets, String name, int icon, final int index, int textColor) {
        TextView target = new TextView(getContext());
        target.setText(name);
        target.setTextColor(textColor);
        target.setGravity(Gravity.CENTER);
        target.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
        target.setCompoundDrawablePadding(DensityUtil.dip2px(5));
        target.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback, so a callback that opens another
                // screen or dialog starts with this one already closing.
                dismiss();
                if (onShareClick != null) {
                    onShareClick.share(index);
                }
            }
        });
        // Zero width with weight 1 splits the row evenly, so each of the four targets gets a
        // quarter of it.
        targets.addView(target, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return target;
    }

    /** The copy-link target, which callers may hide. */
    public TextView getShare_copy() {
        return share_copy;
    }
}
