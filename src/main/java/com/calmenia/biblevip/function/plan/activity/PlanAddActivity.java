/*
 * Lets the user edit a reading plan as a list of PlanAddDto rows, each pairing a day range with a
 * book/chapter range and optional verses. When totalDays is -1, it works in single-day mode: rows
 * come from a JSON extra and are all pinned to one day, and the intro text is editable. Otherwise
 * it works in multi-day mode, where a popup with two wheel pickers sets each row's start and end
 * day. The shared pendingKey records which row, and which end of it, is being edited. The time
 * picker confirm and onActivityResult read pendingKey to apply the value the user picked.
 * saveResult validates and fills in the rows, then returns them as JSON to the caller.
 */
package com.calmenia.biblevip.function.plan.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;

import com.google.gson.Gson;
import com.itheima.wheelpicker.WheelPicker;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.adapter.BibleSetTouchHelperCallback;
import com.calmenia.biblevip.function.plan.adapter.PlanAddAdapter;
import com.calmenia.biblevip.home.catalog.HomeCatalogClassicActivity;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.view.PopupWindows;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.httplib.dto.CatalogBookDto;
import com.calmenia.httplib.dto.CatalogVerseDto;
import com.calmenia.httplib.dto.PlanAddDto;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@SuppressLint("NonConstantResourceId")
@ContentView(R.layout.activity_add_plan)
public class PlanAddActivity extends BaseBibleActivity {

    /**
     * Rows are edited in place through getItem and then pushed back with setItem, so adapter items
     * and the edited objects are the same instances.
     */
    public PlanAddAdapter planAdapter;
    /**
     * Intent extra keys shared by the start helpers below and read back in initWidget.
     */
    public static String extraDayPlanKey = "extraDayPlan";
    public static String extraTotalDaysKey = "extraTotalDays";
    public static String extraDayKey = "extraDay";
    public static String extraIntroKey = "extraIntro";
    public static String goneInputKey = "goneInput";
    //选择时间的界面
    public PopupWindows popupWindow;
    //无限时间的计划还是有限时间的计划
    public int totalDays;
    /**
     * Day number given to every row in single-day mode; -1 when the extra is absent.
     */
    public int day;
    /**
     * Shown in planIntroEdit only in single-day mode, and returned as the intro result on save.
     */
    public String intro;
    //当前选中的是第几项
    public String pendingKey = "a_a";
    /**
     * Set when rows are added in single-day mode or a day range is confirmed; while it is true,
     * leaving the screen asks whether to save.
     */
    public boolean dirty = false;
    //选择天数
    public WheelPicker startPicker;
    /**
     * Both pickers and popupWindow are created only in showTimePicker, which runs only when
     * totalDays is not -1; the time cases in the click listener return early in single-day mode
     * before touching them.
     */
    public WheelPicker endPicker;
    //计划修改内容的界面

    @ViewInject(R.id.plan_edit_container)
    public LinearLayout planEditContainer;

    //所有经书对应的经节数量
    public List<Integer> verseCounts = new ArrayList<>();
    //Json转换类
    public Gson gson;
    /**
     * Supplies the book/chapter data for loadVerseCounts and the chapter position for
     * resolveVerse.
     */
    public BibleReadDao bibleReadDao;
    //增加项
    @ViewInject(R.id.word_add_list)
    public RecyclerView wordAddList;
    //完成
    @ViewInject(R.id.complete_button)
    public TextView completeButton;
    //计划简介
    @ViewInject(R.id.plan_intro)
    public EditText planIntroEdit;
    /**
     * Scrolled with a very large y offset after a row is added; NestedScrollView clamps that
     * offset to its bottom edge.
     */
    @ViewInject(R.id.back_scroll)
    public NestedScrollView backScroll;
    //拿到传递过来的数据再解析
    public String planJson;

    /**
     * Opens multi-day mode for totalDays days; no plan JSON is passed, so planJson stays null. The
     * caller receives result code 2 under request code 1057.
     */
    public static void startForTotalDays(Activity activity, int totalDays) {
        Intent intent = new Intent(activity, PlanAddActivity.class);
        intent.putExtra(extraTotalDaysKey, totalDays);
        activity.startActivityForResult(intent, 1057);
    }

