/*
 * Edits the day count of an existing plan before it goes on to the plan setup screen. The incoming
 * plan is deep-copied so the untouched copy stays the source of the body and the old day count.
 * The user picks days from five presets or by typing, with typed values capped at 365, and
 * updateDaySelected keeps the preset highlighting matched to days. Next step trims the original
 * body list when the plan gets shorter, writes days and body into the working plan, clears its
 * body text and sends it as JSON. A result code 4 is passed back to the caller and the screen
 * closes.
 */
package com.calmenia.biblevip.function.plan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.SoftKeyBroadManager;
import com.calmenia.httplib.dto.MyPlanDto;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_new_plan)
public class ResetPlanAllActivity extends BaseBibleActivity  {

    @ViewInject(R.id.new_plan_title)
    public TextView titleView;
    @ViewInject(R.id.all_back)
    public LinearLayout backContainer;
    @ViewInject(R.id.show_more)
    public TextView showMoreView;
    @ViewInject(R.id.next_step)
    public TextView nextStepView;
    @ViewInject(R.id.plan_name)
    public TextView planNameView;
    @ViewInject(R.id.input_plan_name)
    public EditText planNameInput;

    @ViewInject(R.id.seven_day)
    public TextView sevenDayView;
    @ViewInject(R.id.to_day)
    public TextView toDayView;
    @ViewInject(R.id.thirty_day)
    public TextView thirtyDayView;
    @ViewInject(R.id.he_day)
    public TextView heDayView;
    @ViewInject(R.id.one_year)
    public TextView oneYearView;
    @ViewInject(R.id.plan_day_input)
    public EditText planDayInput;

    /**
     * planDto is the working copy that is changed and sent on; originalPlan is never changed after
     * the copy.
     */
    public MyPlanDto planDto;
    public MyPlanDto originalPlan;
    public Gson gson;
    /**
     * Currently chosen day count; it is 0 while the input is empty.
     */
    public int days;

    public static String myPlanExtra = "extraMyPlan";

    /**
     * Launched for result with request code 1079, so the caller can receive the code 4 forwarded
     * below.
     */
    public static void start(Activity context, MyPlanDto myPlanDto){
        Intent intent = new Intent(context, ResetPlanAllActivity.class);
        intent.putExtra(myPlanExtra,myPlanDto);
        context.startActivityForResult(intent,1079);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards code 4 to this screen's caller before closing; any other result leaves the
        // screen open.
        if(resultCode == 4 ){
            setResult(4);
            finish();
        }
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);

       gson = new Gson();
       planDto = (MyPlanDto) getIntent().getSerializableExtra(myPlanExtra);
       // The Gson round trip builds a separate object, so edits to planDto do not reach
       // originalPlan.
       originalPlan = gson.fromJson(gson.toJson(planDto), MyPlanDto.class);
       titleView.setText(R.string.edit_plan);
       // Reuses the new-plan layout, hiding the parts that do not apply when only the day count is
       // edited.
       showMoreView.setVisibility(View.GONE); //去掉 显示更多
       planNameView.setVisibility(View.GONE); //去掉计划名称
       planNameInput.setVisibility(View.GONE); //去掉计划名称

       // Preset labels are the number followed by the localized word for day.
       sevenDayView.setText(String.format("%s%s","7",getString(R.string.day)));
       toDayView.setText(String.format("%s%s","21",getString(R.string.day)));
       thirtyDayView.setText(String.format("%s%s","30",getString(R.string.day)));
       heDayView.setText(String.format("%s%s","180",getString(R.string.day)));
       oneYearView.setText(String.format("%s%s","365",getString(R.string.day)));
       days = planDto.getDays();
       planDayInput.setText(String.valueOf(days));
       updateDaySelected();

        planDayInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty field sets days to 0 and clears every preset; next step ignores an
                // empty field.
                if(TextUtils.isEmpty(editable)){
                    days = 0;
                    updateDaySelected();
                    return;
                }
                // Values above 365 are replaced with "365". That rewrite runs this watcher again,
                // which sets days to 365, so this pass returns. For example, typing 400 ends with
                // days at 365.
                if(Integer.parseInt(editable.toString())>365){
                    planDayInput.setText("365");
                    return;
                }
                days = Integer.parseInt(editable.toString());
                updateDaySelected();
            }
        });

        // When the keyboard opens or closes, the next-step button is laid out again.
        new SoftKeyBroadManager(backContainer)
                .addSoftKeyboardStateListener(new SoftKeyBroadManager.SoftKeyboardStateListener() {
                    @Override
                    public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                        //键盘打开
                        Log.e("com.biblevip.tag", "onSoftKeyboardOpened: "+keyboardHeightInPx );
                        nextStepView.requestLayout();
                    }
                    @Override
                    public void onSoftKeyboardClosed(int keyboardHeightInPx) {
                        //键盘关闭
                        nextStepView.requestLayout();
                    }
                });

    }




    @Event({R.id.activity_back,R.id.next_step,
            R.id.one_year,R.id.he_day,R.id.thirty_day,
            R.id.to_day,R.id.seven_day})
    private void onClick(View view) {
        // Presets set days, the text and the highlighting. Setting the text also runs the watcher,
        // which parses the same value again.
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.seven_day:
                days = 7;
                planDayInput.setText("7");
                updateDaySelected();
                break;
            case R.id.to_day:
                days = 21;
                planDayInput.setText("21");
                updateDaySelected();
                break;
            case R.id.thirty_day:
                days = 30;
                planDayInput.setText("30");
                updateDaySelected();
                break;
            case R.id.he_day:
                days = 180;
                planDayInput.setText("180");
                updateDaySelected();
                break;
            case R.id.one_year:
                days = 365;
                planDayInput.setText("365");
                updateDaySelected();
                break;
            case R.id.next_step:
                if(TextUtils.isEmpty(planDayInput.getText())){
                    return;
                }
                // The body is always copied from originalPlan, so a second next step starts again
                // from the full list.
                List bodyList = new ArrayList<>(originalPlan.getBody());//先将计划事件保存到内存中
                // Only a shorter plan is trimmed, keeping the first days entries capped at the
                // list size. Example: 30 entries and days 21 keep entries 0 to 20, while a longer
                // plan keeps all 30.
                if(days<originalPlan.getDays()){
                    bodyList = new ArrayList<>(bodyList.subList(0,Math.min(days,bodyList.size())));
                }
                Log.e("com.biblevip.tag", "onClick: "+gson.toJson(bodyList));
                planDto.setDays(days);
                planDto.setBody(bodyList);
                planDto.setBodyText("");
                // The edited plan is handed to the setup screen as a JSON string.
                PlanSetActivity.startEdit(this,gson.toJson(planDto));
                break;
            default:
        }
    }

    /**
     * Highlights the preset that equals days. A typed value such as 40, or 0, highlights none.
     */
    public final void updateDaySelected(){
        sevenDayView.setSelected(days == 7);
        toDayView.setSelected(days == 21);
        thirtyDayView.setSelected(days == 30);
        heDayView.setSelected(days == 180);
        oneYearView.setSelected(days == 365);
    }
}
