/*
 * Shows and edits the signed-in user's profile: avatar, cover image, nickname, location, intro and
 * sex. initWidget wires the upload listener and a location watcher, then loadUserInfo fills the
 * shared dto from the cached JSON in PersonPre and again from the server, with initData copying
 * dto into the views. Each edit path (picture upload, UserInfoEditActivity result, location
 * picker, sex dialog) updates dto or the location text, sets isChange and reveals the save button.
 * submitChanges posts dto plus the location text and, on success, caches dto, returns result 2006
 * and finishes, while leaving with pending edits first asks whether to save.
 */
package com.calmenia.biblevip.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.google.gson.Gson;
import com.luck.picture.lib.entity.LocalMedia;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.CountryCityActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.ImageUpLoadUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PictureSelectUtils;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.LoginResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 个人中心
 */
@ContentView(R.layout.activity_user_info)
public class UserInfoActivity extends BaseBibleActivity {

    @ViewInject(R.id.person_avatar)
    public ImageView ivAvatar;
    @ViewInject(R.id.user_nick)
    public TextView tvNick;
    @ViewInject(R.id.user_local)
    public TextView tvLocal;
    @ViewInject(R.id.person_intro)
    public TextView tvIntro;
    @ViewInject(R.id.person_sex)
    public TextView tvSex;
    @ViewInject(R.id.user_back)
    public ImageView ivBack;
    @ViewInject(R.id.save_edit)
    public TextView tvSave;

