/*
 * Runs the settings screen: initWidget fills the entries from stored preferences and the login
 * state, and onClick sends each tap to a tip, a dialog, another screen or an analytics event.
 * Logging out is a chain: the confirm dialog's flag goes to uploadReadCount, and every result of
 * that upload (success, failure or error) calls logout. logout calls the server and, only when it
 * reports success, clears the user's local data. refreshTheme recolours the logout button and the
 * style label, and runs on setup, on a theme change and on request code 1003.
 */
package com.calmenia.biblevip.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.home.activity.ReadSettingActivity;
import com.calmenia.biblevip.login.AccountSetsActivity;
import com.calmenia.biblevip.mine.set.AboutUsActivity;
import com.calmenia.biblevip.mine.set.HighSetActivity;
import com.calmenia.biblevip.mine.set.HostSet2Activity;
import com.calmenia.biblevip.mine.set.StyleColorActivity;
import com.calmenia.biblevip.mine.set.VersionActivity;
import com.calmenia.biblevip.start.StartLanguageChooseActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DataCleanManager;
import com.calmenia.biblevip.utils.DeviceUuidFactory;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.biblevip.view.LoginOutDialog;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_setting)
public class SettingActivity extends BaseBibleActivity {

    @ViewInject(R.id.account_safe)
    LinearLayout accountSafe;
    @ViewInject(R.id.version_name)
    TextView versionNameText;
    @ViewInject(R.id.cache_num)
    TextView cacheNum;
    @ViewInject(R.id.logout)
    TextView logout;
    @ViewInject(R.id.language_choose)
    TextView languageChoose;
    @ViewInject(R.id.read_setting)
    TextView readSetting;
    @ViewInject(R.id.style_show)
    TextView styleShow;
    private String tag = this.toString();
    /**
     * Used only after a successful logout, to delete the highlights, labels and notes stored under
     * the user ID that is logging out.
     */
    private HighLightDao highLightDao;
    /**
     * Kept as a field so onFinishClick can read isFlag from the same dialog that was shown; a new
     * instance is made on each logout tap.
     */
    private LoginOutDialog loginOutDialog;

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        highLightDao = new HighLightDao();
        new FirebaseUtils(mContext).doLogEvent("page_me_set");
        // The read-setting entry is hidden when this screen was opened with type "ReadSetting" in
        // dataM, which ReadSettingActivity's setting case writes just before opening this screen.
        // The value is taken out here, so it counts for this opening only.
        if ("ReadSetting".equals((String) dataM.hashMap.remove("type"))) {
            readSetting.setVisibility(View.GONE);
        } else {
            readSetting.setVisibility(View.VISIBLE);
        }
        // An empty user ID means no one is signed in, so the account and logout entries are
        // hidden; the logout chain can then only start with a user ID set.
        if (TextUtils.isEmpty(PersonPre.getUserID())) {
            accountSafe.setVisibility(View.GONE);
            logout.setVisibility(View.GONE);
        } else {
            accountSafe.setVisibility(View.VISIBLE);
            logout.setVisibility(View.VISIBLE);
        }
        versionNameText.setText(getString(R.string.version_name_now, getPackageInfo().versionName));
        refreshTheme();

        // -1 means no language has been stored; it falls back to index 0 before the display name
        // is looked up.
        int language = PersonPre.getSystemLanguage();
        if (language == -1) {
            language = 0;
        }
        String chooseText = LanguageUtil.getLanguageName(SettingActivity.this, language);
        languageChoose.setText(chooseText);

        cacheNum.setText(DataCleanManager.getTotalCacheSize(this));

