/*
 * Lets the user give each day of a run of group study topics a set of Bible ranges and an intro,
 * then posts the days as topics. initWidget reads the day count, title, first epoch day, group id
 * and any preset days from dataM, builds catalog key lists, and fills a grid adapter with one row
 * per day. Tapping a day opens PlanAddActivity, and onActivityResult for request code 1057 merges
 * the returned ranges into one day or spreads them over several. The finish button turns every day
 * into a NewBibleStudyThemeDto and posts them; the same keys carry state through a Bundle save and
 * restore.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.bibletools.BibleNumTools;
import com.calmenia.biblevip.function.plan.activity.PlanAddActivity;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.StudyThemeUtils;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.view.LabelGridView;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.CatalogBookDto;
import com.calmenia.httplib.dto.CatalogVerseDto;
import com.calmenia.httplib.dto.NewBibleStudyThemeDto;
import com.calmenia.httplib.dto.PlanAddDto;
import com.calmenia.httplib.dto.PlanItemDto;
import com.calmenia.httplib.dto.PlanSetBodyDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 创建新的讨论主题 设置每日的内容
 * 创建新的今日谈 设置每日的内容
 */
@ContentView(R.layout.activity_new_bible_study_themes_set)
public class NewBibleStudyThemeSetActivity extends BaseBibleActivity {
  @ViewInject(R.id.set_grid)
  private LabelGridView wordGrid;

  /**
   * Row i stands for epoch day firstDay + i: the date label in getView and topicDay in
   * submitTopics both use that offset.
   */
  private WordSetAdapter adapter;

  private int dayNum;//共多少天
  private String themeName;//计划的名称
  /**
   * Epoch-day number of the first row; Tools.getNoeEpochDayToTime turns it into a time for date
   * labels and default titles.
   */
  private long firstDay;
  /**
   * Preset days from dataM or from restored state; when null or empty, dayNum blank days are built
   * instead.
   */
  private List<PlanSetBodyDto> planSetBodies;
  private Gson gson;
  private boolean hasSum=false;
  private BibleReadDao bibleReadDao;
  /**
   * Sent with the topic post; if reading "gid" from dataM throws, initWidget returns before
   * anything else is set up.
   */
  private long groupId;

  private List<String> bookNames;//圣经书名
  private List<Integer> chapterCounts;//每本书的章数
  private List<List<Integer>> verseCountsByChapter;//每本书每章的节数
  private List<Integer> bookVerseTotals;//每本书的总节数
  /**
   * Entries look like "book%chapter%verse" in catalog order, so adding to an index walks across
   * chapter and book boundaries.
   */
  private List<String> verseKeys;//全部按节分割的数据
  /**
   * Entries look like "book%chapter", one per catalog chapter whose id is above zero.
   */
  private List<String> chapterKeys;//全部按章节分割的数据
  /**
   * Cleared just before a submit so more taps do nothing; set again when validation fails and in
   * every callback.
   */
  private boolean submitReady=true;
  /**
   * Renders range text for the grid; onActivityResult makes its own local instance instead.
   */
  private StudyThemeUtils studyThemeUtils=new StudyThemeUtils();
  @Event(value = {R.id.activity_back,R.id.tv_finish,R.id.alto_set_in_word})
  private void onClick(View view){
    switch (view.getId()){
      case R.id.activity_back:
        onBackPressed();
        break;
      case R.id.alto_set_in_word:
        // Opens the range picker with the total day count so one range can be spread over several
        // days.
        PlanAddActivity.startForTotalDays(this,dayNum);
        break;
      case R.id.tv_finish: //完成
        if(submitReady){
          // Cleared before calling submitTopics so a second tap during the request is ignored.
          submitReady=false;
          submitTopics();
          }
        break;
    }
  }

  /**
   * Replaces the adapter list with dayCount placeholders: day 0, empty intro and null items. A
   * count of 0 leaves the grid empty.
   */
  private void initEmptyPlans(int dayCount){
    List<PlanSetBodyDto> newItems=new ArrayList<>();
    for (int i = 0; i < dayCount; i++) {
      PlanSetBodyDto planSetBodyDto=new PlanSetBodyDto();
      planSetBodyDto.setDay(0);
      planSetBodyDto.setIntro("");
      planSetBodyDto.setItems(null);
      newItems.add(planSetBodyDto);
    }
    adapter.setList(newItems);
  }


