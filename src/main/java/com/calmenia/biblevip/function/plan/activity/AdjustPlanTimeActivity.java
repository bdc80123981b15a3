/*
 * Lets the user move a reading plan to a different day and saves that change to the server. The
 * plan arrives as a Serializable extra. initWidget works out the plan day reached so far from the
 * start time and puts the seek bar on it, with progress equal to day minus one. Moving the bar
 * shows that day's passages and shows the complete button only when the chosen day differs from
 * the current one. resetPlanTime rewrites the day records and start time and, on success, clears
 * stored per-day reading state and returns the changed plan with RESULT_OK.
 */
package com.calmenia.biblevip.function.plan.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.DayDto;
import com.calmenia.httplib.dto.MyPlanDto;
import com.calmenia.httplib.dto.PlanItemDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@SuppressLint("NonConstantResourceId")
@ContentView(R.layout.activity_adjust_plan_time)
public class AdjustPlanTimeActivity extends BaseBibleActivity {

    public MyPlanDto plan;
    public Gson gson;

    public List<String> bookNames;
    public BibleReadDao bibleReadDao;

    /**
     * Both step buttons keep progress within 0..max; each setProgress call also runs the seek bar
     * listener, which refreshes the preview.
     */
    @Event({R.id.minus_day, R.id.plus_day, R.id.complete_button, R.id.activity_back})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.minus_day:
                if (daySeekBar.getProgress() > 0) {
                    daySeekBar.setProgress(daySeekBar.getProgress() - 1);
                }
                break;
            case R.id.plus_day:
                if (daySeekBar.getProgress() < daySeekBar.getMax()) {
                    daySeekBar.setProgress(daySeekBar.getProgress() + 1);
                }
                break;
            case R.id.complete_button:
                resetPlanTime();
                break;
            case R.id.activity_back:
                finish();
                break;
        }
    }

    public static String extraPlanKey = "extraPlan";
    /**
     * The caller gets the updated plan in onActivityResult for request code 1059, under the extra
     * "BIBLE_VIPplan_change_data".
     */
    public static void launch(Activity activity, MyPlanDto plan) {
        Intent intent = new Intent(activity, AdjustPlanTimeActivity.class);
        intent.putExtra(extraPlanKey, plan);
        activity.startActivityForResult(intent, 1059);
    }

    /**
     * The 1-based plan day when the screen opened, capped at the plan's length.
     */
    public int currentDay;

    public final void resetPlanTime() {
        Map<String, DayDto> newRecords = new HashMap<>();
        // The chosen day is progress + 1. If it is earlier than currentDay, only records whose key
        // number is at most progress are kept. For example, with currentDay 5 and progress 2 (day
        // 3), d1 and d2 stay. Every key must be "d" followed by an integer, or parseInt throws.
        if (daySeekBar.getProgress() < currentDay - 1) {
            for (String key : plan.getRecords().keySet()) {
                if (Integer.parseInt(key.replace("d","")) <= daySeekBar.getProgress()) {
                    newRecords.put(key, plan.getRecords().get(key));
                }
            }
        } else {
            // When moving forward, days currentDay through progress get fresh records and
            // overwrite any old ones. For example, with currentDay 3 and progress 5, d3, d4 and d5
            // are set to DayDto(0, now).
            newRecords.putAll(plan.getRecords());
            for (int i = currentDay; i <= daySeekBar.getProgress(); i++) {
                newRecords.put("d" + i, new DayDto(0, System.currentTimeMillis()));
            }
        }
        Calendar currentDate = Calendar.getInstance();
        currentDate.setTimeInMillis(System.currentTimeMillis());
        // This local Calendar hides the currentDay field for the rest of the method and holds the
        // start of today in the default time zone.
        Calendar currentDay = Calendar.getInstance();
        currentDay.set(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

        // Move the start back so that today becomes the selected day
        long newStartTime = currentDay.getTimeInMillis() - (daySeekBar.getProgress() * 86400000L);
        // The in-memory plan is changed before the request is sent. For example, progress 4 sets
        // the start to today's midnight minus 4 days, so today counts as day 5.
        plan.setRecords(newRecords);
        plan.setStartTime(newStartTime);
        // The records go to the server as a JSON object keyed by the "dN" strings.
        String records = gson.toJson(newRecords);
        UserHttpHelper.getInstace(AdjustPlanTimeActivity.this).resetPlan(PersonPre.getUserID(), PersonPre.getUserToken(), plan.getPlanid(), records, newStartTime, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onResultSuccess(Object enclosing, CommonResponse response) {
                super.onResultSuccess(enclosing, response);
                // Stored reading marks and positions are keyed planid_day and are removed for
                // every day from 1 to getDays(), because the day numbering has moved.
                for (int i = 1; i <= plan.getDays(); i++) {
                    PersonPre.removeReadDy(plan.getPlanid() + "_" + i);
                    PersonPre.removePlanReadPosition(plan.getPlanid() + "_" + i);
                }
                Intent data = new Intent();
                data.putExtra("BIBLE_VIPplan_change_data", plan);
                AdjustPlanTimeActivity.this.setResult(Activity.RESULT_OK, data);
                AdjustPlanTimeActivity.this.finish();
            }
        });
    }

    @ViewInject(R.id.start_day_show)
    public TextView startDayText;

    @ViewInject(R.id.day_change)
    public SeekBar daySeekBar;

    @ViewInject(R.id.date_plan)
    public TextView datePlanView;

    @ViewInject(R.id.complete_button)
    public TextView completeButton;

    /**
     * Builds a reference such as "Name 2:3-7". Book numbers are 1-based indexes into bookNames,
     * and a zero verse is left out. If getTb and getTc are both 0, only the start reference is
     * written. With the same book and chapter, only the end verse is appended. With the same book,
     * the end chapter is appended, with its verse if there is one. With a different book, the full
     * end reference is appended.
     */
    public final String formatPlanItem(PlanItemDto planItemDto) {
        String text = "";
        if (planItemDto.getTb() == 0 && planItemDto.getTc() == 0) {
            text = bookNames.get(planItemDto.getFb() - 1) + " " + String.valueOf(planItemDto.getFc());
            if (planItemDto.getFv() > 0) {
                text += ":" + String.valueOf(planItemDto.getFv());
            }
        } else {
            text = bookNames.get(planItemDto.getFb() - 1) + " " + String.valueOf(planItemDto.getFc());
            if (planItemDto.getFv() > 0) {
                text += ":" + String.valueOf(planItemDto.getFv());
            }
            if (planItemDto.getFb() == planItemDto.getTb()) {
                if (planItemDto.getFc() == planItemDto.getTc()) {
                    if (planItemDto.getTv() > 0) {
                        text += "-";
                        text += String.valueOf(planItemDto.getTv());
                    }
                } else {
                    text += "-";
                    text += String.valueOf(planItemDto.getTc());
                    if (planItemDto.getTv() > 0) {
                        text += ":" + String.valueOf(planItemDto.getTv());
                    }
                }
            } else {
                text += "-";
                text += bookNames.get(planItemDto.getTb() - 1) + " " + String.valueOf(planItemDto.getTc());
                if (planItemDto.getTv() > 0) {
                    text += ":" + String.valueOf(planItemDto.getTv());
                }
            }
        }
        return text;
    }

    /**
     * day is 1-based while getBody() is indexed from 0. Each passage ends with a newline,
     * including the last one.
     */
    public final String formatDayItems(int day) {
        String text = "";
        for (PlanItemDto planItemDto : plan.getBody().get(day - 1).getItems()) {
            text += formatPlanItem(planItemDto) + "\n";
        }
        return text;
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);

        gson = new Gson();
        bibleReadDao = new BibleReadDao();
        // Without a plan extra there is nothing to adjust, so the screen closes at once.
        plan = (MyPlanDto) getIntent().getSerializableExtra(extraPlanKey);
        if (plan == null) {
            finish();
            return;
        }
        Drawable dra = ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.seekbar_under_dark : UIUtils.getResId(this, "seekbar_under_" + PersonPre.getStyleColor()));
        // The old drawable's bounds are copied to the new one so it draws in the same area.
        Rect rect = daySeekBar.getProgressDrawable().getBounds();
        daySeekBar.setProgressDrawable(dra);
        daySeekBar.getProgressDrawable().setBounds(rect);
        completeButton.setVisibility(View.GONE);
        bookNames = bibleReadDao.getAllBookName(PersonPre.getReadingBibleId());

        // A max of getDays() - 1 maps progress 0..max onto days 1..getDays().
        daySeekBar.setMax(plan.getDays() - 1);
        // This is the number of elapsed days, rounded up. For example, a start 1.5 days ago gives
        // day 2.
        currentDay = (int) Math.ceil((float)(System.currentTimeMillis() - plan.getStartTime()) / 86400000.0f);
        if (currentDay > plan.getDays()) currentDay = plan.getDays();
        daySeekBar.setProgress(currentDay - 1);   
        startDayText.setText(getString(R.string.from_what_day_begin, currentDay));
        datePlanView.setText(formatDayItems(currentDay));
        daySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // progress + 1 is the 1-based day shown. The button appears only when it differs
                // from currentDay, so the unchanged day cannot be submitted.
                startDayText.setText(getString(R.string.from_what_day_begin, progress + 1));
                datePlanView.setText(formatDayItems(progress + 1));
                if ((progress + 1) != currentDay) {
                    completeButton.setVisibility(View.VISIBLE);
                } else {
                    completeButton.setVisibility(View.GONE);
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

}
