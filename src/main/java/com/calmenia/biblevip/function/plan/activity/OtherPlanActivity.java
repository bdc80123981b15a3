/*
 * Shows one reading plan fetched from the server by id, with a header, a short strip of day tabs,
 * a paged calendar of 30-day blocks, a swipeable pager of single days and an expandable list of
 * every day. The launch helpers put the plan id, use count and an optional type into the intent;
 * initWidget reads them, sets up the adapters and calls loadPlan, whose success callback stores
 * the plan and runs initData to build everything that depends on it. The field selectedIndex holds
 * the current day index: 0 is the intro page when the plan has an intro, otherwise the first day
 * is 1. selectDay keeps the day pager, the strip and the calendar fragments in step with it. When
 * the type is "1", the screen instead lets the user pick a day range and returns the plan name,
 * its body as JSON and the range as the activity result.
 */
package com.calmenia.biblevip.function.plan.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.function.bibleStudyGroup.dialog.PlanGroupDayDialog;
import com.calmenia.biblevip.function.plan.fragment.OtherPlanPagerFragment;
import com.calmenia.biblevip.function.plan.fragment.PlanDateOtherFragment;
import com.calmenia.biblevip.mine.feedback.PicShowActivity;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.PlanSaveDao;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.MyPlanBodyDto;
import com.calmenia.httplib.dto.MyPlanDto;
import com.calmenia.httplib.dto.PlanItemDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.PlanDataResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 发现计划的activity
 */
@ContentView(R.layout.activity_other_plan)
@SuppressLint("NonConstantResourceId")
public class OtherPlanActivity extends BaseBibleActivity {

    //分组计划的时候使用的type
    public String planType;

    /**
     * Loaded plan; null until the loadPlan callback sets it. Click handlers, pager listeners and
     * adapter counts read it, and most of them do not check for null, so they rely on running only
     * after initData.
     */
    public MyPlanDto plan;
    /**
     * Use count taken from the launching intent (0 if missing); it only feeds the header text.
     */
    public long useCount;
    @ViewInject(R.id.plan_img)
    public ImageView planImg;
    @ViewInject(R.id.plan_title)
    public TextView planTitle;
    @ViewInject(R.id.plan_avatar)
    public ImageView planAvatar;
    @ViewInject(R.id.plan_user_name)
    public TextView planUserName;
    @ViewInject(R.id.plan_day_time)
    public TextView planDayTime;
    /**
     * Short strip of tabs: an intro tab plus up to four days, or up to five days when there is no
     * intro.
     */
    @ViewInject(R.id.date_simple_list)
    public GridView dateSimpleList;
    @ViewInject(R.id.plan_title_text)
    public TextView planTitleText;
    @ViewInject(R.id.plan_main_container)
    public FrameLayout planMainContainer;
    @ViewInject(R.id.intro_show_container)
    public LinearLayout introShowContainer;
    @ViewInject(R.id.plan_intro)
    public TextView planIntro;
    @ViewInject(R.id.plan_top_center_line)
    public View planTopCenterLine;
    @ViewInject(R.id.plan_set)
    public View planSet;
    @ViewInject(R.id.calendar_container)
    public LinearLayout calendarContainer;
    @ViewInject(R.id.intro_text)
    public TextView introText;
    @ViewInject(R.id.date_text)
    public TextView dateText;
    /**
     * Calendar pager; each page is a PlanDateOtherFragment covering 30 days.
     */
    @ViewInject(R.id.plan_date_pager)
    public ViewPager planDatePager;
    /**
     * Holds the short strip; it is swapped with calendarContainer by the expand_date and
     * retract_calendar clicks.
     */
    @ViewInject(R.id.hor_date_container)
    public LinearLayout horDateContainer;
    @ViewInject(R.id.to_front_page)
    public ImageView toFrontPage;
    @ViewInject(R.id.to_next_page)
    public ImageView toNextPage;
    @ViewInject(R.id.other_plan_set)
    public LinearLayout otherPlanSet;
    @ViewInject(R.id.collect_plan)
    public LinearLayout collectPlan;
    @ViewInject(R.id.collect_text)
    public TextView collectText;
    @ViewInject(R.id.expand_all)
    public TextView expandAll;
    /**
     * Full list of every day of the plan, shown by toggleExpandAll.
     */
    @ViewInject(R.id.lost_word_list)
    public ListView lostWordList;
    @ViewInject(R.id.expand_date)
    public TextView expandDate;
    @ViewInject(R.id.loading_text)
    public TextView loadingText;
    @ViewInject(R.id.expand_container)
    public ScrollView expandContainer;
    /**
     * Day pager with one OtherPlanPagerFragment per day, plus a leading intro page when the plan
     * has an intro.
     */
    @ViewInject(R.id.other_plan_pager)
    public ViewPager otherPlanPager;
    @ViewInject(R.id.expand_line)
    public View expandLine;
    //分组计划
    @ViewInject(R.id.my_plan_to_group)
    public FrameLayout myPlanToGroup;
    /**
     * Start and end labels of the range picker, written by updateDayText.
     */
    @ViewInject(R.id.tv_day_start)
    public TextView dayStartText;
    @ViewInject(R.id.tv_day_end)
    public TextView dayEndText;
    @ViewInject(R.id.tv_finish)
    public TextView finishText;
    @ViewInject(R.id.layout_main)
    public LinearLayout layoutMain;