    /**
     * Opens single-day mode with existing rows as JSON; the caller receives RESULT_OK under
     * request code 1057.
     */
    public static void startWithDay(Activity activity, String dayPlan, int day, String intro) {
        Intent intent = new Intent(activity, PlanAddActivity.class);
        intent.putExtra(extraDayPlanKey, dayPlan);
        intent.putExtra(extraDayKey, day);
        intent.putExtra(extraIntroKey, intro);
        activity.startActivityForResult(intent, 1057);
    }

    /**
     * Same as startWithDay, but any isHide value other than -1 hides the intro container.
     */
    public static void startWithDayHidingInput(Activity activity, String dayPlan, int day, String intro, int isHide) {
        Intent intent = new Intent(activity, PlanAddActivity.class);
        intent.putExtra(extraDayPlanKey, dayPlan);
        intent.putExtra(extraDayKey, day);
        intent.putExtra(extraIntroKey, intro);
        intent.putExtra(goneInputKey,isHide);
        activity.startActivityForResult(intent, 1057);
    }

    /**
     * Gson and the DAO must exist before loadVerseCounts runs, and the extras are read before the
     * adapter is built because the adapter takes totalDays.
     */
    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        bibleReadDao = new BibleReadDao();
        loadVerseCounts();

        planJson = getIntent().getStringExtra(extraDayPlanKey);
        totalDays = getIntent().getIntExtra(extraTotalDaysKey, -1);
        day = getIntent().getIntExtra(extraDayKey, -1);
        intro = getIntent().getStringExtra(extraIntroKey);
        //看输入
        if(totalDays==-1){
            // In single-day mode the container is shown with the intro filled in, then hidden
            // again if the goneInput extra was supplied.
            planEditContainer.setVisibility(View.VISIBLE);
            planIntroEdit.setText(intro);
            if(getIntent().getIntExtra(goneInputKey,-1)==-1){
                planEditContainer.setVisibility(View.VISIBLE);
            }else{
                planEditContainer.setVisibility(View.GONE);
            }
        }else{
            planEditContainer.setVisibility(View.GONE);
        }

