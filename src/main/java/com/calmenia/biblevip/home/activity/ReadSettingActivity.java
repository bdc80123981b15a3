/*
 * Lets the user tune how Bible text is shown: text and verse-number size, line and verse spacing,
 * side margins, bold, a style preset, and four colors (text, background, marks, selection). Each
 * change is previewed live. Every onResume reloads the stored values from PersonPre through
 * loadSettings into the sliders and the color fields. Edits then live only in those widgets and
 * fields until the user leaves through the back control or system back. Both exits write
 * everything back in one batch, post a "color" EventBus message and log an analytics event. The
 * preview uses exampleText with spans in read mode and the exampleList rows built by
 * ExampleAdapter otherwise; both read the same sliders and color fields.
 */
package com.calmenia.biblevip.home.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.yhao.floatwindow.FloatWindow;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.bibletools.BibleTTfTools;
import com.calmenia.biblevip.mine.SettingActivity;
import com.calmenia.biblevip.mine.resource.TypefaceActivity;
import com.calmenia.biblevip.mine.set.StyleColorActivity;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.HighlightSpan;
import com.calmenia.biblevip.utils.ImmerseModeUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.httplib.dto.FindfontsItemDto;
import com.zhy.changeskin.SkinManager;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@SuppressLint("NonConstantResourceId")
@ContentView(R.layout.activity_read_setting)
public class ReadSettingActivity extends BaseBibleActivity {
    /**
     * Progress is the reading text size minus 10. The plus button stops at 38, so sizes reached by
     * the buttons run from 10 to 48.
     */
    @ViewInject(R.id.size_change)
    public SeekBar sizeChange;
    /**
     * Progress is used as is: as dp of extra line spacing in the preview, and as the stored
     * line-space value.
     */
    @ViewInject(R.id.line_change)
    public SeekBar lineChange;
    /**
     * Progress is the divider height in dp between the example verse rows; it is saved unchanged.
     */
    @ViewInject(R.id.verse_space_change)
    public SeekBar verseSpaceChange;
    /**
     * Progress is the verse-number size minus 10. Like sizeChange, it is capped at 38 by its plus
     * button.
     */
    @ViewInject(R.id.id_change)
    public SeekBar idChange;
    @ViewInject(R.id.b_text)
    public TextView bText;
    @ViewInject(R.id.r_text)
    public TextView rText;
    @ViewInject(R.id.g_text)
    public TextView gText;
    /**
     * Red, green, blue and transparency together hold the channels of the single color that
     * colorChoice currently selects. The minus and plus buttons keep each one within 0..255.
     */
    @ViewInject(R.id.red_change)
    public SeekBar redChange;
    @ViewInject(R.id.blue_change)
    public SeekBar blueChange;
    @ViewInject(R.id.verse_id_container)
    public LinearLayout verseIdContainer;
    @ViewInject(R.id.verse_space_container)
    public LinearLayout verseSpaceContainer;
    /**
     * Progress is the dp added to both side margins of the preview. For example, 4 gives 14 dp per
     * side through applyExampleMargin.
     */
    @ViewInject(R.id.lr_space_change)
    public SeekBar lrSpaceChange;
    @ViewInject(R.id.left_right_space)
    public TextView leftRightSpace;
    @ViewInject(R.id.green_change)
    public SeekBar greenChange;
    /**
     * Alpha channel of the edited color. updateColorSliders never sets it, so it keeps its last
     * value when the user switches between the four colors.
     */
    @ViewInject(R.id.transparency_change)
    public SeekBar transparencyChange;
    /**
     * Preview background. It shows backColor in light mode and a fixed #222222 in dark mode.
     */
    @ViewInject(R.id.example_back)
    public FrameLayout exampleBack;

    /**
     * First of seven quick-pick swatches. selectColorPreset marks at most one of them as selected.
     */
    @ViewInject(R.id.select_white)
    public ImageView selectWhite;
    @ViewInject(R.id.select_black)
    public ImageView selectBlack;
    @ViewInject(R.id.select_blue)
    public ImageView selectBlue;
    @ViewInject(R.id.select_green)
    public ImageView selectGreen;
    @ViewInject(R.id.select_pink)
    public ImageView selectPink;
    @ViewInject(R.id.select_orange)
    public ImageView selectOrange;
    @ViewInject(R.id.select_yellow)
    public ImageView selectYellow;
    /**
     * Toggles easy mode. loadSettings hides it on every resume.
     */
    @ViewInject(R.id.simple_set)
    public TextView simpleSet;


    /**
     * The selected state of this view is itself the bold flag. It is read when drawing the preview
     * and when saving.
     */
    @ViewInject(R.id.text_bold_set)
    public ImageView textBoldSet;

    /**
     * Snapshot of PersonPre.isReadEasyMode() taken in loadSettings; it picks which stored sizes
     * bindSeekBars loads. The save paths query PersonPre directly instead.
     */
    public boolean easyMode = false;
    /**
     * Shown in turn with colorSelectContainer: the color editor is open only while custom style 4
     * is being edited. Preset styles and cancel switch back to this layout.
     */
    @ViewInject(R.id.layout_text)
    public LinearLayout layoutText;
    /**
     * Hidden in dark mode, where the preview uses fixed gray colors instead of the four color
     * fields.
     */
    @ViewInject(R.id.color_set_container)
    public LinearLayout colorSetContainer;
    @ViewInject(R.id.color_select_container)
    public LinearLayout colorSelectContainer;
    /**
     * These separators are shown only outside read mode, together with the verse-number and
     * verse-spacing rows.
     */
    @ViewInject(R.id.v_line)
    public View vLine;
    @ViewInject(R.id.v_id_line)
    public View vIdLine;

    /**
     * The five style boxes map to typeChoice 0..4. updateChooseBackgrounds outlines the chosen box
     * and shows its tick image.
     */
    @ViewInject(R.id.layout_choose_one)
    public View layoutChooseOne;
    @ViewInject(R.id.img_choose_one)
    public ImageView imgChooseOne;
    @ViewInject(R.id.layout_choose_two)
    public View layoutChooseTwo;
    @ViewInject(R.id.img_choose_two)
    public ImageView imgChooseTwo;
    @ViewInject(R.id.layout_choose_three)
    public View layoutChooseThree;
    @ViewInject(R.id.img_choose_three)
    public ImageView imgChooseThree;
    @ViewInject(R.id.layout_choose_four)
    public View layoutChooseFour;
    @ViewInject(R.id.img_choose_four)
    public ImageView imgChooseFour;
    @ViewInject(R.id.layout_choose_five)
    public View layoutChooseFive;
    @ViewInject(R.id.img_choose_five)
    public ImageView imgChooseFive;
    /**
     * Values 0..3 pick preset color schemes from the NumSetUtils arrays; 4 is the custom scheme
     * edited with the sliders. The value is saved on exit and sent to analytics.
     */
    public int typeChoice;
    /**
     * Each color tab has a label and an underline; updateColorTabs shows the underline only for
     * the tab that matches colorChoice.
     */
    @ViewInject(R.id.text_color_select)
    public View textColorSelect;
    @ViewInject(R.id.text_color_text)
    public TextView textColorText;
    @ViewInject(R.id.background_color_text)
    public TextView backgroundColorText;
    @ViewInject(R.id.back_color_select)
    public View backColorSelect;
    @ViewInject(R.id.mark_color_text)
    public TextView markColorText;
    @ViewInject(R.id.mark_color_select)
    public View markColorSelect;
    @ViewInject(R.id.select_color_text)
    public TextView selectColorText;
    @ViewInject(R.id.select_color_select)
    public View selectColorSelect;
    /**
     * Working copies of the four colors. The slider listeners edit them live,
     * updateChooseBackgrounds overwrites them while typeChoice is 0..3, and they are persisted
     * only on exit.
     */
    public int backColor, textColor, drawColor, selectColor;//每个类型记录

    //预览区域
    @ViewInject(R.id.example_text)
    public TextView exampleText;
    /**
     * Shows one row per entry of R.array.example_text_list. It is visible only when read mode is
     * off.
     */
    @ViewInject(R.id.example_list)
    public ListView exampleList;

