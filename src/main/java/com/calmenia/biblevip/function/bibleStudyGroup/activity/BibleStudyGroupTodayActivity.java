/*
 * Shows one study-group daily topic: it fetches the topic by tid, renders its HTML body in a
 * WebView, lists its reading passages with done or pending markers, and, when a group id is
 * present, lists the check-in ideas posted for it. The caller supplies "flag", "tid", "gid" and
 * "topicDay" through dataM, and initWidget reads them. The topic response drives bindTopic, which
 * loads the ideas and builds the passage list. chick_state comes from the topic and decides
 * whether the action button opens the reader or the idea editor; onActivityResult rebinds or
 * reloads after each one returns. A single bottom comment dialog serves every reply action through
 * a shared listener field, and link taps inside the topic body are intercepted to show verse
 * popups or open web pages.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.bibletools.BiblePlayTools;
import com.calmenia.biblevip.data.entity.WebJsonEntity;
import com.calmenia.biblevip.function.bibleStudyGroup.adapter.DesIdeasAdapter;
import com.calmenia.biblevip.function.bibleStudyGroup.dialog.BibleStudyGroupIdeasCommentDialog;
import com.calmenia.biblevip.function.plan.activity.StartReadPlanActivity;
import com.calmenia.biblevip.home.activity.BibleAllActivity;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.mine.feedback.PicShowActivity;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.InputMethodUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.PublicWebTools;
import com.calmenia.biblevip.utils.ScriptureCopyTemplate;
import com.calmenia.biblevip.utils.ScriptureCopyUtil;
import com.calmenia.biblevip.utils.StudyThemeUtils;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.UrlParse;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.view.Alert_Dialog_WebBible;
import com.calmenia.biblevip.view.VivoWebview;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleStudyGroupCheckinIdeasDto;
import com.calmenia.httplib.dto.BibleStudyGroupDailyTopicDto;
import com.calmenia.httplib.dto.BibleStudyGroupIdeasCommentDto;
import com.calmenia.httplib.dto.CatalogBookDto;
import com.calmenia.httplib.dto.CatalogVerseDto;
import com.calmenia.httplib.dto.PlanItemDto;
import com.calmenia.httplib.dto.PlanReadDto;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.resp.BibleStudyGroupCheckinIdeasResponse;
import com.calmenia.httplib.resp.BibleStudyGroupDailyTopicResponse;
import com.calmenia.httplib.resp.BibleStudyGroupIdeasCommentResponse;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.CommonStringResponse;
import com.calmenia.httplib.utils.AESCBC128Util;
import com.calmenia.httplib.utils.ToastUtil;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_bible_today)
public class BibleStudyGroupTodayActivity extends BaseBibleActivity implements DesIdeasAdapter.DesIdeasClickListener {

    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    /**
     * Shows the topic's date, or its date range, as written by bindPlanDates.
     */
    @ViewInject(R.id.tv_day)
    private TextView tv_day;

    @ViewInject(R.id.layout_ideas)
    private LinearLayout layoutIdeas;

    @ViewInject(R.id.recycler_ideas)
    private LRecyclerView recyclerIdeas;
    @ViewInject(R.id.recycler_bible)
    private RecyclerView recyclerBible;
    @ViewInject(R.id.tv_apply)
    private TextView tv_apply;

    @ViewInject(R.id.layout_main)
    private LinearLayout layoutMain;

    /**
     * Shows the topic body as HTML. It stays hidden until a topic with a non-empty body arrives.
     */
    @ViewInject(R.id.note_content)
    private VivoWebview noteContent;
    private PublicWebTools webTools;
    @ViewInject(R.id.lost_center_line)
    private View lostLineCenter;
    @ViewInject(R.id.layout_body)
    private NestedScrollView layoutBody;
    @ViewInject(R.id.layout_error)
    private LinearLayout layoutError;
    /**
     * Empty-state view for the ideas list. onResume, deleteIdeas and every ideas callback set it
     * from whether the adapter holds any items.
     */
    @ViewInject(R.id.no_plan_in)
    private LinearLayout layoutNoPlan;
    @ViewInject(R.id.layout_idea_title)
    private RelativeLayout layoutTitle;
    private BibleReadDao bibleReadDao;
    private Gson gson;
    /**
     * Set only by the daily-topic response and null until then. openThemeReader, openIdeaEditor
     * and bindPlanDates all assume the topic has already loaded.
     */
    private BibleStudyGroupDailyTopicDto dailyTopic;
    private DesIdeasAdapter ideasAdapter;
    /**
     * Stays 0 unless flag is "1". A value of 0 suppresses the ideas request and keeps the
     * empty-state view hidden in onResume.
     */
    private long groupId;
    /**
     * Caller mode. "1" reads the group id and topic day and enables the check-in markers and the
     * action button. "2" hides the title row and the ideas section. Any other value gets neither
     * treatment.
     */
    private String flag;
    private String topicId;
    /**
     * Day number compared with Tools.getNoeEpochDay() to decide whether the topic can be opened in
     * the check-in reader yet.
     */
    private long topicDay;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    /**
     * Cached from PersonPre in initWidget; isAdmin answers from this value alone.
     */
    private int groupLeaders;


    @ViewInject(R.id.tv_chick_num)
    private TextView tv_chickNum;
    @ViewInject(R.id.line1)
    private View line1;

    /**
     * Check-in state taken from the topic response. A value of 1 draws every passage as done and
     * turns the action button into the idea editor. onActivityResult sets it to 1 after the reader
     * returns OK.
     */
    private int chick_state;


    /**
     * Back behaves like onKeyDown, so the caller receives RESULT_OK whenever something changed
     * here. The count label puts gid, tid and chooseTab 0 into dataM before starting
     * BibleStudyGroupClockActivity.
     */
    @Event(value = {R.id.activity_back, R.id.tv_chick_num, R.id.tv_apply})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                if (resultChanged) {
                    setResult(Activity.RESULT_OK);
                }
                finish();
                break;
            case R.id.tv_chick_num:
                dataM.putData("gid", groupId);
                dataM.putData("tid", topicId);
                dataM.putData("chooseTab", 0);
                startActivityClass(BibleStudyGroupClockActivity.class);
                break;
            case R.id.tv_apply:
                // Once checked in (1), the button posts an idea. Otherwise it starts the reader,
                // and the reader's OK result (request 2040) marks this screen as checked in.
                if (chick_state == 1) {
                    openIdeaEditor();
                } else {
                    openThemeReader();
                }
                break;

        }
    }

    /**
     * Fetches every comment on the tapped check-in by its cid, and only opens the comment dialog
     * once they arrive. The row's like label is passed along so the dialog can update it.
     */
    @Override
    public void onCommentClick(int position, BibleStudyGroupCheckinIdeasDto checkinIdeasDto, TextView idea_text) {
        //请求当前打卡的所有评论
        UserHttpHelper.getInstace(BibleStudyGroupTodayActivity.this).getBibleStudyGroupIdeasComment(PersonPre.getUserID(), PersonPre.getUserToken(), checkinIdeasDto.getCid(), new BaseHttpCallBack<BibleStudyGroupIdeasCommentResponse>(BibleStudyGroupIdeasCommentResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object result, BibleStudyGroupIdeasCommentResponse obj) {
                // The dialog is built from the fetched list, so a failed request opens no dialog
                // at all.
                showCommentDialog(position, checkinIdeasDto, obj.getData(), idea_text);
            }
        });

    }

    /**
     * Asks for confirmation first; the delete request runs only from the dialog's positive button.
     * The comment dialog also calls this when its delete targets the check-in itself rather than a
     * reply.
     */
    @Override
    public void onDeleteClick(long cid, int position) {
        //删除我的打卡
        DialogHelper.showEasyDialog(mContext, "您确定要删除该数据吗？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //调用删除接口
                deleteIdeas(cid, position);
            }
        });
    }

    /**
     * Single bottom sheet for writing comments and replies. initCommentDialog builds it once, so
     * it must exist before showEditDialog is called.
     */
    private AlertDialog commentDialog;
    private EditText writeComment;
    private TextView postComment;
    /**
     * Receives the submitted text for whichever reply opened the dialog. It is cleared 100 ms
     * after dismissal, so a submit without a fresh showEditDialog call is dropped by the null
     * check.
     */
    private BibleStudyGroupDesActivity.DialogEditListener listener;

    /**
     * Records the submit target and shows the dialog. It then waits 100 ms before focusing the
     * input and raising the keyboard, so focus is requested only after the dialog window is up.
     */
    @Override
    public void showEditDialog(BibleStudyGroupDesActivity.DialogEditListener listener) {
        this.listener = listener;
        commentDialog.show();
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                writeComment.setFocusable(true);
                writeComment.setFocusableInTouchMode(true);
                writeComment.requestFocus();
                InputMethodUtils.show(mContext, writeComment);
            }
        }, 100);
    }

    private Drawable likeSelectedDrawable;
    private Drawable likeDrawable;

    /**
     * Runs a script in the loaded page that gives every img element a click handler calling
     * window.imagelistener.openImage with the image's src. The bridge name must match the one
     * registered in setupWebView.
     */
    @SuppressLint("JavascriptInterface")
    private void injectImageListener() {
        //添加js解析图片的点击事件
        String javascript = "javascript:(function(){" +
                "var objs = document.getElementsByTagName(\"img\"); " +
                "for(var i=0;i<objs.length;i++)  " +
                "{" +
                "    objs[i].onclick=function()  " +
                "    {  " +
                "        window.imagelistener.openImage(this.src);" +
                "      }  " +
                "}" +
                "})()";
        noteContent.loadUrl(javascript);
    }

    /**
     * Bridge object exposed to the page as imagelistener. openImage opens the tapped image URL in
     * PicShowActivity.
     */
    public class MJavascriptInterface {
        @JavascriptInterface
        public void openImage(String img) {
            PicShowActivity.launch(mContext, img);
        }
    }

    /**
     * Reads the launch values from dataM, applies the flag-specific layout, and starts the topic
     * request before the ideas adapters are built. The response reaches bindTopic, which calls
     * loadIdeas and uses those adapters, so they must be in place by the time the response is
     * handled. onRestoreInstanceState calls this again with the restored values.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void initWidget(Bundle bundle) {
        super.initWidget(bundle);
        webTools = new PublicWebTools(this);
        flag = (String) dataM.getData("flag");
        topicId = (String) dataM.getData("tid");
        if ("1".equals(flag)) {
            groupId = (long) dataM.getData("gid");
            // If topicDay is missing or is not a Long, the cast throws (either unboxing null or a
            // ClassCastException). In that case the day falls back to Tools.getNoeEpochDay().
            try {
                topicDay = (long) dataM.getData("topicDay");
            } catch (Exception e) {
                topicDay = Tools.getNoeEpochDay();
            }

        }
        // Hides the title row, divider, empty-state view and ideas, so only the topic body and
        // passages remain, on a plain background chosen by dark mode.
        if ("2".equals(flag)) {
            layoutTitle.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
            layoutBody.setBackgroundColor(mContext.getResources().getColor(PersonPre.getDark() ? R.color.back_gray_dark : R.color.back_gray_light));
            layoutNoPlan.setVisibility(View.GONE);
            layoutIdeas.setVisibility(View.GONE);
        }
        // Must be created before loadBibles below, which parses each book's chapter JSON with it.
        gson = new Gson();

        bibleReadDao = new BibleReadDao();
        hasSummary = bibleReadDao.hasSum(PersonPre.getReadingBibleId());
        // Kept hidden until bindTopic shows it, so the body never appears half filled before the
        // topic arrives.
        layoutBody.setVisibility(View.GONE);
        likeSelectedDrawable = ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.idea_like_select_dark : R.drawable.idea_like_select_light);
        likeDrawable = ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.idea_like_dark : R.drawable.idea_like_light);

        tv_apply.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.read_main_dark : R.color.read_main_red));
        groupLeaders = PersonPre.getGroupLeaders();
        noteContent.setVisibility(View.GONE);
        loadDailyTopic();//加载数据
        ideasAdapter = new DesIdeasAdapter(this, this);
        ideasAdapter.setHideTitle(true);
        lRecyclerViewAdapter = new LRecyclerViewAdapter(ideasAdapter);
        recyclerIdeas.setLayoutManager(new LinearLayoutManager(this));
        recyclerIdeas.setAdapter(lRecyclerViewAdapter);
        // Pull-to-refresh is off, so the ideas list changes only through loadIdeas and
        // deleteIdeas.
        recyclerIdeas.setPullRefreshEnabled(false);
        loadBibles();
        initCommentDialog();
        Tools.initLineColo2(mContext, lostLineCenter);

        recyclerBible.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        recyclerIdeas.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);

    }

    /**
     * Requests the topic by tid, sending current as 1 when flag is "1" and 0 otherwise. On success
     * it stores the topic and its check-in state, writes the check-in count label and binds the
     * screen.
     */
    @SuppressLint("SetTextI18n")
    private void loadDailyTopic() {
        int current = "1".equals(flag) ? 1 : 0;

        UserHttpHelper.getInstace(this).getBibleStudyGroupDailyTopic(PersonPre.getUserID(), PersonPre.getUserToken(), topicId, current, new BaseHttpCallBack<BibleStudyGroupDailyTopicResponse>(BibleStudyGroupDailyTopicResponse.class, this) {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }

            @Override
            public void onResultError(String text) {
                super.onResultError(text);
                // The error layout appears only when the error text does not contain "200". A
                // message containing that substring leaves the body hidden without showing the
                // error layout.
                if (!text.contains("200")) {
                    layoutError.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onStarted() {
                setShowProgress(false);
                ToastUtil.setIsCanShow(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object result, BibleStudyGroupDailyTopicResponse obj) {

                dailyTopic = obj.getData();
                chick_state = dailyTopic.getCheckin();
                String text = getString(R.string.sort_by_readed_num, dailyTopic.getCcount());

                tv_chickNum.setText(text);
                bindTopic();
            }
        });
    }

    private CommonRecyclerAdapter planAdapter;

    /**
     * Icons for passages already read and passages still pending. bindTopic creates them with
     * explicit bounds.
     */
    private Drawable pendingDrawable, doneDrawable;

    private String bibleId;

    private boolean hasSummary = false;

    /**
     * Starts the ideas request, then fills the title, body and passage list from dailyTopic. Each
     * call builds a new passage adapter and fills it through bindPlanDates, so rebinding after a
     * check-in replaces the list instead of appending to it. With a null topic, only the title is
     * cleared.
     */
    private void bindTopic() {
        loadIdeas();
        layoutBody.setVisibility(View.VISIBLE);
        if (dailyTopic != null) {
            tv_title.setText(dailyTopic.getTitle());

            if (!TextUtils.isEmpty(dailyTopic.getBody())) {

                //WebView配置
                noteContent.setVisibility(View.VISIBLE);
                noteContent.loadDataWithBaseURL(null, TextChangeUtils.contentToHtml(this, dailyTopic.getBody()), "text/html", "UTF-8", null);
                setupWebView();
            } else {
                noteContent.setVisibility(View.GONE);
            }
            // The done icon follows the user's style colour: the drawable resource name gets
            // PersonPre.getStyleColor() as a suffix, and UIUtils.getResId resolves that name at
            // run time.
            doneDrawable = ContextCompat.getDrawable(mContext, PersonPre.getDark() ? R.drawable.home_correct_selected_dark : UIUtils.getResId(mContext, "home_correct_selected_" + PersonPre.getStyleColor()));
            pendingDrawable = ContextCompat.getDrawable(mContext, PersonPre.getDark() ? R.drawable.home_correct_nodark : R.drawable.home_correct_selected);

            // Bounds are required because setCompoundDrawables draws with the drawable's current
            // bounds, which are empty for a freshly loaded drawable.
            if (null != doneDrawable) {
                doneDrawable.setBounds(0, 0, doneDrawable.getIntrinsicWidth(), doneDrawable.getIntrinsicHeight());
            }
            if (null != pendingDrawable) {
                pendingDrawable.setBounds(0, 0, pendingDrawable.getIntrinsicWidth(), pendingDrawable.getIntrinsicHeight());
            }


            StudyThemeUtils studyThemeUtils = new StudyThemeUtils();
            planAdapter = new CommonRecyclerAdapter<PlanReadDto>(this, R.layout.item_plan_data) {
                @Override
                public void convert(com.calmenia.biblevip.base.adapter.ViewHolder viewHolder, final PlanReadDto planReadDto, final int position) {
                    final TextView planText = (TextView) viewHolder.getView(R.id.plan_data);
                    planText.setText(studyThemeUtils.changeText(planReadDto));
                    planText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light));

                    // Markers are drawn only when flag is "1". When checked in, every row is done.
                    // Otherwise rows up to the read position saved under the key tid_topicDay are
                    // done. Example: a saved position of 1 makes rows 0 and 1 done and row 2
                    // pending.
                    if ("1".equals(flag)) {
                        if (chick_state == 1) {
                            planText.setCompoundDrawables(doneDrawable, null, null, null);
                        } else {
                            if (position > PersonPre.getPlanReadPosition(dailyTopic.getTid() + "_" + dailyTopic.getTopicDay())) {
                                planText.setCompoundDrawables(pendingDrawable, null, null, null);
                            } else {
                                planText.setCompoundDrawables(doneDrawable, null, null, null);
                            }
                        }
                    }
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if ("1".equals(flag)) {
                                // A topic whose day has arrived opens the check-in reader. A
                                // future topic opens StartReadPlanActivity with the raw passage
                                // JSON instead.
                                if (topicDay <= Tools.getNoeEpochDay()) {
                                    openThemeReader();
                                } else {
                                    StartReadPlanActivity.startPlanActivity(BibleStudyGroupTodayActivity.this, dailyTopic.getBibles(), topicId, 0, true, true);
                                }

                            } else {
                                StartReadPlanActivity.startPlanActivity(BibleStudyGroupTodayActivity.this, dailyTopic.getBibles(), topicId, 0, true, true);
                            }


                        }
                    });
                }

            };
            recyclerBible.setAdapter(planAdapter);
            recyclerBible.setLayoutManager(new LinearLayoutManager(this));
            // The action button is shown only for flag "1" once the topic day has come, and its
            // text switches to the publish label after check-in. Other flags hide it.
            if ("1".equals(flag)) {
                if (topicDay <= Tools.getNoeEpochDay()) {
                    tv_apply.setVisibility(View.VISIBLE);
                    if (chick_state == 1) {
                        tv_apply.setText(R.string.publish_experience);
                    }
                }
            } else {
                tv_apply.setVisibility(View.GONE);
            }
            bindPlanDates();//生成计划
        } else {
            tv_title.setText("");
        }
    }


    /**
     * Builds the comment dialog once: full screen width, pinned to the bottom, with the input and
     * post button taken from pop_comment_write. The post button's colour tracks whether any text
     * has been typed.
     */
    private void initCommentDialog() {
        commentDialog = new AlertDialog.Builder(this, R.style.MyMinDialogWidth).create();
        Window dialogWindow = commentDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参值
        lp.width = DensityUtil.getScreenWidth(); // 宽度
        commentDialog.getWindow().setAttributes(lp);

        View layoutComment = LayoutInflater.from(this).inflate(R.layout.pop_comment_write, null);
        SkinManager.getInstance().injectSkin((layoutComment));
        writeComment = layoutComment.findViewById(R.id.write_comment);
        postComment = layoutComment.findViewById(R.id.post_comment);
        writeComment.setHintTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
        writeComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s)) {
                    postComment.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.bible_color_dark : R.color.bible_color_red));
                } else {
                    postComment.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
                }
            }
        });
        postComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The hint decides which empty-input message appears: the write_comment hint means
                // a new comment, any other hint means a reply. Non-empty text goes to the current
                // listener, then the field is cleared and the dialog is closed.
                if (writeComment.getHint().toString().equals(getString(R.string.write_comment))) {
                    if (TextUtils.isEmpty(writeComment.getText())) {
                        showTipsText(getString(R.string.comment_word_empty));
                        return;
                    }
                } else {
                    if (TextUtils.isEmpty(writeComment.getText())) {
                        showTipsText(getString(R.string.reply_empty));
                        return;
                    }
                }
                if (null != listener) {
                    listener.onEditSubmit(writeComment.getText().toString());
                }
                writeComment.setText("");
                commentDialog.dismiss();
            }
        });

        // Hides the keyboard and drops the listener 100 ms after dismissal, so a submit target
        // never outlives one dialog session.
        commentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodUtils.hide(mContext);
                        listener = null;
                    }
                }, 100);
            }
        });
        commentDialog.setView(layoutComment);
    }


    /**
     * Posts a comment or reply on a check-in, using the nickname parsed from the stored user JSON.
     * Empty fuid, funame and rid send a top-level comment. The listener parameter is the dialog's
     * reload callback and hides the field of the same name. A result of 1 invokes it to refresh
     * the thread, 0 shows a failure toast, and any other value does nothing.
     */
    @Override
    public void sendComment(int position, BibleStudyGroupCheckinIdeasDto checkinIdeasDto, String fuid, String funame, String rid, String text, View.OnClickListener listener) {

        UserDto userDto = new Gson().fromJson(PersonPre.getUserInfo(), UserDto.class);
        String nickName = userDto.getNickName();

        UserHttpHelper.getInstace(BibleStudyGroupTodayActivity.this).getBibleStudyGroupReplyComment(PersonPre.getUserID(), PersonPre.getUserToken(), userDto.getNickName(), checkinIdeasDto.getCid(), fuid, funame, rid, text, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object result, CommonResponse obj) {
                if (obj.getData() == 0) {
                    Toast.makeText(mContext, "评论失败", Toast.LENGTH_SHORT).show();
                }
                if (obj.getData() == 1) {

                    listener.onClick(null);
                }
            }
        });
    }

    /**
     * Passages parsed from the topic's bibles JSON; the passage rows are bound from this list.
     */
    private List<PlanReadDto> planReadList;

    /**
     * Fills the passage adapter and writes the date label, formatting each day as yyyy/MM/dd. When
     * enday is 0 or less, or equals topicDay, only the start date is shown. Otherwise the two
     * dates are joined by a hyphen.
     */
    private void bindPlanDates() {
        BiblePlayTools biblePlayTools = new BiblePlayTools();
        planReadList = biblePlayTools.parsePlanReads(dailyTopic.getBibles());
        planAdapter.addData(planReadList);
        String beginDate = DateStampUtils.formatUnixTime1(Tools.getNoeEpochDayToTime(dailyTopic.getTopicDay()), "yyyy/MM/dd");
        if (dailyTopic.getEnday() <= 0 || dailyTopic.getTopicDay() == dailyTopic.getEnday()) {
            tv_day.setText(beginDate);
        } else {
            String endDate = DateStampUtils.formatUnixTime1(Tools.getNoeEpochDayToTime(dailyTopic.getEnday()), "yyyy/MM/dd");
            tv_day.setText(beginDate + "-" + endDate);
        }
    }

    //返回时是否需要通知上一页刷新
    private boolean resultChanged = false;

    /**
     * Request 2040 is the reader started by openThemeReader. An OK result marks this screen
     * checked in, offers to post an idea, and rebinds so the markers and button update. Request
     * 2033 is the idea editor. An OK result restarts paging at offset 0 with a batch of 30 and
     * reloads the ideas.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2040 && resultCode == Activity.RESULT_OK) {

            resultChanged = true;
            DialogHelper.showEasyDialog(mContext, "是否发布心得?", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openIdeaEditor();
                    dialog.dismiss();
                }
            });
            // Set before bindTopic, because the rebuilt passage adapter and the action button read
            // it while binding. The question dialog shown above stays open meanwhile.
            chick_state = 1;
            bindTopic();
        }
        if (requestCode == 2033 && resultCode == Activity.RESULT_OK) {
            //感悟发布成功后，需要刷新感悟列表
            page = 0;
            size = 30;
            loadIdeas();
        }
    }

    /**
     * Restores the global like flag, which updateLike clears while a like request is running.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Tools.isLike = true;
    }

    /**
     * Sets RESULT_OK before finishing when something changed here, matching the back button
     * handled in onClick.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (resultChanged) {
                setResult(Activity.RESULT_OK);
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Copies the saved values back into dataM, because initWidget reads its inputs from there, and
     * then runs initWidget again to rebuild the screen. The casts assume onSaveInstanceState
     * stored all four keys.
     */
    @Override
    public void onRestoreInstanceState(Bundle save) {
        super.onRestoreInstanceState(save);
        groupId = (long) save.getSerializable("gid");
        topicId = (String) save.getSerializable("tid");
        flag = (String) save.getSerializable("flag");
        topicDay = (long) save.getSerializable("topicDay");
        dataM.putData("flag", flag);
        dataM.putData("gid", groupId);
        dataM.putData("tid", topicId);
        dataM.putData("topicDay", topicDay);
        initWidget(save);
    }

    /**
     * Acts only after a topic has been bound, which is when planAdapter is set. It redraws the
     * passage markers so a newly saved read position shows.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (planAdapter != null) {
            planAdapter.notifyDataSetChanged();
            // The empty-state view is shown only when no ideas are loaded, flag is not "2" and a
            // group id exists, mirroring the conditions under which loadIdeas runs.
            if (ideasAdapter.getData2().isEmpty() && !"2".equals(flag) && groupId != 0) {
                layoutNoPlan.setVisibility(View.VISIBLE);
            } else {
                layoutNoPlan.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stores the four launch values that onRestoreInstanceState reads back; groupId and topicDay
     * are boxed to Long.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("gid", groupId);
        outState.putSerializable("tid", topicId);
        outState.putSerializable("flag", flag);
        outState.putSerializable("topicDay", topicDay);

    }

    /**
     * Passes the tapped user's id through dataM under the key "usreId", spelled that way, before
     * starting BibleStudyGroupInformationActivity.
     */
    @Override
    public void onAvatarClick(BibleStudyGroupCheckinIdeasDto dto) {
        dataM.putData("usreId", dto.getUserId());
        startActivityClass(BibleStudyGroupInformationActivity.class);
    }

    /**
     * Enables JavaScript and registers the imagelistener bridge that the injected script calls. It
     * then installs a client that adds the image handlers once a page finishes loading and
     * intercepts every link tap.
     */
    private void setupWebView() {
        WebSettings webSettings = noteContent.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setSupportZoom(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportMultipleWindows(true);

        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setCacheMode(-1);
        webSettings.setDatabaseEnabled(true);
        noteContent.setDrawingCacheEnabled(true);
        noteContent.setScrollbarFadingEnabled(true);
        //注册图片点击的JS接口
        noteContent.addJavascriptInterface(new MJavascriptInterface(), "imagelistener");
        noteContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                //页面加载完成后注入图片点击事件
                injectImageListener();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("bible://v2/openBible")) {
                    Map<String, String> params = UrlParse.getUrlParams(url);
                    List<WebJsonEntity> bsArray = Tools.getJson2ArrayList(params.get("bs"), new TypeToken<List<WebJsonEntity>>() {
                    }.getType());
                    if (bsArray != null && !bsArray.isEmpty()) {
                        webTools.doOpenBibleV2(bsArray);
                    }
                } else if (url.contains("bible://openBible")) {//单个章节
                    Map<String, String> params = UrlParse.getUrlParams(url);
                    // Defaults to the user's reading bible and switches to the t parameter only
                    // when bibleReadDao.initDbNo accepts it.
                    bibleId = PersonPre.getReadingBibleId();
                    if (params.containsKey("t") && bibleReadDao.initDbNo(params.get("t"))) {
                        bibleId = params.get("t");
                    }
                    if (params.containsKey("b") && params.containsKey("c")) {
                        List<VersesDto> verses = findVerses(bibleId, params.get("b"), params.get("c"), params.get("v"));
                        // Returns without a popup when the reference yields no verses, for example
                        // a non-numeric book or chapter.
                        if (verses.isEmpty()) {
                            return true;
                        }

                        Alert_Dialog_WebBible dialog = new Alert_Dialog_WebBible(mContext, new Alert_Dialog_WebBible.WebBibleClickListener() {
                            @Override
                            public void onCopy(ArrayList<VersesDto> data) {


                                ClipboardManager cmb = (ClipboardManager) BibleStudyGroupTodayActivity.this.getSystemService(CLIPBOARD_SERVICE);
                                List<String> idList = new ArrayList<>();
                                List<Integer> idIntList = new ArrayList<>();
                                for (VersesDto item : data) {
                                    // Builds quoted keys for the DAO lookup. Book 43, chapter 3,
                                    // verse 16 gives 'verse_43_3_16'.
                                    idList.add("'verse_" + params.get("b") + "_" + params.get("c") + "_" + item.getId() + "'");
                                    idIntList.add(item.getId());
                                }

                                List<VersesDto> verses = bibleReadDao.getAllData(bibleId, idList);
                                // Both lists are sorted so the verses and their numbers line up in
                                // the same ascending order for renderByMore.
                                Collections.sort(verses);
                                Collections.sort(idIntList);
                                ScriptureCopyTemplate copyTemplate = null;
                                // A missing or unparsable saved template leaves copyTemplate null,
                                // and renderByMore receives it that way.
                                try {
                                    copyTemplate = gson.fromJson(PersonPre.getCopySaveTemp(), ScriptureCopyTemplate.class);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                cmb.setText(ScriptureCopyUtil.renderByMore(verses, idIntList, bibleReadDao.getBibleAllName(bibleId), bibleReadDao.getBibleName(bibleId), copyTemplate));

                                showTipsId(R.string.copy_success);

                            }

                            @Override
                            public void onShowAll() {
                                BibleAllActivity.start(mContext, params.get("b"), params.get("c"));
                            }
                        });
                        // The popup title is the book name plus the chapter, with :verse appended
                        // when a v parameter is present.
                        String data = params.containsKey("v") ? String.format("%s %s:%s", bibleReadDao.getBookName(bibleId, params.get("b")), params.get("c"), params.get("v")) : String.format("%s %s", bibleReadDao.getBookName(bibleId, params.get("b")), params.get("c"));
                        dialog.setV1Data(data, findVerses(bibleId, params.get("b"), params.get("c"), params.get("v")));
                        dialog.show();
                    }
                } else {
                    Log.e("com.biblevip.tag", "shouldOverrideUrlLoading: " + url);
                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        PublicWebActivity.startWithHasDown(mContext, url, false);
                    }
                }
                return true;
            }
        });

    }


    /**
     * Shows the comments popup for one check-in and wires up its actions. Replies go through the
     * shared edit dialog and sendComment. Deletes remove either a single reply or the whole
     * check-in. Like changes are mirrored on the row's label. The dialog's own reload listener is
     * handed to each request so the popup refreshes after a successful change.
     */
    private void showCommentDialog(int Position, BibleStudyGroupCheckinIdeasDto Dto, List<BibleStudyGroupIdeasCommentDto> data, TextView idea_text) {
        BibleStudyGroupIdeasCommentDialog ideasCommentDialog = new BibleStudyGroupIdeasCommentDialog(mContext, Dto, data);
        View.OnClickListener loadCommentsListener = ideasCommentDialog.getLoadCommentsListener();
        ideasCommentDialog.setReplyClickListener(new BibleStudyGroupIdeasCommentDialog.ReplyClickListener() {
            @Override
            public void onReplyClicked(BibleStudyGroupIdeasCommentDto dto) {
                BibleStudyGroupDesActivity.DialogEditListener dialogEditListener = new BibleStudyGroupDesActivity.DialogEditListener() {

                    @Override
                    public void onEditSubmit(String text) {

                        // A null dto means replying to the check-in itself, which is sent with
                        // empty reply-target fields.
                        if (dto != null) {

                            String fuid = dto.getFuid();
                            String funame = dto.getFuname();
                            String rid = dto.getRid();
                            sendComment(Position, Dto, fuid, funame, rid, text, loadCommentsListener);

                        } else {

                            sendComment(Position, Dto, "", "", "", text, loadCommentsListener);

                        }
                    }
                };

                showEditDialog(dialogEditListener);

            }

            @Override
            public void onDeleteClicked(BibleStudyGroupIdeasCommentDto dto, int Position) {

                long cid = Dto.getCid();
                // A non-null dto identifies one reply by its rid. A null dto deletes the whole
                // check-in through the confirmation in onDeleteClick.
                if (dto != null) {
                    String rid = dto.getRid();
                    UserHttpHelper.getInstace(mContext).getBibleStudyGroupdeleteComment(PersonPre.getUserID(), PersonPre.getUserToken(), cid, rid, Position, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, mContext) {
                        @Override
                        public void onStarted() {
                            setShowProgress(false);
                            super.onStarted();
                        }

                        @Override
                        public void onResultSuccess(Object result, CommonResponse obj) {
                            if (obj.getData() == 1) {

                                loadCommentsListener.onClick(null);
                            }
                        }
                    });

                } else {

                    onDeleteClick(cid, Position);
                }

            }


            @Override
            public void onLikesUpdated(String newLikesCount) {

                idea_text.setText(newLikesCount);
                // The liked state is read from PersonalPre by cid, so the icon and colour follow
                // the stored flag rather than the count text.
                boolean isLiked = PersonalPre.getBibleStudyGroupIdeaLikeListFlag(Dto.getCid());//查询喜欢

                if (isLiked) {
                    idea_text.setCompoundDrawablesWithIntrinsicBounds(likeSelectedDrawable, null, null, null);
                    idea_text.setTextColor(ContextCompat.getColor(mContext, R.color.bible_color_red));
                } else {
                    idea_text.setCompoundDrawablesWithIntrinsicBounds(likeDrawable, null, null, null);
                    idea_text.setTextColor(ContextCompat.getColor(mContext, R.color.text_not_light));
                }

            }
        });


        ideasCommentDialog.showAtLocation(layoutMain, Gravity.BOTTOM, 0, 0);


    }

    /**
     * Verse counts for every chapter of the reading bible, filled by loadBibles in book order.
     */
    private List<Integer> zj = new ArrayList<>();

    /**
     * Returns an empty list unless book and chapter are both non-empty digit strings. With no
     * verse, it loads the whole chapter. Otherwise TextChangeUtils.resetVerseText normalizes the
     * verse text, and an empty result also yields an empty list. Example: book "43", chapter "3"
     * and no verse returns all of chapter 3.
     */
    private List<VersesDto> findVerses(String bibleId, String book, String chapter, String verse) {
        if (TextUtils.isEmpty(book) || TextUtils.isEmpty(chapter) || !TextUtils.isDigitsOnly(book) || !TextUtils.isDigitsOnly(chapter)) {
            return new ArrayList<>();
        }
        if (TextUtils.isEmpty(verse)) {
            return bibleReadDao.getVerse(bibleId, Integer.parseInt(book), Integer.parseInt(chapter));
        } else {
            if (TextChangeUtils.resetVerseText(verse).isEmpty()) {
                return new ArrayList<>();
            }
            return bibleReadDao.getNoteVerseData(bibleId, book, chapter, TextChangeUtils.resetVerseText(verse));

        }
    }


    //加载各章节的经文数
    private void loadBibles() {
        // Cleared first so that a second initWidget run, after a restore, does not append another
        // copy.
        zj.clear();
        List<CatalogBookDto> catalogBooks = bibleReadDao.getAllBibleData(PersonPre.getReadingBibleId());
        for (int i = 0; i < catalogBooks.size(); i++) {
            // Each book stores its chapters as a JSON array. Entries with id 0 are skipped, and
            // every other entry adds its verse count.
            CatalogVerseDto[] verseList = gson.fromJson(catalogBooks.get(i).getChapters(), CatalogVerseDto[].class);
            for (CatalogVerseDto verseItem : verseList) {
                if (verseItem.getId() != 0) {
                    zj.add(verseItem.getVerses());
                }
            }
        }

    }

    /**
     * Offset of the ideas already loaded; each successful batch adds its length. size is the next
     * batch to request: it becomes the last batch's length, or 0 after an error or an empty reply.
     * Example: a first reply of 12 items leaves page 12 and size 12.
     */
    private int page = 0;
    private int size = 30;

    /**
     * Skipped when flag is "2" or there is no group id. On page 0 the adapter is cleared before
     * adding, so a reload replaces the list; later pages append to it. Every outcome refreshes the
     * list, ends the refresh state and sets the empty-state view from whether any items remain.
     */
    private void loadIdeas() {
        if ("2".equals(flag)) return;
        if (groupId == 0) {
            return;
        }
        UserHttpHelper.getInstace(BibleStudyGroupTodayActivity.this).getBibleStudyGroupCheckinIdeasTid(PersonPre.getUserID(), PersonPre.getUserToken(), groupId, topicId, page, size, new BaseHttpCallBack<BibleStudyGroupCheckinIdeasResponse>(BibleStudyGroupCheckinIdeasResponse.class, this) {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                size = 0;
                lRecyclerViewAdapter.notifyDataSetChanged();
                recyclerIdeas.refreshComplete(0);
                if (ideasAdapter.getData2().isEmpty()) {
                    layoutNoPlan.setVisibility(View.VISIBLE);
                } else {
                    layoutNoPlan.setVisibility(View.GONE);
                }
            }

            @Override
            public void onResultError(String text) {
                super.onResultError(text);
                size = 0;
                lRecyclerViewAdapter.notifyDataSetChanged();
                recyclerIdeas.refreshComplete(0);
                if (ideasAdapter.getData2().isEmpty()) {
                    layoutNoPlan.setVisibility(View.VISIBLE);
                } else {
                    layoutNoPlan.setVisibility(View.GONE);
                }

            }

            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object result, BibleStudyGroupCheckinIdeasResponse obj) {

                // Clearing happens inside the callback rather than before the request, so the old
                // list stays visible until the reply arrives.
                if (page == 0) {

                    ideasAdapter.clear();
                    if (obj.getData() != null && !obj.getData().isEmpty()) {
                        List<BibleStudyGroupCheckinIdeasDto>  data = obj.getData();
                        Set<String> uniqueUserIdSet = new HashSet<>();
                        for (BibleStudyGroupCheckinIdeasDto item : data) {
                            uniqueUserIdSet.add(item.getUserId());
                        }
                    }

                }
                if (obj.getData() != null && !obj.getData().isEmpty()) {
                    ideasAdapter.addAllItems(obj.getData());
                    size = obj.getData().size();
                    page += size;
                } else {
                    size = 0;
                }
                lRecyclerViewAdapter.notifyDataSetChanged();
                recyclerIdeas.refreshComplete(0);
                if (ideasAdapter.getData2().isEmpty()) {
                    layoutNoPlan.setVisibility(View.VISIBLE);
                } else {
                    layoutNoPlan.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * Deletes a check-in by its cid and also sends its list position. A result of 1 removes the
     * row by cid and updates the empty-state view. A result of 0 shows a failure toast. Any other
     * value changes nothing.
     */
    private void deleteIdeas(long cid, int i) {
        UserHttpHelper.getInstace(this).getBibleStudyGroupdeleteIdeas(PersonPre.getUserID(), PersonPre.getUserToken(), cid, i, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object result, CommonResponse obj) {
                if (obj.getData() == 0) {
                    Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
                }
                if (obj.getData() == 1) {

                    ideasAdapter.removeItem(cid);
                    lRecyclerViewAdapter.notifyDataSetChanged();
                    if (ideasAdapter.getData2().isEmpty()) {
                        layoutNoPlan.setVisibility(View.VISIBLE);
                    } else {
                        layoutNoPlan.setVisibility(View.GONE);
                    }

                }

            }
        });
    }

    /**
     * Refuses to start when the reading bible's local database is unavailable. Otherwise it
     * converts the topic's passage JSON through StudyThemeUtils, passes the result with gid, tid,
     * day and check-in state through dataM, and starts the reader for request 2040. The day and
     * check-in keys here are "TopicDay" and "Checkin", capitalized, unlike the "topicDay" key this
     * screen reads.
     */
    private void openThemeReader() {
        //需要检测本地版本是否也下载了
        if (!bibleReadDao.initDb(PersonPre.getReadingBibleId())) {
            showTipsText(getString(R.string.this_bible_has_been_delete));
            return;
        }
        List<PlanItemDto> bibles = gson.fromJson(this.dailyTopic.getBibles(), new TypeToken<List<PlanItemDto>>() {
        }.getType());

        StudyThemeUtils studyThemeUtils = new StudyThemeUtils();
        studyThemeUtils.initQcList();
        studyThemeUtils.setPlanItemList(bibles);
        List<PlanItemDto> readPlanBibles = studyThemeUtils.getIosPlanList();

        dataM.putData("bodyExtra", gson.toJson(readPlanBibles));
        dataM.putData("gid", groupId);
        dataM.putData("tid", topicId);
        dataM.putData("TopicDay", topicDay);
        dataM.putData("Checkin", chick_state);

        startActivityForResult(new Intent(mContext, StartReadTodayThemeDZActivity.class), 2040);


    }

    /**
     * Needs a loaded dailyTopic. It sends the topic's own tid and its title, with a null or empty
     * title sent as an empty string, and starts the editor for request 2033.
     */
    private void openIdeaEditor() {

        dataM.putData("gid", groupId);
        dataM.putData("tid", dailyTopic.getTid());
        String topicTitle = dailyTopic.getTitle();
        if (TextUtils.isEmpty(topicTitle)) {
            topicTitle = "";
        }
        dataM.putData("title", topicTitle);
        startActivityForResult(new Intent(mContext, BibleStudyGroupAppleIdeasActivity.class), 2033);
    }

    /**
     * Returns true for any userId whenever the cached group-leader value is non-zero; the argument
     * is not examined.
     */
    @Override
    public boolean isAdmin(String userId) {

        return groupLeaders != 0;
    }


    /**
     * Clears the global Tools.isLike while the like request runs. On success it writes the count
     * string returned by the server into the row label and sets the flag again. Only this success
     * path and onDestroy set the flag back to true.
     */
    @Override
    public void updateLike(TextView tv_likeCount, long cid, String time) {
        Tools.isLike = false;


        UserHttpHelper.getInstace(getBaseContext()).getBibleStudyGroupLikesCheckinIdeas(PersonPre.getUserID(), PersonPre.getUserToken(), cid, time, new BaseHttpCallBack<CommonStringResponse>(CommonStringResponse.class, getBaseContext()) {
            @Override
            public void onStarted() {

                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object result, CommonStringResponse obj) {

                tv_likeCount.setText(obj.getData());

                Tools.isLike = true;
            }

        });
    }


    @Override
    public void onTitleClick(BibleStudyGroupCheckinIdeasDto dto) {
    }


    /**
     * List adapter that shows each verse as its number, two tabs and the formatted text, reusing
     * rows through each view's tag.
     */
    public class DialogVerseAdapter extends BaseListAdapter<VersesDto> {

        private LayoutInflater inflater;

        BibleStudyGroupTodayActivity activity;
        private String bibleId;


        @Override
        public View getView(int postion, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_verse_text, parent, false);
                holder = new DialogVerseAdapter.ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (DialogVerseAdapter.ViewHolder) convertView.getTag();
            }
            // The text goes through activity.formatVerseText, which decodes it first for bibles
            // that bibleReadDao.isNc reports.
            holder.verseText.setText(String.format("%s\t\t%s", mDataList.get(postion).getId() + "", activity.formatVerseText(bibleId, mDataList.get(postion).getContent())));
            holder.verseText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            return convertView;

        }

        /**
         * xUtils injects verseText from the row view inside the constructor.
         */
        public class ViewHolder {
            @ViewInject(R.id.verse_text)
            private TextView verseText;


            public ViewHolder(View view) {
                x.view().inject(this, view);
            }


        }
    }

    /**
     * Applies changeGodText to the verse text, first decoding it with AESCBC128Util when
     * bibleReadDao.isNc(bibleId) is true.
     */
    private String formatVerseText(String bibleId, String bibleText) {
        String formatted = bibleReadDao.isNc(bibleId) ? TextChangeUtils.changeGodText(AESCBC128Util.decode(bibleText)) : TextChangeUtils.changeGodText(bibleText);
        return formatted;


    }

}
