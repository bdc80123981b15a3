/*
 * Shows the end-of-prayer summary: a duration passed in as seconds, plus counts of distinct users
 * and of entries parsed from a JSON array of PrayContentDto. A bottom popup with hour and minute
 * wheels lets the user replace the duration. Ending the prayer returns 2027 without posting when
 * the record toggle is selected. Otherwise it posts the record through UserHttpHelper and returns
 * 2026. setupTimePicker must run before the time editor is tapped, because popup is created there;
 * initWidget calls it last.
 */
package com.calmenia.biblevip.exchange;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.itheima.wheelpicker.WheelPicker;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.view.PopupWindows;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.PrayContentDto;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_pray_end)
@SuppressLint("NonConstantResourceId")
public class PrayEndActivity extends BaseBibleActivity {

    public PopupWindows popup;

    @ViewInject(R.id.pray_time)
    public TextView timeText;

    @ViewInject(R.id.pray_num)
    public TextView numText;

    @ViewInject(R.id.record_pray)
    public LinearLayout recordView;

    /**
     * Duration in seconds; it is scaled by 1000 wherever it is formatted.
     */
    public long time;
    public String content;
    public List<PrayContentDto> prayContents = new ArrayList<>();
    public Gson gson;

    public WheelPicker startPicker;
    public WheelPicker endPicker;
    public TextView customText;

    /**
     * Request code 1070. The content must be a JSON array of PrayContentDto, and the time is in
     * seconds.
     */
    public static void launch(Activity activity, String content, long time){
        Intent intent = new Intent(activity, PrayEndActivity.class);
        intent.putExtra("extraPrayContent",content);
        intent.putExtra("extraPrayTime",time);
        activity.startActivityForResult(intent, 1070);
    }

    @Event({R.id.activity_back,R.id.edit_pray_time,R.id.end_pray,R.id.record_pray})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.record_pray:
                // Toggles the selected state, which end_pray reads to choose between finishing
                // directly and submitting.
                if(recordView.isSelected()){
                    recordView.setSelected(false);
                }else {
                    recordView.setSelected(true);
                }
                break;
            case R.id.edit_pray_time:
                popup.showAtLocation(v, Gravity.BOTTOM, 0,0);
                break;
            case R.id.end_pray:
                // Selected: return 2027 and post nothing. Unselected: post the record, which
                // finishes later with 2026.
                if(recordView.isSelected()){
                    setResult(2027);
                    finish();
                }else {
                    submitRecord();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Pads values below 10 with a leading zero, e.g. 7 gives "07" and 12 gives "12"; the wheels
     * show these strings.
     */
    public final String formatTwoDigits(int num){
        if(num < 10){
            return "0"+num;
        }else{
            return String.valueOf(num);
        }
    }

    public final void setupTimePicker() {
        popup = new PopupWindows(this);
        // Inflates the picker layout into the popup and applies the current skin to it.
        View timePickView = popup.initPopupWindow(R.layout.pop_read_change_time);
        SkinManager.getInstance().injectSkin(timePickView);

        List<String> startHour = new ArrayList<>();
        List<String> endMinute = new ArrayList<>();
        List<String> endSecond = new ArrayList<>();

        // Hour wheel entries run "00" to "23" and minute entries "00" to "59", so a wheel's
        // position equals its numeric value.
        for (int i = 0; i < 24; i++) {
            startHour.add(formatTwoDigits(i));
        }
        for (int i = 0; i < 60; i++) {
            endMinute.add(formatTwoDigits(i));
        }

        startPicker = timePickView.findViewById(R.id.start_time_choose);
        endPicker = timePickView.findViewById(R.id.end_time_choose);
        customText = timePickView.findViewById(R.id.custom_text);
        // Strips the given character from the custom-time label and appends the hour and minute
        // labels after it.
        String customLabel = getString(R.string.custom_time).replace("\uff1a","");
        customText.setText(String.format("%s,%s : %s",customLabel,getString(R.string.hour),getString(R.string.minute)));
        // Item colours follow the dark setting, so both wheels stay readable in either theme.
        startPicker.setItemTextColor(ContextCompat.getColor(this, PersonPre.getDark()?R.color.main_text_dark:R.color.main_text_light));
        startPicker.setSelectedItemTextColor(ContextCompat.getColor(this,PersonPre.getDark()?R.color.main_text_dark:R.color.main_text_light));
        endPicker.setItemTextColor(ContextCompat.getColor(this, PersonPre.getDark()?R.color.main_text_dark:R.color.main_text_light));
        endPicker.setSelectedItemTextColor(ContextCompat.getColor(this, PersonPre.getDark()? R.color.main_text_dark:R.color.main_text_light));
        startPicker.setData(startHour);
        endPicker.setData(endMinute);
        timePickView.findViewById(R.id.confirm_button).setSelected(true);

        timePickView.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        timePickView.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because positions equal values, hour 1 and minute 30 give 1*3600 + 30*60 = 5400
                // seconds. Seconds are always dropped here.
                time = startPicker.getCurrentItemPosition() * 3600 + endPicker.getCurrentItemPosition()*60;
                // Applies the same conversion as initWidget: milliseconds shifted back by the
                // default zone's raw offset. Unlike initWidget, the pattern here has no seconds
                // field.
                timeText.setText(DateStampUtils.formatUnixTime1(time * 1000 - TimeZone.getDefault().getRawOffset(),"HH\u5c0f\u65f6mm\u5206\u949f"));
                popup.dismiss();
            }
        });
    }

    public final void submitRecord() {
        // The user's nickname and icon come from the stored user-info JSON and are sent with the
        // record.
        UserDto userDto = gson.fromJson(PersonPre.getUserInfo(),UserDto.class);
        // The duration is narrowed to int seconds for the request.
        UserHttpHelper.getInstace(this)
                .postRecords(PersonPre.getUserID(), PersonPre.getUserToken(),
                        userDto.getNickName(), userDto.getIcon(), content, (int) time,
                        new BaseHttpCallBack<CommonResponse>(CommonResponse.class,this) {
                            @Override
                            public void onError(Throwable ex, boolean hasConnection) {
                                super.onError(ex, hasConnection);
                                // Error, server failure and success all set 2026 and finish, so
                                // the caller sees the same code whatever the outcome.
                                setResult(2026);
                                finish();
                            }

                            @Override
                            public void onResultFail(Object tag, CommonResponse response) {
                                super.onResultFail(tag, response);
                                setResult(2026);
                                finish();
                            }

                            @Override
                            public void onResultSuccess(Object tag, CommonResponse response) {
                                setResult(2026);
                                finish();
                            }
                        });
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        // Defaults to -1 when the launcher passed no time.
        time = getIntent().getLongExtra("extraPrayTime",-1);
        content = getIntent().getStringExtra("extraPrayContent");

        timeText.setText(DateStampUtils.formatUnixTime1(time*1000- TimeZone.getDefault().getRawOffset(),"HH\u5c0f\u65f6mm\u5206\u949fss\u79d2"));
        try {
            // A parse failure is printed and leaves numText unset, but the time picker is still
            // set up afterwards.
            prayContents.addAll(Arrays.asList(gson.fromJson(content, PrayContentDto[].class)));
            // distinct users among the prayer entries
            Set<Object> set = new HashSet<>();
            for(int i =0;i<prayContents.size();i++){
                set.add(prayContents.get(i).getUserId());
            }
            // E.g. three entries from users A, A and B give 2 distinct users and 3 entries.
            numText.setText(getString(R.string.pray_num_text, set.size(), prayContents.size()));
        }catch (Exception e){
            e.printStackTrace();
        }
        setupTimePicker();
    }
}
