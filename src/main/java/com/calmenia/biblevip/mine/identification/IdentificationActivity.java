/*
 * Runs the screen where a user fills in and submits an identification form: name, phone, baptism
 * date, faith history, church details, pastor and reference users. In initWidget, the stored
 * identify status picks which step indicator and buttons show, and for every non-zero status it
 * calls loadIdentify to fill the fields from the server. Text fields are edited in
 * IdentifyEditActivity and come back through onActivityResult. The phone is confirmed through a
 * verification-code dialog whose resend button is driven by countdownHandler. Every edit sets
 * edited and shows the submit button, and submitIdentify posts all fields with the area code put
 * in front of the phone.
 */
package com.calmenia.biblevip.mine.identification;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.login.CountryCodeActivity;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.InputMethodUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.view.CommonFunctionPop;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.AreaCodeItemDto;
import com.calmenia.httplib.dto.IdentifyDataDto;
import com.calmenia.httplib.dto.IdentifyUserDto;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.IdentifyResponse;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Field values live in the bound TextViews, so validation and submission read the text shown on
 * screen; beliefProcess and baptismTime are kept apart because what is sent differs from the text
 * displayed.
 */
@ContentView(R.layout.activity_identification)
@SuppressLint("NonConstantResourceId")
public class IdentificationActivity extends BaseBibleActivity {
    /**
     * Seconds left before a code can be requested again; each tick takes one off, and reaching 0
     * puts it back to 60 for the next send.
     */
    public int countdownSeconds = 60;
    /**
     * Stays -1 until loadIdentify sets it from a loaded record; submitIdentify sends it and uses
     * -1 to choose between a first submission and a resubmission.
     */
    public long cerId = -1;
    /**
     * Its code is put in front of the phone number in checkCode, getCode and identifyPost, and is
     * shown in the phone dialog's area label.
     */
    public AreaCodeItemDto areaCode;
    public IdentifyAvatarAdapter avatarAdapter;
    /**
     * phoneInput and codeInput belong to the phone dialog and localInput to the church location
     * dialog; they are assigned again each time a dialog is built.
     */
    public EditText phoneInput,codeInput,localInput;
    public TextView getCodeButton,localText;
    public CommonFunctionPop servePartPop;
    /**
     * Set true when one of the dialogs here is shown and false when it is dismissed.
     */
    public boolean dialogShowing = false;
    public Gson gson;
    public UserDto user;
    /**
     * Holds the faith history text itself, because both the editor launch and the submission read
     * this field, not faithHistoryText.
     */
    public String beliefProcess = "";
    /**
     * Baptism date in epoch milliseconds, set either by the date picker or by loadIdentify.
     */
    public long baptismTime;
    /**
     * Set by every field change; once true, leaving by the back button or the back view first asks
     * for confirmation.
     */
    public boolean edited = false;
    /**
     * Shared by the reference row and its avatar items so that SuggestActivity opens at most once
     * per 1500 ms.
     */
    public long lastClickTime = 0;
    @ViewInject(R.id.first_step)
    public TextView firstStepText;
    @ViewInject(R.id.second_step)
    public TextView secondStepText;
    @ViewInject(R.id.third_step)
    public TextView thirdStepText;
    @ViewInject(R.id.real_name_text)
    public TextView realNameText;
    @ViewInject(R.id.phone_num)
    public TextView phoneNumText;
    @ViewInject(R.id.wash_time_text)
    public TextView washTimeText;
    @ViewInject(R.id.faith_history_text)
    public TextView faithHistoryText;
    @ViewInject(R.id.church_name_text)
    public TextView churchNameText;
    @ViewInject(R.id.serve_part_text)
    public TextView servePartText;
    @ViewInject(R.id.church_local_text)
    public TextView churchLocalText;
    @ViewInject(R.id.pastor_name_text)
    public TextView pastorNameText;
    @ViewInject(R.id.pastor_phone_num)
    public TextView pastorPhoneText;
    @ViewInject(R.id.church_back_text)
    public TextView churchBackText;
    @ViewInject(R.id.reference_icons)
    public RecyclerView referenceIcons;
    @ViewInject(R.id.support_apply)
    public TextView supportApplyText;
    @ViewInject(R.id.applying)
    public TextView applyingText;
    @ViewInject(R.id.identify_text_notice)
    public TextView identifyNoticeText;
    /**
     * The record from the last successful loadIdentify, kept whole beside the copies in the text
     * fields.
     */
    public IdentifyDataDto identifyData;
    // Counts down the resend delay of the verification code once per second
    @SuppressLint("HandlerLeak")
    public Handler countdownHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            // Only message 0 is handled. With countdownSeconds at 60, the first tick shows 59 and
            // posts the next tick one second later; on the tick that reaches 0 the button is
            // enabled again, labelled for another request, and the counter goes back to 60.
            switch (msg.what){
                case 0:{
                    countdownSeconds --;
                    getCodeButton.setText(getString(R.string.find_pwd_time,countdownSeconds));
                    if (countdownSeconds <= 0){
                        getCodeButton.setEnabled(true);
                        getCodeButton.setText(getString(R.string.get_code_again));
                        countdownSeconds = 60;
                    }else {
                        countdownHandler.sendEmptyMessageDelayed(0,1000);
                    }
                }
                break;
            }
        }
    };

    @Override
    public void onDestroy() {
        // Drops any pending countdown tick so the handler does not touch views after the activity
        // is gone.
        countdownHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
    @Event(value = {R.id.activity_back,R.id.detail_intro,R.id.faith_history,
            R.id.real_name,R.id.wash_time,R.id.communicate_way,R.id.church_name,R.id.serve_part, R.id.church_local,
            R.id.pastor_name,R.id.pastor_phone,R.id.church_back,R.id.suggest_person,R.id.support_apply},type = View.OnClickListener.class)
    private void onClick(View view){
        // When Tools.isButtonDubleClick500 returns true the click is ignored, for every view
        // listed in the annotation.
        if (Tools.isButtonDubleClick500()){
            return;
        }
        switch (view.getId()){
            case R.id.activity_back:{
                // Leaving with unsaved edits asks first, and only the positive button finishes;
                // with no edits the screen closes at once.
                if (edited){
                    DialogHelper.showEasyDialog(this, getString(R.string.you_have_not_save_and_quit), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            IdentificationActivity.this.finish();
                            dialog.dismiss();
                        }
                    });
                }else {
                    finish();
                }

            }
            break;
            case R.id.support_apply:{
                // Fields are checked in screen order and the first empty one shows its own tip and
                // stops; submitIdentify runs only when all ten are filled. The reference list is
                // not checked here.
                if (TextUtils.isEmpty(realNameText.getText())){
                    showTipsText(getString(R.string.please_input_your_real_name));
                }else if (TextUtils.isEmpty(phoneNumText.getText())){
                    showTipsText(getString(R.string.please_input_phone));
                }else if (TextUtils.isEmpty(washTimeText.getText())){
                    showTipsText(getString(R.string.please_choose_your_wash_time));
                }else if (TextUtils.isEmpty(faithHistoryText.getText())){
                    showTipsText(getString(R.string.please_input_your_faith_history));
                }else if (TextUtils.isEmpty(churchNameText.getText())){
                    showTipsText(getString(R.string.please_input_your_church_name));
                }else if (TextUtils.isEmpty(servePartText.getText())){
                    showTipsText(getString(R.string.please_choose_your_serve));
                }else if (TextUtils.isEmpty(churchLocalText.getText())){
                    showTipsText(getString(R.string.please_input_your_church_local));
                }else if (TextUtils.isEmpty(pastorNameText.getText())){
                    showTipsText(getString(R.string.please_input_your_pastor_name));
                }else if (TextUtils.isEmpty(pastorPhoneText.getText())){
                    showTipsText(getString(R.string.please_input_your_pastor_phone));
                }else if (TextUtils.isEmpty(churchBackText.getText())){
                    showTipsText(getString(R.string.please_input_your_church_back));
                }else {
                    submitIdentify();
                }
            }
            break;
            case R.id.church_local:{
                showChurchLocalDialog();
            }
            break;
            case R.id.communicate_way:
                showPhoneDialog();
                break;
            case R.id.wash_time:
                showWashTimePicker();
                break;
            case R.id.serve_part:{
                // The serve-part choices come up from the bottom of the window; setupServePartPop
                // must have run first, which initWidget does.
                servePartPop.showAtLocation(view, Gravity.BOTTOM,0,0);
            }
            break;
            case R.id.detail_intro:
                showIntroDialog();
                break;
            case R.id.faith_history:{
                // The numbers 0 to 5 passed to IdentifyEditActivity pick the field and must match
                // the cases under request 1067 in onActivityResult; faith history passes
                // beliefProcess rather than the displayed text.
                IdentifyEditActivity.start(this,1,beliefProcess);
            }
            break;
            case R.id.real_name:{
                IdentifyEditActivity.start(this,0,realNameText.getText().toString());
            }
            break;
            case R.id.church_name:{
                IdentifyEditActivity.start(this,2,churchNameText.getText().toString());
            }
            break;
            case R.id.pastor_name:{
                IdentifyEditActivity.start(this,3,pastorNameText.getText().toString());
            }
            break;
            case R.id.pastor_phone:{
                IdentifyEditActivity.start(this,4,pastorPhoneText.getText().toString());
            }
            break;
            case R.id.church_back:{
                IdentifyEditActivity.start(this,5,churchBackText.getText().toString());
            }
            break;
            case R.id.suggest_person:{
                // A second 1500 ms guard, on top of the 500 ms check above, shared with taps on
                // avatar items.
                if (System.currentTimeMillis() - lastClickTime < 1500) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                // Request 1069 returns the chosen reference users as a JSON array, handled in
                // onActivityResult.
                startActivityResult(SuggestActivity.class, 1069);
            }
            break;
        }
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        // Restores the saved area code from JSON; a parse error is only printed, which leaves
        // areaCode null and brings in the fallback below.
        if (!TextUtils.isEmpty(PersonPre.getArea())){
            try{
                areaCode = gson.fromJson(PersonPre.getArea(), AreaCodeItemDto.class);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // Fallback when nothing was saved or parsing failed, so areaCode is never null after this
        // point.
        if (null == areaCode){
            areaCode = new AreaCodeItemDto();
            areaCode.setCode("0086");
            areaCode.setForName("China");
            areaCode.setZhName("中国大陆");
        }
        try{
            // A parse failure leaves user null; submitIdentify then sends nothing and loadIdentify
            // skips updating the user.
            user = gson.fromJson(PersonPre.getUserInfo(),UserDto.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        avatarAdapter = new IdentifyAvatarAdapter(referenceIcons);
        referenceIcons.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        referenceIcons.setAdapter(avatarAdapter);
        // Tapping any avatar opens the same reference picker as the row, and its result replaces
        // the whole list.
        avatarAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup viewGroup, View view, int i) {
                if (System.currentTimeMillis() - lastClickTime < 1500) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                startActivityResult(SuggestActivity.class, 1069);
            }
        });
        // Status 0 selects the first step, labels the submit button and opens the intro without
        // loading. Statuses 1 and 4 select the second step, hide submit, show the applying label
        // and load. Statuses 2 and 5 select the third step and relabel submit for resubmission.
        // Status 3 also selects the third step, with the success notice. Any other value leaves
        // the layout defaults, and loadIdentify is not called.
        switch (PersonalPre.getIdentifyStatus()){
            case  0:{
                firstStepText.setSelected(true);
                secondStepText.setSelected(false);
                thirdStepText.setSelected(false);
                supportApplyText.setText(getString(R.string.support_apply));
                applyingText.setVisibility(View.GONE);
                identifyNoticeText.setText("");
                showIntroDialog();
            }
            break;
            case 1:
            case 4:{
                firstStepText.setSelected(false);
                secondStepText.setSelected(true);
                thirdStepText.setSelected(false);
                // Submit stays hidden only until an edit, since every edit path makes
                // supportApplyText visible again.
                supportApplyText.setVisibility(View.GONE);
                identifyNoticeText.setText("");
                applyingText.setVisibility(View.VISIBLE);
                loadIdentify();
            }
            break;
            case 5:
            case 2:{
                firstStepText.setSelected(false);
                secondStepText.setSelected(false);
                thirdStepText.setSelected(true);
                supportApplyText.setVisibility(View.VISIBLE);
                supportApplyText.setText(R.string.re_submit);
                applyingText.setVisibility(View.GONE);
                loadIdentify();
            }
            break;
            case 3:{
                firstStepText.setSelected(false);
                secondStepText.setSelected(false);
                thirdStepText.setSelected(true);
                supportApplyText.setText(R.string.submit_edit);
                applyingText.setVisibility(View.GONE);
                identifyNoticeText.setText(R.string.identify_submit_success);
                loadIdentify();
            }
            break;
        }
        // Built after the status switch, so the preselected item depends on whatever servePartText
        // holds at this moment.
        setupServePartPop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1001: {
                if (null != data) {
                    // Result of the country picker opened from the phone dialog's area label;
                    // localText then belongs to the dialog that opened the picker.
                    areaCode = (AreaCodeItemDto) data.getSerializableExtra("BIBLE_VIPCOUNTRY_CODE");
                    localText.setText(areaCode.getCode());
                }
            }
            break;
            case 1067:{
                if (null != data){
                    supportApplyText.setVisibility(View.VISIBLE);
                    edited = true;
                    // A missing type gives -1, which matches no case, yet edited and the submit
                    // button have already been set above.
                    int type = data.getIntExtra("BIBLE_VIPidentify_type_result",-1);
                    String content = data.getStringExtra("BIBLE_VIPidentify_content_result");
                    switch (type){
                        case 0:{
                            realNameText.setText(content);
                        }
                        break;
                        case 1:{
                            // Stored in beliefProcess as well as shown, because submitIdentify and
                            // the next editor launch read the field.
                            beliefProcess=content;
                            faithHistoryText.setText(beliefProcess);
                        }
                        break;
                        case 2:{
                            churchNameText.setText(content);
                        }
                        break;
                        case 3:{
                            pastorNameText.setText(content);
                        }
                        break;
                        case 4:{
                            pastorPhoneText.setText(content);
                        }
                        break;
                        case 5:{
                            churchBackText.setText(content);
                        }
                    }
                }
            }
            break;
            case 1069:{
                if (null != data){
                    supportApplyText.setVisibility(View.VISIBLE);
                    edited = true;
                    String result = data.getStringExtra("BIBLE_VIPidentify_user_result");
                    try{
                        // The JSON array becomes a fixed-size list that replaces the adapter data;
                        // if parsing fails, only a log is written and the previous list stays.
                        List<IdentifyUserDto> dtos = Arrays.asList(
                                gson.fromJson(result,IdentifyUserDto[].class));
                        avatarAdapter.setData(dtos);
                    }catch (Exception e){
                        Log.e("com.biblevip.tag", "onActivityResult: "+e.getMessage() );
                        e.printStackTrace();
                    }
                }
            }
            break;
        }
    }
    @Override
    public void onBackPressed() {
        // Back handling runs normally while the serve popup is open or nothing was edited;
        // otherwise the same discard confirmation as the back view is shown.
        if (servePartPop.isShowing() || !edited){
            super.onBackPressed();
        }else {
            DialogHelper.showEasyDialog(this, getString(R.string.you_have_not_save_and_quit), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    IdentificationActivity.this.finish();
                    dialog.dismiss();
                }
            });
        }
    }
    public final void verifyCode() {
        // An empty code shows a tip and sends no request.
        if (TextUtils.isEmpty(codeInput.getText())){
            showTipsText(getString(R.string.code_not_empty));
            return;
        }
        // The number sent joins area code and input with no separator, so area code "0086" and
        // input "1234" become "00861234".
        UserHttpHelper.getInstace(this).checkCode(areaCode.getCode()+phoneInput.getText().toString(),
                codeInput.getText().toString(),1, new BaseHttpCallBack<CommonResponse>(CommonResponse.class,this) {
                    @Override
                    public void onResultSuccess(Object data, CommonResponse responseDto) {
                        // Only a response value of 1 accepts the code; it then copies the bare
                        // number without the area code into the form and closes the dialog. Any
                        // other value leaves the dialog open with no message here.
                        if (responseDto.getData() == 1){
                            phoneNumText.setText(phoneInput.getText().toString());
                            supportApplyText.setVisibility(View.VISIBLE);
                            edited = true;
                            phoneDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Kept as a field so the verifyCode callback can close whichever phone dialog was shown last.
     */
    public AlertDialog phoneDialog;
    public final void showPhoneDialog(){
        // A new dialog and new views are made on every call, and the shared fields are pointed at
        // them so the handler and callbacks update the dialog now on screen.
        phoneDialog = new AlertDialog.Builder(this,R.style.pay_success_dialog).create();
        View itemView = LayoutInflater.from(this).inflate(R.layout.dialog_phone_identify,null);
        SkinManager.getInstance().injectSkin(itemView);
        localText = itemView.findViewById(R.id.local_text);
        phoneInput = itemView.findViewById(R.id.phone_input);
        codeInput = itemView.findViewById(R.id.code_input);
        getCodeButton = itemView.findViewById(R.id.get_code);
        // If a countdown from an earlier dialog is still running, the new button starts disabled,
        // and the handler keeps counting on it because getCodeButton now refers to this button.
        getCodeButton.setEnabled(!countdownHandler.hasMessages(0));
        localText.setText(areaCode.getCode());
        localText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityResult(CountryCodeActivity.class,1001);
            }
        });
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty phone field sends no request and shows no tip.
                if (TextUtils.isEmpty(phoneInput.getText()))return;
                sendCode();
            }
        });
        itemView.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCode();
            }
        });
        phoneDialog.setView(itemView);
        phoneDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogShowing = false;
            }
        });
        dialogShowing = true;
        phoneDialog.show();
        // Focus and the soft keyboard are requested 200 ms after show(), so they run once the
        // dialog has been shown.
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                phoneInput.setFocusable(true);
                phoneInput.requestFocus();
                InputMethodUtils.show(IdentificationActivity.this,phoneInput);
            }
        },200);
    }
    public final void sendCode(){
        // Requests a code for the area code plus the typed number; nothing here reports a failed
        // send.
        UserHttpHelper.getInstace(this).getCode(areaCode.getCode()+phoneInput.getText().toString(),
                new BaseHttpCallBack<CommonResponse>(CommonResponse.class,this) {
                    @Override
                    public void onResultSuccess(Object data, CommonResponse responseDto) {
                        // On a value of 1 the button is disabled, focus moves to the code field,
                        // and the request time is saved through PersonPre.
                        if (responseDto.getData() == 1){
                            showTipsText(getString(R.string.send_success));
                            getCodeButton.setEnabled(false);
                            codeInput.setFocusable(true);
                            codeInput.setFocusableInTouchMode(true);
                            codeInput.requestFocus();
                            PersonPre.saveCodeGetTime(System.currentTimeMillis());
                            InputMethodUtils.show(IdentificationActivity.this,codeInput);
                            // Pending ticks are removed before the first new one is posted, so a
                            // resend restarts one countdown instead of running two that would each
                            // take a second off.
                            countdownHandler.removeMessages(0);
                            countdownHandler.sendEmptyMessageDelayed(0,1000);
                        }
                    }
                });

    }
    /**
     * Binds the reference users to a horizontal row of avatars and registers the item's all_back
     * view for child clicks, which initWidget's listener handles.
     */
    public class IdentifyAvatarAdapter extends BGARecyclerViewAdapter<IdentifyUserDto> {

        public IdentifyAvatarAdapter(RecyclerView recyclerView) {
            super(recyclerView,R.layout.item_only_avatar);
        }

        @Override
        public void setItemChildListener(BGAViewHolderHelper helper, int indexInList) {
            super.setItemChildListener(helper, indexInList);
            helper.setItemChildClickListener(R.id.all_back);
        }

        @Override
        public void fillData(BGAViewHolderHelper helper, int position, IdentifyUserDto model) {
            // Each item shows only the model's avatar, loaded as a circle.
            ImageView imageView = helper.getImageView(R.id.avatar_img);
            GlideHelper.showCircleUserAvatar(model.getAvatar(),imageView);
        }
    }

    public AlertDialog successDialog;
    public final void submitIdentify() {
        // Without a parsed user there is no nickname or icon to send, so the call returns with no
        // request and no tip.
        if (null == user) return;
        // The phone is sent as area code plus phoneNumText, the date as baptismTime milliseconds,
        // and the references as a JSON array, or null when the list is empty.
        UserHttpHelper.getInstace(this).identifyPost(PersonPre.getUserID(), PersonPre.getUserToken(),
                cerId,user.getNickName(),user.getIcon()
                ,realNameText.getText().toString(),areaCode.getCode()+phoneNumText.getText().toString(),
                baptismTime,beliefProcess,churchNameText.getText().toString(),
                servePartText.getText().toString(),
                churchLocalText.getText().toString(),pastorNameText.getText().toString(),
                pastorPhoneText.getText().toString(),churchBackText.getText().toString(),
                avatarAdapter.getData().isEmpty()?null:gson.toJson(avatarAdapter.getData()),
                new BaseHttpCallBack<CommonResponse>(CommonResponse.class,this) {
            @Override
            public void onResultSuccess(Object data, CommonResponse responseDto) {
                // When a record was loaded before (cerId set), status 1 is stored and the screen
                // closes at once. A first submission instead shows a success dialog that can only
                // be closed by its button, and also stores status 1, so the next visit opens at
                // the second step.
                if (cerId != -1){
                    PersonalPre.saveIdentifyStatus(1);
                    finish();
                }else {
                    successDialog = new AlertDialog.Builder(IdentificationActivity.this,R.style.pay_success_dialog).create();
                    successDialog.setCanceledOnTouchOutside(false);
                    successDialog.setCancelable(false);
                    View itemView = LayoutInflater.from(IdentificationActivity.this).inflate(R.layout.dialog_identify_success,null);
                    SkinManager.getInstance().injectSkin(itemView);
                    successDialog.setView(itemView);
                    itemView.findViewById(R.id.close_dialog).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            successDialog.dismiss();
                            IdentificationActivity.this.finish();
                        }
                    });
                    successDialog.show();
                    PersonalPre.saveIdentifyStatus(1);
                }
            }
        });
    }

    public final void showWashTimePicker(){
        // The picker opens on today's date, with a dark or light Holo theme taken from
        // PersonPre.getDark().
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog dialog;
        dialog = new DatePickerDialog(IdentificationActivity.this,
                PersonPre.getDark()?android.app.AlertDialog.THEME_HOLO_DARK:android.app.AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar calendar = Calendar.getInstance();
                // set changes only the date, so the new Calendar keeps the current time of day.
                // Picking today gives a time from just before the check and is accepted, while any
                // later date is over the current time and shows the tip instead.
                calendar.set(year,month,dayOfMonth);
                if (calendar.getTimeInMillis() > System.currentTimeMillis()){
                    showTipsText("受洗时间大于当前时间");
                }else {
                    baptismTime = calendar.getTimeInMillis();
                    // Month is zero-based, so March 5, 2020 arrives as month 2 and is shown as
                    // "2020-3-5", without the zero padding used for loaded dates.
                    washTimeText.setText(year+"-"+(month+1)+"-"+dayOfMonth);
                    edited =true;
                    supportApplyText.setVisibility(View.VISIBLE);
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    public final void loadIdentify(){
        // A response with null data leaves the form and stored status as they are.
        UserHttpHelper.getInstace(this).getIdentify(
                PersonPre.getUserID(), PersonPre.getUserToken(),
                new BaseHttpCallBack<IdentifyResponse>(IdentifyResponse.class,this) {
                    @Override
                    public void onResultSuccess(Object data, IdentifyResponse responseDto) {
                        if (null != responseDto.getData()){
                            identifyData = responseDto.getData();
                            // Storing cerId here switches a later submitIdentify to the
                            // resubmission branch.
                            cerId = responseDto.getData().getCerId();
                            realNameText.setText(responseDto.getData().getUserName());
                            phoneNumText.setText(responseDto.getData().getPhone());
                            baptismTime = responseDto.getData().getBaptismTime();
                            washTimeText.setText(DateStampUtils.formatUnixTime1(baptismTime,"yyyy-MM-dd"));
                            beliefProcess = responseDto.getData().getBeliefProcess();
                            faithHistoryText.setText(responseDto.getData().getBeliefProcess());
                            churchNameText.setText(responseDto.getData().getChurchName());
                            servePartText.setText(responseDto.getData().getServeName());
                            churchLocalText.setText(responseDto.getData().getAddress());
                            pastorNameText.setText(responseDto.getData().getShepherdName());
                            pastorPhoneText.setText(responseDto.getData().getShepherdPhone());
                            churchBackText.setText(responseDto.getData().getChurchBgDesc());
                            avatarAdapter.setData(responseDto.getData().getReferences());
                            // The server status replaces the stored one, but the step layout
                            // chosen in initWidget is not redone here.
                            PersonalPre.saveIdentifyStatus(responseDto.getData().getStatus());
                            // Statuses 2 and 5 fill the notice with the failure text that includes
                            // the server's message.
                            if (responseDto.getData().getStatus() == 2 || responseDto.getData().getStatus() == 5){
                                identifyNoticeText.setText(getString(R.string.identify_submit_fail,responseDto.getData().getMsg()));
                            }
                            if (null != user) {
                                user.setChurchName(responseDto.getData().getChurchName());
                                user.setServeName(responseDto.getData().getServeName());
                                // Status above 2 gives 1 and anything else gives 0, so 3, 4 and 5
                                // give 1 and 0, 1 and 2 give 0; only the user held in memory is
                                // changed here.
                                user.setAuthvip(responseDto.getData().getStatus()>2?1:0);
                            }
                        }
                    }
                });
    }

    public final void setupServePartPop(){
        // The choices come from the serve_part_name array; the current text preselects its index,
        // which is -1 when the text is not one of them.
        servePartPop = new CommonFunctionPop(this, Arrays.asList(getResources().getStringArray(R.array.serve_part_name)));
        if (!TextUtils.isEmpty(servePartText.getText())){
            servePartPop.setSelectPosition(Arrays.asList(getResources().getStringArray(R.array.serve_part_name))
                    .indexOf(servePartText.getText().toString()));
        }
        servePartPop.setItemClickListener(new CommonFunctionPop.BottomItemClickListener() {
            @Override
            public void itemClick(int position) {
                // The popup keeps the new index so it opens on this item next time, and the field
                // shows the matching array entry.
                servePartPop.setSelectPosition(position);
                servePartText.setText(getResources().getStringArray(R.array.serve_part_name)[position]);
                edited = true;
                supportApplyText.setVisibility(View.VISIBLE);
                servePartPop.dismiss();
            }
        });
    }

    public final void showIntroDialog() {
        // A new intro dialog is built on every call; it appears from the detail_intro click and
        // automatically for status 0.
        AlertDialog dialog = new AlertDialog.Builder(this,R.style.pay_success_dialog).create();
        View itemView = LayoutInflater.from(this).inflate(R.layout.dialog_identify_intro, null);
        SkinManager.getInstance().injectSkin(itemView);
        TextView localTips = itemView.findViewById(R.id.identify_local);
        // Fills one line of the intro with the church name and serve part labels, separated by a
        // space.
        localTips.setText(String.format("%s %s", getString(R.string.church_name), getString(R.string.serve_part)));
        itemView.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogShowing = false;
            }
        });
        dialog.setView(itemView);
        dialog.show();
        dialogShowing = true;
    }

    public final void showChurchLocalDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.pay_success_dialog).create();
        View itemView = LayoutInflater.from(this).inflate(R.layout.dialog_church_local, null);
        SkinManager.getInstance().injectSkin(itemView);
        localInput = itemView.findViewById(R.id.local_input);
        // An existing location is copied into the input with the cursor placed after its last
        // character.
        if (!TextUtils.isEmpty(churchLocalText.getText())) {
            localInput.setText(churchLocalText.getText());
            localInput.setSelection(localInput.getText().length());
        }
        itemView.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty input is rejected silently and the dialog stays open; cancel closes it
                // without changing anything.
                if (TextUtils.isEmpty(localInput.getText())) return;
                churchLocalText.setText(localInput.getText().toString());
                edited = true;
                supportApplyText.setVisibility(View.VISIBLE);
                dialog.dismiss();
            }
        });
        itemView.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogShowing = false;
            }
        });
        dialogShowing = true;
        dialog.setView(itemView);
        dialog.show();
        // Uses the same 200 ms delayed focus and keyboard request as the phone dialog.
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                localInput.setFocusable(true);
                localInput.requestFocus();
                InputMethodUtils.show(IdentificationActivity.this, localInput);
            }
        }, 200);
    }
}