        // The ItemTouchHelper is attached with a callback that wraps the adapter, so touch
        // gestures on rows act on the adapter's data.
        planAdapter = new PlanAddAdapter(this, wordAddList, totalDays);
        BibleSetTouchHelperCallback callback = new BibleSetTouchHelperCallback(planAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(wordAddList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        wordAddList.setLayoutManager(linearLayoutManager);
        wordAddList.setAdapter(planAdapter);
        planAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View childView, int position) {
                switch (childView.getId()) {
                    //打开开始时间选择器
                    case R.id.start_time:
                        //如果是无限时间的排列方式，则直接弹回来
                        if (totalDays == -1) {
                            return;
                        } else {
                            // A bare index marks a day edit; the confirm button parses it back
                            // with Integer.parseInt.
                            pendingKey = String.valueOf(position);
                            int startDay = planAdapter.getItem(position).getStartDay();
                            int endDay = planAdapter.getItem(position).getEndDay();
                            // Picker positions are zero-based, so day 1 is position 0. An unset
                            // end day defaults to the last day, e.g. totalDays 30 selects position
                            // 29.
                            if (startDay > 0) {
                                startPicker.setSelectedItemPosition(startDay - 1);
                            } else {
                                startPicker.setSelectedItemPosition(0);
                            }
                            if (endDay > 0) {
                                endPicker.setSelectedItemPosition(endDay - 1);
                            } else {
                                endPicker.setSelectedItemPosition(totalDays - 1);
                            }
                            popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
                        }
                        break;
                    case R.id.end_time:
                        //如果是无限时间的排列方式，则直接弹回来
                        if (totalDays == -1) {
                            return;
                        } else {
                            // Same preparation as start_time; both cells open the one popup that
                            // edits the start and end days together.
                            pendingKey = String.valueOf(position);
                            if (planAdapter.getItem(position).getStartDay() > 0) {
                                startPicker.setSelectedItemPosition(planAdapter.getItem(position).getStartDay() - 1);
                            } else {
                                startPicker.setSelectedItemPosition(0);
                            }
                            if (planAdapter.getItem(position).getEndDay() > 0) {
                                endPicker.setSelectedItemPosition(planAdapter.getItem(position).getEndDay() - 1);
                            } else {
                                endPicker.setSelectedItemPosition(totalDays - 1);
                            }
                            popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
                        }
                        break;
                    case R.id.start_chapter:
                        //打开开始章节选择器
                        saveReady = false;
                        pendingKey = position + "_0";
                        HomeCatalogClassicActivity.startCatalogWithFlagType(mContext, PersonPre.getReadingBibleId(), planAdapter.getItem(position).isHasVerse(),7);
                        break;
                    case R.id.end_chapter:
                        //打开结束章节选择器
                        saveReady = false;
                        pendingKey = position + "_1";
                        HomeCatalogClassicActivity.startCatalogWithFlagType(mContext, PersonPre.getReadingBibleId(), planAdapter.getItem(position).isHasVerse(),7);
                        break;
                    case R.id.verse_show_switch:
                        //显示隐藏经节
                        PlanAddDto planWordDto = planAdapter.getItem(position);

                        // Turning verses off resets both verses to 0. Turning them on defaults the
                        // start to verse 1 and the end to the last verse of the end chapter, found
                        // with resolveVerse and v = 0.
                        if (planWordDto.isHasVerse()) {
                            planWordDto.setHasVerse(false);
                            planWordDto.setStartVerse(0);
                            planWordDto.setEndVerse(0);
                        } else {
                            planWordDto.setHasVerse(true);
                            //如果没有值则选择开始为1，结束为终章的最后一节
                            if (planWordDto.getStartVerse() <= 0) {
                                planWordDto.setStartVerse(1);
                            }
                            if (planWordDto.getEndVerse() <= 0) {
                                planWordDto.setEndVerse(resolveVerse(planWordDto.getEndB(), planWordDto.getEndC(), 0));
                            }
                        }
                        planAdapter.setItem(position, planWordDto);
                        break;
                    case R.id.delete_add:
                        //删除该项
                        DialogHelper.showEasyDialog(PlanAddActivity.this, getString(R.string.are_you_sure_delete_this_content), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                planAdapter.removeItem(position);
                                planAdapter.notifyDataSetChanged();
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        });
        // Single-day mode loads rows from the JSON and adds one blank row for the day if none came
        // through. Multi-day mode builds the picker popup and adds one row spanning day 1 to
        // totalDays.
        if (totalDays == -1) {
            loadPlanItems();
            if (planAdapter.getData().isEmpty()) {
                //默认添加一句
                PlanAddDto planAddDto = new PlanAddDto();
                planAddDto.setStartDay(day);
                planAddDto.setEndDay(day);
                planAdapter.addLastItem(planAddDto);
            }
        } else {
            //时间选择器构造
            showTimePicker();
            PlanAddDto planAddDto = new PlanAddDto();
            planAddDto.setStartDay(1);
            planAddDto.setEndDay(totalDays);
            planAdapter.addLastItem(planAddDto);
        }
        // In multi-day mode the complete button stays hidden until a chapter result arrives in
        // onActivityResult.
        if (totalDays > 0) {
            completeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Copies only the book, chapter, verse and hasVerse fields and replaces each row's day with
     * the current day. Gson yields null for a null planJson, so the check covers both a missing
     * extra and an empty array.
     */
    public final void loadPlanItems() {
        List<PlanAddDto> planAddDtos = new ArrayList<>();
        PlanAddDto[] allDay = gson.fromJson(planJson, PlanAddDto[].class);
        if (allDay == null || allDay.length == 0) {
            return;
        }
        for (PlanAddDto dto : allDay) {
            PlanAddDto newDto = new PlanAddDto();
            newDto.setStartDay(day);
            newDto.setEndDay(day);
            newDto.setStartB(dto.getStartB());
            newDto.setEndB(dto.getEndB());
            newDto.setStartC(dto.getStartC());
            newDto.setEndC(dto.getEndC());
            newDto.setStartVerse(dto.getStartVerse());
            newDto.setEndVerse(dto.getEndVerse());
            newDto.setHasVerse(dto.isHasVerse());
            // A row that already has an end book is marked clickEnd, so a later start selection is
            // checked against that end.
            if (dto.getEndB() > 0) {
                newDto.setClickEnd(true);
            }
            planAddDtos.add(newDto);
        }
        planAdapter.setData(planAddDtos);
    }

    /**
     * Builds one label per day. With totalDays 3 there are three labels, and picker position i
     * stands for day i + 1. Text colors follow the dark-mode preference.
     */
    public final void showTimePicker() {
        popupWindow = new PopupWindows(this);
        View timePicker = popupWindow.initPopupWindow(R.layout.pop_plan_add_time);
        SkinManager.getInstance().injectSkin(timePicker);
        List<String> strings = new ArrayList<>();
        for (int i = 0; i < totalDays; i++) {
            strings.add(getString(R.string.num_of_day, (i + 1)));
        }
        startPicker = timePicker.findViewById(R.id.start_time_choose);
        endPicker = timePicker.findViewById(R.id.end_time_choose);
        startPicker.setItemTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        startPicker.setSelectedItemTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));

        endPicker.setItemTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        endPicker.setSelectedItemTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));

