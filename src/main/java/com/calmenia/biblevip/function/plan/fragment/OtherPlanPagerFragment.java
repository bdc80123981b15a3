/*
 * Shows one page of another user's reading plan: page zero presents the plan's overall
 * introduction, and each later page shows one day of the plan. initWidget reads the "dayNum"
 * argument, pulls the plan from the hosting OtherPlanActivity, and fills the intro block, a
 * calendar date and the day's item list through a PlanDataAdapter. Day n maps to entry n - 1 of
 * the plan body, and its date is today shifted forward by n - 1 days, labelled with
 * getWeekdayName.
 */
package com.calmenia.biblevip.function.plan.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.function.plan.activity.OtherPlanActivity;
import com.calmenia.biblevip.function.plan.adapter.PlanDataAdapter;

import java.util.Calendar;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_other_plan_pager)
public class OtherPlanPagerFragment extends BaseFragment {
    public PlanDataAdapter adapter;
    @ViewInject(R.id.day_show)
    public TextView dayShow;
    @ViewInject(R.id.what_day)
    public TextView whatDay;
    @ViewInject(R.id.date_plan_list)
    public ListView planList;
    @ViewInject(R.id.intro_show_container)
    public LinearLayout introContainer;
    @ViewInject(R.id.date_word_show)
    public LinearLayout dateWordContainer;
    @ViewInject(R.id.plan_intro)
    public TextView planIntro;
    @ViewInject(R.id.intro_text)
    public TextView introText;
    public int dayNum = 0;
    public OtherPlanActivity activity;

    @Override
    public void initWidget(View view) {
        super.initWidget(view);
        // The cast assumes the host is an OtherPlanActivity; the plan is read from it on both
        // branches below.
        activity = (OtherPlanActivity) getHostActivity();
        adapter = new PlanDataAdapter(getContext(),true);
        planList.setAdapter(adapter);
        if (getArguments() != null) {
            // Missing arguments leave dayNum at 0, which selects the intro page.
            dayNum = getArguments().getInt("dayNum", 0);
        }
        if (dayNum == 0) {
            dateWordContainer.setVisibility(View.GONE);
            introContainer.setVisibility(View.VISIBLE);
            if (activity.getPlan() != null) {
                planIntro.setText(activity.getPlan().getIntro());
            }
            introText.setText(getString(R.string.plan_intro));
        } else {
            dateWordContainer.setVisibility(View.VISIBLE);
            introText.setText(getString(R.string.introduce));
            whatDay.setText(String.format("%s:", getString(R.string.num_of_day, dayNum)));
            // Day pages index the plan body from zero, so dayNum 1 reads entry 0; the intro block
            // is hidden when the plan is absent or that day has no intro text.
            if (activity.getPlan() == null || TextUtils.isEmpty(activity.getPlan().getBody().get(dayNum - 1).getIntro())) {
                introContainer.setVisibility(View.GONE);
            } else {
                introContainer.setVisibility(View.VISIBLE);
                planIntro.setText(activity.getPlan().getBody().get(dayNum - 1).getIntro());
            }
            Calendar calendar = Calendar.getInstance();
            // Shifts the current time by whole days: dayNum 1 shows today and dayNum 3 shows two
            // days later; the 24L makes the product long so large day counts do not overflow int.
            calendar.setTimeInMillis(System.currentTimeMillis() + (dayNum - 1) * 24L * 60 * 60 * 1000);
            // Calendar months are zero-based, hence the + 1; the text reads year/month/day
            // followed by the weekday name.
            dayShow.setText(String.format("%s/%s/%s %s", String.valueOf(calendar.get(Calendar.YEAR)), String.valueOf(calendar.get(Calendar.MONTH) + 1), String.valueOf(calendar.get(Calendar.DATE)), getWeekdayName(calendar.get(Calendar.DAY_OF_WEEK))));
            // Without a plan the date header is still shown but the list stays empty.
            if (activity.getPlan() == null) {
                return;
            }
            adapter.setList(activity.getPlan().getBody().get(dayNum - 1).getItems());
        }
    }

    /**
     * Maps Calendar.DAY_OF_WEEK values, where 1 is Sunday and 7 is Saturday, to localized names;
     * any other value yields an empty string.
     */
    public final String getWeekdayName(int dayOfWeek) {
        String weekdayName = "";
        switch (dayOfWeek) {
            case 1:
                weekdayName += getString(R.string.sunday);
                break;
            case 2:
                weekdayName += getString(R.string.monday);
                break;
            case 3:
                weekdayName += getString(R.string.tuesday);
                break;
            case 4:
                weekdayName += getString(R.string.wednesday);
                break;
            case 5:
                weekdayName += getString(R.string.thursday);
                break;
            case 6:
                weekdayName += getString(R.string.friday);
                break;
            case 7:
                weekdayName += getString(R.string.saturday);
                break;
        }
        return weekdayName;
    }
}
