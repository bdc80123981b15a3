/*
 * Lets the user pick the app language from a list, either as a step of the first-run flow or from
 * settings. launch passes a boolean extra that initWidget reads into startMode, which decides the
 * button label, whether the back view is shown, and where next_step leads. The list click handler
 * and the adapter share selectedLanguage: the handler changes it and calls notifyDataSetChanged,
 * so getView moves the tick to the new row. A choice stays in memory until next_step, or the save
 * button of the back dialog, stores it with PersonPre.saveSystemLanguage and applies it with
 * LanguageUtil.changeAppLanguage.
 */
package com.calmenia.biblevip.start;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.utils.AppManager;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.language.LanguageType;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.ZBCache;

import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_start_language)
public class StartLanguageChooseActivity extends BaseBibleActivity {
    @ViewInject(R.id.language_list)
    private ListView languageList;

    @ViewInject(R.id.top_image)
    private ImageView topImage;

    @ViewInject(R.id.activity_back)
    private ImageView backView;
    @ViewInject(R.id.next_step)
    private TextView nextTextView;

    @ViewInject(R.id.card_back)
    private CardView cardBack;

    private StartLanguageAdapter adapter;
    /**
     * Key for the boolean extra written by launch and read in initWidget; both must use this same
     * field.
     */
    private static String startExtraKey = "extraStart";
    /**
     * Code of the language currently ticked in the list. It starts at the saved language, and the
     * back handler compares it with the saved value to detect an unsaved change.
     */
    private int selectedLanguage;

    /**
     * True when opened from the first-run flow. In that mode the back view is not made visible,
     * and next_step goes to FirstPrivateActivity or StartBibleDownActivity instead of
     * MainActivity.
     */
    private boolean startMode = false;

    private long stepTimeEach = 1500;

    /**
     * Passing true for isStart opens first-run mode; false opens settings mode.
     */
    public static void launch(Context context, boolean isStart) {
        Intent intent = new Intent(context, StartLanguageChooseActivity.class);
        intent.putExtra(startExtraKey, isStart);
        context.startActivity(intent);
    }

    @Event(value = {R.id.activity_back, R.id.next_step})
    private void onClick(View view) {
        Log.d("com.biblevip.tag", "onClick: Next " + view.getId());
        // If the ticked language equals the saved one, nothing has changed and the screen just
        // closes. Otherwise a dialog offers either to save and go to the main screen or to quit
        // without saving.
        if (view.getId() == R.id.activity_back) {
            Log.e("com.biblevip.tag", "onClick: " + PersonPre.getSystemLanguage() + "--->" + selectedLanguage);
            if (PersonPre.getSystemLanguage() == selectedLanguage) {
                finish();
            } else {
                DialogHelper.showEasyDialog(this, getString(R.string.are_you_sure_save_before_quit),
                        getString(R.string.save_and_quit), getString(R.string.quit), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The language is applied and saved before openMainScreen, which
                                // reads the saved value back to build its analytics event.
                                LanguageUtil.changeAppLanguage(StartLanguageChooseActivity.this, selectedLanguage);
                                PersonPre.saveSystemLanguage(selectedLanguage);
                                openMainScreen();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
            }

        } else if (view.getId() == R.id.next_step) {
            // Both branches save and apply the language; they differ only in which screen comes
            // next.
            final int localeCode = selectedLanguage;
            if (startMode) {
                PersonPre.saveSystemLanguage(localeCode);
                LanguageUtil.changeAppLanguage(StartLanguageChooseActivity.this, localeCode);
                // Simplified or traditional Chinese goes to FirstPrivateActivity, and every other
                // language goes straight to StartBibleDownActivity.
                if (localeCode == LanguageType.CHINESE.getCode() || localeCode == LanguageType.CHINESE_TRADITIONAL.getCode()) {
                    startActivityClass(FirstPrivateActivity.class);
                } else {
                    startActivityClass(StartBibleDownActivity.class);
                }
            } else {
                PersonPre.saveSystemLanguage(localeCode);
                LanguageUtil.changeAppLanguage(StartLanguageChooseActivity.this, localeCode);
                openMainScreen();
            }
            // Only the next_step path sets this flag. Saving through the back dialog does not set
            // it.
            PersonPre.saveLanguageChage(true);
        }

    }

    private void openMainScreen() {
        try {
            // Closes an existing MainActivity so that a new one is started. If the lookup or
            // finish throws, the stack trace is printed and the flow carries on.
            AppManager.getAppManager().getGoalActivity(MainActivity.class).finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
        int systemLanguage = PersonPre.getSystemLanguage();
        // A saved value of -1 is mapped to 0 before the name is looked up. That name is sent as
        // the "style" parameter of event_me_set_language.
        String localeCode = LanguageUtil.getLanguageName(StartLanguageChooseActivity.this, systemLanguage == -1 ? 0 : systemLanguage);
        FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
        firebaseUtils.getBundle().putString("style", localeCode);
        firebaseUtils.doLogEvent("event_me_set_language");
        startActivityClass(MainActivity.class);
    }

    /**
     * Falls back to the CHINESE code if reading the saved language throws.
     */
    private int getSystemLanguage() {
        try {
            return PersonPre.getSystemLanguage();
        } catch (Exception e) {
            return LanguageType.CHINESE.getCode();
        }
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        cardBack.setCardBackgroundColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.main_text_light : R.color.white));
        // A missing extra reads as false, which means settings mode.
        startMode = getIntent().getBooleanExtra(startExtraKey, false);
        if (!startMode) {
            backView.setVisibility(View.VISIBLE);
            nextTextView.setText(getString(R.string.complete));
        } else {
            nextTextView.setText(getString(R.string.next_step));
        }
        languageList.setDivider(ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light));
        languageList.setDividerHeight(DensityUtil.dip2px(0.6f));
        // Passes the saved code through LanguageUtil.getType and back to a code, so the initial
        // tick matches one of the types shown in the list.
        selectedLanguage = LanguageUtil.getType(getSystemLanguage()).getCode();
        adapter = new StartLanguageAdapter();
        languageList.setAdapter(adapter);
        // Adapter items are display titles. Both the click handler and getView turn each title
        // back into a LanguageType with LanguageUtil.getType.
        List<String> titles = LanguageUtil.getTitles(this);
        adapter.setList(titles);

        languageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LanguageType languageType = LanguageUtil.getType(adapter.getItem(position));
                selectedLanguage = languageType.getCode();
                Log.d("com.biblevip.tag", "localeCode: " + languageType);
                // In first-run mode the button text is replaced with a literal for the tapped
                // language. Types not listed here keep the current label.
                if (startMode) {
                    if (languageType == LanguageType.CHINESE || languageType == LanguageType.CHINESE_TRADITIONAL) {
                        nextTextView.setText("下一步");
                    }
                    if (languageType == LanguageType.ENGLISH) {
                        nextTextView.setText("Next");
                    }
                    if (languageType == LanguageType.BURMESE) {
                        nextTextView.setText("\u1014\u1031\u102c\u1000\u103a\u1010\u1006\u1004\u1037\u103a");
                    }
                    if (languageType == LanguageType.THAI) {
                        nextTextView.setText("ดำเนินต่อ");
                    }
                }
                // Redraws the rows so getView moves the tick to the new selection.
                adapter.notifyDataSetChanged();
            }
        });
        Glide.with(this)
                .load(PersonPre.getDark() ? R.drawable.language_choose_map_dark : R.drawable.language_choose_map_light)
                .into(topImage);
    }

    /**
     * Row adapter for the language titles; it reads the enclosing activity's selectedLanguage to
     * decide which row is ticked.
     */
    public class StartLanguageAdapter extends BaseListAdapter<String> {
        public LayoutInflater inflater;

        public StartLanguageAdapter() {
            mContext = StartLanguageChooseActivity.this;
            inflater = LayoutInflater.from(StartLanguageChooseActivity.this);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            // Standard view recycling: a new row is inflated and gets a ViewHolder as its tag,
            // while a recycled row reuses its existing holder.
            if (view == null) {
                view = inflater.inflate(R.layout.item_language_start, parent, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            LanguageType languageType = LanguageUtil.getType(getItem(position));
            holder.languageName.setText(languageType.getTitle());
            holder.languageName.setTextColor(ContextCompat.getColor(mContext,
                    PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            // Exactly one row is selected, the one whose code equals selectedLanguage. The tick
            // image is a fixed drawable in dark mode; otherwise it is looked up by name from
            // PersonPre.getStyleColor.
            holder.languageSelect.setSelected(selectedLanguage == languageType.getCode());
            holder.languageSelect.setImageResource(PersonPre.getDark() ? R.drawable.tick_card_select_dark : UIUtils.getResId(mContext, "tick_card_select_" + PersonPre.getStyleColor()));
            return view;

        }

        public class ViewHolder {
            @ViewInject(R.id.language_name)
            public TextView languageName;

            @ViewInject(R.id.language_select)
            public ImageView languageSelect;

            public ViewHolder(View view) {
                // xUtils fills languageName and languageSelect from the row view using their
                // @ViewInject ids.
                x.view().inject(this, view);
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // When the permission manager returns true, a warning dialog is shown. Its positive button
        // only dismisses the dialog; the negative button clears the ZBCache flag and closes the
        // screen.
        if (getPermissionManager().onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            AlertDialog dialog = new AlertDialog.Builder(this, R.style.welcomeStyle).create();
            dialog.setMessage(getString(R.string.permission_warn));
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.reget), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    ZBCache.setIsAlready(false);
                    finish();
                    dialogInterface.dismiss();
                }
            });
            dialog.show();
            // Button colours are set after show, because AlertDialog builds its buttons when it is
            // shown and getButton returns them only from then on.
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.text_gray_light));
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.plan_confirm_dark));
        } else {
            // Otherwise, for request code 11125 in first-run mode, the flow moves to
            // StartBibleDownActivity and this screen closes. In settings mode nothing happens.
            if (requestCode == 11125) {
                if (startMode) {
                    startActivityClass(StartBibleDownActivity.class);
                    finish();
                }
            }
        }
    }
}
