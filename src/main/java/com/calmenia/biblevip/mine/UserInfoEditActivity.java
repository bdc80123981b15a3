/*
 * Edits one text field of the profile, chosen by the editType extra: 0 nickname, 1 or 2 intro. For
 * 0 and 1 the masked text goes back to the caller through setResult with code 2004 or 2005 and the
 * caller saves it; for 2 the activity saves the intro itself through changeInfo, taking the other
 * fields from the dto loaded by loadUserInfo. maskSensitive, built on splittelanduserd and
 * isAllDigit, replaces listed words and shortens long digit runs before any text leaves the
 * screen.
 */
package com.calmenia.biblevip.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.view.ClearableEditTextWithIcon;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.LoginResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_user_edit)
public class UserInfoEditActivity extends BaseBibleActivity {

    @ViewInject(R.id.top_title)
    public TextView tvTitle;
    @ViewInject(R.id.user_edit)
    public ClearableEditTextWithIcon editNick;
    @ViewInject(R.id.dis_edit)
    public EditText editText;
    public static String extraEditType = "editTypeExtra";
    public static String extraEditValue = "extraEditText";
    public int editType;
    public String editText1;
    public Gson gson;
    public UserDto dto;

    /**
     * Request code 1005 is the one UserInfoActivity.onActivityResult matches.
     */
    public static void startEdit(Activity activity, int editType, String editText) {
        Intent intent = new Intent(activity, UserInfoEditActivity.class);
        intent.putExtra(extraEditType, editType);
        intent.putExtra(UserInfoEditActivity.extraEditValue, editText);
        activity.startActivityForResult(intent, 1005);
    }

    @Event(value = {R.id.activity_back, R.id.complete_info},
            type = View.OnClickListener.class)
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.complete_info:
                // 不能为为空
                if (editType == 0) {
                    if (TextUtils.isEmpty(editNick.getText())) {
                        showTipsText(getString(R.string.nickname_empty));
                        return;
                    }

                } else if (editType == 1 || editType == 2) {
                    if (TextUtils.isEmpty(editText.getText())) {
                        showTipsText(getString(R.string.sign_empty));
                        return;
                    }
                }
                if (editType == 2) {
                    submitChanges();
                } else {
                    Intent intent = new Intent();
                    // Masked here, so the caller receives and stores the already masked value.
                    intent.putExtra("BIBLE_VIPEDIT_RESULT", maskSensitive((editType==0?
                            editNick.getText():editText.getText()).toString()));
                    setResult(editType == 0 ? 2004 : 2005, intent);

                    finish();
                }
                break;
        }

    }
    //把字符串切分成数字段和非数字段
    public final List<String> splittelanduserd(String s) {
        List<String> str = new ArrayList<>();
        String temp ="";
        for (int i = 0; i < s.length(); i++) {
            String current = "" + s.charAt(i);
            temp= temp+current;
            String next = "";
            if (i < s.length() - 1) {
                next = "" + s.charAt(i + 1);
            }
            if (isAllDigit(current)) {
                if (!isAllDigit(next)) {
                    str.add(temp);
                    temp = "";
                }
            } else {
                if (isAllDigit(next)) {
                    str.add(temp);
                    temp = "";
                } else if (i == s.length() - 1) {
                    str.add(temp);
                }
            }

        }
        return str;
    }
    //过滤敏感词，把7位以上的数字段转成“*”传输
    public final String maskSensitive(String s) {
        // Input must not be null; submitChanges checks the nickname for null before calling.
        for (String word : AppConstants.ite) {
            if (s.contains(word)) {
                s = s.replace(word, "*");
            }
        }
        String num = "";
        List<String> list = splittelanduserd(s);
        for (String temp:list){
            // Every digit run of 7 or more becomes its first and last three digits around an
            // asterisk, so "tel 13812345678 ok" becomes "tel 138*678 ok"; unlike
            // UserInfoActivity.maskSensitive, runs in the middle are masked too.
            if (isAllDigit(temp)&&temp.length()>=7){
                temp = temp.substring(0,3)+ "*"
                        + temp.substring(temp.length() - 3, temp.length());
            }
            num += temp;
        }
        return num;
    }
    //判断字符串是否切割的内容是数字
    public static boolean isAllDigit(String text) {
        // Empty or null is false, which lets splittelanduserd treat the end of the text as a
        // non-digit. Character.isDigit also accepts non-ASCII digits.
        if (TextUtils.isEmpty(text)){
            return false;
        }
        for (int j = 0; j < text.length(); j++) {
            if (!Character.isDigit(text.charAt(j))) {
                return false;
            }
        }
        return true;
    }
    /**
     * Fills dto so submitChanges can resend the fields this screen does not edit; the cached copy
     * is used until a non-null server reply replaces it.
     */
    public final void loadUserInfo() {
        if (!TextUtils.isEmpty(PersonPre.getUserInfo())) {
            dto = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
        } else {
            dto = new UserDto();
        }
        UserHttpHelper.getInstace(this).getUserInfo(PersonPre.getUserID(), PersonPre.getUserToken(),
                new BaseHttpCallBack<LoginResponse>(LoginResponse.class, this) {

                    @Override
                    public void onResultSuccess(Object data, LoginResponse loginResponse) {
                        if (loginResponse.getData() != null) {
                            dto = loginResponse.getData();
                            PersonPre.saveUserInfo(gson.toJson(loginResponse.getData()));
                        }
                    }
                });
    }

    public final void submitChanges() {
        // Only the intro comes from this screen; nickname, images, sex and province are resent
        // from dto.
        UserHttpHelper.getInstace(this).changeInfo(
                PersonPre.getUserID(), PersonPre.getUserToken(),
                dto.getNickName() == null ? null : maskSensitive(dto.getNickName()),
                dto.getIcon(), dto.getSocialicon(), dto.getSex(), maskSensitive(editText.getText().toString())
                , "",dto.getProvince(), "",
                new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                    @Override
                    public void onResultSuccess(Object data, CommonResponse dto) {
                        // Only data 1 is success; the cached dto then gets the masked intro,
                        // result 2006 is returned and EventBus subscribers are notified.
                        if (dto.getData() == 1) {
                            showTipsText(getString(R.string.save_success));
                            UserInfoEditActivity.this.dto.setProvince(UserInfoEditActivity.this.dto.getProvince());
                            UserInfoEditActivity.this.dto.setSign(maskSensitive(editText.getText().toString()));
                            PersonPre.saveUserInfo(gson.toJson(UserInfoEditActivity.this.dto));
                            setResult(2006);
                            EventBus.getDefault().post(new MessageEvent("user_info_change"));
                            finish();
                        }
                    }
                });
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        editText1 = getIntent().getStringExtra(extraEditValue);
        // A missing extra defaults to 0, the nickname mode.
        editType = getIntent().getIntExtra(extraEditType, 0);

        if (editType == 0) {
            editNick.setVisibility(View.VISIBLE);
            tvTitle.setText(R.string.change_nickname);
            editNick.setText(editText1);
        } else {
            editText.setVisibility(View.VISIBLE);
            tvTitle.setText(getString(R.string.person_intro));
            editText.setText(editText1);
        }

        editNick.setDeleteImage(R.drawable.signin_close);
        editNick.setIconResource(PersonPre.getDark() ? R.drawable.set_nickname_dark :
                R.drawable.set_nickname);
        loadUserInfo();
    }
}
