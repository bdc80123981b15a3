/*
 * Lets a group member write a reflection, optionally tied to a topic and a region, and post it.
 * The group id, topic id and title, and today's topic list come in through dataM, and
 * loadTodayTopic refreshes the list from the server for the current day. The topic row opens a
 * bottom dialog over todayTopics. That dialog either sets the topic directly or hands off to
 * BibleStudyGroupHistoryThemeSelectActivity with request 10086, which returns title and tid in its
 * Intent. The region row goes through CountryCityActivity with request 2032 and the shared store.
 * A successful submit finishes the screen with RESULT_OK.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.dialog.BibleAppleIdeasDialog;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleStudyGroupTodayTopicDto;
import com.calmenia.httplib.dto.LocationDto;
import com.calmenia.httplib.resp.BibleStudyGroupAppleIdeasResponse;
import com.calmenia.httplib.resp.BibleStudyGroupTodayTopicResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 读经小组苹果想法
 */
@ContentView(R.layout.activity_bible_study_apple_ideas)
public class BibleStudyGroupAppleIdeasActivity extends BaseBibleActivity {

    @ViewInject(R.id.tv_local)
    public TextView localText;
    @ViewInject(R.id.edit_idea)
    public EditText ideaEditText;
    @ViewInject(R.id.tv_yy_body)
    public TextView topicText;
    /**
     * Read from the store's "gid". It stays 0 if that value is missing when initWidget runs.
     */
    public long groupId;
    /**
     * An empty string means no topic. Both values are sent unchanged with the reflection.
     */
    public String topicTitle, topicId;
    public String country, province, city;

    public Gson gson;
    /**
     * Starts from the store's "todayList", which may be null, and is then replaced by the server
     * response. It is passed to the dialog unchanged.
     */
    public List<BibleStudyGroupTodayTopicDto> todayTopics;

    @Event(value = {R.id.tv_apple, R.id.activity_back, R.id.yy_layout, R.id.re_layout})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_apple:
                String data = ideaEditText.getText().toString();
                if (TextUtils.isEmpty(data)) {
                    showTipsText("请输入您的心得");
                    return;
                }
                String text = localText.getText().toString();
                LocationDto locationDto = new LocationDto();
                // The label still shows the placeholder string when no region was picked. Only a
                // real region is put into the LocationDto; otherwise the dto is sent without a
                // region.
                if (!getString(R.string.location).equals(text)) {
                    locationDto.setRegion(text);
                }
                // Checked after validation and before the request, so a repeated tap flagged by
                // the helper is dropped without sending.
                if (Tools.isButtonDubleClick()) {
                    break;
                }
                submitIdea(data, locationDto);
                break;
            case R.id.activity_back:
                finish();
                break;

