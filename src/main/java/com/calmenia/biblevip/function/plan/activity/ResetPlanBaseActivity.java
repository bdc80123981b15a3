/*
 * Lets the user edit an existing reading plan's name, intro and cover. It reuses the new-plan
 * layout and hides the day list and the show-more link. The plan arrives as a serializable extra,
 * fills the inputs and is then changed in place. A finished cover upload writes its returned URL
 * into the plan. Saving copies the text fields into it and sends name, cover and intro to the
 * server. On a non-empty reply the updated plan goes back to the caller with RESULT_OK and the
 * screen closes.
 */
package com.calmenia.biblevip.function.plan.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.luck.picture.lib.entity.LocalMedia;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.ImageUpLoadUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PictureSelectUtils;
import com.calmenia.biblevip.utils.SoftKeyBroadManager;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.MyPlanDto;
import com.calmenia.httplib.resp.CommonStringResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_new_plan)
@SuppressLint({"NonConstantResourceId"})
public class ResetPlanBaseActivity extends BaseBibleActivity {
    // Intent extra key that start writes the plan under and initWidget reads it back from, so both
    // sides must use this same key.
    public static String myPlanExtraKey = "extraMyPlan";
    @ViewInject(R.id.show_more)
    public TextView showMoreView;
    @ViewInject(R.id.day_container)
    public LinearLayout dayContainer;
    @ViewInject(R.id.more_function)
    public LinearLayout moreFunctionContainer;
    @ViewInject(R.id.input_plan_name)
    public EditText planNameInput;
    @ViewInject(R.id.image_show)
    public ImageView coverImage;
    @ViewInject(R.id.intro_input)
    public EditText introInput;
    @ViewInject(R.id.next_step)
    public TextView nextStepButton;
    @ViewInject(R.id.all_back)
    public LinearLayout allBackContainer;
    @ViewInject(R.id.new_plan_title)
    public TextView titleText;
    // Plan being edited. It comes from the intent in initWidget, is changed in place by the upload
    // callback and saveChanges, and is handed back as the result.
    public MyPlanDto planDto;
    public ImageUpLoadUtils imageUploader;

    /**
     * 打开计划基础信息组件
     */
    public static void start(Activity activity, MyPlanDto planDto) {
        Intent intent = new Intent(activity, ResetPlanBaseActivity.class);
        intent.putExtra(myPlanExtraKey, planDto);
        // Started for a result, so the caller gets the edited plan through onActivityResult under
        // request code 1057.
        activity.startActivityForResult(intent, 1057);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);

        // These lines turn the shared new-plan form into an edit form: extra fields shown, day
        // list and link hidden, button and title relabelled.
        showMoreView.setVisibility(View.GONE);
        dayContainer.setVisibility(View.GONE);
        moreFunctionContainer.setVisibility(View.VISIBLE);
        nextStepButton.setText(getString(R.string.complete));
        titleText.setText(getString(R.string.base_info));
        // getSerializableExtra yields null when the extra is absent. The screen then closes before
        // any field is filled, so the rest of the class can rely on planDto being non-null.
        planDto = (MyPlanDto) getIntent().getSerializableExtra(myPlanExtraKey);
        if (planDto == null) {
            finish();
            return;
        }
        // ADJUST_RESIZE shrinks the window when the keyboard opens instead of covering the lower
        // part of the form.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        imageUploader = new ImageUpLoadUtils(this);
        planNameInput.setText(planDto.getName());
        introInput.setText(planDto.getIntro());
        // The placeholder follows the dark-mode preference. The upload callback below captures it
        // and reuses it.
        int holderImg = PersonPre.getDark() ? R.mipmap.plan_img_default_dark : R.mipmap.plan_img_default_light;
        GlideHelper.showCornerImg(planDto.getCover(), 5, coverImage, holderImg, holderImg);
        imageUploader.setOnUploadListener(new ImageUpLoadUtils.OnUploadListener() {
            @Override
            public void uploadSuccess(String url, String originKey) {
                // The new cover URL is only stored in planDto. It reaches the server only when
                // saveChanges runs afterwards.
                planDto.setCover(url);
                GlideHelper.showCornerLocalImg(url, 5, coverImage, holderImg);
            }

            @Override
            public void uploadFail(ClientException clientExcepion, ServiceException serviceException) {

            }
        });
        // Re-lays out the next-step button each time the keyboard opens or closes, so it is
        // positioned again after the window resize.
        new SoftKeyBroadManager(allBackContainer).addSoftKeyboardStateListener(new SoftKeyBroadManager.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                Log.e("com.biblevip.tag", "onSoftKeyboardOpened: " + keyboardHeightInPx);
                nextStepButton.requestLayout();
            }

            @Override
            public void onSoftKeyboardClosed(int closeHeight) {
                nextStepButton.requestLayout();
            }

        });
    }

    @Event(value = {R.id.activity_back, R.id.next_step, R.id.select_img})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.select_img:
                //选择封面
                PictureSelectUtils pictureSelectUtils = new PictureSelectUtils(mContext);
                // Cover picking allows one image, cropped to a 3:2 frame.
                pictureSelectUtils.setCropFrame(true);
                pictureSelectUtils.setSelectNum(1);
                pictureSelectUtils.withAspectRatio(3, 2);
                pictureSelectUtils.startPictureSelector(new PictureSelectUtils.OnPictureCallbackListener() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        // The picked image is passed to the uploader with the current user id. On
                        // success the listener set in initWidget updates planDto and the preview.
                        imageUploader.judgeUpLoad(chosenPhotoUrl(result), PersonPre.getUserID(), 4);
                    }
                });
                break;
            case R.id.next_step:
                saveChanges();
                break;


        }
    }

    // The name must be non-blank after trimming, yet the untrimmed text is stored; for example "
    // Plan " is saved with its spaces. An intro made only of whitespace is stored as an empty
    // string.
    public final void saveChanges() {
        //检查是否为空
        if (TextUtils.isEmpty(planNameInput.getText().toString().trim())) {
            showTipsId(R.string.plan_name_can_not_empty);
            return;
        }
        planDto.setName(planNameInput.getText().toString());
        if (TextUtils.isEmpty(introInput.getText().toString().trim())) {
            planDto.setIntro("");
        } else {
            planDto.setIntro(introInput.getText().toString());
        }


        // The request sends the user id, token and plan id with the new name, intro and whatever
        // cover planDto currently holds.
        UserHttpHelper.getInstace(this).changePlan(PersonPre.getUserID(), PersonPre.getUserToken(),
                planDto.getPlanid(), planDto.getName(),
                planDto.getCover(), planDto.getIntro(),
                new BaseHttpCallBack<CommonStringResponse>(CommonStringResponse.class, this) {
                    @Override
                    public void onResultSuccess(Object defineTag, CommonStringResponse commonStringResponse) {
                        // Only a non-empty data string counts as success. Otherwise the screen
                        // stays open and no result is set.
                        if (!TextUtils.isEmpty(commonStringResponse.getData())) {
                            showTipsText(getString(R.string.edit_success));
                            Intent intent = new Intent();
                            intent.putExtra("BIBLE_VIPplan_change_data", planDto);
                            setResult(RESULT_OK, intent);
                            finish();

                        }


                    }
                });

    }


}
