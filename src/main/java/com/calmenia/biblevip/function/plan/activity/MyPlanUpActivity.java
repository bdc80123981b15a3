/*
 * Shows one reading plan's detail screen: a header, a horizontal strip of per-day status cards, a
 * month-paged calendar and the day-by-day reading list, and it starts the reader for a chosen day.
 * initWidget reads the plan from the launch intent, derives currentDay from the start time, builds
 * dateStrings and the month pager, and about 100 ms later buildPlanCards fills the status cards,
 * dayRecords and the list. A day picked from the strip, or the start date in history mode, goes
 * through selectDate. selectDate updates today, selectedDay and the bottom read bar, which the
 * calendar fragments and the list adapter share. Results from the settings and reader screens
 * rebuild this state and set changed, and on exit the updated plan is handed back to the caller.
 */
package com.calmenia.biblevip.function.plan.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseAdapter;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.bibletools.BiblePlayTools;
import com.calmenia.biblevip.function.bibleStudyGroup.dialog.PlanGroupDayDialog;
import com.calmenia.biblevip.function.plan.adapter.MyPlanAdapter;
import com.calmenia.biblevip.function.plan.fragment.MyPlanDateFragment;
import com.calmenia.biblevip.home.widget.PlanWordWidget;
import com.calmenia.biblevip.mine.feedback.PicShowActivity;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.view.PopupWindows;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.PlanSaveDao;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.CatalogBookDto;
import com.calmenia.httplib.dto.CatalogVerseDto;
import com.calmenia.httplib.dto.DateChooseDto;
import com.calmenia.httplib.dto.DayDto;
import com.calmenia.httplib.dto.MyPlanBodyDto;
import com.calmenia.httplib.dto.MyPlanDto;
import com.calmenia.httplib.dto.PlanItemDto;
import com.calmenia.httplib.dto.PlanSetCardDto;
import com.calmenia.httplib.resp.CommonLongResponse;
import com.calmenia.httplib.resp.CommonStringResponse;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_my_plan_up)
public class MyPlanUpActivity extends BaseBibleActivity {


    /**
     * Intent extra keys read back in initWidget. The plan extra is required, the goal and history
     * flags default to false, and the type extra may be absent, which leaves planType null.
     */
    public static String extraPlanKey = "extraPlan";
    public static String extraGoalKey = "extraGoal";
    public static String extraHistoryKey = "extraHistory";
    public static String extraTypeKey = "extraType";

    /**
     * Plan being shown. A settings result replaces it, and completing a day or re-adding the plan
     * mutates it in place, so it is the object handed back on exit.
     */
    public MyPlanDto myPlanDto;
    public Gson gson;
    public BibleReadDao bibleReadDao;
    public PlanSaveDao planSaveDao;

    /**
     * 1-based plan day that contains the opening time, or -1 once the plan has ended; history mode
     * always forces it to -1. Example: a plan started 1.5 days ago gives day 2.
     */
    public int currentDay = -1;// 今天的序号
    /**
     * Keys are yyyy-MM-dd and the map is rebuilt from scratch by buildPlanCards, where missed past
     * days get a synthetic entry with f = 2.
     */
    public Map<String, DayDto> dayRecords = new HashMap<>();// 按日期记录的打卡情况，供日历页使用
    /**
     * Set after any settings or completion result; only then do the two exit paths return the plan
     * and post plan_change_other.
     */
    public boolean changed = false;// 有数据变化
    /**
     * One debounce stamp shared by several buttons and list taps, so a tap on one blocks the
     * others for the same 1000–1500 ms window. initWidget seeds it, so taps right after opening
     * are ignored.
     */
    public long lastClickTime;
    /**
     * Index i holds day i+1 as yyyy-MM-dd, so indexOf(date) + 1 turns a date back into a plan day;
     * a date outside the plan gives -1 + 1 = 0.
     */
    public List<String> dateStrings = new ArrayList<>(); // 由 day1 起的日期字符串列表
    public boolean hasSum = false;
    /**
     * Flat list with one verse count per chapter across every book of the reading Bible, filled by
     * loadVerseCounts.
     */
    public List<Integer> verseCounts = new ArrayList<>();// 每章经节数

    /**
     * Date string the calendar treats as selected, exposed through getToday. It starts as the
     * opening date and selectDate overwrites it.
     */
    public String today = "";
    public boolean fromGoal = false;
    public boolean fromHistory = false;

    // 打开页面的时间
    public long openTime = System.currentTimeMillis();

    /**
     * Bottom popup opened by the status-intro button; it is built once in initPopup.
     */
    public PopupWindows popupWindows;
    @ViewInject(R.id.plan_img)
    public ImageView planImg;
    @ViewInject(R.id.plan_title)
    public TextView planTitle;
    @ViewInject(R.id.plan_user_name)
    public TextView planUserName;
    @ViewInject(R.id.plan_avatar)
    public ImageView planAvatar;
    @ViewInject(R.id.plan_day_time)
    public TextView planDayTime;

    public PagerAdapter pagerAdapter;
    public PlanDateAdapter dateAdapter;
    @ViewInject(R.id.date_simple_list)
    public RecyclerView dateSimpleList;
    @ViewInject(R.id.plan_set)
    public View planSet;

    @ViewInject(R.id.calendar_container)
    public LinearLayout calendarContainer;

    @ViewInject(R.id.center_plan_other_line)
    public View centerPlanOtherLine;
    @ViewInject(R.id.date_text)
    public TextView dateText;

    @ViewInject(R.id.plan_date_pager)
    public ViewPager planDatePager;
    @ViewInject(R.id.hor_date_container)
    public LinearLayout horDateContainer;

