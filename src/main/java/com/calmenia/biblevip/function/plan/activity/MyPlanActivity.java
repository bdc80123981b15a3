package com.calmenia.biblevip.function.plan.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.function.bibleStudyGroup.dialog.PlanGroupDayDialog;
import com.calmenia.biblevip.function.plan.adapter.PlanReadDataAdapter;
import com.calmenia.biblevip.function.plan.fragment.MyPlanDateFragment;
import com.calmenia.biblevip.home.widget.PlanWordWidget;
import com.calmenia.biblevip.mine.feedback.PicShowActivity;
import com.calmenia.biblevip.utils.BibleTextTools;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.view.PopupWindows;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.PlanSaveDao;
import com.calmenia.biblevip.view.MyCanNotPointListView;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.CatalogBookDto;
import com.calmenia.httplib.dto.CatalogVerseDto;
import com.calmenia.httplib.dto.DateChooseDto;
import com.calmenia.httplib.dto.DayDto;
import com.calmenia.httplib.dto.MyPlanBodyDto;
import com.calmenia.httplib.dto.MyPlanDto;
import com.calmenia.httplib.dto.PlanItemDto;
import com.calmenia.httplib.dto.PlanReadDto;
import com.calmenia.httplib.dto.PlanReadItemDto;
import com.calmenia.httplib.dto.PlanSetCardDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.resp.CommonLongResponse;
import com.calmenia.httplib.resp.CommonStringResponse;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_my_plan)
public class MyPlanActivity extends BaseBibleActivity {
    /**
     * Intent extra keys read by initWidget: the serialized MyPlanDto, a flag that opens today's
     * reading at once, a flag for showing a past plan, and the plan type string.
     */
    public static String extraPlan="extraPlan";
    public static String extraGoal ="extraGoal";
    public static String extraHistory ="extraHistory";
    public static String extraType ="extraType";
    @ViewInject(R.id.plan_img)
    public ImageView planImg;
    @ViewInject(R.id.plan_title)
    public TextView planTitle;
    @ViewInject(R.id.plan_intro_in)
    public TextView planIntroIn;
    @ViewInject(R.id.plan_avatar)
    public ImageView planAvatar;
    @ViewInject(R.id.plan_user_name)
    public TextView planUserName;
    @ViewInject(R.id.plan_day_time)
    public TextView planDayTime;
    @ViewInject(R.id.calendar_container)
    public LinearLayout calendarContainer;
    @ViewInject(R.id.hor_date_container)
    public LinearLayout horDateContainer;
    @ViewInject(R.id.come_from_container)
    public LinearLayout comeFromContainer;
    @ViewInject(R.id.plan_top_center_line)
    public View planTopCenterLine;
    @ViewInject(R.id.center_plan_other_line)
    public View centerPlanOtherLine;
    @ViewInject(R.id.my_plan_under)
    public FrameLayout myPlanUnder;
    @ViewInject(R.id.plan_set)
    public ImageView planSet;
    @ViewInject(R.id.intro_center)
    public TextView introCenter;
    @ViewInject(R.id.date_simple_list)
    public GridView dateSimpleList;
    @ViewInject(R.id.week_container)
    public LinearLayout weekContainer;
    @ViewInject(R.id.start_plan_button)
    public TextView startPlanButton;
    @ViewInject(R.id.date_plan_list)
    public ListView datePlanList;
    @ViewInject(R.id.what_day)
    public TextView whatDay;
    @ViewInject(R.id.day_show)
    public TextView daySow;
    @ViewInject(R.id.date_text)
    public TextView dateText;
    @ViewInject(R.id.plan_date_pager)
    public ViewPager planDatePager;
    @ViewInject(R.id.to_next_page)
    public ImageView toNextPage;
    @ViewInject(R.id.to_front_page)
    public ImageView toFrontPage;
    @ViewInject(R.id.card_detail)
    public TextView cardDetail;

    /**
     * One card per plan day, index i standing for day i+1, rebuilt by calculatePlanStatus; only
     * the first five reach dateAdapter.
     */
    public List<PlanSetCardDto> planCards;
    public List<DateChooseDto> dateChooseList;
    /**
     * 1-based plan day containing the open time. It is -1 once that day lies beyond the plan
     * length, and for history plans. A start more than a day in the future can leave it below
     * zero. Any value at or below zero makes showCurrentDay hide today's section.
     */
    public int currentDay =-1;
    /**
     * 1-based day whose passages are shown. PlanDateAdapter bolds the cell at position
     * selectedDay-1, and the value is passed to StartReadPlanActivity.
     */
    public int selectedDay=0;
    public MyPlanDto planDto;
    public PlanDateAdapter dateAdapter;
    public PlanReadDataAdapter readDataAdapter;
    public BibleReadDao bibleReadDao;
    /**
     * Verse count of each chapter of the reading Bible, in catalog order; mergeVerseIds indexes it
     * with the chapter number from getLostReadData to find a chapter's last verse.
     */
    public List<Integer> verseCounts = new ArrayList<>();
    public boolean startReading =false;
    public boolean isHistory =false;
    public PopupWindows popupWindows;
    public List<String> dateStrings = new ArrayList<>();
    /**
     * Result of bibleReadDao.hasSum for the reading Bible, passed to every NumSetUtils conversion
     * so that DAO positions and chapter numbers line up.
     */
    public boolean bibleHasSum=false;
    public PlanSaveDao planSaveDao;
    public Gson gson;
    /**
     * Time of the last accepted tap, shared by every debounced handler. A tap on any one of them
     * blocks the others for the next 1000 or 1500 ms.
     */
    public long lastClickTime;
    /**
     * Moment the screen was created; currentDay is measured from it. For a history plan,
     * initWidget moves it to 100 ms after the plan start, after currentDay has been computed.
     */
    public long openTimeMillis = System.currentTimeMillis();
    @ViewInject(R.id.lost_word_list)
    public ListView lostWordList;
    public LostWordAdapter lostWordAdapter;
    public PagerAdapter pagerAdapter;
    @ViewInject(R.id.date_word_show)
    public LinearLayout dateWordShow;
    @ViewInject(R.id.day_intro)
    public TextView dayIntro;
    /**
     * Day record per calendar date, keyed yyyy-MM-dd and rebuilt by calculatePlanStatus;
     * unrecorded past days get a DayDto with f 2.
     */
    public Map<String, DayDto> dayRecords =new HashMap<>();
    @ViewInject(R.id.plan_detail_container)
    public FrameLayout planDetailContainer;
    @ViewInject(R.id.loading_lost)
    public TextView loadingLost;
    /**
     * Set once a returned result changed the plan; leaving the screen then returns planDto with
     * RESULT_OK.
     */
    public boolean planChanged =false;
    public String planType;//1 代表为团队
    @ViewInject(R.id.layout_main)
    public LinearLayout layoutMain;

    //团队版！！！
    @ViewInject(R.id.my_plan_to_group)
    public FrameLayout myPlanToGroup;//切换读那几天
    @ViewInject(R.id.tv_day_start)
    public TextView tvDayStart;
    @ViewInject(R.id.tv_day_end)
    public TextView tvDayEnd;
    @ViewInject(R.id.tv_finish)
    public TextView tvFinish;
    /**
     * 0-based first and last plan day of the range chosen in group mode; showGroupDays shows them
     * 1-based.
     */
    public int groupStartDay;
    public int groupEndDay;

