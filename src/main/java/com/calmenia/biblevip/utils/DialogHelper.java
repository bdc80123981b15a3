/*
 * Builds and shows the app's dialogs from static methods: layout-based input dialogs with one or
 * two text fields, confirm/cancel message dialogs, titled dialogs, a three-button dialog, an image
 * dialog and list pickers. Most builders store the dialog they create in the single static field
 * alertDialog, and dismiss() and dialogIsShow() act only on that field, so only the most recently
 * stored dialog can be closed or queried through this class. The many showEasyDialog,
 * showConfirmDialog and showMoreDialog overloads fill in button labels from string resources and a
 * cancel listener that only closes the dialog, then forward to one fuller overload. Message
 * dialogs choose a dark style and button colors from PersonPre.getDark(), which is read again on
 * every call.
 */
package com.calmenia.biblevip.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.lzx.starrysky.utils.CommExtKt;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.bible.EasyListAdapter;
import com.calmenia.biblevip.bible.EasySelectListAdapter;
import com.calmenia.biblevip.fragment.weight.VideoSearchDialog;
import com.calmenia.biblevip.utils.inter.EditDoubleWordListener;
import com.calmenia.biblevip.utils.inter.EditWordListener;
import com.calmenia.biblevip.view.ClearableEditTextWithIcon;
import com.zhy.changeskin.SkinManager;

import java.util.List;

import org.xutils.x;

/**
 * 显示各种界面
 */
public class DialogHelper {
    // dialog对象
    private static AlertDialog alertDialog;

    /**
     * 弹窗是否已显示
     */
    public static boolean dialogIsShow() {
        // Null means no dialog is stored: none was built yet, or dismiss() cleared the field. A
        // stored dialog closed another way, such as the default cancel listeners calling
        // dialog.dismiss() directly, stays referenced, and isShowing() reports its state instead.
        if (alertDialog == null) {
            return false;
        }
        if (alertDialog.isShowing()) {
            return true;
        }
        return false;
    }

    /**
     * 关闭dialog
     */
    public static void dismiss() {
        // Any exception thrown while dismissing is swallowed. The finally block clears the field
        // in every case, so dialogIsShow() returns false until a builder stores a new dialog.
        try {
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        } catch (Exception e) {

        } finally {
            alertDialog = null;
        }
    }

