/*
 * Screen where the user applies to delete the account, or cancels a pending deletion. On start,
 * loadDeleteInfo asks the server for an existing deletion record and switches the layout between
 * the apply form and the pending or in-process panels, then starts a once-per-second timer that
 * shows the time elapsed since the record was created. When applying, the delete button first
 * requires the agreement box, then checkGroupLeader blocks study group creators, and a
 * confirmation dialog leads to postDeleteRequest. A successful request reloads the record, so the
 * layout always follows the server state; deleteInfo being null or not decides whether a request
 * means apply or cancel.
 */
package com.calmenia.biblevip.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.ToastUtil;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.httplib.api.MainApi;
import com.calmenia.httplib.base.BaseApi;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.MyBileStudyGroupDto;
import com.calmenia.httplib.dto.loginV2.AccountDeleteInfoDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.MyBileStudyGroupResponse;
import com.calmenia.httplib.resp.VideoCommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_account_delete)
public class AccountDeleteActivity extends BaseBibleActivity {
    public Context context;
    @ViewInject(R.id.delete_in_pending)
    public LinearLayout deleteInPending;
    @ViewInject(R.id.delete_in_process)
    public LinearLayout deleteInProcess;

    @ViewInject(R.id.delete_in_process_time)
    public TextView deleteInProcessTime;
    @ViewInject(R.id.delete_in_pending_time)
    public TextView deleteInPendingTime;

    @ViewInject(R.id.account_delete_check)
    public TextView accountDeleteCheck;
    @ViewInject(R.id.delete_button)
    public TextView deleteButton;
    @ViewInject(R.id.edit_account)
    public EditText editAccount;
    public AccountDeleteInfoDto deleteInfo;
    /**
     * Toggled by the agreement check box; it gates only a new application, since cancelling works
     * without it.
     */
    public boolean agreed = false;