    @Event({R.id.activity_back,
            R.id.plan_set,
            R.id.retract_calendar,
            R.id.start_plan_button,
            R.id.plan_statue_intro,
            R.id.plan_intro_in,
            R.id.date_word_show,
            R.id.plan_title,
            R.id.expand_date,
            R.id.plan_img,
            R.id.to_front_page,
            R.id.to_next_page})
    private void onClick(View view){
        switch (view.getId()) {
            case R.id.activity_back:
                // The toolbar back button returns the edited plan and also posts a
                // plan_change_other event with the plan id. The system back key in onBackPressed
                // returns the same data but posts no event.
                if (planChanged){
                    Intent intent = new Intent();
                    intent.putExtra("BIBLE_VIPplan_change_data", planDto);
                    setResult(RESULT_OK, intent);
                    EventBus.getDefault().post(new MessageEvent("plan_change_other",planDto.getPlanid()));
                }
                finish();
                break;
            case R.id.plan_set:
                // With an empty user id the settings icon becomes a delete action: after
                // confirmation, planSaveDao drops the plan and result code 2 carries its id back.
                // With a user id it opens MyPlanSetActivity instead.
                if (TextUtils.isEmpty(PersonPre.getUserID())) {
                    DialogHelper.showEasyDialog(this, getString(R.string.delete_plan_confirm) , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            planSaveDao.deleteData(planDto.getPlanid());
                            Intent intent=new Intent();
                            intent.putExtra("BIBLE_VIPplan_id",planDto.getPlanid());
                            setResult(2,intent);
                            MyPlanActivity.this.finish();
                        }
                    });
                }else {
                    //0不能点击判断
                    if (System.currentTimeMillis()-lastClickTime<1500){
                        return;
                    }
                    // The timestamp is stored only after the 1500 ms check passes, so rejected
                    // taps do not extend the wait.
                    lastClickTime =System.currentTimeMillis();
                    MyPlanSetActivity.launch(this,planDto,isHistory);
                }
                break;
            case R.id.plan_img:
                // Same 1500 ms debounce as settings; a plan without a cover URL opens nothing.
                if (System.currentTimeMillis()-lastClickTime<1500){
                    return;
                }
                lastClickTime =System.currentTimeMillis();
                //查看大图
                if(TextUtils.isEmpty((planDto.getCover()))){
                    return;
                }
                PicShowActivity.launch(this, planDto.getCover());