    @ViewInject(R.id.to_front_page)
    public ImageView toFrontPage;
    @ViewInject(R.id.to_next_page)
    public ImageView toNextPage;
    @ViewInject(R.id.plan_detail_container)
    public FrameLayout planDetailContainer;
    @ViewInject(R.id.card_detail)
    public TextView cardDetail;
    @ViewInject(R.id.week_container)
    public LinearLayout weekContainer;
    @ViewInject(R.id.my_plan_under)
    public FrameLayout myPlanUnder;
    @ViewInject(R.id.come_from_container)
    public LinearLayout comeFromContainer;
    @ViewInject(R.id.start_plan_button)
    public TextView startPlanButton;
    @ViewInject(R.id.plan_top_center_line)
    public View planTopCenterLine;
    @ViewInject(R.id.plan_intro_in)
    public TextView planIntroIn;

    @ViewInject(R.id.intro_center)
    public TextView introCenter;

    @ViewInject(R.id.layout_main)
    public LinearLayout layoutMain;

    //plan list
    @ViewInject(R.id.recycler_view)
    public RecyclerView recyclerView;
    /**
     * One card per plan day, at index day - 1, shown by dateAdapter.
     */
    public List<PlanSetCardDto> cardDtos;
    public MyPlanAdapter planAdapter;
    /**
     * 1-based selected plan day. A value of 0 or below means nothing is selected, and the start
     * button then uses the last day.
     */
    public int selectedDay = 0;

    /**
     * The value "1" switches the screen to group mode: reading taps are ignored, and a day range
     * is picked and returned instead.
     */
    public String planType;
    //to group
    @ViewInject(R.id.my_plan_to_group)
    public FrameLayout myPlanToGroup;

    /**
     * Zero-based inclusive day range chosen in group mode, sent back as BIBLE_VIPplan_start and
     * BIBLE_VIPplan_end.
     */
    public int startDay, endDay;
    @ViewInject(R.id.tv_day_start)
    public TextView tvDayStart;

    @ViewInject(R.id.tv_day_end)
    public TextView tvDayEnd;

    @ViewInject(R.id.tv_finish)
    public TextView finishButton;

    /**
     * 48 consecutive months backing the calendar pager, one fragment per entry.
     */
    public List<DateChooseDto> dateList;

    /**
     * Opens the screen for a result under request code 1060, as the goal and history variants also
     * do; only startWithType uses 2041.
     */
    public static void start(Activity activity, MyPlanDto myPlanDto) {
        Intent intent = new Intent(activity, MyPlanUpActivity.class);
        intent.putExtra(extraPlanKey, myPlanDto);
        activity.startActivityForResult(intent, 1060);
    }
    /**
     * Adds the plan type; a type of "1" makes buildPlanCards switch to group mode.
     */
    public static void startWithType(Activity activity, MyPlanDto myPlanDto,String type) {
        Intent intent = new Intent(activity, MyPlanUpActivity.class);
        intent.putExtra(extraPlanKey, myPlanDto);
        intent.putExtra(extraTypeKey, type);
        activity.startActivityForResult(intent, 2041);
    }


    /**
     * isGo makes initWidget open today's reading at once while the plan is running.
     */
    public static void startWithGoal(Activity activity, MyPlanDto myPlanDto,boolean isGo) {
        Intent intent = new Intent(activity, MyPlanUpActivity.class);
        intent.putExtra(extraPlanKey, myPlanDto);
        intent.putExtra(extraGoalKey, isGo);
        activity.startActivityForResult(intent, 1060);
    }
    /**
     * History mode shows a past plan read-only and turns the start button into a restart that
     * re-adds the plan.
     */
    public static void startWithHistory(Activity activity,boolean fromHistory, MyPlanDto myPlanDto) {
        Intent intent = new Intent(activity, MyPlanUpActivity.class);
        intent.putExtra(extraPlanKey, myPlanDto);
        intent.putExtra(extraHistoryKey, fromHistory);
        activity.startActivityForResult(intent, 1060);
    }

    /**
     * 两位数补零：1 -> "01"，26 -> "26"。
     */
    public final String padTwo(int v) {
        return v < 10 ? "0" + v : String.valueOf(v);
    }

    /**
     * 当前选中的日期串。
     */
    public String getToday() {
        return today;
    }

    public Map<String, DayDto> getDayRecords() {
        return dayRecords;
    }