    @Event({R.id.activity_back, R.id.delete_button, R.id.account_delete_check})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_back:
                this.finish();
                break;
            case R.id.delete_button:
                // With no existing record the user must tick the agreement first; with a record,
                // the button cancels and skips both the agreement and the group check.
                if (!agreed && deleteInfo == null) {
                    showToast2(getString(R.string.agree_delete_account_notice));
                } else {
                    if (deleteInfo == null) {
                        checkGroupLeader();
                    } else {
                        showConfirmDialog();
                    }
                    new FirebaseUtils(mContext).doLogEvent("event_me_set_account_destroy");
                }
                break;
            case R.id.account_delete_check:
                // Ticking the box also marks the button as active and shows the optional reason
                // field, which is sent with an application.
                agreed = !agreed;
                accountDeleteCheck.setSelected(agreed);
                deleteButton.setSelected(agreed);
                editAccount.setVisibility(agreed ? View.VISIBLE : View.GONE);
                break;
        }
    }

    /**
     * 注销账户或者取消注销账户
     */
    public final void postDeleteRequest() {
        // The endpoint depends on deleteInfo: null means no record yet, so an application is sent;
        // otherwise the pending deletion is cancelled.
        RequestParams params = UserHttpHelper.getInstace(this).getRequestParams(BaseApi.getDomain()
                + (deleteInfo == null ? MainApi.getPostAccountDelete : MainApi.getPostAccountCancelDelete));
        params.addParameter("userId", PersonPre.getUserID());
        params.addParameter("token", PersonPre.getUserToken());

        String string = editAccount.getText().toString();
        // The typed reason is sent only with a new application; a cancel request never carries a
        // body.
        if (!TextUtils.isEmpty(string) && deleteInfo == null) {
            params.addParameter("body", string);
        }
        UserHttpHelper.getInstace(this).post(params, new BaseHttpCallBack(this) {
            @Override
            public void onResultError(String errorMessage) {
                super.onResultError(errorMessage);
            }

            @Override
            public void onResultSuccess(String result) {
                super.onResultSuccess(result);
                Log.e("com.biblevip.tag", "onResultSuccess: " + result);
                CommonResponse commonResponse = AccountDeleteActivity.this.gson.fromJson(result, CommonResponse.class);
                // Only code 200 with data 1 counts as success and reloads the record to refresh
                // the layout; code 200 with any other data shows a request error, and other codes
                // get no handling here.
                if (commonResponse.getCode() == 200) {
                    if (commonResponse.getData() == 1) {
                        loadDeleteInfo();

                    } else {
                        ToastUtil.showMessage(AccountDeleteActivity.this.context, R.string.request_wrong);
                    }
                }
            }
        });
    }

    /**
     * 检查是否小组创建人
     */
    public final void checkGroupLeader() {
        String Id = PersonPre.getUserID();
        String token = PersonPre.getUserToken();
        int offset = 0;
        // Fetches at most 100 of the user's study groups from offset 0, so only those are checked
        // for a creator role.
        int limit = 100;
        long currentTimes = Tools.getNoeEpochDay();
        UserHttpHelper.getInstace(this).getBibleStudyGroup(Id, token, offset, limit, currentTimes, new BaseHttpCallBack<MyBileStudyGroupResponse>(MyBileStudyGroupResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(true);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object result, MyBileStudyGroupResponse bibleGroupResponse) {
                List<MyBileStudyGroupDto> data = bibleGroupResponse.getData();
                if (data != null && data.size() > 0) {
                    boolean isGroupLeader = false;
                    for (MyBileStudyGroupDto myBileStudyGroupDto : data) {
                        // Role 2 marks the group creator; one such group is enough to refuse
                        // deletion, while an empty or null group list goes straight to the
                        // confirmation dialog.
                        if (myBileStudyGroupDto.getRoles() == 2) {
                            isGroupLeader = true;
                            break;
                        }
                    }
                    if (isGroupLeader) {
                        ToastUtil.showMessage(AccountDeleteActivity.this.context, R.string.group_leader_cannot_delete_notice);
                    } else {
                        showConfirmDialog();
                    }
                } else {
                    showConfirmDialog();
                }
            }
        });
    }


    public final void showConfirmDialog() {
        DialogHelper.showEasyDialog(this, deleteInfo == null ? getString(R.string.apply_delete_account_text) : getString(R.string.cancel_delete_account_text),
                getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stops the elapsed-time display before the request so that the reload
                        // after success can start it again with the new record's time.
                        counting = false;
                        postDeleteRequest();
                    }
                });
    }

    /**
     * 获取账户注销信息
     */
    public final void loadDeleteInfo() {
        RequestParams params = UserHttpHelper.getInstace(this).getRequestParams(BaseApi.getDomain() + MainApi.getAccountDeleteInfo);
        params.addParameter("userId", PersonPre.getUserID());
        params.addParameter("token", PersonPre.getUserToken());
        UserHttpHelper.getInstace(this).get(params, new BaseHttpCallBack(this) {
            @Override
            public void onResultError(String errorMessage) {
                super.onResultError(errorMessage);
            }

            @Override
            public void onResultSuccess(String result) {
                super.onResultSuccess(result);
                Log.e("com.biblevip.tag", "onResultSuccess: " + result);
                BaseResponse baseResponse = AccountDeleteActivity.this.gson.fromJson(result, BaseResponse.class);
                if (baseResponse.getCode() == 200) {
                    Type type = new TypeToken<VideoCommonResponse<AccountDeleteInfoDto>>() {
                    }.getType();
                    VideoCommonResponse<AccountDeleteInfoDto> videoCommonResponse = AccountDeleteActivity.this.gson.fromJson(result, type);
                    if (videoCommonResponse.getData() != null) {
                        //有账户删除记录
                        deleteInfo = videoCommonResponse.getData();
                        // A state above 0 means the deletion is already in process, so the apply
                        // and cancel controls and the pending panel are hidden; state 0 means
                        // pending and turns the button into a cancel button.
                        if (deleteInfo.getState() > 0) {
                            deleteButton.setVisibility(View.GONE);
                            deleteInPending.setVisibility(View.GONE);
                            editAccount.setVisibility(View.GONE);
                        } else {
                            if (deleteInfo.getState() == 0) {
                                deleteInPending.setVisibility(View.VISIBLE);
                                accountDeleteCheck.setVisibility(View.GONE);
                                deleteButton.setSelected(true);
                                deleteButton.setText(getString(R.string.cancel_apply));
                                deleteInProcess.setVisibility(View.GONE);
                                editAccount.setVisibility(View.GONE);
                            }
                        }

                        // Runs for any existing record, whatever its state, so both time fields
                        // start counting from the record's creation time.
                        startCountdown(deleteInfo.getCtime());
                    } else {
                        //没有账户删除记录
                        deleteInfo = null;
                        agreed = false;
                        accountDeleteCheck.setSelected(agreed);
                        accountDeleteCheck.setVisibility(View.VISIBLE);
                        deleteButton.setSelected(false);
                        deleteButton.setText(getString(R.string.account_delete_button));
                        deleteInPending.setVisibility(View.GONE);
                        deleteInProcess.setVisibility(View.GONE);
                        editAccount.setVisibility(View.GONE);
                        editAccount.setText("");

                    }
                }

            }
        });
    }

    /**
     * Creation time of the deletion record in milliseconds, compared with the current time from
     * Date on each tick.
     */
    public long startTime;
    public boolean counting = false;

    @SuppressLint("HandlerLeak")
    public Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The tick only runs and reschedules itself while counting is true, so clearing the
            // flag stops the timer after the message already queued.
            if (counting) {
                long nowTime = new Date().getTime();
                Log.e("com.biblevip.tag", "onResultSuccess: now:" + nowTime);
                // Elapsed whole seconds; for a start time 90,500 ms in the past this gives 90,
                // which DateStampUtils.formatDay turns into text for both time fields.
                int between = (int) ((nowTime - startTime) / 1000);
                String text = DateStampUtils.formatDay(context, between);
                Log.e("com.biblevip.tag", "onResultSuccess: between:" + text);
                deleteInProcessTime.setText(text);
                deleteInPendingTime.setText(text);
                // Posts the next tick one second later; this is what keeps the display updating.
                timerHandler.sendEmptyMessageDelayed(1, 1000);
            }
        }
    };

    public final void startCountdown(long timerT) {
        startTime = timerT;
        counting = true;
        timerHandler.sendEmptyMessage(1);
    }

    public final void showToast2(String message) {
        ToastUtil.showMessage(this, message);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        context = this;
        loadDeleteInfo();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the flag lets the last queued tick return without rescheduling, so the handler
        // stops touching the views once the screen is gone.
        counting = false;
    }
}
