/*
 * A ProgressDialog that both constructors set up through configure: back press and touches outside
 * cannot cancel it, and it shows the loading text with the R.drawable.pa indeterminate drawable.
 */
package com.calmenia.biblevip.http;

import android.app.ProgressDialog;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;

public class DialogLoading extends ProgressDialog {
    public DialogLoading(@NonNull Context context, int theme) {
        super(context, theme);
        configure();
    }

    public final void configure() {
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setIndeterminateDrawable(ContextCompat.getDrawable(getContext(), R.drawable.pa));
        setMessage(getContext().getText(R.string.loading));
    }

    public DialogLoading(@NonNull Context context) {
        super(context);
        configure();
    }
}
