/*
 * A form that creates a new study group or edits an existing one. It collects a cover image that
 * is picked, cropped to 3:2 and uploaded, plus a name, an introduction, a location chosen in
 * CountryCityActivity, a square-listing toggle (opens) and a public/private choice (opened). The
 * mode comes from the "dto" entry of the data messenger: a nonzero gid sends an update through
 * putStudyGroup, and otherwise addStudyGroup creates a group. Unsaved form state is written into
 * dto as JSON on save-instance and restored by putting it back into the messenger and rerunning
 * initWidget. onDestroy clears the messenger entry.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.google.gson.Gson;
import com.luck.picture.lib.entity.LocalMedia;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.DeviceUuidFactory;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.ImageUpLoadUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PictureSelectUtils;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleStudyGroupDto;
import com.calmenia.httplib.dto.NewBileStudyGroupParams;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.resp.CommonLongResponse;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_new_bible_study_group)
public class NewBibleStudyGroupActivity extends BaseBibleActivity {
    @ViewInject(R.id.image_show)
    public ImageView img;

    @ViewInject(R.id.input_group_name)
    public EditText groupName;

    @ViewInject(R.id.img_public_square)
    public ImageView pub_square;

    @ViewInject(R.id.private_text)
    public TextView privateText;

    @ViewInject(R.id.public_text)
    public TextView publicText;

    @ViewInject(R.id.line)
    public View line;


    /**
     * Routes the form's buttons: location picking, image picking, the two visibility toggles and
     * submit.
     */
    @Event(value = {R.id.activity_back, R.id.select_img, R.id.layout_location, R.id.img_public_square, R.id.public_text, R.id.private_text, R.id.complete_set})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.select_img:
                imgSet();
                break;
            case R.id.layout_location:
                // Seeds the picker with the current location text, a flag of "0" and empty
                // country, province and city. The result comes back through these same keys in
                // onActivityResult under request code 2032.
                dataM.putData("chosen", location.getText().toString());
                dataM.putData("flag", "0");
                dataM.putData("country", "");
                dataM.putData("province", "");
                dataM.putData("city", "");
                startActivityForResult(new Intent(this, CountryCityActivity.class), 2032);
                break;
            case R.id.img_public_square:
                // Flips opens and mirrors it in the icon's selected state in one step.
                pub_square.setSelected(opens = !opens);
                break;
            case R.id.public_text:
                // Public versus private is shown by the hook drawable at the end of exactly one of
                // the two labels; the opened field must change together with it.
                publicText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        null, null, hook, null);
                privateText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        null, null, null, null);
                opened = true;

                break;
            case R.id.private_text:
                publicText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        null, null, null, null);
                privateText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        null, null, hook, null);
                opened = false;
                break;
            case R.id.complete_set:
                subSave();
                break;
            default:
        }
    }

    /**
     * Validates the form and submits it. Every space is removed from the name, not just the outer
     * ones ("My Group" becomes "MyGroup"), so a name made only of spaces is rejected.
     */
    public final void subSave() {
        String tem_name = groupName.getText().toString().replace(" ", "");
        if (TextUtils.isEmpty(tem_name)) {
            showTipsText("请填写小组名称");
            return;
        }

        // The server takes the two toggles as 1 or 0.
        int opens1 = opens ? 1 : 0;
        int opened1 = opened ? 1 : 0;

        if (TextUtils.isEmpty(tem_name)) return;
        // The nickname and avatar come from the user JSON stored in preferences, parsed with Gson.
        UserDto mUser = new Gson().fromJson(PersonPre.getUserInfo(), UserDto.class);
        NewBileStudyGroupParams params = new NewBileStudyGroupParams();
        params.setUserId(PersonPre.getUserID());
        params.setToken(PersonPre.getUserToken());
        params.setIso(LanguageUtil.getNowIso(PersonPre.getSystemLanguage()));
        params.setIcon(tem_icon);
        params.setTitle(tem_name);
        params.setSummary(introduction.getText().toString().replace(" ", ""));
        params.setCountry(countryName);
        params.setProvince(provinceName);
        params.setCity(cityName);
        params.setOpens(opens1);
        params.setOpened(opened1);
        params.setNickname(mUser.getNickName());
        params.setAvatar(mUser.getIcon());

        // A nonzero gid means editing an existing group. Success returns -1, the value of
        // RESULT_OK, to the caller before closing.
        if (dto.getGid() != 0) {
            /*保存设置*/
            params.setGid(dto.getGid());
            UserHttpHelper.getInstace(this).putStudyGroup(params, new BaseHttpCallBack<CommonLongResponse>(CommonLongResponse.class, this) {
                @Override
                public void onResultSuccess(Object response, CommonLongResponse info) {
                    setResult(-1);
                    finish();
                }
            });
        } else {
            /*创建设置*/
            UserHttpHelper.getInstace(this).addStudyGroup(params, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    // Creation reads the raw JSON reply. Code 200 posts a "studygroup_add" event
                    // carrying the new id as text, logs the event and closes. Code 450 shows a
                    // failure tip, and any other code leaves the form open with no message here.
                    JSONObject jsonObject = JSON.parseObject(result);
                    String msg = jsonObject.getString("msg");
                    Integer code = jsonObject.getInteger("code");
                    Integer data = jsonObject.getInteger("data");
                    if (code == 200) {
                        EventBus.getDefault().post(new MessageEvent("studygroup_add", "" + data));
                        FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                        firebaseUtils.getBundle()
                                .putString("title", tem_name);
                        firebaseUtils.doLogEvent("event_study_group_new");
                        finish();

                    } else if (code == 450) {
                        showTipsText(getString(R.string.new_group_12_failed));
                    }
                }

            });
        }
    }

    @ViewInject(R.id.location_show)
    public TextView location;

    @ViewInject(R.id.input_group_introduction)
    public EditText introduction;

    @ViewInject(R.id.new_plan_title)
    public TextView title;

    /**
     * Lets the user pick one image with a crop frame at a 3:2 ratio and uploads it. The user ID is
     * used as the uploader's identifier, or the device UUID when no user ID is stored, and the
     * last argument is 4.
     */
    private void imgSet() {
        PictureSelectUtils mPictureUtils = new PictureSelectUtils(mContext);
        mPictureUtils.setCropFrame(true);
        mPictureUtils.setSelectNum(1);
        mPictureUtils.withAspectRatio(3, 2);
        mPictureUtils.startPictureSelector(new PictureSelectUtils.OnPictureCallbackListener() {
            @Override
            public void onResult(ArrayList<LocalMedia> list) {
                imageUploader.judgeUpLoad(chosenPhotoUrl(list), TextUtils.isEmpty( PersonPre.getUserID() )?
                        DeviceUuidFactory.getInstance(mContext).getDeviceUuid().toString():PersonPre.getUserID(), 4);
            }
        });
    }

    private void focusNameInput() {
        Tools.getFocusAndKeyborad(groupName);
    }

    /**
     * URL of the cover, either from an upload or prefilled from dto; it is sent as the icon on
     * submit.
     */
    public String tem_icon;
    public ImageUpLoadUtils imageUploader;
    /**
     * opens starts false (not listed in the square) and opened starts true, matching the hook that
     * initWidget puts on the public label.
     */
    public boolean opens = false;
    public boolean opened = true;

    public BibleStudyGroupDto dto;

    /**
     * Check-mark drawable, chosen in initWidget according to the dark-theme setting.
     */
    public Drawable hook;

    /**
     * Location parts; they stay null in create mode until the picker returns.
     */
    public String countryName, provinceName, cityName;

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        // Builds the hook for the current theme and starts with public selected; the dto branch
        // below may move it to private.
        hook = ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.hook_dark : R.drawable.hook_red);
        publicText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                null, null, hook, null);
        line.setBackgroundColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.line_4c_color : R.color.line_gray_light));

        imageUploader = new ImageUpLoadUtils(this);
        imageUploader.setOnUploadListener(new ImageUpLoadUtils.OnUploadListener() {
            @Override
            public void uploadSuccess(String imgUrl, String fileName) {
                // A finished upload replaces the cover URL and shows the image with a corner value
                // of 4.
                tem_icon = imgUrl;
                GlideHelper.showCornerLocalImg(tem_icon, 4, img, PersonPre.getDark() ? R.mipmap.check_cover_default : R.mipmap.check_img_default);
            }

            @Override
            public void uploadFail(ClientException clientException, ServiceException serviceException) {

            }
        });
        // A non-null dto prefills the fields, and a nonzero gid marks edit mode. Null means create
        // mode, which gets a fresh dto and logs the new-group page event on first creation.
        dto = (BibleStudyGroupDto) dataM.getData("dto");
        // Focuses the name field and opens the keyboard one second after setup.
        x.task().postDelayed(this::focusNameInput, 1000);
        img.setImageResource(PersonPre.getDark() ? R.mipmap.check_cover_default : R.mipmap.check_img_default);
        // A dto with gid 0 still prefills the fields but keeps the create title and the create
        // request.
        if (dto != null) {
            if (dto.getGid() != 0)
                title.setText(getText(R.string.modify_information));
            tem_icon = dto.getIcon();
            GlideHelper.showCornerLocalImg(tem_icon, 5, img, PersonPre.getDark() ? R.mipmap.check_cover_default : R.mipmap.check_img_default);
            groupName.setText(dto.getTitle());
            // Puts the cursor after the existing name.
            groupName.setSelection(dto.getTitle().length());
            introduction.setText(dto.getSummary());
            countryName = dto.getCountry() ;
            provinceName = dto.getProvince() ;
            cityName = dto.getCity() ;
            // Shows the location as country, then "-province" and "-city" only when those parts
            // are non-empty. For example, a country and a province with an empty city give
            // "country-province".
            location.setText(countryName);
            if (!TextUtils.isEmpty(provinceName))
                location.append("-" + provinceName);
            if (!TextUtils.isEmpty(cityName))
                location.append("-" + cityName);
            // Any nonzero value counts as on for both flags.
            if (dto.getOpens() == 0) {
                opens = false;
            } else {
                opens = true;
            }
            pub_square.setSelected(opens);
            if (dto.getOpened() == 0) {
                opened = false;
                publicText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        null, null, null, null);
                privateText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        null, null, hook, null);
            } else {
                opened = true;
                publicText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        null, null, hook, null);
                privateText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        null, null, null, null);
            }
        } else {
            dto = new BibleStudyGroupDto();
            // The page event is skipped when the screen is rebuilt from saved state.
            if (savedInstanceState == null) {
                FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                firebaseUtils.doLogEvent("page_study_group_new");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2032:
                if (resultCode == RESULT_OK) {
                    // The picker returns its choice through the data messenger, not the result
                    // intent; the text is rebuilt with the same dash rules as the prefill.
                    countryName = (String) dataM.getData("country");
                    provinceName = (String) dataM.getData("province");
                    cityName = (String) dataM.getData("city");
                    Log.d("Coutry", countryName + provinceName + cityName);
                    location.setText(countryName);
                    if (!TextUtils.isEmpty(provinceName))
                        location.append("-" + provinceName);
                    if (!TextUtils.isEmpty(cityName))
                        location.append("-" + cityName);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared dto so a later open of this form does not inherit this group.
        dataM.putData("dto", null);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The dto was saved as a JSON string. It is put back into the messenger because initWidget
        // reads it from there, and initWidget then reruns to rebuild the widgets and refill the
        // fields.
        String dtoStr = (String) savedInstanceState.getSerializable("dto");
        dto = new Gson().fromJson(dtoStr, BibleStudyGroupDto.class);
        dataM.putData("dto", dto);
        initWidget(savedInstanceState);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copies the form's unsaved edits, with spaces stripped as on submit, into dto, which
        // keeps its gid so edit mode survives recreation.
        String group_name = groupName.getText().toString().replace(" ", "");
        String group_introduction = introduction.getText().toString().replace(" ", "");
        int opens1 = opens ? 1 : 0;
        int opened1 = opened ? 1 : 0;
        dto.setIcon(tem_icon);
        dto.setTitle(group_name);
        dto.setSummary(group_introduction);
        dto.setCountry(countryName);
        dto.setProvince(provinceName);
        dto.setCity(cityName);
        dto.setOpens(opens1);
        dto.setOpened(opened1);
        outState.putSerializable("dto", new Gson().toJson(dto));

    }
}