    public ImageUpLoadUtils upLoadUtils;//上传工具
    public Gson gson;
    public UserDto dto;
    /**
     * True once any field differs from what initData last loaded; drives the save button
     * visibility and the unsaved-changes prompt on back.
     */
    public boolean isChange = false;
    /**
     * Parts of the location last picked in CountryCityActivity, read back under request 2032 and
     * joined into tvLocal.
     */
    public String country;
    public String province;
    public String city;
    @Event(value = {R.id.user_back, R.id.activity_back, R.id.avatar_container, R.id.nick_container
            , R.id.local_container, R.id.dis_container, R.id.save_edit, R.id.sex_container}
            , type = View.OnClickListener.class)
    private void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.activity_back:
                // With pending edits, the save choice calls submitChanges, which finishes only
                // after a successful save; the other choice discards the edits and finishes.
                if (isChange) {
                    DialogHelper.showEasyDialog(this, getString(R.string.your_edit_info_un_save),
                            getString(R.string.save), getString(R.string.disagree_save),
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            submitChanges();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                } else {
                    finish();
                }

                break;
            case R.id.avatar_container:
                // Request 188 selects a square avatar; 189 (the user_back view) selects a 16:9
                // cover.
                selectPicture(188);
                break;
            case R.id.nick_container:
                UserInfoEditActivity.startEdit(this, 0, dto.getNickName());
                break;
            case R.id.local_container:
                // Seeds the picker through dataM with the current location and blank parts; the
                // picker's answer is read back from the same keys under request code 2032.
                dataM.putData("chosen",tvLocal.getText().toString());
                dataM.putData("flag","0");
                dataM.putData("country","");
                dataM.putData("province","");
                dataM.putData("city","");
                intent = new Intent(this, CountryCityActivity.class);
                startActivityForResult(intent, 2032);
                break;
            case R.id.dis_container:
                UserInfoEditActivity.startEdit(this, 1, dto.getSign());
                break;
            case R.id.user_back:
                selectPicture(189);
                break;
            case R.id.save_edit:
                submitChanges();
                break;
            case R.id.sex_container:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Choices sit at indexes 0 unknown, 1 man, 2 woman, matching the sex codes kept in
                // dto, so the current sex is preselected and the tapped index is stored as is.
                builder.setSingleChoiceItems(new String[]{getString(R.string.unknown),
                        getString(R.string.man), getString(R.string.woman)},
                        dto.getSex(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int num) {
                        dto.setSex(num);
                        tvSex.setText(getString(num == 0 ? R.string.unknown :
                                num == 1 ? R.string.man : R.string.woman));
                        isChange = true;
                        tvSave.setVisibility(View.VISIBLE);
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                break;
        }

    }

    /**
     * Opens a single-image picker with cropping; requestCode only chooses the crop ratio and the
     * upload type and is never passed to startActivityForResult.
     */
    public final void selectPicture(final int requestCode) {

        PictureSelectUtils fullyUtil = new PictureSelectUtils(mContext);
        fullyUtil.setCropFrame(true);
        fullyUtil.setSelectNum(1);
        //16:9
        fullyUtil.withAspectRatio(requestCode == 189 ? 16 : 1,
                requestCode == 189 ? 9 : 1);
        fullyUtil.startPictureSelector(new PictureSelectUtils.OnPictureCallbackListener() {
            @Override
            public void onResult(ArrayList<LocalMedia> chosenList) {
                // Upload type 0 marks an avatar and 3 a cover; uploadSuccess reads the same type
                // back from upLoadUtils to decide which dto field gets the url.
                if (189 != requestCode){
                    upLoadUtils.judgeUpLoad(chosenPhotoUrl(chosenList),
                            PersonPre.getUserID(),0);
                }else {
                    upLoadUtils.judgeUpLoad(chosenPhotoUrl(chosenList),
                            PersonPre.getUserID(),3);
                }
            }
        });
    }

    //过滤敏感词，把末尾的长数字转成“*”传输
    public final String maskSensitive(String s) {
        // Null becomes empty so the contains and regex calls below never receive null.
        if (null == s){
            s = "";
        }
        // Each listed word found in the text is replaced with a single asterisk before the number
        // check.
        for (String word : AppConstants.ite) {
            if (s.contains(word)) {
                s = s.replace(word, "*");
            }

        }
        // Strips everything up to the last non-digit that is followed by a digit, leaving the
        // trailing digit run: "call 12345678" gives "12345678". All-digit text is left whole, and
        // text ending in a non-digit keeps that tail, so the isDigitsOnly test below fails.
        String tel = s.replaceAll(".*[^\\d](?=(\\d+))", "");
        String teemp = "";
        if (tel.length() >= 7 && TextUtils.isDigitsOnly(tel)) {
            try {
                teemp = s.substring(0, s.length() - tel.length());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Keeps the first and last three digits around one asterisk, so "call 12345678"
            // returns "call 123*678"; only the trailing run is masked, and runs shorter than 7
            // pass unchanged.
            tel = tel.substring(0, 3) + "*"
                    + tel.substring(tel.length() - 3, tel.length());
            return teemp + tel;
        }

        return s;
    }
    public final void loadUserInfo() {
        // Shows the cached copy at once, then replaces it when the server answers with non-null
        // data; that refresh runs initData again, which also clears isChange.
        if (!TextUtils.isEmpty(PersonPre.getUserInfo())) {
            dto = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
        } else {
            dto = new UserDto();
        }
        initData();
        UserHttpHelper.getInstace(this).getUserInfo(PersonPre.getUserID(), PersonPre.getUserToken(),
                new BaseHttpCallBack<LoginResponse>(LoginResponse.class, this) {

                    @Override
                    public void onResultSuccess(Object data, LoginResponse loginResponse) {
                        if (loginResponse.getData() != null) {
                            dto = loginResponse.getData();
                            PersonPre.saveUserInfo(gson.toJson(loginResponse.getData()));
                            initData();
                        }
                    }
                });
    }

    public final void submitChanges() {
        // Nickname and sign are masked before sending; location is sent as the visible tvLocal
        // text rather than a dto field.
        UserHttpHelper.getInstace(this).changeInfo(
                PersonPre.getUserID(), PersonPre.getUserToken(), maskSensitive(dto.getNickName()),
                dto.getIcon(), dto.getSocialicon(), dto.getSex(), maskSensitive(dto.getSign()),"",
                tvLocal.getText().toString(),
                "",
                new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onResultSuccess(Object data, CommonResponse dto) {
                // Only a data value of 1 counts as success; any other reply leaves the screen open
                // with the edits still pending.
                if (dto.getData() == 1) {
                    showTipsText(getString(R.string.save_success));
                    // Copies the sent location into dto so the cached JSON matches what was sent.
                    UserInfoActivity.this.dto.setProvince(tvLocal.getText().toString());
                    PersonPre.saveUserInfo(gson.toJson(UserInfoActivity.this.dto));
                    // Result 2006 tells the caller the profile changed; the EventBus message below
                    // reaches other subscribers.
                    setResult(2006);
                    FirebaseUtils utils = new FirebaseUtils(UserInfoActivity.this.mContext);
                    utils.doLogEvent("event_me_profile");
                    EventBus.getDefault().post(new MessageEvent("user_info_change"));
                    finish();
                }
            }
        });
    }

    public final void initData() {
        GlideHelper.showCircleUserAvatar(this, dto.getIcon(), ivAvatar,R.drawable.avatar_back);
        GlideHelper.showChapterImg(dto.getSocialicon(), ivBack, R.drawable.idea_history_show_back);
        tvNick.setText(dto.getNickName());
        tvLocal.setText(dto.getProvince());
        tvIntro.setText(dto.getSign());
        tvSex.setText(getString(dto.getSex() == 0
                ? R.string.unknown : dto.getSex() == 1 ? R.string.man : R.string.woman));
        // Must follow the setText calls: setting tvLocal fires the TextWatcher, which would
        // otherwise flag freshly loaded data as an edit.
        isChange = false;
        tvSave.setVisibility(View.GONE);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        FirebaseUtils utils = new FirebaseUtils(mContext);
        utils.doLogEvent("page_me_profile");
        upLoadUtils = new ImageUpLoadUtils(this);
        // Registered before loadUserInfo and before any picture can be chosen, so every upload
        // result reaches this listener.
        upLoadUtils.setOnUploadListener(new ImageUpLoadUtils.OnUploadListener() {
            @Override
            public void uploadFail( ClientException clientExcepion,ServiceException serviceException) {
                Log.e(this.toString(), "uploadFail: "+clientExcepion.getMessage()
                        +"   "+serviceException.getMessage());
            }

            @Override
            public void uploadSuccess(String url, String beanId) {
                isChange = true;
                tvSave.setVisibility(View.VISIBLE);
                switch (upLoadUtils.getType()){
                    case 0:// 头像
                        // The time query makes each uploaded url a distinct string even when the
                        // path repeats.
                        url += "?v="+ DateStampUtils.getUnixTimeByCalendar();
                        dto.setIcon(url);
                        GlideHelper.showCircleUserAvatar(UserInfoActivity.this,
                                url, ivAvatar,R.drawable.avatar_back);
                        break;
                    case 3:// 封面
                        url += "?v="+ DateStampUtils.getUnixTimeByCalendar();
                        dto.setSocialicon(url);
                        // The preview is loaded from NumSetUtils.getUserBackNew for the user ID,
                        // while dto keeps the stamped url that submitChanges sends.
                        GlideHelper.showChapterImg(NumSetUtils.getUserBackNew(PersonPre.getUserID()), ivBack, R.drawable.idea_history_show_back);
                        break;
                }

            }
        });

        // Any change to the location text, including one from the picker result, counts as an
        // edit.
        tvLocal.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                isChange = true;
                tvSave.setVisibility(View.VISIBLE);
            }
        });

        // Called last so gson, the upload listener and the watcher all exist before data arrives.
        loadUserInfo();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            // Result of UserInfoEditActivity; null data means it closed without returning text, so
            // nothing changes.
            case 1005:
                if (data == null) {
                    break;
                }
                isChange = true;
                tvSave.setVisibility(View.VISIBLE);
                String text = data.getStringExtra("BIBLE_VIPEDIT_RESULT");
                // 2004 is returned for a nickname edit; any other code with data is taken as an
                // intro edit.
                if (resultCode == 2004){
                    dto.setNickName(text);
                    tvNick.setText(text);
                }else {
                    dto.setSign(text);
                    tvIntro.setText(text);
                }

                break;
            case 2032:
                if (resultCode == RESULT_OK){
                     country = (String) dataM.getData("country");
                     province = (String) dataM.getData("province");
                     city = (String) dataM.getData("city");

                    Log.d("Coutry",country+province+city);
                    // Builds "country-province-city", skipping empty parts, so a country and city
                    // with no province gives "country-city".
                    tvLocal.setText(country);
                    if (!TextUtils.isEmpty(province)){
                        tvLocal.append("-"+province);
                    }
                    if (!TextUtils.isEmpty(city)){
                        tvLocal.append("-"+city);
                    }

                }
                break;
        }
    }




    @Override
    public void onBackPressed() {
        // Same unsaved-changes prompt as the in-screen back button; without pending edits the
        // default back handling runs.
        if (isChange) {
            DialogHelper.showEasyDialog(this, getString(R.string.your_edit_info_un_save),
                    getString(R.string.save), getString(R.string.disagree_save),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            submitChanges();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UserInfoActivity.this.finish();
                        }
                    });
        } else {
            super.onBackPressed();
        }

    }
}