    /**
     * Adapter for the short strip; its list is filled in setDateList once the plan is known.
     */
    public PlanDateAdapter dateAdapter;
    /**
     * Calendar adapter. It is created in initData, so the calendar page listener added in
     * initWidget depends on a page change happening only after the plan has loaded.
     */
    public PagerAdapter pagerAdapter;

    public PlanPagerAdapter planPagerAdapter;
    public AllPlanAdapter allPlanAdapter;
    public PlanSaveDao planSaveDao;
    /**
     * Intent extra keys shared by the launch helpers and initWidget.
     */
    public static String planIdExtraKey = "extraPlanId";
    public static String useCountExtraKey = "extraUseCount";
    public static String planTypeExtraKey = "extraType";

    /**
     * Plan id from the intent. Requests and the favorite state use it; the start_plan click uses
     * plan.getPlanid() instead.
     */
    public String planId;

    /**
     * Book names of the current reading Bible; buildItemText looks up a 1-based book number at
     * index number − 1.
     */
    public List<String> bookNames;
    public Gson gson;

    /**
     * Starts the screen for a result with request code 1060. No type extra is set, so the range
     * picker stays off.
     */
    public static void launchForResult(Activity activity, String planId, long useCount) {
        Intent intent = new Intent(activity, OtherPlanActivity.class);
        intent.putExtra(planIdExtraKey, planId);
        intent.putExtra(useCountExtraKey, useCount);
        activity.startActivityForResult(intent, 1060);
    }

    /**
     * Like launchForResult but with request code 2041, and it also carries a type. A type of "1"
     * turns on range-picker mode, in which the finish button sets the result.
     */
    public static void launchWithType(Activity activity, String planId, long useCount,String planType) {
        Intent intent = new Intent(activity, OtherPlanActivity.class);
        intent.putExtra(planIdExtraKey, planId);
        intent.putExtra(useCountExtraKey, useCount);
        intent.putExtra(planTypeExtraKey,planType);
        activity.startActivityForResult(intent, 2041);
    }

