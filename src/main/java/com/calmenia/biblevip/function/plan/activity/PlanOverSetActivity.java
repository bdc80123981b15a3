/*
 * Lets the user pick a start date within the next 30 days and a public or private mode for a plan,
 * then saves the plan. initWidget reads the plan JSON and an optional share mode from the
 * launching intent. It then builds 30 date keys of the form year_month_day and sets up a two-page
 * month pager. setSelectedDate updates the start label and asks each PlanDatePageFragment to
 * refresh. submit turns the selected key into a start time, then either stores the plan locally
 * when no user ID is saved or posts it to the server, and finishes with result code 4 on success.
 */
package com.calmenia.biblevip.function.plan.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.function.plan.fragment.PlanDatePageFragment;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.dao.PlanSaveDao;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.MyPlanDto;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.resp.CommonStringResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_plan_over_set)
@SuppressLint("NonConstantResourceId")
public class PlanOverSetActivity extends BaseBibleActivity {
    @ViewInject(R.id.date_pager)
    public ViewPager datePager;
    @ViewInject(R.id.share_to_tick)
    public ImageView shareToTick;
    @ViewInject(R.id.not_share_to_tick)
    public ImageView notShareToTick;
    @ViewInject(R.id.date_text)
    public TextView dateText;
    @ViewInject(R.id.share_to_square_container)
    public LinearLayout shareToSquareContainer;

    @ViewInject(R.id.plan_start_time)
    public TextView planStartTime;

    /**
     * Thirty keys in year_month_day form with unpadded month and day, index 0 being today;
     * setSelectedDate uses the index to label the start as today or n days later.
     */
    public List<String> dateOptions;

    public PlanSaveDao planSaveDao;
    /**
     * Plan being configured, parsed from the launching intent or left empty; submit changes it in
     * place before saving or sending it.
     */
    public MyPlanDto myPlan;
    //公开模式
    public int shareMode = 0;

    /**
     * Created once by getCalendar, so the date list, the month header and the default selection
     * all refer to the same moment.
     */
    public Calendar calendar;
    /**
     * Key of the chosen day in the same format as dateOptions; when empty, submit returns without
     * doing anything.
     */
    public String selectedDate = "";

    /**
     * Cleared when a submission starts and set again after a local save or a failed request, so
     * repeat taps on complete are ignored while a request is pending.
     */
    public boolean submitEnabled = true;

    public Gson gson;

