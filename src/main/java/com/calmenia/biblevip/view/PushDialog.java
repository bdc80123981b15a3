/*
 * Builds an alert dialog in its constructor: the positive button sends the user to system settings
 * for this app, and the negative button only dismisses. On API 26 and above the intent opens the
 * app's notification settings page; below that it opens the general app details page, since the
 * notification settings action was added in API 26.
 */
package com.calmenia.biblevip.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.calmenia.biblevip.R;

/**
 * Asks the user to allow notifications; "set" opens the app's notification settings.
 */
public class PushDialog extends AlertDialog {

    public PushDialog(final Context context) {
        super(context);
        setTitle(R.string.notice);
        setMessage(context.getString(R.string.open_to_setting_change));
        setButton(BUTTON_POSITIVE, context.getString(R.string.set), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    // The notification settings page finds the app by this package-name extra.
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                } else {
                    // Older versions open the app details page, addressed by a package: URI built
                    // from the package name.
                    intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", context.getPackageName(), null));
                }
                // Required because the dialog holds a plain Context, and starting an activity from
                // a context that is not an Activity needs a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
    }
}