  /**
   * A start book of 0 means the range is unset, so it renders as empty text.
   */
  private String getVerseText(PlanAddDto planItem){
    if(planItem.getStartB()==0){
      return "";
    }
    return studyThemeUtils.getBibleText(planItem);
  }

  /**
   * Builds one topic per row and posts them as one JSON array. For firstDay 19000 and 7 rows,
   * topicDay runs 19000 to 19006 and every topic gets enday 19006.
   */
  private void submitTopics(){
    List<PlanSetBodyDto> allDailyBodies = adapter.getmDataList();
    List<NewBibleStudyThemeDto> topics=new ArrayList<>();
    boolean hasEmptyDay = false;
    long dayMidnightTime=Tools.getNoeEpochDayToTime(firstDay);
    Calendar calendar=Calendar.getInstance();
    for (int i = 0; i < allDailyBodies.size(); i++) {
      PlanSetBodyDto dailyBody = allDailyBodies.get(i);
      NewBibleStudyThemeDto topic=new NewBibleStudyThemeDto();
      // With no theme name, each title is the date of its own day: midnight of firstDay plus i
      // calendar days.
      if(TextUtils.isEmpty(themeName)){
        calendar.setTimeInMillis(dayMidnightTime);
        calendar.add(Calendar.DATE, i);//默认以日期作为标题
        String title = DateStampUtils.formatUnixTime2(calendar.getTimeInMillis());
        topic.setTitle(title);
      }else {
        topic.setTitle(themeName);
      }
      topic.setBody(dailyBody.getIntro());
      topic.setTopicDay(firstDay + i);
      topic.setEnday(firstDay +allDailyBodies.size() - 1);
      List<PlanAddDto> rawVerseRanges = dailyBody.getDtoList();
      List<PlanItemDto> bibleScopes = new ArrayList<>();
      // Checked before the range loop, so that loop never sees a null list; an empty day is
      // skipped but marked.
      boolean hasEmptyBible = dailyBody.getDtoList() == null || dailyBody.getDtoList().isEmpty();
      if (hasEmptyBible) {
        hasEmptyDay = true;
        continue;
      }
      for (PlanAddDto rawVerseRange : rawVerseRanges) {
        PlanItemDto bibleScope = new PlanItemDto();
        // Start and end book, chapter and verse map one to one onto fb/fc/fv and tb/tc/tv.
        bibleScope.setFb(rawVerseRange.getStartB());
        bibleScope.setFc(rawVerseRange.getStartC());
        bibleScope.setFv(rawVerseRange.getStartVerse());
        bibleScope.setTb(rawVerseRange.getEndB());
        bibleScope.setTc(rawVerseRange.getEndC());
        bibleScope.setTv(rawVerseRange.getEndVerse());
        bibleScopes.add(bibleScope);
      }
      // Each topic carries its ranges as a JSON string nested inside the outer JSON array.
      String bibleScopesJson = gson.toJson(bibleScopes);
      topic.setBibles(bibleScopesJson);
      topics.add(topic);
    }
    // A single day without ranges stops the whole submit, so nothing is posted until every day has
    // one.
    if(hasEmptyDay){
      showTipsText(getString(R.string.has_daily_empty));
      submitReady=true;
      return;
    }
    UserHttpHelper.getInstace(this).postDailyTopic(PersonPre.getUserID(),PersonPre.getUserToken(),groupId,gson.toJson(topics),new BaseHttpCallBack<CommonResponse>(CommonResponse.class,this) {
      @Override
      public void onResultSuccess(Object tag, CommonResponse response) {
        // Only a data value above zero counts as success and closes the screen with RESULT_OK;
        // otherwise the screen stays open with the button enabled again.
        if (response.getData() > 0) {
          showTipsText("打卡主题添加成功");
          setResult(RESULT_OK);
          finish();
        }
        submitReady = true;
      }

      @Override
      public void onResultError(String message) {
        super.onResultError(message);
        submitReady = true;
      }

      @Override
      public void onError(Throwable ex, boolean isOnCallback) {
        super.onError(ex, isOnCallback);
        submitReady = true;
      }
    });
  }

