/*
 * Shows a paged list of a study group's daily topics and lets the user pick one, handing its title
 * and id back to the caller as the activity result. initWidget takes the group id and the selected
 * topic id from dataM, hides leader-only controls, builds the empty-state text and the row
 * adapter, and wires pull-to-refresh, load-more and the sort popup. Each of those callbacks sets
 * or keeps offset, limit and sort and then calls init, which fetches one page and either replaces
 * or extends the adapter's data. The paging fields are shared state: a response rewrites limit and
 * advances offset, and the next load-more reads them.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.base.adapter.ViewHolder;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.view.CommonFunctionPop;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BileStudyFindDailyTopicDto;
import com.calmenia.httplib.dto.PlanItemDto;
import com.calmenia.httplib.resp.BileStudyFindDailyTopicResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/** 查看历史主题 */
@ContentView(R.layout.activity_bible_study_history_theme)
public class BibleStudyGroupHistoryThemeSelectActivity extends BaseBibleActivity {

    /**
     * Shows the label of the current sort order; tapping it opens popSort from the bottom of the
     * screen.
     */
    @ViewInject(R.id.tv_apple)
    TextView tvApple; // 排序列

    @ViewInject(R.id.center_list)
    LRecyclerView centerList; // 列表
    @ViewInject(R.id.no_plan_in)
    LinearLayout noPlanIn; // 无主题
    @ViewInject(R.id.no_plan_text)
    TextView noPlanText;
    /**
     * Hidden together with layoutBottom when the user is not a group leader.
     */
    @ViewInject(R.id.line)
    View itemStartLine;
    @ViewInject(R.id.layout_bottom)
    LinearLayout layoutBottom;

    /**
     * Stays null until initWidget gets past its id check, which is how onRestoreInstanceState
     * tells whether setup still has to run.
     */
    private CommonRecyclerAdapter adapter;
    /**
     * Wraps adapter for LRecyclerView; after data is added, the change is announced through this
     * wrapper.
     */
    protected LRecyclerViewAdapter mLRecyclerViewAdapter;
    private BibleStudyGroupHistoryThemeSelectActivity activity;

    /**
     * Zero means not loaded yet, and initWidget reads the ids from dataM only in that case.
     */
    private long groupId = 0; // 群组Id
    /**
     * Id of the topic currently chosen; any row whose tid equals it shows the red hook.
     */
    private String tid = ""; // 主题Id

    /**
     * Index into the four labels built in initSortPop, stored in PersonPre and sent with each
     * request.
     */
    private int sort; // 排序
    private CommonFunctionPop popSort;

    /**
     * Grows by the size of each page received, so pages of 30 and then 12 leave it at 42.
     */
    private int offset = 0; // 偏移量
    /**
     * After a response this holds the size of the last page rather than the requested size; a
     * value below 30 tells load-more that the server has run out.
     */
    private int limit = 30; // 请求条数

    /**
     * When true, leaving through the back button returns RESULT_OK with no data.
     */
    private boolean change = false; // 是否有改动
    /**
     * Read once from PersonPre; 0 hides leader controls and the value is also passed to the topic
     * request.
     */
    private int group_leaders;

    @Event(value = {R.id.activity_back, R.id.add_day, R.id.add_days, R.id.tv_apple})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back: {
                if (change){
                    setResult(RESULT_OK);
                }
                finish();
            }