    @Event({R.id.activity_back, R.id.share_to_square, R.id.not_share_to_square, R.id.to_front_page, R.id.to_next_page, R.id.complete_button})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            // shareMode 1 shows only the not-share tick; 0 shows only the share tick.
            case R.id.not_share_to_square:
                shareMode = 1;
                updateShareView();
                break;
            case R.id.share_to_square:
                shareMode = 0;
                updateShareView();
                break;
            case R.id.complete_button:
                if (!submitEnabled) return;
                submit();
                break;
            // Page 0 is today's month and page 1 the next month; the arrows only move between
            // these two pages.
            case R.id.to_front_page:
                if (datePager.getCurrentItem() == 0) {
                    return;
                }
                datePager.setCurrentItem(0);
                break;
            case R.id.to_next_page:
                if (datePager.getCurrentItem() == 1) {
                    return;
                }
                datePager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    public final void submit() {
        if (TextUtils.isEmpty(selectedDate)) return;
        // The analytics event records the plan name and day count before any save is attempted.
        FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
        firebaseUtils.getBundle().putString("title", myPlan.getName());
        firebaseUtils.getBundle().putString("days", myPlan.getDays() + "");
        firebaseUtils.doLogEvent("event_plan_new");
        submitEnabled = false;
        Calendar startCalendar = Calendar.getInstance();

        // The key is split on underscores, and its month is 1-based, so a key with month 3 sets
        // Calendar month 2. Hour and minute are zeroed, while seconds and milliseconds keep the
        // values of the current time.
        startCalendar.set(Integer.parseInt(selectedDate.split("_")[0]),
                Integer.parseInt(selectedDate.split("_")[1]) - 1,
                Integer.parseInt(selectedDate.split("_")[2]), 0, 0);

        long startTime = startCalendar.getTimeInMillis();
        //没有登录，保存本地
        if (TextUtils.isEmpty(PersonPre.getUserID())) {
            // A plan that already has an id keeps that id as fromid; froms becomes 2 when gid is 0
            // and 1 otherwise.
            if (!TextUtils.isEmpty(myPlan.getPlanid())) {
                myPlan.setFromid(myPlan.getPlanid());
                myPlan.setFroms(myPlan.getGid() == 0 ? 2 : 1);
            }
            // myPlanDto refers to the same object as myPlan, so these setters also change the
            // activity's plan.
            MyPlanDto myPlanDto = myPlan;
            myPlanDto.setStartTime(startTime);
            myPlanDto.setUserId("");
            myPlanDto.setOpens(shareMode);
            // The local id is un_save_ followed by the current millis, replacing the source id
            // already copied into fromid.
            myPlanDto.setPlanid("un_save_" + System.currentTimeMillis());
            planSaveDao.saveOrUpdate(myPlanDto);
            // Listeners receive the new local id, and result 4 goes back to the activity that
            // launched this screen with request code 1057.
            EventBus.getDefault().post(new MessageEvent("plan_add", myPlanDto.getPlanid()));
            setResult(4);
            submitEnabled = true;
            finish();
        } else {
            // froms stays 0 for a plan without an id; otherwise it is 2 or 1 by gid, as in the
            // local path.
            int froms = 0;
            if (!TextUtils.isEmpty(myPlan.getPlanid())) {
                froms = (myPlan.getGid() == 0 ? 2 : 1);
            }
            myPlan.setFroms(froms);
            // The stored user info JSON supplies the icon and nickname sent with the plan, and the
            // plan body is sent as JSON.
            UserDto user = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
            UserHttpHelper.getInstace(PlanOverSetActivity.this).addPlan(PersonPre.getUserID(), PersonPre.getUserToken(),
                    LanguageUtil.getNowIso(PersonPre.getSystemLanguage()), froms, myPlan.getPlanid(), PersonPre.getUserID(), user.getIcon(),
                    user.getNickName(), myPlan.getName(), myPlan.getCover(), myPlan.getIntro(), myPlan.getDays(),
                    gson.toJson(myPlan.getBody()), startTime, shareMode, new BaseHttpCallBack<CommonStringResponse>(CommonStringResponse.class, PlanOverSetActivity.this) {

                        @Override
                        public void onResultSuccess(Object o, CommonStringResponse response) {
                            // The returned data is posted as the plan id; submitEnabled is left
                            // false because the activity finishes.
                            EventBus.getDefault().post(new MessageEvent("plan_add", response.getData()));
                            setResult(4);
                            finish();
                        }

                        @Override
                        public void onResultFail(Object o, CommonStringResponse response) {
                            // Both failure paths keep the base handling and re-enable the complete
                            // button so the user can retry.
                            super.onResultFail(o, response);
                            submitEnabled = true;
                        }

                        @Override
                        public void onError(Throwable arg0, boolean arg1) {
                            super.onError(arg0, arg1);
                            submitEnabled = true;
                        }
                    });
        }
    }

    public List<String> getDateOptions() {
        return dateOptions;
    }

    /**
     * Month is 1-based. For February, a year divisible by 100 is leap only if it is also divisible
     * by 400; any other year divisible by 4 is leap. Month values outside 1 to 12 give 30.
     */
    public final int daysInMonth(int y, int m) {
        switch (m) {
            case 1:
                return 31;
            case 2:
                if (y % 100 == 0) {
                    return (y % 400 == 0) ? 29 : 28;
                }
                return (y % 4 == 0) ? 29 : 28;
            case 3:
                return 31;
            case 4:
                return 30;
            case 5:
                return 31;
            case 6:
                return 30;
            case 7:
                return 31;
            case 8:
                return 31;
            case 9:
                return 30;
            case 10:
                return 31;
            case 11:
                return 30;
            case 12:
                return 31;
            default:
                return 30;
        }
    }

    public Calendar getCalendar() {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        return calendar;
    }

    public String getSelectedDate() {
        return selectedDate;
    }

    /**
     * Must run after dateOptions is created, since it appends rather than replacing. Starting on
     * the last day of a 30-day month, the next entry is day 1 of the following month; after day 31
     * of month 12, it moves to day 1 of month 1 in the next year.
     */
    public final void fillDateList() {
        int cy = getCalendar().get(Calendar.YEAR);
        int cm = getCalendar().get(Calendar.MONTH) + 1;
        int cd = getCalendar().get(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < 30; i++) {
            dateOptions.add(cy + "_" + cm + "_" + cd);
            //添加当前日期到30天
            if (cd < daysInMonth(cy, cm)) {
                cd++;
            } else if (cm == 12) {
                cy++;
                cm = 1;
                cd = 1;
            } else {
                cm++;
                cd = 1;
            }
        }
    }

