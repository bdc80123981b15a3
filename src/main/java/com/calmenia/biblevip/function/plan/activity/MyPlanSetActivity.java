/*
 * Shows the settings for a plan the user already holds and returns the outcome to the launching
 * screen through result codes. initWidget reads the plan and a history flag from the intent. It
 * then decides which controls appear: sharing is hidden when froms is above 1, the time and base
 * options are hidden when deposit is 1, and either the logged-in or logged-out action group is
 * shown. Delete, move-to-history and public toggle each send a server request and act locally only
 * when the answer's data is 1. Child editors hand back a changed plan via onActivityResult, and
 * leaving the screen returns it with RESULT_OK when anything changed.
 */
package com.calmenia.biblevip.function.plan.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.dao.PlanSaveDao;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.MyPlanDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_my_plan_set)
public class MyPlanSetActivity extends BaseBibleActivity {
    /**
     * Intent extra keys written by launch and read in initWidget.
     */
    public static String extraPlanKey = "extraPlan";
    public static String extraHistoryKey = "extraHistory";

    @ViewInject(R.id.share_to_square)
    public ImageView shareToSquareButton;
    @ViewInject(R.id.login_back)
    public LinearLayout loginBackLayout;
    @ViewInject(R.id.unlogin_back)
    public LinearLayout unloginBackLayout;
    @ViewInject(R.id.share_to_square_container)
    public FrameLayout shareContainer;
    @ViewInject(R.id.set_plan_time)
    public TextView setPlanTime;
    @ViewInject(R.id.set_time_line)
    public View setTimeLine;
    @ViewInject(R.id.share_line)
    public View shareLine;
    @ViewInject(R.id.set_plan_base)
    public TextView setPlanBase;
    /**
     * Set by a successful public toggle or an edited plan returned from a child screen. The back
     * button and onBackPressed then return the plan under "BIBLE_VIPplan_change_data".
     */
    public boolean changed = false;

    public MyPlanDto plan;
    public PlanSaveDao planSaveDao;
    /**
     * When true, the logged-out action group is shown even for a logged-in user, and its delete
     * action goes through the server.
     */
    public boolean fromHistory = false;

    /**
     * Started for result with request code 1059, which onActivityResult also accepts for returned
     * plan changes.
     */
    public static void launch(Activity context, MyPlanDto dto, boolean fromHistory) {
        Intent intent = new Intent(context, MyPlanSetActivity.class);
        intent.putExtra(extraPlanKey, dto);
        intent.putExtra(extraHistoryKey, fromHistory);
        context.startActivityForResult(intent, 1059);
    }

