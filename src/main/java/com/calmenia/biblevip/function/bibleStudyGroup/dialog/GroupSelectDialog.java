/*
 * Bottom-sheet search dialog with a search field, a location row and cancel and confirm buttons.
 * Confirm passes only the search text to the listener and closes, but does nothing when both the
 * search text and the location label are empty. Tapping the location row reports the shown
 * location and leaves the dialog open. Callers set the location label through getLocationView.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.view.ClearableEditTextWithIcon;
import com.zhy.changeskin.SkinManager;

public class GroupSelectDialog extends Dialog {
    public Context context;
    public GroupSelectClickListener listener;
    public ClearableEditTextWithIcon searchEdit;
    public TextView locationView;

    public GroupSelectDialog(@NonNull Context context, GroupSelectClickListener listener) {
        super(context, R.style.BottomSheetDialog);
        this.context = context;
        this.listener = listener;
        // 初始化view
        initView();
        // 设置宽度为屏宽, 靠近屏幕底部。
        final Window window = getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
    }

    public final void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.pop_bible_study_group_select, null);
        setContentView(view);
        SkinManager.getInstance().injectSkin(view);
        searchEdit = findViewById(R.id.search_edit);
        // The search and clear icons are picked for dark or light mode once, at build time.
        searchEdit.setIconResource(PersonPre.getDark() ? R.drawable.home_search_default_dark : R.drawable.home_search_default_light);
        searchEdit.setDeleteImage(PersonPre.getDark() ? R.drawable.home_delete_dark : R.drawable.home_delete_light);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done closes the dialog without calling onConfirm; returning false leaves the
                // action unconsumed.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    dismiss();
                }
                return false;
            }
        });

        TextView confirmButton = findViewById(R.id.confirm_button);
        // The selected state is set once here and is not changed by this class.
        confirmButton.setSelected(true);
        locationView = findViewById(R.id.location_show);
        findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Looks up the same confirm view again to attach its handler.
        findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String location = locationView.getText().toString();
                String content = searchEdit.getText().toString();
                // A non-empty location alone lets confirm go on, even though only the search text,
                // which may be empty, reaches onConfirm.
                if (TextUtils.isEmpty(content) && TextUtils.isEmpty(location)) {
                    return;
                }
                listener.onConfirm(content);
                dismiss();
            }
        });

        LinearLayout layoutLocation = findViewById(R.id.layout_location);
        layoutLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String locationName = locationView.getText().toString();
                // The mainland China label is passed on as an empty string; any other label is
                // passed as shown.
                if (locationName.equals("中国大陆")) {
                    locationName = "";
                }
                listener.onLocationClick(locationName);
            }
        });
    }

    /**
     * Exposes the label so callers can fill in or read the location text.
     */
    public TextView getLocationView() {
        return locationView;
    }

    @Override
    public void show() {
        // Adds nothing beyond Dialog.show.
        super.show();
    }


    public interface GroupSelectClickListener {
        void onConfirm(String content);

        /**
         * Called on each tap of the location row.
         */
        void onLocationClick(String location);
    }
}
