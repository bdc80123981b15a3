/*
 * Collects the settings for a new study theme: a name, a start and end day, and optionally a
 * reading plan picked on another screen, for the group id found in dataM. Dates are kept as day
 * numbers in start and end. refreshDisplay turns them into yyyy-MM-dd text and derives dayNum from
 * them as an inclusive count. A chosen plan is converted into PlanSetBodyDto entries, fixes the
 * range length to the plan's day count and locks the end field. The next step hands its values to
 * NewBibleStudyThemeSetActivity through the shared dataM store, and closes this screen once that
 * screen returns RESULT_OK.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.dialog.DateCalendarChooseAnywayDialog;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.httplib.dto.MyPlanBodyDto;
import com.calmenia.httplib.dto.PlanAddDto;
import com.calmenia.httplib.dto.PlanItemDto;
import com.calmenia.httplib.dto.PlanSetBodyDto;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_new_bible_study_themes)
public class NewBibleStudyThemeSActivity extends BaseBibleActivity {
    /**
     * Request codes that onActivityResult tells apart: CHOOSE_PLAN for the result that carries a
     * plan, CREATE for the result of the next setup screen.
     */
    private final int CHOOSE_PLAN = 1030;
    private final int CREATE = 2037;

    @ViewInject(R.id.input_theme_name)
    public EditText input_theme_name;
    @ViewInject(R.id.start_time)
    public TextView start_time;
    @ViewInject(R.id.end_time)
    public TextView end_time;
    @ViewInject(R.id.all_chapter_num)
    public TextView odayNum;

    /**
     * Inclusive number of days from start to end; next_step refuses to go on while it is zero or
     * below.
     */
    public int dayNum;
    /**
     * Start and end are day numbers in the unit used by Tools.getNoeEpochDayToTime; 0 means no day
     * chosen yet.
     */
    public long start = 0;
    public long end = 0;
    /**
     * Number of days in the chosen plan, one per entry of the plan list.
     */
    public int planNum;
    public long groupId;
    /**
     * Non-null only after a plan was chosen; from then on every new range is forced to planNum
     * days.
     */
    public List<PlanSetBodyDto> getList;

    @Event({R.id.activity_back, R.id.layout_plan, R.id.start_time, R.id.end_time, R.id.next_step})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_plan:
                PlanToGroupActivity.start(this);
                break;
            case R.id.activity_back:
                finish();
                break;
            case R.id.end_time:
                timeChoose(end_time);
                Tools.getCloseAndKeyborad(this);

                break;
            case R.id.start_time:
                timeChoose(start_time);
                Tools.getCloseAndKeyborad(this);
                break;
            case R.id.next_step:

                String name = input_theme_name.getText().toString();
                // The count only becomes positive after a range is picked or a plan is loaded,
                // since refreshDisplay sets it only when end is above 0.
                if (dayNum <= 0) {
                    showTipsText(getString(R.string.plan_day_can_not_empty));
                    return;
                }
                String startTime = start_time.getText().toString();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date date = null;
                try {
                    date = sdf.parse(startTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The parsed start is converted from milliseconds to a day number with
                // Tools.getTimeNoeEpochDay before it is handed on.
                long first_day = Tools.getTimeNoeEpochDay(date.getTime());

                // Values travel to the next screen through the shared dataM store, not the Intent;
                // the plan list is only put when a plan was chosen.
                dataM.putData("dayNum", dayNum);
                dataM.putData("first_day", first_day);
                dataM.putData("Name", name);
                dataM.putData("gid", groupId);
                if (getList != null) {
                    dataM.putData("ListPlanSetBodyDto", getList);
                }
                Intent intent = new Intent(mContext, NewBibleStudyThemeSetActivity.class);
                // Started for CREATE so that a successful result can close this screen too.
                startActivityForResult(intent, CREATE);
                break;
        }
    }

    /**
     * Shared by timeChoose and refreshDisplay; its pattern matches the one next_step parses the
     * start text with.
     */
    public SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");


    /**
     * 选择起止日期
     */
    public final void timeChoose(TextView textView) {
        // Opens the same range dialog whichever field was tapped; the tapped field only decides
        // the first date shown: today for the start field, the current start text (or today when
        // it is empty) for the end field.
        Date currentDate = Calendar.getInstance().getTime();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        /* 设置起始日期 */
        if (textView.getId() == start_time.getId()) {
            calendar.setTime(new Date());
        } else {
            String st = start_time.getText().toString();
            if (TextUtils.isEmpty(st)) {
                calendar.setTime(new Date());
            } else {
                try {
                    // If the start text cannot be parsed, the calendar keeps today's date.
                    calendar.setTime(sdf.parse(st));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        DateCalendarChooseAnywayDialog calenderDialog = new DateCalendarChooseAnywayDialog(this);
        calenderDialog.setInitialDate(calendar.getTime());
        calenderDialog.setOnTimeClickListener(new DateCalendarChooseAnywayDialog.OnTimeClickListener() {
            @Override
            public void onRangeSelected(long startDate, long endDate) {

                // Both values come back as day numbers; with a 30-day plan and startDate 19000,
                // end becomes 19029 and refreshDisplay shows 30 days.
                start = startDate;
                // With a plan chosen, the end stays tied to the plan length.
                end = getList != null ? startDate + planNum - 1 : endDate;
                updateDates(NewBibleStudyThemeSActivity.this);

            }
        });
        calenderDialog.show();

    }

    /**
     * Static entry used from the dialog listener; it only forwards to refreshDisplay.
     */
    public static void updateDates(NewBibleStudyThemeSActivity tvDate) {
        tvDate.refreshDisplay();
    }

    /**
     * Rebuilds the date texts from start and end and sets dayNum to end minus start plus one, so
     * start 100 and end 106 give 7 days; while end is 0, the end text and dayNum keep their old
     * values.
     */
    public final void refreshDisplay() {
        String st = sdf.format(Tools.getNoeEpochDayToTime(start));
        start_time.setText(st);
        if (end > 0) {
            String et = sdf.format(Tools.getNoeEpochDayToTime(end));
            end_time.setText(et);
            dayNum = (int) (end - start) + 1;
        }
        odayNum.setText(getString(R.string.total_num_day, dayNum));

    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        try {
            // A missing gid makes the unboxing of the null Long throw, which is caught, so groupId
            // keeps its previous value.
            groupId = (Long) dataM.getData("gid");
        } catch (Exception e) {
            e.printStackTrace();
        }
        start_time.setHintTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
        end_time.setHintTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
        // Today's day number times the milliseconds in a day, so day 1 gives 86,400,000 ms;
        // next_step later parses this text as yyyy-MM-dd.
        String time = DateStampUtils.formatUnixTime2(Tools.getNoeEpochDay() * 1000L * 3600L * 24L);


        start_time.setText(time);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Once the setup screen succeeds, the OK result is passed up and this screen closes as
        // well.
        if (requestCode == CREATE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
        if (requestCode == CHOOSE_PLAN && resultCode == RESULT_OK) {

            // The plan screen leaves its data in dataM: a JSON array of plan days under bodyText
            // and a name under name.
            String dataTxt = (String) dataM.getData("bodyText");

            String name = (String) dataM.getData("name");

            Gson gson = new Gson();
            List<MyPlanBodyDto> list = gson.fromJson(dataTxt, new TypeToken<List<MyPlanBodyDto>>() {
            }.getType());

            List<PlanSetBodyDto> planSetBodyDtos = new ArrayList<>();
            // Each plan day becomes a PlanSetBodyDto with the same day and intro, and each of its
            // reading items is copied field by field into a PlanAddDto.
            for (MyPlanBodyDto dto : list) {
                PlanSetBodyDto bodyDto = new PlanSetBodyDto();
                bodyDto.setDay(dto.getDay());

                bodyDto.setIntro(dto.getIntro());
                List<PlanItemDto> items = dto.getItems();
                List<PlanAddDto> dtoList = new ArrayList<>();
                for (PlanItemDto item : items) {
                    PlanAddDto addDto = new PlanAddDto();
                    addDto.setStartB(item.getFb());
                    addDto.setStartC(item.getFc());

                    // A verse of 0 or less is stored as 0 with hasVerse false.
                    if (item.getFv() > 0) {
                        addDto.setStartVerse(item.getFv());
                        addDto.setHasVerse(true);
                    } else {
                        addDto.setStartVerse(0);
                        addDto.setHasVerse(false);
                    }

                    addDto.setEndB(item.getTb());
                    addDto.setEndC(item.getTc());

                    if (item.getTv() > 0) {
                        addDto.setHasVerse(true);
                        addDto.setEndVerse(item.getTv());
                    } else {
                        addDto.setEndVerse(0);
                        addDto.setHasVerse(false);
                    }

                    dtoList.add(addDto);
                }
                bodyDto.setDtoList(dtoList);
                planSetBodyDtos.add(bodyDto);
            }
            getList = planSetBodyDtos;
            input_theme_name.setText(name);
            // With a plan, the end field is disabled and grayed, because the end follows from the
            // start and the plan length.
            end_time.setEnabled(false);
            Tools.initGrayColor(this, end_time);
            planNum = list.size();
            // The plan starts today by default; a 7-day plan gives end = start + 6.
            start = Tools.getNoeEpochDay();
            end = start + planNum - 1;

            refreshDisplay();

        }
    }


    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // gid is put back into dataM before initWidget runs, because initWidget reads it from
        // there.
        groupId = (Long) savedInstanceState.getSerializable("gid");
        dataM.putData("gid", groupId);
        initWidget(savedInstanceState);

        // initWidget resets the start text to today, so the saved texts are applied after it.
        String name = (String) savedInstanceState.getSerializable("name");
        String startTime = (String) savedInstanceState.getSerializable("startTime");
        String endTime = (String) savedInstanceState.getSerializable("endTime");
        input_theme_name.setText(name);
        start_time.setText(startTime);
        end_time.setText(endTime);
        start = savedInstanceState.getLong("start", 0);
        end = savedInstanceState.getLong("end", 0);
        dayNum = savedInstanceState.getInt("dayNum", 0);
        // When a start day was saved, the texts and day count are rebuilt from the day numbers.
        if (start > 0) {
            refreshDisplay();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The group id, the visible text and the date range are saved, under the keys read back in
        // onRestoreInstanceState.
        outState.putSerializable("gid", groupId);
        String name = input_theme_name.getText().toString();
        String startTime = start_time.getText().toString();
        String endTime = end_time.getText().toString();
        outState.putSerializable("name", name);
        outState.putSerializable("startTime", startTime);
        outState.putSerializable("endTime", endTime);
        outState.putLong("start", start);
        outState.putLong("end", end);
        outState.putInt("dayNum", dayNum);

    }
}