            case R.id.yy_layout:
                // The dialog gets the current topicId. A null topic coming back from it clears the
                // title, the id and the shown text.
                BibleAppleIdeasDialog dialog = new BibleAppleIdeasDialog(BibleStudyGroupAppleIdeasActivity.this, todayTopics, topicId);
                dialog.setOnIdeasClickListener(new BibleAppleIdeasDialog.OnIdeasClickListener() {
                    @Override
                    public void onIdeaSelected(BibleStudyGroupTodayTopicDto topic) {
                        if (topic != null) {
                            topicTitle = topic.getTitle();
                            topicId = topic.getTid();
                            topicText.setText(topicTitle);
                        } else {
                            topicTitle = "";
                            topicId = "";
                            topicText.setText("");
                        }
                    }
                });
                dialog.setSelectClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the group and the current topic to the history picker through the
                        // store. Its answer comes back in the Intent for request 10086.
                        dataM.putData("gid", groupId);
                        dataM.putData("tid", topicId);
                        Intent intent = new Intent(mContext, BibleStudyGroupHistoryThemeSelectActivity.class);
                        startActivityForResult(intent, 10086);
                        dialog.dismiss();
                    }
                });
                dialog.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.re_layout:
                String local = localText.getText().toString();
                // The placeholder label means no region, so "chosen" is sent as an empty string
                // rather than the placeholder.
                if (getString(R.string.location).equals(local)) {
                    dataM.putData("chosen", "");
                } else {
                    dataM.putData("chosen", local);
                }
                // Region keys are cleared before opening the picker, so the values read on return
                // are only what the picker wrote.
                dataM.putData("flag", "0");
                dataM.putData("country", "");
                dataM.putData("province", "");
                dataM.putData("city", "");
                Intent intent = new Intent(mContext, CountryCityActivity.class);
                startActivityForResult(intent, 2032);
                break;
        }
    }

    public final void submitIdea(String data, LocationDto locationDto) {
        UserHttpHelper.getInstace(this).postBibleStudyGroupApplyIdeas(PersonPre.getUserID(), PersonPre.getUserToken(), groupId, PersonPre.getGroupNickname(), data, topicId, topicTitle, locationDto,
                new BaseHttpCallBack<BibleStudyGroupAppleIdeasResponse>(BibleStudyGroupAppleIdeasResponse.class, this) {
                    @Override
                    public void onStarted() {
                        // Progress display is switched off before the base start handling runs,
                        // for both requests in this class.
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object t, BibleStudyGroupAppleIdeasResponse data) {
                        setResult(RESULT_OK);
                        finish();
                    }
                });
    }

    public final void loadTodayTopic() {
        // Asks for topics for the day number given by Tools.getNoeEpochDay. The response then
        // replaces todayTopics, as set at 519.
        long date = Tools.getNoeEpochDay();
        UserHttpHelper.getInstace(this).getBibleStudyGroupTodayTopic(PersonPre.getUserID(), PersonPre.getUserToken(), groupId, date, new BaseHttpCallBack<BibleStudyGroupTodayTopicResponse>(BibleStudyGroupTodayTopicResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object t, BibleStudyGroupTodayTopicResponse data) {
                todayTopics = data.getData();
            }
        });
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        // A missing or wrongly typed store value throws here. For example, a null "gid" fails on
        // the long cast first, so groupId stays 0, todayList is never read, and the catch sets the
        // topic id and title to empty.
        try {
            groupId = (long) dataM.getData("gid");
            topicId = (String) dataM.getData("tid");
            topicTitle = (String) dataM.getData("title");
            todayTopics = (List<BibleStudyGroupTodayTopicDto>) dataM.getData("todayList");
        } catch (Exception e) {
            e.printStackTrace();
            topicId = "";
            topicTitle = "";
        }
        if (!TextUtils.isEmpty(topicTitle)) {
            topicText.setText(topicTitle);
        }
        // The hint is cleared whenever a topic id exists, even if the title is empty.
        if (!TextUtils.isEmpty(topicId)) {
            topicText.setHint("");
        }
        // Focus and keyboard are requested one second later through the xUtils task handler rather
        // than right away.
        x.task().postDelayed(() -> focusIdeaInput(), 1000);
        topicText.setHintTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
        loadTodayTopic();
    }

    private void focusIdeaInput() {
        Tools.getFocusAndKeyborad(ideaEditText);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A topic picked on the history screen arrives in the Intent extras.
        if (requestCode == 10086) {
            if (resultCode == RESULT_OK) {
                topicTitle = data.getStringExtra("title");
                topicId = data.getStringExtra("tid");
                topicText.setText(topicTitle);
            }
        }
        // Same region flow as the group screen. For example, country A, province B and city C give
        // "A-B-C", and empty parts are skipped.
        if (requestCode == 2032 && resultCode == RESULT_OK) {
            country = (String) dataM.getData("country");
            province = (String) dataM.getData("province");
            city = (String) dataM.getData("city");
            Log.d("Coutry", country + province + city);
            localText.setText(country);
            if (!TextUtils.isEmpty(province)) {
                localText.append("-" + province);
            }
            if (!TextUtils.isEmpty(city)) {
                localText.append("-" + city);
            }
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only the group id, topic id, draft text and region label come back from the bundle.
        // topicTitle is not part of the saved state.
        groupId = (long) savedInstanceState.getSerializable("gid");
        topicId = (String) savedInstanceState.getSerializable("tid");
        String editStr = (String) savedInstanceState.getSerializable("editStr");
        String localRegion = (String) savedInstanceState.getSerializable("localRegion");
        ideaEditText.setText(editStr);
        localText.setText(localRegion);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("gid", groupId);
        outState.putSerializable("tid", topicId);
        String editStr = ideaEditText.getText().toString();
        String localRegion = localText.getText().toString();
        outState.putSerializable("editStr", editStr);
        outState.putSerializable("localRegion", localRegion);
    }
}
