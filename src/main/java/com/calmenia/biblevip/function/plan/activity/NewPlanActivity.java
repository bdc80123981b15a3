/*
 * Builds a reading plan, either new or prefilled from plan JSON passed in the intent, by
 * collecting a name, intro, cover image and day count, then serializing the resulting MyPlanDto
 * for the next screen. The "alto in" popup is an optional path: the user picks a start and end
 * passage and a per-day chapter or verse count. showAltoInData then derives the missing end of the
 * range and the number of days from flat key lists that getBookDatas builds from the local Bible
 * data. planAdd, dayCount, pickingStart, pickingEnd and rangeChanged are shared between the popup
 * handlers, the catalog result in onActivityResult and the next-step handler. Once the popup is
 * confirmed, autoFilled makes next step split the range into per-day body entries with
 * evenLstDivide and go to PlanOverSetActivity; otherwise the plan goes to PlanSetActivity without
 * a body.
 */
package com.calmenia.biblevip.function.plan.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.google.gson.Gson;
import com.luck.picture.lib.entity.LocalMedia;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.function.plan.CommonCatalogActivity;
import com.calmenia.biblevip.utils.DeviceUuidFactory;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.ImageUpLoadUtils;
import com.calmenia.biblevip.utils.InputMethodUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PictureSelectUtils;
import com.calmenia.biblevip.utils.SoftKeyBroadManager;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.view.MaxPopupWindows;
import com.calmenia.httplib.dto.CatalogBookDto;
import com.calmenia.httplib.dto.CatalogVerseDto;
import com.calmenia.httplib.dto.MyPlanBodyDto;
import com.calmenia.httplib.dto.MyPlanDto;
import com.calmenia.httplib.dto.PlanAddDto;
import com.calmenia.httplib.dto.PlanItemDto;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_new_plan)
@SuppressLint("NonConstantResourceId")
public class NewPlanActivity extends BaseBibleActivity {
    //计划的json数据，目前用于编辑计划时传入
    public static String PLAN_DATA_EXTRA_KEY = "extraPlanData";
    @ViewInject(R.id.input_plan_name)
    public EditText planNameInput;
    @ViewInject(R.id.one_year)
    public TextView oneYearButton;
    @ViewInject(R.id.seven_day)
    public TextView sevenDayButton;
    @ViewInject(R.id.to_day)
    public TextView toDayButton;
    @ViewInject(R.id.thirty_day)
    public TextView thirtyDayButton;
    @ViewInject(R.id.he_day)
    public TextView heDayButton;
    /**
     * Drives dayCount through the watcher added in initWidget: empty text gives 0, and anything
     * over 365 is rewritten to "365".
     */
    @ViewInject(R.id.plan_day_input)
    public EditText dayCountInput;
    @ViewInject(R.id.show_more)
    public TextView showMoreButton;
    @ViewInject(R.id.more_function)
    public LinearLayout moreFunctionLayout;
    @ViewInject(R.id.image_show)
    public ImageView coverImage;
    @ViewInject(R.id.intro_input)
    public EditText introInput;
    @ViewInject(R.id.new_plan_title)
    public TextView titleText;
    @ViewInject(R.id.next_step)
    public TextView nextStepButton;
    @ViewInject(R.id.all_back)
    public LinearLayout allBackLayout;
    @ViewInject(R.id.alto_in)
    public TextView altoInButton;
    /**
     * Shows the summary of an auto-filled range; it is hidden again whenever the user accepts
     * overriding the auto-filled day count.
     */
    @ViewInject(R.id.alto_in_text)
    public TextView altoInTextView;
    //编辑的计划的原始Json串
    public String extraPlanJson;
    /**
     * The plan being built: the parsed extra when editing, or an empty MyPlanDto otherwise; it is
     * serialized with gson on next step.
     */
    public MyPlanDto myPlan;
    public Gson gson;
    /**
     * Holds either the cover from the edited plan or the URL from the last successful upload, and
     * is copied into myPlan on next step.
     */
    public String coverUrl;
    public ImageUpLoadUtils imageUploader;
    // 默认用户选择的总天数,0代表尚未选择，其他代表选择具体的天数
    public int dayCount = 365;
    //标记是否是自动录入
    public boolean autoFilled = false;

    //标记用户选择段落时候，开始是否改变过,段落一开始不能是空的，需要初始化值，这时候就需要这个标记，如果开始改变过了，结尾就按照开始的天数排
    public boolean rangeChanged = false;

    /**
     * Working range for the popup: start and end book, chapter and verse, the hasVerse flag, and
     * the start and end day derived by getCoverVerseDay; confirm and next step both read its
     * endDay.
     */
    public PlanAddDto planAdd;
    //标记 选择开始还是结束段落， true 表示开始
    public boolean pickingStart = true;
    //标记是否主动选择过结尾段落
    public boolean pickingEnd = false;
    ///所有的段落章节，为了进行拆分段落。
    public List<String> chapterKeys;
    /**
     * Same idea as chapterKeys but one "book%chapter%verse" entry per verse, so the difference
     * between two indexes plus one is a verse count.
     */
    public List<String> verseKeys;

    //配套的是整本书的名称
    public List<String> bookNames;
    /**
     * Supplies the book and chapter data for the reading Bible chosen in PersonPre; getBookDatas
     * reads it once.
     */
    public BibleReadDao bibleReadDao;

    //选中段落弹框
    public MaxPopupWindows altoInPopup;
    //选中段落弹框中的控件
    public EditText chapterNumInput;
    /**
     * Label for the start passage; it is rewritten both when a catalog pick returns and when
     * showAltoInData derives a start.
     */
    public TextView startChapterView;
    public TextView endChapterView;
    /**
     * Its selected state mirrors planAdd.isHasVerse and is passed to the catalog screen when a
     * start or end passage is picked.
     */
    public ImageView showVerseSwitch;
    public TextView zojView;
    public TextView altoInShowView;

