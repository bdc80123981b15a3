/*
 * Shows one study group's daily topics as a paged, sortable list; group leaders can also add, edit
 * and delete topics. `initWidget` reads the group id from the shared `dataM` store and shows or
 * hides controls by the `groupLeaders` value. It then builds the row adapter, wires
 * pull-to-refresh and load-more to `loadTopics`, and sets up the sort popup. Paging state lives in
 * `offset` and `pageSize`, which every fresh load (refresh, sort change, successful delete, saved
 * editor) first resets to 0 and 30. Tapping a row fetches that day's topics and opens the today
 * screen for the matching topic id. A save in an editor sets `flagUpdate`, and the back button
 * then reports `RESULT_OK` to the caller.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.calmenia.biblevip.function.bibleStudyGroup.dialog.BibleStudyHistoryDialog;
import com.calmenia.biblevip.function.bibleStudyGroup.dialog.OnDialogItemClickListener;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.StudyThemeUtils;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.view.CommonFunctionPop;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleStudyGroupTodayTopicDto;
import com.calmenia.httplib.dto.BileStudyFindDailyTopicDto;
import com.calmenia.httplib.dto.PlanItemDto;
import com.calmenia.httplib.resp.BibleStudyGroupTodayTopicResponse;
import com.calmenia.httplib.resp.BileStudyFindDailyTopicResponse;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_bible_study_history_theme)
public class BibleStudyGroupHistoryThemeActivity extends BaseBibleActivity {
    @ViewInject(R.id.center_list)
    public LRecyclerView centerList;

    @ViewInject(R.id.no_plan_text)
    public TextView noPlanText;

    @ViewInject(R.id.no_plan_in)
    public LinearLayout noPlanLayout;

    @ViewInject(R.id.layout_main)
    public LinearLayout mainLayout;

    @ViewInject(R.id.tv_apple)
    public TextView orderText;

    @ViewInject(R.id.line)
    public View lineView;

    @ViewInject(R.id.layout_bottom)
    public LinearLayout layoutBottom;

    /**
     * Set to this activity in `initWidget`; the row adapter passes it to `Tools.getBiblePlan` as
     * the context.
     */
    public BibleStudyGroupHistoryThemeActivity activityRef ;

    public CommonFunctionPop orderPop;
    /**
     * Index into the four sort names built in `initOrderPop`: 0 and 1 are by time, 2 and 3 are by
     * read count. It is sent with each request and stored in `PersonPre`.
     */
    public int orderType;

    /**
     * Start position of the next request, and the count of rows loaded so far.
     */
    public int offset=0;
    /**
     * Begins as the requested page size, but each successful load overwrites it with the number of
     * rows returned. Example: pages of 30 and then 12 leave offset 42 and pageSize 12, so the next
     * load-more stops because 12 is under 30.
     */
    public int pageSize=30;

    /**
     * Zero means not yet known; it is filled from `dataM` in `initWidget` or from the saved state
     * in `onRestoreInstanceState`.
     */
    public long gid=0;

    public CommonRecyclerAdapter themeAdapter;

    public LRecyclerViewAdapter recyclerAdapter;

    /**
     * Above zero, the bottom add bar and the edit hint are shown. At zero or below, the bottom bar
     * is hidden. Below zero, the sort control and the count columns are also hidden, and tapping a
     * row opens the today screen with flag "2".
     */
    public int groupLeaders ;

    /**
     * Becomes true only when an editor started with request 1061 returns `RESULT_OK`.
     */
    public boolean flagUpdate=false;

    /**
     * Both add buttons put `gid` into `dataM` before starting their editor, because the editors
     * receive the group id through that shared store rather than through the Intent. Both use
     * request 1061, which `onActivityResult` watches.
     */
    @Event({R.id.activity_back, R.id.add_day, R.id.add_days, R.id.tv_apple})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                // The caller gets `RESULT_OK` only when something was saved here, so it can skip
                // its own reload otherwise.
                if(flagUpdate){
                    setResult(RESULT_OK);
                }
                finish();
                break;
            case R.id.add_day:
                dataM.putData("gid",gid);
                startActivityForResult(new Intent(mContext, NewBibleStudyThemeActivity.class),1061);
                break;
            case R.id.add_days:
                dataM.putData("gid",gid);
                startActivityForResult(new Intent(mContext, NewBibleStudyThemeSActivity.class),1061);
                break;
            case R.id.tv_apple:
                // Opens the sort popup prepared in `initOrderPop`; `orderPop` must already exist,
                // which `initWidget` ensures before any click is possible.
                orderPop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                break;

        }
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);

        activityRef=BibleStudyGroupHistoryThemeActivity.this;
        // Only a zero gid is looked up, so a gid restored in `onRestoreInstanceState` is kept. A
        // missing or non-Long entry throws here, and setup then stops, leaving `themeAdapter`
        // null.
        try {
            if(gid==0){
                gid=(long)dataM.getData("gid");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Read once here; the row adapter's count columns and `enterTopic` use this cached value.
        groupLeaders= PersonPre.getGroupLeaders();
        if(groupLeaders<=0){
            lineView.setVisibility(View.GONE);
            layoutBottom.setVisibility(View.GONE);
        }
        if(groupLeaders<0){
            orderText.setVisibility(View.GONE);
        }
        // The empty-state message is bold, followed by two blank lines. Only leaders also get the
        // hint text, and both language branches append the same string resource.
        SpannableString spannableString = new SpannableString(getString(R.string.no_bible_group_theme));
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        spannableString.setSpan(boldSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        noPlanText.setText(spannableString);
        noPlanText.append("\n\n");
        if (groupLeaders > 0) {
            if(LanguageUtil.getNowIso(PersonPre.getSystemLanguage()).equals("CN")){
                SpannableString notice = new SpannableString(getString(R.string.no_bible_group_theme_text));
                noPlanText.append(notice);
            }else{
                noPlanText.append(getString(R.string.no_bible_group_theme_text));
            }
        }
        // One helper is shared by every row. For each row, `convert` calls `initQcList` and then
        // `setPlanItemList` before reading `getIosPlanList`.
        StudyThemeUtils studyThemeUtils=new StudyThemeUtils();
        themeAdapter=new CommonRecyclerAdapter<BileStudyFindDailyTopicDto>(this,R.layout.item_today_theme) {
            @Override
            public void convert(ViewHolder holder, BileStudyFindDailyTopicDto dto, int position) {
                //显示主题
                CardView cardView=(CardView) holder.getView(R.id.layout_body);
                // Dark mode uses an opaque dark gray card and light mode opaque white; the 0xff
                // prefix is full alpha.
                cardView.setCardBackgroundColor(PersonPre.getDark()?0xff262626:0xffffffff);
                TextView tvTitle=(TextView) holder.getView(R.id.tv_title);
                Tools.initTitleColor(mContext,tvTitle);
                if(TextUtils.isEmpty(dto.getTitle())){
                    tvTitle.setVisibility(View.GONE);
                }else{
                    tvTitle.setVisibility(View.VISIBLE);
                    tvTitle.setText(dto.getTitle());
                }
                //显示更多按钮
                if(PersonPre.getGroupLeaders()<=0){
                    holder.setVisibility2(R.id.plan_center_more,View.GONE);
                }else{
                    holder.setVisibility2(R.id.plan_center_more,View.VISIBLE);
                }
                holder.setImageResource2(R.id.plan_center_more,PersonPre.getDark()?R.drawable.group_more_function_dark:R.drawable.group_more_function_light);
                holder.getView(R.id.v_line).setBackground(ContextCompat.getDrawable(mContext,PersonPre.getDark()? R.drawable.line_color_dark:R.drawable.line_color_light));
                holder.getView(R.id.plan_center_more).setOnClickListener(new  View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        showItemDialog(dto);
                    }
                });
                //显示经文
                String jsonBible=dto.getBibles();
                List<PlanItemDto> planItemDtoList=new ArrayList<PlanItemDto>();
                Log.e("com.biblevip.tag","jsonBible=="+jsonBible);
                try {
                    planItemDtoList = new Gson().fromJson(jsonBible, new TypeToken<List<PlanItemDto>>(){}.getType());
                }catch (Exception e){
                    e.printStackTrace();
                    PlanItemDto planItemDto=new Gson().fromJson(jsonBible,PlanItemDto.class);
                    planItemDtoList.add(planItemDto);
                }
                studyThemeUtils.initQcList();
                studyThemeUtils.setPlanItemList(planItemDtoList);
                String bibles= Tools.getBiblePlan(activityRef,studyThemeUtils.getIosPlanList());
                TextView tvBibles=(TextView)holder.getView(R.id.tv_bibles);
                tvBibles.setText(bibles);
                Tools.initSubColor(mContext,tvBibles);
                //显示读经进度和解读进度
                String ccount=dto.getCcount()+"";
                String icount=dto.getIcount()+"";
                TextView tvCCount=(TextView)holder.getView(R.id.tv_ccount);
                TextView tvICount=(TextView)holder.getView(R.id.tv_icount);
                Tools.initGrayColor(mContext,tvCCount);
                Tools.initGrayColor(mContext,tvICount);
                // Counts show for non-negative leader values, but the future-day branch below
                // hides them again for topics after today.
                if(groupLeaders>=0){
                    tvCCount.setVisibility(View.VISIBLE);
                    tvICount.setVisibility(View.VISIBLE);
                    holder.setText(R.id.tv_ccount, ccount);
                    holder.setText(R.id.tv_icount, icount);
                }else{
                    tvCCount.setVisibility(View.GONE);
                    tvICount.setVisibility(View.GONE);
                }
                //显示时间
                long today=Tools.getNoeEpochDay();
                int diffDays=(int) (dto.getTopicDay()-today);
                String daysString;
                if(diffDays>0){
                    switch (diffDays){
                        case 1:
                            daysString=getString(R.string.tomorrow);
                            break;
                        case 2:
                            daysString=getString(R.string.after_tomorrow);
                            break;
                        default:
                            daysString=getString(R.string.after_of_day,diffDays);
                            break;
                    }
                    // Topics after today have had no reading yet, so their progress counts are
                    // hidden.
                    holder.setVisibility2(R.id.tv_ccount,View.GONE);
                    holder.setVisibility2(R.id.tv_icount,View.GONE);
                } else if (diffDays<0){
                    int minusDays=Math.abs(diffDays);
                    switch (minusDays){
                        case 1:
                            daysString=getString(R.string.yesterday);
                            break;
                        case 2:
                            daysString=getString(R.string.before_yesterday);
                            break;
                        default:
                            daysString=getString(R.string.before_of_day,minusDays);
                    }
                }else{
                    daysString=getString(R.string.today);
                }
                // Converts days since the epoch to milliseconds (days × 24 × 3600 × 1000) for
                // `formatUnixTime2`. The L suffixes keep the product in long arithmetic.
                String dayText= DateStampUtils.formatUnixTime2(dto.getTopicDay() * 24L * 3600L * 1000L);
                TextView topicDay=(TextView)holder.getView(R.id.tv_topicDay);
                topicDay.setText(dayText+" "+daysString);
                Tools.initGrayColor(mContext,topicDay);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // `Tools.isButtonDubleClick` filters out a repeated tap, so quick taps do
                        // not start two topic requests.
                        if (!Tools.isButtonDubleClick()){
                            enterTopic(dto);
                        }
                    }
                });
            }
        };
        // The LRecyclerView wrapper adapter adds the pull-to-refresh header and load-more footer
        // around `themeAdapter`; notifications go through this wrapper.
        recyclerAdapter = new LRecyclerViewAdapter(themeAdapter);
        centerList.setLayoutManager(new LinearLayoutManager(this));
        centerList.setAdapter(recyclerAdapter);
        centerList.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Offset 0 makes `loadTopics` clear the list first, and pageSize 30 re-enables
                // load-more.
                offset=0;
                pageSize=30;
                loadTopics();
            }
        });
        centerList.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A last page shorter than 30, or a null page (pageSize 0), means the server has
                // no more rows, so no request is sent.
                if (pageSize < 30) {
                    centerList.setNoMore(true);
                } else {
                    loadTopics();
                }
            }
        });
        initOrderPop();
        loadTopics();
    }

    /**
     * Requests rows starting at `offset` with the current `orderType` and today's epoch day.
     * `onResultSuccess` appends them and advances the paging fields.
     */
    public final void loadTopics(){
        long today=Tools.getNoeEpochDay();
        UserHttpHelper.getInstace(BibleStudyGroupHistoryThemeActivity.this).
                getBibleStudyFindDailyTopic(PersonPre.getUserID(), PersonPre.getUserToken(),
                gid, groupLeaders, orderType, offset, pageSize, today,
                new BaseHttpCallBack<BileStudyFindDailyTopicResponse>(BileStudyFindDailyTopicResponse.class,BibleStudyGroupHistoryThemeActivity.this){
                    @Override
                    public void onStarted() {
                        setShowProgress(true);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object o, BileStudyFindDailyTopicResponse res) {
                        List<BileStudyFindDailyTopicDto> list=res.getData();
                        // Offset 0 marks a fresh load, so old rows are dropped. An empty first
                        // page swaps the list for the placeholder and ends the refresh early.
                        if(offset==0){
                            themeAdapter.cleanData();
                            if(list==null|| list.isEmpty()){
                                noPlanLayout.setVisibility(View.VISIBLE);
                                centerList.setVisibility(View.GONE);
                                centerList.refreshComplete(0);
                                return;
                            }else{
                                noPlanLayout.setVisibility(View.GONE);
                                centerList.setVisibility(View.VISIBLE);
                            }
                        }
                        if(res.getData()!=null){
                            themeAdapter.addData(list);
                            recyclerAdapter.notifyDataSetChanged();
                            // Advance by the actual number returned, so the next load-more
                            // continues right after the last row received.
                            pageSize=res.getData().size();
                            offset=offset+pageSize;
                        }else{
                            // A null page on a later request sets pageSize 0, which stops the next
                            // load-more.
                            pageSize=0;
                        }
                        centerList.refreshComplete(0);
                    }

                });

    }


    public final void initOrderPop(){
        List<String> orderNames=new ArrayList<>();
        orderNames.add(getString(R.string.reverse_in_time));
        orderNames.add(getString(R.string.sort_in_time));
        orderNames.add(getString(R.string.reverse_by_readed_people));
        orderNames.add(getString(R.string.sort_by_readed_people));

        // A stored -1 is mapped to the first option, so the sort index starts at 0.
        orderType = PersonPre.getInteger("BibleStudyHistoryThemeOrde");
        if(orderType==-1){
            orderType=0;
        }
        orderText.setText(orderNames.get(orderType));
        orderPop=new CommonFunctionPop(this,orderNames);
        orderPop.setSelectPosition(orderType);
        // Choosing a sort stores it, resets paging and reloads from the start, so rows from the
        // old order are not mixed with the new one.
        orderPop.setItemClickListener(new CommonFunctionPop.BottomItemClickListener() {
            @Override
            public void itemClick(int position) {
                orderType=position;
                orderText.setText(orderNames.get(position));
                PersonPre.saveInteger("BibleStudyHistoryThemeOrde",orderType);
                offset=0;
                pageSize=30;
                loadTopics();
                orderPop.dismiss();
            }
        });
    }

    //进入主题
    public final void enterTopic(BileStudyFindDailyTopicDto dto){
        UserHttpHelper.getInstace(BibleStudyGroupHistoryThemeActivity.this).
                getBibleStudyGroupTodayTopic(PersonPre.getUserID(), PersonPre.getUserToken(),
                        gid, dto.getTopicDay(),
                        new BaseHttpCallBack<BibleStudyGroupTodayTopicResponse>(BibleStudyGroupTodayTopicResponse.class,BibleStudyGroupHistoryThemeActivity.this){
                            @Override
                            public void onStarted() {
                                // This request turns the progress display off, unlike the list and
                                // delete requests.
                                setShowProgress(false);
                                super.onStarted();
                            }

                            @Override
                            public void onResultSuccess(Object o, BibleStudyGroupTodayTopicResponse res) {
                                // Every element whose tid matches is acted on.
                                for(BibleStudyGroupTodayTopicDto todayTopicDto:res.getData()){
                                    if(todayTopicDto.getTid().equals(dto.getTid())){
                                        if(groupLeaders<0){
                                            dataM.putData("flag","2");
                                            dataM.putData("gid",gid);
                                            dataM.putData("tid",todayTopicDto.getTid());
                                            Intent intent = new Intent(mContext, BibleStudyGroupTodayActivity.class);
                                            startActivityForResult(intent,2000+40);
                                        }else{
                                            dataM.putData("flag","1");
                                            dataM.putData("gid",gid);
                                            dataM.putData("tid",todayTopicDto.getTid());
                                            dataM.putData("topicDay",todayTopicDto.getTopicDay());
                                            Intent intent = new Intent(mContext, BibleStudyGroupTodayActivity.class);
                                            startActivityForResult(intent,2000+40);
                                        }

                                    }

                                }

                            }

                        });
    }

    /**
     * Option 1 edits the topic, and option 2 asks for confirmation before deleting. Topics dated
     * before today get `hideEditOptions`.
     */
    public final void showItemDialog(BileStudyFindDailyTopicDto dto){
        BibleStudyHistoryDialog bibleStudyHistoryDialog=new BibleStudyHistoryDialog(this, new OnDialogItemClickListener() {
            @Override
            public void onItemClick(int index) {
                switch (index){
                    case 1:
                        BibleStudyGroupHistoryThemeActivity.this.editTopic(dto);
                        break;
                    case 2:
                        DialogHelper.showEasyDialog(mContext, "确定删除吗？", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                BibleStudyGroupHistoryThemeActivity.this.deleteTopic(dto.getTid());
                            }
                        });
                        break;
                }
            }
        });
        if(dto.getTopicDay()<Tools.getNoeEpochDay()){
            bibleStudyHistoryDialog.hideEditOptions();
        }
        bibleStudyHistoryDialog.showAtLocation(mainLayout, Gravity.BOTTOM, 0, 0);
    }


    /**
     * The list reloads from the first page only when the server's data equals 1; any other value
     * leaves the list unchanged.
     */
    public final void deleteTopic(String tid){
        UserHttpHelper.getInstace(BibleStudyGroupHistoryThemeActivity.this).
                getBibleStudyGroupDelete(PersonPre.getUserID(), PersonPre.getUserToken(),
                        gid, tid,
                        new BaseHttpCallBack<CommonResponse>(CommonResponse.class,BibleStudyGroupHistoryThemeActivity.this){
                            @Override
                            public void onStarted() {
                                setShowProgress(true);
                                super.onStarted();
                            }

                            @Override
                            public void onResultSuccess(Object o, CommonResponse res) {
                                // The base callback handling runs first, before the result is
                                // checked.
                                super.onResultSuccess(o, res);
                                if(res.getData()==1){
                                    offset=0;
                                    pageSize=30;
                                    loadTopics();
                                }
                            }

                        });
    }

    /**
     * Passes the row under the editor's `dto` key along with `gid`, and uses request 1061 so a
     * saved edit triggers the reload in `onActivityResult`.
     */
    public final void editTopic(BileStudyFindDailyTopicDto dto){
        dataM.putData("gid",gid);
        dataM.putData("NewBibleStudyThemeActivitydto",dto);
        startActivityForResult(new Intent(mContext, NewBibleStudyThemeActivity.class),1061);
    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // `gid` is kept so that a recreated activity can still find its group when `dataM` no
        // longer holds it.
        outState.putSerializable("gid",gid);
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // If setup did not complete during creation, it runs here with the restored gid, so the
        // gid != 0 check skips the dataM lookup.
        gid=(long)savedInstanceState.getSerializable("gid");
        // A null adapter means `initWidget` returned early, so setup runs again here.
        if(themeAdapter==null){
            initWidget(savedInstanceState);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a saved result from either editor (request 1061) reloads the list, and only on API
        // level 26 and above. A return from the today screen (2040) does not reload.
        if (requestCode == 1061 && resultCode == RESULT_OK && Build.VERSION.SDK_INT >= 26) {
            flagUpdate = true;
            offset = 0;
            pageSize = 30;
            loadTopics();
        }
    }
}