    /**
     * 某年某月天数（month 1~12）
     */
    public final int daysInMonth(int year, int month) {
        // Any month outside 1..12 falls to the default and gets 30 days. For February, 2000 is a
        // leap year (divisible by 400), while 1900 is not (divisible by 100 but not by 400).
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                return 31;
            case 4:
            case 6:
            case 9:
            case 11:
                return 30;
            case 2:
                boolean leap = (year % 400 == 0) || (year % 4 == 0 && year % 100 != 0); // 闰年
                return leap ? 29 : 28;
            default:
                return 30;
        }
    }

    /**
     * 该计划已补签几天，用于界面文案
     */
    public final int countPatchedDays(Map<String, DayDto> records) {
        // Counts records whose f flag is 1, the status the strip draws with the patched icon.
        // buildPlanCards calls this both for its check and for the appended number.
        int count = 0;
        for (String k : records.keySet()) {
            DayDto d = records.get(k);
            if (d.getF() == 1) {
                count++;
            }
        }
        return count;
    }

    public List<String> getDateStrings() {
        return dateStrings;
    }

    /**
     * One handler for the back, intro, pager-arrow, calendar-toggle, settings, title, cover, word
     * and start buttons, dispatched on the view id.
     */
    @Event(value = {R.id.activity_back, R.id.plan_statue_intro, R.id.to_next_page, R.id.to_front_page, R.id.plan_intro_in, R.id.expand_date, R.id.retract_calendar, R.id.plan_set, R.id.plan_title, R.id.plan_img, R.id.date_word_show, R.id.start_plan_button})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                // Same result path as onBackPressed, so both exits report changes in the same way.
                if (changed) {
                    Intent intent = new Intent();
                    intent.putExtra("BIBLE_VIPplan_change_data", myPlanDto);
                    setResult(Activity.RESULT_OK, intent);
                    EventBus.getDefault().post(new MessageEvent("plan_change_other", myPlanDto.getPlanid()));
                }
                finish();
                break;
            case R.id.plan_statue_intro:
                popupWindows.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.to_front_page:
                // ViewPager clamps an out-of-range index, and onPageSelected hides the matching
                // arrow at the first and last page.
                planDatePager.setCurrentItem(planDatePager.getCurrentItem() - 1);
                break;
            case R.id.to_next_page:
                planDatePager.setCurrentItem(planDatePager.getCurrentItem() + 1);
                break;
            case R.id.plan_intro_in:
                PlanIntroActivity.launch(this, myPlanDto.getCreateTime(), myPlanDto.getIntro());
                break;
            case R.id.expand_date:
                // Expand and retract swap the full month calendar with the horizontal day strip.
                planTopCenterLine.setVisibility(View.INVISIBLE);
                calendarContainer.setVisibility(View.VISIBLE);
                horDateContainer.setVisibility(View.GONE);
                break;
            case R.id.retract_calendar:
                planTopCenterLine.setVisibility(View.VISIBLE);
                calendarContainer.setVisibility(View.GONE);
                horDateContainer.setVisibility(View.VISIBLE);
                break;
            case R.id.plan_set:
                // With no signed-in user, the settings button becomes a local delete. After
                // confirmation it drops the stored plan and returns result code 2 with the plan
                // id.
                if (TextUtils.isEmpty(PersonPre.getUserID())) {
                    DialogHelper.showEasyDialog(this, getString(R.string.delete_plan_confirm), (dialogInterface, i) -> {
                        planSaveDao.deleteData(myPlanDto.getPlanid());
                        Intent intent = new Intent();
                        intent.putExtra("BIBLE_VIPplan_id", myPlanDto.getPlanid());
                        setResult(2, intent);
                        finish();
                    });
                } else {
                    // 1500 ms debounce on the shared lastClickTime before settings open.
                    if (System.currentTimeMillis() - lastClickTime < 1500) {
                        return;
                    }
                    lastClickTime = System.currentTimeMillis();
                    MyPlanSetActivity.launch(this, myPlanDto, fromHistory);
                }
                break;
            case R.id.plan_title:
                DialogHelper.showOnlyText(this, myPlanDto.getName());
                break;
            case R.id.plan_img:
                if (System.currentTimeMillis() - lastClickTime < 1500) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                if (TextUtils.isEmpty(myPlanDto.getCover())) {
                    return;
                }
                PicShowActivity.launch(this, myPlanDto.getCover());
                break;
            case R.id.date_word_show:
                // Ignored in history mode. Otherwise the tap is debounced and stops with a tip
                // when the reading Bible's database cannot be opened.
                if (fromHistory) {
                    return;
                }
                if (System.currentTimeMillis() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                if (!bibleReadDao.initDb(PersonPre.getReadingBibleId())) {
                    showTipsText(getString(R.string.this_bible_has_been_delete));
                    return;
                }
                break;
            case R.id.start_plan_button:
                if (System.currentTimeMillis() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                // In history mode the button re-adds the plan. If a plan with this id is already
                // stored locally or known to planSaveDao, a confirmation appears first.
                if (fromHistory) {
                    if (planSaveDao.findData(myPlanDto.getPlanid()) == null && !planSaveDao.hasThisPlan(myPlanDto.getPlanid())) {
                        addPlanToServer();
                    } else {
                        DialogHelper.showEasyDialog(this, getString(R.string.you_have_same_plan_now), (dialogInterface, i) -> {
                            addPlanToServer();
                            dialogInterface.dismiss();
                        });
                    }
                } else {
                    // Reading needs the current Bible's database; the tap stops with a tip when it
                    // cannot be opened.
                    if (!bibleReadDao.initDb(PersonPre.getReadingBibleId())) {
                        showTipsText(getString(R.string.this_bible_has_been_delete));
                        return;
                    }
                    //未选中日期时取最后一天

                    if (selectedDay < 1) {
                        // Fallback when nothing is selected, for example after the plan ended and
                        // buildPlanCards copied currentDay -1 into selectedDay: a 10-day plan then
                        // opens day 10.
                        selectedDay = myPlanDto.getBody().size();
                    }
                    //当天没有内容时取第一天的内容
                    List<PlanItemDto> items = myPlanDto.getBody().get(selectedDay - 1).getItems();
                    // The body list is zero-based, hence selectedDay - 1. A day with no items
                    // reuses day 1's items.
                    if (items.isEmpty()) {
                        items = myPlanDto.getBody().get(0).getItems();
                    }
                    String planBody = gson.toJson(items);
                    boolean canRead = false;
                    boolean hadRead = false;
                    // Days after today open as readable and already read. Other days are readable
                    // unless they are today, and count as read when a d<day> record exists.
                    // Example with currentDay 3: day 5 gives true/true, day 3 without d3 gives
                    // false/false, and day 2 with d2 gives true/true.
                    if (currentDay >= 1 && selectedDay > currentDay) {
                        canRead = true;
                        hadRead = true;
                    } else {
                        canRead = selectedDay != currentDay;
                        if (myPlanDto.getRecords().get("d" + selectedDay) == null) {
                            hadRead = false;
                        } else {
                            hadRead = true;
                        }
                    }
                    StartReadPlanActivity.startPlanActivity(this, planBody, myPlanDto.getPlanid(), selectedDay, canRead, hadRead);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Order matters here: gson and the DAOs must exist before loadVerseCounts, and the plan must
     * be loaded before any view reads it. A missing plan, or one with an empty body, closes the
     * screen at once.
     */
    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        lastClickTime = System.currentTimeMillis();
        Log.e("com.biblevip.tag", "initWidget: " + (System.currentTimeMillis() - openTime));
        gson = new Gson();
        bibleReadDao = new BibleReadDao();
        planSaveDao = new PlanSaveDao();
        hasSum = bibleReadDao.hasSum(PersonPre.getReadingBibleId());
        loadVerseCounts();
        centerPlanOtherLine.setVisibility(View.VISIBLE);
        myPlanDto = (MyPlanDto) getIntent().getSerializableExtra(extraPlanKey);
        if (myPlanDto == null) {
            finish();
            return;
        }
        if (myPlanDto.getBody().isEmpty()) {
            showTipsText("请删除计划重新添加新计划");
            finish();
            return;
        }
        fromGoal = getIntent().getBooleanExtra(extraGoalKey, false);
        fromHistory = getIntent().getBooleanExtra(extraHistoryKey, false);

        planType = getIntent().getStringExtra(extraTypeKey);

        // Shows the day total first; refreshUseCount may replace it with the total plus the user
        // count.
        planDayTime.setText(getString(R.string.total_num_day, myPlanDto.getDays()));
        // The creator row appears only when a creator name exists. The use count is refreshed for
        // the user's own plans and for joined plans (froms 2).
        if (TextUtils.isEmpty(myPlanDto.getCuname())) {
            comeFromContainer.setVisibility(View.GONE);
        } else {
            comeFromContainer.setVisibility(View.VISIBLE);
            planUserName.setText(myPlanDto.getCuname());
            GlideHelper.showCircleUserAvatar(myPlanDto.getCuicon(), planAvatar);
            if (!myPlanDto.getCuid().equals(PersonPre.getUserID())) {
                if(myPlanDto.getFroms() != 2){
                    // 不是自己计划 不需要刷新数据
                }else{
                    // 加入的计划刷新数据
                    refreshUseCount();
                }
            } else {
                //自己发起的计划刷新使用人数
                refreshUseCount();
            }
        }

        // Elapsed days rounded up. 1.5 days after the start gives 2, the exact start instant gives
        // 0, which becomes 1, and a result past the plan's day count means the plan is over (-1).
        currentDay = (int) Math.ceil((openTime - myPlanDto.getStartTime()) / (1000f * 60 * 60 * 24));
        if (currentDay == 0) {
            currentDay = 1;
        }
        if (currentDay > myPlanDto.getDays()) {
            currentDay = -1;
        }
        // The opening date becomes the initial calendar selection.
        today = DateStampUtils.formatUnixTime2(openTime);
        // Uses the plan's start time and day count; selectDate and the list taps later map dates
        // through this list.
        buildDateStrings();

        centerPlanOtherLine.setVisibility(View.VISIBLE);
        planDetailContainer.setVisibility(View.VISIBLE);
        weekContainer.setVisibility(View.VISIBLE);
        planSet.setVisibility(View.VISIBLE);
        if (fromHistory) {
            // In history mode openTime moves just past the start, so the recompute in
            // onActivityResult yields ceil(100 ms / one day) = day 1. currentDay itself is forced
            // to -1 further down.
            openTime = myPlanDto.getStartTime() + 100;
            // For deposit plans in history mode, the settings button is hidden.
            if (myPlanDto.getDeposit() == 1) {
                planSet.setVisibility(View.GONE);
            }
        }
        // -1 is MATCH_PARENT for the width; the pager gets a fixed 240 dp height.
        planDatePager.setLayoutParams(new LinearLayout.LayoutParams(-1, DensityUtil.dip2px(240)));
        GlideHelper.showCornerImg(myPlanDto.getCover(), 5, planImg, R.mipmap.plan_img_default_light, R.mipmap.plan_img_default_light);
        planTitle.setText(myPlanDto.getName());

        dateAdapter = new PlanDateAdapter();
        dateSimpleList.setAdapter(dateAdapter);
        dateSimpleList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        initPopup();
        planIntroIn.setText(getString(R.string.plan_intro) + ">");
        if (!TextUtils.isEmpty(myPlanDto.getIntro())) {
            planIntroIn.setVisibility(View.VISIBLE);
            introCenter.setVisibility(View.VISIBLE);
        } else {
            introCenter.setVisibility(View.GONE);
            planIntroIn.setVisibility(View.GONE);
        }


        // Builds the 48-month calendar pager, centred on the current month.
        setupDatePager();

        // Goal launches jump straight into today's reading with canRead false, and hadRead true
        // only when a d<currentDay> record exists.
        if (fromGoal && currentDay > 0) {
            lastClickTime = System.currentTimeMillis();
            if (!bibleReadDao.initDb(PersonPre.getReadingBibleId())) {
                showTipsText(getString(R.string.this_bible_has_been_delete));
            } else {
                String body = gson.toJson((myPlanDto.getBody().get(currentDay - 1).getItems()));
                if (myPlanDto.getRecords().containsKey("d" + currentDay)) {
                    StartReadPlanActivity.startPlanActivity(this, body, myPlanDto.getPlanid(), currentDay, false, true);
                } else {
                    StartReadPlanActivity.startPlanActivity(this, body, myPlanDto.getPlanid(), currentDay, false, false);
                }
            }
        }
        // List taps use the same canRead and hadRead rules as the start button, but take the
        // tapped day directly. Taps are ignored in history mode, inside the debounce window and in
        // group mode.
        planAdapter = new MyPlanAdapter(this);
        planAdapter.setOnItemClickListener(new MyPlanAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int day) {
                //如果是历史进来的，禁止继续
                if (fromHistory) {
                    return;
                }
                if (System.currentTimeMillis() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                if ("1".equals(planType)) {
                    //打卡群
                    return;
                }
                if (!bibleReadDao.initDb(PersonPre.getReadingBibleId())) {
                    showTipsText(getString(R.string.this_bible_has_been_delete));
                    return;
                }
                // day is 1-based, so the body index is day - 1.
                MyPlanBodyDto dto = myPlanDto.getBody().get(day - 1);
                String planBody = gson.toJson(dto.getItems());
                DayDto myRe = myPlanDto.getRecords().get("d" + day);
                long passTime = System.currentTimeMillis();
                Date dateStart = new Date();
                dateStart.setTime(myPlanDto.getStartTime());
                Date dateEnd = new Date();
                dateEnd.setTime(passTime);
                boolean canRead = false;
                boolean hadRead = false;
                if (currentDay >= 1 && day > currentDay) {
                    canRead = true;
                    hadRead = true;
                } else {
                    canRead = day != currentDay;
                    if (myRe == null) {
                        hadRead = false;
                    } else {
                        hadRead = true;
                    }
                }
                StartReadPlanActivity.startPlanActivity(mContext, planBody, myPlanDto.getPlanid(), day, canRead, hadRead);
            }
        });
        recyclerView.setAdapter(planAdapter);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // History mode: there is no current day, the button reads restart, the read bar shows
        // outside group mode, and the plan's start date is passed to selectDate.
        if (fromHistory) {
            currentDay = -1;
            startPlanButton.setText(getString(R.string.restart));
            if (!"1".equals(planType)) {
                myPlanUnder.setVisibility(View.VISIBLE);
            }
            selectDate(true, false, DateStampUtils.formatUnixTime2(myPlanDto.getStartTime()), DateStampUtils.formatToWeek(myPlanDto.getStartTime()));
        }



        //给简卡的值
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                // buildPlanCards runs on the UI thread about 100 ms after initWidget, once both
                // adapters exist. It resets selectedDay to currentDay, which replaces the
                // selection made above.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        buildPlanCards();
                    }
                });
            }
        }, 100);


    }

    /**
     * Shows the day total with the locally stored use count at once. It then asks the server for
     * the count of the source plan (fromid when set, otherwise planid) and rewrites the text on
     * success, with the progress indicator off for this request.
     */
    public final void refreshUseCount() {
        planDayTime.setText(String.format("%s丨%s", getString(R.string.total_num_day, myPlanDto.getDays()), getString(R.string.total_num_use, myPlanDto.getUcount())));
        String planId = myPlanDto.getPlanid();
        if (!TextUtils.isEmpty(myPlanDto.getFromid())) {
            //如果有 就用源头ID
            planId = myPlanDto.getFromid();
        }
        UserHttpHelper.getInstace(this).planUcount(planId, new BaseHttpCallBack<CommonLongResponse>(CommonLongResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object tag, CommonLongResponse response) {
                planDayTime.setText(String.format("%s丨%s", getString(R.string.total_num_day, myPlanDto.getDays()), getString(R.string.total_num_use, response.getData())));
            }
        });
    }

    /**
     * 构建月份列表并初始化 ViewPager。
     */
    public final void setupDatePager() {
        // Starts two years before the current month and walks 48 months, rolling the year after
        // December, so index 24 is the current month. Example: for month M of year Y, index 0 is M
        // of Y-2 and index 24 is M of Y.
        dateList = new ArrayList<>();
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR) - 2;
        int month = now.get(Calendar.MONTH) + 1;
        // 全量显示（前 2 年 + 后 2 年，共 48 个月）
        for (int i = 0; i < 48; i++) {
            DateChooseDto d = new DateChooseDto();
            d.setYear(year);
            d.setMonth(month);
            dateList.add(d);
            month++;
            if (month > 12) {
                month = 1;
                year++;
            }
        }
        pagerAdapter = new PagerAdapter(getSupportFragmentManager());
        planDatePager.setAdapter(pagerAdapter);
        planDatePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageSelected(int i) {
                // The title shows year-month without zero padding. The back arrow hides at index 0
                // and the next arrow hides at the last index.
                dateText.setText(String.format("%s-%s", String.valueOf(dateList.get(i).getYear()), String.valueOf(dateList.get(i).getMonth())));
                if (i == 0) {
                    toFrontPage.setVisibility(View.GONE);
                    toNextPage.setVisibility(View.VISIBLE);
                } else if (i == dateList.size() - 1) {
                    toFrontPage.setVisibility(View.VISIBLE);
                    toNextPage.setVisibility(View.GONE);
                } else {
                    toFrontPage.setVisibility(View.VISIBLE);
                    toNextPage.setVisibility(View.VISIBLE);
                }
            }
        });
        // 定位到"本月"（索引 24）
        planDatePager.setCurrentItem(24);
        // Title for the initial page, written here as well as in the page listener.
        dateText.setText(String.format("%s-%s", String.valueOf(dateList.get(24).getYear()), String.valueOf(dateList.get(24).getMonth())));
    }

    /**
     * Rebuilds the day cards and dayRecords from myPlanDto, resets selectedDay to currentDay, and
     * re-applies the read bar and the group-mode controls. It runs after loading and after each
     * settings or completion result.
     */
    public final void buildPlanCards() {
        cardDtos = new ArrayList<>();
        dayRecords.clear();
        selectedDay = currentDay;
        for (int i = 0; i < myPlanDto.getDays(); i++) {
            PlanSetCardDto cardDto = new PlanSetCardDto();
            // Day i starts at startTime + i × 86,400,000 ms; the 1000L multiplier carries the
            // product into long.
            cardDto.setDayText(DateStampUtils.formatUnixTime1((myPlanDto.getStartTime() + i * 24 * 60 * 60 * 1000L), getString(R.string.m_d_style)));
            cardDto.setDayTimeMill((myPlanDto.getStartTime() + i * 24 * 60 * 60 * 1000L));

            // Status for each card: a stored record supplies its f value. A past day without a
            // record gets 2 if it is today and -1 (missed) otherwise, and a future day gets 2. The
            // strip hides the icon for 2 and draws the missed icon for -1.
            if (myPlanDto.getRecords().containsKey("d" + (i + 1))) {
                //完成情况
                DayDto dayDto = myPlanDto.getRecords().get("d" + (i + 1));
                cardDto.setStatue(dayDto.getF());
                dayRecords.put(DateStampUtils.formatUnixTime1((myPlanDto.getStartTime() + i * 24 * 60 * 60 * 1000L), "yyyy-MM-dd"), dayDto);
            } else {
                if (cardDto.getDayTimeMill() < System.currentTimeMillis()) {
                    if (DateStampUtils.isToday(cardDto.getDayTimeMill())) {
                        cardDto.setStatue(2);
                    } else {
                        //遗漏的处理
                        cardDto.setStatue(-1);
                        //在本地记录里标记为遗漏
                        DayDto dto = new DayDto();
                        // Missed days go into dayRecords with f = 2 so the calendar can mark them;
                        // myPlanDto's own records stay untouched.
                        dto.setF(2);
                        dayRecords.put(DateStampUtils.formatUnixTime1((myPlanDto.getStartTime() + i * 24 * 60 * 60 * 1000L), "yyyy-MM-dd"), dto);
                    }
                } else {
                    cardDto.setStatue(2);
                }
            }
            cardDtos.add(cardDto);
        }
        //进去第一次刷新
        dateAdapter.replaceData(cardDtos);
        //滚动到今天
        if (selectedDay > 1) {
            // Scrolls the strip so today's card is visible; the adapter position is day - 1.
            dateSimpleList.scrollToPosition((selectedDay - 1));
        }

        planAdapter.setSelectedDay(selectedDay);
        planAdapter.setPlan(myPlanDto);

        // The completed count is the number of record keys. The patched count (f = 1) is appended
        // only when it is at least one.
        cardDetail.setText(getString( R.string.all_plan_card_day, myPlanDto.getRecords().keySet().size()));
        if (countPatchedDays(myPlanDto.getRecords()) > 0) {
            cardDetail.append(" " + getString(R.string.all_plan_card_patch, countPatchedDays(myPlanDto.getRecords())));
        }
        updateUnderVisibility();
        // Group mode hides settings and the read bar and shows the range picker and the confirm
        // button in their place.
        if("1".equals(planType)){
            planSet.setVisibility(View.GONE);
            myPlanUnder.setVisibility(View.GONE);
            myPlanToGroup.setVisibility(View.VISIBLE);
            //选择日期
            myPlanToGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlanGroupDayDialog dialog = new PlanGroupDayDialog(mContext, myPlanDto.getDays());
                    dialog.setSelectedDays(startDay,endDay);
                    dialog.setDayListener(new PlanGroupDayDialog.DayListener() {
                        @Override
                        public void onDaySelected(int firstDay, int lastDay) {
                            startDay = firstDay;
                            endDay = lastDay;
                            updateDayRangeText();
                        }
                    });
                    dialog.showAtLocation(layoutMain, Gravity.BOTTOM,0,0);
                }
            });
            // The default range covers at most 30 days: 0..29, or 0..days-1 for shorter plans, so
            // a 12-day plan gives 0..11.
            startDay = 0;
            if(myPlanDto.getDays() >= 30){
                endDay = 29;
            }else{
                endDay = myPlanDto.getDays() - 1;
            }
            updateDayRangeText();
            //确定 返回
            finishButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //名字和内容传过去
                    String planName = myPlanDto.getName();
                    String planBody = myPlanDto.getBodyText();
                    Intent intent = new Intent();
                    intent.putExtra("BIBLE_VIPplan_start", startDay);
                    intent.putExtra("BIBLE_VIPplan_end", endDay);
                    intent.putExtra("BIBLE_VIPplan_name", planName);
                    intent.putExtra("BIBLE_VIPplan_body", planBody);
                    // -1 equals RESULT_OK. The caller receives the zero-based range plus the
                    // plan's name and body text.
                    setResult(-1, intent);
                    finish();
                }
            });
        }else{
            myPlanUnder.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Steps through the calendar by hand from the start date, using daysInMonth for month ends and
     * leap Februaries. Example: 02-28 in a non-leap year is followed by 03-01, and 12-31 rolls to
     * 01-01 of the next year.
     */
    public final void buildDateStrings() {
        dateStrings.clear();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(myPlanDto.getStartTime());
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1; // 1~12
        int day = c.get(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < myPlanDto.getDays(); i++) {
            dateStrings.add(year + "-" + padTwo(month) + "-" + padTwo(day));
            // 推到下一天
            if (day < daysInMonth(year, month)) {
                day++;
            } else if (month == 12) {
                month = 1;
                day = 1;
                year++;
            } else {
                month++;
                day = 1;
            }
        }
    }

    /**
     * Inflates the day-intro popup once, applies the current skin to it and wires its cancel
     * button to dismiss it.
     */
    public final void initPopup() {
        popupWindows = new PopupWindows(this);
        View view = popupWindows.initPopupWindow(R.layout.dialog_day_intro);
        SkinManager.getInstance().injectSkin(view);
        view.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindows.dismiss();
            }
        });
    }

    /**
     * Read bar rules: hidden when the plan is not running or today already has a record, and shown
     * otherwise outside group mode. Without a signed-in user it is always hidden, because that
     * check runs last.
     */
    public final void updateUnderVisibility() {
        if (currentDay > 0) {
            Calendar c = Calendar.getInstance();
            if (myPlanDto.getBody().isEmpty()) {
                return;
            }
            if (myPlanDto.getRecords().containsKey("d" + currentDay)) {
                myPlanUnder.setVisibility(View.GONE);
            } else {
                if (!"1".equals(planType)) {//打卡群
                    myPlanUnder.setVisibility(View.VISIBLE);
                }
            }
        } else {
            myPlanUnder.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(PersonPre.getUserID())) {
            myPlanUnder.setVisibility(View.GONE);
        }
    }

    /**
     * Request 1059 handles result codes and changed-plan data; request 1061 records a completed
     * reading day.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1059) {
            // Result codes 1, 2 and 4 are forwarded to the caller with the plan id, and this
            // screen closes.
            if (resultCode == 1 || resultCode == 2) {
                Intent intent = new Intent();
                intent.putExtra("BIBLE_VIPplan_id", myPlanDto.getPlanid());
                setResult(resultCode, intent);
                finish();
                return;
            }
            if (resultCode == 4) {
                Intent intent = new Intent();
                intent.putExtra("BIBLE_VIPplan_id", myPlanDto.getPlanid());
                setResult(resultCode, intent);
                finish();
                return;
            }
            // Any other result without data leaves the screen unchanged.
            if (data == null) {
                return;
            }
            myPlanDto = (MyPlanDto) data.getSerializableExtra("BIBLE_VIPplan_change_data");
            GlideHelper.showCornerImg(myPlanDto.getCover(), 5, planImg
                    , PersonPre.getDark() ? R.mipmap.plan_img_default_dark : R.mipmap.plan_img_default_light
                    , PersonPre.getDark() ? R.mipmap.plan_img_default_dark : R.mipmap.plan_img_default_light);
            // Same day arithmetic as in initWidget, but measured from openTime, which history mode
            // moved to the start.
            currentDay = (int) Math.ceil((openTime - myPlanDto.getStartTime()) / (1000f * 60 * 60 * 24));
            if (currentDay == 0) {
                currentDay = 1;
            }
            if (currentDay > myPlanDto.getDays()) {
                currentDay = -1;
            }
            planTitle.setText(myPlanDto.getName());
            if (!TextUtils.isEmpty(myPlanDto.getIntro())) {
                planIntroIn.setVisibility(View.VISIBLE);
                introCenter.setVisibility(View.VISIBLE);
            } else {
                introCenter.setVisibility(View.GONE);
                planIntroIn.setVisibility(View.GONE);
            }
            // Rebuild order: dateStrings first, then the cards, then every live calendar fragment.
            buildDateStrings();
            buildPlanCards();
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                if (f instanceof MyPlanDateFragment) {
                    ((MyPlanDateFragment) f).refresh();
                }
            }
            changed = true;
            return;
        } else if (requestCode == 1061) {
            if (data != null) {
                // The long extra serves as the day number in the record key, so 4 becomes d4, and
                // that entry replaces any earlier one.
                long passTime = data.getLongExtra("BIBLE_VIPplan_complete_day", -1);
                DayDto dayDto = (DayDto) data.getSerializableExtra("BIBLE_VIPplan_complete_info");
                Map<String, DayDto> dayDtoMap = myPlanDto.getRecords();
                dayDtoMap.put("d" + passTime, dayDto);
                myPlanDto.setRecords(dayDtoMap);
                // Only entries with f = 0 update lastTime.
                if (dayDto.getF()==0) {
                    myPlanDto.setLastTime(System.currentTimeMillis());
                }
                // The plan is stored locally before the views are rebuilt, and the broadcast then
                // asks PlanWordWidget to refresh.
                planSaveDao.saveOrUpdate(myPlanDto);
                buildDateStrings();
                buildPlanCards();
                changed = true;
                Intent intentWidget = new Intent(this, PlanWordWidget.class);
                intentWidget.setAction("plan_widget_update");
                sendBroadcast(intentWidget);
            }
        }
    }


    /**
     * Reports the changed plan the same way as the back button, then lets the default back
     * handling finish.
     */
    @Override
    public void onBackPressed() {
        if (changed) {
            Intent intent = new Intent();
            intent.putExtra("BIBLE_VIPplan_change_data", myPlanDto);
            setResult(Activity.RESULT_OK, intent);
            EventBus.getDefault().post(new MessageEvent("plan_change_other", myPlanDto.getPlanid()));
        }
        super.onBackPressed();
    }

    /**
     * Redraws the list on return, for example after the reader screen closes.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (planAdapter != null) {
            planAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 预加载各章经节数
     */
    public final void loadVerseCounts() {
        // Parses each book's chapters JSON into an array. Entries with id 0 are skipped, and the
        // rest add their verse count in book and chapter order.
        verseCounts.clear();
        List<CatalogBookDto> books = bibleReadDao.getAllBibleData(PersonPre.getReadingBibleId());
        for (int i = 0; i < books.size(); i++) {
            CatalogBookDto book = books.get(i);
            CatalogVerseDto[] chapters = gson.fromJson(book.getChapters(), CatalogVerseDto[].class);
            for (CatalogVerseDto c : chapters) {
                if (c.getId() == 0) {
                    continue;
                }
                verseCounts.add(c.getVerses());
            }
        }
    }

    /**
     * Calendar.set(year, month, day) leaves the time-of-day fields as they were, so the start time
     * sent is the current instant on today's date.
     */
    public final void addPlanToServer() {
        Calendar d1 = Calendar.getInstance();
        d1.setTimeInMillis(System.currentTimeMillis());
        Calendar today = Calendar.getInstance();
        today.set(d1.get(Calendar.YEAR), d1.get(Calendar.MONTH), d1.get(Calendar.DAY_OF_MONTH));
        UserHttpHelper.getInstace(this).addPlan(PersonPre.getUserID(), PersonPre.getUserToken(), LanguageUtil.getNowIso(PersonPre.getSystemLanguage()), 2, myPlanDto.getPlanid(), myPlanDto.getCuid(), myPlanDto.getCuicon(), myPlanDto.getCuname(), myPlanDto.getName(), myPlanDto.getCover(), myPlanDto.getIntro(), myPlanDto.getDays(), gson.toJson(myPlanDto.getBody()), today.getTimeInMillis(), 1, new BaseHttpCallBack<CommonStringResponse>(CommonStringResponse.class, this) {
            @Override
            public void onResultSuccess(Object tag, CommonStringResponse response) {
                // On a non-empty new id, the shown plan object itself is rewritten: the old id
                // moves to fromid, froms becomes 2, the start time becomes now and the records are
                // cleared. It is then stored, announced as plan_add, and the screen closes. An
                // empty id changes nothing.
                if (!TextUtils.isEmpty(response.getData())) {
                    MyPlanDto myPlanDto_new = myPlanDto;
                    myPlanDto_new.setFromid(myPlanDto_new.getPlanid());
                    myPlanDto_new.setPlanid(response.getData());
                    myPlanDto_new.setFroms(2);
                    myPlanDto_new.setStartTime(System.currentTimeMillis());
                    myPlanDto_new.setRecords(new HashMap<>());
                    planSaveDao.saveOrUpdate(myPlanDto_new);
                    EventBus.getDefault().post(new MessageEvent("plan_add", response.getData()));
                    finish();
                }
            }
        });
    }

    /**
     * 横向日期列表的适配器。
     */
    public class PlanDateAdapter extends BaseAdapter<PlanSetCardDto> {
        /**
         * Created from the activity, which also serves as the adapter's context.
         */
        public LayoutInflater inflater;

        public PlanDateAdapter() {
            context = MyPlanUpActivity.this;
            inflater = LayoutInflater.from(MyPlanUpActivity.this);
        }

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View v = inflater.inflate(R.layout.item_plan_hor_date, parent, false);
            SkinManager.getInstance().injectSkin(v);
            return new ViewHolder(v);
        }

        /**
         * Highlights the card whose 1-based day equals selectedDay, and picks the status icon from
         * the card's statue value, with the colors following the dark setting.
         */
        @SuppressLint("RecyclerView")
        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            ViewHolder vh = (ViewHolder) holder;

            vh.dateText.setText(data.get(position).getDayText());
            if (selectedDay == (position + 1)) {
                vh.dateText.setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.bible_color_dark : UIUtils.getColorId(context, "bible_color_" + PersonPre.getStyleColor())));
                vh.dateText.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                vh.dateText.setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light));
                vh.dateText.setTypeface(Typeface.DEFAULT);
            }
            vh.dateStatus.setVisibility(View.VISIBLE);
            switch (data.get(position).getStatue()) {
                case 0:
                    vh.dateStatus.setImageResource(PersonPre.getDark() ? R.drawable.plan_complete_tick_dark : R.drawable.plan_complete_tick_light);
                    break;
                case 1:
                    vh.dateStatus.setImageResource(PersonPre.getDark() ? R.drawable.plan_sup_lost_back_dark : R.drawable.plan_sup_lost_back_light);
                    break;
                case 2:
                    vh.dateStatus.setVisibility(View.GONE);
                    break;
                default:
                    vh.dateStatus.setImageResource(PersonPre.getDark() ? R.drawable.plan_lost_back_dark : R.drawable.plan_lost_back_light);
                    break;
            }
            // A tap selects that card's date: has is false only for missed days, and shareToday is
            // true only for today's card. The whole strip then redraws to move the highlight.
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PlanSetCardDto cardDto = data.get(position);
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(cardDto.getDayTimeMill());
                    selectDate(cardDto.getStatue() != -1, position + 1 == currentDay, DateStampUtils.formatUnixTime2(cardDto.getDayTimeMill()), c.get(Calendar.DAY_OF_WEEK));
                    dateAdapter.notifyDataSetChanged();
                }
            });
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            @ViewInject(R.id.date_text)
            public TextView dateText;
            @ViewInject(R.id.date_statue)
            public ImageView dateStatus;

            public ViewHolder(View itemView) {
                super(itemView);
                // Fills this holder's @ViewInject fields from the item view.
                x.view().inject(this, itemView);
            }
        }
    }

    //for View Pager
    public class PagerAdapter extends FragmentPagerAdapter {
        /**
         * FragmentPagerAdapter keeps fragments it has created, so getItem runs only the first time
         * a page is needed. Each page gets its year and month as arguments.
         */
        public PagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int i) {
            Fragment fragment = new MyPlanDateFragment();
            Bundle args = new Bundle();
            args.putInt("year", dateList.get(i).getYear());
            args.putInt("month", dateList.get(i).getMonth());
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return dateList.size();
        }
    }

    /**
     * 选中日期的回调。
     */

    public void selectDate(boolean has, boolean shareToday, String shareDate, int dayOfWeek) {
        // today holds the selected date that the calendar fragments read, so it is set before they
        // refresh.
        today = shareDate;
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof MyPlanDateFragment) {
                ((MyPlanDateFragment) f).refresh();
            }
        }

        // For a pick other than today, or in history mode, the picked day decides the read bar.
        // Picking today shows the bar only when today has no record. Group mode never shows it
        // here.
        if (!shareToday || fromHistory) {
            selectedDay = dateStrings.indexOf(shareDate) + 1;
            // While the plan is running, a day after today hides the read bar.
            if (selectedDay > currentDay) {
                if (currentDay > 0) {
                    myPlanUnder.setVisibility(View.GONE);
                } else {
                    if (myPlanDto.getRecords().containsKey("d" + currentDay)) {
                        myPlanUnder.setVisibility(View.GONE);
                    } else {
                        if (!"1".equals(planType)) {//如果是来在打卡群的计划不需要在这了补读
                            myPlanUnder.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } else {
                if (myPlanDto.getRecords().containsKey("d" + currentDay)) {
                    myPlanUnder.setVisibility(View.GONE);
                } else {
                    if (!"1".equals(planType)) {
                        myPlanUnder.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            selectedDay = currentDay;
            new BiblePlayTools();
            //当天已有记录则隐藏底部按钮
            if (myPlanDto.getRecords().containsKey("d" + currentDay)) {
                myPlanUnder.setVisibility(View.GONE);
            } else {
                if (!"1".equals(planType)) {
                    myPlanUnder.setVisibility(View.VISIBLE);
                }
            }
        }
        // selectedDay is always recomputed from the date here, so a date missing from dateStrings
        // gives 0. The list then highlights that day.
        selectedDay = dateStrings.indexOf(shareDate) + 1 ;
        planAdapter.setSelectedDay(selectedDay);
        planAdapter.notifyDataSetChanged();
    }

    public final void updateDayRangeText(){
        // Zero-based indexes are shown 1-based: startDay 0 and endDay 29 read as day 1 and day 30.
        tvDayStart.setText("第" + (startDay + 1) + "天");
        tvDayEnd.setText("第" + (endDay + 1) + "天");
    }



}
