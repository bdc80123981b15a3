/*
 * Lets the user pick the day a plan starts and then join it, and also add or remove the plan from
 * their collection. initWidget reads the plan from the intent and fills 30 consecutive
 * "year_month_day" strings beginning today. It sets selectedDate to today and attaches a two-page
 * ViewPager of PlanJoinDatePageFragment, labelled with this month and the next. selectDate records
 * a choice and asks the attached date fragments to redraw. The complete button runs joinPlan,
 * which turns selectedDate into a start time. It then registers the plan on the server when logged
 * in, or saves it locally otherwise; either way it stores it through PlanSaveDao, posts a
 * "plan_add" event and finishes with result 4.
 */
package com.calmenia.biblevip.function.plan.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.function.plan.fragment.PlanJoinDatePageFragment;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.dao.PlanSaveDao;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.MyPlanDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.CommonStringResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_plan_over_set)
@SuppressLint("NonConstantResourceId")
public class JoinPlanStartActivity extends BaseBibleActivity {
    /**
     * Intent extra key shared by launch, which writes the plan, and initWidget, which reads it
     * back.
     */
    public static String extraPlanKey = "extraPlan";

    @ViewInject(R.id.share_to_square_container)
    public LinearLayout shareContainer;
    @ViewInject(R.id.join_collect)
    public TextView joinCollectText;
    @ViewInject(R.id.date_pager)
    public ViewPager datePager;
    @ViewInject(R.id.plan_start_time)
    public TextView planStartTime;
    @ViewInject(R.id.date_text)
    public TextView dateText;
    @ViewInject(R.id.plan_join_notice)
    public TextView planJoinNotice;

    public MyPlanDto plan;
    public PlanSaveDao planSaveDao;
    public Gson gson;
    public Calendar calendar;
    /**
     * Filled once by fillDates in initWidget; index 0 is today and index i is i days later, so
     * selectDate uses the index as the day offset.
     */
    public List<String> dates;
    /**
     * Holds "year_month_day" with a 1-based month and no zero padding. joinPlan splits it on "_"
     * and parses three integers, so it must keep that shape.
     */
    public String selectedDate = "";
    /**
     * Only created when the plan is not yet collected; onDestroy removes it from the task handler
     * if it is still pending.
     */
    public Runnable delayedShowNotice = null;
    /**
     * Cleared when the complete button is tapped and restored in the request's onFinished, so a
     * second tap cannot send a second join while one is in flight.
     */
    public boolean completeEnabled = true;

    public PagerAdapter pagerAdapter;

    /**
     * Creates one PlanJoinDatePageFragment per page and passes the page position under the
     * "BIBLE_VIPplan_set_year" argument. onPageSelected labels page 0 as the current month and
     * page 1 as the next.
     */
    public class PagerAdapter extends FragmentPagerAdapter {