  /**
   * Rebuilds all catalog lists for the current reading Bible from BibleReadDao. Must run after
   * gson is created, since each book's chapters are stored as JSON.
   */
  private void loadBibleCatalog(){
    bookNames = new ArrayList<>();
    chapterCounts = new ArrayList<>();
    verseCountsByChapter = new ArrayList<>();
    verseKeys = new ArrayList<>();
    bookVerseTotals = new ArrayList<>();
    chapterKeys = new ArrayList<>();
    List<CatalogBookDto> allBibleData = bibleReadDao.getAllBibleData(PersonPre.getReadingBibleId());
    for(CatalogBookDto bookCatalog:allBibleData){
      bookNames.add(bookCatalog.getNameMin());
      // When the book's hasSum is 1, one less than the stored chapter count is kept.
      if(bookCatalog.getHasSum()==1){
        chapterCounts.add(bookCatalog.getChapterCount()-1);
      }else {
        chapterCounts.add(bookCatalog.getChapterCount());
      }
      // Example: book 1, chapter 1 with 3 verses adds "1%1" to chapterKeys and "1%1%1" to "1%1%3"
      // to verseKeys.
      CatalogVerseDto[] chapterCatalogs = gson.fromJson(bookCatalog.getChapters(), CatalogVerseDto[].class);
      List<Integer> verseCounts=new ArrayList<>();
      int totalVerses=0;
      for(CatalogVerseDto chapterCatalog:chapterCatalogs){
        // Chapter entries with id 0 or less add nothing to any list.
        if(chapterCatalog.getId()>0){
          verseCounts.add(chapterCatalog.getVerses());
          totalVerses+=chapterCatalog.getVerses();
          //计算出所有的经节数据
          chapterKeys.add(bookCatalog.getId()+"%"+chapterCatalog.getId());
          for(int verseNum=1;verseNum<=chapterCatalog.getVerses();verseNum++){
            verseKeys.add(bookCatalog.getId()+"%"+chapterCatalog.getId()+"%"+verseNum);
          }
        }
      }
      bookVerseTotals.add(totalVerses);
      verseCountsByChapter.add(verseCounts);
    }
  }

  /**
   * Counts the unit a range is split by: verses when hasVerse is set, otherwise chapters.
   * splitEvenly divides this count.
   */
  private int countVerses(PlanAddDto planItem) {
    BibleNumTools bibleNumTools=new BibleNumTools();
    if (planItem.isHasVerse()) {
      return bibleNumTools.countPlanVerses(planItem);
    }
    return bibleNumTools.countPlanChapters(planItem);
  }

  /**
   * Splits total into parts shares that differ by at most one, larger shares first; parts must be
   * above zero. Example: total 10, parts 3 gives quotient 3 and remainder 1, baseCount = 4*3-10 =
   * 2, so the result is [4,3,3].
   */
  private List<Integer> splitEvenly(int total, int parts) {
    List<Integer> result = new ArrayList<>();
    int quotient = total / parts;
    int remainder = total % parts;
    if (remainder == 0) {
      for (int i = 0; i < parts; i++) {
        result.add(quotient);
      }
    } else {
      int baseCount = (quotient + 1) * parts - total;
      for (int i = 0; i < parts - baseCount; i++) {
        result.add(quotient + 1);
      }
      for (int i = 0; i < baseCount; i++) {
        result.add(quotient);
      }
    }
    return result;
  }

  /**
   * Joins the text of each range, each followed by a newline; null gives "", which makes getView
   * show the no-data view.
   */
  private String buildPlanText(List<PlanAddDto> plans){
    String sShow="";
    if(plans==null){
      return "";
    }
    for(PlanAddDto plan:plans){
      sShow+=getVerseText(plan)+"\n";
    }
    return sShow;
  }

  /**
   * Two ranges match when their Gson JSON is equal, so every serialized field counts, hasVerse
   * included. The loop scans the whole list and does not stop at the first match.
   */
  private boolean containsPlan(PlanAddDto planAddDto, List<PlanAddDto> existingPlans){
    //这里只判断是否相等
    String key=gson.toJson(planAddDto);
    boolean isContain=false;
    for(PlanAddDto targetPlan:existingPlans){
      if(gson.toJson(targetPlan).equals(key)){
        isContain=true;
      }
    }
    return isContain;
  }