    /**
     * Order matters here: the lists and DAO must exist before getBookDatas fills them, and the
     * listeners and popup set up below all read the key lists and planAdd.
     */
    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        bibleReadDao = new BibleReadDao();
        planAdd = new PlanAddDto();
        imageUploader = new ImageUpLoadUtils(this);
        chapterKeys = new ArrayList<>();
        verseKeys = new ArrayList<>();
        bookNames = new ArrayList<>();
        // The key lists must be filled before any popup calculation, because showAltoInData and
        // next step index straight into them.
        getBookDatas();

        // Preset labels are a number followed by the localized day word; setDaySelect highlights
        // whichever of 7, 21, 30, 180 or 365 equals dayCount.
        sevenDayButton.setText(String.format("%s%s", "7", getString(R.string.day)));
        toDayButton.setText(String.format("%s%s", "21", getString(R.string.day)));
        thirtyDayButton.setText(String.format("%s%s", "30", getString(R.string.day)));
        heDayButton.setText(String.format("%s%s", "180", getString(R.string.day)));
        oneYearButton.setText(String.format("%s%s", "365", getString(R.string.day)));

        new FirebaseUtils(mContext).doLogEvent("page_plan_new");

        //默认封面图片
        final int defaultCover = PersonPre.getDark() ? R.mipmap.plan_img_default_dark : R.mipmap.plan_img_default_light;

        // A successful upload replaces coverUrl and shows it with corner radius 5; a failed upload
        // changes nothing, so the previous cover stays.
        imageUploader.setOnUploadListener(new ImageUpLoadUtils.OnUploadListener() {
            @Override
            public void uploadSuccess(String url, String origionUrl) {
                coverUrl = url;
                GlideHelper.showCornerLocalImg(coverUrl, 5, coverImage, defaultCover);
            }

            @Override
            public void uploadFail(ClientException clientException, ServiceException serviceException) {

            }
        });


        //键盘弹出时调整布局
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // A non-empty extra means an existing plan is being edited; no extra or an empty one
        // starts a new plan.
        extraPlanJson = getIntent().getStringExtra(PLAN_DATA_EXTRA_KEY);

        coverImage.setImageResource(defaultCover);
        if (!TextUtils.isEmpty(extraPlanJson)) {
            //如果传进来的planIntent的json 转换成plan
            myPlan = gson.fromJson(extraPlanJson, MyPlanDto.class);
            //如果指定的计划dto格式，或者错误，就生成一个空的数据
            if (myPlan == null) {
                // gson yields null for JSON such as "null", and an empty DTO keeps the setters
                // below from failing.
                myPlan = new MyPlanDto();
            }
            //gid置0
            myPlan.setGid(0);
            // Gid is reset to 0 just above; next step sets it to 1 only when the final day count
            // differs from the days loaded here.
            planNameInput.setText(myPlan.getName());
            introInput.setText(myPlan.getIntro());
            titleText.setText(getString(R.string.plan_in_my_set));

            coverUrl = myPlan.getCover();
            GlideHelper.showCornerImg(coverUrl, 5, coverImage, defaultCover, defaultCover);
            // The day-count watcher is attached further down, so this setText does not update
            // dayCount; it has to be assigned on the next line.
            dayCountInput.setText(String.valueOf(myPlan.getDays()));
            dayCount = myPlan.getDays();
            // When editing, the extra section with the cover and intro starts expanded and its
            // toggle is hidden.
            moreFunctionLayout.setVisibility(View.VISIBLE);
            showMoreButton.setVisibility(View.GONE);
            setDaySelect();
        } else {
            // Only a new plan gets the auto-input button made visible; the editing branch leaves
            // it as the layout defines it.
            myPlan = new MyPlanDto();
            altoInButton.setVisibility(View.VISIBLE);
        }

        //更多按钮右侧 箭头icon
        Drawable drawable = ContextCompat.getDrawable(this, PersonPre.getDark() ?
                R.drawable.plan_show_more_dark : UIUtils.getResId(this, "plan_show_more_" + PersonPre.getStyleColor()));
        // setCompoundDrawables draws with the drawable's own bounds, so they must be set first or
        // the arrow would not appear at its natural size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        showMoreButton.setCompoundDrawables(null, null, drawable, null);