        public PagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            PlanJoinDatePageFragment fragment = new PlanJoinDatePageFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("BIBLE_VIPplan_set_year", position);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            // Fixed at two pages; the front/next buttons and onPageSelected only handle positions
            // 0 and 1.
            return 2;
        }
    }


    /**
     * Started for result with request code 1062; a successful join returns result code 4 to the
     * caller.
     */
    public static void launch(Activity context, MyPlanDto dto) {
        Intent intent = new Intent(context, JoinPlanStartActivity.class);
        intent.putExtra(extraPlanKey, dto);
        context.startActivityForResult(intent, 1062);
    }

    @Event({R.id.activity_back, R.id.join_collect, R.id.to_front_page, R.id.to_next_page, R.id.complete_button})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.join_collect:
                toggleCollect();
                break;
            case R.id.to_front_page:
                // Already on the first page, so there is nothing to do.
                if (datePager.getCurrentItem() == 0) return;
                datePager.setCurrentItem(0);
                break;
            case R.id.to_next_page:
                if (datePager.getCurrentItem() == 1) return;
                datePager.setCurrentItem(1);
                break;
            case R.id.complete_button:
                // The local (logged-out) path finishes at once, so the flag is only restored by
                // the network callback.
                if (!completeEnabled) return;
                completeEnabled = false;
                joinPlan();
                break;
        }
    }

    /**
     * Uses the locally stored collection list to decide between the delete and add requests. Only
     * when the server answers with data 1 does it flip the local entry through
     * addOrDeletePlanCollect and swap the label. Any other answer leaves both untouched.
     */
    public final void toggleCollect() {
        if (PersonPre.getPlanCollectList().contains(plan.getPlanid())) {
            UserHttpHelper.getInstace(this).deleteCollectPlan(PersonPre.getUserID(), PersonPre.getUserToken(), plan.getPlanid(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                @Override
                public void onResultSuccess(Object modeltag, CommonResponse response) {
                    if (response.getData() == 1) {
                        PersonPre.addOrDeletePlanCollect(plan.getPlanid());
                        joinCollectText.setText(getString(R.string.join_collect));
                        showTipsText(getString(R.string.cancel_collect_success));
                    }
                }
            });
        } else {
            UserHttpHelper.getInstace(this).addCollectPlan(PersonPre.getUserID(), PersonPre.getUserToken(), plan.getPlanid(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                @Override
                public void onResultSuccess(Object modeltag, CommonResponse response) {
                    if (response.getData() == 1) {
                        PersonPre.addOrDeletePlanCollect(plan.getPlanid());
                        joinCollectText.setText(getString(R.string.cancel_collect));
                        showTipsText(getString(R.string.collect_plan_success));
                        // Hides the join notice once the plan has been collected from this screen.
                        planJoinNotice.setVisibility(View.GONE);
                    }
                }
            });
        }

    }

    /**
     * The start time is the picked day (selectedDate) with hour and minute set to 0.
     */
    public final void joinPlan() {
        Calendar calendar = Calendar.getInstance();
        long now = System.currentTimeMillis();
        calendar.setTimeInMillis(now);

        Calendar startCalendar = Calendar.getInstance();
        // selectedDate is "year_month_day" (month 1-based), today unless a day was picked
        String[] picked = selectedDate.split("_");
        // Calendar months are zero-based, so "…_3_5" becomes month index 2, day 5 at hour 0 and
        // minute 0. This set overload leaves seconds and milliseconds at the values getInstance
        // produced.
        startCalendar.set(Integer.parseInt(picked[0]), Integer.parseInt(picked[1]) - 1, Integer.parseInt(picked[2]),
                0, 0);
        long startTime = startCalendar.getTimeInMillis();
        // A non-empty user id selects the server registration; otherwise the plan is kept only on
        // the device.
        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
            // Sends the plan's fields with its body serialized by Gson and the computed start
            // time. The literal 2 matches the froms value stored after success.
            UserHttpHelper.getInstace(this).addPlan(PersonPre.getUserID(), PersonPre.getUserToken(),
                    plan.getIso(), 2, plan.getPlanid(), plan.getCuid(), plan.getCuicon(), plan.getCuname(),
                    plan.getName(), plan.getCover(), plan.getIntro(), plan.getDays(), gson.toJson(plan.getBody())
                    , startTime, 1, new BaseHttpCallBack<CommonStringResponse>(CommonStringResponse.class, this) {
                        @Override
                        public void onFinished() {
                            super.onFinished();
                            // A failed join leaves the screen open, so the button works again.
                            if (!isFinishing()) completeEnabled = true;
                        }

                        @Override
                        public void onResultSuccess(Object modeltag, CommonStringResponse response) {
                            // Works on the same plan object, not a copy. The original plan id
                            // moves to fromid and the id returned by the server becomes planid.
                            // Progress records start empty before the plan is saved locally.
                            MyPlanDto manualPaser = plan;
                            manualPaser.setFromid(manualPaser.getPlanid());
                            manualPaser.setPlanid(response.getData());
                            manualPaser.setFroms(2);
                            manualPaser.setStartTime(startTime);
                            manualPaser.setRecords(new HashMap<>());
                            planSaveDao.saveOrUpdate(manualPaser);

                            // Announces the new server id, then returns result 4 so the launching
                            // screen can react before this one closes.
                            EventBus.getDefault().post(new MessageEvent("plan_add", response.getData()));
                            setResult(4);
                            finish();
                        }
                    });
        } else {
            // Offline copy: clears the user id and keeps the source id in fromid. It builds a
            // local id from "unSave" plus the current time in milliseconds.
            MyPlanDto plan = this.plan;
            plan.setUserId("");
            plan.setFromid(plan.getPlanid());
            plan.setPlanid("unSave" + System.currentTimeMillis());
            plan.setStartTime(startTime);
            plan.setRecords(new HashMap<>());
            plan.setFroms(2);
            planSaveDao.saveOrUpdate(plan);
            setResult(4);
            EventBus.getDefault().post(new MessageEvent("plan_add", plan.getPlanid()));
            finish();
        }

    }


    /**
     * Returns the live list itself, so callers see and share later changes.
     */
    public List<String> getDates() {
        return dates;
    }

    /**
     * Takes a 1-based month. February follows the Gregorian rule: 1900 is divisible by 100 but not
     * 400 and gets 28, while 2000 gets 29. Months not listed (4, 6, 9, 11) fall to the default of
     * 30.
     */
    public final int daysInMonth(int year, int month) {
        switch (month) {
            case 1:
                return 31;
            case 2:
                if (year % 100 == 0) {
                    if (year % 400 == 0) {
                        return 29;
                    } else {
                        return 28;
                    }
                } else {
                    if (year % 4 == 0) {
                        return 29;
                    } else {
                        return 28;
                    }

                }

            case 3:
                return 31;
            case 5:
                return 31;
            case 10:
                return 31;
            case 12:
                return 31;
            case 7:
                return 31;
            case 8:
                return 31;
            default:
                return 30;

        }
    }

    /**
     * Created lazily once and then reused, so the date list, labels and default selection all
     * derive from the same instant.
     */
    public Calendar getCalendar() {
        if (calendar == null) calendar = Calendar.getInstance();
        return calendar;
    }

    public String getSelectedDate() {
        return selectedDate;
    }

    /**
     * Appends rather than clearing, so it must run once, after dates is created. Example: starting
     * on day 30 of 1-based month 4, that day is added, then day resets to 1 and month becomes 5.
     * From month 12 the month wraps to 1 and the year increases.
     */
    public final void fillDates() {
        int year = getCalendar().get(Calendar.YEAR);
        int month = getCalendar().get(Calendar.MONTH) + 1;
        int day = getCalendar().get(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < 30; i++) {
            dates.add(year + "_" + month + "_" + day);
            if (day >= daysInMonth(year, month)) {
                day = 1;
                if (month == 12) {
                    month = 1;
                    year = year + 1;
                } else {
                    month = month + 1;
                }
            } else {
                day = day + 1;
            }
        }
    }

    /**
     * Stores any string it is given, but only updates the start label when the date is in the
     * 30-day list. For example, index 3 shows the "after_of_day" text with 3.
     */
    public void selectDate(String date) {

        this.selectedDate = date;
        if (dates.contains(date)) {
            int i = dates.indexOf(date);
            if (i == 0) {
                planStartTime.setText(String.format("%s: %s", getString(R.string.plan_start_time), getString(R.string.today)));
            } else {
                planStartTime.setText(String.format("%s: %s", getString(R.string.plan_start_time), getString(R.string.after_of_day, i)));
            }

        }
        // Both pages may be attached at once, so every date fragment redraws to show the new
        // selection.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PlanJoinDatePageFragment) {
                ((PlanJoinDatePageFragment) fragment).refreshDateGrid();
            }
        }
    }

    /**
     * Order matters here: the plan and the empty date list must exist before fillDates and the
     * collection check use them. The collect toggle is only visible to a logged-in user.
     */
    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);


        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
            joinCollectText.setVisibility(View.VISIBLE);
        } else {
            joinCollectText.setVisibility(View.GONE);
        }
        shareContainer.setVisibility(View.GONE);
        gson = new Gson();
        planSaveDao = new PlanSaveDao();
        plan = (MyPlanDto) getIntent().getSerializableExtra(extraPlanKey);
        dates = new ArrayList<>();

        fillDates();
        dateText.setText(getString(R.string.num_of_date, getCalendar().get(Calendar.YEAR), getCalendar().get(Calendar.MONTH) + 1));
        planStartTime.setText(String.format("%s: %s", getString(R.string.plan_start_time), getString(R.string.today)));
        // Defaults to today in the same format as dates.get(0), so joinPlan works even if no day
        // is tapped.
        selectedDate = getCalendar().get(Calendar.YEAR) + "_" + (getCalendar().get(Calendar.MONTH) + 1) + "_" + getCalendar().get(Calendar.DAY_OF_MONTH);
        if (PersonPre.getPlanCollectList().contains(plan.getPlanid())) {
            joinCollectText.setText(getString(R.string.cancel_collect));
        } else {
            joinCollectText.setText(getString(R.string.join_collect));
            // Runs 5 seconds later and shows the join notice only if the plan has been collected
            // by then.
            delayedShowNotice = new Runnable() {
                @Override
                public void run() {
                    if (PersonPre.getPlanCollectList().contains(plan.getPlanid())) {
                        planJoinNotice.setVisibility(View.VISIBLE);
                    }
                }
            };
            x.task().postDelayed(delayedShowNotice, 5000);
        }

        pagerAdapter = new PagerAdapter(getSupportFragmentManager());
        datePager.setAdapter(pagerAdapter);
        datePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 shows the calendar's own month; MONTH is zero-based, hence the +1.
                if (position == 0) {
                    dateText.setText(getString(R.string.num_of_date, getCalendar().get(Calendar.YEAR), getCalendar().get(Calendar.MONTH) + 1));
                } else {
                    // MONTH 11 is December, so the next page rolls over to month 1 of the
                    // following year. Otherwise, for example, MONTH 3 gives a label of 3 + 2 = 5.
                    if (getCalendar().get(Calendar.MONTH) == 11) {
                        dateText.setText(getString(R.string.num_of_date, getCalendar().get(Calendar.YEAR) + 1, 1));
                    } else {
                        dateText.setText(getString(R.string.num_of_date, getCalendar().get(Calendar.YEAR), getCalendar().get(Calendar.MONTH) + 2));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Drops the pending notice runnable so it cannot touch this screen's views after destruction.
     */
    @Override
    public void onDestroy() {
        if (delayedShowNotice != null) {
            x.task().removeCallbacks(delayedShowNotice);
        }
        super.onDestroy();
    }
}