    /**
     * Created anew by every loadSettings call, and null until the first one.
     */
    public ExampleAdapter exampleAdapter;
    @ViewInject(R.id.text_size)
    public TextView textSize;
    @ViewInject(R.id.text_line)
    public TextView textLine;
    @ViewInject(R.id.text_id_size)
    public TextView textIdSize;
    @ViewInject(R.id.text_verse_space)
    public TextView textVerseSpace;

    /**
     * Result of BibleTTfTools.loadTypeface(""), which may be null. Preview code then falls back to
     * the platform default typefaces.
     */
    public Typeface typeface;

    @ViewInject(R.id.setting)
    public TextView settingText;
    /**
     * onResume always hides this image and shows the font title in tvStyle instead.
     */
    @ViewInject(R.id.img_style)
    public ImageView imgStyle;
    @ViewInject(R.id.tv_style)
    public TextView tvStyle;
    /**
     * Its outline drawable follows dark mode and is set at the end of loadSettings.
     */
    @ViewInject(R.id.recover_default)
    public TextView recoverDefault;

    @Override
    public void initWidget(Bundle bundle) {
        super.initWidget(bundle);
        // Swipe-back is turned off here. The two back paths in this class are the ones that save
        // the settings.
        setSwipeBackEnable(false);
        // When this screen was reached with type "ReadSetting", the link to the general settings
        // is hidden. The value is taken out here, so it counts for this opening only.
        String oldAct = (String) dataM.hashMap.remove("type");
        if ("ReadSetting".equals(oldAct)) settingText.setVisibility(View.GONE);
        else settingText.setVisibility(View.VISIBLE);
    }

    /**
     * Starts at 0 for each new instance. updateColorTabs, updateColorSliders and the four color
     * slider listeners all branch on it.
     */
    public int colorChoice = 0;//0.字体颜色 1.背景颜色 2.画笔颜色 3.选中颜色

    /**
     * xUtils routes clicks on every listed id to this single method, which switches on the view
     * id. An id needs both a list entry and a case to have any effect.
     */
    @Event(value = {R.id.activity_back,
            R.id.recover_default,
            R.id.mark_color_choose,//每个颜色选择项
            R.id.minus_red, R.id.plus_red,
            R.id.minus_blue, R.id.plus_blue,
            R.id.minus_green, R.id.plus_green,
            R.id.select_black, R.id.select_white, R.id.select_blue, R.id.select_green, R.id.select_pink, R.id.select_orange, R.id.select_yellow,//快速滤镜选择颜色
            R.id.back_color_choose, R.id.text_color_choose, R.id.select_color_choose,//每个颜色选择项

            R.id.minus_size, R.id.plus_size,//文字数值调节
            R.id.minus_id, R.id.plus_id,//经文编号调节
            R.id.minus_line, R.id.plus_line,//行间距调节
            R.id.minus_verse, R.id.plus_verse, //段落间距调节
            R.id.minus_transparency, R.id.plus_transparency,//透明度调节
            R.id.text_bold_set,
            R.id.minus_lr_space, R.id.plus_lr_space,
            R.id.high_set,
            R.id.layout_choose_one, R.id.layout_choose_two, R.id.layout_choose_three, R.id.layout_choose_four, R.id.layout_choose_five,
            R.id.setting,
            R.id.theme_color_set,
            R.id.text_style_set,
            R.id.cancel_set,//取消选择颜色
            R.id.night_mode_set,
            R.id.simple_set,

    })
    private void onClick(View view) {
        if (Tools.isButtonDubleClick500()) return;//防止重复点击
        // Only the theme branch uses this, and every path through that branch assigns it before
        // logging.
        String name = "2";

        switch (view.getId()) {
            // Opens the theme picker and logs a style code. In dark mode the code is always "1";
            // otherwise it depends on the saved style color name, for example "blue" gives "5" and
            // an unknown name gives "1".
            case R.id.theme_color_set:
                StyleColorActivity.launchForResult(this);
                FirebaseUtils themeUtils = new FirebaseUtils(mContext);
                themeUtils.getBundle().putString("from", "1");
                if (!PersonPre.getDark()) {
                    switch (PersonPre.getStyleColor()) {
                        case "black":
                            name = "3";
                            break;
                        case "blue":
                            name = "5";
                            break;
                        case "green":
                            name = "6";
                            break;
                        case "red":
                            name = "2";
                            break;
                        case "orange":
                            name = "7";
                            break;
                        case "gold":
                            name = "4";
                            break;
                        default:
                            name = "1";
                            break;
                    }
                } else name = "1";
                themeUtils.getBundle().putString("style", name);
                // "1" when reading follows the system dark setting, "2" otherwise.
                themeUtils.getBundle().putString("follow", PersonPre.getMainReadNeedDark() ? "1" : "2");
                themeUtils.doLogEvent("page_me_set_color");

                break;
            case R.id.night_mode_set:
                // While reading follows the system theme and the system is dark, the switch is
                // refused with a tip and nothing changes.
                if (PersonPre.getMainReadNeedDark() && UIUtils.isDarkMode(this)) {
                    showTipsText(getString(R.string.please_cancel_follow_and_change));
                } else {
                    if (PersonPre.getSystemDark()) {//从夜间模式切换到日间模式
                        // changeSkin is called with "light" first and then with the style color
                        // name, so the style color is the last skin applied.
                        PersonPre.saveDark(false);
                        colorSetContainer.setVisibility(View.VISIBLE);
                        SkinManager.getInstance().changeSkin("light");
                        SkinManager.getInstance().changeSkin(PersonPre.getStyleColor());
                        // Dark mode had painted the preview #222222, so the working background
                        // color is put back.
                        exampleBack.setBackgroundColor(backColor);
                        // The floating voice window is updated only when one exists under the tag
                        // "voice_tag".
                        if (FloatWindow.get("voice_tag") != null) {
                            View floatView = FloatWindow.get("voice_tag").getView();
                            floatView.findViewById(R.id.float_voice_back).setBackgroundResource(R.drawable.voice_float_circle_light);
                        }
                        // Redraws the style boxes with the light style-color shapes. For
                        // typeChoice 0..3 it also reloads the preset colors.
                        updateChooseBackgrounds();
                        ImmerseModeUtils.openStatusBarDarkMode(this);
                    } else {//从日间模式切换到夜间模式
                        // In dark mode the color controls and the editor are hidden, because the
                        // preview then uses fixed gray values instead of the color fields.
                        ImmerseModeUtils.closeStatusBarDarkMode(this);
                        PersonPre.saveDark(true);
                        colorSetContainer.setVisibility(View.GONE);
                        exampleBack.setBackgroundColor(Color.parseColor("#222222"));
                        colorSelectContainer.setVisibility(View.GONE);
                        SkinManager.getInstance().changeSkin("dark");
                        if (FloatWindow.get("voice_tag") != null) {
                            View floatView = FloatWindow.get("voice_tag").getView();
                            floatView.findViewById(R.id.float_voice_back).setBackgroundResource(R.drawable.voice_float_circle_dark);
                        }
                    }
                    // Both branches end here: the preview text is redrawn, the layout slider
                    // tracks switch between red and dark drawables, and other screens are told
                    // through the "color" message.
                    refreshExampleText();
                    updateSeekBarDrawables();
                    EventBus.getDefault().post(new MessageEvent("color"));
                }
                break;
            case R.id.activity_back:
                //后退时批量保存设置
                PersonPre.saveBibleBackColor(backColor);
                PersonPre.saveBibleTextColor(textColor);
                PersonPre.saveBibleDrawColor(drawColor);
                PersonPre.saveBibleSelectColor(selectColor);
                // Sizes are stored as progress + 10, under the easy-mode or the normal keys
                // depending on the current mode. For example, progress 10 stores size 20.
                if (PersonPre.isReadEasyMode()) {
                    PersonPre.saveSimpleBibleSize(10 + sizeChange.getProgress());
                    PersonPre.saveSimpleVerseIdSize(10 + idChange.getProgress());
                } else {
                    PersonPre.saveBibleSize(10 + sizeChange.getProgress());
                    PersonPre.saveVerseIdSize(10 + idChange.getProgress());
                }
                // Bold, side margin, line spacing and verse spacing are stored as raw progress
                // values.
                PersonPre.saveTextBold(textBoldSet.isSelected());
                PersonPre.saveLeftRightSpace(lrSpaceChange.getProgress());
                PersonPre.saveLineSpaceSave(lineChange.getProgress());
                PersonPre.saveVerseSpaceExtra(verseSpaceChange.getProgress());
                PersonPre.saveTypeChoice(typeChoice);//特殊类型保存类型
                EventBus.getDefault().post(new MessageEvent("color"));
                // Styles 0..3 are logged as Chinese color words. Custom style 4 logs backColor as
                // unsigned hex without padding, so 0xfff5e6c8 logs "fff5e6c8". Any other value
                // keeps the first word.
                String style = "白";
                switch (typeChoice) {
                    case 0:
                        style = "白";
                        break;
                    case 1:
                        style = "绿";
                        break;
                    case 2:
                        style = "蓝";
                        break;
                    case 3:
                        style = "黄";
                        break;
                    case 4:
                        style = Integer.toHexString(backColor);
                        break;
                }
                FirebaseUtils backUtils = new FirebaseUtils(this);
                backUtils.getBundle().putString("style", "" + style);
                backUtils.getBundle().putString("bold", textBoldSet.isSelected() ? "1" : "2");
                // The "font" entry is the raw progress, not the size: progress 10 means size 20.
                backUtils.getBundle().putString("font", "" + sizeChange.getProgress());
                backUtils.getBundle().putString("lineheight", "" + lineChange.getProgress());
                backUtils.doLogEvent("page_read_set");

                // This branch finishes directly and does not call super.onBackPressed. It repeats
                // the same save steps as onBackPressed, so the two must be changed together.
                finish();
                break;
            /*********************style**************/
            case R.id.layout_choose_one:
                // For a preset style, updateChooseBackgrounds replaces all four colors with that
                // preset's NumSetUtils entries and closes the color editor.
                typeChoice = 0;
                updateChooseBackgrounds();
                refreshExampleText();
                break;
            case R.id.layout_choose_two:
                typeChoice = 1;
                updateChooseBackgrounds();
                refreshExampleText();
                break;
            case R.id.layout_choose_three:
                typeChoice = 2;
                updateChooseBackgrounds();
                refreshExampleText();
                break;
            case R.id.layout_choose_four:
                typeChoice = 3;
                updateChooseBackgrounds();
                refreshExampleText();
                break;
            case R.id.layout_choose_five:
                // The custom style keeps the current colors. updateColorTabs runs first so the tab
                // for colorChoice is highlighted when the editor opens.
                typeChoice = 4;
                updateColorTabs();
                updateChooseBackgrounds();
                refreshExampleText();
                colorSelectContainer.setVisibility(View.VISIBLE);
                layoutText.setVisibility(View.GONE);
                break;
            case R.id.recover_default:
                // The body below runs only when the user confirms the dialog. It resets the layout
                // sliders only; colors, bold and the style choice stay as they are.
                DialogHelper.showEasyDialog(this, getString(R.string.are_you_sure_recover_to_default_bible_set), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The size, line, verse and id slider listeners react only on drag end.
                        // setProgress therefore does not refresh the preview, so the labels,
                        // margins, text and divider are updated by hand below.
                        lineChange.setProgress(6);
                        // Easy mode uses larger defaults: size progress 18 (size 28) instead of 10
                        // (size 20), and id progress 10 instead of 5.
                        sizeChange.setProgress(PersonPre.isReadEasyMode() ? 18 : 10);
                        idChange.setProgress(PersonPre.isReadEasyMode() ? 10 : 5);
                        lrSpaceChange.setProgress(0);
                        verseSpaceChange.setProgress(8);
                        colorSelectContainer.setVisibility(View.GONE);
                        layoutText.setVisibility(View.VISIBLE);
                        textSize.setText(String.format("  %s", formatTwoDigits(PersonPre.isReadEasyMode() ? 28 : 20)));
                        textLine.setText(String.format("  %s", formatTwoDigits(2)));
                        textIdSize.setText(String.format("  %s", formatTwoDigits(PersonPre.isReadEasyMode() ? 28 : 15)));
                        textVerseSpace.setText(String.format("  %s", formatTwoDigits(0)));
                        leftRightSpace.setText(String.format("  %s", formatTwoDigits(0)));
                        applyExampleMargin(0);
                        refreshExampleText();
                        exampleList.setDividerHeight(DensityUtil.dip2px(5));
                        // Logged only after all the reset steps above have run.
                        new FirebaseUtils(mContext).doLogEvent("page_read_set_reset");
                    }
                });
                break;
                /*********************字体颜色**************/
            case R.id.text_color_choose:
                // Switching the edited color restyles the tabs and then loads that color into the
                // sliders. Once bindSeekBars has attached listeners, the slider changes write the
                // color for the new colorChoice back from the slider values.
                colorChoice = 0;
                updateColorTabs();
                updateColorSliders();
                break;
            case R.id.back_color_choose:
                colorChoice = 1;
                updateColorTabs();
                updateColorSliders();
                break;
            // Closes the editor without touching the colors or typeChoice.
            case R.id.cancel_set:
                colorSelectContainer.setVisibility(View.GONE);
                layoutText.setVisibility(View.VISIBLE);
                break;
            case R.id.mark_color_choose:
                colorChoice = 2;
                updateColorTabs();
                updateColorSliders();