        // In dark mode the text is white on the dark logout background; otherwise both resources
        // are found by name from the style colour, for example "blue" gives bible_color_blue and
        // circle_button_empty_blue.
        logout.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.white : UIUtils.getColorId(this, "bible_color_" + PersonPre.getStyleColor())));
        logout.setBackgroundResource(PersonPre.getDark() ? R.drawable.button_empty_dark_logout : UIUtils.getResId(this, "circle_button_empty_" + PersonPre.getStyleColor()));
    }

    @Event({R.id.high_set,R.id.read_setting, R.id.check_update, R.id.style_color_choose, R.id.lock_play, R.id.clear_cache, R.id.logout, R.id.language_change, R.id.account_safe, R.id.host_set, R.id.about_us, R.id.activity_back})
    private void onClick(View view) {
        // When this check reports a repeat tap, the tap is dropped before any branch runs, so a
        // quick double tap opens one screen or dialog, not two.
        if (Tools.isButtonDubleClick500()) {
            return;
        }
        switch (view.getId()) {
            case R.id.clear_cache: {
                // The cache is cleared only when the dialog is confirmed; the size label is then
                // set to the formatted size of 0 rather than measured again.
                DialogHelper.showEasyDialog(this, getString(R.string.confirm_clear_cache), (dialog, which) -> {
                    DataCleanManager.clearAllCache(SettingActivity.this);
                    PersonPre.onClearVersionUp();
                    dialog.dismiss();
                    cacheNum.setText(DataCleanManager.getFormatSize(0));
                    new FirebaseUtils(mContext).doLogEvent("event_me_set_clean");
                });
                break;
            }
            case R.id.check_update: {
                checkUpdate();
                new FirebaseUtils(mContext).doLogEvent("event_me_set_update");
                break;
            }
            case R.id.language_change:
                StartLanguageChooseActivity.launch(this, false);
                FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                // The event records the language name shown on screen when the tap happens, under
                // the key "style".
                firebaseUtils.getBundle().putString("style", languageChoose.getText().toString());
                firebaseUtils.doLogEvent("page_me_set_language");
                break;
            case R.id.logout: {
                loginOutDialog = new LoginOutDialog(SettingActivity.this, new LoginOutDialog.DialogDoubleBtnClickListener() {
                    @Override
                    public void onFinishClick() {
                        boolean flag = loginOutDialog.isFlag();
                        // The dialog's flag is passed through uploadReadCount to logout and on to
                        // logoutV2; the read-count upload always runs before the logout request.
                        uploadReadCount(flag);
                    }

                    @Override
                    public void onCancelClick() {

                    }
                });
                loginOutDialog.show();

                break;
            }
            case R.id.activity_back:
                finish();
                break;
            case R.id.host_set:
                startActivityClass(HostSet2Activity.class);
                break;

            case R.id.account_safe:
                startActivityClass(AccountSetsActivity.class);
                new FirebaseUtils(mContext).doLogEvent("page_me_set_account");
                break;

            case R.id.about_us: {
                startActivityClass(AboutUsActivity.class);
                new FirebaseUtils(mContext).doLogEvent("page_me_set_about");
                break;
            }
            case R.id.style_color_choose:
                StyleColorActivity.launchForResult(this);
                FirebaseUtils colorLog = new FirebaseUtils(mContext);
                colorLog.getBundle().putString("from", "1");
                // "1" stands for dark mode and is kept for any colour not listed below; for
                // example a light theme with "green" logs "6", and "red" logs "2".
                String nowColor = "1";
                if (!PersonPre.getDark()) {
                    String styleColor = PersonPre.getStyleColor();
                    switch (styleColor) {
                        case "blue":
                            nowColor = "5";
                            break;
                        case "black":
                            nowColor = "3";
                            break;
                        case "green":
                            nowColor = "6";
                            break;
                        case "red":
                            nowColor = "2";
                            break;
                        case "gold":
                            nowColor = "4";
                            break;
                        case "orange":
                            nowColor = "7";
                            break;
                    }
                }

                colorLog.getBundle().putString("style", nowColor);
                // "follow" is "1" when getMainReadNeedDark is true and "2" otherwise.
                colorLog.getBundle().putString("follow", PersonPre.getMainReadNeedDark() ? "1" : "2");
                colorLog.doLogEvent("page_me_set_color");
                break;
            case R.id.read_setting:
                // Puts type ReadSetting into the shared dataM before opening ReadSettingActivity;
                // this is the same key that initWidget removes when this screen opens.
                dataM.putData("type", "ReadSetting");
                startActivityClass(ReadSettingActivity.class);
                break;
            case R.id.lock_play:
                // This entry only shows a tip and opens nothing.
                showTipsText(getString(R.string.coming_soon));
                break;
            case R.id.high_set:
                HighSetActivity.launch(this);
                break;

        }
    }

    private void checkUpdate() {
        // When isNewApp is set, a tip is shown and the version screen is not opened.
        if (AppConstants.isNewApp) {
            showTipsId(R.string.version_is_the_latest_version);
            return;
        }
        startActivityClass(VersionActivity.class);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so if easy reading mode is turned on in a screen opened from
        // here, this screen closes when the user comes back to it.
        if (PersonPre.isReadEasyMode()) {
            finish();
        }
    }

    private void logout( boolean flag) {
        // The device UUID is sent with the user ID and the dialog flag.
        String currentUuid = DeviceUuidFactory.getInstance(this).getDeviceUuid().toString();
        UserHttpHelper.getInstace(this).logoutV2(PersonPre.getUserID(), currentUuid,flag, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onResultSuccess(Object data, CommonResponse resp) {
                // Local data is cleared only when the response data equals 1; any other value
                // leaves the user signed in and the screen open.
                if (resp.getData() == 1) {
                    // These run before the user ID is blanked, because each call reads the ID from
                    // PersonPre.
                    highLightDao.clearHigh(PersonPre.getUserID());
                    highLightDao.clearLabel(PersonPre.getUserID());
                    highLightDao.clearNote(PersonPre.getUserID());
                    PersonPre.saveUserId("");
                    PersonPre.saveUserToken("");
                    PersonPre.saveUserInfo("");
                    // Other components subscribed to EventBus get the "log_out" message, and the
                    // screen that opened this one gets result code 2002.
                    EventBus.getDefault().post(new MessageEvent("log_out"));
                    setResult(2002);
                    finish();
                }
            }
        });

    }

    @Override
    public void onThemeChangeUpdateUi() {
        super.onThemeChangeUpdateUi();
        refreshTheme();
    }

    private void refreshTheme() {
        // Same colour choice as in initWidget: white on the dark logout drawable, or resources
        // named after the current style colour.
        logout.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.white : UIUtils.getColorId(this, "bible_color_" + PersonPre.getStyleColor())));
        logout.setBackgroundResource(PersonPre.getDark() ? R.drawable.button_empty_dark_logout : UIUtils.getResId(this, "circle_button_empty_" + PersonPre.getStyleColor()));
        // A light style colour that matches no case leaves styleShow with whatever text it already
        // had.
        if (PersonPre.getDark()) {
            styleShow.setText(getString(R.string.night_mode));
        } else {
            String styleColor = PersonPre.getStyleColor();
            switch (styleColor) {
                case "blue":
                    styleShow.setText(getString(R.string.blue_style_name));
                    break;
                case "black":
                    styleShow.setText(getString(R.string.name_style_name));
                    break;
                case "green":
                    styleShow.setText(getString(R.string.green_style_name));
                    break;
                case "red":
                    styleShow.setText(getString(R.string.red_main_name));
                    break;
                case "gold":
                    styleShow.setText(getString(R.string.gold_style_name));
                    break;
                case "orange":
                    styleShow.setText(getString(R.string.light_orange_name));
                    break;
            }
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1003 triggers a theme refresh; other results go to the base class
        // only.
        if (requestCode == 1003) {
            refreshTheme();
        }
    }

    private void uploadReadCount(boolean flag) {
        // Sends the stored read time and the number of entries in the personal read list, together
        // with the user ID and token.
        UserHttpHelper.getInstace(this).addReadCount(PersonPre.getUserID(), PersonPre.getUserToken(), PersonalPre.getReadTime(), PersonalPre.getPersonRead().size(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onStarted() {
                // setShowProgress(false) is called before super.onStarted, so the base callback
                // already has the setting when it starts.
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Logout still goes ahead when the upload errors, so the user can log out even
                // when the read count cannot be sent.
                logout(flag);
            }

            @Override
            public void onResultFail(Object data, CommonResponse resp) {
                logout(flag);
            }

            @Override
            public void onResultSuccess(Object data, CommonResponse resp) {
                // The three read-time counters are reset only after a successful upload, so a
                // failed upload leaves them untouched.
                PersonalPre.saveReadTime(0);
                PersonalPre.saveReadAllTime(0);
                PersonPre.saveTodayReadTime(0);
                logout(flag);
            }
        });
    }
}