    public void setSelectedDate(String selectedDate) {
        this.selectedDate = selectedDate;
        // Only keys found in the list change the label: index 0 reads as today, and any other
        // index n is passed to after_of_day, so the fifth entry gives n = 4.
        if (dateOptions.contains(selectedDate)) {
            int index = dateOptions.indexOf(selectedDate);
            if (index == 0) {
                planStartTime.setText(String.format("%s: %s", getString(R.string.plan_start_time), getString(R.string.today)));
            } else {
                planStartTime.setText(String.format("%s: %s", getString(R.string.plan_start_time), getString(R.string.after_of_day, index)));
            }
        }
        // Every PlanDatePageFragment held by the manager is refreshed, whether or not the key was
        // in the list, so both month pages can show the new selection.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof PlanDatePageFragment) {
                ((PlanDatePageFragment) fragment).refreshDates();
            }
        }
    }

    public final void updateShareView() {
        if (shareMode == 0) {
            shareToTick.setVisibility(View.VISIBLE);
            notShareToTick.setVisibility(View.GONE);
        } else {
            shareToTick.setVisibility(View.GONE);
            notShareToTick.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initWidget(Bundle bundle) {
        super.initWidget(bundle);
        shareToTick.setVisibility(View.VISIBLE);
        gson = new Gson();
        // The plan's own opens value becomes the initial share mode.
        String sp = getIntent().getStringExtra(planDataExtraKey);
        if (!TextUtils.isEmpty(sp)) {
            myPlan = gson.fromJson(sp, MyPlanDto.class);
            shareMode = myPlan.getOpens();
        } else myPlan = new MyPlanDto();

        //公开还是私密保存
        int sp2 = getIntent().getIntExtra(shareToExtraKey, -1);
        // A share mode extra of anything other than -1 overrides the plan's own value.
        if (sp2 != -1) {
            shareMode = sp2;
        }

        // The list must exist before fillDateList appends to it.
        dateOptions = new ArrayList<>();

        fillDateList();

        updateShareView();

        dateText.setText(getString(R.string.num_of_date, getCalendar().get(Calendar.YEAR),
                getCalendar().get(Calendar.MONTH) + 1));
        // Defaults to today, matching index 0 of dateOptions, which is why the label below starts
        // as today.
        selectedDate = getCalendar().get(Calendar.YEAR) + "_" + (getCalendar().get(Calendar.MONTH) + 1) + "_" + getCalendar().get(Calendar.DAY_OF_MONTH);
        planStartTime.setText(String.format("%s: %s", getString(R.string.plan_start_time), getString(R.string.today)));

        planSaveDao = new PlanSaveDao();
        pagerAdapter = new PagerAdapter(getSupportFragmentManager());
        datePager.setAdapter(pagerAdapter);
        datePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                if (i == 0) {
                    dateText.setText(getString(R.string.num_of_date, getCalendar().get(Calendar.YEAR),
                            getCalendar().get(Calendar.MONTH) + 1));
                } else {
                    // Page 1 shows the month after today's; from December the header wraps to
                    // month 1 of the next year.
                    if (getCalendar().get(Calendar.MONTH) == Calendar.DECEMBER) {
                        dateText.setText(getString(R.string.num_of_date, getCalendar().get(Calendar.YEAR) + 1,
                                1));
                    } else {
                        dateText.setText(getString(R.string.num_of_date, getCalendar().get(Calendar.YEAR),
                                getCalendar().get(Calendar.MONTH) + 2));
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // A plan with an id and gid 0 is forced private and its sharing choice is hidden; this
        // runs last, so it overrides both the plan value and the intent extra.
        if (!TextUtils.isEmpty(myPlan.getPlanid())) {
            if (myPlan.getGid() == 0) {
                shareToSquareContainer.setVisibility(View.GONE);
                shareMode = 1;
                updateShareView();
            }
        }
    }

    public PagerAdapter pagerAdapter;

    public static String planDataExtraKey = "extraPlanData";
    public static String shareToExtraKey = "ExtraShareTo";

    /**
     * Both launchers use request code 1057 and pass the plan as a JSON string that initWidget
     * parses.
     */
    public static void start(Activity activity, String planData) {
        Intent intent = new Intent(activity, PlanOverSetActivity.class);
        intent.putExtra(planDataExtraKey, planData);
        activity.startActivityForResult(intent, 1057);
    }

    public static void startWithShareTo(Activity activity, String planData, int shareTo) {
        Intent intent = new Intent(activity, PlanOverSetActivity.class);
        intent.putExtra(planDataExtraKey, planData);
        intent.putExtra(shareToExtraKey, shareTo);
        activity.startActivityForResult(intent, 1057);
    }

    public class PagerAdapter extends FragmentPagerAdapter {
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Each page gets a new PlanDatePageFragment whose argument under this key is the page
         * index, 0 or 1.
         */
        @Override
        public Fragment getItem(int i) {
            PlanDatePageFragment fragment = new PlanDatePageFragment();
            Bundle planYearMonth = new Bundle();
            planYearMonth.putInt("BIBLE_VIPplan_set_year", i);
            fragment.setArguments(planYearMonth);
            return fragment;
        }

        @Override
        public int getCount() {
            // Two pages: today's month and the one after it, matching the two arrows and the
            // header logic.
            return 2;
        }
    }
}