        startPicker.setData(strings);
        endPicker.setData(strings);

        timePicker.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        timePicker.findViewById(R.id.confirm_button).setSelected(true);
        timePicker.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击确定
                if (endPicker.getCurrentItemPosition() < startPicker.getCurrentItemPosition()) {
                    showTipsId(R.string.end_time_can_not_less_than_start_time);
                    return;
                } else {
                    dirty = true;
                    // An empty key appends a new row with the chosen days; otherwise the key is
                    // the index of the row to update.
                    if (TextUtils.isEmpty(pendingKey)) {
                        //新增一项
                        PlanAddDto planAddDto = new PlanAddDto();
                        planAddDto.setStartDay(startPicker.getCurrentItemPosition() + 1);
                        planAddDto.setEndDay(endPicker.getCurrentItemPosition() + 1);
                        planAdapter.addLastItem(planAddDto);
                        //滚动到底部
                        backScroll.scrollTo(0, 500000);
                        popupWindow.dismiss();
                    } else {
                        //否则就是选择的编辑
                        int index = Integer.parseInt(pendingKey);
                        PlanAddDto progressWordDto = planAdapter.getItem(index);
                        progressWordDto.setStartDay(startPicker.getCurrentItemPosition() + 1);
                        progressWordDto.setEndDay(endPicker.getCurrentItemPosition() + 1);
                        planAdapter.setItem(index, progressWordDto);
                    }
                    popupWindow.dismiss();
                }
            }
        });
    }

    /**
     * Flattens the per-book chapter JSON into one list of verse counts in book order, one entry
     * per chapter, skipping entries whose id is 0. It must run before resolveVerse, which indexes
     * this list.
     */
    public final void loadVerseCounts() {
        verseCounts.clear();
        List<CatalogBookDto> bookDtos = bibleReadDao.getAllBibleData(PersonPre.getReadingBibleId());
        for (int i = 0; i < bookDtos.size(); i++) {
            CatalogBookDto dto = bookDtos.get(i);
            CatalogVerseDto[] verseDtos = gson.fromJson(dto.getChapters(), CatalogVerseDto[].class);
            for (CatalogVerseDto verseDto : verseDtos) {
                if (verseDto.getId() != 0) {
                    verseCounts.add(verseDto.getVerses());
                }
            }
        }
    }

    /**
     * Returns v unchanged when it is positive. Otherwise it looks up the chapter's overall
     * position, maps it through NumSetUtils.getBeforeNum to an index in verseCounts and returns
     * that chapter's verse count, or 0 when the index is negative.
     */
    public final int resolveVerse(int b, int c, int v) {
        if (v > 0) {
            return v;
        }
        int position = bibleReadDao.getPosition(PersonPre.getReadingBibleId(), b, c);
        int before = NumSetUtils.getBeforeNum(true, position);
        if (before < 0) {
            return 0;
        }
        return verseCounts.get(before);
    }

    /**
     * Reset to true on completion and set to false while a chapter selector is open; exposed
     * through isSaveReady.
     */
    public boolean saveReady = true;

    public boolean isSaveReady() {
        return saveReady;
    }

    @Event(value = {R.id.activity_back, R.id.add_word, R.id.complete_button})
    private void onClick(View view) {
        switch (view.getId()) {
            //完成
            case R.id.complete_button:
                //保存现在的
                saveReady = true;
                saveResult();
                break;
            case R.id.add_word:
                //新增一项
                if (totalDays == -1) {
                    dirty = true;
                    PlanAddDto planAddDto = new PlanAddDto();
                    planAddDto.setStartDay(day);
                    planAddDto.setEndDay(day);
                    planAdapter.addLastItem(planAddDto);
                    //滚动到底部
                    backScroll.scrollTo(0, 500000);
                } else {
                    PlanAddDto planAddDto = new PlanAddDto();
                    planAddDto.setStartDay(1);
                    planAddDto.setEndDay(totalDays);
                    planAdapter.addLastItem(planAddDto);
                    planAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.activity_back:
                //退出
                confirmExit();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    /**
     * With unsaved changes it offers to save or discard. Saving goes through saveResult, which
     * stays on the screen and shows a tip if validation fails.
     */
    public final void confirmExit() {
        if (dirty) {
            DialogHelper.showEasyDialog(this, getString(R.string.are_you_sure_quit_with_out_save), getString(R.string.save), getString(R.string.no_save), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    saveResult();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
        } else {
            finish();
        }
    }

    /**
     * Rows missing a start day, end day or start book are dropped. A start-only row without verses
     * becomes a whole single chapter, e.g. startB 1, startC 3 saves as 1:3 to 1:3. A start-only
     * row with verses becomes a single verse. The fill-ins change the adapter's own objects, hence
     * the refresh below.
     */
    public final void saveResult() {
        //验证非空
        if (planAdapter.getData().isEmpty()) {
            showTipsText(getString(R.string.have_no_add_word));
            return;
        }
        List<PlanAddDto> planAddDtoList = new ArrayList<>();
        for (PlanAddDto planAddDto : planAdapter.getData()) {
            if (planAddDto.getStartDay() < 1 || planAddDto.getEndDay() < 1 || planAddDto.getStartB() < 1) {
                //如果开始时间未选、结束时间未选或开始经未选
            } else if (planAddDto.getEndB() < 1 && planAddDto.getStartB() > 0 && !planAddDto.isHasVerse()) {
                if (planAddDto.getStartVerse() <= 0) {
                    planAddDto.setStartVerse(0);
                }
                planAddDto.setEndB(planAddDto.getStartB());
                planAddDto.setEndC(planAddDto.getStartC());
                planAddDto.setEndVerse(0);
                planAddDtoList.add(planAddDto);
            } else if (planAddDto.isHasVerse() && planAddDto.getEndB() < 1) {
                planAddDto.setEndB(planAddDto.getStartB());
                planAddDto.setEndC(planAddDto.getStartC());
                planAddDto.setEndVerse(planAddDto.getStartVerse());
                planAddDtoList.add(planAddDto);
            } else {
                planAddDtoList.add(planAddDto);
            }
        }
        // Saving stops with a tip if every row was dropped, even though the list itself is not
        // empty.
        if (planAddDtoList.isEmpty()) {
            //如果没有添加一项合格的项
            showTipsText(getString(R.string.plan_add_has_empty));
            return;
        }
        planAdapter.notifyDataSetChanged();
        Intent intent = new Intent();
        // Single-day mode answers with RESULT_OK and multi-day mode with result code 2; both carry
        // the row JSON and the intro text.
        intent.putExtra("BIBLE_VIPplan_add_start_word", gson.toJson(planAddDtoList));
        intent.putExtra("BIBLE_VIPplan_add_intro", planIntroEdit.getText().toString());
        if (totalDays == -1) {
            setResult(RESULT_OK, intent);
        } else {
            setResult(2, intent);
        }
        finish();
    }

    /**
     * Reads the book, chapter and verse list sent back by the catalog. v is the first verse, and a
     * list holding only a negative value means no verse was chosen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            int b = data.getIntExtra("BIBLE_VIPhome_book_result_id", -1);
            int c = data.getIntExtra("BIBLE_VIPhome_chapter_result_id", -1);
            List<Integer> verses = data.getIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id");
            int v = verses.get(0);
            if (verses.size() == 1 && verses.get(0) < 0) {
                verses = null;
            }
            //找到单选择的下标
            if (TextUtils.isEmpty(pendingKey)) {
                return;
            }
            String[] key = pendingKey.split("_");
            int index = Integer.parseInt(key[0]);
            PlanAddDto progressWordDto = planAdapter.getItem(index);
            if (pendingKey.split("_")[1].equals("0")) {
                // The start is checked only once an end has been set. For example, with the end at
                // 2:5, choosing 2:7 as the start is rejected, as is a start verse after the end
                // verse in the same chapter.
                if (progressWordDto.isClickEnd()) {
                    if (progressWordDto.getEndB() > 0 && progressWordDto.getEndB() < b) {
                        showTipsText("开始章节不能大于结束章节");
                        return;
                    } else if (progressWordDto.getEndB() == b && progressWordDto.getEndC() < c) {
                        showTipsText("开始章节不能大于结束章节");
                        return;
                    } else if (progressWordDto.getEndB() == b && progressWordDto.getEndC() == c) {
                        if (verses != null && !verses.isEmpty() && progressWordDto.getEndVerse() > 0 && progressWordDto.getEndVerse() < verses.get(0)) {
                            showTipsText("开始章节不能大于结束章节");
                            return;
                        }
                    }
                }

                // The verse from v is stored first, and the verse-list handling below may replace
                // it.
                progressWordDto.setStartB(b);
                progressWordDto.setStartC(c);
                if (v > 0) {
                    progressWordDto.setStartVerse(v);
                } else {
                    progressWordDto.setStartVerse(0);
                }
                if (verses != null && !verses.isEmpty()) {
                    // One verse: if the end sits in the same chapter before that verse, the end is
                    // moved to the new start verse. For example, with the end at 3:10 verse 4,
                    // choosing verse 7 moves the end verse to 7.
                    if (verses.size() == 1) {
                        if (progressWordDto.getEndB() == b && progressWordDto.getEndC() == c && progressWordDto.getEndVerse() < verses.get(0)) {
                            progressWordDto.setEndB(b);
                            progressWordDto.setEndC(c);
                            progressWordDto.setEndVerse(progressWordDto.getStartVerse());
                        }
                        progressWordDto.setStartVerse(verses.get(0));


                    } else if (verses.size() == 2) {
                        //则需要设置结束章了
                        progressWordDto.setEndB(b);
                        progressWordDto.setEndC(c);
                        progressWordDto.setStartB(progressWordDto.getEndB());
                        progressWordDto.setStartC(progressWordDto.getEndC());

                        Collections.sort(verses);
                        progressWordDto.setStartVerse(verses.get(0));
                        progressWordDto.setEndVerse(verses.get(1));
                        progressWordDto.setClickEnd(true);
                    }
                }

                if (verses != null && !verses.isEmpty()) {
                    progressWordDto.setHasVerse(true);
                }
            } else {
                // The end is rejected if it lies in an earlier book than the start, or in the same
                // book at an earlier chapter.
                if (progressWordDto.getStartB() > 0 && progressWordDto.getStartB() > b) {
                    showTipsText(getString(R.string.end_chapter_large_than_start));
                    return;
                } else if (progressWordDto.getStartB() == b && c < progressWordDto.getStartC()) {
                    showTipsText(getString(R.string.end_chapter_large_than_start));
                    return;
                }

                progressWordDto.setEndB(b);
                progressWordDto.setEndC(c);
                progressWordDto.setEndVerse(v > 0 ? v : 0);
                if (verses != null && !verses.isEmpty()) {
                    progressWordDto.setHasVerse(true);
                    if (verses.size() == 1) {
                        // An end verse earlier than the start verse in the same chapter is raised
                        // to the start verse. The method then returns before the adapter
                        // write-back and the complete-button step below.
                        if (progressWordDto.getStartB() == b && progressWordDto.getStartC() == c && verses.get(0) < progressWordDto.getStartVerse()) {
                            progressWordDto.setEndB(b);
                            progressWordDto.setEndC(c);
                            progressWordDto.setEndVerse(progressWordDto.getStartVerse());
                            return;
                        } else {
                            progressWordDto.setEndVerse(verses.get(0));
                        }

                    } else if (verses.size() == 2) {
                        //则需要设置结束章了
                        progressWordDto.setEndB(b);
                        progressWordDto.setEndC(c);
                        progressWordDto.setStartB(progressWordDto.getEndB());
                        progressWordDto.setStartC(progressWordDto.getEndC());

                        Collections.sort(verses);
                        progressWordDto.setStartVerse(verses.get(0));
                        progressWordDto.setEndVerse(verses.get(1));
                    }
                }
                // Marks that an end has been chosen, so later start selections are checked against
                // it.
                progressWordDto.setClickEnd(true);
            }
            // Any positive first verse switches the row to verse mode, whichever end was edited.
            if (v > 0) {
                progressWordDto.setHasVerse(true);
            }
            // Writes the edited row back and reveals the complete button, which multi-day mode hid
            // at start-up.
            planAdapter.setItem(index, progressWordDto);
            completeButton.setVisibility(View.VISIBLE);
        }
    }
}