        // Any focus on the day field, whether from a tap or a requestFocus call, starts this
        // check.
        dayCountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // This runs only after the popup has filled the days. Confirming drops the auto
                // fill and hides the summary, while cancelling moves focus to the name field so
                // the auto-filled days stay as they are.
                if (hasFocus && autoFilled) {
                    //处理智能录入的天数修改了
                    DialogHelper.showEasyDialog(NewPlanActivity.this,
                            getString(R.string.plan_auot_input_change_notice), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    autoFilled = false;
                                    altoInTextView.setVisibility(View.GONE);
                                    dialog.dismiss();
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    planNameInput.setFocusable(true);
                                    planNameInput.setFocusableInTouchMode(true);
                                    planNameInput.requestFocus();
                                    dialog.dismiss();
                                }
                            });
                }
            }
        });
        // Keeps dayCount and the preset highlight in step with whatever is typed or set into the
        // day field.
        dayCountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Clearing the field sets dayCount to 0, which highlights no preset and makes next
                // step show the "days can't be empty" tip.
                if (editable.length() <= 0) {
                    dayCount = 0;
                    setDaySelect();
                } else {
                    // A value over 365 is replaced by "365", which fires this watcher again, and
                    // that second pass stores 365 in dayCount and updates the highlight.
                    if (Integer.parseInt(editable.toString()) > 365) {
                        dayCountInput.setText("365");
                    } else {
                        dayCount = Integer.parseInt(editable.toString());
                        setDaySelect();
                    }
                }
            }
        });
        // Asks the next-step button to lay out again whenever the soft keyboard opens or closes,
        // working with the adjust-resize mode set above.
        new SoftKeyBroadManager(allBackLayout).addSoftKeyboardStateListener(new SoftKeyBroadManager.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                nextStepButton.requestLayout();
            }

            @Override
            public void onSoftKeyboardClosed(int keyboardHeightInPx) {
                nextStepButton.requestLayout();
            }
        });

        //段落弹框
        initPop();
    }

    //平分 totalNum 的数量，根据 per 份，
    // 因为可能存在不整除的情况，如果不整除的话，最后一份就取余数
    public final List<Integer> evenLstDivide(int totalNum, int per) {
        // Splits totalNum into pieces of size per, with any leftover as a shorter last piece. For
        // example (10, 3) gives [3, 3, 3, 1], (9, 3) gives [3, 3, 3], and totalNum 0 gives an
        // empty list; per must not be zero.
        List<Integer> lst = new ArrayList<>();
        int divisionResult = totalNum / per;
        int modResult = totalNum % per;
        if (modResult == 0) {
            for (int i = 0; i < divisionResult; i++) {
                lst.add(per);
            }
        } else {
            for (int i = 0; i < divisionResult; i++) {
                lst.add(per);
            }
            // The leftover equals modResult, so the list sums exactly to totalNum.
            lst.add(totalNum - (divisionResult * per));
        }
        return lst;
    }

    //计算段落天数
    public final String getCoverVerseDay(int start, int end, int everyDay) {
        //通过平分 算出天数
        int total = end - start + 1;
        // Rounds up: indexes 0 to 9 with everyDay 3 give total 10, and 10 / 3 = 3 plus 1 gives 4
        // days, matching the list size evenLstDivide returns for the same numbers.
        int dayMod = total % everyDay == 0 ? 0 : 1;
        int day = total / everyDay + dayMod;
        // The derived day span is stored on planAdd, where confirm rejects an endDay below 1 and
        // next step uses endDay as the plan's day count.
        planAdd.setStartDay(1);
        planAdd.setEndDay(day);

        StringBuilder sb = new StringBuilder();
        sb.append("");
        // The result reads as total days, then per-day count, then the verse or chapter unit name.
        sb.append(getString(R.string.total_num_day, day)).append(",");
        sb.append(getString(R.string.read_every_day_num, everyDay));
        sb.append(getString(planAdd.isHasVerse() ? R.string.verse_name : R.string.chapter_names));
        return sb.toString();
    }

    //初始化所有的段落数据
    public final void getBookDatas() {
        // Entries keep the order the DAO returns, so index order follows reading order. Chapters
        // with an id of 0 or less are skipped; chapterKeys takes every book, but verseKeys only
        // takes books whose id is 0 or more.
        for (CatalogBookDto book : bibleReadDao.getAllBibleData(PersonPre.getReadingBibleId())) {
            bookNames.add(book.getNameMin());
            // Each book stores its chapter list as JSON, and each chapter holds its verse count,
            // which drives the inner loop.
            CatalogVerseDto[] chapterList = gson.fromJson(book.getChapters(), CatalogVerseDto[].class);
            for (CatalogVerseDto chapter : chapterList) {
                if (chapter.getId() <= 0) {
                    continue;
                }
                // Keys are "bookId%chapterId"; indexOf on the same string built from planAdd is
                // how positions are found later.
                chapterKeys.add(book.getId() + "%" + chapter.getId());
                for (int i = 1; i <= chapter.getVerses(); i++) {
                    //只收录书id非负的节
                    if (book.getId() >= 0) {
                        verseKeys.add(book.getId() + "%" + chapter.getId() + "%" + i);
                    }
                }
            }
        }
    }

    /**
     * Builds the auto-input popup once, themes it with the current skin and wires all its
     * controls; every edit inside it ends by recalculating through showAltoInData.
     */
    public final void initPop() {
        altoInPopup = new MaxPopupWindows(this);
        View altoInPop = altoInPopup.initPopupWindow(R.layout.pop_new_plan_alto_in);
        SkinManager.getInstance().injectSkin(altoInPop);
        chapterNumInput = altoInPop.findViewById(R.id.chapter_num_input);
        startChapterView = altoInPop.findViewById(R.id.start_chapter);
        endChapterView = altoInPop.findViewById(R.id.end_chapter);
        showVerseSwitch = altoInPop.findViewById(R.id.show_verse);
        showVerseSwitch.setImageResource(PersonPre.getDark() ? R.drawable.set_switch_dark : R.drawable.set_switch_red);
        zojView = altoInPop.findViewById(R.id.tv_zoj);
        altoInShowView = altoInPop.findViewById(R.id.alto_in_show);
        // Each non-empty edit of the per-day count recalculates the range and the days shown in
        // the popup.
        chapterNumInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                //有字符的话就刷新所有数据
                if (!TextUtils.isEmpty(editable)) {
                    //如果没有选择过末尾章节就应该默认最后一本书最后一章
                    if (!rangeChanged) {
                        // Until a passage has been picked or the verse switch toggled, the end
                        // defaults to book 66 chapter 22; while the start is the active side,
                        // showAltoInData then replaces it with a day-count based end.
                        planAdd.setEndB(66);
                        planAdd.setEndC(22);
                    }
                    showAltoInData();
                }
            }
        });
        // Closing the popup in any way also hides the soft keyboard.
        altoInPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                InputMethodUtils.hide(NewPlanActivity.this);
            }
        });
        // Focus changes in either direction recalculate, so the shown range refreshes when the
        // field is entered or left.
        chapterNumInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                showAltoInData();
            }
        });
        //全屏返回
        altoInPop.findViewById(R.id.all_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If a per-day count was typed, the user must confirm before the popup closes;
                // with nothing typed it closes at once.
                if (!TextUtils.isEmpty(chapterNumInput.getText())) {
                    DialogHelper.showEasyDialog(NewPlanActivity.this,
                            getString(R.string.quit_auto_put_in_notice), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    altoInPopup.dismiss();
                                }
                            });
                } else {
                    altoInPopup.dismiss();
                }
            }
        });
        // The empty listener consumes taps on the panel itself.
        altoInPop.findViewById(R.id.layout_popup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //不处理点击，不做事情
            }
        });
        // Same behaviour as the full-screen back area above: ask before discarding a typed count.
        altoInPop.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(chapterNumInput.getText())) {
                    DialogHelper.showEasyDialog(NewPlanActivity.this,
                            getString(R.string.quit_auto_put_in_notice), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    altoInPopup.dismiss();
                                }
                            });
                } else {
                    altoInPopup.dismiss();
                }
            }
        });
        // Confirm needs a typed count and a derived range of at least one day; showAltoInData sets
        // endDay to 0 when the count is 0 or less.
        altoInPop.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(chapterNumInput.getText())) {
                    return;
                }
                if (planAdd.getEndDay() < 1) {
                    showTipsText(getString(R.string.end_chapter_less_than_start_chapter));
                    return;
                }
                // Set before the text changes so that later edits or preset taps ask before
                // overriding. The setText call runs the day watcher, which copies endDay into
                // dayCount, or caps it at 365.
                autoFilled = true;
                dayCountInput.setText(String.valueOf(planAdd.getEndDay()));
                // The summary line repeats the per-day count together with the chosen start and
                // end passage.
                altoInTextView.setText(getAltoInRangeText(Integer.parseInt(chapterNumInput.getText().toString())));
                altoInTextView.setVisibility(View.VISIBLE);
                altoInPopup.dismiss();
            }
        });
        // pickingStart routes the catalog result in onActivityResult to the start fields and makes
        // showAltoInData derive the end.
        startChapterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickingStart = true;
                CommonCatalogActivity.startCatalog(NewPlanActivity.this, showVerseSwitch.isSelected());
            }
        });
        // pickingEnd tells showAltoInData to keep this chosen end, trimmed only when it exceeds
        // what dayCount days can cover.
        endChapterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickingStart = false;
                pickingEnd = true;
                CommonCatalogActivity.startCatalog(NewPlanActivity.this, showVerseSwitch.isSelected());
            }
        });
        // Switches between chapter and verse granularity, changes the unit text and hint, then
        // recalculates with the other key list.
        showVerseSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (planAdd.isHasVerse()) {
                    planAdd.setHasVerse(false);
                    showVerseSwitch.setSelected(false);
                    zojView.setText(getString(R.string.chapter_num_choose_s));
                    chapterNumInput.setHint(getString(R.string.please_input_want_read_chapter_num));
                } else {
                    planAdd.setHasVerse(true);
                    showVerseSwitch.setSelected(true);
                    zojView.setText(getString(R.string.chapter_num_choose_c));
                    chapterNumInput.setHint(getString(R.string.please_input_want_read_section_num));
                    // Verse keys start at verse 1, so a 0 would build a key such as "b%c%0" that
                    // indexOf cannot find; 1 is used as the default.
                    if (planAdd.getStartVerse() <= 0) {
                        planAdd.setStartVerse(1);
                    }
                    if (planAdd.getEndVerse() <= 0) {
                        planAdd.setEndVerse(1);
                    }
                }
                // Counts as a range change, so the popup watcher no longer resets the end to its
                // default.
                rangeChanged = true;
                showAltoInData();
            }
        });
    }

    /**
     * b is read as a 1-based position in bookNames, so book ids are assumed to match list order. 0
     * means unset and yields an empty string, and a verse of 0 or less leaves out the ":verse"
     * part; (2, 3, 4) gives the second name followed by " 3:4".
     */
    public final String i2Chapter(int b, int c, int verse) {
        if (b == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(bookNames.get(b - 1)).append(" ").append(c);
        if (verse > 0) {
            sb.append(":").append(verse);
        }
        return sb.toString();
    }

    /**
     * xUtils routes clicks on all listed ids here.
     */
    @Event({R.id.activity_back, R.id.alto_in, R.id.he_day, R.id.seven_day, R.id.thirty_day, R.id.one_year, R.id.to_day, R.id.select_img, R.id.show_more, R.id.next_step})
    private void onClick(View view) {
        // Returns early when Tools reports a repeat tap.
        if (Tools.isButtonDubleClick500()) {
            return;
        }
        switch (view.getId()) {
            case R.id.activity_back://关闭
                finish();
                break;
            case R.id.alto_in://智能录入
                // The first opening defaults the start to book 1 chapter 1 so showAltoInData
                // always has a start key to look up.
                if (planAdd.getStartB() == 0) {
                    planAdd.setStartB(1);
                    planAdd.setStartC(1);
                    startChapterView.setText(i2Chapter(1, 1, 0));
                }
                // The count field takes focus before the popup is shown; its focus listener then
                // refreshes the popup data.
                chapterNumInput.setFocusable(true);
                chapterNumInput.setFocusableInTouchMode(true);
                chapterNumInput.requestFocus();
                altoInPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                //弹一个键盘出来
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodUtils.show(NewPlanActivity.this, chapterNumInput);
                    }
                }, 200);
                //为了再次选择开始，需要标记，否则会直接选择末尾段落
                pickingEnd = false;
                break;
            // Each preset follows the same pattern: if the days came from the popup, ask first,
            // and on confirm clear autoFilled and the summary; otherwise set 180 at once. setText
            // also runs the day watcher.
            case R.id.he_day:
                if (autoFilled) {
                    //处理智能录入的天数修改了
                    DialogHelper.showEasyDialog(NewPlanActivity.this,
                            getString(R.string.plan_auot_input_change_notice), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    autoFilled = false;
                                    dayCount = 180;
                                    dayCountInput.setText("180");
                                    altoInTextView.setVisibility(View.GONE);
                                    setDaySelect();
                                    dialog.dismiss();
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                } else {
                    dayCount = 180;
                    dayCountInput.setText("180");
                    setDaySelect();
                }
                break;
            // Same flow as the 180 preset, with 365.
            case R.id.one_year:
                if (autoFilled) {
                    //处理智能录入的天数修改了
                    DialogHelper.showEasyDialog(NewPlanActivity.this,
                            getString(R.string.plan_auot_input_change_notice), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    autoFilled = false;
                                    dayCount = 365;
                                    dayCountInput.setText("365");
                                    altoInTextView.setVisibility(View.GONE);
                                    setDaySelect();
                                    dialog.dismiss();
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                } else {
                    dayCount = 365;
                    dayCountInput.setText("365");
                    setDaySelect();
                }
                break;
            // Same flow as the 180 preset, with 7.
            case R.id.seven_day:
                if (autoFilled) {
                    //处理智能录入的天数修改了
                    DialogHelper.showEasyDialog(NewPlanActivity.this,
                            getString(R.string.plan_auot_input_change_notice), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    autoFilled = false;
                                    dayCount = 7;
                                    dayCountInput.setText("7");
                                    altoInTextView.setVisibility(View.GONE);
                                    setDaySelect();
                                    dialog.dismiss();
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                } else {
                    dayCount = 7;
                    dayCountInput.setText("7");
                    setDaySelect();
                }
                break;
            // Same flow as the 180 preset, with 21.
            case R.id.to_day:
                if (autoFilled) {
                    //处理智能录入的天数修改了
                    DialogHelper.showEasyDialog(NewPlanActivity.this,
                            getString(R.string.plan_auot_input_change_notice), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    autoFilled = false;
                                    dayCount = 21;
                                    dayCountInput.setText("21");
                                    altoInTextView.setVisibility(View.GONE);
                                    setDaySelect();
                                    dialog.dismiss();
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                } else {
                    dayCount = 21;
                    dayCountInput.setText("21");
                    setDaySelect();
                }
                break;
            // Same flow as the 180 preset, with 30.
            case R.id.thirty_day:
                if (autoFilled) {
                    //处理智能录入的天数修改了
                    DialogHelper.showEasyDialog(NewPlanActivity.this,
                            getString(R.string.plan_auot_input_change_notice), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    autoFilled = false;
                                    dayCount = 30;
                                    dayCountInput.setText("30");
                                    altoInTextView.setVisibility(View.GONE);
                                    setDaySelect();
                                    dialog.dismiss();
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                } else {
                    dayCount = 30;
                    dayCountInput.setText("30");
                    setDaySelect();
                }
                break;
            case R.id.select_img:
                //单选图片，按3:2裁剪后上传
                PictureSelectUtils utils = new PictureSelectUtils(mContext);
                utils.setCropFrame(true);
                utils.setSelectNum(1);
                utils.withAspectRatio(3, 2);
                utils.startPictureSelector(new PictureSelectUtils.OnPictureCallbackListener() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        // The upload is keyed by the logged-in user id, or by the device UUID when
                        // no user id is stored, with type 4.
                        imageUploader.judgeUpLoad(chosenPhotoUrl(result), TextUtils.isEmpty(PersonPre.getUserID()) ? DeviceUuidFactory.getInstance(mContext).getDeviceUuid().toString() : PersonPre.getUserID(), 4);
                    }
                });
                break;
            case R.id.show_more:
                moreFunctionLayout.setVisibility(View.VISIBLE);
                showMoreButton.setVisibility(View.GONE);
                break;
            case R.id.next_step:
                // The first check catches an empty field and the second catches one holding only
                // whitespace; the untrimmed name is what gets saved.
                if (TextUtils.isEmpty(planNameInput.getText())) {
                    showTipsText(getString(R.string.plan_name_can_not_empty));
                    return;
                }
                if (TextUtils.isEmpty(planNameInput.getText().toString().trim())) {
                    showTipsText(getString(R.string.plan_name_can_not_empty));
                    return;
                }
                // dayCount is 0 after the field is cleared, so a plan can't move on without a day
                // count.
                if (dayCount < 1) {
                    showTipsText(getString(R.string.plan_day_can_not_empty));
                    return;
                }

                // A whitespace-only intro is stored as empty; any other intro keeps its original
                // text, spaces included.
                if (TextUtils.isEmpty(introInput.getText().toString().trim())) {
                    myPlan.setIntro("");
                } else {
                    myPlan.setIntro(introInput.getText().toString());
                }

                myPlan.setCover(coverUrl);
                // Gid becomes 1 only when the day count differs from the plan's stored days,
                // before they are overwritten on the next line.
                if (myPlan.getDays() != dayCount) {
                    myPlan.setGid(1);
                }
                myPlan.setDays(dayCount);
                myPlan.setName(planNameInput.getText().toString());

                // Auto-filled plans get a generated body, one reading item per day, and skip
                // PlanSetActivity.
                if (autoFilled) {
                    //天数是智能录入的天数，不是手动输入的
                    int totalDays = planAdd.getEndDay();
                    List<MyPlanBodyDto> bodyList = new ArrayList<>();
                    // The verse path cuts the range by verse keys; the else branch does the same
                    // with chapter keys.
                    if (planAdd.isHasVerse()) {
                        //详细到节的方式智能录入计划
                        //先算出总节数
                        String startKeyV = planAdd.getStartB() + "%" + planAdd.getStartC() + "%" + planAdd.getStartVerse();
                        // Both positions come from the keys stored on planAdd, so the range spans
                        // totalNum consecutive verses in reading order.
                        int startIndex = verseKeys.indexOf(startKeyV);
                        int endIndexV = verseKeys.indexOf(planAdd.getEndB() + "%" + planAdd.getEndC() + "%" + planAdd.getEndVerse());
                        int totalNum = endIndexV - startIndex + 1;
                        // Each entry in eachDays is how many verses that day covers; only the last
                        // may be shorter.
                        List<Integer> eachDays = evenLstDivide(totalNum, Integer.parseInt(chapterNumInput.getText().toString()));
                        for (int i = 0; i < eachDays.size(); i++) {
                            // 天
                            MyPlanBodyDto onePlan = new MyPlanBodyDto();
                            /// 具体内容
                            List<PlanItemDto> oneDayPlanItems = new ArrayList<>();
                            PlanItemDto onePlanItem = new PlanItemDto();
                            // Walks the range day by day. With startIndex 5 and eachDays [3, 3,
                            // 1], day 1 covers 5 to 7, day 2 covers 8 to 10 and day 3 covers 11 to
                            // 11.
                            String fbV = verseKeys.get(startIndex);
                            onePlanItem.setFb(Integer.parseInt(fbV.split("%")[0]));
                            onePlanItem.setFc(Integer.parseInt(fbV.split("%")[1]));
                            onePlanItem.setFv(Integer.parseInt(fbV.split("%")[2]));
                            //求出本天的结束章节id
                            endIndexV = startIndex + (eachDays.get(i) - 1);
                            String onePlanKV = verseKeys.get(endIndexV);
                            onePlanItem.setTb(Integer.parseInt(onePlanKV.split("%")[0]));
                            onePlanItem.setTc(Integer.parseInt(onePlanKV.split("%")[1]));
                            onePlanItem.setTv(Integer.parseInt(onePlanKV.split("%")[2]));
                            oneDayPlanItems.add(onePlanItem);
                            //每个body从1开始
                            onePlan.setDay(i + 1);
                            onePlan.setItems(oneDayPlanItems);
                            bodyList.add(onePlan);
                            // The next day starts right after today's last key, so days never
                            // overlap or leave gaps.
                            startIndex = endIndexV + 1;
                        }
                        myPlan.setBody(bodyList);
                    } else {
                        // Same slicing as the verse branch, but items get only book and chapter,
                        // with no verse fields.
                        int startIndex = chapterKeys.indexOf(planAdd.getStartB() + "%" + planAdd.getStartC());
                        int endIndex = chapterKeys.indexOf(planAdd.getEndB() + "%" + planAdd.getEndC());
                        int totalNum = endIndex - startIndex + 1;
                        List<Integer> eachDays = evenLstDivide(totalNum, Integer.parseInt(chapterNumInput.getText().toString()));
                        for (int i = 0; i < eachDays.size(); i++) {
                            // 天
                            MyPlanBodyDto onePlan = new MyPlanBodyDto();
                            /// 具体内容
                            List<PlanItemDto> oneDayPlanItems = new ArrayList<>();
                            PlanItemDto onePlanItem = new PlanItemDto();
                            String fb = chapterKeys.get(startIndex);
                            onePlanItem.setFb(Integer.parseInt(fb.split("%")[0]));
                            onePlanItem.setFc(Integer.parseInt(fb.split("%")[1]));
                            //求出本天的结束章节id
                            endIndex = startIndex + (eachDays.get(i) - 1);
                            String onePlanK = chapterKeys.get(endIndex);
                            onePlanItem.setTb(Integer.parseInt(onePlanK.split("%")[0]));
                            onePlanItem.setTc(Integer.parseInt(onePlanK.split("%")[1]));
                            oneDayPlanItems.add(onePlanItem);
                            //每个body从1开始
                            onePlan.setDay(i + 1);
                            onePlan.setItems(oneDayPlanItems);
                            bodyList.add(onePlan);
                            startIndex = endIndex + 1;
                        }
                        myPlan.setBody(bodyList);
                    }
                    myPlan.setBody(bodyList);
                    // The stored day count becomes the derived span, even if the day field was
                    // capped at 365.
                    myPlan.setDays(totalDays);

                    // Sends the finished plan JSON with value 1 to the screen that completes the
                    // plan.
                    PlanOverSetActivity.startWithShareTo(NewPlanActivity.this, gson.toJson(myPlan), 1);
                } else {
                    // Manual plans go on without a body, so the next screen lays out the days.
                    PlanSetActivity.start(NewPlanActivity.this, gson.toJson(myPlan));
                }
                break;
        }
    }

    /**
     * Request code 1057 is the one onActivityResult checks to pass result 4 back and close.
     */
    public static void start(Activity activity, String extraPlanJson) {
        Intent intent = new Intent(activity, NewPlanActivity.class);
        intent.putExtra(PLAN_DATA_EXTRA_KEY, extraPlanJson);
        activity.startActivityForResult(intent, 1057);
    }

    //弹框内容，根据本段落天数算出来，开始章节+结束章节，以及阅读天数
    public final String getAltoInRangeText(int num) {
        // Book name and chapter are joined with no space, for example a name followed by "3:4-",
        // then the end passage in the same form.
        StringBuilder sb = new StringBuilder();
        sb.append("").append(getString(R.string.read_every_day_num, num));

        sb.append(getString(planAdd.isHasVerse() ? R.string.verse_name : R.string.chapter_names)).append(" ");
        // Assumes both the start and end books are set (at least 1), which holds once
        // showAltoInData has run for a confirmed count.
        sb.append(bookNames.get(planAdd.getStartB() - 1)).append(planAdd.getStartC());
        if (planAdd.isHasVerse()) {
            sb.append(":").append(planAdd.getStartVerse());
        }
        sb.append("-");
        sb.append(bookNames.get(planAdd.getEndB() - 1)).append(planAdd.getEndC());
        if (planAdd.isHasVerse()) {
            sb.append(":").append(planAdd.getEndVerse());
        }
        return sb.toString();
    }

    /**
     * Highlights only the preset equal to dayCount; a custom count such as 12 leaves all five
     * unselected.
     */
    public final void setDaySelect() {
        sevenDayButton.setSelected(dayCount == 7);
        toDayButton.setSelected(dayCount == 21);
        thirtyDayButton.setSelected(dayCount == 30);
        heDayButton.setSelected(dayCount == 180);
        oneYearButton.setSelected(dayCount == 365);
    }

    /**
     * Turns the typed per-day count plus the known side of the range into the other side, writes
     * it to planAdd and the popup labels, and sets the day span through getCoverVerseDay.
     */
    public final void showAltoInData() {
        //一开始是空,直接返回,下次再来
        if (TextUtils.isEmpty(chapterNumInput.getText())) {
            altoInShowView.setVisibility(View.GONE);
            return;
        }
        altoInShowView.setVisibility(View.VISIBLE);
        // Parses the count field as an int.
        int chapterCount = Integer.parseInt(chapterNumInput.getText().toString());
        // A count of 0 marks the range invalid so confirm refuses it; the labels keep their last
        // values.
        if (chapterCount <= 0) {
            planAdd.setEndDay(0);
            return;
        }

        // While picking the start (the default), the start stays fixed and the end is derived from
        // it.
        if (pickingStart) {
            if (planAdd.isHasVerse()) {
                String keyVStart = planAdd.getStartB() + "%" + planAdd.getStartC() + "%" + planAdd.getStartVerse();
                int startIndex = verseKeys.indexOf(keyVStart);
                // A user-chosen end is kept only if pickingEnd is set, and it is trimmed so the
                // range never needs more than dayCount days.
                int endIndex;
                //如果手动选择过结束章节,又不是在选择结束章节（已经选择开始了），就以选择的结束段落为准
                if (planAdd.getEndB() > 0 && pickingEnd) {
                    String keyVEnd = planAdd.getEndB() + "%" + planAdd.getEndC() + "%" + planAdd.getEndVerse();
                    endIndex = verseKeys.indexOf(keyVEnd);
                    //如果选择的章节超过了页面设置的计划天数，应该以计划天数为准，防止本段落一天都完不成
                    if (endIndex > (startIndex + chapterCount * dayCount - 1)) {
                        endIndex = startIndex + chapterCount * dayCount - 1;
                    }
                } else {
                    //一开始都没选择，就设置结束段落要以天数计算(防止计划天数溢出)
                    endIndex = startIndex + chapterCount * dayCount - 1;
                }
                // Example: startIndex 0, count 3 and dayCount 7 give end index 20, which is 21
                // verses or 3 a day for 7 days; the end is then clamped to the last key and to at
                // least 0.
                if (endIndex > verseKeys.size() - 1) {
                    endIndex = verseKeys.size() - 1;
                }
                if (endIndex < 0) {
                    //取值不能是负数
                    endIndex = 0;
                }
                // The end key is split on "%" into book, chapter and verse and stored back on
                // planAdd.
                planAdd.setEndB(Integer.parseInt(verseKeys.get(endIndex).split("%")[0]));
                planAdd.setEndC(Integer.parseInt(verseKeys.get(endIndex).split("%")[1]));
                planAdd.setEndVerse(Integer.parseInt(verseKeys.get(endIndex).split("%")[2]));
                endChapterView.setText(i2Chapter(planAdd.getEndB(), planAdd.getEndC(), planAdd.getEndVerse()));
                // Also updates planAdd's start and end day that confirm and next step rely on.
                altoInShowView.setText(getCoverVerseDay(startIndex, endIndex, chapterCount));
            } else {
                // Chapter-level version of the same calculation, using two-part keys.
                String keyK = planAdd.getStartB() + "%" + planAdd.getStartC();
                int startIndex = chapterKeys.indexOf(keyK);
                int endIndex;
                if (planAdd.getEndB() > 0 && pickingEnd) {
                    String keyKEnd = planAdd.getEndB() + "%" + planAdd.getEndC();
                    endIndex = chapterKeys.indexOf(keyKEnd);
                    if (endIndex > (startIndex + chapterCount * dayCount - 1)) {
                        endIndex = startIndex + chapterCount * dayCount - 1;
                    }
                } else {
                    endIndex = startIndex + chapterCount * dayCount - 1;
                }
                // Clamped to the last chapter, so a long count with many days stops at the end of
                // the data.
                if (endIndex > chapterKeys.size() - 1) {
                    endIndex = chapterKeys.size() - 1;
                }
                if (endIndex < 0) {
                    endIndex = 0;
                }
                planAdd.setEndB(Integer.parseInt(chapterKeys.get(endIndex).split("%")[0]));
                planAdd.setEndC(Integer.parseInt(chapterKeys.get(endIndex).split("%")[1]));
                endChapterView.setText(i2Chapter(planAdd.getEndB(), planAdd.getEndC(), 0));
                altoInShowView.setText(getCoverVerseDay(startIndex, endIndex, chapterCount));
            }
        } else {
            // While picking the end, the end stays fixed and the start is derived backwards from
            // it.
            if (planAdd.isHasVerse()) {
                String keyVEnd = planAdd.getEndB() + "%" + planAdd.getEndC() + "%" + planAdd.getEndVerse();
                int endIndex = verseKeys.indexOf(keyVEnd);
                int startIndex;
                //选择过开始章节
                if (planAdd.getStartB() > 0) {
                    String keyKStart = planAdd.getStartB() + "%" + planAdd.getStartC() + "%" + planAdd.getStartVerse();
                    startIndex = verseKeys.indexOf(keyKStart);
                    //安全容错，如果自动填充的果然超过了现有天数，就以天数排起
                    if (endIndex > (startIndex + chapterCount * dayCount - 1)) {
                        // Example: end index 100, count 2 and dayCount 10 give a start of 100 - 20
                        // + 1 = 81, which is 20 verses over 10 days.
                        startIndex = (endIndex - (chapterCount * dayCount)) + 1;
                    }
                } else {
                    startIndex = (endIndex - (chapterCount * dayCount)) + 1;
                }
                // A backwards range that runs past the first key is clamped to index 0.
                if (startIndex < 0) {
                    //取值不能是负数
                    startIndex = 0;
                }
                // The derived start is written back to planAdd and its label, including the verse.
                planAdd.setStartB(Integer.parseInt(verseKeys.get(startIndex).split("%")[0]));
                planAdd.setStartC(Integer.parseInt(verseKeys.get(startIndex).split("%")[1]));
                planAdd.setStartVerse(Integer.parseInt(verseKeys.get(startIndex).split("%")[2]));
                startChapterView.setText(i2Chapter(planAdd.getStartB(), planAdd.getStartC(), planAdd.getStartVerse()));
                altoInShowView.setText(getCoverVerseDay(startIndex, endIndex, chapterCount));
            } else {
                // Chapter-level version of the backwards calculation.
                int endIndex = chapterKeys.indexOf(planAdd.getEndB() + "%" + planAdd.getEndC());
                int startIndex;
                if (planAdd.getStartB() > 0) {
                    String keyKStart = planAdd.getStartB() + "%" + planAdd.getStartC();
                    startIndex = chapterKeys.indexOf(keyKStart);
                    if (endIndex > (startIndex + chapterCount * dayCount - 1)) {
                        startIndex = (endIndex - (chapterCount * dayCount)) + 1;
                    }
                } else {
                    startIndex = (endIndex - (chapterCount * dayCount)) + 1;
                }
                if (startIndex < 0) {
                    //取值不能是负数
                    startIndex = 0;
                }
                // The derived start chapter is stored without touching startVerse, which only the
                // verse path uses.
                planAdd.setStartB(Integer.parseInt(chapterKeys.get(startIndex).split("%")[0]));
                planAdd.setStartC(Integer.parseInt(chapterKeys.get(startIndex).split("%")[1]));
                startChapterView.setText(i2Chapter(planAdd.getStartB(), planAdd.getStartC(), 0));
                altoInShowView.setText(getCoverVerseDay(startIndex, endIndex, chapterCount));
            }
        }
    }

    /**
     * Handles two results: a passage picked in the catalog (1034) and the return from the next
     * screen started by start (1057).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //选章节回来
        if (requestCode == 1034) {
            // A cancelled catalog pick returns no data, and the range stays unchanged.
            if (data == null) {
                return;
            }
            // A book of -1 means no book was chosen, so nothing changes.
            int book = data.getIntExtra("BIBLE_VIPBOOK_RESULT", -1);
            int chapter = data.getIntExtra("BIBLE_VIPCHAPTER_RESULT", -1);
            ArrayList<Integer> verses = data.getIntegerArrayListExtra("BIBLE_VIPNOTE_VERSE");
            if (book == -1) {
                return;
            }
            // pickingStart, set by the start or end label taps, decides which side of the range
            // this pick fills.
            if (pickingStart) {
                planAdd.setStartB(book);
                planAdd.setStartC(chapter);

                // One verse sets only that side's verse. Two verses, after sorting, define both
                // start and end within the same chapter, for example a pick of [9, 4] gives verses
                // 4 to 9.
                if (verses != null && !verses.isEmpty()) {
                    if (verses.size() == 1) {
                        planAdd.setStartVerse(verses.get(0));
                    } else if (verses.size() == 2) {
                        //前端用户有可能顺序选错，确保顺序是小>大
                        Collections.sort(verses);
                        planAdd.setStartVerse(verses.get(0));
                        planAdd.setEndB(book);
                        planAdd.setEndC(chapter);
                        planAdd.setEndVerse(verses.get(1));
                    }
                }

                // The label uses planAdd's verse, so a pick without verses keeps showing the
                // previously stored verse.
                startChapterView.setText(i2Chapter(book, chapter, planAdd.getStartVerse()));
            } else {
                // The end-side version: one verse sets the end verse, and two verses set both ends
                // in this chapter.
                planAdd.setEndB(book);
                planAdd.setEndC(chapter);

                if (verses != null && !verses.isEmpty()) {
                    if (verses.size() == 1) {
                        planAdd.setEndVerse(verses.get(0));
                    } else if (verses.size() == 2) {
                        //前端用户有可能顺序选错，确保顺序是小>大
                        Collections.sort(verses);
                        planAdd.setStartVerse(verses.get(0));
                        planAdd.setStartB(book);
                        planAdd.setStartC(chapter);
                        planAdd.setEndVerse(verses.get(1));
                    }
                }
                endChapterView.setText(i2Chapter(book, chapter, planAdd.getEndVerse()));
            }
            // Marks the range as chosen, so the popup's count watcher stops resetting the end
            // default, then recalculates at once.
            rangeChanged = true;
            showAltoInData();
        } else if (requestCode == 1057) {
            if (resultCode == 4) {
                setResult(4);
                finish();
            }
        }
    }
}