                break;
            case R.id.select_color_choose:
                colorChoice = 3;
                updateColorTabs();
                updateColorSliders();
                break;
            /*********************快速点击**************/
            case R.id.select_white://白色
                // Red, blue and green are set in that order, and each setProgress that changes a
                // value runs that slider's listener. After the third call the chosen color holds
                // the preset RGB with the current transparency slider alpha; for blue with alpha
                // 255 that is 0xff5fbbfb.
                redChange.setProgress(255);
                blueChange.setProgress(255);
                greenChange.setProgress(255);
                // The swatch is marked directly here, because syncColorSelector runs only when a
                // drag ends.
                selectColorPreset(0);
                break;
            case R.id.select_black://黑色
                redChange.setProgress(51);
                blueChange.setProgress(51);
                greenChange.setProgress(51);
                selectColorPreset(1);
                break;
            case R.id.select_blue://蓝色
                redChange.setProgress(95);
                blueChange.setProgress(251);
                greenChange.setProgress(187);
                selectColorPreset(2);
                break;
            case R.id.select_green://绿色
                redChange.setProgress(81);
                blueChange.setProgress(20);
                greenChange.setProgress(178);
                selectColorPreset(3);
                break;
            case R.id.select_pink://粉色
                redChange.setProgress(255);
                blueChange.setProgress(77);
                greenChange.setProgress(103);
                selectColorPreset(4);
                break;
            case R.id.select_orange://橙色
                redChange.setProgress(250);
                blueChange.setProgress(9);
                greenChange.setProgress(125);
                selectColorPreset(5);
                break;
            case R.id.select_yellow://黄色
                redChange.setProgress(254);
                blueChange.setProgress(3);
                greenChange.setProgress(202);
                selectColorPreset(6);
                break;
            /*********************颜色数值调节**************/
            case R.id.minus_red:
                // Steps one unit within 0..255. The slider's listener then updates the edited
                // color and the preview at once.
                if (redChange.getProgress() > 0) redChange.setProgress(redChange.getProgress() - 1);
                break;
            case R.id.plus_red:
                if (redChange.getProgress() < 255) redChange.setProgress(redChange.getProgress() + 1);
                break;
            case R.id.minus_blue:
                if (blueChange.getProgress() > 0) blueChange.setProgress(blueChange.getProgress() - 1);
                break;
            case R.id.plus_blue:
                if (blueChange.getProgress() < 255) blueChange.setProgress(blueChange.getProgress() + 1);
                break;
            case R.id.minus_green:
                if (greenChange.getProgress() > 0) greenChange.setProgress(greenChange.getProgress() - 1);
                break;
            case R.id.plus_green:
                if (greenChange.getProgress() < 255) greenChange.setProgress(greenChange.getProgress() + 1);
                break;
            case R.id.minus_transparency:
                if (transparencyChange.getProgress() > 0) transparencyChange.setProgress(transparencyChange.getProgress() - 1);
                break;
            case R.id.plus_transparency:
                if (transparencyChange.getProgress() < 255) transparencyChange.setProgress(transparencyChange.getProgress() + 1);
                break;
            /*********************字体参数点击**************/
            case R.id.minus_size:
                // The size slider's listener acts only on drag end, so the buttons update the
                // label and preview themselves. The label and preview both use progress + 10;
                // progress 9 shows "19".
                if (sizeChange.getProgress() > 0) {
                    sizeChange.setProgress(sizeChange.getProgress() - 1);
                    textSize.setText(String.format("  %s", formatTwoDigits(10 + sizeChange.getProgress())));

                    exampleText.setTextSize(10 + sizeChange.getProgress());
                    exampleText.setLineSpacing(DensityUtil.dip2px(lineChange.getProgress()), 1f);
                    exampleAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.plus_size:
                // 48 - 10 = 38 is the highest progress, that is, size 48.
                if (sizeChange.getProgress() < 48 - 10) {
                    sizeChange.setProgress(sizeChange.getProgress() + 1);
                    textSize.setText(String.format("  %s", formatTwoDigits(10 + sizeChange.getProgress())));
                    exampleText.setTextSize(10 + sizeChange.getProgress());
                    exampleText.setLineSpacing(DensityUtil.dip2px(lineChange.getProgress()), 1f);
                    exampleAdapter.notifyDataSetChanged();
                }

                break;
            case R.id.minus_line:
                // The line label shows the raw progress, which is also the dp of extra spacing
                // applied to the text.
                if (lineChange.getProgress() > 0) {
                    lineChange.setProgress(lineChange.getProgress() - 1);
                    textLine.setText(String.format("  %s", formatTwoDigits(lineChange.getProgress())));
                    exampleText.setLineSpacing(DensityUtil.dip2px(lineChange.getProgress()), 1f);
                    exampleAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.plus_line:
                // The upper bound here is the slider's own maximum rather than a fixed number.
                if (lineChange.getProgress() < lineChange.getMax()) {
                    lineChange.setProgress(lineChange.getProgress() + 1);
                    textLine.setText(String.format("  %s", formatTwoDigits(lineChange.getProgress())));
                    exampleText.setLineSpacing(DensityUtil.dip2px(lineChange.getProgress()), 1f);
                    exampleAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.minus_lr_space:
                if (lrSpaceChange.getProgress() > 0) {
                    lrSpaceChange.setProgress(lrSpaceChange.getProgress() - 1);
                    leftRightSpace.setText(String.format("  %s", formatTwoDigits(lrSpaceChange.getProgress())));
                    // Margins are rebuilt from the new progress; see applyExampleMargin.
                    applyExampleMargin(lrSpaceChange.getProgress());
                }
                break;
            case R.id.plus_lr_space:
                if (lrSpaceChange.getProgress() < lrSpaceChange.getMax()) {
                    lrSpaceChange.setProgress(lrSpaceChange.getProgress() + 1);
                    leftRightSpace.setText(String.format("  %s", formatTwoDigits(lrSpaceChange.getProgress())));
                    applyExampleMargin(lrSpaceChange.getProgress());
                }
                break;

            case R.id.minus_verse:
                if (verseSpaceChange.getProgress() > 0) {
                    verseSpaceChange.setProgress(verseSpaceChange.getProgress() - 1);
                    textVerseSpace.setText(String.format("  %s", formatTwoDigits(verseSpaceChange.getProgress())));
                    // The divider height is the progress in dp, for example 8 gives 8 dp between
                    // rows.
                    exampleList.setDividerHeight(DensityUtil.dip2px(verseSpaceChange.getProgress()));
                }
                break;
            case R.id.plus_verse:
                if (verseSpaceChange.getProgress() < verseSpaceChange.getMax()) {
                    verseSpaceChange.setProgress(verseSpaceChange.getProgress() + 1);
                    textVerseSpace.setText(String.format("  %s", formatTwoDigits(verseSpaceChange.getProgress())));
                    exampleList.setDividerHeight(DensityUtil.dip2px(verseSpaceChange.getProgress()));
                }
                break;
            case R.id.minus_id:
                if (idChange.getProgress() > 0) {
                    idChange.setProgress(idChange.getProgress() - 1);
                    // The label shows progress + 10. Only the list shows verse numbers, so only
                    // the adapter is refreshed.
                    textIdSize.setText(String.format("  %s", formatTwoDigits(idChange.getProgress() + 10)));
                    exampleAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.plus_id:
                // Same cap as the size slider: id sizes stop at 48.
                if (idChange.getProgress() < 48 - 10) {
                    idChange.setProgress(idChange.getProgress() + 1);
                    textIdSize.setText(String.format("  %s", formatTwoDigits(idChange.getProgress() + 10)));
                    exampleAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.text_style_set:
                // The font screen is not started for a result. Its choice shows up on return,
                // because onResume reloads the typeface through loadSettings.
                startActivityClass(TypefaceActivity.class);
                FirebaseUtils fontUtils = new FirebaseUtils(this);
                fontUtils.getBundle().putString("from", "1");
                fontUtils.getBundle().putString("title", tvStyle.getText().toString());
                fontUtils.doLogEvent("page_source_font");
                break;
            case R.id.text_bold_set:
                // Flips the flag held in the view's selected state. The preview text and the list
                // then redraw with a bold or normal typeface.
                if (textBoldSet.isSelected()) textBoldSet.setSelected(false);
                else textBoldSet.setSelected(true);
                refreshExampleText();
                exampleAdapter.notifyDataSetChanged();
                break;
            case R.id.simple_set:
                // Leaving easy mode finishes directly, so the save steps in onBackPressed do not
                // run on this path.
                if (PersonPre.isReadEasyMode()) {
                    PersonPre.saveReadEasyMode(false);
                    EventBus.getDefault().post(new MessageEvent("easy_change"));
                    finish();
                } else {
                    DialogHelper.showEasyDialog(this, getString(R.string.are_you_sure_in_to_easy_mode), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PersonPre.saveReadEasyMode(true);
                            EventBus.getDefault().post(new MessageEvent("easy_change"));
                            // loadSettings loads the easy-mode sizes into the sliders before
                            // onBackPressed saves them. Because the mode is now easy, they are
                            // written back under the easy-mode keys.
                            loadSettings();
                            onBackPressed();
                            finish();
                        }
                    });
                }
                break;
            case R.id.high_set: {
                // Request code 11123 is handled in onActivityResult, which redoes the read-mode
                // visibility.
                startActivityResult(HighSettingActivity.class, 11123);
                new FirebaseUtils(this).doLogEvent("page_read_set_adv");
            }
            break;
            case R.id.setting: {
                // SettingActivity's initWidget takes "type" out, where "ReadSetting" hides its
                // read-setting link.
                dataM.putData("type", "ReadSetting");
                startActivityClass(SettingActivity.class);
            }
            break;

        }
    }

    //用滑块当前值组合出 ARGB 颜色，typeColorObj 指定由 s 替换的通道（0 红 1 绿 2 蓝 3 透明度）
    public final int computeColor(int s, int typeColorObj) {
        // Builds an ARGB int as alpha·2^24 + red·2^16 + green·2^8 + blue. s fills the channel
        // named by typeColorObj (0 red, 1 green, 3 alpha, anything else blue) and the other three
        // come from the sliders. For alpha 128 or more the sum passes Integer.MAX_VALUE and wraps
        // into the sign bit, which gives the usual negative int for such colors. Example: alpha
        // 255, red s = 95, green 187, blue 251 gives 0xff5fbbfb.
        int color;
        if (typeColorObj == 3) {
            color = s * 256 * 256 * 256;//透明度
            color += redChange.getProgress() * 256 * 256;
            color += greenChange.getProgress() * 256;
            color += blueChange.getProgress();
        } else if (typeColorObj == 0) {
            color = transparencyChange.getProgress() * 256 * 256 * 256;
            color += s * 256 * 256;
            color += greenChange.getProgress() * 256;
            color += blueChange.getProgress();

        } else if (typeColorObj == 1) {
            color = transparencyChange.getProgress() * 256 * 256 * 256;
            color += redChange.getProgress() * 256 * 256;
            color += s * 256;
            color += blueChange.getProgress();
        } else {
            color = transparencyChange.getProgress() * 256 * 256 * 256;
            color += redChange.getProgress() * 256 * 256;
            color += greenChange.getProgress() * 256;
            color += s;
        }
        return color;
    }

    public final void applyExampleMargin(int progress) {
        // Side margins are 10 + progress dp and top and bottom are 15 dp. Progress 4 gives 14 dp
        // on each side, and the same params are applied to both preview views.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(DensityUtil.dip2px(10 + progress), DensityUtil.dip2px(15), DensityUtil.dip2px(10 + progress), DensityUtil.dip2px(15));
        exampleText.setLayoutParams(layoutParams);
        exampleList.setLayoutParams(layoutParams);
    }

    public final String formatTwoDigits(int value) {
        // Pads single digits, so 7 becomes "07" while 12 stays "12".
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    public final void updateSeekBarDrawables() {
        // Only the five layout sliders are restyled; the color sliders are left alone. The old
        // bounds are read before replacement and applied to the new drawables, so the new tracks
        // keep the old size and position.
        Rect sizeBounds = sizeChange.getProgressDrawable().getBounds();
        Rect lineBounds = lineChange.getProgressDrawable().getBounds();
        Rect idBounds = idChange.getProgressDrawable().getBounds();
        Rect verseBounds = verseSpaceChange.getProgressDrawable().getBounds();
        Rect lrBounds = lrSpaceChange.getProgressDrawable().getBounds();

        Drawable sizeProgress = ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.seekbar_under_dark : R.drawable.seekbar_under_red);
        sizeProgress.setBounds(sizeChange.getProgressDrawable().getBounds());
        Drawable lineProgress = ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.seekbar_under_dark : R.drawable.seekbar_under_red);
        lineProgress.setBounds(lineChange.getProgressDrawable().getBounds());
        Drawable idProgress = ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.seekbar_under_dark : R.drawable.seekbar_under_red);
        idProgress.setBounds(idChange.getProgressDrawable().getBounds());
        Drawable verseProgress = ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.seekbar_under_dark : R.drawable.seekbar_under_red);
        verseProgress.setBounds(verseSpaceChange.getProgressDrawable().getBounds());
        Drawable lrProgress = ContextCompat.getDrawable(this, !PersonPre.getDark() ? R.drawable.seekbar_under_red : R.drawable.seekbar_under_dark);
        lrProgress.setBounds(lrSpaceChange.getProgressDrawable().getBounds());
        sizeChange.setProgressDrawable(sizeProgress);
        lineChange.setProgressDrawable(lineProgress);
        idChange.setProgressDrawable(idProgress);
        verseSpaceChange.setProgressDrawable(verseProgress);
        lrSpaceChange.setProgressDrawable(lrProgress);
        sizeChange.getProgressDrawable().setBounds(sizeBounds);
        lineChange.getProgressDrawable().setBounds(lineBounds);
        idChange.getProgressDrawable().setBounds(idBounds);
        verseSpaceChange.getProgressDrawable().setBounds(verseBounds);
        lrSpaceChange.getProgressDrawable().setBounds(lrBounds);
    }

    public final Typeface getStyledTypeface(boolean bold) {
        // Bold or normal default typeface; updateColorTabs uses it to mark the active tab.
        return Typeface.defaultFromStyle(bold ? Typeface.BOLD : Typeface.NORMAL);
    }

    public final void loadSettings() {
        // Runs on every onResume, so stored values replace any edits not yet saved, and the
        // adapter and slider listeners are created again each time.
        easyMode = PersonPre.isReadEasyMode();
        simpleSet.setVisibility(View.GONE);
        simpleSet.setVisibility(View.GONE);
        // Colors are read from PersonPre after this; updateChooseBackgrounds further down then
        // replaces them when the saved typeChoice is a preset 0..3.
        typeChoice = PersonPre.getTypeChoice();
        updateSeekBarDrawables();
        backColor = PersonPre.getBibleBackColor();
        textColor = PersonPre.getBibleTextColor();
        drawColor = PersonPre.getBibleDrawColor();
        selectColor = PersonPre.getBibleSelectColor();
        updateColorSliders();
        updateColorTabs();
        // The color settings are hidden in dark mode, matching the night-mode toggle.
        if (PersonPre.getDark())
            colorSetContainer.setVisibility(View.GONE);
        else colorSetContainer.setVisibility(View.VISIBLE);
        // The verse list, verse spacing, verse-number size and their separators appear only when
        // read mode is off. onActivityResult repeats this block after advanced settings.
        if (!PersonPre.getReadMode()) {
            exampleList.setVisibility(View.VISIBLE);
            verseSpaceContainer.setVisibility(View.VISIBLE);
            vIdLine.setVisibility(View.VISIBLE);
            vLine.setVisibility(View.VISIBLE);
            verseIdContainer.setVisibility(View.VISIBLE);
        } else {
            verseSpaceContainer.setVisibility(View.GONE);
            verseIdContainer.setVisibility(View.GONE);
            vIdLine.setVisibility(View.GONE);
            vLine.setVisibility(View.GONE);
            exampleList.setVisibility(View.GONE);
        }
        // Reloads the typeface each time so a font picked on the font screen reaches the preview.
        typeface = BibleTTfTools.loadTypeface("");
        textBoldSet.setSelected(PersonPre.isTextBold());
        exampleAdapter = new ExampleAdapter();
        exampleList.setAdapter(exampleAdapter);
        // Each entry of the string array becomes one example verse row.
        exampleAdapter.setList(Arrays.asList(getResources().getStringArray(R.array.example_text_list)));
        exampleList.setDividerHeight(DensityUtil.dip2px(PersonPre.getVerseSpaceExtra()));
        // Must run after the colors are loaded above. For presets it replaces them, and it paints
        // the preview background.
        updateChooseBackgrounds();
        bindSeekBars();
        refreshExampleText();
        recoverDefault.setBackgroundResource(PersonPre.getDark() ? R.drawable.circle_button_empty_dark : R.drawable.circle_button_empty_red);

    }

    public final void bindSeekBars() {
        // Slider positions are set before the listeners are attached. The layout sliders react
        // only on drag end, while the color sliders react on every change.
        if (PersonPre.getReadMode()) {
            verseIdContainer.setVisibility(View.GONE);
            verseSpaceContainer.setVisibility(View.GONE);
        } else {
            verseIdContainer.setVisibility(View.VISIBLE);
            verseSpaceContainer.setVisibility(View.VISIBLE);
        }
        // Stored sizes are shifted back by 10, so a stored size 20 becomes progress 10. Easy mode
        // reads its own keys.
        sizeChange.setProgress((easyMode ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize()) - 10);
        lineChange.setProgress(PersonPre.getLineSpaceTrue());
        verseSpaceChange.setProgress(PersonPre.getVerseSpaceExtra());
        idChange.setProgress((easyMode ? PersonPre.getSimpleVerseIdSize() : PersonPre.getVerseIdSize()) - 10);
        lrSpaceChange.setProgress(PersonPre.getLeftRightSpace());
        // The labels show the stored sizes directly, which equal progress + 10.
        textIdSize.setText(String.format("  %s", formatTwoDigits(easyMode ? PersonPre.getSimpleVerseIdSize() : PersonPre.getVerseIdSize())));
        textSize.setText(String.format("  %s", formatTwoDigits(easyMode ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize())));
        textVerseSpace.setText(String.format("  %s", formatTwoDigits(PersonPre.getVerseSpaceExtra())));
        textLine.setText(String.format("  %s", formatTwoDigits(PersonPre.getLineSpaceTrue())));
        leftRightSpace.setText(String.format("  %s", formatTwoDigits(PersonPre.getLeftRightSpace())));
        applyExampleMargin(PersonPre.getLeftRightSpace());

        // Margins and label update only when the drag ends, not while dragging.
        lrSpaceChange.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                leftRightSpace.setText(String.format("  %s", formatTwoDigits(seekBar.getProgress())));
                applyExampleMargin(seekBar.getProgress());
            }
        });

        sizeChange.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Text size is progress + 10, for example progress 14 gives 14 + 10 = 24.
                exampleText.setTextSize(seekBar.getProgress() + 10);
                exampleText.setLineSpacing(DensityUtil.dip2px(lineChange.getProgress()), 1f);
                exampleAdapter.notifyDataSetChanged();
                // The size here is at least 10, so the plain value already has two digits without
                // formatTwoDigits.
                textSize.setText(String.format("  %s", String.valueOf(seekBar.getProgress() + 10)));
            }
        });
        // On release the extra line spacing is applied in dp to both the text and the list rows.
        lineChange.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                exampleText.setLineSpacing(DensityUtil.dip2px(progress), 1f);
                exampleAdapter.notifyDataSetChanged();
                textLine.setText(String.format("  %s", formatTwoDigits(progress)));
            }
        });
        // On release the divider between the example rows is resized.
        verseSpaceChange.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                textVerseSpace.setText(String.format("  %s", formatTwoDigits(progress)));
                exampleList.setDividerHeight(DensityUtil.dip2px(progress));
            }
        });
        // Verse numbers appear only in the list, so only the adapter is refreshed.
        idChange.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                exampleAdapter.notifyDataSetChanged();

                textIdSize.setText(String.format("  %s", formatTwoDigits(seekBar.getProgress() + 10)));
            }
        });
        redChange.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Rebuilds whichever of the four colors colorChoice names, with this slider as the
                // red channel. A background change only repaints exampleBack; the other colors
                // redraw the text and the list.
                rText.setText(String.format("R  %s", String.valueOf(i)));
                switch (colorChoice) {
                    case 0:
                        textColor = computeColor(seekBar.getProgress(), 0);
                        refreshExampleText();
                        exampleAdapter.notifyDataSetChanged();
                        break;
                    case 1:
                        backColor = computeColor(seekBar.getProgress(), 0);
                        exampleBack.setBackgroundColor(backColor);
                        break;
                    case 2:
                        drawColor = computeColor(seekBar.getProgress(), 0);
                        refreshExampleText();
                        exampleAdapter.notifyDataSetChanged();
                        break;
                    case 3:
                        selectColor = computeColor(seekBar.getProgress(), 0);
                        refreshExampleText();
                        exampleAdapter.notifyDataSetChanged();
                        break;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // When the drag ends, the matching preset swatch is marked, or all are cleared.
                syncColorSelector();
            }
        });
        blueChange.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Same as red, with this slider as channel 2 (blue) in computeColor.
                bText.setText(String.format("B  %s", String.valueOf(i)));
                switch (colorChoice) {
                    case 0:
                        textColor = computeColor(seekBar.getProgress(), 2);
                        refreshExampleText();
                        exampleAdapter.notifyDataSetChanged();
                        break;
                    case 1:
                        backColor = computeColor(seekBar.getProgress(), 2);
                        exampleBack.setBackgroundColor(backColor);

                        break;
                    case 2:
                        drawColor = computeColor(seekBar.getProgress(), 2);
                        refreshExampleText();
                        exampleAdapter.notifyDataSetChanged();
                        break;
                    case 3:
                        selectColor = computeColor(seekBar.getProgress(), 2);
                        refreshExampleText();
                        exampleAdapter.notifyDataSetChanged();

                        break;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                syncColorSelector();

            }
        });
        greenChange.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Same as red, with this slider as channel 1 (green) in computeColor.
                gText.setText(String.format("G  %s", String.valueOf(i)));
                switch (colorChoice) {
                    case 0:
                        textColor = computeColor(seekBar.getProgress(), 1);
                        refreshExampleText();
                        exampleAdapter.notifyDataSetChanged();
                        break;
                    case 1:
                        backColor = computeColor(seekBar.getProgress(), 1);
                        exampleBack.setBackgroundColor(backColor);
                        break;
                    case 2:
                        drawColor = computeColor(seekBar.getProgress(), 1);
                        refreshExampleText();
                        exampleAdapter.notifyDataSetChanged();
                        break;
                    case 3:
                        selectColor = computeColor(seekBar.getProgress(), 1);
                        refreshExampleText();
                        exampleAdapter.notifyDataSetChanged();
                        break;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                syncColorSelector();

            }
        });
        transparencyChange.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Alpha edits use channel 3. This slider has no label and no release handler,
                // since the preset swatches compare RGB only.
                switch (colorChoice) {
                    case 0:
                        textColor = computeColor(seekBar.getProgress(), 3);
                        refreshExampleText();
                        exampleAdapter.notifyDataSetChanged();
                        break;
                    case 1:
                        backColor = computeColor(seekBar.getProgress(), 3);
                        exampleBack.setBackgroundColor(backColor);
                        break;
                    case 2:
                        drawColor = computeColor(seekBar.getProgress(), 3);
                        refreshExampleText();
                        exampleAdapter.notifyDataSetChanged();
                        break;
                    case 3:
                        selectColor = computeColor(seekBar.getProgress(), 3);
                        refreshExampleText();
                        exampleAdapter.notifyDataSetChanged();
                        break;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public final void selectColorPreset(int index) {
        // Any index outside 0..6, such as the 7 sent by syncColorSelector, clears every swatch.
        selectWhite.setSelected(index == 0);
        selectBlack.setSelected(index == 1);
        selectBlue.setSelected(index == 2);
        selectGreen.setSelected(index == 3);
        selectPink.setSelected(index == 4);
        selectOrange.setSelected(index == 5);
        selectYellow.setSelected(index == 6);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1038 with result 2017 reloads the typeface, falling back to Typeface.DEFAULT
        // when none loads.
        if (requestCode == 1038) {
            if (resultCode == 2017) {
                typeface = BibleTTfTools.loadTypeface("");
                if (typeface == null) typeface = Typeface.DEFAULT;
                exampleText.setTypeface(typeface);
                // When a font id is chosen, the line spacing adds a quarter of the text size. Line
                // progress 6 and size progress 10 give 6 + 20/4 = 11 dp.
                if (!TextUtils.isEmpty(PersonPre.getTypeFaceChoiceID()))
                    exampleText.setLineSpacing(DensityUtil.dip2px(lineChange.getProgress() + (sizeChange.getProgress() + 10) / 4f), 1f);
                else
                    exampleText.setLineSpacing(DensityUtil.dip2px(lineChange.getProgress()), 1f);
                exampleAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == 11123) {    //高级设置
            // Advanced settings can change read mode, so the visibility rules from loadSettings
            // are applied again before the preview is redrawn.
            if (!PersonPre.getReadMode()) {
                exampleList.setVisibility(View.VISIBLE);
                verseSpaceContainer.setVisibility(View.VISIBLE);
                vIdLine.setVisibility(View.VISIBLE);
                vLine.setVisibility(View.VISIBLE);
                verseIdContainer.setVisibility(View.VISIBLE);
            } else {
                verseSpaceContainer.setVisibility(View.GONE);
                verseIdContainer.setVisibility(View.GONE);
                vIdLine.setVisibility(View.GONE);
                vLine.setVisibility(View.GONE);
                exampleList.setVisibility(View.GONE);
            }
            refreshExampleText();

        }
    }

    @Override
    public void onBackPressed() {
        //后退时批量保存设置
        PersonPre.saveBibleBackColor(backColor);
        // Same batch as the activity_back branch, except that bold is stored before the sizes.
        // super.onBackPressed runs last, after the analytics event.
        PersonPre.saveBibleTextColor(textColor);
        PersonPre.saveBibleDrawColor(drawColor);
        PersonPre.saveBibleSelectColor(selectColor);
        PersonPre.saveTextBold(textBoldSet.isSelected());
        if (PersonPre.isReadEasyMode()) {
            PersonPre.saveSimpleBibleSize(10 + sizeChange.getProgress());
            PersonPre.saveSimpleVerseIdSize(10 + idChange.getProgress());
        } else {
            PersonPre.saveBibleSize(10 + sizeChange.getProgress());
            PersonPre.saveVerseIdSize(10 + idChange.getProgress());
        }
        PersonPre.saveLeftRightSpace(lrSpaceChange.getProgress());
        PersonPre.saveLineSpaceSave(lineChange.getProgress());
        PersonPre.saveVerseSpaceExtra(verseSpaceChange.getProgress());
        PersonPre.saveTypeChoice(typeChoice);
        // Posted only after every value above has been stored.
        EventBus.getDefault().post(new MessageEvent("color"));
        String style = "白";
        switch (typeChoice) {
            case 0:
                style = "白";
                break;
            case 1:
                style = "绿";
                break;
            case 2:
                style = "蓝";
                break;
            case 3:
                style = "黄";
                break;
            case 4:
                style = Integer.toHexString(backColor);
                break;
        }
        FirebaseUtils utils = new FirebaseUtils(this);
        utils.getBundle().putString("style", "" + style);
        utils.getBundle().putString("bold", textBoldSet.isSelected() ? "1" : "2");
        utils.getBundle().putString("font", "" + sizeChange.getProgress());
        utils.getBundle().putString("lineheight", "" + lineChange.getProgress());
        utils.doLogEvent("page_read_set");

        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs before loadSettings with the in-memory typeChoice; loadSettings then reads the
        // stored one and calls it again.
        updateChooseBackgrounds();
        String typeid = PersonPre.getTypeFaceChoiceID();
        FindfontsItemDto findfontsDto = BibleTTfTools.findFontById(typeid);

        // An empty font id shows the follow-system label. Otherwise findFontById must return an
        // entry for that id, because its title is read without a check.
        if (TextUtils.isEmpty(typeid)) {
            tvStyle.setText(R.string.follow_system);
            tvStyle.setVisibility(View.VISIBLE);
            imgStyle.setVisibility(View.GONE);
        } else {
            tvStyle.setText(findfontsDto.getTitle());
            tvStyle.setVisibility(View.VISIBLE);
            imgStyle.setVisibility(View.GONE);
        }
        // Reloads every stored setting into the widgets; see loadSettings.
        loadSettings();
    }


    /**********************start  color**************/
    public final void syncColorSelector() {
        // Compares only red, green and blue with the seven preset triples; alpha is ignored and
        // the first match wins. For example 51, 51, 51 selects black (index 1), and no match
        // passes 7, which clears every swatch.
        if (redChange.getProgress() == 255 && blueChange.getProgress() == 255 && greenChange.getProgress() == 255)
            selectColorPreset(0);
        else     //黑色
            if (redChange.getProgress() == 51 && blueChange.getProgress() == 51 && greenChange.getProgress() == 51)
                selectColorPreset(1);
            else     //蓝色
                if (redChange.getProgress() == 95 && blueChange.getProgress() == 251 && greenChange.getProgress() == 187)
                    selectColorPreset(2);
                else     //绿色
                    if (redChange.getProgress() == 81 && blueChange.getProgress() == 20 && greenChange.getProgress() == 178)
                        selectColorPreset(3);
                    else     //粉色
                        if (redChange.getProgress() == 255 && blueChange.getProgress() == 77 && greenChange.getProgress() == 103)
                            selectColorPreset(4);
                        else     //橙色
                            if (redChange.getProgress() == 250 && blueChange.getProgress() == 9 && greenChange.getProgress() == 125)
                                selectColorPreset(5);
                            else     //黄色
                                if (redChange.getProgress() == 254 && blueChange.getProgress() == 3 && greenChange.getProgress() == 202)
                                    selectColorPreset(6);
                                else
                                    selectColorPreset(7);
    }


    public final void updateChooseBackgrounds() {
        // For presets 0..3 the four NumSetUtils arrays are indexed by typeChoice, so each needs at
        // least four entries. typeChoice 2, for example, takes the third entry of each. The editor
        // is closed for presets only.
        if (typeChoice != 4) {
            backColor = NumSetUtils.backChoose()[typeChoice];
            textColor = NumSetUtils.textChoose()[typeChoice];
            drawColor = NumSetUtils.drawChoose()[typeChoice];
            selectColor = NumSetUtils.selectChoose()[typeChoice];
            colorSelectContainer.setVisibility(View.GONE);
            layoutText.setVisibility(View.VISIBLE);
        }
        // Dark mode always shows #222222, whatever backColor holds.
        if (PersonPre.getDark()) {
            exampleBack.setBackgroundColor(Color.parseColor("#222222"));
        } else {
            exampleBack.setBackgroundColor(backColor);
        }
        // Every box is cleared first so that only the chosen one ends up outlined and ticked.
        layoutChooseOne.setBackground(null);
        layoutChooseTwo.setBackground(null);
        layoutChooseThree.setBackground(null);
        layoutChooseFour.setBackground(null);
        layoutChooseFive.setBackground(null);

        imgChooseOne.setVisibility(View.GONE);
        imgChooseTwo.setVisibility(View.GONE);
        imgChooseThree.setVisibility(View.GONE);
        imgChooseFour.setVisibility(View.GONE);
        imgChooseFive.setVisibility(View.GONE);

        switch (typeChoice) {
            case 0:
                // In light mode the shape and tick are looked up by name with the style color
                // appended, for example "shape_r3_blue". Dark mode uses the fixed dark resources.
                layoutChooseOne.setBackground(ContextCompat.getDrawable(this, !PersonPre.getDark() ? UIUtils.getResId(mContext, "shape_r3_" + PersonPre.getStyleColor()) : R.drawable.shape_r3_dark));
                imgChooseOne.setVisibility(View.VISIBLE);
                imgChooseOne.setImageResource(!PersonPre.getDark() ? UIUtils.getResId(mContext, "feedback_type_select_tick_" + PersonPre.getStyleColor()) : R.drawable.feedback_type_select_tick_dark);
                break;
            case 1:
                layoutChooseTwo.setBackground(ContextCompat.getDrawable(this, !PersonPre.getDark() ? UIUtils.getResId(mContext, "shape_r3_" + PersonPre.getStyleColor()) : R.drawable.shape_r3_dark));
                imgChooseTwo.setVisibility(View.VISIBLE);
                imgChooseTwo.setImageResource(!PersonPre.getDark() ? UIUtils.getResId(mContext, "feedback_type_select_tick_" + PersonPre.getStyleColor()) : R.drawable.feedback_type_select_tick_dark);
                break;
            case 2:
                layoutChooseThree.setBackground(ContextCompat.getDrawable(this, !PersonPre.getDark() ? UIUtils.getResId(mContext, "shape_r3_" + PersonPre.getStyleColor()) : R.drawable.shape_r3_dark));
                imgChooseThree.setVisibility(View.VISIBLE);
                imgChooseThree.setImageResource(!PersonPre.getDark() ? UIUtils.getResId(mContext, "feedback_type_select_tick_" + PersonPre.getStyleColor()) : R.drawable.feedback_type_select_tick_dark);
                break;
            case 3:
                layoutChooseFour.setBackground(ContextCompat.getDrawable(this, !PersonPre.getDark() ? UIUtils.getResId(mContext, "shape_r3_" + PersonPre.getStyleColor()) : R.drawable.shape_r3_dark));
                imgChooseFour.setVisibility(View.VISIBLE);
                imgChooseFour.setImageResource(!PersonPre.getDark() ? UIUtils.getResId(mContext, "feedback_type_select_tick_" + PersonPre.getStyleColor()) : R.drawable.feedback_type_select_tick_dark);
                break;
            case 4:
                layoutChooseFive.setBackground(ContextCompat.getDrawable(this, !PersonPre.getDark() ? UIUtils.getResId(mContext, "shape_r3_" + PersonPre.getStyleColor()) : R.drawable.shape_r3_dark));
                imgChooseFive.setVisibility(View.VISIBLE);
                imgChooseFive.setImageResource(!PersonPre.getDark() ? UIUtils.getResId(mContext, "feedback_type_select_tick_" + PersonPre.getStyleColor()) : R.drawable.feedback_type_select_tick_dark);
                break;
        }

    }

    public final void updateColorTabs() {
        // The active tab is bold at 15 sp and shows its underline; the others are normal at 14 sp
        // and hidden.
        textColorText.setTypeface(getStyledTypeface(colorChoice == 0));
        textColorText.setTextSize(getColorTextSize(colorChoice == 0));
        textColorSelect.setVisibility(colorChoice == 0 ? View.VISIBLE : View.GONE);
        backgroundColorText.setTypeface(getStyledTypeface(colorChoice == 1));
        backgroundColorText.setTextSize(getColorTextSize(colorChoice == 1));
        backColorSelect.setVisibility(colorChoice == 1 ? View.VISIBLE : View.GONE);
        markColorText.setTypeface(getStyledTypeface(colorChoice == 2));
        markColorText.setTextSize(getColorTextSize(colorChoice == 2));
        markColorSelect.setVisibility(colorChoice == 2 ? View.VISIBLE : View.GONE);
        selectColorText.setTypeface(getStyledTypeface(colorChoice == 3));
        selectColorText.setTextSize(getColorTextSize(colorChoice == 3));
        selectColorSelect.setVisibility(colorChoice == 3 ? View.VISIBLE : View.GONE);
    }
    public final int getColorTextSize(boolean selected) {
        // Returns 15 for the active color tab and 14 for the rest.
        return selected ? 15 : 14;
    }

    public final void refreshExampleText() {
        // The sample string must contain at least three newline-separated lines, because the
        // read-mode branch uses split[0] to split[2].
        String[] split = getString(R.string.example_text).split("\n");
        if (!PersonPre.getReadMode()) {
            // With read mode off, the paragraph is drawn transparent and without newlines. It
            // keeps its size while the list rows show the sample.
            if (typeface != null) exampleText.setTypeface(typeface);
            exampleText.setTextColor(getResources().getColor(R.color.transparent));
            exampleText.setText(getString(R.string.example_text).replace("\n", ""));
        } else {
            // Dark mode uses fixed grays here and below instead of textColor, selectColor and
            // drawColor.
            exampleText.setTextColor(PersonPre.getDark() ? 0xff787878 : textColor);
            exampleText.setTextSize(sizeChange.getProgress() + 10);
            if (typeface != null)
                exampleText.setTypeface(typeface, textBoldSet.isSelected() ? Typeface.BOLD : Typeface.NORMAL);
            else
                exampleText.setTypeface(textBoldSet.isSelected() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            SpannableString spannableString = new SpannableString(split[0] + split[1] + split[2]);
            // The selection color covers the first line from index 1 to its end; a 20-character
            // first line colors characters 1 to 19.
            spannableString.setSpan(new ForegroundColorSpan(PersonPre.getDark() ? 0xffb2b2b2 : selectColor), 1, split[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The highlight runs from offset 36 to the end, with drawColor (or 0xff444444 in dark
            // mode) and textColor passed to the HighlightSpan.
            HighlightSpan span = new HighlightSpan(exampleText, 36, spannableString.length(), textColor, PersonPre.getDark() ? 0xff444444 : drawColor, 0.5f);
            spannableString.setSpan(span, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            exampleText.setText(spannableString);
        }
        // exampleAdapter stays null until loadSettings first creates it.
        if (exampleAdapter != null) exampleAdapter.notifyDataSetChanged();

    }
    public final void updateColorSliders() {
        // Picks the color matching colorChoice: 0 text, 1 background, 2 marks, anything else
        // selection.
        int colorz = colorChoice == 0 ? textColor : colorChoice == 1 ? backColor : colorChoice == 2 ? drawColor : selectColor;
        String hexString = Integer.toHexString(colorz).toLowerCase();
        // An eight-digit hex string is used as is. A six-digit one gets "00" appended, and any
        // other length falls back to "ff333333", which puts the sliders at 51, 51, 51.
        if (hexString.length() == 6) hexString = hexString + "00";
        else if (hexString.length() != 8) hexString = "ff333333";
        // Characters 2..8 hold red, green and blue, so "ff5fbbfb" gives 95, 187 and 251. The alpha
        // pair is not read into the transparency slider.
        redChange.setProgress(Integer.parseInt(hexString.substring(2, 4), 16));
        greenChange.setProgress(Integer.parseInt(hexString.substring(4, 6), 16));
        blueChange.setProgress(Integer.parseInt(hexString.substring(6, 8), 16));
        rText.setText(String.format("R  %s", String.valueOf(redChange.getProgress())));
        bText.setText(String.format("B  %s", String.valueOf(blueChange.getProgress())));
        gText.setText(String.format("G  %s", String.valueOf(greenChange.getProgress())));
        // Marks the preset that matches the loaded RGB, or clears every swatch.
        syncColorSelector();
    }

    /**
     * Builds the example verse rows. Each getView reads the activity's sliders, colors and bold
     * flag, so notifyDataSetChanged is enough to apply any change.
     */
    public class ExampleAdapter extends BaseListAdapter<String> {
        public LayoutInflater inflater = LayoutInflater.from(ReadSettingActivity.this);


        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Recycled rows reuse the ViewHolder kept in the view tag; only new rows are inflated
            // and bound.
            if (view == null) {
                view = inflater.inflate(R.layout.item_ver_text, viewGroup, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // The verse number is i + 1, sized by an AbsoluteSizeSpan in dip at id progress + 10.
            SpannableString spannableString = new SpannableString(String.format("%s", String.valueOf(i + 1)));
            spannableString.setSpan(new AbsoluteSizeSpan(idChange.getProgress() + 10, true), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.verseIdText.setText(spannableString);
            // The appended space falls outside the number's span, so it takes the view's own text
            // size set below.
            holder.verseIdText.append(" ");
            SpannableString verseSp = new SpannableString(mDataList.get(i));
            // Row 0 demonstrates the selection color and row 2 the mark highlight, so the array
            // needs at least three entries to show both.
            if (i == 0) {
                verseSp.setSpan(new ForegroundColorSpan(PersonPre.getDark() ? 0xffb2b2b2 : selectColor), 0, verseSp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (i == 2) {
                HighlightSpan span = new HighlightSpan(holder.verseText, 0, verseSp.length(), 0, PersonPre.getDark() ? 0xff444444 : drawColor, 0f);
                verseSp.setSpan(span, 0, verseSp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            holder.verseText.setText(verseSp);

            // The verse text uses textColor, or a fixed gray in dark mode.
            holder.verseText.setTextColor(PersonPre.getDark() ? 0xff787878 : textColor);
            if (typeface != null) {
                holder.verseText.setTypeface(typeface, textBoldSet.isSelected() ? Typeface.BOLD : Typeface.NORMAL);
                holder.verseIdText.setTypeface(typeface, textBoldSet.isSelected() ? Typeface.BOLD : Typeface.NORMAL);
            } else {
                holder.verseText.setTypeface(textBoldSet.isSelected() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                holder.verseIdText.setTypeface(textBoldSet.isSelected() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            }
            //对于经文编号做单独的处理
            holder.verseIdText.setTextColor(PersonPre.getDark() ? 0xff787878 : textColor);
            // The number view takes the larger of the two sizes. Size progress 10 and id progress
            // 5 give 10 + 10 = 20 sp for the trailing space.
            holder.verseIdText.setTextSize((sizeChange.getProgress() > idChange.getProgress() ? sizeChange : idChange).getProgress() + 10);
            holder.verseText.setTextSize(sizeChange.getProgress() + 10);
            holder.verseText.setLineSpacing(DensityUtil.dip2px(lineChange.getProgress()), 1f);
            // When the text is larger than the number, the number view is fixed at size progress +
            // 20 dp tall; progress 10 gives 30 dp. Otherwise it wraps its content.
            if (sizeChange.getProgress() > idChange.getProgress()) {
                LinearLayout.LayoutParams parameter = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(sizeChange.getProgress() + 20));
                holder.verseIdText.setLayoutParams(parameter);
            } else {
                LinearLayout.LayoutParams parameter = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                holder.verseIdText.setLayoutParams(parameter);
            }


            return view;
        }

        /**
         * Holds the two text views of a row, bound once through xUtils annotations.
         */
        public class ViewHolder {
            @ViewInject(R.id.verse_text)
            public TextView verseText;
            @ViewInject(R.id.verse_id)
            public TextView verseIdText;

            public ViewHolder(View view) {
                // Binds the annotated fields from the inflated row layout.
                x.view().inject(this, view);
            }
        }
    }

    /**********************end color**************/
}