                break;
            case R.id.retract_calendar:
                // Collapses the month calendar back to the horizontal day strip; expand_date does
                // the reverse.
                planTopCenterLine.setVisibility(View.VISIBLE);
                calendarContainer.setVisibility(View.GONE);
                horDateContainer.setVisibility(View.VISIBLE);
                break;
            case R.id.start_plan_button:
                //0不能点击判断
                if (System.currentTimeMillis()-lastClickTime<1000){
                    return;
                }
                lastClickTime =System.currentTimeMillis();
                // For a history plan the button restarts the plan. A confirmation appears first
                // when either local lookup already finds this plan id.
                if (isHistory) {
                    if (planSaveDao.findData(planDto.getPlanid()) == null&&!planSaveDao.hasThisPlan(planDto.getPlanid())) {
                        restartPlan();
                    }else {
                        DialogHelper.showEasyDialog(this, getString(R.string.you_have_same_plan_now), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                restartPlan();
                                dialog.dismiss();
                            }
                        });

                    }
                }else {
                    // initDb reports whether the reading Bible can be opened; when it cannot, a
                    // tip is shown and no reading screen opens.
                    if (!bibleReadDao.initDb(PersonPre.getReadingBibleId())) {
                        showTipsText(getString(R.string.this_bible_has_been_delete));
                        return;
                    }
                    // An empty passage list sends the button to the first missed day instead. This
                    // needs lostWordAdapter to hold an entry at position 0.
                    if (readDataAdapter.getmDataList().isEmpty()){
                        readLostDay(0);
                        return;
                    }
                    // The passages go to StartReadPlanActivity as JSON. The fifth argument is true
                    // when the shown day is not today, and the last argument carries the adapter's
                    // finished flag.
                    String data= gson.toJson(readDataAdapter.getmDataList());
                    if (!readDataAdapter.isFinished()) {
                        StartReadPlanActivity.startPlanActivity(this, data, planDto.getPlanid(), selectedDay,selectedDay!=currentDay,false);
                    }else {
                        StartReadPlanActivity.startPlanActivity(this, data, planDto.getPlanid(), selectedDay,selectedDay!=currentDay,true);
                    }

                }
                break;
            case R.id.plan_statue_intro:
                // Shows the day intro popup built by initIntroPopup at the bottom of the window.
                popupWindows.showAtLocation(view,Gravity.BOTTOM,0,0);
                break;
            case R.id.plan_intro_in:
                PlanIntroActivity.launch(this,planDto.getCreateTime(),planDto.getIntro());
                break;
            case R.id.expand_date:
                planTopCenterLine.setVisibility(View.INVISIBLE);
                calendarContainer.setVisibility(View.VISIBLE);
                horDateContainer.setVisibility(View.GONE);
                break;
            case R.id.plan_title:
                DialogHelper.showOnlyText(this,planDto.getName());
                break;
            case R.id.date_word_show:
                // The passage card does nothing for history plans. Otherwise it opens the shown
                // day with the same guards as the start button, but without the empty-list
                // fallback.
                if (isHistory) {
                    return;
                }
                //0不能点击判断
                if (System.currentTimeMillis()-lastClickTime<1000){
                    return;
                }
                lastClickTime =System.currentTimeMillis();
                if (!bibleReadDao.initDb(PersonPre.getReadingBibleId())) {
                    showTipsText(getString(R.string.this_bible_has_been_delete));
                    return;
                }
                if (!readDataAdapter.isFinished()) {
                    String data= gson.toJson(readDataAdapter.getmDataList());
                    StartReadPlanActivity.startPlanActivity(this,data,planDto.getPlanid(),selectedDay,selectedDay!=currentDay,false);
                }else {
                    String data= gson.toJson(readDataAdapter.getmDataList());
                    StartReadPlanActivity.startPlanActivity(this,data,planDto.getPlanid(),selectedDay,selectedDay!=currentDay,true);
                }
                break;
            case R.id.to_front_page:
                // The arrow buttons step the month pager; onPageSelected hides the arrow at either
                // end of the 48 pages.
                planDatePager.setCurrentItem(planDatePager.getCurrentItem() - 1);
                break;
            case R.id.to_next_page:
                planDatePager.setCurrentItem(planDatePager.getCurrentItem() + 1);
                break;
        }

    }

    /**
     * 显示计划天数与使用人数
     */
    public final void showPlanUseCount() {
        // Shows the cached user count at once, then replaces it with the count fetched from the
        // server. The two parts of the text are joined by a fixed separator character.
        planDayTime.setText(String.format("%s\u4e28%s", getString(R.string.total_num_day, planDto.getDays()), getString(R.string.total_num_use, planDto.getUcount())));
        // A plan copied from another plan reports the count of its source (fromid); an original
        // plan uses its own id.
        String planId = TextUtils.isEmpty(planDto.getFromid()) ? planDto.getPlanid() : planDto.getFromid();
        UserHttpHelper.getInstace(this).planUcount(planId, new BaseHttpCallBack<CommonLongResponse>(CommonLongResponse.class, this) {
            @Override
            public void onStarted() {
                // Turns off the progress indicator for this background refresh before the base
                // class starts the request.
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object tag, CommonLongResponse responseInfo) {
                planDayTime.setText(String.format("%s\u4e28%s", MyPlanActivity.this.getString(R.string.total_num_day, planDto.getDays()), MyPlanActivity.this.getString(R.string.total_num_use, responseInfo.getData())));
            }
        });
    }
    /**
     * Turns a day's item ranges (fb/fc/fv through tb/tc/tv) into one PlanReadDto per chapter, in
     * the order chapters are first seen. A chapter is whole (null verse ids) when the item has no
     * start verse or when the chapter lies strictly inside the range; otherwise its verse ids are
     * merged with those from earlier items. Example: an item from chapter position a, verse 5, to
     * a+1, verse 3, yields a with verses 5 to its end and a+1 with 1..3. A later item that covers
     * all of a turns a into a whole chapter.
     */
    public final List<PlanReadDto> getLostReadData(List<PlanItemDto> items) {
        Map<Integer, PlanReadDto> readDtoMap =new LinkedHashMap<>();//以章id作为key，就解决了id接近范围时会读同一章的重复值或减少判断时间？
        List<PlanReadDto> readDtoList=new ArrayList<>();
        for (PlanItemDto itemDto: items) {
            // DAO positions of the first and last chapter, converted with NumSetUtils according to
            // bibleHasSum. The loop visits every chapter number between them, inclusive, and none
            // when tNum is below fnum.
            int fnum = NumSetUtils.getBeforeNum(bibleHasSum,bibleReadDao.getPosition(PersonPre.getReadingBibleId(), itemDto.getFb(), itemDto.getFc()));
            int tNum = NumSetUtils.getBeforeNum(bibleHasSum,bibleReadDao.getPosition(PersonPre.getReadingBibleId(), itemDto.getTb(), itemDto.getTc()));
            for (int i = fnum; i <=tNum; i++) {
                // Converted back to a DAO position to read the chapter's book id and chapter id.
                VersesDto data = bibleReadDao.getPositionData(PersonPre.getReadingBibleId(), NumSetUtils.getLastNum(bibleHasSum,i));
                if (itemDto.getFv()>0) {
                    //整章已在列表中时不再合并节
                    if (readDtoMap.containsKey(i)&&readDtoMap.get(i)!=null&&readDtoMap.get(i).getVerseIds()==null){
                        // A chapter already stored whole absorbs any verse range for it.
                        continue;
                    }else {
                        // Collects the verses stored so far for this chapter, so the new range is
                        // added to them instead of replacing them.
                        ArrayList<Integer> verseIds = new ArrayList<>();
                        if (readDtoMap.containsKey(i)){
                            verseIds.addAll(readDtoMap.get(i).getVerseIds());
                        }
                        // If the range starts and ends in this chapter, it covers fv..tv. In the
                        // start chapter it runs from fv to the last verse (end -1). In the end
                        // chapter it runs from 1 to tv (start -1). Chapters in between are whole.
                        if(i==fnum&&i==tNum){//起始位置在同一章里
                            readDtoMap.put(i,new PlanReadDto(data.getBid(),data.getCid(),mergeVerseIds(i,itemDto.getFv(),itemDto.getTv(),verseIds),i));
                        }else if (i==fnum){//起始位置章
                            readDtoMap.put(i,new PlanReadDto(data.getBid(),data.getCid(),mergeVerseIds(i,itemDto.getFv(),-1,verseIds),i));
                        }else if (i==tNum){//结束位置章
                            readDtoMap.put(i,new PlanReadDto(data.getBid(),data.getCid(),mergeVerseIds(i,-1,itemDto.getTv(),verseIds),i));
                        }else {
                            readDtoMap.put(i,new PlanReadDto(data.getBid(),data.getCid(),null,i));
                        }
                    }
                }else {
                    // Without a start verse, every chapter in the range is whole, overwriting any
                    // verse list stored for it earlier.
                    readDtoMap.put(i,new PlanReadDto(data.getBid(),data.getCid(),null,i));
                }

            }
        }
        // LinkedHashMap keeps the first insertion order of each chapter, even when a later put
        // replaces its value.
        for (Integer key:readDtoMap.keySet()){
            readDtoList.add(readDtoMap.get(key));
        }
        return readDtoList;
    }

    /**
     * 时间装载
     */
    public final void initDatePager() {
        // Builds 48 months, one pager page each, starting two years before the current month. With
        // current month m of year y, page 0 is m of y-2, page 24 is m of y, and page 47 is m-1 of
        // y+1 (December of y when m is 1).
        dateChooseList = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR)-2;
        // Calendar months are 0-based, so +1 gives 1..12; after 12 the loop wraps to January of
        // the next year.
        int month = calendar.get(Calendar.MONTH)+1;
        for (int i = 0; i < 48; i++) {
            DateChooseDto dateChooseDto = new DateChooseDto();
            dateChooseDto.setYear(year);
            dateChooseDto.setMonth(month);
            dateChooseList.add(dateChooseDto);
            month++;
            if (month>12){
                year++;
                month=1;
            }
        }
        pagerAdapter = new PagerAdapter(this.getSupportFragmentManager());
        planDatePager.setAdapter(pagerAdapter);
        planDatePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                dateText.setText(String.format("%s-%s", String.valueOf(dateChooseList.get(position).getYear()), String.valueOf(dateChooseList.get(position).getMonth())));
                // Page 0 hides the back arrow and the last page hides the forward arrow; every
                // page in between shows both.
                if (position==0){
                    toFrontPage.setVisibility(View.GONE);
                    toNextPage.setVisibility(View.VISIBLE);
                }else if (position==dateChooseList.size()-1){
                    toFrontPage.setVisibility(View.VISIBLE);
                    toNextPage.setVisibility(View.GONE);
                }else {
                    toFrontPage.setVisibility(View.VISIBLE);
                    toNextPage.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Opens on page 24, the current month; the header text is also set directly here.
        planDatePager.setCurrentItem(24);
        dateText.setText(String.format("%s-%s", String.valueOf(dateChooseList.get(24).getYear()), String.valueOf(dateChooseList.get(24).getMonth())));
    }

    public final void preparePlanData() {
        final List<MyPlanBodyDto> originBodyDtos=planDto.getBody();
        long startTime=planDto.getStartTime();
        long nowTime=System.currentTimeMillis();
    }
    /**
     * 计算计划节点日期状态
     */
    public final void calculatePlanStatus() {
        // Rebuilds every status from planDto, so it can run again after a result; selectedDay
        // returns to today.
        planCards = new ArrayList<>();
        dayRecords.clear();
        selectedDay=currentDay;
        preparePlanData();
        List<PlanReadItemDto> allLostData = new ArrayList<>();
        // Day i+1 starts i*86400000 ms after the plan start; for example, day 3 starts at start +
        // 172800000.
        for (int i = 0; i < planDto.getDays(); i++) {
            PlanSetCardDto cardDto = new PlanSetCardDto();
            cardDto.setDayText(DateStampUtils.formatUnixTime1(planDto.getStartTime() + (86400000L * i), getString(R.string.m_d_style)));
            cardDto.setDayTimeMill(planDto.getStartTime() + (86400000L * i));
            // A record under d<day> sets the card status to its f value, and the record is listed
            // in dayRecords by date.
            if (planDto.getRecords().containsKey("d"+String.valueOf(i+1))){
                DayDto dayDto=planDto.getRecords().get("d"+String.valueOf(i+1));
                cardDto.setStatue(dayDto.getF());
                dayRecords.put(DateStampUtils.formatUnixTime1(planDto.getStartTime() + (86400000L * i), "yyyy-MM-dd"), dayDto);
            }else {
                //计算是否已经过了当天的时间
                if (cardDto.getDayTimeMill() < System.currentTimeMillis()) {
                    // A past start with no record gets status 2 when it falls on today. Otherwise
                    // it gets -1, and the day joins the missed list with its passages and intro.
                    if (DateStampUtils.isToday(cardDto.getDayTimeMill())){
                        cardDto.setStatue(2);
                    }else {
                        PlanReadItemDto itemDto=new PlanReadItemDto();
                        itemDto.setDay(planDto.getBody().get(i).getDay());
                        //设置漏读内容
                        itemDto.setIntro(planDto.getBody().get(i).getIntro());
                        itemDto.setPlanReadDtoList(getLostReadData(planDto.getBody().get(i).getItems()));
                        allLostData.add(itemDto);
                        cardDto.setStatue(-1);
                        // Missed days are also put into dayRecords, with f 2.
                        DayDto newDayDto = new DayDto();
                        newDayDto.setF(2);
                        dayRecords.put(DateStampUtils.formatUnixTime1(planDto.getStartTime() + (86400000L * i), "yyyy-MM-dd"), newDayDto);
                    }
                } else {
                    //未开始
                    cardDto.setStatue(2);
                }
            }
            planCards.add(cardDto);
            // The strip shows at most the first five days; subList is a view over planCards.
            if (planCards.size()>5){
                dateAdapter.setList(planCards.subList(0,5));
            }else {
                dateAdapter.setList(planCards);
            }

            // Runs on every pass of the day loop. After the last pass, lostWordAdapter holds all
            // missed days in PlanReadItemDto's own ordering, and the list is hidden when there are
            // none.
            if (!allLostData.isEmpty()) {
                Collections.sort(allLostData);
                lostWordList.setVisibility(View.VISIBLE);
                if (allLostData.size() > 2) {
                    List<PlanReadItemDto> showList = new ArrayList<>(allLostData);
                    lostWordAdapter.setList(showList);
                } else {
                    lostWordAdapter.setList(allLostData);
                }
            } else {
                lostWordList.setVisibility(View.GONE);
            }
        }
        // Header text gives the number of recorded days, plus the number of records with f 1 when
        // there is at least one.
        cardDetail.setText(getString(R.string.all_plan_card_day,planDto.getRecords().keySet().size()));
        if (countCompletedDays(planDto.getRecords())>0){
            cardDetail.append(" "+getString(R.string.all_plan_card_patch,countCompletedDays(planDto.getRecords())));
        }
        showCurrentDay();
        loadingLost.setVisibility(View.GONE);

        //团队版！！！
        if ("1".equals(planType)){
            // Group mode hides settings and the start area and shows the range picker. The picker
            // callback stores the chosen 0-based days and refreshes the labels.
            planSet.setVisibility(View.GONE);
            myPlanUnder.setVisibility(View.GONE);
            myPlanToGroup.setVisibility(View.VISIBLE);
            myPlanToGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlanGroupDayDialog dialog=new PlanGroupDayDialog(mContext,planDto.getDays());
                    dialog.setSelectedDays(groupStartDay,groupEndDay);
                    dialog.setDayListener(new PlanGroupDayDialog.DayListener() {
                        @Override
                        public void onDaySelected(int groupStartDay, int groupEndDay) {
                            MyPlanActivity.this.groupStartDay=groupStartDay;
                            MyPlanActivity.this.groupEndDay=groupEndDay;
                            showGroupDays();
                        }
                    });
                    dialog.showAtLocation(layoutMain, Gravity.BOTTOM,0,0);
                }
            });
            // Default range is the first 30 days, or the whole plan when it is shorter: 45 days
            // gives 0..29, and 10 days gives 0..9.
            groupStartDay=0;
            if (planDto.getDays()>=30){
                groupEndDay=29;
            }else {
                groupEndDay=planDto.getDays()-1;
            }
            showGroupDays();
            // Finishing in group mode returns the range, the plan name and the body text with
            // RESULT_OK.
            tvFinish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String name=planDto.getName();
                    String body=planDto.getBodyText();
                    Intent intent=new Intent();
                    intent.putExtra("BIBLE_VIPplan_start", groupStartDay);
                    intent.putExtra("BIBLE_VIPplan_end",groupEndDay);
                    intent.putExtra("BIBLE_VIPplan_name",name);
                    intent.putExtra("BIBLE_VIPplan_body",body);
                    setResult(RESULT_OK,intent);
                    finish();

                }
            });
        }else{
            myPlanUnder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 预计算计划日期
     */
    public final void initDateStrings() {
        // Builds one yyyy-MM-dd string per plan day by counting calendar days from the start date
        // with getDaysInMonth. selectDay maps a date back to a day number with indexOf, so these
        // strings must match the dayTime strings it receives; a miss gives day 0.
        dateStrings.clear();
        Calendar calendar=Calendar.getInstance();
        calendar.setTimeInMillis(planDto.getStartTime());
        int year=calendar.get(Calendar.YEAR);
        int month=calendar.get(Calendar.MONTH)+1;
        int day=calendar.get(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < planDto.getDays(); i++) {
            String tpYear=String.valueOf(year);
            String tpMonth;
            String tpDay;
            // Zero-pads month and day, so 3 becomes 03.
            if (month<10){
                tpMonth="0"+String.valueOf(month);
            }else {
                tpMonth=String.valueOf(month);
            }
            if (day<10){
                tpDay="0"+String.valueOf(day);
            }else {
                tpDay=String.valueOf(day);
            }
            dateStrings.add(tpYear+"-"+tpMonth+"-"+tpDay);
            // Steps forward one day, rolling over to day 1 of the next month, or to January 1 of
            // the next year after December 31.
            if (day<getDaysInMonth(year,month)){
                day++;
            }else {
                if (month==12){
                    year++;
                    month=1;
                    day=1;
                }else {
                    month++;
                    day=1;
                }
            }

        }
    }

    public final void initIntroPopup() {
        popupWindows = new PopupWindows(this);
        final View view = popupWindows.initPopupWindow(R.layout.dialog_day_intro);
        // Applies the current skin to the popup view before it is first shown.
        SkinManager.getInstance().injectSkin(view);
        view.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindows.dismiss();
            }
        });
    }

    /**
     * Fills today's section when currentDay is positive: the date of openTimeMillis with the
     * weekday of the current time, the day intro, and today's passages. A record for today marks
     * the adapter finished and hides the start area; without one, the area shows unless in group
     * mode. A missing user id hides the area in every case that reaches the end.
     */
    public final void showCurrentDay() {
        //显示当天的读经内容
        if (currentDay >0) {
            // Reset here; the record check below may set it to true again.
            readDataAdapter.setFinished(false);
            dateWordShow.setVisibility(View.VISIBLE);
            Calendar calendar = Calendar.getInstance();
            daySow.setText(String.format("%s %s", DateStampUtils.formatUnixTime1(openTimeMillis, "yyyy/MM/dd"), getWeekName(calendar.get(Calendar.DAY_OF_WEEK))));
            // With an empty body nothing is shown, and the user-id check at the end is skipped
            // too.
            if (planDto.getBody().isEmpty()){
                return;
            }
            if (!TextUtils.isEmpty(planDto.getBody().get(currentDay - 1).getIntro())) {
                dayIntro.setVisibility(View.VISIBLE);
                dayIntro.setText(planDto.getBody().get(currentDay - 1).getIntro());
            } else {
                dayIntro.setVisibility(View.GONE);
            }
            BibleTextTools tools=new BibleTextTools();
            // BibleTextTools builds today's passage list from the day's item ranges.
            List<PlanReadDto> readDtoList= tools.getReadPlanData(planDto.getBody().get(currentDay - 1).getItems());
            readDataAdapter.setList(readDtoList);
            if (planDto.getRecords().containsKey("d"+String.valueOf(currentDay))) {
                myPlanUnder.setVisibility(View.GONE);
                readDataAdapter.setFinished(true);
            }else {
                if (!"1".equals(planType)){
                    myPlanUnder.setVisibility(View.VISIBLE);
                }
            }
        }else{
            myPlanUnder.setVisibility(View.GONE);
            dateWordShow.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(PersonPre.getUserID())) {
            myPlanUnder.setVisibility(View.GONE);
        }
    }

    //章数据
    public final void loadVerseCounts(){
        // Flattens the catalog: each book's chapters JSON is parsed, and every entry with a
        // nonzero id adds its verse count. Index k is therefore the k-th such chapter across the
        // whole Bible.
        verseCounts.clear();
        List<CatalogBookDto> catalogData=bibleReadDao.getAllBibleData(PersonPre.getReadingBibleId());
        for (int i = 0; i < catalogData.size(); i++) {
            CatalogVerseDto[] verseDtos=gson.fromJson(catalogData.get(i).getChapters(),CatalogVerseDto[].class);
            for (CatalogVerseDto item:verseDtos) {
                if(item.getId()!=0){
                    verseCounts.add(item.getVerses());
                }
            }
        }
    }

    /**
     * Adds this plan on the server again as a new copy starting now, with the same body, author
     * fields and cover. On success, the returned id becomes the plan id and the old id becomes
     * fromid; froms is set to 2, records are cleared, the plan is saved locally, a plan_add event
     * is posted, and the screen closes. An empty returned id leaves the screen open and planDto
     * unchanged.
     */
    public final void restartPlan() {
        Calendar calendar=Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        Calendar calendarTo=Calendar.getInstance();
        calendarTo.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
        UserHttpHelper.getInstace(this).addPlan(PersonPre.getUserID(), PersonPre.getUserToken(), LanguageUtil.getNowIso(PersonPre.getSystemLanguage()), 2,
                planDto.getPlanid(), planDto.getCuid(), planDto.getCuicon(), planDto.getCuname(), planDto.getName(), planDto.getCover(), planDto.getIntro(), planDto.getDays()
                , gson.toJson(planDto.getBody()), calendarTo.getTimeInMillis(),1, new BaseHttpCallBack<CommonStringResponse>(CommonStringResponse.class,this) {
                    @Override
                    public void onResultSuccess(Object tag, CommonStringResponse responseInfo) {
                        if (!TextUtils.isEmpty(responseInfo.getData())) {
                            // plan is the same object as planDto, so these setters also change the
                            // plan this screen shows.
                            MyPlanDto plan= planDto;
                            plan.setFromid(planDto.getPlanid());
                            plan.setPlanid(responseInfo.getData());
                            plan.setFroms(2);
                            plan.setStartTime(System.currentTimeMillis());
                            plan.setRecords(new HashMap<String, DayDto>());
                            planSaveDao.saveOrUpdate(plan);
                            EventBus.getDefault().post(new MessageEvent("plan_add",responseInfo.getData()));
                            finish();
                        }
                    }
                });
    }
    /**
     * Adds a verse range to one chapter's verse ids and returns the same list, deduplicated and
     * sorted. A start of -1 means from verse 1; an end of -1 means up to the chapter's last verse
     * in verseCounts. Example: [3,4] with 4..6 gives [3,4,5,6], and an empty list with -1..3 gives
     * [1,2,3]. A null list returns null with nothing added.
     */
    public final ArrayList<Integer> mergeVerseIds(int chapterNum,int insertNumStart,int insertNumEnd, ArrayList<Integer> originData){
        Set<Integer> tpSet =new HashSet<>();
        if (originData!=null){
           tpSet.addAll(originData);
           if (insertNumStart==-1){
               for (int i = 1; i <= insertNumEnd; i++) {
                   tpSet.add(i);
               }
           }else if (insertNumEnd==-1){
               // verseCounts at index chapterNum is that chapter's verse count; a chapter of 31
               // verses with start 29 adds 29, 30 and 31.
               int chapterMax=verseCounts.get(chapterNum);
               for (int i = insertNumStart; i <=chapterMax; i++) {
                   tpSet.add(i);
               }
           }else {
               for (int i = insertNumStart; i <=insertNumEnd; i++) {
                   tpSet.add(i);
               }
           }
            // The caller's list is cleared, refilled from the set, then sorted, because HashSet
            // iteration order is not defined.
            originData.clear();
            originData.addAll(tpSet);
            Collections.sort(originData);
            return originData;
        }
       return null;
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        // Counts as a tap, so taps within the debounce window right after opening are ignored.
        this.lastClickTime =System.currentTimeMillis();
        Log.e("com.biblevip.tag", "initWidget: "+(System.currentTimeMillis()-openTimeMillis));
        gson=new Gson();
        bibleReadDao=new BibleReadDao();
        planSaveDao=new PlanSaveDao();
        // These must be ready before the rest of setup, because loadVerseCounts and
        // getLostReadData depend on the DAO, gson and bibleHasSum.
        bibleHasSum=bibleReadDao.hasSum(PersonPre.getReadingBibleId());
        //加载各章节数
        loadVerseCounts();
        centerPlanOtherLine.setVisibility(View.VISIBLE);
        // A missing plan closes the screen before any setup that reads planDto.
        planDto= (MyPlanDto) this.getIntent().getSerializableExtra(extraPlan);
        if (planDto==null){
            finish();
            return;
        }
        this.startReading =this.getIntent().getBooleanExtra(extraGoal,false);
        isHistory=this.getIntent().getBooleanExtra(extraHistory,false);
        // A planType of "1" switches calculatePlanStatus to group mode.
        planType=this.getIntent().getStringExtra(extraType);
        planDayTime.setText(getString(R.string.total_num_day,planDto.getDays()));
        if(TextUtils.isEmpty(planDto.getCuname())){
            comeFromContainer.setVisibility(View.GONE);
        }else {
            comeFromContainer.setVisibility(View.VISIBLE);
            planUserName.setText(planDto.getCuname());
            GlideHelper.showCircleUserAvatar(planDto.getCuicon(),planAvatar);
            //显示使用人数
            if (planDto.getCuid().equals(PersonPre.getUserID())||planDto.getFroms()==2){
                // The live user count is fetched only for the user's own plans or for plans with
                // froms 2.
                showPlanUseCount();
            }
        }
        // Days since the start, rounded up: 10 hours gives day 1, exactly 24 hours is still day 1,
        // and 36 hours gives day 2. A start less than a day in the future gives 0, which is raised
        // to 1 below. A day beyond the plan length gives -1.
        this.currentDay = (int) (Math.ceil((openTimeMillis- planDto.getStartTime())/(float)(1000 * 60 * 60 * 24)));
        if (this.currentDay ==0){
            this.currentDay =1;
        }
        if (this.currentDay >planDto.getDays()) {
            this.currentDay =-1;
        }
        DateStampUtils.formatUnixTime2(openTimeMillis);
        initDateStrings();
        centerPlanOtherLine.setVisibility(View.VISIBLE);
        planDetailContainer.setVisibility(View.VISIBLE);
        weekContainer.setVisibility(View.VISIBLE);
        planSet.setVisibility(View.VISIBLE);
        if (isHistory){
            // History plans are laid out from their start; this runs after currentDay was computed
            // from the real open time.
            openTimeMillis=planDto.getStartTime()+100;
            //公共计划不可修改
            if (planDto.getDeposit()==1){
                planSet.setVisibility(View.GONE);
            }
        }
        planSet.setImageResource(PersonPre.getDark()?R.drawable.home_set_dark:R.drawable.home_set_light);
        // Gives the month pager a fixed height of 240 dp.
        planDatePager.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(240)));
        //封面
        GlideHelper.showCornerImg(planDto.getCover(),5,planImg,PersonPre.getDark()?R.mipmap.plan_img_default_dark:R.mipmap.plan_img_default_light,PersonPre.getDark()?R.mipmap.plan_img_default_dark:R.mipmap.plan_img_default_light);
        planTitle.setText(planDto.getName());
        //装载日期逻辑
        dateAdapter = new PlanDateAdapter();
        dateSimpleList.setAdapter(dateAdapter);
        dateSimpleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Strip position p stands for day p+1. A card with status -1 is passed as not
                // normal, and the tap counts as today when its day equals currentDay.
                PlanSetCardDto planSetCardDto=dateAdapter.getValue(position);
                Calendar calendar=Calendar.getInstance();
                calendar.setTimeInMillis(planSetCardDto.getDayTimeMill());
                selectDay(planSetCardDto.getStatue()!=-1,position+1==currentDay,DateStampUtils.formatUnixTime2(planSetCardDto.getDayTimeMill()),calendar.get(Calendar.DAY_OF_WEEK));
            }
        });

        datePlanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on a passage opens the shown day with the same guards as the start button;
                // history plans ignore the tap.
                if (isHistory){
                    return;
                }
                //0不能点击判断
                if (System.currentTimeMillis()-lastClickTime<1000){
                    return;
                }
                lastClickTime =System.currentTimeMillis();
                if (!bibleReadDao.initDb(PersonPre.getReadingBibleId())) {
                    showTipsText(getString(R.string.this_bible_has_been_delete));
                    return;
                }
                if (!readDataAdapter.isFinished()) {
                    StartReadPlanActivity.startPlanActivity(MyPlanActivity.this,gson.toJson(readDataAdapter.getmDataList()),planDto.getPlanid(), selectedDay,selectedDay!=currentDay,false);
                }else {
                    StartReadPlanActivity.startPlanActivity(MyPlanActivity.this,gson.toJson(readDataAdapter.getmDataList()),planDto.getPlanid(), selectedDay,selectedDay!=currentDay,true);
                }

            }
        });
        // Created with today's day number; selectDay later updates its selected day.
        readDataAdapter = new PlanReadDataAdapter(this,currentDay,planDto.getPlanid());
        datePlanList.setAdapter(readDataAdapter);

        //其他日期漏读显示
        lostWordAdapter = new LostWordAdapter();
        lostWordList.setAdapter(lostWordAdapter);
        // Tapping a missed-day card opens that day's reading after the 1500 ms debounce.
        lostWordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isHistory){
                    return;
                }
                //0不能点击判断
                if (System.currentTimeMillis()-lastClickTime<1500){
                    return;
                }
                lastClickTime =System.currentTimeMillis();
                readLostDay(position);
            }
        });
        initIntroPopup();
        planIntroIn.setText(getString(R.string.plan_intro)+ ">");
        if (!TextUtils.isEmpty(planDto.getIntro())){
            planIntroIn.setVisibility(View.VISIBLE);
            introCenter.setVisibility(View.VISIBLE);
        }else {
            introCenter.setVisibility(View.GONE);
            planIntroIn.setVisibility(View.GONE);
        }
        initDatePager();
        // With the extraGoal flag, today's reading opens at once; its finished flag depends on
        // whether d<currentDay> is recorded.
        if (startReading&&this.currentDay >0){
            this.lastClickTime =System.currentTimeMillis();
            if (!bibleReadDao.initDb(PersonPre.getReadingBibleId())) {
                showTipsText(getString(R.string.this_bible_has_been_delete));
                return;
            }
            BibleTextTools bibleTextTools=new BibleTextTools();
            List<PlanReadDto> list=bibleTextTools.getReadPlanData(planDto.getBody().get(this.currentDay - 1).getItems());
            if (planDto.getRecords().containsKey("d"+String.valueOf(this.currentDay))) {
                StartReadPlanActivity.startPlanActivity(this, gson.toJson(list), planDto.getPlanid(), this.currentDay,false,true);
            }else {
                StartReadPlanActivity.startPlanActivity(this, gson.toJson(list), planDto.getPlanid(), this.currentDay,false,false);
            }
        }
        //历史计划
        if (isHistory){
            // History plans have no today: currentDay becomes -1, the button restarts the plan,
            // and the plan's first day is selected.
            currentDay=-1;
            startPlanButton.setText(getString(R.string.restart));
            if (!"1".equals(planType)){
                myPlanUnder.setVisibility(View.VISIBLE);
            }
            selectDay(true,false,DateStampUtils.formatUnixTime2(planDto.getStartTime()),DateStampUtils.formatToWeek(planDto.getStartTime()));
        }
        // calculatePlanStatus runs about 100 ms later through the xUtils task runner and moves
        // onto the UI thread because it updates views; loadingLost stays visible until
        // calculatePlanStatus hides it.
        loadingLost.setVisibility(View.VISIBLE);
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        calculatePlanStatus();
                    }
                });

            }
        },100);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Results under request code 1061 carry a completed day number and its DayDto. They
            // are stored as d<num>, the plan is saved, every status is recomputed, and the home
            // widget is asked to update.
            case 1061:
                lostWordAdapter.notifyDataSetChanged();
                readDataAdapter.refresh();

                //漏读重设
                if (data != null) {
                    int num = data.getIntExtra("BIBLE_VIPplan_complete_day", -1);
                    DayDto dayDto =(DayDto) data.getSerializableExtra("BIBLE_VIPplan_complete_info");
                    Map<String,DayDto> dayDtoMap =planDto.getRecords();
                    dayDtoMap.put("d"+String.valueOf(num),dayDto);
                    planDto.setRecords(dayDtoMap);
                    //更新计划结束时间
                    if (dayDto.getF()==0){
                        // A record with f 0 also stamps the plan's lastTime with the current time.
                        planDto.setLastTime(System.currentTimeMillis());
                    }
                    planSaveDao.saveOrUpdate(planDto);
                    initDateStrings();
                    calculatePlanStatus();
                    planChanged =true;
                    // Sends a broadcast with action plan_widget_update addressed to
                    // PlanWordWidget.
                    Intent widgetIntent = new Intent(MyPlanActivity.this, PlanWordWidget.class);
                    widgetIntent.setAction("plan_widget_update");
                    MyPlanActivity.this.sendBroadcast(widgetIntent);
                }

                break;
            // Results under 1059: codes 1 and 2 are passed on with the plan id and close this
            // screen, and code 4 only closes it. Any other code with data replaces planDto and
            // rebuilds the screen.
            case 1059:
                switch (resultCode){
                    case 1:
                    case 2:
                        Intent intent = new Intent();
                        intent.putExtra("BIBLE_VIPplan_id", planDto.getPlanid());
                        setResult(resultCode,intent);
                        finish();
                        break;
                    case 4:
                        finish();
                        break;
                    default:
                        if (data != null) {
                            planDto=(MyPlanDto)data.getSerializableExtra("BIBLE_VIPplan_change_data");
                            GlideHelper.showCornerImg(planDto.getCover(),5,planImg,PersonPre.getDark()?R.mipmap.plan_img_default_dark:R.mipmap.plan_img_default_light,PersonPre.getDark()?R.mipmap.plan_img_default_dark:R.mipmap.plan_img_default_light);
                            this.currentDay = (int) (Math.ceil((openTimeMillis- planDto.getStartTime())/(float)(1000 * 60 * 60 * 24)));
                            if (this.currentDay >planDto.getDays()) {
                                this.currentDay =-1;
                            }
                            planTitle.setText(planDto.getName());
                            if (!TextUtils.isEmpty(planDto.getIntro())) {
                                planIntroIn.setVisibility(View.VISIBLE);
                                introCenter.setVisibility(View.VISIBLE);
                            } else {
                                introCenter.setVisibility(View.GONE);
                                planIntroIn.setVisibility(View.GONE);
                            }
                            initDateStrings();
                            calculatePlanStatus();
                            // Month fragments are refreshed so the calendar shows the replaced
                            // plan.
                            for (Fragment f : getSupportFragmentManager().getFragments()) {
                                if (f instanceof MyPlanDateFragment) {
                                    ((MyPlanDateFragment) f).refresh();
                                }
                            }
                            planChanged =true;
                        }
                        break;
                }

                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Returns the same result as the toolbar back button, but without the EventBus post.
        if (planChanged){
           Intent intent=new Intent();
            intent.putExtra("BIBLE_VIPplan_change_data", planDto);
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    /**
     * Adapter for the day strip; each cell shows the day's date text and a status icon.
     */
    public class PlanDateAdapter extends BaseListAdapter<PlanSetCardDto> {

        public PlanDateAdapter() {
            mContext = MyPlanActivity.this;
            inflater = LayoutInflater.from(MyPlanActivity.this);
        }
        public LayoutInflater inflater;
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_plan_hor_date, parent,false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
            }
            viewHolder.dateText.setText(mDataList.get(position).getDayText());
            // position+1 is the day number, since the strip starts at day 1. The selected day is
            // drawn bold in the style color, or the dark color in dark mode.
            if (selectedDay == position+1){
                viewHolder.dateText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ?  R.color.bible_color_dark: UIUtils.getColorId(mContext,"bible_color_"+PersonPre.getStyleColor())));
                viewHolder.dateText.setTypeface(Typeface.DEFAULT_BOLD);
            }else {
                viewHolder.dateText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ?  R.color.text_color_not_dark:  R.color.text_color_not_light));
                viewHolder.dateText.setTypeface(Typeface.DEFAULT);
            }
            viewHolder.dateStatus.setVisibility(View.VISIBLE);
            // Status -1 and any unknown value other than 2 share one icon, 0 and 1 have their own
            // icons, and 2 shows none.
            switch (mDataList.get(position).getStatue()){
                case -1:
                    viewHolder.dateStatus.setImageResource(PersonPre.getDark()?R.drawable.plan_lost_back_dark:R.drawable.plan_lost_back_light);
                    break;
                case 0:
                    viewHolder.dateStatus.setImageResource(PersonPre.getDark()?R.drawable.plan_complete_tick_dark:R.drawable.plan_complete_tick_light);
                    break;
                case 1:
                    viewHolder.dateStatus.setImageResource(PersonPre.getDark()?R.drawable.plan_sup_lost_back_dark:R.drawable.plan_sup_lost_back_light);
                    break;
                default:
                    if (mDataList.get(position).getStatue()==2){
                        viewHolder.dateStatus.setVisibility(View.GONE);
                    }else {
                        viewHolder.dateStatus.setImageResource(PersonPre.getDark()?R.drawable.plan_lost_back_dark:R.drawable.plan_lost_back_light);
                    }
                    break;
            }

            return convertView;
        }

        /**
         * Fields filled by xUtils view injection from the cell layout.
         */
        public class ViewHolder {
            @ViewInject(R.id.date_text)
            public TextView dateText;
            @ViewInject(R.id.date_statue)
            public ImageView dateStatus;
            public  ViewHolder(View view){
                x.view().inject(this,view);
            }
        }
    }


    /**
     * Maps Calendar.DAY_OF_WEEK, from 1 for Sunday to 7 for Saturday, to a localized name; other
     * values give an empty string.
     */
    public final String getWeekName(int week) {
        String dayStr="";
        switch (week) {
            case 1:
                dayStr +=getString(R.string.sunday);
                break;
            case 2:
                dayStr += getString(R.string.monday);
                break;
            case 3:
                dayStr += getString(R.string.tuesday);
                break;
            case 4:
                dayStr +=getString(R.string.wednesday);
                break;
            case 5:
                dayStr += getString(R.string.thursday);
                break;
            case 6:
                dayStr += getString(R.string.friday);
                break;
            case 0:
            case 7:
                dayStr += getString(R.string.saturday);
                break;
            default:
                break;
        }
        return dayStr;
    }
    /**
     * Days in months 1..12 under the Gregorian leap rule: February has 29 days when the year is
     * divisible by 4, except century years, which must be divisible by 400. A month outside 1..12
     * gives 30.
     */
    public final int getDaysInMonth(int year, int month) {
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                return 31;
            case 4:
            case 6:
            case 9:
            case 11:
                return 30;
            case 2:
                if (year % 100 == 0) {
                    if (year % 400 == 0) {
                        return 29;
                    } else {
                        return 28;
                    }
                } else {
                    if (year % 4 == 0) {
                        return 29;
                    } else {
                        return 28;
                    }
                }
            default:
                return 30;
        }
    }
    /**
     * Creates one MyPlanDateFragment per entry of dateChooseList, passing that entry's year and
     * month as arguments.
     */
    public class PagerAdapter extends FragmentPagerAdapter {

        public PagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public int getCount() {
            return dateChooseList.size();
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = new MyPlanDateFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("year", dateChooseList.get(position).getYear());
            bundle.putInt("month", dateChooseList.get(position).getMonth());

            fragment.setArguments(bundle);
            return fragment;
        }
    }
    /**
     * Switches the shown day. The boolean parameter currentDay shadows the field, so the int day
     * is read as this.currentDay. Today (outside history) shows today's passages and intro. Any
     * other date is mapped to a day through dateStrings, moves that day to the top of the missed
     * list if it is there, and shows the day's passages. Both paths end by passing selectedDay to
     * readDataAdapter and redrawing the strip.
     */
    public void selectDay(boolean normal,boolean currentDay,String dayTime,int dayOfWeek){
        dateWordShow.setVisibility(View.VISIBLE);
        //改变下方fragment内容
        //循环調用fragment的内容，更新布局
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof MyPlanDateFragment) {
                ((MyPlanDateFragment) f).refresh();
            }
        }
        // dayTime arrives with dashes; the label shows it with slashes, followed by the weekday
        // name.
        daySow.setText(String.format("%s %s", dayTime.replace("-","/"), getWeekName(dayOfWeek)));
        if (currentDay &&!isHistory){
            //当天
            selectedDay=this.currentDay;
            if (!TextUtils.isEmpty(planDto.getBody().get(this.currentDay - 1).getIntro())) {
                dayIntro.setVisibility(View.VISIBLE);
                dayIntro.setText(String.format("%s:\n%s",getString(R.string.introduce),planDto.getBody().get(this.currentDay - 1).getIntro()));
            } else {
                dayIntro.setVisibility(View.GONE);
            }
            readDataAdapter.setNotStarted(false);
            BibleTextTools tools=new BibleTextTools();
            List<PlanReadDto> readDtoList= tools.getReadPlanData(planDto.getBody().get(this.currentDay - 1).getItems());
            readDataAdapter.setList(readDtoList);
            whatDay.setText(getString(R.string.today_bible_word));
            // Today's record sets finished and hides the start area; without one, the area shows
            // unless in group mode.
            if (planDto.getRecords().containsKey("d" + String.valueOf(this.currentDay))) {
                readDataAdapter.setFinished(true);
                myPlanUnder.setVisibility(View.GONE);
            } else {
                readDataAdapter.setFinished(false);
                if (!"1".equals(planType)) {
                    myPlanUnder.setVisibility(View.VISIBLE);
                }
            }
        }else {
            //显示补读内容
            selectedDay =dateStrings.indexOf(dayTime)+1;
            // Sorted copy of the current missed list, so reordering does not touch the adapter's
            // own list.
            List<PlanReadItemDto> showList = new ArrayList<>(lostWordAdapter.getmDataList());
            Collections.sort(showList);
            int lostPosition=-1;
            // Keeps the last index whose day equals selectedDay. For example, days [2,5,7] with
            // selectedDay 5 give index 1, and the list becomes [5,2,7].
            for (int i = 0; i < showList.size(); i++) {
                if(showList.get(i).getDay()==selectedDay){
                    lostPosition=i;
                }
            }
            if (lostPosition!=-1){
                // A missed day is shown through its card at the top, so the separate passage card
                // is hidden.
                dateWordShow.setVisibility(View.GONE);
                PlanReadItemDto readItemDto=showList.get(lostPosition);
                showList.remove(lostPosition);
                showList.add(0,readItemDto);
                lostWordAdapter.setList(showList);
            }else {
                lostWordAdapter.setList(showList);
            }
            if (!TextUtils.isEmpty(planDto.getBody().get(selectedDay - 1).getIntro())) {
                dayIntro.setVisibility(View.VISIBLE);
                dayIntro.setText(String.format("%s:\n%s",getString(R.string.introduce),planDto.getBody().get(selectedDay - 1).getIntro()));
            } else {
                dayIntro.setVisibility(View.GONE);
            }
            //将未开始与漏读日期设置为开始按钮
            if (selectedDay>this.currentDay) {
               // Days after currentDay count as not started; with currentDay -1, every day does.
               readDataAdapter.setNotStarted(true);
            }else {
               readDataAdapter.setNotStarted(false);
            }
            // History plans always show the start area outside group mode and count every day as
            // not started.
            if (isHistory) {
                if (!"1".equals(planType)) {
                    myPlanUnder.setVisibility(View.VISIBLE);
                }
                readDataAdapter.setNotStarted(true);
            } else if (planDto.getRecords().containsKey("d" + String.valueOf(selectedDay))) {
                readDataAdapter.setFinished(true);
                myPlanUnder.setVisibility(View.GONE);
            } else {
                readDataAdapter.setFinished(false);
                if (!"1".equals(planType)) {
                    myPlanUnder.setVisibility(View.VISIBLE);
                }
            }
            BibleTextTools tools=new BibleTextTools();
            List<PlanReadDto> readDtoList= tools.getReadPlanData(planDto.getBody().get(selectedDay - 1).getItems());
            readDataAdapter.setList(readDtoList);
            whatDay.setText(String.format("%s%s:", getString(R.string.num_of_day, selectedDay), getString(R.string.bible_text)));
            // Runs after the record check above, so the finished flag ends up equal to normal,
            // which is false only for strip cards with status -1.
            readDataAdapter.setFinished(normal);
        }
        readDataAdapter.setSelectedDay(selectedDay);
        dateAdapter.notifyDataSetChanged();
    }
    /**
     * Adapter for missed days; each row shows the day number, its date and weekday, the intro, and
     * a nested list of its passages.
     */
    public class LostWordAdapter extends BaseListAdapter<PlanReadItemDto>{
        public  LayoutInflater inflater;
        public  LostWordAdapter(){
            this.mContext= MyPlanActivity.this;
            inflater= LayoutInflater.from(MyPlanActivity.this);
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_lost_word, parent,false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
            }
            viewHolder.title.setText(String.format("%s(%s)", getString(R.string.plan_has_lost),getString(R.string.num_of_day,mDataList.get(position).getDay())));
            Calendar calendar=Calendar.getInstance();
            // The row's date is the plan start plus day-1 calendar days; day 3, for example, is
            // two days after the start.
            calendar.setTimeInMillis(planDto.getStartTime());
            calendar.add(Calendar.DAY_OF_MONTH,mDataList.get(position).getDay()-1);
            viewHolder.dayShow.setText(String.format("%s %s", DateStampUtils.formatUnixTime1(calendar.getTimeInMillis(), "yyyy/MM/dd"), getWeekName(calendar.get(Calendar.DAY_OF_WEEK))));
            viewHolder.title.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark()?R.color.main_text_dark:R.color.main_text_light));
            viewHolder.intro.setTextColor(ContextCompat.getColor(mContext,!PersonPre.getDark()?R.color.main_text_light:R.color.main_text_dark));
            viewHolder.centerLine.setBackgroundResource(PersonPre.getDark()?R.drawable.line_color_dark:R.drawable.line_color_light);
            viewHolder.allBack.setBackgroundResource(PersonPre.getDark()?R.drawable.edit_back_dark:R.drawable.edit_back_light);
            // A new nested adapter is created on every bind, for that row's day.
            PlanReadDataAdapter adapter = new PlanReadDataAdapter(mContext,mDataList.get(position).getDay(),planDto.getPlanid());
            viewHolder.planList.setAdapter(adapter);
            viewHolder.planList.setVisibility(View.VISIBLE);
            adapter.setList(mDataList.get(position).getPlanReadDtoList());
            // Taps inside the nested list open the outer row's day, captured through position,
            // after the shared debounce.
            viewHolder.planList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
                    if (isHistory){
                        return;
                    }
                    //0不能点击判断
                    if (System.currentTimeMillis()-lastClickTime<1500){
                        return;
                    }
                    lastClickTime =System.currentTimeMillis();
                    readLostDay(position);
                }
            });
            if (!TextUtils.isEmpty(mDataList.get(position).getIntro())){
                viewHolder.intro.setVisibility(View.VISIBLE);
                viewHolder.intro.setText(mDataList.get(position).getIntro());
            }else{
                viewHolder.intro.setVisibility(View.GONE);
            }
            return convertView;
        }
        public class ViewHolder {
            @ViewInject(R.id.lost_title)
            public TextView title;
            @ViewInject(R.id.day_show)
            public TextView dayShow;
            @ViewInject(R.id.lost_center_line)
            public View centerLine;
            @ViewInject(R.id.lost_plan_list)
            public MyCanNotPointListView planList;
            @ViewInject(R.id.all_back)
            public LinearLayout allBack;
            @ViewInject(R.id.lost_intro)
            public TextView intro;
            public  ViewHolder(View view){
                x.view().inject(this,view);
            }
        }
    }
    /**
     * Opens the reading screen for the missed day at position in lostWordAdapter, with the fifth
     * argument true and finished false, after checking that the Bible database opens.
     */
    public final void readLostDay(final int position) {
        if (!bibleReadDao.initDb(PersonPre.getReadingBibleId())) {
            showTipsText(getString(R.string.this_bible_has_been_delete));
            return;
        }
        StartReadPlanActivity.startPlanActivity(MyPlanActivity.this,gson.toJson(lostWordAdapter.getValue(position).getPlanReadDtoList()),planDto.getPlanid(), lostWordAdapter.getValue(position).getDay(),true,false);
    }

    /**
     * Counts records whose f is 1; an empty map gives 0.
     */
    public final int countCompletedDays(Map<String,DayDto> dayDtos) {
        int completeDays=0;
        for (String key:dayDtos.keySet()){
            if (dayDtos.get(key).getF()==1){
                completeDays++;
            }
        }
        return completeDays;

    }

    /**
     * Shows the group range 1-based, so 0..29 is shown as days 1 and 30.
     */
    public final void showGroupDays() {
        tvDayStart.setText("第"+(groupStartDay+1)+"天");
        tvDayEnd.setText("第"+(groupEndDay+1)+"天");
    }
}