    /**
     * Accepts any Context and uses plain startActivity, so nothing is returned to the caller.
     */
    public static void launch(Context activity, String planId, long useCount) {
        Intent intent = new Intent(activity, OtherPlanActivity.class);
        intent.putExtra(planIdExtraKey, planId);
        intent.putExtra(useCountExtraKey, useCount);
        activity.startActivity(intent);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        bookNames = new ArrayList<>();
        BibleReadDao bibleReadDao = new BibleReadDao();
        // Book names have to be loaded before any plan item text is built by the full-list
        // adapter.
        bookNames.addAll(bibleReadDao.getAllBookName(PersonPre.getReadingBibleId()));
        planId = getIntent().getStringExtra(planIdExtraKey);
        useCount = getIntent().getLongExtra(useCountExtraKey, 0);
        planType = getIntent().getStringExtra(planTypeExtraKey);
        planSaveDao = new PlanSaveDao();
        dateAdapter = new PlanDateAdapter();
        dateSimpleList.setAdapter(dateAdapter);
        allPlanAdapter = new AllPlanAdapter();
        lostWordList.setAdapter(allPlanAdapter);
        // The request is asynchronous, so the rest of this method runs while plan is still null
        // and sets up only what does not need it.
        loadPlan();
        //初始化favorite
        if (TextUtils.isEmpty(PersonPre.getUserID())) {
            collectPlan.setVisibility(View.GONE);
        }
        // The favorite label and selected state come from the locally stored list of favorited
        // plan ids.
        if (PersonPre.getPlanCollectList().contains(planId)) {
            collectText.setText(getString(R.string.cancel_collect));
            collectPlan.setSelected(true);
        } else {
            collectText.setText(getString(R.string.collect_plan));
            collectPlan.setSelected(false);
        }
        planSet.setVisibility(View.GONE);
        expandAll.setVisibility(View.VISIBLE);

        // Gives the calendar pager a fixed 200dp height inside its LinearLayout parent.
        planDatePager.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(200)));
        dateSimpleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Converts a strip position to a day index. With an intro, position 0 is the intro
                // and position n is day n. Without one, position 0 is day 1, so 1 is added:
                // tapping position 2 selects index 3, which is day 3.
                selectDay(TextUtils.isEmpty(plan.getIntro()) ? (position + 1) : position);
            }
        });
        planDatePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Updates the range label and the arrows for the new page: the back arrow hides on
                // the first page and the next arrow hides on the last. With a single page, both
                // arrows are hidden.
                dateText.setText(getDayRangeText(position));
                if (position == 0) {
                    toFrontPage.setVisibility(View.INVISIBLE);
                    if (pagerAdapter.getCount() == 1) {
                        toNextPage.setVisibility(View.INVISIBLE);
                    } else {
                        toNextPage.setVisibility(View.VISIBLE);
                    }
                } else {
                    toFrontPage.setVisibility(View.VISIBLE);
                    if ((pagerAdapter.getCount() - 1) == position) {
                        toNextPage.setVisibility(View.INVISIBLE);
                    } else {
                        toNextPage.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Fetches the plan by planId. On success it stores the response data and builds the screen
     * through initData; no other outcome is handled here.
     */
    public final void loadPlan() {
        UserHttpHelper.getInstace(this).getPlanById(planId, new BaseHttpCallBack<PlanDataResponse>(PlanDataResponse.class, this) {
            @Override
            public void onResultSuccess(Object returnData, PlanDataResponse planDataResponse) {
                plan = planDataResponse.getData();
                initData();
            }
        });
    }

    public final void initData() {
        // The fallback cover image follows the dark-mode setting and is used both as placeholder
        // and as error image.
        int defImgRes = PersonPre.getDark() ? R.mipmap.plan_img_default_dark : R.mipmap.plan_img_default_light;
        GlideHelper.showCornerImg(plan.getCover(), 5,
                planImg, defImgRes, defImgRes);
        planTitle.setText(plan.getName());
        planTitleText.setText(plan.getName());
        GlideHelper.showCircleUserAvatar(plan.getCuicon(), planAvatar);
        planUserName.setText(plan.getCuname());
        // Header text in the form "N days | M uses", built from the plan's day count and the use
        // count from the intent.
        planDayTime.setText(String.format("%s | %s", getString(R.string.total_num_day, plan.getDays()), getString(R.string.total_num_use, useCount)));
        setDateList(plan.getDays());
        // Plans under 5 days fit entirely in the strip, so the control that opens the calendar and
        // its divider are hidden.
        if (plan.getDays() < 5) {
            expandDate.setVisibility(View.GONE);
            expandLine.setVisibility(View.GONE);
        }
        // The intro block and the intro tab are both shown only when the plan has intro text.
        if (TextUtils.isEmpty(plan.getIntro())) {
            introShowContainer.setVisibility(View.GONE);
        } else {
            introShowContainer.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(plan.getIntro())) {
            introText.setVisibility(View.GONE);
        } else {
            introText.setVisibility(View.VISIBLE);
        }
        // Starts on the intro page (index 0) if there is an intro, otherwise on day 1 (index 1).
        selectDay(TextUtils.isEmpty(plan.getIntro()) ? 1 : 0);
        planIntro.setText(plan.getIntro());
        // Calendar pages hold 30 days each; their count comes from getPageCount.
        pagerAdapter = new PagerAdapter(getSupportFragmentManager());
        planDatePager.setAdapter(pagerAdapter);
        // Day pager; its page count is the day count plus one when there is an intro page.
        planPagerAdapter = new PlanPagerAdapter(getSupportFragmentManager());
        otherPlanPager.setAdapter(planPagerAdapter);
        otherPlanPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Converts a day-pager page back to a day index by adding 1 when there is no
                // intro. With an intro, page 3 gives index 3; without one, page 3 gives index 4
                // (day 4).
                selectDay((TextUtils.isEmpty(plan.getIntro()) ? 1 : 0) + position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Sets the arrows for page 0 directly; the listener added in initWidget handles later page
        // changes.
        toFrontPage.setVisibility(View.INVISIBLE);
        if (pagerAdapter.getCount() == 1) {
            toNextPage.setVisibility(View.INVISIBLE);
        } else {
            toNextPage.setVisibility(View.VISIBLE);
        }
        dateText.setText(getDayRangeText(0));
        List<MyPlanBodyDto> all = plan.getBody();
        List<MyPlanBodyDto> test = new ArrayList<>();
        for (int i = 0; i < Math.min(5, all.size()); i++) {
            test.add(all.get(i));
        }
        // The full list receives every day of the plan body.
        allPlanAdapter.setList(all);

        // Range-picker mode: it opens the full list, hides the normal plan actions and shows the
        // range picker with its finish button.
        if("1".equals(planType)){
            toggleExpandAll();
            otherPlanSet.setVisibility(View.GONE);
            myPlanToGroup.setVisibility(View.VISIBLE);
            myPlanToGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is built with the total day count and opens with the current
                    // range selected.
                    PlanGroupDayDialog dialog = new PlanGroupDayDialog(mContext,plan.getDays());
                    dialog.setSelectedDays(startDay,endDay);
                    dialog.setDayListener(new PlanGroupDayDialog.DayListener() {
                        @Override
                        public void onDaySelected(int startDay, int endDay) {
                            // Stores the chosen range as 0-based inclusive day indexes and
                            // refreshes the labels.
                            OtherPlanActivity.this.startDay = startDay;
                            OtherPlanActivity.this.endDay = endDay;
                            updateDayText();
                        }
                    });
                    dialog.showAtLocation(layoutMain, Gravity.BOTTOM,0,0);
                }
            });
            // The default range is the first 30 days, or the whole plan if it is shorter: 45 days
            // gives 0..29 and 12 days gives 0..11.
            startDay = 0;
            if(plan.getDays()>=30){
                endDay = 29;
            } else {
                endDay = plan.getDays() - 1;
            }
            updateDayText();
            finishText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Returns the range, the plan name and the plan body serialized to JSON with
                    // Gson, then closes with RESULT_OK.
                    Intent intent = new Intent();
                    intent.putExtra("BIBLE_VIPplan_start", startDay);
                    intent.putExtra("BIBLE_VIPplan_end", endDay);
                    String name = plan.getName();
                    List<MyPlanBodyDto> list = plan.getBody();
                    String json = gson.toJson(list);
                    intent.putExtra("BIBLE_VIPplan_name", name);
                    intent.putExtra("BIBLE_VIPplan_body", json);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });

        }

    }

    /**
     * 以下为分组计划使用的参数
     * */
    public int startDay ;
    /**
     * Zero-based, inclusive range indexes; they are set only in range-picker mode.
     */
    public int endDay;

    /**
     * The labels show 1-based day numbers, so startDay 0 is shown as day 1.
     */
    public final void updateDayText() {
                dayStartText.setText("第" + (startDay+ 1) + "天");
                dayEndText.setText("第" + (endDay+ 1) + "天");
    }


    /**
     * xUtils routes clicks on each listed view id to this method.
     */
    @Event({R.id.activity_back, R.id.plan_img, R.id.plan_title, R.id.to_front_page,
            R.id.to_next_page, R.id.start_plan, R.id.collect_plan, R.id.expand_all,
            R.id.retract_calendar, R.id.expand_date, R.id.change_plan, R.id.intro_text})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_plan:
                // Opens NewPlanActivity with the plan as JSON, then logs an analytics event with
                // the plan name. Any exception from the logging is caught and printed, so
                // navigation that has already started is not affected.
                NewPlanActivity.start(this, gson.toJson(plan));
                try {
                    FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                    firebaseUtils.getBundle().putString("title", plan.getName());
                    firebaseUtils.doLogEvent("event_plan_custom");
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                break;
            case R.id.activity_back:
                finish();
                break;
            case R.id.start_plan:
                // Ignores taps within 1500 ms of the previous one; lastClickTime is shared with
                // the cover-image click.
                if (System.currentTimeMillis() - lastClickTime < 1500) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                if (plan == null) {
                    return;
                }
                String planId = plan.getPlanid();
                if (TextUtils.isEmpty(planId)) {
                    return;
                }
                // If the plan is already saved locally, a dialog offers to open the saved copy, to
                // join again anyway, or to cancel. Its button colors follow dark mode.
                if (planSaveDao.findData(planId) != null || planSaveDao.hasThisPlan(planId)) {
                    DialogHelper.showMoreDialog(this, getString(R.string.you_have_same_plan_now), getString(R.string.check_my_plan), getString(R.string.confirm), getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    MyPlanDto myPlanDto = planSaveDao.getFromMyPlan(plan.getPlanid());
                                    MyPlanUpActivity.start(OtherPlanActivity.this, myPlanDto);
                                    dialog.dismiss();
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    joinPlan();
                                    dialog.dismiss();
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, PersonPre.getDark() ? R.color.white : R.color.plan_confirm_dark, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light, PersonPre.getDark() ? R.color.white : R.color.plan_confirm_dark);
                } else {
                    joinPlan();
                }
                break;
            case R.id.intro_text:
                // Index 0 is the intro page.
                selectDay(0);
                break;
            case R.id.collect_plan:
                // Favoriting needs a logged-in user; otherwise a login notice is shown.
                if (TextUtils.isEmpty(PersonPre.getUserID())) {
                    showLoginNotice();
                } else {
                    toggleCollect();
                }
                break;

            case R.id.expand_all:
                toggleExpandAll();
                break;

            case R.id.to_front_page:
                // Moves the calendar back one page, but never below page 0.
                if (planDatePager.getCurrentItem() > 0) {
                    planDatePager.setCurrentItem(planDatePager.getCurrentItem() - 1);
                }
                break;

            case R.id.to_next_page:
                // Moves the calendar forward one page, but never past the last page.
                if (planDatePager.getCurrentItem() < pagerAdapter.getCount() - 1) {
                    planDatePager.setCurrentItem(planDatePager.getCurrentItem() + 1);
                }
                break;

            case R.id.retract_calendar:
                // Collapses the calendar back to the strip and restores the background with
                // rounding on all corners.
                horDateContainer.setVisibility(View.VISIBLE);
                calendarContainer.setVisibility(View.GONE);
                planMainContainer.setBackgroundResource(PersonPre.getDark() ? R.drawable.edit_back_dark : R.drawable.edit_back_light);
                break;

            case R.id.expand_date:
                // Replaces the strip with the calendar; the main container gets a top-rounded
                // background and the calendar a bottom-rounded one.
                horDateContainer.setVisibility(View.GONE);
                planMainContainer.setBackgroundResource(PersonPre.getDark() ? R.drawable.top_radius_rect_dark : R.drawable.top_radius_rect_light);
                calendarContainer.setBackgroundResource(PersonPre.getDark() ? R.drawable.bottom_radius_back_dark : R.drawable.bottom_radius_back_light);
                calendarContainer.setVisibility(View.VISIBLE);
                break;

            case R.id.plan_img:
                //过快双击
                if (System.currentTimeMillis() - lastClickTime < 1500) return;
                // Debounced like start_plan; opens the cover full screen only if the plan has
                // loaded and has a cover.
                lastClickTime = System.currentTimeMillis();
                if (plan == null || TextUtils.isEmpty(plan.getCover())) {
                    return;
                }
                PicShowActivity.launch(this, plan.getCover());
                break;
            case R.id.plan_title:
                if (plan == null) return;
                // Shows the full plan name in a text dialog.
                DialogHelper.showOnlyText(this, plan.getName());
                break;
            default:
        }
    }

    /**
     * Returns the loaded plan, or null before loadPlan succeeds.
     */
    public MyPlanDto getPlan() {
        return plan;
    }

    /**
     * Formats a reading item as a reference using 1-based book numbers; a chapter or verse of 0 or
     * less is left out. Same book and same chapter: fb=1, fc=3, fv=5, tv=9 gives "<book1> 3:5 -
     * 9", and with tv equal to fv it gives only "<book1> 3:5". Same book with a different chapter,
     * fc=3, tc=5 and no verses, gives "<book1> 3 - 5". Different books, fc=50, tb=2, tc=2, tv=4,
     * gives "<book1> 50 - <book2> 2:4".
     */
    public final String buildItemText(PlanItemDto itemDto) {
        // Returns empty text when the book names are not loaded or either book number is below 1,
        // so the lookups below never use an index below 0.
        if (bookNames.isEmpty()) {
            return "";
        }
        if (itemDto.getFb() < 1) {
            return "";
        }
        if (itemDto.getTb() < 1) {
            return "";
        }
        String text = bookNames.get(itemDto.getFb() - 1) + " " + String.valueOf(itemDto.getFc());
        if (itemDto.getFv() > 0) {
            text += ":" + String.valueOf(itemDto.getFv());
        }
        if (itemDto.getFb() == itemDto.getTb()) { //同一卷的情况
            if (itemDto.getFc() == itemDto.getTc()) {
                if (itemDto.getTv() > 0 && (itemDto.getTv() != itemDto.getFv())) {
                    text += " - " + String.valueOf(itemDto.getTv());
                }
            } else {
                text += " - " + String.valueOf(itemDto.getTc());
                if (itemDto.getTv() > 0) {
                    text += ":" + String.valueOf(itemDto.getTv());
                }
            }
        } else {
            text += " - " + bookNames.get(itemDto.getTb() - 1) + " " + String.valueOf(itemDto.getTc());
            if (itemDto.getTv() > 0) {
                text += ":" + String.valueOf(itemDto.getTv());
            }
        }
        return text;
    }

    public final void toggleCollect() {
        // Picks remove or add from the local favorite list. The local list, label and selected
        // state change only when the server returns data 1; any other reply leaves everything as
        // it was.
        if (PersonPre.getPlanCollectList().contains(planId)) {
            UserHttpHelper.getInstace(this).deleteCollectPlan(PersonPre.getUserID(), PersonPre.getUserToken(),
                    planId, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                        @Override
                        public void onResultSuccess(Object returnData, CommonResponse commonResponse) {
                            if (commonResponse.getData() == 1) {
                                // The same local-list call is used for both directions, after the
                                // server has confirmed.
                                PersonPre.addOrDeletePlanCollect(planId);
                                collectText.setText(getString(R.string.collect_plan));
                                collectPlan.setSelected(false);
                                showTipsText(getString(R.string.cancel_collect_success));
                            }
                        }
                    });
        } else {
            UserHttpHelper.getInstace(this).addCollectPlan(PersonPre.getUserID(), PersonPre.getUserToken(),
                    planId, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                        @Override
                        public void onResultSuccess(Object returnData, CommonResponse commonResponse) {
                            if (commonResponse.getData() == 1) {
                                PersonPre.addOrDeletePlanCollect(planId);
                                collectPlan.setSelected(true);
                                collectText.setText(getString(R.string.cancel_collect));
                                showTipsText(getString(R.string.collect_plan_success));
                            }
                        }
                    });
        }
    }

    /**
     * Cleared while a long plan's full list is being revealed, so repeated taps are ignored until
     * the 400 ms delay ends.
     */
    public boolean expandEnabled = true;

    /**
     * The current state is read from the button label: a label equal to expand_all means the list
     * is collapsed and this call opens it.
     */
    public final void toggleExpandAll() {
        if (plan == null) {
            return;
        }
        if (!expandEnabled) return;
        if (expandAll.getText().toString().equals(getString(R.string.expand_all))) {
            loadingText.setVisibility(View.VISIBLE);
            expandContainer.setVisibility(View.VISIBLE);
            // For plans over 60 days, the list is shown through a background task that posts back
            // to the UI thread. The loading text stays up, and re-entry stays blocked, for 400 ms.
            if (plan.getDays() > 60) {
                expandEnabled = false;
                x.task().run(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lostWordList.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                });
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        expandEnabled = true;
                        loadingText.setVisibility(View.GONE);
                    }
                }, 400);
            } else {
                // Shorter plans show the list right away, without the loading text.
                expandContainer.setVisibility(View.VISIBLE);
                lostWordList.setVisibility(View.VISIBLE);
                loadingText.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(plan.getIntro())) {
                introShowContainer.setVisibility(View.GONE);
            } else {
                planIntro.setText(plan.getIntro());
                introShowContainer.setVisibility(View.VISIBLE);
            }
            // While expanded, the strip, calendar and day pager are hidden, so the full list
            // replaces the per-day view.
            expandAll.setText(getString(R.string.close_all));
            horDateContainer.setVisibility(View.GONE);
            calendarContainer.setVisibility(View.GONE);
            planMainContainer.setBackgroundResource(PersonPre.getDark() ? R.drawable.edit_back_dark : R.drawable.edit_back_light);
            planTopCenterLine.setVisibility(View.INVISIBLE);
            otherPlanPager.setVisibility(View.GONE);
        } else {
            // Collapsing restores the day pager and selects the previous selectedIndex again, so
            // the strip and calendar highlight are redrawn.
            otherPlanPager.setVisibility(View.VISIBLE);
            lostWordList.setVisibility(View.GONE);
            selectDay(selectedIndex);
            planTopCenterLine.setVisibility(View.VISIBLE);
            horDateContainer.setVisibility(View.VISIBLE);
            expandAll.setText(getString(R.string.expand_all));
        }
    }


    /**
     * 获取总共多少页
     */
    public final int getPageCount() {
        // Rounds days / 30 up: 60 days gives 2 pages, 45 gives 2, 29 gives 1 and 0 gives 0.
        if ((plan.getDays() % 30) == 0) {
            return plan.getDays() / 30;
        } else {
            return plan.getDays() / 30 + 1;
        }
    }

    //获取这一页的天数
    public final String getDayRangeText(int position) {
        // Range label for a calendar page; the last page ends at the plan length. With 45 days,
        // position 0 gives "1~30" plus the day suffix and position 1 gives "31~45" plus the
        // suffix.
        int pageNumber = position + 1;
        if (pageNumber * 30 > plan.getDays()) {
            return position * 30 + 1 + "~" + plan.getDays() + getString(R.string.day);
        } else {
            return position * 30 + 1 + "~" + (pageNumber * 30) + getString(R.string.day);
        }
    }

    /**
     * Builds the strip labels with at most five cells: an intro cell plus days 1..4, or days 1..5.
     * A 3-day plan with an intro gives the intro cell plus days 1 to 3.
     */
    public final void setDateList(int total) {
        List<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(plan.getIntro())) {
            list.add(getString(R.string.introduce));
            if (total > 4) {
                total = 4;
            }
        } else {
            if (total > 5) {
                total = 5;
            }
        }
        for (int i = 1; i <= total; i++) {
            list.add(getString(R.string.num_of_day, i));
        }
        dateAdapter.setList(list);
    }

    public final void showLoginNotice() {
        DialogHelper.showConfirmDialog(this, getString(R.string.plan_un_login_notice));
    }

    /**
     * Current day index. With an intro, 0 is the intro page and n is day n; without one, n is day
     * n and 0 is not used.
     */
    public int selectedIndex;

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Moves the day pager to the page for this index (one less when there is no intro), redraws
     * the strip and passes the index to every attached calendar fragment.
     */
    public void selectDay(int position) {
        selectedIndex = position;
        // If the page changes, the day-pager listener from initData calls back here with the same
        // index, so the second pass only repeats the refresh.
        otherPlanPager.setCurrentItem(position - (TextUtils.isEmpty(plan.getIntro()) ? 1 : 0));
        dateAdapter.notifyDataSetChanged();
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof PlanDateOtherFragment) {
                ((PlanDateOtherFragment) fragment).setSelectedItem(selectedIndex);
            }
        }
    }

    /**
     * Strip adapter. A cell is highlighted when it matches selectedIndex: directly when the first
     * cell is the intro, or shifted by one otherwise, because cell 0 then holds day 1.
     */
    public class PlanDateAdapter extends BaseListAdapter<String> {

        public LayoutInflater inflater;

        public PlanDateAdapter() {
            mContext = OtherPlanActivity.this;
            inflater = LayoutInflater.from(OtherPlanActivity.this);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_plan_hor_date, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.dateTextView.setText(mDataList.get(position));
            // The intro cell uses a larger text size (14) than the day cells (12).
            if (position == 0 && mDataList.get(position).equals(getString(R.string.introduce))) {
                viewHolder.dateTextView.setTextSize(14);
            } else {
                viewHolder.dateTextView.setTextSize(12);
            }
            // With an intro cell, cell n is index n; without one, cell n is index n + 1, so index
            // 1 highlights cell 0.
            if (mDataList.get(0).equals(getString(R.string.introduce))) {
                if (position == selectedIndex) {
                    viewHolder.dateTextView.setTypeface(Typeface.DEFAULT_BOLD);
                    viewHolder.dateTextView.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.bible_color_dark : R.color.bible_color_red));
                } else {
                    viewHolder.dateTextView.setTypeface(Typeface.DEFAULT);
                    viewHolder.dateTextView.setTextColor(ContextCompat.getColor(mContext, !PersonPre.getDark() ? R.color.text_color_not_light : R.color.text_color_not_dark));
                }
            } else {
                if (position == selectedIndex - 1) {
                    viewHolder.dateTextView.setTypeface(Typeface.DEFAULT_BOLD);
                    viewHolder.dateTextView.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.bible_color_dark : R.color.bible_color_red));
                } else {
                    viewHolder.dateTextView.setTypeface(Typeface.DEFAULT);
                    viewHolder.dateTextView.setTextColor(ContextCompat.getColor(mContext, !PersonPre.getDark() ? R.color.text_color_not_light : R.color.text_color_not_dark));
                }
            }
            return convertView;
        }

        public class ViewHolder {
            @ViewInject(R.id.date_text)
            public TextView dateTextView;

            public ViewHolder(View root) {
                x.view().inject(this, root);
            }

        }
    }

    /**
     * Full-list adapter with one row per plan day: a title with the day number, an optional intro,
     * and each reading item on its own line formatted by buildItemText.
     */
    public class AllPlanAdapter extends BaseListAdapter<MyPlanBodyDto> {

        public LayoutInflater inflater;

        public AllPlanAdapter() {
            mContext = OtherPlanActivity.this;
            inflater = LayoutInflater.from(OtherPlanActivity.this);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_lost_word, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            MyPlanBodyDto dto = mDataList.get(position);

            viewHolder.titleText.setText(getString(R.string.num_of_day, dto.getDay()));
            // Colors and backgrounds are set on every bind because views are recycled and dark
            // mode is read each time.
            viewHolder.titleText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            viewHolder.introText.setTextColor(ContextCompat.getColor(mContext, !PersonPre.getDark() ? R.color.main_text_light : R.color.main_text_dark));

            if (TextUtils.isEmpty(mDataList.get(position).getIntro())) {
                viewHolder.introText.setVisibility(View.GONE);
            } else {
                viewHolder.introText.setText(mDataList.get(position).getIntro());
                viewHolder.introText.setVisibility(View.VISIBLE);
            }
            viewHolder.centerLine.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
            viewHolder.backContainer.setBackgroundResource(PersonPre.getDark() ? R.drawable.edit_back_dark : R.drawable.edit_back_light);

            // Each item is followed by a newline, so the text always ends with one trailing line
            // break when there are items.
            String data = "";
            List<PlanItemDto> itemDtoList = dto.getItems();
            for (int i = 0; i < itemDtoList.size(); i++) {
                PlanItemDto itemDto = itemDtoList.get(i);
                data += buildItemText(itemDto) + "\n";
            }
            viewHolder.dataText.setText(data);
            viewHolder.dataText.setVisibility(View.VISIBLE);
            return convertView;
        }

        public class ViewHolder {
            @ViewInject(R.id.lost_title)
            public TextView titleText;

            @ViewInject(R.id.plan_data)
            public TextView dataText;

            @ViewInject(R.id.lost_intro)
            public TextView introText;

            @ViewInject(R.id.all_back)
            public LinearLayout backContainer;

            @ViewInject(R.id.lost_center_line)
            public View centerLine;

            public ViewHolder(View root) {
                x.view().inject(this, root);
            }

        }
    }

    /**
     * Day-pager adapter. Each page gets a dayNum argument: with an intro, page 0 is dayNum 0 and
     * page n is day n; without one, page n is day n + 1.
     */
    public class PlanPagerAdapter extends FragmentPagerAdapter {


        public PlanPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public int getCount() {
            // One page per day, plus one when an intro page leads the pager.
            return TextUtils.isEmpty(plan.getIntro()) ? plan.getDays() : plan.getDays() + 1;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = new OtherPlanPagerFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("dayNum", TextUtils.isEmpty(plan.getIntro()) ? (position + 1) : position);
            fragment.setArguments(bundle);
            return fragment;
        }
    }

    /**
     * Calendar adapter: one PlanDateOtherFragment per 30-day block, given its page number and the
     * plan's total day count.
     */
    public class PagerAdapter extends FragmentPagerAdapter {


        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public int getCount() {
            return getPageCount();
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = new PlanDateOtherFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("pageNum", position);
            bundle.putInt("totalNum", plan.getDays());
            fragment.setArguments(bundle);
            return fragment;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 4 for request code 1057 or 1062 also closes this screen.
        if (requestCode == 1057) {
            if (resultCode == 4) {
                finish();
            }
        } else if (requestCode == 1062) {
            if (resultCode == 4) {
                finish();
            }
        }
    }

    /**
     * Time of the last accepted tap, in epoch milliseconds; it starts at 0, so the first tap
     * always passes the debounce check.
     */
    public long lastClickTime;

    /**
     * Opens JoinPlanStartActivity with the loaded plan and logs a join event carrying the plan
     * name.
     */
    public final void joinPlan() {
        JoinPlanStartActivity.launch(this, plan);
        FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
        firebaseUtils.getBundle().putString("title", plan.getName());
        firebaseUtils.doLogEvent("event_plan_join");
    }
}