            break;
            case R.id.add_day:{
                // The group id goes through dataM rather than the intent; both create screens are
                // started with request code 1061.
                dataM.putData("gid",groupId);
                startActivityForResult(new Intent(mContext,NewBibleStudyThemeActivity.class),1061);
            }break;
            case R.id.add_days:{
                dataM.putData("gid",groupId);
                startActivityForResult(new Intent(mContext,NewBibleStudyThemeSActivity.class),1061);
            }break;
            case R.id.tv_apple: {
                // The popup is shown at the bottom, anchored to the tapped label.
                popSort.showAtLocation(view, Gravity.BOTTOM, 0, 0);
            }
            break;
        }
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        activity = this;
        // If reading the ids fails, for example a missing "gid" whose unboxing throws, setup
        // returns early and adapter stays null.
        if (groupId == 0) {
            try {
                groupId = (long) dataM.getData("gid");
                tid = (String) dataM.getData("tid");
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }

        // Stored in the field so init can send it; the adapter below reads PersonPre again for
        // each row.
        group_leaders = PersonPre.getGroupLeaders();
        if (group_leaders==0){
            itemStartLine.setVisibility(View.GONE);
            layoutBottom.setVisibility(View.GONE);
        }

        // The empty-state text is a bold heading, then a blank line, then for leaders only a
        // second hint line.
        SpannableString m = new SpannableString(getString(R.string.no_bible_group_theme));
        StyleSpan style = new StyleSpan(Typeface.BOLD);
        m.setSpan(style, 0, m.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        noPlanText.setText(m);
        noPlanText.append("\n\n");
        if (group_leaders != 0) {
            // Both branches append the same string resource; the CN branch only wraps it in a
            // SpannableString first.
            if (LanguageUtil.getNowIso(PersonPre.getSystemLanguage()).equals("CN")) {
                SpannableString m2 = new SpannableString(getString(R.string.no_bible_group_theme_text));
                noPlanText.append(m2);
            }else {
                noPlanText.append(getString(R.string.no_bible_group_theme_text));
            }
        }
        adapter = new CommonRecyclerAdapter<BileStudyFindDailyTopicDto>(this, R.layout.item_today_theme) {
            @Override
            public void convert(ViewHolder holder, final BileStudyFindDailyTopicDto bible, final int position) {
                CardView layoutBody = holder.getView(R.id.layout_body);
                // Card colour follows the dark-mode setting each time a row is bound.
                layoutBody.setCardBackgroundColor(PersonPre.getDark() ? Color.parseColor("#ff262626") : Color.WHITE);
                TextView tv = holder.getView(R.id.tv_title);
                Tools.initTitleColor(mContext, tv);
                String title = bible.getTitle();
                if (TextUtils.isEmpty(title)) {
                    tv.setVisibility(View.GONE);
                } else {
                    tv.setVisibility(View.VISIBLE);
                    tv.setText(bible.getTitle());
                }


                // plan_center_more is the same view as the hook below, so the tid check after this
                // decides its final visibility.
                if (PersonPre.getGroupLeaders() == 0) {
                    holder.setVisibility2(R.id.plan_center_more, View.GONE);
                } else {
                    holder.setVisibility2(R.id.plan_center_more, View.VISIBLE);
                }

                holder.getView(R.id.v_line).setBackground(ContextCompat.getDrawable(mContext,
                        PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light));

                ImageView hook = holder.getView(R.id.plan_center_more);
                hook.setImageResource(R.drawable.hook_red);
                if (bible.getTid().equals(tid)) {
                    hook.setVisibility(View.VISIBLE);
                } else {
                    hook.setVisibility(View.GONE);
                }

                // getBibles is JSON text that holds either a list of passages or one object; a
                // failed list parse falls back to a single object wrapped in a list.
                List<PlanItemDto> list = new ArrayList<>();
                try {
                    list = new Gson().fromJson(bible.getBibles(), new TypeToken<List<PlanItemDto>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                    PlanItemDto item = new Gson().fromJson(bible.getBibles(), PlanItemDto.class);
                    list.add(item);
                }

                // The parsed passages are turned into the text that tv_bibles shows.
                String rang = Tools.getBiblePlan(activity, list);

                TextView tvBiblePlan = holder.getView(R.id.tv_bibles);
                tvBiblePlan.setText(rang);
                Tools.initSubColor(mContext, tvBiblePlan);


                // Counts are turned into text by string concatenation; a future topic hides them
                // again further down.
                String ccount = bible.getCcount() + "";
                String icount = bible.getIcount() + "";
                TextView tvCcount = holder.getView(R.id.tv_ccount);
                TextView tvIcount = holder.getView(R.id.tv_icount);
                tvCcount.setVisibility(View.VISIBLE);
                tvIcount.setVisibility(View.VISIBLE);
                Tools.initGrayColor(mContext, tvCcount);
                Tools.initGrayColor(mContext, tvIcount);
                holder.setText(R.id.tv_ccount, ccount);
                holder.setText(R.id.tv_icount, icount);

                // Today as a day count since the epoch, the same unit as getTopicDay.
                long nowDay = Tools.getNoeEpochDay();

                String dayDifferent;
                // Whole-day gap between the topic and today: topic day 19002 against today 19000
                // gives 2, shown as the day after tomorrow.
                int i = (int) (bible.getTopicDay() - nowDay);
                if (i > 0) {
                    switch (i) {
                        case 1: {
                            dayDifferent = getString(R.string.tomorrow);
                        }
                        break;
                        case 2: {
                            dayDifferent = getString(R.string.after_tomorrow);
                        }
                        break;
                        default: {
                            dayDifferent = getString(R.string.after_of_day, i);
                        }
                        break;
                    }
                    // Topics still in the future show no counts.
                    holder.setVisibility2(R.id.tv_ccount, View.GONE);
                    holder.setVisibility2(R.id.tv_icount, View.GONE);
                } else if (i < 0) {
                    switch (-i) {
                        case 1: {
                            dayDifferent = getString(R.string.yesterday);
                        }
                        break;
                        case 2: {
                            dayDifferent = getString(R.string.before_yesterday);
                        }
                        break;
                        default: {
                            dayDifferent = getString(R.string.before_of_day, -i);
                        }
                        break;
                    }
                } else {
                    dayDifferent = getString(R.string.today);
                }

                // Days are scaled by 86,400,000 ms to a timestamp for formatting, so day 1 becomes
                // 86,400,000.
                String today = DateStampUtils.formatUnixTime2(bible.getTopicDay() * 24L * 3600 * 1000);
                TextView topicDay = holder.getView(R.id.tv_topicDay);
                topicDay.setText(today + " " + dayDifferent);
                Tools.initGrayColor(mContext, topicDay);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Quick repeated taps are ignored, so the result is set and finish runs
                        // only once.
                        if (!Tools.isButtonDubleClick()) {
                            ThemeOnClick(bible);
                        }
                    }
                });
            }
        };

        mLRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);

        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        centerList.setLayoutManager(mLinearLayoutManager);
        centerList.setAdapter(mLRecyclerViewAdapter);
        // Resetting offset to 0 makes the response clear the adapter instead of appending to it.
        centerList.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                offset = 0;
                limit = 30;
                init();
            }
        });
        centerList.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A short previous page means nothing is left; the list is marked as having no
                // more items and no request is made.
                if (limit < 30) {
                    centerList.setNoMore(true);
                    return;
                }
                init();
            }
        });

        // Must run before init because it sets sort, which the request sends.
        initSortPop();
        init();
    }

    private void initSortPop() {
        final List<String> labels = new ArrayList<>();
        labels.add(getString(R.string.reverse_in_time));
        labels.add(getString(R.string.sort_in_time));
        labels.add(getString(R.string.reverse_by_readed_people));
        labels.add(getString(R.string.sort_by_readed_people));

        // A stored value of -1 falls back to 0, the first label; any stored value must lie within
        // 0 to 3 for labels.get.
        sort = PersonPre.getInteger("BibleStudyHistoryThemeOrde");
        if (sort == -1){
            sort = 0;
        }
        tvApple.setText(labels.get(sort));
        popSort = new CommonFunctionPop(this, labels);
        popSort.setSelectPosition(sort);
        popSort.setItemClickListener(new CommonFunctionPop.BottomItemClickListener() {
            @Override
            public void itemClick(int position) {
                // Changing the order restarts paging from the first page and keeps the choice for
                // the next visit.
                sort = position;
                tvApple.setText(labels.get(position));
                PersonPre.saveInteger("BibleStudyHistoryThemeOrde", sort);
                offset = 0;
                limit = 30;
                init();
                popSort.dismiss();
            }
        });
    }

    // 点击主题
    protected void ThemeOnClick(BileStudyFindDailyTopicDto bileStudyFindDailyTopicDto){
        // Title and tid go back to the caller; the list itself is left as it is.
        Intent intent = new Intent();
        intent.putExtra("title", bileStudyFindDailyTopicDto.getTitle());
        intent.putExtra("tid", bileStudyFindDailyTopicDto.getTid());

        setResult(RESULT_OK, intent);
        finish();
    }


    private void init() {
        // Today's epoch day is sent with the paging and sort values on every request.
        long nowDay = Tools.getNoeEpochDay();

        UserHttpHelper.getInstace(this).getBibleStudyFindDailyTopic(PersonPre.getUserID(), PersonPre.getUserToken(),
                groupId, group_leaders, sort, offset, limit, nowDay, new BaseHttpCallBack<BileStudyFindDailyTopicResponse>(BileStudyFindDailyTopicResponse.class, this) {

                    @Override
                    public void onStarted() {
                        // Turns off the progress display for these requests before the base
                        // callback starts.
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object State, BileStudyFindDailyTopicResponse data) {
                        List<BileStudyFindDailyTopicDto> obj = data.getData();
                        // Offset 0 marks a first page, either the initial load, a refresh or a new
                        // sort, so earlier rows are cleared first.
                        if (BibleStudyGroupHistoryThemeSelectActivity.this.offset == 0) {
                            adapter.cleanData();
                            if (obj == null || obj.isEmpty()){
                                noPlanIn.setVisibility(View.VISIBLE);
                                centerList.setVisibility(View.GONE);
                                // Ends the refresh indicator even though the list is hidden.
                                centerList.refreshComplete(0);
                                return;
                            }
                            // 隐藏noPlanIn，显示centerList
                            noPlanIn.setVisibility(View.GONE);
                            centerList.setVisibility(View.VISIBLE);
                        }
                        if (data.getData() != null) {
                            adapter.addData(obj);
                            mLRecyclerViewAdapter.notifyDataSetChanged();
                            // limit becomes the page size and offset moves past it, so a page of
                            // 30 allows another load-more and a shorter one ends paging.
                            BibleStudyGroupHistoryThemeSelectActivity.this.limit = data.getData().size();
                            BibleStudyGroupHistoryThemeSelectActivity.this.offset += BibleStudyGroupHistoryThemeSelectActivity.this.limit;
                        } else {
                            // Null data on a later page sets limit to 0, so the next load-more
                            // stops at once.
                            BibleStudyGroupHistoryThemeSelectActivity.this.limit = 0;
                        }
                        centerList.refreshComplete(0);
                    }
                });
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Ids are saved as Serializable and cast back to long and String on restore.
        outState.putSerializable("gid", groupId);
        outState.putSerializable("tid", tid);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the ids before the adapter check below, so a rerun of initWidget uses them.
        groupId = (long) savedInstanceState.getSerializable("gid");
        tid = (String) savedInstanceState.getSerializable("tid");
        // If setup did not complete during creation, it runs here with the restored ids. Because
        // groupId is now non-zero, the dataM read is skipped.
        if (adapter == null) {
            initWidget(savedInstanceState);
        }
    }
}