    /**
     * 显示输入的弹窗
     */
    public static void showExchangeDialog(final Context context, String title, final EditWordListener editWordListener) {
        // Replaces the shared reference without closing a dialog that is already showing. The
        // button handlers below call the static dismiss(), which closes whatever dialog the field
        // holds at click time.
        alertDialog = new AlertDialog.Builder(context, R.style.pay_success_dialog).create();
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_exchange, null);
        SkinManager.getInstance().injectSkin(rootView);
        final EditText editText = rootView.findViewById(R.id.exchange_input);
        // With IME_ACTION_DONE the keyboard's action key reports that id, which the listener
        // matches. Any other action id returns false, so the editor's default handling still runs.
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard path both delivers the text and closes the dialog. An empty field
                // is still delivered rather than skipped.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    editWordListener.editInput(editText.getText().toString());
                    dismiss();
                    return true;
                }
                return false;
            }
        });
        rootView.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirm button only delivers the text and leaves the dialog open, so the
                // listener decides when to close it, for example by calling DialogHelper.dismiss()
                // after checking the word.
                editWordListener.editInput(editText.getText().toString());
            }
        });
        rootView.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // The close icon behaves like cancel: it closes the dialog without calling the listener.
        rootView.findViewById(R.id.close_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        TextView textView = rootView.findViewById(R.id.dialog_title);
        textView.setText(title);
        alertDialog.setView(rootView);
        alertDialog.show();
    }

    /**
     * Reuses VideoSearchDialog with the caller's listener. That dialog is not stored in the shared
     * field, so dismiss() and dialogIsShow() never see it.
     */
    public static void showBottomExchangeDialog(Activity activity, String title, EditWordListener editWordListener) {
        String hint = activity.getString(R.string.please_input_exchange_word);
        VideoSearchDialog videoSearchDialog = new VideoSearchDialog(activity, editWordListener);
        ClearableEditTextWithIcon editText = videoSearchDialog.getSearchEdit();
        editText.setHint(hint);
        // Caps the input at 20 characters. setFilters replaces any filters the view already had
        // rather than adding to them.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        videoSearchDialog.getTitleView().setText(title);
        videoSearchDialog.show();
        // The focus and keyboard request runs 200 ms after show() rather than immediately. new
        // Handler() binds to the calling thread's Looper, so this method must be called on a
        // thread that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Tools.getFocusAndKeyborad(editText);
            }
        }, 200);
    }

    /**
     * focus 0 opens the keyboard on the name field. maxLength1 is -1, so the name has no length
     * limit, while the link is capped at 15 characters. Both fields start empty.
     */
    public static void showAddEngine(final Context context, final EditDoubleWordListener editWordListener) {
        showDoubleEditDialog(context, context.getString(R.string.please_input_search_engine_name), context.getString(R.string.please_input_engine_link),
                context.getString(R.string.add_search_engine), editWordListener,
                0, "", "", -1, 15);
    }

    /**
     * When isImg is true, the hints and title use the ..._link strings and the first field is
     * prefilled with R.string.link. When it is false, they use the ..._img strings and
     * R.string.img. focus 1 puts the keyboard on the second field, and -1 for both lengths adds no
     * filters.
     */
    public static void showMarkdownDialog(final Context context, boolean isImg, final EditDoubleWordListener editWordListener) {
        showDoubleEditDialog(context, context.getString(isImg ? R.string.please_input_markdown_link_name : R.string.please_input_markdown_img_name), context.getString(isImg ? R.string.please_input_markdown_link : R.string.please_input_markdown_img)
                , context.getString(isImg ? R.string.add_markdown_link : R.string.add_markdown_img), editWordListener,
                1, context.getString(isImg ? R.string.link : R.string.img), "", -1, -1);
    }

    /**
     * hint1, edit1 and maxLength1 configure the first field, and hint2, edit2 and maxLength2
     * configure the second. focus 0 targets the first field for the keyboard, and any other value
     * targets the second.
     */
    public static void showDoubleEditDialog(final Context context, String hint1, String hint2, String title, final EditDoubleWordListener editWordListener,
                                            int focus, String edit1, String edit2, int maxLength1, int maxLength2) {
        alertDialog = new AlertDialog.Builder(context, R.style.pay_success_dialog).create();
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_add_markdown, null);
        TextView textView = rootView.findViewById(R.id.dialog_title);
        final EditText editText = rootView.findViewById(R.id.first_edit);
        final EditText markdownLink = rootView.findViewById(R.id.second_edit);
        editText.setHint(hint1);
        editText.setText(edit1);
        markdownLink.setHint(hint2);
        markdownLink.setText(edit2);
        // A limit of 0 or below adds no filter, which is how callers pass -1 for no limit. For
        // example, maxLength2 of 15 keeps at most 15 characters in the second field.
        if (maxLength1 > 0) {
            editText.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(maxLength1)
            });
        }
        if (maxLength2 > 0) {
            markdownLink.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(maxLength2)
            });
        }
        textView.setText(title);
        rootView.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both texts are read at click time and delivered together. The dialog stays open,
                // and only cancel closes it through the static dismiss().
                editWordListener.editInput(editText.getText().toString(), markdownLink.getText().toString());
            }
        });
        rootView.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        alertDialog.setView(rootView);
        alertDialog.show();
        // The second field takes focus right after show(), whatever focus is. The task posted
        // below then opens the keyboard on the field that focus selects, 100 ms later.
        markdownLink.requestFocus();
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (focus == 0) {
                    InputMethodUtils.show(context, editText);
                } else {
                    InputMethodUtils.show(context, markdownLink);
                }
            }
        }, 100);
    }

    /**
     * Uses R.string.confirm and R.string.cancel as labels. The cancel listener closes the dialog
     * directly, so the shared field keeps pointing at the closed dialog.
     */
    public static void showEasyDialog(Context context, String message,
                                      DialogInterface.OnClickListener confirmListener) {
        showEasyDialog(context, message, context.getString(R.string.confirm), context.getString(R.string.cancel), confirmListener, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Same default labels, but the caller supplies both listeners, so the cancel button closes the
     * dialog only if cancelListener does so.
     */
    public static void showEasyDialog(Context context, String message,
                                      DialogInterface.OnClickListener confirmListener,
                                      DialogInterface.OnClickListener cancelListener) {
        showEasyDialog(context, message, context.getString(R.string.confirm), context.getString(R.string.cancel), confirmListener, cancelListener);
    }

    /**
     * Custom confirm label, default cancel label, and a cancel listener that only closes the
     * dialog.
     */
    public static void showEasyDialog(Context context, String message,
                                      String confirm,
                                      DialogInterface.OnClickListener confirmListener) {
        showEasyDialog(context, message, confirm, context.getString(R.string.cancel), confirmListener, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Both labels are custom. The cancel listener only closes the dialog, without calling back the
     * caller.
     */
    public static void showEasyDialog(Context context, String message,
                                      String confirm,
                                      String cancel,
                                      DialogInterface.OnClickListener confirmListener) {
        showEasyDialog(context, message, confirm, cancel, confirmListener, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Forwards all six arguments unchanged. It therefore also closes a showing stored dialog first
     * and lets a touch outside cancel the new one.
     */
    public static void showDialog(Context context, String message,
                                  String confirm,
                                  String cancel,
                                  DialogInterface.OnClickListener confirmListener,
                                  DialogInterface.OnClickListener cancelListener) {
        showEasyDialog(context, message, confirm, cancel, confirmListener, cancelListener);
    }

    /**
     * One-button dialog labeled R.string.confirm whose button only closes it.
     */
    public static void showConfirmDialog(Context context, String message) {
        showConfirmDialog(context, message, context.getString(R.string.confirm));
    }

    /**
     * One-button dialog labeled R.string.confirm with a caller-supplied listener.
     */
    public static void showConfirmDialog(Context context, String message,
                                         DialogInterface.OnClickListener listener) {
        showConfirmDialog(context, message, context.getString(R.string.confirm), listener);
    }

    /**
     * The styled message reaches the CharSequence overload through overload resolution, so its
     * spans are kept in the dialog text.
     */
    public static void showEasyDialog(final Context context, SpannableStringBuilder message,
                                      DialogInterface.OnClickListener confirmListener) {
        showEasyDialog(context, message, context.getString(R.string.confirm), context.getString(R.string.cancel), confirmListener, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * keepAlive is passed as true, so with this overload a touch outside the dialog cancels it.
     */
    public static void showEasyDialog(final Context context, CharSequence message,
                                      String confirm,
                                      String cancel,
                                      DialogInterface.OnClickListener confirmListener,
                                      DialogInterface.OnClickListener cancelListener) {
        showEasyDialog(context, message, confirm, cancel, confirmListener, cancelListener, true);
    }


    /**
     * Three-button dialog with default confirm and cancel labels. The cancel listener only closes
     * the dialog, while neutral gets the caller's label and listener.
     */
    public static void showMoreDialog(Context context, String message,
                                      String neutral,
                                      DialogInterface.OnClickListener confirmListener,
                                      DialogInterface.OnClickListener neutralListener) {
        showMoreDialog(context, message, context.getString(R.string.confirm), context.getString(R.string.cancel), neutral, confirmListener,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, neutralListener);
    }

    /**
     * One-button dialog whose button only closes it, under a custom label.
     */
    public static void showConfirmDialog(Context context, String message,
                                         String confirm) {
        showConfirmDialog(context, message, confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * One positive button with the given label and listener. A touch outside does not cancel this
     * dialog, and unlike the 7-argument showEasyDialog, a dialog already showing is not closed
     * first.
     */
    public static void showConfirmDialog(Context context, String message,
                                         String confirm,
                                         DialogInterface.OnClickListener listener) {
        if (PersonPre.getDark()) {
            alertDialog = new AlertDialog.Builder(context, R.style.default_dark_dialog).create();
        } else {
            alertDialog = new AlertDialog.Builder(context).create();
        }
        alertDialog.setMessage(message);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, confirm, listener);
        alertDialog.show();
        // Read after show() because AlertDialog creates its button views while showing. The color
        // is white in dark mode and plan_confirm_dark otherwise.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(PersonPre.getDark() ? R.color.white : R.color.plan_confirm_dark));
    }

    /**
     * Uses the default theme whatever the dark setting is and adds no buttons. The message is its
     * only content, and it is stored in the shared field.
     */
    public static void showOnlyText(Context context, String message) {
        alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setMessage(message);
        alertDialog.show();
    }

    /**
     * The default-label overload that also forwards keepAlive, which decides whether a touch
     * outside cancels the dialog.
     */
    public static void showEasyDialog(Context context, String message, boolean keepAlive,
                                      DialogInterface.OnClickListener confirmListener) {
        showEasyDialog(context, message, context.getString(R.string.confirm), context.getString(R.string.cancel), confirmListener, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, keepAlive);
    }

    /**
     * The only builder that closes a showing stored dialog before making a new one, so repeated
     * calls replace the dialog instead of stacking them. keepAlive goes straight to
     * setCanceledOnTouchOutside: true lets a touch outside cancel, false blocks it.
     */
    public static void showEasyDialog(final Context context, CharSequence message,
                                      String confirm,
                                      String cancel,
                                      DialogInterface.OnClickListener confirmListener,
                                      DialogInterface.OnClickListener cancelListener, boolean keepAlive) {
        if (alertDialog != null && alertDialog.isShowing()) {
            dismiss();
        }
        if (PersonPre.getDark()) {
            alertDialog = new AlertDialog.Builder(context, R.style.default_dark_dialog).create();
        } else {
            alertDialog = new AlertDialog.Builder(context).create();
        }
        alertDialog.setMessage(message);
        alertDialog.setCanceledOnTouchOutside(keepAlive);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, confirm, confirmListener);
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, cancel, cancelListener);
        // When the availability check fails, the dialog is still built and stored but never shown.
        // dialogIsShow() then returns false even though alertDialog is not null.
        if (CommExtKt.isActivityAvailable(context)) alertDialog.show();
        // Buttons are looked up only after the show step, because AlertDialog builds its button
        // views while showing. When CommExtKt.isActivityAvailable(context) is false, show() is
        // skipped, so the buttons may be null; the checks below cover that case.
        Button confirmButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (confirmButton != null) {
            confirmButton.setTextColor(context.getResources().getColor(PersonPre.getDark() ? R.color.white : R.color.plan_confirm_dark));
        }
        Button cancelButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (cancelButton != null) {
            cancelButton.setTextColor(context.getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
        }
    }

    /**
     * Titled two-button dialog. After show(), cancel text is gray for the current theme and
     * confirm text is white or plan_confirm_dark.
     */
    public static void showTitleDialog(Context context, String title, String message, String confirm,
                                       String cancel,
                                       DialogInterface.OnClickListener confirmListener,
                                       DialogInterface.OnClickListener cancelListener) {
        if (PersonPre.getDark()) {
            alertDialog = new AlertDialog.Builder(context, R.style.default_dark_dialog).create();
        } else {
            alertDialog = new AlertDialog.Builder(context).create();
        }
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, confirm, confirmListener);
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, cancel, cancelListener);
        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(PersonPre.getDark() ? R.color.white : R.color.plan_confirm_dark));
    }

    /**
     * Titled dialog that sets only a positive button. Outside-touch behavior is left as the
     * dialog's default.
     */
    public static void showTitleDialog(Context context, String title, String message,
                                       String confirm,
                                       DialogInterface.OnClickListener confirmListener) {
        if (PersonPre.getDark()) {
            alertDialog = new AlertDialog.Builder(context, R.style.default_dark_dialog).create();
        } else {
            alertDialog = new AlertDialog.Builder(context).create();
        }
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, confirm, confirmListener);
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(PersonPre.getDark() ? R.color.white : R.color.plan_confirm_dark));
    }

    /**
     * Same as the 7-argument titled dialog, except that keepAlive, applied before show(), decides
     * whether a touch outside cancels it.
     */
    public static void showTitleDialog(Context context, String title, String message, String confirm,
                                       String cancel,
                                       DialogInterface.OnClickListener confirmListener,
                                       DialogInterface.OnClickListener cancelListener, boolean keepAlive) {
        if (PersonPre.getDark()) {
            alertDialog = new AlertDialog.Builder(context, R.style.default_dark_dialog).create();
        } else {
            alertDialog = new AlertDialog.Builder(context).create();
        }
        alertDialog.setCanceledOnTouchOutside(keepAlive);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, confirm, confirmListener);
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, cancel, cancelListener);
        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(PersonPre.getDark() ? R.color.white : R.color.plan_confirm_dark));
    }

    /**
     * The image at url is loaded through GlideHelper into the layout's ImageView. Tapping the
     * image calls the static dismiss(), and the dialog uses the default theme whatever the dark
     * setting is.
     */
    public static void showPicDialog(Context context, String url) {
        alertDialog = new AlertDialog.Builder(context).create();
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_img, null);
        ImageView backGroundImg = rootView.findViewById(R.id.dialog_img);
        GlideHelper.showTalkImg(context, url, backGroundImg);
        backGroundImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        alertDialog.setView(rootView);
        alertDialog.show();
    }

    /**
     * The dialog is not stored in the shared field. clickListener receives the tapped row's
     * position, which indexes list directly, and AlertDialog closes a plain adapter list after an
     * item click.
     */
    public static void showListDialog(Context context, List<String> list, DialogInterface.OnClickListener clickListener) {
        AlertDialog.Builder selectDialog = new AlertDialog.Builder(context);
        BaseListAdapter<String> easyAdapter = new EasyListAdapter(context);
        easyAdapter.setList(list);
        selectDialog.setAdapter(easyAdapter, clickListener);
        selectDialog.create().show();
    }

    /**
     * Like showListDialog, which receives the position of the tapped row in list.
     */
    public static void showListSelectDialog(Context context, List<String> list, String selectedItem, DialogInterface.OnClickListener clickListener) {
        AlertDialog.Builder selectDialog = new AlertDialog.Builder(context);
        // selectedItem is handed to the adapter along with the list; the dialog is, like showListDialog,
        // not stored in the shared field.
        BaseListAdapter<String> easyAdapter = new EasySelectListAdapter(context, selectedItem);
        easyAdapter.setList(list);
        selectDialog.setAdapter(easyAdapter, clickListener);
        selectDialog.create().show();
    }

    /**
     * Picks default colors from the dark setting. Confirm is white or plan_confirm_dark, and
     * neutral and cancel share the gray for the current theme.
     */
    public static void showMoreDialog(Context context, String message, String confirm,
                                      String cancel, String neutral,
                                      DialogInterface.OnClickListener confirmListener,
                                      DialogInterface.OnClickListener cancelListener,
                                      DialogInterface.OnClickListener neutralListener) {
        showMoreDialog(context, message, confirm, cancel, neutral, confirmListener, cancelListener, neutralListener, PersonPre.getDark() ? R.color.white : R.color.plan_confirm_dark, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light);
    }

    /**
     * @param neutral        中性按钮显示的文字
     */
    public static void showMoreDialog(Context context, String message,
                                      String confirm,
                                      String cancel,
                                      String neutral,
                                      DialogInterface.OnClickListener confirmListener,
                                      DialogInterface.OnClickListener cancelListener,
                                      DialogInterface.OnClickListener neutralListener,
                                      int confirmColor, int neutralColor, int cancelColor) {
        // Three-button dialog with caller-chosen colors. A touch outside is left at the dialog's
        // default, and a showing stored dialog is not closed first.
        if (PersonPre.getDark()) {
            alertDialog = new AlertDialog.Builder(context, R.style.default_dark_dialog).create();
        } else {
            alertDialog = new AlertDialog.Builder(context).create();
        }
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, confirm, confirmListener);
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, cancel, cancelListener);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, neutral, neutralListener);
        alertDialog.show();
        // The color arguments are color resource ids resolved through ContextCompat.getColor, not
        // ARGB values. The buttons exist only after show(), which is why coloring follows it.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, confirmColor));
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, cancelColor));
        alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(ContextCompat.getColor(context, neutralColor));
    }
}