    @Event({R.id.activity_back, R.id.set_plan_time, R.id.delete_plan, R.id.delete_unlogin_plan, R.id.set_plan_base_info, R.id.set_plan_base, R.id.share_to_square, R.id.set_judge_money, R.id.move_to_history})
    private void onClick(View v) {
        // Taps the helper reports as repeats are dropped before any action runs.
        if (Tools.isButtonDubleClick500()) return;
        switch (v.getId()) {
            case R.id.activity_back:
                if (changed) {
                    Intent intent = new Intent();
                    intent.putExtra("BIBLE_VIPplan_change_data", plan);
                    setResult(RESULT_OK, intent);
                }
                finish();
                break;
            case R.id.set_plan_time:
                // A plan whose start time is still in the future cannot be rescheduled here; the
                // user just sees a tip.
                if (plan.getStartTime() > System.currentTimeMillis()) {
                    showTipsText(getString(R.string.plan_set_start_wrong));
                    return;
                }
                AdjustPlanTimeActivity.launch(this, plan);
                break;
            case R.id.set_judge_money:
                startActivityClass(AddPlanMoneyActivity.class);
                break;
            case R.id.share_to_square:
                togglePlanOpen();
                break;
            case R.id.set_plan_base_info:
                ResetPlanBaseActivity.start(this, plan);
                break;
            case R.id.set_plan_base:
                ResetPlanAllActivity.start(this, plan);
                break;
            case R.id.delete_plan:
                DialogHelper.showEasyDialog(this, getString(R.string.delete_plan_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deletePlan();
                    }
                });
                break;
            case R.id.move_to_history:
                DialogHelper.showEasyDialog(this, getString(R.string.move_to_history_notice), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        movePlanToHistory();
                    }
                });
                break;
            case R.id.delete_unlogin_plan:
                DialogHelper.showEasyDialog(this, getString(R.string.delete_plan_confirm), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // History plans exist on the server and are deleted there. Otherwise the
                        // plan is removed only from local storage and the screen closes with
                        // result 2.
                        if (fromHistory) deletePlan();
                        else {
                            planSaveDao.deleteData(plan.getPlanid());
                            setResult(2);
                            finish();
                        }
                    }
                });
                break;
        }
    }

    /**
     * The local copy is removed and result 2 returned only after the server confirms with data 1;
     * on any other answer the screen stays open.
     */
    public final void deletePlan() {
        UserHttpHelper.getInstace(this).deletePlan(PersonPre.getUserID(), PersonPre.getUserToken(), plan.getPlanid(),
                new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this)
                {
                    @Override
                    public void onResultSuccess(Object modeltag, CommonResponse response)
                    {
                        super.onResultSuccess(modeltag, response);
                        if (response.getData() == 1)
                        {
                            planSaveDao.deleteData(plan.getPlanid());
                            setResult(2);
                            finish();
                        }
                    }
                });
    }

    /**
     * Mirrors deletePlan, but reports result code 1 so the caller can tell a move to history from
     * a delete.
     */
    public final void movePlanToHistory() {
        UserHttpHelper.getInstace(this).movePlanToHistory(PersonPre.getUserID(), PersonPre.getUserToken(), plan.getPlanid(),
                new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this)
                {
                    @Override
                    public void onResultSuccess(Object modeltag, CommonResponse response)
                    {
                        super.onResultSuccess(modeltag, response);
                        if (response.getData() == 1)
                        {
                            planSaveDao.deleteData(plan.getPlanid());
                            setResult(1);
                            finish();
                        }
                    }
                });
    }

    /**
     * The open flag is treated as 0 or 1, so 1 - opens requests the opposite state. For example,
     * opens 1 sends 0; after confirmation the local flag becomes 0, the button becomes selected
     * and changed is set.
     */
    public final void togglePlanOpen() {
        UserHttpHelper.getInstace(this).openPlan(PersonPre.getUserID(), PersonPre.getUserToken(), 1 - (plan.getOpens())
                , plan.getPlanid(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this)
                {
                    @Override
                    public void onResultSuccess(Object modeltag, CommonResponse response)
                    {
                        super.onResultSuccess(modeltag, response);
                        if (response.getData() == 1)
                        {

                            plan.setOpens(1 - plan.getOpens());
                            shareToSquareButton.setSelected(plan.getOpens() == 0);
                            changed = true;
                        }
                    }
                });
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);

        plan = (MyPlanDto) getIntent().getSerializableExtra(extraPlanKey);
        fromHistory = getIntent().getBooleanExtra(extraHistoryKey, false);
        planSaveDao = new PlanSaveDao();
        // The share button's selected state means the plan is not open (opens == 0).
        shareToSquareButton.setSelected(plan.getOpens() == 0);
        // Plans joined from elsewhere, which JoinPlanStartActivity saves with froms 2, get no
        // sharing control.
        if (plan.getFroms() > 1) {
            shareContainer.setVisibility(View.GONE);
            shareLine.setVisibility(View.GONE);
        }

        // The logged-in action group needs both a user id and a plan that is not from history.
        if (!TextUtils.isEmpty(PersonPre.getUserID()) && !fromHistory) {
            loginBackLayout.setVisibility(View.VISIBLE);
            unloginBackLayout.setVisibility(View.GONE);
        } else {
            loginBackLayout.setVisibility(View.GONE);
            unloginBackLayout.setVisibility(View.VISIBLE);
        }

        // Plans with deposit 1 cannot have their time or base details changed from here.
        if (plan.getDeposit() == 1) {
            setPlanTime.setVisibility(View.GONE);
            setTimeLine.setVisibility(View.GONE);
            setPlanBase.setVisibility(View.GONE);
        }
    }

    /**
     * For request codes 1057 and 1059, any returned data replaces the plan and marks it changed,
     * whatever the result code. Result 4 from request 1079 is passed straight on and this screen
     * closes too.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1057 || requestCode == 1059) {
            if (data != null) {
                plan = (MyPlanDto) data.getSerializableExtra("BIBLE_VIPplan_change_data");
                changed = true;
            }
        } else if (requestCode == 1079 && resultCode == 4) {
            setResult(4);
            finish();
        }
    }

    /**
     * System back returns the same change result as the on-screen back button.
     */
    @Override
    public void onBackPressed() {
        if (changed) {
            Intent intent = new Intent();
            intent.putExtra("BIBLE_VIPplan_change_data", plan);
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }
}