  @Override
  public void initWidget(Bundle bundle) {
    super.initWidget(bundle);
    // Created before loadBibleCatalog, which needs it to parse the chapter JSON.
    gson=new Gson();
    bibleReadDao=new BibleReadDao();
    hasSum= bibleReadDao.hasSum(PersonPre.getReadingBibleId());
    try {
      groupId=(long) dataM.getData("gid");
    } catch (Exception e) {
      e.printStackTrace();
      return;
    }
    dayNum=(int)dataM.getData("dayNum");
    themeName=(String) dataM.getData("Name");
    firstDay=(long) dataM.getData("first_day");
    planSetBodies =(List<PlanSetBodyDto>)dataM.getData("ListPlanSetBodyDto");
    loadBibleCatalog();
  //加载适配器
    adapter=new WordSetAdapter();
    wordGrid.setAdapter(adapter);
    wordGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A true result from the double-click check drops the tap.
        if (Tools.isButtonDubleClick500()) {
          return;
        }
        List<PlanAddDto> dataList=adapter.getValue(position).getDtoList();
        String studyDataJson=gson.toJson(dataList);
        String introduction=adapter.getValue(position).getIntro();
        // Passes the day's ranges as JSON, a 1-based day number, the intro and a final flag of 1.
        PlanAddActivity.startWithDayHidingInput(mContext,studyDataJson,position+1,introduction,1);
      }
    });
    // Preset days win over blank ones, which is how restored state reaches the grid.
    if(planSetBodies==null||planSetBodies.isEmpty()){
      initEmptyPlans(dayNum);
    }else {
      adapter.setList(planSetBodies);
    }
  }
  //计划设置界面返回事件
  @Override
  public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Result code 4 is passed on to this screen's caller and closes this screen too.
    if (requestCode == 1057) {
      if (resultCode == 4) {
        setResult(4);
        finish();
        return;
      }
      if(data==null){
        return;
      }
      // The start-word extra holds a JSON list of PlanAddDto; the intro is used only on the
      // single-day path.
      String planStartWord=data.getStringExtra("BIBLE_VIPplan_add_start_word");//当前天计划的数据
      String introduction=data.getStringExtra("BIBLE_VIPplan_add_intro");//当前天计划的介绍

      List<PlanAddDto > newPlanItems=gson.fromJson(planStartWord,new TypeToken<List<PlanAddDto>>(){}.getType());
      StudyThemeUtils studyThemeUtils=new StudyThemeUtils();
      // Code 2 merges ranges into the days named by each range's 1-based startDay and endDay; any
      // other code replaces one day outright.
      if(resultCode==2) {//按计划设置方式
        // The list is a new ArrayList but the day objects inside are the adapter's, so changes to
        // dailyPlan show in the adapter's items.
        List<PlanSetBodyDto> updatedDailyBodies = new ArrayList<>(adapter.getmDataList());
        for (PlanAddDto newPlanItem : newPlanItems) {
          // Equal start and end days put the whole range on that one day, at index startDay - 1.
          if(newPlanItem.getStartDay()==newPlanItem.getEndDay()) {//按天填充 用户看到的天数是一天 而实际上也只填充一天
            PlanSetBodyDto dailyPlan = updatedDailyBodies.get(newPlanItem.getStartDay() - 1);
            //获取当前天注入阅读数据
            List<PlanAddDto> existingPlanItems;
            // Earlier ranges are reused only when getItems is non-null; placeholders from
            // initEmptyPlans have null items and start from a new list.
            if (dailyPlan.getItems() != null) {
              existingPlanItems = dailyPlan.getDtoList();
            } else {
              existingPlanItems = new ArrayList<>();
            }
            //处理后的数据
            PlanAddDto planDto = new PlanAddDto();
            planDto.setStartB(newPlanItem.getStartB());//示例：1
            planDto.setStartC(newPlanItem.getStartC());//示例：2
            planDto.setStartVerse(newPlanItem.getStartVerse());//示例：3
            planDto.setEndB(newPlanItem.getEndB());//示例：1
            planDto.setEndC(newPlanItem.getEndC());//示例：10
            planDto.setEndVerse(newPlanItem.getEndVerse());//示例：5
            if(newPlanItem.isHasVerse()){
              planDto.setHasVerse(true);
            }
            // A range with the same JSON as one already on the day is not added again.
            if (!containsPlan(planDto,existingPlanItems)) {
               existingPlanItems.add(planDto);
            }
            // initQcList is called before each setPlanList, and the getQcList result becomes the
            // day's range list.
            studyThemeUtils.initQcList();
            if (dailyPlan.getDtoList() == null) {
              studyThemeUtils.setPlanList(existingPlanItems);
              dailyPlan.setDtoList(studyThemeUtils.getQcList());
            } else {
              List<PlanAddDto> planList1 =dailyPlan.getDtoList();
              planList1.addAll(existingPlanItems);
              studyThemeUtils.setPlanList(planList1);
              dailyPlan.setDtoList(studyThemeUtils.getQcList());
            }
            int indexToUpdate=newPlanItem.getStartDay()-1;
            updatedDailyBodies.set(indexToUpdate,dailyPlan);

          }else {//将数据按天数和章节平均分配到页面
            // Spreads one range over its days. Example: days 3 to 5 with 10 verses gives shares
            // [4,3,3]; with only 2 verses, dayCount drops to 2 and only days 3 and 4 are filled.
            int totalVerse = countVerses(newPlanItem);//查询章节数或节数
            int dayCount=newPlanItem.getEndDay()-newPlanItem.getStartDay()+1;
            if(totalVerse<dayCount){
              dayCount=totalVerse;//经节数少于天数时，只填充经节数那么多天
            }
            List<Integer> eachDayVerse = splitEvenly(totalVerse, dayCount);
            if(newPlanItem.isHasVerse()){
              // A start verse not found in the catalog closes the screen without applying
              // anything.
              int currentIndex=verseKeys.indexOf(newPlanItem.getStartB()+"%"+newPlanItem.getStartC()+"%"+newPlanItem.getStartVerse());
              if (currentIndex==-1){
                finish();
                return;
              }
              for(int i=0;i<dayCount;i++){
                // This branch indexes rows with no clamp, unlike the chapter branch.
                PlanSetBodyDto dailyPlan = updatedDailyBodies.get(newPlanItem.getStartDay()-1+i);
                //获取当前天注入阅读数据
                List<PlanAddDto> existingPlanItems;
                if (dailyPlan.getItems() != null) {
                  existingPlanItems = dailyPlan.getDtoList();
                } else {
                  existingPlanItems = new ArrayList<>();
                }
                PlanAddDto planDto = new PlanAddDto();
                planDto.setStartB(Integer.parseInt(verseKeys.get(currentIndex).split("%")[0]));//示例：1
                planDto.setStartC(Integer.parseInt(verseKeys.get(currentIndex).split("%")[1]));//示例：2
                planDto.setStartVerse(Integer.parseInt(verseKeys.get(currentIndex).split("%")[2]));//示例：3
                // A share above one moves the index to the share's last verse; a share of one
                // keeps start and end equal. Start index 100 with shares [4,3,3] gives 100-103,
                // 104-106 and 107-109.
                if (eachDayVerse.get(i)-1>0){
                  currentIndex=currentIndex+eachDayVerse.get(i)-1;
                  planDto.setEndB(Integer.parseInt(verseKeys.get(currentIndex).split("%")[0]));//示例：1
                  planDto.setEndC(Integer.parseInt(verseKeys.get(currentIndex).split("%")[1]));//示例：10
                  planDto.setEndVerse(Integer.parseInt(verseKeys.get(currentIndex).split("%")[2]));//示例：5
                }else {
                  planDto.setEndB(Integer.parseInt(verseKeys.get(currentIndex).split("%")[0]));//示例：1
                  planDto.setEndC(Integer.parseInt(verseKeys.get(currentIndex).split("%")[1]));//示例：10
                  planDto.setEndVerse(Integer.parseInt(verseKeys.get(currentIndex).split("%")[2]));//示例：5
                }
                planDto.setHasVerse(true);
                // Moves to the verse after this day's end, the next day's start.
                currentIndex++;
                if (!containsPlan(planDto,existingPlanItems)) {
                  existingPlanItems.add(planDto);
                }
                studyThemeUtils.initQcList();
                if (dailyPlan.getDtoList() == null) {
                  studyThemeUtils.setPlanList(existingPlanItems);
                  dailyPlan.setDtoList(studyThemeUtils.getQcList());
                } else {
                  List<PlanAddDto> planList1 =dailyPlan.getDtoList();
                  planList1.addAll(existingPlanItems);
                  studyThemeUtils.setPlanList(planList1);
                  dailyPlan.setDtoList(studyThemeUtils.getQcList());
                }
                int indexToUpdate=newPlanItem.getStartDay()-1+i;
                updatedDailyBodies.set(indexToUpdate,dailyPlan);
              }
            }else{
              // A start chapter not found in chapterKeys closes the screen without applying
              // anything.
              int currentIndex=chapterKeys.indexOf(newPlanItem.getStartB()+"%"+newPlanItem.getStartC());
              if (currentIndex==-1){
                finish();
                return;
              }
              for(int i=0;i<dayCount;i++){
                int indexToUpdate=newPlanItem.getStartDay()-1+i;
                // Days beyond the last row fall onto the last row.
                if (indexToUpdate>=updatedDailyBodies.size()){
                  indexToUpdate=updatedDailyBodies.size()-1;
                }
                PlanSetBodyDto dailyPlan = updatedDailyBodies.get(indexToUpdate);
                //获取当前天注入阅读数据
                List<PlanAddDto> existingPlanItems;
                if (dailyPlan.getItems() != null) {
                  // Copies the day's list, so adding here does not change dtoList until it is
                  // merged below.
                  existingPlanItems = new ArrayList<>(dailyPlan.getDtoList());
                } else {
                  existingPlanItems = new ArrayList<>();
                }
                PlanAddDto planDto = new PlanAddDto();
                //判断当前是不是单章
                if(newPlanItem.getStartB()==newPlanItem.getEndB()&&newPlanItem.getStartC()==newPlanItem.getEndC()){
                  if(i==0){
                    planDto.setStartB(newPlanItem.getStartB());//示例：1
                    planDto.setStartC(newPlanItem.getStartC());//示例：2
                    planDto.setEndB(newPlanItem.getStartB());//示例：1
                    planDto.setEndC(newPlanItem.getStartC());//示例：2
                  }
                }else {
                  planDto.setStartB(Math.max(Integer.parseInt(chapterKeys.get(currentIndex).split("%")[0]), 0));
                  planDto.setStartC(Math.max(Integer.parseInt(chapterKeys.get(currentIndex).split("%")[1]), 0));
                  // The day's end is its share minus one chapters past its start. Start index 20
                  // with shares [2,2,1] gives 20-21, 22-23 and 24.
                  int endIndex=currentIndex+(eachDayVerse.get(i)-1);
                  planDto.setEndB(Math.max(Integer.parseInt(chapterKeys.get(endIndex).split("%")[0]), 0));
                  planDto.setEndC(Math.max(Integer.parseInt(chapterKeys.get(endIndex).split("%")[1]), 0));
                  currentIndex=endIndex+1;
                }
                if (!containsPlan(planDto,existingPlanItems)&&planDto.getStartB()>0) {
                  existingPlanItems.add(planDto);
                }
                studyThemeUtils.initQcList();
                if (dailyPlan.getDtoList() == null) {
                  studyThemeUtils.setPlanList(existingPlanItems);
                  dailyPlan.setDtoList(studyThemeUtils.getQcList());
                } else {
                  List<PlanAddDto> planList1 =dailyPlan.getDtoList();
                  planList1.addAll(existingPlanItems);
                  studyThemeUtils.setPlanList(planList1);
                  dailyPlan.setDtoList(studyThemeUtils.getQcList());
                }
                updatedDailyBodies.set(indexToUpdate,dailyPlan);
              }
            }
          }
        }
        // Hands the rebuilt list to the adapter so the grid shows the merged days.
        adapter.setList(updatedDailyBodies);
      }else {
        // Builds a new body from the returned ranges and intro and puts it in slot startDay - 1 of
        // the first range; the returned list must not be empty.
        PlanSetBodyDto dailyPlan = new PlanSetBodyDto();
        dailyPlan.setIntro(introduction);
        dailyPlan.setDay(newPlanItems.get(0).getStartDay());
        studyThemeUtils.initQcList();
        studyThemeUtils.setPlanList(newPlanItems);
        dailyPlan.setDtoList(studyThemeUtils.getQcList());
        adapter.set(dailyPlan,newPlanItems.get(0).getStartDay()-1);
      }
    }
  }

  @Override
  public void onBackPressed() {
    // Overrides back so the screen closes only through the dialog's listener, not straight away.
    DialogHelper.showEasyDialog(this,getString(R.string.plan_add_set_notice), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        finish();
      }
    });
  }

  @Override
  public void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // Reads back the keys written by onSaveInstanceState, copies them into dataM and runs
    // initWidget again, so the saved days are shown instead of blank ones.
    groupId=(long) savedInstanceState.getSerializable("gid");
    dayNum=(int)savedInstanceState.getSerializable("dayNum");
    themeName=(String) savedInstanceState.getSerializable("Name");
    firstDay=(long) savedInstanceState.getSerializable("first_day");
    String planSetBodyDtoJson=(String) savedInstanceState.getSerializable("ListPlanSetBodyDto");
    Gson gson = new Gson();
    // The day list was saved as a JSON string and is turned back into PlanSetBodyDto objects here.
    planSetBodies = gson.fromJson(planSetBodyDtoJson,new TypeToken<List<PlanSetBodyDto>>(){}.getType());
    dataM.putData("dayNum",dayNum);
    dataM.putData("first_day",firstDay);
    dataM.putData("Name",themeName);
    dataM.putData("gid",groupId);
    dataM.putData("ListPlanSetBodyDto",planSetBodies);
    initWidget(savedInstanceState);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putSerializable("gid",groupId);
    outState.putSerializable("dayNum",dayNum);
    outState.putSerializable("Name",themeName);
    outState.putSerializable("first_day",firstDay);
    // Uses the adapter's current list, so unsubmitted edits survive; the list goes in as JSON
    // under the same key initWidget reads.
    ArrayList<PlanSetBodyDto> planSetBodyDtos=adapter.getmDataList();
    outState.putSerializable("ListPlanSetBodyDto",gson.toJson(planSetBodyDtos));
  }

  /**
   * One grid row per day: a date label, the day's range text or a no-data view, and light or dark
   * colours from PersonPre.getDark.
   */
  class WordSetAdapter extends BaseListAdapter<PlanSetBodyDto> {
    private LayoutInflater inflater;

    WordSetAdapter() {
      mContext = NewBibleStudyThemeSetActivity.this;
      inflater = LayoutInflater.from(NewBibleStudyThemeSetActivity.this);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      WordSetAdapter.ViewHolder holder = null;
      // Recycled views reuse the holder stored in their tag; only new views are inflated and
      // injected.
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.item_plan_set, parent, false);
        holder = new WordSetAdapter.ViewHolder(convertView);
        convertView.setTag(holder);
      } else {
        holder = (WordSetAdapter.ViewHolder) convertView.getTag();
      }
      // Position 0 shows the date of firstDay, and each later row one day on.
      long unixTime=Tools.getNoeEpochDayToTime(firstDay+position);
      String date = DateStampUtils.formatUnixTime2(unixTime);
      holder.numText.setText(date);

      //字体高亮色
      holder.numText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light));
      //字体颜色
      holder.wordText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
      //字体颜色
      holder.noDataText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));

      String planText = buildPlanText(mDataList.get(position).getDtoList());
      // Empty text shows the no-data view and hides the range text; otherwise the reverse.
      if (TextUtils.isEmpty(planText)) {
        holder.noDataText.setVisibility(View.VISIBLE);
        holder.wordText.setVisibility(View.GONE);
      } else {
        holder.noDataText.setVisibility(View.GONE);
        holder.wordText.setVisibility(View.VISIBLE);
        holder.wordText.setText(planText);

      }
      //背景颜色
      holder.itemBack.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_item_back_dark:R.drawable.common_item_back_light);
      return convertView;
    }

    /**
     * Fields are bound by xUtils view injection from the row layout ids.
     */
    class ViewHolder {
      @ViewInject(R.id.set_num)
      private TextView numText;
      @ViewInject(R.id.word_set_in)
      private TextView wordText;
      @ViewInject(R.id.item_back)
      private FrameLayout itemBack;
      @ViewInject(R.id.word_no_data)
      private TextView noDataText;


      public ViewHolder(View view) {
        x.view().inject(this, view);
      }
    }
  }
}
